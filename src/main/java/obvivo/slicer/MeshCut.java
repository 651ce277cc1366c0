/*
 * Cuts triangle meshes with a plane. Each vertex is classified by its signed distance against a
 * tolerance, and the code finds where edges cross the plane. It then either trims or splits the
 * faces, or gathers the crossing segments into outline faces. Most cutting methods first renumber
 * the mesh, then create one intersection node per crossed edge, cached in IEdge-keyed maps or on
 * the edge itself, so adjacent triangles reuse it. Crossing segments are chained into loops either
 * through a successor table or through the half-edge classes, whose links are cleared afterwards.
 * cropBoxFast and the helper overloads all call the general splitMesh.
 */
package obvivo.slicer;

import obvivo.hEdge.HENode;
import obvivo.hEdge.HEdge;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.primitives.Box;
import obvivo.primitives.Plane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import processing.core.PVector;

public class MeshCut {
  
  /**
   * Side codes for a vertex: LEFT when its signed distance exceeds the tolerance, RIGHT when it is
   * below minus the tolerance, ONLINE in between. Trimming keeps LEFT.
   */
  static public final int ONLINE = 0;
  static public final int LEFT = 1;
  static public final int RIGHT = 2;
  
  /**
   * Map key for an undirected mesh edge, given by its two node ids. The TreeMaps use it so that
   * each crossed edge gets a single intersection node.
   */
  static class IEdge implements Comparable<IEdge>{
    int id1;
    int id2;
    Node intersection;
    
    /**
     * Storing the smaller id first makes (5,9) and (9,5) the same key. The two faces that share an
     * edge walk it in opposite directions, and this lets both find the same cached cut node.
     */
    IEdge(int i1, int i2){
      //order is important 
      id1 = Math.min(i1, i2);
      id2 = Math.max(i1, i2);
      // A degenerate edge only prints a message; the key is still built with both ids equal.
      if(id1==id2){
        System.out.println("same node face");
      }
    }
    @Override
    public boolean equals(Object obj) {
      IEdge e = (IEdge)obj;
      if(e.id1==id1 && e.id2==id2){
        return true;
      }
      return false;
    }
    /**
     * Orders by the lower id, then by the higher one. TreeMap lookups rely on this ordering alone,
     * so it has to agree with equals.
     */
    @Override
    public int compareTo(IEdge e) {
      //first lower id then higher
      if(id1==e.id1){
        return Integer.compare(id2,e.id2);
      }
      return Integer.compare(id1,e.id1);
    }
    
    @Override
    public int hashCode() {
      // The TreeMaps here do not use this. Equal keys give equal hashes; for larger ids the
      // product wraps around under int overflow, which changes the spread of values but not
      // equality.
      int hash = (id1 * 1000000000) + id2;
      return hash;
    }
    
    
  }
  /**
   * Default tolerance passed by the two-argument splitMesh and by trimMesh. Vertices within this
   * distance of the plane count as ONLINE. The field is public and mutable, so changing it affects
   * all later calls.
   */
  public static float PRECISION = 0.001f;





  /**
   * Trims the mesh in place to the box with six trimMesh passes, two per axis. Each pass keeps
   * only the positive-distance LEFT side, so the lower-bound plane uses direction value 1 and the
   * upper-bound plane uses -1. Face counts are printed between passes.
   */
  public static void cropBoxFast(Box box, Mesh mesh) {
        trimMesh(mesh, new Plane(0, 0, box.z1, 0, 0, 1));
        System.out.println("z1");
        trimMesh(mesh, new Plane(0, 0, box.z2, 0, 0, -1));
        System.out.println("z2");
        System.out.println(mesh.getNumFaces());
        
        trimMesh(mesh, new Plane(0, box.y1, 0, 0, 1, 0));
            System.out.println("c3");
            System.out.println(mesh.getNumFaces());
    
        trimMesh(mesh, new Plane(0, box.y2, 0, 0, -1, 0));
            System.out.println("c3");
       
            System.out.println(mesh.getNumFaces());
        trimMesh(mesh, new Plane(box.x1, 0, 0, 1, 0, 0));
            System.out.println("c4");
            System.out.println(mesh.getNumFaces());
        trimMesh(mesh, new Plane(box.x2, 0, 0, -1, 0, 0));
            System.out.println("c5");
            System.out.println(mesh.getNumFaces());
  }

  // construct rings of faces from the cut, using the edge topology of the mesh
  static public void splitGetFacesRingsTopology(Mesh mesh, Plane plane, float tol, Mesh borders) {
    // Rebuilds ids and wipes every edge's data field first, because the crossing node for an edge
    // is cached in that field below; otherwise nodes left by an earlier cut would be reused. Needs
    // mesh edge topology, since edges are looked up from their nodes.
    mesh.rebuildIds();
    for (int i = 0; i < mesh.getNumEdges(); i++) {
      Edge e = mesh.getEdge(i);
      e.data = null;
    }
    borders.clear();

    // Scratch arrays sized for triangles, so every face must have three vertices.
    int[] nodeStatus = new int[3];
    double[] nodeDist = new double[3];
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face f = mesh.getFace(i);
      Arrays.fill(nodeDist, 0);
      int startIndex = 0;
      for (int ii = 0; ii < f.getNumVertices(); ii++) {
        Node n = f.getVertex(ii);
        double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
        nodeDist[ii] = d1;
        // Tracks the vertex with the largest signed distance, keeping the first one on ties.
        // Starting the edge walk there fixes the order of the two cut points. For winding P,Q,R
        // with only P positive, the first point lies on PQ (leaving the positive side) and the
        // second on RP (entering it). Starting at Q would reverse that border edge. This start
        // keeps the border edges of a ring pointing the same way.
        if (nodeDist[ii] > nodeDist[startIndex]) {
          startIndex = ii;
        }
        if (d1 > tol) {
          nodeStatus[ii] = LEFT;
        } else if (d1 < -tol) {
          nodeStatus[ii] = RIGHT;
        } else {
          nodeStatus[ii] = ONLINE;
        }
      }

      Node[] edgeNodes = new Node[3];
      int index = 0;
      // Walks the three edges from startIndex, wrapping with % 3; startIndex 2 visits edges 2-0,
      // 0-1 and 1-2.
      for (int ii = startIndex; ii < startIndex + 3; ii++) {
        int index1 = ii % 3;
        int index2 = (ii + 1) % 3;

        Node n1 = f.getVertex(index1);
        Node n2 = f.getVertex(index2);
        int d1 = nodeStatus[index1];
        int d2 = nodeStatus[index2];

        // A vertex on the plane is itself a cut point. Only an edge's start vertex is taken, so
        // each ONLINE vertex is added once per face.
        if (d1 == ONLINE) {
          System.out.println("avoid points on line");
          edgeNodes[index] = n1;
          index++;
        } else if (d1 == RIGHT && d2 == LEFT || d1 == LEFT && d2 == RIGHT) {
          // check if exist
          Edge e = n1.getEdge(n2);
          // The first face to reach this edge creates the crossing node and stores it in the
          // edge's data. The neighbouring face then gets the same Node object, which lets the ring
          // links join.
          if (e.data == null) {
            e.data = new Node(plane.linePlaneIntersectionAB(e.n1, e.n2));
          }
          edgeNodes[index] = (Node) e.data;
          index++;
        }
      }
      // A border edge needs two cut points. A face that touches the plane at one vertex only, or
      // lies wholly on one side, adds nothing. When all three vertices are ONLINE, only the first
      // two points are used.
      if (edgeNodes[0] != null && edgeNodes[1] != null) {
        borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
      }
    }

    // construct node links with ids..
    borders.collectNodesFromEdges();
    System.out.println("borders.edges.size(): " + borders.edges.size());
    // nextNodes maps each border node index to the end of an edge starting there, or to -1. If two
    // edges start at the same node, the later one wins. Indexing by id requires each border node's
    // id to equal its position in borders.nodes.
    int[] nextNodes = new int[borders.nodes.size()];
    boolean[] faceIds = new boolean[borders.nodes.size()];
    Arrays.fill(nextNodes, -1);
    for (int i = 0; i < borders.getNumEdges(); i++) {
      Edge e = borders.getEdge(i);
      nextNodes[e.n1.id] = e.n2.id;
    }
    // build edges to order
    for (int i = 0; i < borders.nodes.size(); i++) {
      // Each unvisited node starts a walk along successors. The walk stops at a dead end (-1),
      // back at the start, or at an already visited node. Every walk becomes a face here, so open
      // chains and the tails of chains entered midway also come out as faces.
      if (faceIds[i] == false) {
        Face face = new Face();
        int startId = i;
        int nextId = i;
        do {
          faceIds[nextId] = true;
          face.addNode(borders.nodes.get(nextId));
          nextId = nextNodes[nextId];
        } while (nextId >= 0 && nextId != startId && faceIds[nextId] == false);
        borders.faces.add(face);
      }
    }

  }

  // construct closed rings of faces from the cut
  static public void splitGetFacesRings(Mesh mesh, Plane plane, float tol, Mesh borders) {
    // Same cut as splitGetFacesRingsTopology, but intersection nodes are shared through a map
    // keyed by node-id pairs, so no edge topology is needed. rebuildIds must run first because
    // those ids form the keys.
    mesh.rebuildIds();
    borders.clear();

    int[] nodeStatus = new int[3];
    TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();
    double[] nodeDist = new double[3];
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face f = mesh.getFace(i);
      Arrays.fill(nodeDist, 0);
      Node[] intersections = new Node[3];
      int startIndex = 0;
      for (int ii = 0; ii < f.getNumVertices(); ii++) {
        Node n = f.getVertex(ii);
        double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
        nodeDist[ii] = d1;
        // With >= the last vertex wins ties for the largest distance. Either tie rule starts the
        // walk on a vertex of maximal distance, and that start is what fixes the border edge's
        // direction.
        if (nodeDist[ii] >= nodeDist[startIndex]) {
          startIndex = ii;
        }
        if (d1 > tol) {
          nodeStatus[ii] = LEFT;
        } else if (d1 < -tol) {
          nodeStatus[ii] = RIGHT;
        } else {
          nodeStatus[ii] = ONLINE;
        }
      }

      Node[] edgeNodes = new Node[3];
      int index = 0;
      for (int ii = startIndex; ii < startIndex + 3; ii++) {
        int index1 = ii % 3;
        int index2 = (ii + 1) % 3;

        Node n1 = f.getVertex(index1);
        Node n2 = f.getVertex(index2);
        int d1 = nodeStatus[index1];
        int d2 = nodeStatus[index2];

        if (d1 == ONLINE) {
          System.out.println("avoid points on line");
          edgeNodes[index] = n1;
          index++;
        } else if (d1 == RIGHT && d2 == LEFT || d1 == LEFT && d2 == RIGHT) {
          // check if exist
          IEdge iE = new IEdge(n1.id, n2.id);
          // Looks up the node the neighbouring face may already have created for this mesh edge.
          // IEdge sorting makes the lookup independent of walk direction.
          edgeNodes[index] = cutNodes.get(iE);
          if (edgeNodes[index] == null) {
            edgeNodes[index] = new Node(plane.linePlaneIntersectionAB(n1, n2));
            cutNodes.put(iE, edgeNodes[index]);
          }
          intersections[index1] = edgeNodes[index];
          index++;
        }
      }
      if (edgeNodes[0] != null && edgeNodes[1] != null) {
        borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
      }
    }

    // construct node links with ids..
    borders.collectNodesFromEdges();

    int[] nextNodes = new int[borders.nodes.size()];
    boolean[] faceIds = new boolean[borders.nodes.size()];
    Arrays.fill(nextNodes, -1);
    for (int i = 0; i < borders.getNumEdges(); i++) {
      Edge e = borders.getEdge(i);
      nextNodes[e.n1.id] = e.n2.id;
    }
    // build edges to order
    for (int i = 0; i < borders.nodes.size(); i++) {
      if (faceIds[i] == false) {
        Face face = new Face();
        int startId = i;
        int nextId = i;
        do {
          faceIds[nextId] = true;
          face.addNode(borders.nodes.get(nextId));
          nextId = nextNodes[nextId];
        } while (nextId >= 0 && nextId != startId && faceIds[nextId] == false);
        // Only walks that return to their start node are kept. Open chains, such as those ending
        // at a mesh boundary, are dropped, though their nodes stay in borders.nodes.
        if (nextId == startId) {
          borders.faces.add(face);
        }
      }
    }
    // The temporary border edges are unlinked and removed, leaving borders with its nodes and the
    // closed ring faces only.
    for (int i = 0; i < borders.edges.size(); i++) {
      Edge e = borders.edges.get(i);
      e.n1 = null;
      e.n2 = null;
      e.data = null;
    }
    borders.edges.clear();
  }

  // construct faces from the cut using half edges
  static public void splitGetFaces(Mesh mesh, Plane plane, float tol, Mesh borders) {
    // Builds the same border edges as splitGetFacesRings, then assembles them into faces with
    // half-edges instead of a successor table.
    mesh.rebuildIds();
    borders.clear();

    int[] nodeStatus = new int[3];
    TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();
    double[] nodeDist = new double[3];
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face f = mesh.getFace(i);
      Arrays.fill(nodeDist, 0);
      Node[] intersections = new Node[3];
      int startIndex = 0;
      for (int ii = 0; ii < f.getNumVertices(); ii++) {
        Node n = f.getVertex(ii);
        double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
        nodeDist[ii] = d1;
        if (nodeDist[ii] >= nodeDist[startIndex]) {
          startIndex = ii;
        }
        if (d1 > tol) {
          nodeStatus[ii] = LEFT;
        } else if (d1 < -tol) {
          nodeStatus[ii] = RIGHT;
        } else {
          nodeStatus[ii] = ONLINE;
        }
      }

      Node[] edgeNodes = new Node[3];
      int index = 0;
      for (int ii = startIndex; ii < startIndex + 3; ii++) {
        int index1 = ii % 3;
        int index2 = (ii + 1) % 3;

        Node n1 = f.getVertex(index1);
        Node n2 = f.getVertex(index2);
        int d1 = nodeStatus[index1];
        int d2 = nodeStatus[index2];

        if (d1 == ONLINE) {
          edgeNodes[index] = n1;
          index++;
        } else if (d1 == RIGHT && d2 == LEFT || d1 == LEFT && d2 == RIGHT) {
          // check if exist
          IEdge iE = new IEdge(n1.id, n2.id);
          edgeNodes[index] = cutNodes.get(iE);
          if (edgeNodes[index] == null) {
            edgeNodes[index] = new Node(plane.linePlaneIntersectionAB(n1, n2));
            cutNodes.put(iE, edgeNodes[index]);
          }
          intersections[index1] = edgeNodes[index];
          index++;
        }
      }
      if (edgeNodes[0] != null && edgeNodes[1] != null) {
        borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
      }
    }
    borders.collectNodesFromEdges();

    // start creating faces
    // create half edges
    HEdge[] hEdges = new HEdge[borders.getNumEdges()];
    // Half-edge nodes copy the border node ids, so hEdges can be built straight from e.n1.id and
    // e.n2.id. Those ids must therefore be indexes into borders' vertex list.
    HENode[] hENodes = new HENode[borders.getNumVertices()];
    for (int i = 0; i < borders.getNumVertices(); i++) {
      Node v = borders.getVertex(i);
      hENodes[i] = new HENode(v);
      hENodes[i].id = v.id;
    }
    for (int i = 0; i < borders.getNumEdges(); i++) {
      Edge e = borders.getEdge(i);
      hEdges[i] = new HEdge(hENodes[e.n1.id], hENodes[e.n2.id]);
    }
    // attach half edges
    for (int i = 0; i < hEdges.length; i++) {
      // All half-edges are attached before any of them is walked, because the walk below follows
      // getNext and getSym.
      hEdges[i].attach();
    }
    // construct faces
    for (int i = 0; i < hEdges.length; i++) {
      HEdge hE = hEdges[i];
      // Each unchecked half-edge starts a face walk along getNext. Both the half-edge and its
      // getSym twin are marked, so a loop is emitted once rather than once per direction. The walk
      // ends back at its start or at a half-edge already checked.
      if (hE.checked == false) {
        Face face = new Face();
        HEdge nextHEdge = hE;
        do {
          nextHEdge.checked = true;
          nextHEdge.getSym().checked = true;
          face.addNode(borders.getVertex(nextHEdge.getOrg().id));
          nextHEdge = nextHEdge.getNext();
        } while (nextHEdge != hE && nextHEdge.checked == false);
        borders.faces.add(face);
      }
    }
    // release the half edge links
    for (int i = 0; i < hEdges.length; i++) {
      // Links are cleared on both twins, and then the arrays and edge endpoints are nulled. This
      // leaves borders with nodes and faces only, and no references back to the half-edge objects.
      hEdges[i].getSym().clearAllLinks();
      hEdges[i].clearAllLinks();
    }
    Arrays.fill(hEdges, null);
    Arrays.fill(hENodes, null);
    for (int i = 0; i < borders.edges.size(); i++) {
      Edge e = borders.edges.get(i);
      e.n1 = null;
      e.n2 = null;
      e.data = null;
    }
    borders.edges.clear();
    System.out.println("cut edges: " + borders.getNumEdges());

  }




  /**
   * Returns a new mesh holding the cut's border edges and, if requested, the face pieces on the
   * LEFT and/or RIGHT side. The input's face list is left as it is; only its ids are rebuilt.
   * Faces wholly on a kept side are added as the same Face objects, so both meshes then share
   * them.
   */
  static public Mesh split(Mesh mesh, Plane plane, float tol, boolean keepLeft, boolean keepRight) {

    mesh.rebuildIds();

    Mesh borders = new Mesh();

    int[] nodeStatus = new int[3];
    TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();
    ArrayList<Face> leftFaces = new ArrayList<Face>();
    ArrayList<Face> rightFaces = new ArrayList<Face>();

    double[] nodeDist = new double[3];
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face f = mesh.getFace(i);
      Arrays.fill(nodeDist, 0);
      Node[] intersections = new Node[3];
      int startIndex = 0;
      // Vertex counts per side. ONLINE vertices count toward neither, so a face with an ONLINE
      // vertex is never treated as wholly on one side and is rebuilt instead.
      int iLeft = 0;
      int iRight = 0;
      for (int ii = 0; ii < f.getNumVertices(); ii++) {

        Node n = f.getVertex(ii);
        double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
        nodeDist[ii] = d1;
        if (nodeDist[ii] >= nodeDist[startIndex]) {
          startIndex = ii;
        }
        if (d1 > tol) {
          nodeStatus[ii] = LEFT;
          iLeft++;
        } else if (d1 < -tol) {
          nodeStatus[ii] = RIGHT;
          iRight++;
        } else {
          nodeStatus[ii] = ONLINE;
        }
      }

      Node[] edgeNodes = new Node[3];
      int index = 0;
      for (int ii = startIndex; ii < startIndex + 3; ii++) {
        int index1 = ii % 3;
        int index2 = (ii + 1) % 3;
        
        Node n1 = f.getVertex(index1);
        Node n2 = f.getVertex(index2);
        int d1 = nodeStatus[index1];
        int d2 = nodeStatus[index2];

        if (d1 == ONLINE) {
          edgeNodes[index] = n1;
          index++;
        } else if (d1 == RIGHT && d2 == LEFT || d1 == LEFT && d2 == RIGHT) {
          // check if exist
          IEdge iE = new IEdge(n1.id, n2.id);
          edgeNodes[index] = cutNodes.get(iE);
          if (edgeNodes[index] == null) {
            edgeNodes[index] = new Node(plane.linePlaneIntersectionAB(n1, n2));
            cutNodes.put(iE, edgeNodes[index]);
          }
          // Stored under the index of the edge's start vertex, which is how the piece builders
          // below look it up as intersections[ii].
          intersections[index1] = edgeNodes[index];
          index++;
        }
      }
      if (edgeNodes[0] != null && edgeNodes[1] != null) {
        borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
      }

      // The left piece walks the vertices in face order. A RIGHT→LEFT crossing is added before its
      // LEFT end, non-RIGHT vertices are kept, and a LEFT→RIGHT crossing follows its start. For
      // L,L,R this gives v0, v1, x1, x2, a quad split into triangles (0,1,2) and (0,2,3). For
      // L,R,R it gives the triangle v0, x0, x2.
      if (keepLeft) {
        if (iLeft != 3) {// not entirely on the left side
          Face leftFace = new Face();
          for (int ii = 0; ii < f.getNumVertices(); ii++) {
            int d1 = nodeStatus[ii];
            int d2 = nodeStatus[(ii + 1) % 3];
            if (d1 == RIGHT && d2 == LEFT) {
              leftFace.addNode(intersections[ii]);
            }
            if (d1 != RIGHT) {
              leftFace.addNode(f.getVertex(ii));
            }
            if (d1 == LEFT && d2 == RIGHT) {
              leftFace.addNode(intersections[ii]);
            }
          }
          // With fewer than three points nothing of the face lies on this side, so it is dropped.
          // For example, R,R,R gives no points and O,O,R gives two.
          if (leftFace.getNumVertices() == 4) {
            leftFaces.add(new Face(leftFace.getVertex(0), leftFace.getVertex(1), leftFace.getVertex(2)));
            leftFaces.add(new Face(leftFace.getVertex(0), leftFace.getVertex(2), leftFace.getVertex(3)));
          } else if (leftFace.getNumVertices() == 3) {
            leftFaces.add(leftFace);
          }
        }
        //if all three points are inside
        else {
          leftFaces.add(f);
        }
      }
      // Mirror of the left piece, with the roles of LEFT and RIGHT swapped.
      if (keepRight) {
        if (iRight != 3) {// not entirely on the right side
          Face rightFace = new Face();
          for (int ii = 0; ii < f.getNumVertices(); ii++) {
            int d1 = nodeStatus[ii];
            int d2 = nodeStatus[(ii + 1) % 3];
            if (d1 == LEFT && d2 == RIGHT) {
              rightFace.addNode(intersections[ii]);
            }
            if (d1 != LEFT) {
              rightFace.addNode(f.getVertex(ii));
            }
            if (d1 == RIGHT && d2 == LEFT) {
              rightFace.addNode(intersections[ii]);
            }
          }
          if (rightFace.getNumVertices() == 4) {
            rightFaces.add(new Face(rightFace.getVertex(0), rightFace.getVertex(1), rightFace.getVertex(2)));
            rightFaces.add(new Face(rightFace.getVertex(0), rightFace.getVertex(2), rightFace.getVertex(3)));
          } else if (rightFace.getNumVertices() == 3) {
            rightFaces.add(rightFace);
          }
        } else {
          rightFaces.add(f);
        }
      }
    }
    if (keepLeft) {
      borders.faces.addAll(leftFaces);
    }
    if (keepRight) {
      borders.faces.addAll(rightFaces);
    }
    // When faces were kept, nodes are gathered from those faces. Otherwise only the border edges
    // exist and nodes come from them, which is the case getLayer uses.
    if (borders.faces.size() > 0) {
      borders.collectNodesFromFaces();
    } else {
      borders.collectNodesFromEdges();
      System.out.println("cut edges: " + borders.getNumEdges());
    }
    return borders;
  }

  static public Mesh getLayer(Mesh mesh, float z) {
    // Cuts with a plane built from height z, using zero tolerance and keeping neither side, so the
    // result holds only the border segments of the cross-section. These segments are then chained
    // into outline faces with half-edges, as in splitGetFaces.
    Mesh borders = split(mesh, new Plane(0, 0, z, 0, 0, 1), 0, false, false);

    // construct bounderies
    borders.faces.clear();
    borders.collectNodesFromEdges();

    // create half edges
    HEdge[] hEdges = new HEdge[borders.getNumEdges()];
    HENode[] hENodes = new HENode[borders.getNumVertices()];
    for (int i = 0; i < borders.getNumVertices(); i++) {
      Node v = borders.getVertex(i);
      hENodes[i] = new HENode(v);
      hENodes[i].id = v.id;
    }
    for (int i = 0; i < borders.getNumEdges(); i++) {
      Edge e = borders.getEdge(i);
      hEdges[i] = new HEdge(hENodes[e.n1.id], hENodes[e.n2.id]);
    }

    // attach half edges
    for (int i = 0; i < hEdges.length; i++) {
      hEdges[i].attach();
    }

    // construct faces
    for (int i = 0; i < hEdges.length; i++) {
      HEdge hE = hEdges[i];
      // Same face walk as splitGetFaces. Each walk becomes one outline face, and marking the twin
      // keeps the reverse loop from being emitted too.
      if (hE.checked == false) {
        Face face = new Face();
        HEdge nextHEdge = hE;
        do {
          nextHEdge.checked = true;
          nextHEdge.getSym().checked = true;
          face.addNode(borders.getVertex(nextHEdge.getOrg().id));
          nextHEdge = nextHEdge.getNext();
        } while (nextHEdge != hE && nextHEdge.checked == false);
        borders.faces.add(face);
      }
    }

    // Half-edge links are cleared and the border edges removed, so the returned mesh has the
    // outline faces and their nodes only.
    for (int i = 0; i < hEdges.length; i++) {
      hEdges[i].getSym().clearAllLinks();
      hEdges[i].clearAllLinks();
    }
    Arrays.fill(hEdges, null);
    Arrays.fill(hENodes, null);
    for (int i = 0; i < borders.edges.size(); i++) {
      Edge e = borders.edges.get(i);
      e.n1 = null;
      e.n2 = null;
      e.data = null;
    }
    borders.edges.clear();
    return borders;
  }

  /**
   * Cuts the mesh in place. Faces crossing the plane are replaced by triangles of their LEFT piece
   * and, unless trim is set, of their RIGHT piece. Faces that do not cross are kept, except that
   * trimming drops those on the RIGHT side. If borders is not null, each cut face adds its segment
   * on the plane to it.
   */
  static public void splitMesh(Mesh mesh, Plane plane, float tol, boolean trim, Mesh borders) {

    mesh.rebuildIds();

    // Status is computed once per vertex and indexed by vertex position, which is also written
    // into n.id. This uses the float distance rather than the double one used by the other
    // methods.
    short[] nodeStatus = new short[mesh.getNumVertices()];
    for (int i = 0; i < mesh.getNumVertices(); i++) {
      Node n = mesh.getVertex(i);
      n.id = i;
      float d1 = plane.getDistanceSigned(n.x, n.y, n.z);
      if (d1 > tol) {
        nodeStatus[i] = LEFT;
      } else if (d1 < -tol) {
        nodeStatus[i] = RIGHT;
      } else {
        nodeStatus[i] = ONLINE;
      }
    }

    ArrayList<Face> newFaces = new ArrayList<Face>();
    TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();

    Node[] intersections;
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face f = mesh.getFace(i);
      intersections = new Node[3];
      int iLeft = 0;
      int iRight = 0;
      int iOnline = 0;
      for (int ii = 0; ii < f.getNumVertices(); ii++) {
        Node node = f.getVertex(ii);
        if (nodeStatus[node.id] == LEFT) {
          iLeft++;
        }
        if (nodeStatus[node.id] == RIGHT) {
          iRight++;
        }
        if (nodeStatus[node.id] == ONLINE) {
          iOnline++;
        }
      }

      // Kept unchanged: faces with all three vertices on the plane, or LEFT vertices with the rest
      // ONLINE. Such faces add no border edge, even one lying in the plane.
      if (iOnline == 3 || (iOnline == 1 && iLeft == 2) || (iOnline == 2 && iLeft == 1)) {
        newFaces.add(f);
      } else if (iLeft == 3) {//if is totally inside keep face
        newFaces.add(f);
      } else if (trim == false && (iRight == 3 || (iOnline == 1 && iRight == 2) || (iOnline == 2 && iRight == 1))) {
        newFaces.add(f);
      } else {// search for intersections
        for (int ii = 0; ii < f.getNumVertices(); ii++) {
          Node n1 = f.getVertex(ii);
          Node n2 = f.getVertex((ii + 1) % f.getNumVertices());
          // An intersection is computed for every edge whose end statuses differ, including
          // ONLINE-to-side edges, but only the LEFT/RIGHT ones are read below. cutNodes shares
          // each node between the two faces of an edge.
          if (nodeStatus[n1.id] != nodeStatus[n2.id]) {
            // check if exist
            IEdge iE = new IEdge(n1.id, n2.id);
            intersections[ii] = cutNodes.get(iE);
            if (intersections[ii] == null) {
              Node nodeIntersect = new Node(plane.linePlaneIntersectionAB(n1, n2));
              cutNodes.put(iE, nodeIntersect);
              intersections[ii] = nodeIntersect;
            }
          }
        }
        // Collects the face's border points in face order from vertex 0: LEFT↔RIGHT crossings and
        // ONLINE start vertices. The walk does not start at the highest vertex, so each edge's
        // direction follows face order only.
        if (borders != null) {
          Node border1 = null;
          Node border2 = null;
          for (int ii = 0; ii < f.getNumVertices(); ii++) {
            Node n1 = f.getVertex(ii);
            Node n2 = f.getVertex((ii + 1) % f.getNumVertices());
            int d1 = nodeStatus[n1.id];
            int d2 = nodeStatus[n2.id];
            if (d1 == RIGHT && d2 == LEFT) {
              if (border1 == null) {
                border1 = intersections[ii];
              } else {
                border2 = intersections[ii];
              }
            }
            if (d1 == ONLINE) {
              if (border1 == null) {
                border1 = n1;
              } else {
                border2 = n1;
              }
            }
            if (d1 == LEFT && d2 == RIGHT) {
              if (border1 == null) {
                border1 = intersections[ii];
              } else {
                border2 = intersections[ii];
              }
            }
          }
          if (border1 != null && border2 != null) {
            borders.addEdge(new Edge(border1, border2));
          }
        }

        // Same piece construction as in split; a four-point piece becomes a fan of two triangles.
        Face leftFace = new Face();
        for (int ii = 0; ii < f.getNumVertices(); ii++) {
          Node n1 = f.getVertex(ii);
          Node n2 = f.getVertex((ii + 1) % f.getNumVertices());
          int d1 = nodeStatus[n1.id];
          int d2 = nodeStatus[n2.id];
          if (d1 == RIGHT && d2 == LEFT) {
            leftFace.addNode(intersections[ii]);
          }
          if (d1 != RIGHT) {
            leftFace.addNode(n1);
          }
          if (d1 == LEFT && d2 == RIGHT) {
            leftFace.addNode(intersections[ii]);
          }
        }
        if (leftFace.getNumVertices() == 4) {
          newFaces.add(new Face(leftFace.getVertex(0), leftFace.getVertex(1), leftFace.getVertex(2)));
          newFaces.add(new Face(leftFace.getVertex(0), leftFace.getVertex(2), leftFace.getVertex(3)));
        } else if (leftFace.getNumVertices() == 3) {
          newFaces.add(leftFace);
        }

        if (trim == false) {// also include right side
          Face rightFace = new Face();
          for (int ii = 0; ii < f.getNumVertices(); ii++) {
            Node n1 = f.getVertex(ii);
            Node n2 = f.getVertex((ii + 1) % f.getNumVertices());
            int d1 = nodeStatus[n1.id];
            int d2 = nodeStatus[n2.id];
            if (d1 == LEFT && d2 == RIGHT) {
              rightFace.addNode(intersections[ii]);
            }
            if (d1 != LEFT) {
              rightFace.addNode(n1);
            }
            if (d1 == RIGHT && d2 == LEFT) {
              rightFace.addNode(intersections[ii]);
            }
          }
          if (rightFace.getNumVertices() == 4) {
            newFaces.add(new Face(rightFace.getVertex(0), rightFace.getVertex(1), rightFace.getVertex(2)));
            newFaces.add(new Face(rightFace.getVertex(0), rightFace.getVertex(2), rightFace.getVertex(3)));
          } else if (rightFace.getNumVertices() == 3) {
            newFaces.add(rightFace);
          }
        }
      }
    }
    // The new list replaces the old one, so faces that produced no piece are gone; the node list
    // is then rebuilt from the new faces.
    mesh.faces = newFaces;
    mesh.collectNodesFromFaces();
  }



  ////////////////////////////////////////////////
  //////// HELPERS //////////////////////////////
  ////////////////////////////////////////////////

  static public void splitMesh(Mesh mesh, Plane plane) {
    // Splits keeping both sides, using the default PRECISION tolerance and no border output.
    splitMesh(mesh, plane, PRECISION, false, null);
  }

  /**
   * Splits keeping both sides, with a caller-chosen tolerance and no border output.
   */
  static public void splitMesh(Mesh mesh, Plane plane, float tol) {
    splitMesh(mesh, plane, tol, false, null);
  }

  /**
   * Keeps only the LEFT side beyond PRECISION, plus faces lying on the plane or touching it from
   * the left.
   */
  static public void trimMesh(Mesh mesh, Plane plane) {
    splitMesh(mesh, plane, PRECISION, true, null);
  }

  /**
   * Returns true at the first face in faces where exactly three vertex pairs with f match by
   * Node.equals, printing f's bounds. The count runs over all pairs, so repeated matches add up.
   * An empty list gives false.
   */
  static public boolean containsFace(List<Face> faces,Face f){
    for(int i=0;i<faces.size();i++){
      Face cF = faces.get(i);
      int nContains = 0;
      for(int ii=0;ii<f.getNumVertices();ii++){
        Node n = f.getVertex(ii);
        for(int iii=0;iii<cF.getNumVertices();iii++){
          Node cN = cF.getVertex(iii);
          if(cN.equals(n)){
            nContains++;
          }
        }
      }
      if(nContains==3){
        System.out.println("bounds: "+f.getBounds());
        return true;
      }
    }
    return false;
  }

  // EDGE MESH
  static public Mesh getCutEdges(Mesh mesh, Plane plane) {
    // Builds edge topology first, so each face edge can be found from its nodes and every mesh
    // edge carries an id.
    mesh.constructTopology();
    Mesh edgeMesh = new Mesh();
    // create cut nodes indexed by edge id
    Node[] edgeNodes = new Node[mesh.edges.size()];
    for (int i = 0; i < mesh.edges.size(); i++) {
      Edge e = mesh.edges.get(i);

      Node n1 = e.n1;
      Node n2 = e.n2;
      // Sides are tested with a strict < 0 and no tolerance, so a vertex exactly on the plane
      // counts with the positive side. An edge that only touches the plane is therefore not cut.
      boolean b1 = plane.getDistanceSigned(n1.x, n1.y, n1.z) < 0;
      boolean b2 = plane.getDistanceSigned(n2.x, n2.y, n2.z) < 0;
      if (b1 != b2) {// split
        PVector newV1 = plane.linePlaneIntersectionAB(n1, n2);
        Node nodeLeft = edgeMesh.constructNode(newV1.x, newV1.y, newV1.z);
        // Stored at the edge's list position and later read back by e.id, which requires edge ids
        // to equal positions in mesh.edges.
        edgeNodes[i] = nodeLeft;
        System.out.println("split: " + newV1);
      }
    }
    // connect the cut nodes of each face with an edge
    for (int i = 0; i < mesh.faces.size(); i++) {
      Face f = mesh.faces.get(i);
      Node en1 = null;
      Node en2 = null;
      for (int ii = 0; ii < f.getNumVertices(); ii++) {
        Node n1 = f.getVertex(ii);
        Node n2 = f.getVertex((ii + 1) % f.getNumVertices());
        Edge e = n1.getEdge(n2);
        // The first two cut edges of a face give its segment, and a face with fewer is skipped.
        // Each crossed edge's node is shared by the faces on both sides, so segments join at their
        // ends.
        if (edgeNodes[e.id] != null) {
          if (en1 == null) {
            en1 = edgeNodes[e.id];
          } else if (en2 == null) {
            en2 = edgeNodes[e.id];
          }
        }
      }
      if (en1 != null && en2 != null) {
        edgeMesh.constructEdge(en1, en2);
      }
    }
    return edgeMesh;
  }


}
