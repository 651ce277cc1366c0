package obvivo.primitives;

import java.awt.geom.Line2D;

import processing.core.PMatrix3D;
import processing.core.PVector;

/**
 * Caches per-triangle values (edges, unit normal, plane offset, a rotation that lays the triangle
 * flat) so repeated distance and ray queries skip them; they go stale if the vertex fields change
 * without init().
 */
public class TrianglePreCalc {
	static float SMALL_NUM = 1e-8f;
	static final int DISJOINT = 0; // disjoint (no intersect)
	public static final int INTERSECT = 1; // intersect in a unique point
	static final int SAME_PLANE = 2; // in the same plane

	Line l1, l2, l3;
	PMatrix3D m;

	public float ux, uy, uz, // v1->v2
			vx, vy, vz, // v1->v3
			nx, ny, nz, // normal
			x1, y1, z1, x2, y2, z2, x3, y3, z3;
	/**
	 * Plane offset: points on the plane satisfy n·p + d0 = 0.
	 */
	float d0 = 0;
	float uu, uv, vv, // equation solving parts
			d;
	PVector a, b, c;
	float sd; // equation solving parts
	Box bounds;

	/**
	 * leaves the triangle uninitialized, so the distance calculations are not
	 * available until init() has run
	 */
	public TrianglePreCalc() {

	}

	public TrianglePreCalc(PVector a, PVector b, PVector c) {
		this(a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z);
	}

	public TrianglePreCalc(float x1, float y1, float z1, float x2, float y2,
			float z2, float x3, float y3, float z3) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
		this.x3 = x3;
		this.y3 = y3;
		this.z3 = z3;
		a = new PVector(x1, y1, z1);
		b = new PVector(x2, y2, z2);
		c = new PVector(x3, y3, z3);
		init();
	}

	/**
	 * 
	 * @return magnitude or length of vector [vx,vy,vz]
	 */
	public float getLength(float vx, float vy, float vz) {
		return (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
	}

	public static float dot(float x1, float y1, float z1, float x2, float y2,
			float z2) {
		return x1 * x2 + y1 * y2 + z1 * z2;
	}

	/**
	 * 
	 * @param nx
	 * @param ny
	 * @param nz
	 * @param ax
	 * @param ay
	 * @param az
	 * @return angle in radians
	 */
	public float getAngle(float nx, float ny, float nz, float ax, float ay,
			float az) {
		// Both vectors must be unit length; a dot product outside [-1,1] makes acos return NaN.
		float dot = dot(nx, ny, nz, ax, ay, az);
		float angle = (float) Math.acos(dot); // this is the angle in radians
		return angle;
	}

	/**
	 * 
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @param result
	 *            [] of 3 floats for cross vector, must be pre-allocated
	 */
	public void cross(float x1, float y1, float z1, float x2, float y2,
			float z2, float[] result) {
		result[0] = y1 * z2 - z1 * y2;
		result[1] = z1 * x2 - x1 * z2;
		result[2] = x1 * y2 - y1 * x2;
	}

	/**
	 * Recomputes every cached value from the nine vertex coordinates; call it after changing them.
	 */
	public void init() {
		ux = x2 - x1; // v1 to v2
		uy = y2 - y1;
		uz = z2 - z1;

		vx = x3 - x1; // v1 to v3
		vy = y3 - y1;
		vz = z3 - z1;

		// The normal is u × v, so it points toward the side from which v1, v2, v3 run
		// counterclockwise.
		nx = uy * vz - uz * vy;
		ny = uz * vx - ux * vz;
		nz = ux * vy - uy * vx;

		uu = dot(ux, uy, uz, ux, uy, uz);
		uv = dot(ux, uy, uz, vx, vy, vz);
		vv = dot(vx, vy, vz, vx, vy, vz);

		// Negative of the Gram determinant of u and v; zero for collinear vertices, and the
		// denominator of the barycentric s and t in triIntersect.
		d = uv * uv - uu * vv;

		// this normalizes the normal
		float mag = getLength(nx, ny, nz);
		// Collinear vertices give mag 0 here and turn the normal into NaN, so the triangle must
		// have nonzero area.
		nx /= mag;
		ny /= mag;
		nz /= mag;

		// About 1 after normalizing; getDistanceToPlane divides by it.
		sd = dot(nx, ny, nz, nx, ny, nz);

		d0 = -dot(nx, ny, nz, x1, y1, z1); // == -(n.p1)

		m = new PMatrix3D();
		// rotate normal to straight up
		float px = 0, py = 0, pz = 1;
		float angle = (float) Math.acos(dot(nx, ny, nz, px, py, pz)); // note
																		// angle
																		// <=
																		// PI
		// The right hand cross product should determine the rotation direction
		// of the plane (whether we are facing up or facing down)
		float uVx = ny * pz - nz * py;// crossx
		float uVy = nz * px - nx * pz;// crossy
		float uVz = nx * py - ny * px;// crossz
		// Rotation about the axis n × z by the angle between them turns the normal onto +z. Near 0
		// or PI the axis vanishes and m stays identity, which still works because the triangle
		// then already lies in a plane of constant z.
		if (Math.abs(angle) > .0001f && Math.abs(angle) < 3.1414926535923193) {
			float magU = getLength(uVx, uVy, uVz);
			uVx /= magU;
			uVy /= magU;
			uVz /= magU;

			float c = (float) Math.cos(angle);
			float s = (float) Math.sin(angle);
			float t = 1 - c;

			m.m00 = c + uVx * uVx * t;
			m.m01 = uVx * uVy * t - uVz * s;
			m.m02 = uVx * uVz * t + uVy * s;
			m.m10 = uVy * uVx * t + uVz * s;
			m.m11 = c + uVy * uVy * t;
			m.m12 = uVy * uVz * t - uVx * s;
			m.m20 = uVz * uVx * t - uVy * s;
			m.m21 = uVz * uVy * t + uVx * s;
			m.m22 = c + uVz * uVz * t;
		}
		// After the rotation all three vertices share one z, so the edges can be tested in x,y
		// alone and l1.z2 is the plane height.
		float[] f1 = { x1, y1, z1 }, f2 = { x2, y2, z2 }, f3 = { x3, y3, z3 };
		float[] f1T = m.mult(f1, null), f2T = m.mult(f2, null), f3T = m.mult(
				f3, null);
		l1 = new Line(f1T[0], f1T[1], f1T[2], f2T[0], f2T[1], f2T[2]);
		l2 = new Line(f2T[0], f2T[1], f2T[2], f3T[0], f3T[1], f3T[2]);
		l3 = new Line(f3T[0], f3T[1], f3T[2], f1T[0], f1T[1], f1T[2]);

		bounds = new Box();
		bounds.addPoint(x1, y1, z1);
		bounds.addPoint(x2, y2, z2);
		bounds.addPoint(x3, y3, z3);

	}

	/**
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return distance to the triangle plane if the point lies above or below
	 *         the triangle, otherwise Float.MAX_VALUE
	 */
	public float getDistanceExtrude(float x, float y, float z) {
		float minD = Float.MAX_VALUE;
		float pt[] = { x, y, z };
		float trans[] = m.mult(pt, null);

		float cX = trans[0];
		float cY = trans[1];
		float cZ = trans[2];

		// The three relativeCCW results match only when the projected point is on the same side of
		// every edge, i.e. inside; a point lying on an edge gets 0 for that edge and fails the
		// match.
		int r1 = Line2D.relativeCCW(l1.x1, l1.y1, l1.x2, l1.y2, cX, cY);
		int r2 = Line2D.relativeCCW(l2.x1, l2.y1, l2.x2, l2.y2, cX, cY);
		int r3 = Line2D.relativeCCW(l3.x1, l3.y1, l3.x2, l3.y2, cX, cY);

		if ((r1 == r2) && (r1 == r3)) {
			// is inside case
			float cDistance = (cZ - l1.z2) * (cZ - l1.z2);
			return (float) Math.sqrt(cDistance);
		}
		// Float.MAX_VALUE marks points whose projection falls outside the triangle.
		return minD;

	}

	/**
	 * Scratch buffer reused by getDistanceSqr to avoid allocation; concurrent calls on one
	 * instance overwrite each other's transformed point.
	 */
	float[] trans = new float[3];

	/**
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return squared distance from the point to the triangle
	 */
	public float getDistanceSqr(float x, float y, float z) {
		float minD = Float.MAX_VALUE;
		float pt[] = { x, y, z };
		m.mult(pt, trans);
		float cX = trans[0];
		float cY = trans[1];
		float cZ = trans[2];

		int r1 = Line2D.relativeCCW(l1.x1, l1.y1, l1.x2, l1.y2, cX, cY);
		int r2 = Line2D.relativeCCW(l2.x1, l2.y1, l2.x2, l2.y2, cX, cY);
		int r3 = Line2D.relativeCCW(l3.x1, l3.y1, l3.x2, l3.y2, cX, cY);

		// The height counts only when the point projects inside; otherwise the nearest point is on
		// an edge, so the three edge distances cover both cases. Everything stays squared until
		// getDistance.
		if ((r1 == r2) && (r1 == r3)) {
			// is inside case
			float cDistance = (cZ - l1.z2) * (cZ - l1.z2);
			minD = Math.min(cDistance, minD);
		}
		float d1 = l1.distToSegSqr(cX, cY, cZ);
		float d2 = l2.distToSegSqr(cX, cY, cZ);
		float d3 = l3.distToSegSqr(cX, cY, cZ);
		// pick min distance
		minD = Math.min(d1, minD);
		minD = Math.min(d2, minD);
		minD = Math.min(d3, minD);
		return minD;
	}

	public float getDistance(float x, float y, float z) {
		// pythag
		return (float) Math.sqrt(getDistanceSqr(x, y, z));
	}

	/**
	 * Signed: positive on the side the normal points to, negative on the other, zero on the plane.
	 */
	public float getDistancePlane(float x, float y, float z) {
		// signed distance to the plane of the triangle
		float d = d0 + dot(nx, ny, nz, x, y, z);
		return d;
	}

	public float getDistanceToPlane(float x, float y, float z) {

		// Projects p - v1 onto the normal; the length of that projection is the unsigned plane
		// distance.
		float sn = -dot(nx, ny, nz, x - x1, y - y1, z - z1);
		float sb = sn / sd;

		float rX = sb * nx;
		float rY = sb * ny;
		float rZ = sb * nz;
		return getLength(rX, rY, rZ);
	}

	public Box getBounds() {
		return bounds;
	}

	/**
	 * Fills [xmin, ymin, zmin, xmax, ymax, zmax], so bounds needs at least 6 slots. Vertices
	 * (0,0,0), (2,-1,3), (1,4,1) give [0,-1,0,2,4,3].
	 */
	public void calculateBounds(float[] bounds) {
		bounds[0] = x1;
		bounds[1] = y1;
		bounds[2] = z1;
		bounds[3] = x1;
		bounds[4] = y1;
		bounds[5] = z1;
		bounds[0] = Math.min(bounds[0], x2); // xmin
		bounds[0] = Math.min(bounds[0], x3); // xmin
		bounds[1] = Math.min(bounds[1], y2); // ymin
		bounds[1] = Math.min(bounds[1], y3); // ymin
		bounds[2] = Math.min(bounds[2], z2); // zmin
		bounds[2] = Math.min(bounds[2], z3); // zmin

		bounds[3] = Math.max(bounds[3], x2); // xmax
		bounds[3] = Math.max(bounds[3], x3); // xmax
		bounds[4] = Math.max(bounds[4], y2); // ymax
		bounds[4] = Math.max(bounds[4], y3); // ymax
		bounds[5] = Math.max(bounds[5], z2); // zmax
		bounds[5] = Math.max(bounds[5], z3); // zmax

	}

	/**
	 * 
	 * @param px
	 *            ray origin
	 * @param py
	 * @param pz
	 * @param dx
	 *            ray direction
	 * @param dy
	 * @param dz
	 * @param intersection
	 * @return 0=disjoint, 1=intersect in unique pt, 2=segment lies in plane
	 */
	public int triIntersect(float px, float py, float pz, float dx, float dy,
			float dz, float[] intersection) {

		float w0x = px - x1, w0y = py - y1, w0z = pz - z1;
		// r = a/b below is the ray parameter of the plane hit, in multiples of the direction
		// vector.
		float a = -dot(nx, ny, nz, w0x, w0y, w0z);// n(x,y,z) dot
													// w0(x,y,z)
		float b = dot(nx, ny, nz, dx, dy, dz);

		// b is the cosine between the unit normal and d, scaled by |d|; SAME_PLANE only when a is
		// exactly zero.
		if (Math.abs(b) < SMALL_NUM) { // ray is parallel to triangle plane
			if (a == 0) // ray lies in triangle plane
				return SAME_PLANE;
			else
				return DISJOINT;
		}
		// -------- get intersection point of ray with tri and return
		// coordinates -----
		float r = a / b;
		if (r < 0.0) // ray goes away from triangle
			return DISJOINT; // => no intersect

		// for a segment, also test if (r > 1.0) => no intersect

		intersection[0] = px + r * dx;
		intersection[1] = py + r * dy;
		intersection[2] = pz + r * dz;

		float wx = intersection[0] - x1, wy = intersection[1] - y1, wz = intersection[2]
				- z1;
		// s and t are barycentric weights along u and v; the hit is inside when s >= 0, t >= 0 and
		// s + t <= 1.
		float wu = dot(wx, wy, wz, ux, uy, uz), wv = dot(wx, wy, wz, vx, vy, vz), s = (uv
				* wv - vv * wu)
				/ d;
		if (s < 0.0 || s > 1.0) // I is outside T
			return DISJOINT;

		float t = (uv * wu - uu * wv) / d;
		if (t < 0.0 || (s + t) > 1.0) // I is outside T
			return DISJOINT;

		return INTERSECT; // I is in T
	}

	/**
	 * 
	 * @param px
	 *            ray origin
	 * @param py
	 * @param pz
	 * @param dx
	 *            ray direction
	 * @param dy
	 * @param dz
	 * @param x1
	 *            tri
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @param x3
	 * @param y3
	 * @param z3
	 * @param intersection
	 * @return 0=disjoint, 1=intersect in unique pt, 2=segment lies in plane
	 */
	public static int triIntersect(float px, float py, float pz, float dx,
			float dy, float dz, float x1, float y1, float z1, float x2,
			float y2, float z2, float x3, float y3, float z3,
			float[] intersection) {
		// Same test as the instance method but from raw vertices; here the normal is not
		// normalized, so b and the SMALL_NUM threshold scale with the triangle's area.
		float ux = x2 - x1, uy = y2 - y1, uz = z2 - z1, // v1 to v2
				vx = x3 - x1, vy = y3 - y1, vz = z3 - z1, // v1 to v3
				nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy
						- uy * vx, w0x = px - x1,
				w0y = py - y1, w0z = pz
						- z1,
				a = -dot(nx, ny, nz, w0x, w0y, w0z),// n(x,y,z) dot
													// w0(x,y,z)
				b = dot(nx, ny, nz, dx, dy, dz);

		if (Math.abs(b) < SMALL_NUM) { // ray is parallel to triangle plane
			if (a == 0) // ray lies in triangle plane
				return SAME_PLANE;
			else
				return DISJOINT;
		}
		// -------- get intersection point of ray with tri and return
		// coordinates -----
		float r = a / b;
		if (r < 0.0) // ray goes away from triangle
			return DISJOINT; // => no intersect

		// for a segment, also test if (r > 1.0) => no intersect

		intersection[0] = px + r * dx;
		intersection[1] = py + r * dy;
		intersection[2] = pz + r * dz;

		float uu = dot(ux, uy, uz, ux, uy, uz), uv = dot(ux, uy, uz, vx, vy,
				vz), vv = dot(vx, vy, vz, vx, vy, vz), wx = intersection[0]
				- x1, wy = intersection[1] - y1, wz = intersection[2] - z1, wu = dot(
				wx, wy, wz, ux, uy, uz), wv = dot(wx, wy, wz, vx, vy, vz), d = uv
				* uv - uu * vv,

		// get and test parametric coords
		s = (uv * wv - vv * wu) / d;
		if (s < 0.0 || s > 1.0) // I is outside T
			return DISJOINT;

		float t = (uv * wu - uu * wv) / d;
		if (t < 0.0 || (s + t) > 1.0) // I is outside T
			return DISJOINT;
		return INTERSECT; // I is in T

	}

	/**
	 * Solves for barycentric u, v and ray parameter t with scalar triple products, using only its
	 * arguments, never the cached fields. Both faces are hit, near-parallel rays give DISJOINT and
	 * never SAME_PLANE, and intersection is written only on INTERSECT.
	 */
	public int triIntersect2(float px, float py, float pz, float dx, float dy,
			float dz, float x1, float y1, float z1, float x2, float y2,
			float z2, float x3, float y3, float z3, float[] intersection) {

		float
		// find vectors for two edges sharing vert0
		e1x = x2 - x1, e1y = y2 - y1, e1z = z2 - z1, e2x = x3 - x1, e2y = y3
				- y1, e2z = z3 - z1,
				// begin calculating determinant - also used to calculate U
				// parameter

				pVecX = dy * e2z - dz * e2y, pVecY = dz * e2x - dx * e2z, pVecZ = dx
						* e2y - dy * e2x,
				// if determinant is near zero, ray lies in plane of triangle
				det = dot(e1x, e1y, e1z, pVecX, pVecY, pVecZ),

				// tVec is the vector from V0 to ray origin
				tVecX,
				tVecY,
				tVecZ,
				qVecX,
				qVecY,
				qVecZ,
				u,
				v, t;

		// det near zero means the ray runs parallel to the triangle plane.
		if (det > -SMALL_NUM && det < SMALL_NUM)
			return DISJOINT;
		float inv_det = 1.0f / det;

		// calculate distance from vert0 to ray origin
		// calculate U parameter and test bound

		tVecX = px - x1;
		tVecY = py - y1;
		tVecZ = pz - z1;
		u = (dot(tVecX, tVecY, tVecZ, pVecX, pVecY, pVecZ)) * inv_det;
		if (u < 0.0f || u > 1.0f)
			return DISJOINT;
		// prepare to test v parameter
		qVecX = tVecY * e1z - tVecZ * e1y;
		qVecY = tVecZ * e1x - tVecX * e1z;
		qVecZ = tVecX * e1y - tVecY * e1x;
		// calculate V parameter and test bound
		v = (dot(dx, dy, dz, qVecX, qVecY, qVecZ)) * inv_det;
		if (v < 0.0 || u + v > 1.0)
			return DISJOINT;
		// calculate t, scale parameters, ray intersects triangle
		t = (dot(e2x, e2y, e2z, qVecX, qVecY, qVecZ)) * inv_det;
		// t is in multiples of the direction vector; negative means the triangle lies behind the
		// origin.
		if (t < 0.0f) // ray goes away from triangle
			return DISJOINT;
		intersection[0] = px + t * dx;
		intersection[1] = py + t * dy;
		intersection[2] = pz + t * dz;
		return INTERSECT;

	}

	/**
	 * squared distance from x,y,z to the segment between the first and the
	 * second vertex of the triangle; seg is not used
	 * 
	 * @return squared distance
	 */
	public float ptSegDistSq(float[] seg, float x, float y, float z) {
		float vx = x2 - x1;
		float vy = y2 - y1;
		float vz = z2 - z1;
		float c2 = dot(vx, vy, vz, vx, vy, vz);
		float dx = x - x1;
		float dy = y - y1;
		float dz = z - z1;
		float c1 = dot(dx, dy, dz, vx, vy, vz);
		// Projection falls before v1, so v1 is the nearest point.
		if (c1 <= 0)
			return distSqr(x, y, z, x1, y1, z1);
		// Projection falls past v2, so v2 is the nearest point.
		if (c2 <= c1)
			return distSqr(x, y, z, x2, y2, z2);
		// Example: v1 (0,0,0), v2 (10,0,0), point (4,3,0) give c1 40, c2 100, b 0.4, foot (4,0,0)
		// and result 9.
		float b = c1 / c2;
		float px = x1 + b * vx;
		float py = y1 + b * vy;
		float pz = z1 + b * vz;
		return distSqr(x, y, z, px, py, pz);
	}

	public float distSqr(float x1, float y1, float z1, float x2, float y2,
			float z2) {
		float dX = x2 - x1;
		float dY = y2 - y1;
		float dZ = z2 - z1;
		return dX * dX + dY * dY + dZ * dZ;
	}

}
