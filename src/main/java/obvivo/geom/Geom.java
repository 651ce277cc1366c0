package obvivo.geom;

import java.awt.geom.Line2D;

import processing.core.PMatrix3D;
import processing.core.PVector;

public class Geom {
  /**
   * Tolerance used by rayTriIntersection and relativeCCW.
   */
  static final float SMALL_NUM = 0.000000001f; // anything that avoids division overflow

  /**
   * Cross product of (from - to0) and (from - to1), which is twice the signed area of the
   * triangle. It is positive when to1 lies left of from-to0 in a y-up frame. Example: from (0,0),
   * to0 (1,0), to1 (0,1) gives 1.
   */
  public static float parallelArea(double fromX, double fromY, double toX0, double toY0,
      double toX1, double toY1) {
    double d1x = fromX - toX0;
    double d1y = fromY - toY0;
    double d2x = fromX - toX1;
    double d2y = fromY - toY1;
    return (float) (d1x * d2y - d2x * d1y);
  }

  public static float parallelArea(PVector from, PVector to0, PVector to1) {
    return parallelArea(from.x, from.y, to0.x, to0.y, to1.x, to1.y);
  }

  /**
   * Direction follows the right-hand rule for v0, v1, v2; swapping v1 and v2 flips it.
   */
  public static PVector normal(PVector v0, PVector v1, PVector v2) {
    PVector v = PVector.sub(v1, v0);
    PVector u = PVector.sub(v2, v0);
    PVector normal = new PVector();
    PVector.cross(v, u, normal);
    normal.normalize();
    return normal;
  }

  /**
   * The length is twice the triangle's area.
   */
  public static PVector getNormalUnscaled(PVector v0, PVector v1, PVector v2) {
    PVector v = PVector.sub(v1, v0);
    PVector u = PVector.sub(v2, v0);
    PVector normal = new PVector();
    PVector.cross(v, u, normal);
    return normal;
  }

  public static float distance(float x1, float y1, float z1, float x2, float y2, float z2) {
    float d = distanceSqr(x1, y1, z1, x2, y2, z2);
    return (float) Math.sqrt(d);
  }

  public static float distance(float[] coords1, float[] coords2) {
    float d = distanceSqr(coords1, coords2);
    return (float) Math.sqrt(d);
  }

  public static float distanceSqr(float[] coords1, float[] coords2) {
    float dX = coords1[0] - coords2[0];
    float dY = coords1[1] - coords2[1];
    float dZ = coords1[2] - coords2[2];
    return dX * dX + dY * dY + dZ * dZ;
  }

  public static float distanceSqr(float x1, float y1, float z1, float x2, float y2, float z2) {
    float dX = x2 - x1;
    float dY = y2 - y1;
    float dZ = z2 - z1;
    return dX * dX + dY * dY + dZ * dZ;
  }

  public static float distanceSqr(float x, float y, float z) {
    return x * x + y * y + z * z;
  }

  public static float distanceSqr(float x1, float y1, float x2, float y2) {
    float dX = x2 - x1;
    float dY = y2 - y1;
    return dX * dX + dY * dY;
  }

  public static float distance(float x1, float y1, float x2, float y2) {
    float dX = x2 - x1;
    float dY = y2 - y1;
    return (float) Math.sqrt(dX * dX + dY * dY);
  }

  public static PVector raySegmentIntersection(PVector rayPoint0, PVector rayPoint1,
                                               PVector segPoint0, PVector segPoint1) {
    return raySegmentIntersection(rayPoint0.x, rayPoint0.y, rayPoint1.x, rayPoint1.y, segPoint0.x,
        segPoint0.y, segPoint1.x, segPoint1.y);
  }

  public static PVector raySegmentIntersection(double aX, double aY, double bX, double bY,
                                               double cX, double cY, double dX, double dY) {
    // This is zero only when the two directions are parallel or collinear, overlapping ones
    // included; those return null rather than a shared point.
    double denominator = ((bX - aX) * (dY - cY)) - ((bY - aY) * (dX - cX));
    if (denominator == 0) {
      return null;
    }
    double numerator = ((aY - cY) * (dX - cX)) - ((aX - cX) * (dY - cY));
    double numerator2 = ((aY - cY) * (bX - aX)) - ((aX - cX) * (bY - aY));
    double r = numerator / denominator;
    double s = numerator2 / denominator;
    // r runs along a-b and s along c-d. All bounds are strict, so a hit at either end of c-d or at
    // the ray origin itself returns null. Example: a(0,0), b(1,0), c(2,-1), d(2,1) gives
    // denominator 2, r = 2, s = 0.5 and the point (2,0).
    if (!((s <= 0) || (s >= 1)|| (r <= 0))) {
      double x = aX + (r * (bX - aX));
      double y = aY + (r * (bY - aY));
      return new PVector((float) x, (float) y);
    } else {
      return null;
    }
  }
  

  public static PVector segmentSegmentIntersection(double aX, double aY, double bX, double bY,
                                               double cX, double cY, double dX, double dY) {
    double denominator = ((bX - aX) * (dY - cY)) - ((bY - aY) * (dX - cX));
    if (denominator == 0) {
      return null;
    }
    double numerator = ((aY - cY) * (dX - cX)) - ((aX - cX) * (dY - cY));
    double numerator2 = ((aY - cY) * (bX - aX)) - ((aX - cX) * (bY - aY));
    double r = numerator / denominator;
    double s = numerator2 / denominator;
    // Same parameters as raySegmentIntersection, with r also capped below 1, so segments that only
    // touch at an endpoint give null.
    if (!((s <= 0) || (s >= 1)|| (r <= 0) || (r >= 1))) {
      double x = aX + (r * (bX - aX));
      double y = aY + (r * (bY - aY));
      return new PVector((float) x, (float) y);
    } else {
      return null;
    }
  }  

  public static PVector segmentLineIntersection(PVector sp1, PVector sp2, PVector lp0,
                                                PVector lp1) {
    return segmentLineIntersection(sp1.x, sp1.y, sp2.x, sp2.y, lp0.x, lp0.y, lp1.x, lp1.y);
  }

  public static PVector rayLineIntersection(float aX, float aY, float bX, float bY, float cX,
                                            float cY, float dX, float dY) {
    float denominator = ((bX - aX) * (dY - cY)) - ((bY - aY) * (dX - cX));
    if (denominator == 0) {
      return null;
    }

    float numerator = ((aY - cY) * (dX - cX)) - ((aX - cX) * (dY - cY));
    float numerator2 = ((aY - cY) * (bX - aX)) - ((aX - cX) * (bY - aY));

    float r = numerator / denominator;
    float s = numerator2 / denominator;

    // Only r is checked: a-b is a ray from a, and c-d is an unbounded line.
    if (r < 0) {
      return null;
    }
    // A hit at the start point returns exactly (aX, aY), with no rounding from the interpolation.
    if (r == 0) {
      return new PVector(aX, aY);
    }
    float x = aX + (r * (bX - aX));
    float y = aY + (r * (bY - aY));

    return new PVector(x, y);
  }

  public static PVector segmentLineIntersection(float aX, float aY, float bX, float bY, float cX,
                                                float cY, float dX, float dY) {
    float denominator = ((bX - aX) * (dY - cY)) - ((bY - aY) * (dX - cX));
    if (denominator == 0) {
      return null;
    }

    float numerator = ((aY - cY) * (dX - cX)) - ((aX - cX) * (dY - cY));
    float numerator2 = ((aY - cY) * (bX - aX)) - ((aX - cX) * (bY - aY));

    float r = numerator / denominator;
    float s = numerator2 / denominator;

    // Only r along a-b is bounded; the c-d line is infinite both ways. a is included, b is not.
    if (r < 0 || r >= 1) {
      return null;
    }
    if (r == 0) {
      return new PVector(aX, aY);
    }
    float x = aX + (r * (bX - aX));
    float y = aY + (r * (bY - aY));

    return new PVector(x, y);
  }

  public static PVector segmentRayIntersection(float aX, float aY, float bX, float bY, float cX,
                                               float cY, float dX, float dY) {
    float denominator = ((bX - aX) * (dY - cY)) - ((bY - aY) * (dX - cX));
    if (denominator == 0) {
      return null;
    }

    float numerator = ((aY - cY) * (dX - cX)) - ((aX - cX) * (dY - cY));
    float numerator2 = ((aY - cY) * (bX - aX)) - ((aX - cX) * (bY - aY));

    float r = numerator / denominator;
    float s = numerator2 / denominator;

    if (s < 0) {
      return null;
    }

    // Here a-b is the segment and c-d the ray, the reverse of raySegmentIntersection. s is
    // inclusive at 0, so the ray origin counts, while b is excluded by r < 1.
    if (r < 0 || r >= 1) {
      return null;
    }

    if (r == 0) {
      return new PVector(aX, aY);
    }

    float x = aX + (r * (bX - aX));
    float y = aY + (r * (bY - aY));

    return new PVector(x, y);
  }

  // Minimum distance between a line and a point
  public static float distToLine2D(float seg_x1, float seg_y1, float seg_x2, float seg_y2, float px,
      float py) {
    float dX = seg_x2 - seg_x1;
    float dY = seg_y2 - seg_y1;
    float vX = 0;
    float vY = 0;    
    // t is not clamped, so this is the perpendicular distance to the infinite line through both
    // points. Coinciding points make t 0/0 and the result NaN.
    float t = ((px - seg_x1) * dX + (py - seg_y1) * dY) / (dX * dX + dY * dY);    
      vX = seg_x1 + t * dX - px;
      vY =  seg_y1 + t * dY - py;
    
    return (float) Math.sqrt(vX* vX + vY * vY);
  }

  // Squared minimum distance between a segment and a point
  public static float distToSeg2DSqr(float seg_x1, float seg_y1, float seg_x2, float seg_y2,
      float px, float py) {
    float dX = seg_x2 - seg_x1;
    float dY = seg_y2 - seg_y1;
    float vX = 0;
    float vY = 0;    
    // t is the projection parameter, 0 at the first end and 1 at the second; outside that range
    // the nearer end is used. Coinciding ends give NaN.
    float t = ((px - seg_x1) * dX + (py - seg_y1) * dY) / (dX * dX + dY * dY);
    if (t <= 0) {
      vX = seg_x1 - px;
      vY =  seg_y1 - py;
    } else if (t >= 1) {
      vX = seg_x2 - px;
      vY = seg_y2 - py;
    } else {
      vX = seg_x1 + t * dX - px;
      vY =  seg_y1 + t * dY - py;
    }

    return vX* vX + vY * vY;
  }  

  public static float distToSeg2DT(float seg_x1, float seg_y1, float seg_x2, float seg_y2,
      float px, float py) {
    float dX = seg_x2 - seg_x1;
    float dY = seg_y2 - seg_y1;
    // Raw, unclamped projection parameter: 0 at the first end, 1 at the second, and values outside
    // [0, 1] lie beyond the ends.
    float t = ((px - seg_x1) * dX + (py - seg_y1) * dY) / (dX * dX + dY * dY);
    return t;
  }

  // Minimum distance between a segment and a point
  public static float distToSeg2D(float seg_x1, float seg_y1, float seg_x2, float seg_y2, float px,
      float py) {
    return (float) Math.sqrt(distToSeg2DSqr(seg_x1, seg_y1, seg_x2, seg_y2, px, py));
  }  

  public static PVector lineLineIntersection(PVector[] lA, PVector[] lB) {
    return lineLineIntersection(lA[0], lA[1], lB[0], lB[1]);
  }

  public static PVector lineLineIntersection(PVector a1, PVector a2, PVector b1, PVector b2) {
    return lineLineIntersection(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y);
  }

  public static PVector lineLineIntersection(double aX, double aY, double bX, double bY, double cX,
                                             double cY, double dX, double dY) {
    // No range check on r, so both lines are unbounded; only parallel or collinear lines return
    // null.
    double denominator = ((bX - aX) * (dY - cY)) - ((bY - aY) * (dX - cX));
    if (denominator == 0) {
      return null;
    }

    double numerator = ((aY - cY) * (dX - cX)) - ((aX - cX) * (dY - cY));
    double r = numerator / denominator;
    double x = aX + (r * (bX - aX));
    double y = aY + (r * (bY - aY));

    return new PVector((float) x, (float) y);
  }

  public static Line2D.Double getOffsetLine(PVector a, PVector b, float offset) {
    PVector v = PVector.sub(b, a);
    v.normalize();
    // After the rotation below, a positive offset shifts the line left of a-b in a y-up frame.
    // Example: a (0,0), b (10,0), offset 2 gives (0,2)-(10,2).
    v.mult(offset);
    // Rotate PI/2
    float t = v.x;
    v.x = -v.y;
    v.y = t;
    Line2D.Double ol = new Line2D.Double(a.x + v.x, a.y + v.y, b.x + v.x, b.y + v.y);
    return ol;
  }

  public static float getAngle(PVector v) {
    // calculate the heading
    return (float) Math.atan2(v.y, v.x);
  }

  // Angle between two vectors
  public static float angleTan(PVector v1, PVector v2) {
    float dot = v1.dot(v2);
    // atan2 of |v1 x v2| and v1 . v2 gives the unsigned angle in [0, PI] without normalizing
    // either vector.
    return (float) Math.atan2(v1.cross(v2).mag(), dot);
  }

  // Get matrix that rotates a vector to the other
  public static PMatrix3D getRotateMatrix(PVector v1, PVector v2) {
    PMatrix3D rot = new PMatrix3D();
    PVector axis = PVector.cross(v2, v1, null);
    // acos needs the dot in [-1, 1], so v1 and v2 are expected as unit vectors. Parallel vectors
    // give a zero axis.
    float angle = (float) Math.acos(PVector.dot(v2, v1));
    rot.rotate(-angle, axis.x, axis.y, axis.z);
    return rot;
  }

  // Get a linear interpolation between two vectors @factor% to the first
  public static PVector getPointBetweenRelative(PVector vector1, PVector vector2,
                                                float percent) {
    return new PVector((vector2.x - vector1.x) * percent + vector1.x,
        (vector2.y - vector1.y) * percent + vector1.y, (vector2.z - vector1.z) * percent
            + vector1.z);
  }

  public static PVector[] getPointsBetween(PVector vector1, PVector vector2, int nSegs) {
    // Needs nSegs >= 1; the result has nSegs + 1 entries. The ends are vector1 and vector2
    // themselves, the inner points are new. Example: (0,0,0) to (8,0,0) with nSegs 4 gives x = 0,
    // 2, 4, 6, 8.
    PVector[] newPoints = new PVector[nSegs + 1];
    float vX = (vector2.x - vector1.x) / nSegs;
    float vY = (vector2.y - vector1.y) / nSegs;
    float vZ = (vector2.z - vector1.z) / nSegs;
    newPoints[0] = vector1;
    for (int i = 1; i < nSegs; i++) {
      newPoints[i] = new PVector(vX * i + vector1.x, vY * i + vector1.y, vZ * i + vector1.z);
    }
    newPoints[nSegs] = vector2;
    return newPoints;
  }

  // Get a linear interpolation between two vectors @factor distance from the
  // first one
  public static PVector getPointBetweenAbs(PVector vector1, PVector vector2, float distance) {
    float d = vector1.dist(vector2);
    // Distances above d extrapolate past vector2. Equal vectors make d zero and the ratio infinite
    // or NaN.
    return getPointBetweenRelative(vector1, vector2, distance / d);
  }

  public static float getAngleBetween(PVector a1, PVector a2, PVector b1, PVector b2) {
    PVector line1 = PVector.sub(a2, a1);
    PVector line2 = PVector.sub(b2, b1);
    return getAngleBetween(line1, line2);
  }

  public static float getAngleBetween(PVector line1, PVector line2) {
    line1 = line1.copy().normalize();
    line2 = line2.copy().normalize();
    double dot = PVector.dot(line1, line2);
    // Unsigned, in [0, PI]. The copies leave the callers' vectors untouched.
    return (float) Math.acos(dot);
  }

  public static double getAngleBetweenCCW(PVector b, PVector a, PVector c) {
    // Both vectors point toward b, one from a and one from c. The result is the counter-clockwise
    // turn from the heading of b - a to that of b - c.
    PVector BA = PVector.sub(b, a);
    PVector BC = PVector.sub(b, c);
    return getAngleBetweenCCW(Math.atan2(BC.y, BC.x), Math.atan2(BA.y, BA.x));
  }

  public static double getAngleBetweenCCW(PVector v1, PVector v2) {
    return getAngleBetweenCCW(Math.atan2(v2.y, v2.x), Math.atan2(v1.y, v1.x));
  }

  public static double getAngleBetweenCCW(double theta1, double theta2) {
    // Both inputs come from atan2 in (-PI, PI], so the difference lies in (-2PI, 2PI) and one wrap
    // gives [0, 2PI). Example: theta1 = -PI/2, theta2 = PI/2 gives -PI, then PI.
    double cAngle = theta1 - theta2;

    // theta should always be positive
    if (cAngle < 0.) {
      cAngle = cAngle + Math.PI * 2.0;
    }
    return cAngle;
  }

  // Simulate polarToCartesian
  public static PVector getPolar(double x, double y, double theta, double length) {
    // Offsets (x, y) by length along the angle theta, in radians.
    double xv = length * Math.cos(theta);
    double yv = length * Math.sin(theta);
    // we can just use basic unit circle c = sqrt(x^2 + y^2) where x =
    // length*cos(theta), and y = length*sin(theta).
    return new PVector((float) (x + xv), (float) (y + yv));
  }

  public static PVector getPolar(double theta, double length) {
    double x = length * Math.cos(theta);
    double y = length * Math.sin(theta);
    // we can just use basic unit circle c = sqrt(x^2 + y^2) where x =
    // length*cos(theta), and y = length*sin(theta).
    return new PVector((float) x, (float) y);
  }

  // Get the determinant of a 3x3 matrix that has the elements indicated below
  // |a b c|
  // |d e f|
  // |g h i|
  public static float determinant(float a, float b, float c, float d, float e, float f, float g,
                                  float h, float i) {
    // Cofactor expansion along the first row.
    return a * e * i - a * f * h - b * d * i + b * f * g + c * d * h - c * e * g;
  }

  // Get the area of a triangle that has the vertices given as parameters
  public static float getTriangleArea(PVector a, PVector b, PVector c) {
    return getTriangleArea(a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z);
  }

  public static float getTriangleArea(float xa, float ya, float za, float xb, float yb, float zb,
                                      float xc, float yc, float zc) {
    // Each determinant with a row of ones is twice the signed area of the triangle projected onto
    // one coordinate plane; half the length of that vector is the 3D area. Example: (0,0,0),
    // (1,0,0), (0,1,0) gives 1, 0, 0 and an area of 0.5.
    return (float) (0.5 * Math.sqrt(Math.pow(determinant(xa, xb, xc, ya, yb, yc, 1, 1, 1), 2)
        + Math.pow(determinant(ya, yb, yc, za, zb, zc, 1, 1, 1), 2)
        + Math.pow(determinant(za, zb, zc, xa, xb, xc, 1, 1, 1), 2)));
  }

  // Get the intersection between triangle and one ray. Uses the equation:
  // P = V1 + t(V2-V1) + u(V3-V1) + v(P-V1x(V2-V1)x(V3-V1))
  public static PVector rayTriIntersection(PVector v1, PVector v2, PVector v3, PVector org,
                                           PVector end) {
    // Möller-Trumbore test. The direction end - org is not normalized, so t counts in multiples of
    // it, and any t above SMALL_NUM is a hit, including points past end. Triangles facing either
    // way are hit, since a may be negative.
    PVector e1 = PVector.sub(v2, v1);
    PVector e2 = PVector.sub(v3, v1);
    PVector d = PVector.sub(end, org);
    PVector h = d.cross(e2);
    float a = PVector.dot(e1, h); // Just like MT algo
    // An a near zero means the ray direction lies in the triangle's plane.
    if (a > -SMALL_NUM && a < SMALL_NUM)
      return null; // Ray is parallel to triangle
    float f = 1.0f / a;
    PVector s = PVector.sub(org, v1);
    float u = f * (PVector.dot(s, h)); // Just like MT algo
    if (u < 0.0 || u > 1.0)
      return null; // No intersection!
    PVector q = s.cross(e1);
    float v = f * PVector.dot(d, q); // Just like MT algo
    if (v < 0.0 || u + v > 1.0)
      return null; // No intersection!
    float t = f * (PVector.dot(e2, q)); // Just like MT algo
    if (t > SMALL_NUM) {
      // The hit point is built in d, a new vector from PVector.sub, so no input is changed.
      d.mult(t);
      d.add(org);
      return d;
    }
    return null;
  }

  public static float getDistToSeg(float seg_x1, float seg_y1, float seg_x2, float seg_y2,
                                   float pointX, float pointY) {
    return (float) Math.sqrt(getDistToSegSq(seg_x1, seg_y1, seg_x2, seg_y2, pointX, pointY));
  }

  /** Returns the squared distance from a point to a line segment. */
  public static float getDistToSegSq(float seg_x1, float seg_y1, float seg_x2, float seg_y2,
                                     float pointX, float pointY) {
    float dX = seg_x2 - seg_x1;
    float dY = seg_y2 - seg_y1;
    float vX = 0;
    float vY = 0;
    // Same clamping as distToSeg2DSqr: t at or below 0 uses the first end, at or above 1 the
    // second.
    float t = ((pointX - seg_x1) * dX + (pointY - seg_y1) * dY) / (dX * dX + dY * dY);
    if (t <= 0) {
      vX = seg_x1 - pointX;
      vY = seg_y1 - pointY;
    } else if (t >= 1) {
      vX = seg_x2 - pointX;
      vY = seg_y2 - pointY;
    } else {
      vX = seg_x1 + t * dX - pointX;
      vY = seg_y1 + t * dY - pointY;
    }
    return vX * vX + vY * vY;
  }

  /** Returns the signed Euclidean distance from a point (g) to a plane (p0,p1,p2). */
  public static float getDistanceSignedToPlane(PVector p0, PVector p1, PVector p2, float gx,
                                               float gy, float gz) {
    // The sign follows the right-hand normal of p0, p1, p2: positive on the side from which they
    // appear counter-clockwise.
    PVector normal = Geom.normal(p0, p1, p2);
    normal.normalize();

    final float d0 = -normal.dot(p0);
    // the D-parameter of plane equation dot (x,y,z) + D = 0
    // is an oriented distance from the triangle plane to the origin coordinate system

    final float distance = normal.dot(gx, gy, gz) + d0;
    return distance;
  }

  public static float getDistanceSignedToPlane(PVector p0, PVector p1, PVector p2, PVector v) {
    return getDistanceSignedToPlane(p0, p1, p2, v.x, v.y, v.z);
  }

  // easy to compute a normal to (p1,p2,p3)
  public static float signedVolumeOfTriangle(PVector p1, PVector p2, PVector p3) {
    // Signed volume of the tetrahedron formed with the origin, p1 . (p2 x p3) / 6. Example:
    // (1,0,0), (0,1,0), (0,0,1) gives 1/6.
    float v321 = p3.x * p2.y * p1.z;
    float v231 = p2.x * p3.y * p1.z;
    float v312 = p3.x * p1.y * p2.z;
    float v132 = p1.x * p3.y * p2.z;
    float v213 = p2.x * p1.y * p3.z;
    float v123 = p1.x * p2.y * p3.z;
    return (1.0f / 6.0f) * (-v321 + v231 + v312 - v132 - v213 + v123);
  }

  /**
   * Finds the closest point on a triangular surface (a,b,c) to another point
   * 
   * @param p point to test
   * @return closest point
   */
  public static PVector closestPointOnSurface(PVector a, PVector b, PVector c, PVector p) {

    // Region tests go vertex, then edge, then face. Vertex cases return a, b or c themselves, not
    // copies, so changing the result changes the triangle.
    PVector ab = PVector.sub(b, a);
    PVector ac = PVector.sub(c, a);
    PVector bc = PVector.sub(c, b);

    // Compute parametric position s for projection P' of P on AB,
    // P' = A + s*AB, s = snom/(snom+sdenom)
    float snom = PVector.dot(PVector.sub(p, a), ab), sdenom = PVector.dot(PVector.sub(p, b),
        PVector.sub(a, b));

    // Compute parametric position t for projection P' of P on AC,
    // P' = A + t*AC, s = tnom/(tnom+tdenom)
    float tnom = PVector.dot(PVector.sub(p, a), ac), tdenom = PVector.dot(PVector.sub(p, c),
        PVector.sub(a, c));

    if (snom <= 0.0f && tnom <= 0.0f)
      return a; // Vertex region early out

    // Compute parametric position u for projection P' of P on BC,
    // P' = B + u*BC, u = unom/(unom+udenom)
    float unom = PVector.dot(PVector.sub(p, b), bc), udenom = PVector.dot(PVector.sub(p, c),
        PVector.sub(b, c));

    if (sdenom <= 0.0f && unom <= 0.0f)
      return b; // Vertex region early out
    if (tdenom <= 0.0f && udenom <= 0.0f)
      return c; // Vertex region early out

    // P is outside (or on) AB if the triple scalar product [N PA PB] <= 0
    PVector n = PVector.cross(PVector.sub(b, a), PVector.sub(c, a), null);
    float vc = PVector.dot(n, PVector.cross(PVector.sub(a, p), PVector.sub(b, p), null));
    // If P outside AB and within feature region of AB,
    // return projection of P onto AB
    if (vc <= 0.0f && snom >= 0.0f && sdenom >= 0.0f) {
      ab.mult(snom / (snom + sdenom));
      ab.add(a);
      return ab;
    }

    // P is outside (or on) BC if the triple scalar product [N PB PC] <= 0
    float va = PVector.dot(n, PVector.cross(PVector.sub(b, p), PVector.sub(c, p), null));
    // If P outside BC and within feature region of BC,
    // return projection of P onto BC
    if (va <= 0.0f && unom >= 0.0f && udenom >= 0.0f) {
      bc.mult(unom / (unom + udenom));
      bc.add(b);
      return bc;
    }

    // P is outside (or on) CA if the triple scalar product [N PC PA] <= 0
    float vb = PVector.dot(n, PVector.cross(PVector.sub(c, p), PVector.sub(a, p), null));
    // If P outside CA and within feature region of CA,
    // return projection of P onto CA
    if (vb <= 0.0f && tnom >= 0.0f && tdenom >= 0.0f) {
      ac.mult(tnom / (tnom + tdenom));
      ac.add(a);
      return ac;
    }

    // P must project inside face region. Compute Q using barycentric coordinates
    float u = va / (va + vb + vc);
    float v = vb / (va + vb + vc);
    float w = 1.0f - u - v; // = vc / (va + vb + vc)
    PVector au = PVector.mult(a, u);
    PVector bv = PVector.mult(b, v);
    PVector cw = PVector.mult(c, w);
    au.add(bv);
    au.add(cw);
    return au; // = u*A + v*B + w*C
  }

  /**
   * Rotates in place by +90 degrees, (x, y) to (-y, x), so (1, 0) becomes (0, 1). This is the same
   * turn as in getOffsetLine.
   */
  static public void rot90(PVector pV) {
    float t = pV.x;
    pV.x = -pV.y;
    pV.y = t;
  }

  static public int relativeCCW(PVector fV, PVector tV0, PVector tV1) {
    double cA = parallelArea(fV, tV0, tV1);
    // The tolerance is tiny, so nearly any nonzero area picks a side and only collinear points
    // give PARALLEL. Positive area maps to CCWLEFT, negative to CWRIGHT.
    if (Math.abs(cA) < SMALL_NUM) {
      return Geom.PARALLEL;
    } else if (cA < 0.0) { // is the third point or right of
                           // fromV-toV?
      return CWRIGHT;
    } else {
      return CCWLEFT;
    }
  }

  public static final int CWRIGHT = 1; // Clockwise, Right =1
  public static final int CCWLEFT = -1; // Counter-Clockwise, Left =-1
  public static final int PARALLEL = 0;

}
