package com.elvalia.beautylib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.Face;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    ImageView blushButton;
    ImageView modeIcon;
    ImageView optionIcon;
    ImageView actionIcon;

    ViewFlipper viewFlipper;
    TextView smoothLabel;
    SeekBar eyeSeekBar;
    SeekBar intensitySeekBar;

    SeekBar smoothSeekBar;
    Switch mouthSwitch;
    Bitmap originalBitmap;
    TextView acneLabel;
    TextView slimLabel;
    TextView enlargeLabel;

    int defaultStep = 1;
    int maxLevel = 3;
    BEAUTY_MODE currentMode = BEAUTY_MODE.NONE;
    BEAUTY_MODE previousMode = BEAUTY_MODE.NONE;
    SeekBar.OnSeekBarChangeListener seekBarListener = new BeautySeekBarListener();

    View toolButton;
    EffectFragment effectFragment;
    ProgressDialog progressDialog;
    ProgressDialog autoDialog;

    boolean autoMode = false;
    boolean faceDetected = true;
    BeautyTask beautyTask;
    Context context = this;
    ImageView undoButton;
    boolean initializing = true;
    View overlayView;
    View overlayView2;
    View bottomPanel;
    boolean mouthOpen = true;
    RecyclerView recyclerView;
    int selectedPosition;

    BeautyView beautyView;
    boolean acneRunning = false;
    boolean smoothRunning = false;
    SmoothTask smoothTask;
    AcneTask acneTask;

    boolean effectApplied = false;
    boolean changesMade = false;
    boolean dialogShown = false;

    private class CircleArea {
        int centerX, centerY, radius, boundLeft, boundTop, radius2, alpha;

        /**
         * The parameter order differs from the field order: radius2 comes third and radius sixth.
         * The circles created here take their hit-test and crop size from radius2, so swapping
         * these arguments silently changes touch detection.
         */
        CircleArea(int centerX, int centerY, int radius2, int boundLeft, int boundTop, int radius, int alpha) {
            this.radius2 = radius2;
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.boundLeft = boundLeft;
            this.boundTop = boundTop;
            this.alpha = alpha;
        }
    }

    public class BeautyView extends View {

        public class Point {

            float posX, posY;

            Point(float x, float y) {
                posX = x;
                posY = y;
            }
        }
        int[] basePixels;
        Face face;
        Bitmap baseBitmap2;
        Path clipPath;

        Canvas drawCanvas;
        /**
         * These initializers copy originalBitmap, so it must be loaded before a BeautyView is
         * constructed.
         */
        public Bitmap filterBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap acneSourceBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Point slimPointLeft, endPoint;
        /**
         * Load acne areas in this set.
         */
        LinkedHashSet<BitmapArea> bitmapAreas;
        HashSet<CircleArea> circleAreas;
        int animationStep = 0, brushSize = 20, bitmapWidth, bitmapHeight;
        PointF centerPoint = new PointF();
        float[] centerCoords = new float[2];
        Paint overlayPaint;
        int blurRadius = 15;
        boolean initialized = false;
        float minScale = 0.1F;
        float[] matrixValues = new float[9];
        private void setViewMatrix(int width, int height) {
            // Before layout the size is 0. The matrix is left untouched then, so it may still be
            // null.
            if (width > 0 && height > 0) {
                float scaleX = width;
                float scaleY = height;
                float imageWidth = originalBitmap.getWidth();
                float imageHeight = originalBitmap.getHeight();
                // Fit-center: the smaller axis ratio wins, and the leftover space is split evenly.
                // For example, a 1080x1920 view and a 2000x1000 image give scale 0.54, dx 0 and dy
                // (1920 - 540) / 2 = 690.
                float scale = Math.min(scaleX / imageWidth, scaleY / imageHeight);
                minScale = scale;
                viewMatrix = new Matrix();
                viewMatrix.reset();
                viewMatrix.postScale(scale, scale);
                float dx = (scaleX - imageWidth * scale) / 2.0F;
                float dy = (scaleY - imageHeight * scale) / 2.0F;
                viewMatrix.postTranslate(dx, dy);
                invalidate();
            }
        }

        private void spotHeal() {

            if (faceDetected) {
                for (CircleArea circleArea : circleAreas) {
                    // Inpaint a copy of the touched area and store it along with its offset

                    int oldX = circleArea.centerX;
                    int oldY = circleArea.centerY;

                    // The crop is a square of side 2*radius2 centred on the circle.
                    // Bitmap.createBitmap throws if that square reaches past sourceBitmap's edges.
                    Bitmap srcBitmap = Bitmap.createBitmap(sourceBitmap, (circleArea.centerX - circleArea.radius2), (circleArea.centerY - circleArea.radius2),
                            (circleArea.radius2 * 2), (circleArea.radius2 * 2));

                    // radius, iter
                    BeautyJNI.inpaintRegion(srcBitmap, circleArea.radius2, 3);

                    BitmapArea bitmapArea = new BitmapArea(srcBitmap, (oldX - circleArea.radius2), (oldY - acneRadius));
                    // BitmapArea keeps identity equality, so every healed patch is added. The
                    // LinkedHashSet replays patches in the order they were made.
                    bitmapAreas.add(bitmapArea);
                }

                // The undo icon switches only once at least one patch exists.
                if (bitmapAreas.size() > 0)
                    undoButton.setImageResource(com.seltafen.beautycamera.R.drawable.beauty_ic_undo);
            } else {
                Toast alertDialog = Toast.makeText(context, com.seltafen.beautycamera.R.string.detectFailed, Toast.LENGTH_LONG);
                // The toast is centred, with half of its default offsets.
                alertDialog.setGravity(Gravity.CENTER, alertDialog.getXOffset() / 2, alertDialog.getYOffset() / 2);
                alertDialog.show();
            }
        }

        private void updateAutoAcne() {
            if (acneRunning) {
                // The previous task is cancelled before the new one starts, so only the newest
                // request is left running.
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(beautyView, acneSourceBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void updateAutoBeauty() {
            if (autoMode) {
                beautyTask.cancel(true);
            }
            beautyTask = new BeautyTask(beautyView, acneSourceBitmap, "update auto beauty");
            // execute() runs on AsyncTask's serial executor, so beauty updates queue behind each
            // other. Acne and smooth updates run on the thread pool and can overlap.
            beautyTask.execute();
        }

        private void updateSmooth() {
            if (smoothRunning) {
                smoothTask.cancel(true);
            }
            smoothTask = new SmoothTask(beautyView, acneSourceBitmap, "update smooth");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        PointF getCenterOfImage() {
            if (centerPoint == null)
                centerPoint = new PointF();

            if (centerCoords == null)
                centerCoords = new float[2];

            centerCoords[0] = bitmapWidth / 2.0f;
            centerCoords[1] = bitmapHeight / 2.0f;

            // The bitmap centre is mapped into view coordinates. The same PointF instance is
            // returned on every call, so callers that keep it must copy it.
            viewMatrix.mapPoints(centerCoords);

            centerPoint.set(centerCoords[0], centerCoords[1]);

            return centerPoint;
        }

        float getScale() {
            viewMatrix.getValues(matrixValues);
            float scalex = matrixValues[Matrix.MSCALE_X];
            float skewy = matrixValues[Matrix.MSKEW_Y];
            // The scale is read from MSCALE_X and MSKEW_Y so it stays correct under rotation. With
            // scale s at 90 degrees, scalex is 0 and skewy is s, which gives s. A degenerate
            // matrix falls back to 1, so callers never get 0.
            float rscale = (float) Math.sqrt(scalex * scalex + skewy * skewy);
            if (rscale <= 0) {
                rscale = 1.0f;
            }
            return rscale;
        }

        private class BitmapArea {
            Bitmap bitmap;
            int offsetX, offsetY;

            BitmapArea(Bitmap bitmap, int x, int y) {
                this.bitmap = bitmap;
                offsetX = x;
                offsetY = y;
            }
        }

        Bitmap filter, acneBitmap;
        int acneRadius;
        List<Landmark> eyeLandmarks, eyeLandmarksRight, centerLandmarks, contourLandmarks, browLandmarks, chinLandmarks;

        boolean isLandmarksReady, isBrowReady;

        boolean blushReady, enlargeReady, brightenReady;
        Matrix viewMatrix;
        Path maskPath;
        Paint blurPaint;
        Rect chinRect;

        Canvas lipCanvas;

        Paint basePaint;
        Path leftEyePath, outlinePath, brushPath, cornerPathTopRight, cornerPathBottomRight, chinPath;
        /**
         * blush variable
         */
        Rect blushBounds;
        Canvas blushCanvas;
        Path blushPath;
        Paint blushPaint;
        int[] blushPixels;
        Bitmap blushBitmap;
        Rect lipBounds2;
        Bitmap sourceBitmap, lipResult;
        Path lipMaskPath;
        int[] lipPixels;

        /**
         * enlarge eye variable
         */
        Rect enlargeEyeBounds;


        /**
         * brighten eye variable
         */
        Rect brightenBounds, brightenRightBounds;
        Path brightenLeftPath, brightenRightPath;

        Paint acneFramePaint, brightenPaint, highlightPaint;

        private CircleArea getTouchedCircle(int x, int y) {
            for (CircleArea circleArea : circleAreas) {
                int distX = circleArea.centerX - x;
                int distY = circleArea.centerY - y;
                int dist = distX * distX + distY * distY;
                // Squared distances are compared to avoid a square root, and the edge counts as a
                // hit. For example, centre (100,100) with radius2 10 and touch (106,108) gives 36
                // + 64 = 100, which is a hit. When circles overlap, HashSet order decides which
                // one is returned.
                if (dist <= (circleArea.radius2 * circleArea.radius2))
                    return circleArea;
            }
            return null;
        }

        private CircleArea getTouchedLandmark(int x, int y) {
            // This is the same hit test as getTouchedCircle, run over circleAreas2.
            for (CircleArea circleArea : circleAreas2) {
                int distX = circleArea.centerX - x;
                int distY = circleArea.centerY - y;
                int dist = distX * distX + distY * distY;
                if (dist <= (circleArea.radius2 * circleArea.radius2))
                    return circleArea;
            }
            return null;
        }

        private CircleArea obtainTouchedCircle(int x, int y, int imageX, int imageY) {
            // check existing
            CircleArea touchedArea = getTouchedCircle(x, y);

            // we couldn't find it so create a new one
            if (touchedArea == null) {
                touchedArea = new CircleArea(x, y, acneRadius, imageX, imageY, -1, -2);
                // A new touch replaces the single stored circle instead of joining it. Through
                // this path the set never grows past one entry.
                if (circleAreas.size() == 1)
                    circleAreas.clear();

                circleAreas.add(touchedArea);
            }

            return touchedArea;
        }

        private CircleArea obtainTouchedLandmark(int x, int y) {
            // check existing
            CircleArea touchedArea = getTouchedLandmark(x, y);

            return touchedArea;
        }

        Rect faceRect;

        HashSet<CircleArea> circleAreas2;


        private String saveBitmap() {
            // The directory string is appended straight after the storage root, so it must carry
            // its own separators. A millisecond timestamp names the file.
            String path = Environment.getExternalStorageDirectory().toString() +
                    BeautyActivity.this.getString(com.seltafen.beautycamera.R.string.directory) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(path);
            File parent = file.getParentFile();
            parent.mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(path);
                filterBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }

        /**
         * Builds the slim warp in faceRect-relative coordinates. Each moved point goes 4/30 of the
         * span between contour[0] and brow[0], scaled by intensity/100. For example, pivot
         * (0,100), stop (60,40) and intensity 50 give slimPointLeft (4,96) and endPoint (56,44).
         * Intensity 0 leaves both on the landmarks. Both lists need at least 6 entries.
         */
        public void getSlimOutPoints(FieldWarpFilter fieldWarpFilter, int intensity) {
            float pivotX = contourLandmarks.get(0).getPosition().x - faceRect.left;
            float pivotY = contourLandmarks.get(0).getPosition().y - faceRect.top;

            float widthStop = browLandmarks.get(0).getPosition().x - faceRect.left;
            float heightStop = browLandmarks.get(0).getPosition().y - faceRect.top;

            // Both branches evaluate to pivotY + (heightStop - pivotY) * k. The split only changes
            // how the difference is written, so the point always moves toward the other landmark.
            if (pivotY > heightStop)
                slimPointLeft = new Point(pivotX + (widthStop - pivotX) / 30 * 4 * intensity / 100f,
                        pivotY - (pivotY - heightStop) / 30 * 4 * intensity / 100f);
            else
                slimPointLeft = new Point(pivotX + (widthStop - pivotX) / 30 * 4 * intensity / 100f,
                        pivotY + (heightStop - pivotY) / 30 * 4 * intensity / 100f);

            if (pivotY > heightStop)
                endPoint = new Point(widthStop - (widthStop - pivotX) / 30 * 4 * intensity / 100f,
                        heightStop + (pivotY - heightStop) / 30 * 4 * intensity / 100f);
            else
                endPoint = new Point(widthStop - (widthStop - pivotX) / 30 * 4 * intensity / 100f,
                        heightStop - (heightStop - pivotY) / 30 * 4 * intensity / 100f);

            FieldWarpFilter.Line line1 = new FieldWarpFilter.Line((int) slimPointLeft.posX,
                    (int) slimPointLeft.posY, (int) contourLandmarks.get(1).getPosition().x - faceRect.left, (int) contourLandmarks.get(1).getPosition().y - faceRect.top);

            FieldWarpFilter.Line line2 = new FieldWarpFilter.Line((int) contourLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) contourLandmarks.get(5).getPosition().y - faceRect.top, (int) slimPointLeft.posX, (int) slimPointLeft.posY);

            FieldWarpFilter.Line line3 = new FieldWarpFilter.Line((int) endPoint.posX, (int) endPoint.posY,
                    (int) browLandmarks.get(1).getPosition().x - faceRect.left, (int) browLandmarks.get(1).getPosition().y - faceRect.top);

            FieldWarpFilter.Line line4 = new FieldWarpFilter.Line((int) browLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) browLandmarks.get(5).getPosition().y - faceRect.top, (int) endPoint.posX, (int) endPoint.posY);


            if (fieldWarpFilter == null) {
                fieldWarpFilter = new FieldWarpFilter();
                createInPoints(fieldWarpFilter);
                createOutPoints(fieldWarpFilter);
            } else {
                // A missing entry at index 1 is taken to mean the line arrays were never filled,
                // so both sets are rebuilt before the slots are overwritten.
                if (fieldWarpFilter.getOutLines()[1] == null || fieldWarpFilter.getInLines()[1] == null) {
                    createInPoints(fieldWarpFilter);
                    createOutPoints(fieldWarpFilter);
                }
            }
            fieldWarpFilter.getOutLines()[0] = line1;
            fieldWarpFilter.getOutLines()[5] = line2;
            fieldWarpFilter.getOutLines()[7] = line3;
            fieldWarpFilter.getOutLines()[12] = line4;

        }

        public void initBase() {
            if (baseBitmap2 != null)
                baseBitmap2.recycle();
            if (faceRect == null || faceRect.width() == 0 || faceRect.height() == 0)
                return;
            int largerAreaSize = faceRect.width() * faceRect.height();
            if (largerAreaSize <= 0)
                return;
            baseBitmap2 = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.ARGB_8888);
            if (baseBitmap2 == null || baseBitmap2.isRecycled())
                return;
            drawCanvas = new Canvas(baseBitmap2);
            clipPath = new Path();
            clipPath.moveTo(faceRect.width() * 0f, faceRect.height() * 0f);
            clipPath.lineTo(faceRect.width() * 1, faceRect.height() * 0f);
            clipPath.lineTo(faceRect.width() * 1, faceRect.height() * 1);
            clipPath.lineTo(faceRect.width() * 0f, faceRect.height() * 1);
            clipPath.lineTo(faceRect.width() * 0f, faceRect.height() * 0f);
            clipPath.close();

            blurPaint = new Paint();
            // Integer division sets the blur to one sixth of the face width, so 300 px gives 50.
            // BlurMaskFilter rejects a radius of 0, which requires a face at least 6 px wide.
            blurPaint.setMaskFilter(new BlurMaskFilter(faceRect.width() / 6, BlurMaskFilter.Blur.NORMAL));

            // This array is allocated only on the first call and sized to the faceRect of that
            // call.
            if (basePixels == null)
                basePixels = new int[largerAreaSize];

            basePaint = new Paint();

            // isLandmarksReady becomes true only when all three landmark lists are non-empty.
            if (eyeLandmarks != null && eyeLandmarks.size() != 0) {
                leftEyePath = BeautyHelper.drawPath(eyeLandmarks);

                if (eyeLandmarksRight != null && eyeLandmarksRight.size() != 0) {
                    outlinePath = BeautyHelper.drawPath(eyeLandmarksRight);

                    if (chinLandmarks != null && chinLandmarks.size() != 0) {
                        maskPath = BeautyHelper.drawPath(chinLandmarks);

                        // The corner triangles are already in face-bitmap coordinates. With w=300
                        // and h=400, brushPath is (0,0), (100,0), (0,200).
                        brushPath = new Path();
                        brushPath.moveTo(0, 0);
                        brushPath.lineTo(faceRect.width() / 3, 0);
                        brushPath.lineTo(0, faceRect.height() / 2);
                        brushPath.lineTo(0, 0);
                        brushPath.close();

                        cornerPathTopRight = new Path();
                        cornerPathTopRight.moveTo(faceRect.width() * 0.66f, 0);
                        cornerPathTopRight.lineTo(faceRect.width(), 0);
                        cornerPathTopRight.lineTo(faceRect.width(), faceRect.height() / 2);
                        cornerPathTopRight.lineTo(faceRect.width() * 0.66f, 0);
                        cornerPathTopRight.close();

                        cornerPathBottomRight = new Path();
                        cornerPathBottomRight.moveTo(faceRect.width(), faceRect.height());
                        cornerPathBottomRight.lineTo(faceRect.width() / 2, faceRect.height());
                        cornerPathBottomRight.lineTo(faceRect.width(), faceRect.height() / 2);
                        cornerPathBottomRight.lineTo(faceRect.width(), faceRect.height());
                        cornerPathBottomRight.close();

                        chinPath = new Path();
                        chinPath.moveTo(0, faceRect.height());
                        chinPath.lineTo(faceRect.width() / 2, faceRect.height());
                        chinPath.lineTo(0, faceRect.height() / 2);
                        chinPath.lineTo(0, faceRect.height());
                        chinPath.close();

                        // The landmark paths are in image coordinates and are shifted into
                        // face-bitmap coordinates here.
                        leftEyePath.offset(-faceRect.left, -faceRect.top);
                        outlinePath.offset(-faceRect.left, -faceRect.top);
                        maskPath.offset(-faceRect.left, -faceRect.top);

                        isLandmarksReady = true;
                    }
                }
            }
        }

        /**
         * initialize the blush area and bitmap
         */
        public void initBlush(int imageViewId) {

            // The face width divided by 12 overrides the default, so a 240 px face gives 20. That
            // value is also the blur radius, which must stay above 0.
            int EXTEND_RADIUS = 50;
            if (face != null)
                EXTEND_RADIUS = face.getFaceRect().width() / 12;

            if (contourLandmarks == null || contourLandmarks.size() == 0
                    || browLandmarks == null || browLandmarks.size() == 0)
                return;

            // Copies are made so that the removals below leave the shared landmark lists intact.
            List<Landmark> backupContour, backupBrow;

            backupContour = new ArrayList<>();
            backupContour.addAll(contourLandmarks);
            backupBrow = new ArrayList<>();
            backupBrow.addAll(browLandmarks);

            if (backupContour.size() == 0 && face != null && face.getLeftSlimLandmarks().size() != 0)
                backupContour.addAll(face.getLeftSlimLandmarks());
            // imageViewId chooses the outline. Ids 3 and 4 use every point, 2 drops the first, and
            // 1 drops the first and last. Any other id leaves blushPath as it was. The pivots
            // below read up to index 4, so ids 1 and 3 need 5 points and ids 2 and 4 need at least
            // 4.
            if (backupContour.size() == 0)
                blushPath = new Path();
            else if (imageViewId == 4 || imageViewId == 3)
                blushPath = BeautyHelper.drawPath(backupContour);
            else if (imageViewId == 2) {
                backupContour.remove(0);
                blushPath = BeautyHelper.drawPath(backupContour);
            } else if (imageViewId == 1) {
                backupContour.remove(0);
                backupContour.remove(backupContour.size() - 1);
                blushPath = BeautyHelper.drawPath(backupContour);
            }

            blushBounds = BeautyHelper.computeBoundsWithRadius(blushPath, acneSourceBitmap, EXTEND_RADIUS);

            // setup blush region
            blushPath.offset(-blushBounds.left, -blushBounds.top);
            if (blushBitmap != null)
                blushBitmap.recycle();

            blushBitmap = Bitmap.createBitmap(blushBounds.width(), blushBounds.height(), Bitmap.Config.ARGB_8888);
            if (blushBitmap == null || blushBitmap.isRecycled())
                return;
            blushCanvas = new Canvas(blushBitmap);
            // setup paint
            highlightPaint = new Paint();
            highlightPaint.setMaskFilter(new BlurMaskFilter(EXTEND_RADIUS, BlurMaskFilter.Blur.NORMAL));
            Matrix scaleMatrix = new Matrix();

            if (backupContour.size() != 0) {
                // shrink the blush region around a point between the landmarks
                if (imageViewId == 4)
                    scaleMatrix.setScale(0.45f, 0.65f,
                            backupContour.get(1).getPosition().x + (backupContour.get(3).getPosition().x - backupContour.get(1).getPosition().x) / 8 - blushBounds.left,
                            backupContour.get(3).getPosition().y + (backupContour.get(1).getPosition().y - backupContour.get(3).getPosition().y) / 4 - blushBounds.top);
                else if (imageViewId == 2)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupContour.get(1).getPosition().x + (backupContour.get(3).getPosition().x - backupContour.get(1).getPosition().x) / 4 - blushBounds.left,
                            backupContour.get(3).getPosition().y + (backupContour.get(1).getPosition().y - backupContour.get(3).getPosition().y) / 2 - blushBounds.top);
                else if (imageViewId == 1)
                    scaleMatrix.setScale(0.65f, 0.5f, backupContour.get(0).getPosition().x + (backupContour.get(2).getPosition().x - backupContour.get(0).getPosition().x) / 2 - blushBounds.left,
                            backupContour.get(0).getPosition().y - blushBounds.top);
                else if (imageViewId == 3)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupContour.get(1).getPosition().x + (backupContour.get(4).getPosition().x - backupContour.get(1).getPosition().x) / 3 - blushBounds.left,
                            backupContour.get(1).getPosition().y - blushBounds.top);
            }

            blushPath.transform(scaleMatrix);
            blushPaint = new Paint();

            blushPixels = new int[blushBounds.width() * blushBounds.height()];

            if (backupBrow.size() == 0 && face != null && face.getRightSlimLandmarks().size() != 0)
                backupBrow.addAll(face.getRightSlimLandmarks());
            // right side blush region
            if (backupBrow.size() == 0)
                lipMaskPath = new Path();
            else if (imageViewId == 4 || imageViewId == 3)
                lipMaskPath = BeautyHelper.drawPath(backupBrow);
            else if (imageViewId == 2) {
                backupBrow.remove(0);
                lipMaskPath = BeautyHelper.drawPath(backupBrow);
            } else if (imageViewId == 1) {
                backupBrow.remove(0);
                backupBrow.remove(backupBrow.size() - 1);
                lipMaskPath = BeautyHelper.drawPath(backupBrow);
            }

            lipBounds2 = BeautyHelper.computeBoundsWithRadius(lipMaskPath, acneSourceBitmap, EXTEND_RADIUS);


            lipMaskPath.offset(-lipBounds2.left, -lipBounds2.top);
            lipResult = Bitmap.createBitmap(lipBounds2.width(), lipBounds2.height(), Bitmap.Config.ARGB_8888);

            if (lipResult == null || lipResult.isRecycled())
                return;
            lipCanvas = new Canvas(lipResult);
            scaleMatrix = new Matrix();
            if (backupBrow.size() != 0) {
                // shrink the blush region around a point between the landmarks
                if (imageViewId == 4)
                    scaleMatrix.setScale(0.45f, 0.65f,
                            backupBrow.get(1).getPosition().x - (backupBrow.get(1).getPosition().x
                                    - backupBrow.get(3).getPosition().x) / 8 - lipBounds2.left,
                            backupBrow.get(3).getPosition().y + (backupBrow.get(1).getPosition().y - backupBrow.get(3).getPosition().y) / 4 - lipBounds2.top);
                else if (imageViewId == 2)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupBrow.get(1).getPosition().x - (backupBrow.get(1).getPosition().x - backupBrow.get(3).getPosition().x) / 4 - lipBounds2.left,
                            backupBrow.get(3).getPosition().y + (backupBrow.get(1).getPosition().y - backupBrow.get(3).getPosition().y) / 2 - lipBounds2.top);
                else if (imageViewId == 1)
                    scaleMatrix.setScale(0.65f, 0.5f, backupBrow.get(0).getPosition().x - (backupBrow.get(0).getPosition().x - backupBrow.get(2).getPosition().x) / 2 - lipBounds2.left,
                            backupBrow.get(0).getPosition().y - lipBounds2.top);
                else if (imageViewId == 3)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupBrow.get(1).getPosition().x - (backupBrow.get(1).getPosition().x - backupBrow.get(4).getPosition().x) / 3 - lipBounds2.left,
                            backupBrow.get(1).getPosition().y - lipBounds2.top);
            }
            lipMaskPath.transform(scaleMatrix);
            lipPixels = new int[lipBounds2.width() * lipBounds2.height()];

            // This is reached only when both blush bitmaps were created. An early return leaves
            // isBrowReady unchanged.
            isBrowReady = true;
        }


        public void initEnlargeEyes() {
            enlargeEyeBounds = BeautyHelper.getEyeRectanglePositions(eyeLandmarks, centerLandmarks, originalBitmap);
            // chinRect receives the rectangle computed from the right-eye landmarks.
            chinRect = BeautyHelper.getEyeRectanglePositions(eyeLandmarksRight, centerLandmarks, originalBitmap);

            enlargeReady = true;
        }

        public void initBrightenEyes() {
            // The flag is set before any path is built. acneFramePaint and brightenPaint must
            // already exist.
            brightenReady = true;
            acneFramePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            brightenPaint.setColor(0xFFFFFFFF);

            brightenPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            brightenPaint.setAntiAlias(true);
            if (eyeLandmarks != null && eyeLandmarks.size() != 0) {
                brightenLeftPath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(eyeLandmarks, 2, 20, false));

                brightenBounds = BeautyHelper.computeBoundsWithRadius(brightenLeftPath, acneSourceBitmap, 5);
                brightenLeftPath.offset(-brightenBounds.left, -brightenBounds.top);

                // The right eye is handled only when the left-eye landmarks are present.
                if (eyeLandmarksRight != null && eyeLandmarksRight.size() != 0) {
                    brightenRightPath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(eyeLandmarksRight, 2, 20, false));

                    brightenRightBounds = BeautyHelper.computeBoundsWithRadius(brightenRightPath, acneSourceBitmap, 5);
                    brightenRightPath.offset(-brightenRightBounds.left, -brightenRightBounds.top);
                }
            }
        }
    }

}
