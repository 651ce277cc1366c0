/*
 * Provides geometry operations for a shape made of indexed vertices, built on hooks that
 * subclasses supply: vertex count, vertex access and position setting. Translation, scaling and
 * rotation each build a PMatrix3D and hand it to transform, which rewrites every vertex through
 * setPosition. Bounds, centroid, perimeter and normal are recomputed from the current vertices on
 * each call, so they reflect all earlier transforms.
 */
package obvivo.abstracts;

import obvivo.primitives.Box;

import processing.core.PMatrix3D;
import processing.core.PVector;

public abstract class AbstractShape {
	
	public abstract int getNumVertices();
	
	/**
	 * Moves the bounding box centre, not the vertex average, to the origin.
	 */
	public void center() {
		Box b = getBounds();
		translate(-b.getCenterX(),-b.getCenterY(),-b.getCenterZ());
	}
	
	/**
	 * Scales uniformly so the largest box dimension equals size; bounds of 2x4x1 with size 1 give
	 * a factor of 0.25.
	 */
	public void normaliseSize(float size) {
		Box bounds = getBounds();
		float sX = bounds.getDimX();
		float sY = bounds.getDimY();
		float sZ = bounds.getDimZ();
		float maxS = sX;
		maxS = Math.max(maxS, sY);
		maxS = Math.max(maxS, sZ);
		scale(size / maxS);
	}
	
	public void normaliseSize(){
		normaliseSize(1f);
	}
	
	public void transform(PMatrix3D matrix){
		for (int i = 0; i < this.getNumVertices(); i++) {
			PVector v = this.getVertex(i);
			// Passing v as the target makes the product overwrite that vertex vector in place.
			v = matrix.mult(v, v);
			this.setPosition(i, v.x, v.y, v.z);
		}
	}
	
	public void translate(float x, float y, float z) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.translate(x, y, z);
		transform(matrix);
	}
	
	public void scale(float scale) {
		scale(scale, scale, scale);
	}
	
	public void scale(float x,float y, float z){
		PMatrix3D matrix = new PMatrix3D();
		matrix.scale(x, y, z);
		transform(matrix);
	}
	
	/**
	 * Scales each axis, then shifts so the old minimum corner lands on (x1,y1,z1); mapping x from
	 * 2..4 onto 0..10 gives sX=5, moving the minimum to 10, so the shift is 0-2*5=-10.
	 */
	public void scaleToBox(float x1, float y1, float z1, float x2, float y2, float z2){
		Box b3d = this.getBounds();
		float sX = (x2-x1) / b3d.getDimX();
		float sY = (y2-y1) / b3d.getDimY();
		float sZ = (z2-z1) / b3d.getDimZ();
		scale(sX,sY,sZ);
		translate(x1-b3d.x1*sX,y1-b3d.y1*sY,z1-b3d.z1*sZ);
	}

	
	public void rotateX(float angle){
		PMatrix3D matrix = new PMatrix3D();
		matrix.rotateX(angle);
		transform(matrix);
	}
	
	public void rotateY(float angle) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.rotateY(angle);
		transform(matrix);
	}

	public void rotateZAroundPoint(float angle, PVector o){
		// The pivot must sit at the origin during rotateZ, so the order of these three steps
		// matters.
		translate(-o.x,-o.y,-o.z);
		rotateZ(angle);
		translate(o.x,o.y,o.z);
	}
	
	public void rotateZAroundCenter(float angle){
		// Uses the vertex average as pivot, unlike center(), which uses the box.
		PVector center = this.getCenter();
		rotateZAroundPoint(angle, center);
	}
	

	public void rotateZ(float angle) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.rotateZ(angle);
		transform(matrix);
	}
	
	/**
	 * Swaps x and z of each vertex, mirroring the shape across the plane x=z.
	 */
	public void XToZ(){
		for (int i = 0; i < this.getNumVertices(); i++) {
			PVector v = this.getVertex(i);
			this.setPosition(i, v.z, v.y, v.x);
		}
	}
	
	public void YToZ(){
		for (int i = 0; i < this.getNumVertices(); i++) {
			PVector v = this.getVertex(i);
			this.setPosition(i, v.x, v.z, v.y);
		}
	}
	
	public void XToY(){
		for (int i = 0; i < this.getNumVertices(); i++) {
			PVector v = this.getVertex(i);
			this.setPosition(i, v.y, v.x, v.z);
		}
	}
	
	
    public Box getBounds(){
    	Box bounds = new Box();
        for (int i = 0; i < getNumVertices(); i++) { 
        	PVector v = getVertex(i);
            bounds.addPoint(v.x,v.y,v.z);
        }
        return bounds;
    }
    
	public PVector getCenter() {
		PVector center = new PVector();
		for (int i = 0; i < getNumVertices(); i++){
			center.add(getVertex(i));
		}
		// With no vertices this is 0/0, so the centre is NaN.
		center.div(1f*getNumVertices());
		return center;
	}
	
	public float getPerimeter(){
		float sum = 0f;
		for (int i = 0; i < this.getNumVertices(); i++) {
			PVector v1 = this.getVertex(i);
			// The modulo joins the last vertex back to the first, closing the loop.
			PVector v2 = this.getVertex((i + 1) % this.getNumVertices());
			sum += v1.dist(v2);
		}
		return sum;
	}

	public PVector getNormal(){
		PVector normal = new PVector();
		int nV = getNumVertices();
		// Adds the unit normal of each consecutive vertex triple, then scales the sum to unit
		// length.
		for (int i = 0; i < nV; i++){
			PVector v1 = getVertex(i);
			PVector v2 = getVertex((i+1)%nV);
			PVector v3 = getVertex((i+2)%nV);
			normal.add(AbstractShape.normal(v1,v2,v3));
		}
		normal.div(normal.mag());
		return normal;
	}
	
	public static PVector normal(PVector v0, PVector v1, PVector v2){
		PVector v = PVector.sub(v1, v0);
		PVector u = PVector.sub(v2, v0);
		PVector normal = new PVector();
		PVector.cross(v, u, normal);
		normal.normalize();
		return normal;
    }
	public abstract <T extends PVector> T getVertex(int i);
	/**
	 * Writes into the vector getVertex returns, so this only works where that is the stored
	 * vertex.
	 */
	public void setPosition(int i, float x,float y,float z){
		PVector v = this.getVertex(i);
		v.x = x;
		v.y = y;
		v.z = z;
	}
	

	public abstract void getPosition(int i, float[] pos) ;
}
