package obvivo.upcoming;

//face (loop, cycle) of a HE_Halfedge, all loops define a solid face
class HEFace {

	HEdge hEdge;

}
