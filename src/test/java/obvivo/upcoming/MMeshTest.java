/*
 * Checks MMesh, a mesh held in flat coordinate and index arrays, from loading an OBJ cube through
 * topology edits, transforms, voxel scans and drawing. Every test starts from cube(), the unit
 * cube written as six outward quads. Most call triangulateQuads first, because volume, slicing and
 * scans are checked on the triangle array. Results are checked by signed volumes, so reversed or
 * broken winding shows up as a sign or a value.
 */
package obvivo.upcoming;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import importExport.SimpleSimpleOBJExporter;
import obvivo.mesh.Node;
import obvivo.primitives.Box;
import obvivo.primitives.Plane;
import obvivo.voxel.VoxelSpace;
import processing.core.PApplet;
import processing.core.PMatrix3D;
import processing.core.PShape;
import processing.core.PVector;

class MMeshTest {

	@TempDir
	Path dir;

	// the unit cube as quads written with texture indices, outward, with a comment each
	MMesh cube() throws Exception {
		String file = dir.resolve("cube.obj").toString();
		// Face entries use vertex/texture indices, and each face ends with an integer comment.
		Files.writeString(Path.of(file), "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 0 1\nv 1 0 1\nv 1 1 1\nv 0 1 1\n"
				+ "f 1/1 4/1 3/1 2/1 # 10\nf 5/1 6/1 7/1 8/1 # 11\nf 1/1 2/1 6/1 5/1 # 12\n"
				+ "f 2/1 3/1 7/1 6/1 # 13\nf 3/1 4/1 8/1 7/1 # 14\nf 4/1 1/1 5/1 8/1 # 15\n");
		return new MMesh(file);
	}

	@Test
	void loadAndSave() throws Exception {
		MMesh m = cube();
		assertEquals(8, m.getNumVertices());
		// Six quads of four indices each; no triangles yet.
		assertEquals(24, m.quads.length);
		assertEquals(0, m.triangles.length);
		String file = dir.resolve("cube.obj").toString();
		m.loadFaceIntegerComments(file);
		// Only the first six entries are compared, as the array can be longer.
		assertArrayEquals(new int[] { 10, 11, 12, 13, 14, 15 }, java.util.Arrays.copyOf(m.comments, 6));
		assertEquals(6, m.loadQuadComments(file).size());
		assertEquals("15", m.loadAllFaceComments(file).get(5));
		assertEquals(0, m.loadTriangleComments(file).size());
		// quads count as their two triangles
		assertEquals(1, m.getVolumeOfSolid(), 1e-5);
		m.createNormals();
		// The normal at vertex 0, the origin corner, points outward into the negative octant.
		assertTrue(m.xn[0] < 0 && m.yn[0] < 0 && m.zn[0] < 0);
		String quadStl = dir.resolve("quads.stl").toString();
		m.saveSTLBinary(quadStl);
		// Binary STL is an 84-byte header and count, then 50 bytes per triangle; six quads count
		// as 12 triangles.
		assertEquals(84 + 12 * 50, new File(quadStl).length());
		// a write that fails is not reported as saved
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// Writing to /dev/full fails, and the captured console output must not claim success.
			m.saveSTLBinary("/dev/full");
		} finally {
			System.setOut(console);
		}
		assertFalse(printed.toString().contains("STL saved."), printed.toString());

		m.triangulateQuads();
		String out = dir.resolve("out.obj").toString();
		m.saveObj(out);
		MMesh back = new MMesh(out);
		// Saved as 12 triangles, 36 indices.
		assertEquals(36, back.triangles.length);
		assertEquals(1, back.getVolumeOfSolid(), 1e-5);
		String stl = dir.resolve("out.stl").toString();
		m.saveSTLBinary(stl);
		assertEquals(84 + 12 * 50, new File(stl).length());
	}

	@Test
	void topology() throws Exception {
		MMesh m = cube();
		m.triangulateQuads();
		assertEquals(1, m.getVolumeOfSolid(), 1e-5);

		MMesh two = m.clone();
		MMesh other = m.clone();
		other.translate(2, 0, 0);
		two.addMesh(other);
		assertEquals(16, two.getNumVertices());
		// addMesh appends the second cube's 8 vertices, and the volumes add up.
		assertEquals(2, two.getVolumeOfSolid(), 1e-5);
		// The box reaches only x = 1.5, so only the first cube's vertices remain.
		MMesh left = two.clipMesh(new Box(-1, -1, -1, 1.5f, 2, 2));
		assertEquals(8, left.getNumVertices());
		assertEquals(1, left.getVolumeOfSolid(), 1e-5);

		// slicing keeps the solid closed and its winding
		MMesh sliced = m.clone();
		int[] cut = sliced.sliceMesh(new Plane(0, 0, 0.5f, 0, 0, 1));
		assertEquals(16, cut.length);
		assertEquals(1, sliced.getVolumeOfSolid(), 1e-5);
		// Each of the 8 side triangles crossing z = 0.5 becomes three pieces, adding 2 each. The
		// 16 ints are the ends of the 8 cut segments.
		assertEquals(12 + 8 * 2, sliced.triangles.length / 3);

		// clipping a quad mesh clips its quads too
		MMesh quads = cube();
		quads.clipMesh(new Plane(0, 0, 0.5f, 0, 0, 1));
		assertEquals(0, quads.quads.length);
		assertEquals(0.5f, quads.getBounds().z2, 1e-5);
		float area = 0;
		for (int i = 0; i < quads.triangles.length; i += 3) {
			PVector a = quads.getPoint(quads.triangles[i]), b = quads.getPoint(quads.triangles[i + 1]),
					c = quads.getPoint(quads.triangles[i + 2]);
			area += PVector.sub(b, a).cross(PVector.sub(c, a)).mag() / 2;
		}
		// The bottom face of area 1 and four half-height sides remain, with no cap.
		assertEquals(1 + 4 * 0.5f, area, 1e-4);
		MMesh clipped = m.clone();
		int[] edges = clipped.clip(0, 0, 0.5f, 0, 0, 1);
		assertEquals(16, edges.length);

		MMesh reversed = m.clone();
		reversed.reverseFaces();
		assertEquals(-1, reversed.getVolumeOfSolid(), 1e-5);
		MMesh rq = cube();
		rq.reverseFaces();
		rq.triangulateQuads();
		assertEquals(-1, rq.getVolumeOfSolid(), 1e-5);

		MMesh extra = m.clone();
		extra.addMesh(other);
		// Only the first cube's triangles and one quad on nodes 8 to 11 stay in use. Nodes 12 to
		// 15 come after all used nodes, so the quad's indices are kept.
		extra.triangles = java.util.Arrays.copyOf(m.triangles, m.triangles.length);
		extra.quads = new int[] { 8, 9, 10, 11 };
		extra.removeUnusedNodes();
		assertEquals(12, extra.getNumVertices());
		assertArrayEquals(new int[] { 8, 9, 10, 11 }, extra.quads);
		MMesh unused = m.clone();
		unused.addMesh(other);
		unused.triangles = java.util.Arrays.copyOf(other.triangles, other.triangles.length);
		// The triangles are shifted to point at the second cube, so nodes 0 to 7 are dropped and
		// the rest renumbered, leaving x1 = 2.
		for (int i = 0; i < unused.triangles.length; i++) unused.triangles[i] += 8;
		unused.removeUnusedNodes();
		assertEquals(8, unused.getNumVertices());
		assertEquals(1, unused.getVolumeOfSolid(), 1e-5);
		assertEquals(2, unused.getBounds().x1, 1e-6);

		m.createNormals();
		assertTrue(m.xn[0] < 0 && m.yn[0] < 0 && m.zn[0] < 0);
		assertTrue(m.xn[6] > 0 && m.yn[6] > 0 && m.zn[6] > 0);
		// two edge ends for each triangle at a node: corners 0, 2, 5, 7 start two triangles of a quad
		m.createNbs();
		assertArrayEquals(new int[] { 10, 8, 10, 8, 10, 8, 10, 8 }, m.nodeNbs);

		// a copied face list has a node list of its own
		FaceList face = new FaceList(new Node[] { new Node(0, 0, 0), new Node(1, 0, 0), new Node(0, 1, 0) });
		// Adding to the copy must leave the original at three nodes.
		face.getCopy().addNode(new Node(1, 1, 0));
		assertEquals(3, face.getNumVertices());
	}

	@Test
	void transformAndMeasure() throws Exception {
		MMesh m = cube();
		m.triangulateQuads();
		Box b = m.getBounds();
		assertEquals(1, b.x2, 1e-6);
		// Centring moves the unit cube to -0.5 to 0.5.
		m.center();
		assertEquals(-0.5f, m.getBounds().z1, 1e-6);
		m.scale(2, 3, 4);
		assertEquals(24, m.getVolumeOfSolid(), 1e-4);
		// After scaling, the largest size, 4 in z, is scaled to 1.
		m.scaleToUnitBox();
		assertEquals(1, m.getBounds().getDimZ(), 1e-5);
		m.scaleToBox(0, 0, 0, 1, 1, 1);
		assertEquals(1, m.getVolumeOfSolid(), 1e-5);
		m.translate(1, 0, 0);
		assertEquals(1, m.getBounds().x1, 1e-6);
		PMatrix3D t = new PMatrix3D();
		t.translate(0, 0, 5);
		m.transform(t);
		assertEquals(5, m.getBounds().z1, 1e-6);
		m.rotateZ((float) Math.PI / 2);
		// A quarter turn maps (x, y) to (-y, x): x in 1 to 2 becomes y in 1 to 2, and y in 0 to 1
		// becomes x in -1 to 0.
		assertEquals(-1, m.getBounds().x1, 1e-5);
		assertEquals(1, m.getBounds().y1, 1e-5);
		assertEquals(1, m.getVolumeOfSolid(), 1e-4);
		m.mirror(new Plane(0, 0, 0, 1, 0, 0));
		// The mirror flips the sign of the volume, and swapping two axes flips it back.
		assertEquals(-1, m.getVolumeOfSolid(), 1e-4);
		m.flipYZ();
		assertEquals(1, m.getVolumeOfSolid(), 1e-4);

		MMesh c = cube();
		c.triangulateQuads();
		assertTrue(c.isInside(0.5f, 0.3f, 0.2f));
		assertFalse(c.isInside(1.5f, 0.3f, 0.2f));
		// A column rising from below hits the cube, while one starting above it does not.
		assertTrue(c.isInsideUpwards(0.5f, 0.3f, -3));
		assertFalse(c.isInsideUpwards(0.5f, 0.3f, 3));
		assertEquals(new PVector(1, 1, 1), c.getPoint(6));
		// The edge from node 0 at the origin to node 6 at (1, 1, 1) meets z = 0.5 at its midpoint.
		assertEquals(0, c.getIntersection(0, 6, new Plane(0, 0, 0.5f, 0, 0, 1)).dist(new PVector(0.5f, 0.5f, 0.5f)), 1e-6);
	}

	@Test
	void voxelScans() throws Exception {
		MMesh m = cube();
		m.triangulateQuads();
		// The cube now spans x 0.6 to 3.8, y 0.4 to 3.8 and z 0.5 to 3.5.
		m.scale(3.2f, 3.4f, 3);
		m.translate(0.6f, 0.4f, 0.5f);
		VoxelSpace grid = new VoxelSpace(5, 5, 5);
		m.scanMeshDistance(grid, 2);
		// Grid point (2, 2, 0) lies 0.5 below the bottom, (2, 2, 4) lies 0.5 above the top, and
		// (0, 2, 2) lies 0.6 from the x = 0.6 face.
		assertEquals(0.5f, grid.get(2, 2, 0), 1e-5);
		assertEquals(0.5f, grid.get(2, 2, 4), 1e-5);
		assertEquals(0.6f, grid.get(0, 2, 2), 1e-5);
		float[] all = new float[125];
		MMesh.scanMeshDistanceAll(m.xc, m.yc, m.zc, m.triangles, 0, 0, 0, 5, 5, 5, 1, all);
		assertArrayEquals(grid.values, all, 1e-5f);
		VoxelSpace cont = new VoxelSpace(5, 5, 5);
		cont.setValueToAll(0.55f);
		// The continued scan keeps an existing value when it is smaller: 0.5 replaces 0.55, but
		// 0.6 does not.
		MMesh.scanMeshDistanceContinue(m, cont, 2);
		assertEquals(0.5f, cont.get(2, 2, 0), 1e-5);
		assertEquals(0.55f, cont.get(0, 2, 2), 1e-5);
		float[] field = new float[125];
		m.scanMeshDistance(0, 0, 0, 5, 5, 5, 1, 2, field);
		assertArrayEquals(grid.values, field, 1e-5f);

		// a grid lower than the mesh keeps each column to itself
		for (int nZ : new int[] { 5, 2 }) {
			float[] binary = new float[25 * nZ], filled = new float[25 * nZ];
			MMesh.scanMeshBinary2(m.xc, m.yc, m.zc, m.triangles, 0, 0, 0, 5, 5, nZ, 1, binary);
			ArrayList<PVector> hits = MMesh.scanMeshBinary(m.xc, m.yc, m.zc, m.triangles, 0, 0, 0, 5, 5, nZ, 1, filled);
			// The hit count is 18 for both grid heights.
			assertEquals(18, hits.size());
			for (int x = 0; x < 5; x++)
				for (int y = 0; y < 5; y++)
					for (int z = 0; z < nZ; z++) {
						boolean inside = x >= 1 && x <= 3 && y >= 1 && y <= 3 && z < 3;
						// Index x * 5 * nZ + y * nZ + z runs fastest in z; the binary field marks
						// inside as 0, the filled field marks it as 1.
						assertEquals(inside ? 0 : 1, binary[x * 5 * nZ + y * nZ + z]);
						assertEquals(inside ? 1 : 0, filled[x * 5 * nZ + y * nZ + z]);
					}
		}
	}

	@Test
	void drawing() throws Exception {
		MMesh m = cube();
		File file = dir.resolve("d.obj").toFile();
		SimpleSimpleOBJExporter obj = new SimpleSimpleOBJExporter(file.getPath());
		m.display3D(obj);
		m.display2D(obj);
		m.triangulateQuads();
		m.displayTriangle3D(obj, 3);
		obj.dispose();
		String s = Files.readString(file.toPath());
		// The quads are written with four indices each.
		assertTrue(s.contains("f 1 2 3 4\n"), s);
		// Vertex numbers run on across all earlier calls, so the last triangle uses 49 to 51.
		assertTrue(s.endsWith("v 1.0 1.0 0.0\nv 1.0 0.0 0.0\nv 0.0 0.0 0.0\nf 49 50 51\n"), s);

		PApplet app = importExport.ImportExportTest.sketch();
		PShape shape = m.getTriangleShape(app);
		// Twelve triangles give 36 vertices.
		assertEquals(36, shape.getVertexCount());
	}
}
