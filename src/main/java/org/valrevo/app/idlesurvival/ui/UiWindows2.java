/*
 * A window base that delays building its actor tree until it is first shown. The constructor only
 * adds an empty placeholder, whose width is the "ui_window_bg" region width. A subclass calls one
 * of the createContent overloads to record the height, title, alignment and close-button options.
 * On the first hidden-to-visible change, show() builds a stack with a background nine-patch, a
 * title label, a bottom-aligned close button and two content containers, then hands them to the
 * initContent hooks. A close click is sent to the callback set through setUiCallback, which must
 * have been set before then.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiNinePatchImage;

//окно, второй вариант
public abstract class UiWindows2 extends Stack  implements Element.ActionSender {

    /**
     * Placeholder sized to the background region width by 1105.65 with fit scaling; almost every
     * percentWidth/percentHeight below is measured against it, so the whole window scales with it.
     */
    private final UiEmptyImage m_imageEmptyBg;

    private final int m_bgWidth;
    /**
     * Set in createContent to 35% of the given height, truncated to int; for example, a height of
     * 1000 gives 350.
     */
    private int m_bgHeight;

    /**
     * Starts true and is set true again by each createContent(...) call, so the next show()
     * rebuilds the tree with the new options.
     */
    private boolean m_flagInit = true;

    private String m_title;
    private int m_align;
    private boolean m_hideButClose;
    private UiButton m_butClose;

    protected Element.UiCallback m_callback;

    protected UiLabel m_labelTitle;

    public UiWindows2() {
    	setVisible(false);
    	// Returning true from touchDown claims the touch, so presses inside the window do not
    	// reach actors behind it.
    	addListener(new ClickListener() {				//перехватываем касания, чтобы они не проходили сквозь окно
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
		TextureRegion regBgBase = Customization.getAtlas("static_ui").findRegion("ui_window_bg");
		m_bgWidth = regBgBase.getRegionWidth();
		m_imageEmptyBg = new UiEmptyImage(m_bgWidth, 1105.65f, Scaling.fit);
		add(m_imageEmptyBg);

        // The placeholder has already been added, so the preferred size taken here comes from it.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setVisible(boolean visible) {
        // Builds only on a change from hidden to visible, and before super.setVisible, so the
        // content exists when the window is first drawn.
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

    protected void createContent(int height, String title) {
    	createContent(height, title, Align.center, false);
    }
    
    protected void createContent(int height, String title, int align) {
    	createContent(height, title, align, false);
    }
    
    protected void createContent(int height, String title, int align, boolean hideButClose) {
    	createContent(height, title, align, hideButClose, null);
    }
    
    protected void createContent(int height, String title, int align, boolean hideButClose, UiButton butClose) {
    	m_bgHeight = (int)( height * 0.35f );
    	m_title = title;
    	m_align = align;
    	m_hideButClose = hideButClose;
    	m_flagInit = true;
    	m_butClose = butClose;
    	// A supplied button gets its click listener here; the default button gets one when
    	// createContent() creates it.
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
    	// Removes the tree from any earlier build, placeholder included, so the placeholder is
    	// added back first to keep the window's size.
    	clearChildren();
    	add(m_imageEmptyBg);
    	
		TextureRegion regClose = Customization.getAtlas("static_ui").findRegion("ui_button_close");
		// Full area is the background height plus 1.3 close-button heights; for example, with a
		// background of 350 and a 100-pixel button it is 480 high, leaving a strip under the
		// background for the button.
		UiEmptyImage imageEmptyBgFull = new UiEmptyImage(m_bgWidth, m_bgHeight + regClose.getRegionHeight() * 1.3f, Scaling.fit);
		Vector2 rateBgFull = Utils.sizeRate(imageEmptyBgFull, m_imageEmptyBg);

		Table tableFull = new Table();
		Stack stackBg = new Stack();
		// stackBg spans the full area, and m_align places that block inside the window.
		tableFull.add(stackBg).grow().align(m_align).width(Utils.CVal.percentWidth(rateBgFull.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(rateBgFull.y, m_imageEmptyBg)); 
		
		Stack stackFull = new Stack();
		stackFull.add(imageEmptyBgFull);
		stackFull.add(tableFull);
		add(stackFull);

		UiEmptyImage imageEmptyBg = new UiEmptyImage(m_bgWidth, m_bgHeight, Scaling.fit);
		stackBg.add(imageEmptyBg);
		UiNinePatchImage bgBase = new UiNinePatchImage(m_bgWidth, m_bgHeight, Customization.getAtlas("static_ui").findRegion("ui_window_bg"), 0, 0, 178, 39);

		Table tableBgBase = new Table();
		// Top-aligned so the background sits above the close-button strip at the bottom of
		// stackBg.
		tableBgBase.add(bgBase).grow().top().width(Utils.CVal.percentWidth(1f, imageEmptyBg)).height(Utils.CVal.percentHeight(1f, imageEmptyBg)); 
		stackBg.add(tableBgBase);
		
		m_labelTitle = new UiLabel(m_title, Const.textTitleColor);
		m_labelTitle.setWrap(false, 0.6f);
		m_labelTitle.setFontAutoSize(true);
		Table tableTitle = new Table();
		tableTitle.add(m_labelTitle).grow().top().padTop(Utils.CVal.percentHeight(0.007f, m_imageEmptyBg)).width(Utils.CVal.percentWidth(0.8f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(0.06f, m_imageEmptyBg)); 
		stackBg.add(tableTitle);
		
		// The default button is created only when none was supplied, and it stays in m_butClose,
		// so later rebuilds reuse it without adding a second listener.
		if (m_butClose == null) {
	        m_butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
	        addButCloseListener();
		}
		// hideButClose only hides the button; its table is still added to the stack.
		m_butClose.setVisible(!m_hideButClose);

		Table tableButClose = new Table();
		Vector2 rateBut = Utils.sizeRate(m_butClose.getImageBg(), m_imageEmptyBg);
		tableButClose.add(m_butClose).grow().bottom().width(Utils.CVal.percentWidth(rateBut.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(rateBut.y, m_imageEmptyBg));
		stackBg.add(tableButClose);
		
		Table tableContent = new Table();
		Table table = new Table();
		Vector2 rateContent = Utils.sizeRate(imageEmptyBg, m_imageEmptyBg);
		// The content table is 6% narrower and 12% shorter than the background (in placeholder
		// units), with a small bottom pad, so it stays clear of the frame and the title.
		tableContent.add(table).grow().padBottom(Utils.CVal.percentHeight(0.005f, m_imageEmptyBg)).width(Utils.CVal.percentWidth(rateContent.x - 0.06f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(rateContent.y - 0.12f, m_imageEmptyBg)); 

		stackBg.add(tableContent);
		
		initContent(table, imageEmptyBg);

		Stack stack = new Stack();
		Table tableFullContent = new Table();
		tableFullContent.add(stack).grow().top().width(Utils.CVal.percentWidth(rateContent.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(rateContent.y, m_imageEmptyBg)); 
		stackBg.add(tableFullContent);
        
		// Second hook: the Stack spans the whole background and is added after the Table, so it is
		// drawn above it; by default it stays empty.
		initContent(stack, imageEmptyBg);
    }
    
    protected void butCloseClick() {
    	// Sends the close event with two empty Variants; m_callback must already be set.
    	m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
    }

    protected void initContent(Stack stack, Widget imageEmptyBg) {}
    protected abstract void initContent(Table table, Widget imageEmptyBg);
}
