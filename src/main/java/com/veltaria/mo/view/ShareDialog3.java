package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.WebActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dialog whose layout depends on type: 0 share, 1 buy, 3 scan tip; other types set no content
 * view.
 */
public class ShareDialog3 extends Dialog implements View.OnClickListener {
    private IWXAPI wxApi;
    private ImageView friendButton, friendCircleButton, closeButton, backgroundView;
    private int type;
    private Context context;

    public ShareDialog3(Context context, int type) {
        super(context, R.style.myDialog2);
        this.type = type;
        this.context = context;
    }

    /**
     * Suffixes the current time so successive requests get distinct transaction ids, e.g. "img"
     * followed by the millisecond time.
     */
    private static String createTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    private void registerWeChat() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void shareImage(int scene) {
        // A null launch info for the WeChat package is taken to mean WeChat is not installed, so
        // nothing is sent.
        if (CommonUtils.getLaunchInfo("com.tencent.mm", context) == null) {
            CommonUtils.showToastOnUiThread("微信未安装");
        } else {

            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_wechat_pic);
            WXImageObject imageObject = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            // Thumbnail is scaled before the source bitmap is recycled; the order matters because
            // a recycled bitmap cannot be scaled.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            bmp.recycle();
            msg.thumbData = compressBitmap(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("img");
            req.message = msg;
            // Scene 0 sends to a chat session; any other value posts to the timeline.
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_friend:
                TCAgent.onEvent(context.getApplicationContext(), "运营中心", "点击-微信好友-你的智能膜这么牛");
                shareImage(0);//微信好友
                dismiss();
                break;
            case R.id.iv_friend_circle:
                TCAgent.onEvent(context.getApplicationContext(), "运营中心", "点击-朋友圈-你的智能膜这么牛");
                shareImage(1);//朋友圈
                dismiss();
                break;

            case R.id.iv_close:
                // The close event is logged only for type 2, which builds no layout in onCreate.
                if (type == 2) {
                    TCAgent.onEvent(context.getApplicationContext(), "运营中心", "点击-关闭-天天看解锁");
                }
                dismiss();
                break;
            case R.id.iv_bg:
                TCAgent.onEvent(context.getApplicationContext(), "运营中心", "点击-去换张新膜-60天换膜");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("model", MoApplication.getInstance().getModel());
                JsonObjectRequest jsonObjectRequest = AppRequests.getBuyUrlRequest(params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The server's "message" field is used as the purchase URL; if
                                    // it is missing, optString gives an empty string.
                                    String url = response.optString("message");
                                    Intent intent = new Intent(context, WebActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    intent.putExtra("url", url);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On any request error the fixed store page is opened instead.
                                String url = "https://store.example/buy";
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            }
                        });
                VolleyManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
                // The dialog closes immediately; the page opens later from the response callback.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (type == 0) {
            setContentView(R.layout.dialog_opreate_share);
            friendButton = (ImageView) findViewById(R.id.iv_friend);
            friendCircleButton = (ImageView) findViewById(R.id.iv_friend_circle);
            closeButton = (ImageView) findViewById(R.id.iv_close);
            friendButton.setOnClickListener(this);
            friendCircleButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        } else if (type == 1) {
            setContentView(R.layout.dialog_operate_buy);
            closeButton = (ImageView) findViewById(R.id.iv_close);
            closeButton.setOnClickListener(this);
            backgroundView = (ImageView) findViewById(R.id.iv_bg);
            backgroundView.setOnClickListener(this);
        } else if (type == 3) {
            setContentView(R.layout.dialog_scan_short);
            int sign = SettingsUtils.getScanShortClickNum(context);
            CheckBox checkBox1 = (CheckBox) findViewById(R.id.cb_sign1);
            CheckBox checkBox2 = (CheckBox) findViewById(R.id.cb_sign2);
            Button button = (Button) findViewById(R.id.btn_know);
            closeButton = (ImageView) findViewById(R.id.iv_close);
            closeButton.setOnClickListener(this);
            // Sign state 0 leaves both boxes clear, 1 checks the first, and any other value checks
            // both.
            if (sign == 0) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
            } else if (sign == 1) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
            } else {
                checkBox1.setChecked(true);
                checkBox2.setChecked(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ShareDialog3.this.dismiss();
                }
            });
        }
        // Registers WeChat for every type, including layouts that have no share buttons.
        registerWeChat();
        setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
    }
}
