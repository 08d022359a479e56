/*
 * Renders views into bitmaps to check corner clipping. The first child of the home layout's promo
 * area must have transparent corners and a transparent area outside each arc, while the edge
 * pixels between arcs stay white. A RoundCornerFrameLayout built without a radius must draw its
 * child right into the corner.
 */
package com.seltafen.beautycamera.SplashActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltafen.beautycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundCornerFrameLayoutTest {

    @Test
    public void homePromoCardHasRoundedCornersAndRadiusZeroStaysSquare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View home = LayoutInflater.from(activity).inflate(R.layout.activity_splash2, null);
        View card = ((ViewGroup) home.findViewById(R.id.llAd)).getChildAt(0);
        Bitmap shot = draw(card);
        // 12 dp in pixels at the test density. At density 1, r = 12: (0, 6) lies outside the
        // top-left arc, and (0, 12) is where the straight left edge starts.
        int r = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        int w = shot.getWidth(), h = shot.getHeight();
        // Corners and the arc's outside are cut; the edges between the arcs keep the white card.
        assertEquals(0, Color.alpha(shot.getPixel(0, 0)));
        assertEquals(0, Color.alpha(shot.getPixel(w - 1, h - 1)));
        assertEquals(0, Color.alpha(shot.getPixel(0, r / 2)));
        assertEquals(Color.WHITE, shot.getPixel(0, r));
        assertEquals(Color.WHITE, shot.getPixel(w / 2, 0));

        RoundCornerFrameLayout square = new RoundCornerFrameLayout(activity);
        View child = new View(activity);
        child.setBackgroundColor(Color.WHITE);
        square.addView(child, new ViewGroup.LayoutParams(-1, 100));
        assertEquals(Color.WHITE, draw(square).getPixel(0, 0));
    }

    /**
     * Measures at exactly 200 px wide with unspecified height so the view picks its own height. It
     * then lays the view out at the origin and draws it into a bitmap of that size; a zero
     * measured size would make createBitmap throw.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
