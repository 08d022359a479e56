/*
 * Holds one face's landmark points and bounding box, read from flat int arrays, and hands out the
 * landmark groups the beauty tools work on. A group is either a contiguous span of ids, inclusive
 * at both ends (range), or a fixed list of ids (pick). Both look points up directly by list index,
 * so they rely on the constructor having added the points in id order, with none removed
 * afterwards.
 */
package com.elvalia.lyrebirdlibrary;

import android.graphics.PointF;
import android.graphics.Rect;

import com.elvalia.beautylib.Landmark;

import java.util.ArrayList;
import java.util.List;

/**
 * One detected face: its landmarks, where list index i holds the point with Landmark id i, and its
 * bounding box.
 */
public class Face {

    // Rings of ids round each cheek; the first is the jaw point that slimming pulls inward.
    private static final int[] LEFT_SLIM = {Landmark.LEFT_CHEEK, Landmark.LEFT_LOWER_EAR, Landmark.LEFT_UPPER_EAR,
            Landmark.LEFT_EYE_LEFT_BOTTOM, Landmark.NOSE_BASE_LEFT, Landmark.LEFT_MOUTH_LEFT_END_TIP};
    /**
     * The right-side ids in the same order as LEFT_SLIM, so the left and right lists pair up by
     * position.
     */
    private static final int[] RIGHT_SLIM = {Landmark.RIGHT_CHEEK, Landmark.RIGHT_LOWER_EAR, Landmark.RIGHT_UPPER_EAR,
            Landmark.RIGHT_EYE_RIGHT_BOTTOM, Landmark.NOSE_BASE_RIGHT, Landmark.RIGHT_MOUTH_RIGHT_END_TIP};

    /**
     * Public and mutable. The getters index it by id, so its size and order must stay as the
     * constructor left them.
     */
    public List<Landmark> landmarks = new ArrayList<>();
    /**
     * Stored as given, not copied; getFaceRect builds a Rect from it on every call.
     */
    private final int[] faceRect;

    /**
     * landmarks holds x0, y0, x1, y1, ... in Landmark id order; faceRect is left, top, right, bottom.
     */
    public Face(int[] landmarks, int[] faceRect) {
        // Reads the values in pairs. For example, 6 values give points with ids 0, 1 and 2, and a
        // trailing odd value is ignored.
        for (int i = 0; i < landmarks.length / 2; i++) {
            this.landmarks.add(new Landmark(new PointF(landmarks[i * 2], landmarks[i * 2 + 1]), i));
        }
        this.faceRect = faceRect;
    }

    // Each getter copies from landmarks, so points edited there (BeautyActivity.updateLandmark) show up.
    private List<Landmark> range(int first, int last) {
        // subList excludes its end, hence last + 1. The list is new, but its elements are the same
        // Landmark objects.
        return new ArrayList<>(landmarks.subList(first, last + 1));
    }

    private List<Landmark> pick(int[] ids) {
        List<Landmark> list = new ArrayList<>();
        for (int id : ids) {
            // Throws IndexOutOfBoundsException if an id is not below the number of points read.
            list.add(landmarks.get(id));
        }
        return list;
    }

    public List<Landmark> getLeftEyeLandmarks() {
        return range(Landmark.LEFT_EYE_LEFT_TIP, Landmark.LEFT_EYE_LEFT_BOTTOM);
    }

    public List<Landmark> getRightEyeLandmarks() {
        return range(Landmark.RIGHT_EYE_LEFT_TIP, Landmark.RIGHT_EYE_LEFT_BOTTOM);
    }

    public List<Landmark> getNoseLandmarks() {
        return range(Landmark.NOSE_TOP, Landmark.NOSE_BASE_RIGHT);
    }

    public List<Landmark> getLeftSlimLandmarks() {
        return pick(LEFT_SLIM);
    }

    public List<Landmark> getRightSlimLandmarks() {
        return pick(RIGHT_SLIM);
    }

    public List<Landmark> getOuterMouthLandmarks() {
        return range(Landmark.LEFT_MOUTH_LEFT_END_TIP, Landmark.DOWN_MOUTH_DOWN_MOST_LEFT);
    }

    public List<Landmark> getInnerMouthLandmarks() {
        return range(Landmark.LEFT_MOUTH_LEFT_TIP, Landmark.UP_MOUTH_DOWN_MIDDLE_LEFT);
    }

    /**
     * A new Rect each call, because callers widen the one they get.
     */
    public Rect getFaceRect() {
        return new Rect(faceRect[0], faceRect[1], faceRect[2], faceRect[3]);
    }
}
