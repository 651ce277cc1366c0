/*
 * Relaxes a single spring between two nodes and exports its stress. initDynamics runs before a
 * node is fixed or moved. Runs then follow without gravity, with gravity, and with per-node
 * forces, and displayStress writes the result to OBJ.
 */
package obvivo.spring;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import importExport.SimpleSimpleOBJExporter;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import processing.core.PVector;

class SpringMeshTest {

	@TempDir
	Path dir;

	@Test
	void relaxToRestLengthAndDisplayStress() throws Exception {
		Mesh m = new Mesh();
		Node a = m.constructNode(0, 0, 0);
		Node b = m.constructNode(1, 0, 0);
		m.constructEdge(a, b);
		SpringMesh spring = new SpringMesh(m);
		spring.initDynamics();
		a.fix = true;
		b.x = 3;
		// Stretched from rest length 1 to 3, the free node returns while fixed a stays put.
		spring.doDynamics(200, 0.2f, false);
		assertEquals(1, a.dist(b), 1e-3);
		assertEquals(0, a.x);

		// gravity pulls the free node, the spring holds it
		spring.gravity = new PVector(0, 0, -0.01f);
		spring.doDynamics(500, 0.2f, true);
		assertTrue(b.z < 0);
		assertTrue(a.dist(b) > 1);
		// One force vector per node, in node order.
		spring.doDynamics(new PVector[] { new PVector(), new PVector(0.01f, 0, 0) }, 10, 0.2f, false);

		File file = dir.resolve("s.obj").toFile();
		SimpleSimpleOBJExporter obj = new SimpleSimpleOBJExporter(file.getPath());
		spring.displayStress(obj);
		obj.dispose();
		String s = new String(Files.readAllBytes(file.toPath()));
		// The first vertex written is fixed a, then b at its current x.
		assertTrue(s.startsWith("v 0.0 0.0 0.0\nv " + b.x + " "), s);
	}
}
