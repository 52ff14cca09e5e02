/*
 * Shows a search page for emoji tags with a text box, a grid of up to 8 hot tags read from a
 * preference and a grid of past searches read from HistoryStore. onCreate must run initViews,
 * initData and bindListeners in that order, because the adapters are attached to grids found in
 * initViews and the listeners need both. The Enter key and the search button record the typed text
 * in HistoryStore and open SosoEmojiCheckDetailSearchActivity with the text as the "emoji_tag"
 * extra; clicking a hot or history tag opens the same page without recording it. onResume reloads
 * the history grid each time the page returns to the front, and the delete icon asks before
 * clearing the stored history.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.HistoryStore;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ScrollGridView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情搜索页
 */
public class EmojiSearchActivity extends Activity implements View.OnClickListener{

    private EditText searchEdit;
    private InputMethodManager inputMethodManager;
    private ImageView deleteButton;
    private RelativeLayout searchButton;
    private LinearLayout searchAllLayout;
    /**
     * Both grids use the same item layout; each grid's click listener indexes into the list its
     * adapter was built on.
     */
    private ScrollGridView hotGrid, historyGrid;
    private CommonAdapter<String> hotAdapter, historyAdapter;
    /**
     * historyTags is the very list handed to historyAdapter, so it is cleared and refilled in
     * place, never replaced; hotTags may be a subList view of at most 8 entries.
     */
    private List<String> hotTags, historyTags;
    /**
     * Replaced by a new dialog each time the clear-history prompt opens; the button listeners
     * reach it through this field.
     */
    private PermissionDialog confirmDialog;
    private ImageView backButton;
    /**
     * Created on the main thread with the activity, so runnables posted here run on the UI thread.
     */
    private Handler handler = new Handler();


    /**
     * Builds a full-width view as tall as the system dimen status_bar_height, filled with the
     * given color, to stand behind a translucent status bar.
     */
    private View createStatusBarView(Activity activity, int color) {
        int identifier = activity.getResources().getIdentifier(
                "status_bar_height","dimen", "android");
        int height =
                activity.getResources().getDimensionPixelSize(identifier);
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    private void initAdapters() {
        historyTags = new ArrayList<>();
        // The preference holds all hot tags in one string joined by the separator "@hlb@"; with
        // the default "" the split gives one empty piece, which the filter drops, leaving hotTags
        // empty.
        String productTag = (String) SpUtils.getPref(this, "hot_moji_tag", "");
        String[] splitTAgs = productTag.split("@hlb@");
        hotTags = new ArrayList<>();
        for (String tag : splitTAgs) {
            // Drops empty pieces and pieces of one to four spaces only; for "cat@hlb@ @hlb@dog"
            // the pieces are "cat", " ", "dog", and only "cat" and "dog" are kept.
            if (!TextUtils.isEmpty(tag) && !" ".equals(tag) && !"  ".equals(tag) && !"   ".equals(tag) && !"    ".equals(tag)) {
                hotTags.add(tag);
            }
        }
        // Caps the hot grid at the first 8 tags; for 11 tags, positions 0 to 7 stay.
        if (hotTags.size() > 8) {
            hotTags = hotTags.subList(0, 8);
        }

        // hotGrid must already be set by initViews, or the setAdapter call below would fail.
        hotAdapter = new CommonAdapter<String>(this, R.layout.item_hot_tag, hotTags) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                LogUtils.log("hlb", "测试集合长度:" + position);
                ((TextView) holder.getView(R.id.tv_hot_tag)).setText(s);
            }
        };
        hotGrid.setAdapter(hotAdapter);

        historyAdapter = new CommonAdapter<String>(this, R.layout.item_hot_tag, historyTags) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                LogUtils.log("hlb", "测试集合长度:" + position);
                ((TextView) holder.getView(R.id.tv_hot_tag)).setText(s);
            }
        };
        historyGrid.setAdapter(historyAdapter);

    }

    /**
     * Rebuilds historyTags in place from HistoryStore, skipping empty entries, so historyAdapter
     * sees the change after notifyDataSetChanged.
     */
    private void loadHistory() {
        historyTags.clear();
        if(HistoryStore.getHistory() != null) {
            for (String s : HistoryStore.getHistory()) {
                if (!TextUtils.isEmpty(s)) {
                    historyTags.add(s);
                }
            }
            // Only reached when the store returned a list; when it returns null the list is
            // cleared but the grid is not told.
            historyAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Must run after setContentView, since setStatusBarColor and every findViewById here read the
     * inflated layout.
     */
    protected void initViews() {
        setStatusBarColor(this, Color.parseColor("#ffe11b"));
        searchEdit = (EditText)findViewById(R.id.search_editview);
        historyGrid = (ScrollGridView) findViewById(R.id.sgv_search_history);
        hotGrid = (ScrollGridView) findViewById(R.id.sgv_search_hot);
        deleteButton = (ImageView) findViewById(R.id.iv_emoji_delete);
        searchButton = (RelativeLayout) findViewById(R.id.btn_search_emoji);
        searchAllLayout = (LinearLayout) findViewById(R.id.ll_search_all);
        backButton = (ImageView) findViewById(R.id.img_back);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
    }


    /**
     * From API 19 on, makes the status bar translucent, adds a colored bar of the same height to
     * the decor view and makes the layout root fit system windows, so the content is padded down
     * below the bar instead of under it.
     */
    public void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 创建一个和状态栏大小一样的矩形条
            View statusBarView = createStatusBarView(activity, colorId);
            // 获取根布局
            ViewGroup decorView = (ViewGroup) activity.getWindow()
                    .getDecorView();
            // 添加statusBarView到布局中
            decorView.addView(statusBarView);
            // 获取自己设置的根布局
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            // getChildAt(0) is the root of the layout given to setContentView; if no layout has
            // been set it returns null and this call throws.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * The input manager is fetched here, after initViews, and is later used by onPause, onResume
     * and the ll_search_all click.
     */
    protected void initData() {
        initAdapters();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }


    protected void bindListeners() {
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchAllLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Hot tag clicks open the detail search but do not call HistoryStore.addHistory; only
        // typed searches are recorded.
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position indexes hotTags directly, which is the list hotAdapter displays.
                String tag = hotTags.get(position);
                Intent intent = new Intent(EmojiSearchActivity.this, SosoEmojiCheckDetailSearchActivity.class);
                intent.putExtra("emoji_tag", tag);
                startActivity(intent);


            }
        });

        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                String tag = historyTags.get(position);
                Intent intent = new Intent(EmojiSearchActivity.this, SosoEmojiCheckDetailSearchActivity.class);
                intent.putExtra("emoji_tag", tag);
                startActivity(intent);

            }
        });
    }

    /**
     * On confirm, the local list, the grid and the stored history are all cleared before the
     * dialog closes; cancel only closes it.
     */
    public void showClearHistoryDialog() {
        confirmDialog = new PermissionDialog(this);
        confirmDialog.showAtBottom();
        confirmDialog.setTexts("删除提示", "确认清空搜索历史？", "确定", "取消");
        confirmDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                historyTags.clear();
                historyAdapter.notifyDataSetChanged();
                HistoryStore.clearHistory();
                confirmDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Runs at the activity level before the focused view sees the key, so Enter is handled here
     * whatever has focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 回车键直接搜索
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Unlike the button path in onClick, the field is emptied after a search here.
            String tag = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(tag) ) {
                searchEdit.setText("");
                HistoryStore.addHistory(tag);
                Intent intent = new Intent(EmojiSearchActivity.this, SosoEmojiCheckDetailSearchActivity.class);
                intent.putExtra("emoji_tag", tag);
                startActivity(intent);
            } else {
                Toast toast = Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
            // Consumes only Enter key-down, whether or not a search started; Enter key-up and
            // every other key go on to super.
            return true;
        }

        // Lets every other key be dispatched normally, including back.
        return super.dispatchKeyEvent(event);
    }


    /**
     * One listener serves the search button, the blank area, the delete icon and the back button,
     * told apart by view id.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_search_emoji:
                // The text is used as typed: only an empty string is refused, and the field keeps
                // its text after the search.
                String emojiText = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(emojiText)) {
                    HistoryStore.addHistory(emojiText);
                    Intent intent = new Intent(EmojiSearchActivity.this, SosoEmojiCheckDetailSearchActivity.class);
                    intent.putExtra("emoji_tag", emojiText);
                    startActivity(intent);
                } else {
                    CommonUtils.showToastOnUiThread("请输入关键词");
                }
                break;
            // Tapping the area outside the box hides the soft keyboard.
            case R.id.ll_search_all:
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;
            case R.id.iv_emoji_delete:
                // The clear prompt opens only when the stored history is non-null and has at least
                // one entry; otherwise the tap does nothing.
                List<String> historyList = HistoryStore.getHistory();
                if (historyList == null || historyList.size() == 0) {
                } else {
                    showClearHistoryDialog();
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * The content view is set first because initViews and setStatusBarColor both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_search);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the page leaves the screen, e.g. when the detail search opens.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        super.onPause();
    }

    /**
     * Runs on first show and each time the user comes back, so a tag recorded before opening the
     * detail page is visible on return.
     */
    @Override
    protected void onResume() {
        loadHistory();
        // Opens the keyboard 400 ms later via the UI-thread handler, after the window has been
        // resumed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 400);

        super.onResume();
    }
}
