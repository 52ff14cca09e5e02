/*
 * A bottom sheet that previews a captured screen image and offers to share the saved file or open
 * it full screen. The caller shows the dialog, then passes an android.media.Image and a file path
 * to showScreenshot. That method turns the first plane into a Bitmap for the preview and remembers
 * the path. Each share or view action first waits until the file's size stops changing, then
 * starts an activity for the path, records a TCAgent event and dismisses. The imagePath field is
 * the only state linking showScreenshot to the click handlers.
 */
package com.veltaria.mo.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.ShowPictureActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.nio.ByteBuffer;

public class ShareCaptureDialog extends Dialog implements android.view.View.OnClickListener {

    WindowManager windowManager = null;

    private Context context;
    private ImageView pictureView;
    private ImageView qqView;
    private ImageView moreView;
    private ImageView wechatView;
    private Bitmap screenshot;
    private String imagePath;

    public ShareCaptureDialog(Context context) {
        super(context, R.style.shareDialog);
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
        }

    }

    private void setupWindow() {
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // The window takes the full display width and is pinned to the bottom; its height stays as
        // the window attributes already had it.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(true); //外部点击取消
    }

    /**
     * Waits for the file, then sends a file Uri to the fixed component below through the
     * application context, which is why FLAG_ACTIVITY_NEW_TASK is needed;
     * FLAG_GRANT_READ_URI_PERMISSION is added as well.
     */
    private void shareToWechat(String imagePath) {
        waitForFileReady(imagePath);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        context.getApplicationContext().startActivity(intent);
        TCAgent.onEvent(context.getApplicationContext(), "截屏", "微信分享");
    }

    /**
     * Same flow as shareToWechat, but with a different fixed component and only
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void shareToQq(String imagePath) {
        waitForFileReady(imagePath);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        context.getApplicationContext().startActivity(intent);
        TCAgent.onEvent(context.getApplicationContext(), "截屏", "QQ分享");
    }

    // 等待文件写入完成：每隔100毫秒检查一次，直到文件大小不再变化
    private void waitForFileReady(String imagePath) {
        File imageFile = new File(imagePath);
        // A missing file is skipped at once, so the caller continues right away. Otherwise the
        // loop samples the length, sleeps 100 ms and compares again. For example, a read of 40960
        // followed by 81920 loops once more, then stops when 81920 repeats, after 200 ms in all.
        // The calling thread waits throughout, and an interrupt is only printed while polling
        // continues.
        if(imageFile.exists()) {
            long lastLength = 0;
            do {
                lastLength = imageFile.length();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (lastLength != imageFile.length());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showScreenshot(Image image, String path) {

        // Only plane 0 is read, on the assumption that its pixels are 4-byte RGBA matching
        // ARGB_8888.
        final int width = image.getWidth();
        final int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        //每个像素的间距
        int pixelStride = planes[0].getPixelStride();
        //总的间距
        int rowStride = planes[0].getRowStride();
        // rowPadding is the number of extra bytes at the end of each buffer row. For example,
        // width 1080, pixelStride 4 and rowStride 4352 give 4352 − 4320 = 32 bytes. The
        // intermediate bitmap is then 1080 + 8 = 1088 pixels wide, so each buffer row fills
        // exactly one bitmap row, and the second createBitmap crops it back to 1080.
        int rowPadding = rowStride - pixelStride * width;
        screenshot = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        // Rewinds the buffer so the copy starts at the first pixel whatever position earlier reads
        // left.
        buffer.position(0);
        screenshot.copyPixelsFromBuffer(buffer);
        screenshot = Bitmap.createBitmap(screenshot, 0, 0, width, height);
        // pictureView is assigned only in onCreate, so this method must be called after the dialog
        // has been shown.
        pictureView.setImageBitmap(screenshot);
        // The click handlers read this path; it stays null until this runs, so it must be set
        // before any share or view tap.
        imagePath = path;
    }

    /**
     * An implicit ACTION_SEND with no component, so the system picks the receiving app; unlike the
     * two fixed-target shares, this method is public.
     */
    public void shareMore(String imagePath) {
        waitForFileReady(imagePath);
        File saveFile = new File(imagePath);
        Uri imageUri = Uri.fromFile(saveFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
        TCAgent.onEvent(context.getApplicationContext(), "截屏", "更多分享");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_share_wechat:
                // A null result from getLaunchInfo counts as the app being absent, and a toast
                // replaces the share; the dialog dismisses in either case.
                if(CommonUtils.getLaunchInfo("com.tencent.mm", context) == null) {
                    CommonUtils.showToast(context, "微信尚未安装");
                } else {
                    shareToWechat(imagePath);
                }
                this.dismiss();
                break;
            case R.id.iv_share_qq:
                if(CommonUtils.getLaunchInfo("com.tencent.mobileqq", context) == null) {
                    CommonUtils.showToast(context, "QQ尚未安装");
                } else {
                    shareToQq(imagePath);
                }
                this.dismiss();
                break;
            case R.id.iv_share_more:
                shareMore(imagePath);
                this.dismiss();
                break;
            case R.id.iv_picture:
                waitForFileReady(imagePath);
                // Opens ShowPictureActivity with the path under "only_one_pic_show" through a
                // PendingIntent with request code 17 and FLAG_UPDATE_CURRENT, so a repeat tap
                // replaces the earlier extras. If the PendingIntent was cancelled, the same intent
                // is started directly from the application with NEW_TASK.
                Intent intent = new Intent(context, ShowPictureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("only_one_pic_show", imagePath);
                PendingIntent pi = PendingIntent.getActivity(MoApplication.getInstance(), 17,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MoApplication.getInstance().startActivity(intent);
                }

                TCAgent.onEvent(context.getApplicationContext(), "截屏", "查看图片");
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_capture_share);
        this.setupWindow();
        // Views are found after setContentView and setupWindow, and all four route their clicks to
        // this dialog's onClick.
        pictureView  = (ImageView) this.findViewById(R.id.iv_picture);
        qqView = (ImageView) this.findViewById(R.id.iv_share_qq);
        wechatView  = (ImageView) this.findViewById(R.id.iv_share_wechat);
        moreView  = (ImageView) this.findViewById(R.id.iv_share_more);
        pictureView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }
}
