package obvivo.mesh.rules;

import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.mesh.functions.MeshFunction;

import processing.core.PVector;

public class RuleTranslate {

	// move vertices in normal direction
	public MeshFunction function = new MeshFunction();

	public void translate (Mesh mesh) {

		PVector[] normals = new PVector[mesh.getNumVertices()];


		// first run : compute normals
		for (int i = 0; i < mesh.getNumVertices(); i++) {
			Node n = mesh.getVertex(i);
			normals[i] = n.getNormal();

			normals[i].mult( function.getNodeValue( n ) );
		}

		// second run : move by normals
		for (int i = 0; i < mesh.getNumVertices(); i++) {
			Node n = mesh.getVertex(i);
			if ( !n.fix ) {
				n.add( normals[i] );
			}
		}

	} 
}
