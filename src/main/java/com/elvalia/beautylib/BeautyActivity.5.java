package com.elvalia.beautylib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.Face;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class BeautyActivity extends AppCompatActivity {

    ImageView undoButton,toolbarIcon;

    BeautyView beautyView;

    TextView acneLabel;

    View overlayView;

    View bottomPanel,bottomPanel2,bottomPanel3;


    MyRecyclerViewAdapter adapter;
    RecyclerView recyclerView;

    ViewFlipper viewFlipper;

    EffectFragment effectFragment;

    public enum BEAUTY_MODE {
        NONE,
        AUTO,
        FILTER,
        SKIN,
        ACNE,
        SLIM,
        EYEBAG,
        ENLARGE,
        BRIGHTEN,
        APPLY,
        CANCEL,
        LIP,
        BLUSH,
        BASE,
        EYECOLOR,
        LANDMARK,
        TEETH
    }
    ImageView enlargeButton,blushStyle1Button;
    /**
     * Chooses which branch runs when a bar is released. previousMode lets landmark edits redo eye
     * color.
     */
    BEAUTY_MODE currentMode = BEAUTY_MODE.NONE;
    BEAUTY_MODE previousMode = BEAUTY_MODE.NONE;

    Context context = this;

    boolean acneRunning = false;

    int currentState = defaultStep;

    boolean animationShown = false;
    boolean autoMode = false;

    /**
     * Both flags start true, so a release before initialization ends shows the loading dialog
     * rather than the detection-failed toast.
     */
    boolean faceDetected = true;
    boolean initializing = true;
    boolean mouthOpen = true;

    boolean skinRunning = false;

    SeekBar.OnSeekBarChangeListener seekBarListener = new BeautySeekBarListener();
    SeekBar eyeSeekBar,smoothSeekBar,slimSeekBar,effectSeekBar;

    boolean acneApplied = false;

    boolean autoQueued = false;
    boolean baseApplied = false;
    ProgressDialog loadingDialog,loadingDialog2,acneDialog,autoDialog,processingDialog;

    int eyeColorIndex;

    // Index into the blush colors palette.
    int blushColorIndex;


    int viewHeight;

    SmoothTask smoothTask;

    Bitmap originalBitmap;

    private class CircleArea {
        int radius;
        int x;
        int y;
        int left;
        int top;
        int width;
        int height;

        CircleArea(int x, int y, int radius, int left, int top, int width, int height) {
            this.radius = radius;
            this.x = x;
            this.y = y;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * One listener serves every bar. Apart from landmark, all bars share a single progress value,
     * and currentMode decides which effect a release applies.
     */
    class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        int progress;

        int landmarkProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean paramBoolean) {
            // Landmark progress is kept apart from the shared progress so that moving the landmark
            // bar never changes the value the other modes apply on release, and the reverse.
            if (currentMode.equals(BEAUTY_MODE.LANDMARK)) {
                landmarkProgress = i;
            } else {
                progress = i;
            }
            switch (currentMode) {
                case LANDMARK:
                    // The scale grows with the left-eye box height: a height of 40 at progress 50
                    // gives 40 * (1 + 50 / 25) = 120, and progress 0 gives the height itself. Only
                    // landmark mode redraws while dragging; every other mode waits for the bar to
                    // be released.
                    beautyView.landmarkScale = (int)((float) beautyView.eyeLeftBounds.height() * (1f + ((float) landmarkProgress) / 25f));
                    beautyView.invalidate();
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @SuppressLint("WrongConstant")
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // While the face is still being prepared, reset the bars and show the loading dialog.
            if (initializing && faceDetected) {
                smoothSeekBar.setProgress(0);
                eyeSeekBar.setProgress(0);
                slimSeekBar.setProgress(0);
                loadingDialog2.show();
                return;
            }

            Toast toast;

            switch (currentMode) {
                case SKIN:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        // While a skin run is active, no second run starts; only baseApplied is
                        // set and the dialog is shown.
                        if (skinRunning) {
                            baseApplied = true;
                            loadingDialog.show();
                        } else {
                            // The skin bitmap is loaded from the buffer before the dialog shows,
                            // and the drawing below runs on the UI thread. The dismiss is posted
                            // to the UI thread from the helper thread, so it cannot run before
                            // this handler returns.
                            beautyView.getSkinBitmapFromBuffer();
                            loadingDialog.show();
                            new Thread(new SkinDismissRunnable()).start();
                            beautyView.drawSmoothFace();
                            beautyView.applyFilter();
                            beautyView.invalidate();
                        }
                    } else {
                        // The toast is centered, and its default offsets are halved.
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case ACNE:
                    // With isEnabled set, the bar only sizes the manual brush, and the auto path
                    // below is skipped. progress / 2 is integer division: 30 and 31 both give 10 +
                    // 15 = 25, which is then divided by minScale.
                    if (beautyView.isEnabled) {
                        beautyView.acneRadius = (int) ((10 + progress / 2) / beautyView.minScale);
                    } else if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        // While an acne run is active, only acneApplied is set and the dialog is
                        // shown.
                        if (acneRunning) {
                            acneApplied = true;
                            acneDialog.show();
                        } else {
                            // An existing acne bitmap is reused; it is reloaded only when it is
                            // null or has been recycled.
                            if (beautyView.acneBitmap == null || beautyView.acneBitmap.isRecycled()) {
                                beautyView.getAcneBitmapFromBuffer();
                            }
                            acneDialog.show();
                            new Thread(new AcneDismissRunnable()).start();
                            beautyView.drawAutoAcne();
                            beautyView.applyFilter();
                            beautyView.invalidate();
                        }
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case SLIM:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.blushReady) {
                            beautyView.initSlimFace();
                        }
                        // Out points are computed only for a nonzero level when both line sets
                        // exist. At level 0 the task still runs with whatever points the warp
                        // filter holds.
                        if (progress != 0 && beautyView.warpFilter.getInLines() != null && beautyView.warpFilter.getOutLines() != null) {
                            beautyView.getSlimOutPoints(beautyView.warpFilter, progress);
                        }
                        // THREAD_POOL_EXECUTOR lets tasks from quick successive releases run at
                        // the same time, all on the same BeautyView.
                        new SlimFaceTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case FILTER:

                    break;
                case AUTO:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        // While auto mode is set, no new run starts; autoQueued records the
                        // request.
                        if (autoMode) {
                            autoQueued = true;
                            autoDialog.show();
                        } else {
                            beautyView.getAutoBeautyBitmapFromBuffer();
                            autoDialog.show();
                            new Thread(new AutoDismissRunnable()).start();
                            boolean animationShown = BeautyActivity.this.animationShown;
                            beautyView.drawAutoBeauty();
                            beautyView.applyFilter();
                            beautyView.invalidate();
                        }
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case EYEBAG:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isChinReady) {
                            beautyView.initRemoveDarkCircles();
                        }
                        new DarkCircleTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case ENLARGE:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.enlargeReady) {
                            beautyView.initEnlargeEyes();
                        }
                        new EnlargeEyeTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case BRIGHTEN:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.brightenReady) {
                            beautyView.initBrightenEyes();
                        }
                        new BrightenEyeTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case TEETH:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isAcneDone) {
                            beautyView.initTeeth();
                        }
                        new TeethTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case LIP:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isEyeReady) {
                            beautyView.initLip();
                        }
                        new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case BLUSH:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isBrowReady) {
                            beautyView.initBlush(1);
                        }
                        new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case BASE:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isLandmarksReady) {
                            beautyView.initBase();
                        }
                        new BaseTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case EYECOLOR:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isEyeColorReady) {
                            beautyView.initEyeColor();
                        }
                        new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case LANDMARK:
                    if (faceDetected) {
                        // Same formula as in onProgressChanged, recomputed here so the scale is
                        // current even when no drag event arrived.
                        beautyView.landmarkScale = (int) ((float) beautyView.eyeLeftBounds.height() * (1f + ((float) landmarkProgress / 25f)));
                        // Eye color is re-initialized on every release after coming from EYECOLOR,
                        // without the isEyeColorReady check that the EYECOLOR branch uses. This
                        // way a changed landmark scale takes effect.
                        if (previousMode.equals(BEAUTY_MODE.EYECOLOR)) {
                            beautyView.initEyeColor();
                            new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    } else {
                        toast = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                default:
                    break;
            }

        }

        // Dismisses the skin dialog on the UI thread after a short delay.
        class SkinDismissRunnable implements Runnable {
            SkinDismissRunnable() {
            }

            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the dismiss is skipped and the dialog stays
                    // open.
                    Thread.sleep(250);
                    runOnUiThread(new SkinDismissUiRunnable());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            class SkinDismissUiRunnable implements Runnable {
                SkinDismissUiRunnable() {
                }

                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }
        }

        // Dismisses the acne dialog on the UI thread after a short delay.
        class AcneDismissRunnable implements Runnable {
            AcneDismissRunnable() {
            }

            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the dismiss is skipped and the dialog stays
                    // open.
                    Thread.sleep(250);
                    runOnUiThread(new AcneDismissUiRunnable());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            class AcneDismissUiRunnable implements Runnable {
                AcneDismissUiRunnable() {
                }

                @Override
                public void run() {
                    acneDialog.dismiss();
                }
            }
        }

        // Dismisses the auto beauty dialog on the UI thread after a short delay.
        class AutoDismissRunnable implements Runnable {
            AutoDismissRunnable() {
            }

            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the dismiss is skipped and the dialog stays
                    // open.
                    Thread.sleep(250);
                    runOnUiThread(new AutoDismissUiRunnable());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            class AutoDismissUiRunnable implements Runnable {
                AutoDismissUiRunnable() {
                }

                @Override
                public void run() {
                    autoDialog.dismiss();
                }
            }
        }
    }

    ImageView blushStyle2Button;

    int[] faceLandmarks;

    /**
     * Brightens each eye from the saved source on a pool thread. The processing dialog is shown
     * before the work starts and dismissed after it ends.
     */
    public class BrightenEyeTask extends AsyncTask {

        BeautyView view;

        public BrightenEyeTask(BeautyView v) {
            view = v;
        }

        protected Void applyBrighten(Void... voids) {
            // Each run first redraws the untouched source, so results do not stack: releasing at
            // 20 and then at 10 leaves only the level-10 effect.
            view.originalCanvas.drawBitmap(view.acneSourceBitmap, 0, 0, null);
            // A missing eye path skips that eye alone; the other eye is still brightened.
            if (view.leftEyePath != null) {
                // Strength is twice the bar level, so progress 25 gives 50.
                BeautyHelper.brightenEyes(view.originalCanvas, view.brightenCanvas, view.acneSourceBitmap, view.leftEyePath, view.leftEyeRect, view.bitmapWidth, view.bitmapHeight, view.brightenPaint, view.smoothLevel * 2);
            }
            if (view.rightEyePath != null) {
                BeautyHelper.brightenEyes(view.originalCanvas, view.brightenCanvas, view.acneSourceBitmap, view.rightEyePath, view.rightEyeRect, view.bitmapWidth, view.bitmapHeight, view.brightenPaint, view.smoothLevel * 2);
            }
            return null;
        }

        protected void onBrightenFinished(Void voids) {
            view.applyFilter();
            view.invalidate();
            // Dismiss runs only while the dialog is showing. A failing dismiss is logged, not
            // thrown, so the filtered image is still applied and shown first.
            if (processingDialog.isShowing()) {
                try {
                    processingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast only holds while callers pass a Void array, as the new Void[0] in the
            // listener does; a call with no arguments would hand over an Object[] and throw
            // ClassCastException here.
            return applyBrighten((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null, so this cast never fails.
            onBrightenFinished((Void) result);
        }

        @Override
        protected void onPreExecute() {
            processingDialog.show();
        }
    }

    /**
     * Tints the cheeks, then the lips, with the selected blush color at a strength set by the bar
     * level.
     */
    public class BlushTask extends AsyncTask {

        BeautyView view;

        public BlushTask(BeautyView v) {
            view = v;
        }

        /**
         * Returns null in every case. When no blush paint exists, the canvas is left as it was.
         */
        protected Void applyBlush(Void... voids) {
            // Without a blush paint nothing is drawn, but the post step still applies the filter
            // and closes the dialog.
            if (view.blushPaint != null) {
                // The source is redrawn first so that the blush and lip tints replace the last run
                // rather than adding to it.
                view.originalCanvas.drawBitmap(view.acneSourceBitmap, 0, 0, null);
                // Alpha is six times the level. It stays within 0 to 255 only up to level 42,
                // where 6 * 42 = 252.
                view.blushPaint.setAlpha(6 * view.smoothLevel);
                // This buffer holds exactly one row-major copy of the blush box; it is read with a
                // stride equal to the box width. blushPixels must hold at least as many entries.
                int[] sourcePixels = new int[view.blushBounds.width() * view.blushBounds.height()];
                // The lip pass below draws with this same paint, so lips take the selected blush
                // color too.
                view.highlightPaint.setColor(BeautyHelper.colorPaletteBlush[blushColorIndex]);
                view.blushCanvas.drawPath(view.blushPath, view.highlightPaint);
                view.acneSourceBitmap.getPixels(sourcePixels, 0, view.blushBounds.width(), view.blushBounds.left, view.blushBounds.top, view.blushBounds.width(), view.blushBounds.height());
                view.blushBitmap.getPixels(view.blushPixels, 0, view.blushBounds.width(), 0, 0, view.blushBounds.width(), view.blushBounds.height());
                // The soft-light result lands in blushPixels, which is then written back to the
                // blush bitmap.
                BeautyHelper.colorBlendSoftLight(sourcePixels, view.blushPixels);
                view.blushBitmap.setPixels(view.blushPixels, 0, view.blushBounds.width(), 0, 0, view.blushBounds.width(), view.blushBounds.height());

                if (view.blushBitmap != null && !view.blushBitmap.isRecycled()) {
                    // The blush bitmap is drawn at the box's top-left corner in image coordinates,
                    // faded by the alpha set above.
                    beautyView.originalCanvas.drawBitmap(beautyView.blushBitmap, beautyView.blushBounds.left, beautyView.blushBounds.top, view.blushPaint);
                    // The source buffer is reused as an all-transparent buffer of the same size.
                    // Clearing the blush bitmap lets the next run start without the previous tint.
                    for (int i = 0; i < sourcePixels.length; i++) {
                        sourcePixels[i] = 0;
                    }
                    view.blushBitmap.setPixels(sourcePixels, 0, view.blushBounds.width(), 0, 0, view.blushBounds.width(), view.blushBounds.height());
                    // The lip pass runs only when the blush bitmap exists and is not recycled. It
                    // uses its own box, lipBounds2, and the same read, blend, write, draw and
                    // clear order.
                    int[] lipSourcePixels = new int[view.lipBounds2.width() * view.lipBounds2.height()];
                    view.lipCanvas.drawPath(view.lipMaskPath, view.highlightPaint);
                    view.acneSourceBitmap.getPixels(lipSourcePixels, 0, view.lipBounds2.width(), view.lipBounds2.left, view.lipBounds2.top, view.lipBounds2.width(), view.lipBounds2.height());

                    view.lipResult.getPixels(view.lipPixels, 0, view.lipBounds2.width(), 0, 0, view.lipBounds2.width(), view.lipBounds2.height());
                    BeautyHelper.colorBlendSoftLight(lipSourcePixels, view.lipPixels);
                    view.lipResult.setPixels(view.lipPixels, 0, view.lipBounds2.width(), 0, 0, view.lipBounds2.width(), view.lipBounds2.height());
                    if (view.lipResult != null && !view.lipResult.isRecycled()) {
                        beautyView.originalCanvas.drawBitmap(beautyView.lipResult, beautyView.lipBounds2.left, beautyView.lipBounds2.top, view.blushPaint);
                        // The lip bitmap is cleared after drawing, for the same reason as the
                        // blush bitmap.
                        for (int i = 0; i < lipSourcePixels.length; i++) {
                            lipSourcePixels[i] = 0;
                        }
                        view.lipResult.setPixels(lipSourcePixels, 0, view.lipBounds2.width(), 0, 0, view.lipBounds2.width(), view.lipBounds2.height());
                    }
                }
            }
            return null;
        }

        protected void onBlushFinished(Void voids) {
            view.applyFilter();
            view.invalidate();
            if (processingDialog.isShowing()) {
                try {
                    processingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            processingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return applyBlush((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBlushFinished((Void) result);
        }
    }

    public class BeautyView extends View {

        public class Point {
            float x;
            float y;

            Point(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }

        private class BitmapArea {
            Bitmap bitmap;
            int x;
            int y;

            BitmapArea(Bitmap bitmap, int x, int y) {
                this.bitmap = bitmap;
                this.x = x;
                this.y = y;
            }
        }

        private static final int INVALID_POINTER_ID = 1;
        public static final int MATRIX_MODE_CENTER = 1;
        public static final int MATRIX_MODE_FIT = 0;
        public static final int MATRIX_MODE_FLIP_HORIZONTAL = 4;
        public static final int MATRIX_MODE_FLIP_VERTICAL = 5;
        public static final int MATRIX_MODE_ROTATE_LEFT = 3;
        public static final int MATRIX_MODE_ROTATE_RIGHT = 2;
        int acneRadius;
        Bitmap acneBitmap;
        Bitmap smoothBitmap;
        Bitmap autoBeautyBitmap;
        Bitmap skinBitmap;
        Bitmap maskBitmap;
        Bitmap filterBitmap;
        Bitmap scaledBitmap;
        Bitmap tempBitmap;
        Canvas drawCanvas;
        Bitmap previewBitmap;
        int[] pixelBuffer;
        int landmarkScale;
        Face face;
        Rect faceRect;
        FieldWarpFilter warpFilter;
        Path facePath;
        Paint pathPaint;
        Matrix drawMatrix;
        Paint bitmapPaint;
        Rect leftEyeRect;
        Rect eyeLeftBounds;
        Rect mouthRect;
        Canvas acneCanvas;
        Paint acnePaint;
        Bitmap acneMaskBitmap;
        int[] acnePixels;
        Rect acneRect;
        SparseArray<CircleArea> acneCircles;
        HashSet<CircleArea> selectedCircles;
        LinkedHashSet<BitmapArea> bitmapAreas;
        HashSet<CircleArea> removedCircles;
        float touchX;
        float touchY;
        int activePointerId;
        RectF imageRect;
        RectF viewRect;
        Matrix inverseMatrix;
        Point startPoint;
        Point endPoint;
        Bitmap blushBitmap;
        Canvas blushCanvas;
        Path blushPath;
        int[] blushPixels;
        Rect blushBounds;
        Rect cheekRect;
        Bitmap lipBitmap;
        Path lipPath;
        Path leftEyePath;
        Rect leftEyeOuterRect;
        Rect leftEyeInnerRect;
        Bitmap sourceBitmap;
        Paint overlayPaint;
        Bitmap overlayBitmap;
        Paint maskPaint;
        Rect srcRect;
        Rect dstRect;
        Path contourPath;
        Paint linePaint;
        int smoothLevel;
        android.graphics.Point leftPoint;
        android.graphics.Point rightPoint;
        Bitmap lipResult;
        Canvas lipCanvas;
        Path lipMaskPath;
        int[] lipPixels;
        Rect lipBounds2;
        Rect lipRect;
        Bitmap teethBitmap;
        Path teethPath;
        Path rightEyePath;
        Rect rightEyeOuterRect;
        Rect rightEyeInnerRect;
        Rect rightEyeRect;
        Rect rightBrowRect;
        Rect leftBrowRect;
        Bitmap resultBitmap;
        Runnable updateRunnable;
        Bitmap displayBitmap;
    }

}
