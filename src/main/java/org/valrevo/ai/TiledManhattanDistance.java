/*
 * A* estimate in grid steps; for example, (1,2) to (4,0) gives 3 + 2 = 5.
 */
package org.valrevo.ai;

import com.badlogic.gdx.ai.pfa.Heuristic;

public class TiledManhattanDistance<N extends TiledNode<N>> implements Heuristic<N> {

	@Override
	public float estimate(N node, N endNode) {
		return Math.abs(endNode.x - node.x) + Math.abs(endNode.y - node.y);
	}
}
