/*
 * Builds a consent window. A table stacked on a background holds four rows: a description, two
 * tappable labels that open external pages, and a second description. Below it, an agree button
 * reports consent and then closes the window. Sizes are fractions of the background or parent,
 * taken from Utils.sizeRate and Utils.CVal.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowGDPR extends UiWindows2 {

	public WindowGDPR() {
		createContent(1737, TR.get(Customization.TRKey.StrGDPRTitle), Align.center, true);
	}
	
	@Override
	protected void initContent(Table layout, Widget parent) {
		
		Stack stack = new Stack();
		
		Image bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
		bg.setScaling(Scaling.fit);
		stack.add(bg);
		
		Table t0 = new Table();
		
		UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrGDPRDescr1), Const.textColor);
		label.setWrap(true, 0.18f);
		// Row heights are 0.3, 0.1, 0.1 and 0.3 of the background, 0.8 in all.
		t0.add(label).grow().width(Utils.CVal.percentWidth(0.9f, bg)).height(Utils.CVal.percentHeight(0.3f, bg));
		t0.row();
		
		label = new UiLabel(TR.get(Customization.TRKey.StrTermsOfService), Const.textTitleColor);
		label.setWrap(false, 0.55f);
		label.addListener(new ClickListener() {
			
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Without an app callback the tap does nothing, so no page opens.
				if(Customization.get().getGameMenu().getAppCallback() != null) {
					Customization.get().getGameMenu().getAppCallback().openUrl("https://studio.example/tos.html");
				}
			}
		});
		t0.add(label).grow().top().width(Utils.CVal.percentWidth(0.9f, bg)).height(Utils.CVal.percentHeight(0.1f, bg));
		t0.row();
		
		label = new UiLabel(TR.get(Customization.TRKey.PrivacyPolicy), Const.textTitleColor);
		label.setWrap(false, 0.55f);
		label.addListener(new ClickListener() {
			
			@Override
			public void clicked (InputEvent event, float x, float y) {
				if(Customization.get().getGameMenu().getAppCallback() != null) {
					Customization.get().getGameMenu().getAppCallback().openUrl("https://studio.example/privacy.html");
				}
			}
		});
		t0.add(label).grow().top().width(Utils.CVal.percentWidth(0.9f, bg)).height(Utils.CVal.percentHeight(0.1f, bg));
		t0.row();
		
		label = new UiLabel(TR.get(Customization.TRKey.StrGDPRDescr2), Const.textColor);
		label.setWrap(true, 0.18f);
		t0.add(label).grow().width(Utils.CVal.percentWidth(0.9f, bg)).height(Utils.CVal.percentHeight(0.3f, bg));
		
		stack.add(t0);
		
		Vector2 rate1 = Utils.sizeRate(bg, parent);
		layout.add(stack).grow()
			.width(Utils.CVal.percentWidth(rate1.x, parent)).height(Utils.CVal.percentHeight(rate1.y, parent));
		
		UiShopButton b;
		b = new UiShopButton(TR.get(Customization.TRKey.StrIAgree), Const.textTitleColor);
		b.setType(UiShopButton.Type.Text);
		b.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// The consent event is sent before the close request, so it is handled while the
				// window is still open.
				m_callback.action(Customization.IdElement.EWindowGDPR, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});
		Vector2 rate2 = Utils.sizeRate(b.getImageBg(), parent);
		layout.row();
		layout.add(b).grow()
			.width(Utils.CVal.percentWidth(rate2.x, parent))
			.height(Utils.CVal.percentHeight(rate2.y, parent));
	}
}
