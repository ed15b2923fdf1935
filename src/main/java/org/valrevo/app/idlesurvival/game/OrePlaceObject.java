/*
 * A static ore place that plays an ore particle burst whenever another object acts on it. Bursts
 * from sources above it are drawn before the base sprite and the rest after it, so they layer
 * behind or in front. It counts its current users to report being busy, and its value is always
 * Ore in the requested amount.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Iterator;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class OrePlaceObject extends StaticObject {

	private final float m_scale;
	private int m_busy;
	private final ArrayList<ParticleEffect> m_effectsUp;
	private final ArrayList<ParticleEffect> m_effectsDown;
	private float m_stateTime;

	public OrePlaceObject(int playerId, World world, Vector2 pos, Ground ground, int hp) {
		super(playerId, Const.ObjType.OrePlace, world, pos, ground, hp);

		m_scale = 0.5f;
		m_busy = 0;
		m_effectsUp = new ArrayList<ParticleEffect>();
		m_effectsDown = new ArrayList<ParticleEffect>();
		m_stateTime = 0.0f;
	}

	/**
	 * Drops finished effects while iterating. Each live effect is placed at the body centre,
	 * raised by radius * dY * 0.5; with dY 1.8 and a radius of 2 that is +1.8.
	 */
	private void renderParticle(Batch batch, float delta, ArrayList<ParticleEffect> effects , float dY) {
		Iterator<ParticleEffect> it = effects.iterator();
		while (it.hasNext()) {
			ParticleEffect effect = it.next();
			if (effect.isComplete()) {
				it.remove();
				continue;
			}
			Vector2 pos = m_body.getPosition();
			float radis = m_body.getFixtureList().get(0).getShape().getRadius();
			effect.setPosition(pos.x, pos.y + radis * dY * 0.5f);
			effect.draw(batch, delta);
		}
	}

	@Override
	public void render(Batch batch, SkeletonRenderer skeletonRendererDebug, float delta) {
		renderParticle(batch, delta, m_effectsUp, 1.8f);

		// m_stateTime stays 0 until the first activateEffect sets it to 0.001, and from then on it
		// advances by delta every frame.
		if (m_stateTime != 0.0f)
			m_stateTime += delta;
		
		super.render(batch, skeletonRendererDebug, delta);

		renderParticle(batch, delta, m_effectsDown, 1.f);
	}

	@Override
	public void dispose() {
		super.dispose();

		for (ParticleEffect effect: m_effectsUp)
			effect.dispose();
		for (ParticleEffect effect: m_effectsDown)
			effect.dispose();
	}

	@Override
	public void activateEffect(BaseObject from) {
		ParticleEffect effect = new ParticleEffect(Customization.getParticle("particle_ore"));
		effect.scaleEffect(0.11f);
		effect.start();
		// A source at exactly the same height goes to the down list.
		if (from.m_body.getPosition().y > m_body.getPosition().y)
			m_effectsUp.add(effect);
		else
			m_effectsDown.add(effect);
		if (m_stateTime == 0.0f)
			m_stateTime = 0.001f;
	}

	@Override
	public boolean isBusy(boolean checkOnly) {
		// Reports busy once more than four users are registered, that is from the fifth addBusy
		// without a matching remBusy; checkOnly does not affect the result.
		return (m_busy > 4);
	}

	@Override
	public void addBusy() {
		m_busy++;
	}

	@Override
	public void remBusy() {
		m_busy--;
	}

	@Override
	public  Utils.Pair<Const.ObjType, Integer> getValue(int num, Const.ObjType obj, BaseObject obj2) {
		return new Utils.Pair<Const.ObjType, Integer>(Const.ObjType.Ore, num);
	}
}
