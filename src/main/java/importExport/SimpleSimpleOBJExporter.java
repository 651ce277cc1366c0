/*
 * Records Processing drawing calls as a Wavefront OBJ text file instead of drawing them. Each
 * vertex is transformed by the current matrix and written at once as a "v" line, while id counts
 * the vertices. beginShape notes the first index, and endShape turns the range since then into "f"
 * lines by shape kind. The matrix calls keep a stack whose top is the matrix vertices use, and "g"
 * and "usemtl" lines apply to the faces that follow. The String constructor opens the file, and
 * dispose flushes and closes it, so dispose must come last.
 */
package importExport;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PMatrix3D;

public class SimpleSimpleOBJExporter extends PGraphics
{
	/**
	 * Stack of saved transforms with its top at matrixId; 32 slots allow at most 31 nested pushes.
	 */
	PMatrix3D[] matrixStack = new PMatrix3D[32];
	PMatrix3D currentMatrix = new PMatrix3D();

	/**
	 * Reused buffers for one vertex before and after transformation.
	 */
	float[] source = new float[3];
	float[] target = new float[3];

	BufferedWriter bw;
	/**
	 * OBJ index the next written vertex will get; OBJ indices start at 1, so the first vertex is
	 * face index 1.
	 */
	int id = 1;

	String filePath;

	int shapeMode;

	public SimpleSimpleOBJExporter(int w, int h, PApplet _p)
	{
	}

	public SimpleSimpleOBJExporter(int w, int h, PApplet _p, String _filePath)
	{
		this(_filePath);
		filePath = _filePath;
	}

	public SimpleSimpleOBJExporter(String fileN)
	{
		File outputFile = new File(fileN);
		this.id = 1;
		try
		{
			FileWriter fw = new FileWriter(outputFile);
			this.bw = new BufferedWriter(fw);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The stack bottom is the same object as currentMatrix, so transforms made before any push
		// change matrixStack[0].
		matrixStack[0] = currentMatrix;
	}

	public SimpleSimpleOBJExporter()
	{
	}

	private void writeVertex(float x, float y, float z)
	{
		source[0] = x;
		source[1] = y;
		source[2] = z;
		
		// The transformed coordinates are what get written, so earlier translate or rotate calls
		// are baked into the exported geometry.
		currentMatrix.mult(source, target);
		
		try
		{
			bw.write("v " + target[0] + " " + target[1] + " " + target[2]);
			bw.newLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The vertex is counted even if the write failed, which keeps face indices in step with
		// the vertex calls.
		id++;
	}

	private void writeFace(int[] pts)
	{
		try
		{
			bw.write("f");
			for (int i = 0; i < pts.length; i++)
			{
				bw.write(" " + pts[i]);
			}
			bw.newLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void writeFace(int p1, int p2, int p3)
	{
		try
		{
			bw.write("f " + (p1) + " " + (p2) + " " + (p3));
			bw.newLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	private void writeFace(int p1, int p2, int p3, int p4)
	{
		try
		{
			bw.write("f " + (p1) + " " + (p2) + " " + (p3) + " " + p4);
			bw.newLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	public void beginDraw()
	{

	}

	public void endDraw()
	{
	}

	public boolean displayable()
	{
		return false;
	}
	public void useMaterial(String matName)
	{
		try
		{
			bw.write("usemtl " + matName);
			bw.newLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	 int startIndex;
	 int endIndex;
	public void beginShape(int kind)
	{
		this.startIndex = id;
		this.shapeMode = kind;
	}

	public void vertex(float x, float y, float z)
	{
		writeVertex(x, y, z);
	}

	public void vertex(float x, float y)
	{
		writeVertex(x, y, 0);
	}
	
	public void vertex(double x, double y, double z)
	{
		writeVertex((float)x, (float)y, (float)z);
	}
	
	public static final int defMode = 8;
	
	public void drawExtrudeLine(Point2D p1, Point2D p2, double floorZ, double ceilZ)
	{
		// p1 and p2 at floor, then p2 and p1 at ceiling, so the corners run round the rectangle.
		this.beginShape(QUADS);
		this.vertex(p1.getX(), p1.getY(), floorZ);
		this.vertex(p2.getX(), p2.getY(), floorZ);
		this.vertex(p2.getX(), p2.getY(), ceilZ);
		this.vertex(p1.getX(), p1.getY(), ceilZ);
		this.endShape();
	}
	
	public void drawExtrudePoly(Vector<Point2D> pts, double floorZ, double ceilZ)
	{
		// Each point gives a floor/ceiling pair. With n points and the first one repeated, the
		// strip has 2n+2 vertices and endShape writes n wall quads. An empty vector makes
		// firstElement throw NoSuchElementException.
		this.beginShape(QUAD_STRIP);
		for (int i = 0; i < pts.size(); i++)
		{
			Point2D p = pts.get(i);
			this.vertex(p.getX(), p.getY(), floorZ);
			this.vertex(p.getX(), p.getY(), ceilZ);
		}
		
		// repeat the first point to close the strip
		Point2D p = pts.firstElement();
		
		this.vertex(p.getX(), p.getY(), floorZ);
		this.vertex(p.getX(), p.getY(), ceilZ);
		
		this.endShape();
	}
	
	public void drawHorPoly(Vector<Point2D> pts, double z)
	{
		this.beginShape(defMode);
		for (int i = 0; i < pts.size(); i++)
		{
			Point2D p = pts.get(i);
			this.vertex(p.getX(), p.getY(), z);
		}
		this.endShape();
	}
	

	boolean doClose = false;

	public void endShape(int mode)
	{

		if (mode == CLOSE)
		{
			doClose = true;
		}
		this.endShape();
		doClose = false;
	}

	public void endShape()
	{
		// endIndex is exclusive: the shape owns indices startIndex to endIndex-1.
		this.endIndex = id;

		switch (this.shapeMode)
		{
		// A kind matched by no case writes one face over all the shape's vertices in order.
		default:
			if (doClose)
			{
				int[] actFace = new int[this.endIndex - this.startIndex];
				for (int i = this.startIndex; i < this.endIndex; i++)
				{
					
					actFace[i-startIndex]=i;
				}
				this.writeFace(actFace);
			}
			else
			{
				int[] actFace = new int[this.endIndex - this.startIndex];
				for (int i = this.startIndex; i < this.endIndex; i++)
				{
					
					actFace[i-startIndex]=i;
				}
				this.writeFace(actFace);
			}
			
			break;
		case LINES:
			// no faces are written for this mode
			break;
		case TRIANGLES:
			// e.g. start 1, end 7 gives f 1 2 3 and f 4 5 6.
			for (int i = this.startIndex; i < this.endIndex; i += 3)
			{
				writeFace(i, i + 1, i + 2);
			}
			break;
		case TRIANGLE_FAN:
			// Every face shares the first vertex: vertices 1..5 give f 1 2 3, f 1 3 4, f 1 4 5.
			for (int i = this.startIndex + 1; i < this.endIndex - 1; i++)
			{
				writeFace(this.startIndex, i, i + 1);
			}
			break;
		case QUAD_STRIP:
			for (int i = this.startIndex; i < this.endIndex - 2; i += 2)
			{

				// i, i+1, i+3, i+2 walks round each quad instead of crossing it: 6 vertices from 1
				// give f 1 2 4 3 and f 3 4 6 5.
				writeFace(i, i + 1, i + 3, i + 2);
			}
			break;
		case QUADS:
			for (int i = this.startIndex; i < this.endIndex; i += 4)
			{
				writeFace(i, i + 1, i + 2, i + 3);
			}
			break;
		case TRIANGLE_STRIP:

			for (int i = this.startIndex + 2; i < this.endIndex; i++)
			{
				// Odd offsets swap the first two indices so all triangles keep one winding:
				// vertices 1..4 give f 1 2 3, then f 3 2 4.
				if ((i - this.startIndex) % 2 == 0)
					writeFace(i - 2, i - 1, i);
				else
					writeFace(i - 1, i - 2, i);
			}
			break;
		}
		// The next shape falls back to defMode unless beginShape sets a kind.
		this.shapeMode = defMode;
	}

	public void dispose()
	{
		try
		{
			bw.flush();
			bw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		System.out.println("OBJ exported: ");

	}

	int matrixId = 0;

	public void popMatrix()
	{
		// The matrix below the top, unchanged since its push, becomes current again.
		matrixId--;
		this.currentMatrix = this.matrixStack[matrixId];
	}

	public void pushMatrix()
	{
		// Works on a copy of the top, so later transforms change only the new top and the saved
		// matrix stays for popMatrix.
		this.currentMatrix = this.matrixStack[matrixId].get();
		matrixId++;
		this.matrixStack[matrixId] = this.currentMatrix;
	}
	
	public void applyMatrix(PMatrix3D m)
	{
		// The top is currentMatrix, so this changes the matrix vertices use.
		this.matrixStack[matrixId].apply(m);
	}
	public void rotate(float theta, float x, float y, float z)
	{
		this.currentMatrix.rotate(theta, x, y, z);
	}
	public void group(String name)
	{
		try {
			bw.write("g " + name);
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void rotate(float angle)
	{
		this.currentMatrix.rotate(angle);
	}
	
	public void rotateX(float angle)
	{
		this.currentMatrix.rotateX(angle);
	}

	public void rotateY(float angle)
	{
		this.currentMatrix.rotateY(angle);
	}

	public void rotateZ(float angle)
	{
		this.currentMatrix.rotateZ(angle);
	}

	public void scale(float x, float y, float z)
	{
		this.currentMatrix.scale(x, y, z);
	}
	
	public void scale(float x, float y)
	{
		this.currentMatrix.scale(x, y);
	}
	
	public void scale(float s)
	{
		this.currentMatrix.scale(s);
	}

	public void translate(float x, float y, float z)
	{
		this.currentMatrix.translate(x, y, z);
	}
	
	public void translate(float x, float y)
	{
		this.currentMatrix.translate(x, y);
	}

}
