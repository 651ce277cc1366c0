/*
 * Joins two nodes and records up to two bordering faces, one per end: setFace puts a face in f1
 * when given n1 and in f2 when given n2. Callers that pass the node a face starts the edge from
 * keep the two faces of a shared border apart. The coordinate accessors read straight from the
 * nodes, so moving a node moves the edge.
 */
package obvivo.mesh;

import obvivo.abstracts.AbstractLine3D;

import java.util.Vector;

import processing.core.PVector;



public class Edge extends AbstractLine3D{
	
	public Node n1,
				n2;
	
	public Face f1;
	public Face f2;
	
	public int id;
	
	public boolean checked;
	
	public Object data;
	
	public Edge(Node _n1, Node _n2){
		n1 = _n1;
		n2 = _n2;
	}
	public Edge(float x1, float y1, float z1, float x2, float y2, float z2){
		this(new Node(x1,y1,z1), new Node(x2,y2,z2));
	}
	
	/**
	 * Matches by identity, not by coordinates; returns null when the node is neither end.
	 */
	public Node getOtherNode(Node node){
		if(n1 == node)return n2;
		if(n2 == node)return n1;
		return null;
	}
	
	
	
	/**
	 * Given a node that is neither end, only a message is printed and both faces stay as they
	 * were.
	 */
	public void setFace(Node node, Face face){
		if(n1 == node){
			f1 = face;
		}else if(n2 == node){
			f2 = face;
		}else{
			System.out.println("no node");
		}
	}
	
	
	
	public Object getOtherFace(Object face){
		if(face == f1)return f2;
		if(face == f2)return f1;
		return null;
	}
	
	public Face getFace(Node node){
		if(n1 == node){
			return f1;
		}else if(n2 == node){
			return f2;
		}
		return null;
	}
	
	
	@Override
	public PVector getNormal(){
		Vector<PVector> normals = new Vector<PVector>();
		if(f1 != null)normals.add(f1.getNormal());
		if(f2 != null)normals.add(f2.getNormal());
		if(normals.size() == 0)System.out.println("no Faces on Edge");
		PVector normal = new PVector();
		for(int j=0; j<normals.size(); j++){
			PVector n = normals.get(j);
			normal.add(n);
		}
		normal.normalize();
		// A NaN x prints the contributing normals for inspection; both branches return the same
		// vector.
		if( Float.isNaN(normal.x)){
			System.out.println("edge has to faces that have sum 0");
			for(int j=0; j<normals.size(); j++){
				PVector n = normals.get(j);
				System.out.println(n);
			}
			return normal;
		}else{
			return normal;
		}
	}
	
	
	@Override
	public Node getVertex(int i) {
		if(i == 0){
			return n1;
		}else{
			return n2;
		}
	}
	@Override
	public float x1() {
		return n1.x;
	}
	@Override
	public float y1() {
		return n1.y;
	}
	@Override
	public float z1() {
		return n1.z;
	}
	@Override
	public float x2() {
		return n2.x;
	}
	@Override
	public float y2() {
		return n2.y;
	}
	@Override
	public float z2() {
		return n2.z;
	}
	
}
