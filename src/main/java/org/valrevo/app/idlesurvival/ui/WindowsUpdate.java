/*
 * An app-update prompt. The constructor reads a remote integer to decide whether the update is
 * forced and passes that to createContent. initContent adds a description and an update button
 * that opens the store. checkShow always allows showing when the update is forced, and otherwise
 * at most once per 12 hours using a stored timestamp.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowsUpdate extends UiWindows2 {
    private static final String KEY_UPDATE_TIME_LAST = "UpdateWindowShowLastTime";
    private final boolean m_forceUpdate;

    /**
     * Apple and Amazon read a platform-suffixed key built from the enum name, such as
     * "ForcedUpdateApple". All other platforms read "ForcedUpdate". Any non-zero value means
     * forced.
     */
    public WindowsUpdate() {
        String key = "ForcedUpdate";
        switch (Customization.getOsType()) {
            default:
                break;
            case Apple:
            case Amazon:
                key = "ForcedUpdate" + Customization.getOsType().name();
                break;
        }
        m_forceUpdate = RemoteSettings.getIntegerRemote(key, 0) != 0;
        super.createContent(1065, TR.get(Customization.TRKey.StrUpdateAppTitle), 1, m_forceUpdate);
    }

    @Override
    protected void initContent(Table tableContent, Widget content) {
        final UiLabel labelDescr = new UiLabel(TR.get(Customization.TRKey.StrWindowUpdateDescr), Const.textColor);
        labelDescr.setWrap(true, 0.2f);
        final UiShopButton buttonUpdate = new UiShopButton(TR.get(Customization.TRKey.StrUpdate), Const.textTitleColor);
        buttonUpdate.setType(UiShopButton.Type.Text);
        buttonUpdate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A forced update never closes the window, so the user cannot dismiss it. The
                // store is opened either way, if an app callback exists.
                if (!m_forceUpdate) {
                    m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                }
                if (Customization.get().getGameMenu().getAppCallback() != null) {
                    Customization.get().getGameMenu().getAppCallback().openStore();
                }
            }
        });

        final Vector2 sizeShopButton = Utils.sizeRate(buttonUpdate.getImageBg(), content);

        tableContent.add(labelDescr).grow().width(Utils.CVal.percentWidth(0.8f, content)).height(Utils.CVal.percentHeight(0.34f, content));
        tableContent.row();
        tableContent.add(buttonUpdate).grow().top().width(Utils.CVal.percentWidth(sizeShopButton.x, content)).height(Utils.CVal.percentHeight(sizeShopButton.y, content));
    }

    public boolean checkShow() {
        if (m_forceUpdate) {
            return true;
        }
        // The stored value defaults to 0, so the first check always shows the window. 12 hours is
        // 43,200,000 ms.
        final long currentTime = TimeUtils.millis();
        // show at most once every 12 hours
        if (RemoteSettings.getLong(KEY_UPDATE_TIME_LAST, 0) + (1000 * 60 * 60 * 12) < currentTime) {
            // The timestamp is written only when the window is shown, so the 12 hours count from
            // the last showing, not the last check.
            RemoteSettings.putLong(KEY_UPDATE_TIME_LAST, currentTime);
            return true;
        }
        return false;
    }
};
