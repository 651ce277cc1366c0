/*
 * Splits every face of a mesh into quads, one per corner, built from a face point, two edge points
 * and a moved vertex point. replace stores the source mesh, then collectNodes creates one
 * replacement node per source face, edge and vertex into index-matched arrays, and compose reads
 * those arrays to build the faces, so the two must run in that order. Points may be pushed along
 * normals by MeshFunction values scaled by the extrude factors, while fixed elements keep plain
 * positions and stay fixed.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.mesh.functions.MeshFunction;

import processing.core.PVector;

// Instance to perform subdivision on a mesh
//****************************************************************

public class RuleSplit {

    /**
     * Replacement nodes for source vertices, edges and faces, indexed by each element's position
     * in the source lists.
     */
    Node[] nodeNodes;
    Node[] edgeNodes;
    Node[] faceNodes;

    Mesh mesh;
    Mesh newMesh;

    /**
     * Supplies the per-element values that getNodePt, getEdgePt and getFacePt multiply by the
     * extrude factors.
     */
    public MeshFunction function = new MeshFunction();

    public float extrudeFactorNode;
    public float extrudeFactorEdge;
    public float extrudeFactorFace = 0.0f;

    // Handle the mesh replacement
    //****************************************************************

    public Mesh replace(Mesh mesh) {
      // All factors zero, so every new point stays on the original surface.
      return replace(mesh, 0, 0, 0.0f);
    }

    public Mesh replace(Mesh mesh, float extrudeNode, float extrudeEdge, float extrudeFace) {

      extrudeFactorNode = extrudeNode;
      extrudeFactorEdge = extrudeNode; // same value
      extrudeFactorFace = extrudeFace; // only face can be different

      this.mesh = mesh;
      newMesh = new Mesh();

      collectNodes();
      compose();

      newMesh.constructTopology();

      return newMesh;
    }

    // Generate nodes for the new mesh
    //****************************************************************

    public void collectNodes() {

      // Nodes are added to the new mesh in the order face points, edge points, vertex points.
      nodeNodes = new Node[ mesh.getNumVertices() ];
      edgeNodes = new Node[ mesh.getNumEdges() ];
      faceNodes = new Node[ mesh.getNumFaces() ];

      // preserve face centre if fixed
      for (int i = 0; i < mesh.getNumFaces(); i++) {

        Face face = mesh.getFace(i);
        Node node = null;
        // A fixed face keeps its plain centre, with no extrusion, and marks it fixed.
        if (face.fix) {
          node = new Node(face.getCenter());
          node.fix = true;
        } else {
          node = getFacePt(face);
        }
        faceNodes[i] = node;
        newMesh.addNode(node);
      }

      // preserve edges if shared nodes are fixed
      for (int i = 0; i < mesh.edges.size(); i++) {
        Edge edge = mesh.edges.get(i);
        Node node = null;
        // Only an edge with both endpoints fixed keeps a plain, fixed midpoint.
        if (edge.n1.fix && edge.n2.fix) {
          node = new Node(edge.getCenter());
          node.fix = true;
        } else {
          node = getEdgePt(edge);
        }
        edgeNodes[i] = node;
        newMesh.addNode(node);
      }

      // preserve original nodes if fixed
      for (int i = 0; i < mesh.getNumVertices(); i++) {
        Node n = mesh.getVertex(i);
        Node node = null;
        if (n.fix) {
          node = new Node(n);
          node.fix = n.fix; // need to assign it to new node
        } else {
          node = getNodePt(n);
        }
        nodeNodes[i] = node;
        newMesh.addNode(node);
      }
    }

    // Compose faces with new nodes
    //****************************************************************

    public void compose() {

      // for every face
      for (int i = 0; i < mesh.getNumFaces(); i++) {

        Face face = mesh.getFace(i);

        // Corner k+1 gets one quad: midpoint of edge k to k+1, the moved vertex k+1, midpoint of
        // edge k+1 to k+2, then the face point; a triangle yields 3 quads, a pentagon 5.
        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n1 = face.getVertex(k);
          Node n2 = face.getVertex((k + 1) % face.getNumVertices());
          Node n3 = face.getVertex((k + 2) % face.getNumVertices());

          // Edges, nodes and the face are looked up by id, so each id must equal the index used
          // when collectNodes filled the arrays, and getEdge must find an edge between
          // neighbouring corners.
          Edge e1 = n1.getEdge(n2);
          Edge e2 = n2.getEdge(n3);

          Node[] newNodes = new Node[4];
          newNodes[0] = edgeNodes[ e1.id ];
          newNodes[1] = nodeNodes[ n2.id ];
          newNodes[2] = edgeNodes[ e2.id ];
          newNodes[3] = faceNodes[ face.id ];

          Face newFace = newMesh.constructFace(newNodes);
          newFace.comment = face.comment;  // assign original comment value
          newFace.fix = face.fix;
          newFace.parent = face;
          newFace.generation = (short)(face.generation + 1);

        }
      }

      // fix nodes of fixed faces
      for (int i = 0; i < newMesh.getNumFaces(); i++) {
        Face face = newMesh.getFace(i);
        if (face.fix) {
          for (int j = 0; j < face.getNumVertices(); j++) {
            Node n = face.getVertex(j);
            n.fix = true;
          }
        }
      }

    }

    // Get extrusion value from mesh function for corresponding component
    //****************************************************************

    public float getFaceExtrude(Face face) {
      return function.getFaceValue(face);
    }

    public float getEdgeExtrude(Edge edge) {
      return function.getEdgeValue(edge);
    }

    public float getNodeExtrude(Node node) {
      return function.getNodeValue(node);
    }

    // geometric operations

    public Node getNodePt(Node n) {
        Node node = new Node(n);

        // assign original comment value
        node.comment = n.comment;

        PVector normal = n.getNormal();
        // Offset is node normal times function value times extrudeFactorNode; with a factor of 0
        // the point stays where it was.
        normal.mult(getNodeExtrude(n) * extrudeFactorNode);
        node.add(normal);
        return node;
    }

    public Node getFacePt(Face face) {
        PVector center = face.getCenter();
        Node node = new Node(center.x, center.y, center.z);

        // assign original comment value
        node.comment = face.comment;

        PVector normal = face.getNormal();
        normal.mult(getFaceExtrude(face) * extrudeFactorFace);
        node.add(normal);

        node.fix = face.fix;

        return node;
    }

    public Node getEdgePt(Edge edge) {

        Node n1 = edge.n1;
        Node n2 = edge.n2;

        Node newNode = new Node(edge.getCenter());

        // An edge whose endpoints both have comment 1 gets a plain midpoint tagged 1 and skips
        // extrusion.
        if (n1.comment == 1 && n2.comment == 1) {
          newNode.comment = 1;
          return newNode;
        }

        PVector normal = edge.getNormal();
        normal.mult(getEdgeExtrude(edge) * extrudeFactorEdge);

        newNode.add(normal);
        return newNode;
    }
}
