package com.veltaria.mo;

import android.content.Context;

import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;

import org.json.JSONObject;

/** A test's own setup behind the licence gate: the state the app writes when the server accepts a serial. */
public class Gate {

    /** Four keys across the top of a 1080-wide screen, single tap. */
    public static final String TEMPLATE = "{\"aid\":\"test-aid\",\"serial\":\"TEST-SERIAL\",\"templateDTOs\":[{\"upperpoint_num\":4,"
            + "\"click_type\":1,\"resolution_width\":1080,\"resolution_length\":1920,\"pointDTOs\":["
            + "{\"a\":{\"x\":100,\"y\":0,\"w\":120,\"h\":60},\"b\":{\"x\":100,\"y\":0,\"w\":120,\"h\":60}},"
            + "{\"a\":{\"x\":380,\"y\":0,\"w\":120,\"h\":60},\"b\":{\"x\":380,\"y\":0,\"w\":120,\"h\":60}},"
            + "{\"a\":{\"x\":660,\"y\":0,\"w\":120,\"h\":60},\"b\":{\"x\":660,\"y\":0,\"w\":120,\"h\":60}},"
            + "{\"a\":{\"x\":940,\"y\":0,\"w\":120,\"h\":60},\"b\":{\"x\":940,\"y\":0,\"w\":120,\"h\":60}}]}]}";

    public static ActivateSerialDTO activate(Context context) throws Exception {
        ActivateSerialDTO dto = new ActivateSerialDTO();
        dto.ObjectToModel(new JSONObject(TEMPLATE));
        SettingsUtils.setFirstActiveTime(context, DateUtils.getCurrentDateTime());
        ShortCutUtils.markActd(context);
        ShortCutUtils.saveActivateSerial(context, dto);
        return dto;
    }
}
