/*
 * An edge record holding next, sym, its source node and its face.
 */
package obvivo.upcoming;

class HEdge {

	HEdge next;

	HEdge sym;

	// source node
	HENode org;

	HEFace face;

}
