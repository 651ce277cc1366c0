/*
 * Keeps an axis-aligned 2D box as a minimum corner (x1, y1) and a maximum corner (x2, y2), grown
 * point by point or by merging other boxes, and answers size, containment and overlap queries on
 * it. The no-argument form starts inverted at the infinities, so the first added point sets both
 * corners. The overlap tests share getOverlap, which works one axis at a time on intervals.
 * display hands the box to a Processing PGraphics as a corner plus width and height.
 */
package obvivo.primitives;

import java.awt.geom.Point2D;

import processing.core.PGraphics;
import processing.core.PVector;

public class Rect {
	/**
	 * Until a point or rect is added, getDimX and getDimY give negative infinity.
	 */
	public float x1 = Float.POSITIVE_INFINITY, y1 = Float.POSITIVE_INFINITY,
			x2 = Float.NEGATIVE_INFINITY, y2 = Float.NEGATIVE_INFINITY;

	public Rect(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}

	public Rect() {
		super();
	}

	public Rect(Rect r) {
		setRect(r);
	}

	public void setRect(Rect r) {
		this.x1 = r.x1;
		this.x2 = r.x2;
		this.y1 = r.y1;
		this.y2 = r.y2;
	}

	public void addPos2D(Point2D p) {
		addPos2D((float) p.getX(), (float) p.getY());
	}

	public void addPos2D(PVector p) {
		addPos2D(p.x, p.y);
	}

	/**
	 * Each coordinate is checked against both ends, so the first point added to an empty box sets
	 * the min and the max alike.
	 */
	public void addPos2D(float x, float y) {
		if (x < x1)
			x1 = x;
		if (y < y1)
			y1 = y;
		if (x > x2)
			x2 = x;
		if (y > y2)
			y2 = y;
	}

	public float getDimX() {
		return x2 - x1;
	}

	public float getDimY() {
		return y2 - y1;
	}

	public float getDiagonal() {
		float dX = getDimX();
		float dY = getDimY();
		return (float) Math.sqrt(dX * dX + dY * dY);
	}

	public float getArea() {
		return getDimX() * getDimY();
	}

	/**
	 * Half-open test: points on the min edges count as inside, points on the max edges do not.
	 */
	public boolean contains(float x, float y) {
		if (x < x2 && x >= x1 && y < y2 && y >= y1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean contains(Rect r) {
		// The far corner uses the closed test so that a rect equal to this one counts as
		// contained.
		if (contains(r.x1, r.y1) && maxContains(r.x2, r.y2)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean maxContains(float cX, float cY) {
		if (cX <= x2 && cX >= x1 && cY <= y2 && cY >= y1) {
			return true;
		} else {
			return false;
		}
	}

	public float getCenterX() {
		return (x1 + x2) * 0.5f;
	}

	public float getCenterY() {
		return (y1 + y2) * 0.5f;
	}

	/**
	 * Length of the shared part of [a1,a2] and [b1,b2]; e.g. (0,4,2,6) gives max 2 and min 4, so
	 * 2; (0,1,2,3) gives v1 2 above v2 1, so 0.
	 */
	public float getOverlap(double a1, double a2, double b1, double b2) {
		double v1 = Math.max(a1, b1);
		double v2 = Math.min(a2, b2);
		if (v2 < v1)
			return 0;
		return (float) (v2 - v1);
	}

	public float getOverlapX(Rect r) {
		return getOverlap(r.getX1(), r.getX2(), getX1(), getX2());
	}

	public float getOverlapY(Rect r) {
		return getOverlap(r.getY1(), r.getY2(), getY1(), getY2());
	}

	public float getOverlapArea(Rect r) {
		return getOverlapY(r) * getOverlapX(r);
	}

	public boolean intersects(Rect r2D) {
		float ov1 = getOverlap(x1, x2, r2D.x1, r2D.x2);
		float ov2 = getOverlap(y1, y2, r2D.y1, r2D.y2);
		// Edges that only touch give zero overlap, so they do not count as intersecting.
		if (ov1 > 0 && ov2 > 0)
			return true;
		return false;
	}

	public float getMaxDimension() {
		return Math.max(getDimX(), getDimY());
	}

	public float getMinDimension() {
		return Math.min(getDimX(), getDimY());
	}

	public float getX1() {
		return x1;
	}

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getX2() {
		return x2;
	}

	public void setX2(float x2) {
		this.x2 = x2;
	}

	public float getY1() {
		return y1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}

	public float getY2() {
		return y2;
	}

	public void setY2(float y2) {
		this.y2 = y2;
	}

	@Override
	public String toString() {
		return super.toString() + " x1: " + x1 + " y1: " + y1 + " w: "
				+ getDimX() + " h: " + getDimY();
	}

	public void addRect2D(Rect b) {
		x1 = Math.min(x1, b.getX1());
		y1 = Math.min(y1, b.getY1());
		x2 = Math.max(x2, b.getX2());
		y2 = Math.max(y2, b.getY2());
	}

	public void offset(float offset) {
		x1 -= offset;
		y1 -= offset;
		x2 += offset;
		y2 += offset;
	}

	public Rect getOffset(float offset) {
		return new Rect(x1-offset,y1-offset,x2+offset,y2+offset);
	}

	/**
	 * Moves each side inward by offset, the reverse of getOffset.
	 */
	public Rect getBounds(float offset) {
		return new Rect(getX1() + offset, getY1() + offset, getX2() - offset,
				getY2() - offset);
	}

	public void display(PGraphics g) {
		g.rect(getX1(), getY1(), getDimX(), getDimY());
	}
}
