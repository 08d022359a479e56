/*
 * Holds one particle's start values and current state. ParticleSystem fills the start fields.
 * update recomputes position, rotation, scale and alpha from elapsed time alone, with no previous
 * frame needed, so frames can be skipped, and draw paints with those values.
 */
package com.elvalia.leonidas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

/**
 * One particle: ParticleSystem sets its start values when emitting it, update moves it along and
 * draw paints its bitmap at the current position, rotation, scale and alpha.
 */
public class Particle {
    protected Bitmap mBitmap;
    protected long mStartTime;

    float mX, mY, mScale = 1f, mRotation;
    int mAlpha = 255;
    // Start values; speeds in px/ms, accelerations in px/ms², rotation speed in degrees/s.
    float mStartX, mStartY, mSpeedX, mSpeedY, mAccelerationX, mAccelerationY;
    float mInitialRotation, mRotationSpeed;
    long mTimeToLive, mFadeOut;
    /**
     * Set by ParticleSystem before the first update. update iterates it, so it must not be null.
     */
    List<ScaleModifier> mModifiers;

    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Particle() {
    }

    /**
     * Moves the particle to time t (ms, same clock as mStartTime). Returns false once its time to
     * live has passed.
     */
    public boolean update(long t) {
        long elapsed = t - mStartTime;
        if (elapsed > mTimeToLive) {
            return false;
        }
        // Constant acceleration: a speed of 0.2 px/ms and an acceleration of 0.001 px/ms² give 20
        // + 5 = 25 px from the start at 100 ms.
        mX = mStartX + mSpeedX * elapsed + mAccelerationX * elapsed * elapsed / 2;
        mY = mStartY + mSpeedY * elapsed + mAccelerationY * elapsed * elapsed / 2;
        mRotation = mInitialRotation + mRotationSpeed * elapsed / 1000;
        for (ScaleModifier modifier : mModifiers) {
            modifier.apply(this, elapsed);
        }
        // Fades linearly to 0 over the last mFadeOut ms of its life.
        long left = mTimeToLive - elapsed;
        // Example: a 1000 ms life with a 300 ms fade, at 850 ms elapsed, leaves 150, so alpha is
        // 255 * 150 / 300 = 127. Here left is never negative, so with mFadeOut 0 the test is false
        // and no division by zero occurs.
        mAlpha = left < mFadeOut ? (int) (255 * left / mFadeOut) : 255;
        return true;
    }

    public void draw(Canvas canvas) {
        float halfWidth = mBitmap.getWidth() / 2f;
        float halfHeight = mBitmap.getHeight() / 2f;
        // The bitmap is rotated and scaled about its own centre, then translated so that centre
        // lands on (mX, mY).
        mMatrix.setRotate(mRotation, halfWidth, halfHeight);
        mMatrix.postScale(mScale, mScale, halfWidth, halfHeight);
        mMatrix.postTranslate(mX - halfWidth, mY - halfHeight);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }
}
