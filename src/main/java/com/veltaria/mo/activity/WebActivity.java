package com.veltaria.mo.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;

/**
 * 网页界面：加载 extra "url"，标题栏显示网页标题。
 * "isShow" 为 false（从应用外打开）时，返回键把任务退到后台而不是关闭，与小应用界面一致。
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private boolean isShow;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.wv_web);
        isShow = getIntent().getBooleanExtra("isShow", true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    protected void initListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // 其他协议（应用跳转等）交给系统处理
                openOutside(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle2(title);
            }
        });
        // 下载链接（推荐应用）交给浏览器下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                openOutside(url);
            }
        });
    }

    @Override
    protected void afterInit() {
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void openOutside(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (!isShow) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
