/*
 * Turns Java2D drawing calls into lines of a VectorWorks script printed to a PrintStream. draw and
 * fill set the pen and fill patterns and write the colour. They then hand the shape to writeShape,
 * which flattens it through the current transform into point lists that writePath prints as a
 * segment or a polygon. Pattern lines are printed only when a pattern changes, and the last
 * written patterns live in one array shared with the copies made by create.
 */
package importExport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.PrintStream;
import java.util.ArrayList;

import org.apache.xmlgraphics.java2d.AbstractGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;

/**
 * Writes Java2D drawing as the body of a VectorWorks script (see VSSWriter).
 */
public class VSSGraphics2D extends AbstractGraphics2D {
	PrintStream printStream;
	// FillPat and PenPat last written: the copies write to the same stream, so they share them
	int[] cPats = { 1, 1 };
	// measures fonts and answers the device configuration, also without a display
	static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	public VSSGraphics2D(PrintStream printStream) {
		super(false);
		this.printStream = printStream;
		gc = new GraphicContext();
	}

	/**
	 * Shares the stream and the very same cPats array, not a copy, so a pattern the copy writes is
	 * known to the original; super(g) takes over g's graphic state.
	 */
	public VSSGraphics2D(VSSGraphics2D g) {
		super(g);
		printStream = g.printStream;
		cPats = g.cPats;
	}

	/**
	 * Outline only: pen pattern on, fill off, then the colour and, for a BasicStroke, its width
	 * cut to an int, so 2.7 gives PenSize(2).
	 */
	public void draw(Shape s) {
		doPenPat(1);
		doFillPat(0);
		printStream.println("PenFore(" + getColorString() + ");");
		if (getStroke() instanceof BasicStroke) {
			printStream.println("PenSize(" + (int) ((BasicStroke) getStroke()).getLineWidth() + ");");
		}
		writeShape(s, false);
	}

	public void fill(Shape s) {
		doFillPat(1);
		doPenPat(0);
		printStream.println("FillBack(" + getColorString() + ");");
		writeShape(s, true);
	}

	private void writeShape(Shape s, boolean closed) {
		// A flatness of 0.1 turns curves into straight segments, and the current transform is
		// applied here, so written points are already moved; only c[0] and c[1] are used.
		PathIterator it = s.getPathIterator(getTransform(), 0.1);
		ArrayList<float[]> pts = new ArrayList<float[]>();
		float[] c = new float[6];
		while (!it.isDone()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO) {
				writePath(pts, closed);
				pts.clear();
			}
			// CLOSE carries no coordinates, so nothing is added, and the subpath is written closed
			// even when drawing an outline.
			if (type == PathIterator.SEG_CLOSE) {
				writePath(pts, true);
				pts.clear();
			} else {
				pts.add(new float[] { c[0], c[1] });
			}
			it.next();
		}
		writePath(pts, closed);
	}

	private void writePath(ArrayList<float[]> pts, boolean closed) {
		int n = pts.size();
		// A closed path that repeats its first point drops that copy, so a rectangle listing
		// (10,20) again after three corners gives four addPoint lines.
		if (n > 2 && closed && pts.get(0)[0] == pts.get(n - 1)[0] && pts.get(0)[1] == pts.get(n - 1)[1]) {
			n--;
		}
		if (n < 2) {
			return;
		}
		// Two points with the fill pattern off become one moveTo/lineTo segment.
		if (n == 2 && cPats[0] == 0) {
			printStream.println("moveTo(" + pts.get(0)[0] + "," + pts.get(0)[1] + ");");
			printStream.println("lineTo(" + pts.get(1)[0] + "," + pts.get(1)[1] + ");");
			return;
		}
		printStream.println(closed ? "closePoly;" : "openPoly;");
		printStream.println("beginPoly;");
		for (int i = 0; i < n; i++) {
			printStream.println("addPoint(" + pts.get(i)[0] + "," + pts.get(i)[1] + ");");
		}
		printStream.println("endPoly;");
	}

	public void drawString(String str, float x, float y) {
		Point2D p = getTransform().transform(new Point2D.Float(x, y), null);
		printStream.println("moveTo(" + (float) p.getX() + "," + (float) p.getY() + ");");
		// A single quote is doubled to stay inside the quoted text: don't becomes 'don''t'.
		printStream.println("CreateText('" + str.replace("'", "''") + "');");
	}

	private String getColorString() {
		Color c = getColor();
		return getIntVWColor(c.getRed()) + "," + getIntVWColor(c.getGreen()) + "," + getIntVWColor(c.getBlue());
	}

	private void doPenPat(int pattern) {
		if (cPats[1] != pattern) {
			cPats[1] = pattern;
			printStream.println("PenPat(" + pattern + ");");
		}
	}

	private void doFillPat(int pattern) {
		if (cPats[0] != pattern) {
			cPats[0] = pattern;
			printStream.println("FillPat(" + pattern + ");");
		}
	}

	// scales a 0..255 channel to the 0..65535 range
	private int getIntVWColor(int c) {
		// Multiplying by 65535/255, that is by 257: 255 gives 65535, 128 gives 32896.
		return (int) ((double) c * 65535. / 255.);
	}

	public Graphics create() {
		return new VSSGraphics2D(this);
	}

	// the stream is closed by VSSWriter.closeVSS()
	public void dispose() {
	}

	// images and XOR have no counterpart in the script
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return true;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return true;
	}

	public void drawRenderedImage(RenderedImage img, java.awt.geom.AffineTransform xform) {
	}

	public void drawRenderableImage(RenderableImage img, java.awt.geom.AffineTransform xform) {
	}

	public void setXORMode(Color c) {
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return measure.getDeviceConfiguration();
	}

	public FontMetrics getFontMetrics(Font f) {
		return measure.getFontMetrics(f);
	}
}
