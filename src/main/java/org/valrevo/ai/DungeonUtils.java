package org.valrevo.ai;

public class DungeonUtils {

	/**
	 * Returns cell types indexed [x][y]: one room of free cells (1) closed by a border of walls
	 * (2). The room fills the grid, so only the grid size is used.
	 */
	public static int[][] generate(int sizeX, int sizeY, int minSize, int maxSize, int genParam3, int genParam4) {
		int[][] map = new int[sizeX][sizeY];
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				boolean border = x == 0 || y == 0 || x == sizeX-1 || y == sizeY-1;
				map[x][y] = border ? 2 : 1;
			}
		}
		return map;
	}
}
