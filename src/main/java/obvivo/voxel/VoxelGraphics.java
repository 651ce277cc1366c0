/*
 * Burns shapes into a voxel grid rather than pixels, by overriding Processing's PGraphics drawing
 * calls. Transform calls change currentMatrix, and vertex and line apply it to coordinates before
 * they rasterize. The fill methods take raw grid coordinates and ignore the matrix. A shape is
 * recorded in three steps: beginShape creates the point list, vertex appends transformed points,
 * and endShape splits them by shapeMode into triangles and segments. Most fill methods bound their
 * work with a box padded by the radius plus one and clamped to the grid, then test each cell
 * against the primitive.
 */
package obvivo.voxel;

import obvivo.primitives.Box;
import obvivo.primitives.Cone;
import obvivo.primitives.Cylinder;
import obvivo.primitives.Line;
import obvivo.primitives.TrianglePreCalc;

import java.util.ArrayList;

import processing.core.PGraphics;
import processing.core.PMatrix3D;
import processing.core.PVector;

public class VoxelGraphics extends PGraphics {
	/**
	 * Every voxel write ends up here, and values are stored as floats.
	 */
	public VoxelSpace grid;
	public void set(int x, int y, int z, float value) {
		grid.set(x, y, z, value);
	}
	/**
	 * Slot 0 holds the same object as currentMatrix, so transforms applied before any push change
	 * slot 0 in place. pushMatrix then copies that slot.
	 */
	public VoxelGraphics(int nX, int nY, int nZ) {
		grid = new VoxelSpace(nX,nY,nZ);
		matrixStack[0] = currentMatrix;
	}
	/**
	 * fillColor and strokeColor default to 1, which equals BLACK. The int value is widened to a
	 * float when it is written into the grid.
	 */
	public static final int WHITE=0, BLACK=1;
	public int fillColor = 1;
	public int strokeColor = 1;
	/**
	 * fillWidth is the distance threshold for triangle fills and strokeWidth is the segment
	 * radius. A value of 0 or below disables the fill in the nine-argument fillTriangle and the
	 * stroke in writeSegment.
	 */
	public float fillWidth = 1, strokeWidth = 1;

	/**
	 * matrixId indexes the top of the stack. With 32 slots, at most 31 nested pushes fit, and one
	 * more throws ArrayIndexOutOfBoundsException, as does a pop at depth 0.
	 */
	int matrixId = 0;
	PMatrix3D[] matrixStack = new PMatrix3D[32];

	PMatrix3D currentMatrix = new PMatrix3D();

	// shape mode used when none is given and after each endShape
	public static final int defMode = 8;

	/**
	 * The slot below still holds the matrix from before the matching push, because pushMatrix
	 * handed a copy to the caller. Restoring it discards every transform made since.
	 */
	public void popMatrix() {
		matrixId--;
		currentMatrix = matrixStack[matrixId];
	}

	public void pushMatrix() {
		// Copies the current top so that later transforms change only the new slot.
		currentMatrix = matrixStack[matrixId].get();
		matrixId++;
		matrixStack[matrixId] = currentMatrix;
	}

	/**
	 * Like every transform here, this multiplies into currentMatrix. It affects only vertices and
	 * lines issued afterwards.
	 */
	public void rotate(float angle, float x, float y, float z) {
		currentMatrix.rotate(angle, x, y, z);
	}

	/**
	 * PMatrix3D rotates about the z axis for the single-angle form.
	 */
	public void rotate(float angle) {
		currentMatrix.rotate(angle);
	}

	public void rotateX(float angle) {
		currentMatrix.rotateX(angle);
	}

	public void rotateY(float angle) {
		currentMatrix.rotateY(angle);
	}

	public void rotateZ(float angle) {
		currentMatrix.rotateZ(angle);
	}

	public void scale(float x, float y, float z) {
		currentMatrix.scale(x, y, z);
	}

	public void scale(float x, float y) {
		currentMatrix.scale(x, y);
	}

	public void scale(float s) {
		currentMatrix.scale(s);
	}

	public void translate(float x, float y, float z) {
		currentMatrix.translate(x, y, z);
	}

	/**
	 * Leaves z unchanged.
	 */
	public void translate(float x, float y) {
		currentMatrix.translate(x, y);
	}

	//////////////////////////////////////////////////////
	// FUNCTIONS
	//////////////////////////////////////////////////////
	public void fillSphere(float cx, float cy, float cz, float r, float value) {
		float rq = r * r;
		// The bounds go one cell below and two above the truncated extent, which absorbs the
		// truncation and the exclusive upper bound. They are clamped to the grid. For cx=5 and
		// r=2, x runs 2..8.
		int x1 = Math.max(0, (int) (cx - r - 1));
		int x2 = Math.min(grid.nX, (int) (cx + r + 2));
		int y1 = Math.max(0, (int) (cy - r - 1));
		int y2 = Math.min(grid.nY, (int) (cy + r + 2));
		int z1 = Math.max(0, (int) (cz - r - 1));
		int z2 = Math.min(grid.nZ, (int) (cz + r + 2));
		for (int x = x1; x < x2; x++)
			for (int y = y1; y < y2; y++)
				for (int z = z1; z < z2; z++) {
					float dX = cx - x;
					float dY = cy - y;
					float dZ = cz - z;
					// The test is strict, on integer cell coordinates. For cx=5 and r=2 along one
					// axis, only x=4, 5 and 6 pass, since dX=2 gives 4, which is not below 4.
					if (dX * dX + dY * dY + dZ * dZ < rq) {
						set(x, y, z, value);
					}
				}

	}

	/**
	 * Fills a cone or frustum along z, one disc per integer layer. The layers run from the
	 * truncated lower end up to, but not including, the truncated upper end.
	 */
	public void fillConeZ(float cx, float cy, float z1, float z2, float r1, float r2, float value) {
		float dZ = z2 - z1;
		float dR = r2 - r1;
		// When z1 and z2 truncate to the same integer the loop runs zero times, so the division by
		// dZ is never reached.
		int zS = (int) Math.min(z1, z2);
		int zE = (int) Math.max(z1, z2);
		for (int z = zS; z < zE; z++) {
			// Linear radius interpolation works with the ends in either order. For z1=10, z2=0,
			// r1=0 and r2=4 at z=5: (5-10)*4/(-10)=2.
			float r = ((z - z1) * dR / dZ) + r1;
			float rq = r * r;
			for (int x = (int) (cx - r - 1); x < (int) (cx + r + 2); x++)
				for (int y = (int) (cy - r - 1); y < (int) (cy + r + 2); y++) {
					float dX = cx - x;
					float dY = cy - y;
					if (dX * dX + dY * dY < rq) {
						set(x, y, z, value);
					}
				}
		}
	}

	/**
	 * Same as fillConeZ with the axis of the cone along y and the discs lying in x and z.
	 */
	public void fillConeY(float cx, float cz, float y1, float y2, float r1, float r2, float value) {
		float dY = y2 - y1;
		float dR = r2 - r1;
		int yS = (int) Math.min(y1, y2);
		int yE = (int) Math.max(y1, y2);
		for (int y = yS; y < yE; y++) {
			float r = ((y - y1) * dR / dY) + r1;
			float rq = r * r;
			for (int x = (int) (cx - r - 1); x < (int) (cx + r + 2); x++)
				for (int z = (int) (cz - r - 1); z < (int) (cz + r + 2); z++) {
					float dX = cx - x;
					float dZ = cz - z;
					if (dX * dX + dZ * dZ < rq) {
						set(x, y, z, value);
					}
				}
		}
	}

	/**
	 * Same as fillConeZ with the axis of the cone along x and the discs lying in y and z.
	 */
	public void fillConeX(float cy, float cz, float x1, float x2, float r1, float r2, float value) {
		float dX = x2 - x1;
		float dR = r2 - r1;
		int xS = (int) Math.min(x1, x2);
		int xE = (int) Math.max(x1, x2);
		for (int x = xS; x < xE; x++) {
			float r = ((x - x1) * dR / dX) + r1;
			float rq = r * r;
			for (int y = (int) (cy - r - 1); y < (int) (cy + r + 2); y++)
				for (int z = (int) (cz - r - 1); z < (int) (cz + r + 2); z++) {
					float dY = cy - y;
					float dZ = cz - z;
					if (dY * dY + dZ * dZ < rq) {
						set(x, y, z, value);
					}
				}
		}
	}

	/**
	 * Writes all six outer faces. Edges and corners are written more than once with the same
	 * value, and if a dimension is 1 both of its faces are the same layer.
	 */
	public void fillBorder(float value) {
		for (int x = 0; x < grid.nX; x++)
			for (int y = 0; y < grid.nY; y++) {
				set(x, y, 0, value);
				set(x, y, grid.nZ - 1, value);
			}
		for (int z = 0; z < grid.nZ; z++)
			for (int y = 0; y < grid.nY; y++) {
				set(0, y, z, value);
				set(grid.nX - 1, y, z, value);
			}
		for (int z = 0; z < grid.nZ; z++)
			for (int x = 0; x < grid.nX; x++) {
				set(x, 0, z, value);
				set(x, grid.nY - 1, z, value);
			}
	}

	/**
	 * Tests distToLine, where fillSegment tests distToSeg, and speeds the scan up with a two-level
	 * search.
	 */
	public void fillLine(float x1, float y1, float z1, float x2, float y2, float z2, float r1, float value) {
		float r = r1;
		Box b3d = new Box();
		b3d.addPoint(x1, y1, z1);
		b3d.addPoint(x2, y2, z2);
		b3d.offset(r1 + 1);

		int nX = grid.nX;
		int nY = grid.nY;
		int nZ = grid.nZ;
		Line line = new Line(x1, y1, z1, x2, y2, z2);
		int ix1 = (int) Math.max(0, b3d.x1);
		int iy1 = (int) Math.max(0, b3d.y1);
		int iz1 = (int) Math.max(0, b3d.z1);
		int ix2 = (int) Math.min(nX, b3d.x2);
		int iy2 = (int) Math.min(nY, b3d.y2);
		int iz2 = (int) Math.min(nZ, b3d.z2);

		// coarse pass over cell centres, fine pass only in cells near the line
		int step = 8;
		// The coarse centres sit at 4, 12, 20 and so on. Each is tested against a block of 12
		// cells, from centre-4 up to centre+8 exclusive, so neighbouring blocks overlap by 4.
		int hStep = 4;
		for (int x = hStep; x < nX + hStep; x += step)
			for (int y = hStep; y < nY + hStep; y += step)
				for (int z = hStep; z < nZ + hStep; z += step) {
					// Every cell lies within 4 of some centre on each axis, so it is at most about
					// 6.93 from that centre. A cell within r of the line therefore has a centre
					// within r+8 and is never skipped.
					if (line.distToLine(x, y, z) < r + step) {
						// The fine loops are clipped to the padded box, while the coarse loops
						// cover the whole grid.
						for (int xS = Math.max(ix1, x - hStep); xS < Math.min(ix2, x + step); xS++)
							for (int yS = Math.max(iy1, y - hStep); yS < Math.min(iy2, y + step); yS++)
								for (int zS = Math.max(iz1, z - hStep); zS < Math.min(iz2, z + step); zS++) {
									if (line.distToLine(xS, yS, zS) < r) {
										set(xS, yS, zS, value);
									}
								}
					}

				}

	}

	/**
	 * Fills a cylinder along z with an integer centre. It scans every x and y of the grid and the
	 * z range from z1 up to, but not including, z2.
	 */
	public void setValueCylinder(int cx, int cy, int z1, int z2, float r, float value) {
		float rq = r * r;

		for (int x = 0; x < grid.nX; x++)
			for (int y = 0; y < grid.nY; y++)
				for (int z = z1; z < z2; z++) {
					int dX = cx - x;
					int dY = cy - y;
					if (dX * dX + dY * dY < rq) {
						set(x, y, z, value);
					}
				}

	}

	/**
	 * The padding r1+1 keeps every cell inside the cylinder within the scanned box.
	 */
	public void fillCylinder(float x1, float y1, float z1, float x2, float y2, float z2, float r1, float value) {
		Box b3d = new Box();
		b3d.addPoint(x1, y1, z1);
		b3d.addPoint(x2, y2, z2);
		b3d.offset(r1 + 1);
		Cylinder cylinder = new Cylinder(x1, y1, z1, x2, y2, z2, r1);
		int ix1 = (int) Math.max(0, b3d.x1);
		int iy1 = (int) Math.max(0, b3d.y1);
		int iz1 = (int) Math.max(0, b3d.z1);
		int ix2 = (int) Math.min(grid.nX, b3d.x2);
		int iy2 = (int) Math.min(grid.nY, b3d.y2);
		int iz2 = (int) Math.min(grid.nZ, b3d.z2);
		for (int x = ix1; x < ix2; x++)
			for (int y = iy1; y < iy2; y++)
				for (int z = iz1; z < iz2; z++) {
					if (cylinder.isInside(x, y, z)) {
						set(x, y, z, value);
					}
				}

	}

	public void fillCone(float x1, float y1, float z1, float x2, float y2, float z2, float r1, float r2,
			float value) {
		Box b3d = new Box();
		b3d.addPoint(x1, y1, z1);
		b3d.addPoint(x2, y2, z2);
		// Pads by the larger of the two radii so the box covers both end caps.
		b3d.offset(Math.max(r1, r2) + 1);
		Cone cone = new Cone(x1, y1, z1, x2, y2, z2, r1, r2);
		int ix1 = (int) Math.max(0, b3d.x1);
		int iy1 = (int) Math.max(0, b3d.y1);
		int iz1 = (int) Math.max(0, b3d.z1);
		int ix2 = (int) Math.min(grid.nX, b3d.x2);
		int iy2 = (int) Math.min(grid.nY, b3d.y2);
		int iz2 = (int) Math.min(grid.nZ, b3d.z2);
		for (int x = ix1; x < ix2; x++)
			for (int y = iy1; y < iy2; y++)
				for (int z = iz1; z < iz2; z++) {
					if (cone.isInside(x, y, z)) {
						set(x, y, z, value);
					}
				}

	}

	/**
	 * Sorting each pair lets the corners be passed in any order. The upper bounds are exclusive,
	 * so fillBox(0,0,0,2,2,2) fills 8 cells, and a box that is zero-wide on any axis fills
	 * nothing.
	 */
	public void fillBox(float x1, float y1, float z1, float x2, float y2, float z2, float value) {
		int ix1 = (int) Math.min(x1, x2);
		int ix2 = (int) Math.max(x1, x2);
		int iy1 = (int) Math.min(y1, y2);
		int iy2 = (int) Math.max(y1, y2);
		int iz1 = (int) Math.min(z1, z2);
		int iz2 = (int) Math.max(z1, z2);

		ix1 = Math.max(0, ix1);
		iy1 = Math.max(0, iy1);
		iz1 = Math.max(0, iz1);
		ix2 = Math.min(grid.nX, ix2);
		iy2 = Math.min(grid.nY, iy2);
		iz2 = Math.min(grid.nZ, iz2);
		
		for (int x = ix1; x < ix2; x++)
			for (int y = iy1; y < iy2; y++)
				for (int z = iz1; z < iz2; z++) {
					set(x, y, z, value);
				}
	}

	/**
	 * Voxelizes a triangle as a slab around it. A cell is set only when both its distance to the
	 * triangle's plane and its distance to the triangle are below d.
	 */
	public void fillTriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
			float d, float value) {
		TrianglePreCalc tri = new TrianglePreCalc(x1, y1, z1, x2, y2, z2, x3, y3, z3);
		Box b3d = new Box();
		b3d.addPoint(x1, y1, z1);
		b3d.addPoint(x2, y2, z2);
		b3d.addPoint(x3, y3, z3);
		b3d.offset(d + 1);

		int ix1 = (int) Math.max(0, b3d.x1);
		int iy1 = (int) Math.max(0, b3d.y1);
		int iz1 = (int) Math.max(0, b3d.z1);
		int ix2 = (int) Math.min(grid.nX, b3d.x2);
		int iy2 = (int) Math.min(grid.nY, b3d.y2);
		int iz2 = (int) Math.min(grid.nZ, b3d.z2);

		for (int x = ix1; x < ix2; x++)
			for (int y = iy1; y < iy2; y++)
				for (int z = iz1; z < iz2; z++) {
					// The plane test runs first, and && skips getDistance when it fails.
					if (tri.getDistancePlane(x, y, z) < d && tri.getDistance(x, y, z) < d) {
						set(x, y, z, value);
					}
				}
	}

	/**
	 * Used by line and the stroke code. The radius is the stroke width and each cell is tested
	 * against distToSeg.
	 */
	public void fillSegment(float x1, float y1, float z1, float x2, float y2, float z2, float r1, float value) {
		Box b3d = new Box();
		b3d.addPoint(x1, y1, z1);
		b3d.addPoint(x2, y2, z2);
		b3d.offset(r1 + 1);

		Line line = new Line(x1, y1, z1, x2, y2, z2);
		int ix1 = (int) Math.max(0, b3d.x1);
		int iy1 = (int) Math.max(0, b3d.y1);
		int iz1 = (int) Math.max(0, b3d.z1);
		int ix2 = (int) Math.min(grid.nX, b3d.x2);
		int iy2 = (int) Math.min(grid.nY, b3d.y2);
		int iz2 = (int) Math.min(grid.nZ, b3d.z2);

		for (int x = ix1; x < ix2; x++)
			for (int y = iy1; y < iy2; y++)
				for (int z = iz1; z < iz2; z++) {
					if (line.distToSeg(x, y, z) < r1) {
						grid.set(x, y, z, value);
					}
				}

	}

	/**
	 * Both endpoints are transformed by currentMatrix at call time. The segment is then drawn with
	 * strokeWidth as its radius and strokeColor as its value.
	 */
	public void line(float x1, float y1, float z1, float x2, float y2, float z2) {
		PVector v1 = new PVector(x1, y1, z1);
		PVector v2 = new PVector(x2, y2, z2);
		currentMatrix.mult(v1, v1);
		currentMatrix.mult(v2, v2);
		fillSegment(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, strokeWidth, strokeColor);
	}
	
	public void line(float x1, float y1, float x2, float y2) {
		// A 2D line lies in the z=0 plane before the transform.
		line(x1, y1, 0, x2, y2, 0);
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public float getFillWidth() {
		return fillWidth;
	}

	public void setFillWidth(float fillWidth) {
		this.fillWidth = fillWidth;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Used by shape filling. Its points are already transformed, and it draws with fillWidth and
	 * fillColor, skipping the fill entirely when fillWidth is 0 or less.
	 */
	public void fillTriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3,
			float z3) {
		if (fillWidth > 0) {
			TrianglePreCalc tri = new TrianglePreCalc(x1, y1, z1, x2, y2, z2, x3, y3, z3);
			Box b3d = new Box();
			b3d.addPoint(x1, y1, z1);
			b3d.addPoint(x2, y2, z2);
			b3d.addPoint(x3, y3, z3);
			b3d.offset(fillWidth + 1);

			int ix1 = (int) Math.max(0, b3d.x1);
			int iy1 = (int) Math.max(0, b3d.y1);
			int iz1 = (int) Math.max(0, b3d.z1);
			int ix2 = (int) Math.min(grid.nX, b3d.x2);
			int iy2 = (int) Math.min(grid.nY, b3d.y2);
			int iz2 = (int) Math.min(grid.nZ, b3d.z2);

			for (int x = ix1; x < ix2; x++)
				for (int y = iy1; y < iy2; y++)
					for (int z = iz1; z < iz2; z++) {
						if (tri.getDistancePlane(x, y, z) < fillWidth && tri.getDistance(x, y, z) < fillWidth) {
							grid.set(x, y, z, fillColor);
						}
					}
		}
	}

	/**
	 * Indices refer to points in the current shape.
	 */
	private void writeSegment(int i1, int i2) {
		PVector v1 = points.get(i1);
		PVector v2 = points.get(i2);
		if (strokeWidth > 0)
			fillSegment(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, strokeWidth, strokeColor);
	}

	/**
	 * Transformed vertices of the current shape. It stays null until beginShape, so vertex must
	 * not be called before it.
	 */
	ArrayList<PVector> points;
	int id;

	/**
	 * True only while endShape(CLOSE) runs, and only the polygon branch reads it.
	 */
	boolean doClose = false;

	/**
	 * Splits the quad along the diagonal from v1 to v3 into two triangles. It strokes only the
	 * four outer edges, not that diagonal.
	 */
	private void writeFace(int i1, int i2, int i3, int i4) {
		PVector v1 = points.get(i1);
		PVector v2 = points.get(i2);
		PVector v3 = points.get(i3);
		PVector v4 = points.get(i4);

		fillTriangle(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, v3.x, v3.y, v3.z);
		fillTriangle(v3.x, v3.y, v3.z, v4.x, v4.y, v4.z, v1.x, v1.y, v1.z);

		writeSegment(i1, i2);
		writeSegment(i2, i3);
		writeSegment(i3, i4);
		writeSegment(i4, i1);
	}

	private void writeFace(int i1, int i2, int i3) {
		PVector v1 = points.get(i1);
		PVector v2 = points.get(i2);
		PVector v3 = points.get(i3);
		fillTriangle(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, v3.x, v3.y, v3.z);
		writeSegment(i1, i2);
		writeSegment(i2, i3);
		writeSegment(i3, i1);
	}

	/**
	 * Scratch buffers reused by every writeVertex call, so each vertex allocates only its PVector.
	 */
	float[] source = new float[3];
	float[] target = new float[3];

	private void writeVertex(float x, float y, float z) {
		source[0] = x;
		source[1] = y;
		source[2] = z;
		// Uses the matrix current at this call, so a transform between two vertex calls affects
		// only the later vertices.
		currentMatrix.mult(source, target);
		points.add(new PVector(target[0], target[1], target[2]));
	}

	public void vertex(float x, float y, float z) {
		writeVertex(x, y, z);
	}

	public void vertex(float x, float y) {
		vertex(x, y, 0);
	}

	public void sphere(float r) {
		super.sphere(r);
	}

	/**
	 * A new list discards any vertices left from an earlier shape.
	 */
	public void beginShape(int mode) {
		shapeMode = mode;
		points = new ArrayList<PVector>();
	}

	public void beginShape() {
		shapeMode = defMode;
		points = new ArrayList<PVector>();
	}

	public void endShape(int close) {
		// doClose is cleared again right after endShape() returns.
		if (close == CLOSE)
			doClose = true;
		endShape();
		doClose = false;
	}

	boolean doShape = true;

	public void endShape() {
		switch (shapeMode) {
		case TRIANGLE_FAN:
			// fan around the first vertex
			for (int i = 1; i < points.size() - 1; i++) {
				writeFace(0, i, i + 1);
			}
			break;
		case TRIANGLE_STRIP:

			// each vertex from the third on forms a triangle with the two before it,
			// winding alternates from one triangle to the next

			for (int i = 2; i < points.size(); i++) {
				// With 4 points this writes faces (2,1,0) and then (3,1,2).
				if (i % 2 == 0)
					writeFace(i, i - 1, i - 2);
				else
					writeFace(i, i - 2, i - 1);
			}

			// Only this branch empties the list; the others keep it until the next beginShape.
			points = new ArrayList<PVector>();

			break;
		case LINES:
			// each pair of vertices is one segment
			for (int i = 0; i < points.size() - 1; i += 2) {
				writeSegment(i, i + 1);
			}
			break;
		case QUADS: {

			// Groups of four; with 7 points only (0,1,2,3) is written.
			for (int i = 0; i < points.size() - 3; i += 4) {
				writeFace(i, i + 1, i + 2, i + 3);

			}

			break;
		}
		case QUAD_STRIP:
			System.out.println("quad_strip");
			// each new pair of vertices forms a quad with the previous pair

			for (int i = 0; i < points.size() - 2; i += 2) {
				// The index order i, i+1, i+3, i+2 walks around the quad instead of across it.
				// With 6 points this writes (0,1,3,2) and then (2,3,5,4).
				writeFace(i, i + 1, i + 3, i + 2);

			}


			break;

		default:
			// a polygon, filled as a fan around its first vertex, stroked along its outline
			for (int i = 1; i < points.size() - 1; i++) {
				PVector v1 = points.get(0);
				PVector v2 = points.get(i);
				PVector v3 = points.get(i + 1);
				fillTriangle(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, v3.x, v3.y, v3.z);
			}
			for (int i = 0; i < points.size() - 1; i++) {
				writeSegment(i, i + 1);
			}
			// The closing edge from the last vertex back to the first is drawn only for
			// endShape(CLOSE).
			if (doClose)
				writeSegment(points.size() - 1, 0);
			break;
		case TRIANGLES:
			// Groups of three; leftover vertices are ignored.
			for (int i = 0; i < points.size() - 2; i += 3) {
				writeFace(i, i + 1, i + 2);
			}
			break;
		}

		// Resets the mode, so the shape just drawn does not carry its mode into a later endShape.
		shapeMode = defMode;

	}
}
