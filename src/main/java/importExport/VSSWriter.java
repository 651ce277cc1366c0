/*
 * Writes a script file: the constructor prints a procedure header, drawing through getVSSGraphic's
 * Graphics2D prints into the same stream, and closeVSS ends and runs the procedure and closes the
 * stream, so it must come last.
 */
package importExport;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class VSSWriter {
	String scriptName = "vssSkript";
	PrintStream printStream;
	
	public VSSWriter(File file) {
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
	
	public Graphics2D getVSSGraphic(){
		return new VSSGraphics2D(printStream);
	}
	
	public void closeVSS(){
		
		printStream.println("end;");
		// Uses the same scriptName as the header, so the script runs the procedure it just
		// declared.
		printStream.println("run ("+scriptName+");");
		printStream.close();
	}
	
}
