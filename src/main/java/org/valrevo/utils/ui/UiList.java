/*
 * List that, on every resize, reloads its font from the shared cache at the standard label height
 * in the unselected text colour and reapplies the style before the normal resize handling.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class UiList<T> extends List<T> {
    public UiList(Skin skin) {
        super(skin);
    }

    @Override
    protected void sizeChanged() {
        ListStyle listStyle = getStyle();
        Utils.Pair<BitmapFont, Integer> fontPair = Customization.res().getCachedFont(Utils.LabelHeight.height(), listStyle.fontColorUnselected);
        listStyle.font = fontPair.fst;
        setStyle(listStyle);
        super.sizeChanged();
    }
}
