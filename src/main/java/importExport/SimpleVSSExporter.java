/*
 * Turns Processing drawing calls into a VectorScript procedure written to a text file. The
 * constructor writes the procedure header and Begin, each drawing or style call appends
 * statements, and dispose writes end plus a run call and then closes the stream. The current pen
 * and fill patterns are cached, so a pattern statement is written only when the pattern changes.
 * Names and text go in single quotes, with each quote inside them doubled.
 */
package importExport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * Writes drawing calls as a VectorWorks script.
 */
public class SimpleVSSExporter extends PGraphics
{

	String scriptName = "ProcessingExport";
	String filePath;
	boolean fill = false;
	boolean stroke = false;

	float strokeWeight = 0.1f;

	PrintStream p;

	/**
	 * Last patterns written to the script, starting at 1; doPenPat and doFillPat compare against
	 * these.
	 */
	int cFillPat = 1;
	int cPenPat = 1;

	public SimpleVSSExporter(int w, int h, PApplet _applet, String path)
	{
		super();
		
		System.out.println("VSS export started.");
		System.out.println("close with -closeVSS()-");
		
		File outputFile = new File(path);

		try
		{
			FileOutputStream out = new FileOutputStream(outputFile.getAbsolutePath());
			// FileOutputStream is a byte stream
			p = new PrintStream(out);
			p.println("PROCEDURE " + scriptName + ";");
			p.println("VAR");
			p.println("hd:HANDLE;");
			p.println("hd1:HANDLE;");
			p.println("bl:BOOLEAN;");

			p.println("Begin");
		}
		catch (Exception e)
		{
			// On failure only this message is printed and p stays null.
			System.err.println("error writing file");
		}

	}

	public void vertex(float _x, float _y)
	{
		p.println("addPoint(" + _x + "," + _y +");");
	};
	
	public void beginShape(int _kindOfShape)
	{
		// line switches the fill pattern off, so a filled shape turns it back on first.
		if (fill) doFillPat(1);
		p.println("beginPoly;");
	}
	public void endShape(int _kindOfClose)
	{
		// The close kind is ignored; closePoly and openPoly write that choice as separate calls.
		endShape();
	}
	
	public void closePoly() {
		p.println("closePoly;");
	}
	
	public void openPoly() {
		p.println("openPoly;");
	}
	
	public void endShape()
	{
		p.println("endPoly;");
	}
	
	public void line(float _x1, float _y1, float _x2, float _y2)
	{
		doPenPat(1);
		// Segments are drawn with the pen on and no fill.
		doFillPat(0);

		p.print("moveTo(");
		p.print(_x1);
		p.print(",");
		p.print(_y1);
		p.println(");");
		
		p.print("lineTo(");
		p.print(_x2);
		p.print(",");
		p.print(_y2);
		p.println(");");
	}
	
	public void noFill()
	{
		this.doFillPat(0);
		fill=false;
	}
	
	public void noStroke()
	{
		this.doPenPat(0);
		stroke=false;
	}
	
	public void strokeWeight(float _force)
	{
		// The weight is truncated, so 0.5 gives PenSize(0).
		p.println("PenSize("+(int)_force+");");
	}
	
	public void stroke(float _r, float _g, float _b)
	{
		stroke = true;
		doPenPat(1);

		String colorString = "";
		colorString = colorString + getIntVWColor(_r);
		colorString = colorString + "," + getIntVWColor(_g);
		colorString = colorString + "," + getIntVWColor(_b);
		
		p.println("PenFore("+colorString+");");
	}
	
	public void fill(float _r, float _g, float _b)
	{
		fill=true;
		doFillPat(1);

	

		String colorString = "";
		colorString = colorString + getIntVWColor(_r);
		colorString = colorString + "," + getIntVWColor(_g);
		colorString = colorString + "," + getIntVWColor(_b);

		p.println("FillBack("+colorString+");");
	}
	
	public void nameClass(String _nameClass)
	{
		// Doubling single quotes keeps the name inside its string literal.
		p.println("nameClass('"+_nameClass.replace("'", "''") + "');");
	}
	
	public void layer(String _layerName)
	{
		p.println("Layer('"+_layerName.replace("'", "''") + "');");
	}
	
	public void setName(String _nameOfObj)
	{
		p.println("SetName(LNewObj,'" +_nameOfObj.replace("'", "''") + "');");
	}
	
	public void nameObject(String _nameOfObj)
	{
		p.println("NameObject('"+_nameOfObj.replace("'", "''") + "');");
	}
	
	public void dispose()
	{
		p.println("end;");
		// The script ends by calling the procedure it has just defined.
		p.println("run ("+scriptName+");");

		
		p.close();
		System.out.println("VSS export completed.");
		
	}

	private void doPenPat(int _type)
	{
		if (cPenPat != _type)
		{
			cPenPat = _type;
			p.println("PenPat(" + cPenPat + ");");

		}
	}
	private void doFillPat(int _type)
	{
		if (cFillPat != _type)
		{
			cFillPat = _type;
			p.println("FillPat(" + cFillPat + ");");

		}
	}

	// maps a 0-255 channel to VectorWorks' 0-65535 range
	private int getIntVWColor(float _colorInt)
	{
		double g = 65535.0;
		// Each step is 65535/255 = 257, truncated: 255 gives 65535 and 128 gives 32896.
		int outCol = (int) ((double)_colorInt * g/255.0);
		return outCol;
	}

	public void beginGroup() {
		p.println("beginGroup;");		
	}

	public void endGroup() {
		p.println("endGroup;");	
	}
	
	public void text(String _text, float x, float y) {
		// The text is placed at the pen position set by moveTo.
		p.println("moveTo("+x+","+y+");");
		p.println("CreateText('"+_text.replace("'", "''")+"');");	
	}
}
