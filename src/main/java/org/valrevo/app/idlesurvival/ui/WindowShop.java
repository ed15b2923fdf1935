/*
 * Builds the shop window on libGDX scene2d. It has a row of tab buttons, gem and ticket counters,
 * and a ScrollPane that lays out character, chest, airdrop, NoAds, gem and ticket items, either as
 * full-width banners or in two-column rows. Each item is an ItemAbstract Stack that builds its own
 * widgets and sends clicks to the game menu or to m_callback. The outer window pushes store
 * prices, bought flags, reward timers, chest prices and lock states into items, looking each one
 * up by its Const.ShopType. Tab buttons and showContent only scroll the panel to a section title,
 * and a tutorial message placed under the free airdrop tile blocks most actions until that tile is
 * pressed.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiLayout;
import org.valrevo.utils.ui.UiTextImage;

/**
 * Registers itself with the level-change callback list so changeLevel refreshes the items, and
 * receives reward timer ticks through rewardUpdate. m_panel holds the items and m_gemsCount holds
 * the gem balance that chest purchases check.
 */
public class WindowShop extends UiWindows2 implements Customization.ChangeLevelCallback, RewardTimedHelper.UpdateCallback {

    /**
     * Tab selector: setContent maps each value to one section title item in the scroll panel.
     * These values are separate from Const.ShopType, which identifies the individual items.
     */
    public enum ShopType {
        Character, Airdrop, NoAds, Chests, Gems, Tickets;
    }

    /**
     * Keeps every shop item in two collections: m_items keeps display order for layout, and
     * m_mapItems finds an item by type. sizeChanged rebuilds the whole table from m_items, so a
     * change in item visibility only shows after the pane is laid out again (see setOffer).
     */
    public class UiScrollPanel extends ScrollPane {

        /**
         * The tutorial message is also added here as a loose actor, so the clearChildren call in
         * sizeChanged removes it and calcPosMessage has to add it back.
         */
        private final Table m_mainTable;   // root table parent for other

        /**
         * Assigned from initContent. calcPosMessage sizes the tutorial message against it and does
         * nothing while it is still null.
         */
        private Widget m_imageBg; // widget for size calc
        /**
         * Pending scroll request that scrolToItem stores when the table has no height yet.
         * layout() replays it around super.layout() and then clears it.
         */
        private boolean m_postScrollAnimation;
        private Const.ShopType m_postScrollToObject;

        /**
         * Non-null while a tutorial message is shown. The item click handlers, butCloseClick and
         * showContent test it to block actions during the tutorial.
         */
        private UiTutorialMessage m_tutorialMessage = null;

        /**
         * Base for every shop entry. m_rate is height divided by width, and sizeChanged multiplies
         * it by the column width to get the cell height. The setters here do nothing, so the
         * window can call them on any item regardless of its kind, and each subclass overrides
         * only the ones it uses.
         */
        abstract public class ItemAbstract extends Stack {
            protected float m_rate;
            protected ItemAbstract m_this = this;
            protected Const.ShopType m_itemType;
            protected boolean m_flagBought;
            /**
             * Wide items take a whole row at 88.1% of the pane width. Narrow items are paired two
             * to a row at 41.2% each.
             */
            protected boolean m_flagWide;

            public ItemAbstract(Const.ShopType itemType) {
                m_itemType = itemType;
                m_flagBought = false;
                m_flagWide = false;
            }

            public Const.ShopType getType() {
                return m_itemType;
            }
            public float getRate() {
                return m_rate;
            }
            public boolean getWide() {
                return m_flagWide;
            }

            public void setPrice(String price, String itemName) {
            }
            public void setBought() {
            }
            public void setEnable(boolean flag) {
            }
            public void setContent(boolean flagVisible, String text) {
            }
            public void setType(UiShopButton.Type type) {
            }
            public void setType(UiShopButton.Type type, String text, boolean notify) {
            }
            public void calcPrice() {
            }
            public void update() {
            }
        }

        /**
         * EmptySpacer is an invisible narrow cell with rate 0.5; it fills the second column when a
         * section has an odd number of tiles. LineSpacer is a full-width divider image. The title
         * types build a full-width header made of an icon, a value label and a title label.
         */
        public class Spacer extends ItemAbstract {

            public Spacer(Const.ShopType itemType) {
                super(itemType);
                // EmptySpacer adds no child and stays narrow, so it counts as one column in
                // sizeChanged's pairing.
                if (itemType == Const.ShopType.EmptySpacer) {
                    m_rate = 0.5f;
                } else {
                    m_flagWide = true;
                    String value = null;
                    TextureRegion region;
                    String icon;
                    final TextureAtlas atlas = Customization.getAtlas("static_ui");
                    region = atlas.findRegion("ui_shop_line");
                    if (itemType == Const.ShopType.LineSpacer) {
                        Image image = new Image(region);
                        image.setScaling(Scaling.fit);
                        // The divider's proportions become the row ratio. For example, a 600x20
                        // region gives 20/600 ≈ 0.033, so an 881 px wide row is about 29 px tall.
                        m_rate = image.getPrefHeight() / image.getPrefWidth();
                        add(image);
                        return;
                    }

                    String title;
                    switch (itemType) {
                        case TitleAirdrop:
                            title = TR.get(Customization.TRKey.StrShopAirdropsHeader);
                            value = TR.get(Customization.TRKey.StrAirdropRewardWindow);
                            icon = "ui_shop_icon_gift";
                            break;
                        case TitleCharacter:
                            title = TR.get(Customization.TRKey.StrShopHeader);
                            value = TR.get(Customization.TRKey.StrCharacters);
                            icon = "ui_shop_icon_bell";
                            break;
                        case TitleChest:
                            title = TR.get(Customization.TRKey.StrShopChestsHeader);
                            value = TR.get(Customization.TRKey.StrChests);
                            icon = "ui_shop_icon_chests";
                            break;
                        case TitleNoAds:
                            title = TR.get(Customization.TRKey.StrShopNoAdsHeader);
                            value = TR.get(Customization.TRKey.StrNoAdsTitle);
                            icon = "ui_shop_icon_free_rv";
                            break;
                        case TitleGem:
                            title = TR.get(Customization.TRKey.StrShopGemHeader);
                            value = TR.get(Customization.TRKey.StrGems);
                            icon = "ui_shop_icon_gem";
                            break;
                        case TitleTicket:
                            title = TR.get(Customization.TRKey.StrShopTicketHeader);
                            value = TR.get(Customization.TRKey.StrTickets);
                            icon = "ui_shop_icon_ticket";
                            break;
                        default:
                            // Only the six title types get past here, so a new section header
                            // needs its own case.
                            throw new IllegalStateException("Unexpected value: " + itemType);
                    }

                    Image iconImg = new Image( new TextureRegionDrawable(atlas.findRegion(icon)));
                    // The header background is as wide as the divider line and 10% taller than its
                    // icon, so the header height follows the icon art. Its ratio is then stored in
                    // m_rate.
                    UiEmptyImage bg = new UiEmptyImage(region.getRegionWidth(), iconImg.getPrefHeight()*1.1f, Scaling.fit);
                    m_rate = bg.getPrefHeight() / bg.getPrefWidth();

                    Vector2 sizeIcon = Utils.sizeRate(iconImg, bg);
                    Table tableA = new Table();
                    // The row is split into cells sized as fractions of bg: the icon at its own
                    // fraction, the value label at 25%, and the title at 65% minus the icon's
                    // width fraction. For example, an icon at 0.1 of the width leaves 0.55 for the
                    // title.
                    tableA.add(iconImg).grow().width(Utils.CVal.percentWidth(sizeIcon.x,bg)).height(Utils.CVal.percentHeight(sizeIcon.y,bg));

                    UiLabel uiLabel = new UiLabel(value, Const.textColor);
                    // The value label stays on one line with an auto-sized font, while the title
                    // below is allowed to wrap.
                    uiLabel.setWrap(false, 0.45f);
                    uiLabel.setFontAutoSize(true);
                    tableA.add(uiLabel).grow().width(Utils.CVal.percentWidth(0.25f,bg)).height(Utils.CVal.percentHeight(sizeIcon.y,bg));

                    uiLabel = new UiLabel(title, Const.textColor);
                    uiLabel.setWrap(true, 0.40f);
                    uiLabel.setFontAutoSize(true);
                    tableA.add(uiLabel).grow().width(Utils.CVal.percentWidth(0.65f-sizeIcon.x,bg)).height(Utils.CVal.percentHeight(sizeIcon.y,bg));

                    // The empty background goes in first so that tableA is drawn over it; a Stack
                    // draws its children in the order they were added.
                    add(bg);
                    add(tableA);
                }
            }
        }


        /**
         * Full-width chest banner built from the ui_banner_newbie_pack layout and sold for a fixed
         * 1000 gems. It does not override calcPrice, so refresh only changes its lock state
         * through setEnable.
         */
        public class OfferPack extends ItemAbstract {
            private final UiLayout m_layout;
            private final UiShopButton m_butAction;

            public OfferPack(Const.ShopType itemType) {
                super(itemType);
                m_flagWide = true;

                m_layout = new UiLayout();
                m_layout.setLayoutName("ui_banner_newbie_pack");

                // patch new button
                Map<String, Actor> mapReplace = new HashMap<>();
                // The layout's ui_but_action actor is replaced by a UiShopButton, so the banner
                // can show the gem and TextLock button types like the other chest tiles.
                m_butAction = new UiShopButton("", Const.textTitleColor);
                mapReplace.put("ui_but_action", m_butAction);
                m_layout.setLayoutActors(mapReplace);

                // The title comes from Const.chestToStr for this item's type, and the description
                // uses the newbie chest text.
                m_layout.getLabel("ui_text_title").setText(Const.chestToStr(m_itemType));
                m_layout.getLabel("ui_text_descr").setText(TR.get(Customization.TRKey.StrChestNewbieDescr));
                // The ratio is taken from the layout's background image, so the banner keeps the
                // proportions of its art.
                m_rate = m_layout.getImageBg().getPrefHeight() / m_layout.getImageBg().getPrefWidth();

                m_butAction.setType(UiShopButton.Type.Gem);
                m_butAction.setText("1000");

                m_butAction.addListener(new ClickListener() {

                    public void clicked(InputEvent event, float x, float y) {

                        // During the tutorial, only an item of type Airdrop_free may continue. For
                        // that item, the message is removed, the window is closed and the shop is
                        // reopened with variant 0 before the purchase checks run. The ChestsNewbie
                        // banner built in the item list therefore ignores clicks while the message
                        // is shown.
                        if (m_panel.m_tutorialMessage != null) {
                            if (m_itemType != Const.ShopType.Airdrop_free) {
                                return;
                            } else {
                                m_panel.m_mainTable.removeActor(m_panel.m_tutorialMessage);
                                m_panel.m_tutorialMessage = null;
                                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                                m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(0), new Variant());
                            }
                        }

                        // A locked button, or a balance below 1000 in m_gemsCount (updated by
                        // setGemsCount), stops the purchase without any feedback.
                        if (m_butAction.getType() != UiShopButton.Type.TextLock) {
                            if (m_gemsCount.getRes() < 1000)
                                return;
                        } else {
                            return;
                        }

                        // Purchase order: close the shop, open the gems window with a price of
                        // 1000, add one GetShopBuy quest step, send an ev_buy_chest event tagged
                        // with the item type, then ask the game menu to buy the chest.
                        m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                        m_callback.action(Customization.IdElement.EWindowUpgradeForGems, Element.EventType.Click, new Variant(1000), new Variant());
                        Customization.get().getGameMenu().questAddPart(WindowQuest.Task.GetShopBuy, 1);
                        Customization.getA().fbEvent("ev_buy_chest", "type", m_itemType.toString());
                        Customization.get().getGameMenu().buyChest(m_itemType);
                    }
                });

                add(m_layout);
            }

            @Override
            public void setEnable(boolean flag) {
                // true shows the gem price type. false switches to TextLock, which the click
                // handler treats as locked.
                m_butAction.setType( flag ? UiShopButton.Type.Gem : UiShopButton.Type.TextLock);
            }
        }

        /**
         * Generic priced tile for airdrops, gem packs, ticket packs and chests. The constructor's
         * switch chooses texts, art and layout fractions per type. The click handler then takes
         * one of three paths: a gem purchase when calcPrice has set m_gemsPrice, a store purchase
         * when setPrice has stored an SKU, or a direct buyItem call with a null name for the free
         * and rewarded tiles.
         */
        public class ScrollItem extends ItemAbstract {

            private final UiResourceView m_resView;
            private final UiShopButton m_butAction;
            private final UiLabel m_labelTitle;
            /**
             * Billing SKU stored by setPrice. It stays null for types that setItemPrice never
             * prices, such as the free, rewarded and chest tiles.
             */
            private String m_itemName = null;
            /**
             * Gem cost written by calcPrice. It stays 0 until then, and the click handler reads 0
             * as "not a gem purchase".
             */
            private int m_gemsPrice = 0;

            /**
             * Builds a stack of invisible sizing background, art stack, buy button and optional
             * profit badge. Layout fractions are measured against either the art image or the full
             * tile.
             */
            public ScrollItem(Const.ShopType itemType) {
                super(itemType);
                float height;
                String icon;

                // Defaults for the large background: title top padding, bottom padding of the
                // resource counter, and title height, each as a fraction of the background art.
                float padTitle = 0.08f;
                float gemResPad = 0.2f;
                float heightTitle = 0.09f;

                // Set only for the chest types. It adds an info button in the lower right corner
                // that opens chest details.
                boolean infoButtom = false;
                UiShopButton.Type buyStateButton = UiShopButton.Type.Paid;

                String title;
                String gemToBuy = null;
                String countRes = null;
                String countTicket = null;
                String descProfit = null;
                String bg = "ui_shop_item_bg";
                String labelButton = "---";

                // title pos, res counter pos
                switch (m_itemType) {
                    // The rewarded and free tiles use the small background, so they change the
                    // title and counter padding. Their title height is rescaled by caltTitleHeight
                    // so the title keeps the pixel height it has on the large tile.
                    case Airdrop_ad:
                        title = TR.get(Customization.TRKey.StrAirdrops1);
                        labelButton = TR.get(Customization.TRKey.StrGet);
                        countRes = "" + Const.AirdropRewardResCount;
                        buyStateButton = UiShopButton.Type.Reward;
                        padTitle = 0.06f;
                        gemResPad = 0.29f;
                        bg = "ui_shop_item_bg_small";
                        icon = "ui_cargo_ad";
                        heightTitle = caltTitleHeight(0.09f,"ui_shop_item_bg_small", "ui_shop_item_bg" );
                        break;
                    case Airdrop_free:
                        title = TR.get(Customization.TRKey.StrAirdrops1);
                        labelButton = TR.get(Customization.TRKey.StrFree);
                        countRes = "" + Const.AirdropFreeResCount;
                        buyStateButton = UiShopButton.Type.Text;
                        padTitle = 0.06f;
                        gemResPad = 0.29f;
                        bg = "ui_shop_item_bg_small";
                        icon = "ui_cargo_free";
                        heightTitle = caltTitleHeight(0.09f,"ui_shop_item_bg_small", "ui_shop_item_bg" );
                        break;
                    case Airdrop_1:
                        title = TR.get(Customization.TRKey.StrAirdrops1);
                        countRes = "" + Const.AirdropPaidResCount;
                        icon = "ui_cargo1_shop";
                        heightTitle = 0.09f;
                        // An empty descProfit still creates a profit badge, hidden later. This
                        // gives the tile the same extra height as tiles that show a percentage,
                        // such as its row partner Airdrop_5. A null descProfit, as on the free and
                        // ad tiles, adds no badge and no height.
                        descProfit = "";
                        break;
                    case Airdrop_5:
                        title = TR.get(Customization.TRKey.StrAirdrops5);
                        descProfit = "40%\n" + TR.get(Customization.TRKey.StrProfit);
                        countRes = "" + Const.AirdropPaidResCount;
                        icon = "ui_cargo5";
                        heightTitle = 0.09f;
                        break;
                    case Airdrop_12:
                        title = TR.get(Customization.TRKey.StrAirdrops12);
                        descProfit = "58%\n" + TR.get(Customization.TRKey.StrProfit);
                        countRes = "" + Const.AirdropPaidResCount;
                        icon = "ui_cargo12";
                        heightTitle = 0.09f;
                        break;
                    case Airdrop_30:
                        title = TR.get(Customization.TRKey.StrAirdrops30);
                        descProfit = "70%\n" + TR.get(Customization.TRKey.StrProfit);
                        countRes = "" + Const.AirdropPaidResCount;
                        icon = "ui_cargo30";
                        heightTitle = 0.09f;
                        break;
                    case Airdrop_75:
                        title = TR.get(Customization.TRKey.StrAirdrops75);
                        descProfit = "80%\n" + TR.get(Customization.TRKey.StrProfit);
                        countRes = "" + Const.AirdropPaidResCount;
                        icon = "ui_cargo75";
                        heightTitle = 0.09f;
                        break;
                    case Airdrop_200:
                        title = TR.get(Customization.TRKey.StrAirdrops200);
                        descProfit = "87%\n" + TR.get(Customization.TRKey.StrProfit);
                        countRes = "" + Const.AirdropPaidResCount;
                        icon = "ui_cargo200";
                        heightTitle = 0.09f;
                        break;
                    case GemPack_1:
                        title = TR.get(Customization.TRKey.StrGemPack1);
                        // The gem count shown in the tile's counter is read from ShopTypeToVariant
                        // for this pack type.
                        gemToBuy = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_gem1";
                        heightTitle = 0.09f;
                        descProfit = "";
                        break;
                    case GemPack_2:
                        title = TR.get(Customization.TRKey.StrGemPack2);
                        gemToBuy = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_gem2";
                        heightTitle = 0.09f;
                        descProfit = "";
                        break;
                    case GemPack_3:
                        title = TR.get(Customization.TRKey.StrGemPack3);
                        descProfit = "20%\n" + TR.get(Customization.TRKey.StrProfit);
                        gemToBuy = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_gem3";
                        heightTitle = 0.09f;
                        break;
                    case GemPack_4:
                        title = TR.get(Customization.TRKey.StrGemPack4);
                        descProfit = "30%\n" + TR.get(Customization.TRKey.StrProfit);
                        gemToBuy = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_gem4";
                        heightTitle = 0.09f;
                        break;
                    case GemPack_5:
                        title = TR.get(Customization.TRKey.StrGemPack5);
                        descProfit = "35%\n" + TR.get(Customization.TRKey.StrProfit);
                        gemToBuy = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_gem5";
                        heightTitle = 0.09f;
                        break;
                    case GemPack_6:
                        title = TR.get(Customization.TRKey.StrGemPack6);
                        descProfit = "60%\n" + TR.get(Customization.TRKey.StrProfit);
                        gemToBuy = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_gem6";
                        heightTitle = 0.09f;
                        break;
                    case GemPack_free:
                        title = TR.get(Customization.TRKey.StrGemPackFree);
                        labelButton = TR.get(Customization.TRKey.StrFree);
                        gemToBuy = "" + Const.GemPackFreeCount;
                        buyStateButton = UiShopButton.Type.Text;
                        padTitle = 0.06f;
                        gemResPad = 0.29f;
                        bg = "ui_shop_item_bg_small";
                        icon = "ui_shop_gem_free";
                        heightTitle = caltTitleHeight(0.09f,"ui_shop_item_bg_small", "ui_shop_item_bg" );
                        break;
                    case GemPack_ad:
                        title = TR.get(Customization.TRKey.StrGemPackAd);
                        labelButton = TR.get(Customization.TRKey.StrGet);
                        gemToBuy = "" + Const.GemPackRewardCount;
                        buyStateButton = UiShopButton.Type.Reward;
                        padTitle = 0.06f;
                        gemResPad = 0.29f;
                        bg = "ui_shop_item_bg_small";
                        icon = "ui_shop_gem_ads";
                        heightTitle = caltTitleHeight(0.09f,"ui_shop_item_bg_small", "ui_shop_item_bg" );
                        break;
                    // Wide chest variant: it uses a centered title, the wide background, and the
                    // description table built further down. It sets none of the count strings, so
                    // it gets no resource counter.
                    case ChestsNewbie: {
                        title = Const.chestToStr(m_itemType);
                        icon = Const.chestToIcon(m_itemType);

                        labelButton = "";
                        m_flagWide = true;
                        buyStateButton = UiShopButton.Type.Gem;
                        heightTitle = 0.09f;
                        padTitle = 0.08f;

                        bg = "ui_shop_item_wide_bg";
                        break;
                    }
                    // Chest tiles are sold for gems and get the info button. Their button label
                    // starts empty until calcPrice writes the price.
                    case ChestsBig:
                        title = Const.chestToStr(m_itemType);
                        icon = Const.chestToIcon(m_itemType);
                        buyStateButton = UiShopButton.Type.Gem;
                        labelButton = "";
                        infoButtom = true;
                        heightTitle = 0.09f;
                        break;
                    case ChestsWoodcutter:
                    case ChestsMiner:
                    case ChestsDexterous:
                    case ChestsFisherman:
                    case ChestsBuilder:
                    case ChestsFoodpicker:
                        title = Const.chestToStr(m_itemType);
                        icon = Const.chestToIcon(m_itemType);
                        buyStateButton = UiShopButton.Type.Gem;
                        labelButton = "";
                        infoButtom = true;
                        heightTitle = 0.09f;
                        break;
                    case ChestsPremium: {
                        title = Const.chestToStr(m_itemType);
                        icon = Const.chestToIcon(m_itemType);
                        buyStateButton = UiShopButton.Type.Gem;
                        labelButton = "";
                        infoButtom = true;
                        heightTitle = 0.09f;
                        break;
                    }
                    // Ticket packs use a larger title top padding (0.15) and show their counter
                    // with the ticket resource type.
                    case TicketPack_1:
                        title = TR.get(Customization.TRKey.StrTicketPack1);
                        countTicket = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_ticket1";
                        padTitle = 0.15f;
                        descProfit = "";
                        heightTitle = 0.09f;
                        break;
                    case TicketPack_2:
                        title = TR.get(Customization.TRKey.StrTicketPack2);
                        descProfit = "30%\n" + TR.get(Customization.TRKey.StrProfit);
                        countTicket = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_ticket2";
                        padTitle = 0.15f;
                        break;
                    case TicketPack_3:
                        title = TR.get(Customization.TRKey.StrTicketPack3);
                        descProfit = "60%\n" + TR.get(Customization.TRKey.StrProfit);
                        countTicket = "" + String.valueOf(Customization.ShopTypeToVariant.get(m_itemType));
                        icon = "ui_shop_ticket3";
                        padTitle = 0.15f;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + m_itemType);
                }

                final TextureAtlas atlas = Customization.getAtlas("static_ui");
                TextureRegion bgRegion = atlas.findRegion(bg);

                // create buy button
                boolean free = (m_itemType == Const.ShopType.GemPack_free) || (m_itemType == Const.ShopType.Airdrop_free);
                // Only the two free types create the button with the free flag set.
                m_butAction = new UiShopButton(labelButton, Const.textTitleColor, free);

                // Tile height is the background height plus half the button height, because the
                // button hangs below the art. For example, a 400 px background and a 100 px button
                // give 450.
                height = bgRegion.getRegionHeight() + (m_butAction.getImageBg().getPrefHeight() * 0.5f);

                // create profit
                UiProfit uiProfit = null;
                // A profit badge adds 30% of its own height on top. For example, an 80 px badge
                // raises the 450 px tile to 474.
                if (descProfit != null) {
                    uiProfit = new UiProfit(descProfit);
                    height += (uiProfit.getImageBg().getPrefHeight() * 0.3f);
                }

                // create background
                UiEmptyImage uiBg = new UiEmptyImage(bgRegion.getRegionWidth(), height, Scaling.fit);
                // The ratio uses the padded total height, not the art alone, so the pane reserves
                // room for the overhanging button and badge.
                m_rate = uiBg.getPrefHeight() / uiBg.getPrefWidth();
                Image imageBg = new Image(bgRegion);
                imageBg.setScaling(Scaling.fit);

                // create title
                m_labelTitle = new UiLabel(title, Const.textColor);
                m_labelTitle.setWrap(m_labelTitle.getWrap(), 0.70f);
                m_labelTitle.setFontAutoSize(true);
                m_labelTitle.setAlignment(Align.topLeft);
                Table tabTitle = new Table();

                // Wide tiles center the title across 80% of the art's width. Narrow tiles place it
                // top-left after a 13% left padding and a 4% right padding.
                if ( m_flagWide ) {
                    m_labelTitle.setAlignment(Align.top);
                    tabTitle.add(m_labelTitle).grow().top().padTop(Utils.CVal.percentHeight(padTitle, imageBg))
                            .width(Utils.CVal.percentWidth(0.80f, imageBg)).height(Utils.CVal.percentHeight(heightTitle * 1.1f, imageBg));
                } else {
                    tabTitle.add(m_labelTitle).grow().left().top().padLeft(Utils.CVal.percentWidth(0.13f, imageBg)).height(Utils.CVal.percentHeight(heightTitle, imageBg))
                            .padRight(Utils.CVal.percentWidth(0.04f, imageBg)).padTop(Utils.CVal.percentHeight(padTitle, imageBg));
                }

                // create icon
                Image imageIcon = new Image(atlas.findRegion(icon));
                imageIcon.setScaling(Scaling.fit);
                // The icon cell's width and height are the icon's own size as a fraction of the
                // art. This keeps it at native proportion whatever size the tile is drawn at.
                Vector2 sizeIcon = Utils.sizeRate(imageIcon, imageBg);
                Table tabIcon = new Table();

                if ( m_flagWide ) {
                    tabIcon.add(imageIcon).grow().left().padLeft(Utils.CVal.percentWidth(0.06f, imageBg)).width(Utils.CVal.percentWidth(sizeIcon.x, imageBg)).height(Utils.CVal.percentHeight(sizeIcon.y, imageBg));
                } else {
                    tabIcon.add(imageIcon).grow().width(Utils.CVal.percentWidth(sizeIcon.x, imageBg)).height(Utils.CVal.percentHeight(sizeIcon.y, imageBg));
                }

                // description for chest
                Table descrTable = null;
                // Only wide tiles get the chest description. It sits in a block starting 45% from
                // the left and 30% from the top of the art.
                if ( m_flagWide ) {
                    descrTable = new Table();
                    UiLabel descrLabel = new UiLabel(TR.get(Customization.TRKey.StrChestNewbieDescr), Const.textColor);
                    descrLabel.setWrap(true, 0.17f);
                    descrTable.add(descrLabel).grow().top().left().padTop(Utils.CVal.percentHeight(0.3f, imageBg)).padLeft(Utils.CVal.percentWidth(0.45f, imageBg)).width(Utils.CVal.percentWidth(0.50f, imageBg)).height(Utils.CVal.percentHeight(0.40f, imageBg));
                }

                // profit
                Vector2 sizeProfit = null;
                Table profitTable = null;
                if (uiProfit != null) {
                    // The profit badge is measured against uiBg, the full tile including the extra
                    // height, unlike the art parts, which are measured against imageBg.
                    sizeProfit = new Vector2(Utils.sizeRate(uiProfit.getImageBg(), uiBg));
                    profitTable = new Table();
                    profitTable.add(uiProfit).grow().top().right().width(Utils.CVal.percentWidth(sizeProfit.x, uiBg)).height(Utils.CVal.percentHeight(sizeProfit.y, uiBg));
                    // An empty description hides the badge but keeps the height it already added.
                    if (descProfit.isEmpty()) {
                        uiProfit.setVisible(false);
                    }
                }

                // counters
                Table tabRes = null;
                Vector2 sizeRes = null;

                // At most one counter is shown: a resource count takes precedence over gems, and
                // gems over tickets. Chest tiles set none of them, so m_resView stays null and
                // update() returns early.
                if ((countRes != null) || (gemToBuy != null) || (countTicket != null)) {
                    if (countRes != null) {   // airdrops
                        m_resView = new UiResourceView(countRes, UiResourceView.TypeRes.Res);
                    } else if (gemToBuy != null) { // gems
                        m_resView = new UiResourceView(gemToBuy, UiResourceView.TypeRes.Gem);
                    } else { // tickets
                        m_resView = new UiResourceView(countTicket, UiResourceView.TypeRes.Ticket);
                    }
                    sizeRes = Utils.sizeRate(m_resView.getImageBg(), imageBg);

                    tabRes = new Table();
                    tabRes.add(m_resView).grow().bottom().left().padLeft(Utils.CVal.percentWidth(0.06f, imageBg))
                            .padBottom(Utils.CVal.percentHeight(gemResPad, imageBg))
                            .width(Utils.CVal.percentWidth(sizeRes.x, imageBg))
                            .height(Utils.CVal.percentHeight(sizeRes.y, imageBg));
                } else {
                    m_resView = null;
                }

                // The starting button type comes from the switch: Reward for the ad tiles, Text
                // for the free tiles, Gem for chests, and Paid for store items.
                m_butAction.setType(buyStateButton);
                m_butAction.addListener(new ClickListener() {

                    public void clicked(InputEvent event, float x, float y) {
                        // tutorial message
                        if (m_panel.m_tutorialMessage != null) {
                            // While the tutorial message is shown, only the Airdrop_free tile
                            // continues. It first removes the message, closes the window and
                            // reopens the shop with variant 0, then goes on to the purchase logic
                            // below.
                            if (m_itemType != Const.ShopType.Airdrop_free) {
                                return;
                            } else {
                                m_panel.m_mainTable.removeActor(m_panel.m_tutorialMessage);
                                m_panel.m_tutorialMessage = null;
                                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                                m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(0), new Variant());
                            }
                        }

                        // Without an SKU, an unlocked button either buys a chest for gems, when
                        // calcPrice set a price and the balance covers it, or calls buyItem with a
                        // null name, which is the path the free and rewarded tiles take. For
                        // example, a ChestsBig tile priced 120 with 100 gems does nothing.
                        if (m_itemName == null) {
                            if (m_butAction.getType() != UiShopButton.Type.TextLock) {

                                if (m_gemsPrice > 0) {
                                    if (m_gemsPrice <= m_gemsCount.getRes()) {
                                        m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                                        m_callback.action(Customization.IdElement.EWindowUpgradeForGems, Element.EventType.Click, new Variant(m_gemsPrice), new Variant());
                                        Customization.get().getGameMenu().questAddPart(WindowQuest.Task.GetShopBuy, 1);
                                        Customization.getA().fbEvent("ev_buy_chest", "type", m_itemType.toString());
                                        Customization.get().getGameMenu().buyChest(m_itemType);
                                    }
                                } else {
                                    Customization.get().getGameMenu().buyItem(m_itemName, m_itemType);
                                }
                            }
                        }

                        // With an SKU, the store purchase starts only while the button is of type
                        // Paid. Any type set later through setType blocks it.
                        if (m_itemName != null) {
                            if (m_butAction.getType() == UiShopButton.Type.Paid) {
                                Customization.get().getGameMenu().buyItem(m_itemName, m_itemType);
                            }
                        }
                    }
                });

                // create button buy
                Vector2 sizeButton = Utils.sizeRate(m_butAction.getImageBg(), uiBg);
                // The button is sized against uiBg and aligned to the bottom, so its lower half
                // fills the extra height added below the art.
                Table tabButton = new Table();
                tabButton.add(m_butAction).grow().bottom().width(Utils.CVal.percentWidth(sizeButton.x, uiBg)).height(Utils.CVal.percentHeight(sizeButton.y, uiBg));

                // create button info
                Table tabInfo = null;
                // The info button sends variant 2 with the chest type's ordinal, so the receiver
                // can tell which chest to describe.
                if (infoButtom) {
                    UiButton uiInfo = new UiButton("ui_shop_button_info", "ui_shop_button_info_pressed", "static_ui");
                    uiInfo.addListener(new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(2), new Variant(m_itemType.ordinal()));
                        }
                    });
                    Vector2 sizeInfo = Utils.sizeRate(uiInfo.getImageBg(), imageBg);
                    tabInfo = new Table();
                    tabInfo.add(uiInfo).grow().bottom().right().padRight(Utils.CVal.percentWidth(0.05f, imageBg))
                            .padBottom(Utils.CVal.percentHeight(0.18f, imageBg))
                            .width(Utils.CVal.percentWidth(sizeInfo.x, imageBg))
                            .height(Utils.CVal.percentHeight(sizeInfo.y, imageBg));
                }

                // draw main tabs
                Stack stack = new Stack();
                // When a badge exists, the art stack is pushed down by 30% of the badge height,
                // matching the height added earlier. The badge then sticks out above the art's top
                // edge.
                Table tabStack = new Table();
                // sizeBg is the art's size as a fraction of the full tile, so the art keeps its
                // native proportion inside the taller tile.
                Vector2 sizeBg = Utils.sizeRate(imageBg, uiBg);

                if (profitTable != null) {
                    tabStack.add(stack).grow().top().padTop(Utils.CVal.percentHeight(sizeProfit.y*0.3f, uiBg))
                        .width(Utils.CVal.percentWidth(sizeBg.x, uiBg))
                        .height(Utils.CVal.percentHeight(sizeBg.y, uiBg));
                } else {
                    tabStack.add(stack).grow().top()
                            .width(Utils.CVal.percentWidth(sizeBg.x, uiBg))
                            .height(Utils.CVal.percentHeight(sizeBg.y, uiBg));
                }

                // Children are added in draw order: the invisible sizer, the art stack, the
                // button, then the profit badge on top of them all.
                add(uiBg);
                add(tabStack);
                add(tabButton);
                if (profitTable != null) {
                    add(profitTable);
                }

                // Inside the art stack, the background image is drawn first and the icon, title,
                // counter, info button and description are layered over it.
                stack.add(imageBg);

                stack.add(tabIcon);
                stack.add(tabTitle);
                if (tabRes != null) {
                    stack.add(tabRes);
                }
                if (tabInfo != null) {
                    stack.add(tabInfo);
                }
                if (descrTable != null) {
                    stack.add(descrTable);
                }
            }

            /**
             * Called from changeLevel. Only tiles with a resource counter refresh it; chest tiles
             * have none and return early.
             */
            public void update() {
                if (m_resView == null)
                    return;
                m_resView.update();
            }

            /**
             * Converts a title height given as a fraction of the large background into a fraction
             * of the small one, taking sizeRate as the first size over the second, as its other
             * uses in this file imply. If the small background is half as tall, size.y is 0.5, so
             * 0.09 becomes 0.18 and the pixel height stays the same.
             */
            private float caltTitleHeight(float rate, String name1, String name2) {
                final TextureAtlas atlas = Customization.getAtlas("static_ui");
                final TextureRegion bg1 = atlas.findRegion(name1);
                final TextureRegion bg2 = atlas.findRegion(name2);
                Vector2 size = Utils.sizeRate(bg1, bg2);
                return rate * (1.0f / size.y);
            }

            /**
             * Shows the store price and stores the SKU. From then on, clicks take the SKU branch,
             * which needs the Paid type.
             */
            @Override
            public void setPrice( String price, String itemName) {
                m_butAction.setText(price);
                m_itemName = itemName;
            }
            /**
             * Used by refresh for chest tiles: true shows the gem type, false shows TextLock,
             * which blocks the gem purchase branch.
             */
            @Override
            public void setEnable(boolean flag) {
                m_butAction.setType( flag ? UiShopButton.Type.Gem : UiShopButton.Type.TextLock);
            }

            /**
             * Gem price = max(10, c + k·d), truncated to int, where d is the difficulty from
             * UnitInfo and k and c come from remote config for each chest group. Example: k 2, c
             * 50, d 30 gives 110, while k and c both 0 give the floor price of 10. Types outside
             * the chest cases use k 1 and c 10.
             */
            @Override
            public void calcPrice() {
                Menu.RemoteConfigCallback rc = Customization.getConfig();
                float d = Const.UnitInfo.getDifficulty(false);
                float k = 1.0f;
                float c = 10.0f;

                switch (m_itemType) {
                    default:
                        k = 1.0f;
                        c = 10.0f;
                        break;
                    case ChestsBig:
                        k = rc.getFloat("chest_price_big_rate", 0, 100);
                        c = rc.getFloat("chest_price_big_const", 0, 1000);
                        break;
                    case ChestsWoodcutter:
                    case ChestsMiner:
                    case ChestsDexterous:
                    case ChestsFisherman:
                    case ChestsBuilder:
                    case ChestsFoodpicker:
                        k = rc.getFloat("chest_price_spec_rate", 0, 100);
                        c = rc.getFloat("chest_price_spec_const", 0, 1000);
                        break;
                    case ChestsPremium:
                        k = rc.getFloat("chest_price_prem_rate", 0, 100);
                        c = rc.getFloat("chest_price_prem_const", 0, 1000);
                        break;
                    case ChestsNewbie:
                        k = rc.getFloat("chest_price_newbie_rate", 0, 100);
                        c = rc.getFloat("chest_price_newbie_const", 0, 1000);
                        break;
                }

                // The 10-gem floor also keeps m_gemsPrice positive, so after this call the click
                // handler takes the gem branch for this tile.
                m_gemsPrice = (int)Math.max(10.0f, c+(k * d));
                m_butAction.setText( "" + m_gemsPrice);
            }


            /**
             * Used by rewardUpdate to set the button type, label and notify badge in one step, for
             * example a TextLock countdown or a Free label with a badge.
             */
            @Override
            public void setType(UiShopButton.Type type, String text, boolean notify) {
                m_butAction.setType(type);
                m_butAction.setText(text);
                m_butAction.setNotify(notify);
            }

            @Override
            public void setType(UiShopButton.Type type) {
                // A TextLock set by a running countdown is kept. changeRewardAvailable can
                // therefore only change buttons that are not locked.
                if( m_butAction.getType() == UiShopButton.Type.TextLock)
                    return;
                m_butAction.setType(type);
            }
        }

        /**
         * Narrow tile in the NoAds section. It is bought only through an SKU from setItemPrice and
         * keeps its Bought label once setBought has run. Clicks are ignored while a tutorial
         * message is shown, even for the free airdrop.
         */
        public class NoAdsItem extends ItemAbstract {

            private final UiShopButton m_butAction;
            private final UiLabel m_labelTitle;
            private String m_itemName = null;

            /**
             * Each allowed type picks one title and icon. Any other type throws, so every NoAds
             * entry in the item list needs a case here.
             */
            public NoAdsItem(Const.ShopType itemType) {
                super(itemType);
                float height;
                String title;
                TextureRegion region;
                String icon;

                switch (m_itemType) {
                    case RvPlane:
                        title = TR.get(Customization.TRKey.StrNoAdsPlane);
                        icon = "ui_shop_icon_reward_plane";
                        break;
                    case RvCow:
                        title = TR.get(Customization.TRKey.StrNoAdsCow);
                        icon = "ui_shop_icon_reward_cow";
                        break;
                    case RvExtraWorker:
                        title = TR.get(Customization.TRKey.StrNoAdsExtraWorker);
                        icon = "ui_shop_icon_reward_long_invite";
                        break;
                    case RvX2Speed:
                        title = TR.get(Customization.TRKey.StrNoAdsX2Speed);
                        icon = "ui_shop_icon_reward_speed";
                        break;
                    case RvX5Speed:
                        title = TR.get(Customization.TRKey.StrNoAdsX5Speed);
                        icon = "ui_shop_icon_reward_speed5";
                        break;
                    case RvInvite:
                        title = TR.get(Customization.TRKey.StrNoAdsInvite);
                        icon = "ui_shop_icon_reward_invite";
                        break;
                    case RvSkill:
                        title = TR.get(Customization.TRKey.StrNoAdsSkill);
                        icon = "ui_shop_icon_reward_upgrade";
                        break;
                    case RvAirdrop:
                        title = TR.get(Customization.TRKey.StrNoAdsAirdrop);
                        icon = "ui_shop_icon_reward_free_airdrop";
                        break;
                    case Rv5Invite:
                        title = TR.get(Customization.TRKey.StrNoAds5Invite);
                        icon = "ui_shop_icon_reward5";
                        break;
                    case RvFastProduction:
                        title = TR.get(Customization.TRKey.StrNoAdsFastProduction);
                        icon = "ui_shop_icon_reward3";
                        break;
                    case RvFastBuild:
                        title = TR.get(Customization.TRKey.StrNoAdsFastBuild);
                        icon = "ui_shop_icon_reward4";
                        break;
                    case RvCapacityStorage:
                        title = TR.get(Customization.TRKey.StrNoAdsCapacityStorage);
                        icon = "ui_shop_icon_reward2";
                        break;
                    case RvFullStorage:
                        title = TR.get(Customization.TRKey.StrNoAdsFullStorage);
                        icon = "ui_shop_icon_reward1";
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + m_itemType);
                }

                final TextureAtlas atlas = Customization.getAtlas("static_ui");
                // All NoAds tiles share one background, so they have equal heights and pair evenly
                // in two-column rows.
                region = atlas.findRegion("ui_shop_item_bg_rv");

                // create buy button
                m_butAction = new UiShopButton("---", Const.textTitleColor);

                // Same sizing rule as ScrollItem: the art height plus half the button height, so
                // the button overlaps the lower edge of the art.
                height = region.getRegionHeight() + (m_butAction.getImageBg().getPrefHeight() * 0.5f);

                // create background
                UiEmptyImage uiBg = new UiEmptyImage(region.getRegionWidth(), height, Scaling.fit);
                // The ratio comes from the padded size, so the pane reserves space for the
                // overhanging button.
                m_rate = uiBg.getPrefHeight() / uiBg.getPrefWidth();
                Image imageBg = new Image(region);
                imageBg.setScaling(Scaling.fit);
                // Top alignment keeps the art at the top of the taller tile and leaves the padded
                // strip free at the bottom.
                imageBg.setAlign(Align.top);

                // create title
                m_labelTitle = new UiLabel(title, Const.textColor);
                // A single-line title with an auto-sized font, 85% of the tile wide after a 7%
                // left padding.
                m_labelTitle.setWrap(false, 0.60f);
                m_labelTitle.setFontAutoSize(true);
                m_labelTitle.setAlignment(Align.left);
                Table tabTitle = new Table();

                tabTitle.add(m_labelTitle).grow().left().top().padTop(Utils.CVal.percentHeight(0.05f, uiBg))
                        .padLeft(Utils.CVal.percentWidth(0.07f, uiBg))
                        .height(Utils.CVal.percentHeight(0.10f, uiBg))
                        .width(Utils.CVal.percentWidth(0.85f, uiBg));

                // create icon
                Image imageIcon = new Image(atlas.findRegion(icon));
                imageIcon.setScaling(Scaling.fit);
                Vector2 sizeIcon = Utils.sizeRate(imageIcon, uiBg);
                Table tabIcon = new Table();
                // The bottom padding of 19% lifts the icon clear of the button area.
                tabIcon.add(imageIcon).grow().padBottom(Utils.CVal.percentHeight(0.19f, uiBg)).width(Utils.CVal.percentWidth(sizeIcon.x, uiBg)).height(Utils.CVal.percentHeight(sizeIcon.y, uiBg));

                // create button buy
                m_butAction.setType(UiShopButton.Type.Paid);
                // The tile starts as Paid with a "---" label until setPrice fills in the store
                // price.
                m_butAction.addListener(new ClickListener() {

                    public void clicked(InputEvent event, float x, float y) {

                        // Any tutorial message blocks this tile completely; it has no Airdrop_free
                        // exception.
                        if (m_panel.m_tutorialMessage != null) {
                            return;
                        }

                        // Both an SKU and the Paid type are needed, so an unpriced tile does
                        // nothing when clicked.
                        if (m_itemName != null) {
                            if (m_butAction.getType() == UiShopButton.Type.Paid) {
                                Customization.get().getGameMenu().buyItem(m_itemName, m_itemType);
                            }
                        }
                    }
                });

                Vector2 sizeButton = Utils.sizeRate(m_butAction.getImageBg(), uiBg);
                Table tabButton = new Table();
                tabButton.add(m_butAction).grow().bottom().width(Utils.CVal.percentWidth(sizeButton.x, uiBg)).height(Utils.CVal.percentHeight(sizeButton.y, uiBg));

                // draw main tabs
                add(uiBg);
                // The art is added after the sizer, and the icon, button and title are layered on
                // top of it.
                add(imageBg);
                add(tabIcon);
                add(tabButton);
                add(tabTitle);
            }

            /**
             * Once setBought has run, the Bought label is kept, but the SKU is still stored.
             */
            @Override
            public void setPrice( String price, String itemName) {
                if (!m_flagBought)
                    m_butAction.setText(price);
                m_itemName = itemName;
            }

            /**
             * Sets the flag that setPrice checks and shows the Bought text; the button type is
             * left unchanged.
             */
            public void setBought() {
                m_flagBought = true;
                m_butAction.setText(TR.get(Customization.TRKey.StrBought));
            }

            /**
             * Not called by the window's code shown here; it changes type and label without
             * touching the notify state.
             */
            public void setType(UiShopButton.Type type, String text) {
                m_butAction.setType(type);
                m_butAction.setText(text);
            }
        }

        /**
         * Character card whose background, frame and rotating glow depend on the unit's rarity. It
         * is bought through an SKU, and update() refreshes its skill line when the level changes.
         */
        public class CharacterItem extends ItemAbstract {
            private final Const.UnitInfo m_unitInfo;
            private final UiLabel m_labelTitle;
            private final UiShopButton m_butAction;
            private final Image m_imageEffect;
            private final Image m_iconSkill;
            private final UiLabel m_labelSkill;
            private String m_itemName = null;

            public CharacterItem(Const.ShopType itemType) {
                super(itemType);
                TextureRegion region;
                String rarity, icon, bg, effect;
                UiShopButton.Type buyState = UiShopButton.Type.Paid;

                // The unit id for this card is read from ShopTypeToVariant, and its info (name,
                // icon, rarity, skill) from Const.units.
                int unitId = Customization.ShopTypeToVariant.get(itemType);
                m_unitInfo = Const.units.getInfo(unitId);

                // setting for new shop icon
                switch (m_unitInfo.type) {
                    // Each rarity picks its label, frame art, character backing and glow effect.
                    // Any other rarity throws.
                    case Rare:
                        rarity = TR.get(Customization.TRKey.StrRare);
                        bg = "ui_bg_rare";
                        icon = "ui_bg_character_rare";
                        effect = "ui_effect_rare";
                        break;
                    case Epic:
                        rarity = TR.get(Customization.TRKey.StrEpic);
                        bg = "ui_bg_epic";
                        icon = "ui_bg_character_epic";
                        effect = "ui_effect_epic";
                        break;
                    case Legends:
                        rarity = TR.get(Customization.TRKey.StrLegendary);
                        bg = "ui_bg_legendary";
                        icon = "ui_bg_character_legendary";
                        effect = "ui_effect_legendary";
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + m_unitInfo.type);
                }

                final TextureAtlas atlas = Customization.getAtlas("static_ui");
                region = atlas.findRegion(bg);
                // The ratio comes straight from the frame art, with no extra height, since the
                // button sits inside the frame.
                m_rate = (float) region.getRegionHeight() / region.getRegionWidth();

                // create background
                UiEmptyImage uiBg = new UiEmptyImage(region.getRegionWidth(), region.getRegionHeight(), Scaling.fit);
                // This frame image is added after the icon, glow and character, so it is drawn
                // over them.
                Image imageBg = new Image(region);
                imageBg.setScaling(Scaling.fit);

                // Unit name at 7.6% of the card height, top-left, padded 13% from the left and 11%
                // from the top.
                m_labelTitle = new UiLabel(TR.get(m_unitInfo.strName), Const.textColor);
                m_labelTitle.setWrap(m_labelTitle.getWrap(), 0.6f);
                m_labelTitle.setAlignment(Align.topLeft);
                Table tabTitle = new Table();
                tabTitle.add(m_labelTitle).grow().left().top().padLeft(Utils.CVal.percentWidth(0.13f, uiBg)).height(Utils.CVal.percentHeight(0.076f, uiBg)).padRight(Utils.CVal.percentWidth(0.04f, uiBg)).padTop(Utils.CVal.percentHeight(0.11f, uiBg));

                UiLabel uiRarity = new UiLabel(rarity, Const.textColor);
                uiRarity.setWrap(uiRarity.getWrap(), 0.4f);
                Table tabRarity = new Table();

                // The rarity label spans 46.9% of the width, offset 27% from the left.
                tabRarity.add(uiRarity).grow().top().width(Utils.CVal.percentWidth(0.469f, uiBg)).height(Utils.CVal.percentHeight(0.09f, uiBg)).padLeft(Utils.CVal.percentWidth(0.27f, uiBg));

                Image imageIcon = new Image(atlas.findRegion(icon));
                imageIcon.setScaling(Scaling.fit);

                m_imageEffect = new Image(atlas.findRegion(effect));
                m_imageEffect.setScaling(Scaling.fit);
                // The glow is drawn at 67% scale, and draw() keeps rotating it about its center.
                m_imageEffect.setScale(0.67f);

                Image imageCharacter = new Image(atlas.findRegion(m_unitInfo.icon));
                imageCharacter.setScaling(Scaling.fit);

                // Sizes of the icon backing, glow and character as fractions of the card. They are
                // copied into new vectors before being changed.
                Vector2 sizeBg = new Vector2(Utils.sizeRate(imageIcon, uiBg));
                Vector2 sizeEffect = new Vector2(Utils.sizeRate(m_imageEffect, uiBg));
                Vector2 sizeCharacter0 = Utils.sizeRate(imageCharacter, uiBg);

                // The character image is scaled by this constant factor relative to its native
                // fraction of the card.
                final float k = 0.5494505f;

                Vector2 sizeCharacter = new Vector2(sizeCharacter0);
                sizeCharacter.scl(k);

                // Vertical padding that centers the glow and the character inside the icon
                // backing. For example, a backing at 0.40 and a glow at 0.30 give an extra 0.05
                // below padicon.
                float padE = (sizeBg.y - sizeEffect.y) * 0.5f;
                float padCh = (sizeBg.y - sizeCharacter.y) * 0.5f;

                float padicon = 0.193f;

                Table tabIcon = new Table();
                Table tabEffect = new Table();
                Table tabChar = new Table();

                // All three layers start padicon (19.3%) from the top, so they stack on the same
                // center.
                tabIcon.add(imageIcon).grow().top().padTop(Utils.CVal.percentHeight(padicon, uiBg)).width(Utils.CVal.percentWidth(sizeBg.x, uiBg)).height(Utils.CVal.percentHeight(sizeBg.y, uiBg));
                tabEffect.add(m_imageEffect).grow().top().padTop(Utils.CVal.percentHeight(padicon + padE, uiBg)).width(Utils.CVal.percentWidth(sizeEffect.x, uiBg)).height(Utils.CVal.percentHeight(sizeEffect.y, uiBg));
                tabChar.add(imageCharacter).grow().top().padTop(Utils.CVal.percentHeight(padicon + padCh, uiBg)).width(Utils.CVal.percentWidth(sizeCharacter.x, uiBg)).height(Utils.CVal.percentHeight(sizeCharacter.y, uiBg));

                // create skill description
                Utils.Pair skillDescr = m_unitInfo.getSkillDescr();

                // getSkillDescr returns a pair: fst is the skill text and snd is the atlas region
                // name of its icon.
                m_labelSkill = new UiLabel((CharSequence) skillDescr.fst, Const.textColor);
                m_labelSkill.setWrap(true, 0.32f);
                m_labelSkill.setFontAutoSize(true);
                m_labelSkill.setAlignment(Align.left);

                m_iconSkill = new Image(atlas.findRegion((String) skillDescr.snd));
                m_iconSkill.setScaling(Scaling.fit);
                Table tabSkill = new Table();
                // The skill row is bottom-aligned and padded 23.8% from the bottom, which places
                // it above the button.
                tabSkill.bottom();

                Vector2 sizeIconSkill = Utils.sizeRate(m_iconSkill, uiBg);
                tabSkill.add(m_iconSkill).left().width(Utils.CVal.percentWidth(sizeIconSkill.x, uiBg)).height(Utils.CVal.percentHeight(sizeIconSkill.y, uiBg)).padBottom(Utils.CVal.percentHeight(0.238f,uiBg));
                tabSkill.add(m_labelSkill).left().width(Utils.CVal.percentWidth(0.60f, uiBg)).height(Utils.CVal.percentHeight(sizeIconSkill.y, uiBg)).padBottom(Utils.CVal.percentHeight(0.238f,uiBg)).padLeft(Utils.CVal.percentWidth(sizeIconSkill.x*0.2f, uiBg));
                // create buy button
                m_butAction = new UiShopButton("---", Const.textTitleColor);

                // The card starts as Paid with a "---" label until setPrice runs.
                m_butAction.setType(buyState);
                m_butAction.addListener(new ClickListener() {

                    public void clicked(InputEvent event, float x, float y) {

                        // Same tutorial gate as the other tiles: only the Airdrop_free type
                        // passes, and it clears the message and reopens the shop first.
                        if (m_panel.m_tutorialMessage != null) {
                            if (m_itemType != Const.ShopType.Airdrop_free) {
                                return;
                            } else {
                                m_panel.m_mainTable.removeActor(m_panel.m_tutorialMessage);
                                m_panel.m_tutorialMessage = null;
                                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                                m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(0), new Variant());
                            }
                        }

                        // Without an SKU, only TextLock blocks. With an SKU, anything but Paid
                        // blocks. So an unpriced, unlocked card reaches buyItem with a null name.
                        if ((m_itemName == null) && (m_butAction.getType() == UiShopButton.Type.TextLock))
                            return;
                        if ((m_itemName != null) && (m_butAction.getType() != UiShopButton.Type.Paid))
                            return;
                        Customization.get().getGameMenu().buyItem(m_itemName, m_itemType);
                    }
                });

                // The button is bottom-aligned and sized from its art as a fraction of the card.
                Vector2 sizeButton = Utils.sizeRate(m_butAction.getImageBg(), uiBg);
                Table tabButton = new Table();
                tabButton.add(m_butAction).grow().bottom().width(Utils.CVal.percentWidth(sizeButton.x, uiBg)).height(Utils.CVal.percentHeight(sizeButton.y, uiBg));

                // draw main tabs
                add(uiBg);
                // The icon backing, glow and character are drawn under the frame added next.
                add(tabIcon);
                add(tabEffect);
                add(tabChar);
                add(imageBg);
                add(tabButton);
                add(tabTitle);
                add(tabRarity);
                add(tabSkill);
            }

            /**
             * The glow turns 1 degree clockwise per frame, so its speed depends on frame rate; at
             * 60 fps it turns 60 degrees per second.
             */
            @Override
            public void draw(Batch batch, float parentAlpha) {
                m_imageEffect.rotateBy(-1.0f);
                // The origin is set again each frame, so the rotation stays about the center even
                // after layout changes the glow's size.
                m_imageEffect.setOrigin(Align.center);
                super.draw(batch, parentAlpha);
            }

            /**
             * Once the card is bought, its Bought label is kept, but the SKU is still stored for
             * later clicks.
             */
            @Override
            public void setPrice( String price, String itemName) {
                if (!m_flagBought)
                    m_butAction.setText(price);
                m_itemName = itemName;
            }

            /**
             * Sets the flag that setPrice checks and shows the Bought text. The button type is not
             * changed here, so the click gate still follows that type.
             */
            public void setBought() {
                m_flagBought = true;
                m_butAction.setText(TR.get(Customization.TRKey.StrBought));
            }

            /**
             * Sets the button type and label together; the notify state is not changed.
             */
            public void setType(UiShopButton.Type type, String text) {
                m_butAction.setType(type);
                m_butAction.setText(text);
            }

            /**
             * Called by changeLevel. It rereads the skill pair so the text and icon follow the
             * unit's current skill.
             */
            @Override
            public void update() {
                // A new drawable is created from the atlas region each time, which replaces the
                // icon shown by m_iconSkill.
                Utils.Pair skillDescr = m_unitInfo.getSkillDescr();
                m_labelSkill.setText((CharSequence) skillDescr.fst);
                final TextureAtlas atlas = Customization.getAtlas("static_ui");
                m_iconSkill.setDrawable(new TextureRegionDrawable(atlas.findRegion((String) skillDescr.snd)));
            }
        }

        /**
         * Full-width starter pack banner with an optional countdown. It starts hidden, and
         * setOffer shows it through setContent. A click opens variant 1 of the shop action instead
         * of buying directly.
         */
        public class Offer extends ItemAbstract {

            /**
             * The timer art and its label are shown or hidden together in setContent.
             */
            private final Image m_imageTimer;
            private final UiImageAnimation m_imageAnimBanner;
            private final UiLabel m_labelTimer;

            /**
             * A null timer text hides the timer art and label. enable sets the banner's own
             * visibility, which sizeChanged checks when it rebuilds the rows.
             */
            @Override
            public void setContent(boolean enable, String textTimer) {
                // Both widgets follow the same null test, so the timer art never shows without its
                // text.
                m_labelTimer.setVisible(textTimer != null);
                m_imageTimer.setVisible(textTimer != null);

                if (textTimer != null)
                    m_labelTimer.setText(textTimer);

                // Changing visibility alone does not reflow the pane; setOffer calls sizeChanged
                // when the state flips.
                setVisible(enable);
            }

            public Offer(Const.ShopType itemType) {
                super(itemType);
                // The banner is wide, so when visible it takes its own full row.
                m_flagWide = true;
                final TextureAtlas atlas = Customization.getAtlas("static_ui");

                // create timer
                m_imageTimer = new Image(atlas.findRegion("ui_shop_offer_starter_pack_timer"));
                m_imageTimer.setScaling(Scaling.fit);

                // create backgroung
                m_imageAnimBanner = new UiImageAnimation("ui_banner_starter_pack");
                // The animated banner is top-aligned so the timer can hang below it in the extra
                // height.
                m_imageAnimBanner.setScaling(Scaling.fit);
                m_imageAnimBanner.setAlign(Align.top);

                // calculate rate
                m_rate = m_imageAnimBanner.getPrefHeight() / m_imageAnimBanner.getPrefWidth();

                // The padded height adds 35% of the timer's height under the banner. For example,
                // a 300 px banner and a 100 px timer give 335 px.
                UiEmptyImage uiBg = new UiEmptyImage(m_imageAnimBanner.getPrefWidth(), m_imageAnimBanner.getPrefHeight() + (m_imageTimer.getPrefHeight() * 0.35f), Scaling.fit);
                // This ratio replaces the one computed just before from the banner alone.
                m_rate = uiBg.getPrefHeight() / uiBg.getPrefWidth();
                // The fraction of the tile taken by the banner, 300/335 ≈ 0.90 in the example
                // above. It is used as the title's height so the title stays within the banner.
                final float centerPanel = m_imageAnimBanner.getPrefHeight() / uiBg.getPrefHeight();

                // create timer
                Vector2 sizeTimer = Utils.sizeRate(m_imageTimer, uiBg);
                Table tabTimer = new Table();

                // The timer sits at the bottom, offset 48% from the left. Its label below uses the
                // same cell geometry so it lies exactly over it.
                tabTimer.add(m_imageTimer).grow().bottom().padLeft(Utils.CVal.percentWidth(0.48f, uiBg)).width(Utils.CVal.percentWidth(sizeTimer.x, uiBg)).height(Utils.CVal.percentHeight(sizeTimer.y, uiBg));

                // create title timer
                m_labelTimer = new UiLabel("", Const.textColor);
                m_labelTimer.setWrap(false, 0.37f);
                m_labelTimer.setFontAutoSize(true);
                Table tabLabelTimer = new Table();
                tabLabelTimer.add(m_labelTimer).grow().bottom().padLeft(Utils.CVal.percentWidth(0.48f, uiBg)).width(Utils.CVal.percentWidth(sizeTimer.x, uiBg)).height(Utils.CVal.percentHeight(sizeTimer.y, uiBg));

                // create title
                UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrStarterPack), Const.textTitleColor);
                labelTitle.setWrap(false, 0.35f);
                Table tabTitle = new Table();
                tabTitle.top();
                // The title is top-aligned in the left 34% of the width, kept there by a 65% right
                // padding.
                tabTitle.add(labelTitle).grow().top().padRight(Utils.CVal.percentWidth(0.65f, uiBg)).width(Utils.CVal.percentWidth(0.34f, uiBg)).height(Utils.CVal.percentHeight(centerPanel, uiBg));

                // draw main tabs
                add(uiBg);
                add(m_imageAnimBanner);
                add(tabTimer);
                add(tabLabelTimer);
                add(tabTitle);

                // The listener is on the whole banner, so a click anywhere on it opens the offer.
                addListener(new ClickListener() {

                    public void clicked(InputEvent event, float x, float y) {

                        if (m_panel.m_tutorialMessage != null) {
                            if (m_itemType != Const.ShopType.Airdrop_free)
                                return;
                        }

                        // Variant 1 asks the callback to open the starter pack view.
                        m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(1), new Variant());
                    }
                });

                // Starts hidden until setOffer enables it, and stays out of the rows until then.
                setVisible(false);
            }
        }

        /**
         * Full-width banner that polls the game menu for offerwall readiness and switches its
         * animation between enable and disable. A loading spinner shows while it is not ready.
         */
        public class Offerwall extends ItemAbstract {
            private final UiImageAnimation m_imageAnimBanner;
            private final UiImageAnimation m_imageAnimLoading;

            /**
             * Seconds accumulated since the last readiness check, fed by the frame delta in
             * draw().
             */
            private float m_timeUpdateCounter = 0;
            private boolean m_ready = false;

            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                // Readiness is polled about once per second. After a long stall, anything over 3 s
                // left after subtracting 1 s resets the counter to 0 instead of triggering a run
                // of checks. For example, a 5 s frame gives 5, then 4, then 0.
                float dt = Gdx.graphics.getDeltaTime();
                m_timeUpdateCounter += dt;
                if (m_timeUpdateCounter > 1.0f) {
                    m_timeUpdateCounter -= 1.0f;
                    if (m_timeUpdateCounter > 3.0f) {
                        m_timeUpdateCounter = 0;
                    }

                    boolean ready = Customization.get().getGameMenu().offerwallReady();
                    // The UI is only touched when readiness changes, so the looping animation is
                    // not restarted on every check.
                    if (m_ready != ready) {
                        m_ready = ready;
                        m_imageAnimLoading.setVisible(!m_ready);
                        m_imageAnimBanner.start(m_ready ? "enable" : "disable", true);
                    }
                }
            }

            /**
             * Starts in the disable state. Since m_ready starts false, the first check that
             * returns true switches to enable and hides the spinner.
             */
            public Offerwall(Const.ShopType itemType) {
                super(itemType);
                m_flagWide = true;

                m_imageAnimBanner = new UiImageAnimation("ui_banner_earn_more_gems", false, false, null);
                m_imageAnimBanner.setScaling(Scaling.fit);
                m_imageAnimBanner.start("disable", true);

                // calculate rate
                m_rate = m_imageAnimBanner.getPrefHeight() / m_imageAnimBanner.getPrefWidth();

                // create loading image
                m_imageAnimLoading = new UiImageAnimation("waiting");
                m_imageAnimLoading.setScaling(Scaling.fit);

                Table tabLoading = new Table();
                Vector2 sizeLoading = Utils.sizeRate(m_imageAnimLoading, m_imageAnimBanner);
                // The spinner is sized as a fraction of the banner and centered over it.
                tabLoading.add(m_imageAnimLoading).grow().width(Utils.CVal.percentWidth(sizeLoading.x,m_imageAnimBanner)).height(Utils.CVal.percentHeight(sizeLoading.y,m_imageAnimBanner));

                UiLabel uiEarnGems = new UiLabel(TR.get(Customization.TRKey.StrOfferwallEarnGems), Const.textColor);
                uiEarnGems.setWrap(false, 0.50f);
                uiEarnGems.setFontAutoSize(true);

                Table tabEarnGems = new Table();
                // The label sits in the banner's top-left corner at fixed fractions of the banner
                // art.
                tabEarnGems.add(uiEarnGems).grow().top().left()
                        .padLeft(Utils.CVal.percentWidth(0.06877f, m_imageAnimBanner))
                        .padTop(Utils.CVal.percentHeight(0.0310128f, m_imageAnimBanner))
                        .width(Utils.CVal.percentWidth(0.458131f, m_imageAnimBanner))
                        .height(Utils.CVal.percentHeight(0.24359f, m_imageAnimBanner));

                // draw main tabs
                add(m_imageAnimBanner);
                add(tabLoading);
                add(tabEarnGems);

                addListener(new ClickListener() {

                    public void clicked(InputEvent event, float x, float y) {

                        if (m_panel.m_tutorialMessage != null) {
                            if (m_itemType != Const.ShopType.Airdrop_free)
                                return;
                        }

                        // Clicks before the offerwall is ready are ignored. When it is ready,
                        // variant 3 asks the callback to open it.
                        if (!m_ready)
                            return;
                        m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(3), new Variant());
                    }

                });
            }
        }

        /**
         * Keyed by type. Spacer types appear several times in the list, so the map holds only the
         * last spacer of each type, while m_items holds every one of them.
         */
        private final Map<Const.ShopType, ItemAbstract> m_mapItems;
        /**
         * Display order for sizeChanged and the lookup order for scrolToItem, which picks the
         * first visible item of the requested type.
         */
        private final ArrayList<ItemAbstract> m_items;

        /**
         * Rebuilds the rows whenever the pane's size changes. Hidden items are skipped, and a
         * tutorial message is placed again afterwards because clearChildren removed it.
         */
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            if (m_mainTable != null) {

                // The vertical gap between rows is 2% of the pane width. For example, a 1000 px
                // pane gives 20 px gaps.
                final float panelHorPad = getWidth() * 0.02f;

                m_mainTable.clearChildren();

                // Counts visible narrow items across sections. Its parity decides whether an item
                // starts a row or completes one.
                int numCol = 0;
                float height, width;
                Table tempTable = null;
                for ( ItemAbstract item: m_items) {
                    boolean newLine = false;
                    boolean wide = item.getWide();
                    if ( item.isVisible() ) {
                        // In a 1000 px pane, wide items are 881 px, and narrow ones are 412 px
                        // plus a 53.56 px gap, so a pair spans 877.56 px, about the same as a wide
                        // row.
                        width = getWidth() * (wide ? 0.881f : 0.412f);
                        // Cell height comes from the item's own ratio, so a 412 px tile with a
                        // rate of 1.2 gets 494.4 px.
                        height = item.getRate() * width;

                        // A wide item goes straight into the main table and ends its row. A
                        // half-filled pair is not closed by it but waits for the next narrow item.
                        if ( wide ) {
                            m_mainTable.add(item).top().growX().height(height).width(width);
                            newLine = true;
                        } else {
                            // A new pair table is created for the first column and kept until the
                            // second narrow item arrives. A narrow item left unpaired at the end
                            // is never added to the main table, which is why each section's list
                            // is padded with an EmptySpacer when it has an odd number of tiles.
                            if (tempTable == null)
                                tempTable = new Table();
                            tempTable.add(item).top().height(height).width(width);
                            numCol++;
                            // After the first column, an empty cell 13% of the tile width keeps
                            // the pair apart.
                            if (numCol % 2 == 1) {  // first column
                                tempTable.add().top().width(width * 0.13f);
                            }
                            // The second column completes the row: the pair table is added to the
                            // main table and the reference is cleared for the next pair.
                            if (numCol % 2 == 0) {  // second column, row complete
                                m_mainTable.add(tempTable).grow().top();
                                tempTable = null;
                                newLine = true;
                            }
                        }
                    }
                    // Each completed row is followed by an empty gap row of panelHorPad height.
                    if ( newLine ) {
                        m_mainTable.row();
                        m_mainTable.add(new Table()).height(panelHorPad);
                        m_mainTable.row();
                    }
                }

                // The tutorial message was removed by clearChildren above, so it is added and
                // positioned again.
                if (m_tutorialMessage != null) calcPosMessage();
            }
        }

        /**
         * A deferred scroll is applied before super.layout so the scroll limits use the target,
         * and again afterwards with the table's final geometry. Only then is the request cleared.
         */
        @Override
        public void layout() {
            // The scroll is applied first, against the table geometry from before this layout
            // pass.
            if (m_postScrollToObject != null) {
                scrolToItem(m_postScrollToObject, m_postScrollAnimation);
            }

            // Lays out the ScrollPane and its table, which fixes the final heights and child
            // positions.
            super.layout();

            // The scroll is applied again now that the table has its final height, and the pending
            // request is then cleared.
            if (m_postScrollToObject != null) {
                scrolToItem(m_postScrollToObject, m_postScrollAnimation);
                m_postScrollToObject = null;
            }
        }

        /**
         * Scrolls so that the top of the first visible item of the given type lines up with the
         * top of the view. Requests made before the table has children or a height of at least 1
         * are stored for layout().
         */
        private void scrolToItem(Const.ShopType item, boolean animation) {
            if (m_mainTable == null || !m_mainTable.hasChildren() || m_mainTable.getHeight() < 1) {
                m_postScrollToObject = item;
                m_postScrollAnimation = animation;
                return;
            }

            // The first visible match wins. For titles this is the single header of that section.
            for (ItemAbstract i : m_items) {
                if (i.isVisible() && i.getType() == item) {

                    // scene2d y grows upward, so the top edge is the height plus y. Wide items are
                    // children of the main table; narrow ones sit in a pair table, so the pair
                    // table's y is used. For example, a table height of 5000 with a top at 4500
                    // gives a scrollY of 500 measured from the top.
                    float h = i.getHeight();
                    if (i.getWide())
                        h+= i.getY();
                    else if ( i.hasParent())
                        h += i.getParent().getY();

                    setScrollY(m_mainTable.getHeight() - h);

                    // Without animation, the visual scroll jumps to the target at once instead of
                    // easing there.
                    if ( !animation )
                        updateVisualScroll();
                    break;
                }
            }
        }

        /**
         * Places the tutorial message just under the Airdrop_free tile's row, sized against the
         * window background, and re-adds it to the main table. It needs both the message and
         * m_imageBg to be set.
         */
        private void calcPosMessage() {
            Widget image = m_imageBg;
            if (m_tutorialMessage != null && image != null) {
                // Runs layout first so the row positions read below are current.
                layout();
                // Airdrop_free is a narrow item, so its row position comes from its parent pair
                // table; its own y applies only if it has no parent.
                ItemAbstract item = m_mapItems.get(Const.ShopType.Airdrop_free);
                float y0 = item.getY();
                float y = item.hasParent() ? item.getParent().getY() : y0;

                // Added as a loose actor on the table, outside the cell grid, so setPosition
                // places it directly.
                m_mainTable.addActor(m_tutorialMessage);
                Vector2 s = Utils.calcSize(m_tutorialMessage.getImageBg(), image);
                m_tutorialMessage.setSize(s.x, s.y);
                // x is 5.7% of the shop panel's width. y puts the message's top 2% of a tile
                // height above the row's bottom edge, so it slightly overlaps the tile.
                m_tutorialMessage.setPosition(m_panel.getWidth() * 0.057f, y - s.y + item.getHeight() * 0.02f);
            }
        }

        /**
         * Creates the message on first use, positions it, fills in its text, then jumps the scroll
         * to the free airdrop tile without animation.
         */
        public void showMessage(int index, String text) {
            if (m_tutorialMessage == null) {
                m_tutorialMessage = new UiTutorialMessage();
            }

            // Layout is run before positioning, as the inline note says, so the background widget
            // reports its real size.
            layout();   // backgroung widget don't have correct size, need update
            calcPosMessage();

            m_tutorialMessage.setMessage(index, text, true);
            // If the table has no height yet, this is stored and applied in the next layout pass.
            scrolToItem(Const.ShopType.Airdrop_free, false);
        }

        /**
         * The ScrollPane is created with no widget and the main table is attached right after,
         * because the table field has to exist first.
         */
        public UiScrollPanel() {
            super(null);
            m_mainTable = new Table();
            setActor(m_mainTable);

            setFlickScroll(true);
            // Drags that move less than 15 pixels still count as taps, so buttons can be pressed
            // in a flick-scrolling pane.
            setFlickScrollTapSquareSize(15);

            m_mapItems = new HashMap<>();
            m_items = new ArrayList<>();

            // Display order of the whole shop. Each section starts with a title. Narrow tiles are
            // paired in order, so sections with an odd count of narrow tiles end with an
            // EmptySpacer to complete the last row.
            ItemAbstract[] itemZZ ={
                    new Offer(Const.ShopType.StarterPack),
                    new Spacer(Const.ShopType.TitleCharacter),
                    new CharacterItem(Const.ShopType.Character_1),
                    new CharacterItem(Const.ShopType.Character_2),
                    new CharacterItem(Const.ShopType.Character_3),
                    new CharacterItem(Const.ShopType.Character_4),
                    new CharacterItem(Const.ShopType.Character_5),
                    new CharacterItem(Const.ShopType.Character_6),
                    new CharacterItem(Const.ShopType.Character_7),
                    new CharacterItem(Const.ShopType.Character_8),
                    new CharacterItem(Const.ShopType.Character_9),
                    new CharacterItem(Const.ShopType.Character_10),
                    new Spacer(Const.ShopType.LineSpacer),
                    new Spacer(Const.ShopType.TitleChest),

                    new OfferPack(Const.ShopType.ChestsNewbie),
                    new ScrollItem(Const.ShopType.ChestsBig),

                    new Spacer(Const.ShopType.EmptySpacer),
                    new Spacer(Const.ShopType.LineSpacer),
                    new Spacer(Const.ShopType.TitleAirdrop),

                    new ScrollItem(Const.ShopType.Airdrop_free),
                    new ScrollItem(Const.ShopType.Airdrop_ad),
                    new ScrollItem(Const.ShopType.Airdrop_1),
                    new ScrollItem(Const.ShopType.Airdrop_5),
                    new ScrollItem(Const.ShopType.Airdrop_12),
                    new ScrollItem(Const.ShopType.Airdrop_30),
                    new ScrollItem(Const.ShopType.Airdrop_75),
                    new ScrollItem(Const.ShopType.Airdrop_200),
                    new Spacer(Const.ShopType.LineSpacer),

                    new Spacer(Const.ShopType.TitleNoAds),
                    new NoAdsItem(Const.ShopType.RvPlane),
                    new NoAdsItem(Const.ShopType.RvCow),
                    new NoAdsItem(Const.ShopType.RvX2Speed),
                    new NoAdsItem(Const.ShopType.RvX5Speed),
                    new NoAdsItem(Const.ShopType.RvExtraWorker),
                    new NoAdsItem(Const.ShopType.RvInvite),
                    new NoAdsItem(Const.ShopType.RvSkill),
                    new NoAdsItem(Const.ShopType.RvAirdrop),
                    new NoAdsItem(Const.ShopType.Rv5Invite),
                    new NoAdsItem(Const.ShopType.RvFastProduction),
                    new NoAdsItem(Const.ShopType.RvFastBuild),
                    new NoAdsItem(Const.ShopType.RvCapacityStorage),
                    new NoAdsItem(Const.ShopType.RvFullStorage),
                    new Spacer(Const.ShopType.EmptySpacer),
                    new Spacer(Const.ShopType.LineSpacer),
                    new Spacer(Const.ShopType.TitleGem),
                    new ScrollItem(Const.ShopType.GemPack_free),
                    new ScrollItem(Const.ShopType.GemPack_ad),
                    new ScrollItem(Const.ShopType.GemPack_2),
                    new ScrollItem(Const.ShopType.GemPack_4),
                    new ScrollItem(Const.ShopType.GemPack_6),
                    new Spacer(Const.ShopType.EmptySpacer),
                    new Spacer(Const.ShopType.LineSpacer),
                    new Spacer(Const.ShopType.TitleTicket),
                    new ScrollItem(Const.ShopType.TicketPack_1),
                    new ScrollItem(Const.ShopType.TicketPack_2),
                    new ScrollItem(Const.ShopType.TicketPack_3),
                    new Spacer(Const.ShopType.EmptySpacer),
            };

            // Fills both collections in array order. A later item of the same type replaces the
            // earlier one in the map but not in the list.
            for (int i = 0; i < itemZZ.length; i++) {
                ItemAbstract item = itemZZ[i];
                if ( item == null)
                    continue;
                m_mapItems.put(item.getType(), item);
                m_items.add(itemZZ[i]);
            }
        }

        /**
         * Called from initContent with the window background. It must be set before showMessage
         * can place the message.
         */
        public void setImageBg(Widget imageBg) {
            m_imageBg = imageBg;
        }
    }

    /**
     * Profit badge: the ui_profit art with a wrapped label covering 90% by 96% of it. Its size is
     * read through getImageBg for tile layout.
     */
    private static class UiProfit extends Stack {
        protected final Image m_imageBg;
        protected final UiLabel m_label;

        public UiProfit(String label) {
            final TextureAtlas atlas = Customization.getAtlas("static_ui");

            m_imageBg = new Image(atlas.findRegion("ui_profit"));
            m_imageBg.setScaling(Scaling.fit);

            m_label = new UiLabel(label, Const.textTitleColor);
            m_label.setWrap(true, 0.25f);

            Table table = new Table();
            // The label fills most of the badge, so two-line text like "40%\n" plus the profit
            // word fits inside the art.
            table.add(m_label).grow().width(Utils.CVal.percentWidth(0.9f, m_imageBg)).height(Utils.CVal.percentHeight(0.96f, m_imageBg));

            add(m_imageBg);
            add(table);
        }

        public Image getImageBg() {
            return m_imageBg;
        }
    }

    /**
     * Gem balance shown in the header, set by setGemsCount. The chest purchase handlers compare
     * prices against getRes() here.
     */
    private final UiResourceView m_gemsCount;
    /**
     * Ticket balance shown in the header. initContent hides it when the ticket shop is turned off
     * in remote config.
     */
    private final UiResourceView m_ticketsCount;
    /**
     * The window's opening button. rewardUpdate turns its notify badge on while a free airdrop or
     * free gem pack is ready.
     */
    private final UiButton m_shopButton;
    private final UiScrollPanel m_panel;

    /**
     * Ready states of the free airdrop and free gem pack, written by rewardUpdate. They drive the
     * shop button badge and showContent's default tab.
     */
    private boolean m_airdropNotify;
    private boolean m_gemNotify;

    /**
     * Sets the notify flags before building the content and registers for level changes. The
     * counters and the scroll panel are created after createContent.
     */
    public WindowShop(UiButton shopBut) {
        m_shopButton = shopBut;
        m_airdropNotify = false;
        m_gemNotify = false;
        // Builds the window frame with the localized shop title; the number is passed through as
        // given.
        createContent(2859, TR.get(Customization.TRKey.StrShop));
        Customization.getChangeLevelCallback().add(this);
        m_gemsCount = new UiResourceView("0", UiResourceView.TypeRes.GemAll);
        m_ticketsCount = new UiResourceView("0", UiResourceView.TypeRes.TicketAll);
        // The panel's items reach m_gemsCount and m_callback through this outer instance when
        // clicked.
        m_panel = new UiScrollPanel();
    }

    /**
     * Adds nothing beyond the base show().
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Closing is refused while a tutorial message is shown, so the player has to finish the
     * airdrop step first.
     */
    @Override
    protected void butCloseClick() {
        if (m_panel.m_tutorialMessage != null)
            return;
        // Otherwise it sends the close action tagged "shop".
        m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant("shop"), new Variant());
    }

    /**
     * Builds the header: six tab buttons, a row with the gem and ticket counters and the sign,
     * then the scroll panel filling the rest. It also applies the ticket shop toggle to the panel
     * items.
     */
    @Override
    protected void initContent(final Table tableBg, Widget imageBg) {
        // This must run before showMessage, since calcPosMessage does nothing until the panel has
        // the background.
        m_panel.setImageBg(imageBg);

        UiButton butCharacter = new UiButton("ui_shop_button_menu_character", "ui_shop_button_menu_character_pressed", "static_ui");
        UiButton butChest = new UiButton("ui_shop_button_menu_chest", "ui_shop_button_menu_chest_pressed", "static_ui");
        UiButton butAirdrop = new UiButton("ui_shop_button_menu_airdrop", "ui_shop_button_menu_airdrop_pressed", "static_ui");
        UiButton butNoAds = new UiButton("ui_shop_button_menu_ads", "ui_shop_button_menu_ads_pressed", "static_ui");
        UiButton butGems = new UiButton("ui_shop_button_menu_gem", "ui_shop_button_menu_gem_pressed", "static_ui");
        UiButton butTickets = new UiButton("ui_shop_button_menu_ticket", "ui_shop_button_menu_ticket_pressed", "static_ui");

        // Remote config switch for the ticket shop, true when the key is missing. When off, the
        // ticket title, the three packs, the ticket counter and the ticket tab are hidden.
        final boolean ticketEnable = Customization.getConfig().getBoolean("ticket_shop_enable", true);

        // Hidden items are skipped by sizeChanged and scrolToItem. The trailing EmptySpacer stays
        // visible but ends up alone in an unfinished pair, so it is not shown.
        m_panel.m_mapItems.get(Const.ShopType.TitleTicket).setVisible(ticketEnable);
        m_panel.m_mapItems.get(Const.ShopType.TicketPack_1).setVisible(ticketEnable);
        m_panel.m_mapItems.get(Const.ShopType.TicketPack_2).setVisible(ticketEnable);
        m_panel.m_mapItems.get(Const.ShopType.TicketPack_3).setVisible(ticketEnable);

        m_ticketsCount.setVisible(ticketEnable);
        butTickets.setVisible(ticketEnable);

        // Each tab only scrolls the panel to its section title, with animation.
        butCharacter.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                setContent(ShopType.Character, true);
            }
        });

        butChest.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                setContent(ShopType.Chests, true);
            }
        });

        butAirdrop.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                setContent(ShopType.Airdrop, true);
            }
        });

        butNoAds.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                setContent(ShopType.NoAds, true);
            }
        });

        butGems.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                setContent(ShopType.Gems, true);
            }
        });

        butTickets.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                setContent(ShopType.Tickets, true);
            }
        });

        // The tab buttons are sized against the window background from the character tab's art, so
        // all six share that size.
        Vector2 sizeButton = Utils.sizeRate(butCharacter.getImageBg(), imageBg);
        Table tabButton = new Table();
        tabButton.add(butCharacter).grow().width(Utils.CVal.percentWidth(sizeButton.x, imageBg)).height(Utils.CVal.percentHeight(sizeButton.y, imageBg));
        tabButton.add(butChest).grow().width(Utils.CVal.percentWidth(sizeButton.x, imageBg)).height(Utils.CVal.percentHeight(sizeButton.y, imageBg));
        tabButton.add(butAirdrop).grow().width(Utils.CVal.percentWidth(sizeButton.x, imageBg)).height(Utils.CVal.percentHeight(sizeButton.y, imageBg));
        tabButton.add(butNoAds).grow().width(Utils.CVal.percentWidth(sizeButton.x, imageBg)).height(Utils.CVal.percentHeight(sizeButton.y, imageBg));
        tabButton.add(butGems).grow().width(Utils.CVal.percentWidth(sizeButton.x, imageBg)).height(Utils.CVal.percentHeight(sizeButton.y, imageBg));
        tabButton.add(butTickets).grow().width(Utils.CVal.percentWidth(sizeButton.x, imageBg)).height(Utils.CVal.percentHeight(sizeButton.y, imageBg));


        // Sign in the counter row whose text depends on getRemoveAdsPurchase below.
        UiTextImage uiSign = new UiTextImage("ui_sign_ads", "static_ui", 0.26f, 8, true, 0.18f, true, Const.textTitleColor);

        // 0 hides the sign, a positive value is divided by 60 into a number for the first text,
        // and a negative value selects the second text.
        int price = Customization.get().getGameMenu().getRemoveAdsPurchase();
        if (price == 0) {
            uiSign.setVisible(false);
        } else if (price > 0) {
            // Whole results are printed without decimals and others as a decimal. For example, 120
            // gives "2" and 90 gives "1.5".
            double minutes = price / 60.0;
            long minuteslong = (long)minutes;
            // Locale.ENGLISH keeps the decimal point independent of the device locale.
            String text = (minutes == minuteslong) ? String.format(Locale.ENGLISH, "%d", minuteslong) : String.format(Locale.ENGLISH,"%s", minutes);
            uiSign.setText(String.format(Locale.ENGLISH,TR.get(Customization.TRKey.StrNoAdsPurchase1), text));
        } else {
            uiSign.setText(TR.get(Customization.TRKey.StrNoAdsPurchase2));
        }

        Vector2 sizeTickets = new Vector2(Utils.sizeRate(m_ticketsCount.getImageBg(), imageBg));
        Vector2 sizeGem = new Vector2(Utils.sizeRate(m_gemsCount.getImageBg(), imageBg));
        Vector2 sizeSign = new Vector2(Utils.sizeRate(uiSign.getImageBg(), imageBg));
        // The counter row's height is the taller of the gem and ticket counters.
        float height = Math.max(sizeTickets.y, sizeGem.y);

        Table tabResourse = new Table();
        tabResourse.add(m_gemsCount).grow().width(Utils.CVal.percentWidth(sizeGem.x, imageBg)).height(Utils.CVal.percentHeight(sizeGem.y, imageBg));
        tabResourse.add(m_ticketsCount).grow().width(Utils.CVal.percentWidth(sizeTickets.x, imageBg)).height(Utils.CVal.percentHeight(sizeTickets.y, imageBg));
        tabResourse.add(uiSign).grow().width(Utils.CVal.percentWidth(sizeSign.x, imageBg)).height(Utils.CVal.percentHeight(sizeSign.y, imageBg));

        // Rows from top to bottom: a gap, the tabs, a gap, the counters, a gap, then the panel.
        // Each gap is 10% of the tab height.
        tableBg.add().height(Utils.CVal.percentHeight(sizeButton.y * 0.1f, imageBg)); //buttons
        tableBg.row();
        tableBg.add(tabButton).growX().height(Utils.CVal.percentHeight(sizeButton.y, imageBg));
        tableBg.row();
        tableBg.add().height(Utils.CVal.percentHeight(sizeButton.y * 0.1f, imageBg));  // tables with texts
        tableBg.row();
        tableBg.add(tabResourse).growX().height(Utils.CVal.percentHeight(height, imageBg));
        tableBg.row();
        tableBg.add().height(Utils.CVal.percentHeight(sizeButton.y * 0.1f, imageBg));
        tableBg.row();
        // The panel takes the remaining space. Its size change triggers sizeChanged, which builds
        // the item rows.
        tableBg.add(m_panel).grow();
    }

    /**
     * Maps a tab to its section title and scrolls to it. Before the first layout, the request is
     * stored and applied later.
     */
    private void setContent(ShopType shopType, boolean flagAnimation) {
        switch (shopType) {
            case Character:
                m_panel.scrolToItem(Const.ShopType.TitleCharacter, flagAnimation);
                break;
            case Airdrop:
                m_panel.scrolToItem(Const.ShopType.TitleAirdrop, flagAnimation);
                break;
            case Chests:
                m_panel.scrolToItem(Const.ShopType.TitleChest, flagAnimation);
                break;
            case NoAds:
                m_panel.scrolToItem(Const.ShopType.TitleNoAds, flagAnimation);
                break;
            case Gems:
                m_panel.scrolToItem(Const.ShopType.TitleGem, flagAnimation);
                break;
            case Tickets:
                m_panel.scrolToItem(Const.ShopType.TitleTicket, flagAnimation);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + shopType);
        }

    }

    /**
     * Opens a section when asked from outside. It does nothing during the tutorial. With null, it
     * picks the airdrop tab while the free airdrop is ready and the gems tab otherwise.
     */
    public void showContent(ShopType shopType) {
        if ( m_panel.m_tutorialMessage != null)
            return;
        if (shopType == null) {
            if (m_airdropNotify) {
                shopType = ShopType.Airdrop;
            } else {
                shopType = ShopType.Gems;
            }
        }
        // Jumps without animation.
        setContent(shopType, false);
    }

    /**
     * Level-change hook. It forwards to each item's update(), which refreshes resource counters
     * and character skill lines.
     */
    public void changeLevel() {
        for (UiScrollPanel.ItemAbstract i: m_panel.m_items) {
            i.update();
        }
    }

    /**
     * Marks the item of that type as bought. Types with no item in the panel are skipped.
     */
    public void setBought(Const.ShopType itemType) {
        UiScrollPanel.ItemAbstract panelItem = m_panel.m_mapItems.get(itemType);
        if ( panelItem != null )
            panelItem.setBought();
    }

    /**
     * Pushes store prices into the priced items. Each type is mapped to its SKU and looked up in
     * mapSku.
     */
    public void setItemPrice(Map<String, String> mapSku) {
        setPrice(m_panel, Const.ShopType.Airdrop_1, mapSku);
        setPrice(m_panel, Const.ShopType.Airdrop_5, mapSku);
        setPrice(m_panel, Const.ShopType.Airdrop_12, mapSku);
        setPrice(m_panel, Const.ShopType.Airdrop_30, mapSku);
        setPrice(m_panel, Const.ShopType.Airdrop_75, mapSku);
        setPrice(m_panel, Const.ShopType.Airdrop_200, mapSku);
        setPrice(m_panel, Const.ShopType.Character_1, mapSku);
        setPrice(m_panel, Const.ShopType.Character_2, mapSku);
        setPrice(m_panel, Const.ShopType.Character_3, mapSku);
        setPrice(m_panel, Const.ShopType.Character_4, mapSku);
        setPrice(m_panel, Const.ShopType.Character_5, mapSku);
        setPrice(m_panel, Const.ShopType.Character_6, mapSku);
        setPrice(m_panel, Const.ShopType.Character_7, mapSku);
        setPrice(m_panel, Const.ShopType.Character_8, mapSku);
        setPrice(m_panel, Const.ShopType.Character_9, mapSku);
        setPrice(m_panel, Const.ShopType.Character_10, mapSku);
        setPrice(m_panel, Const.ShopType.RvPlane, mapSku);
        setPrice(m_panel, Const.ShopType.RvCow, mapSku);
        setPrice(m_panel, Const.ShopType.RvX2Speed, mapSku);
        setPrice(m_panel, Const.ShopType.RvX5Speed, mapSku);
        setPrice(m_panel, Const.ShopType.RvExtraWorker, mapSku);
        setPrice(m_panel, Const.ShopType.RvInvite, mapSku);
        setPrice(m_panel, Const.ShopType.RvSkill, mapSku);
        setPrice(m_panel, Const.ShopType.RvAirdrop, mapSku);
        setPrice(m_panel, Const.ShopType.Rv5Invite, mapSku);
        setPrice(m_panel, Const.ShopType.RvFastProduction, mapSku);
        setPrice(m_panel, Const.ShopType.RvFastBuild, mapSku);
        setPrice(m_panel, Const.ShopType.RvCapacityStorage, mapSku);
        setPrice(m_panel, Const.ShopType.RvFullStorage, mapSku);
        setPrice(m_panel, Const.ShopType.GemPack_1, mapSku);
        setPrice(m_panel, Const.ShopType.GemPack_2, mapSku);
        setPrice(m_panel, Const.ShopType.GemPack_3, mapSku);
        setPrice(m_panel, Const.ShopType.GemPack_4, mapSku);
        setPrice(m_panel, Const.ShopType.GemPack_5, mapSku);
        setPrice(m_panel, Const.ShopType.GemPack_6, mapSku);
        setPrice(m_panel, Const.ShopType.TicketPack_1, mapSku);
        setPrice(m_panel, Const.ShopType.TicketPack_2, mapSku);
        setPrice(m_panel, Const.ShopType.TicketPack_3, mapSku);
    }

    /**
     * Items whose SKU has no entry in mapSku keep their current label, such as the "---"
     * placeholder. Types with no item in the panel are skipped by the null check.
     */
    private void setPrice(UiScrollPanel panel, Const.ShopType itemType, Map<String, String> mapSku) {
        String billingType = Customization.ShopTypeToBilling.get(itemType);
        String price = mapSku.get(billingType);
        if (price != null) {
            UiScrollPanel.ItemAbstract panelItem = panel.m_mapItems.get(itemType);
            // The SKU is passed along, so the item can later buy through buyItem.
            if ( panelItem != null)
                panelItem.setPrice(price, billingType);
        }
    }

    /**
     * The value is stored in the header counter, which chest purchases read as the current
     * balance.
     */
    public void setGemsCount(int number) {
        m_gemsCount.setRes(number);
    }

    public void setTicketsCount(int number) {
        m_ticketsCount.setRes(number);
    }

    /**
     * Shows or hides the starter pack and updates its timer text. The rows are rebuilt only when
     * visibility actually changes.
     */
    public void setOffer( boolean flag, String time) {
        UiScrollPanel.ItemAbstract panelItem = m_panel.m_mapItems.get(Const.ShopType.StarterPack);
        // True when the requested state differs from the current one. For example, hidden and flag
        // true gives true, and visible and flag true gives false.
        boolean flagVisible = !(panelItem.isVisible() == flag);
        panelItem.setContent(flag, time);
        // Calls sizeChanged directly so the rows are rebuilt without waiting for a resize.
        if ( flagVisible ) m_panel.sizeChanged();
    }

    /**
     * Reprices every chest tile and sets its lock state. Before the game tutorial is complete,
     * every chest is locked.
     */
    public void refresh() {
        org.valrevo.app.idlesurvival.game.Map m_unlockSpec = Customization.get().getGame().getMap();

        boolean tutorDone = Customization.get().getGameMenu().getGameTutorial().isComplete();
        for (UiScrollPanel.ItemAbstract i: m_panel.m_items) {
            switch (i.getType()) {
                case ChestsBig:
                case ChestsWoodcutter:
                case ChestsMiner:
                case ChestsDexterous:
                case ChestsFisherman:
                case ChestsBuilder:
                case ChestsFoodpicker:
                case ChestsPremium:
                case ChestsNewbie: {
                    // The price is recalculated on each refresh, so difficulty and remote config
                    // changes show up in the tile.
                    i.calcPrice();
                    // After the tutorial, each specialist chest is unlocked when findSpec on the
                    // game map reports that specialization. ChestsNewbie unlocks when checkNewbie
                    // returns more than 0.
                    if (tutorDone) {
                        switch (i.m_itemType) {
                            case ChestsWoodcutter:
                                i.setEnable(m_unlockSpec.findSpec(Const.Specialization.Lumberjack));
                                break;
                            case ChestsMiner:
                                i.setEnable(m_unlockSpec.findSpec(Const.Specialization.Miner));
                                break;
                            case ChestsDexterous:
                                i.setEnable(m_unlockSpec.findSpec(Const.Specialization.Dexterous));
                                break;
                            case ChestsFisherman:
                                i.setEnable(m_unlockSpec.findSpec(Const.Specialization.Fisher));
                                break;
                            case ChestsBuilder:
                                i.setEnable(m_unlockSpec.findSpec(Const.Specialization.Builder));
                                break;
                            case ChestsFoodpicker:
                                i.setEnable(m_unlockSpec.findSpec(Const.Specialization.FoodPicker));
                                break;
                            case ChestsNewbie:
                                i.setEnable( Customization.get().getGameMenu().checkNewbie() > 0);
                                break;

                            default:
                                // ChestsBig and ChestsPremium have no condition and are unlocked.
                                i.setEnable(true);
                        }
                    } else {
                        // Locked chests show TextLock, which blocks their purchase path.
                        i.setEnable(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Updates the two ad tiles' button types from the game menu. ScrollItem keeps a TextLock that
     * a countdown has set.
     */
    public void changeRewardAvailable() {
        // Reward ids as the game menu numbers them: 5 maps to Airdrop_ad and 26 to GemPack_ad.
        // Other ids in the array would be skipped.
        int[] rewards = { 5, 26 };

        for (int reward : rewards) {
            Const.ShopType shopType = null;
            switch (reward) {
                case 5:
                    shopType = Const.ShopType.Airdrop_ad;
                    break;
                case 26:
                    shopType = Const.ShopType.GemPack_ad;
                    break;
                default:
                    continue;
            }

            // Types with no item in the panel are skipped.
            UiScrollPanel.ItemAbstract panelItem = m_panel.m_mapItems.get(shopType);
            if (panelItem != null)
                panelItem.setType(Customization.get().getGameMenu().rewardAvailableButton(reward));
        }
    }

    /**
     * Timer tick for one reward id. A non-null number is countdown text and locks the button. A
     * null number means ready: the free tiles switch to Text with a notify badge, and the ad tiles
     * show the Get label.
     */
    @Override
    public void rewardUpdate(String number, boolean minutesMode, int reward) {
        // The base type comes from the game menu and is replaced below by TextLock while counting
        // down, or by Text when a free item is ready.
        UiShopButton.Type type = Customization.get().getGameMenu().rewardAvailableButton(reward);
        // Any countdown text locks the button.
        if (number != null) {
            type = UiShopButton.Type.TextLock;
        }

        Const.ShopType shopType = null;
        boolean notify = false;

        // Reward ids 109 and 108 are the free gem pack and free airdrop and update their notify
        // flags. Ids 26 and 5 are the ad tiles. Other ids return without changes.
        switch (reward)
        {
            case 109: {
                shopType = Const.ShopType.GemPack_free;
                // For example, a 109 tick with null sets m_gemNotify and the Text type. A
                // countdown clears it and keeps TextLock.
                m_gemNotify = (number == null);
                if (m_gemNotify) type = UiShopButton.Type.Text;
                break;
            }
            case 108: {
                shopType = Const.ShopType.Airdrop_free;
                m_airdropNotify = (number == null);
                if (m_airdropNotify) type = UiShopButton.Type.Text;
                break;
            }
            case 26:
                shopType = Const.ShopType.GemPack_ad;
                break;
            case 5:
                shopType = Const.ShopType.Airdrop_ad;
                break;
            default:
                return;
        }

        // Updated before the visibility check below, so the badge on the shop button stays current
        // while the window is closed.
        m_shopButton.setNotify(m_airdropNotify || m_gemNotify);

        // Types with no item in the panel are skipped.
        UiScrollPanel.ItemAbstract panelItem = m_panel.m_mapItems.get(shopType);
        if (panelItem != null) {

            // Если время не задано, то проверяем готовность ресурса
            if (number == null) {
                // Ready tiles show a fixed label: Get for the ad tiles, Free for the free tiles.
                // Only the free tiles carry the notify badge.
                switch ( shopType) {
                    case GemPack_ad:
                    case Airdrop_ad:
                        number = TR.get(Customization.TRKey.StrGet);
                        break;
                    case GemPack_free:
                        number = TR.get(Customization.TRKey.StrFree);
                        notify = m_gemNotify;
                        break;
                    case Airdrop_free:
                        number = TR.get(Customization.TRKey.StrFree);
                        notify = m_airdropNotify;
                        break;
                    default:
                        // undefined
                        break;
                }
            } else {
                // Countdown ticks are dropped while the window is hidden. Ready ticks still update
                // the tile.
                if (!isVisible())
                    return;
            }

            // Sets type, label and badge together through ItemAbstract.setType.
            panelItem.setType(type, number, notify);
        }
    }

    /**
     * Forwards to the panel, which creates and positions the tutorial message and scrolls to the
     * free airdrop tile.
     */
    public void showMessage(int index, String text) {
        m_panel.showMessage(index, text);
    }
}
