package com.veltaria.mo.activity;

import com.veltaria.mo.R;

/**
 * 华为机型的伪装来电界面：行为与 CamouflagDetailActicity 相同，只换成华为来电样式的布局
 */
public class CamouflagHuaweiDetailActicity extends CamouflagDetailActicity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camouflag_huawei_detail;
    }
}
