/*
 * Builds and runs one reusable popup window that shows a paid offer, a rewarded-video offer or a
 * one-off tutorial or info popup, picked by Const.OfferType. create() chooses a title and a number
 * for the base window's createContent, and the initContent override then lays out the artwork,
 * labels and buy buttons for the same m_offerType. Prices come from a map set by setItemPrice, and
 * createButton turns them into button text, a doubled sale price and the billing name a click
 * buys. Timer text and last-chance flags for offers not on screen are queued in m_timeItems and
 * m_lastChanceItems and applied when that offer is next built. checkInterval and resetInterval
 * keep per-offer display timestamps in Const.UnitInfo storage, which throttle how often an offer
 * may appear.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.MathUtils;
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
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.Skin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiLayout;
import org.valrevo.utils.ui.UiScaleContainer;
import org.valrevo.utils.ui.UiTextButton;

/**
 * One instance is reused for every offer type, so the buttons, timer labels and last-chance table
 * are created once and moved into each new layout. Each build re-adds these shared actors to
 * freshly made tables; in scene2d, adding an actor to a new parent takes it out of the old one, so
 * they appear only in the layout built most recently.
 */
public class UiOffer extends UiWindows2 {
	/**
	 * Prefix of the Const.UnitInfo keys under which checkInterval stores the last time each offer
	 * was allowed to show; lastVisibleTimeKey appends a suffix.
	 */
	private final static String OFFER_LAST_VISIBLE_TIME = "OfferLastTime";

	/**
	 * Matches the first run of digits and dots in a localized price string, so createButton can
	 * double the amount and keep the currency text around it.
	 */
	static final Pattern NUMBER_PATTERN = Pattern.compile("([0-9.]+)");

	/**
	 * Set by setItemPrice and setFlagChangeOffer, so that the next create() rebuilds even when the
	 * offer type has not changed; create() clears it again.
	 */
	private boolean m_flagChangedOffer = false;
	/**
	 * Billing name to display price, held by reference from setItemPrice. While it is null, every
	 * buy button shows "---" and has no item name, so clicking it does nothing.
	 */
	private Map<String, String> m_priceItems = null;
	/**
	 * Timer text queued by setOffer for offers that are not on screen. initContent reads it with
	 * get and does not remove it, so the last queued text comes back on every later rebuild of
	 * that offer until it is overwritten.
	 */
	private final Map<Const.OfferType, String> m_timeItems = new HashMap<>();
	/**
	 * Offers flagged by setLastChance while another offer was on screen. initContent removes the
	 * entry, so each queued flag takes effect on one build only.
	 */
	private final Set<Const.OfferType> m_lastChanceItems = new HashSet<>();
	/**
	 * Main buy button; its item name is m_itemName. The month plan uses it in the two-button
	 * layout.
	 */
	private final UiShopButton m_butBuy;
	/**
	 * Second buy button; its item name is m_itemName2. It holds the week plan in the two-button
	 * layout and the single button of the StarterPack sale layout.
	 */
	private final UiShopButton m_butBuy2;
	/**
	 * Countdown label placed into each timed offer's artwork; setOffer fills its text.
	 */
	private final UiLabel m_labelTimer;
	/**
	 * Label drawn in the same spot as m_labelTimer and shown in its place while the last-chance
	 * flag is on.
	 */
	private final UiLabel m_labelTimerOver;
	/**
	 * Holder for the pulsing last-chance badge. createLastChanse refills it and setLastChance
	 * toggles its visibility.
	 */
	private final Table m_tableLastChanse;
	private Const.OfferType m_offerType;
	/**
	 * Stored by every create() call, even when create() returns early, and read back through
	 * isTrigger().
	 */
	private boolean m_isTrigger;
	/**
	 * True while the shown offer is in last-chance mode. On close, butCloseClick then reports the
	 * offer back through the callback.
	 */
	private boolean m_flagLastChance;
	/**
	 * Billing names bound to the two buttons. They are null when no price is known or the offer
	 * has no shop type, and the click listeners check for null before buying.
	 */
	private String m_itemName, m_itemName2;

	public UiOffer() {
		m_butBuy = new UiShopButton("", Const.textTitleColor, UiShopButton.Type.PaidSale);
		// Closes the window through the callback before asking the game menu to buy, so the window
		// is gone before the purchase starts.
		m_butBuy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (m_itemName != null) {
					m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
					Customization.get().getGameMenu().buyItem(m_itemName, null);
				}
			}
		});
		m_butBuy2 = new UiShopButton("", Const.textTitleColor, UiShopButton.Type.Text);
		m_butBuy2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (m_itemName2 != null) {
					m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
					Customization.get().getGameMenu().buyItem(m_itemName2, null);
				}
			}
		});
		m_labelTimer = new UiLabel("", Const.textColor);
		// Starts with a fixed zeroed countdown after the localized timer caption; auto font size
		// keeps it inside its slot.
		m_labelTimerOver = new UiLabel(TR.get(Customization.TRKey.StrStarterPackTimer) + ": 00h 00m", Const.textColorRed);
		m_labelTimerOver.setFontAutoSize(true);
		m_tableLastChanse = new Table();
		// A null offer type here means a first create(null) hits the early return in create(),
		// since null == null and no change is flagged.
		m_offerType = null;
		m_isTrigger = false;
		m_flagLastChance = false;
		m_itemName = m_itemName2 = null;
		// Starts at -1, so getShopType maps HeroUpgradeOffer to HeroUpgradeOffer1 until
		// initContent stores a real price.
		m_offerPrice = -1;
	}

	/**
	 * Price tier of the current hero-upgrade offer, written in initContent and used only by
	 * getShopType to pick one of five HeroUpgradeOffer shop types.
	 */
	private int m_offerPrice;
	@SuppressWarnings("DuplicatedCode")
	public void create(Const.OfferType offer, boolean isTrigger) {
		m_isTrigger = isTrigger;
		// Calling create twice with the same offer and no new prices is cheap: the second call
		// returns here and keeps the current layout and timer state.
		if (m_offerType == offer && !m_flagChangedOffer) return;
		m_flagChangedOffer = false;
		m_offerType = offer;
		m_itemName = m_itemName2 = null;

		// Each group of offer types passes its own number and localized title to createContent.
		// Most titles have line breaks replaced by spaces so they fit one title line. An offer
		// type with no case here leaves the old content in place while m_offerType already holds
		// the new type.
		switch (m_offerType) {
			case StarterPack: {
				createContent(2286, TR.get(Customization.TRKey.StrStarterPack).replace('\n', ' '));
				break;
			}
			case StarterPack1: {
				createContent(2286, TR.get(Customization.TRKey.StrPremiumStarterPack).replace('\n', ' '));
				break;
			}
			case PremiumPack: {
				createContent(2859, TR.get(Customization.TRKey.StrPremiumPack).replace('\n', ' '));
				break;
			}
			case MetalOffer: {
				createContent(2286, TR.get(Customization.TRKey.StrDetailCharacter).replace('\n', ' '));
				break;
			}
			case X2ProductionOffer:
			case X2ProductionOffer1: {
				createContent(2495, TR.get(Customization.TRKey.StrX2ProductionOffer).replace('\n', ' '));
				break;
			}
			case HeroUpgradeOffer: {
				createContent(2859, TR.get(Customization.TRKey.StrHeroUpgradeOffer).replace('\n', ' '));
				break;
			}
			case PassiveIncomeOffer: {
				createContent(2859, TR.get(Customization.TRKey.StrPassiveIncomeOffer).replace('\n', ' '));
				break;
			}
			case BuildOffer:
			case BuildOffer1:
			case BuildOffer4:
				createContent(2859, TR.get(Customization.TRKey.StrBuildOffer).replace('\n', ' '));
				break;
			case NoAdsForced: {
				createContent(1951, TR.get(Customization.TRKey.StrNoAdsForced));
				break;
			}
			case RvPlane:
			case RvCow:
			case RvX2Speed:
			case RvX5Speed:
			case RvExtraWorker:
			case RvInvite:
			case RvSkill:
			case RvAirdrop:
			case Rv5Invite:
			case RvFastProduction:
			case RvFastBuild:
			case RvCapacityStorage:
			case RvFullStorage: {
				createContent(1737, TR.get(Customization.TRKey.StrNoAdsTitle));
				break;
			}
			case PopupBonfireTutor:
			case PopupMGWoodcutterTutor:
			case PopupMGDungeonTutor:
			case PopupMGDungeonTutorRoom2: {
				createContent(1951, TR.get(Customization.TRKey.StrInfo));
				break;
			}
			case EventOffer: {
				createContent(2495, TR.get(Customization.TRKey.StrWindowCatsOffer));
				break;
			}
			case PopupBeforeAttWindow: {
				// Two popups pass two extra arguments to the four-argument createContent overload,
				// 1 and true; the other cases use the two-argument form.
				createContent(2495, TR.get(Customization.TRKey.StrInfo), 1, true);
				break;
			}
			case OfferwallTry: {
				createContent(1737, TR.get(Customization.TRKey.StrInfo));
				break;
			}
			case PopupQuestTutorComplete: {
				createContent(1951, TR.get(Customization.TRKey.StrTutorCompleteTitle), 1, true);
				break;
			}
		}
	}

	@Override
	protected void initContent(Table leftTable, Widget parent) {
		switch (m_offerType) {
			case StarterPack: {
				// StarterPack is the only case that sets the buy button with flagStarterPack
				// false, so its price goes on m_butBuy2 and m_itemName2 while m_butBuy keeps no
				// item.
				Table table = createSale(leftTable, parent, 0.58f, 0.65f);
				createStarterPack(table, parent, m_offerType);
				createBuyButton(table, parent, false);
				break;
			}
			case StarterPack1: {
				createStarterPack(leftTable, parent, m_offerType);
				createBuyButton(leftTable, parent);
				break;
			}
			case PremiumPack: {
				createPremiumPackIos(createSale(leftTable, parent, 0.78f, 0.715f), parent);
				break;
			}
			case MetalOffer: {
				createMetalOffer(leftTable, parent);
				createBuyButton(leftTable, parent);
				break;
			}
			case X2ProductionOffer:
			case X2ProductionOffer1:
				createX2ProductionOffer(leftTable, parent, m_offerType);
				createBuyButton(leftTable, parent);
				break;
			case HeroUpgradeOffer: {
				// The offer depends on the current level. A missing offer falls back to a
				// default-built HeroUpgradeOffer, and its price is stored before the buy button is
				// made, because getShopType reads m_offerPrice.
				WindowCraftBuild.HeroUpgradeOffer heroUpgradeOffer = Const.UnitInfo.getOfferHeroUpgrade(Customization.get().getGame().getLevelIndex());
				if (heroUpgradeOffer == null) heroUpgradeOffer = new WindowCraftBuild.HeroUpgradeOffer();
				m_offerPrice = heroUpgradeOffer.price;
				createHeroUpgradeOffer(leftTable, parent, heroUpgradeOffer);
				createBuyButton(leftTable, parent);
				break;
			}
			case PassiveIncomeOffer:
				createPassiveIncomeOffer(leftTable, parent);
				createBuyButton(leftTable, parent);
				break;
			case BuildOffer:
			case BuildOffer1:
				createBuildOffer(leftTable, parent, m_offerType);
				createBuyButton(leftTable, parent);
				break;
			case BuildOffer4:
				createBuildOfferNew(leftTable, parent, m_offerType);
				createBuyButton(leftTable, parent);
				break;
			case NoAdsForced:
				createNoAdsOffer(leftTable, parent);
				createBuyButton(leftTable, parent);
				break;
			case RvPlane:
			case RvCow:
			case RvX2Speed:
			case RvX5Speed:
			case RvExtraWorker:
			case RvInvite:
			case RvSkill:
			case RvAirdrop:
			case Rv5Invite:
			case RvFastProduction:
			case RvFastBuild:
			case RvCapacityStorage:
			case RvFullStorage:
				createRvOff(leftTable, parent);
				createBuyButton(leftTable, parent);
				break;
			case PopupBonfireTutor:
			case PopupMGWoodcutterTutor:
			case PopupMGDungeonTutor:
			case PopupMGDungeonTutorRoom2:
				createPopupTutor(leftTable, parent);
				break;
			case EventOffer:
				createEventOffer(leftTable, parent);
				createBuyButton(leftTable, parent);
				break;
			case PopupBeforeAttWindow:
				createPopupAtt(leftTable, parent);
				break;
			case OfferwallTry:
				createOfferwallTry(leftTable, parent);
				break;
			case PopupQuestTutorComplete:
				createQuestTutor(leftTable, parent);
				break;
		}
		// A missing entry gives setOffer(null), which hides the timer; the queued text is read but
		// left in the map.
		setOffer(m_timeItems.get(m_offerType));
		//noinspection SuspiciousMethodCalls
		setLastChance(m_lastChanceItems.remove(m_offerType));
	}

	/**
	 * Wraps the content in a Stack: table1, which is returned to the caller for the offer content,
	 * lies under a sale badge holding a localized "sale" caption and a fixed "20%" label. The
	 * badge is offset by rateW and rateH passed with the parent to Utils.CVal, and its size comes
	 * from Utils.sizeRate of the badge image and the parent.
	 */
	private Table createSale(Table leftTable, Widget parent, float rateW, float rateH) {
		Table table1 = new Table();
		Stack stack1 = new Stack();
		stack1.add(table1);

		Image sale = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_sale"));
		sale.setScaling(Scaling.fit);

		UiLabel lb = new UiLabel(TR.get(Customization.TRKey.StrSale), Const.textColorRed);
		lb.setFontAutoSize(true);
		Table table2 = new Table();
		// The caption and the percentage are placed with fractions measured against the badge
		// image, so they follow the badge when it is resized.
		table2.add(lb).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.151035f, sale)).padLeft(Utils.CVal.percentWidth(0.138059f, sale))
				.width(Utils.CVal.percentWidth(0.726236f, sale)).height(Utils.CVal.percentHeight(0.308696f, sale));

		UiLabel lbV = new UiLabel("20%", Const.textColorRed);
		lbV.setFontAutoSize(true);
		Table table3 = new Table();
		table3.add(lbV).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.457971f, sale)).padLeft(Utils.CVal.percentWidth(0.158428f, sale))
				.width(Utils.CVal.percentWidth(0.688213f, sale)).height(Utils.CVal.percentHeight(0.395652f, sale));

		Vector2 crSale = Utils.sizeRate(sale, parent);
		Table tableSale = new Table();
		Stack stack = new Stack();
		stack.add(sale);
		stack.add(table2);
		stack.add(table3);
		tableSale.add(stack).grow().top().left()
				.padTop(Utils.CVal.percentHeight(rateH, parent)).padLeft(Utils.CVal.percentWidth(rateW, parent))
				.width(Utils.CVal.percentWidth(crSale.x, parent)).height(Utils.CVal.percentHeight(crSale.y, parent));
		stack1.add(tableSale);
		leftTable.add(stack1).grow();
		return table1;
	}

	/**
	 * On Apple devices the pack and both buy buttons sit under a stack that also holds a
	 * restore-purchases button and a row of three link labels; elsewhere only the pack and the
	 * buttons are added.
	 */
	private void createPremiumPackIos(Table leftTable, Widget parent) {
		if (Customization.getOsType() == Customization.OSType.Apple) {
			Stack stack = new Stack();

			Table table = new Table();
			stack.add(table);

			createPremiumPack(table, parent);
			createTwoBuyButton(table, parent);

			UiTextButton uiRestore = new UiTextButton(TR.get(Customization.TRKey.StrRestorePurch), "ui_button_restore", null, "static_ui", Const.textTitleColor, 0.6f);
			uiRestore.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The restore button does not restore anything itself; it sends a click for
					// the settings window with argument 1 through the callback.
					m_callback.action(Customization.IdElement.ESettingsWindow, Element.EventType.Click, new Variant(1), new Variant());
				}
			});
			Table table1 = new Table();
			Vector2 crRes = Utils.sizeRate(uiRestore.getImageBg(), parent);
			table1.add(uiRestore).grow().top().left()
					.padLeft(Utils.CVal.percentWidth(0.04f, parent))
					.padTop(Utils.CVal.percentHeight(0.001f, parent))
					.width(Utils.CVal.percentWidth(crRes.x, parent))
					.height(Utils.CVal.percentHeight(crRes.y, parent));
			stack.add(table1);

			UiLabel ui1 = new UiLabel(TR.get(Customization.TRKey.StrTermsOfService), Const.textTitleColor);
			ui1.setAlignment(Align.right);
			ui1.setWrap(false, 0.6f);
			ui1.setFontAutoSize(true);
			ui1.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Each link opens a web page through the app callback and does nothing when no
					// callback is set.
					if (Customization.get().getGameMenu().getAppCallback() != null) {
						Customization.get().getGameMenu().getAppCallback().openUrl("https://studio.example/tos.html");
					}
				}
			});
			UiLabel ui2 = new UiLabel(TR.get(Customization.TRKey.StrSubscriptionTerms), Const.textTitleColor);
			ui2.setWrap(false, 0.6f);
			ui2.setFontAutoSize(true);
			ui2.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (Customization.get().getGameMenu().getAppCallback() != null) {
						Customization.get().getGameMenu().getAppCallback().openUrl("https://studio.example/subscription-terms.html");
					}
				}
			});
			UiLabel ui3 = new UiLabel(TR.get(Customization.TRKey.PrivacyPolicy), Const.textTitleColor);
			ui3.setAlignment(Align.left);
			ui3.setWrap(false, 0.6f);
			ui3.setFontAutoSize(true);
			ui3.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (Customization.get().getGameMenu().getAppCallback() != null) {
						Customization.get().getGameMenu().getAppCallback().openUrl("https://studio.example/privacy.html");
					}
				}
			});
			Table table2 = new Table();
			// The three links take equal widths in one row, placed near the bottom by a top
			// padding of 0.73 passed with the parent.
			table2.add(ui1).grow().width(Utils.CVal.percentWidth(0.3f, parent));
			table2.add(ui2).grow().width(Utils.CVal.percentWidth(0.3f, parent));
			table2.add(ui3).grow().width(Utils.CVal.percentWidth(0.3f, parent));
			Table table3 = new Table();
			table3.add(table2).grow().top().padTop(Utils.CVal.percentHeight(0.73f, parent))
					.width(Utils.CVal.percentWidth(0.94f, parent)).height(Utils.CVal.percentHeight(0.028f, parent));
			stack.add(table3);

			leftTable.add(stack).grow();
		} else {
			createPremiumPack(leftTable, parent);
			createTwoBuyButton(leftTable, parent);
		}
	}

	/**
	 * Builds the last-chance badge, a background image and a red caption inside a UiScaleContainer
	 * with the ScaleLoop effect, and puts it into the shared m_tableLastChanse at the given top
	 * offset. The table is cleared first so rebuilds do not stack badges, and it starts hidden
	 * until setLastChance(true).
	 */
	private void createLastChanse(Stack stack, Image parent, float diffY) {
		Stack stack1 = new Stack();
		Image bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_starter_pack_bg_last_chance"));
		bg.setScaling(Scaling.fit);
		stack1.add(bg);

		UiLabel lb = new UiLabel(TR.get(Customization.TRKey.StrLastChanceTitle), Const.textColorRed);
		lb.setWrap(false, 0.45f);
		lb.setFontAutoSize(true);
		stack1.add(lb);

		Vector2 crSale = Utils.sizeRate(bg, parent);
		UiScaleContainer<Stack> scc = new UiScaleContainer<>(stack1, UiScaleContainer.EffectType.ScaleLoop);

		m_tableLastChanse.clearChildren();
		m_tableLastChanse.add(scc).grow()
				.padTop(Utils.CVal.percentHeight(diffY, parent))
				.width(Utils.CVal.percentWidth(crSale.x, parent)).height(Utils.CVal.percentHeight(crSale.y, parent));
		stack.add(m_tableLastChanse);
		m_tableLastChanse.setVisible(false);
	}

	/**
	 * Sets the button's price text and sale price for one shop type and returns the billing name a
	 * click should buy, or null when no price is known. The "---" placeholder is set first, so a
	 * missing shop type, missing price map or unknown item leaves the button showing it.
	 */
	private String createButton(UiShopButton button, Const.ShopType shop, String time) {
		button.setText("---");
		if (shop == null) return null;
		// Billing name for the shop type. It is also the key looked up in m_priceItems and the
		// value returned on success.
		String name = Customization.ShopTypeToBilling.get(shop);
		String priceText = null;
		if (m_priceItems != null) {
			priceText = m_priceItems.get(name);
			if (priceText != null) {
				if (time == null) {
					button.setText(priceText);
				} else {
					// Subscription buttons show the period after a slash, for example "4.99/"
					// followed by the localized month abbreviation.
					button.setText(priceText + "/" + time);
				}
				// the pre-sale price shown is twice the current one
				String sale = priceText.replace(',', '.');
				float price;
				// Commas become dots first, so more than two pieces means a thousands separator
				// was present. For example "1.299,99" becomes "1.299.99", splits into 1, 299 and
				// 99, and is rejoined as "1299.99" before the number is matched.
				String[] _price = sale.split("\\.");
				if (_price.length > 2) {
					sale = _price[0] + _price[1] + "." + _price[2];
				}
				Matcher match = NUMBER_PATTERN.matcher(sale);
				if (match.find()) {
					String grp = match.group();
					// The cast applies before the doubling, so the fraction is dropped first:
					// "4.99" gives 4, then 8. The floor of 2 makes a price under 1 show as 2.
					price = (int) Utils.parseFloat(grp) * 2;
					if (price < 2) price = 2;
					// Every occurrence of the matched text is replaced. For example "$4.99"
					// becomes "$8", which then becomes the struck sale label.
					sale = sale.replace(grp, "" + (int) price);
				} else {
					price = 0;
					sale = "";
				}
				// After a match the price is at least 2, so the sale text is set whenever a number
				// was found. With no number, the sale label is left as it was.
				if (price > 0) button.setTextSale(sale);
			}
		}
		// Without a price the sale label is cleared and null is returned, so the click listener
		// for this button does nothing.
		if (priceText == null) {
			button.setTextSale(null);
			return null;
		}
		return name;
	}

	/**
	 * PremiumPack layout: the main button buys the month plan from getShopType, the second buys
	 * PremiumPackWeek, and each label carries its short period. The buttons sit side by side, the
	 * first aligned right and the second left, with a gap a quarter of the second button's width.
	 */
	private void createTwoBuyButton(Table leftTable, Widget parent) {
		m_itemName = createButton(m_butBuy, getShopType(), TR.get(Customization.TRKey.StrMonthShort));
		m_itemName2 = createButton(m_butBuy2, Const.ShopType.PremiumPackWeek, TR.get(Customization.TRKey.StrWeekShort));

		Table table = new Table();
		Vector2 crBut = Utils.sizeRate(m_butBuy.getImageBg(), parent);
		Table table1 = new Table();
		table1.add(m_butBuy).grow().right()
				.width(Utils.CVal.percentWidth(crBut.x, parent))
				.height(Utils.CVal.percentHeight(crBut.y, parent));
		table.add(table1).grow();

		crBut = Utils.sizeRate(m_butBuy2.getImageBg(), parent);
		table1 = new Table();
		table1.add(m_butBuy2).grow().left()
				.width(Utils.CVal.percentWidth(crBut.x, parent))
				.height(Utils.CVal.percentHeight(crBut.y, parent));
		// Empty spacer cell between the two button columns. Its width uses crBut, which at this
		// point holds the second button's size ratio.
		table.add().width(Utils.CVal.percentWidth(crBut.x * 0.25f, parent));
		table.add(table1).grow();

		leftTable.row();
		leftTable.add(table).grow().bottom();
	}

	/**
	 * Default form, used by every offer except StarterPack: price and item go on m_butBuy.
	 */
	private void createBuyButton(Table leftTable, Widget parent) {
		createBuyButton(leftTable, parent, true);
	}

	/**
	 * True binds m_butBuy and m_itemName, false binds m_butBuy2 and m_itemName2. Both use the shop
	 * type of the current offer, and the button goes on a new row at the bottom of leftTable.
	 */
	private void createBuyButton(Table leftTable, Widget parent, boolean flagStarterPack) {
		UiShopButton butBuy;
		if (flagStarterPack) {
			butBuy = m_butBuy;
			m_itemName = createButton(butBuy, getShopType(), null);
		} else {
			butBuy = m_butBuy2;
			m_itemName2 = createButton(butBuy, getShopType(), null);
		}
		leftTable.row();
		Vector2 crBut = Utils.sizeRate(butBuy.getImageBg(), parent);
		Table table = new Table();
		table.add(butBuy).grow()
				.width(Utils.CVal.percentWidth(crBut.x, parent))
				.height(Utils.CVal.percentHeight(crBut.y, parent));
		leftTable.add(table).grow().bottom();
	}

	/**
	 * Two starter-pack variants share one layout. StarterPack uses its own artwork, "x500%",
	 * attack 50, the StarterPack constants, and extra gem and ticket counts; the other variant
	 * uses "x1000%", attack 75 and the StarterPack1 constants. Overlay positions are fractions
	 * passed with the pack image, so they follow the artwork's scaled size.
	 */
	private void createStarterPack(Table leftTable, Widget parent, Const.OfferType offerType) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion(offerType == Const.OfferType.StarterPack ? "ui_offer_starter_pack" : "ui_offer_starter_pack1"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		UiLabel lbV = new UiLabel(offerType == Const.OfferType.StarterPack ? "x500%" : "x1000%", Const.textTitleColor);
		lbV.setWrap(false, 0.6f);
		Table table1 = new Table();
		table1.add(lbV).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.178571f, pack))
				.padLeft(Utils.CVal.percentWidth(0.653254f, pack))
				.width(Utils.CVal.percentWidth(0.314201f, pack))
				.height(Utils.CVal.percentHeight(0.126323f, pack));
		stack.add(table1);

		int attack = (offerType == Const.OfferType.StarterPack ? 50 : 75);
		int HpAtt = (offerType == Const.OfferType.StarterPack ? Const.StarterPackOfferTap : Const.StarterPack1OfferTap);
		// The localized skill template is filled with the attack value and the tap value under
		// Locale.ENGLISH, so the digits are formatted the same way in every language.
		String k = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrCharacterSkill2), attack, HpAtt);

		UiLabel lbT = new UiLabel(k, Const.textColor);
		lbT.setWrap(true, 0.22f);
		Table table2 = new Table();
		table2.add(lbT).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.821429f, pack))
				.padLeft(Utils.CVal.percentWidth(0.541420f, pack))
				.width(Utils.CVal.percentWidth(0.284615f, pack))
				.height(Utils.CVal.percentHeight(0.126323f, pack));
		stack.add(table2);

		// Both timer labels get the same slot; setLastChance decides which one is visible, and the
		// over-label is hidden here until then.
		m_labelTimer.setWrap(false, 0.4f);
		Table table3 = new Table();
		table3.add(m_labelTimer).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0621693f, pack))
				.padLeft(Utils.CVal.percentWidth(0.567456f, pack))
				.width(Utils.CVal.percentWidth(0.331953f, pack))
				.height(Utils.CVal.percentHeight(0.0601852f, pack));
		stack.add(table3);

		m_labelTimerOver.setWrap(false, 0.4f);
		Table table4 = new Table();
		table4.add(m_labelTimerOver).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0621693f, pack))
				.padLeft(Utils.CVal.percentWidth(0.567456f, pack))
				.width(Utils.CVal.percentWidth(0.331953f, pack))
				.height(Utils.CVal.percentHeight(0.0601852f, pack));
		stack.add(table4);
		m_labelTimerOver.setVisible(false);

		UiLabel lbF = new UiLabel("x" + (offerType == Const.OfferType.StarterPack ? Const.StarterPackOfferAirdrop : Const.StarterPack1OfferAirdrop), Const.textColor);
		lbF.setWrap(false, 0.5f);
		Table tableF = new Table();
		tableF.add(lbF).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.32842f, pack))
				.padLeft(Utils.CVal.percentWidth(0.149112f, pack))
				.width(Utils.CVal.percentWidth(0.136686f, pack))
				.height(Utils.CVal.percentHeight(0.0535714f, pack));
		stack.add(tableF);
		if (offerType == Const.OfferType.StarterPack) {
			UiLabel lbG = new UiLabel("" + Const.StarterPackOfferGems, Const.textColor);
			lbG.setWrap(false, 0.5f);
			Table tableG = new Table();
			tableG.add(lbG).grow().top().left()
					.padTop(Utils.CVal.percentHeight(0.32809f, pack))
					.padLeft(Utils.CVal.percentWidth(0.396238f, pack))
					.width(Utils.CVal.percentWidth(0.136686f, pack))
					.height(Utils.CVal.percentHeight(0.0535714f, pack));
			stack.add(tableG);

			UiLabel lbTickets = new UiLabel("" + Const.StarterPackOfferTickets, Const.textColor);
			lbTickets.setWrap(false, 0.5f);
			Table tableT = new Table();
			tableT.add(lbTickets).grow().top().left()
					.padTop(Utils.CVal.percentHeight(0.598545f, pack))
					.padLeft(Utils.CVal.percentWidth(0.396238f, pack))
					.width(Utils.CVal.percentWidth(0.136686f, pack))
					.height(Utils.CVal.percentHeight(0.0535714f, pack));
			stack.add(tableT);
		}

		k = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrStarterPackSkill), HpAtt);
		UiLabel lbT2 = new UiLabel(k, Const.textColor);
		lbT2.setWrap(false, 0.45f);
		lbT2.setFontAutoSize(true);
		Table tableT2 = new Table();
		tableT2.add(lbT2).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.600529f, pack))
				.padLeft(Utils.CVal.percentWidth(0.104734f, pack))
				.width(Utils.CVal.percentWidth(0.225444f, pack))
				.height(Utils.CVal.percentHeight(0.0535714f, pack));
		stack.add(tableT2);

		// The text key and its box differ per variant: StarterPack gets a one-line no-forced-ads
		// line, the other variant a wrapped fast-production line in a taller box.
		UiLabel lbT3 = new UiLabel(TR.get(offerType == Const.OfferType.StarterPack ? Customization.TRKey.StrStarterPackNoForcedAds : Customization.TRKey.StrStarterPackFastProduction), Const.textColor);
		Table tableT3 = new Table();
		if (offerType == Const.OfferType.StarterPack) {
			lbT3.setWrap(false, 0.45f);
			lbT3.setFontAutoSize(true);
			tableT3.add(lbT3).grow().top().left()
					.padTop(Utils.CVal.percentHeight(0.871693f, pack))
					.padLeft(Utils.CVal.percentWidth(0.104734f, pack))
					.width(Utils.CVal.percentWidth(0.225444f, pack))
					.height(Utils.CVal.percentHeight(0.0535714f, pack));
		} else {
			lbT3.setWrap(true, 0.25f);
			lbT3.setFontAutoSize(true);
			tableT3.add(lbT3).grow().top().left()
					.padTop(Utils.CVal.percentHeight(0.874276f, pack))
					.padLeft(Utils.CVal.percentWidth(0.102057f, pack))
					.width(Utils.CVal.percentWidth(0.231361f, pack))
					.height(Utils.CVal.percentHeight(0.0866402f, pack));
		}
		stack.add(tableT3);

		// The last-chance badge is added on top of the pack, offset down by 0.28.
		createLastChanse(stack, pack, 0.28f);
	}

	/**
	 * Premium pack artwork with the timer slots, a "x500%" banner, the ad-free line, the bonus
	 * character's rarity, name and skill, and two columns of chest and resource amounts, one for
	 * now and one for every day.
	 */
	private void createPremiumPack(Table leftTable, Widget parent) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_premium_pack"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow().top()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		m_labelTimer.setWrap(false, 0.4f);
		Table table3 = new Table();
		table3.add(m_labelTimer).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0450404f, pack))
				.padLeft(Utils.CVal.percentWidth(0.568706f, pack))
				.width(Utils.CVal.percentWidth(0.332346f, pack))
				.height(Utils.CVal.percentHeight(0.043416f, pack));
		stack.add(table3);

		m_labelTimerOver.setWrap(false, 0.4f);
		Table table4 = new Table();
		table4.add(m_labelTimerOver).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0450404f, pack))
				.padLeft(Utils.CVal.percentWidth(0.568706f, pack))
				.width(Utils.CVal.percentWidth(0.332346f, pack))
				.height(Utils.CVal.percentHeight(0.043416f, pack));
		stack.add(table4);
		m_labelTimerOver.setVisible(false);

		UiLabel lbT5 = new UiLabel("x500%", Const.textTitleColor);
		lbT5.setWrap(false, 0.6f);
		Table table5 = new Table();
		table5.add(lbT5).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0909612f, pack))
				.padLeft(Utils.CVal.percentWidth(0.0110937f, pack))
				.width(Utils.CVal.percentWidth(0.302725f, pack))
				.height(Utils.CVal.percentHeight(0.091126f, pack));
		stack.add(table5);

		// The ad-free text is wrapped in color markup and the template receives a markup open tag
		// and the closing "[]" as its two arguments, so part of the sentence is drawn in another
		// color.
		String k = "[#4C3F35]" + String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrTurnOffAllAds), "[#41f141]", "[]") + "[]";
		UiLabel lbT6 = new UiLabel(k);
		lbT6.setWrap(false, 0.4f);
		lbT6.setFontAutoSize(true);
		Table table6 = new Table();
		table6.add(lbT6).grow().top().left()
				.padLeft(Utils.CVal.percentWidth(0.0984752f, pack))
				.padTop(Utils.CVal.percentHeight(0.495303f, pack))
				.width(Utils.CVal.percentWidth(0.450829f, pack))
				.height(Utils.CVal.percentHeight(0.057729f, pack));
		stack.add(table6);

		UiLabel lbT7 = new UiLabel(TR.get(Customization.TRKey.StrEpic), Const.textColor);
		lbT7.setWrap(false, 0.6f);
		lbT7.setFontAutoSize(true);
		Table table7 = new Table();
		table7.add(lbT7).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.233540f, pack))
				.padLeft(Utils.CVal.percentWidth(0.676836f, pack))
				.width(Utils.CVal.percentWidth(0.202014f, pack))
				.height(Utils.CVal.percentHeight(0.043416f, pack));
		stack.add(table7);

		UiLabel lbT8 = new UiLabel(TR.get(Customization.TRKey.StrCharacterName_92).replace('\n', ' '), Const.textColor);
		lbT8.setWrap(false, 0.6f);
		lbT8.setFontAutoSize(true);
		Table table8 = new Table();
		table8.add(lbT8).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.170961f, pack))
				.padLeft(Utils.CVal.percentWidth(0.691351f, pack))
				.width(Utils.CVal.percentWidth(0.172393f, pack))
				.height(Utils.CVal.percentHeight(0.048187f, pack));
		stack.add(table8);

		// The character shown is the one tied to the month plan's shop type; its skill
		// description's first part becomes the label.
		int variant = Customization.ShopTypeToVariant.get(getShopType(Const.OfferType.PremiumPack));
		String descr = Const.units.getInfo(variant).getSkillDescr().fst;
		UiLabel lbT9 = new UiLabel(descr, Const.textColor);
		lbT9.setWrap(true, 0.3f);
		Table table9 = new Table();
		table9.add(lbT9).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.494394f, pack))
				.padLeft(Utils.CVal.percentWidth(0.677454f, pack))
				.width(Utils.CVal.percentWidth(0.243483f, pack))
				.height(Utils.CVal.percentHeight(0.048187f, pack));
		stack.add(table9);

		UiLabel lbT10 = new UiLabel(TR.get(Customization.TRKey.StrPremiumPackCollect), Const.textColor);
		lbT10.setWrap(false, 0.6f);
		lbT10.setFontAutoSize(true);
		Table table10 = new Table();
		table10.add(lbT10).grow().top()
				.padTop(Utils.CVal.percentHeight(0.606393f, pack))
				.width(Utils.CVal.percentWidth(0.782583f, pack))
				.height(Utils.CVal.percentHeight(0.048187f, pack));
		stack.add(table10);

		UiLabel lbT11 = new UiLabel("x" + Const.PremiumPackOfferChestNow, Const.textColor);
		lbT11.setWrap(true, 0.6f);
		lbT11.setFontAutoSize(true);
		Table table11 = new Table();
		table11.add(lbT11).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.834447f, pack))
				.padLeft(Utils.CVal.percentWidth(0.130998f, pack))
				.width(Utils.CVal.percentWidth(0.0776066f, pack))
				.height(Utils.CVal.percentHeight(0.0291031f, pack));
		stack.add(table11);

		UiLabel lbT12 = new UiLabel("x" + Const.PremiumPackOfferChestEveryDay, Const.textColor);
		lbT12.setWrap(true, 0.6f);
		lbT12.setFontAutoSize(true);
		Table table12 = new Table();
		table12.add(lbT12).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.834447f, pack))
				.padLeft(Utils.CVal.percentWidth(0.571979f, pack))
				.width(Utils.CVal.percentWidth(0.0776066f, pack))
				.height(Utils.CVal.percentHeight(0.0291031f, pack));
		stack.add(table12);

		// Eight amount slots: the first four are the "now" column (two rows of two) and the last
		// four the "every day" column in the same pattern.
		Vector2[] positions = {
				new Vector2(0.287882f, 0.751219f), new Vector2(0.393924f, 0.751219f),
				new Vector2(0.287882f, 0.867154f), new Vector2(0.393924f, 0.867154f),
				new Vector2(0.727455f, 0.751219f), new Vector2(0.833498f, 0.751219f),
				new Vector2(0.727455f, 0.867154f), new Vector2(0.833498f, 0.867154f),
		};
		int id = 0;
		// id advances in step with n, so it equals n. Slots 0 and 4 show food and the others the
		// general resource amount, for the "now" and "every day" values in turn. The default
		// branch cannot be reached with eight slots.
		for(int n = 0; n < 8; n++) {
			String label;
			Vector2 vev = positions[n];
			//noinspection ConstantConditions
			switch(id) {
				case 0:
					label = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceFoodNow);
					break;
				case 1:
				case 2:
				case 3:
					label = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceNow);
					break;
				case 4:
					label = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceFoodEveryDay);
					break;
				case 5:
				case 6:
				case 7:
					label = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceEveryDay);
					break;
				default: throw new IllegalStateException("Unexpected value: " + id);
			}
			id++;
			UiLabel lb = new UiLabel(label, Const.textColor);
			lb.setWrap(false, 0.6f);
			lb.setFontAutoSize(true);
			Table table = new Table();
			table.add(lb).grow().top().left()
					.padTop(Utils.CVal.percentHeight(vev.y, pack))
					.padLeft(Utils.CVal.percentWidth(vev.x, pack))
					.width(Utils.CVal.percentWidth(0.0835308f, pack))
					.height(Utils.CVal.percentHeight(0.0291031f, pack));
			stack.add(table);
		}

		// table4 through table7 are reused for the gold icons and the two column captions; the
		// earlier tables are already in the stack, so reassigning the variables does not remove
		// them.
		table4 = new Table();
		table4.add(genResGold(pack, "ui_gold_icon_medium")).grow().top().left()
				.padLeft(Utils.CVal.percentWidth(0.285742f, pack))
				.padTop(Utils.CVal.percentHeight(0.791269f, pack))
				.width(Utils.CVal.percentWidth(0.089455f, pack))
				.height(Utils.CVal.percentHeight(0.072042f, pack));
		stack.add(table4);

		table5 = new Table();
		table5.add(genResGold(pack, "ui_gold_icon_medium")).grow().top().left()
				.padLeft(Utils.CVal.percentWidth(0.723391f, pack))
				.padTop(Utils.CVal.percentHeight(0.791627f, pack))
				.width(Utils.CVal.percentWidth(0.089455f, pack))
				.height(Utils.CVal.percentHeight(0.072042f, pack));
		stack.add(table5);

		lbT6 = new UiLabel(TR.get(Customization.TRKey.StrPremiumPackRightNow), Const.textColor);
		lbT6.setWrap(false, 0.6f);
		table6 = new Table();
		table6.add(lbT6).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.914122f, pack))
				.padLeft(Utils.CVal.percentWidth(0.0900474f, pack))
				.width(Utils.CVal.percentWidth(0.385664f, pack))
				.height(Utils.CVal.percentHeight(0.048187f, pack));
		stack.add(table6);

		lbT7 = new UiLabel(TR.get(Customization.TRKey.StrPremiumPackEveryDay), Const.textColor);
		lbT7.setWrap(false, 0.6f);
		table7 = new Table();
		table7.add(lbT7).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.914122f, pack))
				.padLeft(Utils.CVal.percentWidth(0.528436f, pack))
				.width(Utils.CVal.percentWidth(0.385664f, pack))
				.height(Utils.CVal.percentHeight(0.048187f, pack));
		stack.add(table7);

		createLastChanse(stack, pack, 0.24f);
	}

	/**
	 * The metal offer comes from the "ui_offer_metal" UiLayout with no injected actors; only its
	 * "gems" label is filled in.
	 */
	private void createMetalOffer(Table leftTable, Widget parent) {
		UiLayout layout = new UiLayout();
		layout.setLayoutName("ui_offer_metal");
		layout.setLayoutActors(null);
		layout.getLabel("gems").setText(Const.BlacksmithOfferGems);

		Vector2 crRes = Utils.sizeRate(layout.getImageBg(), parent);
		leftTable.add(layout).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
	}

	private void createNoAdsOffer(Table leftTable, Widget parent) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_ads2"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		UiLabel lbV = new UiLabel(TR.get(Customization.TRKey.StrNoAdsForcedDescr), Const.textColor);
		lbV.setWrap(false, 0.6f);
		Table table1 = new Table();
		table1.add(lbV).grow().top()
				.padTop(Utils.CVal.percentHeight(0.0528993f, pack))
				.width(Utils.CVal.percentWidth(0.95f, pack))
				.height(Utils.CVal.percentHeight(0.092f, pack));
		stack.add(table1);

		UiLabel lbV2 = new UiLabel(TR.get(Customization.TRKey.StrNoAdsForcedDescr2), Const.textColor);
		lbV2.setWrap(false, 0.6f);
		lbV2.setFontAutoSize(true);
		Table table2 = new Table();
		table2.add(lbV2).grow().top()
				.padTop(Utils.CVal.percentHeight(0.858596f, pack))
				.width(Utils.CVal.percentWidth(0.95f, pack))
				.height(Utils.CVal.percentHeight(0.092f, pack));
		stack.add(table2);
	}

	/**
	 * Picks text and image by popup type. PopupBonfireTutor, and any other type that reaches here,
	 * gets the campfire tutorial.
	 */
	private void createPopupTutor(Table leftTable, Widget parent) {
		String strTutor;
		String ico;
		if (m_offerType == Const.OfferType.PopupMGWoodcutterTutor) {
			strTutor = TR.get(Customization.TRKey.StrMiniTutorMGWoodcutter);
			ico = "ui_tutorial_sleep";
		} else if (m_offerType == Const.OfferType.PopupMGDungeonTutor) {
			strTutor = TR.get(Customization.TRKey.StrMiniTutorMGDungeon);
			ico = "ui_tutorial_dungeon";
		} else if (m_offerType == Const.OfferType.PopupMGDungeonTutorRoom2) {
			strTutor = TR.get(Customization.TRKey.StrMiniTutorMGDungeonRoom2);
			ico = "ui_tutorial_dungeon_room2";
		} else {
			strTutor = TR.get(Customization.TRKey.StrMiniTutorLoc1);
			ico = "ui_campfire_tutorial";
		}
		Image image = new Image(Customization.getAtlas("static_ui").findRegion(ico));
		image.setScaling(Scaling.fit);
		Vector2 crRes = Utils.sizeRate(image, parent);
		leftTable.add(image).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
		leftTable.row();
		UiLabel label = new UiLabel(strTutor, Const.textColor);
		label.setWrap(true, 0.13f);
		leftTable.add(label).grow().width(Utils.CVal.percentWidth(0.9f, parent)).height(Utils.CVal.percentHeight(0.3f, parent));
	}

	/**
	 * Image with an earn-gems caption, a description, and a Try button that opens the shop on its
	 * gems section through the callback; the button does not close the window itself.
	 */
	private void createOfferwallTry(Table leftTable, Widget parent) {
		String strTutor = TR.get(Customization.TRKey.StrOfferwallTry);

		Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_offerwall_tutorial"));
		image.setScaling(Scaling.fit);

		Stack stack = new Stack();
		stack.add(image);

		UiLabel lbV = new UiLabel(TR.get(Customization.TRKey.StrOfferwallEarnGems), Const.textColor);
		lbV.setWrap(false, 0.5f);
		Table table1 = new Table();
		table1.add(lbV).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.114603f, image))
				.padLeft(Utils.CVal.percentWidth(0.140536f, image))
				.width(Utils.CVal.percentWidth(0.376153f, image))
				.height(Utils.CVal.percentHeight(0.131238f, image));
		stack.add(table1);

		Vector2 crRes = Utils.sizeRate(image, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
		leftTable.row();
		UiLabel label = new UiLabel(strTutor, Const.textColor);
		label.setWrap(true, 0.2f);
		leftTable.add(label).grow().width(Utils.CVal.percentWidth(crRes.x, parent)).height(Utils.CVal.percentHeight(0.18f, parent));

		UiShopButton buy = new UiShopButton(TR.get(Customization.TRKey.StrTry), Const.textTitleColor, UiShopButton.Type.Text);
		buy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				m_callback.action(Customization.IdElement.EButtonShop, Element.EventType.Click, new Variant("Gems"), new Variant());
			}
		});
		crRes = Utils.sizeRate(buy.getImageBg(), parent);
		leftTable.row();
		leftTable.add(buy).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
	}

	/**
	 * The claim button fires the quest click through the callback first and then reports
	 * ClaimQuestReward to the game tutorial.
	 */
	private void createQuestTutor(Table leftTable, Widget parent) {
		String strTutor = TR.get(Customization.TRKey.StrTutorCompleteMes);

		Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_promotional"));
		image.setScaling(Scaling.fit);
		Vector2 crRes = Utils.sizeRate(image, parent);
		leftTable.add(image).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
		leftTable.row();
		UiLabel label = new UiLabel(strTutor, Const.textColor);
		label.setWrap(true, 0.17f);
		leftTable.add(label).grow().width(Utils.CVal.percentWidth(0.9f, parent)).height(Utils.CVal.percentHeight(0.18f, parent));
		leftTable.row();

		UiShopButton buy = new UiShopButton(TR.get(Customization.TRKey.StrClaim), Const.textTitleColor);
		buy.setType(UiShopButton.Type.Text);
		buy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				m_callback.action(Customization.IdElement.EButtonQuest, Element.EventType.Click, new Variant(), new Variant());
				Customization.get().getGameMenu().getGameTutorial().event(GameTutorial.Event.ClaimQuestReward);
			}
		});
		crRes = Utils.sizeRate(buy.getImageBg(), parent);
		Table table = new Table();
		table.add(buy).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
		leftTable.add(table).grow();
	}

	/**
	 * Continue closes the window first, then asks the app callback to show the system tracking
	 * prompt if a callback exists.
	 */
	private void createPopupAtt(Table leftTable, Widget parent) {
		String strTutor = TR.get(Customization.TRKey.StrBeforeAttWindow);

		Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_data_tracking"));
		image.setScaling(Scaling.fit);
		Vector2 crRes = Utils.sizeRate(image, parent);
		leftTable.add(image).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
		leftTable.row();
		UiLabel label = new UiLabel(strTutor, Const.textColor);
		label.setWrap(true, 0.06f);
		leftTable.add(label).grow().width(Utils.CVal.percentWidth(0.9f, parent)).height(Utils.CVal.percentHeight(0.4f, parent));
		leftTable.row();

		UiShopButton buy = new UiShopButton(TR.get(Customization.TRKey.StrContinue), Const.textTitleColor);
		buy.setType(UiShopButton.Type.Text);
		buy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				if (Customization.get().getGameMenu().getAppCallback() != null) {
					Customization.get().getGameMenu().getAppCallback().showAtt();
				}
			}
		});
		crRes = Utils.sizeRate(buy.getImageBg(), parent);
		Table table = new Table();
		table.add(buy).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
		leftTable.add(table).grow();
	}

	/**
	 * Injects the shared timer labels into the "ui_build4" UiLayout under the names "ui_timer" and
	 * "ui_timer_over", and sets its value label to "x1500%". No last-chance badge is built here,
	 * so in this layout the flag shows only through the timer labels.
	 */
	private void createBuildOfferNew(Table leftTable, Widget parent, Const.OfferType offerType) {
		UiLayout layout = new UiLayout();

		layout.setLayoutName("ui_offer_build4");
		Map<String, Actor> actorMap = new HashMap<>();
		m_labelTimer.setWrap(false, 0.4f);
		actorMap.put("ui_timer", m_labelTimer);
		m_labelTimerOver.setWrap(false, 0.4f);
		actorMap.put("ui_timer_over", m_labelTimerOver);
		m_labelTimerOver.setVisible(false);
		layout.setLayoutActors(actorMap);

		layout.getLabel("ui_value").setText("x1500%");

		Vector2 crRes = Utils.sizeRate(layout.getImageBg(), parent);
		leftTable.add(layout).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));
	}

	/**
	 * BuildOffer and BuildOffer1 share a layout and differ in artwork, the "x1000%" or "x1500%"
	 * banner, and the four reward texts.
	 */
	private void createBuildOffer(Table leftTable, Widget parent, Const.OfferType offerType) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion(offerType == Const.OfferType.BuildOffer ? "ui_offer_unique_building" : "ui_offer_unique_building1"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		m_labelTimer.setWrap(false, 0.4f);
		Table table3 = new Table();
		table3.add(m_labelTimer).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0420506f, pack))
				.padLeft(Utils.CVal.percentWidth(0.567305f, pack))
				.width(Utils.CVal.percentWidth(0.332346f, pack))
				.height(Utils.CVal.percentHeight(0.0481411f, pack));
		stack.add(table3);

		m_labelTimerOver.setWrap(false, 0.4f);
		Table table4 = new Table();
		table4.add(m_labelTimerOver).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0420506f, pack))
				.padLeft(Utils.CVal.percentWidth(0.567305f, pack))
				.width(Utils.CVal.percentWidth(0.332346f, pack))
				.height(Utils.CVal.percentHeight(0.0481411f, pack));
		stack.add(table4);
		m_labelTimerOver.setVisible(false);

		UiLabel lbT5 = new UiLabel(offerType == Const.OfferType.BuildOffer ? "x1000%" : "x1500%", Const.textTitleColor);
		lbT5.setWrap(false, 0.6f);
		Table table5 = new Table();
		table5.add(lbT5).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0916217f, pack))
				.padLeft(Utils.CVal.percentWidth(0.0122104f, pack))
				.width(Utils.CVal.percentWidth(0.302725f, pack))
				.height(Utils.CVal.percentHeight(0.0910391f, pack));
		stack.add(table5);

		UiLabel lbT6 = new UiLabel(TR.get(Customization.TRKey.StrBuildOfferDescr1), Const.textColor);
		lbT6.setWrap(false, 0.5f);
		lbT6.setFontAutoSize(true);
		Table table6 = new Table();
		table6.add(lbT6).grow().top().right()
				.padTop(Utils.CVal.percentHeight(0.1286f, pack))
				.padRight(Utils.CVal.percentWidth(0.0333f, pack))
				.width(Utils.CVal.percentWidth(0.4031f, pack))
				.height(Utils.CVal.percentHeight(0.0411f, pack));
		stack.add(table6);

		UiLabel lbT7 = new UiLabel(TR.get(Customization.TRKey.StrBuildOfferDescr2), Const.textColor);
		lbT7.setWrap(false, 0.5f);
		lbT7.setFontAutoSize(true);
		Table table7 = new Table();
		table7.add(lbT7).grow().top()
				.padTop(Utils.CVal.percentHeight(0.214596f, pack))
				.width(Utils.CVal.percentWidth(0.812204f, pack))
				.height(Utils.CVal.percentHeight(0.0624404f, pack));
		stack.add(table7);

		UiLabel lbP = new UiLabel(TR.get(Customization.TRKey.StrBuildOfferDescr3), Const.textTitleColor);
		lbP.setWrap(false, 0.28f);
		lbP.setFontAutoSize(true);
		Table table8 = new Table();
		table8.add(lbP).grow().top()
				.padTop(Utils.CVal.percentHeight(0.605444f, pack))
				.width(Utils.CVal.percentWidth(0.794431f, pack))
				.height(Utils.CVal.percentHeight(0.0719733f, pack));
		stack.add(table8);

		Vector2[] rewardPos = {
				new Vector2(0.250954f, 0.727465f),
				new Vector2(0.250954f, 0.873319f),
				new Vector2(0.673940f, 0.727465f),
				new Vector2(0.673940f, 0.873319f),
		};
		String[] rewardTxt = {
				TR.get(Customization.TRKey.StrBuildOfferReward1),
				TR.get(Customization.TRKey.StrBuildOfferReward2),
				TR.get(Customization.TRKey.StrBuildOfferReward3),
				TR.get(Customization.TRKey.StrBuildOfferReward4),
		};
		if (offerType == Const.OfferType.BuildOffer1) {
			rewardTxt[0] = TR.get(Customization.TRKey.StrBuildOfferReward11);
			rewardTxt[1] = TR.get(Customization.TRKey.StrBuildOfferReward12);
			rewardTxt[2] = TR.get(Customization.TRKey.StrBuildOfferReward13);
			rewardTxt[3] = TR.get(Customization.TRKey.StrBuildOfferReward14);
		}
		// n and id advance together, so reward i is placed at rewardPos[i]: two rows in the left
		// column, then two in the right.
		for(int n = 0, id = 0; n < 4; n++, id++) {
			Vector2 vev = rewardPos[n];
			UiLabel lb = new UiLabel(rewardTxt[id], Const.textColor);
			lb.setWrap(true, 0.25f);
			lb.setFontAutoSize(true);
			Table table = new Table();
			table.add(lb).grow().top().left()
					.padTop(Utils.CVal.percentHeight(vev.y, pack))
					.padLeft(Utils.CVal.percentWidth(vev.x, pack))
					.width(Utils.CVal.percentWidth(0.213863f, pack))
					.height(Utils.CVal.percentHeight(0.0767398f, pack));
			stack.add(table);
		}

		// Zero extra offset: the last-chance badge sits at the top of the artwork.
		createLastChanse(stack, pack, 0.0f);
	}

	private void createEventOffer(Table leftTable, Widget parent) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_cats"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		UiLabel lbV = new UiLabel("x500%", Const.textTitleColor);
		lbV.setWrap(false, 0.6f);
		lbV.setFontAutoSize(true);
		Table table1 = new Table();
		table1.add(lbV).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.109785f, pack))
				.width(Utils.CVal.percentWidth(0.368765f, pack))
				.height(Utils.CVal.percentHeight(0.105416f, pack));
		stack.add(table1);

		m_labelTimer.setWrap(false, 0.4f);
		Table table2 = new Table();
		table2.add(m_labelTimer).grow().top().right()
				.padTop(Utils.CVal.percentHeight(0.0500874f, pack))
				.padRight(Utils.CVal.percentWidth(0.0982779f, pack))
				.width(Utils.CVal.percentWidth(0.333135f, pack))
				.height(Utils.CVal.percentHeight(0.0529994f, pack));
		stack.add(table2);

		m_labelTimerOver.setWrap(false, 0.4f);
		Table table3 = new Table();
		table3.add(m_labelTimerOver).grow().top().right()
				.padTop(Utils.CVal.percentHeight(0.0500874f, pack))
				.padRight(Utils.CVal.percentWidth(0.0982779f, pack))
				.width(Utils.CVal.percentWidth(0.333135f, pack))
				.height(Utils.CVal.percentHeight(0.0529994f, pack));
		stack.add(table3);
		m_labelTimerOver.setVisible(false);

		UiLabel lb1 = new UiLabel(TR.get(Customization.TRKey.StrWindowCatsOfferDescr1), Const.textColor);
		lb1.setWrap(true, 0.18f);
		Table table4 = new Table();
		table4.add(lb1).grow().top()
				.padTop(Utils.CVal.percentHeight(0.620268f, pack))
				.width(Utils.CVal.percentWidth(0.606295f, pack))
				.height(Utils.CVal.percentHeight(0.105416f, pack));
		stack.add(table4);

		UiLabel lb2 = new UiLabel("x" + Const.EventOfferAirdrop, Const.textColor);
		lb2.setWrap(false, 0.4f);
		lb2.setFontAutoSize(true);
		Table table6 = new Table();
		table6.add(lb2).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.916424f, pack))
				.padLeft(Utils.CVal.percentWidth(0.115796f, pack))
				.width(Utils.CVal.percentWidth(0.172803f, pack))
				.height(Utils.CVal.percentHeight(0.0588235f, pack));
		stack.add(table6);

		UiLabel lb5 = new UiLabel("" + Const.EventOfferGems, Const.textColor);
		lb5.setWrap(false, 0.4f);
		lb5.setFontAutoSize(true);
		Table table9 = new Table();
		table9.add(lb5).grow().top()
				.padTop(Utils.CVal.percentHeight(0.916424f, pack))
				.width(Utils.CVal.percentWidth(0.172803f, pack))
				.height(Utils.CVal.percentHeight(0.0588235f, pack));
		stack.add(table9);

		UiLabel lb6 = new UiLabel(TR.get(Customization.TRKey.StrWindowCatsOfferDescr2), Const.textColor);
		lb6.setWrap(false, 0.4f);
		lb6.setFontAutoSize(true);
		Table table10 = new Table();
		table10.add(lb6).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.916424f, pack))
				.padLeft(Utils.CVal.percentWidth(0.684976f, pack))
				.width(Utils.CVal.percentWidth(0.226247f, pack))
				.height(Utils.CVal.percentHeight(0.0588235f, pack));
		stack.add(table10);

		createLastChanse(stack, pack, 0.28f);
	}

	/**
	 * X2ProductionOffer shows "x500%", multiplier 2 and base resource amounts; X2ProductionOffer1
	 * shows "x1000%", multiplier 5 and doubled amounts.
	 */
	private void createX2ProductionOffer(Table leftTable, Widget parent, Const.OfferType offerType) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion(offerType == Const.OfferType.X2ProductionOffer ? "ui_offer_x2_speed_production" : "ui_offer_x2_speed_production1"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		m_labelTimer.setWrap(false, 0.4f);
		Table table3 = new Table();
		table3.add(m_labelTimer).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0519464f, pack))
				.padLeft(Utils.CVal.percentWidth(0.567206f, pack))
				.width(Utils.CVal.percentWidth(0.332346f, pack))
				.height(Utils.CVal.percentHeight(0.0585847f, pack));
		stack.add(table3);

		m_labelTimerOver.setWrap(false, 0.4f);
		Table table4 = new Table();
		table4.add(m_labelTimerOver).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0519464f, pack))
				.padLeft(Utils.CVal.percentWidth(0.567206f, pack))
				.width(Utils.CVal.percentWidth(0.332346f, pack))
				.height(Utils.CVal.percentHeight(0.0585847f, pack));
		stack.add(table4);
		m_labelTimerOver.setVisible(false);

		UiLabel lbT5 = new UiLabel(offerType == Const.OfferType.X2ProductionOffer ? "x500%" : "x1000%", Const.textTitleColor);
		lbT5.setWrap(false, 0.6f);
		Table table5 = new Table();
		table5.add(lbT5).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.110945f, pack))
				.padLeft(Utils.CVal.percentWidth(0.0141428f, pack))
				.width(Utils.CVal.percentWidth(0.302725f, pack))
				.height(Utils.CVal.percentHeight(0.110789f, pack));
		stack.add(table5);

		int mul = offerType == Const.OfferType.X2ProductionOffer ? 2 : 5;
		String k = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrX2ProductionOfferDescr2), mul);
		UiLabel lbT6 = new UiLabel(k, Const.textColor);
		lbT6.setWrap(false, 0.6f);
		lbT6.setFontAutoSize(true);
		Table table6 = new Table();
		table6.add(lbT6).grow().top()
				.padTop(Utils.CVal.percentHeight(0.275016f, pack))
				.width(Utils.CVal.percentWidth(0.800355f, pack))
				.height(Utils.CVal.percentHeight(0.0527842f, pack));
		stack.add(table6);

		Vector2[] positions = {
				new Vector2(0.234498f, 0.902456f), new Vector2(0.373716f, 0.902456f),
				new Vector2(0.515403f, 0.902456f), new Vector2(0.654127f, 0.902456f),
		};
		for(int n = 0; n < 4; n++) {
			String label;
			Vector2 vev = positions[n];
			int res;
			// This compares references, which for this array means n == 0: the first slot is food
			// and the other three use the general resource amount.
			if (vev == positions[0]) {
				res = Const.X2ProductionOfferResourceFoodNow;
			} else {
				res = Const.X2ProductionOfferResourceNow;
			}
			// For example, if the base amount were 100, X2ProductionOffer1 would show 200.
			if (offerType != Const.OfferType.X2ProductionOffer) res *= 2;
			label = String.format(Locale.ENGLISH, "%d", res);

			UiLabel lb = new UiLabel(label, Const.textColor);
			lb.setWrap(true, 0.6f);
			Table table = new Table();
			table.add(lb).grow().top().left()
					.padTop(Utils.CVal.percentHeight(vev.y, pack))
					.padLeft(Utils.CVal.percentWidth(vev.x, pack))
					.width(Utils.CVal.percentWidth(0.107227f, pack))
					.height(Utils.CVal.percentHeight(0.0411833f, pack));
			stack.add(table);
		}
		createLastChanse(stack, pack, 0.0f);
	}

	/**
	 * Shows the offer's hero with an animated idle sprite, a skill panel, resource icons and
	 * amounts scaled by resCount, and a chest count.
	 */
	private void createHeroUpgradeOffer(Table leftTable, Widget parent, WindowCraftBuild.HeroUpgradeOffer heroUpgradeOffer) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_hero"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		m_labelTimer.setWrap(false, 0.4f);
		Table table3 = new Table();
		table3.add(m_labelTimer).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0422883f, pack))
				.padLeft(Utils.CVal.percentWidth(0.566165f, pack))
				.width(Utils.CVal.percentWidth(0.331953f, pack))
				.height(Utils.CVal.percentHeight(0.048187f, pack));
		stack.add(table3);

		m_labelTimerOver.setWrap(false, 0.4f);
		Table table4 = new Table();
		table4.add(m_labelTimerOver).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0422883f, pack))
				.padLeft(Utils.CVal.percentWidth(0.566165f, pack))
				.width(Utils.CVal.percentWidth(0.331953f, pack))
				.height(Utils.CVal.percentHeight(0.048187f, pack));
		stack.add(table4);
		m_labelTimerOver.setVisible(false);

		UiLabel lbT5 = new UiLabel("x500%", Const.textTitleColor);
		lbT5.setWrap(false, 0.6f);
		Table table5 = new Table();
		table5.add(lbT5).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.128485f, pack))
				.padLeft(Utils.CVal.percentWidth(0.658547f, pack))
				.width(Utils.CVal.percentWidth(0.302367f, pack))
				.height(Utils.CVal.percentHeight(0.091126f, pack));
		stack.add(table5);

		Const.UnitInfo acUnit = Const.units.getInfo(heroUpgradeOffer.variant);
		UiLabel lbT8 = new UiLabel(TR.get(acUnit.strName).replace('\n', ' '), Const.textColor);
		lbT8.setWrap(false, 0.6f);
		lbT8.setFontAutoSize(true);
		Table table8 = new Table();
		table8.add(lbT8).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.278255f, pack))
				.padLeft(Utils.CVal.percentWidth(0.268508f, pack))
				.width(Utils.CVal.percentWidth(0.468047f, pack))
				.height(Utils.CVal.percentHeight(0.052958f, pack));
		stack.add(table8);

		Utils.Pair<String, String> pair = acUnit.getSkillDescr();
		int level = acUnit.getLevel();
		// Levels gained, at least 1. For example, offer level 7 over current level 5 gives 2, and
		// a current level of 8 gives -4, clamped to 1.
		level = Math.max(1, heroUpgradeOffer.level - level);
		WindowsNewCharacter.Spec spec = new WindowsNewCharacter.Spec(false, pair.snd, Const.specToStr(acUnit.specialization), acUnit.type, acUnit.getLevel(), acUnit.getSkillValue(), level, true);
		Table table9 = new Table();
		table9.add(spec).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.360986f, pack))
				.padLeft(Utils.CVal.percentWidth(0.103306f, pack))
				.width(Utils.CVal.percentWidth(0.479882f, pack))
				.height(Utils.CVal.percentHeight(0.305821f, pack));
		stack.add(table9);

		String ico = acUnit.dataName;
		UiImageAnimation animation = new UiImageAnimation(ico, false, false, null);

		animation.start("idle_down", true);
		animation.setFlip(true, false);
		animation.setScaling(Scaling.fit);
		animation.setAlign(Align.top);
		// The "regular" Spine skin is applied only when the skeleton defines one; otherwise the
		// default skin stays.
		Skin skin = animation.getSkeleton().getData().findSkin("regular");
		if (skin != null) animation.getSkeleton().setSkin(skin);

		Table table = new Table();
		table.add(animation).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.400763f, pack))
				.padLeft(Utils.CVal.percentWidth(0.661243f, pack))
				.width(Utils.CVal.percentWidth(0.231361f, pack))
				.height(Utils.CVal.percentHeight(0.239027f, pack));
		stack.add(table);

		UiLabel lb3 = new UiLabel(TR.get(Customization.TRKey.StrHeroUpgradeOfferDescr1), Const.textColor);
		lb3.setWrap(false, 0.6f);
		Table table3b = new Table();
		table3b.add(lb3).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.754038f, pack))
				.padLeft(Utils.CVal.percentWidth(0.385892f, pack))
				.width(Utils.CVal.percentWidth(0.515385f, pack))
				.height(Utils.CVal.percentHeight(0.043416f, pack));
		stack.add(table3b);

		Table tableGold = new Table();
		tableGold.add(genResGold(pack, "ui_control_gold_icon_huge")).grow().top().left()
				.padLeft(Utils.CVal.percentWidth(0.659961f, pack))
				.padTop(Utils.CVal.percentHeight(0.806775f, pack))
				.width(Utils.CVal.percentWidth(0.113018f, pack))
				.height(Utils.CVal.percentHeight(0.091126f, pack));
		stack.add(tableGold);

		Table tableOre = new Table();
		tableOre.add(genResGold(pack, "ui_control_ore_icon_huge")).grow().top().left()
				.padLeft(Utils.CVal.percentWidth(0.798817f, pack))
				.padTop(Utils.CVal.percentHeight(0.806775f, pack))
				.width(Utils.CVal.percentWidth(0.113018f, pack))
				.height(Utils.CVal.percentHeight(0.091126f, pack));
		stack.add(tableOre);

		UiLabel lb4 = new UiLabel("x" + heroUpgradeOffer.chest, Const.textColor);
		lb4.setWrap(false, 0.7f);
		lb4.setFontAutoSize(true);
		Table table4b = new Table();
		table4b.add(lb4).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.938517f, pack))
				.padLeft(Utils.CVal.percentWidth(0.158081f, pack))
				.width(Utils.CVal.percentWidth(0.113018f, pack))
				.height(Utils.CVal.percentHeight(0.033874f, pack));
		stack.add(table4b);

		Vector2[] positions = {
				new Vector2(0.383591f, 0.900614f), new Vector2(0.521986f, 0.900614f),
				new Vector2(0.663341f, 0.900614f), new Vector2(0.802723f, 0.900614f),
		};
		for(int n = 0; n < 4; n++) {
			String label;
			Vector2 vev = positions[n];
			int res;
			// First slot is food; all four amounts are multiplied by the offer's resCount.
			if (vev == positions[0]) {
				res = Const.HeroUpgradeOfferResourceFoodNow * heroUpgradeOffer.resCount;
			} else {
				res = Const.HeroUpgradeOfferResourceNow * heroUpgradeOffer.resCount;
			}
			label = String.format(Locale.ENGLISH, "%d", res);
			UiLabel lb = new UiLabel(label, Const.textColor);
			lb.setWrap(true, 0.6f);
			Table table10 = new Table();
			table10.add(lb).grow().top().left()
					.padTop(Utils.CVal.percentHeight(vev.y, pack))
					.padLeft(Utils.CVal.percentWidth(vev.x, pack))
					.width(Utils.CVal.percentWidth(0.107101f, pack))
					.height(Utils.CVal.percentHeight(0.033874f, pack));
			stack.add(table10);
		}
		createLastChanse(stack, pack, 0.0f);
	}

	/**
	 * Builds a scaled icon whose atlas region name is the prefix plus the default resource value
	 * clamped to 0..4. For example, a value of 7 turns "ui_gold_icon_medium" into
	 * "ui_gold_icon_medium4".
	 */
	private Table genResGold(Widget parent, String filename) {
		int res = MathUtils.clamp(Customization.getDefaultRes(), 0, 4);
		Image gold = new Image(Customization.getAtlas("static_ui").findRegion(filename + res));
		gold.setScaling(Scaling.fit);

		Table table = new Table();
		Vector2 crGold = Utils.sizeRate(gold, parent);
		table.add(gold).grow()
				.width(Utils.CVal.percentWidth(crGold.x, parent))
				.height(Utils.CVal.percentHeight(crGold.y, parent));
		return table;
	}

	/**
	 * Rewarded-video offers share one background and description; only the icon changes with the
	 * type. A non-rewarded type reaching the switch throws IllegalStateException.
	 */
	private void createRvOff(Table leftTable, Widget parent) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		Table table2 = new Table();
		stack.add(table2);

		String ico;
		switch(m_offerType) {
			case RvPlane: ico = "ui_offer_icon_reward_plane"; break;
			case RvCow: ico = "ui_offer_icon_reward_cow"; break;
			case RvX2Speed: ico = "ui_offer_icon_reward_boost"; break;
			case RvX5Speed: ico = "ui_offer_icon_reward_boost5"; break;
			case RvExtraWorker: ico = "ui_offer_icon_extra_worker_character"; break;
			case RvInvite: ico = "ui_offer_icon_reward_invite"; break;
			case RvSkill: ico = "ui_button_upgrade2"; break;
			case RvAirdrop: ico = "ui_cargo_ad"; break;
			case Rv5Invite: ico = "ui_offer_icon_reward_invite5"; break;
			case RvFastProduction: ico = "ui_offer_icon_reward_production"; break;
			case RvFastBuild: ico = "ui_offer_icon_reward_craft"; break;
			case RvCapacityStorage: ico = "ui_offer_icon_reward_capacity_storage"; break;
			case RvFullStorage: ico = "ui_offer_icon_reward_full_storage"; break;
			default: throw new IllegalStateException("Unexpected value: " + m_offerType);
		}
		Image icon = new Image(Customization.getAtlas("static_ui").findRegion(ico));

		// The icon is sized and placed relative to the background image rather than the window, so
		// it scales with the artwork.
		Vector2 crIcon = Utils.sizeRate(icon, pack);
		table2.add(icon).grow().bottom()
				.width(Utils.CVal.percentWidth(crIcon.x, pack))
				.height(Utils.CVal.percentHeight(crIcon.y, pack));

		table2.row();
		UiLabel lbT = new UiLabel(TR.get(Customization.TRKey.StrRvOfferDescr), Const.textColor);
		lbT.setWrap(true, 0.25f);
		table2.add(lbT).grow().width(Utils.CVal.percentWidth(0.9f, pack)).height(Utils.CVal.percentHeight(0.33f, pack));
	}

	/**
	 * Passive income artwork with a "x300%" banner, two descriptions, four amounts with food
	 * first, and gold and ore icons; it has no timer and no last-chance badge.
	 */
	private void createPassiveIncomeOffer(Table leftTable, Widget parent) {
		Stack stack = new Stack();

		Image pack = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_passive_income"));
		pack.setScaling(Scaling.fit);
		stack.add(pack);

		Vector2 crRes = Utils.sizeRate(pack, parent);
		leftTable.add(stack).grow()
				.width(Utils.CVal.percentWidth(crRes.x, parent))
				.height(Utils.CVal.percentHeight(crRes.y, parent));

		UiLabel lbV = new UiLabel("x300%", Const.textTitleColor);
		lbV.setWrap(false, 0.6f);
		Table table1 = new Table();
		table1.add(lbV).grow().top().left()
				.padTop(Utils.CVal.percentHeight(0.0294741f, pack))
				.padLeft(Utils.CVal.percentWidth(0.0138231f, pack))
				.width(Utils.CVal.percentWidth(0.296801f, pack))
				.height(Utils.CVal.percentHeight(0.097201f, pack));
		stack.add(table1);

		UiLabel lbT6 = new UiLabel(TR.get(Customization.TRKey.StrPassiveIncomeOfferDescr1), Const.textColor);
		lbT6.setWrap(false, 0.5f);
		lbT6.setFontAutoSize(true);
		Table table6 = new Table();
		table6.add(lbT6).grow().top()
				.padTop(Utils.CVal.percentHeight(0.171311f, pack))
				.width(Utils.CVal.percentWidth(0.800355f, pack))
				.height(Utils.CVal.percentHeight(0.0513995f, pack));
		stack.add(table6);

		UiLabel lbT7 = new UiLabel(TR.get(Customization.TRKey.StrPassiveIncomeOfferDescr2), Const.textTitleColor);
		lbT7.setWrap(true, 0.23f);
		Table table7 = new Table();
		table7.add(lbT7).grow().top()
				.padTop(Utils.CVal.percentHeight(0.701846f, pack))
				.width(Utils.CVal.percentWidth(0.5894f, pack))
				.height(Utils.CVal.percentHeight(0.0803f, pack));
		stack.add(table7);

		Vector2[] positions = {
				new Vector2(0.234992f, 0.917727f), new Vector2(0.373982f, 0.917727f),
				new Vector2(0.515707f, 0.917727f), new Vector2(0.654241f, 0.917727f),
		};
		for(int n = 0; n < 4; n++) {
			String label;
			Vector2 vev = positions[n];
			int res;
			if (vev == positions[0]) {
				res = Const.PassiveIncomeOfferResourceFoodNow;
			} else {
				res = Const.PassiveIncomeOfferResourceNow;
			}
			label = String.format(Locale.ENGLISH, "%d", res);

			UiLabel lb = new UiLabel(label, Const.textColor);
			lb.setWrap(true, 0.6f);
			Table table2 = new Table();
			table2.add(lb).grow().top().left()
					.padTop(Utils.CVal.percentHeight(vev.y, pack))
					.padLeft(Utils.CVal.percentWidth(vev.x, pack))
					.width(Utils.CVal.percentWidth(0.107227f, pack))
					.height(Utils.CVal.percentHeight(0.0361323f, pack));
			stack.add(table2);
		}

		Table table3 = new Table();
		table3.add(genResGold(pack, "ui_control_gold_icon_huge")).grow().top().left()
				.padLeft(Utils.CVal.percentWidth(0.511256f, pack))
				.padTop(Utils.CVal.percentHeight(0.814928f, pack))
				.width(Utils.CVal.percentWidth(0.113152f, pack))
				.height(Utils.CVal.percentHeight(0.097201f, pack));
		stack.add(table3);

		Table table4 = new Table();
		table4.add(genResGold(pack, "ui_control_ore_icon_huge")).grow().top().left()
				.padLeft(Utils.CVal.percentWidth(0.650869f, pack))
				.padTop(Utils.CVal.percentHeight(0.814928f, pack))
				.width(Utils.CVal.percentWidth(0.113152f, pack))
				.height(Utils.CVal.percentHeight(0.097201f, pack));
		stack.add(table4);
	}

	@Override
	protected void butCloseClick() {
		// The base close runs first. Then a last-chance offer reports its ordinal through the
		// callback, and each tutorial popup stores a boolean under its own key.
		super.butCloseClick();
		if (m_flagLastChance) {
			m_callback.action(Customization.IdElement.EWindowOffer, Element.EventType.Click, new Variant(m_offerType.ordinal()), new Variant());
		}
		if (m_offerType == Const.OfferType.PopupBonfireTutor) {
			Const.UnitInfo.putBoolean("KeyTutorWinter", true);
		}
		if (m_offerType == Const.OfferType.PopupMGWoodcutterTutor) {
			Const.UnitInfo.putBoolean("KeyTutorWoodcutter", true);
		}
		if (m_offerType == Const.OfferType.PopupMGDungeonTutor) {
			Const.UnitInfo.putBoolean("KeyTutorDungeon", true);
		}
		if (m_offerType == Const.OfferType.PopupMGDungeonTutorRoom2) {
			Const.UnitInfo.putBoolean("KeyTutorDungeonRoom2", true);
		}
	}

	/**
	 * Marks the offer as changed, so the next create() rebuilds and reprices the buttons even for
	 * the same type.
	 */
	public void setItemPrice(Map<String, String> items) {
		m_priceItems = items;
		setFlagChangeOffer();
	}

	public void setFlagChangeOffer() {
		m_flagChangedOffer = true;
	}

	/**
	 * Updates the timer at once if this offer is on screen; otherwise the text is queued for
	 * initContent. A null time hides the timer.
	 */
	public void setOffer(Const.OfferType offerType, String time) {
		if (m_offerType == offerType) {
			setOffer(time);
		} else {
			m_timeItems.put(offerType, time);
		}
	}
	private void setOffer(String time) {
		// Null hides the label and leaves its old text; a string shows it and replaces the text.
		m_labelTimer.setVisible(time != null);
		if (time != null) m_labelTimer.setText(time);
	}

	/**
	 * Turns on last-chance mode at once for the shown offer; otherwise the type is queued and used
	 * up by the offer's next initContent.
	 */
	public void setLastChance(Const.OfferType offerType) {
		if (m_offerType == offerType) {
			setLastChance(true);
		} else {
			m_lastChanceItems.add(offerType);
		}
	}
	/**
	 * Switches between the countdown and the zeroed timer plus badge: true hides m_labelTimer and
	 * shows m_labelTimerOver and the badge, false does the reverse.
	 */
	private void setLastChance(boolean lastChance) {
		m_flagLastChance = lastChance;
		m_labelTimer.setVisible(!m_flagLastChance);
		m_labelTimerOver.setVisible(m_flagLastChance);
		m_tableLastChanse.setVisible(m_flagLastChance);
	}

	public Const.ShopType getShopType() {
		return getShopType(m_offerType);
	}
	/**
	 * Maps an offer to the shop type used for billing. Tutorial, info and offerwall popups get
	 * null, which makes createButton leave their buttons without an item.
	 */
	public Const.ShopType getShopType(Const.OfferType offerType) {
		//noinspection EnhancedSwitchMigration
		switch(offerType) {
			case StarterPack: return Const.ShopType.StarterPack;
			case StarterPack1: return Const.ShopType.StarterPack1;
			case PremiumPack: return Const.ShopType.PremiumPackMonth;
			case NoAdsForced: return Const.ShopType.AdsForced;
			case MetalOffer: return Const.ShopType.MetalOffer;
			case X2ProductionOffer: return Const.ShopType.X2ProductionOffer;
			case X2ProductionOffer1: return Const.ShopType.X2ProductionOffer1;
			case HeroUpgradeOffer: {
				// Prices 2 to 5 pick matching tiers; any other value, including the initial -1,
				// gives HeroUpgradeOffer1.
				switch (m_offerPrice) {
					case 5:
						return Const.ShopType.HeroUpgradeOffer5;
					case 4:
						return Const.ShopType.HeroUpgradeOffer4;
					case 3:
						return Const.ShopType.HeroUpgradeOffer3;
					case 2:
						return Const.ShopType.HeroUpgradeOffer2;
					default:
						return Const.ShopType.HeroUpgradeOffer1;
				}
			}
			case PassiveIncomeOffer: return Const.ShopType.PassiveIncomeOffer;
			case BuildOffer: return Const.ShopType.BuildOffer;
			case BuildOffer1: return Const.ShopType.BuildOffer1;
			case BuildOffer4: return Const.ShopType.BuildOffer4;
			case EventOffer: return Const.ShopType.EventOffer;
			case RvPlane: return Const.ShopType.RvPlane;
			case RvCow: return Const.ShopType.RvCow;
			case RvX2Speed: return Const.ShopType.RvX2Speed;
			case RvX5Speed: return Const.ShopType.RvX5Speed;
			case RvExtraWorker: return Const.ShopType.RvExtraWorker;
			case RvInvite: return Const.ShopType.RvInvite;
			case RvSkill: return Const.ShopType.RvSkill;
			case RvAirdrop: return Const.ShopType.RvAirdrop;
			case Rv5Invite: return Const.ShopType.Rv5Invite;
			case RvFastProduction: return Const.ShopType.RvFastProduction;
			case RvFastBuild: return Const.ShopType.RvFastBuild;
			case RvCapacityStorage: return Const.ShopType.RvCapacityStorage;
			case RvFullStorage: return Const.ShopType.RvFullStorage;
		}
		return null;
	}

	public boolean isTrigger() {
		return m_isTrigger;
	}

	/**
	 * Decides whether the offer may show now and, if so, records now as its last time, so each
	 * true result starts a new interval. The interval is multiplied by 1000 before it is compared
	 * with a millisecond difference, so the Const values are in seconds. A key never stored reads
	 * as 0, so the first check passes.
	 */
	public boolean checkInterval(Const.OfferType offerType) {
		long milsec;
		String tag = lastVisibleTimeKey(offerType);
		//noinspection EnhancedSwitchMigration
		switch(offerType) {
			case StarterPack1: milsec = Const.StarterPackOfferTimeInterval; break;
			case PremiumPack: milsec = Const.PremiumPackOfferTimeInterval; break;
			case NoAdsForced: milsec = Const.NoAdsOfferTimeInterval; break;

			case X2ProductionOffer:
			case X2ProductionOffer1: milsec = Const.X2ProductionOfferTimeInterval; break;

			case HeroUpgradeOffer: milsec = Const.HeroUpgradeOfferTimeInterval; break;

			// Passive income is never throttled, and its timestamp is never written here.
			case PassiveIncomeOffer: return true;

			case BuildOffer: milsec = Const.BuildOfferTimeInterval; break;
			case BuildOffer1: milsec = Const.BuildOfferTimeInterval; break;
			case BuildOffer4: milsec = Const.BuildOfferTimeInterval; break;
			case EventOffer: milsec = Const.EventOfferTimeInterval; break;
			case OfferwallTry: milsec = Const.OfferwallTryTimeInterval; break;

			case RvPlane: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvCow: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvX2Speed: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvX5Speed: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvExtraWorker: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvInvite: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvSkill: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvAirdrop: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case Rv5Invite: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvFastProduction: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvFastBuild: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvCapacityStorage: milsec = Const.RvNoAdsOfferTimeInterval; break;
			case RvFullStorage: milsec = Const.RvNoAdsOfferTimeInterval; break;

			// Offers without an interval, such as StarterPack and the popups, pass whenever any
			// time has passed since the stored stamp.
			default: milsec = 0; break;
		}
		long now = TimeUtils.millis();
		// For example, an interval of 3600 stored at 1,000,000 ms fails at 4,500,000 ms (3,500,000
		// is not over 3,600,000) and passes after 4,600,000 ms. All rewarded-video offers share
		// one key, so a pass for one delays every one of them.
		if ((now - Const.UnitInfo.getLong(tag, 0)) > milsec * 1000) {
			Const.UnitInfo.putLong(tag, now);
			return true;
		}
		return false;
	}

	/**
	 * The key of an offer's stored timestamp. All rewarded-video offers share one timestamp.
	 */
	private static String lastVisibleTimeKey(Const.OfferType offerType) {
		switch (offerType) {
			case RvPlane:
			case RvCow:
			case RvX2Speed:
			case RvX5Speed:
			case RvExtraWorker:
			case RvInvite:
			case RvSkill:
			case RvAirdrop:
			case Rv5Invite:
			case RvFastProduction:
			case RvFastBuild:
			case RvCapacityStorage:
			case RvFullStorage: return OFFER_LAST_VISIBLE_TIME + "RvNoAds";
			// Every other offer gets its own key, built from the prefix and the enum's string
			// form.
			default: return OFFER_LAST_VISIBLE_TIME + offerType;
		}
	}

	/**
	 * Storing 0 under the key checkInterval reads for this offer makes its next checkInterval
	 * pass; rewarded-video offers use their shared key. Any queued
	 * last-chance flag is dropped too. If this offer is on screen, it goes back to the normal
	 * timer.
	 */
	public void resetInterval(Const.OfferType offerType) {
		// Zero is older than any interval, so the next checkInterval passes and writes a fresh
		// timestamp.
		Const.UnitInfo.putLong(lastVisibleTimeKey(offerType), 0);
		//noinspection SuspiciousMethodCalls
		m_lastChanceItems.remove(offerType);
		if (m_offerType == offerType) {
			// Only the on-screen offer needs a visual reset; for others, removing the queued flag
			// is enough.
			setLastChance(false);
		}
	}
}
