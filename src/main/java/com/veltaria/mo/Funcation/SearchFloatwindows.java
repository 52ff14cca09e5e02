package com.veltaria.mo.Funcation;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.veltaria.mo.constants.ApiUrls;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-width dialog pinned to the top of the screen. It takes a search term and opens it in a
 * browser by appending it to a base URL.
 */
public class SearchFloatwindows extends Dialog implements View.OnClickListener {

    private TextView tvSearch;
    private EditText etContent;
    private Context mContext;
    WindowManager mWindowManager = null;
    private int mSearchTyp = 0;
    String url;
    private BroadcastReceiver br;

    public SearchFloatwindows(Context context) {
        // Styles the dialog with R.style.myDialog. mContext is kept because the IME, receiver,
        // resource and startActivity calls all go through it.
        super(context, R.style.myDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View floatroot = getLayoutInflater().inflate(R.layout.float_search,
                null);
        setContentView(floatroot);
        // Toggles the soft keyboard 500 ms after the dialog is shown. The Timer runs the task on a
        // background thread.
        this.setOnShowListener(new OnShowListener() {

            public void onShow(DialogInterface dialog) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 500);
            }
        });
        // Window parameters are applied before the views are looked up, so the width and gravity
        // are set by the time the dialog first shows.
        setParams();
        initView();
        // Dismisses the dialog when the system asks dialogs to close, for example on the Home key.
        // The receiver is registered while the dialog is started and unregistered when it stops,
        // however the dialog is dismissed.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    dismiss();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        mContext.registerReceiver(br, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        mContext.unregisterReceiver(br);
        super.onStop();
    }

    private void initView() {
        etContent = findViewById(R.id.et_search);
        tvSearch = findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);
        setedit();
    }

    /**
     * Order matters: setURl falls back to a default based on mSearchTyp, so the type must be
     * stored first. setType writes the hint into etContent, which exists only after onCreate.
     */
    public void setsearchconfig(int searchtype, String url) {
        setType(searchtype);
        setURl(url);
    }

    /**
     * Requests the keyboard for etContent and sets the IME action label after a 500 ms delay.
     */
    private void showimput() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etContent.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etContent, 0);
                etContent.setImeActionLabel(mContext.getResources().getString(R.string.search_btn_text),
                        EditorInfo.IME_ACTION_SEND);
                etContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            }
        }, 500);
    }

    private void setedit() {
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on the IME send action, or on an Enter key event from a hardware
                // keyboard. A null event means the action came from the soft keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * An empty or null url selects a base URL from mSearchTyp: 1, or any value other than 2 or 3,
     * gives Baidu, 2 gives Tmall and 3 gives JD. A non-empty url is used as given.
     */
    public void setURl(String url) {
        if (TextUtils.isEmpty(url)) {
            switch (mSearchTyp) {
                case 1:
                    this.url = ApiUrls.BAIDU_SEARCH_URL;
                    break;
                case 2:
                    this.url = ApiUrls.TMALL_SEARCH_URL;
                    break;
                case 3:
                    this.url = ApiUrls.JD_SEARCH_URL;
                    break;
                default:
                    this.url = ApiUrls.BAIDU_SEARCH_URL;
                    break;
            }
        } else {
            this.url = url;
        }
    }

    /**
     * Sets only the hint text; the base URL is chosen separately in setURl. Unknown types get the
     * Baidu hint, matching the URL default.
     */
    public void setType(int SearchTyp) {
        mSearchTyp = SearchTyp;
        switch (mSearchTyp) {
            case 1:
                etContent.setHint(mContext.getResources().getString(R.string.search_hint_baidu));
                break;
            case 2:
                etContent.setHint(mContext.getResources().getString(R.string.search_hint_tmall));
                break;
            case 3:
                etContent.setHint(mContext.getResources().getString(R.string.search_hint_jd));
                break;
            default:
                etContent.setHint(mContext.getResources().getString(R.string.search_hint_baidu));
                break;
        }
    }

    /**
     * The term is URL-encoded and appended. For example, a base of "…?wd=" and the term "shoes"
     * give "…?wd=shoes".
     */
    private String getWebUrl(String content) {
        return url + Uri.encode(content);
    }

    private void search() {
        // Input is trimmed first, so a term of only spaces counts as empty and shows a toast
        // instead of opening a page.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MoApplication.getInstance().ShowToast(
                    mContext.getResources().getString(R.string.search_nocontent));
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            String webUrl = getWebUrl(content);
            intent.setData(Uri.parse(webUrl));
            // NEW_TASK is needed because mContext may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            dismiss();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Analytics hook for the click; the search itself follows.
        VdsAgent.onClick(this, view);
        search();
    }

    /**
     * Sets the window width to the display width in pixels and attaches the dialog to the top
     * edge.
     */
    private void setParams() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        Display d = mWindowManager.getDefaultDisplay();
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = d.getWidth(); // 宽度
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setAttributes(lp);
    }
}
