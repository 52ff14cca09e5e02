/*
 * Shows one emoji category as a list of rows, each holding a group title, a count and three
 * preview images. setCategory turns a category name into a page address kept in url. loadData
 * builds the adapter and runs loadRunnable on a light pool thread. That thread parses the first
 * results and posts them back through handler, where emojiBeans and the flat imageUrls list are
 * filled and the adapter is notified. Pulling up at the bottom advances page by 5 and appends the
 * next results the same way. The host must be a SosoCheckAllActivity, whose back-to-top view
 * follows the scroll position.
 */
package com.veltaria.mo.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.EmojiDetailShowAllActivity;
import com.veltaria.mo.activity.SosoCheckAllActivity;
import com.veltaria.mo.activity.SosoEmojiCheckDetailActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.BackTopEvent;
import com.veltaria.mo.dto.bean.SosoEmojiBean;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.utils.SosoEmojiParser;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.view.EmojiButtomLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the list's scroll listener itself so onScroll can drive the parent's back-to-top
 * view. It is registered on the default EventBus in loadData and unregistered in onDestroy, which
 * bounds when backTopEvent can be delivered.
 */
public class CheckEmojiFragment extends BaseFragment implements AbsListView.OnScrollListener{

    /**
     * Category names in display order. setCategory compares against the same strings, and a name
     * with no branch of its own there, such as "最近", keeps the default address.
     */
    private static final String[] CATEGORIES = new String[] { "热门表情", "最近", "时下最火", "日常聊天",
            "怼人专用", "群聊专区", "卖萌区", "示爱用", "聊天斗图", "动态表情", "明星红人", "污表情",
            "撩妹示爱", "综艺影视", "二次元", "段子秀场", "萌萌哒", "搞笑表情", "节日热点", "表情头牌",
            "卡通形象" };

    private LinearLayout memberLayout;
    private ListView listView;
    private RelativeLayout loadingLayout;
    private TwinklingRefreshLayout refreshLayout;
    private ScrollView scrollView;
    /**
     * Set in loadData by casting getActivity(). It is null before that, which is why onScroll
     * checks it first.
     */
    private SosoCheckAllActivity parentActivity;

    /**
     * The list object handed to the adapter in loadData. Later loads change this same object with
     * clear and addAll and then call notifyDataSetChanged, so the fields must not be reassigned
     * after the adapter is built.
     */
    private List<SosoEmojiBean> emojiBeans;
    /**
     * Every preview image address, appended three per bean in image1, image2, image3 order as
     * results arrive. For example, after a first load of 5 beans it holds 15 entries, and the
     * third bean's second image sits at index 7. The click handlers pass this whole list to the
     * viewer.
     */
    private ArrayList<String> imageUrls;
    private CommonAdapter<SosoEmojiBean> adapter;
    /**
     * onLoadMore reads this parser's public parser field. While that field is null it calls
     * setHtml(url); otherwise it calls loadUrl(url). loadRunnable always calls setHtml.
     */
    private SosoEmojiParser emojiParser;
    /**
     * Page address chosen by setCategory and read by both loadRunnable and onLoadMore. setCategory
     * has to run before the first load for the chosen address to be used.
     */
    private String url;
    /**
     * The category name exactly as passed to setCategory; image clicks forward it as
     * show_url_title.
     */
    private String title;
    /**
     * Offset passed to parseMoreEmoticons. loadData resets it to 0, and each load-more adds 5
     * before parsing, so successive requests use 5, 10, 15 and so on.
     */
    private int page;

    /**
     * Bound to the looper of the thread that constructs the fragment. Pool-thread work posts its
     * results through it so that list and adapter changes run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Stores the name as title, then sets url to the id 154 address as a default before the
     * branches run. Any name matching no branch keeps that default. Because equals is called on
     * the literal, a null name also falls through without throwing.
     */
    public void setCategory(String category) {
        title = category;
        String[] CATEGORIES = new String[] { "热门表情", "最近", "时下最火", "日常聊天",
                "怼人专用", "群聊专区", "卖萌区", "示爱用", "聊天斗图", "动态表情", "明星红人", "污表情",
                "撩妹示爱", "综艺影视", "二次元", "段子秀场", "萌萌哒", "搞笑表情", "节日热点", "表情头牌",
                "卡通形象" };
        url = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        if ("热门表情".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        } else if ("时下最火".equals(category)) {
            // These six categories share id 192 and differ only in the percent-encoded tagname
            // parameter.
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%B6%E4%B8%8B%E6%9C%80%E7%81%AB&from=emoclassify_tag";
        } else if ("日常聊天".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%A5%E5%B8%B8%E8%81%8A%E5%A4%A9&from=emoclassify_tag";
        } else if ("怼人专用".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%80%BC%E4%BA%BA%E4%B8%93%E7%94%A8&from=emoclassify_tag";
        } else if ("群聊专区".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%BE%A4%E8%81%8A%E4%B8%93%E5%8C%BA&from=emoclassify_tag";
        } else if ("卖萌区".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E5%8D%96%E8%90%8C%E5%8C%BA&from=emoclassify_tag";
        } else if ("示爱用".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%A4%BA%E7%88%B1%E7%94%A8&from=emoclassify_tag";
        } else if ("动态表情".equals(category)) {
            // From here on each category has its own id and no tagname parameter.
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=190&from=emoclassify_tab";
        } else if ("明星红人".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=183&from=emoclassify_tab";
        } else if ("污表情".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=193&from=emoclassify_tab";
        } else if ("撩妹示爱".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=188&from=emoclassify_tab";
        } else if ("综艺影视".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=151&from=emoclassify_tab";
        } else if ("二次元".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=170&from=emoclassify_tab";
        } else if ("段子秀场".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=184&from=emoclassify_tab";
        } else if ("萌萌哒".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=150&from=emoclassify_tab";
        } else if ("搞笑表情".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=191&from=emoclassify_tab";
        } else if ("节日热点".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=177&from=emoclassify_tab";
        } else if ("表情头牌".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=178&from=emoclassify_tab";
        } else if ("卡通形象".equals(category)) {
            url = "http://pic.sogou.com/pic/emo/classify.jsp?id=175&from=emoclassify_tab";
        }
    }

    /**
     * EventBus calls this for each BackTopEvent while the fragment is registered. It smoothly
     * scrolls the list back to the first row.
     */
    @Subscribe
    public void backTopEvent(BackTopEvent event) {
        listView.smoothScrollToPosition(0);
    }

    /**
     * Inflates the layout and caches the views that loadData and the callbacks dereference, so
     * this must have run before loadData.
     */
    @Override
    public View createView() {
        View view = View.inflate(getActivity(), R.layout.fragment_check_emoji, null);
        memberLayout = (LinearLayout)view.findViewById(R.id.ll_check_member);
        listView = (ListView)view.findViewById(R.id.lv_check_member);
        refreshLayout = (TwinklingRefreshLayout)view.findViewById(R.id.normal_emoji_refresh);
        scrollView = (ScrollView)view.findViewById(R.id.scroll_check_emoji);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.rl_emoji_loading);
        return view;
    }

    @Override
    public void loadData() {
        imageUrls = new ArrayList<String>();
        emojiBeans = new ArrayList<SosoEmojiBean>();
        // Pull-down refresh and overscroll are switched off, so only the bottom load-more gesture
        // fetches further data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        EmojiButtomLayout buttomLayout = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(buttomLayout);
        // A host other than SosoCheckAllActivity throws ClassCastException here.
        parentActivity = (SosoCheckAllActivity)getActivity();
        EventBus.getDefault().register(this);
        // Converts 15 dp to pixels for the current density, for example 45 px at density 3.0. That
        // one value sets both the overscroll height and the footer height.
        int height = DensityUtils.dpToPx(MoApplication.getInstance(), 15.0F);
        refreshLayout.setOverScrollHeight(height);
        refreshLayout.setBottomHeight(height);
        emojiParser = new SosoEmojiParser();
        page = 0;
        // convert binds each visible row to the bean at its position, styling it by position and
        // wiring its click targets.
        adapter = new CommonAdapter<SosoEmojiBean>(getActivity(), R.layout.view_emoji_member, emojiBeans) {
            @Override
            protected void convert(ViewHolder holder, final SosoEmojiBean bean, int position) {
                View go = holder.getView(R.id.rl_home_emoji_go_2);
                ImageView smile = holder.getView(R.id.iv_expression_smile_2);

                RelativeLayout rl_add_emoji1 = holder.getView(R.id.rl_add_emoji_1);
                RelativeLayout rl_add_emoji2 = holder.getView(R.id.rl_add_emoji_2);
                RelativeLayout rl_add_emoji3 = holder.getView(R.id.rl_add_emoji_3);

                // The first four rows get a distinct icon and border colour. Every row from
                // position 4 on uses the smile icon and yellow border.
                if (position == 0) {
                    smile.setImageResource(R.drawable.icon_expression_waixingren);
                    rl_add_emoji1.setBackgroundResource(R.drawable.pic_expression_border_red);
                    rl_add_emoji2.setBackgroundResource(R.drawable.pic_expression_border_red);
                    rl_add_emoji3.setBackgroundResource(R.drawable.pic_expression_border_red);
                } else {
                    if (position == 1) {
                        smile.setImageResource(R.drawable.icon_expression_rock);
                        rl_add_emoji1.setBackgroundResource(R.drawable.pic_expression_border_violet);
                        rl_add_emoji2.setBackgroundResource(R.drawable.pic_expression_border_violet);
                        rl_add_emoji3.setBackgroundResource(R.drawable.pic_expression_border_violet);
                    } else {
                        if (position == 2) {
                            smile.setImageResource(R.drawable.icon_expression_hot);
                            rl_add_emoji1.setBackgroundResource(R.drawable.pic_expression_border_red);
                            rl_add_emoji2.setBackgroundResource(R.drawable.pic_expression_border_red);
                            rl_add_emoji3.setBackgroundResource(R.drawable.pic_expression_border_red);
                        } else {
                            if (position == 3) {
                                smile.setImageResource(R.drawable.icon_expression_rongyao);
                                rl_add_emoji1.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                                rl_add_emoji2.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                                rl_add_emoji3.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                            } else {
                                if (position >= 4) {
                                    smile.setImageResource(R.drawable.icon_expression_smile);
                                    rl_add_emoji1.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                                    rl_add_emoji2.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                                    rl_add_emoji3.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                                }
                            }
                        }
                    }
                }

                // Tapping a row copies the current emojiBeans into a new ArrayList, because
                // putParcelableArrayListExtra takes an ArrayList. The copy goes to the detail
                // screen together with the tapped group's title and url.
                go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        // Reports the click to the analytics agent before the handler does its own
                        // work.
                        VdsAgent.onClick(this, view);
                        ArrayList<SosoEmojiBean> emojiList = new ArrayList<SosoEmojiBean>();
                        emojiList.addAll(emojiBeans);
                        Intent intent = new Intent(getActivity(), SosoEmojiCheckDetailActivity.class);
                        intent.putExtra("soso_emoji_title", bean.getTitle());
                        intent.putExtra("soso_emoji_url", bean.getUrl());
                        intent.putParcelableArrayListExtra("soso_emoji_more", emojiList);
                        startActivity(intent);
                    }
                });


                TextView titleText = holder.getView(R.id.tv_home_emoji_title_2);
                TextView titleText2 = holder.getView(R.id.tv_home_emoji_title_2_2);
                titleText.setText(bean.getTitle());
                titleText2.setText(bean.getCount());

                ImageView image1 = holder.getView(R.id.iv_home_emoji1_2);
                ImageView image2 = holder.getView(R.id.iv_home_emoji2_2);
                ImageView image3 = holder.getView(R.id.iv_home_emoji3_2);

                // A tap opens the image viewer with every loaded address, the index of this image
                // and the category title, so the viewer can page across all loaded images. A null
                // image1 opens nothing.
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        String imageUrl = bean.getImage1();
                        if (imageUrl != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            // indexOf returns the first matching index, so an address that appears
                            // twice resolves to its earliest entry. It returns -1 if the address
                            // is absent.
                            intent.putExtra("show_url_position", imageUrls.indexOf(imageUrl));
                            intent.putExtra("show_url_title", title);
                            startActivity(intent);
                        }
                    }
                });

                // Returning true marks the long press as handled, so releasing the finger does not
                // also fire the click listener.
                image1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String imageUrl = bean.getImage1();
                        if (imageUrl != null) {

                        }
                        return true;
                    }
                });

                // Same as image1's tap, but for the second image of the row.
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        String imageUrl = bean.getImage2();
                        if (imageUrl != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            intent.putExtra("show_url_title", title);
                            intent.putExtra("show_url_position", imageUrls.indexOf(imageUrl));
                            startActivity(intent);
                        }
                    }
                });

                image2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String imageUrl = bean.getImage2();
                        if (imageUrl != null) {

                        }
                        return true;
                    }
                });

                // Same as image1's tap, but for the third image of the row.
                image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        String imageUrl = bean.getImage3();
                        if (imageUrl != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            intent.putExtra("show_url_title", title);
                            intent.putExtra("show_url_position", imageUrls.indexOf(imageUrl));
                            startActivity(intent);
                        }
                    }
                });

                image3.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String imageUrl = bean.getImage3();
                        if (imageUrl != null) {

                        }
                        return true;
                    }
                });

                // SOURCE keeps the downloaded original in the disk cache rather than the resized
                // result. Loading with the application context ties these requests to the
                // application's lifecycle instead of the fragment's.
                Glide.with(MoApplication.getInstance()).load(bean.getImage1())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().priority(Priority.HIGH)
                        .into(image1);

                Glide.with(MoApplication.getInstance()).load(bean.getImage2())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                        .priority(Priority.HIGH)
                        .into(image2);

                Glide.with(MoApplication.getInstance()).load(bean.getImage3())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                        .priority(Priority.HIGH)
                        .into(image3);
            }
        };
        // The adapter is attached while emojiBeans is still empty; rows appear once loadRunnable
        // posts its results.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Asks the pool to drop a queued copy of loadRunnable before submitting it again.
        // onVisible uses the same pair of calls.
        ThreadPools.getLightPool().removeTask(loadRunnable);
        ThreadPools.getLightPool().execute(loadRunnable);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout layout) {
                ThreadPools.getLightPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // page is advanced before parsing, so the first load-more asks for offset
                        // 5 rather than repeating offset 0.
                        page = page + 5;
                        // While the parser field is still null the page is set up with setHtml;
                        // after that, loadUrl is used for the same url.
                        if (emojiParser.parser == null) {
                            emojiParser.setHtml(url);
                        } else {
                            emojiParser.loadUrl(url);
                        }
                        // This runs on a pool thread; the adapter's list emojiBeans grows on the
                        // main thread, right before notifyDataSetChanged.
                        final List<SosoEmojiBean> beans = emojiParser.parseMoreEmoticons(page);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (SosoEmojiBean bean : beans) {
                                    imageUrls.add(bean.getImage1());
                                    imageUrls.add(bean.getImage2());
                                    imageUrls.add(bean.getImage3());
                                }
                                // Ends the footer's loading state before the new rows are added
                                // and the adapter is notified.
                                refreshLayout.finishLoadmore();
                                emojiBeans.addAll(beans);
                                adapter.notifyDataSetChanged();
                                // fewer than a full page means there is nothing more to load
                                if (beans.size() < 5) {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            }
                        });
                    }
                });
            }

            // Pull-down refresh is disabled in loadData, so this gesture is not expected to reach
            // here.
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {

            }
        });
        // Each time the fragment becomes visible with no beans loaded yet, the first-page load is
        // run again. The emojiParser null check shows that loadData has already set things up.
        setVisibilityListener(new VisibilityListener() {
            @Override
            public void onVisible() {
                if (emojiParser != null && emojiBeans.size() == 0) {
                    ThreadPools.getLightPool().removeTask(loadRunnable);
                    ThreadPools.getLightPool().execute(loadRunnable);
                }
            }

            @Override
            public void onInvisible() {

            }
        });
    }

    /**
     * Loads the first page. It sets up the parser from url, parses at the current page value (0
     * after loadData), then posts the results to handler's thread. There it appends their
     * addresses to imageUrls and replaces the contents of emojiBeans.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Unlike onLoadMore, this always calls setHtml, even if the parser was set up before.
            emojiParser.setHtml(url);
            final List<SosoEmojiBean> beans = emojiParser.parseMoreEmoticons(page);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SosoEmojiBean bean : beans) {
                        imageUrls.add(bean.getImage1());
                        imageUrls.add(bean.getImage2());
                        imageUrls.add(bean.getImage3());
                    }
                    // The adapter's list is replaced on the main thread, right before the notify.
                    emojiBeans.clear();
                    emojiBeans.addAll(beans);
                    try {
                        // The loading overlay is hidden only once at least one image address has
                        // arrived. An empty first result leaves it showing until onVisible
                        // retries.
                        if (imageUrls.size() != 0) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * Unregisters from EventBus here, pairing with the register call in loadData so no further
     * BackTopEvent reaches this fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Shows the parent's back-to-top view once the first visible row index reaches 5. For example,
     * firstVisibleItem 4 hides it and 5 shows it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (parentActivity != null) {
            if (firstVisibleItem < 5) {
                parentActivity.backTopView.setVisibility(View.GONE);
            } else {
                parentActivity.backTopView.setVisibility(View.VISIBLE);
            }
        }
    }
}
