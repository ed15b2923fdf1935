/*
 * A text button that resetButton disables and clears, and that draw re-enables once its counter
 * runs out. The countdown advances only inside draw, so it only progresses while the button is
 * being drawn. Since resetButton sets the counter to 1, the button stays disabled for just over
 * one second.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

import java.util.Locale;

import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiTimerButton extends UiTextButton {
	private float m_time = 0f;
	private int m_timeCounter = 0;

	public UiTimerButton(String image, String imageDown, String imageDisable, Color textColor) {
		super("", image, imageDown, imageDisable, textColor);
	}

	@Override
	protected void initTextLabel(Table table, UiLabel label) {
		label.setWrap(false, 0.7f);

		table.add(label).grow().height(Value.percentHeight(0.55f, table)).padBottom(Value.percentHeight(0.001f, table));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (m_timeCounter > 0) {
			m_time += Gdx.graphics.getDeltaTime();
			// A second passes when the accumulated delta exceeds 1, and the remainder carries into
			// the next second.
			if (m_time > 1) {
				m_time -= 1;
				// The button is re-enabled when the counter reaches zero; otherwise the remaining
				// seconds are shown.
				if (--m_timeCounter == 0) {
					setText("");
					setDisabled(false);		
				} else {
					setText(String.format(Locale.ENGLISH, "%d", m_timeCounter));
				}
			}
		}
	}
	
	public void resetButton() {
		m_timeCounter = 1;
		m_time = 0;
		
		setText("");
		setDisabled(true);
	}
}
