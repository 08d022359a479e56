/*
 * Linear scale interpolation that Particle.update applies on every step, using the particle's
 * elapsed time.
 */
package com.elvalia.leonidas;

/**
 * Scales a particle from initialValue to finalValue between startMilis and endMilis of its life,
 * holding the end values outside that span.
 */
public class ScaleModifier {
    private final float mInitialValue;
    private final float mFinalValue;
    private final long mStartTime;
    private final long mEndTime;

    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mStartTime = startMilis;
        mEndTime = endMilis;
    }

    void apply(Particle particle, long milliseconds) {
        // Equal start and end times never reach the division, because any time is either at most
        // the start or at least the end.
        if (milliseconds <= mStartTime) {
            particle.mScale = mInitialValue;
        } else if (milliseconds >= mEndTime) {
            particle.mScale = mFinalValue;
        } else {
            // Example: scaling from 1 to 0 between 500 and 1000 ms gives 0.5 at 750 ms.
            float fraction = (float) (milliseconds - mStartTime) / (mEndTime - mStartTime);
            particle.mScale = mInitialValue + (mFinalValue - mInitialValue) * fraction;
        }
    }
}
