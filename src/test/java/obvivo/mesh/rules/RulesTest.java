/*
 * Exercises the mesh rewriting rules on a small box and on a few hand-built meshes. Each test
 * builds a fresh mesh, applies one rule, and checks face and vertex counts, volumes or bounds.
 * Volumes come from MeshTest.volume, so the expected numbers hold only while the results stay
 * closed and consistently wound. Rules that take a function are driven by constants, so every
 * expected value can be worked out by hand.
 */
package obvivo.mesh.rules;

import static obvivo.mesh.MeshTest.volume;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.MeshFactory;
import obvivo.mesh.Node;
import obvivo.mesh.functions.MeshFunction;
import obvivo.mesh.functions.MeshFunctionConstant;
import obvivo.primitives.Box;
import processing.core.PVector;

class RulesTest {

	/**
	 * A 2x2x2 box centred on the origin (the extrusion and smoothing results below confirm this),
	 * of volume 8; topology is built before returning so every rule receives a prepared mesh.
	 */
	Mesh box() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		box.constructTopology();
		return box;
	}

	/**
	 * Wraps a fixed number as a MeshFunction, so rules that read a function give predictable
	 * results.
	 */
	MeshFunctionConstant constant(float c) {
		MeshFunctionConstant f = new MeshFunctionConstant();
		f.constant = c;
		return f;
	}

	@Test
	void splitIntoQuads() {
		Mesh split = new RuleSplit().replace(box());
		// Each of the six quads becomes four, giving 24 faces. The 26 vertices are 8 corners plus
		// 12 edge points plus 6 face points. The volume stays at 8.
		assertEquals(26, split.getNumVertices());
		assertEquals(24, split.getNumFaces());
		assertEquals(8, volume(split), 1e-4);
		// the function scales the extrusion of face points
		RuleSplit rule = new RuleSplit();
		rule.function = constant(2);
		// Extrusion 0.5 scaled by the function's 2 moves each face point by 1, so the +x face
		// point goes from x = 1 to 2 and sets the bound.
		Mesh extruded = rule.replace(box(), 0, 0, 0.5f);
		assertEquals(2, extruded.getBounds().x2, 1e-5);
	}

	@Test
	void catmullClark() {
		Mesh smooth = new RuleCatmull().replace(box());
		assertEquals(26, smooth.getNumVertices());
		assertEquals(24, smooth.getNumFaces());
		// Starting at 0, only corners with a negative coordinate sum can lower the minimum; this
		// finds the corner nearest (-1, -1, -1).
		float corner = 0;
		for (Node n : smooth.nodes) corner = Math.min(corner, n.x + n.y + n.z);
		// With Catmull-Clark weights for a valence-3 corner, (Q + 2R) / 3, the averaged face
		// points give Q = -1/3 and the edge midpoints give R = -2/3 per axis. That is -5/9 per
		// axis, and -5/3 summed.
		assertEquals(-3 * 5 / 9f, corner, 1e-5);
	}

	@Test
	void pyramids() {
		Mesh p = new RulePyramide().replace(box(), 1);
		// Height 1 gives four triangles per face, 24 in all. Six pyramids of base 4 and height 1
		// add 6 * 4 / 3 = 8 to the box's 8.
		assertEquals(24, p.getNumFaces());
		assertEquals(16, volume(p), 1e-4);
		// Without a height argument the volume stays at that of the box.
		assertEquals(8, volume(new RulePyramide().replace(box())), 1e-4);
	}

	@Test
	void taperedWithConstants() {
		RuleTaperedFunction rule = new RuleTaperedFunction();
		Mesh t = rule.replace(box(), 0.25f, 0.5f, true);
		// Closed gives four sides and one cap per face: 6 * 5 = 30.
		assertEquals(30, t.getNumFaces());
		// each face carries a frustum from 2x2 to 1.5x1.5, a quarter of the way to its raised centre
		assertEquals(8 + 6 * 0.125f / 3 * (4 + 2.25f + 3), volume(t), 1e-4);
		// Open, the caps are left out: 6 * 4 = 24.
		assertEquals(24, rule.replace(box(), 0.25f, false).getNumFaces());

		Mesh high = box();
		high.translate(0, 4, 0);
		// faces above y = 4 get a hole, the others stay
		Mesh holes = rule.replaceSelectiveHoles(high);
		// After translation the box spans y 3 to 5, so only the top face lies above 4. It is
		// replaced by four faces around its hole. The side faces, centred at y = 4, fall in
		// neither group.
		assertEquals(5 + 4, holes.getNumFaces());
		Mesh low = box();
		low.translate(0, 4, 0);
		// faces below y = 4 get a tapered extrusion, the others stay
		Mesh tapered = rule.replaceSelectiveTapered(low);
		// Only the bottom face, at y = 3, is tapered, into four sides and a cap.
		assertEquals(5 + 5, tapered.getNumFaces());
	}

	@Test
	void taperedWithFunctions() {
		RuleTapered rule = new RuleTapered(constant(0.25f), constant(0.5f), constant(1));
		rule.closed = true;
		Mesh t = rule.replace(box());
		assertEquals(8 + 6 * 0.125f / 3 * (4 + 2.25f + 3), volume(t), 1e-4);
		// a negative mask keeps the face
		assertEquals(6, new RuleTapered(constant(0.25f), constant(0.5f), constant(-1)).replace(box()).getNumFaces());
		rule.pyramide = true;
		// As pyramids of height 0.5, each face adds 4 * 0.5 / 3, giving 12 in all.
		assertEquals(8 + 6 * 4 * 0.5f / 3, volume(rule.replace(box())), 1e-4);
	}

	@Test
	void offsetSurface() {
		Mesh plate = new Mesh();
		plate.addFace(new Face(0, 0, 2, 1));
		plate.constructTopology();
		// The 2x1 quad is offset by (0, 0, 0.5) and closed: original, copy and four sides make 6
		// faces. The volume is 2 * 1 * 0.5 = 1, taken as absolute because its sign follows the
		// winding.
		new RuleOffset().offsetVector(plate, 0, 0, 0.5f, true);
		assertEquals(6, plate.getNumFaces());
		assertEquals(1, Math.abs(volume(plate)), 1e-5);

		Mesh shell = box();
		// Without closing, the shell holds only the 6 original and 6 offset faces, and an x bound
		// past 1.05 shows the offset went outward.
		new RuleOffset().offset(shell, 0.1f, false);
		assertEquals(12, shell.getNumFaces());
		Box b = shell.getBounds();
		assertTrue(b.x2 > 1.05f);

		// two groups sharing an edge: each block is closed and wound one way
		Mesh groups = new Mesh();
		// Six nodes at x = 0, 1, 2 and y = 0, 1 form two unit quads sharing the edge at x = 1. The
		// second quad's comment of 1 puts it in its own group.
		for (int i = 0; i < 3; i++) {
			groups.constructNode(i, 0, 0);
			groups.constructNode(i, 1, 0);
		}
		groups.constructFace(0, 2, 3, 1);
		groups.constructFace(2, 4, 5, 3).comment = 1;
		groups.constructTopology();
		new RuleOffset().offsetGroups(groups, 1, false);
		// Each group becomes its own six-faced unit block, 12 faces in all.
		assertEquals(12, groups.getNumFaces());
		for (short g = 0; g < 2; g++) {
			Mesh block = new Mesh();
			for (Face f : groups.faces) if (f.comment == g) block.addFace(f);
			// The block's volume is 1 in magnitude and negative in MeshTest.volume's sign, and
			// check returns an empty mesh for it.
			assertEquals(-1, volume(block), 1e-5);
			assertEquals(0, obvivo.mesh.filters.MeshReorientFaces.check(block).getNumFaces());
		}

		// a group numbered past 19 is kept
		Mesh high = new Mesh();
		high.addFace(new Face(0, 0, 1, 1));
		high.getFace(0).comment = 25;
		high.collectNodesFromFaces();
		high.constructTopology();
		new RuleOffset().offsetGroups(high, 1, false);
		assertEquals(6, high.getNumFaces());

		// a node whose offset ray meets the mesh stays in place
		Mesh two = new Mesh();
		two.addFace(new Face(0, 0, 1, 1));
		two.addFace(new Face(new PVector(-5, -5, 1), new PVector(0, 5, 1), new PVector(5, -5, 1)));
		two.constructTopology();
		// 7 original nodes plus 7 copies: copies 7 to 10 come from the quad, which lies under the
		// large triangle, and copies 11 to 13 come from the triangle, whose corners lie outside
		// the unit square.
		new RuleOffset().offsetCheck(two, 0.5f, false);
		assertEquals(14, two.getNumVertices());
		for (int i = 7; i < 11; i++) assertEquals(0, two.getVertex(i).z, 1e-6, "blocked node " + i);
		for (int i = 11; i < 14; i++) assertEquals(0.5f, two.getVertex(i).z, 1e-6, "free node " + i);
	}

	@Test
	void translateAndWave() {
		Mesh b = box();
		RuleTranslate rule = new RuleTranslate();
		rule.function = constant(0.5f);
		rule.translate(b);
		// The corner moves 0.5 along its diagonal, so its x grows by 0.5 / sqrt(3).
		float r = 1 + 0.5f / (float) Math.sqrt(3);
		assertEquals(r, b.getBounds().x2, 1e-5);

		Mesh cyl = MeshFactory.fabricateCylinderXY(0, 0, 0, 2, 1, 16);
		cyl.constructTopology();
		Mesh ref = cyl.getCopy();
		new RuleMoveVertex().waveVerticesVertical(cyl, 0.5f, 4);
		float moved = 0;
		for (int i = 0; i < cyl.getNumVertices(); i++) {
			moved += cyl.getVertex(i).dist(ref.getVertex(i));
			// Nodes on the base ring at z = 0 must not move at all.
			if (ref.getVertex(i).z == 0) assertEquals(0, cyl.getVertex(i).dist(ref.getVertex(i)), 1e-6);
		}
		assertTrue(moved > 0);
		Mesh cyl2 = ref.getCopy();
		cyl2.constructTopology();
		new RuleMoveVertex().waveVerticesHorizontal(cyl2, 0.5f, 4);
		// The horizontal wave still changes the top bound in z.
		assertNotEquals(ref.getBounds().z2, cyl2.getBounds().z2);
	}

	@Test
	void laplacianAndWeld() {
		Mesh m = new Mesh();
		Node a = m.constructNode(0, 0, 0), b = m.constructNode(2, 0, 0), c = m.constructNode(0, 2, 0),
				d = m.constructNode(2, 2, 3);
		m.constructFace(a, b, d);
		m.constructFace(a, d, c);
		a.fix = true;
		// One pass at weight 1 moves d all the way to (2a + b + c) / 4 = (2 + 0, 0 + 2, 0) / 4 =
		// (0.5, 0.5, 0).
		FilterLaplacianSmooth.laplacianSmooth(m, 1);
		// d moves to the average of its neighbours in the face loops: a twice, b and c once
		assertEquals(0, d.dist(new Node(0.5f, 0.5f, 0)), 1e-5);
		// a is fixed, so it stays at the origin.
		assertEquals(0, a.x);

		Mesh w = new Mesh();
		w.addFace(new Face(new Node(0, 0, 0), new Node(1, 0, 0), new Node(1, 1, 0)));
		w.addFace(new Face(new Node(0, 0, 0), new Node(1, 1, 0.0001f), new Node(0, 1, 0)));
		w.collectNodesFromFaces();
		// Each face has its own Node objects, so the two faces give six vertices.
		assertEquals(6, w.getNumVertices());
		FilterVertexWeld.weldVertices(w, 0.001f);
		// The two pairs closer than 0.001 merge, and the 0.0001 gap in z is within tolerance.
		assertEquals(4, w.getNumVertices());
		// After welding, both faces point to the same Node object.
		assertSame(w.getFace(0).getVertex(2), w.getFace(1).getVertex(1));
	}
}
