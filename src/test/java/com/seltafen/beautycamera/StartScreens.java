/*
 * Follows the launch chain one activity at a time. It builds each activity from the previous one's
 * started intent, saves its screen, advances 5 s of looper time and takes the next started intent.
 * The chain stops at the home screen or when nothing more is started. The loop index prefixes each
 * PNG name so the files sort in launch order.
 */
package com.seltafen.beautycamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.seltafen.beautycamera.SplashActivity.MainsplshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, hosted by Robolectric (README: mvn -q test -Dtest=StartScreens). It is no
 * *Test class, so the plain test run skips it. It launches what the manifest declares as
 * MAIN/LAUNCHER, lets the 5 s of splash pass, follows each started activity to the home screen
 * and writes every screen it passes to target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreens {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no launcher activity is declared; the loop
        // then never runs and the final assertion fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = null;
        for (int i = 0; intent != null && !(activity instanceof MainsplshActivity); i++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs posted layout work so the screenshot shows the laid-out screen.
            shadowOf(Looper.getMainLooper()).idle();
            save(activity, new File(dir, String.format("%02d-%s.png", i, cls.getSimpleName())));
            // The splash hands over after 5 s (Handler.postDelayed).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(activity instanceof MainsplshActivity);
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects zero, which an unlaid decor view
        // reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
