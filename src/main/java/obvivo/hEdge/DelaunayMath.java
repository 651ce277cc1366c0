/*
 * Planar predicates on the x and y of PVectors: a point-near-segment test, the turn direction of
 * three points from a cross product, strict convexity of a quadrilateral, and squared distance.
 */
package obvivo.hEdge;

import java.awt.geom.Line2D;

import processing.core.PVector;

public class DelaunayMath {
	static double minValue=10e-10;
	 public static final int CWRIGHT =  1;
	 public static final int CCWLEFT = -1;
	 public static final int PARALLEL = 0;
	
	/**
	 * Any point closer than 0.001 to the segment counts as on it, including points near or beyond
	 * its endpoints.
	 */
	public static boolean isOnline(PVector a, PVector b, PVector p) {
		double d=Line2D.ptSegDist(a.x,a.y,b.x,b.y, p.x, p.y);
		if (d<0.001){
			return true;
		}
		return false;
	}

	 /**
	  * True only when all four consecutive corners turn CCWLEFT, so a collinear corner or a
	  * reversed corner fails the test.
	  */
	 public static boolean isConvex(PVector a, PVector b, PVector c, PVector d) {
		 if (relativeCCW(a, b, c) != DelaunayMath.CCWLEFT) {
			 return false; 
		 }
		 if (relativeCCW(b, c, d) != DelaunayMath.CCWLEFT) {
			 return false; 
		 }
		 if (relativeCCW(c, d, a) != DelaunayMath.CCWLEFT) {
			 return false; 
		 }
		 if (relativeCCW(d, a, b) != DelaunayMath.CCWLEFT) {
			 return false; 
		 }
		 return true;  
	 }
	 
	 /**
	  * Example: a=(0,0), b=(1,0), c=(0,1) gives parallelArea 1, so the result is CCWLEFT. Any
	  * magnitude under minValue (1e-9) counts as PARALLEL.
	  */
	 public static int relativeCCW(PVector a, PVector b, PVector c) {
		 
		 double cA=parallelArea(a, b, c);
		 
	     if(Math.abs(cA)<minValue){
	    	 return PARALLEL;
	     }else if(cA<0.0){
	    	 return CWRIGHT;
	     }else{
	    	 return CCWLEFT;
	     }
	 }
	 public static double parallelArea(PVector a, PVector b, PVector c) {
	    PVector v1=PVector.sub(a,b);
	    PVector v2=PVector.sub(a,c);
	    return (v1.x*v2.y - v2.x*v1.y);
	 }
	 
	 public static float distSqr(PVector a, PVector b){
		float dX=a.x-b.x;
		float dY=a.y-b.y;
		return dX*dX+dY*dY;
	}

}
