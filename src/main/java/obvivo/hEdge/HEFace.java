/*
 * Represents a polygon face of a half-edge mesh by one boundary half-edge; nearly every method
 * walks the ring with getNext until it returns to that edge, so the ring must be closed. On top of
 * that walk it offers bounds, area, corner angles, containment with holes kept in innerRings,
 * Processing and java.awt drawing, and neighbour lookup through each edge's twin. split adds an
 * edge across the face and gives each side a fresh face.
 */
package obvivo.hEdge;

import obvivo.primitives.Rect;

import java.awt.geom.GeneralPath;
import java.util.Vector;

import processing.core.PGraphics;
import processing.core.PVector;

public class HEFace {
    HEdge hEdge;

    public int id;
    Vector<HEdge> innerRings = new Vector<HEdge>();
    HEFace outerFace;

    /**
     * @return a pointer to the first half edge of the face
     */
    public HEdge getHEdge() {
        return hEdge;
    }

    public Vector<HEdge> getHEdges() {
        Vector<HEdge> hEdges = new Vector<HEdge>();
        HEdge nHEdge = hEdge;
        do {
            hEdges.add(nHEdge);
            nHEdge = nHEdge.getNext();
        } while (nHEdge != hEdge);
        return hEdges;
    }

    public void setHEdge(HEdge cHEdge) {
        hEdge = cHEdge;
    }


    /**
     * Returns all Corner positions (given an anlge tolerance)
     *
     * @param tol
     * @return Vector
     */
    public Vector<PVector> getCornerPoints(float tol) {

        // Measures, in radians, the angle at each edge's destination between the previous and next
        // corner; a straight run gives pi, so only corners sharper than tol are kept.
        // (0,0),(1,0),(1,1) gives pi/2 at (1,0).
        Vector<PVector> pts = new Vector<PVector>();

        HEdge nHEdge = hEdge;
        do {
            PVector p1 = nHEdge.getOrg();
            PVector p2 = nHEdge.getDest();
            PVector p3 = nHEdge.getNext().getDest();

            System.out.println(getAngleBetween(p1, p2, p3));
            if (getAngleBetween(p1, p2, p3) < tol) {
                pts.add(p2);
            }
            nHEdge = nHEdge.getNext();

        } while (nHEdge != hEdge);

        return pts;

    }

    public PVector getInnerPoint() {
        Rect bds = getBounds();
        // Tries grids of 4, 40 and 400 intervals (4000 ends the loop) using only interior grid
        // points; bounds 0..8 with 4 intervals sample x = 2, 4, 6. Returns the first sample inside
        // the ring, or null if none is.
        for (int nIntervals = 4; nIntervals < 1000; nIntervals *= 10) {
            float sX = bds.getDimX() / nIntervals;
            float sY = bds.getDimY() / nIntervals;
            for (int x = 1; x < nIntervals; x++) {
                for (int y = 1; y < nIntervals; y++) {
                    float cX = bds.x1 + sX * x;
                    float cY = bds.y1 + sY * y;
                    if (hEdge.contains2DRing(cX, cY)) {
                        return new PVector(cX, cY);
                    }
                }


            }

        }
        return null;
    }


    public void display2D(PGraphics g) {
        g.beginShape();
        HEdge nHEdge = hEdge;
        do {
            g.vertex(nHEdge.x1(), nHEdge.y1());
            nHEdge = nHEdge.getNext();
        } while (nHEdge != hEdge);
        g.endShape(PGraphics.CLOSE);
    }

    public void display3D(PGraphics g) {
        g.beginShape();
        HEdge nHEdge = hEdge;
        do {
            g.vertex(nHEdge.x1(), nHEdge.y1(), nHEdge.z1());
            nHEdge = nHEdge.getNext();
        } while (nHEdge != hEdge);
        g.endShape(PGraphics.CLOSE);
    }

    public GeneralPath getGeneralPath() {
        GeneralPath path = new GeneralPath();
        path.moveTo(hEdge.getOrg().x, hEdge.getOrg().y);
        // The loop stops by equals rather than identity.
        for (HEdge nHEdge = hEdge.getNext(); !nHEdge.equals(hEdge); nHEdge = nHEdge.getNext())
            path.lineTo(nHEdge.getOrg().x, nHEdge.getOrg().y);
        path.closePath();

        return path;
    }

    /**
     * Mean of the corners, not the area centroid; the do-while always yields at least one node, so
     * the division is never by zero.
     */
    public PVector getGravityCenter() {
        PVector p = new PVector();
        Vector<HENode> nodes = getFaceNodes();
        for (int i = 0; i < nodes.size(); i++) {
            HENode cP = nodes.get(i);
            p.add(cP);
        }

        p.mult(1f / nodes.size());
        return p;
    }

    /**
     * A twin with no face is skipped, and a neighbour sharing several edges is listed once per
     * edge.
     */
    public Vector<HEFace> getNbs() {
        Vector<HEFace> nbs = new Vector<HEFace>();
        HEdge nHEdge = hEdge;
        do {
            HEFace nb = (HEFace) nHEdge.getSym().getFace();
            if (nb != null) nbs.add(nb);
            nHEdge = nHEdge.getNext();
        } while (nHEdge != hEdge);
        return nbs;
    }

    /**
     * Returns the first ring edge whose twin's face is cNb, or null; passing null finds the first
     * edge with no face on its far side.
     */
    public HEdge getHEdge(HEFace cNb) {
        HEdge nHEdge = hEdge;
        do {
            HEFace nb = (HEFace) nHEdge.getSym().getFace();
            if (cNb == nb)
                return nHEdge;
            nHEdge = nHEdge.getNext();
        } while (nHEdge != hEdge);
        return null;
    }

    public Vector<HENode> getFaceNodes() {
        Vector<HENode> nodes = new Vector<HENode>();

        HEdge nHEdge = hEdge;
        do {
            nodes.add(nHEdge.getOrg());
            nHEdge = nHEdge.getNext();
        } while (nHEdge != hEdge);

        return nodes;

    }

    public Rect getBounds() {
        Rect b = new Rect();
        HEdge nHEdge = hEdge;
        do {
            HENode n = nHEdge.getOrg();
            b.addPos2D(n.x, n.y);
            nHEdge = nHEdge.getNext();
        } while (nHEdge != hEdge);
        return b;
    }


    /**
     * faster method which tests against the bounds only
     */
    public boolean containsBounds(float x, float y) {
        Rect r = getBounds();
        return r.contains(x, y);

    }

    /**
     * @param x
     * @param y
     * @return true if contained
     */
    public boolean contains(float x, float y) {

        return getGeneralPath().contains(x, y);
    }

    /**
     * True only if the outer ring holds the point and no ring in innerRings does.
     */
    public boolean contains2DWithHoles(float x, float y) {
        if (hEdge.contains2DRing(x, y)) {
            for (int i = 0; i < innerRings.size(); i++) {
                HEdge hEdge = innerRings.get(i);
                if (hEdge.contains2DRing(x, y)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The two halves of the new edge get fresh faces; this face's own hEdge stays unchanged.
     */
    public HEdge split(HENode n1, HENode n2) {

        HEdge hE = new HEdge(n1, n2);
        hE.attach();
        HEFace newFace1 = new HEFace();
        HEFace newFace2 = new HEFace();

        assignHedge(hE, newFace1);
        assignHedge(hE.getSym(), newFace2);
        return hE;
    }

    /**
     * Keeps the first two ring edges for which segmentLineIntersection reports a hit; after both
     * are found the rest of the walk does nothing. Each edge is split at its hit and the two new
     * nodes are joined by split(n1, n2). With fewer than two hits it logs and returns null without
     * changing the mesh.
     */
    public HEdge split(float x1, float y1, float x2, float y2) {

        HEdge cHE = getHEdge();
        HENode n1 = null;
        HENode n2 = null;
        HEdge he1 = null;
        HEdge he2 = null;

        PVector iP1 = null;
        PVector iP2 = null;

        //go through face and test every edge if it intersects regional line

        do {
            if (iP1 == null) {
                iP1 = cHE.segmentLineIntersection(x1, y1, x2, y2);
                if (iP1 != null) he1 = cHE;
            } else if ((iP1 != null) && iP2 == null) {
                iP2 = cHE.segmentLineIntersection(x1, y1, x2, y2);
                if (iP2 != null) he2 = cHE;
            }

            cHE = cHE.getNext();
        } while (cHE != getHEdge());

        if (iP1 == null) System.out.println("iP1: null");
        if (iP2 == null) System.out.println("iP2: null");

        if (iP1 != null) n1 = new HENode(iP1);
        if (iP2 != null) n2 = new HENode(iP2);

        if ((n1 != null) && (n2 != null)) {
            he1.split(n1);
            he2.split(n2);
            return split(n1, n2);

        } else return null;

    }


    public void attach(HEdge hEdge) {
        this.hEdge = hEdge;
        this.hEdge.setFaceToAll(this);
    }

    public void attach() {
        hEdge.setFaceToAll(this);
    }

    public void detach() {
        hEdge.setFaceToAll(null);
    }

    public float getArea2D() {
        return getArea2D(getFaceNodes());
    }

    /**
     * Trapezoid form of the shoelace formula, signed by orientation: the unit square
     * (0,0),(1,0),(1,1),(0,1) gives 1, the reverse order -1, and an empty list 0.
     */
    public static float getArea2D(Vector<? extends PVector> points) {

        float area = 0;
        for (int i = 0; i < points.size(); i++) {
            int j = i + 1;
            if (j == points.size()) j = 0;
            PVector p1 = points.get(i);
            PVector p2 = points.get(j);
            area += (p1.x + p2.x) * (p2.y - p1.y);
        }
        return area / 2f;

    }

    public void assignHedge(HEdge hE, HEFace f) {
        hE.setFaceToAll(f);
        f.setHEdge(hE);
    }


    public static float getAngleBetween(PVector p1, PVector p2, PVector p3) {
        PVector v1 = PVector.sub(p1, p2);
        PVector v2 = PVector.sub(p3, p2);

        return getAngleBetween(v1, v2);
    }

    /**
     * Normalizes both arguments in place, so the acos of their dot product lies between 0 and pi;
     * the three-point form passes new vectors, so its inputs stay unchanged.
     */
    public static float getAngleBetween(PVector a, PVector b) {
        a.normalize();
        b.normalize();
        double dot = PVector.dot(a, b);

        return (float) Math.acos(dot);
    }

}
