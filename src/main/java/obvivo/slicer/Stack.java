/*
 * Holds an ordered list of layers and a units value used by the importers and exporters; getBounds
 * and appendFirstPoint walk every vertex of every face.
 */
package obvivo.slicer;

import obvivo.mesh.Face;
import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PVector;

public class Stack {

    public float units;

    public ArrayList<Layer> layers = new ArrayList<Layer>();

    /**
     * z1 and z2 come from the first and last layer, so the list is expected in height order; an
     * empty list throws IndexOutOfBoundsException at get(0).
     */
    public Box getBounds() {
        Box b = new Box();
        b.z1 = layers.get(0).z;
        b.z2 = layers.get(layers.size() - 1).z;

        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            for (int ii = 0; ii < layer.faces.size(); ii++) {
                Face f = layer.faces.get(ii);
                for (int iii = 0; iii < f.getNumVertices(); iii++) {
                    PVector v = f.getVertex(iii);
                    b.addPoint(v.x, v.y, layer.z);
                }
            }
        }
        return b;
    }

    /**
     * true passes the start vertex to addNode for each face whose first and last vertices differ;
     * false calls removeNode on the last index where they match. Comparisons are exact, and a
     * one-vertex face has equal ends, so false calls removeNode on index 0.
     */
    public void appendFirstPoint(boolean doAppend) {
        if (doAppend) {
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                for (int j = 0; j < layer.faces.size(); j++) {
                    Face f = layer.faces.get(j);

                    PVector vStart = f.getVertex(0);
                    PVector vEnd = f.getVertex(f.getNumVertices() - 1);

                    if (vStart.x != vEnd.x || vStart.y != vEnd.y) {
                        f.addNode(vStart);
                    }
                }
            }
        } else {
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                for (int j = 0; j < layer.faces.size(); j++) {
                    Face f = layer.faces.get(j);
                    PVector vStart = f.getVertex(0);
                    PVector vEnd = f.getVertex(f.getNumVertices() - 1);
                    
                    if (vStart.x == vEnd.x && vStart.y == vEnd.y) {
                        f.removeNode(f.getNumVertices()-1);
                    }
                }
            }
        }
    }
}
