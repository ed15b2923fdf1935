/*
 * Shows the countdown to the next dungeon mini-game through a callback. The end time in
 * milliseconds is shared through Const.UnitInfo's dungeon timer. Once per accumulated second,
 * update sends the remaining whole seconds to the callback when they change. isReady needs a built
 * level, a countdown of zero and the ready flag. resetTimer moves the end time one interval ahead.
 * saveState writes it as parameter 7, and dispose sends -1 to remove the icon.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

public class ToiletObject extends BuildingObject
{
    public interface IconToiletCallback
    {
        void toiletIconChange(int a_seconds); // set -1 to remove
    }

    private IconToiletCallback m_iconToiletCallback;

    private float m_timeCounter;
    private long  m_currentTime;
    private int m_currentTimeSend;
    private boolean m_ready;

    public ToiletObject(int a_id, Const.ObjType a_type, World a_world, Vector2 a_pos, Ground a_ground, String a_state
            , int a_nLevel, IconToiletCallback a_iconToiletCallback)
    {
        super(a_id, a_type, a_world, a_pos, a_ground, null, a_nLevel);

        m_iconToiletCallback = a_iconToiletCallback;

        m_currentTimeSend = -1;
        // The icon is removed at creation and reappears on the first one-second tick.
        m_iconToiletCallback.toiletIconChange(m_currentTimeSend);

        m_timeCounter = 0.0f;
        loadState(a_state);
        // The end time comes from the shared dungeon timer, read after loadState.
        m_currentTime = Const.UnitInfo.getDungeonTimer();
        m_ready = true;
    }

    @Override
    protected boolean loadParam(int a_id, String a_param)
    {
        return super.loadParam(a_id, a_param);
    }

    @Override
    public String saveState()
    {
        Const.UnitInfo.setDungeonTimer(m_currentTime);
        String sResult = "7=" + m_currentTime + "#";
        sResult += super.saveState();

        return sResult;
    }

    public void update(float a_stepTime, float a_totalTime)
    {
        super.update(a_stepTime, a_totalTime);

        if (m_level > 0)
        {
            // Accumulates a_totalTime on each call and ticks once the sum reaches one second,
            // keeping the remainder.
            if ((m_timeCounter += a_totalTime) >= 1.0f)
            {
                m_timeCounter -= 1.0f;

                long nCurrent = System.currentTimeMillis();
                // Remaining time in whole seconds, cut down and clamped to 0: 2500 ms left gives
                // 2, and a past end time gives 0.
                int nCurrentTimer = Math.max(0, (int)((m_currentTime - nCurrent) / 1000));

                if(m_currentTimeSend != nCurrentTimer)
                {
                    m_currentTimeSend = nCurrentTimer;
                    m_iconToiletCallback.toiletIconChange(nCurrentTimer);
                }
            }
        }
    }

    public boolean isReady()
    {
        // m_currentTimeSend starts at -1, so this is false until a tick has reported zero.
        return m_level > 0 && m_currentTimeSend == 0 && m_ready;
    }
    public void setReady(boolean a_flag) { m_ready = a_flag; }

    public void resetTimer()
    {
        m_currentTime = System.currentTimeMillis() + Const.MiniGameDungeonIntervalSec * 1000L;
        Const.UnitInfo.setDungeonTimer(m_currentTime);
    }

    @Override
    public void dispose()
    {
        m_iconToiletCallback.toiletIconChange(-1);

        super.dispose();
    }
}
