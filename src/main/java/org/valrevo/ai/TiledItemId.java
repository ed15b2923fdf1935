package org.valrevo.ai;

/**
 * What a grid cell holds: type 1 free, 2 wall, 3 item, 4 active object, and the id of its owner.
 * Used as a map key by id alone, because FlatTiledGraph.init changes type while the key is in a map.
 */
public class TiledItemId {
	public int type;
	public int id;

	// Plain cells belong to no player, so -1 matches no start or end id
	public TiledItemId(int _type) {
		this(_type, -1);
	}

	public TiledItemId(int _type, int _id) {
		type = _type;
		id = _id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TiledItemId && ((TiledItemId) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
