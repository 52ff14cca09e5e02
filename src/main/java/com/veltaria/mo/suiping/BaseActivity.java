package com.veltaria.mo.suiping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.CommonUtils;

/**
 * 碎屏险界面基类：顶部标题栏（返回、标题、右侧按钮）+ 内容区。
 */
public class BaseActivity extends Activity {

    private TextView tvTitle;
    private TextView tvRight;
    private FrameLayout bodyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suiping_base);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        bodyLayout = (FrameLayout) findViewById(R.id.fl_base_content);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 把布局加入标题栏下方的内容区
     */
    public void setbodyView(int layoutId) {
        LayoutInflater.from(this).inflate(layoutId, bodyLayout, true);
    }

    public void setTopTitle(int strRes) {
        tvTitle.setText(strRes);
    }

    /**
     * 显示右侧按钮（id 为 tv_right）
     */
    public void setRight(int strRes, View.OnClickListener listener) {
        tvRight.setText(strRes);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(listener);
    }

    /**
     * 打开拨号界面，号码取自字符串资源
     */
    public void callPhone(int strRes) {
        CommonUtils.dialNumber(this, strRes);
    }

    /**
     * 用浏览器打开字符串资源中的网址
     */
    public void gotoWeb(int strRes) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(strRes)));
        startActivity(intent);
    }

    /**
     * 复制到剪贴板
     */
    public void copy(String text, Context context) {
        CommonUtils.copyToClipboard(text, context);
    }
}
