/*
 * View that draws a shared particle list on its canvas. setParticles stores the caller's list
 * itself, so later changes to that list show on the next draw.
 */
package com.elvalia.leonidas;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

class ParticleField extends View {
    private ArrayList<Particle> mParticles;

    public ParticleField(Context context) {
        super(context);
    }

    public ParticleField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParticles(ArrayList<Particle> particles) {
        mParticles = particles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setParticles has been called with a list.
        if (mParticles == null) {
            return;
        }
        for (Particle particle : mParticles) {
            particle.draw(canvas);
        }
    }

}
