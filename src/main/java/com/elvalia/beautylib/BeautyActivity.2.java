package com.elvalia.beautylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.SplashActivity.ShareActivity;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.Face;

/**
 * This screen hosts BeautyView and the tool panels. It routes clicks to editing modes and applies
 * or rolls back per-layer canvases.
 */
public class BeautyActivity extends AppCompatActivity {

    /**
     * This path is passed to BeautyJNI.initFaceDetection.
     */
    public static String datFilePath;
    View overlayView;
    ImageView undoButton;
    LinearLayout toolbarLayout;
    BeautyView beautyView;
    ImageView enlargeButton;
    ImageView brightenButton;
    ImageView blushButton;
    ImageView blushStyle1Button;
    ImageView blushStyle2Button;
    ImageView blushStyle3Button;
    ImageView blushStyle4Button;
    Animation bottomUpAnimation;
    Animation bottomDownAnimation;
    SeekBar eyeSeekBar;
    MyRecyclerView colorPaletteView;
    View beautyContainer;
    View bottomPanel2;
    View overlayView2;
    ViewFlipper viewFlipper;
    SeekBar smoothSeekBar;
    EffectFragment effectFragment;
    SeekBar intensitySeekBar;
    int eyeColorIndex;
    int blushColorIndex;
    int baseColorIndex;
    int filterIndex;
    Bitmap originalBitmap;
    LinearLayout colorPanelLayout;
    RecyclerView recyclerView;

    /**
     * Only defaultStep and maxLevel change visibility. Any other value only updates currentState.
     */
    @SuppressLint("WrongConstant")
    void setPanelState(int newState) {
        currentState = newState;
        if (newState == defaultStep) {
            bottomPanel2.setVisibility(View.INVISIBLE);
            overlayView2.setVisibility(View.INVISIBLE);
            beautyContainer.setVisibility(View.VISIBLE);
        }
        else if (newState == maxLevel) {
            bottomPanel2.setVisibility(View.VISIBLE);
            overlayView2.setVisibility(View.VISIBLE);
            beautyContainer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Children 0, 1, 2, 3 and 5 are shown with the flipper sliding up and the overlay sliding
     * down. Child 4 means closed.
     */
    @SuppressLint("WrongConstant")
    void switchPanel(int displayedChild) {
        // This does nothing until viewFlipper is bound.
        if (viewFlipper != null) {
            int preChild = viewFlipper.getDisplayedChild();

            if (displayedChild == 1) {
                viewFlipper.setDisplayedChild(1);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                overlayView.startAnimation(bottomDownAnimation);
                if (preChild == 1) return;
            }
            if (displayedChild == 2) {
                viewFlipper.setDisplayedChild(2);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                overlayView.startAnimation(bottomDownAnimation);
                if (preChild == 2) return;
            }
            if (displayedChild == 0) {
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                overlayView.startAnimation(bottomDownAnimation);
                if (preChild == 0) return;
            }
            if (displayedChild == 3) {
                viewFlipper.setDisplayedChild(3);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                overlayView.startAnimation(bottomDownAnimation);

            }
            if (displayedChild == 5) {
                viewFlipper.setDisplayedChild(5);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUpAnimation);
                overlayView.startAnimation(bottomDownAnimation);
            }
            if (displayedChild == 4) {
                viewFlipper.setDisplayedChild(4);
                // The flipper is animated out and hidden only if it is currently showing.
                if (viewFlipper.getVisibility() == View.VISIBLE) {
                    viewFlipper.startAnimation(bottomDownAnimation);
                    viewFlipper.setVisibility(View.GONE);
                }
                overlayView.startAnimation(bottomUpAnimation);
            }
        }
    }

    /**
     * This is the active tool. APPLY and CANCEL mark the state after a panel has been committed or
     * rolled back.
     */
    public enum BEAUTY_MODE {NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH}

    int viewWidth;
    int viewHeight;

    View compareView;

    TextView mouthLabel;
    TextView acneLabel;
    Switch mouthSwitch;
    boolean mouthOpen = true;
    /**
     * These are the two panel states that setPanelState acts on.
     */
    int defaultStep = 1;
    int maxLevel = 3;
    int currentState = defaultStep;
    BEAUTY_MODE currentMode = BEAUTY_MODE.NONE;
    Context context = this;
    boolean acneRunning = false;
    boolean autoMode = false;
    boolean faceDetected = true;
    boolean initializing = true;
    boolean eyeColorApplied = false;

    /**
     * These are the landmarks of the largest detected face, as returned by BeautyJNI.
     */
    int[] faceLandmarks;

    ViewGroup mainLayout;
    ViewGroup bottomLayout;
    View bottomPanel3;
    TextView titleText;

    /**
     * This builds the Face and the landmark lists of beautyView from the largest detected face.
     */
    public void detectFaces(final BeautyView beautyView, boolean isOpenFace) {
        // This is set before detection. While it is true, the auto button does not compute auto
        // beauty.
        initializing = true;


        // A true isOpenFace skips initFaceDetection entirely, because of the short-circuit.
        // Otherwise a nonzero return counts as a detected face and a zero return takes the failure
        // branch.
        if (isOpenFace || BeautyJNI.initFaceDetection(originalBitmap, datFilePath) != 0) {
            int[] faceRects = BeautyJNI.getFaceRect();

            //---get max face rect and landmarks ---
            int maxFaceRectIndex = 0;
            int maxFaceRectArea = 0;
            faceRect = new int[4];
            // getFaceRect returns four ints per face, and the area is computed as (x2 - x1) * (y2
            // - y1). The strict comparison keeps the first face on a tie and never picks a face
            // with zero or negative area. If no face wins, index 0 is still used and faceRect
            // keeps its initial zeros.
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
            faceLandmarks = BeautyJNI.getFaceLandmarks(maxFaceRectIndex);

            beautyView.face = new Face(faceLandmarks, faceRect);
            beautyView.eyeLandmarks.addAll(beautyView.face.getLeftEyeLandmarks());
            beautyView.eyeLandmarksRight.addAll(beautyView.face.getRightEyeLandmarks());
            beautyView.centerLandmarks.addAll(beautyView.face.getNoseLandmarks());
            beautyView.contourLandmarks.addAll(beautyView.face.getLeftSlimLandmarks());
            beautyView.browLandmarks.addAll(beautyView.face.getRightSlimLandmarks());
            beautyView.chinLandmarks.addAll(beautyView.face.getOuterMouthLandmarks());
            beautyView.jawLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());

            //---- widen the face rect and clamp it to the bitmap ---
            beautyView.faceRect = beautyView.face.getFaceRect();
            // Order matters here. width() and height() are read again after left and top have
            // moved. For example, left 100 and right 300 give left 75, then width 225 and right
            // 328. Top 200 and bottom 400 give top 100, then height 300 and bottom 437. The top
            // side grows by half the height, while the other sides grow by an eighth.
            beautyView.faceRect.left = Math.max(0, beautyView.faceRect.left - beautyView.faceRect.width() / 8);
            beautyView.faceRect.top = Math.max(0, beautyView.faceRect.top - beautyView.faceRect.height() / 2);
            beautyView.faceRect.right = Math.max(0, Math.min(originalBitmap.getWidth(), beautyView.faceRect.right + beautyView.faceRect.width() / 8));
            beautyView.faceRect.bottom = Math.max(0, Math.min(originalBitmap.getHeight(), beautyView.faceRect.bottom + beautyView.faceRect.height() / 8));

            beautyView.lipPaint = new Paint();
            beautyView.lipPaint.setFilterBitmap(true);
            // ADD sums the source and destination channels, so the lip colour can only brighten
            // the pixels under it.
            beautyView.lipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

            beautyView.overlayPaint = new Paint();
            beautyView.overlayPaint.setFilterBitmap(true);

        }
        else {
            // Exactly one of the two retFuncDetection calls runs, with false on failure and true
            // after the face and paints are set up.
            retFuncDetection(this.beautyView, false);
            return;
        }

        retFuncDetection(this.beautyView, true);
    }

    int activeIndex;

    /**
     * This dispatches clicks by view id. Tool buttons set the mode, open the matching panel and
     * sync the seek bar with smoothLevel.
     */
    @SuppressLint("WrongConstant")
    public void myClickHandler(View v) {

        if (v.getId() == R.id.beauty_button_eye_bag) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.EYEBAG;
            switchPanel(0);
            // smoothLevel is set together with the seek bar, so the view uses the same value
            // straight away.
            eyeSeekBar.setProgress(beautyView.beautyParams.progressEyeBag);
            beautyView.smoothLevel = beautyView.beautyParams.progressEyeBag;

        }
        else if (v.getId() == R.id.beauty_button_enlarge) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.ENLARGE;
            switchPanel(0);
            eyeSeekBar.setProgress(beautyView.beautyParams.progressEnlarge);
            beautyView.smoothLevel = beautyView.beautyParams.progressEnlarge;

        }
        else if (v.getId() == R.id.beauty_button_blush) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.BLUSH;
            // Blush shows its style toolbar instead of the colour panel, starts at intensity 15
            // and highlights style 1.
            colorPanelLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
            switchPanel(5);
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            //---- select color panel ---
            openBlushColorFragment();
            colorPaletteView.setSelectedIndex(blushColorIndex);
            recyclerView.setAdapter(colorPaletteView);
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
            toolbarLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            openLipColorFragment();
            // Lips restore the palette selection from activeIndex.
            colorPaletteView.setSelectedIndex(activeIndex);
            recyclerView.setAdapter(colorPaletteView);

        }
        else if (v.getId() == R.id.beauty_button_base) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.BASE;
            colorPanelLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            openBaseColorFragment();
            colorPaletteView.setSelectedIndex(baseColorIndex);
            recyclerView.setAdapter(colorPaletteView);

        }
        else if (v.getId() == R.id.beauty_button_eyecolor) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.EYECOLOR;
            colorPanelLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            intensitySeekBar.setProgress(15);
            beautyView.smoothLevel = 15;
            openEyeColorFragment();
            colorPaletteView.setSelectedIndex(eyeColorIndex);
            recyclerView.setAdapter(colorPaletteView);

        }
        else if (v.getId() == R.id.beauty_button_teeth) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.TEETH;
            switchPanel(0);
            eyeSeekBar.setProgress(0);
            beautyView.smoothLevel = 0;
        }
        else if (v.getId() == R.id.beauty_button_brighten) {
            setPanelState(defaultStep);
            currentMode = BEAUTY_MODE.BRIGHTEN;
            switchPanel(0);
            eyeSeekBar.setProgress(beautyView.beautyParams.progressBrighten);
            beautyView.smoothLevel = beautyView.beautyParams.progressBrighten;

        }
        else if (v.getId() == R.id.beauty_auto) {
            currentMode = BEAUTY_MODE.AUTO;
            switchPanel(3);
            openFilterFragment();
            smoothSeekBar.setProgress(0);
            beautyView.smoothLevel = 0;
            // Auto beauty is computed only once a face is found and initializing is false. While
            // autoMode is already set, it is not recomputed.
            if (faceDetected && !initializing && !autoMode) {
                beautyView.getAutoBeautyBitmapFromBuffer();
            }
        }
        else if (v.getId() == R.id.beauty_action_apply || v.getId() == R.id.beauty_action_apply_auto || v.getId() == R.id.beauty_action_apply_color) {
            // In LANDMARK mode, Apply only restores the label and commits progress. The panel
            // stays open and no bitmaps are redrawn.
            if (currentMode.equals(BEAUTY_MODE.LANDMARK)) {
                acneLabel.setText(R.string.intensity);
                updateProgressApply();
                return;
            }

            switchPanel(4);
            if (faceDetected) {
                // This is remembered so that a later Cancel can restore this filter.
                beautyView.beautyParams.savedFilterIndex = filterIndex;

                // This is skipped only when auto mode is already on and the current mode is AUTO.
                if (!autoMode || !currentMode.equals(BEAUTY_MODE.AUTO)) {
                    // For ACNE, the manual retouch layer is merged into both the acne and original
                    // canvases. For other modes, the acne canvas is rebuilt from the original and
                    // the filter canvas from the acne source.
                    if (currentMode.equals(BEAUTY_MODE.ACNE) && beautyView.frontBitmap != null && !beautyView.frontBitmap.isRecycled()) {
                        beautyView.acneCanvas.drawBitmap(beautyView.frontBitmap, 0, 0, beautyView.bitmapPaint);
                        beautyView.originalCanvas.drawBitmap(beautyView.frontBitmap, 0, 0, beautyView.bitmapPaint);
                    }
                    if (!currentMode.equals(BEAUTY_MODE.ACNE)) {
                        beautyView.acneCanvas.drawBitmap(beautyView.originalBitmap, 0, 0, beautyView.bitmapPaint);
                        beautyView.filterCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                    }

                    updateProgressApply();
                    // The effect queue reruns only when effect parameters changed, and never for
                    // ACNE.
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
                acneLabel.setText(R.string.intensity);
                updateProgressCancel();
                return;
            }

            // Cancel always closes the panel. The bitmaps are rolled back only when a face was
            // detected.
            switchPanel(4);
            if (faceDetected) {
                filterIndex = beautyView.beautyParams.savedFilterIndex;
                updateProgressCancel();
                // The original canvas is always rebuilt from acneSourceBitmap. The filter canvas
                // is redrawn directly only when no effect parameter changed. Otherwise execQueue
                // rebuilds it.
                if (effectFragment.getParameter().isParameterChanged()) {
                    beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                    effectFragment.execQueue();
                }
                else {
                    beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                    beautyView.filterCanvas.drawBitmap(beautyView.acneSourceBitmap, 0, 0, beautyView.bitmapPaint);
                }
                // This reapplies the filter saved at the last Apply to filterBitmap.
                EffectFragment.setFilter(beautyView.beautyParams.savedFilterIndex, beautyView.filterBitmap);
                beautyView.setViewMatrix(viewWidth, viewHeight);
                eyeColorApplied = false;
                currentMode = BEAUTY_MODE.CANCEL;

            }

        }
        else if (v.getId() == R.id.beauty_edit_reset) {
            beautyView.setScaleMatrix(1);//set default(reset screen)
            return;
        }
        else if (v.getId() == R.id.beauty_button_save_image) {
            switchPanel(4);
            // The frame is saved before ShareActivity starts.
            saveImage(getMainFrameBitmap());
            startActivity(new Intent(getApplicationContext(), ShareActivity.class));
            showAdmobInterstitial();
            return;
        }
        else if (v.getId() == R.id.beauty_button_save_reset) {
            //reset image
            titleText.setTextColor(getResources().getColorStateList(R.color.icon_color));
            // A null paint draws the untouched original into all three canvases before the derived
            // layers are recomputed.
            beautyView.acneCanvas.drawBitmap(originalBitmap, 0, 0, null);
            beautyView.originalCanvas.drawBitmap(originalBitmap, 0, 0, null);
            beautyView.filterCanvas.drawBitmap(originalBitmap, 0, 0, null);
            beautyView.updateAutoBeauty();
            beautyView.updateSmooth();
            beautyView.updateAutoAcne();

            if (beautyView.bitmapAreas != null && beautyView.bitmapAreas.size() > 0) {
                beautyView.bitmapAreas.clear();
            }

            // Parameters, the filter index, effect settings and ready flags are all cleared, so
            // the next tool starts from a fresh state.
            beautyView.beautyParams.reset();
            filterIndex = 0;
            effectFragment.getParameter().reset();
            beautyView.brightenReady = false;
            beautyView.isChinReady = false;
            beautyView.enlargeReady = false;

            beautyView.blushReady = false;
            beautyView.isAcneReady = false;
            switchPanel(4);
            beautyView.invalidate();
        }
        else if (v.getId() == R.id.button_straighten_rotate_left) {
            beautyView.setScaleMatrix(3);//rotate left
            return;
        }
        else if (v.getId() == R.id.button_straighten_rotate_right) {
            beautyView.setScaleMatrix(2);//rotate right
            return;
        }
        else if (v.getId() == R.id.button_straighten_flip_horizontal) {
            beautyView.setScaleMatrix(4);//flip horizontal
            return;
        }
        else if (v.getId() == R.id.button_straighten_flip_vertical) {
            beautyView.setScaleMatrix(5);//flip vertical
            return;
        }
        else if (v.getId() == R.id.beauty_undo) {
            currentMode = BEAUTY_MODE.ACNE;
            // The mode is set to ACNE before this check. Undo does nothing else while the view is
            // disabled.
            if (!beautyView.isEnabled) return;

            if (beautyView.bitmapAreas.size() > 0) {
                // This removes the most recent manual acne area. The undo icon turns disabled once
                // none remain.
                beautyView.bitmapAreas.remove(getLastElement(beautyView.bitmapAreas));
            }

            if (beautyView.bitmapAreas.size() == 0) {
                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
            }

            // The manual acne is redrawn first, then the filter is applied on top, then the view
            // is refreshed.
            beautyView.drawManualAcne();
            beautyView.applyFilter();
            beautyView.invalidate();
        }
        else if (v.getId() == R.id.beauty_help) {
            //--- acne help
            if (mainLayout == null) {
                mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
            }
            if (bottomPanel3 == null) {
                // The layout is inflated once with attachToRoot false, so it gets mainLayout's
                // layout params without being added yet.
                bottomPanel3 = getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
            }
            // The parent check stops the same view from being added twice, which addView rejects.
            if (bottomPanel3.getParent() == null) {
                mainLayout.addView(bottomPanel3);
            }
            if (bottomPanel3.getVisibility() != View.VISIBLE) {
                bottomPanel3.setVisibility(View.VISIBLE);
            }
        }
        else if (v.getId() == R.id.beauty_acne_help_layout) {
            //---- remove acne help ---
            if (bottomPanel3 != null && bottomPanel3.getVisibility() == View.VISIBLE) {
                bottomPanel3.setVisibility(View.GONE);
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
            // Each style tap rebuilds the blush for that style, then runs BlushTask on the thread
            // pool so taps don't queue behind each other.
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
                // Any id not handled above goes to the effect fragment, if one exists.
                effectFragment.myClickHandler(v.getId());
            }
        }

    }

    /**
     * This holds four values filled in detectFaces from the largest face.
     */
    int faceRect[];
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // The help overlay closes first.
        if (bottomPanel3 != null && bottomPanel3.getVisibility() == View.VISIBLE) {
            bottomPanel3.setVisibility(View.GONE);
        }
        else {
            // On child 2, the effect fragment may consume Back. If it doesn't, the panel closes.
            if (viewFlipper.getDisplayedChild() == 2) {
                if (!effectFragment.backPressed()) {
                    switchPanel(4);
                }
            }
            else if (viewFlipper.getDisplayedChild() != 4) {
                // Back on any open panel acts like Cancel for the current mode and uses the auto
                // cancel id in AUTO mode.
                myClickHandler(findViewById(currentMode.equals(BEAUTY_MODE.AUTO) ? R.id.beauty_action_cancel_auto : R.id.beauty_action_cancel));
                switchPanel(4);
            }
        }
        super.onBackPressed();
    }

}
