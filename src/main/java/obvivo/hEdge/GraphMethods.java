/*
 * Static passes that clean up an HEGraph: fusing nearby nodes, splitting edges at nodes that lie
 * on them and where they cross, building faces, then pruning edges by their face sides and
 * trimming dead-end chains. Each geometric pass builds its own QuadGrid over the graph bounds,
 * padded by 0.01 plus the tolerance, and queries only the cells around a point or a box. In the
 * splitting and pruning passes, an edge's checked flag marks it for discard. These passes end by
 * swapping in new hEdges or nodes vectors and re-attaching the edges they keep.
 */
package obvivo.hEdge;

import obvivo.primitives.Rect;

import java.util.Vector;

import processing.core.PVector;

public class GraphMethods {

	float tolCloseNode=.0001f;
	float tolCloseSegment=.0001f;

	
	 
	 public void closeGaps() {
		 
	 }
	/**
	 * Scans the cells covering the square of half-width tol around (cx, cy); the upper index plus
	 * one serves as an exclusive bound. It keeps the node with the smallest dist2D and returns it
	 * only if that distance is strictly below tol. Otherwise, including when the cells are empty,
	 * it returns null.
	 */
	public static HENode graphGetNode(QuadGrid grid,float cx, float cy, float tol) {
		int ix1=grid.getXInt(cx-tol);
		int ix2=grid.getXInt(cx+tol)+1;
		int iy1=grid.getYInt(cy-tol);
		int iy2=grid.getYInt(cy+tol)+1;
		float d;
		float closest=0;
		HENode n,closestNode=null;
		
		for(int x=ix1;x<ix2;x++) {
			for(int y=iy1;y<iy2;y++) {
				Quad q=grid.quads[x][y];
				for(int ii=0;ii<q.objects.size();ii++) {
					n=(HENode)q.objects.get(ii);
					d=n.dist2D(cx,cy);
					if(closestNode==null || d<closest) {
						closestNode =n;
						closest=d;
					}
				}
			}
		}
		
		if(closestNode!=null){
		if(closest<tol) {
			return closestNode;
		}
		}
		
		return null; 
	}
	
	/**
	 * Maps every edge endpoint onto the first node already registered within minL of it, so nodes
	 * closer than minL collapse into one. The grid starts empty and fills only with these
	 * representatives, so the first node seen in a cluster wins, and graph.nodes becomes just the
	 * representatives.
	 */
	public static void graphFuseCloseNodes(HEGraph graph,float minL) {
		
		HEdge hE;
		Vector<HEdge> hEdges=graph.hEdges;
		HENode nSim1,nSim2,n1,n2;
		Vector<HENode> nodes= new Vector<HENode> ();
		Vector<HEdge> newHedges= new Vector<HEdge> ();
		
			Rect r=graph.getBounds2D();
		
			// The padding of 0.01 plus minL keeps the minL search window around any point inside
			// the bounds within the grid's range.
			QuadGrid grid=new QuadGrid(r.x1-0.01f-minL,r.y1-0.01f-minL,r.x2+0.01f+minL,r.y2+0.01f+minL,10);
		
	
		
		for(int i=0;i<hEdges.size();i++) {
			 
			 hE=hEdges.get(i);
			 
			 n1=hE.getOrg();
			 nSim1=graphGetNode(grid,hE.x1(),hE.y1(),minL);
			 if(nSim1==null) {
				 grid.addObject(n1.x,n1.y,n1);
				 nodes.add(n1);
				 nSim1=n1;
			 }
			 
			 n2=hE.getDest();
			 nSim2=graphGetNode(grid,hE.x2(),hE.y2(),minL);
			 if(nSim2==null) {
				 grid.addObject(n2.x,n2.y,n2);
				 nodes.add(n2);
				 nSim2=n2;
			 }
			 
			 // The edge is detached before its endpoints change, so it leaves its old nodes. It is
			 // attached again only in the second loop, if it survives.
			 hE.detach();
			 
			 hE.setOrg(nSim1);
			 hE.setDest(nSim2);
			 
		}
		
		
		 
		for(int i=0;i<hEdges.size();i++) {
			hE=hEdges.get(i);
			 
			 // Edges whose two endpoints fused into one node are dropped, as are edges for which
			 // isNb already holds between the endpoints. Each kept edge is attached before the
			 // next test, so which duplicate survives depends on list order.
			 if(hE.getOrg()!=hE.getDest()) {
				 
				 if(!hE.getOrg().isNb(hE.getDest())) {
					  
					 hE.attach();
					 
					 newHedges.add(hE);
				 }
			 }else {
				 System.out.println("fuse same");
			 }
		}
		
		graph.hEdges=newHedges;
		graph.nodes=nodes;
		
	}

	
	/**
	 * Splits each edge at any graph node lying within tol of its interior rather than at its ends,
	 * so those nodes become shared endpoints.
	 */
	public static void graphPointsOnSegments(HEGraph graph,float tol) {
		System.out.println("hedges size start: "+graph.hEdges.size());
		Vector<HEdge> hEdges=graph.hEdges;
		
		HEdge hEdge;
		for(int j=0;j<hEdges.size();j++) {
			hEdge=hEdges.get(j);
			hEdge.checked=false;
			hEdge.detach();
		}
		
			 
				
		Rect r=graph.getBounds2D();
		
		QuadGrid grid=new QuadGrid(r.x1-0.01f-tol,r.y1-0.01f-tol,r.x2+0.01f+tol,r.y2+0.01f+tol,10);
		
		
		for(int j=0;j<hEdges.size();j++) {
			 HEdge w=hEdges.get(j);
			grid.addObject(w.getBounds2D(),w);
		}
		
		
		int ix1,ix2,iy1,iy2;
		Quad q;
		
		
		
		for(int i=0;i< graph.nodes.size();i++) {
			
			HENode n1=graph.nodes.get(i);
			
			
			
			
			ix1=grid.getXInt(n1.x-tol);
			ix2=grid.getXInt(n1.x+tol)+1;
			
			iy1=grid.getYInt(n1.y-tol);
			iy2=grid.getYInt(n1.y+tol)+1;
			
			HEdge w1;
			float t;
			
			
			for(int x=ix1;x<ix2;x++) {
				for(int y=iy1;y<iy2;y++) {
					q=grid.quads[x][y];
					for(int jj=0;jj<q.objects.size();jj++) {
						
						w1=(HEdge)q.objects.get(jj);
						
						
							
							// Skips edges that are already split and edges incident to n1, which
							// lie at distance zero from it.
							if(!w1.checked) {
							if( (w1.getOrg()!=n1 && w1.getDest()!=n1) ) {
							if(w1.distToSeg2D(n1.x,n1.y)<tol) {
								
									
									t=w1.distToSeg2DT(n1.x,n1.y);
									
									// node lies strictly inside the segment: split it in two
									if(t>0 && t<1) {
										w1.checked=true;
										HEdge hEdge1,hEdge2;
										
										hEdge1=new HEdge(w1.getOrg(),n1);
										hEdge2=new HEdge(n1,w1.getDest());
										
										// The halves go into both the list and the grid, so a
										// later node lying on one half splits it again. The
										// original edge, now marked checked, is dropped below.
										hEdges.add(hEdge1);
										hEdges.add(hEdge2);
										
										grid.addObject(hEdge1.getBounds2D(),hEdge1);
										grid.addObject(hEdge2.getBounds2D(),hEdge2);
									}
								
							}
							}
						}
					}
				}
			}
		}
			 
			
			
			
			 
			for(int i=0;i< graph.nodes.size();i++) {
				HENode n1=graph.nodes.get(i);
				n1.hEdges.clear();
			}
			 
			 Vector<HEdge> newHedges=new Vector<HEdge>();
			 HEdge hE;
			 
			 // Only unchecked edges are kept. Each kept edge is attached before the next isNb
			 // test, so a later edge between the same nodes can be refused.
			 for(int j=0;j<hEdges.size();j++) {
				 
				 hE=hEdges.get(j);
				 if(!hE.checked) {
					 
					 if(!hE.getOrg().isNb(hE.getDest())) {
						 newHedges.add(hE);
						 hE.attach();
					 }
				 }
			 }
			 
			 
			 graph.hEdges=newHedges;
			 
			 
			 
			 
			
		
	}

	
	/**
	 * Rebuilds faces from scratch: both sides of every edge lose their face, then addHEFace is
	 * called only for sides that are still without a face after the earlier calls.
	 */
	public static void createFacesPur(HEGraph graph) {

		graph.heFaces.clear();
		
		for(int i=0;i<graph.hEdges.size();i++) {
			HEdge hE=graph.hEdges.get(i);
			hE.setFace(null);
			hE.getSym().setFace(null);
		}

		for(int i=0;i<graph.hEdges.size();i++) {
			HEdge hEdge=graph.hEdges.get(i);
			if(hEdge.getFace()==null) {
				graph.addHEFace(hEdge);
			}
			if(hEdge.getSym().getFace()==null) {
				graph.addHEFace(hEdge.getSym());
			}
		}
	}
	
	/**
	 * Splits pairs of edges that cross and share no endpoint at their intersection, snapping the
	 * intersection to an endpoint within tol. Example: (0,0)-(2,0) and (1,-1)-(1,1) meet at (1,0),
	 * far from all four ends. A new node is added there, and each edge is replaced by two halves.
	 */
	public static void graphIntersectSegments(HEGraph graph,float tol) {

		Rect r=graph.getBounds2D();

		QuadGrid grid=new QuadGrid(r.x1-0.01f-tol,r.y1-0.01f-tol,r.x2+0.01f+tol,r.y2+0.01f+tol,10);


		Vector<HEdge> hEdges= graph.hEdges;
		for(int j=0;j<hEdges.size();j++) {
			HEdge w=hEdges.get(j);
			Rect rec=w.getBounds2D();

			grid.addObject(rec.x1,rec.y1,rec.x2,rec.y2,w);

			w.checked=false;
		}

		HENode n;
		int ix1,ix2,iy1,iy2;
		Quad q;
		Rect rec;

		// hEdges grows inside this loop, so the new pieces are themselves tested against the rest.
		// Pieces that share the new node are skipped against each other by the endpoint checks.
		for(int j=0;j<hEdges.size();j++) {
			HEdge w1=hEdges.get(j);

			if(j % 10000==0)
				System.out.println(""+j+"/"+hEdges.size());

			rec=w1.getBounds2D();


			ix1=grid.getXInt(rec.x1-tol);
			ix2=grid.getXInt(rec.x2+tol)+1;

			iy1=grid.getYInt(rec.y1-tol);
			iy2=grid.getYInt(rec.y2+tol)+1;

			HEdge w2;
			PVector p;

			for(int x=ix1;x<ix2;x++) {
				for(int y=iy1;y<iy2;y++) {
					q=grid.quads[x][y];
					for(int jj=0;jj<q.objects.size();jj++) {

						w2=(HEdge)q.objects.get(jj);

						if(!w1.checked && !w2.checked) {
						if(w1!=w2) {

							if(w1.getOrg()!=w2.getOrg()) {
							if(w1.getOrg()!=w2.getDest()) {
							if(w1.getDest()!=w2.getOrg()) {
							if(w1.getDest()!=w2.getDest()) {


								p=w1.segmentSegmentIntersection(w2);

								if(p!=null) {

									// snap the intersection to an existing endpoint if close enough
									n=new HENode(p.x,p.y);
									HENode cut=n;

									// These tests run in sequence against the current n, so a
									// later match replaces an earlier one. Only a point that was
									// not snapped becomes a new graph node.
									if(n.dist(w1.getOrg())<tol) {
										n=w1.getOrg();
									}
									if(n.dist(w1.getDest())<tol) {
										n=w1.getDest();
									}
									if(n.dist(w2.getOrg())<tol) {
										n=w2.getOrg();
									}
									if(n.dist(w2.getDest())<tol) {
										n=w2.getDest();
									}

									if(n==cut) graph.nodes.add(n);

									w1.checked=true;
									w2.checked=true;



									HEdge w11;
									HEdge w12;
									HEdge w21;
									HEdge w22;

									// An edge is cut only when n differs from both of its ends.
									// When n snapped to one of its ends, its checked flag is reset
									// and it stays whole.
									if(w1.getOrg()!=n){
										if(w1.getDest()!=n) {
											w11=new HEdge(w1.getOrg(),n);
											hEdges.add(w11);

											grid.addObject(w11.getBounds2D(),w11);
										}else {
											w1.checked=false;
										}
									}
									if(w1.getDest()!=n)  {
										if(w1.getOrg()!=n) {
											w12=new HEdge(n,w1.getDest());
											hEdges.add(w12);

											grid.addObject(w12.getBounds2D(),w12);
										}else {
											w1.checked=false;
										}
									}


									if(w2.getOrg()!=n) {
										if(w2.getDest()!=n) {
											w21=new HEdge(w2.getOrg(),n);
											hEdges.add(w21);

											grid.addObject(w21.getBounds2D(),w21);
										}else {
											w2.checked=false;
										}
									}
									if(w2.getDest()!=n) {
										if(w2.getOrg()!=n) {
											w22=new HEdge(n,w2.getDest());
											hEdges.add(w22);

											grid.addObject(w22.getBounds2D(),w22);
										}else {
											w2.checked=false;
										}
									}
								}
							}
							}
							}
							}


						}

						}
					}
				}
			}

		}


		// The survivors are the unchecked edges. Every node's edge list is cleared, and only the
		// survivors are attached again.
		Vector<HEdge> newWalls= new Vector<HEdge>();

		HEdge wall;
		for(int j=0;j<hEdges.size();j++) {
			wall=hEdges.get(j);
			if(!wall.checked) {
				newWalls.add(wall);
			}
		}


		HENode node;
		for(int j=0;j<graph.nodes.size();j++) {
			node=graph.nodes.get(j);
			node.hEdges.clear();

		}

		graph.hEdges=newWalls;


		HEdge hEdge;
		for(int j=0;j<graph.hEdges.size();j++) {
			hEdge=graph.hEdges.get(j);
			hEdge.attach();
		}

		// Reports edges still shorter than tol, without changing them.
		for(int j=0;j<graph.hEdges.size();j++) {
			HEdge w1=graph.hEdges.get(j);
			if(w1.getLength()<tol) {
				System.out.println(" w1.getLength()"+w1.getLength());



			}
		}


	}

	/**
	 * Builds faces and drops the largest negative-area face. It then places a vertical split line
	 * through the bounds centre of each remaining face with area below -0.00001. Finally it
	 * rebuilds ids and faces and drops the largest negative-area face again.
	 */
	public static void graphCreateFacesRemoveIslands(HEGraph graph) {
		graph.heFaces.clear();

		graph.createHEFacesPur();

		Vector<HEFace> negFaces=new Vector<HEFace>();
		Vector<Rect> bds=new Vector<Rect>();

		Vector<HEFace> posFaces=new Vector<HEFace>();
		float area;
		HEFace cFace;
		HEFace maxFace=null;
		float maxArea=0;
		
		// the negative face with the largest area is the outer boundary
		for(int i=0;i<graph.heFaces.size();i++) {
			cFace=graph.heFaces.get(i);

			area=cFace.getArea2D();
			if(area<0) {

				if(maxFace==null || Math.abs(area)>maxArea) {
					maxFace=cFace;
					maxArea=Math.abs(area);
				}

				// A face with area between -0.00001 and 0 can still be chosen as maxFace, but it
				// gets no split line.
				if(area<-0.00001f) {

					negFaces.add(cFace);

				}
			}else {

				posFaces.add(cFace);
			}
		}
		
		maxFace.detach();
		
		graph.heFaces.remove(maxFace);
		negFaces.remove(maxFace);
		

		HEFace face;
		for(int i=0;i<negFaces.size();i++) {
			face=negFaces.get(i);
			bds.add(face.getBounds());
		}

		graph.getBounds2D();

		// connect islands to the rest of the graph by vertical split lines
		Rect r;
		for(int i=0;i<bds.size();i++) {
			r=bds.get(i);

			if(r.getDimX()>0.000001f) {

				graph.splitGraphWithLineVertical(r.getCenterX());
			}
		}

		graph.rebuildIds();

		graph.heFaces.clear();
		graph.createHEFacesPur();
		

		negFaces=new Vector<HEFace>();

		posFaces=new Vector<HEFace>();

		maxArea=0;
		maxFace=null;
		
		for(int i=0;i<graph.heFaces.size();i++) {
			cFace=graph.heFaces.get(i);

			area=cFace.getArea2D();
			if(area<0) {

				if(maxFace==null || Math.abs(area)>maxArea) {
					maxFace=cFace;
					maxArea=Math.abs(area);
				}

				negFaces.add(cFace);
			}else {

				posFaces.add(cFace);
			}
		}
		
		maxFace.detach();
		
		graph.heFaces.remove(maxFace);

	}
	
	/**
	 * Detaches and drops every edge whose two sides belong to the same face. It then clears all
	 * face references, so faces must be built again before they are used.
	 */
	public static void graphRemoveHEdgesWithSameFace(HEGraph graph) {
		
		createFacesPur(graph);

		HEdge hE;

		for(int i=0;i<graph.hEdges.size();i++) {
			hE=graph.hEdges.get(i);
			hE.checked=false;
		}

		for(int i=0;i<graph.hEdges.size();i++) {
			hE=graph.hEdges.get(i);
			if(hE.getFace()==hE.getSym().getFace()) {
				hE.checked=true;
				hE.detach();
				
			}
		}

		Vector<HEdge> newHEdges=new Vector<HEdge>();
		for(int i=0;i<graph.hEdges.size();i++) {
			hE=graph.hEdges.get(i);
			if(!hE.checked) {

				hE.setFace(null);
				hE.getSym().setFace(null);


				newHEdges.add(hE);

			}
		}

		graph.hEdges=newHEdges;
		graph.heFaces.clear();

		graph.removeEmptyNodes();
	}

	/**
	 * Needs faces assigned beforehand, for instance by createFacesPur. An edge is dropped only
	 * when both of its sides have a null face, so with no faces assigned, every edge is removed.
	 */
	public static void graphRemoveHEdgesWithNullFace(HEGraph graph) {

		Vector<HEdge> newHEdges=new Vector<HEdge>();
		HEdge hE;
		for(int i=0;i<graph.hEdges.size();i++) {
			hE=graph.hEdges.get(i);
			if(hE.getFace()==null && hE.getSym().getFace()==null) {

				hE.detach();
			}else{
				newHEdges.add(hE);
			}
		}

		graph.hEdges=newHEdges;
		graph.removeEmptyNodes();


	}
	/**
	 * Keeps only edges with a face on exactly one side. An edge between two faces, or with null on
	 * both sides, is detached.
	 */
	public static void graphRemoveNoBorderFaces(HEGraph graph) {
		HEdge hE;

		Vector<HEdge> newHEdges=new Vector<HEdge>();
		for(int i=0;i<graph.hEdges.size();i++) {
			hE=graph.hEdges.get(i);
			if((hE.getFace()==null)!=(hE.getSym().getFace()==null)) {
				newHEdges.add(hE);
			}else{
				hE.detach();
			}

		}
		graph.hEdges=newHEdges;


		graph.removeEmptyNodes();
		graph.heFaces.clear();
	}

	/**
	 * Returns the nodes with exactly one edge; isolated nodes are not included.
	 */
	public static Vector<HENode> graphCollectDeadEnds(HEGraph graph) {
		Vector<HENode> ends=new Vector<HENode>();

		HENode node;

		for(int i=0;i<graph.nodes.size();i++) {
			node=graph.nodes.get(i);
			if(node.getNHEdges()==1) {
				ends.add(node);
			}
		}

		return ends;
	}  

	/**
	 * Walks from each degree-one node along its chain, removing edge after edge until it reaches a
	 * node whose degree is not one. Example: in A-B-C with C joined to two other edges, starting
	 * at A removes AB, then BC, and stops at C. Nodes left with no edges are marked and dropped
	 * from the list; nodes isolated from the start are kept.
	 */
	public static void graphRemoveDeadEnds(HEGraph graph) {
		HENode nextNode;
		HENode n1,n2;
		Vector<HENode> newNodes;

		for(int i=0;i<graph.nodes.size();i++) {
			nextNode=graph.nodes.get(i);
			nextNode.checked=false;
		}


		// follow each dead-end chain, removing edges until a junction is reached
		for(int i=0;i<graph.nodes.size();i++) {
			nextNode=graph.nodes.get(i);
			while(nextNode.getNHEdges()==1) {
				HEdge hE=nextNode.getHEdge();
				if(nextNode==hE.getOrg()) {
					nextNode=hE.getDest();
				}else {
					nextNode=hE.getOrg();
				}

				n1=hE.getOrg();
				n2=hE.getDest();

				hE.detach();

				graph.hEdges.remove(hE);
				graph.hEdges.remove(hE.getSym());
				if(n1.hEdges.size()==0) {
					n1.checked=true;
				}
				if(n2.hEdges.size()==0) {
					n2.checked=true;
				}

			}
		}


		newNodes=new Vector<HENode>();

		for(int i=0;i<graph.nodes.size();i++) {
			nextNode=graph.nodes.get(i);

			if(!nextNode.checked) {
				newNodes.add(nextNode);
			}
		}

		graph.nodes=newNodes;

	}



}
