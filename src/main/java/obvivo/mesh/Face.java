/*
 * Holds a polygon as an ordered array of Node vertices, with open fields for data, generation,
 * parent, colour and id. Constructors either keep given Nodes or wrap each PVector in a new Node.
 * Lookups wrap the index modulo the vertex count, while edits swap in a reordered or resized
 * array.
 */
package obvivo.mesh;

import obvivo.abstracts.AbstractFace;

import processing.core.PVector;

public class Face extends AbstractFace{
	
	/**
	 * Array order sets the vertex order that inverse and shift rearrange.
	 */
	public Node[] nodes;
	public Object data;
	public short comment;
	public short generation;
	public Face parent;
	public int col;
	public int id;
	
	public boolean fix = false;
	boolean closed = true;
	
	public Face(){
		nodes = new Node[0];
	}
	
	public Face(int value){
		nodes = new Node[value];
	}
	
	/**
	 * Keeps the passed array itself, so later writes to it are seen by this face.
	 */
	public Face(Node[] _nodes){
		nodes = _nodes;
	}
	
	public Face(PVector[] _nodes){
		nodes = new Node[_nodes.length];
		for(int i=0;i<_nodes.length; i++){
			nodes[i] = new Node(_nodes[i]);
		}
	}
	
	public Face(float x1, float y1 , float x2, float y2){
		// Builds the four rectangle corners in order (x1,y1), (x2,y1), (x2,y2), (x1,y2).
		this(new PVector(x1,y1),new PVector(x2,y1),new PVector(x2,y2),new PVector(x1,y2));
	}
	
	public Face(Node n1, Node n2, Node n3){
		nodes = new Node[]{n1,n2,n3};
	}
		
	public Face(Node n1, Node n2, Node n3, Node n4){
		nodes = new Node[]{n1,n2,n3,n4};
	}
	
	
	
	public Face(PVector n1, PVector n2, PVector n3){
		this(new Node(n1), new Node(n2), new Node(n3));
	}
	
	public Face(PVector n1, PVector n2, PVector n3, PVector n4){
		this(new Node(n1), new Node(n2), new Node(n3),new Node(n4));
	}
	

	@Override
	public Node getVertex(int i) {
		// Index wraps by modulo, so with 4 nodes getVertex(5) returns nodes[1].
		return nodes[i % nodes.length];
	}
	
	@Override
	public int getNumVertices() {
		return nodes.length;
	}
	
	@Override
	public void inverse(){
		// Swaps pairs from both ends toward the middle; with an odd count the centre node stays
		// put.
		for(int i=0;i<nodes.length/2; i++){
			Node temp = nodes[i]; 
			nodes[i] = nodes[nodes.length-i-1];
			nodes[nodes.length-i-1] = temp;
		}
	}
	
	@Override
	public void shift(int shift) {
		Node[] newVertices = new Node[nodes.length];
		for(int i=0; i<nodes.length; i++){
			
			// With 4 nodes and shift 1, slot 0 takes old slot 1 and slot 3 takes old slot 0; a
			// negative sum has the length added once.
			int iOld = i+shift;
			if(iOld < 0){
				iOld = nodes.length + iOld;
			}else if(iOld > nodes.length-1){
				iOld = iOld % nodes.length;
			}
			
			newVertices[i] = nodes[iOld];
		}
		nodes = newVertices;
	}

	@Override
	public Node getNode(int i) {
		return nodes[i % nodes.length];
	}

	@Override
	public void setNode(int i,Node node) {
		nodes[i] = node;
	}

	@Override
	public void addNode(Node node) {
		Node[] newNodes = new Node[getNumVertices()+1];
		System.arraycopy(nodes, 0, newNodes, 0, nodes.length);
		newNodes[newNodes.length-1] = node;
		nodes = newNodes;
	}

	@Override
	public void removeNode(int i) {
		// Copies every node except index i, closing the gap.
		Node[] newNodes = new Node[getNumVertices()-1];
		int index = 0;
		for(int j=0;j<nodes.length; j++){
			if(j != i){
				newNodes[index] = nodes[j];
				index++;
			}
		}
		nodes = newNodes;
	}

	@Override
	public void addNode(PVector v) {
		addNode(new Node(v));
		
	}
	
	public Face getCopy(){
		// The copy shares this face's nodes array, so setNode on either face shows in both.
		Face face = new Face(nodes);
		face.data = data;
		return face;
	}

}
