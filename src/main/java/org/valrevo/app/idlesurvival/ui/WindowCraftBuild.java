/*
 * Shows a scrolling list with one card per buildable object, a header that recommends the next
 * object, and a quest list built from the same requirement tables. Each card reads per-level
 * Dependence records from a shared map that Const.initLock fills. From them it sets its action
 * button to craft, upgrade, full, locked by another object, or locked by a hero specialization.
 * findNext follows those locks from a starting object to something the player can act on, and
 * calcQuest orders every prerequisite of CartFinal level 1 into quests. update refreshes cards,
 * header and quest flags, and changeLevel rebuilds tables, quests and visibility before that.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Const.HeroDescr;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.game.Const.QuestLocation;
import org.valrevo.app.idlesurvival.game.Const.Resource;
import org.valrevo.app.idlesurvival.game.Const.ShopType;
import org.valrevo.app.idlesurvival.game.Const.Specialization;
import org.valrevo.app.idlesurvival.game.Const.TypeQuestLocation;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild.UiScrollPanel.ScrollItem;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.Utils.Pair;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiScaleContainer;
import org.valrevo.utils.ui.UiTextButton;
import org.valrevo.utils.ui.UiTextImage;

public class WindowCraftBuild extends UiWindows2 implements Customization.ChangeLevelCallback
{
	/**
	 * Offer of a hero upgrade tied to one Dependence level; it round-trips through a six-field
	 * comma-separated string.
	 */
	public static class HeroUpgradeOffer
	{
		/**
		 * Defaults to 101 in both constructors and is only changed by fromString.
		 */
		public int variant;
		public Specialization spec;
		public int level;
		public int price;
		public int chest;
		public int resCount;

		public HeroUpgradeOffer()
		{
			variant = 101;
			spec = Specialization.Lumberjack;
			level = 10;
			price = 1;
			chest = 1;
			resCount = 2;
		}

		/**
		 * The parameter order (spec, level, resCount, chest, price) differs from the string order
		 * used by toString and fromString.
		 */
		public HeroUpgradeOffer(Specialization spec, int level, int resCount, int chest, int price)
		{
			this.spec = spec;
			this.level = level;
			this.price = price;
			this.chest = chest;
			this.resCount = resCount;
			variant = 101;
		}

		/**
		 * Parses "specOrdinal,level,price,chest,resCount,variant", the same order toString writes.
		 * It returns null when there are not exactly six fields or the ordinal is outside
		 * Specialization.values(). A non-numeric field makes Integer.parseInt throw
		 * NumberFormatException. For example, "2,10,1,1,2,101" gives values()[2], level 10, price
		 * 1, chest 1, resCount 2 and variant 101, provided the enum has at least three constants.
		 */
		public static HeroUpgradeOffer fromString(String str)
		{
			String[] param = str.split(",");
			if (param.length == 6)
			{
				HeroUpgradeOffer offer = new HeroUpgradeOffer();
				int num = Integer.parseInt(param[0]);

				if (num >= 0 && num < Specialization.values().length)
				{
					offer.spec = Specialization.values()[num];
					offer.level = Integer.parseInt(param[1]);
					offer.price = Integer.parseInt(param[2]);
					offer.chest = Integer.parseInt(param[3]);
					offer.resCount = Integer.parseInt(param[4]);
					offer.variant = Integer.parseInt(param[5]);
					return offer;
				}
			}
			return null;
		}

		/**
		 * Writes the fields in the order fromString reads them, with the specialization as its
		 * ordinal, so reordering Specialization constants changes what saved strings decode to.
		 */
		@Override
		public String toString()
		{
			return spec.ordinal() + "," + level + "," + price + "," + chest + "," + resCount + "," + variant;
		}
	}

	/**
	 * Requirement record for one level of one object. m_mapLock keeps a list of these per object
	 * type, and index i describes what reaching level i + 1 needs.
	 */
	public static class Dependence
	{
		/**
		 * Resource defaults are -1; the card copies wood, gold and customRes into its button
		 * content for the next level.
		 */
		public int wood = -1;
		public int gold = -1;
		public float woodRate = -1.0f;
		public float goldRate = -1.0f;
		public Resource customRes = new Resource(ObjType.Metal, -1);

		public float customResRate = -1.0f;
		/**
		 * Pairs of (object type, required level). setLevel and findQuest skip entries whose type
		 * is ObjType.None, which the shorter overloads use for unused slots.
		 */
		public Pair<ObjType, Integer>[] lock;
		public ShopType chest;
		/**
		 * chest and offer are read back by ScrollItem.getChest and getOffer for the card's current
		 * level, not the next one.
		 */
		public HeroUpgradeOffer offer;
		/**
		 * When set, calcQuest leaves this level out of the build quests.
		 */
		public boolean flagExist;
		/**
		 * Specialization and level a hero must have; setLevel asks the CraftBuildCallback about it
		 * and shows a LockedSpec button when the check fails.
		 */
		public Specialization spec;
		public int specLevel;

		/**
		 * Convenience overloads: each one chains down to the array form at the end. Missing lock
		 * slots become (ObjType.None, 0) and a missing specialization becomes null with level 0.
		 */
		public Dependence(int wood_, int gold_)
		{
			this(wood_, gold_, 0);
		}

		public Dependence(int wood_, int gold_, Specialization spec, int specLevel)
		{
			this(wood_, gold_, 0, spec, specLevel);
		}

		public Dependence(int wood_, int gold_, int customResCount)
		{
			this(wood_, gold_, customResCount, ObjType.None, 0, ObjType.None, 0);
		}

		public Dependence(int wood_, int gold_, int customResCount, Specialization spec, int specLevel)
		{
			this(wood_, gold_, customResCount, ObjType.None, 0, ObjType.None, 0, spec, specLevel);
		}

		public Dependence(int wood_, int gold_, int customResCount, ObjType lock0, int lock0Level, Specialization spec, int specLevel)
		{
			this(wood_, gold_, customResCount, lock0, lock0Level, ObjType.None, 0, spec, specLevel);
		}

		public Dependence(int wood_, int gold_, int customResCount, ObjType lock0, int lock0Level)
		{
			this(wood_, gold_, customResCount, lock0, lock0Level, ObjType.None, 0, null, 0);
		}

		public Dependence(int wood_, int gold_, ObjType lock0, int lock0Level, ObjType lock1, int lock1Level)
		{
			this(wood_, gold_, 0, lock0, lock0Level, lock1, lock1Level);
		}

		public Dependence(int wood_, int gold_, ObjType lock0, int lock0Level, ObjType lock1, int lock1Level, Specialization spec, int specLevel)
		{
			this(wood_, gold_, 0, lock0, lock0Level, lock1, lock1Level, spec, specLevel);
		}

		public Dependence(int wood_, int gold_, ObjType lock0, int lock0Level)
		{
			this(wood_, gold_, 0, lock0, lock0Level, ObjType.None, 0);
		}

		public Dependence(int wood_, int gold_, ObjType lock0, int lock0Level, Specialization spec, int specLevel)
		{
			this(wood_, gold_, 0, lock0, lock0Level, ObjType.None, 0, spec, specLevel);
		}

		public Dependence(int wood_, int gold_, int customResCount, ObjType lock0, int lock0Level, ObjType lock1, int lock1Level)
		{
			this(wood_, gold_, customResCount, lock0, lock0Level, lock1, lock1Level, null, 0);
		}

		/**
		 * Packs the two lock slots into a two-element array; a slot passed as ObjType.None stays
		 * in the array and is later skipped.
		 */
		public Dependence(int wood_, int gold_, int customResCount, ObjType lock0, int lock0Level, ObjType lock1, int lock1Level, Specialization spec, int specLevel)
		{
			this(wood_, gold_, customResCount, new Pair[]{new Pair(lock0, lock0Level), new Pair(lock1, lock1Level)}, spec, specLevel);
		}

		public Dependence(int wood_, int gold_, Pair<ObjType, Integer>[] lock)
		{
			this(wood_, gold_, 0, lock, null, 0);
		}

		public Dependence(int wood_, int gold_, Pair<ObjType, Integer>[] lock, Specialization spec, int specLevel)
		{
			this(wood_, gold_, 0, lock, spec, specLevel);
		}

		public Dependence(int wood_, int gold_, int customResCount, Pair<ObjType, Integer>[] lock)
		{
			this(wood_, gold_, customResCount, lock, null, 0);
		}

		/**
		 * The array form that every other overload reaches. It sets the lock list and the
		 * specialization requirement and clears chest, offer and flagExist.
		 */
		public Dependence(int wood_, int gold_, int customResCount, Pair<ObjType, Integer>[] lock, Specialization spec, int specLevel)
		{
			this.lock = lock;
			this.spec = spec;
			this.specLevel = specLevel;
			chest = null;
			offer = null;
			flagExist = false;
		}
	}

	public interface QuestCallback
	{
		/**
		 * Receives the quest map in insertion order and the count of build and specialization
		 * quests, which excludes the tool quests appended after that count is taken.
		 */
		void updateList(Map<Integer, QuestLocation> quests, int questTotal);
	}

	public interface CraftBuildCallback
	{
		/**
		 * Called when the player clicks a card whose button is active, just before the window asks
		 * to close with "craft".
		 */
		void itemActivate(ScrollItem item);

		/**
		 * Answers whether a hero already has the given specialization level; used both for card
		 * locking and for marking Spec quests ready.
		 */
		boolean checkSpec(Specialization spec, int level);

		/**
		 * Invoked during the tutorial when the tutorial card's button is active at the moment the
		 * window is closed or resources change.
		 */
		void rollBack();
	}

	/**
	 * Scroll pane that owns the cards, the per-type requirement lists and the tutorial bubble, and
	 * lays the visible cards out in a single column.
	 */
	public class UiScrollPanel extends ScrollPane
	{
		/**
		 * One card. Its stacked layers are positioned as fractions of the background image, and
		 * its button state is recomputed by setLevel from the Dependence for the next level.
		 */
		public class ScrollItem extends Stack
		{
			/**
			 * Copy of the next level's custom resource cost; set() refills it so the reference
			 * returned by getCustomRes stays the same object.
			 */
			private final Resource customRes = new Resource();
			private ScrollItem m_this = this;
			/**
			 * The first unmet object lock found by setLevel, or null; findNext follows it to the
			 * prerequisite card.
			 */
			private Pair<ObjType, Integer> m_itemRequired;
			/**
			 * Set only when the object locks pass but the specialization check fails.
			 */
			private Pair<Specialization, Integer> m_itemLockSpec;

			private final ObjType m_itemType;
			private final UiEmptyImage m_imageBg;
			/**
			 * Height-to-width ratio of the card, used by placeItem to size the row.
			 */
			protected float m_rate;
			private final UiLabel m_labelLevel;
			private final UiLabel m_labelDescrTitle;
			private final UiLabel m_labelDescr;
			private final Image m_imageIcon;
			private final UiScaleContainer<UiUpdateButton> m_butAction;

			/**
			 * Visibility is held in this field and not passed to the base actor; placeItem and
			 * scrolToItem read it to leave the card out of the list.
			 */
			private boolean visible = true;
			private int m_level;
			private int m_wood;
			private int m_gold;

			@Override
			public boolean isVisible()
			{
				return visible;
			}

			@Override
			public void setVisible(boolean visible)
			{
				this.visible = visible;
			}

			public int getLevel()
			{
				return m_level;
			}

			public ObjType getType()
			{
				return m_itemType;
			}

			public ScrollItem(final ObjType type)
			{
				m_level = 0;
				m_itemType = type;

				String name = Const.objToStr(m_itemType);
				String descr = Const.objToDescr(m_itemType);
				String icon = Const.objToIcon(m_itemType);

				TextureRegion bg = Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg2");
				TextureRegion imageBgLock = Customization.getAtlas("static_ui").findRegion("ui_button_lock");

				// The invisible sizing image is as wide as the background and as tall as the
				// background plus 0.65 of the lock button's height, so the ratio leaves room for
				// the button below the artwork. For example, with a 400×300 background and a
				// 100-pixel lock image, the ratio is 365 / 400 = 0.9125.
				m_imageBg = new UiEmptyImage(bg.getRegionWidth(), bg.getRegionHeight() + imageBgLock.getRegionHeight() * 0.65f, Scaling.fit);
				m_rate = m_imageBg.getPrefHeight() / m_imageBg.getPrefWidth();

				Image imageBg = new Image(bg);
				imageBg.setAlign(Align.top);
				imageBg.setScaling(Scaling.fit);

				String levelText = TR.get(Customization.TRKey.StrLvl);
				m_labelLevel = new UiLabel(levelText + " -", Const.textColor);
				m_labelLevel.setWrap(false, 0.7f);
				Table ftable = new Table();
				// Padding, width and height are fractions of the background image, so the label
				// keeps its place when the card is scaled.
				ftable.add(m_labelLevel).grow().top().left()
						.padLeft(CVal.percentWidth(0.735688f, imageBg))
						.padTop(CVal.percentHeight(0.0176991f, imageBg))
						.width(CVal.percentWidth(0.207674f, imageBg))
						.height(CVal.percentHeight(0.134218f, imageBg));

				m_labelDescrTitle = new UiLabel(name, Const.textColor);
				m_labelDescrTitle.setWrap(true, 0.8f);
				m_labelDescrTitle.setAlignment(Align.left);
				Table ftable3 = new Table();
				ftable3.add(m_labelDescrTitle).grow().top().left()
						.padLeft(CVal.percentWidth(0.298417f, imageBg))
						.padTop(CVal.percentHeight(0.185841f, imageBg))
						.width(CVal.percentWidth(0.676614f, imageBg))
						.height(CVal.percentHeight(0.10472f, imageBg));

				m_labelDescr = new UiLabel(descr, Const.textColor);
				m_labelDescr.setWrap(true, 0.16f);
				m_labelDescr.setFontAutoSize(true);
				m_labelDescr.setAlignment(Align.topLeft);
				Table ftable1 = new Table();
				ftable1.add(m_labelDescr).grow().top().left()
						.padLeft(CVal.percentWidth(0.29933f, imageBg))
						.padTop(CVal.percentHeight(0.317109f, imageBg))
						.width(CVal.percentWidth(0.674787f, imageBg))
						.height(CVal.percentHeight(0.473451f, imageBg));

				m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(icon));
				m_imageIcon.setScaling(Scaling.fit);

				// The icon cell is sized from the icon's ratio to the background rather than from
				// fixed fractions.
				Vector2 size = Utils.sizeRate(m_imageIcon, imageBg);
				Table ftable2 = new Table();
				ftable2.add(m_imageIcon).grow().top().left()
						.padLeft(CVal.percentWidth(0.0341048f, imageBg))
						.padTop(CVal.percentHeight(0.157817f, imageBg))
						.width(CVal.percentWidth(size.x, imageBg))
						.height(CVal.percentHeight(size.y, imageBg));

				// The button reports which state setLevel last gave it, and the click handler
				// branches on that.
				m_butAction = new UiScaleContainer<UiUpdateButton>(new UiUpdateButton());

				m_butAction.addListener(new ClickListener()
				{
					@Override
					public void clicked(InputEvent event, float x, float y)
					{
						// While a tutorial bubble is shown, only a click on the tutorial card gets
						// through, and only when its button is active or spec-locked. That click
						// removes the bubble; every other click is ignored.
						if (m_panel.m_tutorialMessage != null)
							if (m_itemType == m_panel.m_tutorialItemType && (m_butAction.get().active() || m_butAction.get().isSpecLock()))
							{
								m_panel.m_mainTable.removeActor(m_panel.m_tutorialMessage);
								m_panel.m_tutorialMessage = null;
							}
							else
								return;

						// Neither craftable nor spec-locked: the "more" state opens the shop with
						// "Airdrop", otherwise the list scrolls to and flashes the prerequisite
						// chosen by findNext.
						if (!m_butAction.get().isSpecLock() && !m_butAction.get().active())
						{
							if (m_butAction.get().getMore())
							{
								m_callback.action(Customization.IdElement.EButtonShop, Element.EventType.Click, new Variant("Airdrop"), new Variant());
								return;
							}
							ObjType nextObj = findNext(m_itemType);

							if (nextObj != null)
							{
								m_panel.scrolToItem(nextObj, true);
								return;
							}
						}
						else if (m_itemCallback != null && m_butAction.get().active())
						{
							// Activation is reported before the close request, so the callback
							// sees the card while the window is still open.
							m_itemCallback.itemActivate(m_this);
							m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant("craft"), new Variant());
							return;
						}
						else if (m_itemCallback != null && m_butAction.get().isSpecLock())
						{
							// deps.get(m_level) is the dependence for the next level. Without a
							// matching entry or specialization, the update action is sent with 0
							// and 0.
							ArrayList<Dependence> deps = m_mapLock.get(m_itemType);
							int specInt = 0;
							int spec = 0;

							if (m_level >= 0 && deps != null && m_level < deps.size())
							{
								Dependence dep = deps.get(m_level);
								if (dep.spec != null) {
									specInt = dep.spec.ordinal();
									spec = dep.specLevel;
								}
							}
							m_callback.action(Customization.IdElement.EButtonUpdate, Element.EventType.Click, new Variant(specInt), new Variant(spec));
						}
					}
				});

				// The button is anchored to the bottom of the card, inside the extra height
				// reserved by the sizing image.
				Table ftable4 = new Table();
				Vector2 sizeTa = Utils.sizeRate(m_butAction.get().getImageBg(), m_imageBg);
				ftable4.add(m_butAction).grow().bottom().width(CVal.percentWidth(sizeTa.x, m_imageBg)).height(CVal.percentHeight(sizeTa.y, m_imageBg));

				// Stack order sets drawing order: sizing image, artwork, button, then labels and
				// icon on top.
				add(m_imageBg);
				add(imageBg);
				add(ftable4);
				add(ftable);
				add(ftable3);
				add(ftable1);
				add(ftable2);
			}

			/**
			 * Returns false when the required card already has at least levelRequired. Otherwise
			 * it shows "Required" with the level (levelRequired > 1) or "Locked" (level 1) and
			 * returns true. For example, a requirement of Tower level 3 with Tower at level 2
			 * shows Required with level 3.
			 */
			private boolean checkDep(ObjType type, int levelRequired, int wood, int gold, Resource customRes)
			{
				ScrollItem dep = m_mapItems.get(type);
				if(dep.getLevel() >= levelRequired)
					return false;

				if (levelRequired > 1)
					m_butAction.get().setContent(UiUpdateButton.Type.Required, ": " + Const.objToStr(type) + " " + TR.get(Customization.TRKey.StrLevel) + " " + levelRequired, wood, gold, customRes);
				else
					m_butAction.get().setContent(UiUpdateButton.Type.Locked, ": " + Const.objToStr(type), wood, gold, customRes);

				return true;
			}

			/**
			 * Full is set by setLevel once the level reaches the end of the dependence list.
			 */
			public boolean isFull()
			{
				return m_butAction.get().getType() == UiUpdateButton.Type.Full;
			}

			/**
			 * Craft means level 0 and Update means a higher level; both need every lock and the
			 * specialization check to pass.
			 */
			public boolean isReadyToBuild()
			{
				return m_butAction.get().getType() == UiUpdateButton.Type.Craft || m_butAction.get().getType() == UiUpdateButton.Type.Update;
			}

			public Pair<ObjType, Boolean> getLockRes()
			{
				return m_butAction.get().getLockRes();
			}

			public Pair<ObjType, Integer> getItemRequired()
			{
				return m_itemRequired;
			}

			public Pair<Specialization, Integer> getItemLockSpec()
			{
				return m_itemLockSpec;
			}

			/**
			 * Returns the dependence of the level already reached, index m_level - 1, or null at
			 * level 0 or beyond the list.
			 */
			private Dependence getDep()
			{
				ArrayList<Dependence> deps = m_mapLock.get(m_itemType);
				if (deps == null)
					return null;

				if (m_level <= 0 || m_level > deps.size())
					return null;

				return deps.get(m_level - 1);
			}

			public ShopType getChest()
			{
				Dependence dep = getDep();
				if (dep != null)
					return dep.chest;
				return null;
			}

			public HeroUpgradeOffer getOffer()
			{
				Dependence dep = getDep();
				if (dep != null)
					return dep.offer;
				return null;
			}

			/**
			 * Stores the level and rebuilds the level label, the button state and the requirement
			 * pairs.
			 */
			public void setLevel(int level)
			{
				// A hidden card only records the level, so its button and label stay as they were
				// until it is shown and set again.
				if (!visible)
				{
					m_level = level;
					return;
				}

				ArrayList<Dependence> deps = m_mapLock.get(m_itemType);
				if (deps == null)
					return;

				// Clamps to [0, deps.size()]. For example, with 5 entries, 7 becomes 5 and leads
				// to the Full state, and -1 becomes 0.
				m_level = Math.max(0, Math.min(deps.size(), level));
				if (m_level > 0)
					m_labelLevel.setText(TR.get(Customization.TRKey.StrLvl) + " " + m_level);
				else
					m_labelLevel.setText(TR.get(Customization.TRKey.StrLvl) + " -");

				m_itemRequired = null;
				m_itemLockSpec = null;

				// At or past the last entry there is nothing left to build, so the button shows
				// Full with no cost.
				if (m_level >= deps.size())
				{
					m_butAction.get().setContent(UiUpdateButton.Type.Full, "", 0, 0, new Resource());
					return;
				}

				// Index m_level is the entry that describes the next level, because entry i is for
				// level i + 1.
				Dependence dep = deps.get(m_level);
				m_wood = dep.wood;
				m_gold = dep.gold;
				customRes.set(dep.customRes);

				// The first lock whose check fails wins and sets m_itemRequired. A None entry
				// leaves lockCraft unchanged, which is false because the loop breaks on true.
				boolean lockCraft = false;
				for (Pair<ObjType, Integer> idx : dep.lock)
				{
					if (idx.fst != ObjType.None)
						lockCraft = checkDep(idx.fst, idx.snd, dep.wood, dep.gold, dep.customRes);
					if (lockCraft)
					{
						m_itemRequired = idx;
						break;
					}
				}

				boolean flagCraft = !lockCraft;

				// The specialization is only checked when no object lock failed, and only if a
				// callback is set; without one the card can be built regardless of spec.
				if (!lockCraft && dep.spec != null && m_itemCallback != null && !m_itemCallback.checkSpec(dep.spec, dep.specLevel))
				{
					m_butAction.get().setContent(UiUpdateButton.Type.LockedSpec, ": " + Const.specToStr(dep.spec) + " " + TR.get(Customization.TRKey.StrLvl) + " " + dep.specLevel, 0, 0, new Resource());
					m_itemLockSpec = new Pair(dep.spec, dep.specLevel);

					flagCraft = false;
				}

				// When no lock applies, a level-0 card shows Craft and any higher level shows
				// Update, both with the next level's cost.
				if (flagCraft)
					if (m_level > 0)
						m_butAction.get().setContent(UiUpdateButton.Type.Update, "", dep.wood, dep.gold, dep.customRes);
					else
						m_butAction.get().setContent(UiUpdateButton.Type.Craft, "", dep.wood, dep.gold, dep.customRes);
			}

			public int getWood()
			{
				return m_wood;
			}

			public int getGold()
			{
				return m_gold;
			}

			public Resource getCustomRes()
			{
				return customRes;
			}

			/**
			 * fail is passed through to this card's button.
			 */
			public void lock(boolean lock, boolean fail)
			{
				m_butAction.get().lock(lock, fail);
			}

			public UiEmptyImage getImageBg()
			{
				return m_imageBg;
			}

			/**
			 * Reloads name, description and icon from Const, which can change after the resource
			 * mode changes.
			 */
			public void update()
			{
				m_labelDescrTitle.setText(Const.objToStr(m_itemType));
				m_labelDescr.setText(Const.objToDescr(m_itemType));
				m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(Const.objToIcon(m_itemType))));
			}

			public float getRate()
			{
				return m_rate;
			}

			/**
			 * Runs the button's scale effect for 0.5 seconds, used when the list scrolls to this
			 * card.
			 */
			public void setFlash()
			{
				m_butAction.startEffect(UiScaleContainer.EffectType.Both, 0.5f);
			}
		}

		private final Table m_mainTable = new Table();
		private UiTutorialMessage m_tutorialMessage = null;

		private Widget m_imageBg;
		private CraftBuildCallback m_itemCallback;

		/**
		 * Per-type dependence lists, refilled in place by Const.initLock from updateLock.
		 */
		private Map<ObjType, ArrayList<Dependence>> m_mapLock;
		/**
		 * Both collections hold the same cards; m_items keeps the display order set in the
		 * constructor.
		 */
		private final Map<ObjType, ScrollItem> m_mapItems;
		private final ArrayList<ScrollItem> m_items;

		/**
		 * Rebuilds the column. Each card is 95% of the pane width and as tall as its ratio times
		 * that width, with a gap of 2% of the pane width after it and a top gap of 1.8 gaps. For
		 * example, a 500-pixel pane gives 475-pixel cards, 10-pixel gaps and an 18-pixel top gap;
		 * a card ratio of 1.2 makes that card 570 pixels tall.
		 */
		private void placeItem()
		{
			if (m_mainTable != null)
			{
				float widthItem = getWidth() * 0.95f;
				float paddingY = getWidth() * 0.02f;

				m_mainTable.clearChildren();

				m_mainTable.add().height(paddingY * 1.8f);
				m_mainTable.row();

				for (ScrollItem item : m_items)
				{
					if (!item.isVisible())
						continue;

					float heightItem = item.getRate() * widthItem;
					m_mainTable.add(item).grow().height(heightItem).width(widthItem);
					m_mainTable.row();

					m_mainTable.add().height(paddingY);
					m_mainTable.row();
				}

				// The table was just cleared, so the bubble is placed and scrolled to again.
				if (m_tutorialMessage != null)
				{
					calcPosMessage();
					scrolToItem(m_tutorialItemType, false);
				}
			}
		}

		/**
		 * Re-laying out on every resize keeps card sizes tied to the current pane width.
		 */
		@Override
		protected void sizeChanged()
		{
			super.sizeChanged();
			placeItem();
		}

		/**
		 * Scrolls by a fraction of the visible cards. Three are subtracted from the count, and the
		 * target's index minus one is divided by the result. For example, with 20 visible cards
		 * and the target at index 5, the result is 4 / 17 ≈ 0.235. Indices 0 and 1 give 0.
		 */
		private void scrolToItem(ObjType type, boolean flash)
		{
			int visibleItems = 0;
			for(int i=0; i<m_items.size(); ++i)
			{
				if(m_items.get(i).isVisible())
					++visibleItems;
			}

			if(visibleItems <= 0)
				visibleItems = 1;

			float v = 0.0f;
			int idx = 0;
			for (ScrollItem item : m_items)
			{
				if (!item.isVisible())
					continue;

				if (item.getType() == type)
				{
					item.setFlash();
					visibleItems -= 3;

					v = Math.max(0.0f, (float)(idx - 1) / visibleItems);
					break;
				}

				++idx;
			}

			// When the type is not among the visible cards, v stays 0 and the list goes to the
			// top.
			setScrollPercentY(v);

			// Without a flash, the visual scroll jumps at once; with a flash, the pane animates.
			if (!flash)
				updateVisualScroll();
		}

		private ObjType m_tutorialItemType;

		/**
		 * layout() runs first so the card's position and size are current. The bubble is added to
		 * the main table, sized relative to the window background, and placed below the card's
		 * bottom edge. It is centered horizontally, or starts at 54% of the card width when the
		 * card is spec-locked. Otherwise it is raised by 9% of the card's height, for example 45
		 * pixels for a 500-pixel card.
		 */
		private void calcPosMessage()
		{
			if (m_tutorialMessage != null && m_imageBg != null)
			{
				layout();
				ScrollItem item = m_mapItems.get(m_tutorialItemType);
				m_mainTable.addActor(m_tutorialMessage);
				Vector2 size = Utils.calcSize(m_tutorialMessage.getImageBg(), m_imageBg);
				m_tutorialMessage.setSize(size.x, size.y);
				float posX = m_mainTable.getWidth() * 0.5f - size.x * 0.5f;
				float posY = 0.0f;


				if(item.m_butAction.get().isSpecLock())
				{
					posX = item.getWidth() * 0.54f;
					posY = 0.0f;
				}
				else
				{
					posY = item.getHeight() * 0.09f;
				}

				m_tutorialMessage.setPosition(posX, item.getY() - size.y + posY);
			}
		}

		/**
		 * Reuses an existing bubble. The item type must be set before calcPosMessage, which looks
		 * the card up by it.
		 */
		public void showMessage(int msgId, String param, ObjType item)
		{
			m_tutorialItemType = item;
			if (m_tutorialMessage == null)
				m_tutorialMessage = new UiTutorialMessage();

			layout();
			scrolToItem(m_tutorialItemType, false);
			calcPosMessage();

			m_tutorialMessage.setMessage(msgId, param, true);
		}

		/**
		 * Creates the cards in the order they are listed and fills the requirement map before any
		 * card's setLevel can read it.
		 */
		public UiScrollPanel()
		{
			super(null);

			setActor(m_mainTable);
			setFlickScroll(true);
			// A 15-unit tap square lets small finger movements count as taps instead of drags.
			setFlickScrollTapSquareSize(15.0f);

			m_mapLock = new HashMap<ObjType, ArrayList<Dependence>>();
			Const.initLock(m_mapLock);

			ScrollItem[] scrollItems =
					{
							new ScrollItem(ObjType.CartFinal),
							new ScrollItem(ObjType.Bonfire),
							new ScrollItem(ObjType.Toilet),
							new ScrollItem(ObjType.House),
							new ScrollItem(ObjType.WoodStorage),
							new ScrollItem(ObjType.GoldStorage),
							new ScrollItem(ObjType.OreStorage),
							new ScrollItem(ObjType.Tower),
							new ScrollItem(ObjType.Workbench),
							new ScrollItem(ObjType.Sawmill),
							new ScrollItem(ObjType.Axe),
							new ScrollItem(ObjType.Pickaxe),
							new ScrollItem(ObjType.Backpack),
							new ScrollItem(ObjType.Farm),
							new ScrollItem(ObjType.HuntingLodge),
							new ScrollItem(ObjType.Bow),
							new ScrollItem(ObjType.FisingRod),
							new ScrollItem(ObjType.FurCoat),
							new ScrollItem(ObjType.Kitchen),
							new ScrollItem(ObjType.Market),
							new ScrollItem(ObjType.Forge),
							new ScrollItem(ObjType.Smelter),
							new ScrollItem(ObjType.OrePickaxe),
							new ScrollItem(ObjType.SharpAxe),
							};

			m_mapItems = new HashMap<ObjType, ScrollItem>();
			m_items = new ArrayList<ScrollItem>();

			for (final ScrollItem item : scrollItems)
			{
				m_mapItems.put(item.getType(), item);
				m_items.add(item);
			}
		}

		public void setImageBg(Widget imageBg)
		{
			m_imageBg = imageBg;
		}
	}

	/**
	 * Recommendation banner with a jump button. It shows the object and level chosen by update and
	 * records when it switches between having an object and none.
	 */
	public static class UiHeader extends Stack
	{
		private final UiScrollPanel m_panel;
		private boolean m_flagChange;
		private ObjType m_objType;
		private int m_level;

		private final UiTextButton m_butAction;
		private final Image m_imageBg;
		private final UiLabel m_labelName;
		private final Image m_imageIcon;

		public UiHeader(UiScrollPanel panel)
		{
			m_panel = panel;
			// Starts true so the first show() builds the window content.
			m_flagChange = true;
			m_objType = null;
			m_level = 0;

			m_butAction = new UiTextButton(TR.get(Customization.TRKey.StrJump), "ui_button_blue_small", "ui_button_blue_small_pressed", "static_ui", Const.textTitleColor, 0.6f);

			// Jumping scrolls the shared pane to the recommended card and flashes its button.
			m_butAction.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					if (m_objType != null)
						m_panel.scrolToItem(m_objType, true);
				}
			});

			m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_recommended_bg"));
			m_imageBg.setScaling(Scaling.fit);
			add(m_imageBg);

			Vector2 szA = Utils.sizeRate(m_butAction.getImageBg(), m_imageBg);
			Table fta = new Table();
			fta.add(m_butAction).grow().top().left()
					.padLeft(CVal.percentWidth(0.66809f, m_imageBg))
					.padTop(CVal.percentHeight(0.25610f, m_imageBg))
					.width(CVal.percentWidth(szA.x, m_imageBg))
					.height(CVal.percentHeight(szA.y, m_imageBg));
			add(fta);

			UiTextImage rT = new UiTextImage("ui_recommended_text_bg", "static_ui", 0.0f, 0, true, 0.5f, false, Const.textTitleColor);
			rT.setText(TR.get(Customization.TRKey.StrRecommended));

			Table fRt = new Table();
			Vector2 sz = Utils.sizeRate(rT.getImageBg(), m_imageBg);

			fRt.add(rT).grow().top().left()
					.padLeft(CVal.percentWidth(0.20341f, m_imageBg))
					.padTop(CVal.percentHeight(0.14939f, m_imageBg))
					.width(CVal.percentWidth(sz.x, m_imageBg))
					.height(CVal.percentHeight(sz.y, m_imageBg));


			add(fRt);

			// Placeholder text and icon, replaced by setObject once an object is set.
			m_labelName = new UiLabel(TR.get(Customization.TRKey.StrTower), Const.textTitleColor);
			m_labelName.setFontAutoSize(true);
			m_labelName.setWrap(false, 0.7f);
			m_labelName.setAlignment(Align.left);

			Table ftbl = new Table();
			ftbl.add(m_labelName).grow().top().left()
					.padLeft(CVal.percentWidth(0.21072f, m_imageBg))
					.padTop(CVal.percentHeight(0.57978f, m_imageBg))
					.width(CVal.percentWidth(0.43484f, m_imageBg))
					.height(CVal.percentHeight(0.28659f, m_imageBg));

			add(ftbl);

			m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_tower0"));
			m_imageIcon.setScaling(Scaling.fit);

			Table ftbl1 = new Table();
			ftbl1.add(m_imageIcon).grow().top().left()
					.padLeft(CVal.percentWidth(0.03228f, m_imageBg))
					.padTop(CVal.percentHeight(0.14787f, m_imageBg))
					.width(CVal.percentWidth(0.14555f, m_imageBg))
					.height(CVal.percentHeight(0.72256f, m_imageBg));

			add(ftbl1);
		}

		/**
		 * Sets the change flag when the object goes from null to non-null or back; changes between
		 * two objects do not set it. The flag is set before the early return, so it stays set even
		 * when the values are unchanged.
		 */
		public void setObject(ObjType objType, int level)
		{
			if(m_objType == null && objType != null)
				m_flagChange = true;
			else if(m_objType != null && objType == null)
				m_flagChange = true;

			if (m_objType == objType && m_level == level)
				return;

			m_objType = objType;
			m_level = level;

			if (m_objType != null)
			{
				m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(Const.objToIcon(m_objType))));
				StringBuilder builder = new StringBuilder(Const.objToStr(m_objType));
				if (m_level > 0)
				{
					builder.append(" ");
					builder.append(TR.get(Customization.TRKey.StrLvl));
					builder.append(" ");
					builder.append(String.valueOf(m_level));
				}
				m_labelName.setText(builder);
			}
		}

		public ObjType getObject()
		{
			return m_objType;
		}

		/**
		 * Reads and clears the flag, so only the first caller after a change sees true.
		 */
		public boolean getFlagChange()
		{
			boolean res = m_flagChange;
			m_flagChange = false;
			return res;
		}

		public Image getImageBg()
		{
			return m_imageBg;
		}
	}
	/**
	 * Target for scrollToNextObject, written by every findNext call.
	 */
	private ObjType m_nextObject;

	/**
	 * Insertion-ordered so the first unfinished quest of each type can be picked by iteration
	 * order in update.
	 */
	private final Map<Integer, QuestLocation> m_mapQuest;
	/**
	 * Number of build and specialization quests, counted before tool quests are added.
	 */
	private int m_progressCount;
	private QuestCallback m_questCallback;
	private final UiScrollPanel m_panel;
	private final UiHeader m_header;

	public WindowCraftBuild()
	{
		m_mapQuest = new LinkedHashMap<Integer, QuestLocation>();
		m_panel = new UiScrollPanel();
		m_header = new UiHeader(m_panel);

		createContent(2859, TR.get(Customization.TRKey.StrCraftAndBuild));

		// Registers for level changes so changeLevel runs when the level switches.
		Customization.getChangeLevelCallback().add(this);
	}

	/**
	 * With a recommended object, the header is stacked over the list. A spacer of 87% of the
	 * header's height ratio pushes the list down, while the header itself takes 92%, so the two
	 * overlap slightly. Without one, the pane fills the table.
	 */
	@Override
	protected void initContent(Table mainTable, final Widget imageBg)
	{
		m_panel.setImageBg(imageBg);

		if (m_header.getObject() != null)
		{
			Vector2 szHeader = Utils.sizeRate(m_header.getImageBg(), imageBg);
			Table fHeader = new Table();
			fHeader.top();
			fHeader.add(m_header).top()
					.width(Value.percentWidth(szHeader.x, imageBg))
					.height(Value.percentHeight(szHeader.y * 0.92f, imageBg));

			Table ftScroll = new Table();
			ftScroll.add().grow().height(Value.percentHeight(szHeader.y * 0.87f, imageBg));
			ftScroll.row();
			ftScroll.add(m_panel).grow();

			Stack fStack = new Stack();
			fStack.add(ftScroll);
			fStack.add(fHeader);

			mainTable.add().height(Value.percentHeight(0.011f, imageBg));
			mainTable.row();
			mainTable.add(fStack).grow();
		}
		else
		{
			mainTable.add(m_panel).grow();
		}
	}

	private ObjType m_tutorialItemType = null;

	/**
	 * The close action is sent first. During the tutorial, an already active tutorial button
	 * triggers rollBack at once; otherwise the item type is remembered so setResource can roll
	 * back when the button becomes active.
	 */
	@Override
	protected void butCloseClick()
	{
		m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant("close"), new Variant());
		if(m_panel.m_tutorialMessage != null)
		{
			ObjType itemType = m_panel.m_tutorialItemType;
			ScrollItem item = m_panel.m_mapItems.get(itemType);

			if (item.m_butAction.get().active())
			{
				if (m_panel.m_itemCallback != null)
					m_panel.m_itemCallback.rollBack();

				return;
			}

			m_tutorialItemType = itemType;
		}
	}

	public ScrollItem getItem(ObjType type)
	{
		return m_panel.m_mapItems.get(type);
	}

	/**
	 * Returns (ObjType.Location, required location) when the unit needs a later location. It
	 * returns the unit's own lock when that card is missing or below the level, and null when
	 * nothing blocks.
	 */
	public Pair<ObjType, Integer> checkUnitDependence(int id) {
		HeroDescr unit = Const.units.getUnitDep(id);
		if (unit != null) {
			if (unit.location > Customization.getCurLocation()) {
				return new Pair<>(ObjType.Location, unit.location);
			} else if (unit.lock != null) {
				ScrollItem scrollItem = getItem(unit.lock.fst);

				if ((scrollItem == null || scrollItem.getLevel() < unit.lock.snd) &&
						unit.location <= Customization.getCurLocation())
					return unit.lock;
			}
		}
		return null;
	}

	/**
	 * Returns the pane's live list, not a copy.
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
	 * Skipped for resource modes 5 and up. Otherwise Const is reset and the same map object is
	 * refilled, so cards keep reading it.
	 */
	public void updateLock()
	{
		if(Customization.getDefaultRes() >= 5)
			return;

		Const.reset();
		Const.initLock(m_panel.m_mapLock);
	}

	/**
	 * Order matters: tables are rebuilt before quests are computed from them, then buttons react
	 * to the level change and visibility and layout are redone.
	 */
	@Override
	public void changeLevel()
	{
		if(Customization.getDefaultRes() >= 5)
			return;

		updateLock();
		calcQuest();

		for(final ScrollItem item : m_panel.m_items)
			item.m_butAction.get().changeLevel();

		updateItemVisible();
	}

	/**
	 * Clears every button's resource display before visibility and layout are recomputed.
	 */
	public void loadComplete()
	{
		for(final ScrollItem item : m_panel.m_items)
			item.m_butAction.get().resetResource();

		updateItemVisible();
	}

	/**
	 * Picks which of ten cards are shown for the current resource mode; cards not named here keep
	 * their visibility. The listed cards then reload text and icons, and placeItem rebuilds the
	 * column without hidden cards.
	 */
	public void updateItemVisible()
	{
		switch (Customization.getDefaultRes())
		{
			case 1:
				m_panel.m_mapItems.get(ObjType.Bonfire).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Kitchen).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Sawmill).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Market).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Toilet).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Farm).setVisible(false);
				m_panel.m_mapItems.get(ObjType.HuntingLodge).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Bow).setVisible(true);
				m_panel.m_mapItems.get(ObjType.FurCoat).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Forge).setVisible(true);
				break;
			case 2:
				m_panel.m_mapItems.get(ObjType.Bonfire).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Kitchen).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Sawmill).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Market).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Toilet).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Farm).setVisible(true);
				m_panel.m_mapItems.get(ObjType.HuntingLodge).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Bow).setVisible(false);
				m_panel.m_mapItems.get(ObjType.FurCoat).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Forge).setVisible(true);
				break;
			case 3:
				m_panel.m_mapItems.get(ObjType.Bonfire).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Kitchen).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Sawmill).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Market).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Toilet).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Farm).setVisible(true);
				m_panel.m_mapItems.get(ObjType.HuntingLodge).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Bow).setVisible(false);
				m_panel.m_mapItems.get(ObjType.FurCoat).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Forge).setVisible(true);
				break;
			case 4:
				m_panel.m_mapItems.get(ObjType.Bonfire).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Kitchen).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Sawmill).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Market).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Toilet).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Farm).setVisible(false);
				m_panel.m_mapItems.get(ObjType.HuntingLodge).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Bow).setVisible(true);
				m_panel.m_mapItems.get(ObjType.FurCoat).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Forge).setVisible(true);
				break;
			default:
				m_panel.m_mapItems.get(ObjType.Bonfire).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Kitchen).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Sawmill).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Market).setVisible(true);
				m_panel.m_mapItems.get(ObjType.Toilet).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Farm).setVisible(true);
				m_panel.m_mapItems.get(ObjType.HuntingLodge).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Bow).setVisible(false);
				m_panel.m_mapItems.get(ObjType.FurCoat).setVisible(false);
				m_panel.m_mapItems.get(ObjType.Forge).setVisible(false);
		}

		ObjType[] ALL_OBJ =
					{
							ObjType.Workbench,
							ObjType.GoldStorage,
							ObjType.OreStorage,
							ObjType.Pickaxe,
							ObjType.OrePickaxe,
							ObjType.Smelter,
							ObjType.CartFinal,
							ObjType.Farm,
							ObjType.Forge,
							ObjType.GoldStorage,
							ObjType.House,
							ObjType.Kitchen,
							ObjType.OreStorage,
							ObjType.Tower,
							ObjType.WoodStorage,
							ObjType.Sawmill,
							ObjType.Market,
							ObjType.Bonfire,
							ObjType.Toilet,
							ObjType.HuntingLodge
					};

		for(ObjType obj : ALL_OBJ)
		{
			ScrollItem item = m_panel.m_mapItems.get(obj);
			if(item != null)
				item.update();
		}

		// Layout runs last so the column reflects the visibility just set.
		m_panel.placeItem();
	}

	/**
	 * Collects every prerequisite of CartFinal level 1 in order, then the specialization levels
	 * those entries need, then tool levels not already among them. Build quests are left out when
	 * the level's flagExist is set or, at location 0, for seven starter objects at level 1. Spec
	 * quests are left out for Lumberjack levels 1 and 2 at location 0.
	 */
	private void calcQuest()
	{
		LinkedList<Pair<ObjType, Integer>> quests = new LinkedList<Pair<ObjType, Integer>>();
		LinkedList<Pair<Specialization, Integer>> specItems = new LinkedList<Pair<Specialization, Integer>>();
		LinkedList<Pair<ObjType, Integer>> toolItems = new LinkedList<Pair<ObjType, Integer>>();

		findQuest(ObjType.CartFinal, 1, quests, 0);

		// The label lets a duplicate specialization skip to the next quest rather than only ending
		// the inner search.
		loop:
		for (Pair<ObjType, Integer> quest : quests)
		{
			ArrayList<Dependence> deps = m_panel.m_mapLock.get(quest.fst);
			if (deps == null || deps.size() < quest.snd)
				continue;

			Dependence dep = deps.get(quest.snd - 1);

			if (dep.spec != null)
			{
				for (Pair<Specialization, Integer> idx : specItems)
					if (idx.fst == dep.spec && idx.snd == dep.specLevel)
						continue loop;
				specItems.add(new Pair(dep.spec, dep.specLevel));
			}
		}

		// Tool quests cover every level that Const.isTool marks and that is not already a build
		// quest.
		ObjType[] objequip = ObjType.values();

		for (ObjType type : objequip)
		{
			ArrayList<Dependence> deps = m_panel.m_mapLock.get(type);
			if (deps == null)
				continue;

			for (int level = 1; level <= deps.size(); ++level)
				if (Const.isTool(type, level))
				{
					boolean flagContain = false;
					for (Pair<ObjType, Integer> item : quests)
						if (item.fst == type && item.snd == level)
						{
							flagContain = true;
							break;
						}

					if (!flagContain)
						toolItems.add(new Pair(type, level));
				}
		}

		// The map is rebuilt from scratch; quests added under the same key replace one another.
		m_mapQuest.clear();

		for (Pair<ObjType, Integer> item : quests)
		{
			ArrayList<Dependence> deps = m_panel.m_mapLock.get(item.fst);

			if (deps != null && deps.size() >= item.snd &&
					(deps.get(item.snd - 1).flagExist ||
					Customization.getCurLocation() == 0 &&
							(item.fst == ObjType.Axe && item.snd == 1 ||
									item.fst == ObjType.House && item.snd == 1 ||
									item.fst == ObjType.Workbench && item.snd == 1||
									item.fst == ObjType.Tower && item.snd == 1||
									item.fst == ObjType.Pickaxe && item.snd == 1 ||
									item.fst == ObjType.Backpack && item.snd == 1 ||
									item.fst == ObjType.GoldStorage && item.snd == 1)))
				continue;

			QuestLocation location = new QuestLocation(item.fst, item.snd, TypeQuestLocation.Build);
			m_mapQuest.put(location.key, location);
		}

		for (Pair<Specialization, Integer> item : specItems)
		{
			if (
					Customization.getCurLocation() == 0 && (
							item.fst == Specialization.Lumberjack && item.snd == 1 ||
									item.fst == Specialization.Lumberjack && item.snd == 2
					))
				continue;

			QuestLocation location = new QuestLocation(item.fst, item.snd);
			m_mapQuest.put(location.key, location);
		}

		// Taken before tool quests are added, so tools are not part of the progress count passed
		// to the quest callback.
		m_progressCount = m_mapQuest.size();

		for (Pair<ObjType, Integer> item : toolItems)
		{
			QuestLocation location = new QuestLocation(item.fst, item.snd, TypeQuestLocation.Tool);
			m_mapQuest.put(location.key, location);
		}
	}

	public void setQuestCallback(QuestCallback questCallback)
	{
		m_questCallback = questCallback;
	}

	/**
	 * Appends (type, level) only after its lock prerequisites and the lower levels of the same
	 * type, skipping pairs already in the list, so each entry comes after what it needs. For
	 * example, if CartFinal 1 needed Tower 2, the list would gain Tower 1 and Tower 2 (plus their
	 * own prerequisites) before CartFinal 1.
	 */
	private void findQuest(ObjType type, int level, LinkedList<Pair<ObjType, Integer>> quests, int depth)
	{
		// Recursion limit against cyclic dependencies
		if (depth > 100)
			return;

		ArrayList<Dependence> deps = m_panel.m_mapLock.get(type);

		// The lock list of level N is entry N - 1, the same indexing setLevel uses.
		if (deps != null && deps.size() >= level)
			for (Pair<ObjType, Integer> idx : deps.get(level - 1).lock)
				if (idx.fst != ObjType.None)
					findQuest(idx.fst, idx.snd, quests, depth + 1);

		if (level > 1)
			findQuest(type, level - 1, quests, depth + 1);

		for (Pair<ObjType, Integer> item : quests)
			if (item.fst == type && item.snd == level)
				return;

		quests.add(new Pair(type, level));
	}

	/**
	 * Walks from a card toward something actionable. A buildable card with no resource lock, or
	 * with a lock the progress-lock rule allows, is the result. With a resource lock, the walk
	 * moves to that resource's storage card. An unmet object lock moves to the required card, and
	 * a specialization lock stops on the current card. If a step changes nothing, the count still
	 * rises, so after 500 steps the current type is returned. A full card ends the walk with a
	 * null result.
	 */
	private ObjType findNext(ObjType type)
	{
		Pair<ObjType, Integer> buildLevel = null;
		ObjType result = null;

		int count = 0;
		while (count < 500)
		{
			ScrollItem item = m_panel.m_mapItems.get(type);
			if (item.isFull())
				break;

			if (item.isReadyToBuild())
			{
				Pair<ObjType, Boolean> lock = item.getLockRes();
				boolean isLock = lock.fst != null;

				// With BuildProgressLock on, a lock whose flag is false does not block the build.
				if (!isLock || Const.BuildProgressLock && !lock.snd)
				{
					result = type;
					buildLevel = new Pair(type, item.getLevel() + 1);
					break;
				}

				if (isLock)
				{
					ObjType storage = UiUpdateButton.resToStorage(lock.fst);

					if (storage != null)
						type = storage;

					++count;
					continue;
				}
			}

			// buildLevel is overwritten here even when the card has no requirement, which resets
			// it to null.
			Pair<ObjType, Integer> dep = item.getItemRequired();
			buildLevel = dep;
			if (dep != null)
			{
				type = dep.fst;
				++count;
				continue;
			}

			Pair<Specialization, Integer> lockSpec = item.getItemLockSpec();
			if (lockSpec != null)
			{
				result = type;
				break;
			}

			++count;
		}

		// Search limit reached: fall back to the last visited type
		if (count >= 500)
			result = type;

		// m_nextObject prefers the type in the last build or requirement pair, so it can be set
		// even when the result is null.
		if (buildLevel != null)
			m_nextObject = buildLevel.fst;
		else
			m_nextObject = result;

		return result;
	}

	/**
	 * Does nothing before a findNext call has set a target. The scroll runs twice, each time
	 * followed by layout(), so the second scroll uses sizes from the first layout.
	 */
	public void scrollToNextObject()
	{
		if (m_nextObject == null)
			return;

		super.show();
		m_panel.scrolToItem(m_nextObject, false);
		layout();
		m_panel.scrolToItem(m_nextObject, false);
		layout();
	}

	public void scrollToObject(ObjType nextObject)
	{
		super.show();
		m_panel.scrolToItem(nextObject, false);
		layout();
		m_panel.scrolToItem(nextObject, false);
		layout();
	}

	/**
	 * Removes any tutorial bubble, reapplies each card's level so buttons follow current locks,
	 * and recommends the next object once the game tutorial is complete. It then marks finished
	 * quests ready and unhides the first unfinished quest of each type before passing the map to
	 * the callback.
	 */
	public void update()
	{
		if(m_panel.m_tutorialMessage != null)
		{
			m_panel.m_mainTable.removeActor(m_panel.m_tutorialMessage);
			m_panel.m_tutorialMessage = null;
		}

		for (final ScrollItem item : m_panel.m_items)
			item.setLevel(item.getLevel());

		ObjType next = null;
		int level = 0;
		if (Customization.get().getGameMenu().getGameTutorial().isComplete() &&
				(next = findNext(ObjType.CartFinal)) != null)
		{
			ScrollItem item = m_panel.m_mapItems.get(next);
			if (item != null)
				level = item.getLevel();
		}
		// The header shows the level to build next; with no recommendation it gets null, which
		// sets its change flag if it had an object.
		m_header.setObject(next, level + 1);

		if (m_questCallback != null)
		{
			for (QuestLocation quest : m_mapQuest.values())
				switch (quest.type)
				{
					case Build:
					case Tool:
						ScrollItem item = m_panel.m_mapItems.get(quest.objType);
						if (item != null)
						{
							int curLevel = item.getLevel();

							if (quest.level <= curLevel)
							{
								quest.ready = true;
								quest.hidden = false;
							}
						}
						break;
					case Spec:
						if (m_panel.m_itemCallback != null && m_panel.m_itemCallback.checkSpec(quest.specialization, quest.level))
						{
							quest.ready = true;
							quest.hidden = false;
						}
						break;
				}

			// Quests are iterated in insertion order, so for each type the earliest unfinished
			// quest is the one made visible.
			boolean flagFirstSpec = true;
			boolean flagFirstBuild = true;
			boolean flagFirstTool = true;
			for (QuestLocation quest : m_mapQuest.values())
				switch (quest.type)
				{
					case Build:
						if (flagFirstBuild && !quest.ready)
						{
							quest.hidden = false;
							flagFirstBuild = false;
						}
						break;
					case Tool:
						if (flagFirstTool && !quest.ready)
						{
							quest.hidden = false;
							flagFirstTool = false;
						}
						break;
					case Spec:
						if (flagFirstSpec && !quest.ready)
						{
							quest.hidden = false;
							flagFirstSpec = false;
						}
						break;
				}

			m_questCallback.updateList(m_mapQuest, m_progressCount);
		}
	}

	public void showMessage(int msgId, String param, ObjType item)
	{
		m_panel.showMessage(msgId, param, item);
	}

	/**
	 * Only the card matching firstFail gets fail = true.
	 */
	public void lock(boolean lock, ScrollItem firstFail)
	{
		for (ScrollItem item : m_panel.m_items)
			item.lock(lock, item == firstFail);
	}

	public void setResource(int wood, int gold, final ObjType customType)
	{
		for (ScrollItem item : m_panel.m_items)
			item.m_butAction.get().setResource(wood, gold, customType);

		// Set by butCloseClick during the tutorial; once the tutorial card's button turns active,
		// rollBack is called and the pending type is cleared so it runs once.
		if(m_tutorialItemType != null)
		{
			ScrollItem item = m_panel.m_mapItems.get(m_tutorialItemType);
			if(m_panel.m_itemCallback != null && item.m_butAction.get().active())
			{
				m_panel.m_itemCallback.rollBack();
				m_tutorialItemType = null;
			}
		}
	}

	@Override
	public void show()
	{
		// The content is rebuilt only when the header switched between having an object and none,
		// because initContent lays the window out differently in those two cases.
		if(m_header.getFlagChange())
			createContent(2859, TR.get(Customization.TRKey.StrCraftAndBuild));

		super.show();
		// Clearing the pending tutorial type stops setResource from rolling back after the window
		// is opened again.
		m_tutorialItemType = null;
		for (final ScrollItem item : m_panel.m_items)
			item.setLevel(item.getLevel());
	}
}
