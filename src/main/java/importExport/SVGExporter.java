/*
 * Acts as a Processing PGraphics target that turns drawing calls into an in-memory SVG DOM and
 * writes it to a file when dispose is called. Vertices given between beginShape and endShape are
 * buffered, and endShape groups them by shape mode into polygon or polyline elements that keep
 * only x and y. drawLine and drawPolyLine skip the buffer and append elements directly.
 */
package importExport;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

public class SVGExporter extends PGraphics {

	PrintStream printstream;
	Document xmlDoc;
	Element svgRoot;
	String filePath;
	int shapeMode;
	public static final int defMode = 8;
	int endIndex;
	int startIndex;
	/**
	 * Vertex buffer for the current shape; beginShape clears it, so the indices built in endShape
	 * are positions within one shape.
	 */
	ArrayList<double[]> vertices = new ArrayList<double[]>();
	boolean doClose = false;

	/**
	 * width, height and applet are not used; only the path is kept.
	 */
	public SVGExporter(int width, int height, PApplet applet, String path) {
		this(path);
	}

	public SVGExporter(String path) {
		filePath = path;
		createXMLDocument();
	}

	private void writeVertex(double[] v) {
		vertices.add(v);
	}

	// writes the vertices of one face as an SVG element, as drawPolyLine does
	private void writeFace(int[] face, String element) {
		Element xmlFace = xmlDoc.createElement(element);
		svgRoot.appendChild(xmlFace);
		String attrPoints = new String();
		// Points are written as "x,y" pairs separated by spaces; z is dropped.
		for (int i = 0; i < face.length; i++) {
			if (i > 0) {
				attrPoints += " ";
			}
			double[] v = vertices.get(face[i]);
			attrPoints += (float) v[0] + "," + (float) v[1];
		}
		xmlFace.setAttribute("points", attrPoints);
	}

	@Override
	public void beginDraw() {

	}

	@Override
	public void endDraw() {

	}

	public boolean displayable() {
		return false;
	}

	@Override
	public void beginShape(int mode) {
		shapeMode = mode;
		vertices.clear();
		startIndex = 0;

	}

	@Override
	public void vertex(float x, float y, float z) {
		double[] v = { x, y, z };
		writeVertex(v);

	}

	public void vertex(double x, double y, double z) {
		double[] v = { x, y, z };
		writeVertex(v);

	}

	@Override
	public void vertex(float x, float y) {
		vertex(x, y, 0);
	}

	@Override
	public void endShape(int close) {
		// doClose lasts only for this one call, so a plain endShape() gives an open polyline in
		// the default case.
		doClose = close == CLOSE;
		endShape();
		doClose = false;
	}

	public void drawPolyLine(List<? extends PVector> pts) {
		Element xmlPolyline = xmlDoc.createElement("polyline");
		svgRoot.appendChild(xmlPolyline);

		String attrPoints = new String();
		for (int i = 0; i < pts.size(); i++) {
			if (i > 0) {
				attrPoints += " ";
			}
			PVector v = pts.get(i);
			attrPoints += v.x + "," + v.y;
		}
		xmlPolyline.setAttribute("points", attrPoints);

	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		Element xmlLine = xmlDoc.createElement("line");
		svgRoot.appendChild(xmlLine);

		xmlLine.setAttribute("x1", "" + x1);
		xmlLine.setAttribute("y1", "" + y1);
		xmlLine.setAttribute("x2", "" + x2);
		xmlLine.setAttribute("y2", "" + y2);
	}

	public void drawPolyLine(PVector[] pts) {

		Element xmlPolyline = xmlDoc.createElement("polyline");
		svgRoot.appendChild(xmlPolyline);

		String attrPoints = new String();
		for (int i = 0; i < pts.length; i++) {
			if (i > 0) {
				attrPoints += " ";
			}
			PVector v = pts[i];
			attrPoints += v.x + "," + v.y;
		}
		xmlPolyline.setAttribute("points", attrPoints);
	}

	@Override
	public void endShape() {
		// endIndex is the last valid position, e.g. 4 for five vertices; startIndex is 0 after
		// every beginShape.
		endIndex = vertices.size() - 1;

		// split the shape into face index lists according to its shape mode
		switch (shapeMode) {
		case LINES:
			// each pair of vertices is its own segment
			for (int i = startIndex; i < endIndex; i += 2) {
				writeFace(new int[] { i, i + 1 }, "polyline");
			}
			break;

		case TRIANGLES:
			int[] actFace = new int[3];

			for (int i = startIndex; i < endIndex; i += 3) {
				actFace[0] = i;
				actFace[1] = i + 1;
				actFace[2] = i + 2;
				writeFace(actFace, "polygon");
				actFace = new int[3];

			}

			break;

		case TRIANGLE_STRIP:
			actFace = new int[3];

			// Odd triangles swap their last two vertices to keep the winding consistent: four
			// vertices give (2,1,0), then (3,1,2).
			for (int i = startIndex + 2; i <= endIndex; i++) {

				if (i % 2 == 0) {
					actFace[0] = i;
					actFace[1] = i - 1;
					actFace[2] = i - 2;
				} else {
					actFace[0] = i;
					actFace[2] = i - 1;
					actFace[1] = i - 2;
				}
				writeFace(actFace, "polygon");
				actFace = new int[3];

			}

			break;

		case TRIANGLE_FAN:
			actFace = new int[3];

			// Each triangle shares the first vertex: five vertices give (0,1,2), (0,2,3) and
			// (0,3,4).
			for (int i = startIndex + 1; i < endIndex; i++) {
				actFace[0] = startIndex;
				actFace[1] = i;
				actFace[2] = i + 1;
				writeFace(actFace, "polygon");
				actFace = new int[3];

			}

			break;

		case QUADS:
			actFace = new int[4];

			for (int i = startIndex; i < endIndex; i += 4) {
				actFace[0] = i;
				actFace[1] = i + 1;
				actFace[2] = i + 2;
				actFace[3] = i + 3;
				writeFace(actFace, "polygon");
				actFace = new int[4];

			}
			break;

		case QUAD_STRIP:
			System.out.println("QUAD_STRIP");
			actFace = new int[4];

			// Each quad joins two consecutive vertex pairs in ring order: six vertices give
			// (0,1,3,2) and (2,3,5,4).
			for (int i = startIndex; i < endIndex - 1; i += 2) {
				actFace[0] = i;
				actFace[1] = i + 1;
				actFace[2] = i + 3;
				actFace[3] = i + 2;
				writeFace(actFace, "polygon");
				actFace = new int[4];

			}

			break;

		default:
			System.out.println("Default");
			// Any other mode writes all vertices as one element, closed as a polygon only when
			// endShape(CLOSE) was used.
			actFace = new int[endIndex + 1 - startIndex];
			for (int i = startIndex; i < endIndex + 1; i++) {

				actFace[i - startIndex] = i;
			}
			writeFace(actFace, doClose ? "polygon" : "polyline");

		}

		// shapeMode falls back to defMode after every shape; beginShape sets it again for the next
		// one.
		shapeMode = defMode;

	}

	@Override
	public void dispose() {
		// Nothing reaches the disk before this call; the whole DOM is written out at once.
		writeXMLDocument(xmlDoc, new File(filePath));
	}

	// ///////////////////////XML

	public static Element appendSVGROOT(Document doc) {
		Element svg = doc.createElement("svg");
		svg.setAttribute("version", "1.1");
		svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
		doc.appendChild(svg);
		return svg;
	}

	/**
	 * On failure only a message is printed, and xmlDoc and the returned value stay null.
	 */
	public Document createXMLDocument() {
		xmlDoc = null;
		try {
			DocumentBuilderFactory docBFac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuild = docBFac.newDocumentBuilder();
			xmlDoc = docBuild.newDocument();
			svgRoot = appendSVGROOT(xmlDoc);

		} catch (Exception e) {
			System.out.println("Dokument konnte nicht erzeugt werden");
		}
		return xmlDoc;
	}

	/**
	 * A null file writes nothing, and transformer errors are rethrown unchecked; the output omits
	 * the XML declaration and is indented.
	 */
	public void writeXMLDocument(Document doc, File file) {
		if (file != null) {
			try {
				Source source = new DOMSource(doc);
				Result result = new StreamResult(file);
				Transformer xformer = TransformerFactory.newInstance().newTransformer();
				xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				xformer.setOutputProperty(OutputKeys.INDENT, "yes");
				xformer.transform(source, result);
			} catch (TransformerException e) {
				throw new RuntimeException(e);
			}
		}
	}

}
