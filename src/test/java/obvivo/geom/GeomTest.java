/*
 * Checks the static helpers of Geom on small cases whose answers can be worked by hand. It covers
 * 2D intersections of segments, rays and lines; distances, areas and normals; triangle hits and
 * closest points; and angles and rotation. Each expected null marks a case where the shapes miss.
 */
package obvivo.geom;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import processing.core.PMatrix3D;
import processing.core.PVector;

class GeomTest {

	/**
	 * Compares points by distance with a tolerance of 1e-4 and fails at once on null, showing the
	 * actual point.
	 */
	static void near(PVector expected, PVector actual) {
		assertNotNull(actual);
		assertEquals(0, expected.dist(actual), 1e-4, "" + actual);
	}

	@Test
	void intersections() {
		// The diagonals of the 2 by 2 square cross at (1,1); the next pair is parallel.
		near(new PVector(1, 1), Geom.segmentSegmentIntersection(0, 0, 2, 2, 0, 2, 2, 0));
		assertNull(Geom.segmentSegmentIntersection(0, 0, 1, 1, 0, 2, 2, 4));
		// The line y = 2 meets the first segment only at its end point (2,2), and null is
		// expected.
		assertNull(Geom.segmentSegmentIntersection(0, 0, 2, 2, 0, 2, 3, 2));
		// the ray goes on past its second point, the segment does not
		near(new PVector(3, 3), Geom.raySegmentIntersection(new PVector(0, 0), new PVector(1, 1), new PVector(0, 6), new PVector(6, 0)));
		assertNull(Geom.raySegmentIntersection(new PVector(0, 0), new PVector(-1, -1), new PVector(0, 6), new PVector(6, 0)));
		near(new PVector(4, 0), Geom.segmentLineIntersection(new PVector(4, -1), new PVector(4, 1), new PVector(0, 0), new PVector(1, 0)));
		// This segment spans y 1..2 and never reaches the line y = 0.
		assertNull(Geom.segmentLineIntersection(new PVector(4, 1), new PVector(4, 2), new PVector(0, 0), new PVector(1, 0)));
		near(new PVector(5, 0), Geom.rayLineIntersection(0, 0, 1, 0, 5, -1, 5, 1));
		assertNull(Geom.rayLineIntersection(0, 0, -1, 0, 5, -1, 5, 1));
		near(new PVector(5, 0), Geom.segmentRayIntersection(5, -1, 5, 1, 0, 0, 1, 0));
		near(new PVector(2, 2), Geom.lineLineIntersection(new PVector(0, 0), new PVector(1, 1), new PVector(0, 4), new PVector(1, 3)));
		assertNull(Geom.lineLineIntersection(new PVector(0, 0), new PVector(1, 1), new PVector(0, 1), new PVector(1, 2)));
	}

	@Test
	void distancesAndAreas() {
		assertEquals(5, Geom.distance(0, 0, 3, 4), 1e-6);
		// dx 0, dy 2, dz √5: √(0 + 4 + 5) = 3.
		assertEquals(3, Geom.distance(1, 1, 1, 1, 3, 1 + (float) Math.sqrt(5)), 1e-5);
		assertEquals(2, Geom.distToLine2D(0, 0, 1, 0, 7, 2), 1e-6);
		// (4,4) lies past the segment's end (1,0), so the distance is √(9 + 16) = 5, where the
		// infinite line would give 4.
		assertEquals(5, Geom.distToSeg2D(0, 0, 1, 0, 4, 4), 1e-6);
		assertEquals(2, Geom.getDistToSeg(0, 0, 4, 0, 2, 2), 1e-6);
		assertEquals(6, Geom.getTriangleArea(new PVector(0, 0, 0), new PVector(4, 0, 0), new PVector(0, 3, 0)), 1e-5);
		assertEquals(6, Math.abs(Geom.parallelArea(new PVector(0, 0), new PVector(3, 0), new PVector(0, 2))), 1e-5);
		near(new PVector(0, 0, 1), Geom.normal(new PVector(0, 0, 0), new PVector(1, 0, 0), new PVector(0, 1, 0)));
		// The cross product of (2,0,0) and (0,3,0), not normalised: (0,0,6).
		near(new PVector(0, 0, 6), Geom.getNormalUnscaled(new PVector(0, 0, 0), new PVector(2, 0, 0), new PVector(0, 3, 0)));
		PVector a = new PVector(0, 0, 0), b = new PVector(1, 0, 0), c = new PVector(0, 1, 0);
		// a, b, c give the plane z = 0 with its normal along +z, and the point lies 2 below it.
		assertEquals(-2, Geom.getDistanceSignedToPlane(a, b, c, new PVector(5, 5, -2)), 1e-5);
		// the tetrahedron from the origin has a sixth of the parallelepiped's volume
		assertEquals(1 / 6f, Geom.signedVolumeOfTriangle(new PVector(1, 0, 0), new PVector(0, 1, 0), new PVector(0, 0, 1)), 1e-6);
	}

	@Test
	void triangles() {
		PVector a = new PVector(0, 0, 0), b = new PVector(4, 0, 0), c = new PVector(0, 4, 0);
		// The ray starts at z = 5 and passes (1,1,4), so it heads down and meets the plane at
		// (1,1,0), inside x + y ≤ 4; (3,3) lies outside.
		near(new PVector(1, 1, 0), Geom.rayTriIntersection(a, b, c, new PVector(1, 1, 5), new PVector(1, 1, 4)));
		assertNull(Geom.rayTriIntersection(a, b, c, new PVector(3, 3, 5), new PVector(3, 3, 4)));
		near(new PVector(1, 1, 0), Geom.closestPointOnSurface(a, b, c, new PVector(1, 1, 3)));
		// (5,5,0) lies beyond the edge from (4,0) to (0,4), whose nearest point is (2,2,0);
		// (-1,-2,1) is nearest the corner a.
		near(new PVector(2, 2, 0), Geom.closestPointOnSurface(a, b, c, new PVector(5, 5, 0)));
		near(new PVector(0, 0, 0), Geom.closestPointOnSurface(a, b, c, new PVector(-1, -2, 1)));
	}

	@Test
	void anglesAndRotation() {
		assertEquals(Math.PI / 2, Geom.getAngleBetween(new PVector(1, 0, 0), new PVector(0, 2, 0)), 1e-6);
		assertEquals(Math.PI / 2, Geom.angleTan(new PVector(1, 0, 0), new PVector(0, 2, 0)), 1e-6);
		assertEquals(Math.PI / 2, Geom.getAngleBetweenCCW(new PVector(1, 0), new PVector(0, 1)), 1e-6);
		near(new PVector(0, 2), Geom.getPolar(Math.PI / 2, 2));
		PMatrix3D m = Geom.getRotateMatrix(new PVector(1, 0, 0), new PVector(0, 1, 0));
		near(new PVector(0, 1, 0), m.mult(new PVector(1, 0, 0), null));
		near(new PVector(1, 1, 1), Geom.getPointBetweenRelative(new PVector(0, 0, 0), new PVector(4, 4, 4), .25f));
		assertEquals(5, Geom.getPointsBetween(new PVector(0, 0), new PVector(4, 0), 4).length);
	}
}
