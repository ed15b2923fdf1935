/*
 * Offers to upgrade one character's specialization in exchange for gems. setSpec stores the
 * character, computes the gem price, puts it on the buy button and rebuilds the window through the
 * inherited createContent. initContent stacks a background, a description, a gem counter and a
 * character card, with the buy button on a row below. Clicking buy either sends the player to the
 * gem shop or closes the window and asks the game state for the upgrade, reporting the spend only
 * when the upgrade's result is positive.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class WindowUpgradeForGems extends UiWindows2 {
    /**
     * Only setSpec writes these; m_spec and m_specLevel go to upgradeCharacter, and m_variant
     * picks the unit info and is passed to the quest window on close.
     */
    private int m_spec, m_specLevel, m_upgradeLevelCount, m_variant;
    /**
     * Gem price of the upgrade; it stays 100 until setSpec recomputes it.
     */
    private int m_needGemsCount = 100;

    private final UiShopButton m_butUpgrade = new UiShopButton("", Const.textTitleColor);
    /**
     * Assigned after the button listener is built, which is fine because that listener reads it
     * only when clicked.
     */
    private final UiResourceView m_gemsCount;

    public WindowUpgradeForGems() {
        m_butUpgrade.setType(UiShopButton.Type.Gem);
        m_butUpgrade.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Uses a strict comparison, so a balance exactly equal to the price is enough to
                // buy.
                if (m_needGemsCount > m_gemsCount.getRes()) {
                    m_gemsCount.notifyValue();
                    m_callback.action(Customization.IdElement.EButtonShop, Element.EventType.Click, new Variant("Gems"), new Variant());
                    return;
                }
                // The window is closed before the upgrade is attempted, so it closes even when
                // upgradeCharacter returns a result of zero or less.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                // The fst field of the returned pair must be positive for the spend event and the
                // analytics event to fire.
                if (Customization.get().getGame().getMap().getGameState().upgradeCharacter(m_spec, m_specLevel, false).fst > 0) {
                    m_callback.action(Customization.IdElement.EWindowUpgradeForGems, Element.EventType.Click, new Variant(m_needGemsCount), new Variant());
                    Customization.getA().fbEvent("ev_upgrade_for_gems");
                }
            }
        });
        
        m_gemsCount = new UiResourceView("0", UiResourceView.TypeRes.GemAll);
        m_gemsCount.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButtonShop,  Element.EventType.Click, new Variant("Gems"), new Variant());
            }
        });
    }

    @Override
    protected void butCloseClick() {
        super.butCloseClick();
        // After the normal close, a quest window event is sent with the value 4 and the stored
        // variant.
        m_callback.action(Customization.IdElement.EWindowQuest, Element.EventType.Click, new Variant(4), new Variant(m_variant));
    }

    @Override
    protected void initContent(Table mainTable, Widget contTable) {
        Stack stack = new Stack(); 
        TextureRegion bg = Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg");
        // The empty image is larger than the background region by 35% of the counter's width and
        // 60% of its height, which leaves room for the counter pinned at the top right.
        UiEmptyImage back = new UiEmptyImage(bg.getRegionWidth() + m_gemsCount.getImageBg().getPrefWidth() * 0.35f, 
                bg.getRegionHeight() + m_gemsCount.getImageBg().getPrefHeight() * 0.6f, Scaling.fit);
        
        stack.add(back);
        Vector2 bgSize = Utils.sizeRate(back, contTable);
        mainTable.add(stack).grow().width(Utils.CVal.percentWidth(bgSize.x, contTable)).height(Utils.CVal.percentHeight(bgSize.y, contTable));
        
        Image bgImg = new Image(bg);
        bgImg.setScaling(Scaling.fit);
        Vector2 size = Utils.sizeRate(bgImg, back);
        
        Table t = new Table();
        stack.add(t);
        t.add(bgImg).grow().width(Utils.CVal.percentWidth(size.x, back)).height(Utils.CVal.percentHeight(size.y, back));

        t = new Table();
        stack.add(t);
        
        UiLabel dscrTxt = new UiLabel(TR.get(Customization.TRKey.StrWindowUpgradeForGemsDscr), Const.textColor);
        dscrTxt.setWrap(true, 0.2f);
        // The description starts 13% down the back area and gets 90% of its width and 30% of its
        // height.
        t.add(dscrTxt).grow().top().padTop(Utils.CVal.percentHeight(0.13f, back)).
                width(Utils.CVal.percentWidth(0.9f, back)).height(Utils.CVal.percentHeight(0.3f, back));

        t = new Table();
        stack.add(t);
        
        bgSize = Utils.sizeRate(m_gemsCount.getImageBg(), back);
        t.add(m_gemsCount).grow().top().right().width(Utils.CVal.percentWidth(bgSize.x, back)).height(Utils.CVal.percentHeight(bgSize.y, back));
        
        t = new Table();
        Table contT = new Table();
        // The character card area starts 39% down and takes 74% of the width and half the height
        // of the back area.
        t.add(contT).grow().top().padTop(Utils.CVal.percentHeight(0.39f, back)). 
                width(Utils.CVal.percentWidth(0.74f, back)).height(Utils.CVal.percentHeight(0.5f, back));
        stack.add(t);

        createCharacterView(contT, m_variant, back, m_upgradeLevelCount);
        
        mainTable.row();
        
        bgSize = Utils.sizeRate(m_butUpgrade.getImageBg(), contTable);
        
        t = new Table();
        t.add(m_butUpgrade).grow().width(Utils.CVal.percentWidth(bgSize.x, contTable)).height(Utils.CVal.percentHeight(bgSize.y, contTable));
        
        mainTable.add(t).grow().bottom();
    }
    
    /**
     * Static and driven only by its parameters, so it reads no window state; back is the widget
     * that every percentage here is measured against.
     */
    public static void createCharacterView(Table contT, int m_variant, Widget back, int upgradeLevelCount) {
        Const.UnitInfo info = Const.units.getInfo(m_variant);
        String icon;
        // Each of the four rarities maps to its own background region, and any other type throws.
        switch (info.type) {
            default -> throw new IllegalStateException("Unexpected value: " + info.type);
            case Legends -> icon = "ui_roulette_character_legendary_bg";
            case Epic -> icon = "ui_roulette_character_epic_bg";
            case Rare -> icon = "ui_roulette_character_rare_bg";
            case Common -> icon = "ui_roulette_character_common_bg";
        }
                
        Image bgImg = new Image(Customization.getAtlas("static_ui").findRegion(icon));
        bgImg.setScaling(Scaling.fit);

        Vector2 size, bgSize = new Vector2(Utils.sizeRate(bgImg, back));
        
        Stack stack = new Stack();
        
        Image img = new Image(Customization.getAtlas("static_ui").findRegion(info.icon));
        img.setScaling(Scaling.fit);
        
        size = Utils.sizeRate(img, back);
        // character icon is drawn at a fraction of its natural size on top of the rarity background
        size.scl(0.5f * (float) Math.pow((double) (1 / 0.91f), 1));
        Table t = new Table();
        t.add(img).grow().width(Utils.CVal.percentWidth(size.x, back)).height(Utils.CVal.percentHeight(size.y, back));
        
        stack.add(bgImg);
        stack.add(t);
        
        Utils.Pair sd = info.getSkillDescr();
        WindowsNewCharacter.Spec spec = new WindowsNewCharacter.Spec(false, (String) sd.snd, Const.specToStr(info.specialization), info.type, info.getLevel(), info.getSkillValue(), upgradeLevelCount, true);
        size = Utils.sizeRate(spec.m_imageBg, back);
        
        t = new Table();
        // The icon stack and the spec panel share one row, both aligned to the bottom.
        t.add(stack).grow().bottom().width(Utils.CVal.percentWidth(bgSize.x, back)).height(Utils.CVal.percentHeight(bgSize.y, back));
        // The spec panel is drawn at 63% of its background size.
        t.add(spec).grow().bottom().width(Utils.CVal.percentWidth(size.x * 0.63f, back)).height(Utils.CVal.percentHeight(size.y * 0.63f, back));
        
        // The row height is 64% of the spec panel's height, slightly more than the 63% used for
        // the panel itself.
        contT.add(t).grow().height(Utils.CVal.percentHeight(size.y * 0.64f, back));
    }

    public void setGemsCount(int gemsCount) {
        m_gemsCount.setRes(gemsCount);
    }

    public void setSpec(int spec, int specLevel, int upgradeLevelCount, int variant) {
        m_spec = spec;
        m_specLevel = specLevel;
        m_upgradeLevelCount = upgradeLevelCount;
        m_variant = variant;
        
        float levelCount = upgradeLevelCount;
        // The float product is truncated toward zero by the cast, so a sum of 0.7 would become 0;
        // Math.max then raises the price to at least 1 gem.
        m_needGemsCount = Math.max(1, (int) (Const.UnitInfo.getDifficulty(false) * levelCount * Const.RateUpgradeForGems + levelCount * Const.ConstUpgradeForGems));
        
        // The button label shows only the numeric price.
        m_butUpgrade.setText("" + m_needGemsCount);
        // The content is rebuilt on each call, so the layout reflects the variant and level count
        // that were just set.
        createContent(1737, TR.get(Customization.TRKey.StrUpgradeAbility));
    }
}
