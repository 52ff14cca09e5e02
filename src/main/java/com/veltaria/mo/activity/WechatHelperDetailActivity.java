package com.veltaria.mo.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Shows a help page whose title, five text blocks and four images all come from the launching
 * Intent. Any block left out of the Intent is hidden.
 */
public class WechatHelperDetailActivity extends BaseActivity{

    private String helpTitle;

    private String content1;
    private String content2;
    private String content3;
    private String content4;
    private String content5;

    private int image1;
    private int image2;
    private int image3;
    private int image4;

    private TextView helpTitleView;
    private TextView content1View;
    private TextView content2View;
    private TextView content3View;
    private TextView content4View;
    private TextView content5View;

    private ImageView image1View;
    private ImageView image2View;
    private ImageView image3View;
    private ImageView image4View;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the strings null. initListeners treats null and empty the same
            // and hides that block.
            helpTitle = intent.getStringExtra("help_title");
            content1 = intent.getStringExtra("content1");
            content2 = intent.getStringExtra("content2");
            content3 = intent.getStringExtra("content3");
            content4 = intent.getStringExtra("content4");
            content5 = intent.getStringExtra("content5");
            // R.drawable.app_icon is the default and also the "no image" marker, so passing
            // app_icon itself as an image hides that slot.
            image1 = intent.getIntExtra("image1", R.drawable.app_icon);
            image2 = intent.getIntExtra("image2", R.drawable.app_icon);
            image3 = intent.getIntExtra("image3", R.drawable.app_icon);
            image4 = intent.getIntExtra("image4", R.drawable.app_icon);
        }
        // The layout must be in place before the findViewById calls below, or they return null.
        addContentView(R.layout.activity_wechat_help_detail);
        setTitleBarVisibility(View.VISIBLE);
        setTitle2(helpTitle);
        
        helpTitleView = (TextView) findViewById(R.id.help_detail_title);
        content1View = (TextView) findViewById(R.id.help_detail_content1);
        content2View = (TextView) findViewById(R.id.help_detail_content2);
        content3View = (TextView) findViewById(R.id.help_detail_content3);
        content4View = (TextView) findViewById(R.id.help_detail_content4);
        content5View = (TextView) findViewById(R.id.help_detail_content5);
        image1View = (ImageView) findViewById(R.id.help_image1);
        image2View = (ImageView) findViewById(R.id.help_image2);
        image3View = (ImageView) findViewById(R.id.help_image3);
        image4View = (ImageView) findViewById(R.id.help_image4);
    }

    @Override
    protected void initListeners() {
        helpTitleView.setText(helpTitle);

        if (TextUtils.isEmpty(content1)) {
            content1View.setVisibility(View.GONE);
        } else {
            content1View.setVisibility(View.VISIBLE);
            content1View.setText(content1);
        }

        if (TextUtils.isEmpty(content2)) {
            content2View.setVisibility(View.GONE);
        } else {
            content2View.setVisibility(View.VISIBLE);
            content2View.setText(content2);
        }

        if (TextUtils.isEmpty(content3)) {
            content3View.setVisibility(View.GONE);
        } else {
            content3View.setVisibility(View.VISIBLE);
            content3View.setText(content3);
        }

        if (TextUtils.isEmpty(content4)) {
            content4View.setVisibility(View.GONE);
        } else {
            content4View.setVisibility(View.VISIBLE);
            content4View.setText(content4);
        }

        if (TextUtils.isEmpty(content5)) {
            content5View.setVisibility(View.GONE);
        } else {
            content5View.setVisibility(View.VISIBLE);
            content5View.setText(content5);
        }

        // Any resource id other than the app_icon marker is shown as the view's background, not
        // its image source.
        if (image1 == R.drawable.app_icon) {
            image1View.setVisibility(View.GONE);
        } else {
            image1View.setVisibility(View.VISIBLE);
            image1View.setBackgroundResource(image1);
        }

        if (image2 == R.drawable.app_icon) {
            image2View.setVisibility(View.GONE);
        } else {
            image2View.setVisibility(View.VISIBLE);
            image2View.setBackgroundResource(image2);
        }

        if (image3 == R.drawable.app_icon) {
            image3View.setVisibility(View.GONE);
        } else {
            image3View.setVisibility(View.VISIBLE);
            image3View.setBackgroundResource(image3);
        }

        if (image4 == R.drawable.app_icon) {
            image4View.setVisibility(View.GONE);
        } else {
            image4View.setVisibility(View.VISIBLE);
            image4View.setBackgroundResource(image4);
        }

    }

    @Override
    protected void afterInit() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only forwards the click to the analytics agent. No view here does anything on click.
        VdsAgent.onClick(this, v);
    }

}
