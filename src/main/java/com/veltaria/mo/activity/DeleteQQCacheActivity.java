/*
 * Shows the disk size of a fixed set of QQ cache directories on external storage, lets the user
 * mark rows to keep, and deletes the rest. initListeners measures each directory. It fills three
 * parallel lists, holding sizes, row beans and File objects, at the same index, skips any
 * directory whose size is zero, and shows the formatted total. Tapping a row or its icon toggles
 * that row's index in selectedPositions, which holds the rows to keep. The clean button then
 * animates the unmarked rows out through FlingDismissListener, deletes their directories on a
 * background thread and animates the total down. onDismiss trims the lists to the kept rows and
 * marks every survivor as kept at its new index.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.dto.bean.DeleteBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.listviewdeleteanimation.DismissCallback;
import com.veltaria.mo.utils.listviewdeleteanimation.FlingDismissListener;
import com.veltaria.mo.utils.listviewdeleteanimation.ListViewWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除QQ缓存的Activity
 */
public class DeleteQQCacheActivity extends BaseActivity implements DismissCallback {

        private ListView listView;
        private Button cleanButton;
        private BeanAdapter adapter;
        /**
         * Wraps listView and reports finished dismissals to onDismiss, because this activity is
         * passed as its callback.
         */
        private FlingDismissListener dismissListener;
        /**
         * Row beans; index i here is the same row as index i of fileSizes and cacheFiles, because
         * initListeners appends to all three together.
         */
        private List<DeleteBean> deleteBeans;
        /**
         * Indices of rows to keep: the clean button deletes every row whose index is absent, so
         * with nothing tapped all rows go.
         */
        private List<Integer> selectedPositions;//选中的位置
        /**
         * onClick trims this list by index before the dismissals run, while deleteBeans and
         * cacheFiles are trimmed later in onDismiss, so for a short time the three lists differ in
         * length.
         */
        private List<Long> fileSizes;//文件的大小
        /**
         * Sum of every scanned size, shown in the header; after a cleanup it is set to the kept
         * total, so a later press starts from there, and a total of zero makes onClick ignore the
         * press.
         */
        private long totalBytes;
        /**
         * Posts the staggered row dismissals back onto the thread that created the activity, so
         * they run after onClick has returned.
         */
        private Handler handler = new Handler();
        private TextView lengthText;
        private TextView unitText;
        /**
         * Set to true once onDismiss has run, and read by getView; initListeners sets it back to
         * false.
         */
        private boolean dismissing;
        private ArrayList<File> cacheFiles;
        private LinearLayout contentView;
        private RelativeLayout emptyView;
        /**
         * Sum of the sizes of the kept rows, computed by onClick; it is the animation's end value
         * and the total that onDismiss shows.
         */
        private long totalSize;
        /**
         * The list's own divider, saved before onClick clears it so that onDismiss can put it
         * back.
         */
        private Drawable divider;

        /**
         * Inflates the screen, binds the views used later and saves the list divider; it starts
         * with the content shown and the empty view hidden, which initListeners may then swap.
         */
        @Override
        protected void initData() {
                addContentView(R.layout.activity_delete_cache);
                setTitle2("QQ缓存清理");
                listView = (ListView) findViewById(R.id.lv_delete_cache);
                cleanButton = (Button) findViewById(R.id.btn_clean);
                lengthText = (TextView) findViewById(R.id.tv_length);
                unitText = (TextView) findViewById(R.id.tv_unit);
                emptyView = (RelativeLayout) findViewById(R.id.tv_no_file);
                contentView = (LinearLayout) findViewById(R.id.ll_delete_file);
                divider = listView.getDivider();
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
        }

        /**
         * Scans the cache directories and builds the list. Each block below follows one pattern:
         * measure the directory, add its size to totalBytes, format it for the row, and only if
         * the size is non-zero append size, bean and File to the three lists. A directory measured
         * as zero therefore leaves no row and adds nothing to the total.
         */
        @Override
        protected void initListeners() {

                // Resetting the state here means every scan starts from empty lists, with no row
                // marked to keep.
                dismissing = false;
                deleteBeans = new ArrayList<>();
                selectedPositions = new ArrayList<>();
                fileSizes = new ArrayList<>();
                cacheFiles = new ArrayList<>();
                totalBytes = 0L;
                dismissListener = new FlingDismissListener(new ListViewWrapper(listView), this);
                //文件路径：/storage/sdcard/Tencent/MobileQQ/head/_hd
                File qqHeadIcon = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/head/_hd");
                long headIconSize = CommonUtils.calculateDirSize(qqHeadIcon);
                totalBytes += headIconSize;
                String headIconString = CommonUtils.formatFileSize(headIconSize);
                LogUtils.log("dev", qqHeadIcon.length() + "");
                DeleteBean qqHeadIconBean = new DeleteBean("用户头像", "清理后不影响使用", headIconString);
                // Size, bean and File are appended together or not at all, which keeps a row's
                // position the same index in all three lists.
                if (headIconSize != 0) {
                        fileSizes.add(headIconSize);
                        deleteBeans.add(qqHeadIconBean);
                        cacheFiles.add(qqHeadIcon);
                }

                // 文件路径：/storage/sdcard/Tencent/QWallet
                File hbImageCache = new File(Environment.getExternalStorageDirectory() + "/Tencent/QWallet");
                long hbImageCacheSize = CommonUtils.calculateDirSize(hbImageCache);
                String hbImageCacheString = CommonUtils.formatFileSize(hbImageCacheSize);
                DeleteBean hbImageCacheBean = new DeleteBean("红包图片缓存", "清理后不影响使用", hbImageCacheString);
                totalBytes += hbImageCacheSize;
                if (hbImageCacheSize != 0) {
                        fileSizes.add(hbImageCacheSize);
                        deleteBeans.add(hbImageCacheBean);
                        cacheFiles.add(hbImageCache);
                }

                //文件路径：/storage/sdcard/Tencent/TMAssistantSDK/Download/com.tencent.mobileqq
                File webImageCache = new File(Environment.getExternalStorageDirectory() + "/Tencent/TMAssistantSDK/Download/com.tencent.mobileqq");
                long webImageCacheSize = CommonUtils.calculateDirSize(webImageCache);
                totalBytes += webImageCacheSize;
                String webCacheString = CommonUtils.formatFileSize(webImageCacheSize);
                DeleteBean webImageCacheBean = new DeleteBean("QQ下载缓存", "清理后不影响使用", webCacheString);
                if (webImageCacheSize != 0) {
                        fileSizes.add(webImageCacheSize);
                        deleteBeans.add(webImageCacheBean);
                        cacheFiles.add(webImageCache);
                }


                File imageCacheFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv/.thumbnails");
                long imageCacheSize = CommonUtils.calculateDirSize(imageCacheFile);
                totalBytes += imageCacheSize;
                String imageCacheString = CommonUtils.formatFileSize(imageCacheSize);
                DeleteBean imageCacheBean = new DeleteBean("图片缩略图", "清理后不影响使用", imageCacheString);
                if (imageCacheSize != 0) {
                        fileSizes.add(imageCacheSize);
                        deleteBeans.add(imageCacheBean);
                        cacheFiles.add(imageCacheFile);
                }

                File qqRpkFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/ArkApp/Install");
                long qqRpkFileSize = CommonUtils.calculateDirSize(qqRpkFile);
                totalBytes += qqRpkFileSize;
                String qqRpkFileSString = CommonUtils.formatFileSize(qqRpkFileSize);
                DeleteBean qqRpkFileSBean = new DeleteBean("QQ下载的安装包", "清理后不影响使用", qqRpkFileSString);
                if (qqRpkFileSize != 0) {
                        fileSizes.add(qqRpkFileSize);
                        deleteBeans.add(qqRpkFileSBean);
                        cacheFiles.add(qqRpkFile);
                }

                File loginLogFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/wtlogin");
                long loginLogFileSize = CommonUtils.calculateDirSize(loginLogFile);
                totalBytes += loginLogFileSize;
                String loginLogFileString = CommonUtils.formatFileSize(loginLogFileSize);
                DeleteBean loginLogFileBean = new DeleteBean("登录日志", "清理后不影响使用", loginLogFileString);
                if (loginLogFileSize != 0) {
                        fileSizes.add(loginLogFileSize);
                        deleteBeans.add(loginLogFileBean);
                        cacheFiles.add(loginLogFile);
                }

                File webViewFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/WebviewCache");
                long webViewFileSize = CommonUtils.calculateDirSize(webViewFile);
                totalBytes += webViewFileSize;
                String webViewFileString = CommonUtils.formatFileSize(webViewFileSize);
                DeleteBean webViewFileBean = new DeleteBean("网页缓存", "清理后不影响使用", webViewFileString);
                if (webViewFileSize != 0) {
                        fileSizes.add(webViewFileSize);
                        deleteBeans.add(webViewFileBean);
                        cacheFiles.add(webViewFile);
                }

                File mobileQQFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/.signatureTemplate");
                long mobileQQSize = CommonUtils.calculateDirSize(mobileQQFile);
                totalBytes += mobileQQSize;
                String mobileQQString = CommonUtils.formatFileSize(mobileQQSize);
                DeleteBean mobileQQBean = new DeleteBean("个人签名版", "清理后不影响使用", mobileQQString);
                if (mobileQQSize != 0) {
                        fileSizes.add(mobileQQSize);
                        deleteBeans.add(mobileQQBean);
                        cacheFiles.add(mobileQQFile);
                }

                File tbsLogFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mobileqq/files/tbslog");
                long tbsLogFileSize = CommonUtils.calculateDirSize(tbsLogFile);
                totalBytes += tbsLogFileSize;
                String tbsLogFileString = CommonUtils.formatFileSize(tbsLogFileSize);
                DeleteBean tbsLogFileBean = new DeleteBean("日志文件", "清理后不影响使用", tbsLogFileString);
                if (tbsLogFileSize != 0) {
                        fileSizes.add(tbsLogFileSize);
                        deleteBeans.add(tbsLogFileBean);
                        cacheFiles.add(tbsLogFile);
                }

                File webviewCheckFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/WebViewCheck");
                long webviewCheckFileSize = CommonUtils.calculateDirSize(webviewCheckFile);
                totalBytes += webviewCheckFileSize;
                String webviewCheckFileString = CommonUtils.formatFileSize(webviewCheckFileSize);
                DeleteBean webviewCheckFileBean = new DeleteBean("配置缓存", "清理后不影响使用", webviewCheckFileString);
                if (webviewCheckFileSize != 0) {
                        fileSizes.add(webviewCheckFileSize);
                        deleteBeans.add(webviewCheckFileBean);
                        cacheFiles.add(webviewCheckFile);
                }

                File qqDataFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/data");
                long qqDataFileSize = CommonUtils.calculateDirSize(qqDataFile);
                totalBytes += qqDataFileSize;
                String qqDataFileString = CommonUtils.formatFileSize(qqDataFileSize);
                DeleteBean qqDataFileBean = new DeleteBean("服务器地址和wifi账号缓存", "清理后不影响使用", qqDataFileString);
                if (qqDataFileSize != 0) {
                        fileSizes.add(qqDataFileSize);
                        deleteBeans.add(qqDataFileBean);
                        cacheFiles.add(qqDataFile);
                }

                File qqCZJGFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/.pendant");
                long qqCZJGFileSize = CommonUtils.calculateDirSize(qqCZJGFile);
                totalBytes += qqCZJGFileSize;
                String qqCZJGFileString = CommonUtils.formatFileSize(qqCZJGFileSize);
                DeleteBean qqCZJGFileBean = new DeleteBean("头像挂件缓存", "清理后不影响使用", qqCZJGFileString);
                if (qqCZJGFileSize != 0) {
                        fileSizes.add(qqCZJGFileSize);
                        deleteBeans.add(qqCZJGFileBean);
                        cacheFiles.add(qqCZJGFile);
                }

                File appImageCacheFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/qzone/.appcenterimgcache");
                long appImageCacheSize = CommonUtils.calculateDirSize(appImageCacheFile);
                totalBytes += appImageCacheSize;
                String appImageCacheString = CommonUtils.formatFileSize(appImageCacheSize);
                DeleteBean appImageCacheBean = new DeleteBean("应用中心图片缓存", "清理后不影响使用", appImageCacheString);

                if (appImageCacheSize != 0) {
                        fileSizes.add(appImageCacheSize);
                        deleteBeans.add(appImageCacheBean);
                        cacheFiles.add(appImageCacheFile);
                }

                // totalBytes is zero only when every measurement returned zero, which means no row
                // was added; the button text then says nothing needs cleaning, and onClick's guard
                // ignores a press.
                if (totalBytes == 0) {
                        contentView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        cleanButton.setText("无需清理");
                } else {
                        contentView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        cleanButton.setText("清理");
                }

                String totalString = CommonUtils.formatFileSize(totalBytes);
                // The formatted text is split so that its last two characters go to unitText and
                // the rest to lengthText; this relies on the text always ending in a two-character
                // unit, so a text such as "3.20MB" would give "3.20" and "MB".
                lengthText.setText(totalString.substring(0, totalString.length() - 2));
                unitText.setText(totalString.substring(totalString.length() - 2, totalString.length()));
                // The adapter holds this same list object, so the removals made in onDismiss show
                // up after notifyDataSetChanged.
                adapter = new BeanAdapter(deleteBeans);
                listView.setAdapter(adapter);
        }

        /**
         * Wires the clean button to this activity's onClick and makes a tap on a row toggle
         * whether that row is kept.
         */
        @Override
        protected void afterInit() {
                cleanButton.setOnClickListener(this);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                VdsAgent.onItemClick(this, parent, view, position, id);
                                // The ViewHolder that getView set as the row's tag gives direct
                                // access to the row's icon.
                                final ViewHolder holder = (ViewHolder) view.getTag();
                                // An index not yet in the list becomes kept and one already in it
                                // is released, so a second tap returns the row to being deleted.
                                if (!selectedPositions.contains(position)) {
                                        holder.icon.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        selectedPositions.add(position);
                                } else {
                                        holder.icon.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        // The Integer cast makes this remove the value position
                                        // rather than the element at index position; without it,
                                        // tapping row 0 would drop whichever index had been added
                                        // first.
                                        selectedPositions.remove((Integer) position);
                                }
                        }
                });
        }

        /**
         * Runs the cleanup: unkept rows are dismissed with a staggered animation, their
         * directories are deleted on a worker thread, and the total is animated down to the kept
         * size. The guard skips all of this when nothing was found or an earlier cleanup left zero
         * bytes, so pressing again after a full cleanup does nothing.
         */
        @Override
        @Instrumented
        public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switch (v.getId()) {
                        case R.id.btn_clean:
                                if (totalBytes != 0 && deleteBeans.size() != 0 && fileSizes.size() != 0) {
                                        try {
                                                // The divider is hidden while rows animate out;
                                                // onDismiss restores it.
                                                listView.setDivider(null);
                                                //从列表删除
                                                for (int i = deleteBeans.size() - 1; i >= 0; i--) {
                                                        // Walking from the last index down lets
                                                        // fileSizes.remove(i) drop entries by index without
                                                        // shifting those still to be visited. Each unkept
                                                        // row is dismissed (i + 1) * 100 ms later, so unkept
                                                        // rows 0, 1 and 2 leave at 100, 200 and 300 ms, top
                                                        // row first.
                                                        if (!selectedPositions.contains(i)) {
                                                                fileSizes.remove(i);
                                                                final int position = i;
                                                                handler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                                try {
                                                                                        // Exceptions thrown by a dismissal are caught and
                                                                                        // ignored, so one row that fails does not stop the
                                                                                        // others.
                                                                                        dismissListener
                                                                                                .dismissItem(position, deleteBeans.get(position));
                                                                                } catch (Exception e) {

                                                                                }
                                                                        }
                                                                }, (i + 1) * 100);
                                                        }
                                                }
                                                //从文件系统删除

                                                //放一个线程进行删除
                                                final ArrayList<File> deleteFiles = new ArrayList<>();
                                                // The indices here match the list rows because
                                                // cacheFiles was filled alongside deleteBeans; this
                                                // loop runs before onDismiss trims cacheFiles, so
                                                // the indices still refer to the original rows.
                                                for (int i = 0; i < cacheFiles.size(); i++) {
                                                        if (!selectedPositions.contains(i)) {
                                                                deleteFiles.add(cacheFiles.get(i));
                                                        }
                                                }

                                                // When every row was kept there is nothing to
                                                // delete, so neither the thread nor the animation
                                                // runs and totalBytes is left unchanged.
                                                if (deleteFiles.size() != 0) {
                                                        // Deletion runs off the UI thread so that large
                                                        // directories do not block the screen; the thread is
                                                        // started and not waited on, so the header and the
                                                        // rows update while deletion may still be running.
                                                        new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                        for (int i = 0; i < deleteFiles.size(); i++) {
                                                                                LogUtils.log("dev", "删除地址:" + deleteFiles.get(i).getAbsolutePath());
                                                                                CommonUtils.deleteFile(deleteFiles.get(i).getAbsolutePath(), false);
                                                                        }
                                                                }
                                                        }).start();


                                                        //计算总的大小,进行属性动画
                                                        totalSize = 0;
                                                        // The result is the combined size of the entries
                                                        // that were kept.
                                                        for (int i = 0; i < fileSizes.size(); i++) {
                                                                totalSize += fileSizes.get(i);
                                                        }
                                                        // The animation runs over the byte counts, and each
                                                        // frame is formatted and split again, so the number
                                                        // and the unit change together.
                                                        ValueAnimator va = ValueAnimator.ofFloat(totalBytes, totalSize);
                                                        // The animation lasts 300 ms per deleted directory,
                                                        // with a floor of 500 ms: one directory gives 300,
                                                        // raised to 500, and four give 1200.
                                                        int duration = deleteFiles.size() * 300;
                                                        va.setDuration(duration < 500 ? 500 : duration);
                                                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                                @Override
                                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                                        // The animated byte count is formatted and split into
                                                                        // number and unit as in initListeners.
                                                                        String frameString = CommonUtils.formatFileSize((long) Float.parseFloat(animation.getAnimatedValue().toString()));
                                                                        lengthText.setText(frameString.substring(0, frameString.length() - 2));
                                                                        unitText.setText(frameString.substring(frameString.length() - 2, frameString.length()));
                                                                }
                                                        });
                                                        // Only the end event is used; the other three
                                                        // callbacks are left empty.
                                                        va.addListener(new Animator.AnimatorListener() {
                                                                @Override
                                                                public void onAnimationStart(Animator animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                        // With nothing kept, the empty view is shown once
                                                                        // the count has reached zero.
                                                                        if (totalSize == 0) {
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
                                                        // totalBytes is updated right after start because
                                                        // the animator already holds its start value; the
                                                        // next press's guard and animation then begin from
                                                        // the kept total.
                                                        totalBytes = totalSize;
                                                }
                                        } catch (Exception e) {

                                        }

                                }
                                break;
                }
        }

        /**
         * Called back by FlingDismissListener for dismissed rows. It restores the divider and
         * removes unkept rows from deleteBeans and cacheFiles, working from the top index down so
         * that each removal does not shift the indices still to check. It then marks every
         * surviving row as kept at its new index. Because selectedPositions afterwards covers
         * every remaining index, a later call removes nothing more.
         */
        @Override
        public void onDismiss(@NonNull ViewGroup listView,
                              @NonNull FlingDismissListener.DismissEntry[] dismissEntries) {
                dismissing = true;
                DeleteQQCacheActivity.this.listView.setDivider(divider);
                DeleteQQCacheActivity.this.listView.setDividerHeight(1);
                // 删除未选中的
                for (int i = deleteBeans.size() - 1; i >= 0; i--) {
                        if (!selectedPositions.contains(i)) {
                                deleteBeans.remove(i);
                                cacheFiles.remove(i);
                        }
                }
                // 清空选择后重新选中剩余的所有条目
                selectedPositions.clear();
                // Survivors move to new indices after the removals, so the old indices no longer
                // match; refilling with 0 to n-1 keeps them all marked. For example, keeping only
                // old row 2 of 4 leaves one row, now at index 0, so the list becomes [0].
                for (int i = 0; i < deleteBeans.size(); i++) {
                        selectedPositions.add(i);
                }
                adapter.notifyDataSetChanged();
                // The display is split into number and unit from totalSize, the kept total. This
                // sets the final number and unit.
                String totalString = CommonUtils.formatFileSize(totalSize);
                lengthText.setText(totalString.substring(0, totalString.length() - 2));
                unitText.setText(totalString.substring(totalString.length() - 2, totalString.length()));
                // The button says cleaning is finished when nothing was kept; otherwise it stays
                // ready, and a later press deletes only the rows the user then unmarks.
                if (totalSize == 0) {
                        cleanButton.setText("清理完毕");
                } else {
                        cleanButton.setText("清理");
                }
        }

        /**
         * Caches one row's views so that getView and the row-click handler avoid repeated
         * findViewById calls; getView stores it as the row view's tag.
         */
        class ViewHolder {
                TextView title;
                TextView content;
                TextView length;
                ImageView icon;
        }

        /**
         * Renders the beans list and reads the activity's selectedPositions to pick each row's
         * icon.
         */
        class BeanAdapter extends BaseAdapter {
                private final List<DeleteBean> beans;

                public BeanAdapter(List<DeleteBean> beans) {
                        this.beans = beans;
                }

                @Override
                public int getCount() {
                        return beans.size();
                }

                @Override
                public Object getItem(int position) {
                        return null;
                }

                @Override
                public long getItemId(int position) {
                        return 0;
                }

                /**
                 * Reuses convertView when one is given, otherwise inflates a row and attaches a
                 * new ViewHolder. The icon's click listener is replaced on every bind, so it
                 * toggles the position now shown rather than the one the recycled view showed
                 * before.
                 */
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        ViewHolder viewHolder;
                        if (convertView == null) {
                                viewHolder = new ViewHolder();
                                convertView = View
                                        .inflate(DeleteQQCacheActivity.this, R.layout.item_delete_cache, null);
                                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
                                viewHolder.length = (TextView) convertView.findViewById(R.id.tv_length);
                                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_click);
                                convertView.setTag(viewHolder);
                        } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                        }

                        DeleteBean bean = beans.get(position);
                        viewHolder.title.setText(bean.title);
                        viewHolder.content.setText(bean.content);
                        viewHolder.length.setText(bean.length);
                        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        // Tapping the icon toggles the same selection as tapping
                                        // the row, and it switches the icon to match the rule used
                                        // below when a row is bound.
                                        if (!selectedPositions.contains(position)) {
                                                viewHolder.icon.setImageResource(R.drawable.select_app_null);
                                                selectedPositions.add(position);
                                        } else {
                                                viewHolder.icon.setImageResource(R.drawable.select_app_sure);
                                                // As in afterInit, the cast makes this remove by
                                                // value, not by index.
                                                selectedPositions.remove((Integer) position);
                                        }
                                }
                        });

                        // The icon is set from selectedPositions on every bind, so a recycled view
                        // never keeps the icon of the row it showed before.
                        if (selectedPositions.contains(position)) {
                                viewHolder.icon.setImageResource(R.drawable.select_app_null);
                        } else {
                                viewHolder.icon.setImageResource(R.drawable.select_app_sure);
                        }

                        // This runs after the normal icon choice, so once a dismissal has happened
                        // every row still marked kept shows the kept icon.
                        if (dismissing && selectedPositions.contains(position)) {
                                viewHolder.icon.setImageResource(R.drawable.select_app_null);
                        }

                        return convertView;
                }
        }
}
