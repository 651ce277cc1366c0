/*
 * Declares read access to a position's three coordinates through x, y and z.
 */
package obvivo.interfaces;

public interface HasPos {

	public float x();

	public float y();
	
	public float z();

}
