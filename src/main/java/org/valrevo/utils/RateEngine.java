/*
 * Decides when to show a five-star rating prompt and stores the outcome in RemoteSettings keys.
 * showDialog checks a completion flag and whether the stored delay has passed since the last show;
 * on its first call it only records the time and a one-hour delay. The nested dialog offers No
 * thanks and Later buttons plus five star checkboxes. Picking a star fills the stars up to it,
 * swaps the buttons for a thank-you label and closes the dialog 1.9 s after the last star change.
 * Both buttons and the timed close call applyAction, which counts the show and either sets the
 * next delay or marks rating complete.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiCheckBox;
import org.valrevo.utils.ui.UiDialog;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class RateEngine {

    private static final String TAG = "RateEngine";
    private static final String DIALOG_COUNTER_SHOW = "DialogCounterShow";
    private static final String DIALOG_LAST_SHOW_TIME = "DialogLastShowTime";
    private static final String DIALOG_DELTA_TIME = "DialogDeltaTime";
    private static final String DIALOG_RATE_COMPLETE = "DialogRateComplete";

    private static class RateDialog extends UiDialog {

        /**
         * Time of the most recent star change. The hide thread keeps reading it, so every new
         * click pushes the close deadline back; the atomic makes the UI thread's writes visible to
         * that thread.
         */
        private final AtomicLong m_delay = new AtomicLong();
        /**
         * Busy-waits off the render thread, then posts hide and applyAction back to the render
         * thread through postRunnable. Passing false, false makes applyAction record the chosen
         * stars.
         */
        private final Thread m_threadHide = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until 1.9 s have passed since the last star change
                //noinspection StatementWithEmptyBody
                while (System.currentTimeMillis() < m_delay.get() + 1900) {
                }

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                        applyAction(false, false);
                    }
                });
            }
        });

        /**
         * A Thread can be started once only, so the first star change starts it and later changes
         * just move the timestamp forward.
         */
        private void resetTimer() {
            m_delay.set(System.currentTimeMillis());
            if (m_threadHide.getState() == Thread.State.NEW) {
                m_threadHide.start();
            }
        }

        private final UiLabel m_labelFinal = new UiLabel(TR.get(Customization.TRKey.StrRateEngineThanks), Color.BLACK);
        private final ArrayList<UiCheckBox> m_arrStars;

        public RateDialog(BitmapFont font) {
            super(font);

            m_labelTitle.setText(TR.get(Customization.TRKey.StrRateEngineRate));

            // buttons
            {
                m_buttonTable.clearChildren();

                {
                    UiTextButton button = new UiTextButton(TR.get(Customization.TRKey.StrRateEngineNoThanks), "button8");
                    button.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            hide();
                            applyAction(true, false);
                        }
                    });
                    m_buttonTable.add(button)
                            .width(CVal.percentWidth(0.25f, m_buttonTable))
                            .height(CVal.percentHeight(1, m_buttonTable));
                }
                m_buttonTable.add(new Table())
                        .width(CVal.percentWidth(0.15f, m_buttonTable));
                {
                    UiTextButton button = new UiTextButton(TR.get(Customization.TRKey.StrRateEngineLater), "button9");
                    button.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            hide();
                            applyAction(false, true);
                        }
                    });
                    m_buttonTable.add(button)
                            .width(CVal.percentWidth(0.25f, m_buttonTable))
                            .height(CVal.percentHeight(1, m_buttonTable));
                }
            }

            // center stars
            {
                m_arrStars = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    UiCheckBox check = new UiCheckBox(
                            new TextureRegionDrawable(Customization.getAtlas("static_rate").findRegion("star_full")),
                            new TextureRegionDrawable(Customization.getAtlas("static_rate").findRegion("star_empty")));
                    // Turning off programmatic change events keeps the setChecked calls in the
                    // listener below from firing this listener again.
                    check.setProgrammaticChangeEvents(false);
                    m_arrStars.add(check);

                    // Spacers go only between stars, so five stars get four gaps.
                    if (i != 0) {
                        m_contentTable.add(new Table())
                                .width(CVal.percentWidth(0.02f, m_contentTable));
                    }

                    m_contentTable.add(check)
                            .width(CVal.percentWidth(0.15f, m_contentTable))
                            .fill(1f, 0.5f);

                    check.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // Fills every star up to the clicked one. For example, clicking the
                            // third star (index 2) checks indexes 0 to 2 and unchecks 3 and 4.
                            // Re-clicking a checked star still leaves it checked, because the loop
                            // sets it again.
                            int start = m_arrStars.indexOf(actor);
                            for (int z = 0; z < m_arrStars.size(); z++) {
                                m_arrStars.get(z).setChecked(start >= z);
                            }

                            resetTimer();

                            // Once the buttons are removed, the dialog can only close through the
                            // timed thread.
                            m_buttonTable.clearChildren();
                            m_buttonTable.add(m_labelFinal)
                                    .height(CVal.percentHeight(0.7f, m_labelTitle));
                        }
                    });
                }
            }
        }

        private void applyAction(boolean noThanks, boolean later) {
            // calc rate
            int rate = 0;
            {
                // Scans from the top down, so the rating is one plus the index of the highest
                // checked star, or 0 if none is checked.
                for (int i = m_arrStars.size() - 1; i >= 0; i--) {
                    if (m_arrStars.get(i).isChecked()) {
                        rate = i + 1;
                        break;
                    }
                }
            }

            // count
            int counter;
            {
                // Missing or invalid counts read as 1, so the first answer sees counter 1 and
                // stores 2.
                counter = java.lang.Math.max(1, RemoteSettings.getInteger(DIALOG_COUNTER_SHOW, 1));
                RemoteSettings.putInteger(DIALOG_COUNTER_SHOW, counter + 1);
            }

            if (noThanks) {
                // On the first refusal (counter 1) the prompt returns after 5 days, and on any
                // later refusal it stops for good. Delays are stored in milliseconds.
                if (counter >= 2) {
                    RemoteSettings.putBoolean(DIALOG_RATE_COMPLETE, true);
                    Logger.log(TAG, "Complete dont show");
                    Customization.getA().fbEvent("rate_app_no_1");
                } else {
                    RemoteSettings.putLong(DIALOG_DELTA_TIME, 5 * 24 * 3600 * 1000L);
                    Logger.log(TAG, "Complete dont show day=5");
                    Customization.getA().fbEvent("rate_app_no_2");
                }

                return;
            }
            if (later) {
                // The delay grows with the square of the count and is at least one day. Counter 1
                // gives 0.75, which truncates to 0 and is raised to 1 day. Counter 2 gives 3 days,
                // counter 3 gives 6.75, truncated to 6, and counter 4 gives 12.
                int dt = java.lang.Math.max(1, (int) (counter * counter * 0.75f));
                RemoteSettings.putLong(DIALOG_DELTA_TIME, dt * 24L * 3600 * 1000);
                Logger.log(TAG, "Complete later day=" + dt);
                Customization.getA().fbEvent("rate_app_later");

                return;
            }

            // Four or five stars open the store if the app callback exists. Any star result,
            // including 0, then marks rating complete.
            if (rate >= 4) {
                if (Customization.get().getGameMenu().getAppCallback() != null) {
                    Customization.get().getGameMenu().getAppCallback().openStore();
                }
            }
            Customization.getA().fbEvent("rate_app_star_" + rate);

            RemoteSettings.putBoolean(DIALOG_RATE_COMPLETE, true);
            Logger.log(TAG, "Complete stars=" + rate);
        }
    }

    /**
     * Returns true only when it actually opens the dialog.
     */
    public static boolean showDialog() {
        if (RemoteSettings.getBoolean(DIALOG_RATE_COMPLETE, false)) {
            return false;
        }

        long lastShow = RemoteSettings.getLong(DIALOG_LAST_SHOW_TIME, 0);
        long dt = RemoteSettings.getLong(DIALOG_DELTA_TIME, 0);
        long now = Calendar.getInstance().getTime().getTime();
        // A zero last-show time means no show has been recorded yet. The call only starts the
        // clock, so the earliest prompt comes one hour later.
        if (lastShow == 0) {
            // init
            RemoteSettings.putLong(DIALOG_LAST_SHOW_TIME, now);
            RemoteSettings.putLong(DIALOG_DELTA_TIME, 60 * 60 * 1000);
        } else if (lastShow + dt <= now) {
            RemoteSettings.putLong(DIALOG_LAST_SHOW_TIME, now);

            Menu menu = Customization.get().getGameMenu();
            menu.showDialog(new RateDialog(menu.getFont()));

            return true;
        }

        return false;
    }
}
