/*
 * Checks Utility's image-sizing math against hand-worked numbers: the decode sample size, the
 * largest side that fits both memory and a bound, and the package test for ads. Memory
 * expectations are recomputed from the memory class and the native heap figures. They are compared
 * with tolerances because allocation moves between reads.
 */
package com.seltafen.beautycamera.photoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void sampleSizeFollowsTheShorterSideRoundedUp() {
        assertEquals(2, sampleSize(3000, 2000, 1000, 1000));
        // The ratios for 2000x3000 against 800x600 are 2.5 and 5; the smaller, 2.5, rounds up to
        // 3. For 1200x500 against 1000x1000 they are 1.2 and 0.5, so the result is 1.
        assertEquals(3, sampleSize(2000, 3000, 800, 600));
        assertEquals(1, sampleSize(1200, 500, 1000, 1000));
        assertEquals(1, sampleSize(800, 600, 1000, 1000));
    }

    @Test
    public void maxSizeFitsTheMemoryAndTheCap() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryClass(2000);
        double free = 2000.0 * 1024 * 1024 - Debug.getNativeHeapAllocatedSize();
        // A 2000 MB memory class makes the memory share, sqrt(free / 40), the result. The
        // tolerance is 1 % of it.
        assertEquals(Math.sqrt(free / 40), Utility.maxSizeForDimension(app), Math.sqrt(free / 40) / 100);

        // The home screen's bounds cap the side, divided by sqrt(count).
        assertEquals(650, Utility.maxSizeForDimension(app, 1, 650));
        // Four images bounded by 100 get 100 / sqrt(4) = 50.
        assertEquals(50, Utility.maxSizeForDimension(app, 4, 100));
        // A huge bound leaves the memory share, sqrt(left / (count * 30)), or * 160 up to Honeycomb.
        memoryBound(app, 30);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so finally restores it and other tests keep the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.HONEYCOMB);
        try {
            memoryBound(app, 160);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void adsShowOnlyForColorMePackages() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Utility.shouldShowAds(app));
        assertTrue(Utility.shouldShowAds(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.studio.ColorMe.free";
            }
        }));
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return Utility.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    /** The memory left may change while the call runs, so the side must lie between the two reads. */
    private static void memoryBound(Application app, int divider) {
        double before = Utility.getLeftSizeOfMemory();
        int side = Utility.maxSizeForDimension(app, 2, 1e7f);
        double after = Utility.getLeftSizeOfMemory();
        // With count 2 and divider 30 the side is sqrt(left / 60). The lower bound is truncated
        // and shrunk by 1 %, and the upper one grown by 1 %.
        assertTrue(side >= (int) (Math.sqrt(Math.min(before, after) / (2 * divider)) * 0.99));
        assertTrue(side <= Math.sqrt(Math.max(before, after) / (2 * divider)) * 1.01);
    }
}
