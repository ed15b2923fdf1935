/*
 * Offers an update prompt with one button, which asks the app callback to open the URL given by
 * setUrl. If no URL has been set or there is no app callback, the click does nothing.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;

public class WindowRedirect extends UiWindows2 {
    /**
     * Stays null until setUrl is called.
     */
    private String m_url = null;
    
//**********************************************************************************************************************
    
    public WindowRedirect() {
        createContent(1065, TR.get(Customization.TRKey.StrUpdateAppTitle), 1, true);
    }
    
    @Override
    protected void initContent(final Table content, final Widget mainContentWidget) {
        final UiShopButton butBuy = new UiShopButton(TR.get(Customization.TRKey.StrUpdate), Const.textTitleColor);
        butBuy.setType(UiShopButton.Type.Text);
        butBuy.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Both the callback and the URL are checked at click time, so setUrl may be called
                // after the window is built.
                if (Customization.get().getGameMenu().getAppCallback() != null && m_url != null) {
                    Customization.get().getGameMenu().getAppCallback().openUrl(m_url);
                }
            }
        });
        
        Vector2 sizeBut = Utils.sizeRate(butBuy.getImageBg(), mainContentWidget);
        content.add(butBuy).grow().width(Utils.CVal.percentWidth(sizeBut.x, mainContentWidget)).height(Utils.CVal.percentHeight(sizeBut.y, mainContentWidget));
    }

    public void setUrl(String url) {
        this.m_url = url;
    }
}
