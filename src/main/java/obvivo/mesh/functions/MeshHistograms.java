/*
 * Computes seven per-face metrics of a mesh at construction, each stored in its own Histogram
 * sized to the face count. A node can then read the mean of one metric over its adjacent faces.
 * Values are written by the face's position in the mesh but read back by face.id, so the two must
 * agree.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;

public class MeshHistograms {

    Mesh mesh;
    public Histogram area;
    public Histogram perimeter;
    public Histogram curvature;
    public Histogram planarity;
    public Histogram horizontality;
    public Histogram verticality;
    public Histogram zPos;

    public MeshHistograms(Mesh mesh) {
        this.mesh = mesh;
        area = new Histogram(mesh.getNumFaces());
        perimeter = new Histogram(mesh.getNumFaces());
        curvature = new Histogram(mesh.getNumFaces());
        planarity = new Histogram(mesh.getNumFaces());
        horizontality = new Histogram(mesh.getNumFaces());
        verticality = new Histogram(mesh.getNumFaces());
        zPos = new Histogram(mesh.getNumFaces());

        for (int i = 0; i < mesh.getNumFaces(); i++) {
            Face f = mesh.getFace(i);
            perimeter.values[i] = f.getPerimeter();
            curvature.values[i] = f.getCurvature();
            area.values[i] = f.getArea();
            horizontality.values[i] = f.getHorizontality();
            verticality.values[i] = f.getVerticality();
            planarity.values[i] = f.getPlanarity();
            zPos.values[i] = f.getCenter().z;
        }

        // This runs only after the loop has filled every value, so each min and max covers all
        // faces.
        area.calculateMinMax();
        perimeter.calculateMinMax();
        curvature.calculateMinMax();
        planarity.calculateMinMax();
        horizontality.calculateMinMax();
        verticality.calculateMinMax();
        zPos.calculateMinMax();
    }

    public float getValue(Histogram h, Node n) {
        ArrayList<Face> faces = n.getFaces();
        float sum = 0;
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.get(i);
            sum += h.values[face.id];
        }
        // Zero adjacent faces give 0f/0, which is NaN.
        return sum / faces.size();
    }
}
