package obvivo.mesh.rules;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.List;

import processing.core.PVector;

public class FilterVertexWeld {

    /**
     * The vertex set of this mesh is reduced by removing duplicate vertices. If
     * two vertices are at the same location (within a given tolerance) the
     * vertex encountered first is preserved and the other vertex is
     * discarded
     *
     * @param mesh
     * @param tol
     */
    public static void weldVertices(Mesh mesh, float tol) {
        ArrayList<Node> newNodes = new ArrayList<Node>();

        for (int i = 0; i < mesh.faces.size(); i++) {
            Face f = mesh.faces.get(i);
            for (int j = 0; j < f.getNumVertices(); j++) {
                Node m = f.getVertex(j);
                int index = FilterVertexWeld.indexOf(m, newNodes, tol);

                if (index >= 0) {
                    f.nodes[j] = newNodes.get(index);
                } else {
                    newNodes.add(m);
                }
            }
        }
        mesh.collectNodesFromFaces();
    }

    /**
     *
     * @param p
     * @param nodes
     * @param tol
     */
    public static int indexOf(PVector p, List<? extends Node> nodes, float tol) {
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            if (node.dist(p) < tol) {
                return i;
            }
        }
        return -1;
    }
}
