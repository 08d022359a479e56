package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seltafen.beautycamera.R;

/**
 * Colour swatch made of a fill circle in paint, a white ring, and an outer ring in paint3 that is
 * drawn only when the swatch is selected.
 */
public class ColorCircle extends View{

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The colour depends on which constructor ran: primary, accent or primaryDark.
     */
    public Paint paint3;
    public boolean isSelected;

    public ColorCircle(Context context) {
        super(context);
        paint2.setColor(Color.WHITE);
        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint2.setColor(Color.WHITE);
        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(getResources().getColor(R.color.colorAccent));
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint2.setColor(Color.WHITE);
        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both centre coordinates use the width, so the view is assumed to be square. For a width
        // of 100 the radii are 34, 32 and 30, which gives 2 px rings. The largest circle must be
        // drawn first.
        if (isSelected)canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth()*0.34f, paint3);
        
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth()*0.32f, paint2);
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth()*0.3f, paint);
    }
}
