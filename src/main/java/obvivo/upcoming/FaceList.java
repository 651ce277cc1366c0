/*
 * Holds a polygon face as an ordered list of Node references and performs the face operations by
 * list edits: reversing the winding, rotating the start vertex, and setting, adding or removing
 * nodes. Constructors taking PVectors wrap each one in a new Node, while those taking Nodes share
 * the given objects. getCopy makes a new list that holds the same nodes and data.
 */
package obvivo.upcoming;

import obvivo.abstracts.AbstractFace;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.Collections;

import processing.core.PVector;

public class FaceList  extends AbstractFace{

	public ArrayList<Node> nodes = new ArrayList<Node>();

	public Object data;			/* Pointer to associated data. */
	public short comment;		/* Bit-encoded marks. */
	public int id;				/* Id number (must be set by user). */
	
	public boolean fix = false;

	boolean closed = true;
	
	public FaceList() {
		
	}

	public FaceList(int i) {
		this.nodes = new ArrayList<Node>(i);		
	}

	/**
	 * Keeps the passed list itself, so later edits to that list also change this face.
	 */
	public FaceList(ArrayList<Node> nodes) {
		this.nodes = nodes;
	}

	public FaceList(Node[] nodes) {
		this.nodes = new ArrayList<Node>();
		for (int i = 0; i < nodes.length; i++) {
			this.nodes.add(nodes[i]);
		}
	}

	public FaceList(PVector[] nodes) {
		this.nodes = new ArrayList<Node>();
		for (int i = 0; i < nodes.length; i++) {
			this.nodes.add(new Node(nodes[i]));
		}
	}

	
	/**
	 * Builds an axis-aligned rectangle at z 0 with corners in the order (x1,y1), (x2,y1), (x2,y2),
	 * (x1,y2).
	 */
	public FaceList(float x1, float y1, float x2, float y2) {
		this(new PVector(x1, y1), new PVector(x2, y1), 
				new PVector(x2, y2), new PVector(x1, y2));
	}
	

	public FaceList(Node n1, Node n2, Node n3) {
		this.nodes = new ArrayList<Node>();
		nodes.add(n1);
		nodes.add(n2);
		nodes.add(n3);
	}

	public FaceList(Node n1, Node n2, Node n3, Node n4) {
		this.nodes = new ArrayList<Node>();
		nodes.add(n1);
		nodes.add(n2);
		nodes.add(n3);
		nodes.add(n4);
	}

	public FaceList(PVector n1, PVector n2, PVector n3) {
		this(new  Node(n1), new  Node(n2), new  Node(n3));
	}
	
	public FaceList(PVector n1, PVector n2, PVector n3, PVector n4) {
		this(new  Node(n1), new  Node(n2), new  Node(n3), new  Node(n4));
	}	
	
	@Override
	public int getNumVertices() {
		return nodes.size();
	}
	
	@Override
	public void inverse() {
		Collections.reverse(nodes);
	}

	/**
	 * New position i takes old node i+shift, wrapped around. With [A,B,C,D], shift 1 gives
	 * [B,C,D,A] and shift -1 gives [D,A,B,C].
	 */
	@Override
	public void shift(int shift) {
		ArrayList<Node> newNodes = new ArrayList<Node>(this.nodes);
		int l = getNumVertices();
		for (int i = 0; i < l; i++) {
			int iOld = i + shift;
			if (iOld < 0) {
				iOld = getNumVertices() + iOld;
			} else if (iOld > l - 1) {
				iOld = iOld % l;
			}
			newNodes.set(i, getNode(iOld));
		}
		this.nodes = newNodes;
	}

	/**
	 * id, comment and fix are not carried into the copy.
	 */
	public FaceList getCopy(){
		FaceList face = new FaceList(new ArrayList<Node>(this.nodes));
		face.data = data;
		return face;		
	}

	@Override
	public void setNode(int id, Node n) {
		this.nodes.set(id, n);
	}

	@Override
	public void addNode(Node n) {
		nodes.add(n);
	}

	//need to updte the ids of the rest of the nodes

	@Override
	public void removeNode(int id) {
		this.nodes.remove(id);
	}

	@Override
	public Node getNode(int id) {
		return nodes.get(id);
	}
	
	/**
	 * The cast is unchecked, so a T that does not match the stored node type fails with
	 * ClassCastException at the caller.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends PVector> T getVertex(int i) {
		return (T) nodes.get(i);
	}
	
}
