/*
 * Builds a message dialog with a title, a wrapped text body and a row of Ok, Yes/No or
 * Yes/No/Cancel buttons, sized to the screen. createContent fills the rows that init lays out, and
 * each button hides the dialog and then reports a Click to the callback with the dialog id. show
 * and hide report visibility changes to the same callback as VisibleChange, with the visible flag
 * first and the id second, so one UiCallback sees the whole lifecycle.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import org.valrevo.app.Customization;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;

public class UiDialog extends Dialog implements Element.ActionSender {
    public enum ButtonType { ButOk, ButYesNo, ButYesNoCancel }

    private boolean m_flagWideDialog = false;
    private boolean m_flagScrolArea = false;

    private int m_dialogId = 0;
    protected Label m_labelTitle;
    protected Table m_contentTable;
    protected Table m_buttonTable;

    protected Element.UiCallback m_callback = null;

    /**
     * Sets no background and builds no rows; createContent needs the rows that only the other
     * constructor creates through init.
     */
    public UiDialog(BitmapFont bitmapFont) {
        super("", new Window.WindowStyle(bitmapFont, Color.BLACK, null));
        setClip(false);
    }

    public UiDialog(BitmapFont bitmapFont, int dialogId) {
        super("", new Window.WindowStyle(bitmapFont, Color.BLACK, null));
        m_dialogId = dialogId;
        setClip(false);

        // With 100-pixel borders on every side, the corners of the dialog art are not stretched
        // when the dialog is resized.
        var nine = new NinePatch(Customization.getAtlasRegion("static_menu", "dialog"), 100, 100, 100, 100);
        var drawable = new NinePatchDrawable(nine);

        // Scales the nine-patch borders with screen height, taking 2000 pixels as scale 1; a
        // 1000-pixel-high screen halves them to 50.
        float scale = Gdx.graphics.getHeight() / 2000f;
        drawable.getPatch().scale(scale, scale);

        this.setBackground(drawable);
        init();
    }

    private void init() {
        // Clearing first lets init rebuild the three rows without leftover cells.
        clearChildren();

        // Title.
        add(m_labelTitle = new UiLabel("", Color.BLACK)).width(Utils.CVal.percentWidth(0.92f, this)).height(Utils.CVal.percentHeight(0.1f, this));

        // Title, content and button rows each get width factor 0.92 of the dialog and height
        // factors 0.1, 0.62 and 0.12, which add up to 0.84.
        row();

        // Content.
        add(m_contentTable = new Table()).width(Utils.CVal.percentWidth(0.92f, this)).height(Utils.CVal.percentHeight(0.62f, this));

        row();

        // Buttons.
        add(m_buttonTable = new Table()).width(Utils.CVal.percentWidth(0.92f, this)).height(Utils.CVal.percentHeight(0.12f, this));
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    protected void createButton(String title, String image, Customization.IdElement id) {
        var btn = new UiTextButton(title, image);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // hide() runs through the hide(Action) override, so the callback gets
                // VisibleChange false before this Click.
                hide();
                if (m_callback != null) {
                    // m_dialogId is read at click time, so it carries the id set by the latest
                    // createContent; the second Variant is empty.
                    m_callback.action(id, Element.EventType.Click, new Variant(m_dialogId), new Variant());
                }
            }
        });
        // Each button takes factor 0.25 of the button table's width and its full height.
        m_buttonTable.add(btn).width(Utils.CVal.percentWidth(0.25f, m_buttonTable)).height(Utils.CVal.percentHeight(1.0f, m_buttonTable));
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    private void createButtons(ButtonType buttonType) {
        // Old buttons are cleared so repeated createContent calls don't stack buttons.
        m_buttonTable.clearChildren();

        switch (buttonType) {
            case ButOk:
                createButton(TR.get(Customization.TRKey.Ok), "button_b", Customization.IdElement.EButtonDialogOk);
                break;

            case ButYesNo:
                createButton(TR.get(Customization.TRKey.StrYes), "button7", Customization.IdElement.EButtonDialogYes);
                // An empty table acts as a spacer: 0.25 + 0.15 + 0.25 gives a width factor of 0.65
                // for this row.
                m_buttonTable.add(new Table()).width(Utils.CVal.percentWidth(0.15f, m_buttonTable));
                createButton(TR.get(Customization.TRKey.StrNo), "button8", Customization.IdElement.EButtonDialogNo);
                break;

            case ButYesNoCancel:
                createButton(TR.get(Customization.TRKey.StrYes), "button7", Customization.IdElement.EButtonDialogYes);
                // Narrower spacers make room for three buttons: 3 × 0.25 + 2 × 0.05 = 0.85.
                m_buttonTable.add(new Table()).width(Utils.CVal.percentWidth(0.05f, m_buttonTable));
                createButton(TR.get(Customization.TRKey.StrNo), "button8", Customization.IdElement.EButtonDialogNo);
                m_buttonTable.add(new Table()).width(Utils.CVal.percentWidth(0.05f, m_buttonTable));
                createButton(TR.get(Customization.TRKey.StrCancel), "button8", Customization.IdElement.EButtonDialogCancel);
                break;
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    public void createContent(String title, String text, ButtonType buttonType, int dialogId) {
        // The id is stored before the buttons are made, so show, hide and clicks all report this
        // id.
        m_dialogId = dialogId;
        m_labelTitle.setText(title);
        var content = new UiLabel(text, Color.BLACK);
        content.setWrap(true, 0.06f);
        // Only the body text wraps; the previous body is removed before the new label is added.
        m_contentTable.clearChildren();
        m_contentTable.add(content).grow();
        createButtons(buttonType);
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    public void createContent(String title, String text, int dialogId) {
        // A plain message with a single Ok button.
        createContent(title, text, ButtonType.ButOk, dialogId);
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public float getPrefWidth() {
        final float baseWidth = 0.8f;
        // 80% of the screen width, e.g. 1536 on a 1920-pixel-wide screen.
        return Gdx.graphics.getWidth() * baseWidth;
    }

    @Override
    public float getPrefHeight() {
        final float baseHeight = 0.6f;
        // 60% of the screen height, e.g. 648 on a 1080-pixel-high screen.
        return Gdx.graphics.getHeight() * baseHeight;
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setUiCallback(Element.UiCallback uiCallback) {
        m_callback = uiCallback;
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void hide(Action action) {
        // The callback runs after the hide action has started, with false and the dialog id.
        super.hide(action);
        if (m_callback != null) {
            m_callback.action(Customization.IdElement.EDialog, Element.EventType.VisibleChange, new Variant(false), new Variant(m_dialogId));
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Dialog show(Stage stage, Action action) {
        if (m_callback != null) {
            // The callback runs before the dialog is added to the stage.
            m_callback.action(Customization.IdElement.EDialog, Element.EventType.VisibleChange, new Variant(true), new Variant(m_dialogId));
        }
        return super.show(stage, action);
    }
}
