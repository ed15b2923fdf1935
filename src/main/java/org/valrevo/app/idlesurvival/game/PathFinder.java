/*
 * Keeps a coarse tile grid of the physics world and finds paths between units on a background
 * worker thread, so the game thread never runs A* itself. The game thread must call setWorldSize
 * first, which builds the walls and grid scale; until then updateMap, findPath and the position
 * conversions do nothing or return null. Every 0.5 s updateMap copies body positions into a
 * MapSnapshot, and findPath queues a PathRequest per start/end id pair. The worker fills the back
 * graph from the latest snapshot, swaps it with the front graph, then runs A* and smoothing on the
 * front graph and stores each result in m_path. findPath reads these cached results back, and
 * render draws the grid and paths for debugging.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.pfa.PathSmoother;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.valrevo.ai.TiledItemId;
import org.valrevo.ai.TiledManhattanDistance;
import org.valrevo.ai.TiledRaycastCollisionDetector;
import org.valrevo.ai.TiledSmoothableGraphPath;
import org.valrevo.ai.flat.FlatTiledGraph;
import org.valrevo.ai.flat.FlatTiledNode;
import org.valrevo.utils.Logger;
import org.valrevo.utils.Utils;

/**
 * Four monitors guard the shared state: m_workerSync for the pending work and stop flag,
 * m_worldMapBackSync and m_worldMapSync for the two graphs (always taken in that order), and
 * m_pathSync for cached results.
 */
public class PathFinder {
    private static final String TAG = "PathFinder";
    
    /**
     * Cache key for one start/end pair; order matters, so (1, 2) and (2, 1) are different paths.
     */
    private static class PathKey {
        final int playerIdStart;
        final int playerIdEnd;
        public PathKey(int playerIdStart, int playerIdEnd) {
            this.playerIdStart = playerIdStart;
            this.playerIdEnd = playerIdEnd;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PathKey)) return false;
            PathKey pathKey = (PathKey) o;
            return playerIdStart == pathKey.playerIdStart && playerIdEnd == pathKey.playerIdEnd;
        }
        @Override
        public int hashCode() {
            // Standard 31-multiplier hash over both ids, e.g. start 3 and end 5 give 31 * 3 + 5 =
            // 98.
            int result = playerIdStart;
            result = 31 * result + playerIdEnd;
            return result;
        }
    }

    /**
     * A cached path in grid cells plus the millis when the worker last wrote it; findPath trusts
     * it for 100 ms and updateMap evicts it after 1000 ms.
     */
    private static class PathId {
        ArrayList<FlatTiledGraph.NodePos> path = new ArrayList<>();
        long time = 0;
    }
    
    private ArrayList<Color> m_colorCell;
    private ArrayList<Color> m_colorPath;
    
    /**
     * Translucent debug colours for render, so the grid overlays the scene without hiding it.
     */
    private final Color m_colorTILE_FLOOR = new Color(1, 1, 1, 0.1f);
    private final Color m_colorTILE_WALL = new Color(0, 0, 0, 0.37f);
    private final Color m_colorTILE_ACTIVE0 = new Color(0, 0, 1, 0.3f);
    private final Color m_colorTILE_ACTIVE1 = new Color(1, 0, 0.3f, 0.3f);

    /**
     * Scratch vectors reused to avoid allocation; their contents are only meaningful until the
     * next conversion that writes them.
     */
    private final Vector2 m_tmp1 = new Vector2();
    private final Vector2 m_tmp2 = new Vector2();
    private final Vector2 m_tmp3 = new Vector2();
    private final Vector2 m_tmp4 = new Vector2();
    
    /**
     * Null until setWorldSize, and that null is what the public methods check before doing any
     * work.
     */
    private Vector2 m_worldSize;
    /**
     * The y half is 0.75 of the height (0.5 * 1.5), so grid row 0 sits at y = 0.75 * height rather
     * than at half the height.
     */
    private Vector2 m_worldSizeHalf;

    /**
     * Seconds accumulated toward the next 0.5 s snapshot.
     */
    private float m_counterUpdateMap = 0;
    /**
     * Counts snapshots down so that active objects are recaptured only on every sixth snapshot.
     */
    private float m_counterUpdActiveObj = 0;
    /**
     * Seconds left in which searches go straight to transparent mode; the worker sets it and
     * updateMap decrements it, hence volatile.
     */
    private volatile float m_transparentWorkerTime = 0;
    
    /**
     * Front graph, read by worker searches and by render; its reference is swapped only under
     * m_worldMapSync.
     */
    private FlatTiledGraph m_worldMap = new FlatTiledGraph();
    /**
     * Back map: rebuilt by the worker under m_worldMapBackSync, then swapped with the front map.
     */
    private FlatTiledGraph m_worldMapBack = new FlatTiledGraph();
    /**
     * Results keyed by id pair, guarded by m_pathSync; written by the worker and read and pruned
     * on the calling thread.
     */
    private final Map<PathKey, PathId> m_path = new HashMap<>();
    
    
    TiledManhattanDistance<FlatTiledNode> heuristic = new TiledManhattanDistance<>();
    /**
     * Both search tools are bound to one graph object, so prepareSearchTools rebuilds them
     * whenever the front graph changes.
     */
    IndexedAStarPathFinder<FlatTiledNode> m_pathFinder;
    PathSmoother<FlatTiledNode, Vector2> pathSmoother;
    
    ShapeRenderer m_renderer = new ShapeRenderer();
    
    /**
     * Wall cells from passive objects, computed once per setWorldSize and not refreshed by
     * snapshots.
     */
    private final ArrayList<FlatTiledGraph.NodePos> arrayWallPos = new ArrayList<>();
    
    /**
     * First taken from the ground, then replaced in setWorldSize by world width divided by the
     * grid's column count.
     */
    private float cellSize;
    private float cellSizeHalf;

    private Thread m_workerThread;
    private boolean m_workerStop;
    private final Object m_pathSync = new Object();
    private final Object m_worldMapSync = new Object();
    private final Object m_workerSync = new Object();
    private final Object m_worldMapBackSync = new Object();
    /**
     * Insertion-ordered and keyed by pair, so repeated requests for one pair collapse into one
     * entry with the newest positions.
     */
    private final Map<PathKey, PathRequest> m_pendingPathRequest = new LinkedHashMap<>();
    /**
     * Only the newest snapshot is kept; a new one replaces any the worker has not yet taken.
     */
    private MapSnapshot m_pendingMapSnapshot;
    /**
     * Active-object cells from the last snapshot that carried them, reused by rebuildMap on
     * snapshots that do not.
     */
    private Map<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> m_workerActiveObj;
    /**
     * The graph the current search tools were built for; null forces prepareSearchTools to rebuild
     * them.
     */
    private FlatTiledGraph m_pathToolsGraph;

    /**
     * The worker starts at once but sleeps until a snapshot or request is queued.
     */
    public PathFinder() {
        startWorker();
    }

    /**
     * Sets the stop flag and drops queued work under the worker lock, then wakes the worker so it
     * can see the flag. join waits at most 500 ms; the thread is a daemon, so a search still
     * running will not keep the JVM alive.
     */
    public void dispose() {
        synchronized (m_workerSync) {
            m_workerStop = true;
            m_pendingMapSnapshot = null;
            m_pendingPathRequest.clear();
            m_workerSync.notifyAll();
        }
        if (m_workerThread != null) {
            try {
                m_workerThread.join(500);
            } catch (InterruptedException ignored) {
                // Restores the interrupt status that join cleared.
                Thread.currentThread().interrupt();
            }
            m_workerThread = null;
        }
        m_renderer.dispose();
    }

    private void startWorker() {
        m_workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                workerLoop();
            }
        }, "PathFinderWorker");
        m_workerThread.setDaemon(true);
        m_workerThread.start();
    }

    /**
     * Sleeps until there is work. A pending snapshot takes priority: requests are left queued in
     * that pass and collected only after rebuildMap, so they run against the new map. Example: a
     * snapshot and three requests are pending, so the map is rebuilt first and then all three are
     * searched on the swapped-in graph.
     */
    private void workerLoop() {
        while (true) {
            ArrayList<PathRequest> requests = null;
            MapSnapshot snapshot = null;
            synchronized (m_workerSync) {
                while (!m_workerStop && m_pendingMapSnapshot == null && m_pendingPathRequest.isEmpty()) {
                    try {
                        m_workerSync.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        // An interrupt ends the worker thread for good.
                        return;
                    }
                }
                if (m_workerStop) {
                    break;
                }
                if (m_pendingMapSnapshot != null) {
                    snapshot = m_pendingMapSnapshot;
                    m_pendingMapSnapshot = null;
                }
                if (snapshot == null && !m_pendingPathRequest.isEmpty()) {
                    requests = new ArrayList<>(m_pendingPathRequest.values());
                    m_pendingPathRequest.clear();
                }
            }
            if (snapshot != null) {
                rebuildMap(snapshot);
                synchronized (m_workerSync) {
                    if (!m_pendingPathRequest.isEmpty()) {
                        requests = new ArrayList<>(m_pendingPathRequest.values());
                        m_pendingPathRequest.clear();
                    }
                }
            }
            if (requests != null && !requests.isEmpty()) {
                // Only this thread calls rebuildMap, so the front graph cannot be swapped by a
                // rebuild while these requests run.
                FlatTiledGraph currentMap = getWorldMap();
                if (currentMap != null) {
                    for (PathRequest request : requests) {
                        processPathRequest(currentMap, request);
                    }
                }
            }
        }
    }

    private FlatTiledGraph getWorldMap() {
        synchronized (m_worldMapSync) {
            return m_worldMap;
        }
    }

    /**
     * Runs on the worker. When the snapshot carries active objects it recomputes their cell lists;
     * otherwise the previous m_workerActiveObj is reused. It then fills the back graph and swaps
     * it in, so readers see either the whole old grid or the whole new one.
     */
    private void rebuildMap(MapSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        if (snapshot.updActiveObj) {
            Map<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> arrayActiveObj = new LinkedHashMap<>();
            if (snapshot.arrayActiveObj != null) {
                for (ObjectState state : snapshot.arrayActiveObj) {
                    ArrayList<Utils.Pair<FlatTiledGraph.NodePos, Boolean>> nodes = new ArrayList<>();
                    calcNodes(nodes, state);
                    for (Utils.Pair<FlatTiledGraph.NodePos, Boolean> value : nodes) {
                        // nodes of secondary fixtures are keyed with an offset of 2000
                        TiledItemId key = new TiledItemId(0, value.snd ? (state.playerId + 2000) : state.playerId);
                        // Every node computed for a key is appended to that key's list.
                        ArrayList<FlatTiledGraph.NodePos> list = arrayActiveObj.get(key);
                        // For example, playerId 7 with a flagged fixture collects its cells under
                        // key id 2007, apart from its unflagged cells under 7.
                        if (list == null) {
                            arrayActiveObj.put(key, createNodeList(value.fst));
                        } else {
                            list.add(value.fst);
                        }
                    }
                }
            }
            // The whole map is replaced, so keys of objects that have gone disappear.
            m_workerActiveObj = arrayActiveObj;
        }

        synchronized (m_worldMapBackSync) {
            m_worldMapBack.setArrayActiveObj(m_workerActiveObj);
            m_worldMapBack.init(snapshot.arrayUnit);
            // The back lock is held while the front lock is taken, the same nesting as in
            // setWorldSize.
            synchronized (m_worldMapSync) {
                FlatTiledGraph temp = m_worldMap;
                m_worldMap = m_worldMapBack;
                m_worldMapBack = temp;
            }
        }
        // After the swap the front is a different object, so the search tools must be rebuilt for
        // it.
        m_pathToolsGraph = null;
    }

    /**
     * Compares by identity. Because the two graphs alternate on every rebuild, the A* finder
     * (built without metrics) and the raycast smoother are rebuilt after each swap and reused
     * until the next one.
     */
    private void prepareSearchTools(FlatTiledGraph graph) {
        if (m_pathToolsGraph == graph) {
            return;
        }
        m_pathFinder = new IndexedAStarPathFinder<>(graph, false);
        pathSmoother = new PathSmoother<>(new TiledRaycastCollisionDetector<>(graph));
        m_pathToolsGraph = graph;
    }

    /**
     * The conversions return null only when a position is null or the world size is unset.
     */
    private void processPathRequest(FlatTiledGraph currentMap, PathRequest request) {
        FlatTiledGraph.NodePos endNodePos = convertToNodePos(request.targetPos);
        FlatTiledGraph.NodePos startNodePos = convertToNodePos(request.startPos);
        if (endNodePos == null || startNodePos == null) {
            Logger.log(TAG, "error " + endNodePos + " " + startNodePos);
            return;
        }

        FlatTiledNode startNode = currentMap.getNode(startNodePos.x, startNodePos.y);
        FlatTiledNode endNode = currentMap.getNode(endNodePos.x, endNodePos.y);
        // The start node and both player ids are stored on the graph before prepareSearchTools and
        // the search that reads it.
        currentMap.startNode = startNode;
        currentMap.setPlayerIdStart(request.playerIdStart);
        currentMap.setPlayerIdEnd(request.playerIdEnd);
        prepareSearchTools(currentMap);

        // Inside a transparency window the search runs in transparent mode directly. Otherwise a
        // normal search runs first, and on failure it is retried in transparent mode and a 4 s
        // window opens. updateMap shrinks the window by delta, so at 0.016 s per frame it closes
        // after about 250 frames.
        boolean reachable = false;
        TiledSmoothableGraphPath<FlatTiledNode> tmpPath = new TiledSmoothableGraphPath<>();
        if (m_transparentWorkerTime > 0) {
            currentMap.settransparentWorker(true);
            reachable = m_pathFinder.searchNodePath(startNode, endNode, heuristic, tmpPath);
        } else {
            currentMap.settransparentWorker(false);
            reachable = m_pathFinder.searchNodePath(startNode, endNode, heuristic, tmpPath);
            if (!reachable) {
                currentMap.settransparentWorker(true);
                reachable = m_pathFinder.searchNodePath(startNode, endNode, heuristic, tmpPath);
                m_transparentWorkerTime = 4;
                Logger.log(TAG, "settransparentWorker");
            }
        }

        PathKey pathKey = new PathKey(request.playerIdStart, request.playerIdEnd);
        long currentTime = TimeUtils.millis();
        synchronized (m_pathSync) {
            // The entry is stamped and cleared even when the search failed, so an unreachable pair
            // holds an empty path and applyPath returns false for it.
            PathId pathId = m_path.get(pathKey);
            if (pathId == null) {
                pathId = new PathId();
                m_path.put(pathKey, pathId);
            }
            pathId.time = currentTime;
            pathId.path.clear();
            if (reachable) {
                // Smoothing removes intermediate nodes on the found path before it is copied into
                // the shared entry, still inside the lock.
                pathSmoother.smoothPath(tmpPath);
                copyPath(pathId.path, tmpPath);
            }
        }
        if (!reachable) {
            Logger.log(TAG, "not found");
        }
    }

    private ArrayList<FlatTiledGraph.NodePos> createNodeList(FlatTiledGraph.NodePos node) {
        ArrayList<FlatTiledGraph.NodePos> list = new ArrayList<>();
        list.add(node);
        return list;
    }

    /**
     * Stores plain coordinates, so the cached path does not hold the graph's node objects.
     */
    private void copyPath(ArrayList<FlatTiledGraph.NodePos> dst, TiledSmoothableGraphPath<FlatTiledNode> src) {
        for (FlatTiledNode node : src.nodes) {
            dst.add(new FlatTiledGraph.NodePos(node.x, node.y));
        }
    }

    /**
     * Copies what the worker needs out of the Box2D bodies into plain fields, so the worker never
     * reads a body. Objects without a body are skipped. A DynamicObject or CowObject counts as one
     * cell keyed by its playerId, and a later object with the same id overwrites that entry.
     */
    private MapSnapshot captureMapSnapshot(ArrayList<BaseObject> arrayObj, boolean updActiveObj) {
        MapSnapshot snapshot = new MapSnapshot();
        snapshot.arrayUnit = new LinkedHashMap<>();
        snapshot.updActiveObj = updActiveObj;
        if (updActiveObj) {
            // Left null when active objects are not refreshed; rebuildMap checks for that.
            snapshot.arrayActiveObj = new ArrayList<>();
        }
        for (BaseObject obj : arrayObj) {
            if (obj.m_body == null) {
                continue;
            }
            if (obj instanceof DynamicObject || obj instanceof CowObject) {
                Vector2 pos = obj.m_body.getPosition();
                FlatTiledGraph.NodePos pair = convertToNodePos(pos.x, pos.y);
                snapshot.arrayUnit.put(new TiledItemId(0, obj.m_playerId), createNodeList(pair));
            }
            if (updActiveObj && obj.m_type == BaseObject.Type.Active) {
                snapshot.arrayActiveObj.add(captureObjectState(obj));
            }
        }
        return snapshot;
    }

    /**
     * Walks fixtures from last to first. Once any unflagged fixture has been seen, fixture 0 is
     * skipped. Example: with [A, B flagged, C], C is recorded and sets main, B is recorded as
     * flagged, and A is skipped; if every later fixture is flagged, A is recorded too.
     */
    private ObjectState captureObjectState(BaseObject obj) {
        ObjectState state = new ObjectState();
        state.playerId = obj.m_playerId;
        Vector2 pos = obj.m_body.getPosition();
        Array<Fixture> arrayFixture = obj.m_body.getFixtureList();
        boolean main = false;
        for (int f = arrayFixture.size - 1; f >= 0; f--) {
            Fixture fixture = arrayFixture.get(f);
            if (f == 0 && main) {
                break;
            }
            Object ud = fixture.getUserData();
            boolean flag = (ud != null && (ud instanceof BaseObject.UserData)) ? ((BaseObject.UserData) ud).flag : false;
            if (!flag) {
                main = true;
            }
            // Sensors take no space on the grid. Only circles add their local centre offset; other
            // shapes are placed at the body position.
            if (!fixture.isSensor()) {
                FixtureState fixtureState = new FixtureState();
                float radius = fixture.getShape().getRadius();
                fixtureState.radius = radius;
                fixtureState.posX = pos.x;
                fixtureState.posY = pos.y;
                fixtureState.flagOther = flag;
                if (fixture.getType() == Shape.Type.Circle) {
                    CircleShape cs = (CircleShape) fixture.getShape();
                    fixtureState.posX += cs.getPosition().x;
                    fixtureState.posY += cs.getPosition().y;
                }
                state.fixtures.add(fixtureState);
            }
        }
        return state;
    }

    /**
     * Flag-free wrapper that setWorldSize uses to collect wall cells.
     */
    private void calcNodes(BaseObject obj, ArrayList<FlatTiledGraph.NodePos> nodePos) {
        ArrayList<Utils.Pair<FlatTiledGraph.NodePos, Boolean>> nodes = new ArrayList<>();
        calcNodes(nodes, obj);
        for (Utils.Pair<FlatTiledGraph.NodePos, Boolean> nd : nodes) {
            nodePos.add(nd.fst);
        }
    }

    /**
     * Live-body version of the same fixture selection as captureObjectState, producing cells
     * tagged with the fixture's flag.
     */
    private void calcNodes(ArrayList<Utils.Pair<FlatTiledGraph.NodePos, Boolean>> nodePos, BaseObject obj) {
        Vector2 ropt = new Vector2(obj.m_body.getPosition());
        Array<Fixture> arrayFixture = obj.m_body.getFixtureList();
        boolean main = false;
        for (int f = arrayFixture.size - 1; f >= 0; f--) {
            Fixture fixture = arrayFixture.get(f);
            if (f == 0 && main) {
                break;
            }
            Object ud = fixture.getUserData();
            boolean flag = (ud != null && (ud instanceof BaseObject.UserData)) ? ((BaseObject.UserData) ud).flag : false;
            if (!flag) {
                main = true;
            }
            if (!fixture.isSensor()) {
                float radius = fixture.getShape().getRadius();
                Vector2 pos = new Vector2(ropt);
                if (fixture.getType() == Shape.Type.Circle) {
                    CircleShape cs = (CircleShape) fixture.getShape();
                    pos.add(cs.getPosition());
                }
                // Grid rows grow downward, so pos.y + radius gives the smaller row index and the
                // loop runs from bottom to top.
                if (m_worldSize != null) {
                    int left = convertToNodePosX(pos.x - radius);
                    int bottom = convertToNodePosY(pos.y + radius);
                    int right = convertToNodePosX(pos.x + radius);
                    int top = convertToNodePosY(pos.y - radius);
                    // A cell counts when its centre lies within radius * sqrt(1.1); for a radius
                    // of 1 that is about 1.049.
                    final float r2 = radius * radius * 1.1f;
                    int posCount = 0;
                    for (int x = left; x <= right; x++) {
                        for (int y = bottom; y <= top; y++) {
                            m_tmp3.x = convertFromNodePosX(x);
                            m_tmp3.y = convertFromNodePosY(y);
                            // sub mutates m_tmp3, which is harmless because both coordinates are
                            // reassigned on the next pass.
                            float l2 = m_tmp3.sub(pos).len2();
                            if (l2 < r2) {
                                Utils.Pair<FlatTiledGraph.NodePos, Boolean> pair = new Utils.Pair<>();
                                pair.fst = new FlatTiledGraph.NodePos(x, y);
                                pair.snd = flag;
                                nodePos.add(pair);
                                posCount++;
                            }
                        }
                    }
                    // A fixture too small to contain any cell centre still marks its corner cell
                    // when unflagged, so a small obstacle does not vanish; a flagged fixture may
                    // mark nothing.
                    if (posCount <= 0 && !flag) {
                        nodePos.add(new Utils.Pair<>(new FlatTiledGraph.NodePos(left, bottom), flag));
                    }
                }
            }
        }
    }

    /**
     * Same cell test as the body version, but it reads the plain FixtureState values so it can run
     * on the worker.
     */
    private void calcNodes(ArrayList<Utils.Pair<FlatTiledGraph.NodePos, Boolean>> nodePos, ObjectState obj) {
        int fixturesSize = obj.fixtures.size();
        for (int i = 0; i < fixturesSize; i++) {
            FixtureState fixture = obj.fixtures.get(i);
            float radius = fixture.radius;
            if (m_worldSize != null) {
                int left = convertToNodePosX(fixture.posX - radius);
                int bottom = convertToNodePosY(fixture.posY + radius);
                int right = convertToNodePosX(fixture.posX + radius);
                int top = convertToNodePosY(fixture.posY - radius);
                final float r2 = radius * radius * 1.1f;
                int posCount = 0;
                for (int x = left; x <= right; x++) {
                    for (int y = bottom; y <= top; y++) {
                        float dx = convertFromNodePosX(x) - fixture.posX;
                        float dy = convertFromNodePosY(y) - fixture.posY;
                        float l2 = dx * dx + dy * dy;
                        if (l2 < r2) {
                            Utils.Pair<FlatTiledGraph.NodePos, Boolean> pair = new Utils.Pair<>();
                            pair.fst = new FlatTiledGraph.NodePos(x, y);
                            pair.snd = fixture.flagOther;
                            nodePos.add(pair);
                            posCount++;
                        }
                    }
                }
                if (posCount <= 0 && !fixture.flagOther) {
                    nodePos.add(new Utils.Pair<>(new FlatTiledGraph.NodePos(left, bottom), fixture.flagOther));
                }
            }
        }
    }

    /**
     * Called per frame with delta in seconds. In debug mode the countdown is reset each call, so
     * every snapshot carries active objects.
     */
    public void updateMap(float delta, ArrayList<BaseObject> arrayObj, boolean debug) {
        if (m_worldSize == null) {
            return;
        }
        if (debug) {
            m_counterUpdActiveObj = 0;
        }
        m_counterUpdateMap += delta;
        if (m_transparentWorkerTime > 0) {
            m_transparentWorkerTime -= delta;
        }
        // The counter is reset rather than reduced, so leftover time past 0.5 s is dropped.
        if (m_counterUpdateMap >= 0.5f) {
            m_counterUpdateMap = 0.0f;
            // Starting from 0: -1 triggers a refresh and sets 6, the next snapshots give 5 down to
            // 1, then 0 triggers again, so every sixth snapshot (about 3 s).
            boolean updActiveObj = --m_counterUpdActiveObj <= 0;
            if (updActiveObj) {
                m_counterUpdActiveObj = 6;
            }
            synchronized (m_workerSync) {
                // The snapshot is built here on the calling thread, while the bodies are read.
                m_pendingMapSnapshot = captureMapSnapshot(arrayObj, updActiveObj);
                m_workerSync.notifyAll();
            }

            // drop paths that have not been refreshed recently
            synchronized (m_pathSync) {
                Iterator<Map.Entry<PathKey, PathId>> iter = m_path.entrySet().iterator();
                long currentTime = TimeUtils.millis();
                while (iter.hasNext()) {
                    Map.Entry<PathKey, PathId> entry = iter.next();
                    // A pair that findPath keeps requesting is rewritten often; pairs not written
                    // for over a second are dropped.
                    if (currentTime - entry.getValue().time > 1000) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Must run before any other public method does work. It sizes both graphs, marks walls from
     * passive objects, resets every cache, and queues a full snapshot with active objects.
     */
    public void setWorldSize(Ground ground, ArrayList<BaseObject> arrayObj){
        m_worldSize = new Vector2(ground.getWorldSize());
        // Example with height 100: y = 75 maps to row 0 and y = -25 to the row past the last one.
        m_worldSizeHalf = new Vector2(m_worldSize.x * 0.5f, m_worldSize.y * 0.5f * 1.5f);
        arrayWallPos.clear();
        cellSize = ground.getCellSize();
        synchronized (m_worldMapBackSync) {
            synchronized (m_worldMapSync) {
                m_worldMap.setSize((int) (m_worldSize.x / cellSize), (int) (m_worldSize.y / cellSize));
                m_worldMapBack.setSize((int) (m_worldSize.x / cellSize), (int) (m_worldSize.y / cellSize));
            }

            // cellSizeHalf must be set before the wall pass, because calcNodes tests cell centres
            // through convertFromNodePosX/Y.
            cellSize = m_worldSize.x / FlatTiledGraph.getSizeX();
            cellSizeHalf = cellSize / 2.0f;

            for(BaseObject obj : arrayObj){
                if (obj.m_type == BaseObject.Type.Passive) {
                    calcNodes(obj, arrayWallPos);
                }
            }

            synchronized (m_worldMapSync) {
                m_worldMap.setArrayWall(arrayWallPos);
                m_worldMapBack.setArrayWall(arrayWallPos);
                // Both graphs start with walls only; units and active objects arrive with the
                // queued snapshot.
                m_worldMap.setArrayActiveObj(null);
                m_worldMapBack.setArrayActiveObj(null);
                m_worldMap.init(new LinkedHashMap<TiledItemId, ArrayList<FlatTiledGraph.NodePos>>());
                m_worldMapBack.init(new LinkedHashMap<TiledItemId, ArrayList<FlatTiledGraph.NodePos>>());
            }
        }
        m_workerActiveObj = null;
        m_counterUpdateMap = 0;
        m_counterUpdActiveObj = 0;
        m_pathToolsGraph = null;
        synchronized (m_pathSync) {
            m_path.clear();
        }
        synchronized (m_workerSync) {
            m_pendingPathRequest.clear();
            m_pendingMapSnapshot = captureMapSnapshot(arrayObj, true);
            m_workerSync.notifyAll();
        }
    }
    
    /**
     * Holds the front-graph lock for the whole grid so the worker cannot swap it mid-draw. Cells
     * are drawn at 90% size, leaving visible gaps.
     */
    void render(Matrix4 mat){
        m_renderer.setProjectionMatrix(mat);
        // Blending is needed for the alpha in the tile colours to show.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m_renderer.begin(ShapeRenderer.ShapeType.Filled);
        
        float size = cellSize * 0.9f;
        float half = size / 2.0f;
        synchronized (m_worldMapSync) {
            for(int x = 0; x< FlatTiledGraph.getSizeX(); ++x){
                for (int y = 0; y < FlatTiledGraph.getSizeY(); ++y) {
                    int t = m_worldMap.getNode(x, y).id.type;
                    int id = m_worldMap.getNode(x, y).id.id;

                    // 1 - floor, 2 - wall, 4 - active object
                    switch (t) {
                        case 1:
                            m_renderer.setColor(m_colorTILE_FLOOR);
                            break;
                        case 2:
                            m_renderer.setColor(m_colorTILE_WALL);
                            break;
                        case 4:
                            // Ids above 2000 match the offset rebuildMap adds for flagged
                            // fixtures.
                            if (id > 2000) {
                                m_renderer.setColor(m_colorTILE_ACTIVE0);
                            } else {
                                m_renderer.setColor(m_colorTILE_ACTIVE1);
                            }
                            break;
                        default:
                            // Other types are coloured by id through getCellColor, where ids
                            // outside 0..10 fall back to colour 0.
                            m_renderer.setColor(getCellColor(id));
                            break;
                    }
                    m_renderer.rect(convertFromNodePosX(x) - half, convertFromNodePosY(y) - half, size, size);
                }
            }
        }
        
        synchronized (m_pathSync) {
            for (Map.Entry<PathKey, PathId> p : m_path.entrySet()) {
                // Each path is drawn as thick segments between consecutive cells, coloured by
                // start id modulo 10.
                m_renderer.setColor(getCellColor(p.getKey().playerIdStart % 10));
                ArrayList<FlatTiledGraph.NodePos> arr = p.getValue().path;
                final int s = arr.size();
                for (int a = 0; a < s - 1; ++a) {
                    convertFromNodePos(m_tmp1, arr.get(a));
                    convertFromNodePos(m_tmp2, arr.get(a + 1));
                    m_renderer.rectLine(m_tmp1, m_tmp2, size * 0.2f);
                }
            }
        }
        
        m_renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
    
    /**
     * Returns true only when the cached path for the pair was written within the last 100 ms and
     * has at least two cells; targetPos then holds a steering point. Otherwise it queues or
     * refreshes a request for the worker and returns false.
     */
    public boolean findPath(Vector2 selfPos, Vector2 targetPos, int playerIdStart, int playerIdEnd) {
        if (selfPos == null || targetPos == null || m_worldSize == null) {
            return false;
        }

        // applyPath rewrites targetPos even for an entry older than 100 ms, so the request keeps
        // this copy of the original target.
        Vector2 targetPosCopy = new Vector2(targetPos);
        boolean found = false;
        PathKey pathKey = new PathKey(playerIdStart, playerIdEnd);
        PathId pathId;
        synchronized (m_pathSync) {
            pathId = m_path.get(pathKey);
            if (pathId != null) {
                boolean applied = applyPath(selfPos, targetPos, pathId);
                if (TimeUtils.millis() - pathId.time <= 100) {
                    found = applied;
                }
            }
        }

        if (!found) {
            synchronized (m_workerSync) {
                PathRequest request = m_pendingPathRequest.get(pathKey);
                if (request == null) {
                    request = new PathRequest();
                    request.startPos = new Vector2();
                    request.targetPos = new Vector2();
                    request.playerIdStart = playerIdStart;
                    request.playerIdEnd = playerIdEnd;
                    m_pendingPathRequest.put(pathKey, request);
                }
                // set copies the values, so callers may reuse their vectors after the call.
                request.startPos.set(selfPos);
                request.targetPos.set(targetPosCopy);
                m_workerSync.notifyAll();
            }
        }
        return found;
    }

    /**
     * Aims past the first waypoint: it takes cell 1 and pushes it a further 3.5 cells away from
     * cell 0. Example with cellSize 1, cell 0 at (0,0) and cell 1 at (2,0): the direction (-2,0)
     * normalises to (-1,0), scales to (3.5,0), giving a target of (5.5,0). If both cells share a
     * position, nor leaves zero and the target is cell 1.
     */
    private boolean applyPath(Vector2 selfPos, Vector2 targetPos, PathId pathId) {
        if (pathId.path.size() >= 2) {
            convertFromNodePos(m_tmp1, pathId.path.get(1));
            convertFromNodePos(m_tmp2, pathId.path.get(0));
            m_tmp2.sub(m_tmp1).nor().scl(-cellSize * 3.5f);
            targetPos.set(m_tmp1);
            targetPos.add(m_tmp2);
            return true;
        }
        return false;
    }
    
    private FlatTiledGraph.NodePos convertToNodePos(Vector2 pos) {
        if (pos == null) {
            return null;
        }
        return convertToNodePos(pos.x, pos.y);
    }

    private FlatTiledGraph.NodePos convertToNodePos(float x, float y) {
        if (m_worldSize == null) {
            return null;
        }
        // Maps x from -W/2 to 0 through W/2 to the column count. The int cast truncates toward
        // zero, so a slight negative overshoot still gives column 0.
        int ix = (int) ((1.0f - ((m_worldSizeHalf.x - x) / m_worldSize.x)) * FlatTiledGraph.getSizeX());
        // Rows count downward from y = 0.75 * height.
        int iy = (int) (((m_worldSizeHalf.y - y) / m_worldSize.y) * FlatTiledGraph.getSizeY());
        return new FlatTiledGraph.NodePos(ix, iy);
    }

    private int convertToNodePosX(float x) {
        if (m_worldSize == null) {
            return 0;
        }
        return (int) ((1.0f - ((m_worldSizeHalf.x - x) / m_worldSize.x)) * FlatTiledGraph.getSizeX());
    }

    private int convertToNodePosY(float y) {
        if (m_worldSize == null) {
            return 0;
        }
        return (int) (((m_worldSizeHalf.y - y) / m_worldSize.y) * FlatTiledGraph.getSizeY());
    }

    /**
     * Returns a cell centre, e.g. width 100, 50 columns, column 0 gives -50 + 1 = -49. It has no
     * null guard, so it must only run after setWorldSize.
     */
    private float convertFromNodePosX(int ix) {
        return ((float) ix / FlatTiledGraph.getSizeX()) * m_worldSize.x - m_worldSizeHalf.x + cellSizeHalf;
    }

    /**
     * Row 0's centre lies half a cell below 0.75 * height, and higher rows go down.
     */
    private float convertFromNodePosY(int iy) {
        return -((float) iy / FlatTiledGraph.getSizeY()) * m_worldSize.y + m_worldSizeHalf.y - cellSizeHalf;
    }

    private void convertFromNodePos(Vector2 v, FlatTiledGraph.NodePos posi) {
        v.x = convertFromNodePosX(posi.x);
        v.y = convertFromNodePosY(posi.y);
    }
    
    /**
     * Builds 11 colours (0 to 10) once, each at alpha 0.6; 10 falls to getUnitColor's default
     * grey. Any other id gets colour 0.
     */
    public Color getCellColor(int id){
        if(m_colorCell == null){
            m_colorCell = new ArrayList<>();
            for(int i = 0; i<=10; ++i){
                Color c = getUnitColor(i);
                c.a = 0.6f;
                m_colorCell.add(c);
            }
        }
        if(id >= 0 && id < m_colorCell.size()){
            return m_colorCell.get(id);
        } else {
            return m_colorCell.get(0);
        }
    }
    
    /**
     * Returns a new Color on each call, so getCellColor can change its alpha without affecting any
     * other colour.
     */
    public Color getUnitColor(int unitType){
        switch(unitType){
            case 0:{
                return new Color(0.7f, 0.7f, 0.7f, 1);
            }
            case 1:{
                return new Color(0.7f, 0.1f, 0.1f, 1);
            }
            case 2:{
                return new Color(0.1f, 0.1f, 0.7f, 1);
            }
            case 3:{
                return new Color(0.1f, 0.7f, 0.1f, 1);
            }
            case 4:{
                return new Color(0.7f, 0.1f, 0.7f, 1);
            }
            case 5:{
                return new Color(0.7f, 0.7f, 0.1f, 1);
            }
            case 6:{
                return new Color(0.1f, 0.7f, 0.7f, 1);
            }
            case 7:{
                return new Color(0.7f, 0.4f, 0.2f, 1);
            }
            case 8:{
                return new Color(0.5f, 0.9f, 0.4f, 1);
            }
            case 9:{
                return new Color(0.3f, 0.4f, 0.9f, 1);
            }
            default:
                return new Color(0.7f, 0.7f, 0.7f, 1);
        }
    }
    
    /**
     * One queued search; findPath copies the positions into its own vectors.
     */
    private static class PathRequest {
        Vector2 startPos;
        Vector2 targetPos;
        int playerIdStart;
        int playerIdEnd;
    }

    /**
     * arrayActiveObj is present only when updActiveObj is true.
     */
    private static class MapSnapshot {
        Map<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> arrayUnit;
        ArrayList<ObjectState> arrayActiveObj;
        boolean updActiveObj;
    }

    private static class ObjectState {
        int playerId;
        ArrayList<FixtureState> fixtures = new ArrayList<>();
    }

    /**
     * posX and posY are the fixture's world centre; flagOther comes from the fixture's UserData
     * flag and selects the 2000-offset key.
     */
    private static class FixtureState {
        float radius;
        float posX;
        float posY;
        boolean flagOther;
    }
}
