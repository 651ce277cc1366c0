/*
 * Turns each non-fixed face into a fan of triangles that meet at one new apex node over the face
 * centre, pushed along the face normal by the extrude distance, while fixed faces are copied into
 * the new mesh. Topology of the new mesh is rebuilt once, after every face has been added.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

// Instance to perform subdivision on a mesh
//****************************************************************

public class RulePyramide {

  /**
   * Zero extrusion leaves the apex at the face centre, in the face plane.
   */
  public Mesh replace(Mesh mesh) {
    return replace(mesh, 0.0f);
  }

  public Mesh replace(Mesh mesh, float extrude) {

    Mesh newMesh = new Mesh();

    for (int i = 0; i < mesh.getNumFaces(); i++) {

      Face face = mesh.getFace(i);
      if (!face.fix) {
        PVector normal = face.getNormal();
        PVector center = face.getCenter();
        normal.mult(extrude);
        normal.add(center);

        Node centerNode = new Node(normal);

        // An n-sided face gives n triangles: for a quad, corner pairs 0-1, 1-2, 2-3 and 3-0 each
        // join the apex, and the modulo wraps the last pair back to corner 0.
        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n1 = face.getVertex(k);
          Node n2 = face.getVertex((k + 1) % face.getNumVertices());

          // create face
          Face newface = newMesh.constructFace(n1, n2, centerNode);
          newface.parent = face;
          newface.comment = face.comment;
          newface.generation = (short)(face.generation + 1);
        }

      } else {
        // Fixed faces get a new Face over the source face's nodes, added straight to the face
        // list; constructTopology below links it in.
        Face newFace = new Face(face.nodes);
        newFace.parent = face;
        newFace.fix = face.fix;
        newFace.comment = face.comment;
        newFace.generation = (short)(face.generation + 1);
        newMesh.faces.add(newFace);
      }
    }

    newMesh.constructTopology();

    return newMesh;
  }

}
