/*
 * Game-over window for a mini-game, fed by setContent with a WakeupParam. It shows the score, the
 * earned resource and a tool icon matching the sleep type. It also starts a countdown that drains
 * a progress bar from 1 toward 0 and, when the countdown runs out, sends an EButCloseWindow click
 * through the callback. The reward button asks the game menu to accrue a reward for a resource id
 * chosen by sleep type. On success it moves the parameter into a rollback slot and stops the
 * countdown. Callers read results through takeParam and takeParamRollback, which both clear their
 * slot.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextImage;

public class WindowMiniGameEnd extends UiWindows2{
    public WindowMiniGameEnd(){
        m_butAction.setType(UiShopButton.Type.Reward);
        m_butAction.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A second click after a successful accrual does nothing, because success nulls
                // m_wakeupParam.
                if(m_wakeupParam == null) return;
                int resourceId;
                // Fishing maps to 37 and every other sleep type to 36; updateRewardAvailable uses
                // the same mapping, so both switches must change together.
                switch (m_wakeupParam.sleepType){
                    case WSleepFishing: resourceId = 37; break;
                    case WSleepWood:
                    default: resourceId = 36;
                }
                if(Customization.get().getGameMenu().tryAccrueReward(resourceId, null)) {
                    // Keeping the parameter in the rollback slot lets the caller recover it
                    // through takeParamRollback. Nulling m_wakeupParam makes rewardReady false.
                    // Setting the timer to -1 stops the countdown in draw, so the auto-close event
                    // is not sent.
                    m_wakeupParamRollback = m_wakeupParam;
                    m_wakeupParam = null;
                    m_timer = -1;
                    m_progressBar.setProgress(0);
                }
            }
        });
        // The button and progress bar are field-initialized, so they already exist when
        // initContent lays them out here.
        createContent(1737, TR.get(Customization.TRKey.StrGameOver), 1, true);
    }

    @Override
    protected void initContent(Table table, Widget parentWidget) {
        // The background stack layers the tool icon on the right, a left column with score and
        // resource, and a tips label. All sizes are fractions of the background image, so the
        // layout scales with it.
        Stack backgroundStack = new Stack();
        Image backgroundImage = new Image(Customization.getAtlas("static_ui").findRegion("ui_build_bg"));
        backgroundImage.setScaling(Scaling.fit);
        backgroundStack.add(backgroundImage);
        //ico
        {
            Stack stackImage = new Stack();
            // The fishing-rod region is only the initial picture; setContent replaces it based on
            // the sleep type.
            m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_fishing_rod"));
            m_imageIcon.setScaling(Scaling.fit);
            stackImage.add(m_imageIcon);
            Table tableImage = new Table();
            Vector2 vec = Utils.sizeRate(m_imageIcon, backgroundImage);
            tableImage.add(stackImage).grow().right().padRight(Utils.CVal.percentWidth(0.0493301f, backgroundImage))
                    .width(Utils.CVal.percentWidth(vec.x, backgroundImage))
                    .height(Utils.CVal.percentHeight(vec.y, backgroundImage));
            backgroundStack.add(tableImage);
            //ico arrow
            Image imageArrow = new Image(Customization.getAtlas("static_ui").findRegion("ui_mg_game_over_arrow"));
            imageArrow.setScaling(Scaling.fit);
            Table tableImageArrow = new Table();
            // The arrow is sized against m_imageIcon rather than the background, so it keeps its
            // place in the icon's top-left corner. Both paddings are 3% of the icon's height.
            Vector2 vecArrow = Utils.sizeRate(imageArrow, m_imageIcon);
            tableImageArrow.add(imageArrow).grow().top().left().padTop(Utils.CVal.percentHeight(0.03f, m_imageIcon))
                    .padLeft(Utils.CVal.percentHeight(0.03f, m_imageIcon))
                    .width(Utils.CVal.percentWidth(vecArrow.x, m_imageIcon))
                    .height(Utils.CVal.percentHeight(vecArrow.y, m_imageIcon));
            stackImage.add(tableImageArrow);
        }
        Table tableLeft = new Table();
        {
            Table tableLeftOwn = new Table();
            tableLeftOwn.add(tableLeft).grow().left().padLeft(Utils.CVal.percentWidth(0.0231425f, backgroundImage))
                    .width(Utils.CVal.percentWidth(0.396468f, backgroundImage))
                    .height(Utils.CVal.percentHeight(0.894052f, backgroundImage));
            backgroundStack.add(tableLeftOwn);
        }
        // Starts as a Wood resource; setContent switches it to the parameter's resource type.
        m_uiResource = new UiResource(Const.ObjType.Wood);
        Vector2 vecUiRes = new Vector2(Utils.sizeRate(m_uiResource.getImageBg(), backgroundImage));
        //score title
        {
            UiLabel labelTips = new UiLabel(TR.get(Customization.TRKey.StrScore) + ":", Const.textColor);
            // The score title takes 70% of the resource row's height.
            tableLeft.add(labelTips).grow().height(Utils.CVal.percentHeight(vecUiRes.y * 0.7f, backgroundImage));
        }
        //score
        {
            m_uiScore = new UiTextImage("ui_airdrop1");
            Vector2 vecScore = Utils.sizeRate(m_uiScore.getImageBg(), backgroundImage);
            tableLeft.row();
            tableLeft.add(m_uiScore).grow()
            .width(Utils.CVal.percentWidth(vecScore.x, backgroundImage))
            .height(Utils.CVal.percentHeight(vecScore.y, backgroundImage));
        }
        //coins
        {
            tableLeft.row();
            tableLeft.add(m_uiResource).grow()
                    .width(Utils.CVal.percentWidth(vecUiRes.x, backgroundImage))
                    .height(Utils.CVal.percentHeight(vecUiRes.y, backgroundImage));
        }
        //tips
        {
            UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrTips) + ":", Const.textColor);
            Table table2 = new Table();
            // The tips label sits in its own stacked table, pushed 43.5% of the background width
            // to the right, so it overlays the right half instead of joining the left column.
            table2.add(label).grow().left().padLeft(Utils.CVal.percentWidth(0.435445f, backgroundImage))
                    .width(Utils.CVal.percentWidth(0.256395f, backgroundImage))
                    .height(Utils.CVal.percentHeight(vecUiRes.y * 0.7f, backgroundImage));
            backgroundStack.add(table2);
        }
        // The background stack's size comes from the background image's size relative to the
        // window body.
        Vector2 vec = Utils.sizeRate(backgroundImage, parentWidget);
        table.add(backgroundStack).grow().width(Utils.CVal.percentWidth(vec.x, parentWidget)).height(Utils.CVal.percentHeight(vec.y, parentWidget));
        //text continue
        {
            UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrContinue) + "?", Const.textColor);
            table.row();
            table.add(label).grow().width(Utils.CVal.percentWidth(0.9f, parentWidget)).height(Utils.CVal.percentHeight(0.07f, parentWidget));
        }
        //progressbar
        {
            table.row();
            Vector2 vecPb = Utils.sizeRate(m_progressBar.getImageBg(), parentWidget);
            table.add(m_progressBar).grow().width(Utils.CVal.percentWidth(vecPb.x, parentWidget)).height(Utils.CVal.percentHeight(vecPb.y, parentWidget));
        }
        //reward
        {
            table.row();
            Vector2 vec2 = Utils.sizeRate(m_butAction.getImageBg(), parentWidget);
            table.add(m_butAction).grow().width(Utils.CVal.percentWidth(vec2.x, parentWidget)).height(Utils.CVal.percentHeight(vec2.y, parentWidget));
        }
    }

    /**
     * True from setContent until a successful reward accrual or a takeParam call.
     */
    public boolean rewardReady(){
        return m_wakeupParam != null;
    }

    /**
     * Take-once: a second call returns null until setContent supplies a new parameter.
     */
    public WorkerObject.WakeupParam takeParam(){
        WorkerObject.WakeupParam param = m_wakeupParam;
        m_wakeupParam = null;
        return param;
    }

    /**
     * Returns the parameter that a successful reward click put aside, once; it is null if no
     * reward was accrued since the last take.
     */
    public WorkerObject.WakeupParam takeParamRollback(){
        WorkerObject.WakeupParam param = m_wakeupParamRollback;
        m_wakeupParamRollback = null;
        return param;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Counts down only while positive. The timer is 0 by default before the first setContent,
        // and -1 after a reward, so draw changes nothing in those states.
        if(m_timer > 0) {
            float deltaTime = Gdx.graphics.getDeltaTime();
            m_timer -= deltaTime;
            if (m_timer <= 0) {
                // The callback fires once, because m_timer is now at or below zero and this branch
                // is not entered again; the bar keeps its last positive value.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            } else {
                // The bar shows the remaining fraction: if the interval were 10 s with 2.5 s left,
                // the progress would be 0.25.
                float progress = m_timer / Const.MiniGameEndTimerIntervalIntervalSec;
                m_progressBar.setProgress(progress);
            }
        }
    }

    /**
     * value must be non-null, since its score is read directly. m_wakeupParam is set before
     * updateRewardAvailable, which returns early on null.
     */
    public void setContent(WorkerObject.WakeupParam value) {
        show();
        m_wakeupParam = value;
        m_uiScore.setText(value.score);
        m_uiResource.setResType(m_wakeupParam.resourceType);
        m_uiResource.setRes(m_wakeupParam.resCount);
        String ico;
        switch (m_wakeupParam.sleepType){
            case WSleepFishing: ico = "ui_upgrade_fishing_rod"; break;
            case WSleepWood:
            default: ico = "ui_upgrade_axe";
        }
        m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(ico)));
        // Restarts the countdown at full length and a full bar, even after an earlier reward set
        // the timer to -1.
        m_timer = Const.MiniGameEndTimerIntervalIntervalSec;
        m_progressBar.setProgress(1);
        updateRewardAvailable();
    }

    private void updateRewardAvailable(){
        if(m_wakeupParam == null) return;
        int resourceId;
        switch (m_wakeupParam.sleepType){
            case WSleepFishing: resourceId = 37; break;
            case WSleepWood:
            default: resourceId = 36;
        }
        // The button type comes from the game menu for the same resource id the click handler
        // uses.
        m_butAction.setType(Customization.get().getGameMenu().rewardAvailableButton(resourceId));
    }

    public void changeRewardAvailable(){
        // Refreshes only a visible window; a hidden one is updated by its next setContent.
        if(isVisible()) updateRewardAvailable();
    }

    private final UiShopButton m_butAction = new UiShopButton(TR.get(Customization.TRKey.StrFree), Const.textTitleColor);
    private WorkerObject.WakeupParam m_wakeupParam;
    private WorkerObject.WakeupParam m_wakeupParamRollback;
    private UiResource m_uiResource;
    private UiTextImage m_uiScore;
    private Image m_imageIcon;
    private final UiProgressBar m_progressBar = new UiProgressBar("ui_mg_game_over_timer_bg", "ui_mg_game_over_timer_fill", "ui_mg_game_over_timer_border",
            true);
    private int m_flagMGComplete = 0;
    /**
     * 0 before first use, positive while counting down, -1 after a reward was taken.
     */
    private float m_timer;
}
