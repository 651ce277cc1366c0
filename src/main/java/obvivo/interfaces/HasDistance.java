/*
 * Declares a type that returns a distance value for point x, y, z.
 */
package obvivo.interfaces;

public interface HasDistance {
	
	public float dist(float x, float y, float z);
	
}
