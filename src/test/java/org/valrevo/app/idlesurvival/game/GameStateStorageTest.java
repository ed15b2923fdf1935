package org.valrevo.app.idlesurvival.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

/** The level state that Map saves into the location data comes back whole after a restart. */
public class GameStateStorageTest {
    @Test
    public void levelStateRoundTrip() {
        GameStateStorage.Data data = new GameStateStorage.Data();
        data.m_workerStates.add(new WorkerObject.State(new Vector2(0.25f, 0.75f), 90f, Const.ObjType.Wood, 3));
        data.m_mapStateObj.put(Const.objToMapId(Const.ObjType.WoodStorage), "2=10#1=2#");
        data.m_woodWorkerCount = 2;
        data.m_autoWorkerCount = false;
        GameStateStorage saved = new GameStateStorage(GameStateStorage.save(data));
        saved.setLevel(Const.ObjType.WoodStorage, 0);
        saved.setTutorialState("18#");

        GameStateStorage back = new GameStateStorage(saved.save());
        WorkerObject.State worker = back.m_data.m_workerStates.get(0);
        assertEquals(new Vector2(0.25f, 0.75f), worker.pos);
        assertEquals(Const.ObjType.Wood, worker.resourceType);
        assertEquals(3, worker.resourceCount);
        assertEquals(2, back.getLevel(Const.ObjType.WoodStorage));
        assertEquals(2, back.m_data.m_woodWorkerCount);
        assertFalse(back.m_data.m_autoWorkerCount);
        assertEquals("18#", back.getTutorialState());
        // a broken entry makes the whole save unreadable, so the level starts from its defaults
        assertNull(GameStateStorage.load(saved.save() + "5!4|"));
    }

    @Test
    public void workerEntryWithoutInviteTimeAndGroupLoads() {
        // a worker entry of five fields gets the default invite time, group and work
        WorkerObject.State worker = GameStateStorage.load("1!(0.25,0.75);90.0;0;0;2;|").m_workerStates.get(0);
        assertEquals(new Vector2(0.25f, 0.75f), worker.pos);
        assertEquals(-100f, worker.timeInvite, 0f);
    }
}
