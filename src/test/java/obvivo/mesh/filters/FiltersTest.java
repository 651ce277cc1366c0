/*
 * Tests the mesh filters. One test splits a mesh into connected parts and picks the biggest, both
 * in memory and from OBJ file to OBJ file; the other finds and repairs faces with the wrong
 * winding.
 */
package obvivo.mesh.filters;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvivo.mesh.Mesh;
import obvivo.mesh.MeshFactory;

class FiltersTest {

	@TempDir
	Path dir;

	@Test
	void connectedComponents() {
		Mesh m = MeshFactory.fabricateBox(0, 0, 0, 1, 1, 1);
		m.addMeshFacesNodes(MeshFactory.fabricateBox(5, 0, 0, 8, 2, 2));
		ArrayList<Mesh> parts = MeshConnectedComponents.getConnectedComponents(m);
		// The two boxes share no node, so they form two parts of 6 faces each.
		assertEquals(2, parts.size());
		assertEquals(6, parts.get(0).getNumFaces());
		assertEquals(6, parts.get(1).getNumFaces());
		// The box from 5 to 8 holds 3 * 2 * 2 = 12 against 1, so it is the biggest.
		assertEquals(8, MeshConnectedComponents.getBiggestComponent(m).getBounds().x2);

		String in = dir.resolve("in.obj").toString(), out = dir.resolve("out.obj").toString();
		m.saveOBJ(in);
		assertEquals(5, MeshConnectedComponents.getBiggestComponent(in).getBounds().x1);
		MeshConnectedComponents.selectBiggestComponent(in, out);
		Mesh saved = new Mesh(out);
		assertEquals(8, saved.getNumVertices());
		assertEquals(5, saved.getBounds().x1);

		// a flat mesh has no volume: its part is the biggest all the same
		Mesh flat = new Mesh();
		flat.addFace(new obvivo.mesh.Face(0, 0, 1, 1));
		flat.collectNodesFromFaces();
		assertEquals(1, MeshConnectedComponents.getBiggestComponent(flat).getNumFaces());
		flat.saveOBJ(in);
		MeshConnectedComponents.selectBiggestComponent(in, out);
		// The single quad is saved with its 4 vertices.
		assertEquals(4, new Mesh(out).getNumVertices());
	}

	@Test
	void reorientFaces() {
		// the top and a side inverted: every face has a wrong edge, each is listed once
		Mesh box = MeshFactory.fabricateBox(2, 3, 4);
		box.getFace(2).inverse();
		box.getFace(5).inverse();
		// With two adjacent faces flipped, every face of the box borders a flipped or unflipped
		// neighbour wrongly, so all 6 are listed once.
		assertEquals(6, MeshReorientFaces.check(box).getNumFaces());
		MeshReorientFaces.reorientFaces(box);
		assertEquals(0, MeshReorientFaces.check(box).getNumFaces());
		float v = obvivo.mesh.MeshTest.volume(box);
		// 2 * 3 * 4 = 24. The absolute value allows for the whole box being wound the other way.
		assertEquals(24, Math.abs(v), 1e-4);
	}
}
