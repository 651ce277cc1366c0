/*
 * Tests the mesh classes: building by factory and by hand, edge topology, copying and transforms,
 * inside and ray queries, 2D paths and flat buffers, OBJ round trips, and drawing into an OBJ file
 * and a sketch. The volume helper checks both shape and winding and is also used by the filter and
 * function tests. Files are written to a temporary directory.
 */
package obvivo.mesh;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Path2D;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import importExport.SimpleSimpleOBJExporter;
import obvivo.geom.Geom;
import obvivo.primitives.Box;
import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PShape;
import processing.core.PVector;

public class MeshTest {

	@TempDir
	Path dir;

	/** the volume enclosed by a closed mesh, faces as fans */
	public static float volume(Mesh mesh) {
		// Each face is taken as a fan (0, i, i+1), so a quad gives two triangles. Summing signed
		// tetrahedra against the origin gives the enclosed volume for a closed mesh, with its sign
		// set by the winding; the 2 by 4 by 6 box gives 48.
		float v = 0;
		for (Face f : mesh.faces)
			for (int i = 1; i < f.getNumVertices() - 1; i++)
				v += Geom.signedVolumeOfTriangle(f.getVertex(0), f.getVertex(i), f.getVertex(i + 1));
		return v;
	}

	@Test
	void primitives() {
		Mesh box = MeshFactory.fabricateBox(2, 4, 6);
		box.constructTopology();
		assertEquals(8, box.getNumVertices());
		assertEquals(6, box.getNumFaces());
		// Each of the box's 12 edges is shared by two faces once the topology is built.
		assertEquals(12, box.getNumEdges());
		assertEquals(48, volume(box), 1e-4);

		Mesh rotated = MeshFactory.fabricateRotatedBoxByLine(new PVector(0, 0, 0), new PVector(3, 4, 0), 1, 2);
		// The box follows the line from the origin to (3,4), which is 5 long; with 1 and 2 as its
		// other sizes that gives 5 * 1 * 2 = 10. Its bounds are centred on the line's midpoint
		// (1.5,2).
		assertEquals(10, volume(rotated), 1e-3);
		Box b = rotated.getBounds();
		assertEquals(1.5f, (b.x1 + b.x2) / 2, 1e-4);
		assertEquals(2, (b.y1 + b.y2) / 2, 1e-4);

		ArrayList<Node> ring = MeshFactory.getRingXY(1, 2, 3, 2, 8);
		assertEquals(8, ring.size());
		for (Node n : ring) assertEquals(2, PVector.dist(n, new PVector(1, 2, 3)), 1e-5);

		Mesh cyl = MeshFactory.fabricateCylinderXY(0, 0, 0, 2, 1, 16);
		// A 16-gon of radius 1 has area 16 * 0.5 * sin(2π/16); times height 2 this gives the prism
		// volume.
		float expected = 2 * 16 * 0.5f * (float) Math.sin(2 * Math.PI / 16);
		assertEquals(expected, Math.abs(volume(cyl)), 1e-3);
		Mesh cone = MeshFactory.fabricateCone(0, 0, 0, 3, 1, 0, 16);
		// The cone has the same base and height 3, so its volume is base * 3 / 3, half the
		// cylinder's value. The absolute value ignores the winding.
		assertEquals(expected / 2, Math.abs(volume(cone)), 1e-3);
		Mesh dcone = MeshFactory.fabricateDoubleCone(0, 0, 0, 2, 2, 1, 16);
		assertTrue(dcone.getNumFaces() > 0);
		assertEquals(2, dcone.getBounds().z2 - dcone.getBounds().z1, 1e-5);
	}

	@Test
	void buildByHandAndTopology() {
		Mesh m = new Mesh();
		Node a = m.constructNode(0, 0, 0), b = m.constructNode(1, 0, 0), c = m.constructNode(1, 1, 0),
				d = m.constructNode(0, 1, 0), e = m.constructNode(2, 0, 0);
		Face q = m.constructFace(a, b, c, d);
		Face t = m.constructFace(b, e, c);
		m.constructTopology();
		// The quad and the triangle share b-c, so 4 + 3 - 1 = 6 edges.
		assertEquals(6, m.getNumEdges());
		assertSame(m.constructEdge(b, c), m.constructEdge(c, b));
		// constructEdge returns the existing edge for either order of nodes and adds none.
		assertEquals(6, m.getNumEdges());
		assertEquals(2, b.getFaces().size());
		// b neighbours a, c and e.
		assertEquals(3, b.getNbs().size());
		assertEquals(1, q.getNbFaces().size());
		assertEquals(4, q.getEdges().size());
		assertEquals(1, q.getArea(), 1e-6);
		assertEquals(0.5f, t.getArea(), 1e-6);
		assertEquals(1, q.getNormal().z, 1e-6);
		assertEquals(1, b.getNormal().z, 1e-6);
		assertEquals(0, q.getCurvature(), 1e-6);

		Mesh other = new Mesh();
		other.addNode(new Node(5, 5, 5));
		other.addFace(new Face(new Node(5, 5, 5), new Node(6, 5, 5), new Node(6, 6, 5)));
		m.addMeshFacesNodes(other);
		assertEquals(3, m.getNumFaces());
		m.collectNodesFromFaces();
		// Nodes are collected from faces, giving 5 + 3. The node added by itself to other is not
		// in any face.
		assertEquals(8, m.getNumVertices());
		m.constructTopology();
		// The new triangle adds 3 edges to the 6.
		assertEquals(9, m.getNumEdges());
		m.nodes.clear();
		m.collectNodesFromEdges();
		assertEquals(8, m.getNumVertices());
		m.rebuildIds();
		for (int i = 0; i < m.getNumFaces(); i++) assertEquals(i, m.getFace(i).id);
		Edge added = m.addEdge(new Edge(a, e));
		// The added edge takes the next id after the 9 edges numbered 0 to 8.
		assertEquals(9, added.id);
	}

	@Test
	void copyClearInvertTransform() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		Mesh copy = box.getCopy();
		copy.translate(10, 0, 0);
		assertEquals(-1, box.getBounds().x1, 1e-6);
		// Translating the copy leaves the original's bounds unchanged.
		assertEquals(9, copy.getBounds().x1, 1e-6);
		box.inverseFaces();
		// Inverting every face flips the sign of the 2 by 2 by 2 volume.
		assertEquals(-8, volume(box), 1e-4);
		copy.center();
		assertEquals(0, copy.getBounds().x1 + copy.getBounds().x2, 1e-5);
		copy.scale(2);
		// Scaling by 2 turns the 8 of the copy into 4³ = 64.
		assertEquals(64, volume(copy), 1e-3);
		copy.scaleToBox(0, 0, 0, 1, 2, 3);
		Box b = copy.getBounds();
		assertEquals(3, b.z2, 1e-5);
		assertEquals(0, b.x1, 1e-5);
		copy.normaliseSize(1);
		// The box is now 1 by 2 by 3, so normalising its largest side to 1 scales everything by
		// 1/3.
		assertEquals(1, Math.max(copy.getBounds().getDimX(), Math.max(copy.getBounds().getDimY(), copy.getBounds().getDimZ())), 1e-5);
		copy.rotateZ((float) Math.PI / 2);
		copy.rotateX(0.3f);
		copy.rotateY(0.2f);
		// Rotations keep the volume: 6 * (1/3)³.
		assertEquals(1 * 2 * 3 * (float) Math.pow(1 / 3f, 3), volume(copy), 1e-4);

		Mesh flat = new Mesh();
		flat.addFace(new Face(0, 0, 2, 1));
		flat.appendFirstPoint(true);
		assertEquals(5, flat.getFace(0).getNumVertices());
		flat.appendFirstPoint(true);
		// A second call does not add the first point again.
		assertEquals(5, flat.getFace(0).getNumVertices());
		copy.clear();
		assertEquals(0, copy.getNumFaces());
	}

	@Test
	void spatialQueries() {
		// points in both triangles of a quad
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		// These points lie on either side of a quad's diagonal, which exercises both triangles of
		// the face.
		assertTrue(box.isInside(0.2f, 0.1f, 0.3f));
		assertTrue(box.isInside(0.1f, 0.2f, 0.3f));
		assertFalse(box.isInside(3, 0.1f, 0.3f));
		assertTrue(box.isInside(0.2f, 0.5f, 0.1f, 1, 0, 0));
		assertTrue(box.isInside(0.2f, 0.1f, 0.5f, 1, 0, 0));
		assertTrue(box.intersects(0.3f, -0.2f, -5, 0, 0, 1));
		assertTrue(box.intersects(-0.3f, 0.2f, -5, 0, 0, 1));
		assertFalse(box.intersects(3, -0.2f, -5, 0, 0, 1));
		// The closest point to a point above the box lies straight below it on the top face, z =
		// 1.
		assertEquals(0, box.getClosestPoint(0.5f, 0.2f, 4).dist(new PVector(0.5f, 0.2f, 1)), 1e-5);
		assertEquals(0, box.getClosestPoint(-0.5f, 0.5f, 4).dist(new PVector(-0.5f, 0.5f, 1)), 1e-5);
	}

	@Test
	void pathAndBuffers() {
		Mesh m = new Mesh();
		m.addFace(new Face(0, 0, 2, 1));
		m.addFace(new Face(new PVector(3, 0), new PVector(4, 0), new PVector(3, 1)));
		Path2D.Float path = m.getPath();
		assertTrue(path.contains(1, 0.5));
		assertTrue(path.contains(3.2, 0.2));
		// (2.5,0.5) lies in the gap between the rectangle and the triangle.
		assertFalse(path.contains(2.5, 0.5));

		FloatBuffer v = FloatBuffer.allocate(24), n = FloatBuffer.allocate(24), c = FloatBuffer.allocate(24);
		m.fillVertexBufferQuad(v);
		m.fillNormalBufferQuad(n);
		m.fillColorBufferQuad(c);
		// 2 faces * 4 slots * 3 floats = 24, so the triangle fills four slots too.
		assertEquals(24, v.position());
		assertEquals(3, v.get(21));
		// The last slot holds (3,1), the triangle's third vertex, so that vertex is repeated.
		assertEquals(1, v.get(22));
		assertEquals(24, n.position());
		assertEquals(24, c.position());
	}

	@Test
	void objLoadSave() throws Exception {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		String file = dir.resolve("box.obj").toString();
		box.saveOBJ(file);
		Mesh loaded = new Mesh(file);
		assertEquals(8, loaded.getNumVertices());
		assertEquals(6, loaded.getNumFaces());
		// The positive 8 shows that the round trip keeps the winding and does not duplicate
		// vertices.
		assertEquals(8, volume(loaded), 1e-5);
		Mesh again = new Mesh();
		again.loadFromOBJ(file);
		assertEquals(6, again.getNumFaces());
	}

	@Test
	void drawing() throws Exception {
		File file = dir.resolve("draw.obj").toFile();
		SimpleSimpleOBJExporter obj = new SimpleSimpleOBJExporter(file.getPath());
		Mesh m = new Mesh();
		m.addFace(new Face(new PVector(0, 0, 1), new PVector(1, 0, 1), new PVector(1, 1, 1)));
		m.addFace(new Face(0, 0, 1, 1));
		m.constructTopology();
		for (Face f : m.faces) f.display3D(obj);
		m.getEdge(0).display3D(obj);
		obj.dispose();
		String s = new String(Files.readAllBytes(file.toPath()));
		assertTrue(s.startsWith("v 0.0 0.0 1.0\nv 1.0 0.0 1.0\nv 1.0 1.0 1.0\nf 1 2 3\n"), s);
		// The quad's four vertices are written after the triangle's three, so its indices are 4 to
		// 7.
		assertTrue(s.contains("f 4 5 6 7\n"), s);

		PApplet app = importExport.ImportExportTest.sketch();
		PGraphics g = app.g;
		g.endDraw();
		PShape shape = m.getPShape(app);
		assertEquals(2, shape.getChildCount());
		assertEquals(3, shape.getChild(0).getVertexCount());
		assertEquals(4, shape.getChild(1).getVertexCount());
		assertEquals(2, m.getPShapeColor(app).getChildCount());

		g.beginDraw();
		g.background(0);
		g.noStroke();
		g.fill(255, 0, 0);
		new Face(10, 10, 50, 50).display2D(g);
		g.stroke(0, 0, 255);
		new Edge(10, 80, 0, 90, 80, 0).display2D(g);
		g.endDraw();
		// The face covers (10,10) to (50,50) in red; (70,30) keeps the black background; the blue
		// edge runs along y = 80.
		assertEquals(0xffff0000, g.get(30, 30));
		assertEquals(0xff000000, g.get(70, 30));
		assertEquals(0xff0000ff, g.get(50, 80));
	}
}
