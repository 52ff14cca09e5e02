package com.veltaria.mo.TBase.TBean;

import android.os.Build;

import com.veltaria.mo.MOApplication;

/**
 * The device fields are filled from MOApplication when the object is constructed, so the
 * application instance must already exist.
 */
public class DeviceInfo {
    // 颜色
    public int pageColor;
    public String deviceIMEI = MOApplication.getInstance().getIMEI();
    public String deviceModel = MOApplication.getInstance().getModel();
    public String deviceBrand = MOApplication.getInstance().getBrands();
    /**
     * Build.SERIAL may be a placeholder on newer Android versions.
     */
    public String deviceId = Build.SERIAL;
}
