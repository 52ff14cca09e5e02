/*
 * Shows the steps for putting a screen into the locked state, choosing the wording and picture of
 * step two from the inherited rom value.
 */
package com.veltaria.mo.activity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.ShortCutUtils;

public class LockProtectActivity extends BaseActivity {

    /**
     * Text of step two. initListeners replaces it for the swipe ROMs and then colours part of it.
     */
    private SpannableString messageText;
    private TextView setButton;
    private TextView messageView;
    private ImageView lockIcon;
    private RelativeLayout gestureLayout;

    @Override
    protected void initData() {
        setTitle2("锁定保护");
        addContentView(R.layout.activity_lock_protect);

        setButton = (TextView) findViewById(R.id.btn_set);
        messageView = (TextView) findViewById(R.id.tv_message);
        lockIcon = (ImageView) findViewById(R.id.iv_type1);
        gestureLayout = (RelativeLayout) findViewById(R.id.rl_type2);

        messageText = new SpannableString("2、找到魔屏，点击按钮成为加锁状态");
    }


    @Override
    protected void initListeners() {

        // Uses the views found in initData. The two swipe ROMs show the gesture image and hide the
        // button, the button variant shows the gesture image and keeps the button, and any other
        // ROM shows the lock icon.
        if (rom.equals(AppConstants.ROM_SWIPE_LOCK) || rom.equals(AppConstants.ROM_SWIPE_LOCK_ALT)) {
            lockIcon.setVisibility(View.GONE);
            gestureLayout.setVisibility(View.VISIBLE);
            setButton.setVisibility(View.GONE);
            messageText = new SpannableString("2、找到魔屏，下滑后松开，即成为加锁状态");
        } else if (rom.equals(AppConstants.ROM_SWIPE_LOCK_WITH_BUTTON)) {
            lockIcon.setVisibility(View.GONE);
            gestureLayout.setVisibility(View.VISIBLE);
            messageText = new SpannableString("2、找到魔屏，下滑后松开，即成为加锁状态");
        } else {
            lockIcon.setVisibility(View.VISIBLE);
            gestureLayout.setVisibility(View.GONE);
        }

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#fa6a23"));
        // Colours the characters four and three places from the end. Every message ends in "加锁状态",
        // so "加锁" is coloured each time.
        messageText.setSpan(span, messageText.length() - 4, messageText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageView.setText(messageText);

    }

    @Override
    protected void afterInit() {
        setButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set:
                ShortCutUtils.toggleRecentApps();
                break;
        }
    }
}
