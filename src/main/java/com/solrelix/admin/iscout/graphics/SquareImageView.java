/*
 * Image view that always measures as a square whose side is the width the parent assigns, so
 * height follows width whatever the image's proportions.
 */
package com.solrelix.admin.iscout.graphics;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);
        // The superclass pass must run first so getMeasuredWidth holds the resolved width; the
        // height it computed is then overwritten.
        int w = getMeasuredWidth();
        setMeasuredDimension(w,w);
    }
}
