/*
 * Shows one notification as a Stack: either a text message in a bordered box sized by the text's
 * length, or a reward animation with a "+count" label that fades in while it slides down. setData
 * rebuilds all children and records the new size, which is reported once through getChangeStatus,
 * as Element.SizeInfo needs. For reward messages, draw moves and fades the label on every frame,
 * using an offset that calc sets while it picks the animation name.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiNinePatchImage;

public class UiMessage extends Stack implements Element.SizeInfo, UiImageAnimation.AnimationCallback {

    public static class Notify {

        String text;
        int reward;
        int count;
        boolean flagAccrueReward;

        public Notify(String text) {
            this.text = text;

        }

        public Notify(int count, int id, boolean flag) {
            this.count = count;
            this.reward = id;
            this.flagAccrueReward = flag;
            this.text = null;
        }
    }

    private Vector2 m_geometrySize;

    private boolean m_textType = true;

    private UiEmptyImage m_imageEmptyBg;

    public UiMessage() {
        m_label.setFontAutoSize(true);
    }

    private boolean m_flagChangeSize = false;
    /**
     * Field initializers run before the constructor body, so m_label already exists when the
     * constructor calls it.
     */
    private final UiLabel m_label = new UiLabel("", Const.textColor);
    private UiImageAnimation m_animation;
    private float m_textAnim = 0;
    private float m_posYOffset;

    @Override
    public Vector2 getGeometrySize() {
        return m_geometrySize;
    }

    /**
     * Returns true only once after each setData, then resets, so a layout that polls it reacts to
     * each size change a single time.
     */
    @Override
    public boolean getChangeStatus() {
        if (m_flagChangeSize) {
            m_flagChangeSize = false;
            return true;
        }

        return false;
    }

    public void setData(Notify data) {

        m_textType = data.text != null;

        float w1, h1;

        if (m_textType) {

            TextureRegion region =  Customization.getAtlas("static_ui").findRegion("ui_build_bg");

            w1 = region.getRegionWidth();
            h1 = region.getRegionHeight();

            // Texts over 40 characters wrap and keep the full background height; shorter ones get
            // a quarter of it, and those of 25 characters or fewer also get 75% of the width. For
            // example, a 30-character text gives the full region width, a quarter of its height
            // and no wrap.
            if (data.text.length() > 40) {
                m_label.setWrap(true, 0.15f);
            } else {
                h1 *= 0.25f;

                if (data.text.length() > 25) {
                    m_label.setWrap(false, 0.6f);
                } else {
                    m_label.setWrap(false, 0.5f);

                    w1 *= 0.75f;
                }
            }

            m_label.setColorStyle(Const.textColor);
        } else {
            m_animation = new UiImageAnimation("quest_rewards", false, false, this);
            m_animation.setScaling(Scaling.fit);

            w1 = m_animation.getPrefWidth();
            // Adds 10% to the animation's height, leaving room above it for the label.
            h1 = m_animation.getPrefHeight() * 1.1f;

            m_label.setWrap(false, 0.6f);
            m_label.setColorStyle(Const.textTitleColor);
        }

        m_geometrySize = new Vector2(w1, h1);

        m_imageEmptyBg = new UiEmptyImage(w1, h1, Scaling.fit);

        clearChildren();

        add(m_imageEmptyBg);

        if (m_textType) {
            add(new UiNinePatchImage(w1, h1, Customization.getAtlas("static_ui").findRegion("ui_border1"),17, 17, 17, 17));

            Table t = new Table();
            t.add(m_label).grow().
                    width(Utils.CVal.percentWidth(0.96f, m_imageEmptyBg)).
                    height(Utils.CVal.percentHeight(0.99f, m_imageEmptyBg));
            add(t);

            m_label.setText(data.text);
            m_label.getColor().a = 1.0f;
        } else {
            Table t = new Table();
            // Added as a plain actor instead of a cell, so the table does not lay it out; draw
            // sets its size and position by hand.
            t.addActor(m_label);

            Vector2 v = Utils.sizeRate(m_animation, m_imageEmptyBg);

            t.add(m_animation).grow().top().
                    width(Utils.CVal.percentWidth(v.x, m_imageEmptyBg)).
                    height(Utils.CVal.percentHeight(v.y, m_imageEmptyBg));
            add(t);

            m_label.setText("+" + data.count + "  ");

            // calc runs first and sets m_posYOffset, which draw uses as the label's final height.
            m_animation.start(calc(data.reward), false);

            // Starts the label tween at its start point; draw brings it down to 0 in half a
            // second.
            m_textAnim = 1.0f;
        }

        m_flagChangeSize = true;
        setSize(getPrefWidth(), getPrefHeight());
    }

    private String calc(int id) {
        // Default final label height as a fraction of the message height; any id not listed here
        // also shows "gem".
        m_posYOffset = 0.3f;
        switch (id) {
            case 54: return "res_gold";
            case 39: return "gem";
            case 53: return "res_food";
            case 52: return "res_wood";
            case 55: return "res_ore";

            case 41: m_posYOffset = 0.2f; return "airdrop";
            case 42: m_posYOffset = 0.22f; return "chest_base";
            case 43: m_posYOffset = 0.22f; return "chest_new";
            case 40: m_posYOffset = 0.27f; return "ticket";
            case 107: m_posYOffset = 0.2f; return "airdrop";
            case 45: m_posYOffset = 0.2f; return "chest_big";
            case 46: m_posYOffset = 0.2f; return "chest_builder";
            case 47: m_posYOffset = 0.2f; return "chest_dexterous";
            case 48: m_posYOffset = 0.2f; return "chest_fisherman";
            case 49: m_posYOffset = 0.2f; return "chest_food";
            case 50: m_posYOffset = 0.2f; return "chest_miner";
            case 51: m_posYOffset = 0.2f; return "chest_woodcutter";
            case 44: m_posYOffset = 0.22f; return "chest_premium";
        }

        return "gem";
    }

    @Override
    public void finish(String name) {

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if (!m_textType) {
            if (m_textAnim > 0.0f) {
                // Decreases at 2 per second, so a tween that starts at 1 ends after 0.5 s.
                m_textAnim -= Gdx.graphics.getDeltaTime() * 2.0f;
                if (m_textAnim < 0.0f) {
                    m_textAnim = 0.0f;
                }
            }

            float y1 = getHeight() * 0.6f;
            float y2 = getHeight() * m_posYOffset;
            float f = m_textAnim;

            // The label stays invisible for the first 0.25 s (while m_textAnim is above 0.5) and
            // then fades in fully. For example, with height 100 and offset 0.3 it moves from y=60
            // to y=30 and sits at y=45 with alpha 0 halfway through.
            m_label.getColor().a = Math.max(0.0f, 1.0f - m_textAnim * 2f);
            m_label.setSize(getWidth() * 0.8f, getHeight() * 0.15f);
            m_label.setPosition((getWidth() - m_label.getWidth()) * 0.5f,
                    y2 * (1.0f - f) + y1 * f
            );
        }

        super.draw(batch, parentAlpha);
    }
}
