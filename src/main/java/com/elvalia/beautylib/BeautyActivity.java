package com.elvalia.beautylib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.seltafen.beautycamera.Utility.Glob;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.leonidas.ParticleSystem;
import com.elvalia.leonidas.ScaleModifier;
import com.elvalia.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    public static String _uri2 = null;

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

    public static String datFilePath;

    private InterstitialAd mInterstitialAdMob;
    private boolean isAlreadySave = false;
    /**
     * The collection must not be empty, because the first next() throws NoSuchElementException. On
     * a single element, that element is returned.
     */
    private Object getLastElement(final Collection c) {
        Iterator itr = c.iterator();
        Object lastElement = itr.next();
        while(itr.hasNext()) {
            lastElement = itr.next();
        }
        return lastElement;
    }

    MyRecyclerView colorPaletteView;

    RecyclerView recyclerView;

    MyRecyclerViewAdapter adapter;

    TextView acneLabel;
    TextView slimLabel;
    TextView smoothLabel;
    TextView mouthLabel;
    TextView enlargeLabel;

    SeekBar smoothSeekBar;
    SeekBar slimSeekBar;
    SeekBar eyeSeekBar;

    EffectFragment effectFragment;
    int defaultStep = 1;
    int maxLevel = 3;
    BEAUTY_MODE currentMode = BEAUTY_MODE.NONE;
    BEAUTY_MODE previousMode = BEAUTY_MODE.NONE;

    View overlayView;
    ImageView acneOverlayView;

    Animation bottomUpAnimation;
    Animation bottomDownAnimation;

    Context context = this;


    ViewFlipper viewFlipper;

    ImageView backButton;
    ImageView applyButton;
    ImageView cancelButton;
    ImageView brightenButton;
    ImageView enlargeButton;

    ImageView acneButton;
    ImageView applyAutoButton;
    ImageView undoButton;

    ImageView baseButton;
    ImageView blushButton;
    ImageView applyColorButton;
    ImageView cancelColorButton;

    ImageView applyLandmarkButton;
    ImageView cancelLandmarkButton;

    View compareView;

    /**
     * currentState starts at defaultStep (1). maxLevel caps the levels at 3.
     */
    int currentState = defaultStep;

    ViewGroup bottomLayout;
    ViewGroup mainLayout;


    // Copies the dragged landmark handles back into the face model of the previous mode
    private void updateLandmark() {
        if (previousMode.equals(BEAUTY_MODE.EYECOLOR)) {
            if (beautyView.circleAreas2 != null && beautyView.circleAreas2.size() != 0) {
                // handles are ordered: left pupil, left eye (11-16), right pupil, right eye (17-22)
                Iterator<CircleArea> iterator = beautyView.circleAreas2.iterator();
                if (beautyView.lastTouch != null) {
                    CircleArea area = iterator.next();
                    beautyView.lastTouch.x = area.centerX;
                    beautyView.lastTouch.y = area.centerY;
                }
                if (beautyView.eyeLandmarks != null) {
                    beautyView.eyeLandmarks.clear();
                    // Landmark ids 11..16 go to list positions 0..5; for example, id 13 lands at
                    // position 2.
                    for (int i = 11; i <= 16; i++) {
                        CircleArea area = iterator.next();
                        beautyView.eyeLandmarks.add(i - 11, new Landmark(new PointF(area.centerX, area.centerY), i));
                    }
                }
                if (beautyView.rightEyeBall != null) {
                    CircleArea area = iterator.next();
                    beautyView.rightEyeBall.x = area.centerX;
                    beautyView.rightEyeBall.y = area.centerY;
                }
                if (beautyView.eyeLandmarksRight != null) {
                    beautyView.eyeLandmarksRight.clear();
                    // Right-eye ids 17..22 map to positions 0..5 in the same way.
                    for (int i = 17; i <= 22; i++) {
                        CircleArea area = iterator.next();
                        beautyView.eyeLandmarksRight.add(i - 17, new Landmark(new PointF(area.centerX, area.centerY), i));
                    }
                }
            }
        } else if (previousMode.equals(BEAUTY_MODE.LIP)) {
            if (beautyView.circleAreas2 != null) {
                for (CircleArea area : beautyView.circleAreas2) {
                    // alpha holds the landmark's index in face.landmarks, so set() replaces that
                    // point in place and the index must already exist in the list.
                    beautyView.face.landmarks.set(area.alpha, new Landmark(new PointF(area.centerX, area.centerY), area.alpha));
                }
            }
            if (beautyView.chinLandmarks != null) {
                // The chin and jaw lists are rebuilt from the face only after every dragged handle
                // has been written back, so they pick up the edited points.
                beautyView.chinLandmarks.clear();
                beautyView.chinLandmarks.addAll(beautyView.face.getOuterMouthLandmarks());
            }
            if (beautyView.jawLandmarks != null) {
                beautyView.jawLandmarks.clear();
                beautyView.jawLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());
            }
            // initLip has to run before LipColorTask is started, so the task colours the lip
            // outline just rebuilt.
            beautyView.initLip();
            // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
            // AsyncTasks on the default serial executor.
            new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (previousMode.equals(BEAUTY_MODE.TEETH)) {
            if (beautyView.circleAreas2 != null) {
                for (CircleArea area : beautyView.circleAreas2) {
                    beautyView.face.landmarks.set(area.alpha, new Landmark(new PointF(area.centerX, area.centerY), area.alpha));
                }
            }
            if (beautyView.jawLandmarks != null) {
                beautyView.jawLandmarks.clear();
                beautyView.jawLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());
            }
            beautyView.initTeeth();
            new TeethTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("WrongConstant")
    private void updateProgressApply() {

        // Each tool stores the slider level (smoothLevel) in its own beautyParams field. It then
        // reruns the other passes in the order auto beauty, smooth, auto acne.
        switch (currentMode) {
            case AUTO:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                if (beautyView.autoBeautyBitmap != null) {
                    beautyView.autoBeautyBitmap.recycle();
                }

                if (beautyView.autoBeautyResultBitmap != null) {
                    beautyView.autoBeautyResultBitmap.recycle();
                }

                // The smooth and acne passes rerun only when the level is non-zero.
                if (beautyView.smoothLevel != 0) {
                    beautyView.updateSmooth();
                    beautyView.updateAutoAcne();
                }
                animationShown = false;
                break;
            case SKIN:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.beautyParams.progressSmooth = beautyView.smoothLevel;
                beautyView.updateAutoBeauty();
                beautyView.updateAutoAcne();
                break;
            case SLIM:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.beautyParams.progressSlim = beautyView.smoothLevel;
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case ACNE:
                // progressAutoAcne is stored only while isEnabled is false.
                if(!beautyView.isEnabled) {
                    beautyView.beautyParams.progressAutoAcne = beautyView.smoothLevel;
                    if (beautyView.acneBitmap != null) {
                        beautyView.acneBitmap.recycle();
                    }
                }
                if (beautyView.sourceBitmap != null) {
                    beautyView.sourceBitmap.recycle();
                }
                if (beautyView.frontBitmap != null) {
                    beautyView.frontBitmap.recycle();
                }
                if ((beautyView.bitmapAreas != null) & (beautyView.bitmapAreas.size() > 0)) {
                    beautyView.bitmapAreas.clear();
                }
                beautyView.updateAutoAcne();
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                break;
            case EYEBAG:
                // The dark-circle bitmaps are recycled only if not already recycled, so a repeated
                // apply is harmless. isChinReady is then reset.
                if (beautyView.darkCircleLeftBitmap != null && !beautyView.darkCircleLeftBitmap.isRecycled()) {
                    beautyView.darkCircleLeftBitmap.recycle();
                }
                if (beautyView.darkCircleBitmap != null && !beautyView.darkCircleBitmap.isRecycled()) {
                    beautyView.darkCircleBitmap.recycle();
                }
                beautyView.isChinReady = false;
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.beautyParams.progressEyeBag = beautyView.smoothLevel;
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case ENLARGE:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.beautyParams.progressEnlarge = beautyView.smoothLevel;
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case BRIGHTEN:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.beautyParams.progressBrighten = beautyView.smoothLevel;
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case LANDMARK:
                acneLabel.setVisibility(View.VISIBLE);
                eyeSeekBar.setVisibility(View.VISIBLE);
                // Leaving landmark editing returns to the tool that opened it: panel 5 for
                // EYECOLOR and LIP, panel 0 for TEETH. currentMode is reset so the next apply or
                // cancel acts on that tool.
                if (previousMode.equals(BEAUTY_MODE.EYECOLOR) || previousMode.equals(BEAUTY_MODE.LIP)) {
                    switchPanel(5);
                    currentMode = previousMode;
                } else if (previousMode.equals(BEAUTY_MODE.TEETH)) {
                    acneLabel.setVisibility(View.VISIBLE);
                    eyeSeekBar.setVisibility(View.VISIBLE);
                    switchPanel(0);
                    currentMode = previousMode;
                }
                // Clearing the handles keeps them from being drawn once landmark editing is
                // closed.
                if (beautyView.circleAreas2 != null) {
                    beautyView.circleAreas2.clear();
                }
                beautyView.invalidate();
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case LIP:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case BLUSH:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case BASE:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case EYECOLOR:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case TEETH:
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
        }
    }

    @SuppressLint("WrongConstant")
    private void updateProgressCancel() {
        switch (currentMode) {
            case AUTO:
                // The acne bitmap is kept while acneRunning is true.
                if (!acneRunning && beautyView.acneBitmap != null) {
                    beautyView.acneBitmap.recycle();
                }
                animationShown = false;
                break;
            case EYECOLOR:
                if (beautyView.darkCircleLeftBitmap != null && !beautyView.darkCircleLeftBitmap.isRecycled()) {
                    beautyView.darkCircleLeftBitmap.recycle();
                }
                if (beautyView.darkCircleBitmap != null && !beautyView.darkCircleBitmap.isRecycled()) {
                    beautyView.darkCircleBitmap.recycle();
                }
                beautyView.isChinReady = false;

                break;
            case ACNE:
                if (!beautyView.isEnabled && !acneRunning && beautyView.acneBitmap != null) {
                    beautyView.acneBitmap.recycle();
                }
                if ((beautyView.bitmapAreas != null) & (beautyView.bitmapAreas.size() > 0)) {
                    beautyView.bitmapAreas.clear();
                }
                if (beautyView.sourceBitmap != null) {
                    beautyView.sourceBitmap.recycle();
                }
                if (beautyView.frontBitmap != null) {
                    beautyView.frontBitmap.recycle();
                }
                break;
            case LANDMARK:
                acneLabel.setVisibility(View.VISIBLE);
                eyeSeekBar.setVisibility(View.VISIBLE);
                // On cancel the handles are dropped and the eye and mouth lists are refilled from
                // the copies in beautyParams, so any dragging done in this session is discarded.
                if (beautyView.circleAreas2 != null) {
                    beautyView.circleAreas2.clear();
                }
                if (previousMode.equals(BEAUTY_MODE.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = previousMode;
                    if (beautyView.lastTouch != null && beautyView.beautyParams.leftEyePupil != null) {
                        beautyView.lastTouch.x = beautyView.beautyParams.leftEyePupil.x;
                        beautyView.lastTouch.y = beautyView.beautyParams.leftEyePupil.y;
                    }
                    if (beautyView.rightEyeBall != null && beautyView.beautyParams.rightEyePupil != null) {
                        beautyView.rightEyeBall.x = beautyView.beautyParams.rightEyePupil.x;
                        beautyView.rightEyeBall.y = beautyView.beautyParams.rightEyePupil.y;
                    }
                    if (beautyView.eyeLandmarks != null && beautyView.beautyParams.leftEyeLandmarks != null) {
                        beautyView.eyeLandmarks.clear();
                        beautyView.eyeLandmarks.addAll(beautyView.beautyParams.leftEyeLandmarks);
                    }
                    if (beautyView.eyeLandmarksRight != null && beautyView.beautyParams.rightEyeLandmarks != null) {
                        beautyView.eyeLandmarksRight.clear();
                        beautyView.eyeLandmarksRight.addAll(beautyView.beautyParams.rightEyeLandmarks);
                    }
                } else if (previousMode.equals(BEAUTY_MODE.LIP)) {
                    switchPanel(5);
                    currentMode = previousMode;
                    if (beautyView.chinLandmarks != null && beautyView.beautyParams.outMouthLandmarks != null) {
                        beautyView.chinLandmarks.clear();
                        beautyView.chinLandmarks.addAll(beautyView.beautyParams.outMouthLandmarks);
                    }
                    if (beautyView.jawLandmarks != null && beautyView.beautyParams.inMouthLandmarks != null) {
                        beautyView.jawLandmarks.clear();
                        beautyView.jawLandmarks.addAll(beautyView.beautyParams.inMouthLandmarks);
                    }
                } else if (previousMode.equals(BEAUTY_MODE.TEETH)) {
                    switchPanel(0);
                    currentMode = previousMode;
                    if (beautyView.jawLandmarks != null && beautyView.beautyParams.inMouthLandmarks != null) {
                        beautyView.jawLandmarks.clear();
                        beautyView.jawLandmarks.addAll(beautyView.beautyParams.inMouthLandmarks);
                    }
                }
                beautyView.invalidate();
                break;
        }
    }

    void showEffectFragment(){
        // The fragment is set up only while the field is null. One already held by the
        // FragmentManager under the tag "MY_FRAGMENT" is reused instead of a second one being
        // added.
        if(effectFragment==null){
            effectFragment=(EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if(effectFragment==null){
                effectFragment=new EffectFragment();
                effectFragment.isAppPro(false);
                effectFragment.setBitmap(beautyView.originalBitmap);
                effectFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().
                        add(com.seltafen.beautycamera.R.id.beauty_effect_fragment_container,effectFragment, "MY_FRAGMENT").commit();
            }else {
                effectFragment.setBitmap(beautyView.originalBitmap);
                effectFragment.isAppPro(false);
                effectFragment.setSelectedTabIndex(0);

            }
            // The listener is attached on both paths, so a reused fragment also reports to this
            // activity.
            effectFragment.setBitmapReadyListener(new BitmapReadyListener());
        }
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new BeautySeekBarListener();

    int darkCircleOffsetX = 0;
    int darkCircleOffsetY = 0;


    private void showAnim() {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, com.seltafen.beautycamera.R.raw.anim_sound);
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
        int max = 50;

        // This gives 50 particles with a 1000 ms lifetime, all emitted once over beautyView and
        // growing from scale 0 to 1.5 within 1500 ms.
        new ParticleSystem(this, max, com.seltafen.beautycamera.R.drawable.beauty_ic_manual_anim, 1000)
                .setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f)
                .setAcceleration(0.000003f, 90)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(360)
                .setFadeOut(200)
                .addModifier(new ScaleModifier(0f, 1.5f, 0, 1500))
                .oneShot(beautyView, max);
    }

    /**
     * In lip and teeth editing, alpha carries the face landmark index that the handle edits.
     */
    private class CircleArea {
        int centerX;
        int centerY;
        int radius;
        int boundLeft;
        int boundTop;
        int radius2;
        int alpha;

        CircleArea(int centerX, int centerY, int radius, int boundLeft, int boundTop, int radius2, int alpha) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.boundLeft = boundLeft;
            this.boundTop = boundTop;
            this.radius2 = radius2;
            this.alpha = alpha;
        }
    }

    // Returns the drawn image with its transparent border cut off
    private Bitmap getMainFrameBitmap() {
        // The drawing cache is on only long enough to copy it. The copy outlives
        // setDrawingCacheEnabled(false).
        beautyView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(beautyView.getDrawingCache());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        beautyView.setDrawingCacheEnabled(false);
        int xCrop = 0, yCrop = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // right and bottom hold the margins to the right and bottom edges
        int right = width, left = width;
        int top = height, bottom = height;
        // Every pixel is read with getPixel, so the cost is width × height calls; a 1000 × 1000
        // view makes one million.
        for (int i = xCrop; i < width; i++) {
            for (int j = yCrop; j < height; j++) {
                int color = bitmap.getPixel(i, j);
                // Only fully zero pixels count as border; any other value, including a transparent
                // pixel with colour bits, is kept inside the crop.
                if (color != 0x00000000) {
                    if (i < left) {
                        left = i;
                    }
                    if (width - i < right) {
                        right = width - i;
                    }
                    if (j < top) {
                        top = j;
                    }
                    if (height - j < bottom) {
                        bottom = height - j;
                    }

                }
            }
        }

        int newW = width - left - right;
        int newH = height - top - bottom;
        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        return Bitmap.createBitmap(bitmap, left+xCrop, top+yCrop, newW , newH  );
    }

    boolean acneApplied = false;
    boolean autoQueued = false;
    boolean baseApplied = false;
    boolean eyeColorApplied = false;
    int activeIndex;
    int filterIndex;
    int baseColorIndex;
    int eyeColorIndex;
    int blushColorIndex;
    Bitmap originalBitmap;
    ProgressDialog loadingDialog;

    ProgressDialog loadingDialog2;

    ProgressDialog processingDialog;

    RectF cropRect;
    SmoothTask smoothTask;

    LinearLayout toolbarLayout;
    TextView titleText;
    ImageView stickerButton;
    BeautyView beautyView;
    View beautyContainer;

    View bottomPanel, bottomPanel2, bottomPanel3;
    LinearLayout colorPanelLayout;
    SeekBar intensitySeekBar;
    Switch mouthSwitch;
    View overlayView2;
    int viewWidth;
    int viewHeight;
    ImageView applyAllButton;
    ImageView cancelAllButton;
    int[] faceRect;
    int[] faceLandmarks;

    boolean animationShown = false;
    boolean autoMode = false;
    ImageView undoLandmarkButton;
    boolean faceDetected = true;
    boolean initializing = true;
    boolean mouthOpen = true;
    boolean eyeBagApplied = false;
    BeautyTask beautyTask;
    AcneTask acneTask;
    ImageView undoMouthButton;

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    boolean acneRunning = false;

    private InterstitialAd showAdmobFullAd() {
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        // Only a configured InterstitialAd is returned here; loading is left to loadAdmobAd.
        mInterstitialAd.setAdUnitId(getString(com.seltafen.beautycamera.R.string.interstitial_full_screen));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one is closed, so the next show call can find a
                // loaded ad.
                loadAdmobAd();
            }
        });
        return mInterstitialAd;
    }

    private void showAdmobInterstitial() {
        // Nothing is shown unless an ad has finished loading.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    ProgressDialog autoDialog;
    ProgressDialog acneDialog;

    private void removeDarkCircles(List<Landmark> leftEyeLandmark, List<Landmark> rightEyeLandmark, Bitmap resultBitmap, Rect faceRect, Canvas resultCanvas,int progress) {

        Paint darkCirclePaint = new Paint();
        // SRC_IN keeps source pixels only where the destination is already opaque, which limits
        // the paint to the eye region.
        darkCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // If either eye has no landmarks, neither eye is processed.
        if (leftEyeLandmark == null || leftEyeLandmark.size() == 0 || rightEyeLandmark == null || rightEyeLandmark.size() == 0)
            return;
        Path leftEyePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(leftEyeLandmark, 2, 20));
        Path rightEyePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rightEyeLandmark, 2, 20));

        // The paths start in view coordinates. Shifting by faceRect puts them in resultBitmap
        // coordinates, which computeBounds and getAverageColor use.
        leftEyePath.offset(-faceRect.left, -faceRect.top);
        rightEyePath.offset(-faceRect.left, -faceRect.top);

        Rect leftRect = BeautyHelper.computeBounds(leftEyePath, resultBitmap);
        Rect rightRect = BeautyHelper.computeBounds(rightEyePath, resultBitmap);

        Paint colorPaint = new Paint();
        // Each eye is filled with the average colour of its own bounding rect, so colorPaint is
        // set again before the right eye.
        int leftColor = BeautyHelper.getAverageColor(resultBitmap, leftRect);
        colorPaint.setColor(leftColor);
        Bitmap darkCircleLeftBitmap = Bitmap.createBitmap(leftRect.width(), leftRect.height(), Bitmap.Config.ARGB_8888);
        Canvas darkCircleCanvas = new Canvas();
        BeautyHelper.featherBitmap(darkCircleCanvas, leftEyePath, leftRect, resultBitmap, darkCircleLeftBitmap, colorPaint);

        int rightColor = BeautyHelper.getAverageColor(resultBitmap, rightRect);
        colorPaint.setColor(rightColor);
        Bitmap darkCircleBitmap = Bitmap.createBitmap(rightRect.width(), rightRect.height(), Bitmap.Config.ARGB_8888);
        BeautyHelper.featherBitmap(darkCircleCanvas, rightEyePath, rightRect, resultBitmap, darkCircleBitmap, colorPaint);

        // Each path is now shifted into its own per-eye bitmap, whose origin is the eye rect's
        // top-left. This must come after featherBitmap, which still used face coordinates.
        leftEyePath.offset(-leftRect.left,-leftRect.top);
        rightEyePath.offset(-rightRect.left,-rightRect.top);

        Bitmap leftDarkBitmap = BeautyHelper.removeDarkCircles(darkCircleCanvas, darkCircleLeftBitmap, leftEyePath, colorPaint, darkCirclePaint,progress);
        if (leftDarkBitmap != null && !leftDarkBitmap.isRecycled()) {
            // The result is drawn back at the eye rect's position, undoing the per-eye offset.
            resultCanvas.drawBitmap(leftDarkBitmap, leftRect.left, leftRect.top, null);
        }

        Bitmap rightDarkBitmap = BeautyHelper.removeDarkCircles(darkCircleCanvas, darkCircleBitmap, rightEyePath, colorPaint, darkCirclePaint,progress);
        if ((rightDarkBitmap != null) && (!rightDarkBitmap.isRecycled())) {
            resultCanvas.drawBitmap(rightDarkBitmap, rightRect.left, rightRect.top, null);
        }

        rightDarkBitmap.recycle();
        darkCircleLeftBitmap.recycle();
        darkCircleBitmap.recycle();
    }

    private void saveImage(Bitmap bitmap) {
        // The flag and _uri2 are set before writing, so both hold even when compress or the stream
        // fails.
        isAlreadySave = true;
        Log.v("TAG","saveImageInCache is called");
        OutputStream stream = null;
        File root = Environment.getExternalStorageDirectory();
        File rootDirectory = new File(root.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        rootDirectory.mkdirs();
        // The name has one-second resolution, so two saves in the same second share a file name.
        // FileOutputStream then truncates and overwrites the earlier image.
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(rootDirectory, fname);
        file.renameTo(file);
        String c_uri = "file://" + root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        _uri2=root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=",c_uri);
        try {
            stream = new FileOutputStream(file);
            // JPEG quality 100 is the highest setting; the alpha channel is not stored.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            // The media scanner is told about the file only after a successful write, so the
            // gallery can list it. Any exception is only printed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(c_uri))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BitmapReadyListener implements EffectFragment.BitmapReady {

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // In acne mode the filtered result goes onto the original canvas; otherwise it goes
            // onto the filter canvas.
            Canvas canvas = beautyView.isAcneMode ? beautyView.originalCanvas : beautyView.filterCanvas;
            canvas.drawBitmap(bitmap, 0, 0, null);
            // postInvalidate is used because it may be called from any thread, not only the UI
            // thread.
            beautyView.postInvalidate();
        }
    }
}
