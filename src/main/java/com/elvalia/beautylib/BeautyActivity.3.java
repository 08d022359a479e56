package com.elvalia.beautylib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.imagesavelib.ImageUtility;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.LibUtility;

public class BeautyActivity extends AppCompatActivity {


    private InterstitialAd mInterstitialAdMob;
    Context context = this;
    int SELECTED_FILTER_INDEX;
    Bitmap orginalBitmap;

    TextView enlargeLabel;
    TextView acneLabel;
    TextView smoothLabel;
    View compareView;
    View overlayView2;
    RecyclerView recyclerView;
    ViewGroup bottomLayout;
    View beautyContainer;
    ImageView backButton;
    ImageView acneButton;
    ImageView enlargeButton;
    ImageView brightenButton;
    ImageView eyeColorButton;
    ImageView lipsButton;
    Switch mouthSwitch;
    ImageView blushButton;
    ImageView teethButton;
    ImageView baseButton;
    ImageView applyAutoButton;
    ImageView cancelButton;
    ImageView applyColorButton;
    ImageView cancelColorButton;
    TextView mouthLabel;
    TextView titleText;
    ImageView applyButton;
    ImageView baseIcon;

    ViewFlipper viewFlipper;
    MyRecyclerViewAdapter adapter;

    boolean isAcneDetecting = false;

    boolean isBeautyDetecting = false;

    boolean isFaceDetecting = true;
    View bottomPanel;
    View bottomPanel2;

    int[] currentLandmark;
    int[] currentRect;

    ViewGroup mainLayout;

    BeautyView beautyView;
    View overlayView;

    MyRecyclerView colorPaletteView;

    Animation bottomDownAnimation;
    Animation bottomUpAnimation;

    TextView slimLabel;
    SeekBar eyeSeekBar;
    SeekBar slimSeekBar;
    SeekBar seekBar;

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    ProgressDialog loadingDialog2;
    ProgressDialog processingDialog;
    ProgressDialog acneDialog;
    ProgressDialog autoDialog;
    ProgressDialog loadingDialog;

    ImageView blushStyle1;
    ImageView blushStyle2;
    ImageView blushStyle3;
    ImageView blushStyle4;
    LinearLayout toolbarLayout;
    LinearLayout colorPanelLayout;
    ImageView undoButton;
    SeekBar autoSeekBar;
    BeautyTask beautyTask;
    SmoothTask smoothTask;
    AcneTask acneTask;
    boolean isFaceDetected = true;
    boolean isSmoothDetecting = false;
    int screenWidth = 0;
    int x = 0;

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


        loadingDialog2 = new ProgressDialog(BeautyActivity.this);
        loadingDialog2.setMessage(getString(R.string.detectFace));
        loadingDialog2.setCancelable(false);

        // The launching intent must carry extras. getInt gives 0 when MAX_SIZE is missing.
        Bundle extras = getIntent().getExtras();
        int maxSize = extras.getInt("MAX_SIZE");

        String pathName = extras.getString("selectedImagePath");
        orginalBitmap = ImageUtility.decodeBitmapFromFile(pathName, maxSize);


        // Every later step uses orginalBitmap. If it failed to decode, the activity tells the user
        // and finishes before building any views.
        if (orginalBitmap == null) {
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        beautyView = new BeautyView(BeautyActivity.this);
        // When restoring, the saved landmarks and flags are read back before detection runs again.
        // Each key must match the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            currentLandmark = savedInstanceState.getIntArray("faceLandmarks");
            currentRect = savedInstanceState.getIntArray("faceRect");
            isFaceDetecting = savedInstanceState.getBoolean("isFaceDetecting");
            isAcneDetecting = savedInstanceState.getBoolean("isAcneDetecting");
            isSmoothDetecting = savedInstanceState.getBoolean("isSmoothDetecting");
            isBeautyDetecting = savedInstanceState.getBoolean("isBeautyDetecting");
            SELECTED_FILTER_INDEX = savedInstanceState.getInt("selectedFilterIndex");
            beautyView.beautyParams.isDrawedLeft = savedInstanceState.getBoolean("isDrawedLeft");
            // The key "isDrawedRgiht" must be spelled exactly as in onSaveInstanceState, or the
            // flag comes back false.
            beautyView.beautyParams.isDrawedRight = savedInstanceState.getBoolean("isDrawedRgiht");
            beautyView.beautyParams.savedFilterIndex = savedInstanceState.getInt("savedFilterIndex");
            beautyView.isFirstTime = savedInstanceState.getBoolean("isFirstTime");
            detectFaces(beautyView, true);
        } else {
            detectFaces(beautyView, false);
        }
        int width = 0, height = 0;
        // Display.getSize exists only from API 13. Older devices fall back to the deprecated
        // getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        x = width;
        screenWidth = height;

        mouthSwitch = (Switch) findViewById(R.id.beauty_action_switch_mouth);
        mouthSwitch.setOnCheckedChangeListener(new MouthOpenCheckedListener());

        eyeColorButton = (ImageView) findViewById(R.id.beauty_button_eyecolor);
        lipsButton = (ImageView) findViewById(R.id.beauty_button_lips);
        teethButton = (ImageView) findViewById(R.id.beauty_button_teeth);
        blushButton = (ImageView) findViewById(R.id.beauty_button_blush);
        baseButton = (ImageView) findViewById(R.id.beauty_button_base);
        acneButton = (ImageView) findViewById(R.id.beauty_button_eye_bag);
        enlargeButton = (ImageView) findViewById(R.id.beauty_button_enlarge);
        brightenButton = (ImageView) findViewById(R.id.beauty_button_brighten);
        titleText = (TextView) findViewById(R.id.beauty_button_save_reset);
        applyColorButton = (ImageView) findViewById(R.id.beauty_action_apply_color);
        applyAutoButton = (ImageView) findViewById(R.id.beauty_action_apply_auto);
        applyButton = (ImageView) findViewById(R.id.beauty_action_apply);
        cancelColorButton = (ImageView) findViewById(R.id.beauty_action_cancel_color);
        cancelButton = (ImageView) findViewById(R.id.beauty_action_cancel_auto);
        baseIcon = (ImageView) findViewById(R.id.beauty_action_cancel);

        mouthLabel = (TextView) findViewById(R.id.beauty_action_switch_text);

        compareView = findViewById(R.id.beauty_custom_container);
        overlayView2 = findViewById(R.id.beauty_auto_manual_container);
        beautyContainer = findViewById(R.id.beauty_seekbar_container);

        bottomDownAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        bottomUpAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

        bottomLayout = (ViewGroup) findViewById(R.id.beauty_main_container);
        // Clickable panels consume touches, so taps on them do not fall through to the image view
        // underneath.
        bottomLayout.setClickable(true);
        colorPanelLayout = (LinearLayout) findViewById(R.id.beauty_color_toggle_button_container);
        toolbarLayout = (LinearLayout) findViewById(R.id.beauty_blush_style_container);
        findViewById(R.id.beauty_auto_filter_container).setClickable(true);
        findViewById(R.id.beauty_color_container).setClickable(true);
        acneLabel = (TextView) findViewById(R.id.beauty_edit_label);
        smoothLabel = (TextView) findViewById(R.id.beauty_custom_edit_label);
        bottomPanel = findViewById(R.id.straighten_footer);

        slimLabel = (TextView) findViewById(R.id.beauty_panel_auto);
        enlargeLabel = (TextView) findViewById(R.id.beauty_panel_manual);


        undoButton = (ImageView) findViewById(R.id.beauty_undo);
        blushStyle1 = (ImageView) findViewById(R.id.blush_style_1);
        blushStyle2 = (ImageView) findViewById(R.id.blush_style_2);
        blushStyle3 = (ImageView) findViewById(R.id.blush_style_3);
        blushStyle4 = (ImageView) findViewById(R.id.blush_style_4);


        eyeSeekBar = (SeekBar) findViewById(R.id.beauty_seekbar);
        slimSeekBar = (SeekBar) findViewById(R.id.beauty_custom_seekbar);
        autoSeekBar = (SeekBar) findViewById(R.id.beauty_auto_seekbar);

        eyeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        slimSeekBar.setOnSeekBarChangeListener(seekBarListener);
        autoSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // All four seek bars share the same listener and the same range of 0 to 25.
        autoSeekBar.setMax(25);
        eyeSeekBar.setMax(25);
        slimSeekBar.setMax(25);

        seekBar = (SeekBar) findViewById(R.id.beauty_color_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setMax(25);
        mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
        // beautyView fills the width and sits between the header and the toolbar.
        RelativeLayout.LayoutParams relLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relLayout.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        relLayout.addRule(RelativeLayout.BELOW, R.id.beauty_header);
        mainLayout.addView(beautyView, relLayout);

        overlayView = findViewById(R.id.beauty_toolbar);
        bottomPanel2 = findViewById(R.id.beauty_effect_fragment_container);
        bottomPanel2.setClickable(true);
        // openFilterFragment creates the adapter that filterList.setAdapter uses below, so it must
        // run first. It also needs beautyView and orginalBitmap to exist.
        showEffectFragment();

        viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
        // This shows the flipper's fifth child. bringToFront keeps the flipper drawn above
        // beautyView, which was added to the same layout earlier.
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
        // colorPaletteView is only assigned by the open*ColorFragment methods. The adapter set
        // here is whatever they last built.
        recyclerView.setAdapter(colorPaletteView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        TextView saveReset = (TextView) findViewById(R.id.beauty_button_save_reset);
        saveReset.bringToFront();


    }

    /**
     * Each open*ColorFragment replaces colorPaletteView with a new palette and a new pair of
     * listeners for that feature.
     */
    public void openBaseColorFragment() {

        colorPaletteView = new MyRecyclerView(BeautyHelper.colorPaletteBase, new BaseColorIndexListener(),
                100, false);
        colorPaletteView.setSelectedIndexChangedListener(new BaseIndexListener());

    }

    /**
     * Applies the teeth overlay off the UI thread. The processing dialog blocks input from
     * onPreExecute until onPostExecute.
     */
    public class TeethTask extends AsyncTask<Void, Void, Void> {
        BeautyView beautyView;

        public TeethTask(BeautyView view) {
            beautyView = view;
        }

        // Redraws the source image and blends the teeth overlay at the current level
        @Override
        protected Void doInBackground(Void... params) {

            if (beautyView.teethPaint != null) {
                // Redrawing the untouched source first means each run blends onto the unedited
                // image, not onto the previous run's result.
                beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0f, 0.0f, beautyView.bitmapPaint);
                // Paint alpha runs 0 to 255. A smoothLevel of 25 gives alpha 100, so the overlay
                // stays partly transparent.
                beautyView.teethPaint.setAlpha(beautyView.smoothLevel * 4);
                // This is skipped when there is no result bitmap or it has been recycled, because
                // drawing a recycled bitmap throws.
                if (beautyView.resultBitmap != null && beautyView.resultBitmap.isRecycled() == false)
                    beautyView.originalCanvas.drawBitmap(beautyView.resultBitmap,
                            beautyView.teethBounds.left, beautyView.teethBounds.top, beautyView.teethPaint);
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            beautyView.applyFilter();
            beautyView.invalidate();
            // Dismissal is guarded and wrapped because it can throw if the activity's window is
            // already gone. The catch keeps that from crashing the task's completion.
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

    /**
     * Every key written here is read back in onCreate under the same name. Rename both sides
     * together.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putIntArray("faceLandmarks", currentLandmark);
        savedInstanceState.putIntArray("faceRect", currentRect);

        savedInstanceState.putBoolean("isFaceDetecting", isFaceDetecting);
        savedInstanceState.putBoolean("isAcneDetecting", isAcneDetecting);
        savedInstanceState.putBoolean("isSmoothDetecting", isSmoothDetecting);
        savedInstanceState.putBoolean("isBeautyDetecting", isBeautyDetecting);
        savedInstanceState.putInt("selectedFilterIndex", SELECTED_FILTER_INDEX);

        savedInstanceState.putBoolean("isDrawedLeft", beautyView.beautyParams.isDrawedLeft);
        savedInstanceState.putBoolean("isDrawedRgiht", beautyView.beautyParams.isDrawedRight);
        savedInstanceState.putInt("savedFilterIndex", beautyView.beautyParams.savedFilterIndex);
        savedInstanceState.putBoolean("isFirstTime", beautyView.isFirstTime);

    }

    public void openBlushColorFragment() {

        colorPaletteView = new MyRecyclerView(BeautyHelper.colorPaletteBlush, new BlushIndexListener(),
                100, false);
        colorPaletteView.setSelectedIndexChangedListener(new BlushIndexListener2());

    }

    public void openEyeColorFragment() {
        colorPaletteView = new MyRecyclerView(BeautyHelper.colorPaletteEyeColor, new EyeColorIndexListener(),
                100, false);
        colorPaletteView.setSelectedIndexChangedListener(new EyeColorSelectListener());
    }


    public void openFilterFragment() {

        // The filter bitmap is made once, as a mutable ARGB_8888 copy. Filters can draw on it
        // while orginalBitmap stays unchanged.
        if (beautyView.filterBitmap == null)
            beautyView.filterBitmap = orginalBitmap.copy(Bitmap.Config.ARGB_8888, true);


        // The shared effect paints are set up only on first use.
        if (EffectFragment.sepiaPaint == null)
            EffectFragment.initPaints();
        // Only the first 33 thumbnails are used. LibUtility.filterResThumb must hold at least 33
        // entries, or arraycopy throws.
        int filterColorsArray[] = new int[33];
        System.arraycopy(LibUtility.filterResThumb, 0, filterColorsArray, 0, 33);

        AdapterFilterIndexListener indexListener = new AdapterFilterIndexListener();
        adapter =
                new MyRecyclerViewAdapter(filterColorsArray, indexListener,
                        R.color.lib_footer_second_bg,
                        R.color.lib_footer_button_color_pressed, 100, false);
        adapter.setSelectedIndexChangedListener(new FilterSelectListener());
    }

    public void openLipColorFragment() {
        colorPaletteView = new MyRecyclerView(BeautyHelper.colorPaletteLip, new LipColorIndexListener(),
                100, false);
        colorPaletteView.setSelectedIndexChangedListener(new LipColorSelectionListener());
    }

    /**
     * This is the callback for face detection. On success it clears isFaceDetecting, which
     * unblocks the colour listeners, and it starts the three initial tasks. On failure
     * isFaceDetecting keeps its value, so those listeners start no task.
     */
    public void retFuncDetection(BeautyView view, boolean isFaceDetected) {

        if (isFaceDetected) {
            this.isFaceDetected = true;
            isFaceDetecting = false;

            if (loadingDialog2.isShowing()) {
                try {
                    loadingDialog2.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The beauty task uses the default serial executor. The smooth and acne tasks go to
            // the thread pool, so all three can run at the same time.
            beautyTask = new BeautyTask(view, orginalBitmap, "beauty init");
            beautyTask.execute();
            smoothTask = new SmoothTask(view, orginalBitmap, "smooth init");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            acneTask = new AcneTask(view, orginalBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.isFaceDetected = false;
            if (loadingDialog2.isShowing()) {
                try {
                    loadingDialog2.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The tapped index is not used here. The selection is recorded by FilterSelectListener, and
     * this listener only reapplies and redraws.
     */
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
            // This index is saved and restored across recreation with the key
            // "selectedFilterIndex".
            SELECTED_FILTER_INDEX = index;
        }
    }

    /**
     * The index is stored even while detection is running, so it can be used once detection ends.
     * The brow data is prepared first if needed, and the blush task runs only once it is ready.
     */
    class BlushIndexListener2 implements MyRecyclerView.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int index) {
            blushColorIndex = index;
            if (!isFaceDetecting && !beautyView.isBrowReady)
                beautyView.initBlush(1);
            if (!isFaceDetecting && beautyView.isBrowReady) {
                new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
    }

    /**
     * The same pattern applies here: store the index, prepare landmarks if needed, and run the
     * base task only when landmarks are ready.
     */
    class BaseIndexListener implements MyRecyclerView.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int index) {
            baseColorIndex = index;
            if (!isFaceDetecting && !beautyView.isLandmarksReady)
                beautyView.initBase();
            if (!isFaceDetecting && beautyView.isLandmarksReady) {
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

    /**
     * Eye colour follows the same order: store the index, initialise if needed, then run the task
     * only when ready.
     */
    class EyeColorSelectListener implements MyRecyclerView.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int index) {
            eyeColorIndex = index;
            if (!isFaceDetecting && !beautyView.isEyeColorReady)
                beautyView.initEyeColor();
            if (!isFaceDetecting && beautyView.isEyeColorReady) {
                new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
    }


}
