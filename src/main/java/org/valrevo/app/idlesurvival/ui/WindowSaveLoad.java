/*
 * Builds a window that saves game progress to remote storage and restores it from there, through
 * the game menu's app callback, with a 15-minute cooldown between saves. The content is a stack of
 * four layers: the main save/load table, a confirmation to overwrite a stored save, a confirmation
 * to load over current progress, and a loading animation on top. Button clicks only swap which
 * table is visible. Save, load and metadata requests go out through the callback, and updateStatus
 * polls their results; show calls it once and draw calls it about once per second. Status 1 from
 * any request shows the animation and blocks input. The last save time is kept in RemoteSettings,
 * so a new window reads it back in its constructor.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class WindowSaveLoad extends UiWindows2
{
    /**
     * RemoteSettings key under which startSave stores the time of the last save in milliseconds;
     * the constructor reads it back.
     */
    public static final String KEY_TIME_LAST_SAVE = "No_backup_time_last_save";

    /**
     * Cooldown after a save, in milliseconds: 15 * 60 * 1000 = 900000.
     */
    private final long deltaTimeLastSave = 15 * 60 * 1000; // 15 minutes

    /**
     * Seconds of frame time that draw has added up since the last poll.
     */
    private float m_timeUpdate = 0.0f;

    private UiTextButton m_butSave;
    private UiTextButton m_butLoad;
    private UiLabel m_labelStatus;
    private Stack m_stackContent;
    private Table m_tableContent;
    private Table m_tableOverwriteSave;
    private UiLabel m_labelOverwriteSave;
    private Table m_tableOverwriteLoad;
    private UiLabel m_labelOverwriteLoad;
    private UiImageAnimation m_imageAnimLoading;
    /**
     * Last seen results of the load, save and metadata requests. updateStatus acts only when a
     * fresh result differs from these, so each change is handled once.
     */
    private int m_statusLoad = 0;
    private int m_statusSave = 0;
    private int m_statusMetadata = 0;
    /**
     * Millisecond timestamp of the stored save, taken from a successful metadata result. 0 means
     * no stored save is known: Save then writes without asking, and Load reports that no progress
     * is saved.
     */
    private long m_metadata = 0;
    private long m_timeLastSave;
    private Menu.AppCallback m_appCallback = null;
    /**
     * Snapshot taken when Save is clicked. The overwrite confirm sends this same snapshot, not the
     * state at the moment of confirming.
     */
    private byte[] m_bytesSave;
    /**
     * m_metadata formatted as a date, shown in both overwrite prompts and in the status label.
     */
    private String m_timeMetadata = "";

    public WindowSaveLoad()
    {
        // The default is 0, so with no stored time, 0 + cooldown lies in the past and the first
        // status update enables Save.
        m_timeLastSave = RemoteSettings.getLong(KEY_TIME_LAST_SAVE, 0l);
        createContent(1737, TR.get(TRKey.StrSaveLoad));
    }

    @Override
    protected void initContent(Table i_layout, Widget i_widget)
    {
        m_stackContent = new Stack();
        m_tableContent = new Table();

        // May be null. The save and load paths and updateStatus check for it; the Load click does
        // not, because it only reads m_metadata.
        m_appCallback = Customization.get().getGameMenu().getAppCallback();

        // Save section
        m_butSave = new UiTextButton(
            "",
            "ui_button_buy_wide",
            "ui_button_buy_wide_pressed",
            "static_ui",
            Const.textTitleColor,
            0.18f,
            4,
            0.55f,
            true
        );
        // Stays disabled and without text until updateStatus checks the cooldown and sets both.
        m_butSave.setDisabled(true);
        // Save
        m_butSave.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The explicit isDisabled check keeps a click during the cooldown from starting a
                // save.
                if (!m_butSave.isDisabled() && m_appCallback != null) {
                    // Progress is serialized at click time. A null result means nothing can be
                    // sent, and it is reported as error 13.
                    m_bytesSave = RemoteSettings.saveData();
                    if (m_bytesSave != null) {
                        // With no known stored save the write starts at once; otherwise the
                        // overwrite prompt replaces the main table and names the stored save's
                        // time.
                        if (m_metadata == 0l) {
                            startSave();
                        } else {
                            m_labelOverwriteSave.setText(String.format(TR.get(TRKey.StrSaveDescr2), m_timeMetadata));
                            m_tableOverwriteSave.setVisible(true);
                            m_tableContent.setVisible(false);
                        }
                    } else {
                        m_labelStatus.setText(TR.get(TRKey.StrError)+" (13)");
                    }
                }
            }
        });
        UiLabel labelSaveDescr = new UiLabel(TR.get(TRKey.StrSaveDescr), Const.textColor);
        labelSaveDescr.setWrap(false, 0.5f);
        labelSaveDescr.setFontAutoSize(true);
        m_tableContent.add(labelSaveDescr)
            .grow()
            .width(Utils.CVal.percentWidth(0.85f, i_widget))
            .height(Utils.CVal.percentHeight(0.07f, i_widget));
        m_tableContent.row();
        Vector2 vec2Save = Utils.sizeRate(m_butSave.getImageBg(), i_widget);
        m_tableContent.add(m_butSave)
            .grow()
            .width(Utils.CVal.percentWidth(vec2Save.x, i_widget))
            .height(Utils.CVal.percentHeight(vec2Save.y, i_widget));

        m_tableContent.row();

        // Load section
        m_butLoad = new UiTextButton(
            TR.get(TRKey.StrLoad),
            "ui_button_buy_wide",
            "ui_button_buy_wide_pressed",
            "static_ui",
            Const.textTitleColor,
            0.18f,
            4,
            0.55f,
            true
        );
        // Load
        m_butLoad.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Loading needs a known stored save, and m_metadata becomes non-zero only after a
                // successful metadata result.
                if (m_metadata != 0l) {
                    m_labelOverwriteLoad.setText(String.format(TR.get(TRKey.StrLoadDescr2), m_timeMetadata));
                    m_tableOverwriteLoad.setVisible(true);
                    m_tableContent.setVisible(false);
                } else {
                    m_labelStatus.setText(TR.get(TRKey.StrNoProgressSaved));
                }
            }
        });
        UiLabel labelLoad = new UiLabel(TR.get(TRKey.StrLoadDescr), Const.textColor);
        labelLoad.setWrap(false, 0.5f);
        labelLoad.setFontAutoSize(true);
        m_tableContent.add(labelLoad)
            .grow()
            .width(Utils.CVal.percentWidth(0.85f, i_widget))
            .height(Utils.CVal.percentHeight(0.07f, i_widget));

        m_tableContent.row();
        Vector2 vec2Load = Utils.sizeRate(m_butLoad.getImageBg(), i_widget);
        m_tableContent.add(m_butLoad)
            .grow()
            .width(Utils.CVal.percentWidth(vec2Load.x, i_widget))
            .height(Utils.CVal.percentHeight(vec2Load.y, i_widget));

        m_tableContent.row();
        m_labelStatus = new UiLabel("", Const.textColor);
        m_labelStatus.setWrap(false, 0.5f);
        m_labelStatus.setFontAutoSize(true);
        m_tableContent.add(m_labelStatus)
            .grow()
            .width(Utils.CVal.percentWidth(0.85f, i_widget))
            .height(Utils.CVal.percentHeight(0.07f, i_widget));

        // Layers in m_stackContent overlap, so the visibility flags alone decide which table
        // shows; the two confirmation tables start hidden.
        m_stackContent.add(m_tableContent);

        // Overwrite Save section
        m_tableOverwriteSave = new Table();

        m_labelOverwriteSave = new UiLabel("", Const.textColor);
        m_labelOverwriteSave.setWrap(true, 0.13f);
        m_tableOverwriteSave.add(m_labelOverwriteSave)
            .grow()
            .width(Utils.CVal.percentWidth(0.85f, i_widget))
            .height(Utils.CVal.percentHeight(0.3f, i_widget));

        m_tableOverwriteSave.row();
        Table tableOverwriteSave = new Table();
        UiTextButton butOverwriteSaveYes = new UiTextButton(
            TR.get(TRKey.Ok),
            "ui_button_buy_small",
            "ui_button_buy_small_pressed",
            "static_ui",
            Const.textTitleColor,
            0.18f,
            4,
            0.55f,
            true
        );
        butOverwriteSaveYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // startSave needs a non-null callback. The confirmation closes whether or not a
                // save was started.
                if (m_appCallback != null) {
                    startSave();
                }
                m_tableOverwriteSave.setVisible(false);
                m_tableContent.setVisible(true);
            }
        });
        Vector2 vec2Ok = Utils.sizeRate(butOverwriteSaveYes.getImageBg(), i_widget);
        tableOverwriteSave.add(butOverwriteSaveYes)
            .grow()
            .top()
            .width(Utils.CVal.percentWidth(vec2Ok.x, i_widget))
            .height(Utils.CVal.percentHeight(vec2Ok.y, i_widget));

        UiTextButton butOverwriteSaveNo = new UiTextButton(
            TR.get(TRKey.StrCancel),
            "ui_button_buy_small",
            "ui_button_buy_small_pressed",
            "static_ui",
            Const.textTitleColor,
            0.18f,
            4,
            0.55f,
            true
        );
        butOverwriteSaveNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                m_tableOverwriteSave.setVisible(false);
                m_tableContent.setVisible(true);
            }
        });
        Vector2 vec2Cancel = Utils.sizeRate(butOverwriteSaveNo.getImageBg(), i_widget);
        tableOverwriteSave.add(butOverwriteSaveNo)
            .grow()
            .top()
            .width(Utils.CVal.percentWidth(vec2Cancel.x, i_widget))
            .height(Utils.CVal.percentHeight(vec2Cancel.y, i_widget));
        m_tableOverwriteSave.add(tableOverwriteSave).grow();

        m_stackContent.add(m_tableOverwriteSave);
        m_tableOverwriteSave.setVisible(false);

        // Overwrite Load section
        m_tableOverwriteLoad = new Table();

        m_labelOverwriteLoad = new UiLabel("", Const.textColor);
        m_labelOverwriteLoad.setWrap(true, 0.13f);
        m_tableOverwriteLoad.add(m_labelOverwriteLoad)
            .grow()
            .width(Utils.CVal.percentWidth(0.85f, i_widget))
            .height(Utils.CVal.percentHeight(0.3f, i_widget));

        m_tableOverwriteLoad.row();
        Table tableOverwriteLoad = new Table();
        UiTextButton butOverwriteLoadYes = new UiTextButton(
            TR.get(TRKey.Ok),
            "ui_button_buy_small",
            "ui_button_buy_small_pressed",
            "static_ui",
            Const.textTitleColor,
            0.18f,
            4,
            0.55f,
            true
        );
        butOverwriteLoadYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (m_appCallback != null) {
                    // This only starts the load. The downloaded bytes are applied later, when
                    // updateStatus sees load status 2.
                    m_appCallback.loadData("save.dat");
                    // Polls at once, so a status the callback already reports blocks input now
                    // rather than up to a second later.
                    updateStatus();
                }
                m_tableOverwriteLoad.setVisible(false);
                m_tableContent.setVisible(true);
            }
        });
        vec2Ok = Utils.sizeRate(butOverwriteLoadYes.getImageBg(), i_widget);
        tableOverwriteLoad.add(butOverwriteLoadYes)
            .grow()
            .top()
            .width(Utils.CVal.percentWidth(vec2Ok.x, i_widget))
            .height(Utils.CVal.percentHeight(vec2Ok.y, i_widget));
        UiTextButton butOverwriteLoadNo = new UiTextButton(
            TR.get(TRKey.StrCancel),
            "ui_button_buy_small",
            "ui_button_buy_small_pressed",
            "static_ui",
            Const.textTitleColor,
            0.18f,
            4,
            0.55f,
            true
        );
        butOverwriteLoadNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                m_tableOverwriteLoad.setVisible(false);
                m_tableContent.setVisible(true);
            }
        });
        vec2Cancel = Utils.sizeRate(butOverwriteLoadNo.getImageBg(), i_widget);
        tableOverwriteLoad.add(butOverwriteLoadNo)
            .grow()
            .top()
            .width(Utils.CVal.percentWidth(vec2Cancel.x, i_widget))
            .height(Utils.CVal.percentHeight(vec2Cancel.y, i_widget));
        m_tableOverwriteLoad.add(tableOverwriteLoad).grow();

        m_stackContent.add(m_tableOverwriteLoad);
        m_tableOverwriteLoad.setVisible(false);

        // Topmost layer of the stack, visible only while the request being tracked reports status
        // 1.
        m_imageAnimLoading = new UiImageAnimation("loading");
        m_imageAnimLoading.setVisible(false);
        m_imageAnimLoading.setScaling(Scaling.fit);
        Table tableAnimLoading = new Table();
        Vector2 vec2Animation = Utils.sizeRate(m_imageAnimLoading, i_widget);
        tableAnimLoading.add(m_imageAnimLoading)
            .grow()
            .width(Utils.CVal.percentWidth(vec2Animation.x, i_widget))
            .height(Utils.CVal.percentHeight(vec2Animation.y, i_widget));
        m_stackContent.add(tableAnimLoading);
        i_layout.add(m_stackContent)
            .grow();
    }

    /**
     * Sends the snapshot taken at the Save click and stores the save time in the field and in
     * RemoteSettings. It then refreshes at once, so the button switches to the countdown. Every
     * caller checks m_appCallback for null first.
     */
    private void startSave()
    {
        m_appCallback.saveData("save.dat", m_bytesSave);
        // The stored value is the save time, and updateStatus adds the delta.
        // Saving at time T therefore keeps Save disabled until T + 15 min, and the countdown
        // starts at 0:15:00.
        m_timeLastSave = System.currentTimeMillis();
        RemoteSettings.putLong(KEY_TIME_LAST_SAVE, m_timeLastSave);
        updateStatus();
    }

    @Override
    public void show()
    {
        super.show();
        // Asks for the stored save's metadata only when no request is in progress, meaning none of
        // the three last seen statuses is 1.
        if (m_appCallback != null && m_statusLoad != 1 && m_statusSave != 1 && m_statusMetadata != 1) {
            m_appCallback.metadata("save.dat"); // initial check
        }
        // Called even without a new request, so the Save button's cooldown text is current as soon
        // as the window opens.
        updateStatus();
    }

    /**
     * Handles at most one changed result per call, in the order load, save, metadata. A later one
     * is checked only when the earlier ones are unchanged, so a metadata change that arrives with
     * a load change waits for the next poll. After that it always refreshes the Save button from
     * the cooldown.
     */
    private void updateStatus()
    {
        if (m_appCallback == null) {
            return;
        }
        Utils.Pair<Integer, byte[]> statusLoad = m_appCallback.loadDataResult();
        if (m_statusLoad != statusLoad.fst) {
            m_statusLoad = statusLoad.fst;
            // Status 1 shows the animation and makes the whole stack untouchable; any other status
            // hides the animation and restores input.
            m_imageAnimLoading.setVisible(m_statusLoad == 1);
            m_stackContent.setTouchable(m_statusLoad == 1 ? Touchable.disabled : Touchable.enabled);
            switch (m_statusLoad) {
                case 2:
                    // Applies the downloaded bytes to the game. A false return is reported as
                    // error 10, and a load result of 3 as error 11.
                    if (!RemoteSettings.loadData(statusLoad.snd)) {
                        m_labelStatus.setText(TR.get(TRKey.StrError)+" (10)");
                    }
                break;
                case 3:
                    m_labelStatus.setText(TR.get(TRKey.StrError)+" (11)");
                break;
            }
        } else {
            int statusSave = m_appCallback.saveDataResult();
            if (m_statusSave != statusSave) {
                m_statusSave = statusSave;
                m_imageAnimLoading.setVisible(m_statusSave == 1);
                // Same input blocking as for load, driven by the save status.
                m_stackContent.setTouchable(m_statusSave == 1 ? Touchable.disabled : Touchable.enabled);
                switch (m_statusSave) {
                    case 2:
                        // Status 2 shows success and status 3 shows error 12; status 1 only shows
                        // the animation and leaves the label as it was.
                        m_labelStatus.setText(TR.get(TRKey.StrSuccess));
                    break;
                    case 3:
                        m_labelStatus.setText(TR.get(TRKey.StrError)+" (12)");
                    break;
                }
            } else {
                Utils.Pair<Integer, Long> statusMetadata = m_appCallback.metadataResult();
                if (m_statusMetadata != statusMetadata.fst) {
                    m_statusMetadata = statusMetadata.fst;
                    m_imageAnimLoading.setVisible(m_statusMetadata == 1);
                    m_stackContent.setTouchable(m_statusMetadata == 1 ? Touchable.disabled : Touchable.enabled);
                    if (m_statusMetadata == 2) { // success
                        // Kept as milliseconds since the epoch, both as the flag for a known
                        // stored save and as the value passed to Date.
                        m_metadata = statusMetadata.snd;
                        SimpleDateFormat sdf;
                        // Year-first pattern when the default locale is the Locale.US instance,
                        // day-first otherwise. Both patterns use a 24-hour clock.
                        if (Locale.getDefault() == Locale.US) {
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        } else {
                            sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                        }
                        m_timeMetadata = sdf.format(new Date(m_metadata));
                        m_labelStatus.setText(TR.get(TRKey.StrStoredData)+": "+m_timeMetadata);
                    }
                    if (m_statusMetadata == 3) { // failure
                        // Clearing the timestamp makes Load report no saved progress and lets Save
                        // skip the overwrite prompt.
                        m_metadata = 0l;
                        m_labelStatus.setText("");
                    }
                }
            }
        }
        long timeNow = System.currentTimeMillis();
        // The cooldown is over once last save time + 900000 ms <= now. A saved time of 0 always
        // passes this check.
        if ((m_timeLastSave + deltaTimeLastSave) <= timeNow) {
            m_butSave.setText(TR.get(TRKey.StrSave));
            m_butSave.setDisabled(false);
        } else {
            // Example: 5 min 30 s after a save, 900000 - 330000 = 570000 ms, which is 570 s. That
            // gives 570 / 3600 = 0 hours, 570 % 3600 / 60 = 9 minutes and 570 % 60 = 30 seconds,
            // shown as 0:09:30. Integer division rounds down, so 59.9 s left shows as 0:00:59.
            long secondsLeft = Math.max(0l, deltaTimeLastSave - (timeNow - m_timeLastSave))/1000l;
            // Locale.ENGLISH keeps the digits and separators the same in every locale.
            String strTextSave = String.format(
                Locale.ENGLISH,
                "%d:%02d:%02d",
                (int)(secondsLeft/3600),
                (int)(secondsLeft%3600)/60,
                (int)(secondsLeft%3600)%60
            );
            m_butSave.setText(strTextSave);
            m_butSave.setDisabled(true);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        // getDeltaTime is in seconds. Polling happens only while the window is being drawn.
        m_timeUpdate += Gdx.graphics.getDeltaTime();
        if (m_timeUpdate > 1.0f) {
            // Resetting to 0 drops the part over one second, so polls come slightly more than a
            // second apart.
            m_timeUpdate = 0.0f;
            updateStatus();
        }
    }
}
