/*
 * Converts a Stack of sliced layers to and from a line-based text format whose lines start with $$
 * tags, and writes a variant with a text header followed by big-endian binary records. imporCLI
 * scans line by line, opening a new Layer on each $$LAYER line and attaching every later
 * $$POLYLINE to that layer, so polylines must follow their layer line. The writers emit each face
 * as a closed polyline by repeating its first vertex.
 */
package obvivo.slicer;

import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ImportExportCLI {

    /**
     * Returns null when the file cannot be opened or any line fails to parse; the exception
     * message is printed instead. A $$POLYLINE before any $$LAYER finds layer null, throws, and
     * ends in the same null return.
     */
    public static Stack imporCLI(String pathTofile) {
        FileInputStream fstream;
        DataInputStream in = null;
        BufferedReader br = null;
        try {
            // Open the file
            fstream = new FileInputStream(pathTofile);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            Stack stack = new Stack();
            Layer layer = null;
            strLine = br.readLine();
            while (strLine != null) {
                if (strLine.startsWith("$$UNITS")) {
                    // Takes the text after the first slash, e.g. $$UNITS/0.005 gives 0.005; a line
                    // without a slash throws and the import returns null.
                    stack.units = Float.parseFloat(strLine.split("/")[1]);
                }
                if (strLine.startsWith("$$LAYER/")) {
                    layer = new Layer();
                    layer.z = Float.parseFloat(strLine.split("/")[1]);
                    stack.layers.add(layer);
                }
                if (strLine.startsWith("$$POLYLINE")) {
                    String stringCoords = strLine.split("/")[1];
                    String coords[] = stringCoords.split(",");
                    // The count field in coords[2] is not used; the pair count comes from the
                    // array length. Example: 1,0,3,0.5,1.0,2.0,3.0,0.5,1.0 has 9 entries, so
                    // (9-3)/2 = 3 nodes, read at i = 3, 5 and 7. A closing vertex written by
                    // exportCLI is kept as an extra node.
                    Face face = new Face((coords.length - 3) / 2);

                    layer.faces.add(face);
                    int index = 0;
                    // coordinates follow the id, direction and point count
                    for (int i = 3; i < coords.length - 1; i += 2) {
                        float x, y;
                        x = Float.parseFloat(coords[i]);
                        y = Float.parseFloat(coords[i + 1]);
                        face.nodes[index] = new Node(x, y);
                        ++index;
                    }
                }
                //Read File Line By Line
                strLine = br.readLine();
            }

            //Close the input stream
            br.close();
            in.close();
            return stack;
        } catch (Exception e) {//Catch exception if any
            System.out.println("Error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Writes the header lines, then a $$LAYER line per layer and a $$POLYLINE line per face,
     * between $$GEOMETRYSTART and $$GEOMETRYEND. A triangle becomes
     * $$POLYLINE/1,0,4,x0,y0,x1,y1,x2,y2,x0,y0. IOExceptions are printed, not rethrown.
     */
    public static void exportCLI(Stack stack, String pathTofile) {
        try {
            // Create file 
            FileWriter fw = new FileWriter(pathTofile);
            BufferedWriter bw = new BufferedWriter(fw);

            bw.write("$$HEADERSTART");
            bw.newLine();
            bw.write("$$ASCII");
            bw.newLine();
            bw.write("$$UNITS/" + stack.units);
            bw.newLine();
            bw.write("$$HEADEREND");
            bw.newLine();
            bw.write("$$GEOMETRYSTART");
            bw.newLine();

            for (int i = 0; i < stack.layers.size(); i++) {
                Layer layer = stack.layers.get(i);
                bw.newLine();
                bw.write("$$LAYER/" + layer.z);
                bw.newLine();
                for (int ii = 0; ii < layer.getNumFaces(); ii++) {
                    Face face = layer.getFace(ii);
                    int dir = 0;
                    bw.write("$$POLYLINE/1," + dir + "," + (face.getNumVertices() + 1));
                    // the first vertex is repeated at the end to close the polyline
                    for (int iii = 0; iii <= face.getNumVertices(); iii++) {
                        // On the last pass iii equals getNumVertices and the modulo maps it back
                        // to 0. A face with no vertices makes this a modulo by zero, an
                        // ArithmeticException the IOException handler does not catch.
                        Node n = face.getVertex(iii % face.getNumVertices());
                        bw.write("," + n.x + "," + n.y);
                    }
                    bw.newLine();
                }
            }
            bw.write("$$GEOMETRYEND");
            bw.newLine();
            bw.flush();

            //Close writer
            bw.close();
            System.out.println("exported");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The text header is flushed through the writer before dos wraps the same FileOutputStream, so
     * its bytes come ahead of the binary records; $$HEADEREND has no newline and binary data
     * follows it directly.
     */
    public static void exportCLIBinary(Stack stack, String pathTofile) {
        try {
            FileOutputStream fos = new FileOutputStream(pathTofile);
            Writer writer = new OutputStreamWriter(fos, "UTF8");
            writer.write("$$HEADERSTART\n");
            writer.write("$$BINARY\n");
            writer.write("$$UNITS/" + stack.units + "\n");
            writer.write("$$HEADEREND");
            writer.flush();

            DataOutputStream dos = new DataOutputStream(fos);
            for (int i = 0; i < stack.layers.size(); i++) {
                Layer layer = stack.layers.get(i);
                // start layer: command 127, z
                writeUnsigendInt16(127, dos);
                writeReal24(layer.z, dos);
                for (int ii = 0; ii < layer.getNumFaces(); ii++) {
                    Face face = layer.getFace(ii);
                    // polyline: command 130, id, direction, point count, points (closed as in exportCLI)
                    writeUnsigendInt16(130, dos);
                    writeUInt32(1, dos);
                    writeUInt32(0, dos);
                    writeUInt32(face.getNumVertices() + 1, dos);
                    for (int iii = 0; iii <= face.getNumVertices(); iii++) {
                        Node n = face.getVertex(iii % face.getNumVertices());
                        writeReal24(n.x, dos);
                        writeReal24(n.y, dos);
                    }
                }
            }
            dos.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * writeShort keeps the low 16 bits, big-endian: 127 is written as bytes 0x00 0x7F.
     */
    public static void writeUnsigendInt16(int number, DataOutputStream stream) throws IOException {
        stream.writeShort(number);
    }

    /**
     * The cast keeps the low 32 bits, so values up to 4294967295 get the same four bytes an
     * unsigned encoding would use.
     */
    public static void writeUInt32(long uint32, DataOutputStream stream) throws IOException {
        stream.writeInt((int) uint32);
    }

    /**
     * Masking undoes sign extension: bytes FF FF FF FF read as -1 and come back as 4294967295.
     */
    public long readUInt32(DataInputStream stream) throws IOException {
        long retVal = stream.readInt();
        return retVal & 0xffffffffL;
    }

    /**
     * Prints the float's raw bit pattern to standard output, then writes the float as four
     * big-endian bytes.
     */
    public static void writeReal24(float number, DataOutputStream stream) throws IOException {
        int bits = Float.floatToIntBits(number);
        System.out.println(bits);

        stream.writeFloat(number);
    }
}
