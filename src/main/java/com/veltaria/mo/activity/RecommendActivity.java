/*
 * Lets the user register a recommendation code for this device through three server calls. When
 * listeners are set up, it asks the server, using the stored activation serial and the device
 * IMEI, whether this device or phone is already registered, and the returned code picks the panel
 * that showState reveals. Submitting looks the typed code up first; a live code opens a
 * confirmation dialog whose OK button sends the final registration through queryRecommendStatus.
 * Each response arrives on a Volley listener that switches panels, shows a toast or opens an
 * alert, and serialDto, set in initListeners, is shared by the first and last call.
 */
package com.veltaria.mo.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.bean.RecommedBean;
import com.veltaria.mo.dto.bean.ShopInfoBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity {
    /**
     * Of the first three panels, showState keeps exactly one visible and hides loadingLayout; the
     * -4 and -5 branches of the first check hide only the success panel.
     */
    private LinearLayout inputLayout, repeatLayout, successLayout, loadingLayout;
    private EditText codeInput;
    /**
     * messageText is written both by the first check and by the -3 branch of the final
     * registration, so it keeps the last of those texts.
     */
    private TextView successTimeText, repeatNumText, repeatTimeText, messageText;
    private Button submitButton;

    /**
     * State ids for showState; as final int fields with constant initializers they are
     * compile-time constants, which is what lets them serve as case labels.
     */
    private final int stateInput = 0;
    private final int stateRepeat = 1;
    private final int stateSuccess = 2;

    /**
     * Shows the panel for the given state and hides the other two plus the loading panel; any
     * other value, such as 3, changes nothing.
     */
    private void showState(int state) {
        switch (state) {
            case stateInput:
                inputLayout.setVisibility(View.VISIBLE);
                repeatLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
            case stateRepeat:
                repeatLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
            case stateSuccess:
                successLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                repeatLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a new PermissionDialog and stores it in alertDialog so the click listeners can dismiss
     * it; both listeners only dismiss, so any button closes it. Each call replaces the field.
     */
    private void showAlert(String title, String message) {
        alertDialog = new PermissionDialog(this);
        alertDialog.showAtBottom();
        // Hiding the cancel button leaves one acknowledgement button, though a second label and
        // listener are still passed below.
        alertDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        alertDialog.setTexts(title, message, "确定", "取消");
        alertDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                alertDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Inflates the layout and binds every view used by showState and the response handlers; those
     * handlers dereference these fields, so this must have run before any request is sent.
     */
    @Override
    protected void initData() {
        addContentView(R.layout.activity_recommend);
        setTitle2("推荐码");
        codeInput = (EditText) findViewById(R.id.et_number);
        submitButton = (Button) findViewById(R.id.btn_submit);
        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        repeatLayout = (LinearLayout) findViewById(R.id.ll_repeat);
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
        repeatNumText = (TextView) findViewById(R.id.tv_repeat_num);
        repeatTimeText = (TextView) findViewById(R.id.tv_repeat_time);
        messageText = (TextView) findViewById(R.id.tv_message);
        successTimeText = (TextView) findViewById(R.id.tv_success_time);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
    }

    /**
     * Activation serial read once in initListeners and reused by queryRecommendStatus, so the
     * final registration depends on initListeners having run.
     */
    private ActivateSerialDTO serialDto;

    /**
     * Creates the reusable confirmation dialog, then asks the server whether this serial and IMEI
     * are already registered, so the input panel appears only when the server answers "0" or "-1".
     */
    @Override
    protected void initListeners() {
        confirmDialog = new PermissionDialog(this);
        serialDto = ShortCutUtils.getActivateSerial(this);
        // Codes "0" and "-1" lead to the input panel; "-2" shows the film's existing number and
        // time; "-3" hides those two lines; "-4" and "-5" only toast; any other code leaves the
        // panels untouched.
        JsonObjectRequest request = AppRequests.getImeiRequest(serialDto.serial, MoApplication.getInstance().getIMEI(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // This handler has no try block, so an exception here, for example from a "-2"
                // reply whose data is null, propagates out of onResponse.
                RecommedBean bean = new Gson().fromJson(response.toString(), RecommedBean.class);

                switch (bean.getCode()) {
                    case "0":
                        showState(stateInput);
                        break;
                    case "-2": //该智能膜已被登记推荐
                        showState(stateRepeat);
                        messageText.setText("该智能膜已被登记推荐");
                        // Both detail lines are made visible again because a "-3" reply may have
                        // hidden them.
                        repeatNumText.setVisibility(View.VISIBLE);
                        repeatTimeText.setVisibility(View.VISIBLE);
                        repeatNumText.setText("推荐号：" + bean.getData().getRecommend_num());
                        repeatTimeText.setText("推荐时间：" + bean.getData().getCreated_at());
                        break;
                    case "-3": //该手机近期已被登记推荐
                        showState(stateRepeat);
                        messageText.setText("该手机近期已被登记推荐");
                        repeatNumText.setVisibility(View.GONE);
                        repeatTimeText.setVisibility(View.GONE);
                        break;
                    case "-4": //序列号不合法
                        // Only the success panel is hidden; the other panels, including loading,
                        // keep whatever visibility they had.
                        successLayout.setVisibility(View.GONE);
                        CommonUtils.showToastOnUiThread("序列号非法");
                        break;
                    case "-5": //系统繁忙
                        successLayout.setVisibility(View.GONE);
                        CommonUtils.showToastOnUiThread("系统繁忙");
                        break;
                    case "-1":
                        showState(stateInput);
                        break;
                    default:
                        break;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure gets the same busy toast and leaves the panels as
                // they are.
                CommonUtils.showToastOnUiThread("系统繁忙，请稍后再试");
            }
        });
        // The request runs asynchronously, so initListeners returns before any response arrives.
        VolleyManager.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Sends the final registration for the code now in the input box, trimmed and upper-cased ("
     * ab12 " becomes "AB12"), with the app version name and the stored serial; the code is read
     * from the box again at this moment.
     */
    private void queryRecommendStatus(final ShopInfoBean bean) {
        JsonObjectRequest request = AppRequests.getRecommendRequest(codeInput.getText().toString().trim().toUpperCase(), CommonUtils.getVersionName(this), serialDto.serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any exception inside, such as a null data object in a "0" or "-2" reply, is
                // caught and ignored, leaving the screen unchanged.
                try {
                    // optString yields an empty string when "code" is missing, which matches no
                    // case and so changes nothing on screen.
                    String code = response.optString("code");
                    Gson gson = new Gson();

                    switch (code) {
                        // Reveals the success panel and fills in the registration time from the
                        // parsed data.
                        case "0":
                            showState(stateSuccess);
                            RecommedBean recommedBean = gson.fromJson(response.toString(), RecommedBean.class);
                            successTimeText.setText("推荐时间：" + recommedBean.getData().getCreated_at());
                            break;
                        case "-1":
                            CommonUtils.showToastOnUiThread("系统繁忙，请稍后再试");
                            break;
                        // Fills the number and time lines but leaves messageText unchanged from
                        // whatever it last showed.
                        case "-2":
                            showState(stateRepeat);
                            repeatNumText.setVisibility(View.VISIBLE);
                            repeatTimeText.setVisibility(View.VISIBLE);
                            RecommedBean bean = gson.fromJson(response.toString(), RecommedBean.class);
                            repeatNumText.setText("推荐号：" + bean.getData().getRecommend_num());
                            repeatTimeText.setText("推荐时间：" + bean.getData().getCreated_at());
                            break;
                        case "-3":
                            showState(stateRepeat);
                            messageText.setText("该手机近期已被登记推荐");
                            repeatNumText.setVisibility(View.GONE);
                            repeatTimeText.setVisibility(View.GONE);
                            break;
                        // Codes "-4" to "-6" keep the current panels and only report through a
                        // toast or an alert; "-5" and "-6" reuse the alert texts of the lookup
                        // step.
                        case "-4":
                            CommonUtils.showToastOnUiThread("序列号不存在");
                            break;
                        case "-5":
                            showAlert("推荐号不存在", "输入的推荐号不存在，请重新输入");
                            break;
                        case "-6":
                            showAlert("推荐号未生效", "输入的推荐号未生效，请通知运营方去关联店铺和公司信息");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showToastOnUiThread("系统繁忙，请稍后再试");
            }
        });
        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Only the submit button routes clicks to this activity's onClick; the dialog buttons have
     * their own listeners.
     */
    @Override
    protected void afterInit() {
        submitButton.setOnClickListener(this);
    }

    /**
     * confirmDialog is created once in initListeners and reused for every lookup; alertDialog is
     * replaced by each showAlert call.
     */
    private PermissionDialog confirmDialog, alertDialog;

    @Override
    @Instrumented
    public void onClick(View v) {
        // Handles the submit button: validates the input, looks the code up, and on a live code
        // asks the user to confirm before queryRecommendStatus registers it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_submit: //提交
                // The check runs on the raw text, so input made only of spaces passes and is sent
                // as an empty code after trim.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    CommonUtils.showToastOnUiThread("推荐号不能为空！");
                    return;
                }

                JsonObjectRequest request = AppRequests.getUrlRequest(codeInput.getText().toString().trim().toUpperCase(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // optInt returns 0 when "code" is absent or not a number, so such a
                            // reply takes the case 0 path.
                            int code = response.optInt("code");

                            switch (code) {
                                case 0:
                                    Gson gson = new Gson();
                                    ShopInfoBean bean = gson.fromJson(response.toString(), ShopInfoBean.class);

                                    // A status of "0" means the code exists but is not yet in
                                    // effect, so the flow stops with an alert instead of asking
                                    // for confirmation; a null data or status throws and is
                                    // swallowed by the catch.
                                    if (bean.getData().getStatus().equals("0")) {
                                        showAlert("推荐号未生效", "输入的推荐号未生效，请通知运营方去关联店铺和公司信息");
                                        return;
                                    }

                                    // The same dialog is shown again on each lookup, with texts
                                    // and listeners replaced so the confirmation carries the
                                    // latest bean.
                                    confirmDialog.showAtBottom();
                                    confirmDialog.setTexts("请确认推荐信息", "推荐号：" + bean.getData().getRecommend_num() + "\n公司名称：" + bean.getData().getCname() + "\n门店名称：" + bean.getData().getSname() + "\n微信昵称：" + bean.getData().getNickname(), "确定", "取消");
                                    // Both buttons get a listener for the same bean;
                                    // ConfirmClickListener decides from the clicked view's id what
                                    // to do, not from which slot it was passed in.
                                    confirmDialog.setButtonListeners(new ConfirmClickListener(bean), new ConfirmClickListener(bean));
                                    break;
                                case -1:
                                    showAlert("推荐号不存在", "输入的推荐号不存在，请重新输入");
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.showToastOnUiThread("系统繁忙，请稍后再试");
                    }
                });
                VolleyManager.getInstance(this).addToRequestQueue(request);
                break;
        }
    }

    private class ConfirmClickListener implements View.OnClickListener {
        /**
         * Shop info from the lookup, handed to queryRecommendStatus when OK is pressed.
         */
        ShopInfoBean bean;

        public ConfirmClickListener(ShopInfoBean bean) {
            this.bean = bean;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // btn_ok closes the dialog and starts the final registration, btn_cancel only closes
            // it, and any other view does nothing.
            switch (v.getId()) {
                case R.id.btn_ok: //确认
                    // The null check covers confirmDialog not yet existing, since it is only
                    // assigned in initListeners.
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    queryRecommendStatus(bean);
                    break;
                case R.id.btn_cancel: //取消
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
