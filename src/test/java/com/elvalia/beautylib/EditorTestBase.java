/*
 * Shared setup for the editor tests. It draws a PNG on emulated external storage, opens
 * BeautyActivity on it with the extras the home screen passes, and offers click, seek-bar, palette
 * and pixel-difference helpers. Before each test, AsyncTask bodies are made to run inline and the
 * app folder is created; after each test, the executor is reset. Each interaction helper idles the
 * main looper, so the editor's posted work has finished before assertions read editor.beautyView.
 */
package com.elvalia.beautylib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens the editor as the home screen does, on a picture with a face: a skin-tone oval with dark
 * eyes, red lips and two blemishes on blue. The editor's tasks run inline.
 */
abstract class EditorTestBase {

    // The face oval of the test picture and, inside it, the eyes and the mouth.
    static final RectF FACE = new RectF(60, 60, 240, 340);
    /**
     * These are in the 300-by-400 units the picture is drawn in.
     */
    static final Rect EYES = new Rect(90, 150, 210, 200);
    static final Rect MOUTH = new Rect(110, 255, 190, 300);
    static final int[][] BLEMISHES = {{105, 225}, {195, 225}};

    ActivityController<BeautyActivity> controller;
    BeautyActivity editor;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Home creates the app folder (BeautyLoader) before the editor opens.
        new File(Environment.getExternalStorageDirectory(), "BeautyCamera").mkdirs();
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    static File picture(String name, int width, int height, boolean withFace) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing in 300-by-400 units keeps FACE, EYES, MOUTH and BLEMISHES pointing at the same
        // features for any bitmap size.
        canvas.scale(width / 300f, height / 400f);
        canvas.drawColor(0xFF2050C0);
        if (withFace) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE0A888);
            canvas.drawOval(FACE, paint);
            paint.setColor(0xFF302020);
            canvas.drawOval(new RectF(100, 166, 128, 178), paint);
            canvas.drawOval(new RectF(172, 166, 200, 178), paint);
            paint.setColor(0xFFB03040);
            canvas.drawOval(new RectF(121, 270, 179, 287), paint);
            paint.setColor(0xFF805040);
            for (int[] spot : BLEMISHES) {
                canvas.drawCircle(spot[0], spot[1], 3, paint);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    BeautyActivity open(File file, int maxSize) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class)
                .putExtra("selectedImagePath", file.getPath())
                .putExtra("isSession", false)
                .putExtra("MAX_SIZE", maxSize);
        // setup() takes the activity through create, start and resume; the idle after it lets work
        // posted during those steps finish.
        controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        idle();
        editor = controller.get();
        return editor;
    }

    BeautyActivity openFace() throws Exception {
        return open(picture("face.png", 300, 400, true), 1000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    void release(SeekBar bar, int level) {
        bar.setProgress(level);
        // setProgress alone does not call onStopTrackingTouch, so the listener is taken from the
        // shadow and called directly, as a finger lifting off the bar would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    Bitmap shown() {
        // The copy keeps a snapshot fixed even if filterBitmap is later changed in place.
        return editor.beautyView.filterBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    // Sum of the channel differences between two pictures inside r.
    static long change(Bitmap a, Bitmap b, Rect r) {
        long sum = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // Each pixel adds the absolute differences of its three channels; for example,
                // (10, 20, 30) against (12, 20, 25) adds 7. Both bitmaps must cover r.
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum;
    }

    static Rect all(Bitmap b) {
        return new Rect(0, 0, b.getWidth(), b.getHeight());
    }

    void tapPalette(RecyclerView list, int position) {
        // Measuring and laying out the list at 2000 by 200 creates its item views, so a holder
        // exists for the position before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

}
