/*
 * Stores a dense 3D boolean grid in one flat array, using the same x-slowest, z-fastest index
 * layout as AbstractGrid. Plain get and set trust their arguments. The Checked variants test the
 * bounds first and report false when a cell lies outside.
 */
package obvivo.voxel;

public class BooleanGrid {

	public int nX;

	public int nY;

	public int nZ;

	public int nYZ;

	public int n;

	public boolean[] arr;

	public BooleanGrid(int nX, int nY, int nZ) {
		this.nX = nX;
		this.nY = nY;
		this.nZ = nZ;
		this.nYZ = nY * nZ;
		this.n = nX * nY * nZ;
		// Every cell starts false, since Java zero-fills new arrays.
		this.arr = new boolean[n];
	}

	public int getIndex(int x, int y, int z) {
		return x * nYZ + y * nZ + z;
	}

	// important - these allow you to use the abstract classes layout in the
	// lookup
	public int getX(int index) {
		return index / nYZ;
	}

	public int getY(int index) {
		return (index / nZ) % nY;

	}

	public int getZ(int index) {
		return index % nZ;
	}

	// simple
	public void set(boolean object, int index) {
		// There is no bounds check, so an index outside 0..n-1 throws
		// ArrayIndexOutOfBoundsException.
		arr[index] = object;
	}

	public boolean get(int index) {
		return arr[index];
	}

	// complex, but fast
	public boolean get(int x, int y, int z) {
		int index = getIndex(x, y, z);
		return arr[index];
	}

	public boolean getChecked(int x, int y, int z) {
		if (isInside(x, y, z)) {
			int index = getIndex(x, y, z);
			return arr[index];
		}
		return false;
	}

	// inefficient
	public boolean setChecked(boolean object, int x, int y, int z) {
		if (isInside(x, y, z)) {
			set(object, x, y, z);
			return true;
		}
		return false;
	}

	// complex, but fast
	public void set(boolean object, int x, int y, int z) {
		int index = getIndex(x, y, z);
		arr[index] = object;
	}

	/**
	 * CHECK FOR INTERSECTIONS
	 */

	public boolean isInside(int x, int y, int z) {
		// Each axis is valid from 0 to its count minus one, inclusive.
		if (!(x < 0 || x > nX - 1)) {
			if (!(y < 0 || y > nY - 1)) {
				if (!(z < 0 || z > nZ - 1)) {
					return true;
				}
			}
		}
		return false;
	}

}
