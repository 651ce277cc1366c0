/*
 * Axis-aligned 3D bounding box stored as min corner (x1, y1, z1) and max corner (x2, y2, z2), with
 * growth by points or boxes, intersection, scaling, offsetting, overlap tests and containment.
 * Most methods assume x1 <= x2 and likewise on y and z; reOrient restores that order after direct
 * field writes or negative scaling. Dimensions and centers are derived from the corners on each
 * call, so nothing else needs updating when fields change.
 */
package obvivo.primitives;

import processing.core.PGraphics;
import processing.core.PVector;

public class Box {

	public float x1, y1, z1, x2, y2, z2;

	/**
	 * Starts inverted (min at +infinity, max at -infinity) so the first addPoint or add sets both
	 * bounds; adding point (1,2,3) gives x1 = x2 = 1, y1 = y2 = 2, z1 = z2 = 3.
	 */
	public Box () {
		x1 = Float.POSITIVE_INFINITY;
		y1 = Float.POSITIVE_INFINITY;
		z1 = Float.POSITIVE_INFINITY;

		x2 = Float.NEGATIVE_INFINITY;
		y2 = Float.NEGATIVE_INFINITY;
		z2 = Float.NEGATIVE_INFINITY;
	}

	public Box (float x1, float y1, float z1, float x2, float y2, float z2) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;

		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
	}

	public Box (Box b) {
		
		x1 = b.x1;
		y1 = b.y1;
		z1 = b.z1;

		x2 = b.x2;
		y2 = b.y2;
		z2 = b.z2;
	}

	public float getDimX() {
		return x2 - x1;
	}

	public float getDimY() {
		return y2 - y1;
	}
	
	public float getDimZ() {
		return z2 - z1;
	}

	public float getCenterX() {
		return (x1 + x2 ) * 0.5f;
	}

	public float getCenterY() {
		return (y1 + y2 ) * 0.5f;
	}

	public float getCenterZ() {
		return (z1 + z2 ) * 0.5f;
	}
	
	/**
	 * Processing's box() draws centered on the origin, so the matrix is translated to the box
	 * center first and restored afterwards.
	 */
	public void display3D(PGraphics g3d) {

		g3d.pushMatrix();
			g3d.translate( getCenterX(), getCenterY(), getCenterZ() );
			g3d.box( getDimX(), getDimY(), getDimZ() );
		g3d.popMatrix();
	}

	/**
	 * Swaps any axis whose bounds are reversed, for example after scale with a negative factor.
	 */
	public void reOrient() {

		if (x1 > x2) {
			float tmp = x1;
			x1 = x2;
			x2 = tmp;
		}

		if (y1 > y2) {
			float tmp = y1;
			y1 = y2;
			y2 = tmp;
		}

		if (z1 > z2) {
			float tmp = z1;
			z1 = z2;
			z2 = tmp;
		}
	}

	/**
	 * Grows this box to the union bounds of both boxes; adding an empty default box leaves it
	 * unchanged because of its infinite sentinels.
	 */
	public void add(Box b) {

		x1 = Math.min(b.x1, x1);
		y1 = Math.min(b.y1, y1);
		z1 = Math.min(b.z1, z1);

		x2 = Math.max(b.x2, x2);
		y2 = Math.max(b.y2, y2);
		z2 = Math.max(b.z2, z2);
	}

	/**
	 * Disjoint boxes leave min greater than max on at least one axis, so the result has a negative
	 * dimension.
	 */
	public void intersect(Box b) {
		
		x1 = Math.max(b.x1, x1);
		y1 = Math.max(b.y1, y1);
		z1 = Math.max(b.z1, z1);

		x2 = Math.min(b.x2, x2);
		y2 = Math.min(b.y2, y2);
		z2 = Math.min(b.z2, z2);
	}

	public void addPoint(float x, float y, float z) {

		if (x < x1)
			x1 = x;

		if (y < y1)
			y1 = y;

		if (z < z1)
			z1 = z;

		if (x > x2)
			x2 = x;

		if (y > y2)
			y2 = y;

		if (z > z2)
			z2 = z;
	}

	/**
	 * Example: x from 0 to 10 with s = 2 gives center 5 and half-size 10, so x becomes -5 to 15.
	 */
	public void scaleAroundCenter(float s) {
		float cX = getCenterX();
		float cY = getCenterY();
		float cZ = getCenterZ();
		
		float dX = getDimX() * s * .5f;
		float dY = getDimY() * s * .5f;
		float dZ = getDimZ() * s * .5f;

		x1 = cX - dX;
		x2 = cX + dX;

		y1 = cY - dY;
		y2 = cY + dY;

		z1 = cZ - dZ;
		z2 = cZ + dZ;
	}

	/**
	 * Multiplies the corners about the origin, not the center, so the box also moves unless it
	 * touches the origin.
	 */
	public void scale(float sx, float sy, float sz) {

		x1 *= sx;
		x2 *= sx;

		y1 *= sy;
		y2 *= sy;

		z1 *= sz;
		z2 *= sz;
	}

	public void translate(float tx, float ty, float tz) {


		x1 += tx;
		x2 += tx;

		y1 += ty;
		y2 += ty;

		z1 += tz;
		z2 += tz;
	}

	public float getMaxDimension() {
		return Math.max( Math.max( getDimX(), getDimY() ), getDimZ() );
	}

	/**
	 * Returns the smallest distance to any of the six face planes along its own axis; it does not
	 * check whether the point is inside the box.
	 */
	public float getInnerDistance(float x, float y, float z) {

		float minX = Math.min( Math.abs(x - x1), Math.abs(x - x2) );
		float minY = Math.min( Math.abs(y - y1), Math.abs(y - y2) );
		float minZ = Math.min( Math.abs(z - z1), Math.abs(z - z2) );

		float minD = Math.min( minX, minY );
		minD = Math.min( minD, minZ );

		return minD;
	}

	public void offset(float offset) {

		x1 -= offset;
		y1 -= offset;
		z1 -= offset;

		x2 += offset;
		y2 += offset;
		z2 += offset;
	}

	// immutable offset
	public Box getOffsetBox(float offset) {

		return new Box (
			x1 - offset,
			y1 - offset,
			z1 - offset,
			x2 + offset,
			y2 + offset,
			z2 + offset
		);
	}

	/**
	 * Overlap length of intervals [a1,a2] and [b1,b2]; with [0,4] and [2,6] it gives 4 - 2 = 2,
	 * zero when they touch and negative when they are apart.
	 */
	public static float getOverlap(double a1, double a2, double b1, double b2) {
	    double v1 = Math.max(a1, b1);
	    double v2 = Math.min(a2, b2);
	    return (float)(v2 - v1);
	}


	// overlap volume
	public float getOverlapVolume (Box r) {		
		
		// Returns 0 as soon as one axis has no positive overlap, so touching faces give zero
		// volume.
		float oY = getOverlap(r.y1, r.y2, y1, y2);

		if (oY <= 0)
			return 0;

		float oX = getOverlap(r.x1, r.x2, x1, x2);

		if (oX <= 0)
			return 0;


		float oZ = getOverlap(r.z1, r.z2, z1, z2);

		if (oZ <= 0)
			return 0;

		return oX * oY * oZ; 
	}


	public float getVolume() {
		return Math.abs(getDimX() * getDimY() * getDimZ());
	}

	/**
	 * Boxes that only touch (overlap exactly 0) count as not overlapping here.
	 */
	public boolean isOverlap(float x1, float y1, float z1, float x2, float y2, float z2) {


		float oY = getOverlap(y1, y2, this.y1, this.y2);

		if (oY <= 0)
			return false;

		float oX = getOverlap(x1, x2, this.x1, this.x2);

		if (oX <= 0)
			return false;

		float oZ = getOverlap(z1, z2, this.z1, this.z2);

		if (oZ <= 0)
			return false;

		return true; 
	}



    /**
     * Unlike the coordinate overload, this uses < 0, so boxes that share a face or edge count as
     * overlapping.
     */
    public boolean isOverlap(Box r) {		
		
		float oY = getOverlap(r.y1, r.y2, y1, y2);

		if (oY < 0)
			return false;

		float oX = getOverlap(r.x1, r.x2, x1, x2);

		if (oX < 0)
			return false;


		float oZ = getOverlap(r.z1, r.z2, z1, z2);

		if (oZ < 0)
			return false;

		return true; 
	}



	@Override
	public String toString() {
		return "x1:" + x1 + " y1:"+y1 + " z1:"+z1+ " dX:"+getDimX() + " dY:"+getDimY() + " dZ:"+getDimZ();
	}

	/**
	 * Half-open test: lower bounds are inclusive and upper bounds exclusive, so a point on x2 or
	 * y2 is outside; z is ignored.
	 */
	public boolean contains(float x, float y) {

		if ( x < x2 && x >= x1 && y < y2 && y >= y1 ) {
			return true;
		}

		return false;
	}

	public boolean contains(float x, float y, float z) {
	
		if ( x < x2 && x >= x1 && y < y2 && y >= y1 && z < z2 && z >= z1 ) {
			return true;
		}

		return false;
	}

	public boolean contains(PVector c) {
		return contains(c.x, c.y, c.z);
	}

}
