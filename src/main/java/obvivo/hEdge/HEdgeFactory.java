/*
 * Creates half-edges, either with no nodes or running from an origin node to a destination node.
 */
package obvivo.hEdge;

public interface HEdgeFactory {
	public HEdge constructHEdge();
	public HEdge constructHEdge(HENode org,HENode dest);
}
