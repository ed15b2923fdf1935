/*
 * Shows a window of social links and decides when it may appear by itself. updateButton, also
 * called by the settings window, reads one URL per service from remote config, hides the buttons
 * whose URL is empty and makes each button open its URL through the app callback. Closing the
 * window stores a completion flag, after which checkShow no longer returns true.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiLayout;

public class WindowSocial extends UiWindows3
{
    /**
     * True once the player has closed this window; read from and written to KeySocialWindow.
     */
    private boolean m_complete;
    /**
     * Play-time threshold from social_show_playtime in remote config; a value of 0 or less means
     * checkShow never returns true.
     */
    private final int m_playtime;

    public WindowSocial()
    {
        m_playtime = (int)Customization.getConfig().getLong("social_show_playtime", 0);
        m_complete = Const.UnitInfo.getBoolean("KeySocialWindow", false);

        createContent("ui_social_window", null, 1, false, null, false);
    }

    @Override
    protected void initContent(UiLayout uiLayout, Widget widget)
    {
        uiLayout.setLayoutActors(null);

        updateButton(uiLayout);
    }

    public static void updateButton(UiLayout uiLayout)
    {
        Menu.RemoteConfigCallback remoteConfig = Customization.getConfig();

        final String urlInstagram = remoteConfig.getString("social_url_instagram", "");
        final String urlFacebook = remoteConfig.getString("social_url_facebook", "");
        final String urlTiktok = remoteConfig.getString("social_url_tiktok", "");
        final String urlYoutube = remoteConfig.getString("social_url_youtube", "");

        // Each listed button is hidden when its remote URL is empty. ui_button_telegram is never
        // hidden here and opens a fixed link chosen by OS type.
        uiLayout.getActor("ui_button_youtube").setVisible(!urlYoutube.isEmpty());
        uiLayout.getActor("ui_button_facebook").setVisible(!urlFacebook.isEmpty());
        uiLayout.getActor("ui_button_tiktok").setVisible(!urlTiktok.isEmpty());
        uiLayout.getActor("ui_button_instagram").setVisible(!urlInstagram.isEmpty());

        // URLs are read once per call and captured by the listeners, so later remote-config
        // changes take effect only after another updateButton call.
        uiLayout.getActor("ui_button_instagram").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().openUrl(urlInstagram);
                }
            }
        });

        uiLayout.getActor("ui_button_telegram").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    if(Customization.getOsType() == Customization.OSType.Apple) {
                        Customization.get().getGameMenu().getAppCallback().openUrl("https://t.me/+exampleInviteCode");
                    } else {
                        Customization.get().getGameMenu().getAppCallback().openUrl("https://t.me/example_channel");
                    }
                }
            }
        });

        uiLayout.getActor("ui_button_youtube").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().openUrl(urlYoutube);
                }
            }
        });

        uiLayout.getActor("ui_button_facebook").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().openUrl(urlFacebook);
                }
            }
        });

        uiLayout.getActor("ui_button_tiktok").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().openUrl(urlTiktok);
                }
            }
        });
    }

    @Override
    protected void butCloseClick()
    {
        // Records completion before closing, both in memory and under KeySocialWindow, so
        // checkShow returns false from now on.
        m_complete = true;
        Const.UnitInfo.putBoolean("KeySocialWindow", true);
        super.butCloseClick();
    }

    /**
     * True only on OS types other than OSType.Apple, while not completed, and once
     * getA().getTime() reaches a positive m_playtime. For example, with m_playtime 600, a time of
     * 600 shows the window and 599 does not.
     */
    public boolean checkShow()
    {
        if(Customization.getOsType() == Customization.OSType.Apple) return false;
        if(!m_complete && m_playtime>0 && m_playtime<=Customization.getA().getTime())
        {
            return true;
        }
        return false;
    }
}
