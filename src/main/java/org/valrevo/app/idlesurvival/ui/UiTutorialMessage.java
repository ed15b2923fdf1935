/*
 * A tutorial speech bubble: a background image from the atlas with a label table stacked on it.
 * setMessage picks a bubble variant from the message length and direction, swaps in region
 * "ui_tutorial"+variant, positions the label and raises a size-change flag that getChangeStatus
 * reports once. Variant 100 instead embeds a WindowIntro bubble and records its size for
 * getGeometrySize. While the widget is visible and the variant is not 5, 6 or 100, draw bobs it
 * along a parabola, vertically or horizontally.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class UiTutorialMessage extends Table implements Element.SizeInfo {
	private boolean m_flagChangeSize = false;
	private float m_offset = 0f;
	private float m_timeNotice = 0f;
	private boolean m_directionInvert = false, m_directionVertical = true;
	/**
	 * Starts at 5 to match the initial "ui_tutorial5" image, so there is no bobbing until
	 * setMessage picks another variant.
	 */
	private int m_imageType = 5;

	protected final Image m_imageBg;
	/**
	 * Keeps the tutorial5 region, which this class never changes, as the fixed reference for
	 * layout sizes.
	 */
	protected final Image m_imageBgTmp;
	protected final UiLabel m_label;
	protected final Stack m_stack;
	protected final Table m_tableContent;
	protected Vector2 m_size;

	public UiTutorialMessage() {
		m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_tutorial5"));
		m_imageBgTmp = new Image(Customization.getAtlas("static_ui").findRegion("ui_tutorial5")); // fixed reference for layout sizes
		m_label = new UiLabel("", Const.textColor);
		m_label.setWrap(true, 25.011f);
		m_label.setFontAutoSize(true);

		m_tableContent = new Table();

		m_stack = new Stack();
		m_stack.add(m_imageBg);
		m_stack.add(m_tableContent);

		add(m_stack).grow();

		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public Vector2 getGeometrySize() {
		// m_size is set only for variant 100; otherwise the tutorial5 size is reported.
		return (m_size != null) ? m_size : new Vector2(m_imageBgTmp.getPrefWidth(), m_imageBgTmp.getPrefHeight());
	}

	@Override
	public boolean getChangeStatus() {
		// Read-and-clear, so each change is reported exactly once.
		if (m_flagChangeSize) {
			m_flagChangeSize = false;
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (m_imageType != 5 && m_imageType != 6 && m_imageType != 100) {
			if (isVisible()) {
				// Scales the width by the ratio of tutorial5 width to current image width; for
				// example, 200/400 × 300 gives 150.
				float tSize = m_imageBgTmp.getPrefWidth() / m_imageBg.getPrefWidth();

				tSize *= getWidth();

				// The phase sweeps -3 to 3 at 4 units per second. With tSize 100 the peak is 13.5:
				// non-inverted runs 0→13.5→0, and inverted runs -13.5→0→-13.5.
				if (m_timeNotice >= 3f) {
					m_timeNotice = -3f;
				}

				m_timeNotice += Gdx.graphics.getDeltaTime() * 4;
				m_offset = m_timeNotice * m_timeNotice * tSize * 0.015f;
				if (!m_directionInvert) {
					m_offset = tSize * 9f * 0.015f - m_offset;
				} else {
					m_offset -= tSize * 9f * 0.015f;
				}

				// The offset is applied only while drawing, so it stays a displacement from the
				// position the owner set and never builds up.
				float dx = m_directionVertical ? 0 : m_offset, dy = m_directionVertical ? m_offset : 0;
				moveBy(dx, dy);
				super.draw(batch, parentAlpha);
				moveBy(-dx, -dy);
				return;
			}
		}

		super.draw(batch, parentAlpha);
	}
	
	public void setMessage(int imageType, String message, boolean directionInvert) {
		m_directionInvert = directionInvert;
		
		switch (imageType) {
			case -1: {
				// Auto mode (-1) picks 1, 2 or 3 by length; for example, a 40-character message
				// gets variant 2.
				if (message.length() < 35) {
					imageType = 1;
				} else if (message.length() < 60) {
					imageType = 2;
				} else {
					imageType = 3;
				}
				break;			
			}
			case 5: {
				// Variant 5 becomes 6 for messages shorter than 52 characters.
				if (message.length() < 52) {
					imageType = 6;
				}
				break;
			}
		}
		
		// Variant 7 becomes 8 for messages longer than 35 characters.
		if (imageType == 7 && message.length() > 35) {
			imageType = 8;
		}
		
		m_imageType = imageType;
		// The background is hidden for variant 100 because the WindowIntro text brings its own.
		m_imageBg.setVisible(imageType != 100);

		if (imageType == 100) {
			m_tableContent.clearChildren();
									
			WindowIntro.Text text = new WindowIntro.Text(WindowIntro.TextType.TypeBubble, message, 0.1f);
			Vector2 wr = Utils.sizeRate(text.getImageBg(), m_imageBgTmp);
			m_tableContent.add(text).grow().bottom().width(Utils.CVal.percentWidth(wr.x, m_imageBgTmp)).height(Utils.CVal.percentHeight(wr.y, m_imageBgTmp)).padBottom(Utils.CVal.percentHeight(0.001f, m_imageBgTmp));

			m_size = new Vector2(text.getImageBg().getPrefWidth(), text.getImageBg().getPrefHeight());
			m_flagChangeSize = true;
			return;				
		}
			
		m_size = null;
		boolean compactMessage = true, forH = true;
		float labelWrapRate = 0f;
		// Any other variant, such as 0 or 10, throws, and by then m_imageType and the background
		// visibility are already updated.
		switch (imageType) {
			case 1:
			case 2:
			case 3:
			case 9: {
				compactMessage = false;
				labelWrapRate = 0.9f;
				break;
			}			
			case 4: {
				compactMessage = false;
				labelWrapRate = 0.61f;
				break;
			}
			case 5:
			case 6: {
				compactMessage = false;
				forH = false;
				labelWrapRate = 0.9f;
				break;
			}
			case 7:
			case 8: {
				forH = false;
				labelWrapRate = 0.78f;
				break;
			}
			default: {
				throw new IllegalStateException("Unexpected value: " + imageType);
			}
		}
		// The compact variants 7 and 8 bob horizontally; every other variant bobs vertically.
		m_directionVertical = !compactMessage;

		// A copy is made so that flipping does not alter the region held by the atlas.
		TextureRegion texture = new TextureRegion(Customization.getAtlas("static_ui").findRegion("ui_tutorial" + imageType));
		
		m_imageBg.setDrawable(new TextureRegionDrawable(texture));
		m_flagChangeSize = true;
		
		if (texture.getRegionWidth() < getWidth()) {
			m_imageBg.setScaling(Scaling.fit);
		} else {
			m_imageBg.setScaling(Scaling.fit);			
		}
		
		m_tableContent.clearChildren();
		m_label.setText(message);
		m_label.setAlignment(Align.center);
		
		if (compactMessage) {
			UiLabel label = m_label;

			// Inverted compact bubbles are mirrored horizontally and anchored right with a 13%
			// right pad; the others are anchored left.
			if (m_directionInvert) {
				label.setAlignment(Align.right);
				texture.flip(true, false);
				getCell(m_stack).right();
				m_imageBg.setAlign(Align.right);
				m_tableContent.add(label).grow().right().width(Utils.CVal.percentWidth(labelWrapRate, m_imageBg)).height(Utils.CVal.percentHeight(0.9f, m_imageBg)).padRight(Utils.CVal.percentWidth(0.13f, m_imageBg));
			} else {
				label.setAlignment(Align.left);
				getCell(m_stack).left();
				m_imageBg.setAlign(Align.left);
				m_tableContent.add(label).grow().left().width(Utils.CVal.percentWidth(labelWrapRate, m_imageBg)).height(Utils.CVal.percentHeight(0.9f, m_imageBg)).padLeft(Utils.CVal.percentWidth(0.13f, m_imageBg));
			}
		} else {
			if (forH) {
				// Inverted bubbles of variants 1–4 and 9 are flipped vertically and anchored top
				// with an 18% top pad.
				if (m_directionInvert) {
					texture.flip(false, true);
					getCell(m_stack).top();
					m_imageBg.setAlign(Align.top);
					m_tableContent.add(m_label).grow().top().width(Utils.CVal.percentWidth(labelWrapRate, m_imageBg)).height(Utils.CVal.percentHeight(0.8f, m_imageBg)).padTop(Utils.CVal.percentHeight(0.18f, m_imageBg));
				} else {
					getCell(m_stack).bottom();
					m_imageBg.setAlign(Align.bottom);
					m_tableContent.add(m_label).grow().bottom().width(Utils.CVal.percentWidth(labelWrapRate, m_imageBg)).height(Utils.CVal.percentHeight(0.8f, m_imageBg)).padBottom(Utils.CVal.percentHeight(0.18f, m_imageBg));
				}
			} else {
				// Variants 5 and 6 are centred and never flipped.
				getCell(m_stack).center();
				m_imageBg.setAlign(Align.center);
				m_tableContent.add(m_label).grow().width(Utils.CVal.percentWidth(labelWrapRate, m_imageBg)).height(Utils.CVal.percentHeight(0.8f, m_imageBg));
			}
		}
	}
		
	public Widget getImageBg() {
		return m_imageBg;
	}
}
