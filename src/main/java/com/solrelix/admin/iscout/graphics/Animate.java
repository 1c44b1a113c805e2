package com.solrelix.admin.iscout.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class Animate {

    /**
     * Rows slide in from the right edge, one after another, on the list's next layout; the
     * callers notify their adapter around this call.
     */
    public static void runLayoutAnimationFromRight(RecyclerView recyclerView) {
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        slide.setDuration(300);
        recyclerView.setLayoutAnimation(new LayoutAnimationController(slide, 0.15f));
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * A round copy of the bitmap: the centred circle as wide as its shorter side, transparent
     * around it.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
