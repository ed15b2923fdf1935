/*
 * Shows and controls one production building, either a forge or a smelter depending on the
 * constructor flag, in a layout-driven window. initContent builds the widgets and wires their
 * click listeners, each of which looks up the building through the UiWindowObjectAccess given by
 * setItemCallback. show and updateView copy the building's stock, queue, timers, price and
 * auto/offer state into the nested OfferView, ResPrice and ResProcess panels. The anvil or furnace
 * animation is driven by a small state machine that update advances and the animation-finished
 * callback continues. setResource stores the per-item amounts that ResPrice compares the
 * building's counts against.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.ProduceBuildingObject;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiLayout;
import org.valrevo.utils.ui.UiProgressBar;
import org.valrevo.utils.ui.UiScaleContainer;
import org.valrevo.utils.ui.UiTextImage;

public class WindowForgeSmelter extends UiWindows2 implements Customization.ChangeLevelCallback
{
    private UiImageAnimation m_imageAnimation;
    private UiTextImage m_resourceView;
    private OfferView m_offerView;
    private ResPrice m_resPrice;
    private ResProcess m_resProcess;
    private UiImageAnimation m_imageAnimaHand;

    /**
     * Each time an animation clip ends, the state machine is advanced, so the looping and chaining
     * of clips lives in updateAnimState rather than here.
     */
    UiImageAnimation.AnimationCallback animationCallback = new UiImageAnimation.AnimationCallback()
    {
        @Override
        public void finish(String id)
        {
            updateAnimState();
        }
    };

    /**
     * Source of the building object; every listener and update reads it, so setItemCallback must
     * have run before the window is clicked or shown for anything to happen.
     */
    private Const.UiWindowObjectAccess m_uiWindowObjectAccess;
    /**
     * Animation state: 0 idle outline, 1 about to play "start", 2 playing "start" or looping
     * "action", 3 about to play "finish", 4 playing "finish" before returning to the outline.
     */
    private int m_imageAnimationState;
    /**
     * Input resource of this building and the per-item amount that ResPrice compares against;
     * setResource overwrites the count.
     */
    private final Const.Resource m_firstRes;
    /**
     * Second input resource (wood); its count is the amount compared in the second price row
     * unless the offer is owned.
     */
    private final Const.Resource m_secondRes;
    private final boolean m_isForge;

    public WindowForgeSmelter(boolean isForge)
    {
        // The flag is stored first because every later choice of resource, title, images and
        // building type reads it.
        m_isForge = isForge;
        m_imageAnimationState = 0;
        m_firstRes = new Const.Resource(m_isForge ? Const.ObjType.Metal : Const.ObjType.Ore, 1);
        m_secondRes = new Const.Resource(Const.ObjType.Wood, 1);

        // Registers for level changes and then builds the content at once, so the window has
        // content before the first level change arrives.
        Customization.getChangeLevelCallback().add(this);
        changeLevel();
    }

    @Override
    public void changeLevel()
    {
        // Rebuilds the window with the title picked by the forge or smelter flag.
        createContent(1951,
                TR.get(m_isForge ? Customization.TRKey.StrForge : Customization.TRKey.StrSmelter),
                4);
    }

    /**
     * Sets the building lookup that every listener and update goes through.
     */
    public void setItemCallback(Const.UiWindowObjectAccess uiWindowObjectAccess)
    {
        m_uiWindowObjectAccess = uiWindowObjectAccess;
    }

    @Override
    protected void initContent(Stack content, Widget bg)
    {
        // The location number is appended to the resource image name below, so each location gets
        // its own icon.
        int currentLocation = Customization.getCurLocation();

        Map<String, Actor> actors = new HashMap<>();

        // The map key stays fixed for both building kinds while the image name changes with the
        // flag and location; the layout places actors by these keys.
        actors.put("ui_res_amount_metal0", m_resourceView = new UiTextImage((m_isForge ? "ui_res_amount_detail" : "ui_res_amount_metal") + currentLocation,
                "static_ui", 0.38f, Align.left));

        actors.put("ui_offer_resource_processing_small", m_offerView = new OfferView(m_isForge));

        UiTextImage sideEffect = new UiTextImage("ui_rp_text_bg", "static_ui", 0, 0, true, 0.5f, false, Const.textTitleColor);
        sideEffect.setText(TR.get(m_isForge ? Customization.TRKey.StrForgeTap : Customization.TRKey.StrSmelterTap));
        actors.put("ui_rp_text_bg", sideEffect);

        m_imageAnimation = new UiImageAnimation(m_isForge ? "ui_forge_anvil" : "ui_smelter_furnace", false, false, animationCallback);
        actors.put(m_isForge ? "ui_forge_anvil_idle" : "ui_smelter_furnace_idle", m_imageAnimation);
        // Starts in the idle outline clip, which matches state 0 set in the constructor.
        m_imageAnimation.start("outline", false);


        // The tutorial hand is created only while the matching flag is true; a missing flag counts
        // as true, so the hand shows until the first tap clears it.
        if (!m_isForge && Const.UnitInfo.getBoolean("KeyTutorSmelter2", true))
        {
            m_imageAnimaHand = new UiImageAnimation("finger");
            m_imageAnimaHand.start("outline", false);
            actors.put("finger", m_imageAnimaHand);

        }
        else if (m_isForge && Const.UnitInfo.getBoolean("KeyTutorForge2", true))
        {
            m_imageAnimaHand = new UiImageAnimation("finger");
            m_imageAnimaHand.start("outline", false);
            actors.put("finger", m_imageAnimaHand);
        }

        // ResPrice receives the same Resource objects this window holds, but it reads only their
        // types.
        actors.put("ui_res_2_bg", m_resPrice = new ResPrice(m_isForge, m_firstRes, m_secondRes));

        actors.put("ui_res_1_bg", m_resProcess = new ResProcess(m_isForge));

        UiLayout layout = new UiLayout(bg);
        layout.setLayoutName("ui_forge_smelter");
        layout.setLayoutActors(actors);
        content.add(layout);


        // A single listener serves both the anvil or furnace and the tutorial hand, so tapping
        // either one queues an item.
        ClickListener animationClickListener = new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {

                // The first tap hides the hand and stores false under the matching key, so the
                // hand is not created again on a later build.
                if(m_imageAnimaHand != null)
                {
                    m_imageAnimaHand.setVisible(false);
                    if(m_isForge)
                    {
                        Const.UnitInfo.putBoolean("KeyTutorForge2", false);
                    }else
                        {
                            Const.UnitInfo.putBoolean("KeyTutorSmelter2", false);
                        }
                }

                BaseObject object = m_uiWindowObjectAccess.getObject(m_isForge ? Const.ObjType.Forge : Const.ObjType.Smelter);

                if(object == null)
                    return;

                ProduceBuildingObject bo = (ProduceBuildingObject)object;
                Customization.TRKey messageKey = null;
                // addToProcess returns a status code. 1, 2 and 3 map to the need-resources,
                // storage-full and queue-full messages. Any other code shows nothing.
                int code = bo.addToProcess();
                switch (code)
                {
                    case 1:
                        messageKey = Customization.TRKey.StrMGDungeonNeedRes;
                        break;

                    case 2:
                        messageKey = Customization.TRKey.StrStorageIsFull;
                        break;

                    case 3:
                        messageKey = Customization.TRKey.StrQueueIsFull;
                        break;

                }
                if (messageKey != null)
                {
                    Customization.get().getGameMenu().showNotifyMessage(TR.get(messageKey));
                }
            }
        };

        m_imageAnimation.addListener(animationClickListener);
        if(m_imageAnimaHand != null)
        {
            m_imageAnimaHand.addListener(animationClickListener);
        }


        // Force button: uses gems to finish the queue at once.
        m_resProcess.getButtonForce().addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BaseObject object = m_uiWindowObjectAccess.getObject(m_isForge ? Const.ObjType.Forge : Const.ObjType.Smelter);

                if(object == null)
                    return;

                ProduceBuildingObject bo = (ProduceBuildingObject)object;
                int gems = bo.getGemPrice();
                // A price of zero or less does nothing. If the price is above the player's gems,
                // the shop opens on gems instead. For example, a price of 30 with 20 gems owned
                // opens the shop.
                if(gems > 0)
                {
                    if (gems > Customization.get().getGameMenu().getGemsCount())
                    {
                        m_callback.action(Customization.IdElement.EButtonShop, Element.EventType.Click, new Variant("Gems"), new Variant());
                    }else
                    {
                        // forceProcess returns seconds. Only a positive result is passed on to the
                        // gem-upgrade window and logged as a gem-spend event tagged with the
                        // building kind.
                        int sec = bo.forceProcess();
                        if(sec > 0)
                        {
                            m_callback.action(Customization.IdElement.EWindowUpgradeForGems, Element.EventType.Click, new Variant(sec), new Variant());
                            Customization.getA().fbEvent("ev_spend_gems", "type", m_isForge ? "forge" : "smelter");
                        }
                    }
                }
            }
        });

        // The auto switch copies its checked state into the building's auto mode.
        m_offerView.getButton().addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BaseObject object = m_uiWindowObjectAccess.getObject(m_isForge ? Const.ObjType.Forge : Const.ObjType.Smelter);

                if(object == null)
                    return;

                ProduceBuildingObject bo = (ProduceBuildingObject)object;
                bo.setAuto(m_offerView.getButton().isChecked());
            }
        });

        // The button sits inside OfferView, so its clicks also reach this listener. The button is
        // visible only when the offer is owned, and then this listener does nothing; otherwise a
        // tap opens the metal offer.
        m_offerView.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BaseObject object = m_uiWindowObjectAccess.getObject(m_isForge ? Const.ObjType.Forge : Const.ObjType.Smelter);

                if(object == null)
                    return;

                ProduceBuildingObject bo = (ProduceBuildingObject)object;

                if(!bo.getOfferOwned())
                {
                    Customization.get().getGameMenu().showOfferImmediately(Const.OfferType.MetalOffer);
                }
            }
        });
    }

    /**
     * Left empty; every widget is built in the Stack overload above.
     */
    @Override
    protected void initContent(Table content, Widget bg)
    {

    }

    private void updateAnimState()
    {
        // States 0 and others fall through, so the outline clip that ends state 4 is not followed
        // by another clip.
        switch (m_imageAnimationState)
        {
            case 1:
                m_imageAnimation.start("start", false);
                // After "start" ends, the callback re-enters with state 2 and moves into "action".
                m_imageAnimationState = 2;
                break;

            case 2:
                // State stays 2, so each end of "action" restarts it, looping until update sets
                // state 3.
                m_imageAnimation.start("action", false);
                break;

            case 3:
                m_imageAnimation.start("finish", false);
                // State 4 makes the end of "finish" switch back to the outline and to state 0.
                m_imageAnimationState = 4;
                break;

            case 4:
                m_imageAnimation.start("outline", false);
                m_imageAnimationState = 0;
                break;
        }
    }

    /**
     * Refreshes only while the window is visible, and with the queue pulse effect enabled.
     */
    public void updateView()
    {
        if(isVisible())
        {
            update(true);
        }
    }

    @Override
    public void show()
    {
        super.show();
        // The first refresh after opening skips the effect, so opening the window does not pulse
        // the queue counter.
        update(false);
    }

    private void update(boolean useEffect)
    {
        // Returns quietly until both the lookup and the widgets exist, so calls made before
        // content is built do nothing.
        if(m_uiWindowObjectAccess == null)
        {
            return;
        }

        if(m_resourceView == null)
        {
            return;
        }

        BaseObject object = m_uiWindowObjectAccess.getObject(m_isForge ? Const.ObjType.Forge : Const.ObjType.Smelter);

        if(object == null)
            return;

        ProduceBuildingObject bo = (ProduceBuildingObject)object;

        //resource view
        m_resourceView.setText(bo.getCountRes() + "/" + bo.getCountResMax());

        //offer/auto view
        m_offerView.getOfferOwned(bo.getOfferOwned());

        // The switch is set only when it differs from the building's auto flag, so an unchanged
        // switch is left untouched.
        if(m_offerView.getButton().isChecked() != bo.getAuto())
        {
            m_offerView.getButton().setChecked(bo.getAuto());
        }

        //finished element view
        int count = bo.getProgressCountRes();
        // The queued count and its capacity feed the "count/max" label in ResProcess, which clamps
        // the count to the capacity.
        int countMax = bo.getProgressCountResMax();

        m_resProcess.setCount(count, countMax, useEffect);

        if(count > 0)
        {
            // The animation restarts only when it is not already in "start" or "action". A queue
            // arriving during "finish" (state 3 or 4) jumps straight to "start".
            if(m_imageAnimationState != 1 && m_imageAnimationState != 2)
            {
                m_imageAnimationState = 1;//start
                updateAnimState();
            }

            int g = bo.getGemPrice();
            // The force button is shown and priced only for a positive gem price; the empty-queue
            // branch below hides it.
            if(g > 0)
            {
                m_resProcess.getButtonForce().setVisible(true);
                m_resProcess.getButtonForce().setText(g + "");
            }

            int maxElementTime = bo.getTimeProgressMax();
            int curTime = bo.getTimeProgress();
            m_resProcess.getProgressBarTime().setProgress(curTime, maxElementTime);
            // The remaining time is count times the full per-item time minus the current item's
            // progress. For example, 3 items at 20 s each with 5 s done give 55 s.
            m_resProcess.getLabelTime().setText(TR.get(Customization.TRKey.StrInProgress) + " " + Const.secToTime(Math.max(0, count * maxElementTime - curTime)));

        }else
        {
            // Plays "finish" only when production was running; from idle state 0 nothing is
            // started.
            if(m_imageAnimationState == 1 || m_imageAnimationState == 2)
            {
                m_imageAnimationState = 3;//finish
                updateAnimState();
            }

            m_resProcess.getButtonForce().setVisible(false);
            m_resProcess.getProgressBarTime().setProgress(0);
            m_resProcess.getLabelTime().setText(TR.get(Customization.TRKey.StrInProgress) + " " + "00:00");
        }

        //resource price view
        m_resPrice.setTime(bo.getTimeProgressMax());
        m_resPrice.setFirstResCount(bo.getFirstResCount(), m_firstRes.count);
        // With the offer owned the second row shows 0, and 0 > 0 is false, so it keeps the normal
        // color.
        if(bo.getOfferOwned())
        {
            m_resPrice.setSecondResCount(0, 0);
        }else
        {
            m_resPrice.setSecondResCount(bo.getSecondResCount(), m_secondRes.count);
        }
    }

    /**
     * Stores the per-item amount for whichever tracked resource matches the type and refreshes the
     * view if it is visible; a type matching neither leaves everything unchanged.
     */
    public void setResource(int count, int countMax, Const.ObjType res)
    {
        if(m_firstRes.type == res)
        {
            m_firstRes.count = count;
            updateView();
        }

        if(m_secondRes.type == res)
        {
            m_secondRes.count = count;
            updateView();
        }
    }

    /**
     * Offer panel: before the offer is owned it shows the offer text, and after that the auto
     * switch and its description.
     */
    public static class OfferView extends Stack implements Element.SizeInfo
    {
        private final UiImageAnimation m_imageBg;
        private final UiButton m_buttonAuto;
        private final UiLabel m_labelOffer;
        private final UiLabel m_labelDescr;
        private final boolean m_isForge;
        /**
         * Current mode, true once the offer is owned; it guards getOfferOwned against repeated
         * work.
         */
        private boolean m_mode;

        public OfferView(boolean isForge)
        {
            m_isForge = isForge;
            m_imageBg = new UiImageAnimation("ui_offer_resource_processing_small");
            m_imageBg.setScaling(Scaling.fit);
            add(m_imageBg);

            m_buttonAuto = new UiButton("ui_control_button_switch_off", "ui_control_button_switch_off_pressed",
                    "static_ui");
            m_buttonAuto.setCheckable("ui_control_button_switch_on", "ui_control_button_switch_on_pressed");
            m_buttonAuto.setChecked(false);

            // The switch's share of the background size, so it scales with the panel.
            Vector2 autoButtonRate = Utils.sizeRate(m_buttonAuto.getImageBg(), m_imageBg);

            {
                Table table = new Table();
                add(table);
                table.add(m_buttonAuto).grow().top().left().padLeft(CVal.percentWidth(0.63316f - 0.00160f, m_imageBg)).padTop(CVal.percentHeight(0.50468f - 0.00143f, m_imageBg))
                        .width(CVal.percentWidth(autoButtonRate.x, m_imageBg)).height(CVal.percentHeight(autoButtonRate.y, m_imageBg));
            }

        m_labelOffer = new UiLabel(TR.get(Customization.TRKey.StrForgeSmelterOfferText), Const.textTitleColor);
        m_labelOffer.setWrap(true, 0.2f);
        {
            Table table = new Table();
            add(table);
            table.add(m_labelOffer).grow().top().left().padLeft(CVal.percentWidth(0.48f, m_imageBg)).padTop(CVal.percentHeight(0.1f, m_imageBg))
                    .width(CVal.percentWidth(0.49f, m_imageBg)).height(CVal.percentHeight(0.8f, m_imageBg));
        }

        m_labelDescr = new UiLabel(TR.get(Customization.TRKey.StrForgeSmelterAuto), Const.textTitleColor);
        m_labelDescr.setWrap(true, 0.4f);
        {
            Table table = new Table();
            add(table);
            table.add(m_labelDescr).grow().top().left().padLeft(CVal.percentWidth(0.4931f, m_imageBg)).padTop(CVal.percentHeight(0.18320f - 0.00168f, m_imageBg))
                    .width(CVal.percentWidth(0.47337f, m_imageBg)).height(CVal.percentHeight(0.27298f, m_imageBg));
        }

        // Set to true so that the call after it gets past the equality guard and applies the
        // not-owned look (offer text shown, switch and description hidden).
        m_mode = true;
        getOfferOwned(false);
    }

    @Override
    public Vector2 getGeometrySize()
    {
        return new Vector2(m_imageBg.getPrefWidth(), m_imageBg.getPrefHeight());
    }

    /**
     * Despite its name this sets the mode. It switches the background to "idle" or "animation"
     * plus the building suffix and toggles which widgets show, and it returns early when the mode
     * is unchanged.
     */
    public void getOfferOwned(boolean v)
    {
        if(m_mode == v)
        {
            return;
        }

        m_mode = v;

        String prefix = v ? "idle" : "animation";

        String postfix = m_isForge ? "_forge" : "_smelter";

        m_imageBg.start(prefix + postfix, true);
        m_buttonAuto.setVisible(v);
        m_labelDescr.setVisible(v);
        m_labelOffer.setVisible(!v);
    }

    public UiButton getButton()
    {
        return m_buttonAuto;
    }

    @Override
    public boolean getChangeStatus()
    {
        return false;
    }

    public Image getImageBg()
    {
        return m_imageBg;
    }
    }

    /**
     * Recipe panel: the product icon on the left, then rows for the first input, the second input
     * and the time per item.
     */
    public static class ResPrice extends Stack implements Element.SizeInfo
    {
        private final Image m_imageBg;
        private final ResView resViewTime;
        private final ResView resViewFirst;
        private final ResView resViewSecond;

        public ResPrice(boolean isForge, Const.Resource resFirst, Const.Resource resSecond)
        {
            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_res_2_bg"));
            m_imageBg.setScaling(Scaling.fit);
            add(m_imageBg);
            Table table = new Table();
            add(table);

            Image plus;
            {
                // The icon shows the product: a detail for the forge and metal for the smelter.
                plus = new Image(Customization.getAtlas("static_ui").findRegion(Const.resToIcon(isForge ? Const.ObjType.Detail : Const.ObjType.Metal, false)));
                plus.setScaling(Scaling.fit);

                table.add().grow().width(CVal.percentWidth(0.05f, m_imageBg));
                Vector2 rate = Utils.sizeRate(plus, m_imageBg);

                table.add(plus).grow().width(CVal.percentWidth(rate.x, m_imageBg)).height(CVal.percentHeight(rate.y, m_imageBg));
                // The three left cells add up to 35% of the width. For example, an icon taking 0.1
                // leaves 0.35 - 0.1 - 0.05 = 0.2 for the "=" label, and the last cell fills the
                // other 65%.
                table.add(new UiLabel("=", Const.textTitleColor)).grow().width(CVal.percentWidth(0.35000002f - rate.x - 0.05f, m_imageBg)).height(CVal.percentHeight(0.32f, m_imageBg));
                table.add().grow().width(CVal.percentWidth(0.65f, m_imageBg));
            }
            // Each row is about 55% of the background width and 31% of its height; three rows plus
            // two 3% spacers fill the height.
            float resWidth = m_imageBg.getPrefWidth()*0.54999995f;
            float resHeight = m_imageBg.getPrefHeight()*0.31f;

            resViewFirst = new ResView(resFirst.type, resWidth, resHeight);
            resViewSecond = new ResView(resSecond.type, resWidth, resHeight);

            // The time row uses the None type, so it relies on Const.resToIcon returning an icon
            // for None; otherwise ResView throws.
            resViewTime= new ResView(Const.ObjType.None, resWidth, resHeight);

            Table viewTable;
            {
                viewTable = new Table();
                Table resContent = viewTable;
                resContent.add().grow().height(CVal.percentHeight(0.03f, m_imageBg));
                resContent.row();
                {
                    Vector2 rate = Utils.sizeRate(resViewFirst.getImageBg(), m_imageBg);
                    resContent.add(resViewFirst).grow().width(CVal.percentWidth(rate.x, m_imageBg)).height(CVal.percentHeight(rate.y, m_imageBg));
                }
                resContent.row();
                {
                    Vector2 rate = Utils.sizeRate(resViewSecond.getImageBg(), m_imageBg);
                    resContent.add(resViewSecond).grow().width(CVal.percentWidth(rate.x, m_imageBg)).height(CVal.percentHeight(rate.y, m_imageBg));
                }
                resContent.row();
                {
                    Vector2 rate = Utils.sizeRate(resViewTime.getImageBg(), m_imageBg);
                    resContent.add(resViewTime).grow().width(CVal.percentWidth(rate.x, m_imageBg)).height(CVal.percentHeight(rate.y, m_imageBg));
                }
                resContent.row();
                resContent.add().grow().height(CVal.percentHeight(0.03f, m_imageBg));
            }


            Table table2 = new Table();
            // The row column starts after the 35% left part and takes the remaining 65%.
            table2.add(viewTable).grow().left().padLeft(CVal.percentWidth(0.35f, m_imageBg)).width(CVal.percentWidth(0.65f, m_imageBg)).height(CVal.percentHeight(1f, m_imageBg));
            add(table2);
        }

        @Override
        public Vector2 getGeometrySize()
        {
            return new Vector2(m_imageBg.getPrefWidth(), m_imageBg.getPrefHeight());
        }

        public void setFirstResCount(int v, int need)
        {
            // The count turns red only when it is strictly greater than the stored amount. For
            // example, 5 against 3 is red, and 3 against 3 is not.
            resViewFirst.setColor(v > need ? Const.textColorRed : Const.textTitleColor);
            resViewFirst.setText(v+"");
        }

        public void setSecondResCount(int v, int need)
        {
            resViewSecond.setColor(v > need ? Const.textColorRed : Const.textTitleColor);
            resViewSecond.setText(v+"");
        }

        public void setTime(int t)
        {
            // Shows a time in seconds converted by Const.secToTime.
            resViewTime.setText(Const.secToTime(t));
        }

        @Override
        public boolean getChangeStatus()
        {
            return false;
        }

        public Image getImageBg()
        {
            return m_imageBg;
        }
    }

    /**
     * Queue panel: the top half holds the product icon with its "count/max" counter and the
     * progress bar; the bottom half holds the remaining-time label and the force button.
     */
    public static class ResProcess extends Stack implements Element.SizeInfo
    {
        private final UiLabel m_labelQueue;
        private final UiProgressBar m_progressBarTime;
        private final ButtonForce m_buttonForce;
        private final UiLabel m_labelTime;
        private final Image m_imageBg;
        private final UiScaleContainer<Stack> m_uiScaleGroup;
        /**
         * Starts at -1 so the first setCount always writes the label, even for a count of 0.
         */
        private int m_count = -1;
        private int m_cap;

        public ResProcess(boolean isForge)
        {

            int currentLocation = Customization.getCurLocation();

            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_res_1_bg"));
            m_imageBg.setScaling(Scaling.fit);
            add(m_imageBg);
            Table table = new Table();
            add(table);

            Stack resourceIconStack;
            UiEmptyImage resourceIconBgEmptyImage;
            {
                // The icon name depends on the building kind and the current location.
                Image resourceIcon = new Image(Customization.getAtlas("static_ui").findRegion((isForge ? "ui_detail_icon_medium" : "ui_metal_icon_medium") + currentLocation));
                resourceIcon.setScaling(Scaling.fit);
                resourceIcon.setAlign(Align.topLeft);
                resourceIconStack = new Stack();
                // The empty image is 25% wider and 15% taller than the icon, so the icon sits at
                // the top left and the counter below it overlaps the lower right corner.
                resourceIconBgEmptyImage = new UiEmptyImage(resourceIcon.getPrefWidth() * 1.25f, resourceIcon.getPrefHeight() * 1.15f, Scaling.fit);
                m_labelQueue = new UiLabel("", Const.textTitleColor);
                m_labelQueue.setAlignment(Align.right);
                resourceIconStack.add(resourceIconBgEmptyImage);
                {
                    Table content = new Table();
                    Vector2 rate = Utils.sizeRate(resourceIcon, resourceIconBgEmptyImage);
                    content.add(resourceIcon).grow().top().left().width(CVal.percentWidth(rate.x, resourceIconBgEmptyImage)).height(CVal.percentHeight(rate.y, resourceIconBgEmptyImage));
                    resourceIconStack.add(content);
                }

                {
                    Table content = new Table();
                    content.add(m_labelQueue).grow().bottom().right().width(CVal.percentWidth(0.95f, resourceIconBgEmptyImage)).height(CVal.percentHeight(0.5f, resourceIconBgEmptyImage));
                    resourceIconStack.add(content);
                }
            }

            Table progressTable;
            {
                progressTable = new Table();
                {
                    progressTable.add().grow().width(CVal.percentWidth(0.05f, m_imageBg));
                }

                m_progressBarTime = new UiProgressBar("ui_progress_bar_1_bg", "ui_progress_bar_1_fill",
                        "ui_progress_bar_1_border", "static_ui", false, false,
                        Const.textTitleColor, 0, UiProgressBar.TextFormat.TimeOut);

                Vector2 progressBooster = new Vector2(Utils.sizeRate(m_progressBarTime.getImageBg(), m_imageBg));
                Vector2 progressRes = Utils.sizeRate(resourceIconBgEmptyImage, m_imageBg);
                m_uiScaleGroup = new UiScaleContainer<>(resourceIconStack);
                // The widths add up to the full background: 5% spacer, icon group, bar and a 5%
                // spacer. For example, a bar taking 0.6 leaves the icon group 1 - 0.6 - 0.1 = 0.3.
                progressTable.add(m_uiScaleGroup).grow().width(CVal.percentWidth(1f - progressBooster.x - 0.1f, m_imageBg))
                        .height(CVal.percentHeight(progressRes.y, m_imageBg));

                progressTable.add(m_progressBarTime).grow().width(CVal.percentWidth(progressBooster.x, m_imageBg))
                        .height(CVal.percentHeight(progressBooster.y, m_imageBg));
                progressTable.add().grow().width(CVal.percentWidth(0.05f, m_imageBg));
            }


            Table progressTable2;
            {
                progressTable2 = new Table();
                progressTable2.add().grow().width(CVal.percentWidth(0.05f, m_imageBg));
                m_buttonForce = new ButtonForce();

                Vector2 forceButton = Utils.sizeRate(m_buttonForce.getImageBg(), m_imageBg);

                m_labelTime = new UiLabel("", Const.textTitleColor);
                m_labelTime.setAlignment(Align.left);
                m_labelTime.setWrap(true, 0.25f);
                m_labelTime.setFontAutoSize(true);
                // Same split as the top row: the label takes whatever the button and the two 5%
                // spacers leave.
                progressTable2.add(m_labelTime).grow().width(CVal.percentWidth(1f - forceButton.x - 0.1f, m_imageBg)).height(CVal.percentHeight(0.5f, m_imageBg));
                progressTable2.add(m_buttonForce).grow().width(CVal.percentWidth(forceButton.x, m_imageBg)).height(CVal.percentHeight(forceButton.y, m_imageBg));
                progressTable2.add().grow().width(CVal.percentWidth(0.05f, m_imageBg));
            }
            table.add(progressTable).grow().width(CVal.percentWidth(1f, m_imageBg)).height(CVal.percentHeight(0.5f, m_imageBg));
            table.row();
            table.add(progressTable2).grow().width(CVal.percentWidth(1f, m_imageBg)).height(CVal.percentHeight(0.5f, m_imageBg));
        }

        @Override
        public Vector2 getGeometrySize()
        {
            return new Vector2(m_imageBg.getPrefWidth(), m_imageBg.getPrefHeight());
        }

        public void setCount(int count, int max, boolean useEffect)
        {
            // The count is clamped to the capacity. For example, 7 with max 5 shows "5/5 ".
            count = Math.min(count, max);
            // Work is done only when the count or the capacity changed.
            if(count != m_count || max != m_cap)
            {
                m_labelQueue.setText(String.format(Locale.ENGLISH, "%d/%d ", count, max));
                m_cap = max;
                if(useEffect)
                {
                    // The pulse plays only when effects are enabled and the count grew. For
                    // example, going from 2 to 3 pulses, and going from 3 to 2 does not.
                    if(count > m_count)
                    {
                        m_uiScaleGroup.startEffect(UiScaleContainer.EffectType.Both, 0);
                    }
                }
                m_count = count;
            }
        }

        public UiProgressBar getProgressBarTime()
        {
            return m_progressBarTime;
        }

        public ButtonForce getButtonForce()
        {
            return m_buttonForce;
        }

        public UiLabel getLabelTime()
        {
            return m_labelTime;
        }

        @Override
        public boolean getChangeStatus()
        {
            return false;
        }

        public Image getImageBg()
        {
            return m_imageBg;
        }
    }

    /**
     * Red gem-price button showing a gem icon, a boost icon and a price label laid over the button
     * image.
     */
    public static class ButtonForce extends UiButton
    {
        private final UiLabel m_label;

        public ButtonForce()
        {
            super("ui_button_red_small", "ui_button_red_small_pressed",
                    "static_ui", true);


            Image gem = new Image(Customization.getAtlas("static_ui").findRegion("ui_icon_gem_small"));
            gem.setScaling(Scaling.fit);

            // Reserves 40% of the gem icon's width as the side space passed to the base init.
            float size = gem.getPrefWidth()*0.4f;
            init(size, 0, Align.left);


            float textureSize = Customization.getAtlas("static_ui").findRegion("ui_button_red_small").getRegionWidth();
            // The horizontal offsets below are scaled by the share of the texture width left after
            // that space. For example, 20 px reserved on a 200 px texture gives 0.9, so the label
            // padding becomes 0.41528 * 0.9 ≈ 0.374.
            float koeff = 1f - size/textureSize;


            Table gemContent = new Table();
            Vector2 gemRate = Utils.sizeRate(gem, getImageBg());
            gemContent.add(gem).grow().top().right().width(CVal.percentWidth(gemRate.x, getImageBg())).
                    height(CVal.percentHeight(gemRate.y, getImageBg()));


            Table boostContent = new Table();
            Image boost = new Image(Customization.getAtlas("static_ui").findRegion("ui_icon_boost"));
            boost.setScaling(Scaling.fit);
            Vector2 boostRate = Utils.sizeRate(boost, getImageBg());
            boostContent.add(boost).grow().top().left().padLeft(CVal.percentWidth(koeff*0.09083f, getImageBg())).padTop(CVal.percentHeight(0.12529f, getImageBg()))
                    .width(CVal.percentWidth(boostRate.x, getImageBg())).height(CVal.percentHeight(boostRate.y, getImageBg()));


            m_label = new UiLabel("", Const.textTitleColor);
            m_label.setFontAutoSize(true);
            Table textContent = new Table();
            textContent.add(m_label).grow().top().left().padLeft(CVal.percentWidth(koeff*0.41528f, getImageBg())).padTop(CVal.percentHeight(0.09554f, getImageBg()))
                    .width(CVal.percentWidth(koeff*0.46844f, getImageBg())).height(CVal.percentHeight(0.64331f, getImageBg()));

            Stack stack = new Stack();

            stack.add(gemContent);
            stack.add(boostContent);
            stack.add(textContent);

            {
                // m_tableContent comes from UiButton; the stack of three layers fills it.
                m_tableContent.add(stack).grow();
            }
        }

        public void setText(String s)
        {
            m_label.setText(s);
        }

    }

    /**
     * One recipe row: an icon and a text label on a fixed-size empty background.
     */
    public static class ResView extends Stack
    {
        private final UiEmptyImage m_imageBg;
        private final UiLabel m_label;

        public ResView(Const.ObjType res, float width, float height)
        {
            m_imageBg = new UiEmptyImage(width, height, Scaling.fit);
            add(m_imageBg);

            // Any type that resToIcon maps to null fails at construction.
            String s = Const.resToIcon(res, true);
            if(s == null)
            {
                throw new IllegalStateException("Unexpected value: " + res);
            }

            Table table = new Table();
            add(table);
            Image icon = new Image(Customization.getAtlas("static_ui").findRegion(s));
            icon.setScaling(Scaling.fit);

            Vector2 rate = Utils.sizeRate(icon, m_imageBg);
            // The measured width ratio is replaced by a fixed 27%, so every row's icon column has
            // the same width and the label gets the remaining 73%.
            rate.x = 0.27f;

            table.add(icon).grow().width(CVal.percentWidth(rate.x, this)).
                    height(CVal.percentHeight(rate.y, this));

            m_label = new UiLabel("", Const.textTitleColor);
            table.add(m_label).grow().width(CVal.percentWidth(1f - rate.x, m_imageBg)).
                    height(CVal.percentHeight(1f, m_imageBg));
        }

        public void setText(String text)
        {
            m_label.setText(text);
        }

        /**
         * Overridden so that the color goes to the label's text style rather than tinting the
         * whole row.
         */
        @Override
        public void setColor(Color color)
        {
            m_label.setColorStyle(color);
        }

        public Widget getImageBg()
        {
            return m_imageBg;
        }
    }
}
