/*
 * Holds the two line sets of a line-field warp and passes them, with the bitmap, to
 * TransformFilter's filter. Both setters must be called before filter. Callers may then replace
 * single out lines through the array from getOutLines, and filter fills any null slot from inLines
 * at the same index.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;

/**
 * Line-field (Beier-Neely) warp: the image moves so that each in line lands on its out line. The
 * pixel work is TransformFilter.filter and its natives.
 */
public class FieldWarpFilter extends TransformFilter {

    private Line[] inLines;
    private Line[] outLines;

    public FieldWarpFilter() {
    }

    public void setInLines(Line[] lines) {
        inLines = lines;
    }

    public void setOutLines(Line[] lines) {
        outLines = lines;
    }

    public Line[] getInLines() {
        return inLines;
    }

    /**
     * The stored array itself, so callers can replace single slots.
     */
    public Line[] getOutLines() {
        return outLines;
    }

    /**
     * Warps src in place. An out slot left null (the slim level 0 case) keeps its in line, so that
     * line does not move.
     */
    public Bitmap filter(Bitmap src, int width, int height) {
        // A copy, so the stored outLines keep their null slots. inLines must be at least as long
        // as outLines.
        Line[] out = new Line[outLines.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = outLines[i] != null ? outLines[i] : inLines[i];
        }
        return filter(src, width, height, inLines, out);
    }

    public static class Line {
        public int x1, y1, x2, y2;
        // The direction vector, packed next to the end points for the native warp.
        public int dx, dy;

        public Line(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            // dx and dy are set only here; writing x1..y2 later leaves them at the old direction.
            dx = x2 - x1;
            dy = y2 - y1;
        }
    }
}
