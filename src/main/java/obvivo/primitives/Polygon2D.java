package obvivo.primitives;

import obvivo.abstracts.AbstractPolygon;
import obvivo.geom.Geom;

import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PVector;

public class Polygon2D extends AbstractPolygon {

  public Vector<PVector> pts;
  boolean checked;

  public Polygon2D(Vector<? extends PVector> pts) {
    // Keeps the caller's vector itself, so later changes through either reference show in both.
    this.pts = (Vector<PVector>) pts;
  }

  public Polygon2D(List<? extends PVector> pts) {
    // Copies the list, but the points themselves are shared.
    this.pts = new Vector<PVector>(pts);
  }

  public Polygon2D() {
    pts = new Vector<PVector>();
  }

  public Polygon2D(PVector p1, PVector p2, PVector p3, PVector p4) {
    pts = new Vector<PVector>();
    addPt(p1);
    addPt(p2);
    addPt(p3);
    addPt(p4);
  }

  public Polygon2D(float[] x, float[] y) {
    pts = new Vector<PVector>();
    // y must have at least as many entries as x.
    for (int i = 0; i < x.length; i++) {
      pts.add(new PVector(x[i], y[i]));
    }
  }

  public Polygon2D normaliseArcLength(int nPts) {
    float perimeter = getPerimeter();
    // The first sample is vertex 0 and nPts samples are taken in total. A perimeter of 4 with nPts
    // = 8 gives step 0.5.
    float step = perimeter / nPts;
    Polygon2D newPoly = new Polygon2D();
    newPoly.addPt(get(0));
    for (int i = 1; i < nPts; i++) {
      newPoly.addPt(getPointByLength(i * step));
    }
    return newPoly;
  }

  /**
   * Makes the vertex on the positive Y axis with the highest Y position the
   * start vertex. If there is no such vertex it finds the edge crossing the Y
   * axis at the highest Y position, inserts a new vertex at the crossing and
   * makes it the start vertex.
   */
  public void insertStartPointOrient() {
    // find start point on the y-axis
    int startpoint = -1;
    float maxY = Float.NEGATIVE_INFINITY;
    for (int i = 0; i < pts.size(); i++) {
      PVector p = pts.get(i);
      if (p.x == 0 && p.y > 0 && p.y > maxY) {
        maxY = p.y;
        startpoint = i;
      }
    }
    if (startpoint >= 0) {
      // reorient vertices vector
      shift(startpoint);
    } else {
      // Find edge cutting the y-axis with the cut point being the highest
      int startedge = -1;
      boolean cut = false;
      maxY = Float.NEGATIVE_INFINITY; // lowest possible
      for (int i = 0; i < pts.size(); i++) {
        // get edge
        PVector v1 = pts.get(i);
        PVector v2 = pts.get((i + 1) % pts.size());
        // test for y-axis cut
        if ((v1.x < 0 && v2.x > 0) || (v1.x > 0 && v2.x < 0)) {
          cut = true;
          float dY = v2.y - v1.y;
          float dX = v2.x - v1.x;
          float cutY = (-v1.x) / dX * dY + v1.y;
          if (cutY > maxY) {
            maxY = cutY;
            startedge = i;
          }
        }
      }
      if (cut == false) {
        return; // if no cut with y-axis found don't change polygon
      }
      PVector v1 = pts.get(startedge);
      PVector v2 = pts.get((startedge + 1) % pts.size());
      float dY = v2.y - v1.y;
      float dX = v2.x - v1.x;
      float cutY = (-v1.x) / dX * dY + v1.y;
      PVector newPoint = new PVector(0, cutY);
      // The crossing point goes between v1 and v2, and shifting then makes it index 0.
      pts.add(startedge + 1, newPoint);
      shift(startedge + 1);
    }
  }

  public void display(PGraphics g) {
    g.beginShape();
    for (int i = 0; i < pts.size(); i++) {
      PVector p = pts.get(i);
      g.vertex(p.x, p.y);
    }
    g.endShape(PConstants.CLOSE);
  }

  public void shift(int shift) {
    int n = pts.size();
    Vector<PVector> newVertices = new Vector<PVector>();
    for (int i = 0; i < n; i++) {
      // New index i takes old index i + shift, wrapped. A shift below -n still gives a negative
      // index.
      int iOld = i + shift;
      if (iOld < 0) {
        iOld = n + iOld;
      } else if (iOld > n - 1) {
        iOld = iOld % n;
      }
      newVertices.add(pts.get(iOld));
    }
    // The vector is replaced rather than reordered, so a vector taken earlier from getPts() keeps
    // the old order.
    pts = newVertices;
  }

  public int getClosestSegment(float x, float y) {
    return getClosestSegment(x, y, pts);
  }

  /**
   * Returns the start index of the closest edge, counting edge i from i to i+1 with wraparound. It
   * returns -1 for an empty list, and on ties the lower index wins.
   */
  public static int getClosestSegment(float x, float y, Vector<? extends PVector> pts) {
    int cI = -1;
    float minD = Float.MAX_VALUE;
    for (int i = 0; i < pts.size(); i++) {
      PVector p1 = pts.get(i);
      PVector p2 = pts.get((i + 1) % pts.size());
      float cD = Geom.getDistToSegSq(p1.x, p1.y, p2.x, p2.y, x, y);
      if (cD < minD) {
        cI = i;
        minD = cD;
      }
    }
    return cI;
  }

  public PVector getGravityCenter() {
    return getGravityCenter(pts);
  }

  public static PVector getGravityCenter(Vector<? extends PVector> nodes) {
    float sumAreaTwice = 0;
    float cX = 0;
    float cY = 0;
    PVector a = nodes.get(0);
    for (int i = 1; i < (nodes.size() - 1); i++) {
      PVector b = nodes.get(i);
      PVector c = nodes.get(i + 1);
      //centroid of the triangle formed by the three points
      PVector centroid3 = new PVector(a.x + b.x + c.x,
        a.y + b.y + c.y);
      // area calculation using cross product
      float area2
        = (b.x - a.x) * (c.y - a.y)
        - (c.x - a.x) * (b.y - a.y);
      sumAreaTwice += area2; 	//add td area to total area	
      cX += centroid3.x * area2;
      cY += centroid3.y * area2;
    }
    // centroid3 holds the vertex sum, which is three times the triangle centroid, and area2 is
    // twice the area, so the divisor needs 2*3. For triangle (0,0),(2,0),(0,2): area2 = 4, cX =
    // 2*4 = 8, divisor 12, so x = 8/12 = 2/3.
    sumAreaTwice *= 3; // multiply all area' := total 2*3 = 6
    return new PVector(cX / sumAreaTwice,
      cY / sumAreaTwice);
  }

  public float getArea() {
    return getArea(pts);
  }

  /**
   * Gets the area of the polygon using Gauss Area formula.
   *
   * @param points the vertices of the polygon
   * @return the area of the polygon
   */
  public static float getArea(List<? extends PVector> points) {
    float area = 0;
    for (int i = 0; i < points.size(); i++) {
      int j = i + 1;
      if (j == points.size()) {
        j = 0;
      }
      PVector p1 = points.get(i);
      PVector p2 = points.get(j);
      // The result is signed: counter-clockwise order in y-up axes is positive and the reverse
      // order is negative.
      area += (p1.x * p2.y) - (p2.x * p1.y);
    }
    return area / 2.0f;
  }

  /**
   * Gets the area of the polygon using Gauss Area formula.
   *
   * @param x x[]
   * @param y y[]
   * @return the area of the polygon
   */
  public static float getArea(float[] x, float[] y) {
    float area = 0;
    for (int i = 0; i < x.length; i++) {
      int j = i + 1;
      if (j == x.length) {
        j = 0;
      }
      float x1 = x[i];
      float y1 = y[i];
      float x2 = x[j];
      float y2 = y[j];
      // This trapezoid form gives the same signed sum as the shoelace formula. For the unit square
      // (0,0),(1,0),(1,1),(0,1) the terms are 0, 2, 0 and 0, which gives an area of 1. Clockwise
      // order in y-up axes gives a negative result.
      area += (x1 + x2) * (y2 - y1);
    }
    return area / 2.0f;
  }

  public Polygon2D(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
    pts = new Vector<PVector>();
    addPt(x1, y1);
    addPt(x2, y2);
    addPt(x3, y3);
    addPt(x4, y4);
  }

  /**
   * Creates a rectangle
   *
   * @param x1 index 0 x
   * @param y1 index 0 y
   * @param x2 index 1 x
   * @param y2 index 1 y
   */
  public Polygon2D(float x1, float y1, float x2, float y2) {
    pts = new Vector<PVector>();
    // The corners go in the order (x1,y1), (x2,y1), (x2,y2), (x1,y2).
    addPt(x1, y1);
    addPt(x2, y1);
    addPt(x2, y2);
    addPt(x1, y2);
  }

  /**
   * Makes a deepcopy of the polygon.
   */
  public Polygon2D getCopy() {
    Polygon2D newP = new Polygon2D();
    for (int i = 0; i < pts.size(); i++) {
      // Each point is copied, so changes to the copy's vertices leave this polygon unchanged.
      newP.addPt(get(i).get());
    }
    return newP;
  }

  public Vector<PVector> getOffset(float offset) {
    // to do what happens with complex convex/concave polygon
    Vector<PVector> newPts = new Vector<PVector>();
    for (int i = 0; i < pts.size(); i++) {
      int iP = i - 1;
      if (iP < 0) {
        iP = pts.size() - 1;
      }
      PVector v0 = pts.get(iP);
      PVector v1 = pts.get(i);
      PVector v2 = pts.get((i + 1) % pts.size());
      newPts.add(getOffsetPoint(v0, v1, v2, offset));
    }
    return newPts;
  }

  public ArrayList<PVector> getOffsetArrayList(float offset) {
    // to do what happens with complex convex/concave polygon
    ArrayList<PVector> newPts = new ArrayList<PVector>();
    for (int i = 0; i < pts.size(); i++) {
      int iP = i - 1;
      if (iP < 0) {
        iP = pts.size() - 1;
      }
      PVector v0 = pts.get(iP);
      PVector v1 = pts.get(i);
      PVector v2 = pts.get((i + 1) % pts.size());
      newPts.add(getOffsetPoint(v0, v1, v2, offset));
    }
    return newPts;
  }

  public Polygon2D getOffsetPoly(float offset) {
    return new Polygon2D(getOffset(offset));
  }

  /**
   * Input an array of offsets per point and the returned offsets will be
   * interpolated to the length of the segment
   */
  public Vector<PVector> getOffset(float[] offset) {
    // to do what happens with complex convex/concave polygon
    Vector<PVector> newPts = new Vector<PVector>();
    for (int i = 0; i < pts.size(); i++) {
      int iP = i - 1;
      if (iP < 0) {
        iP = pts.size() - 1;
      }
      int iN = (i + 1) % pts.size();
      PVector v0 = pts.get(iP);
      PVector v1 = pts.get(i);
      PVector v2 = pts.get(iN);
      // offset[iP] applies to the incoming edge and offset[i] to the outgoing one, so the array
      // needs one entry per vertex.
      newPts.add(getOffsetPoint(v0, v1, v2, offset[iP], offset[i]));
    }
    return newPts;
  }

  /**
   * Gets the point at offset to segment connecting the points p1 and p2.
   */
  public static PVector getOffsetPoint(PVector p1, PVector p2, PVector p3, float offset) {
    //this is the line offset from the original edge at the offset distance
    Line2D.Double oL1 = Geom.getOffsetLine(p1, p2, offset);
    // this is the lint that complete the angle
    Line2D.Double oL2 = Geom.getOffsetLine(p2, p3, offset);
    // the two intersect so we add a point at the interecting coordinates  
    PVector inter = Geom.lineLineIntersection(oL1.x1, oL1.y1, oL1.x2, oL1.y2, oL2.x1, oL2.y1, oL2.x2, oL2.y2);
    // The offset lines are parallel when both edges are collinear, so the shifted end of the first
    // edge is used instead.
    if (inter == null) {
      return new PVector((float) oL1.x2, (float) oL1.y2);
    }
    return inter;
  }

  /**
   * Gets the point at offset (different for beginning and end point) to
   * segment connecting the points p1 and p2.
   */
  public static PVector getOffsetPoint(PVector p1, PVector p2, PVector p3, float offset1, float offset2) {
    // test for anti alighnment => one line can not be seen
    if (!Line2D.linesIntersect(
      p1.x, p1.y, p2.x, p2.y,
      p2.x, p2.y, p3.x, p3.y)) {
      PVector p12 = PVector.sub(p2, p1);
      //The offset is not symmetrical anymore so we take the avr value
      p12.setMag((offset1 + offset2) / 2);
      // rotate by 90 degrees
      float t = p12.x;
      p12.x = p12.y;
      p12.y = -t;
      p12.add(p2);
      return p12;
    }
    // this is the line offset from the original edge at the offset distance
    Line2D.Double oL1 = Geom.getOffsetLine(p1, p2, offset1); // 1 1
    // this is the lint that complete the angle
    Line2D.Double oL2 = Geom.getOffsetLine(p2, p3, offset2); // 2 2
    PVector is = Geom.lineLineIntersection(
      oL1.x1, oL1.y1, oL1.x2, oL1.y2,
      oL2.x1, oL2.y1, oL2.x2, oL2.y2);
    if (is != null) {
      return is;
    } else {
      return p2.get();
    }
  }

  /**
   * Get a point on a positive edge of length in Polygon
   *
   * @param l
   * @param result
   * @return index edge when find point
   */
  public int getPointByLength(float l, float result[]) {

    int i = 0;
    int j = 0;
    float d1 = 0;
    float d2 = 0;

    // Walks whole edges until the summed length reaches l, wrapping past vertex 0 when l exceeds
    // the perimeter. For a unit square and l = 2.5 it stops with d1 = 2 and d2 = 3, then falls
    // half way along edge 2 to 3.
    while (d2 < l) {
      j = (i + 1) % getNumVertices();
      d1 = d2;
      d2 += Geom.distance(getX(i), getY(i), getX(j), getY(j));
      i++;
      i %= getNumVertices();
    }

    float restL = l - d1;

    // i has already moved past the edge that was found, so it is stepped back. For l <= 0 the loop
    // never runs, i becomes the last index and the result is vertex 0.
    i--;
    if (i < 0) {
      i = getNumVertices() - 1;
    }

    float vX = getX(j) - getX(i);
    float vY = getY(j) - getY(i);
    float d = d2 - d1;
    if (d > 0) {
      vX = (vX * restL) / d;
      vY = (vY * restL) / d;
    }

    // add restL times direction to start point
    result[0] = getX(i) + vX;
    result[1] = getY(i) + vY;
    return i;

  }

  /**
   * Get a point on a positive edge of length in Polygon
   *
   * @param l
   */
  public PVector getPointByLength(float l) {
    int i = 0;
    int j = 0;
    float d1 = 0;
    float d2 = 0;

    while (d2 < l) {
      j = (i + 1) % pts.size();
      d1 = d2;
      d2 += pts.get(i).dist(pts.get(j));
      i++;
      i %= pts.size();
    }

    float restL = l - d1;
    i--;
    if (i < 0) {
      i = pts.size() - 1;
    }
    PVector v = PVector.sub(pts.get(j), pts.get(i));
    float d = d2 - d1;
    if (d > 0) {
      v.mult(restL / d);
    }
    v.add(pts.get(i));

    return v;

  }

  /**
   * Get a point on a positive edge of length in Polygon
   *
   * @param l
   * @param xCors
   * @param yCors
   * @param result
   * @return the index of the first point of the edge belong this point
   */
  public static int getPointByLength(
    float l, float[] xCors, float[] yCors, float result[]) {

    int i = 0;
    int j = 0;
    float d1 = 0;
    float d2 = 0;

    while (d2 < l) {
      j = (i + 1) % xCors.length;
      d1 = d2;
      d2 += Geom.distance(xCors[i], yCors[i], xCors[j], yCors[j]);
      i++;
      i %= xCors.length;
    }

    float restL = l - d1;
    i--;
    if (i < 0) {
      i = xCors.length - 1;
    }

    float vX = xCors[j] - xCors[i];
    float vY = yCors[j] - yCors[i];
    float d = d2 - d1;
    if (d > 0) {
      vX = vX * restL / d;
      vY = vY * restL / d;
    }
    result[0] = xCors[i] + vX;
    result[1] = yCors[i] + vY;
    return i;
  }

  /**
   * Removes all vertices from the vector that build edges that are below the
   * threshold minL
   *
   * @param minL the minimal length of an edge
   */
  public void removeShortEdges(float minL) {
    Vector<PVector> newPts = new Vector<PVector>();
    // test vector
    PVector v1 = get(0);
    newPts.add(v1);
    // Each vertex is compared with the last kept vertex, not with its raw predecessor. Vertex 0 is
    // always kept.
    for (int i = 1; i < pts.size(); i++) {
      PVector v2 = get(i);
      // add only if length is above threshold
      if (v1.dist(v2) > minL) {
        newPts.add(v2);
        v1 = v2;
      }
    }
    // remove start vertex if edge to short
    if (newPts.get(newPts.size() - 1).dist(get(0)) < minL) {
      newPts.remove(newPts.size() - 1);
      System.out.println("the last");
    }
    pts = newPts;
  }

  /**
   * Simplifies a list of points by taking only those that differ from the
   * last by at least the given angle.
   *
   * @param minAngle threshold of angle
   */
  public void simplyfyByAngle(float minAngle) {
    Vector<PVector> newPoints = new Vector<PVector>();
    if (pts.size() == 0) {
      return;
    }
    // The first and last points are always kept, and the closing corner is not tested.
    newPoints.add(pts.get(0));
    // Walk through points in order
    for (int i = 1; i < pts.size() - 1; i++) {
      PVector p0 = pts.get(i - 1);
      PVector p1 = pts.get(i);
      PVector p2 = pts.get(i + 1);
      // Use only points above a minimum angle
      if (Math.abs(Geom.getAngleBetween(p0, p1, p1, p2)) > minAngle) {
        newPoints.add(p1);
      }
    }
    // Add last point
    newPoints.add(pts.get(pts.size() - 1));
    pts = newPoints;
  }

  /**
   * Simplify a line by skipping the points that lie within maxD of the edge
   * spanning them
   *
   * @param maxD the maximum distance to reduce points
   */
  public Vector<PVector> simplyfy(float maxD) {
    // get the squared max distance
    float maxDsq = maxD * maxD;
    Vector<PVector> newPts = new Vector<PVector>();
    for (int i = 0; i < pts.size(); i++) {
      PVector pA = pts.get(i);
      newPts.add(pA);
      double cD = 0;
      int cI = i + 1;
      // find the first point that is not within maxD to the line formed by the points
      boolean toFar = false;
      do {
        if (cI < (pts.size() - 1)) {
          PVector pB = pts.get(cI + 1);
          // test all points that are 
          for (int ii = i + 1; ii <= cI; ii++) {
            PVector cP = pts.get(ii);
            cD = Line2D.ptSegDistSq(pA.x, pA.y, pB.x, pB.y, cP.x, cP.y);
            if (cD > maxDsq) {
              toFar = true;
              break;
            }
          }
        }
        cI++;
        // finish loop
      } while (!toFar && cI < (pts.size() - 1));

      // Steps back so that the next pass, after i++, starts at the last point that was still
      // within tolerance. The final vertex always ends up in the result, and pts itself is never
      // changed.
      i = toFar || cI >= pts.size() ? cI - 2 : cI - 1; // till [cI-1] was in line tolarance for the edge [a[i], a[cI]]
      // to test till we have a true parallel with a new edge we start at i+1
      // and continue till [cI-1]
    }
    return newPts;
  }

  /**
   *
   * @param i element internal counter mod n
   */
  public PVector get(int i) {
    // Indices at or above the size wrap around. An empty polygon throws ArithmeticException, and
    // negative indices stay out of range.
    return pts.get(i % pts.size());
  }

  public void reverse() {
    Collections.reverse(pts);
  }

  /**
   * @return the pts
   */
  public Vector<PVector> getPts() {
    return pts;
  }

  /**
   * @param p the point to add
   */
  public void addPt(PVector p) {
    pts.add(p);
  }

  public void addPt(float x, float y) {
    pts.add(new PVector(x, y));
  }

  public void addPts(ArrayList<? extends PVector> pts) {
    for (int i = 0; i < pts.size(); i++) {
      this.addPt(pts.get(i));
    }
  }

  public void setPts(Vector<? extends PVector> pts) {
    this.pts = (Vector<PVector>) pts;
  }

  /**
   * Get rings from a polygon area that may have rings
   *
   * @param area
   */
  public static ArrayList<Polygon2D> getRings(Area area) {
    // Get an iterator for any polygon that might be rings, curves flattened to lines
    PathIterator pi = area.getPathIterator(null, 0.1);
    // Create list of polygons to return
    ArrayList<Polygon2D> allPoints = new ArrayList<Polygon2D>();
    Polygon2D points = new Polygon2D();

    while (!pi.isDone()) {
      // currentSegment may write up to six values.
      double[] coordinates = new double[6];
      int type = pi.currentSegment(coordinates);
      switch (type) {
        case PathIterator.SEG_MOVETO:
          // Start new polygon
          points = new Polygon2D();
          points.addPt(new PVector((float) coordinates[0], (float) coordinates[1]));
          break;
        // A close polygon ring
        case PathIterator.SEG_CLOSE:
          // Add to polygon list
          allPoints.add(points);
          break;
        // Add points to polygon loop
        case PathIterator.SEG_LINETO:
          PVector newP = new PVector((float) coordinates[0], (float) coordinates[1]);
          // Skips a final LINETO that returns to the ring start, so the closing vertex is not
          // stored twice.
          if (!points.get(0).equals(newP)) {
            points.addPt(newP);
          }
          break;
      }
      pi.next();
    }
    return allPoints;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  @Override
  public PVector getVertex(int i) {
    return pts.get(i);
  }

  @Override
  public float getX(int i) {
    // Unlike get(i), this does not wrap, so i must be in 0..n-1.
    return pts.get(i).x;
  }

  @Override
  public float getY(int i) {
    return pts.get(i).y;
  }

  @Override
  public void setPosition(int i, float x, float y) {
    // Uses get(i), so indices at or above n wrap around.
    PVector p = this.get(i);
    p.x = x;
    p.y = y;
  }

  @Override
  public int getNumVertices() {
    return pts.size();
  }

  @Override
  public void getPosition(int i, float[] coords) {
    PVector p = this.get(i);
    coords[0] = p.x;
    coords[1] = p.y;
    coords[2] = p.z;
  }

  @Override
  public void setPosition(int i, float x, float y, float z) {
    PVector p = this.get(i);
    p.x = x;
    p.y = y;
    p.z = z;
  }

  public ArrayList<PVector> getRayIntersection(PVector v1, PVector v2) {
    ArrayList<PVector> cuts = new ArrayList<PVector>();
    // Loop through 
    for (int i = 0; i < pts.size(); i++) {
      // Get the point n and n+1 for polygon edge
      PVector p1 = this.get(i);
      // get wraps i + 1, closing the last edge back to vertex 0.
      PVector p2 = this.get(i + 1);
      PVector s = Geom.raySegmentIntersection(v1, v2, p1, p2);
      if (s != null) {
        cuts.add(s);
      }
    }
    return cuts;
  }

  public ArrayList<PVector> splitConvexPts(float x1, float y1, float x2, float y2) {
    ArrayList<PVector> intersections =  new ArrayList<PVector>();
    
    int nPts = this.getNumVertices();
    // Loop through polygon edges
    for (int i = 0; i < this.getNumVertices(); i++) {
      PVector p1 = pts.get(i);
      PVector p2 = pts.get((i + 1) % nPts);
      // Get intersection with each edge of convex
      // NOTE: do not have to test is running parallel 
      // as in polygon test
      PVector intersection = Geom.segmentLineIntersection(
              p1.x, p1.y, // edge point a
              p2.x, p2.y, // edge point b
              x1, y1, // line point a
              x2, y2); // line point b
      if (intersection != null) {
        intersections.add(intersection);
      }
    }
    
    return intersections;
  }
  
  public ArrayList<Polygon2D> splitConvex(float x1, float y1, float x2, float y2) {
    // We only expect two items the will the segment pass through
    int indexIntersect = 0;
    int nPts = this.getNumVertices();
    PVector[] intersections = new PVector[2];
    int[] indexes = new int[2];
    // Loop through polygon edges
    for (int i = 0; i < this.getNumVertices(); i++) {
      PVector p1 = pts.get(i);
      PVector p2 = pts.get((i + 1) % nPts);
      // Get intersection with each edge of convex
      // NOTE: do not have to test is running parallel 
      // as in polygon test
      PVector intersection = Geom.segmentLineIntersection(
              p1.x, p1.y, // edge point a
              p2.x, p2.y, // edge point b
              x1, y1, // line point a
              x2, y2); // line point b
      if (intersection != null) {
        intersections[indexIntersect] = intersection;
        // Stores the vertex that follows the crossed edge, which is where each face starts copying
        // original vertices.
        indexes[indexIntersect] =  (i + 1) % nPts;
        indexIntersect++;
      }
    }

    ArrayList<Polygon2D> newFaces = new ArrayList<Polygon2D>();

    // f1 runs forward from the first crossing to the second, and f2 covers the remaining vertices.
    // The two faces share both crossing points.
    if (indexIntersect == 2) {
      // Create two new faces
      Polygon2D f1 = new Polygon2D();
      int cI = indexes[0];
      int end = indexes[1];
      f1.addPt(intersections[0]);
      while (cI != end) {
        f1.addPt(this.get(cI));
        cI++;
        cI = cI % nPts;
      }
      f1.addPt(intersections[1]);
      newFaces.add(f1);
      
      Polygon2D f2 = new Polygon2D();
      cI = indexes[1];
      end = indexes[0];
      f2.addPt(intersections[1]);
      while (cI != end) {
        f2.addPt(this.get(cI));
        cI++;
        cI = cI % nPts;
      }
      f2.addPt(intersections[0]);
      newFaces.add(f2);
      
      
      return newFaces;
    } else {
      // With any other number of crossings, the list holds this same instance rather than a copy.
      newFaces.add(this);
      return newFaces;
    }
  }

  public void scanDistanceContinueZ(float x1, float y1, float z1,
    int nX,
    int nY,
    int nZ,
    float dim,
    float offset,
    float[] result) {

    float cValue = 0;
    float[] triBounds = new float[6];
    // Loop through edges
    for (int i = 0; i < this.getNumVertices() + 1; i++) {
      PVector v1 = this.get(i);
      PVector v2 = this.get((i + 1) % this.getNumVertices());
      Line l =  new Line( v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
      Box box = l.getBounds();
      // Get boundary of cell
      triBounds[0] = box.x1 - offset;
      triBounds[1] = box.y1 - offset;
      triBounds[2] = box.z1 - offset;
      triBounds[3] = box.x2 + offset;
      triBounds[4] = box.y2 + offset;
      triBounds[5] = box.z2 + offset;

      // Get the cell coordinates of corners (add and ubtract half dim and offset)
      int cx1 = (int) ((triBounds[0] - x1) / dim) - 1;
      int cy1 = (int) ((triBounds[1] - y1) / dim) - 1;
      int cz1 = (int) ((triBounds[2] - z1) / dim) - 1;
      cx1 = Math.max(0, cx1);
      cy1 = Math.max(0, cy1);
      cz1 = Math.max(0, cz1);
      // Upper corner
      int cx2 = (int) ((triBounds[3] - x1) / dim) + 2;
      int cy2 = (int) ((triBounds[4] - y1) / dim) + 2;
      int cz2 = (int) ((triBounds[5] - z1) / dim) + 2;
      cx2 = Math.min(nX, cx2);
      cy2 = Math.min(nY, cy2);
      cz2 = Math.min(nZ, cz2);
      
      // Loop through points in x 
      for (int x = cx1; x < cx2; x++) {
        for (int y = cy1; y < cy2; y++) {
          for (int z = cz1; z < cz2; z++) {
            float cellX = x1 + x * dim;
            float cellY  = y1 + y * dim;
            float cellZ = z1 + z * dim;
            // Flat x-major index. With nY = 4 and nZ = 5, cell (1,2,3) maps to 20 + 10 + 3 = 33.
            int index = x * nY * nZ + y * nZ + z;
            // Current value of cell
            cValue = result[index];
            // Get distance to the edge in the x-z plane
            float cDist = Geom.distToSeg2D(l.x1, l.z1, l.x2, l.z2, cellX, cellZ);
            result[index] = Math.min(cDist, cValue);
          }
        }
      }
    }

  }

  @Override
  public PVector getClosestVertex(float x, float y) {
    return getClosestVertex(x, y, pts);
  }

}
