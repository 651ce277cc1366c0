/*
 * Declares a type that can return a Box describing its bounds.
 */
package obvivo.interfaces;

import obvivo.primitives.Box;

public interface HasBounds {
	
	public Box getBounds();

}
