/*
 * Builds the craft-and-build window: a background image with a title, a close button and a
 * vertical scroll panel with one card per craftable object type, all laid out as fractions of the
 * background's size. Each card's button state comes from a per-type table of costs and
 * prerequisites indexed by the card's level, and may depend on other cards' current levels. A
 * tutorial message can be overlaid next to one card; while it shows, only that card's button and
 * not the close button responds. Selecting a card's Craft or Update button reports the card
 * through the item callback and then asks the UI callback to close the window.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.ui.CraftBuildWindow.UiScrollPanel.ScrollItem;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element.ActionSender;
import org.valrevo.utils.ui.Element.EventType;
import org.valrevo.utils.ui.Element.UiCallback;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

/**
 * Window widget that forwards close requests and item activations to callbacks set from outside;
 * setUiCallback must be called before the close button or any card button is clicked.
 */
public class CraftBuildWindow extends Table implements ActionSender
{
	/**
	 * Receives EButCloseWindow clicks from the close button and after a successful card
	 * activation.
	 */
	protected UiCallback m_callback;

	/**
	 * Holds the cards, their level data and the tutorial overlay; the window's public methods
	 * delegate to it.
	 */
	private final UiScrollPanel m_panel;

	/**
	 * Every padding and size is a fraction of the background image, so the title, close button and
	 * panel keep their place on the artwork at any scale.
	 */
	public CraftBuildWindow()
	{
		final Image bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg"));
		bg.setScaling(Scaling.fit);

		UiLabel title = new UiLabel(TR.get(TRKey.StrCraftAndBuild), Const.textTitleColor);
		title.setWrap(false, 0.6f);
		Table tableTitle = new Table();
		// The large bottom padding, 92.5% of the background height, pushes the title strip to the
		// top of the artwork.
		tableTitle.add(title).grow().padBottom(Utils.CVal.percentHeight(0.925f, bg)).width(Utils.CVal.percentWidth(0.8f, bg)).height(Utils.CVal.percentHeight(0.06f, bg));

		UiButton but = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
		but.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closing is blocked while a tutorial message is shown, so the player must act on
				// the tutorial card first.
				if(m_panel.m_tutorialMessage != null)
					return;
				m_callback.action(IdElement.EButCloseWindow, EventType.Click, new Variant(), new Variant());
			}
		});
		Table tableButClose = new Table();
		// Padding the top by 91% of the background height places the close button at the bottom
		// edge.
		tableButClose.add(but).grow().padTop(Utils.CVal.percentHeight(0.910f, bg)).width(Utils.CVal.percentWidth(0.126f, bg)).height(Utils.CVal.percentHeight(0.073f, bg));

		m_panel = new UiScrollPanel();
		Table tablePanel = new Table();
		// Leaves 10.5% at the top for the title and 11.5% at the bottom for the close button, so
		// the scroll area covers the middle of the artwork.
		tablePanel.add(m_panel).grow()	.padBottom(Utils.CVal.percentHeight(0.115f, bg))
										.padTop(Utils.CVal.percentHeight(0.105f, bg))
										.width(Utils.CVal.percentWidth(0.94f, bg))
										.height(Utils.CVal.percentHeight(0.775f, bg));		

		// Stack draws children in the order added, so the background is behind the title, button
		// and panel, and the panel is drawn last.
		Stack st = new Stack();
		st.add(bg);
		st.add(tableTitle);
		st.add(tableButClose);
		st.add(tablePanel);
		add(st).grow();


		// Gives the window its preferred size at once, so callers can position it before any
		// layout pass.
		setSize(getPrefWidth(), getPrefHeight());
	}

	/**
	 * Returns null for a type that has no card in the panel.
	 */
	public ScrollItem getItem(Const.ObjType type)
	{
		return m_panel.m_mapItems.get(type);
	}

	/**
	 * Returns the panel's own list in display order, not a copy, so changes to it change what the
	 * panel lays out.
	 */
	public ArrayList<ScrollItem> getItems()
	{
		return m_panel.m_items;
	}

	public void setItemCallback(CraftBuildCallback callback)
	{
		m_panel.m_itemCallback = callback;
	}

	/**
	 * Re-applies each card's stored level so its button is recomputed from the current levels of
	 * the cards it depends on; call this after any level changes.
	 */
	public void update()
	{
		for(ScrollItem item: m_panel.m_items)
			item.setLevel(item.getLevel());
	}

	public void showMessage(int spriteID, String message, Const.ObjType type)
	{
		m_panel.showMessage(spriteID, message, type);
	}

	/**
	 * Locks or unlocks every card; only the card identical to item gets the highlight flag.
	 */
	public void lock(boolean lock, ScrollItem item)
	{
		for(ScrollItem panelItem : m_panel.m_items)
			panelItem.lock(lock, panelItem == item);

	}

	/**
	 * Receives the card whose Craft or Update button was pressed.
	 */
	public static interface CraftBuildCallback
	{
		void itemActivate(ScrollItem item);
	}

	/**
	 * Scroll pane whose content is a Stack of two tables: the card list and, drawn above it, a
	 * table holding at most one tutorial message.
	 */
	public class UiScrollPanel extends ScrollPane
	{
		/**
		 * Requirement for one step of a card: wood and gold cost plus an optional object type that
		 * must already be at a given level.
		 */
		public class Dependence
		{
			public ObjType item;				// Требуемый объект			(например - Workbench) 
			public int level;					// Необходимый его уровень 	(например - 2)
			public int wood;					// Требуется дерево			(например - 30)
			public int gold;					// Требуется золото			(например - 130)

			public Dependence(int wood, int gold, ObjType item, int level)
			{
				this.wood = wood;
				this.gold = gold;
				this.item = item;
				this.level = level;
			}
			/**
			 * Cost-only step with no prerequisite; ObjType.None tells setLevel to skip the
			 * dependency check.
			 */
			public Dependence(int wood, int gold)
			{
				this.item = ObjType.None;
				this.level = 0;
				this.wood = wood;
				this.gold = gold;
			}
		}

		/**
		 * Set through CraftBuildWindow.setItemCallback; while it is null, card buttons do nothing
		 * beyond dismissing the tutorial.
		 */
		private CraftBuildCallback m_itemCallback;

		/**
		 * Type of the card the tutorial message points at and the only card whose button works
		 * while the message is shown.
		 */
		private ObjType m_tutorialItemType;

		private final Table m_mainTable = new Table();	
		private final Table m_tutorialTable = new Table();

		private UiTutorialMessage m_tutorialMessage;

		/**
		 * Per type, an array indexed by level: entry 0 is the cost of crafting, entry n the cost
		 * of upgrading from level n.
		 */
		private Map<ObjType, Dependence[]> m_mapLock;

		/**
		 * One card: background, level label, title, description, icon and an action button whose
		 * mode and cost setLevel sets.
		 */
		public class ScrollItem extends Stack
		{
			private ObjType m_itemType;
			private int m_wood;
			private int m_gold;
			private int m_level;
			/**
			 * Lets the click listener below pass the card itself, since inside the anonymous
			 * listener this refers to the listener.
			 */
			private ScrollItem m_this = this;
			
			private final UiLabel m_labelLevel;
			private final UiLabel m_labelDescrTitle;
			private final UiLabel m_labelDescr;
			private final UiUpdateButton m_butAction;

			/**
			 * The card starts at level 0, but its button has no content until setLevel is first
			 * called.
			 */
			public ScrollItem(ObjType type)
			{
				super();
				m_level = 0;
				m_itemType = type;

				String labelDescrTitle = Const.objToStr(m_itemType);
				String labelDescr = Const.objToDescr(m_itemType);
				String icon = Const.objToIcon(m_itemType);

				final Image back = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg2"));
				back.setScaling(Scaling.fit);

				m_labelLevel = new UiLabel("Lvl -", Const.textColor);
				m_labelLevel.setWrap(false, 0.5f);
				Table lvl = new Table();
				lvl.add(m_labelLevel).grow().padLeft(Utils.CVal.percentWidth(0.68f, back))
											.padBottom(Utils.CVal.percentHeight(0.86f, back));
											

				m_labelDescrTitle = new UiLabel(labelDescrTitle, Const.textColor);
				m_labelDescrTitle.setWrap(true, 0.4f);
				m_labelDescrTitle.setAlignment(Align.bottomLeft);
				Table titleTable = new Table();
				titleTable.add(m_labelDescrTitle).grow().padLeft(Utils.CVal.percentWidth(0.30f, back))
														.padBottom(Utils.CVal.percentHeight(0.75f, back))
														.padRight(Utils.CVal.percentWidth(0.03f, back))
														.padTop(Utils.CVal.percentHeight(0.10f, back));
				m_labelDescr = new UiLabel(labelDescr, Const.textColor);
				m_labelDescr.setWrap(true, 0.15f);
				// Descriptions longer than 71 characters get a smaller second setWrap argument on
				// screens under 1000 pixels tall.
				if(labelDescr.length() > 71)
					if(Gdx.graphics.getHeight() < 1000) m_labelDescr.setWrap(true, 0.12f);

				m_labelDescr.setAlignment(Align.top | Align.left);
				Table descrTable = new Table();
				descrTable.add(m_labelDescr).grow().padLeft(Utils.CVal.percentWidth(0.30f, back))
												   .padBottom(Utils.CVal.percentHeight(0.36f, back))
												   .padRight(Utils.CVal.percentWidth(0.03f, back))
												   .padTop(Utils.CVal.percentHeight(0.26f, back));

				final Image img = new Image(Customization.getAtlas("static_ui").findRegion(icon));
				img.setScaling(Scaling.fit);

				Table imgTable = new Table();
				imgTable.add(img).grow().padLeft(Utils.CVal.percentWidth(0.03f, back))
										.padBottom(Utils.CVal.percentHeight(0.38f, back))
										.padRight(Utils.CVal.percentWidth(0.73f, back))
										.padTop(Utils.CVal.percentHeight(0.14f, back));

				m_butAction = new UiUpdateButton(Const.textTitleColor);
				m_butAction.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// While a tutorial message shows, buttons of other cards are ignored, and
						// pressing the tutorial card's button removes the message before acting.
						if(m_panel.m_tutorialMessage != null)
						{
							if(m_itemType != m_tutorialItemType)
								return;
							else
							{
								m_panel.m_tutorialTable.clearChildren();
								m_panel.m_tutorialMessage = null;
							}
						}

						if(m_itemCallback != null)
						{
							// Required and Locked buttons do nothing, so only a card whose
							// prerequisite is met can be activated.
							if(m_butAction.getType() == UiUpdateButton.Type.Craft || m_butAction.getType() == UiUpdateButton.Type.Update)
							{
								m_itemCallback.itemActivate(m_this);
								// After a successful activation the window asks to be closed
								// through the same callback as the close button.
								m_callback.action(IdElement.EButCloseWindow, EventType.Click, new Variant(), new Variant());
							}
						}
					}
				});
				
				Table butUpdate = new Table();
				butUpdate.add(m_butAction).grow().padTop(Utils.CVal.percentHeight(0.63f, back))
												 .width(Utils.CVal.percentWidth(0.89f, back))
												 .height(Utils.CVal.percentHeight(0.308f, back));
				// The card background is added first so that the button, labels and icon are drawn
				// over it.
				add(back);
												 
				add(butUpdate);
				add(lvl);
				add(titleTable);
				add(descrTable);
				add(imgTable);
			}

			public int getLevel()
			{
				return m_level;
			}

			public ObjType getType()
			{
				return m_itemType;
			}

			/**
			 * Clamps the level to the card's table, updates the level label, loads that entry's
			 * cost and picks the button mode: Required or Locked if the prerequisite object is
			 * below its needed level, otherwise Update for levels above 0 or Craft at level 0.
			 */
			public void setLevel(int level)
			{
				Dependence[] lock = m_mapLock.get(m_itemType);
				// For example, Axe has 6 entries, so setLevel(9) stores 5 and setLevel(-1) stores
				// 0.
				m_level = Math.max(0, Math.min(lock.length - 1, level));
				if(m_level > 0)
					m_labelLevel.setText("Lvl " + m_level);
				else
					m_labelLevel.setText("Lvl -");
				boolean enabled = true;
				// The cost is stored even when the button ends up Required or Locked, so getWood
				// and getGold always report this entry.
				Dependence dependence = lock[m_level];
				m_wood = dependence.wood;
				m_gold = dependence.gold;
				if(dependence.item != ObjType.None)
				{
					// The prerequisite card must exist in m_mapItems; its stored level is read, so
					// its own setLevel need not have run first.
					ScrollItem dependenceItem = m_mapItems.get(dependence.item);
					if(dependenceItem.getLevel() < dependence.level)
					{
						enabled = false;
						// For example, Axe at level 2 needs Workbench level 2; with Workbench at 1
						// the button shows Required with the Workbench name and level 2.
						// WoodStorage at level 0 needs Axe level 1, so with Axe at 0 it shows
						// Locked with only the Axe name.
						if(dependence.level > 1)
							m_butAction.setContent(UiUpdateButton.Type.Required, ": " + Const.objToStr(dependence.item) + " " + TR.get(TRKey.StrLevel) + " " + dependence.level, dependence.wood, dependence.gold);
						else
							m_butAction.setContent(UiUpdateButton.Type.Locked, ": " + Const.objToStr(dependence.item), dependence.wood, dependence.gold);
					}
				}
				// Also reached when the entry has no prerequisite, such as Axe at level 1, which
				// shows Update costing 10 wood and 7 gold.
				if(enabled)
				{
					if(m_level > 0)
						m_butAction.setContent(UiUpdateButton.Type.Update, "", dependence.wood, dependence.gold);
					else
						m_butAction.setContent(UiUpdateButton.Type.Craft, "", dependence.wood, dependence.gold);
				}
			}

			public int getWood()
			{
				return m_wood;
			}

			public int getGold()
			{
				return m_gold;
			}

			/**
			 * Passes the lock and highlight flags straight to the action button.
			 */
			public void lock(boolean lock, boolean highlight)
			{
				m_butAction.lock(lock, highlight);
			}
		}

		/**
		 * Lookup by type for dependency checks, getItem and tutorial placement; m_items keeps
		 * display order.
		 */
		private final Map<ObjType, ScrollItem> m_mapItems;
		private final ArrayList<ScrollItem> m_items;
		/**
		 * Rebuilds the card list for the new width and moves the tutorial message to its card's
		 * new position.
		 */
		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			// May be called from the ScrollPane constructor before the fields are initialized
			if(m_mainTable == null)
				return;
			// For example, a 400-pixel-wide panel gives cards 380 wide and about 182.8 high, with
			// 8-pixel spacer rows between them.
			float iconSize = getWidth() * 0.95f;
			float iconHeight = 0.481f * iconSize;
			float padding = getWidth() * 0.02f;

			m_mainTable.clearChildren();

			for(ScrollItem item : m_items)
			{
				m_mainTable.add(item).grow().height(iconHeight).width(iconSize);
				m_mainTable.row();
				// An empty table serves as a spacer row under each card.
				m_mainTable.add(new Table()).height(padding);
				m_mainTable.row();
			}

			if(m_tutorialMessage != null)
			{
				calcPosMessage();
			}
		}

		/**
		 * Sizes the message relative to the panel and pads it up from the bottom of the overlay
		 * table so it sits just below its card.
		 */
		private void calcPosMessage()
		{
			if(m_tutorialMessage == null)
				return;

			ScrollItem item = m_mapItems.get(m_tutorialItemType);
			float itemPadBot = item.getY();
			// The factors give about 22.1% of the panel height and 40.4% of its width; for
			// example, an 800-pixel-tall panel gives a message about 176.7 high.
			float height = CraftBuildWindow.this.m_panel.getHeight() * 0.137f * 1.6129f;
			float width = CraftBuildWindow.this.m_panel.getWidth() * 0.376f * 1.0745f;
			m_tutorialMessage.setSize(width, height);

			// Both tables fill the same Stack, so the card's y in the main table is also its
			// height above the overlay's bottom. The message's top ends up 2% of a card's height
			// above the card's bottom edge.
			m_tutorialTable.getCell(m_tutorialMessage).width(width).height(height).padBottom(itemPadBot - height + item.getHeight() * 0.02f);
		}
		
		/**
		 * Points the tutorial at one card: creates the message once, scrolls so that card is in
		 * view, positions the message and sets its sprite and text.
		 */
		public void showMessage(int spriteID, String message, Const.ObjType type)
		{
			m_tutorialItemType = type;
			if(m_tutorialMessage == null)
			{
				m_tutorialMessage = new UiTutorialMessage();
				m_tutorialTable.add(m_tutorialMessage).grow().bottom();	
			}
			// Lays out first so card positions are current before the scroll percent and message
			// position are computed.
			this.layout();

			float percent = 0.0f;
			// Finds the card's index in display order; if no card matches, percent stays 0 and the
			// panel scrolls to the top.
			for(int i=m_items.size()-1; i>=0; i--)
			{
				if(m_items.get(i).getType() == m_tutorialItemType)
				{
					percent = (float)i/(float)m_items.size();
					break;
				}
			}

			// For example, Tower is at index 3 of 19 cards, giving a scroll of about 0.158.
			setScrollPercentY(percent);
			// Makes the shown scroll jump straight to the new position, so the message is placed
			// against where the card is drawn.
			updateVisualScroll();
			calcPosMessage();
			m_tutorialMessage.setMessage(spriteID, message, true);
		}
		
		public UiScrollPanel()
		{
			// Starts with no widget; the Stack of tables is set as the actor below.
			super(null);

			Stack stack = new Stack();
			stack.add(m_mainTable);
			stack.add(m_tutorialTable);
			m_tutorialMessage = null;

			setActor(stack);
			setFlickScroll(true);
			// Sets the tap square size for flick scrolling to 15.
			setFlickScrollTapSquareSize(15);

			// Each array's length fixes the highest level setLevel allows for that type; a
			// prerequisite type must also have a card, or setLevel cannot look it up.
			m_mapLock = new HashMap<ObjType, Dependence[]>();
			m_mapLock.put(ObjType.Axe, 
					new Dependence[]
				    {
			  		    new Dependence(4, 3),							// Axe Lvl 1
			    		new Dependence(10, 7),							// Axe Lvl 2
			    		new Dependence(25, 16, ObjType.Workbench, 2),	// Axe Lvl 3
						new Dependence(73, 48),							// Axe Lvl 4
			    		new Dependence(195, 127, ObjType.Workbench, 3),	// Axe Lvl 5
			    		new Dependence(250, 190, ObjType.Smelter, 1)	// Axe Lvl 6
				    });
			m_mapLock.put(ObjType.WoodStorage,
					new Dependence[]
				 	{
						new Dependence(4, 4, ObjType.Axe, 1),			// WoodStorage Lvl 1
						new Dependence(12, 10),							// WoodStorage Lvl 2
						new Dependence(33, 27, ObjType.Axe, 2),			// WoodStorage Lvl 3
						new Dependence(98, 81),							// WoodStorage Lvl 4
						new Dependence(234, 195, ObjType.Axe, 3),		// WoodStorage Lvl 5
						new Dependence(350, 280, ObjType.Smelter, 1)	// WoodStorage Lvl 6
				 	});
			m_mapLock.put(ObjType.Workbench, 
					new Dependence[]
				    {
						new Dependence(5, 4, ObjType.WoodStorage, 1),	// Workbench Lvl 1
						new Dependence(12, 9),							// Workbench Lvl 2
						new Dependence(32, 25, ObjType.WoodStorage, 2),	// Workbench Lvl 3
			    		new Dependence(85, 65, ObjType.GoldStorage, 2),	// Workbench Lvl 4
			    		new Dependence(255, 195, ObjType.GoldStorage, 5),// Workbench Lvl 5
			    		new Dependence(380, 290)						// Workbench Lvl 6
				    });
			m_mapLock.put(ObjType.Tower, 
					new Dependence[]
				    {
						new Dependence(4, 4, ObjType.Workbench, 1),		// Tower Lvl 1
						new Dependence(12, 11, ObjType.Backpack, 1),	// Tower Lvl 2
						new Dependence(36, 33, ObjType.WoodStorage, 2),	// Tower Lvl 3
						new Dependence(106, 98, ObjType.GoldStorage, 2),// Tower Lvl 4
			    		new Dependence(318, 294),						// Tower Lvl 5
						new Dependence(400, 330, ObjType.Smelter, 1)	// Tower Lvl 6
				    });
			m_mapLock.put(ObjType.Pickaxe, 
					new Dependence[]
				    {
						new Dependence(15, 9, ObjType.Tower, 1),		// Pickaxe Lvl 1
						new Dependence(41, 25, ObjType.Workbench, 2),	// Pickaxe Lvl 2
						new Dependence(122, 73),						// Pickaxe Lvl 3
						new Dependence(324, 195, ObjType.Workbench, 3),	// Pickaxe Lvl 4
			    		new Dependence(972, 584),						// Pickaxe Lvl 5
						new Dependence(1272, 784, ObjType.Workbench, 4),// Pickaxe Lvl 6
			    		new Dependence(1, 1, ObjType.Smelter, 1),		// Pickaxe Lvl 7
				    });
			m_mapLock.put(ObjType.House, 
					new Dependence[]
				    {
						new Dependence(15, 12, ObjType.Pickaxe, 1),			// House Lvl 1
						new Dependence(41, 33, ObjType.Backpack, 2),		// House Lvl 2
						new Dependence(122, 98),							// House Lvl 3
						new Dependence(365, 292, ObjType.Backpack, 3),		// House Lvl 4
				    	new Dependence(1094, 875, ObjType.Backpack, 5),		// House Lvl 5
				    	new Dependence(1, 1, ObjType.Smelter, 1),			// House Lvl 6
				    });
			m_mapLock.put(ObjType.Backpack, 
					new Dependence[]
				    {
						new Dependence(15, 21, ObjType.House, 1),			// Backpack Lvl 1
						new Dependence(45, 63),								// Backpack Lvl 2
						new Dependence(122, 171),							// Backpack Lvl 3
						new Dependence(365, 511),							// Backpack Lvl 4
				    	new Dependence(1094, 1531), 						// Backpack Lvl 5
				    	new Dependence(1, 1, ObjType.Smelter, 1),			// Backpack Lvl 6
				    });
			m_mapLock.put(ObjType.GoldStorage,
					new Dependence[]
				 	{
						new Dependence(36, 48, ObjType.Axe, 2),			// GoldStorage Lvl 1
						new Dependence(108, 144),						// GoldStorage Lvl 2
						new Dependence(324, 432),						// GoldStorage Lvl 3
						new Dependence(972, 1296),						// GoldStorage Lvl 4
			    		new Dependence(2916, 3888),						// GoldStorage Lvl 5
			    		new Dependence(1, 1, ObjType.Smelter, 1),		// GoldStorage Lvl 6
				 	});
			m_mapLock.put(ObjType.FisingRod,
					new Dependence[]
				 	{
						new Dependence(41, 14, ObjType.GoldStorage, 1),		// FishingRod Lvl 1
						new Dependence(108, 36, ObjType.Workbench, 2),		// FishingRod Lvl 2
						new Dependence(324, 108),							// FishingRod Lvl 3
						new Dependence(851, 284, ObjType.Workbench, 4),		// FishingRod Lvl 4
			    		new Dependence(2552, 851),							// FishingRod Lvl 5
			    		new Dependence(1, 1, ObjType.Workbench, 5),			// FishingRod Lvl 6
				 	});
			m_mapLock.put(ObjType.SharpAxe,
					new Dependence[]
				 	{
						new Dependence(60, 72, ObjType.FisingRod, 1),		// SharpAxe Lvl 1
						new Dependence(180, 216),							// SharpAxe Lvl 2
						new Dependence(473, 567),							// SharpAxe Lvl 3
			    		new Dependence(1, 1, ObjType.Workbench, 5),			// SharpAxe Lvl 4
				 	});
			m_mapLock.put(ObjType.OrePickaxe,
					new Dependence[]
				 	{
						new Dependence(32, 63, ObjType.SharpAxe, 1),		// OrePickaxe Lvl 1
						new Dependence(95, 189),							// OrePickaxe Lvl 2
			    		new Dependence(1, 1, ObjType.Workbench, 5),			// OrePickaxe Lvl 3
				 	});
			m_mapLock.put(ObjType.OreStorage,
					new Dependence[]
				 	{
			    		new Dependence(7, 8, ObjType.Workbench, 5)	// OreStorage Lvl 1
				 	});
			m_mapLock.put(ObjType.Farm,
					new Dependence[]
				 	{
			    		new Dependence(7, 8, ObjType.OreStorage, 1)	// Farm Lvl 1
				 	});
			m_mapLock.put(ObjType.Smelter,
					new Dependence[]
				 	{
			    		new Dependence(7, 8, ObjType.Farm, 1)		// Smelter Lvl 1
				 	});
			m_mapLock.put(ObjType.Gun,
					new Dependence[]
				 	{
						new Dependence(41, 14, ObjType.Smelter, 1),	// Gun Lvl 1
				 	});
			m_mapLock.put(ObjType.Forge,
					new Dependence[]
				 	{
			    		new Dependence(7, 8, ObjType.Smelter, 1)	// Forge Lvl 1
				 	});
			m_mapLock.put(ObjType.RadioAnntena,
					new Dependence[]
				 	{
			    		new Dependence(7, 8, ObjType.Forge, 1)				// Anntena Lvl 1
				 	});
			m_mapLock.put(ObjType.Shipyard,
					new Dependence[]
				 	{
			    		new Dependence(7, 8, ObjType.RadioAnntena, 1)		// Shipyard Lvl 1
				 	});
			m_mapLock.put(ObjType.BoatUpdate,
					new Dependence[]
				 	{
			    		new Dependence(7, 8, ObjType.Shipyard, 1)			// BoatUpdate Lvl 1
				 	});

			// The order of this array is the display order and the index that showMessage turns
			// into a scroll percent.
			ScrollItem items[] = {
					new ScrollItem(ObjType.Axe),
					new ScrollItem(ObjType.WoodStorage),
					new ScrollItem(ObjType.Workbench),
					new ScrollItem(ObjType.Tower), 
					new ScrollItem(ObjType.Pickaxe),
					new ScrollItem(ObjType.House),
					new ScrollItem(ObjType.Backpack),
					new ScrollItem(ObjType.GoldStorage),
					new ScrollItem(ObjType.FisingRod),
					new ScrollItem(ObjType.SharpAxe),
					new ScrollItem(ObjType.OrePickaxe),
					new ScrollItem(ObjType.OreStorage),
					new ScrollItem(ObjType.Farm),
					new ScrollItem(ObjType.Smelter),
					new ScrollItem(ObjType.Gun),
					new ScrollItem(ObjType.Forge),
					new ScrollItem(ObjType.RadioAnntena),
					new ScrollItem(ObjType.Shipyard),
					new ScrollItem(ObjType.BoatUpdate)
			}; 

			// Filled after all cards are built, so no card may call setLevel from its constructor.
			m_mapItems = new HashMap<Const.ObjType, UiScrollPanel.ScrollItem>();
			m_items = new ArrayList<UiScrollPanel.ScrollItem>();
			for(ScrollItem item:items)
			{
				m_mapItems.put(item.getType(), item);
				m_items.add(item);
			}
		}
	}


	/**
	 * Must be set before the close button or any card button is clicked, because both call it
	 * without a null check.
	 */
	@Override
	public void setUiCallback(UiCallback callback) 
	{
		m_callback = callback;
	}

}
