/*
 * Holds Gold, Wood, Food and Ore amounts for a crate on the map, with a cached total. The
 * constructor's airdrop type selects the first resource; amounts can be topped up later, restored
 * from state parameter 7 and withdrawn through getValue, which reports each change to the callback
 * and starts a fade-out deletion once the crate is empty. render plays a 0.6 second drop of the
 * crate onto its shadow and then falls back to the superclass drawing. From the eighth registered
 * user onward the crate is busy, and once it is emptied it stays busy.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.EnumMap;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class AirdropObject extends StaticObject {

    public interface AirdropCallback {
        /**
         * Receives the current count map, or null when the crate empties or is disposed.
         */
        void airdropCountChange(java.util.Map<Const.ObjType, Integer> count);
    }

    private AirdropCallback m_airdropCallback;
    private TextureRegion m_texShadow;

    /**
     * Elapsed drop-animation time, held at 0.6 once the drop ends.
     */
    private float m_showTime;
    private boolean m_busy;
    private int m_busyCount;

    /**
     * Sum of all four counts, recomputed by calcAll or increased directly by add.
     */
    private int m_countAll;
    private java.util.Map<Const.ObjType, Integer> m_count;
    /**
     * Set by a top-up, so the crate already on the ground is drawn under the falling one and the
     * drop ends at 80 percent of its time.
     */
    private boolean m_flagDraw;
    /**
     * When loadState returns true the first landing is silent; every later landing plays the
     * sound.
     */
    private boolean m_flagPlaySound;

    public AirdropObject(int id, Const.ObjType type, World world, Vector2 pos, Ground ground, String strState, int amount, AirdropCallback listener) {
        // The superclass always gets the Airdrop type; the passed type only chooses which resource
        // the initial amount goes to.
        super(id, Const.ObjType.Airdrop, world, pos, ground, 1);

        m_airdropCallback = listener;

        m_count = new EnumMap<>(Const.ObjType.class);

        m_busy = false;
        m_busyCount = 0;

        // All four entries start at zero so that add and getValue can unbox them without a null
        // check.
        Integer count = 0;
        m_count.put(Const.ObjType.Gold, count);
        m_count.put(Const.ObjType.Wood, count);
        m_count.put(Const.ObjType.Food, count);
        m_count.put(Const.ObjType.Ore, count);
        m_countAll = 0;

        add(type, amount);

        m_flagDraw = false;
        // Falls back to the static_game atlas when the current atlas has no cargo region.
        TextureAtlas.AtlasRegion tex = Customization.getAtlas().findRegion("cargo");
        if (tex == null) {
            tex = Customization.getAtlas("static_game").findRegion("cargo");
        }
        {
            Vector2 size = new Vector2(0.5f, 0.43f);
            createBody(pos, size, 0.65f, BodyDef.BodyType.StaticBody, tex);
        }

        m_texShadow = Customization.getAtlas("static_game").findRegion("cargo_shadow");

        m_showTime = 0;
        // Loading runs after the counts exist, because parameter 7 overwrites them and recomputes
        // the total.
        m_flagPlaySound = !loadState(strState);
    }

    private void calcAll() {
        m_countAll = 0;

        for (Integer ab : m_count.values()) {
            m_countAll += ab;
        }
    }

    @Override
    protected boolean loadParam(int index, String strParam) {
        boolean bRes = true;
        // Parameter 7 holds wood-food-gold-ore, so "5-0-12-3" gives a total of 20; any other part
        // count fails and skips the superclass parsing.
        if (index == 7) {
            if (m_count != null) {
                String list[] = strParam.split("-");
                if (list.length != 4) {
                    bRes = false;
                } else {
                    m_count.put(Const.ObjType.Wood, Utils.parseInt(list[0]));
                    m_count.put(Const.ObjType.Food, Utils.parseInt(list[1]));
                    m_count.put(Const.ObjType.Gold, Utils.parseInt(list[2]));
                    m_count.put(Const.ObjType.Ore, Utils.parseInt(list[3]));
                    calcAll();
                }
            }
        }
        if (bRes) {
            bRes = super.loadParam(index, strParam);
        }
        return bRes;
    }

    @Override
    public String saveState() {
        String strWorkerCount = String.valueOf(m_count.get(Const.ObjType.Wood)) + "-" + String.valueOf(m_count.get(Const.ObjType.Food)) + "-" + String.valueOf(m_count.get(Const.ObjType.Gold)) + "-" + String.valueOf(m_count.get(Const.ObjType.Ore));
        String str = super.saveState();
        // Written in the same wood-food-gold-ore order that loadParam reads, placed before the
        // superclass state.
        return "7=" + strWorkerCount + "#" + str;
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float delta) {
        if (m_delete) {
            return;
        }

        if (m_deleteProcess) {
            if (m_transparency > 0) {
                // Once emptied, the crate fades at 2 units of transparency per second and is
                // marked deleted when it reaches zero.
                m_transparency = Math.max(0, m_transparency - delta * 2f);
            }

            if (m_transparency <= 0) {
                m_delete = true;
            }
            super.render(batch, skeletonRenderer, delta);
            return;
        }

        float time = 0.6f;

        if (m_showTime < time) {
            m_showTime += delta;

            float showTime01 = Math.min(1f, m_showTime / time);
            float rate = 1f - showTime01;

            if (m_flagDraw) {
                super.render(batch, skeletonRenderer, delta);
            }

            Vector2 pos = m_body.getPosition();

            float width = m_size.x * m_sizeRate.x;
            float height = m_size.y * m_sizeRate.y;

            // rate falls from 1 to 0, so the crate starts 1.3 crate heights above its resting
            // spot; at 0.3 seconds it is 0.65 heights up, and the shadow shifts by half that
            // offset in x and three quarters in y.
            float offs = rate * m_size.y * 1.3f;

            batch.draw(m_texShadow, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x + offs * 0.5f, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y + offs * 0.75f, width, height);
            batch.draw(m_textureRegion, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y + offs, width, height);

            // On landing, the shadow becomes the regular one, and a zero withdrawal either reports
            // the counts to the callback or, for an empty crate, starts deletion.
            if (m_showTime >= time || (m_flagDraw && m_showTime >= time * 0.8f)) {
                m_showTime = time;
                m_textureShadow = m_texShadow;
                getValue(0, Const.ObjType.Wood, null);
                if (m_flagPlaySound) {
                    Customization.sound().playFx(SoundHelper.SoundId.SoundAirdropDown);
                }

                m_flagPlaySound = true;
            }
        } else {
            super.render(batch, skeletonRenderer, delta);
        }
    }

    @Override
    public boolean isBusy(boolean forBuild) {
        // The forBuild argument is ignored.
        return m_busy;
    }

    @Override
    public void addBusy() {
        m_busyCount++;
        if (!m_busy && m_busyCount >= 8) {
            m_busy = true;
        }
    }

    @Override
    public void remBusy() {
        m_busyCount--;
        // Busy is cleared only while resources remain, so an emptied crate stays busy.
        if (m_busy && m_busyCount < 8 && m_countAll > 0) {
            m_busy = false;
        }
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int freeSpace, Const.ObjType type, BaseObject user) {
        Utils.Pair<Const.ObjType, Integer> res = null;

        // A crate already fading out, or a request with no type, gives nothing.
        if (m_deleteProcess || type == null) {
            return null;
        }

        if (m_countAll <= 0) {
            m_deleteProcess = true;
            m_busy = true;
            m_airdropCallback.airdropCountChange(null);
            return res;
        }

        int count = m_count.get(type);
        // The request is clamped to what is left: with 10 in store, asking for 4 leaves 6 and
        // returns 4, while asking for 15 leaves 0 and returns 10.
        if (freeSpace > count) {
            freeSpace = count;
        }

        count -= Math.max(0, freeSpace);

        m_count.put(type, count);

        calcAll();
        if (m_countAll <= 0) {
            m_deleteProcess = true;
            m_busy = true;
            m_airdropCallback.airdropCountChange(null);
        } else {
            m_airdropCallback.airdropCountChange(m_count);
        }

        res = new Utils.Pair<Const.ObjType, Integer>(type, freeSpace);

        return res;
    }

    private void add(Const.ObjType type, int count) {
        Const.ObjType type2 = null;
        // Only the four airdrop types map to a resource; any other type adds nothing.
        switch (type) {
            case AirdropGold:
                type2 = Const.ObjType.Gold;
                break;
            case AirdropFood:
                type2 = Const.ObjType.Food;
                break;
            case AirdropOre:
                type2 = Const.ObjType.Ore;
                break;
            case AirdropWood:
                type2 = Const.ObjType.Wood;
                break;
            default:
                break;
        }

        if (type2 != null) {
            m_count.put(type2, m_count.get(type2) + count);
            m_countAll += count;
        }
    }

    public void add(int count, Const.ObjType type) {
        // A top-up restarts the drop animation with the existing crate drawn underneath.
        m_flagDraw = true;
        add(type, count);
        m_showTime = 0;
    }

    public boolean checkRes(Const.ObjType type) {
        // True while any of that resource remains.
        return m_count.get(type) > 0;
    }

    @Override
    public void dispose() {
        if (m_airdropCallback != null) {
            // Listeners are told the crate is gone before the superclass disposes it.
            m_airdropCallback.airdropCountChange(null);
        }
        super.dispose();
    }
}
