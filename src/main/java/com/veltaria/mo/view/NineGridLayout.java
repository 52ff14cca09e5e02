/*
 * Lays out local media files as a grid of square thumbnails sized at a quarter of the width, each
 * cell stacked with a mask view and a small check view, while subclasses supply image loading,
 * click handling and extra overlays. setUrlList copies the paths; once the first onLayout has
 * recorded the width, scheduleRefresh posts refresh, which drops missing files, sizes the grid,
 * sets the layout's own height and builds every child with explicit layout calls. Selection state
 * lives in the application-wide allCheckMap keyed by the list position, and toggles and long
 * presses are announced on EventBus with a holder class chosen by fileType.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.CodeHolder;
import com.veltaria.mo.event.LimitHolder;
import com.veltaria.mo.event.PriorityHolder;
import com.veltaria.mo.event.RetryHolder;
import com.veltaria.mo.event.TimeoutHolder;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * Subclasses implement placeItem, onItemClick, loadImage and loadThumb; the base class calls
 * loadThumb and placeItem for every cell it adds.
 */
public abstract class NineGridLayout extends ViewGroup {
    protected Context context;
    public int itemSize;
    private int columns;
    private int rows;
    private int width;
    /**
     * Gap between cells in pixels; it is subtracted three times from the width when computing the
     * cell size, so four cells and three gaps fill the width.
     */
    private float spacing = 3;
    /**
     * When false, grids of more than eight items are capped at three rows of four, with a "+N"
     * overlay on the twelfth cell.
     */
    private boolean showAll = false;
    /**
     * The first refresh needs the width recorded by onLayout, so it is posted from there;
     * setUrlList posts one itself only after this turns false.
     */
    private boolean firstLayout = true;
    /**
     * Key into the shared allCheckMap, so each list row keeps its own selection map.
     */
    private int position;
    public String fileType;//文件类型
    public String develop;//标记是开发模式还是正常模式
    /**
     * The layout's own copy of the paths; refresh prunes entries whose files no longer exist, and
     * subclasses receive this list in onItemClick.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Read only by subclasses, which treat a path that is a key here as a video and load the
     * mapped value as its picture.
     */
    public Map<String, String> miniPics;//视频及原始地址对应
    /**
     * Filled in item order by addItem and emptied on every refresh, so an item's index is also its
     * index here and in maskViews.
     */
    public List<ImageView> checkViews;//所有项目的选择View
    public List<ImageView> maskViews; //图片蒙板View
    /**
     * The click handler works on the map in allCheckMap instead; refresh only clears this one in
     * "close" mode.
     */
    public Map<Integer, String> selectedItems;//需要开发数据
    public NineGridLayout(Context context) {
        super(context);
        init(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
        // Falls back to 3 when the attribute is absent.
        spacing = a.getDimension(R.styleable.NineGridLayout_spacing, 3);
        a.recycle();
        init(context);

    }

    /**
     * Line height in pixels of a Paint at the given text size, rounded up from descent minus
     * ascent; used to push the "+N" label toward the cell centre.
     */
    private int getTextHeight(float sp) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(sp);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }


    /**
     * Null and empty lists both count as 0.
     */
    private int countUrls(List<String> mUrls) {
        if (mUrls == null || mUrls.size() == 0) {
            return 0;
        }
        return mUrls.size();
    }

    // 创建一个item，action，存储信息
    private RatioImageView createItemView(final int index, final String url) {
        RatioImageView iv = new RatioImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // In "open" mode a click toggles this index in the row's shared map, swaps the check and
        // mask images to match and posts the fileType's holder with 3; in any other mode the click
        // goes to onItemClick. refresh registers the row's map in "open" mode; if none exists, the
        // lookup is null and the exception is caught and logged.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO agent before handling it.
                VdsAgent.onClick(this, v);
                try {
                    if ("open".equals(develop)) {
                        ImageView check_iv = checkViews.get(index);
                        ImageView mask_iv = maskViews.get(index);
                        Map<Integer,String> selectedItems = MoApplication.getInstance().allCheckMap.get(position);
                        if(selectedItems.containsKey(index)){
                            selectedItems.remove(index);
                            MoApplication.getInstance().allCheckMap.put(position,selectedItems);
                            check_iv.setImageResource(R.drawable.select_check_normal);
                            mask_iv.setImageResource(R.drawable.shape_pic_normal);
                        }else{
                            selectedItems.put(index, url);
                            MoApplication.getInstance().allCheckMap.put(position,selectedItems);
                            check_iv.setImageResource(R.drawable.select_check_press);
                            mask_iv.setImageResource(R.drawable.shape_pic_press);
                        }

                         LogUtils.info("hlb","回显:"+position+"集合个数:"+selectedItems.size());
                        // The event class depends on fileType; any other type, such as "my", posts
                        // nothing.
                        if ("pic".equals(fileType)) {
                            EventBus.getDefault().post(new TimeoutHolder(3));
                        } else if ("video".equals(fileType)) {
                            EventBus.getDefault().post(new PriorityHolder(3));
                        } else if ("QQpic".equals(fileType)) {
                            EventBus.getDefault().post(new RetryHolder(3));
                        }else if("QQVideo".equals(fileType)){
                            EventBus.getDefault().post(new LimitHolder(3));
                        } else if("sfs".equals(fileType)){
                            EventBus.getDefault().post(new CodeHolder(3));
                         }

                    } else {
                        onItemClick(index, url, urls,position);
                    }
                } catch (Exception e) {
                    LogUtils.warn("hlb" ,"警告!"+e.getMessage());
                }

            }

        });
        // Only in "close" mode and for the five listed types: clears the selections of every row,
        // starts a fresh map holding just this item under this row, then posts the fileType's
        // holder with 1.
        iv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ("close".equals(develop)) {
                    if ("pic".equals(fileType)||"sfs".equals(fileType)||"video".equals(fileType)||"QQpic".equals(fileType)||"QQVideo".equals(fileType)) {
                        MoApplication.getInstance().allCheckMap.clear();
                        Map<Integer, String> selectedItems = new HashMap<Integer, String>();
                        selectedItems.put(index, url);
                        LogUtils.warn("hlb" ,"测试条目-选定集合:"+position);
                        MoApplication.getInstance().allCheckMap.put(position, selectedItems);
                        if ("pic".equals(fileType)) {
                            EventBus.getDefault().post(new TimeoutHolder(1));
                        } else if ("video".equals(fileType)) {
                            EventBus.getDefault().post(new PriorityHolder(1));
                        } else if ("QQpic".equals(fileType)) {
                            EventBus.getDefault().post(new RetryHolder(1));
                        }else if("QQVideo".equals(fileType)){
                            EventBus.getDefault().post(new LimitHolder(1));
                        }else if("sfs".equals(fileType)){
                            EventBus.getDefault().post(new CodeHolder(1));
                         }
                    }
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
        return iv;
    }

    /**
     * Starts in "close" mode with empty view lists; urls is still empty at construction, so the
     * layout begins hidden until setUrlList supplies paths.
     */
    private void init(Context context) {
        this.context = context;
        develop = "close";
        checkViews = new ArrayList<ImageView>();
        maskViews = new ArrayList<ImageView>();
        selectedItems = new HashMap<Integer, String>();
        if (countUrls(urls) == 0) {
            setVisibility(View.GONE);
        }
    }

    // 填充item数据
    private void addItem(RatioImageView iv, final int index, final String url, boolean flag) {

        // Same formula as itemSize in onLayout: with width 400 and spacing 3, (400 - 9) / 4 =
        // 97.75 truncates to 97.
        int size = (int) ((width - spacing * 3) / 4);



        int[] gridPosition = getGridPosition(index);
        // Each step of row or column moves by size + spacing: row 1, column 2 with size 97 and
        // spacing 3 gives left 200 and top 100.
        int left = (int) ((size + spacing) * gridPosition[1]);
        int top = (int) ((size + spacing) * gridPosition[0]);
        int right = left + size;
        int bottom = top + size;


        iv.layout(left, top, right, bottom);
        addView(iv);
        //添加蒙版
        ImageView mask_iv = new ImageView(context);
        mask_iv.setFocusable(false);
        mask_iv.setClickable(false);
        mask_iv.setImageResource(R.drawable.shape_pic_normal);
        mask_iv.layout(left, top, right, bottom);
        addView(mask_iv);
        maskViews.add(mask_iv);

        //在添加一个视图用来显示选中状态
        int iw = DensityUtils.dip2px(context, 20);
        int ow = DensityUtils.dip2px(context, 5);
        ImageView check_iv = new ImageView(context);
        check_iv.setFocusable(false);
        check_iv.setClickable(false);
        // Hidden outside "open" mode; refresh may later show every check view when echoing saved
        // selections.
        if ("open".equals(develop)) {
            check_iv.setVisibility(View.VISIBLE);
        } else {
            check_iv.setVisibility(View.GONE);
        }
        check_iv.setImageResource(R.drawable.select_check_normal);
        check_iv.layout(right - ow - iw, bottom - ow - iw, right - ow, bottom - ow);
        addView(check_iv);
        checkViews.add(check_iv);


        // Only the twelfth cell is added with flag true, and its overlay counts the items beyond
        // twelve that were not drawn: 15 paths give "+3".
        if (flag) {
            int count = countUrls(urls) - 12;
            if (count > 0) {
                TextView tv = new TextView(context);
                tv.setText("+" + String.valueOf(count));
                tv.setTextColor(Color.WHITE);
                // Top padding of half the cell minus one text line height moves the label toward
                // the cell centre.
                int padding = size / 2 - getTextHeight(30);
                tv.setPadding(0, padding, 0, 0);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(Color.BLACK);
                tv.getBackground().setAlpha(120);
                tv.layout(left, top, right, bottom);
                addView(tv);
            }
        }
        // The subclass hooks run last, so anything placeItem adds sits above the mask, check and
        // "+N" views of this cell.
        loadThumb(iv, url, index);
        placeItem(left, top, right, bottom, size, spacing, gridPosition, url);
    }

    // 获取单个item的位置，正方形
    private int[] getGridPosition(int index) {
        // Scans rows x columns for the cell whose row-major number equals index, which yields row
        // = index / columns and column = index % columns; with 4 columns index 6 gives {1, 2}. An
        // index outside the current grid, or a grid with zero rows, leaves {0, 0}.
        int[] position = new int[2];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if ((i * columns + j) == index) {
                    position[0] = i;// 行
                    position[1] = j;// 列
                    break;
                }
            }
        }
        return position;
    }

    // 重新加载数据了
    private void refresh() {
        LogUtils.info("hlb", "刷新数据:" + position);
        // Every refresh rebuilds from scratch, and the parallel view lists are emptied with it so
        // their indices restart at 0.
        removeAllViews();
        checkViews.clear();
        maskViews.clear();
        //需要判定单个文件是否存在  避免奔溃
        for (int i = urls.size() - 1; i >= 0; i--) {
            String url = urls.get(i);
            if (!new File(url).exists()) {
                urls.remove(i);
            }
        }
        int count = countUrls(urls);
        if (count > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        try {
            // A single item takes one itemSize square and the layout's height becomes itemSize;
            // this path calls loadImage and then addItem, which also calls loadThumb on the same
            // view.
            if (count == 1) {
                String url = urls.get(0);
                RatioImageView iv = createItemView(0, url);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = itemSize;
                setLayoutParams(params);

                int top = 0;
                int left = 0;
                int bottom = itemSize;
                int right = itemSize;
                iv.layout(left, top, right, bottom);

                loadImage(iv, url, width);// 加载图片
                addItem(iv, 0, url, false);

                // In "open" mode the shared map for this list position is registered only once,
                // with a new empty map. Earlier selections therefore
                // survive refreshes. In "close" mode the local selection is emptied.
                if ("open".equals(develop) && !MoApplication.getInstance().allCheckMap.containsKey(position)) {
                    MoApplication.getInstance().allCheckMap.put(position, new HashMap<Integer, String>());
                } else if ("close".equals(develop)) {
                    selectedItems.clear();
                }
                //发布动态编辑类型-添加文件回显选中状态
                if ("pic".equals(fileType)||"video".equals(fileType)||"QQpic".equals(fileType)||"QQVideo".equals(fileType)||"sfs".equals(fileType)) {
                    // The single-item path echoes saved selections only in "open" mode.
                    if ("open".equals(develop) && MoApplication.getInstance().allCheckMap.containsKey(position)) {
                        Map<Integer,String> checkItem =  MoApplication.getInstance().allCheckMap.get(position);
                        Set<Integer> sets = checkItem.keySet();
                        LogUtils.info("hlb","回显选项"+checkItem.size()+"大集合长度:");
                        for(Integer i:sets){
                            // The bound check skips saved indices that have no cell in this
                            // refresh, such as ones left over after files were pruned.
                            if(i<checkViews.size()){
                                ImageView  check_iv = checkViews.get(i);
                                check_iv.setImageResource(R.drawable.select_check_press);
                                ImageView mask_iv = maskViews.get(i);
                                Drawable drawable = mask_iv.getDrawable();
                                if (drawable != null)
                                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                                mask_iv.setImageResource(R.drawable.shape_pic_press);
                            }
                        }
                        // Once the row has a registered map, every check view is shown, not only
                        // the selected ones.
                        for(ImageView view :checkViews){
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                }

            } else {
                computeGrid(count);// 计算行列数
                adjustHeight();// 调整本身高度
                for (int i = 0; i < count; i++) {
                    String url = urls.get(i);
                    RatioImageView iv;
                    // showAll draws every path; otherwise cells 0 to 10 are always drawn, and the
                    // twelfth either ends the loop with the "+N" overlay when there are more than
                    // twelve paths or is drawn normally.
                    if (showAll) {
                        iv = createItemView(i, url);
                        addItem(iv, i, url, false);
                    } else {

                        if (i < 11) {
                            iv = createItemView(i, url);
                            addItem(iv, i, url, false);
                        } else {
                            if (count > 12) {
                                iv = createItemView(i, url);
                                addItem(iv, i, url, true);
                                break;
                            } else {
                                iv = createItemView(i, url);
                                addItem(iv, i, url, false);
                            }
                        }
                    }
                }

                //避免重复添加集合
                if ("open".equals(develop)&&!MoApplication.getInstance().allCheckMap.containsKey(position)) {
                    MoApplication.getInstance().allCheckMap.put(position, new HashMap<Integer, String>());
                } else if ("close".equals(develop)) {
                    selectedItems.clear();
                }
                //发布动态编辑类型-添加文件回显选中状态
                if ("pic".equals(fileType)||"sfs".equals(fileType)||"video".equals(fileType)||"QQpic".equals(fileType)||"QQVideo".equals(fileType)) {
                    // Unlike the single-item path, this echo does not require "open" mode; any
                    // registered map for the row is shown, such as the one a long press creates in
                    // "close" mode.
                    if (MoApplication.getInstance().allCheckMap.containsKey(position)) {
                        Map<Integer,String> checkItem =  MoApplication.getInstance().allCheckMap.get(position);
                         for(Integer i:checkItem.keySet()){
                             if(i<checkViews.size()){
                                 ImageView  check_iv = checkViews.get(i);
                                 check_iv.setImageResource(R.drawable.select_check_press);
                                 ImageView mask_iv = maskViews.get(i);
                                 mask_iv.setImageResource(R.drawable.shape_pic_press);
                             }
                         }
                        for(ImageView view :checkViews){
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
             LogUtils.warn("hlb" ,"警告!:"+e.getMessage());
        }

    }

    // 计算行列数
    private void computeGrid(int length) {
        // Four items or fewer give one row with as many columns as items. Five to eight give 2 x
        // 4. More than eight use 4 columns, with rows rounded up when showAll is set (13 gives 4)
        // and fixed at 3 otherwise.
        if (length <= 4) {
            rows = 1;
            columns = length;
        } else if (length <= 8) {
            rows = 2;
            columns = 4;
        } else {
            columns = 4;
            if (showAll) {
                rows = length / 4;
                if (length % 4 > 0) {
                    rows++;
                }
            } else {
                rows = 3;
            }

        }
    }

    // 调整行列数之后需要重置本身的高度了
    private void adjustHeight() {
        // Height is the rows of cells plus the gaps between them: itemSize 97, spacing 3 and 3
        // rows give 97 * 3 + 3 * 2 = 297.
        int childHeight = itemSize;
        ViewGroup.LayoutParams params = getLayoutParams();
         params.height = (int) (childHeight * rows + spacing * (rows - 1));
        setLayoutParams(params);
    }

    public void scheduleRefresh() {
        // The TimerTask serves only as a Runnable; post queues it on the view's UI thread, so
        // refresh runs after the current layout pass instead of inside it.
        post(new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Hook called for each added cell with its rectangle, the cell size, the gap, its {row,
     * column} and its path, for adding extra views over the cell.
     */
    protected abstract void placeItem(int left, int top, int right, int bottom, int size, float spacing, int[] gridPosition,
                                      String url);

    // 点击事件，留给子类实现
    protected abstract void onItemClick(int index, String url, List<String> urls,int position);

    // 图片加载不需要统一，留给子类
    protected abstract boolean loadImage(RatioImageView iv, String url, int width);

    /**
     * Called for every added cell, while loadImage is called only for a single-item layout.
     */
    protected abstract void loadThumb(RatioImageView iv, String url, int index);

    /**
     * 让控件自适应正方形的宽度
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are not positioned here, because refresh places them with explicit layout
        // calls; this only records the width and derives itemSize for later refreshes.
        width = r - l;
        itemSize = (int) ((width - spacing * 3) / 4);

        if (firstLayout) {
            scheduleRefresh();
            firstLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default measuring of this view only; children are never measured, because their
        // bounds are set directly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Read by the click and long-click handlers at the time of the event; check-view visibility
     * follows only at the next refresh.
     */
    public void setDevelop(String develop) {
        this.develop = develop;
    }

    public void setFileType(String type) {
        this.fileType = type;
    }

    public void setIsShowAll(boolean show) {
        showAll = show;
    }

    public void setMiniPic(Map<String, String> picMap) {
        this.miniPics = picMap;
    }

    /**
     * Set this before a refresh so that selections are registered and echoed under the right row.
     */
    public void setPosition(int position) {
        this.position = position;
        LogUtils.info("hlb", "设置数据:" + position);
    }

    /**
     * Takes effect at the next onLayout and refresh; it triggers neither itself.
     */
    public void setSpacing(float imgGap) {

        spacing = imgGap;
    }

    /**
     * A null or empty list only hides the layout; otherwise the paths are copied and, once laid
     * out, a refresh is posted. Before the first layout, the refresh posted from onLayout picks
     * them up.
     */
    public void setUrlList(List<String> list) {
        if (countUrls(list) == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            urls.clear();
            urls.addAll(list);
            if (!firstLayout) {
                scheduleRefresh();
            }
        }

    }

}
