/*
 * Tapered cylinder around a Line segment, used as a HasInside volume. It reuses the segment's
 * cached direction (vx, vy, vz) and squared length c2, projects the query point onto the segment
 * and compares its distance from the axis with a radius interpolated between the two end radii.
 */
package obvivo.primitives;

import obvivo.interfaces.HasInside;

/**
*
* Line with different point radius
*
*/

public class Cone extends Line implements HasInside {

	/**
	 * Radius at the first endpoint, radius at the second, and their difference, fixed at
	 * construction for the interpolation.
	 */
	float r1, r2, deltaR;
	
	public Cone(float x1, float y1, float z1, float x2, float y2, float z2, float r1, float r2) {
		super(x1, y1, z1, x2, y2, z2);

		this.r1 = r1;
		this.r2 = r2;
		deltaR = r2 - r1;

	}

	@Override
	public boolean isInside(float x, float y, float z) {

		float dx = x - x1();
		float dy = y - y1();
		float dz = z - z1();

		float c1 = dot(dx, dy, dz, vx, vy, vz);

		// The projection falls at or before the first endpoint, so the ends act as flat caps.
		if (c1 <= 0) 
			return false; 

		if (c2 <= c1) 
			return false;
		
		float b  = c1 / c2;


		// Point on line nearest to x
		float px = x1() + b * vx;
		float py = y1 + b * vy;
		float pz = z1 + b * vz;

		// Example: r1 = 1, r2 = 3 and b = 0.5 give r = 2.
		float r = r1 + b * deltaR;

		// compare with interpolated radius
		if ( dist(px, py, pz, x,y,z) < r) {
			return true;
		}

		return false;
	}
}
