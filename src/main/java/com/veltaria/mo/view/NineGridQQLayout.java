/*
 * Fills the grid with Glide-loaded pictures and routes taps to a viewer, both chosen by fileType:
 * "QQpic" shows images, "QQVideo" shows videos, "my" mixes them by file ending, and "sfs" mixes
 * them by whether the path is a miniPics key, whose value then serves as the thumbnail. placeItem
 * adds a play icon over video cells, and onItemClick opens ImagePagerActivity through
 * openImagePager, VideoPlayActivity or a system video viewer. loadImage and loadThumb apply the
 * same per-type Glide requests, and any other fileType value loads and opens nothing here.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.ImagePagerActivity;
import com.veltaria.mo.activity.VideoPlayActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.VideoItem;
import com.veltaria.mo.utils.FileIntentUtils;
import com.veltaria.mo.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NineGridQQLayout extends NineGridLayout {

    public NineGridQQLayout(Context context) {
        super(context);
    }

    public NineGridQQLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void placeItem(int left, int top, int right, int bottom, int size, float spacing, int[] gridPosition,
                             String url) {//单独绘制列表上的视频显示图片
       int top_offset= left/2  +  gridPosition[0]*size;
       int left_offset=top/2   +  gridPosition[1]*size;
       int top_big=left+88;
       int left_big = top+88;
        //设置小图的偏移量  35+；30+
        int iconLeft =(int) ((size + spacing + size) * gridPosition[1])/2 + Math.abs(size - 88) / 2-35;
        int iconTop =(int) ((size + spacing + size) * gridPosition[0])/2 + Math.abs(size - 88) / 2-30;
        int iconRight = iconLeft + size / 2;
        int iconBottom = iconTop + size / 2;
         // Every "QQVideo" cell gets the play icon; an "sfs" cell gets it only when its path is a
         // miniPics key, and other types get none.
         if("QQVideo".equals(fileType)){
             ImageView videoView = new ImageView(context);
             videoView.setImageResource(R.drawable.play);
             videoView.layout(iconLeft, iconTop, iconRight, iconBottom);
             addView(videoView);
         }else if("sfs".equals(fileType)){
             if(miniPics.containsKey(url)){
                 ImageView videoView = new ImageView(context);
                 videoView.setImageResource(R.drawable.play);
                 videoView.layout(iconLeft, iconTop, iconRight, iconBottom);
                 addView(videoView);
             }
         }
    }

    @Override
    protected void onItemClick(int index, String url, List<String> urls,int position) {
        try {

            if("QQpic".equals(fileType)){
                // The cast holds on the click path, where the base class passes its own ArrayList
                // of paths.
                openImagePager(index, (ArrayList<String>) urls, position);
            }else if("QQVideo".equals(fileType)){
                // Each path becomes a VideoItem, so the player receives the whole list and starts
                // at the tapped index.
                ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
                for(String p :urls){
                    VideoItem tempItem = new VideoItem();
                    tempItem.setPath(p);
                    videoItems.add(tempItem);
                }
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("videoItems", videoItems);
                intent.putExtra("position", index);
                context.startActivity(intent);
            }else if("my".equals(fileType)){
                // A "my" path ending in "mp4" opens through the intent FileIntentUtils builds for
                // a video file; any other path opens in the image pager.
                if (!url.endsWith("mp4"))
                    openImagePager(index, (ArrayList<String>) urls, position);
                else if (url.endsWith("mp4")) {
                    Intent it = FileIntentUtils.getVideoFileIntent(url);
                    context.startActivity(it);
                }
            }else if("sfs".equals(fileType)){
                if(miniPics.containsKey(url)){
                    LogUtils.info("hlb", "视频地址:" + url);
                    Uri uri = Uri.fromFile(new File(url));
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.putExtra(Intent.EXTRA_STREAM, uri);
                    intent1.setDataAndType(uri, "video/*");
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The video is started from the application object, which is not an Activity,
                    // so FLAG_ACTIVITY_NEW_TASK is needed for startActivity.
                    MoApplication.getInstance().startActivity(intent1);
                }else{
                    openImagePager(index, (ArrayList<String>) urls, position);
                }
            }
        } catch (Exception e) {
            // Any failure while opening a viewer, such as no app handling the intent, is printed
            // and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Tags the request with image_type 1 for "QQpic" and 2 for "sfs", and sends the paths, the
     * tapped index and the row position as extras.
     */
    protected void openImagePager(int index, ArrayList<String> urls, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);

        // 图片列表
        if("QQpic".equals(fileType)){
            intent.putExtra("image_type", 1);
        }else if("sfs".equals(fileType)){ //发送的图片过滤掉视频列表对应的mini
            intent.putExtra("image_type", 2);
            // For "sfs", every miniPics key is removed from the list passed in, so video paths are
            // not handed to the pager; on the click path that list is the layout's own url list.
            List<String> temp = new ArrayList<String>();
            for(String t : miniPics.keySet()){
                 temp.add(t);
            }
             urls.removeAll(temp);
        }
         intent.putExtra("image_urls", urls);// 图片地址集合
        intent.putExtra("image_index", index);// 点击的图片的索引值
        LogUtils.info("hlb","PicFragementEventda"+"打开图片查看器"+position);
        //所在列表项的位置
        intent.putExtra("gride_postion", position);
        context.startActivity(intent);
    }


    @Override
    protected boolean loadImage(RatioImageView iv, String url, int width) {
        if ("QQpic".equals(fileType)) {
            // SOURCE disk caching keeps the original file data in Glide's cache for "QQpic"
            // pictures.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.banner_default)
                    .crossFade().centerCrop().into(iv);
        }else if("QQVideo".equals(fileType)){
              Glide.with(context).load(url).centerCrop().dontAnimate().crossFade().placeholder(R.drawable.banner_default).into(iv);
        }else if("my".equals(fileType)){
             if(url.endsWith(".mp4")){
                // For a "my" video, the picture comes from the thumbnail mapped in miniPics rather
                // than from the video path.
                Glide.with(context).load(miniPics.get(url)).placeholder(R.drawable.banner_default).dontAnimate().into(iv);
             }else{
                 Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().into(iv);
             }
        }else if("sfs".equals(fileType)){
                LogUtils.info("hlb", "朋友圈视频:" + url);
                // An "sfs" video shows its mapped thumbnail; any other path is loaded as an image
                // itself.
                if (miniPics.containsKey(url)) {
                    String path = miniPics.get(url);
                    //加载视频缩略图
                    Glide.with(context).load(path).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(iv);
                } else {
                    Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(iv);
                }
        }

        // Always reports false, whatever was loaded.
        return false;
    }

    @Override
    protected void loadThumb(RatioImageView iv, String url, int index) {
        // Called by the base class for every cell, so these requests decide what each grid cell
        // shows.
        if ("QQpic".equals(fileType)) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.banner_default)
                    .crossFade().centerCrop().into(iv);
        }else if("QQVideo".equals(fileType)){
            Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().crossFade().centerCrop().into(iv);
        }else if("my".equals(fileType)){
            if(url.endsWith(".mp4")){
                Glide.with(context).load(miniPics.get(url)).placeholder(R.drawable.banner_default).dontAnimate().into(iv);
            }else{
                Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(iv);
            }
        }else if("sfs".equals(fileType)){
                if(miniPics.containsKey(url)){
                    LogUtils.info("hlb", "朋友圈视频:" + url);
                    String path = miniPics.get(url);
                    Glide.with(context).load(path).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(iv);
                }else{
                    Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(iv);
                }

        }
    }

}
