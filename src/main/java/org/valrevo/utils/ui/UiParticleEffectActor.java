/*
 * Actor that plays the snow particle effect centred on itself. Time is gathered in act and spent
 * in draw.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.valrevo.app.Customization;

public class UiParticleEffectActor extends Actor {

    private final ParticleEffect m_particleEffect;
    private float m_appliedScale = 1f;
    protected float lastDelta;

    public UiParticleEffectActor() {
        m_particleEffect = new ParticleEffect(Customization.getParticle("particle_snow"));
        m_particleEffect.start();
    }
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        float scale = Gdx.graphics.getHeight() / 1200f;
        // scaleEffect multiplies the current scale, so dividing by the scale already applied
        // reaches the absolute target. A 600 px screen gives 0.5, and a later resize on a 1200 px
        // screen applies 1 / 0.5 = 2.
        m_particleEffect.scaleEffect(scale / m_appliedScale);
        m_appliedScale = scale;
    }
    @Override
    public void draw (Batch batch, float parentAlpha) {
        m_particleEffect.setPosition(getX() + getWidth() * 0.5f, getY() + getHeight() * 0.5f);
        // Time from every act since the last draw is applied in one update, then reset.
        if(lastDelta > 0) {
            m_particleEffect.update(lastDelta);
            lastDelta = 0;
        }
        m_particleEffect.draw(batch);
    }
    @Override
    public void act(float delta) {
        super.act(delta);
        this.lastDelta+=delta;
    }
}
