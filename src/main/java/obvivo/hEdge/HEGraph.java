/*
 * Stores a planar graph as three lists: nodes, half-edges and faces. Edits such as adding,
 * intersecting, fusing, splitting or removing edges rebuild the edge list and then re-link nodes
 * to edges through attach or attachHEdges. The createHEFaces variants rebuild faces by walking the
 * half-edge loops. Ids from rebuildIds equal list indices; construct, removeUnlinkedHEFaces and
 * the OBJ writers depend on that, so the ids must be fresh before those run. The nodes double as
 * the shape's vertices for AbstractShape.
 */
package obvivo.hEdge;

import obvivo.abstracts.AbstractShape;
import obvivo.geom.Geom;
import obvivo.primitives.Rect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import processing.core.PGraphics;
import processing.core.PVector;

/**
 * Owns the node, half-edge and face lists and exposes the nodes as the shape's indexed vertices.
 */
public class HEGraph extends AbstractShape{

	 /**
	  * A node's index here is the id that rebuildIds and the OBJ writers give it; construct and
	  * addHEdge(int,int) look nodes up by that index.
	  */
	 public Vector<HENode> nodes = new Vector<HENode>();
	 /**
	  * The removal methods take out both an edge and its getSym, so either half may be the one
	  * stored here.
	  */
	 public Vector<HEdge> hEdges = new Vector<HEdge>();
	/**
	 * removeUnlinkedHEFaces uses each face's id as an index into a boolean array sized to this
	 * list, so ids must match indices when it runs.
	 */
	public Vector<HEFace> heFaces = new Vector<HEFace>();
	public HEGraph parent;
	public Vector<HEGraph> children;
	/**
	 * Defaults to false. addWallIntersect uses it to choose between createHEFaces and
	 * createHEFacesInner.
	 */
	boolean hasInnerHEFaces;
	
	/**
	 * Faces are drawn before edges, so edges are painted over the face fills; each edge also
	 * prints its index to the console.
	 */
	public void display2D(PGraphics g2d) {
		System.out.println("draw faces");
		for(int i=0;i<heFaces.size();i++) {
			HEFace face=heFaces.get(i);
			face.display2D(g2d);
		}

		System.out.println("draw edges");
		for (int i=0;i<hEdges.size();i++) {
			HEdge wall=hEdges.get(i);
			System.out.println("i"+i);
			wall.display(g2d);
		}
	}
	
	
	/**
	 * Leaves the three lists empty and parent and children null.
	 */
	public HEGraph() {
	}
	
	/**
	 * copies nodes, edges and faces of the original graph
	 * @param original
	 */
	public HEGraph(HEGraph original) {
		construct(original);
	}
	
	/**
	 * copies nodes, edges and faces of the original graph
	 * @param original
	 */
	public void construct(HEGraph original) {
		// Fresh lists are assigned, so anything this graph held before is dropped rather than
		// merged.
		nodes=new Vector<HENode>();
		hEdges=new Vector<HEdge>();
		heFaces=new Vector<HEFace>();
		
		// Makes each original node's id equal its index, so nodes.get(id) below picks the copy
		// that sits at the same position in the new list.
		original.rebuildIds();

		//nodes
		for (int i=0;i<original.nodes.size();i++) {
			HENode node=original.nodes.get(i);
			HENode newNode=new HENode(node);
			nodes.add(newNode);
		}
		
		for(int i=0;i<original.hEdges.size();i++) {
			HEdge wall=original.hEdges.get(i);
			// The copies are new HEdge objects built from the copied endpoints; only connectivity
			// carries over, not the edge objects themselves.
			HENode n1=nodes.get(wall.getOrg().id);
			HENode n2=nodes.get(wall.getDest().id);
			HEdge hEdge=new HEdge(n1,n2);
			hEdge.attach();
			hEdges.add(hEdge);
		}
		
		for(int i=0;i<original.heFaces.size();i++) {
			HEFace face=original.heFaces.get(i);
			HEdge e=face.getHEdge();
			HENode n1=nodes.get(e.getOrg().id);
			HENode n2=nodes.get(e.getDest().id);
			HEFace newFace=new HEFace();
			// Each face is rebuilt from one boundary half-edge, found by looking up the copied
			// origin's edge to the copied destination; this needs the edges copied and attached
			// above.
			newFace.attach(n1.getHEdge(n2));
			heFaces.add(newFace);
		}
	}

	/**
	 * Returns false on the first failure: either a neighbour reached from n fails checkSequence,
	 * or an edge crosses another edge. Every edge is tested against the whole list; the edge
	 * itself shares its endpoint objects and is skipped inside valid(org, dest, walls).
	 */
	public boolean valid(HENode n) {
		//check edge order at the neighbouring nodes
		//check that no edges intersect each other
		Vector<HEdge> edges=n.getHEdges();
		for(int i=0;i<edges.size();i++) {
			HENode nb=edges.get(i).getDest();
			if(!nb.checkSequence()) return false;
		}
		
		for(int i=0;i<hEdges.size();i++) {
			HEdge hEdge=hEdges.get(i);
			if(!valid(hEdge.getOrg(),hEdge.getDest(),hEdges)) return false;
		}
		
		return true;
	}
	
	public HEdge addHEdge(	float x1, float y1, float x2, float y2) {
		// Both endpoints are always new nodes, even when a node already sits at that position, so
		// two calls sharing a point produce unconnected edges.
		HENode n1=addNode(x1, y1);
		HENode n2=addNode(x2, y2);
		HEdge hEdge=new HEdge(n1, n2);
		hEdge.attach();
		hEdges.add(hEdge);
		return hEdge;
	}
	
	public HEdge addHEdge(
			float x1, float y1,
			float x2, float y2,
			float tolerance
			) {
			// An endpoint reuses the first existing node within tolerance, so edges that meet
			// within tolerance share one node.
			HENode n1=addNode(x1, y1,tolerance);
			HENode n2=addNode(x2, y2,tolerance);
		HEdge hEdge=new HEdge(n1, n2);
		hEdge.attach();
		hEdges.add(hEdge);
		return hEdge;
	}
	
	/**
	 * Returns the first node in list order within tolerance (inclusive), not the closest one.
	 * Example: with a node at (0,0) and tolerance 0.5, the point (0.3,0.4) lies exactly 0.5 away
	 * and reuses that node.
	 */
	public HENode addNode( float x1, float y1, float tolerance ){
		for (int i=0;i<nodes.size();i++) {
			HENode node=nodes.get(i);
			if(Geom.distance(node.x,node.y, x1,y1) <= tolerance ) {
				return node;
			}
		}
		HENode newNode=new HENode(x1,y1);
		nodes.add(newNode);
		return newNode;
	}

	public HENode addNode( float x1, float y1){
		HENode newNode=new HENode(x1,y1);
		nodes.add(newNode);
		return newNode;
	}	
	
	/**
	 * The nodes are not added to the nodes list here; the caller must already hold them there for
	 * ids, OBJ output and attachHEdges to see them.
	 */
	public HEdge addHEdge(HENode n1, HENode n2) {
		HEdge hEdge=new HEdge(n1, n2);
		hEdge.attach();
		hEdges.add(hEdge);
		return hEdge;
	}

	public HEdge addHEdge(int n1, int n2) {
		// Indices are positions in nodes. An index out of range throws
		// ArrayIndexOutOfBoundsException from Vector.get.
		return addHEdge(nodes.get(n1), nodes.get(n2));
	}
	
	/**
	 * Every node strictly within tol of node is merged into node. The first one is replaced in
	 * place, the rest are removed, and node is appended if none was near. Edge ends within tol are
	 * then moved onto node, and attachHEdges relinks everything. Example: nodes at (0,0) and
	 * (0.1,0), node at (0.05,0), tol 0.1: (0,0) is replaced and (0.1,0) is removed.
	 */
	public void replaceNode(HENode node,float tol) {
		boolean inside=false;
		for(int i=0;i<nodes.size();i++) {
			HENode cNode=nodes.get(i);
			if(Geom.distance(cNode.x, cNode.y, node.x, node.y)<tol) {
				// The decrement makes the next pass read the element that shifted into slot i
				// after the removal.
				if(inside) nodes.remove(i--);
				else nodes.set(i, node);
				inside=true;
			}
		}
		if(!inside) nodes.add(node);

		for (int i=0;i<hEdges.size();i++) {
			HEdge hEdge=hEdges.get(i);
			if(Geom.distance(hEdge.x1(), hEdge.y1(), node.x, node.y)<tol) {
				hEdge.setOrg(node);
			}
			if(Geom.distance(hEdge.x2(), hEdge.y2(), node.x, node.y)<tol) {
				hEdge.setDest(node);
			}
		}
		attachHEdges();
	}
	
	/**
	 * check if more than one point of the existing points of the wall are inside
	 * tol defines blur of check, also which distance is of interest
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param tolerance
	 * @return
	 */
	public boolean contains2DWhatIsThis(float x1, float y1,float x2, float y2,
			float tolerance) {
		// Every node within tolerance of either end adds a hit, and a single node near both ends
		// counts twice. Any total above one returns true. Example: one node near each end gives 2
		// hits, which is true; a single node near only one end gives false.
		int hits=0;
		for(int i=0;i<nodes.size();i++) {
			HENode p=nodes.get(i);
			if(Geom.distance(p.x, p.y, x1, y1)<tolerance) hits++;
			if(Geom.distance(p.x, p.y, x2, y2)<tolerance) hits++;
		}
		
		if(hits>1) return true;
		else return false;
	}
	
	/**
	 * returns the first of the given nodes within tolerance of the position, or null
	 * @param x1
	 * @param y1
	 * @param nodes
	 * @param tolerance
	 * @return
	 */
	public HENode containsNode2D(
			float x1, float y1, Vector<HENode> nodes,
			float tolerance) {
		// The parameter nodes shadows the field, so only the given list is searched. The tolerance
		// is inclusive.
		for(int i=0;i<nodes.size();i++) {
			HENode node=nodes.get(i);
			if(Geom.distance(node.x, node.y, x1, y1)<=tolerance) return node;
		}
		return null;
	}
	
	public Rect getBounds2D() {
		// The Rect grows by each node's x and y. An empty graph returns the Rect just as
		// constructed.
		Rect b2d=new Rect();
		for(int i=0;i<nodes.size();i++) {
			HENode n=nodes.get(i);
			b2d.addPos2D(n.x, n.y);
		}
		return b2d;
	}
	
	public void attach() {
		// Unlike attachHEdges, this does not clear the nodes' edge lists first.
		for(int i=0;i<hEdges.size();i++) {
			HEdge hEdge=hEdges.get(i);
			hEdge.attach();
		}
	}
	
	
	/**
	 * keeps only the faces that are referenced by an edge
	 */
	public void removeUnlinkedHEFaces() {
		// Refreshes ids so that face.id indexes inside[]. Every half-edge that names a face marks
		// it and becomes that face's hEdge, with the last such edge in list order winning. Kept
		// faces stay in their original order.
		rebuildIds();
		boolean inside[]=new boolean[heFaces.size()];

		for(int i=0;i<hEdges.size();i++) {
			HEdge w=hEdges.get(i);
			if(w.getFace()!=null) {
				HEFace face=(HEFace)w.getFace();
				if(face!=null) {
				inside[face.id]=true;
				face.hEdge=w;
				}
			}
			if(w.getSym().getFace()!=null) {
				HEFace face=(HEFace)w.getSym().getFace();
				if(face!=null) {
				inside[face.id]=true;
				face.hEdge=w.getSym();
				}
			}
		}
		Vector<HEFace> newHEFaces=new Vector<>();
		for(int i=0;i<inside.length;i++) {
			if(inside[i]) newHEFaces.add(heFaces.get(i));
		}
		heFaces=newHEFaces;
	}
	
	
	/**
	 * creates faces and attaches negative inner faces as inner rings of the containing positive faces
	 */
	public void createHEFacesInner() {
		
		// Unlike createHEFaces, face references on the half-edges are not cleared first. Existing
		// faces drop their inner rings and re-attach, faces left unreferenced are dropped, and
		// every half-edge still without a face starts a new one.
		for(int i=0;i<heFaces.size();i++) {
			HEFace face=heFaces.get(i);
			face.innerRings.clear();
			face.attach();
		}
		removeUnlinkedHEFaces();
		
		for(int i=0;i<hEdges.size();i++) {
			HEdge hEdge=hEdges.get(i);
			if(hEdge.getFace()==null) {
				addHEFace(hEdge);
			}
			if(hEdge.getSym().getFace()==null) {
				addHEFace(hEdge.getSym());
			}
		}
	

		Vector<HEFace> negativeHEFaces=new Vector<>();
		Vector<HEFace> positiveHEFaces=new Vector<>();
		for(int i=0;i<heFaces.size();i++) {
			HEFace heFace=heFaces.get(i);
			float cArea= heFace.getArea2D();
			// Faces whose getArea2D is at most 0.05, including every negative value, count as
			// negative rings.
			if(cArea<=0.05) negativeHEFaces.add(heFace);
			else positiveHEFaces.add(heFace);
		}
		
		Vector<HEFace> negativeInnerHEFaces=new Vector<>();
		Vector<HEFace> negativeOuterHEFaces=new Vector<>();
		
		// A negative ring is inner when the origin of its hEdge lies inside another negative ring;
		// otherwise it counts as outer and is removed below.
		for(int i=0;i<negativeHEFaces.size();i++) {
			HEFace negFace=negativeHEFaces.get(i);
			boolean isInside=false;
			//check if inside
			for(int j=0;j<negativeHEFaces.size();j++) {
				HEFace other=negativeHEFaces.get(j);
				if(negFace != other){
					if(other.contains(negFace.getHEdge().x1(), negFace.getHEdge().y1())) {
						negativeInnerHEFaces.add(negFace);
						isInside=true;
						break;
					}
				}
			}
			if(!isInside) negativeOuterHEFaces.add(negFace);
		}

		negativeHEFaces=negativeInnerHEFaces;
		
		for(int i=0;i<negativeOuterHEFaces.size();i++) {
			HEFace negFace=negativeOuterHEFaces.get(i);
			removeHEFace(negFace);
		}
		
		// Each inner ring is tied to every positive face that contains its first origin: the
		// ring's edges are set to that face and the ring is added to its innerRings. The loop does
		// not break, so the last containing face ends up as outerFace.
		for(int i=0;i<negativeHEFaces.size();i++) {
			HEFace negFace=negativeHEFaces.get(i);
			
			//find outer HEFace inside which the negativeFace is 
			PVector pt=negFace.getHEdge().getOrg();
			
			for(int j=0;j<positiveHEFaces.size();j++) {
				HEFace posFace=positiveHEFaces.get(j);
				if(posFace.contains(pt.x,pt.y)) {
					
					//edges of the inner ring point to the outer face
					negFace.getHEdge().setFaceToAll(posFace);
					
					//the outer face knows its inner ring
					posFace.innerRings.add(negFace.getHEdge());
					negFace.outerFace=posFace;
				}
			}
		}
	}

	/**
	 * creates faces for all edges without a face
	 * does not remove negative faces
	 */
	public void createHEFacesPur() {
		
		// Both halves of every edge lose their face first, so existing faces are re-attached from
		// scratch, unreferenced ones are dropped, and new faces are made for leftover half-edges.
		// No area sorting follows.
		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			hE.setFace(null);
			hE.getSym().setFace(null);
		}
		
		for(int i=0;i<heFaces.size();i++) {
			HEFace face=heFaces.get(i);
			face.attach();
		}
		removeUnlinkedHEFaces();
		
		for(int i=0;i<hEdges.size();i++) {
			HEdge hEdge=hEdges.get(i);
			if(hEdge.getFace()==null) {
				addHEFace(hEdge);
			}
			if(hEdge.getSym().getFace()==null) {
				addHEFace(hEdge.getSym());
			}
		}
	}
	
	
	/**
	 * creates faces for all edges, removes outer negative faces
	 * and connects inner negative faces to their outer face with an invisible wall
	 */
	public void createHEFaces() {
		
		// Runs the same rebuild as createHEFacesPur, then sorts rings by area using a threshold of
		// 0.0001.
		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			hE.setFace(null);
			hE.getSym().setFace(null);
		}
		
		for(int i=0;i<heFaces.size();i++) {
			HEFace face=heFaces.get(i);
			face.attach();
		}
		removeUnlinkedHEFaces();
		
		for(int i=0;i<hEdges.size();i++) {
			HEdge hEdge=hEdges.get(i);
			if(hEdge.getFace()==null) {
				addHEFace(hEdge);
			}
			if(hEdge.getSym().getFace()==null) {
				addHEFace(hEdge.getSym());
			}
		}
		

		Vector<HEFace> negativeHEFaces=new Vector<>();
		Vector<HEFace> positiveHEFaces=new Vector<>();
		for(int i=0;i<heFaces.size();i++) {
			HEFace heFace=heFaces.get(i);
			float cArea= heFace.getArea2D();
			if(cArea<=0.0001) negativeHEFaces.add(heFace);
			else positiveHEFaces.add(heFace);
		}
		System.out.println("negativeHEFaces: "+negativeHEFaces.size());
		
		Vector<HEFace> negativeInnerHEFaces=new Vector<>();
		Vector<HEFace> negativeOuterHEFaces=new Vector<>();
		
		// This is the same inner/outer test as in createHEFacesInner: the test point is the ring's
		// first origin, checked against the other negative rings.
		for(int i=0;i<negativeHEFaces.size();i++) {
			HEFace negFace=negativeHEFaces.get(i);
			boolean isInside=false;
			//check if inside
			for(int j=0;j<negativeHEFaces.size();j++) {
				HEFace other=negativeHEFaces.get(j);
				if(negFace != other){
					if(other.contains(negFace.getHEdge().x1(), negFace.getHEdge().y1())) {
						negativeInnerHEFaces.add(negFace);
						isInside=true;
						break;
					}
				}
			}
			if(!isInside) {
				negativeOuterHEFaces.add(negFace);
			}
		}

		negativeHEFaces=negativeInnerHEFaces;
		
		for(int i=0;i<negativeOuterHEFaces.size();i++) {
			HEFace negFace=negativeOuterHEFaces.get(i);
			removeHEFace(negFace);
		}
		
		// negativeHEFaces now refers to negativeInnerHEFaces. An inner ring with no containing
		// positive face stays in heFaces unchanged.
		for(int i=0;i<negativeHEFaces.size();i++) {
			HEFace negFace=negativeHEFaces.get(i);
			
			//find outer HEFace inside which the negativeFace is 
			PVector pt=negFace.getHEdge().getOrg();
			
			for(int j=0;j<positiveHEFaces.size();j++) {
				HEFace posFace=positiveHEFaces.get(j);
				if(posFace.contains(pt.x,pt.y)) {
					// Removing negFace from the list being looped over shifts later entries down
					// by one. The i-- below keeps the loop at the same index, and setting j with
					// break ends the search for a host face.
					heFaces.remove(negFace);
					negativeHEFaces.remove(negFace);
					negFace.detach();
					makeInvisibleWall(negFace, posFace);
					i--;
					
					j=positiveHEFaces.size();
					break;
				}
			}
		}
	}
	
	/**
	 * Walks the inner loop with getNext from inner.hEdge and keeps the origin with the greatest y;
	 * on a tie the first one found wins.
	 */
	public void makeInvisibleWall(HEFace inner,HEFace outer) {
		//find highest point of Inner face
		HENode highestPt=null;
		HEdge hEdge=inner.hEdge;
		do {
			if(highestPt==null || hEdge.y1()>highestPt.y) highestPt=hEdge.getOrg();
			hEdge=hEdge.getNext();
		}while(hEdge!=inner.hEdge);

		//find closest point of Outer face
		HENode closestPt=null;
		hEdge=outer.hEdge;
		float minDist=100000;
		do {
			// The first outer origin is taken unconditionally and sets minDist. A later origin
			// replaces it only if it lies above highestPt in y and is strictly closer; dist is
			// PVector.dist, so z counts. Example: highest inner (0,5), outer origins (0,0),
			// (1,10), (0,8): (0,0) gives 5, (1,10) gives about 5.10 and is not closer, so (0,8) at
			// 3 wins.
			if(closestPt==null 
					|| (hEdge.y1()>highestPt.y && highestPt.dist(hEdge.getOrg())<minDist)) {
				minDist=highestPt.dist(hEdge.getOrg());
				closestPt=hEdge.getOrg();
			}
			hEdge=hEdge.getNext();
		}while(hEdge!=outer.hEdge);
		
		// Both faces are detached. The new edge from the inner top to the chosen outer node is
		// stored and attached, and outer is re-attached starting from that edge; inner is not put
		// back in heFaces.
		inner.detach();
		outer.detach();
		HEdge wall=new HEdge(highestPt, closestPt);
		wall.attach();
		hEdges.add(wall);
		outer.attach(wall);
		
	 	
	}
	
	
	
	
	
	/**
	 * detach the face and remove it from heFaces
	 * @param heFace
	 */
	public void removeHEFace(HEFace heFace) {
		// Detaches before removing, so the edges stop naming the face before it leaves the list.
		heFace.detach();
		heFaces.remove(heFace);
	}

	
	/**
	 * remove wall from hedges and nodes, recreate heFaces
	 * todo: connect only the affected faces for efficiency
	 * @param wall
	 */
	public void removeWallupdateFaces(HEdge wall) {
		// Rebuilds every face, not just those next to the wall.
		removeWall(wall);
		createHEFaces();
	}

	/**
	 * remove wall from hedges and nodes
	 * @param wall
	 */
	public void removeWall(HEdge wall) {
		// The endpoints are read before detach. A node is removed once its hEdges list is empty
		// after the detach.
		HENode n1=wall.getOrg();
		HENode n2=wall.getDest();
		wall.detach();
		hEdges.remove(wall);
		hEdges.remove(wall.getSym());

		if(n1.hEdges.size()==0) nodes.remove(n1);
		if(n2.hEdges.size()==0) nodes.remove(n2);
	}

	/**
	 * remove nodes without edges
	 */
	public void removeEmptyNodes() {
		// Keeps node order, so ids from a later rebuildIds shift for the nodes after a removed
		// one.
		Vector<HENode> newNodes=new Vector<>();
		for(int i=0;i<nodes.size();i++) {
			HENode n=nodes.get(i);
			if(n.hEdges.size()>0) newNodes.add(n);
		}
		nodes=newNodes;
	}
	
	/**
	 * remove node and its edges, recreate heFaces
	 * @param node
	 */
	public void removeNode(HENode node) {
		// Loops over a copy of node.hEdges, so changes that detach makes to that list do not
		// disturb the loop.
		for(HEdge hEdge : new Vector<HEdge>(node.hEdges)) {
			hEdges.remove(hEdge);
			hEdges.remove(hEdge.getSym());
			hEdge.detach();
		}
		nodes.remove(node);
		createHEFaces();
	}
	
	public HEFace addHEFace(HEdge hEdge) {
		// The face joins heFaces before attach walks the loop from hEdge.
		HEFace heFace=new HEFace(); 
		heFaces.add(heFace);
		heFace.attach(hEdge);
		return heFace;
	}

	/**
	 * removes edges shorter than minL
	 * @param minL
	 */
	public void removeShortHEdges(float minL) {
		// j-- re-reads the slot that a removal shifted into. Nodes and faces are left unchanged.
		for(int j=0; j<hEdges.size();j++) {
			HEdge w=hEdges.get(j);
			if(w.getLength()<minL) {
				hEdges.remove(w);
				hEdges.remove(w.getSym());
				w.detach();
				j--;
			}
		}
	}
	
	/**
	 * An identical object matches first; otherwise the first node within tol (strict) in list
	 * order is returned.
	 */
	public static HENode contains(Vector<HENode> nodes,HENode n,float tol) {
		for(int i=0;i<nodes.size();i++) {
			HENode node=nodes.get(i);
			if(node ==n ) return n;
			if(equalPosition(node, n, tol)) return node;
		}
		return null;
	}
	
	
	
	/**
	 * this one sorts nodes while ignoring the z-coordinate!
	 * a point with different height will be identified herewith as identical
	 * @param minL
	 */
	public void fuseCloseNodes2(float minL) {
		// nodes sorted by position, a node close to one in the map is taken as that one
		TreeMap<SortNode, HENode> map = new TreeMap<>();
		// Keys are SortNode copies ordered by descending x and then descending y. The first
		// endpoint found with no earlier node within minL becomes the representative for its area.
		Vector<HEdge> newHedges=new Vector<HEdge>();
		
		// first add the node originally to a node list
		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			
			HENode n1=hE.getOrg();
			SortNode sn=new SortNode(n1,minL);
			HENode nSim1=getSimilarNode(map, n1, minL);
			if(nSim1==null) {
				map.put(sn, n1);
				nSim1=n1;
			}
			
			HENode n2=hE.getDest();
			sn=new SortNode(n2,minL);
			HENode nSim2=getSimilarNode(map, n2, minL);
			if(nSim2==null) {
				map.put(sn, n2);
				nSim2=n2;
			}
			
			// Every edge is detached and re-pointed at representatives. Later nodes take the place
			// of the earlier one only through the map, never in reverse.
			hE.detach();
			hE.setOrg(nSim1);
			hE.setDest(nSim2);
		}
		
		//remove wrongly connected hEdges
		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			// Edges that collapsed onto one node, or that are no longer than minL, are dropped;
			// the rest are re-attached.
			if(hE.getOrg()!=hE.getDest() && hE.getLength()>minL) {
				hE.attach();
				newHedges.add(hE);
			}
		}
		hEdges=newHedges;
		
		// fill the original node list
		nodes = new Vector<>(map.values());
	}
	
	// the node in the map within minL of n: only the keys within minL in x are looked at
	HENode getSimilarNode(TreeMap<SortNode, HENode> map, HENode n, float minL) {
		// Because keys sort by descending x, from (x+minL, +MAX) and to (x-minL, -MAX) bracket
		// exactly the keys with x in [x-minL, x+minL]. The first key strictly within minL is
		// returned, which is the largest x, not the closest. Example: n at (5,0) with minL 1 scans
		// keys with x from 6 down to 4.
		SortNode from=new SortNode(new HENode(n.x+minL, Float.MAX_VALUE), minL);
		SortNode to=new SortNode(new HENode(n.x-minL, -Float.MAX_VALUE), minL);
		for(Map.Entry<SortNode, HENode> e : map.subMap(from, true, to, true).entrySet()) {
			if(e.getKey().dist(n.x, n.y)<minL) return e.getValue();
		}
		return null;
	}
	
	/**
	 * Each round splits every edge at the first node, in list order, within minL of its segment
	 * that is not one of its ends. The two new halves form the next round, and the loop ends when
	 * a round splits nothing.
	 */
	public void fuseCloseNodes(float minL) {
		System.out.println("fuseCloseNodes");
		
		System.out.println("hEdges.size: "+hEdges.size());
		Vector<HEdge> nextWalls=new Vector<HEdge>(hEdges);
		while(nextWalls.size()>0) {
			Vector<HEdge> candidates=new Vector<HEdge>();
			for(int j=0;j<nextWalls.size();j++) {
				HEdge w=nextWalls.get(j);
				for(int jj=0;jj<nodes.size();jj++) {
					HENode n=nodes.get(jj);
					if(n!=w.getOrg() && n!=w.getDest()) {
						if(w.distToSeg2D(n.x, n.y)<minL) {
							// The replaced edge is removed but not detached; attachHEdges below
							// clears every node's edge list and re-attaches only what remains.
							hEdges.remove(w);
							hEdges.remove(w.getSym());
							HEdge w1=new HEdge(w.getOrg(),n);
							HEdge w2=new HEdge(n, w.getDest());
							hEdges.add(w1);
							hEdges.add(w2);
							//remove old and add new
							candidates.add(w1);
							candidates.add(w2);
							// Setting jj ends the node scan, so an edge is split at most once per
							// round.
							jj=nodes.size();
						}
					}
				}
			}
			nextWalls=candidates;
		}
		attachHEdges();
		
		System.out.println("fuseCloseNodes end");
	}
	
	
	/**
	 * Only x and y count; z is ignored.
	 */
	public static float dist2D(HENode n1,HENode n2) {
		float dX=n1.x-n2.x;
		float dY=n1.y-n2.y;
		return (float)Math.sqrt(dX*dX+dY*dY);
	}
	
	public static boolean equalPosition(HENode n1,HENode n2, float tol) {
		// The tolerance is strict: a distance equal to tol does not count as equal.
		if(dist2D(n1, n2)<tol) return true;
		return false;
	}
	
	public static boolean equalPosition(HENode n1,HENode n2) {
		return equalPosition(n1, n2,1e-07f);
	}

	
	/**
	 * Only prints. Each pair is compared in both orientations, and zero-length edges are reported;
	 * nothing is changed.
	 */
	public void findduplicateEdges() {
		for(int j=0;j<hEdges.size()-1;j++) {
			HEdge w1=hEdges.get(j);
			for(int jj=j+1;jj<hEdges.size();jj++) {	
				HEdge w2=hEdges.get(jj);
				if(equalPosition(w1.getOrg(), w2.getOrg()) && equalPosition(w1.getDest(), w2.getDest())) {
					System.out.println("the same");
					if(equalPosition(w1.getOrg(), w1.getDest())) {
						System.out.println("no length");
						System.out.println(w1.getOrg().dist(w1.getDest()));
					}
					if(equalPosition(w2.getOrg(), w2.getDest())) {
						System.out.println("no length");
					}
				}
				if(equalPosition(w1.getDest(), w2.getOrg()) && equalPosition(w1.getOrg(), w2.getDest())) {
					System.out.println("the same");
					if(equalPosition(w1.getOrg(), w1.getDest())) {
						System.out.println("no length");
					}
					if(equalPosition(w2.getOrg(), w2.getDest())) {
						System.out.println("no length");
					}
				}
			}
		}
	}
	
	/**
	 * Every edge is detached and unmarked first. Then, for each node in turn, each unmarked edge
	 * whose segment passes within tol of that node (and does not end there) is marked and replaced
	 * by two new edges through the node. The loop bound is re-read every pass, so the new halves
	 * can be split again by later nodes.
	 */
	public void findPointsOnSegments(float tol) {
		
		for(int j=0;j<hEdges.size();j++) {
			HEdge hEdge=hEdges.get(j);
			hEdge.checked=false;
			hEdge.detach();
		}
		
		
		for(int i=0;i<nodes.size();i++) {
			HENode n1=nodes.get(i);
			for(int j=0;j<hEdges.size();j++) {	
				HEdge w1=hEdges.get(j);
				if(!w1.checked && w1.getOrg()!=n1 && w1.getDest()!=n1) {
					if(w1.distToSeg2D(n1.x,n1.y)<tol) {
						w1.checked=true;
						HEdge hEdge1=new HEdge(w1.getOrg(),n1);
						HEdge hEdge2=new HEdge(n1, w1.getDest());
						hEdges.add(hEdge1);
						hEdges.add(hEdge2);
					}
				}
			}
		}
		
		// Only unmarked edges survive, and they are attached again.
		Vector<HEdge> newHedges=new Vector<HEdge>();
		for(int j=0;j<hEdges.size();j++) {
			HEdge w1=hEdges.get(j);
			if(!w1.checked) {
				newHedges.add(w1);
				w1.attach();
			}
		}
		hEdges=newHedges;
	}
	
	/**
	 * Short edges only trigger a warning here, while intersect removes them. A crossing always
	 * creates a new node, even where one already exists.
	 */
	public void intersectPure() {

		for(int j=0;j<hEdges.size();j++) {
			HEdge w=hEdges.get(j);
			w.checked=false;
		}

		//give a warning when short edges are present
		for(int j=0; j<hEdges.size();j++) {
			HEdge w1=hEdges.get(j);
			if(w1.getLength()<1e-06f) {
				System.out.println("Edge too short:" + w1 );
			}
		}
		
		
		//find all intersections between walls
		for(int j=0;j<hEdges.size()-1;j++) {
			HEdge w1=hEdges.get(j);
			for(int jj=j+1;jj<hEdges.size();jj++) {	
				HEdge w2=hEdges.get(jj);
				// Marked edges are skipped, so an edge is split at most once per pass. Pairs that
				// share an endpoint object are not tested, so edges touching at a common node are
				// never split there.
				if((!w1.checked && !w2.checked)) {
					if(w1.getOrg()!=w2.getOrg() && w1.getOrg() !=w2.getDest()) {
						if(w1.getDest()!=w2.getOrg() && w1.getDest()!=w2.getDest()) {
							PVector p=w1.segmentSegmentIntersection(w2);
							if(p!=null) {
								// Example: two segments crossing at one point give 1 new node and
								// 4 new edges appended to the list; the two originals are marked
								// and dropped below.
								HENode n = new HENode(p.x, p.y);
								nodes.add(n);
								w1.checked=true;
								w2.checked=true;
								HEdge w11=new HEdge(w1.getOrg(),n);
								hEdges.add(w11);
								HEdge w12=new HEdge(n, w1.getDest());
								hEdges.add(w12);
								HEdge w21=new HEdge(w2.getOrg(),n);
								hEdges.add(w21);
								HEdge w22=new HEdge(n, w2.getDest());
								hEdges.add(w22);
							}
						}
					}
				}
			}
		}
		
		Vector<HEdge> newWalls=new Vector<HEdge>();
		for(int j=0;j<hEdges.size();j++) {
			HEdge wall=hEdges.get(j);
			if(!wall.checked) {
				newWalls.add(wall);
			}
		}
		
		
	    //cleaning nodes
		for(int j=0;j<nodes.size();j++) {
			HENode node=nodes.get(j);
			node.hEdges.clear();
		}
		
		// cleaning walls
		hEdges=newWalls;
		for(int j=0;j<hEdges.size();j++) {
			HEdge hEdge=hEdges.get(j);
			hEdge.attach();
		}
	}
	
	
	
	/**
	 * Edges shorter than 0.01 are removed first. Edges are then split at nearby nodes, as in
	 * fuseCloseNodes with 0.01, and crossings are split as in intersectPure; the nodes are
	 * re-linked at the end.
	 */
	public void intersect() {
		for(int j=0;j<hEdges.size();j++) {
			HEdge w=hEdges.get(j);
			w.checked=false;
		}
		System.out.println("checked");
		

		System.out.println("hEdges.size: "+hEdges.size());
		
		// removed short edges
		for(int j=0; j<hEdges.size();j++) {
			HEdge w=hEdges.get(j);
			if(w.getLength()<0.01f) {
				hEdges.remove(w);
				hEdges.remove(w.getSym());
				w.detach();
				j--;
			}
		}
		System.out.println("removed");
		System.out.println("hEdges.size: "+hEdges.size());
		
		
		//refine nodes to walls
		Vector<HEdge> nextWalls=new Vector<HEdge>(hEdges);
		while(nextWalls.size()>0) {
			Vector<HEdge> candidates=new Vector<HEdge>();
			for(int j=0;j<nextWalls.size();j++) {
				HEdge w=nextWalls.get(j);
				for(int jj=0;jj<nodes.size();jj++) {
					HENode n=nodes.get(jj);
					if(n!=w.getOrg() && n!=w.getDest()) {
						if(w.distToSeg2D(n.x, n.y)<0.01f) {
							hEdges.remove(w);
							hEdges.remove(w.getSym());
							HEdge w1=new HEdge(w.getOrg(),n);
							HEdge w2=new HEdge(n, w.getDest());
							hEdges.add(w1);
							hEdges.add(w2);
							//remove old and add new
							candidates.add(w1);
							candidates.add(w2);
							jj=nodes.size();
						}
					}
				}
			}
			nextWalls=candidates;
		}
		
		System.out.println("hEdges.size: "+hEdges.size());
		
		//find all intersections between walls
		for(int j=0;j<hEdges.size()-1;j++) {
			HEdge w1=hEdges.get(j);
			for(int jj=j+1;jj<hEdges.size();jj++) {	
				HEdge w2=hEdges.get(jj);
				if((!w1.checked && !w2.checked)) {
					if(w1.getOrg()!=w2.getOrg() && w1.getOrg() !=w2.getDest()) {
						if(w1.getDest()!=w2.getOrg() && w1.getDest()!=w2.getDest()) {
							PVector p=w1.segmentSegmentIntersection(w2);
							if(p!=null) {
								HENode n = new HENode(p.x, p.y);
								nodes.add(n);
								w1.checked=true;
								w2.checked=true;
								HEdge w11=new HEdge(w1.getOrg(),n);
								hEdges.add(w11);
								HEdge w12=new HEdge(n, w1.getDest());
								hEdges.add(w12);
								HEdge w21=new HEdge(w2.getOrg(),n);
								hEdges.add(w21);
								HEdge w22=new HEdge(n, w2.getDest());
								hEdges.add(w22);
							}
						}
					}
				}
			}
		}
		
		Vector<HEdge> newWalls=new Vector<HEdge>();
		for(int j=0;j<hEdges.size();j++) {
			HEdge wall=hEdges.get(j);
			if(!wall.checked) {
				newWalls.add(wall);
			}
		}
		hEdges=newWalls;
		attachHEdges();
	}
	
	// links the nodes anew to the edges in hEdges only, as intersectPure does
	void attachHEdges() {
		for(int j=0;j<nodes.size();j++) {
			nodes.get(j).hEdges.clear();
		}
		for(int j=0;j<hEdges.size();j++) {
			hEdges.get(j).attach();
		}
	}
	
	/**
	 * add a point to a wall
	 * Check for points before.
	 * 
	 * @param wall
	 * @param node
	 */
	public HEdge splitWall(HEdge wall, HENode node) {
		// split's result is stored, but node is not added to nodes; the caller must add it, as
		// addWallIntersect does.
		HEdge hEdge=wall.split(node);
		hEdges.add(hEdge);
		return hEdge;
	}
	
	/**
	 * Works on one half of each symmetric pair: checked marks a pair once either half is kept.
	 */
	public void splitGraphWithLineVertical(float x) {
		ArrayList<HENode> newNodes = new ArrayList<>();

		for (int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			hE.checked=false;
			hE.getSym().checked=false;
		}
		//keep only one half edge of each pair
		Vector<HEdge> newHedges=new Vector<HEdge>();

		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			if(!hE.checked){
				newHedges.add(hE);
				hE.checked=true;
				hE.getSym().checked=true;
			}
		}
		hEdges=newHedges;
		
		for (int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			hE.checked=false;
			hE.getSym().checked=false;
		}
		
		float tol= 0.000001f;
		newHedges=new Vector<HEdge>();
		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			boolean sharedPoint=false;
			HENode n=hE.getOrg();
			// Edge ends within 1e-6 of the line are collected as nodes on the line, and an edge
			// with such an end is never split.
			if(Math.abs(hE.x1()-x)<=tol) {
				sharedPoint=true;
				if(!newNodes.contains(n)) newNodes.add(n);
			}
			n=hE.getDest();
			if(Math.abs(hE.x2()-x)<=tol) {
				sharedPoint=true;
				if(!newNodes.contains(n)) newNodes.add(n);
			}
			if(!hE.checked && !sharedPoint) {
					float x1=hE.getOrg().x;
					float y1=hE.getOrg().y;
					float x2=hE.getDest().x;
					float y2=hE.getDest().y;
					// The ends are ordered by x so that t grows from the left end. Example: edge
					// (4,8)-(0,0) and line x=1 become x1=0, x2=4, t=0.25, y=2.
					if(x1>x2) {
						float t=x2;
						x2=x1;
						x1=t;
						t=y2;
						y2=y1;
						y1=t;
					}
					
					// Only strict crossings are split; a vertical edge lying on the line falls
					// under the tolerance branch above.
					if(x>x1 && x < x2) {
						
						float t=(x-x1)/(x2-x1);
						PVector p = new PVector(x,y1+t*(y2-y1));
						
						HENode intersection = addNode(p.x,p.y);
						newNodes.add(intersection);
						
						HENode a=hE.getOrg();
						HENode b=hE.getDest();
						
						hE.checked=true;
						hE.getSym().checked=true;
						// The crossed edge is detached and replaced by two attached edges through
						// the new node; the new node is appended to nodes by addNode.
						hE.detach();
						// replace the edge by two edges through the intersection
						HEdge newHE1 = new HEdge(a,intersection);
						HEdge newHE2 = new HEdge(intersection,b);
						newHE1.attach();
						newHE2.attach();
						newHedges.add(newHE1);
						newHedges.add(newHE2);
					}
				}
		}
		
		// The unsplit edges follow the split halves in the new list.
		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			if(!hE.checked) {
				newHedges.add(hE);
			}
		}		
		hEdges=newHedges;
		
		Rect bds=getBounds2D();
		// Sorting by distance to a point on the line one unit past bds.y1 orders the collected
		// nodes along the line. Consecutive nodes that are not already neighbours are then joined.
		// Faces are not rebuilt.
		DistanceComparator dc = new DistanceComparator(new PVector(x,bds.y1-1));
		Collections.sort(newNodes, dc);
		
		for(int i=0;i<newNodes.size()-1;i++) {
			HENode n1=newNodes.get(i);
			HENode n2=newNodes.get(i+1);
			if(!n1.isNb(n2)) {
				HEdge newHE1=addHEdge(n1, n2);
				if(newHE1.getLength()<tol) {
					System.out.println("scandal Vertical");
					System.out.println("newHE1: "+newHE1);
				}
			}
		}
		
		
	}
	
	/**
	 * Faces are built first so that each face's boundary can be walked after splitting. Every edge
	 * crossed by the infinite line is split at a new node flagged fix.
	 */
	public void split(float x1,float y1, float x2,float y2) {
		ArrayList<HEdge> newHedges = new ArrayList<>();
		
		for(int i=0;i<nodes.size();i++) {
			HENode n=nodes.get(i);
			n.fix=false;
		}
		
		
		createHEFaces();
		System.out.println("HEFaces before"+heFaces.size());
		
		
		for(int i=0;i<hEdges.size();i++) {
			HEdge hE=hEdges.get(i);
			PVector p = hE.segmentLineIntersection(x1, y1, x2, y2);
			if(p!=null) {
				HENode n = addNode(p.x,p.y);
				n.fix=true;
				
				HEdge newHE = hE.split(n);
				
				newHedges.add(newHE);
			}
		}
		
		// The new edges are added only after the loop, so halves created in this pass are not
		// intersected again.
		hEdges.addAll(newHedges);
		//connect new nodes per face in a line
		System.out.println("HEFaces after"+heFaces.size());
		for(int i=0;i<heFaces.size();i++) {
		 HEFace face=heFaces.get(i);
		 HEdge hE=face.hEdge;
		 HENode n1=null;
		 HENode n2=null;
		 do{
			 // n1 is the first fixed origin on the face boundary, and n2 ends as the last fixed
			 // origin. Faces with at least two are cut by joining those two; a third fixed node in
			 // between is skipped.
			 if(hE.getOrg().fix) {if(n1==null) n1=hE.getOrg();else n2=hE.getOrg();}
			 hE=hE.getNext();
		 }while(hE!=face.getHEdge());
		 
		 if(n1!=null && n2 != null) {
			 addHEdge(n1,n2);
		 }
		}
		 // All faces are discarded and rebuilt from the edges, including the cut edges.
		 heFaces.clear();
		 createHEFaces();
	}
	
	/**
	 * Copies x and y when created, so moving the node later does not change its place in the
	 * TreeMap.
	 */
	class SortNode implements Comparable{
	    
	    float x;
	    float y;

	    float tol;
	    
	    SortNode(HENode node,float tol){
	    	this.x=node.x;
	    	this.y=node.y;
	    	this.tol=tol;
	    }
	    
	    float dist(float cx,float cy) {
			float dX=x-cx;
			float dY=y-cy;
			return (float) Math.sqrt(dX*dX+dY*dY);
	    }

		@Override
		public int compareTo(Object o) {
			SortNode node=(SortNode)o;
			// The other node is compared against this one, which gives descending order. Equal x
			// and y compare as 0, so the TreeMap treats such nodes as the same key.
			int r=Float.compare(node.x, x);
			if(r!=0) return r;
			r=Float.compare(node.y, y);
			if(r!=0) return r;
			
			return r;
		}

	}
	
	public void rebuildIds() {
		//Build Indexes
		//nodes
		for (int i=0;i<nodes.size();i++) nodes.get(i).id=i;
		
		//walls
		for (int i=0;i<hEdges.size();i++) {
			// A sym gets the negative index, so for index 0 the edge and its sym both get id 0.
			hEdges.get(i).id=i;
			hEdges.get(i).getSym().id=-i;
		}
		  
		//faces
		for(int i=0;i<heFaces.size();i++) {
			heFaces.get(i).id=i;
		}
	}
	
	/**
	 * Compares squared distances, which keeps the same order without a square root. Returns null
	 * for an empty graph, and on ties the first node wins.
	 */
	public HENode getClosestNode2D(float x,float y) {
		HENode closest = null;
		float minD=Float.MAX_VALUE;
		for(int i=0;i<nodes.size();i++) {
			HENode n=nodes.get(i);
			float cD = Geom.distanceSqr(n.x, n.y, x, y);
			if(closest==null || cD<minD) {
				minD=cD;
				closest=n;
			}
		}
		return closest; 
	}
	
	/**
	 * Uses squared segment distances. Returns null when there are no edges, and on ties the first
	 * edge wins.
	 */
	public HEdge getClosestWall2D(float x,float y) {
		HEdge closest = null;
		float minD=Float.MAX_VALUE;
		for(int i=0;i<hEdges.size();i++) {
			HEdge wall=hEdges.get(i);
			float cD =wall.distToSeg2DSqr(x,y);
			if(closest==null || cD<minD) {
				minD=cD;
				closest=wall;
			}
		}
		return closest; 
	}

	
	public HEFace getContainingHEFace2D(float x,float y ) {
		// Returns the first face in list order whose contains test passes, or null.
		for(int i=0;i<heFaces.size();i++) {
			HEFace heFace=heFaces.get(i);
			if(heFace.contains(x,y)) return heFace;
		}
		return null;
	}
	
	/**
	 * The probe edge is neither attached nor stored. Edges sharing an endpoint object are skipped,
	 * but a separate node at the same position is not, so any crossing the intersection routine
	 * reports there returns false.
	 */
	public boolean valid(HENode node1,HENode node2,Vector<HEdge> walls) {
		HEdge wall= new HEdge(node1,node2);
		for(int jj=0;jj<walls.size();jj++) {	
			HEdge w2 = walls.get(jj);
			if(wall.getOrg()!=w2.getOrg() && wall.getOrg() !=w2.getDest()) {
				if(wall.getDest()!=w2.getOrg() && wall.getDest()!=w2.getDest()) {
					PVector p=wall.segmentSegmentIntersection(w2);
					if(p!=null) {
						return false;
					}
				}
			}
		}
		return true;
	}
		
	public Vector<HEdge> addWallIntersect( HENode node1 , HENode node2) {
		Vector<HEdge> newWalls = new Vector<HEdge>();	
		
		// An existing neighbour link returns an empty list and changes nothing.
		if(node1.isNb(node2)) return newWalls;
		HEdge wall= new HEdge(node1,node2);
		
		for(int j=0;j<hEdges.size();j++) {
			HEdge w=hEdges.get(j);
			w.checked=false;
		}

		// Crossings are keyed by distance from node1, so they come out in order along the new
		// wall. Two crossings at the same distance share a key, and the later one replaces the
		// earlier.
		TreeMap<Float,HENode> tm = new TreeMap<Float,HENode>();
				   
		//remember which crossings were created
		for(int jj=0;jj<hEdges.size();jj++) {	
			HEdge w2 = hEdges.get(jj);
			if(!w2.checked) {
				if(wall.getOrg()!=w2.getOrg() && wall.getOrg() !=w2.getDest()) {
					if(wall.getDest()!=w2.getOrg() && wall.getDest()!=w2.getDest()) {
						PVector p=wall.segmentSegmentIntersection(w2);
						if(p!=null) {
							HENode n = new HENode(p.x,p.y);
							tm.put(wall.getOrg().dist(n),n);
							
							// The crossed edge is split at the new node, and both halves are
							// marked so neither is tested again in this call.
							HEdge newW = splitWall(w2, n);
							newW.checked=true;
							w2.checked=true;
							nodes.add(n);
						}
					}
				}
			}
		}
		Vector<HENode> newNodes = new Vector<HENode>();
		for (Float elem : tm.keySet()) {
			HENode s = tm.get(elem);
			newNodes.add(s);
		}
		
		// Chains node1, the crossings and node2 into consecutive edges. Example: wall (0,0)-(10,0)
		// crossing at x=7 and then x=3 gives (0,0)-(3,0), (3,0)-(7,0), (7,0)-(10,0).
		if(newNodes.size()>0){
			HEdge newWall = new HEdge(wall.getOrg(),newNodes.get(0));
			newWalls.add(newWall);
			hEdges.add(newWall);
		}
		
		for(int i=0;i<newNodes.size()-1;i++) {
			 HENode n1=newNodes.get(i);
			 HENode n2=newNodes.get(i+1);
			 HEdge newWall=new HEdge(n1,n2);
			 newWalls.add(newWall);
			 hEdges.add(newWall);
		}
		
		if(newNodes.size()>0){
			HEdge newWall=new HEdge(newNodes.lastElement(),wall.getDest());
			newWalls.add(newWall);
			hEdges.add(newWall);
		}else{
			hEdges.add(wall);
			newWalls.add(wall);
		}
		
		// Every edge is attached, not only the new ones, and node lists are not cleared first.
		for(int j=0;j<hEdges.size();j++) {
			HEdge w=hEdges.get(j);
			w.attach();
		}
		
		if(!hasInnerHEFaces) {
			createHEFaces();
		}else{
			createHEFacesInner();
		}
		
		return newWalls;
	}
	
	@Override
	public int getNumVertices() {
		// Vertex i is nodes.get(i), so vertex indices follow list order.
		return nodes.size();
	}

	@Override
	public void getPosition(int i, float[] coords) {
		HENode n=nodes.get(i);
		coords[0]=n.x;
		coords[1]=n.y;
		coords[2]=n.z;
	}

	@Override
	public void setPosition(int i, float x, float y, float z) {
		nodes.get(i).set(x, y,z);
	}
	

	
	@Override
	public <T extends PVector> T getVertex(int i) {
		// The cast is unchecked; a T that HENode does not satisfy fails with ClassCastException at
		// the caller.
		return (T)nodes.get(i);
	}

	public void display3D(PGraphics g) {
		// Draws the same 2D view.
		display2D(g);
	}

	
	
	public void exportOBJ(String file){
		FileWriter fw;
		try {
			fw = new FileWriter(file);
			BufferedWriter bw=new BufferedWriter(fw);
			
			for (int i=0;i<nodes.size();i++) {
				HENode n = nodes.get(i);
				// Ids are reset to list indices so that face lines can use the 1-based vertex
				// numbers that OBJ expects.
				n.id=i;
				bw.write("v "+n.x+" "+n.y+" "+n.z);
				bw.newLine();
			}
			
			for (int i=0;i<heFaces.size();i++) {
				HEFace f = heFaces.get(i);
				HEdge hE = f.getHEdge();
				String faceString="f";
				// Each face lists the origins met by walking getNext from its hEdge.
				do {
					faceString=faceString+" "+(1+hE.getOrg().id);
					hE=hE.getNext();
				}while(hE!=f.getHEdge());
				bw.write(faceString);
				bw.newLine();
			}

			bw.flush();
			bw.close();
			System.out.println("OBJ exported: " + file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * loads vertices ("v") and edges ("e") from an OBJ-like file
	 * @param file
	 */
	public void loadOBJEdges(String file) {
		// The graph is cleared first. Text after # is dropped. "v" lines read only x and y, so z
		// stays at HENode's default.
		nodes.clear();
		hEdges.clear();
		heFaces.clear();
		DataInputStream in = null;
		BufferedReader br = null;
		try{
			FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null){
			  	String comm[]= strLine.split("#");
			  	if(comm.length>0){
			  		String meshData=comm[0];
					String[] data = meshData.split(" ");
					if (meshData.startsWith("v ")){
						float x=Float.valueOf(data[1]);
						float y=Float.valueOf(data[2]);
						
						nodes.add(new HENode(x,y));
					}else if(meshData.startsWith("e ")){
						// OBJ indices are 1-based, so "e 1 2" joins nodes.get(0) and nodes.get(1).
						// An edge line must come after the vertex lines it names.
						int id1=Integer.valueOf(data[1])-1;
						int id2=Integer.valueOf(data[2])-1;
						
						addHEdge(id1,id2);
					}
				}
			}
			br.close();
			in.close();
		}catch (Exception e){
		  // Any exception stops reading and is printed, leaving the graph as far as it was loaded;
		  // no faces are built.
		  System.out.println("Error: " + e.getMessage());
		}	
	}
	
	/**
	 * Writes the nodes and then one "e" line per stored half-edge, with 1-based ids; loadOBJEdges
	 * reads this format back.
	 */
	public void saveOBJEdges(String file) {
		FileWriter fw;
		try {
			fw = new FileWriter(file);
			BufferedWriter bw=new BufferedWriter(fw);
			
			for (int i=0;i<nodes.size();i++) {
				HENode n = nodes.get(i);
				n.id=i;
				bw.write("v "+n.x+" "+n.y+" "+n.z);
				bw.newLine();
			}
			
			for (int i=0;i<hEdges.size();i++) {
				HEdge hE = hEdges.get(i);
				String edgeString="e"+" "+(1+hE.getOrg().id)+ " "+(1+hE.getDest().id);
				bw.write(edgeString);
				bw.newLine();
			}

			bw.flush();
			bw.close();
			System.out.println("OBJ exported: " + file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
}
