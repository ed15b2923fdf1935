/*
 * Shows a bordered panel that displays either a crafting bar with a caption, or a column of
 * resource bars. The resource column always has wood, and has gold and metal rows when their
 * maxima are positive. setProgress stores the latest values and maxima. setMode picks a layout
 * type from those maxima, and createContent rebuilds the children only when the type or the
 * default resource index has changed. Each rebuild replaces the geometry size and raises a
 * one-shot flag that getChangeStatus reports once. The draw step applies a fading alpha.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiNinePatchImage;
import org.valrevo.utils.ui.UiProgressBar;

public class UiProgressBuild extends Stack implements Element.SizeInfo {
    /**
     * Raised by each rebuild in createContent and cleared by the next getChangeStatus call.
     */
    private boolean m_flagChangeSize = false;
    @Override
    public Vector2 getGeometrySize() { return m_geometrySize; }
    private Vector2 m_geometrySize = new Vector2(1, 1);
    @Override
    public boolean getChangeStatus() {
        // Returns true once per rebuild; later calls return false until createContent runs again.
        if (m_flagChangeSize) {
            m_flagChangeSize = false;
            return true;
        }
        return false;
    }

    /**
     * Build is the crafting view. Res1 to Res4 select the resource view by which optional bars
     * exist: wood only, gold, gold and metal, metal.
     */
    private enum Type {Res1, Res2, Res3, Res4, Build};

    /**
     * One resource row: an icon on the left and a bar on the right, with a "value/max" label over
     * the bar, all scaled inside an invisible sizing box.
     */
    private class Progress extends Stack {
        private final UiProgressBar m_progress;
        private final UiEmptyImage m_imageEmptyBg;
        private final UiLabel m_label;

        public Progress(String nameIcon, String nameProgress) {
            m_progress = new UiProgressBar("progress_bar_fill_bg", nameProgress, "progress_bar_border");
            TextureRegion regionIcon = Customization.getAtlas("static_ui").findRegion(nameIcon);
            // Width is the bar plus the icon with 5% extra, and height is the taller of the two;
            // for example, a 200-wide bar and a 40-wide icon give 252.
            float sizeW = (m_progress.getImageBg().getPrefWidth() + regionIcon.getRegionWidth()) * 1.05f;
            float sizeH = Math.max(m_progress.getImageBg().getPrefHeight(), regionIcon.getRegionHeight());
            m_imageEmptyBg = new UiEmptyImage(sizeW, sizeH, Scaling.fit);
            add(m_imageEmptyBg);

            Image icon = new Image(regionIcon);
            icon.setScaling(Scaling.fit);
            // Each cell is sized as a fraction of the sizing box, so the icon and the bar scale
            // together with the row.
            Vector2 rateIcon = Utils.sizeRate(icon, m_imageEmptyBg);
            Table layout = new Table();
            add(layout);
            layout.add(icon).grow().width(Utils.CVal.percentWidth(rateIcon.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(rateIcon.y, m_imageEmptyBg));

            Stack progressStack = new Stack();
            progressStack.add(m_progress);
            Vector2 rateProgress = Utils.sizeRate(m_progress.getImageBg(), m_imageEmptyBg);
            layout.add(progressStack).grow().width(Utils.CVal.percentWidth(rateProgress.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(rateProgress.y, m_imageEmptyBg));

            m_label = new UiLabel("", Const.textTitleColor);
            m_label.setWrap(false, 0.5f);
            m_label.setFontAutoSize(true);
            Table labelLayout = new Table();
            labelLayout.add(m_label).grow().width(Utils.CVal.percentWidth(0.9f, progressStack));
            progressStack.add(labelLayout);
        }

        void setProgress(int value, int max) {
            // The max is clamped to 1..999999, so the division never hits zero; the value is
            // clamped to 0..max. For example, setProgress(5, 0) gives max 1, value 1, a full bar
            // and the label "1/1".
            max = Math.max(1, Math.min(999999, max));
            value = Math.max(0, Math.min(max, value));
            m_progress.setProgress((float)value / max);
            m_label.setText(value + "/" + max);
        }

        public Widget getImageBg() {
            return m_imageEmptyBg;
        }
    }

    private Progress m_progressGold;
    private Progress m_progressMetal;

    private int m_gold = 0;
    private int m_metal = 0;
    private int m_maxGold = 0;
    private int m_maxMetal = 0;
    private int m_defaultRes = -1;

    /**
     * Drives the panel alpha that draw applies.
     */
    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
    private final Progress m_progressWood = new Progress("ui_wood_icon_small","progress_bar_wood_fill");
    private final UiProgressBar m_progressCraft = new UiProgressBar("progress_bar_craft_fill_bg", "progress_bar_craft_fill", "progress_bar_craft_border");
    private final UiLabel m_labelBuild = new UiLabel(TR.get(Customization.TRKey.StrCrafting), Const.textColor);
    private Type m_type;

    public UiProgressBuild() {
        m_labelBuild.setFontAutoSize(true);
        m_labelBuild.setWrap(false, 0.8f);
        // Starting at Build makes the constructor's setMode(false) choose a different type, so
        // content is always built once.
        m_type = Type.Build;
        setProgress(0, 0, 0, 0,0, 0);
        setMode(false);
    }

    void createContent(Type type) {
        int defaultRes = Customization.getDefaultRes();
        // With the same type and the same default resource index, the current children are kept
        // and nothing is resized.
        if (m_type == type && m_defaultRes == defaultRes) return;
        m_defaultRes = defaultRes;
        m_type = type;
        // Icon names include the default resource index, so the gold and metal rows are recreated
        // here and get their stored values back.
        m_progressGold = new Progress("ui_gold_icon_small" + m_defaultRes, "progress_bar_gold_fill");
        m_progressMetal = new Progress("ui_metal_icon_small" + m_defaultRes, "progress_bar_metal_fill");
        m_progressGold.setProgress(m_gold, m_maxGold);
        m_progressMetal.setProgress(m_metal, m_maxMetal);
        // The margin is 9% of the craft bar width. For example, a 300-wide bar gives a margin of
        // 27 and a panel width of 354. The Build height covers two craft-bar heights (caption and
        // bar) plus margins. The resource height grows by one row and a small gap for each shown
        // gold or metal bar.
        float sizeL = m_progressCraft.getImageBg().getPrefWidth() * 0.09f;
        float sizeW = m_type == Type.Build ? m_progressCraft.getImageBg().getPrefWidth() + sizeL * 2 : m_progressWood.getImageBg().getPrefWidth() + sizeL * 2;
        float sizeH = m_type == Type.Build ? m_progressCraft.getImageBg().getPrefHeight() * 2 + sizeL * 2.3f : m_progressWood.getImageBg().getPrefHeight() + sizeL * 2;
        if (m_type != Type.Build) {
            if (m_maxGold > 0) sizeH += m_progressGold.getImageBg().getPrefHeight() + sizeL * 0.3f;
            if (m_maxMetal > 0) sizeH += m_progressMetal.getImageBg().getPrefHeight() + sizeL * 0.3f;
        }
        UiEmptyImage image = new UiEmptyImage(sizeW, sizeH, Scaling.fit);
        // A nine-patch border with 17-pixel edges is laid over the empty sizing image at the same
        // size.
        UiNinePatchImage ninePatchImage = new UiNinePatchImage(sizeW, sizeH, Customization.getAtlas("static_ui").findRegion("ui_border1"), 17, 17, 17, 17);

        clearChildren();
        add(image);
        add(ninePatchImage);
        // The new size is published through getGeometrySize, and the flag tells the caller to
        // re-read it.
        m_geometrySize = new Vector2(sizeW, sizeH);
        m_flagChangeSize = true;

        Table layout = new Table();
        add(layout);
        if (m_type == Type.Build) {
            Vector2 rateBuild = Utils.sizeRate(m_progressCraft.getImageBg(), image);
            layout.add(m_labelBuild).width(Utils.CVal.percentWidth(rateBuild.x, image)).height(Utils.CVal.percentHeight(rateBuild.y, image));
            layout.row();
            // Empty spacer cell between the caption and the bar.
            layout.add().width(Utils.CVal.percentWidth(rateBuild.x, image)).height(Utils.CVal.percentHeight(0.027000003f, image));
            layout.row();
            layout.add(m_progressCraft).width(Utils.CVal.percentWidth(rateBuild.x, image)).height(Utils.CVal.percentHeight(rateBuild.y, image));
        } else {
            Vector2 rateProgress = Utils.sizeRate(m_progressWood.getImageBg(), image);
            layout.add(m_progressWood).width(Utils.CVal.percentWidth(rateProgress.x, image)).height(Utils.CVal.percentHeight(rateProgress.y, image));
            if (m_maxGold > 0) {
                layout.row();
                layout.add().width(Utils.CVal.percentWidth(rateProgress.x, image)).height(Utils.CVal.percentHeight(0.027000003f, image));
                layout.row();
                // rateProgress now holds the gold row rate, so the metal spacer below takes gold's
                // width when gold is shown and wood's width otherwise.
                rateProgress = Utils.sizeRate(m_progressGold.getImageBg(), image);
                layout.add(m_progressGold).width(Utils.CVal.percentWidth(rateProgress.x, image)).height(Utils.CVal.percentHeight(rateProgress.y, image));
            }
            if (m_maxMetal > 0) {
                layout.row();
                layout.add().width(Utils.CVal.percentWidth(rateProgress.x, image)).height(Utils.CVal.percentHeight(0.027000003f, image));
                layout.row();
                Vector2 rateMetal = Utils.sizeRate(m_progressMetal.getImageBg(), image);
                layout.add(m_progressMetal).width(Utils.CVal.percentWidth(rateMetal.x, image)).height(Utils.CVal.percentHeight(rateMetal.y, image));
            }
        }
        // After the rebuild the panel takes its new preferred size.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Alpha is only written while the animation reports a step, so it keeps its last value
        // otherwise.
        if (m_animation.update()) {
            setColor(1.0f, 1.0f, 1.0f, m_animation.getValue());
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Res3 is chosen only when both gold and metal maxima are positive; metal without gold maps
     * to Res4.
     */
    public void setMode(boolean build) {
        // The choice uses the maxima from the latest setProgress, so new maxima change the layout
        // only after setProgress has been called before this.
        if (build) createContent(Type.Build);
        else {
            if (m_maxGold > 0) {
                if (m_maxMetal > 0) createContent(Type.Res3);
                else createContent(Type.Res2);
            } else if (m_maxMetal > 0) createContent(Type.Res4);
            else createContent(Type.Res1);
        }
    }

    public void setProgressBuild(float progress) {
        // Clamped to 0..1 before it reaches the bar.
        m_progressCraft.setProgress(Math.max(0, Math.min(1, progress)));
    }

    /**
     * Gold and metal values are kept even while their bars are null, so createContent can apply
     * them later. A change in maxima does not relayout the panel until setMode is called.
     */
    public void setProgress(int wood, int gold, int metal, int maxWood, int maxGold, int maxMetal) {
        m_gold = gold;
        m_metal = metal;
        m_maxGold = maxGold;
        m_maxMetal = maxMetal;
        m_progressWood.setProgress(wood, maxWood);
        if (m_progressGold != null) m_progressGold.setProgress(gold, maxGold);
        if (m_progressMetal != null) m_progressMetal.setProgress(metal, maxMetal);
    }

    public void setTransparent(float value) {
        // The target alpha is clamped to 0..1, and the fade runs over the following draw calls.
        m_animation.startAnimation(Math.max(0, Math.min(1, value)));
    }
}
