/*
 * Runs a face retouching editor on one photo: it decodes the image named in the intent, finds the
 * largest face with the native detector and offers skin, acne, slim, eye, lip, blush, base and
 * teeth tools. A tool button sets currentMode and opens a panel. Releasing a slider redraws that
 * tool's effect, mostly in an AsyncTask, on the working originalBitmap and then refreshes the
 * displayed filterBitmap. Apply copies the working image into acneSourceBitmap and restarts three
 * background tasks whose face layers pass through temp files, and Cancel redraws the committed
 * image.
 */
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
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import android.graphics.Color;
import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.SplashActivity.ShareActivity;
import com.elvalia.lyrebirdlibrary.Face;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.seltafen.beautycamera.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.LibUtility;
import android.graphics.BlurMaskFilter;
import android.media.MediaScannerConnection;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import android.graphics.Matrix;
import android.util.SparseArray;
import java.util.HashSet;
import java.util.LinkedHashSet;
import android.view.ScaleGestureDetector;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import android.graphics.BitmapFactory;


/**
 * Inner tasks, listeners and BeautyView read this activity's fields directly instead of taking
 * copies. A task therefore sees the colour index, mouth flag, smoothLevel and dialogs as they are
 * when its background work runs, not as they were when it was created. The beautyView field holds
 * the one BeautyView built in onCreate, and each task started here is handed that same instance.
 */
public class BeautyActivity extends AppCompatActivity {
    /**
     * Absolute path of the JPEG that saveImage last wrote. It is assigned before the write and set
     * back to null when the write throws. myClickHandler starts the share screen only when it is
     * non-null after a save. Being static, it keeps its value across activity instances until the
     * next save replaces it.
     */
    public static String _uri2 = null;

    /**
     * Names the tool or step the editor is in. Tool buttons set a tool value, Apply ends in APPLY
     * and Cancel ends in CANCEL. onDraw's compare path treats those two and NONE as having no tool
     * open. LANDMARK is entered only from EYECOLOR, LIP or TEETH, and previousMode remembers which
     * of them so Apply or Cancel can return to it.
     */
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

    /**
     * Model file path passed as the second argument to BeautyJNI.initFaceDetection in detectFaces.
     * It is static and this class only reads it, so it has to be assigned before the activity is
     * created.
     */
    public static String datFilePath;

    /**
     * Interstitial ad built by showAdmobFullAd in onCreate and loaded at once by loadAdmobAd.
     * After a successful save, showAdmobInterstitial shows it only if loading has finished. Its
     * onAdClosed callback loads the next one.
     */
    private InterstitialAd mInterstitialAdMob;
    private boolean isAlreadySave = false;
    /**
     * Walks the whole iterator and returns the element seen last, so the cost grows with the size
     * of c. For a LinkedHashSet such as bitmapAreas, that element is the most recently added heal
     * patch: after adding A, B and C it returns C. The collection must not be empty, because the
     * first itr.next() throws NoSuchElementException otherwise.
     */
    private Object getLastElement(final Collection c) {
        Iterator itr = c.iterator();
        Object lastElement = itr.next();
        while(itr.hasNext()) {
            lastElement = itr.next();
        }
        return lastElement;
    }

    /**
     * Palette adapter for the colour tools. Each open*ColorFragment call replaces it with a new
     * adapter for one palette. myClickHandler then puts it on recyclerView with the remembered
     * index selected.
     */
    MyRecyclerView colorPaletteAdapter;

    RecyclerView recyclerView;

    MyRecyclerViewAdapter adapter;

    TextView editLabel;
    TextView autoPanelLabel;
    TextView customEditLabel;
    TextView mouthLabel;
    TextView manualPanelLabel;

    /**
     * slimSeekBar belongs to flipper child 1 and is used only by SLIM. beautySeekBar belongs to
     * child 0 and is shared by the slider tools and the points editor. onCreate gives both a
     * maximum of 25.
     */
    SeekBar slimSeekBar;
    SeekBar beautySeekBar;

    /**
     * Filter fragment, found by its tag or created in showEffectFragment. applyFilter and the
     * Apply and Cancel paths ask it whether its parameters changed. When they have, the result of
     * its execQueue reaches the canvases through BitmapReadyListener.
     */
    EffectFragment effectFragment;
    /**
     * These are the only two panel states setPanelState acts on: defaultStep (1) shows the slider
     * and maxLevel (3) shows the auto or manual chooser. Any other value would only be stored in
     * currentState.
     */
    int defaultStep = 1;
    int maxLevel = 3;
    /**
     * currentMode drives every switch in the listeners, onDraw and onTouchEvent. previousMode is
     * written only when the points editor opens. updateLandmark and updateProgressCancel read it
     * to know which tool's points to write back or restore.
     */
    BEAUTY_MODE currentMode = BEAUTY_MODE.NONE;
    BEAUTY_MODE previousMode = BEAUTY_MODE.NONE;

    View toolbarView;
    ImageView acneOverlayView;

    /**
     * Loaded in onCreate from bottom_up and bottom_down and reused by switchPanel. Panels slide in
     * with bottomUpAnimation while the toolbar plays bottomDownAnimation, and closing a panel does
     * the reverse.
     */
    Animation bottomUpAnimation;
    Animation bottomDownAnimation;

    /**
     * Field initializers run during construction, so this holds the activity itself. It is used
     * for toasts, animations, resources and layout managers.
     */
    Context context = this;


    /**
     * Holds the tool panels in one flipper. In this class child 0 is shown for the slider tools, 1
     * for slim, 2 for the filter fragment, 3 for auto beauty and 5 for the colour tools, and child
     * 4 is shown when every panel is closed. onBackPressed reads the displayed child to decide
     * what Back does.
     */
    ViewFlipper viewFlipper;

    ImageView backButton;
    ImageView applyButton;
    ImageView cancelAutoButton;
    ImageView brightenButton;
    ImageView enlargeButton;

    ImageView eyeBagButton;
    ImageView applyAutoButton;
    ImageView undoButton;

    ImageView baseButton;
    ImageView blushButton;
    ImageView applyColorButton;
    ImageView cancelColorButton;

    ImageView applyLandmarkButton;
    ImageView cancelLandmarkButton;

    View customContainer;

    /**
     * Last value passed to setPanelState, starting at defaultStep.
     */
    int currentState = defaultStep;

    ViewGroup bottomLayout;
    ViewGroup mainLayout;


    // Copies the dragged landmark handles back into the face model of the previous mode
    private void updateLandmark() {
        // The handles are read with one shared iterator in the order they were added. This works
        // because circleAreas2 is a LinkedHashSet, which iterates in insertion order. Each next()
        // consumes one handle, so if there are fewer handles than the pupils and landmark ranges
        // below ask for, next() throws NoSuchElementException.
        if (previousMode.equals(BEAUTY_MODE.EYECOLOR)) {
            if (beautyView.circleAreas2 != null && beautyView.circleAreas2.size() != 0) {
                // handles are ordered: left pupil, left eye (11-16), right pupil, right eye (17-22)
                Iterator<CircleArea> iterator = beautyView.circleAreas2.iterator();
                if (beautyView.leftEyeBall != null) {
                    CircleArea area = iterator.next();
                    beautyView.leftEyeBall.x = area.centerX;
                    beautyView.leftEyeBall.y = area.centerY;
                }
                if (beautyView.leftEyeLandmarks != null) {
                    beautyView.leftEyeLandmarks.clear();
                    // The loop runs from LEFT_EYE_LEFT_TIP through LEFT_EYE_LEFT_BOTTOM inclusive,
                    // and subtracting the first constant turns each type into a list position
                    // starting at 0. The list was just cleared, so each add at that position
                    // appends in order, and each new Landmark keeps i as its type.
                    for (int i = Landmark.LEFT_EYE_LEFT_TIP; i <= Landmark.LEFT_EYE_LEFT_BOTTOM; i++) {
                        CircleArea area = iterator.next();
                        beautyView.leftEyeLandmarks.add(i - Landmark.LEFT_EYE_LEFT_TIP, new Landmark(new PointF(area.centerX, area.centerY), i));
                    }
                }
                if (beautyView.rightEyeBall != null) {
                    CircleArea area = iterator.next();
                    beautyView.rightEyeBall.x = area.centerX;
                    beautyView.rightEyeBall.y = area.centerY;
                }
                if (beautyView.rightEyeLandmarks != null) {
                    beautyView.rightEyeLandmarks.clear();
                    for (int i = Landmark.RIGHT_EYE_LEFT_TIP; i <= Landmark.RIGHT_EYE_LEFT_BOTTOM; i++) {
                        CircleArea area = iterator.next();
                        beautyView.rightEyeLandmarks.add(i - Landmark.RIGHT_EYE_LEFT_TIP, new Landmark(new PointF(area.centerX, area.centerY), i));
                    }
                }
            }
            // initEyeColor rebuilds the eye bounds, lens and eye bitmaps from the edited
            // landmarks. isEyeBallPending is already false by now, so the native pupil search is
            // skipped and the dragged pupil positions written above are kept. EyeColorTask then
            // redraws the lens at those positions.
            beautyView.initEyeColor();
            new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (previousMode.equals(BEAUTY_MODE.LIP)) {
            if (beautyView.circleAreas2 != null) {
                for (CircleArea area : beautyView.circleAreas2) {
                    // Each handle's alpha field holds the landmark type copied from
                    // point.getType() when the handle was made. That type is used as the index
                    // into face.landmarks, so every dragged point replaces the face landmark of
                    // the same type.
                    beautyView.face.landmarks.set(area.alpha, new Landmark(new PointF(area.centerX, area.centerY), area.alpha));
                }
            }
            if (beautyView.outerLipLandmarks != null) {
                // The outer and inner lip lists are rebuilt from the face only after every dragged
                // handle has been written back, so they pick up the edited points.
                beautyView.outerLipLandmarks.clear();
                beautyView.outerLipLandmarks.addAll(beautyView.face.getOuterMouthLandmarks());
            }
            if (beautyView.innerLipLandmarks != null) {
                beautyView.innerLipLandmarks.clear();
                beautyView.innerLipLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());
            }
            beautyView.initLip();
            new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (previousMode.equals(BEAUTY_MODE.TEETH)) {
            // Teeth uses only inner-lip handles, so only the inner list is rebuilt from the face.
            // initTeeth then recomputes the teeth mask and TeethTask draws it at the current
            // level.
            if (beautyView.circleAreas2 != null) {
                for (CircleArea area : beautyView.circleAreas2) {
                    beautyView.face.landmarks.set(area.alpha, new Landmark(new PointF(area.centerX, area.centerY), area.alpha));
                }
            }
            if (beautyView.innerLipLandmarks != null) {
                beautyView.innerLipLandmarks.clear();
                beautyView.innerLipLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());
            }
            beautyView.initTeeth();
            new TeethTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on Apply. For tools other than the points editor, myClickHandler has already copied the
     * working image into acneSourceBitmap, so the tasks restarted below work on the committed
     * result. Most cases reapply the saved filter to filterBitmap and store the slider level in
     * beautyParams for the next time the tool opens. They then restart the auto, smooth and acne
     * tasks through the update* methods.
     */
    @SuppressLint("WrongConstant")
    private void updateProgressApply() {

        switch (currentMode) {
            case AUTO:
                // Auto beauty reapplies the saved filter and then frees both auto layers. The next
                // visit reloads them from the temp files through getAutoBeautyBitmapFromBuffer.
                // The smooth and acne layers are rebuilt only when the level was above 0, and the
                // auto task is not restarted in this case. Clearing animationShown lets the
                // particle animation play again next time.
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                if (beautyView.autoBeautyBitmap != null) {
                    beautyView.autoBeautyBitmap.recycle();
                }

                if (beautyView.autoBeautyResultBitmap != null) {
                    beautyView.autoBeautyResultBitmap.recycle();
                }

                if (beautyView.smoothLevel != 0) {
                    beautyView.updateSmooth();
                    beautyView.updateAutoAcne();
                }
                animationShown = false;
                break;
            // The level goes into progressSmooth, which the skin button reads to reopen the slider
            // at that level. Only the auto beauty and acne tasks are restarted in this case, not
            // the smooth task.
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
            // In auto mode (isEnabled false) the level is stored and the loaded acne layer is
            // freed. In both modes the manual working copies are freed and the heal patches are
            // dropped. drawAutoAcne and drawManualAcne recreate the copies from acneSourceBitmap
            // when they find them recycled. All three background tasks then restart on the
            // committed image.
            case ACNE:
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
                if ((beautyView.bitmapAreas != null) && (beautyView.bitmapAreas.size() > 0)) {
                    beautyView.bitmapAreas.clear();
                }
                beautyView.updateAutoAcne();
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                break;
            case EYEBAG:
                // The dark-circle bitmaps are recycled only if not already recycled, so a repeated
                // apply is harmless. isDarkCircleReady is then reset.
                if (beautyView.leftDarkCircleBitmap != null && !beautyView.leftDarkCircleBitmap.isRecycled()) {
                    beautyView.leftDarkCircleBitmap.recycle();
                }
                if (beautyView.rightDarkCircleBitmap != null && !beautyView.rightDarkCircleBitmap.isRecycled()) {
                    beautyView.rightDarkCircleBitmap.recycle();
                }
                beautyView.isDarkCircleReady = false;
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex,beautyView.filterBitmap);

                // Stored so the eye bag button reopens the slider at the committed level. The
                // dark-circle patches freed above are rebuilt by initRemoveDarkCircles on the next
                // release, because isDarkCircleReady is now false.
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
            // updateLandmark writes the dragged handles back and starts the tool's redraw. This
            // case then restores the label and bar that the lip and teeth points editor hid, and
            // switches back to the panel and mode of the tool that opened the editor. Clearing
            // circleAreas2 stops onDraw from drawing the handles. myClickHandler returns straight
            // after this call, so the tool's panel stays open.
            case LANDMARK:
                updateLandmark();
                editLabel.setVisibility(View.VISIBLE);
                beautySeekBar.setVisibility(View.VISIBLE);
                if (previousMode.equals(BEAUTY_MODE.EYECOLOR) || previousMode.equals(BEAUTY_MODE.LIP)) {
                    switchPanel(5);
                    currentMode = previousMode;
                } else if (previousMode.equals(BEAUTY_MODE.TEETH)) {
                    editLabel.setVisibility(View.VISIBLE);
                    beautySeekBar.setVisibility(View.VISIBLE);
                    switchPanel(0);
                    currentMode = previousMode;
                }
                if (beautyView.circleAreas2 != null) {
                    beautyView.circleAreas2.clear();
                }
                beautyView.invalidate();
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            // The colour tools keep no level in beautyParams. Apply for them only reapplies the
            // saved filter and restarts the three background tasks on the committed image.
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

    /**
     * Runs on Cancel. It frees the current tool's scratch bitmaps and, for the points editor,
     * restores the saved points. The committed acneSourceBitmap is untouched, and myClickHandler
     * redraws it afterwards. The levels in beautyParams are left as they were, so the tool reopens
     * at its last committed level.
     */
    @SuppressLint("WrongConstant")
    private void updateProgressCancel() {
        switch (currentMode) {
            case AUTO:
                // acneBitmap is freed only while no AcneTask is running, because a running task
                // assigns and fills this same field on its worker thread.
                if (!acneRunning && beautyView.acneBitmap != null) {
                    beautyView.acneBitmap.recycle();
                }
                animationShown = false;
                break;
            case EYEBAG:
                if (beautyView.leftDarkCircleBitmap != null && !beautyView.leftDarkCircleBitmap.isRecycled()) {
                    beautyView.leftDarkCircleBitmap.recycle();
                }
                if (beautyView.rightDarkCircleBitmap != null && !beautyView.rightDarkCircleBitmap.isRecycled()) {
                    beautyView.rightDarkCircleBitmap.recycle();
                }
                beautyView.isDarkCircleReady = false;

                break;
            // The manual heal patches are dropped and the working copies are freed. The auto acne
            // layer is freed only when auto mode was active and no AcneTask is running.
            case ACNE:
                if (!beautyView.isEnabled && !acneRunning && beautyView.acneBitmap != null) {
                    beautyView.acneBitmap.recycle();
                }
                if ((beautyView.bitmapAreas != null) && (beautyView.bitmapAreas.size() > 0)) {
                    beautyView.bitmapAreas.clear();
                }
                if (beautyView.sourceBitmap != null) {
                    beautyView.sourceBitmap.recycle();
                }
                if (beautyView.frontBitmap != null) {
                    beautyView.frontBitmap.recycle();
                }
                break;
            // Restores the eye or mouth points from the copies saved in beautyParams when the
            // editor opened, then returns to that tool's panel and mode. Clearing circleAreas2
            // first stops the handles from being drawn. Each restore is skipped when either the
            // view list or its saved copy is null.
            case LANDMARK:
                editLabel.setVisibility(View.VISIBLE);
                beautySeekBar.setVisibility(View.VISIBLE);
                if (beautyView.circleAreas2 != null) {
                    beautyView.circleAreas2.clear();
                }
                if (previousMode.equals(BEAUTY_MODE.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = previousMode;
                    if (beautyView.leftEyeBall != null && beautyView.beautyParams.leftEyePupil != null) {
                        beautyView.leftEyeBall.x = beautyView.beautyParams.leftEyePupil.x;
                        beautyView.leftEyeBall.y = beautyView.beautyParams.leftEyePupil.y;
                    }
                    if (beautyView.rightEyeBall != null && beautyView.beautyParams.rightEyePupil != null) {
                        beautyView.rightEyeBall.x = beautyView.beautyParams.rightEyePupil.x;
                        beautyView.rightEyeBall.y = beautyView.beautyParams.rightEyePupil.y;
                    }
                    if (beautyView.leftEyeLandmarks != null && beautyView.beautyParams.leftEyeLandmarks != null) {
                        beautyView.leftEyeLandmarks.clear();
                        beautyView.leftEyeLandmarks.addAll(beautyView.beautyParams.leftEyeLandmarks);
                    }
                    if (beautyView.rightEyeLandmarks != null && beautyView.beautyParams.rightEyeLandmarks != null) {
                        beautyView.rightEyeLandmarks.clear();
                        beautyView.rightEyeLandmarks.addAll(beautyView.beautyParams.rightEyeLandmarks);
                    }
                } else if (previousMode.equals(BEAUTY_MODE.LIP)) {
                    switchPanel(5);
                    currentMode = previousMode;
                    if (beautyView.outerLipLandmarks != null && beautyView.beautyParams.outMouthLandmarks != null) {
                        beautyView.outerLipLandmarks.clear();
                        beautyView.outerLipLandmarks.addAll(beautyView.beautyParams.outMouthLandmarks);
                    }
                    if (beautyView.innerLipLandmarks != null && beautyView.beautyParams.inMouthLandmarks != null) {
                        beautyView.innerLipLandmarks.clear();
                        beautyView.innerLipLandmarks.addAll(beautyView.beautyParams.inMouthLandmarks);
                    }
                } else if (previousMode.equals(BEAUTY_MODE.TEETH)) {
                    switchPanel(0);
                    currentMode = previousMode;
                    if (beautyView.innerLipLandmarks != null && beautyView.beautyParams.inMouthLandmarks != null) {
                        beautyView.innerLipLandmarks.clear();
                        beautyView.innerLipLandmarks.addAll(beautyView.beautyParams.inMouthLandmarks);
                    }
                }
                beautyView.invalidate();
                break;
        }
    }

    /**
     * The setup runs once per activity instance, because it only acts while effectFragment is
     * null. A fragment already registered under "MY_FRAGMENT", such as one the fragment manager
     * restored, is reused and pointed at the view's working bitmap. Otherwise a new fragment is
     * created with the intent extras and added to the container. The bitmap listener is attached
     * in both cases.
     */
    void showEffectFragment(){
        if(effectFragment==null){
            effectFragment=(EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if(effectFragment==null){
                effectFragment=new EffectFragment();
                effectFragment.isAppPro(false);
                effectFragment.setBitmap(beautyView.originalBitmap);
                effectFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().
                        add(R.id.beauty_effect_fragment_container,effectFragment, "MY_FRAGMENT").commit();
            }else {
                effectFragment.setBitmap(beautyView.originalBitmap);
                effectFragment.isAppPro(false);
                effectFragment.setSelectedTabIndex(0);

            }
            effectFragment.setBitmapReadyListener(new BitmapReadyListener());
        }
    }

    /**
     * One listener instance serves all four bars, so its progress field holds the value of
     * whichever bar changed last. setProgress calls in myClickHandler also reach onProgressChanged
     * when the value changes, which keeps progress in step with the level a tool opens at.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new BeautySeekBarListener();

    int darkCircleOffsetX = 0;
    int darkCircleOffsetY = 0;


    /**
     * Plays the sound and a one-shot particle burst over beautyView. The completion listener
     * releases the MediaPlayer once the sound ends. max (50) is passed both as the particle
     * system's capacity and as the number of particles oneShot emits.
     */
    private void showAnim() {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.anim_sound);
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        int max = 50;

        new ParticleSystem(this, max, R.drawable.beauty_ic_manual_anim, 1000)
                .setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f)
                .setAcceleration(0.000003f, 90)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(360)
                .setFadeOut(200)
                .addModifier(new ScaleModifier(0f, 1.5f, 0, 1500))
                .oneShot(beautyView, max);
    }

    /**
     * This type serves two uses. For a manual acne touch, centerX and centerY are image
     * coordinates and radius2 is the brush radius; boundLeft and boundTop are the screen touch
     * point for the magnifier, and radius and alpha are -1 and -2. For a points-editor handle,
     * radius2 is minRadius, radius holds the fill colour (white) that onDraw draws with, and alpha
     * holds the landmark type, which is -1 for pupils.
     */
    private class CircleArea {
        int centerX;
        int centerY;
        int radius;
        int boundLeft;
        int boundTop;
        int radius2;
        int alpha;

        /**
         * The argument order differs from the field order: radius2 comes third and radius sixth.
         * Callers therefore pass the brush or handle size before the bounds, and the colour or -1
         * after them.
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

    // Returns the drawn image with its transparent border cut off
    private Bitmap getMainFrameBitmap() {
        // The drawing cache holds the view as it is displayed, so the saved picture includes the
        // current zoom, pan, rotation, flips and filter, at screen resolution rather than at the
        // bitmap's resolution. Copying it with createBitmap keeps the pixels after the cache is
        // disabled below.
        beautyView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(beautyView.getDrawingCache());

        // Bitmap.setConfig exists only from API 19 (KITKAT), which is why the version is checked.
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
        // Visits every pixel with getPixel, so the cost is width × height calls. Every pixel whose
        // value is not 0 lowers left and top to its column and row, and lowers right and bottom to
        // its distance from the right and bottom edges. This trims the fully zero border around
        // the fitted picture.
        for (int i = xCrop; i < width; i++) {
            for (int j = yCrop; j < height; j++) {
                int color = bitmap.getPixel(i, j);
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

        // The new size is what remains after the four margins. createBitmap then cuts that region
        // from the capture, starting at left and top, because xCrop and yCrop are 0.
        int newW = width - left - right;
        int newH = height - top - bottom;
        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        return Bitmap.createBitmap(bitmap, left+xCrop, top+yCrop, newW , newH  );
    }

    /**
     * Set by BeautySeekBarListener when a slider is released while the matching task is still
     * running. That task's onPostExecute then loads the finished layer, draws it and clears the
     * flag. SmoothTask clears smoothQueued, BeautyTask clears autoQueued and AcneTask clears
     * acneQueued.
     */
    boolean acneQueued = false;
    boolean autoQueued = false;
    boolean smoothQueued = false;
    boolean eyeColorApplied = false;
    /**
     * Palette position in BeautyHelper.colorPaletteLip. LipColorSelectionListener stores it and
     * LipColorTask reads it on its worker thread.
     */
    int lipColorIndex;

    /**
     * 当前滤镜id
     */
    int filterIndex;
    /**
     * Palette position in colorPaletteBase, stored by BaseIndexListener. BaseTask passes blend
     * mode 2 to colorBlendBase when the position is 0, and mode 1 for any other colour.
     */
    int baseColorIndex;
    /**
     * Palette position in colorPaletteEyeColor. EyeColorSelectListener stores it and EyeColorTask
     * reads it.
     */
    int eyeColorIndex;

    // Index into the blush colors palette.
    int blushColorIndex;
    /**
     * The decoded photo. This activity only reads from it, so Reset can redraw it and the compare
     * view can show it. BeautyView declares its own originalBitmap, a mutable copy used as the
     * working canvas. Inside BeautyView the plain name means that copy, and
     * BeautyActivity.this.originalBitmap means this one.
     */
    Bitmap originalBitmap;
    /**
     * The tool tasks share processingDialog: each shows it in onPreExecute and dismisses it in
     * onPostExecute if it is still showing. With two tasks in flight, the first one to finish
     * hides it. loadingDialog belongs to skin smoothing, and detectFaceDialog is shown when a
     * slider is released while the face is still being prepared.
     */
    ProgressDialog loadingDialog;

    ProgressDialog detectFaceDialog;

    ProgressDialog processingDialog;

    /**
     * Only drawMagnifiedRect assigns this field, and it assigns the same RectF object as
     * BeautyView.magnifierSourceRect.
     */
    RectF cropRect;
    /**
     * The latest smooth run, which updateSmooth cancels before starting the next one. beautyTask
     * and acneTask below play the same role for auto beauty and acne.
     */
    SmoothTask smoothTask;

    LinearLayout blushStyleLayout;
    TextView resetButton;
    ImageView stickerButton;
    BeautyView beautyView;
    View seekBarContainer;

    View straightenFooter, effectFragmentContainer, acneHelpView;
    LinearLayout colorPanelLayout;
    SeekBar intensitySeekBar;
    Switch mouthSwitch;
    View autoManualContainer;
    /**
     * Set by BeautyView.onSizeChanged and 0 until the view is laid out. setViewMatrix ignores zero
     * sizes, and initManualAcne falls back to the bitmap width while viewWidth is 0.
     */
    int viewWidth;
    int viewHeight;
    ImageView applyAllButton;
    ImageView cancelAllButton;
    /**
     * Left, top, right and bottom of the largest detected face, as filled by detectFaces. It is
     * saved in onSaveInstanceState together with faceLandmarks so a recreated activity can rebuild
     * the Face.
     */
    int[] faceRect;

    /**
     * Landmark coordinates the native detector returned for the chosen face. The Face is built
     * from this array and faceRect.
     */
    int[] faceLandmarks;

    /**
     * Makes the particle animation play only once per auto beauty visit. Apply and Cancel in AUTO
     * reset it.
     */
    boolean animationShown = false;
    /**
     * True from BeautyTask.onPreExecute until a task that was not cancelled reaches onPostExecute.
     * While it is true, Apply in AUTO commits nothing and a slider release only queues.
     */
    boolean autoRunning = false;
    ImageView undoLandmarkButton;

    /**
     * faceDetected starts true and is then set by onDetectionFinished. initializing starts true
     * and only a successful detection clears it. While it stays true, the colour selection
     * listeners start no tasks.
     */
    boolean faceDetected = true;
    boolean initializing = true;
    /**
     * Read by LipColorTask: when true, the inner lip area is erased from the colour layer and the
     * mouth opening stays uncoloured.
     */
    boolean mouthOpen = true;
    BeautyTask beautyTask;
    AcneTask acneTask;
    ImageView undoMouthButton;

    /**
     * Builds a request with default settings and loads it into the existing interstitial. It is
     * called once in onCreate and again after each ad is closed, so the next save normally finds
     * an ad loaded.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * True from AcneTask.onPreExecute until a task that was not cancelled reaches onPostExecute.
     * The Cancel paths check it before freeing acneBitmap, and a slider release in auto acne only
     * queues while it is set.
     */
    boolean acneRunning = false;

    /**
     * Creates and configures the interstitial but does not show it; the ad unit comes from a
     * string resource. Of the three callbacks, only onAdClosed does anything, and it loads the
     * next ad.
     */
    private InterstitialAd showAdmobFullAd() {
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return mInterstitialAd;
    }

    /**
     * Shows the ad only when one has finished loading. Otherwise nothing happens and the save flow
     * continues.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * autoDialog covers auto beauty and acneDialog covers acne. Each is dismissed by its task's
     * onPostExecute or by the 250 ms dismiss runnables in BeautySeekBarListener.
     */
    ProgressDialog autoDialog;
    ProgressDialog acneDialog;

    /**
     * Lightens the skin around both eyes inside a face-sized bitmap, for BeautyTask's skin map.
     * The eye landmarks are in full-image coordinates, so each path is shifted by the face
     * rectangle's top-left to match resultBitmap. progress sets the strength, and BeautyTask
     * always passes 15. The method returns before any drawing when either eye has no landmarks.
     */
    private void removeDarkCircles(List<Landmark> leftEyeLandmark, List<Landmark> rightEyeLandmark, Bitmap resultBitmap, Rect faceRect, Canvas resultCanvas,int progress) {

        Paint darkCirclePaint = new Paint();
        darkCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (leftEyeLandmark == null || leftEyeLandmark.size() == 0 || rightEyeLandmark == null || rightEyeLandmark.size() == 0)
            return;
        Path leftEyePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(leftEyeLandmark, 2, 20));
        Path rightEyePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rightEyeLandmark, 2, 20));

        leftEyePath.offset(-faceRect.left, -faceRect.top);
        rightEyePath.offset(-faceRect.left, -faceRect.top);

        // Bounds are computed against resultBitmap so each patch lies within the face bitmap.
        // colorPaint carries each eye's average colour into featherBitmap, which fills a patch
        // bitmap of the same size from that region and path.
        Rect leftRect = BeautyHelper.computeBounds(leftEyePath, resultBitmap);
        Rect rightRect = BeautyHelper.computeBounds(rightEyePath, resultBitmap);

        Paint colorPaint = new Paint();
        int leftColor = BeautyHelper.getAverageColor(resultBitmap, leftRect);
        colorPaint.setColor(leftColor);
        Bitmap darkCircleLeftBitmap = Bitmap.createBitmap(leftRect.width(), leftRect.height(), Bitmap.Config.ARGB_8888);
        Canvas darkCircleCanvas = new Canvas();
        BeautyHelper.featherBitmap(darkCircleCanvas, leftEyePath, leftRect, resultBitmap, darkCircleLeftBitmap, colorPaint);

        int rightColor = BeautyHelper.getAverageColor(resultBitmap, rightRect);
        colorPaint.setColor(rightColor);
        Bitmap darkCircleBitmap = Bitmap.createBitmap(rightRect.width(), rightRect.height(), Bitmap.Config.ARGB_8888);
        BeautyHelper.featherBitmap(darkCircleCanvas, rightEyePath, rightRect, resultBitmap, darkCircleBitmap, colorPaint);

        // Once the patches are built, each path is moved again, this time by its patch's top-left,
        // because removeDarkCircles works in patch coordinates. The corrected patches are then
        // drawn back at leftRect and rightRect on resultCanvas.
        leftEyePath.offset(-leftRect.left,-leftRect.top);
        rightEyePath.offset(-rightRect.left,-rightRect.top);

        Bitmap leftDarkBitmap = BeautyHelper.removeDarkCircles(darkCircleCanvas, darkCircleLeftBitmap, leftEyePath, colorPaint, darkCirclePaint,progress);
        if (leftDarkBitmap != null && !leftDarkBitmap.isRecycled()) {
            resultCanvas.drawBitmap(leftDarkBitmap, leftRect.left, leftRect.top, null);
        }

        Bitmap rightDarkBitmap = BeautyHelper.removeDarkCircles(darkCircleCanvas, darkCircleBitmap, rightEyePath, colorPaint, darkCirclePaint,progress);
        if ((rightDarkBitmap != null) && (!rightDarkBitmap.isRecycled())) {
            resultCanvas.drawBitmap(rightDarkBitmap, rightRect.left, rightRect.top, null);
        }

        // The corrected results and both working patches are recycled before returning, so no
        // bitmap made here outlives the call.
        if (leftDarkBitmap != null) {
            leftDarkBitmap.recycle();
        }
        if (rightDarkBitmap != null) {
            rightDarkBitmap.recycle();
        }
        darkCircleLeftBitmap.recycle();
        darkCircleBitmap.recycle();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into Glob.Edit_Folder_name under external
     * storage, creating the folder if needed. JPEG keeps no alpha channel. The file name comes
     * from the current time to the second, so two saves within the same second use the same name.
     */
    private void saveImage(Bitmap bitmap) {
        // The flag and _uri2 are set before writing and cleared again if the write fails.
        isAlreadySave = true;
        Log.v("TAG","saveImageInCache is called");
        OutputStream stream = null;
        File root = Environment.getExternalStorageDirectory();
        File rootDirectory = new File(root.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        rootDirectory.mkdirs();
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(rootDirectory, fname);
        file.renameTo(file);
        // c_uri is only logged. The plain path in _uri2 is what the caller checks.
        String c_uri = "file://" + root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        _uri2=root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=",c_uri);
        try {
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            // The media scanner is told about the file only after a successful write, so the
            // gallery can list it. On a failure the partial file goes.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            isAlreadySave = false;
            _uri2 = null;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            file.delete();
        }
    }

    /**
     * Receives each filtered bitmap from EffectFragment and draws it at the origin without
     * scaling, so the bitmap is expected to match the canvas size. postInvalidate can be called
     * from any thread, so the redraw request works whichever thread delivers the callback.
     */
    class BitmapReadyListener implements EffectFragment.BitmapReady {

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // While comparing (filter mode) the filtered result goes onto the original canvas;
            // otherwise it goes onto the filter canvas.
            Canvas canvas = beautyView.isFilterMode ? beautyView.originalCanvas : beautyView.filterCanvas;
            canvas.drawBitmap(bitmap, 0, 0, null);
            beautyView.postInvalidate();
        }
    }
    ImageView blushStyle1Button;
    ImageView blushStyle2Button;
    ImageView blushStyle3Button;
    ImageView blushStyle4Button;

    /**
     * Shows the slider for defaultStep, or the auto and manual chooser with the effect container
     * for maxLevel. The tool buttons call it before opening their panels, except slim, auto,
     * filters and the points editor, which do not use these containers.
     */
    @SuppressLint("WrongConstant")
    void setPanelState(int newState) {
        currentState = newState;
        if (newState == defaultStep) {
            effectFragmentContainer.setVisibility(View.INVISIBLE);
            autoManualContainer.setVisibility(View.INVISIBLE);
            seekBarContainer.setVisibility(View.VISIBLE);
        }
        else if (newState == maxLevel) {
            effectFragmentContainer.setVisibility(View.VISIBLE);
            autoManualContainer.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Children 0, 1, 2, 3 and 5 are shown with the flipper sliding up and the toolbar sliding
     * down. Child 4 means closed.
     */
    @SuppressLint("WrongConstant")
    void switchPanel(int displayedChild) {
        if (viewFlipper != null) {
            // For children 0, 1 and 2 the early returns come after the animations, so a panel that
            // is already shown still replays its slide; the returns only skip the checks below. A
            // value outside 0 to 5 changes nothing.
            int preChild = viewFlipper.getDisplayedChild();

            if (displayedChild == 1) {
                viewFlipper.setDisplayedChild(1);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                toolbarView.startAnimation(bottomDownAnimation);
                if (preChild == 1) return;
            }
            if (displayedChild == 2) {
                viewFlipper.setDisplayedChild(2);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                toolbarView.startAnimation(bottomDownAnimation);
                if (preChild == 2) return;
            }
            if (displayedChild == 0) {
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                toolbarView.startAnimation(bottomDownAnimation);
                if (preChild == 0) return;
            }
            if (displayedChild == 3) {
                viewFlipper.setDisplayedChild(3);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                toolbarView.startAnimation(bottomDownAnimation);

            }
            if (displayedChild == 5) {
                viewFlipper.setDisplayedChild(5);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                toolbarView.startAnimation(bottomDownAnimation);
            }
            // Closing sets child 4 first, then slides the flipper down and hides it only if it was
            // visible. The toolbar slides back up in every case.
            if (displayedChild == 4) {
                viewFlipper.setDisplayedChild(4);
                if (viewFlipper.getVisibility() == View.VISIBLE) {
                    viewFlipper.startAnimation(bottomDownAnimation);
                    viewFlipper.setVisibility(View.GONE);
                }
                toolbarView.startAnimation(bottomUpAnimation);
            }
        }
    }

    /**
     * Runs synchronously in onCreate, so onDetectionFinished has already run by the time the UI
     * appears. With isOpenFace true the native initialisation is skipped and the face rectangles
     * are read straight from BeautyJNI, relying on an earlier initFaceDetection. Otherwise a
     * non-zero result from initFaceDetection counts as a face found. Only the largest face is
     * used.
     */
    public void detectFaces(final BeautyView beautyView, boolean isOpenFace) {
        initializing = true;


        if (isOpenFace || BeautyJNI.initFaceDetection(originalBitmap, datFilePath) != 0) {
            int[] faceRects = BeautyJNI.getFaceRect();

            //---get max face rect and landmarks ---
            int maxFaceRectIndex = 0;
            // faceRects holds four ints per face, and the area is (third − first) × (fourth −
            // second). For example, faces at [10,10,110,130] and [200,50,260,110] give areas
            // 12,000 and 3,600, so index 0 wins. The comparison is strict, so on a tie the earlier
            // face is kept.
            int maxFaceRectArea = 0;
            faceRect = new int[4];
            for (int i = 0; i < faceRects.length / 4; i++) {
                int faceRectSquare = (faceRects[i * 4 + 2] - faceRects[i * 4]) * (faceRects[i * 4 + 3] - faceRects[i * 4 + 1]);
                if (faceRectSquare > maxFaceRectArea) {
                    maxFaceRectArea = faceRectSquare;
                    maxFaceRectIndex = i;
                    faceRect[0] = Math.max(0, faceRects[i * 4]);
                    faceRect[1] = Math.min(faceRects[i * 4 + 1], originalBitmap.getWidth());
                    faceRect[2] = Math.max(0, faceRects[i * 4 + 2]);
                    faceRect[3] = Math.min(faceRects[i * 4 + 3], originalBitmap.getHeight());
                }
            }
            // The landmark lists are appended to, not replaced, and BeautyView created them empty.
            // detectFaces therefore runs once per BeautyView in this class; a second call on the
            // same view would list each landmark twice.
            faceLandmarks = BeautyJNI.getFaceLandmarks(maxFaceRectIndex);

            beautyView.face = new Face(faceLandmarks, faceRect);
            beautyView.leftEyeLandmarks.addAll(beautyView.face.getLeftEyeLandmarks());
            beautyView.rightEyeLandmarks.addAll(beautyView.face.getRightEyeLandmarks());
            beautyView.noseLandmarks.addAll(beautyView.face.getNoseLandmarks());
            beautyView.leftSlimLandmarks.addAll(beautyView.face.getLeftSlimLandmarks());
            beautyView.rightSlimLandmarks.addAll(beautyView.face.getRightSlimLandmarks());
            beautyView.outerLipLandmarks.addAll(beautyView.face.getOuterMouthLandmarks());
            beautyView.innerLipLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());

            //---- widen the face rect and clamp it to the bitmap ---
            beautyView.faceRect = beautyView.face.getFaceRect();
            // Each line reads width() or height() after the earlier lines may have changed left or
            // top. Example with (100,100)-(300,340) in a 1000 × 1000 bitmap: left = 100 − 200/8 =
            // 75, then top = max(0, 100 − 240/2) = 0. Right = 300 + (300 − 75)/8 = 328, and bottom
            // = 340 + (340 − 0)/8 = 382.
            beautyView.faceRect.left = Math.max(0, beautyView.faceRect.left - beautyView.faceRect.width() / 8);
            beautyView.faceRect.top = Math.max(0, beautyView.faceRect.top - beautyView.faceRect.height() / 2);
            beautyView.faceRect.right = Math.max(0, Math.min(originalBitmap.getWidth(), beautyView.faceRect.right + beautyView.faceRect.width() / 8));
            beautyView.faceRect.bottom = Math.max(0, Math.min(originalBitmap.getHeight(), beautyView.faceRect.bottom + beautyView.faceRect.height() / 8));

            beautyView.smoothPaint = new Paint();
            beautyView.smoothPaint.setFilterBitmap(true);
            // ADD sums the source and destination channels, so the smoothing layers drawn with it
            // can only brighten the pixels under it.
            beautyView.smoothPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

            beautyView.overlayPaint = new Paint();
            beautyView.overlayPaint.setFilterBitmap(true);

        }
        else {
            // Exactly one of the two onDetectionFinished calls runs, with false on failure and true
            // after the face and paints are set up.
            onDetectionFinished(this.beautyView, false);
            return;
        }

        onDetectionFinished(this.beautyView, true);
    }

    /**
     * One handler serves every button in the editor, chosen by view id in a fixed order. An id
     * that no branch claims goes to the effect fragment's own handler. Branches that open a tool
     * set currentMode, open a panel and seed the slider. Apply, Cancel, save, reset and the acne,
     * mouth and blush controls then act on the state those branches set.
     */
    @SuppressLint("WrongConstant")
    public void myClickHandler(View v) {

        // The slider tools all follow this pattern: show the slider state, set the mode and open
        // panel 0. Both the bar and smoothLevel start from the level last committed in
        // beautyParams, so reopening a tool shows its committed strength.
        if (v.getId() == R.id.beauty_button_eye_bag) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.EYEBAG;
            switchPanel(0);
            beautySeekBar.setProgress(beautyView.beautyParams.progressEyeBag);
            beautyView.smoothLevel = beautyView.beautyParams.progressEyeBag;

        }
        else if (v.getId() == R.id.beauty_button_enlarge) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.ENLARGE;
            switchPanel(0);
            beautySeekBar.setProgress(beautyView.beautyParams.progressEnlarge);
            beautyView.smoothLevel = beautyView.beautyParams.progressEnlarge;

        }
        else if (v.getId() == R.id.beauty_button_blush) {
            // The colour tools always open at 15 of 25, whatever was used last. Blush shows its
            // style row instead of the colour toggle row, rebuilds the palette adapter, reselects
            // the remembered colour and highlights style 1.
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.BLUSH;
            colorPanelLayout.setVisibility(View.INVISIBLE);
            blushStyleLayout.setVisibility(View.VISIBLE);
            switchPanel(5);
            // The tasks turn the level into paint alpha with their own factors: 15 gives 90 for
            // blush and lips, 75 for eye colour and 150 for base.
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            //---- select color panel ---
            openBlushColorFragment();
            colorPaletteAdapter.setSelectedIndex(blushColorIndex);
            recyclerView.setAdapter(colorPaletteAdapter);
            //---- select style panel ---
            blushStyle1Button.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);
        }
        else if (v.getId() == R.id.beauty_button_lips) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.LIP;
            colorPanelLayout.setVisibility(View.VISIBLE);
            blushStyleLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            openLipColorFragment();
            // Lips restore the palette selection from lipColorIndex.
            colorPaletteAdapter.setSelectedIndex(lipColorIndex);
            recyclerView.setAdapter(colorPaletteAdapter);

        }
        else if (v.getId() == R.id.beauty_button_base) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.BASE;
            colorPanelLayout.setVisibility(View.INVISIBLE);
            blushStyleLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            openBaseColorFragment();
            colorPaletteAdapter.setSelectedIndex(baseColorIndex);
            recyclerView.setAdapter(colorPaletteAdapter);

        }
        else if (v.getId() == R.id.beauty_button_eyecolor) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.EYECOLOR;
            colorPanelLayout.setVisibility(View.INVISIBLE);
            blushStyleLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            openEyeColorFragment();
            colorPaletteAdapter.setSelectedIndex(eyeColorIndex);
            recyclerView.setAdapter(colorPaletteAdapter);

        }
        else if (v.getId() == R.id.beauty_button_teeth) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.TEETH;
            switchPanel(0);
            beautySeekBar.setProgress(0);
            beautyView.smoothLevel = 0;
        }
        else if (v.getId() == R.id.beauty_button_brighten) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.BRIGHTEN;
            switchPanel(0);
            beautySeekBar.setProgress(beautyView.beautyParams.progressBrighten);
            beautyView.smoothLevel = beautyView.beautyParams.progressBrighten;

        }
        else if (v.getId() == R.id.beauty_button_skin) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.SKIN;
            switchPanel(0);
            beautySeekBar.setProgress(beautyView.beautyParams.progressSmooth);
            beautyView.smoothLevel = beautyView.beautyParams.progressSmooth;
        }
        else if (v.getId() == R.id.beauty_button_slim) {
            // Slim uses panel 1 with its own bar and does not call setPanelState.
            currentMode = BEAUTY_MODE.SLIM;
            switchPanel(1);
            slimSeekBar.setProgress(beautyView.beautyParams.progressSlim);
            beautyView.smoothLevel = beautyView.beautyParams.progressSlim;
        }
        else if (v.getId() == R.id.beauty_button_acne) {
            // Acne first offers auto or manual in place of the slider (beauty_panel_auto/manual).
            setPanelState(maxLevel);
            currentMode = BEAUTY_MODE.ACNE;
            switchPanel(0);
            beautySeekBar.setProgress(beautyView.beautyParams.progressAutoAcne);
            beautyView.smoothLevel = beautyView.beautyParams.progressAutoAcne;
            // Touches heal only once manual is chosen again.
            beautyView.isEnabled = false;
            // initManualAcne replaces circleAreas and bitmapAreas with empty sets on every visit,
            // so heal patches from an earlier acne session are dropped. It also sizes the
            // magnifier from the current view width. It inverts viewMatrix, which exists only
            // after the view has been laid out.
            beautyView.initManualAcne();
        }
        else if (v.getId() == R.id.beauty_button_effect) {
            currentMode = BEAUTY_MODE.FILTER;
            switchPanel(2);
        }
        else if (v.getId() == R.id.beauty_panel_auto || v.getId() == R.id.beauty_panel_manual) {
            setPanelState(defaultStep);
            // Choosing manual turns on touch healing. Choosing auto leaves isEnabled false, so the
            // slider drives auto acne again.
            beautyView.isEnabled = v.getId() == R.id.beauty_panel_manual;
            if (beautyView.isEnabled) {
                // The bar sizes the brush, and healing reads the working copy drawManualAcne makes.
                seekBarListener.onStopTrackingTouch(beautySeekBar);
                beautyView.drawManualAcne();
            }
        }
        else if (v.getId() == R.id.beauty_button_landmark && faceDetected && (currentMode.equals(BEAUTY_MODE.EYECOLOR)
                || currentMode.equals(BEAUTY_MODE.LIP) || currentMode.equals(BEAUTY_MODE.TEETH))) {
            // Handles on the tool's points, in the order updateLandmark reads them back; the
            // copies in beautyParams are what Cancel restores.
            previousMode = currentMode;
            currentMode = BEAUTY_MODE.LANDMARK;
            beautyView.circleAreas2 = new LinkedHashSet<>();
            List<Landmark> points = new ArrayList<>();
            if (previousMode.equals(BEAUTY_MODE.EYECOLOR)) {
                // The eye points are shown only after the eye colour data exists, because the
                // pupil handles read leftEyeBall and rightEyeBall, which initEyeColor sets. The
                // saved copies are new ArrayLists, so later clear() calls on the view's lists do
                // not empty them.
                if (!beautyView.isEyeColorReady)
                    beautyView.initEyeColor();
                beautyView.beautyParams.leftEyePupil.set(beautyView.leftEyeBall.x, beautyView.leftEyeBall.y);
                beautyView.beautyParams.rightEyePupil.set(beautyView.rightEyeBall.x, beautyView.rightEyeBall.y);
                beautyView.beautyParams.leftEyeLandmarks = new ArrayList<>(beautyView.leftEyeLandmarks);
                beautyView.beautyParams.rightEyeLandmarks = new ArrayList<>(beautyView.rightEyeLandmarks);
                // Pupils get type -1, which onDraw draws as a lens outline with a small dot
                // instead of as a landmark handle.
                points.add(new Landmark(new PointF(beautyView.leftEyeBall), -1));
                points.addAll(beautyView.leftEyeLandmarks);
                points.add(new Landmark(new PointF(beautyView.rightEyeBall), -1));
                points.addAll(beautyView.rightEyeLandmarks);
                editLabel.setText(R.string.lens_size);
            } else {
                beautyView.beautyParams.outMouthLandmarks = new ArrayList<>(beautyView.outerLipLandmarks);
                beautyView.beautyParams.inMouthLandmarks = new ArrayList<>(beautyView.innerLipLandmarks);
                // Lip editing shows the outer and inner points, and teeth editing only the inner
                // ones. The bar is hidden for both, because in this mode it only sets the eye lens
                // size.
                if (previousMode.equals(BEAUTY_MODE.LIP))
                    points.addAll(beautyView.outerLipLandmarks);
                points.addAll(beautyView.innerLipLandmarks);
                editLabel.setVisibility(View.INVISIBLE);
                beautySeekBar.setVisibility(View.INVISIBLE);
            }
            // Each handle gets minRadius (15 image pixels) as its touch radius, white as its
            // colour and the landmark type as alpha. Centres are truncated to ints.
            for (Landmark point : points) {
                beautyView.circleAreas2.add(new CircleArea((int) point.getPosition().x, (int) point.getPosition().y,
                        beautyView.minRadius, 0, 0, Color.WHITE, point.getType()));
            }
            switchPanel(0);
            beautyView.invalidate();
        }
        else if (v.getId() == R.id.beauty_auto) {
            // Auto beauty opens panel 3 at level 0 and rebuilds the filter adapter. When the face
            // is ready and no BeautyTask is running, the auto layers are loaded from their temp
            // files right away.
            currentMode = BEAUTY_MODE.AUTO;
            switchPanel(3);
            openFilterFragment();
            autoSeekBar.setProgress(0);
            beautyView.smoothLevel = 0;
            // Auto beauty is computed only once a face is found and initializing is false. While
            // autoRunning is already set, it is not recomputed.
            if (faceDetected && !initializing && !autoRunning) {
                beautyView.getAutoBeautyBitmapFromBuffer();
            }
        }
        else if (v.getId() == R.id.beauty_action_apply || v.getId() == R.id.beauty_action_apply_auto || v.getId() == R.id.beauty_action_apply_color) {
            if (currentMode.equals(BEAUTY_MODE.LANDMARK)) {
                editLabel.setText(R.string.intensity);
                updateProgressApply();
                return;
            }

            switchPanel(4);
            if (faceDetected) {
                beautyView.beautyParams.savedFilterIndex = filterIndex;

                if (!autoRunning || !currentMode.equals(BEAUTY_MODE.AUTO)) {
                    if (currentMode.equals(BEAUTY_MODE.ACNE) && beautyView.frontBitmap != null && !beautyView.frontBitmap.isRecycled()) {
                        beautyView.acneCanvas.drawBitmap(beautyView.frontBitmap, 0, 0, beautyView.bitmapPaint);
                        beautyView.originalCanvas.drawBitmap(beautyView.frontBitmap, 0, 0, beautyView.bitmapPaint);
                    }
                    if (!currentMode.equals(BEAUTY_MODE.ACNE)) {
                        beautyView.acneCanvas.drawBitmap(beautyView.originalBitmap, 0, 0, beautyView.bitmapPaint);
                        beautyView.filterCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                    }

                    updateProgressApply();
                    if (effectFragment.getParameter().isParameterChanged() && !currentMode.equals(BEAUTY_MODE.ACNE)) {
                        effectFragment.execQueue();
                    }

                    eyeColorApplied = true;
                    currentMode = BEAUTY_MODE.APPLY;

                    beautyView.setViewMatrix(viewWidth, viewHeight);
                }


            }
        }
        else if (v.getId() == R.id.beauty_action_cancel || v.getId() == R.id.beauty_action_cancel_auto || v.getId() == R.id.beauty_action_cancel_color) {
            if (currentMode.equals(BEAUTY_MODE.LANDMARK)) {
                editLabel.setText(R.string.intensity);
                updateProgressCancel();
                return;
            }

            switchPanel(4);
            if (faceDetected) {
                filterIndex = beautyView.beautyParams.savedFilterIndex;
                updateProgressCancel();
                if (effectFragment.getParameter().isParameterChanged()) {
                    beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                    effectFragment.execQueue();
                }
                else {
                    beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                    beautyView.filterCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                }
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex, beautyView.filterBitmap);
                beautyView.setViewMatrix(viewWidth, viewHeight);
                eyeColorApplied = false;
                currentMode = BEAUTY_MODE.CANCEL;

            }

        }
        else if (v.getId() == R.id.beauty_edit_reset) {
            beautyView.setScaleMatrix(BeautyView.MATRIX_MODE_CENTER);//set default(reset screen)
            return;
        }
        else if (v.getId() == R.id.beauty_button_save_image) {
            switchPanel(4);
            // The frame is saved before ShareActivity starts, which needs the saved file.
            saveImage(getMainFrameBitmap());
            if (_uri2 == null) {
                Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), ShareActivity.class));
            showAdmobInterstitial();
            return;
        }
        else if (v.getId() == R.id.beauty_button_save_reset) {
            //reset image
            resetButton.setTextColor(getResources().getColorStateList(R.color.icon_color));
            beautyView.acneCanvas.drawBitmap(originalBitmap, 0, 0, null);
            beautyView.originalCanvas.drawBitmap(originalBitmap, 0, 0, null);
            beautyView.filterCanvas.drawBitmap(originalBitmap, 0, 0, null);
            beautyView.updateAutoBeauty();
            beautyView.updateSmooth();
            beautyView.updateAutoAcne();

            if (beautyView.bitmapAreas != null && beautyView.bitmapAreas.size() > 0) {
                beautyView.bitmapAreas.clear();
            }

            beautyView.beautyParams.reset();
            filterIndex = 0;
            effectFragment.getParameter().reset();
            beautyView.brightenReady = false;
            beautyView.isDarkCircleReady = false;
            beautyView.enlargeReady = false;

            beautyView.isSlimReady = false;
            beautyView.isAcneReady = false;
            switchPanel(4);
            beautyView.invalidate();
        }
        else if (v.getId() == R.id.button_straighten_rotate_left) {
            beautyView.setScaleMatrix(BeautyView.MATRIX_MODE_ROTATE_LEFT);//rotate left
            return;
        }
        else if (v.getId() == R.id.button_straighten_rotate_right) {
            beautyView.setScaleMatrix(BeautyView.MATRIX_MODE_ROTATE_RIGHT);//rotate right
            return;
        }
        else if (v.getId() == R.id.button_straighten_flip_horizontal) {
            beautyView.setScaleMatrix(BeautyView.MATRIX_MODE_FLIP_HORIZONTAL);//flip horizontal
            return;
        }
        else if (v.getId() == R.id.button_straighten_flip_vertical) {
            beautyView.setScaleMatrix(BeautyView.MATRIX_MODE_FLIP_VERTICAL);//flip vertical
            return;
        }
        else if (v.getId() == R.id.beauty_undo && currentMode.equals(BEAUTY_MODE.ACNE)) {
            currentMode = BEAUTY_MODE.ACNE;
            // Undo acts only on manual acne; the slider panel of the other tools shows it too.
            if (!beautyView.isEnabled) return;

            if (beautyView.bitmapAreas.size() > 0) {
                beautyView.bitmapAreas.remove(getLastElement(beautyView.bitmapAreas));
            }

            if (beautyView.bitmapAreas.size() == 0) {
                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
            }

            beautyView.drawManualAcne();
            beautyView.applyFilter();
            beautyView.invalidate();
        }
        else if (v.getId() == R.id.beauty_help && currentMode.equals(BEAUTY_MODE.ACNE) && beautyView.isEnabled) {
            //--- acne help
            if (mainLayout == null) {
                mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
            }
            if (acneHelpView == null) {
                acneHelpView = getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
            }
            if (acneHelpView.getParent() == null) {
                mainLayout.addView(acneHelpView);
            }
            if (acneHelpView.getVisibility() != View.VISIBLE) {
                acneHelpView.setVisibility(View.VISIBLE);
            }
        }
        else if (v.getId() == R.id.beauty_acne_help_layout) {
            //---- remove acne help ---
            if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
                acneHelpView.setVisibility(View.GONE);
            }
        }
        else if (v.getId() == R.id.beauty_action_switch_mouth) {
            if (mouthSwitch.isChecked()) {
                mouthLabel.setText(R.string.mouth_open);
                mouthOpen = true;
            }
            else {
                mouthLabel.setText(R.string.mouth_closed);
                mouthOpen = false;
            }
        }
        else if (v.getId() == R.id.blush_style_1) {
            blushStyle1Button.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);

            beautyView.initBlush(1);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else if (v.getId() == R.id.blush_style_2) {
            blushStyle1Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2Button.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);

            beautyView.initBlush(2);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else if (v.getId() == R.id.blush_style_3) {
            blushStyle1Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);

            beautyView.initBlush(3);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else if (v.getId() == R.id.blush_style_4) {
            blushStyle1Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));

            beautyView.initBlush(4);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else {
            if (effectFragment != null) {
                effectFragment.myClickHandler(v.getId());
            }
        }

    }
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
            acneHelpView.setVisibility(View.GONE);
        }
        else {
            if (viewFlipper.getDisplayedChild() == 2) {
                if (!effectFragment.backPressed()) {
                    switchPanel(4);
                }
            }
            else if (viewFlipper.getDisplayedChild() != 4) {
                myClickHandler(findViewById(currentMode.equals(BEAUTY_MODE.AUTO) ? R.id.beauty_action_cancel_auto : R.id.beauty_action_cancel));
                switchPanel(4);
            }
            else {
                // Only with no overlay and no panel open does Back leave the editor.
                super.onBackPressed();
            }
        }
    }
    int SELECTED_FILTER_INDEX;
    Bitmap orginalBitmap;
    ImageView eyeColorButton;
    ImageView lipsButton;
    ImageView teethButton;
    ImageView cancelButton;

    boolean isAcneDetecting = false;

    boolean isBeautyDetecting = false;

    boolean isFaceDetecting = true;

    int[] currentLandmark;
    int[] currentRect;
    SeekBar seekBar;

    ImageView blushStyle1;
    ImageView blushStyle2;
    ImageView blushStyle3;
    ImageView blushStyle4;
    SeekBar autoSeekBar;
    boolean isFaceDetected = true;
    boolean isSmoothDetecting = false;
    int screenWidth = 0;
    int screenHeight = 0;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);

        backButton = (ImageView) findViewById(R.id.back);

        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        loadingDialog = new ProgressDialog(BeautyActivity.this);
        loadingDialog.setMessage(getString(R.string.smoothingFace));
        loadingDialog.setCancelable(false);
        autoDialog = new ProgressDialog(BeautyActivity.this);
        autoDialog.setMessage(getString(R.string.beautifyFace));
        autoDialog.setCancelable(false);

        processingDialog = new ProgressDialog(BeautyActivity.this);
        processingDialog.setMessage(getString(R.string.pleaseWait));
        processingDialog.setCancelable(false);

        acneDialog = new ProgressDialog(BeautyActivity.this);
        acneDialog.setMessage(getString(R.string.detectAcne));
        acneDialog.setCancelable(false);


        detectFaceDialog = new ProgressDialog(BeautyActivity.this);
        detectFaceDialog.setMessage(getString(R.string.detectFace));
        detectFaceDialog.setCancelable(false);

        Bundle extras = getIntent().getExtras();
        int maxSize = extras.getInt("MAX_SIZE");

        String pathName = extras.getString("selectedImagePath");
        originalBitmap = ImageUtility.decodeBitmapFromFile(pathName, maxSize);


        // Every later step uses originalBitmap. If it failed to decode, the activity tells the user
        // and finishes before building any views.
        if (originalBitmap == null) {
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        beautyView = new BeautyView(BeautyActivity.this);
        if (savedInstanceState != null) {
            faceLandmarks = savedInstanceState.getIntArray("faceLandmarks");
            faceRect = savedInstanceState.getIntArray("faceRect");
            initializing = savedInstanceState.getBoolean("isFaceDetecting");
            isAcneDetecting = savedInstanceState.getBoolean("isAcneDetecting");
            isSmoothDetecting = savedInstanceState.getBoolean("isSmoothDetecting");
            isBeautyDetecting = savedInstanceState.getBoolean("isBeautyDetecting");
            filterIndex = savedInstanceState.getInt("selectedFilterIndex");
            beautyView.beautyParams.isDrawedLeft = savedInstanceState.getBoolean("isDrawedLeft");
            beautyView.beautyParams.isDrawedRight = savedInstanceState.getBoolean("isDrawedRgiht");
            beautyView.beautyParams.savedFilterIndex = savedInstanceState.getInt("savedFilterIndex");
            beautyView.isFirstTime = savedInstanceState.getBoolean("isFirstTime");
            detectFaces(beautyView, true);
        } else {
            detectFaces(beautyView, false);
        }
        int width = 0, height = 0;
        if (Build.VERSION.SDK_INT >= 13) {
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        screenWidth = width;
        screenHeight = height;

        mouthSwitch = (Switch) findViewById(R.id.beauty_action_switch_mouth);
        mouthSwitch.setOnCheckedChangeListener(new MouthOpenCheckedListener());

        eyeColorButton = (ImageView) findViewById(R.id.beauty_button_eyecolor);
        lipsButton = (ImageView) findViewById(R.id.beauty_button_lips);
        teethButton = (ImageView) findViewById(R.id.beauty_button_teeth);
        blushButton = (ImageView) findViewById(R.id.beauty_button_blush);
        baseButton = (ImageView) findViewById(R.id.beauty_button_base);
        eyeBagButton = (ImageView) findViewById(R.id.beauty_button_eye_bag);
        enlargeButton = (ImageView) findViewById(R.id.beauty_button_enlarge);
        brightenButton = (ImageView) findViewById(R.id.beauty_button_brighten);
        resetButton = (TextView) findViewById(R.id.beauty_button_save_reset);
        applyColorButton = (ImageView) findViewById(R.id.beauty_action_apply_color);
        applyAutoButton = (ImageView) findViewById(R.id.beauty_action_apply_auto);
        applyButton = (ImageView) findViewById(R.id.beauty_action_apply);
        cancelColorButton = (ImageView) findViewById(R.id.beauty_action_cancel_color);
        cancelAutoButton = (ImageView) findViewById(R.id.beauty_action_cancel_auto);
        cancelButton = (ImageView) findViewById(R.id.beauty_action_cancel);

        mouthLabel = (TextView) findViewById(R.id.beauty_action_switch_text);

        customContainer = findViewById(R.id.beauty_custom_container);
        compareButton = (ImageView) findViewById(R.id.beauty_button_compare);
        compareButton.setOnTouchListener(new PressToPreviewTouchListener());
        autoManualContainer = findViewById(R.id.beauty_auto_manual_container);
        seekBarContainer = findViewById(R.id.beauty_seekbar_container);

        bottomDownAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        bottomUpAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

        bottomLayout = (ViewGroup) findViewById(R.id.beauty_main_container);
        bottomLayout.setClickable(true);
        colorPanelLayout = (LinearLayout) findViewById(R.id.beauty_color_toggle_button_container);
        blushStyleLayout = (LinearLayout) findViewById(R.id.beauty_blush_style_container);
        findViewById(R.id.beauty_auto_filter_container).setClickable(true);
        findViewById(R.id.beauty_color_container).setClickable(true);
        editLabel = (TextView) findViewById(R.id.beauty_edit_label);
        customEditLabel = (TextView) findViewById(R.id.beauty_custom_edit_label);
        straightenFooter = findViewById(R.id.straighten_footer);

        autoPanelLabel = (TextView) findViewById(R.id.beauty_panel_auto);
        manualPanelLabel = (TextView) findViewById(R.id.beauty_panel_manual);


        undoButton = (ImageView) findViewById(R.id.beauty_undo);
        blushStyle1Button = (ImageView) findViewById(R.id.blush_style_1);
        blushStyle2Button = (ImageView) findViewById(R.id.blush_style_2);
        blushStyle3Button = (ImageView) findViewById(R.id.blush_style_3);
        blushStyle4Button = (ImageView) findViewById(R.id.blush_style_4);


        beautySeekBar = (SeekBar) findViewById(R.id.beauty_seekbar);
        slimSeekBar = (SeekBar) findViewById(R.id.beauty_custom_seekbar);
        autoSeekBar = (SeekBar) findViewById(R.id.beauty_auto_seekbar);

        beautySeekBar.setOnSeekBarChangeListener(seekBarListener);
        slimSeekBar.setOnSeekBarChangeListener(seekBarListener);
        autoSeekBar.setOnSeekBarChangeListener(seekBarListener);

        autoSeekBar.setMax(25);
        beautySeekBar.setMax(25);
        slimSeekBar.setMax(25);

        intensitySeekBar = (SeekBar) findViewById(R.id.beauty_color_seekbar);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        intensitySeekBar.setMax(25);
        mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
        RelativeLayout.LayoutParams relLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relLayout.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        relLayout.addRule(RelativeLayout.BELOW, R.id.beauty_header);
        mainLayout.addView(beautyView, relLayout);

        toolbarView = findViewById(R.id.beauty_toolbar);
        effectFragmentContainer = findViewById(R.id.beauty_effect_fragment_container);
        effectFragmentContainer.setClickable(true);
        // openFilterFragment creates the adapter that filterList.setAdapter uses below, so it must
        // run first. It also needs beautyView and originalBitmap to exist.
        showEffectFragment();

        viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
        viewFlipper.setDisplayedChild(4);
        viewFlipper.bringToFront();
        openFilterFragment();

        RecyclerView filterList = (RecyclerView) findViewById(R.id.beauty_filter_recycler_view);
        recyclerView = (RecyclerView) findViewById(R.id.beauty_color_recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(llm);
        filterList.setAdapter(adapter);
        filterList.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager llm2 = new LinearLayoutManager(context);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(llm2);
        // colorPaletteAdapter is only assigned by the open*ColorFragment methods. The adapter set
        // here is whatever they last built.
        recyclerView.setAdapter(colorPaletteAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        TextView saveReset = (TextView) findViewById(R.id.beauty_button_save_reset);
        saveReset.bringToFront();


    }

    /**
     * Each open*ColorFragment replaces colorPaletteAdapter with a new palette and a new pair of
     * listeners for that feature.
     */
    public void openBaseColorFragment() {

        colorPaletteAdapter = new MyRecyclerView(BeautyHelper.colorPaletteBase, new BaseColorIndexListener(),
                100, false);
        colorPaletteAdapter.setSelectedIndexChangedListener(new BaseIndexListener());

    }

    public class TeethTask extends AsyncTask<Void, Void, Void> {
        BeautyView beautyView;

        public TeethTask(BeautyView view) {
            beautyView = view;
        }

        // Redraws the source image and blends the teeth overlay at the current level
        @Override
        protected Void doInBackground(Void... params) {

            if (beautyView.teethPaint != null) {
                beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0f, 0.0f, beautyView.bitmapPaint);
                beautyView.teethPaint.setAlpha(beautyView.smoothLevel * 4);
                if (beautyView.teethBitmap != null && beautyView.teethBitmap.isRecycled() == false)
                    beautyView.originalCanvas.drawBitmap(beautyView.teethBitmap,
                            beautyView.teethBounds.left, beautyView.teethBounds.top, beautyView.teethPaint);
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            beautyView.applyFilter();
            beautyView.invalidate();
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
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putIntArray("faceLandmarks", faceLandmarks);
        savedInstanceState.putIntArray("faceRect", faceRect);

        savedInstanceState.putBoolean("isFaceDetecting", initializing);
        savedInstanceState.putBoolean("isAcneDetecting", isAcneDetecting);
        savedInstanceState.putBoolean("isSmoothDetecting", isSmoothDetecting);
        savedInstanceState.putBoolean("isBeautyDetecting", isBeautyDetecting);
        savedInstanceState.putInt("selectedFilterIndex", filterIndex);

        savedInstanceState.putBoolean("isDrawedLeft", beautyView.beautyParams.isDrawedLeft);
        savedInstanceState.putBoolean("isDrawedRgiht", beautyView.beautyParams.isDrawedRight);
        savedInstanceState.putInt("savedFilterIndex", beautyView.beautyParams.savedFilterIndex);
        savedInstanceState.putBoolean("isFirstTime", beautyView.isFirstTime);

    }

    public void openBlushColorFragment() {

        colorPaletteAdapter = new MyRecyclerView(BeautyHelper.colorPaletteBlush, new BlushIndexListener(),
                100, false);
        colorPaletteAdapter.setSelectedIndexChangedListener(new BlushSelectListener());

    }

    public void openEyeColorFragment() {
        colorPaletteAdapter = new MyRecyclerView(BeautyHelper.colorPaletteEyeColor, new EyeColorIndexListener(),
                100, false);
        colorPaletteAdapter.setSelectedIndexChangedListener(new EyeColorSelectListener());
    }


    public void openFilterFragment() {

        // The filter bitmap is made once, as a mutable ARGB_8888 copy. Filters can draw on it
        // while originalBitmap stays unchanged.
        if (beautyView.filterBitmap == null)
            beautyView.filterBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);


        if (EffectFragment.sepiaPaint == null)
            EffectFragment.initPaints();
        int filterThumbs[] = new int[33];
        System.arraycopy(LibUtility.filterResThumb, 0, filterThumbs, 0, 33);

        AdapterFilterIndexListener indexListener = new AdapterFilterIndexListener();
        adapter =
                new MyRecyclerViewAdapter(filterThumbs, indexListener,
                        R.color.lib_footer_second_bg,
                        R.color.lib_footer_button_color_pressed, 100, false);
        adapter.setSelectedIndexChangedListener(new FilterSelectListener());
    }

    public void openLipColorFragment() {
        colorPaletteAdapter = new MyRecyclerView(BeautyHelper.colorPaletteLip, new LipColorIndexListener(),
                100, false);
        colorPaletteAdapter.setSelectedIndexChangedListener(new LipColorSelectionListener());
    }

    /**
     * This is the callback for face detection. On success it clears initializing, which
     * unblocks the colour listeners, and it starts the three initial tasks. On failure
     * initializing keeps its value, so those listeners start no task.
     */
    public void onDetectionFinished(BeautyView view, boolean isFaceDetected) {

        if (isFaceDetected) {
            faceDetected = true;
            initializing = false;

            if (detectFaceDialog.isShowing()) {
                try {
                    detectFaceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            beautyTask = new BeautyTask(view, originalBitmap, "beauty init");
            beautyTask.execute();
            smoothTask = new SmoothTask(view, originalBitmap, "smooth init");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            acneTask = new AcneTask(view, originalBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            faceDetected = false;
            if (detectFaceDialog.isShowing()) {
                try {
                    detectFaceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    class AdapterFilterIndexListener implements MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener {
        @Override
        public void onIndexChanged(int indexx) {

            beautyView.applyFilter();
            beautyView.invalidate();

        }
    }

    class FilterSelectListener implements MyRecyclerViewAdapter.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int index) {
            filterIndex = index;
        }
    }

    /**
     * The index is stored even while detection is running, so it can be used once detection ends.
     * The blush data is prepared first if needed, and the blush task runs only once it is ready.
     */
    class BlushSelectListener implements MyRecyclerView.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int index) {
            blushColorIndex = index;
            if (!initializing && !beautyView.isBlushReady)
                beautyView.initBlush(1);
            if (!initializing && beautyView.isBlushReady) {
                new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
        }
    }

    class BaseIndexListener implements MyRecyclerView.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int index) {
            baseColorIndex = index;
            if (!initializing && !beautyView.isBaseReady)
                beautyView.initBase();
            if (!initializing && beautyView.isBaseReady) {
                new BaseTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
    }

    class BaseColorIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener {
        @Override
        public void onIndexChanged(int index) {
            beautyView.applyFilter();
            beautyView.invalidate();
        }
    }


    class BlushIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener {
        @Override
        public void onIndexChanged(int index) {
            beautyView.applyFilter();
            beautyView.invalidate();

        }
    }

    class LipColorIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener {
        @Override
        public void onIndexChanged(int index) {
            beautyView.applyFilter();
            beautyView.invalidate();
        }
    }

    class EyeColorIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener {
        @Override
        public void onIndexChanged(int index) {
            beautyView.applyFilter();
            beautyView.invalidate();
        }
    }

    class EyeColorSelectListener implements MyRecyclerView.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int index) {
            eyeColorIndex = index;
            if (!initializing && !beautyView.isEyeColorReady)
                beautyView.initEyeColor();
            if (!initializing && beautyView.isEyeColorReady) {
                new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
    }
	ImageView lipIcon;
	ImageView brightenIcon;
	int blushStyleIndex;
	int selectedToolIndex;
	MyRecyclerViewAdapter recyclerViewAdapter;
	ProgressDialog saveDialog;
	ProgressDialog progressDialog;
	int selectedTabIndex = 0;
	int previousTabIndex = 0;

	public class EyeColorTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public EyeColorTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... v) {
			beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0F, 0.0F, null);
			if(beautyView.lensMaskPixels != null) {
				// Tints a copy of the lens mask with the palette entry chosen in
				// EyeColorSelectListener, so eyeColorIndex must be a valid index into
				// colorPaletteEyeColor. The untinted mask stays for the next colour.
				int[] tintedPixels = beautyView.lensMaskPixels.clone();
				BeautyHelper.eyeColorBlendMultiply(tintedPixels, BeautyHelper.colorPaletteEyeColor[eyeColorIndex]);
				beautyView.lensMaskBitmap.setPixels(tintedPixels, 0, beautyView.lensMaskBitmap.getWidth(), 0, 0, beautyView.lensMaskBitmap.getWidth(), beautyView.lensMaskBitmap.getHeight());
				if(beautyView.lensBitmap == null || beautyView.lensBitmap.isRecycled()) {
					return null;
				} else {
					beautyView.lensCanvas = new Canvas(beautyView.lensBitmap);

					if(beautyView.lensMaskBitmap != null && !beautyView.lensMaskBitmap.isRecycled()) {
						beautyView.lensCanvas.drawBitmap(beautyView.lensMaskBitmap, 0.0F, 0.0F, null);
					} else {
						return null;
					}

					if(beautyView.leftEyeBitmap == null || beautyView.leftEyeBitmap.isRecycled()) {
						return null;
					}

					// Left eye: copy the region, clear everything outside the eye outline, then tint with the lens
					Canvas leftEyeCanvas = new Canvas(beautyView.leftEyeBitmap);
					Rect leftEyeSrc = beautyView.leftEyeArea;
					Rect leftEyeDst = new Rect();
					leftEyeDst.set(0, 0, beautyView.leftEyeArea.width(), beautyView.leftEyeArea.height());
					leftEyeCanvas.drawBitmap(beautyView.acneSourceBitmap, leftEyeSrc, leftEyeDst, null);
					if(beautyView.leftEyeLandmarks != null && beautyView.leftEyeLandmarks.size() != 0) {
						beautyView.brightenLeftPath = BeautyHelper.drawPath(beautyView.leftEyeLandmarks);
						// The landmark path is in full-image coordinates, and leftEyeBitmap holds
						// only the leftEyeArea region, so the path is shifted by the rect's
						// top-left corner.
						beautyView.brightenLeftPath.offset(-beautyView.leftEyeArea.left, -beautyView.leftEyeArea.top);
						beautyView.brightenLeftPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
						Paint clearPaint = new Paint();
						clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						leftEyeCanvas.drawPath(beautyView.brightenLeftPath, clearPaint);
					} else {
						return null;
					}

					Paint srcInPaint = new Paint();
					srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					if(beautyView.lensBitmap == null || beautyView.lensBitmap.isRecycled()) {
						return null;
					}

					if(beautyView.leftEyeBall == null) {
						return null;
					}

					// Centres the lens on the touch point in local coordinates; integer division
					// halves lensSize. Example: x 300, scale 40, rect left 250 gives 300 - 20
					// - 250 = 30.
					leftEyeCanvas.drawBitmap(beautyView.lensBitmap, beautyView.leftEyeBall.x - BeautyActivity.this.beautyView.lensSize / 2 - beautyView.leftEyeArea.left, beautyView.leftEyeBall.y - BeautyActivity.this.beautyView.lensSize / 2 - beautyView.leftEyeArea.top, srcInPaint);
					beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0F, 0.0F, null);
					Paint blendPaint = new Paint();
					blendPaint.setAlpha(beautyView.smoothLevel * 5);
					blendPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
					if(beautyView.leftEyeBitmap == null || beautyView.leftEyeBitmap.isRecycled()) {
						return null;
					}

					beautyView.originalCanvas.drawBitmap(beautyView.leftEyeBitmap, beautyView.leftEyeArea.left, beautyView.leftEyeArea.top, blendPaint);
					if(beautyView.rightEyeBitmap == null || beautyView.rightEyeBitmap.isRecycled()) {
						return null;
					}

					// Right eye: same steps as the left one
					Canvas rightEyeCanvas = new Canvas(beautyView.rightEyeBitmap);
					// The right eye uses rightEyeArea, rightEyeBitmap and rightEyeBall in place of
					// leftEyeArea, leftEyeBitmap and leftEyeBall.
					Rect rightEyeSrc = beautyView.rightEyeArea;
					Rect rightEyeDst = new Rect();
					rightEyeDst.set(0, 0, beautyView.rightEyeArea.width(), beautyView.rightEyeArea.height());
					rightEyeCanvas.drawBitmap(beautyView.acneSourceBitmap, rightEyeSrc, rightEyeDst, null);
					if(beautyView.rightEyeLandmarks != null && beautyView.rightEyeLandmarks.size() != 0) {
						beautyView.brightenRightPath = BeautyHelper.drawPath(beautyView.rightEyeLandmarks);
						beautyView.brightenRightPath.offset(-beautyView.rightEyeArea.left, -beautyView.rightEyeArea.top);
						beautyView.brightenRightPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
						Paint rightClearPaint = new Paint();
						rightClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						rightEyeCanvas.drawPath(beautyView.brightenRightPath, rightClearPaint);
					} else {
						return null;
					}

					Paint rightSrcInPaint = new Paint();
					rightSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					if(beautyView.lensBitmap == null || beautyView.lensBitmap.isRecycled() || beautyView.rightEyeBall == null) {
						return null;
					}

					rightEyeCanvas.drawBitmap(beautyView.lensBitmap, beautyView.rightEyeBall.x - BeautyActivity.this.beautyView.lensSize / 2 - beautyView.rightEyeArea.left, beautyView.rightEyeBall.y - BeautyActivity.this.beautyView.lensSize / 2 - beautyView.rightEyeArea.top, rightSrcInPaint);
					if(beautyView.rightEyeBitmap != null && !beautyView.rightEyeBitmap.isRecycled()) {
						beautyView.originalCanvas.drawBitmap(beautyView.rightEyeBitmap, beautyView.rightEyeArea.left, beautyView.rightEyeArea.top, blendPaint);
					} else {
						return null;
					}
				}
			}

			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class EnlargeEyeTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public EnlargeEyeTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		protected Void doInBackground(Void... params) {
			this.beautyView.originalCanvas.drawBitmap(this.beautyView.acneSourceBitmap, 0.0f, 0.0f, null);
			if (!beautyView.enlargeEyeBounds.isEmpty()) {
				BeautyHelper.enlargeEyes(this.beautyView.originalCanvas, this.beautyView.originalBitmap, this.beautyView.leftEyeLandmarks, this.beautyView.enlargeEyeBounds, this.beautyView.smoothLevel, this.beautyView.bitmapPaint);
			}
			if (!beautyView.enlargeRightEyeBounds.isEmpty()) {
				BeautyHelper.enlargeEyes(this.beautyView.originalCanvas, this.beautyView.originalBitmap, this.beautyView.rightEyeLandmarks, this.beautyView.enlargeRightEyeBounds, this.beautyView.smoothLevel, this.beautyView.bitmapPaint);
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class DarkCircleTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public DarkCircleTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			this.beautyView.originalCanvas.drawBitmap(this.beautyView.acneSourceBitmap, 0.0f, 0.0f, null);
			Bitmap darkCircleBitmap = BeautyHelper.removeDarkCircles(this.beautyView.darkCircleCanvas, this.beautyView.leftDarkCircleBitmap, this.beautyView.leftDarkCirclePath, this.beautyView.brightenPaint, this.beautyView.acneFramePaint, this.beautyView.smoothLevel);
			if (darkCircleBitmap == null || darkCircleBitmap.isRecycled()) {
				return null;
			}
			// Each corrected patch is drawn back at the top-left of its own region:
			// leftDarkCircleBounds for the first and rightDarkCircleBounds for the second.
			this.beautyView.originalCanvas.drawBitmap(darkCircleBitmap, this.beautyView.leftDarkCircleBounds.left, this.beautyView.leftDarkCircleBounds.top, null);
			Bitmap bitmap = BeautyHelper.removeDarkCircles(this.beautyView.darkCircleCanvas, this.beautyView.rightDarkCircleBitmap, this.beautyView.rightDarkCirclePath, this.beautyView.brightenPaint, this.beautyView.acneFramePaint, this.beautyView.smoothLevel);
			if (bitmap == null || bitmap.isRecycled()) {
				return null;
			}
			this.beautyView.originalCanvas.drawBitmap(bitmap, this.beautyView.rightDarkCircleBounds.left, this.beautyView.rightDarkCircleBounds.top, null);
			bitmap.recycle();
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Smooths the face region with a bilateral filter and writes the smoothed and
	 * detail bitmaps to temporary files so they can be released from memory.
	 */
	public class SmoothTask extends AsyncTask<Void, Void, Void> {
		private long mapSize;
		BeautyView beautyView;
		Bitmap sourceBitmap;
		String tag;

		public SmoothTask(BeautyView beautyView, Bitmap bitmap, String tag) {
			this.beautyView = beautyView;
			this.sourceBitmap = bitmap;
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {
			smoothRunning = true;
		}

		protected Void doInBackground(Void... params) {
			System.out.println(this.tag + " in");
			if (this.beautyView.faceRect != null) {
				if (this.beautyView.faceRect.width() != 0) {
					if (this.beautyView.faceRect.height() != 0) {
						int faceWidth = this.beautyView.faceRect.width();
						int faceHeight = this.beautyView.faceRect.height();
						int[] pixels = new int[(faceWidth * faceHeight)];
						if (this.sourceBitmap.getWidth() > faceWidth) {
							this.sourceBitmap.getPixels(pixels, 0, faceWidth, this.beautyView.faceRect.left, this.beautyView.faceRect.top, faceWidth, faceHeight);
						} else {
							this.sourceBitmap.getPixels(pixels, 0, faceWidth, 0, 0, faceWidth, faceHeight);
						}
						if (!isCancelled()) {
							System.out.println("basladi");
							int[] smoothPixels = BeautyJNI.applyBilateralFilter(pixels, faceWidth, faceHeight, 3, 4);
							System.out.println("bitti");
							this.beautyView.skinSmoothBitmap = Bitmap.createBitmap(faceWidth, faceHeight, Bitmap.Config.RGB_565);
							this.beautyView.skinDetailBitmap = Bitmap.createBitmap(faceWidth, faceHeight, Bitmap.Config.RGB_565);
							if (this.beautyView.skinSmoothBitmap == null) return null;
							if (this.beautyView.skinSmoothBitmap.isRecycled()) return null;
							this.beautyView.skinSmoothBitmap.setPixels(smoothPixels, 0, faceWidth, 0, 0, faceWidth, faceHeight);
							// After this call pixels is the detail layer stored in skinDetailBitmap, and
							// smoothPixels is the smoothed layer.
							BeautyJNI.generateDetailMapArray(pixels, smoothPixels);
							if (this.beautyView.skinDetailBitmap == null) return null;
							if (this.beautyView.skinDetailBitmap.isRecycled()) return null;
							this.beautyView.skinDetailBitmap.setPixels(pixels, 0, faceWidth, 0, 0, faceWidth, faceHeight);
							try {
								File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin.tmp");
								if (file.exists()) {
									file.delete();
									file.createNewFile();
								}
								FileChannel channel = new RandomAccessFile(file, "rw").getChannel();

								mapSize = (long) this.beautyView.skinSmoothBitmap.getRowBytes() * faceHeight;
								this.beautyView.skinSmoothBitmap.copyPixelsToBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, mapSize));

								this.beautyView.skinSmoothBitmap.recycle();
								channel.close();
								File file2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSkin.tmp");
								if (file2.exists()) {
									file2.delete();
									file2.createNewFile();
								}
								RandomAccessFile randomAccessFile = new RandomAccessFile(file2, "rw");
								channel = randomAccessFile.getChannel();
								this.beautyView.skinDetailBitmap.copyPixelsToBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, this.beautyView.skinDetailBitmap.getRowBytes() * faceHeight));
								this.beautyView.skinDetailBitmap.recycle();
								channel.close();
								randomAccessFile.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						System.out.println(this.tag + " out");
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			if (!isCancelled()) {
				// The smoothed skin is loaded from the temp files only when smoothQueued was set.
				// Clearing the flag keeps it from being loaded twice.
				if (smoothQueued) {
					this.beautyView.getSkinBitmapFromBuffer();
					this.beautyView.drawSmoothFace();
					this.beautyView.applyFilter();
					this.beautyView.invalidate();
					smoothQueued = false;
				}

				smoothRunning = false;

				if(loadingDialog.isShowing()) {
					try {
						loadingDialog.dismiss();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public class SlimFaceTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public SlimFaceTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.setMessage(getString(R.string.slimming));
			processingDialog.show();
		}

		protected Void doInBackground(Void... params) {
			Bitmap faceBitmap = Bitmap.createBitmap(this.beautyView.acneSourceBitmap, this.beautyView.faceRect.left, this.beautyView.faceRect.top, this.beautyView.faceRect.width(), this.beautyView.faceRect.height());
			if (!(this.beautyView.warpFilter.getInLines() == null || this.beautyView.warpFilter.getOutLines() == null)) {
				this.beautyView.warpFilter.filter(faceBitmap, this.beautyView.faceRect.width(), this.beautyView.faceRect.height());
				if (!(faceBitmap == null || faceBitmap.isRecycled())) {
					this.beautyView.originalCanvas.drawBitmap(faceBitmap, this.beautyView.faceRect.left, this.beautyView.faceRect.top, null);
					faceBitmap.recycle();
				}
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}

				processingDialog.setMessage(getString(R.string.pleaseWait));
			}
		}
	}

	public class LipColorTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public LipColorTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		protected Void doInBackground(Void... params) {
			if (beautyView.lipFillPaint != null) {
				if (beautyView.lipPath != null) {
					// lipColorIndex comes from LipColorSelectionListener and must index
					// colorPaletteLip.
					beautyView.lipFillPaint.setColor(BeautyHelper.colorPaletteLip[lipColorIndex]);
					beautyView.lipCanvas.drawPath(beautyView.lipPath, beautyView.lipFillPaint);

					if (mouthOpen) {
						beautyView.lipCanvas.drawPath(beautyView.innerLipPath, beautyView.lipEraserPaint);
					}

					// The pixel count of the lip region, e.g. 120 x 60 gives 7,200.
					int pixelCount = beautyView.lipBounds.width() * beautyView.lipBounds.height();
					int[] pixels = new int[pixelCount];
					beautyView.lipBitmap.getPixels(pixels, 0, beautyView.lipBounds.width(), 0, 0, beautyView.lipBounds.width(), beautyView.lipBounds.height());
					BeautyHelper.colorBlendMultiply(beautyView.lipSourcePixels, pixels);
					beautyView.lipBitmap.setPixels(pixels, 0, beautyView.lipBounds.width(), 0, 0, beautyView.lipBounds.width(), beautyView.lipBounds.height());
					beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0f, 0.0f, beautyView.bitmapPaint);
					beautyView.lipPaint.setAlpha(beautyView.smoothLevel * 6);

					if (beautyView.lipBitmap != null && !beautyView.lipBitmap.isRecycled()) {
						beautyView.originalCanvas.drawBitmap(beautyView.lipBitmap, beautyView.lipBounds.left, beautyView.lipBounds.top, beautyView.lipPaint);
						// A value of 0 is fully transparent. Writing it back clears lipBitmap for
						// the next run.
						for (int i = 0; i < pixels.length; i++) {
							pixels[i] = 0;
						}
						beautyView.lipBitmap.setPixels(pixels, 0, beautyView.lipBounds.width(), 0, 0, beautyView.lipBounds.width(), beautyView.lipBounds.height());
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
		private String mFilename;
		private String mMimetype;
		private MediaScannerConnection mConn;

		public MyMediaScannerConnectionClient(Context c, File f, String m) {
			this.mFilename = f.getAbsolutePath();
			this.mConn = new MediaScannerConnection(c, this);
			this.mConn.connect();
		}

		public void onMediaScannerConnected() {
			this.mConn.scanFile(this.mFilename, this.mMimetype);
		}

		public void onScanCompleted(String path, Uri uri) {
			this.mConn.disconnect();
		}
	}


	class LipColorSelectionListener implements MyRecyclerView.SelectedIndexChangedListener {

		@Override
		public void selectedIndexChanged(int i) {
			lipColorIndex = i;

			if(!initializing && !beautyView.isLipReady) {
				beautyView.initLip();
			}

			if(!initializing && beautyView.isLipReady) {
				new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}

	class PressToPreviewTouchListener  implements View.OnTouchListener {
		BeautyActivity activity = BeautyActivity.this;

		/**
		 * Holding the compare button down shows the unedited image (onDraw's filter mode).
		 * Releasing it goes back to the edited view.
		 */
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				view.setPressed(true);
				activity.beautyView.isFilterMode = true;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.setPressed(false);
				activity.beautyView.isFilterMode = false;
				if(!activity.effectFragment.getParameter().isParameterChanged()) {
					activity.beautyView.applyFilter();
				}
			} else {
				return true;
			}

			activity.beautyView.invalidate();
			return true;
		}
	}

	class MouthOpenCheckedListener implements CompoundButton.OnCheckedChangeListener {
		MouthOpenCheckedListener() {
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(mouthSwitch.isChecked()) {
				mouthLabel.setText(R.string.mouth_open);
				mouthOpen = true;

				if(!initializing) {
					if(!beautyView.isLipReady) {
						beautyView.initLip();
					}

					new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			} else {
				mouthLabel.setText(R.string.mouth_closed);
				mouthOpen = false;

				if(!initializing) {
					if(!beautyView.isLipReady) {
						beautyView.initLip();
					}

					new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			}
		}
	}

    ImageView toolbarIcon;

    boolean skinRunning = false;
    SeekBar effectSeekBar;

    class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        int progress;

        int landmarkProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            if (currentMode.equals(BEAUTY_MODE.LANDMARK)) {
                landmarkProgress = value;
            } else {
                progress = value;
            }
            switch (currentMode) {
                case LANDMARK:
                    beautyView.lensSize = (int) (beautyView.leftEyeBounds.height() * (1f + landmarkProgress / 25f));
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
                autoSeekBar.setProgress(0);
                beautySeekBar.setProgress(0);
                slimSeekBar.setProgress(0);
                detectFaceDialog.show();
                return;
            }

            Toast toast;

            switch (currentMode) {
                case SKIN:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        // While a skin run is active, no second run starts; only smoothQueued is
                        // set and the dialog is shown.
                        if (smoothRunning) {
                            smoothQueued = true;
                            loadingDialog.show();
                        } else {
                            beautyView.getSkinBitmapFromBuffer();
                            loadingDialog.show();
                            new Thread(new SkinDismissRunnable()).start();
                            beautyView.drawSmoothFace();
                            beautyView.applyFilter();
                            beautyView.invalidate();
                        }
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case ACNE:
                    if (beautyView.isEnabled) {
                        beautyView.acneRadius = (int) ((10 + progress / 2) / beautyView.minScale);
                    } else if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        // While an acne run is active, only acneQueued is set and the dialog is
                        // shown.
                        if (acneRunning) {
                            acneQueued = true;
                            acneDialog.show();
                        } else {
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
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case SLIM:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isSlimReady) {
                            beautyView.initSlimFace();
                        }
                        if (progress != 0 && beautyView.warpFilter.getInLines() != null && beautyView.warpFilter.getOutLines() != null) {
                            beautyView.getSlimOutPoints(beautyView.warpFilter, progress);
                        }
                        new SlimFaceTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case FILTER:

                    break;
                case AUTO:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (autoRunning) {
                            autoQueued = true;
                            autoDialog.show();
                        } else {
                            beautyView.getAutoBeautyBitmapFromBuffer();
                            autoDialog.show();
                            new Thread(new AutoDismissRunnable()).start();
                            beautyView.drawAutoBeauty();
                            beautyView.applyFilter();
                            beautyView.invalidate();
                        }
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case EYEBAG:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isDarkCircleReady) {
                            beautyView.initRemoveDarkCircles();
                        }
                        new DarkCircleTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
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
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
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
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case TEETH:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isTeethReady) {
                            beautyView.initTeeth();
                        }
                        new TeethTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case LIP:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isLipReady) {
                            beautyView.initLip();
                        }
                        new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case BLUSH:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isBlushReady) {
                            beautyView.initBlush(1);
                        }
                        new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case BASE:
                    if (faceDetected) {
                        beautyView.smoothLevel = progress;
                        if (!beautyView.isBaseReady) {
                            beautyView.initBase();
                        }
                        new BaseTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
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
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    break;
                case LANDMARK:
                    if (faceDetected) {
                        beautyView.lensSize = (int) (beautyView.leftEyeBounds.height() * (1f + landmarkProgress / 25f));
                        if (previousMode.equals(BEAUTY_MODE.EYECOLOR)) {
                            beautyView.initEyeColor();
                            new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    } else {
                        toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_SHORT);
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

    public class BrightenEyeTask extends AsyncTask {

        BeautyView view;

        public BrightenEyeTask(BeautyView v) {
            view = v;
        }

        protected Void applyBrighten(Void... voids) {
            view.originalCanvas.drawBitmap(view.acneSourceBitmap, 0, 0, null);
            if (view.brightenLeftPath != null) {
                BeautyHelper.brightenEyes(view.originalCanvas, view.workCanvas, view.acneSourceBitmap, view.brightenLeftPath, view.brightenBounds, view.bitmapWidth, view.bitmapHeight, view.brightenPaint, view.smoothLevel * 2);
            }
            if (view.brightenRightPath != null) {
                BeautyHelper.brightenEyes(view.originalCanvas, view.workCanvas, view.acneSourceBitmap, view.brightenRightPath, view.brightenRightBounds, view.bitmapWidth, view.bitmapHeight, view.brightenPaint, view.smoothLevel * 2);
            }
            return null;
        }

        protected void onBrightenFinished(Void voids) {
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
        protected Object doInBackground(Object[] params) {
            return applyBrighten((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBrightenFinished((Void) result);
        }

        @Override
        protected void onPreExecute() {
            processingDialog.show();
        }
    }

    /**
     * Tints the left cheek, then the right cheek, with the selected blush color at a strength set
     * by the bar level.
     */
    public class BlushTask extends AsyncTask {

        BeautyView view;

        public BlushTask(BeautyView v) {
            view = v;
        }

        protected Void applyBlush(Void... voids) {
            if (view.blushPaint != null) {
                // The source is redrawn first so that the two cheek tints replace the last run
                // rather than adding to it.
                view.originalCanvas.drawBitmap(view.acneSourceBitmap, 0, 0, null);
                view.blushPaint.setAlpha(6 * view.smoothLevel);
                int[] sourcePixels = new int[view.blushBounds.width() * view.blushBounds.height()];
                // The right cheek pass below draws with this same paint.
                view.highlightPaint.setColor(BeautyHelper.colorPaletteBlush[blushColorIndex]);
                view.blushCanvas.drawPath(view.blushPath, view.highlightPaint);
                view.acneSourceBitmap.getPixels(sourcePixels, 0, view.blushBounds.width(), view.blushBounds.left, view.blushBounds.top, view.blushBounds.width(), view.blushBounds.height());
                view.blushBitmap.getPixels(view.blushPixels, 0, view.blushBounds.width(), 0, 0, view.blushBounds.width(), view.blushBounds.height());
                BeautyHelper.colorBlendSoftLight(sourcePixels, view.blushPixels);
                view.blushBitmap.setPixels(view.blushPixels, 0, view.blushBounds.width(), 0, 0, view.blushBounds.width(), view.blushBounds.height());

                if (view.blushBitmap != null && !view.blushBitmap.isRecycled()) {
                    beautyView.originalCanvas.drawBitmap(beautyView.blushBitmap, beautyView.blushBounds.left, beautyView.blushBounds.top, view.blushPaint);
                    for (int i = 0; i < sourcePixels.length; i++) {
                        sourcePixels[i] = 0;
                    }
                    view.blushBitmap.setPixels(sourcePixels, 0, view.blushBounds.width(), 0, 0, view.blushBounds.width(), view.blushBounds.height());
                    // The right cheek pass runs only when the blush bitmap exists and is not
                    // recycled. It uses its own box, rightBlushBounds, and the same read, blend,
                    // write, draw and clear order.
                    int[] rightSourcePixels = new int[view.rightBlushBounds.width() * view.rightBlushBounds.height()];
                    view.rightBlushCanvas.drawPath(view.rightBlushPath, view.highlightPaint);
                    view.acneSourceBitmap.getPixels(rightSourcePixels, 0, view.rightBlushBounds.width(), view.rightBlushBounds.left, view.rightBlushBounds.top, view.rightBlushBounds.width(), view.rightBlushBounds.height());

                    view.rightBlushBitmap.getPixels(view.rightBlushPixels, 0, view.rightBlushBounds.width(), 0, 0, view.rightBlushBounds.width(), view.rightBlushBounds.height());
                    BeautyHelper.colorBlendSoftLight(rightSourcePixels, view.rightBlushPixels);
                    view.rightBlushBitmap.setPixels(view.rightBlushPixels, 0, view.rightBlushBounds.width(), 0, 0, view.rightBlushBounds.width(), view.rightBlushBounds.height());
                    if (view.rightBlushBitmap != null && !view.rightBlushBitmap.isRecycled()) {
                        beautyView.originalCanvas.drawBitmap(beautyView.rightBlushBitmap, beautyView.rightBlushBounds.left, beautyView.rightBlushBounds.top, view.blushPaint);
                        // The right cheek bitmap is cleared after drawing, for the same reason as
                        // the left one.
                        for (int i = 0; i < rightSourcePixels.length; i++) {
                            rightSourcePixels[i] = 0;
                        }
                        view.rightBlushBitmap.setPixels(rightSourcePixels, 0, view.rightBlushBounds.width(), 0, 0, view.rightBlushBounds.width(), view.rightBlushBounds.height());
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



    public class BeautyView extends android.view.View {

        Bitmap acneBitmap;
        Bitmap autoBeautyBitmap;
        Bitmap skinDetailBitmap;
        Bitmap autoBeautyResultBitmap;
        Bitmap skinSmoothBitmap;
        Rect faceRect;
        Matrix inverseMatrix;
        Paint overlayPaint;
        Rect lipBounds;
        HashSet<CircleArea> circleAreas;
        LinkedHashSet<BitmapArea> bitmapAreas;
        int acneSize;
        RectF acneFromRect;
        RectF acneToRect;
        Matrix viewMatrix;
        Rect acneLeftRect;
        Bitmap sourceBitmap;
        Paint smoothPaint;
        Rect acneBounds;
        int smoothLevel;
        Rect acneRightRect;
        Bitmap frontBitmap;

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                float scaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 5.0f));
                viewMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                viewMatrix.getValues(matrixValues);
                //大小控制
                float scale = matrixValues[Matrix.MSCALE_X];
                if (scale < minScale) {
                    viewMatrix.postScale(minScale / scale, minScale / scale, focusX, focusY);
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

        Canvas workCanvas = new Canvas();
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
        int animationSteps = 20;
        RectF tempRect = new RectF();
        PointF centerPoint = new PointF();
        float[] centerCoords = new float[2];
        int eraserSize = 15;
        boolean isEnabled = false;
        boolean isEyeColorPending = true;
        boolean isEnabledSet = true;
        boolean initialized = false;
        private int mActivePointerId = INVALID_POINTER_ID;
        float minScale = 0.1F;
        int offsetX = 0;
        int offsetY = 0;
        float[] matrixValues = new float[9];
        RectF imageBounds = new RectF();
        Bitmap originalBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        public Bitmap filterBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap acneSourceBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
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
        List<Landmark> leftEyeLandmarks;
        List<Landmark> rightEyeLandmarks;
        List<Landmark> noseLandmarks;
        List<Landmark> leftSlimLandmarks;
        List<Landmark> rightSlimLandmarks;
        List<Landmark> innerLipLandmarks;
        List<Landmark> outerLipLandmarks;
        boolean isAcneDone;
        boolean isEyeColorReady;
        boolean isBaseReady;
        boolean isBlushReady;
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
            leftEyeLandmarks = new ArrayList<>();
            rightEyeLandmarks = new ArrayList<>();
            noseLandmarks = new ArrayList<>();
            leftSlimLandmarks = new ArrayList<>();
            rightSlimLandmarks = new ArrayList<>();
            innerLipLandmarks = new ArrayList<>();
            outerLipLandmarks = new ArrayList<>();
            isTeethReady = false;
            isEyeColorReady = false;
            isBaseReady = false;
            isBlushReady = false;
            isLipReady = false;
            isAcneReady = false;
            isSlimReady = false;
            isDarkCircleReady = false;
            enlargeReady = false;
            brightenReady = false;
            circleFillPaint = new Paint();
            circleFillPaint.setColor(Color.WHITE);
            circleFillPaint.setStrokeWidth(3);
            circleFillPaint.setStyle(Paint.Style.FILL);
            circleFillPaint.setAntiAlias(true);

            circleOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleOuterPaint.setColor(0x7fff7f50);
            circleOuterPaint.setStyle(Paint.Style.FILL);

            circleStrokePaint = new Paint();
            circleStrokePaint.setAntiAlias(true);
            circleStrokePaint.setStyle(Paint.Style.STROKE);
            circleStrokePaint.setStrokeWidth(1);
            circleStrokePaint.setColor(Color.BLACK);
        }

        private void applyFilter() {
            if (effectFragment.getParameter().isParameterChanged()) {
                effectFragment.execQueue();
            } else {
                filterCanvas.drawBitmap(originalBitmap, 0, 0, null);
                EffectFragment.setFilter(filterIndex, filterBitmap);
            }
        }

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
         * over left slim points 0..5, and slot 6 is the left edge of faceRect. Slots 7-12 form a
         * closed loop over right slim points 0..5, and slot 13 is the right edge. An empty or
         * null list returns without setting any lines. Otherwise each list needs at least six
         * entries.
         */
        private void createInPoints(FieldWarpFilter slimFilter) {
            if (leftSlimLandmarks == null || leftSlimLandmarks.size() == 0) {
                return;
            }
            if (rightSlimLandmarks == null || rightSlimLandmarks.size() == 0) {
                return;
            }
            FieldWarpFilter.Line leftLine = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(0).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine2 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine3 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine4 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine5 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine6 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(0).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine7 = new FieldWarpFilter.Line(0, 0, 0, faceRect.height());

            FieldWarpFilter.Line rightLine = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(0).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine2 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine3 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine4 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine5 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine6 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(0).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(0).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine7 = new FieldWarpFilter.Line(faceRect.width(), 0,
                    faceRect.width(), faceRect.height());
            FieldWarpFilter.Line[] lines = new FieldWarpFilter.Line[14];
            lines[0] = leftLine;
            lines[1] = leftLine2;
            lines[2] = leftLine3;
            lines[3] = leftLine4;
            lines[4] = leftLine5;
            lines[5] = leftLine6;
            lines[6] = leftLine7;
            lines[7] = rightLine;
            lines[8] = rightLine2;
            lines[9] = rightLine3;
            lines[10] = rightLine4;
            lines[11] = rightLine5;
            lines[12] = rightLine6;
            lines[13] = rightLine7;
            slimFilter.setInLines(lines);
        }

        private void createOutPoints(FieldWarpFilter slimFilter) {
            if (leftSlimLandmarks == null || leftSlimLandmarks.size() == 0) {
                return;
            }
            if (rightSlimLandmarks == null || rightSlimLandmarks.size() == 0) {
                return;
            }
            FieldWarpFilter.Line[] lines = new FieldWarpFilter.Line[14];

            FieldWarpFilter.Line leftLine2 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine3 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine4 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine5 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line leftLine7 = new FieldWarpFilter.Line(0, 0, 0, faceRect.height());
            FieldWarpFilter.Line rightLine = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine2 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine4 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine5 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top);
            FieldWarpFilter.Line rightLine7 = new FieldWarpFilter.Line(faceRect.width(), 0,
                    faceRect.width(), faceRect.height());
            lines[1] = leftLine2;
            lines[2] = leftLine3;
            lines[3] = leftLine4;
            lines[4] = leftLine5;
            lines[6] = leftLine7;
            lines[8] = rightLine;
            lines[9] = rightLine2;
            lines[10] = rightLine4;
            lines[11] = rightLine5;
            lines[13] = rightLine7;
            slimFilter.setOutLines(lines);
        }

        private void drawAutoAcne() {
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                sourceBitmap = beautyView.acneSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (frontBitmap == null || frontBitmap.isRecycled()) {
                frontBitmap = acneSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return;
            }

            originalCanvas.drawBitmap(sourceBitmap, 0f, 0f, bitmapPaint);
            BeautyHelper.autoAcneRemove(originalCanvas, acneSourceBitmap, acneBitmap, faceRect, smoothLevel, overlayPaint);

            for (BitmapArea area: bitmapAreas) {
                originalCanvas.drawBitmap(area.bitmap, area.offsetX, area.offsetY, null);
            }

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

        private void drawAutoBeauty() {
            BeautyHelper.smoothenFace(originalCanvas, autoBeautyResultBitmap, autoBeautyBitmap, faceRect, smoothLevel, smoothPaint);
        }

        /**
         * 绘制放大图
         */
        private void drawMagnifiedRect(Canvas canvas, int x, int y) {

            if (this.leftMagnifierRect.contains(x, y) && this.beautyParams.isDrawedLeft
                    || (!this.rightMagnifierRect.contains(x, y) || !beautyParams.isDrawedRight)
                    && !beautyParams.isDrawedLeft && beautyParams.isDrawedRight) {
                this.beautyParams.isDrawedLeft = false;
                this.beautyParams.isDrawedRight = true;
            } else {
                beautyParams.isDrawedLeft = true;
                beautyParams.isDrawedRight = false;
            }

            int left;
            int top;
            // The source square is 2 * magnifierSize on a side in view coordinates, centred on the
            // touch. Its top-left is clamped to 0 so it never starts off-view.
            if (x >= this.magnifierSize) {
                left = x - this.magnifierSize;
            } else {
                left = 0;
            }
            if (y >= this.magnifierSize) {
                top = y - this.magnifierSize;

            } else {
                top = 0;
            }
            int right = left + this.magnifierSize * 2;
            int bottom = top + this.magnifierSize * 2;
            this.magnifierTargetRect.left = left;
            this.magnifierTargetRect.top = top;
            this.magnifierTargetRect.right = right;
            this.magnifierTargetRect.bottom = bottom;
            this.viewMatrix.invert(this.inverseViewMatrix);
            this.inverseViewMatrix.mapRect(this.magnifierSourceRect, this.magnifierTargetRect);

            if (this.magnifierSourceRect.left < 0.0F) {
                this.magnifierSourceRect.right -= this.magnifierSourceRect.left;
                this.magnifierSourceRect.left = 0.0F;
            }
            if (this.magnifierSourceRect.top < 0.0F) {
                this.rectF = this.magnifierSourceRect;
                this.rectF.bottom -= this.magnifierSourceRect.top;
                this.magnifierSourceRect.top = 0.0F;
            }
            // rectF and cropRect are assigned the same object as magnifierSourceRect, so these edits move
            // magnifierSourceRect itself. For example, 980..1040 on a 1000-wide bitmap becomes 940..1000.
            if (this.magnifierSourceRect.right > BeautyActivity.this.originalBitmap.getWidth()) {
                this.rectF = this.magnifierSourceRect;
                BeautyActivity.this.cropRect = this.rectF;
                BeautyActivity.this.cropRect.left -= this.magnifierSourceRect.right - BeautyActivity.this.originalBitmap.getWidth();
                this.magnifierSourceRect.right = BeautyActivity.this.originalBitmap.getWidth();
            }
            if (this.magnifierSourceRect.bottom > BeautyActivity.this.originalBitmap.getHeight()) {
                this.rectF = this.magnifierSourceRect;
                BeautyActivity.this.cropRect = this.rectF;
                BeautyActivity.this.cropRect.top -= this.magnifierSourceRect.bottom - BeautyActivity.this.originalBitmap.getHeight();
                this.magnifierSourceRect.bottom = BeautyActivity.this.originalBitmap.getHeight();
            }

            this.magnifierSourceRect.round(this.magnifierRect);
            if (this.beautyParams.isDrawedLeft) {
                canvas.drawBitmap(this.originalBitmap, this.magnifierRect, this.leftMagnifierRect, this.bitmapPaint);
            } else {
                canvas.drawBitmap(this.originalBitmap, this.magnifierRect, this.rightMagnifierRect, this.bitmapPaint);
            }
        }

        /**
         * 应用手动祛斑
         */
        private void drawManualAcne() {
            /**判空处理 **/
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                sourceBitmap = beautyView.acneSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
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
                Iterator it = this.bitmapAreas.iterator();
                while (it.hasNext()) {
                    BitmapArea area = (BitmapArea) it.next();
                    canvas.drawBitmap(area.bitmap, area.offsetX, area.offsetY, null);
                    Bitmap temp = area.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    EffectFragment.setFilter(beautyParams.savedFilterIndex, temp);
                    originalCanvas.drawBitmap(temp, area.offsetX, area.offsetY, null);
                    temp.recycle();
                }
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
            originalCanvas.drawBitmap(acneSourceBitmap, 0f, 0f, bitmapPaint);
            if (smoothLevel != 0) {
                BeautyHelper.smoothenFace(originalCanvas, skinSmoothBitmap, skinDetailBitmap, faceRect, smoothLevel, smoothPaint);
            }
        }

        /**
         * 从共享缓存区获取祛斑位图
         */
        private void getAcneBitmapFromBuffer() {
            acneBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile detailBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(R.string.directory) + "detail.tmp"), "rw");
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

            autoBeautyBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            autoBeautyResultBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile detailBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(R.string.directory) + "dtlSmth.tmp"), "rw");
                FileChannel detailChannel = detailBuffer.getChannel();
                MappedByteBuffer buffer1 = detailChannel.map(FileChannel.MapMode.READ_WRITE, 0, autoBeautyBitmap.getRowBytes() * faceRect.height());
                autoBeautyBitmap.copyPixelsFromBuffer(buffer1);

                RandomAccessFile smoothBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(R.string.directory) + "dstSmth.tmp"), "rw");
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
                RandomAccessFile detailBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(R.string.directory) + "dtlSkin.tmp"), "rw");
                FileChannel detailChannel = detailBuffer.getChannel();
                if (detailBuffer.length() != 0 && (skinDetailBitmap == null || skinDetailBitmap.isRecycled())) {
                    skinDetailBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                MappedByteBuffer buffer1 = detailChannel.map(FileChannel.MapMode.READ_WRITE, 0, skinDetailBitmap.getRowBytes() * faceRect.height());

                skinDetailBitmap.copyPixelsFromBuffer(buffer1);

                RandomAccessFile smoothBuffer = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + BeautyActivity.this.getString(R.string.directory) + "dstSkin.tmp"), "rw");
                FileChannel smoothChannel = smoothBuffer.getChannel();
                if (smoothBuffer.length() != 0 && (skinSmoothBitmap == null || skinSmoothBitmap.isRecycled())) {
                    skinSmoothBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                MappedByteBuffer buffer2 = smoothChannel.map(FileChannel.MapMode.READ_WRITE, 0, skinSmoothBitmap.getRowBytes() * faceRect.height());
                skinSmoothBitmap.copyPixelsFromBuffer(buffer2);

                smoothChannel.close();
                smoothBuffer.close();
                detailChannel.close();
                detailBuffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class Point {

            float posX, posY;

            Point(float x, float y) {
                posX = x;
                posY = y;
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
        Bitmap smoothBitmap;
        Bitmap skinBitmap;
        Bitmap maskBitmap;
        Bitmap scaledBitmap;
        Bitmap tempBitmap;
        Canvas drawCanvas;
        Bitmap previewBitmap;
        int[] pixelBuffer;
        int landmarkScale;
        Face face;
        FieldWarpFilter warpFilter;
        Path facePath;
        Paint pathPaint;
        Matrix drawMatrix;
        Rect leftEyeRect;
        Rect eyeLeftBounds;
        Rect mouthRect;
        Paint acnePaint;
        Bitmap acneMaskBitmap;
        int[] acnePixels;
        Rect acneRect;
        SparseArray<CircleArea> acneCircles;
        HashSet<CircleArea> selectedCircles;
        HashSet<CircleArea> removedCircles;
        float touchX;
        float touchY;
        int activePointerId;
        RectF imageRect;
        RectF viewRect;
        Point startPoint;
        Point endPoint;
        Bitmap blushBitmap;
        Canvas blushCanvas;
        Path blushPath;
        int[] blushPixels;
        /**
         * blush variable
         */
        Rect blushBounds;
        Rect cheekRect;
        Bitmap lipBitmap;
        Path lipPath;
        Rect leftEyeOuterRect;
        Rect leftEyeInnerRect;
        Bitmap overlayBitmap;
        Paint maskPaint;
        Rect srcRect;
        Rect dstRect;
        Path contourPath;
        Paint linePaint;
        android.graphics.Point leftPoint;
        android.graphics.Point rightPoint;
        Bitmap rightBlushBitmap;
        Canvas rightBlushCanvas;
        Path rightBlushPath;
        int[] rightBlushPixels;
        Rect rightBlushBounds;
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
        int[] basePixels;
        Bitmap baseBitmap2;
        Point slimPointLeft;
        int blurRadius = 15;
        private void setViewMatrix(int width, int height) {
            if (width > 0 && height > 0) {
                float scaleX = width;
                float scaleY = height;
                float imageWidth = originalBitmap.getWidth();
                float imageHeight = originalBitmap.getHeight();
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

                    Bitmap srcBitmap = Bitmap.createBitmap(sourceBitmap, (circleArea.centerX - circleArea.radius2), (circleArea.centerY - circleArea.radius2),
                            (circleArea.radius2 * 2), (circleArea.radius2 * 2));

                    // radius, iter
                    BeautyJNI.inpaintRegion(srcBitmap, circleArea.radius2, 3);

                    BitmapArea bitmapArea = new BitmapArea(srcBitmap, (oldX - circleArea.radius2), (oldY - circleArea.radius2));
                    bitmapAreas.add(bitmapArea);
                }

                if (bitmapAreas.size() > 0)
                    undoButton.setImageResource(R.drawable.beauty_ic_undo);
            } else {
                Toast toast = Toast.makeText(context, R.string.detectFailed, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }

        private void updateAutoAcne() {
            if (acneRunning) {
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(beautyView, acneSourceBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void updateAutoBeauty() {
            if (autoRunning) {
                beautyTask.cancel(true);
            }
            beautyTask = new BeautyTask(beautyView, acneSourceBitmap, "update auto beauty");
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

            viewMatrix.mapPoints(centerCoords);

            centerPoint.set(centerCoords[0], centerCoords[1]);

            return centerPoint;
        }

        float getScale() {
            viewMatrix.getValues(matrixValues);
            float scalex = matrixValues[Matrix.MSCALE_X];
            float skewy = matrixValues[Matrix.MSKEW_Y];
            float rscale = (float) Math.sqrt(scalex * scalex + skewy * skewy);
            if (rscale <= 0) {
                rscale = 1.0f;
            }
            return rscale;
        }

        Bitmap filter;
        Rect enlargeRightEyeBounds;

        /**
         * enlarge eye variable
         */
        Rect enlargeEyeBounds;


        /**
         * brighten eye variable
         */
        Rect brightenBounds, brightenRightBounds;
        Path brightenLeftPath, brightenRightPath;

        private CircleArea getTouchedCircle(int x, int y) {
            for (CircleArea circleArea : circleAreas) {
                int distX = circleArea.centerX - x;
                int distY = circleArea.centerY - y;
                int dist = distX * distX + distY * distY;
                if (dist <= (circleArea.radius2 * circleArea.radius2))
                    return circleArea;
            }
            return null;
        }

        private CircleArea getTouchedLandmark(int x, int y) {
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
                if (circleAreas.size() == 1)
                    circleAreas.clear();

                circleAreas.add(touchedArea);
            }

            return touchedArea;
        }

        private CircleArea obtainTouchedLandmark(int x, int y) {
            // check existing
            return getTouchedLandmark(x, y);
        }

        HashSet<CircleArea> circleAreas2;


        private String saveBitmap() {
            String path = Environment.getExternalStorageDirectory().toString() +
                    BeautyActivity.this.getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(path);
            File parent = file.getParentFile();
            parent.mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                filterBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                // Nothing usable was written, so there is no path to give.
                return null;
            }
            return path;
        }

        /**
         * Builds the slim warp in faceRect-relative coordinates. Each moved point goes 4/30 of the
         * span between leftSlim[0] and rightSlim[0], scaled by intensity/100. For example, pivot
         * (0,100), stop (60,40) and intensity 50 give slimPointLeft (4,96) and endPoint (56,44).
         * Intensity 0 leaves both on the landmarks. Both lists need at least 6 entries.
         */
        public void getSlimOutPoints(FieldWarpFilter fieldWarpFilter, int intensity) {
            float pivotX = leftSlimLandmarks.get(0).getPosition().x - faceRect.left;
            float pivotY = leftSlimLandmarks.get(0).getPosition().y - faceRect.top;

            float widthStop = rightSlimLandmarks.get(0).getPosition().x - faceRect.left;
            float heightStop = rightSlimLandmarks.get(0).getPosition().y - faceRect.top;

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
                    (int) slimPointLeft.posY, (int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top);

            FieldWarpFilter.Line line2 = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) slimPointLeft.posX, (int) slimPointLeft.posY);

            FieldWarpFilter.Line line3 = new FieldWarpFilter.Line((int) endPoint.posX, (int) endPoint.posY,
                    (int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top);

            FieldWarpFilter.Line line4 = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left,
                    (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) endPoint.posX, (int) endPoint.posY);


            if (fieldWarpFilter == null) {
                fieldWarpFilter = new FieldWarpFilter();
                createInPoints(fieldWarpFilter);
                createOutPoints(fieldWarpFilter);
            } else {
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
            blurPaint.setMaskFilter(new BlurMaskFilter(faceRect.width() / 6, BlurMaskFilter.Blur.NORMAL));

            if (basePixels == null)
                basePixels = new int[largerAreaSize];

            basePaint = new Paint();

            // isBaseReady becomes true only when all three landmark lists are non-empty.
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                leftEyePath = BeautyHelper.drawPath(leftEyeLandmarks);

                if (rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                    outlinePath = BeautyHelper.drawPath(rightEyeLandmarks);

                    if (outerLipLandmarks != null && outerLipLandmarks.size() != 0) {
                        maskPath = BeautyHelper.drawPath(outerLipLandmarks);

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

                        leftEyePath.offset(-faceRect.left, -faceRect.top);
                        outlinePath.offset(-faceRect.left, -faceRect.top);
                        maskPath.offset(-faceRect.left, -faceRect.top);

                        isBaseReady = true;
                    }
                }
            }
        }

        /**
         * initialize the blush area and bitmap
         */
        public void initBlush(int style) {

            int EXTEND_RADIUS = 50;
            if (face != null)
                EXTEND_RADIUS = face.getFaceRect().width() / 12;

            if (leftSlimLandmarks == null || leftSlimLandmarks.size() == 0
                    || rightSlimLandmarks == null || rightSlimLandmarks.size() == 0)
                return;

            List<Landmark> backupLeft, backupRight;

            backupLeft = new ArrayList<>();
            backupLeft.addAll(leftSlimLandmarks);
            backupRight = new ArrayList<>();
            backupRight.addAll(rightSlimLandmarks);

            if (backupLeft.size() == 0 && face != null && face.getLeftSlimLandmarks().size() != 0)
                backupLeft.addAll(face.getLeftSlimLandmarks());
            // style chooses the outline. Styles 3 and 4 use every point, 2 drops the first, and
            // 1 drops the first and last. Any other style leaves blushPath as it was. The pivots
            // below read up to index 4, so styles 1 and 3 need 5 points and styles 2 and 4 need at
            // least 4.
            if (backupLeft.size() == 0)
                blushPath = new Path();
            else if (style == 4 || style == 3)
                blushPath = BeautyHelper.drawPath(backupLeft);
            else if (style == 2) {
                backupLeft.remove(0);
                blushPath = BeautyHelper.drawPath(backupLeft);
            } else if (style == 1) {
                backupLeft.remove(0);
                backupLeft.remove(backupLeft.size() - 1);
                blushPath = BeautyHelper.drawPath(backupLeft);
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

            if (backupLeft.size() != 0) {
                // shrink the blush region around a point between the landmarks
                if (style == 4)
                    scaleMatrix.setScale(0.45f, 0.65f,
                            backupLeft.get(1).getPosition().x + (backupLeft.get(3).getPosition().x - backupLeft.get(1).getPosition().x) / 8 - blushBounds.left,
                            backupLeft.get(3).getPosition().y + (backupLeft.get(1).getPosition().y - backupLeft.get(3).getPosition().y) / 4 - blushBounds.top);
                else if (style == 2)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupLeft.get(1).getPosition().x + (backupLeft.get(3).getPosition().x - backupLeft.get(1).getPosition().x) / 4 - blushBounds.left,
                            backupLeft.get(3).getPosition().y + (backupLeft.get(1).getPosition().y - backupLeft.get(3).getPosition().y) / 2 - blushBounds.top);
                else if (style == 1)
                    scaleMatrix.setScale(0.65f, 0.5f, backupLeft.get(0).getPosition().x + (backupLeft.get(2).getPosition().x - backupLeft.get(0).getPosition().x) / 2 - blushBounds.left,
                            backupLeft.get(0).getPosition().y - blushBounds.top);
                else if (style == 3)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupLeft.get(1).getPosition().x + (backupLeft.get(4).getPosition().x - backupLeft.get(1).getPosition().x) / 3 - blushBounds.left,
                            backupLeft.get(1).getPosition().y - blushBounds.top);
            }

            blushPath.transform(scaleMatrix);
            blushPaint = new Paint();

            blushPixels = new int[blushBounds.width() * blushBounds.height()];

            if (backupRight.size() == 0 && face != null && face.getRightSlimLandmarks().size() != 0)
                backupRight.addAll(face.getRightSlimLandmarks());
            // right side blush region
            if (backupRight.size() == 0)
                rightBlushPath = new Path();
            else if (style == 4 || style == 3)
                rightBlushPath = BeautyHelper.drawPath(backupRight);
            else if (style == 2) {
                backupRight.remove(0);
                rightBlushPath = BeautyHelper.drawPath(backupRight);
            } else if (style == 1) {
                backupRight.remove(0);
                backupRight.remove(backupRight.size() - 1);
                rightBlushPath = BeautyHelper.drawPath(backupRight);
            }

            rightBlushBounds = BeautyHelper.computeBoundsWithRadius(rightBlushPath, acneSourceBitmap, EXTEND_RADIUS);


            rightBlushPath.offset(-rightBlushBounds.left, -rightBlushBounds.top);
            rightBlushBitmap = Bitmap.createBitmap(rightBlushBounds.width(), rightBlushBounds.height(), Bitmap.Config.ARGB_8888);

            if (rightBlushBitmap == null || rightBlushBitmap.isRecycled())
                return;
            rightBlushCanvas = new Canvas(rightBlushBitmap);
            scaleMatrix = new Matrix();
            if (backupRight.size() != 0) {
                // shrink the blush region around a point between the landmarks
                if (style == 4)
                    scaleMatrix.setScale(0.45f, 0.65f,
                            backupRight.get(1).getPosition().x - (backupRight.get(1).getPosition().x
                                    - backupRight.get(3).getPosition().x) / 8 - rightBlushBounds.left,
                            backupRight.get(3).getPosition().y + (backupRight.get(1).getPosition().y - backupRight.get(3).getPosition().y) / 4 - rightBlushBounds.top);
                else if (style == 2)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupRight.get(1).getPosition().x - (backupRight.get(1).getPosition().x - backupRight.get(3).getPosition().x) / 4 - rightBlushBounds.left,
                            backupRight.get(3).getPosition().y + (backupRight.get(1).getPosition().y - backupRight.get(3).getPosition().y) / 2 - rightBlushBounds.top);
                else if (style == 1)
                    scaleMatrix.setScale(0.65f, 0.5f, backupRight.get(0).getPosition().x - (backupRight.get(0).getPosition().x - backupRight.get(2).getPosition().x) / 2 - rightBlushBounds.left,
                            backupRight.get(0).getPosition().y - rightBlushBounds.top);
                else if (style == 3)
                    scaleMatrix.setScale(0.45f, 0.55f,
                            backupRight.get(1).getPosition().x - (backupRight.get(1).getPosition().x - backupRight.get(4).getPosition().x) / 3 - rightBlushBounds.left,
                            backupRight.get(1).getPosition().y - rightBlushBounds.top);
            }
            rightBlushPath.transform(scaleMatrix);
            rightBlushPixels = new int[rightBlushBounds.width() * rightBlushBounds.height()];

            // This is reached only when both blush bitmaps were created. An early return leaves
            // isBlushReady unchanged.
            isBlushReady = true;
        }


        public void initEnlargeEyes() {
            enlargeEyeBounds = BeautyHelper.getEyeRectanglePositions(leftEyeLandmarks, noseLandmarks, originalBitmap);
            enlargeRightEyeBounds = BeautyHelper.getEyeRectanglePositions(rightEyeLandmarks, noseLandmarks, originalBitmap);

            enlargeReady = true;
        }

        public void initBrightenEyes() {
            brightenReady = true;
            acneFramePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            brightenPaint.setColor(0xFFFFFFFF);

            brightenPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            brightenPaint.setAntiAlias(true);
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                brightenLeftPath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(leftEyeLandmarks, 2, 20, false));

                brightenBounds = BeautyHelper.computeBoundsWithRadius(brightenLeftPath, acneSourceBitmap, 5);
                brightenLeftPath.offset(-brightenBounds.left, -brightenBounds.top);

                if (rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                    brightenRightPath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(rightEyeLandmarks, 2, 20, false));

                    brightenRightBounds = BeautyHelper.computeBoundsWithRadius(brightenRightPath, acneSourceBitmap, 5);
                    brightenRightPath.offset(-brightenRightBounds.left, -brightenRightBounds.top);
                }
            }
        }
        Bitmap leftEyeBitmap;
        Bitmap rightEyeBitmap;
        Bitmap lensBitmap;
        Bitmap lensMaskBitmap;
        int[] lensMaskPixels;
        int lensSize;
        Path innerLipPath;
        Paint lipEraserPaint;
        Matrix inverseViewMatrix = new Matrix();
        Paint drawPaint;
        Rect leftEyeBounds;
        SparseArray<CircleArea> circleAreaById;
        HashSet<CircleArea> magnifierAreas;
        int magnifierSize;
        RectF magnifierSourceRect;
        RectF magnifierTargetRect;
        Rect leftMagnifierRect;
        Bitmap leftDarkCircleBitmap;
        Path leftDarkCirclePath;
        Rect leftEyeArea;
        Rect leftDarkCircleBounds;
        Bitmap workBitmap;
        Paint teethPaint;
        Rect teethBounds;
        Rect magnifierRect;
        Paint lipFillPaint;
        android.graphics.Point leftEyeBall;
        android.graphics.Point rightEyeBall;
        Rect rightMagnifierRect;
        Bitmap rightDarkCircleBitmap;
        Path rightDarkCirclePath;
        Rect rightEyeArea;
        Rect rightDarkCircleBounds;
        Rect rightEyeBounds;
        Runnable refreshRunnable;
        Paint brushPaint;
        Path erasePath;
        boolean isTouching = false;
        int selectedIndex = 0;
        int brushRadius = 20;
        int minRadius = 15;
        boolean isFilterMode = false;
        boolean isEyeBallPending = true;
        Bitmap editBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas featherCanvas = new Canvas();
        Paint darkCirclePaint;
        Paint magnifierPaint;
        boolean isTeethReady;
        boolean isLipReady;
        boolean isSlimReady;
        boolean isDarkCircleReady;
        boolean isEnlargeReady;
        boolean isBrightenReady;
        Paint lensCirclePaint;
        Canvas lensCanvas;
        Canvas lipCanvas;
        Paint lipPaint;
        int[] lipSourcePixels;
        boolean isFirstTime;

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

        public void initEyeColor() {
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0 && rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                leftEyePath = BeautyHelper.drawPath(leftEyeLandmarks);
                rightEyePath = BeautyHelper.drawPath(rightEyeLandmarks);
                leftEyeBounds = BeautyHelper.computeBounds(leftEyePath, editBitmap);
                rightEyeBounds = BeautyHelper.computeBounds(rightEyePath, editBitmap);
                // Locate the eyeballs only once
                if (BeautyActivity.this.beautyView.isEyeBallPending) {
                    BeautyActivity.this.beautyView.isEyeBallPending = false;
                    int[] eyeBallPoint = BeautyJNI.getEyeBallPoint(editBitmap, leftEyeBounds.left, leftEyeBounds.top, leftEyeBounds.width(), leftEyeBounds.height());
                    leftEyeBall = new android.graphics.Point(leftEyeBounds.left + eyeBallPoint[0], leftEyeBounds.top + eyeBallPoint[1]);
                    int[] eyeBallPoint1 = BeautyJNI.getEyeBallPoint(editBitmap, rightEyeBounds.left, rightEyeBounds.top, rightEyeBounds.width(), rightEyeBounds.height());
                    rightEyeBall = new android.graphics.Point(rightEyeBounds.left + eyeBallPoint1[0], rightEyeBounds.top + eyeBallPoint1[1]);
                    lensSize = (int) (leftEyeBounds.height() * 1.5F);
                }
                if (leftEyeBall == null && leftEyeBounds != null) {
                    leftEyeBall = new android.graphics.Point(leftEyeBounds.centerX(), leftEyeBounds.centerY());
                }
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
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                if (lensMaskBitmap != null && !lensMaskBitmap.isRecycled()) {
                    lensMaskBitmap.recycle();
                }
                lensMaskBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(),
                        R.drawable.beauty_lens_mask, options);
                lensMaskBitmap = Bitmap.createScaledBitmap(lensMaskBitmap, lensSize, lensSize, false);
                lensMaskPixels = new int[lensMaskBitmap.getWidth() * lensMaskBitmap.getHeight()];
                lensMaskBitmap.getPixels(lensMaskPixels, 0, lensMaskBitmap.getWidth(), 0, 0, lensMaskBitmap.getWidth(), lensMaskBitmap.getHeight());
                if (lensBitmap != null && !lensMaskBitmap.isRecycled()) {
                    lensBitmap.recycle();
                }
                lensBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(),
                        R.drawable.beauty_lens, options);
                lensBitmap = Bitmap.createScaledBitmap(lensBitmap, lensSize, lensSize, false);
                if (leftEyeBitmap != null && !leftEyeBitmap.isRecycled()) {
                    leftEyeBitmap.recycle();
                }
                leftEyeBitmap = Bitmap.createBitmap(leftEyeArea.width(), leftEyeArea.height(), Bitmap.Config.ARGB_8888);
                if (rightEyeBitmap != null && !rightEyeBitmap.isRecycled()) {
                    rightEyeBitmap.recycle();
                }
                rightEyeBitmap = Bitmap.createBitmap(rightEyeArea.width(), rightEyeArea.height(), Bitmap.Config.ARGB_8888);
                isEyeColorReady = true;
            }
        }

        public void initLip() {
            if (this.outerLipLandmarks != null && this.outerLipLandmarks.size() != 0) {
                this.lipPath = BeautyHelper.drawPath(this.outerLipLandmarks);
                if (innerLipLandmarks != null && innerLipLandmarks.size() != 0) {
                    innerLipPath = BeautyHelper.drawPath(innerLipLandmarks);
                    // Each landmark's point keeps its tangent for the curves below.
                    PointLip[] lipPoints = new PointLip[this.outerLipLandmarks.size()];
                    for (int i = 0; i < this.outerLipLandmarks.size(); i++) {
                        if (i >= 0) {
                            PointLip lip = new PointLip();
                            lipPoints[i] = lip;
                            lip.x = this.outerLipLandmarks.get(i).getPosition().x;
                            lip.y = this.outerLipLandmarks.get(i).getPosition().y;
                            float endY;
                            float startY;
                            if (i == 0) {
                                PointLip lip1 = new PointLip();
                                int i1 = i + 1;
                                lip1.x = this.outerLipLandmarks.get(i1).getPosition().x;
                                lip1.y = this.outerLipLandmarks.get(i1).getPosition().y;
                                lip.dx = (lip1.x - lip.x) / 3.0F;
                                endY = lip1.y;
                                startY = lip.y;
                            } else {
                                if (i == this.outerLipLandmarks.size() - 1) {
                                    PointLip lip1 = new PointLip();
                                    int i1 = i - 1;
                                    lip1.x = this.outerLipLandmarks.get(i1).getPosition().x;
                                    lip1.y = this.outerLipLandmarks.get(i1).getPosition().y;
                                    lip.dx = (lip.x - lip1.x) / 3.0F;
                                    lip.dy = (lip.y - lip1.y) / 3.0F;
                                    continue;
                                }
                                PointLip lip1 = new PointLip();
                                PointLip lip2 = new PointLip();
                                int i1 = i + 1;
                                lip1.x = this.outerLipLandmarks.get(i1).getPosition().x;
                                lip1.y = this.outerLipLandmarks.get(i1).getPosition().y;
                                int i2 = i - 1;
                                lip2.x = this.outerLipLandmarks.get(i2).getPosition().x;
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
                        PointLip lip = lipPoints[i1];
                        lip.x = this.outerLipLandmarks.get(i1).getPosition().x;
                        lip.y = this.outerLipLandmarks.get(i1).getPosition().y;
                        if (i != 0) {
                            this.lipPath.moveTo(lip.x, lip.y);
                            i = 0;
                        } else {
                            PointLip lip1 = lipPoints[i1 - 1];
                            int i2 = i1 - 1;
                            lip1.x = this.outerLipLandmarks.get(i2).getPosition().x;
                            lip1.y = this.outerLipLandmarks.get(i2).getPosition().y;
                            this.lipPath.cubicTo(lip1.dx + lip1.x, lip1.y + lip1.dy, lip.x - lip.dx, lip.y - lip.dy, lip.x, lip.y);
                        }
                    }
                    lipBounds = BeautyHelper.computeBoundsWithRadius(this.lipPath, editBitmap, 5);
                    this.lipPath.offset(-lipBounds.left, -lipBounds.top);
                    innerLipPath.offset(-lipBounds.left, -lipBounds.top);
                    lipFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    lipFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    lipFillPaint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
                    lipEraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    lipEraserPaint.setColor(Color.TRANSPARENT);
                    lipEraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    lipEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    lipEraserPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                    if (lipBounds.width() * lipBounds.height() > 0) {
                        lipSourcePixels = new int[lipBounds.width() * lipBounds.height()];
                        editBitmap.getPixels(lipSourcePixels, 0, lipBounds.width(), lipBounds.left, lipBounds.top, lipBounds.width(), lipBounds.height());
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
            int magnifierWidth = BeautyActivity.this.viewWidth != 0 ? BeautyActivity.this.viewWidth : BeautyActivity.this.originalBitmap.getWidth();
            magnifierSize = magnifierWidth / 6;
            leftMagnifierRect = new Rect(0, 0, magnifierSize * 2, magnifierSize * 2);
            rightMagnifierRect = new Rect(magnifierWidth - magnifierSize * 2, 0, magnifierWidth, magnifierSize * 2);
            magnifierTargetRect = new RectF();
            magnifierSourceRect = new RectF();
            magnifierRect = new Rect();
            acneFramePaint = new Paint();
            acneFramePaint.setColor(getResources().getColor(R.color.colorAccent));
            acneFramePaint.setStrokeWidth(4.0F);
            acneFramePaint.setStyle(Paint.Style.STROKE);
            acneFramePaint.setAntiAlias(true);
            circleAreas = new HashSet<>(1);
            bitmapAreas = new LinkedHashSet<>(1);
            circleAreaById = new SparseArray<>(1);
            inverseViewMatrix = new Matrix();
            viewMatrix.invert(inverseViewMatrix);
        }

        public void initRemoveDarkCircles() {
            isDarkCircleReady = true;
            // acneFramePaint is created in the constructor; initManualAcne may replace it with a
            // frame paint. From here on it is drawn with SRC_IN.
            acneFramePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                leftDarkCirclePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(leftEyeLandmarks, 2, 20));
                leftDarkCircleBounds = BeautyHelper.computeBounds(leftDarkCirclePath, editBitmap);
                if (rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                    rightDarkCirclePath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rightEyeLandmarks, 2, 20));
                    rightDarkCircleBounds = BeautyHelper.computeBounds(rightDarkCirclePath, editBitmap);
                    brightenPaint.setColor(BeautyHelper.getAverageColor(editBitmap, leftDarkCircleBounds));
                    leftDarkCircleBitmap = Bitmap.createBitmap(leftDarkCircleBounds.width(), leftDarkCircleBounds.height(), Bitmap.Config.ARGB_8888);
                    BeautyHelper.featherBitmap(featherCanvas, leftDarkCirclePath, leftDarkCircleBounds, editBitmap, leftDarkCircleBitmap, brightenPaint);
                    brightenPaint.setColor(BeautyHelper.getAverageColor(editBitmap, rightDarkCircleBounds));
                    rightDarkCircleBitmap = Bitmap.createBitmap(rightDarkCircleBounds.width(), rightDarkCircleBounds.height(), Bitmap.Config.ARGB_8888);
                    BeautyHelper.featherBitmap(featherCanvas, rightDarkCirclePath, rightDarkCircleBounds, editBitmap, rightDarkCircleBitmap, brightenPaint);
                    leftDarkCirclePath.offset(-leftDarkCircleBounds.left, -leftDarkCircleBounds.top);
                    rightDarkCirclePath.offset(-rightDarkCircleBounds.left, -rightDarkCircleBounds.top);
                }
            }
        }

        public void initSlimFace() {
            isSlimReady = true;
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
                            int i1 = i + 1;
                            lip1.x = innerLipLandmarks.get(i1).getPosition().x;
                            lip1.y = innerLipLandmarks.get(i1).getPosition().y;
                            lip.dx = (lip1.x - lip.x) / 3.0F;
                            endY = lip1.y;
                        } else {
                            if (i != innerLipLandmarks.size() - 1) {
                                PointLip lip1 = new PointLip();
                                PointLip lip2 = new PointLip();
                                int i1 = i + 1;
                                lip1.x = innerLipLandmarks.get(i1).getPosition().x;
                                lip1.y = innerLipLandmarks.get(i1).getPosition().y;
                                int i2 = i - 1;
                                lip2.x = innerLipLandmarks.get(i2).getPosition().x;
                                lip2.y = innerLipLandmarks.get(i2).getPosition().y;
                                lip2.dx = (lip1.x - lip2.x) / 3.0F;
                                lip2.dy = (lip1.y - lip2.y) / 3.0F;
                                continue;
                            }
                            lip = new PointLip();
                            int i1 = i - 1;
                            lip.x = innerLipLandmarks.get(i1).getPosition().x;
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
                        int i2 = i1 - 1;
                        lip1.x = innerLipLandmarks.get(i2).getPosition().x;
                        lip1.y = innerLipLandmarks.get(i2).getPosition().y;
                        path.cubicTo(lip1.x + lip1.dx, lip1.y + lip1.dy, lip.x - lip.dx, lip.y - lip.dy, lip.x, lip.y);
                    }
                }
                teethBounds = BeautyHelper.computeBoundsWithRadius(path, editBitmap, 2);
                path.offset(-teethBounds.left, -teethBounds.top);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Opaque white, so the mask's alpha records path coverage, softened by the 5 px
                // blur.
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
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
                if (BeautyActivity.this.currentMode.equals(BEAUTY_MODE.APPLY) || BeautyActivity.this.currentMode.equals(BEAUTY_MODE.CANCEL)
                        || BeautyActivity.this.currentMode.equals(BEAUTY_MODE.NONE)
                        || BeautyActivity.this.effectFragment.getParameter().isParameterChanged()) {
                    canvas.drawBitmap(BeautyActivity.this.originalBitmap, viewMatrix, bitmapPaint);
                    return;
                }
                filterCanvas.drawBitmap(editBitmap, 0.0F, 0.0F, null);
                EffectFragment.setFilter(beautyParams.savedFilterIndex, filterBitmap);
            }
            canvas.drawBitmap(filterBitmap, viewMatrix, bitmapPaint);
            if (circleAreas2 != null) {
                for (CircleArea area : circleAreas2) {
                    float[] fs = {area.centerX, area.centerY};
                    BeautyActivity.this.beautyView.viewMatrix.mapPoints(fs);
                    circleFillPaint.setColor(area.radius);
                    if (area.alpha == -1) {
                        canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(lensSize / 2), circleOuterPaint);
                        canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(lensSize / 10), circleFillPaint);
                        continue;
                    }
                    canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(area.radius2), circleFillPaint);
                    canvas.drawCircle(fs[0], fs[1], viewMatrix.mapRadius(area.radius2), circleStrokePaint);
                }
            }
            if (circleAreas != null) {
                for (CircleArea area : circleAreas) {
                    drawMagnifiedRect(canvas, area.boundLeft, area.boundTop);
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
        int animationDelay = 15;
        Paint markerPaint;
        Bitmap workingBitmap;
        int touchRadius;


        Runnable animationRunnable;


        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (inverseViewMatrix != null)
            {
                mScaleDetector.onTouchEvent(event);
                // Manual acne heals and Points drags under one finger; elsewhere it pans.
                boolean touchEdits = currentMode.equals(BEAUTY_MODE.ACNE) && isEnabled || currentMode.equals(BEAUTY_MODE.LANDMARK);

                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        initialized = false;
                        touchX = event.getX();
                        touchY = event.getY();
                        mActivePointerId = event.getPointerId(0);
                        if ((!currentMode.equals(BEAUTY_MODE.ACNE)) && (!currentMode.equals(BEAUTY_MODE.LANDMARK)))
                        {
                            return true;
                        }
                        // in acne and landmark modes a touch down is handled like a touch up
                    case MotionEvent.ACTION_UP:
                        checkBoundries();
                        mActivePointerId = INVALID_POINTER_ID;

                        if (!currentMode.equals(BEAUTY_MODE.ACNE) && currentMode.equals(BEAUTY_MODE.LANDMARK))
                        {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 1 && !touchEdits)
                        {
                            viewMatrix.postTranslate(event.getX() - touchX, event.getY() - touchY);
                            invalidate();
                        }
                        touchX = event.getX();
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mActivePointerId = INVALID_POINTER_ID;
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() < 2)
                        {
                            checkBoundries();
                            mActivePointerId = INVALID_POINTER_ID;
                            if (!currentMode.equals(BEAUTY_MODE.ACNE))
                            {
                                currentMode.equals(BEAUTY_MODE.LANDMARK);
                                return true;
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The finger that stays pans on from where it is.
                        int stays = event.getActionIndex() == 0 ? 1 : 0;
                        touchX = event.getX(stays);
                        touchY = event.getY(stays);
                        if (event.getPointerId(1) != mActivePointerId)
                        {
                            currentMode.equals(BEAUTY_MODE.ACNE);
                            return true;
                        }
                        return true;
                    default:
                        return true;
                }
                if (event.getPointerCount() == 1 && touchEdits) {
                    float[] point = {event.getX(), event.getY()};
                    viewMatrix.invert(inverseViewMatrix);
                    inverseViewMatrix.mapPoints(point);
                    if (currentMode.equals(BEAUTY_MODE.LANDMARK)) {
                        // A drag moves the handle under the finger.
                        CircleArea handle = obtainTouchedLandmark((int) point[0], (int) point[1]);
                        if (handle != null) {
                            handle.centerX = (int) point[0];
                            handle.centerY = (int) point[1];
                        }
                    } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        // Lifting the finger heals the touched spot and drops the magnifier.
                        spotHeal();
                        circleAreas.clear();
                        drawManualAcne();
                        applyFilter();
                    } else if (point[0] >= acneRadius && point[1] >= acneRadius
                            && point[0] + acneRadius <= bitmapWidth && point[1] + acneRadius <= bitmapHeight) {
                        // Only a brush square inside the picture can be cropped and healed.
                        obtainTouchedCircle((int) point[0], (int) point[1], (int) event.getX(), (int) event.getY());
                    }
                    invalidate();
                }
            }

            return true;
        }

        public void startAnimator(float deltaX, float deltaY)
        {
            animationStep = 0;
            animating = true;

            if (animationRunnable != null)
                BeautyView.this.removeCallbacks(animationRunnable);

            animationRunnable = new TranslateAnimator(deltaX, deltaY);
            BeautyView.this.post(animationRunnable);
        }

        public void setScaleMatrix(int flip)
        {
            PointF center = getCenterOfImage();

            if (flip == MATRIX_MODE_FIT)
            {
                viewMatrix.reset();
                // Fit-center example: a 1080 x 1500 view and a 2000 x 1000 bitmap give scale
                // min(0.54, 1.5) = 0.54. translateX is then offsetX + 0, and translateY is
                // offsetY + (1500 - 540) / 2 = offsetY + 480.
                float scale = Math.min(BeautyActivity.this.viewWidth / (float) bitmapWidth, BeautyActivity.this.viewHeight / (float) bitmapHeight);
                float translateX = offsetX + (BeautyActivity.this.viewWidth - bitmapWidth * scale) / 2.0F;
                float translateY = offsetY + (BeautyActivity.this.viewHeight - bitmapHeight * scale) / 2.0F;
                viewMatrix.postScale(scale, scale);
                viewMatrix.postTranslate(translateX, translateY);
            } else
            {

                if (flip == MATRIX_MODE_CENTER)
                {
                    setViewMatrix(BeautyActivity.this.viewWidth, BeautyActivity.this.viewHeight);
                } else if (flip == MATRIX_MODE_ROTATE_LEFT)
                {
                    viewMatrix.postRotate(-90.0F, center.x, center.y);
                } else if (flip == MATRIX_MODE_ROTATE_RIGHT)
                {
                    viewMatrix.postRotate(90.0F, center.x, center.y);
                } else if (flip == MATRIX_MODE_FLIP_HORIZONTAL)
                {
                    viewMatrix.postScale(-1.0F, 1.0F, center.x, center.y);
                } else if (flip == MATRIX_MODE_FLIP_VERTICAL)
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
             * The translation is split into animationSteps equal steps posted every animationDelay
             * ms. deltaX 100 with animationSteps 20 moves 5 px per step for 20 steps, about 300 ms.
             * animationSteps is read on every step, so changing it mid-run changes the step size
             * and the step count.
             */
            @Override
            public void run()
            {
                boolean shouldContinue = true;
                animationStep += 1;
                float stepX = this.deltaX / animationSteps;
                float stepY = this.deltaY / animationSteps;
                viewMatrix.postTranslate(stepX, stepY);

                if (animationStep >= animationSteps)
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
    }

    BeautyView mainView;
    boolean smoothRunning = false;
    boolean changesApplied = false;
    ImageView modeIcon;
    ImageView optionIcon;
    ImageView actionIcon;

    View toolButton;
    int selectedPosition;

    boolean effectApplied = false;
    boolean changesMade = false;
    boolean dialogShown = false;
    ImageView fillButton;
    View colorPanel;
    View sliderPanel;
    ProgressDialog savingDialog;
    int containerHeight = 0;
    int containerWidth = 0;
    SeekBar sizeSeekBar;
    TextView sizeLabel;
    TextView infoText;
    LinearLayout sliderLayout;
    ImageView compareButton;

    RecyclerView filterRecyclerView;
    Switch compareSwitch;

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
            if (beautyView.basePaint == null || beautyView.brushPath == null)
                return null;

            // The untouched source is drawn back and the layer cleared first so each base color
            // starts from the same image rather than stacking on the previous one.
            beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, null);
            beautyView.baseBitmap2.eraseColor(Color.TRANSPARENT);
            beautyView.basePaint.setAlpha(beautyView.smoothLevel * 10);

            int[] srcPixels = new int[beautyView.faceRect.width() * beautyView.faceRect.height()];

            beautyView.blurPaint.setColor(BeautyHelper.colorPaletteBase[baseColorIndex]);
            beautyView.drawCanvas.drawOval(new RectF(0, 0, beautyView.faceRect.width(), beautyView.faceRect.height()), beautyView.blurPaint);


            Paint idPaint = new Paint();
            idPaint.setColor(Color.WHITE);
            idPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

            beautyView.drawCanvas.drawPath(beautyView.leftEyePath, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.outlinePath, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.maskPath, idPaint);

            int w = beautyView.faceRect.width();

            idPaint.setMaskFilter(new BlurMaskFilter((w / 12), BlurMaskFilter.Blur.NORMAL));

            beautyView.drawCanvas.drawPath(beautyView.brushPath, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.cornerPathTopRight, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.cornerPathBottomRight, idPaint);
            beautyView.drawCanvas.drawPath(beautyView.chinPath, idPaint);

            beautyView.acneSourceBitmap.getPixels(srcPixels, 0, beautyView.faceRect.width(), beautyView.faceRect.left, beautyView.faceRect.top, beautyView.faceRect.width(), beautyView.faceRect.height());
            beautyView.baseBitmap2.getPixels(beautyView.basePixels, 0, beautyView.faceRect.width(), 0, 0, beautyView.faceRect.width(), beautyView.faceRect.height());
            BeautyHelper.colorBlendBase(srcPixels, beautyView.basePixels, beautyView.faceRect.width(), beautyView.faceRect.height(), (baseColorIndex == 0) ? 2 : 1);
            beautyView.baseBitmap2.setPixels(beautyView.basePixels, 0, beautyView.faceRect.width(), 0, 0, beautyView.faceRect.width(), beautyView.faceRect.height());

            if (beautyView.baseBitmap2 == null || beautyView.baseBitmap2.isRecycled())
                return null;

            BeautyActivity.this.beautyView.originalCanvas.drawBitmap(BeautyActivity.this.beautyView.baseBitmap2, BeautyActivity.this.beautyView.faceRect.left, BeautyActivity.this.beautyView.faceRect.top, beautyView.basePaint);

            return null;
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
            // autoRunning stays true until onPostExecute clears it.
            autoRunning = true;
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
                autoRunning = false;

                if (autoDialog.isShowing() && autoQueued)
                {
                    beautyView.getAutoBeautyBitmapFromBuffer();
                    beautyView.drawAutoBeauty();
                    beautyView.applyFilter();
                    beautyView.invalidate();
                    autoQueued = false;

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
                BeautyHelper.getSkinRegionMap(skinRegionMapBitmap, srcPixels, beautyView.faceRect, beautyView.leftEyeLandmarks, beautyView.rightEyeLandmarks);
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
                Paint addPaint = new Paint();
                addPaint.setAlpha(204);
                addPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                if (skinBitmap == null || skinBitmap.isRecycled())
                    return null;

                skinRegionMapCanvas.drawBitmap(skinBitmap, 0, 0, addPaint);
                removeDarkCircles(beautyView.leftEyeLandmarks, beautyView.rightEyeLandmarks, skinRegionMapBitmap, beautyView.faceRect, skinRegionMapCanvas, 15);

                int offX = 0;
                int offY = 0;

                if (skinRegionMapBitmap.getWidth() > beautyView.faceRect.width())
                {
                    offX = beautyView.faceRect.left;
                    offY = beautyView.faceRect.top;
                }

                skinRegionMapBitmap.getPixels(srcPixels, 0, w, offX, offY, w, h);

                System.out.println("basladi");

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
                    // below receives the detail bitmap (bitmapHiDtl). The buffer loaders read the
                    // results back from these files.
                    File fileLoSmth = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSmth.tmp");

                    if (fileLoSmth.exists())
                    {
                        fileLoSmth.delete();
                        fileLoSmth.createNewFile();
                    }

                    RandomAccessFile f = new RandomAccessFile(fileLoSmth, "rw");
                    FileChannel channel = f.getChannel();

                    MappedByteBuffer buff = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmapLoSmth.getRowBytes() * h);
                    bitmapLoSmth.copyPixelsToBuffer(buff);
                    bitmapLoSmth.recycle();
                    channel.close();

                    File fileHiDtl = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSmth.tmp");

                    if (fileHiDtl.exists())
                    {
                        fileHiDtl.delete();
                        fileHiDtl.createNewFile();
                    }

                    f = new RandomAccessFile(fileHiDtl, "rw");
                    channel = f.getChannel();

                    buff = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmapHiDtl.getRowBytes() * h);
                    bitmapHiDtl.copyPixelsToBuffer(buff);
                    bitmapHiDtl.recycle();

                    channel.close();
                    f.close();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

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
                if (acneQueued)
                {
                    if (beautyView.acneBitmap.isRecycled())
                        beautyView.getAcneBitmapFromBuffer();
                    beautyView.drawAutoAcne();
                    beautyView.applyFilter();
                    beautyView.invalidate();

                    acneQueued = false;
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
                BeautyHelper.getSkinRegionMap(acneBitmap, srcPixels, beautyView.faceRect, beautyView.leftEyeLandmarks, beautyView.rightEyeLandmarks);
                this.sourceBitmap.getPixels(srcPixels, 0, w, beautyView.faceRect.left, beautyView.faceRect.top, w, h);
                System.out.println("2");

                System.out.println("cikti");

                int[] acneRegionPixels = new int[srcPixels.length];

                acneBitmap.getPixels(acneRegionPixels, 0, w, 0, 0, w, h);

                BeautyJNI.generateDetailMapArray(acneRegionPixels, srcPixels);

                beautyView.acneBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                beautyView.acneBitmap.setPixels(acneRegionPixels, 0, w, 0, 0, w, h);

                try
                {

                    File detailFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "detail.tmp");

                    if (detailFile.exists())
                    {
                        detailFile.delete();
                        detailFile.createNewFile();
                    }

                    RandomAccessFile f = new RandomAccessFile(detailFile, "rw");
                    FileChannel channel = f.getChannel();

                    MappedByteBuffer buff = channel.map(FileChannel.MapMode.READ_WRITE, 0, beautyView.acneBitmap.getRowBytes() * h);
                    beautyView.acneBitmap.copyPixelsToBuffer(buff);
                    beautyView.acneBitmap.recycle();

                    channel.close();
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
}
