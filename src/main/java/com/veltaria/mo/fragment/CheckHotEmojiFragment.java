/*
 * Shows popular emoji images in a grid three per row, under a header with a search entry and a
 * grid of tag buttons, and lets a long press share one image to a chosen app. The URL list comes
 * from a JSON cache file, or from a background task that reads category links with SosoEmojiParser
 * and collects the image URLs on each linked page; load-more fetches further pages at a growing
 * offset. After each load the list is trimmed to a multiple of three, and the cut URLs wait in
 * leftoverUrls to go in front of the next page. Sharing sets shareChannel, posts a request code to
 * messageHandler, then caches the image on external storage; the handler's code 3 finishes the
 * share once the file exists.
 */
package com.veltaria.mo.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.EmojiDetailShowAllActivity;
import com.veltaria.mo.activity.EmojiSearchActivity;
import com.veltaria.mo.activity.SosoCheckAllActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.BackTopEvent;
import com.veltaria.mo.dto.bean.HotEmojiBean;
import com.veltaria.mo.dto.bean.SosoEmojiBean;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.utils.SosoEmojiParser;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.HeaderGridAdapter;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.view.EmojiButtomLayout;
import com.veltaria.mo.view.ScrollGridView;
import com.veltaria.mo.view.ShareDialog2;
import com.veltaria.mo.view.LoadingDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 热门表情
 */

public class CheckHotEmojiFragment extends BaseFragment implements View.OnClickListener {
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private ScrollGridView tagGrid;
    private RelativeLayout searchLayout;
    private RelativeLayout loadingLayout;

    /**
     * Offset passed to parseEmoticonLinks; loadData sets it to 0 and each load-more adds 5.
     */
    private int pageOffset;
    /**
     * One parser shared by the first-page task and every load-more task; each task holds its lock
     * for the whole fetch, so page loads run one at a time.
     */
    private SosoEmojiParser emojiLoader;
    /**
     * The image adapter's own backing list, and the list passed whole to the detail screen; it is
     * only changed in loadData and in runnables posted to the UI thread.
     */
    private ArrayList<String> emojiUrls;
    private CommonAdapter<String> emojiAdapter;
    /**
     * Wraps emojiAdapter and lays its items out three per row, as set in loadData; its item
     * callbacks report a row and column, not a list index.
     */
    private HeaderGridAdapter<CommonAdapter> gridAdapter;
    private CommonAdapter<String> tagAdapter;
    /**
     * After a network load this holds the 0 to 2 URLs cut from the end of emojiUrls so that its
     * size stays a multiple of three; the cache file restores it from removeList.
     */
    private List<String> leftoverUrls;

    /**
     * Cast from getActivity() in loadData; the scroll listener drives its back-to-top view.
     */
    private SosoCheckAllActivity hostActivity;
    /**
     * Built once in loadData; each long press sets all seven slot listeners again for the new
     * index, then shows the dialog.
     */
    private ShareDialog2 shareDialog;

    /**
     * Set by the tapped share slot and read by message code 3 to pick the target, so it must be
     * set before that message is handled.
     */
    private String shareChannel;
    /**
     * False from the start of cacheEmojiImage until code 3 is handled, so a request code handled
     * in between shows the loading dialog instead of sharing.
     */
    private boolean imageReady;//图片是否准备好
    /**
     * The file the current share will send; cacheEmojiImage replaces it on every share, and code 3
     * compares a downloaded file against it.
     */
    private File imageFile;
    private LoadingDialog loadingDialog;
    private QQShareListener qqListener;


    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment; worker threads reach the views through its posts and messages. Codes 1, 2 and 4 to
     * 8 are share requests, one per target, and code 3 means the image file is ready.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A request code shares at once only if the file is already marked ready;
                    // otherwise the dialog stays up until code 3 dismisses it and shares.
                    if (imageReady)
                        shareToQQ(imageFile.getAbsolutePath());
                    else
                        loadingDialog.show();
                    break;
                case 2:
                    if (imageReady)
                        shareToWeChat(imageFile, "img");
                    else
                        loadingDialog.show();
                    break;
                case 3:
                    // Code 3 is queued behind the request code from the same tap. Even when the
                    // file is already on disk, the request is handled first, and this code then
                    // completes the share. A download for a file that is no longer imageFile is
                    // ignored.
                    if (msg.obj != null && msg.obj != imageFile) {
                        break;
                    }
                    imageReady = true;
                    loadingDialog.dismiss();
                    // A channel that matches none of these branches still marks the image ready
                    // and closes the dialog, but shares nothing.
                    if (shareChannel.equals("wechat"))
                        shareToWeChat(imageFile, "img");
                    else if (shareChannel.equals("qq"))
                        shareToQQ(imageFile.getAbsolutePath());
                    else if (shareChannel.equals("system"))
                        shareToSystem(imageFile);
                    else if (shareChannel.equals("wechat_line"))//微信朋友圈
                        shareToActivity(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    else if (shareChannel.equals("weibo"))
                        shareToActivity(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    else if (shareChannel.equals("momo"))
                        shareToActivity(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    else if (shareChannel.equals("dingding"))
                        shareToActivity(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    break;
                case 4:
                    if (imageReady)
                        shareToSystem(imageFile);
                    else
                        loadingDialog.show();
                    break;
                case 5:
                    if (imageReady)
                        shareToActivity(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    else
                        loadingDialog.show();
                    break;
                case 6:
                    if (imageReady)
                        shareToActivity(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    else
                        loadingDialog.show();
                    break;
                case 7:
                    if (imageReady)
                        shareToActivity(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    else
                        loadingDialog.show();
                    break;
                case 8:
                    if (imageReady)
                        shareToActivity(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    else
                        loadingDialog.show();
                    break;
            }
        }
    };

    private void shareToSystem(File newFile) {
        Uri uri = Uri.fromFile(newFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(shareIntent);
    }

    /**
     * First-page loader: while holding the parser lock it reads the category page, takes the links
     * for pageOffset and gathers the image URLs of each linked page; the part posted to the UI
     * thread then appends them and trims to whole rows.
     */
    Runnable loadEmojiTask = new Runnable() {
        @Override
        public void run() {
            final List<String> found = new ArrayList<String>();
            synchronized (emojiLoader) {
                // This task always calls setHtml for the category page, while the loop below calls
                // setHtml only when the parser field is still null and loadUrl otherwise.
                emojiLoader.setHtml("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab");


                List<SosoEmojiBean> labels = emojiLoader.parseEmoticonLinks(pageOffset);

                for (SosoEmojiBean bean : labels) {
                    if (emojiLoader.parser == null)
                        emojiLoader.setHtml(bean.getUrl());
                    else
                        emojiLoader.loadUrl(bean.getUrl());
                    //提取表情图链接
                    found.addAll(emojiLoader.getLayerImageUrls());
                }
            }
            //回到ui线程通知刷新适配器
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is cleared first, so a second run of this task adds its URLs after
                    // those already in the grid.
                    emojiUrls.addAll(found);
                    loadingLayout.setVisibility(View.GONE);
                    // Leftovers from earlier loads are dropped here, whereas load-more puts them
                    // back in front of its page.
                    leftoverUrls.clear();
                    // With 14 URLs dx is 2: the last two move to leftoverUrls and 12 remain,
                    // exactly four rows of three. leftoverUrls receives them last-first.
                    int dx = emojiUrls.size() % 3;
                    if (dx == 1) {
                        String url = emojiUrls.get(emojiUrls.size() - 1);
                        emojiUrls.remove(emojiUrls.size() - 1);
                        leftoverUrls.add(url);
                    } else if (dx == 2) {
                        String url1 = emojiUrls.get(emojiUrls.size() - 1);
                        emojiUrls.remove(emojiUrls.size() - 1);
                        leftoverUrls.add(url1);
                        // Removing by index drops the last entry even when an earlier copy of the
                        // same URL is in the list.
                        String url2 = emojiUrls.get(emojiUrls.size() - 1);
                        emojiUrls.remove(emojiUrls.size() - 1);
                        leftoverUrls.add(url2);
                    }

                    LogUtils.i("hlb", "list:" + emojiUrls.size() + "dx:" + dx);
                    // Any exception from the refresh is ignored; the new URLs stay in emojiUrls
                    // either way.
                    try {
                        gridAdapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                }
            });

        }
    };


    /**
     * Builds the per-image adapter over the given list itself, so later changes to emojiUrls
     * appear after a notify. Each cell loads its URL with Glide through the application context,
     * center-cropped over a placeholder, with the source bytes cached on disk.
     */
    private void setupEmojiAdapter(List<String> datas) {
        emojiAdapter = new CommonAdapter<String>(getActivity(), R.layout.item_check_hot_emoji, datas) {
            @Override
            protected void convert(ViewHolder holder, String item, final int position) {

                ImageView emojiView = holder.getView(R.id.iv_item_popular_emoji);

                Glide.with(MoApplication.getInstance())
                        .load(item)
                        .placeholder(R.drawable.shape_banner)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(emojiView);
            }
        };
    }

    /**
     * This gives a transaction id such as "img" followed by the current milliseconds. A null type
     * gives the milliseconds alone.
     */
    private static String makeUniqueName(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Shares a local image file through the app-wide Tencent instance; the listener kept in
     * qqListener mostly logs the outcome.
     */
    private void shareToQQ(String filePath) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", filePath);
        params.putString("appName", "微Q快捷助手");
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        qqListener = new QQShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(getActivity(), params, qqListener);
    }

    /**
     * Submits the single loadEmojiTask object to the light pool, calling removeTask with that same
     * object first.
     */
    private void loadEmojis() {
        ThreadPools.getLightPool().removeTask(loadEmojiTask);
        ThreadPools.getLightPool().execute(loadEmojiTask);
    }


    /**
     * Wires the search tap, load-more, grid taps and long presses, and scrolling. It runs at the
     * end of loadData because it uses gridAdapter, shareDialog and hostActivity, which are set
     * there.
     */
    private void setListeners() {
        searchLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // The offset grows before the fetch, so the first load-more asks for offset 5 and
                // the next for 10; offset holds a copy for the worker thread.
                pageOffset = pageOffset + 5;
                final int offset = pageOffset;
                final List<String> dataList = new ArrayList<>();

                // URLs trimmed by the previous load go first, so they come back ahead of the new
                // page's images.
                if (leftoverUrls.size() != 0) {
                    dataList.addAll(leftoverUrls);
                }
                leftoverUrls.clear();
                ThreadPools.getLightPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<SosoEmojiBean> labels;
                        synchronized (emojiLoader) {
                            // Unlike the first-page task, this chooses setHtml or loadUrl for the
                            // category page by whether the parser field is null.
                            if (emojiLoader.parser == null)
                                emojiLoader.setHtml("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab");
                            else
                                emojiLoader.loadUrl("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab");


                            labels = emojiLoader.parseEmoticonLinks(offset);

                            for (SosoEmojiBean bean : labels) {
                                if (emojiLoader.parser == null)
                                    emojiLoader.setHtml(bean.getUrl());
                                else
                                    emojiLoader.loadUrl(bean.getUrl());
                                //提取表情图链接
                                dataList.addAll(emojiLoader.getLayerImageUrls());
                            }
                        }
                        //回到ui线程通知刷新适配器
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CheckHotEmojiFragment.this.refreshLayout.finishLoadmore();
                                // A page with no category links ends paging: load-more is switched
                                // off for good, and dataList, leftovers included, is not added to
                                // the grid.
                                if (labels.size() == 0)
                                    CheckHotEmojiFragment.this.refreshLayout.setEnableLoadmore(false);
                                else {
                                    emojiUrls.addAll(dataList);


                                    // Same trim as the first load. For example, 12 URLs plus 2
                                    // leftovers and 20 new ones make 34, so dx is 1: one URL is
                                    // held back and 33 show as eleven rows.
                                    int dx = emojiUrls.size() % 3;
                                    if (dx == 1) {
                                        String url = emojiUrls.get(emojiUrls.size() - 1);
                                        // Removing by index drops this last entry even when a
                                        // duplicate URL is earlier in the list.
                                        emojiUrls.remove(emojiUrls.size() - 1);
                                        leftoverUrls.add(url);
                                    } else if (dx == 2) {
                                        String url1 = emojiUrls.get(emojiUrls.size() - 1);
                                        emojiUrls.remove(emojiUrls.size() - 1);
                                        leftoverUrls.add(url1);
                                        String url2 = emojiUrls.get(emojiUrls.size() - 1);
                                        emojiUrls.remove(emojiUrls.size() - 1);
                                        leftoverUrls.add(url2);
                                    }

                                    LogUtils.i("hlb", "list:" + emojiUrls.size() + "dx:" + dx);
                                    emojiAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            }
        });
        gridAdapter.setOnItemListener(new HeaderGridAdapter.OnItemListener() {
            @Override
            public void onItemClick(int row, int column) {
                Intent emojiIntent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                emojiIntent.putStringArrayListExtra("show_url", emojiUrls);
                // The grid has 3 columns, so the tapped image is at row * 3 + column in emojiUrls;
                // the whole list is passed to the detail screen.
                emojiIntent.putExtra("show_url_position", row * 3 + column);
                emojiIntent.putExtra("show_url_title", "热门表情");
                startActivity(emojiIntent);
            }

            @Override
            public void onItemLongClick(int row, int column) {
                // Same index rule as a tap. Each slot below sets shareChannel, posts its request
                // code, then starts caching the image, in that order, so code 3 always finds the
                // channel already set.
                final int index = row * 3 + column;
                //分享
                shareDialog
                        .setShareListener(new ShareDialog2.ShareAction() {
                            @Override
                            public void onShare() {
                                // Only this slot checks that the target app is installed, through
                                // getLaunchInfo on its package; without it a toast is shown and
                                // nothing is cached.
                                if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) != null) {
                                    shareChannel = "wechat";
                                    messageHandler.sendEmptyMessage(2);
                                    cacheEmojiImage(emojiUrls.get(index));
                                } else {
                                    Toast.makeText(MoApplication.getInstance(), "微信尚未安装", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 1)
                        .setShareListener(new ShareDialog2.ShareAction() {
                            @Override
                            public void onShare() {
                                shareChannel = "wechat_line";
                                messageHandler.sendEmptyMessage(5);
                                cacheEmojiImage(emojiUrls.get(index));
                            }
                        }, 2)
                        .setShareListener(new ShareDialog2.ShareAction() {
                            @Override
                            public void onShare() {
                                shareChannel = "qq";
                                messageHandler.sendEmptyMessage(1);
                                cacheEmojiImage(emojiUrls.get(index));
                            }
                        }, 3)
                        .setShareListener(new ShareDialog2.ShareAction() {
                            @Override
                            public void onShare() {
                                shareChannel = "weibo";
                                messageHandler.sendEmptyMessage(6);
                                cacheEmojiImage(emojiUrls.get(index));
                            }
                        }, 4)
                        .setShareListener(new ShareDialog2.ShareAction() {
                            @Override
                            public void onShare() {
                                shareChannel = "momo";
                                messageHandler.sendEmptyMessage(8);
                                cacheEmojiImage(emojiUrls.get(index));
                            }
                        }, 5)
                        .setShareListener(new ShareDialog2.ShareAction() {
                            @Override
                            public void onShare() {
                                shareChannel = "dingding";
                                messageHandler.sendEmptyMessage(7);
                                cacheEmojiImage(emojiUrls.get(index));
                            }
                        }, 6)
                        .setShareListener(new ShareDialog2.ShareAction() {
                            @Override
                            public void onShare() {
                                shareChannel = "system";
                                messageHandler.sendEmptyMessage(4);
                                cacheEmojiImage(emojiUrls.get(index));
                            }
                        }, 7)
                        .show();
            }
        });
        // Glide requests are paused during a fling and resumed when scrolling stops; touch
        // scrolling leaves them as they are. The getContext check skips this once the fragment is
        // detached.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        try {
                            if (null != getContext()) {
                                Glide.with(MoApplication.getInstance()).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        try {
                            if (null != getContext()) {
                                Glide.with(MoApplication.getInstance()).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hostActivity!=null) {
                    // Positions count the header view added in createView; the host's back-to-top
                    // view shows once position 6 or later is first on screen.
                    if (firstVisibleItem < 6) {
                        hostActivity.backTopView.setVisibility(View.GONE);
                    } else {
                        hostActivity.backTopView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * Makes sure the image exists under imageCache2/emoji on external storage and returns that
     * file at once, before any download ends; code 3 to messageHandler reports readiness. The name
     * is the last path segment up to its first dot, always saved as .gif: ".../pics/abc.gif" gives
     * abc.gif and ".../x.y.png" gives x.gif.
     */
    public File cacheEmojiImage(final String imageUrl) {
        // Cleared before imageFile changes, so a request code handled before code 3 shows the
        // dialog instead of sharing the previous file.
        imageReady = false;
        String[] pathParts;
        String delimeter = "\\/"; // 指定分割字符
        pathParts = imageUrl.split(delimeter); // 分割字符串
        String fileName = " ";
        if (pathParts.length > 0) {
            String last = pathParts[pathParts.length - 1];
            String delimeter2 = "\\.";
            String[] nameParts;
            nameParts = last.split(delimeter2);
            fileName = nameParts[0];
        }
        //获取格式
        String delimeter3 = "\\.";
        String[] dotParts;
        dotParts = imageUrl.split(delimeter3);
        String extension = dotParts[dotParts.length - 1];//获取未尾元素

        File file = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        File targetFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + fileName + ".gif");
        // Set on the UI thread before any download starts; code 3 from a download compares its
        // file against this field.
        imageFile = targetFile;
        LogUtils.d("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());

        if (imageFile.exists()) {
            // A cached file skips the network; sendEmptyMessage leaves obj null, which code 3
            // accepts as the current file.
            messageHandler.sendEmptyMessage(3);
        } else {
            // Each uncached share starts its own plain thread; the thread reads imageFile when it
            // runs and passes that file to downloadToFile.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadToFile(imageUrl, imageFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }


    /**
     * Downloads urlString into targetFile with 5-second connect and read timeouts, then sends code
     * 3 with the file as obj. It returns the response's expiry time in epoch milliseconds, raised
     * to now plus 40 seconds when earlier: with no Expires header getExpiration gives 0, so the
     * result is now + 40000. A failure before the response is read returns -1.
     */
    public long downloadToFile(String urlString, final File targetFile, String channel) {
        long expiration = -1;
        FileOutputStream output = null;
        try {
            URL url = new URL(urlString);
            // The output file is created before the connection opens, so a failed download leaves
            // a file behind; the failure path deletes it so a later share will not take it as
            // cached.
            output = new FileOutputStream(targetFile);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            BufferedInputStream input = null;
            long contentLength = -1;
            // Only a 200 response opens the input stream and reads the expiry and length.
            if (200 == conn.getResponseCode()) {

                input = new BufferedInputStream(conn.getInputStream());
                expiration = conn.getExpiration();
                if (expiration < System.currentTimeMillis())
                    expiration = System.currentTimeMillis() + 40 * 1000;
                contentLength = conn.getContentLength();
            }

            byte[] buffer = new byte[4096];
            int length = 0;
            long totalBytes = 0;
            BufferedOutputStream boutput = new BufferedOutputStream(output);
            while ((length = input.read(buffer)) != -1) {
                boutput.write(buffer, 0, length);
                totalBytes += length;

            }
            boutput.flush();
            boutput.close();
            // The file travels as obj so that code 3 can tell this download apart from one for a
            // newer share.
            messageHandler.obtainMessage(3, targetFile).sendToTarget();
        } catch (Throwable e) {
            e.printStackTrace();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            // Deleting, dismissing and the toast run on the UI thread through the handler; the
            // dialog is dismissed here because no code 3 follows a failed download.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    targetFile.delete();
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return expiration;
    }

    /**
     * This sends to the first installed activity whose class name contains activityName. With no
     * match, or nothing that handles image sends, it returns without starting anything or telling
     * the user.
     */
    public void shareToActivity(File newFile, String activityName) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("image/*");
        Uri uri = Uri.fromFile(newFile);
        // MATCH_DEFAULT_ONLY keeps activities that accept implicit intents. The loop tests each
        // class name by substring, and the first hit is made explicit with setPackage and
        // setClassName.
        List<ResolveInfo> resInfo = MoApplication.getInstance().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            boolean hasMatch = false;
            for (ResolveInfo info : resInfo) {
                LogUtils.d("hlb", "测试分享:" + info.activityInfo.name);
                if (info.activityInfo.name.contains(activityName)) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage(info.activityInfo.packageName);
                    shareIntent.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    hasMatch = true;
                    break;
                }
            }
            if (!hasMatch)
                return;
        } else {
            return;
        }
        // Started from the application context, which the NEW_TASK flag set above allows.
        MoApplication.getInstance().startActivity(shareIntent);
    }


    /**
     * Sends the file as an emoji message to a chat through the host activity's wxApi, so the host
     * must be SosoCheckAllActivity. A missing file does nothing. A file BitmapFactory cannot
     * decode is reported and deleted, so the next share of that URL downloads it again. The type
     * becomes the transaction prefix.
     */
    public void shareToWeChat(File file, String type) {
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            if (bitmap == null) {
                Toast.makeText(context, "图片损坏", Toast.LENGTH_SHORT).show();
                file.delete();
            } else {
                WXEmojiObject emojiObject = new WXEmojiObject();
                // 设置表情对象的数据，可以是图片路径、数据、以及url。
                emojiObject.setEmojiPath(file.getAbsolutePath());
                WXMediaMessage msg = new WXMediaMessage(emojiObject);
                msg.mediaObject = emojiObject;
                // 在这里压缩缩略图大小并设置
                msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 50, 50, true));
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.transaction = makeUniqueName(type);
                boolean result = ((SosoCheckAllActivity) getActivity()).wxApi.sendReq(req);
                LogUtils.d("ShowImageWebView", "分享结果:" + result);
            }
        }
    }

    @Override
    public View createView() {
        View contentView = View.inflate(MoApplication.getInstance(), R.layout.fragment_new_emoji_hot_detail, null);
        View headerView = View.inflate(MoApplication.getInstance(), R.layout.heardview_hot_emoji_fragment, null);

        refreshLayout = contentView.findViewById(R.id.coord_refresh);
        listView = contentView.findViewById(R.id.gv_check_hot_emoji);
        tagGrid = headerView.findViewById(R.id.sgv_hot_tag);
        searchLayout = headerView.findViewById(R.id.rl_search);
        loadingLayout = contentView.findViewById(R.id.rl_emoji_loading);
        loadingDialog = new LoadingDialog(getActivity());
        // The header with the search bar and the tag grid sits at list position 0, ahead of the
        // image rows.
        listView.addHeaderView(headerView);


        return contentView;
    }

    @Override
    public void loadData() {
        emojiUrls = new ArrayList<>();
        leftoverUrls = new ArrayList<>();
        shareDialog = new ShareDialog2(MoApplication.getInstance()).build();
        EventBus.getDefault().register(this);
        hostActivity = (SosoCheckAllActivity) getActivity();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        EmojiButtomLayout emojiButtomLayout = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(emojiButtomLayout);

        // The adapter wraps emojiUrls itself, so the appends and trims elsewhere change what it
        // shows.
        setupEmojiAdapter(emojiUrls);
        gridAdapter = new HeaderGridAdapter<>(MoApplication.getInstance(), emojiAdapter);
        gridAdapter.setColumns(3);
        listView.setAdapter(gridAdapter);
        pageOffset = 0;
        emojiLoader = new SosoEmojiParser();

        File saveFile = new File(MoApplication.getInstance().getCacheDir(), "hot_emoji.txt");

            //加载表情

        if (!((Boolean) SpUtils.getPref(MoApplication.getInstance(), "save_emoji_now", false)) && saveFile.exists()) {
            loadingLayout.setVisibility(View.GONE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedInputStream input = null;
            try {
                input = new BufferedInputStream(new FileInputStream(saveFile));
                int c = 0;
                // Read one byte at a time into memory, then decoded with the platform default
                // charset, which is UTF-8 on Android.
                while ((c = input.read()) != -1) {
                    baos.write(c);
                }
                String text = baos.toString();
                HotEmojiBean hotEmojiBean = new Gson().fromJson(text, HotEmojiBean.class);
                leftoverUrls.clear();
                emojiUrls.addAll(hotEmojiBean.emojiList);
                leftoverUrls.addAll(hotEmojiBean.removeList);
                gridAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                loadEmojis();
            } finally {
                try {
                    if (input != null)
                        input.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Set only on the cache path: onVisible starts a network load if the list is still
            // empty.
            setVisibilityListener(new VisibilityListener() {
                @Override
                public void onVisible() {
                    if (emojiLoader != null) {
                        if (emojiUrls.size() == 0) {
                            loadEmojis();
                        }
                    }
                }

                @Override
                public void onInvisible() {

                }
            });
        } else {
            loadEmojis();
        }


        // Fixed tag labels. A tap on the tag at position p moves the host's view pager to page p +
        // 2, so the first tag opens page 2.
        String[] tags = {"时下最火", "日常聊天", "怼人专用", "群聊专区", "卖萌区", "示爱用", "聊天斗图", "动态表情", "明星红人", "污表情", "撩妹示爱", "综艺影视", "二次元", "段子秀场",
                "萌萌哒", "搞笑表情", "节日热点", "表情头牌", "卡通形象"};
        List<String> tagTemp = new ArrayList<>();
        for (String tag : tags) {
            tagTemp.add(tag);
        }
        tagAdapter = new CommonAdapter<String>(MoApplication.getInstance(), R.layout.item_hot_tag, tagTemp) {
            @Override
            protected void convert(ViewHolder holder, String item, final int position) {
                LogUtils.d("hlb", "测试集合长度:" + position);
                TextView tagTv = holder.getView(R.id.tv_hot_tag);
                tagTv.setText(item);
                tagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.i("hlb", "测试热门表情");
                        ((SosoCheckAllActivity) getActivity()).viewPager.setCurrentItem(position + 2);
                    }
                });
            }
        };
        tagGrid.setAdapter(tagAdapter);
        setListeners();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), EmojiSearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void backTopEvent(BackTopEvent event) {
        LogUtils.i("hlb", "滚动事件");
        listView.smoothScrollToPosition(0);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Mostly logs share results; onError also shows a toast, posted through messageHandler, when
     * the error message contains the old-version text.
     */
    class QQShareListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            LogUtils.d("hlb", "QQ分享成功");
        }

        @Override
        public void onError(UiError e) {
            LogUtils.d("hlb", "QQ分享失败:" + e.errorMessage);
            if (e.errorMessage.contains("低版本手Q不支持该项功能"))
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoApplication.getInstance(), "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });
        }

    }

}
