/*
 * Plays a brief grow-and-shrink pulse on any view, running on the view's own animation.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class LikeAnimator {

    /** A short pulse of the view: scale 1 -> 1.3 -> 1 around its centre. */
    public static void setup(Context ctx, View view) {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(150);
        // One repeat in REVERSE mode plays the growth backwards, so the view ends at its normal
        // size after 2 x 150 = 300 ms.
        pulse.setRepeatCount(1);
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }
}
