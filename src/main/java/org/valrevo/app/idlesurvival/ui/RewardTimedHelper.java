/*
 * Keeps per-id counters of reward claims that refill after a fixed number of minutes, and reports
 * a countdown string or null to a listener. Each Timer loads its count and last-claim time lazily
 * from Const.UnitInfo.getRewardTimers() on the first process call, and writes them back after
 * every change. A listener has to be attached with addListener before process runs, because each
 * change of the displayed text goes straight to the callback. process is the periodic driver;
 * getReward claims one use and, when the last use is gone, at once pushes the countdown.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;

public class RewardTimedHelper {

    public interface UpdateCallback {
        void rewardUpdate(String value, boolean flagButton, int id);
    }

    public static class Timer {

        private final int m_id;
        private final int m_countMax;
        private final long m_deltaTime;

        private UpdateCallback m_callback;

        private int m_count;
        private long m_lastTime;

        private boolean isLoaded;
        private String lastText;

        public Timer(int id, int count, int minutes) {
            // Converts minutes to milliseconds, for example 30 minutes gives 1,800,000 ms.
            m_deltaTime = minutes * 60000L;
            m_id = id;
            m_countMax = count;
            isLoaded = false;
        }

        private void process(long currentTime) {

            // While uses remain, a full period since the last claim refills the count to the
            // maximum; the listener gets null, which means no countdown.
            if (m_count > 0) {
                if (m_lastTime + m_deltaTime <= currentTime) {
                    m_count = m_countMax;
                    save();
                }

                rewardUpdate(null);
            } else {
                if (m_lastTime + m_deltaTime <= currentTime) {
                    m_count = m_countMax;
                    save();

                    rewardUpdate(null);
                } else {

                    // Remaining time in whole seconds, for example 3725 s is formatted below as
                    // 1:02:05.
                    long time = Math.max(0, m_deltaTime - (currentTime - m_lastTime)) / 1000;

                    int rest = (int) (time % 3600);
                    rewardUpdate(String.format(Locale.ENGLISH, "%d:%02d:%02d",
                            (int) (time / 3600),
                            rest / 60,
                            rest % 60));
                }
            }
        }

        public boolean checkReward() {
            return m_count > 0;
        }

        /**
         * Until process has loaded this timer, m_count is 0, so a claim made before then returns
         * false.
         */
        public boolean getReward() {
            if (m_count <= 0) {
                return false;
            }

            --m_count;
            m_lastTime = TimeUtils.millis();
            save();

            // The last use was just claimed, so the countdown is sent now instead of waiting for
            // the next process call.
            if (m_count <= 0) {
                process(m_lastTime);
            }

            return true;
        }

        private void rewardUpdate(String value) {
            // Only changed values reach the callback; load sets lastText to the empty string, so
            // the first update, even a null one, is always delivered.
            if (!Objects.equals(value, lastText)) {
                lastText = value;
                m_callback.rewardUpdate(value, true, m_id);
            }
        }

        private void load() {
            Utils.Pair<Integer, Long> v = Const.UnitInfo.getRewardTimers().get(m_id);
            if (v != null) {
                m_lastTime = v.snd;
                m_count = v.fst;
            } else {
                m_lastTime = 0;
                m_count = 0;
            }

            lastText = "";
            isLoaded = true;
        }

        /**
         * With no backing map the change stays in memory only.
         */
        private void save() {
            Map<Integer, Utils.Pair<Integer, Long>> t = Const.UnitInfo.getRewardTimers();
            if (t == null) {
                return;
            }

            t.put(m_id, new Utils.Pair<>(m_count, m_lastTime));
        }
    }

    private final Map<Integer, Timer> m_map = new HashMap<>();

    public RewardTimedHelper(Timer[] list) {
        for (Timer t : list) {
            // Timers are keyed by their own id; a later timer with the same id replaces an earlier
            // one.
            m_map.put(t.m_id, t);
        }
    }

    public void addListener(int id, UpdateCallback callback) {
        Timer t = m_map.get(id);
        t.m_callback = callback;
    }

    public boolean getReward(int id) {
        Timer t = m_map.get(id);
        if (t != null) {
            return t.getReward();
        }

        return false;
    }

    public boolean checkReward(int id) {
        Timer t = m_map.get(id);
        if (t != null) {
            return t.checkReward();
        }

        return false;
    }

    public void process() {
        // Every timer is checked against one shared timestamp in each pass.
        long currentTime = TimeUtils.millis();

        for (Timer t : m_map.values()) {
            if (!t.isLoaded) {
                t.load();
            }
            t.process(currentTime);
        }
    }
}
