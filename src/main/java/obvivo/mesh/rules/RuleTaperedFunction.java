/*
 * Cuts an inner ring into faces and joins it to each face's outline with quads, with fixed faces
 * copied unchanged. The ring nodes lie a fixed fraction of the way from each vertex to the face
 * centre, which can first be shifted along the face normal. replace takes offset, extrude and an
 * optional cap from its caller, while the two selective variants use built-in settings and choose
 * faces by the height of their centre: above y = 4 they leave an open ring, below it they build a
 * raised, capped inset.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

// Instance to create tapered geometry
//****************************************************************

public class RuleTaperedFunction {

  /**
   * Shorthand that keeps the centre in the face plane.
   */
  public Mesh replace(Mesh mesh, float offset, boolean closed) {
    return replace(mesh, offset, 0.0f, closed);
  }

  // Handle the mesh replacement
  //****************************************************************

  public Mesh replaceSelectiveHoles(Mesh mesh) {

    float extrude = 0.0f;
    // Ring nodes sit 30% of the way from each vertex to the centre.
    float offset = 0.3f;

    Mesh newMesh = new Mesh();

    for (int i = 0; i < mesh.getNumFaces(); i++) {

      Face face = mesh.getFace(i);
      PVector center = face.getCenter();
      // No cap follows, so each chosen face becomes a ring of quads around an opening; a face with
      // centre y exactly 4 is copied both here and in replaceSelectiveTapered.
      if (!face.fix && face.getCenter().y > 4.0f) {

        PVector normal = face.getNormal();
        normal.mult(extrude);
        center.add(normal);

        Node[] newNodes = new Node[ face.getNumVertices() ];

        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n = face.getVertex(k);

          PVector dir = PVector.sub(center, n);
          dir.mult(offset);
          dir.add(n);

          newNodes[k] = new Node(dir);
        }

        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n1 = face.getVertex(k);
          Node n2 = face.getVertex((k + 1) % face.getNumVertices());
          Node n3 = newNodes[(k + 1) % face.getNumVertices()];
          Node n4 = newNodes[k % face.getNumVertices()];

          // create Face
          Face newFace = newMesh.constructFace(n1, n2, n3, n4);
          newFace.parent = face;
          newFace.comment = face.comment;
          newFace.generation = (short)(face.generation + 1);
        }

      } else {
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

  // Handle the mesh replacement
  //****************************************************************

  public Mesh replaceSelectiveTapered(Mesh mesh) {

    // The centre is lifted 0.1 along the normal, so the capped inset sits slightly off the
    // original face plane.
    float extrude = 0.1f;
    float offset = 0.3f;

    Mesh newMesh = new Mesh();

    for (int i = 0; i < mesh.getNumFaces(); i++) {

      Face face = mesh.getFace(i);
      if (!face.fix && face.getCenter().y < 4.0f) {

        PVector normal = face.getNormal();
        PVector center = face.getCenter();
        normal.mult(extrude);
        center.add(normal);

        Node[] newNodes = new Node[ face.getNumVertices() ];

        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n = face.getVertex(k);

          PVector dir = PVector.sub(center, n);
          dir.mult(offset);
          dir.add(n);

          newNodes[k] = new Node(dir);
        }

        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n1 = face.getVertex(k);
          Node n2 = face.getVertex((k + 1) % face.getNumVertices());
          Node n3 = newNodes[(k + 1) % face.getNumVertices()];
          Node n4 = newNodes[k % face.getNumVertices()];

          // create Face
          Face newFace = newMesh.constructFace(n1, n2, n3, n4);
          newFace.parent = face;
          newFace.comment = face.comment;
          newFace.generation = (short)(face.generation + 1);
        }

        // This cap is always added, unlike in replaceSelectiveHoles, closing the inset.
        Face newFace = newMesh.constructFace(newNodes);
        newFace.parent = face;
        newFace.comment = face.comment;
        newFace.generation = (short)(face.generation + 1);

      } else {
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


  // Handle the mesh replacement
  //****************************************************************

  public Mesh replace(Mesh mesh, float offset, float extrude, boolean closed) {

    Mesh newMesh = new Mesh();

    for (int i = 0; i < mesh.getNumFaces(); i++) {

      Face face = mesh.getFace(i);
      if (!face.fix) {

        PVector normal = face.getNormal();
        PVector center = face.getCenter();
        normal.mult(extrude);
        center.add(normal);

        Node[] newNodes = new Node[ face.getNumVertices() ];

        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n = face.getVertex(k);

          // Example: vertex (0,0,0), centre (1,1,0), normal (0,0,1), extrude 2 gives centre
          // (1,1,2), and offset 0.5 then gives ring node (0.5,0.5,1).
          PVector dir = PVector.sub(center, n);
          dir.mult(offset);
          dir.add(n);

          newNodes[k] = new Node(dir);
        }

        for (int k = 0; k < face.getNumVertices(); k++) {

          Node n1 = face.getVertex(k);
          Node n2 = face.getVertex((k + 1) % face.getNumVertices());
          Node n3 = newNodes[(k + 1) % face.getNumVertices()];
          Node n4 = newNodes[k % face.getNumVertices()];

          // create Face
          Face newFace = newMesh.constructFace(n1, n2, n3, n4);
          newFace.parent = face;
          newFace.comment = face.comment;
          newFace.generation = (short)(face.generation + 1);
        }

        // When closed is false the ring leaves an opening in place of the face.
        if (closed) {
          Face newFace = newMesh.constructFace(newNodes);
          newFace.parent = face;
          newFace.comment = face.comment;
          newFace.generation = (short)(face.generation + 1);
        }

      } else {
        // Fixed faces are copied over their source nodes and keep their fix flag.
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
