package org.valrevo.app.idlesurvival.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The debug menu's arrow buttons (EDbgMenuTop/Bottom/Left/Right reach butMenu 0/1/2/3): up and
 * down walk the modes with wrap-around, left and right lower and raise the mode's value within its
 * bounds, and flip a switch.
 */
public class DebugMenuTest {
    @Test
    public void arrowsWalkModesAndStepValuesWithinBounds() {
        DebugMenu menu = new DebugMenu();
        menu.butMenu(2);
        assertEquals(DebugMenu.Mode.None, menu.getMode());

        menu.butMenu(0);
        assertEquals(DebugMenu.Mode.CameraZoom, menu.getMode());
        menu.butMenu(1);
        assertEquals(DebugMenu.Mode.None, menu.getMode());

        menu.butMenu(1);
        menu.butMenu(1);
        assertEquals(DebugMenu.Mode.AmbientRed, menu.getMode());
        for (int i = 0; i < 20; i++) menu.butMenu(3);
        assertEquals(1f, menu.getValue(DebugMenu.Mode.AmbientRed).toFloat(), 1e-6f);
        menu.butMenu(2);
        assertEquals(0.99f, menu.getValue(DebugMenu.Mode.AmbientRed).toFloat(), 1e-6f);

        menu.butMenu(1);
        menu.butMenu(1);
        menu.butMenu(1);
        assertEquals(DebugMenu.Mode.GammaCorr, menu.getMode());
        menu.butMenu(2);
        assertEquals(true, menu.getValue(DebugMenu.Mode.GammaCorr).toBoolean());
    }
}
