/*
 * Strips true pixels from a 2D grid in place, repeating until a whole pass removes none. Each pass
 * has two subiterations that test different neighbour triples. Deletable pixels are marked in flip
 * and cleared only after the scan, so every decision in a subiteration sees the same grid. Border
 * pixels are never tested, which keeps getNb inside the array.
 */
package obvivo.voxel;

// Topological thinning (skeletonisation) of a boolean pixel grid.
public class PixelThinning {

	boolean[][] grid;

	public void thin(boolean[][] grid) {
		this.grid = grid;
		int nX = grid.length - 1;
		int nY = grid[0].length - 1;
		boolean changed = true;
		boolean[][] flip = new boolean[grid.length][grid[0].length];
		while (changed) {
			// seek
			changed = false;
			for (int x = 1; x < (nX); x++)
				for (int y = 1; y < (nY); y++) {
					// A pixel is removable here only if one of neighbours 0, 2, 4 and one of 2, 4,
					// 6 is unset.
					if ((test(x, y)) && (nOff(x, y, 0, 2, 4))
							&& (nOff(x, y, 2, 4, 6))) {
						changed = true;
						flip[x][y] = true;
					}
				}
			flip(flip);
			for (int x = 1; x < (nX); x++)
				for (int y = 1; y < (nY); y++) {
					if ((test(x, y)) && (nOff(x, y, 0, 2, 6))
							&& (nOff(x, y, 0, 4, 6))) {
						changed = true;
						flip[x][y] = true;
					}
				}
			flip(flip);
		}
	}

	void flip(boolean[][] flip) {
		for (int x = 0; x < flip.length; x++)
			for (int y = 1; y < flip[0].length; y++) {
				if (flip[x][y]) {
					grid[x][y] = false;
					flip[x][y] = false;
				}
			}
	}

	boolean test(int x, int y) {
		if (get(x, y) == false)
			return false;
		if (numberOfTransitions(x, y) != 1)
			return false;
		int nT = numberOfBlackNeighbours(x, y);
		// With 0 or 1 set neighbours the pixel is a lone dot or a line end, so it is kept.
		if ((nT < 2) || (nT > 6))
			return false;
		return true;
	}

	boolean get(int x, int y) {
		return grid[x][y];
	}

	boolean getNb(int x, int y, int dir) {
		if (dir == 0)
			return get(x, y + 1); // A
		if (dir == 1)
			return get(x + 1, y + 1); // B
		if (dir == 2)
			return get(x + 1, y); // C
		if (dir == 3)
			return get(x + 1, y - 1); // D
		if (dir == 4)
			return get(x, y - 1); // E
		if (dir == 5)
			return get(x - 1, y - 1); // F
		if (dir == 6)
			return get(x - 1, y); // G
		if (dir == 7)
			return get(x - 1, y + 1); // H
		return true;
	}

	int numberOfBlackNeighbours(int x, int y) {
		int nT = 0;
		for (int i = 0; i < 8; i++)
			if (getNb(x, y, i))
				nT++;
		return nT;
	}

	int numberOfTransitions(int x, int y) {
		int nT = 0;
		for (int i = 0; i < 8; i++) {
			// Wrapping 7 to 0 closes the ring: 1,1,0,0,1,0,0,0 gives two 0-to-1 steps, so test
			// rejects that pixel.
			int next = (i + 1) % 8;
			// counts 0->1 transitions around the neighbourhood
			if ((getNb(x, y, i) == false) && (getNb(x, y, next)))
				nT++;
		}
		return nT;
	}

	boolean nOff(int x, int y, int dir1, int dir2, int dir3) {
		if ((getNb(x, y, dir1)) && (getNb(x, y, dir2)) && (getNb(x, y, dir3)))
			return false;
		return true;
	}
}
