/*
 * Builds a Delaunay triangulation of 2D points incrementally on a half-edge mesh. One of the init
 * methods stores the input nodes and wraps them in a large enclosing triangle made of three help
 * points. That triangle is the root of a history graph. insert finds the triangle holding a point
 * by descending that graph, splits that triangle (or the edge the point lies on), records the new
 * triangles as children and then flips edges until the Delaunay rule holds again. finishTriangles,
 * or insertNextNode one step at a time, gathers the graph's leaves into faces.
 */
package obvivo.hEdge;

import obvivo.primitives.Rect;

import java.util.ArrayList;
import java.util.Vector;

import processing.core.PGraphics;
import processing.core.PVector;

public class HEDelaunayTriangulator {
	/**
	 * Real points only; help points are never added, so walks over nodes (as in getHEdges) start
	 * only from real points.
	 */
	public ArrayList<HENode> nodes;
	/**
	 * Corners of the enclosing triangle; isHelpPoint tests membership here, which drives the
	 * border and flip rules.
	 */
	private ArrayList<HENode> helpPoints = new ArrayList<HENode>();

	private float minX, minY, maxX, maxY;

	final double minValue = 0.0000000001;

	private ArrayList<PVector> points;

	/**
	 * Enclosing triangle and root of the history graph: every triangle replaced by a split or flip
	 * keeps its replacements as children, so the leaves are the current mesh.
	 */
	HETriangle root;

	HETriangle lineT;
	/**
	 * Leaf triangles, refreshed only by finishTriangles and insertNextNode, so plain insert calls
	 * leave it stale.
	 */
	public ArrayList<HETriangle> faces = new ArrayList<HETriangle>();
	int iFlip = 0;
	int iNode = 0;
	public PVector onlineP;
	public HENode lastNode;

	/**
	 * Inserts HENode copies made by initCopyData, so the given PVectors are not linked into the
	 * mesh, and faces is ready after construction.
	 */
	public HEDelaunayTriangulator(ArrayList<PVector> points) {
		this.points = points;
		PVector[] pts = new PVector[points.size()];
		for (int i = 0; i < points.size(); i++) {
			pts[i] = points.get(i);
		}
		initCopyData(pts);
		finish(getHENodes());
	}

	public HEDelaunayTriangulator() {
	}

	/**
	 * Only builds the copies and the enclosing triangle; nothing is inserted until finish or
	 * insertNextNode runs.
	 */
	public HEDelaunayTriangulator(PVector[] points) {
		initCopyData(points);
	}

	/**
	 * A point outside the enclosing triangle only logs a message; the descent still runs.
	 */
	public HETriangle getContainingTriangle(PVector p) {
		boolean test = root.contains(p);
		if (!test) System.out.println("not inside");
		return root.getContainingTriangle(p);
	}

	public ArrayList<HETriangle> getInnerFaces() {
		ArrayList<HETriangle> innerTriangles = new ArrayList<HETriangle>();
		for (int i = 0; i < faces.size(); i++) {
			HETriangle f = faces.get(i);
			if (!f.isBorderTriangle()) {
				innerTriangles.add(f);
			}
		}
		return innerTriangles;
	}

	/**
	 * Rotates around n with getNextO and reports whether any neighbour is a help point, that is,
	 * whether n touches the enclosing triangle.
	 */
	public boolean isConvex(HENode n) {

		HEdge hE = n.getHEdge();
		do {
			if (isHelpPoint(hE.getDest()))
				return true;
			else
				hE = hE.getNextO();
		} while (hE != n.getHEdge());
		return false;
	}

	public boolean isPartOfConvex(HETriangle tri) {
		HEdge hE = tri.getHEdge();
		do {
			if (isConvex(hE.getOrg())) {
				return true;
			} else
				hE = hE.getNext();
		} while (hE != tri.getHEdge());

		return false;
	}

	/**
	 * Unlike initData, keeps the nodes' ids and edges and reads the bounds from a Rect.
	 */
	public void initBounds(Vector<? extends HENode> nodesInput) {
		Rect b2d = new Rect();

		for (int i = 0; i < nodesInput.size(); i++) {
			b2d.addPos2D(nodesInput.get(i));
		}

		nodes = new ArrayList<HENode>(nodesInput);

		maxX = b2d.getX2();
		minX = b2d.getX1();
		maxY = b2d.getY2();
		minY = b2d.getY1();

		//	enlarge the bounds
		maxX += 100;
		minX -= 100;
		maxY += 100;
		minY -= 100;

		// Example: inputs spanning 0..100 in x and y become -100..200 after the margin, so w = h =
		// 300 and the help points are (-400, 350), (50, -400) and (500, 350).
		float w = maxX - minX;
		float h = maxY - minY;

		float x1 = minX - w;
		float x2 = minX + .5f * w;
		float x3 = maxX + w;

		float y1 = minY - h;
		float y2 = maxY + .5f * h;

		helpPoints.add(new HENode(x1, y2));
		helpPoints.add(new HENode(x2, y1));
		helpPoints.add(new HENode(x3, y2));

		HEdge hEdge = null;
		// (i + 1) % 3 links the help points in the cycle 0-1-2-0; the last edge made (2 to 0)
		// seeds root's ring.
		for (int i = 0; i < helpPoints.size(); i++) {
			HENode n1 = helpPoints.get(i);
			n1.setData(new Object());
			HENode n2 = helpPoints.get((i + 1) % 3);
			hEdge = addHEdge(n1, n2);
		}

		root = addFace(hEdge);


	}

	/**
	 * Clears each node's edge and sets its id to its list index before it enters the mesh.
	 */
	public void initData(Vector<? extends HENode> nodesInput) {
		nodes = new ArrayList<HENode>();
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;

		for (int i = 0; i < nodesInput.size(); i++) {
			HENode p = nodesInput.get(i);
			p.setHEdge(null);
			if (p.x < minX) minX = p.x;
			if (p.y < minY) minY = p.y;
			if (p.x > maxX) maxX = p.x;
			if (p.y > maxY) maxY = p.y;
			nodes.add(p);
			p.id = i;
		}

		maxX += 100;
		minX -= 100;
		maxY += 100;
		minY -= 100;

		float w = maxX - minX;
		float h = maxY - minY;

		float x1 = minX - w;
		float x2 = minX + .5f * w;
		float x3 = maxX + w;

		float y1 = minY - h;
		float y2 = maxY + .5f * h;

		helpPoints.add(new HENode(x1, y2));
		helpPoints.add(new HENode(x2, y1));
		helpPoints.add(new HENode(x3, y2));

		HEdge hEdge = null;
		for (int i = 0; i < helpPoints.size(); i++) {
			HENode n1 = helpPoints.get(i);
			n1.setData(new Object());
			HENode n2 = helpPoints.get((i + 1) % 3);
			hEdge = addHEdge(n1, n2);
		}

		root = addFace(hEdge);


	}

	/**
	 * Makes a new HENode per PVector with id equal to the array index; the enclosing triangle is
	 * built as in initData.
	 */
	public void initCopyData(PVector[] points) {
		nodes = new ArrayList<HENode>();
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;

		for (int i = 0; i < points.length; i++) {
			PVector p = points[i];
			minX = Math.min(p.x, minX);
			minY = Math.min(p.y, minY);
			maxX = Math.max(p.x, maxX);
			maxY = Math.max(p.y, maxY);
			HENode newN = new HENode(p.x, p.y);

			nodes.add(newN);
			newN.id = i;
		}

		maxX += 100;
		minX -= 100;
		maxY += 100;
		minY -= 100;

		float w = maxX - minX;
		float h = maxY - minY;

		float x1 = minX - w;
		float x2 = minX + .5f * w;
		float x3 = maxX + w;

		float y1 = minY - h;
		float y2 = maxY + .5f * h;

		helpPoints.add(new HENode(x1, y2));
		helpPoints.add(new HENode(x2, y1));
		helpPoints.add(new HENode(x3, y2));

		HEdge hEdge = null;
		for (int i = 0; i < helpPoints.size(); i++) {
			HENode n1 = helpPoints.get(i);
			n1.setData(new Object());
			HENode n2 = helpPoints.get((i + 1) % 3);
			hEdge = addHEdge(n1, n2);
		}

		root = addFace(hEdge);


	}

	/**
	 * setFaceToAll re-points each leaf's ring edges at that leaf, and checked is cleared for later
	 * walks.
	 */
	public void finishTriangles() {
		faces = root.collectEndNodes();
		for (int i = 0; i < faces.size(); i++) {
			HETriangle f = faces.get(i);
			f.checked = false;
			f.getHEdge().setFaceToAll(f);
		}
	}

	public void finish(ArrayList<? extends HENode> myNodes) {
		iFlip = 0;

		for (int i = 0; i < myNodes.size(); i++) {
			HENode node = myNodes.get(i);
			insert(node);
		}

		finishTriangles();
	}

	/**
	 * Midpoint plus the edge direction turned by (x, y) -> (-y, x) and scaled to length; edge
	 * (0,0)-(2,0) with length 3 gives (1, 3).
	 */
	private PVector getFarCenter(HEdge hEdge, float length) {

		double dX = hEdge.x2() - hEdge.x1();
		double dY = hEdge.y2() - hEdge.y1();

		PVector m = new PVector((float) (0.5 * (hEdge.x1() + hEdge.x2())), (float) (0.5 * (hEdge.y1() + hEdge.y2())));

		PVector ray = new PVector((float) dX, (float) dY);
		ray.normalize();
		ray.mult(length);
		float t = ray.x;
		ray.x = -ray.y;
		ray.y = t;
		ray.add(m);
		return ray;
	}

	public double getArea(HETriangle tri) {
		HEdge hE = tri.getHEdge();
		return DelaunayMath.parallelArea(hE.getOrg(), hE.getNext().getOrg(), hE.getNext().getNext().getOrg());
	}

	/**
	 * p lies on edge a-b; c and d are the corners opposite it in its two triangles. The edge is
	 * detached, four spokes from p are attached, and four faces are built on the rings of the a-p
	 * and p-b halves. Each old triangle gets two children so point location can reach the halves.
	 */
	public void doSplit(HEdge hEdge, HENode p) {

		HENode a = hEdge.getOrg();
		HENode b = hEdge.getDest();
		HENode c = hEdge.getNext().getDest();
		HENode d = hEdge.getSym().getNext().getDest();

		HETriangle f1 = (HETriangle) hEdge.getFace();
		HETriangle f2 = (HETriangle) hEdge.getSym().getFace();

		hEdge.detach();

		HEdge nHEdge1 = addHEdge(a, p);
		HEdge nHEdge2 = addHEdge(p, b);
		HEdge nHEdge3 = addHEdge(p, c);
		HEdge nHEdge4 = addHEdge(p, d);

		HETriangle newf1 = addFace(nHEdge1);

		HETriangle newf2 = addFace(nHEdge2);

		HETriangle newf3 = addFace(nHEdge1.getSym());

		HETriangle newf4 = addFace(nHEdge2.getSym());

		f1.children.add(newf1);
		f1.children.add(newf2);

		f2.children.add(newf3);
		f2.children.add(newf4);
	}

	public HEdge addHEdge(HENode a, HENode b) {
		HEdge hEdge = new HEdge(a, b);
		hEdge.attach();
		return hEdge;
	}

	public void displayEdges(PGraphics pg) {
		ArrayList<HEdge> edges = getHEdges();
		for (int i = 0; i < edges.size(); i++) {
			HEdge e = edges.get(i);
			pg.line(e.x1(), e.y1(), e.x2(), e.y2());
		}
	}

	public void displayInnerFaces(PGraphics g) {
		ArrayList<HETriangle> tris = getInnerFaces();
		for (int i = 0; i < tris.size(); i++) {
			HETriangle e = tris.get(i);
			e.display2D(g);
		}
	}

	/**
	 * Inserts one node per call; checked is cleared on the whole graph before the leaves are
	 * gathered again.
	 */
	public void insertNextNode() {
		if (iNode < nodes.size()) {
			HENode node = nodes.get(iNode);
			lastNode = node;
			insert(node);
			root.setCheckedAll(false);
			faces = root.collectEndNodes();
			iNode++;
			System.out.println("iNode: " + iNode);
		}
	}

	public void insert(HENode p) {

		p.emptyHEdges();
		HETriangle f = getContainingTriangle(p);

		if (f == null) {
			System.out.println("no Triangle");
			return;
		}

		HEdge hOld1 = f.getHEdge();
		HEdge hOld2 = hOld1.getNext();
		HEdge hOld3 = hOld2.getNext();

		// A point that isOnline reports on a side of f splits that side and both adjacent
		// triangles into four; otherwise three spokes to f's corners make three children of f.
		if (DelaunayMath.isOnline(hOld1.getOrg(), hOld2.getOrg(), p)) {
			doSplit(hOld1, p);
		} else if (DelaunayMath.isOnline(hOld2.getOrg(), hOld3.getOrg(), p)) {
			doSplit(hOld2, p);
		} else if (DelaunayMath.isOnline(hOld3.getOrg(), hOld1.getOrg(), p)) {
			doSplit(hOld3, p);
		} else {

			HEdge h1 = addHEdge(p, hOld1.getOrg());
			HEdge h2 = addHEdge(p, hOld2.getOrg());
			HEdge h3 = addHEdge(p, hOld3.getOrg());

			HETriangle f1 = addFace(h1);

			HETriangle f2 = addFace(h2);

			HETriangle f3 = addFace(h3);


			f.children.add(f1);
			f.children.add(f2);
			f.children.add(f3);
		}

		boolean found = false;

		// flip the edges opposite to p until no more flips are needed
		do {
			found = false;
			// cHEdge.getNext() is the edge opposite p in the spoke's triangle. A flip changes the
			// ring around p, so the scan restarts from p.getHEdge(); the loop ends after a full
			// turn with no flip.
			HEdge cHEdge = p.getHEdge();
			do {
				HEdge toTest = cHEdge.getNext();
				if (isToFlip(toTest)) {
					flip(toTest);
					// These checks only log a degenerate triangle; the flip stands.
					if (DelaunayMath.isOnline(toTest.getOrg(), toTest.getDest(), toTest.getNext().getDest()))
						System.out.println("degenerated triangle");
					if (DelaunayMath.isOnline(toTest.getOrg(), toTest.getDest(), toTest.getSym().getNext().getDest()))
						System.out.println("degenerated triangle");
					found = true;
					break;
				}
				cHEdge = cHEdge.getNextO();
			} while (cHEdge != p.getHEdge());
		} while (found);
	}

	/**
	 * Every ring edge gets the face before init is called.
	 */
	private HETriangle addFace(HEdge hEdge) {
		HETriangle f = new HETriangle();
		addFaceDataToRing(hEdge, f);
		f.init();

		if (f.isLine()) System.out.println("true");
		return f;
	}

	private void addFaceDataToRing(HEdge hEdge, HEFace f) {
		f.setHEdge(hEdge);
		HEdge cEdge = hEdge;
		do {
			cEdge.setFace(f);
			cEdge = cEdge.getNext();
		} while (cEdge != hEdge);
	}

	/**
	 * Same test as isConvex, but reads n's stored edge list instead of rotating around n.
	 */
	public boolean isBorder(HENode n) {
		//True if the node is connected to a help point of the root triangle
		for (int i = 0; i < n.getHEdges().size(); i++) {
			HEdge h = n.getHEdges().get(i);
			if (isHelpPoint(h.getDest()))
				return true;
		}

		return false;
	}

	/**
	 * Tests run in priority order: a degenerate triangle on either side forces a flip; a flip
	 * whose new diagonal would pass through hN1 or hN2 is refused; edges between two help points
	 * and non-convex quads stay. Next, help points decide: a real edge is kept if flipping would
	 * reach a help point, and an edge to a help point goes when both opposite nodes are real. Only
	 * then is the circumcircle used.
	 */
	private boolean isToFlip(HEdge hEdge) {
		HEdge sym = hEdge.getSym();
		HENode hN1 = hEdge.getOrg();
		HENode hN2 = hEdge.getDest();
		HENode oppN1 = hEdge.getNext().getDest();
		HENode oppN2 = hEdge.getSym().getNext().getDest();

		if (DelaunayMath.isOnline(hN1, hN2, oppN1)) return true;    //if degenerated triangle --> flip! = return true

		if (DelaunayMath.isOnline(hN1, hN2, oppN2)) return true;

		if (DelaunayMath.isOnline(oppN1, oppN2, hN1))
			return false; // flipped edge would be degenerated
		if (DelaunayMath.isOnline(oppN1, oppN2, hN2)) return false;

		if (isHelpPoint(hN1) && isHelpPoint(hN2)) return false;    // dont flip bounding triangle

		if (!DelaunayMath.isConvex(hN2, oppN1, hN1, oppN2)) {
			return false;
		}

		boolean regular1 = !(isHelpPoint(hN1) || isHelpPoint(hN2));
		boolean regular2 = !(isHelpPoint(oppN1) || isHelpPoint(oppN2));

		if (regular1 && !regular2) return false;    // flip would create an edge to a help point
		if (!regular1 && regular2) return true;        // flip removes an edge to a help point

		// t holds hN1, hN2 and oppN2, so its circumcircle passes through hN1 and that distance is
		// the radius; oppN1 strictly inside means the edge must flip.
		HETriangle t = (HETriangle) sym.getFace();
		PVector center = t.getCircleCenter();

		if (center == null) {
			System.out.println("no Center");
			return true;
		}

		// flip when oppN1 lies inside the circumcircle of the neighbouring triangle
		float rSqr = DelaunayMath.distSqr(center, hN1);
		float testSqr = DelaunayMath.distSqr(center, oppN1);
		if (testSqr < rSqr) return true;
		return false;
	}

	/**
	 * h1's origin is the node opposite h in its face and h2's the node across the twin, so h is
	 * rewired in place to join them. Both new triangles overlap both old ones, so each old
	 * triangle lists both.
	 */
	private void flip(HEdge h) {
		iFlip++;
		HEdge h1 = h.getNext().getNext();
		HEdge h2 = h.getSym().getNext().getNext();

		HETriangle f1 = (HETriangle) h.getFace();
		HETriangle f2 = (HETriangle) h.getSym().getFace();
		h.detach();
		h.setOrg(h1.getOrg());
		h.setDest(h2.getOrg());
		h.attach();

		HETriangle f1New = addFace(h);
		HETriangle f2New = addFace(h.getSym());


		f1.children.add(f1New);
		f1.children.add(f2New);

		f2.children.add(f1New);
		f2.children.add(f2New);
	}

	/**
	 * First pass clears checked on every half-edge leaving a real node and on its twin; the second
	 * adds an edge only while unmarked and marks both halves, so each undirected edge appears
	 * once. Edges between two help points are never reached.
	 */
	public ArrayList<HEdge> getHEdges() {
		for (int i = 0; i < nodes.size(); i++) {

			HENode n = nodes.get(i);
			HEdge edge = n.getHEdge();

			if (edge != null) {
				do {
					edge.checked = false;
					edge.getSym().checked = false;
					edge = edge.getNextO();
				} while (edge != n.getHEdge());
			}

		}

		ArrayList<HEdge> edges = new ArrayList<HEdge>();
		for (int i = 0; i < nodes.size(); i++) {

			HENode n = nodes.get(i);

			HEdge edge = n.getHEdge();

			if (edge != null) {
				do {
					if (!edge.checked) {
						edge.checked = true;
						edge.getSym().checked = true;
						edges.add(edge);
					}

					edge = edge.getNextO();
				} while (edge != n.getHEdge());
			}

		}
		return edges;
	}

	public boolean isHelpPoint(HENode node) {
		return helpPoints.contains(node);
	}

	public ArrayList<HENode> getHENodes() {
		return nodes;
	}


}
