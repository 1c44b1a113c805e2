/*
 * Launches the app under Robolectric from whichever activity the package manager resolves for a
 * main/launcher intent. It then rebuilds each activity that screen starts until no start is
 * pending, so the activity left at the end is the one a user would land on. After each setup the
 * main looper is idled before the next start is looked up, so that starts posted from lifecycle
 * callbacks are caught. The final window's decor view is then walked for texts and drawn into a
 * bitmap.
 */
package com.solrelix.admin.iscout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android would, from the launcher activity that the manifest
 * declares, follows the activities it starts to the one that stays, prints its name and visible
 * texts, and saves a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The intent is limited to the app's own package, so only its own launcher activities
        // resolve; get(0) takes the first one and throws if the manifest declares none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs work that setup posted to the main looper, such as a redirect to another screen,
        // before the loop checks for started activities.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so the loop ends once the newest
        // activity has started nothing; the intent is passed on so the new screen gets its extras.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // The bitmap takes the decor view's laid-out size, and createBitmap rejects a width or
        // height of zero, so this needs setup to have laid out the window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        assertNotNull(activity);
    }

    /**
     * Depth-first in child order; isShown is false when the view or any ancestor is not visible,
     * so returning here skips a hidden group's whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // A TextView with text prints it; an empty one prints its hint in brackets instead, and
        // one with neither prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
