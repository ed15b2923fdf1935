/*
 * Builds a libGDX scene2d shop window: a background panel stacked with a tab row, a close button
 * and a content area that switches between a character panel and an airdrop panel. Each panel is a
 * flick-scrolling grid of item cards, two per row, laid out again whenever the panel's size
 * changes. setItemPrice gives each card its price and purchase key, chosen by position in
 * Customization.BillingItems. A card asks the game menu to buy only after it has a purchase key.
 * Closing is reported through the callback from setUiCallback, which must be set before the close
 * button is clicked.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class ShopWindow extends Table implements Element.ActionSender
{
	/**
	 * Null until setUiCallback runs; a close click before that throws NullPointerException in the
	 * click listener.
	 */
	protected Element.UiCallback m_callback;
	private final Image m_imageBg;
	private final Image m_imageIcon;
	private final UiLabel m_labelMessage;
	private final Table m_tableMessage;

	private final UiScrollPanel m_panelCharacter;
	private final UiScrollPanel m_panelAirdrop;
	/**
	 * Cleared and refilled by setContent, while both panels stay in fields, so their cards and
	 * prices survive tab switches.
	 */
	private final Table m_tableContentHelper;

	private final TabButton m_tabButtonCharacter;
	private final TabButton m_tabButtonAirdrop;


	public static class UiScrollPanel extends ScrollPane
	{
		private final Table m_mainTable = new Table();
		/**
		 * Keyed by card type so setItemPrice can find a card directly; the list keeps the display
		 * order for layout.
		 */
		private final Map<Const.ShopType, ScrollItem> m_mapItems;
		private final ArrayList<ScrollItem> m_items;

		@Override
		protected void sizeChanged ()
		{
			super.sizeChanged();

			// may run from the ScrollPane constructor before the fields are initialized
			if (m_mainTable != null)
			{
				// Worked example: a panel 1000 wide gives cards 450 wide and 450 × 1.2917 ≈ 581
				// high, with a 20-high gap row, so two cards fill 90% of the width.
				final float itemWidth = getWidth() * 0.45f;
				final float heightK = 1.2917f;
				final float itemHeight = itemWidth * heightK;
				final float dY = getWidth() * 0.02f;

				m_mainTable.clearChildren();
				// The counter starts at 1, so a row break and a spacer row follow every second
				// card: the two character cards make one row, and the six airdrop cards make three
				// rows.
				int c = 1;
				for (ScrollItem item : m_items)
				{
					m_mainTable.add(item).top().grow().height(itemHeight).width(itemWidth);
					if (c % 2 == 0)
					{
						m_mainTable.row();
						m_mainTable.add(new Table()).height(dY);
						m_mainTable.row();
					}
					c ++;
				}
			}
		}

		public UiScrollPanel(ScrollItem[] items)
		{
			// The actor is set after construction because sizeChanged can run inside the
			// ScrollPane constructor, before m_mainTable exists.
			super(null);

			setActor(m_mainTable);
			setFlickScroll(true);
			// Touches that move less than 15 pixels stay taps and do not start flick scrolling, so
			// buy buttons can still be pressed inside the scrolling list.
			setFlickScrollTapSquareSize(15);

			m_mapItems = new HashMap<>();
			m_items = new ArrayList<>();
			for (ScrollItem item : items)
			{
				m_mapItems.put(item.getType(), item);
				m_items.add(item);
			}
		}

		public static class ScrollItem extends Stack
		{
			/**
			 * Lets the anonymous click listener read this card's current m_itemName, which
			 * setPrice can change after the listener is attached.
			 */
			private ScrollItem m_this;
			private String m_itemName;
			private Const.ShopType m_itemType;

			private final UiLabel m_labelTitle;
			private final UiTextButton m_butAction;

			public ScrollItem(Const.ShopType itemType)
			{
				m_this = this;
				m_itemName = null;

				m_itemType = itemType;

				String titleStr;
				// Icon size is given as a fraction of the card background; character cards keep
				// 41.51% width but drop to 33.22% height, and airdrop cards widen to 74% and keep
				// 56% height.
				float imageWidthPercent = 0.4151f;
				float imageHeightPercent = 0.56f;
				String iconImageName;
				switch (m_itemType)
				{
				case Character_1:
					titleStr = TR.get(Customization.TRKey.StrCharacter1);
					iconImageName = "ui_character1";
					imageHeightPercent = 0.3322f;
					break;
				case Character_2:
					titleStr = TR.get(Customization.TRKey.StrCharacter2);
					iconImageName = "ui_character2";
					imageHeightPercent = 0.3322f;
					break;
				case Airdrop_1:
					titleStr = TR.get(Customization.TRKey.StrAirdrops1);
					iconImageName = "ui_cargo1";
					imageWidthPercent = 0.74f;
					break;
				case Airdrop_5:
					titleStr = TR.get(Customization.TRKey.StrAirdrops5);
					iconImageName = "ui_cargo5";
					imageWidthPercent = 0.74f;
					break;
				case Airdrop_12:
					titleStr = TR.get(Customization.TRKey.StrAirdrops12);
					iconImageName = "ui_cargo12";
					imageWidthPercent = 0.74f;
					break;
				case Airdrop_30:
					titleStr = TR.get(Customization.TRKey.StrAirdrops30);
					iconImageName = "ui_cargo30";
					imageWidthPercent = 0.74f;
					break;
				case Airdrop_75:
					titleStr = TR.get(Customization.TRKey.StrAirdrops75);
					iconImageName = "ui_cargo75";
					imageWidthPercent = 0.74f;
					break;
				case Airdrop_200:
					titleStr = TR.get(Customization.TRKey.StrAirdrops200);
					iconImageName = "ui_cargo200";
					imageWidthPercent = 0.74f;
					break;
				default:
					// Any Const.ShopType without a case here cannot be made into a card.
					throw new IllegalStateException("Unexpected value: " + m_itemType);
				}
				TextureAtlas atlas = Customization.getAtlas("static_ui");
				Image imageBG = new Image(atlas.findRegion("ui_shop_item_bg"));
				imageBG.setScaling(Scaling.fit);
				m_labelTitle = new UiLabel(titleStr, Const.textColor);
				m_labelTitle.setWrap(true, 0.4f);
				m_labelTitle.setAlignment(Align.topLeft);
				Table textTable = new Table();
				// All padding is a fraction of the background image, so the title sits in a strip
				// 6% from the top and 79% from the bottom and scales with the card.
				textTable.add(m_labelTitle).grow().left()
						.padLeft(Utils.CVal.percentWidth(0.13f, imageBG)).padBottom(Utils.CVal.percentHeight(0.79f, imageBG))
						.padRight(Utils.CVal.percentWidth(0.04f, imageBG)).padTop(Utils.CVal.percentHeight(0.06f, imageBG));

				final Image imageIcon = new Image(atlas.findRegion(iconImageName));
				imageIcon.setScaling(Scaling.fit);
				final Table imageTable = new Table();
				imageTable.add(imageIcon).expand()
						.padBottom(Utils.CVal.percentHeight(0.1324f, imageBG))
						.width(Utils.CVal.percentWidth(imageWidthPercent, imageBG))
						.height(Utils.CVal.percentHeight(imageHeightPercent, imageBG));

				// Shows "---" until setPrice runs; clicks are ignored while m_itemName is null.
				m_butAction = new UiShopButton("---", Const.textTitleColor);
				m_butAction.addListener(new ClickListener()
				{
					@Override
					public void clicked(InputEvent event, float x, float y)
					{
						if (m_this.m_itemName != null)
						{
							Customization.get().getGameMenu().buyItem(m_this.m_itemName);
						}
					}
				});
				final Table actionTable = new Table();
				actionTable.add(m_butAction).grow()
						.padTop(Utils.CVal.percentHeight(0.72f, imageBG))
						.width(Utils.CVal.percentWidth(0.8583f, imageBG))
						.height(Utils.CVal.percentHeight(0.2649f, imageBG));

				// The Stack gives every child the same bounds and draws them in this order, so the
				// title ends up on top and each child table places its content through percentage
				// padding.
				add(imageBG);
				add(imageTable);
				add(actionTable);
				add(textTable);
			}

			public Const.ShopType getType()
			{
				return m_itemType;
			}

			/**
			 * Sets both the visible price and the key sent to buyItem, so a card becomes buyable
			 * only through this call.
			 */
			public void setPrice(String price, String itemName)
			{
				m_butAction.setText(price);
				m_itemName = itemName;
			}

		}
	}


	public ShopWindow()
	{
		TextureAtlas atlas = Customization.getAtlas("static_ui");

		m_imageBg = new Image(atlas.findRegion("ui_panel"));
		m_imageBg.setScaling(Scaling.fit);

		final UiButton buttonClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
		buttonClose.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				m_callback.action(Customization.IdElement.EButCloseWindow,
						Element.EventType.Click, new Variant(), new Variant());
			}
		});

		Table closeTable = new Table();
		// A 91% top pad pushes the close button to the bottom edge of the panel.
		closeTable.add(buttonClose).grow()
				.padTop(Utils.CVal.percentHeight(0.91f, m_imageBg))
				.width(Utils.CVal.percentWidth(0.126f, m_imageBg))
				.height(Utils.CVal.percentHeight(0.073f, m_imageBg));

		m_imageIcon = new Image();
		m_imageIcon.setScaling(Scaling.fit);

		m_labelMessage = new UiLabel("", Const.textColor);
		m_labelMessage.setWrap(true, 0.18f);
		m_labelMessage.setAlignment(Align.left);

		m_tableMessage = new Table();
		// An empty 2%-wide cell leaves a gap before the header icon.
		m_tableMessage.add(new Table())
				.width(Utils.CVal.percentWidth(0.02f, m_imageBg));
		m_tableMessage.add(m_imageIcon).grow()
				.width(Utils.CVal.percentWidth(0.1f, m_imageBg))
				.height(Utils.CVal.percentHeight(0.049f, m_imageBg));
		m_tableMessage.add(m_labelMessage).grow()
				.width(Utils.CVal.percentWidth(0.8f, m_imageBg))
				.height(Utils.CVal.percentHeight(0.07f, m_imageBg));


		UiScrollPanel.ScrollItem itemsCharacter[] = {
				new UiScrollPanel.ScrollItem(Const.ShopType.Character_1),
				new UiScrollPanel.ScrollItem(Const.ShopType.Character_2),
		};
		UiScrollPanel.ScrollItem itemsAirdrop[] = {
				new UiScrollPanel.ScrollItem(Const.ShopType.Airdrop_1),
				new UiScrollPanel.ScrollItem(Const.ShopType.Airdrop_5),
				new UiScrollPanel.ScrollItem(Const.ShopType.Airdrop_12),
				new UiScrollPanel.ScrollItem(Const.ShopType.Airdrop_30),
				new UiScrollPanel.ScrollItem(Const.ShopType.Airdrop_75),
				new UiScrollPanel.ScrollItem(Const.ShopType.Airdrop_200),
		};
		m_panelCharacter = new UiScrollPanel(itemsCharacter);
		m_panelAirdrop = new UiScrollPanel(itemsAirdrop);

		m_tableContentHelper = new Table();

		final Table tableContent = new Table();
		tableContent.add(m_tableContentHelper).grow()
				.padBottom(Utils.CVal.percentHeight(0.115f, m_imageBg))
				.padTop(Utils.CVal.percentHeight(0.105f, m_imageBg))
				.width(Utils.CVal.percentWidth(0.94f, m_imageBg))
				.height(Utils.CVal.percentHeight(0.775f, m_imageBg))
			;

		m_tabButtonCharacter = new TabButton(ShopType.Character);
		m_tabButtonAirdrop = new TabButton(ShopType.Airdrop);

		// The tab whose content is shown is set to false and the other to true; this pairing
		// matches the setContent call below, and the click listeners and show use it too.
		m_tabButtonCharacter.setDown(true);
		m_tabButtonAirdrop.setDown(false);

		setContent(ShopType.Airdrop);

		m_tabButtonCharacter.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Clicking the character tab sets it to false and the airdrop tab to true before
				// the content is swapped.
				m_tabButtonAirdrop.setDown(true);
				m_tabButtonCharacter.setDown(false);

				setContent(ShopType.Character);
			}
		});

		m_tabButtonAirdrop.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				m_tabButtonCharacter.setDown(true);
				m_tabButtonAirdrop.setDown(false);

				setContent(ShopType.Airdrop);
			}
		});

		final Table tableTabs = new Table();
		{
			final Table tableTabsList = new Table();
			// An 89.6% bottom pad lifts the tab row to the top edge of the panel.
			tableTabs.add(tableTabsList).grow()
					.padBottom(Utils.CVal.percentHeight(0.896f, m_imageBg))
					.width(Utils.CVal.percentWidth(0.99f, m_imageBg))
					.height(Utils.CVal.percentHeight(0.103f, m_imageBg));
			tableTabsList.add(m_tabButtonCharacter).grow().right()
					.width(Utils.CVal.percentWidth(0.432f, m_imageBg))
					.height(Utils.CVal.percentHeight(0.103f, m_imageBg));
			tableTabsList.add(m_tabButtonAirdrop).grow().left()
					.width(Utils.CVal.percentWidth(0.432f, m_imageBg))
					.height(Utils.CVal.percentHeight(0.103f, m_imageBg));
		}
		Stack stack = new Stack();

		stack.add(m_imageBg);
		stack.add(tableTabs);

		stack.add(closeTable);
		stack.add(tableContent);

		add(stack).grow();
		// Sizes the window to its preferred size so it has a size even before a parent layout
		// runs.
		setSize(getPrefWidth(), getPrefHeight());
	}

	/**
	 * Rebuilds the content area as a header row (7.1% of panel height), a 0.7% spacer and the
	 * chosen panel (68%), then sets the header icon and text to match.
	 */
	private void setContent(ShopType type)
	{
		m_tableContentHelper.clearChildren();
		m_tableContentHelper.add(m_tableMessage).grow().height(Utils.CVal.percentHeight(0.071f, m_imageBg));
		m_tableContentHelper.row();
		m_tableContentHelper.add(new Table()).height(Utils.CVal.percentHeight(0.007f, m_imageBg));
		m_tableContentHelper.row();

		String test = "";
		String iconName = "";
		switch (type)
		{
		case Character:
			test = TR.get(Customization.TRKey.StrShopHeader);
			m_tableContentHelper.add(m_panelCharacter).grow().height(Utils.CVal.percentHeight(0.680f, m_imageBg));
			iconName = "ui_icon_bell";
			break;
		case Airdrop:
			test = TR.get(Customization.TRKey.StrShopAirdropsHeader);
			m_tableContentHelper.add(m_panelAirdrop).grow().height(Utils.CVal.percentHeight(0.680f, m_imageBg));
			iconName = "ui_icon_gift";
			break;
		default:
			throw new IllegalStateException("Unexpected value: " + type);
		}
		// The icon region is looked up in the atlas again on each call.
		m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(iconName)));
		m_labelMessage.setText(test);
	}

	/**
	 * Sets the tab states with the same pairing as the tab clicks, then rebuilds the content.
	 */
	public void show(ShopType type)
	{
		switch (type)
		{
		case Character:
			m_tabButtonCharacter.setDown(false);
			m_tabButtonAirdrop.setDown(true);
			break;
		case Airdrop:
			m_tabButtonCharacter.setDown(true);
			m_tabButtonAirdrop.setDown(false);
			break;
		}
		setContent(type);
	}

	/**
	 * For each BillingItems entry that has a price in the map, its index picks the card: 2 to 7 go
	 * to the airdrop cards from 1 up to 200, and 8 and 9 go to the two character cards. Other
	 * indices and keys missing from the map change nothing. For example, a price for the key at
	 * index 4 gives the Airdrop_12 card that price and makes that key its purchase key.
	 */
	public void setItemPrice(Map<String, String> itemPriceList)
	{
		// set prices
		for (int i=0 ; i<Customization.BillingItems.length ; i++)
		{
			final Utils.Pair pair = Customization.BillingItems[i];
			String price = itemPriceList.get(pair.fst);
			if (price != null)
			{
				switch (i)
				{
				case 2:
					m_panelAirdrop.m_mapItems.get(Const.ShopType.Airdrop_1).setPrice(price, (String) pair.fst);
					break;
				case 3:
					m_panelAirdrop.m_mapItems.get(Const.ShopType.Airdrop_5).setPrice(price, (String) pair.fst);
					break;
				case 4:
					m_panelAirdrop.m_mapItems.get(Const.ShopType.Airdrop_12).setPrice(price, (String) pair.fst);
					break;
				case 5:
					m_panelAirdrop.m_mapItems.get(Const.ShopType.Airdrop_30).setPrice(price, (String) pair.fst);
					break;
				case 6:
					m_panelAirdrop.m_mapItems.get(Const.ShopType.Airdrop_75).setPrice(price, (String) pair.fst);
					break;
				case 7:
					m_panelAirdrop.m_mapItems.get(Const.ShopType.Airdrop_200).setPrice(price, (String) pair.fst);
					break;
				case 8:
					m_panelCharacter.m_mapItems.get(Const.ShopType.Character_1).setPrice(price, (String) pair.fst);
					break;
				case 9:
					m_panelCharacter.m_mapItems.get(Const.ShopType.Character_2).setPrice(price, (String) pair.fst);
					break;
				}
			}
		}
	}

	@Override
	public void setUiCallback(Element.UiCallback callback)
	{
		m_callback = callback;
	}

	/**
	 * Chooses which tab and panel are shown; it is separate from Const.ShopType, which names
	 * single cards.
	 */
	public enum ShopType
	{
		Character,
		Airdrop,
	}

	private static class TabButton extends Table
	{
		private final Image m_imageBg;
		private final UiLabel m_label;
		private final Table m_tableLable;

		/**
		 * The label is not placed until setDown runs, so setDown must be called once before the
		 * tab shows its text.
		 */
		public TabButton(ShopType type)
		{
			String text;
			switch (type)
			{
			case Character:
				text = TR.get(Customization.TRKey.StrShop);
				break;
			case Airdrop:
				text = TR.get(Customization.TRKey.StrAirdropsShop);
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + type);
			}
			m_imageBg = new Image();
			m_imageBg.setScaling(Scaling.fit);
			m_label =  new UiLabel(text, Const.textTitleColor);
			m_tableLable = new Table();
			Stack stack = new Stack();

			stack.add(m_imageBg);
			stack.add(m_tableLable);

			add(stack).grow();
		}

		public void setDown(boolean down)
		{
			// True uses "ui_title0" with the label raised by a 50% bottom pad; false uses
			// "ui_title1" with a 23% pad. The label is removed and added again each time so that
			// its cell gets the new padding.
			final String imageName = down ? "ui_title0" : "ui_title1";
			m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(imageName)));
			final float padVertical = down ? 0.5f : 0.23f;
			m_tableLable.clearChildren();
			m_tableLable.add(m_label).grow()
					.padBottom(Utils.CVal.percentHeight(padVertical, m_imageBg))
					.width(Utils.CVal.percentWidth(0.9f, m_imageBg))
					.height(Utils.CVal.percentHeight(0.35f, m_imageBg));
		}
	}
}
