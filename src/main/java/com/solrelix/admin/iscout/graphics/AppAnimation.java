package com.solrelix.admin.iscout.graphics;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

public class AppAnimation {

    /**
     * Fades the view out, then makes it GONE and opaque again, so showing it later needs only
     * setVisibility.
     */
    public static void fadeOutAndHide(final View view) {
        view.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }

    /**
     * Counts the text from one number to the other (either way) in a second.
     */
    public static void startCountAnimation(int from, int to, final TextView textView) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
