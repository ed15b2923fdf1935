/*
 * Asks the player to rate the app, and uses RemoteSettings to schedule when the prompt may appear.
 * Five star checkboxes set a star count, and the submit button is ignored until at least one star
 * is chosen. Four or five stars open the store, and any rating marks the dialog complete so
 * checkShow never shows it again. The first checkShow call only records the time with a 15-minute
 * delay. Each later call that is due counts one more showing. Closing without rating waits 2 hours
 * after the first showing and 4 hours after the second, and closing after the third ends the
 * prompts for good.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiCheckBox;
import org.valrevo.utils.ui.UiLabel;

public class WindowRate extends UiWindows2 {
    private static final String TAG = "WindowRate";
    private static final String DIALOG_LAST_SHOW_TIME = "DialogLastShowTime";
    private static final String DIALOG_DELTA_TIME = "DialogDeltaTime";
    private static final String DIALOG_COUNTER_SHOW = "DialogCounterShow";
    private static final String DIALOG_RATE_COMPLETE = "DialogRateComplete";
    /**
     * 0 means no star is chosen. checkShow resets it each time it allows the dialog to show.
     */
    private int m_starCount = 0;
    
//**********************************************************************************************************************
    
    public WindowRate() {
        createContent(1065, TR.get(Customization.TRKey.StrRateUsTitle));
    }
    
    @Override
    protected void initContent(final Table content, final Widget mainContentWidget) {
        UiLabel descMsg = new UiLabel(TR.get(Customization.TRKey.StrRateUsMessage), Const.textColor);
        descMsg.setWrap(false, 0.4f);
        descMsg.setFontAutoSize(true);
        content.add(descMsg).grow().width(Utils.CVal.percentWidth(0.92f, mainContentWidget)).height(Utils.CVal.percentHeight(0.12f, mainContentWidget));
        
        TextureRegion texStar = Customization.getAtlas("static_ui").findRegion("ui_star_full");
        Vector2 sizeUiStar = new Vector2();
        // Star size as a fraction of the content's preferred size. The row is 6.5 stars wide,
        // which leaves space around the five star cells.
        sizeUiStar.x = texStar.getRegionWidth() / mainContentWidget.getPrefWidth();
        sizeUiStar.y = texStar.getRegionHeight() / mainContentWidget.getPrefHeight();
        
        Table tblStars = new Table();
        content.row();
        content.add(tblStars).grow().width(Utils.CVal.percentWidth(sizeUiStar.x * 6.5f, mainContentWidget)).height(Utils.CVal.percentHeight(sizeUiStar.y * 1.01f, mainContentWidget));
        
        // This list is captured by the listeners, and a box's position in it is its star number
        // minus one.
        final ArrayList<UiCheckBox> m_starBoxes = new ArrayList<UiCheckBox>(); 
        for (int s = 0; s < 5; s ++) {
            UiCheckBox box = new UiCheckBox(
                    new TextureRegionDrawable(texStar), 
                    new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("ui_star_empty"))
            );
            // Keeps the setChecked calls made inside the listener below from raising change events
            // of their own.
            box.setProgrammaticChangeEvents(false);

            m_starBoxes.add(box);
            tblStars.add(box).grow().width(Utils.CVal.percentWidth(sizeUiStar.x, mainContentWidget)).height(Utils.CVal.percentHeight(sizeUiStar.y, mainContentWidget));

            box.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    int starIndex = m_starBoxes.indexOf(actor);
                    // Clicking the third star gives index 2 and a count of 3. Boxes 0 to 2 are
                    // checked and boxes 3 and 4 are cleared, so clicking a lit star sets the
                    // rating to that star instead of toggling it.
                    m_starCount = starIndex + 1;
                    for (int i = 0; i < m_starBoxes.size(); i++) {
                        m_starBoxes.get(i).setChecked(starIndex >= i);
                    }
                }
            });
        }
        
        final UiShopButton butClose = new UiShopButton(TR.get(Customization.TRKey.StrRateUsButton), Const.textTitleColor, UiShopButton.Type.Text);
        butClose.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // With no star chosen the click is ignored and the dialog stays open.
                if (m_starCount <= 0) {
                    return;
                }
                
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                
                if (m_starCount >= 4) {
                    if (Customization.get().getGameMenu().getAppCallback() != null) {
                        Customization.get().getGameMenu().getAppCallback().openStore();
                    }
                }
                
                // The analytics event name carries the star count, for example "rate_app_star_5".
                Customization.getA().fbEvent("rate_app_star_" + m_starCount);
                RemoteSettings.putBoolean(DIALOG_RATE_COMPLETE, true);
                Logger.log(TAG, "Complete stars=" + m_starCount);
            }
        });
        
        Vector2 sizeBut = Utils.sizeRate(butClose.getImageBg(), mainContentWidget);
        content.row();
        content.add(butClose).grow().width(Utils.CVal.percentWidth(sizeBut.x, mainContentWidget)).height(Utils.CVal.percentHeight(sizeBut.y, mainContentWidget));
    }

    @Override
    protected void butCloseClick() {
        super.butCloseClick();
        
        // The counter is increased by checkShow before each showing. Its value here therefore
        // numbers the showing now being closed.
        int counterSh = RemoteSettings.getInteger(DIALOG_COUNTER_SHOW, 0);
        if (counterSh >= 3) {
            RemoteSettings.putBoolean(DIALOG_RATE_COMPLETE, true);
            Logger.log(TAG, "Complete dont show");
            Customization.getA().fbEvent("rate_app_no");
        } else if (counterSh >= 2) {
            // 60 * 60 * 1000 * 4 is 14,400,000 ms, that is 4 hours.
            RemoteSettings.putLong(DIALOG_DELTA_TIME, 60 * 60 * 1000 * 4);
            Logger.log(TAG, "Later 4 hour");
        } else {
            RemoteSettings.putLong(DIALOG_DELTA_TIME, 60 * 60 * 1000 * 2);
            Logger.log(TAG, "Later 2 hour");
        }
    }

    public boolean checkShow() {
        if (RemoteSettings.getBoolean(DIALOG_RATE_COMPLETE, false)) {
            return false;
        }
        
        long lastShowTime = RemoteSettings.getLong(DIALOG_LAST_SHOW_TIME, 0);
        long deltaTime = RemoteSettings.getLong(DIALOG_DELTA_TIME, 0);
        long curTime = TimeUtils.millis();
        
        // First call ever: it stores the time and a delay of 60 * 60 * 1000 / 4 = 900,000 ms (15
        // minutes), and does not show.
        if (lastShowTime == 0) {
            RemoteSettings.putLong(DIALOG_LAST_SHOW_TIME, curTime);
            RemoteSettings.putLong(DIALOG_DELTA_TIME, 60 * 60 * 1000 / 4);
            return false;
        }
        
        // Not due yet. For example, a 2-hour delay set at 10:00 holds the dialog back until 12:00.
        if (lastShowTime + deltaTime > curTime) {
            return false;
        }
        
        RemoteSettings.putLong(DIALOG_LAST_SHOW_TIME, curTime);
        // A negative stored counter is treated as 0 before it is increased.
        RemoteSettings.putInteger(DIALOG_COUNTER_SHOW, Math.max(0, RemoteSettings.getInteger(DIALOG_COUNTER_SHOW, 0)) + 1);
        
        this.m_starCount = 0;
        return true;
    }
}
