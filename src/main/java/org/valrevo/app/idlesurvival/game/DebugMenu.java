/*
 * Holds a set of adjustable debug values, one per menu mode, plus a cursor over those modes driven
 * by four button ids. Ids 0 and 1 move the cursor backward and forward through the modes with
 * wraparound. Ids 2 and 3 lower or raise the selected value within its bounds, or toggle it if it
 * is boolean. Each value lives in a DebugValue inside a map that the constructor fills once, and
 * getValue hands out that same Variant, which butMenu later changes in place. After every button
 * press the menu rebuilds the status line that getMessage returns.
 */
package org.valrevo.app.idlesurvival.game;

import java.util.HashMap;

import org.valrevo.utils.Variant;

public class DebugMenu {

    /**
     * The declaration order sets the cycle order used by butMenu. None is ordinal 0 and is the
     * only mode with no entry in m_mapValues.
     */
    enum Mode
    {
        None,
        Add12HourDailyReward,
        AmbientRed,
        AmbientGreen,
        AmbientBlue,
        GammaCorr,
        LightRed,
        LightGreen,
        LightBlue,
        LightAlpha,
        LightRadius,
        BorderRed,
        BorderGreen,
        BorderBlue,
        BorderAlpha,
        FillRed,
        FillGreen,
        FillBlue,
        FillAlpha,
        FillRed2,
        FillGreen2,
        FillBlue2,
        FillAlpha2,
        BorderWidth,
        FillBlendMode,
        CameraPosX,
        CameraPosY,
        CameraZoom
    }

    /**
     * Currently selected mode. None means nothing is being edited, and in that case the message is
     * empty.
     */
    private Mode m_mode;

    private String m_message = "";

    /**
     * A value with optional lower and upper bounds and a step. A null bound means butMenu does not
     * clamp on that side.
     */
    private class DebugValue
    {
        Variant value;
        Variant min;
        Variant max;
        Variant step;

        public DebugValue(Variant value, Variant min, Variant max, Variant step) {
            this.value = value;
            this.min = min;
            this.max = max;
            this.step = step;
        }

        /**
         * Fills in defaults by type. Booleans need no step or bounds, ints step by 1 with no
         * bounds, and floats step by 0.01 within 0 to 1, the range used by the colour components.
         * Any other type leaves bounds and step null.
         */
        public DebugValue(Variant value) {
            this.value = value;
            switch (value.getType())
            {
                case Bool:
                    min = null;
                    max = null;
                    step = null;
                    break;
                case Int:
                    min = null;
                    max = null;
                    step = new Variant(1);
                    break;
                case Float:
                    min = new Variant(0f);
                    max = new Variant(1f);
                    step = new Variant(0.01f);
                    break;
                default: break;
            }
        }
    }

    private java.util.Map<Mode, DebugValue> m_mapValues = new HashMap<>();

    /**
     * Registers a value for every mode except None. FillBlendMode is the only int, bounded 0 to 3.
     * LightRadius, BorderWidth and the camera entries replace the default float range of 0 to 1.
     */
    public DebugMenu()
    {
        m_mapValues.put(Mode.Add12HourDailyReward, new DebugValue(new Variant(false)));
        m_mapValues.put(Mode.GammaCorr, new DebugValue(new Variant(false)));

        m_mapValues.put(Mode.AmbientRed, new DebugValue(new Variant(0.85f)));
        m_mapValues.put(Mode.AmbientGreen, new DebugValue(new Variant(0.85f)));
        m_mapValues.put(Mode.AmbientBlue, new DebugValue(new Variant(0.85f)));

        m_mapValues.put(Mode.LightRed, new DebugValue(new Variant(1.0f)));
        m_mapValues.put(Mode.LightGreen, new DebugValue(new Variant(0.76f)));
        m_mapValues.put(Mode.LightBlue, new DebugValue(new Variant(0.37f)));
        m_mapValues.put(Mode.LightAlpha, new DebugValue(new Variant(0.25f)));
        m_mapValues.put(Mode.LightRadius, new DebugValue(new Variant(35f), new Variant(5f), new Variant(100f), new Variant(1f)));

        m_mapValues.put(Mode.BorderRed, new DebugValue(new Variant(1.0f)));
        m_mapValues.put(Mode.BorderGreen, new DebugValue(new Variant(0.49f)));
        m_mapValues.put(Mode.BorderBlue, new DebugValue(new Variant(0f)));
        m_mapValues.put(Mode.BorderAlpha, new DebugValue(new Variant(0.04f)));

        m_mapValues.put(Mode.FillRed, new DebugValue(new Variant(0.46f)));
        m_mapValues.put(Mode.FillGreen, new DebugValue(new Variant(0.3f)));
        m_mapValues.put(Mode.FillBlue, new DebugValue(new Variant(0f)));
        m_mapValues.put(Mode.FillAlpha, new DebugValue(new Variant(0.5f)));

        m_mapValues.put(Mode.FillRed2, new DebugValue(new Variant(1.0f)));
        m_mapValues.put(Mode.FillGreen2, new DebugValue(new Variant(0.7f)));
        m_mapValues.put(Mode.FillBlue2, new DebugValue(new Variant(0.0f)));
        m_mapValues.put(Mode.FillAlpha2, new DebugValue(new Variant(0.0f)));

        m_mapValues.put(Mode.BorderWidth, new DebugValue(new Variant(0.007f), new Variant(0f), new Variant(0.1f), new Variant(0.001f)));

        m_mapValues.put(Mode.FillBlendMode, new DebugValue(new Variant(0), new Variant(0), new Variant(3), new Variant(1)));

        m_mapValues.put(Mode.CameraPosX, new DebugValue(new Variant(0f), new Variant(-999f), new Variant(999f), new Variant(0.5f)));
        m_mapValues.put(Mode.CameraPosY, new DebugValue(new Variant(19f), new Variant(-999f), new Variant(999f), new Variant(0.5f)));
        m_mapValues.put(Mode.CameraZoom, new DebugValue(new Variant(162f), new Variant(20f), new Variant(999f), new Variant(0.5f)));

        m_mode = Mode.None;
    }

    public Mode getMode() { return m_mode; }


    /**
     * Returns the live Variant stored in the map, not a copy, so a caller holding it sees later
     * butMenu changes. An entry must exist for mode.
     */
    public Variant getValue(Mode mode) {
        DebugValue value = m_mapValues.get(mode);
        return value.value;
    }

    public void butMenu(int id)
    {
        if (id == 0)
        {
            // Steps back one mode and wraps from None (ordinal 0) to the last mode. Here 0 - 1 is
            // negative, so the index becomes values().length - 1, which is 28 - 1 = 27,
            // CameraZoom.
            m_mode = Mode.values()[((m_mode.ordinal() - 1) < 0 ? Mode.values().length : m_mode.ordinal())  - 1];
        }
        else if (id == 1)
        {
            // Steps forward and wraps the last mode back to None: (27 + 1) % 28 = 0.
            m_mode = Mode.values()[(m_mode.ordinal() + 1) % Mode.values().length];
        }
        else if ((id == 2 || id == 3) && m_mode != Mode.None)
        {
            // Ids 2 and 3 act only when a real mode is selected. Id 2 lowers the value by its step
            // and id 3 raises it.
            DebugValue value = m_mapValues.get(m_mode);
            switch (value.value.getType())
            {
                case Bool:
                    // Both ids toggle a boolean, so direction does not matter.
                    value.value.set(!value.value.toBoolean());
                    break;
                case Int:
                    Variant step = value.step;
                    if (id == 2) {
                        // Example: FillBlendMode at 0 with id 2 becomes -1, then is clamped back
                        // to its min of 0.
                        value.value.set(value.value.toInt() - step.toInt());
                        if (value.min != null) {
                            if (value.value.toInt() < value.min.toInt()) {
                                value.value.set(value.min.toInt());
                            }
                        }
                    } else {
                        value.value.set(value.value.toInt() + step.toInt());
                        if (value.max != null) {
                            if (value.value.toInt() > value.max.toInt()) {
                                value.value.set(value.max.toInt());
                            }
                        }
                    }
                    break;
                case Float:
                    step = value.step;
                    if (id == 2)
                    {
                        // Floats are clamped the same way. LightRadius 35 steps down to 34, and an
                        // ambient value of 1.0 raised by 0.01 is held at its max of 1.0.
                        value.value.set(value.value.toFloat() - step.toFloat());
                        if (value.min != null) {
                            if (value.value.toFloat() < value.min.toFloat()) {
                                value.value.set(value.min.toFloat());
                            }
                        }
                    }
                    else
                    {
                        value.value.set(value.value.toFloat() + step.toFloat());
                        if (value.max != null) {
                            if (value.value.toFloat() > value.max.toFloat()) {
                                value.value.set(value.max.toFloat());
                            }
                        }
                    }
                    break;
                default: break;
            }
        }

        // Runs after any id, including unrecognised ones, so the message always reflects the
        // current mode and value.
        if (m_mode == Mode.None)
        {
            m_message = "";
        }
        else
        {
            DebugValue value = m_mapValues.get(m_mode);
            // Joins the enum constant's name with the Variant's string form.
            m_message = m_mode + ": " + value.value;
        }
    }

    public String getMessage() { return  m_message; }
}
