/*
 * Shows the five game locations as a vertical scrolling list and lets the player open the current
 * or an earlier one. initContent builds a Location stack per index and places them in a
 * UiScrollPanel. show and levelComplete pass the current level index from Const to updateButton.
 * updateButton marks each location as done, current or locked, scrolls the list to the current one
 * and applies the notify flag stored by setLocationNotify. A Location's Go button reports clicks
 * on unlocked entries through m_callback: first a window-close action, then a location action
 * carrying the index and the notify state.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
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
import java.util.Arrays;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class WindowLocations extends UiWindows2 {
	private UiScrollPanel m_scrollPanel;
	private Location[] m_locations;
	/**
	 * Index of the location whose button notify state is set on the next updateButton. A negative
	 * value clears notify on every location, and 5 or more is ignored. As an int field it starts
	 * at 0, with m_notifyFlag false.
	 */
	private int m_notifyLevelIndex;
	private boolean m_notifyFlag;

	public WindowLocations() {
		createContent(2495, TR.get(Customization.TRKey.StrWindowLocations));
	}

	@Override
	public void show() {
		super.show();

		updateButton(Const.getLevelIndex());
	}

	@Override
	protected void initContent(Table mainTable, Widget clipWidget) {
		// The array must be filled before the UiScrollPanel is created, because its constructor
		// copies m_locations into its item list.
		m_locations = new Location[5];
		for(int i = 0; i < m_locations.length; i++) {
			Location location = new Location(i);
			m_locations[i] = location;
		}

		// The width fraction comes from the first location's image ratio against the clip area;
		// the height is a fixed fraction of that area.
		Vector2 size = Utils.sizeRate(m_locations[0].getImageBg(), clipWidget);

		mainTable.add(m_scrollPanel = new UiScrollPanel())
				.grow()
				.width(Utils.CVal.percentWidth(size.x, clipWidget))
				.height(Utils.CVal.percentHeight(0.835271f, clipWidget));
	}

	/**
	 * Does nothing until initContent has created the scroll panel. For level 2, locations 0 and 1
	 * become Complete, 2 becomes Normal, and 3 and 4 become Lock.
	 */
	private void updateButton(int level) {
		if(null == m_scrollPanel)
			return;

		for(int i = 0; i < m_locations.length; i++) {
			if (i == level) {
				m_locations[i].setType(Type.Normal);
			} else {
				if (i < level) {
					m_locations[i].setType(Type.Complete);
				} else {
					m_locations[i].setType(Type.Lock);
				}
			}
		}

		// Layout runs before scrolling so the pane's scroll extent matches the current item sizes
		// when the scroll fraction is applied.
		layout();
		m_scrollPanel.scrolToItem(level);

		if (m_notifyLevelIndex < 0) {
			for(Location location : m_locations)
				location.setNotify(false);
		}
		else if (m_notifyLevelIndex < m_locations.length) {
			m_locations[m_notifyLevelIndex].setNotify(m_notifyFlag);
		}
	}

	/**
	 * Const.levelComplete returns the level index that the list is refreshed to.
	 */
	public void levelComplete() {
		updateButton(Const.levelComplete());
	}

	/**
	 * Only stores the values; they take effect on the next updateButton, from show or
	 * levelComplete.
	 */
	public void setLocationNotify(boolean flag, int locIndex) {
		m_notifyFlag = flag;
		m_notifyLevelIndex = locIndex;
	}

	public class UiScrollPanel extends ScrollPane {
		private final Table m_mainTable;
		private final ArrayList<ItemAbstract> m_items;

		public UiScrollPanel() {
			// The pane is built empty, then given the table. A drag that stays within 15 pixels
			// still counts as a tap.
			super(null);

			m_mainTable = new Table();

			setActor(m_mainTable);
			setFlickScroll(true);
			setFlickScrollTapSquareSize(15);

			m_items = new ArrayList<>();
			m_items.addAll(Arrays.asList(m_locations));
		}

		@Override
		protected void sizeChanged() {
			// The whole table is rebuilt on each resize. For a width of 400 and a first-item rate
			// of 1.2, every item is 480 high, with a 20-high spacer row after it.
			super.sizeChanged();

			// If this runs before m_mainTable is assigned, it does nothing.
			if(null == m_mainTable)
				return;

			float width = getWidth();
			// Every item uses the first item's height-to-width rate; an empty list falls back to
			// square cells.
			float itemHeight = !m_items.isEmpty() ? m_items.get(0).getRate() * width : width;
			float padY = width * 0.05f;

			// Clearing first keeps each rebuild from adding the items a second time.
			m_mainTable.clearChildren();

			for(ItemAbstract item : m_items) {
				m_mainTable.add(item)
						.grow()
						.height(itemHeight)
						.width(width);
				m_mainTable.row();
				m_mainTable.add(new Table())
						.height(padY);
				m_mainTable.row();
			}
		}

		private void scrolToItem(int index) {
			// The index is clamped to the item range. The scroll fraction is index over the last
			// index, so item 2 of 5 scrolls to 0.5 and the last item to 1.
			index = Math.min(m_items.size() - 1, Math.max(0, index));
			setScrollPercentY((float)index / Math.max(1, m_items.size() - 1));
			// Jumps the visible position straight to the new scroll amount instead of easing
			// toward it.
			updateVisualScroll();
		}
	}

	/**
	 * A stack cell in the scroll list; m_rate is its height-to-width ratio, set by the subclass
	 * and used by sizeChanged to size rows.
	 */
	public abstract class ItemAbstract extends Stack {
		protected ItemAbstract m_this;
		protected float m_rate;

		public ItemAbstract() {
			super();
			m_this = this;
		}

		public float getRate() {
			return m_rate;
		}
	}

	/**
	 * Normal marks the current level, Complete the levels before it, Lock those after it.
	 */
	private enum Type {
		Normal,
		Complete,
		Lock
	}

	private class Location extends ItemAbstract {
		private final int m_index;
		private Type m_type;
		private final UiEmptyImage m_imageBgEmpty;
		private final Image m_imageBg;
		private final UiTextButton m_butGo;

		public Location(int index) {
			m_index = index;

			TRKey title = null;
			TRKey descr = null;
			TRKey resTitle = null;
			TRKey buildTitle = null;
			Color descrColor = Const.textColor;

			// The index picks the text keys. Only locations 1 and 2 get a buildings label, and 3
			// and 4 draw their description in the title color. Any other index leaves every key
			// null, so no labels are added.
			switch (index) {
				case 0:
					title = TRKey.StrLocationTitle_0;
					descr = TRKey.StrLocationDescr_0;
					resTitle = TRKey.StrLocationResources;
					break;
				case 1:
					title = TRKey.StrLocationTitle_1;
					descr = TRKey.StrLocationDescr_1;
					resTitle = TRKey.StrLocationNewResources;
					buildTitle = TRKey.StrLocationBuildings;
					break;
				case 2:
					title = TRKey.StrLocationTitle_2;
					descr = TRKey.StrLocationDescr_2;
					resTitle = TRKey.StrLocationNewResources;
					buildTitle = TRKey.StrLocationBuildings;
					break;
				case 3:
					title = TRKey.StrLocationTitle_3;
					descr = TRKey.StrLocationDescr_3;
					resTitle = TRKey.StrLocationNewResources;
					descrColor = Const.textTitleColor;
					break;
				case 4:
					title = TRKey.StrLocationTitle_4;
					descr = TRKey.StrLocationDescr_4;
					resTitle = TRKey.StrLocationNewResources;
					descrColor = Const.textTitleColor;
					break;
			}

			m_butGo = new UiTextButton(TR.get(TRKey.StrLocationBut), "ui_button_buy_small", "ui_button_buy_small_pressed",
					"static_ui", Const.textTitleColor, 0.18f, 4, 0.4f, true, UiButton.TypeNotify.FlashOnly2,
					new Vector2(0.043f, 0.13f), 20);
			// The checked state stands for "locked" and uses the timer textures.
			m_butGo.setCheckable("ui_button_timer", "ui_button_timer_pressed");
			m_butGo.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A click on a locked entry forces the button back to checked and sends
					// nothing. An unlocked entry is forced unchecked so it keeps its normal look.
					if(m_type == Type.Lock) {
						m_butGo.setChecked(true);
						return;
					}

					m_butGo.setChecked(false);

					// The notify state is read before the callbacks and sent as 1 or 0 in the
					// second Variant.
					boolean notify = m_butGo.isNotify();

					m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click,
							new Variant(), new Variant());
					m_callback.action(Customization.IdElement.EWindowLocations, Element.EventType.Click,
							new Variant(m_index), new Variant(notify ? 1 : 0));
				}
			});

			TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion(
					"ui_location" + index);

			// The empty image reserves the texture size plus half the button's height, so the
			// button can overhang the bottom. A 600x400 texture with an 80-high button gives
			// 600x440, so m_rate is about 0.733.
			m_imageBgEmpty = new UiEmptyImage(textureRegion.getRegionWidth(),
					textureRegion.getRegionHeight() + m_butGo.getImageBg().getPrefHeight() * 0.5f, Scaling.fit);

			m_rate = m_imageBgEmpty.getPrefHeight() / m_imageBgEmpty.getPrefWidth();

			m_imageBg = new Image(textureRegion);
			m_imageBg.setAlign(Align.top);
			m_imageBg.setScaling(Scaling.fit);

			// Every location starts locked until updateButton sets its type.
			m_type = Type.Lock;

			Vector2 butSize = Utils.sizeRate(m_butGo.getImageBg(), m_imageBgEmpty);

			Table butTable = new Table();
			// The button's padding and size are fractions of the empty image, so they scale with
			// the list row.
			butTable.add(m_butGo)
					.grow()
					.bottom()
					.left()
					.padLeft(Utils.CVal.percentWidth(0.126f, m_imageBgEmpty))
					.width(Utils.CVal.percentWidth(butSize.x, m_imageBgEmpty))
					.height(Utils.CVal.percentHeight(butSize.y, m_imageBgEmpty));

			// Stack order sets drawing order: the sizing image, then the picture, then the button,
			// with any labels added on top.
			add(m_imageBgEmpty);
			add(m_imageBg);
			add(butTable);

			if(null != title) {
				UiLabel label = new UiLabel(TR.get(title), Const.textTitleColor);
				label.setWrap(false, 0.7f);
				label.setFontAutoSize(true);

				Table table = new Table();
				table.add(label)
						.grow()
						.top()
						.left()
						.padTop(Utils.CVal.percentHeight(0.015f, m_imageBg))
						.padLeft(Utils.CVal.percentWidth(0.076f, m_imageBg))
						.width(Utils.CVal.percentWidth(0.436f, m_imageBg))
						.height(Utils.CVal.percentHeight(0.124f, m_imageBg));
				add(table);
			}

			if(null != descr) {
				UiLabel label = new UiLabel(TR.get(descr), descrColor);
				label.setAlignment(Align.left);
				label.setWrap(false, 0.6f);
				label.setFontAutoSize(true);

				Table table = new Table();
				table.add(label)
						.grow()
						.top()
						.left()
						.padTop(Utils.CVal.percentHeight(0.1566f, m_imageBg))
						.padLeft(Utils.CVal.percentWidth(0.0274f, m_imageBg))
						.width(Utils.CVal.percentWidth(0.593f, m_imageBg))
						.height(Utils.CVal.percentHeight(0.101f, m_imageBg));
				add(table);
			}

			if(null != resTitle) {
				UiLabel label = new UiLabel(TR.get(resTitle), Const.textColor);
				label.setWrap(false, 0.7f);
				label.setFontAutoSize(true);

				Table table = new Table();
				table.add(label)
						.grow()
						.top()
						.left()
						.padTop(Utils.CVal.percentHeight(0.5952f, m_imageBg))
						.padLeft(Utils.CVal.percentWidth(0.6559f, m_imageBg))
						.width(Utils.CVal.percentWidth(0.29f, m_imageBg))
						.height(Utils.CVal.percentHeight(0.076f, m_imageBg));
				add(table);
			}

			if(null != buildTitle) {
				UiLabel label = new UiLabel(TR.get(buildTitle), Const.textColor);
				label.setWrap(false, 0.7f);
				label.setFontAutoSize(true);

				Table table = new Table();
				table.add(label)
						.grow()
						.top()
						.left()
						.padTop(Utils.CVal.percentHeight(0.1842f, m_imageBg))
						.padLeft(Utils.CVal.percentWidth(0.6559f, m_imageBg))
						.width(Utils.CVal.percentWidth(0.29f, m_imageBg))
						.height(Utils.CVal.percentHeight(0.076f, m_imageBg));
				add(table);
			}
		}

		/**
		 * An index of 5 or more is forced to Lock. Lock and Normal use the same picture; only
		 * Complete swaps it, and locking is shown by the checked button.
		 */
		public void setType(Type type) {
			m_type = type;

			if(m_index >= 5)
				m_type = Type.Lock;

			String icon = null;

			switch (m_type) {
				case Normal:
					icon = "ui_location" + m_index;
					break;
				case Complete:
					icon = "ui_location_complete" + m_index;
					break;
				case Lock:
					icon = "ui_location" + m_index;
					break;
				default:
					throw new IllegalStateException("Unexpected value: " + m_type);
			}

			m_butGo.setChecked(m_type == Type.Lock);

			m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(icon)));
		}

		public UiEmptyImage getImageBg() {
			return m_imageBgEmpty;
		}

		public Type getType() {
			return m_type;
		}

		public void setNotify(boolean enable) {
			m_butGo.setNotify(enable);
		}
	}
}
