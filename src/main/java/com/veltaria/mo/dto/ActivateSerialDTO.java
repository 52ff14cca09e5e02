package com.veltaria.mo.dto;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activation answer of the server: serial, templates and the features it opens.
 * Stored Base64 of its Java serialization under the pref "activateDTO".
 */
public class ActivateSerialDTO extends BaseDTO implements Serializable {

    public String aid;
    public String serial;
    public int rec_app;
    public int insureType;
    public int insureStatus;
    public int policyStatus;
    public List<String> quickApps;
    public List<TemplateDTO> templateDTOs;

    @Override
    public void ObjectToModel(JSONObject result) {
        aid = result.optString("aid", "");
        serial = result.optString("serial", "");
        rec_app = result.optInt("rec_app", 0);
        insureType = result.optInt("insureType", 0);
        insureStatus = result.optInt("insureStatus", -1);
        policyStatus = result.optInt("policyStatus", -1);
        // Without the key quickApps stays null, so no key is filtered out.
        JSONArray apps = result.optJSONArray("quickApps");
        if (apps != null) {
            quickApps = new ArrayList<String>();
            for (int i = 0; i < apps.length(); i++) {
                quickApps.add(apps.optString(i));
            }
        }
        templateDTOs = new ArrayList<TemplateDTO>();
        JSONArray templates = result.optJSONArray("templateDTOs");
        if (templates != null) {
            for (int i = 0; i < templates.length(); i++) {
                TemplateDTO template = new TemplateDTO();
                template.ObjectToModel(templates.optJSONObject(i));
                templateDTOs.add(template);
            }
        }
    }

    public List<TemplateDTO> getTemplateDTOs() {
        return templateDTOs;
    }

    /**
     * Writes nothing; the DTO is stored by Java serialization.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
