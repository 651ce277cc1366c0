/*
 * A PVector position that also keeps a reference to one edge.
 */
package obvivo.upcoming;

import processing.core.PVector;

class HENode extends PVector{
	
	HEdge hEdge;


}
