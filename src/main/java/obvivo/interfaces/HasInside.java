/*
 * Declares a point test on x, y, z that returns true when inside.
 */
package obvivo.interfaces;

public interface HasInside {

	public boolean isInside(float x, float y, float z);
}
