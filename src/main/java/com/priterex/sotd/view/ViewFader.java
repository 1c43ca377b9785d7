/*
 * Fades views in and out over 150 ms with each view's property animator. A fade-out sets the view
 * GONE when it ends, and a fade-in makes the view VISIBLE before it begins.
 */
package com.priterex.sotd.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewFader {

    public static void fadeOutView(View outView) {
        // An already hidden view is left untouched and keeps whatever alpha it has.
        if (outView.getVisibility() == View.GONE) {
            return;
        }

        if (outView.getAnimation() != null) {
            outView.getAnimation().cancel();
        }

        outView
            .animate()
            .alpha(0f)
            .setDuration(150)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    outView.setVisibility(View.GONE);
                }
            });
    }

    public static void fadeInView(View inView) {
        if (inView.getVisibility() == View.VISIBLE) {
            // A fade-out still running would end by hiding the view, so it is cancelled first.
            inView.animate().setListener(null).cancel();
            inView.setAlpha(1f);
            return;
        }

        // Starting from alpha 0 keeps the view from flashing at full opacity before the fade
        // begins.
        inView.setAlpha(0f);
        inView.setVisibility(View.VISIBLE);

        if (inView.getAnimation() != null) {
            inView.getAnimation().cancel();
        }

        inView
            .animate()
            .alpha(1f)
            .setDuration(150)
            .setListener(null);
    }

}
