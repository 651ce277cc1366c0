/*
 * Line segment between (x1, y1, z1) and (x2, y2, z2) with closest-point and distance queries
 * against the segment or its infinite extension. reset caches the direction vector and its squared
 * length c2, which every query uses. Each setter and transform calls reset, so writing the public
 * coordinate fields directly requires calling reset before the next query.
 */
package obvivo.primitives;

import obvivo.abstracts.AbstractLine3D;

import processing.core.PVector;

public class Line  extends AbstractLine3D  {

	public int id;
	public float x1, y1, z1, x2, y2, z2;
	public float vx, vy, vz;
	public float c2;


	public Line (float x1, float y1, float z1, float x2, float y2, float z2) {

		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;

		reset();
	}

	/**
	 * 2D form; z1 and z2 keep their default 0.
	 */
	public Line (float x1, float y1, float x2, float y2) {

		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;

		reset();
	}

	public Line(PVector v1, PVector v2) {
		this.x1 = v1.x;
		this.y1 = v1.y;
		this.z1 = v1.z;
		this.x2 = v2.x;
		this.y2 = v2.y;		
		this.z2 = v2.z;

		reset();
	}

	@Override
	public void scale(float sX, float sY, float sZ) {
		x1 *= sX;
		x2 *= sX;

		y1 *= sY;
		y2 *= sY;

		z1 *= sZ;
		z2 *= sZ;

		reset();
	}

	@Override
	public void translate(float tX, float tY, float tZ) {

		x1 += tX;
		x2 += tX;

		y1 += tY;
		y2 += tY;

		z1 += tZ;
		z2 += tZ;

		reset();
	}
	

	/**
	 * Must run after any endpoint change, since all queries and Cone read vx, vy, vz and c2 rather
	 * than the endpoints.
	 */
	public void reset() {

		// v is the vector from P1 to P2. 

		vx = x2 - x1;
		vy = y2 - y1;
		vz = z2 - z1;

		// precompute constant to gain speed
		c2 = dot(vx, vy, vz, vx, vy, vz);
	}

	public float distSqr(float x1, float y1, float z1, float x2, float y2, float z2) {
		float dX = x2-x1;
		float dY = y2-y1;
		float dZ = z2-z1;

		return (dX * dX + dY * dY + dZ * dZ);
	}

	public float dist(float x1, float y1, float z1, float x2, float y2, float z2) {
		return (float)Math.sqrt( distSqr(x1, y1, z1, x2, y2, z2) );
	}


	// get the closest position on the segment
	@Override
	public float[] getClosestPtToSegment(float x, float y, float z) {


		float dx = x - x1;
		float dy = y - y1;
		float dz = z - z1;

		float c1 = dot(dx, dy, dz, vx, vy, vz);

		// Projection lies at or before P1.
		if (c1 <= 0) {
			return new float[] {x1, y1, z1}; 
		}


		// Projection lies at or beyond P2.
		if (c2 <= c1) {
			return new float[] {x2, y2, z2};
		}
		

		float b  = c1 / c2;

		// Point on line nearest to x
		float px = x1 + b * vx;
		float py = y1 + b * vy;
		float pz = z1 + b * vz;

		return new float[] {px, py, pz};
	}



	// get the closest position on the segment
	@Override
	public PVector getClosestPVectorToSegment(float x, float y, float z) {


		float dx = x - x1;
		float dy = y - y1;
		float dz = z - z1;

		float c1 = dot(dx, dy, dz, vx, vy, vz);

		if (c1 <= 0) 
			return new PVector(x1, y1, z1);


		if (c2 <= c1) 
			return new PVector(x2, y2, z2);
		
		float b  = c1 / c2;

		// Point on line nearest to x
		float px = x1 + b * vx;
		float py = y1 + b * vy;
		float pz = z1 + b * vz;

		return new PVector(px, py, pz);
	}

	// distance of segment to point
	@Override
	public float distToSegSqr(float x, float y, float z) {

		float dx = x - x1;
		float dy = y - y1;
		float dz = z - z1;

		float c1 = dot(dx, dy, dz, vx, vy, vz);

		if (c1 <= 0) 
			return distSqr(x, y, z, x1, y1, z1);
			
		if (c2 <= c1) 
			return distSqr(x, y, z, x2, y2, z2);
		
		float b  = c1 / c2;

		// Point on line nearest to x
		float px = x1 + b * vx;
		float py = y1 + b * vy;
		float pz = z1 + b * vz;

		return distSqr(x, y, z, px, py, pz);
	}

	// distance to the segment
	@Override
	public float distToSeg(float x, float y, float z) {
		return (float)Math.sqrt( distToSegSqr(x, y, z) );
	}

	// squared distance to the infinite line
	@Override
	public float distToLineSqr(float x, float y, float z) {
		// get distance from closest point

		float dx = x - x1;
		float dy = y - y1;
		float dz = z - z1;

		float c1 = dot(dx, dy, dz, vx, vy, vz);
			
		float b  = c1 / c2;

		// Point on line nearest to x
		float px = x1 + b * vx;
		float py = y1 + b * vy;
		float pz = z1 + b * vz;

		return distSqr(x, y, z, px, py, pz);
	}



	public PVector getP1() {
		return new PVector( x1(), y1(), z1() );
	}

	public PVector getP2() {
		return new PVector( x2(), y2(), z2() );
	}




	@Override
	public float distToLine(float x, float y, float z) {
		return (float)Math.sqrt( distToLineSqr(x, y, z) );
	}




	@Override
	public float x1() {
		return x1;
	}

	public void setX1(float x1) {
		this.x1 = x1;
		reset();
	}

	@Override
	public float y1() {
		return y1;
	}
	

	public void setY1(float y1) {
		this.y1 = y1;
		reset();
	}

	@Override
	public float z1() {
		return z1;
	}

	public void setZ1(float z1) {
		this.z1 = z1;
		reset();
	}


	@Override
	public float x2() {
		return x2;
	}

	public void setX2(float x2) {
		this.x2 = x2;
		reset();
	}

	@Override
	public float y2() {
		return y2;
	}
	

	public void setY2(float y2) {
		this.y2 = y2;
		reset();
	}

	@Override
	public float z2() {
		return z2;
	}

	public void setZ2(float z2) {
		this.z2 = z2;
		reset();
	}

	/**
	 * Index 0 moves the first endpoint and index 1 the second; any other index changes nothing but
	 * still recomputes the cache.
	 */
	@Override
	public void setPosition(int i, float x, float y, float z) {

		if (i == 0) {
			x1 = x;
			y1 = y;
			z1 = z;
			reset();
			return;
		}

		if (i == 1) {
			x2 = x;
			y2 = y;
			z2 = z;
		}

		reset();
	}


}
