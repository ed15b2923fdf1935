/*
 * A purchase button built on UiTextButton whose content depends on a Type and a wide flag. setType
 * and setWide call reinit only when the value really changes. The initTextLabel override builds
 * the content: it picks the button art, may add an icon cell on the left (with a waiting animation
 * over it for RewardLoading), and for PaidSale stacks a hidden sale badge above the price label.
 * setTextSale fills and shows that badge, and does nothing until a PaidSale layout has created it.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiShopButton extends UiTextButton {
	public enum Type {
		Text, TextLock, Reward, RewardLoading, Paid, PaidSale, Ticket, Gem, Google
	}
	
	private Type m_type;
	private UiLabel m_labelPriceRed = null;
	private Table m_tableImagePriceRed = null;
	/**
	 * Selects the large "ui_button_buy" art instead of the small art; PaidSale and TextLock
	 * override this choice.
	 */
	private boolean m_flagWide = false;
	
	private final Image m_imageIcon = new Image();

	public UiShopButton(String title, Color textColor, Type type, boolean setSignNotify) {
		super(title, "ui_button_buy_small", "ui_button_buy_small_pressed", "static_ui", textColor, 0, 0, 0.3f, false, setSignNotify? UiButton.TypeNotify.Circle: UiButton.TypeNotify.None, new Vector2(0.021f, 0.055f), 18);
		
		m_imageIcon.setScaling(Scaling.fit);
		// If initTextLabel runs during the superclass constructor, m_type is still null there, so
		// the guard returns before m_imageIcon, which is not yet initialised, is touched.
		setType(type);
	}

	public UiShopButton(String title, Color textColor) {
		this(title, textColor, Type.Paid, false);
	}

	public UiShopButton(String title, Color textColor, boolean setSignNotify) {
		this(title, textColor, Type.Paid, setSignNotify);
	}

	public UiShopButton(String title, Color textColor, Type type) {
		this(title, textColor, type, false);
	}
	
	public void setWide(boolean val) {
		if (m_flagWide != val) {
			m_flagWide = val;

			reinit();
		}		
	}
	
	@Override
	protected void initTextLabel(Table table, UiLabel label) {
		if (m_type == null) {
			return;
		}

		String image, imageDown;
		// At the final add, labelYsliceRate sets the label width fraction and labelXsliceRate sets
		// its height fraction.
		float labelXsliceRate = 0.55f, labelYsliceRate = 0.9f;
		Actor actorLabel = label;
		
		if (m_flagWide) {
			image = "ui_button_buy";
			imageDown = "ui_button_buy_pressed";
		} else {
			image = "ui_button_buy_small";
			imageDown = "ui_button_buy_small_pressed";
		}
		// PaidSale uses the large art whatever the wide flag says.
		if (m_type == Type.PaidSale) {
			image = "ui_button_buy_large";
			imageDown = "ui_button_buy_large_pressed";
		}

		// Reward, RewardLoading, Paid, Ticket, Gem and Google get an icon cell left of the label.
		if (m_type != Type.Text && m_type != Type.TextLock && m_type != Type.PaidSale) {
			String imageIcon;
			switch (m_type) {
				case Ticket: imageIcon = "icon_ticket"; break;
				case Reward: case RewardLoading: imageIcon = "icon_video"; break;
				case Gem: imageIcon = "icon_gem"; break;
				case Paid: imageIcon = "ui_coin"; break;
				case Google: imageIcon = "icon_google"; break;
				default: imageIcon = null; break;
			}
			
			Stack stack = new Stack();

			stack.add(m_imageIcon);

			if (imageIcon != null) {
				m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(imageIcon)));

				if (m_type == Type.RewardLoading) {
					UiImageAnimation waiting = new UiImageAnimation("waiting");
					waiting.setScaling(Scaling.fit);

					Table tw = new Table();
					
					float iconSize = 0.9f; // const waiting size
					// The waiting animation covers 90% of the icon width and is stacked above the
					// icon.
					tw.add(waiting).grow().width(Utils.CVal.percentWidth(iconSize, m_imageIcon));

					stack.add(tw);
				}
			}

			// The icon cell is sized by the icon-to-background ratio, padded 10% of the table
			// width on the left and 14% of its height at the bottom. The label width then shrinks
			// from 0.9 to 0.56.
			Vector2 wrRate = Utils.sizeRate(m_imageIcon, m_imageBg);
			table.add(stack).expand().fillY().left().padLeft(Value.percentWidth(0.1f, table)).width(Utils.CVal.percentWidth(wrRate.x, m_imageBg)).height(Utils.CVal.percentHeight(wrRate.y, m_imageBg)).padBottom(Value.percentHeight(0.14f, table));
			labelYsliceRate = 0.55999994f;
		}
		
		float labelWrapRate = 0.53f;
		if (m_type == Type.PaidSale) {
			Stack stack1 = new Stack();
			
			TextureRegion imgSale = Customization.getAtlas("static_ui").findRegion("ui_sale");

			// The empty image reserves the sale region's size, the price label goes over it, and
			// the sale art is added last so it draws on top of the label.
			UiEmptyImage eimgSale = new UiEmptyImage(imgSale.getRegionWidth(), imgSale.getRegionHeight(), Scaling.fit);
			
			Image imgBg = new Image(imgSale);
			imgBg.setScaling(Scaling.fit);
			
			stack1.add(eimgSale);

			m_labelPriceRed = new UiLabel("", Const.textTitleColor);
			m_labelPriceRed.setWrap(false, 0.7f);
			m_labelPriceRed.setFontAutoSize(true);
			stack1.add(m_labelPriceRed);
			
			stack1.add(imgBg);
			
			Vector2 wrRate = Utils.sizeRate(eimgSale, m_imageBg);
			
			m_tableImagePriceRed = new Table();
			m_tableImagePriceRed.add(stack1).grow().width(Utils.CVal.percentWidth(wrRate.x, m_imageBg)).height(Utils.CVal.percentHeight(wrRate.y, m_imageBg));
			// The badge stays hidden until setTextSale supplies text.
			m_tableImagePriceRed.setVisible(false);
			// For PaidSale the label is wrapped in a two-row table with the badge row above the
			// price label, each row 30% of the button table height.
			actorLabel = new Table();
			((Table)actorLabel).add(m_tableImagePriceRed).grow().height(Value.percentHeight(0.3f, table));
			((Table)actorLabel).row();
			((Table)actorLabel).add(label).grow().top().height(Value.percentHeight(0.3f, table));
			
			label.setColorStyle(Const.textYellowColor);
			label.setAlignment(Align.top);
			// PaidSale widens the label cell to 85% by 61% and the wrap to 0.8.
			labelYsliceRate = 0.85f;
			labelXsliceRate = 0.61f;
			labelWrapRate = 0.8f;
		} else {
			label.setAlignment(Align.center);
		}
		
		label.setWrap(false, labelWrapRate);
		label.setFontAutoSize(true);

		// For example, Paid gets a label cell 56% wide and 55% high, and Text gets 90% by 55%,
		// both padded 14% at the bottom.
		table.add(actorLabel).grow().width(Value.percentWidth(labelYsliceRate, table)).height(Value.percentHeight(labelXsliceRate, table)).padBottom(Value.percentHeight(0.14f, table));

		if (m_type != Type.Text && m_type != Type.TextLock && m_type != Type.PaidSale) {
			// A 7% spacer on the right balances the icon cell on the left.
			table.add().width(Value.percentWidth(0.07f, table));
		}
		
		// TextLock swaps in the timer art after the icon logic, which TextLock skips.
		if (m_type == Type.TextLock) {
			image = "ui_button_timer";
			imageDown = "ui_button_timer_pressed";
		}
		
		m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(image)));
		m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(imageDown)));
	}
	
	public void setType(Type type) {
		if (m_type != type) {
			m_type = type;

			reinit();
		}		
	}
	
	public Type getType() {
		return m_type;
	}
	
	public void setTextSale(String text) {
		if (m_labelPriceRed != null) {
			if (text != null) {
				m_labelPriceRed.setText(text);
				m_tableImagePriceRed.setVisible(true);			
			} else {
				m_tableImagePriceRed.setVisible(false);
			}
		}
	}
}
