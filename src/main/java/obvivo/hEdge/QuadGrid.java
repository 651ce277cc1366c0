/*
 * Uniform res-by-res grid over a rectangle whose Quad cells collect objects, serving as a bucket
 * index for rectangles and points.
 */
package obvivo.hEdge;

import obvivo.primitives.Rect;

public class QuadGrid extends Rect {
	public Quad[][] quads;
	public float dimX, dimY;

	public QuadGrid(float x1, float y1, float x2, float y2, int res) {
		super(x1, y1, x2, y2);
		// Cell size per axis; a 100-wide grid with res 4 has dimX 25.
		dimX = getDimX() / res;
		dimY = getDimY() / res;
		quads = new Quad[res][res];
		for (int x = 0; x < quads.length; x++) {
			for (int y = 0; y < quads[x].length; y++) {
				quads[x][y] = new Quad(x * dimX + x1, y * dimY + y1, (x + 1) * dimX
						+ x1, (y + 1) * dimY + y1);
			}
		}

	}

	public void addObject(Rect r, Object object) {
		addObject(r.x1, r.y1, r.x2, r.y2, object);

	}

	/**
	 * Adds object to every cell from the one holding the low corner through the one holding the
	 * high corner, so it needs x1<=x2 and y1<=y2.
	 */
	public void addObject(float x1, float y1, float x2, float y2, Object object) {
		int ix1 = getXInt(x1);
		int ix2 = getXInt(x2) + 1;
		int iy1 = getYInt(y1);
		int iy2 = getYInt(y2) + 1;
		for (int x = ix1; x < ix2; x++) {
			for (int y = iy1; y < iy2; y++) {
				quads[x][y].objects.add(object);
			}
		}

	}

	public void addObject(float x, float y, Object object) {
		int cX = getXInt(x);
		int cY = getYInt(y);
		quads[cX][cY].objects.add(object);

	}

	/**
	 * Truncates the offset in cell units and clamps only the top end, so the right border maps to
	 * the last cell: x1=0, dimX=25, x=100 gives 4, clamped to 3.
	 */
	public int getXInt(float x) {
		return Math.min((int) ((x - x1) / dimX), quads.length - 1);
	}

	public int getYInt(float y) {
		return Math.min((int) ((y - y1) / dimY), quads[0].length - 1);
	}
}
