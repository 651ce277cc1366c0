/*
 * Default per-element mesh function that returns 1 for every face, node and edge; subclasses
 * override it to vary these values.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

public class MeshFunction {
    
     public float getFaceValue(Face face) {
          return 1;
    }
    
   public float getNodeValue(Node node) {
     return 1;
    }
    
     public float getEdgeValue(Edge edge) {
     return 1;
     } 
   
}
