/*
 * Shows a picture and a wrapped description stacked on a background, plus a reward button that
 * asks the game menu to accrue reward 7 and closes the window on success. The button's type comes
 * from rewardAvailableButton(7); it is set when the window opens and again on
 * changeRewardAvailable() while visible. Every size is a fraction of the background or parent,
 * taken from Utils.sizeRate.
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

public class WindowExtraWorker extends UiWindows2 {
	
	private UiShopButton m_butAction;

	public WindowExtraWorker() {
		createContent(1737, TR.get(Customization.TRKey.StrRecallingWorkerTitle));
	}
	
	@Override
	protected void initContent(Table layout, Widget parent) {
		Stack stack = new Stack();
		
		Image bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
		bg.setScaling(Scaling.fit);
		stack.add(bg);
		
		Image img = new Image(Customization.getAtlas("static_ui").findRegion("ui_extra_worker_character"));
		img.setScaling(Scaling.fit);
		img.setAlign(Align.top);
		// imgRate holds the picture's size as fractions of the background; it sizes the picture
		// and sets the label's vertical offset.
		Vector2 imgRate = Utils.sizeRate(img, bg);
		
		Table t1 = new Table();
		t1.add(img).grow().top().padTop(Utils.CVal.percentHeight(0.04f, bg))
			.width(Utils.CVal.percentWidth(imgRate.x, bg)).height(Utils.CVal.percentHeight(imgRate.y, bg));
		stack.add(t1);
		
		
		UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrRecallingWorker), Const.textColor);
		label.setWrap(true, 0.14f);
		
		Table t2 = new Table();
		// The label starts below the picture: picture height plus a 0.04 top pad plus a 0.02 gap.
		// Its height is the rest less 0.12; for imgRate.y=0.5 that gives padTop 0.56 and height
		// 0.38.
		t2.add(label).grow().padTop(Utils.CVal.percentHeight(imgRate.y + 0.04f + 0.02f, bg))
			.width(Utils.CVal.percentWidth(0.9f, bg)).height(Utils.CVal.percentHeight(1 - (imgRate.y + 0.12f), bg));
		stack.add(t2);
		
		
		Vector2 rate = Utils.sizeRate(bg, parent);
		
		layout.add(stack).grow()
			.width(Utils.CVal.percentWidth(rate.x, parent)).height(Utils.CVal.percentHeight(rate.y, parent));
		
		m_butAction = new UiShopButton(TR.get(Customization.TRKey.StrGet), Const.textTitleColor, UiShopButton.Type.Reward);
		m_butAction.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// The window closes only when the accrual succeeds; otherwise it stays open.
				if(Customization.get().getGameMenu().tryAccrueReward(7, null)) {
					m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				}
			}
		});
		
		Vector2 rate2 = Utils.sizeRate(m_butAction.getImageBg(), parent);
		
		layout.row();
		layout.add(m_butAction).grow()
			.width(Utils.CVal.percentWidth(rate2.x, parent))
			.height(Utils.CVal.percentHeight(rate2.y, parent));
	}

	@Override
	public void show() {
		super.show();
		updateRewardAvailable();
	}
	
	private void updateRewardAvailable() {
		// m_butAction is null until initContent has run.
		if(m_butAction == null) return;
		UiShopButton.Type buttonType = Customization.get().getGameMenu().rewardAvailableButton(7);
		m_butAction.setType(buttonType);
	}
	
	public void changeRewardAvailable() {
		if(isVisible()) {
			updateRewardAvailable();
		}
	}
}
