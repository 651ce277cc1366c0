/*
 * Bundles the edge, face and node arrays that together describe one mesh.
 */
package obvivo.upcoming;

public class HEMesh {

	HEdge [] hEdges;
	
	HEFace [] hEFaces;
	
	HENode [] hENodes;

}
