/*
 * Shows a code obtained from the HamsterKombat object held by the game menu, with a button that
 * copies it to the clipboard. While no code is available, it shows a progress bar with a key image
 * and a key-progress caption, or a loading animation. initContent layers four tables in one Stack:
 * the main column, the bar and key, the caption and the animation. show requests a code and
 * refreshes at once, and draw refreshes again about once a second while the window is drawn.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.HamsterKombat;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;
import org.valrevo.utils.ui.UiTextField;

public class WindowHamster extends UiWindows2 {

    private UiTextField m_codeField;
    private UiTextButton m_butCopy;
    private org.valrevo.utils.ui.UiProgressBar m_progressBar;
    private Image m_imageKey;
    private UiLabel m_labelDescr;
    private UiLabel m_labelDescrKey;

    private Table m_tableContent;
    private Stack m_stackContent;

    private UiImageAnimation m_imageAnimLoading;

    /**
     * Seconds summed since the last refresh in draw; set back to 0 each time a refresh runs.
     */
    private float m_timeUpdate = 0;
    /**
     * Result seen by the previous refresh; null at first, so the first refresh that finds a
     * HamsterKombat object always sets the description text.
     */
    private HamsterKombat.ResultState m_lastResult = null;
    /**
     * Code last written to the field, kept so the field text is rewritten only when the code
     * changes.
     */
    private String m_lastCode;

    public WindowHamster() {
        createContent(2118, TR.get(Customization.TRKey.StrWindowHamster));
    }

    @Override
    protected void initContent(Table contentTable, Widget windowContent) {

        m_stackContent = new Stack();
        m_tableContent = new Table();
        // The main column is the bottom layer; tables added to m_stackContent later are drawn over
        // it and placed by their own cell alignment and padding.
        m_stackContent.add(m_tableContent);

        Image imageLogo = new Image(Customization.getAtlas("static_ui").findRegion("ui_hamster_event"));
        imageLogo.setScaling(Scaling.fit);
        // The fractions from sizeRate are passed to percentWidth and percentHeight, in the same
        // way as the fixed 0.9f and 0.18f values below.
        Vector2 logoSize = Utils.sizeRate(imageLogo, windowContent);

        m_tableContent.add(imageLogo).grow().width(Utils.CVal.percentWidth(logoSize.x, windowContent)).height(Utils.CVal.percentHeight(logoSize.y, windowContent));
        m_tableContent.row();

        m_labelDescr = new UiLabel(TR.get(Customization.TRKey.StrWindowHamsterDescr2), Const.textColor);
        m_labelDescr.setWrap(true, 0.17f);
        m_labelDescr.setFontAutoSize(true);
        m_tableContent.add(m_labelDescr).grow().width(Utils.CVal.percentWidth(0.9f, windowContent)).height(Utils.CVal.percentHeight(0.18f, windowContent));
        m_tableContent.row();

        m_codeField = new UiTextField("", Const.textColor);
        // Disabled, so its text comes only from updateStatus and is read only by the copy button.
        m_codeField.setDisabled(true);
        m_codeField.setTexSize(0.25f);
        m_tableContent.add(m_codeField).grow().width(Utils.CVal.percentWidth(0.9f, windowContent)).height(Utils.CVal.percentHeight(0.10f, windowContent));
        m_tableContent.row();

        m_butCopy = new UiTextButton(TR.get(Customization.TRKey.StrCopy), "ui_button_buy_small", "ui_button_buy_small_pressed", "static_ui", Const.textTitleColor, 0.18f, Align.bottom, 0.4f, true);
        m_butCopy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Copies the field's text at click time, which is the last code written by
                // updateStatus.
                Gdx.app.getClipboard().setContents(m_codeField.getText());
            }
        });
        Vector2 buttonSize = Utils.sizeRate(m_butCopy.getImageBg(), windowContent);
        m_tableContent.add(m_butCopy).grow().width(Utils.CVal.percentWidth(buttonSize.x, windowContent)).height(Utils.CVal.percentHeight(buttonSize.y, windowContent));

        m_progressBar = new org.valrevo.utils.ui.UiProgressBar("ui_mg_game_over_timer_bg", "ui_mg_game_over_timer_fill", "ui_mg_game_over_timer_border");
        Vector2 progressBarSize = new Vector2(Utils.sizeRate(m_progressBar.getImageBg(), windowContent));

        m_imageKey = new Image(Customization.getAtlas("static_ui").findRegion("ui_hamster_key"));
        m_imageKey.setScaling(Scaling.fit);
        m_imageKey.setAlign(Align.right);
        Vector2 keySize = Utils.sizeRate(m_imageKey, windowContent);

        Stack stackProgressKey = new Stack();

        Table table = new Table();

        table.add(m_progressBar).grow().width(Utils.CVal.percentWidth(progressBarSize.x, windowContent)).height(Utils.CVal.percentHeight(progressBarSize.y, windowContent));
        stackProgressKey.add(table);

        // Placing the key image in the same stack as the bar's table makes it overlap the bar,
        // aligned to the right.
        stackProgressKey.add(m_imageKey);
        table = new Table();
        // The cell height uses the larger of the bar and key fractions, so the overlapping pair
        // fits whichever is taller.
        table.add(stackProgressKey).grow().bottom().padBottom(Utils.CVal.percentHeight(0.12f, windowContent)).
                width(Utils.CVal.percentWidth(progressBarSize.x, windowContent)).height(Utils.CVal.percentHeight(Math.max(progressBarSize.y, keySize.y), windowContent));

        m_stackContent.add(table);

        // Hidden until updateStatus sees an unavailable code with a progress value of at least 0.
        m_progressBar.setVisible(false);
        m_imageKey.setVisible(false);

        table = new Table();
        m_labelDescrKey = new UiLabel("", Const.textColor);
        m_labelDescrKey.setWrap(false, 0.37f);
        m_labelDescrKey.setFontAutoSize(true);
        table.add(m_labelDescrKey).grow().bottom().padBottom(Utils.CVal.percentHeight(0.02f, windowContent)).width(Utils.CVal.percentWidth(0.9f, windowContent)).height(Utils.CVal.percentHeight(0.08f, windowContent));
        m_stackContent.add(table);
        m_labelDescrKey.setVisible(false);

        m_imageAnimLoading = new UiImageAnimation("loading");
        m_imageAnimLoading.setVisible(false);
        m_imageAnimLoading.setScaling(Scaling.fit);
        table = new Table();
        Vector2 loadingSize = Utils.sizeRate(m_imageAnimLoading, windowContent);
        table.add(m_imageAnimLoading).grow().bottom().padBottom(Utils.CVal.percentHeight(0.022f, windowContent)).width(Utils.CVal.percentWidth(loadingSize.x, windowContent)).height(Utils.CVal.percentHeight(loadingSize.y, windowContent));
        m_stackContent.add(table);

        contentTable.add(m_stackContent).grow();
    }

    /**
     * Recomputes widget visibility from the HamsterKombat result. The default is the loading
     * state, with the field hidden and the animation shown; a missing HamsterKombat object keeps
     * it. Only CodeAvailable and CodeUnavailable end loading. An available code shows the field
     * and the copy button. An unavailable code shows the bar and key for progress >= 0 and the
     * caption for a non-empty key text.
     */
    private void updateStatus() {

        // Hidden first because the copy button copies this visibility at the end, so any path that
        // skips the result branch hides both.
        m_codeField.setVisible(false);

        boolean showProgress = false;
        boolean showDescrKey = false;
        boolean showLoading = true;

        HamsterKombat hamsterKombat = Customization.get().getGameMenu().getHamsterKombat();
        if (hamsterKombat != null) {
            HamsterKombat.ResultState result = hamsterKombat.getResult();
            boolean showCode = false;
            if (result == HamsterKombat.ResultState.CodeAvailable || result == HamsterKombat.ResultState.CodeUnavailable) {
                showCode = result == HamsterKombat.ResultState.CodeAvailable;
                showLoading = false;

                m_codeField.setVisible(showCode);
                String code = hamsterKombat.getCode();
                // m_lastCode is null before the first code, so the first code is always written,
                // and later ones only when they differ.
                if (!code.equals(m_lastCode)) {
                    m_lastCode = code;
                    m_codeField.setText(code);
                }

                if (!showCode) {
                    float progress = hamsterKombat.getProgressEvent();
                    // A negative progress value leaves the bar and key image hidden.
                    if (progress >= 0) {
                        showProgress = true;
                        m_progressBar.setProgress(progress);
                    }

                    String progressKey = hamsterKombat.getProgressKey();
                    if (!progressKey.isEmpty()) {
                        showDescrKey = true;
                        m_labelDescrKey.setText(TR.get(Customization.TRKey.StrWindowHamsterDescr4) + ": " + progressKey);
                    }
                }
            }

            // The text is set only when the result changes. For example, going from
            // CodeUnavailable to CodeAvailable sets Descr1, and any other result, including
            // waiting states, gets Descr2 because showCode stays false.
            if (m_lastResult != result) {
                m_lastResult = result;
                m_labelDescr.setText(showCode ? TR.get(Customization.TRKey.StrWindowHamsterDescr1) : TR.get(Customization.TRKey.StrWindowHamsterDescr2));
            }
        }
        m_butCopy.setVisible(m_codeField.isVisible());
        m_progressBar.setVisible(showProgress);
        // The key image shares the bar's flag, since it is drawn over the bar.
        m_imageKey.setVisible(showProgress);
        m_labelDescrKey.setVisible(showDescrKey);
        m_imageAnimLoading.setVisible(showLoading);
    }

    @Override
    public void show() {
        super.show();

        // A new code is requested each time the window opens. updateStatus then runs at once
        // instead of waiting for the first one-second tick in draw.
        HamsterKombat hamsterKombat = Customization.get().getGameMenu().getHamsterKombat();
        if (hamsterKombat != null) {
            hamsterKombat.requestCode();
        }
        updateStatus();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The timer is reset to 0, not reduced by one second, so leftover time is dropped. With
        // 0.3 s frames, a refresh runs at 1.2 s, then 2.4 s.
        m_timeUpdate += Gdx.graphics.getDeltaTime();
        if (m_timeUpdate > 1.0f) {
            m_timeUpdate = 0;
            updateStatus();
        }
    }
}
