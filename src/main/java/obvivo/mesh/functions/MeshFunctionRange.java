/*
 * Gives each face a value from a Histogram of per-face values, looked up by face.id and passed
 * through histogram.map with targetMin and targetMax. Node values average the adjacent faces, and
 * edge values average f1 and f2 when both are set, else use f1 alone.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.util.ArrayList;

public class MeshFunctionRange extends MeshFunction {

    public Histogram histogram;
    public float targetMin = 0;
    public float targetMax = 0;
    
    public float getFaceValue(Face face)  {
        return histogram.map(histogram.values[face.id], targetMin, targetMax);
    }
    
    public float getNodeValue(Node node) {
        ArrayList<Face> faces = node.getFaces();
        float sum = 0;
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.get(i);
            sum += getFaceValue(face);
        }
        return sum/faces.size();
    }
    
    public float getEdgeValue(Edge edge) {
        float sum = 0;
        if (edge.f1 != null){
            sum += getFaceValue(edge.f1);
            
        }
        if (edge.f2 != null){
            sum += getFaceValue(edge.f2);
            return sum/2;
        }
        
        return sum;
    }
}
