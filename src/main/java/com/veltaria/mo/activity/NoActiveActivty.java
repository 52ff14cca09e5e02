/*
 * Shown when the app is not activated. It fills BaseActivity's frame with a background image and
 * two buttons: one opens ScanActivity in mode 2, the other opens the purchase page. The buttons
 * are looked up in initData, so it must run before initListeners attaches this activity as their
 * click handler.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.veltaria.mo.R;
import com.veltaria.mo.constants.ApiUrls;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.DensityUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NoActiveActivty extends BaseActivity {
    private ImageView backgroundImage;
    private Button activateButton;
    private Button buyButton;

    @Override
    protected void initData() {
        setTitle2(getResources().getString(R.string.app_name));
        // The title-bar back control is hidden, so leaving is only through the system back key,
        // which just finishes.
        setBackVisibility(View.GONE);
        addContentView(R.layout.activity_no_active);

        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        activateButton = (Button) findViewById(R.id.btn_activate);
        buyButton = (Button) findViewById(R.id.btn_buy);

        // These models get a fixed 350dp background height. model comes from BaseActivity
        // and must be non-null for equals to work.
        if(model.equals("C105") || model.equals("C105-6") || model.equals("C105-8") || model.equals("LEX720")) {
            ViewGroup.LayoutParams lp = backgroundImage.getLayoutParams();
            // 350dp is converted to pixels for the screen density, for example 700px at density
            // 2.0.
            lp.height = DensityUtils.dp2px(this, 350.0F);
            backgroundImage.setLayoutParams(lp);
        }
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void initListeners() {
        activateButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass handler.
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent;
        switch(v.getId()) {
            case R.id.btn_activate:
                intent = new Intent(NoActiveActivty.this, ScanActivity.class);
                // ScanActivity reads mode 2 from this extra.
                intent.putExtra("mode", 2);
                startActivity(intent);
                break;
            case R.id.btn_buy:
                intent = new Intent();
                // NEW_TASK lets the VIEW intent open the purchase URL in whichever app handles it,
                // as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(ApiUrls.BUY_URL));
                startActivity(intent);
                break;
        }
    }
}
