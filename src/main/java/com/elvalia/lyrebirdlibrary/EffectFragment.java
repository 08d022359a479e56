/*
 * Adjusts an image's colours with Android colour matrices in two separate ways. The static
 * setFilter recolours a bitmap in place: it blends a preset 4x5 matrix with the identity at one of
 * four strengths and draws through a copy of sepiaPaint, so initPaints must run first. A fragment
 * instance builds a row of three tabs and one slider. Moving the slider writes into the Parameter
 * slot of the selected tab, and lifting the finger calls execQueue, which renders the source
 * bitmap through Parameter.toMatrix into a new bitmap for the BitmapReady listener. setBitmap and
 * setBitmapReadyListener must both be called before the first slider release.
 */
package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The effect panel: brightness, contrast and saturation of the edited image (one tab each, one
 * slider), and the preset colour filters that the filter thumbnails choose.
 */
public class EffectFragment extends Fragment {

    /**
     * Paint for setFilter; it replaces pixels (SRC) so partly transparent patches are not doubled.
     */
    public static Paint sepiaPaint;

    /**
     * The order fixes the Parameter slots: the tab at position i edits values[i], and toMatrix
     * reads 0 as brightness, 1 as contrast and 2 as saturation.
     */
    private static final String[] TAB_NAMES = {"Brightness", "Contrast", "Saturation"};

    /**
     * Final and handed out by getParameter, so callers that read or reset it work on the same
     * array the slider writes.
     */
    private final Parameter parameter = new Parameter();
    /**
     * The unfiltered source. execQueue always renders from it, so releases never compound and each
     * result reflects only the current three values.
     */
    private Bitmap bitmap;
    private BitmapReady bitmapReadyListener;
    private boolean appPro;
    /**
     * Kept in the instance across view recreation; onCreateView restores the highlighted tab and
     * slider position from it.
     */
    private int selectedTab;
    /**
     * Null until onCreateView runs; setSelectedTabIndex and myClickHandler check this before
     * touching any view.
     */
    private TextView[] tabs;
    private TextView proLabel;
    private SeekBar seekBar;

    /**
     * setFilter copies sepiaPaint's settings into its own Paint, so this must have run before the
     * first filter is applied.
     */
    public static void initPaints() {
        sepiaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        sepiaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Applies preset filter index to bitmap in place; 0 leaves it as it is. Indices 1..32 are eight
     * kinds at four strengths (25 % steps), so every index gives a different image.
     */
    public static void setFilter(int index, Bitmap bitmap) {
        // Covers negative indices as well as 0; the bitmap is left untouched.
        if (index <= 0) {
            return;
        }
        float[] full;
        // The remainder picks the kind. For example, index 12 gives (12 - 1) % 8 = 3, which is the
        // cool preset.
        switch ((index - 1) % 8) {
            case 0: // sepia
                // Each output channel is a weighted sum of the input R, G and B with no offset,
                // and the last row passes alpha through unchanged.
                full = new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0};
                break;
            case 1: // greyscale
                full = saturation(0f);
                break;
            case 2: // warm
                full = scale(1.15f, 1.0f, 0.8f, 15, 5, 0);
                break;
            case 3: // cool
                full = scale(0.85f, 1.0f, 1.2f, 0, 5, 15);
                break;
            case 4: // strong contrast
                full = scale(1.5f, 1.5f, 1.5f, -64, -64, -64);
                break;
            case 5: // vivid
                full = saturation(1.8f);
                break;
            case 6: // faded
                full = scale(0.75f, 0.75f, 0.75f, 50, 50, 50);
                break;
            default: // invert
                full = scale(-1f, -1f, -1f, 255, 255, 255);
                break;
        }
        // Integer division picks the strength band: indices 1-8 get 0.25, 9-16 get 0.5, 17-24 get
        // 0.75 and 25-32 get 1.0. For example, index 12 gives 11 / 8 = 1, then (1 + 1) / 4 = 0.5.
        float strength = ((index - 1) / 8 % 4 + 1) / 4f;
        // A fresh identity matrix as a flat array of 20 floats, which is the starting point of the
        // blend.
        float[] m = new ColorMatrix().getArray();
        for (int i = 0; i < m.length; i++) {
            // Linear interpolation from identity toward the preset, entry by entry. For invert at
            // 0.25, each diagonal entry becomes 1 + (-1 - 1) * 0.25 = 0.5 and each offset becomes
            // 255 * 0.25 = 63.75, so black maps to 63.75 and white to 191.25.
            m[i] += (full[i] - m[i]) * strength;
        }
        // The canvas writes into bitmap itself, so the pixels being read must come from a separate
        // snapshot. new Canvas(bitmap) also requires bitmap to be mutable.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The copy keeps SRC mode and bitmap filtering. Setting the colour filter on the copy
        // leaves the shared sepiaPaint without one.
        Paint paint = new Paint(sepiaPaint);
        paint.setColorFilter(new ColorMatrixColorFilter(m));
        new Canvas(bitmap).drawBitmap(copy, 0, 0, paint);
        // The snapshot is needed only for this one draw, so its pixels are freed at once.
        copy.recycle();
    }

    /**
     * Builds a row-major 4x5 matrix in which each colour channel is multiplied by its factor and
     * then has its offset added. The alpha row is the identity.
     */
    private static float[] scale(float r, float g, float b, float addR, float addG, float addB) {
        return new float[]{r, 0, 0, 0, addR, 0, g, 0, 0, addG, 0, 0, b, 0, addB, 0, 0, 0, 1, 0};
    }

    /**
     * With s = 0 the result is luminance greyscale, with 1 it is the identity, and above 1 colours
     * are pushed further apart.
     */
    private static float[] saturation(float s) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(s);
        return cm.getArray();
    }

    /**
     * May be called before the view exists. The flag is then applied to the label in onCreateView.
     */
    public void isAppPro(boolean pro) {
        appPro = pro;
        if (proLabel != null) {
            proLabel.setVisibility(appPro ? View.GONE : View.VISIBLE);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmapReadyListener(BitmapReady listener) {
        bitmapReadyListener = listener;
    }

    public Parameter getParameter() {
        return parameter;
    }

    /**
     * index must be 0 to 2 while the view exists, because it indexes parameter.values.
     */
    public void setSelectedTabIndex(int index) {
        // selectedTab changes before setProgress because setProgress can fire onProgressChanged,
        // which writes to values[selectedTab]. Set afterwards, the old tab would receive the new
        // tab's value. Set first, the listener only writes the same value back.
        selectedTab = index;
        if (tabs != null) {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setSelected(i == index);
                tabs[i].setAlpha(i == index ? 1f : 0.5f);
            }
            // Maps the stored value to slider progress; for example, -30 becomes 70. The image is
            // not re-rendered here, only on the next release.
            seekBar.setProgress(parameter.values[index] + 100);
        }
    }

    /**
     * Handles the clicks of this panel's views (the tabs); other ids are ignored.
     */
    public void myClickHandler(int viewId) {
        // Does nothing before onCreateView, when tabs is still null.
        for (int i = 0; tabs != null && i < tabs.length; i++) {
            if (tabs[i].getId() == viewId) {
                setSelectedTabIndex(i);
            }
        }
    }

    /**
     * Back first returns to the first tab; only then may the activity close the panel.
     */
    public boolean backPressed() {
        // Returns true when the press was consumed by switching back to tab 0.
        if (selectedTab != 0) {
            setSelectedTabIndex(0);
            return true;
        }
        return false;
    }

    /**
     * Applies the current parameters to a copy of the bitmap and hands the result to the listener.
     */
    public void execQueue() {
        // A new bitmap the size of the source on every call. It is not recycled here, so the
        // listener owns it.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // All three adjustments are folded into one matrix, so the image is drawn in a single
        // pass.
        paint.setColorFilter(new ColorMatrixColorFilter(parameter.toMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        // Called synchronously on the calling thread, right after drawing.
        bitmapReadyListener.onBitmapReady(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with a fixed child order: the tab row first (pro label, then the tabs),
        // then the slider.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabRow = new LinearLayout(inflater.getContext());
        proLabel = new TextView(inflater.getContext());
        proLabel.setText("Free");
        proLabel.setTextColor(Color.WHITE);
        proLabel.setVisibility(appPro ? View.GONE : View.VISIBLE);
        tabRow.addView(proLabel);
        tabs = new TextView[TAB_NAMES.length];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new TextView(inflater.getContext());
            // Generated ids are unique within the app, which lets myClickHandler tell the tabs
            // apart by id alone.
            tabs[i].setId(View.generateViewId());
            tabs[i].setText(TAB_NAMES[i]);
            tabs[i].setTextColor(Color.WHITE);
            tabs[i].setPadding(16, 8, 16, 8);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes through the same public handler that other callers use.
                    myClickHandler(v.getId());
                }
            });
            tabRow.addView(tabs[i]);
        }
        root.addView(tabRow);
        seekBar = new SeekBar(inflater.getContext());
        // Progress 100 is the neutral middle; the value runs from -100 to 100.
        seekBar.setMax(200);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only stores the value; dragging does not render, so no bitmap is produced per
                // step.
                parameter.values[selectedTab] = progress - 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Renders once per release, from the untouched source.
                execQueue();
            }
        });
        root.addView(seekBar);
        // Called only after seekBar exists, since setSelectedTabIndex uses it as soon as tabs is
        // set. This restores the highlight and slider for the stored values.
        setSelectedTabIndex(selectedTab);
        return root;
    }

    /**
     * The panel's adjustments, each -100..100 with 0 meaning unchanged.
     */
    public static class Parameter {
        /**
         * All zeros at start, which gives an identity matrix in toMatrix.
         */
        final int[] values = new int[TAB_NAMES.length];

        public boolean isParameterChanged() {
            for (int v : values) {
                if (v != 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Zeroes the slots only. The slider keeps its position until setSelectedTabIndex runs
         * again.
         */
        public void reset() {
            for (int i = 0; i < values.length; i++) {
                values[i] = 0;
            }
        }

        ColorMatrix toMatrix() {
            // c runs from 0 (contrast -100, every pixel flattened to the shift) to 2 (contrast
            // 100).
            float c = 1 + values[1] / 100f;
            // Contrast scales around mid grey, brightness shifts, both before saturation.
            float shift = values[0] * 1.28f + 128 * (1 - c);
            // Example: with brightness 0 and contrast 80, c is 1.8 and shift is 128 * (1 - 1.8) =
            // -102.4. Grey 128 maps to 128 * 1.8 - 102.4 = 128, while 200 maps to 257.6 and is
            // clamped. Brightness 100 adds 128 on top.
            ColorMatrix m = new ColorMatrix(scale(c, c, c, shift, shift, shift));
            ColorMatrix sat = new ColorMatrix();
            // A slot value of -100 gives saturation 0 (greyscale), and 100 gives 2.
            sat.setSaturation(1 + values[2] / 100f);
            // postConcat places the saturation matrix after the contrast and brightness matrix, so
            // it works on their output.
            m.postConcat(sat);
            return m;
        }
    }

    /**
     * Receives a new bitmap from every execQueue call.
     */
    public interface BitmapReady {
        void onBitmapReady(Bitmap bitmap);
    }
}
