package importExport;

import java.io.File;
import java.util.Vector;

/**
 * Methods to load files from folders.
 */
public class FileLoader {

	/**
	 * Load all files directly inside path. Subfolders are not scanned.
	 * Files have to end with ending (case-insensitive).
	 * @param folderPath path for folder with files
	 * @param ending subset of files to load
	 * @return vector of file objects
	 */
	public static Vector<File> loadFiles (String folderPath, String ending) {
		Vector<File> files = new Vector<File>();
		File folder = new File(folderPath);
		String endingSmall = ending.toLowerCase();
		// listFiles returns null when folderPath is not a readable directory, and this loop then
		// throws NullPointerException.
		for (File file : folder.listFiles()) {
			// The test is on the whole path without a dot, so "csv" also matches "data.xcsv".
			if(file.isFile() && (file.getAbsolutePath().toLowerCase().endsWith(endingSmall)))
				files.add(file);
		}
		return files;
	}
}
