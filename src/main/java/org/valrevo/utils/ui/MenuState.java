package org.valrevo.utils.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.valrevo.app.Customization;

/**
 * The elements one menu state shows, in order, each with its position index and whether it is
 * hidden when the next state lists it too (overHide).
 */
public class MenuState {
    public static class State {
        public final Customization.IdElement elementId;
        public final int positionIndex;
        public final boolean overHide;

        public State(Customization.IdElement elementId, int positionIndex) {
            this(elementId, positionIndex, true);
        }

        public State(Customization.IdElement elementId, int positionIndex, boolean overHide) {
            this.elementId = elementId;
            this.positionIndex = positionIndex;
            this.overHide = overHide;
        }
    }

    public final List<State> m_elementState = new ArrayList<>();
    public final Map<Customization.IdElement, State> m_mapElementState = new HashMap<>();

    public MenuState(List<State> states) {
        for (State state : states) {
            add(state);
        }
    }

    /**
     * A new entry for an element already listed replaces the old one.
     */
    public void add(State state) {
        remove(state.elementId);
        m_elementState.add(state);
        m_mapElementState.put(state.elementId, state);
    }

    public void remove(Customization.IdElement id) {
        State state = m_mapElementState.remove(id);
        if (state != null) {
            m_elementState.remove(state);
        }
    }
}
