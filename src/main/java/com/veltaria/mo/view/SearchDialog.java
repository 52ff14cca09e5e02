/*
 * Top-anchored search dialog that turns a typed keyword into a search-engine URL and opens it in
 * WebActivity. After show() runs onCreate(), the caller sets the engine with
 * setSearchTypeAndKeyword(), which picks the hint text and the URL prefix. A search starts from
 * the keyboard's send or Enter key or from the search button. All three go through doSearch(),
 * which checks the trimmed keyword, posts the activity start and dismisses the dialog. While
 * started, the dialog also listens for the system broadcast that closes dialogs and dismisses
 * itself when it arrives.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.constants.ApiUrls;
import com.veltaria.mo.activity.WebActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Timer;
import java.util.TimerTask;

public class SearchDialog extends Dialog implements View.OnClickListener {

    private EditText searchEdit;
    private TextView searchButton;
    private ImageView deleteIcon;
    private Context context;
    /**
     * URL that the encoded keyword is appended to; it is set only by setKeyword().
     */
    String searchUrlPrefix;
    WindowManager windowManager = null;
    private BroadcastReceiver receiver;

    public SearchDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
    }

    private void initViews() {
        searchEdit = (EditText) this.findViewById(R.id.et_search);
        searchButton = (TextView) this.findViewById(R.id.tv_search);
        deleteIcon = (ImageView) this.findViewById(R.id.iv_search_delete);

        searchButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // setText("") also fires the watcher below, whose afterTextChanged hides the icon
                // for the empty text as well.
                searchEdit.setText("");
                deleteIcon.setVisibility(View.GONE);
            }
        });
        //为分析添加代码块
        GrowingIO.getInstance().trackEditText(searchEdit);
        bindListeners();
    }

    private String buildUrl(String keyword) {
        // The keyword is URL-encoded and appended. For example, a prefix of "…?wd=" plus "cat"
        // gives "…?wd=cat".
        return searchUrlPrefix + Uri.encode(keyword);
    }

    private void bindListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs on the IME send action, or on any key event carrying
                // KEYCODE_ENTER, such as a hardware Enter key. Returning true marks the action
                // handled; other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || ((event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is shown as soon as the text is non-empty and hidden once it becomes
                // empty, so it is visible exactly when there is something to clear.
                if (!TextUtils.isEmpty(s)) {
                    deleteIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Bound to the Looper of the thread constructing the dialog; doSearch() posts the delayed
     * activity start to it.
     */
    Handler handler = new Handler();

    private void doSearch() {
        // Surrounding whitespace is trimmed, so input of only spaces counts as empty and shows the
        // no-content toast instead of searching.
        final String keyword = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.search_nocontent));
        } else {
            // The activity start is posted 100 ms ahead, so dismiss() below runs first. The
            // application context, not the dialog's context, is used to start the activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // For example, the keyword "red shoes" becomes "red%20shoes" after the prefix,
                    // since Uri.encode escapes the space.
                    String url = buildUrl(keyword);
                    intent.setClass(context.getApplicationContext(), WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    intent.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                    context.getApplicationContext().startActivity(intent);
                }
            }, 100);
            dismiss();
        }
    }

    private void setupWindow() {
        if (null == windowManager) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is stretched to the default display's full width and pinned to the top edge.
        lp.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutInflater().inflate(R.layout.float_search, null));

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is toggled 500 ms after show, once the window has focus. This runs
                // on a Timer thread rather than the UI thread; each show's Timer ends after its
                // task.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // 显示软键盘
                        InputMethodManager inputManager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        timer.cancel();
                    }
                }, 500);
            }
        });
        setupWindow();
        initViews();
        // The receiver dismisses the dialog on a CLOSE_SYSTEM_DIALOGS broadcast, for example when
        // the Home key is pressed. It is registered while the dialog is started and unregistered
        // when it stops, however the dialog is dismissed.
        receiver = new BroadcastReceiver() {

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
        IntentFilter iFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(receiver, iFilter);
    }

    @Override
    protected void onStop() {
        // The receiver registered in onStart() is unregistered before the base class stops, so
        // each registration is paired with one unregistration.
        context.unregisterReceiver(receiver);
        super.onStop();
    }

    private int searchType = 0;

    /**
     * searchEdit is assigned in onCreate(), so this must be called after the dialog has been
     * created, that is, after its first show(). Type 1 and any unlisted value use the Baidu hint,
     * 2 uses the Tmall hint and 3 uses the JD hint.
     */
    public void setSearchType(int type) {
        searchType = type;
        switch (searchType) {
            case 1:
                this.searchEdit.setHint(context.getResources().getString(R.string.search_hint_baidu));
                break;
            case 2:
                this.searchEdit.setHint(context.getResources().getString(R.string.search_hint_tmall));
                break;
            case 3:
                this.searchEdit.setHint(context.getResources().getString(R.string.search_hint_jd));
                break;
            default:
                this.searchEdit.setHint(context.getResources().getString(R.string.search_hint_baidu));
                break;
        }
    }

    public void setSearchTypeAndKeyword(int type, String key) {
        // The type is set before the prefix because setKeyword() reads searchType when it is given
        // no prefix.
        setSearchType(type);
        setKeyword(key);
    }

    /**
     * 设置搜索引擎的前缀
     *
     * @param urlPrefix
     */
    public void setKeyword(String urlPrefix) {
        // The argument is taken as the URL prefix. A null or empty value falls back to the prefix
        // for the current searchType: 2 gives the Tmall URL, 3 the JD URL, and 1 or any other
        // value the Baidu URL. A non-empty value is used as given.
        if (TextUtils.isEmpty(urlPrefix)) {
            switch (searchType) {
                case 1:
                    searchUrlPrefix = ApiUrls.BAIDU_SEARCH_URL;
                    break;
                case 2:
                    searchUrlPrefix = ApiUrls.TMALL_SEARCH_URL;
                    break;
                case 3:
                    searchUrlPrefix = ApiUrls.JD_SEARCH_URL;
                    break;
                default:
                    searchUrlPrefix = ApiUrls.BAIDU_SEARCH_URL;
                    break;
            }
        } else {
            searchUrlPrefix = urlPrefix;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The search button takes the same path as the keyboard, through doSearch().
        doSearch();
    }

}
