package obvivo.hEdge;

import java.util.Collections;
import java.util.Vector;

import processing.core.PVector;

/**
 * <code>HENode</code>s are inherited from a <code>PVector</code> class.
 * They store <code>HEdge</code>references, that are all facing away from
 * this node. The <code>HEdge</code>s have to be sorted according to their
 * angles using a <code>HEdgeAngleComparator()</code>. The <code>data</code>
 * field can be used to store arbitrary data inside the node.
 */
public class HENode extends PVector {

  /**
   * id of this node (begins with 0). This is only the case if it is
   * compiled. Runtime node topology changes have to be respected by the user.
   */
  public int id=-1; 
  public Object data;
  public boolean fix;
  public boolean border;
  /**
   * collectAllNodes resets this flag and leaves it true on every node it returns.
   */
  public boolean checked;// used for search algorithms


  public HEdge hEdge; // one outgoing HE
  
  public Vector<HEdge> hEdges=new Vector<HEdge>();
  
  public HENode() {
  }


  /**
   * @param x
   *          x-coordinate
   * @param y
   *          y-coordinate
   * @param z
   *          z-coordinate
   */
  public HENode(float x, float y, float z) {
    super(x, y, z);
  }

  /**
   * Constructor used to create a node with a position as a PVector.
   * @param p position
   */
  public HENode(PVector p) {
    super(p.x, p.y, p.z);
  }

  /**
   * Constructor used to create a node by 2D coordinates, z-coordinate will
   * be set to 0;
   * 
   * @param x
   *          x-coordinate
   * @param y
   *          y-coordinate
   */
  public HENode(float x, float y) {
    super(x, y);
  }


  /**
   * Returns true, if this node is a neighbour of the supplied node
   * <code>n2</code>.
   * 
   * @param n2
   *          the supplied neighbouring node
   * @return true, if this node is a neighbour of the supplied node, false if
   *         not
   */
  public boolean isNb(HENode n2) {
    // Checks both this node's outgoing half-edges and those of n2. The answer is therefore the
    // same either way round, even when only one half is attached.
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hEdge = hEdges.get(i);
      if (hEdge.getDest() == n2) {
        return true;
      }
    }
    // check the other direction also
    for (int i = 0; i < n2.hEdges.size(); i++) {
      HEdge hEdge = n2.hEdges.get(i);
      if (hEdge.getDest() == this) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the halfedge connecting this node with the supplied <code>n2</code>
   * node. Return null, if no such halfedge exists ...
   * @param n2 the supplied neighbour node
   * @return the <code>hEdge</code> connecting these two nodes or null otherwise
   */
  public HEdge getHEdge(HENode n2) {

    // Only this node's outgoing half-edges are searched, and the first match is returned.
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hEdge = hEdges.get(i);
      if (hEdge.getDest() == n2) {
        return hEdge;
      }
    }
    return null;
  }

  /**
   * Get all neighbouring nodes of this node. The neighbours are all nodes
   * this hEdge is linked with.
   * Warning: this can include multiple instances of the same node!
   * 
   * @return a java.util.Vector of the neighbouring nodes
   */
  public Vector<HENode> getNbs() {
    Vector<HENode> nbs = new Vector<HENode>();
    // Holds one entry per outgoing half-edge, in stored order, so parallel edges give repeated
    // nodes. A new Vector is built on every call.
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hEdge = hEdges.get(i);
      nbs.add(hEdge.getDest());
    }
    return nbs;
  }
  
  
  /**
   * Empty the outgoing HEdges vector and sets the current HEdge to null. This
   * means that the node is removed from its surroundings. Also the source HEdges are
   * not removed, although they are not valid anymore after running this
   * method!
   * 
   */
  public void emptyHEdges() {
    hEdges.removeAllElements();
    hEdge = null;
  }
  
  /**
   * Reports the number of outgoing <code>HEdge</code> also called
   * outgoing degree.
   * 
   * @return number of outgoing <code>HEdge</code>s
   */
  public int getNHEdges() {
    return hEdges.size();
  }

  /**
   * Returns a Vector containing all outgoing HEdges of this HENode.
   * Warning: this can include multiple instances of the same node IDs!
   * 
   * @return a java.util.Vector of the outgoing HEdges
   */
  public Vector<HEdge> getHEdges() {
    // The live vector is returned, not a copy. Changing it changes the node's adjacency without
    // relinking the ring.
    return hEdges;
  }

  public HEdge getHEdge() {
    // Returns null when there are no half-edges; otherwise returns the first in stored order.
    if (hEdges.size() == 0) {
      return null;
    }
    return hEdges.firstElement();
  }

  public void setHEdge(HEdge edge) {
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  /**
   * Checks whether all hEdges around this node are sorted correctly: takes
   * each hEdge with its neighbours and checks their CCW sequence. Works only in
   * 2D and only makes sense with halfedge data structure, where each hEdge
   * gets sorted by its angle around the center node.
   * 
   * 
   * @return true, if sorting is correct and false if not
   */
  public boolean checkSequence() {
    // With two or fewer half-edges, any order is counter-clockwise, so there is nothing to check.
    if (hEdges.size() <= 2) // a dead end has
    // to be treated
    // separately!
    {
      return true;
    }
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge h = hEdges.get(i);
      HEdge hPrev = h.getPrevO();
      HEdge hNext = h.getNextO();
      // calculate to fixed angles to check sequence
      double a1 = hPrev.getCCWAngleBetween(h);
      double a2 = hPrev.getCCWAngleBetween(hNext);
      if (a2 > a1) {
        return false;
      }
    }
    return true;
  }

  public void detachHE(HEdge hEdge){
    // The detached half-edge's next is pointed at its own sym before the remaining ring is
    // relinked.
    hEdge.setNext(hEdge.getSym());
    hEdges.remove(hEdge);
    connect();
  }

  public void attachHE(HEdge hEdge){
    hEdges.add(hEdge);
    // connect depends on hEdges being in angle order, so the vector is re-sorted after every add.
    Collections.sort(hEdges, new HEdgeAngleComparator());
    connect();
  }
  
  /**
   * Sets the position of a node to the supplied position.
   * @param x x coordinate
   * @param y y coordinate
   * @param z z coordinate
   */
  public void setPosition(float x, float y, float z){
    set(x, y, z);
  }


  public void setPosition(float x, float y){
    set(x, y);
  }

  /**
   * Set the nextHEdges and prevHEdges according to the HEdges stored in the 
   * Vector hEdges. You can attach and detach Halfedges from HENodes in order
   * to do complex topological operations in one step.
   */
  public void connect() {
    for (int i = 0; i < hEdges.size(); i++) {
      HEdge hE1 = hEdges.get(i);
      // Links the ring around this node in angle order: the half-edge arriving along the next
      // outgoing edge continues with the current one. With outgoing e0, e1, e2 this gives e1.sym →
      // e0, e2.sym → e1 and e0.sym → e2. A single edge gives e0.sym → e0, so a walk turns back at
      // a dead end. An empty node changes nothing.
      HEdge hE2 = hEdges.get((i + 1) % hEdges.size());
      hE2.getSym().setNext(hE1);
    }
  }

  /**
   * Simple distance between to point coordinates in 2D.
   * @param x2 x-coordinate of the other point
   * @param y2 y-coordinate of the other point
   * @return distance as float
   */
  public float dist2D(float x2, float y2) {
    return dist2D(x, y, x2, y2);
  }


  /**
   * Distance between 2 points in 2D
   * @param x1 x-coordinate
   * @param y1 y-corrdinate
   * @param x2 x-coordinate
   * @param y2 y-corrdinate
   * @return distance as float
   */
  static public float dist2D(float x1, float y1, float x2, float y2) {
    // Ignores z, unlike the 3D distance PVector provides.
    float dX = x1 - x2;
    float dY = y1 - y2;
    return (float) Math.sqrt(dX * dX + dY * dY);
  }


  /**
   * For graph algorithms that runs a neighbour iteration. Very useful to run
   * algorithms, which should perform one and only one check per node.
   * 
   * @return true, if this node is checked or false if not
   */
  public boolean isChecked() {
    return checked;
  }


  /**
   * For graph algorithms that runs a neighbour iteration. Very useful to run
   * algorithms, which should perform one and only one check per node.
   * 
   * @param checked
   *          true or false
   */
  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
