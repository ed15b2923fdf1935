/*
 * Wraps one actor in a group that stretches it to the group's size and plays short pulse effects
 * on it while drawing. startEffect arms an effect, optionally after a delay, and draw advances it
 * each frame: a phase counter runs down from PI to 0, and its sine drives a scale about the
 * centre, a brightness shader, or both. stopEffect resets everything once the phase ends, or three
 * seconds after the last startEffect call. ScaleLoop instead repeats the scale pulse for as long
 * as it is set and ignores that timeout.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.TimeUtils;

import org.valrevo.app.Customization;

public class UiScaleContainer <T extends Actor> extends Group {

    public enum EffectType {
        Bright, Scale, Both, ScaleLoop
    }

    private final T m_actor;

    private EffectType m_effectType;
    private float m_effectCounter = 0f;
    private float m_effectSpeed = 1f;
    private float m_effectDelay;
    /**
     * Wall-clock time in milliseconds of the last startEffect call; draw stops any effect other
     * than ScaleLoop 3000 ms after it.
     */
    private long m_effectTimeout;

    private ShaderProgram m_shaderProgram;

    public UiScaleContainer(T a) {
        this(a, null);
    }

    public UiScaleContainer(T a, EffectType effectType) {
        m_actor = a;
        addActor(m_actor);

        m_effectType = effectType;
    }

    public T get() {
        return m_actor;
    }

    @Override
    public void sizeChanged() {
        // Centring the origin makes setScale grow the group around its middle; every child, not
        // only the wrapped actor, is stretched to the full bounds and re-laid out.
        setOrigin(Align.center);
        float pw = getWidth();
        float ph = getHeight();

        SnapshotArray<Actor> childs = getChildren();
        for (int i=0,size=childs.size; i<size; ++i) {
            Actor child = childs.get(i);
            child.setBounds(0,0,pw,ph);
            if (child instanceof Layout) {
                ((Layout) child).validate();
            }
        }

        super.sizeChanged();
    }

    /**
     * With a positive delay only the type and delay are stored, and draw starts the effect when
     * the delay runs out. With no delay a fresh effect starts at PI, while one already past its
     * peak is pushed back to HALF_PI, where the sine is 1, so repeated calls keep it at full
     * strength instead of restarting it.
     */
    public void startEffect(EffectType et, float delay) {
        m_effectTimeout = TimeUtils.millis();
        m_effectDelay = delay;

        if (delay <= 0f) {
            if (m_effectType == null) {
                m_effectType = et;
                startEffect();
            } else if (m_effectCounter < MathUtils.HALF_PI) {
                m_effectCounter = MathUtils.HALF_PI;
            }
        }

        // The type is replaced in every case, so a call during a running effect switches its kind.
        m_effectType = et;
    }

    private void startEffect() {
        if ((m_effectType == EffectType.Bright ||
                m_effectType == EffectType.Both) &&
                m_shaderProgram == null) {
            m_shaderProgram = Customization.res().getCachedShader("brightness");
        }

        // Counting down from PI, the sine rises from 0 to 1 at HALF_PI and falls back to 0, giving
        // one rise-and-fall pulse.
        m_effectCounter = MathUtils.PI;
    }

    private void stopEffect() {
        m_effectType = null;
        m_effectDelay = 0f;
        m_effectCounter = 0f;
        m_effectSpeed = 1f;
        m_shaderProgram = null;
        setScale(1f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float deltaTime = Gdx.graphics.getDeltaTime();

        if (m_effectType != null && m_effectType != EffectType.ScaleLoop &&
                TimeUtils.millis() - m_effectTimeout > 3000) {
            stopEffect();
        }

        float value = 0;
        if (m_effectType != null && m_effectType != EffectType.ScaleLoop) {
            if (m_effectDelay > 0f) {
                m_effectDelay -= deltaTime;
                if (m_effectDelay <= 0f) {
                    m_effectDelay = 0f;
                    startEffect();
                }
            }

            boolean drawEffect = m_effectDelay <= 0f;
            if (drawEffect) {
                if (m_effectCounter <= 0f) {
                    stopEffect();
                } else {
                    // Time runs fourfold and the speed factor decays towards 0.25, so the phase
                    // moves fast at first and then slows; at 60 frames per second the first frame
                    // takes 4 × 0.0167 × 4 ≈ 0.27 off the phase.
                    deltaTime *= 4f;
                    m_effectCounter -= Math.max(0f, m_effectSpeed * deltaTime * 4f);
                    m_effectSpeed = Math.max(0.25f, m_effectSpeed - deltaTime);

                    // The pulse is damped by how much of the screen the group fills: a group 25%
                    // of the screen wide and 10% high peaks at 1 + 0.15 × 0.75 = 1.1125, and a
                    // full-screen group does not scale.
                    float sw = getWidth() / Gdx.graphics.getWidth();
                    float sh = getHeight() / Gdx.graphics.getHeight();
                    float uh = MathUtils.sin(m_effectCounter);
                    value = uh;

                    if (m_effectType != EffectType.Bright) {
                        setScale(1.0f + 0.15f * uh * (1f - Math.max(sw, sh)));
                    }
                }
            }
        }

        if (m_effectType == EffectType.ScaleLoop) {
            // deltaTime is unscaled here, so one ScaleLoop pulse from PI to 0 takes PI/4, about
            // 0.79 seconds.
            m_effectCounter -= deltaTime * 4f;
            if (m_effectCounter < 0f) {
                m_effectCounter = MathUtils.PI;
            }

            float sw = getWidth() / Gdx.graphics.getWidth();
            float sh = getHeight() / Gdx.graphics.getHeight();
            float uh = MathUtils.sin(m_effectCounter);

            setScale(1.0f + 0.15f * uh * (1f - Math.max(sw, sh)));
        }

        // value is set only by the one-shot branch and is at most 1, so the brightness uniform
        // lies between 1 and 1 + 0.2 × sin(1) ≈ 1.17; ScaleLoop leaves value at 0 and never sets
        // the shader.
        if (m_shaderProgram != null && value > 0f) {
            float alpha = MathUtils.clamp(1f + Math.abs(MathUtils.sin(value)) * 0.2f, 1f, 1.2f);

            batch.setShader(m_shaderProgram);
            m_shaderProgram.setUniformf("u_brightness", alpha);
        }

        super.draw(batch, parentAlpha);

        // The shader wraps only the children's drawing and is cleared afterwards, so later actors
        // draw with the batch's default shader.
        if (m_shaderProgram != null && value > 0f) {
            batch.setShader(null);
        }
    }
}
