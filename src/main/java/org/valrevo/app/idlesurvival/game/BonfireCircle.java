/*
 * Draws a shader-generated ellipse around a bonfire: a transparent 1×1 texture is stretched to the
 * circle's size and centred on the physics body, and the "circle" shader does the actual drawing.
 * Circles can be chained through the next-circle reference, and every setter passes its value down
 * the chain, so one call configures all linked circles. A circle that has a next circle is a
 * background circle and draws only in renderShadow with u_fill 0. The last circle in the chain is
 * a foreground circle and draws only in render with u_fill 1, plus an optional second pass with
 * u_fill 2. Both passes set the batch blend function from m_blendMode and restore the old one
 * afterwards.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;

public class BonfireCircle extends StaticObject {
	/**
	 * Set by setRadius to 90 divided by the radius and multiplied into the border width before it
	 * is sent to the shader. For the default radius 35 it is about 2.57, so u_border = 0.007 ×
	 * 2.57 ≈ 0.018.
	 */
	private float m_correctFactor;

	private float m_time;
	private float m_timeshader = 0;

	/**
	 * Next circle in the chain, or null for the last one. It decides the draw pass in the
	 * constructor, and every setter forwards to it.
	 */
	private BonfireCircle m_nextCircle;

	/**
	 * Owned by this object and disposed in dispose. It is a single fully transparent pixel, so the
	 * quad takes its size from m_sizeCircle and its colours from the shader uniforms.
	 */
	private Texture m_texCircle;
	/**
	 * Width is always 1.2 times the radius and height equals it, so the quad is wider than tall.
	 */
	private final Vector2 m_sizeCircle;
	/**
	 * Half of m_sizeCircle; subtracting it from the body position centres the quad on the body.
	 */
	private final Vector2 m_offsetCircle;
	private ShaderProgram shaderProgram;

	private Color m_colorBorder;
	private Color m_colorFill;
	private Color m_colorFill2;
	private float m_borderWidth;
	private int m_blendMode;
	private float m_bloom;

	public BonfireCircle(int id, World world, Vector2 pos, Ground ground, BonfireCircle nextCircle) {
		super(id, Const.ObjType.None, world, pos, ground);

		m_nextCircle = nextCircle;
		// The chain's position decides which render method draws this circle: renderShadow for
		// circles with a successor, render for the tail.
		if (m_nextCircle != null)
			m_orderPosition = OrderPosition.Background;
		else
			m_orderPosition = OrderPosition.Foreground;
		m_size = new Vector2(20f, 20f);

		Vector2 size = new Vector2(0.5f, 0.5f);
		createBody(pos, size, 0.01f, BodyDef.BodyType.StaticBody, null, true);

		Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		p.setColor( new Color( 0, 0, 0, 0 ));
		p.fill();
		m_texCircle = new Texture(p);
		p.dispose();
		m_sizeCircle = new Vector2();
		m_offsetCircle = new Vector2();
		// Must run after m_sizeCircle and m_offsetCircle are created, because setRadius writes
		// into them. A radius of 35 gives a 42×35 quad offset by 21×17.5.
		setRadius(35.0f);

		// Taken from the shared resource cache, so dispose releases only the texture.
		shaderProgram = Customization.res().getCachedShader("circle");
		m_colorBorder = new Color(1.0f, 0.49f, 0.0f, 0.04f);
		m_colorFill = new Color(0.46f, 0.30f, 0.0f, 0.5f);
		m_colorFill2 = new Color(1.0f, 0.7f, 0.0f, 0f);
		m_borderWidth = 0.007f;
		m_blendMode = 0;
		m_bloom = 1.0f;
	}

	/**
	 * Recomputes size, offset and border correction for this circle, then recurses down the chain,
	 * so every linked circle ends up with the same radius.
	 */
	public void setRadius(float radius) {
		m_sizeCircle.x = radius * 1.2f;
		m_sizeCircle.y = radius;
		// A zero or negative radius keeps the previous factor instead of producing an infinite or
		// negative border value. Drawing is then skipped anyway, because the width is not
		// positive.
		if (radius > 0)
			m_correctFactor = 90.0f / radius;
		m_offsetCircle.x = m_sizeCircle.x * 0.5f;
		m_offsetCircle.y = m_sizeCircle.y * 0.5f;

		if (m_nextCircle != null)
			m_nextCircle.setRadius(radius);
	}

    public void update(float timeStep, float time) {
        super.update(timeStep, time);
    }

	public void renderShadow(Batch batch, SkeletonRenderer skeletonRenderer) {
		// Only background circles with a positive width draw in this pass; foreground circles draw
		// in render.
		if (m_orderPosition == OrderPosition.Foreground || m_sizeCircle.x <= 0)
			return;

		// The previous blend factors are saved so the switch below can be undone at the end. An
		// unknown m_blendMode leaves the batch's current function unchanged.
		int blendSrc_old = batch.getBlendSrcFunc();
		int blendDst_old = batch.getBlendDstFunc();
		// 0: additive, 1: premultiplied alpha, 2: multiply
		switch (m_blendMode) {
			case 0:
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				break;
			case 1:
				batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
				break;
			case 2:
				batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
				break;
		}

		batch.setShader(shaderProgram);
		shaderProgram.setUniformf("u_border", m_borderWidth * m_correctFactor);
		shaderProgram.setUniformf("u_bloom", m_bloom);
		// Background pass mode; render uses 1 and 2 for its passes.
		shaderProgram.setUniformi("u_fill", 0);
		shaderProgram.setUniformf("u_border_color", m_colorBorder.r, m_colorBorder.g, m_colorBorder.b, m_colorBorder.a);
		shaderProgram.setUniformf("u_bloom_color", m_colorFill.r, m_colorFill.g, m_colorFill.b, m_colorFill.a);

		Vector2 pos = m_body.getPosition();
		batch.draw(m_texCircle,
			pos.x - m_offsetCircle.x, pos.y - m_offsetCircle.y,
			m_sizeCircle.x, m_sizeCircle.y);
		// The default shader is restored before the blend function, so later batch draws use
		// neither this shader nor this blend mode.
		batch.setShader(null);

		batch.setBlendFunction(blendSrc_old, blendDst_old);
	}

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float timeStep) {
		// Mirror of renderShadow's check: only the foreground circle with a positive width draws
		// here.
		if (m_orderPosition != OrderPosition.Foreground || m_sizeCircle.x <= 0)
			return;

		int blendSrc_old = batch.getBlendSrcFunc();
		int blendDst_old = batch.getBlendDstFunc();
		switch (m_blendMode) {
			case 0:
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				break;
			case 1:
				batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
				break;
			case 2:
				batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
				break;
		}

        batch.setShader(shaderProgram);
		shaderProgram.setUniformf("u_border", m_borderWidth * m_correctFactor);
		shaderProgram.setUniformf("u_bloom", m_bloom);
		shaderProgram.setUniformi("u_fill", 1);
		shaderProgram.setUniformf("u_border_color", m_colorBorder.r, m_colorBorder.g, m_colorBorder.b, m_colorBorder.a);
		shaderProgram.setUniformf("u_bloom_color", m_colorFill.r, m_colorFill.g, m_colorFill.b, m_colorFill.a);

		Vector2 pos = m_body.getPosition();
        batch.draw(m_texCircle,
				pos.x - m_offsetCircle.x, pos.y - m_offsetCircle.y,
				m_sizeCircle.x, m_sizeCircle.y);

		// The blend function is restored before the optional second pass, so that pass draws with
		// the batch's previous blend function, not with m_blendMode.
		batch.setBlendFunction(blendSrc_old, blendDst_old);

		// The default m_colorFill2 alpha is 0, so this pass is skipped until setColorFill2 gives
		// it a positive alpha. It reuses the position and size from the first draw and changes
		// only the fill mode and colour.
		if (m_colorFill2.a > 0) {
			shaderProgram.setUniformi("u_fill", 2);
			shaderProgram.setUniformf("u_bloom_color", m_colorFill2.r, m_colorFill2.g, m_colorFill2.b, m_colorFill2.a);
			batch.draw(m_texCircle,
					pos.x - m_offsetCircle.x, pos.y - m_offsetCircle.y,
					m_sizeCircle.x, m_sizeCircle.y);
		}

        batch.setShader(null);
    }

    /**
     * Releases the texture created in the constructor before the base class cleans up.
     */
    public void dispose() {
        m_texCircle.dispose();
        super.dispose();
    }

	/**
	 * Changes the colour in place and passes the same values to the next circle, as do the other
	 * setters below.
	 */
	public void setColorFill(float r, float g, float b, float a) {
		m_colorFill.r = r;
		m_colorFill.g = g;
		m_colorFill.b = b;
		m_colorFill.a = a;
		if (m_nextCircle != null)
			m_nextCircle.setColorFill(r, g, b, a);
	}

	public void setColorFill2(float r, float g, float b, float a) {
		m_colorFill2.r = r;
		m_colorFill2.g = g;
		m_colorFill2.b = b;
		m_colorFill2.a = a;
		if (m_nextCircle != null)
			m_nextCircle.setColorFill2(r, g, b, a);
	}

	public void setColorBorder(float r, float g, float b, float a) {
		m_colorBorder.r = r;
		m_colorBorder.g = g;
		m_colorBorder.b = b;
		m_colorBorder.a = a;
		if (m_nextCircle != null)
			m_nextCircle.setColorBorder(r, g, b, a);
	}

	public void setBorderWidth(float width) {
		m_borderWidth = width;
		if (m_nextCircle != null)
			m_nextCircle.setBorderWidth(width);
	}

	public void setBlendMode(int mode) {
		m_blendMode = mode;
		if (m_nextCircle != null)
			m_nextCircle.setBlendMode(mode);
	}
}
