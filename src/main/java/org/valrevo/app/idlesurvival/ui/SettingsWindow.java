/*
 * Builds the settings popup, which has music and sound-effect toggles, their on/off labels, a
 * hidden rate button and a privacy-policy link, all over a background image. Both toggles take
 * their starting state from Customization.sound() once, at construction. A toggle click writes the
 * button's checked state back to the sound helper and rewrites its label. Turning music on also
 * starts BgMusic_1. The close button reports EButCloseWindow through the callback set by
 * setUiCallback.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class SettingsWindow extends Table implements Element.ActionSender
{
    /**
     * Set through setUiCallback. The close listener calls it directly, so it must be assigned
     * before the close button is clicked.
     */
    protected Element.UiCallback m_callback= null;

    public SettingsWindow()
    {
        TextureAtlas atlCmn= Customization.getAtlas("static_ui");
        Image back= new Image(atlCmn.findRegion("ui_reward_bg"));
        back.setScaling(Scaling.fit);


        UiLabel lbl_title= new UiLabel(TR.get(Customization.TRKey.StrSettings), Const.textTitleColor);
        lbl_title.setWrap(false, 0.6f);
        lbl_title.setFontAutoSize(true);
        Table tbl_title= new Table();
        tbl_title.add(lbl_title).grow().padBottom(Utils.CVal.percentHeight(0.915f, back)).width(Utils.CVal.percentWidth(0.8f, back)).height(Utils.CVal.percentHeight(0.073f, back));

        UiButton but_close= new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        but_close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });
        Table tbl_but_close= new Table();
        tbl_but_close.add(but_close).grow().padTop(Utils.CVal.percentHeight(0.9f, back)).width(Utils.CVal.percentWidth(0.126f, back)).height(Utils.CVal.percentHeight(0.089f, back));

        Table tbl_content= new Table();

        Table tbl_content2= new Table();
        // Same pads as the other reward-style windows, so the content column clears the title and
        // close-button bands on the shared background.
        tbl_content.add(tbl_content2).grow().padBottom(Utils.CVal.percentHeight(0.14f, back)).padTop(Utils.CVal.percentHeight(0.128f, back)).width(Utils.CVal.percentWidth(0.94f, back)).height(Utils.CVal.percentHeight(0.72932f, back));

        Image settings_bg_image= new Image(atlCmn.findRegion("ui_settings_bg"));
        settings_bg_image.setScaling(Scaling.fit);

        // Each toggle draws its off textures when unchecked and the textures passed to
        // setCheckable when checked. This means checked stands for enabled.
        final UiButton buttonMusic= new UiButton("ui_button_music_off", "ui_button_music_off_pressed", "static_ui");
        buttonMusic.setCheckable("ui_button_music_on", "ui_button_music_on_pressed");

        final UiButton buttonSound= new UiButton("ui_button_sound_off", "ui_button_sound_off_pressed", "static_ui");
        buttonSound.setCheckable("ui_button_sound_on", "ui_button_sound_on_pressed");

        // These run before the labels are created, so the label text built next reflects the
        // stored settings.
        buttonMusic.setChecked(Customization.sound().getSoundMusicEnable());
        buttonSound.setChecked(Customization.sound().getSoundFxEnable());

        final UiLabel labelMusic= new UiLabel(TR.get(Customization.TRKey.StrMusic) + " " + TR.get(buttonMusic.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff), Const.textColor);
        final UiLabel labelSound= new UiLabel(TR.get(Customization.TRKey.StrSoundFx) + " " + TR.get(buttonSound.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff), Const.textColor);


        // The button's checked state is treated as the new music setting. Music is started only
        // when it is switched on. Switching it off only stores the flag and updates the label.
        buttonMusic.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Customization.sound().setSoundMusicEnable(buttonMusic.isChecked());
                String status= TR.get(buttonMusic.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff);
                labelMusic.setText(TR.get(Customization.TRKey.StrMusic) + " " + status);
                if (buttonMusic.isChecked()) {
                    Customization.sound().playMusic(SoundHelper.MusicId.BgMusic_1, true);
                }
            }
        });

        // Same pattern as the music toggle, without starting any sound.
        buttonSound.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Customization.sound().setSoundFxEnable(buttonSound.isChecked());
                String status= TR.get(buttonSound.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff);
                labelSound.setText(TR.get(Customization.TRKey.StrSoundFx) + " " + status);
            }
        });

        Table tbl_settings= new Table();

        // An almost zero-height empty row at the top of the settings card, one cell for each
        // column.
        tbl_settings.add().grow().height(Utils.CVal.percentHeight(0.001f, settings_bg_image));
        tbl_settings.add().grow().height(Utils.CVal.percentHeight(0.001f, settings_bg_image));

        tbl_settings.row();

        // Each toggle gets 0.274 of the card width and about half its height, with its label
        // placed in the row below.
        tbl_settings.add(buttonMusic).grow().width(Utils.CVal.percentWidth(0.274f, settings_bg_image)).height(Utils.CVal.percentHeight(0.524f, settings_bg_image));
        tbl_settings.add(buttonSound).grow().width(Utils.CVal.percentWidth(0.274f, settings_bg_image)).height(Utils.CVal.percentHeight(0.524f, settings_bg_image));

        tbl_settings.row();

        tbl_settings.add(labelMusic).grow().top().width(Utils.CVal.percentWidth(0.4f, settings_bg_image)).height(Utils.CVal.percentHeight(0.1f, settings_bg_image));
        tbl_settings.add(labelSound).grow().top().width(Utils.CVal.percentWidth(0.4f, settings_bg_image)).height(Utils.CVal.percentHeight(0.1f, settings_bg_image));


        Stack stack_settings= new Stack();
        stack_settings.add(settings_bg_image);
        stack_settings.add(tbl_settings);

        // The settings card uses the same size fractions as the offer cards in the ad-removal
        // window.
        tbl_content2.add(stack_settings).grow().width(Utils.CVal.percentWidth(0.829f, back)).height(Utils.CVal.percentHeight(0.297f, back));
        tbl_content2.row();

        UiTextButton but_rate= new UiTextButton(TR.get(Customization.TRKey.StrButtonRate), "ui_button_buy", "ui_button_buy_pressed", "static_ui", Const.textTitleColor, 0.4f);
        tbl_content2.add(but_rate).grow().width(Utils.CVal.percentWidth(0.423f, back)).height(Utils.CVal.percentHeight(0.0945f, back));
        tbl_content2.row();
        // Hidden after being added, so its row still takes space in the column and the policy link
        // below keeps its position.
        but_rate.setVisible(false);

        // A plain label serves as the policy link. It becomes clickable through the listener added
        // here.
        UiLabel but_policy= new UiLabel(TR.get(Customization.TRKey.PrivacyPolicy), Const.textTitleColor);
        but_policy.addListener(new ClickListener()
        {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // If the game menu has no app callback, the click does nothing.
                if (Customization.get().getGameMenu().getAppCallback() != null) {
                    Customization.get().getGameMenu().getAppCallback().openPrivacyPolicy();
                }
            }
        });
        tbl_content2.add(but_policy).grow().width(Utils.CVal.percentWidth(0.93f, back)).height(Utils.CVal.percentHeight(0.04f, back));

        // The layers overlap in one cell, drawn in the order they are added, with the background
        // at the bottom.
        Stack stack= new Stack();
        stack.add(back);
        stack.add(tbl_title);
        stack.add(tbl_but_close);
        stack.add(tbl_content);

        add(stack).grow();

        // Sized at once from the preferred size so the window can be placed before the first
        // layout pass.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setUiCallback(Element.UiCallback callback)
    {
        m_callback = callback;
    }
}
