/*
 * Builds a toggle control as one table row: an optional atlas icon and label, then an image that
 * shows the on or off drawable. Clicks flip the state unless the box is disabled, and they always
 * fire a ChangeEvent. Programmatic changes fire one only while setProgrammaticChangeEvents is
 * true. A listener that cancels the event puts the previous state back before the image is
 * updated.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class UiCheckBox extends Table {
    private boolean m_isChecked = false;
    private boolean m_isDisabled = false;
    private boolean m_programmaticChangeEvents = true;

    private Image m_imageBut;

    private TextureRegionDrawable m_butIconOn;
    private TextureRegionDrawable m_butIconOff;

    public UiCheckBox(TextureRegionDrawable butIconOn, TextureRegionDrawable butIconOff) {
        // Factor 0 makes init let the toggle image grow to fill the whole table.
        init(butIconOn, butIconOff, 0);
    }

    public UiCheckBox(String title, Color color, String iconName, TextureRegionDrawable butIconOn, TextureRegionDrawable butIconOff) {
        UiLabel label = new UiLabel(title, color);
        label.setWrap(false, 0.5f);

        var master = new Image(Customization.getAtlasRegion("static_menu", iconName));
        master.setScaling(Scaling.fit);
        // The icon's width comes from the table's own height through Utils.CVal.percentHeight, so
        // it keeps its proportion when the row is resized.
        add(master).growY().width(Utils.CVal.percentHeight(2.0f, this));
        add(label).growY().expandX().left();

        init(butIconOn, butIconOff, 2.5f);
    }

    private void init(TextureRegionDrawable butIconOn, TextureRegionDrawable butIconOff, float percentHeight) {
        m_butIconOn = butIconOn;
        m_butIconOff = butIconOff;

        m_imageBut = new Image(m_butIconOff);
        m_imageBut.setScaling(Scaling.fit);

        if (percentHeight == 0) {
            add(m_imageBut).grow();
        }
        else {
            add(m_imageBut).growY().width(Utils.CVal.percentHeight(percentHeight, this));
        }

        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Only user clicks check the disabled flag; setChecked and toggle still change the
                // state while disabled.
                if (isDisabled()) return;
                setChecked(!m_isChecked, true);
            }
        });
    }

    void setChecked(boolean isChecked, boolean fireEvent) {
        // Setting the same value returns before any event or image change, so repeated calls fire
        // nothing.
        if (m_isChecked == isChecked) return;
        m_isChecked = isChecked;

        if (fireEvent) {
            ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
            // fire returns true when a listener cancelled the event; the flag is then reverted, so
            // the image below shows the old state. The pooled event goes back to the pool right
            // after.
            if (fire(changeEvent)) m_isChecked = !isChecked;
            Pools.free(changeEvent);
        }

        if (m_isChecked) {
            m_imageBut.setDrawable(m_butIconOn);
        }
        else {
            m_imageBut.setDrawable(m_butIconOff);
        }
    }

    public void toggle() {
        // Goes through the public setChecked, so whether an event fires follows
        // m_programmaticChangeEvents, unlike the click path, which always fires.
        setChecked(!m_isChecked);
    }

    public void setProgrammaticChangeEvents(boolean programmaticChangeEvents) {
        m_programmaticChangeEvents = programmaticChangeEvents;
    }

    public void setChecked(boolean isChecked) {
        setChecked(isChecked, m_programmaticChangeEvents);
    }

    public boolean isChecked() {
        return m_isChecked;
    }

    public boolean isDisabled() {
        return m_isDisabled;
    }

    public void setDisabled (boolean isDisabled) {
        m_isDisabled = isDisabled;
    }
}
