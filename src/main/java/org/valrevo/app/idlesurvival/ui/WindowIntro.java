/*
 * Plays a tap-driven intro comic made of Spine animations named comics_1, comics_2 and so on, then
 * reports the end through the UI callback. show() loads every frame whose JSON file exists,
 * records each frame's intro and main animation names, and starts the first step. Progress lives
 * in m_step: an even step plays a frame's intro animation and its caption, and an odd step plays
 * the main animation and then waits for a tap. The animation finish callback and the click
 * listener both call animationProcess to advance. A circle animation appears after five seconds
 * without a click.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.SkeletonData;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;

public class WindowIntro extends Stack implements Element.ActionSender {
    protected Element.UiCallback m_callback;

    public WindowIntro() {
        // Every click resets the circle timer, but a click only advances the comic once the
        // current frame's main animation has started and m_waitTap is set.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hideCircle();
                if (m_waitTap) {
                    m_waitTap = false;
                    // After an odd step m_step is even, so m_step / 2 names the next frame; for
                    // example m_step 4 gives frame 2.
                    int index = m_step / 2;
                    // Once every frame has been tapped through, the intro is finished and the
                    // owner gets a Click event for EIntro; m_callback must have been set through
                    // setUiCallback by then.
                    if (index >= m_arrAnim2.size()) {
                        m_callback.action(Customization.IdElement.EIntro, Element.EventType.Click, new Variant(), new Variant());
                        return;
                    }
                    animationProcess();
                }
            }
        });

        m_arrAnim1 = new ArrayList<>();
        m_arrAnim2 = new ArrayList<>();
        m_arrText = new ArrayList<>();
    }

    @Override
    public void setUiCallback(Element.UiCallback callback) {
        m_callback = callback;
    }

    @Override
    public void setVisible(boolean visible) {
        // The comic is rebuilt and restarted only on a hidden-to-visible change, so repeated
        // setVisible(true) calls do not restart it.
        if (isVisible() != visible && visible)
            show();
        super.setVisible(visible);
    }

    public void show() {
        Customization.sound().playMusic(SoundHelper.MusicId.BgMusicIntro_0);

        // Removes everything from the previous run so that calling show() again builds a fresh set
        // of frames.
        clearChildren();
        add(m_imageEmptyBg);
        m_step = 0;
        m_waitTap = false;
        UiImageAnimation intro_background = new UiImageAnimation("comics_1", false, false, null);
        intro_background.setScaling(Scaling.fit);
        Stack anim = new Stack();
        Table table = new Table();
        Vector2 vector = Utils.sizeRate(intro_background, m_imageEmptyBg);
        table.add(anim).grow()
                .width(Utils.CVal.percentWidth(vector.x, m_imageEmptyBg))
                .height(Utils.CVal.percentHeight(vector.y, m_imageEmptyBg));
        add(table);

        m_imageAnim.clear();
        m_arrAnim1.clear();
        m_arrAnim2.clear();
        m_arrText.clear();
        int num = 1;
        // Frames are loaded in order until the first missing JSON file, with at most 29 frames
        // (comics_1 to comics_29); list index i matches file comics_(i+1).
        while (num > 0 && num < 30) {

            String fileName = "comics_" + num;
            if (!Gdx.files.internal("animation/" + fileName + "/" + fileName + ".json").exists())
                break;

            UiImageAnimation animation = new UiImageAnimation(fileName, false, false, m_animationCallback);
            animation.setScaling(Scaling.fit);
            animation.setVisible(false);
            m_imageAnim.add(animation);
            anim.add(animation);
            SkeletonData data = animation.getAnimationStateData().getSkeletonData();
            // A frame whose skeleton has neither an "animation" nor an "animation_loop" animation
            // adds no entry here, and m_arrAnim2.size() is the frame count that ends the comic.
            if (data.findAnimation("animation") != null)
                m_arrAnim2.add(new Utils.Pair<>("animation", false));
            else if (data.findAnimation("animation_loop") != null)
                m_arrAnim2.add(new Utils.Pair<>("animation_loop", true));

            // A frame with "show_page" starts a new page; m_changePage is left unchanged when no
            // frame has one, so it keeps its previous value (initially 0).
            if (data.findAnimation("show") != null)
                m_arrAnim1.add("show");
            else if (data.findAnimation("show_page") != null) {
                m_arrAnim1.add("show_page");
                m_changePage = num - 1;
            }
            // One null slot per frame, so frames without a caption are skipped by showText.
            m_arrText.add(null);
            num++;
        }
        m_imageAnimCircle = new UiImageAnimation("circle", false, true, null);
        m_imageAnimCircle.setScaling(Scaling.fit);
        table = new Table();
        vector = Utils.sizeRate(m_imageAnimCircle, m_imageEmptyBg);
        table.add(m_imageAnimCircle).grow().bottom().padBottom(Utils.CVal.percentHeight(0.13f, m_imageEmptyBg))
                .width(Utils.CVal.percentWidth(vector.x, m_imageEmptyBg))
                .height(Utils.CVal.percentHeight(vector.y, m_imageEmptyBg));
        anim.add(table);
        // Hides the circle and starts its five-second countdown, which draw() consumes.
        hideCircle();
        // Captions go into these two overlay tables in turn, so at most two captions are on screen
        // at once.
        for (int i = 0; i < m_tableLabel.length; i++) {
            m_tableLabel[i] = new Table();
            anim.add(m_tableLabel[i]);
        }
        setSize(getPrefWidth(), getPrefHeight());

        // Captions exist for frames 0, 1, 7 and 8; these set calls need at least nine loaded
        // frames, or ArrayList.set throws IndexOutOfBoundsException.
        m_arrText.set(0, new TextProperty(Customization.TRKey.StrIntroFrame1, TextType.Type1, 1.5f, 0.54f, 0.19f));
        m_arrText.set(1, new TextProperty(Customization.TRKey.StrIntroFrame2, TextType.Type4, 0.5f, -1.0f, 0.65f));

        m_arrText.set(7, new TextProperty(Customization.TRKey.StrIntroFrame8, TextType.Type3, 1.1f, -1.0f, 0.6f));
        m_arrText.set(8, new TextProperty(Customization.TRKey.StrIntroFrame9, TextType.Type4, 0.5f, -1.0f, 0.93f));

        // Starts step 0, the first frame's intro animation; later steps are driven by the finish
        // callback and by taps.
        animationProcess();
    }

    private void hideCircle() {
        // A click hides the circle again and restarts the wait from five seconds.
        m_timeClick = 5.0f;
        if (m_imageAnimCircle != null)
            m_imageAnimCircle.setVisible(false);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The countdown runs only while the circle is hidden, using real frame time; after five
        // seconds without a click the circle is shown and started once.
        if (m_imageAnimCircle != null && !m_imageAnimCircle.isVisible()) {
            m_timeClick -= Gdx.graphics.getDeltaTime();
            if (m_timeClick <= 0) {
                m_timeClick = 0.0f;
                m_imageAnimCircle.setVisible(true);
                m_imageAnimCircle.start(true);
            }
        }
        super.draw(batch, parentAlpha);
    }

    UiImageAnimation.AnimationCallback m_animationCallback = new UiImageAnimation.AnimationCallback() { @Override public void finish(UiImageAnimation uiImageAnimation, String aniName) {
        // (m_step - 1) / 2 is the frame started most recently; for example, after step 1 starts
        // frame 0's main animation, m_step is 2 and the index is 0. Finish events from any other
        // frame are ignored.
        int index = Math.max(0, (WindowIntro.this.m_step - 1) / 2);
        if (index < WindowIntro.this.m_imageAnim.size() && WindowIntro.this.m_imageAnim.get(index) == uiImageAnimation) {
            // A looping main animation is started again with the same name, so it keeps playing
            // while the comic waits for a tap; the later animationProcess call does nothing
            // because m_waitTap is already set.
            if (aniName.equals("animation_loop"))
                uiImageAnimation.start(aniName, false);
            animationProcess();
        }
    }};

    private static class TextProperty {
        Customization.TRKey textKey;
        TextType textType;
        float showDelay;
        /**
         * posX and posY are fractions of the first frame's size, measured from the left and top
         * edges; a negative posX leaves the caption horizontally centred.
         */
        float posX, posY;//position

        public TextProperty(Customization.TRKey textKey, TextType textType, float showDelay, float posX, float posY) {
            this.textKey = textKey;
            this.textType = textType;
            this.showDelay = showDelay;
            this.posX = posX;
            this.posY = posY;
        }
    }

    public enum TextType {
        Type1,
        Type2,
        Type3,
        Type4,
        TypeBubble,
    }

    /**
     * A caption bubble that stays hidden for its delay, then starts its background animation and
     * fades its label in.
     */
    public static class Text extends Stack {
        protected TextType m_type;
        protected float m_showDelay;
        protected final UiAnimation m_showText;
        protected final UiImageAnimation m_imageBg;
        protected final UiLabel m_label;

        public Text(TextType type, String text, float showDelay) {
            // The delay is kept above zero so that draw() always enters its reveal branch at least
            // once, even for a delay of 0.
            m_showDelay = Math.max(0.01f, showDelay);
            float wLabel, hLabel, padX, padY, hBubble;
            String bgName;
            // Each type gives the label size, left and top padding, and a wrap value, all as
            // fractions of the background image chosen by bgName.
            switch (type) {
                case Type1:
                    hBubble = 0.2f;
                    wLabel = 0.73f;
                    hLabel = 0.7f;

                    padX = 0.2f;
                    padY = 0.0f;
                    bgName = "comics_text_1";
                    break;
                case Type2:
                    hBubble = 0.5f;
                    wLabel = 0.95f;
                    hLabel = 0.95f;

                    padX = 0.0f;
                    padY = 0.0f;
                    bgName = "comics_text_2";
                    break;
                case Type3:
                    hBubble = 0.35f;
                    wLabel = 0.95f;
                    hLabel = 0.58f;

                    padX = 0.0f;
                    padY = 0.37f;
                    bgName = "comics_text_3";
                    break;
                case Type4:
                    hBubble = 0.35f;
                    wLabel = 0.95f;
                    hLabel = 0.9f;

                    padX = 0.0f;
                    padY = 0.0f;
                    bgName = "comics_text_4";
                    break;
                case TypeBubble:
                    hBubble = 0.17f;
                    hLabel = 0.5f;

                    wLabel = 0.7f;
                    padX = 0.15f;
                    padY = 0.15f;
                    bgName = "ui_bubble";
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }
            // Drives the label alpha from 0 to 1 once the delay runs out.
            m_showText = new UiAnimation(0.07f, UiAnimationType.Type.InQuad);
            m_imageBg = new UiImageAnimation(bgName, false, false, null);
            m_imageBg.setScaling(Scaling.fit);
            m_imageBg.setVisible(false);
            clearChildren();
            add(m_imageBg);

            m_label = new UiLabel(text, Const.textColor);
            m_label.setWrap(true, hBubble);
            m_label.setVisible(false);
            m_label.setFontAutoSize(true);

            Table table = new Table();
            Cell lbCell = table.add(m_label).grow().width(Utils.CVal.percentWidth(wLabel, m_imageBg)).height(Utils.CVal.percentHeight(hLabel, m_imageBg));
            if (padX > 0.0f)
                lbCell.left().padLeft(Utils.CVal.percentWidth(padX, m_imageBg));
            if (padY > 0.0f)
                lbCell.top().padTop(Utils.CVal.percentHeight(padY, m_imageBg));
            add(table);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The delay counts down by frame time; on the first frame at or below zero the
            // background and label appear, with the label fully transparent, and later frames
            // raise its alpha from m_showText.
            if (m_showDelay > 0) {
                m_showDelay -= Gdx.graphics.getDeltaTime();
                if (m_showDelay <= 0) {
                    m_imageBg.start(false);
                    m_imageBg.setVisible(true);
                    m_showText.startAnimation(0, 1);
                    m_label.setVisible(true);
                    m_label.setColor(1, 1, 1, 0);
                }
            }
            if (m_showText.update()) {
                m_label.setColor(1, 1, 1, m_showText.getValue());
            }
            super.draw(batch, parentAlpha);
        }

        public Image getImageBg() {
            return m_imageBg;
        }
    }

    /**
     * Places a caption in the next overlay table, replacing that table's earlier caption, and
     * sizes it against the first comic frame.
     */
    private void showText(TextProperty info) {
        if (info == null)
            return;
        Text text = new Text(info.textType, TR.get(info.textKey), info.showDelay);
        Vector2 vector = Utils.sizeRate(text.getImageBg(), m_imageAnim.get(0));
        m_tableLabel[m_tableLastIndex].clearChildren();
        // Positions the caption posY of the frame height down from the top; for example, 0.19 puts
        // it 19 percent down.
        Cell cell = m_tableLabel[m_tableLastIndex].add(text).grow().top().padTop(Utils.CVal.percentHeight(info.posY, m_imageAnim.get(0)))
                .width(Utils.CVal.percentWidth(vector.x, m_imageAnim.get(0)))
                .height(Utils.CVal.percentHeight(vector.y, m_imageAnim.get(0)));
        if (info.posX >= 0)
            cell.left().padLeft(Utils.CVal.percentWidth(info.posX, m_imageAnim.get(0)));
        // Alternates between the two tables: 0, 1, 0, 1.
        m_tableLastIndex = (m_tableLastIndex + 1) % m_tableLabel.length;
    }

    /**
     * Runs one step and increments m_step. With two frames: show() runs step 0 (intro of frame 0),
     * its finish runs step 1 (main animation, wait), a tap runs step 2 (intro of frame 1), its
     * finish runs step 3, and the next tap finds index 2 and ends the intro.
     */
    private void animationProcess() {
        int index = m_step / 2;
        if (!m_waitTap && index < m_arrAnim2.size()) {
            // Passes a string containing the current step number to the object returned by
            // Customization.getA().
            Customization.getA().fbLoading("7_intro_step_" + m_step);
            if (m_step % 2 == 0) {
                m_imageAnim.get(index).start(m_arrAnim1.get(index), false);
                // At the page-turning frame the music changes, old captions are cleared and all
                // earlier frames are hidden, so the new page draws alone.
                if (index == m_changePage) {
                    Customization.sound().playMusic(SoundHelper.MusicId.BgMusicIntro_1);
                    for (Table label : m_tableLabel)
                        label.clearChildren();
                    m_tableLastIndex = 0;
                    for (int i = 0; i < m_imageAnim.size() && i < index; i++) {
                        m_imageAnim.get(i).setVisible(false);
                    }
                }
                showText(m_arrText.get(index));
            } else {
                Utils.Pair<String, Boolean> value = m_arrAnim2.get(index);
                m_imageAnim.get(index).start(value.fst, false);
                // Blocks further steps until a click clears this flag.
                m_waitTap = true;
            }
            m_imageAnim.get(index).setVisible(true);
            m_step++;
        }
    }

    /**
     * Even values mean the intro of frame m_step / 2 starts next; odd values mean its main
     * animation starts next.
     */
    private int m_step;
    private boolean m_waitTap;
    private final ArrayList<String> m_arrAnim1;
    private final ArrayList<Utils.Pair<String, Boolean>> m_arrAnim2;
    private final ArrayList<TextProperty> m_arrText;
    private final ArrayList<UiImageAnimation> m_imageAnim = new ArrayList<>();
    /**
     * An invisible widget at 35 percent of the UI size; every comic layer is sized relative to it.
     */
    private final Widget m_imageEmptyBg = new UiEmptyImage(Customization.UiSizeX * 0.35f, Customization.UiSizeY * 0.35f, Scaling.fit);
    private UiImageAnimation m_imageAnimCircle = null;
    private final Table[] m_tableLabel = new Table[2];
    private int m_tableLastIndex = 0;
    /**
     * Index of the frame whose intro animation is "show_page"; if several have it, the last one
     * wins.
     */
    private int m_changePage;
    /**
     * Seconds left before the circle appears; hideCircle resets it to 5.
     */
    private float m_timeClick;

}
