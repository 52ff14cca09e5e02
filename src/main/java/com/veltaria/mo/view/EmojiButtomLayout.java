/*
 * A footer view for a pull-to-refresh layout. Each constructor inflates a loading layout into this
 * FrameLayout and starts the rotate animation from resources on its image, at constant speed. The
 * refresh callbacks are left empty, so the footer looks the same whatever the pull progress or
 * state. getView hands this layout itself to the host.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;

public class EmojiButtomLayout extends FrameLayout implements com.lcodecore.tkrefreshlayout.IBottomView {
    public EmojiButtomLayout(Context context) {
        super(context);
        initLoadingAnimation();
    }

    public EmojiButtomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingAnimation();
    }

    /**
     * Runs once per instance, from either constructor, so the animation is already playing before
     * the host attaches the view.
     */
    private void initLoadingAnimation() {
        // Inflated with a null parent and then added through addView, so the child gets
        // FrameLayout's default layout params rather than any from the layout's root tag.
        View view = View.inflate(getContext(), R.layout.view_emoji_loading, null);
        ImageView imageview = (ImageView) view.findViewById(R.id.emoji_loading_progressbar);
        addView(view);
        //加载动画
        Animation animation = AnimationUtils.loadAnimation(MoApplication.getInstance(), R.anim.anim_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        //设定匀速
        animation.setInterpolator(linearInterpolator);
        imageview.startAnimation(animation);
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void reset() {

    }

    @Override
    public View getView() {
        return this;
    }
}
