/*
 * Shows the cargo icon and count for one resource type. The icon region is chosen by type. Gold,
 * ore, metal and detail icons add the default resource index to their names, and those widgets
 * register for level-change callbacks so the icon reloads when that index changes.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.ui.UiTextImage;

public class UiResource extends UiTextImage implements Customization.ChangeLevelCallback {
    private Const.ObjType m_type;
    /**
     * Guards against adding this widget to the callback list more than once.
     */
    private boolean m_registered;

    public UiResource(Const.ObjType type) {
        super(null, null, 0.32f, 8);
        m_type = type;
        // Wood and food icon names don't depend on the default resource index, so those types
        // don't register.
        if (type == Const.ObjType.Gold || type == Const.ObjType.Ore || type == Const.ObjType.Metal || type == Const.ObjType.Detail) {
            // Registration happens here or on setResType, once at most.
            Customization.getChangeLevelCallback().add(this);
            m_registered = true;
        }
        m_label.setFontAutoSize(true);
        // Loads the first icon for the given type.
        changeLevel();
    }

    public void setResType(Const.ObjType type) {
        m_type = type;
        // Registers when switching to an index-dependent type. Registration is never removed, so
        // after a switch to wood or food the callback just reloads the same icon.
        if (!m_registered && (type == Const.ObjType.Gold || type == Const.ObjType.Ore || type == Const.ObjType.Metal || type == Const.ObjType.Detail)) {
            Customization.getChangeLevelCallback().add(this);
            m_registered = true;
        }
        changeLevel();
    }

    @Override
    public void changeLevel() {
        // With no type set, the current image is left as it is.
        if (m_type == null) return;
        String nameRes = null;
        switch (m_type) {
            case Wood:
                nameRes = "ui_cargo_wood";
                break;
            case Food:
                nameRes = "ui_cargo_food";
                break;
            case Gold:
                nameRes = "ui_cargo_gold" + Customization.getDefaultRes();
                break;
            case Ore:
                nameRes = "ui_cargo_ore" + Customization.getDefaultRes();
                break;
            case Metal:
                nameRes = "ui_cargo_metal" + Customization.getDefaultRes();
                break;
            case Detail:
                nameRes = "ui_cargo_detail" + Customization.getDefaultRes();
                break;
        }
        // Types outside the switch leave nameRes null, and the current image stays.
        if (nameRes != null) setImage(Customization.getAtlas("static_ui").findRegion(nameRes));
    }

    public void setRes(int res) {
        setText(res);
    }

    @Override
    public Widget getImageBg() {
        return m_imageBg;
    }
}
