/*
 * Tests the half-edge graph code. Shared helpers build a 10 by 10 square, optionally with a 3 by 3
 * hole inside it. Each test adds walls and runs crossing, snapping, fusing, splitting or pruning
 * steps, then checks node, edge and face counts or the sorted face areas. Several checks run the
 * same input through the HEGraph methods and through the list-based HEGraphRepair and GraphMethods
 * routines. File output goes to a temporary directory that JUnit injects.
 */
package obvivo.hEdge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import importExport.SimpleSimpleOBJExporter;
import processing.core.PApplet;
import processing.core.PVector;

class HEdgeTest {

	@TempDir
	Path dir;

	/**
	 * Four walls run anticlockwise from (0,0) to (10,10). Each wall starts where the last one
	 * ended, so with a tolerance of 0.01 they share four corner nodes, as buildGraph checks.
	 */
	static HEGraph square() {
		HEGraph g = new HEGraph();
		g.addHEdge(0, 0, 10, 0, 0.01f);
		g.addHEdge(10, 0, 10, 10, 0.01f);
		g.addHEdge(10, 10, 0, 10, 0.01f);
		g.addHEdge(0, 10, 0, 0, 0.01f);
		return g;
	}

	/**
	 * The inner square spans 3 to 6 and has area 9. It is wound the same way as the outer square
	 * and no wall links it to the outer square.
	 */
	static HEGraph squareWithHole() {
		HEGraph g = square();
		g.addHEdge(3, 3, 6, 3, 0.01f);
		g.addHEdge(6, 3, 6, 6, 0.01f);
		g.addHEdge(6, 6, 3, 6, 0.01f);
		g.addHEdge(3, 6, 3, 3, 0.01f);
		return g;
	}

	/**
	 * Areas are signed: an outer boundary shows up as a negative face, such as -100. Sorting makes
	 * the checks independent of the order in which faces are built.
	 */
	static float[] areas(Vector<HEFace> faces) {
		float[] a = new float[faces.size()];
		for (int i = 0; i < a.length; i++) a[i] = faces.get(i).getArea2D();
		Arrays.sort(a);
		return a;
	}

	@Test
	void buildGraph() {
		HEGraph g = square();
		// Both ends of the diagonal fall within 0.01 of existing corners, so it adds an edge but
		// no node. The corner at (0,0) then has 3 edges: bottom, left and diagonal.
		g.addHEdge(0, 0, 10, 10, 0.01f);
		assertEquals(4, g.nodes.size());
		assertEquals(5, g.hEdges.size());
		HENode corner = g.getClosestNode2D(0.1f, 0.1f);
		assertEquals(3, corner.getNHEdges());
		assertTrue(corner.isNb(g.getClosestNode2D(10, 10)));
		// The two-int overload adds a sixth edge without adding any node.
		g.addHEdge(0, 3);
		assertEquals(6, g.hEdges.size());
		HEGraph copy = new HEGraph(g);
		assertEquals(4, copy.nodes.size());
		assertEquals(6, copy.hEdges.size());
		// The copy keeps the counts but holds its own node objects.
		assertNotSame(g.nodes.get(0), copy.nodes.get(0));
	}

	@Test
	void faces() {
		HEGraph g = square();
		g.addHEdge(0, 0, 10, 10, 0.01f);
		// The raw build also keeps the outer boundary, so the two triangles of 50 come with -100.
		g.createHEFacesPur();
		assertArrayEquals(new float[] { -100, 50, 50 }, areas(g.heFaces));
		g.heFaces.clear();
		// The faces are cleared first; createHEFaces then keeps only the two inner triangles.
		g.createHEFaces();
		assertArrayEquals(new float[] { 50, 50 }, areas(g.heFaces));
		HEGraph pur = square();
		GraphMethods.createFacesPur(pur);
		assertArrayEquals(new float[] { -100, 100 }, areas(pur.heFaces));

		// a hole: joined by an invisible wall, or kept as an inner ring
		HEGraph holed = squareWithHole();
		holed.createHEFaces();
		// With the hole linked to the outer walls by an invisible wall, the surrounding face is
		// 100 - 9 = 91.
		assertArrayEquals(new float[] { 9, 91 }, areas(holed.heFaces));
		HEGraph inner = squareWithHole();
		inner.createHEFacesInner();
		// Kept as an inner ring, the outer face reports the full 100, and the hole shows up as 9
		// and -9.
		assertArrayEquals(new float[] { -9, 9, 100 }, areas(inner.heFaces));
		HEFace outer = inner.getContainingHEFace2D(1, 1);
		// (4,4) lies inside the hole, so the face holding the ring does not contain it, while
		// (1,1) in the ring area does.
		assertFalse(outer.contains2DWithHoles(4, 4));
		assertTrue(outer.contains2DWithHoles(1, 1));

		ArrayList<HEdge> edges = new ArrayList<HEdge>(square().hEdges);
		ArrayList<HEFace> built = HEGraphRepair.buildFaces(edges);
		assertEquals(2, built.size());
		// The list build gives the inside and the outside of the square; dropping negative faces
		// leaves the inside.
		assertEquals(1, HEGraphRepair.removeNegativeFaces(built).size());
	}

	@Test
	void faceAndPointQueries() {
		HEGraph g = square();
		g.addHEdge(0, 0, 10, 10, 0.01f);
		g.createHEFaces();
		// (8,2) lies below the diagonal, in the triangle (0,0), (10,0), (10,10).
		HEFace lower = g.getContainingHEFace2D(8, 2);
		assertEquals(50, lower.getArea2D(), 1e-5);
		assertTrue(lower.contains(8, 2));
		assertFalse(lower.contains(2, 8));
		assertTrue(lower.contains(lower.getInnerPoint().x, lower.getInnerPoint().y));
		PVector c = lower.getGravityCenter();
		// The centroid is the mean of the corners: ((0+10+10)/3, (0+0+10)/3) = (20/3, 10/3).
		assertEquals(20 / 3f, c.x, 1e-4);
		assertEquals(10 / 3f, c.y, 1e-4);
		// The only neighbour is the upper triangle across the diagonal.
		assertEquals(1, lower.getNbs().size());
		assertNull(g.getContainingHEFace2D(20, 20));
		// (10,10) is sqrt(1+4) from (9,8); (10,0) is sqrt(1+64) away.
		assertEquals(new PVector(10, 10), g.getClosestNode2D(9, 8));
		HEdge wall = g.getClosestWall2D(5, -1);
		assertEquals(0, wall.y1(), 1e-6);
		// (5,-1) lies one unit below the bottom wall, so the closest wall has both ends at y = 0.
		assertEquals(0, wall.y2(), 1e-6);

		// edges that end in the same node do not cross
		HEGraph s = new HEGraph();
		HENode a = s.addNode(12.909442f, 61.653934f), b = s.addNode(34.35331f, 66.88942f), e = s.addNode(66.39564f, 3.0234158f);
		s.addHEdge(a, e);
		// b-e meets a-e only at their shared end e, which does not count as a crossing.
		assertTrue(s.valid(b, e, s.hEdges));
		// At x = 20 the segment a-e has y of about 54, inside 0..100, so the vertical segment
		// crosses it.
		assertFalse(s.valid(new HENode(20, 0), new HENode(20, 100), s.hEdges));
		s.addHEdge(b, e);
		s.intersect();
		// Since the only contact is at e, intersect adds neither edges nor nodes.
		assertEquals(2, s.hEdges.size());
		assertEquals(3, s.nodes.size());
		ArrayList<HEdge> list = new ArrayList<HEdge>(s.hEdges);
		assertEquals(2, HEGraphRepair.intersectWithEdges(list, 0.01f).size());
		// The new wall from (20,70) passes below b and touches the others only at e, so it goes in
		// as one edge.
		assertEquals(1, s.addWallIntersect(new HENode(20, 70), e).size());
		assertEquals(3, s.hEdges.size());
	}

	@Test
	void repairCrossingsAndTJunctions() {
		// intersect links the new edges to their nodes
		HEGraph x = square();
		x.addHEdge(0, 0, 10, 10, 0.01f);
		x.addHEdge(0, 10, 10, 0, 0.01f);
		x.intersect();
		HENode centre = x.getClosestNode2D(5, 5);
		assertEquals(new PVector(5, 5), centre);
		// The diagonals cross at (5,5). Splitting both gives the centre four half-diagonals: 4
		// walls + 4 halves = 8 edges.
		assertEquals(4, centre.getNHEdges());
		assertEquals(8, x.hEdges.size());
		x.createHEFacesPur();
		// Four triangles of a quarter square each, plus the outer boundary.
		assertArrayEquals(new float[] { -100, 25, 25, 25, 25 }, areas(x.heFaces));

		HEGraph pure = square();
		pure.addHEdge(0, 0, 10, 10, 0.01f);
		pure.addHEdge(0, 10, 10, 0, 0.01f);
		pure.intersectPure();
		pure.createHEFacesPur();
		assertEquals(5, pure.heFaces.size());

		HEGraph gm = square();
		gm.addHEdge(0, 0, 10, 10, 0.01f);
		gm.addHEdge(0, 10, 10, 0, 0.01f);
		GraphMethods.graphIntersectSegments(gm, 0.5f);
		gm.createHEFacesPur();
		assertEquals(5, gm.heFaces.size());
		// a crossing snapped to an end in tolerance adds no second node
		HEGraph snap = new HEGraph();
		snap.addHEdge(0, 0, 10, 0, 0.01f);
		snap.addHEdge(5, -5, 5, 0.1f, 0.01f);
		// The crossing at (5,0) lies within 0.5 of the end (5,0.1), so the four nodes are just the
		// segments' four ends.
		GraphMethods.graphIntersectSegments(snap, 0.5f);
		assertEquals(4, snap.nodes.size());

		// nodes on a segment split it, each once
		HEGraph t = new HEGraph();
		t.addHEdge(0, 0, 30, 0, 0.01f);
		t.addHEdge(30, 0, 30, 30, 0.01f);
		t.addHEdge(30, 30, 0, 30, 0.01f);
		t.addHEdge(0, 30, 0, 0, 0.01f);
		t.addHEdge(10, 0, 10, 30, 0.01f);
		t.addHEdge(20, 0, 20, 30, 0.01f);
		// Before the repair, the end (10,0) of an inner wall touches the bottom wall but is not
		// linked to it.
		assertEquals(1, t.getClosestNode2D(10, 0).getNHEdges());
		t.findPointsOnSegments(0.01f);
		// The two inner walls split the top and the bottom wall into three pieces each: 2 sides +
		// 3 + 3 + 2 inner walls = 10.
		assertEquals(10, t.hEdges.size());
		t.createHEFacesPur();
		// This gives three 10 by 30 strips of 300, plus the outer -900.
		assertArrayEquals(new float[] { -900, 300, 300, 300 }, areas(t.heFaces));
		HEGraph t2 = square();
		t2.addHEdge(5, 0.2f, 5, 10, 0.01f);
		// The lower end sits 0.2 above the bottom wall, within the 0.5 tolerance. The square is
		// cut into two halves, which with the outer face makes 3 faces.
		GraphMethods.graphPointsOnSegments(t2, 0.5f);
		t2.createHEFacesPur();
		assertEquals(3, t2.heFaces.size());

		// close nodes fuse
		HEGraph f = square();
		f.addHEdge(5, 0.2f, 5, 10);
		f.fuseCloseNodes(0.5f);
		f.createHEFacesPur();
		// The fuse ends with the same three faces as t2.
		assertEquals(3, f.heFaces.size());
		HEGraph f2 = new HEGraph();
		f2.addHEdge(0, 0, 10, 0);
		f2.addHEdge(10.05f, 0, 10, 10);
		f2.fuseCloseNodes2(0.1f);
		// (10,0) and (10.05,0) are 0.05 apart, under 0.1, so the four ends become three nodes.
		assertEquals(3, f2.nodes.size());
		// a far node lying between two close ones in x does not keep them apart
		HEGraph f4 = new HEGraph();
		f4.addHEdge(0.03f, 100, 0.03f, 200);
		f4.addHEdge(0, 0, -50, 0);
		f4.addHEdge(0.06f, 0, 50, 0);
		f4.fuseCloseNodes2(0.1f);
		// (0,0) and (0.06,0) fuse even though (0.03,100) lies between them in x, so six ends give
		// 5 nodes.
		assertEquals(5, f4.nodes.size());
		HEGraph f3 = new HEGraph();
		f3.addHEdge(0, 0, 10, 0);
		f3.addHEdge(10.05f, 0, 10, 10);
		GraphMethods.graphFuseCloseNodes(f3, 0.1f);
		assertEquals(3, f3.nodes.size());
		// a corner drawn twice becomes one node, linked to its edges
		HEGraph rep = new HEGraph();
		rep.addHEdge(0, 0, 10, 0, 0.01f);
		rep.addHEdge(10, 0, 10, 10, 0.01f);
		HENode corner = rep.addNode(0, 0.001f);
		rep.addHEdge(rep.nodes.get(2), corner);
		// The added node sits 0.001 from (0,0), inside the 0.01 tolerance. After the replace, one
		// object ends the closing edge and starts the first, and it is the node that was passed
		// in, now with both edges.
		rep.replaceNode(corner, 0.01f);
		assertEquals(3, rep.nodes.size());
		assertSame(rep.hEdges.get(0).getOrg(), rep.hEdges.get(2).getDest());
		assertEquals(2, corner.getNHEdges());
		rep.createHEFacesPur();
		// The 0.01 delta allows for the 0.001 offset of the merged corner.
		assertArrayEquals(new float[] { -50, 50 }, areas(rep.heFaces), 0.01f);
		HEGraph sh = square();
		sh.addHEdge(0, 0, 0.001f, 0.001f);
		sh.removeShortHEdges(0.01f);
		// The added edge is about 0.0014 long, under 0.01, so only the four walls remain.
		assertEquals(4, sh.hEdges.size());

		ArrayList<HEdge> raw = new ArrayList<HEdge>();
		raw.add(new HEdge(new HENode(0, 0), new HENode(10, 0)));
		raw.add(new HEdge(new HENode(10.001f, 0), new HENode(10, 10)));
		raw.add(new HEdge(new HENode(5, -5), new HENode(5, 5)));
		raw.add(new HEdge(new HENode(2, 0), new HENode(2, 3)));
		ArrayList<HEdge> built = HEGraphRepair.buildEdges(raw, 0.01f);
		// (10,0) and (10.001,0) become one node
		assertEquals(7, HEGraphRepair.collectAllNodes(built).size());
		ArrayList<HEdge> tj = HEGraphRepair.intersectWithNodes(built, 0.01f);
		// (2,0) lies on the first segment, so that segment splits in two: 4 + 1 = 5 edges.
		assertEquals(5, tj.size());
		ArrayList<HEdge> crossed = HEGraphRepair.intersectWithEdges(tj, 0.01f);
		// The vertical at x = 5 crosses the piece (2,0)-(10,0) at (5,0). Both segments split,
		// giving 7 edges and one new node, 8 in all.
		assertEquals(7, crossed.size());
		assertEquals(8, HEGraphRepair.collectAllNodes(crossed).size());
		// These are the same segments as raw, built from new node objects.
		ArrayList<HEdge> raw2 = new ArrayList<HEdge>();
		raw2.add(new HEdge(new HENode(0, 0), new HENode(10, 0)));
		raw2.add(new HEdge(new HENode(10.001f, 0), new HENode(10, 10)));
		raw2.add(new HEdge(new HENode(5, -5), new HENode(5, 5)));
		raw2.add(new HEdge(new HENode(2, 0), new HENode(2, 3)));
		// the cross at (5,0) and the T at (2,0) split the first segment in three
		ArrayList<HEdge> graph = HEGraphRepair.makeGraph(raw2, 0.01f);
		assertEquals(7, graph.size());
		assertEquals(8, HEGraphRepair.collectAllNodes(graph).size());
		// edges collected from a graph come marked as checked, and are split all the same
		HEGraph collected = square();
		collected.addHEdge(5, -5, 5, 15, 0.01f);
		// The vertical crosses the bottom and the top wall: 2 sides + 2 + 2 + 3 pieces of the
		// vertical = 9.
		assertEquals(9, HEGraphRepair.makeGraph(HEGraphRepair.collectHEdges(new ArrayList<HENode>(collected.nodes)), 0.01f).size());
		assertEquals(4, HEGraphRepair.fuseCloseNodes(raw2, 0.01f).size());
	}

	@Test
	void editGraph() {
		HEGraph g = square();
		HENode n10 = g.getClosestNode2D(10, 0);
		g.addHEdge(0, 0, 10, 10, 0.01f);
		g.removeNode(g.getClosestNode2D(0, 10));
		// No remaining edge may end at the removed corner.
		for (HEdge e : g.hEdges) assertFalse(e.getOrg().dist(new PVector(0, 10)) == 0 || e.getDest().dist(new PVector(0, 10)) == 0);
		// The left and top walls went with the node: 5 - 2 = 3 edges.
		assertEquals(3, g.hEdges.size());
		assertEquals(3, g.nodes.size());

		HEGraph r = square();
		r.addHEdge(0, 0, 10, 10, 0.01f);
		r.removeNode(r.getClosestNode2D(10, 0));
		assertEquals(3, r.hEdges.size());
		for (HEdge e : r.hEdges) assertFalse(e.getOrg() == n10 || e.getDest() == n10);
		// With (10,0) gone, only the left wall and the diagonal still meet at (0,0).
		assertEquals(2, r.getClosestNode2D(0, 0).getNHEdges());

		HEGraph w = square();
		HEdge diag = w.addHEdge(0, 0, 10, 10, 0.01f);
		w.removeWallupdateFaces(diag);
		assertEquals(4, w.hEdges.size());
		// Without the diagonal the two triangles become the single square face.
		assertEquals(1, w.heFaces.size());
		w.removeWall(w.hEdges.get(0));
		assertEquals(3, w.hEdges.size());
		// Removing a wall leaves its end nodes in place.
		assertEquals(4, w.nodes.size());

		HEGraph s = square();
		s.splitWall(s.hEdges.get(0), s.addNode(5, 0));
		assertEquals(5, s.hEdges.size());
		// The bottom wall is now two edges meeting at the new node (5,0).
		assertEquals(2, s.getClosestNode2D(5, 0).getNHEdges());

		HEGraph line = square();
		line.split(5, -1, 5, 11);
		// split builds the faces itself, so no createHEFaces call is needed before reading them.
		assertArrayEquals(new float[] { 50, 50 }, areas(line.heFaces));
		HEGraph vert = square();
		vert.splitGraphWithLineVertical(4);
		vert.createHEFaces();
		// The line x = 4 leaves 4 by 10 and 6 by 10.
		assertArrayEquals(new float[] { 40, 60 }, areas(vert.heFaces));

		HEGraph cross = square();
		Vector<HEdge> added = cross.addWallIntersect(cross.addNode(5, -5), cross.addNode(5, 15));
		// The three returned pieces run below, inside and above the square, split at (5,0) and
		// (5,10).
		assertEquals(3, added.size());
		cross.createHEFaces();
		// Only the inner piece bounds faces; the parts outside the square add no area.
		assertArrayEquals(new float[] { 50, 50 }, areas(cross.heFaces));

		ArrayList<HEdge> edges = new ArrayList<HEdge>(square().hEdges);
		ArrayList<HEdge> cut = HEGraphRepair.splitWithSegment(new HENode(5, -5), new HENode(5, 15), edges);
		assertArrayEquals(new float[] { -100, 50, 50 }, areas(new Vector<HEFace>(HEGraphRepair.buildFaces(cut))));
		// a segment grazing the corner (10,10) keeps both edges there and links the corner once
		ArrayList<HEdge> graze = HEGraphRepair.splitWithSegment(new HENode(4.99997f, 15), new HENode(15.00003f, 5), new ArrayList<HEdge>(square().hEdges));
		// The result is the 4 walls plus the segment in two pieces.
		assertEquals(6, graze.size());
		ArrayList<HEdge> rect = HEGraphRepair.splitWithRect(2, 2, 8, 8, new ArrayList<HEdge>(square().hEdges));
		assertEquals(8, rect.size());
		// The inner 6 by 6 rectangle and the outer square each appear with both signs.
		assertArrayEquals(new float[] { -100, -36, 36, 100 }, areas(new Vector<HEFace>(HEGraphRepair.buildFaces(rect))));
		ArrayList<HEdge> straight = new ArrayList<HEdge>();
		HENode p = new HENode(0, 0), q = new HENode(1, 0), o = new HENode(2, 0);
		straight.add(new HEdge(p, q));
		straight.add(new HEdge(q, o));
		// attach links the edges to their nodes before removeLinearEdges runs.
		for (HEdge e : straight) e.attach();
		// p, q and o lie on one line, so the two edges merge into one.
		assertEquals(1, HEGraphRepair.removeLinearEdges(straight).size());
	}

	@Test
	void prune() {
		HEGraph g = square();
		g.addHEdge(10, 10, 15, 15, 0.01f);
		g.addHEdge(15, 15, 20, 15, 0.01f);
		g.addHEdge(30, 30, 31, 31, 0.01f);
		// The chain from (10,10) and the loose segment give three dead ends.
		assertEquals(3, GraphMethods.graphCollectDeadEnds(g).size());
		GraphMethods.graphRemoveDeadEnds(g);
		// The whole chain goes, including (15,15), and so does the loose segment, leaving only the
		// square.
		assertEquals(4, g.hEdges.size());
		assertEquals(4, g.nodes.size());

		HEGraph island = square();
		island.addHEdge(3, 3, 6, 3, 0.01f);
		island.addHEdge(6, 3, 6, 6, 0.01f);
		island.addHEdge(6, 6, 3, 6, 0.01f);
		island.addHEdge(3, 6, 3, 3, 0.01f);
		// a vertical split joins the island; the outer face goes
		GraphMethods.graphCreateFacesRemoveIslands(island);
		// The hole's 9 is halved into 4.5 and 4.5, and the ring's 91 splits into 40.5 and 50.5.
		assertArrayEquals(new float[] { 4.5f, 4.5f, 40.5f, 50.5f }, areas(island.heFaces));

		HEGraph same = square();
		same.addHEdge(10, 10, 15, 15, 0.01f);
		GraphMethods.graphRemoveHEdgesWithSameFace(same);
		// The spur outside the square has the same face on both sides and is removed.
		assertEquals(4, same.hEdges.size());
		HEGraph nul = square();
		nul.addHEdge(20, 20, 25, 25, 0.01f);
		nul.createHEFaces();
		GraphMethods.graphRemoveHEdgesWithNullFace(nul);
		// The segment out at (20,20) lies in no face and is removed.
		assertEquals(4, nul.hEdges.size());
		HEGraph border = square();
		border.addHEdge(0, 0, 10, 10, 0.01f);
		border.createHEFaces();
		GraphMethods.graphRemoveNoBorderFaces(border);
		// Only the diagonal goes, leaving the 4 walls.
		assertEquals(4, border.hEdges.size());
	}

	@Test
	void distances() {
		HEGraph g = square();
		ArrayList<HENode> nodes = new ArrayList<HENode>(g.nodes);
		ArrayList<HENode> start = new ArrayList<HENode>();
		start.add(g.getClosestNode2D(0, 0));
		// Both arrays are indexed by node id and measured from the start nodes.
		int[] topo = HEGraphRepair.calculateTopoDistance(nodes, start);
		float[] real = HEGraphRepair.calculateRealDistance(nodes, start);
		HENode far = g.getClosestNode2D(10, 10);
		assertEquals(2, topo[far.id]);
		// The topological distance is two hops. The real distance is 10 + 10 along the walls; the
		// square has no diagonal.
		assertEquals(20, real[far.id], 1e-5);
		assertEquals(10, real[g.getClosestNode2D(10, 0).id], 1e-5);
		// Each wall is listed once, even though both of its nodes hold it.
		assertEquals(4, HEGraphRepair.collectHEdges(nodes).size());
	}

	@Test
	void delaunay() {
		// A fixed seed makes the point set, and so the triangle count, repeatable.
		Random random = new Random(7);
		ArrayList<PVector> pts = new ArrayList<PVector>();
		for (int i = 0; i < 200; i++) pts.add(new PVector(random.nextFloat() * 100, random.nextFloat() * 100));
		HEDelaunayTriangulator dt = new HEDelaunayTriangulator(pts);
		ArrayList<HETriangle> tris = dt.getInnerFaces();
		// A triangulation of n points with h on the hull has 2n - 2 - h triangles, so 200 points
		// give more than 300 unless the hull has 98 points or more.
		assertTrue(tris.size() > 300);
		for (HETriangle t : tris) {
			Vector<HENode> corners = t.getFaceNodes();
			assertEquals(3, corners.size());
			PVector c = t.calcCircleCenter();
			float r = c.dist(corners.get(0));
			// This is the empty-circle test, with a tolerance relative to the radius so that
			// points on the circle pass.
			for (PVector p : pts) assertTrue(c.dist(p) > r - 1e-3f * r, "point inside a circumcircle");
		}
		HETriangle t = dt.getContainingTriangle(new PVector(50, 50));
		assertTrue(t.contains(new PVector(50, 50)));

		HEDelaunayTriangulator step = new HEDelaunayTriangulator(new PVector[] { new PVector(0, 0), new PVector(10, 0),
				new PVector(0, 10), new PVector(10, 10) });
		// The four corners are inserted one call at a time, then split the square into two
		// triangles.
		for (int i = 0; i < 4; i++) step.insertNextNode();
		assertEquals(2, step.getInnerFaces().size());
	}

	@Test
	void bucketGrid() {
		// Column 4 holds (8,8), so the 10 units are split into 5 cells of 2.
		QuadGrid grid = new QuadGrid(0, 0, 10, 10, 5);
		HENode a = new HENode(3.1f, 3.1f), b = new HENode(3.5f, 3.9f), c = new HENode(8, 8);
		grid.addObject(a.x, a.y, a);
		grid.addObject(b.x, b.y, b);
		grid.addObject(c.x, c.y, c);
		// b is about 0.22 from (3.6,4.1), inside the 0.5 radius; a is about 1.1 away.
		assertSame(b, GraphMethods.graphGetNode(grid, 3.6f, 4.1f, 0.5f));
		// The nearest node to (5,5), a, is about 2.7 away, so nothing is found.
		assertNull(GraphMethods.graphGetNode(grid, 5, 5, 0.5f));
		grid.addObject(new obvivo.primitives.Rect(0, 0, 5, 1), "wide");
		// The rectangle runs from x = 0 to x = 5, which reaches column 2 in row 0.
		assertTrue(grid.quads[2][0].objects.contains("wide"));
		grid.addObject(8, 8, 10, 10, "corner");
		assertTrue(grid.quads[4][4].objects.contains("corner"));
	}

	@Test
	void filesAndDrawing() throws Exception {
		HEGraph g = square();
		g.addHEdge(0, 0, 10, 10, 0.01f);
		String edges = dir.resolve("e.obj").toString();
		g.saveOBJEdges(edges);
		HEGraph back = new HEGraph();
		back.loadOBJEdges(edges);
		assertEquals(4, back.nodes.size());
		assertEquals(5, back.hEdges.size());
		back.createHEFaces();
		assertEquals(2, back.heFaces.size());
		String faces = dir.resolve("f.obj").toString();
		back.exportOBJ(faces);
		// Splitting on "\nf " yields one more part than there are face lines.
		assertEquals(2, Files.readString(Path.of(faces)).split("\nf ").length - 1);

		File drawn = dir.resolve("d.obj").toFile();
		SimpleSimpleOBJExporter obj = new SimpleSimpleOBJExporter(drawn.getPath());
		back.heFaces.get(0).display3D(obj);
		obj.dispose();
		// The first triangle written uses the first three vertices, and OBJ indices start at 1.
		assertTrue(Files.readString(drawn.toPath()).contains("f 1 2 3\n"));

		// the PDF renderer is made by a running sketch
		PApplet app = new PApplet();
		// Without a sketch window, the applet gets a Java2D renderer by hand.
		app.g = new processing.awt.PGraphicsJava2D();
		String pdf = dir.resolve("g.pdf").toString();
		HEGraphRepair.saveAsPDF(new ArrayList<HEdge>(back.hEdges), new ArrayList<HEFace>(back.heFaces), app, pdf);
		// ISO-8859-1 maps each byte to one char, so the binary PDF body cannot fail to decode as
		// UTF-8 would.
		assertTrue(Files.readString(Path.of(pdf), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		String pdf2 = dir.resolve("h.pdf").toString();
		HEGraphRepair.saveHEdgesAsPDF(new ArrayList<HEdge>(back.hEdges), app, pdf2);
		assertTrue(new File(pdf2).length() > 100);
	}
}
