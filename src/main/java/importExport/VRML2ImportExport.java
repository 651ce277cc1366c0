/*
 * Writes a polygon mesh as a VRML 2.0 text file: one Shape holding a fixed white Material and an
 * IndexedFaceSet with per-vertex colours. Each method writes the same header, then three lists in
 * a set order: face index lists, point coordinates, then one RGB colour per point. The colours
 * come from caller arrays, from face colours spread onto mesh vertices, or from face colours
 * repeated over per-face vertex copies. Any IOException is printed, not thrown.
 */
package importExport;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import processing.core.PApplet;

public class VRML2ImportExport {
	
	/**
	 * Takes colour channels as 0..255 ints, indexed like the mesh's vertices. Each array must hold
	 * at least getNumVertices() entries, or the colour loop goes out of bounds.
	 */
	public static void saveMeshAsVRML2Colors(Mesh mesh, int[] red, int[] green, int[] blue, String file){
		// The ids written as coordIndex entries must index into the point list, which is written
		// below in getVertex order, so they are rebuilt before any face is read.
		mesh.rebuildIds();
		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write("#VRML V2.0 utf8");
			bw.newLine();
			bw.write("Shape { # triangle mesh");
			bw.newLine();
			bw.write("	appearance Appearance {");
			bw.newLine();
			bw.write("		material 	Material {");
			bw.newLine();
			bw.write("		ambientIntensity 0");
			bw.newLine();
			bw.write("		diffuseColor     1 1 1");
			bw.newLine();
			bw.write("		specularColor    0 0 0");
			bw.newLine();
			bw.write("		emissiveColor    0 0 0");
			bw.newLine();
			bw.write("		shininess        1");
			bw.newLine();
			bw.write("		transparency     0");
			bw.newLine();
			bw.write("		}");
			bw.newLine();
			bw.write("	} # appearance");
			bw.newLine();
			bw.write(" geometry IndexedFaceSet { coordIndex [");
			bw.newLine();
			
			String faceString = "";
			// Each face becomes one line of vertex ids ending in -1, which closes a polygon in
			// coordIndex. A triangle with ids 3, 7, 9 gives "3, 7, 9,  -1,". Faces with more
			// vertices work the same way.
			for (int i = 0; i < mesh.getNumFaces(); i++) {
				Face f = mesh.getFace(i);
				faceString = "";
				for (int j = 0; j < f.getNumVertices(); j++) {
					Node n = f.getVertex(j);
					faceString += n.id + ", ";
				}
				faceString += " -1,";
				bw.write(faceString);
				bw.newLine();
			}
			bw.write("]");
			bw.newLine();
			bw.write("coord Coordinate { point [");
			bw.newLine();
			// The point list is written in vertex order, so its position i matches vertex id i.
			for (int i = 0; i < mesh.getNumVertices(); i++) {
				Node n = mesh.getVertex(i);
				bw.write(n.x + ", " + n.y + ", " + n.z+",");
				bw.newLine();
			}
			bw.write("]}");
			bw.newLine();
			bw.write("color Color { color [");
			bw.newLine();
			// Channels are scaled to VRML's 0..1 range, for example 128/255f is about 0.502. The
			// colour list runs parallel to the point list, one entry per vertex.
			for (int i = 0; i < mesh.getNumVertices(); i++) {
				float r = red[i]/255f;
				float g = green[i]/255f;
				float b = blue[i]/255f;
				bw.write(r + ", " + g + ", " + b+",");
				bw.newLine();
			}
			bw.write("]}");
			bw.newLine();
			bw.newLine();
			bw.write("} # geometry");
			bw.newLine();
			bw.write("} # triangle mesh");
			bw.newLine();
			bw.flush();
			bw.close();
			System.out.println("VRML2 exported: "+file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same output as the array version, but each vertex takes its colour from the faces that use
	 * it. The PApplet is used only to split packed colour ints into channels.
	 */
	public static void saveMeshAsVRML2Colors(PApplet app, Mesh mesh, String file){
		mesh.rebuildIds();
		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write("#VRML V2.0 utf8");
			bw.newLine();
			bw.write("Shape { # triangle mesh");
			bw.newLine();
			bw.write("	appearance Appearance {");
			bw.newLine();
			bw.write("		material 	Material {");
			bw.newLine();
			bw.write("		ambientIntensity 0");
			bw.newLine();
			bw.write("		diffuseColor     1 1 1");
			bw.newLine();
			bw.write("		specularColor    0 0 0");
			bw.newLine();
			bw.write("		emissiveColor    0 0 0");
			bw.newLine();
			bw.write("		shininess        1");
			bw.newLine();
			bw.write("		transparency     0");
			bw.newLine();
			bw.write("		}");
			bw.newLine();
			bw.write("	} # appearance");
			bw.newLine();
			bw.write(" geometry IndexedFaceSet { coordIndex [");
			bw.newLine();
			
			// Filled while faces are walked. A vertex used by no face keeps the int default 0.
			int colors[] = new int[mesh.getNumVertices()];
			
			String faceString = "";
			for (int i = 0; i < mesh.getNumFaces(); i++) {
				Face f = mesh.getFace(i);
				faceString = "";
				for (int j = 0; j < f.getNumVertices(); j++) {
					Node n = f.getVertex(j);
					// Where faces share a vertex, each later face overwrites the entry, so the
					// last face in mesh order that touches the vertex sets its colour.
					colors[n.id]=f.col;
					faceString += n.id + ", ";
				}
				faceString += " -1,";
				bw.write(faceString);
				bw.newLine();
			}
			bw.write("]");
			bw.newLine();
			bw.write("coord Coordinate { point [");
			bw.newLine();
			for (int i = 0; i < mesh.getNumVertices(); i++) {
				Node n = mesh.getVertex(i);
				bw.write(n.x + ", " + n.y + ", " + n.z+",");
				bw.newLine();
			}
			bw.write("]}");
			bw.newLine();
			bw.write("color Color { color [");
			bw.newLine();
			for (int i = 0; i < mesh.getNumVertices(); i++) {
				int color = colors[i];
				float r = app.red(color)/255f;
				float g = app.green(color)/255f;
				float b = app.blue(color)/255f;
				bw.write(r + ", " + g + ", " + b+",");
				bw.newLine();
			}
			bw.write("]}");
			bw.newLine();
			bw.newLine();
			bw.write("} # geometry");
			bw.newLine();
			bw.write("} # triangle mesh");
			bw.newLine();
			bw.flush();
			bw.close();
			System.out.println("VRML2 exported: "+file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes each face with its own copies of its vertices, so shared corners are duplicated and
	 * every vertex gets its face's colour, giving flat per-face shading. The three passes must
	 * walk the faces in the same order for indices, points and colours to line up.
	 */
	public static void saveFacesAsVRML2Colors(PApplet app, Face[] faces, String file){
		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write("#VRML V2.0 utf8");
			bw.newLine();
			bw.write("Shape { # triangle mesh");
			bw.newLine();
			bw.write("	appearance Appearance {");
			bw.newLine();
			bw.write("		material 	Material {");
			bw.newLine();
			bw.write("		ambientIntensity 0");
			bw.newLine();
			bw.write("		diffuseColor     1 1 1");
			bw.newLine();
			bw.write("		specularColor    0 0 0");
			bw.newLine();
			bw.write("		emissiveColor    0 0 0");
			bw.newLine();
			bw.write("		shininess        1");
			bw.newLine();
			bw.write("		transparency     0");
			bw.newLine();
			bw.write("		}");
			bw.newLine();
			bw.write("	} # appearance");
			bw.newLine();
			bw.write(" geometry IndexedFaceSet { coordIndex [");
			bw.newLine();
			
			
			
			String faceString = "";
			// Sequential index across all faces: two triangles give "0, 1, 2,  -1," and "3, 4, 5,
			// -1,". This matches the order in which the next pass writes the point copies.
			int id=0;
			for (int i = 0; i < faces.length; i++) {
				Face f = faces[i];
				faceString = "";
				for (int j = 0; j < f.getNumVertices(); j++) {
					faceString += id + ", ";
					id++;
				}
				faceString += " -1,";
				bw.write(faceString);
				bw.newLine();
			}
			bw.write("]");
			bw.newLine();
			bw.write("coord Coordinate { point [");
			bw.newLine();
		
			// One point per face corner, in the same face and corner order as the indices above.
			for (int i = 0; i < faces.length; i++) {
				Face f = faces[i];
				faceString = "";
				for (int j = 0; j < f.getNumVertices(); j++) {
					Node n = f.getVertex(j);
					bw.write(n.x + ", " + n.y + ", " + n.z+",");
					bw.newLine();
					id++;
				}
			}
			bw.write("]}");
			bw.newLine();
			bw.write("color Color { color [");
			bw.newLine();
			
			// The face colour is repeated once per corner, so the colour list has as many entries
			// as the point list.
			for (int i = 0; i < faces.length; i++) {
				Face f = faces[i];
				int color = f.col;
				faceString = "";
				for (int j = 0; j < f.getNumVertices(); j++) {
					float r = app.red(color)/255f;
					float g = app.green(color)/255f;
					float b = app.blue(color)/255f;
					bw.write(r + ", " + g + ", " + b+",");
					bw.newLine();
				}
			}
			bw.write("]}");
			bw.newLine();
			bw.newLine();
			bw.write("} # geometry");
			bw.newLine();
			bw.write("} # triangle mesh");
			bw.newLine();
			bw.flush();
			bw.close();
			System.out.println("VRML2 exported: "+file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
