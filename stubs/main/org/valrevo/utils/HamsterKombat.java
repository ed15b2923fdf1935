package org.valrevo.utils;

/**
 * Stand-in for the client of the outside promo-code service that GameMenu and WindowHamster poll.
 * The service can't be had here: a requested code never arrives, so the result turns to
 * CodeUnavailable with no code, no progress and no key; events are only counted.
 */
public class HamsterKombat {
    public enum ResultState {
        Loading, CodeAvailable, CodeUnavailable
    }

    private ResultState m_result = ResultState.Loading;
    private int m_events;

    public void requestCode() {
        m_result = ResultState.CodeUnavailable;
    }

    public void sendEvent() {
        m_events++;
    }

    public ResultState getResult() {
        return m_result;
    }

    public String getCode() {
        return "";
    }

    public float getProgressEvent() {
        return -1;
    }

    public String getProgressKey() {
        return "";
    }

    public void pause() {
    }

    public void resume() {
    }
}
