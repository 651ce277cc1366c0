package obvivo.abstracts;

import obvivo.geom.Geom;
import obvivo.primitives.Rect;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Vector;

import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PVector;

public abstract class AbstractPolygon extends AbstractShape{

	public boolean closed = true;
	
	public abstract PVector getVertex(int i);
	public abstract float getX(int i);
	public abstract float getY(int i);

	public abstract void setPosition(int i, float x, float y);
	
	public Rect getBounds2D() {
		Rect bounds = new Rect();
		for (int i = 0; i < getNumVertices(); i++) {
			PVector v = getVertex(i);
			bounds.addPos2D(v.x, v.y);
		}
		return bounds;
	}
	
	/**
	 * The closing edge is always added, even when closed is false.
	 */
	public float getPerimeter(){
		float sum = 0f;
		for (int i = 0; i < this.getNumVertices(); i++) {
			PVector n1 = this.getVertex(i);
			PVector n2 = this.getVertex((i + 1) % getNumVertices());
			sum += n1.dist(n2);
		}
		return sum;
	}
	
	/**
	 * Signed area, algorithm works in clockwise direction
	 * @param points
	 * @return Area of the polygon, will be negative if the polygon is counterclockwise
	 */
	public static float getArea2D(List<? extends PVector> points){
		float area = 0f;
		for (int i = 0; i < points.size(); i++) {
			int j = i + 1;
			if (j == points.size()) {
				j = 0;
			}
			PVector p1 = points.get(i);
			PVector p2 = points.get(j);
			// The cross product sum gives +1 for the unit square in the order above and -1 for the
			// reversed order.
			area += p1.x * p2.y - p2.x * p1.y;
		}
		return area / 2;
	}
	
	public static float getArea2D(float[] x, float[] y){
		float area = 0f;
		for (int i = 0; i < x.length; i++) {
			int j = i + 1;
			if (j == x.length) {
				j = 0;
			}
			float x1 = x[i];
			float y1 = y[i];
			float x2 = x[j];
			float y2 = y[j];
			// Expanding (x1+x2)(y2-y1) gives the cross term x1*y2 - x2*y1 plus terms that cancel
			// around the loop, so this matches the list version, sign included.
			area += (x1+x2) * (y2 - y1);
		}
		return area / 2;
	}

	
	/**
	 * Signed area, algorithm works in clockwise direction
	 * @return Area of the polygon, will be negative if the polygon is counterclockwise
	 */
	public float getArea2D() {
		float area = 0f;
		for (int i = 0; i < this.getNumVertices(); i++) {
			int j = i + 1;
			if (j == this.getNumVertices()) {
				j = 0;
			}
			PVector p1 = this.getVertex(i);
			PVector p2 = this.getVertex(j);
			area += (p1.x + p2.x) * (p2.y - p1.y);
		}
		return area / 2;
	}

	public Area constructArea() {
		Path2D.Float path = new Path2D.Float();
		for (int i = 0; i < getNumVertices(); i++) {
			// Only the first two entries that getPosition writes are used.
			float[] coords = new float[3];
			getPosition(i, coords);
			if (i == 0){
				path.moveTo(coords[0], coords[1]);
			}else{
				path.lineTo(coords[0], coords[1]);
			}
		}
		path.closePath();
		return new Area(path);
	}

	
	/**
	 * only works if polygon clockwise without self-intersections
	 * @param nodes
	 * @return the centroid of the polygon
	 */
	public static PVector getGravityCenter(Vector<? extends PVector> nodes){
		// Six times the signed area is the centroid denominator; for the unit square
		// (0,0),(1,0),(1,1),(0,1) the area is 1 and the sums below are 3 and 3, giving (0.5, 0.5).
		// A zero area divides by zero and yields NaN or infinite coordinates.
		float sumArea = getArea2D(nodes) * 6;
		float cX = 0f, cY = 0f;
		for (int i = 0; i < nodes.size(); i++) {
			PVector n1 = nodes.get(i);
			PVector n2 = nodes.get((i+1)%nodes.size());
			float f = (n1.x * n2.y - n2.x * n1.y);
			cX += (n1.x + n2.x) * f;
			cY += (n1.y + n2.y) * f;
		}
		cX /= sumArea;
		cY /= sumArea;
		return new PVector(cX,cY);
	}
	
	public static float getPerimeter(Vector<? extends PVector> pts){
		float perimeter = 0f;
		for (int i = 0; i < pts.size(); i++) {
			PVector p1 = pts.get(i);
			PVector p2 = pts.get((i+1)%pts.size());
			perimeter += p1.dist(p2);
		}
		return perimeter;
	}
	

	public void display3D(PGraphics g){
		display2D(g);
	}


	public void display2D(PGraphics g){
		float[] coords = new float[3];
		int nNodes = getNumVertices();
		if (!closed){
			// An open polygon is drawn without CLOSE, so the last and first vertices stay
			// unjoined.
			g.beginShape();
			for (int i = 0; i < getNumVertices(); i++) {
				getPosition(i,coords);
				g.vertex(coords[0],coords[1]);
			}
			g.endShape();
		}
		else{
			// Exactly four or three vertices are drawn as one quad or triangle; other counts use a
			// closed polygon.
			if (nNodes == 4){
				g.beginShape(PConstants.QUADS);
				for (int i = 0; i < nNodes; i++) {
					getPosition(i, coords);
					g.vertex(coords[0],coords[1]);
				}
				g.endShape();
			}
			else if (nNodes == 3){
				g.beginShape(PConstants.TRIANGLES);
				for (int i = 0; i < nNodes; i++) {
					getPosition(i,coords);
					g.vertex(coords[0],coords[1]);
				}
				g.endShape();
			}
			else{
				g.beginShape();
				for (int i = 0; i < nNodes; i++) {
					getPosition(i,coords);
					g.vertex(coords[0],coords[1]);
				}
				g.endShape(PConstants.CLOSE);
			}
		}
	}
	
	public void display3DExtruded(PGraphics g, float ex, float ey, float ez){
		float[] coords = new float[3];
		int nNodes = getNumVertices();
		if (!closed){
			g.beginShape(PConstants.QUAD_STRIP);
			for (int i = 0; i < nNodes; i++) {
				getPosition(i, coords);
				g.vertex(coords[0],coords[1],coords[2]);
				g.vertex(coords[0]+ex,coords[1]+ey,coords[2]+ez);
			}
			g.endShape();
		}else{
			g.beginShape(PConstants.QUAD_STRIP);
			// Running to nNodes revisits vertex 0 so the strip closes the wall. With zero
			// vertices, i%nNodes throws ArithmeticException.
			for (int i = 0; i <= nNodes; i++) {
				getPosition(i%nNodes, coords);
				g.vertex(coords[0],coords[1],coords[2]);
				g.vertex(coords[0]+ex,coords[1]+ey,coords[2]+ez);
			}
			g.endShape();
		}
	}
	
	
	public void display3DExtruded(PGraphics g,float z1, float z2){
		float[] coords = new float[3];
		int nNodes = getNumVertices();
		if (!closed){
			g.beginShape(PConstants.QUAD_STRIP);
			for (int i = 0; i < nNodes; i++) {
				getPosition(i, coords);
				// The z from getPosition is ignored; every wall runs from z1 to z2.
				g.vertex(coords[0],coords[1],z1);
				g.vertex(coords[0],coords[1],z2);
			}
			g.endShape();	
		}else{
			g.beginShape(PConstants.QUAD_STRIP);
			for (int i = 0; i <= nNodes; i++) {
				getPosition(i%nNodes,coords);
				g.vertex(coords[0],coords[1], z1);
				g.vertex(coords[0],coords[1], z2);
			}
			g.endShape();	
		}
	}
	
	
	public static void display2D(PGraphics g, Vector<? extends PVector> pts){
		g.beginShape();
		for (int i = 0; i < pts.size(); i++) {
			PVector p = pts.get(i);
			g.vertex(p.x, p.y);
		}
		g.endShape(PConstants.CLOSE);
	}
	
	
	/**
	 * Samples an nX by nY grid from the lower bounds corner; with width 10 and nX 5 the x samples
	 * are x1, x1+2, ... x1+8, never the far edge. Returns null when no inside sample has a
	 * positive edge distance.
	 */
	public PVector getMaxCircle(int nX, int nY){
		Rect bounds = getBounds2D();
		float dX = bounds.getDimX()/nX;
		float dY = bounds.getDimY()/nY;
		float maxD = 0f;
		PVector maxP = null;
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				float cX = bounds.getX1() + dX * x;
				float cY = bounds.getY1() + dY * y;
				if (this.contains(cX, cY)){
					float cD = getClosestDist(cX,cY);
					if (cD > maxD){
						maxD = cD;
						maxP = new PVector(cX,cY);
					}
				}
			}
		}
		return maxP;
	}
	
	public static float getClosestDistSq(float x, float y, Vector<? extends PVector> pts){
		// On an empty list the cast of Double.MAX_VALUE to float gives positive infinity.
		double minD = Double.MAX_VALUE;
		for (int i = 0; i < pts.size(); i++) {
			PVector p1 = pts.get(i);
			PVector p2 = pts.get((i+1)%pts.size());
			double cD = Line2D.ptSegDistSq(p1.x, p1.y, p2.x, p2.y, x, y);
			if (cD < minD){
				minD = cD;
			}
		}
		return (float) minD;
	}
	
	public float getClosestDistSq(float x, float y) {
		// The modulo wraps to the closing edge from the last vertex back to the first. With no
		// vertices Float.MAX_VALUE is returned.
		float minD = Float.MAX_VALUE;
		for (int i = 0; i < getNumVertices(); i++) {
			PVector p1 = getVertex(i);
			PVector p2 = getVertex((i + 1) % getNumVertices());
			float cD = (float) Line2D.ptSegDistSq(p1.x, p1.y, p2.x, p2.y, x, y);
			if (cD < minD) {
				minD = cD;
			}
		}
		return minD;
	}
	
	public static float getClosestDist(float x, float y, Vector<? extends PVector> pts){
		return (float) Math.sqrt(getClosestDistSq(x,y,pts));
	}
	
	public float getClosestDist(float x, float y){
		return (float) Math.sqrt(getClosestDistSq(x,y));
	}
	
	public PVector getClosestVertex(float x, float y){
		// Returns null when there are no vertices; on ties the first vertex found is kept.
		PVector closestP = null;
		float minD = Float.MAX_VALUE;
		for (int i = 0; i < getNumVertices(); i++){
			PVector p = getVertex(i);
			float cD = Geom.distanceSqr(p.x,p.y,x,y);
			if (cD < minD){
				minD = cD;
				closestP = p;
			}
		}
		return closestP;
	}
	
	public static PVector getClosestVertex(float x, float y, Vector<? extends PVector> pts){
		PVector closestP = null;
		float minD = Float.MAX_VALUE;
		for (int i = 0; i < pts.size(); i++){
			PVector p = pts.get(i);
			float cD = Geom.distanceSqr(p.x,p.y,x,y);
			if (cD < minD){
				minD = cD;
				closestP = p;
			}
		}
		return closestP;
	}
	
	
		
	// does straight line from point to positive x axis
	// count the number of intersections
	// if uneven the point is inside of polygon
	public static boolean contains(float x, float y, List<? extends PVector> pts){
		// Counts the number of intersections the line from x,y to infinite positive x 
		// direction crosses the polygon. 
		int intersections = 0;
		for (int i = 0; i < pts.size(); i++) {
			PVector p1 = pts.get(i);
			PVector p2 = pts.get((i+1)%pts.size());
			// when line moving from p1 to p2 we will pass point a number of times
			// max is number nodes - 1 times
			// sort them correctly as if the line moves from p1 to p2
			if (p1.x > p2.x){
				PVector temp = p2;
				p2 = p1;
				p1 = temp;
			}
			// The half-open interval counts a vertex shared by two edges only once, and vertical
			// edges never enter it, so dX below is never zero.
			if (x >= p1.x && x < p2.x){
				// x is in the interval between points 1 and 2
				if (y < p1.y && y < p2.y){
					intersections += 1; // directly
				}else{
					if (y >= p1.y && y >= p2.y){
						// y is above both points
						// will not intersect
					}else{
						// y is in between y1 and y2 -> use triangle equations to find out if it's above intersection
						float dX = p2.x - p1.x;
						float dY = p2.y - p1.y;
						float cDX = x - p1.x;
						float cY = (cDX / dX) * dY + p1.y;
						if (cY > y){
							intersections += 1;
						}
					}
				}
			}
		}
		if (intersections % 2 == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean contains(float x, float y) {
		// Counts the number of intersections the line from x,y to infinite positive x
		// direction crosses the polygon.
		int intersections = 0;
		for (int i = 0; i < getNumVertices(); i++) {
			PVector p1 = getVertex(i);
			PVector p2 = getVertex((i + 1) % getNumVertices());
			// when line moving from p1 to p2 we will pass point a number of times
			// max is number nodes - 1 times
			// sort them correctly as if the line moves from p1 to p2
			if (p1.x > p2.x) {
				PVector temp = p2;
				p2 = p1;
				p1 = temp;
			}
			// Same half-open rule as the static version: shared vertices count once and vertical
			// edges are skipped, so the division below never sees dX of zero.
			if (x >= p1.x && x < p2.x) {
				// x is in the interval between points 1 and 2
				if (y < p1.y && y < p2.y) {
					intersections += 1; // directly
				} else {
					if (y >= p1.y && y >= p2.y) {
						// y is above both points
						// will not intersect
					} else {
						// y is in between y1 and y2 -> use triangle equations to find out if it's above
						// intersection
						float dX = p2.x - p1.x;
						float dY = p2.y - p1.y;
						float cDX = x - p1.x;
						float cY = (cDX / dX) * dY + p1.y;
						if (cY > y) {
							intersections += 1;
						}
					}
				}
			}
		}
		if (intersections % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public static GeneralPath getGeneralPath(List<? extends PVector> pts) {
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < pts.size(); i++) {
			PVector myPt = pts.get(i);
			if (i == 0) {
				path.moveTo(myPt.x, myPt.y);
			} else {
				path.lineTo(myPt.x, myPt.y);
			}
		}
		path.closePath();
		return path;
	}

	public GeneralPath getGeneralPath(){
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < getNumVertices(); i++) {
			PVector myPt = getVertex(i);
			if (i == 0) {
				path.moveTo(myPt.x, myPt.y);
			} else {
				path.lineTo(myPt.x, myPt.y);
			}
		}
		path.closePath();
		return path;
	}

}
