/*
 * Creates image buttons in one of two ways: from a copied skin style that uses one drawable for
 * both the up and down states, or from a static_menu atlas region.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.valrevo.app.Customization;

public class UiImageButton extends ImageButton {
    public UiImageButton(Skin skin, String drawableName) {
        super(skin, "blue");

        // The style is copied so that changing imageUp and imageDown leaves the skin's shared
        // "blue" style untouched.
        super.setStyle(new ImageButtonStyle(getStyle()));
        getStyle().imageUp = skin.getDrawable(drawableName);
        getStyle().imageDown = skin.getDrawable(drawableName);
    }

    public UiImageButton(final String drawableName) {
        super(new TextureRegionDrawable(Customization.getAtlasRegion("static_menu", drawableName)));
    }
}
