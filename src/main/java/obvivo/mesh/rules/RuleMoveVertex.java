/*
 * Ripples the mesh by pushing each unfixed vertex along its normal. The push is a triangle wave of
 * angle, scaled by strength and the vertex height z, so vertices at z = 0 never move. All normals
 * are computed before any vertex moves, so each displacement is based on the original shape.
 */
package obvivo.mesh.rules;

import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class RuleMoveVertex {

    public void waveVerticesVertical(Mesh mesh, float strength, int frequence) {
        PVector[] normals = new PVector[mesh.getNumVertices()];
        for (int i = 0; i < mesh.getNumVertices(); i++) {
            Node n = mesh.getVertex(i);
            normals[i] = n.getNormal();
        }
        for (int i = 0; i < mesh.getNumVertices(); i++) {
            Node n = mesh.getVertex(i);
            if (n.fix) {
                continue;
            }
            PVector normal = normals[i];
            // Gives the angle around the z axis, shifted into 0..2π and split into frequence equal
            // sectors.
            float angle = (float) (Math.atan2(n.y, n.x) + Math.PI);
            float rythm = (float) (angle / (2.f * Math.PI / (frequence)));
            float remaining = rythm - ((int) rythm);
            // Folds the position within a sector into a 0..0.5..0 triangle wave. For example, with
            // frequence 4 and angle 3π/4, rythm is 1.5 and remaining is 0.5, the peak.
            if (remaining > 0.5f) {
                remaining = 1 - remaining;
            }

            normal.mult(remaining * strength * n.z);
            n.add(normal);
        }
    }

    public void waveVerticesHorizontal(Mesh mesh, float strength, int frequence) {
        PVector[] normals = new PVector[mesh.getNumVertices()];
        for (int i = 0; i < mesh.getNumVertices(); i++) {
            Node n = mesh.getVertex(i);
            normals[i] = n.getNormal();
        }
        for (int i = 0; i < mesh.getNumVertices(); i++) {
            Node n = mesh.getVertex(i);
            if (n.fix) {
                continue;
            }
            PVector normal = normals[i];
            float dZ = normal.z;
            float dXY = (float) Math.sqrt(normal.x * normal.x + normal.y * normal.y);

            // Gives the normal's tilt from the z axis (0..π), shifted to π..2π. That span is split
            // into sectors of width π/frequence.
            float angle = (float) (Math.atan2(dXY, dZ) + Math.PI);
            float rythm = (float) (angle / (Math.PI / (frequence)));
            float remaining = rythm - ((int) Math.floor(rythm));
            if (remaining > 0.5f) {
                remaining = 1 - remaining;
            }
            normal.mult(remaining * strength * n.z);
            n.add(normal);
        }
    }
}
