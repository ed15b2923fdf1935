/*
 * A node of the flat grid, whose index is derived from its coordinates.
 */
package org.valrevo.ai.flat;

import org.valrevo.ai.TiledItemId;
import org.valrevo.ai.TiledNode;

public class FlatTiledNode extends TiledNode<FlatTiledNode> {

	public FlatTiledNode(int x, int y, int type, int connectionCapacity) {
		this(x, y, new TiledItemId(type), connectionCapacity);
	}

	public FlatTiledNode(int x, int y, TiledItemId id, int connectionCapacity) {
		super(x, y, id, connectionCapacity);
	}

	// Column by column, the same order as FlatTiledGraph.getNode
	@Override
	public int getIndex() {
		// With sizeY 10, cell (3,4) gets index 3 × 10 + 4 = 34.
		return x * FlatTiledGraph.getSizeY() + y;
	}
}
