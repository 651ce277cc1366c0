/*
 * Checks the geometry primitives against hand-computed values: lines and segments, solids,
 * axis-aligned boxes and rectangles, planes, a precomputed triangle, and 2D polygons. Each test
 * builds its shapes from literal coordinates, so every expectation can be traced by hand. The near
 * helper compares points by distance, and it is shared by all tests that return PVectors.
 * TrianglePreCalc is checked against Geom.closestPointOnSurface rather than against fixed numbers.
 */
package obvivo.primitives;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import obvivo.geom.Geom;
import processing.core.PVector;

class PrimitivesTest {

	/**
	 * Fails on null first, so a missing intersection reads as such; the message prints the actual
	 * point.
	 */
	static void near(PVector expected, PVector actual) {
		assertNotNull(actual);
		assertEquals(0, expected.dist(actual), 1e-4, "" + actual);
	}

	@Test
	void lineQueries() {
		Line l = new Line(0, 0, 0, 10, 0, 0);
		// The point lies 5 past the segment's end, yet on its infinite line, so the two distances
		// differ.
		assertEquals(5, l.distToSeg(15, 0, 0), 1e-6);
		assertEquals(0, l.distToLine(15, 0, 0), 1e-6);
		assertEquals(3, l.distToSeg(5, 3, 0), 1e-6);
		// The segment clamps to its end at (10, 0, 0), while the infinite line projects to (12, 0,
		// 0).
		near(new PVector(10, 0, 0), l.getClosestPVectorToSegment(12, 4, 0));
		near(new PVector(12, 0, 0), l.getClosestPVectorLine(12, 4, 0));
		// A relative 0.25 of length 10 and an absolute 3 both measure from the first point.
		near(new PVector(2.5f, 0, 0), l.getBetweenRel(.25f));
		near(new PVector(3, 0, 0), l.getBetweenAbs(3));
		assertEquals(10, l.getLength(), 1e-6);
		Line off = l.getOffsetLine(2);
		// The side the offset goes to is not checked, only its distance of 2.
		assertEquals(2, Math.abs(off.y1), 1e-5);
		assertEquals(2, Math.abs(off.y2), 1e-5);
		near(new PVector(4, 0), l.segmentSegmentIntersection(new Line(4, -1, 4, 1)));
		// The second line's points lie above y = 0, but the infinite line still crosses at x = 4.
		near(new PVector(4, 0), l.lineIntersection(4, 5, 4, 6));
		// The segment from y = 1 to 2 never reaches the first line, so the result is null.
		assertNull(l.segmentSegmentIntersection(4, 1, 4, 2));
		// relativeCCW: on the segment, beyond it, behind it, to either side
		assertEquals(0, l.relativeCCW(5, 0));
		assertEquals(1, l.relativeCCW(15, 0));
		assertEquals(-1, l.relativeCCW(-5, 0));
		assertEquals(-1, l.relativeCCW(5, 1));
		assertEquals(1, l.relativeCCW(5, -1));
	}

	@Test
	void solids() {
		Cylinder cyl = new Cylinder(0, 0, 0, 0, 0, 10, 2);
		// (1, 1) lies sqrt(2) from the axis, inside radius 2; (2, 1) lies sqrt(5) from it,
		// outside; z = 11 is past the end cap.
		assertTrue(cyl.isInside(1, 1, 5));
		assertFalse(cyl.isInside(2, 1, 5));
		assertFalse(cyl.isInside(0, 0, 11));
		Cone cone = new Cone(0, 0, 0, 0, 0, 10, 2, 0);
		// Tapering from radius 2 to 0 over height 10 gives radius 1 at z = 5, between 0.9 and 1.1.
		assertTrue(cone.isInside(0.9f, 0, 5));
		assertFalse(cone.isInside(1.1f, 0, 5));
		Sphere s = new Sphere(1, 1, 1, 2);
		// (2, 2, 2) lies sqrt(3) from the centre, inside; (3, 3, 1) lies sqrt(8), outside radius
		// 2.
		assertTrue(s.isInside(2, 2, 2));
		assertFalse(s.isInside(3, 3, 1));
		// The point is 3 from the centre, so 1 from the surface; the bounds are centre plus or
		// minus radius.
		assertEquals(1, s.dist(4, 1, 1), 1e-6);
		assertEquals(-1, s.getBounds().x1, 1e-6);
		assertEquals(3, s.getBounds().z2, 1e-6);
	}

	@Test
	void bounds() {
		Box a = new Box(0, 0, 0, 2, 2, 2), b = new Box(1, 1, 1, 4, 4, 4);
		// [0, 2] and [1, 4] share 1 on each axis, so the overlap is 1 cubed.
		assertEquals(1, a.getOverlapVolume(b), 1e-6);
		assertTrue(a.isOverlap(b));
		assertFalse(a.isOverlap(new Box(3, 3, 3, 4, 4, 4)));
		Box u = new Box(a);
		u.add(b);
		// The union spans 0 to 4 on each axis, so 64; the intersection is the shared unit cube.
		assertEquals(64, u.getVolume(), 1e-6);
		Box i = new Box(a);
		i.intersect(b);
		assertEquals(1, i.getVolume(), 1e-6);
		assertTrue(a.contains(1, 1, 1));
		assertFalse(a.contains(1, 1, 3));
		// An offset of 1 on every side turns the 2 cube into a 4 cube.
		assertEquals(4 * 4 * 4, a.getOffsetBox(1).getVolume(), 1e-6);
		Box p = new Box();
		p.addPoint(1, 5, 2);
		p.addPoint(-1, 3, 4);
		// The two points span 2 on each axis.
		assertEquals(2 * 2 * 2, p.getVolume(), 1e-6);

		Rect r = new Rect(0, 0, 4, 2), q = new Rect(3, 1, 5, 5);
		assertEquals(8, r.getArea(), 1e-6);
		// The overlap spans x 3 to 4 and y 1 to 2.
		assertEquals(1, r.getOverlapArea(q), 1e-6);
		assertTrue(r.intersects(q));
		assertFalse(r.intersects(new Rect(5, 5, 6, 6)));
		assertTrue(r.contains(1, 1));
		assertFalse(r.contains(q));
		Rect all = new Rect(r);
		all.addRect2D(q);
		// The union reaches 5 in x and y, so it holds the 4.5 square; r alone is only 2 high, so a
		// 4.5-wide strip does not fit.
		assertTrue(all.contains(new Rect(0, 0, 4.5f, 4.5f)));
		assertFalse(r.contains(new Rect(0, 0, 4.5f, 1)));
		// a rectangle sharing the far corner lies inside
		assertTrue(r.contains(new Rect(1, 1, 4, 2)));
		// An offset of 1 grows 4 x 2 into 6 x 4.
		assertEquals(6 * 4, r.getOffset(1).getArea(), 1e-6);
	}

	@Test
	void planes() {
		Plane p = new Plane(0, 0, 2, 0, 0, 1);
		// With normal +z through z = 2, the signed distance is z - 2: 5 gives 3, and 0 gives -2.
		assertEquals(3, p.getDistanceSigned(5, 5, 5), 1e-6);
		assertEquals(-2, p.getDistanceSigned(new PVector(1, 1, 0)), 1e-6);
		near(new PVector(1, 1, 2), p.segmentPlaneIntersection(new PVector(1, 1, 0), new PVector(1, 1, 4)));
		// That segment stops at z = 1 and never reaches the plane.
		assertNull(p.segmentPlaneIntersection(new PVector(1, 1, 0), new PVector(1, 1, 1)));
		// The line through the origin along (1, 0, 1) reaches z = 2 at x = 2.
		near(new PVector(2, 0, 2), p.linePlaneIntersectionAB(new PVector(0, 0, 0), new PVector(1, 0, 1)));
		near(new PVector(0, 0, 2), p.linePlaneIntersection(0, 0, 0, 0, 0, 1));
		// The point at z = 5 lies 3 above the plane, so its mirror lies 3 below, at -1; its
		// projection is at z = 2.
		near(new PVector(1, 1, -1), p.mirror(1, 1, 5));
		near(new PVector(1, 1, 2), p.getPlanePoint(1, 1, 5));
		Plane three = new Plane(new PVector(0, 0, 2), new PVector(1, 0, 2), new PVector(0, 1, 2));
		// The normal's sign follows the point order, so only the magnitude is checked.
		assertEquals(3, Math.abs(three.getDistanceSigned(5, 5, 5)), 1e-5);
		// a normal of any length gives the same plane
		assertEquals(3, new Plane(new PVector(0, 0, 2), new PVector(0, 0, 5)).getDistanceSigned(5, 5, 5), 1e-6);
	}

	@Test
	void trianglePreCalc() {
		PVector a = new PVector(0, 0, 0), b = new PVector(4, 0, 1), c = new PVector(0, 4, 2);
		TrianglePreCalc t = new TrianglePreCalc(a, b, c);
		// One point above the interior and three outside different edges and corners, so several
		// closest-point cases are covered.
		PVector[] pts = { new PVector(1, 1, 5), new PVector(6, 6, 0), new PVector(-3, -1, 0), new PVector(2, -3, 0) };
		for (PVector p : pts) {
			float d = Geom.closestPointOnSurface(a, b, c, p).dist(p);
			assertEquals(d, t.getDistance(p.x, p.y, p.z), 1e-4);
		}
		// The triangle's plane is z = x / 4 + y / 2, which at (1, 1) gives 0.75, so this point
		// lies on it.
		assertEquals(0, t.getDistance(1, 1, 0.75f), 1e-5);
		float[] bounds = new float[6];
		t.calculateBounds(bounds);
		// The bounds come in the order min x, y, z, then max x, y, z.
		assertArrayEquals(new float[] { 0, 0, 0, 4, 4, 2 }, bounds);
		// a ray meets the triangle ahead of its origin only
		float[] hit = new float[3];
		// The arguments are the ray origin, its direction, the three vertices and an output array;
		// the same origin aimed at +z points away.
		assertEquals(TrianglePreCalc.INTERSECT, t.triIntersect2(1, 1, 5, 0, 0, -1, 0, 0, 0, 4, 0, 1, 0, 4, 2, hit));
		assertEquals(TrianglePreCalc.DISJOINT, t.triIntersect2(1, 1, 5, 0, 0, 1, 0, 0, 0, 4, 0, 1, 0, 4, 2, hit));
	}

	@Test
	void polygons() {
		Polygon2D sq = new Polygon2D(0, 0, 4, 4);
		// The sign of the area follows orientation, so its magnitude is compared.
		assertEquals(16, Math.abs(sq.getArea()), 1e-5);
		near(new PVector(2, 2), sq.getGravityCenter());
		assertTrue(sq.contains(1, 1));
		assertFalse(sq.contains(5, 1));
		assertEquals(16, sq.getPerimeter(), 1e-5);
		Polygon2D off = sq.getOffsetPoly(1);
		// a positive offset goes inward on a counter-clockwise ring
		assertEquals(4, off.getArea(), 1e-4);
		// Eight points spaced 2 apart on the 16-long perimeter still hold the corners, so the area
		// is kept.
		Polygon2D resampled = sq.normaliseArcLength(8);
		assertEquals(8, resampled.getNumVertices());
		assertEquals(16, Math.abs(resampled.getArea()), 1e-4);
		// Length 6 runs 4 along the bottom edge, then 2 up the right one.
		near(new PVector(4, 2), sq.getPointByLength(6));
		// lengths wrap around the ring
		near(new PVector(0, 0), sq.getPointByLength(0));
		// 18 wraps to 2 on the 16-long ring.
		near(new PVector(2, 0), sq.getPointByLength(18));
		float[] at = new float[2];
		for (float l : new float[] { 0, 18 }) {
			// The static form takes the coordinates as arrays and must agree with the instance
			// method, including after wrapping.
			Polygon2D.getPointByLength(l, new float[] { 0, 4, 4, 0 }, new float[] { 0, 0, 4, 4 }, at);
			near(sq.getPointByLength(l), new PVector(at[0], at[1]));
		}
		// the highest crossing of the y-axis on the closing edge becomes the start
		Polygon2D ring = new Polygon2D(new float[] { 1, 1, 1, -1, -1 }, new float[] { 5.5f, -1, 1, 2, 5 });
		ring.insertStartPointOrient();
		// The closing edge runs from (-1, 5) to (1, 5.5); halfway, at x = 0, it is at y = 5.25.
		// The old first point follows it.
		near(new PVector(0, 5.25f), ring.get(0));
		near(new PVector(1, 5.5f), ring.get(1));

		// a run in tolerance up to the last point keeps none of its inner points
		Polygon2D line = new Polygon2D();
		line.addPt(0, 0);
		line.addPt(3, 0);
		line.addPt(3, 2.04f);
		line.addPt(3, 3);
		// (3, 2.04) lies on the line from (3, 0) to (3, 3), within 0.1, so it is dropped.
		Vector<PVector> simple = line.simplyfy(0.1f);
		assertEquals(3, simple.size());
		near(new PVector(3, 0), simple.get(1));
		near(new PVector(3, 3), simple.get(2));
		// The vertical line at x = 2 halves the 16 square into two parts of 8.
		ArrayList<Polygon2D> halves = sq.splitConvex(2, -1, 2, 5);
		assertEquals(2, halves.size());
		assertEquals(8, Math.abs(halves.get(0).getArea()), 1e-4);

		Area area = new Area(new Rectangle(0, 0, 4, 4));
		area.subtract(new Area(new Rectangle(1, 1, 1, 1)));
		// The square with a unit hole gives an outer ring and an inner ring.
		ArrayList<Polygon2D> rings = Polygon2D.getRings(area);
		assertEquals(2, rings.size());
		PVector circle = sq.getMaxCircle(9, 9);
		// Only the centre's position is checked, to within 0.5 of the square's middle.
		assertEquals(2, circle.x, 0.5f);
		assertEquals(2, circle.y, 0.5f);
	}
}
