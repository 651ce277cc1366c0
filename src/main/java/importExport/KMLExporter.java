/*
 * Builds a KML document in memory from local planar coordinates given in meters, turning each x/y
 * into longitude/latitude by offsetting from a reference point set in the constructor. The
 * instance keeps a cursor of current folder, current placemark and that placemark's MultiGeometry.
 * Draw methods append into that cursor, and they first create a placemark (and, if needed, a
 * folder) with an empty name when none exists. Callers open folders and placemarks, draw geometry,
 * and then call writeXmlFile to serialize the whole DOM.
 */
package importExport;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Vector;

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

public class KMLExporter {
	AffineTransform at = new AffineTransform();
	double lon;
	double lat;
	/**
	 * Fixed meters per degree of latitude, used by getLat whatever the reference latitude is.
	 */
	static double meterPerDegreeLat = 110952;
	double meterPerDegreeLong;
	/**
	 * Ellipsoid semi-axes in meters (aR larger, bR smaller), used only in the constructor to
	 * derive meterPerDegreeLong.
	 */
	static double aR = 6378137;
	static double bR = 6356752.3;
	Document kmlDoc;
	Element root;
	Element document;
	/**
	 * These three fields form the cursor; newFolder and newPlacemark move it, and the draw methods
	 * write into it.
	 */
	Element currentFolder;
	Element currentPlacemark;
	Element currentMultGeometry;
	/**
	 * Values written verbatim into altitudeMode elements; the draw methods accept any string, not
	 * only these.
	 */
	public static String RELATIVETOGROUND = "relativeToGround";
	public static String RELATIVETOSEAFLOOR = "relativeToSeaFloor";
	public static String ABSOLUTE = "absolute";
	public static String CLAMPTOGROUND = "clampToGround";
	
	/**
	 * Arguments are longitude first, then latitude; the reference point becomes the origin (0,0)
	 * of the meter coordinates.
	 */
	public KMLExporter (double longitude, double latitude) {
		lat = latitude;
		lon = longitude;		
		kmlDoc = createXMLDoc();
		root = kmlDoc.getDocumentElement();
		document = kmlDoc.createElement("Document");
		root.appendChild(document);
		double cos = Math.cos(Math.toRadians(lat));
		double sin = Math.sin(Math.toRadians(lat));
		// Length in meters of one degree of longitude at the reference latitude: the radius at
		// that latitude times cos(lat) times one degree in radians. At lat 0, cos=1 and sin=0, so
		// the root reduces to aR and the result is 0.0174533*6378137 ≈ 111319 m.
		meterPerDegreeLong = Math.toRadians(1)*cos*Math.sqrt((aR*aR*aR*aR*cos*cos+bR*bR*bR*bR*sin*sin)/(aR*cos*(aR*cos)+bR*sin*(bR*sin)));
	}
	
	/**
	 * Folders are always appended directly under Document, never nested; later placemarks go into
	 * the newest folder.
	 */
	public void newFolder (String name) {
		currentFolder = kmlDoc.createElement("Folder");
		appendName(currentFolder, name);
		document.appendChild(currentFolder);
	}
	
	public void newFolder (String name, String start, String end) {
		currentFolder = kmlDoc.createElement("Folder");
		appendName(currentFolder, name);
		appendTimeSpan(currentFolder, start, end);
		document.appendChild(currentFolder);
	}
	
	/**
	 * The MultiGeometry is appended before the name, so name follows it in the placemark's child
	 * order; the MultiGeometry becomes the target of later draw calls.
	 */
	public void newPlacemark (String name) {
		currentPlacemark = kmlDoc.createElement("Placemark");
		currentMultGeometry = kmlDoc.createElement("MultiGeometry");
		currentPlacemark.appendChild(currentMultGeometry);
		this.appendName(currentPlacemark, name);
		if(currentFolder == null) {
			this.newFolder("");
		}
		currentFolder.appendChild(currentPlacemark);
	}
	
	/**
	 * A null strokeColor sets outline to 0 and skips LineStyle; a null fillColor sets fill to 0
	 * and writes no PolyStyle color. The Style is inline, appended after name and MultiGeometry.
	 */
	public void newPlacemark (String name, Color fillColor, Color strokeColor, float strokeWidth) {
		newPlacemark(name);
		Element style = kmlDoc.createElement("Style");
		boolean isStroke=true, isFill=true;
		if(strokeColor == null) isStroke = false;
		if(fillColor == null) isFill = false;
		this.appendPolyStyle(style, fillColor, isFill, isStroke);
		if(isStroke) this.appendLineStyle(style, strokeColor, strokeWidth);
		currentPlacemark.appendChild(style);
	}
	
	/**
	 * Start and end strings are copied into begin/end unchanged, with no format check.
	 */
	public void newPlacemark (String name, Color fillColor, Color strokeColor, float strokeWidth, String tStart, String tEnd) {
		newPlacemark(name, fillColor, strokeColor, strokeWidth);		
		this.appendTimeSpan(currentPlacemark, tStart, tEnd);
	}
	
	/**
	 * The Point goes straight into the placemark, not its MultiGeometry, and carries only lon,lat
	 * without altitude.
	 */
	public void drawPoint2D (Point2D p) {
		if(currentPlacemark==null) {
			this.newPlacemark("");
		}
		appendPoint(currentPlacemark, p);
	}
	
	/**
	 * Adds one vertical wall quad between p1 and p2, spanning heights bottom to top.
	 */
	public void drawExtrudeLine (Point2D p1, Point2D p2, double bottom, double top, String altitudeMode) {
		if(currentPlacemark==null) {
			this.newPlacemark("");
		}
		this.appendPolygon(currentMultGeometry, p1, p2, bottom, top, altitudeMode);
	}
	
	/**
	 * Adds a prism: bottom face, top face and one wall per edge, all in the current MultiGeometry.
	 */
	public void drawExtrudeShape (Vector<Point2D> points, double bottom, double top, String altitudeMode) {
		if(currentPlacemark==null) {
			this.newPlacemark("");
		}
		this.appendExtrudeShape(currentMultGeometry, points, bottom, top, altitudeMode);
	}
	
	/**
	 * Copies the vector so the caller's list is untouched, then closes the ring by repeating the
	 * first point; an empty vector makes firstElement throw NoSuchElementException. The polygon is
	 * written at height top with extrude=1, tessellate=0.
	 */
	public Element drawExtrudeShapeToGround (Vector<Point2D> points, double top, String altitudeMode) {
		if(currentPlacemark==null) {
			this.newPlacemark("");
		}
		Vector<Point2D> pointsClosed = new Vector<Point2D>(points);
		pointsClosed.add(pointsClosed.firstElement());
		Element polygon = this.appendPolygon(currentMultGeometry, pointsClosed, top,true, false, altitudeMode);
		return polygon;
	}
	
	public Element drawLineString (Vector<Point2D> points, double z, boolean isExtrude, boolean isTessellate, String altitudeMode) {
		if(currentPlacemark==null) {
			this.newPlacemark("");
		}
		return appendLineString(currentMultGeometry, points, z, isExtrude, isTessellate, altitudeMode);
	}
	
	
	
	/**
	 * With a null file nothing is written, yet the message is still printed. A
	 * TransformerException is rethrown unchecked; output is indented and has no XML declaration.
	 */
	public void writeXmlFile(File file) {
		if(file!=null) {
			try {
				Source source = new DOMSource(kmlDoc);
				Result result = new StreamResult(file);
				Transformer xformer = TransformerFactory.newInstance().newTransformer();
				xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				xformer.setOutputProperty(OutputKeys.INDENT, "yes");
				xformer.transform(source, result);
			} catch (TransformerException e) {
				throw new RuntimeException(e);
			}
		} 
		System.out.println("export done.");
	}
	
	/**
	 * Creates a document whose root is kml in the KML 2.2 namespace; on any failure it prints a
	 * message and returns null.
	 */
	private Document createXMLDoc() {
		Document cDoc=null;
		try {
			DocumentBuilderFactory docBFac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuild;
			docBuild = docBFac.newDocumentBuilder();
			cDoc = docBuild.getDOMImplementation().createDocument("http://www.opengis.net/kml/2.2" , "kml", null);
		} catch (Exception e) {
			System.out.println("Dokument konnte nicht erzeugt werden");
		}
		return cDoc;
	}
	
	/**
	 * Writes one "lon,lat,z " triple per point, in order, each followed by a space, and adds no
	 * closing point of its own. Children follow in this order: outerBoundaryIs, altitudeMode,
	 * tessellate, extrude.
	 */
	private Element appendPolygon (Element parent, Vector<Point2D> points, double z, boolean isExtrude, boolean isTessellate, String altitudeMode) {
		String crds = "";
		for (int i = 0; i < points.size(); i++) {
			Point2D p = points.get(i);
			crds = crds + getLon(p.getX()) + "," + getLat(p.getY()) + "," + z + " ";
		}
		Element coordinates = parent.getOwnerDocument().createElement("coordinates");
		coordinates.setTextContent(crds);
		Element linearRing = parent.getOwnerDocument().createElement("LinearRing");
		linearRing.appendChild(coordinates);
		Element outerBoundaryIs = parent.getOwnerDocument().createElement("outerBoundaryIs");
		outerBoundaryIs.appendChild(linearRing);
		Element polygon = parent.getOwnerDocument().createElement("Polygon");
		polygon.appendChild(outerBoundaryIs);
		appendAltitudeMode(polygon, altitudeMode);		
		appendTessellate(polygon, isTessellate);	
		appendExtrude(polygon, isExtrude);
		parent.appendChild(polygon);
		return polygon;
	}
	
	/**
	 * Coordinates are two values only, e.g. point (0,0) gives "lon,lat" of the reference point
	 * itself.
	 */
	private Element appendPoint (Element parent, Point2D p) {
		double x = getLon(p.getX());
		double y = getLat(p.getY());
		String crds = "" + x + "," + y;
		Element coordinates = parent.getOwnerDocument().createElement("coordinates");
		coordinates.setTextContent(crds);
		Element eLPoint = parent.getOwnerDocument().createElement("Point");
		eLPoint.appendChild(coordinates);
		parent.appendChild(eLPoint);
		return eLPoint;
	}
	
	/**
	 * The four corners run p1 bottom, p2 bottom, p2 top, p1 top; only altitudeMode is added, with
	 * no tessellate or extrude.
	 */
	private Element appendPolygon (Element parent, Point2D p1, Point2D p2, double z1, double z2, String altitudeMode) {
		double x1 = getLon(p1.getX());
		double y1 = getLat(p1.getY());
		double x2 = getLon(p2.getX());
		double y2 = getLat(p2.getY());
		String crds = "" + x1 + "," + y1 + "," + z1 + " "
						 + x2 + "," + y2 + "," + z1 + " "
						 + x2 + "," + y2 + "," + z2 + " "
						 + x1 + "," + y1 + "," + z2;
		Element coordinates = parent.getOwnerDocument().createElement("coordinates");
		coordinates.setTextContent(crds);
		Element linearRing = parent.getOwnerDocument().createElement("LinearRing");
		linearRing.appendChild(coordinates);
		Element outerBoundaryIs = parent.getOwnerDocument().createElement("outerBoundaryIs");
		outerBoundaryIs.appendChild(linearRing);
		Element polygon = parent.getOwnerDocument().createElement("Polygon");
		polygon.appendChild(outerBoundaryIs);
		appendAltitudeMode(polygon, altitudeMode);		
		parent.appendChild(polygon);
		return polygon;
	}
	
	private Element appendLineString (Element parent, Vector<Point2D> points, double z, boolean isExtrude, boolean isTessellate, String altitudeMode) {
		String crds = "";
		for (int i = 0; i < points.size(); i++) {
			Point2D p = points.get(i);
			crds = crds + getLon(p.getX()) + "," + getLat(p.getY()) + "," + z + " ";
		}
		Element coordinates = parent.getOwnerDocument().createElement("coordinates");
		coordinates.setTextContent(crds);
		Element lineString = parent.getOwnerDocument().createElement("LineString");
		lineString.appendChild(coordinates);
		appendAltitudeMode(lineString, altitudeMode);		
		appendTessellate(lineString, isTessellate);
		appendExtrude(lineString, isExtrude);
		parent.appendChild(lineString);
		return lineString;
	}

	/**
	 * The mode string is written unchanged, so a null or unknown mode still yields an altitudeMode
	 * element.
	 */
	private Element appendAltitudeMode (Element parent, String mode) {
		Element altitude = parent.getOwnerDocument().createElement("altitudeMode");
		altitude.setTextContent(mode);
		parent.appendChild(altitude);
		return altitude;
	}

	/**
	 * The wrap of iNext to 0 on the last index adds the wall from the last point back to the
	 * first. For 3 points this gives 2 faces plus 3 walls, 5 polygons in all.
	 */
	private void appendExtrudeShape(Element parent,
			Vector<Point2D> points, double bottom, double top, String altitudeMode) {
		this.appendPolygon(parent, points, bottom, false, false, altitudeMode);
		this.appendPolygon(parent, points, top, false, false, altitudeMode);
		for (int i = 0; i < points.size(); i++) {
			int iNext = i+1; 
			if(iNext == points.size())  iNext = 0;
			Point2D p1 = points.get(i);
			Point2D p2 = points.get(iNext);
			this.appendPolygon(parent, p1, p2, bottom, top, altitudeMode);
		}
	}

	private Element appendTimeSpan(Element parent, String start, String end) {
		Element timeSpan = parent.getOwnerDocument().createElement("TimeSpan");
		Element beginEl = parent.getOwnerDocument().createElement("begin");
		beginEl.setTextContent(start);
		Element endEl = parent.getOwnerDocument().createElement("end");
		endEl.setTextContent(end);
		timeSpan.appendChild(beginEl);
		timeSpan.appendChild(endEl);
		parent.appendChild(timeSpan);
		return timeSpan;
	}

	/**
	 * KML booleans are written as "1"/"0" text.
	 */
	private Element appendTessellate(Element parent, boolean isTessellate) {
		Element tessellate = parent.getOwnerDocument().createElement("tessellate");
		if(isTessellate) {
			tessellate.setTextContent("1");
		} else {
			tessellate.setTextContent("0");
		}
		parent.appendChild(tessellate);
		return tessellate;
	}
	
	private Element appendExtrude(Element parent, boolean isExtrude) {
		Element extrude = parent.getOwnerDocument().createElement("extrude");
		if(isExtrude) {
			extrude.setTextContent("1");
		} else {
			extrude.setTextContent("0");
		}
		parent.appendChild(extrude);
		return extrude;
	}

	private Element appendName(Element parent, String name) {
		Element nameEl = parent.getOwnerDocument().createElement("name");
		nameEl.setTextContent(name);
		parent.appendChild(nameEl);
		return nameEl;
	}

	private Element appendColor (Element parent, Color c) {
		Element color = parent.getOwnerDocument().createElement("color");
		color.setTextContent(getHexColor(c));
		parent.appendChild(color);
		return color;
	}
	
	/**
	 * width is written from the float's string form, e.g. 2.0f becomes "2.0".
	 */
	private Element appendLineStyle (Element parent, Color c, float w) {
		Element lineStyle = parent.getOwnerDocument().createElement("LineStyle");
		Element width = parent.getOwnerDocument().createElement("width");
		width.setTextContent("" + w);
		lineStyle.appendChild(width);
		this.appendColor(lineStyle, c);
		parent.appendChild(lineStyle);
		return lineStyle;
	}
	
	/**
	 * fill comes before outline in the output; color is added only when c is non-null.
	 */
	private Element appendPolyStyle (Element parent, Color c, boolean isFill, boolean isOutline) {
		Element polyStyle = parent.getOwnerDocument().createElement("PolyStyle");
		Element outline = parent.getOwnerDocument().createElement("outline");
		Element fill = parent.getOwnerDocument().createElement("fill");		
		if(isFill) { 
			fill.setTextContent("1");
		} else {
			fill.setTextContent("0");
		}
		if(isOutline) { 
			outline.setTextContent("1");
		} else {
			outline.setTextContent("0");
		}
		polyStyle.appendChild(fill);
		polyStyle.appendChild(outline);
		if(c != null) this.appendColor(polyStyle, c);
		parent.appendChild(polyStyle);
		return polyStyle;
	}
	
		/**
		 * KML orders color as alpha, blue, green, red in two-digit lowercase hex. Example:
		 * Color(255,0,0,128) gives "800000ff".
		 */
		private String getHexColor(Color c) {
			int a, r, g, b;
			a = c.getAlpha();
			r = c.getRed();
			g = c.getGreen();
			b = c.getBlue();
			String color = "" + String.format("%02x", a) + String.format("%02x", b)
						+ String.format("%02x", g) + String.format("%02x", r);
			return color;
		}
	
	/**
	 * Meters north divided by meters per degree, plus the reference latitude; y=110952 gives
	 * lat+1.
	 */
	private double getLat(double y) {
		return (y/meterPerDegreeLat + lat);
	}
	
	/**
	 * Same as getLat using meterPerDegreeLong; at latitude 0, x=111319 gives about lon+1.
	 */
	private double getLon(double x) {
		return (x/meterPerDegreeLong + lon);
	}


	public Element getCurrentFolder() {
		return currentFolder;
	}



	/**
	 * Replacing the folder only changes where the next placemark goes; existing placemarks stay
	 * where they are.
	 */
	public void setCurrentFolder(Element currentFolder) {
		this.currentFolder = currentFolder;
	}



	public Element getCurrentMultGeometry() {
		return currentMultGeometry;
	}



	/**
	 * Draw methods append into this element, so setting it redirects geometry without changing the
	 * current placemark.
	 */
	public void setCurrentMultGeometry(Element currentMultGeometry) {
		this.currentMultGeometry = currentMultGeometry;
	}



	public Element getCurrentPlacemark() {
		return currentPlacemark;
	}



	/**
	 * This does not update currentMultGeometry, so later draw calls still target the previous
	 * MultiGeometry unless it is set as well.
	 */
	public void setCurrentPlacemark(Element currentPlacemark) {
		this.currentPlacemark = currentPlacemark;
	}



	public Element getDocument() {
		return document;
	}



	/**
	 * New folders are appended to this element.
	 */
	public void setDocument(Element document) {
		this.document = document;
	}



	public Document getKmlDoc() {
		return kmlDoc;
	}



	/**
	 * The create calls use this Document, while the existing elements still belong to the document
	 * they were made from.
	 */
	public void setKmlDoc(Document kmlDoc) {
		this.kmlDoc = kmlDoc;
	}



	public Element getRoot() {
		return root;
	}



	public void setRoot(Element root) {
		this.root = root;
	}
	
}
