package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.elvalia.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    BeautyView mainView;
    ImageView applyAutoButton;
    ImageView acneButton;
    ImageView brightenButton;
    ImageView blushStyle1Button;
    ImageView blushStyle3Button;
    ImageView applyColorButton;
    ImageView undoButton;
    ImageView applyButton;
    ImageView backButton;
    ViewFlipper viewFlipper;
    LinearLayout toolbarLayout;
    ViewGroup mainLayout, bottomLayout;
    Switch mouthSwitch;
    SeekBar slimSeekBar;
    TextView smoothLabel;
    SeekBar smoothSeekBar, intensitySeekBar;
    View bottomPanel2, overlayView2;
    EffectFragment effectFragment;
    RecyclerView recyclerView;
    MyRecyclerViewAdapter adapter;
    TextView titleText;
    int activeIndex;
    Bitmap originalBitmap;
    boolean acneRunning = false;
    boolean smoothRunning = false;
    boolean changesApplied = false;
    SmoothTask smoothTask;
    Context context = BeautyActivity.this;

    /**
     * 当前滤镜id
     */
    int filterIndex;

    int[] faceLandmarks;
    int viewWidth, viewHeight;

    RectF cropRect;

    /**
     * One touched-up circle. It is kept in a HashSet with no equals or hashCode, so two circles
     * with equal values are both stored. drawManualAcne draws radius2 as the circle radius.
     */
    private class CircleArea {

        int radius2, centerX, centerY, boundLeft, boundTop, radius, alpha;

        CircleArea(int centerX, int centerY, int radius2, int boundLeft, int boundTop, int radius, int alpha) {
            this.radius2 = radius2;
            this.centerX = centerX;
            this.centerY = centerY;
            this.boundLeft = boundLeft;
            this.boundTop = boundTop;
            this.radius = radius;
            this.alpha = alpha;
        }
    }


    public class BeautyView extends android.view.View {

        Bitmap acneBitmap;
        Bitmap autoBeautyBitmap;
        Bitmap eyeBagBitmap;
        Bitmap autoBeautyResultBitmap;
        Bitmap brightenBitmap;
        Rect faceRect;
        Matrix inverseMatrix;
        Paint overlayPaint;
        Rect lipBounds;
        HashSet<CircleArea> circleAreas;
        /**
         * Insertion order is kept, so patches added later are drawn over earlier ones wherever
         * they overlap.
         */
        LinkedHashSet<BitmapArea> bitmapAreas;
        int acneSize;
        RectF acneFromRect;
        RectF acneToRect;
        Matrix viewMatrix;
        Rect acneLeftRect;
        Bitmap sourceBitmap;
        Paint lipPaint;
        Rect acneBounds;
        int smoothLevel;
        Rect acneRightRect;
        Bitmap frontBitmap;

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float mPosX = detector.getFocusX();
                float mPosY = detector.getFocusY();
                float[] vals = {mPosX, mPosY};
                // The per-event factor is clamped to 0.1..5 so one noisy gesture event cannot
                // collapse or blow up the matrix.
                float mScaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 5.0f));
                viewMatrix.postScale(mScaleFactor, mScaleFactor, vals[0], vals[1]);
                viewMatrix.getValues(matrixValues);
                //大小控制
                float scale = matrixValues[Matrix.MSCALE_X];
                // This pulls the total scale back up to minScale around the same focus point. For
                // example, a scale of 0.05 with minScale 0.1 is post-scaled by 2.
                if (scale < minScale) {
                    viewMatrix.postScale(minScale / scale, minScale / scale, vals[0], vals[1]);
                }
                invalidate();
                return true;
            }
        }

        private class BitmapArea {
            Bitmap bitmap;
            int offsetX, offsetY;

            BitmapArea(Bitmap bitmap, int offsetX, int offsetY) {
                this.bitmap = bitmap;
                this.offsetX = offsetX;
                this.offsetY = offsetY;
            }
        }

        Canvas workCanvas;
        Paint basePaint;
        Path brushPath;
        Path clipPath;
        Path leftEyePath;
        Paint blushPaint;
        Path cornerPathBottomRight;
        int[] pixels;
        private RectF rectF;
        Paint blurPaint;
        Paint highlightPaint;
        Path maskPath;
        Path outlinePath;
        Path cornerPathTopRight;
        Path chinPath;
        boolean animating = false;
        int animationStep = 0;
        int brushSize = 20;
        RectF tempRect = new RectF();
        PointF centerPoint = new PointF();
        float[] centerCoords = new float[2];
        int eraserSize = 15;
        boolean isEnabled = false;
        boolean isEyeColorPending = true;
        boolean isEnabledSet = true;
        boolean initialized = false;
        private int mActivePointerId = 1;
        /**
         * This is the lower bound on total zoom enforced in onScale.
         */
        float minScale = 0.1F;
        int offsetX = 0;
        int dragCount = 0;
        float[] matrixValues = new float[9];
        RectF imageBounds = new RectF();
        /**
         * Field initializers run before the constructor body, so the activity's originalBitmap
         * must already be set when a BeautyView is created. Each of these three is a separate
         * mutable ARGB_8888 copy. This field shadows the activity field of the same name.
         */
        Bitmap originalBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        public Bitmap filterBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap acneSourceBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        /**
         * Each canvas draws straight into the bitmap it wraps. Drawing on originalCanvas changes
         * this view's originalBitmap, not the activity's.
         */
        Canvas originalCanvas = new Canvas(originalBitmap);
        Canvas acneCanvas = new Canvas(acneSourceBitmap);
        Canvas filterCanvas = new Canvas(filterBitmap);
        Canvas darkCircleCanvas = new Canvas();
        BeautyParams beautyParams = new BeautyParams();
        Paint bitmapPaint = new Paint();
        int bitmapWidth;
        int bitmapHeight;
        private ScaleGestureDetector mScaleDetector;
        Paint brightenPaint;
        Paint acneFramePaint;
        List<Landmark> eyeLandmarks;
        List<Landmark> eyeLandmarksRight;
        List<Landmark> centerLandmarks;
        List<Landmark> contourLandmarks;
        List<Landmark> browLandmarks;
        List<Landmark> jawLandmarks;
        List<Landmark> chinLandmarks;
        boolean isAcneDone;
        boolean isEyeColorReady;
        boolean isLandmarksReady;
        boolean isBrowReady;
        boolean isEyeReady;
        boolean isAcneReady;
        boolean blushReady;
        boolean isChinReady;
        boolean enlargeReady;
        boolean brightenReady;
        Paint circleFillPaint;
        Paint circleOuterPaint;
        Paint circleStrokePaint;

        public BeautyView(Context context) {

            super(context);
            bitmapPaint.setFilterBitmap(true);
            bitmapWidth = BeautyActivity.this.originalBitmap.getWidth();
            bitmapHeight = BeautyActivity.this.originalBitmap.getHeight();

            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            brightenPaint = new Paint();
            acneFramePaint = new Paint();
            eyeLandmarks = new ArrayList<>();
            eyeLandmarksRight = new ArrayList<>();
            centerLandmarks = new ArrayList<>();
            contourLandmarks = new ArrayList<>();
            browLandmarks = new ArrayList<>();
            jawLandmarks = new ArrayList<>();
            chinLandmarks = new ArrayList<>();
            isAcneDone = false;
            isEyeColorReady = false;
            isLandmarksReady = false;
            isBrowReady = false;
            isEyeReady = false;
            isAcneReady = false;
            blushReady = false;
            isChinReady = false;
            enlargeReady = false;
            brightenReady = false;
            circleFillPaint = new Paint();
            circleFillPaint.setColor(Color.WHITE);
            circleFillPaint.setStrokeWidth(3);
            circleFillPaint.setStyle(Paint.Style.FILL);
            circleFillPaint.setAntiAlias(true);

            circleOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha 0x7f is about half opacity.
            circleOuterPaint.setColor(0x7fff7f50);
            circleOuterPaint.setStyle(Paint.Style.FILL);

            circleStrokePaint = new Paint();
            circleStrokePaint.setAntiAlias(true);
            circleStrokePaint.setStyle(Paint.Style.STROKE);
            circleStrokePaint.setStrokeWidth(1);
            circleStrokePaint.setColor(Color.BLACK);
        }

        private void applyFilter() {
            // When the adjustable parameters have changed, the fragment's queue is run. Otherwise
            // filterBitmap is first reset to the unfiltered pixels, so the preset is not applied
            // on top of an earlier result.
            if (effectFragment.getParameter().isParameterChanged()) {
                effectFragment.execQueue();
            } else {
                filterCanvas.drawBitmap(originalBitmap, 0, 0, null);
                EffectFragment.setFilter(filterIndex, filterBitmap);
            }
        }

        /**
         * This measures the bitmap as the current matrix places it in the view and works out the
         * offset needed to correct it. On an axis where the image is larger than the view, any gap
         * at an edge is closed. Both edge checks cannot be true at once there, since that would
         * make the image smaller than the view. On an axis where it is not larger, the image is
         * centred. For example, a view 1000 wide and an image mapped 600 wide at left 100 gives
         * deltaX = (1000 - 600) / 2 - 100 = 100.
         */
        private void checkBoundries() {
            tempRect.set(0f, 0f, BeautyActivity.this.originalBitmap.getWidth(), BeautyActivity.this.originalBitmap.getHeight());
            imageBounds.set(0f, 0f, viewWidth, viewHeight);
            viewMatrix.mapRect(tempRect);

            float deltaX = 0f, deltaY = 0f;
            if (viewWidth < tempRect.width()) {
                if (tempRect.left > imageBounds.left) {
                    deltaX = imageBounds.left - tempRect.left;
                }
                if (tempRect.right < imageBounds.right) {
                    deltaX = imageBounds.right - tempRect.right;
                }
            } else {
                deltaX = (viewWidth - tempRect.width()) / 2 - tempRect.left;
            }
            if (viewHeight < tempRect.height()) {
                if (tempRect.top > imageBounds.top) {
                    deltaY = imageBounds.top - tempRect.top;
                }
                if (tempRect.bottom < imageBounds.bottom) {
                    deltaY = imageBounds.bottom - tempRect.bottom;
                }
            } else {
                deltaY = (viewHeight - tempRect.height()) / 2 - tempRect.top;
            }
            startAnimator(deltaX, deltaY);
        }

        /**
         * Builds fourteen segments in faceRect-local coordinates. Slots 0-5 form a closed loop
         * over contour points 0..5, and slot 6 is the left edge of faceRect. Slots 7-12 form a
         * closed loop over brow points 0..5, and slot 13 is the right edge. An empty or null list
         * returns without setting any lines. Otherwise each list needs at least six entries.
         */
        private void createInPoints(FieldWarpFilter slimFilter) {
            if (contourLandmarks == null || contourLandmarks.size() == 0) {
                return;
            }
            if (browLandmarks == null || browLandmarks.size() == 0) {
                return;
            }
            FieldWarpFilter.Line jaw = new FieldWarpFilter.Line((int) contourLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(0).getPosition().y - faceRect.top, (int) contourLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw2 = new FieldWarpFilter.Line((int) contourLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(1).getPosition().y - faceRect.top, (int) contourLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw3 = new FieldWarpFilter.Line((int) contourLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(2).getPosition().y - faceRect.top, (int) contourLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw4 = new FieldWarpFilter.Line((int) contourLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(3).getPosition().y - faceRect.top, (int) contourLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw5 = new FieldWarpFilter.Line((int) contourLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(4).getPosition().y - faceRect.top, (int) contourLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw6 = new FieldWarpFilter.Line((int) contourLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(5).getPosition().y - faceRect.top, (int) contourLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(0).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw7 = new FieldWarpFilter.Line(0, 0, 0, faceRect.height());

            FieldWarpFilter.Line nose = new FieldWarpFilter.Line((int) browLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(0).getPosition().y - faceRect.top, (int) browLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose2 = new FieldWarpFilter.Line((int) browLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(1).getPosition().y - faceRect.top, (int) browLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose3 = new FieldWarpFilter.Line((int) browLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(2).getPosition().y - faceRect.top, (int) browLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose4 = new FieldWarpFilter.Line((int) browLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(3).getPosition().y - faceRect.top, (int) browLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose5 = new FieldWarpFilter.Line((int) browLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(4).getPosition().y - faceRect.top, (int) browLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose6 = new FieldWarpFilter.Line((int) browLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(5).getPosition().y - faceRect.top, (int) browLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(0).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose7 = new FieldWarpFilter.Line(faceRect.width(), 0,
                    faceRect.width(), faceRect.height());
            FieldWarpFilter.Line[] lines = new FieldWarpFilter.Line[14];
            lines[0] = jaw;
            lines[1] = jaw2;
            lines[2] = jaw3;
            lines[3] = jaw4;
            lines[4] = jaw5;
            lines[5] = jaw6;
            lines[6] = jaw7;
            lines[7] = nose;
            lines[8] = nose2;
            lines[9] = nose3;
            lines[10] = nose4;
            lines[11] = nose5;
            lines[12] = nose6;
            lines[13] = nose7;
            slimFilter.setInLines(lines);
        }

        /**
         * Uses the same slot layout as createInPoints. Every filled slot holds the same segment as
         * in the in-lines. Slots 0, 5, 7 and 12 stay null. The same six-entry requirement applies.
         */
        private void createOutPoints(FieldWarpFilter slimFilter) {
            if (contourLandmarks == null || contourLandmarks.size() == 0) {
                return;
            }
            if (browLandmarks == null || browLandmarks.size() == 0) {
                return;
            }
            FieldWarpFilter.Line[] lines = new FieldWarpFilter.Line[14];

            FieldWarpFilter.Line jaw2 = new FieldWarpFilter.Line((int) contourLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(1).getPosition().y - faceRect.top, (int) contourLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw3 = new FieldWarpFilter.Line((int) contourLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(2).getPosition().y - faceRect.top, (int) contourLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw4 = new FieldWarpFilter.Line((int) contourLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(3).getPosition().y - faceRect.top, (int) contourLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw5 = new FieldWarpFilter.Line((int) contourLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(4).getPosition().y - faceRect.top, (int) contourLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line jaw7 = new FieldWarpFilter.Line(0, 0, 0, faceRect.height());
            FieldWarpFilter.Line nose = new FieldWarpFilter.Line((int) browLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(1).getPosition().y - faceRect.top, (int) browLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose2 = new FieldWarpFilter.Line((int) browLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(2).getPosition().y - faceRect.top, (int) browLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose4 = new FieldWarpFilter.Line((int) browLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(3).getPosition().y - faceRect.top, (int) browLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose5 = new FieldWarpFilter.Line((int) browLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(4).getPosition().y - faceRect.top, (int) browLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line nose7 = new FieldWarpFilter.Line(faceRect.width(), 0,
                    faceRect.width(), faceRect.height());
            lines[1] = jaw2;
            lines[2] = jaw3;
            lines[3] = jaw4;
            lines[4] = jaw5;
            lines[6] = jaw7;
            lines[8] = nose;
            lines[9] = nose2;
            lines[10] = nose4;
            lines[11] = nose5;
            lines[13] = nose7;
            slimFilter.setOutLines(lines);
        }

        /**
         * The second check covers a copy that returned null. Bitmap.copy does this when it cannot
         * make the copy.
         */
        private void drawAutoAcne() {
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                sourceBitmap = mainView.acneSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (frontBitmap == null || frontBitmap.isRecycled()) {
                frontBitmap = acneSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return;
            }

            // Order matters. The unedited base is laid down first, automatic removal is drawn over
            // it, and the manual patches are stamped last so they survive each automatic pass.
            originalCanvas.drawBitmap(sourceBitmap, 0f, 0f, bitmapPaint);
            BeautyHelper.autoAcneRemove(originalCanvas, acneSourceBitmap, acneBitmap, faceRect, smoothLevel, overlayPaint);

            for (BitmapArea area: bitmapAreas) {
                originalCanvas.drawBitmap(area.bitmap, (float) area.offsetX, (float) area.offsetY, null);
            }

            // The composite is copied back into both working bitmaps so the next pass starts from
            // this result.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                Canvas canvas = new Canvas(sourceBitmap);
                canvas.drawBitmap(originalBitmap, 0f, 0f, null);
            } else {
                return;
            }

            if (frontBitmap != null && !frontBitmap.isRecycled()) {
                Canvas canvas12 = new Canvas(frontBitmap);
                canvas12.drawBitmap(originalBitmap, 0f, 0f, null);
            }
        }

        /**
         * Unlike drawSmoothFace, this draws over whatever originalBitmap already holds, without
         * resetting it first.
         */
        private void drawAutoBeauty() {
            BeautyHelper.smoothenFace(originalCanvas, autoBeautyResultBitmap, autoBeautyBitmap, faceRect, smoothLevel, lipPaint);
        }

        /**
         * 绘制放大图
         */
        private void drawMagnifiedRect(Canvas canvas, int x, int y) {

            // This picks the corner for the magnifier away from the finger. A touch inside the
            // left rect while the magnifier is on the left moves it right. While it is on the
            // right, it stays there unless the touch enters the right rect. Every other case shows
            // it on the left.
            if (this.acneLeftRect.contains(x, y) && this.beautyParams.isDrawedLeft
                    || (!this.acneRightRect.contains(x, y) || !beautyParams.isDrawedRight)
                    && !beautyParams.isDrawedLeft && beautyParams.isDrawedRight) {
                this.beautyParams.isDrawedLeft = false;
                this.beautyParams.isDrawedRight = true;
            } else {
                beautyParams.isDrawedLeft = true;
                beautyParams.isDrawedRight = false;
            }

            int left;
            int top;
            // The source square is 2 * acneSize on a side in view coordinates, centred on the
            // touch. Its top-left is clamped to 0 so it never starts off-view.
            if (x >= this.acneSize) {
                left = x - this.acneSize;
            } else {
                left = 0;
            }
            if (y >= this.acneSize) {
                top = y - this.acneSize;

            } else {
                top = 0;
            }
            int right = left + this.acneSize * 2;
            int bottom = top + this.acneSize * 2;
            this.acneToRect.left = left;
            this.acneToRect.top = top;
            this.acneToRect.right = right;
            this.acneToRect.bottom = bottom;
            // The inverse view matrix converts the square from screen pixels to bitmap pixels.
            this.viewMatrix.invert(this.inverseMatrix);
            this.inverseMatrix.mapRect(this.acneFromRect, this.acneToRect);

            // The following shifts move the square back inside the bitmap while keeping its size.
            // For example, left -10 and right 50 become 0 and 60.
            if (this.acneFromRect.left < 0.0F) {
                this.acneFromRect.right -= this.acneFromRect.left;
                this.acneFromRect.left = 0.0F;
            }
            if (this.acneFromRect.top < 0.0F) {
                this.rectF = this.acneFromRect;
                this.rectF.bottom -= this.acneFromRect.top;
                this.acneFromRect.top = 0.0F;
            }
            // rectF and cropRect are assigned the same object as acneFromRect, so these edits move
            // acneFromRect itself. For example, 980..1040 on a 1000-wide bitmap becomes 940..1000.
            if (this.acneFromRect.right > BeautyActivity.this.originalBitmap.getWidth()) {
                this.rectF = this.acneFromRect;
                BeautyActivity.this.cropRect = this.rectF;
                BeautyActivity.this.cropRect.left -= this.acneFromRect.right - BeautyActivity.this.originalBitmap.getWidth();
                this.acneFromRect.right = BeautyActivity.this.originalBitmap.getWidth();
            }
            if (this.acneFromRect.bottom > BeautyActivity.this.originalBitmap.getHeight()) {
                this.rectF = this.acneFromRect;
                BeautyActivity.this.cropRect = this.rectF;
                BeautyActivity.this.cropRect.top -= this.acneFromRect.bottom - BeautyActivity.this.originalBitmap.getHeight();
                this.acneFromRect.bottom = BeautyActivity.this.originalBitmap.getHeight();
            }

            this.acneFromRect.round(this.acneBounds);
            // The flags were just set by the corner choice above, so the crop is drawn into the
            // chosen corner rect.
            if (this.beautyParams.isDrawedLeft) {
                canvas.drawBitmap(this.originalBitmap, this.acneBounds, this.acneLeftRect, this.bitmapPaint);
            } else {
                canvas.drawBitmap(this.originalBitmap, this.acneBounds, this.acneRightRect, this.bitmapPaint);
            }
        }

        /**
         * 应用手动祛斑
         */
        private void drawManualAcne() {
            /**判空处理 **/
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                // A fresh working copy is made when none is held or it has been recycled. The
                // following check catches a copy that returned null.
                sourceBitmap = mainView.acneSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (frontBitmap == null || frontBitmap.isRecycled()) {
                frontBitmap = acneSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return;
            }

            /**生成基础操作基础层**/
            originalCanvas.drawBitmap(sourceBitmap, 0f, 0f, bitmapPaint);
            EffectFragment.setFilter(beautyParams.savedFilterIndex, originalBitmap);

            /**生成操作图像层**/
            if (frontBitmap != null && !frontBitmap.isRecycled()) {
                Canvas canvas = new Canvas(frontBitmap);
                // Each patch goes unfiltered onto frontBitmap. A filtered temporary copy of it
                // goes onto originalBitmap so the patch matches the filtered base. The temporary
                // copy is recycled right away to free its pixels.
                Iterator it = this.bitmapAreas.iterator();
                while (it.hasNext()) {
                    BitmapArea area = (BitmapArea) it.next();
                    canvas.drawBitmap(area.bitmap, (float) area.offsetX, (float) area.offsetY, null);
                    Bitmap temp = area.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    EffectFragment.setFilter(beautyParams.savedFilterIndex, temp);
                    originalCanvas.drawBitmap(temp, area.offsetX, area.offsetY, null);
                    temp.recycle();
                }
                // With no patches left, frontBitmap is reset to the plain source.
                if (bitmapAreas.size() == 0) {
                    canvas.drawBitmap(sourceBitmap, 0f, 0f, null);
                }

                Iterator cir = this.circleAreas.iterator();
                while (cir.hasNext()) {
                    CircleArea area = (CircleArea) cir.next();
                    originalCanvas.drawCircle(area.centerX, area.centerY, area.radius2, acneFramePaint);
                }
            }
        }


        /**
         * 应用磨皮
         */
        private void drawSmoothFace() {
            // Starting from acneSourceBitmap on every call keeps smoothing levels from
            // accumulating. A level of 0 leaves just that base.
            originalCanvas.drawBitmap(acneSourceBitmap, 0f, 0f, bitmapPaint);
            if (smoothLevel != 0) {
                BeautyHelper.smoothenFace(originalCanvas, brightenBitmap, eyeBagBitmap, faceRect, smoothLevel, lipPaint);
            }
        }

        /**
         * 从共享缓存区获取祛斑位图
         */
        private void getAcneBitmapFromBuffer() {
            // RGB_565 uses 2 bytes per pixel, and the mapped length is rowBytes * height. For
            // example, a 300 x 400 face maps 600 * 400 = 240000 bytes. A read-write mapping past
            // the end of the file extends the file. Any exception is printed and swallowed,
            // leaving the freshly created bitmap in place.
            acneBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile detailBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(com.seltafen.beautycamera.R.string.directory) + "detail.tmp"), "rw");
                FileChannel detailChannel = detailBuffer.getChannel();
                MappedByteBuffer buffer1 = detailChannel.map(FileChannel.MapMode.READ_WRITE, 0, acneBitmap.getRowBytes() * faceRect.height());
                acneBitmap.copyPixelsFromBuffer(buffer1);
                detailChannel.close();
                detailBuffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 从共享缓存区获取自动美颜位图
         */
        private void getAutoBeautyBitmapFromBuffer() {

            // Both bitmaps are created before the file is read, so a failed read leaves them at
            // their newly created contents. Each file must hold pixels in RGB_565 layout at
            // faceRect's size.
            autoBeautyBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            autoBeautyResultBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile detailBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(com.seltafen.beautycamera.R.string.directory) + "dtlSmth.tmp"), "rw");
                FileChannel detailChannel = detailBuffer.getChannel();
                MappedByteBuffer buffer1 = detailChannel.map(FileChannel.MapMode.READ_WRITE, 0, autoBeautyBitmap.getRowBytes() * faceRect.height());
                autoBeautyBitmap.copyPixelsFromBuffer(buffer1);

                RandomAccessFile smoothBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(com.seltafen.beautycamera.R.string.directory) + "dstSmth.tmp"), "rw");
                FileChannel smoothChannel = smoothBuffer.getChannel();
                MappedByteBuffer buffer2 = smoothChannel.map(FileChannel.MapMode.READ_WRITE, 0, autoBeautyResultBitmap.getRowBytes() * faceRect.height());
                autoBeautyResultBitmap.copyPixelsFromBuffer(buffer2);

                smoothChannel.close();
                smoothBuffer.close();
                detailChannel.close();
                detailBuffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 从共享缓存区获取磨皮位图
         */
        private void getSkinBitmapFromBuffer() {
            try {
                RandomAccessFile detailBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(com.seltafen.beautycamera.R.string.directory) + "dtlSkin.tmp"), "rw");
                FileChannel detailChannel = detailBuffer.getChannel();
                // A bitmap is only allocated when the file has data and none is held or the held
                // one is recycled. Otherwise the existing bitmap is refilled in place, and its
                // size must match faceRect's current width and height. Any exception, including
                // one from a missing bitmap, is printed and swallowed.
                if (detailBuffer.length() != 0 && (eyeBagBitmap == null || eyeBagBitmap.isRecycled())) {
                    eyeBagBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                MappedByteBuffer buffer1 = detailChannel.map(FileChannel.MapMode.READ_WRITE, 0, eyeBagBitmap.getRowBytes() * faceRect.height());

                eyeBagBitmap.copyPixelsFromBuffer(buffer1);

                RandomAccessFile smoothBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(com.seltafen.beautycamera.R.string.directory) + "dstSkin.tmp"), "rw");
                FileChannel smoothChannel = smoothBuffer.getChannel();
                if (smoothBuffer.length() != 0 && (brightenBitmap == null || brightenBitmap.isRecycled())) {
                    brightenBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                MappedByteBuffer buffer2 = smoothChannel.map(FileChannel.MapMode.READ_WRITE, 0, brightenBitmap.getRowBytes() * faceRect.height());
                brightenBitmap.copyPixelsFromBuffer(buffer2);

                smoothChannel.close();
                smoothBuffer.close();
                detailChannel.close();
                detailBuffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
