/*
 * Checks the importExport writers and readers by writing into a fresh temporary folder and reading
 * the files back. Each file is then either compared as text with expected lines or parsed again by
 * the same library. OBJ, VRML, SVG, KML, VectorWorks script and CSV output are covered, both
 * through direct calls and through recorders attached with beginRecord to an offscreen sketch.
 * Vertex numbers in the expected OBJ face lines are 1-based and count every vertex written so far
 * in the file.
 */
package importExport;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.MeshFactory;
import obvivo.mesh.MeshTest;
import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;

public class ImportExportTest {

	@TempDir
	Path dir;

	/**
	 * Uses the platform's default charset, enough for the ASCII text compared here.
	 */
	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	String path(String name) {
		return dir.resolve(name).toString();
	}

	/** a sketch drawing offscreen with Java2D, as a running sketch hands its calls to a recorder */
	public static PApplet sketch() {
		// The Java2D renderer becomes the sketch's graphics without a window: not primary, 100 by
		// 100, with beginDraw already called so the sketch takes drawing calls at once.
		PApplet app = new PApplet();
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(app);
		g.setPrimary(false);
		g.setSize(100, 100);
		app.g = g;
		g.beginDraw();
		return app;
	}

	@Test
	void objImport() throws Exception {
		// CRLF line endings, a comment line, one face with v/vt/vn triplets and one with bare
		// indices.
		File file = new File(path("in.obj"));
		Files.writeString(file.toPath(), "# box corner\r\nv 0 0 0\r\nv 1 0 0\r\nv 1 1 0\r\nv 0 1 0\r\nv 0 0 1\r\n"
				+ "g first\r\nf 1/1/1 2/2/2 3/3/3 4/4/4\r\ng second\r\nf 1 2 5\r\n");
		Mesh m = OBJImportExport.loadFromOBJ(file.getPath());
		assertEquals(5, m.getNumVertices());
		assertEquals(2, m.getNumFaces());
		assertEquals(4, m.getFace(0).getNumVertices());
		// The quad splits into two triangles, which with the triangle makes three faces.
		Mesh t = OBJImportExport.loadFromOBJTriangulateQuads(file.getPath());
		assertEquals(3, t.getNumFaces());
		for (Face f : t.faces) assertEquals(3, f.getNumVertices());
		ArrayList<Mesh> groups = OBJImportExport.loadOBJGroups(file.getPath());
		// the lines before the first group make a group of their own
		assertEquals(3, groups.size());
		// Index 2 is group "second", holding only the triangle 1 2 5.
		assertEquals(1, groups.get(2).getNumFaces());
		assertEquals(3, groups.get(2).getFace(0).getNumVertices());
	}

	@Test
	void objExport() throws Exception {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		box.constructTopology();
		String one = path("one.obj");
		OBJImportExport.saveMeshAsOBJ(box, one);
		assertEquals(8, MeshTest.volume(OBJImportExport.loadFromOBJ(one)), 1e-5);

		OBJImportExport writer = new OBJImportExport();
		ArrayList<Mesh> meshes = new ArrayList<Mesh>();
		meshes.add(box);
		meshes.add(MeshFactory.fabricateBox(5, 0, 0, 6, 1, 1));
		String two = path("two.obj");
		writer.saveMeshes(meshes, two);
		Mesh both = OBJImportExport.loadFromOBJ(two);
		// Eight plus eight vertices, and volumes 8 plus 1, the second box spanning one unit on
		// each axis.
		assertEquals(16, both.getNumVertices());
		assertEquals(9, MeshTest.volume(both), 1e-5);
		assertEquals(2, OBJImportExport.loadOBJGroups(two).size());
		// the same writer again: the new file's faces count from its own first vertex
		writer.saveMeshes(meshes, two);
		assertEquals(9, MeshTest.volume(OBJImportExport.loadFromOBJ(two)), 1e-5);

		String inc = path("inc.obj");
		OBJImportExport stream = new OBJImportExport();
		// Lines appear in call order between startOBJExport and endOBJExport, and the mtllib name
		// gets a ./ prefix.
		stream.startOBJExport(inc);
		stream.writeMtl("m.mtl");
		stream.writeGroup("a");
		stream.writeUseMtl("red");
		stream.writeVertices(box);
		stream.writeFace(box.getFace(0));
		stream.endOBJExport();
		String s = read(new File(inc));
		assertTrue(s.startsWith("mtllib ./m.mtl\ng a\nusemtl red\nv -1.0 1.0 -1.0\n"), s);
		assertTrue(s.endsWith("v -1.0 1.0 1.0\nf 1 2 3 4\n"), s);
		// a second mesh's faces point at its own vertices
		stream.startOBJExport(inc);
		stream.writeVertices(box);
		stream.writeVertices(meshes.get(1));
		stream.writeFace(meshes.get(1).getFace(0));
		stream.endOBJExport();
		// The first box's eight vertices take numbers 1 to 8, so the second box's four face
		// vertices fall in 9 to 12.
		assertTrue(read(new File(inc)).endsWith("v 5.0 1.0 1.0\nf 12 11 10 9\n"), read(new File(inc)));

		String edges = path("e.obj");
		OBJImportExport.saveEdgesAsOBJ(box, edges);
		// Splitting on "\ne " gives one more piece than there are edge lines, and a box has 12
		// edges.
		assertEquals(12, read(new File(edges)).split("\ne ").length - 1);

		// The comments alternate 0, 1, 0, 1, 0, 1, so each of the two labels marks three faces.
		for (int i = 0; i < 6; i++) box.getFace(i).comment = (short) (i % 2);
		String groups = path("g.obj");
		OBJImportExport.saveMeshAsOBJCommentsAsGroups(box, new short[] { 0, 1 }, groups);
		ArrayList<Mesh> back = OBJImportExport.loadOBJGroups(groups);
		// Three groups come back, the leading lines counting as one as in objImport, and the group
		// at index 1 holds three faces.
		assertEquals(3, back.size());
		assertEquals(3, back.get(1).getNumFaces());
		String label = path("l.obj");
		OBJImportExport.saveMeshAsOBJCommentsAsLabel(box, new short[] { 1 }, label, "o");
		String labelled = read(new File(label));
		// Counts the face lines after the line "o 1", the only label passed.
		assertEquals(3, labelled.substring(labelled.indexOf("\no 1\n")).split("\nf ").length - 1, labelled);

		for (int i = 0; i < 6; i++) box.getFace(i).col = i < 3 ? 0xffff0000 : 0xff0000ff;
		String colors = path("c.obj");
		OBJImportExport.saveMeshAsOBJColors(sketch(), box, colors);
		String mtl = read(new File(colors + ".mtl"));
		// Materials are named by the colour's int in decimal, -65536 for 0xffff0000, and Kd gives
		// the channels on a 0..1 scale; the material file is the OBJ path plus ".mtl".
		assertTrue(mtl.contains("newmtl " + 0xffff0000 + "\nKd 1.0  0.0 0.0"), mtl);
		assertTrue(read(new File(colors)).contains("usemtl " + 0xff0000ff + "\n"));

		String faces = path("f.obj");
		OBJImportExport.saveFacesAsOBJ(new Face[] { new Face(0, 0, 1, 2) }, faces, true);
		Mesh flipped = OBJImportExport.loadFromOBJ(faces);
		// With true as the last argument, the face read back reaches z = 2 in its bounds.
		assertEquals(2, flipped.getBounds().z2, 1e-6);
	}

	@Test
	void objRecorder() throws Exception {
		File file = new File(path("rec.obj"));
		PApplet app = sketch();
		app.beginRecord(new SimpleSimpleOBJExporter(100, 100, app, file.getPath()));
		app.stroke(255, 0, 0);
		app.strokeWeight(2);
		app.line(0, 0, 10, 10);
		app.triangle(0, 0, 1, 0, 0, 1);
		app.rect(0, 0, 2, 1);
		app.beginShape(PConstants.TRIANGLE_STRIP);
		app.vertex(0, 0);
		app.vertex(0, 1);
		app.vertex(1, 0);
		app.vertex(1, 1);
		app.endShape();
		app.endRecord();
		String s = read(file);
		// The line writes its two vertices but no face line; the triangle's vertices follow as 3
		// to 5.
		assertTrue(s.startsWith("v 0.0 0.0 0.0\nv 10.0 10.0 0.0\nv 0.0 0.0 0.0\n"), s);
		assertFalse(s.contains("f 1 2\n"), s);
		assertTrue(s.contains("f 3 4 5\n"), s);
		// rect gives one quad from vertices 6 to 9, and the strip's four vertices are 10 to 13.
		assertTrue(s.contains("f 6 7 8 9\n"), s);
		// the strip in the order Processing draws it: (0,1,2), then (2,1,3)
		assertTrue(s.contains("f 10 11 12\nf 12 11 13\n"), s);

		// direct calls: a strip comes out with the same winding wherever it starts
		File direct = new File(path("direct.obj"));
		SimpleSimpleOBJExporter obj = new SimpleSimpleOBJExporter(direct.getPath());
		obj.group("strip");
		obj.useMaterial("m");
		// A loose vertex outside any shape takes number 1, so the first strip starts at 2 and the
		// second at 6.
		obj.vertex(9, 9, 9);
		for (int k = 0; k < 2; k++) {
			obj.beginShape(PConstants.TRIANGLE_STRIP);
			obj.vertex(0, 0, k);
			obj.vertex(0, 1, k);
			obj.vertex(1, 0, k);
			obj.vertex(1, 1, k);
			obj.endShape();
		}
		Vector<Point2D> pts = new Vector<Point2D>();
		pts.add(new Point2D.Double(0, 0));
		pts.add(new Point2D.Double(1, 0));
		pts.add(new Point2D.Double(0, 1));
		obj.drawExtrudeLine(pts.get(0), pts.get(1), 0, 2);
		obj.drawExtrudePoly(pts, 0, 2);
		// Only drawHorPoly, between push and pop, is raised by 5; its height 1 puts it at z = 6.
		obj.pushMatrix();
		obj.translate(0, 0, 5);
		obj.drawHorPoly(pts, 1);
		obj.popMatrix();
		obj.dispose();
		String d = read(direct);
		assertTrue(d.startsWith("g strip\nusemtl m\n"), d);
		assertTrue(d.contains("f 2 3 4\nf 4 3 5\n"), d);
		assertTrue(d.contains("f 6 7 8\nf 8 7 9\n"), d);
		// The extruded line is one quad, 10 to 13.
		assertTrue(d.contains("f 10 11 12 13\n"), d);
		// The extruded triangle uses eight vertices, 14 to 21, four pairs for three corners,
		// giving three side quads.
		assertTrue(d.contains("f 14 15 17 16\nf 16 17 19 18\nf 18 19 21 20\n"), d);
		assertTrue(d.contains("v 0.0 1.0 6.0\nf 22 23 24\n"), d);
	}

	@Test
	void vrml2Colors() throws Exception {
		Mesh m = new Mesh();
		m.addFace(new Face(0, 0, 1, 1));
		m.collectNodesFromFaces();
		String file = path("m.wrl");
		// The arrays give red, green and blue per vertex on a 0..255 scale: vertex 0 red, 1 green,
		// 2 and 3 black.
		VRML2ImportExport.saveMeshAsVRML2Colors(m, new int[] { 255, 0, 0, 0 }, new int[] { 0, 255, 0, 0 }, new int[4], file);
		String s = read(new File(file));
		assertTrue(s.startsWith("#VRML V2.0 utf8"));
		// -1 ends the face's index list.
		assertTrue(s.contains("coordIndex [\n0, 1, 2, 3,  -1,\n]"), s);
		assertTrue(s.contains("color [\n1.0, 0.0, 0.0,\n0.0, 1.0, 0.0,\n0.0, 0.0, 0.0,\n"), s);

		// With a sketch passed, the face's col colour is written instead of per-vertex arrays.
		m.getFace(0).col = 0xff00ff00;
		String app = path("a.wrl");
		VRML2ImportExport.saveMeshAsVRML2Colors(sketch(), m, app);
		assertTrue(read(new File(app)).contains("0.0, 1.0, 0.0,"), read(new File(app)));
		String faces = path("f.wrl");
		VRML2ImportExport.saveFacesAsVRML2Colors(sketch(), new Face[] { m.getFace(0) }, faces);
		assertTrue(read(new File(faces)).contains("0.0, 1.0, 0.0,"), read(new File(faces)));
	}

	@Test
	void svg() throws Exception {
		File file = new File(path("rec.svg"));
		PApplet app = sketch();
		app.beginRecord(new SVGExporter(100, 100, app, file.getPath()));
		app.line(1, 2, 3, 4);
		app.triangle(0, 0, 10, 0, 0, 10);
		app.rect(5, 5, 10, 20);
		app.beginShape(PConstants.LINES);
		app.vertex(0, 0);
		app.vertex(1, 0);
		app.vertex(0, 2);
		app.vertex(1, 2);
		app.endShape();
		app.endRecord();
		String s = read(file);
		// LINES: each pair its own polyline
		assertTrue(s.contains("<polyline points=\"0.0,0.0 1.0,0.0\"/>\n    <polyline points=\"0.0,2.0 1.0,2.0\"/>"), s);
		assertTrue(s.contains("<polyline points=\"1.0,2.0 3.0,4.0\"/>"), s);
		assertTrue(s.contains("<polygon points=\"0.0,0.0 10.0,0.0 0.0,10.0\"/>"), s);
		// rect takes x, y, width and height, so the far corner is (15,25).
		assertTrue(s.contains("<polygon points=\"5.0,5.0 15.0,5.0 15.0,25.0 5.0,25.0\"/>"), s);

		File direct = new File(path("direct.svg"));
		SVGExporter svg = new SVGExporter(direct.getPath());
		svg.drawLine(0, 0, 1, 1);
		svg.drawPolyLine(new processing.core.PVector[] { new processing.core.PVector(0, 0), new processing.core.PVector(2, 0) });
		// Six vertices make two quads; each polygon lists a pair and then the next pair reversed,
		// 0,0 0,1 1,1 1,0, so its outline does not cross itself.
		svg.beginShape(PConstants.QUAD_STRIP);
		for (int i = 0; i < 3; i++) {
			svg.vertex(i, 0, 0);
			svg.vertex(i, 1, 0);
		}
		svg.endShape();
		svg.beginShape();
		svg.vertex(0, 0);
		svg.vertex(4, 0);
		svg.vertex(4, 4);
		svg.endShape(PConstants.CLOSE);
		svg.dispose();
		String d = read(direct);
		assertTrue(d.contains("<line x1=\"0.0\" x2=\"1.0\" y1=\"0.0\" y2=\"1.0\"/>"), d);
		assertTrue(d.contains("<polyline points=\"0.0,0.0 2.0,0.0\"/>"), d);
		assertTrue(d.contains("<polygon points=\"0.0,0.0 0.0,1.0 1.0,1.0 1.0,0.0\"/>\n    <polygon points=\"1.0,0.0 1.0,1.0 2.0,1.0 2.0,0.0\"/>\n    <polygon points=\"0.0,0.0 4.0,0.0 4.0,4.0\"/>"), d);
		// a file that can't be written is an error, not a silent return
		assertThrows(RuntimeException.class, () -> new SVGExporter(path("missing/x.svg")).dispose());
	}

	@Test
	void kml() throws Exception {
		// The origin is longitude 8, latitude 47, and points are given in metres from it.
		KMLExporter kml = new KMLExporter(8, 47);
		kml.newFolder("f", "2020", "2021");
		kml.newPlacemark("p", Color.RED, Color.BLUE, 2);
		Vector<Point2D> pts = new Vector<Point2D>();
		pts.add(new Point2D.Double(0, 0));
		pts.add(new Point2D.Double(100, 0));
		pts.add(new Point2D.Double(100, 100));
		kml.drawPoint2D(pts.get(2));
		kml.drawExtrudeLine(pts.get(0), pts.get(1), 0, 10, KMLExporter.RELATIVETOGROUND);
		kml.drawExtrudeShape(pts, 0, 10, KMLExporter.ABSOLUTE);
		kml.drawExtrudeShapeToGround(pts, 10, KMLExporter.RELATIVETOGROUND);
		kml.drawLineString(pts, 5, false, true, KMLExporter.CLAMPTOGROUND);
		File file = new File(path("k.kml"));
		kml.writeXmlFile(file);
		String s = read(file).replaceAll("\\s+<", "<");
		assertTrue(s.contains("<Folder><name>f</name><TimeSpan><begin>2020</begin><end>2021</end></TimeSpan><Placemark>"), s);
		// KML colours read aabbggrr, so opaque red is ff0000ff.
		assertTrue(s.contains("<color>ff0000ff</color>"), s);
		// 100 m east and north of (8, 47): 76056 m a degree of longitude there, 111198 m of latitude
		int at = s.indexOf("<Point><coordinates>") + "<Point><coordinates>".length();
		String[] point = s.substring(at, s.indexOf('<', at)).split(",");
		// 100/76056 is about 0.0013148 degrees and 100/111198 about 0.0008993, giving about
		// 8.0013148 and 47.0008993.
		assertEquals(8 + 100 / 76056.0, Double.parseDouble(point[0]), 1e-5);
		assertEquals(47 + 100 / 111198.0, Double.parseDouble(point[1]), 1e-5);
		// five polygons of the extruded shape, one of the line, one to the ground
		assertEquals(1 + 5 + 1, s.split("<Polygon>").length - 1);
		// The two flags come out as tessellate 1 and extrude 0.
		assertTrue(s.contains("<altitudeMode>clampToGround</altitudeMode><tessellate>1</tessellate><extrude>0</extrude></LineString>"), s);
		int lon = s.indexOf("<LineString><coordinates>") + "<LineString><coordinates>".length();
		double x = Double.parseDouble(s.substring(lon, s.indexOf(',', lon)));
		// The line's first point is (0,0), the origin itself, so its longitude is exactly 8.
		assertEquals(8, x, 1e-9);
		assertThrows(RuntimeException.class, () -> kml.writeXmlFile(new File(path("missing/k.kml"))));
	}

	@Test
	void vssByDirectCalls() throws Exception {
		String file = path("d.vss");
		VSSWriterProcessing vss = new VSSWriterProcessing(file);
		vss.stroke(255, 0, 0);
		vss.strokeWeight(2);
		vss.fill(0, 0, 255);
		vss.line(0, 0, 1, 1);
		vss.noStroke();
		vss.drawClosedPoly2D(new float[][] { { 0, 0 }, { 1, 0 }, { 0, 1 } });
		vss.noFill();
		vss.closeVSS();
		// Colours are scaled by 257, so 255 becomes 65535. Pattern lines appear only where the
		// state changes: FillPat(0) before the line, PenPat(0) and FillPat(1) before the polygon,
		// FillPat(0) after noFill.
		assertEquals("PROCEDURE ProcessingExport;\nVAR\nhd:HANDLE;\nhd1:HANDLE;\nbl:BOOLEAN;\nBegin\n"
				+ "PenFore(65535,0,0);\nPenSize(2);\nFillBack(0,0,65535);\nFillPat(0);\nmoveTo(0.0,0.0);\nlineTo(1.0,1.0);\nPenPat(0);\n"
				+ "FillPat(1);\nclosePoly;\nbeginPoly;\naddPoint(0.0,0.0);\naddPoint(1.0,0.0);\naddPoint(0.0,1.0);\nendPoly;\n"
				+ "FillPat(0);\nend;\nrun (ProcessingExport);\n", read(new File(file)));
		// after noStroke a line and the polygons after it stay without pen
		VSSWriterProcessing off = new VSSWriterProcessing(file);
		off.noStroke();
		off.line(0, 0, 1, 1);
		off.drawClosedPoly2D(new float[][] { { 0, 0 }, { 1, 0 }, { 0, 1 } });
		off.closeVSS();
		assertFalse(read(new File(file)).contains("PenPat(1);"), read(new File(file)));
	}

	@Test
	void vssRecorded() throws Exception {
		File file = new File(path("r.vss"));
		PApplet app = sketch();
		SimpleVSSExporter vss = new SimpleVSSExporter(100, 100, app, file.getPath());
		app.beginRecord(vss);
		app.stroke(255, 0, 0);
		app.strokeWeight(3);
		app.fill(0, 255, 0);
		app.line(0, 0, 5, 5);
		app.rect(0, 0, 2, 1);
		vss.layer("L");
		vss.nameClass("C");
		vss.beginGroup();
		vss.text("t", 1, 2);
		vss.endGroup();
		app.endRecord();
		String s = read(file);
		// Recorded calls come out like direct ones: strokeWeight 3 gives PenSize(3), and the line
		// with the fill pattern off becomes moveTo/lineTo.
		assertTrue(s.contains("PenFore(65535,0,0);\nPenSize(3);\nFillBack(0,65535,0);\nFillPat(0);\nmoveTo(0.0,0.0);\nlineTo(5.0,5.0);\n"), s);
		assertTrue(s.contains("lineTo(5.0,5.0);\nFillPat(1);\nbeginPoly;\naddPoint(0.0,0.0);\naddPoint(2.0,0.0);\naddPoint(2.0,1.0);\naddPoint(0.0,1.0);\nendPoly;\n"), s);
		// These calls go to the exporter itself, and their lines land just before the closing
		// end;.
		assertTrue(s.endsWith("Layer('L');\nnameClass('C');\nbeginGroup;\nmoveTo(1.0,2.0);\nCreateText('t');\nendGroup;\nend;\nrun (ProcessingExport);\n"), s);

		// under beginRaw in P3D Processing sends all raw triangles of a frame in one TRIANGLES shape,
		// a fill(ARGB) before each vertex, then all raw lines in one LINES shape, a stroke(ARGB) before each
		File raw = new File(path("raw.vss"));
		// Fed by hand with the calls described above, not recorded from a sketch.
		SimpleVSSExporterBeginRaw r = new SimpleVSSExporterBeginRaw(100, 100, app, raw.getPath());
		r.noStroke();
		r.beginShape(PConstants.TRIANGLES);
		for (float[] v : new float[][] { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 5, 5 }, { 7, 5 }, { 7, 7 } }) {
			r.fill(v[0] < 5 ? 0xffff0000 : 0xff0000ff);
			r.vertex(v[0], v[1]);
		}
		r.endShape();
		r.beginShape(PConstants.LINES);
		for (float[] v : new float[][] { { 0, 0 }, { 1, 1 }, { 3, 0 }, { 3, 2 } }) {
			r.strokeWeight(2);
			r.stroke(0xff00ff00);
			r.vertex(v[0], v[1]);
		}
		r.endShape();
		r.dispose();
		String rs = read(raw);
		// each triangle its own closed polygon, in its own colour; each line its own segment
		assertTrue(rs.contains("FillBack(65535,0,0);\nclosePoly;\nbeginPoly;\naddPoint(0.0,0.0);\nFillBack(65535,0,0);\naddPoint(1.0,0.0);\n"
				+ "FillBack(65535,0,0);\naddPoint(0.0,1.0);\nendPoly;\nFillBack(0,0,65535);\nclosePoly;\nbeginPoly;\naddPoint(5.0,5.0);\n"), rs);
		assertTrue(rs.contains("addPoint(7.0,7.0);\nendPoly;\nPenSize(2);\n"), rs);
		assertTrue(rs.contains("FillPat(0);\nmoveTo(0.0,0.0);\nlineTo(1.0,1.0);\nPenSize(2);\n"), rs);
		assertTrue(rs.contains("PenFore(0,65535,0);\nmoveTo(3.0,0.0);\nlineTo(3.0,2.0);\nend;\n"), rs);
		// Two endPoly lines, one per triangle; the raw lines stay plain segments.
		assertEquals(2, rs.split("endPoly;").length - 1);
	}

	@Test
	void vssWriterGraphics2D() throws Exception {
		File file = dir.resolve("g.vss").toFile();
		VSSWriter writer = new VSSWriter(file);
		Graphics2D g = writer.getVSSGraphic();
		// a copy writes to the same stream: its line's FillPat(0) holds for the original too
		Graphics2D copy = (Graphics2D) g.create();
		copy.setColor(new Color(255, 0, 0));
		copy.drawLine(1, 2, 3, 4);
		g.setColor(new Color(0, 0, 255));
		g.translate(10, 20);
		g.fillRect(0, 0, 5, 6);
		g.drawString("don't", 0, 0);
		writer.closeVSS();
		String s = read(file);
		assertTrue(s.startsWith("PROCEDURE vssSkript;"));
		// The copy's red gives PenFore(65535,0,0), and the default stroke's width gives
		// PenSize(1).
		assertTrue(s.contains("PenFore(65535,0,0);\nPenSize(1);\nmoveTo(1.0,2.0);\nlineTo(3.0,4.0);\n"), s);
		// translate(10,20) moves the 5 by 6 rectangle to the corners (10,20) and (15,26).
		assertTrue(s.contains("FillPat(1);\nPenPat(0);\nFillBack(0,0,65535);\nclosePoly;\nbeginPoly;\n"
				+ "addPoint(10.0,20.0);\naddPoint(15.0,20.0);\naddPoint(15.0,26.0);\naddPoint(10.0,26.0);\nendPoly;\n"), s);
		// The string starts at the translated origin, and its quote is doubled.
		assertTrue(s.endsWith("moveTo(10.0,20.0);\nCreateText('don''t');\nend;\nrun (vssSkript);\n"), s);
	}

	@Test
	void csvAndFiles() throws Exception {
		File csv = new File(path("t.csv"));
		Vector<String[]> rows = new Vector<String[]>();
		rows.add(new String[] { "a", "b" });
		rows.add(new String[] { "1", "2" });
		rows.add(new String[] { "3", "4" });
		CsvParser.writeCSV(csv, rows, ";");
		// Fields are joined by the separator, and every row ends with \n, the last one too.
		assertEquals("a;b\n1;2\n3;4\n", read(csv));
		Vector back = CsvParser.readFile(csv, ";");
		// readFile keeps the header row, so index 2 is the last data row.
		assertArrayEquals(new String[] { "3", "4" }, (String[]) back.get(2));
		Vector<Hashtable> table = CsvParser.readFileAsHashTableList(csv, ";");
		// The first row gives the keys, leaving two rows that are looked up by column name.
		assertEquals(2, table.size());
		assertEquals("4", table.get(1).get("b"));

		Files.writeString(dir.resolve("x.OBJ"), "");
		Files.createDirectory(dir.resolve("sub.obj"));
		// The extension match ignores case (x.OBJ), the folder named sub.obj is left out, and
		// t.csv from above does not match.
		Vector<File> files = FileLoader.loadFiles(dir.toString(), ".obj");
		assertEquals(1, files.size());
		assertEquals("x.OBJ", files.get(0).getName());
	}
}
