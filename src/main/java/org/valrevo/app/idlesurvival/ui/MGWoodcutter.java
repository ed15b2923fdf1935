/*
 * Runs a timed chopping minigame. A tap on the left or right half of the scene swings the axe on
 * that side. Each landed swing scrolls the tree down one slot, may spawn a branch and adds a
 * point, while a branch meeting the chopper's side ends the run. m_step drives a state machine:
 * the click handlers set it, animation events and finish callbacks advance it, and update pushes
 * it toward a fall when the draining timer reaches zero. The nested UiTree owns branch positions
 * and answers the collision check, and getParam turns the final score into a wood reward.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Iterator;
import java.util.LinkedList;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;

/**
 * Registered as the main animation's callback, so finish and event receive its clip-end and
 * named-event notifications.
 */
public class MGWoodcutter extends MiniGame implements UiImageAnimation.AnimationCallback {
    private UiProgressBar m_progressBar;
    private UiImageAnimation m_imageAnimationPart;
    /**
     * Remaining time, kept between 0 and m_timerInterval; the progress bar shows their ratio.
     */
    private float m_timerValue;
    private float m_timerInterval;
    /**
     * Extra drain applied per 0.03 s step; zero freezes the timer entirely.
     */
    private float m_timerSpeed;
    private Widget m_imageBg;
    private UiTree m_uiTree;
    private UiLabel m_labelScore;
    /**
     * Chip animations paired with their wrapper tables, kept so update can pull finished ones out
     * of the stack.
     */
    private final LinkedList<Utils.Pair<UiImageAnimation, Table>> m_animPart = new LinkedList<>();
    /**
     * Seconds until the next sweep of finished chip animations.
     */
    private float m_timerUpdate = 0;

    public MGWoodcutter(Element.UiCallback callback) {
        super(callback);
    }

    @Override
    public WorkerObject.WakeupParam getParam() {
        // The reward is the truncated product of score, reward rate and axe level, e.g. a score of
        // 12 with a rate of 0.5 and axe level 3 gives 18 wood; the raw score is passed along as
        // well.
        int count = (int) (m_score * Const.MiniGameWoodcutterRewardRate * Customization.get().getGame().getMap().getGameState().getObjectLevel(Const.ObjType.Axe));
        return new WorkerObject.WakeupParam(WorkerObject.Work.WSleepWood, Const.ObjType.Wood, count, m_score);
    }

    @Override
    public void init(Table table, Widget imageBg) {
        // Stack children are drawn in the order added, so the layers are background, chopper,
        // tree, score, timer bar and buttons, with chip animations later added on top of all of
        // them.
        m_stackContent = new Stack();
        m_imageBg = imageBg;

        final Image imageContent = new Image(Customization.getAtlasUi().findRegion("ui_mg_woodcutter_bg"));
        imageContent.setScaling(Scaling.fit);
        m_stackContent.add(imageContent);
        m_stackContent.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The side is chosen by comparing the local x with half of the background image's
                // drawn width.
                if (x > imageContent.getImageWidth() * 0.5f) {
                    clickRight();
                } else {
                    clickLeft();
                }
            }
        });

        // Registers the named events that event() receives: "active" on both axe clips and "falls"
        // on both fall clips.
        m_imageAnimation = new UiImageAnimation("mini_game_woodcutter", false, false, this);
        m_imageAnimation.addEvent("active", 0.1f, "axe_right");
        m_imageAnimation.addEvent("active", 0.1f, "axe_left");
        m_imageAnimation.addEvent("falls", 0.2f, "fall_right");
        m_imageAnimation.addEvent("falls", 0.2f, "fall_left");
        m_imageAnimation.setScaling(Scaling.fit);
        m_imageAnimation.setAlign(Align.top);
        // The actor's size as a fraction of the background is fed to the percentage width and
        // height, and the paddings place the chopper at fixed fractions of the background, so the
        // layout scales with the window.
        Vector2 sizeRate = Utils.sizeRate(m_imageAnimation, m_imageBg);
        Table table1 = new Table();
        table1.add(m_imageAnimation).grow().
                top().
                left().
                padLeft(Utils.CVal.percentWidth(0.138f, m_imageBg)).
                padTop(Utils.CVal.percentHeight(0.445f, m_imageBg)).
                width(Utils.CVal.percentWidth(sizeRate.x, m_imageBg)).
                height(Utils.CVal.percentHeight(sizeRate.y, m_imageBg));
        m_stackContent.add(table1);

        m_uiTree = new UiTree();
        Table table2 = new Table();
        table2.add(m_uiTree).grow().
                height(Utils.CVal.percentHeight(0.991f, imageContent));
        m_stackContent.add(table2);

        m_labelScore = new UiLabel("", Const.textTitleColor);
        Table table6 = new Table();
        table6.add(m_labelScore).grow().
                top().
                padTop(Utils.CVal.percentHeight(0.15f, imageContent)).
                width(Utils.CVal.percentWidth(0.8f, imageContent)).
                height(Utils.CVal.percentHeight(0.08f, imageContent));
        m_stackContent.add(table6);

        m_progressBar = new UiProgressBar("ui_mg_woodcutter_timer_bg",
                "ui_mg_woodcutter_timer_fill",
                "ui_mg_woodcutter_timer_border",
                false);
        Vector2 sizeBar = Utils.sizeRate(m_progressBar.getImageBg(), imageContent);
        Table table7 = new Table();
        table7.add(m_progressBar).grow().
                top().
                padTop(Utils.CVal.percentHeight(0.02f, imageContent)).
                width(Utils.CVal.percentWidth(sizeBar.x, imageContent)).
                height(Utils.CVal.percentHeight(sizeBar.y, imageContent));
        m_stackContent.add(table7);

        UiButton uiButtonLeft = new UiButton("ui_mg_woodcutter_button_l",
                "ui_mg_woodcutter_button_l_pressed",
                "static_ui");
        uiButtonLeft.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        UiButton uiButtonRight = new UiButton("ui_mg_woodcutter_button_r",
                "ui_mg_woodcutter_button_r_pressed",
                "static_ui");
        uiButtonRight.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        // Both buttons sit side by side along the bottom edge, each sized from the left button's
        // image.
        Table table8 = new Table();
        Vector2 sizeButton = Utils.sizeRate(uiButtonLeft.getImageBg(), imageContent);
        table8.add(uiButtonLeft).grow().
                bottom().
                padBottom(Utils.CVal.percentHeight(0.02f, imageContent)).
                width(Utils.CVal.percentWidth(sizeButton.x, imageContent)).
                height(Utils.CVal.percentHeight(sizeButton.y, imageContent));
        table8.add(uiButtonRight).grow().
                bottom().
                padBottom(Utils.CVal.percentHeight(0.02f, imageContent)).
                width(Utils.CVal.percentWidth(sizeButton.x, imageContent)).
                height(Utils.CVal.percentHeight(sizeButton.y, imageContent));
        m_stackContent.add(table8);

        Vector2 sizeContent = Utils.sizeRate(imageContent, m_imageBg);
        table.add(m_stackContent).grow().
                width(Utils.CVal.percentWidth(sizeContent.x, m_imageBg)).
                height(Utils.CVal.percentHeight(sizeContent.y, m_imageBg));
    }

    @Override
    public void finish(String name) {
        // m_step: 0/1 idle right/left, 10/11 chopping, 20/21 chopping into a branch or out of time,
        // 30/31 falling, 40/41 stunned (game over)
        switch (m_step) {
            case 0:
                // Idle clips are started without looping, so each one that ends is restarted here;
                // this keeps finish firing while the player waits, which lets a timer expiry set
                // by update be picked up.
                m_imageAnimation.start("idle_right", false);
                break;
            case 10:
                // A swing that ends still in 10/11 returns to idle and accepts clicks again.
                m_step -= 10;
                m_imageAnimation.start("idle_right", false);
                break;
            case 1:
                m_imageAnimation.start("idle_left", false);
                break;
            case 11:
                m_step -= 10;
                m_imageAnimation.start("idle_left", false);
                break;
            case 20:
                // Reached after a swing into a branch at slot 5 or after the timer ran out; the
                // fall starts once the current clip ends.
                m_step = 30;
                m_imageAnimation.start("fall_right", false);
                break;
            case 21:
                m_step = 31;
                m_imageAnimation.start("fall_left", false);
                break;
            case 30:
                // After the fall the chopper stays stunned, and 40/41 accept no clicks because the
                // click handlers need a step below 10.
                m_imageAnimation.start("stun_right", false);
                m_step = 40;
                break;
            case 31:
                m_imageAnimation.start("stun_left", false);
                m_step = 41;
                break;
            case 40:
            case 41:
                // The window is closed first, then the score is reported to the minigame window
                // element as the first Variant.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EWindowMiniGame, Element.EventType.Click, new Variant(m_score), new Variant());
                break;
            default:
                break;
        }
    }

    @Override
    public void event(String name) {
        // This fires for every axe clip, including the fatal swing in state 20/21, so that swing
        // still scores.
        if (name.equals("active")) {
            m_uiTree.start();
            // addAnim runs before the step is lowered, so it still sees 10/11 or 20/21 and an even
            // (right-side) step plays the "left" chip clip.
            addAnim();

            Customization.sound().playFx(SoundHelper.SoundId.SoundMGWoodcutter);
            setScore(m_score + 1);

            // Lowering the step here rather than in finish accepts the next click as soon as the
            // blade lands; 20/21 are left as they are so the fall still follows.
            if (m_step == 10 || m_step == 11) {
                m_step -= 10;
            }
        }

        if (name.equals("falls"))
            Customization.sound().playFx(SoundHelper.SoundId.SoundFalls2);
    }

    /**
     * Clicks are ignored unless the chopper is idle (0/1). check returns 1 for a branch one slot
     * above on this side (swing, then fall via 20), 2 for a branch already level (fall at once via
     * 30), or 0 for a normal chop via 10.
     */
    private void clickRight() {
        if (m_step < 10) {
            int state = m_uiTree.check(true);
            if (state == 1) {
                m_imageAnimation.start("axe_right", false);
                m_step = 20;
            } else if (state == 2) {
                m_imageAnimation.start("fall_right", false);
                m_step = 30;
            } else {
                m_imageAnimation.start("axe_right", false);
                m_step = 10;
            }
        }
    }

    /**
     * Mirror of clickRight: the odd steps 21, 31 and 11 mark the left side, and later clips and
     * addAnim use the parity of m_step to pick a side.
     */
    private void clickLeft() {
        if (m_step < 10) {
            int state = m_uiTree.check(false);
            if (state == 1) {
                m_imageAnimation.start("axe_left", false);
                m_step = 21;
            } else if (state == 2) {
                m_imageAnimation.start("fall_left", false);
                m_step = 31;
            } else {
                m_imageAnimation.start("axe_left", false);
                m_step = 11;
            }
        }
    }

    /**
     * Each chop gets its own non-looping chip clip in a new table layered onto the stack, which
     * update removes once complete; m_imageAnimationPart only holds the latest one.
     */
    private void addAnim() {
        m_imageAnimationPart = new UiImageAnimation("mini_game_woodcutter_part", false, false, null);
        m_imageAnimationPart.setScaling(Scaling.fit);
        m_imageAnimationPart.setAlign(Align.top);
        Vector2 sizeRate = Utils.sizeRate(m_imageAnimationPart, m_imageBg);
        Table table = new Table();
        table.add(m_imageAnimationPart).grow().
                top().
                left().
                padLeft(Utils.CVal.percentWidth(0.36f, m_imageBg)).
                padTop(Utils.CVal.percentHeight(0.445f, m_imageBg)).
                width(Utils.CVal.percentWidth(sizeRate.x, m_imageBg)).
                height(Utils.CVal.percentHeight(sizeRate.y, m_imageBg));
        m_stackContent.add(table);

        m_imageAnimationPart.start((m_step % 2 == 0) ? "left" : "right", false);
        m_animPart.add(new Utils.Pair<>(m_imageAnimationPart, table));
    }

    /**
     * Each point raises the drain speed linearly up to the maximum and refills the timer by a
     * fixed amount capped at full, e.g. with an increase of 0.2, a value of 0.9 and an interval of
     * 1, the timer becomes 1.
     */
    private void setScore(int count) {
        m_labelScore.setText(count);
        m_score = count;
        m_timerSpeed = Math.min(Const.MiniGameWoodcutterTimerMaxSpeed, m_score * Const.MiniGameWoodcutterTimerIncSpeed);
        m_timerValue = Math.min(m_timerValue + Const.MiniGameWoodcutterTimerIncrease, m_timerInterval);
        updateProgress();
    }

    @Override
    public void refresh() {
        // Must run after init, because it uses m_uiTree and m_imageAnimation.
        m_step = 0;
        m_timerCheckInterval = 0;
        m_timerInterval = Const.MiniGameWoodcutterTimerInterval;
        m_timerValue = m_timerInterval;

        // Resuming restores the saved score, then forces the speed to zero so the timer stays
        // frozen until the first chop, just as a fresh score of 0 yields zero speed.
        if (m_paramRollback != null) {
            setScore(m_paramRollback.score);
            m_timerSpeed = 0;
            m_paramRollback = null;
        } else {
            setScore(0);
        }

        // Clears the branches but leaves the tree's spawn-alternation flag as it was.
        m_uiTree.restart();
        m_imageAnimation.start("idle_right", false);
    }

    @Override
    public void update(float dt) {
        // Finished chip clips are swept once per second rather than every frame, and removal goes
        // through the iterator so the list can shrink while it is walked.
        if ((m_timerUpdate -= dt) <= 0) {
            m_timerUpdate = 1;
            for (Iterator<Utils.Pair<UiImageAnimation, Table>> iterator = m_animPart.iterator(); iterator.hasNext(); ) {
                Utils.Pair<UiImageAnimation, Table> pair = iterator.next();
                if (pair.fst.isComplete()) {
                    m_stackContent.removeActor(pair.snd);
                    iterator.remove();
                }
            }
        }

        // The drain runs in fixed 0.03 s steps and carries leftover time over, so it does not
        // depend on frame rate; each step removes speed plus 0.03, e.g. a speed of 0.01 drains
        // 0.04 per step, about 1.33 per second.
        if (m_timerSpeed > 0) {
            m_timerCheckInterval += dt;
            if (m_timerCheckInterval > 0.03f) {
                m_timerCheckInterval -= 0.03f;
                m_timerValue -= m_timerSpeed + 0.03f;
                // At zero the timer stops and an idle or chopping chopper is sent to the fall for
                // its side (even step goes right); 20 or above means a fall is already under way
                // and is left alone.
                if (m_timerValue <= 0) {
                    m_timerValue = 0;
                    m_timerSpeed = 0;

                    if (m_step < 20) {
                        if (m_step % 2 == 0) {
                            m_step = 20;
                        } else {
                            m_step = 21;
                        }
                    }
                }
                updateProgress();
            }
        }
    }

    private void updateProgress() {
        m_progressBar.setProgress(m_timerValue / m_timerInterval);
    }

    /**
     * Clipped table that draws the trunk and its branches; posIndex counts slots from the top,
     * each chop moves live branches one slot down, and check treats slots 5 and 6 as hits.
     */
    private class UiTree extends Table {
        private Image m_imageTree;
        private float m_offsetY;
        private float m_offsetStartY;
        private float m_sizePart;
        /**
         * Chance from 0 to 1 that an eligible chop spawns a branch.
         */
        private final float m_difficulty;
        private boolean m_branchAvailable;
        private final UiAnimation m_animation;
        private final LinkedList<Item> m_listBranch;

        public UiTree() {
            super();
            m_imageTree = new Image(Customization.getAtlas("static_ui").findRegion("ui_mg_woodcutter_tree"));
            m_imageTree.setScaling(Scaling.fit);
            addActor(m_imageTree);
            setClip(true);

            m_offsetY = 0;
            m_offsetStartY = 0;
            m_sizePart = 0;
            m_difficulty = Const.MiniGameWoodcutterBranchFill;
            m_branchAvailable = true;

            m_animation = new UiAnimation(0.08f, UiAnimationType.Type.OutQuad);
            m_listBranch = new LinkedList<>();
        }

        public void restart() {
            for (Item item : m_listBranch) {
                removeActor(item.image);
            }
            m_listBranch.clear();
        }

        /**
         * Each chop may spawn a branch, starts the one-to-zero scroll, then moves every live
         * branch down one slot. A branch spawned here is already in the list, so it begins at slot
         * 1; on reaching slot 7 a branch gets 0.6 s of fade time and stops moving.
         */
        public void start() {
            if (m_branchAvailable) {
                float r = MathUtils.random();
                if (r <= m_difficulty) {
                    addBranch(MathUtils.random(1, 4), MathUtils.random(1) == 0);
                }
            }
            // Spawns happen only on alternating chops and all live branches move together, so live
            // branches stay an even number of slots apart and at most one can be in slots 5 to 6.
            m_branchAvailable = !m_branchAvailable;
            m_animation.startAnimation(1, 0);

            for (Item item : m_listBranch) {
                if (item.time < 0) {
                    item.posIndex++;
                    if (item.posIndex >= 7)
                        item.time = 0.6f;
                }
            }
        }

        /**
         * Answers for the first live branch on the clicked side: slot 5 gives 1, slot 6 gives 2; a
         * live branch never passes 6, since reaching 7 starts its fade.
         */
        public int check(boolean laRight) {
            for (Item item : m_listBranch) {
                if (item.posIndex >= 5) {
                    if (laRight == item.side && item.time < 0) {
                        return (item.posIndex >= 6) ? 2 : 1;
                    }
                }
            }
            return 0;
        }

        private void addBranch(int num, boolean side) {
            Item item = new Item(num, side);
            m_listBranch.add(item);
            addActor(item.image);
        }

        /**
         * Trunk size follows the ratio of the trunk and background atlas regions. m_sizePart is
         * one branch slot, a fixed fraction of trunk height, and m_offsetStartY starts the trunk
         * 0.895 of its height below the table top, with clipping hiding the overflow; branches are
         * resized because their size depends on the table's.
         */
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            Vector2 sizeRate = Utils.sizeRate(Customization.getAtlas("static_ui").findRegion("ui_mg_woodcutter_tree"), Customization.getAtlasUi().findRegion("ui_mg_woodcutter_bg"));
            m_imageTree.setSize(getWidth() * sizeRate.x, getHeight() * sizeRate.y);

            m_sizePart = m_imageTree.getHeight() * 0.125158f;
            m_offsetStartY = getHeight() - (m_imageTree.getHeight() * 0.895f);
            for (Item item : m_listBranch) {
                item.resize();
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            float dt = Gdx.graphics.getDeltaTime();
            if (m_animation.update()) {
                // The scroll offset runs from one slot down to zero, so the trunk and live
                // branches start one slot higher and ease down into place.
                m_offsetY = m_sizePart * m_animation.getValue();
            }

            m_imageTree.setPosition((getWidth() - m_imageTree.getWidth()) * 0.5f, m_offsetStartY + m_offsetY);
            for (Iterator<Item> iterator = m_listBranch.iterator(); iterator.hasNext(); ) {
                Item item = iterator.next();
                // Slot y is counted down from the top, e.g. with a table 400 high and a slot of
                // 50, slot 5 sits at 400 - 250 - 42.5 = 107.5.
                float y = getHeight() - (item.posIndex * m_sizePart) - (m_sizePart * 0.85f);
                if (item.time >= 0) {
                    item.time -= dt;
                    if (item.time <= 0) {
                        removeActor(item.image);
                        iterator.remove();
                    } else {
                        // v = time * 1.66 falls from about 1 at 0.6 s to 0 and serves as alpha
                        // while the branch drops by up to its own height from one slot above; at
                        // 0.3 s the alpha is about 0.5 and the drop is half its height.
                        float v = item.time * 1.66f;
                        item.image.setColor(1, 1, 1, v);
                        item.image.setY(y - ((1 - v) * item.image.getHeight()) + m_sizePart);
                    }
                } else {
                    item.image.setY(y + m_offsetY);
                }
            }
            super.draw(batch, parentAlpha);
        }

        /**
         * One branch: texName selects one of four textures, and side true flips it and places it
         * right of the trunk, matching check(true) for right clicks; a negative time means live,
         * zero or above counts down the fade.
         */
        private class Item {
            public String texName;
            public Image image;
            public float time;
            public int posIndex;
            public boolean side;

            public Item(int num, boolean side) {
                this.texName = "ui_mg_woodcutter_brench" + num;
                if (side) {
                    TextureRegion textureRegion = new TextureRegion(Customization.getAtlasUi().findRegion(texName));
                    textureRegion.flip(true, false);
                    image = new Image(textureRegion);
                } else {
                    image = new Image(Customization.getAtlasUi().findRegion(texName));
                }
                image.setScaling(Scaling.fit);
                time = -1;
                posIndex = 0;
                this.side = side;

                resize();
            }

            /**
             * Uses the enclosing UiTree's width and height, so the result is only meaningful once
             * the tree has been sized; the gap from the center is 0.2 of the trunk width on either
             * side.
             */
            public void resize() {
                Vector2 sizeRate = Utils.sizeRate(Customization.getAtlasUi().findRegion(texName), Customization.getAtlasUi().findRegion("ui_mg_woodcutter_bg"));
                image.setSize(getWidth() * sizeRate.x, getHeight() * sizeRate.y);
                if (side)
                    image.setX(getWidth() * 0.5f + (m_imageTree.getWidth() * 0.2f));
                else
                    image.setX(getWidth() * 0.5f - image.getWidth() - (m_imageTree.getWidth() * 0.2f));
            }
        }
    }
}
