/*
 * Exercises the shape operations of the primitives and of Face. Moving, scaling, rotating and
 * swapping axes are checked through bounds and end points, and face measures such as area, normal,
 * horizontality and planarity on hand-built faces. Output of each primitive into an OBJ exporter
 * is checked too.
 */
package obvivo.abstracts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import importExport.SimpleSimpleOBJExporter;
import obvivo.mesh.Face;
import obvivo.primitives.Box;
import obvivo.primitives.Line;
import obvivo.primitives.Polygon2D;
import obvivo.primitives.Rect;
import obvivo.primitives.Sphere;
import processing.core.PMatrix3D;
import processing.core.PVector;

class AbstractsTest {

	@TempDir
	Path dir;

	@Test
	void transformShapes() {
		Polygon2D p = new Polygon2D(1, 1, 3, 5);
		p.center();
		assertEquals(-1, p.getBounds().x1, 1e-6);
		assertEquals(2, p.getBounds().y2, 1e-6);
		// After center the shape spans 2 by 4, and its dimY of 4 becomes 2, leaving x at
		// -0.5..0.5.
		p.normaliseSize(2);
		assertEquals(2, p.getBounds().getDimY(), 1e-5);
		p.translate(1, 2, 3);
		assertEquals(3, p.getBounds().z1, 1e-6);
		// After the translate x spans 0.5..1.5, and scaling x by 2 from the origin gives 1..3.
		p.scale(2, 1, 1);
		assertEquals(2, p.getBounds().getDimX(), 1e-5);
		Line diag = new Line(1, 1, 1, 2, 3, 4);
		// The end points go to the box corners: (1,1,1) to (0,0,0) and (2,3,4) to (10,20,30).
		diag.scaleToBox(0, 0, 0, 10, 20, 30);
		assertEquals(10, diag.x2, 1e-5);
		assertEquals(0, diag.y1, 1e-5);
		assertEquals(30, diag.z2, 1e-5);
		diag.XToY();
		assertEquals(20, diag.x2, 1e-5);
		assertEquals(10, diag.y2, 1e-5);
		// x 1..3, y 1..3 turned about the origin, then about its centre
		p.rotateZ((float) Math.PI / 2);
		assertEquals(-3, p.getBounds().x1, 1e-4);
		p.translate(0, 1, 0);
		p.rotateZAroundCenter((float) Math.PI / 2);
		// After rotateZ x spans -3..-1 and y 1..3, then 2..4 after the shift; a square turned a
		// quarter about its centre (-2,3) keeps the same bounds.
		assertEquals(-3, p.getBounds().x1, 1e-4);
		assertEquals(2, p.getBounds().y1, 1e-4);
		Line l = new Line(0, 0, 0, 1, 0, 0);
		l.rotateY(-(float) Math.PI / 2);
		assertEquals(1, l.z2, 1e-6);
		l.rotateX(-(float) Math.PI / 2);
		assertEquals(1, l.y2, 1e-6);
		PMatrix3D m = new PMatrix3D();
		m.translate(5, 0, 0);
		// After the rotations the line runs from the origin to (0,1,0), so the translate gives
		// (5,0,0) and (5,1,0).
		l.transform(m);
		assertEquals(5, l.x1, 1e-6);
		l.YToZ();
		assertEquals(1, l.z2, 1e-6);
		// YToZ makes the second point (5,0,1); XToZ then swaps x and z, putting the first point at
		// z = 5.
		l.XToZ();
		assertEquals(5, l.z1, 1e-6);
		assertEquals(2, l.getPerimeter(), 1e-5); // there and back
	}

	@Test
	void faceMetrics() {
		Face wall = new Face(new PVector(0, 0, 0), new PVector(4, 0, 0), new PVector(4, 0, 2), new PVector(0, 0, 2));
		// The wall spans 4 along x and 2 along z in the plane y = 0, hence area 8 and a normal
		// along y; abs ignores the winding's sign.
		assertEquals(8, Math.abs(wall.getArea()), 1e-5);
		assertEquals(1, Math.abs(wall.getNormal().y), 1e-6);
		assertEquals(0, wall.getHorizontality(), 1e-6);
		assertEquals(0, wall.getPlanarity(), 1e-6);
		assertEquals(12, wall.getPerimeter(), 1e-5);
		PMatrix3D toXY = wall.getMatrixXY();
		wall.transform(toXY);
		for (int i = 0; i < 4; i++) assertEquals(0, wall.getVertex(i).z, 1e-5);
		assertEquals(8, Math.abs(wall.getArea()), 1e-4);

		Face bent = new Face(new PVector(0, 0, 0), new PVector(1, 0, 0), new PVector(1, 1, 0), new PVector(0, 1, 1));
		// The fourth corner sits 1 off the plane of the other three.
		assertEquals(1, Math.abs(bent.getPlanarity()), 1e-6);
		Face flat = new Face(0, 0, 2, 2);
		assertEquals(Math.PI / 2, flat.getHorizontality(), 1e-6);
		PVector c = flat.closestPointOnSurface(new PVector(0.5f, 0.2f, 3));
		assertEquals(0, c.dist(new PVector(0.5f, 0.2f, 0)), 1e-5);
	}

	@Test
	void displayPrimitives() throws Exception {
		File file = dir.resolve("p.obj").toFile();
		SimpleSimpleOBJExporter obj = new SimpleSimpleOBJExporter(file.getPath());
		new Face(0, 0, 1, 1).display2D(obj);
		new Polygon2D(0, 0, 1, 1).display3D(obj);
		Polygon2D tri = new Polygon2D(new float[] { 0, 1, 0 }, new float[] { 0, 0, 1 });
		tri.display3DExtruded(obj, 0, 1);
		new Rect(0, 0, 2, 1).display(obj);
		new Line(0, 0, 0, 1, 1, 1).display3D(obj);
		new Box(0, 0, 0, 1, 1, 1).display3D(obj);
		new Sphere(0, 0, 0, 1).display3D(obj);
		obj.dispose();
		String s = new String(Files.readAllBytes(file.toPath()));
		// The face writes vertices 1 to 4 and the Polygon2D the next four, so the extruded
		// triangle starts at 9.
		assertTrue(s.startsWith("v 0.0 0.0 0.0\nv 1.0 0.0 0.0\nv 1.0 1.0 0.0\nv 0.0 1.0 0.0\nf 1 2 3 4\n"), s);
		// the extruded triangle is a quad strip of three sides
		assertTrue(s.contains("f 9 10 12 11\nf 11 12 14 13\nf 13 14 16 15\n"), s);
	}
}
