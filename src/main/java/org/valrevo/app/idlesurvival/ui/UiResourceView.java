/*
 * A resource counter widget that draws a background image from the "static_ui" atlas and stacks a
 * table with an auto-sized label on top of it. The constructor picks the image and two layout
 * fractions for each resource kind. It then lays out the label in one of two modes: mode 0 uses
 * fractions of the background image, and mode 1 uses fractions of this table. Mode 1 kinds (Food,
 * Wood, Gold, Ore) also start at "0/1", size themselves to their preferred size and register for
 * level changes, which lets Gold and Ore swap their background. The label turns red through the
 * flagged setRes or notifyValue, and turns back through the one-argument setRes or an unflagged
 * setRes.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class UiResourceView extends Table implements Customization.ChangeLevelCallback, Element.SizeInfo {
	enum TypeRes {
		Wood, Gold, Food, Ore, Res, Gem, GemAll, Ticket, TicketAll
	}

	/**
	 * The four-argument setRes clamps these values; the one-argument setRes stores res as given
	 * and leaves m_resMax unchanged.
	 */
	private int m_res;
	private int m_resMax;
	private final TypeRes m_typeRes;
	private final Image m_imageBg;
	private final UiLabel m_label;
	/**
	 * Tracks whether the label currently shows the red style, so the colour is only restyled when
	 * the state flips.
	 */
	private boolean m_extend;

	@Override
	public Vector2 getGeometrySize() {
		// The reported size is the background image's preferred size, whatever text the label
		// holds.
		return new Vector2(m_imageBg.getPrefWidth(), m_imageBg.getPrefHeight());
	}

	@Override
	public boolean getChangeStatus() {
		return false;
	}

	public UiResourceView(TypeRes typeRes) {
		this("", typeRes);
	}

	public UiResourceView(String title, TypeRes typeRes) {
		String imageBg;
		// These are the defaults for kinds that do not override them: GemAll and TicketAll keep
		// 0.35 and 0.63 and render in mode 0.
		float labelXaling = 0.35f, gfxXsliceRatio = 0.63f;
		int typeRender = 0;

		m_typeRes = typeRes;

		defaults().space(0);
		
		// Each kind picks an atlas region, a label offset fraction and a label width fraction;
		// mode 1 ignores both fractions and uses fixed ones below.
		switch (typeRes) {
			case Food: {
				imageBg = "ui_food_bg";
				labelXaling = 0.35f;
				typeRender = 1;
				break;
			}
			case Wood: {
				imageBg = "ui_wood_bg";
				labelXaling = 0.35f;
				gfxXsliceRatio = 0.44f;
				typeRender = 1;
				break;
			}
			case Gold: {
				// Gold and Ore start from the "0" variant, and changeLevel replaces it with the
				// region that matches Customization.getDefaultRes().
				imageBg = "ui_gold_bg0";
				labelXaling = 0.35f;
				gfxXsliceRatio = 0.44f;
				typeRender = 1;
				break;
			}
			case Ore: {
				imageBg = "ui_ore_bg0";
				labelXaling = 0.35f;
				gfxXsliceRatio = 0.44f;
				typeRender = 1;
				break;
			}
			case Res: {
				imageBg = "ui_resurces0";
				gfxXsliceRatio = 0.44f;
				labelXaling = 0.544f;
				typeRender = 0;
				break;
			}
			case Gem: {
				imageBg = "ui_shop_gem_value";
				labelXaling = 0.3f;
				gfxXsliceRatio = 0.68f;
				typeRender = 0;
				break;
			}
			case Ticket: {
				imageBg = "ui_shop_tickets_value";
				labelXaling = 0.3f;
				gfxXsliceRatio = 0.68f;
				typeRender = 0;
				break;
			}
			case GemAll: {
				imageBg = "ui_shop_gem_amount";
				typeRender = 0;
				break;
			}
			case TicketAll: {
				imageBg = "ui_shop_tickets_amount";
				typeRender = 0;
				break;
			}
			default: {
				throw new IllegalStateException("Unexpected value: " + typeRes);
			}
		}

		m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(imageBg));
		m_imageBg.setScaling(Scaling.fit);

		m_label = new UiLabel(title, Const.textColor);
		m_extend = false;
		m_label.setFontAutoSize(true);		

		Table table = new Table();
		// The stack draws the background first and the label table over it at the same size.
		Stack stack = new Stack();
		stack.add(m_imageBg);
		stack.add(table);

		add(stack).grow();

		float labelFreeSpaceRate1 = 0, labelFreeSpaceRate2 = 0;
		switch (typeRender) {
			// Because default shares the case 0 branch, any typeRender other than 1 gets the mode
			// 0 layout.
			default:
			case 0: {
				labelFreeSpaceRate1 = labelXaling;
				labelFreeSpaceRate2 = gfxXsliceRatio;
				break;
			}
			case 1: {
				labelFreeSpaceRate1 = 0.321429f;
				labelFreeSpaceRate2 = 0.621429f;
				break;
			}
		}

		switch (typeRender) {
			default:
			case 0: {
				// Mode 0 measures against the background image; for example, Gem pads the label
				// 30% of the image width, makes it 68% wide and 60% of the image height.
				table.add(m_label).grow().left().padLeft(Utils.CVal.percentWidth(labelFreeSpaceRate1, m_imageBg)).width(Utils.CVal.percentWidth(labelFreeSpaceRate2, m_imageBg)).height(Utils.CVal.percentHeight(0.6f, m_imageBg));
				break;
			}
			case 1: {
				// Mode 1 measures against this table instead: a 32.1% left pad, 62.1% width and
				// 70% height.
				table.add(m_label).grow().left().width(Value.percentWidth(labelFreeSpaceRate2, this)).height(Value.percentHeight(0.7f, this)).padLeft(Value.percentWidth(labelFreeSpaceRate1, this));
				break;
			}
		}

		switch (typeRender) {
			default:
			case 0: {
				break;
			}
			case 1: {
				// The label gets text before setSize so the preferred size is measured with
				// content. The view then registers for level changes and calls changeLevel once,
				// so Gold and Ore show the current level's image right away.
				setRes(0, 1, false);
				setSize(getPrefWidth(), getPrefHeight());
				Customization.getChangeLevelCallback().add(this);
				changeLevel();
				break;
			}
		}
	}
	
	public void update() {
		if (m_typeRes == TypeRes.Res) {
			// Only the Res kind reacts here, by rebuilding its region name from the current
			// default res.
			m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("ui_resurces" + Customization.getDefaultRes())));
		}
	}

	@Override
	public void changeLevel() {
		// n stays null for every kind except Gold and Ore, so all other backgrounds are left as
		// they are.
		String n = null;
		switch (m_typeRes) {
			case Gold: {
				n = "ui_gold_bg" + Customization.getDefaultRes();
				break;
			}
			case Ore: {
				n = "ui_ore_bg" + Customization.getDefaultRes();
				break;
			}
		}
		
		if (n != null) {
			m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(n)));		
		}
	}

	public int getResMax() {
		return m_resMax;
	}

	public int getRes() {
		return m_res;
	}

	/**
	 * Shows the bare number without a maximum and clears any red state.
	 */
	public void setRes(int res) {
		m_res = res;
		m_label.setText(res);
		
		if (m_extend) {
			m_extend = false;			
			m_label.setColorStyle(Const.textColor);
		}
	}
	
	public void setRes(int res, int max, boolean textExend) {
		setRes(res, max, textExend, false);
	}

	public void setRes(int res, int max, boolean textExend, boolean textOnly) {
		// Both values are clamped: max to 1..999999 and res to 0..999999. For example, setRes(-5,
		// 0, false) shows "0/1".
		m_resMax = Math.max(1, Math.min(999999, max));
		m_res = Math.max(0, Math.min(999999, res));

		if (m_extend != textExend) {
			m_extend = textExend;
			m_label.setColorStyle(textExend ? Const.textColorRed : Const.textColor);
		}

		// With textOnly the label shows only the value; otherwise it shows "res/max".
		if (textOnly) {
			m_label.setText(m_res);
		} else {
			m_label.setText(m_res + "/" + m_resMax);
		}
	}
	
	/**
	 * Turns the label red without changing the value.
	 */
	public void notifyValue() {
		if (!m_extend) {
			m_extend = true;
			m_label.setColorStyle(Const.textColorRed);
		}
	}
		
	public Image getImageBg() {
		return m_imageBg;
	}
}
