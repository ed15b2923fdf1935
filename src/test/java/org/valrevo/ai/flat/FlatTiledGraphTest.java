/*
 * Checks a flat tile graph driven by A* search and path smoothing. A 5x5 grid with a wall column
 * is searched between two unit cells; the raw path must step only between adjacent cells and avoid
 * the wall. After smoothing, each straight leg is sampled cell by cell to confirm it never crosses
 * the wall. A second test checks that diagonal connections passing a wall cell are left out of the
 * graph.
 */
package org.valrevo.ai.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ai.pfa.PathSmoother;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.valrevo.ai.TiledItemId;
import org.valrevo.ai.TiledManhattanDistance;
import org.valrevo.ai.TiledRaycastCollisionDetector;
import org.valrevo.ai.TiledSmoothableGraphPath;

public class FlatTiledGraphTest {

	/**
	 * Reads the ints as x, y pairs: cells(2, 0, 2, 1) gives (2,0) and (2,1).
	 */
	private static ArrayList<FlatTiledGraph.NodePos> cells(int... xy) {
		ArrayList<FlatTiledGraph.NodePos> list = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2) list.add(new FlatTiledGraph.NodePos(xy[i], xy[i+1]));
		return list;
	}

	/**
	 * Mirrors the walls given to setArrayWall in the first test: x is 2 and y is 0 to 3, leaving
	 * (2,4) open.
	 */
	private static boolean isWall(int x, int y) {
		return x == 2 && y < 4;
	}

	// Units 7 and 8 stand on either side of a wall at x 2 that is open only at y 4
	@Test
	public void findsSmoothedPathAroundWallBetweenUnits() {
		FlatTiledGraph graph = new FlatTiledGraph();
		graph.setSize(5, 5);
		graph.setArrayWall(cells(2, 0, 2, 1, 2, 2, 2, 3));
		Map<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> units = new LinkedHashMap<>();
		units.put(new TiledItemId(0, 7), cells(0, 0));
		units.put(new TiledItemId(0, 8), cells(4, 0));
		// The start and end ids match the second field of the two TiledItemId keys, whose cells
		// (0,0) and (4,0) are the search endpoints.
		graph.init(units);
		graph.setPlayerIdStart(7);
		graph.setPlayerIdEnd(8);

		FlatTiledNode start = graph.getNode(0, 0);
		FlatTiledNode end = graph.getNode(4, 0);
		TiledSmoothableGraphPath<FlatTiledNode> path = new TiledSmoothableGraphPath<>();
		// The false argument turns off the finder's metrics collection.
		IndexedAStarPathFinder<FlatTiledNode> finder = new IndexedAStarPathFinder<>(graph, false);
		assertTrue(finder.searchNodePath(start, end, new TiledManhattanDistance<FlatTiledNode>(), path));

		// The raw count is kept to prove that smoothing then removes nodes.
		int rawCount = path.getCount();
		FlatTiledNode prev = null;
		for (FlatTiledNode n : path) {
			assertFalse(n + " is a wall", isWall(n.x, n.y));
			// Consecutive raw nodes must be 8-neighbours, each differing by at most 1 in x and y.
			if (prev != null) assertTrue(Math.abs(n.x - prev.x) <= 1 && Math.abs(n.y - prev.y) <= 1);
			prev = n;
		}

		PathSmoother<FlatTiledNode, Vector2> smoother = new PathSmoother<>(new TiledRaycastCollisionDetector<>(graph));
		smoother.smoothPath(path);
		// Smoothing must strictly shorten the path while keeping the same first and last node.
		assertTrue(path.getCount() < rawCount);
		assertEquals(start, path.get(0));
		assertEquals(end, path.get(path.getCount() - 1));
		// Every cell on each straight leg stays off the wall
		for (int i = 1; i < path.getCount(); i++) {
			FlatTiledNode a = path.get(i - 1);
			FlatTiledNode b = path.get(i);
			// The longer axis gives the sample count. From (0,0) to (2,4): steps is 4, and s=2
			// gives round(1.0)=1 and round(2.0)=2, the cell (1,2).
			int steps = Math.max(Math.abs(b.x - a.x), Math.abs(b.y - a.y));
			for (int s = 0; s <= steps; s++) {
				int x = Math.round(a.x + (b.x - a.x) * s / (float) steps);
				int y = Math.round(a.y + (b.y - a.y) * s / (float) steps);
				assertFalse("leg " + i + " crosses " + x + "x" + y, isWall(x, y));
			}
		}
	}

	// A diagonal step needs both cells beside it free, so no step cuts the corner of the wall at 1x1
	@Test
	public void diagonalStepsDoNotCutAWallCorner() {
		FlatTiledGraph graph = new FlatTiledGraph();
		graph.setSize(3, 3);
		graph.setArrayWall(cells(1, 1));
		graph.init(new LinkedHashMap<TiledItemId, ArrayList<FlatTiledGraph.NodePos>>());
		// The four orthogonal neighbours of the wall cell (1,1); each may only connect along its
		// own row or column, because every diagonal from them passes beside the wall.
		for (FlatTiledNode n : new FlatTiledNode[]{graph.getNode(1, 0), graph.getNode(0, 1), graph.getNode(2, 1), graph.getNode(1, 2)})
			for (com.badlogic.gdx.ai.pfa.Connection<FlatTiledNode> c : graph.getConnections(n))
				assertTrue(n + " -> " + c.getToNode(), c.getToNode().x == n.x || c.getToNode().y == n.y);
		// (1,0) keeps only (0,0) and (2,0): (1,1) is a wall, and both diagonals (0,1) and (2,1)
		// pass beside it.
		assertEquals(2, graph.getConnections(graph.getNode(1, 0)).size);
	}
}
