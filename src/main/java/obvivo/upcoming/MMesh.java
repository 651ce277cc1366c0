/*
 * Holds an indexed polygon mesh as three parallel coordinate arrays plus flat index arrays, with
 * three zero-based vertex indices per triangle and four per quad. loadOBJ fills these arrays from
 * OBJ text. The other methods transform vertices in place, cut the mesh against a box or a plane,
 * compute normals and volume, and write OBJ or binary STL. Several methods sample the surface into
 * a voxel array laid out as x*nY*nZ + y*nZ + z, as distances or inside/outside flags.
 * createNormals, saveSTLBinary and getVolumeOfSolid split quads on a clone, while clipMesh(Plane)
 * triangulates this mesh itself. All arrays are public and shared, so callers must keep every
 * index below the coordinate array length.
 */
package obvivo.upcoming;

import obvivo.abstracts.AbstractShape;
import obvivo.primitives.Box;
import obvivo.primitives.Plane;
import obvivo.primitives.TrianglePreCalc;
import obvivo.voxel.VoxelSpace;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PMatrix3D;
import processing.core.PShape;
import processing.core.PVector;

/**
 * Provides the vertex access, transform and bounds-fitting operations of AbstractShape over the
 * public arrays below.
 */
public class MMesh extends AbstractShape {


	/**
	 * Vertex i is (xc[i], yc[i], zc[i]), so the three arrays always have to be replaced together
	 * and kept the same length.
	 */
	public float[] xc;
	public float[] yc;
	public float[] zc;
	/**
	 * Per-vertex averaged face normals, filled only by createNormals; they stay null until then
	 * and are not updated by later transforms or clipping.
	 */
	public float[] xn;
	public float[] yn;
	public float[] zn;
	/**
	 * Filled by createNbs with two counts per incident triangle for each vertex.
	 */
	public int[] nodeNbs;
	/**
	 * Starts as an empty array rather than null, so addMesh, triangulateQuads and clone work on a
	 * mesh that has no triangles.
	 */
	public int[] triangles = new int[0];
	public int[] nbTriangles;
	/**
	 * Four vertex indices per quad; several methods read triangles only and skip these unless
	 * triangulateQuads ran first.
	 */
	public int[] quads = new int[0];
	/**
	 * Filled by loadFaceIntegerComments, indexed by face position in file order (triangle and quad
	 * lines together).
	 */
	public int[] comments;

	static float SMALL_NUM = 0.00000001f;

	/**
	 * Result codes compared against TrianglePreCalc.triIntersect; only INTERSECT is tested in this
	 * class.
	 */
	static final int DISJOINT = 0;
	static final int INTERSECT = 1;
	static final int SAME_PLANE = 2;

	/**
	 * Writes min x, y, z into bounds[0..2] and max x, y, z into bounds[3..5], so bounds needs at
	 * least six entries; with empty coordinate arrays the minima stay +infinity and the maxima
	 * -infinity.
	 */
	public void calculateBounds(float[] xC, float[] yC, float[] zC,
			float[] bounds) {
		bounds[0] = Float.POSITIVE_INFINITY;
		bounds[1] = Float.POSITIVE_INFINITY;
		bounds[2] = Float.POSITIVE_INFINITY;

		bounds[3] = Float.NEGATIVE_INFINITY;
		bounds[4] = Float.NEGATIVE_INFINITY;
		bounds[5] = Float.NEGATIVE_INFINITY;

		for (int i = 0; i < xC.length; i++) {
			bounds[0] = Math.min(bounds[0], xC[i]);
			bounds[1] = Math.min(bounds[1], yC[i]);
			bounds[2] = Math.min(bounds[2], zC[i]);

			bounds[3] = Math.max(bounds[3], xC[i]);
			bounds[4] = Math.max(bounds[4], yC[i]);
			bounds[5] = Math.max(bounds[5], zC[i]);
		}
	}

	public MMesh() {

	}

	/**
	 * Appends another mesh behind this one. Both meshes need non-null coordinate arrays. Normals
	 * and comments are not merged.
	 */
	public void addMesh(MMesh mesh) {
		float[] newX = new float[xc.length + mesh.xc.length];
		float[] newY = new float[yc.length + mesh.yc.length];
		float[] newZ = new float[zc.length + mesh.zc.length];
		System.arraycopy(xc, 0, newX, 0, xc.length);
		System.arraycopy(mesh.xc, 0, newX, xc.length, mesh.xc.length);
		System.arraycopy(yc, 0, newY, 0, yc.length);
		System.arraycopy(mesh.yc, 0, newY, yc.length, mesh.yc.length);
		System.arraycopy(zc, 0, newZ, 0, zc.length);
		System.arraycopy(mesh.zc, 0, newZ, zc.length, mesh.zc.length);

		int[] newTriangles = new int[triangles.length + mesh.triangles.length];
		System.arraycopy(triangles, 0, newTriangles, 0, triangles.length);
		System.arraycopy(mesh.triangles, 0, newTriangles, triangles.length,
				mesh.triangles.length);

		int[] newQuads = new int[quads.length + mesh.quads.length];
		System.arraycopy(quads, 0, newQuads, 0, quads.length);
		System.arraycopy(mesh.quads, 0, newQuads, quads.length,
				mesh.quads.length);

		// indices of the appended mesh are shifted by the vertex count of this mesh
		int vertexOffset = xc.length;

		xc = newX;
		yc = newY;
		zc = newZ;

		// triangles still refers to the old array here, so its length marks where the appended
		// indices begin; for example, with 4 existing vertices, an appended triangle (0,1,2)
		// becomes (4,5,6).
		for (int i = triangles.length; i < newTriangles.length; i++) {
			newTriangles[i] += vertexOffset;
		}
		
		for (int i = quads.length; i < newQuads.length; i++) {
			newQuads[i] += vertexOffset;
		}
		
		triangles = newTriangles;
		quads = newQuads;
	}

	/**
	 * loadOBJ prints errors instead of throwing, so after a failed load the coordinate arrays can
	 * be null or partly filled.
	 */
	public MMesh(String file) {
		loadOBJ(file);
	}
	
	/**
	 * Returns one entry per face line with exactly three vertex tokens ("f" plus three), so list
	 * position matches triangle order in the file. Each entry is the text between the first and
	 * second '#' with all whitespace removed, or null when that text is missing or empty. Java's
	 * split drops trailing empty strings, so a space before '#' does not change the token count.
	 * Returns null on any read error.
	 */
	public ArrayList<String> loadTriangleComments(String file) {
		ArrayList<String> comments = new ArrayList<String>();
		DataInputStream in = null;
		BufferedReader br = null;
		String strLine;
		try {
			final FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			try {
				strLine = br.readLine();
				while (strLine != null) {
					if (strLine.startsWith("f ")) {
						String[] infocomment = null;
						infocomment = strLine.split("#");
						final String[] data = infocomment[0].split(" ");
						if (data.length == 4) {
							if (infocomment.length > 1) {
								String comment = infocomment[1];
								comment = comment.replaceAll("\\s", "");
								if (comment.length() > 0) {
									comments.add(comment);
								} else {
									comments.add(null);
								}
							} else {
								comments.add(null);
							}
						}
					}
					strLine = br.readLine();
				}
				br.close();
			} catch (final IOException e) {
				e.printStackTrace();
				br.close();
				return null;
			}
		} catch (final Exception e) {
			System.err.println("Error: " + e.getMessage());
			return null;
		}
		return comments;
	}
	
	/**
	 * Unlike the triangle and quad variants, this accepts faces of any size and adds only
	 * non-empty comments. Positions in the list therefore line up with faces only if every face
	 * carries a comment.
	 */
	public ArrayList<String> loadAllFaceComments(String file) {
		ArrayList<String> comments = new ArrayList<String>();
		DataInputStream in = null;
		BufferedReader br = null;
		String strLine;
		try {
			final FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			try {
				strLine = br.readLine();
				while (strLine != null) {
					if (strLine.startsWith("f ")) {
						String[] infocomment = null;
						infocomment = strLine.split("#");
						 
							if (infocomment.length > 1) {
								String comment = infocomment[1];
								comment = comment.replaceAll("\\s", "");
								if (comment.length() > 0) {
									comments.add(comment);
								} 
							}  
					}
					strLine = br.readLine();
				}
				br.close();
			} catch (final IOException e) {
				e.printStackTrace();
				br.close();
				return null;
			}
		} catch (final Exception e) {
			System.err.println("Error: " + e.getMessage());
			return null;
		}
		return comments;
	}
	
	/**
	 * Same rules as loadTriangleComments, but for face lines with four vertex tokens (split length
	 * 5), so positions match quad order in the file.
	 */
	public ArrayList<String> loadQuadComments(String file) {
		ArrayList<String> comments = new ArrayList<String>();
		DataInputStream in = null;
		BufferedReader br = null;
		String strLine = null;
		String[] infocomment = null;
		String comment = null;
		
		try {
			final FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			try { 
				strLine = br.readLine();
				while (strLine != null) {
					if (strLine.startsWith("f ")) { 
						infocomment = strLine.split("#");
						final String[] data = infocomment[0].split(" ");
						if (data.length == 5) {
							if (infocomment.length > 1) {
								comment = infocomment[1];
								comment = comment.replaceAll("\\s", "");
								if(comment == null)
								{
									System.out.println("null");
								}
								if (comment.length() > 0) {
									comments.add(comment);
								} else {
									comments.add(null);
								}
							} else {
								comments.add(null);
							}
						}
					}
					strLine = br.readLine();
				}
				br.close();
			} catch (final IOException e) {
				// Prints the line and comment being processed so a failing read can be located.
				System.out.println("error: "+strLine);
				System.out.println("comment: "+comment);
				e.printStackTrace();
				br.close();
				return null;
			}
		} catch (final Exception e) {
			System.out.println("error: "+strLine);
			System.out.println("comment: "+comment);
			System.err.println("Error: " + e.getMessage());
			return null;
		}
		return comments;
	}
	
	/**
	 * Must run after loadOBJ, because the array size is taken from the current triangles and quads
	 * arrays. Face lines are numbered in file order, counting triangles and quads together, and
	 * the text after the first '#' is parsed as an int. Faces without a comment keep 0. A
	 * non-numeric comment throws NumberFormatException, which the outer catch prints, leaving the
	 * entries after that face at 0.
	 */
	public void loadFaceIntegerComments(String file) {
		DataInputStream in = null;
		BufferedReader br = null;
		String strLine = null;
		 
		comments = new int[triangles.length + quads.length];
		
		try {
			final FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			try { 
						final FileInputStream fstream2 = new FileInputStream(file);
						final DataInputStream in2 = new DataInputStream(fstream2);
						final BufferedReader br2 = new BufferedReader(new InputStreamReader(
								in2));

						// Reading goes through this second reader; the first reader is only opened
						// and closed.
						strLine = br2.readLine();

						int iF = 0;

						while (strLine != null) { 
							
							if (strLine.startsWith("f ")) {
							 
								final String[] data = strLine.split("#");
								if(data.length > 1){
									comments[iF] = Integer.valueOf(data[1].trim());
								}
								iF++;
							}

							strLine = br2.readLine(); 
						}
						br2.close();
						br.close();
					 
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} catch (final Exception e) {
			System.out.println("this line: " + strLine);
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * Reads the file twice. The first pass counts vertex and face lines so the arrays can be
	 * allocated at their exact size, and the second pass fills them. Only the position index
	 * before the first '/' is kept from each face token, so texture and normal references are
	 * dropped. Lines such as "vn" or "vt" do not start with "v " and are ignored.
	 */
	public void loadOBJ(String file) {
		DataInputStream in = null;
		BufferedReader br = null;
		String strLine = null;
		try {
			final FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			try {
				int nV = 0;
				int nT = 0;
				int nQ = 0;

				strLine = br.readLine();
				while (strLine != null) {

					if (strLine.startsWith("v ")) {
						nV++;
					} else if (strLine.startsWith("f ")) {
						// Trailing '#' comments are cut off before tokenizing so they cannot be
						// mistaken for extra vertex tokens.
						strLine = strLine.split("#")[0];

						final String[] data = strLine.split(" ");
						// A face counts as a quad when a fifth token exists and its index part
						// parses as an int; everything else counts as a triangle.
						if (data.length > 4 && isInteger(data[4].split("/")[0])) {
							nQ++;
						} else {
							nT++;
						}
					}

					strLine = br.readLine();
				}
				br.close();

				xc = new float[nV];
				yc = new float[nV];
				zc = new float[nV];

				triangles = new int[nT * 3];

				quads = new int[nQ * 4];

				// These counts come from the first pass and are printed before any parsing of
				// values.
				System.out.println("Quads imported:" + nQ);
				System.out.println("Triangles imported:" + nT);

				final FileInputStream fstream2 = new FileInputStream(file);
				final DataInputStream in2 = new DataInputStream(fstream2);
				final BufferedReader br2 = new BufferedReader(new InputStreamReader(
						in2));

				String[] data;
				strLine = br2.readLine();

				int iV = 0;
				int iT = 0;
				int iQ = 0;
				while (strLine != null) {

					if (strLine.startsWith("v ")) {
						strLine = strLine.split("#")[0];
						data = strLine.split(" ");
						// Fields are split on single spaces, so the x, y and z values must sit in
						// tokens 1 to 3; doubled spaces would create empty tokens and make
						// Float.valueOf throw.
						xc[iV] = Float.valueOf(data[1]).floatValue();
						yc[iV] = Float.valueOf(data[2]).floatValue();
						zc[iV] = Float.valueOf(data[3]).floatValue();

						iV++;
					} else if (strLine.startsWith("f ")) {
						strLine = strLine.split("#")[0];
						data = strLine.split(" ");

						// Uses the same test as the counting pass, which it must keep, or iQ or iT
						// would run past the arrays sized from those counts.
						if (data.length > 4 && isInteger(data[4].split("/")[0])) {

							// create indexed faces at position 1,2 3 (0 in text
							// is no position)
							if (data.length > 5) {
								// Faces with more than four vertices are still stored as quads
								// from their first four vertices.
								System.out.println("too many vertices in face");
							}

							for (int i = 1; i < 5; i++) {
								final String[] number = data[i].split("/");
								// OBJ indices start at 1, so subtracting 1 gives zero-based
								// positions in xc, yc and zc.
								quads[iQ] = Integer.valueOf(number[0]) - 1;
								iQ++;
							}

						} else {

							// create indexed faces at position 1,2 3 (0 in text
							// is no position)
							for (int i = 1; i < 4; i++) {
								final String[] number = data[i].split("/");
								triangles[iT] = Integer.valueOf(number[0]) - 1;
								iT++;
							}
						}
					}

					strLine = br2.readLine();
				}
				br2.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} catch (final Exception e) {
			System.out.println("this line: " + strLine);
			System.err.println("Error: " + e.getMessage());
		}

	}

	/**
	 * Scales each axis so the current bounds span the target box, then shifts the old minimum
	 * corner onto (x1, y1, z1). Example: x bounds 2..4 with target 0..10 gives sX = 5; the minimum
	 * moves to 10, and translating by 0 - 2*5 = -10 puts it at 0. An axis with zero extent divides
	 * by zero.
	 */
	@Override
	public void scaleToBox(float x1, float y1, float z1, float x2, float y2,
			float z2) {
		Box b3d = getBounds();

		float sX = (x2 - x1) / b3d.getDimX();
		float sY = (y2 - y1) / b3d.getDimY();
		float sZ = (z2 - z1) / b3d.getDimZ();

		scale(sX, sY, sZ);
		translate(x1 - b3d.x1 * sX, y1 - b3d.y1 * sY, z1 - b3d.z1 * sZ);
	}

	/**
	 * Scales uniformly by one over the largest bounding dimension, so the longest side becomes 1.
	 * For dimensions 2, 5 and 3 the factor is 1/5. The scale is about the origin, so the mesh is
	 * not moved into the unit box.
	 */
	public void scaleToUnitBox() {
		Box b3d = getBounds();

		float dX = b3d.getDimX();
		float dY = b3d.getDimY();
		float dZ = b3d.getDimZ();
		float scaleF = 1f / dX;

		if (dY >= dX && dY >= dZ) {
			scaleF = 1f / dY;
		} else if (dZ >= dX && dZ >= dY) {
			scaleF = 1f / dZ;
		}

		scale(scaleF, scaleF, scaleF);
	}
	
	/**
	 * Splits each quad (a,b,c,d) into (a,b,c) and (c,d,a) and appends these after the existing
	 * triangles, which keeps the winding direction. The quads array is then emptied. Example: 2
	 * triangles (6 indices) plus 1 quad give 12 indices.
	 */
	public void triangulateQuads(){
		int [] newtriangles = new int[triangles.length + ( quads.length / 4 )*6];
		for(int i = 0; i < triangles.length;i++){
			newtriangles[i] = triangles[i];
		}
		
		int triIndex = triangles.length;
		
		for(int i = 0; i < quads.length;i+=4){
			newtriangles[triIndex] = quads[i];
			newtriangles[triIndex+1] = quads[i+1];
			newtriangles[triIndex+2] = quads[i+2];
			
			newtriangles[triIndex+3] = quads[i+2];
			newtriangles[triIndex+4] = quads[i+3];
			newtriangles[triIndex+5] = quads[i];
			
			triIndex += 6;
		}
		
		triangles = newtriangles; 
		quads = new int[0];
	}
	
	/**
	 * Writes every vertex line first, then triangle faces, then quad faces, adding 1 to each index
	 * for OBJ's one-based numbering. Reloading with loadOBJ therefore lists triangles before
	 * quads. Normals and comments are not written.
	 */
	public static void saveObj(String file, float [] xc,float[]  yc,float[]  zc,int[] triangles,int[] quads){
		FileWriter fw;
		try {
			fw = new FileWriter(file);

			final BufferedWriter bw = new BufferedWriter(fw);

			for(int i = 0; i < xc.length;i++){
				bw.write("v "+xc[i]+" "+yc[i]+" "+zc[i]);
				bw.newLine();
			}			

			for(int i = 0; i < triangles.length;i+=3){
				bw.write("f "+(triangles[i]+1)+" "+(triangles[i+1]+1)+" "+(triangles[i+2]+1));
				bw.newLine();
			}
			
			for(int i = 0; i < quads.length;i+=4){
				bw.write("f "+(quads[i]+1)+" "+(quads[i+1]+1)+" "+(quads[i+2]+1)+" "+(quads[i+3]+1));
				bw.newLine();
			}
			
			bw.flush();
			// close the writer
			bw.close();

			System.out.println("OBJ exported: " + file);
		} catch (final IOException e1) {
			e1.printStackTrace();
		}


	}
	
	/**
	 * Writes this mesh's current arrays through the static writer.
	 */
	public void saveObj(String file){
		saveObj(file,xc,yc,zc,triangles,quads);
	}

	/**
	 * Replaces each vertex by its reflection as computed by plane.mirror; face index order is left
	 * as it is.
	 */
	public void mirror(Plane plane){
		for(int i= 0; i < xc.length;i++){
			PVector mirror = plane.mirror(xc[i], yc[i], zc[i]);
			xc[i] = mirror.x;
			yc[i] = mirror.y;
			zc[i] = mirror.z;
		}
	}
	
	/**
	 * Returns a new mesh holding only the faces whose every vertex satisfies b3d.contains; faces
	 * that cross the box boundary are dropped, not cut, and this mesh is unchanged. newC maps an
	 * old vertex index to its compacted new index, or -1 for a vertex not used by a kept face. New
	 * numbers follow first use in triangle order, then quad order.
	 */
	public MMesh clipMesh(Box b3d){
		
		int nTrisInside = 0;
		int nQuadsInside = 0;
		
		int [] newC = new int[xc.length];
		Arrays.fill(newC,-1);
		
		int nVertices = 0;
		
		for(int i = 0; i < triangles.length; i+=3){
			
			int nInside = 0;
			for(int j = 0; j < 3; j++){
				int index = triangles[i+j];
				if(b3d.contains(xc[index],yc[index], zc[index])){
					nInside++;
				}
			}
			
			if(nInside == 3){
				nTrisInside++;
				for(int j = 0; j < 3; j++){
					int index = triangles[i+j];
					if(newC[index] == -1){
						newC[index] = nVertices;	
						nVertices++;
					}
				}
			}
		}
		
		
		for(int i = 0; i < quads.length; i+=4){
			
			int nInside = 0;
			for(int j = 0; j < 4; j++){
				int index = quads[i+j];
				if(b3d.contains(xc[index],yc[index], zc[index])){
					nInside++;
				}
			}
			
			if(nInside == 4){
				nQuadsInside++;
				for(int j = 0; j < 4; j++){
					int index = quads[i+j];
					if(newC[index] == -1){
						newC[index] = nVertices;	
						nVertices++;
					}
				}
			}
		}
		
		float [] newX = new float[nVertices];
		float [] newY = new float[nVertices];
		float [] newZ = new float[nVertices];
		
		// Coordinates are placed at newC[i] rather than appended, so the vertex order follows the
		// numbering assigned in the face loops.
		for(int i = 0; i < newC.length;i++){
			if(newC[i] >= 0){
				newX[newC[i]] = xc[i];
				newY[newC[i]] = yc[i];
				newZ[newC[i]] = zc[i];
			}
		}
		
		
		int[] newTriangles = new int[nTrisInside*3];
		int iTri = 0;
		for(int i = 0; i < triangles.length; i+=3){
			int nInside = 0;
			for(int j = 0; j < 3; j++){
				// Only vertices of fully inside faces received a new index, so this test selects
				// the same faces as the counting loops, and the arrays sized from those counts
				// fill exactly.
				if(newC[triangles[i+j]] >= 0){
					nInside++;
				}
			}
			
			if(nInside == 3){
				for(int j = 0; j < 3; j++){
					newTriangles[iTri] = newC[triangles[i+j]];
					iTri++;
				}
			}
		}  

		int iQuads = 0;
		int[] newQuads = new int[nQuadsInside*4];
		for(int i = 0; i < quads.length; i+=4){
			int nInside = 0;
			for(int j = 0; j < 4; j++){
				if(newC[quads[i+j]] >= 0){
					nInside++;
				}
			}
			
			if(nInside == 4){
				for(int j = 0; j < 4; j++){
					newQuads[iQuads] = newC[quads[i+j]]; 
					iQuads++;
				}
			}
		}
		
		
		MMesh mesh = new MMesh();
		mesh.xc = newX;
		mesh.yc = newY;
		mesh.zc = newZ;
		mesh.triangles = newTriangles;
		mesh.quads = newQuads;
	
		return mesh;
	}
	
	/**
	 * Parses with Integer.parseInt, so a string such as "3/1" or one with spaces counts as not an
	 * integer.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (final NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Each vertex normal is the average of the unit normals of its adjacent triangles, with quads
	 * taken as their two triangles from a split clone. The average is not renormalized: a vertex
	 * shared by faces with normals (0,0,1) and (1,0,0) gets (0.5,0,0.5), of length about 0.707.
	 * Vertices used by no face keep (0,0,0). A zero-area triangle gives NaN components that spread
	 * into its vertices' sums.
	 */
	public void createNormals() {
		// quads count as their two triangles
		MMesh triangulated = clone();
		triangulated.triangulateQuads();
		int[] triangles = triangulated.triangles;

		int[] nFaces = new int[xc.length];

		xn = new float[xc.length];
		yn = new float[yc.length];
		zn = new float[zc.length];

		float[] result = new float[3];

		for (int i = 0; i < triangles.length; i += 3) {
			int i1 = triangles[i];
			int i2 = triangles[i + 1];
			int i3 = triangles[i + 2];

			normal(xc[i1], yc[i1], zc[i1], xc[i2], yc[i2],
					zc[i2], xc[i3], yc[i3], zc[i3], result);
			normalize(result, result);

			nFaces[i1]++;
			nFaces[i2]++;
			nFaces[i3]++;

			xn[i1] += result[0];
			yn[i1] += result[1];
			zn[i1] += result[2];

			xn[i2] += result[0];
			yn[i2] += result[1];
			zn[i2] += result[2];

			xn[i3] += result[0];
			yn[i3] += result[1];
			zn[i3] += result[2];
		}

		for (int i = 0; i < xn.length; i++) {
			// Skipping unused vertices avoids a 0/0 division there.
			if (nFaces[i] == 0) continue;
			xn[i] /= nFaces[i];
			yn[i] /= nFaces[i];
			zn[i] /= nFaces[i];
		}
	}

	/**
	 * Visits each triangle's edges as corner pairs (2,0), (0,1), (1,2) and increments both
	 * endpoints, so each triangle adds 2 to each of its three vertices. Quads are not counted.
	 */
	public void createNbs() {
		nodeNbs = new int[xc.length];
		for (int i = 0; i < triangles.length; i += 3) {
			int cId1 = 2;
			int cId2 = 0;

			for (int j = 0; j < 3; j++) {
				nodeNbs[triangles[i + cId1]]++;
				nodeNbs[triangles[i + cId2]]++;

				cId1 = cId2;
				cId2++;
			}
		}

	}

	/**
	 * Computes the cross product (p2 - p1) x (p3 - p1) and divides it by its length. Example: p1 =
	 * (0,0,0), p2 = (1,0,0), p3 = (0,1,0) gives (0,0,1), pointing to the side from which the
	 * corners run counterclockwise. A zero-area triangle gives NaN.
	 */
	public static void normal(float x1, float y1, float z1, float x2, float y2,
			float z2, float x3, float y3, float z3, float[] result) {
		float ux, uy, uz, vx, vy, vz, nx, ny, nz;

		ux = x2 - x1;
		uy = y2 - y1;
		uz = z2 - z1;

		vx = x3 - x1;
		vy = y3 - y1;
		vz = z3 - z1;

		nx = uy * vz - uz * vy;
		ny = uz * vx - ux * vz;
		nz = ux * vy - uy * vx;

		float mag = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		nx /= mag;
		ny /= mag;
		nz /= mag;

		result[0] = nx;
		result[1] = ny;
		result[2] = nz;
	}

	/**
	 * All components are read into locals before writing, so result may be the same array as
	 * normal, as createNormals uses it.
	 */
	public static void normalize(float[] normal, float[] result) {
		float nx, ny, nz, mag;

		nx = normal[0];
		ny = normal[1];
		nz = normal[2];

		mag = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		nx /= mag;
		ny /= mag;
		nz /= mag;

		result[0] = nx;
		result[1] = ny;
		result[2] = nz;
	}

	/**
	 * Scales about the origin, not about the mesh bounds.
	 */
	@Override
	public void scale(float sx, float sy, float sz) {
		for (int i = 0; i < xc.length; i++) {
			xc[i] *= sx;
			yc[i] *= sy;
			zc[i] *= sz;
		}
	}

	/**
	 * Swaps the y and z coordinates of every vertex.
	 */
	public void flipYZ() {
		for (int i = 0; i < xc.length; i++) {
			float temp = yc[i];
			yc[i] = zc[i];
			zc[i] = temp;
		}
	}

	/**
	 * Adds the same offset to every vertex.
	 */
	@Override
	public void translate(float sx, float sy, float sz) {
		for (int i = 0; i < xc.length; i++) {
			xc[i] += sx;
			yc[i] += sy;
			zc[i] += sz;
		}
	}

	/**
	 * index is an offset into triangles, not a triangle number: the third triangle starts at index
	 * 6.
	 */
	public void displayTriangle3D(PGraphics g3d, int index) {
		g3d.beginShape(PConstants.TRIANGLES);
		for (int i = 0; i < 3; i++) {
			int cIndex = triangles[index + i];
			g3d.vertex(xc[cIndex], yc[cIndex], zc[cIndex]);
		}
		g3d.endShape();

	}

	/**
	 * Draws all triangles as one shape and all quads as another, emitting positions only, with no
	 * normals.
	 */
	public void display3D(PGraphics g3d) {
		g3d.beginShape(PConstants.TRIANGLES);
		for (int i = 0; i < triangles.length; i++) {
			g3d.vertex(xc[triangles[i]], yc[triangles[i]], zc[triangles[i]]);
		}
		g3d.endShape();
		
		g3d.beginShape(PConstants.QUADS);
		for (int i = 0; i < quads.length; i++) {
			g3d.vertex(xc[quads[i]], yc[quads[i]], zc[quads[i]]);
		}
		g3d.endShape();
	}

	/**
	 * Same as display3D but drops z, so the mesh is drawn as its projection onto the xy plane.
	 */
	public void display2D(PGraphics g3d) {
		g3d.beginShape(PConstants.TRIANGLES);
		for (int i = 0; i < triangles.length; i++) {
			g3d.vertex(xc[triangles[i]], yc[triangles[i]]);
		}
		g3d.endShape();
		
		g3d.beginShape(PConstants.QUADS);
		for (int i = 0; i < quads.length; i++) {
			g3d.vertex(xc[quads[i]], yc[quads[i]]);
		}
		g3d.endShape();
	}

	/**
	 * Writes the int least significant byte first, as binary STL requires; 1 becomes the bytes 01
	 * 00 00 00. buf is reused scratch space and needs at least four bytes.
	 */
	public static void write32(int a, byte[] buf, DataOutputStream dos)
			throws IOException {
		buf[3] = (byte) (a >>> 24);
		buf[2] = (byte) ((a >> 16) & 0xFF);
		buf[1] = (byte) ((a >> 8) & 0xFF);
		buf[0] = (byte) (a & 0xFF);
		dos.write(buf, 0, 4);
	}

	/**
	 * Writes the raw IEEE bit pattern of the float through the int writer.
	 */
	public static void write32(float f, byte[] buf, DataOutputStream dos)
			throws IOException {
		write32(Float.floatToRawIntBits(f), buf, dos);
	}

	/**
	 * The clone has the same coordinates as this mesh, so its split triangles can be paired with
	 * this mesh's own coordinate arrays.
	 */
	public void saveSTLBinary(String fileName) {
		MMesh triangulated = clone();
		triangulated.triangulateQuads();
		saveSTLBinary(fileName, xc, yc, zc, triangulated.triangles);
	}

	/**
	 * Writes an 80-byte zero header, a 32-bit triangle count, then 50 bytes per triangle. Each
	 * triangle has twelve floats (the face normal and three corners) and a two-byte attribute
	 * field of 0. Ten triangles therefore make 84 + 500 = 584 bytes. Facet normals come from each
	 * triangle's winding through normal(), not from xn/yn/zn.
	 */
	public static void saveSTLBinary(String fileName, float[] xc, float[] yc,
			float[] zc, int[] triangles) {

		System.out.println("saving STL...");

		try {
			final FileOutputStream fos = new FileOutputStream(fileName);

			final DataOutputStream dos = new DataOutputStream(
					new BufferedOutputStream(fos));

			dos.write(new byte[80], 0, 80);

			final byte buf[] = new byte[4];
			final int nTri = triangles.length / 3;
			write32(nTri, buf, dos);

			final float[] normal = new float[3];
			for (int j = 0; j < triangles.length; j += 3) {

				int i1 = triangles[j];
				int i2 = triangles[j + 1];
				int i3 = triangles[j + 2];

				normal(xc[i1], yc[i1], zc[i1], xc[i2], yc[i2],
						zc[i2], xc[i3], yc[i3], zc[i3], normal);

				write32(normal[0], buf, dos);
				write32(normal[1], buf, dos);
				write32(normal[2], buf, dos);

				write32(xc[i1], buf, dos);
				write32(yc[i1], buf, dos);
				write32(zc[i1], buf, dos);

				write32(xc[i2], buf, dos);
				write32(yc[i2], buf, dos);
				write32(zc[i2], buf, dos);

				write32(xc[i3], buf, dos);
				write32(yc[i3], buf, dos);
				write32(zc[i3], buf, dos);

				dos.writeByte(0);
				dos.writeByte(0);
			}

			dos.flush();
			dos.close();
			fos.flush();
			fos.close();
			System.out.println("STL saved.");

		} catch (final FileNotFoundException ex) {
			System.out.println("FileNotFoundException : " + ex);
		} catch (final IOException e) {
			System.out.println("IOException : " + e);
		}
	}


	/**
	 * Returns true as soon as the +z ray from the point gets INTERSECT from any triangle, so it
	 * reports whether surface lies above the point, not whether the point is enclosed. Quads are
	 * not tested.
	 */
	public boolean isInsideUpwards(float x, float y, float z) {
		float[] intersection = new float[3];
		for (int i = 0; i < triangles.length; i += 3) {
			int i1 = triangles[i];
			int i2 = triangles[i + 1];
			int i3 = triangles[i + 2];

			TrianglePreCalc tri = new TrianglePreCalc(xc[i1], yc[i1],
					zc[i1], xc[i2], yc[i2], zc[i2], xc[i3],
					yc[i3], zc[i3]);

			int check = tri.triIntersect(x, y, z, 0, 0, 1, intersection);
			if (check == INTERSECT) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Even-odd test along the +z ray: each INTERSECT result toggles the flag, so an odd number of
	 * hits means inside. Only triangles are tested, so quads need to be triangulated first.
	 */
	public boolean isInside(float x, float y, float z) {
		float[] intersection = new float[3];
		boolean inside = false;
		for (int i = 0; i < triangles.length; i += 3) {
			int i1 = triangles[i];
			int i2 = triangles[i + 1];
			int i3 = triangles[i + 2];

			TrianglePreCalc tri = new TrianglePreCalc(xc[i1], yc[i1],
					zc[i1], xc[i2], yc[i2], zc[i2], xc[i3],
					yc[i3], zc[i3]);

			int check = tri.triIntersect(x, y, z, 0, 0, 1, intersection);
			if (check == INTERSECT) {
				inside = !inside;
			}
		}
		return inside;
	}

	
	/**
	 * Applies the full PMatrix3D, including its translation part, to each vertex; normals are not
	 * updated.
	 */
	@Override
	public void transform(PMatrix3D matrix) {
		float[] source = new float[3], target = new float[3];
		for(int i = 0; i < xc.length; i++){
			source[0] = xc[i];
			source[1] = yc[i];
			source[2] = zc[i];
			matrix.mult(source, target);
			xc[i] = target[0];
			yc[i] = target[1];
			zc[i] = target[2];
		}
	}
	
	/**
	 * Brute-force version that tests every triangle against every cell. Values start at 100, so
	 * distances above 100 stay at 100. A cell is sampled at its minimum corner x1 + x*dim without
	 * a half-cell offset. Because a point is never closer to a triangle than to its plane, cells
	 * whose plane distance already reaches the stored value skip the exact getDistance call.
	 */
	public static void scanMeshDistanceAll(float[] xC, float[] yC, float[] zC,
			int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ,
			float dim, float[] result) {

		 for (int i = 0; i < result.length; i++) {
			 result[i] = 100f;
		 }
		
		float cValue = 0;
		
		for (int i = 0; i < faces.length; i += 3) {
			// i steps in threes, so this prints every 300000 indices, which is every 100000
			// triangles.
			if(i % 100000 == 0){
				System.out.println(i+"/"+faces.length);
			}
			int i1 = faces[i];
			int i2 = faces[i + 1];
			int i3 = faces[i + 2];
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1], yC[i1],
					zC[i1], xC[i2], yC[i2], zC[i2], xC[i3], yC[i3],
					zC[i3]);

			for (int x = 0; x < nX; x++) {
				for (int y = 0; y < nY; y++) {
					for (int z = 0; z < nZ; z++) {
						float cellX = x1 + x * dim;
						float cellY = y1 + y * dim;
						float cellZ = z1 + z * dim;

						float planeDist = Math.abs(tri.getDistancePlane(cellX, cellY, cellZ));
						int index = x * nY * nZ + y * nZ + z;
						cValue = result[index];
						if ( planeDist< cValue) {
							float cDist = tri.getDistance(cellX,cellY,cellZ);
							if(cDist < cValue){
								result[index] = cDist;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads origin, size and spacing from the VoxelSpace and writes into its values array.
	 */
	public void scanMeshDistance(VoxelSpace grid,float offset){
		scanMeshDistance( xc, yc, zc, triangles, grid.x1, grid.y1, grid.z1, grid.nX, grid.nY, grid.nZ, grid.dim, offset, grid.values);
	}

	public void scanMeshDistance(float x1, float y1, float z1, int nX, int nY, int nZ,
			float dim, float offset, float[] result) {
		scanMeshDistance( xc, yc, zc, triangles, x1,  y1,  z1,  nX,  nY,  nZ,
			 dim, offset, result);
	}
	
	public static void scanMeshDistanceContinue(MMesh mesh,VoxelSpace grid,float offset) {
		scanMeshDistanceContinue(mesh.xc,mesh.yc,mesh.zc,mesh.triangles,grid.x1,grid.y1,grid.z1,grid.nX,grid.nY,grid.nZ,grid.dim,offset, grid.values);
	}

	/**
	 * Lowers the values already in result and never resets them, so it can be called again for
	 * further meshes to merge their distance fields. Only cells inside each triangle's bounding
	 * box, grown by offset plus a margin of one cell below and two above, are visited. Values
	 * farther from every triangle are left unchanged.
	 */
	public static void scanMeshDistanceContinue(float[] xC, float[] yC, float[] zC,
			int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ,
			float dim, float offset, float[] result) {

		float cValue = 0;

		float[] triBounds = new float[6];

		for (int i = 0; i < faces.length; i += 3) {
			if(i % 1000000 == 0){
				System.out.println("scanned triangles: "+i+"/"+faces.length);
			}
			int i1 = faces[i];
			int i2 = faces[i + 1];
			int i3 = faces[i + 2];
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1], yC[i1],
					zC[i1], xC[i2], yC[i2], zC[i2], xC[i3], yC[i3],
					zC[i3]);

			tri.calculateBounds(triBounds);
			triBounds[0]  -= offset;
			triBounds[1]  -= offset;
			triBounds[2]  -= offset;
			
			triBounds[3] += offset;
			triBounds[4] += offset;
			triBounds[5] += offset;
			
			// (int) truncates toward zero, so the extra -1 and +2 cells cover rounding at both
			// ends. Example: x1 = 0, dim = 1, triangle x 3.2..4.8 with offset 1 grows to 2.2..5.8,
			// giving cells 1 to 6.
			int cx1 = (int) ((triBounds[0] - x1)/dim) - 1;
			int cy1 = (int) ((triBounds[1] - y1)/dim) - 1;
			int cz1 = (int) ((triBounds[2] - z1)/dim) - 1;
		 
			
			cx1 = Math.max(0, cx1);
			cy1 = Math.max(0, cy1);
			cz1 = Math.max(0, cz1);
			


			int cx2 = (int) ((triBounds[3] - x1)/dim) + 2;
			int cy2 = (int) ((triBounds[4] - y1)/dim) + 2;
			int cz2 = (int) ((triBounds[5] - z1)/dim) + 2;

			
			// After clamping, a triangle entirely outside the grid yields an empty range and is
			// skipped.
			cx2 = Math.min(nX, cx2);
			cy2 = Math.min(nY, cy2);
			cz2 = Math.min(nZ, cz2);
			
			
			
			for (int x = cx1; x < cx2; x++) {
				for (int y = cy1; y < cy2; y++) {
					 for (int z = cz1; z < cz2; z++) {
						float cellX = x1 + x * dim;
						float cellY = y1 + y * dim;
						float cellZ = z1 + z * dim;

						float planeDist = Math.abs(tri.getDistancePlane(cellX, cellY, cellZ));
						int index = x * nY * nZ + y * nZ + z;
						cValue = result[index];
						if ( planeDist < cValue ) {
							float cDist = tri.getDistance(cellX,cellY,cellZ); 
							// Taking the minimum keeps the closest triangle seen so far for each
							// cell.
							result[index] = Math.min(cDist, cValue);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills result with nX*nY*nZ (1000 for a 10x10x10 grid) as the not-reached value, then lowers
	 * cells near the surface; cells farther than the grown bounds from every triangle keep it.
	 */
	public static void scanMeshDistance(float[] xC, float[] yC, float[] zC,
			int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ,
			float dim,float offset,float[] result) {

	 
		int maxD = nX * nY * nZ;

		for (int i = 0; i < result.length; i++) {
			result[i] = maxD;
		}

		scanMeshDistanceContinue(xC, yC, zC, faces, x1, y1, z1, nX, nY, nZ,
				dim,offset, result);
	}

	/**
	 * Starts with every cell at 1. For each triangle and each (x, y) column under its bounds,
	 * grown by one cell, it casts a +z ray from one cell below the grid. A hit toggles every cell
	 * from z = 0 up to the hit cell. For a column crossing a closed surface at a and b, cells
	 * below a toggle twice and stay 1, cells between a and b toggle once and become 0, and cells
	 * above b stay 1. Inside therefore reads 0.
	 */
	public static void scanMeshBinary2(float[] xC, float[] yC, float[] zC,
			int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ,
			float dim, float[] result) {

		float offset = dim;

		int nYZ = nY * nZ;

		for (int i = 0; i < result.length; i++) {
			result[i] = 1;
		}

		float zStart = z1 - dim;

		float[] intersection = new float[3];

		float[] triBounds = new float[6];

		for (int i = 0; i < faces.length; i += 3) {
			if(i % 100000 == 0){
				System.out.println("scanned triangles: "+i+"/"+faces.length);
			}

			int i1 = faces[i];
			int i2 = faces[i + 1];
			int i3 = faces[i + 2];
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1], yC[i1],
					zC[i1], xC[i2], yC[i2], zC[i2], xC[i3], yC[i3],
					zC[i3]);

			tri.calculateBounds(triBounds);
			triBounds[0]  -= offset;
			triBounds[1]  -= offset;
			triBounds[2]  -= offset;
			
			triBounds[3] += offset;
			triBounds[4] += offset;
			triBounds[5] += offset;
			 
			
			int cx1 = (int) ((triBounds[0] - x1)/dim) - 1;
			int cy1 = (int) ((triBounds[1] - y1)/dim) - 1;
			 
			
			cx1 = Math.max(0, cx1);
			cy1 = Math.max(0, cy1);
			 
			


			int cx2 = (int) ((triBounds[3] - x1)/dim) + 2;
			int cy2 = (int) ((triBounds[4] - y1)/dim) + 2;
			 

			
			cx2 = Math.min(nX, cx2);
			cy2 = Math.min(nY, cy2);
			 
			
			
			for (int x = cx1; x < cx2; x++) {

				for (int y = cy1; y < cy2; y++) {

					float oX = x1 + x * dim;
					float oY = y1 + y * dim;

					int check = tri.triIntersect(oX, oY, zStart, 0, 0, 1,
							intersection);

					if (check == INTERSECT) {
						// Truncating the hit height picks the cell whose minimum corner is at or
						// below the hit, and the minimum keeps the loop within the column.
						int endZ = Math.min(nZ, (int) ((intersection[2] - z1) / dim));
						for (int z = 0; z < endZ; z++) {
							int index = x * nYZ + y * nZ + z;

							if (result[index] == 0) {
								result[index] = 1;
							} else {
								result[index] = 0;
							}
						}
					}
				}
			}
		}
	}

	// basic scan line method
	public static ArrayList<PVector> scanMeshBinary(float[] xC, float[] yC,
			float[] zC, int[] faces, float x1, float y1, float z1, int nX,
			int nY, int nZ, float dim, float[] result) {

		// Fills a cell with 1 when it lies between a pair of sorted ray hits in its column and
		// leaves all other cells untouched, since result is not cleared. Each column tests every
		// triangle, and the hit points are returned. With an odd number of hits the lowest is
		// skipped: hits 2.5, 5 and 7.5 (z1 = 0, dim = 1) fill cells 5 and 6, while hits 2.5 and
		// 7.5 fill cells 2 to 6.
		ArrayList<PVector> intersectors = new ArrayList<PVector>();

		float[] intersection = new float[3];
		ArrayList<Float> intersections = new ArrayList<Float>();

		int check;
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				intersections.clear();

				float oX = x * dim + x1;
				float oY = y * dim + y1;
				float oZ = z1;

				for (int i = 0; i < faces.length; i += 3) {
					int i1 = faces[i];
					int i2 = faces[i + 1];
					int i3 = faces[i + 2];
					
					check = TrianglePreCalc.triIntersect(oX, oY, oZ,
							0, 0, 1,  xC[i1], yC[i1],
							zC[i1], xC[i2], yC[i2], zC[i2], xC[i3],
							yC[i3], zC[i3], intersection);

					if (check == INTERSECT) {
						intersections.add(intersection[2]);
						intersectors.add(new PVector(oX, oY,intersection[2]));
					}
				}

				Collections.sort(intersections);
				int startI = 1;
				if (intersections.size() % 2 == 0) {
					startI = 0;
				}
				for (int i = startI; i < intersections.size() - 1; i += 2) {
					int zStart = (int) ((intersections.get(i) - z1) / dim);
					int zEnd = Math.min(nZ, (int) ((intersections.get(i + 1) - z1) / dim));

					for (int cZ = zStart; cZ < zEnd; cZ++) {

						int index = x * nY * nZ + y * nZ + cZ;
						result[index] = 1;
					}
				}

			}
		}

		return intersectors;
	}

	public static float dot(float x1, float y1, float z1, float x2, float y2,
			float z2) {
		return x1 * x2 + y1 * y2 + z1 * z2;
	}

	/**
	 * Copies the coordinate and face arrays into a new mesh; normals, nodeNbs and comments are not
	 * copied and stay null in the copy.
	 */
	@Override
	public MMesh clone() {
		MMesh copyMesh = new MMesh();

		copyMesh.xc = Arrays.copyOf(xc, xc.length);
		copyMesh.yc = Arrays.copyOf(yc, yc.length);
		copyMesh.zc = Arrays.copyOf(zc, zc.length);

		copyMesh.triangles = Arrays.copyOf(triangles, triangles.length);
		copyMesh.quads = Arrays.copyOf(quads, quads.length);

		return copyMesh;
	}

	/**
	 * Writes straight into the shared arrays; i must be below getNumVertices.
	 */
	@Override
	public void setPosition(int i, float x, float y, float z) {
		xc[i] = x;
		yc[i] = y;
		zc[i] = z;
	}

	@Override
	public int getNumVertices() {
		return xc.length;
	}

	@Override
	public void getPosition(int i, float[] coords) {
		coords[0] = xc[i];
		coords[1] = yc[i];
		coords[2] = zc[i];
	}

	/**
	 * Passes the first vertex as the line origin and the edge vector to the second vertex as its
	 * direction; clipMesh and sliceMesh call this only for edges whose ends lie on opposite sides
	 * of the plane.
	 */
	public PVector getIntersection(int i1, int i2, Plane plane){
		float vx = xc[i1];
		float vy = yc[i1];
		float vz = zc[i1];

		float dx = xc[i2] - vx;
		float dy = yc[i2] - vy;
		float dz = zc[i2] - vz;

		return plane.linePlaneIntersection(vx, vy, vz, dx, dy, dz);
	}

	/**
	 * Returns a new PVector, so changing it does not move the vertex.
	 */
	public PVector getPoint(int i){
		return new PVector(xc[i],yc[i],zc[i]);
	}

	/**
	 * Drops vertices that no face references and renumbers the faces. Compaction happens in place:
	 * nUsed never exceeds i, so each write lands on an entry already read. Example: used = [true,
	 * false, true] moves vertex 2 to slot 1 and maps index 2 to 1. Normals are not remapped.
	 */
	public void removeUnusedNodes(){
		int[] newIndex = new int[xc.length];
		boolean[] used = new boolean[xc.length];
		for (int i = 0; i < triangles.length; i++) {
			used[triangles[i]] = true;
		}
		for (int i = 0; i < quads.length; i++) {
			used[quads[i]] = true;
		}
		int nUsed = 0;
		for (int i = 0; i < xc.length; i++) {
			if (used[i]) {
				newIndex[i] = nUsed;
				xc[nUsed] = xc[i];
				yc[nUsed] = yc[i];
				zc[nUsed] = zc[i];
				nUsed++;
			}
		}
		xc = Arrays.copyOf(xc, nUsed);
		yc = Arrays.copyOf(yc, nUsed);
		zc = Arrays.copyOf(zc, nUsed);
		for (int i = 0; i < triangles.length; i++) {
			triangles[i] = newIndex[triangles[i]];
		}
		for (int i = 0; i < quads.length; i++) {
			quads[i] = newIndex[quads[i]];
		}
	}
	
	/**
	 * Signed volume of the tetrahedron formed by the origin and the triangle, equal to p1·(p2 x
	 * p3)/6. For corners (1,0,0), (0,1,0), (0,0,1) the determinant is 1, giving 1/6. The sign is
	 * positive when normal() of the triangle points away from the origin.
	 */
	public static float signedVolumeOfTriangle(float x1,float y1, float z1, float x2,float y2, float z2,float x3, float y3, float z3)
	{
		float v321 = x3*y2*z1; 
		float v231 = x2*y3*z1; 
		float v312 = x3*y1*z2; 
		float v132 = x1*y3*z2; 
		float v213 = x2*y1*z3; 
		float v123 = x1*y2*z3; 
		return 1f/6f*(-v321 + v231 + v312 - v132 - v213 + v123); 
	}
	

	/**
	 * For a closed surface the origin-based tetrahedra cancel outside the solid, so the sum is the
	 * enclosed volume. It comes out negative when faces wind so that normal() points inward.
	 */
	public float getVolumeOfSolid(){
		// quads count as their two triangles
		MMesh triangulated = clone();
		triangulated.triangulateQuads();
		int[] triangles = triangulated.triangles;
		float vol = 0;

		for(int i = 0; i < triangles.length;i+=3){
			int v1 = triangles[i];
			int v2 = triangles[i+1];
			int v3 = triangles[i+2];

			vol += signedVolumeOfTriangle(xc[v1], yc[v1], zc[v1], xc[v2], yc[v2], zc[v2], xc[v3], yc[v3], zc[v3]);
		}
		return vol;
	}

	/**
	 * Keeps each face's first vertex and reverses the rest: (a,b,c) becomes (a,c,b) and (a,b,c,d)
	 * becomes (a,d,c,b).
	 */
	public void reverseFaces(){
		for (int i = 0; i < triangles.length; i += 3) {
			int i1 = triangles[i + 1];
			triangles[i + 1] = triangles[i + 2];
			triangles[i + 2] = i1;
		}
		for (int i = 0; i < quads.length; i += 4) {
			int i1 = quads[i + 1];
			quads[i + 1] = quads[i + 3];
			quads[i + 3] = i1;
		}
	}
	
	/**
	 * Cuts the mesh in place, keeping vertices whose signed plane distance is <= 0 and splitting
	 * triangles that cross the plane. Quads are triangulated for good first. Each cut triangle
	 * appends two new points, and the returned array lists their indices in pairs, one segment of
	 * the cut outline per pair. Neighbouring triangles each add their own copy of a shared cut
	 * point.
	 */
	public int[] clipMesh(Plane plane) {
		triangulateQuads();

		boolean[] inside = new boolean[xc.length];
		int[] newIndex = new int[xc.length];
		int nIn = 0;

		for (int i = 0; i < xc.length; i++) {
			float x = xc[i];
			float y = yc[i];
			float z = zc[i];

			if (plane.getDistanceSigned(x, y, z) <= 0) {
				inside[i] = true;
				nIn++;
			}
		}

		int nNewTriangles = 0;
		int nNewPoints = 0;
		int nEdges = 0;
		for (int i = 0; i < triangles.length; i += 3) {
			int nInside = 0;
			for (int j = 0; j < 3; j++) {
				if (inside[triangles[i + j]]) {
					nInside++;
				}
			}

			// Counting pass: one inside corner leaves one triangle, two inside corners leave a
			// quad stored as two triangles, and each crossing adds two points and two outline
			// entries.
			if (nInside == 1) {
				nNewPoints += 2;
				nNewTriangles++;
				nEdges += 2;
			} else if (nInside == 2) {
				nNewPoints += 2;
				nNewTriangles += 2;
				nEdges += 2;
			} else if (nInside == 3) {

				nNewTriangles++;
			}
		}

		float[] xcNew = new float[nNewPoints + nIn];
		float[] ycNew = new float[nNewPoints + nIn];
		float[] zcNew = new float[nNewPoints + nIn];

		int[] edges = new int[nEdges];

		// Kept vertices are renumbered compactly in their original order, and cut points are
		// appended after them starting at nIn.
		nIn = 0;
		for (int i = 0; i < xc.length; i++) {
			if (inside[i]) {
				newIndex[i] = nIn;
				xcNew[nIn] = xc[i];
				ycNew[nIn] = yc[i];
				zcNew[nIn] = zc[i];
				nIn++;
			}
		}

		int[] triNew = new int[nNewTriangles * 3];

		int[] insides = new int[3];

		int cTri = 0;
		int cEdge = 0;
		int iIn, iIn1, iIn2, iOut, iOut1, iOut2;
		for (int i = 0; i < triangles.length; i += 3) {
			int nInside = 0;
			for (int j = 0; j < 3; j++) {
				if (inside[triangles[i + j]]) {
					insides[nInside] = j;
					nInside++;
				}
			}

			if (nInside == 1) {
				iIn = insides[0];
				// The outside corners are taken at +1 and +2 around the triangle, so (inside,
				// cut1, cut2) keeps the original winding; if insides[0] is 1, the outside corners
				// are 2 and 0.
				iOut1 = (iIn + 1) % 3;
				iOut2 = (iIn + 2) % 3;

				iIn = triangles[i + iIn];
				iOut1 = triangles[i + iOut1];
				iOut2 = triangles[i + iOut2];
			
				PVector inter1 = getIntersection(iIn, iOut1, plane);
				PVector inter2 = getIntersection(iIn, iOut2, plane);

				xcNew[nIn] = inter1.x;
				ycNew[nIn] = inter1.y;
				zcNew[nIn] = inter1.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				xcNew[nIn] = inter2.x;
				ycNew[nIn] = inter2.y;
				zcNew[nIn] = inter2.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				triNew[cTri] = newIndex[iIn];
				cTri++;
				triNew[cTri] = nIn - 2;
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;

			} if (nInside == 2) {
				iIn1 = insides[0];
				iIn2 = insides[1];
				// Inside corners at slots 0 and 2 follow each other as 2 then 0 in cyclic order,
				// so they are swapped to make iIn1, iIn2, iOut run in triangle order: {0,2} gives
				// iIn1 = 2, iIn2 = 0, iOut = 1.
				if ((insides[1] - insides[0]) == 2) {
					iIn2 = insides[0];
					iIn1 = insides[1];
				}

				iOut = (iIn2 + 1) % 3;

				iIn1 = triangles[i + iIn1];
				iIn2 = triangles[i + iIn2];
				iOut = triangles[i + iOut];
				
				PVector inter1 = getIntersection(iIn1, iOut, plane);
				PVector inter2 = getIntersection(iIn2, iOut, plane);
			
				xcNew[nIn] = inter1.x;
				ycNew[nIn] = inter1.y;
				zcNew[nIn] = inter1.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				xcNew[nIn] = inter2.x;
				ycNew[nIn] = inter2.y;
				zcNew[nIn] = inter2.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				// The kept quad iIn1, iIn2, inter2, inter1 is split into (iIn1, inter2, inter1)
				// and (iIn1, iIn2, inter2), where nIn - 1 is inter2 and nIn - 2 is inter1.
				triNew[cTri] = newIndex[iIn1];
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;
				triNew[cTri] = nIn - 2;
				cTri++;

				triNew[cTri] = newIndex[iIn1];
				cTri++;
				triNew[cTri] = newIndex[iIn2];
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;
			} 
			if (nInside == 3) {
				triNew[cTri] = newIndex[triangles[i]];
				cTri++;
				triNew[cTri] = newIndex[triangles[i + 1]];
				cTri++;
				triNew[cTri] = newIndex[triangles[i + 2]];
				cTri++;
			}
		}

		// quads is already empty from triangulateQuads, while normals and comments now refer to
		// the old numbering.
		triangles = triNew;
		xc = xcNew;
		yc = ycNew;
		zc = zcNew;

		return edges;
	}

	/**
	 * Builds the plane from a point and a normal and keeps the side where getDistanceSigned is <=
	 * 0.
	 */
	public int[] clip(float x, float y, float z,float nx,float ny,float nz){
		Plane plane = new Plane(x,y,z,nx,ny,nz);
		return clipMesh(plane);
	}
	
	/**
	 * Splits triangles that cross the plane so that every resulting triangle lies on one side,
	 * keeping both sides. All original vertices keep their indices, and cut points are appended
	 * after them. The returned array lists the cut point indices in pairs, one segment per split
	 * triangle. Quads are left untouched.
	 */
	public int[] sliceMesh(Plane plane) {

		boolean[] inside = new boolean[xc.length];
		int[] newIndex = new int[xc.length];
		int nPoints = xc.length;

		for (int i = 0; i < xc.length; i++) {
			float x = xc[i];
			float y = yc[i];
			float z = zc[i];

			if (plane.getDistanceSigned(x, y, z) <= 0) {
				inside[i] = true;
			}
		}

		int nNewTriangles = 0;
		int nNewPoints = 0;
		int nEdges = 0;
		for (int i = 0; i < triangles.length; i += 3) {
			int nInside = 0;
			for (int j = 0; j < 3; j++) {
				if (inside[triangles[i + j]]) {
					nInside++;
				}
			}

			// Each crossing triangle becomes three triangles, one on the single-corner side and
			// two for the quad on the other side.
			if (nInside == 1) {
				nNewPoints += 2;
				nNewTriangles += 3;
				nEdges += 2;
			} else if (nInside == 2) {
				nNewPoints += 2;
				nNewTriangles += 3;
				nEdges += 2;
			} else {
				nNewTriangles++;
			}
		}

		float[] xcNew = new float[nNewPoints + nPoints];
		float[] ycNew = new float[nNewPoints + nPoints];
		float[] zcNew = new float[nNewPoints + nPoints];

		int[] edges = new int[nEdges];

		for (int i = 0; i < xc.length; i++) {
			newIndex[i] = i;
			xcNew[i] = xc[i];
			ycNew[i] = yc[i];
			zcNew[i] = zc[i];
		}

		int[] triNew = new int[nNewTriangles * 3];

		int[] insides = new int[3];

		int cTri = 0;
		int cEdge = 0;
		int nIn = xc.length;
		int iIn, iIn1, iIn2, iOut, iOut1, iOut2;
		for (int i = 0; i < triangles.length; i += 3) {
			int nInside = 0;
			for (int j = 0; j < 3; j++) {
				if (inside[triangles[i + j]]) {
					insides[nInside] = j;
					nInside++;
				}
			}

			if (nInside == 1) {
				iIn = insides[0];
				iOut1 = (iIn + 1) % 3;
				iOut2 = (iIn + 2) % 3;

				iIn = triangles[i + iIn];
				iOut1 = triangles[i + iOut1];
				iOut2 = triangles[i + iOut2];
				
				PVector inter1 = getIntersection(iIn, iOut1, plane);
				PVector inter2 = getIntersection(iIn, iOut2, plane);

				xcNew[nIn] = inter1.x;
				ycNew[nIn] = inter1.y;
				zcNew[nIn] = inter1.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				xcNew[nIn] = inter2.x;
				ycNew[nIn] = inter2.y;
				zcNew[nIn] = inter2.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				triNew[cTri] = newIndex[iIn];
				cTri++;
				triNew[cTri] = nIn - 2;
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;

				// The outside quad iOut1, iOut2, inter2, inter1 is split into (iOut1, iOut2,
				// inter2) and (iOut1, inter2, inter1), keeping the original winding.
				triNew[cTri] = newIndex[iOut1];
				cTri++;
				triNew[cTri] = newIndex[iOut2];
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;

				triNew[cTri] = newIndex[iOut1];
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;
				triNew[cTri] = nIn - 2;
				cTri++;

			} else if (nInside == 2) {
				iIn1 = insides[0];
				iIn2 = insides[1];
				if ((insides[1] - insides[0]) == 2) {
					iIn2 = insides[0];
					iIn1 = insides[1];
				}

				iOut = (iIn2 + 1) % 3;

				iIn1 = triangles[i + iIn1];
				iIn2 = triangles[i + iIn2];
				iOut = triangles[i + iOut];

				PVector inter1 = getIntersection(iIn1, iOut, plane);
				PVector inter2 = getIntersection(iIn2, iOut, plane);

				xcNew[nIn] = inter1.x;
				ycNew[nIn] = inter1.y;
				zcNew[nIn] = inter1.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				xcNew[nIn] = inter2.x;
				ycNew[nIn] = inter2.y;
				zcNew[nIn] = inter2.z;
				edges[cEdge] = nIn;
				cEdge++;
				nIn++;

				triNew[cTri] = newIndex[iIn1];
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;
				triNew[cTri] = nIn - 2;
				cTri++;

				triNew[cTri] = newIndex[iIn1];
				cTri++;
				triNew[cTri] = newIndex[iIn2];
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;

				// The remaining piece on the outside corner's side is (inter1, inter2, iOut), in
				// the same cyclic order as the original triangle.
				triNew[cTri] = nIn - 2;
				cTri++;
				triNew[cTri] = nIn - 1;
				cTri++;
				triNew[cTri] = newIndex[iOut];
				cTri++;
			} else {
				triNew[cTri] = newIndex[triangles[i]];
				cTri++;
				triNew[cTri] = newIndex[triangles[i + 1]];
				cTri++;
				triNew[cTri] = newIndex[triangles[i + 2]];
				cTri++;
			}
		}

		triangles = triNew;
		xc = xcNew;
		yc = ycNew;
		zc = zcNew;
 

		

		return edges;
	}

	/**
	 * Builds a retained PShape of the triangles only. Above 30,000,000 indices only every k-th
	 * triangle is added, with step = 3*(floor(length/3e7) + 1). For 45,000,000 indices that gives
	 * step 6, so every second triangle is added.
	 */
	public PShape getTriangleShape(PApplet applet){
		PShape tris = applet.createShape();
		tris.beginShape(PConstants.TRIANGLES);
		int step = 3;

		if ( triangles.length > 30000000) {
			step *= (int) ((triangles.length / 30000000f ))+1;
		}
		
		for(int i = 0; i < triangles.length;i+=step){
			tris.vertex(xc[triangles[i]], yc[triangles[i]], zc[triangles[i]]);
			tris.vertex(xc[triangles[i+1]], yc[triangles[i+1]], zc[triangles[i+1]]);
			tris.vertex(xc[triangles[i+2]], yc[triangles[i+2]], zc[triangles[i+2]]);
		}
		tris.endShape();
		return tris;
	}
	 
	
	/**
	 * The unchecked cast is to whatever T the caller expects, but getPoint always creates a plain
	 * PVector, so a caller expecting a subclass gets a ClassCastException.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends PVector> T getVertex(int i) {
		return (T) getPoint(i);
	}
}
