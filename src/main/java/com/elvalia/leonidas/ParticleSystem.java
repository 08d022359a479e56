/*
 * Keeps a pool of particles built once in the constructor, from one drawable. The setters store
 * emission ranges and values. oneShot moves particles from the pool to the active list, gives each
 * random speeds and a start rotation, and drives their update with a ValueAnimator whose value is
 * elapsed milliseconds, dropping finished particles. The setters must run before oneShot, because
 * emission copies their values into each particle.
 */
package com.elvalia.leonidas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emits up to maxParticles particles of one drawable from a view's centre and animates them over
 * the activity's window for timeToLive ms. The setters return this so calls can be chained.
 */
public class ParticleSystem {
    private final Activity mActivity;
    private final long mTimeToLive;
    private final ArrayList<Particle> mPool = new ArrayList<>();
    private final ArrayList<Particle> mActive = new ArrayList<>();
    private final List<ScaleModifier> mModifiers = new ArrayList<>();
    private final Random mRandom = new Random();
    private float mSpeedMinX, mSpeedMaxX, mSpeedMinY, mSpeedMaxY;
    private float mAccelerationX, mAccelerationY, mRotationSpeed;
    private int mRotationMin, mRotationMax;
    private long mFadeOut;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        mActivity = activity;
        mTimeToLive = timeToLive;
        // The drawable must be an AnimationDrawable or a BitmapDrawable; any other type fails the
        // cast below.
        Drawable drawable = activity.getResources().getDrawable(drawableRes);
        for (int i = 0; i < maxParticles; i++) {
            if (drawable instanceof AnimationDrawable) {
                mPool.add(new AnimatedParticle((AnimationDrawable) drawable));
            } else {
                Particle particle = new Particle();
                // All plain particles share this one Bitmap.
                particle.mBitmap = ((BitmapDrawable) drawable).getBitmap();
                mPool.add(particle);
            }
        }
    }

    /** Speeds in px/ms, each picked at random within its range per particle. */
    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        mSpeedMinX = minX;
        mSpeedMaxX = maxX;
        mSpeedMinY = minY;
        mSpeedMaxY = maxY;
        return this;
    }

    /** Acceleration in px/ms² along angle degrees (0 points right, 90 down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        // Split into components: 0.0002 px/ms² at 90 degrees gives x ≈ 0 and y = 0.0002, which
        // pulls the particles down.
        mAccelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        mAccelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mRotationMin = minAngle;
        mRotationMax = maxAngle;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        mRotationSpeed = rotationSpeed;
        return this;
    }

    /** Length of the fade to transparent at the end of each particle's life, in ms. */
    public ParticleSystem setFadeOut(long milliseconds) {
        mFadeOut = milliseconds;
        return this;
    }

    public ParticleSystem addModifier(ScaleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /**
     * Emits numParticles particles at once from the emitter's centre into a ParticleField laid
     * over the window, animates them for the time to live and then removes the field.
     */
    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView();
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        parent.getLocationInWindow(parentLocation);
        // Both locations are in window coordinates, so their difference places the emitter's
        // centre in the decor view's coordinates.
        float x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        // Stops early when the pool runs out, so at most maxParticles are emitted. Taking from the
        // end keeps each removal cheap.
        for (int i = 0; i < numParticles && !mPool.isEmpty(); i++) {
            Particle particle = mPool.remove(mPool.size() - 1);
            // A start time of 0 matches the animator, whose values run from 0 to the time to live
            // in ms.
            particle.mStartTime = 0;
            particle.mTimeToLive = mTimeToLive;
            particle.mFadeOut = mFadeOut;
            // All particles share one modifier list, so a modifier added later also reaches live
            // particles.
            particle.mModifiers = mModifiers;
            particle.mStartX = x;
            particle.mStartY = y;
            particle.mSpeedX = random(mSpeedMinX, mSpeedMaxX);
            particle.mSpeedY = random(mSpeedMinY, mSpeedMaxY);
            particle.mAccelerationX = mAccelerationX;
            particle.mAccelerationY = mAccelerationY;
            // Each particle gets its own random start rotation, uniform within the range.
            particle.mInitialRotation = random(mRotationMin, mRotationMax);
            particle.mRotationSpeed = mRotationSpeed;
            // update(0) sets position, rotation, scale and alpha before the first frame is drawn.
            particle.update(0);
            mActive.add(particle);
        }

        final ParticleField field = new ParticleField(mActivity);
        // The field gets the active list itself, so the removals in the update loop reach it.
        field.setParticles(mActive);
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With a linear interpolator the animated value equals elapsed ms, for example 500
        // half-way through a 1000 ms run.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) mTimeToLive);
        animator.setDuration(mTimeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int t = (Integer) animation.getAnimatedValue();
                // Backwards, so removing a finished particle does not skip the next one.
                for (int i = mActive.size() - 1; i >= 0; i--) {
                    if (!mActive.get(i).update(t)) {
                        mActive.remove(i);
                    }
                }
                // invalidate asks the field to redraw after every step, so the new positions show.
                field.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(field);
            }
        });
        animator.start();
    }

    private float random(float min, float max) {
        // nextFloat lies in [0, 1), so the result runs from min up to, but not including, max. If
        // min > max, it falls in (max, min].
        return min + mRandom.nextFloat() * (max - min);
    }
}
