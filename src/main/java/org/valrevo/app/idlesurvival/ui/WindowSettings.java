/*
 * Builds and drives a settings window from the "ui_settings_window" layout. initContent looks up
 * the layout's actors by name and wires their click listeners: sign-in, music and sound toggles,
 * FPS limit, promo-code entry, restore, legal links, copyable user id and version, and language
 * choice. Sign-in status is polled from the app callback on show and about once per second while
 * drawing. The cached m_signFlag decides both the sign-in button text and whether save/load is
 * enabled. Language flag actors form a popup that the language button opens and that any unstopped
 * click on the window closes.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiLayout;
import org.valrevo.utils.ui.UiTextButton;
import org.valrevo.utils.ui.UiTextField;

public class WindowSettings extends UiWindows2
{
    /**
     * Save/load button, enabled only while the cached sign-in status is true; assigned in
     * initContent and toggled by updateSign.
     */
    private UiTextButton m_butLoadSave;
    private UiShopButton m_butSignIn;

    /**
     * Seconds accumulated since the last sign-in poll in draw; reset to zero once it passes one
     * second.
     */
    private float m_timeUpdate = 0.0f;
    /**
     * Last sign-in status read from the app callback; updateSign changes the buttons only when a
     * newly read status differs from it.
     */
    private boolean m_signFlag = false;
    /**
     * Set once a sign-in request has been sent, so further clicks don't send another; cleared only
     * in show.
     */
    private boolean m_signProcessFlag = false;

    /**
     * Actors of the language popup (panel, caption and each flag) that setVisiblePanelLang shows
     * or hides together.
     */
    private final ArrayList<Actor> m_listPanelLang = new ArrayList<>();
    /**
     * Maps each flag actor back to its language code, so a flag's listener can find its code from
     * event.getListenerActor().
     */
    private final Map<Actor,String> m_mapLangs = new HashMap<>();

    public WindowSettings()
    {
        // Hides the language popup on any click that reaches the window without its event having
        // been stopped.
        addListener(new ClickListener()
        {
            public void clicked(InputEvent event, float x, float y)
            {
                if(!event.isStopped())
                {
                    setVisiblePanelLang(false);
                }
            }
        });

        createContent(2859, TR.get(Customization.TRKey.StrSettings));
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        // Polls about once a second: at 60 fps the summed deltas pass 1.0 after 61 frames, then
        // restart from zero, so any excess over one second is dropped.
        m_timeUpdate += Gdx.graphics.getDeltaTime();
        if(m_timeUpdate > 1.0f)
        {
            m_timeUpdate = 0.0f;

            updateSign();
        }
    }

    @Override
    public void show()
    {
        super.show();
        // Allows a new sign-in request each time the window opens, even if an earlier request
        // never reported back.
        m_signProcessFlag = false;
        updateSign();
        setVisiblePanelLang(false);
    }

    /**
     * Reads the sign-in status from the app callback. Only when it changed does it swap the button
     * text between log-out and sign-in and enable save/load while signed in. It does nothing
     * without a callback or before initContent has created the sign-in button.
     */
    private void updateSign()
    {
        Menu.AppCallback appCallback = Customization.get().getGameMenu().getAppCallback();
        if(appCallback != null && m_butSignIn != null)
        {
            boolean flag = appCallback.getSignStatus();
            if(m_signFlag != flag)
            {
                m_signFlag = flag;
                if(m_signFlag)
                {
                    m_butSignIn.setText(TR.get(Customization.TRKey.StrLogOut));
                }
                else
                {
                    m_butSignIn.setText(TR.get(Customization.TRKey.StrSignIn));
                }
                m_butLoadSave.setDisabled(!m_signFlag);
            }
        }
    }

    @Override
    protected void initContent(Table tabContent, Widget widget)
    {

    }

    /**
     * Adds the layout to the stack and wires every control. The two actors built here are handed
     * to the layout by name before setLayoutActors. All other controls are then fetched by name
     * from the layout and used directly, so those names must exist in it.
     */
    @Override
    protected void initContent(Stack actorContent, Widget widget)
    {
        Map<String, Actor> mapActor = new HashMap<>();
        UiLayout uiLayout = new UiLayout(widget);
        uiLayout.setLayoutName("ui_settings_window");
        actorContent.add(uiLayout);

        m_butSignIn = new UiShopButton(TR.get(Customization.TRKey.StrSignIn), Const.textTitleColor, UiShopButton.Type.Google);
        // Signs out when signed in; otherwise sends at most one sign-in request until show resets
        // the guard. The button text changes only once updateSign reads a different status from
        // the callback.
        m_butSignIn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                Menu.AppCallback appCallback = Customization.get().getGameMenu().getAppCallback();
                if(appCallback != null){
                    if(m_signFlag){
                        appCallback.signOut();
                    }
                    else
                    if(!m_signProcessFlag){
                        appCallback.signIn();
                        m_signProcessFlag = true;
                    }
                }
                updateSign();
            }
        });
        mapActor.put("ui_button_signin", m_butSignIn);
        UiTextField field = new UiTextField("", Const.textColor);
        field.setMessageText(" "+TR.get(Customization.TRKey.StrEnterCode));
        field.setTexSize(0.45f);
        // Accepts a typed character only while the current text is shorter than 20 characters.
        field.setTextFieldFilter(new TextField.TextFieldFilter()
        {
            @Override
            public boolean acceptChar(TextField tf, char c)
            {
                if(tf.getText().length() < 20)
                    return true;
                return false;
            }
        });
        mapActor.put("ui_edit_code", field);
        uiLayout.setLayoutActors(mapActor);
        // Cleared first so that running initContent again keeps no actors from an earlier layout.
        m_listPanelLang.clear();
        m_listPanelLang.add(uiLayout.getActor("ui_panel_lang"));
        m_listPanelLang.add(uiLayout.getActor("ui_label_langchange"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_ar"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_de"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_en"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_es"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_fr"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_it"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_ja"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_ko"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_pt"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_ru"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_th"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_uk"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_vi"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_zh"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_in"));
        m_listPanelLang.add(uiLayout.getActor("ui_language_tr"));

        final UiButton buttonMusic = (UiButton)uiLayout.getActor("ui_button_music");
        // Shown as on only when music volume is above 0.1. Clicking writes full or zero volume and
        // restarts music when switched on.
        buttonMusic.setChecked(Customization.sound().getSoundMusicVolume()>0.1f);
        buttonMusic.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                Customization.sound().setSoundMusicVolume(buttonMusic.isChecked() ? 1.0f : 0.0f);
                if(buttonMusic.isChecked()){
                    Customization.get().getGameMenu().playMusic();
                }
            }
        });

        final UiButton buttonSound = (UiButton)uiLayout.getActor("ui_button_sound");
        buttonSound.setChecked(Customization.sound().getSoundFxVolume()>0.1f);
        buttonSound.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                Customization.sound().setSoundFxVolume(buttonSound.isChecked() ? 1.0f : 0.0f);
            }
        });

        m_butLoadSave = (UiTextButton)uiLayout.getActor("ui_button_saveload");
        // Starts disabled to agree with the initial false m_signFlag; only updateSign enables it.
        m_butLoadSave.setDisabled(true);
        m_butLoadSave.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                // Ignores clicks while signed out, when updateSign keeps the button disabled.
                if(!m_butLoadSave.isDisabled()){
                    m_callback.action(Customization.IdElement.EWindowSaveLoad, Element.EventType.Click, new Variant(), new Variant());
                }
            }
        });

        UiButton btn = (UiButton)uiLayout.getActor("ui_button_paste");
        btn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                field.setText(Gdx.app.getClipboard().getContents());
            }
        });

        btn = (UiButton)uiLayout.getActor("ui_button_enter");
        btn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                // re starts at 1, so a code that is empty after stripping dashes shows the
                // invalid-code text; "AB-CD" is sent as "ABCD". A result of 0 closes the window, 1
                // and 2 replace the field text with a message, and any other value leaves the
                // field unchanged.
                int re = 1;
                String key = field.getText();
                key = key.replace("-", "");
                if(!key.isEmpty()){
                    re = Customization.get().getGameMenu().enterPromoCode(key);
                    if(re == 0){
                        m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                    }
                }
                switch(re){
                    case 1:
                        field.setText(TR.get(Customization.TRKey.StrInvalidCode));
                        break;
                    case 2:
                        field.setText(TR.get(Customization.TRKey.StrCodeUsed));
                        break;
                }
            }
        });

        // Promo-code controls always show on OS types other than OSType.Apple. On OSType.Apple
        // they show when the remote integer PromoCodeInputIos is non-zero, or when the user id
        // appears in the space-separated PCInputUserIdIos list. A match also stores
        // PCInputIosVisible, which by itself keeps them visible on later runs of this code.
        boolean visible = true;
        String userId = Customization.getA().getUserIdStr();
        if(Customization.getOsType() == Customization.OSType.Apple){
            visible = (RemoteSettings.getIntegerRemote("PromoCodeInputIos", 0)!=0);
            String[] lst = RemoteSettings.getStringRemote("PCInputUserIdIos", "").split(" ");
            for(String st : lst){
                if(userId.equals(st)){
                    if(!RemoteSettings.contains("PCInputIosVisible")){
                        RemoteSettings.putBoolean("PCInputIosVisible", true);
                    }
                    visible = true;
                    break;
                }
            }
            if(RemoteSettings.contains("PCInputIosVisible")){
                visible = true;
            }
        }
        uiLayout.getActor("ui_panel_1").setVisible(visible);
        uiLayout.getActor("ui_edit_code").setVisible(visible);
        uiLayout.getActor("ui_button_paste").setVisible(visible);
        uiLayout.getActor("ui_button_enter").setVisible(visible);

        // Save/load and sign-in controls show only on OSType.Google, while the restore button
        // below shows on every other type.
        visible = (Customization.getOsType() == Customization.OSType.Google);
        uiLayout.getActor("ui_panel_2").setVisible(visible);
        uiLayout.getActor("ui_button_saveload").setVisible(visible);
        uiLayout.getActor("ui_button_signin").setVisible(visible);

        final UiButton buttonAuto = (UiButton)uiLayout.getActor("ui_button_fps");
        buttonAuto.setChecked(Customization.get().getLimitFps());
        buttonAuto.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                Customization.get().setLimitFps(buttonAuto.isChecked());
                // Stores the new FPS-limit choice under KeyLimitFps.
                RemoteSettings.putBoolean("KeyLimitFps", Customization.get().getLimitFps());
            }
        });

        final UiTextButton butRestore = (UiTextButton)uiLayout.getActor("ui_button_restore");
        butRestore.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                // Reports a click on ESettingsWindow with Variant(1) as the first argument; the
                // owner behind m_callback decides what follows.
                m_callback.action(Customization.IdElement.ESettingsWindow, Element.EventType.Click, new Variant(1), new Variant());
            }
        });
        butRestore.setVisible(Customization.getOsType() != Customization.OSType.Google);
        // Wires the social-link buttons that this layout also contains, using the same code as
        // WindowSocial.
        WindowSocial.updateButton(uiLayout);

        final UiLabel labelTos = uiLayout.getLabel("ui_text_terms_of_service");
        labelTos.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().openUrl("https://studio.example/tos.html");
                }
            }
        });

        final UiLabel labelPp = uiLayout.getLabel("ui_text_privacy_policy");
        labelPp.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().openUrl("https://studio.example/privacy.html");
                }
            }
        });

        UiLabel label = uiLayout.getLabel("ui_text_user_id");
        label.setText(TR.get(Customization.TRKey.StrUserId)+": "+userId);
        label.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                Gdx.app.getClipboard().setContents(userId);
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().showToast(TR.get(Customization.TRKey.StrTextCopy), true);
                }
            }
        });

        label = uiLayout.getLabel("ui_text_version");
        label.setText(TR.get(Customization.TRKey.StrVer)+": "+Customization.get().getVersionName());
        label.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                Gdx.app.getClipboard().setContents(Customization.get().getVersionName());
                if(Customization.get().getGameMenu().getAppCallback() != null){
                    Customization.get().getGameMenu().getAppCallback().showToast(TR.get(Customization.TRKey.StrTextCopy), true);
                }
            }
        });

        final UiButton buttonLang = (UiButton)uiLayout.getActor("ui_button_lang");
        // Supported language codes; each must have a matching ui_language_<code> actor in the
        // layout.
        final String[] langs = {"ja", "ko", "ar", "vi", "uk", "zh", "th", "it", "pt", "es", "fr", "de", "ru", "en", "in", "tr"};
        String lang = TR.getLanguage();
        boolean flag = false;
        for(int i=0; i<langs.length; i++){
            if(langs[i].equals(lang)){
                buttonLang.setBg("ui_language_"+lang, null);
                flag = true;
                break;
            }
        }
        // A language outside the list falls back to the English flag image; for example, a current
        // language of "pl" shows ui_language_en.
        if(!flag){
            buttonLang.setBg("ui_language_"+"en", null);
        }
        buttonLang.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                setVisiblePanelLang(true);
                // Stopped so that the window listener from the constructor does not hide the popup
                // that was just shown.
                event.stop();
            }
        });

        final int end = langs.length;
        m_mapLangs.clear();
        for(int i=0; i<end; i++){
            final String nameLang = langs[i];
            Actor actor = uiLayout.getActor("ui_language_"+nameLang);
            m_mapLangs.put(actor, nameLang);
            // Picking a flag updates the language button image and the active language. The popup
            // then closes through the window listener, because this event is not stopped.
            actor.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y){
                    String lng = m_mapLangs.get(event.getListenerActor());
                    if(lng!=null && !lng.isEmpty()){
                        buttonLang.setBg("ui_language_"+lng, null);
                        TR.setLanguage(lng);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides all popup actors at once; it does nothing while the list is still empty.
     */
    private void setVisiblePanelLang(boolean flag)
    {
        for(Actor a : m_listPanelLang)
        {
            a.setVisible(flag);
        }
    }
}
