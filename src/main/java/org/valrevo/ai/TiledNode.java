/*
 * A grid cell for libGDX indexed pathfinding. It holds fixed coordinates and contents, plus an
 * outgoing connection list that the graph fills.
 */
package org.valrevo.ai;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

public abstract class TiledNode<N extends TiledNode<N>> {
	public final int x;
	public final int y;
	public final TiledItemId id;
	/**
	 * The capacity is only a starting size; the Array grows past it.
	 */
	protected Array<Connection<N>> connections;

	public TiledNode(int _x, int _y, TiledItemId _id, int connectionCapacity) {
		x = _x;
		y = _y;
		id = _id;
		connections = new Array<Connection<N>>(connectionCapacity);
	}

	public abstract int getIndex();

	public Array<Connection<N>> getConnections() {
		return connections;
	}
}
