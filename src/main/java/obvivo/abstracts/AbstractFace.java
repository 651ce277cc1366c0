/*
 * Defines the shared behaviour of mesh faces of three or more nodes, built on abstract node access
 * that subclasses supply (getNode, setNode, addNode, removeNode, shift, inverse). Geometry is
 * derived from getVertex: the normal and area treat a quad as two triangles split along the 0–2
 * diagonal, and curvature compares this normal with the neighbours' normals. Neighbours come from
 * getEdges, which asks each node for the edge to the next node, then from each edge's other face,
 * so vertices must be Node instances already linked by edges. The display methods choose the
 * Processing shape kind from the vertex count.
 */
package obvivo.abstracts;

import obvivo.geom.Geom;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.util.ArrayList;

import processing.core.PGraphics;
import processing.core.PMatrix3D;
import processing.core.PVector;

abstract public class AbstractFace extends AbstractShape{

	public AbstractFace(){
	}

	abstract public Node getNode(int id);

	abstract public void setNode(int id, Node n);

	abstract public void addNode(Node n);

	abstract public void inverse();

	abstract public void shift(int steps);

	abstract public void removeNode(int i);

	/**
	 * Only reports duplicates: when a node id has already been seen it prints the whole face, but
	 * it still adds the id and carries on, so nothing is removed or thrown.
	 */
	public void checkIdenticalIds(){
		ArrayList<Integer> fNodes = new ArrayList<Integer>();
		for (int i = 0; i < getNumVertices(); i++) {
			Integer id = getNode(i).id;
			if(fNodes.contains(id)){
				System.out.println("face");
				for (int j = 0; j < getNumVertices(); j++) {
					System.out.println("f: " + getNode(j));
					System.out.println("fid: " + getNode(j).id);
				}	
			}
			fNodes.add(id);
		}
	}

	//  ------------------------- FUNCTIONS ---------------------------

	public void addNode(PVector v){
		addNode(new Node(v));
	}

	/**
	 * Returns +z when the first triangle is degenerate (NaN z). Quads average the normals of
	 * triangles 0-1-2 and 2-3-0, so e.g. n1 = n2 = (0,0,1) gives (0,0,1).
	 */
	public PVector getNormal() {
		PVector n1 = Geom.normal(getVertex(0), getVertex(1), getVertex(2));
		if(Float.isNaN(n1.z))
			n1 = new PVector(0,0,1);

		if(getNumVertices() == 3)
			return n1;

		PVector n2 = Geom.normal(getVertex(2), getVertex(3), getVertex(0));
		// flip n2 if it points almost opposite to n1
		if(Geom.getAngleBetween(n1, n2) > 3.1315926538133105)
			n2.mult(-1);
		PVector sum =  PVector.add(n1, n2);
		sum.mult(0.5f);
		sum.normalize();

		// A NaN here means n1 and n2 cancelled to a zero sum before normalizing, so +z is returned
		// as a fallback.
		if(Float.isNaN(sum.x)){
			System.out.println("same angle");
			System.out.println("n1" + n1);
			System.out.println("n2" + n2);
			return new PVector(0,0,1);
		}
		return sum;
	}

	public ArrayList<Edge> getEdges() {
		ArrayList<Edge> edges = new ArrayList<Edge>();
		// The modulo wraps the last vertex back to vertex 0, closing the loop; pairs with no
		// stored edge are skipped, so the list can be shorter than the vertex count.
		for (int i = 0; i < getNumVertices(); i++) {
			Node node1 = (Node)getVertex(i); 
			Node node2 = (Node)getVertex( (i+1)%getNumVertices() );  
			Edge edge = node1.getEdge(node2);
			if(edge != null)
				edges.add(edge);
		}
		return edges;
	}

	public ArrayList<Face> getNbFaces(){
		ArrayList<Edge> edges = getEdges();
		ArrayList<Face> faces = new ArrayList<Face>();
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = edges.get(i);
			Face nbFace = (Face)edge.getOtherFace(this);
			// A null other face marks a boundary edge, which adds no neighbour.
			if(nbFace != null){
				faces.add(nbFace);
			}
		}
		return faces;
	}

	/**
	 * Mean distance between this unit normal and each neighbour's normal: 0 for coplanar
	 * neighbours, up to 2 for opposite ones; with no neighbours it is 0/0, i.e. NaN.
	 */
	public float getCurvature(){
		ArrayList<Face> faces = getNbFaces();
		PVector normal = getNormal();
		float sumD = 0;
		for (int i = 0; i < faces.size(); i++) {
			Face nb = faces.get(i);
			PVector cNormal = nb.getNormal();
			float cD = normal.dist(cNormal);
			sumD+= cD;
		}
		return sumD/ (float)faces.size();
	}


	// closest point on the triangle formed by the first three vertices
	public PVector closestPointOnSurface(PVector p){
		PVector a = getVertex(0);
		PVector b = getVertex(1);
		PVector c = getVertex(2);

		PVector ab = PVector.sub(b,a);
		PVector ac = PVector.sub(c,a);
		PVector bc = PVector.sub(c,b);

		//check if closest pt a
		PVector ap = PVector.sub(p,a);
		// snom/sdenom and tnom/tdenom are projections of p onto edge ab and edge ac, measured from
		// each end, so a point whose projections lie behind vertex a on both edges is closest to
		// a.
		float snom =  PVector.dot(ap, ab);
		float sdenom = PVector.dot(PVector.sub(p,b), PVector.sub(a,b));
		float tnom = PVector.dot(PVector.sub(p,a), ac);
		float tdenom =  PVector.dot(PVector.sub(p,c), PVector.sub(a,c));
		if(snom <=0 && tnom <=0 ){
			return a;
		}	

		//check if closest point b
		float unom =  PVector.dot(PVector.sub(p,b), bc);
		float udenom = PVector.dot(PVector.sub(p,c), PVector.sub(b,c));
		if ( sdenom <= 0 && unom <= 0 ) 
			return b;
		// check if closst point c
		if( tdenom <= 0 && udenom <= 0 )
			return c;

		// check if closest point on edge ab
		PVector n = PVector.cross(PVector.sub(b,a), PVector.sub(c,a),null);
		// vc, va and vb are signed areas of the triangles formed by p with each edge, measured
		// along the face normal; a non-positive value means p lies outside that edge.
		float vc = PVector.dot(n, PVector.cross(PVector.sub(a,p),PVector.sub(b,p), null) );
		if ( vc <= 0 && snom >= 0 && sdenom >= 0 ) {
			// snom / (snom + sdenom) is the fractional position of p's projection along ab, in
			// 0..1 here.
			ab.mult(snom / (snom + sdenom));
			ab.add(a);
			return ab;
		}

		// check if closest point on edge bc
		float va = PVector.dot(n, PVector.cross(PVector.sub(b,p),PVector.sub(c,p),null));
		if( va <= 0 && unom >= 0 && udenom >= 0 ) {
			bc.mult(unom / (unom + udenom));
			bc.add(b);
			return bc;
		}

		// check if closest point on edge ca
		float vb = PVector.dot(n, PVector.cross(PVector.sub(c,p),PVector.sub(a,p),null));
		if( vb <= 0 && tnom >= 0 && tdenom >= 0 ) {
			ac.mult(tnom / (tnom + tdenom));
			ac.add(a);
			return ac;
		}

		// p inside
		float u = va / (va + vb + vc);
		float v = vb / (va + vb + vc);
		float w = 1.0f - u - v;

		PVector au = PVector.mult(a, u);
		PVector bv = PVector.mult(b, v);
		PVector cw = PVector.mult(c, w);
		au.add(bv);
		au.add(cw);
		return au;
	}



	// ------------------ Metrics ---------------

	public float getArea(){
		if(getNumVertices() == 3){
			return Geom.getTriangleArea(getVertex(0), getVertex(1), getVertex(2));
		}else{
			return Geom.getTriangleArea(getVertex(0), getVertex(1), getVertex(2)) + Geom.getTriangleArea(getVertex(2), getVertex(3), getVertex(0));
		}
	}

	public float getJaggedness(){
		return getPerimeter()/ getArea();
	}

	public float getHorizontality(){
		PVector normal = getNormal();
		double cL = Math.sqrt(normal.x*normal.x + normal.y*normal.y);
		// Angle between the normal and the xy-plane, taken as absolute: a normal of (0,0,1) gives
		// pi/2, a wall face gives 0.
		return (float)Math.abs(Math.atan2(normal.z,cL));  
	}

	public float getVerticality(){
		PVector normal = getNormal();
		return (float)Math.atan2(normal.y*normal.y, normal.x*normal.x);
	}

	/**
	 * Signed distance of vertex 3 from the plane of vertices 0–2, so triangles always report 0.
	 */
	public float getPlanarity(){
		if (getNumVertices() == 3) {
			return 0;
		} else {
			float d = Geom.getDistanceSignedToPlane(getVertex(0), getVertex(1), getVertex(2), getVertex(3));
			return d;  
		}
	}

	public PMatrix3D getMatrixXY(){

		PMatrix3D rot = new PMatrix3D();
		PVector s = new PVector(0,0,1);
		PVector normal = getNormal();
		// The rotation axis is perpendicular to both +z and the normal, and the angle is the one
		// between them, so rotating by -a turns the face toward the xy-plane.
		PVector r = s.cross(normal);
		float a = (float)Math.acos(s.dot(normal));
		rot.rotate(-a, r.x, r.y, r.z);

		PVector result = new PVector();
		rot.mult(getVertex(0), result);

		PMatrix3D translate = new PMatrix3D();
		// After rotation, vertex 0's z is the face's height; translating by its negative drops the
		// face onto z = 0.
		translate.translate(0,0,-result.z);

		// preApply puts the translation after the rotation, so points are rotated first, then
		// shifted.
		rot.preApply(translate);

		return rot;
	}

	//  ------------------------- DISPLAY ---------------------------

	public void display3D(PGraphics g){
		int nNodes = getNumVertices();	
		if(nNodes == 4){
			g.beginShape(PGraphics.QUADS);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getVertex(i);
				g.vertex(v.x, v.y, v.z);
			}
			g.endShape();
		}else if(nNodes == 3){
			g.beginShape(PGraphics.TRIANGLES);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getVertex(i);
				g.vertex(v.x, v.y, v.z);
			}
			g.endShape();
		}else{
			g.beginShape();
			for (int i = 0; i < nNodes; i++) {
				PVector v = getVertex(i);
				g.vertex(v.x, v.y, v.z);
			}
			// Any other vertex count is drawn as a closed polygon.
			g.endShape(PGraphics.CLOSE);
		}
	}


	public void display2D(PGraphics g){
		int nNodes = getNumVertices();	
		if(nNodes == 4){
			g.beginShape(PGraphics.QUADS);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getVertex(i);
				g.vertex(v.x, v.y);
			}
			g.endShape();
		}else  if(nNodes == 3){
			g.beginShape(PGraphics.TRIANGLES);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getVertex(i);
				g.vertex(v.x, v.y);
			}
			g.endShape();
		}else{	
			g.beginShape();
			for (int i = 0; i < nNodes; i++) {
				PVector v = getVertex(i);
				g.vertex(v.x, v.y);
			}
			g.endShape(PGraphics.CLOSE);
		}
	}

	public void displayInfo(PGraphics g){
		int nNodes = getNumVertices();
		g.textSize(24);
		for (int i = 0; i < nNodes; i++) {
			PVector v = getVertex(i);
			// Labels each vertex with its index, raised by 2 in z.
			g.text(""  + i, v.x, v.y, v.z+2);
		}
	}

	public void getPosition(int i, float[] coords){
		Node n = (Node)getVertex(i);
		coords[0] = n.x;
		coords[1] = n.y;
		coords[2] = n.z;
	}

}
