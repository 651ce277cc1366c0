/*
 * A rectangle that carries an untyped list of objects, which starts empty.
 */
package obvivo.hEdge;

import obvivo.primitives.Rect;

import java.util.ArrayList;

public class Quad extends Rect {

	public ArrayList<Object> objects = new ArrayList<Object>();

	public Quad(float x1, float y1, float x2, float y2) {
		super(x1, y1, x2, y2);

	}

}
