package com.elvalia.beautylib;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {
    BeautyView beautyView;
    ImageView blushStyle1Button;
    ImageView blushStyle2Button;
    ImageView blushStyle3Button;
    ImageView blushStyle4Button;
    ImageView fillButton;
    ImageView backButton;
    TextView titleText;
    ImageView brightenIcon;
    ImageView cancelButton;
    ImageView cancelColorButton;
    ImageView baseIcon;
    ImageView enlargeButton;
    LinearLayout toolbarLayout;
    View beautyContainer;
    int blushColorIndex;
    int eyeColorIndex;
    int baseColorIndex;
    int filterIndex;
    int activeIndex;
    ProgressDialog loadingDialog;
    SmoothTask smoothTask;
    Bitmap originalBitmap;
    View compareView;
    ViewFlipper viewFlipper;
    int viewHeight;
    int viewWidth;
    RectF cropRect;
    ImageView acneOverlayView;
    View bottomPanel;
    View colorPanel;
    EffectFragment effectFragment;
    int[] faceLandmarks;
    int[] faceRect;
    MyRecyclerViewAdapter adapter;
    ViewGroup mainLayout;
    ViewGroup bottomLayout;
    Switch mouthSwitch;
    View sliderPanel;
    ProgressDialog processingDialog;
    ProgressDialog savingDialog;
    TextView enlargeLabel;
    SeekBar eyeSeekBar;
    /**
     * The mode starts as NONE, which in filter mode makes onDraw show originalBitmap.
     */
    BEAUTY_MODE currentMode = BEAUTY_MODE.NONE;
    Context context = this;
    boolean faceDetected = false;
    boolean changesMade = false;
    int containerHeight = 0;
    int containerWidth = 0;
    boolean autoQueued = false;

    /**
     * x and y are in bitmap coordinates and are drawn through viewMatrix. touchX and touchY
     * position the magnifier.
     */
    private class CircleArea {
        int radius;
        int x;
        int y;
        int touchX;
        int touchY;
        int color;
        int id;

        CircleArea(int x, int y, int radius, int touchX, int touchY, int color, int id) {
            this.radius = radius;
            this.x = x;
            this.y = y;
            this.touchX = touchX;
            this.touchY = touchY;
            this.color = color;
            this.id = id;
        }
    }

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

    public class BeautyView extends View {
        Bitmap autoBeautyBitmap;
        Bitmap leftEyeBitmap;
        Bitmap rightEyeBitmap;
        Bitmap lensBitmap;
        Bitmap lensMaskBitmap;
        int[] lensMaskPixels;
        int lensSize;
        FieldWarpFilter warpFilter;
        Path innerLipPath;
        Paint lipEraserPaint;
        Matrix inverseViewMatrix;
        Paint drawPaint;
        Rect leftEyeBounds;
        Canvas lipCanvas;
        Paint lipPaint;
        Bitmap lipBitmap;
        int[] lipPixels;
        Rect lipBounds;
        SparseArray<CircleArea> circleAreaById;
        HashSet<CircleArea> magnifierAreas;
        LinkedHashSet<BitmapArea> bitmapAreas;
        HashSet<CircleArea> circleAreas;
        int magnifierSize;
        RectF magnifierSourceRect;
        RectF magnifierTargetRect;
        Matrix viewMatrix;
        Rect leftMagnifierRect;
        Bitmap leftDarkCircleBitmap;
        Path leftDarkCirclePath;
        Path leftEyePath;
        Rect leftEyeArea;
        Rect leftDarkCircleBounds;
        Bitmap workBitmap;
        Bitmap teethBitmap;
        Paint teethPaint;
        Rect teethBounds;
        Rect magnifierRect;
        Path lipPath;
        Paint lipFillPaint;
        android.graphics.Point leftEyeBall;
        android.graphics.Point rightEyeBall;
        Rect rightMagnifierRect;
        Bitmap rightDarkCircleBitmap;
        Path rightDarkCirclePath;
        Path rightEyePath;
        Rect rightEyeArea;
        Rect rightDarkCircleBounds;
        Rect rightEyeBounds;
        Bitmap maskBitmap;
        Runnable refreshRunnable;
        Canvas drawCanvas;
        Paint brushPaint;
        Path brushPath;
        Path erasePath;
        boolean isTouching = false;
        int selectedIndex = 0;
        int brushRadius = 20;
        int minRadius = 15;
        boolean isFilterMode = false;
        /**
         * While this is true, the next initEyeColor locates the eyeballs natively and clears it.
         */
        boolean isEyeBallPending = true;
        /**
         * Both bitmaps are copied from originalBitmap when the view is constructed, so
         * originalBitmap must already be set at that point. Each copy is a separate mutable
         * ARGB_8888 bitmap.
         */
        public Bitmap filterBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap editBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        /**
         * Anything drawn through filterCanvas changes filterBitmap, which is the bitmap onDraw
         * shows.
         */
        Canvas filterCanvas = new Canvas(filterBitmap);
        Canvas featherCanvas = new Canvas();
        BeautyParams beautyParams = new BeautyParams();
        Paint bitmapPaint = new Paint();
        Paint darkCirclePaint;
        Paint magnifierPaint;
        List<Landmark> leftEyeLandmarks;
        List<Landmark> rightEyeLandmarks;
        List<Landmark> innerLipLandmarks;
        List<Landmark> outerLipLandmarks;
        boolean isTeethReady;
        boolean isEyeColorReady;
        boolean isLipReady;
        boolean isAcneReady;
        boolean isSlimReady;
        boolean isDarkCircleReady;
        boolean isEnlargeReady;
        boolean isBrightenReady;
        Paint circleFillPaint;
        Paint lensCirclePaint;
        Paint circleStrokePaint;

        /**
         * This holds a point and its tangent; toString prints only "x, y".
         */
        class PointLip {
            float dx;
            float dy;
            float x;
            float y;

            @Override
            public String toString() {
                return x + ", " + y;
            }
        }

        public class Point {
            float x;
            float y;

            Point(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }

        /**
         * Nothing is built unless both eyes have landmarks. In that case isEyeColorReady keeps its
         * previous value.
         */
        public void initEyeColor() {
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0 && rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                leftEyePath = BeautyHelper.drawPath(leftEyeLandmarks);
                rightEyePath = BeautyHelper.drawPath(rightEyeLandmarks);
                leftEyeBounds = BeautyHelper.computeBounds(leftEyePath, editBitmap);
                rightEyeBounds = BeautyHelper.computeBounds(rightEyePath, editBitmap);
                // Locate the eyeballs only once
                if (BeautyActivity.this.beautyView.isEyeBallPending) {
                    BeautyActivity.this.beautyView.isEyeBallPending = false;
                    // The returned point is added to the bounds origin, so it is taken as an
                    // offset inside the eye bounds, not as a bitmap coordinate.
                    int[] eyeBallPoint = BeautyJNI.getEyeBallPoint(editBitmap, leftEyeBounds.left, leftEyeBounds.top, leftEyeBounds.width(), leftEyeBounds.height());
                    leftEyeBall = new android.graphics.Point(leftEyeBounds.left + eyeBallPoint[0], leftEyeBounds.top + eyeBallPoint[1]);
                    int[] eyeBallPoint1 = BeautyJNI.getEyeBallPoint(editBitmap, rightEyeBounds.left, rightEyeBounds.top, rightEyeBounds.width(), rightEyeBounds.height());
                    rightEyeBall = new android.graphics.Point(rightEyeBounds.left + eyeBallPoint1[0], rightEyeBounds.top + eyeBallPoint1[1]);
                    // The lens size comes from the left eye only and is reused for the right eye,
                    // e.g. an eye 40 px high gives a 60 px lens. It is set only on the first call,
                    // while isEyeBallPending is still true.
                    lensSize = (int) (leftEyeBounds.height() * 1.5F);
                }
                // When no eyeball point has been stored, the centre of the eye bounds stands in
                // for it, so the area computations below have a point to use.
                if (leftEyeBall == null && leftEyeBounds != null) {
                    leftEyeBall = new android.graphics.Point(leftEyeBounds.centerX(), leftEyeBounds.centerY());
                }
                // The eye area is the union of the eye bounds and a lensSize square centred on the
                // eyeball. For example, with bounds left 100, eyeball x 110 and lensSize 60, the
                // left edge is min(100, 110 - 30) = 80. The half size uses integer division, so an
                // odd lensSize loses one pixel on each side.
                leftEyeArea = new Rect();
                leftEyeArea.left = leftEyeBounds.left > leftEyeBall.x - lensSize / 2 ? leftEyeBall.x - lensSize / 2 : leftEyeBounds.left;
                leftEyeArea.top = leftEyeBounds.top > leftEyeBall.y - lensSize / 2 ? leftEyeBall.y - lensSize / 2 : leftEyeBounds.top;
                leftEyeArea.right = leftEyeBounds.right > leftEyeBall.x + lensSize / 2 ? leftEyeBounds.right : leftEyeBall.x + lensSize / 2;
                leftEyeArea.bottom = leftEyeBounds.bottom > leftEyeBall.y + lensSize / 2 ? leftEyeBounds.bottom : leftEyeBall.y + lensSize / 2;
                if (rightEyeBall == null && rightEyeBounds != null) {
                    rightEyeBall = new android.graphics.Point(rightEyeBounds.centerX(), rightEyeBounds.centerY());
                }
                rightEyeArea = new Rect();
                rightEyeArea.left = rightEyeBounds.left > rightEyeBall.x - lensSize / 2 ? rightEyeBall.x - lensSize / 2 : rightEyeBounds.left;
                rightEyeArea.top = rightEyeBounds.top > rightEyeBall.y - lensSize / 2 ? rightEyeBall.y - lensSize / 2 : rightEyeBounds.top;
                rightEyeArea.right = rightEyeBounds.right > rightEyeBall.x + lensSize / 2 ? rightEyeBounds.right : rightEyeBall.x + lensSize / 2;
                rightEyeArea.bottom = rightEyeBounds.bottom > rightEyeBall.y + lensSize / 2 ? rightEyeBounds.bottom : rightEyeBall.y + lensSize / 2;
                // inMutable makes the decoded drawables mutable. The same options object is reused
                // for both decodes below.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                if (lensMaskBitmap != null && !lensMaskBitmap.isRecycled()) {
                    lensMaskBitmap.recycle();
                }
                lensMaskBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(),
                        com.seltafen.beautycamera.R.drawable.beauty_lens_mask, options);
                // The mask is scaled to lensSize by lensSize, so lensMaskPixels has exactly
                // lensSize squared entries with row stride lensSize.
                lensMaskBitmap = Bitmap.createScaledBitmap(lensMaskBitmap, lensSize, lensSize, false);
                lensMaskPixels = new int[lensMaskBitmap.getWidth() * lensMaskBitmap.getHeight()];
                lensMaskBitmap.getPixels(lensMaskPixels, 0, lensMaskBitmap.getWidth(), 0, 0, lensMaskBitmap.getWidth(), lensMaskBitmap.getHeight());
                if (lensBitmap != null && !lensMaskBitmap.isRecycled()) {
                    lensBitmap.recycle();
                }
                lensBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(),
                        com.seltafen.beautycamera.R.drawable.beauty_lens, options);
                lensBitmap = Bitmap.createScaledBitmap(lensBitmap, lensSize, lensSize, false);
                if (leftEyeBitmap != null && !leftEyeBitmap.isRecycled()) {
                    leftEyeBitmap.recycle();
                }
                // The eye bitmaps are reallocated on every call to match the current eye area. The
                // previous ones are recycled first.
                leftEyeBitmap = Bitmap.createBitmap(leftEyeArea.width(), leftEyeArea.height(), Bitmap.Config.ARGB_8888);
                if (rightEyeBitmap != null && !rightEyeBitmap.isRecycled()) {
                    rightEyeBitmap.recycle();
                }
                rightEyeBitmap = Bitmap.createBitmap(rightEyeArea.width(), rightEyeArea.height(), Bitmap.Config.ARGB_8888);
                isEyeColorReady = true;
            }
        }

        /**
         * This needs both outer and inner lip landmarks. Otherwise no path, bitmap or paint is
         * created.
         */
        public void initLip() {
            if (this.outerLipLandmarks != null && this.outerLipLandmarks.size() != 0) {
                this.lipPath = BeautyHelper.drawPath(this.outerLipLandmarks);
                if (innerLipLandmarks != null && innerLipLandmarks.size() != 0) {
                    innerLipPath = BeautyHelper.drawPath(innerLipLandmarks);
                    for (int i = this.outerLipLandmarks.size() - 2; i < this.outerLipLandmarks.size(); i++) {
                        if (i >= 0) {
                            PointLip lip = new PointLip();
                            lip.x = this.outerLipLandmarks.get(i).getPosition().x;
                            lip.y = this.outerLipLandmarks.get(i).getPosition().y;
                            float endY;
                            float startY;
                            if (i == 0) {
                                PointLip lip1 = new PointLip();
                                List<Landmark> landmarks = this.outerLipLandmarks;
                                int i1 = i + 1;
                                lip1.x = landmarks.get(i1).getPosition().x;
                                lip1.y = this.outerLipLandmarks.get(i1).getPosition().y;
                                lip.dx = (lip1.x - lip.x) / 3.0F;
                                endY = lip1.y;
                                startY = lip.y;
                            } else {
                                if (i == this.outerLipLandmarks.size() - 1) {
                                    PointLip lip1 = new PointLip();
                                    List<Landmark> landmarks = this.outerLipLandmarks;
                                    int i1 = i - 1;
                                    lip1.x = landmarks.get(i1).getPosition().x;
                                    lip1.y = this.outerLipLandmarks.get(i1).getPosition().y;
                                    lip.dx = (lip.x - lip1.x) / 3.0F;
                                    lip.dy = (lip.y - lip1.y) / 3.0F;
                                    continue;
                                }
                                PointLip lip1 = new PointLip();
                                PointLip lip2 = new PointLip();
                                List<Landmark> landmarks = this.outerLipLandmarks;
                                int i1 = i + 1;
                                lip1.x = landmarks.get(i1).getPosition().x;
                                lip1.y = this.outerLipLandmarks.get(i1).getPosition().y;
                                List<Landmark> landmarks1 = this.outerLipLandmarks;
                                int i2 = i - 1;
                                lip2.x = landmarks1.get(i2).getPosition().x;
                                lip2.y = this.outerLipLandmarks.get(i2).getPosition().y;
                                lip.dx = (lip1.x - lip2.x) / 3.0F;
                                endY = lip1.y;
                                startY = lip2.y;
                            }
                            lip.dy = (endY - startY) / 3.0F;
                        }
                    }
                    int i = 1;
                    for (int i1 = 0; i1 < this.outerLipLandmarks.size(); i1++) {
                        PointLip lip = new PointLip();
                        lip.x = this.outerLipLandmarks.get(i1).getPosition().x;
                        lip.y = this.outerLipLandmarks.get(i1).getPosition().y;
                        if (i != 0) {
                            // lipPath already holds the contour from drawPath, so moveTo starts a
                            // second contour in the same path. Each later landmark adds a cubic
                            // from the previous landmark.
                            this.lipPath.moveTo(lip.x, lip.y);
                            i = 0;
                        } else {
                            PointLip lip1 = new PointLip();
                            List<Landmark> landmarks = this.outerLipLandmarks;
                            int i2 = i1 - 1;
                            lip1.x = landmarks.get(i2).getPosition().x;
                            lip1.y = this.outerLipLandmarks.get(i2).getPosition().y;
                            Path path = this.lipPath;
                            float x = lip1.x;
                            path.cubicTo(lip1.dx + x, lip1.y + lip1.dy, lip.x - lip.dx, lip.y - lip.dy, lip.x, lip.y);
                        }
                    }
                    // Both lip paths are then moved by the bounds' top-left into lipBitmap
                    // coordinates. For example, bounds at (200, 300) move the point (210, 320) to
                    // (10, 20).
                    lipBounds = BeautyHelper.computeBoundsWithRadius(this.lipPath, editBitmap, 5);
                    this.lipPath.offset(-lipBounds.left, -lipBounds.top);
                    innerLipPath.offset(-lipBounds.left, -lipBounds.top);
                    lipFillPaint = new Paint(1);
                    lipFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    lipFillPaint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
                    lipEraserPaint = new Paint(1);
                    // With CLEAR mode the colour is irrelevant. The eraser removes pixels under
                    // its shape, with a 2 px blurred edge.
                    lipEraserPaint.setColor(0);
                    lipEraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    lipEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    lipEraserPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                    // createBitmap and getPixels fail on an empty area, so a zero-size lip region
                    // leaves isLipReady unchanged.
                    if (lipBounds.width() * lipBounds.height() > 0) {
                        lipPixels = new int[lipBounds.width() * lipBounds.height()];
                        // This keeps the source pixels of the lip region with row stride
                        // lipBounds.width(), in the same layout as lipBitmap.
                        editBitmap.getPixels(lipPixels, 0, lipBounds.width(), lipBounds.left, lipBounds.top, lipBounds.width(), lipBounds.height());
                        if (lipBitmap != null && !lipBitmap.isRecycled()) {
                            lipBitmap.recycle();
                        }
                        lipBitmap = Bitmap.createBitmap(lipBounds.width(), lipBounds.height(), Bitmap.Config.ARGB_8888);
                        if (lipBitmap != null && !lipBitmap.isRecycled()) {
                            lipCanvas = new Canvas(lipBitmap);
                            lipPaint = new Paint();
                            isLipReady = true;
                        }
                    }
                }
            }
        }

        public void initManualAcne() {
            isAcneReady = true;
            // The magnifier is one sixth of the container width, or of the bitmap width while the
            // container width is still 0. For example, a width of 1080 gives 180, and each
            // magnifier rect is 360 px square.
            magnifierSize = (BeautyActivity.this.containerWidth != 0 ? BeautyActivity.this.containerWidth : BeautyActivity.this.originalBitmap.getWidth()) / 6;
            leftMagnifierRect = new Rect(0, 0, magnifierSize * 2, magnifierSize * 2);
            rightMagnifierRect = new Rect(BeautyActivity.this.containerWidth - magnifierSize * 2, 0, BeautyActivity.this.containerWidth, magnifierSize * 2);
            magnifierTargetRect = new RectF();
            magnifierSourceRect = new RectF();
            magnifierRect = new Rect();
            magnifierPaint = new Paint();
            magnifierPaint.setColor(getResources().getColor(com.seltafen.beautycamera.R.color.colorAccent));
            magnifierPaint.setStrokeWidth(4.0F);
            magnifierPaint.setStyle(Paint.Style.STROKE);
            magnifierPaint.setAntiAlias(true);
            magnifierAreas = new HashSet<>(1);
            bitmapAreas = new LinkedHashSet<>(1);
            circleAreaById = new SparseArray<>(1);
            inverseViewMatrix = new Matrix();
            // This needs viewMatrix, which setViewMatrix builds from onSizeChanged. Because onDraw
            // maps bitmap points to view points through viewMatrix, the inverse maps touches back
            // to bitmap coordinates. If viewMatrix cannot be inverted, invert returns false and
            // the inverse stays the identity.
            viewMatrix.invert(inverseViewMatrix);
        }

        /**
         * The left path and bounds are built whenever left landmarks exist, but the patches are
         * made only when both eyes have landmarks.
         */
        public void initRemoveDarkCircles() {
            isDarkCircleReady = true;
            // This relies on magnifierPaint created in initManualAcne, so that method must run
            // first. From here on the magnifier is drawn with SRC_IN.
            magnifierPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                leftDarkCirclePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(leftEyeLandmarks, 2, 20));
                leftDarkCircleBounds = BeautyHelper.computeBounds(leftDarkCirclePath, editBitmap);
                if (rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                    rightDarkCirclePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rightEyeLandmarks, 2, 20));
                    rightDarkCircleBounds = BeautyHelper.computeBounds(rightDarkCirclePath, editBitmap);
                    // Each eye's patch is feathered with the average colour of its own region, so
                    // the paint colour is set again before the right eye.
                    darkCirclePaint.setColor(BeautyHelper.getAverageColor(editBitmap, leftDarkCircleBounds));
                    leftDarkCircleBitmap = Bitmap.createBitmap(leftDarkCircleBounds.width(), leftDarkCircleBounds.height(), Bitmap.Config.ARGB_8888);
                    BeautyHelper.featherBitmap(featherCanvas, leftDarkCirclePath, leftDarkCircleBounds, editBitmap, leftDarkCircleBitmap, darkCirclePaint);
                    darkCirclePaint.setColor(BeautyHelper.getAverageColor(editBitmap, rightDarkCircleBounds));
                    rightDarkCircleBitmap = Bitmap.createBitmap(rightDarkCircleBounds.width(), rightDarkCircleBounds.height(), Bitmap.Config.ARGB_8888);
                    BeautyHelper.featherBitmap(featherCanvas, rightDarkCirclePath, rightDarkCircleBounds, editBitmap, rightDarkCircleBitmap, darkCirclePaint);
                    // The paths are shifted into patch-local coordinates only after featherBitmap
                    // has used them in bitmap coordinates. Doing it earlier would feather the
                    // wrong region.
                    leftDarkCirclePath.offset(-leftDarkCircleBounds.left, -leftDarkCircleBounds.top);
                    rightDarkCirclePath.offset(-rightDarkCircleBounds.left, -rightDarkCircleBounds.top);
                }
            }
        }

        public void initSlimFace() {
            isSlimReady = true;
            // A new filter on every call drops any warp points from earlier calls.
            warpFilter = new FieldWarpFilter();
            createInPoints(warpFilter);
            createOutPoints(warpFilter);
        }

        public void initTeeth() {
            if (innerLipLandmarks != null && innerLipLandmarks.size() != 0) {
                Path path = BeautyHelper.drawPath(innerLipLandmarks);
                for (int i = innerLipLandmarks.size() - 2; i < innerLipLandmarks.size(); i++) {
                    if (i >= 0) {
                        PointLip lip = new PointLip();
                        lip.x = innerLipLandmarks.get(i).getPosition().x;
                        lip.y = innerLipLandmarks.get(i).getPosition().y;
                        float endY;
                        if (i == 0) {
                            PointLip lip1 = new PointLip();
                            List<Landmark> list = innerLipLandmarks;
                            int i1 = i + 1;
                            lip1.x = list.get(i1).getPosition().x;
                            lip1.y = innerLipLandmarks.get(i1).getPosition().y;
                            lip.dx = (lip1.x - lip.x) / 3.0F;
                            endY = lip1.y;
                        } else {
                            if (i != innerLipLandmarks.size() - 1) {
                                PointLip lip1 = new PointLip();
                                PointLip lip2 = new PointLip();
                                List<Landmark> list = innerLipLandmarks;
                                int i1 = i + 1;
                                lip1.x = list.get(i1).getPosition().x;
                                lip1.y = innerLipLandmarks.get(i1).getPosition().y;
                                List<Landmark> list1 = innerLipLandmarks;
                                int i2 = i - 1;
                                lip2.x = list1.get(i2).getPosition().x;
                                lip2.y = innerLipLandmarks.get(i2).getPosition().y;
                                lip2.dx = (lip1.x - lip2.x) / 3.0F;
                                lip2.dy = (lip1.y - lip2.y) / 3.0F;
                                continue;
                            }
                            lip = new PointLip();
                            List<Landmark> list = innerLipLandmarks;
                            int i1 = i - 1;
                            lip.x = list.get(i1).getPosition().x;
                            lip.y = innerLipLandmarks.get(i1).getPosition().y;
                            lip.dx = (lip.x - lip.x) / 3.0F;
                            endY = lip.y;
                        }
                        lip.dy = (endY - lip.y) / 3.0F;
                    }
                }
                int i = 1;
                for (int i1 = 0; i1 < innerLipLandmarks.size(); i1++) {
                    PointLip lip = new PointLip();
                    lip.x = innerLipLandmarks.get(i1).getPosition().x;
                    lip.y = innerLipLandmarks.get(i1).getPosition().y;
                    if (i != 0) {
                        path.moveTo(lip.x, lip.y);
                        i = 0;
                    } else {
                        PointLip lip1 = new PointLip();
                        List<Landmark> list = innerLipLandmarks;
                        int i2 = i1 - 1;
                        lip1.x = list.get(i2).getPosition().x;
                        lip1.y = innerLipLandmarks.get(i2).getPosition().y;
                        path.cubicTo(lip1.x + lip1.dx, lip1.y + lip1.dy, lip1.x - lip1.dx, lip1.y - lip1.dy, lip1.x, lip1.y);
                    }
                }
                teethBounds = BeautyHelper.computeBoundsWithRadius(path, editBitmap, 2);
                // The path is shifted into teethBitmap coordinates before it is drawn at the
                // origin of that bitmap.
                path.offset(-teethBounds.left, -teethBounds.top);
                Paint paint = new Paint(1);
                // -1 is 0xFFFFFFFF, opaque white, so the mask's alpha records path coverage,
                // softened by the 5 px blur.
                paint.setColor(-1);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
                // A zero-area region would make createBitmap fail, so isTeethReady stays unchanged
                // in that case.
                if (teethBounds.width() * teethBounds.height() > 0) {
                    int[] sourcePixels = new int[teethBounds.width() * teethBounds.height()];
                    editBitmap.getPixels(sourcePixels, 0, teethBounds.width(), teethBounds.left, teethBounds.top, teethBounds.width(), teethBounds.height());
                    if (teethBitmap != null && !teethBitmap.isRecycled()) {
                        teethBitmap.recycle();
                    }
                    teethBitmap = Bitmap.createBitmap(teethBounds.width(), teethBounds.height(), Bitmap.Config.ARGB_8888);
                    if (teethBitmap != null && !teethBitmap.isRecycled()) {
                        new Canvas(teethBitmap).drawPath(path, paint);
                        teethPaint = new Paint();
                        int[] maskPixels = new int[teethBounds.width() * teethBounds.height()];
                        teethBitmap.getPixels(maskPixels, 0, teethBounds.width(), 0, 0, teethBounds.width(), teethBounds.height());
                        // The blended result is written into maskPixels and then back into
                        // teethBitmap. The source and mask buffers share the teethBounds layout.
                        BeautyHelper.colorBlendTeeth(sourcePixels, maskPixels);
                        teethBitmap.setPixels(maskPixels, 0, teethBounds.width(), 0, 0, teethBounds.width(), teethBounds.height());
                        isTeethReady = true;
                    }
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (isFilterMode) {
                // In filter mode, APPLY, CANCEL, NONE or a changed effect parameter shows the
                // untouched originalBitmap and returns early, so no circles or magnifiers are
                // drawn on that frame.
                if (BeautyActivity.this.currentMode.equals(BEAUTY_MODE.APPLY) || BeautyActivity.this.currentMode.equals(BEAUTY_MODE.CANCEL)
                        || BeautyActivity.this.currentMode.equals(BEAUTY_MODE.NONE)
                        || BeautyActivity.this.effectFragment.getParameter().isParameterChanged()) {
                    canvas.drawBitmap(BeautyActivity.this.originalBitmap, viewMatrix, bitmapPaint);
                    return;
                }
                // Editing always starts from a fresh copy of editBitmap, so the filter is applied
                // to the unfiltered edits on every frame instead of stacking on the previous
                // frame's result.
                filterCanvas.drawBitmap(editBitmap, 0.0F, 0.0F, null);
                EffectFragment.setFilter(beautyParams.savedFilterIndex, filterBitmap);
            }
            canvas.drawBitmap(filterBitmap, viewMatrix, bitmapPaint);
            if (circleAreas != null) {
                for (CircleArea area : circleAreas) {
                    // Area centres are stored in bitmap coordinates and mapped to the view here.
                    // The radii are scaled with mapRadius.
                    float[] fs = {area.x, area.y};
                    BeautyActivity.this.beautyView.viewMatrix.mapPoints(fs);
                    circleFillPaint.setColor(area.color);
                    // An id of -1 marks a lens marker, drawn as a ring of radius lensSize/2 with a
                    // dot of radius lensSize/10. For example, lensSize 60 gives 30 and 6 before
                    // view scaling.
                    if (area.id == -1) {
                        canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(lensSize / 2), lensCirclePaint);
                        canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(lensSize / 10), circleFillPaint);
                        continue;
                    }
                    canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(area.radius), circleFillPaint);
                    canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(area.radius), circleStrokePaint);
                }
            }
            // Magnifiers are drawn last so they sit above the image and the circles.
            if (magnifierAreas != null) {
                for (CircleArea area : magnifierAreas) {
                    drawMagnifiedRect(canvas, area.touchX, area.touchY);
                }
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            BeautyActivity.this.viewWidth = w;
            BeautyActivity.this.viewHeight = h;
            setViewMatrix(w, h);
        }
    }
}
