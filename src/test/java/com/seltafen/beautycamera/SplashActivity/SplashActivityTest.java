/*
 * Launches the splash screen and checks that its title is animated and set in the asset font, and
 * that nothing starts before 5 s pass. After that the splash must start MainActivity1 and finish,
 * MainActivity1 must start the home screen, and the home screen must build from that intent.
 */
package com.seltafen.beautycamera.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import com.seltafen.beautycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsBlinkingTitleThenLeadsToHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView title = splash.findViewById(R.id.text);
        assertNotNull(title.getAnimation());
        // The title measures as the asset font does, not as the default one.
        String word = title.getText().toString();
        // The title's paint is copied so only the typeface differs. Equal width with font_1.otf
        // and a different width with the default face show which font the title uses.
        Paint font = new Paint(title.getPaint());
        font.setTypeface(Typeface.createFromAsset(splash.getAssets(), "font_1.otf"));
        assertEquals(font.measureText(word), title.getPaint().measureText(word), 0.01f);
        font.setTypeface(Typeface.DEFAULT);
        assertNotEquals(font.measureText(word), title.getPaint().measureText(word), 0.01f);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Idling 5 s of main-looper time runs the delayed hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        // The interstitial stand-in never loads, so nothing else is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class, next).setup().get();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainsplshActivity.class.getName(), home.getComponent().getClassName());
        // Building home from the forwarded intent only checks that setup completes without
        // throwing.
        Robolectric.buildActivity(MainsplshActivity.class, home).setup();
    }
}
