/*
 * Pairs a mutable point with a fixed integer type taken from the constants below. The static
 * helpers build closed outlines. Between each landmark and the next, with the last one wrapping to
 * the first, they insert evenly spaced DUMMY points and push each one vertically by a percentage
 * of the pair's height difference. generateExtendedLandmarksForDarkPath first derives a
 * seven-point contour from a face outline and then densifies it in this way.
 */
package com.elvalia.beautylib;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class Landmark {

    /***********LANDMARK Silhouette Types**************/
    public static final int RIGHT_CHEEK = 3;
    public static final int LEFT_CHEEK = 2;
    public static final int RIGHT_LOWER_EAR = 4;
    public static final int LEFT_LOWER_EAR = 1;
    public static final int LEFT_UPPER_EAR = 0;
    public static final int RIGHT_UPPER_EAR = 5;
    public static final int NOSE_TOP = 6;
    /*****************************************/

    /***********LANDMARK Eye Types**************/
    public static final int LEFT_EYE_LEFT_TIP = 11;
    public static final int LEFT_EYE_LEFT_BOTTOM = 16;
    public static final int RIGHT_EYE_LEFT_TIP = 17;
    public static final int RIGHT_EYE_LEFT_BOTTOM = 22;
    public static final int RIGHT_EYE_RIGHT_BOTTOM = 21;
    /*****************************************/

    /***********LANDMARK Generated point type**************/
    public static final int DUMMY = 43;
    /*****************************************/

    /***********LANDMARK Nose Types**************/
    public static final int NOSE_TIP = 7;
    public static final int NOSE_BASE_LEFT = 8;
    public static final int NOSE_BASE_RIGHT = 10;
    /*****************************************/

    /***********LANDMARK UP_MOUTH Types**************/
    public static final int RIGHT_MOUTH_RIGHT_END_TIP = 29;
    public static final int LEFT_MOUTH_LEFT_END_TIP = 23;
    public static final int UP_MOUTH_DOWN_MIDDLE_LEFT = 42;
    public static final int UP_MOUTH_DOWN_MIDDLE = 41;
    public static final int UP_MOUTH_DOWN_MIDDLE_RIGHT = 40;
    public static final int UP_MOUTH_TOP_MIDDLE = 26;
    public static final int UP_MOUTH_TOP_MIDDLE_LEFT = 25;
    public static final int UP_MOUTH_TOP_MOST_LEFT = 24;
    public static final int UP_MOUTH_TOP_MOST_RIGHT = 28;
    public static final int UP_MOUTH_TOP_MIDDLE_RIGHT = 27;
    /*****************************************/



    /***********LANDMARK DOWN_MOUTH Types**************/
    public static final int LEFT_MOUTH_LEFT_TIP = 35;
    public static final int RIGHT_MOUTH_RIGHT_TIP = 39;
    public static final int DOWN_MOUTH_DOWN_MIDDLE_RIGHT = 31;
    public static final int DOWN_MOUTH_DOWN_MIDDLE = 32;
    public static final int DOWN_MOUTH_DOWN_MIDDLE_LEFT = 33;
    public static final int DOWN_MOUTH_UP_MIDDLE = 37;
    public static final int DOWN_MOUTH_UP_MIDDLE_LEFT = 36;
    public static final int DOWN_MOUTH_DOWN_MOST_LEFT = 34;
    public static final int DOWN_MOUTH_DOWN_MOST_RIGHT = 30;
    public static final int DOWN_MOUTH_UP_MIDDLE_RIGHT = 38;
    /*****************************************/

    private PointF point;

    /**
     * Fixed at construction and returned by getType; the constructor accepts any int without
     * checking it against the constants.
     */
    private final int id;

    public Landmark(final PointF pt, int type) {
        this.point = pt;
        this.id = type;
    }

    public PointF getPosition() {
        return point;
    }

    public int getType() {
        return id;
    }

    /**
     * Mutates the PointF held by reference, so any other holder of that same object, such as the
     * caller who passed it to the constructor, sees the change.
     */
    public void setPosition(float x, float y) {
        point.x = x;
        point.y = y;
    }

    /**
     * Replaces the reference itself, which detaches this landmark from its previous PointF.
     */
    public void setPosition(PointF position) {
        point = position;
    }

    /**
     * Returns a, followed by between points on the segment toward b at fractions
     * (i+1)/(between+1), excluding b itself, so that chained calls do not repeat endpoints.
     */
    private static List<Landmark> extend(Landmark a, Landmark b, int between, int ratio, boolean flag) {
        List<Landmark> result = new ArrayList<Landmark>();
        float offsetX = a.getPosition().x - b.getPosition().x;
        float offsetY = a.getPosition().y - b.getPosition().y;
        result.add(a);
        for ( int i = 0; i < between; i++) {
            Landmark tmp = new Landmark(new PointF(a.getPosition().x - ((offsetX / (between + 1)) * (i+1)),a.getPosition().y - ((offsetY / (between + 1)) * (i+1))), Landmark.DUMMY);

            // The vertical push is |offsetY|*ratio/100. Take a=(0,0), b=(10,20), between=1,
            // ratio=10: the midpoint is (5,10) and the push is 2. Because offsetX is -10 and flag
            // is false, y becomes 8; with flag true it becomes 12. With offsetX 0 and flag false,
            // no push is applied.
            if (offsetX < 0 && !flag) {
                tmp.getPosition().y = tmp.getPosition().y - (Math.abs(offsetY) / 100f) * ratio;
            } else  if (offsetX >0 || flag) {
                tmp.getPosition().y = tmp.getPosition().y + (Math.abs(offsetY) / 100f) * ratio;
            }

            result.add(tmp);
        }
        return result;
    }

    /**
     * Output has face.size()*(between+1) landmarks, and the closing step reads index
     * face.size()-1, so face must hold at least one landmark.
     */
    public static List<Landmark> generateExtendedLandmarks(List<Landmark> face, int between, int ratio, boolean flag) {
        List<Landmark> ret = new ArrayList<Landmark>();
        for (int i=0; i<face.size()-1; i++) {
            Landmark l1 = face.get(i);
            Landmark l2 = face.get(i+1);
            ret.addAll(extend(l1, l2, between, ratio, flag));
        }
        ret.addAll(extend(face.get(face.size() - 1), face.get(0), between, ratio, flag));
        return ret;
    }

    /**
     * A null or empty face returns null. Otherwise face needs at least five landmarks, because
     * subList(3,5) reads indices 3 and 4. With six landmarks the middle index m is 3, the loop
     * runs for j=5 and 4 against mirrors 1 and 2, and the contour has seven points before
     * densifying.
     */
    public static  List<Landmark> generateExtendedLandmarksForDarkPath(List<Landmark> face, int between, int ratio) {
        List<Landmark> result;
        if (face == null || face.size() == 0) {
            return null;
        }
        result = new ArrayList<Landmark>();

        // Vector from the middle landmark to the first one; the two added points below are placed
        // relative to it.
        float offsetX = face.get(0).getPosition().x - face.get(face.size()/2).getPosition().x;
        float offsetY = face.get(0).getPosition().y - face.get(face.size()/2).getPosition().y;
        double const_fact = 0.2;
        // Lies beyond the middle landmark, on the side away from face[0], at 20% of their
        // distance; for face[0]=(0,0) and middle (0,100) it is (0,120).
        Landmark chin_forehead = new Landmark(new PointF(face.get(face.size()/2).getPosition().x + (float)(-offsetX * const_fact), face.get(face.size()/2).getPosition().y + (float)(-offsetY * const_fact)), Landmark.DOWN_MOUTH_UP_MIDDLE);
        const_fact = 0.2;
        result.add(face.get(0));
        // For that same example, x=0+0 and y=0-(-100*1.2), giving (0,120).
        result.add(new Landmark(new PointF(face.get(0).getPosition().x + (float)(offsetX * const_fact), face.get(0).getPosition().y + (float)(-offsetY * (1+const_fact))), Landmark.DOWN_MOUTH_UP_MIDDLE));

        const_fact = 0.5;
        for (int j=face.size() - 1; j>face.size()/2; j--) {

            // Pushes face[j] away from its mirror face[size-j] by 1.5 times their x difference and
            // 2 times their y difference; for (10,50) against (4,50) the result is (19,50).
            Landmark tmp = new Landmark(new PointF(face.get(j).getPosition().x + (float) ((face.get(j).getPosition().x - face.get(face.size() - j).getPosition().x) * (1+const_fact)), face.get(j).getPosition().y + (2 * (face.get(j).getPosition().y - face.get(face.size() - j).getPosition().y))), Landmark.DUMMY);
            result.add(tmp);

        }

        result.add(chin_forehead);
        // Adds the same Landmark objects, not copies, so later setPosition(x,y) calls on them also
        // move the input face's points.
        result.addAll(face.subList(3, 5));
        // Passing flag true makes every inserted point move toward larger y, whatever direction
        // its segment runs.
        return generateExtendedLandmarks(result, between , ratio, true);
    }
}
