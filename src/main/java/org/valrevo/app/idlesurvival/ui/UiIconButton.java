package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * Shop-styled text button with an icon read from a picture in local storage, where RemoteSettings
 * saves the icons it downloads. No name, or a file not there yet, leaves it without an icon.
 */
public class UiIconButton extends UiShopButton {
    private final Image m_icon = new Image();
    private Texture m_texture;

    public UiIconButton(String title, Color textColor) {
        super(title, textColor, Type.Text);
        m_icon.setScaling(Scaling.fit);
        add(m_icon).left();
    }

    public void setIconFromFile(String fileName) {
        FileHandle file = fileName.isEmpty() ? null : Gdx.files.local(fileName);
        // The picture shown before is released; an empty name releases it for good.
        if (m_texture != null) m_texture.dispose();
        m_texture = file != null && file.exists() ? new Texture(file) : null;
        m_icon.setDrawable(m_texture != null ? new TextureRegionDrawable(m_texture) : null);
    }
}
