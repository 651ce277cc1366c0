/*
 * Half-edge mesh element: each edge is paired with a sym twin running the other way, next links
 * the half-edges of one face loop, and getNextO (sym.next) steps to the next half-edge leaving the
 * same origin. The constructor makes an isolated pair whose halves are each other's next. attach2
 * isolates the pair with makeSingle and splices each half into its origin's fan through
 * connectOrgToEdge, while attach and detach go through the origin nodes' own attachHE and
 * detachHE. The face walks in getArea2D, contains2DRing, setFaceToAll and getFaceNodes follow next
 * until they return to the start, so they need a closed loop.
 */
package obvivo.hEdge;

import obvivo.abstracts.AbstractLine3D;
import obvivo.primitives.Box;
import obvivo.primitives.Rect;

import java.awt.geom.Line2D;
import java.util.Vector;

import processing.core.PGraphics;
import processing.core.PVector;

public class HEdge extends AbstractLine3D implements HEdgeFactory {

	public int generation=0;
	private HEdge next;

	private HEdge sym;
	private HENode org;
	public int id;
	/**
	 * Separate payloads per half-edge, so the two halves of an edge can carry different faces.
	 */
	private Object data, face;
	public boolean checked;

	/**
	 * Trapezoid sum over the face loop, signed by loop direction: for the square
	 * (0,0),(1,0),(1,1),(0,1), only the edge (1,0)->(1,1) adds a nonzero term, 2*1, giving area 1.
	 */
	public float getArea2D() {
		float area = 0;
		HEdge nHEdge = this;
		do {
			PVector p1 = nHEdge.getOrg();
			PVector p2 = nHEdge.getDest();
			area += (p1.x + p2.x) * (p2.y - p1.y);
			nHEdge = nHEdge.getNext();
		} while (nHEdge != this);
		return area / 2;
	}
	


	/**
	 * Even-odd test: counts the loop edges crossed by the vertical ray from (x,y) toward larger y,
	 * and an odd count means inside.
	 */
	public boolean contains2DRing(float x, float y) {
		int intersections = 0;
		HEdge nHEdge = this;
		do {
			
			PVector p1 = nHEdge.getOrg();
			PVector p2 = nHEdge.getDest();
		
			// Ordering the endpoints by x makes the range test half-open, which skips vertical
			// edges so dX is never zero.
			if (p1.x > p2.x) {
				PVector temp=p2;
				p2=p1;
				p1=temp;
			}
			if (x >= p1.x && x<p2.x) {
				// Both endpoints above y means the edge crosses the ray; if only one is, the
				// edge's y at x is interpolated and compared.
				if (y < p1.y && y < p2.y) {
					intersections++;
				} else if (y < p1.y || y < p2.y) {
					float dX=p2.x-p1.x, dY=p2.y-p1.y;
					float cDX = x - p1.x;
					float factor=cDX/dX;
					float cY=factor*dY+p1.y;
					if (cY > y) {
						intersections++;
					}
				}
			}
			nHEdge = nHEdge.getNext();
		} while (nHEdge != this);


		if (intersections % 2 == 1)
			return true;
		else
			return false;
		
		

	}

	public HEdge() {

	}

	/**
	 * Builds the twin pair from p1 to p2 as its own two-edge loop; nothing is linked into the
	 * nodes until attach or attach2.
	 */
	public HEdge(HENode p1, HENode p2) {
		HEdge h1 = constructHEdge();
		this.sym = h1;
		h1.sym = this;
		next = h1;
		h1.next = this;
		org = p1;
		sym.org = p2;

	}

	

	public void display(PGraphics g) {
		g.line(x1(), y1(), x2(), y2());
	}

	
	public Object getData() {
		return data;
	}

	@Override
	public float getLength() {
		return org.dist(getDest());
	}

	public void setData(Object data) {
		this.data = data;
	}

	public PVector getCenter2D() {
		return new PVector((x1() + x2()) * 0.5f, (y1() + y2()) * 0.5f);
	}

	public double getAngle() {
		double dX = x2() - x1(), dY = y2() - y1();
		return Math.atan2(dY, dX);
	}

	@Override
	public HEdge constructHEdge() {
		return new HEdge();
	}

	@Override
	public HEdge constructHEdge(HENode n1, HENode n2) {
		return new HEdge(n1, n2);
	}

	/**
	 * Points this and sym at each other again, as in the constructor; edges whose next pointed
	 * here are not changed.
	 */
	public void makeSingle() {

		next = sym;
		sym.next = this;

	}

	/**
	 * The first edge at a node becomes its reference edge; later ones are spliced into the fan
	 * around it.
	 */
	private void attachHE() {
		HEdge he1 = getOrg().getHEdge();
		if (he1 != null) {
			he1.connectOrgToEdge(this);
		}
		else getOrg().setHEdge(this);
	}

	/**
	 * Measures, at the origin, the counterclockwise angle from newEdge's destination to each
	 * outgoing edge's destination, and picks the largest, ties going to the later edge. newEdge is
	 * then placed just before that edge in the origin's ring: the predecessor's getNextO becomes
	 * newEdge and newEdge's getNextO becomes rightEdge.
	 */
	private void connectOrgToEdge(HEdge newEdge) {
		newEdge.org = getOrg();

		double maxDeltaAngle = getAngleBetweenCCW(x1(), y1(), newEdge.getSym()
				.x1(), newEdge.getSym().y1(), getSym().x1(), getSym().y1());
		HEdge rightEdge = this;
		HEdge cEdge = getNextO();
		while (!cEdge.equals(this)) {

			double cDeltaAngle = getAngleBetweenCCW(x1(), y1(), newEdge.getSym()
					.x1(), newEdge.getSym().y1(), cEdge.getSym().x1(), cEdge
					.getSym().y1());

			
			if (cDeltaAngle >= maxDeltaAngle) {
				rightEdge = cEdge;
				maxDeltaAngle = cDeltaAngle;
			}
			cEdge=cEdge.getNextO();

		}

		rightEdge.getPrevO().getSym().next = newEdge;
		newEdge.getSym().next = rightEdge;
		
	}

	/**
	 * Only if this is the origin's reference edge, the role passes to the next edge around the
	 * origin, or to null when this was the only one.
	 */
	private void detachHE() {
		HENode org = this.org;
		if (org.getHEdge() == this) {
			HEdge nextHE = getNextO();

			if (nextHE != this) {
				org.setHEdge(nextHE);
			} else
				org.setHEdge(null);
		}
	}

	/**
	 * Clears the origin node's whole hEdges, then this edge's own references; next is left
	 * unchanged.
	 */
	public void clearAllLinks() {
		org.hEdges.clear();
		org = null;
		data = null;
		sym = null;
		face = null;

	}

	private void detachHE(HEdge newHEdge) {
		if (newHEdge != this) {
			org.setHEdge(newHEdge);
		} else
			org.setHEdge(null);
	}

	/**
	 * Unlinks both halves from their face loops by pointing the half-edges before this and before
	 * sym past them. All neighbours and replacement reference edges are read first, because
	 * getPrev and getNextO walk the links that the last two lines change.
	 */
	public void detach2() {
		System.out.println("start detach");
		
		if (getNext() == sym) {
			System.out.println("same");
		
		}
		if (sym.getNext() == this) {
			System.out.println("same2");
		}
		HEdge prevEdge1 = getPrev();
		System.out.println("prevEdge1");
		HEdge nextEdge1 = getSym().getNext();
		System.out.println("nextEdge1");
		HEdge prevEdge2 = getSym().getPrev();
		System.out.println("prevEdge2");
		HEdge nextEdge2 = getSym().getSym().getNext();
		System.out.println("nextEdge2");

		// first check where to redirect Node from if link is removed
		HEdge replace1 = null;
		if (getOrg().getHEdge() == this) {
			replace1 = getNextO();
		}
		HEdge replace2 = null;
		if (getDest().getHEdge() == sym) {
			replace2 = sym.getNextO();
		}

		// redirect the nodes to their replacement edges
		if (replace1 != null) {
			detachHE(replace1);
		}
		if (replace2 != null) {
			sym.detachHE(replace2);
		}
		System.out.println("detached");
	
		prevEdge1.next = nextEdge1;
		prevEdge2.next = nextEdge2;

	}

	
	/**
	 * detach runs first so the nodes release this pair before each half is registered through its
	 * origin node.
	 */
	public void attach() {
		detach();

		org.attachHE(this);
		sym.org.attachHE(sym);
	}

	
	public void detach() {
		org.detachHE(this);
		sym.org.detachHE(sym);
	}

	public void attach2() {
		makeSingle();
		attachHE();
		sym.attachHE();
	}

	@Override
	public float x1() {
		return org.x;
	}

	@Override
	public float y1() {
		return org.y;
	}

	@Override
	public float z1() {
		return org.z;
	}

	@Override
	public float x2() {
		return getDest().x;
	}

	@Override
	public float y2() {
		return getDest().y;
	}

	@Override
	public float z2() {
		return getDest().z;
	}

	public HENode getOrg() {
		return org;
	}

	public void setOrg(HENode org) {
		this.org = org;
	}

	public void setDest(HENode dest) {
		this.sym.org = dest;

	}

	public HENode getDest() {
		return getSym().getOrg();
	}
	

	
	public HEdge getNext() {
		return next;
	}

	/**
	 * Walks the ring around the origin until the edge whose getNextO is this, so it needs a closed
	 * ring containing this edge.
	 */
	public HEdge getPrevO() {
		HEdge nextEdge = this;
		while (nextEdge.getNextO() != this) {
			nextEdge = nextEdge.getNextO();
		}
		return nextEdge;
	}
	
	/**
	 * The twin of the previous edge around the origin is the half-edge whose next is this.
	 */
	public HEdge getPrev(){
		return getPrevO().getSym();
	}
	
	

	public HEdge getNextO() {
		return sym.next;
	}

	public HEdge getSym() {
		return sym;
	}
	

	public void setSym(HEdge hE) {
		sym=hE;
		
	}

	public void setFace(Object face) {
		this.face = face;
	}
	public void setFaceToAll(Object face) {
		HEdge nHEdge = this;
		do {
			nHEdge.setFace(face);
			nHEdge = nHEdge.getNext();
		} while (nHEdge != this);
		
	}

	public Object getFace() {
		return face;
	}
	public Vector<HENode> getFaceNodes() {
		Vector<HENode> nodes=new Vector<HENode>();
		HEdge nHEdge = this;
		do {
			nodes.add(nHEdge.getOrg());
			nHEdge = nHEdge.getNext();
		} while (!nHEdge.equals(this));
		return nodes;
	}
	/**
	 * Ends this edge at p and adds a new edge from p to the old destination; the new halves take
	 * this edge's and its twin's faces so each side keeps its face. detach runs while sym still
	 * starts at the old destination, so that node is the one released.
	 */
	public HEdge split(HENode p){
		Object face1=getFace();
		Object face2=getSym().getFace();
		HENode p2=getDest();
		detach();
		setDest(p);
		this.attach();
		HEdge newHEdge=new HEdge(p,p2);
		newHEdge.attach();
		newHEdge.setFace(face1);
		newHEdge.getSym().setFace(face2);
		return newHEdge;
	}
	public PVector getDir() {
		return PVector.sub(getDest(), getOrg());
	}

	/**
	 * Moves negative atan2 results up by 2π.
	 */
	public double getPositiveAngle() {
		double a1 = getAngle();
		if (a1 < 0)
			a1 += Math.PI * 2;
		return a1;
	}

	/**
	 * Counterclockwise turn from this edge's direction to h's; from 350 degrees to 10 degrees,
	 * -340 plus 360 gives 20.
	 */
	public double getCCWAngleBetween(HEdge h) {
		double a1 = getPositiveAngle();

		double a2 = h.getPositiveAngle();

		double deltaA = (a2 - a1);

		if (deltaA < 0) {
			return (2 * Math.PI) + (deltaA);
		} else
			return deltaA;
	}

	/**
	 * Counterclockwise angle at p from the direction of a to that of b, in [0, 2π); the vectors
	 * point toward p, which turns both by a half turn and leaves the difference unchanged.
	 */
	private static double getAngleBetweenCCW(double px, double py, double ax,
			double ay, double bx, double by) {
		double vax = px - ax;
		double vay = py - ay;

		double vbx = px - bx;
		double vby = py - by;

		double cAngle = Math.atan2(vby, vbx) - Math.atan2(vay, vax);
		if (cAngle < 0) {
			return cAngle + 2 * Math.PI;
		} else
			return cAngle;
	}

	public static double getAngleBetweenCCW(PVector p, PVector a, PVector b) {
		double vax = p.x - a.x;
		double vay = p.y - a.y;

		double vbx = p.x - b.x;
		double vby = p.y - b.y;

		double cAngle = Math.atan2(vby, vbx) - Math.atan2(vay, vax);
		if (cAngle < 0) {
			return cAngle + 2 * Math.PI;
		} else
			return cAngle;
	}

	public Rect getBounds2D() {
		return new Rect(Math.min(x1(), x2()), Math.min(y1(), y2()),
				Math.max(x1(), x2()), Math.max(y1(), y2()));

	}

	@Override
	public Box getBounds() {
		return new Box(Math.min(x1(), x2()), Math.min(y1(), y2()), Math
				.min(z1(), z2()), Math.max(x1(), x2()), Math.max(y1(), y2()),
				Math.max(z1(), z2()));

	}

	public void setNext(HEdge next) {
		this.next = next;
	}

	public double ptLineDist(double px, double py) {
		return Line2D.ptLineDist(x1(), y1(), x2(), y2(), px, py);
	}

	// intersection of the ray p + f*d with this edge, or null if there is none
	public PVector rayIntersection(float pX,float pY, float dX,float dY,float tol) {
		float aX=x1();
		float aY=y1();
		float bX=x2();
		float bY=y2();
		// A zero denominator means the ray runs parallel to the edge.
		float denominator=(bX-aX)*dY-(bY-aY)*dX;
		if(denominator==0){
			// Parallel case: within tol of the edge's line, both endpoints get ray parameters
			// along an axis d moves in, and the nearer point ahead is returned, clamped to p when
			// p lies between them.
			double lineDist=ptLineDist(pX, pY);
				if(lineDist<tol){
					float fA=0,fB=0;
					if(dX!=0){
						fA= (aX-pX)/dX;
						fB=(bX-pX)/dX;
					}else{
						fA=(aY-pY)/dY;
						fB=(bY-pY)/dY;
					}
						if(fA<0&&fB<0)return null;
						float minF=Math.max(0, Math.min(fA, fB));
						return new PVector(minF*dX+pX,minF*dY+pY);
				}else{
					return null;
				}
		}else{
			// r is the position along the edge and s the distance along the ray in units of d;
			// e.g. edge (0,0)-(2,0), p=(1,1), d=(0,-1) gives denominator -2, r=0.5, s=1, hit
			// (1,0). r=1 is rejected, so the destination point itself never counts.
			float numerator=(aY-pY)*dX-(aX-pX)*dY;
			float numerator2=(aY-pY)*(bX-aX)-(aX-pX)*(bY-aY);
			float r=numerator/denominator;
			float s=numerator2/denominator;
			if(r<0||r>=1)return null;
			if(s<0)return null;
			float x=aX+r*(bX-aX);
			float y=aY+r*(bY-aY);
			return new PVector(x,y);
			
		}
		
		
	}

	@Override
	public String toString() {
		String s = super.toString();
		return s + "x1 " + x1() + "y1 " + y1() + "x2 " + x2() + "y2 " + y2();
	}

	/**
	 * Index 0 moves the origin node and 1 the destination node, so other edges holding the same
	 * node objects move too; other indices do nothing.
	 */
	@Override
	public void setPosition(int i, float x, float y, float z) {
		if (i == 0) {
			org.x = x;
			org.y = y;
			org.z = z;
			return;
		}
		if (i == 1) {
			HENode dest = getDest();
			dest.x = x;
			dest.y = y;
			dest.z = z;
		}
	}

}
