/*
 * Tracks one build or upgrade order on a target building. It counts wood, gold and one custom
 * resource delivered toward a build-menu item's costs, becomes ready once all are met, then
 * accumulates build progress until the item's level is raised. Resources arrive through addRes and
 * progress through building, while offlineRevenue simulates both for elapsed offline time. Each
 * change is pushed to a UiProgressBuild bar. saveState and fromString convert the order to and
 * from a seven-field '#'-separated string so it can be reattached to its building after loading.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.MathUtils;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.UiProgressBuild;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.SoundHelper;

public class CraftObject {
    private UiProgressBuild m_progressBuild;
    private int wood, gold, customRes;
    private int woodMax, goldMax;
    /**
     * Cost in the custom resource: its type and required count.
     */
    private final Const.Resource customResMax;

    /**
     * Extra build time derived from total cost; building adds it to Const.SpeedBuild.
     */
    private float m_speedByResource;

    public WindowCraftBuild.UiScrollPanel.ScrollItem m_itemBuildMenu;

    private boolean m_isReadyToBuild, m_isBuildComplete;
    private float m_buildProgress;
    public BuildingObject target;
    private Const.ObjType m_tool;

    private boolean m_soundCraft = false;

    /**
     * Writes seven fields, each followed by '#': item type ordinal, target player id, wood, gold,
     * custom count, tool ordinal or -1, and build progress. The trailing separator adds no field
     * when the string is split.
     */
    public String saveState() {
        StringBuilder sb = new StringBuilder();
        sb.append(m_itemBuildMenu.getType().ordinal()).append("#");
        sb.append(target.m_playerId).append("#");
        sb.append(wood).append("#");
        sb.append(gold).append("#");
        sb.append(customRes).append("#");
        sb.append(m_tool == null ? "-1" : m_tool.ordinal()).append("#");
        sb.append(m_buildProgress).append("#");
        return sb.toString();
    }

    public static CraftObject fromString(String s, WindowCraftBuild windowCraftBuild, Map map, UiProgressBuild progressBuild) {
        if (s != null) {
            String[] curObjectSplit = s.split("#");
            // Any other field count is not a saved craft, and null is returned.
            if (curObjectSplit.length == 7) {
                try {
                    int type = Integer.parseInt(curObjectSplit[0]);
                    if ((type >= 0) && (type <= Const.ObjType.values().length)) {
                        CraftObject c;
                        WindowCraftBuild.UiScrollPanel.ScrollItem item = windowCraftBuild.getItem(Const.ObjType.values()[type]);
                        // The target is looked up by its saved player id; if none is found, obj is
                        // null and nothing is restored.
                        BuildingObject obj = (BuildingObject) map.getObject(Integer.parseInt(curObjectSplit[1]));
                        int woodCount = Integer.parseInt(curObjectSplit[2]);
                        int goldCount = Integer.parseInt(curObjectSplit[3]);
                        int resCount = Integer.parseInt(curObjectSplit[4]);
                        Const.ObjType tool = null;
                        {
                            int t = Integer.parseInt(curObjectSplit[5]);
                            if (t >= 0 && t <= Const.ObjType.values().length)
                                tool = Const.ObjType.values()[t];
                        }
                        float buildProgress = Float.parseFloat(curObjectSplit[6]);
                        if (obj != null && item != null) {
                            // The constructor reattaches the craft to its target and may pull
                            // resources from storage; the saved counts and progress then overwrite
                            // those values.
                            c = new CraftObject(progressBuild, item, obj, tool);
                            c.customRes = resCount;
                            // A restored craft keeps its saved resource counts, so checkResource
                            // marks it ready to build only once they are full.
                            c.wood = woodCount;
                            c.gold = goldCount;
                            c.m_buildProgress = buildProgress;
                            c.checkResource();
                            return c;
                        }
                    }
                } catch (Exception ex) {
                    // malformed saved state: nothing is restored
                }
            }
        }
        return null;
    }

    public CraftObject(UiProgressBuild progressBuild, WindowCraftBuild.UiScrollPanel.ScrollItem itemBuildMenu, BuildingObject target, Const.ObjType tool) {
        m_progressBuild = progressBuild;
        m_itemBuildMenu = itemBuildMenu;
        this.target = target;
        m_tool = tool;

        wood = 0;
        gold = 0;
        customRes = 0;
        this.woodMax = m_itemBuildMenu.getWood();
        this.goldMax = m_itemBuildMenu.getGold();
        this.customResMax = m_itemBuildMenu.getCustomRes();

        //check storage pick
        if (target.m_objType == Const.ObjType.WoodStorage) {
            // A storage target hands over up to the full cost from its stock at once. For example,
            // 30 stored against a cost of 50 gives wood 30, with 20 still needed.
            StorageObject obj = (StorageObject) target;
            int woodVal = Math.min(obj.m_count, woodMax);
            if (woodVal > 0) {
                obj.getValue(woodVal, null, null);
                wood = woodVal;
            }
        }
        if (target.m_objType == Const.ObjType.GoldStorage) {
            StorageObject obj = (StorageObject) target;
            int goldVal = Math.min(obj.m_count, goldMax);
            if (goldVal > 0) {
                obj.getValue(goldVal, null, null);
                gold = goldVal;
            }
        }

        // Build time grows with total cost. With BuildProgressLock the rate is cut to 67%, which
        // lengthens this time.
        m_speedByResource = (woodMax + goldMax + customResMax.count) / (Const.BuildProgressLock ? Const.SpeedBuildResourceRate*0.67f : Const.SpeedBuildResourceRate);
        m_isReadyToBuild = false;
        m_isBuildComplete = false;
        m_buildProgress = 0;
        target.setCraft(this, tool);
        updateRes();

        //if not needed - then build
        if ((woodMax <= 0) && (goldMax <= 0) && (customResMax.count <= 0)) {
            target.removeTransparent();
            checkResource();
        }
    }

    public int getNeedWood() {
        return woodMax - wood;
    }
    public int getNeedGold() {
        return goldMax - gold;
    }
    public Const.Resource getNeedCustomRes() {
        return new Const.Resource(customResMax.type, customResMax.count - customRes);
    }
    public int getNeedRes(Const.ObjType resType) {
        switch (resType) {
            case Wood: return getNeedWood();
            case Gold: return getNeedGold();
            default:
                // A type other than wood or gold counts only if it matches the custom resource
                // type; otherwise nothing is needed.
                if (resType == customResMax.type) return getNeedCustomRes().count;
                break;
        }
        return 0;
    }
    public Const.ShopType getChest() {
        return m_itemBuildMenu.getChest();
    }
    public WindowCraftBuild.HeroUpgradeOffer getOffer() {
        return m_itemBuildMenu.getOffer();
    }

    private void updateRes() {
        m_progressBuild.setProgress(wood, gold, customRes, woodMax, goldMax, customResMax.count);
        m_progressBuild.setMode(m_isReadyToBuild);
    }

    private void checkResource() {
        //if enough - enable building
        if ((wood >= woodMax) && (gold >= goldMax) && (customRes >= customResMax.count) && !m_isReadyToBuild) {
            m_isReadyToBuild = true;
            m_progressBuild.setProgressBuild(0);
        }
        updateRes();
    }

    /**
     * Returns whether there was room before adding. The amount is clamped to the cost, so any
     * surplus is dropped: wood 45 of 50 plus 10 gives 50 and true. Other types are ignored, but
     * the target still loses transparency and the bar refreshes.
     */
    public boolean addRes(int count, Const.ObjType objType) {
        boolean res = false;
        if (objType == Const.ObjType.Wood) {
             res = wood<woodMax;
             wood = Math.min(woodMax, wood + count);
        } else
        if (objType == Const.ObjType.Gold) {
            res = gold<goldMax;
            gold = Math.min(goldMax, gold + count);
        } else
        if (objType == customResMax.type) {
            res = customRes<customResMax.count;
            customRes = Math.min(customResMax.count, customRes+count);
        }
        target.removeTransparent();
        checkResource();
        return res;
    }

    public Const.ObjType getTool() { return m_tool; }

    public int getNewLevel() { return m_itemBuildMenu.getLevel(); }
    public int building(int speed) {
        // Each call adds speed divided by total build time. If SpeedBuild plus m_speedByResource
        // is 100, a speed of 5 adds 0.05.
        float endTime = Const.SpeedBuild + m_speedByResource;
        m_buildProgress += ((float)speed) / endTime;

        // The crafting sound starts on the first build call and plays until completion or dispose.
        if (m_soundCraft == false) {
            m_soundCraft = true;
            Customization.sound().playFx(SoundHelper.SoundId.SoundCraftingTool, true);
        }

        //if complete - set pos
        if ((m_buildProgress >= 1) && (m_isBuildComplete == false)) {
            Customization.sound().stopFx(SoundHelper.SoundId.SoundCraftingTool);
            Customization.sound().playFx(SoundHelper.SoundId.SoundBuildingComplete);

            m_isBuildComplete = true;
            target.setCraft(null, null);
            m_itemBuildMenu.setLevel(m_itemBuildMenu.getLevel()+1);
            Customization.getA().fbProgress(m_itemBuildMenu.getType().name(), String.valueOf(m_itemBuildMenu.getLevel()), String.valueOf(Customization.getCurLocation()), "completed");
        }

        m_progressBuild.setProgressBuild(m_buildProgress);
        // Returns the speed used, capped at the whole build time.
        return Math.min(speed, (int) endTime);
    }

    public float getBuildProgress() {
        return MathUtils.clamp(m_buildProgress, 0.0f, 1.0f);
    }
    public boolean isReadyToBuild() {
        return m_isReadyToBuild;
    }
    public boolean isBuildComplete() {
        return m_isBuildComplete;
    }

    /**
     * Turns elapsed offline time into deliveries. Each wood takes 7 divided by the worker boost
     * (at least 1), and each gold takes 8. With boost 2 and deltaTime 100, 28 wood go to the
     * target, and if 20 were needed, 70 is subtracted, leaving 30 for gold. What remains builds at
     * half rate, each returned unit costing 4, and the remainder, which can be negative, is
     * returned.
     */
    public int offlineRevenue(int deltaTime, float workerBoost) {
        int speed = 7;
        int speedGold = 8;

        workerBoost = Math.max(1, workerBoost);

        if (deltaTime > 0) {
            int wood = getNeedWood();
            float cur_speed = Math.max(1, speed / workerBoost);
            target.putValue((int) (deltaTime / cur_speed), Const.ObjType.Wood, false, false);
            deltaTime -= wood * cur_speed;
        }

        if (deltaTime > 0) {
            int gold = getNeedGold();
            float cur_speed_gold = Math.max(1, speedGold / workerBoost);
            target.putValue((int)(deltaTime / cur_speed_gold), Const.ObjType.Gold, false, false);
            deltaTime -= gold * cur_speed_gold;
        }

        if (isReadyToBuild())
            deltaTime -= building((deltaTime/2))*4;

        return deltaTime;
    }

    public boolean getSoonComplete() {
        // True when at least 70% of the combined cost is gathered and building has not gone far:
        // under BuildProgressLock, progress is below 0.3; otherwise, the craft is not yet ready to
        // build.
        return ((woodMax + goldMax + customResMax.count)*0.7f <= wood + gold + customRes)&&((Const.BuildProgressLock) ? (m_buildProgress < 0.3f) : !isReadyToBuild());
    }

    public void dispose() {
        // Stops the looping crafting sound in case the craft is discarded before completion.
        Customization.sound().stopFx(SoundHelper.SoundId.SoundCraftingTool);
    }
}
