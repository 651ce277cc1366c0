package importExport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and writes delimiter-separated text files, one String[] per line.
 */
public class CsvParser {
	
	/**
	 * Returns each the lines from CSV file as String[]
	 * @param cFile Csv file
	 * @param separator Field separator
	 * @return Vector of lines, which consists of String[]
	 */
	public static Vector readFile (File cFile, String separator) {
		Vector<String[]> stringVector = new Vector<String[]>();
		if(cFile != null) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(cFile));
				String readString;
				while((readString = in.readLine()) != null){
					// split treats separator as a regular expression, so "|" or "." must be
					// escaped; trailing empty fields are dropped.
					stringVector.add(readString.split(separator));
				}
				in.close();	
				return stringVector;
			} catch (Exception e) { //FileNotFound
				e.printStackTrace();
			}
		}
		return stringVector;
	}
	
	/**
	 * Returns csv table as List of Hashtables
	 * First line has to contain label
	 * @param cFile Input file
	 * @param separator Delimiter
	 * @return List of hashtables, one for each line
	 */
	public static Vector<Hashtable> readFileAsHashTableList (File cFile, String separator) {
		Vector cVec = readFile(cFile, separator);
		Vector<Hashtable> rows = new Vector<Hashtable>();
		if (cVec.isEmpty()) return rows;
		String[] labels = (String[])cVec.get(0);
		System.out.println(labels.length);
		for (int i = 1; i < cVec.size(); i++) {
			Hashtable<String,String> row = new Hashtable<String, String>();
			String[] data = (String[])cVec.get(i);
			System.out.println(data.length);
			// Short rows leave later labels absent and extra fields are ignored; with duplicate
			// labels the later column wins.
			for (int j = 0; j < Math.min(data.length, labels.length); j++) {
				row.put(labels[j], data[j]);
			}
			rows.add(row);
		}
		return rows;
	}
	
	/**
	 * Writes a csv file, one line for each String[]
	 * @param cFile Output file
	 * @param stringArrays String[]s, each for one lines
	 * @param separator Delimiter
	 */
	public static void writeCSV (File cFile, Vector stringArrays, String separator) {
		try {
			FileOutputStream out = new FileOutputStream(cFile); 
			PrintStream p =  new PrintStream( out );
			for (int i = 0; i < stringArrays.size(); i++) {
				String[] valueLine = (String[])stringArrays.get(i);
				// Values are written unchanged, so one containing the separator shifts columns
				// when read back. An empty array makes valueLine[-1] throw, which only prints
				// "error writing file".
				for (int j = 0; j < valueLine.length -1; j++) {
					p.print(valueLine[j]);
					p.print(separator);
				}
				p.println(valueLine[valueLine.length-1]);
			}
			p.close();
		} catch (Exception e) {System.err.println("error writing file");}
	}

}
