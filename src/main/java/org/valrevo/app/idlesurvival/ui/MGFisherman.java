/*
 * Runs a fishing mini-game in which the water and rod animations step through throw, wait, bite
 * and reel stages, each stage started from the previous animation's finish callback. While
 * reeling, a fixed 0.03 s tick in update moves a fish marker randomly up and down a vertical bar.
 * Holding the action button lifts a slider against a constant downward pull. The catch progress
 * rises while the fish centre sits inside the slider and falls otherwise. Reaching full progress
 * adds one to the score and starts a new round. Falling to zero plays the line break and reports
 * the score through the UI callback.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.WorkerObject;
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
import org.valrevo.utils.ui.UiTextButton;

/**
 * Implements the main rod animation's callback itself, so finish and event below receive that
 * animation's completions and timed events. The water animation uses the separate anonymous
 * callback.
 */
public class MGFisherman extends MiniGame implements UiImageAnimation.AnimationCallback {

    /**
     * Catch progress: -1 while no catch is running, and between 0 and 1 during reeling. update
     * only advances it strictly inside (0, 1), and startStopCatching writes 0.2 or -1.
     */
    private float                                              m_catchValue       = 0;
    protected UiTextButton                                     m_butAction;
    protected UiLabel                                          m_labelScore;
    private Bar                                                m_bar;
    private UiImageAnimation                                   m_imageAnimationWater;
    private UiImageAnimation                                   m_imageAnimCircle;
    private UiImageAnimation                                   m_imageAnimIndicator;
    /**
     * Step seen at the end of the previous finish call, used only to switch the looping spin
     * sounds when m_step has changed.
     */
    private int                                                m_stepLast;
    /**
     * Water stage: 0 fish not yet shown, 1 fish rising, 2 fish waiting with the tap circle
     * visible, 3 fish going under after a click, 4 empty water looping.
     */
    private int                                                m_stepWater;
    /**
     * Vertical speed of the player's slider in bar fractions per tick, kept roughly within [-0.03,
     * 0.03].
     */
    private float                                              m_placeSpeed;
    /**
     * Slider position along the bar, 0 at the bottom and 1 at the top.
     */
    private float                                              m_placePos;
    /**
     * Seconds left before a new random fish speed is chosen. Zero or below forces a new choice on
     * the next tick.
     */
    private float                                              m_timerFishPos;

    /**
     * Chains water animations by stage. Each finished clip starts the next one, so "empty" at
     * stage 4 replays until clickToFish or finish case 10 resets the stage to 0.
     */
    UiImageAnimation.AnimationCallback m_animationCallback = new UiImageAnimation.AnimationCallback() {
        @Override
        public void finish(String animationName) {
            switch (m_stepWater) {
                case 0:
                    m_imageAnimationWater.start("fish_out", false);
                    m_stepWater = 1;
                    break;
                // Stages 1 and 2 both replay "fish", so the fish keeps idling above water until
                // clickToFish moves the stage to 3.
                case 1:
                case 2:
                    m_imageAnimationWater.start("fish", false);
                    m_stepWater = 2;
                    m_imageAnimCircle.setVisible(true);
                    break;
                case 3:
                    m_imageAnimationWater.start("fish_in", false);
                    m_stepWater = 4;
                    break;
                case 4:
                    m_imageAnimationWater.start("empty", false);
                    break;
            }
        }
    };

    /**
     * Sets the step counters to their initial values here. refresh repeats this and also resets
     * the score and animations.
     */
    public MGFisherman(Element.UiCallback call) {
        super(call);
        m_timerCheckInterval = 0;
        m_step = 0;
        m_stepLast = 0;
        m_stepWater = 0;
    }

    @Override
    public WorkerObject.WakeupParam getParam() {
        // Converts the catch count to a food reward by a constant rate, truncated. For example, 3
        // catches at a rate of 1.5 give 4 food.
        int count = (int) (m_score * Const.MiniGameFishermanRewardRate);
        return new WorkerObject.WakeupParam(WorkerObject.Work.WSleepFishing, Const.ObjType.Food, count, m_score);
    }

    /**
     * Builds the playfield as a Stack of overlays. Every offset and size is taken as a fraction of
     * the water animation's size, so all overlays scale together with it.
     */
    @Override
    public void init(Table content, Widget widg) {
        m_stackContent = new Stack();
        m_imageAnimationWater = new UiImageAnimation("mini_game_fisherman_water_" + (Customization.getDefaultRes() + 1), false, false, m_animationCallback);
        m_imageAnimation = new UiImageAnimation("mini_game_fisherman_" + (Customization.getDefaultRes() + 1), false, false, this);
        // Registers the timed events that event() turns into sound effects during the bites,
        // catch, break and throw clips.
        m_imageAnimation.addEvent("s_bites", 0.05f, "bites");
        m_imageAnimation.addEvent("s_catch", 0.08f, "catch");
        m_imageAnimation.addEvent("s_break", 0.1f, "break");
        m_imageAnimation.addEvent("s_throw", 0.75f, "throw");
        // Sets short crossfades between these clip pairs so the transitions started by finish
        // blend instead of cutting.
        m_imageAnimation.getAnimationStateData().setMix("idle", "throw", 0.1f);
        m_imageAnimation.getAnimationStateData().setMix("bites", "spin_1", 0.1f);
        m_imageAnimation.getAnimationStateData().setMix("spin_1", "break", 0.1f);
        m_imageAnimation.getAnimationStateData().setMix("spin_3", "catch", 0.1f);
        m_imageAnimation.setScaling(Scaling.fit);
        m_imageAnimation.setAlign(Align.top);
        m_imageAnimationWater.setScaling(Scaling.fit);
        m_imageAnimationWater.setAlign(Align.top);

        // Added first, so the water is drawn underneath every later overlay in the stack.
        m_stackContent.add(m_imageAnimationWater);

        Table widgetRod = new Table();
        Vector2 size = Utils.sizeRate(m_imageAnimation, m_imageAnimationWater);
        widgetRod.add(m_imageAnimation)
                .grow()
                .top()
                .left()
                .padTop(Utils.CVal.percentHeight(0.19f, m_imageAnimationWater))
                .padLeft(Utils.CVal.percentWidth(0.33f, m_imageAnimationWater))
                .width(Utils.CVal.percentWidth(size.x, m_imageAnimationWater))
                .height(Utils.CVal.percentHeight(size.y, m_imageAnimationWater));
        m_stackContent.add(widgetRod);

        // A click anywhere on the playfield counts as casting, but clickToFish ignores it unless
        // the water stage allows a throw.
        m_stackContent.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                clickToFish();
            }
        });

        m_bar = new Bar();
        Table widgetBar = new Table();
        Vector2 sizeBar = Utils.sizeRate(m_bar.getImageBg(), m_imageAnimationWater);
        widgetBar.add(m_bar)
                .grow()
                .top()
                .left()
                .padTop(Utils.CVal.percentHeight(0.109317f, m_imageAnimationWater))
                .padLeft(Utils.CVal.percentWidth(0.0536304f, m_imageAnimationWater))
                .width(Utils.CVal.percentWidth(sizeBar.x, m_imageAnimationWater))
                .height(Utils.CVal.percentHeight(sizeBar.y, m_imageAnimationWater));
        m_stackContent.add(widgetBar);

        Image fishImage = new Image(Customization.getAtlas("static_ui").findRegion("ui_mg_fisherman_fish"));
        fishImage.setScaling(Scaling.fit);
        Table widgetImageFish = new Table();
        Vector2 sizeFish = Utils.sizeRate(fishImage, m_imageAnimationWater);
        widgetImageFish.add(fishImage)
                .grow()
                .top()
                .left()
                .padTop(Utils.CVal.percentHeight(0.05f, m_imageAnimationWater))
                .padLeft(Utils.CVal.percentWidth(0.84f - sizeFish.x, m_imageAnimationWater))
                .width(Utils.CVal.percentWidth(sizeFish.x, m_imageAnimationWater))
                .height(Utils.CVal.percentHeight(sizeFish.y, m_imageAnimationWater));
        m_stackContent.add(widgetImageFish);

        m_labelScore = new UiLabel("", Const.textTitleColor);
        m_labelScore.setAlignment(Align.left);

        Table widgetScore = new Table();
        widgetScore.add(m_labelScore)
                .grow()
                .top()
                .left()
                .padTop(Utils.CVal.percentHeight(0.05f, m_imageAnimationWater))
                .padLeft(Utils.CVal.percentWidth(0.87f, m_imageAnimationWater))
                .width(Utils.CVal.percentWidth(0.12f, m_imageAnimationWater))
                .height(Utils.CVal.percentHeight(sizeFish.y, m_imageAnimationWater));
        m_stackContent.add(widgetScore);

        m_butAction = new UiTextButton(
                TR.get(Customization.TRKey.StrSpin),
                "ui_button_spin",
                "ui_button_spin_pressed",
                "static_ui",
                Const.textTitleColor, 0.4f);

        Vector2 sizeBtn = Utils.sizeRate(m_butAction.getImageBg(), m_imageAnimationWater);
        Table widgetBtnAction = new Table();
        widgetBtnAction.add(m_butAction)
                .grow()
                .top()
                .padTop(Utils.CVal.percentHeight(0.8f, m_imageAnimationWater))
                .width(Utils.CVal.percentWidth(sizeBtn.x, m_imageAnimationWater))
                .height(Utils.CVal.percentHeight(sizeBtn.y, m_imageAnimationWater));

        m_stackContent.add(widgetBtnAction);

        // Tap hint shown during the very first catch only. update makes it visible when the fish
        // leaves the slider while the score is still zero.
        m_imageAnimIndicator = new UiImageAnimation("mini_game_fisherman_indicator_tap", true, true, null);
        m_imageAnimIndicator.setScaling(Scaling.fit);
        Table tableIndicatorTap = new Table();
        Vector2 sizeIndTap = Utils.sizeRate(m_imageAnimIndicator, m_imageAnimationWater);
        tableIndicatorTap.add(m_imageAnimIndicator)
                .grow()
                .bottom()
                .padBottom(Utils.CVal.percentHeight(0.03f, m_imageAnimationWater))
                .width(Utils.CVal.percentWidth(sizeIndTap.x, m_imageAnimationWater))
                .height(Utils.CVal.percentHeight(sizeIndTap.y, m_imageAnimationWater));
        m_stackContent.add(tableIndicatorTap);
        m_imageAnimIndicator.setVisible(false);

        // Pulsing circle marking a waiting fish. The water callback shows it at stage 2, and
        // clickToFish hides it.
        m_imageAnimCircle = new UiImageAnimation("circle", true, true, null);
        m_imageAnimCircle.setScaling(Scaling.fit);
        Table widgetCircle = new Table();
        Vector2 sizeCircle = Utils.sizeRate(m_imageAnimCircle, m_imageAnimationWater);
        widgetCircle.add(m_imageAnimCircle)
                .grow()
                .top()
                .padTop(Utils.CVal.percentHeight(0.55f, m_imageAnimationWater))
                .width(Utils.CVal.percentWidth(sizeCircle.x, m_imageAnimationWater))
                .height(Utils.CVal.percentHeight(sizeCircle.y, m_imageAnimationWater));
        m_stackContent.add(widgetCircle);
        m_imageAnimCircle.setVisible(false);

        Vector2 sizeMain = Utils.sizeRate(m_imageAnimationWater, widg);

        content.add(m_stackContent)
                .grow()
                .width(Utils.CVal.percentWidth(sizeMain.x, widg))
                .height(Utils.CVal.percentHeight(sizeMain.y, widg));
    }

    /**
     * Advances the reeling simulation in fixed 0.03 s ticks. Subtracting the interval keeps the
     * remainder, but at most one tick runs per call. Outside an active catch only the button
     * polling runs.
     */
    @Override
    public void update(float delta) {
        m_timerCheckInterval += delta;

        if (m_timerCheckInterval > 0.03f) {
            m_timerCheckInterval -= 0.03f;

            // The button is polled every tick rather than per click, so holding it keeps adding
            // upward speed to the slider.
            if (m_butAction.isPressed()) {
                clickAction();
            }

            // Progress starting at 0.2 needs 200 overlapping ticks (about 6 s) to reach 1. About
            // 34 ticks away from the fish (about 1 s) drop it to 0.
            if (m_catchValue > 0f && m_catchValue < 1f) {
                if (m_bar.m_indicator.checkCatch()) {
                    m_catchValue += 0.004f;
                    m_imageAnimIndicator.setVisible(false);
                } else {
                    m_catchValue -= 0.006f;
                    m_imageAnimIndicator.setVisible(m_score <= 0);
                }

                // Clamped ends set the step that the next rod-animation finish acts on: 9 plays
                // the catch, 50 plays the break.
                if (m_catchValue >= 1f) {
                    m_catchValue = 1f;
                    m_step = 9;
                } else if (m_catchValue <= 0f) {
                    m_catchValue = 0;
                    m_step = 50;
                }

                m_bar.m_progressBar.setProgress(m_catchValue);

                // During reeling, progress picks the spin clip. Values below 0.25 give step 6,
                // 0.25 up to 0.5 give 7, and 0.5 or more give 8. For example, 0.3 gives int(7.2) =
                // 7.
                if (m_step >= 6 & m_step <= 8) {
                    m_step = MathUtils.clamp((int) (6f + (m_catchValue * 4)), 6, 8);
                }

                // While the timer runs, the current speed is kept. A fish pinned at either end of
                // the bar cuts the timer short so a new direction can be drawn.
                if (m_timerFishPos > 0f) {
                    m_timerFishPos -= 0.03f;

                    if (m_bar.m_indicator.isFishMoveComplete()) {
                        m_timerFishPos = 0;
                    }
                } else {
                    // Draws a new target speed that is faster when the slider is smaller. For
                    // example, sizePlace 0.5 gives speedValue 0.5, a random integer 1..6 capped to
                    // 3, and a factor of 0.0045, so the speed is 0.0045, 0.009 or 0.0135 per tick.
                    float sizePlace = m_bar.m_indicator.getSizePlace();

                    float speedValue = 1f - sizePlace;
                    int speedInt = MathUtils.random(1, 4 + (int) (4 * speedValue));
                    int speedInt_1 = Math.min(3, speedInt);
                    float speedFactor = 0.003f * (1 + speedValue);
                    float speed = speedInt_1 * speedFactor;

                    // Equal chance of moving up or down.
                    if (MathUtils.random(1f) >= 0.5f) {
                        speed = -speed;
                    }

                    // Holds the speed for a base time plus a random extra, both shorter for
                    // smaller sliders. For speedValue 0.5 this is 0.75 s plus 0 to 1.25 s.
                    m_timerFishPos = 1f - speedValue * 0.5f;
                    m_timerFishPos += MathUtils.random(2 - speedValue * 1.5f);
                    m_bar.m_indicator.setSpeedFish(speed);
                }

                m_bar.m_indicator.calcPos();

                // Constant downward pull of 0.001 per tick, applied until the speed reaches about
                // -0.03. Holding the button (+0.0045) nets +0.0035 per tick upward.
                if (m_placeSpeed > -0.03f) {
                    m_placeSpeed -= 0.001f;
                }

                m_placePos = MathUtils.clamp(m_placePos + m_placeSpeed, 0f, 1f);

                // Hitting either end keeps only a tenth of the speed, so the slider does not stick
                // pressed against the limit with full momentum.
                if (m_placePos <= 0f || m_placePos >= 1f) {
                    m_placeSpeed *= 0.1f;
                }

                m_bar.m_indicator.setPosPlace(m_placePos);
            }
        }
    }

    /**
     * Adds upward speed to the slider, capped at 0.03 per tick. It returns early while progress is
     * -1, so presses outside a catch have no effect.
     */
    private void clickAction() {
        if (m_catchValue < 0f || m_catchValue > 1f) {
            return;
        }

        m_placeSpeed += 0.0045f;
        if (m_placeSpeed > 0.03f) {
            m_placeSpeed = 0.03f;
        }
    }

    /**
     * Also pushes the value to the progress bar, skipping the update when it is unchanged.
     */
    private void setCatchValue(final float value) {
        if (m_catchValue != value) {
            m_catchValue = value;
            m_bar.m_progressBar.setProgress(m_catchValue);
        }
    }

    /**
     * Starting resets fish, slider and timers and sizes the slider from the score and rod level.
     * Stopping fades out the indicator and sets progress to -1, which halts the reeling logic in
     * update and clickAction.
     */
    private void startStopCatching(boolean isStart) {
        Indicator indicator = m_bar.m_indicator;
        if (isStart) {
            indicator.setPosFish(0.05f);
            m_timerFishPos = 0f;
            m_placePos = 0f;
            m_placeSpeed = 0f;
            // The rod level is floored at 1, which also keeps the division below from using zero.
            float level = Math.max(1f, Customization.get().getGame().getMap().getGameState()
                    .getObjectLevel(Const.ObjType.FisingRod));
            // Each catch shrinks the slider and a higher rod level offsets that. For example, a
            // product of score and slider constant equal to half the level gives sizePlace 0.5,
            // and results below 0 are clamped by setSizePlace.
            float size = Const.MiniGameFishermanSliderSize * m_score;
            m_bar.m_indicator.setSizePlace((1f - size / level));
            m_bar.m_indicator.setFishVisible(true);
            setCatchValue(0.2f);
            m_bar.m_indicator.setPosPlace(m_placePos);
        } else {
            indicator.setFishVisible(false);
            m_imageAnimIndicator.setVisible(false);
            setCatchValue(-1);
        }
    }

    /**
     * Resets the game for a new session, keeping a rolled-back score if one was stored and
     * clearing it so it is applied only once.
     */
    @Override
    public void refresh() {
        m_timerCheckInterval = 0;
        m_step = 0;
        m_stepLast = 0;
        m_stepWater = 0;

        if (m_paramRollback != null) {
            m_score = m_paramRollback.score;
            m_paramRollback = null;
        } else {
            m_score = 0;
        }

        startStopCatching(false);
        m_imageAnimation.start("idle", false);
        m_imageAnimationWater.start("empty", false);
        m_labelScore.setText(m_score);
    }

    /**
     * Casts only when the water stage allows it: at stages 1 or 2 the waiting fish dives (stage
     * 3), and at stage 0 the water goes straight to its empty loop (stage 4). Both cases start the
     * throw at step 1.
     */
    private void clickToFish() {
        if (m_stepWater == 1 || m_stepWater == 2) {
            m_stepWater = 3;
            m_step = 1;
            m_imageAnimCircle.setVisible(false);
            m_imageAnimation.start("throw", false);
        }

        // Checked after the first branch has already moved 1 or 2 to 3, so a single click casts at
        // most once.
        if (m_stepWater == 0) {
            m_stepWater = 4;
            m_step = 1;
            m_imageAnimCircle.setVisible(false);
            m_imageAnimation.start("throw", false);
        }
    }

    /**
     * Rod state machine advanced each time a rod clip ends. Each case starts the next clip, and
     * update changes m_step only for the spin and end transitions.
     */
    @Override
    public void finish(String animationName) {
        switch (m_step) {
            case 0:
                m_imageAnimation.start("idle", false);
                break;
            // Throw and fishing completions add a random 1 to 3 steps, capped at 4, so "fishing"
            // plays one to three times before the bite. Completions of "idle" are ignored here.
            case 1: // throw start
            case 2:
            case 3:
                if (!animationName.equals("idle")) {
                    m_imageAnimation.start("fishing", false);
                    m_step += MathUtils.random(1, 3);
                    if (m_step > 4) {
                        m_step = 4;
                    }
                }
                break;
            case 4:
                m_imageAnimation.start("bites", false);
                m_step = 5;
                break;
            // Starts catching and deliberately falls through to case 6, so the first spin clip
            // starts right after the bite.
            case 5:
                startStopCatching(true);
                ++m_step;
            case 6:
                m_imageAnimation.start("spin_1", false);
                break;
            case 7:
                m_imageAnimation.start("spin_2", false);
                break;
            case 8:
                m_imageAnimation.start("spin_3", false);
                break;
            // Stops the catch, plays the catch clip and counts it. Step 10 then returns to idle
            // and resets the water to stage 0, so the water callback brings up the next fish.
            case 9:
                startStopCatching(false);
                m_imageAnimation.start("catch", false);
                ++m_step;
                ++m_score;
                m_labelScore.setText(m_score);
                break;
            case 10:
                m_imageAnimation.start("idle", false);
                m_step = 0;
                m_stepWater = 0;
                break;
            // Lost fish: plays the break clip. Step 51 reports the result when it ends.
            case 50:
                startStopCatching(false);
                m_imageAnimation.start("break", false);
                ++m_step;
                break;
            // Closes the window and reports the score, then falls through to idle. Step 52 then
            // just loops idle without reporting again.
            case 51:
                ++m_step;
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EWindowMiniGame, Element.EventType.Click, new Variant(m_score), new Variant());
            case 52:
                m_imageAnimation.start("idle", false);
                break;
        }

        // Because m_step may have been changed in update, the spin loop sounds are switched only
        // here, at clip boundaries. The old step's loop is stopped before the new step's loop
        // starts.
        if (m_stepLast != m_step) {
            switch (m_stepLast) {
                case 6:
                    Customization.sound().stopFx(SoundHelper.SoundId.SoundMGFishSpin1);
                    break;
                case 7:
                    Customization.sound().stopFx(SoundHelper.SoundId.SoundMGFishSpin2);
                    break;
                case 8:
                    Customization.sound().stopFx(SoundHelper.SoundId.SoundMGFishSpin3);
                    break;
            }

            switch (m_step) {
                case 6:
                    Customization.sound().playFx(SoundHelper.SoundId.SoundMGFishSpin1, true);
                    break;
                case 7:
                    Customization.sound().playFx(SoundHelper.SoundId.SoundMGFishSpin2, true);
                    break;
                case 8:
                    Customization.sound().playFx(SoundHelper.SoundId.SoundMGFishSpin3, true);
                    break;
            }

            m_stepLast = m_step;
        }
    }

    /**
     * Maps the timed rod-animation events registered in init to one-shot sound effects. The break
     * event plays the float sound.
     */
    @Override
    public void event(String eventName) {
        if (eventName.equals("s_bites")) {
            Customization.sound().playFx(SoundHelper.SoundId.SoundMGFishBites);
        }
        if (eventName.equals("s_catch")) {
            Customization.sound().playFx(SoundHelper.SoundId.SoundMGFishCatch);
        }
        if (eventName.equals("s_break")) {
            Customization.sound().playFx(SoundHelper.SoundId.SoundMGFishFloat);
        }
        if (eventName.equals("s_throw")) {
            Customization.sound().playFx(SoundHelper.SoundId.SoundMGFishThrow);
        }
    }

    /**
     * Stops only the three looping spin sounds, which are the only sounds here started with
     * looping.
     */
    @Override
    public void stopAllSound() {
        Customization.sound().stopFx(SoundHelper.SoundId.SoundMGFishSpin1);
        Customization.sound().stopFx(SoundHelper.SoundId.SoundMGFishSpin2);
        Customization.sound().stopFx(SoundHelper.SoundId.SoundMGFishSpin3);
    }

    /**
     * Groups the fish indicator on the left with the vertical progress bar on the right, over an
     * empty image sized to their combined width.
     */
    private class Bar extends Stack {

        public final Indicator m_indicator = new Indicator();
        public final org.valrevo.utils.ui.UiProgressBar m_progressBar = new org.valrevo.utils.ui.UiProgressBar("ui_mg_fisherman_progress_bar",
                true);
        /**
         * Width is the sum of both parts' preferred widths and height is the indicator's, which
         * gives the child tables a reference for their percentage sizes.
         */
        private final UiEmptyImage                         m_imageBg       = new UiEmptyImage(
                m_indicator.getImageBg().getPrefWidth() + m_progressBar.getImageBg().getPrefWidth(),
                m_indicator.getImageBg().getPrefHeight(),
                Scaling.fit);

        public Bar() {
            super();

            add(m_imageBg);

            {
                Table table = new Table();

                Vector2 sizeIndicator = Utils.sizeRate(m_indicator.getImageBg(), m_imageBg);
                table.add(m_indicator)
                        .grow()
                        .left()
                        .width(Utils.CVal.percentWidth(sizeIndicator.x, m_imageBg))
                        .height(Utils.CVal.percentHeight(sizeIndicator.y, m_imageBg));

                this.add(table);
            }
            {
                Table table = new Table();

                Vector2 sizePb = Utils.sizeRate(m_progressBar.getImageBg(), m_imageBg);
                table.add(m_progressBar)
                        .grow()
                        .right()
                        .width(Utils.CVal.percentWidth(sizePb.x, m_imageBg))
                        .height(Utils.CVal.percentHeight(sizePb.y, m_imageBg));
                this.add(table);
            }
        }

        public Widget getImageBg() {
            return m_imageBg;
        }

    }

    /**
     * Vertical track drawing the player's slider and the fish at positions stored as fractions
     * from 0 to 1, converted to pixels in updatePos.
     */
    private class Indicator extends Table {

        /**
         * Fades the fish, slider and the outer action button in or out when catching starts or
         * stops.
         */
        private final UiAnimation m_animShow         = new UiAnimation(0.01f, UiAnimationType.Type.Linear);
        /**
         * Pulses the fish tint while it is outside the slider.
         */
        private final UiAnimation m_animFlashing     = new UiAnimation(0.03f, UiAnimationType.Type.Linear);
        private final Image       m_imageBg;
        private final Image       m_imageIndicatorPlace;
        private final Image       m_imageFish;
        private boolean           m_flashing         = false;
        private float             m_posPlace         = 0f;
        private float             m_sizePlace        = 0f;
        /**
         * Current fish speed, eased each tick toward the target m_speedFish set by the game.
         */
        private float             m_speedFishCurrent = 0f;
        private float             m_speedFish        = 0f;
        private float             m_posFish          = 0f;

        public Indicator() {
            super();

            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_mg_fisherman_indicator_bg"));
            m_imageBg.setScaling(Scaling.fit);
            m_imageIndicatorPlace = new Image(new NinePatchDrawable(Customization.getAtlas("static_ui").createPatch("ui_mg_fisherman_slider")));
            m_imageFish = new Image(Customization.getAtlas("static_ui").findRegion("ui_mg_fisherman_fish"));
            m_imageFish.setScaling(Scaling.fit);

            add(m_imageBg)
                    .grow();

            addActor(m_imageIndicatorPlace);
            addActor(m_imageFish);
        }

        /**
         * Recomputes positions every frame, then applies either the show/hide fade or, once that
         * has finished, the flashing tint.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            updatePos();

            if (m_animShow.update()) {
                float value = m_animShow.getValue();

                m_imageFish.setColor(1f, 1f, 1f, value);
                m_imageIndicatorPlace.setColor(1f, 1f, 1f, value);
                // The action button shares this fade, so it is shown only while a catch is being
                // shown.
                m_butAction.setColor(1f, 1f, 1f, value);

                m_imageFish.setVisible(value > 0.1f);
                m_imageIndicatorPlace.setVisible(value > 0.1f);
                m_butAction.setVisible(value > 0.1f);

                // Once hidden, the fish motion is cleared so the next catch starts from rest.
                if (!m_imageFish.isVisible()) {
                    m_speedFishCurrent = 0f;
                    m_speedFish = 0f;
                    m_posFish = 0f;
                }
            } else {
                if (m_flashing) {
                    if (m_animFlashing.update()) {
                        float value = m_animFlashing.getValue();
                        m_imageFish.setColor(1f, value, value, value);
                    } else {
                        // Restarts the flash in the opposite direction each time it ends, bouncing
                        // between 1 and 0.5. Equal green, blue and alpha give a red,
                        // semi-transparent pulse.
                        if (m_animFlashing.getValue() > 0.9f) {
                            m_animFlashing.startAnimation(1f, 0.5f);
                        } else {
                            m_animFlashing.startAnimation(0.5f, 1f);
                        }
                    }
                } else {
                    m_imageFish.setColor(1f, 1f, 1f, 1f);
                }
            }

            super.draw(batch, parentAlpha);
        }

        /**
         * Eases the speed 30% toward the target each tick. For example, from 0 toward 0.009 the
         * speed goes 0.0027, then 0.00459, and the position is clamped to [0, 1].
         */
        public void calcPos() {
            m_speedFishCurrent = m_speedFishCurrent - (m_speedFishCurrent - m_speedFish) * 0.3f;
            m_posFish = MathUtils.clamp(m_posFish + m_speedFishCurrent, 0f, 1f);
        }

        /**
         * True when the fish is pinned at either end of the track, which update uses to end the
         * current speed early.
         */
        public boolean isFishMoveComplete() {
            return m_posFish <= 0f || m_posFish >= 1f;
        }

        public void setSpeedFish(float speed) {
            m_speedFish = speed;
        }

        public void setPosFish(float pos) {
            m_posFish = MathUtils.clamp(pos, 0.0f, 1.0f);
        }

        public float getPosFish() {
            return m_posFish;
        }

        public float getPosPlace() {
            return m_posPlace;
        }

        public float getSizePlace() {
            return m_sizePlace;
        }

        public void setPosPlace(float pos) {
            m_posPlace = MathUtils.clamp(pos, 0.0f, 1.0f);
            updatePos();
        }

        public void setSizePlace(float size) {
            m_sizePlace = MathUtils.clamp(size, 0.0f, 1.0f);
            updatePos();
        }

        /**
         * Tests whether the fish icon's centre lies strictly between the slider's bottom and top
         * edges, in pixels. As a side effect it turns flashing on when the fish is outside.
         */
        public boolean checkCatch() {
            float yPlaceBottom = m_imageIndicatorPlace.getY();
            float yPlaceTop = m_imageIndicatorPlace.getHeight() + yPlaceBottom;
            float fishCenter = m_imageFish.getY() + m_imageFish.getHeight() * 0.5f;

            boolean flag = fishCenter > yPlaceBottom && fishCenter < yPlaceTop;
            m_flashing = !flag;
            return flag;
        }

        /**
         * Only starts the fade. draw applies the alpha and visibility as the animation runs.
         */
        public void setFishVisible(boolean visible) {
            if (visible) {
                m_animShow.startAnimation(0f, 1f);
            } else {
                m_animShow.startAnimation(1f, 0f);
            }
        }

        /**
         * Converts the fractional positions to pixels. The slider height ranges from 18% to 46% of
         * the bar height by sizePlace, and the fish is a square the bar's width. Each moves over
         * the height left after its padding and own size, so height 100, sizePlace 0.5 and pos 0.5
         * give a slider 32 tall at y = 1.9 + 64.2 × 0.5 = 34.
         */
        private void updatePos() {
            // Guards calls made before the constructor has created the images, since the Table
            // constructor may trigger sizeChanged before then.
            if (m_imageIndicatorPlace != null) {
                float sizeIndPlace = getHeight() * (0.18f + m_sizePlace * 0.28f);
                m_imageIndicatorPlace.setSize(getWidth() * 0.77f, sizeIndPlace);
                float sizeFish = getWidth();
                m_imageFish.setSize(getWidth(), sizeFish);

                float yIndicatorPadding = getHeight() * 0.019f;
                float yIndicatorSize = getHeight() - yIndicatorPadding * 2f;
                float indMovePxl = (yIndicatorSize - sizeIndPlace) * m_posPlace;
                float yIndicator = yIndicatorPadding + indMovePxl;
                m_imageIndicatorPlace.setPosition((getWidth() - m_imageIndicatorPlace.getWidth()) * 0.5f, yIndicator);

                float yFishPadding = getHeight() * 0.05f;
                float yFishSize = getHeight() - yFishPadding * 2f;
                float fishMovePxl = (yFishSize - sizeFish) * m_posFish;
                float yFish = yFishPadding + fishMovePxl;
                m_imageFish.setPosition(0, yFish);
            }
        }

        /**
         * Keeps the slider and fish pixel sizes in step with the bar's current size whenever the
         * layout resizes it.
         */
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            updatePos();
        }

        public Widget getImageBg() {
            return m_imageBg;
        }

    }
}
