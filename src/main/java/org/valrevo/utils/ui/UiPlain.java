/*
 * Image filled with a single solid-colour texture taken from the shared resources.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.valrevo.app.Customization;

public class UiPlain extends Image {
    public UiPlain(Color color) {
        this(color, false);
    }

    public UiPlain(Color color, boolean passEvents) {
        Texture tex = Customization.res().getColorTexture(color);
        setDrawable(new TextureRegionDrawable(new TextureRegion(tex)));
        // Unless passEvents is set, a listener answers true to each press, which marks the press
        // as handled and gives this actor the touch. The empty drag and release overrides keep
        // ClickListener from tracking or firing clicks.
        if(!passEvents) {
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                }
            });
        }
    }
}
