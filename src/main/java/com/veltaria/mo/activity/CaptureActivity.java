package com.veltaria.mo.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.results.ActivateSerialResult;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：相机预览帧按二维码解码。
 * "type" = 1 为网页扫一扫：网址用 WebActivity 打开（带上 "isShow"），其他内容交给系统或提示出来；
 * 否则为激活扫码：扫到的序列号作为 "serial" 随 imei、model 发给激活接口，成功后回到启动页继续同步配置。
 * "isFinish" 为 true（从设置页打开）时，激活结束后只关闭本页。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    private Camera camera;
    private int type;
    private boolean isShow;
    private boolean isFinish;
    /** 已得到结果，不再解码 */
    private boolean decoded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void initData() {
        addContentView(R.layout.activity_capture);
        setTitle2(getString(R.string.capture_title));
        surfaceView = (SurfaceView) findViewById(R.id.sv_capture);
        type = getIntent().getIntExtra("type", 0);
        isShow = getIntent().getBooleanExtra("isShow", true);
        isFinish = getIntent().getBooleanExtra("isFinish", false);
    }

    @Override
    protected void initListeners() {
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.capture_camera_error));
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 每次取一帧，在后台线程解码；没有二维码就再取下一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (data == null || decoded) {
            return;
        }
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            decoded = true;
                            handleResult(text);
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 按 YUV 预览帧的亮度平面解码二维码，没有则返回 null
     */
    static String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    void handleResult(String text) {
        releaseCamera();
        if (type == 1) {
            openScanResult(text.trim());
            finish();
        } else {
            activate(text.trim());
        }
    }

    /**
     * 网页扫一扫：网址在 WebActivity 中打开，其他链接交给系统，普通文字直接提示
     */
    private void openScanResult(String text) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", text);
            intent.putExtra("isShow", isShow);
            startActivity(intent);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } catch (Exception e) {
            CommonUtils.showToast(this, getString(R.string.capture_result) + text);
        }
    }

    /**
     * 激活扫码：序列号随激活请求发出
     */
    private void activate(String serial) {
        CommonUtils.showToast(this, getString(R.string.capture_activating));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("imei", MoApplication.getInstance().getIMEI());
        params.put("model", MoApplication.getInstance().getModel());
        params.put("serial", serial);
        VolleyManager.getInstance(this).addToRequestQueue(AppRequests.getActivateRequest(params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ActivateSerialResult result = new ActivateSerialResult();
                        result.parseJsonObject(response);
                        if (result.returnCode == 200) {
                            ShortCutUtils.markActd(CaptureActivity.this);
                            try {
                                ShortCutUtils.saveActivateSerial(CaptureActivity.this, result.getActivateSerialDTO());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            CommonUtils.showToast(CaptureActivity.this, getString(R.string.capture_activate_ok));
                            backToScan(1);
                        } else {
                            String message = result.getMessage();
                            CommonUtils.showToast(CaptureActivity.this, getString(R.string.capture_activate_fail)
                                    + (message == null ? "" : message));
                            backToScan(2);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.showToast(CaptureActivity.this, getString(R.string.capture_activate_error));
                        backToScan(2);
                    }
                }));
    }

    /**
     * 回到启动页：1 继续同步配置并进入首页，2 重新显示扫码激活界面。从设置页打开时只关闭本页
     */
    private void backToScan(int mode) {
        if (!isFinish) {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("mode", mode);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (type == 1) {
            if (!isShow) {
                moveTaskToBack(true);
            }
            finish();
        } else {
            // 启动页打开本页时已关闭自己
            backToScan(2);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
