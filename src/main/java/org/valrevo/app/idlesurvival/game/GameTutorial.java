/*
 * Runs a scripted first-play walkthrough as a state machine over the private State enum.
 * update(delta) is called each frame: it plays the timed intro cut-scene steps and shows the next
 * hint when a state has one to display. The two event overloads, startBuilding and startUpgrade
 * react to UI clicks, window visibility changes, build starts and game events, and move the
 * machine on; butPress decides which buttons may be pressed. Hints appear in one shared tutorial
 * message element placed beside a target element, or inside the craft, ability, shop, airdrop and
 * worker windows. Progress is saved as the state's ordinal by getState and restored by
 * setState(String), which rewinds half-done steps to a state that shows their hint again;
 * NoneState means the tutorial is finished or was never started.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiTutorialMessage;
import org.valrevo.app.idlesurvival.ui.WindowAbility;
import org.valrevo.app.idlesurvival.ui.WindowAirdropChoice;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.app.idlesurvival.ui.WindowShop;
import org.valrevo.app.idlesurvival.ui.WindowWorkerControl;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Element.EventType;

/**
 * Holds one current State plus a few timers and flags. Nothing advances on its own except through
 * update and the event and start methods, so the owner must call update every frame for the timed
 * and display states to progress.
 */
public class GameTutorial {
    /**
     * Starts as NoneState, so the tutorial counts as complete until setState(String) is called; a
     * null string there starts the intro.
     */
    private State currentState= State.NoneState;
    private final WindowCraftBuild m_windowCraftBuild;
    private final WindowAbility m_windowAbility;
    private final WindowShop m_windowShop;
    private final WindowAirdropChoice m_windowAirdropChoice;
    private final WindowWorkerControl m_windowWorkerControl;
    private final GameMenu m_gameMenu;
    /**
     * Fixed to true in the constructor, so the hand-pointer branches around the axe step run every
     * time.
     */
    private final boolean m_handTutorial;
    /**
     * Set from outside through setButtonSpeedVisible and read only when the tower build starts, to
     * decide whether to point at the speed button.
     */
    private boolean m_buttonSpeedVisible;
    /**
     * Armed when the tower build starts while the speed button is visible. It is cleared when the
     * tower completes or when speedUpIsFree reads it.
     */
    private boolean m_flagSpeedUpFree;
    /**
     * Counts frames spent in ShowMesTutorialIsOver, so the completion offer waits until at least
     * the second update call.
     */
    private int m_timerCounter;
    /**
     * Seconds left before the highlight circle around the campfire button is shown again. It only
     * counts down while m_timerShowCircle is true.
     */
    private float m_timeShowCircle;
    private boolean m_timerShowCircle;
    /**
     * One countdown shared by every intro delay state. Only one of those states is active at a
     * time, and each one reloads the value before entering its waiting state.
     */
    private float m_timeDelay;

    /**
     * Game-side happenings passed to event(Event). Each value is acted on only in the one waiting
     * state that expects it; in every other state it is ignored, apart from Click, which also
     * hides the highlight circle.
     */
    public enum Event{
        BonfireBuildComplete,
        AxeBuildComplete,
        WoodStorageBuildComplete,
        Bring3Woods,
        WorkbenchBuildComplete,
        TowerBuildComplete,
        Click,
        PickaxeBuildComplete,
        GoldStorageBuildComplete,
        HouseBuildComplete,
        Bring4Foods,
        BackpackBuildComplete,
        OpenWindowTower,
        CloseWindowTower,
        TowerUpdateBuildComplete,
        ClaimQuestReward,
    }

    /**
     * The declaration order carries meaning. rollBack steps back two ordinals, setState(int) steps
     * back one, isCraftButVisible and isMusicPlay compare ordinals, and saved progress is the
     * ordinal itself. Inserting, removing or reordering values therefore breaks these mappings and
     * changes what existing saves restore to.
     */
    private enum State{
        NoneState,

        Intro_1_Start,
        Intro_Delay1,
        Intro_Message1Wait,
        Intro_Message1Show,
        Intro_DinoStart,
        Intro_DinoWait,
        Intro_Message2Wait,
        Intro_Message2Delay,
        Intro_Message3Wait,
        Intro_Message3Show,
        Intro_ShowBuildingCampfire,
        Intro_WaitStartBuildingCampfire,
        Intro_WaitBuildingCampfire,
        Intro_Complete1,
        Intro_Delay2,
        Intro_CompleteMessage,
        Intro_CompleteMessageEnd,

        /**
         * Most build steps come in groups of four: show a hint on the craft button (ButBuild_1),
         * wait for the craft click (ButBuild_2), wait for the build to start in the craft window
         * (WaitStart), then wait for the finished event (WaitBuilding).
         */
        ButBuild_1_Axe,
        ButBuild_2_Axe,
        WaitStartBuildingAxe,
        WaitBuildingAxe,

        ButBuild_1_WoodStorage,
        ButBuild_2_WoodStorage,
        WaitStartBuildingWoodStorage,
        WaitBuildingWoodStorage,

        ShowBring3Woods,
        WaitBring3Woods,

        ButBuild_1_Tower,
        ButBuild_2_Tower,
        WaitStartBuildingTower,
        WaitBuildingTower,

        ButBuild_1_House,
        ButBuild_2_House,
        WaitStartBuildingHouse,
        WaitBuildingHouse,

        ShowBring4Foods,
        WaitBring4Foods,
        ButUpdateFirst,
        WaitStartUpdateFirst,
        WaitUpdateFirst,

        ButShopGetAirdrop,
        WaitStartShopGetAirdrop,
        WaitShopGetAirdrop,

        ButGetAirdrop,
        WaitStartGetAirdrop,
        WaitGetAirdrop,

        ButBuild_1_Workbench,
        ButBuild_2_Workbench,
        WaitStartBuildingWorkbench,
        WaitBuildingWorkbench,

        ButBuild_1_Pickaxe,
        ButBuild_2_Pickaxe,
        WaitStartBuildingPickaxe,
        WaitBuildingPickaxe,

        ButBuild_1_GoldStorage,
        ButBuild_2_GoldStorage,
        WaitStartBuildingGoldStorage,
        WaitBuildingGoldStorage,

        ButBuild_1_Backpack,
        ButBuild_2_Backpack,
        WaitStartBuildingBackpack,
        WaitBuildingBackpack,

        ShowHandTower,
        WaitShowWindowTower,
        ShowWindowTowerMessage,

        ButBuild_1_TowerUpdate,
        ButBuild_2_TowerUpdate,
        WaitStartBuildingTowerUpdate,

        WaitUpdateSecond,
        ButBuild_1_TowerUpdate2,
        ButBuild_2_TowerUpdate2,
        WaitStartBuildingTowerUpdate2,
        WaitBuildingTowerUpdate,
        ShowMesTutorialIsOver,
        WaitMesTutorialIsOver,
    };

    /**
     * Stores the menu and the five windows that hints are routed into. Every timer and flag starts
     * cleared, and the state stays NoneState until setState(String) is called.
     */
    public GameTutorial(GameMenu gameMenu, WindowCraftBuild windowCraftBuild, WindowAbility windowAbility, WindowShop windowShop, WindowAirdropChoice windowAirdropChoice, WindowWorkerControl windowWorkerControl){
        m_windowCraftBuild = windowCraftBuild;
        m_windowAbility = windowAbility;
        m_windowShop = windowShop;
        m_windowAirdropChoice = windowAirdropChoice;
        m_windowWorkerControl = windowWorkerControl;
        m_gameMenu = gameMenu;
        m_handTutorial = true;  
        m_buttonSpeedVisible = false;
        m_flagSpeedUpFree = false; 
        m_timerCounter = 0;
        m_timeShowCircle = 0.0F;
        m_timerShowCircle = false;
        m_timeDelay = 0.0F;
    }

    /**
     * Hides the highlight circle now and arms a 5-second timer; update then shows the circle
     * again. Any click cancels the timer through hideClick. At 60 frames a second with a delta of
     * about 0.0167, the circle comes back after roughly 300 frames if nothing is clicked.
     */
    private void startWaitClick(){
        m_gameMenu.hideElement(IdElement.CircleBuildCamp, IdState.SGame); 
        m_timeShowCircle = 5 ;
        m_timerShowCircle = true;
    }

    /**
     * Called at the top of both event methods on a click, so a pending circle reappearance is
     * cancelled as soon as the player taps anything.
     */
    private void hideClick(){
        m_gameMenu.hideElement(IdElement.CircleBuildCamp, IdState.SGame); 
        m_timerShowCircle = false;
    }

    /**
     * Shorthand for a centred message with no target element, placed low, with the window argument
     * 5.
     */
    private void showMessage(String message){
        showMessage(message, null, false, 5); 
    }

    /**
     * Targets an element with the window argument -1 and horizontal placement.
     */
    private void showMessage(String message, IdElement idTutorialMessage, boolean top){
        showMessage(message, idTutorialMessage, top, -1); 
    }

    /**
     * Keeps horizontal placement: the message sits above or below the target rather than beside
     * it.
     */
    private void showMessage(String message, IdElement idTutorialMessage, boolean top, int win){
        showMessage(message, idTutorialMessage, top, true, win);
    }

    /**
     * Sets the text, positions the shared message element, then shows it. win is passed unchanged
     * to UiTutorialMessage.setMessage; here it only chooses the centred y position when there is
     * no target.
     */
    private void showMessage(String message, IdElement idTutorialMessage, boolean top, boolean hor, int win){
        UiTutorialMessage tutorialMessage = (UiTutorialMessage)m_gameMenu.getElement(IdElement.ETutorialMessage).m_actor;
        tutorialMessage.setMessage(win, message, top);

        if(idTutorialMessage != null){
            Rectangle geometry = m_gameMenu.getElement(idTutorialMessage).getGeometry();
            Element tutor = m_gameMenu.getElement(IdElement.ETutorialMessage);
            // With hor true the message is centred on the target's x. top puts it above the target
            // and false puts it below, offset by half the message height. For a target at y 100
            // with height 40 and a message 60 high, the y becomes 100+40+30=170 above or 100-30=70
            // below.
            if (hor) {
                float xOffset = tutor.getGeometry().getHeight() * 0.5f;
                if (top) {
                    tutor.setUserPos(new Vector2(geometry.getCenter(new Vector2()).x, geometry.getY() + geometry.getHeight() + xOffset));
                } else {
                    tutor.setUserPos(new Vector2(geometry.getCenter(new Vector2()).x, geometry.getY() - xOffset));
                }
            } else {
                float xOffset = tutor.getGeometry().getWidth() * 0.5f;
                if (top) {
                    tutor.setUserPos(new Vector2(geometry.getX() - xOffset, geometry.getCenter(new Vector2()).y));
                } else {
                    tutor.setUserPos(new Vector2(geometry.getX() + geometry.getWidth() + xOffset, geometry.getCenter(new Vector2()).y));
                }
            }
        }else{
            // With no target the message is centred in x and uses y 0.36 when win is 100 (the
            // intro messages) and 0.31 otherwise.
            m_gameMenu.getElement(IdElement.ETutorialMessage).setUserPos(new Vector2(0.5F, ((win == 100))? 0.36F: 0.31F));
        }
        // Showing comes after positioning, so the element never appears for a moment at its old
        // place.
        m_gameMenu.showElement(IdElement.ETutorialMessage, IdState.SGame, 0, true);
    }

    /**
     * Per-frame driver. The circle timer runs first and independently of the state. The switch
     * then handles only timed states and states that display something once and hand over to a
     * waiting state; waiting states are left for the event and start methods.
     */
    public void update(float delta){
        if(m_timerShowCircle){
            m_timeShowCircle -= delta;
            if(m_timeShowCircle<=0){
                m_gameMenu.showElement(IdElement.CircleBuildCamp, IdState.SGame, 1, true);
                m_timerShowCircle = false;
            }
        }

        // Display cases set the next state before showing anything, so each hint is shown once and
        // not again on every frame.
        switch(currentState){
            // Starts the first cut-scene animation and camera, then waits 3 seconds in
            // Intro_Delay1.
            case Intro_1_Start:{
                Customization.get().getGame().getMap().getGameState().cutSceneStartAnim(0);
                Customization.get().getGame().getMap().getGameState().cameraSet(17);
                m_timeDelay = 3.0F;
                currentState = State.Intro_Delay1;
                break;
            }
            case Intro_Delay1:{
                m_timeDelay -= delta;
                if(m_timeDelay <= 0) {currentState = State.Intro_Message1Wait;}
                break;
            }
            // Intro_Message1Show has no case here. It waits until event(Event) receives a Click,
            // which moves it to Intro_DinoStart.
            case Intro_Message1Wait:{
                currentState = State.Intro_Message1Show;
                showMessage(TR.get(Customization.TRKey.StrTutorial_0_1), null, false, 100);
                startWaitClick();
                break;
            }
            // Plays the next cut-scene part, spawns two intro objects on the map, and waits 5.9
            // seconds before the second message.
            case Intro_DinoStart:{
                Customization.get().getGame().getMap().getGameState().cutSceneStartAnim(1);
                Customization.get().getGame().getMap().createObj(ObjType.IntroDynamic, 0); 
                Customization.get().getGame().getMap().createObj(ObjType.IntroDynamic, 1); 
                m_timeDelay = 5.9F;
                currentState = State.Intro_DinoWait;
                break;
            }
            case Intro_DinoWait:{
                m_timeDelay -= delta;
                if(m_timeDelay <= 0) {currentState = State.Intro_Message2Wait;}
                break;
            }
            // Shows the second intro message without waiting for a click; after 1.5 seconds the
            // third message replaces it.
            case Intro_Message2Wait:{
                currentState = State.Intro_Message2Delay;
                showMessage(TR.get(Customization.TRKey.StrTutorial_0_2), null, false, 100);
                m_timeDelay = 1.5F;
                Customization.get().getGame().getMap().getGameState().cutSceneStartAnim(3);
                break;
            }
            case Intro_Message2Delay:{
                m_timeDelay -= delta;
                if(m_timeDelay <= 0) {currentState = State.Intro_Message3Wait;}
                break;
            }
            // The third message waits for a click in Intro_Message3Show, handled by event(Event).
            case Intro_Message3Wait:{
                currentState = State.Intro_Message3Show;
                showMessage(TR.get(Customization.TRKey.StrTutorial_0_3), null, false, 100);
                startWaitClick();
                break;
            }
            // Reveals the campfire build button and its circle and starts the music.
            // Intro_WaitStartBuildingCampfire then waits for startBuilding with a Bonfire.
            case Intro_ShowBuildingCampfire:{
                currentState = State.Intro_WaitStartBuildingCampfire;
                m_gameMenu.showElement(IdElement.ButBuildCamp, IdState.SGame, 0, true);
                m_gameMenu.showElement(IdElement.CircleBuildCamp, IdState.SGame, 0, true);
                Customization.get().getGame().getMap().getGameState().cutSceneStartAnim(3);
                Customization.get().getGameMenu().playMusic();
                break;
            }
            // Reached from event(Event) when the bonfire completes. It plays the celebration
            // animation and sound, switches the camera, and waits 1.3 seconds before the closing
            // intro message.
            case Intro_Complete1:{
                Customization.get().getGame().getMap().getGameState().cutSceneStartAnim(2);
                Customization.sound().playFx(SoundHelper.SoundId.SoundCutSceneJoy);
                m_timeDelay = 1.3F;
                currentState = State.Intro_Delay2;
                Customization.get().getGame().getMap().getGameState().cameraSet(1);
                break;
            }
            case Intro_Delay2:{
                m_timeDelay -= delta;
                if(m_timeDelay <= 0) {currentState = State.Intro_CompleteMessage;}
                break;
            }
            // The closing message waits for a click in Intro_CompleteMessageEnd, which leads into
            // the axe step.
            case Intro_CompleteMessage:{
                currentState = State.Intro_CompleteMessageEnd;
                showMessage(TR.get(Customization.TRKey.StrTutorial_0_5), null, false, 100);
                startWaitClick();
                break;
            }

            // Also reveals the craft button before pointing the message at it, since the intro
            // keeps it hidden (see isCraftButVisible).
            case ButBuild_1_Axe:
            {
                currentState = State.ButBuild_2_Axe;
                m_gameMenu.showElement(IdElement.EButtonCraft, IdState.SGame, 0, true); 
                showMessage(TR.get(Customization.TRKey.StrTutorial_1), IdElement.EButtonCraft, false);
                Customization.getA().fbTutorial(1,"message_axe");
            }break;
            case ButBuild_1_WoodStorage:
            {
                currentState = State.ButBuild_2_WoodStorage;
                showMessage(TR.get(Customization.TRKey.StrTutorial_4), IdElement.EButtonCraft, false);
            }break;
            // Polls every frame until the wood counter element is visible, because the hint is
            // positioned against that element's geometry.
            case ShowBring3Woods:
            {
                if(m_gameMenu.getElement(IdElement.EViewWood).isVisible()){
                    currentState = State.WaitBring3Woods;
                    showMessage(TR.get(Customization.TRKey.StrTutorial_6), IdElement.EViewWood, false, false, 7);
                }
            }break;
            case ButBuild_1_Workbench:
            {
                currentState = State.ButBuild_2_Workbench;
                showMessage(TR.get(Customization.TRKey.StrTutorial_7), IdElement.EButtonCraft, false);
            }break;
            case ButBuild_1_Tower:
            {
                currentState = State.ButBuild_2_Tower;
                showMessage(TR.get(Customization.TRKey.StrTutorial_9), IdElement.EButtonCraft, false);
            }break;
            // The shop step continues when the shop button is clicked or the shop window opens,
            // both handled in event(IdElement, ...).
            case ButShopGetAirdrop:
            {
                currentState = State.WaitStartShopGetAirdrop;
                showMessage(TR.get(Customization.TRKey.StrTutorial_12), IdElement.EButtonShop, false, 4);
            }break;
            // Points at the call button placed beside it and lets the airdrop choice window run
            // its own tutorial check.
            case ButGetAirdrop:
            {
                currentState = State.WaitStartGetAirdrop;
                showMessage(TR.get(Customization.TRKey.StrTutorial_14), IdElement.EButtonCall, false, false, 7);
                m_windowAirdropChoice.tutorialCheck();
            }break;
            case ButBuild_1_Pickaxe:
            {
                currentState = State.ButBuild_2_Pickaxe;
                showMessage(TR.get(Customization.TRKey.StrTutorial_16), IdElement.EButtonCraft, false);
            }break;
            case ButBuild_1_GoldStorage:
            {
                currentState = State.ButBuild_2_GoldStorage;
                showMessage(TR.get(Customization.TRKey.StrTutorial_18), IdElement.EButtonCraft, false);
            }break;
            case ButBuild_1_House:
            {
                currentState = State.ButBuild_2_House;
                showMessage(TR.get(Customization.TRKey.StrTutorial_20), IdElement.EButtonCraft, false);
            }break;
            // Shows a centred message. WaitBring4Foods then waits for the Bring4Foods event.
            case ShowBring4Foods:
            {
                currentState = State.WaitBring4Foods;
                showMessage(TR.get(Customization.TRKey.StrTutorial_22));
            }break;
            // The update-button hint leads to WaitStartUpdateFirst; the click on that button opens
            // the ability window hint.
            case ButUpdateFirst:
            {
                currentState = State.WaitStartUpdateFirst;
                showMessage(TR.get(Customization.TRKey.StrTutorial_23), IdElement.EButtonUpdate, false, 4);
                Customization.getA().fbTutorial(5,"message_summon");
            }break;
            case ButBuild_1_Backpack:
            {
                currentState = State.ButBuild_2_Backpack;
                showMessage(TR.get(Customization.TRKey.StrTutorial_25), IdElement.EButtonCraft, false);
            }break;
            // Turns on the map's hand pointer at the tower and lets the worker control window show
            // its own message. The step continues when that window becomes visible.
            case ShowHandTower:
            {
                currentState = State.WaitShowWindowTower;
                Customization.get().getGame().getMap().showHandTower(true);
                m_windowWorkerControl.showMessage();
            }break;
            case ButBuild_1_TowerUpdate:
            {
                currentState = State.ButBuild_2_TowerUpdate;
                showMessage(TR.get(Customization.TRKey.StrTutorial_27), IdElement.EButtonCraft, false);
            }break;
            // The second tower-update step reuses the same hint text as the first one.
            case ButBuild_1_TowerUpdate2:
            {
                currentState = State.ButBuild_2_TowerUpdate2;
                showMessage(TR.get(Customization.TRKey.StrTutorial_27), IdElement.EButtonCraft, false);
            }break;
            // Counter and menu-state checks hold back the completion offer until at least the
            // second frame and until the menu is back in SGame. Then WaitMesTutorialIsOver waits
            // for the quest reward to be claimed.
            case ShowMesTutorialIsOver:{
                m_timerCounter++;
                // The second if runs only once the counter reaches 2, so each earlier frame just
                // increments it.
                if(m_timerCounter>=2)
                if(m_gameMenu.getState() == IdState.SGame){
                    m_gameMenu.showOfferImmediately(Const.OfferType.PopupQuestTutorComplete);
                    currentState = State.WaitMesTutorialIsOver;
                }
            }break;
        }
    }

    /**
     * Handles UI element events. A step moves on only when the expected element sends the expected
     * event type. var1 carries the payload: a visibility flag for VisibleChange, and a value
     * compared to 0 for a click on the shop window.
     */
    public void event(IdElement idElement, EventType type, Variant var1, Variant var2){
        if(type == EventType.Click) hideClick();
        switch(currentState){

            // While the player is shown or waiting for the three-wood hint, a craft click jumps
            // straight to WaitStartBuildingTower with the tower hint, skipping the Bring3Woods
            // event.
            case ShowBring3Woods:
            case WaitBring3Woods:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingTower;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_10), Const.ObjType.Tower);
                }
            }break;
            // Each ButBuild_2 case follows the same pattern: on a craft click it hides the
            // floating hint and shows the step's text inside the craft window, which is told the
            // object type to feature. startBuilding then waits for that type.
            case ButBuild_2_Axe:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingAxe;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_2), Const.ObjType.Axe);
                }
            }break;
            case ButBuild_2_WoodStorage:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingWoodStorage;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_5), Const.ObjType.WoodStorage);
                }
            }break;
            case ButBuild_2_Workbench:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingWorkbench;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_8), Const.ObjType.Workbench);
                }
            }break;
            case ButBuild_2_Pickaxe:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingPickaxe;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_17), Const.ObjType.Pickaxe);
                }
            }break;
            case ButBuild_2_GoldStorage:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingGoldStorage;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_19), Const.ObjType.GoldStorage);
                }
            }break;
            case ButBuild_2_House:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingHouse;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_21), Const.ObjType.House);
                }
            }break;
            case ButBuild_2_Backpack:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingBackpack;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_26), Const.ObjType.Backpack);
                }
            }break;
            case ButBuild_2_TowerUpdate:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingTowerUpdate;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_28), Const.ObjType.Tower);
                }
            }break;
            // The first tower-update step continues through the update button. The ability window
            // hint is given the id 101, which startUpgrade expects while in WaitUpdateSecond.
            case WaitStartBuildingTowerUpdate:{
                if(idElement == IdElement.EButtonUpdate && type == EventType.Click){
                    currentState = State.WaitUpdateSecond;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowAbility.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_28), 101);
                }
            }break;
            case ButBuild_2_TowerUpdate2:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingTowerUpdate2;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_29), Const.ObjType.Tower);
                }
            }break;
            case ButBuild_2_Tower:{
                if(idElement == IdElement.EButtonCraft && type == EventType.Click){
                    currentState = State.WaitStartBuildingTower;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowCraftBuild.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_10), Const.ObjType.Tower);
                }
            }break;
            // A click on the speed button only hides the speed-up hint shown by startBuilding. The
            // step still waits for TowerBuildComplete.
            case WaitBuildingTower:{
                if(idElement == IdElement.EButtonSpeed && type == EventType.Click){
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                }
            }break;
            // Either path counts, so the step also moves on if the shop window was opened some
            // other way than the button.
            case WaitStartShopGetAirdrop:{
                if((idElement == IdElement.EButtonShop && type == EventType.Click) || (idElement == IdElement.EShopWindow && type == EventType.VisibleChange && var1.toBoolean())){
                    currentState = State.WaitShopGetAirdrop;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowShop.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_13));
                }
            }break;
            // Only a click on the shop window whose value is 0 moves on. update then shows the
            // call-button hint from ButGetAirdrop.
            case WaitShopGetAirdrop:{
                if(idElement == IdElement.EShopWindow && type == EventType.Click && var1.toInt() == 0){
                    currentState = State.ButGetAirdrop;
                    Customization.getA().fbTutorial(7,"claim_airdrop");
                }
            }break;
            case WaitStartGetAirdrop:{
                if(idElement == IdElement.EButtonCall && type == EventType.Click){
                    currentState = State.WaitGetAirdrop;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame);  
                    m_windowAirdropChoice.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_15));
                }
            }break;
            // The ability window hint is given the id 102, which startUpgrade expects while in
            // WaitUpdateFirst.
            case WaitStartUpdateFirst:{
                if(idElement == IdElement.EButtonUpdate && type == EventType.Click){
                    currentState = State.WaitUpdateFirst;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_windowAbility.showMessage(-1, TR.get(Customization.TRKey.StrTutorial_24), 102);
                }
            }break;
            // Choosing any airdrop ends this step and moves on to the workbench step.
            case WaitGetAirdrop:{
                if(idElement == IdElement.EAirdropChoice && type == EventType.Click){
                    currentState = State.ButBuild_1_Workbench;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame);
                    Customization.getA().fbTutorial(8,"choose_airdrop");
                }
            }break;
            case ShowWindowTowerMessage:{
                if(type == EventType.Click && idElement == IdElement.EButCloseWindow) {
                    currentState = State.ButBuild_1_TowerUpdate;
                    Customization.getA().fbTutorial(14,"tower_add");
                }
            }break;
            // The step moves on only when the worker control window reports it has become visible.
            // The map pointer is turned off at that moment.
            case WaitShowWindowTower:
            {
                if(idElement == IdElement.EWindowWorkerControl && type == EventType.VisibleChange && var1.toBoolean()){
                    Customization.get().getGame().getMap().showHandTower(false);
                    currentState = State.ShowWindowTowerMessage;
                    Customization.getA().fbTutorial(13,"tower_finger");
                    TRKey key = Customization.TRKey.StrTutorial_26_5;
                }
            }break;
            // These states take no UI element events; they are driven by update or by
            // event(Event).
            case ShowMesTutorialIsOver:
            case ShowBring4Foods:
            case WaitBring4Foods:
            case Intro_ShowBuildingCampfire:
            case Intro_WaitStartBuildingCampfire:
            case Intro_Complete1:
            case Intro_Delay2:
            case Intro_CompleteMessage:
            case ButGetAirdrop:
            case WaitUpdateSecond:
            case ButBuild_1_TowerUpdate:
            case ButBuild_1_TowerUpdate2:
            case NoneState:
            default: break;
        }
    }

    /**
     * Handles game-side events. Click events move the message states on, and the BuildComplete and
     * Bring events close the matching waiting steps.
     */
    public void event(Event event) {
        if(event == Event.Click) hideClick();
        
        switch(currentState){
            case Intro_Message1Show:{
                if(event == Event.Click){
                    currentState = State.Intro_DinoStart;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                }
                break;
            }
            case Intro_Message3Show:{
                if(event == Event.Click){
                    currentState = State.Intro_ShowBuildingCampfire;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                }
                break;
            }
            case Intro_WaitBuildingCampfire:{
                if(event == Event.BonfireBuildComplete) currentState = State.Intro_Complete1;
                break;
            }
            // Leaves the intro: starts the cut-scene animation 100, clears the shared message
            // text, and hides it before the axe step begins.
            case Intro_CompleteMessageEnd:{
                if(event == Event.Click){
                    Customization.get().getGame().getMap().getGameState().cutSceneStartAnim(100);
                        currentState = State.ButBuild_1_Axe;
                        UiTutorialMessage message = (UiTutorialMessage)m_gameMenu.getElement(IdElement.ETutorialMessage).m_actor;
                        message.setMessage(5,"",false);
                        m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame);
                }
                break;
            }
            // On completion the path goes to the tower step and turns off the map hand. Any click
            // during this wait hides the "build the axe" message shown by startBuilding.
            case WaitBuildingAxe:{
                if(event == Event.AxeBuildComplete) {
                    currentState = State.ButBuild_1_Tower;
                    Customization.getA().fbTutorial(2,"axe_complete");
                    if(m_handTutorial) Customization.get().getGame().getMap().showHand(false);
                }
                if(m_handTutorial && event == Event.Click) m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame);
                break;
            }
            case WaitBuildingWoodStorage:{
                if(event == Event.WoodStorageBuildComplete) currentState = State.ShowBring3Woods;
                break;
            }
            case WaitBuildingWorkbench:{
                if(event == Event.WorkbenchBuildComplete) {
                    currentState = State.ButBuild_1_Pickaxe;
                    Customization.getA().fbTutorial(9,"workbench_complete");
                }
                break;
            }
            // Clears the free speed-up flag, so a speed-up after the tower is done is not treated
            // as free.
            case WaitBuildingTower:{
                if(event == Event.TowerBuildComplete) {
                    m_flagSpeedUpFree =false;
                    currentState = State.ButBuild_1_House;
                    Customization.getA().fbTutorial(3,"tower_complete");
                }
                break;
            }
            case WaitBuildingPickaxe:{
                if(event == Event.PickaxeBuildComplete) {
                    currentState = State.ButBuild_1_GoldStorage;
                    Customization.getA().fbTutorial(10,"pickaxe_complete");
                }
                break;
            }
            case WaitBuildingGoldStorage:{
                if(event == Event.GoldStorageBuildComplete) {
                    currentState = State.ButBuild_1_Backpack;
                    Customization.getA().fbTutorial(11,"stonestorage_complete");
                }
                break;
            }
            case WaitBuildingHouse:{
                if(event == Event.HouseBuildComplete) {
                    currentState = State.ShowBring4Foods;
                    Customization.getA().fbTutorial(4,"house_complete");
                }
                break;
            }
            case WaitBuildingBackpack:{
                if(event == Event.BackpackBuildComplete) {
                    currentState = State.ShowHandTower;
                    Customization.getA().fbTutorial(12,"backpack_complete");
                }
                break;
            }
            // Switches the worker control window to automatic mode before the completion offer is
            // shown.
            case WaitBuildingTowerUpdate:{
                if(event == Event.TowerUpdateBuildComplete) {
                    currentState = State.ShowMesTutorialIsOver;
                    m_windowWorkerControl.setAuto(true);
                    Customization.getA().fbTutorial(16,"tower2_complete");
                }
                break;
            }
            // Claiming the quest reward ends the tutorial. completeTutorial sets NoneState before
            // the message is hidden.
            case WaitMesTutorialIsOver:{
                if(event == Event.ClaimQuestReward) {
                    completeTutorial();
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                }
                break;
            }
            case WaitBring3Woods:{
                if(event == Event.Bring3Woods) {
                    currentState = State.ButBuild_1_Tower;
                }
                break;
            }
            case WaitBring4Foods:{
                if(event == Event.Bring4Foods) {
                    currentState = State.ButUpdateFirst;
                }
                break;
            }
            case Intro_1_Start:
            case NoneState:
            default: break;
        }

    }

    /**
     * Returns false when the tutorial is not running, or when the upgrade is the one the current
     * step expects (101 in WaitUpdateSecond, 102 in WaitUpdateFirst), in which case the step also
     * advances. Every other case returns true.
     */
    public boolean startUpgrade(int upgradeId){
        if(currentState == State.NoneState){
            return false;
        }

        if(currentState == State.WaitUpdateSecond && upgradeId == 101){
            currentState = State.ButBuild_1_TowerUpdate2;
            Customization.getA().fbTutorial(15,"upgrade_hero");
            return false;
        }
        if(currentState == State.WaitUpdateFirst && upgradeId == 102){
            currentState = State.ButShopGetAirdrop;
            Customization.getA().fbTutorial(6,"summon_hero");
            return false;
        }
        return true;
    }

    /**
     * Returns false when the tutorial is not running, or when objType is the one the current
     * WaitStart state expects, in which case the state moves to its build wait. Every other
     * state/type pair returns true.
     */
    public boolean startBuilding(ObjType objType){
        if(currentState == State.NoneState){
            return false;
        }
        switch(currentState){
            // Hides the message, the campfire button and its circle together, so none of them
            // stays over the scene while the bonfire builds.
            case Intro_WaitStartBuildingCampfire:{
                if(objType == Const.ObjType.Bonfire){
                    currentState = State.Intro_WaitBuildingCampfire;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
                    m_gameMenu.hideElement(IdElement.ButBuildCamp, IdState.SGame); 
                    m_gameMenu.hideElement(IdElement.CircleBuildCamp, IdState.SGame); 
                    return false;
                }
            }break;
            case WaitStartBuildingAxe:{
                if(objType == Const.ObjType.Axe){
                    currentState = State.WaitBuildingAxe;
                    // Shows the "wait for the axe" message and the map hand. Both are cleared in
                    // event(Event) when the axe completes or on a click.
                    if(m_handTutorial){
                        showMessage(TR.get(Customization.TRKey.StrTutorial_3));
                        Customization.get().getGame().getMap().showHand(true);
                    }
                    return false;
                }
            }break;
            case WaitStartBuildingWoodStorage:{
                if(objType == Const.ObjType.WoodStorage){
                    currentState = State.WaitBuildingWoodStorage;
                    return false;
                }
            }break;
            case WaitStartBuildingWorkbench:{
                if(objType == Const.ObjType.Workbench){
                    currentState = State.WaitBuildingWorkbench;
                    return false;
                }
            }break;
            // The speed-up hint and the free flag are only used when the speed button is already
            // visible at the moment the tower build starts.
            case WaitStartBuildingTower:{
                if(objType == Const.ObjType.Tower){
                    currentState = State.WaitBuildingTower;
                    if(m_buttonSpeedVisible){
                        m_flagSpeedUpFree = true;
                        showMessage(TR.get(Customization.TRKey.StrTutorial_8_5), IdElement.EButtonSpeed, false, false, 7);
                    }
                    return false;
                }
            }break;
            case WaitStartBuildingPickaxe:{
                if(objType == Const.ObjType.Pickaxe){
                    currentState = State.WaitBuildingPickaxe;
                    return false;
                }
            }break;
            case WaitStartBuildingGoldStorage:{
                if(objType == Const.ObjType.GoldStorage){
                    currentState = State.WaitBuildingGoldStorage;
                    return false;
                }
            }break;
            case WaitStartBuildingHouse:{
                if(objType == Const.ObjType.House){
                    currentState = State.WaitBuildingHouse;
                    return false;
                }
            }break;
            case WaitStartBuildingBackpack:{
                if(objType == Const.ObjType.Backpack){
                    currentState = State.WaitBuildingBackpack;
                    return false;
                }
            }break;
            // Only the second tower-update round has a build wait. The first round continues
            // through the update button in event(IdElement, ...).
            case WaitStartBuildingTowerUpdate2:{
                if(objType == Const.ObjType.Tower){
                    currentState = State.WaitBuildingTowerUpdate;
                    return false;
                }
            }break;

            // These states accept no build start and fall through to return true.
            case ShowMesTutorialIsOver:
            case WaitMesTutorialIsOver:
            case ButBuild_2_GoldStorage:
            case ButGetAirdrop:
            case ButBuild_2_Pickaxe:
            case ButBuild_1_Pickaxe:
            case ShowHandTower:
            case ButBuild_1_TowerUpdate:
            case ButBuild_2_TowerUpdate:
            case WaitStartBuildingTowerUpdate:
            case ButBuild_1_TowerUpdate2:
            case ButBuild_2_TowerUpdate2:
            case ShowBring3Woods:
            case WaitBring3Woods:
            case ButUpdateFirst:
            case WaitUpdateFirst:
            case ButBuild_1_GoldStorage:
            case ShowWindowTowerMessage:
            case WaitShowWindowTower:
            case WaitShopGetAirdrop:
            case WaitStartUpdateFirst:
            case ButShopGetAirdrop:
            case WaitStartShopGetAirdrop:
            case WaitStartGetAirdrop:
            case WaitGetAirdrop:
            case WaitUpdateSecond:
            case Intro_1_Start:
            case Intro_Delay1:
            case Intro_Message1Wait:
            case Intro_Message1Show:
            case Intro_DinoStart:
            case Intro_DinoWait:
            case Intro_Message2Wait:
            case Intro_Message2Delay:
            case Intro_Message3Wait:
            case Intro_Message3Show:
            case Intro_ShowBuildingCampfire:
            case Intro_Complete1:
            case Intro_Delay2:
            case Intro_CompleteMessage:
            case Intro_CompleteMessageEnd:
            case ButBuild_1_Axe:
            case ButBuild_2_Axe:
            case ButBuild_1_WoodStorage:
            case ButBuild_2_WoodStorage:
            case ShowBring4Foods:
            case WaitBring4Foods:
            case ButBuild_1_House:
            case ButBuild_2_House:
            case ButBuild_1_Tower:
            case ButBuild_1_Backpack:
            case ButBuild_2_Backpack:
            case WaitBuildingTowerUpdate:
            case ButBuild_1_Workbench:
            case ButBuild_2_Workbench:
            case NoneState:
            default: break;
        }
        return true;
    }

    /**
     * Returns true when the tutorial is not running. While it runs, it returns true for the craft
     * button during the build-start and second-update waits, and for the update button except in
     * the listed states. Every other button gets false.
     */
    public boolean butPress(IdElement idElement){
        if(currentState == State.NoneState){
            return true;
        }
        if( idElement == IdElement.EButtonCraft &&
                (currentState == State.WaitStartBuildingAxe ||
                        currentState == State.WaitStartBuildingWoodStorage ||
                        currentState == State.WaitStartBuildingWorkbench ||
                        currentState == State.WaitStartBuildingTower ||
                        currentState == State.WaitStartBuildingPickaxe ||
                        currentState == State.WaitStartBuildingGoldStorage ||
                        currentState == State.WaitStartBuildingHouse ||
                        currentState == State.WaitStartBuildingBackpack ||
                        currentState == State.WaitStartBuildingTowerUpdate ||
                        currentState == State.WaitStartBuildingTowerUpdate2 ||
                        currentState == State.WaitUpdateSecond
                ) ){
            return true;
        }
        // The update button is refused from the food step through the backpack step and during the
        // tower-window steps up to the first tower-update craft click.
        return idElement == IdElement.EButtonUpdate &&
                currentState != State.ShowBring4Foods && currentState != State.WaitBring4Foods &&
                currentState != State.ButBuild_1_GoldStorage && currentState != State.ButBuild_2_GoldStorage && currentState != State.WaitStartBuildingGoldStorage && currentState != State.WaitBuildingGoldStorage &&
                currentState != State.ButBuild_1_Backpack && currentState != State.ButBuild_2_Backpack && currentState != State.WaitStartBuildingBackpack  && currentState != State.WaitBuildingBackpack &&   
                currentState != State.ShowHandTower && currentState != State.WaitShowWindowTower  && currentState != State.ButBuild_1_TowerUpdate &&
                currentState != State.ButBuild_2_TowerUpdate;
    }

    /**
     * Moves a step that was waiting inside a window back two states, to the state that shows its
     * hint, so update shows it again. Example: WaitStartBuildingAxe (ordinal 20) goes back to
     * ButBuild_1_Axe (18), and WaitShopGetAirdrop goes back to ButShopGetAirdrop. This depends on
     * each listed state sitting exactly two places after its hint state.
     */
    public void rollBack(){
        if(currentState == State.WaitStartBuildingAxe ||
        currentState == State.WaitStartBuildingWoodStorage ||
        currentState == State.WaitStartBuildingWorkbench ||
        currentState == State.WaitStartBuildingTower ||
        currentState == State.WaitShopGetAirdrop ||
        currentState == State.WaitGetAirdrop ||
        currentState == State.WaitStartBuildingPickaxe ||
        currentState == State.WaitStartBuildingGoldStorage ||
        currentState == State.WaitStartBuildingHouse ||
        currentState == State.WaitUpdateFirst ||
        currentState == State.WaitStartBuildingBackpack ||
        currentState == State.ShowWindowTowerMessage ||
        currentState == State.WaitStartBuildingTowerUpdate ||
        currentState == State.WaitStartBuildingTowerUpdate2){
            currentState = State.values()[currentState.ordinal() -2] ;
        }
    }

    /**
     * Restores a saved ordinal. Values out of range are ignored and the current state is kept.
     */
    private void setState(int state){
        if(state <0 || state >= State.values().length) return;

        // Any saved point inside the first intro run, such as Intro_DinoStart (5), restarts at
        // Intro_1_Start (1). Any point after Intro_Complete1 up to the end of the intro restarts
        // at Intro_Complete1.
        if(state > State.Intro_1_Start.ordinal() && state <= State.Intro_Message3Show.ordinal()) state = State.Intro_1_Start.ordinal();
        if(state > State.Intro_Complete1.ordinal() && state <= State.Intro_CompleteMessageEnd.ordinal()) state = State.Intro_Complete1.ordinal();

        currentState = State.values()[state];
        // States that wait for the first click of a step go back one ordinal to the state that
        // shows the hint. Example: ButBuild_2_Axe (19) becomes ButBuild_1_Axe (18), and
        // WaitUpdateSecond becomes WaitStartBuildingTowerUpdate, which rollBack then takes back
        // two more to ButBuild_1_TowerUpdate.
        if(
                currentState == State.Intro_WaitStartBuildingCampfire ||
                currentState == State.ButBuild_2_Axe ||
                currentState == State.ButBuild_2_WoodStorage ||
                currentState == State.ButBuild_2_Workbench ||
                currentState == State.ButBuild_2_Tower ||
                currentState == State.WaitStartShopGetAirdrop ||
                currentState == State.WaitStartGetAirdrop ||
                currentState == State.ButBuild_2_Pickaxe ||
                currentState == State.ButBuild_2_GoldStorage ||
                currentState == State.ButBuild_2_House ||
                currentState == State.WaitStartUpdateFirst ||
                currentState == State.ButBuild_2_Backpack ||
                currentState == State.ButBuild_2_TowerUpdate ||
                currentState == State.WaitUpdateSecond ||
                currentState == State.ButBuild_2_TowerUpdate2
            ){
            currentState = State.values()[currentState.ordinal() -1];
        }
        // Called after the one-step rewind, so a saved WaitStart state goes back two steps to its
        // hint state.
        rollBack();

        // The three-wood wait is resumed at the tower step, not at the wood hint.
        if(currentState == State.ShowBring3Woods || currentState == State.WaitBring3Woods){
            currentState = State.ButBuild_1_Tower;
        }
        if(currentState == State.WaitBring4Foods){
            currentState = State.ShowBring4Foods;
        }
        if(currentState == State.WaitShowWindowTower){
            currentState = State.ShowHandTower;
        }
        if(currentState == State.WaitMesTutorialIsOver){
            currentState = State.ShowMesTutorialIsOver;
        }
    }

    /**
     * Saves the ordinal followed by "#", e.g. "19#" for ButBuild_2_Axe.
     */
    public String getState(){
        return String.valueOf(currentState.ordinal()) + '#';
    }

    /**
     * Hides any shown hint first. null means no saved progress and starts the intro from the
     * beginning. Otherwise the text must split on "#" into exactly one part, as "19#" does. Text
     * with more parts, or text that is not a number, leaves the state unchanged.
     */
    public void setState(String state_Str){
        m_gameMenu.hideElement(IdElement.ETutorialMessage, IdState.SGame); 
        if(state_Str != null){
            String state_array_str[] = state_Str.split("#");
            if(state_array_str.length == 1){
                try{
                    setState(Integer.parseInt(state_array_str[0]));
                }catch(NumberFormatException e){
                }
            }
        }else{
            currentState = State.Intro_1_Start;
        }
    }

    /**
     * Reports the final step with the number 30, then tells the menu the tutorial is done.
     */
    private void completeTutorial(){
        currentState = State.NoneState;
        Customization.getA().fbTutorial(30,"tutorial_complete");
        m_gameMenu.tutorialComplete();
    }

    /**
     * Ends the tutorial without reporting it or notifying the menu, unlike completeTutorial.
     */
    public void setComplete(){
        currentState = State.NoneState;
    }

    public boolean isComplete(){
        return currentState == State.NoneState;
    }

    /**
     * True from the axe step onward, or when the tutorial is not running, so the craft button
     * stays hidden during the whole intro.
     */
    public boolean isCraftButVisible(){
        return currentState.ordinal() >= State.ButBuild_1_Axe.ordinal() || currentState == State.NoneState;
    }

    /**
     * True from the moment the campfire build is awaited, which matches the playMusic call in
     * update, or when the tutorial is not running.
     */
    public boolean isMusicPlay(){
        return currentState.ordinal() >= State.Intro_WaitStartBuildingCampfire.ordinal() || currentState == State.NoneState;
    }

    public void setButtonSpeedVisible(boolean visible){
        m_buttonSpeedVisible = visible;
    }

    /**
     * Clears the free speed-up flag. It returns what the flag held while the tutorial runs, and
     * false otherwise.
     */
    public boolean speedUpIsFree(){
        // Read and clear together, so only one speed-up is reported as free per tower build.
        boolean free = m_flagSpeedUpFree;
        m_flagSpeedUpFree = false;
        // Once the tutorial is complete, the flag is still cleared but the method returns false.
        return free && !isComplete();
    }

}
