/*
 * A popup window whose content comes from a named UiLayout rather than hand-built tables. The
 * outer placeholder is 35% of the UI size in each axis, and getGeometrySize reports its preferred
 * size. As in the other window, createContent(...) records the options and the first
 * hidden-to-visible change builds the tree. That tree holds the layout, a bottom-aligned close
 * button, an optional back button and a title, which is taken from the layout or created. A press
 * that lands on either empty placeholder closes the window unless m_anyPressToClose is cleared.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLayout;
import org.valrevo.utils.ui.UiTextImage;

public class UiWindows3 extends Stack implements Element.ActionSender, Element.SizeInfo {

    /**
     * Created in createContent() as the layout background size plus room for the close button; it
     * is null until the first show, so until then the touch check can only match the outer
     * placeholder.
     */
    private UiEmptyImage m_imageEmptyBg;
    private final UiEmptyImage m_imageEmptyBgFull;

    private boolean m_flagInit = true;

    private String m_layoutName;
    private String m_title;
    private int m_align;
    private float m_offset;
    private boolean m_hideButClose;
    private UiButton m_butClose;
    private UiButton m_butBack;
    private boolean m_showButBack;

    protected Element.UiCallback m_callback;

    protected UiLayout m_layout;
    protected UiTextImage m_imageTitle;

    /**
     * Subclasses can clear this so that backdrop presses no longer close the window.
     */
    protected boolean m_anyPressToClose = true;
    
    public UiWindows3() {
    	setVisible(false);
    	addListener(new ClickListener() {				//перехватываем касания; нажатие на фон закрывает окно
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only touches whose target is one of the two placeholders, rather than an actor
                // drawn over them, trigger a close; all touches are still consumed by returning
                // true.
                if (m_anyPressToClose && (event.getTarget() == m_imageEmptyBgFull || event.getTarget() == m_imageEmptyBg))
                	butCloseClick();
                return true;
            }
        });
		m_imageEmptyBgFull = new UiEmptyImage(Customization.UiSizeX * 0.35f, Customization.UiSizeY * 0.35f, Scaling.fit);
		add(m_imageEmptyBgFull);
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setVisible(boolean visible) {
        if (isVisible() != visible && visible)
            show();
        super.setVisible(visible);
    }

    public void show() {
        if (m_flagInit) {
        	createContent();
            m_flagInit = false;
        }
    }

    @Override
    public void setUiCallback(Element.UiCallback callback) {
        m_callback = callback;
    }

    @Override
    public boolean getChangeStatus() {
    	return false;
    }
    
	@Override
    public Vector2 getGeometrySize() {
		// Returns a new Vector2 on each call.
		return new Vector2(m_imageEmptyBgFull.getPrefWidth(), m_imageEmptyBgFull.getPrefHeight());
	}
    
    protected void createContent(String layoutName, String title, int align, boolean hideButClose, UiButton butClose, boolean showButBack) {
    	createContent(layoutName, title, align, hideButClose, butClose, showButBack, 0f);
    }
    
    /**
     * offset is a fraction of the outer placeholder height, used as top or bottom padding
     * depending on align.
     */
    protected void createContent(String layoutName, String title, int align, boolean hideButClose, UiButton butClose, boolean showButBack, float offset) {
    	m_layoutName = layoutName;
    	m_title = title;
    	m_align = align;
    	m_offset = offset;
    	m_hideButClose = hideButClose;
    	m_flagInit = true;
    	m_butClose = butClose;
    	m_showButBack = showButBack;
    	if (m_butClose != null)
    		addButCloseListener();
    }
    
    private void addButCloseListener() {
        m_butClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	butCloseClick();
            } });
    }
    
    private void createContent() {
    	clearChildren();
    	add(m_imageEmptyBgFull);
    	
    	m_layout = new UiLayout();
        // The layout name must be set before getImageBg() is read on the next lines.
        m_layout.setLayoutName(m_layoutName);
    	
		TextureRegion regClose = Customization.getAtlasRegion("static_ui", "ui_button_close");
		// For example, a 600x800 layout background and a 100-pixel close button give a 600x930
		// area, with the extra strip below for the buttons.
		m_imageEmptyBg = new UiEmptyImage(m_layout.getImageBg().getPrefWidth(), m_layout.getImageBg().getPrefHeight() + regClose.getRegionHeight() * 1.3f, Scaling.fit);
		Vector2 rateBgFull = Utils.sizeRate(m_imageEmptyBg, m_imageEmptyBgFull);

		Stack stackBg = new Stack();
		Table tableFull = new Table();
		Cell<?> cell = tableFull.add(stackBg).grow().align(m_align).width(Utils.CVal.percentWidth(rateBgFull.x, m_imageEmptyBgFull)).height(Utils.CVal.percentHeight(rateBgFull.y, m_imageEmptyBgFull));
		// Padding applies only when align has the top or bottom bit; with Align.center the offset
		// has no effect.
		if ((m_align & Align.top) != 0)
			cell.padTop(Utils.CVal.percentHeight(m_offset, m_imageEmptyBgFull));
		if ((m_align & Align.bottom) != 0)
			cell.padBottom(Utils.CVal.percentHeight(m_offset, m_imageEmptyBgFull));			
		add(tableFull);
		
		// Added first so it gives stackBg its size and serves as a close target in the touch
		// listener.
		stackBg.add(m_imageEmptyBg);

		Table tableBgLayout = new Table();
		Vector2 rateBgLayout = Utils.sizeRate(m_layout.getImageBg(), m_imageEmptyBg);
		// The layout is top-aligned in the area, so the button strip stays free below it.
		tableBgLayout.add(m_layout).grow().top().width(Utils.CVal.percentWidth(rateBgLayout.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(rateBgLayout.y, m_imageEmptyBg)); 
		stackBg.add(tableBgLayout);
		
		if (m_butClose == null) {
	        m_butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
	        addButCloseListener();
		}
		m_butClose.setVisible(!m_hideButClose);

		Table tableButClose = new Table();
		// Unlike the layout, the button's size is measured against the outer placeholder.
		Vector2 rateButClose = Utils.sizeRate(m_butClose.getImageBg(), m_imageEmptyBgFull);
		tableButClose.add(m_butClose).grow().bottom().width(Utils.CVal.percentWidth(rateButClose.x, m_imageEmptyBgFull)).height(Utils.CVal.percentHeight(rateButClose.y, m_imageEmptyBgFull));
		stackBg.add(tableButClose);
		
		//Back
		if (m_showButBack) {
			// Created once and kept, so rebuilds reuse it and keep a single listener.
			if (m_butBack == null) {
				m_butBack = new UiButton("ui_button_back", "ui_button_back_pressed", "static_ui");
		        m_butBack.addListener(new ClickListener() {
		            @Override
		            public void clicked(InputEvent event, float x, float y) {
		            	butBackClick();
		            } });
			}
			// The back button follows the same hide flag as the close button.
			m_butBack.setVisible(!m_hideButClose);

			Table tableButBack = new Table();
			Vector2 rateButBack = Utils.sizeRate(m_butBack.getImageBg(), m_imageEmptyBgFull);
			// Bottom-left, with a left pad of 30% of the button's own width rate.
			tableButBack.add(m_butBack).grow().bottom().left()
					.padLeft(Utils.CVal.percentWidth(rateButBack.x * 0.3f, m_imageEmptyBgFull))
					.width(Utils.CVal.percentWidth(rateButBack.x, m_imageEmptyBgFull))
					.height(Utils.CVal.percentHeight(rateButBack.y, m_imageEmptyBgFull));
			stackBg.add(tableButBack);
		}
		
	    // Runs before the title lookup, so the lookup sees whatever the hook put into the layout.
	    initContent(m_layout, m_imageEmptyBg);

	    //Локальный поиск заголовка в макете.
		m_imageTitle = (UiTextImage) m_layout.getActor("ui_window_bg_title");
		if (m_imageTitle != null && m_title != null)
	    	m_imageTitle.setText(m_title);
		
		// The fallback title image is built only when the layout has none and a title was given;
		// with a null title, m_imageTitle can stay null.
		if (m_imageTitle == null && m_title != null) {
	        m_imageTitle = new UiTextImage("ui_window_bg_title", "static_ui", 0f, 0, 0.08f, 0.03f, 0.84f, 0.70f, true, 1, 0.7f, false, 
	    			Const.textTitleColor, (int)m_layout.getImageBg().getPrefWidth(), -1, 0, 0, 0, 0);
	        m_imageTitle.setText(m_title);
			Table table = new Table();
			// Size is taken relative to the outer placeholder and passed as percentages, so the
			// title scales with the window.
			Vector2 rate = Utils.sizeRate(m_imageTitle.getImageBg(), m_imageEmptyBgFull);	//используем относительные размеры изображения заголовка для последующего пересчета
			table.add(m_imageTitle).grow().top().width(Utils.CVal.percentWidth(rate.x, m_imageEmptyBgFull)).height(Utils.CVal.percentHeight(rate.y, m_imageEmptyBgFull)); 
			stackBg.add(table);
		}
    }
    
    protected void initContent(UiLayout layout, Widget imageEmptyBg) {
    	// Default hook used when a subclass does not fill the layout itself.
    	layout.setLayoutActors(null);
    }

    protected void butCloseClick() {
    	// Close event with two empty Variants; m_callback must already be set.
    	m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
    }

    /**
     * Does nothing by default; subclasses that show the back button override it.
     */
    protected void butBackClick() {}
}
