/*
 * Orders PVectors by increasing distance from a fixed point, so sorting with it puts the nearest
 * first.
 */
package obvivo.hEdge;

import java.util.Comparator;

import processing.core.PVector;

public class DistanceComparator implements Comparator {
	PVector p;
	public DistanceComparator(PVector p){
		this.p=p;
	}
	public int compare(Object o1, Object o2) {
		PVector p1= (PVector) o1; 
		PVector p2= (PVector)o2;
		float d1= p.dist(p1);
		float d2=p.dist(p2);
		// Equal distances return 0, so a stable sort keeps their input order.
		if(d1>d2) {
			return 1;
		}else if (d1<d2) {
			return -1;
		}
		return 0;
	}

}
