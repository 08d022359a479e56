/*
 * A FrameLayout that clips its children to a rounded rectangle, with the corner radius read from
 * the RoundCornerFrameLayout styleable. onSizeChanged rebuilds the clip path for each new size,
 * and dispatchDraw clips to it.
 */
package com.seltafen.beautycamera.SplashActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.seltafen.beautycamera.R;

public class RoundCornerFrameLayout extends FrameLayout {

    private final Path stencilPath = new Path();
    private float cornerRadius = 0;

    public RoundCornerFrameLayout(final Context context) {
        this(context, null);
    }

    public RoundCornerFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerFrameLayout, 0, 0);

        try {
            // Index 0 is the styleable's first attribute; when absent, 0 gives square corners.
            cornerRadius = attributes.getDimension(0, 0);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void dispatchDraw(@NonNull final Canvas canvas) {
        // Restoring to the saved count undoes the clip so it affects only the children's drawing.
        final int save = canvas.save();
        canvas.clipPath(stencilPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Reset first so a resize replaces the rectangle instead of adding a second one to the
        // path.
        stencilPath.reset();
        stencilPath.addRoundRect(0, 0, width, height, cornerRadius, cornerRadius, Path.Direction.CW);
        stencilPath.close();
    }
}
