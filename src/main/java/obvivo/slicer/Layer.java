/*
 * A Mesh slice carrying its height z and a face count read from a file's layer table; getPath
 * turns each face into one closed subpath under the non-zero winding rule.
 */
package obvivo.slicer;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.awt.geom.Path2D;

import processing.core.PVector;

public class Layer extends Mesh {

    public float z;
    public int nFaces;

    @Override
    public Path2D.Float getPath() {
        Path2D.Float p = new Path2D.Float(Path2D.Float.WIND_NON_ZERO);
        for (int i = 0; i < this.getNumFaces(); i++) {
            Face f = this.getFace(i);
            for (int j = 0; j < f.getNumVertices(); j++) {
                PVector v = f.getVertex(j);
                if (j == 0) {
                    p.moveTo(v.x, v.y);
                } else {
                    p.lineTo(v.x, v.y);
                }
            }
            p.closePath();
        }
        return p;
    }
}
