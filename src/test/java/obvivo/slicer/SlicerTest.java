/*
 * Slices triangle meshes with planes and checks the layer files built from the slices. MeshCut
 * works on triangles, so quad meshes from MeshFactory pass first through an OBJ round trip in a
 * temp directory. The contour, split, trim and crop operations are checked by areas, bounds and
 * counts. The CLI and USF tests write a two-layer Stack, or slices of a cylinder, read them back,
 * and compare fields or raw bytes. The USF writer is used both in one call and layer by layer.
 */
package obvivo.slicer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import importExport.OBJImportExport;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.MeshFactory;
import obvivo.mesh.Node;
import obvivo.primitives.Box;
import obvivo.primitives.Plane;
import obvivo.primitives.Polygon2D;
import processing.core.PVector;

class SlicerTest {

	@TempDir
	Path dir;

	// MeshCut works on triangles: triangulate the quads through an OBJ file
	Mesh triangles(Mesh quads) {
		String file = dir.resolve("quads.obj").toString();
		OBJImportExport.saveMeshAsOBJ(quads, file);
		// Each test's file sits in its own JUnit temp directory, so tests do not share it.
		return OBJImportExport.loadFromOBJTriangulateQuads(file);
	}

	static float area(Face f) {
		// Unsigned, so ring orientation does not change the result.
		return Math.abs(Polygon2D.getArea(Arrays.asList(f.nodes)));
	}

	/**
	 * A 4 cube with a 2 cube cavity; the inner faces are reversed so they face into the cavity.
	 * Cut at z = 2, it gives rings of area 16 and 4.
	 */
	Mesh hollowBox() {
		Mesh hollow = MeshFactory.fabricateBox(-2, -2, 0, 2, 2, 4);
		Mesh inner = MeshFactory.fabricateBox(-1, -1, 1, 1, 1, 3);
		inner.inverseFaces();
		hollow.addMeshFacesNodes(inner);
		return triangles(hollow);
	}

	@Test
	void sliceIntoContours() {
		Mesh cyl = triangles(MeshFactory.fabricateCylinderXY(0, 0, 0, 10, 5, 16));
		Mesh layer = MeshCut.getLayer(cyl, 3.3f);
		assertEquals(1, layer.getNumFaces());
		assertEquals(32, layer.getFace(0).getNumVertices()); // sides and their diagonals
		// A regular 16-gon of radius 5 has area 8 * 25 * sin(22.5 degrees) = 76.5367.
		assertEquals(76.5367f, area(layer.getFace(0)), 1e-3);
		assertEquals(3.3f, layer.getFace(0).getVertex(0).z, 1e-5);

		Plane mid = new Plane(0, 0, 2, 0, 0, 1);
		Mesh hollow = hollowBox();
		Mesh faces = new Mesh(), rings = new Mesh(), topo = new Mesh();
		MeshCut.splitGetFaces(hollow, mid, 0, faces);
		MeshCut.splitGetFacesRings(hollow, mid, 0, rings);
		// The topology variant runs only after constructTopology, so the first two variants run on
		// the mesh without it.
		hollow.constructTopology();
		MeshCut.splitGetFacesRingsTopology(hollow, mid, 0, topo);
		for (Mesh m : new Mesh[] { faces, rings, topo }) {
			assertEquals(2, m.getNumFaces());
			float a0 = area(m.getFace(0)), a1 = area(m.getFace(1));
			// Sum 20 and difference 12 hold for areas of 16 and 4 in either order.
			assertEquals(16 + 4, a0 + a1, 1e-4);
			assertEquals(12, Math.abs(a0 - a1), 1e-4);
		}
	}

	@Test
	void cutAndTrim() {
		Mesh cyl = triangles(MeshFactory.fabricateCylinderXY(0, 0, 0, 10, 5, 16));
		Plane p = new Plane(0, 0, 4, 0, 0, 1);
		// With these flags only the part from z = 4 to 10 remains.
		Mesh left = MeshCut.split(cyl, p, 0, true, false);
		assertEquals(4, left.getBounds().z1, 1e-5);
		assertEquals(10, left.getBounds().z2, 1e-5);
		assertEquals(32, left.getNumEdges());
		// Keeping both sides keeps the part down to z = 0.
		Mesh both = MeshCut.split(cyl, p, 0, true, true);
		assertEquals(0, both.getBounds().z1, 1e-5);
		// With both flags false, only the 32 edges remain and no faces.
		Mesh edges = MeshCut.split(cyl, p, 0, false, false);
		assertEquals(0, edges.getNumFaces());
		assertEquals(32, edges.getNumEdges());

		int n = cyl.getNumFaces();
		// splitMesh cuts faces at the plane but discards nothing, so the count grows and z still
		// reaches 0.
		MeshCut.splitMesh(cyl, p);
		assertTrue(cyl.getNumFaces() > n);
		assertEquals(0, cyl.getBounds().z1, 1e-5);
		// Trimming removes what lies below the plane and leaves triangles only.
		MeshCut.trimMesh(cyl, p);
		assertEquals(4, cyl.getBounds().z1, 1e-5);
		for (Face f : cyl.faces) assertEquals(3, f.getNumVertices());
		// trimmed with a border mesh: a triangle touching the plane at a corner adds no border edge
		Mesh touch = new Mesh();
		touch.addFace(new Face(new PVector(0, 0, 0), new PVector(1, 0, -1), new PVector(0, 1, -1)));
		touch.addFace(new Face(new PVector(5, 0, 1), new PVector(6, 0, -1), new PVector(5, 1, -1)));
		touch.collectNodesFromFaces();
		Mesh borders = new Mesh();
		// The first triangle meets z = 0 only at a corner; the second crosses from z = 1 down to
		// -1, and it alone gives the one border edge.
		MeshCut.splitMesh(touch, new Plane(0, 0, 0, 0, 0, 1), 0.001f, true, borders);
		assertEquals(1, borders.getNumEdges());

		Mesh box = triangles(MeshFactory.fabricateBox(0, 0, 0, 2, 2, 2));
		// What remains of the 0 to 2 box is its corner up to 1; only the three unit squares at x,
		// y, z = 0 are left, with no caps, so the area is 3.
		MeshCut.cropBoxFast(new Box(-1, -1, -1, 1, 1, 1), box);
		Box b = box.getBounds();
		assertEquals(1, b.x2, 1e-5);
		assertEquals(1, b.z2, 1e-5);
		float sum = 0;
		for (Face f : box.faces) sum += Math.abs(f.getArea());
		assertEquals(3, sum, 1e-4);
	}

	@Test
	void cutEdgesJoinTheResultNodes() {
		Mesh box = triangles(MeshFactory.fabricateBox(-1, -1, -1, 1, 1, 1));
		Mesh cut = MeshCut.getCutEdges(box, new Plane(0, 0, 0, 0, 0, 1));
		// Each of the four side faces has two crossed triangles, giving 8 edges. Four nodes come
		// from the vertical edges and four from the diagonals, such as (1, 0, 0) halfway along a
		// side's diagonal.
		assertEquals(8, cut.getNumEdges());
		assertEquals(8, cut.getNumVertices());
		for (Node n : cut.nodes) {
			assertEquals(0, n.z, 1e-6);
			assertEquals(1, Math.max(Math.abs(n.x), Math.abs(n.y)), 1e-6);
		}
		for (Edge e : cut.edges) {
			// Edge ends must be the result's own nodes, so the cut forms a connected contour.
			assertTrue(cut.nodes.contains(e.n1) && cut.nodes.contains(e.n2));
		}
	}

	/**
	 * Two layers at z 100 and 200, each holding the triangle (1, 2), (4i, 2), (4i, 5), in units of
	 * 0.01.
	 */
	Stack stack() {
		Stack stack = new Stack();
		stack.units = 0.01f;
		for (int i = 1; i <= 2; i++) {
			Layer layer = new Layer();
			layer.z = 100 * i;
			layer.faces.add(new Face(new Node(1, 2), new Node(4 * i, 2), new Node(4 * i, 5)));
			stack.layers.add(layer);
		}
		return stack;
	}

	@Test
	void stackBoundsAndPaths() {
		Stack stack = stack();
		Box b = stack.getBounds();
		assertEquals(100, b.z1);
		assertEquals(200, b.z2);
		// x2 of 8 comes from the second layer's triangle.
		assertEquals(8, b.x2);
		assertEquals(2, b.y1);
		// true appends a copy of the first point, giving 4 vertices; false removes it again.
		stack.appendFirstPoint(true);
		assertEquals(4, stack.layers.get(0).getFace(0).getNumVertices());
		// On the edge from (1, 2) to (8, 5), x = 7 gives y = 4.57, so (7, 2.5) lies inside.
		assertTrue(stack.layers.get(1).getPath().contains(7, 2.5));
		stack.appendFirstPoint(false);
		assertEquals(3, stack.layers.get(0).getFace(0).getNumVertices());
	}

	@Test
	void cliRoundTrip() throws Exception {
		String file = dir.resolve("s.cli").toString();
		ImportExportCLI.exportCLI(stack(), file);
		Stack back = ImportExportCLI.imporCLI(file);
		assertEquals(0.01f, back.units);
		assertEquals(2, back.layers.size());
		assertEquals(200, back.layers.get(1).z);
		Face f = back.layers.get(1).getFace(0);
		// The imported contour keeps its closing point, so it has 4 vertices.
		assertEquals(4, f.getNumVertices());
		assertEquals(8, f.getVertex(1).x);
		ImportExportCLI.exportCLI(back, file);
		String text = Files.readString(Path.of(file));
		assertTrue(text.contains("$$UNITS/0.01\n"));
		// the header's layer count starts no layer
		Files.writeString(Path.of(file), text.replace("$$HEADEREND", "$$LAYERS/2\n$$HEADEREND"));
		assertEquals(2, ImportExportCLI.imporCLI(file).layers.size());
	}

	@Test
	void cliBinary() throws Exception {
		String file = dir.resolve("b.cli").toString();
		ImportExportCLI.exportCLIBinary(stack(), file);
		byte[] bytes = Files.readAllBytes(Path.of(file));
		String header = "$$HEADERSTART\n$$BINARY\n$$UNITS/0.01\n$$HEADEREND";
		// The header is plain ASCII text before the binary records.
		assertEquals(header, new String(bytes, 0, header.length(), StandardCharsets.UTF_8));
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		in.skipBytes(header.length());
		ImportExportCLI cli = new ImportExportCLI();
		for (int i = 1; i <= 2; i++) {
			// Each layer record is a ushort, the float z, a ushort, three UInt32 values and four
			// float pairs: the triangle and its closing point.
			assertEquals(127, in.readUnsignedShort());
			assertEquals(100 * i, in.readFloat());
			assertEquals(130, in.readUnsignedShort());
			assertEquals(1, cli.readUInt32(in));
			assertEquals(0, cli.readUInt32(in));
			assertEquals(4, cli.readUInt32(in));
			float[] expected = { 1, 2, 4 * i, 2, 4 * i, 5, 1, 2 };
			for (float e : expected) assertEquals(e, in.readFloat());
		}
		// Nothing follows the second layer.
		assertEquals(-1, in.read());
		in.close();
	}

	@Test
	void usfFiles() throws Exception {
		Mesh cyl = triangles(MeshFactory.fabricateCylinderXY(0, 0, 0, 10, 5, 16));
		Box box = new Box(-5, -5, 0.5f, 5, 5, 9.5f);
		String one = dir.resolve("one.usf").toString(), two = dir.resolve("two.usf").toString(),
				inc = dir.resolve("inc.usf").toString();
		ImportExportUSF.exportUSFBinary(cyl, box, 3, one);

		String file = dir.resolve("s.usf").toString();
		ImportExportUSF.exportUSFBinary(stack(), file);
		Stack back = ImportExportUSF.importUSF(file);
		// The units read back are 0.0001, not the stack's 0.01, so coordinates are checked only to
		// 1e-3.
		assertEquals(0.0001f, back.units);
		assertEquals(2, back.layers.size());
		assertEquals(100, back.layers.get(0).z);
		Face f = back.layers.get(1).getFace(0);
		assertEquals(4, f.getNumVertices());
		assertEquals(8, f.getVertex(1).x, 1e-3);
		assertEquals(100, back.getBounds().z1);

		// written after an import, the padding stays zero: the same bytes as before it
		ImportExportUSF.exportUSFBinaryInTwo(cyl, box, 3, two);
		// The incremental writer needs the constructor, then writeLayer at each getZ(i) in turn,
		// then closeExportStream to finish the file.
		ImportExportUSF writer = new ImportExportUSF(cyl, box, 3, inc);
		for (int i = 0; i < writer.getNLayers(); i++) writer.writeLayer(MeshCut.getLayer(cyl, writer.getZ(i)));
		writer.closeExportStream();
		byte[] bytes = Files.readAllBytes(Path.of(one));
		assertArrayEquals(bytes, Files.readAllBytes(Path.of(two)));
		assertArrayEquals(bytes, Files.readAllBytes(Path.of(inc)));
		Stack sliced = ImportExportUSF.importUSF(one);
		assertEquals(3, sliced.layers.size());
		assertEquals(6.5f, sliced.layers.get(2).z);
		// The third layer, at 6.5, holds the same 16-gon as a direct cut.
		assertEquals(76.5367f, area(sliced.layers.get(2).getFace(0)), 1e-2);
	}
}
