/*
 * Contract for a grid pathfinding graph: init builds the nodes, which are then found by cell or by
 * index.
 */
package org.valrevo.ai;

import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;

public interface TiledGraph<N extends TiledNode<N>> extends IndexedGraph<N> {

	public void init(int minSize, int maxSize, int genParam3, int genParam4);

	public N getNode(int x, int y);

	public N getNode(int index);
}
