/*
 * Tests the face rules and mesh functions. Rectangle faces are split, extruded, offset and cut,
 * and the results are checked by piece counts, by summed absolute areas, and by the volume of the
 * solid they close over the base face. Histograms over a box's faces feed the range, sine, image
 * and map functions, and a java.awt Area with a hole and a curve is converted to a mesh.
 */
package obvivo.mesh.functions;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.MeshFactory;
import obvivo.mesh.Node;
import obvivo.primitives.Box;
import processing.core.PVector;

class FunctionsTest {

	static Face rect(float w, float h) {
		// The result is an axis-aligned rectangle from (0,0) to (w,h).
		return new Face(0, 0, w, h);
	}

	static float area(Face[] faces) {
		float a = 0;
		// Areas are summed as absolute values, so a piece's winding does not cancel another's
		// area.
		for (Face f : faces) a += Math.abs(f.getArea());
		return a;
	}

	@Test
	void splits() {
		Face f = rect(4, 2);
		Face[] rel = FaceRules.splitRel(f, 0, 0.25f);
		assertEquals(2, rel.length);
		// Splitting at a quarter of edge 0 gives a 1 by 2 piece and a 3 by 2 piece, still 8 in
		// total.
		assertEquals(8, area(rel), 1e-5);
		// Cuts at .25 and .5 of the 4-long edge leave a last piece 2 wide.
		assertEquals(2, FaceRules.splitRel(f, 0, .25f, .5f)[2].getBounds().getDimX(), 1e-5);
		Face[] abs = FaceRules.splitAbs(f, 0, 1);
		// An absolute cut at 1 along edge 0 gives a first piece of 1 * 2.
		assertEquals(2, Math.abs(abs[0].getArea()), 1e-5);
		Face[] abs2 = FaceRules.splitAbs(f, 1, .5f, 1.5f);
		assertEquals(3, abs2.length);
		assertEquals(8, area(abs2), 1e-5);

		// each half keeps its corners
		Face[] free = FaceRules.splitRelFree(f, 0, .5f, 2, .5f);
		assertEquals(4, free[0].getNumVertices());
		assertEquals(4, free[1].getNumVertices());
		assertEquals(8, area(free), 1e-5);
		Face[] freeQuad = FaceRules.splitRelFreeQuad(f, 1, .5f, .5f);
		assertEquals(8, area(freeQuad), 1e-5);
		assertEquals(4, area(new Face[] { freeQuad[0] }), 1e-5);

		// A 2 by 4 grid gives 8 cells.
		assertEquals(8, FaceRules.splitGrid(f, 2, 4).length);
		assertEquals(8, area(FaceRules.splitGrid(f, 2, 4)), 1e-5);
		Face[] sub = FaceRules.subdivide(f);
		assertEquals(4, sub.length);
		assertEquals(8, area(sub), 1e-5);
		ArrayList<Face> grid = FaceRules.splitRel(f, new float[] { 0, .5f, 1 }, new float[] { 0, .5f, 1 });
		assertEquals(4, grid.size());
		ArrayList<Face> gridAbs = FaceRules.splitAbs(f, new float[] { 0, 1, 4 }, new float[] { 0, 1, 2 });
		// The positions 0, 1, 4 and 0, 1, 2 each mark two intervals, so the grid is 2 by 2.
		assertEquals(4, gridAbs.size());
		assertEquals(8, area(gridAbs.toArray(new Face[0])), 1e-5);
	}

	@Test
	void splitRhythmStepsAlongFirstEdge() {
		// strips of 1, .5, 1, .5 and the rest along edge 0-1
		Face f = new Face(new PVector(0, 0), new PVector(4, 0), new PVector(4, 2), new PVector(0, 2));
		ArrayList<Face> strips = FaceRules.splitRhythm(f, 1, 0.5f);
		assertEquals(1, strips.get(0).getBounds().getDimX(), 1e-5);
		assertEquals(0.5f, strips.get(1).getBounds().getDimX(), 1e-5);
		// The steps 1 + .5 + 1 + .5 use 3 of the 4 units; the remaining 1 makes the fifth strip.
		assertEquals(5, strips.size());
		// A step of 3 leaves a rest of 1, so there are two strips.
		assertEquals(2, FaceRules.splitRhythm(f, 3, 3).size());
	}

	/** the volume of the solid that the faces close over the face f */
	static float closed(Face f, Iterable<Face> faces) {
		Mesh m = new Mesh();
		for (Face e : faces) m.addFace(e);
		// A reversed copy of the base closes the solid; the original face is left unchanged.
		Face base = f.getCopy();
		base.inverse();
		m.addFace(base);
		return obvivo.mesh.MeshTest.volume(m);
	}

	@Test
	void roofAndExtrusions() {
		Face f = rect(2, 2);
		// a ridge along the middle of edges 0-1 and 2-3
		assertEquals(2, closed(f, Arrays.asList(FaceRules.roof(f, 1))), 1e-5);
		Face[] ext = FaceRules.extrude(f, 1);
		Mesh m = new Mesh();
		for (Face e : ext) m.addFace(e);
		assertEquals(4 * 1, Math.abs(obvivo.mesh.MeshTest.volume(m)), 1e-4);
		// This is a pyramid over the base of 4 with height 3: 4 * 3 / 3.
		assertEquals(4, closed(f, Arrays.asList(FaceRules.extrudeToPoint(f, 3))), 1e-5);
		assertEquals(4 * 2 / 3f, closed(f, Arrays.asList(FaceRules.extrudeToPoint(f, new PVector(0, 0, 2)))), 1e-5);
		Face[] tapered = FaceRules.extrudeTaperedRel(f, new PVector(1, 1, 2), 0.5f);
		// There are four sides and a top. Tapered by 0.5, the 2 by 2 top becomes 1 by 1.
		assertEquals(5, tapered.length);
		assertEquals(1, Math.abs(tapered[4].getArea()), 1e-5);
		Face[] cropped = FaceRules.extrudeToPointTapered(f, 2, 1);
		assertEquals(5, cropped.length);
		assertEquals(1, Math.abs(cropped[4].getArea()), 1e-5);
		Face[] vecs = FaceRules.extrude(f, new PVector(0, 0, 3));
		assertEquals(5, vecs.length);
		// 3 steps of 1 close a solid of height 2, its top facing out
		Face q = rect(4, 2);
		ArrayList<Face> multi = FaceRules.extrudeMulti(q, 3, 1, true);
		// The two steps of sides give 2 * 4 faces, plus the top face last.
		assertEquals(2 * 4 + 1, multi.size());
		// The 4 by 2 base over height 2 encloses 16.
		assertEquals(16, closed(q, multi), 1e-4);
		assertEquals(1, multi.get(8).getNormal().z, 1e-5);
	}

	@Test
	void offsets() {
		// a face at z = 5 stays at z = 5
		Face f = rect(4, 2);
		f.translate(0, 0, 5);
		Face off = FaceRules.offsetPlanar(f, new float[] { .5f, .5f, .5f, .5f });
		for (int i = 0; i < 4; i++) assertEquals(5, off.getVertex(i).z, 1e-5);
		// Each side moves in by 0.5, so 4 by 2 becomes 3 by 1.
		assertEquals(3, Math.abs(off.getArea()), 1e-4);
		// The source face keeps its z after the offset.
		assertEquals(5, f.getVertex(0).z, 1e-5);
		Face same = FaceRules.offsetPlanar(f, .5f);
		for (int i = 0; i < 4; i++) assertEquals(5, same.getVertex(i).z, 1e-5);
		assertEquals(3, Math.abs(same.getArea()), 1e-4);

		// a vertical wall stays vertical
		Face wall = new Face(new PVector(0, 0, 0), new PVector(4, 0, 0), new PVector(4, 0, 2), new PVector(0, 0, 2));
		Face[] parts = FaceRules.splitOffset(wall, .5f);
		// The wall splits into an inner face and four border strips.
		assertEquals(5, parts.length);
		for (Face p : parts)
			for (int i = 0; i < p.getNumVertices(); i++) assertEquals(0, p.getVertex(i).y, 1e-5);
		// The pieces cover the wall's 4 * 2 exactly.
		assertEquals(8, area(parts), 1e-4);
		assertEquals(2, FaceRules.splitOffset(rect(4, 2), .5f, 0).length);
	}

	@Test
	void cuts() {
		Face f = rect(4, 2);
		ArrayList<Face> edges = FaceRules.splitEdge(f, 0, 4);
		assertEquals(4, edges.size());
		// the edges that run back along x and y
		for (int e = 2; e < 4; e++) {
			ArrayList<Face> back = FaceRules.splitEdge(f, e, 4);
			assertEquals(4, back.size());
			// Edge 2 is 4 long and edge 3 is 2 long. Four pieces give 1 by 2 strips and 4 by 0.5
			// strips, both of area 2.
			for (Face b : back) assertEquals(2, Math.abs(b.getArea()), 1e-4);
		}
		ArrayList<Face> minDist = FaceRules.splitEdgeMinDist(f, 0, 0.5f);
		// 4 / 0.5 = 8 pieces along edge 0.
		assertEquals(8, minDist.size());
		ArrayList<PVector> pts = new ArrayList<PVector>();
		pts.add(new PVector(1, 0));
		pts.add(new PVector(3, 0));
		ArrayList<Face> planes = FaceRules.splitByPlanes(f, pts, new PVector(1, 0, 0));
		// The planes at x = 1 and x = 3 cut the rectangle into three.
		assertEquals(3, planes.size());
		assertEquals(8, area(planes.toArray(new Face[0])), 1e-4);
		ArrayList<Face> convex = FaceRules.splitConvexFace(f, new obvivo.primitives.Plane(new PVector(1, 0, 0), new PVector(1, 0, 0)));
		assertEquals(2, convex.size());
		// The plane at x = 1 leaves 1 * 2 and 3 * 2, summing to 8.
		assertEquals(2, Math.abs(convex.get(0).getArea()) + Math.abs(convex.get(1).getArea()) - 6, 1e-4);
	}

	@Test
	void histogramsAndMeshFunctions() {
		Mesh box = MeshFactory.fabricateBox(0, 0, 0, 1, 2, 3);
		box.constructTopology();
		MeshHistograms h = new MeshHistograms(box);
		assertEquals(2, h.area.min, 1e-5);
		// The box's faces have areas 1 * 2, 1 * 3 and 2 * 3, so the range is 2 to 6.
		assertEquals(6, h.area.max, 1e-5);
		assertEquals(0, h.zPos.min, 1e-5);
		assertEquals(3, h.zPos.max, 1e-5);
		// (4 - 2) / (6 - 2) = 0.5.
		assertEquals(0.5f, h.area.map(4, 0, 1), 1e-5);
		Node corner = box.getVertex(0);
		// Vertex 0 lies in three faces of areas 2, 3 and 6, and its value is their mean.
		assertEquals((2 + 3 + 6) / 3f, h.getValue(h.area, corner), 1e-5);

		MeshFunctionRange range = new MeshFunctionRange();
		range.histogram = h.area;
		range.targetMin = 10;
		range.targetMax = 20;
		Face bottom = box.getFace(0);
		assertEquals(10, range.getFaceValue(bottom), 1e-5);
		// Mapping the areas 2, 3 and 6 onto 10..20 gives 10, 12.5 and 20, and the node averages
		// them.
		assertEquals((10 + 12.5f + 20) / 3, range.getNodeValue(corner), 1e-4);
		// The edge between vertices 0 and 1 borders the faces of area 2 and 3.
		assertEquals((10 + 12.5f) / 2, range.getEdgeValue(box.getVertex(0).getEdge(box.getVertex(1))), 1e-4);

		MeshFunctionSine sine = new MeshFunctionSine();
		sine.histogram = h.zPos;
		SinusFunction s = new SinusFunction();
		s.amplitude = 2;
		s.frequency = (float) Math.PI;
		s.offset = 1;
		sine.function = s;
		// The bottom face sits at the lowest z and gets the offset 1.
		assertEquals(1, sine.getFaceValue(bottom), 1e-5);
		// 1 + 2 is the offset plus the full amplitude.
		assertEquals(1 + 2, sine.getFaceValue(box.getFace(1)), 1e-5);
		FunctionConstant c = new FunctionConstant();
		c.value = 7;
		sine.function = c;
		// Swapping in a constant function makes every value 7.
		assertEquals(7, sine.getNodeValue(corner));
		assertEquals(7, h.area.map(1, c));

		float[][] img = new float[2][2];
		img[1][1] = 255;
		MeshFunctionImage image = new MeshFunctionImage();
		image.mask = img;
		image.nX = 2;
		image.nY = 2;
		image.target2 = 1;
		image.bounds = new Box(0, 0, 0, 2, 2, 0);
		// The face from (1,1) to (2,2) reads cell [1][1], and its 255 maps to target2 = 1.
		assertEquals(1, image.getFaceValue(new Face(1, 1, 2, 2)), 1e-5);
		assertEquals(0, image.getFaceValue(new Face(0, 1, 1, 2)), 1e-5);
		// a face on the far side of the bounds reads the last column
		assertEquals(1, image.getFaceValue(new Face(new PVector(2, 1, 0), new PVector(2, 2, 0), new PVector(2, 2, 1), new PVector(2, 1, 1))), 1e-5);

		MeshFunctionMap map = new MeshFunctionMap();
		map.setMask(new float[] { 0, 0, 255, 0 }, 2, 2);
		map.target2 = 10;
		map.bounds = new Box(0, 0, 0, 2, 2, 0);
		// The mask's third entry, 255, belongs to the face from (0,1) to (1,2), and it maps to
		// target2 = 10.
		assertEquals(10, map.getFaceValue(new Face(0, 1, 1, 2)), 1e-5);
		// This face lies on y = 2, the far edge of the bounds, and reads the same last row.
		assertEquals(10, map.getFaceValue(new Face(new PVector(0, 2, 0), new PVector(1, 2, 0), new PVector(1, 2, 1), new PVector(0, 2, 1))), 1e-5);
	}

	@Test
	void awtAreaToMesh() {
		Area area = new Area(new Rectangle(0, 0, 4, 4));
		area.subtract(new Area(new Rectangle(1, 1, 2, 2)));
		area.add(new Area(new Rectangle(10, 0, 1, 1)));
		Mesh m = AWTAreaToMesh.getPoints(area);
		// The outer square, the hole and the separate square each become one quad.
		assertEquals(3, m.getNumFaces());
		float sum = 0;
		for (Face f : m.faces) {
			assertEquals(4, f.getNumVertices());
			sum += Math.abs(f.getArea());
		}
		// The areas are 4 * 4, 2 * 2 for the hole, and 1.
		assertEquals(16 + 4 + 1, sum, 1e-5);
		assertEquals(12, m.getNumVertices());
		assertEquals(11, m.getBounds().x2, 1e-6);
		// curves come as lines between points on them
		Mesh disc = AWTAreaToMesh.getPoints(new Area(new Ellipse2D.Float(-10, -10, 20, 20)));
		assertTrue(disc.getFace(0).getNumVertices() > 8);
		// Each point lies on the circle of radius 10, within 0.1.
		for (Node n : disc.nodes) assertEquals(10, n.mag(), 0.1f);
	}
}
