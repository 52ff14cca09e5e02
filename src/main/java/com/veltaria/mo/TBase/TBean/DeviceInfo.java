package com.veltaria.mo.TBase.TBean;

import android.os.Build;

import com.veltaria.mo.base.MoApplication;

/**
 * The device fields are filled from MoApplication when the object is constructed, so the
 * application instance must already exist.
 */
public class DeviceInfo {
    // 颜色
    public int pageColor;
    public String deviceIMEI = MoApplication.getInstance().getIMEI();
    public String deviceModel = MoApplication.getInstance().getModel();
    public String deviceBrand = MoApplication.getInstance().getBrands();
    /**
     * Build.SERIAL may be a placeholder on newer Android versions.
     */
    public String deviceId = Build.SERIAL;
}
