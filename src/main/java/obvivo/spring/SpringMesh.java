/*
 * Relaxes a mesh by treating each edge as a spring and moving its nodes by summed spring and
 * gravity (or external) displacements. initDynamics must run first, because it sizes the per-edge
 * rest-length and stress arrays and the per-node move buffers. Spring moves are stored by node id
 * but applied by list position, so each node's id must equal its index. Each iteration records
 * edge stress and its range, which the display methods map to hue.
 */
package obvivo.spring;

import obvivo.mesh.Edge;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PGraphics;
import processing.core.PVector;

public class SpringMesh extends Mesh {

	
	public float [] springDesiredLength;
	
	public float [] springStress;

	public PVector [] nodeMove;
	

	public PVector gravity = new PVector(0,0,0);
	
	public float minStress, maxStress;

	/**
	 * Shares the source mesh's lists by reference, so the dynamics move the very Node objects that
	 * mesh holds.
	 */
	public SpringMesh(Mesh mesh ){
		this.edges = mesh.edges;
		this.nodes = mesh.nodes;
		this.faces = mesh.faces;
		
	}

	public SpringMesh(){
		
	}

	public SpringMesh(String file) {
		super (file);
		
	}

	public PVector getGravity(){
		return gravity; 
	}
	
	public void setGravity(PVector gravity){
		this.gravity = gravity; 
	}
	
	
	/**
	 * Rest lengths are the current edge lengths, so an untouched mesh starts with zero stress;
	 * call again after changing the topology.
	 */
	public void initDynamics() {
		springDesiredLength = new float[getNumEdges()];
		springStress = new float[getNumEdges()];
		nodeMove = new PVector[getNumVertices()];
		for (int i = 0; i < nodeMove.length; i++){
			nodeMove[i] = new PVector();
		}
		for (int i = 0; i < getNumEdges(); i++) {
			Edge e = getEdge(i);
			springDesiredLength[i] = e.getLength();
		}

	}

	
	public float[] getSpringDesiredLength() {
		return springDesiredLength;
	}

	
	public void setSpringDesiredLength(float[] springDesiredLength) {
		this.springDesiredLength = springDesiredLength;
	}
	

	
	/**
	 * Runs n iterations, each adding gravity, spring pulls and then moves. Example: an edge with
	 * length 2, rest length 1.5 and force 0.1 gives delta 0.5, so each end moves 0.05 toward the
	 * other.
	 */
	public void doDynamics(int n, float force, boolean tensionOnly) {
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < getNumVertices(); i++) {
				nodeMove[i].add(gravity);
			}
			
			minStress = Float.MAX_VALUE;
			maxStress = Float.NEGATIVE_INFINITY;
			
			for (int i = 0; i < getNumEdges(); i++) {
				Edge e = getEdge(i);
				Node n1 = e.n1;
				Node n2 = e.n2;
				PVector v12p = PVector.sub(e.n2, e.n1);
				float d = v12p.mag();
				float delta = d - springDesiredLength[i];
				minStress = Math.min(delta, minStress);
				maxStress = Math.max(delta, maxStress);
				springStress[i] = delta;
				// With tensionOnly, compressed or exact edges push nothing, like cables, though
				// their stress is still recorded.
				if ((delta > 0) || (!tensionOnly)) {
					v12p.mult(delta * force / d);
					nodeMove[n1.id].add(v12p);
					nodeMove[n2.id].sub(v12p);
				}
			}

			for (int i = 0; i < nodeMove.length; i++) {
				Node node = getVertex(i);
				if (!node.fix) {
					node.add(nodeMove[i]);
				}
				// The buffer is cleared for fixed nodes too, so their forces never carry into the
				// next iteration.
				nodeMove[i].set(0, 0, 0);
			}
		}
	}

	/**
	 * externalForces is read by vertex position and needs at least getNumVertices entries.
	 */
	public void doDynamics(PVector [] externalForces, int n, float force, boolean tensionOnly) {
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < getNumVertices(); i++) {
				nodeMove[i].add(externalForces[i]);
			}
			
			minStress = Float.MAX_VALUE;
			maxStress = Float.NEGATIVE_INFINITY;
			
			for (int i = 0; i < getNumEdges(); i++) {
				Edge e = getEdge(i);
				Node n1 = e.n1;
				Node n2 = e.n2;
				PVector v12p = PVector.sub(e.n2, e.n1);
				float d = v12p.mag();
				float delta = d - springDesiredLength[i];
				minStress = Math.min(delta, minStress);
				maxStress = Math.max(delta, maxStress);
				springStress[i] = delta;
				if ((delta > 0) || (!tensionOnly)) {
					v12p.mult(delta * force / d);
					nodeMove[n1.id].add(v12p);
					nodeMove[n2.id].sub(v12p);
				}
			}

			for (int i = 0; i < nodeMove.length; i++) {
				Node node = getVertex(i);
				if (!node.fix) {
					node.add(nodeMove[i]);
				}
				nodeMove[i].set(0, 0, 0);
			}
		}
	}
	
	
	
	
	public void displayStress(PGraphics g){
		// The floor stops division by zero when all stresses are equal; minStress maps to hue 0
		// and maxStress to hue 255, from the last iteration.
		float dStress = Math.max(maxStress - minStress, Float.MIN_VALUE);
		g.pushStyle();
		g.colorMode(PGraphics.HSB, 255);
		for (int i = 0; i < edges.size(); i++) {
			float stress = springStress[i];
			g.stroke(255 * (stress - minStress) / dStress, 255, 255);
			edges.get(i).display3D(g);
		}
		g.popStyle();
	}

	public void displayStress2D(PGraphics g){
		float dStress = Math.max(maxStress - minStress, Float.MIN_VALUE);
		g.pushStyle();
		g.colorMode(PGraphics.HSB, 255);
		for (int i = 0; i < edges.size(); i++) {
			float stress = springStress[i];
			g.stroke(255 * (stress - minStress) / dStress, 255, 255);
			edges.get(i).display2D(g);
		}		
		g.popStyle();
	}	
	
	
}
