/*
 * A triangular face that caches the origins of its three half-edges, their bounding rectangle and
 * their circumcentre, and keeps a tree of child triangles for point location. init must run once
 * the face's half-edge is set, because contains, calculateBounds, calcCircleCenter and
 * isBorderTriangle all read nodes. getContainingTriangle descends the child tree through contains,
 * and collectEndNodes gathers the leaves using the checked flag, which setCheckedAll resets over a
 * subtree.
 */
package obvivo.hEdge;

import obvivo.primitives.Rect;

import java.util.ArrayList;
import java.util.Vector;

import processing.core.PVector;

public class HETriangle extends HEFace {
	PVector center;

	/**
	 * Circumcentre of the three nodes, computed once in init.
	 */
	HENode circleCenter;

	Rect bounds;
	/**
	 * Origins of three consecutive half-edges of the face loop, in loop order; null until init
	 * runs.
	 */
	public PVector nodes[];
	/**
	 * Visit flag for collectEndNodes; it stays set after a walk, so setCheckedAll(false) on the
	 * root is needed before collecting again.
	 */
	public boolean checked;
	float desiredArea;

	public boolean isLine() {
		return DelaunayMath.isOnline(nodes[0], nodes[1], nodes[2]);
	}

	/**
	 * Sub-triangles searched by getContainingTriangle and collectEndNodes; a triangle with no
	 * children is a leaf.
	 */
	public Vector<HETriangle> children=new Vector<HETriangle>();

	public PVector getCenter() {
		return center;
	}

	public void setCenter(PVector center) {
		this.center = center;
	}

	public void init() {
		nodes=new PVector[3];
		HEdge hEdge=getHEdge();
		nodes[0]=hEdge.getOrg();
		nodes[1]=hEdge.getNext().getOrg();
		nodes[2]=hEdge.getNext().getNext().getOrg();
		bounds = calculateBounds();
		circleCenter=new HENode(calcCircleCenter());

	}

	/**
	 * The cast holds because init fills nodes from half-edge origins, which are HENode objects.
	 */
	public boolean isBorderTriangle() {
		for(int j=0;j<nodes.length;j++) {
			HENode n=(HENode)nodes[j];
			if(n.getData()!=null) return true;
		}
		return false;
	}

	public ArrayList<HETriangle> collectEndNodes(){
		ArrayList<HETriangle> triangles=new ArrayList<HETriangle>();
		collectEndNodes(triangles);
		return triangles;
	}

	public void setCheckedAll(boolean value) {
		checked=value;
		for(int i=0;i<children.size();i++) {
			HETriangle tri=children.get(i);
			tri.setCheckedAll(value);

		}
	}
	/**
	 * Depth-first walk; a child reachable from several parents is added only once because checked
	 * is set before descending.
	 */
	public void collectEndNodes(ArrayList<HETriangle> triangles) {
		if(checked) return;
		checked=true;
		if(children.size()==0) { triangles.add(this); return;}

		for(int i=0;i<children.size();i++) {
			HETriangle tri=children.get(i);
			tri.collectEndNodes(triangles);


		}
	}

	/**
	 * Points that isOnline reports for any edge count as inside before the side tests run;
	 * otherwise p is outside if it lies on the CWRIGHT side of any edge taken in node order.
	 */
	public boolean contains(PVector p) {
		PVector p1 = nodes[0];
		PVector p2 = nodes[1];
		PVector p3 = nodes[2];
		if (DelaunayMath.isOnline(p1, p2, p))
			return true;

		if (DelaunayMath.isOnline(p2, p3, p))
			return true;
		if (DelaunayMath.isOnline(p3, p1, p))
			return true;

		if (DelaunayMath.relativeCCW(p1, p2, p) == DelaunayMath.CWRIGHT)
			return false;
		if (DelaunayMath.relativeCCW(p2, p3, p) == DelaunayMath.CWRIGHT)
			return false;
		if (DelaunayMath.relativeCCW(p3, p1, p) == DelaunayMath.CWRIGHT)
			return false;
		return true;
	}

	public Rect calculateBounds() {
		Rect b = new Rect();
		for (int i = 0; i < nodes.length; i++) {
			PVector n=nodes[i];
			b.addPos2D(n.x, n.y);
		
		}
		return b;
	}

	public Rect getBounds2D() {
		return bounds;
	}

	/**
	 * Returns this at a leaf, otherwise descends into the first child whose contains accepts p, or
	 * returns null if none does; since edge points are accepted, a point on a shared edge goes to
	 * the earlier child in the list.
	 */
	public HETriangle getContainingTriangle(PVector p) {
		if (children.size() == 0) {
			return this;
		}

		for (int i = 0; i < children.size(); i++) {
			HETriangle child = children.get(i);
			if (child.contains(p)) {
				return child.getContainingTriangle(p);
			}
		}

		return null;
	}

	/**
	 * Intersects the perpendicular bisectors of ab and ac: each difference vector is turned a
	 * quarter turn, (x,y) to (-y,x), and anchored at the edge midpoint. Example: a=(0,0), b=(2,0),
	 * c=(0,2) gives bisectors through (1,0) and (0,1) meeting at (1,1). Collinear nodes give
	 * parallel bisectors and a null result.
	 */
	public PVector calcCircleCenter() {
		PVector a = nodes[0];
		PVector b = nodes[1];
		PVector c = nodes[2];

		PVector v1 = PVector.sub(a, b);
		PVector v2 = PVector.sub(a, c);

		float t = v1.x;
		v1.x = -v1.y;
		v1.y = t;

		t = v2.x;
		v2.x = -v2.y;
		v2.y = t;

		double m1x = (a.x + b.x) * 0.5;
		double m1y = (a.y + b.y) * 0.5;

		double m2x = (a.x + c.x) * 0.5;
		double m2y = (a.y + c.y) * 0.5;
		double p[] = lineLineIntersectionVec(m1x, m1y, v1.x, v1.y, m2x, m2y, v2.x,
				v2.y);
		if (p == null)
			return null; // lines are parallel
		return new PVector((float) p[0], (float) p[1]);

	}

	/**
	 * Writes each line as a*x+b*y=c with normal (vy,-vx) and solves the pair by Cramer's rule; for
	 * the bisectors above, det=4 and x=y=4/4=1. A zero determinant means parallel directions and
	 * returns null after printing a message.
	 */
	public static double[] lineLineIntersectionVec(double aX, double aY,
			double v1x, double v1y, double bX, double bY, double v2x, double v2y) {
		double a1 = v1y;
		double b1 = -v1x;
		double c1 = a1 * aX + b1 * aY;

		double a2 = v2y;
		double b2 = -v2x;
		double c2 = a2 * bX + b2 * bY;

		double det = a1 * b2 - a2 * b1;
		if (Math.abs(det) <= 0) {
			System.out.println("parallel");
			return null;
		} else {
			double x = (b2 * c1 - b1 * c2) / det;
			double y = (a1 * c2 - a2 * c1) / det;
			return new double[] { x, y };
		}

	}

	public HENode getCircleCenter() {

		return circleCenter;
	}

}
