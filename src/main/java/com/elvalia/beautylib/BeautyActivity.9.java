package com.elvalia.beautylib;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo beautify screen. It holds the beauty view, its tool controls and the background tasks that
 * prepare the base, blush, auto smoothing and acne layers.
 */
public class BeautyActivity extends AppCompatActivity
{

    ProgressDialog acneDialog;
    ProgressDialog autoDialog;
    BeautyView beautyView;

    SeekBar smoothSeekBar;
    SeekBar sizeSeekBar;
    SeekBar intensitySeekBar;
    TextView smoothLabel;
    TextView sizeLabel;
    TextView titleText;
    TextView infoText;

    LinearLayout toolbarLayout;
    LinearLayout sliderLayout;
    ImageView brightenButton;
    ImageView undoButton;
    ImageView compareButton;

    RecyclerView filterRecyclerView;
    Switch compareSwitch;

    int defaultStep = 1;
    int maxLevel = 3;

    int viewHeight;
    int viewWidth;

    /**
     * currentMode decides how touches are handled; previousMode keeps the mode that came before.
     */
    BEAUTY_MODE currentMode = BEAUTY_MODE.NONE;
    BEAUTY_MODE previousMode = BEAUTY_MODE.NONE;

    public enum BEAUTY_MODE
    {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH;
    }

    ProgressDialog processingDialog;


    boolean acneRunning = false;


    boolean animationShown = false;
    boolean autoMode = false;
    boolean initializing = true;
    boolean acneApplied = false;
    boolean autoQueued = false;

    int filterIndex, baseColorIndex, blushColorIndex;

    View overlayView2;
    AcneTask acneTask;

    /**
     * Stores the chosen filter index for later use.
     */
    class FilterSelectListener implements MyRecyclerViewAdapter.SelectedIndexChangedListener
    {
        @Override
        public void selectedIndexChanged(int index)
        {
            filterIndex = index;
        }
    }

    /**
     * basColorin listener sınıfı
     */
    class BaseIndexListener implements MyRecyclerView.SelectedIndexChangedListener
    {
        @Override
        public void selectedIndexChanged(int index)
        {
            baseColorIndex = index;

            // While initializing, a selection only records the index; nothing is prepared or
            // drawn.
            if (!initializing)
            {
                if (!beautyView.isLandmarksReady)
                    beautyView.initBase();
            }

            // isLandmarksReady is read again after initBase, so the task runs in this same call
            // only if landmarks are ready by then.
            if (!initializing)
            {
                if (beautyView.isLandmarksReady)
                {
                    BaseTask baseTask = new BaseTask(beautyView);
                    baseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    /**
     * Taban Task sınıfı
     */
    public class BaseTask extends AsyncTask<Void, Void, Void>
    {
        BeautyView beautyView;

        public BaseTask(BeautyView beautyView)
        {
            this.beautyView = beautyView;
        }

        @Override
        protected void onPreExecute()
        {
            processingDialog.show();
        }


        @Override
        protected void onPostExecute(Void param)
        {
            beautyView.applyFilter();
            beautyView.invalidate();

            if (processingDialog.isShowing())
            {
                try
                {

                    processingDialog.dismiss();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Without a base paint or brush path nothing is drawn, but onPostExecute still
            // refreshes the view and closes the dialog.
            if (beautyView.basePaint == null || beautyView.brushPath == null)
                return null;

            // The untouched source is drawn back first so each base color starts from the same
            // image rather than stacking on the previous one.
            beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, null);
            // The base layer alpha grows by 10 per smooth level; level 10 gives alpha 100 of 255.
            beautyView.basePaint.setAlpha(beautyView.smoothLevel * 10);

            int[] srcPixels = new int[beautyView.faceRect.width() * beautyView.faceRect.height()];

            beautyView.blurPaint.setColor(BeautyHelper.colorPaletteBase[baseColorIndex]);
            // An oval the size of the face rect is filled with the chosen palette color on the
            // draw canvas.
            beautyView.drawCanvas.drawOval(new RectF(0, 0, beautyView.faceRect.width(), beautyView.faceRect.height()), beautyView.blurPaint);


            Paint idPaint = new Paint();
            idPaint.setColor(Color.WHITE);
            // The eye, outline and mask paths are softened with a fixed blur of 10.
            idPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

            beautyView.drawCanvas.drawPath(beautyView.leftEyePath, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.outlinePath, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.maskPath, idPaint);

            int w = beautyView.faceRect.width();

            // The second blur scales with the face; a face 240 px wide gets a radius of 20.
            idPaint.setMaskFilter(new BlurMaskFilter((w / 12), BlurMaskFilter.Blur.NORMAL));

            beautyView.drawCanvas.drawPath(beautyView.brushPath, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.cornerPathTopRight, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.cornerPathBottomRight, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.chinPath, idPaint);

            beautyView.acneSourceBitmap.getPixels(srcPixels, 0, beautyView.faceRect.width(), beautyView.faceRect.left, beautyView.faceRect.top, beautyView.faceRect.width(), beautyView.faceRect.height());
            // basePixels and baseBitmap are read with the face width as row stride, so both must
            // hold at least faceRect.width() * faceRect.height() pixels.
            beautyView.baseBitmap.getPixels(beautyView.basePixels, 0, beautyView.faceRect.width(), 0, 0, beautyView.faceRect.width(), beautyView.faceRect.height());
            // Palette index 0 passes mode 2 to the blend and every other index passes 1.
            BeautyHelper.colorBlendBase(srcPixels, beautyView.basePixels, beautyView.faceRect.width(), beautyView.faceRect.height(), (baseColorIndex == 0) ? 2 : 1);
            beautyView.baseBitmap.setPixels(beautyView.basePixels, 0, beautyView.faceRect.width(), 0, 0, beautyView.faceRect.width(), beautyView.faceRect.height());

            if (beautyView.baseBitmap == null || beautyView.baseBitmap.isRecycled())
                return null;

            // The blended face patch is placed back at the face rect's top left corner, using the
            // alpha set above.
            BeautyActivity.this.beautyView.originalCanvas.drawBitmap(BeautyActivity.this.beautyView.baseBitmap, BeautyActivity.this.beautyView.faceRect.left, BeautyActivity.this.beautyView.faceRect.top, beautyView.basePaint);

            return null;
        }

    }

    class BlushIndexListener2 implements MyRecyclerView.SelectedIndexChangedListener
    {
        @Override
        public void selectedIndexChanged(int index)
        {

            blushColorIndex = index;

            // Same rule as for the base color: during setup only the index is stored.
            if (!initializing)
            {
                if (!beautyView.isBrowReady)
                    beautyView.initBlush(1);
            }

            if (!initializing)
            {
                if (beautyView.isBrowReady)
                {
                    BlushTask blushTask = new BlushTask(beautyView);
                    blushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    class BaseColorIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener
    {
        @Override
        public void onIndexChanged(int index)
        {
            beautyView.applyFilter();
            beautyView.invalidate();

        }
    }

    class AdapterFilterIndexListener implements MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener
    {
        @Override
        public void onIndexChanged(int index)
        {
            beautyView.applyFilter();
            beautyView.invalidate();
        }
    }

    /**
     * beauty sınıfı
     */
    public class BeautyTask extends AsyncTask<Void, Void, Void>
    {
        BeautyView beautyView;
        Bitmap sourceBitmap;
        String tag;

        @Override
        protected void onPreExecute()
        {
            // autoMode stays true until onPostExecute clears it.
            autoMode = true;
        }

        public BeautyTask(BeautyView beautyView, Bitmap sourceBitmap, String fp)
        {
            this.beautyView = beautyView;
            this.sourceBitmap = sourceBitmap;
            this.tag = fp;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            if (!isCancelled())
            {
                autoMode = false;

                // The result is only loaded into the view while the dialog is still up and an auto
                // request is queued. Otherwise it stays in the temp files for a later load.
                if (autoDialog.isShowing() && autoQueued)
                {
                    beautyView.getAutoBeautyBitmapFromBuffer();
                    beautyView.drawAutoBeauty();
                    beautyView.applyFilter();
                    beautyView.invalidate();
                    autoQueued = false;

                    // The intro animation runs only once per activity.
                    if (!animationShown)
                    {
                        showAnim();
                        animationShown = true;
                    }
                }

                try
                {

                    autoDialog.dismiss();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            System.out.println(tag + " in");

            // An empty face rect ends the task before any bitmap is made, because
            // Bitmap.createBitmap throws on a zero width or height.
            if (beautyView.faceRect == null || beautyView.faceRect != null && (beautyView.faceRect.width() == 0 || beautyView.faceRect.height() == 0))
                return null;

            int w = beautyView.faceRect.width();
            int h = beautyView.faceRect.height();
            int[] srcPixels = new int[w * h];

            sourceBitmap.getPixels(srcPixels, 0, w, beautyView.faceRect.left, beautyView.faceRect.top, w, h);

            Bitmap skinRegionMapBitmap = Bitmap.createBitmap(w, h, sourceBitmap.getConfig());

            if (skinRegionMapBitmap == null || skinRegionMapBitmap.isRecycled())
                return null;

            Canvas skinRegionMapCanvas = new Canvas(skinRegionMapBitmap);

            if (sourceBitmap == null || sourceBitmap.isRecycled())
                return null;

            skinRegionMapCanvas.drawBitmap(sourceBitmap, beautyView.faceRect, new Rect(0, 0, w, h), null);

            if (!isCancelled())
            {
                BeautyHelper.getSkinRegionMap(skinRegionMapBitmap, srcPixels, beautyView.faceRect, beautyView.eyeLandmarks, beautyView.eyeLandmarksRight);
                // srcPixels is read again from the source so the steps below start from the face
                // pixels, whatever the skin map helper left in the array.
                sourceBitmap.getPixels(srcPixels, 0, w, beautyView.faceRect.left, beautyView.faceRect.top, w, h);
            }

            Bitmap bitmapLoSmth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Bitmap bitmapHiDtl = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            if (!isCancelled())
            {
                int[] skinPixels = new int[srcPixels.length];

                skinRegionMapBitmap.getPixels(skinPixels, 0, w, 0, 0, w, h);
                BeautyJNI.generateDetailMapArray(skinPixels, srcPixels);

                Bitmap skinBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                skinBitmap.setPixels(skinPixels, 0, w, 0, 0, w, h);

                if (sourceBitmap == null || sourceBitmap.isRecycled())
                    return null;

                skinRegionMapCanvas.drawBitmap(sourceBitmap, beautyView.faceRect, new Rect(0, 0, w, h), null);
                Paint paint2 = new Paint();
                paint2.setAlpha(204);
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                if (skinBitmap == null || skinBitmap.isRecycled())
                    return null;

                // The face crop is redrawn over the skin map, and the skin bitmap is added on top
                // with ADD at alpha 204 (80% of 255), which lightens the result.
                skinRegionMapCanvas.drawBitmap(skinBitmap, 0, 0, paint2);
                removeDarkCircles(beautyView.eyeLandmarks, beautyView.eyeLandmarksRight, skinRegionMapBitmap, beautyView.faceRect, skinRegionMapCanvas, 15);

                int offX = 0;
                int offY = 0;

                // skinRegionMapBitmap is created w wide, so the offsets stay 0 here. They are only
                // used when the map is wider than the face rect and then still holds the full
                // image.
                if (skinRegionMapBitmap.getWidth() > beautyView.faceRect.width())
                {
                    offX = beautyView.faceRect.left;
                    offY = beautyView.faceRect.top;
                }

                skinRegionMapBitmap.getPixels(srcPixels, 0, w, offX, offY, w, h);

                System.out.println("basladi");

                // The filtered array becomes the smooth layer, and the detail layer is made from
                // it and the skin map pixels just below.
                int[] filtered = BeautyJNI.applyBilateralFilter(srcPixels, w, h, 3, 4);

                System.out.println("bitti");

                bitmapLoSmth.setPixels(filtered, 0, w, 0, 0, w, h);

                BeautyJNI.generateDetailMapArray(srcPixels, filtered);
                bitmapHiDtl.setPixels(srcPixels, 0, w, 0, 0, w, h);

                skinBitmap.recycle();
                skinRegionMapBitmap.recycle();
            }

            if (!isCancelled())
            {
                try
                {
                    // dstSmth.tmp receives the smoothed bitmap (bitmapLoSmth), and dtlSmth.tmp
                    // below receives the detail bitmap (bitmapHiDtl), whatever the local names
                    // say. The buffer loaders read the results back from these files.
                    File fileHiDtl = new File(Environment.getExternalStorageDirectory() + getString(com.seltafen.beautycamera.R.string.directory) + "dstSmth.tmp");

                    // An existing file is deleted and recreated so its old length is dropped;
                    // mapping only grows a file, so a longer result from an earlier face would
                    // otherwise stay at the end. A missing file is created by the "rw"
                    // RandomAccessFile below.
                    if (fileHiDtl.exists())
                    {
                        fileHiDtl.delete();
                        fileHiDtl.createNewFile();
                    }

                    RandomAccessFile f = new RandomAccessFile(fileHiDtl, "rw");
                    FileChannel channel2 = f.getChannel();

                    // The mapping is rowBytes * h bytes; for the RGB_565 bitmap that is 2 bytes a
                    // pixel, so a 300 x 400 face maps 600 * 400 = 240000 bytes. Mapping past the
                    // end grows the file to that size.
                    MappedByteBuffer buff = channel2.map(FileChannel.MapMode.READ_WRITE, 0, bitmapLoSmth.getRowBytes() * h);
                    bitmapLoSmth.copyPixelsToBuffer(buff);
                    bitmapLoSmth.recycle();

                    File fileLoSmth = new File(Environment.getExternalStorageDirectory() + getString(com.seltafen.beautycamera.R.string.directory) + "dtlSmth.tmp");

                    if (fileLoSmth.exists())
                    {
                        fileLoSmth.delete();
                        fileLoSmth.createNewFile();
                    }

                    f = new RandomAccessFile(fileLoSmth, "rw");
                    channel2 = f.getChannel();

                    buff = channel2.map(FileChannel.MapMode.READ_WRITE, 0, bitmapHiDtl.getRowBytes() * h);
                    bitmapHiDtl.copyPixelsToBuffer(buff);
                    bitmapHiDtl.recycle();

                    channel2.close();
                    f.close();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // This covers the cancelled path, where the recycle inside the block was skipped.
            // Recycling an already recycled bitmap has no effect.
            skinRegionMapBitmap.recycle();
            System.out.println(tag + " out");

            return null;
        }
    }

    /**
     * Acne sınıfı
     */
    public class AcneTask extends AsyncTask<Void, Void, Void>
    {
        BeautyView beautyView;
        Bitmap sourceBitmap;
        String tag;

        public AcneTask(BeautyView beautyView, Bitmap sourceBitmap, String tag)
        {
            this.beautyView = beautyView;
            this.sourceBitmap = sourceBitmap;
            this.tag = tag;
        }

        @Override
        protected void onPreExecute()
        {
            acneRunning = true;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            if (!(isCancelled()))
            {
                // The stored result is pulled into the view only when acne was requested while the
                // task ran. The bitmap is normally recycled after being written to detail.tmp, so
                // it is reloaded from the buffer first.
                if (acneApplied)
                {
                    if (beautyView.acneBitmap.isRecycled())
                        beautyView.getAcneBitmapFromBuffer();
                    beautyView.drawAutoAcne();
                    beautyView.applyFilter();
                    beautyView.invalidate();

                    acneApplied = false;
                }

                acneRunning = false;

                if (acneDialog.isShowing())
                {
                    try
                    {

                        acneDialog.dismiss();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            System.out.println(tag + " in");
            // Same empty face guard as the auto task, which keeps createBitmap from getting a zero
            // size.
            if (beautyView.faceRect == null || beautyView.faceRect != null && (beautyView.faceRect.width() == 0 || beautyView.faceRect.height() == 0))
                return null;

            int w = beautyView.faceRect.width();
            int h = beautyView.faceRect.height();
            int[] srcPixels = new int[w * h];

            this.sourceBitmap.getPixels(srcPixels, 0, w, beautyView.faceRect.left, beautyView.faceRect.top, w, h);

            Bitmap acneBitmap = Bitmap.createBitmap(w, h, this.sourceBitmap.getConfig());

            if (acneBitmap == null || acneBitmap.isRecycled())
                return null;

            Canvas acneCanvas = new Canvas(acneBitmap);

            if (this.sourceBitmap == null || this.sourceBitmap.isRecycled())
                return null;

            acneCanvas.drawBitmap(this.sourceBitmap, beautyView.faceRect, new Rect(0, 0, w, h), null);

            if (!isCancelled())
            {

                System.out.println("Girdi");
                BeautyHelper.getSkinRegionMap(acneBitmap, srcPixels, beautyView.faceRect, beautyView.eyeLandmarks, beautyView.eyeLandmarksRight);
                this.sourceBitmap.getPixels(srcPixels, 0, w, beautyView.faceRect.left, beautyView.faceRect.top, w, h);
                System.out.println("2");

                System.out.println("cikti");

                int[] acneRegionPixels = new int[srcPixels.length];

                acneBitmap.getPixels(acneRegionPixels, 0, w, 0, 0, w, h);

                BeautyJNI.generateDetailMapArray(acneRegionPixels, srcPixels);

                // The view's acne bitmap is replaced from the worker thread, then written to
                // detail.tmp and recycled.
                beautyView.acneBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                beautyView.acneBitmap.setPixels(acneRegionPixels, 0, w, 0, 0, w, h);

                try
                {

                    File fileLoSmth = new File(Environment.getExternalStorageDirectory() + getString(com.seltafen.beautycamera.R.string.directory) + "detail.tmp");

                    if (fileLoSmth.exists())
                    {
                        fileLoSmth.delete();
                        fileLoSmth.createNewFile();
                    }

                    RandomAccessFile f = new RandomAccessFile(fileLoSmth, "rw");
                    FileChannel channel2 = f.getChannel();

                    MappedByteBuffer buff = channel2.map(FileChannel.MapMode.READ_WRITE, 0, beautyView.acneBitmap.getRowBytes() * h);
                    beautyView.acneBitmap.copyPixelsToBuffer(buff);
                    beautyView.acneBitmap.recycle();

                    channel2.close();
                    f.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                acneBitmap.recycle();

            }

            System.out.println(tag + " out");


            return null;
        }
    }



    /**
     * Image view with pinch zoom, pan animation and matrix based fit, rotate and mirror.
     */
    public class BeautyView extends View
    {

        private ScaleGestureDetector mScaleDetector;

        Matrix viewMatrix;
        Matrix inverseMatrix;


        int brushSize = 20;
        int animationDelay = 15;

        Paint highlightPaint;
        Paint overlayPaint;
        Paint markerPaint;

        Bitmap originalBitmap;
        Bitmap workingBitmap;
        Canvas drawCanvas;
        Path cornerPathBottomRight;
        Path chinPath;

        private int mActivePointerId = 1;
        int touchRadius;
        float minScale = 0.1F;

        int bitmapWidth;
        int bitmapHeight;

        int offsetX = 0;
        int dragCount = 0;

        float scaleX;
        float scaleY;

        boolean initialized = false;

        class PointLip
        {
            float lowerX;
            float lowerY;
            float tangentX;
            float tangentY;

            @Override
            public String toString()
            {
                // Only the tangent point is printed.
                return tangentX + ", " + tangentY;
            }
        }


        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float[] lastTouchCoordinates = {detector.getFocusX(), detector.getFocusY()};
                // Each gesture step is clamped to a factor between 0.1 and 5, and the total scale
                // is held at minScale or more.
                float scaleFactor = Math.max(0.1F, Math.min(detector.getScaleFactor(), 5.0F));
                viewMatrix.postScale(scaleFactor, scaleFactor, lastTouchCoordinates[0], lastTouchCoordinates[1]);
                viewMatrix.getValues(matrixValues);
                float currentScale = matrixValues[Matrix.MSCALE_X];


                // A scale that falls under the floor is scaled back up; at 0.05 the factor is 0.1
                // / 0.05 = 2, which restores 0.1 around the same focus point.
                if (currentScale < minScale)
                {
                    float diffScale = minScale / currentScale;
                    viewMatrix.postScale(diffScale, diffScale, lastTouchCoordinates[0], lastTouchCoordinates[1]);
                }

                invalidate();

                return true;
            }
        }

        float[] matrixValues = new float[9];


        boolean animating = false;
        int animationStep = 0;

        Runnable animationRunnable;


        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Touches are ignored until the inverse matrix exists.
            if (inverseMatrix != null)
            {
                mScaleDetector.onTouchEvent(event);

                // Masked action codes: 0 down, 1 up, 2 move, 3 cancel, 5 second pointer down, 6
                // pointer up.
                switch (event.getAction() & 0xFF)
                {
                    case 0:
                        initialized = false;
                        scaleX = event.getX();
                        scaleY = event.getY();
                        mActivePointerId = event.getPointerId(0);
                        if ((!currentMode.equals(BEAUTY_MODE.ACNE)) && (!currentMode.equals(BEAUTY_MODE.LANDMARK)))
                        {
                            return true;
                        }
                        // in acne and landmark modes a touch down is handled like a touch up
                    case 1:
                        checkBoundries();
                        mActivePointerId = 1;

                        if (!currentMode.equals(BEAUTY_MODE.ACNE) && currentMode.equals(BEAUTY_MODE.LANDMARK))
                        {
                            return true;
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        mActivePointerId = 1;
                        return true;
                    case 5:
                        if (event.getPointerCount() < 2)
                        {
                            checkBoundries();
                            mActivePointerId = 1;
                            if (!currentMode.equals(BEAUTY_MODE.ACNE))
                            {
                                currentMode.equals(BEAUTY_MODE.LANDMARK);
                                return true;
                            }
                        }
                        return true;
                    case 6:
                        if (event.getPointerId(1) != mActivePointerId)
                        {
                            currentMode.equals(BEAUTY_MODE.ACNE);
                            return true;
                        }
                        return true;
                    default:
                        return true;
                }
                event.getPointerCount();
            }

            return true;
        }

        public void startAnimator(float deltaX, float deltaY)
        {
            animationStep = 0;
            animating = true;

            // A pending animator is removed first, so two translations never run on the matrix at
            // once.
            if (animationRunnable != null)
                BeautyView.this.removeCallbacks(animationRunnable);

            animationRunnable = new TranslateAnimator(deltaX, deltaY);
            BeautyView.this.post(animationRunnable);
        }

        /**
         * flip 0 refits the image, 1 goes through setViewMatrix, 2 and 3 rotate by +90 and -90
         * degrees around the image center, and 4 and 5 mirror horizontally and vertically. Other
         * values leave the matrix as it is but still redraw. Rotations and mirrors add to the
         * current matrix.
         */
        public void setScaleMatrix(int flip)
        {
            PointF center = getCenterOfImage();

            if (flip == 0)
            {
                viewMatrix.reset();
                // Fit-center example: a 1080 x 1500 view and a 2000 x 1000 bitmap give scale
                // min(0.54, 1.5) = 0.54. translateX is then offsetX + 0, and translateY is
                // dragCount + (1500 - 540) / 2 = dragCount + 480.
                float scale = Math.min(BeautyActivity.this.viewWidth / (float) bitmapWidth, BeautyActivity.this.viewHeight / (float) bitmapHeight);
                float translateX = offsetX + (BeautyActivity.this.viewWidth - bitmapWidth * scale) / 2.0F;
                float translateY = dragCount + (BeautyActivity.this.viewHeight - bitmapHeight * scale) / 2.0F;
                viewMatrix.postScale(scale, scale);
                viewMatrix.postTranslate(translateX, translateY);
            } else
            {

                if (flip == 1)
                {
                    setViewMatrix(BeautyActivity.this.viewWidth, BeautyActivity.this.viewHeight);
                } else if (flip == 3)
                {
                    viewMatrix.postRotate(-90.0F, center.x, center.y);
                } else if (flip == 2)
                {
                    viewMatrix.postRotate(90.0F, center.x, center.y);
                } else if (flip == 4)
                {
                    viewMatrix.postScale(-1.0F, 1.0F, center.x, center.y);
                } else if (flip == 5)
                {
                    viewMatrix.postScale(1.0F, -1.0F, center.x, center.y);
                }
            }

            postInvalidate();
        }

        class TranslateAnimator implements Runnable
        {
            final float deltaX;
            final float deltaY;

            TranslateAnimator(float deltaX, float deltaY)
            {
                this.deltaX = deltaX;
                this.deltaY = deltaY;
            }

            /**
             * The translation is split into brushSize equal steps posted every animationDelay ms.
             * deltaX 100 with brushSize 20 moves 5 px per step for 20 steps, about 300 ms.
             * brushSize is read on every step, so changing it mid-run changes the step size and
             * the step count.
             */
            @Override
            public void run()
            {
                boolean shouldContinue = true;
                animationStep += 1;
                float x = this.deltaX;
                int animationSteps = brushSize;
                float stepX = x / animationSteps;
                float stepY = this.deltaY / animationSteps;
                viewMatrix.postTranslate(stepX, stepY);

                if (animationStep >= brushSize)
                {
                    animating = false;
                    shouldContinue = false;
                }

                if (shouldContinue)
                {
                    BeautyView.this.postDelayed(this, animationDelay);
                }

                BeautyView.this.postInvalidate();
            }
        }

        public class Point
        {
            float posX;
            float posY;

            Point(float param, float param2)
            {
                this.posX = param;
                this.posY = param2;
            }
        }

        private class BeautyParams
        {

            public int progressAutoAcne = 0;
            public int progressBrighten = 0;
            public int progressEnlarge = 0;
            public int progressEyeBag = 0;
            public int progressSlim = 0;
            public int progressSmooth = 0;
            public android.graphics.Point leftEyePupil = new android.graphics.Point(); //sol göz bebek merkezi
            public android.graphics.Point rightEyePupil = new android.graphics.Point(); //sag göz bebek merkezi
            public List<Landmark> leftEyeLandmarks = new ArrayList<>();
            public List<Landmark> rightEyeLandmarks = new ArrayList<>();
            public List<Landmark> outMouthLandmarks = new ArrayList<>();
            public List<Landmark> inMouthLandmarks = new ArrayList<>();

            public boolean isDrawedLeft = false;
            public boolean isDrawedRight = false;

            public int savedFilterIndex = 0;

            /**
             * reset clears the progress values, the drawn flags and the landmark lists, but keeps
             * the pupil points.
             */
            public void reset()
            {
                progressAutoAcne = 0;
                progressSlim = 0;
                progressSmooth = 0;
                progressEyeBag = 0;
                progressEnlarge = 0;
                progressBrighten = 0;
                savedFilterIndex = 0;
                isDrawedLeft = false;
                isDrawedRight = false;
                leftEyeLandmarks.clear();
                rightEyeLandmarks.clear();
                outMouthLandmarks.clear();
                inMouthLandmarks.clear();
            }

        }

        /**
         * A bitmap together with the offset at which it is placed.
         */
        private class BitmapArea
        {
            Bitmap bitmap;
            int offsetX;
            int offsetY;

            BitmapArea(Bitmap bitmap, int x, int y)
            {
                this.bitmap = bitmap;
                this.offsetX = x;
                this.offsetY = y;
            }
        }

    }

}
