/*
 * Shows one image full-screen with pinch zoom, plus a bottom bar that offers share, delete and
 * file details. onCreate reads the arguments that newInstance stored. onCreateView then finds the
 * views, attaches the zoom helper and wires the listeners, in that order, because the tap listener
 * lives on the helper. onActivityCreated loads the image with Glide. Tapping the image toggles the
 * bottom bar together with the window's fullscreen flags. Delete removes the file on a background
 * thread and posts the page position on EventBus; share opens an action sheet whose entries launch
 * specific apps or send a generic ACTION_SEND intent.
 */
package com.veltaria.mo.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.event.LevelHolder;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.ShareActionSheet;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.photoview.PhotoViewAttacher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片的手势放大缩小等处理.
 */
@Instrumented
public class ImageDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Path of the image. The same string is handed to Glide, opened as a File, decoded for its
     * bounds and deleted, so it is used as a local file path throughout.
     */
    private String imageUrl;
    private ImageView imageView;
    private TextView shareButton, deleteButton, detailButton;
    private ProgressBar progressBar;
    private PhotoViewAttacher photoViewAttacher;
    /**
     * Index of this page, sent in the LevelHolder event after a delete. It stays 0 when the
     * fragment has no arguments.
     */
    private int position;
    private View rootView, bottomSelectBar;

    /**
     * Keeps url and position in the arguments bundle rather than in fields, so they survive the
     * system recreating the fragment. onCreate reads them back under the same keys.
     */
    public static ImageDetailFragment newInstance(String url, int position) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    /**
     * Only the fullscreen-related flags are toggled; every other existing window flag is kept.
     */
    private void setFullScreen(boolean isFullscreen) {
        // The attributes object is changed in place and then passed back through setAttributes,
        // which makes the window apply the new flags.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        if (isFullscreen) {
            // Entering fullscreen also clears FLAG_FORCE_NOT_FULLSCREEN, because that flag
            // overrides FLAG_FULLSCREEN and would keep the screen decorations shown.
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        } else {
            // Leaving fullscreen does the reverse. FLAG_LAYOUT_IN_SCREEN is set in both branches,
            // so the content is laid out against the whole screen either way.
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * Looks the views up in rootView. It must therefore run after inflation and before
     * setupPhotoView, which needs imageView.
     */
    private void initViews() {
        imageView = (ImageView) rootView.findViewById(R.id.image);
        bottomSelectBar = rootView.findViewById(R.id.ll_buttom_select);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        shareButton = (TextView) rootView.findViewById(R.id.tv_share);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        detailButton = (TextView) rootView.findViewById(R.id.tv_detail);
    }

    /**
     * Attaches zoom and gesture handling to imageView and starts in fullscreen. setListeners
     * depends on photoViewAttacher being created here first.
     */
    private void setupPhotoView() {
        photoViewAttacher = new PhotoViewAttacher(imageView);
        setFullScreen(true);
    }

    private void setListeners() {
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The bar's current visibility decides the branch, so no separate state flag is
                // kept. For example, a tap while the bar is shown hides it and enters fullscreen;
                // the next tap shows it and leaves fullscreen.
                if (bottomSelectBar.getVisibility() == View.VISIBLE) {
                    bottomSelectBar.setVisibility(View.GONE);
                    setFullScreen(true);
                } else {
                    bottomSelectBar.setVisibility(View.VISIBLE);
                    setFullScreen(false);
                }
            }
        });
    }

    private void showFileDetail() {
        // The file name is the text after the last slash, e.g. "/sdcard/pics/a.jpg" gives "a.jpg".
        // A path without a slash is used whole.
        String[] strings = imageUrl.split("\\/");
        String fileName = strings[strings.length - 1];
        // For a path that does not exist, File.length() and lastModified() both return 0, so the
        // dialog shows a zero size and the epoch time instead of failing.
        File file = new File(imageUrl);
        String fileSizeStr = CommonUtils.formatFileSize(file.length());
        String modifiedTime = DateUtils.formatSlashDateTime(file.lastModified());

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header to fill outWidth and outHeight, without
        // allocating the bitmap. If decoding fails, both are -1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUrl, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;

        OptionPickerDialog dialog = new OptionPickerDialog(getActivity(), R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
        dialog.show();

        TextView tv_img_title = (TextView) dialog.findViewById(R.id.tv_img_title);
        TextView tv_img_location = (TextView) dialog.findViewById(R.id.tv_img_location);
        TextView tv_img_size = (TextView) dialog.findViewById(R.id.tv_img_size);
        TextView tv_img_time = (TextView) dialog.findViewById(R.id.tv_img_time);
        TextView tv_img_ratio = (TextView) dialog.findViewById(R.id.tv_img_ratio);

        tv_img_title.setText(fileName + "");
        tv_img_location.setText(imageUrl + "");
        tv_img_size.setText(fileSizeStr + "");
        tv_img_time.setText(modifiedTime + "");
        // Shown as width × height, e.g. "1080 × 1920" for a portrait photo.
        tv_img_ratio.setText(width + " × " + height);
    }

    /**
     * Bottom confirmation dialog: only the confirm button deletes the file, and the other button
     * just dismisses it.
     */
    private void showDeleteDialog() {
        final PermissionDialog dialog = new PermissionDialog(getActivity());
        dialog.showAtBottom();
        dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除该图片?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // On confirm, the bar is hidden, deletion starts off the UI thread, and the
                // LevelHolder event with this page's position is posted without waiting for the
                // file to be gone.
                bottomSelectBar.setVisibility(View.GONE);
                new DeleteFileThread().start();
                dialog.dismiss();
                EventBus.getDefault().post(new LevelHolder(position));
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });

    }

    /**
     * 删除文件的子线程.
     */
    private class DeleteFileThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Checks that the file exists first, so a file that is already removed is skipped.
            File file = new File(imageUrl);
            if (file.exists()) {
                file.delete();
            }

        }
    }

    /**
     * Builds a five-entry action sheet. Entries 1 to 4 first ask CommonUtils.getLaunchInfo whether
     * the target package has a launch entry and show a toast instead of sharing when it returns
     * null. Entry 5 shares without any check.
     */
    public void showShareDialog() {
        //微信朋友圈  微信好友  qq好友  钉钉好友
        ShareActionSheet sheet = new ShareActionSheet(getActivity()).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {
                        if (CommonUtils.getLaunchInfo("com.tencent.mm", getActivity()) == null) {
                            CommonUtils.showToastOnUiThread("微信尚未安装");
                        } else {
                            shareToWechatMoments(new File(imageUrl));
                        }
                    }
                }, 1)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {

                        if (CommonUtils.getLaunchInfo("com.tencent.mm", getActivity()) == null) {
                            CommonUtils.showToastOnUiThread("微信尚未安装");
                        } else {
                            shareToWechatFriend(new File(imageUrl));
                        }
                    }
                }, 2)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {

                        if (CommonUtils.getLaunchInfo("com.tencent.mobileqq", getActivity()) == null) {
                            CommonUtils.showToastOnUiThread("QQ尚未安装");
                        } else {
                            shareToQq(new File(imageUrl));
                        }
                    }
                }, 3)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {

                        if (CommonUtils.getLaunchInfo("com.alibaba.android.rimet", getActivity()) == null) {
                            CommonUtils.showToastOnUiThread("钉钉尚未安装");
                        } else {
                            // This entry has no fixed component. shareToAppByName searches the
                            // installed ACTION_SEND targets for an activity whose name contains
                            // the given class name.
                            shareToAppByName(new File(imageUrl), "com.alibaba.android.rimet.biz.BokuiActivity");
                        }
                    }
                }, 4)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {
                        shareToOthers(imageUrl);
                    }
                }, 5)
                .setTexts("微信朋友圈", "微信好友", "QQ好友", "钉钉好友", "其他");
        // hideSystem is called before the sheet is shown whenever the fourth entry's package has
        // no launch entry.
        if (CommonUtils.getLaunchInfo("com.alibaba.android.rimet", getActivity()) == null) {
            sheet.hideSystem();
        }
        sheet.show();
    }

    /**
     * Targets one fixed activity of another app, which is why callers check the install first. The
     * image goes in EXTRA_STREAM as a file Uri.
     */
    public void shareToWechatMoments(File pic) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
        startActivity(intent);
    }

    public void shareToAppByName(File pic, String targetActivity) {
        boolean found = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        final PackageManager packageManager = getActivity().getPackageManager();//包管理器
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY); //通过queryIntentActivities获取符合intent的信息
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Every candidate activity name is logged while searching.
                LogUtils.log("hlb", "测试分享:" + info.activityInfo.name);
                if (info.activityInfo.name.contains(targetActivity)) {
                    found = true;
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
                    // Both package and class are set, so the intent reaches only the matched
                    // activity.
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                }
            }
        }
        if (!found) {
            return;
        } else {
            startActivity(intent);
        }
    }

    /**
     * 发送图片到其他app,系统的相关程序处理工作
     *
     * @param imagePath 要发送的图片路径
     */
    public void shareToOthers(String imagePath) {
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(shareIntent);
    }

    /**
     * Same shape as shareToWechatMoments, but aimed at a different fixed activity of the same
     * package.
     */
    public void shareToWechatFriend(File pic) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
        startActivity(intent);
    }

    /**
     * Same pattern again, aimed at a third package's fixed activity and with a non-empty
     * Kdescription extra.
     */
    public void shareToQq(File pic) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "一键分享到QQ");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView is already set. SOURCE keeps the original data in
        // the disk cache, dontAnimate skips the transition, and centerCrop fills the view.
        Glide.with(getActivity()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().centerCrop().into(imageView);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Dispatches by view id for the three bottom-bar buttons registered in setListeners; any
        // other id does nothing.
        switch (view.getId()) {
            case R.id.tv_share:
                showShareDialog();
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            case R.id.tv_detail:

                showFileDetail();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fragment keeps a null imageUrl and a position of 0.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        position = getArguments() != null ? getArguments().getInt("position") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views first, then the attacher on imageView, then the listeners that need
        // both.
        rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        initViews();
        setupPhotoView();
        setListeners();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This override and the lifecycle overrides below only forward the event to VdsAgent after
        // the normal superclass call.
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }
}
