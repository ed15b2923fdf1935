/*
 * Shows an airdrop panel: a bottom-aligned background picture, chosen by how many resource types
 * have a positive amount, with one row per such resource showing its icon and count. setRes
 * rebuilds the rows from a type-to-amount map and keeps cached Item rows unless the map size
 * changed. The constructor registers the panel with the level-change callback list, so changeLevel
 * can swap every cached row's icon for the current level. setTransparent starts a fade animation,
 * and draw applies its value to the actor's alpha each frame.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.EnumMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class UiAirdrop extends Stack implements Customization.ChangeLevelCallback {

    /**
     * One resource row: an invisible sizing image with a right-aligned icon-and-label table
     * stacked over it.
     */
    private class Item extends Stack {
        private final Const.ObjType m_type;
        private final Image m_icon;
        private final UiLabel m_label;
        private final UiEmptyImage m_imageBg;

        public Item(Const.ObjType type) {
            m_type = type;

            TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion("ui_airdrop4");
            // The row is 90% as wide and 24% as tall as the full "ui_airdrop4" region, so setRes
            // can size it as a fraction of m_imageEmptyBg, which uses that same region.
            float width = textureRegion.getRegionWidth() * 0.9f;
            float height = textureRegion.getRegionHeight() * 0.24f;
            m_imageBg = new UiEmptyImage(width, height, Scaling.fit);

            String iconName = Const.resToIcon(type, true);
            // A type with no icon name is rejected here, so every row that gets built has an icon.
            if (iconName == null) {
                throw new IllegalStateException("Unexpected value: " + type);
            }

            Table table = new Table();
            table.align(Align.right);
            m_icon = new Image(Customization.getAtlas("static_ui").findRegion(iconName));
            Vector2 vector2 = Utils.sizeRate(m_icon, m_imageBg);
            table.add(m_icon).grow().right().width(Utils.CVal.percentWidth(vector2.x, m_imageBg)).height(Utils.CVal.percentHeight(vector2.y, m_imageBg));
            m_label = new UiLabel("0", Const.textColor);
            m_label.setFontAutoSize(true);
            m_label.setWrap(false, 0.55f);
            // The label takes the row width the icon leaves under 0.9; for example, an icon width
            // share of 0.3 gives the label 0.6.
            table.add(m_label).grow().right().width(Utils.CVal.percentWidth(0.9f - vector2.x, m_imageBg)).height(Utils.CVal.percentHeight(vector2.y, m_imageBg));

            add(m_imageBg);
            add(table);

            // The icon from resToIcon is replaced at once by the variant for the current level.
            changeLevel();
        }

        public void changeLevel() {
            // The suffix is appended to the icon name; for example, a value of 2 gives
            // "ui_gold_icon_small2".
            int suffix = Customization.getDefaultRes();

            String iconName = null;
            switch (m_type) {
                case Gold:
                    iconName = "ui_gold_icon_small" + suffix;
                    break;
                case Ore:
                    iconName = "ui_ore_icon_small" + suffix;
                    break;
            }
            // Types other than Gold and Ore keep the icon chosen in the constructor.
            if (iconName == null) {
                return;
            }
            m_icon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(iconName)));
        }

        public void setRes(int value) {
            m_label.setText(value);
        }

        public Widget getBg(){
            return m_imageBg;
        }
    }

    private final UiAnimation m_animation;
    private final UiEmptyImage m_imageEmptyBg;
    private final Image m_imageBg;
    private final Table m_tableContent;
    private final Map<Const.ObjType, Item> m_items;

    public UiAirdrop() {
        super();
        m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
        TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion("ui_airdrop4");
        // This invisible full-size reference sets the stack's preferred size, and all percent
        // sizes of rows and padding are measured against it.
        m_imageEmptyBg = new UiEmptyImage(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), Scaling.fit);
        m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_airdrop1"));
        m_imageBg.setScaling(Scaling.fit);
        m_imageBg.setAlign(Align.bottom);
        m_tableContent = new Table();
        m_tableContent.align(Align.bottom);
        m_items = new EnumMap<>(Const.ObjType.class);

        add(m_imageEmptyBg);
        add(m_imageBg);
        add(m_tableContent);
        setSize(getPrefWidth(), getPrefHeight());

        Customization.getChangeLevelCallback().add(this);
    }

    @Override
    public void changeLevel() {
        for (Item item : m_items.values()) {
            item.changeLevel();
        }
    }

    public void setRes(Map<Const.ObjType, Integer> map) {
        // Only positive amounts count; {Gold=5, Ore=0} gives 1 and so selects "ui_airdrop1". An
        // empty or all-zero map is raised to 1 by the max below.
        int size = 0;
        for (Integer i : map.values()) {
            if (i > 0) {
                size++;
            }
        }
        size = Math.max(1, size);
        m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("ui_airdrop" + size)));

        // When the map size matches the cache, the existing Item rows are reused rather than
        // rebuilt.
        if (m_items.size() != map.size()) {
            m_items.clear();
            for (Const.ObjType type : map.keySet()) {
                m_items.put(type, new Item(type));
            }
        }

        // Rows are removed and added again in map order, and types with zero or negative amounts
        // get no row.
        m_tableContent.clearChildren();
        for (Map.Entry<Const.ObjType, Integer> pair : map.entrySet()) {
            if (pair.getValue() > 0) {
                Item item = m_items.get(pair.getKey());
                item.setRes(pair.getValue());
                Vector2 vector2 = Utils.sizeRate(item.getBg(), m_imageEmptyBg);
                m_tableContent.add(item).growX().bottom().width(Utils.CVal.percentWidth(vector2.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(vector2.y, m_imageEmptyBg));
                m_tableContent.row();
            }
        }
        // A trailing empty cell, 1% of the reference height, pads the bottom of the stacked rows.
        m_tableContent.add().bottom().height(Utils.CVal.percentHeight(0.01f, m_imageEmptyBg));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Alpha is changed only when update returns true, and the RGB tint is always forced to
        // white.
        if (m_animation.update()) {
            setColor(1, 1, 1, m_animation.getValue());
        }
        super.draw(batch, parentAlpha);
    }

    public void setTransparent(float value) {
        // The target is clamped to [0,1]; for example, 1.5 becomes 1 and -0.2 becomes 0.
        m_animation.startAnimation(Math.max(0, Math.min(1, value)));
    }
}
