import importExport.SimpleSimpleOBJExporter;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.MeshFactory;
import obvivo.mesh.rules.RuleCatmull;
import processing.core.PApplet;

/**
 * Example sketch: a box subdivided by Catmull-Clark, drawn in P3D and written to OBJ.
 * Run with an output folder as its argument (see README).
 */
public class MeshSketch extends PApplet {
	static String outDir = ".";
	Mesh mesh;

	public void settings() {
		size(400, 400, P3D);
	}

	public void setup() {
		Mesh box = MeshFactory.fabricateBox(-1, -1, -1, 1, 1, 1);
		box.constructTopology();
		mesh = new RuleCatmull().replace(box);
	}

	public void draw() {
		background(255);
		translate(width / 2, height / 2);
		rotateX(0.6f);
		rotateY(0.5f);
		scale(100);
		strokeWeight(0.01f);
		fill(200);
		SimpleSimpleOBJExporter obj = new SimpleSimpleOBJExporter(outDir + "/mesh.obj");
		for (Face f : mesh.faces) {
			f.display3D(g);
			f.display3D(obj);
		}
		obj.dispose();
		save(outDir + "/mesh.png");
		println("wrote " + mesh.faces.size() + " faces to " + outDir + "/mesh.obj and the frame to " + outDir + "/mesh.png");
		exit();
	}

	public static void main(String[] args) {
		if (args.length > 0) outDir = args[0];
		PApplet.runSketch(new String[] {"MeshSketch"}, new MeshSketch());
	}
}
