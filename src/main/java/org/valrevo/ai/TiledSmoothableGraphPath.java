/*
 * A path of grid nodes that the path smoother reads as positions and shortens in place by swapping
 * and truncating nodes.
 */
package org.valrevo.ai;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.SmoothableGraphPath;
import com.badlogic.gdx.math.Vector2;

public class TiledSmoothableGraphPath<N extends TiledNode<N>> extends DefaultGraphPath<N> implements SmoothableGraphPath<N, Vector2> {

	private final Vector2 tmpPosition = new Vector2();

	// The returned vector is reused by the next call
	@Override
	public Vector2 getNodePosition(int index) {
		N node = nodes.get(index);
		// Integer cell coordinates are widened to float; the raycast detector casts them back to
		// cells.
		return tmpPosition.set(node.x, node.y);
	}

	@Override
	public void swapNodes(int index1, int index2) {
		nodes.swap(index1, index2);
	}

	@Override
	public void truncatePath(int newLength) {
		nodes.truncate(newLength);
	}
}
