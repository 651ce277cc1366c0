/*
 * Catmull-Clark point rules built on RuleSplit. They produce the new face, edge and vertex points,
 * and each point is pushed along its normal by an extrusion amount scaled by a per-kind factor.
 * getNodePt reads faceNodes by face id, so that array must already hold the new face points.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.util.ArrayList;

import processing.core.PVector;

public class RuleCatmull extends RuleSplit {

    public Node getNodePt(Node n) {
        ArrayList<Face> nbFaces = n.getFaces();

        PVector sumFaces = new PVector();
        for (int i = 0; i < nbFaces.size(); i++) {
            Face face = nbFaces.get(i);
            // F, the average of the new face points around this node.
            sumFaces.add(faceNodes[face.id]);
        }
        sumFaces.div(nbFaces.size());

        PVector sumEdges = new PVector();
        Edge[] nbEdges = n.edges;
        for (int i = 0; i < nbEdges.length; i++) {
            Edge edge = nbEdges[i];
            sumEdges.add(edge.getCenter());
        }
        // This step yields 2R, where R is the average of the incident edge midpoints.
        sumEdges.mult(2f / nbEdges.length);

        PVector sumPos = new PVector(n.x, n.y, n.z);
        sumPos.mult(nbEdges.length - 3);

        PVector newPos = new PVector();
        newPos.add(sumFaces);
        newPos.add(sumEdges);
        newPos.add(sumPos);
        // The result is (F + 2R + (n-3)P)/n for a node with n edges. For example, a node with 4
        // edges gets (F + 2R + P)/4.
        newPos.div(nbEdges.length);

        //extrusion
        PVector normal = n.getNormal();
        // If the normal is undefined, the extrusion is skipped and the unextruded position is
        // kept.
        if (Float.isNaN(normal.x)) {
            System.out.println("normal");
            System.out.println("n faces: " + n.getFaces().size());
        } else {
            float nodeExtrude = getNodeExtrude(n);
            normal.mult(nodeExtrude * extrudeFactorNode);
            newPos.add(normal);
        }

        Node node = new Node(newPos);
        node.comment = n.comment;
        return node;
    }

    public Node getFacePt(Face face) {
        PVector center = face.getCenter();
        Node node = new Node(center);
        //extrusion
        PVector normal = face.getNormal();
        // A face point is the face centre, offset along the face normal when that normal is
        // defined.
        if (!Float.isNaN(normal.x)) {
            normal.mult(getFaceExtrude(face) * extrudeFactorFace);
            node.add(normal);
        }
        return node;
    }

    public Node getEdgePt(Edge edge) {
        PVector vSum = new PVector();
        vSum.add(edge.n1);
        vSum.add(edge.n2);
        int nFace = 0;
        Face face = edge.f1;
        if (face != null) {
            nFace++;
            vSum.add(face.getCenter());
        }
        face = edge.f2;
        if (face != null) {
            nFace++;
            vSum.add(face.getCenter());
        }
        // Divides by the number of points summed. For an interior edge this averages both
        // endpoints and both face centres (4 points); for an edge with one face it uses 3 points.
        vSum.div(nFace + 2);

        //extrusion
        PVector normal = edge.getNormal();
        if (Float.isNaN(normal.x)) {
            System.out.println("edge normal");
        } else {
            normal.mult(getEdgeExtrude(edge) * extrudeFactorEdge);
            vSum.add(normal);
        }
        Node node = new Node(vSum);

        return node;
    }
}
