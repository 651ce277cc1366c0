/*
 * Provides segment geometry for any shape that exposes its two endpoints through the six abstract
 * coordinate accessors. Every value is recomputed from those accessors on each call, so nothing is
 * cached between calls. The 3D closest-point and distance methods share one projection parameter,
 * clamped to the segment or left unclamped for the infinite line. The intersection, 2D distance
 * and offset methods use only x and y and delegate to Geom or Line2D.
 */
package obvivo.abstracts;

import obvivo.geom.Geom;
import obvivo.primitives.Line;

import java.awt.geom.Line2D;

import processing.core.PGraphics;
import processing.core.PVector;

public abstract class AbstractLine3D extends AbstractShape{

	abstract public float x1();

	abstract public float y1();

	abstract public float z1();

	abstract public float x2();

	abstract public float y2();

	abstract public float z2();

	public AbstractLine3D(){
	}

	//	-------------------- geometry functions  ----------- 


	public float dX(){
		return (x2() - x1());
	}

	public float dY(){
		return (y2() - y1());
	}

	public float dZ(){
		return (z2() - z1());
	}

	/**
	 * Midpoint coordinates, matching getCenter.
	 */
	public float cX(){
		return (x1()+x2())*0.5f;
	}

	public float cY(){
		return (y1()+y2())*0.5f;
	}

	public float cZ(){
		return (z1()+z2())*0.5f;
	}


	// --------------- multiple segments functions ---------------

	public PVector lineLineIntersection(AbstractLine3D l){
		// Only x and y are passed, so this intersects the two lines projected onto the xy-plane.
		return Geom.lineLineIntersection(x1(), y1(), x2(), y2(), l.x1(), l.y1(), l.x2(), l.y2());
	}

	// -------------- distance functions ------------



	public float[] getClosestPtToSegment(float x, float y, float z){
		float vx = dX();
		float vy = dY();
		float vz = dZ();

		float c2 = dot(vx, vy, vz, vx, vy, vz);

		final float dx = x - x1();
		final float dy = y - y1();
		final float dz = z - z1();
		final float c1 = dot(dx, dy, dz, vx, vy, vz);
		// c1 <= 0 means the projection falls before the start; a zero-length segment also lands
		// here because c1 is then 0.
		if(c1 <= 0)
			return new float[] { x1(), y1(), z1() };
		// c1 >= c2 means the projection falls past the end.
		if(c2 <= c1)
			return new float[] { x2(), y2(), z2() };

		final float b = c1 / c2;
		final float px = x1() + b * vx;
		final float py = y1() + b * vy; 
		final float pz = z1() + b * vz;
		return new float[] { px, py, pz };
	}

	public PVector getClosestPVectorToSegment(float x, float y, float z){
		float vx = dX();
		float vy = dY();
		float vz = dZ();

		float c2 = dot(vx, vy, vz, vx, vy, vz);

		final float dx = x - x1();
		final float dy = y - y1();
		final float dz = z - z1();
		final float c1 = dot(dx, dy, dz, vx, vy, vz);
		if(c1 <= 0)
			return new PVector( x1(), y1(), z1()) ;
		if(c2 <= c1)
			return new PVector( x2(), y2(), z2()) ;

		final float b = c1 / c2;
		final float px = x1() + b * vx;
		final float py = y1() + b * vy; 
		final float pz = z1() + b * vz;
		return new PVector( px, py, pz);      // TODO: This vector can be cached
	}

	/**
	 * Unclamped projection onto the infinite line, so b may fall outside 0..1; a zero-length
	 * segment gives 0/0 and NaN coordinates.
	 */
	public PVector getClosestPVectorLine(float x, float y, float z){
		float vx = dX();
		float vy = dY();
		float vz = dZ();

		float c2 = dot(vx, vy, vz, vx, vy, vz);

		final float dx = x - x1();
		final float dy = y - y1();
		final float dz = z - z1();
		final float c1 = dot(dx, dy, dz, vx, vy, vz);

		final float b = c1 / c2;
		final float px = x1() + b * vx;
		final float py = y1() + b * vy; 
		final float pz = z1() + b * vz;
		return new PVector( px, py, pz);      // TODO: This vector can be cached
	}

	// ----------- distance 

	public float getLengthSqr(){
		// Squared length avoids a square root when only comparisons are needed.
		return( dX() * dX() + dY() * dY() + dZ() * dZ() );
	}

	public float getLength(){
		return Geom.distance(x1(), y1(), z1(), x2(), y2(), z2());
	}

	/**
	 * The parameters shadow the endpoint accessor names; inside this method x1 etc. are just the
	 * two vectors' components.
	 */
	public float dot(float x1, float y1, float z1, float x2, float y2, float z2)
	{
		return (x1 * x2 + y1 * y2 + z1 * z2);
	}

	public PVector getClosestPtToSeg(float x, float y, float z){
		float vx = dX();
		float vy = dY();
		float vz = dZ();

		float c2 = dot(vx, vy, vz, vx, vy, vz);

		final float dx = x - x1();
		final float dy = y - y1();
		final float dz = z - z1();
		final float c1 = dot(dx, dy, dz, vx, vy, vz);
		if(c1 <= 0)
			return new PVector( x1(), y1(), z1()) ;
		if(c2 <= c1)
			return new PVector( x2(), y2(), z2()) ;

		final float b = c1 / c2;
		final float px = x1() + b * vx;
		final float py = y1() + b * vy; 
		final float pz = z1() + b * vz;
		return new PVector( px, py, pz);      // TODO: This vector can be cached
	}

	/**
	 * Same clamped projection as getClosestPtToSegment, but returns the squared distance to the
	 * chosen point instead of the point.
	 */
	public float distToSegSqr(float x, float y, float z){
		float vx = dX();
		float vy = dY();
		float vz = dZ();

		float c2 = dot(vx, vy, vz, vx, vy, vz);

		final float dx = x - x1();
		final float dy = y - y1();
		final float dz = z - z1();
		final float c1 = dot(dx, dy, dz, vx, vy, vz);
		if(c1 <= 0)
			return Geom.distanceSqr(x, y, z, x1(), y1(),z1());
		if(c2 <= c1)
			return Geom.distanceSqr(x, y, z, x2(), y2(),z2());

		final float b = c1 / c2;
		final float px = x1() + b * vx;
		final float py = y1() + b * vy; 
		final float pz = z1() + b * vz;
		return Geom.distanceSqr(x, y, z, px, py, pz);
	}

	public float distToSeg(float x, float y, float z){
		return  (float)Math.sqrt( distToSegSqr(x, y, z) );
	}

	public float distToLine(float x, float y, float z){
		return  (float)Math.sqrt( distToLineSqr(x, y, z) );
	}

	public float distToLineSqr(float x, float y, float z){
		float vx = dX();
		float vy = dY();
		float vz = dZ();

		float c2 = dot(vx, vy, vz, vx, vy, vz);

		final float dx = x - x1();
		final float dy = y - y1();
		final float dz = z - z1();
		final float c1 = dot(dx, dy, dz, vx, vy, vz);

		final float b = c1 / c2;
		final float px = x1() + b * vx;
		final float py = y1() + b * vy; 
		final float pz = z1() + b * vz;
		return Geom.distanceSqr(x, y, z, px, py, pz);
	}


	public float distToSeg2D(float pX, float pY){// P=points to test
		return Geom.distToSeg2D(x1(), y1(), x2(), y2(), pX, pY);
	}

	public float distToSeg2DT(float pX, float pY){ // P= pointToTest
		return Geom.distToSeg2DT(x1(), y1(), x2(), y2(), pX, pY);
	}

	public float distToSeg2DSqr(float pX, float pY){// P=points to test  
		return Geom.distToSeg2DSqr(x1(), y1(), x2(), y2(), pX, pY);
	}

	public PVector segmentSegmentIntersection(AbstractLine3D l){
		return Geom.segmentSegmentIntersection(x1(), y1(), x2(), y2(), l.x1(), l.y1(), l.x2(), l.y2());
	}

	public PVector segmentSegmentIntersection(float cX, float cY, float dX, float dY){
		return Geom.segmentSegmentIntersection(x1(), y1(), x2(), y2(), cX, cY, dX, dY);
	}

	public PVector segmentRayIntersection(float cX, float cY, float dX, float dY)
	{
		return Geom.segmentRayIntersection(x1(), y1(), x2(), y2(), cX, cY, dX, dY);  
	}

	public PVector segmentLineIntersection(float cX, float cY, float dX, float dY)
	{
		return Geom.segmentLineIntersection(x1(), y1(), x2(), y2(), cX, cY, dX, dY);  
	}

	public PVector lineIntersection(float aX, float aY, float bX, float bY)
	{
		// The given line is passed first and this line second, the reverse order of
		// lineLineIntersection.
		return  Geom.lineLineIntersection(aX, aY, bX, bY, x1(), y1(), x2(), y2());  
	}

	public PVector rayIntersection(float aX, float aY, float bX, float bY)
	{
		return  Geom.rayLineIntersection(aX, aY, bX, bY, x1(), y1(), x2(), y2());  
	}


	/**
	 * Linear interpolation with no clamping: f = 0 gives the start, f = 1 the end, f = 1.5 a point
	 * beyond the end.
	 */
	public PVector getBetweenRel(float f){ // f = 0..1
		return new PVector( (x1() + (x2() - x1())*f), (y1() + ( y2() - y1())*f),  z1() + ( z2() - z1())*f);
	}

	public PVector getBetweenAbs(float f){ // f = 0..len
		// Converts a distance along the segment into a fraction; a zero-length segment divides by
		// zero.
		return getBetweenRel( f/getLength());
	}


	//	 --------------------  Display ------------------------ 

	public void display2D(PGraphics g){
		g.line(x1(), y1(), x2(), y2());
	}

	public void display3D(PGraphics g){
		g.line(x1(), y1(), z1(), x2(), y2(), z2());
	}


	public PVector getVector(){
		return new PVector(x2() - x1(), y2() - y1(), z2()- z1());
	}

	public PVector getVectorRot90Z(){
		// Rotates the xy part of the direction by 90° about z, giving (-dY, dX), and keeps dZ
		// unchanged.
		return new PVector(-y2() + y1(), x2() - x1(), z2()- z1());
	}

	public PVector getCenter(){
		return new PVector( (x1() + x2())*0.5f, (y1() + y2())*0.5f,  (z1() + z2())*0.5f);
	}


	public int relativeCCW(float x, float y){
		// Uses java.awt's xy-only test: -1, 0 or 1 for the point's side relative to the segment.
		return Line2D.relativeCCW(x1(), y1(), x2(), y2(), x, y);  
	}


	//	 --------------------  methods ... ------------------------ 

	public int getNumVertices(){
		return 2;
	}

	/**
	 * Shifts both ends along the unit xy normal (-dY, dX) scaled to offset; z is unchanged.
	 * Example: (0,0)–(10,0) with offset 2 gives fac 0.2 and the line (0,2)–(10,2).
	 */
	public Line getOffsetLine(float offset){

		float vy = dX();
		float vx = -dY();
		float fac = offset / (float)Math.sqrt(vx*vx + vy*vy);
		vx *= fac;
		vy *= fac;
		return new Line(x1() + vx, y1() + vy,z1() , x2() + vx, y2() + vy,z2());
	}

	/**
	 * Start and end move by different amounts along the same normal, so the result is parallel
	 * only when offset1 equals offset2.
	 */
	public Line getOffsetLine(float offset1, float offset2){

		float vy = dX();
		float vx = -dY();
		float d =  (float)Math.sqrt(vx*vx + vy*vy);

		float fac1 = offset1 / d;
		float fac2 = offset2 / d;

		float v1x = vx *fac1;
		float v1y = vy *fac1;
		float v2x = vx *fac2;
		float v2y = vy *fac2;

		return new Line(x1() + v1x, y1() + v1y,z1() , x2() + v2x, y2() + v2y,z2());
	}


	/**
	 * Returns a new PVector on each call, so changing it does not move the line; any index other
	 * than 0 or 1 yields null.
	 */
	public PVector getVertex(int i){

		if(i == 0)
			return new PVector(x1(),y1(),z1());
		if(i == 1)
			return new PVector(x2(),y2(),z2());

		return null;
	}


	/**
	 * Indices other than 0 or 1 leave coords untouched.
	 */
	public void getPosition(int i, float[] coords){

		if(i == 0){
			coords[0] = x1();
			coords[1] = y1();
			coords[2] = z1();
		}
		if(i == 1){
			coords[0] = x2();
			coords[1] = y2();
			coords[2] = z2();
		}
	}




}
