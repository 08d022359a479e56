/*
 * Particle subclass whose bitmap follows the frames of an AnimationDrawable by the time elapsed
 * since mStartTime. The constructor shows frame 0 and sums all frame durations; update loops time
 * over that total or ends a one-shot animation.
 */
package com.elvalia.leonidas;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

public class AnimatedParticle extends Particle {
    private AnimationDrawable mAnimationDrawable;
    private int mTotalTime;

    public AnimatedParticle(AnimationDrawable animationDrawable) {
        super();

        mAnimationDrawable = animationDrawable;

        // get the bitmap
        mBitmap = ((BitmapDrawable) mAnimationDrawable.getFrame(0)).getBitmap();

        // store total time
        mTotalTime = 0;
        for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {
            mTotalTime += mAnimationDrawable.getDuration(i);
        }
    }

    @Override
    public boolean update(long t) {
        boolean result = super.update(t);
        if (!result) {
            return result;
        }

        long elapsedTime = t - mStartTime;

        // could be long time to finish one loop
        if (elapsedTime > mTotalTime) {
            // don't repeat again
            if (mAnimationDrawable.isOneShot()) {
                return false;
            } else {
                // For frames of 100, 100 and 100 ms, an elapsed 350 becomes 50 and selects frame
                // 0.
                elapsedTime = (elapsedTime % mTotalTime);
            }
        }

        // figure out where should we be now
        long temp = 0;
        for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {
            temp += mAnimationDrawable.getDuration(i);
            // An elapsed time exactly equal to the total passes no frame here, so the previous
            // bitmap stays.
            if (temp > elapsedTime) {
                // get the bitmap
                mBitmap = ((BitmapDrawable) mAnimationDrawable.getFrame(i)).getBitmap();

                break;
            }
        }

        return result;
    }
}
