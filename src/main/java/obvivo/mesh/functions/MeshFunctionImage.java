/*
 * Samples a 2D grid of brightness values from 0 to 255, stretched over bounds and indexed
 * mask[x][y], at the centre of each face. It rescales the sample linearly to target1..target2.
 * Node and edge values average the values of adjacent faces.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;
import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;

public class MeshFunctionImage extends MeshFunction {

    public float[][] mask;
    public int nX;
    public int nY;
    public float target1 = 0;
    public float target2 = 0;
    public Box bounds;
    PApplet pApplet;

    public float getFaceValue(Face face) {
        PVector center = face.getCenter();
        // Maps the centre to a grid cell and clamps the upper edge: with bounds 0..100 and nX 10,
        // x = 100 maps to 10 and then becomes 9.
        int x = Math.min((int) PApplet.map(center.x, bounds.x1, bounds.x2, 0, nX), nX - 1);
        int y = Math.min((int) PApplet.map(center.y, bounds.y1, bounds.y2, 0, nY), nY - 1);
        float b = mask[x][y];
        return PApplet.map(b, 0, 255, target1, target2);
    }

    public float getNodeValue(Node node) {
        ArrayList<Face> faces = node.getFaces();
        float sum = 0;
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.get(i);
            sum += getFaceValue(face);
        }
        return sum / faces.size();
    }

    public float getEdgeValue(Edge edge) {
        float sum = 0;
        if (edge.f1 != null) {
            sum += getFaceValue(edge.f1);
        }
        if (edge.f2 != null) {
            sum += getFaceValue(edge.f2);
            return sum / 2.0f;
        }

        return sum;
    }
}
