package com.elvalia.beautylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elvalia.beautylib.FieldWarpFilter.Line;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldWarpFilterTest {

    @Test
    public void equalLinesKeepTheImageAndAMovedLineCarriesThePixelsNearItOnBothPaths() {
        for (int mode : new int[] {TransformFilter.NEAREST_NEIGHBOUR, TransformFilter.BILINEAR}) {
            FieldWarpFilter filter = new FieldWarpFilter();
            filter.setInterpolation(mode);
            filter.setInLines(new Line[] {line(10), line(30)});
            // A null out slot stands for its in line.
            filter.setOutLines(new Line[] {line(10), null});
            Bitmap same = stripes();
            int[] before = pixels(same);
            filter.filter(same, 40, 20);
            assertArrayEquals(before, pixels(same));

            // The red/blue edge follows its line from x 10 to 14; the edge on the fixed line stays.
            filter.setOutLines(new Line[] {line(14), null});
            Bitmap moved = filter.filter(stripes(), 40, 20);
            assertEquals(Color.RED, moved.getPixel(8, 10));
            assertEquals(Color.RED, moved.getPixel(13, 10));
            assertEquals(Color.BLUE, moved.getPixel(14, 10));
            assertEquals(Color.BLUE, moved.getPixel(29, 10));
            assertEquals(Color.GREEN, moved.getPixel(30, 10));
        }
    }

    private static Line line(int x) {
        return new Line(x, 0, x + 1, 19);
    }

    /** Red up to x 10, blue up to x 30, green after. */
    private static Bitmap stripes() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 10 ? Color.RED : x < 30 ? Color.BLUE : Color.GREEN);
            }
        }
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[40 * 20];
        bitmap.getPixels(pixels, 0, 40, 0, 0, 40, 20);
        return pixels;
    }
}
