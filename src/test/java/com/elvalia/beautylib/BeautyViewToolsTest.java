/*
 * Drives the beauty editor through its tools by clicking buttons, releasing seek bars and
 * dispatching synthetic touches. Each test then checks the shown bitmap, the drawn view, or the
 * view's matrix and fields. Picture coordinates pass through the view's viewMatrix before a touch,
 * so the tests hold whatever scale the editor fits the picture at. Every helper that sends input
 * idles the main looper afterwards, so posted redraws and callbacks have run before the next
 * assertion.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltafen.beautycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's tools that the first commit handled but no control reached.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyViewToolsTest extends EditorTestBase {

    /**
     * Sends a single-pointer event whose down time and event time are the same.
     */
    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    // Where the picture's point shows in the view.
    float[] onScreen(float x, float y) {
        float[] point = {x, y};
        // viewMatrix maps picture coordinates to view coordinates, so mapping in place gives the
        // spot a finger must land on.
        editor.beautyView.viewMatrix.mapPoints(point);
        return point;
    }

    Bitmap screen() {
        View view = editor.beautyView;
        // Draws the whole view, overlays such as handles and the magnifier included, unlike
        // shown(), which copies only filterBitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int blue(Bitmap b, Rect r) {
        int count = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                // Counts the pixels in r where blue outweighs red. The blue background counts and
                // the skin-tone oval does not, so the count rises when face gives way to
                // background.
                if (Color.blue(b.getPixel(x, y)) > Color.red(b.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void skinSmoothsByLevelAndApplyKeepsWhatCancelUndoes() throws Exception {
        openFace();
        Bitmap before = shown();
        click(R.id.beauty_button_skin);
        release(editor.beautySeekBar, 8);
        // Level 8 must already change the eye region, and level 25 must change it more, so the
        // effect grows with the level.
        long low = change(before, shown(), EYES);
        release(editor.beautySeekBar, 25);
        Bitmap smooth = shown();
        assertTrue(low > 0);
        assertTrue(change(before, smooth, EYES) > low);
        // After Apply, nothing in the whole picture differs from the smoothed result.
        click(R.id.beauty_action_apply);
        assertEquals(0, change(smooth, shown(), all(smooth)));

        click(R.id.beauty_button_skin);
        // Reopening the tool shows the applied level, 25, on the bar.
        assertEquals(25, editor.beautySeekBar.getProgress());
        release(editor.beautySeekBar, 0);
        // Dropping the level to 0 and then cancelling must restore the applied picture, not the
        // original.
        click(R.id.beauty_action_cancel);
        assertEquals(0, change(smooth, shown(), all(smooth)));
    }

    @Test
    public void slimPullsTheCheeksInAndLevelZeroLeavesTheFace() throws Exception {
        openFace();
        Bitmap before = shown();
        click(R.id.beauty_button_slim);
        // Slim shows the flipper's second child and uses slimSeekBar instead of beautySeekBar.
        assertEquals(1, editor.viewFlipper.getDisplayedChild());
        release(editor.slimSeekBar, 0);
        assertEquals(0, change(before, shown(), all(before)));
        release(editor.slimSeekBar, 25);
        // Background shows where the cheeks were.
        Rect cheeks = new Rect(60, 230, 240, 330);
        // At level 25 the cheek edges move inward, so the cheek band (x 60 to 240, y 230 to 330)
        // shows more background than before.
        assertTrue(blue(shown(), cheeks) > blue(before, cheeks));
    }

    @Test
    public void acneRemovesBlemishesAutomaticallyOrByTapWithUndoAndHelp() throws Exception {
        openFace();
        Bitmap before = shown();
        // These are 8-by-8 boxes around each painted blemish of radius 3, so any retouch of a spot
        // shows up in change().
        Rect spot = new Rect(BLEMISHES[0][0] - 4, BLEMISHES[0][1] - 4, BLEMISHES[0][0] + 4, BLEMISHES[0][1] + 4);
        Rect last = new Rect(BLEMISHES[1][0] - 4, BLEMISHES[1][1] - 4, BLEMISHES[1][0] + 4, BLEMISHES[1][1] + 4);
        click(R.id.beauty_button_acne);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.beauty_auto_manual_container).getVisibility());
        // The auto panel brings up the seek bar, and releasing it at 25 removes blemishes without
        // any taps.
        click(R.id.beauty_panel_auto);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.beauty_seekbar_container).getVisibility());
        release(editor.beautySeekBar, 25);
        assertTrue(change(before, shown(), spot) > 0);
        click(R.id.beauty_action_cancel);
        // Cancel throws away the automatic removal completely.
        assertEquals(0, change(before, shown(), all(before)));

        click(R.id.beauty_button_acne);
        click(R.id.beauty_panel_manual);
        // Captured before any touch, so the magnifier shows as a difference from this screen.
        Bitmap plain = screen();
        for (int[] blemish : BLEMISHES) {
            float[] at = onScreen(blemish[0], blemish[1]);
            touch(editor.beautyView, MotionEvent.ACTION_DOWN, at[0], at[1]);
            // The magnifier shows the touched area while the finger is down.
            assertTrue(change(plain, screen(), editor.beautyView.leftMagnifierRect) > 0);
            touch(editor.beautyView, MotionEvent.ACTION_UP, at[0], at[1]);
        }
        // Each tap that lands on the picture adds one entry to bitmapAreas, the list undo takes
        // from.
        assertEquals(2, editor.beautyView.bitmapAreas.size());
        assertTrue(change(before, shown(), spot) > 0);
        assertTrue(change(before, shown(), last) > 0);
        assertEquals(R.drawable.beauty_ic_undo, shadowOf(editor.undoButton.getDrawable()).getCreatedFromResId());
        // Undo removes the last tap first: the second blemish comes back exactly, while the first
        // stays retouched.
        click(R.id.beauty_undo);
        assertEquals(1, editor.beautyView.bitmapAreas.size());
        assertEquals(0, change(before, shown(), last));
        assertTrue(change(before, shown(), spot) > 0);
        click(R.id.beauty_undo);
        assertEquals(0, editor.beautyView.bitmapAreas.size());
        // With no taps left, the undo button switches to its disabled drawable.
        assertEquals(R.drawable.beauty_ic_undo_disabled, shadowOf(editor.undoButton.getDrawable()).getCreatedFromResId());

        click(R.id.beauty_help);
        View help = editor.findViewById(R.id.beauty_acne_help_layout);
        assertEquals(View.VISIBLE, editor.acneHelpView.getVisibility());
        help.performClick();
        idle();
        assertEquals(View.GONE, editor.acneHelpView.getVisibility());
        click(R.id.beauty_help);
        // Back while help is showing hides help and must not close the editor.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.acneHelpView.getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void landmarkHandlesMoveTheToolsPointsOnApplyAndComeBackOnCancel() throws Exception {
        openFace();
        click(R.id.beauty_button_lips);
        // Picking a lip colour first gives landmark mode a tool to return to and a coloured mouth
        // that follows the points.
        tapPalette(editor.findViewById(R.id.beauty_color_recycler_view), 2);
        Bitmap lips = shown();
        click(R.id.beauty_button_landmark);
        assertEquals(BeautyActivity.BEAUTY_MODE.LANDMARK, editor.currentMode);
        // Opened from lips there are 20 handles; opened from eye colour below there are 14.
        assertEquals(20, editor.beautyView.circleAreas2.size());
        Landmark corner = editor.beautyView.face.landmarks.get(Landmark.LEFT_MOUTH_LEFT_END_TIP);
        float x = corner.getPosition().x, y = corner.getPosition().y;
        float[] at = onScreen(x, y);
        // A handle shows on the point.
        assertEquals(Color.WHITE, screen().getPixel((int) at[0], (int) at[1]));

        // The drag of (-6, +8) is mapped from picture units, so it means the same picture distance
        // at any zoom.
        touch(editor.beautyView, MotionEvent.ACTION_DOWN, at[0], at[1]);
        float[] to = onScreen(x - 6, y + 8);
        touch(editor.beautyView, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(editor.beautyView, MotionEvent.ACTION_UP, to[0], to[1]);
        click(R.id.beauty_action_apply);
        // Apply returns to the tool that opened landmark mode and writes the moved point into
        // face.landmarks, to within 1 pixel.
        assertEquals(BeautyActivity.BEAUTY_MODE.LIP, editor.currentMode);
        near(x - 6, y + 8, editor.beautyView.face.landmarks.get(Landmark.LEFT_MOUTH_LEFT_END_TIP).getPosition());
        assertTrue(change(lips, shown(), MOUTH) > 0);

        click(R.id.beauty_button_landmark);
        float[] moved = onScreen(x - 6, y + 8);
        touch(editor.beautyView, MotionEvent.ACTION_DOWN, moved[0], moved[1]);
        touch(editor.beautyView, MotionEvent.ACTION_MOVE, moved[0] + 5, moved[1]);
        // Cancel after a 5-pixel drag leaves the point where the last Apply put it; the first
        // outer-lip landmark is checked at that spot.
        click(R.id.beauty_action_cancel);
        assertEquals(BeautyActivity.BEAUTY_MODE.LIP, editor.currentMode);
        near(x - 6, y + 8, editor.beautyView.outerLipLandmarks.get(0).getPosition());

        // From eye colour the bar sizes the lens.
        click(R.id.beauty_action_cancel_color);
        click(R.id.beauty_button_eyecolor);
        click(R.id.beauty_button_landmark);
        assertEquals(14, editor.beautyView.circleAreas2.size());
        Bitmap lens = shown();
        int height = editor.beautyView.leftEyeBounds.height();
        release(editor.beautySeekBar, 25);
        // At level 25, lensSize equals twice the height of leftEyeBounds.
        assertEquals(2 * height, editor.beautyView.lensSize);
        assertTrue(change(lens, shown(), EYES) > 0);
        // A moved pupil takes the lens with it on Apply.
        Bitmap sized = shown();
        int pupil = editor.beautyView.leftEyeBall.x;
        float[] from = onScreen(pupil, editor.beautyView.leftEyeBall.y);
        touch(editor.beautyView, MotionEvent.ACTION_DOWN, from[0], from[1]);
        float[] right = onScreen(pupil + 4, editor.beautyView.leftEyeBall.y);
        touch(editor.beautyView, MotionEvent.ACTION_MOVE, right[0], right[1]);
        touch(editor.beautyView, MotionEvent.ACTION_UP, right[0], right[1]);
        click(R.id.beauty_action_apply);
        // The pupil's x follows the 4-pixel drag to within 1, and the lens redrawn at its new
        // place changes the eye region.
        assertEquals(pupil + 4, editor.beautyView.leftEyeBall.x, 1);
        assertTrue(change(sized, shown(), EYES) > 0);
    }

    @Test
    public void controlsOutsideTheirToolAndTapsOffThePictureChangeNothing() throws Exception {
        // A plain blue picture with no face: pressing landmark and apply-colour from each colour
        // tool must leave it untouched.
        open(picture("blue.png", 300, 400, false), 1000);
        Bitmap plain = shown();
        for (int tool : new int[]{R.id.beauty_button_eyecolor, R.id.beauty_button_lips}) {
            click(tool);
            click(R.id.beauty_button_landmark);
            click(R.id.beauty_action_apply_color);
        }
        assertEquals(0, change(plain, shown(), all(plain)));

        openFace();
        Bitmap before = shown();
        click(R.id.beauty_button_eye_bag);
        // Undo and help pressed outside the acne tool do not change the mode, which stays EYEBAG.
        click(R.id.beauty_undo);
        click(R.id.beauty_help);
        assertEquals(BeautyActivity.BEAUTY_MODE.EYEBAG, editor.currentMode);
        release(editor.beautySeekBar, 0);
        editor.onBackPressed();
        // acneHelpView is still null, so help pressed in eye-bag mode created no help view.
        assertEquals(null, editor.acneHelpView);

        click(R.id.beauty_button_acne);
        click(R.id.beauty_panel_manual);
        // The picture's corner, and the band beside the picture.
        for (float[] at : new float[][]{onScreen(2, 2), onScreen(-20, 200)}) {
            touch(editor.beautyView, MotionEvent.ACTION_DOWN, at[0], at[1]);
            touch(editor.beautyView, MotionEvent.ACTION_UP, at[0], at[1]);
        }
        // Taps at the picture's 2-pixel corner and at a point left of the picture record no
        // retouch.
        assertEquals(0, editor.beautyView.bitmapAreas.size());
        click(R.id.beauty_action_cancel);
        // Cancel with nothing pending keeps the editor open and the picture unchanged.
        assertFalse(editor.isFinishing());
        assertEquals(0, change(before, shown(), all(before)));
    }

    @Test
    public void compareShowsTheUneditedImageAndPinchZoomsThenSettles() throws Exception {
        openFace();
        Bitmap original = screen();
        click(R.id.beauty_button_eye_bag);
        release(editor.beautySeekBar, 25);
        click(R.id.beauty_action_apply);
        Bitmap edited = screen();
        assertTrue(change(original, edited, all(edited)) > 0);
        View compare = editor.findViewById(R.id.beauty_button_compare);
        // Compared with screen(), the whole drawn view must match the unedited image while compare
        // is held, and the edited one once it is lifted.
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(0, change(original, screen(), all(edited)));
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, change(edited, screen(), all(edited)));

        View view = editor.beautyView;
        float fitted = editor.beautyView.minScale;
        Matrix inverse = new Matrix();
        editor.beautyView.viewMatrix.invert(inverse);
        // The view centre, mapped back into picture coordinates, is the picture point the pinch
        // happens around.
        float[] centre = {view.getWidth() / 2f, view.getHeight() / 2f};
        inverse.mapPoints(centre);
        // With a gap from 60 to 300, scaling starts only once the gap passes the detector's
        // minimum span, yet the scale still ends above 1.2 times the fitted one.
        pinch(view, 60, 300);
        float[] values = new float[9];
        editor.beautyView.viewMatrix.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > fitted * 1.2f);
        // The zoom is about the fingers: the picture's point between them stays there.
        float[] between = onScreen(centre[0], centre[1]);
        assertEquals(view.getWidth() / 2f, between[0], 1f);
        assertEquals(view.getHeight() / 2f, between[1], 1f);
        // Two inward pinches (310 to 172) must bring the scale back exactly to minScale, to within
        // 0.001.
        pinch(view, 310, 172);
        pinch(view, 310, 172);
        editor.beautyView.viewMatrix.getValues(values);
        assertEquals(fitted, values[Matrix.MSCALE_X], 0.001f);
        // On release the picture is centred in the view again.
        RectF shown = new RectF(0, 0, 300, 400);
        editor.beautyView.viewMatrix.mapRect(shown);
        assertEquals(view.getWidth() / 2f, shown.centerX(), 1f);
        assertEquals(view.getHeight() / 2f, shown.centerY(), 1f);
    }

    @Test
    public void aOneFingerDragPansTheZoomedPicture() throws Exception {
        openFace();
        View view = editor.beautyView;
        pinch(view, 60, 300);
        float[] zoomed = new float[9];
        editor.beautyView.viewMatrix.getValues(zoomed);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // One finger moved by (30, 20) view pixels shifts the translation by the same amounts and
        // leaves the scale unchanged.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        float[] panned = new float[9];
        editor.beautyView.viewMatrix.getValues(panned);
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.5f);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 20, panned[Matrix.MTRANS_Y], 0.5f);
        assertEquals(zoomed[Matrix.MSCALE_X], panned[Matrix.MSCALE_X], 0.001f);
    }

    // Two fingers around the view's centre, from gap 'from' to gap 'to', then both lifted. The
    // detector only scales while the gap is above the minimum scaling span (about 170 px here).
    void pinch(View view, float from, float to) {
        // Both fingers sit on a horizontal line through the view centre, half the gap on each
        // side, so the focus stays at the centre throughout.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Pointer index 1 is packed into the action's index bits to say the second finger went
        // down or came up.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int lift = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(down, 0, MotionEvent.ACTION_DOWN, ids, cx, cy, from, 1));
        view.dispatchTouchEvent(event(down, 0, second, ids, cx, cy, from, 2));
        // Ten moves 20 ms apart step the gap in even steps; for example, 60 to 300 gives 84, 108,
        // and so on up to 300.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(event(down, i * 20, MotionEvent.ACTION_MOVE, ids, cx, cy, from + (to - from) * i / 10, 2));
        }
        view.dispatchTouchEvent(event(down, 220, lift, ids, cx, cy, to, 2));
        view.dispatchTouchEvent(event(down, 240, MotionEvent.ACTION_UP, ids, cx, cy, to, 1));
        // Moves the main looper's clock on by a second, so anything posted with a delay on release
        // has run before the caller reads the matrix.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static MotionEvent event(long down, long after, int action, MotionEvent.PointerProperties[] ids, float cx, float cy,
                             float gap, int fingers) {
        // Both coordinate slots are always filled; with one finger only the first is used, so that
        // finger sits at cx - gap/2.
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - gap / 2;
        coords[0].y = cy;
        coords[1].x = cx + gap / 2;
        coords[1].y = cy;
        // Only the first fingers entries of ids and coords are used; x and y precision are 1 and
        // every other field is 0.
        return MotionEvent.obtain(down, down + after, action, fingers, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void near(float x, float y, android.graphics.PointF point) {
        // A 1-pixel tolerance on each axis absorbs rounding from mapping through the view matrix.
        assertEquals(x, point.x, 1f);
        assertEquals(y, point.y, 1f);
    }
}
