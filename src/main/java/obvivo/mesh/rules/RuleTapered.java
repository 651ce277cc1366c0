/*
 * Replaces masked faces with an inset or pyramid shape and copies all others, driven by three
 * per-face MeshFunction values. For each non-fixed face the translate value shifts the centre
 * along the normal, and the mask value decides whether the face is reshaped at all. In pyramide
 * mode the face becomes a triangle fan to the shifted centre. Otherwise the offset value places an
 * inner ring of nodes between each vertex and that centre, joined to the outer edge by quads and
 * optionally capped when closed is set.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.mesh.functions.MeshFunction;

import processing.core.PVector;

// Instance to create tapered geometry
//****************************************************************

public class RuleTapered {

  /**
   * All three functions are evaluated for every non-fixed face, the offset one even in pyramide
   * mode, so each must be set before replace.
   */
  public MeshFunction offsetFunction;
  public MeshFunction translateFunction;
  public MeshFunction maskFunction;

  /**
   * Both flags default to false and are read on each replace call.
   */
  public boolean closed;
  public boolean pyramide;

  public RuleTapered(MeshFunction offset, MeshFunction translate, MeshFunction maskFunction) {
    offsetFunction = offset;
    translateFunction = translate;
    this.maskFunction = maskFunction;
  }

  // Handle the mesh replacement
  //****************************************************************

  public Mesh replace(Mesh mesh) {

    Mesh newMesh = new Mesh();

    for (int i = 0; i < mesh.getNumFaces(); i++) {

      Face face = mesh.getFace(i);
      boolean tapered = false;
      if (!face.fix) {

        PVector normal = face.getNormal();
        PVector center = face.getCenter();

        float translate = translateFunction.getFaceValue(face);
        float offset = offsetFunction.getFaceValue(face);
        float mask = maskFunction.getFaceValue(face);

        // Only a negative mask value skips reshaping; zero or above reshapes the face.
        if (mask >= 0.0f) {
          tapered = true;
          normal.mult(translate);
          center.add(normal);

          // pyramide subdivide
          if (pyramide) {

            Node centerNode = new Node(center);

            for (int k = 0; k < face.getNumVertices(); k++) {
              Node n1 = face.getVertex(k);
              Node n2 = face.getVertex((k + 1) % face.getNumVertices());
              // create face
              Face newface = newMesh.constructFace(n1, n2, centerNode);
              newface.parent = face;
              newface.comment = face.comment;
              newface.generation = (short)(face.generation + 1);
            }

          // default tapered subdivide
          } else {

            // prevent from creating sides
            if (offset < 0.01f || offset > 0.99f) {
              tapered = false;
            } else {

              Node[] newNodes = new Node[ face.getNumVertices() ];

              for (int k = 0; k < face.getNumVertices(); k++) {

                Node n = face.getVertex(k);

                // Each ring node sits offset of the way from its vertex to the shifted centre:
                // vertex (0,0,0), centre (2,0,0), offset 0.25 gives (0.5,0,0).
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

              if (closed) {
                Face newFace = newMesh.constructFace(newNodes);
                newFace.parent = face;
                newFace.comment = face.comment;
                newFace.generation = (short)(face.generation + 1);
              }

            }
          }
        }
      }

      // Reached for fixed faces, negative masks and rejected offsets; the face is copied over its
      // source nodes.
      if (!tapered) {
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
