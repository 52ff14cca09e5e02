/*
 * Builds a sticker browsing screen and shares the chosen sticker as a file through WeChat, QQ or
 * the system share sheet. onCreate runs initViews, initData and initListeners in that order.
 * Content comes from three sources: saved preference strings, a background page parser that fills
 * the member rows, and BqssApi calls for the hot grid and the three top images. The handler is the
 * shared hub: codes 1, 2 and 4 ask for a share, 3 reports a finished download, 5 runs one
 * top-image query and 6 ends the polling window. A long press opens the share sheet and starts
 * fetching the image file while the user picks a platform.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.SosoEmojiBean;
import com.veltaria.mo.dto.bqssbean.BQSSHotTag;
import com.veltaria.mo.dto.bqssbean.BQSSWebSticker;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SosoEmojiParser;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.HomeScrollView;
import com.veltaria.mo.view.ScrollGridView;
import com.veltaria.mo.view.ShareSheetDialog;
import com.veltaria.volley.api.ApiCallback;
import com.veltaria.volley.api.BQSSApiResponseObject;
import com.veltaria.volley.api.BqssApi;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns all screen state. Network and parser callbacks may arrive on other threads, so view updates
 * and most state changes are posted to the handler.
 */
public class EmojiSosoActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    // 显示搜索框
    private RelativeLayout searchLayout;
    // 显示成员信息进入详情列表
    private ImageView emojiImage1, emojiImage2, emojiImage3;
    /**
     * Hidden in initData, but it still gets a click listener that opens the detail screen for the
     * first member keyword.
     */
    private RelativeLayout moreLayout;
    /**
     * Gets one inflated row per parsed bean, added in list order.
     */
    private LinearLayout memberContainer;
    // 热门表情网格显示
    private List<BQSSHotTag> hotTags;
    /**
     * Rows come from hotTags, so a grid position is also an index into hotTags.
     */
    private GridView hotEmojiGrid;
    private HomeScrollView scrollView;
    /**
     * Set once the hot grid first shows during a scroll; it never goes back to false.
     */
    private boolean hasScrolled;
    /**
     * Assigned on a pool thread. It is read on the main thread only after a post from that thread,
     * and again later in the row "more" clicks.
     */
    private List<SosoEmojiBean> emojiList;
    // 表情图片链接
    private Map<Integer, String> stickerUrls;
    private TextView titleLabel, countLabel;
    // 关闭
    private ImageView backButton;
    // 显示热门标签
    private ScrollGridView hotTagGrid;
    /**
     * The same list backs tagAdapter and the tag click listener, so grid positions match list
     * indexes.
     */
    private List<String> tagList;
    private String[] memberTags;
    // 处理分享与查询轮询的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shares only if the file is already on disk. Otherwise the message does nothing,
                // and code 3 shares later using sharePlatform.
                case 1: //QQ分享
                    if (fileReady) {
                        shareToQQ(imageFile.getAbsolutePath());
                    }
                    break;
                case 2: //微信分享
                    if (fileReady) {
                        shareToWechat(imageFile, "img");
                    }
                    break;
                case 3: //文件下载好
                    // A download for a file that is no longer imageFile is ignored.
                    if (msg.obj != null && msg.obj != imageFile) {
                        break;
                    }
                    // Example: if the user picks QQ before the download ends, code 1 finds
                    // fileReady false and returns. The download's code 3 then sets the flag and
                    // shares, because sharePlatform is already "qq".
                    fileReady = true;
                    // While sharePlatform is still the empty string set by showShareDialog, a
                    // finished download only marks the file ready. The user's later pick then
                    // shares through code 1, 2 or 4.
                    if (sharePlatform.equals("wechat")) {
                        shareToWechat(imageFile, "img"); // 分享表情到微信
                    } else if (sharePlatform.equals("qq")) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else if (sharePlatform.equals("system")) {
                        shareImageToSystem(imageFile);
                    }
                    break;
                case 4:// 分享到系统
                    if (fileReady) {
                        shareImageToSystem(imageFile);
                    }
                    break;
                case 5: //查询轮询
                    LogUtils.debug("dev", "查询重连");
                    // The query keyword is memberTags[0] up to its first "$"; for example "cat$12"
                    // gives "cat". A value with no "$" is used whole.
                    BqssApi.searchStickers(memberTags[0].split("\\$")[0], 1, 3, new ApiCallback<BQSSWebSticker>() {
                        @Override
                        public void onSuccess(final BQSSApiResponseObject<BQSSWebSticker> object) {
                            final List<BQSSWebSticker> stickers = object.getDatas();
                            LogUtils.debug("dev", "查询:" + stickers.size());
                            // The callback's thread is not fixed here, so the image views and
                            // stickerUrls are changed only inside this post.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty result fills as many of the three slots as it
                                    // has stickers. Slots 0 to 2 of stickerUrls are what the three
                                    // top image clicks read.
                                    if (stickers.size() != 0) {
                                        // Success cancels both the pending poll and the deadline,
                                        // which ends the polling cycle.
                                        handler.removeMessages(5);
                                        handler.removeMessages(6);
                                        Glide.with(MoApplication.getInstance()).load(stickers.get(0).getMain()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.HIGH).into(emojiImage1);
                                        stickerUrls.put(0, stickers.get(0).getMain());
                                        if (stickers.size() > 1) {
                                            Glide.with(MoApplication.getInstance()).load(stickers.get(1).getMain()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.HIGH).into(emojiImage2);
                                            stickerUrls.put(1, stickers.get(1).getMain());
                                        }
                                        if (stickers.size() > 2) {
                                            Glide.with(MoApplication.getInstance()).load(stickers.get(2).getMain()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.HIGH).into(emojiImage3);
                                            stickerUrls.put(2, stickers.get(2).getMain());
                                        }
                                    } else {
                                        // An empty result reschedules this poll 300 ms later
                                        // while the deadline (6) is still pending. Removing code 5
                                        // first keeps at most one poll pending, so polling goes on
                                        // until results arrive or code 5 or 6 is cleared.
                                        handler.removeMessages(5);
                                        if (handler.hasMessages(6)) {
                                            handler.sendEmptyMessageDelayed(5, 300);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.debug("dev", "查询失败:" + error);
                            handler.removeMessages(5);
                            if (handler.hasMessages(6)) {
                                handler.sendEmptyMessageDelayed(5, 300);
                            }
                        }
                    });
                    break;
                // Deadline reached. The pending poll is cancelled, and a request still in flight
                // sees no code 6 when it returns, so it does not reschedule. Example: onResume
                // sends 5 at once and 6 at 2000 ms, so empty replies retry about every 300 ms plus
                // request time for 2 s.
                case 6:
                    handler.removeMessages(5);
                    handler.removeMessages(6);
                    break;
            }

        }
    };

    /**
     * Size in pixels of the current display metrics.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return new Point(width, height);
    }

    /**
     * The result is only whether getLocalVisibleRect finds some part of the view visible. That
     * call overwrites the screen-sized rect, and the window location it reads does not change the
     * result.
     */
    public static Boolean isViewVisible(Context context,final View view) {
        int screenWidth = getScreenSize(context).x;
        int screenHeight = getScreenSize(context).y;
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        if (view.getLocalVisibleRect(rect)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inflates one member row. Index 0 gets the red style and index 1 the violet style; other
     * indexes keep the layout's defaults. imageMap belongs to this row alone and holds its three
     * image URLs under keys 0 to 2, which its click and long-press listeners read.
     */
    private void addMemberView(final SosoEmojiBean bean, final int index) {
        final Map<Integer,String> imageMap=new HashMap<>();
        View memberView = View.inflate(this, R.layout.view_emoji_member, null);
        View goMore = memberView.findViewById(R.id.rl_home_emoji_go_2);
        ImageView logoView = (ImageView) memberView.findViewById(R.id.iv_expression_smile_2);
        RelativeLayout add_emoji1 = (RelativeLayout) memberView.findViewById(R.id.rl_add_emoji_1);
        RelativeLayout add_emoji2 = (RelativeLayout) memberView.findViewById(R.id.rl_add_emoji_2);
        RelativeLayout add_emoji3 = (RelativeLayout) memberView.findViewById(R.id.rl_add_emoji_3);
        if (index == 0) {
            logoView.setImageResource(R.drawable.icon_expression_waixingren);
            add_emoji1.setBackgroundResource(R.drawable.pic_expression_border_red);
            add_emoji2.setBackgroundResource(R.drawable.pic_expression_border_red);
            add_emoji3.setBackgroundResource(R.drawable.pic_expression_border_red);
        } else if (index == 1) {
            logoView.setImageResource(R.drawable.icon_expression_rock);
            add_emoji1.setBackgroundResource(R.drawable.pic_expression_border_violet);
            add_emoji2.setBackgroundResource(R.drawable.pic_expression_border_violet);
            add_emoji3.setBackgroundResource(R.drawable.pic_expression_border_violet);
        }
        // Reads emojiList at click time by the captured index, so the list must still hold this
        // row's bean at that position.
        goMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToSosoDetail = new Intent(EmojiSosoActivity.this, SosoEmojiDetailActivity.class);
                goToSosoDetail.putExtra("soso_emoji_title", emojiList.get(index).getTitle());
                goToSosoDetail.putExtra("soso_emoji_url", emojiList.get(index).getUrl());
                LogUtils.info("dev", "获取图片:" + emojiList.get(index).getUrl() + "序号::" + index);
                startActivity(goToSosoDetail);
            }
        });
        TextView title1 = (TextView) memberView.findViewById(R.id.tv_home_emoji_title_2);
        TextView title2 = (TextView) memberView.findViewById(R.id.tv_home_emoji_title_2_2);
        title1.setText(bean.getTitle());
        title2.setText(bean.getCount());
        ImageView member_1 = (ImageView) memberView.findViewById(R.id.iv_home_emoji1_2);
        ImageView member_2 = (ImageView) memberView.findViewById(R.id.iv_home_emoji2_2);
        ImageView member_3 = (ImageView) memberView.findViewById(R.id.iv_home_emoji3_2);
        // A click opens the full view of this slot's URL. A long press opens the share sheet. Both
        // do nothing if the slot has no URL.
        member_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageUrl=imageMap.get(0);
                if (imageUrl!= null) {
                    Intent goToShowDetail = new Intent(EmojiSosoActivity.this, EmojiDetailShowActivity.class);
                    goToShowDetail.putExtra("show_url", imageUrl);
                    startActivity(goToShowDetail);
                }
            }
        });

        member_1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String imageUrl = imageMap.get(0);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                return true;
            }
        });
        member_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageUrl = imageMap.get(1);
                if (imageUrl != null) {
                    Intent goToShowDetail = new Intent(EmojiSosoActivity.this, EmojiDetailShowActivity.class);
                    goToShowDetail.putExtra("show_url", imageUrl);
                    startActivity(goToShowDetail);
                }
            }
        });
        member_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String imageUrl = imageMap.get(1);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                return true;
            }
        });
        member_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageUrl = imageMap.get(2);
                if (imageUrl != null) {
                    Intent goToShowDetail = new Intent(EmojiSosoActivity.this, EmojiDetailShowActivity.class);
                    goToShowDetail.putExtra("show_url", imageUrl);
                    startActivity(goToShowDetail);
                }
            }
        });

        member_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String imageUrl = imageMap.get(2);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                return true;
            }
        });
        // Each image load is paired with storing its URL under the same key its listeners read:
        // member_1 uses 0, member_2 uses 1 and member_3 uses 2.
        Glide.with(MoApplication.getInstance()).load(bean.getImage1()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.HIGH).into(member_1);
        imageMap.put(0,bean.getImage1());
        Glide.with(MoApplication.getInstance()).load(bean.getImage2()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.HIGH).into(member_2);
        imageMap.put(1,bean.getImage2());
        Glide.with(MoApplication.getInstance()).load(bean.getImage3()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.HIGH).into(member_3);
        imageMap.put(2,bean.getImage3());
        memberContainer.addView(memberView);
    }

    /**
     * Sends the file to the system chooser as a file Uri with an image type.
     */
    private void shareImageToSystem(File mFile) {
        Uri imageUri = Uri.fromFile(mFile);
        Intent goToShareSystem = new Intent(Intent.ACTION_SEND);
        goToShareSystem.putExtra(Intent.EXTRA_STREAM, imageUri);
        goToShareSystem.setType("image/*");
        // The activity is started from the application context rather than an Activity, and a
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        goToShareSystem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(goToShareSystem);
    }

    /**
     * Makes a plain view as tall as the platform's "status_bar_height" dimension and filled with
     * the given color, for setStatusBarColor to place under the status bar.
     */
    private View createStatusBarView(Activity activity, int color) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * Logs QQ share results. On one specific error text it shows a toast, posted to the handler so
     * it runs on the UI thread.
     */
    class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            LogUtils.debug("dev", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.debug("dev", "QQ分享失败:" + uiError.errorMessage);
            // Matched as a substring of the SDK's error message text.
            if (uiError.errorMessage.contains("低版本手Q不支持该项功能")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiSosoActivity.this,"QQ版本过低或尚未安装",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCancel() {

        }
    }

    // 分享到的平台
    private String sharePlatform;
    // QQ分享监听
    private QqShareListener qqListener;
    // 显示选项框
    private void showShareDialog(final String url) {
        // Shows the sheet first, then resets the share state and starts fetching the file, so the
        // download runs while the user chooses. Listener slots 1, 2 and 3 map to WeChat, QQ and
        // the system share. Each sets sharePlatform, then posts the matching share code.
        if (url != null) {
            new ShareSheetDialog(this).setupShareSheet().setCancelable(true).setCancelOnOutside(true).setShareListener(new ShareSheetDialog.ShareActionListener() {
                @Override
                public void onAction() {
                    LogUtils.debug("dev", "微信分享:" + url);
                    // WeChat is checked through its launch info; if none is found, only a toast is
                    // shown and the share state stays empty.
                    if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
                        Toast.makeText(EmojiSosoActivity.this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                    } else {
                        sharePlatform = "wechat";
                        handler.sendEmptyMessage(2);
                    }
                }
            }, 1).setShareListener(new ShareSheetDialog.ShareActionListener() {
                @Override
                public void onAction() {
                    sharePlatform = "qq";
                    handler.sendEmptyMessage(1);
                }
            }, 2).setShareListener(new ShareSheetDialog.ShareActionListener() {
                @Override
                public void onAction() {
                    sharePlatform = "system";
                    handler.sendEmptyMessage(4);
                }

            }, 3).showSheet();
            // Cleared for each new dialog so the previous image's readiness or platform cannot
            // trigger a share of the new file.
            fileReady = false;
            sharePlatform = "";
            getCachedImage(url);
        }
    }

    /**
     * Example: "img" gives "img" followed by the current milliseconds. A null type gives the
     * milliseconds alone.
     */
    private static String buildTransactionId(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 获取标签数据集合
    private void initHotTags() {
        // Tags are stored in one preference string joined by "@hlb@". Empty entries and entries of
        // one to four spaces are dropped. An unset preference gives an empty string, so the list
        // ends up empty.
        String tagInfo = (String) SpUtils.getPref(this, "hot_moji_tag", "");
        // Example: "cute@hlb@ @hlb@dog" splits into "cute", " " and "dog", and the filter keeps
        // "cute" and "dog".
        String[] tags = tagInfo.split("@hlb@");
        tagList = new ArrayList<>();
        for (String tag : tags) {
            if (!TextUtils.isEmpty(tag) && !" ".equals(tag) && !"  ".equals(tag) && !"   ".equals(tag) && !"    ".equals(tag)) {
                tagList.add(tag);
            }
        }
        // The adapter holds tagList itself, which the tag click listener also reads.
        tagAdapter = new CommonAdapter<String>(this, R.layout.item_hot_tag, tagList) {
            @Override
            protected void convert(ViewHolder viewHolder, String s, int i) {
                LogUtils.debug("dev", "测试集合长度:" + i);
                ((TextView) viewHolder.getView(R.id.tv_hot_tag)).setText(s);
            }
        };
        hotTagGrid.setAdapter(tagAdapter);
    }

    /**
     * Sends an image-type QQ share of the local file path. A new listener is created and kept in
     * qqListener on each call.
     */
    private void shareToQQ(String filePath) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", filePath);
        params.putString("appName", "微Q快捷助手");
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        qqListener = new QqShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(this, params, qqListener);
    }

    // 加载热门表情
    private void loadHotEmoji() {
        // Requests hot tags and shows at most the first 12. Example: 30 results give 12 and 5
        // results give 5. subList is a view over the returned list. hotTags is assigned in the
        // callback, but the adapter is set in a post on the handler's thread.
        BqssApi.getHotTags(new ApiCallback<BQSSHotTag>() {
            @Override
            public void onSuccess(BQSSApiResponseObject<BQSSHotTag> object) {
                final List<BQSSHotTag> temp = object.getDatas();
                LogUtils.debug("dev", "测试最热表情:" + temp.size());
                hotTags = temp.subList(0, Math.min(12, temp.size()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hotEmojiGrid.setAdapter(new CommonAdapter<BQSSHotTag>(EmojiSosoActivity.this,R.layout.item_hot_emoji,hotTags) {
                            @Override
                            protected void convert(ViewHolder viewHolder, BQSSHotTag s, int i) {
                                viewHolder.setText(R.id.tv_item_hot_emoji, s.getText());
                                ImageView coverImage = (ImageView) viewHolder.getView(R.id.iv_item_hot_emoji);
                                Glide.with(MoApplication.getInstance()).load(s.getCover()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.NORMAL).into(coverImage);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String error) {
                LogUtils.debug("dev","热词:"+error);
            }
        });
    }

    /* 保存gif图片
     *
     */
    public long downloadImage(String url, File saveFile, String type) {
        // Returns the computed cache expiry in milliseconds, or -1 if no 200 response was read.
        // After a failure it returns whatever value this variable already held.
        long downloadTime=-1;
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream input=null;
        // Bytes go to "<name>.tmp" and are renamed at the end, so saveFile exists only when
        // complete. getCachedImage's exists() check depends on that.
        final File tmpFile = new File(saveFile.getPath() + ".tmp");
        try {
            URL uri = new URL(url);
            fos = new FileOutputStream(tmpFile);
            urlConnection = (HttpURLConnection) uri.openConnection();
            // Both connecting and each read give up after 5 seconds, and the exception ends in the
            // catch block.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            long allLength=0L;
            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                input = new BufferedInputStream(
                        urlConnection.getInputStream());
                // getExpiration gives 0 when the server sends no expiry, so the check below
                // replaces it. Example: a zero or past value becomes now plus 40000 ms.
                long cacheExpire=urlConnection.getExpiration();
                // 没有有效过期时间时按当前时间加40秒
                if (cacheExpire < System.currentTimeMillis()) {
                    cacheExpire = System.currentTimeMillis() + 40000;
                }
                //获得文件的大小
                allLength = urlConnection.getContentLength();
                downloadTime=cacheExpire;
            }

            // Copies in 4 KiB chunks until the stream reports end of data.
            byte[] buffer = new byte[1024*4];
            long downLength = 0;
            int len = 0;
            BufferedOutputStream bout = new BufferedOutputStream(fos);
            while ((len = input.read(buffer)) != -1){
                bout.write(buffer, 0, len);
                downLength += len;
            }
            bout.flush();
            bout.close();
            // A failed rename is turned into an exception so it goes down the same failure path as
            // a network error.
            if (!tmpFile.renameTo(saveFile)) {
                throw new IOException("rename failed");
            }
            // Carries saveFile as msg.obj so code 3 can ignore downloads for a file that imageFile
            // no longer names.
            handler.obtainMessage(3, saveFile).sendToTarget();
            return downloadTime;


        } catch (Throwable e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tmpFile.delete();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~",
                            Toast.LENGTH_SHORT).show();
                }
            });

        } finally {
            CommonUtils.closeQuietly(input);
            CommonUtils.closeQuietly(fos);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return downloadTime;
    }

    private File imageFile;

    /**
     * Makes the cache file name from the last path segment up to its first dot, always with a
     * ".gif" ending. Example: ".../a/smile.v2.png" gives imageCache2/smile.gif on external
     * storage. The cached file is reported at once; otherwise it is downloaded on a new thread.
     */
    public File getCachedImage(final String url) {
        String[] urlTemp = url.split("\\/");
        String imageName=" ";
        if (urlTemp.length>0) {
            imageName = urlTemp[urlTemp.length - 1].split("\\.")[0];
        }
        String[] suffixArray = url.split("\\.");
        String suffix=suffixArray[suffixArray.length-1];
        File cacheFolder = new File(Environment.getExternalStorageDirectory(),
                "/imageCache2");
        // Creates the cache folder on first use so the tmp file can be opened in it.
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        // 生成缓存文件名
        imageFile = new File(
                Environment.getExternalStorageDirectory(),
                "/imageCache2/" + imageName + ".gif");
        LogUtils.debug("ShowImageWebView", "图片目录:"+imageFile.getAbsolutePath());
        // An existing file is reported with no msg.obj, which code 3 always accepts.
        if (imageFile.exists()) {
            handler.sendEmptyMessage(3);
        } else {
            // Each call starts its own thread. It passes the imageFile value read when the thread
            // runs, so a later call made before then redirects the write.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadImage(url, imageFile, "wechat");
                }
            }.start();
        }
        LogUtils.debug("测试", imageFile.getAbsolutePath());
        return imageFile;
    }

    /**
     * Must run first: initData and initListeners use these fields. setStatusBarColor reads the
     * content view's first child, so it must come after setContentView.
     */
    protected void initViews() {
        setContentView(R.layout.activity_emoji_soso);
        setStatusBarColor(this, Color.parseColor("#ffe11b"));
        titleLabel = (TextView) findViewById(R.id.tv_home_emoji_title_1);
        countLabel = (TextView) findViewById(R.id.tv_home_emoji_title_2_1);
        emojiImage1 = (ImageView) findViewById(R.id.iv_home_emoji1_1);
        emojiImage2 = (ImageView) findViewById(R.id.iv_home_emoji2_1);
        emojiImage3 = (ImageView) findViewById(R.id.iv_home_emoji3_1);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_home_emoji_go_1);
        memberContainer = (LinearLayout) findViewById(R.id.ll_emoji_member);
        hotEmojiGrid = (GridView) findViewById(R.id.gv_hot_emoji);
        scrollView = (HomeScrollView) findViewById(R.id.scrol_emoji);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        backButton = (ImageView) findViewById(R.id.img_back);
        hotTagGrid = (ScrollGridView) findViewById(R.id.sgv_hot_tag);
    }

    /**
     * On KitKat and later, makes the status bar translucent, puts a colored view of its height in
     * the decor view, and sets the layout root to fit system windows so content sits below it.
     * Earlier versions are left as they are.
     */
    public void setStatusBarColor(Activity activity, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusBarView(activity, statusBarColor);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * 分享表情到微信
     *
     * @param mFile 图片本地文件
     * @param type  用作transaction标识的前缀
     */
    public void shareToWechat(File mFile, String type) {
        // A missing file does nothing, with no message.
        if (mFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(mFile.toString());
            // A file that does not decode as a bitmap is deleted, so the next share of that URL
            // downloads it again instead of reusing the bad file.
            if (bmp == null) {
                Toast.makeText(this, "图片损坏", Toast.LENGTH_SHORT).show();
                mFile.delete();

            } else {
                WXEmojiObject emoji = new WXEmojiObject();
                emoji.setEmojiPath(mFile.getAbsolutePath());
                WXMediaMessage msg = new WXMediaMessage(emoji);
                msg.mediaObject = emoji;

                // The bitmap is decoded only to check the file and to make this 50x50 thumbnail.
                // The emoji itself is sent by file path.
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, 50, 50, true);

                msg.setThumbImage(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // Sends to a chat session. The boolean result is only logged.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.transaction = buildTransactionId(type);
                boolean result = wxApi.sendReq(req);
                LogUtils.debug("ShowImageWebView", "分享结果:" + result);
            }
        }
    }

    // 微信接口
    private IWXAPI wxApi;
    // 图片文件是否获取来
    private boolean fileReady;
    /**
     * Built in initHotTags over tagList.
     */
    private CommonAdapter<String> tagAdapter;

    /**
     * Parses member sections on the light pool and adds their rows in a post. It starts the async
     * hot-tag request and fills the tag grid from preferences at once. stickerUrls must exist
     * before onResume reads it.
     */
    protected void initData() {
        hasScrolled = false;
        stickerUrls = new HashMap<>();
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        wxApi.registerApp("WECHAT_APP_ID");
        String memberTag = (String) SpUtils.getPref(this, "hot_moji_member", "");
        // Example: "cat$1@dev@dog$2" gives "cat$1" and "dog$2"; only element 0 is used.
        memberTags = memberTag.split("@dev@");
        LogUtils.debug("dev", "测试接口:" + memberTags[0]);
        moreLayout.setVisibility(View.GONE);
        ThreadPools.getLightPool().execute(new Runnable() {
            @Override
            public void run() {
                SosoEmojiParser emojiParser = new SosoEmojiParser();
                emojiParser.setHtml("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab");
                emojiList = emojiParser.parseTopEmoticons();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Row order and indexes follow emojiList, which addMemberView's click
                        // handlers rely on.
                        for (int i = 0; i < emojiList.size(); i++) {
                            addMemberView(emojiList.get(i), i);
                        }
                    }
                });
            }
        });
        loadHotEmoji();
        initHotTags();
    }

    protected void initListeners() {
        searchLayout.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new HomeScrollView.ScrollStateListener() {
            @Override
            public void onScrollToTop() {

            }

            @Override
            public void onScrollToBottom() {

            }

            @Override
            public void onScrollChanged(HomeScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Only sets hasScrolled. Checks after the first true result change nothing.
                if (isViewVisible(EmojiSosoActivity.this,hotEmojiGrid)) {
                    if (!hasScrolled) {
                        hasScrolled = true;
                    }
                }
            }
        });
        hotEmojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes hotTags, the same list the grid adapter shows.
                BQSSHotTag hotTag = hotTags.get(i);
                Intent goToEmojiDetail = new Intent(EmojiSosoActivity.this, EmojiDetailActivity.class);
                goToEmojiDetail.putExtra("emoji_tag", hotTag.getText());
                startActivity(goToEmojiDetail);
            }
        });
        hotTagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String tag = tagList.get(i);
                Intent goToEmojiDetail = new Intent(EmojiSosoActivity.this, EmojiDetailActivity.class);
                goToEmojiDetail.putExtra("emoji_tag", tag);
                startActivity(goToEmojiDetail);
            }
        });
        // The three top images and the remaining views send clicks and long presses to this
        // activity, which dispatches on the view id.
        emojiImage1.setOnClickListener(this);
        emojiImage1.setOnLongClickListener(this);
        emojiImage2.setOnClickListener(this);
        emojiImage2.setOnLongClickListener(this);
        emojiImage3.setOnClickListener(this);
        emojiImage3.setOnLongClickListener(this);
        moreLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. A top image opens the full view only once polling has filled its slot
     * in stickerUrls.
     */
    @Override
    public void onClick(View v) {
        String imageUrl;
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_search:
                Intent goToSearch = new Intent(this, EmojiSearchActivity.class);
                startActivity(goToSearch);
                break;
            case R.id.rl_home_emoji_go_1:
                Intent goToEmojiDetail = new Intent(this, EmojiDetailActivity.class);
                // Uses the same keyword as the poll: the first member tag up to its first "$".
                goToEmojiDetail.putExtra("emoji_tag", memberTags[0].split("\\$")[0]);
                startActivity(goToEmojiDetail);
                break;
            case R.id.iv_home_emoji1_1:
                imageUrl = stickerUrls.get(0);
                if(imageUrl != null) {
                    Intent goToShowDetail = new Intent(this, EmojiDetailShowActivity.class);
                    goToShowDetail.putExtra("show_url",imageUrl);
                    startActivity(goToShowDetail);
                }
                break;
            case R.id.iv_home_emoji2_1:
                imageUrl = stickerUrls.get(1);
                if(imageUrl != null) {
                    Intent goToShowDetail = new Intent(this, EmojiDetailShowActivity.class);
                    goToShowDetail.putExtra("show_url",imageUrl);
                    startActivity(goToShowDetail);
                }
                break;
            case R.id.iv_home_emoji3_1:
                imageUrl = stickerUrls.get(2);
                if(imageUrl != null) {
                    Intent goToShowDetail = new Intent(this, EmojiDetailShowActivity.class);
                    goToShowDetail.putExtra("show_url",imageUrl);
                    startActivity(goToShowDetail);
                }
                break;
        }
    }

    /**
     * Order matters: views first, then data, then listeners that use the fields initData sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    /**
     * Returns true for every view, so a long press is always consumed and no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        String imageUrl;
        switch (v.getId()) {
            // The top three images share the URL in stickerUrls slots 0 to 2, which only a
            // successful poll fills.
            case R.id.iv_home_emoji1_1:
                imageUrl = stickerUrls.get(0);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                break;
            case R.id.iv_home_emoji2_1:
                imageUrl = stickerUrls.get(1);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                break;
            case R.id.iv_home_emoji3_1:
                imageUrl = stickerUrls.get(2);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                break;
            case R.id.iv_home_emoji1_2:
                imageUrl = stickerUrls.get(3);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                break;
            case R.id.iv_home_emoji2_2:
                imageUrl = stickerUrls.get(4);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                break;
            case R.id.iv_home_emoji3_2:
                imageUrl = stickerUrls.get(5);
                if (imageUrl != null) {
                    showShareDialog(imageUrl);
                }
                break;
        }
        return true;
    }

    /**
     * Clears Glide's memory cache and stops polling. With code 6 gone, a request still in flight
     * will not reschedule.
     */
    @Override
    protected void onPause() {
        Glide.get(EmojiSosoActivity.this).clearMemory();
        handler.removeMessages(5);
        handler.removeMessages(6);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polls only while slot 0 is empty, so a screen that already shows its top images does not
        // query again. Removing code 5 first keeps a second poll from queuing. Code 6 then closes
        // the window 2000 ms later. onResume also runs after onCreate, which starts the first
        // poll.
        if (stickerUrls.get(0) == null) {
            handler.removeMessages(5);
            handler.sendEmptyMessage(5);
            handler.sendEmptyMessageDelayed(6, 2000);
        }
    }
}
