package obvivo.hEdge;

import obvivo.primitives.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

public class HEGraphRepair {


  public HEGraphRepair(){}
  
  /**
   * Collects all nodes that are referenced by the supplied <code>hEdges</code>.
   * 
   * @param hEdges
   *          supplied hEdges
   * @return the <code>ArrayList</code> of nodes
   */
  public static ArrayList<HENode> collectAllNodes(List<HEdge> hEdges) {
    // Returns each node once, in order of first appearance, with origin before destination. It
    // relies on the nodes' checked flags and leaves them true.
    ArrayList<HENode> nodes = new ArrayList<HENode>();
    // first mark the nodes unchecked
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);
      hE.getOrg().checked = false;
      hE.getDest().checked = false;
    }
    // collect all nodes and mark them as checked
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);
      if (hE.getOrg().checked == false) {
        nodes.add(hE.getOrg());
        hE.getOrg().checked = true;
      }
      if (hE.getDest().checked == false) {
        nodes.add(hE.getDest());
        hE.getDest().checked = true;
      }
    }
    return nodes;
  }

  public static int[] calculateTopoDistance(ArrayList<HENode> nodes, ArrayList<HENode> startNodes) {
    int[] distances = new int[nodes.size()];
    for (int i = 0; i < nodes.size(); i++) {
      // Each node's id is overwritten with its index here. Start nodes and every reachable
      // neighbour must be in nodes; otherwise their ids point outside the array or to the wrong
      // slot. Unreachable nodes keep 100000.
      nodes.get(i).id = i;
      distances[i] = 100000; // infinity
    }
    for (int i = 0; i < startNodes.size(); i++) {
      distances[startNodes.get(i).id] = 0;
    }
    ArrayList<HENode> nextCandidates;
    for (ArrayList<HENode> candidates = startNodes; (candidates.size() > 0); candidates = nextCandidates) {
      nextCandidates = new ArrayList<HENode>();
      for (int i = 0; i < candidates.size(); i++) {
        HENode n = candidates.get(i);
        Vector<HENode> nbs = n.getNbs();
        int nextD = distances[n.id] + 1;
        for (int ii = 0; ii < nbs.size(); ii++) {
          HENode nb = nbs.get(ii);
          // The search runs breadth-first in rounds. A node is queued only when its distance
          // drops, so the loop ends after a round that changes nothing.
          if (distances[nb.id] > nextD) {
            distances[nb.id] = nextD;
            nextCandidates.add(nb);
          }
        }
      }
    }
    return distances;
  }
  
  
  public static float[] calculateRealDistance(ArrayList<HENode> nodes, ArrayList<HENode> startNodes) {
    float[] distances = new float[nodes.size()];
    for (int i = 0; i < nodes.size(); i++) {
      nodes.get(i).id = i;
      distances[i] = 100000; // infinity
    }
    for (int i = 0; i < startNodes.size(); i++) {
      distances[startNodes.get(i).id] = 0;
    }
    ArrayList<HENode> nextCandidates;
    for (ArrayList<HENode> candidates = startNodes; (candidates.size() > 0); candidates = nextCandidates) {
      nextCandidates = new ArrayList<HENode>();
      for (int i = 0; i < candidates.size(); i++) {
        HENode n = candidates.get(i);
        Vector<HENode> nbs = n.getNbs();
        for (int ii = 0; ii < nbs.size(); ii++) {
          HENode nb = nbs.get(ii);
          // Edges are weighted by the 3D distance between nodes. A node is queued again whenever a
          // shorter path lowers its value, so it can be processed more than once. With A–B 3, B–C
          // 4 and A–C 10, starting from A, C first gets 10 and then 7.
          float nextD = distances[n.id] + n.dist(nb);
          if (distances[nb.id] > nextD) {
            distances[nb.id] = nextD;
            nextCandidates.add(nb);
          }
        }
      }
    }
    return distances;
  }
  

  /**
   * Collect all <code>HEdge</code>s of the supplied nodes. Each node must
   * be connected by <code>HEdge</code>s!
   * 
   * @param nodes
   *          the supplied nodes
   * @return an <code>ArrayList</code> of <code>HEdge</code>s
   */
  public static ArrayList<HEdge> collectHEdges(ArrayList<HENode> nodes) {
    // Returns one half-edge per edge: the first one met in node order. Its sym is marked so the
    // twin is skipped. The sym is reset as well, because its origin may lie outside nodes.
    ArrayList<HEdge> hEdges = new ArrayList<HEdge>();
    for (int i = 0; i < nodes.size(); i++) {
      HENode n = nodes.get(i);
      for (int ii = 0; ii < n.getNHEdges(); ii++) {
        HEdge hE = n.hEdges.get(ii);
        hE.checked = false;
        hE.getSym().checked = false;
      }
    }
    for (int i = 0; i < nodes.size(); i++) {
      HENode n = nodes.get(i);
      for (int ii = 0; ii < n.getNHEdges(); ii++) {
        HEdge hE = n.hEdges.get(ii);
        if (hE.checked == false) {
          hEdges.add(hE);
          hE.checked = true;
          hE.getSym().checked = true;
        }
      }
    }
    return hEdges;
  }
  
  public static ArrayList<HEdge> removeLinearEdges(List<HEdge> hEdges) {
    // first collect all nodes
    ArrayList<HENode> nodes = collectAllNodes(hEdges);
    for(int i=0; i<nodes.size(); i++){
      HENode n = nodes.get(i);
      // Degree is read when each node is visited, so earlier replacements count. Both half-edges
      // point away from n, so their destinations are the two outer ends that the new edge joins.
      if(n.hEdges.size() == 2){
        // this node lies in between to HEdges
        HEdge hE1 = n.hEdges.get(0);
        HEdge hE2 = n.hEdges.get(1);
        // remove the HEdges
        hE1.detach();
        hE2.detach();
        // replace them by a new HEdge
        HEdge newHE = new HEdge(hE1.getDest(), hE2.getDest());
        newHE.attach();
      }
    }
    // renew all HEdges
    ArrayList<HEdge> newHEdges = collectHEdges(nodes);
    for(int i=0; i<newHEdges.size(); i++){
      HEdge hE = newHEdges.get(i);
      hE.attach();
    }
    return newHEdges;
  }
  
  
  /**
   * An algorithm to construct faces from a set of <code>HEdge</code>s. It
   * computes <code>HEFace</code>s from the <code>HEdge</code>s and assign
   * them to links correctly. So the <code>HEdge</code>s,
   * <code>HENode</code>s and <code>HEFace</code>s are linked together.
   * WARNING: this algorithm also assigns a <code>HEFace</code>s to the
   * negative side of each <code>HEdge</code> to keep consistency. In areas,
   * that have a face only on one side of an <code>HEdge</code>, this can
   * raise problems. Negative faces can be removed using the
   * <code>removeNegativeFaces</code> afterwards, but this has to update the
   * assignment of faces!
   * 
   * @param hEdges
   *          <code>HEdge</code>s, that are stored in <code>HENodes</code>
   *          and connected properly
   * @return the new <code>ArrayList</code> of faces that are also attached
   *         by <code>HEdges</code>
   */
  public static ArrayList<HEFace> buildFaces(List<HEdge> hEdges) {
    // try to build Faces
    for(int i=0; i<hEdges.size(); i++){
      HEdge hE = hEdges.get(i);
      // Faces are cleared on both sides first, so faces left from an earlier run do not stop new
      // ones being built.
      hE.setFace(null);
      hE.getSym().setFace(null);
    }
    
    ArrayList<HEFace> faces = new ArrayList<HEFace>();
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);
      if (hE.getFace() == null) {
        // this Edge has no face yet
        HEFace face = new HEFace();
        faces.add(face);
        face.attach(hE);
      }
      // check the syms and possibly attach
      // already faces to them to disable face creation
      if (hE.getSym().getFace() == null) {
        HEFace face = new HEFace();
        faces.add(face);
        face.attach(hE.getSym());
      }
    }
    return faces;
  }

  /**
   * Just a wrapper to simply remove <code>HEFace</code>s with negative area
   * 2D-area from an array.
   * 
   * @param faces
   *          <code>ArrayList</code> containing the faces
   * @return the new faces <code>ArrayList</code> with the negative faces
   *         removed
   */
  public static ArrayList<HEFace> removeNegativeFaces(ArrayList<HEFace> faces) {
    ArrayList<HEFace> newFaces = new ArrayList<HEFace>();
    for (int i = 0; i < faces.size(); i++) {
      // detach all negative faces
      HEFace f = faces.get(i);
      // Faces with an area of exactly 0 are kept. Removed faces are detached, not only dropped
      // from the list.
      if (f.getArea2D() < 0) {
        f.detach();
      } else {
        newFaces.add(f);
      }
    }
    return newFaces;
  }

  public static HENode getNode(ArrayList<HENode> nodes, HENode n, float tol) {
    for (int j = 0; j < nodes.size(); j++) {
      HENode n2 = nodes.get(j);
      // Returns the first node in list order that is closer than tol, or null if there is none.
      // For any tol > 0, a node already in the list matches itself.
      if (n.dist(n2) < tol) {
        return n2;
      }
    }
    return null;
  }

  /**
   * Fuses and remaps nodes in the same way as fuseCloseNodes, and drops duplicate and zero-length
   * edges.
   */
  public static ArrayList<HEdge> buildEdges(List<HEdge> hEdges, float tol) {
    ArrayList<HENode> nodes = new ArrayList<HENode>();
    // first collect all Nodes of the graph
    for (int i = 0; i < hEdges.size(); i++) {
      HENode n = hEdges.get(i).getOrg();
      n.hEdges.clear();
      HENode similarNode = getNode(nodes, n, tol);
      if (similarNode == null) {
        nodes.add(n);
      }
      n = hEdges.get(i).getDest();
      n.hEdges.clear();
      similarNode = getNode(nodes, n, tol);
      if (similarNode == null) {
        nodes.add(n);
      }
    }
    // remove all instances of existing HEdges and replace them by the
    // nodes
    for (int i = 0; i < hEdges.size(); i++) {
      hEdges.get(i).detach();
      hEdges.get(i).getSym().detach();
    }
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge frontEdge = hEdges.get(i);

      HENode n = frontEdge.getOrg();
      HENode similarNode = getNode(nodes, n, tol);
      if (similarNode != null) {
        frontEdge.setOrg(similarNode);
      }
      HEdge frontEdge2 = frontEdge.getSym();
      HENode n2 = frontEdge2.getOrg();
      HENode similarNode2 = getNode(nodes, n2, tol);
      if (similarNode2 != null) {
        frontEdge2.setOrg(similarNode2);
      }
    }
    ArrayList<HEdge> newEdges = new ArrayList<HEdge>();
    // check whether every Node is unique
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);

      if (!hE.getOrg().isNb(hE.getDest()) && (hE.getOrg() != hE.getDest()))
      {
        hE.attach();
        newEdges.add(hE);
      }
    }
    return newEdges;
  }
  
  public static ArrayList<HEdge> intersectWithNodes(ArrayList<HEdge> hEdges,
      float tol) {
    ArrayList<HENode> nodes = collectAllNodes(hEdges);
    for (int j = 0; j < hEdges.size(); j++) {
      hEdges.get(j).checked = false;
    }
    for (int i = 0; i < nodes.size(); i++) {
      HENode n1 = nodes.get(i);
      for (int j = 0; j < hEdges.size(); j++) {
        HEdge w1 = hEdges.get(j);
        // Edges touching n1 are skipped. A replaced edge is marked so that it is neither split
        // again nor returned. The new halves are appended and examined later in the same loop, so
        // later nodes can split them too.
        if ((w1.checked == false) && (w1.getOrg() != n1)
            && (w1.getDest() != n1)) {
          if (w1.distToSeg2D(n1.x, n1.y) < tol) {
            float t = w1.distToSeg2DT(n1.x, n1.y);
            // Only a parameter strictly between 0 and 1 causes a split, so a node at or beyond an
            // end of the edge never splits it.
            if ((t > 0.0f) && (t < 1.0f)) {
              w1.checked = true;
              w1.detach();
              // replace this
              HEdge hEdge1 = new HEdge(w1.getOrg(), n1);
              HEdge hEdge2 = new HEdge(n1, w1.getDest());
              // A half is skipped when its two nodes are already joined, so no duplicate edge is
              // made.
              if (!hEdge1.getOrg().isNb(hEdge1.getDest())) {
                hEdge1.attach();
                hEdges.add(hEdge1);
              }
              if (!hEdge2.getOrg().isNb(hEdge2.getDest())) {
                hEdge2.attach();
                hEdges.add(hEdge2);
              }
            }
          }
        }
      }
    }
    ArrayList<HEdge> newWalls = new ArrayList<HEdge>();
    for (int j = 0; j < hEdges.size(); j++) {
      HEdge wall = hEdges.get(j);
      if (wall.checked == false) {
        newWalls.add(wall);
      }
    }
    return newWalls;
  }

  public static ArrayList<HEdge> intersectWithEdges(ArrayList<HEdge> hEdges,
      float tol) {
    for (int j = 0; j < hEdges.size(); j++) {
      hEdges.get(j).checked = false;
    }
    for (int j = 0; j < hEdges.size() - 1; j++) {
      HEdge w1 = hEdges.get(j);
      for (int jj = j + 1; jj < hEdges.size(); jj++) {
        HEdge w2 = hEdges.get(jj);
        // Edges that share a node are never tested against each other. After a crossing, both
        // edges are marked and their four halves appended. The loop bounds are read again on every
        // pass, so the halves are tested against the remaining edges for further crossings.
        if ((w1.checked == false) && (w2.checked == false)
            && (w1.getOrg() != w2.getOrg()) && (w1.getOrg() != w2.getDest())
            && (w1.getDest() != w2.getOrg()) && (w1.getDest() != w2.getDest())) {
          PVector p = w1.segmentSegmentIntersection(w2);
          if (p != null) {
            HENode n = new HENode(p.x, p.y);
            w1.checked = true;
            w1.getSym().checked = true;
            w2.getSym().checked = true;
            w2.checked = true;
            HEdge w11 = new HEdge(w1.getOrg(), n);
            hEdges.add(w11);
            HEdge w12 = new HEdge(n, w1.getDest());
            hEdges.add(w12);
            HEdge w21 = new HEdge(w2.getOrg(), n);
            hEdges.add(w21);
            HEdge w22 = new HEdge(n, w2.getDest());
            hEdges.add(w22);
          }
        }
      }
    }
    ArrayList<HEdge> newWalls = new ArrayList<HEdge>();
    for (int j = 0; j < hEdges.size(); j++) {
      HEdge wall = hEdges.get(j);
      wall.detach();
      wall.getSym().detach();
      if (wall.checked == false) {
        newWalls.add(wall);
      }
    }
    ArrayList<HENode> newNodes = collectAllNodes(newWalls);
    for (int i = 0; i < newNodes.size(); i++) {
      // Adjacency is cleared and then rebuilt only from the surviving edges, in list order.
      newNodes.get(i).hEdges.clear();
    }
    for (int j = 0; j < newWalls.size(); j++) {
      newWalls.get(j).attach();
    }
    return newWalls;
  }

  public static ArrayList<HEdge> makeGraph(ArrayList<HEdge> hEdges, float tol) {
    // The order matters: close nodes are fused first, then nodes lying on edges split those edges,
    // then crossing edges are split at new nodes.
    hEdges = fuseCloseNodes(hEdges, tol);
    hEdges = intersectWithNodes(hEdges, tol);
    hEdges = intersectWithEdges(hEdges, tol);

    return hEdges;
  }

  public static Rect getBounds(ArrayList<HEdge> hEdges) {
    Rect b = new Rect();
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);
      b.addPos2D(hE.getOrg());
      b.addPos2D(hE.getDest());
    }

    return b;
  }

  public static void saveAsPDF(ArrayList<HEdge> hEdges,
      ArrayList<HEFace> hEFaces, PApplet p, String fileName) {
    Rect r = getBounds(hEdges);
    System.out.println("rect: " + r);
    PGraphics pdf = p.createGraphics((int) (r.getDimX()), (int) (r.getDimY()),
        "processing.pdf.PGraphicsPDF", fileName);
    pdf.beginDraw();
    // The page takes the bounds' size, truncated to int. The drawing is shifted by the bounds' x1
    // and y1 so that it starts at the page origin.
    pdf.translate(-r.x1, -r.y1);
    pdf.stroke(0);

    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);
      hE.display2D(pdf);
    }

    for (int i = 0; i < hEFaces.size(); i++) {

      // Each face gets its own random fill. Faces are drawn after the edges, so they cover them.
      pdf.fill(p.random(255.0f), p.random(255.0f), p.random(255.0f));
      HEFace hF = hEFaces.get(i);
      hF.display2D(pdf);
    }

    pdf.endDraw();
    // The PDF file is only completed when the graphics is disposed.
    pdf.dispose();
  }

  public static void saveHEdgesAsPDF(ArrayList<HEdge> hEdges, PApplet p,
      String fileName) {
    Rect r = getBounds(hEdges);
    System.out.println("rect: " + r);
    PGraphics pdf = p.createGraphics((int) (r.getDimX()), (int) (r.getDimY()),
        "processing.pdf.PGraphicsPDF", fileName);
    pdf.beginDraw();
    pdf.translate(-r.x1, -r.y1);
    pdf.stroke(0);

    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);
      hE.display2D(pdf);
    }
    pdf.endDraw();
    pdf.dispose();
  }

  /**
   * Splits all HEdges with the supplied rectangle (x1,y1,x2,y2). It is the
   * equivalent to intersection the supplied rectangle with the graph.
   * 
   * @param x1
   *          x-low value of rect
   * @param y1
   *          y-low value of rect
   * @param x2
   *          x-high value of rect
   * @param y2
   *          y-high value of rect
   * @param hEdges
   *          the <code>HEdge</code>s to be intersected with this rect
   * @return an <code>ArrayList</code> of all new <code>HEdge</code>s
   *         intersected with the lines
   */
  public static ArrayList<HEdge> splitWithRect(float x1, float y1, float x2,
      float y2, List<HEdge> hEdges) {

    HENode n1 = new HENode(x1, y1);
    HENode n2 = new HENode(x2, y1);
    HENode n3 = new HENode(x2, y2);
    HENode n4 = new HENode(x1, y2);

    // The corner nodes are shared between the four passes, so consecutive sides meet at the same
    // node.
    ArrayList<HEdge> newEdges = splitWithSegment(n1, n2, hEdges);
    newEdges = splitWithSegment(n2, n3, newEdges);
    newEdges = splitWithSegment(n3, n4, newEdges);
    return splitWithSegment(n4, n1, newEdges);
  }

  /**
   * Intersect the supplied geometry <code>hEdges</code> with the segment
   * <code>n1 -> n2</code>. For this algorithm, a brute-force scheme is
   * applied by simply using the <code>segmentSegmentIntersection</code>
   * method.
   * 
   * @param n1
   *          first <code>HENode</code> of the intersection segment
   * @param n2
   *          second <code>HENode</code> of the intersection segment
   * @param hEdges
   *          the <code>Collection</code> of <code>HEdge</code>s to be
   *          intersected with the segment
   * @return a list of <code>HEdge</code>s intersected with the segment
   */
  public static ArrayList<HEdge> splitWithSegment(HENode n1, HENode n2,
      List<HEdge> hEdges) {
    ArrayList<HENode> intersections = new ArrayList<HENode>();
    ArrayList<HEdge> newHEdges = new ArrayList<HEdge>();
    ArrayList<HENode> nodes = collectAllNodes(hEdges);
    // first reset all nodes and remove HEdges
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hEdge = hEdges.get(i);
      hEdge.detach();
    }
    for (int i = 0; i < nodes.size(); i++) {
      HENode n = nodes.get(i);
      n.hEdges.clear();
    }

    // now do it
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hEdge = hEdges.get(i);
      // Edges already touching an end of the segment are kept unsplit. splitWithRect relies on
      // this, so the side just added is not cut again at a shared corner.
      if ((hEdge.getOrg() == n1) || (hEdge.getDest() == n1)
          || (hEdge.getOrg() == n2) || (hEdge.getDest() == n2)) {
        newHEdges.add(hEdge);
      } else {
        PVector v = hEdge.segmentSegmentIntersection(n1.x, n1.y, n2.x, n2.y);
        if (v != null) {
          // This uses exact float comparison. A crossing that misses an end only through rounding
          // creates a new node right beside that end instead of reusing it.
          if ((v.x == hEdge.x1()) && (v.y == hEdge.y1())) {
            intersections.add(hEdge.getOrg());
            newHEdges.add(hEdge);
          } else {
            if ((v.x == hEdge.x2()) && (v.y == hEdge.y2())) {
              intersections.add(hEdge.getDest());
              newHEdges.add(hEdge);
            } else {
              HENode n = new HENode(v);
              intersections.add(n);
              HEdge newHE1 = new HEdge(hEdge.getOrg(), n);
              HEdge newHE2 = new HEdge(n, hEdge.getDest());
              // The crossed edge itself is left out of the result and replaced by its two halves.
              newHEdges.add(newHE1);
              newHEdges.add(newHE2);
            }
          }
        } else {
          newHEdges.add(hEdge);
        }
      }
    }

    intersections.add(n1);
    intersections.add(n2);
    // The crossings and both ends of the segment are sorted by distance from n1 and then chained.
    // For a segment from (0,0) to (10,0) crossed at x = 7 and x = 3, the pieces are 0–3, 3–7 and
    // 7–10.
    DistanceComparator dc = new DistanceComparator(new PVector(n1.x, n1.y));
    Collections.sort(intersections, dc);
    for (int i = 0; i < intersections.size() - 1; i++) {
      HENode node1 = intersections.get(i);
      HENode node2 = intersections.get(i + 1);
      // Several edges ending on the segment at the same node add that node more than once. The
      // equal entries sort next to each other and would otherwise form zero-length edges.
      if (node1 == node2) continue;
      HEdge hEdge = new HEdge(node1, node2);
      newHEdges.add(hEdge);
    }
    for (int i = 0; i < newHEdges.size(); i++) {
      HEdge hE = newHEdges.get(i);
      hE.attach();
    }

    return newHEdges;

  }

  public static ArrayList<HEdge> fuseCloseNodes(List<HEdge> hEdges, float tol) {

    System.out.println("fuse closed nodes: "+hEdges.size());
    
    ArrayList<HENode> nodes = new ArrayList<HENode>();

    // first collect all Nodes of the graph
    for (int i = 0; i < hEdges.size(); i++) {
      HENode n = hEdges.get(i).getOrg();
      // The old adjacency is discarded here, and the graph is rebuilt only from the edges that
      // pass the check below.
      n.hEdges.clear();
      // Clustering is greedy and compares only with the representatives kept so far, never with
      // merged nodes. With tol 1, nodes at x = 0, 0.8 and 1.6 give 0 and 1.6 as representatives:
      // 0.8 joins 0, but 1.6 is a full 1.6 away from 0. Representatives therefore stay at least
      // tol apart.
      HENode similarNode = getNode(nodes, n, tol);
      if (similarNode == null) {
        nodes.add(n);
      }
      n = hEdges.get(i).getDest();
      n.hEdges.clear();
      similarNode = getNode(nodes, n, tol);
      if (similarNode == null) {
        nodes.add(n);
      }
    }

    // remove all instances of existing HEdges and replace them by the Nodes
    for (int i = 0; i < hEdges.size(); i++) {
      hEdges.get(i).detach();
      hEdges.get(i).getSym().detach();
    }
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge frontEdge = hEdges.get(i);
      HENode n = frontEdge.getOrg();
      // A representative maps to itself and a merged node maps to the first representative within
      // tol, so for tol > 0 the lookup always finds a node. With tol 0 nothing matches and no edge
      // end is moved.
      HENode similarNode = getNode(nodes, n, tol);
      if (similarNode != null) {
        frontEdge.setOrg(similarNode);
      }
      HEdge frontEdge2 = frontEdge.getSym();
      HENode n2 = frontEdge2.getOrg();
      HENode similarNode2 = getNode(nodes, n2, tol);
      if (similarNode2 != null) {
        frontEdge2.setOrg(similarNode2);
      }
    }

    ArrayList<HEdge> newEdges = new ArrayList<HEdge>();
    // check whether every Node is unique
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE = hEdges.get(i);
      if ((hE.getOrg().isNb(hE.getDest())==false) &&
          (hE.getOrg()!=hE.getDest()) &&
          (hE.getDest().isNb(hE.getOrg())==false))
      {
        hE.attach();
        newEdges.add(hE);
      }
    }
    
    return newEdges;
  }
  
}
