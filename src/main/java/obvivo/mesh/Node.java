/*
 * A mesh vertex: a PVector carrying an id, a short tag, a payload and a fixed flag, plus an array
 * of incident edges. Neighbour faces, neighbour nodes and the vertex normal are all found by
 * walking that edge array, which grows only through addEdge.
 */
package obvivo.mesh;

import java.util.ArrayList;
import java.util.Arrays;

import processing.core.PVector;

public class Node extends PVector {
	public int id;
	public short comment;
	public Object data;

	public boolean fix = false;

	// building up the adjacency structure

	public Edge[] edges;

	public Node() {
	}

	/**
	 * Equality compares the three coordinates as exact floats and nothing else; an argument that
	 * is not a PVector throws ClassCastException, and null throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		PVector n2 = (PVector) obj;
		if (x == n2.x && y == n2.y && z == n2.z)
			return true;
		return false;
	}

	/**
	 * copy constructor
	 * 
	 * @param v
	 */

	public Node(PVector v) {
		set(v.x, v.y, v.z);
	}

	public Node(float x, float y, float z) {
		super(x, y, z);
	}

	public Node(float x, float y) {
		super(x, y);
	}

	/**
	 * The copy keeps the coordinates, comment and data but not id, fix or edges, so it starts with
	 * no topology.
	 */
	public Node getCopy() {
		Node copy = new Node(this);
		copy.comment = comment;
		copy.data = data;
		return copy;
	}

	public ArrayList<Face> getFaces() {
		ArrayList<Face> faces = new ArrayList<Face>();
		for (int i = 0; i < getNumEdges(); i++) {
			Edge edge = getEdge(i);
			Face face = edge.getFace(this);
			if (face != null)
				faces.add(face);
		}
		return faces;
	}

	public ArrayList<Node> getNbs() {
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < getNumEdges(); i++) {
			Edge edge = getEdge(i);
			nodes.add(edge.getOtherNode(this));
		}
		return nodes;
	}

	public boolean hasFixedFaces() {
		for (int i = 0; i < getNumEdges(); i++) {
			Edge edge = getEdge(i);
			Face face = edge.getFace(this);
			if (face != null)
				if (face.fix)
					return true;
		}
		return false;
	}

	/**
	 * Face normals are summed without weights and then normalized; a node with no faces yields the
	 * zero vector.
	 */
	public PVector getNormal() {
		PVector normal = new PVector();
		ArrayList<Face> faces = getFaces();
		for (int i = 0; i < faces.size(); i++) {
			Face face = faces.get(i);
			PVector n = face.getNormal();
			normal.add(n);
		}
		normal.normalize();
		return normal;
	}

	// **************************
	// topology management
	// **************************

	public Edge getEdge(Node n) {
		// Matches by reference (==), so a different Node at the same coordinates is not found.
		if (edges == null)
			return null;
		for (int i = 0; i < getNumEdges(); i++) {
			Edge edge = edges[i];
			if (edge.getOtherNode(this) == n)
				return edge;
		}
		return null;
	}

	public int getNumEdges() {
		return edges == null ? 0 : edges.length;
	}

	public Edge getEdge(int i) {
		return edges[i];
	}

	/**
	 * Each call reallocates the array one slot larger, and duplicate edges are not checked.
	 */
	public void addEdge(Edge e) {
		if (edges == null) {
			edges = new Edge[] { e };
			return;
		}
		edges = Arrays.copyOf(edges, edges.length + 1);
		edges[edges.length - 1] = e;
	}

}
