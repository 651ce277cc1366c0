/*
 * Reads and writes Wavefront OBJ text, converting between files and Mesh, Face and Node objects;
 * one export also writes a companion MTL material file. The instance methods form a streaming
 * writer that only works in order: startOBJExport opens the shared BufferedWriter and resets the
 * running vertex counter iNodes, the write methods append lines, and endOBJExport flushes and
 * closes the file. The static loaders parse "v" and "f" lines, turning OBJ's 1-based face indices
 * into 0-based list positions. The static savers each open, fill and close their own file. Every
 * writer sets Node.id before writing faces, because face lines are built from those ids.
 */
package importExport;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import processing.core.PApplet;

public class OBJImportExport {
	/**
	 * Shared writer for the streaming methods; it is null until startOBJExport runs.
	 */
	BufferedWriter bw;
	/**
	 * Number of vertices already written to the current file, used as the offset that keeps face
	 * indices of later meshes pointing at their own vertices.
	 */
	int iNodes=0;

	public void startOBJExport(String file){
		// Resetting here makes vertex numbering restart at 1 in each new file.
		iNodes=0;
		try {
		FileWriter fw = new FileWriter(file);
		bw = new BufferedWriter(fw);

	} catch (IOException e1) {
		e1.printStackTrace();
	}
	}
	
	public void writeGroup(String group){
		try {
			bw.write("g "+group);
			bw.newLine();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public void writeMtl(String fileMtl){
		writeLine("mtllib ./"+fileMtl);
	}
	
	public void writeUseMtl(String material){
		writeLine("usemtl "+material);
	}
	
	public void writeLine(String line){
		try {
			bw.write(line);
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeVertices(Mesh mesh){
		try {
		for (int i = 0; i < mesh.getNumVertices(); i++) {
			Node n = mesh.getVertex(i);
			// Gives each vertex a file-wide id, so writeFace can use it later without any offset;
			// e.g. after 4 earlier vertices, this mesh's vertex 0 gets id 4 and appears in faces
			// as 5.
			n.id=iNodes+i;
			
			bw.write("v " + n.x + " " + n.y + " " + n.z);
			bw.newLine();
			
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Advancing the counter after the loop lets the next mesh's vertices continue numbering
		// where this one ended.
		iNodes+=mesh.getNumVertices();
	}
	
	/**
	 * Relies on ids set earlier in the same file by writeVertices; the +1 turns the 0-based id
	 * into OBJ's 1-based index.
	 */
	public void writeFace(Face f){
		 String faceString = "f";
		 for (int j = 0; j < f.getNumVertices(); j++) {
		 Node n = f.getVertex(j);
		 faceString += " " + (n.id+1);
		
		 }
		 try {
			bw.write(faceString);
			 bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}		 
	}
		
	public void writeMesh(Mesh mesh){
		try {
			
		
		for (int i = 0; i < mesh.getNumVertices(); i++) {
			Node n = mesh.getVertex(i);
			// Unlike writeVertices, ids here are mesh-local and iNodes is added when faces are
			// written; e.g. for a second mesh after a 4-vertex first mesh, local id 0 is written
			// as 0+1+4 = 5.
			n.id=i;
			
			bw.write("v " + n.x + " " + n.y + " " + n.z);
			bw.newLine();
			
		}

		 for (int i = 0; i < mesh.getNumFaces(); i++) {
			 Face f = mesh.getFace(i);
			 String faceString = "f";
			 for (int j = 0; j < f.getNumVertices(); j++) {
			 Node n = f.getVertex(j);
			 faceString += " " + (n.id+1+iNodes);
			
			 }
			bw.write(faceString);
			 bw.newLine();
		
		 }
	} catch (IOException e) {
		e.printStackTrace();
	}
		// Must come after the face loop, because the faces above use the old iNodes as their
		// offset.
		iNodes+=mesh.getNumVertices();
	}
	
	/**
	 * Writes each mesh as its own OBJ group named by its list index ("g 0", "g 1", ...), with one
	 * vertex numbering running across the whole file.
	 */
	public void saveMeshes(ArrayList<Mesh> meshes, String fileName){
		startOBJExport(fileName);
		
		for (int i = 0; i < meshes.size(); i++) {
			Mesh mesh=meshes.get(i);
			writeGroup(""+i);
			writeMesh(mesh);
			
		}
		endOBJExport();
	}
	
	
	/**
	 * Buffered lines only reach the disk through this flush and close.
	 */
	public void endOBJExport(){
		try {
		
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("exported");

	}

	
	/**
	 * Loads one mesh from "v" and "f" lines and ignores other line types. Any exception, such as a
	 * malformed number or a face index out of range, ends reading, and the mesh read so far is
	 * returned.
	 */
	public static Mesh loadFromOBJ(String file){
		System.out.println("Start Loading: " + file);

		Mesh mesh = new Mesh();
		
    FileInputStream fstream =null;
    DataInputStream in = null;
    BufferedReader br = null;

    try
    {
      // Open the file
      fstream = new FileInputStream(file);
      in = new DataInputStream(fstream);
      br = new BufferedReader(new InputStreamReader(in));
      String strLine;

      // Read File Line By Line
      strLine = br.readLine();
      while (strLine != null)
      {
  		// Text after "#" is an OBJ comment and is dropped; a line made only of "#" characters
  		// splits to an empty array, hence the length check.
  		String[] comm = strLine.split("#");
  		
  		
  		if (comm.length > 0) {
  		  String meshData = comm[0];
  
  			// data[0] is the keyword, so coordinates and face vertices start at index 1; repeated
  			// spaces yield empty tokens that make number parsing throw.
  			String[] data = meshData.split(" ");
  			if (meshData.startsWith("v ")) {
  
  				float x = Float.valueOf(data[1]);
  				float y = Float.valueOf(data[2]);
  				float z = Float.valueOf(data[3]);
  
  				mesh.addNode(new Node(x, y, z));
  
  			} else if (meshData.startsWith("f ")) {
  				// Five tokens means the keyword plus at most four vertices, so only triangles and
  				// quads are kept; larger faces are printed and skipped.
  				if (data.length <= 5) {
  					Face face = new Face();
  					for (int i = 1; i < data.length; i++) {
  
  						// A token like "7/2/5" holds vertex/texture/normal indices; only the
  						// vertex part is used, and subtracting 1 turns index 7 into list position
  						// 6.
  						String[] number = data[i].split("/");
  						face.addNode(mesh.nodes.get(Integer.valueOf(number[0]) - 1));
  					}
  					mesh.faces.add(face);
  				} else {
  					System.out.println("too many vertices in face");
  					System.out.println(strLine);
  				}
  
  			}
  		}
  		strLine = br.readLine();

      }

      // Close the input stream
      br.close();
      in.close();
      fstream.close();
    }
    catch (Exception e)
    {// Catch exception if any
      System.out.println("Error: " + e.getMessage());
    }

		System.out.println("Loaded: " + file);
		return mesh;

	}

	/**
	 * Splits the file into one mesh per "g" line. Vertices are held in one list shared by all
	 * groups, because OBJ face indices count vertices from the start of the file, not from the
	 * start of the group.
	 */
	public static ArrayList<Mesh> loadOBJGroups(String file){
		ArrayList<Mesh> meshes = new ArrayList<Mesh>();
		
		System.out.println("Start Loading: " + file);

		Mesh mesh = null;
		
		ArrayList<Node> nodes = new ArrayList<Node>();
		
		FileInputStream fstream =null;
	    DataInputStream in = null;
	    BufferedReader br = null;

	    try
	    {
	      // Open the file
	      fstream = new FileInputStream(file);
	      in = new DataInputStream(fstream);
	      br = new BufferedReader(new InputStreamReader(in));
	      String strLine;

	      // Read File Line By Line
	      strLine = br.readLine();
	      while (strLine != null)
	      {
	  		String[] comm = strLine.split("#");
	  		
	  		
	  		if (comm.length > 0) {
	  		  String meshData = comm[0];
	  
	  			String[] data = meshData.split(" ");
	  			// A mesh is also started on the first line of any kind, so data before the first
	  			// "g" lands in its own mesh; a file whose first line is "g" gets only one mesh
	  			// there, since that single line meets both conditions.
	  			if (meshData.startsWith("g ")||mesh==null) {
	  				mesh = new Mesh();
	  				meshes.add(mesh);
	  			}
	  			
	  			if(meshData.startsWith("v ")){
	  				float x = Float.valueOf(data[1]);
	  				float y = Float.valueOf(data[2]);
	  				float z = Float.valueOf(data[3]);
	  				
	  				nodes.add(new Node(x, y, z));
	  			}else if(meshData.startsWith("f ")){
	  				// Unlike loadFromOBJ, faces with more vertices are only reported here and are
	  				// still added.
	  				if (data.length > 5) {
						System.out.println("too many vertices in face");
						System.out.println(strLine);
					}
					Face face = new Face();
					for (int i = 1; i < data.length; i++) {

						String[] number = data[i].split("/");
						// Faces reference Node objects from the shared list; this loop adds no
						// vertex to a mesh directly.
						face.addNode(nodes.get(Integer.valueOf(number[0]) - 1));
					}
					mesh.faces.add(face);
	  			}

	  		}
	  		strLine = br.readLine();
	      }

	      // Close the input stream
	      br.close();
	      in.close();
	    }
	    catch (Exception e)
	    {// Catch exception if any
	      System.out.println("Error: " + e.getMessage());
	    }
	    
	    // Runs after reading ends, including when reading stopped on an exception, so each mesh
	    // gets collectNodesFromFaces on whatever faces it has.
	    for (int i = 0; i < meshes.size(); i++) {
	    	Mesh m=meshes.get(i);
	    	m.collectNodesFromFaces();
	    	
	    }

		System.out.println("Loaded: " + file);
		return meshes;

	}
	
	
	/**
	 * Works like loadFromOBJ, but each quad becomes two triangles, so every resulting face has
	 * three vertices.
	 */
	public static Mesh loadFromOBJTriangulateQuads(String file){
		Mesh mesh = new Mesh();
		FileInputStream fstream =null;
		DataInputStream in = null;
		BufferedReader br = null;

		try
		{
			// Open the file
			fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			// Read File Line By Line
			strLine = br.readLine();
			while (strLine != null)
			{
				String[] comm = strLine.split("#");


				if (comm.length > 0) {
					String meshData = comm[0];

					String[] data = meshData.split(" ");
					if (meshData.startsWith("v ")) {

						float x = Float.valueOf(data[1]);
						float y = Float.valueOf(data[2]);
						float z = Float.valueOf(data[3]);

						mesh.nodes.add(new Node(x, y, z));

					} else if (meshData.startsWith("f ")) {
						if (data.length <= 5) {
							Face face = new Face();
							// The first triangle takes tokens 1 to 3; a face with fewer than three
							// vertices throws here and ends the load.
							for (int i = 1; i < 4; i++) {

								String[] number = data[i].split("/");
								face.addNode(mesh.nodes.get(Integer.valueOf(number[0]) - 1));
							}
							mesh.faces.add(face);
							//Quad triangulieren
							if(data.length==5){
								// For "f 1 2 3 4" the faces are (1,2,3) from above and (3,4,1)
								// here, which splits the quad along the diagonal from its third
								// vertex to its first.
								face = new Face();
								
								String[] number = data[3].split("/");
								face.addNode(mesh.nodes.get(Integer.valueOf(number[0]) - 1));
								number = data[4].split("/");
								face.addNode(mesh.nodes.get(Integer.valueOf(number[0]) - 1));
								number = data[1].split("/");
								face.addNode(mesh.nodes.get(Integer.valueOf(number[0]) - 1));
								
								mesh.faces.add(face);
							}
						} else {
							System.out.println("too many vertices in face");
							System.out.println(strLine);
						}

					}
				}
				strLine = br.readLine();

			}

			// Close the input stream
			br.close();
			in.close();
		}
		catch (Exception e)
		{// Catch exception if any
			System.out.println("Error: " + e.getMessage());
		}
		return mesh;

	}
	/**
	 * Writes the vertices, then one "e a b" line per edge, with 1-based endpoint indices taken
	 * from the ids set in the vertex loop.
	 */
	public static void saveEdgesAsOBJ(Mesh mesh, String file) {

		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);

			for (int i = 0; i < mesh.getNumVertices(); i++) {
				Node n = mesh.getVertex(i);
				n.id=i;
				
				bw.write("v " + n.x + " " + n.y + " " + n.z);
				bw.newLine();
				
			}

			 for (int i = 0; i < mesh.getNumEdges(); i++) {
				 Edge e = mesh.getEdge(i);
				 String edgeString = "e " +(e.n1.id+1) + " " + (e.n2.id+1);
				 bw.write(edgeString);
				 bw.newLine();
				 
			 }

			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Single-mesh counterpart of writeMesh, with indices starting at 1 and no shared offset.
	 */
	public static void saveMeshAsOBJ(Mesh mesh, String file) {

		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);

			for (int i = 0; i < mesh.getNumVertices(); i++) {
				Node n = mesh.getVertex(i);
				n.id=i;
				
				bw.write("v " + n.x + " " + n.y + " " + n.z);
				bw.newLine();
				
			}

			 for (int i = 0; i < mesh.getNumFaces(); i++) {
				 Face f = mesh.getFace(i);
				 String faceString = "f";
				 for (int j = 0; j < f.getNumVertices(); j++) {
				 Node n = f.getVertex(j);
				 faceString += " " + (n.id+1);
				
				 }
				bw.write(faceString);
				 bw.newLine();
			
			 }

			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Writes faces bucketed by their comment value: for each entry of groups, a "label value" line
	 * is written, followed by every face whose comment equals it. Faces whose comment matches no
	 * entry are left out, and a value listed twice writes its faces twice.
	 */
	public static void saveMeshAsOBJCommentsAsLabel(Mesh mesh, short[] groups, String file, String label) {

		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);

			for (int i = 0; i < mesh.getNumVertices(); i++) {
				Node n = mesh.getVertex(i);
				n.id=i;
				
				bw.write("v " + n.x + " " + n.y + " " + n.z);
				bw.newLine();
				
			}
			 for (int g = 0; g < groups.length; g++) {
				 bw.write(label+ " " + groups[g]);
				 bw.newLine();
				 
				 
			 for (int i = 0; i < mesh.getNumFaces(); i++) {
				 Face f = mesh.getFace(i);
				 if(f.comment==groups[g]){
					 String faceString = "f";
					 for (int j = 0; j < f.getNumVertices(); j++) {
					 Node n = f.getVertex(j);
					 faceString += " " + (n.id+1);
					
					 }
					bw.write(faceString);
					 bw.newLine();
					
				 }
			
			 }
		 }

			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * With "g" as the label, each bucket becomes a standard OBJ group.
	 */
	public static void saveMeshAsOBJCommentsAsGroups(Mesh mesh ,short[] groups, String file) {
		saveMeshAsOBJCommentsAsLabel(mesh, groups, file, "g");
	}
	
	

	/**
	 * Writes an OBJ with one material and one group per distinct face color, then a matching MTL
	 * file. The MTL name is the OBJ file name plus ".mtl", e.g. "part.obj" gives "part.obj.mtl";
	 * it is placed in the same folder and referenced by the mtllib line.
	 */
	public static void saveMeshAsOBJColors(PApplet app, Mesh mesh, String filestring) {
		System.out.println("start export");
		File file = new File(filestring);

		String name = file.getName();
		name += ".mtl";

		TreeSet<Integer> tree = new TreeSet<Integer>();

		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);

			bw.write("mtllib ./" + name);
			bw.newLine();

			for (int i = 0; i < mesh.getNumVertices(); i++) {
				Node n = mesh.getVertex(i);
				n.id=i;
				
				bw.write("v " + n.x + " " + n.y + " " + n.z);
				bw.newLine();
				
			}

			 for (int i = 0; i < mesh.getNumFaces(); i++) {
				 Face face=mesh.getFace(i);
				 
				 // The set both marks colors already written and supplies the material list for
				 // the MTL pass.
				 if (!tree.contains(face.col)) {
						tree.add(face.col);
						bw.write("usemtl " + face.col);
						bw.newLine();
						bw.write("g " + face.col);
						bw.newLine();
						
						// A color not yet in the set cannot have appeared on any earlier face, so
						// scanning from i onward collects every face of that color into one block.
						for (int ii = i; ii < mesh.getNumFaces(); ii++) {
							 Face f = mesh.getFace(ii);
							 if(f.col==face.col){
								 
								 String faceString = "f";
								 for (int j = 0; j < f.getNumVertices(); j++) {
								 Node n = f.getVertex(j);
								 faceString += " " + (n.id+1);
								
								 }
								bw.write(faceString);
								 bw.newLine();
							 }
						}
						

		
					}
			
			 }

			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			file = new File(file.getParentFile(), name);

			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);

			// TreeSet iterates in ascending integer order, so materials are listed sorted by color
			// value, not in order of appearance.
			Iterator<Integer> it = tree.iterator();
			while (it.hasNext()) {
				Integer element = it.next();

				int c = element;
				// Channels come back in 0..255 and are scaled to the 0..1 range that MTL diffuse
				// colors use; e.g. 255 becomes 1.0.
				float r = app.red(c) / 255;
				float g = app.green(c) / 255;
				float b = app.blue(c) / 255;

				bw.write("newmtl " + c);
				bw.newLine();

				bw.write("Kd " + r + " " + " " + g + " " + b);
				bw.newLine();
			}

			bw.flush();
			bw.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		System.out.println("mtl exported");

	}

	/**
	 * Writes faces grouped by color without shared vertices: each face writes fresh "v" lines just
	 * before its "f" line, and the counter id numbers them across the file, so two triangles of
	 * one color give "f 1 2 3" and "f 4 5 6".
	 */
	public static void saveFacesAsOBJ(Face[] faces, String file, boolean flipYZ) {

		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);

			
			 TreeSet<Integer> tree = new TreeSet<Integer>();
			
			int id = 1;
			 for (int i = 0; i < faces.length; i++) {
				 Face face=faces[i];
				 
				 if (!tree.contains(face.col)) {
						tree.add(face.col);
						
						bw.write("g " + face.col);
						bw.newLine();
						
						for (int ii = i; ii < faces.length; ii++) {
							 Face f = faces[ii];
							 if(f.col==face.col){
								 
								 String faceString = "f";
								 for (int j = 0; j < f.getNumVertices(); j++) {
								 Node n = f.getVertex(j);
								 // flipYZ swaps the y and z coordinates as they are written.
								 if(flipYZ){
									 bw.write("v " + n.x + " " + n.z + " " + n.y); 
								 }else{
									bw.write("v " + n.x + " " + n.y + " " + n.z);
								 }
								 
								 bw.newLine();
								 
								 faceString += " " + (id);
								 id++;
								
								 }
								bw.write(faceString);
								 bw.newLine();
							 }
						}
						}
			 }

			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

}
