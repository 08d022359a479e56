/*
 * Checks two point-list builders of Landmark against hand-traced coordinates. The loop extender
 * puts one shifted midpoint between each pair of points, including the pair that closes back to
 * the first. The dark-path builder turns six eye points into a ring below the eye. face turns
 * floats into Landmarks indexed by order, and at compares positions.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandmarkTest {

    @Test
    public void extendedLoopAddsShiftedPointsBetweenEachPairAndBackToTheFirst() {
        List<Landmark> face = face(0, 0, 10, 20, 10, 30);
        List<Landmark> up = Landmark.generateExtendedLandmarks(face, 1, 10, false);
        assertEquals(6, up.size());
        assertSame(face.get(1), up.get(2));
        // a=(0,0) to b=(10,20): midpoint (5,10) moved by 10 % of |dy| against y; a vertical
        // segment keeps its midpoint; a segment going left moves it along y.
        at(up.get(1), 5, 8);
        at(up.get(3), 10, 25);
        // The closing segment runs from (10,30) back to (0,0). Its midpoint (5,15) moves by 10 %
        // of |dy| = 30, so 3 along y, which gives (5,18).
        at(up.get(5), 5, 18);
        List<Landmark> down = Landmark.generateExtendedLandmarks(face, 1, 10, true);
        // With the flag set, the first midpoint moves the other way, 10 + 2 = 12. The vertical
        // midpoint now moves too, by 10 % of its length 10, so 25 + 1 = 26.
        at(down.get(1), 5, 12);
        at(down.get(3), 10, 26);
    }

    @Test
    public void darkPathBuildsTheRingBelowAnEyeAndGivesNullWithoutPoints() {
        assertNull(Landmark.generateExtendedLandmarksForDarkPath(null, 2, 20));
        assertNull(Landmark.generateExtendedLandmarksForDarkPath(new ArrayList<Landmark>(), 2, 20));

        List<Landmark> eye = face(0, 10, 10, 4, 20, 4, 30, 10, 20, 16, 10, 16);
        List<Landmark> ring = Landmark.generateExtendedLandmarksForDarkPath(eye, 2, 20);
        // Seven base points (eye[0], one beside it, two mirrored, the moved middle, eye[3], eye[4]),
        // each followed by two in between.
        assertEquals(21, ring.size());
        assertSame(eye.get(0), ring.get(0));
        at(ring.get(4), 16 / 3f - 6, 26);
        at(ring.get(6), 10, 40);
        at(ring.get(9), 20, 40);
        at(ring.get(12), 36, 10);
        // Base points sit at indices 0, 3, 6, and so on, each followed by two points in between.
        // Index 15 is therefore the sixth base point, eye[3], and index 18 the seventh, eye[4];
        // both are kept by identity.
        assertSame(eye.get(3), ring.get(15));
        assertSame(eye.get(4), ring.get(18));
    }

    private static List<Landmark> face(float... xy) {
        Landmark[] points = new Landmark[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Landmark(new PointF(xy[2 * i], xy[2 * i + 1]), i);
        }
        return Arrays.asList(points);
    }

    private static void at(Landmark landmark, float x, float y) {
        assertEquals(x, landmark.getPosition().x, 1e-4);
        assertEquals(y, landmark.getPosition().y, 1e-4);
    }
}
