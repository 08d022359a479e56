/*
 * Base for bitmap warp filters: it holds edge-handling and interpolation settings, flattens two
 * arrays of warp lines into flat int arrays, and hands the bitmap to native code in BeautyJNI.
 * filter sets the image and bounds rectangles, calls the onBoundsChanged hook, packs the lines,
 * then picks the nearest-neighbour native call or the second native call by the interpolation
 * setting. The Java pixel helpers read a row-major int array and apply the edge action outside the
 * image.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public abstract class TransformFilter {
    public static final int ZERO = 0;
    public static final int CLAMP = 1;
    public static final int WRAP = 2;
    public static final int RGB_CLAMP = 3;
    public static final int NEAREST_NEIGHBOUR = 0;
    public static final int BILINEAR = 1;

    protected Rect bounds;
    /**
     * Defaults to RGB_CLAMP, so unless changed, samples outside the image take the nearest edge
     * pixel with its top byte cleared.
     */
    protected int edgeAction = RGB_CLAMP;
    protected int interpolation = BILINEAR;
    protected Rect imageRect;

    /**
     * Hook for subclasses, run by filter after bounds is set and before the lines are packed.
     */
    protected void onBoundsChanged(Rect rect) {

    }

    /**
     * Each 8-bit channel is blended on its own: first across X on the top pair (v1, v2) and bottom
     * pair (v3, v4), then across Y, and the result is truncated. For example, fractionX 0.25 with
     * low bytes 0 and 200 gives r1 = 0*0.75 + 200*0.25 = 50.
     */
    private int bilinearInterpolate(float fractionX, float fractionY, int v1, int v2, int v3, int v4) {
        int alpha, red, green, blue;
        float a = 1.0f - fractionX;
        float b = 1.0f - fractionY;

        float r1 = (v1 & 0xff) * a + (v2 & 0xff) * fractionX;
        float r2 = (v3 & 0xff) * a + (v4 & 0xff) * fractionX;
        red = (int) (r1 * b + r2 * fractionY);

        float g1 = ((v1 >> 8) & 0xff) * a + ((v2 >> 8) & 0xff) * fractionX;
        float g2 = ((v3 >> 8) & 0xff) * a + ((v4 >> 8) & 0xff) * fractionX;
        green = (int) (g1 * b + g2 * fractionY);

        float b1 = ((v1 >> 16) & 0xff) * a + ((v2 >> 16) & 0xff) * fractionX;
        float b2 = ((v3 >> 16) & 0xff) * a + ((v4 >> 16) & 0xff) * fractionX;
        blue = (int) (b1 * b + b2 * fractionY);

        float a1 = ((v1 >> 24) & 0xff) * a + ((v2 >> 24) & 0xff) * fractionX;
        float a2 = ((v3 >> 24) & 0xff) * a + ((v4 >> 24) & 0xff) * fractionX;
        alpha = (int) (a1 * b + a2 * fractionY);

        return red | (green << 8) | (blue << 16) | (alpha << 24);
    }

    private int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * In-range coordinates index pixels row-major as x + y*width; others follow edgeAction, and
     * ZERO or any unknown value gives 0.
     */
    private final int getPixel(int[] pixels, int x, int y, int width, int height) {
        if (x >= 0 && x < width && y >= 0 && y < height) {
            return pixels[x + y * width];
        }
        switch (edgeAction) {
            case CLAMP:
                return pixels[clamp(x, 0, width - 1) + clamp(y, 0, height - 1) * width];
            case WRAP:
                // WRAP with x = -1 and width 10 reads column 9.
                return pixels[mod(x, width) + mod(y, height) * width];
            case RGB_CLAMP:
                // Same as CLAMP but with bits 24 to 31 cleared, the byte that bilinearInterpolate
                // treats as alpha.
                return pixels[clamp(x, 0, width - 1) + clamp(y, 0, height - 1) * width] & 0xffffff;
            case ZERO:
            default:
                return 0;
        }
    }

    /**
     * Java division and remainder truncate toward zero, so a negative x leaves a negative r;
     * adding y moves it into [0, y) for positive y. For example, mod(-1, 10) gives r = -1, then 9.
     */
    private double mod(double x, double y) {
        double r = x - y * (int) (x / y);
        return r < 0 ? r + y : r;
    }

    /**
     * An int y of zero throws ArithmeticException from the division.
     */
    private int mod(int x, int y) {
        int r = x - y * (x / y);
        return r < 0 ? r + y : r;
    }

    private float mod(float x, float y) {
        float r = x - y * (int) (x / y);
        return r < 0 ? r + y : r;
    }

    public int getEdgeAction() {
        return edgeAction;
    }

    public int getInterpolation() {
        return interpolation;
    }

    public void setEdgeAction(int edgeAction) {
        this.edgeAction = edgeAction;
    }

    public void setInterpolation(int i) {
        interpolation = i;
    }

    /**
     * The scratch int array is sized by boundingBox.right; the bitmap passed in is returned as the
     * same object.
     */
    protected Bitmap filterNearest(int w, int h, Bitmap pixels, Rect boundingBox, int[] lines, int[] lines2) {
        BeautyJNI.filterPixelsNNJNI(w, h, pixels,
                w, h,
                boundingBox.right,
                boundingBox.bottom,
                boundingBox.left,
                boundingBox.top,
                new int[boundingBox.right],
                new int[4],
                new float[2],
                edgeAction,
                lines,
                lines2);

        return pixels;
    }

    /**
     * Writes the first columns entries of outs into row y of the row-major array v.
     */
    private void setLineRGB(int[] v, int y, int columns, int[] outs) {
        for (int col = 0; col < columns; col++) {
            v[y * columns + col] = outs[col];
        }
    }

    public Bitmap filter(Bitmap src, int width, int height, FieldWarpFilter.Line[] lines, FieldWarpFilter.Line[] lines1) {

        Log.d("DEBUG", "width = " + width + "  height = " + height);

        // Both rectangles cover the whole image, so onBoundsChanged always receives the full width
        // and height.
        imageRect = new Rect(0, 0, width, height);

        bounds = new Rect(0, 0, width, height);
        onBoundsChanged(bounds);

        // Each line takes six ints in the order x1, y1, x2, y2, dx, dy, so line i starts at index
        // i*6.
        int[] lineArray = new int[lines.length * 6];
        for (int i = 0; i < lines.length; i++) {
            lineArray[i * 6] = lines[i].x1;
            lineArray[i * 6 + 1] = lines[i].y1;
            lineArray[i * 6 + 2] = lines[i].x2;
            lineArray[i * 6 + 3] = lines[i].y2;
            lineArray[i * 6 + 4] = lines[i].dx;
            lineArray[i * 6 + 5] = lines[i].dy;
        }

        int[] lineArray2 = new int[lines1.length * 6];
        for (int i = 0; i < lines1.length; i++) {
            lineArray2[i * 6] = lines1[i].x1;
            lineArray2[i * 6 + 1] = lines1[i].y1;
            lineArray2[i * 6 + 2] = lines1[i].x2;
            lineArray2[i * 6 + 3] = lines1[i].y2;
            lineArray2[i * 6 + 4] = lines1[i].dx;
            lineArray2[i * 6 + 5] = lines1[i].dy;
        }
        if (interpolation == NEAREST_NEIGHBOUR) {
            return filterNearest(width,
                    height,
                    src,
                    bounds,
                    lineArray,
                    lineArray2);
        }

        // Any interpolation value other than NEAREST_NEIGHBOUR ends here, and BILINEAR is passed
        // as a constant.
        BeautyJNI.filterPixelsNNJNI2(width,
                height,
                src,
                width,
                height,
                width - 1,
                height - 1,
                bounds.right,
                bounds.bottom,
                bounds.left,
                bounds.top,
                new int[bounds.right],
                new float[2],
                BILINEAR,
                lineArray,
                lineArray2);

        return src;
    }
}
