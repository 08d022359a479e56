/*
 * Retouches faces in a bitmap. Landmark lists become Paths, and Paths with a bitmap give clipped
 * Rects. The effect methods then read the pixels in those Rects, work on them as ARGB int arrays
 * or with Canvas blend modes, and draw the result back at the Rect's corner. Callers keep the
 * order path, then bounds, then effect, and the rect must lie inside the bitmap. featherBitmap,
 * removeDarkCircles and brightenEyes call setBitmap on a caller's Canvas, so that canvas stays
 * pointed at the new bitmap afterwards. The private box blur serves both the skin map and acne
 * removal; the private blend serves the colour tools.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Image helpers of the beauty tools. Pixel arrays are ARGB ints. Levels come from the seek bars
 * (0..25) unless a method says otherwise; level 0 leaves the image as it is.
 */
public class BeautyHelper {

    /**
     * Every level scaling below divides by this, so level 25 gives the full effect (alpha 255 in
     * smoothenFace, 35 % pull in enlargeEyes).
     */
    private static final int MAX_LEVEL = 25;

    // Foundation tones, light to dark. Entry 0 is blended in soft light (BaseTask passes mode 2).
    public static int[] colorPaletteBase = {0xFFFFE9DC, 0xFFF6D7C3, 0xFFEFC8A8, 0xFFE3B48F, 0xFFD6A07A,
            0xFFC68B63, 0xFFA86F4C, 0xFF8A5A3C};
    public static int[] colorPaletteBlush = {0xFFFF8A95, 0xFFF7707E, 0xFFE85A71, 0xFFFF9A7A, 0xFFF08070,
            0xFFD9667A, 0xFFC2185B, 0xFFFFB6C1};
    public static int[] colorPaletteEyeColor = {0xFF3A7BD5, 0xFF3C9D5D, 0xFF8E6B3E, 0xFF6B4226, 0xFF8A9BA8,
            0xFF7E57C2, 0xFF26A69A, 0xFFC8902E};
    public static int[] colorPaletteLip = {0xFFD32F2F, 0xFFC2185B, 0xFFE57373, 0xFFAD1457, 0xFF8E2442,
            0xFFFF7043, 0xFFF06292, 0xFFB5534C};

    /**
     * Closed polygon through the landmarks in list order.
     */
    public static Path drawPath(List<Landmark> landmarks) {
        Path path = new Path();
        // An empty list leaves the loop unrun, and the result is an empty path; a single landmark
        // gives a one-point path.
        for (int i = 0; i < landmarks.size(); i++) {
            PointF p = landmarks.get(i).getPosition();
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Smooth closed curve for the under-eye area: quadratic segments between the midpoints, with
     * the landmarks as control points, so the patch has no corners.
     */
    public static Path drawPathForDarkCircle(List<Landmark> landmarks) {
        Path path = new Path();
        int n = landmarks.size();
        // Needs at least one landmark. The curve starts at the midpoint of the last and first
        // points, so the final segment (i = n - 1, control point last, end at the midpoint of last
        // and first) lands exactly on the start, and close adds no straight edge. For four square
        // corners the curve passes through the four edge midpoints and bends towards each corner.
        PointF last = landmarks.get(n - 1).getPosition();
        PointF first = landmarks.get(0).getPosition();
        path.moveTo((last.x + first.x) / 2, (last.y + first.y) / 2);
        for (int i = 0; i < n; i++) {
            PointF p = landmarks.get(i).getPosition();
            PointF q = landmarks.get((i + 1) % n).getPosition();
            path.quadTo(p.x, p.y, (p.x + q.x) / 2, (p.y + q.y) / 2);
        }
        path.close();
        return path;
    }

    public static Rect computeBounds(Path path, Bitmap bitmap) {
        return computeBoundsWithRadius(path, bitmap, 0);
    }

    /**
     * The path's bounds grown by radius on each side, clipped to the bitmap.
     */
    public static Rect computeBoundsWithRadius(Path path, Bitmap bitmap, int radius) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect rect = new Rect();
        // roundOut floors left and top and ceils right and bottom, so the integer rect covers
        // every partly covered pixel; the negative inset then grows it. Example: bounds 10.3..50.7
        // across with radius 5 give 10..51, then 5..56, before clipping.
        bounds.roundOut(rect);
        rect.inset(-radius, -radius);
        // Clipping to the bitmap keeps later getPixels and drawBitmap work on this rect inside the
        // image.
        rect.set(Math.max(0, rect.left), Math.max(0, rect.top),
                Math.min(bitmap.getWidth(), rect.right), Math.min(bitmap.getHeight(), rect.bottom));
        return rect;
    }

    /**
     * Opaque mean colour of the bitmap's pixels in rect.
     */
    public static int getAverageColor(Bitmap bitmap, Rect rect) {
        int[] pixels = new int[rect.width() * rect.height()];
        // The stride equals the rect width, so the rows pack into the array with no gaps.
        bitmap.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
        long r = 0, g = 0, b = 0;
        // Alpha is ignored, and each channel is summed in a long.
        for (int p : pixels) {
            r += p >> 16 & 255;
            g += p >> 8 & 255;
            b += p & 255;
        }
        // For an empty rect the sums stay 0 and the divisor is 1, so the result is opaque black,
        // not a division by zero.
        int n = Math.max(1, pixels.length);
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /**
     * Makes dst (rect's size) the corrected patch: src's pixels in rect, with every pixel inside
     * path (src coordinates) that is darker than paint's colour lifted towards it (LIGHTEN), soft
     * at the edge. Pixels already lighter than that colour stay.
     */
    public static void featherBitmap(Canvas canvas, Path path, Rect rect, Bitmap src, Bitmap dst, Paint paint) {
        canvas.setBitmap(dst);
        // Shifting src by the rect's corner puts the rect's top-left pixel at dst's origin. The
        // path is shifted by the same amount below, so path and pixels line up.
        canvas.drawBitmap(src, -rect.left, -rect.top, null);
        Paint feather = new Paint(paint);
        feather.setAntiAlias(true);
        feather.setStyle(Paint.Style.FILL);
        // The blur radius is a sixth of the patch's shorter side, so the soft edge scales with the
        // patch.
        feather.setMaskFilter(new BlurMaskFilter(softRadius(rect.width(), rect.height()), BlurMaskFilter.Blur.NORMAL));
        feather.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        // save and restore undo the translate, so the canvas leaves this method with no transform.
        canvas.save();
        canvas.translate(-rect.left, -rect.top);
        canvas.drawPath(path, feather);
        canvas.restore();
    }

    /**
     * Returns a new bitmap the size of patch: the patch (from featherBitmap) inside path (patch
     * coordinates), opaque up to 80 % at level 25 and transparent elsewhere, for the caller to
     * draw over the image at the patch's place. colorPaint only lends its settings to the mask;
     * srcInPaint must use SRC_IN.
     */
    public static Bitmap removeDarkCircles(Canvas canvas, Bitmap patch, Path path, Paint colorPaint, Paint srcInPaint, int level) {
        // A fresh transparent bitmap, so pixels outside the mask keep alpha 0.
        Bitmap result = Bitmap.createBitmap(patch.getWidth(), patch.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        Paint mask = new Paint(colorPaint);
        // Clearing the xfermode makes the mask draw with plain SRC_OVER, whatever mode colorPaint
        // carried.
        mask.setXfermode(null);
        mask.setStyle(Paint.Style.FILL);
        mask.setAntiAlias(true);
        mask.setMaskFilter(new BlurMaskFilter(softRadius(patch.getWidth(), patch.getHeight()), BlurMaskFilter.Blur.NORMAL));
        // Level scales the mask alpha up to 204. Level 25 gives 25 * 204 / 25 = 204 (80 %), and
        // level 10 gives 2040 / 25 = 81.
        mask.setAlpha(Math.min(255, level * 204 / MAX_LEVEL));
        canvas.drawPath(path, mask);
        // SRC_IN keeps the patch only where the mask was drawn, scaled by the mask's alpha, so
        // both the blurred edge and the level carry over to the result.
        canvas.drawBitmap(patch, 0, 0, srcInPaint);
        return result;
    }

    private static float softRadius(int w, int h) {
        // A sixth of the shorter side, never below 1 because BlurMaskFilter needs a radius above
        // 0. A 60 x 30 patch gives 5; a 4 x 4 patch gives 1.
        return Math.max(1f, Math.min(w, h) / 6f);
    }

    /**
     * Smooths the face at rect over what canvas holds (the unsmoothed face): the detail layer
     * (how far each pixel lies below the smoothed layer) is ADDed at level/25 strength, lifting
     * spots and pores, then the smoothed layer is laid on at half that. addPaint lends its flags;
     * the ADD mode is set here.
     */
    public static void smoothenFace(Canvas canvas, Bitmap smooth, Bitmap detail, Rect rect, int level, Paint addPaint) {
        // Level 10 gives 255 * 10 / 25 = 102 for the detail layer and 51 for the smoothed layer.
        int alpha = Math.min(255, level * 255 / MAX_LEVEL);
        Paint add = new Paint(addPaint);
        // ADD sums each channel of detail onto the canvas pixel, saturating at 255.
        add.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        add.setAlpha(alpha);
        // Both layers are placed at rect's top-left corner in canvas coordinates.
        canvas.drawBitmap(detail, rect.left, rect.top, add);
        // A fresh paint with only bitmap filtering, so addPaint's ADD mode does not carry over to
        // this ordinary draw.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha / 2);
        canvas.drawBitmap(smooth, rect.left, rect.top, paint);
    }

    /**
     * Covers the spots of the acne map (rect's size; how far each skin pixel lies below its
     * surroundings, see getSkinRegionMap) with the locally blurred src. The threshold falls as level rises, so more
     * spots go; level 0 changes nothing.
     */
    public static void autoAcneRemove(Canvas canvas, Bitmap src, Bitmap acne, Rect rect, int level, Paint paint) {
        // Negative levels also return here, before any pixels are read.
        if (level <= 0) {
            return;
        }
        int w = rect.width();
        int h = rect.height();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, rect.left, rect.top, w, h);
        // blurred holds the fill colours. pixels is then reused for the acne map, which must be w
        // x h.
        int[] blurred = boxBlur(pixels, w, h, blurRadius(w, h));
        acne.getPixels(pixels, 0, w, 0, 0, w, h);
        // Integer maths: level 1 gives 48 - 46 / 25 = 47, and level 25 gives 48 - 46 = 2.
        int threshold = 48 - level * 46 / MAX_LEVEL;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The strongest channel of the map is taken as the spot's depth.
            int spot = Math.max(p >> 16 & 255, Math.max(p >> 8 & 255, p & 255));
            // Alpha ramps from 0 at the threshold to full 8 steps above it. At level 25, a depth
            // of 6 gives (6 - 2) * 32 = 128, half cover.
            int alpha = Math.min(255, Math.max(0, (spot - threshold) * 32));
            // The blurred colour takes that alpha, so flat skin below the threshold stays fully
            // transparent and untouched.
            pixels[i] = alpha << 24 | blurred[i] & 0xFFFFFF;
        }
        // The cover layer goes through paint at rect's corner, over what canvas already holds.
        canvas.drawBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), rect.left, rect.top, paint);
    }

    /**
     * Bulges the eye region: inside the circle inscribed in rect, around the eye landmarks' centre,
     * each pixel takes the colour of a point nearer the centre, up to 35 % nearer at level 25.
     * bitmap is read, canvas (on the same image) written.
     */
    public static void enlargeEyes(Canvas canvas, Bitmap bitmap, List<Landmark> eye, Rect rect, int level, Paint paint) {
        int w = rect.width();
        int h = rect.height();
        int[] src = new int[w * h];
        int[] out = new int[w * h];
        // Samples come from src and writes go to out, so every sample is an unwarped pixel.
        bitmap.getPixels(src, 0, w, rect.left, rect.top, w, h);
        PointF c = center(eye);
        float cx = c.x - rect.left;
        float cy = c.y - rect.top;
        // r2 is the squared radius of the circle inscribed in rect. d2 below is the squared
        // distance over r2, so 1 marks the circle's edge.
        float r2 = (Math.min(w, h) / 2f) * (Math.min(w, h) / 2f);
        float strength = 0.35f * level / MAX_LEVEL;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float d2 = (dx * dx + dy * dy) / r2;
                // f shrinks the offset from the centre most at the centre (to 1 - strength) and
                // not at all at the edge, so the warp has no seam. At level 25, a pixel half-way
                // out (d2 0.25) samples from 1 - 0.35 * 0.75 = 0.7375 of its distance.
                float f = d2 < 1 ? 1 - strength * (1 - d2) : 1;
                // Each output pixel pulls from a point further in, which spreads the middle
                // outwards. The clamps keep samples inside the rect when the centre lies near its
                // border.
                int sx = Math.min(w - 1, Math.max(0, Math.round(cx + dx * f)));
                int sy = Math.min(h - 1, Math.max(0, Math.round(cy + dy * f)));
                out[y * w + x] = src[sy * w + sx];
            }
        }
        canvas.drawBitmap(Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888), rect.left, rect.top, paint);
    }

    /**
     * Brightens one eye. workCanvas (any Canvas; its bitmap is replaced) masks src to path (rect
     * coordinates) and lifts it by a colour matrix; the result goes onto canvas at rect. level is
     * 0..50 here (twice the bar); width and height are the image's, which set the edge softness.
     */
    public static void brightenEyes(Canvas canvas, Canvas workCanvas, Bitmap src, Path path, Rect rect, int width, int height, Paint paint, int level) {
        // A new transparent bitmap of rect's size holds first the mask and then the lifted eye.
        Bitmap eye = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        workCanvas.setBitmap(eye);
        Paint mask = new Paint(paint);
        // Full alpha makes the mask opaque inside the path whatever paint's alpha was. The blur is
        // a 300th of the image's shorter side, for example 3 for a 1200 x 900 image.
        mask.setAlpha(255);
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1f, Math.min(width, height) / 300f), BlurMaskFilter.Blur.NORMAL));
        workCanvas.drawPath(path, mask);
        // Channel scale and offset: level 50 gives 1.2 and +30, level 25 gives 1.1 and +15, and
        // level 0 gives 1 and 0, which leaves the colours as they are.
        float s = 1 + 0.2f * level / 50f;
        float t = 30f * level / 50f;
        Paint lift = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A 4 x 5 colour matrix in row order: each of R, G and B becomes s times itself plus t,
        // and the last row passes alpha through unchanged.
        lift.setColorFilter(new ColorMatrixColorFilter(new float[]{s, 0, 0, 0, t, 0, s, 0, 0, t, 0, 0, s, 0, t, 0, 0, 0, 1, 0}));
        // SRC_IN keeps src only where the mask was drawn, and takes the mask's soft alpha.
        lift.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        workCanvas.drawBitmap(src, -rect.left, -rect.top, lift);
        // The null paint draws with SRC_OVER, so the soft edge blends into the image.
        canvas.drawBitmap(eye, rect.left, rect.top, null);
    }

    /**
     * Square around the eye's centre for enlargeEyes: half side 0.8 eye widths, but no further
     * than the top of the nose, so the bulge never reaches the other eye. Clipped to the bitmap;
     * empty when there is no eye.
     */
    public static Rect getEyeRectanglePositions(List<Landmark> eye, List<Landmark> nose, Bitmap bitmap) {
        // The empty-list check also keeps center from averaging no points.
        if (eye.size() == 0) {
            return new Rect();
        }
        PointF c = center(eye);
        // Only the x extent is measured; the square's half side comes from the eye's width.
        float left = c.x;
        float right = c.x;
        for (Landmark l : eye) {
            left = Math.min(left, l.getPosition().x);
            right = Math.max(right, l.getPosition().x);
        }
        // Example: eye landmarks spanning 40 px give a half side of 32.
        float r = (right - left) * 0.8f;
        if (nose.size() != 0) {
            PointF top = nose.get(0).getPosition();
            // The distance from the eye centre to the first nose landmark caps the half side. At
            // 25 px, it cuts 32 down to 25.
            r = Math.min(r, (float) Math.hypot(top.x - c.x, top.y - c.y));
        }
        // The int casts truncate. Clipping can leave the rect non-square near the image border,
        // and enlargeEyes then uses the shorter side for its circle.
        return new Rect(Math.max(0, (int) (c.x - r)), Math.max(0, (int) (c.y - r)),
                Math.min(bitmap.getWidth(), (int) (c.x + r)), Math.min(bitmap.getHeight(), (int) (c.y + r)));
    }

    private static PointF center(List<Landmark> landmarks) {
        PointF c = new PointF();
        for (Landmark l : landmarks) {
            // Each coordinate is divided by the count before it is added, which gives the mean. An
            // empty list returns (0, 0).
            c.x += l.getPosition().x / landmarks.size();
            c.y += l.getPosition().y / landmarks.size();
        }
        return c;
    }

    /**
     * Turns bitmap (the face crop at rect) into the skin map for BeautyJNI.generateDetailMapArray
     * (map, face), which keeps how far the face lies above the map: on skin the map is
     * 2 * face - local blur, so that difference is how far a pixel lies below its surroundings
     * (spots); elsewhere, and over the eyes, it is white, giving 0. pixels (the crop's size) is
     * working space.
     */
    public static void getSkinRegionMap(Bitmap bitmap, int[] pixels, Rect rect, List<Landmark> leftEye, List<Landmark> rightEye) {
        // The sizes come from the bitmap, not from rect, so pixels must hold at least w * h ints.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] blurred = boxBlur(pixels, w, h, blurRadius(w, h));
        for (int i = 0; i < w * h; i++) {
            int p = pixels[i];
            // A non-skin pixel stays opaque white. A skin pixel starts opaque black, and the
            // channels are then ORed in.
            int out = 0xFFFFFFFF;
            if (isSkin(p)) {
                out = 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    // Per channel, 2 * face - blur, clamped to 0..255. A face value of 100 under a
                    // blur of 120 gives 80, and face minus map is then 20, the spot's depth.
                    int c = 2 * (p >> shift & 255) - (blurred[i] >> shift & 255);
                    out |= Math.min(255, Math.max(0, c)) << shift;
                }
            }
            pixels[i] = out;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Eye whites and lids can pass the colour test, so the eye outlines are whited out.
        Canvas canvas = new Canvas(bitmap);
        // The landmarks are in image coordinates while the bitmap is the crop at rect, so the
        // canvas is shifted by rect's corner.
        canvas.translate(-rect.left, -rect.top);
        Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(Color.WHITE);
        white.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke, a fortieth of the crop width and at least 2 px, widens the whiteout past the
        // landmark outline.
        white.setStrokeWidth(Math.max(2f, w / 40f));
        canvas.drawPath(drawPath(leftEye), white);
        canvas.drawPath(drawPath(rightEye), white);
    }

    // The usual YCbCr skin box.
    private static boolean isSkin(int p) {
        int r = p >> 16 & 255;
        int g = p >> 8 & 255;
        int b = p & 255;
        // Each row of weights sums to 0, so a grey pixel gets cb = cr = 128. That cr lies below
        // 133, so grey is never taken as skin. The integer division truncates toward zero.
        int cb = 128 + (-43 * r - 85 * g + 128 * b) / 256;
        int cr = 128 + (128 * r - 107 * g - 21 * b) / 256;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    private static int blurRadius(int w, int h) {
        // A fortieth of the shorter side, at least 2: a 200 x 160 crop gives 4, and a 60 x 60 crop
        // gives 2.
        return Math.max(2, Math.min(w, h) / 40);
    }

    private static int[] boxBlur(int[] src, int w, int h, int r) {
        int[] tmp = new int[w * h];
        int[] out = new int[w * h];
        // A separable box blur. The first pass runs along rows (length w, h lines, step 1, stride
        // w). The second runs down the columns of that result (length h, w lines, step w, stride
        // 1).
        blurPass(src, tmp, w, h, r, 1, w);
        blurPass(tmp, out, h, w, r, w, 1);
        return out;
    }

    /**
     * Averages each pixel with its r neighbours on each side along lines of len pixels; step is the
     * index distance along a line, stride between lines.
     */
    private static void blurPass(int[] in, int[] out, int len, int lines, int r, int step, int stride) {
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            for (int i = 0; i < len; i++) {
                // Near a line's ends the window is cut short, and n counts only the pixels inside
                // it, so edges are not darkened. With r = 2, index 0 averages indices 0..2 with n
                // = 3.
                int from = Math.max(0, i - r);
                int to = Math.min(len - 1, i + r);
                int a = 0, red = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int p = in[base + j * step];
                    // The unsigned shift keeps alpha at 0..255; a signed shift would make an
                    // opaque pixel's alpha negative.
                    a += p >>> 24;
                    red += p >> 16 & 255;
                    g += p >> 8 & 255;
                    b += p & 255;
                }
                int n = to - from + 1;
                // Each mean fits in 8 bits, so the channels repack without masking.
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }

    /**
     * Tints the lens mask in place: its colours multiplied by color, its alpha kept.
     */
    public static void eyeColorBlendMultiply(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            // The colour is the base and the mask pixel is the top, which is why the alpha comes
            // from the mask.
            pixels[i] = blend(color, pixels[i], false);
        }
    }

    /**
     * blend becomes base multiplied by blend's colour, with blend's alpha (the lip mask).
     */
    public static void colorBlendMultiply(int[] base, int[] blend) {
        // The loop runs over blend's length, so base must be at least as long.
        for (int i = 0; i < blend.length; i++) {
            blend[i] = blend(base[i], blend[i], false);
        }
    }

    /**
     * blend becomes base in soft light with blend's colour, with blend's alpha (done natively).
     */
    public static void colorBlendSoftLight(int[] base, int[] blend) {
        BeautyJNI.colorBlendSoftLight(base, blend);
    }

    /**
     * mask becomes the whitened teeth: src half desaturated (less yellow) and lifted 40 % towards
     * white, with mask's alpha.
     */
    public static void colorBlendTeeth(int[] src, int[] mask) {
        for (int i = 0; i < mask.length; i++) {
            int p = src[i];
            // The weights sum to 256, so >> 8 gives a brightness of 0..255, and white stays 255.
            int y = ((p >> 16 & 255) * 77 + (p >> 8 & 255) * 150 + (p & 255) * 29) >> 8;
            int out = mask[i] & 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int c = ((p >> shift & 255) + y) / 2;
                // Example: a channel of 200 with brightness 180 gives c = 190, then 190 + 65 * 2 /
                // 5 = 216. A value of 255 stays 255, so nothing exceeds 255.
                out |= (c + (255 - c) * 2 / 5) << shift;
            }
            mask[i] = out;
        }
    }

    /**
     * base (the face layer, w x h) becomes src blended with it, keeping base's alpha: mode 2 soft
     * light (a light base that also lifts the skin), otherwise multiply, where the white marks over
     * eyes and lips leave src as it is.
     */
    public static void colorBlendBase(int[] src, int[] base, int w, int h, int mode) {
        // Only the first w * h entries of both arrays are blended.
        for (int i = 0; i < w * h; i++) {
            base[i] = blend(src[i], base[i], mode == 2);
        }
    }

    // Per colour channel: multiply, or soft light a^2(1-2b) + 2ab; the result has top's alpha.
    private static int blend(int base, int top, boolean softLight) {
        int out = top & 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = base >> shift & 255;
            int b = top >> shift & 255;
            // With base 200 and top 128, multiply gives 100, and soft light gives (-40000 / 255 +
            // 51200) / 255 = 200. A white top in soft light gives (510a - a²) / 255, which lifts
            // 100 to 160. The products stay well inside int range.
            int c = softLight ? ((255 - 2 * b) * a * a / 255 + 2 * b * a) / 255 : a * b / 255;
            out |= Math.min(255, Math.max(0, c)) << shift;
        }
        return out;
    }
}
