/*
 * Drives the app under Robolectric the way a user would. The launcher activity is built from the
 * package's launch intent, the agreement dialog is accepted, and the main looper is advanced until
 * the splash starts its next activity. That activity is then built from the intent the splash
 * sent, given two seconds of looper time, and its visible view tree is printed and drawn to a PNG.
 */
package com.cytaria.step.quick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): plays the host's part. Opens the launcher activity, agrees, lets the
 * splash finish, then prints the main screen's texts and saves a screenshot under target/.
 * Not part of the test run (surefire excludes it); run it with -Dtest=AppRunner.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner extends AppTestBase {
    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Relies on the agreement dialog being the latest dialog shown by the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        long end = System.currentTimeMillis() + 15_000;
        Intent next;
        // Stops as soon as the splash has started an activity or after 15 s of real time; each
        // round adds 100 ms of looper time.
        while ((next = shadowOf(splash).peekNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            runFor(splash, 100);
        }
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Twenty rounds give the main screen 2 s of looper time to load and lay out before it is
        // read.
        for (int i = 0; i < 20; i++) runFor(main, 100);
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // The decor view must already be laid out, since Bitmap.createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/main-screen.png");
    }

    /** Lets the screen's clock and the server's replies move on, as the host would. */
    private static void runFor(Activity activity, long millis) throws InterruptedException {
        // idleFor runs the tasks that fall due as the clock advances; the short real sleep lets
        // work on other threads post its results.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(10);
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
