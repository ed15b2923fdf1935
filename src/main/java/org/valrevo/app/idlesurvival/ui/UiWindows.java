package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.valrevo.utils.ui.Element;

/**
 * Window laid out as a table: it starts hidden, keeps touches from passing through it and reports
 * to its element's callback.
 */
public class UiWindows extends Table implements Element.ActionSender {
    protected Element.UiCallback m_callback;

    public UiWindows() {
        setVisible(false);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
    }

    @Override
    public void setUiCallback(Element.UiCallback callback) {
        m_callback = callback;
    }
}
