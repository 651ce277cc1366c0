/*
 * Mesh function that returns one adjustable constant, zero by default, for every face, node and
 * edge, whatever element is passed.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

public class MeshFunctionConstant extends MeshFunction {

    public float constant = 0;

    public float getFaceValue(Face face) {
        return constant;
    }

    public float getNodeValue(Node node) {
        return constant;
    }

    public float getEdgeValue(Edge edge) {
        return constant;
    }
}
