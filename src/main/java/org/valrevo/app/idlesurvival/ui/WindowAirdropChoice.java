/*
 * Lets the player spend stored airdrops on one of four resources (wood, gold, food, ore), keeping
 * a counter for each airdrop kind in Const.UnitInfo. addCount raises a counter. Each get* method
 * spends one airdrop through remCount, which takes free ones first, then reward ones, then paid
 * ones, and returns how many resources that airdrop gives. Clicks on a resource tile or on the buy
 * button do not change counters here; they send EButCloseWindow and EAirdropChoice actions through
 * m_callback with a code from 0 to 4. While a tutorial message is set, the close button, the buy
 * button and every tile except wood ignore clicks.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class WindowAirdropChoice extends UiWindows2 {
    /**
     * Settings keys under which each airdrop counter is stored in Const.UnitInfo; a missing key
     * reads as 0.
     */
    private final static String SETTINGS_AIRDROP_PAID = "airdrop_count";
    private final static String SETTINGS_AIRDROP_REWARD= "airdrop_reward_count";
    private final static String SETTINGS_AIRDROP_FREE= "airdrop_free_count";
    public enum AirdropType {
       Paid,Reward, Free
    }
    /**
     * Button outside this window whose text shows the total airdrop count as "x" followed by the
     * number.
     */
    private final RewardButton m_airdropCallButton;
    private final Resource m_resWood;
    private final Resource m_resGold;
    private final Resource m_resOre;
    private final Resource m_resFood;
    private final UiLabel m_labelResLeft;
    private final Table m_tutorialTable;
    /**
     * Non-null while a tutorial message is shown, and it blocks most clicks. showMessage sets it,
     * and after construction only the wood tile's click clears it.
     */
    private UiTutorialMessage m_tutorialMessage;
    /**
     * Window background passed to initContent; it stays null until then, and addMessage checks for
     * that.
     */
    private Widget m_imageBg;
    private int m_airdropPaidCount;
    private int m_airdropRewardCount;
    private int m_airdropFreeCount;

    public WindowAirdropChoice(RewardButton airdropCallButton) {
        m_airdropCallButton=airdropCallButton;
        m_labelResLeft = new UiLabel("",Const.textColor);
        m_labelResLeft.setWrap(false,0.4f);

        m_resWood=new Resource(Const.ObjType.Wood);
        m_resWood.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled tile is covered by its fade image and ignores clicks. Wood is the one
                // tile that still works during the tutorial, and clicking it removes the message
                // so the other controls respond again.
                if (m_resWood.isDisable()) return;
                if(m_tutorialMessage!=null) {
                    m_tutorialTable.clearChildren();
                    m_tutorialMessage=null;
                }
                // The window is closed first and the choice is sent after. Code 1 means wood, 2
                // gold, 3 food and 4 ore; the buy button sends 0.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(),new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(1),new Variant());
            }
        });
        m_resGold=new Resource(Const.ObjType.Gold);
        m_resGold.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (m_resGold.isDisable()) return;
                if(m_tutorialMessage!=null) return;
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(),new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(2),new Variant());
            }
        });
        m_resFood=new Resource(Const.ObjType.Food);
        m_resFood.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (m_resFood.isDisable()) return;
                if(m_tutorialMessage!=null) return;
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(),new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(3),new Variant());
            }
        });
        m_resOre=new Resource(Const.ObjType.Ore);
        m_resOre.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (m_resOre.isDisable()) return;
                if(m_tutorialMessage!=null) return;
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(),new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(4),new Variant());
            }
        });

        m_tutorialTable = new Table();
        m_tutorialMessage=null;

        // Counters are restored from saved settings so the stock carries over between runs, and
        // the label and call button are refreshed at once.
        m_airdropPaidCount = Const.UnitInfo.getInteger(SETTINGS_AIRDROP_PAID, 0);
        m_airdropRewardCount = Const.UnitInfo.getInteger(SETTINGS_AIRDROP_REWARD, 0);
        m_airdropFreeCount = Const.UnitInfo.getInteger(SETTINGS_AIRDROP_FREE, 0);
        viewAirdropsCount();

        createContent(2286,
                TR.get(Customization.TRKey.StrAirdropChoiceTitle));
    }

    @Override
    protected void initContent(Table root, Widget imageBg) {
        m_imageBg=imageBg;
        Table tableMain=new Table();

        Table tableRes=new Table();
        UiTextButton buyButton=new UiTextButton(TR.get(Customization.TRKey.StrAirdropChoiceBuyMore),
                "ui_button_buy","ui_button_buy_pressed",
                "static_ui",Const.textTitleColor,0.4f);
        buyButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(m_tutorialMessage !=null) return;
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(0),new Variant());
            }
        });

        // Tile size is the ratio of a tile's fade image to the window background, so the 2x2 grid
        // scales with the background. All four tiles use the wood tile's ratio.
        Vector2 resRateSize=Utils.sizeRate(m_resWood.getImageBg(),m_imageBg);
        tableRes.add(m_resWood).grow().width(CVal.percentWidth(resRateSize.x,m_imageBg)).
                height(CVal.percentHeight(resRateSize.y,m_imageBg));
        tableRes.add(m_resGold).grow().width(CVal.percentWidth(resRateSize.x,m_imageBg)).
                height(CVal.percentHeight(resRateSize.y,m_imageBg));
        tableRes.row();
        // Empty spacer row, 3% of the background height, between the two rows of tiles.
        tableRes.add().grow().height(CVal.percentHeight(0.03f,m_imageBg));
        tableRes.row();
        tableRes.add(m_resFood).grow().width(CVal.percentWidth(resRateSize.x,m_imageBg)).
                height(CVal.percentHeight(resRateSize.y,m_imageBg));
        tableRes.add(m_resOre).grow().width(CVal.percentWidth(resRateSize.x,m_imageBg)).
                height(CVal.percentHeight(resRateSize.y,m_imageBg));

        tableMain.add(tableRes).grow().width(CVal.percentWidth(0.8f,m_imageBg));
        tableMain.row();
        tableMain.add(m_labelResLeft).grow().width(CVal.percentWidth(0.8f,m_imageBg)).
                height(CVal.percentHeight(0.05f,m_imageBg));
        tableMain.row();
        Vector2 buyRateSize=Utils.sizeRate(buyButton.getImageBg(),m_imageBg);
        tableMain.add(buyButton).grow().width(CVal.percentWidth(buyRateSize.x,m_imageBg)).
                height(CVal.percentHeight(buyRateSize.y,m_imageBg));

        // The tutorial table is added after the main table, so a message is drawn over the
        // content.
        Stack stack=new Stack();
        stack.add(tableMain);
        stack.add(m_tutorialTable);

        root.add(stack).grow();

        // A message requested through showMessage before this layout existed gets placed here.
        addMessage();

    }

    /**
     * Places the message in the overlay table. It needs both a message and the background, so
     * nothing happens before initContent has run. clearChildren keeps the overlay down to a single
     * message when this is called again.
     */
    private void addMessage() {
        if(m_tutorialMessage ==null || m_imageBg==null) return;
        m_tutorialTable.clearChildren();
        Vector2 msgRateSize=Utils.sizeRate(m_tutorialMessage.getImageBg(),m_imageBg);
        m_tutorialTable.add(m_tutorialMessage).grow().top().left().
                width(CVal.percentWidth(msgRateSize.x,m_imageBg)).
                height(CVal.percentHeight(msgRateSize.y,m_imageBg)).
                padLeft(CVal.percentWidth(0.2685f-msgRateSize.x*0.5f,m_imageBg)).
                padTop(CVal.percentHeight(0.22f+msgRateSize.y*0.5f,m_imageBg));
    }

    @Override
    protected void butCloseClick() {
        if(m_tutorialMessage !=null) return;
        super.butCloseClick();
    }

    /**
     * Adds count airdrops of one kind and saves the new value. It plays the paid pickup sound for
     * Paid and the common one for the other two kinds, reports the gain through
     * Customization.getA(), then refreshes the shown total. A negative count lowers the counter.
     */
    public void addCount(int count,AirdropType type) {
        switch (type) {
            case Paid:
                m_airdropPaidCount+=count;
                Const.UnitInfo.putInteger(SETTINGS_AIRDROP_PAID,m_airdropPaidCount);
                Customization.sound().playFx(SoundHelper.SoundId.SoundGetPaidAirdrop);
                break;
            case Free:
                m_airdropFreeCount+=count;
                Const.UnitInfo.putInteger(SETTINGS_AIRDROP_FREE,m_airdropFreeCount);
                Customization.sound().playFx(SoundHelper.SoundId.SoundGetAirdrop);
                break;
            case Reward:
                m_airdropRewardCount+=count;
                Const.UnitInfo.putInteger(SETTINGS_AIRDROP_REWARD,m_airdropRewardCount);
                Customization.sound().playFx(SoundHelper.SoundId.SoundGetAirdrop);
                break;
        }

        Customization.getA().fbAirdropNew(count,type.name());
        viewAirdropsCount();
    }
    /**
     * Number of resources one airdrop gives, taken from the kind remCount would spend next: free,
     * then reward, then paid. Returns 0 when all three counters are 0.
     */
    private int getCurrentAirdropSize() {
        if(m_airdropFreeCount>0) return Const.AirdropFreeResCount;
        if(m_airdropRewardCount>0) return Const.AirdropRewardResCount;
        if(m_airdropPaidCount>0) return Const.AirdropPaidResCount;
        return 0;
    }
    /**
     * Spends one airdrop for the chosen resource and returns its size. The size is read before any
     * counter is decremented. With free=1 and reward=2 it returns Const.AirdropFreeResCount and
     * leaves free=0; reading it afterwards would give the reward size instead. When all counters
     * are 0 nothing changes and 0 is returned.
     */
    private int remCount(Const.ObjType type) {
        int airdropSize=getCurrentAirdropSize();
        // Free airdrops are used first, then reward ones, then paid ones
        if(m_airdropFreeCount>0) {
            m_airdropFreeCount--;
            Const.UnitInfo.putInteger(SETTINGS_AIRDROP_FREE,m_airdropFreeCount);
            Customization.getA().fbAirdropUsed(type.name(),AirdropType.Free.name());
        }
        else if(m_airdropRewardCount>0) {
            m_airdropRewardCount--;
            Const.UnitInfo.putInteger(SETTINGS_AIRDROP_REWARD,m_airdropRewardCount);
            Customization.getA().fbAirdropUsed(type.name(),AirdropType.Reward.name());
        }
        else if(m_airdropPaidCount>0) {
            m_airdropPaidCount--;
            Const.UnitInfo.putInteger(SETTINGS_AIRDROP_PAID,m_airdropPaidCount);
            Customization.getA().fbAirdropUsed(type.name(),AirdropType.Paid.name());
        }
        viewAirdropsCount();
        return airdropSize;
    }
    /**
     * Number of airdrops of all three kinds, not a number of resources; this is what the label and
     * the call button show.
     */
    public int getAirdropsCount() {
        return m_airdropPaidCount+m_airdropRewardCount+m_airdropFreeCount;
    }
    private void viewAirdropsCount() {
        int airdropResCount=getAirdropsCount();
        m_labelResLeft.setText(TR.get(Customization.TRKey.StrAirdropChoiceResLeft)+": "+airdropResCount);
        m_airdropCallButton.setText("x"+airdropResCount);
    }

    /**
     * Each flag says whether its tile can be picked, and a false flag shows the fade cover. Every
     * tile shows the same amount, the size of the next airdrop to be spent, so the figures change
     * only when this is called again.
     */
    public void setAvailableResource(boolean wood,boolean gold,boolean food,boolean ore) {
        m_resWood.setDisable(!wood);
        m_resGold.setDisable(!gold);
        m_resFood.setDisable(!food);
        m_resOre.setDisable(!ore);
        int count = getCurrentAirdropSize();
        m_resWood.setCount(count);
        m_resGold.setCount(count);
        m_resFood.setCount(count);
        m_resOre.setCount(count);
    }

    /**
     * Each getter spends one airdrop as a side effect and returns the resources it gives, so it
     * should be called once per choice.
     */
    public int getWood() {
        return remCount(Const.ObjType.Wood);
    }
    public int getGold() {
        return remCount(Const.ObjType.Gold);
    }
    public int getFood() {
        return remCount(Const.ObjType.Food);
    }
    public int getOre() {
        return remCount(Const.ObjType.Ore);
    }

    /**
     * Creates the message object on first use and reuses it afterwards. addMessage only places it
     * once the layout exists.
     */
    public void showMessage(int key, String message) {
        if(m_tutorialMessage ==null) {
            m_tutorialMessage =new UiTutorialMessage();
        }
        m_tutorialMessage.setMessage(key,message,true);
        addMessage();
    }

    /**
     * Makes sure at least one airdrop exists during the tutorial by setting the free counter to 1
     * when the total is 0. The value is held in memory only and is not written to the settings
     * here.
     */
    public void tutorialCheck() {
        if(getAirdropsCount()==0) {
            m_airdropFreeCount=1;
            viewAirdropsCount();
        }
    }

    /**
     * One selectable tile: a cargo background with a crate image, a resource amount near its lower
     * left, and a fade image on top. The fade image's visibility is the tile's disabled state.
     */
    private static class Resource extends Stack {
        private final Image m_imageBgFade=new Image(Customization.getAtlas("static_ui").findRegion("ui_fade_bg"));
        private final UiResource m_uiResource;
        public Resource(Const.ObjType type) {
            m_imageBgFade.setScaling(Scaling.stretch);

            Image imageBg=new Image(Customization.getAtlas("static_ui").findRegion("ui_cargo_bg"));
            imageBg.setScaling(Scaling.fit);

            Image cargo=new Image(Customization.getAtlas("static_ui").findRegion("ui_cargo1"));
            cargo.setScaling(Scaling.fit);

            Table tableCargo=new Table();
            Vector2 cargoRateSize=Utils.sizeRate(cargo,imageBg);
            tableCargo.add(cargo).grow().width(CVal.percentWidth(cargoRateSize.x,imageBg)).
                    height(CVal.percentHeight(cargoRateSize.y,imageBg));

            m_uiResource=new UiResource(type);

            Table tableRes=new Table();
            Vector2 resRateSize=Utils.sizeRate(m_uiResource.getImageBg(),imageBg);
            // The amount sits 60% down from the top and 11% in from the left of the tile
            // background.
            tableRes.add(m_uiResource).grow().top().left().
                    padTop(CVal.percentHeight(0.6f,imageBg)).padLeft(CVal.percentWidth(0.11f,imageBg)).
                    width(CVal.percentWidth(resRateSize.x,imageBg)).
                    height(CVal.percentHeight(resRateSize.y,imageBg));

            add(imageBg);
            add(tableCargo);
            add(tableRes);
            // Added last so that, when visible, the fade image covers the other layers.
            add(m_imageBgFade);
        }
        public void setDisable(boolean disable) {
            m_imageBgFade.setVisible(disable);
        }
        public boolean isDisable() {
            return m_imageBgFade.isVisible();
        }
        public void setCount(int count) {
            m_uiResource.setRes(count);
        }
        /**
         * Returns the stretched fade image, whose size stands for the whole tile when the window
         * computes the tile ratio.
         */
        public Image getImageBg() {
            return m_imageBgFade;
        }
    }
}
