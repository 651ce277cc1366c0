/*
 * Orders half-edges by ascending angle, then by the z of the destination node, then by squared
 * length; it returns 0 only when all three are equal.
 */
package obvivo.hEdge;

import java.util.Comparator;

public class HEdgeAngleComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		HEdge h1 = (HEdge) o1;
		HEdge h2 = (HEdge) o2;
		double angle1 = h1.getAngle();
		double angle2 = h2.getAngle();
		if (angle1 > angle2) {
			return 1;
		} else if (angle1 < angle2) {
			return -1;
		} else {
			if (h1.getDest().z > h2.getDest().z) {
				return 1;
			} else if (h1.getDest().z < h2.getDest().z) {
				return -1;
			} else {

				// Squared length gives the same order as true length without taking a square root.
				double l1 = h1.getLengthSqr();

				double l2 = h2.getLengthSqr();

				if (l1 > l2) {
					return 1;
				} else if (l1 < l2) {
					return -1;
				} else {
					return 0;
				}
			}
		}

	}
}
