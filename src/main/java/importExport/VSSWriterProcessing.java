/*
 * Writes a text script of drawing commands through a small immediate-mode API. The constructor
 * opens the file and writes the procedure header. Calls to fill, stroke, line and drawClosedPoly2D
 * append commands. closeVSS must be called last to write the footer and close the stream. If
 * opening fails, only a message is printed and printStream stays null.
 */
package importExport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class VSSWriterProcessing {
	String scriptName = "ProcessingExport";
	boolean fill;
	boolean stroke;
	float strokeWeight=.1f;
	PrintStream printStream;
	/**
	 * The last fill and pen pattern written, starting at 1. doFillPat and doPenPat compare against
	 * them so a pattern command is emitted only when the value changes.
	 */
	int cFillPat =1;
	int cPenPat=1;
	
	public VSSWriterProcessing(String path) {
		System.out.println("VSS export started.");
		System.out.println("close with -closeVSS()-");
		File file = new File(path);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file.getAbsolutePath());
			printStream = new PrintStream(out);
			printStream.println("PROCEDURE "+scriptName+";");
			printStream.println("VAR");
			printStream.println("hd:HANDLE;");
			printStream.println("hd1:HANDLE;");
			printStream.println("bl:BOOLEAN;");
			printStream.println("Begin");
		} catch (Exception e) {
			System.err.println("error writing file");
		}
	}
		
	/**
	 * Each row needs at least two entries, x then y. Fill pattern 1 is switched on only while fill
	 * is set.
	 */
	public void drawClosedPoly2D(float[][] vertices){
		if(fill) doFillPat(1);
		printStream.println("closePoly;");
		printStream.println("beginPoly;");
		
		for (int i=0; i < vertices.length; i++) {
			float x=vertices[i][0];
			float y=vertices[i][1];
			printStream.println("addPoint("+x+","+y+");");
			}
		printStream.println("endPoly;");
	}
	
	/**
	 * Fill pattern is set to 0 before the segment, so the line is drawn without fill.
	 */
	public void line(float x1, float y1, float x2, float y2){
		if(stroke) doPenPat(1);
		doFillPat(0);
		printStream.print("moveTo(");
		printStream.print(x1);
		printStream.print(",");
		printStream.print(y1);
		printStream.println(");");
		printStream.print("lineTo(");
		printStream.print(x2);
		printStream.print(",");
		printStream.print(y2);
		printStream.println(");");
		
	}
	
	public void noFill(){
		doFillPat(0);
		fill=false;
	}
	
	public void noStroke(){
		doPenPat(0);
		stroke=false;
	}
	
	public void strokeWeight(int size){
		printStream.println("PenSize("+size+");");
	}
	
	/**
	 * Each channel is rescaled by getIntVWColor, so stroke(255, 0, 128) writes
	 * "PenFore(65535,0,32896);".
	 */
	public void stroke(int r, int g, int b){
		stroke=true;
		doPenPat(1);
		String colorString="";
		colorString+=getIntVWColor(r);
		colorString+=","+getIntVWColor(g);
		colorString+=","+getIntVWColor(b);
		printStream.println("PenFore("+colorString+");");
	}
	
	public void fill(int r, int g, int b){
		fill=true;
		doFillPat(1);
		String colorString="";
		colorString+=getIntVWColor(r);
		colorString+=","+getIntVWColor(g);
		colorString+=","+getIntVWColor(b);
		printStream.println("FillBack("+colorString+");");
	}
	
	
	/**
	 * Must be the last call; the stream is closed here, so later drawing calls write nothing to
	 * the file.
	 */
	public void closeVSS(){	
		printStream.println("end;");
		printStream.println("run ("+scriptName+");");
		printStream.close();
		System.out.println("VSS export completed.");
	}
	
	
	private void doPenPat(int pattern){
		if(cPenPat!=pattern){
			cPenPat=pattern;
			printStream.println("PenPat("+cPenPat+");");
		}
	}
	
	private void doFillPat(int pattern){
		if(cFillPat!=pattern){
			cFillPat=pattern;
			printStream.println("FillPat("+cFillPat+");");
		}
	}
	
	
	// scales a 0..255 channel to the 0..65535 range
	private int getIntVWColor(int c){
		// The factor is exactly 257, so 128 maps to 32896 and 255 to 65535.
		return (int) ((double)c*65535./255.);
	}
	
	
	
}
