/*
 * Shows a character card when a unit is obtained or upgraded. setCharacter rebuilds a layered
 * stack with the rarity background, a spinning effect image, the unit icon, its name, its skill
 * description and a Spec panel of level and skill percentage. The icon starts black. showEffect
 * starts an animation that draw advances each frame, lightening the icon. When the animation stops
 * updating, draw fires one particle flash with a sound, but only if setCharacter armed it. The
 * close button reports through the window callback.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class WindowsNewCharacter extends UiWindows {
    /**
     * A Stack of the background image, a title label and one or two stat columns. Every size is a
     * fraction of m_imageBg, so the whole panel scales with that image.
     */
    public static class Spec extends Stack {
        public final Image m_imageBg;

        /**
         * flagNew selects the "new" background and a single column of width fraction 0.9.
         * Otherwise two columns of 0.45 show the values before and after an upgrade. add says
         * whether level and skillValue are the starting point (true: the after column adds levels)
         * or the result (false: the before column subtracts them).
         */
        public Spec(boolean flagNew, String icon, String spec, Const.CharacterType type, int level, int skillValue, int levels, boolean add) {
            String name = null;
            if (flagNew) {
                name = TR.get(Customization.TRKey.StrNew);
                m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_new_character_new_bg"));
            } else {
                name = TR.get(Customization.TRKey.StrUpgrade2);
                m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_new_character_upgrade_bg"));
            }
            m_imageBg.setScaling(Scaling.fit);
            add(m_imageBg);
            final UiLabel labelName = new UiLabel(name, Const.textColor);
            labelName.setWrap(false, 0.5f);
            labelName.setFontAutoSize(true);
            Table tableName = new Table();
            tableName.add(labelName).grow().top().padTop(Utils.CVal.percentHeight(0.00964697f, m_imageBg)).width(Utils.CVal.percentWidth(0.662116f, m_imageBg)).
                    height(Utils.CVal.percentHeight(0.175287f, m_imageBg));
            add(tableName);
            if (flagNew) {
                final Table specNew = addWidgets(0.9f, 0.764368f, icon, spec, level, skillValue);
                Table tableSpecNew = new Table();
                tableSpecNew.add(specNew).grow().top().padTop(Utils.CVal.percentHeight(0.211294f, m_imageBg)).width(Utils.CVal.percentWidth(0.91f, m_imageBg)).
                        height(Utils.CVal.percentHeight(0.764368f, m_imageBg));
                add(tableSpecNew);
            } else {
                // skill percent gained per upgrade level
                final int SKILL_LEVEL = switch (type) {
                    case Rare, Epic -> 15;
                    case Legends -> 20;
                    default -> 10;
                };
                // Example with add false, Epic, level 5, skillValue 60 and levels 2: the before
                // column shows level 3 and 60 - 15*2 = 30%, and the after column shows level 5 and
                // 60%.
                final Table specNew, specUpgrade;
                if (add) {
                    specNew = addWidgets(0.45f, 0.764368f, icon, spec, level, skillValue);
                    specUpgrade = addWidgets(0.45f, 0.764368f, icon, spec, level + levels, skillValue + SKILL_LEVEL * levels);
                } else {
                    specNew = addWidgets(0.45f, 0.764368f, icon, spec, level - levels, skillValue - SKILL_LEVEL * levels);
                    specUpgrade = addWidgets(0.45f, 0.764368f, icon, spec, level, skillValue);
                }
                Table tableSpecUpgrade = new Table();
                tableSpecUpgrade.add(specNew).grow().top().padTop(Utils.CVal.percentHeight(0.211294f, m_imageBg)).width(Utils.CVal.percentWidth(0.46f, m_imageBg)).
                        height(Utils.CVal.percentHeight(0.764368f, m_imageBg));
                tableSpecUpgrade.add(specUpgrade).grow().top().padTop(Utils.CVal.percentHeight(0.211294f, m_imageBg)).width(Utils.CVal.percentWidth(0.46f, m_imageBg)).
                        height(Utils.CVal.percentHeight(0.764368f, m_imageBg));
                add(tableSpecUpgrade);
            }
        }

        /**
         * Builds one column of rows: an optional icon, then the spec name, the level and the skill
         * percentage. wW is each text row's width fraction and wH the column's total height
         * fraction. The height left after the icon is divided by 4.2, so the three text rows share
         * about 3/4.2 of it. Example without an icon: h = (0.764368 - 0.2) / 4.2 ≈ 0.1344.
         */
        private Table addWidgets(float wW, float wH, String icon, String spec, int titleLevel, int titleSkill) {
            Table tableNew = new Table();
            float height = 0.2f;
            float h = (wH - 0.2f) / 4.2f;
            Image imageIcon;
            if (icon != null) {
                imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(icon));
                Vector2 sizeIcon = Utils.sizeRate(imageIcon, m_imageBg);
                imageIcon.setScaling(Scaling.fit);
                tableNew.add(imageIcon).grow().width(Utils.CVal.percentWidth(sizeIcon.x, m_imageBg)).
                        height(Utils.CVal.percentHeight(sizeIcon.y, m_imageBg));
                // With an icon, its real height rate replaces the default 0.2, and the text row
                // height is recomputed from it.
                height = sizeIcon.y;
                h = (wH - height) / 4.2f;
            }
            tableNew.row();
            final UiLabel labelSpec = new UiLabel(spec, Const.textColor);
            labelSpec.setFontAutoSize(true);
            tableNew.add(labelSpec).grow().width(Utils.CVal.percentWidth(wW, m_imageBg)).
                    height(Utils.CVal.percentHeight(h, m_imageBg));
            tableNew.row();
            UiLabel widget = new UiLabel(TR.get(Customization.TRKey.StrLevel2) + " " + titleLevel, Const.textColor);
            tableNew.add(widget).grow().width(Utils.CVal.percentWidth(wW, m_imageBg)).
                    height(Utils.CVal.percentHeight(h, m_imageBg));
            tableNew.row();
            widget = new UiLabel(titleSkill + "%", Const.textColor);
            tableNew.add(widget).grow().width(Utils.CVal.percentWidth(wW, m_imageBg)).
                    height(Utils.CVal.percentHeight(h, m_imageBg));
            return tableNew;
        }
    };

    /**
     * Empty image with the content background's proportions. It stays the bottom layer of the
     * content stack and is the reference for every size fraction in setCharacter.
     */
    private final UiEmptyImage m_imageContent;
    /**
     * Rebuilt from scratch on each setCharacter call.
     */
    private final Stack m_stackContentInternal;
    private final UiAnimation m_animation;
    /**
     * Armed by setCharacter and cleared by draw when the flash starts, so each setCharacter yields
     * at most one flash.
     */
    private boolean m_flagEffect = false;
    /**
     * Rotated a little every frame in draw while set.
     */
    private Image m_imageEffect = null;
    /**
     * Null until setCharacter runs; draw skips the animation and flash logic while it is null.
     */
    private Image m_imageIcon;
    private String m_itemName = null;
    /**
     * Stays -1 until setCharacter is first called.
     */
    private int m_variant = -1;
    private ParticleEffect m_particleEffect = null;

    /**
     * Lays out the fixed frame. The outer sizing image is as tall as the content background plus
     * twice the close button's height, leaving room below the content. The button is padded to
     * 82.5% of that height. setSize to the preferred size gives the window its size before any
     * parent layout.
     */
    public WindowsNewCharacter() {
        final UiButton buttonClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        buttonClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonClose.isDisabled()) {
                    return;
                }
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });
        final TextureRegion regionBg = Customization.getAtlas("static_ui").findRegion("ui_new_character_content_bg_common");
        final UiEmptyImage imageBg = new UiEmptyImage(regionBg.getRegionWidth(), regionBg.getRegionHeight() + buttonClose.getImageBg().getPrefHeight() * 2, Scaling.fit);
        m_imageContent = new UiEmptyImage(regionBg.getRegionWidth(), regionBg.getRegionHeight(), Scaling.fit);
        final Table tableBgButton = new Table();
        Vector2 sizeBg = Utils.sizeRate(buttonClose.getImageBg(), imageBg);
        tableBgButton.add(buttonClose).grow().padTop(Utils.CVal.percentHeight(0.825f, imageBg)).width(Utils.CVal.percentWidth(sizeBg.x, imageBg)).height(Utils.CVal.percentHeight(sizeBg.y, imageBg));
        m_stackContentInternal = new Stack();
        m_stackContentInternal.add(m_imageContent);
        Vector2 sizeContent = Utils.sizeRate(m_imageContent, imageBg);
        final Table tableContent = new Table();
        tableContent.add(m_stackContentInternal).grow().top().width(Utils.CVal.percentWidth(sizeContent.x, imageBg)).height(Utils.CVal.percentHeight(sizeContent.y, imageBg));
        final Stack stackBg = new Stack();
        stackBg.add(imageBg);
        stackBg.add(tableContent);
        stackBg.add(tableBgButton);
        add(stackBg).grow();
        setSize(getPrefWidth(), getPrefHeight());
        m_animation = new UiAnimation(0.03f, UiAnimationType.Type.InQuad);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (m_particleEffect != null) {
            m_particleEffect.setPosition(getX() + getWidth() * 0.5f, getY() + getHeight() * 0.5f);
            m_particleEffect.draw(batch, Gdx.graphics.getDeltaTime());
            if (m_particleEffect.isComplete()) {
                m_particleEffect.dispose();
                m_particleEffect = null;
            }
        }
        if (m_imageEffect != null) {
            m_imageEffect.rotateBy(-1);
            // The origin is reset every frame because layout can change the image's size after it
            // was created; rotation then stays about its centre.
            m_imageEffect.setOrigin(Align.center);
        }
        if (m_imageIcon == null) {
            return;
        }
        float prc;
        // While the animation updates, its value becomes the icon's grey level, so 0 keeps it
        // black and 1 restores full colour.
        if (m_animation.update()) {
            prc = m_animation.getValue();
            Color color = new Color(prc, prc, prc, 1.0f);
            m_imageIcon.setColor(color);
        } else if (m_particleEffect == null && m_flagEffect) {
            m_flagEffect = false;
            m_particleEffect = new ParticleEffect(Customization.getParticle("color_flash"));
            // Scaled by the content image height, so the flash grows and shrinks with the window.
            m_particleEffect.scaleEffect(m_imageContent.getImageHeight() * 0.029f);
            m_particleEffect.start();
            Customization.sound().playFx(SoundHelper.SoundId.SoundShowEffect);
        }
    }

    public String getItemName() {
        return m_itemName;
    }

    public int getVariant() {
        return m_variant;
    }

    /**
     * Reads the unit info for variant and rebuilds the card. m_imageContent is re-added first so
     * it stays the bottom sizing layer. Region and effect names follow the unit's rarity, and any
     * other type throws IllegalStateException. The Spec is built with add false, so the unit's
     * current level and skill are the "after" values and levels counts back from them.
     */
    public void setCharacter(int variant, boolean flagNew, String itemName, int levels) {
        m_itemName = itemName;
        m_variant = variant;
        final Const.UnitInfo info = Const.units.getInfo(variant);
        m_stackContentInternal.clearChildren();
        m_stackContentInternal.add(m_imageContent);
        final String atlasName = "static_ui";
        String regionBgName;
        String regionName;
        String effectName;
        switch (info.type) {
            case Rare -> {
                regionBgName = "ui_new_character_bg_rare";
                regionName = "ui_new_character_content_bg_rare";
                effectName = "ui_effect_rare";
            }
            case Epic -> {
                regionBgName = "ui_new_character_bg_epic";
                regionName = "ui_new_character_content_bg_epic";
                effectName = "ui_effect_epic";
            }
            case Legends -> {
                regionBgName = "ui_new_character_bg_legendary";
                regionName = "ui_new_character_content_bg_legendary";
                effectName = "ui_effect_legendary";
            }
            case Common -> {
                regionBgName = "ui_new_character_bg_common";
                regionName = "ui_new_character_content_bg_common";
                effectName = "ui_effect_common";
            }
            default -> throw new IllegalStateException("Unexpected value: " + info.type);
        }
        final Image imageRegionBg = new Image(Customization.getAtlas(atlasName).findRegion(regionBgName));
        imageRegionBg.setScaling(Scaling.fit);
        m_imageEffect = new Image(Customization.getAtlas(atlasName).findRegion(effectName));
        m_imageEffect.setScaling(Scaling.fit);
        m_imageIcon = new Image(Customization.getAtlas(atlasName).findRegion(info.icon));
        m_imageIcon.setScaling(Scaling.fit);
        // The icon starts fully black and stays so until showEffect brightens it.
        m_imageIcon.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        final Vector2 sizeRegionBg = new Vector2(Utils.sizeRate(imageRegionBg, m_imageContent));
        final Vector2 sizeEffect = new Vector2(Utils.sizeRate(m_imageEffect, m_imageContent));
        final Vector2 sizeIcon = Utils.sizeRate(m_imageIcon, m_imageContent);
        // Centres the effect vertically inside the rarity background, which sits 0.111878 from the
        // top. Example: background 0.5 and effect 0.4 give 0.05 + 0.111878 = 0.161878. The icon is
        // centred the same way below.
        float pH = (sizeRegionBg.y - sizeEffect.y) * 0.5f + 0.111878f;
        final Table tableRegion = new Table();
        tableRegion.add(imageRegionBg).grow().top().padTop(Utils.CVal.percentHeight(0.111878f, m_imageContent)).width(Utils.CVal.percentWidth(sizeRegionBg.x, m_imageContent)).height(Utils.CVal.percentHeight(sizeRegionBg.y, m_imageContent));
        final Table tableEffect = new Table();
        tableEffect.add(m_imageEffect).grow().top().padTop(Utils.CVal.percentHeight(pH, m_imageContent)).width(Utils.CVal.percentWidth(sizeEffect.x, m_imageContent)).height(Utils.CVal.percentHeight(sizeEffect.y, m_imageContent));
        pH = (sizeRegionBg.y - sizeIcon.y) * 0.5f + 0.111878f;
        final Table tableIcon = new Table();
        tableIcon.add(m_imageIcon).grow().top().padTop(Utils.CVal.percentHeight(pH, m_imageContent)).width(Utils.CVal.percentWidth(sizeIcon.x, m_imageContent)).height(Utils.CVal.percentHeight(sizeIcon.y, m_imageContent));
        m_stackContentInternal.add(tableRegion);
        m_stackContentInternal.add(tableEffect);
        m_stackContentInternal.add(tableIcon);
        final Image imageName = new Image(Customization.getAtlas(atlasName).findRegion(regionName));
        imageName.setScaling(Scaling.fit);
        m_stackContentInternal.add(imageName);
        // Line breaks in the translated name become spaces, so it fits the single unwrapped line.
        final UiLabel labelName = new UiLabel(TR.get(info.strName).replace('\n', ' '), Const.textColor);
        labelName.setWrap(false, 0.6f);
        labelName.setFontAutoSize(true);
        final Table tableName = new Table();
        tableName.add(labelName).grow().top().padTop(Utils.CVal.percentHeight(0.380073f, m_imageContent)).width(Utils.CVal.percentWidth(0.464937f, m_imageContent)).
                height(Utils.CVal.percentHeight(0.0499188f, m_imageContent));
        m_stackContentInternal.add(tableName);
        Utils.Pair<String, String> pair = info.getSkillDescr();
        final UiLabel labelDescr = new UiLabel(pair.fst, Const.textColor);
        // Descriptions longer than 30 characters pass 0.18 instead of 0.2 to setWrap.
        labelDescr.setWrap(true, pair.fst.length() > 30 ? 0.18f : 0.2f);
        final Table tableDescr = new Table();
        tableDescr.add(labelDescr).grow().top().padTop(Utils.CVal.percentHeight(0.754058f, m_imageContent)).width(Utils.CVal.percentWidth(0.597475f, m_imageContent)).
                height(Utils.CVal.percentHeight(0.114448f, m_imageContent));
        m_stackContentInternal.add(tableDescr);
        // The second half of the skill description pair is passed as the Spec's icon region name.
        final Spec spec = new Spec(flagNew, pair.snd, Const.specToStr(info.specialization), info.type, info.getLevel(), info.getSkillValue(), levels, false);
        final Vector2 sizeSpecNew = Utils.sizeRate(spec.m_imageBg, m_imageContent);
        final Table tableSpecNew = new Table();
        tableSpecNew.add(spec).grow().top().padTop(Utils.CVal.percentHeight(0.450835f, m_imageContent)).width(Utils.CVal.percentWidth(sizeSpecNew.x, m_imageContent)).
                height(Utils.CVal.percentHeight(sizeSpecNew.y, m_imageContent));
        m_stackContentInternal.add(tableSpecNew);
        // Any flash still running from the previous character is disposed, so the new card arms a
        // fresh one.
        if (m_particleEffect != null) {
            m_particleEffect.dispose();
            m_particleEffect = null;
        }
        m_flagEffect = true;
    }

    public void showEffect() {
        // Animates from 0 to 1, which draw maps to the icon fading from black to full colour,
        // followed by the armed flash.
        m_animation.startAnimation(0.0f, 1.0f);
    }
}
