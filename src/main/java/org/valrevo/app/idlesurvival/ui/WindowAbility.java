/*
 * Shows the player's characters as cards in a scrolling panel, split into three sections:
 * collected, to be collected and locked, under a banner header. show() first updates each cached
 * card's state, then refresh() pulls the character list from the item callback, sorts the cards
 * into sections and rebuilds the table through sizeChanged(). Cards are cached per variant in a
 * map and reused across refreshes. Clicking a card either opens the shop or hands the variant to
 * the character window. A tutorial message can pin itself to one card, blocking the close button
 * and clicks on other cards. Scroll requests made before the table has a height are held until
 * layout().
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiLayout;
import org.valrevo.utils.ui.UiScaleContainer;
import org.valrevo.utils.ui.UiTextButton;
import org.valrevo.utils.ui.UiTextImage;

public class WindowAbility extends UiWindows2 implements
		Customization.ChangeLevelCallback,
		RewardTimedHelper.UpdateCallback {
	private final WindowCraftBuild m_craftBuild;
	private final UiScrollPanel m_panel;
	private final WindowCharacter m_windowCharacter;
	/**
	 * Position in the collected list of the card whose skill animation plays next; draw() advances
	 * it and wraps it to 0.
	 */
	private int m_indexItemAnim;
	/**
	 * Seconds accumulated since the last skill animation started; reset to 0 each time it passes
	 * 5.
	 */
	private float m_timeAnim;

	/**
	 * Banner layout that holds a single "get" button; initContent attaches a click listener to the
	 * whole header that fires the shop action.
	 */
	public static class UiHeader extends UiLayout {
		public UiHeader() {
			super(new UiImageAnimation("ui_banner_moon_call", true, true, null));
			Map<String, Actor> actorMap = new HashMap<>();
			setLayoutName("ui_banner_moon_call");
			actorMap.put("ui_but_action", new UiTextButton(
					TR.get(Customization.TRKey.StrGet), "ui_button_upgrade_small",
					"ui_button_upgrade_small_pressed", "static_ui",
					Const.textTitleColor, 0.6f));
			setLayoutActors(actorMap);
		}
	}

	/**
	 * Game-side data source, shared with the character window. A negative getNeedFood value marks
	 * a unit as Full, and getCharacterList supplies the variants that refresh() turns into cards.
	 */
	public interface AbilityWindowCallback {
		Utils.Pair<Const.ObjType, Integer> checkUnitDependence(int nVariant);
		int getNeedFood(int nVariant);
		boolean itemActivate(int nInfoId, UiShopButton.Type type);
		LinkedList<Integer> getCharacterList();
	}

	/**
	 * Stays null until setItemCallback. While it is null, refresh() shows no cards and
	 * updateStatus leaves each card's state as it was.
	 */
	private AbilityWindowCallback m_itemCallback;
	private UiHeader m_header;

	public WindowAbility(WindowCraftBuild craftBuild,
						 WindowCharacter windowCharacter) {
		super();
		m_craftBuild = craftBuild;
		m_windowCharacter = windowCharacter;
		m_indexItemAnim = 0;
		m_timeAnim = 0;
		m_itemCallback = null;
		m_panel = new UiScrollPanel();
		createContent(2859, TR.get(Customization.TRKey.StrUpgradeAbility));
		// Registers for level changes so that changeLevel() refreshes every card's skill icon.
		Customization.getChangeLevelCallback().add(this);
	}

	@Override
	protected void initContent(Table table, Widget bg) {
		m_panel.setImageBg(bg);

		// The header is built only once, so calling initContent again reuses it instead of
		// stacking another click listener.
		if (m_header == null) {
			m_header = new UiHeader();
			m_header.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					m_callback.action(Customization.IdElement.EButtonShop, Element.EventType.Click, new Variant("Chest"), new Variant());
				}
			});
		}

		// Header size as a fraction of the background, used below as percentages of bg.
		var headerSize = Utils.sizeRate(m_header.getImageBg(), bg);

		var topTable = new Table();
		topTable.top();
		topTable.add(m_header).top()
				.width(Value.percentWidth(headerSize.x, bg))
				.height(Value.percentHeight(headerSize.y * 0.92f, bg));

		// The spacer is 0.91 of the header height while the header itself takes 0.92, so the
		// header overlaps the top of the scroll panel slightly and hides the seam.
		var bottomTable = new Table();
		bottomTable.add().grow()
				.height(Value.percentHeight(headerSize.y * 0.91f, bg));
		bottomTable.row();
		bottomTable.add(m_panel).grow();

		// Stack draws later children on top, so topTable, holding the header, is added after the
		// panel.
		var stack = new Stack();
		stack.add(bottomTable);
		stack.add(topTable);

		table.add().height(Value.percentHeight(0.011f, bg));
		table.row();
		table.add(stack).grow();
	}

	@Override
	protected void butCloseClick() {
		// The window cannot be closed while a tutorial message is showing; it goes away only when
		// its target card is clicked.
		if (m_panel.m_tutorialMessage != null)
			return;
		m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant("ability"), new Variant());
	}

	/**
	 * param is the variant of the card the message points at; the same message goes to the
	 * character window too.
	 */
	public void showMessage(int type, String msg, int param) {
		m_panel.showMessage(type, msg, param);
		m_windowCharacter.showMessage(type, msg, param);
	}

	public class UiScrollPanel extends ScrollPane {
		private final Table m_mainTable;
		private Widget m_imageBg;
		private UiTutorialMessage m_tutorialMessage;
		private int m_tutorialItem;
		/**
		 * Scroll target held back because the table was not yet sized; layout() consumes it and
		 * clears it.
		 */
		private Integer m_postScrollToObject;
		private boolean m_postScrollAnimation;
		/**
		 * Cache of cards keyed by variant, kept across refreshes so that each variant is built
		 * only once.
		 */
		private final Map<Integer, ScrollItem> m_mapItems;
		/**
		 * m_items holds only real cards in list order; the three section lists below can also hold
		 * placeholder cards added by placeItem.
		 */
		private final ArrayList<ScrollItem> m_items;
		private final ArrayList<ScrollItem> m_itemsCollected;
		private final ArrayList<ScrollItem> m_itemsToBeCollected;
		private final ArrayList<ScrollItem> m_itemsLocked;
		private final UiTextImage m_spaceCollected;
		private final UiTextImage m_spaceToBeCollected;
		private final UiTextImage m_spaceLocked;
		private final UiTextImage m_emptyToBeCollected;
		private final UiTextImage m_emptyLocked;

		/**
		 * Adds a section title, a spacer, an optional "empty" notice when the section has no
		 * cards, and then the cards in rows of three. Cards in a row are separated by gap cells
		 * itemBt wide, and rows by spacers 1.5 × itemBt high.
		 */
		private void placeItem(float itemBt, UiTextImage text,
							   ArrayList<ScrollItem> items,
							   UiTextImage empty) {
			float between = itemBt * 1.5f;
			var sizeSpace = Utils.calcSize(text.getImageBg(), m_imageBg);
			m_mainTable.add(text).growX().top().height(sizeSpace.y)
					.width(sizeSpace.x);
			m_mainTable.row();
			m_mainTable.add(new Table()).height(between);
			m_mainTable.row();

			int index = 0;
			Table table = new Table();
			table.top();
			if (empty != null && items.isEmpty()) {
				var sizeEmpty = Utils.calcSize(empty.getImageBg(), m_imageBg);
				m_mainTable.add(empty).growX().top()
						.height(sizeEmpty.y)
						.width(sizeEmpty.x);
				m_mainTable.row();
				m_mainTable.add(new Table()).height(between);
				m_mainTable.row();
			}

			// pad the last row to three cells with empty placeholders
			if (!items.isEmpty()) {
				// The placeholders are appended to the section list itself. After this the list
				// size is a multiple of three, so a later resize adds none. For example, 4 cards
				// have mod 1, so 2 placeholders are added, giving 6.
				int mod = items.size() % 3;
				if (mod != 0) {
					var addCount = 3 - mod;
					for (int i = 0; i < addCount; ++i) {
						items.add(new ScrollItem(0));
					}
				}
			}

			for (var item : items) {
				var size = Utils.calcSize(item.getImageBg(), m_imageBg);
				table.add(item.getContainer()).top()
						.height(size.y)
						.width(size.x);
				// A gap cell follows the cards in columns 0 and 1 of each row, never the third.
				boolean bEndRow = index % 3 <= 1 && index <= items.size() - 1;
				if (bEndRow)
					table.add().top().width(itemBt);
				// A row closes after every third card or at the last card; its table is then added
				// to the main table, followed by a row spacer.
				bEndRow = (++index % 3 == 0 )|| (index == items.size());
				if (bEndRow) {
					m_mainTable.add(table).grow().top();
					table = new Table();
					table.top();
				}
				if (bEndRow) {
					m_mainTable.row();
					m_mainTable.add(new Table()).height(between);
					m_mainTable.row();
				}
			}
		}

		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			// ScrollPane's constructor resizes the widget before m_mainTable is assigned, and the
			// background used for sizing only comes later through setImageBg, so both must be
			// present first.
			if (m_mainTable == null || m_imageBg == null)
				return;

			// Base spacing is 2.5% of the panel width; for example, at 400 px wide the gaps are 10
			// px and the row spacers are 15 px.
			final var itemBt = getWidth() * 0.025f;
			// The whole table is rebuilt, which also drops the tutorial message actor;
			// calcPosMessage adds it back.
			m_mainTable.clearChildren();
			m_mainTable.top();
			m_mainTable.add().height(itemBt);
			m_mainTable.row();

			placeItem(itemBt, m_spaceCollected, m_itemsCollected, null);
			placeItem(itemBt, m_spaceToBeCollected, m_itemsToBeCollected, m_emptyToBeCollected);
			placeItem(itemBt, m_spaceLocked, m_itemsLocked, m_emptyLocked);

			// A trailing growing cell keeps the sections packed at the top.
			m_mainTable.add().grow();

			if (m_tutorialMessage != null) {
				calcPosMessage();
				scrolToItem(m_tutorialItem, false);
			}
		}

		@Override
		public void layout() {
			// The pending scroll is tried before and after super.layout(). If the table is still
			// unsized, scrolToItem just stores the target again. The second call uses the fresh
			// positions, and only then is the pending target cleared.
			if (m_postScrollToObject != null) {
				scrolToItem(m_postScrollToObject, m_postScrollAnimation);
			}

			super.layout();
			if (m_postScrollToObject != null) {
				scrolToItem(m_postScrollToObject, m_postScrollAnimation);
				m_postScrollToObject = null;
			}
		}

		/**
		 * Defers the scroll when the table has no children or no height yet, keeping the latest
		 * target and animation flag for layout().
		 */
		private void scrolToItem(int objectId, boolean animation) {
			if (m_mainTable == null || !m_mainTable.hasChildren() ||
					m_mainTable.getHeight() < 1) {
				m_postScrollToObject = objectId;
				m_postScrollAnimation = animation;
				return;
			}

			// ids from 10000 up select a specialization: scroll to its highest-level unit
			if (objectId >= 10000) {
				int specId = objectId - 10000;
				if (specId < Const.Specialization.values().length) {
					var spec = Const.Specialization.values()[specId];
					int maxLevel = -1;
					objectId = 0;
					for (var item : m_panel.m_items) {
						if (item.m_unitInfo.specialization == spec) {
							var level = item.m_unitInfo.getLevel();
							if (maxLevel < level) {
								maxLevel = level;
								objectId = item.m_unitInfo.variant;
							}
						}
					}
				}
			}
			for (var entry : m_items) {
				if (entry.isVisible() && entry.m_unitInfo.variant == objectId) {
					// Table y grows upward while scrollY is measured from the top. y is the card's
					// top plus 0.8 card heights, so scroll = tableHeight − y puts the card's top
					// 0.8 card heights below the viewport's top. The row table's y is added
					// because the card sits inside it.
					float y = entry.getContainer().getY() + entry.getContainer().getHeight() * 1.8f;
					if (entry.getContainer().hasParent())
						y += entry.getContainer().getParent().getY();

					float scroll = m_mainTable.getHeight() - y;
					entry.setFlash();
					setScrollY(scroll);
					// Without animation the visual scroll jumps straight to the target instead of
					// easing toward it.
					if (!animation)
						updateVisualScroll();
					break;
				}
			}
		}

		/**
		 * Places the message under the target card, centred on it horizontally and clamped so its
		 * left edge stays at 0 or more. It overlaps the card's bottom by 4% of the message height.
		 * layout() runs first so that the card positions are current.
		 */
		private void calcPosMessage() {
			if (m_tutorialMessage == null)
				return;
			var item = m_mapItems.get(m_tutorialItem);
			if (item == null)
				return;
			layout();
			float x = item.getContainer().getX();
			float y = item.getContainer().getY();
			if (item.getContainer().hasParent()) {
				y += item.getContainer().getParent().getY();
				x += item.getContainer().getParent().getX();
			}
			x += item.getContainer().getWidth() * 0.5f;
			// Added as a free actor on the table, not as a cell, so it floats over the grid at the
			// computed position.
			m_mainTable.addActor(m_tutorialMessage);
			var size = Utils.calcSize(m_tutorialMessage.getImageBg(), m_imageBg);
			x = Math.max(0, x - size.x * 0.5f);
			m_tutorialMessage.setSize(size.x, size.y);
			m_tutorialMessage.setPosition(x, y - (size.y * 0.96f));
		}

		/**
		 * Reuses any existing message, records the target variant, positions the message and
		 * scrolls to the card, or defers the scroll if the table is not laid out yet.
		 */
		public void showMessage(int type, String msg, int param) {
			m_tutorialItem = param;
			if (m_tutorialMessage == null)
				m_tutorialMessage = new UiTutorialMessage();
			layout();
			calcPosMessage();
			m_tutorialMessage.setMessage(9, msg, true);
			scrolToItem(m_tutorialItem, false);
		}

		public UiScrollPanel() {
			// The table is attached after super(null), so the resize that happens during
			// construction sees no table.
			super(null);
			m_mainTable = new Table();
			setActor(m_mainTable);
			setFlickScroll(true);
			setFlickScrollTapSquareSize(15.0f);
			m_tutorialMessage = null;

			m_mapItems = new HashMap<>();
			m_items = new ArrayList<>();
			m_itemsCollected = new ArrayList<>();
			m_itemsToBeCollected = new ArrayList<>();
			m_itemsLocked = new ArrayList<>();

			m_spaceCollected = new UiTextImage("ui_text_bg", "static_ui",
					0, 0, false, 70.018f,
					false, Const.textTitleColor);
			m_spaceCollected.setText(TR.get(Customization.TRKey.StrCollected));
			m_spaceToBeCollected = new UiTextImage("ui_text_bg", "static_ui",
					0, 0, false, 70.018f,
					false, Const.textTitleColor);
			m_spaceToBeCollected.setText(TR.get(Customization.TRKey.StrToBeCollected));
			m_spaceLocked = new UiTextImage("ui_text_bg", "static_ui",
					0, 0, false, 70.018f,
					false, Const.textTitleColor);
			m_spaceLocked.setText(TR.get(Customization.TRKey.StrLocked));

			m_emptyToBeCollected = new UiTextImage("ui_outline_bg0", "static_ui",
					0, 0, false, 70.018f,
					true, Const.textColor);
			m_emptyToBeCollected.setText(TR.get(Customization.TRKey.StrWindowAbilityEmpty1));
			m_emptyLocked = new UiTextImage("ui_outline_bg0", "static_ui",
					0, 0, false, 70.018f,
					true, Const.textColor);
			m_emptyLocked.setText(TR.get(Customization.TRKey.StrWindowAbilityEmpty2));
		}

		/**
		 * One card for a unit variant, or an empty placeholder when the variant is 0.
		 */
		public class ScrollItem extends UiLayout {
			private final UiTextImage m_labelLevel;
			private final UiLabel m_labelName;
			private final UiImageAnimation m_imageIconAnim;
			private final Const.UnitInfo m_unitInfo;
			private final UiTextButton m_butAction;
			private final Image m_imgLock1;
			private final Image m_imgLock2;
			private final Image m_imgShop;
			private final Image[] m_imgStar;
			private final UiTextImage m_imgSummonPanel;
			private final UiImageAnimation m_animSummonPanel;
			/**
			 * Starts as Locked and changes only once updateStatus runs with an item callback set.
			 */
			private Const.CharacterState m_state;
			private String m_stateText;
			private final UiScaleContainer<ScrollItem> m_container;
			/**
			 * Starts at -1 so that the first updateStatus always applies the level visuals.
			 */
			private int m_level;
			private Image m_iconSkill;

			public ScrollItem(int variant) {
				super();
				m_container = new UiScaleContainer<>(this);
				m_state = Const.CharacterState.Locked;
				m_stateText = TR.get(Customization.TRKey.StrLocked);

				Map<String, Actor> actorMap = new HashMap<>();
				setLayoutName("ui_ability_window_item");
				// variant 0 is an empty placeholder cell
				if (variant == 0) {
					setLayoutActors(actorMap);
					m_labelLevel = null;
					m_labelName = null;
					m_imageIconAnim = null;
					m_unitInfo = null;
					m_butAction = null;
					m_imgLock1 = null;
					m_imgLock2 = null;
					m_imgShop = null;
					m_imgStar = null;
					m_imgSummonPanel = null;
					m_animSummonPanel = null;
					getImage("ui_character_upgrade_icon_lock").setVisible(false);
					getImage("ui_character_upgrade_lock_bg").setVisible(false);
					getImage("ui_character_upgrade_icon_shop").setVisible(false);
					getActor("ui_summon_panel").setVisible(false);
					getActor("ui_arrow").setVisible(false);
					getImage("star1").setVisible(false);
					getImage("star2").setVisible(false);
					getImage("star3").setVisible(false);
					getImage("star4").setVisible(false);
					getImage("star5").setVisible(false);
					getImageBgVisual().setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("ui_outline_bg1")));
					return;
				}
				m_level = -1;

				m_unitInfo = Const.units.getInfo(variant);
				String boundName;
				// The card background depends on rarity; any other type throws.
				switch (m_unitInfo.type) {
					case Common -> boundName = "ui_character_upgrade_common_bg";
					case Rare -> boundName = "ui_character_upgrade_rare_bg";
					case Epic -> boundName = "ui_character_upgrade_epic_bg";
					case Legends -> boundName = "ui_character_upgrade_legendary_bg";
					default -> throw new IllegalStateException("Unexpected value: " + m_unitInfo.type);
				}
				getImageBgVisual().setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(boundName)));
				// After any one-shot animation, such as the skill played by startAnim, the icon
				// returns to the looping idle animation.
				m_imageIconAnim = new UiImageAnimation(m_unitInfo.dataName, false, false, new UiImageAnimation.AnimationCallback() {
					@Override
					public void finish(String animName) {
						if (!animName.equals("idle_down"))
							m_imageIconAnim.start("idle_down", true);
					}
				});
				var skin = m_imageIconAnim.getSkeleton().getData().findSkin("regular");
				if (skin != null)
					m_imageIconAnim.getSkeleton().setSkin(skin);
				m_imageIconAnim.getAnimationStateData().setDefaultMix(0.3f);
				m_imageIconAnim.setScaling(Scaling.fit);

				m_imageIconAnim.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
					}
				});
				setActorScale("ui_character_icon", 1.18f);
				actorMap.put("ui_character_icon", m_imageIconAnim);

				m_labelLevel = new UiTextImage("ui_character_upgrade_lvl0", "static_ui",
						0, Align.center, false, 0.7f, false, Const.textColor);
				actorMap.put("ui_character_upgrade_lvl0", m_labelLevel);
				m_labelName = new UiLabel("", Const.textColor);
				m_labelName.setWrap(false, 0.5f);
				m_labelName.setAlignment(Align.left);
				m_labelName.setFontAutoSize(true);
				if (m_unitInfo.specialization != null) {
					var image = new Image(Customization.getAtlas("static_ui").findRegion("ui_ability_upgrade_specialization_bg"));
					image.setScaling(Scaling.fit);
					image.setColor(Const.specToColor(m_unitInfo.specialization));
					var label = new UiLabel(Const.specToStr(m_unitInfo.specialization), Const.textColor);
					label.setWrap(false, 0.45f);
					label.setFontAutoSize(true);
				}
				m_iconSkill = new Image();
				m_iconSkill.setScaling(Scaling.fit);
				actorMap.put("ui_icon_skill", m_iconSkill);
				m_butAction = new UiTextButton(TR.get(Customization.TRKey.StrLocked), "ui_button_upgrade_small",
						"ui_button_upgrade_small_pressed", "static_ui", Const.textTitleColor, 0.6f);
				// The checked state shows the lock texture; updateStatus decides it from the
				// card's state.
				m_butAction.setCheckable("ui_button_upgrade_lock_small", "ui_button_upgrade_lock_small_pressed");
				m_butAction.setChecked(true);
				actorMap.put("ui_button_upgrade_small", m_butAction);
				setLayoutActors(actorMap);

				m_imgLock1 = getImage("ui_character_upgrade_icon_lock");
				m_imgLock2 = getImage("ui_character_upgrade_lock_bg");
				m_imgShop = getImage("ui_character_upgrade_icon_shop");
				m_imgSummonPanel = getTextImage("ui_summon_panel");
				m_animSummonPanel = getAnimation("ui_arrow");
				m_imgLock1.setVisible(false);
				m_imgLock2.setVisible(false);
				m_imgShop.setVisible(false);
				m_imgSummonPanel.setVisible(false);
				m_animSummonPanel.setVisible(false);
				m_imgStar = new Image[5];
				for (int i = 0; i < m_imgStar.length; ++i) {
					m_imgStar[i] = getImage("star" + (i + 1));
				}
				// Shared by the card and its button. While a tutorial message is up, only the
				// targeted card reacts, and its click removes the message. A Collect card opens
				// the shop; any other state opens the character window on this variant.
				var clickListener = new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (m_tutorialMessage != null) {
							if (m_unitInfo.variant != m_tutorialItem)
								return;
						}
						if (m_tutorialMessage != null) {
							m_mainTable.removeActor(m_tutorialMessage);
							m_tutorialMessage = null;
						}
						if (m_state == Const.CharacterState.Collect) {
							m_callback.action(Customization.IdElement.EButtonShop, Element.EventType.Click, new Variant("Chest"), new Variant());
						} else {
							m_windowCharacter.setVariant(m_unitInfo.variant);
							m_callback.action(Customization.IdElement.EWindowCharacter, Element.EventType.Click, new Variant(0), new Variant());

						}
					}
				};
				this.addListener(clickListener);
				m_butAction.addListener(clickListener);
				// Inverts the checked flag on each button click; updateStatus sets it again on the
				// next status pass.
				m_butAction.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						m_butAction.setChecked(!m_butAction.isChecked());
					}
				});
				// Sets the initial state and skill icon so the card is correct before refresh()
				// sorts it.
				updateStatus();
				update();
			}

			/**
			 * Level visuals are redrawn only when the level has changed. The state is then
			 * recomputed from the callback and reflected in the button and overlay visibility.
			 */
			public void updateStatus() {
				if (m_unitInfo == null)
					return;
				var level = m_unitInfo.getLevel();
				if (m_level != level) {
					m_level = level;
					if (level > 0) {
						m_labelLevel.setText(TR.get(Customization.TRKey.StrLvl) + " " + level);
						m_labelLevel.setVisible(true);
						var text = TR.get(m_unitInfo.strName).replace('\n', ' ');
						m_labelName.setText(text);
						m_imageIconAnim.start("idle_down", true);
						m_imageIconAnim.setGrayscale(false);
						m_imageIconAnim.setColor(Color.WHITE);
						// One filled star per 10 levels; for example, level 27 gives 2 filled and
						// 3 empty, and level 50 or more fills all 5.
						var star = m_level / 10;
						for (int i = 0; i < m_imgStar.length; ++i) {
							m_imgStar[i].setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").
									findRegion("ui_character_upgrade_star" + (star > i ? "1" : "0"))));
						}
					} else {
						m_labelLevel.setVisible(false);
						m_labelName.setText("???");
					}
				}
				// Checks run in order: negative food gives Full. Otherwise, an unowned unit with a
				// dependence is LockedRequired; a Location dependence shows its level plus one, so
				// 3 is shown as 4. An unowned non-Common unit is Collect, and the rest are Update
				// if owned, otherwise Summon.
				if (m_itemCallback != null) {
					var food = m_itemCallback.getNeedFood(m_unitInfo.variant);
					if (food < 0) {
						m_state = Const.CharacterState.Full;
					} else {
						var dependence = m_craftBuild.checkUnitDependence(m_unitInfo.variant);
						if (level <= 0 && dependence != null) {
							m_state = Const.CharacterState.LockedRequired;
							var depLev = dependence.snd;
							if (dependence.fst == Const.ObjType.Location)
								++depLev;
							m_stateText = Const.objToStr(dependence.fst) + " " + depLev;
						} else if (m_unitInfo.type != Const.CharacterType.Common && level <= 0) {
							m_state = Const.CharacterState.Collect;
							m_stateText = TR.get(Customization.TRKey.StrCollect);
						} else {
							m_state = level > 0 ? Const.CharacterState.Update :
									Const.CharacterState.Summon;
							m_stateText = TR.get(Customization.TRKey.StrSummon);
						}
					}
				}
				// Only Summon and Collect show the active, unchecked button, and Update hides it.
				// The lock images appear for the two locked states, the shop icon for Collect, and
				// the summon panel and arrow for Summon.
				m_butAction.setText(m_stateText);
				m_butAction.setChecked(m_state != Const.CharacterState.Summon &&
						m_state != Const.CharacterState.Collect);
				m_butAction.setVisible(m_state != Const.CharacterState.Update);
				m_imgLock1.setVisible(m_state == Const.CharacterState.Locked ||
						m_state == Const.CharacterState.LockedRequired);
				m_imgLock2.setVisible(m_imgLock1.isVisible());
				m_imgShop.setVisible(m_state == Const.CharacterState.Collect);
				m_imgSummonPanel.setVisible(m_state == Const.CharacterState.Summon);
				m_animSummonPanel.setVisible(m_state == Const.CharacterState.Summon);
			}

			/**
			 * Plays the unit's skill animation once, or "axe_down" when it has none, but only for
			 * owned units; the finish callback then returns the icon to idle.
			 */
			public void startAnim() {
				if (m_imageIconAnim == null || m_unitInfo.getLevel() <= 0)
					return;
				var anim = m_unitInfo.skillAnimation != null ? m_unitInfo.skillAnimation : "axe_down";
				m_imageIconAnim.start(anim, false);
			}

			/**
			 * Sets the skill icon from the second element of the skill description when that
			 * element is present. Runs at construction and on every level change.
			 */
			public void update() {
				if (m_unitInfo == null)
					return;
				var descr = m_unitInfo.getSkillDescr();
				if (descr.snd != null && m_iconSkill != null) {
					m_iconSkill.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(descr.snd)));
				}
			}

			public void setFlash() {
				// Pulses the card's container for 0.5 s to mark it as the scroll target.
				m_container.startEffect(UiScaleContainer.EffectType.Both, 0.5f);
			}

			public Const.CharacterState getState() {
				return m_state;
			}

			public UiScaleContainer<ScrollItem> getContainer() {
				return m_container;
			}
		}

		public void setImageBg(Widget imageBg) {
			m_imageBg = imageBg;
		}

		/**
		 * Updates the state of every listed card without moving any card between sections;
		 * refresh() does the re-sectioning.
		 */
		public void refreshItem() {
			for (var item : m_panel.m_items) {
				item.updateStatus();
			}
		}

		/**
		 * Rebuilds the section lists in callback order, reusing cached cards. Units with a level
		 * above 0 go to Collected; the rest are split into Locked or To be collected by their
		 * current state.
		 */
		public void refresh() {
			var costumeList = m_itemCallback != null ? m_itemCallback.getCharacterList() : new LinkedList<Integer>();
			m_items.clear();
			m_itemsCollected.clear();
			m_itemsToBeCollected.clear();
			m_itemsLocked.clear();
			for (var costumeVariant : costumeList) {
				int variant = costumeVariant;
				// variant 31 is never listed here
				if (variant == 31)
					continue;
				var mapItem = m_mapItems.get(costumeVariant);
				if (mapItem == null) {
					mapItem = new ScrollItem(variant);
					m_mapItems.put(costumeVariant, mapItem);
				}

				m_items.add(mapItem);
				if (mapItem.m_unitInfo.getLevel() > 0) {
					m_itemsCollected.add(mapItem);
					continue;
				}
				if (mapItem.getState() == Const.CharacterState.Locked ||
						mapItem.getState() == Const.CharacterState.LockedRequired) {
					m_itemsLocked.add(mapItem);
				} else {
					m_itemsToBeCollected.add(mapItem);
				}
			}
			// Collected cards are sorted by rarity ordinal, then by cached level, both descending.
			// For example, ordinal 2 at level 15 (20015) comes before ordinal 1 at level 40
			// (10040). Cards without unit info sort last.
			Collections.sort(m_itemsCollected, new Comparator<ScrollItem>() {
				@Override
				public int compare(ScrollItem lhs, ScrollItem rhs) {
					if (lhs.m_unitInfo == rhs.m_unitInfo)
						return 0;
					if (lhs.m_unitInfo == null)
						return 1;
					else if (rhs.m_unitInfo == null)
						return -1;
					int lval = lhs.m_unitInfo.type.ordinal() * 10000 + lhs.m_level;
					int rval = rhs.m_unitInfo.type.ordinal() * 10000 + rhs.m_level;
					return Integer.compare(rval, lval);
				}
			});
			// Summon-state cards get +100 and come first, then higher rarity ordinals; cards
			// without unit info sort last.
			Collections.sort(m_itemsToBeCollected, new Comparator<ScrollItem>() {
				@Override
				public int compare(ScrollItem lhs, ScrollItem rhs) {
					if (lhs.m_unitInfo == rhs.m_unitInfo)
						return 0;
					if (lhs.m_unitInfo == null)
						return 1;
					else if (rhs.m_unitInfo == null)
						return -1;
					int lval = lhs.m_unitInfo.type.ordinal();
					int rval = rhs.m_unitInfo.type.ordinal();
					if (lhs.getState() == Const.CharacterState.Summon)
						lval += 100;
					if (rhs.getState() == Const.CharacterState.Summon)
						rval += 100;
					return Integer.compare(rval, lval);
				}
			});
			// Rebuilds the table so that the new order and sections appear.
			sizeChanged();
		}
	}

	/**
	 * Returns the panel's live list, not a copy.
	 */
	public ArrayList<UiScrollPanel.ScrollItem> getItems() {
		return m_panel.m_items;
	}

	@Override
	public void changeLevel() {
		for (var item : m_panel.m_items) {
			item.update();
		}
	}

	/**
	 * The character window gets the same callback, so both windows read the same game data.
	 */
	public void setItemCallback(AbilityWindowCallback itemCallback) {
		m_itemCallback = itemCallback;
		m_windowCharacter.setItemCallback(itemCallback);
	}


	public void setFood(int food, int speedFood) {
		m_windowCharacter.setFood(food, speedFood);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		m_timeAnim += Gdx.graphics.getDeltaTime();
		if (m_timeAnim > 5) {
			m_timeAnim = 0;
			if (m_indexItemAnim < m_panel.m_itemsCollected.size()) {
				m_panel.m_itemsCollected.get(m_indexItemAnim).startAnim();
			}
			++m_indexItemAnim;
			if (m_indexItemAnim >= m_panel.m_itemsCollected.size())
				m_indexItemAnim = 0;
		}
	}

	@Override
	public void show() {
		super.show();
		m_panel.refreshItem();
		m_panel.refresh();
		m_indexItemAnim = 0;
	}

	/**
	 * Updates card states only while the window is shown, and does not re-section the cards.
	 */
	public void refresh() {
		if (!isVisible())
			return;
		m_panel.refreshItem();
	}

	@Override
	public void rewardUpdate(String text, boolean isSet, int timeLimit) {
		// Only the text is passed on to the character window's update button; isSet and timeLimit
		// are not used here.
		m_windowCharacter.setUpdateButText(text);
	}

	public void scrollToObject(int nIdType) {
		m_panel.scrolToItem(nIdType, false);
	}

	public void scrollToSpec(int nOrdinal) {
		// Adds the same 10000 offset that scrolToItem reads as a specialization.
		m_panel.scrolToItem(nOrdinal + 10000, false);
	}

	public void upgradeCharacter(int variant) {
		m_windowCharacter.upgradeCharacter(variant);
	}
}
