/*
 * Stand-in for the native "people_det" library behind com.elvalia.beautylib.BeautyJNI.
 * Face detection is a plain skin-tone stand-in: one face where the picture holds a clear region of
 * skin tone (its bounding box), landmarks from a fixed proportional template inside that box.
 * The image operations are real. Pixels are Java ARGB ints; bitmaps are read and written through
 * Bitmap.getWidth/getHeight/getPixels/setPixels.
 *
 * Result layouts:
 *   jniGetFaceRect()         int[4 * faces] = {left, top, right, bottom} (right/bottom exclusive);
 *                            int[0] when the last detection found no face.
 *   jniGetFaceLandmarks(i)   int[86] = {x0, y0, x1, y1, ..., x42, y42}: pair k is the point whose
 *                            Landmark id is k (Landmark.java constants 0..42; id 9, unnamed there, is
 *                            the middle of the nose base). LEFT/RIGHT mean the image's left/right.
 *                            int[0] when face i does not exist.
 *   jniGetEyeBallPosition()  int[2] = {x, y}, offset of the eyeball from the rect's top-left corner.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NPOINTS 43
#define CH(p, s) (((p) >> (s)) & 255)
#define LUM(p) ((299 * CH(p, 16) + 587 * CH(p, 8) + 114 * CH(p, 0)) / 1000)

/* Skin rule: Cb and Cr ranges in YCbCr; the model file sp1.dat may set them. */
static int skin_range[4] = {77, 127, 133, 173};
static int face_count;
static int face_rect[4];
static int face_points[NPOINTS * 2];

/* Landmark template: per-mille positions inside the face box, in Landmark id order. */
static const short template_pts[NPOINTS][2] = {
    {20, 380}, {60, 600}, {180, 800}, {820, 800}, {940, 600}, {980, 380},   /* 0-5 silhouette */
    {500, 400}, {500, 580}, {420, 630}, {500, 650}, {580, 630},             /* 6-10 nose */
    {200, 400}, {260, 370}, {340, 370}, {400, 400}, {340, 430}, {260, 430}, /* 11-16 left eye */
    {600, 400}, {660, 370}, {740, 370}, {800, 400}, {740, 430}, {660, 430}, /* 17-22 right eye */
    {320, 780}, {380, 755}, {450, 740}, {500, 750}, {550, 740}, {620, 755}, {680, 780}, /* 23-29 upper lip top */
    {620, 805}, {560, 815}, {500, 820}, {440, 815}, {380, 805},             /* 30-34 lower lip bottom */
    {350, 780}, {440, 785}, {500, 785}, {560, 785}, {650, 780},             /* 35-39 inner corners, lower lip top */
    {560, 775}, {500, 775}, {440, 775}                                      /* 40-42 upper lip bottom */
};

static int clampi(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }
static int modi(int v, int n) { int r = v % n; return r < 0 ? r + n : r; }
static jint argb(int a, int r, int g, int b) { return (jint) ((unsigned) a << 24 | r << 16 | g << 8 | b); }

static jintArray read_bitmap(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), arr, 0, *w, 0, 0, *w, *h);
    return arr;
}

static void write_bitmap(JNIEnv *env, jobject bmp, jintArray arr, int w, int h) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
}

/* Edge handling as TransformFilter.getPixel: 0 zero, 1 clamp, 2 wrap, 3 clamp with alpha cleared. */
static jint pixel_at(const jint *px, int w, int h, int x, int y, int edge) {
    if (x >= 0 && x < w && y >= 0 && y < h)
        return px[y * w + x];
    switch (edge) {
    case 1: return px[clampi(y, 0, h - 1) * w + clampi(x, 0, w - 1)];
    case 2: return px[modi(y, h) * w + modi(x, w)];
    case 3: return px[clampi(y, 0, h - 1) * w + clampi(x, 0, w - 1)] & 0xffffff;
    default: return 0;
    }
}

static jint sample(const jint *px, int w, int h, double x, double y, int edge, int bilinear) {
    if (!bilinear)
        return pixel_at(px, w, h, (int) floor(x + 0.5), (int) floor(y + 0.5), edge);
    int x0 = (int) floor(x), y0 = (int) floor(y);
    double fx = x - x0, fy = y - y0;
    jint p[4] = {pixel_at(px, w, h, x0, y0, edge), pixel_at(px, w, h, x0 + 1, y0, edge),
                 pixel_at(px, w, h, x0, y0 + 1, edge), pixel_at(px, w, h, x0 + 1, y0 + 1, edge)};
    unsigned res = 0;
    for (int s = 0; s < 32; s += 8) {
        double top = CH(p[0], s) * (1 - fx) + CH(p[1], s) * fx;
        double bottom = CH(p[2], s) * (1 - fx) + CH(p[3], s) * fx;
        res |= (unsigned) (top * (1 - fy) + bottom * fy + 0.5) << s;
    }
    return (jint) res;
}

static int is_skin(jint p) {
    double r = CH(p, 16), g = CH(p, 8), b = CH(p, 0);
    double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
    double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
    return cb >= skin_range[0] && cb <= skin_range[1] && cr >= skin_range[2] && cr <= skin_range[3];
}

/* First index where the running count reaches q of the total. */
static int percentile(const int *hist, int n, long total, double q) {
    long sum = 0;
    for (int i = 0; i < n; i++) {
        sum += hist[i];
        if (sum >= total * q)
            return i;
    }
    return n - 1;
}

/* sp1.dat is the placeholder model: a "PDSP1" header followed by the Cb/Cr ranges of skin. */
JNIEXPORT void JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniNativeClassInit(JNIEnv *env, jclass cls, jstring dat) {
    const char *path = (*env)->GetStringUTFChars(env, dat, NULL);
    FILE *f = fopen(path, "r");
    if (f) {
        int v[4];
        if (fscanf(f, "PDSP1 %d %d %d %d", &v[0], &v[1], &v[2], &v[3]) == 4)
            memcpy(skin_range, v, sizeof v);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, dat, path);
}

/* One face when skin covers over 3 % of the picture and fills at least 40 % of its box. The box
 * leaves out the outer 1 % of skin pixels on each side, so stray skin-coloured specks do not widen it. */
JNIEXPORT jint JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniFaceDetectInit(JNIEnv *env, jclass cls, jobject src, jstring land_mark) {
    int w, h;
    jintArray arr = read_bitmap(env, src, &w, &h);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    int *cols = calloc(w, sizeof(int)), *rows = calloc(h, sizeof(int));
    long count = 0;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            if (is_skin(px[y * w + x])) {
                cols[x]++;
                rows[y]++;
                count++;
            }
    (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
    face_count = 0;
    if (count > 0.03 * w * h) {
        int l = percentile(cols, w, count, 0.01), r = percentile(cols, w, count, 0.99) + 1;
        int t = percentile(rows, h, count, 0.01), b = percentile(rows, h, count, 0.99) + 1;
        if (count >= 0.4 * (r - l) * (b - t)) {
            face_count = 1;
            face_rect[0] = l; face_rect[1] = t; face_rect[2] = r; face_rect[3] = b;
            for (int i = 0; i < NPOINTS; i++) {
                face_points[2 * i] = l + (r - l) * template_pts[i][0] / 1000;
                face_points[2 * i + 1] = t + (b - t) * template_pts[i][1] / 1000;
            }
        }
    }
    free(cols);
    free(rows);
    return face_count;
}

JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniGetFaceRect(JNIEnv *env, jclass cls) {
    jintArray arr = (*env)->NewIntArray(env, 4 * face_count);
    (*env)->SetIntArrayRegion(env, arr, 0, 4 * face_count, face_rect);
    return arr;
}

JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniGetFaceLandmarks(JNIEnv *env, jclass cls, jint num) {
    int n = num < face_count ? NPOINTS * 2 : 0;
    jintArray arr = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, arr, 0, n, face_points);
    return arr;
}

/* Bilateral filter: spatial sigma r, range sigma 10 * em on the RGB distance; alpha is kept. */
JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniApplyBilateralFilter(JNIEnv *env, jclass cls, jintArray orig_src, jint w, jint h, jint r, jint em) {
    jint *in = (*env)->GetIntArrayElements(env, orig_src, NULL);
    jint *out = malloc(sizeof(jint) * w * h);
    double ss = 2.0 * r * r, sr = 2.0 * (10.0 * em) * (10.0 * em);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            jint c = in[y * w + x];
            double sum[3] = {0, 0, 0}, wsum = 0;
            for (int dy = -r; dy <= r; dy++)
                for (int dx = -r; dx <= r; dx++) {
                    int yy = y + dy, xx = x + dx;
                    if (yy < 0 || yy >= h || xx < 0 || xx >= w)
                        continue;
                    jint q = in[yy * w + xx];
                    double d = 0;
                    for (int k = 0; k < 3; k++) {
                        double e = CH(q, 8 * k) - CH(c, 8 * k);
                        d += e * e;
                    }
                    double wt = exp(-(dx * dx + dy * dy) / ss - d / sr);
                    for (int k = 0; k < 3; k++)
                        sum[k] += wt * CH(q, 8 * k);
                    wsum += wt;
                }
            out[y * w + x] = argb(CH(c, 24), (int) (sum[2] / wsum + 0.5), (int) (sum[1] / wsum + 0.5), (int) (sum[0] / wsum + 0.5));
        }
    (*env)->ReleaseIntArrayElements(env, orig_src, in, JNI_ABORT);
    jintArray res = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, res, 0, w * h, out);
    free(out);
    return res;
}

/* Detail map, written into orig_src: per channel, how far orig_src lies below mask (the smoothed
 * layer), so ADD-drawing it over the original lifts the dark detail (spots, pores) to the smooth level. */
JNIEXPORT void JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniGenerateDetailMapArray(JNIEnv *env, jclass cls, jintArray orig_src, jintArray mask) {
    jsize n = (*env)->GetArrayLength(env, orig_src);
    jint *a = (*env)->GetIntArrayElements(env, orig_src, NULL);
    jint *b = (*env)->GetIntArrayElements(env, mask, NULL);
    for (jsize i = 0; i < n; i++) {
        int d[3];
        for (int k = 0; k < 3; k++)
            d[k] = CH(b[i], 8 * k) > CH(a[i], 8 * k) ? CH(b[i], 8 * k) - CH(a[i], 8 * k) : 0;
        a[i] = argb(255, d[2], d[1], d[0]);
    }
    (*env)->ReleaseIntArrayElements(env, mask, b, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, orig_src, a, 0);
}

/* Soft light of blend over base; the result goes into blend (its alpha kept), as BeautyHelper's
 * callers read it from the blend array. */
JNIEXPORT void JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniColorBlendSoftLight(JNIEnv *env, jclass cls, jintArray base, jintArray blend) {
    jsize n = (*env)->GetArrayLength(env, blend);
    jint *a = (*env)->GetIntArrayElements(env, base, NULL);
    jint *b = (*env)->GetIntArrayElements(env, blend, NULL);
    for (jsize i = 0; i < n; i++) {
        int c[3];
        for (int k = 0; k < 3; k++) {
            double x = CH(a[i], 8 * k) / 255.0, y = CH(b[i], 8 * k) / 255.0;
            c[k] = (int) (((1 - 2 * y) * x * x + 2 * x * y) * 255 + 0.5);
        }
        b[i] = argb(CH(b[i], 24), c[2], c[1], c[0]);
    }
    (*env)->ReleaseIntArrayElements(env, base, a, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, blend, b, 0);
}

/* Eyeball: centroid of the dark part of the rect (luminance below halfway from darkest to mean),
 * where iris and pupil are. */
JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniGetEyeBallPosition(JNIEnv *env, jclass cls, jobject src, jint x, jint y, jint w, jint h) {
    int bw, bh;
    jintArray arr = read_bitmap(env, src, &bw, &bh);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    int x0 = clampi(x, 0, bw), y0 = clampi(y, 0, bh), x1 = clampi(x + w, 0, bw), y1 = clampi(y + h, 0, bh);
    long sum = 0, n = 0, sx = 0, sy = 0;
    int lo = 255;
    for (int j = y0; j < y1; j++)
        for (int i = x0; i < x1; i++) {
            int l = LUM(px[j * bw + i]);
            lo = l < lo ? l : lo;
            sum += l;
            n++;
        }
    int res[2] = {w / 2, h / 2};
    if (n > 0) {
        int thr = lo + ((int) (sum / n) - lo) / 2;
        n = 0;
        for (int j = y0; j < y1; j++)
            for (int i = x0; i < x1; i++)
                if (LUM(px[j * bw + i]) <= thr) {
                    sx += i;
                    sy += j;
                    n++;
                }
        res[0] = (int) (sx / n) - x;
        res[1] = (int) (sy / n) - y;
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
    jintArray out = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, out, 0, 2, res);
    return out;
}

/* Onion-peel fill: each pass gives every unknown pixel that sees known pixels within win the mean
 * of those, until all are known or after the given number of passes. */
static void heal(jint *px, unsigned char *known, int w, int h, int win, int passes) {
    unsigned char *next = malloc(w * h);
    for (int pass = 0; pass < passes; pass++) {
        int changed = 0;
        memcpy(next, known, w * h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                if (known[y * w + x])
                    continue;
                double s[4] = {0, 0, 0, 0};
                int n = 0;
                for (int j = clampi(y - win, 0, h - 1); j <= clampi(y + win, 0, h - 1); j++)
                    for (int i = clampi(x - win, 0, w - 1); i <= clampi(x + win, 0, w - 1); i++)
                        if (known[j * w + i]) {
                            for (int k = 0; k < 4; k++)
                                s[k] += CH(px[j * w + i], 8 * k);
                            n++;
                        }
                if (n > 0) {
                    px[y * w + x] = argb((int) (s[3] / n), (int) (s[2] / n), (int) (s[1] / n), (int) (s[0] / n));
                    next[y * w + x] = 1;
                    changed = 1;
                }
            }
        memcpy(known, next, w * h);
        if (!changed)
            break;
    }
    free(next);
}

/* Twice the offset of pixel (x, y) from the patch centre, squared, against the doubled radius. */
static int in_disc(int x, int y, int w, int h, int r) {
    int dx = 2 * x + 1 - w, dy = 2 * y + 1 - h;
    return dx * dx + dy * dy < 4 * r * r;
}

/* Spot healing of a patch: the disc of radius at the patch centre is filled from the pixels
 * around it, then smoothed by passes of a 3x3 mean so no seams of the fill remain. */
JNIEXPORT void JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniInpaintRegion(JNIEnv *env, jclass cls, jobject src, jint radius, jint passes) {
    int w, h;
    jintArray arr = read_bitmap(env, src, &w, &h);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    unsigned char *known = malloc(w * h);
    jint *copy = malloc(sizeof(jint) * w * h);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            known[y * w + x] = !in_disc(x, y, w, h, radius);
    heal(px, known, w, h, 1, w + h);
    for (int it = 0; it < passes; it++) {
        memcpy(copy, px, sizeof(jint) * w * h);
        for (int y = 1; y < h - 1; y++)
            for (int x = 1; x < w - 1; x++) {
                if (!in_disc(x, y, w, h, radius))
                    continue;
                int s[4] = {0, 0, 0, 0};
                for (int j = -1; j <= 1; j++)
                    for (int i = -1; i <= 1; i++)
                        for (int k = 0; k < 4; k++)
                            s[k] += CH(copy[(y + j) * w + x + i], 8 * k);
                px[y * w + x] = argb(s[3] / 9, s[2] / 9, s[1] / 9, s[0] / 9);
            }
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
    write_bitmap(env, src, arr, w, h);
    free(known);
    free(copy);
}

/* Field warp (Beier-Neely) of the bitmap inside [l, r) x [t, b). Lines are 6 ints each
 * (x1, y1, x2, y2, dx, dy; only the ends are used). Each output pixel is placed relative to every
 * out-line (destination) and read from the same place relative to the matching in-line (source);
 * the results are mixed with weight (length / (0.001 + distance))^3.5. Returns the new pixels. */
static jintArray warp(JNIEnv *env, jobject bmp, int l, int t, int r, int b, int edge, int bilinear, jintArray in_lines, jintArray out_lines) {
    int w, h;
    jintArray arr = read_bitmap(env, bmp, &w, &h);
    jint *in = (*env)->GetIntArrayElements(env, arr, NULL);
    jint *out = malloc(sizeof(jint) * w * h);
    memcpy(out, in, sizeof(jint) * w * h);
    jsize ni = (*env)->GetArrayLength(env, in_lines), no = (*env)->GetArrayLength(env, out_lines);
    int n = (ni < no ? ni : no) / 6;
    jint *li = (*env)->GetIntArrayElements(env, in_lines, NULL);
    jint *lo = (*env)->GetIntArrayElements(env, out_lines, NULL);
    for (int y = clampi(t, 0, h); y < clampi(b, 0, h); y++)
        for (int x = clampi(l, 0, w); x < clampi(r, 0, w); x++) {
            double sx = 0, sy = 0, wsum = 0;
            for (int k = 0; k < n; k++) {
                const jint *P = li + 6 * k, *Q = lo + 6 * k;
                double qdx = Q[2] - Q[0], qdy = Q[3] - Q[1], qlen = sqrt(qdx * qdx + qdy * qdy);
                double pdx = P[2] - P[0], pdy = P[3] - P[1], plen = sqrt(pdx * pdx + pdy * pdy);
                if (qlen == 0 || plen == 0)
                    continue;
                double ex = x - Q[0], ey = y - Q[1];
                double u = (ex * qdx + ey * qdy) / (qlen * qlen), v = (ey * qdx - ex * qdy) / qlen;
                double dist = u <= 0 ? hypot(ex, ey) : (u >= 1 ? hypot(x - Q[2], y - Q[3]) : fabs(v));
                double wt = pow(qlen / (0.001 + dist), 3.5);
                sx += (P[0] + u * pdx - v * pdy / plen - x) * wt;
                sy += (P[1] + u * pdy + v * pdx / plen - y) * wt;
                wsum += wt;
            }
            if (wsum > 0)
                out[y * w + x] = sample(in, w, h, x + sx / wsum, y + sy / wsum, edge, bilinear);
        }
    (*env)->ReleaseIntArrayElements(env, out_lines, lo, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, in_lines, li, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, arr, in, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, out);
    write_bitmap(env, bmp, arr, w, h);
    free(out);
    return arr;
}

/* Argument use as TransformFilter.filterNearest passes them: bounds are (step, dx) to
 * (dright, dbottom), unaltered_y is the edge action, STx/STy the in- and out-lines. The size
 * arguments repeat the bitmap's size and the three arrays are unused scratch space. */
JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniFilterPixelsNN(JNIEnv *env, jclass cls, jint cc, jint rr, jobject src, jint dlft, jint dtop, jint dright, jint dbottom, jint step, jint dx, jintArray treeCornerVectorX, jintArray treeCornerVectorY, jfloatArray treeCornerZ, jint unaltered_y, jintArray STx, jintArray STy) {
    return warp(env, src, step, dx, dright, dbottom, unaltered_y, 0, STx, STy);
}

/* As TransformFilter.filter passes them: bounds are (dx2, dy) to (step, dx), Delta_y is the
 * interpolation (1 bilinear); no edge action is passed, so edges clamp. */
JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_BeautyJNI_jniFilterPixelsNN2(JNIEnv *env, jclass cls, jint cc, jint rr, jobject src, jint dlft, jint dtop, jint dright, jint dbottom, jint step, jint dx, jint dx2, jint dy, jintArray bc, jfloatArray bc2, jint Delta_y, jintArray STx, jintArray STy) {
    return warp(env, src, dx2, dy, step, dx, 1, Delta_y == 1, STx, STy);
}
