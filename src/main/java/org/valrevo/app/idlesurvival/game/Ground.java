/*
 * Builds and draws one level's static ground: a large background texture, one or two water
 * rectangles animated by a shared "water" shader, an occasional leaping fish, and a static Box2D
 * body of four box walls that fences the play area. The constructor derives a pixel-to-world scale
 * from the background size, lays out the water by level index and then builds the walls. render
 * reuses those fixed rectangles every frame and advances the shader clock and the fish timers.
 * getWorldSize, getColor and the visibility helpers expose the layout and camera checks to the
 * rest of the game.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;

public class Ground {
    private Camera m_camera;
    private final World m_world;
    private int m_levelIndex;
    private ShaderProgram shaderProgram;
    /**
     * Shader clock in seconds, which render wraps so it stays within about one 2π cycle.
     */
    private float m_time;
    private Texture m_texWater;
    private Texture m_texWaterBg;

    protected BigTexture m_tex;
    protected Color bgColor;
    protected final Vector2 m_size;
    /**
     * World units per reduced background-texture pixel, halved outside the mini game;
     * getScaledSize multiplies region pixel sizes by it.
     */
    protected float m_scale;

    /**
     * Each water rectangle is a lower-left corner plus a size in world units. They stay null for
     * level indexes the layout switch does not set, and a null m_waterPos also turns the fish off.
     */
    private Vector2 m_waterSize;
    private Vector2 m_waterPos;
    private Texture m_texWaterPart2;
    private Vector2 m_waterSizePart2;
    private Vector2 m_waterPosPart2;

    /**
     * Play-area size returned by getWorldSize; it is shrunk after the walls are built, so it is
     * smaller than the walled region.
     */
    private final Vector2 m_worldSize;
    public final Body m_body;

    // fish
    private final Animation<TextureRegion> m_animFish;
    private final Vector2 m_sizeFish;
    private final Vector2 m_fishPos;
    private final Vector2 m_fishPosRandom;
    /**
     * m_stateTime drives the fish animation, and m_timerFish counts up to the next leap at 10 s.
     */
    private float m_stateTime, m_timerFish;
    private boolean m_flagFish, m_fishInverse;
    /**
     * Leaps left in a quick burst; while it is above zero, leaps come every 2 s.
     */
    private int m_fishFastCounter;

    public Ground(World World, Camera camera, float sizeWorld, int levelIndex) {
        String bgName = "static_bg_lv" + levelIndex;
        if(levelIndex==Const.LevelMiniGame)bgName = "static_bg_mini_game";
        m_camera = camera;
        m_world = World;
        m_levelIndex = levelIndex;

        shaderProgram = Customization.res().getCachedShader("water");
        m_time = 0.0f;

		// Only indexes below 5 load a water texture. Level 4 computes its water size from this
		// texture, so that case needs it loaded.
		if(m_levelIndex<5) {
			m_texWater = Customization.getTexture("water_lv" + m_levelIndex);
			m_texWater.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}

        if(m_levelIndex==0) {
            m_texWaterBg = Customization.getTexture("water_bg_lv"+m_levelIndex);
            m_texWaterBg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }else{
            m_texWaterBg = null;
        }

        float size = sizeWorld * 2.0f;
		m_tex = new BigTexture(bgName, "ground", size);

        // create water pool
        bgColor = Color.valueOf("#D3955F");
        // The texture extents are reduced by 1.3*0.5*ratio (about 0.289) before fitting. The
        // shorter side is mapped to sizeWorld, and m_scale maps those reduced pixels back to world
        // units. Example: a 2000x1000 texture with sizeWorld 10 gives w≈577.8 and h≈288.9, so
        // wt≈57.8 > ht≈28.9, m_scale≈0.0346, worldW=20 and worldH=10.
        float w = m_tex.getWidth()*1.3f*0.5f;
        float h = m_tex.getHeight()*1.3f*0.5f;
        final float ratio = 0.444444444f;
        w = w*ratio;
        h = h*ratio;
        float wt = w / sizeWorld;
        float ht = h / sizeWorld;
        float hwt = h / w;
        float worldW, worldH;
        if(wt < ht) {
            m_scale = 1.0f/wt;
            worldW = sizeWorld;
            worldH = sizeWorld * hwt;
        }else{
            m_scale = 1.0f/ht;
            worldW = sizeWorld / hwt;
            worldH = sizeWorld;
        }
        m_size = new Vector2(worldW, worldH);

        // Non-mini-game levels halve the scale, so the example above ends at about 0.0173.
        m_scale = levelIndex != Const.LevelMiniGame ? m_scale*0.5f : (float)(m_scale*0.7435617589230377);

        // Each case sets the clear colour and the water layout. Levels 0, 1 and 4 pin the water's
        // top edge to size*0.5, the top of the doubled extent. Levels 2 and 3 centre each
        // rectangle on a fractional offset by subtracting half its size.
        switch (levelIndex) {
            case 3:
                bgColor = Color.valueOf("#4F556F");
                worldW = sizeWorld/hwt;
                worldH = sizeWorld * 0.088750f;
                m_waterSize = new Vector2(worldW*0.1135f*2f, worldH*2f);
                m_waterPos = new Vector2(worldW*0.12095201f*2f - m_waterSize.x*0.5f, sizeWorld*0.415878f*2f - m_waterSize.y*0.5f);
                break;
            case 4:
                bgColor = Color.valueOf("#6C6B7E");
                // Level 4 sizes its water from the water texture's own pixels through m_scale, so
                // the rectangle keeps that texture's aspect ratio.
                m_waterSize = new Vector2(m_texWater.getWidth()*0.35f*m_scale*2f, m_texWater.getHeight()*0.35f*m_scale*2f);
                m_waterPos = new Vector2(-sizeWorld/hwt*0.3948f, size*0.5f - m_waterSize.y);
                break;
            case 1:
                bgColor = Color.valueOf("#C3D9EC");
                m_waterSize = new Vector2(sizeWorld/hwt*0.403f, sizeWorld*0.165f);
                m_waterPos = new Vector2(-sizeWorld/hwt*0.128f, size*0.5f - m_waterSize.y);
                break;
            case 0:
                bgColor = Color.valueOf("#D3955F");
                m_waterSize = new Vector2(sizeWorld/hwt*0.905f, sizeWorld*0.176250f);
                // Level 0 has two layers that share one left edge and one top line: a static
                // backdrop at 98% and a shader-animated layer at 86%.
                m_waterSize.scl(0.98f);
                m_waterPos = new Vector2(-sizeWorld/hwt*0.4f, size*0.5f - m_waterSize.y);
                m_waterSizePart2 = new Vector2(sizeWorld/hwt*0.905f, sizeWorld*0.176250f);
                m_waterSizePart2.scl(0.86f);
                m_waterPosPart2 = new Vector2(m_waterPos.x, size*0.5f - m_waterSizePart2.y);
                break;
            case 2:
                // Level 2 loads a second water texture. Each of its two pools is twice
                // 0.24*sizeWorld wide and half as tall.
                m_texWaterPart2 = Customization.getTexture("water_part2_lv" + m_levelIndex);
                m_texWaterPart2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                bgColor = Color.valueOf("#68AF63");
                final float w2 = sizeWorld*0.24f;
                m_waterSize = new Vector2(w2, w2*0.5f);
                m_waterSize.scl(2f);
                m_waterPos = new Vector2(-(sizeWorld/hwt*0.152741f)*2f - m_waterSize.x*0.5f, sizeWorld*0.111437020f*2f - m_waterSize.y*0.5f);

                m_waterSizePart2 = new Vector2(w2, w2*0.5f);
                m_waterSizePart2.scl(2f);
                m_waterPosPart2 = new Vector2((sizeWorld/hwt*0.155138f)*2f - m_waterSizePart2.x*0.5f, sizeWorld*0.171796980f*2f - m_waterSizePart2.y*0.5f);
                break;
            case Const.LevelMiniGame:
                bgColor = Color.valueOf("#875942");
                break;
        }

		// create world
		BodyDef def = new BodyDef();
		def.fixedRotation = true;
		def.active = true;
		def.bullet = false;
		def.allowSleep = true;
		def.gravityScale = 1.0f;
		def.linearDamping = 0.0f;
		def.angularDamping = 0.0f;
		def.type = BodyDef.BodyType.StaticBody;
		// The walls use the half-extents taken here, before m_worldSize is shrunk below; reversing
		// that order would pull the walls inward.
		m_worldSize = new Vector2(size*0.9f, size*hwt*0.9f);

        final float w_2 = m_worldSize.x/2.0f;
        final float h_2 = m_worldSize.y/2.0f;
        // Half-height of the side walls. It uses the full half of the doubled height, not the 90%
        // used for h_2.
        final float wall_2 = size*hwt*0.5f;

        m_worldSize.x = m_worldSize.x * 0.41f;
        m_worldSize.y = m_worldSize.y * 0.56f;

		m_body = World.createBody(def);
		if(m_body!=null){
			// Walls are 60 units thick (half-extent 30). The side walls sit just outside ±w_2 but
			// overlap inward by 5% of wall_2. The top wall sits just above h_2, and the bottom
			// wall is raised by 9% of h_2.
			final float wall = 30.0f;
            final float wall05 = wall_2*0.05f;
			FixtureDef fd = createFixtureDef(wall, wall_2, -w_2-wall+wall05, 0);
			// Only the left wall carries this Ground as user data.
			m_body.createFixture(fd).setUserData(this); // left
			// Box2D copies the shape into the fixture, so each PolygonShape's native memory is
			// released right after createFixture.
			fd.shape.dispose();
			fd = createFixtureDef(wall, wall_2, w_2+wall-wall05, 0);
			m_body.createFixture(fd);
			fd.shape.dispose();
			fd = createFixtureDef(w_2, wall, 0, h_2+wall);
			m_body.createFixture(fd);
			fd.shape.dispose();
			fd = createFixtureDef(w_2, wall, 0, -h_2-wall+h_2*0.09f);
			m_body.createFixture(fd);
			fd.shape.dispose();

            // Every wall fixture gets collision category 1.
            Filter filter = new Filter();
            filter.categoryBits = 1;
            Iterator<Fixture> fixture = m_body.getFixtureList().iterator();
            while (fixture.hasNext()) {
                Fixture dt = fixture.next();
                dt.setFilterData(filter);
            }
		}

        // fish
        Array<TextureAtlas.AtlasRegion> rgFish = Customization.getAtlas().findRegions("fish");
        // Without fish regions or a water rectangle all fish fields stay null, and render skips the fish entirely.
        if(rgFish==null || rgFish.isEmpty() || m_waterPos==null){
            m_animFish = null;
            m_sizeFish = null;
            m_fishPos = null;

        }else {
            // Each frame lasts 0.05 s, and the animation plays once per leap.
            m_animFish = new Animation<TextureRegion>(0.05f, Customization.getAtlas().findRegions("fish"), Animation.PlayMode.NORMAL);
            m_sizeFish = getScaledSize(m_animFish.getKeyFrame(0.0f));
            // Fish start at the water's horizontal centre, 40% of the way up from its bottom.
            m_fishPos = new Vector2(m_waterPos.x + m_waterSize.x*0.5f, m_waterPos.y + m_waterSize.y*0.4f);
        }
        m_fishPosRandom = new Vector2();
        m_stateTime = 0.0f;
        m_timerFish = 0.0f;
        m_flagFish = false;
        m_fishInverse = false;
        m_fishFastCounter = 0;
    }

	/**
	 * hx and hy are half-extents and (x, y) is the box centre in body coordinates. The caller owns
	 * def.shape and must dispose it.
	 */
	private FixtureDef createFixtureDef(float hx, float hy, float x, float y) {
		FixtureDef def = new FixtureDef();
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(hx, hy, new Vector2(x, y), 0.0f);
		def.shape = shape;
		def.friction = 0.01f;
		def.restitution = 0.8f;
		def.density = 50.75f;
		return def;
	}

	/**
	 * Converts a region's pixel size to world units through m_scale and allocates a new vector on
	 * each call.
	 */
	public Vector2 getScaledSize(TextureRegion texture) {
		final Vector2 p = new Vector2();
		p.x = (float)texture.getRegionWidth() * m_scale;
		p.y = (float)texture.getRegionHeight() * m_scale;
		return p;
	}

	public float getScaledSize() {
		return m_scale;
	}

	public void dispose() {
		if(m_body != null)
			m_world.destroyBody(m_body);
	}

    public void render(Batch batch, float delta) {
        if(m_body == null)
            return;
        final Vector2 pos = m_body.getPosition();
        m_time += delta;
        // Subtracts one cycle when the clock passes 2π, keeping the u_time value bounded.
        if(m_time > Math.PI*2)
            m_time -= Math.PI*2;

        // Water is drawn before m_tex in every case, so the background covers it except where the
        // background is transparent. setUniformf needs the program bound, which setShader does
        // while the batch is drawing, so render must run between begin and end.
        switch (m_levelIndex) {
            case 3:
            case 4:
                batch.setShader(shaderProgram);
                shaderProgram.setUniformf("u_time", m_time);
                batch.draw(m_texWater, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                batch.setShader(null);
                m_tex.render(batch, pos);
                break;
            case 1:
                batch.setShader(shaderProgram);
                shaderProgram.setUniformf("u_time", m_time);
                batch.draw(m_texWater, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                batch.setShader(null);
                m_tex.render(batch, pos);
                break;
            case 0:
                batch.draw(m_texWaterBg, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                batch.setShader(shaderProgram);
                shaderProgram.setUniformf("u_time", m_time);
                batch.draw(m_texWater, m_waterPosPart2.x, m_waterPosPart2.y, m_waterSizePart2.x, m_waterSizePart2.y);
                batch.setShader(null);
                m_tex.render(batch, pos);
                m_tex.render(batch, pos);
                break;
            case 2:
                batch.setShader(shaderProgram);
                shaderProgram.setUniformf("u_time", m_time);
                batch.draw(m_texWater, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                // The batch draws queued sprites only when it flushes. Flushing here sends the
                // first pool with the current u_time; without it, both pools would use the
                // m_time+π value set next.
                batch.flush();
                shaderProgram.setUniformf("u_time", (float)(m_time+Math.PI));
                batch.draw(m_texWaterPart2, m_waterPosPart2.x, m_waterPosPart2.y, m_waterSizePart2.x, m_waterSizePart2.y);
                batch.setShader(null);
                m_tex.render(batch, pos);
                break;
            case Const.LevelMiniGame:
                m_tex.render(batch, pos);
                break;
        }

		// fish
		if(m_animFish!=null){

			m_timerFish += delta;
			// A leap starts at 10 s. Outside a burst, the timer restarts at a random 0–7 s, so
			// leaps come 3–10 s apart. Such a leap has a 20% chance to start a burst, and each of
			// the following five leaps schedules the next one only 2 s later (timer reset to 8).
			if(m_timerFish >= 10.0f) {
                if(m_fishFastCounter==0) {
                    if(Math.random()>0.8f)
                        m_fishFastCounter = 5;
                    m_timerFish = (float)Math.random()*7.0f;
                }else{
                    m_fishFastCounter--;
                    m_timerFish = 8.0f;
                }
                m_flagFish = true;
                // The x offset lies within ±7.5% of the water width, and the y offset moves the
                // fish down by up to 15% of the water height. 40% of leaps are mirrored.
                m_fishPosRandom.x = (float)Math.random()*0.15f*m_waterSize.x - m_waterSize.x*0.075f;
                m_fishPosRandom.y = -(float)Math.random()*0.15f*m_waterSize.y;
                m_fishInverse = Math.random() > 0.6f;
            }
			if(m_flagFish) {
				m_stateTime += delta;
				// The region is copied so that flipping does not alter the atlas frame shared by
				// the animation.
				TextureRegion frame = new TextureRegion(m_animFish.getKeyFrame(m_stateTime, false));
                frame.flip(m_fishInverse, false);
				batch.draw(frame, m_fishPos.x-m_sizeFish.x*0.5f + m_fishPosRandom.x, m_fishPos.y + m_fishPosRandom.y, m_sizeFish.x, m_sizeFish.y);
				// Once the single pass ends, the fish hides and its clock resets for the next
				// leap.
				if(m_animFish.isAnimationFinished(m_stateTime)){
					m_flagFish = false;
					m_stateTime = 0.0f;
				}
			}
		}
    }

	/**
	 * Returns the stored vector itself, so a caller that modifies it changes this Ground's value.
	 */
	public Vector2 getWorldSize() {
		return m_worldSize;
	}

    public Color getColor() {
        return bgColor;
    }

    /**
     * Uses a default radius of 1.
     */
    public boolean checkVisible(Vector2 pos) {
        return m_camera.checkVisible(pos, 1f);
    }

    public boolean checkVisible(Vector2 pos, float r) {
        return m_camera.checkVisible(pos, r);
    }

    public float getCellSize() {
        return 1.5f;
    }
}
