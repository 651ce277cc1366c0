/*
 * Moves each unfixed node a fraction weight of the way toward the average of its face-edge
 * neighbours. All averages are gathered from the current positions before any node moves. Node ids
 * must equal their index in mesh.nodes, because both arrays are indexed by id.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class FilterLaplacianSmooth {

    public static void laplacianSmooth(Mesh mesh, float weight) {
        PVector[] average = new PVector[mesh.nodes.size()];
        for (int i = 0; i < average.length; i++) {
            average[i] = new PVector();
        }
        int[] edges = new int[mesh.nodes.size()];
        for (int f = 0; f < mesh.faces.size(); f++) {
            Face face = mesh.faces.get(f);

            for (int i = 0; i < face.getNumVertices(); i++) {
                Node n0 = face.nodes[i];
                Node n1 = face.nodes[(i + 1) % face.getNumVertices()];
                // Each face edge adds each endpoint to the other's sum. An edge shared by two
                // faces therefore counts twice, and edges[] tallies the same contributions so the
                // divisor matches.
                average[n0.id].add(n1);
                average[n1.id].add(n0);
                edges[n0.id]++;
                edges[n1.id]++;
            }
        }

        for (int i = 0; i < average.length; i++) {
            average[i].div(edges[i]);
            Node n = mesh.nodes.get(i);
            if(n.fix)
                continue;            
            PVector p = average[i];
            // A weight of 1 places the node on the average, while 0 leaves it where it is.
            n.add((p.x - n.x) * weight, (p.y - n.y) * weight, (p.z - n.z) * weight);
        }
    }
}
