/*
 * Reward button whose normal and pressed images follow the current level resource index.
 * changeLevel picks a matching pair of region names and replaces both drawables. The constructor
 * registers the button as a level-change callback, so later level changes update it too.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.UiButton;

public class UiButtonVariable extends UiButton implements Customization.ChangeLevelCallback {
    public UiButtonVariable() {
        super("ui_button_character_reward", "ui_button_character_reward_pressed", "static_ui");
        // changeLevel is called here, so the button shows the images for the current level from
        // the start.
        changeLevel();
        Customization.getChangeLevelCallback().add(this);
    }

    @Override
    public void changeLevel() {
        String bg;
        String bgDown;
        // Values 1 to 3 select the numbered regions; any other value, such as 0 or 4, falls back
        // to the unnumbered pair that was passed to the constructor.
        switch (Customization.getDefaultRes()) {
            case 1:
                bg = "ui_button_character_1_reward";
                bgDown = "ui_button_character_1_reward_pressed";
                break;
            case 2:
                bg = "ui_button_character_2_reward";
                bgDown = "ui_button_character_2_reward_pressed";
                break;
            case 3:
                bg = "ui_button_character_3_reward";
                bgDown = "ui_button_character_3_reward_pressed";
                break;
            default:
                bg = "ui_button_character_reward";
                bgDown = "ui_button_character_reward_pressed";
                break;
        }

        // Both drawables are replaced together so that the pressed image always matches the normal
        // one for the same level.
        m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(bg)));
        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(bgDown)));
    }
}
