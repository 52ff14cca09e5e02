/*
 * Shows a grid of image or video thumbnails and handles taps on them, choosing behaviour from the
 * inherited fileType string: "pic", "video", "my" or "sfs". placeItem, loadImage, loadThumb and
 * onItemClick override hooks of NineGridLayout and fill in how each cell is drawn and opened. The
 * inherited miniPics map ties some URLs to another URL that is loaded in their place. In "sfs"
 * grids a URL that is a key in miniPics is treated as a video. Taps start ImagePagerActivity,
 * VideoPlayActivity or a video intent built by FileIntentUtils.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.ImagePagerActivity;
import com.veltaria.mo.activity.VideoPlayActivity;
import com.veltaria.mo.dto.bean.VideoItem;
import com.veltaria.mo.utils.FileIntentUtils;
import com.veltaria.mo.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NineGridTestLayout extends NineGridLayout {

    public NineGridTestLayout(Context context) {
        super(context);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a play icon on top of a cell when that cell holds a video; the cell's own image is
     * loaded elsewhere.
     */
    @Override
    protected void placeItem(int left, int top,int right, int bottom, int size, float spacing, int[] gridPosition, String url) {

        int iconLeft = left / 2 + gridPosition[0] * size;
        int iconTop = top / 2 + gridPosition[1] * size;

        //修改图标尺寸
        int bianlong_x = 88;
        int bianlong_y = 88;


        int itemWith2 = left + bianlong_x;
        int itemHeight2 = top + bianlong_y;

        // position of the play icon inside the grid cell
        iconLeft = (int) ((size + spacing + size) * gridPosition[1]) / 2 + Math.abs(size - 88) / 2 - 35;
        // Both corner values are recomputed from the cell's row and column, so the offsets worked
        // out above are discarded. Here gridPosition[1] drives iconLeft and gridPosition[0] drives
        // iconTop.
        iconTop = (int) ((size + spacing + size) * gridPosition[0]) / 2 + Math.abs(size - 88) / 2 - 30;

        // The icon is size/2 pixels square. With size 20 the icon spans 10 pixels each way.
        int iconRight = iconLeft + size / 2;
        int iconBottom = iconTop + size / 2;

        // With size 200, spacing 10 and gridPosition {1, 2}, iconLeft is 820/2 + 112/2 - 35 = 431
        // and iconTop is 410/2 + 56 - 30 = 231, giving a 100-pixel icon. Only "video" grids, and
        // "sfs" grids whose URL is a key in miniPics, get the icon; every other type adds nothing.
        if ("video".equals(fileType)) {
            // 如果是视频需要加一个图标
            ImageView videoImage = new ImageView(context);
            videoImage.setImageResource(R.drawable.play);
            videoImage.layout(iconLeft, iconTop, iconRight, iconBottom);
            addView(videoImage);

        } else if("sfs".equals(fileType) && miniPics.containsKey(url)){

            // 如果是视频需要加一个图标
            ImageView videoImage = new ImageView(context);
            videoImage.setImageResource(R.drawable.play);
            videoImage.layout(iconLeft, iconTop, iconRight, iconBottom);
            addView(videoImage);
        }

    }

    /**
     * Opens the viewer that fits the tapped cell, with the full list so the viewer can page
     * between items.
     */
    @Override
    protected void onItemClick(int currentPosition, String url, List<String> imageList , int gride_position) {
        // Any exception raised while building or starting an intent, including a failed cast of
        // imageList, is logged and swallowed, so a bad tap leaves the grid as it was.
        try {
            if ("pic".equals(fileType)) {
                openImagePager(currentPosition, (ArrayList<String>) imageList, gride_position);
            } else if ("video".equals(fileType)) {
                // Every path in the list becomes a VideoItem, and the tapped position is passed
                // unchanged as the start index.
                ArrayList<VideoItem> videoItems = new ArrayList<>();
                for (String videoPath : imageList) {
                    VideoItem item = new VideoItem();
                    item.setPath(videoPath);
                    videoItems.add(item);
                }
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("videoItems", videoItems);
                intent.putExtra("position", currentPosition);
                context.startActivity(intent);
            } else if ("my".equals(fileType)) {
                // Here a URL ending in "mp4" is played through the intent from FileIntentUtils;
                // any other URL opens the image pager.
                if (!url.endsWith("mp4")) {
                    openImagePager(currentPosition, (ArrayList<String>) imageList, gride_position);
                } else if (url.endsWith("mp4")) {
                    Intent intent = FileIntentUtils.getVideoFileIntent(url);
                    context.startActivity(intent);
                }
            } else if("sfs".equals(fileType)){

                // The playlist comes from miniPics keys, not from imageList, so the start index
                // has to be found again within those keys.
                if(miniPics.containsKey(url)){
                    int index = 0;
                    ArrayList<VideoItem> videoItems = new ArrayList<>();
                    Iterator<String> sfsIterator = miniPics.keySet().iterator();
                    // i counts the keys that precede the match, in the map's key iteration order.
                    // With keys a, b, c and url b: a makes i 1, b sets index to 1, and c makes i
                    // 2.
                    int i =0 ;
                    while(sfsIterator.hasNext()){
                        String videoPath = sfsIterator.next();
                        VideoItem item = new VideoItem();
                        item.setPath(videoPath);
                        videoItems.add(item);
                        if(videoPath.equals(url)){
                            index = i;
                        }else{
                            i++;
                        }
                    }

                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("videoItems", videoItems);
                    intent.putExtra("position", index);
                    context.startActivity(intent);
                }else{
                    // An "sfs" URL with no miniPics entry is treated as a still image.
                    openImagePager(currentPosition, (ArrayList<String>) imageList, gride_position);
                }
            }
        } catch (Exception e) {
            LogUtils.log("hlb", "NineGridTestLayout onItemClick error: " + e);
        }
    }

    /**
     * Starts ImagePagerActivity with the list and start index. image_type is 1 for "pic", 2 for
     * "sfs" and not put at all for other types.
     */
    protected void openImagePager(int currentPosition, ArrayList<String> imageList, int gride_position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        if ("pic".equals(fileType)) {
            intent.putExtra("image_type", 1);
        }else if("sfs".equals(fileType)){
            intent.putExtra("image_type", 2);
            ArrayList<String> miniImages = new  ArrayList<String>();
            Iterator<String> keyIterator = miniPics.keySet().iterator();
            while (keyIterator.hasNext()){
                miniImages.add(keyIterator.next());
            }
            // Removes every miniPics key from the list that was passed in. The caller's list
            // object is changed in place, since it is not copied first.
            imageList.removeAll(miniImages);
        }
        intent.putExtra("image_urls", imageList);
        intent.putExtra("image_index", currentPosition);

        LogUtils.log("hlb", "PicFragementEventda打开图片查看器" + gride_position);
        // The extra key is spelled "gride_postion", and anything reading it must use that exact
        // spelling.
        intent.putExtra("gride_postion", gride_position);
        context.startActivity(intent);
    }

    /**
     * Picks what to load from fileType and returns false on every path. For "my" URLs ending in
     * ".mp4", and "sfs" URLs found in miniPics, the miniPics value is loaded in place of the URL.
     * "pic" loads and "sfs" still-image loads skip the disk cache. Any other fileType loads
     * nothing.
     */
    @Override
    protected boolean loadImage(RatioImageView imageView, String url, int width) {
        if ("pic".equals(fileType)) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(imageView);
        } else if ("video".equals(fileType)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(url).centerCrop().dontAnimate().crossFade().placeholder(R.drawable.banner_default).into(imageView);
        } else if ("my".equals(fileType)) {
            if (url.endsWith(".mp4")) {
                Glide.with(context).load(miniPics.get(url)).placeholder(R.drawable.banner_default).dontAnimate().into(imageView);
            } else {
                Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().into(imageView);
            }
        } else if ("sfs".equals(fileType)) {
            LogUtils.log("hlb", "朋友圈视频:" + url);
            if (miniPics.containsKey(url)) {
                String miniurl = miniPics.get(url);
                Glide.with(context).load(miniurl).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(imageView);
            } else {
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(imageView);
            }
        }
        return false;
    }

    /**
     * Uses the same source choice as loadImage. It differs only in display options: "pic" uses
     * crossFade, and "my" still images are centre-cropped.
     */
    @Override
    protected void loadThumb(RatioImageView imageView, String url, int position) {
        if ("pic".equals(fileType)) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.banner_default).crossFade().centerCrop().into(imageView);
        } else if ("video".equals(fileType)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().crossFade().centerCrop().into(imageView);
        } else if ("my".equals(fileType)) {
            if (url.endsWith(".mp4")) {
                Glide.with(context).load(miniPics.get(url)).placeholder(R.drawable.banner_default).dontAnimate().into(imageView);
            } else {
                Glide.with(context).load(url).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(imageView);
            }
        } else if ("sfs".equals(fileType)) {
            if (miniPics.containsKey(url)) {
                LogUtils.log("hlb", "朋友圈视频:" + url);
                String miniurl = miniPics.get(url);
                Glide.with(context).load(miniurl).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(imageView);
            } else {
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.banner_default).dontAnimate().centerCrop().into(imageView);
            }
        }
    }

}
