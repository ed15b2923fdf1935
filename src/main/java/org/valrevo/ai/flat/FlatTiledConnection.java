/*
 * An edge between two neighbouring cells of the flat grid.
 */
package org.valrevo.ai.flat;

import com.badlogic.gdx.ai.pfa.DefaultConnection;

public class FlatTiledConnection extends DefaultConnection<FlatTiledNode> {
	static final float COST_DIAGONAL = (float) Math.sqrt(2);

	public FlatTiledConnection(FlatTiledGraph worldMap, FlatTiledNode fromNode, FlatTiledNode toNode) {
		super(fromNode, toNode);
	}

	@Override
	public float getCost() {
		// A move that changes both x and y is diagonal and costs √2 ≈ 1.414; a straight move costs
		// 1.
		return (fromNode.x != toNode.x && fromNode.y != toNode.y) ? COST_DIAGONAL : 1;
	}
}
