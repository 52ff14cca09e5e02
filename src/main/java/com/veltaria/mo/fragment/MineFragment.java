/*
 * Builds the user's "mine" page. createView inflates the layout and keeps references to five menu
 * rows, a discount text with its container, and an ad banner. loadData sends two Volley requests
 * and then attaches the click listeners: one request fills and reveals the discount line, the
 * other stores banner data on MoApplication. onResume reads that shared banner data and shows or
 * hides the banner; the banner response calls onResume again when the fragment is already resumed,
 * so new data appears at once. Row clicks open local activities, except the buy row, which fetches
 * a URL for WebActivity and falls back to a fixed page on error.
 */
package com.veltaria.mo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.FileManageActivity;
import com.veltaria.mo.activity.GalleryActivity;
import com.veltaria.mo.activity.SettingActivity;
import com.veltaria.mo.activity.WebActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.BannerBean;
import com.veltaria.mo.dto.bean.CurrencyBean;
import com.veltaria.mo.suiping.AboutActivity;
import com.veltaria.mo.view.FlyBanner;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 显示我的信息的界面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 设置
     */
    private RelativeLayout settingLayout;
    /**
     * 打开相册
     */
    private RelativeLayout galleryLayout;
    /**
     * 文件管理界面
     */
    private RelativeLayout fileLayout;
    /**
     * 购买
     */
    private RelativeLayout buyLayout;
    /**
     * 关于我们
     */
    private RelativeLayout aboutLayout;
    /**
     * 显示优惠信息的文本
     */
    private TextView discountText;
    /**
     * 获取到优惠信息时才显示这个布局
     */
    private LinearLayout discountLayout;

    /**
     * 轮播广告条
     */
    private FlyBanner banner;
    /**
     * Copy of the application-wide banner data, taken in each onResume. The banner click listener
     * reads this field, so clicks use whatever data the last onResume saw.
     */
    private BannerBean mBannerBean;

    /**
     * Uses the views found in createView, so it must be called after createView has run.
     */
    private void setClickListeners() {
        settingLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);

    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_mine, null);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        galleryLayout = (RelativeLayout) view.findViewById(R.id.rl_gallery);
        fileLayout = (RelativeLayout) view.findViewById(R.id.rl_recode_file);
        buyLayout = (RelativeLayout) view.findViewById(R.id.rl_buy);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_aboutus);
        discountText = (TextView) view.findViewById(R.id.tv_discount);
        discountLayout = (LinearLayout) view.findViewById(R.id.ll_discount);
        banner = (FlyBanner) view.findViewById(R.id.flyBanner);
        return view;
    }

    @Override
    public void loadData() {
        JsonObjectRequest jsonObjectRequest = AppRequests.getCommonRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    CurrencyBean bean = gson.fromJson(response.toString(), CurrencyBean.class);
                    // Takes the first content string of the first message. A missing or empty list
                    // throws, and the catch leaves the discount line as it was.
                    String message = bean.getMessage().get(0).getContent().get(0);
                    // An empty or whitespace-only string is treated as blank and is not shown.
                    if (message != null && message.trim().length() != 0) {
                        discountText.setText(message);
                        discountLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        VolleyManager.getInstance(activity).addToRequestQueue(jsonObjectRequest);
        //广告条数据保存在应用中，由 onResume 显示；界面已显示时立即刷新
        VolleyManager.getInstance(activity).addToRequestQueue(AppRequests.getAppInfoRequest(activity,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Stored on the application object rather than in this fragment, so
                            // the data stays available to later onResume calls. If parsing throws,
                            // the previously stored value is kept.
                            MoApplication.getInstance().mBannerBean = new Gson().fromJson(response.toString(), BannerBean.class);
                        } catch (Exception e) {
                        }
                        // onResume is called even when parsing failed; in that case it redraws
                        // from whatever banner data was already stored.
                        if (isResumed()) {
                            onResume();
                        }
                    }
                }, null));
        setClickListeners();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only the simple rows use this variable; the buy row builds its intents inside the
        // request callbacks.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rl_setting:
                intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_gallery:
                intent = new Intent(activity, GalleryActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_recode_file:
                intent = new Intent(activity, FileManageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_buy:

                //请求购买链接，失败时打开默认链接
                Map<String, Object> params = new HashMap<>();
                // The device model from MoApplication is the only request parameter.
                params.put("model", MoApplication.getInstance().getModel());

                JsonObjectRequest request = AppRequests.getBuyUrlRequest(params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response's message field is taken as the page address for
                            // WebActivity.
                            String url = response.optString("message");
                            Intent intent = new Intent(activity, WebActivity.class);
                            // NEW_DOCUMENT together with MULTIPLE_TASK opens the web page as a
                            // separate document each time, instead of reusing an existing one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any Volley error, the same web activity opens with a fixed fallback
                        // page.
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.putExtra("url", "https://store.example/buy");
                        startActivity(intent);
                    }
                });
                VolleyManager.getInstance(activity).addToRequestQueue(request);

                break;
            case R.id.rl_aboutus:
                intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mBannerBean = MoApplication.getInstance().mBannerBean;
        if (mBannerBean != null) {
            // Any exception while building the banner, such as null data, is caught and leaves the
            // banner as it was.
            try {
                List<String> imgUrls = new ArrayList<>();
                // Collects one icon URL per banner entry in order, so a list index matches the
                // position later passed to onItemClick.
                for (int i = 0; i < mBannerBean.getData().size(); i++) {
                    imgUrls.add(mBannerBean.getData().get(i).getIcon());
                }
                // With empty data the banner is hidden.
                if (mBannerBean.getData().size() != 0) {
                    banner.setImagesUrl(imgUrls);
                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.GONE);
                }
                //广告条的点击事件
                banner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Looks the entry up by that position in the current data; e.g. tapping
                        // the second image opens the url of entry 1.
                        String url = mBannerBean.getData().get(position).getUrl();
                        //广告条点击事件
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {

            }
        } else {
            // Hidden when no banner data exists.
            banner.setVisibility(View.GONE);
        }
    }
}
