/*
 * Drives the whole BeautyActivity under Robolectric through its buttons, sliders and palettes, and
 * checks the pictures it shows. Each test opens a picture through inherited helpers, acts through
 * click, release and tapPalette, and compares bitmaps from shown() over a region (EYES, MOUTH or
 * the whole picture from all), asserting zero as no change and a positive value as a change. The
 * cases cover decoding, face detection, the no-image and no-face paths, queued auto beauty,
 * filters, the eye, teeth and colour tools, the effect panel, apply, cancel, back and reset, the
 * transforms, saving and recreation.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.SplashActivity.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's jobs that its buttons start.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest extends EditorTestBase {

    @Test
    public void openDecodesWithinMaxSizeFindsTheFaceAndShowsIt() throws Exception {
        // A 600x800 picture with a face, opened with a limit of 400 on the longest side.
        open(picture("big.png", 600, 800, true), 400);

        // The longest side, 800, is brought down to 400, which halves both sides: 600x800 becomes
        // 300x400.
        assertEquals(300, editor.originalBitmap.getWidth());
        assertEquals(400, editor.originalBitmap.getHeight());
        assertTrue(editor.faceDetected);
        assertFalse(editor.initializing);
        // The detected face box must cover at least this inner area of the picture.
        assertTrue(editor.beautyView.faceRect.contains(new Rect(70, 70, 230, 330)));
        // Opening writes five working buffers under BeautyCamera on external storage, and each
        // must be non-empty.
        for (String buffer : new String[]{"dstSkin.tmp", "dtlSkin.tmp", "dstSmth.tmp", "dtlSmth.tmp", "detail.tmp"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "BeautyCamera/" + buffer);
            assertTrue(buffer, file.length() > 0);
        }
        // The view draws the picture fitted inside it: the face centre shows skin.
        View view = editor.beautyView;
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // An image point near the face centre, mapped through the view's matrix into screen
        // coordinates.
        float[] centre = {150, 120};
        editor.beautyView.viewMatrix.mapPoints(centre);
        // Exact colour equality shows the shown bitmap is drawn at that point unchanged.
        assertEquals(editor.beautyView.filterBitmap.getPixel(150, 120), screen.getPixel((int) centre[0], (int) centre[1]));
    }

    @Test
    public void aPathThatIsNoImageClosesAndAPictureWithoutFaceChangesNothing() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // The editor gets the picked path and size limit through these two extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class)
                .putExtra("selectedImagePath", text.getPath()).putExtra("MAX_SIZE", 1000);
        BeautyActivity closed = Robolectric.buildActivity(BeautyActivity.class, intent).create().get();
        // A file that is not an image makes the editor finish during create, with the same
        // loading-error toast that ImageLoader uses.
        assertTrue(closed.isFinishing());
        assertEquals(closed.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());

        // The false flag gives a picture without a face, so every face tool must refuse.
        open(picture("blue.png", 300, 400, false), 1000);
        assertFalse(editor.faceDetected);
        Bitmap before = shown();
        // Each pair is a tool button and the slider that tool uses.
        int[][] tools = {{R.id.beauty_button_eye_bag, R.id.beauty_seekbar}, {R.id.beauty_button_teeth, R.id.beauty_seekbar},
                {R.id.beauty_auto, R.id.beauty_auto_seekbar}, {R.id.beauty_button_lips, R.id.beauty_color_seekbar}};
        for (int[] tool : tools) {
            // Cleared so the toast checked below is the one from this tool.
            ShadowToast.reset();
            click(tool[0]);
            release(editor.findViewById(tool[1]), 20);
            assertEquals(editor.getString(R.string.detectFailed), ShadowToast.getTextOfLatestToast());
            // A refused tool must leave every pixel as it was.
            assertEquals(0, change(before, shown(), all(before)));
        }
    }

    @Test
    public void autoBeautySmoothsByLevelAndAQueuedResultComesWithTheAnimationOnce() throws Exception {
        // The tasks wait in this queue, as a slow device would keep them running.
        List<Runnable> running = new ArrayList<>();
        // Tasks are only collected here, so the auto result stays pending until the test runs
        // them.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        // Gives every media source an empty info, so a MediaPlayer the editor sets up can be
        // prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        openFace();
        Bitmap before = shown();
        click(R.id.beauty_auto);
        release(editor.autoSeekBar, 20);
        // The level is queued while the earlier task is still pending.
        assertTrue(editor.autoQueued);
        // Nothing has been drawn yet.
        assertEquals(0, change(before, shown(), all(before)));
        // The particle animation adds its field to the decor view for its run.
        List<View> animations = new ArrayList<>();
        ((ViewGroup) editor.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                animations.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // Indexed rather than for-each, because a running task can add further tasks to the list,
        // which an iterator would reject.
        for (int i = 0; i < running.size(); i++) {
            running.get(i).run();
        }
        // Runs the work the tasks posted back to the main thread.
        idle();
        assertTrue(change(before, shown(), EYES) > 0);
        // Exactly one view was added to the decor view for the animation.
        assertEquals(1, animations.size());
        // After its run, the animation view has been detached again.
        assertNull(animations.get(0).getParent());

        // A later queued result comes without a second animation (Apply or Cancel in the auto
        // panel would allow one again).
        running.clear();
        // Switches to another tool and applies, then reopens auto for a second queued result.
        click(R.id.beauty_button_teeth);
        click(R.id.beauty_action_apply);
        click(R.id.beauty_auto);
        release(editor.autoSeekBar, 10);
        assertTrue(editor.autoQueued);
        for (int i = 0; i < running.size(); i++) {
            running.get(i).run();
        }
        idle();
        assertTrue(change(before, shown(), EYES) > 0);
        // Still one: the second queued result brings no new animation.
        assertEquals(1, animations.size());

        // Without a running task the release applies the level at once, more for a higher one.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        release(editor.autoSeekBar, 5);
        long low = change(before, shown(), EYES);
        release(editor.autoSeekBar, 25);
        // A release at level 25 must change the eyes more than level 5, both measured from the
        // same starting picture.
        assertTrue(change(before, shown(), EYES) > low);
    }

    @Test
    public void theFilterListAppliesTheTappedFilter() throws Exception {
        openFace();
        click(R.id.beauty_auto);
        RecyclerView filters = editor.findViewById(R.id.beauty_filter_recycler_view);
        // 33 items: no filter plus the 32 presets, the same count as LibUtility.filterResThumb.
        assertEquals(33, filters.getAdapter().getItemCount());
        Bitmap plain = shown();

        tapPalette(filters, 3);
        Bitmap third = shown();
        assertEquals(3, editor.filterIndex);
        // Tapping item 3 records index 3 and recolours the picture.
        assertTrue(change(plain, third, all(plain)) > 0);
        tapPalette(filters, 5);
        // Another preset gives a different picture from the first.
        assertTrue(change(third, shown(), all(plain)) > 0);
        tapPalette(filters, 0);
        // Index 0 gives back the plain picture, so filters are not stacked on each other.
        assertEquals(0, change(plain, shown(), all(plain)));
    }

    @Test
    public void eyeAndTeethToolsChangeTheirRegionMoreAtAHigherLevel() throws Exception {
        openFace();
        Bitmap before = shown();
        int[] tools = {R.id.beauty_button_eye_bag, R.id.beauty_button_enlarge, R.id.beauty_button_brighten, R.id.beauty_button_teeth};
        for (int tool : tools) {
            // Teeth are checked in the mouth region; the eye tools are checked in the eye region.
            Rect region = tool == R.id.beauty_button_teeth ? MOUTH : EYES;
            click(tool);
            release(editor.beautySeekBar, 8);
            long low = change(before, shown(), region);
            // The same tool at a higher level; it is checked against the same before picture.
            release(editor.beautySeekBar, 25);
            long high = change(before, shown(), region);
            String name = editor.getResources().getResourceEntryName(tool);
            assertTrue(name + " " + low, low > 0);
            assertTrue(name + " " + low + " < " + high, high > low);
            // Cancel restores the picture, so each tool starts from before.
            click(R.id.beauty_action_cancel);
        }
    }

    @Test
    public void colourToolsTintTheirRegionWithThePickedColour() throws Exception {
        openFace();
        Bitmap before = shown();
        // The second number of each pair selects the palette the tool should show.
        int[][] tools = {{R.id.beauty_button_lips, 0}, {R.id.beauty_button_blush, 1}, {R.id.beauty_button_base, 2},
                {R.id.beauty_button_eyecolor, 3}};
        int[][] palettes = {BeautyHelper.colorPaletteLip, BeautyHelper.colorPaletteBlush, BeautyHelper.colorPaletteBase,
                BeautyHelper.colorPaletteEyeColor};
        for (int[] tool : tools) {
            click(tool[0]);
            // Colour tools open child 5 of the flipper.
            assertEquals(5, editor.viewFlipper.getDisplayedChild());
            RecyclerView palette = editor.findViewById(R.id.beauty_color_recycler_view);
            assertEquals(palettes[tool[1]].length, palette.getAdapter().getItemCount());

            tapPalette(palette, 1);
            // The first child of an item view is its ColorCircle.
            ColorCircle ringed = (ColorCircle) ((ViewGroup) palette.findViewHolderForAdapterPosition(1).itemView).getChildAt(0);
            assertTrue(ringed.isSelected);
            // The ring sits on the tapped item, filled with that palette entry's colour.
            assertEquals(palettes[tool[1]][1], ringed.fillPaint.getColor());
            release(editor.intensitySeekBar, 25);
            Bitmap first = shown();
            // Lips are checked in the mouth, eye colour in the eyes, and blush and base over the
            // whole picture.
            Rect region = tool[0] == R.id.beauty_button_lips ? MOUTH : tool[0] == R.id.beauty_button_eyecolor ? EYES : all(first);
            String name = editor.getResources().getResourceEntryName(tool[0]);
            assertTrue(name, change(before, first, region) > 0);
            tapPalette(palette, 4);
            // Changing to colour 4 must change the region again.
            assertTrue(name, change(first, shown(), region) > 0);
            // The first colour again replaces the second rather than tinting over it.
            tapPalette(palette, 1);
            assertEquals(name, 0, change(first, shown(), region));
            // Picked by index in a scrolled list, the ring goes on that item.
            palette.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            palette.layout(0, 0, 150, 200);
            palette.scrollBy(100, 0);
            ((MyRecyclerView) palette.getAdapter()).setSelectedView(4);
            assertTrue(name, ((ColorCircle) ((ViewGroup) palette.findViewHolderForAdapterPosition(4).itemView).getChildAt(0)).isSelected);
            // Closes the colour panel before the next tool.
            click(R.id.beauty_action_cancel_color);
        }
    }

    @Test
    public void theEffectPanelChangesThePictureAndBackClosesItFirstTabFirst() throws Exception {
        openFace();
        Bitmap before = shown();
        click(R.id.beauty_button_effect);
        // The effect panel is child 2 of the flipper.
        assertEquals(2, editor.viewFlipper.getDisplayedChild());
        ViewGroup panel = (ViewGroup) editor.effectFragment.getView();
        // The tab row holds the pro label, then Brightness, Contrast and Saturation.
        ((ViewGroup) panel.getChildAt(0)).getChildAt(2).performClick();
        // Progress 180 stores a contrast value of 80, which is a contrast factor of 1.8 in
        // toMatrix.
        release((SeekBar) panel.getChildAt(1), 180);
        Bitmap contrast = shown();
        assertTrue(change(before, contrast, all(before)) > 0);
        editor.onBackPressed();
        // The first back only returns to the Brightness tab; the panel stays open.
        assertEquals(2, editor.viewFlipper.getDisplayedChild());
        editor.onBackPressed();
        // The second back closes the panel and returns to the main tool row, child 4.
        assertEquals(4, editor.viewFlipper.getDisplayedChild());
        // Another tool's Cancel redoes the effect on the restored picture.
        click(R.id.beauty_button_teeth);
        click(R.id.beauty_action_cancel);
        // The picture equals the contrast result, so the effect survived the cancel.
        assertEquals(0, change(contrast, shown(), all(before)));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void blushStylesGiveFourShapesAndTheMouthSwitchTintsTheInnerMouth() throws Exception {
        openFace();
        click(R.id.beauty_button_blush);
        List<Bitmap> styles = new ArrayList<>();
        // Each style button re-tints at once; the picture after each one is kept.
        for (int style : new int[]{R.id.blush_style_1, R.id.blush_style_2, R.id.blush_style_3, R.id.blush_style_4}) {
            click(style);
            styles.add(shown());
        }
        // All six pairs of the four styles must differ.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertTrue(i + "/" + j, change(styles.get(i), styles.get(j), all(styles.get(i))) > 0);
            }
        }
        click(R.id.beauty_action_cancel_color);

        click(R.id.beauty_button_lips);
        release(editor.intensitySeekBar, 25);
        Bitmap open = shown();
        // Switching the mouth to closed changes the label and the lips result in the mouth region.
        editor.mouthSwitch.setChecked(false);
        idle();
        assertEquals(editor.getString(R.string.mouth_closed), editor.mouthLabel.getText().toString());
        assertTrue(change(open, shown(), MOUTH) > 0);
        editor.mouthSwitch.setChecked(true);
        idle();
        assertEquals(editor.getString(R.string.mouth_open), editor.mouthLabel.getText().toString());
        // Switching back gives exactly the open-mouth result.
        assertEquals(0, change(open, shown(), MOUTH));
    }

    @Test
    public void applyKeepsCancelAndBackRestoreAndResetClears() throws Exception {
        openFace();
        Bitmap original = shown();
        click(R.id.beauty_button_eye_bag);
        release(editor.beautySeekBar, 25);
        Bitmap applied = shown();
        // Apply returns to the main row and keeps the result.
        click(R.id.beauty_action_apply);
        assertEquals(4, editor.viewFlipper.getDisplayedChild());
        assertEquals(0, change(applied, shown(), all(applied)));
        click(R.id.beauty_button_eye_bag);
        // Reopening the tool shows the level that was applied.
        assertEquals(25, editor.beautySeekBar.getProgress());
        click(R.id.beauty_action_cancel);

        click(R.id.beauty_button_teeth);
        release(editor.beautySeekBar, 25);
        assertTrue(change(applied, shown(), MOUTH) > 0);
        click(R.id.beauty_action_cancel);
        // Cancel in another tool drops only that tool's change.
        assertEquals(0, change(applied, shown(), all(applied)));

        click(R.id.beauty_button_brighten);
        release(editor.beautySeekBar, 25);
        // Back inside a tool acts like Cancel: the editor stays open on the main row with the
        // applied picture.
        editor.onBackPressed();
        idle();
        assertFalse(editor.isFinishing());
        assertEquals(4, editor.viewFlipper.getDisplayedChild());
        assertEquals(0, change(applied, shown(), all(applied)));

        click(R.id.beauty_button_save_reset);
        // Reset returns to the opened picture.
        assertEquals(0, change(original, shown(), all(original)));
        click(R.id.beauty_button_eye_bag);
        // Reset also clears the remembered eye-bag level.
        assertEquals(0, editor.beautySeekBar.getProgress());
        click(R.id.beauty_action_cancel);
        editor.onBackPressed();
        // Back on the main row with no tool open closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void rotateFlipAndFitTransformTheShownImage() throws Exception {
        openFace();
        Matrix fitted = new Matrix(editor.beautyView.viewMatrix);
        // The picture's bounds in image coordinates, 300x400.
        RectF bounds = new RectF(0, 0, 300, 400);
        RectF mapped = new RectF();

        click(R.id.button_straighten_rotate_left);
        editor.beautyView.viewMatrix.mapRect(mapped, bounds);
        // After one left rotation, the drawn bounds are wider than tall, with their sides swapped:
        // 400/300.
        assertEquals(400 / 300f, mapped.width() / mapped.height(), 0.01);
        // Rotating right undoes the left rotation before the flips are checked.
        click(R.id.button_straighten_rotate_right);
        click(R.id.button_straighten_flip_horizontal);
        float[] left = {0, 0};
        editor.beautyView.viewMatrix.mapPoints(left);
        float[] fittedLeft = {0, 0};
        fitted.mapPoints(fittedLeft);
        // After a horizontal flip, image x 0 is drawn further right than in the fitted view.
        assertTrue(left[0] > fittedLeft[0]);
        click(R.id.button_straighten_flip_vertical);
        float[] top = {0, 0};
        editor.beautyView.viewMatrix.mapPoints(top);
        float[] fittedBottom = {0, 400};
        fitted.mapPoints(fittedBottom);
        // After a vertical flip as well, the image's top row lands where the fitted view drew its
        // bottom, within one pixel.
        assertEquals(fittedBottom[1], top[1], 1f);

        click(R.id.beauty_edit_reset);
        // Reset gives back exactly the fitted matrix; Matrix equality compares its values.
        assertEquals(fitted, editor.beautyView.viewMatrix);
    }

    @Test
    public void saveWritesTheTrimmedJpegAndOpensTheShareScreen() throws Exception {
        openFace();
        click(R.id.beauty_button_save_image);

        File saved = new File(BeautyActivity._uri2);
        // Saved into the Edit_Folder_name folder on external storage, the folder MyCreation lists.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Beauty Plus"), saved.getParentFile());
        // Eight digits, an underscore, six digits, then .jpg: the name form that MyCreation's
        // reverse sort relies on.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        RectF drawn = new RectF();
        editor.beautyView.viewMatrix.mapRect(drawn, new RectF(0, 0, 300, 400));
        // The JPEG has the size at which the picture is drawn in the view, within one pixel.
        assertEquals(Math.round(drawn.width()), jpeg.getWidth(), 1);
        assertEquals(Math.round(drawn.height()), jpeg.getHeight(), 1);
        Intent share = shadowOf(editor).getNextStartedActivity();
        // Saving then opens the share screen.
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The gallery's scanner is told the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void aRecreatedEditorKeepsWorkingOnTheSameImage() throws Exception {
        openFace();
        Bitmap original = shown();
        // Destroys and rebuilds the activity, as a configuration change does.
        controller.recreate();
        idle();
        // The rebuilt activity is a new instance, so the reference is fetched again.
        editor = controller.get();
        assertTrue(editor.faceDetected);
        assertEquals(0, change(original, shown(), all(original)));
        click(R.id.beauty_button_eye_bag);
        release(editor.beautySeekBar, 25);
        // Tools keep working on the same image after the rebuild.
        assertTrue(change(original, shown(), EYES) > 0);
    }
}
