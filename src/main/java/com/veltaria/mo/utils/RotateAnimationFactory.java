/*
 * Builds a full-turn rotation about a view's centre with linear speed, restarting from 0 degrees
 * on each repeat.
 */
package com.veltaria.mo.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RotateAnimationFactory {

    public static RotateAnimation createRotateAnimation(boolean clockwise, long duration, boolean visable, int repeatCount) {
        int initDegrees;
        // Positive 360 turns clockwise and -360 counter-clockwise.
        if (clockwise) {
            initDegrees = 360;
        } else {
            initDegrees = -360;
        }
        // Pivots of 0.5 of the view's own width and height put the axis at its centre.
        RotateAnimation rotate1 = new RotateAnimation(0, initDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate1.setInterpolator(lin);
        rotate1.setDuration(duration);
        // true keeps the final angle after the animation ends.
        rotate1.setFillAfter(visable);
        // Animation.INFINITE spins endlessly; a count of 2 plays three turns.
        rotate1.setRepeatCount(repeatCount);
        rotate1.setRepeatMode(Animation.RESTART);
        return rotate1;
    }
}
