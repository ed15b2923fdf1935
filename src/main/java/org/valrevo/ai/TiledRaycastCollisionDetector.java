package org.valrevo.ai;

import com.badlogic.gdx.ai.utils.Collision;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.ai.utils.RaycastCollisionDetector;
import com.badlogic.gdx.math.Vector2;

public class TiledRaycastCollisionDetector<N extends TiledNode<N>> implements RaycastCollisionDetector<Vector2> {
	private final TiledGraph<N> worldMap;

	public TiledRaycastCollisionDetector(TiledGraph<N> _worldMap) {
		worldMap = _worldMap;
	}

	// Walks the cells on the line (Bresenham). Both end cells are path nodes the search already
	// passed, so only the cells between them must be free.
	@Override
	public boolean collides(Ray<Vector2> ray) {
		int x0 = (int) ray.start.x;
		int y0 = (int) ray.start.y;
		int x1 = (int) ray.end.x;
		int y1 = (int) ray.end.y;
		int dx = Math.abs(x1 - x0);
		int dy = -Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;
		int err = dx + dy;
		while (x0 != x1 || y0 != y1) {
			int e2 = 2 * err;
			if (e2 >= dy) {err += dy; x0 += sx;}
			if (e2 <= dx) {err += dx; y0 += sy;}
			if ((x0 != x1 || y0 != y1) && worldMap.getNode(x0, y0).id.type != 1) return true;
		}
		return false;
	}

	// PathSmoother only asks whether the ray collides
	@Override
	public boolean findCollision(Collision<Vector2> outputCollision, Ray<Vector2> inputRay) {
		throw new UnsupportedOperationException();
	}
}
