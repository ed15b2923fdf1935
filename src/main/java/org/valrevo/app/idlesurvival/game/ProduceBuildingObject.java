/*
 * Runs a Smelter or Forge that turns two input resources from shared storage into one output
 * resource through a timed queue. addToProcess takes inputs and queues items. update ticks once
 * per accumulated second of world time, and each tick lets updateMining move one finished item
 * from the queue to the output count. forceProcess and offlineRevenue finish queued items early.
 * Changes to the output count mostly go through setCount, which notifies both callbacks and
 * refreshes the action icon. setTransparent and render drive a fade-in, loop and fade-out
 * animation cycle and the sound volume while work goes on.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;

import java.util.ArrayList;
import java.util.Arrays;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class ProduceBuildingObject extends BuildingObject implements BuildingObject.ExtImageCallback {
    private final Const.StorageCallback m_storageCallback;
    private final ProduceBuildingCallback m_produceBuildingCallback;
    private final Const.ObjType m_resType;
    /**
     * Seconds left to show the working animation; setTransparent(true) re-arms it to 2 and render
     * counts it down by dt.
     */
    private float m_fireTime;
    /**
     * Accumulates world time so update can run whole one-second production ticks.
     */
    private float m_miningTime;
    /**
     * True while idle; it lets setTransparent start the fade-in or fade-out only once per change
     * between idle and working.
     */
    private boolean m_flagTransparent;
    private float m_volume;
    /**
     * Plays the building sound at a quarter of m_volume on every "activate_sound" event; it
     * listens on the building skeleton and, for a Forge, also on the character image.
     */
    AnimationState.AnimationStateAdapter m_adapter = new AnimationState.AnimationStateAdapter() {
        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            super.event(entry, event);
            if (event.getData().getName().equals("activate_sound"))
                Customization.sound().playFx(ProduceBuildingObject.this.m_sound, m_volume * 0.25f);
        }
    };
    /**
     * Animation phase: -1 none, 0 fade-in requested, 1 action loop, 2 fade-out requested, 3 fading
     * out, 4 back to the default animation; render advances it when the current track completes.
     */
    private int m_currentState;
    private int m_levelLast;
    private Animation m_actionAnim;
    private Animation m_actionFadeInAnim;
    private Animation m_actionFadeOutAnim;
    private float m_gemPriceRate;
    private int m_gemPrice;
    /**
     * m_count is stored output, m_countProgress is queued items, m_timeProgress is seconds left on
     * the current item, and m_timeResAmount is seconds per item.
     */
    private int m_count;
    private int m_maxCount;
    private int m_countProgress;
    private int m_maxCountProgress;
    private int m_countPerTap;
    private Const.Resource m_firstRes;
    private Const.Resource m_secondRes;
    private int m_timeProgress;
    private int m_timeResAmount;
    private boolean m_auto;
    private SoundHelper.SoundId m_sound;
    private Vector2 m_resViewPos;

    private ExtImage m_extImageCharacter;
    private boolean m_globalSkillBlacksmithOffer;
    private Map.GlobalSkill m_globalSkill;

    public interface ProduceBuildingCallback {
        void produceBuildingChange(Const.ObjType objType);

        void produceBuildingIconChange(Const.ObjType objType, boolean show);
    }

    public ProduceBuildingObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String info, int level,
                                 Const.StorageCallback storageCallback, ProduceBuildingCallback produceBuildingCallback,
                                 Map.GlobalSkill globalSkill) {
        super(id, objType, world, pos, ground, null, level);
        m_globalSkill = globalSkill;
        m_storageCallback = storageCallback;
        m_produceBuildingCallback = produceBuildingCallback;
        m_fireTime = 0;
        m_miningTime = 0;
        m_flagTransparent = true;

        if (m_skeleton != null)
            m_animationState.addListener(m_adapter);

        m_volume = 1;

        // With -1 the switch in render matches no case, so no work animation plays until
        // setTransparent requests one.
        m_currentState = -1;
        m_levelLast = -1;
        m_gemPriceRate = 0.1f;

        m_gemPrice = 0;
        m_count = 0;
        m_countProgress = 0;
        m_countPerTap = 1;
        m_timeProgress = 0;
        m_timeResAmount = 10;
        m_auto = false;

        // The output type is fixed here: a Smelter makes Metal, a Forge makes Detail, and any
        // other type is rejected.
        switch (objType) {
            case Smelter:
                m_resType = Const.ObjType.Metal;
                break;
            case Forge:
                m_resType = Const.ObjType.Detail;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + objType);
        }

        if (info == null)
            setCount(0);

        loadState(info);
    }

    /**
     * Derives limits from per-player object properties, falling back to the given defaults; levels
     * 0 and 1 both give levelAdd 0. At level 3 (levelAdd 2) with defaults: cap 20 + 30*2 = 80
     * before the location multiplier, queue cap 10 + 10*2 = 30, and 20 - 1*2 = 18 seconds per
     * item.
     */
    private void loadConfig() {
        int levelAdd = Math.max(0, m_level - 1); // level 0 -- off

        m_maxCount = Const.getObjPropI(m_playerId, "cap", 20);
        m_maxCount += Const.getObjPropI(m_playerId, "rate_cap", 30) * levelAdd;
        // The index is clamped to 4, so the multiplier table is read at index 4 at most.
        m_maxCount *= Const.LocationMultiplier[Math.min(4, Customization.getDefaultRes())];

        m_maxCountProgress = Const.getObjPropI(m_playerId, "cap_process", 10);
        m_maxCountProgress += Const.getObjPropI(m_playerId, "rate_cap_process", 10) * levelAdd;

        m_countPerTap = Const.getObjPropI(m_playerId, "count_per_tap", 1);

        Const.Resource firstRes, secondRes;
        switch (m_objType) {
            case Smelter:
                firstRes = new Const.Resource(Const.ObjType.Ore, 1);
                secondRes = new Const.Resource(Const.ObjType.Wood, 1);
                break;
            case Forge:
                firstRes = new Const.Resource(Const.ObjType.Metal, 1);
                secondRes = new Const.Resource(Const.ObjType.Wood, 1);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + m_objType);
        }

        m_firstRes = Const.getObjPropR(m_playerId, "first_res_amount", firstRes);
        m_secondRes = Const.getObjPropR(m_playerId, "second_res_amount", secondRes);

        m_timeResAmount = Const.getObjPropI(m_playerId, "time_amount_sec", 20);
        m_timeResAmount -= Const.getObjPropI(m_playerId, "rate_time_amount_sec", 1) * levelAdd;

        m_gemPriceRate = Const.getObjPropF(m_playerId, "gem_price_rate", 0.1f);

        // Re-clamps the current count to the new cap and republishes it.
        if (m_storageCallback != null)
            setCount(m_count);
    }

    public boolean isFull() {
        return m_count >= m_maxCount;
    }

    /**
     * Adds a share of the cap without ever lowering the count. With count 10, cap 80 and percent
     * 0.25: 10 + 20 = 30, kept between 10 and 80.
     */
    public void setFull(float percent) {
        int count = m_count;
        count += m_maxCount * percent;
        count = Math.min(m_maxCount, count);
        count = Math.max(m_count, count);
        setCount(count);
    }

    /**
     * Converts elapsed seconds into whole finished items. With time 50 and 20 seconds per item, 2
     * items finish; a queue of 5 drops to 3, the output gains 2 and 2 is returned. A queue of 2 or
     * fewer is finished entirely.
     */
    public int offlineRevenue(int time) {
        if (time > 0 && m_countProgress > 0) {
            int countTotal = m_countProgress;
            int countTime = time / m_timeResAmount;
            if (countTime >= countTotal) {
                // The whole queue is finished at once, with no gem price charged.
                finishQueue();
                return countTotal;
            } else {
                setCountProgress(countTotal - countTime);
                setCount(m_count + countTime);
                return countTime;
            }
        } else
            return 0;
    }

    /**
     * Clamps to 0..m_maxCount, pushes the value to storage and the building callback, then
     * refreshes the icon.
     */
    private void setCount(int value) {
        m_count = MathUtils.clamp(value, 0, m_maxCount);
        m_storageCallback.resourceCountChange(m_resType, m_count, m_maxCount, false, false);
        m_produceBuildingCallback.produceBuildingChange(m_resType);
        updateIcon();
    }

    private void updateIcon() {
        // The icon shows only when output plus queue leaves room, no item is being timed, and the
        // building is built.
        boolean show = ((m_count + m_countProgress) < m_maxCount) && (m_timeProgress <= 0) && (m_level > 0);
        m_produceBuildingCallback.produceBuildingIconChange(m_objType, show);
    }

    /**
     * Returns 4 if the recipe has a zero amount, 2 if output plus queue is at the cap, 1 if the
     * inputs are short, 3 if the queue is full, and 0 once items are queued. With 2 Ore + 1 Wood
     * per item, 7 ore, 5 wood and one per tap, needAdd is min(3, 5) = 3, then 1, so 2 ore and 1
     * wood are charged.
     */
    public int addToProcess() {
        int firstResCount = m_storageCallback.getResource(m_firstRes.type);
        int secondResCount = m_storageCallback.getResource(m_secondRes.type);

        // Checking the amounts first keeps the divisions below off zero; with the blacksmith
        // offer, the second resource is neither needed nor divided.
        if (m_firstRes.count != 0 && (m_globalSkillBlacksmithOffer || m_secondRes.count != 0)) {
            int maxAdd = m_maxCount - (m_count + m_countProgress);
            if (maxAdd <= 0)
                return 2;

            int needAdd = firstResCount / m_firstRes.count;
            // The offer drops the second input from the limit, and from the charge below.
            if (!m_globalSkillBlacksmithOffer)
                needAdd = Math.min(needAdd, secondResCount / m_secondRes.count);

            needAdd = Math.min(maxAdd, needAdd);
            if (needAdd <= 0)
                return 1;

            needAdd = Math.min(needAdd, m_countPerTap);
            needAdd = Math.min(needAdd, m_maxCountProgress - m_countProgress);

            if (needAdd > 0) {
                m_storageCallback.getResource(m_firstRes.type, m_firstRes.count * needAdd);
                if (!m_globalSkillBlacksmithOffer)
                    m_storageCallback.getResource(m_secondRes.type, m_secondRes.count * needAdd);
                setCountProgress(Math.min(m_countProgress + needAdd, m_maxCountProgress));
                // The timer starts only when idle, so adding to a running queue does not restart
                // the current item.
                if (m_timeProgress <= 0)
                    m_timeProgress = m_timeResAmount;
                m_produceBuildingCallback.produceBuildingChange(m_resType);
                return 0;
            } else
                return 3;
        } else
            return 4;
    }

    /**
     * Floats a count icon over the building, at the level's res_view point when setLevel found
     * one, or else just above the body centre.
     */
    private void addIcon(int count) {
        if (m_resViewPos == null)
            m_extendDrawObject.addShowResIcon(m_resType, new Vector2(0, 0.1f), ExtDraw.Anchor.BodyCenter, true, count, 1.2f, 0.4f);
        else
            m_extendDrawObject.addShowResIcon(m_resType, m_resViewPos, ExtDraw.Anchor.ObjectCenter, true, count, 1.2f, 0.4f);
    }

    /**
     * Returns the gem price it finished the queue at, or 0 when there is nothing to finish or no
     * price; no gems are taken here.
     */
    public int forceProcess() {
        if (m_countProgress <= 0 || m_gemPrice <= 0)
            return 0;
        // price is taken before the progress reset clears it
        int gemPrice = m_gemPrice;
        finishQueue();
        return gemPrice;
    }

    /** Moves every queued item to the output at once. */
    private void finishQueue() {
        m_timeProgress = 0;
        setTransparent(false);
        int addCount = m_countProgress;
        setCountProgress(0);
        setCount(m_count + addCount);
        addIcon(addCount);
    }

    /**
     * The gem price is recomputed on every queue change as items × seconds per item × rate, then
     * truncated: 3 × 18 × 0.1 = 5.4 gives 5.
     */
    private void setCountProgress(int value) {
        m_countProgress = value;
        m_gemPrice = (int) (m_countProgress * m_timeResAmount * m_gemPriceRate);
    }

    public int getCountRes() {
        return m_count;
    }

    public int getCountResMax() {
        return m_maxCount;
    }

    public int getProgressCountRes() {
        return m_countProgress;
    }

    public int getProgressCountResMax() {
        return m_maxCountProgress;
    }

    /**
     * m_timeProgress counts down, so this gives the seconds already spent on the current item.
     */
    public int getTimeProgress() {
        return m_timeResAmount - m_timeProgress;
    }

    public int getTimeProgressMax() {
        return m_timeResAmount;
    }

    public int getFirstResCount() {
        return m_firstRes.count;
    }

    public int getSecondResCount() {
        return m_secondRes.count;
    }

    public int getGemPrice() {
        return m_gemPrice;
    }

    public boolean getOfferOwned() {
        return m_globalSkillBlacksmithOffer;
    }

    public boolean getAuto() {
        return m_auto;
    }

    public void setAuto(boolean value) {
        m_auto = value;
    }

    /**
     * Hands out up to count items of the output, never more than is stored. It returns null only
     * when the stock is empty and the requested type is the output type. It changes m_count
     * directly and notifies only when a storage callback exists.
     */
    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, Const.ObjType objType, BaseObject object) {
        if (m_count <= 0 && m_resType == objType)
            return null;
        if (count > m_count)
            count = m_count;

        int value = Math.max(0, count);
        m_count -= value;
        if (m_storageCallback != null) {
            m_storageCallback.resourceCountChange(m_resType, m_count, m_maxCount, false, false);
            m_produceBuildingCallback.produceBuildingChange(m_resType);
            updateIcon();
        }

        return new Utils.Pair<>(m_resType, count);
    }

    /**
     * Keys: 2 output count, 3 auto flag, 4 queue size, 5 item timer. saveState writes 5 after 4,
     * so a saved timer replaces the full-length one that key 4 starts.
     */
    @Override
    protected boolean loadParam(int id, String value) {
        if (id == 2)
            setCount(Utils.parseInt(value));
        if (id == 3)
            m_auto = Utils.parseInt(value) != 0;
        if (id == 4) {
            setCountProgress(Math.max(0, Utils.parseInt(value)));
            if (m_countProgress > 0 && m_timeProgress <= 0)
                m_timeProgress = m_timeResAmount;
        }
        if (id == 5)
            m_timeProgress = Utils.parseInt(value);
        return super.loadParam(id, value);
    }

    @Override
    public String saveState() {
        // Appends "#key=value" pairs that loadParam reads back.
        return super.saveState() + "#2=" + m_count + "#3=" + (m_auto ? "1" : "0") + "#4="
                + m_countProgress + "#5=" + m_timeProgress;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * One production tick. With 18 seconds per item and 2 queued, the first item lands after 18
     * ticks and the timer restarts. The second lands after 36, and the timer then stays at 0. An
     * empty queue zeroes the timer without producing anything.
     */
    private void updateMining() {
        if (m_timeProgress <= 0)
            return;
        m_timeProgress--;
        if (m_countProgress <= 0)
            m_timeProgress = 0;

        boolean processFinish = false;
        if (m_timeProgress <= 0) {
            processFinish = true;
            setCountProgress(m_countProgress - 1);
            if (m_countProgress > 0)
                m_timeProgress = m_timeResAmount;
            setCount(m_count + 1);
            addIcon(1);
        }

        // A running timer keeps re-arming the working animation; a stopped one starts the
        // fade-out.
        setTransparent(m_timeProgress <= 0 ? false : true);

        // a finished item already notified through setCount
        if (!processFinish)
            m_produceBuildingCallback.produceBuildingChange(m_resType);
    }

    /**
     * Mirrors the global blacksmith offer. Gaining it switches the skeleton to the "character"
     * skin when that skin exists, and the character image is enabled only while the offer is held.
     */
    @Override
    public void update(float worldTime, float speed) {
        super.update(worldTime, speed);

        if (m_globalSkillBlacksmithOffer != m_globalSkill.blacksmithOffer) {
            m_globalSkillBlacksmithOffer = m_globalSkill.blacksmithOffer;
            Skin skin = m_skeleton.getData().findSkin("character");
            if (m_globalSkillBlacksmithOffer && skin != null)
                m_skeleton.setSkin(skin);

            if (m_extImageCharacter != null)
                m_extImageCharacter.setDisable(!m_globalSkillBlacksmithOffer);
        }

        m_miningTime += worldTime;
        // At most one tick per call: a worldTime of 3.5 runs one tick and leaves 2.5 for later
        // calls.
        if (m_miningTime > 1) {
            m_miningTime -= 1;

            // Auto mode works only with the offer, and tries to queue items before each tick.
            if (m_globalSkillBlacksmithOffer && m_auto)
                addToProcess();
            updateMining();
        }
    }

    @Override
    public void render(Batch batch, SkeletonRenderer renderer, float dt) {
        super.render(batch, renderer, dt);

        // When the fire timer runs out the building counts as idle and the volume returns to full.
        if (m_fireTime <= 0) {
            setTransparent(false);
            m_volume = 1;
        } else
            m_fireTime -= dt;

        // Phases advance only while no craft object is ready to build; phase 1 replays the action
        // animation each time it completes.
        if (m_craftObject == null || !m_craftObject.isReadyToBuild()) {
            if (m_animationState.getCurrent(0).isComplete()) {
                switch (m_currentState) {
                    case 0:
                        m_animationState.setAnimation(0, m_actionFadeInAnim, false);
                        m_currentState = 1;
                        break;
                    case 1:
                        m_animationState.setAnimation(0, m_actionAnim, false);
                        break;
                    case 2:
                        m_animationState.setAnimation(0, m_actionFadeOutAnim, false);
                        m_currentState = 3;
                        break;
                    case 3:
                        setAnimation();
                        m_currentState = 4;
                        break;
                }
            }
        }

        // The Forge character plays the location's work animation during phase 1. Otherwise
        // MathUtils.random(2) picks 0, 1 or 2, so idle_1 plays one time in three and idle_0 two
        // times in three.
        if (m_extImageCharacter != null) {
            if (m_extImageCharacter.getAnimationState().getCurrent(0).isComplete()) {
                if (m_currentState == 1) {
                    int location = Customization.getCurLocation();
                    m_extImageCharacter.startAnimation("animation_" + location, false);
                } else {
                    if (MathUtils.random(2) == 0)
                        m_extImageCharacter.startAnimation("idle_1", false);
                    else
                        m_extImageCharacter.startAnimation("idle_0", false);
                }
            }
        }
    }

    /**
     * Called back by the extra image to play the building sound at a quarter of the current
     * volume.
     */
    @Override
    public void animationFrame() {
        Customization.sound().playFx(m_sound, m_volume * 0.25f);
    }

    /**
     * true marks work: it re-arms the 2-second fire timer and, on the first call after idle,
     * refreshes the icon and requests fade-in. false, once after work, refreshes the icon and
     * requests fade-out. Repeated true calls lower the volume in steps of 0.025, from 1 down to
     * about 0.1 after 36 calls.
     */
    private void setTransparent(boolean value) {
        if (value) {
            if (m_level > 0) {
                m_fireTime = 2;
                if (m_flagTransparent) {
                    updateIcon();
                    m_flagTransparent = false;
                    if (m_skeleton != null && m_actionAnim != null) {
                        if (m_craftObject == null || !m_craftObject.isReadyToBuild()) {
                            // Clearing the last animation name lets the base class set an
                            // animation again after the work cycle.
                            m_animLastName = null;
                            m_currentState = 0;
                        }
                    }
                }
            }
            if (m_volume > 0.1f)
                m_volume -= 0.025f;
        } else {
            if (!m_flagTransparent) {
                updateIcon();
                m_flagTransparent = true;
                if (m_skeleton != null)
                    m_currentState = 2;
            }
        }
    }

    /**
     * After the base level change, it finds the character image and shows the tutorial hand until
     * hideHand clears its flag. It then reloads the config and reads the res_view point. On a new
     * nonzero level it loads that level's animations and sound events.
     */
    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        m_extImageCharacter = m_extImage.get("build_forge_character");
        if (m_extImageCharacter != null) {
            m_extImageCharacter.setDisable(!m_globalSkillBlacksmithOffer);
            m_extImageCharacter.getAnimationState().getData().setDefaultMix(0.3f);
        }

        if (m_objType == Const.ObjType.Smelter && m_level > 0) {
            if (Const.UnitInfo.getBoolean("KeyTutorSmelter1", true)) {
                showHand();
            }
        } else if (m_objType == Const.ObjType.Forge && m_level > 0) {
            if (Const.UnitInfo.getBoolean("KeyTutorForge1", true)) {
                showHand();
            }
        }

        loadConfig();

        Vector2 resView = m_geom.getType2(m_level, "res_view");
        if (resView != null) {
            m_resViewPos = new Vector2(resView);
            // Shifts res_view to object-centred coordinates with y flipped: (0.7, 0.2) becomes
            // (0.2, 0.3).
            m_resViewPos.x -= 0.5f;
            m_resViewPos.y = 0.5f - m_resViewPos.y;
        }

        // m_levelLast keeps the events from being added again when the level has not changed.
        if (m_level > 0 && m_level != m_levelLast) {
            m_levelLast = m_level;
            m_actionAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_animation");
            m_actionFadeInAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_fade_in");
            m_actionFadeOutAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_fade_out");

            switch (m_objType) {
                case Smelter:
                    // Each of the three work animations gets an "activate_sound" event at 0.01 s,
                    // so the adapter plays the sound as each one starts.
                    addEvent("activate_sound", 0.01f, m_actionFadeInAnim);
                    addEvent("activate_sound", 0.01f, m_actionAnim);
                    addEvent("activate_sound", 0.01f, m_actionFadeOutAnim);
                    m_sound = SoundHelper.SoundId.SoundSmelter;
                    break;
                case Forge:
                    m_sound = SoundHelper.SoundId.SoundForge;
                    // The Forge sound comes from the character instead: events at 0.35 s and 1.95
                    // s of its location animation, heard through the adapter added here.
                    if (m_extImageCharacter != null) {
                        m_extImageCharacter.startAnimation("idle_0", false);
                        m_extImageCharacter.getAnimationState().addListener(m_adapter);
                        SkeletonData skeletonData = m_extImageCharacter.getAnimationState().getData().getSkeletonData();
                        Animation animation = skeletonData.findAnimation("animation_" + Customization.getCurLocation());
                        if (animation != null) {
                            ArrayList<Utils.Pair<String, Float>> addEventList = new ArrayList<>(Arrays.asList(
                                    new Utils.Pair<>("activate_sound", 0.35f),
                                    new Utils.Pair<>("activate_sound", 1.95f)
                            ));
                            Utils.addEvent(addEventList, skeletonData, animation);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When the base call returns null, the building enters its working state, and the null is
     * replaced with (1, false).
     */
    @Override
    public Utils.Pair<Integer, Boolean> putValue(int count, Const.ObjType objType, boolean symplify, boolean demolished) {
        Utils.Pair<Integer, Boolean> ret = super.putValue(count, objType, symplify, demolished);
        if (m_level >= 0 && ret == null)
            setTransparent(true);
        if (ret == null)
            ret = new Utils.Pair<>(1, false);
        return ret;
    }

    /**
     * Stores the tutorial flag as false so that setLevel does not show the hand again.
     */
    @Override
    public void hideHand() {
        if (m_objType == Const.ObjType.Smelter)
            Const.UnitInfo.putBoolean("KeyTutorSmelter1", false);
        else
            Const.UnitInfo.putBoolean("KeyTutorForge1", false);
        super.hideHand();
    }
}
