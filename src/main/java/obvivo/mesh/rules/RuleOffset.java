/*
 * Extrudes a mesh into a shell of two layers. Each public method copies every vertex, moves the
 * copy (by a fixed vector, along the vertex normal, or along the normal unless that path is
 * blocked), and builds a reversed cap face over the copies for each original face. It can also
 * close open borders with quad walls, then relinks the topology. All of them rely on rebuildIds
 * making each id equal its list index, so the copy of the vertex with id k lands at index k +
 * nNodes, and on new faces being appended after the originals. offsetGroups also splits faces by
 * their comment value into separate shells with walls between the groups.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.TreeSet;

import processing.core.PVector;

// Instance to offset the mesh.
//****************************************************************

public class RuleOffset {

  // distance along the vectors by value
  //****************************************************************

  public void offsetVector(Mesh mesh, float x,  float y, float z, boolean closeSides) {

    // Ids must match list positions, because every later lookup uses n.id + nNodes as an index
    // into the vertex list.
    mesh.rebuildIds();

    PVector movement = new PVector(x, y, z);

    // Both counts are taken before anything is added, so the loops visit only the original
    // vertices and faces, and nNodes is the gap between a vertex and its copy: with 8 vertices,
    // the copy of vertex 3 sits at index 11.
    int nNodes = mesh.getNumVertices();
    int nFaces = mesh.getNumFaces();

    // duplicate vertices along parameter (extrude)
    for (int i = 0; i < nNodes; i++) {
      Node n = mesh.getVertex(i);
      Node node = new Node(n);
      // Every copy moves by the same vector; for example, (0, 0, 2) lifts the whole copy 2 units
      // along z.
      node.add(movement);
      mesh.addNode(node);
    }

    // replicate faces with new nodes
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumVertices()];

      // update face with new nodes (+ numVertices to offset ids)
      for (int k = 0; k < face.getNumVertices(); k++) {
          Node n = face.getVertex(k);
          // This lookup finds the right copy only because addNode appended the copies in the same
          // order as the originals.
          nodes[k] = mesh.getVertex(n.id + nNodes);
      }

      // create new face with new nodes and inverse order
      Face newFace = mesh.constructFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      // The cap is one generation above its source; the short cast wraps past 32767.
      newFace.generation = (short)(face.generation+1);
      // Reversing the cap's vertex order makes it face the opposite way to its source face, so the
      // two layers bound a closed shell.
      newFace.inverse();
    }

    if (closeSides) {
      for (int i = 0; i < nFaces; i++) {
        Face face = mesh.getFace(i);
        ArrayList<Edge> edges = face.getEdges();
        for (int k = 0; k < edges.size(); k++) {
            Edge e = edges.get(k);
            // An edge missing a face lies on an open border; only those edges get a wall. The edge
            // data here is whatever existed before the call, since topology is rebuilt only at the
            // end.
            if (e.f1 == null || e.f2 == null) {
              // The quad runs across the original edge backwards, then along the copies: edge 3→4
              // with 8 vertices gives the quad 4, 3, 11, 12.
              Face newFace = mesh.constructFace( e.n2.id, e.n1.id, e.n1.id+nNodes, e.n2.id+nNodes );
              newFace.parent = face;
              newFace.comment = face.comment;
              newFace.generation = (short)(face.generation+1);
            }
        }
      }
    }

    // Relinks edges and faces so the caps and walls join the rest of the mesh.
    mesh.constructTopology();

  }

  // distance along the vertex normal by value
  //****************************************************************

  public void offset(Mesh mesh, float offset, boolean closeSides) {

    mesh.rebuildIds();

    int nNodes = mesh.getNumVertices();
    int nFaces = mesh.getNumFaces();

    // duplicate vertices along parameter (extrude)
    for (int i = 0; i < nNodes; i++) {

      Node n = mesh.getVertex(i);
      PVector normal = n.getNormal();
      // The normal is scaled to the offset length, so each copy moves that distance along its own
      // vertex normal.
      normal.setMag(offset);

      Node node = new Node(n);
      node.add(normal);

      mesh.addNode(node);
    }

    // replicate faces with new nodes
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumVertices()];

      // update face with new nodes (+ numVertices to offset ids)
      for (int k = 0; k < face.getNumVertices(); k++) {
          Node n = face.getVertex(k);
          nodes[k] = mesh.getVertex(n.id + nNodes);
      }

      // create new face with new nodes and inverse order
      Face newFace = mesh.constructFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      newFace.generation = (short)(face.generation+1);
      newFace.inverse();
    }

    if (closeSides) {
      for (int i = 0; i < nFaces; i++) {
        Face face = mesh.getFace(i);
        ArrayList<Edge> edges = face.getEdges();
        for (int k = 0; k < edges.size(); k++) {
            Edge e = edges.get(k);
            if (e.f1 == null || e.f2 == null) {
              Face newFace = mesh.constructFace( e.n2.id, e.n1.id, e.n1.id+nNodes, e.n2.id+nNodes );
              newFace.parent = face;
              newFace.comment = face.comment;
              newFace.generation = (short)(face.generation+1);
            }
        }
      }
    }

    mesh.constructTopology();

  }


  // distance along the vertex normal by value
  //****************************************************************

  public void offsetCheck(Mesh mesh, float offset, boolean closeSides) {

    mesh.rebuildIds();

    int nNodes = mesh.getNumVertices();
    int nFaces = mesh.getNumFaces();

    // duplicate vertices along parameter (extrude)
    for (int i = 0; i < nNodes; i++) {

      Node n = mesh.getVertex(i);
      PVector normal = n.getNormal();
      normal.setMag(offset);

      Node node = new Node(n);

      // if not intersect with another geometry
      if (!mesh.intersects(n.x, n.y, n.z, normal.x, normal.y, normal.z)) {
        node.add(normal);
      }

      mesh.addNode(node);
    }

    // replicate faces with new nodes
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumVertices()];

      // update face with new nodes (+ numVertices to offset ids)
      for (int k = 0; k < face.getNumVertices(); k++) {
          Node n = face.getVertex(k);
          nodes[k] = mesh.getVertex(n.id + nNodes);
      }

      // create new face with new nodes and inverse order
      Face newFace = mesh.constructFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      newFace.generation = (short)(face.generation+1);
      newFace.inverse();
    }

    if (closeSides) {
      for (int i = 0; i < nFaces; i++) {
        Face face = mesh.getFace(i);
        ArrayList<Edge> edges = face.getEdges();
        for (int k = 0; k < edges.size(); k++) {
            Edge e = edges.get(k);
            if (e.f1 == null || e.f2 == null) {
              Face newFace = mesh.constructFace( e.n2.id, e.n1.id, e.n1.id+nNodes, e.n2.id+nNodes );
              newFace.parent = face;
              newFace.comment = face.comment;
              newFace.generation = (short)(face.generation+1);
            }
        }
      }
    }

    mesh.constructTopology();

  }

  /**
   * Offsets like offset, then rebuilds the mesh as one shell for each distinct face comment, with
   * walls along open borders and along edges between groups.
   */
  public void offsetGroups(Mesh mesh, float offset, boolean closeSides) {

    mesh.rebuildIds();

    int nNodes = mesh.getNumVertices();
    int nFaces = mesh.getNumFaces();

    // duplicate vertices along parameter (extrude)
    for (int i = 0; i < nNodes; i++) {

      Node n = mesh.getVertex(i);
      PVector normal = n.getNormal();
      normal.setMag(offset);

      Node node = new Node(n);
      node.add(normal);

      mesh.addNode(node);
    }

    // replicate faces with new nodes
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumVertices()];

      // update face with new nodes (+ numVertices to offset ids)
      for (int k = 0; k < face.getNumVertices(); k++) {
          Node n = face.getVertex(k);
          nodes[k] = mesh.getVertex(n.id + nNodes);
      }

      // create new face with new nodes and inverse order
      Face newFace = mesh.constructFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      newFace.generation = (short)(face.generation+1);
      newFace.inverse();
    }

    ArrayList<Mesh> newMeshes = new ArrayList<Mesh>();
    TreeSet<Short> groups = new TreeSet<Short>();
    // The TreeSet removes duplicates and sorts, so each comment value yields exactly one group, in
    // ascending order.
    for (int i = 0; i < nFaces; i++) groups.add(mesh.getFace(i).comment);
    for (short group : groups) {
      Mesh meshnew = new Mesh();

      for (int i = 0; i < nFaces; i++) {
        Face face = mesh.getFace(i);

        if (face.comment == group) {

          meshnew.faces.add(face);
          // The cap of face i is at index i + nFaces, because the caps were appended in the same
          // order as their sources.
          meshnew.faces.add(mesh.getFace(i + nFaces));

          ArrayList<Edge> edges = face.getEdges();
          for (int k = 0; k < edges.size(); k++) {
              Edge e = edges.get(k);
              // Walls go on open borders and on any edge whose two faces belong to different
              // groups, so neighbouring groups become separate closed shells.
              if (e.f1 == null || e.f2 == null || e.f1.comment != e.f2.comment) {
                // The nodes are taken in the order this face runs along the edge, so if the face
                // is f2 the pair swaps and the wall keeps a matching winding.
                Node n1 = e.f1 == face ? e.n1 : e.n2, n2 = e.getOtherNode(n1);
                // The wall is built directly rather than through constructFace, so it belongs only
                // to this group's mesh, not to the source mesh.
                Face newFace = new Face( n2, n1, mesh.nodes.get(n1.id+nNodes), mesh.nodes.get(n2.id+nNodes) );
                newFace.parent = face;
                newFace.fix = face.fix;
                if (e.n1.fix && e.n2.fix) newFace.fix = true;
                // A wall is marked fix if its face is fixed, if both edge nodes are fixed, or if
                // it separates two groups.
                if (e.f1 != null && e.f2 != null && e.f1.comment != e.f2.comment) newFace.fix = true;
                newFace.comment = face.comment;
                newFace.generation = (short)(face.generation+1);
                meshnew.faces.add(newFace);
              }
          }
        }
      }

      if (meshnew.faces.size() > 0) {

        // create nodes
        for (int i = 0; i < mesh.nodes.size(); i++) {
          Node n = mesh.nodes.get(i);
          // Every node of the source mesh is copied, originals and offsets alike, so the copies
          // line up by index for the id lookup below.
          meshnew.constructNode(n.x, n.y, n.z);
        }

        // update face nodes with created nodes
        for (int i = 0; i < meshnew.faces.size(); i++) {
          Face f = meshnew.faces.get(i);
          for (int k = 0; k < f.nodes.length; k++) {
            // Each face node is replaced by meshnew's node at the index given by its id. The face
            // objects are shared with the source mesh, so after this, faces of different groups
            // hold separate node copies.
            f.nodes[k] = meshnew.nodes.get(f.nodes[k].id);
          }
        }

        newMeshes.add(meshnew);
      }
    }

    // The source mesh is emptied and refilled only with the grouped faces; nodes are gathered back
    // from those faces.
    mesh.nodes.clear();
    mesh.faces.clear();
    mesh.edges.clear();
    for (int i = 0; i < newMeshes.size(); i++) {
      Mesh meshNew = newMeshes.get(i);
      mesh.faces.addAll(meshNew.faces);
    }

    mesh.collectNodesFromFaces();
    mesh.constructTopology();

  }

}
