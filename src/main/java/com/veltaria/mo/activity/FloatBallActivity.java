/*
 * Lets the user turn the floating ball on or off and pick one of two modes, stored through
 * SettingsUtils as a toggle flag and a mode type, where 2 is the weixin mode and any other value
 * is the back-to-desktop mode. initData finds the views, initListeners builds the help text with a
 * tappable feedback link, and afterInit makes this activity the click listener. Each tap rewrites
 * the stored values, then shows or hides the ball through FloatBallManager. onResume rebuilds the
 * toggle image and checkboxes from storage so the screen matches it on each return.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.FloatBallManager;
import com.veltaria.mo.utils.SettingsUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 悬浮球设置页
 */
public class FloatBallActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout floatLayout, weixinLayout, backLayout;
    private CheckBox backCheckBox, weixinCheckBox;
    private TextView model1Text, model2Text, helpText;
    private ImageView toggleImage;
    /**
     * Stored toggle value as last read in toggleFloatBall or onResume; inside toggleFloatBall it
     * holds the state from before the flip.
     */
    private boolean floatOn;

    /**
     * 切换悬浮球开关
     */
    private void toggleFloatBall() {
        // Reads the stored state and writes its opposite first, then branches on the old value:
        // true means the ball is being turned off, false means it is being turned on.
        floatOn = SettingsUtils.getFloatToggle(this);
        SettingsUtils.setFloatToggle(this, !floatOn);
        if (floatOn) {
            toggleImage.setImageResource(R.drawable.button_blue);
            backCheckBox.setChecked(false);
            weixinCheckBox.setChecked(false);
            // Making the mode rows unclickable keeps onClick from selecting a mode, and so showing
            // the ball, while the switch is off.
            weixinLayout.setClickable(false);
            backLayout.setClickable(false);
            model2Text.setTextColor(getResources().getColor(R.color.float_model_close));
            model1Text.setTextColor(getResources().getColor(R.color.float_model_close));
            FloatBallManager.hideFloatBall(this.getApplicationContext(), true);
        } else {
            toggleImage.setImageResource(R.drawable.red_open);
            weixinLayout.setClickable(true);
            backLayout.setClickable(true);
            // Restores the saved mode: type 2 checks the weixin box and shows the ball with
            // FloatWindowService's static context, while any other type checks the back box and
            // uses this app's context.
            if (SettingsUtils.getModleType(this) == 2) { // weixin模式
                backCheckBox.setChecked(false);
                weixinCheckBox.setChecked(true);
                FloatBallManager.showFloatBall(FloatWindowService.context);
            } else {
                // 返回桌面模式
                weixinCheckBox.setChecked(false);
                backCheckBox.setChecked(true);
                FloatBallManager.showFloatBall(getApplicationContext());
            }
        }
    }

    /**
     * Returns the static connected flag of MyAccessibility as it is at this moment; nothing here
     * waits for it to change.
     */
    private boolean isAccessibilityEnabled() {
        return MyAccessibility.connected;
    }

    @Override
    protected void initData() {
        // The layout must be added before the findViewById calls below, otherwise they return
        // null.
        addContentView(R.layout.activity_floatball);
        setTitle2(getResources().getString(R.string.insurance_setting_Suspended_ball));
        floatLayout = (RelativeLayout) findViewById(R.id.rl_float); // 浮窗开关
        toggleImage = (ImageView) findViewById(R.id.float_toggle);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin_model); // 微信模式
        model1Text = (TextView) findViewById(R.id.text_model1);
        backCheckBox = (CheckBox) findViewById(R.id.cb_back_modle);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back_model); // 返回桌面
        model2Text = (TextView) findViewById(R.id.text_model2);
        weixinCheckBox = (CheckBox) findViewById(R.id.cb_weixin_modle);
        helpText = (TextView) findViewById(R.id.tv_help);
    }

    @Override
    protected void initListeners() {
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setText("设置");
        // The text ends with four feedback characters and a closing mark, five characters in all,
        // which the two spans below target.
        String str = "悬浮球是悬浮在屏幕的虚拟按键键，可快速返回、回到桌面或、打开微信或QQ，轻松实现单手操作。关于悬浮球的任何需求和建议，请告诉我们。  "
                + "意见反馈" + ">";
        SpannableString spannableString = new SpannableString(str); // 新建字符串
        // With a text length of n, the span covers indices n-5 up to n, exactly that
        // five-character tail; changing the end of the text means changing this offset too.
        spannableString.setSpan(new FeedBackSpan(), spannableString.length() - 5, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置点击事件
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#277af4")), //  字体颜色
                spannableString.length() - 5, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the feedback
        // link would not respond.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.setHighlightColor(Color.parseColor("#36969696"));
        helpText.setText(spannableString);
    }

    @Override
    protected void afterInit() {
        // Uses the views assigned in initData, so that method must have run first; one onClick
        // serves all four sources by view id.
        floatLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 222 is handled, and the outcome is judged by the accessibility flag,
        // not by resultCode.
        if (requestCode == 222) {
            if (isAccessibilityEnabled()) {
                // With the service connected, the switch is stored on and back-to-desktop mode
                // (type 1) is selected and the ball shown; otherwise the switch is stored off.
                SettingsUtils.setFloatToggle(this, true);
                toggleImage.setImageResource(R.drawable.red_open);
                backCheckBox.setChecked(true);
                SettingsUtils.setModleType(this, 1);
                weixinLayout.setClickable(true);
                backLayout.setClickable(true);
                FloatBallManager.showFloatBall(FloatWindowService.context);
            } else {
                SettingsUtils.setFloatToggle(this, false);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the GrowingIO agent before the id switch handles it.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_setting: {
                startActivity(new Intent(FloatBallActivity.this, FloatBallSettingActivity.class));
                return;
            }
            case R.id.rl_float: {// 浮窗开关
                toggleFloatBall();
                return;
            }
            case R.id.rl_back_model: {
                // Acts only when this mode is not already checked, so a repeat tap stores nothing
                // and does not show the ball again.
                if (!backCheckBox.isChecked()) {
                    backCheckBox.setChecked(true);
                    weixinCheckBox.setChecked(false);
                    SettingsUtils.setModleType(FloatBallActivity.this, 1);
                    model2Text.setTextColor(getResources().getColor(R.color.float_model_close));
                    model1Text.setTextColor(getResources().getColor(R.color.float_model_open));
                    FloatBallManager.showFloatBall(FloatBallActivity.this.getApplicationContext());
                }
                return;
            }
            case R.id.rl_weixin_model: {
                // Mirror of the back-to-desktop case: stores type 2, swaps the checks and
                // highlights model2Text instead of model1Text.
                if (!weixinCheckBox.isChecked()) {
                    backCheckBox.setChecked(false);
                    weixinCheckBox.setChecked(true);
                    SettingsUtils.setModleType(FloatBallActivity.this, 2);
                    model2Text.setTextColor(getResources().getColor(R.color.float_model_open));
                    model1Text.setTextColor(getResources().getColor(R.color.float_model_close));
                    FloatBallManager.showFloatBall(FloatBallActivity.this.getApplicationContext());
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Clickable tail of the help text that opens FeedBackActivity; updateDrawState skips super, so
     * neither an underline nor the default link color is applied, and the blue comes from the
     * ForegroundColorSpan.
     */
    class FeedBackSpan extends ClickableSpan {
        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            startActivity(new Intent(FloatBallActivity.this, FeedBackActivity.class));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); //  去掉下划线
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, for example after FloatBallSettingActivity or
        // FeedBackActivity closes, and takes the view state from storage.
        floatOn = SettingsUtils.getFloatToggle(this);
        if (floatOn) {
            toggleImage.setImageResource(R.drawable.red_open);
            if (SettingsUtils.getModleType(this) == 2) { // weixin模式
                backCheckBox.setChecked(false);
                weixinCheckBox.setChecked(true);
            } else {
                // 返回桌面模式
                weixinCheckBox.setChecked(false);
                backCheckBox.setChecked(true);
            }
        } else {
            toggleImage.setImageResource(R.drawable.button_blue);
            // When stored off, the ball is hidden and the mode rows disabled; the on branch
            // changes only the image and the checkboxes, leaving clickability and text colors as
            // they were.
            FloatBallManager.hideFloatBall(this.getApplicationContext(), true);
            backCheckBox.setChecked(false);
            weixinCheckBox.setChecked(false);
            backLayout.setClickable(false);
            weixinLayout.setClickable(false);
            model2Text.setTextColor(getResources().getColor(R.color.float_model_close));
            model1Text.setTextColor(getResources().getColor(R.color.float_model_close));
        }
    }
}
