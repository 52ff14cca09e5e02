/*
 * Final guide screen. The back key and the finish button both set the guide step to 3 and close
 * the screen; the button also applies a custom transition.
 */
package com.veltaria.mo.activity;

import android.view.View;
import android.widget.Button;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.SettingsUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GuideFinishActivity extends BaseActivity {

    private Button finishButton;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_guide_finish);
        setTitle2("魔屏");
        // Hides the base layout's back control, so leaving goes through onBackPressed or the
        // button.
        setBackVisibility(View.GONE);
        finishButton = findViewById(R.id.btn_guide_finish);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterInit() {
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if(SettingsUtils.getGuideNum(this) != 3){
            SettingsUtils.setGuideNum(this,3);
        }
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_guide_finish:
                if(SettingsUtils.getGuideNum(this) != 3){
                    SettingsUtils.setGuideNum(this,3);
                }
                finish();
                // Called right after finish(), so the transition applies to this close.
                overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);
                break;
        }
    }
}
