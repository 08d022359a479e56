/*
 * Custom view that paints a colour swatch as up to three concentric circles. The circles are sized
 * from the view's width, and the adapter sets their colour and selection state before invalidating
 * the view.
 */
package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seltafen.beautycamera.R;

/**
 * Colour swatch made of a fill circle in fillPaint, a white ring in ringPaint, and an outer ring in
 * selectedPaint that is drawn only when the swatch is selected.
 */
public class ColorCircle extends View{

    /**
     * Its colour is set from outside, by the adapter's ViewHolder.setItem; until then it uses
     * Paint's default of opaque black.
     */
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint selectedPaint;
    public boolean isSelected;

    /**
     * Each constructor gives selectedPaint a different theme colour: colorPrimary when the view is
     * created in code, colorAccent when it is inflated from XML, and colorPrimaryDark when a
     * default style attribute is used.
     */
    public ColorCircle(Context context) {
        super(context);
        ringPaint.setColor(Color.WHITE);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.WHITE);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setColor(Color.WHITE);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both centre coordinates use getWidth, so the view is meant to be square. Circles are
        // drawn from largest to smallest so that each covers the inner part of the one before. For
        // a width of 100, the selection ring spans radius 32 to 34, the white ring 30 to 32, and
        // the fill takes radius 30.
        if (isSelected)canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth()*0.34f, selectedPaint);
        
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth()*0.32f, ringPaint);
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth()*0.3f, fillPaint);
    }
}
