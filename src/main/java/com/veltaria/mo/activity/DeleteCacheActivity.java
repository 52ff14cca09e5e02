/*
 * Measures a fixed set of WeChat cache folders on external storage, lists the non-empty ones with
 * their sizes, and deletes the rows the user has not marked to keep. initListeners fills three
 * parallel lists (deleteBeans, filePaths, sizeList) in one order, so an index names the same
 * folder in each, and selectedItems holds the positions to keep. A tap on the clean button drops
 * the unmarked entries from sizeList and filePaths, deletes their folders on a background thread,
 * schedules each row's fly-out through FlingDismissListener, and animates the shown total toward
 * the kept total. onDismiss then trims deleteBeans to the kept rows, renumbers selectedItems and
 * refreshes the adapter, which reads deleteBeans directly. initData must run before initListeners,
 * which uses its views, and initListeners before afterInit and any click, which use its lists.
 */
package com.veltaria.mo.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.listviewdeleteanimation.DismissCallback;
import com.veltaria.mo.utils.listviewdeleteanimation.FlingDismissListener;
import com.veltaria.mo.utils.listviewdeleteanimation.ListViewWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信清理缓存页面
 */
public class DeleteCacheActivity extends com.veltaria.mo.base.BaseActivity implements DismissCallback {

    private ListView listView;
    private Button cleanButton;
    private TextView sizeText;
    private TextView unitText;
    private RelativeLayout emptyView;

    /**
     * One row per non-empty folder, in the same index order as filePaths and sizeList until a
     * clean removes entries; the adapter reads this list itself.
     */
    private List<com.veltaria.mo.dto.bean.DeleteBean> deleteBeans;
    /**
     * Folder paths in row order; onClick removes the ones it deletes so the remaining entries
     * still line up with the kept rows.
     */
    private ArrayList<File> filePaths;
    private CacheAdapter adapter;
    /**
     * Positions of rows to keep: a row whose position is absent is cleaned. It starts empty, so by
     * default every listed folder is cleaned.
     */
    private List<Integer> selectedItems;
    /**
     * Created with the looper of the thread that builds the activity and used to post the
     * staggered row dismissals.
     */
    private Handler handler = new Handler();
    private FlingDismissListener dismissListener;
    /**
     * Saved so onDismiss can restore the divider that onClick sets to null.
     */
    private Drawable divider;
    /**
     * Sum of all listed folders; after a clean it is replaced by the kept total so the next clean
     * animates from there.
     */
    private long totalSize;
    /**
     * Sum of sizeList after unmarked entries are removed, that is, the bytes left in kept rows.
     */
    private long totalSelectedSize;
    private DecimalFormat sizeFormat;
    /**
     * Byte size per row, parallel to deleteBeans; onClick removes cleaned entries before summing
     * the rest.
     */
    private List<Long> sizeList;
    private LinearLayout contentLayout;
    private ProgressBar loadingBar;
    /**
     * Set on the first dismissal; from then on getView draws every checkbox with the
     * select_app_null icon.
     */
    private boolean cleaning;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_delete_cache);
        setTitle2("微信缓存清理");
        listView = (ListView) findViewById(R.id.lv_delete_cache);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        sizeText = (TextView) findViewById(R.id.tv_length);
        unitText = (TextView)findViewById(R.id.tv_unit);
        emptyView = (RelativeLayout) findViewById(R.id.tv_no_file);
        contentLayout = (LinearLayout)findViewById(R.id.ll_delete_file);
        loadingBar = (ProgressBar)findViewById(R.id.delete_loading);

        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Taken before any clean, because onClick sets the divider to null while rows fly out.
        divider = listView.getDivider();

    }

    /**
     * Adds file lengths recursively through subfolders. A folder that cannot be listed, such as a
     * missing path, makes listFiles return null; the NullPointerException is caught and the size
     * gathered so far (0 here) is returned, so the caller's sum goes on.
     */
    public static long getFolderSize(File file){
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory())
                {
                    // A failure inside a subfolder is caught in that nested call, so only that
                    // subfolder's remaining files are left out.
                    size = size + getFolderSize(fileList[i]);
                }
                else
                {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }

    @Override
    protected void initListeners() {
        // All lists are created fresh, so each call starts with empty, aligned lists.
        cleaning = false;
        deleteBeans = new ArrayList<>();
        filePaths = new ArrayList<>();
        selectedItems = new ArrayList<>();
        sizeList = new ArrayList<>();


        totalSize = 0;
        /**
         * 微信清理缓存
         * 包含以下
         * 微信储存缓存
         * 微信监控日志
         * 微信下载缓存
         * 检查更新缓存
         * 图片缓存
         * 小程序图标缓存
         * 网页缓存
         * 微信临时缓存
         * 微信图标缓存
         * 微信崩溃日志
         * 银行卡图标
         * 星标用户图标
         */
        //微信储存缓存
        File file6 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/diskcache");
        // A missing folder measures 0 and so gets no row below.
        long file6Size = getFolderSize(file6);

        // Added before the zero check; a zero size changes nothing.
        totalSize += file6Size;
        String fileString6 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file6Size);
        // Logs File.length of the directory entry itself, not the recursive total.
        com.veltaria.mo.utils.LogUtils.log("hlb", file6.length() + "");
        com.veltaria.mo.dto.bean.DeleteBean file6Bean = new com.veltaria.mo.dto.bean.DeleteBean("微信临时缓存文件", "清理后不影响使用", fileString6);
        // Only non-empty folders get a row, and all three lists are appended together so index i
        // refers to the same folder in each.
        if (file6Size != 0) {
            sizeList.add(file6Size);
            deleteBeans.add(file6Bean);
            filePaths.add(file6);
        }

        //微信监控日志file3
        File file3 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/xlog");
        // Each block below repeats the same measure, total, bean and append steps for one more
        // folder; the bean text is shown as the row title, note and size.
        long file3Size = getFolderSize(file3);
        String fileString3 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file3Size);
        com.veltaria.mo.dto.bean.DeleteBean file3Bean = new com.veltaria.mo.dto.bean.DeleteBean("微信监控日志文件", "清理后不影响使用", fileString3);
        totalSize += file3Size;
        if (file3Size != 0) {
            sizeList.add(file3Size);
            deleteBeans.add(file3Bean);
            filePaths.add(file3);
        }

        //微信安装包缓存 file2
        File file2 = new File(Environment.getExternalStorageDirectory() + "/Tencent/TMAssistantSDK/Download/com.tencent.mm");
        long file2Size = getFolderSize(file2);
        totalSize += file2Size;
        String fileString2 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file2Size);
        com.veltaria.mo.dto.bean.DeleteBean file2Bean = new com.veltaria.mo.dto.bean.DeleteBean("微信下载缓存", "清理后不影响使用", fileString2);
        if (file2Size != 0) {
            sizeList.add(file2Size);
            deleteBeans.add(file2Bean);
            filePaths.add(file2);
        }

        //检查更新缓存 file4
        File file4 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/CheckResUpdate");
        long file4Size = getFolderSize(file4);
        totalSize += file4Size;
        String fileString4 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file4Size);
        com.veltaria.mo.dto.bean.DeleteBean file4Bean = new com.veltaria.mo.dto.bean.DeleteBean("检查更新缓存", "清理后不影响使用", fileString4);

        if (file4Size != 0) {
            sizeList.add(file4Size);
            deleteBeans.add(file4Bean);
            filePaths.add(file4);
        }

        //图片缓存 file5
        File file5 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/sns_ad_landingpages");
        long file5Size = getFolderSize(file5);
        totalSize += file5Size;
        String fileString5 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file5Size);
        com.veltaria.mo.dto.bean.DeleteBean file5Bean = new com.veltaria.mo.dto.bean.DeleteBean("图片缓存", "清理后不影响使用", fileString5);

        if (file5Size != 0) {
            sizeList.add(file5Size);
            deleteBeans.add(file5Bean);
            filePaths.add(file5);
        }


        //小程序图标缓存 wxacache
        File file7 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wxacache");
        long file7Size = getFolderSize(file7);
        totalSize += file7Size;
        String fileString7 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file7Size);
        com.veltaria.mo.dto.bean.DeleteBean file7Bean = new com.veltaria.mo.dto.bean.DeleteBean("小程序图标缓存", "清理后不影响使用", fileString7);
        if (file7Size != 0) {
            sizeList.add(file7Size);
            deleteBeans.add(file7Bean);
            filePaths.add(file7);
        }

        //网页缓存 WebviewCache
        File file8 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/WebviewCache");
        long file8Size = getFolderSize(file8);
        totalSize += file8Size;
        String fileString8 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file8Size);
        com.veltaria.mo.dto.bean.DeleteBean file8Bean = new com.veltaria.mo.dto.bean.DeleteBean("网页缓存", "清理后不影响使用", fileString8);
        if (file8Size != 0) {
            sizeList.add(file8Size);
            deleteBeans.add(file8Bean);
            filePaths.add(file8);
        }

        //微信临时缓存 wvtemp
        File file9 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wvtemp");
        long file9Size = getFolderSize(file9);
        totalSize += file9Size;
        String fileString9 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file9Size);
        com.veltaria.mo.dto.bean.DeleteBean file9Bean = new com.veltaria.mo.dto.bean.DeleteBean("微信临时缓存", "清理后不影响使用", fileString9);
        if (file9Size != 0) {
            sizeList.add(file9Size);
            deleteBeans.add(file9Bean);
            filePaths.add(file9);
        }

        //微信图标缓存 card
        File file10 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/card");
        long file10Size = getFolderSize(file10);
        totalSize += file10Size;
        String fileString10 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file10Size);
        com.veltaria.mo.dto.bean.DeleteBean file10Bean = new com.veltaria.mo.dto.bean.DeleteBean("微信图标缓存", "清理后不影响使用", fileString10);
        if (file10Size != 0) {
            sizeList.add(file10Size);
            deleteBeans.add(file10Bean);
            filePaths.add(file10);
        }

        //微信崩溃运行日志 crash
        File file11 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/crash");
        long file11Size = getFolderSize(file11);
        totalSize += file11Size;
        String fileString11 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file11Size);
        com.veltaria.mo.dto.bean.DeleteBean file11Bean = new com.veltaria.mo.dto.bean.DeleteBean("微信崩溃日志", "清理后不影响使用", fileString11);
        if (file11Size != 0) {
            sizeList.add(file11Size);
            deleteBeans.add(file11Bean);
            filePaths.add(file11);
        }


        //银行卡图标 wallet
        File file12 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wallet");
        long file12Size = getFolderSize(file12);
        totalSize += file12Size;
        String fileString12 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file12Size);
        com.veltaria.mo.dto.bean.DeleteBean file12Bean = new com.veltaria.mo.dto.bean.DeleteBean("银行卡图标缓存", "清理后不影响使用", fileString12);
        if (file12Size != 0) {
            sizeList.add(file12Size);
            deleteBeans.add(file12Bean);
            filePaths.add(file12);
        }


        //星标用户图标 vusericon
        File file13 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/vusericon");
        long file13Size = getFolderSize(file13);
        totalSize += file13Size;
        String fileString13 = com.veltaria.mo.utils.CommonUtils.formatFileSize(file13Size);
        com.veltaria.mo.dto.bean.DeleteBean file13Bean = new com.veltaria.mo.dto.bean.DeleteBean("星标用户图标", "清理后不影响使用", fileString13);
        if (file13Size != 0) {
            sizeList.add(file13Size);
            deleteBeans.add(file13Bean);
            filePaths.add(file13);
        }

        // A zero total means no row was added, so the list is hidden and the empty view shown.
        if(totalSize == 0){
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            cleanButton.setText("无需清理");
        }else{
            contentLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            cleanButton.setText("清理");
        }

        String lengthString = com.veltaria.mo.utils.CommonUtils.formatFileSize(totalSize);
        // Relies on the formatted string ending in a two-character unit: a string such as "12.5MB"
        // gives "12.5" in sizeText and "MB" in unitText.
        sizeText.setText(lengthString.substring(0,lengthString.length()-2));
        unitText.setText(lengthString.substring(lengthString.length() - 2, lengthString.length()));

        // The adapter holds deleteBeans, so onDismiss can edit it and call notifyDataSetChanged.
        adapter = new CacheAdapter(deleteBeans);
        listView.setAdapter(adapter);


        //删除卡片动画以及效果类
        dismissListener = new FlingDismissListener(new ListViewWrapper(listView), this);

        // Used by the animation to show one decimal; 123.44 formats as "123.4".
        sizeFormat = new DecimalFormat("##0.0");


    }

    @Override
    protected void afterInit() {
        // Clicks on the clean button go to onClick below.
        cleanButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The ViewHolder was attached as the row's tag in getView.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Toggles whether this row is kept; a position in selectedItems survives the
                // clean.
                if(!selectedItems.contains(position)){
                    viewHolder.checkView.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                    selectedItems.add(position);
                }else {
                    viewHolder.checkView.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                    // The Integer cast makes remove drop the value, not the element at that index.
                    selectedItems.remove((Integer) position);
                }
            }
        });

    }

    @Override
    public void onDismiss(@NonNull ViewGroup listView, @NonNull FlingDismissListener.DismissEntry[] dismissedItems) {
        // From now on getView forces the cleared checkbox icon on every row.
        cleaning = true;
        this.listView.setDivider(divider);
        this.listView.setDividerHeight(1);

        // Walks from the end so removing an entry does not shift the indices still to be checked.
        for(int i = deleteBeans.size() -1 ; i >= 0 ; i--){
            if(!selectedItems.contains(i)){
                deleteBeans.remove(i);
            }
        }
        // Kept rows have moved up after the removals, so selectedItems is rebuilt as 0..n-1; for 4
        // rows with {1,3} kept, deleteBeans becomes two rows and selectedItems {0,1}.
        selectedItems.clear();
        for(int i = 0 ; i < deleteBeans.size() ; i ++){
            selectedItems.add(i);
        }
        adapter.notifyDataSetChanged();
        // Shows the kept total computed in onClick, split into number and unit the same way as at
        // startup.
        String sizeString = com.veltaria.mo.utils.CommonUtils.formatFileSize(totalSelectedSize);
        this.sizeText.setText(sizeString.substring(0, sizeString.length() - 2));
        unitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
        // A zero kept total means every row was cleaned.
        if(totalSelectedSize == 0){
            cleanButton.setText("清理完毕");
        }else{
            cleanButton.setText("清理");
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.btn_clean:
                // With nothing listed the click does nothing.
                if(totalSize ==0 || deleteBeans.size() == 0 || sizeList.size() == 0){

                }else{
                    // The divider is hidden while rows fly out and is restored in onDismiss.
                    this.listView.setDivider(null);
                    // Row i is dismissed 100*(i+1) ms after the click, so with rows 0 and 2
                    // cleaned, row 0 goes at 100 ms and row 2 at 300 ms.
                    int delayLength = 100;
                    // Descending order keeps sizeList indices valid while entries are removed; any
                    // exception from the removal is swallowed.
                    for(int i = deleteBeans.size() -1 ; i >= 0 ; i--){
                        if(!selectedItems.contains(i)){
                            try {
                                sizeList.remove(i);
                            }catch (Exception e){
                            }
                            final int position = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The bean is read when the runnable runs, not when it is
                                        // posted; any exception there is swallowed.
                                        dismissListener.dismissItem(position, deleteBeans.get(position));
                                    }catch (Exception e){

                                    }
                                }
                            }, delayLength * (i + 1));
                        }
                    }
                    // Files are chosen with the same rule as the rows, using positions not in
                    // selectedItems, and are taken out of filePaths so it stays aligned with the rows.
                    final ArrayList<File> filesToDelete = new ArrayList<>();
                    // Removing from the end and inserting at the front keeps filesToDelete in
                    // ascending order: filePaths [A,B,C] with {1} kept gives [A,C] and leaves [B].
                    for(int i = filePaths.size() - 1 ; i >= 0 ; i --){
                        if(!selectedItems.contains(i)){
                            filesToDelete.add(0, filePaths.remove(i));
                        }
                    }
                    // The folders are deleted on a new thread so the animations are not held up;
                    // each path is logged first.
                    if(filesToDelete.size() != 0){
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for(int i = 0 ; i < filesToDelete.size() ; i ++){
                                    com.veltaria.mo.utils.LogUtils.log("hlb", "删除地址:" + filesToDelete.get(i).getAbsolutePath());
                                    com.veltaria.mo.utils.CommonUtils.deleteFile(filesToDelete.get(i).getAbsolutePath(), false);
                                }
                            }
                        })).start();
                    }

                    // sizeList now holds only kept rows, so this sum is the size left after the
                    // clean.
                    totalSelectedSize = 0;
                    for(int i = 0 ; i < sizeList.size() ; i ++){
                        totalSelectedSize += sizeList.get(i);
                    }

                    // Both ends of the animation are on the scale of the starting unit; the final
                    // formatted size is shown when the animation ends.
                    final String lengthString = com.veltaria.mo.utils.CommonUtils.formatFileSize(totalSize);
                    // Takes the number part of the current total, on the scale of its unit.
                    float startSize = Float.valueOf(lengthString.substring(0, lengthString.length() - 2));
                    final String lengthSizeString = com.veltaria.mo.utils.CommonUtils.formatFileSize(totalSelectedSize);
                    // Scales the start by the kept fraction in the same unit: a start of 10.0 with
                    // a quarter kept ends at 2.5. totalSize is nonzero here because of the guard
                    // above.
                    float endSize = startSize * totalSelectedSize / totalSize;


                    ValueAnimator va = ValueAnimator.ofFloat(startSize, endSize);
                    // 300 ms per deleted folder with a 500 ms floor: one folder gives 500 ms,
                    // three give 900 ms.
                    int animTime = 300 * filesToDelete.size();
                    if(animTime < 500){
                        animTime = 500;
                    }
                    va.setDuration(animTime);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame shows the animated value with one decimal, keeping the
                            // starting unit.
                            sizeText.setText(sizeFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                            unitText.setText(lengthString.substring(lengthString.length() - 2, lengthString.length()));
                        }
                    });
                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At the end the kept total is shown with its own unit, which may
                            // differ from the starting one.
                            sizeText.setText(lengthSizeString.substring(0, lengthSizeString.length() - 2));
                            unitText.setText(lengthSizeString.substring(lengthSizeString.length() - 2, lengthSizeString.length()));
                            // Nothing left to show once every folder was cleaned.
                            if(totalSelectedSize == 0){
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    va.start();

                    // Set right after the animation starts; the listeners use strings captured
                    // before this change.
                    totalSize = totalSelectedSize;
                }
        }
    }


    /**
     * The adapter shows the deleteBeans list without copying it, so changes made in onDismiss
     * appear after notifyDataSetChanged.
     */
    class CacheAdapter extends BaseAdapter {

        /**
         * The same list object as deleteBeans, not a copy.
         */
        private final List<com.veltaria.mo.dto.bean.DeleteBean> items;

        public CacheAdapter(List<com.veltaria.mo.dto.bean.DeleteBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified by position only; getItem and getItemId carry no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when none is recycled; its views are cached in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DeleteCacheActivity.this, R.layout.item_delete_cache, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.lengthView = (TextView) convertView.findViewById(R.id.tv_length);
                holder.checkView = (ImageView)convertView.findViewById(R.id.iv_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            com.veltaria.mo.dto.bean.DeleteBean deleteBean = items.get(position);
            holder.titleView.setText(deleteBean.title);
            holder.contentView.setText(deleteBean.content);
            holder.lengthView.setText(deleteBean.length);

            // A new listener is set on each bind so it captures this row's current position.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Toggles keep state like the row click, but with the select_app drawables:
                    // select_app_null marks a kept row.
                    if(!selectedItems.contains(position)){
                        holder.checkView.setImageResource(R.drawable.select_app_null);
                        selectedItems.add(position);
                    }else {
                        holder.checkView.setImageResource(R.drawable.select_app_sure);
                        selectedItems.remove((Integer) position);
                    }
                }
            });
            // Sets the icon from selectedItems on every bind, since a recycled view may show
            // another row's icon.
            if(selectedItems.contains(position)){
                holder.checkView.setImageResource(R.drawable.select_app_null);
            }else {
                holder.checkView.setImageResource(R.drawable.select_app_sure);
            }
            // After the first dismissal every remaining row is kept, so the kept icon is forced.
            if(cleaning){
                holder.checkView.setImageResource(R.drawable.select_app_null);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's views; the row click handler reads it from the view tag to change the
     * checkbox.
     */
    class ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView lengthView;
        ImageView checkView;
    }
}
