/*
 * Decides, each time showDialog is called, whether to show a daily reward dialog and which of five
 * reward days it highlights, keeping the streak in RemoteSettings. showDialog reads the stored
 * last time, last day of month and reward day, chooses the next day, and passes it to show. show
 * writes all three values before opening the dialog, so the next check compares against them.
 * Nothing appears until setEnable has stored the enable flag. getReward maps the stored reward day
 * to an enum constant, and DailyRewardDialog lays out one DailyRewardItem per constant with the
 * current day framed.
 */
package org.valrevo.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Calendar;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiDialog;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class DailyRewardEngine
{
    /**
     * Keys under which RemoteSettings holds the streak state; the stored reward day is 1-based and
     * matches the enum's declaration order.
     */
    private static final String DAILY_REWARD_LAST_DAY = "Value231";
    private static final String DAILY_REWARD_LAST_TIME = "Value232";
    private static final String DAILY_REWARD_REWARD_DAY = "Value233";
    private static final String DAILY_REWARD_ENABLE = "Value235";

    private static final String TAG = "DailyRewardEngine";

    ///////////////////////////////////////////////
    // DailyReward
    public enum DailyReward
    {
        /**
         * Declaration order is the reward schedule: constant k (from 0) is reward day k+1, and
         * values().length sets where the streak wraps back to day 1.
         */
        DR_100_Coins(),
        DR_200_Coins(),
        DR_300_Coins(),
        DR_400_Coins(),
        DR_500_Coins()
    }

    /**
     * Persists the new state before the dialog opens, so the stored reward day is already the one
     * shown. time is the streak anchor, which is not always the current time.
     */
    private static void show(long time, int currentDay, int daily_reward_day)
    {
        RemoteSettings.putLong(DAILY_REWARD_LAST_TIME, time);
        RemoteSettings.putInteger(DAILY_REWARD_LAST_DAY, currentDay);
        RemoteSettings.putInteger(DAILY_REWARD_REWARD_DAY, daily_reward_day);

        Menu menu = Customization.get().getGameMenu();
        menu.showDialog(new DailyRewardDialog(menu.getFont(), daily_reward_day));
    }

    public static void setEnable()
    {
        // Writes only when the key is absent, so a stored false is never overwritten by later
        // calls.
        if (!RemoteSettings.contains(DAILY_REWARD_ENABLE))
        {
            RemoteSettings.putBoolean(DAILY_REWARD_ENABLE, true);
        }
    }

    public static DailyReward getReward()
    {
        int dailyRewardDay = RemoteSettings.getInteger(DAILY_REWARD_REWARD_DAY, 0);
        // Clamps the stored day into 1..5: an absent key (0) gives DR_100_Coins, and a stored 7
        // gives DR_500_Coins.
        int idx = java.lang.Math.max(1, java.lang.Math.min(DailyReward.values().length, dailyRewardDay));

        return DailyReward.values()[idx - 1];
    }

    public static boolean showDialog()
    {
        // данные
        Calendar calendar = Calendar.getInstance();
        long currentTime = TimeUtils.millis();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        long lastTime = RemoteSettings.getLong(DAILY_REWARD_LAST_TIME, 0);
        int lastDay = RemoteSettings.getInteger(DAILY_REWARD_LAST_DAY, -1);

        // Returns before touching any state while the flag is absent or false.
        if (!RemoteSettings.getBoolean(DAILY_REWARD_ENABLE, false)) {
            return false;
        }

        int rewardDay = RemoteSettings.getInteger(DAILY_REWARD_REWARD_DAY, 0);

        // -1 means no dialog was ever shown, so the first show starts the streak at day 1,
        // anchored at the current time.
        if (lastDay == -1)
        {
            show(currentTime, currentDay, 1);
            return true;
        }

        // A non-positive difference, for example after the clock moved back, never shows the
        // dialog. Otherwise the dialog shows when the day of month differs from the stored one, or
        // when more than three days have passed, which covers the same day of a later month.
        long passTime = currentTime - lastTime;

        // 259200000 ms = 3 days
        if (passTime > 0 && (lastDay != currentDay || passTime > 259200000L))
        {
            // These defaults reset the streak to day 1, anchored at now; they stay in effect when
            // more than 1.5 days have passed.
            int new_day = 1;
            long new_time = currentTime;

            // 129600000 ms = 1.5 days
            if (passTime <= 129600000L)
            {
                // The streak continues here. With stored day 2, last time T and now T+30 h
                // (108000000 ms, within 129600000), the result is day 3; stored day 5 gives 6,
                // which wraps to 1. The anchor then moves exactly 24 hours past the old one rather
                // than to now, so a late claim does not shift the next window.
                new_day = rewardDay + 1;

                if (new_day > DailyReward.values().length)
                    new_day = 1;

                // 86400000 ms = 24 hours
                new_time = lastTime + 86400000L;
            }

            show(new_time, currentDay, new_day);

            return true;
        }

        return false;
    }

    ///////////////////////////////////////////////
    // DailyRewardDialog
    private static class DailyRewardDialog extends UiDialog
    {
        /**
         * Replaces the dialog's buttons with a single OK button that hides it, then fills the
         * content area with every reward item in rows of three.
         */
        public DailyRewardDialog(BitmapFont font, int daily_reward_day)
        {
            super(font, 1);

            m_labelTitle.setText(TR.get(Customization.TRKey.StrDailyReward));

            m_buttonTable.clearChildren();
            UiTextButton button = new UiTextButton(TR.get(Customization.TRKey.Ok), "button7");
            button.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    hide();
                }
            });
            m_buttonTable.add(button).width(Utils.CVal.percentWidth(0.25f, m_buttonTable)).height(Utils.CVal.percentHeight(1, m_buttonTable));

            ////////////////////
            int idx = 0;
            Table t = new Table();

            // idx is 1-based to match daily_reward_day; with five constants, the rows hold days
            // 1-3 and days 4-5.
            for (DailyReward item : DailyReward.values())
            {
                idx++;
                t.add(new DailyRewardItem(item, idx == daily_reward_day)).width(Utils.CVal.percentWidth(0.25f, m_contentTable)).fill(1.f, 0.9f);

                // A row closes after every third item or after the last one; otherwise a spacer 2%
                // of the content width follows, so spacers sit only between items in a row.
                if (idx % 3 == 0 || idx == DailyReward.values().length)
                {
                    m_contentTable.add(t);
                    m_contentTable.row();

                    t = new Table();
                }
                else
                {
                    t.add(new Table()).width(Utils.CVal.percentWidth(0.02f, m_contentTable));
                }
            }
        }
    }

    ///////////////////////////////////////////////
    // DailyRewardItem
    private static class DailyRewardItem extends Table
    {
        /**
         * Builds one tile: a day caption above a coin icon with the amount drawn over it, plus a
         * frame layered on when the tile is selected.
         */
        public DailyRewardItem(DailyReward item, boolean selected)
        {
            String name = TR.get(Customization.TRKey.StrDailyRewardDay);
            String num;

            // Each constant maps to its day number and coin amount; a constant added to the enum
            // without a case here throws when the dialog is built.
            switch (item)
            {
                case DR_100_Coins:
                    name += " 1";
                    num = "100";
                    break;

                case DR_200_Coins:
                    name += " 2";
                    num = "200";
                    break;

                case DR_300_Coins:
                    name += " 3";
                    num = "300";
                    break;

                case DR_400_Coins:
                    name += " 4";
                    num = "400";
                    break;

                case DR_500_Coins:
                    name += " 5";
                    num = "500";
                    break;

                default:
                    throw new IllegalStateException("Unexpected value: " + item);
            }

            UiLabel day_label = new UiLabel(name, Color.BLACK);

            Image icoCoin = new Image(Customization.getAtlas("static_reward").findRegion("daily_reward_coin"));
            icoCoin.setScaling(Scaling.fit);
            Image icoFrame = null;

            if (selected)
            {
                icoFrame = new Image(Customization.getAtlas("static_reward").findRegion("daily_reward_frame"));
                icoFrame.setScaling(Scaling.fit);
            }

            UiLabel item_label = new UiLabel(num, new Label.LabelStyle(null, new Color(0.93f, 0.85f, 0.46f, 1)));
            item_label.setAlignment(Align.center);

            // таблица для метки на иконке
            Table temp = new Table();
            // Pads the label down by 43% of the table height and gives it a row 20% of that
            // height, so the amount sits in the lower part of the coin.
            temp.add(item_label).grow().height(Value.percentHeight(0.2f, temp)).padTop(Value.percentHeight(0.43f, temp));

            // Stack draws children in insertion order, so the frame covers the coin and the amount
            // label is drawn on top of both.
            Stack icoStack = new Stack();
            icoStack.add(icoCoin);
            if (icoFrame != null)
                icoStack.add(icoFrame);
            icoStack.add(temp);

            add(day_label).growX().height(Utils.CVal.percentHeight(0.2f, this));
            row();
            add(icoStack);
        }
    }
}
