/*
 * Keeps one resource type in a building, counting stored units in m_count against a capacity that
 * comes from the subclass's per-level table, times a multiplier, times the global skill's
 * storageCapacity. putValue, getValue and setFull change the count, report it through the storage
 * callback and refresh which resource pieces are shown. setLevel collects those pieces: skeleton
 * slots whose names start with "res_", and manual images whose keys start with a digit. update
 * counts down a temporary capacity bonus and recomputes capacity when the bonus runs out or the
 * global skill value changes. The count is saved as parameter 2, ahead of the base state.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import java.util.ArrayList;
import java.util.Collection;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.WindowQuest;
import org.valrevo.utils.Utils;

abstract public class StorageObject extends BuildingObject
{
    private static class StorageItem
    {
        public TextureRegion tex;
        public Vector2 pos;
        public Vector2 size;

        public StorageItem(TextureRegion a_tex, Vector2 a_pos, Vector2 a_size)
        {
            tex = a_tex;
            pos = a_pos;
            size = a_size;
        }
    }

    /**
     * Manual images whose key starts with a digit, collected in setLevel and drawn by renderItem
     * in map iteration order, the first ones first.
     */
    private Collection<ExtImage> m_items;
    /**
     * Pairs of a "res_" slot and each default-skin attachment for that slot; while null,
     * updateItemRes does nothing.
     */
    private Collection<Utils.Pair<Slot, Attachment>> m_itemsInternal;

    private final boolean m_flagRenderItem;
    protected TextureRegion m_texBroadside;
    protected int m_count;
    protected int m_capacity;
    private Const.StorageCallback m_storageCallback;
    private float m_timeRewardX3Capacity; // < 0 - not connected with time // == 0 - normal // > 0 - x3 capacity per time
    private Map.GlobalSkill m_globalSkill;

    /**
     * Skill multiplier last applied by setCapacity; update compares it with the live value to know
     * when capacity must be recomputed.
     */
    private float m_globalSkillStorageCapacity; // internal

    protected StorageObject(int a_id, Const.ObjType a_type, World a_world, Vector2 a_pos, Ground a_ground, String a_state
            , int a_nLevel, Const.StorageCallback a_storageCallback, Map.GlobalSkill a_globalSkill
            , boolean a_flagRenderItem)
    {
        super(a_id, a_type, a_world, a_pos, a_ground, null, a_nLevel);

        m_flagRenderItem = a_flagRenderItem;
        m_globalSkill = a_globalSkill;

        m_storageCallback = a_storageCallback;
        m_capacity = 0;
        m_count = 0;
        // -999 means no bonus timer; update treats any value above it that is not positive as a
        // bonus that just ended.
        m_timeRewardX3Capacity = -999.0f;

        m_globalSkillStorageCapacity = m_globalSkill.storageCapacity;

        // Runs after the fields are set, because loadParam writes m_count.
        loadState(a_state);
    }

    @Override
    protected boolean loadParam(int a_id, String a_param)
    {
        switch (a_id)
        {
            // Parameter 2 is the stored count; a value that is not a number fails the parameter
            // without passing it on, while a valid one still goes to the base class.
            case 2:
                try
                {
                    m_count = Integer.parseInt(a_param);
                } catch (NumberFormatException e)
                {
                    return false;
                }
                break;
        }

        return super.loadParam(a_id, a_param);
    }

    @Override
    public String saveState()
    {
        // Written under the same id 2 that loadParam reads.
        String sResult = "2=" + m_count + "#";
        sResult += super.saveState();

        return sResult;
    }

    abstract protected Const.ObjType getResourceType();

    public int getNeedRes()
    {
        // Zero, not negative, when the count is above capacity, for example after a bonus ends.
        return Math.max(0, m_capacity - m_count);
    }

    protected void renderItem(Batch a_spriteBatch, SkeletonRenderer a_skeletonRenderer, float a_deltaTime)
    {
        if (m_items.size() > 0)
        {
            int nCount = m_items.size();
            // All images show at 60% fill: with 10 images, capacity 100 and count 30, 10 * 30 / 60
            // = 5 are drawn.
            int nCountVisible = (int) ((float) nCount * ((float) m_count / ((float) m_capacity * 0.6f)));
            // Low levels show one image per stored unit instead.
            if (m_level <= 3)
                nCountVisible = m_count;

            if(m_count>0 && nCountVisible == 0)
                nCountVisible = 1;

            int index = 0;
            for (ExtImage item : m_items)
            {
                index++;
                if (index > nCountVisible)
                    break;

                item.render(a_spriteBatch, a_skeletonRenderer, a_deltaTime);
            }
        }
    }

    @Override
    public void render(Batch a_spriteBatch, SkeletonRenderer a_skeletonRenderer, float a_deltaTime)
    {
        super.render(a_spriteBatch, a_skeletonRenderer, a_deltaTime);

        Vector2 pos = m_body.getPosition();

        if (m_flagRenderItem)
            renderItem(a_spriteBatch, a_skeletonRenderer, a_deltaTime);

        // draw board
        if (m_texBroadside != null)
        {
            float sx = m_size.x * m_sizeRate.x;
            float sy = m_size.y * m_sizeRate.y;

            // Centred on the body when the offset is 0.5, and shifted by the offset's distance
            // from 0.5 times the unscaled size otherwise.
            a_spriteBatch.draw(m_texBroadside
                    , pos.x - sx * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x
                    , pos.y - sy * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y
                    , sx, sy);
        }
    }

    @Override
    public void update(float a_stepTime, float a_totalTime)
    {
        // A positive timer counts down. On the first frame it is no longer positive it is reset to
        // -999 and capacity is recomputed with multiplier 1, which drops the bonus.
        if (m_timeRewardX3Capacity > 0)
        {
            m_timeRewardX3Capacity -= a_stepTime;
        } else if (m_timeRewardX3Capacity > -999.0f)
        {
            m_timeRewardX3Capacity = -999.0f;
            setCapacity(1.0f);
        }
        else if(m_globalSkillStorageCapacity != m_globalSkill.storageCapacity)
            setCapacity(1.0f);

        super.update(a_stepTime, a_totalTime);
    }

    @Override
    public Utils.Pair<Integer, Boolean> putValue(int a_nValue, Const.ObjType a_type, boolean a_flagTaskUpdate, boolean a_flagDeposit)
    {
        // A non-null result from the base class is returned unchanged. Otherwise the result
        // reports the requested amount and false, even if less was stored.
        Utils.Pair<Integer, Boolean> result = super.putValue(a_nValue, a_type, a_flagTaskUpdate, a_flagDeposit);
        if (result == null)
        {
            result = new Utils.Pair<>(a_nValue, false);

            // Only a built storage accepts its own resource type.
            if (m_level > 0 && a_type == getResourceType())
            {
                if(a_flagTaskUpdate)
                {
                    switch (a_type)
                    {
                        case Wood: Customization.get().getGameMenu().questAddPart(WindowQuest.Task.GetWood, a_nValue); break;
                        case Food: Customization.get().getGameMenu().questAddPart(WindowQuest.Task.GetFood, a_nValue); break;
                        case Gold: Customization.get().getGameMenu().questAddPart(WindowQuest.Task.GetGold, a_nValue); break;
                        case Ore: Customization.get().getGameMenu().questAddPart(WindowQuest.Task.GetOre, a_nValue); break;
                    }
                }

                // Clamped to free space and to zero for negative amounts: capacity 100, count 90,
                // put 25 adds 10.
                m_count += Math.max(0, Math.min(a_nValue, m_capacity - m_count));
                if(m_storageCallback != null)
                    m_storageCallback.resourceCountChange(getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0, false);

                updateItemRes();
            }
        }

        return result;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int a_nValue, Const.ObjType a_type, BaseObject a_emptyObj)
    {
        if(isEmpty())
            return null;

        // Taking 10 from a count of 7 removes and returns 7; a negative request removes nothing
        // but is returned as given.
        if (a_nValue > m_count)
            a_nValue = m_count;

        m_count -= Math.max(0, a_nValue);
        if(m_storageCallback != null)
            m_storageCallback.resourceCountChange(getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0, false);

        updateItemRes();

        return new Utils.Pair<>(getResourceType(), a_nValue);
    }

    @Override
    public void setLevel(int a_nLevel)
    {
        super.setLevel(a_nLevel);

        // Rebuilt on every level change, so it stays empty at level 0 or below.
        m_items = new ArrayList<>();

        if (m_level <= 0)
        {
            // Level 0 or below keeps the previous capacity and shows no board.
            m_texBroadside = null;
            return;
        }
        else
        {
            m_texBroadside = Customization.getAtlas(m_atlasName).findRegion(m_texName + "_1" + "_lv" + m_level);
            setCapacity(1.0f);
        }

        if(m_skeleton != null)
        {
            m_itemsInternal = new ArrayList<>();
            for(Slot slot : m_skeleton.getSlots())
            {
                // Only slots named with "res_" contribute, and each default-skin attachment
                // belonging to such a slot is paired with it.
                if(slot.getData().getName().startsWith("res_"))
                {
                    for(Skin.SkinEntry skinEntry : m_skeleton.getData().getDefaultSkin().getAttachments())
                    {
                        if(skinEntry.getSlotIndex() == slot.getData().getIndex())
                            m_itemsInternal.add(new Utils.Pair<>(slot, skinEntry.getAttachment()));
                    }
                }
            }

            if(m_itemsInternal.isEmpty())
                m_itemsInternal = null;
        }

        for (java.util.Map.Entry<String, ExtImage> element : m_extImageManual.entrySet())
        {
            if(Character.isDigit(element.getKey().charAt(0)))
                m_items.add(element.getValue());
        }

        updateItemRes();
    }

    private void updateItemRes()
    {
        if(m_itemsInternal == null || m_level <= 0)
            return;

        // Divides before multiplying: with 20 slots, max level 10 and level 4, 20 / 10 * 4 = 8
        // slots are usable. Visibility then scales to full at 60% fill, is count / 3 for levels up
        // to 3, and is capped at the usable slots.
        int nCount = m_itemsInternal.size() / m_maxLevel * m_level ;
        int nCountVisible = (int) ((float) nCount * ((float) m_count / ((float) m_capacity * 0.6f)));
        if (m_level <= 3)
            nCountVisible = m_count / 3;

        if(m_count>0 && nCountVisible == 0)
            nCountVisible = 1;

        if(nCountVisible > nCount)
            nCountVisible = nCount;

        int index = 0;
        for (Utils.Pair<Slot, Attachment> element : m_itemsInternal)
        {
            index++;
            // Slots beyond the visible count lose their attachment, so shrinking the count hides
            // pieces again.
            if (index > nCountVisible)
                element.fst.setAttachment(null);
            else
                element.fst.setAttachment(element.snd);
        }
    }

    public boolean isFull()
    {
        return m_count >= m_capacity;
    }

    public boolean isEmpty()
    {
        return m_count == 0;
    }

    public boolean checkFill(float a_rate)
    {
        // Strictly above the fraction: with capacity 100 and rate 0.5, a count of 50 is false.
        return m_count > m_capacity * a_rate;
    }

    public void setFull(float a_rate)
    {
        // Adds rate times capacity, capped at capacity, and never lowers a count already above it:
        // capacity 200, count 50, rate 0.5 gives 150.
        m_count = Math.max(m_count, Math.min(m_capacity, (int) (m_count + a_rate * m_capacity)));

        if(m_level > 0 && m_storageCallback != null)
            m_storageCallback.resourceCountChange(getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0, false);

        updateItemRes();
    }

    public void setExtendCapacity(float a_timeReward, float a_capacity)
    {
        // Keeps the longer of the remaining and the new bonus time; the new multiplier applies at
        // once.
        m_timeRewardX3Capacity = Math.max(a_timeReward, m_timeRewardX3Capacity);
        setCapacity(a_capacity);
    }

    private void setCapacity(float a_capacity)
    {
        // The assignment also records the skill value, so update stops recomputing. For example, a
        // table value of 500, multiplier 3 and skill 1.2 give 1800.
        a_capacity *= m_globalSkillStorageCapacity = m_globalSkill.storageCapacity; // add global skill bonus

        // Levels beyond the table keep the previous capacity.
        if (m_level > 0 && m_level <= getStorageCapacity().length)
            m_capacity = (int) (getStorageCapacity()[m_level - 1] * a_capacity);

        if(m_level > 0 && m_storageCallback != null)
            m_storageCallback.resourceCountChange(getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0, false);

        updateItemRes();
    }

    abstract protected int[] getStorageCapacity();
}
