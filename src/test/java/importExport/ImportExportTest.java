package importExport;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportExportTest {

	@TempDir
	Path dir;

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	void vssWriterGraphics2D() throws Exception {
		File file = dir.resolve("g.vss").toFile();
		VSSWriter writer = new VSSWriter(file);
		Graphics2D g = writer.getVSSGraphic();
		g.setColor(new Color(255, 0, 0));
		g.drawLine(1, 2, 3, 4);
		g.setColor(new Color(0, 0, 255));
		g.translate(10, 20);
		g.fillRect(0, 0, 5, 6);
		writer.closeVSS();
		String s = read(file);
		assertTrue(s.startsWith("PROCEDURE vssSkript;"));
		assertTrue(s.contains("PenFore(65535,0,0);\nPenSize(1);\nmoveTo(1.0,2.0);\nlineTo(3.0,4.0);\n"), s);
		assertTrue(s.contains("FillPat(1);\nPenPat(0);\nFillBack(0,0,65535);\nclosePoly;\nbeginPoly;\n"
				+ "addPoint(10.0,20.0);\naddPoint(15.0,20.0);\naddPoint(15.0,26.0);\naddPoint(10.0,26.0);\nendPoly;\n"), s);
		assertTrue(s.endsWith("end;\nrun (vssSkript);\n"));
	}
}
