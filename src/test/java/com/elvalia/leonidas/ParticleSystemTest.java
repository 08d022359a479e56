/*
 * Exercises the particle library in two ways. One-shot emits a burst whose overlay view is drawn
 * from the window decor and read by pixel alpha. An animated particle is driven by update with
 * rising and then reset times, and the test checks which frame bitmap is current and when update
 * reports the particle as ended.
 */
package com.elvalia.leonidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.seltafen.beautycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {

    @Test
    public void oneShotDrawsItsParticlesAtTheEmitter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View emitter = new View(activity);
        activity.setContentView(emitter);
        // Idling the main looper lets the content view be laid out, so the emitter has a size and
        // window location before oneShot reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        new ParticleSystem(activity, 5, R.drawable.beauty_ic_manual_anim, 1000)
                .setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f)
                .setFadeOut(200)
                .oneShot(emitter, 5);
        // The system's drawing surface is expected as the last child added to the decor view.
        View field = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(field instanceof ParticleField);

        // At their start every particle lies on the emitter's centre.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(shot));
        int[] at = new int[2];
        emitter.getLocationInWindow(at);
        assertEquals(255, Color.alpha(shot.getPixel(at[0] + emitter.getWidth() / 2, at[1] + emitter.getHeight() / 2)));
        assertEquals(0, Color.alpha(shot.getPixel(0, 0)));
    }

    @Test
    public void animatedParticlePicksTheFrameOfTheElapsedTimeAndStopsWhenOneShot() {
        Bitmap[] frames = new Bitmap[3];
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < 3; i++) {
            frames[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            animation.addFrame(new BitmapDrawable(null, frames[i]), i < 2 ? 100 : 50);
        }
        AnimatedParticle particle = new AnimatedParticle(animation);
        particle.mTimeToLive = 1000;
        particle.mModifiers = new ArrayList<>();
        // The frames last 100, 100 and 50 ms, a 250 ms loop. So 99 lands in frame 0, 100 in frame
        // 1 and 249 in frame 2. 600 wraps to 600 - 500 = 100, which is frame 1.
        long[] times = {99, 100, 249, 600};
        int[] expected = {0, 1, 2, 1};
        for (int i = 0; i < times.length; i++) {
            assertTrue(particle.update(times[i]));
            assertSame(frames[expected[i]], particle.mBitmap);
        }
        assertFalse(particle.update(1001));

        animation.setOneShot(true);
        assertTrue(particle.update(249));
        // Once the animation is one-shot, times past the 250 ms total no longer wrap: 251 ends the
        // particle, and the bitmap stays on the last frame.
        assertFalse(particle.update(251));
        assertSame(frames[2], particle.mBitmap);
    }
}
