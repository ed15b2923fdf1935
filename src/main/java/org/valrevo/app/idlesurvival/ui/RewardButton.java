/*
 * Builds an image button for one kind of reward: a caption, a timer progress bar and, on most
 * kinds, an icon corner that shows how the reward is activated. create maps each Type to its
 * normal and pressed atlas regions; Chest and Call take the layout without an icon table and start
 * with the bar hidden. Text set while the button is pressed waits in m_text until the base class
 * reports its animation is complete. setTimer shows or hides the bar and the icon corner together,
 * so a negative progress clears both.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;

public class RewardButton extends UiButton {

    /**
     * Holds text set while the button was pressed; null means nothing is waiting to be shown.
     */
    private String m_text;
    private UiLabel m_label;
    private UiProgressBar m_progressBar;
    /**
     * Null on buttons built with flagWithTimer, so every use of it first checks for null.
     */
    private Table m_tableIcon;

    /**
     * Starts as Free, so a first setTypeActivate(Free) changes nothing and builds no icon.
     */
    private Const.TypeActivate m_typeActivate = Const.TypeActivate.Free;

    public enum Type {
        Chest,
        Call,

        Invite_1,
        Speed,

        Speed5,
        Invite_5,
        Fast_production,
        Fast_craft,
        X3_storage_capacity,
        Fill_to_full_storage,
    }

    static public RewardButton create(Type type) {

        switch (type) {
            case Chest: {
                final RewardButton u = new RewardButton(
                        "", "ui_button_chest",  "ui_button_chest_pressed", "static_ui", true);
                // Negative progress hides the progress bar at once; these buttons stay bar-less
                // until setTimer gets a value of zero or more.
                u.setTimer(-1);
                return u;
            }

            case Call: {
                final RewardButton u = new RewardButton(
                        "", "ui_button_call",  "ui_button_call_pressed", "static_ui", true);
                u.setTimer(-1);
                return u;
            }

            case Speed:
                return new RewardButton("", "ui_button_reward_speed", "ui_button_reward_speed_pressed", "static_ui");
            case Speed5:
                return new RewardButton("", "ui_button_reward_speed5", "ui_button_reward_speed5_pressed", "static_ui");

            case X3_storage_capacity:
                return new RewardButton("", "ui_button_reward2", "ui_button_reward_2_pressed", "static_ui");
            case Fill_to_full_storage:
                return new RewardButton("", "ui_button_reward1", "ui_button_reward_1_pressed", "static_ui");

            case Invite_1:
                return new RewardButton("", "ui_button_reward_invite", "ui_button_reward_invite_pressed", "static_ui");
            case Invite_5:
                return new RewardButton("", "ui_button_reward5", "ui_button_reward_5_pressed", "static_ui");

            case Fast_production:
                return new RewardButton("", "ui_button_reward3", "ui_button_reward_3_pressed", "static_ui");
            case Fast_craft:
                return new RewardButton("", "ui_button_reward4", "ui_button_reward_4_pressed", "static_ui");
        }

        // Reached only if the switch has no case for the given value.
        throw new IllegalStateException("Unexpected value: " + type);
    }

    public Const.TypeActivate getTypeActivate() {
        return m_typeActivate;
    }

    /**
     * Does nothing if the value is unchanged. The icon is rebuilt only on buttons that have an
     * icon table; any value other than Ticket, Video or VideoLoading leaves the icon area empty.
     */
    public void setTypeActivate(Const.TypeActivate value) {
        if (m_typeActivate != value) {
            m_typeActivate = value;
            if (m_tableIcon != null) {

                String s1 = null;
                // Any other value leaves s1 null, so the icon table is only cleared.
                switch (m_typeActivate) {
                    case Ticket: s1 = "icon_ticket"; break;
                    case Video:
                    case VideoLoading: s1 = "icon_video";
                        break;
                }

                m_tableIcon.clearChildren();
                if (s1 != null) {
                    Image image = new Image(Customization.getAtlas("static_ui").findRegion(s1));
                    image.setScaling(Scaling.fit);
                    // sizeRate gives the icon's size as a fraction of the background, and these
                    // fractions become percent-based width and height so the icon scales with the
                    // button.
                    Vector2 v = Utils.sizeRate(image, getImageBg());
                    Stack s = new Stack();
                    s.add(image);
                    m_tableIcon.add(s).grow().top().right().
                            width(Utils.CVal.percentWidth(v.x, getImageBg())).
                            height(Utils.CVal.percentHeight(v.y, getImageBg()));

                    // VideoLoading stacks a "waiting" animation over the video icon at 90% of the
                    // icon's width.
                    if (m_typeActivate == Const.TypeActivate.VideoLoading) {
                        UiImageAnimation ui = new UiImageAnimation("waiting");

                        ui.setScaling(Scaling.fit);
                        Table t1 = new Table();
                        t1.add(ui).grow().width(Utils.CVal.percentWidth(0.9f, image));
                        s.add(t1);
                    }
                }
            }
        }
    }

    private RewardButton(String text, String imageName, String imagePressedName, String atlasName) {
        this(text, imageName, imagePressedName, atlasName, false);
    }

    private RewardButton(String text, String imageName, String imagePressedName, String atlasName, boolean flagWithTimer) {
        // The flag reaches the base class inverted; the same flag picks the label layout below.
        super(imageName, imagePressedName, atlasName, !flagWithTimer);

        initInternal(text, flagWithTimer);
    }

    private void initInternal(String text, boolean flagWithTimer) {
        m_label = new UiLabel(text, new Label.LabelStyle(null, Const.textTitleColor));
        m_label.setAlignment(Align.center);
        m_label.setWrap(false, 0.7f);
        m_label.setFontAutoSize(true);

        // Nothing is waiting yet; setText and animationIsComplete fill and empty this.
        m_text = null;

        m_progressBar = new UiProgressBar("progress_bar_timer_fill_bg","progress_bar_timer_fill","progress_bar_timer_border");


        final Table tableText = new Table();

        // With the timer flag the label is centred and wider (about 84% of the content) and no
        // icon table exists; otherwise it sits left-padded at about 71% width and the icon table
        // is added.
        if (flagWithTimer) {
            m_tableIcon = null;

            tableText.add(m_label).grow().top().
                    width(Utils.CVal.percentWidth(0.844627f, m_tableContent)).
                    padTop(Utils.CVal.percentHeight(0.572982f, m_tableContent)).
                    height(Utils.CVal.percentHeight(0.259123f, m_tableContent));
        } else {

            // Passes 30% of the progress bar background's preferred height to the base init, with
            // top alignment.
            init(0, m_progressBar.getImageBg().getPrefHeight() * 0.3f, Align.top);

            tableText.add(m_label).grow().top().left().
                    width(Utils.CVal.percentWidth(0.712903f, m_tableContent)).
                    padLeft(Utils.CVal.percentWidth(0.095351f, m_tableContent)).
                    padTop(Utils.CVal.percentHeight(0.5825f, m_tableContent)).
                    height(Utils.CVal.percentHeight(0.221875f, m_tableContent));


            m_tableIcon = new Table();
        }

        Vector2 v = Utils.sizeRate(m_progressBar.getImageBg(), getImageBg());

        Table progressTable = new Table();
        // The bar keeps its own aspect ratio relative to the button background, is anchored to the
        // bottom and is padded 6.9% of the background width from the right.
        progressTable.add(m_progressBar).grow().bottom().
                padRight(Utils.CVal.percentWidth(0.069f, getImageBg())).
                width(Utils.CVal.percentWidth(v.x, getImageBg())).
                height(Utils.CVal.percentHeight(v.y, getImageBg()));

        // Stack children draw in the order added, so the progress bar draws over the text and the
        // icon draws over both.
        Stack s = new Stack();
        s.add(tableText);
        s.add(progressTable);

        if (m_tableIcon != null) {
            s.add(m_tableIcon);
        }

        m_tableContent.add(s).grow();
    }

    @Override
    protected void setPressedColor(Color c) {
        m_label.setColor(c);
    }

    @Override
    protected void animationIsComplete() {
        // A text that came in while the button was pressed is applied only once the button is
        // released and its animation has ended.
        if (m_text != null && !isPressed()) {
            m_label.setText(m_text);
            m_text = null;
        }
    }

    public void setText(String text) {
        // While the button is pressed the new text is held back, so the caption does not change in
        // the middle of the press animation.
        if (isPressed()) {
            m_text = text;
        } else {
            // Drops any held-back text so an older value cannot overwrite this one later.
            m_text = null;
            m_label.setText(text);
        }
    }

    public void setTimer(float progress) {
        if (progress < 0) {
            m_progressBar.setVisible(false);
            if (m_tableIcon != null)
                m_tableIcon.setVisible(false);
        } else {
            m_progressBar.setVisible(true);
            m_progressBar.setProgress(progress);
            if (m_tableIcon != null)
                m_tableIcon.setVisible(true);
        }
    }
}
