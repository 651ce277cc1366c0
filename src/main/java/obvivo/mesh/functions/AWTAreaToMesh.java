/*
 * Converts a java.awt.geom.Area into a Mesh by walking its outline. Each subpath becomes one Face
 * built from its x and y vertices, narrowed to float. A face reaches the mesh only when its
 * subpath closes.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;

import processing.core.PVector;

public class AWTAreaToMesh {

    public AWTAreaToMesh() {
    }

    public static Mesh getPoints(Area area) {
        // get an iterator from the awt area, curves flattened to lines
        PathIterator pi = area.getPathIterator(null, 0.1);

        // convert into faces
        Mesh mesh = new Mesh();
        Face face = new Face();
        while (!pi.isDone()) {
            // currentSegment writes up to six doubles, so the array needs length 6. A flattened
            // iterator yields only move, line and close segments, so the switch has no curve
            // cases.
            double[] coordinates = new double[6];
            int type = pi.currentSegment(coordinates);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    face = new Face();
                    face.addNode(new Node((float) coordinates[0], (float) coordinates[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    // skip the point that closes the outline onto the first vertex
                    PVector newP = new PVector((float) coordinates[0], (float) coordinates[1]);
                    if (!face.getVertex(0).equals(newP)) {
                        face.addNode(newP);
                    }
                    break;
                case PathIterator.SEG_CLOSE:
                    // A subpath that never closes is not added to the mesh.
                    mesh.addFace(face);
                    break;
            }
            pi.next();
        }
        mesh.collectNodesFromFaces();
        return mesh;
    }
}
