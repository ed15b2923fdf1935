/*
 * Lets the player swap one resource for another. Two PanelRes rows, one for the resource given and
 * one for the resource received, each hold four Res tiles. Clicking a tile selects it within its
 * row and calls checkSelect. checkSelect reads both rows and unlocks the x1 and x100 buttons only
 * when two different types are chosen. Those buttons call exchangeRes on the game state with an
 * amount of 1 or 100, and setAvailableResource greys out tiles that cannot be chosen.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;

public class WindowMarket extends UiWindows2 {
	public WindowMarket() {
		// Field initializers run before this constructor body, so the buttons and panels already
		// exist when createContent builds the layout.
		createContent(2118, TR.get(TRKey.StrMarket), 4);

		// Both buttons start locked until checkSelect finds a valid pair.
		m_butAction.setType(UiShopButton.Type.TextLock);
		m_butAction100.setType(UiShopButton.Type.TextLock);

		m_butAction.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The exchange runs only while the button is unlocked and both types are set.
				if(m_butAction.getType() == UiShopButton.Type.Text) {
					if (null != m_typePut && null != m_typeGet)
						Customization.get().getGame().getMap().getGameState().exchangeRes(m_typePut, m_typeGet, 1);
				}
			}
		});

		// Same as the x1 listener, but exchanges an amount of 100.
		m_butAction100.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(m_butAction.getType() == UiShopButton.Type.Text) {
					if (null != m_typePut && null != m_typeGet)
						Customization.get().getGame().getMap().getGameState().exchangeRes(m_typePut, m_typeGet, 100);
				}
			}
		});
	}

	private final UiShopButton m_butAction = new UiShopButton(TR.get(TRKey.StrExchange) + " x1",
			Const.textTitleColor);
	private final UiShopButton m_butAction100 = new UiShopButton(TR.get(TRKey.StrExchange) + " x100",
			Const.textTitleColor);
	private final PanelRes m_panelResPut = new PanelRes(true);
	private final PanelRes m_panelResGet = new PanelRes(false);
	/**
	 * The last pair read by checkSelect; the button listeners exchange these.
	 */
	private Const.ObjType m_typePut;
	private Const.ObjType m_typeGet;

	/**
	 * Choosing Gold in both rows keeps the buttons locked; choosing Wood to give and Food to
	 * receive unlocks them.
	 */
	private void checkSelect() {
		m_typePut = m_panelResPut.getType();
		m_typeGet = m_panelResGet.getType();

		if(null != m_typePut && null != m_typeGet && m_typePut != m_typeGet) {
			m_butAction.setType(UiShopButton.Type.Text);
			m_butAction100.setType(UiShopButton.Type.Text);
		} else {
			m_butAction.setType(UiShopButton.Type.TextLock);
			m_butAction100.setType(UiShopButton.Type.TextLock);
		}
	}

	@Override
	protected void initContent(Table mainTable, Widget clipWidget) {
		{
			UiLabel label = new UiLabel(TR.get(TRKey.StrWindowMarketDescr), Const.textColor);
			label.setWrap(false, 0.5f);
			label.setDecriseFontSize(true);

			Table table = new Table();
			table.add(label)
					.grow()
					.width(Utils.CVal.percentWidth(0.9f, clipWidget))
					.height(Utils.CVal.percentHeight(0.06f, clipWidget));

			mainTable.add(table)
					.grow();
		}
		mainTable.row();
		{
			UiLabel label = new UiLabel(TR.get(TRKey.StrWindowMarketDescr1), Const.textColor);
			label.setWrap(false, 0.5f);
			label.setDecriseFontSize(true);

			Table table = new Table();
			table.add(label)
					.grow()
					.width(Utils.CVal.percentWidth(0.9f, clipWidget))
					.height(Utils.CVal.percentHeight(0.05f, clipWidget));

			mainTable.add(table)
					.grow();
		}
		mainTable.row();
		{
			Vector2 size = Utils.sizeRate(m_panelResPut.getImageBg(), clipWidget);

			Table table = new Table();
			table.add(m_panelResPut)
					.grow()
					.width(Utils.CVal.percentWidth(size.x, clipWidget))
					.height(Utils.CVal.percentHeight(size.y, clipWidget));

			mainTable.add(table)
					.grow();
		}
		mainTable.row();
		{
			Image arrow = new Image(Customization.getAtlas("static_ui").findRegion(
					"ui_market_arrow"));
			arrow.setScaling(Scaling.fit);

			Vector2 size = Utils.sizeRate(arrow, clipWidget);

			Table table = new Table();
			table.add(arrow)
					.grow()
					.width(Utils.CVal.percentWidth(size.x, clipWidget))
					.height(Utils.CVal.percentHeight(size.y, clipWidget));

			mainTable.add(table)
					.grow();
		}
		mainTable.row();
		{
			UiLabel label = new UiLabel(TR.get(TRKey.StrWindowMarketDescr2), Const.textColor);
			label.setWrap(false, 0.5f);
			label.setDecriseFontSize(true);

			Table table = new Table();
			table.add(label)
					.grow()
					.width(Utils.CVal.percentWidth(0.9f, clipWidget))
					.height(Utils.CVal.percentHeight(0.05f, clipWidget));

			mainTable.add(table)
					.grow();
		}
		mainTable.row();
		{
			Vector2 size = Utils.sizeRate(m_panelResGet.getImageBg(), clipWidget);

			Table table = new Table();
			table.add(m_panelResGet)
					.grow()
					.width(Utils.CVal.percentWidth(size.x, clipWidget))
					.height(Utils.CVal.percentHeight(size.y, clipWidget));

			mainTable.add(table)
					.grow();
		}
		mainTable.row();
		mainTable.add()
				.height(Utils.CVal.percentHeight(0.04f, clipWidget));
		mainTable.row();
		{
			Vector2 sizeBut = Utils.sizeRate(m_butAction.getImageBg(), clipWidget);

			Table table = new Table();
			table.add(m_butAction)
					.grow()
					.width(Utils.CVal.percentWidth(sizeBut.x, clipWidget))
					.height(Utils.CVal.percentHeight(sizeBut.y, clipWidget));
			table.add(m_butAction100)
					.grow()
					.width(Utils.CVal.percentWidth(sizeBut.x, clipWidget))
					.height(Utils.CVal.percentHeight(sizeBut.y, clipWidget));

			mainTable.add(table)
					.grow();
		}
		mainTable.row();
		mainTable.add()
				.height(Utils.CVal.percentHeight(0.02f, clipWidget));
		mainTable.row();
	}

	/**
	 * One row of four resource tiles. It registers for level changes so the gold and ore icons
	 * follow the level value.
	 */
	private class PanelRes extends Stack implements Customization.ChangeLevelCallback {
		private final Image m_imageBg;

		private final Res[] m_res;

		public PanelRes(boolean isPutResource) {
			m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(
					"ui_market_resource_bg2"));
			m_imageBg.setScaling(Scaling.fit);

			Table mainTable = new Table();

			m_res = new Res[4];

			m_res[0] = new Res(m_res, Const.ObjType.Gold, isPutResource);
			m_res[1] = new Res(m_res, Const.ObjType.Wood, isPutResource);
			m_res[2] = new Res(m_res, Const.ObjType.Food, isPutResource);
			m_res[3] = new Res(m_res, Const.ObjType.Ore, isPutResource);

			for(Res res : m_res) {
				Vector2 size = Utils.sizeRate(res.getImageBg(), m_imageBg);
				mainTable.add(res)
						.grow()
						.width(Utils.CVal.percentWidth(size.x, m_imageBg))
						.height(Utils.CVal.percentHeight(size.y, m_imageBg));
			}

			add(m_imageBg);
			add(mainTable);

			// Calling changeLevel right after registering sets the icons before any level change
			// happens.
			Customization.getChangeLevelCallback().add(this);
			changeLevel();
		}

		public Image getImageBg() {
			return m_imageBg;
		}

		@Override
		public void changeLevel() {
			int level = Customization.getDefaultRes();

			for(Res res : m_res)
				res.updateIcon(level);
		}

		/**
		 * Returns the first tile that is both shown as selected and enabled, or null if there is
		 * none. A tile that was selected and later disabled counts as no selection.
		 */
		public Const.ObjType getType() {
			for(Res res : m_res) {
				if(res.m_imageBgSelect.isVisible() && res.m_enable)
					return res.m_type;
			}

			return null;
		}

		/**
		 * Each true argument enables its tile. The argument order gold, wood, food, ore matches
		 * the m_res indices.
		 */
		public void setDisable(boolean gold, boolean wood, boolean food, boolean ore) {
			m_res[0].setEnable(gold);
			m_res[1].setEnable(wood);
			m_res[2].setEnable(food);
			m_res[3].setEnable(ore);
		}
	}

	private class Res extends Stack {
		private final Const.ObjType m_type;
		private final Image m_imageBg;
		private final Image m_imageIcon;
		private final Image m_imageBgSelect;
		private final Res[] m_res;
		private boolean m_enable;

		/**
		 * Each tile shares its row's array so a click can clear the selection on its siblings.
		 */
		public Res(Res[] res, Const.ObjType type, boolean isPutResource) {
			m_res = res;
			m_type = type;
			m_enable = true;

			m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(
					"ui_market_resource_bg"));
			m_imageBg.setScaling(Scaling.fit);

			m_imageBgSelect = new Image(Customization.getAtlas("static_ui").findRegion(
					isPutResource ? "ui_market_select1" : "ui_market_select2"));
			m_imageBgSelect.setScaling(Scaling.fit);
			m_imageBgSelect.setVisible(false);

			m_imageIcon = new Image();
			m_imageIcon.setScaling(Scaling.fit);

			addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only the clicked tile shows its overlay, and only if it is enabled; every
					// other tile in the row is hidden. Clicking a disabled tile therefore clears
					// the row's selection.
					for(Res res : m_res) {
						if(res.equals(event.getListenerActor()) && m_enable)
							res.m_imageBgSelect.setVisible(true);
						else
							res.m_imageBgSelect.setVisible(false);
					}

					checkSelect();
				}
			});
		}

		/**
		 * Gold and ore icon names carry the level as a suffix; wood and food do not. Children are
		 * rebuilt on every call in the order background, selection overlay, icon, so the overlay
		 * stays under the icon.
		 */
		public void updateIcon(int level) {
			String icon = null;

			switch (m_type) {
				case Wood:
					icon = "ui_control_wood_icon_huge";
					break;
				case Gold:
					icon = "ui_control_gold_icon_huge" + level;
					break;
				case Food:
					icon = "ui_control_food_icon_huge";
					break;
				case Ore:
					icon = "ui_control_ore_icon_huge" + level;
					break;
				default:
					throw new IllegalStateException("Unexpected value: " + m_type);
			}

			m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(
					icon)));

			clearChildren();

			add(m_imageBg);
			add(m_imageBgSelect);

			Vector2 size = Utils.sizeRate(m_imageIcon, m_imageBg);

			Table table = new Table();
			table.add(m_imageIcon)
					.grow()
					.width(Utils.CVal.percentWidth(size.x, m_imageBg))
					.height(Utils.CVal.percentHeight(size.y, m_imageBg));

			add(table);
		}

		public Image getImageBg() {
			return m_imageBg;
		}

		/**
		 * A disabled tile's icon is tinted to 70% grey. An overlay that is already showing stays
		 * visible, but getType ignores it.
		 */
		public void setEnable(boolean enable) {
			m_enable = enable;

			if(m_enable) {
				m_imageIcon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			} else {
				m_imageIcon.setColor(0.7f, 0.7f, 0.7f, 1.0f);
			}
		}

		public boolean getEnable() {
			return m_enable;
		}
	}

	/**
	 * Both rows get the same flags, so a resource that cannot be chosen can be neither given nor
	 * received.
	 */
	public void setAvailableResource(boolean gold, boolean wood, boolean food, boolean ore) {
		m_panelResPut.setDisable(gold, wood, food, ore);
		m_panelResGet.setDisable(gold, wood, food, ore);
	}
}
