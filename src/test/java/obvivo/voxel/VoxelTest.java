/*
 * Exercises the voxel package with JUnit 5 by building small grids, meshes or plain arrays,
 * running one family of operations on them and checking chosen cells against values worked out by
 * hand. The families are plane streaming and merging, mesh distance and binary scans, depth and
 * label propagation, reach fills, traffic distances, line of sight, thinning, blur, linear
 * resampling, graphics fills and shapes, and typed grids. Tests share only the read-only box
 * constants and the injected temporary directory, so they can run in any order.
 */
package obvivo.voxel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvivo.mesh.Mesh;
import obvivo.mesh.MeshFactory;
import processing.core.PConstants;
import processing.core.PVector;

class VoxelTest {

	/**
	 * JUnit injects a temporary directory here; the stream test writes all its plane files under
	 * it so nothing is left behind.
	 */
	@TempDir
	Path dir;

	// a closed box of 12 triangles, its diagonals missing the integer columns
	static final float[] BX = { 0.6f, 0.6f, 0.6f, 0.6f, 3.3f, 3.3f, 3.3f, 3.3f };
	/**
	 * Corner k is (BX[k], BY[k], BZ[k]): bit 4 of k picks the high x, bit 2 the high y and bit 1
	 * the high z, so the box spans x 0.6 to 3.3, y 0.4 to 3.6 and z 0.5 to 3.5.
	 */
	static final float[] BY = { 0.4f, 0.4f, 3.6f, 3.6f, 0.4f, 0.4f, 3.6f, 3.6f };
	static final float[] BZ = { 0.5f, 3.5f, 0.5f, 3.5f, 0.5f, 3.5f, 0.5f, 3.5f };
	/**
	 * Index triples, two per face, in the order low z, high z, low x, high x, low y, high y.
	 */
	static final int[] BOX = { 0, 4, 6, 0, 6, 2, 1, 5, 7, 1, 7, 3, 0, 2, 3, 0, 3, 1, 4, 6, 7, 4, 7, 5, 0, 1, 5, 0, 5, 4,
			2, 3, 7, 2, 7, 6 };

	@Test
	void streamPlanesRoundTripAndMerge() {
		VoxelSpace hd = new VoxelSpace(3, 4, 2);
		hd.x1 = 10;
		hd.y1 = 20;
		hd.z1 = 30;
		hd.dim = 0.5f;
		VoxelStream stream = new VoxelStream(dir + "/a", hd, null);
		stream.createPlanes();
		VoxelSpace grid = new VoxelSpace(3, 4, 2);
		grid.y1 = 20;
		grid.dim = 0.5f;
		// Each cell holds its own index, so any cell moved between planes on the round trip shows
		// up as a mismatch.
		for (int i = 0; i < grid.n; i++) grid.values[i] = i;
		stream.savePlanes(grid);
		// Reads all four y planes back; x1, z1 and dim come from the stream's header hd, since
		// grid never set x1 or z1.
		VoxelSpace loaded = stream.loadPlanes(0, 4);
		assertArrayEquals(grid.values, loaded.values);
		assertEquals(10, loaded.x1);
		assertEquals(30, loaded.z1);
		assertEquals(0.5f, loaded.dim);

		VoxelStream other = new VoxelStream(dir + "/b", hd, null);
		other.createPlanes();
		VoxelSpace low = new VoxelSpace(3, 4, 2);
		low.y1 = 20;
		low.dim = 0.5f;
		low.setValueToAll(5);
		other.savePlanes(low);
		// Merging keeps the smaller value per cell: a holds i and b holds 5, so cells 0 to 5 keep
		// i and every later cell becomes 5.
		stream.mergeDistances(dir + "/b");
		VoxelSpace merged = stream.loadPlanes(0, 4);
		for (int i = 0; i < merged.n; i++) assertEquals(Math.min(i, 5), merged.values[i]);
		// A single plane file: its y1 of 21 is 20 plus two steps of dim 0.5, and it is one cell
		// thick in y with the full nX of 3.
		VoxelSpace plane = new VoxelSpace(dir + "/a10002.txt");
		assertEquals(21, plane.y1);
		assertEquals(3, plane.nX);
		assertEquals(1, plane.nY);
	}

	@Test
	void distanceFieldOfTriangleAndSegment() {
		// a quad: both its triangles count
		Mesh mesh = new Mesh();
		mesh.constructNode(0, 0, 2);
		mesh.constructNode(8, 0, 2);
		mesh.constructNode(8, 8, 2);
		mesh.constructNode(0, 8, 2);
		mesh.constructFace(0, 1, 2, 3);
		VoxelSpace grid = new VoxelSpace(5, 5, 5);
		grid.setValueToAll(100);
		new VoxelDistance(grid).scanMeshDistanceAll(mesh);
		// The quad lies at z = 2, so a cell two layers above it is at distance 2.
		assertEquals(2, grid.get(1, 1, 4), 1e-5);
		assertEquals(0, grid.get(4, 4, 2), 1e-5);
		// (1, 4) has y above x and so lies in the second triangle, beyond the diagonal (0,0) to
		// (8,8).
		assertEquals(0, grid.get(1, 4, 2), 1e-5);
		assertEquals(2, grid.get(4, 4, 0), 1e-5);

		VoxelSpace cont = new VoxelSpace(5, 5, 5);
		cont.setValueToAll(100);
		// Cells within 2.5 of the quad get the same distances as the full scan.
		new VoxelDistance(cont).scanMeshDistanceContinue(mesh, 2.5f);
		assertEquals(2, cont.get(1, 1, 4), 1e-5);
		assertEquals(0, cont.get(2, 2, 2), 1e-5);

		float[] xC = { 0, 8, 8, 0 }, yC = { 0, 0, 8, 8 }, zC = { 2, 2, 2, 2 };
		float[] result = new float[125];
		// The array form, with the quad split along the same diagonal, must give the full scan's
		// field cell for cell.
		VoxelScan.scanMeshDistance(xC, yC, zC, new int[] { 0, 1, 2, 0, 2, 3 }, 0, 0, 0, 5, 5, 5, 1, 3, result);
		assertArrayEquals(grid.values, result, 1e-5f);

		// the segment reaches the last column of a flat grid
		VoxelSpace flat = new VoxelSpace(8, 8, 1);
		flat.setValueToAll(100);
		// x = 7 is the last column of an 8-wide grid, so the segment's end must still be written;
		// (4, 5) is two cells off the segment.
		new VoxelDistance(flat).addSegment(1, 3, 0, 7, 3, 0, 2);
		assertEquals(0, flat.get(7, 3, 0), 1e-5);
		assertEquals(0, flat.get(4, 3, 0), 1e-5);
		assertEquals(2, flat.get(4, 5, 0), 1e-5);
	}

	@Test
	void scanClosedMeshBinary() {
		// the same box as quads; a grid lower than the box keeps each column to itself
		Mesh mesh = MeshFactory.fabricateBox(BX[0], BY[0], BZ[0], BX[7], BY[7], BZ[7]);
		// Runs the same checks on a grid taller than the box (5) and one lower than it (2).
		for (int nZ : new int[] { 5, 2 }) {
			int[] fromMesh = new int[25 * nZ];
			VoxelScan.scanMeshBinary(mesh, 0, 0, 0, 5, 5, nZ, 1, fromMesh);
			float[] fromArrays = new float[25 * nZ];
			VoxelScan.scanMeshBinary2(BX, BY, BZ, BOX, 0, 0, 0, 5, 5, nZ, 1, fromArrays);
			float[] filled = new float[25 * nZ];
			ArrayList<PVector> hits = VoxelScan.scanMeshBinary(BX, BY, BZ, BOX, 0, 0, 0, 5, 5, nZ, 1, filled);
			// Eighteen crossings are the nine columns with x and y from 1 to 3, each crossing the
			// bottom and top faces once; it stays 18 when nZ is 2.
			assertEquals(18, hits.size());
			for (int x = 0; x < 5; x++)
				for (int y = 0; y < 5; y++)
					for (int z = 0; z < nZ; z++) {
						// Cells are stored x-major with z varying fastest.
						int i = x * 5 * nZ + y * nZ + z;
						boolean inside = x >= 1 && x <= 3 && y >= 1 && y <= 3 && z < 3;
						// scanMeshBinary marks the inside 0, the sorted scan marks it 1
						assertEquals(inside ? 0 : 1, fromMesh[i], "cell " + x + " " + y + " " + z);
						assertEquals(inside ? 0 : 1, fromArrays[i]);
						assertEquals(inside ? 1 : 0, filled[i]);
					}
		}
	}

	@Test
	void depthLabelsAndObstacles() {
		VoxelSpace grid = new VoxelSpace(5, 5, 5);
		grid.setValueToAll(1000);
		grid.set(2, 2, 2, 0);
		VoxelDepth.calculateDepth(grid);
		// From the seed at (2,2,2): two straight steps reach (0,2,2), two face diagonals reach
		// (0,0,2) and two space diagonals reach (4,4,4).
		assertEquals(2, grid.get(0, 2, 2), 1e-5);
		assertEquals(2 * grid.d2, grid.get(0, 0, 2), 1e-5);
		assertEquals(2 * grid.d3, grid.get(4, 4, 4), 1e-5);

		// labels: each cell takes the label of its nearest seed
		float[] depth = new float[7], labels = new float[7];
		java.util.Arrays.fill(depth, 1000);
		depth[0] = 0;
		labels[0] = 1;
		depth[6] = 0;
		labels[6] = 2;
		VoxelDepth.calculateDepth(labels, depth, 7, 1, 1, 1, 1.4f, 1.7f);
		assertArrayEquals(new float[] { 0, 1, 2, 3, 2, 1, 0 }, depth);
		// The middle cell, 3 from both seeds, keeps label 1 in the tie.
		assertArrayEquals(new float[] { 1, 1, 1, 1, 2, 2, 2 }, labels, 0, "" + java.util.Arrays.toString(labels));

		// obstacle depth: a wall at x = 2 with a gap at y = 4
		float[] values = new float[25];
		boolean[] wall = new boolean[25];
		java.util.Arrays.fill(values, 1000);
		values[0] = 0;
		// Index x * 5 + y, so this fills column x = 2 for y 0 to 3.
		for (int y = 0; y < 4; y++) wall[2 * 5 + y] = true;
		VoxelDepth.calculateDepth(wall, values, 5, 5, 1);
		assertEquals(4, values[4], 0);
		assertEquals(1000, values[2 * 5], 0);
		// The path must pass the gap at (2,4): reaching it from (0,0) takes two straight and two
		// diagonal steps, and leaving it for (4,0) the same, so 4 + 4 × 1.41.
		assertEquals(4 + 4 * 1.41f, values[4 * 5], 1e-4);
	}

	@Test
	void reachedFencedByWall() {
		float[] values = new float[25];
		java.util.Arrays.fill(values, 1);
		for (int y = 0; y < 5; y++) values[2 * 5 + y] = 0;
		// Filling from cell 0 with iso 0.5 marks cells 0 to 9 as -1; the zero wall at 10 to 14
		// stops it, so 15 to 24 keep 1.
		VoxelReached.reached(values, 5, 5, 1, 0, 0.5f);
		for (int i = 0; i < 25; i++) assertEquals(i < 10 ? -1 : (i < 15 ? 0 : 1), values[i], "" + i);

		// one step grows by one cell over cells at or above iso
		values[2 * 5 + 2] = 1;
		// One step reaches only the gap cell next to the reached side; (3,2) beyond it waits for a
		// later step.
		assertTrue(VoxelReached.reachedStep(values, 5, 5, 1, 0.5f) > 0);
		assertEquals(-1, values[2 * 5 + 2]);
		assertEquals(1, values[3 * 5 + 2]);

		// reachedMin descends over cells not higher than the current one
		float[] hill = { 5, 4, 3, 6, 2 };
		// From index 0 it descends 5, 4, 3 and negates each; 6 is higher and stops it, so 2 beyond
		// is never reached.
		VoxelReached.reachedMin(hill, 5, 1, 1, 0);
		assertArrayEquals(new float[] { -5, -4, -3, 6, 2 }, hill);
	}

	@Test
	void trafficDistanceAndCentrality() {
		VoxelTraffic traffic = new VoxelTraffic(5, 5, 1);
		traffic.setValueToAll(1e6f);
		traffic.set(0, 0, 0, 0);
		traffic.distance2D();
		assertEquals(4 * traffic.d2, traffic.get(4, 4, 0), 1e-4);
		// Two diagonal and two straight steps reach (4,2).
		assertEquals(2 + 2 * traffic.d2, traffic.get(4, 2, 0), 1e-4);
		int index = traffic.getIndex(4, 4, 0);
		int steps = 0;
		// The cap of 10 ends the walk if no closer neighbour leads to zero; each of the 4 steps is
		// one diagonal back to (0,0).
		while (traffic.values[index] > 0 && steps < 10) {
			index = traffic.getCloserNb2D(index);
			steps++;
		}
		assertEquals(traffic.getIndex(0, 0, 0), index);
		assertEquals(4, steps);

		// every other column at zero: each cell between them is improved from several sides in one pass
		VoxelTraffic stripes = new VoxelTraffic(20, 20, 1);
		stripes.setValueToAll(1e6f);
		for (int x = 0; x < 20; x += 2)
			for (int y = 0; y < 20; y++) stripes.set(x, y, 0, 0);
		// Copied before distance2D runs, so both grids start from the same zero stripes.
		VoxelTraffic weighted = new VoxelTraffic(stripes.values.clone(), 20, 20, 1);
		stripes.distance2D();
		assertEquals(traffic.d1, stripes.get(1, 5, 0), 1e-6);
		float[] costs = new float[400];
		java.util.Arrays.fill(costs, 2);
		weighted.distance2D(costs);
		// A cost of 2 on every cell doubles the one-step distance from a stripe.
		assertEquals(2 * traffic.d1, weighted.get(1, 5, 0), 1e-6);

		VoxelTraffic line = new VoxelTraffic(new float[3], 3, 1, 1);
		float[] c = line.centrality();
		assertEquals(1f, c[0], 1e-5);
		assertEquals(2f / 3, c[1], 1e-5);
	}

	@Test
	void lineOfSightBehindWall() {
		// 0 is free space; each of the four sweeps from (0,4) counts the free cells it sees,
		// so the cells on the diagonals between two sweeps count twice
		VoxelSpace obstacles = new VoxelSpace(9, 9, 1);
		PixelView open = new PixelView(9, 9, 1);
		open.viewAnalyse(obstacles, 0, 4);
		assertArrayEquals(new float[] { 0, 1, 1, 1, 1, 1, 1, 1, 1 }, row(open, 4));
		// (4,0) lies on the diagonal from (0,4), between two sweeps, so it counts 2.
		assertArrayEquals(new float[] { 1, 1, 1, 1, 2, 1, 1, 1, 1 }, row(open, 0));

		for (int y = 2; y < 7; y++) obstacles.set(4, y, 0, 1);
		PixelView view = new PixelView(9, 9, 1);
		view.viewAnalyse(obstacles, 0, 4);
		// The wall cell at x = 4 and everything behind it on this row stay 0.
		assertArrayEquals(new float[] { 0, 1, 1, 1, 0, 0, 0, 0, 0 }, row(view, 4));
		// (3,1) is on the diagonal and counts twice; x from 6 on is hidden behind the wall.
		assertArrayEquals(new float[] { 1, 1, 1, 2, 1, 1, 0, 0, 0 }, row(view, 1));
		// a steep line runs to its end
		boolean[][] line = new boolean[5][5];
		// Indexed [x][y]; dy exceeds dx, and the end cell (1,4) must be set.
		view.drawLine(line, 0, 0, 1, 4);
		assertTrue(line[1][4]);
	}

	/**
	 * Takes a VoxelSpace, so the PixelView results are read through it; returns row y of layer z =
	 * 0.
	 */
	static float[] row(VoxelSpace grid, int y) {
		float[] row = new float[grid.nX];
		for (int x = 0; x < row.length; x++) row[x] = grid.get(x, y, 0);
		return row;
	}

	@Test
	void thinBlockToLine() {
		boolean[][] grid = new boolean[12][7];
		for (int x = 2; x < 10; x++)
			for (int y = 2; y < 5; y++) grid[x][y] = true;
		new PixelThinning().thin(grid);
		for (int x = 0; x < 12; x++)
			for (int y = 0; y < 7; y++) assertEquals(y == 3 && x >= 3 && x <= 7, grid[x][y], x + " " + y);
	}

	@Test
	void blurKeepsSum() {
		VoxelSpace grid = new VoxelSpace(9, 9, 9);
		grid.set(4, 4, 4, 1);
		VoxelBlur.blur(grid, 0);
		assertEquals(1, grid.get(4, 4, 4));
		VoxelBlur.blur(grid, 2);
		float sum = 0;
		for (float v : grid.values) sum += v;
		// With the spike at 4 and radius 2 the spread stays at least two cells from every border,
		// so none of the sum is lost.
		assertEquals(1, sum, 1e-4);
		assertTrue(grid.get(4, 4, 4) < 1 && grid.get(4, 4, 4) > grid.get(5, 4, 4));
		assertEquals(grid.get(3, 4, 4), grid.get(5, 4, 4), 1e-6);
	}

	@Test
	void mapLinearReproducesLinearField() {
		VoxelSpace source = new VoxelSpace(5, 5, 5);
		for (int x = 0; x < 5; x++)
			for (int y = 0; y < 5; y++)
				for (int z = 0; z < 5; z++) source.set(x, y, z, x + 2 * y + 3 * z);
		VoxelSpace target = new VoxelSpace(10, 10, 10);
		VoxelMap.mapLinear(source, target);
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				for (int z = 0; z < 9; z++) assertEquals(x * .5f + y + 1.5f * z, target.get(x, y, z), 1e-4);
	}

	@Test
	void graphicsFills() {
		VoxelGraphics g = new VoxelGraphics(10, 10, 10);
		g.fillBox(0, 0, 0, 10, 10, 10, 1);
		float sum = 0;
		for (float v : g.grid.values) sum += v;
		// A sum of 1000 over 1000 cells means every cell holds exactly 1.
		assertEquals(1000, sum);

		g.grid.setValueToAll(0);
		g.fillSegment(9, 0, 5, 9, 9, 5, 0.5f, 2);
		assertEquals(2, g.grid.get(9, 9, 5));
		assertEquals(0, g.grid.get(8, 9, 5));

		g.grid.setValueToAll(0);
		g.fillCylinder(5, 5, 0, 5, 5, 10, 1.5f, 3);
		assertEquals(3, g.grid.get(5, 5, 9));
		g.fillCone(5, 5, 0, 5, 5, 9, 3, 0.1f, 4);
		assertEquals(4, g.grid.get(5, 5, 1));
		// corners on the last cells, with a width under one cell
		g.fillTriangle(0, 0, 9, 9, 0, 9, 0, 9, 9, 0.5f, 5);
		assertEquals(5, g.grid.get(0, 9, 9));
		assertEquals(5, g.grid.get(9, 0, 9));
		g.fillSphere(5, 5, 5, 2, 6);
		// (6,6,5) is √2 from the centre, inside radius 2; (5,5,1) is 4 away and keeps the cone's
		// 4.
		assertEquals(6, g.grid.get(6, 6, 5));
		assertEquals(4, g.grid.get(5, 5, 1));

		g.grid.setValueToAll(0);
		g.fillLine(2, 2, 2, 8, 8, 8, 1, 7);
		assertEquals(7, g.grid.get(5, 5, 5));
		assertEquals(0, g.grid.get(9, 0, 0));
		// a line along the last cells of a grid that is no multiple of the coarse step
		VoxelGraphics edge = new VoxelGraphics(20, 20, 20);
		edge.fillLine(0, 19, 19, 19, 19, 19, 1, 1);
		for (int x = 0; x < 20; x++) assertEquals(1, edge.grid.get(x, 19, 19), "x " + x);
	}

	@Test
	void graphicsShapes() {
		VoxelGraphics g = new VoxelGraphics(10, 10, 1);
		g.strokeWidth = 0;
		g.fillWidth = 0.5f;
		g.beginShape();
		g.vertex(1, 1);
		g.vertex(8, 1);
		g.vertex(8, 8);
		g.vertex(1, 8);
		g.endShape(PConstants.CLOSE);
		assertEquals(1, g.grid.get(4, 6, 0));
		// The corner (8,8) is on the outline and is filled.
		assertEquals(1, g.grid.get(8, 8, 0));
		assertEquals(0, g.grid.get(9, 4, 0));

		g.grid.setValueToAll(0);
		g.pushMatrix();
		g.translate(2, 0);
		g.beginShape(PConstants.TRIANGLES);
		g.vertex(0, 0);
		g.vertex(4, 0);
		g.vertex(0, 4);
		g.endShape();
		g.popMatrix();
		assertEquals(1, g.grid.get(3, 1, 0));
		// The triangle is shifted to (2,0), (6,0), (2,4), which leaves (1,1) outside; popMatrix
		// drops the shift.
		assertEquals(0, g.grid.get(1, 1, 0));

		g.grid.setValueToAll(0);
		g.strokeWidth = 0.6f;
		g.line(0, 5, 9, 5);
		assertEquals(1, g.grid.get(9, 5, 0));
		assertEquals(0, g.grid.get(9, 4, 0));

		// without fill a polygon strokes its outline only, the closing edge on CLOSE
		g.fillWidth = 0;
		for (int close = 1; close <= 2; close++) {
			g.grid.setValueToAll(0);
			g.beginShape();
			g.vertex(1, 1);
			g.vertex(8, 1);
			g.vertex(8, 8);
			g.vertex(1, 8);
			g.endShape(close);
			assertEquals(1, g.grid.get(4, 1, 0));
			// Only close 2, equal to PConstants.CLOSE, draws the edge from (1,8) back to (1,1)
			// that passes (1,4).
			assertEquals(close == 2 ? 1 : 0, g.grid.get(1, 4, 0));
			assertEquals(0, g.grid.get(4, 4, 0));
		}

		// LINES: each pair of vertices is one segment
		g.grid.setValueToAll(0);
		g.beginShape(PConstants.LINES);
		g.vertex(1, 1);
		g.vertex(8, 1);
		g.vertex(1, 8);
		g.vertex(8, 8);
		g.endShape();
		assertEquals(1, g.grid.get(4, 1, 0));
		assertEquals(1, g.grid.get(4, 8, 0));
		// Rows y = 1 and y = 8 are drawn; (5,4) lies between them.
		assertEquals(0, g.grid.get(5, 4, 0));
	}

	@Test
	void typedGrids() {
		BooleanGrid b = new BooleanGrid(2, 3, 4);
		assertTrue(b.setChecked(true, 1, 2, 3));
		// x = 2 is out of range for nX = 2.
		assertFalse(b.setChecked(true, 2, 0, 0));
		// Index of (1,2,3) is 1 × 12 + 2 × 4 + 3 = 23.
		assertTrue(b.get(23));
		assertFalse(b.getChecked(-1, 0, 0));
		int i = b.getIndex(1, 2, 3);
		assertEquals(1, b.getX(i));
		assertEquals(2, b.getY(i));
		assertEquals(3, b.getZ(i));

		GenericGrid<String> s = new GenericGrid<String>(String.class, 2, 3, 4);
		assertTrue(s.setChecked("a", 1, 1, 1));
		// y = 3 is out of range for nY = 3, and z = 4 below for nZ = 4.
		assertFalse(s.setChecked("b", 0, 3, 0));
		assertEquals("a", s.get(1, 1, 1));
		assertNull(s.getChecked(0, 0, 4));
	}
}
