/*
 * Reads and writes a little-endian binary slice format laid out as a fixed header, a layer table
 * with one fixed-size entry per layer, and then every layer's polylines in order, each a short
 * header plus integer x,y pairs scaled by units. importUSF rebuilds a Stack by reading these parts
 * in sequence. The exporters differ in how they learn the table's face counts and offsets before
 * the polylines: slicing the mesh twice, buffering polylines in a temp file, or, through an
 * instance, taking one layer per writeLayer call and assembling the file in closeExportStream.
 */
package obvivo.slicer;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.primitives.Box;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.IOUtils;

import processing.core.PVector;

public class ImportExportUSF {

    /**
     * Record sizes in bytes: header 248 = 4 sign + 40 text + 4 version + 4 units + 24 bounds + 4
     * layer count + 8 table offset + 160 padding; table entry 48 = 4 face count + 8 offset + 4 z +
     * 32 padding; polyline header 24 = 4 vertex count + 4 flags + 8 padding + 8 next offset, plus
     * 8 per vertex.
     */
    static int bytesHeader = 248;
    static int bytesLayer = 48;
    static int bytesFace = 24;
    /**
     * Written first in every header; importUSF reads it back but only prints it.
     */
    static int fsign = 1969348146;

    /**
     * readInt and readFloat reuse byte4 across all calls; the larger arrays are written out as
     * padding.
     */
    static byte[] byte4 = new byte[4];
    static byte[] byte8 = new byte[8];
    static byte[] byte32 = new byte[32];
    static byte[] byte40 = new byte[40];
    static byte[] byte160 = new byte[160];

    public String fileName;
    public LayerInfo[] layerinfos;
    public int iLayer;
    /**
     * Absolute file offset where the next polyline begins, counting the header and the full layer
     * table that closeExportStream later puts in front of the temp data.
     */
    public long indexPolyLineStart;
    public DataOutputStream outLayers;
    public float units;
    public Box box;
    public float layerHeight;

    /**
     * Reads the header, then layercount table entries, then each layer's polylines in table order.
     * The stored offsets (layertablestart, each entry's offset, each polyline's next offset) are
     * read and discarded, so records are assumed contiguous as the writers lay them out. Any
     * exception prints its message and yields null.
     */
    public static Stack importUSF(String pathTofile) {
        FileInputStream fstream;
        DataInputStream in = null;
        Stack stack = null;
        try {
            fstream = new FileInputStream(pathTofile);
            in = new DataInputStream(fstream);

            int fsign = readInt(in);

            String str = new String(readBytes(in, 40), "UTF-8");

            int version = readInt(in);
            float units = readFloat(in);
            float x1, x2, y1, y2, z1, z2;
            x1 = readFloat(in);
            x2 = readFloat(in);
            y1 = readFloat(in);
            y2 = readFloat(in);
            z1 = readFloat(in);
            z2 = readFloat(in);

            int layercount = readInt(in);

            long layertablestart = readLong(in);

            readBytes(in, 160);

            System.out.println("fsign: " + fsign);
            System.out.println("version: " + version);
            System.out.println("units: " + units);
            System.out.println("ftext: " + str);
            System.out.println("x1: " + x1);
            System.out.println("x2: " + x2);
            System.out.println("y1: " + y1);
            System.out.println("y2: " + y2);
            System.out.println("z2: " + z2);
            System.out.println("z1: " + z1);
            System.out.println("layercount: " + layercount);
            System.out.println("layertablestart: " + layertablestart);

            stack = new Stack();
            stack.units = units;
            Layer layer;
            for (int i = 0; i < layercount; i++) {
                layer = new Layer();
                // This count decides how many polylines the second loop reads for the layer.
                layer.nFaces = readInt(in);
                readLong(in);
                layer.z = readFloat(in);
                readBytes(in, 32);   // Collect padding
                stack.layers.add(layer);
            }

            Face face;
            int numOfVertices;
            for (int i = 0; i < stack.layers.size(); i++) {
                layer = stack.layers.get(i);
                for (int j = 0; j < layer.nFaces; j++) {
                    face = new Face();
                    numOfVertices = readInt(in);
                    readInt(in); // flags
                    readBytes(in, 8);  // Collect padding
                    readLong(in); // next polyline start
                    for (int k = 0; k < numOfVertices; k++) {
                        // Arguments are evaluated left to right, so x is read before y; each
                        // integer is scaled back by units, e.g. 125000 * 0.0001 gives about 12.5.
                        face.addNode(new Node(readInt(in) * units, readInt(in) * units));
                    }
                    layer.faces.add(face);
                }
            }
            in.close();
            fstream.close();
            return stack;
        } catch (Exception e) {//Catch exception if any
            System.out.println("Error: " + e.getMessage());
        }
        return null;
    }

    public int getNLayers() {
        return layerinfos.length;
    }

    /**
     * Height of a slice index above the box bottom: z1 = 2, layerHeight 0.5 and index 3 give 3.5.
     */
    public float getZ(int iLayer) {
        return box.z1 + layerHeight * iLayer;
    }

    /**
     * The layer count truncates dimZ / layerHeight: 10 and 0.3 give 33 slices. Polylines go to
     * fileName + "tmp" first because the table needs face counts and offsets known only after
     * every layer is written. If the temp file cannot be opened, the trace is printed and
     * outLayers stays null.
     */
    public ImportExportUSF(Mesh mesh, Box box, float layerHeight, String fileName) {

        /////////////////////
        // make first pass
        /////////////////////

        int nLayers = (int) (box.getDimZ() / layerHeight);
        units = 0.0001f;

        layerinfos = new LayerInfo[nLayers];

        this.fileName = fileName;
        this.layerHeight = layerHeight;
        this.box = box;

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fileName + "tmp");
            outLayers = new DataOutputStream(fos);

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        // The first polyline starts after the header and the whole table: 10 layers give 248 + 480
        // = 728.
        indexPolyLineStart = bytesHeader + nLayers * bytesLayer;
    }

    /**
     * Call once per slice in height order, at most getNLayers() times, since iLayer indexes
     * layerinfos; an extra call throws ArrayIndexOutOfBoundsException, which the IOException
     * handler does not catch.
     */
    public void writeLayer(Mesh mesh) {

        try {
            layerinfos[iLayer] = new LayerInfo();
            layerinfos[iLayer].z = getZ(iLayer);
            layerinfos[iLayer].nFaces = mesh.faces.size();
            // Taken before the face loop, so it is this layer's first polyline offset; a layer
            // with no faces shares its offset with the next layer.
            layerinfos[iLayer].firstPolylineStart = indexPolyLineStart;
            System.out.println("nLayer : " + iLayer + " / " + layerinfos.length);
            System.out.println("layer faces: " + mesh.faces.size());
            for (int j = 0; j < mesh.faces.size(); j++) {
                Face f = mesh.getFace(j);

                writeInt(outLayers, f.getNumVertices());
                writeInt(outLayers, 0); // flags
                writeBytes(outLayers, byte8); // padding
                // Advanced before being written, so each record stores where the record after it
                // begins: at offset 728 a four-vertex face takes 24 + 32 = 56 bytes and stores
                // 784.
                indexPolyLineStart += bytesFace + f.getNumVertices() * 8;
                writeLong(outLayers, indexPolyLineStart);

                for (int k = 0; k < f.getNumVertices(); k++) {
                    PVector v = f.getVertex(k);
                    // Stored as integers in units of 0.0001, truncated toward zero by the cast;
                    // 12.5 becomes about 125000.
                    writeInt(outLayers, (int) (v.x / units));
                    writeInt(outLayers, (int) (v.y / units));
                }
            }
            iLayer++;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Expects every layerinfos entry filled, that is writeLayer called exactly getNLayers() times,
     * or an entry is null here. Closing outLayers first completes the temp file before it is
     * copied behind the header and table.
     */
    public void closeExportStream() {
        try {
            outLayers.close();
            System.out.println("dosHeader.close()");

            FileOutputStream fos = new FileOutputStream(fileName);
            DataOutputStream dos = new DataOutputStream(fos);

            writeHeader(dos, box, layerinfos.length, units);

            for (int i = 0; i < layerinfos.length; i++) {
                LayerInfo layerInfo = layerinfos[i];
                writeInt(dos, layerInfo.nFaces);
                writeLong(dos, layerInfo.firstPolylineStart);
                writeFloat(dos, layerInfo.z);
                writeBytes(dos, byte32);
            }

            FileInputStream fis = new FileInputStream(fileName + "tmp");
            DataInputStream dis = new DataInputStream(fis);

            IOUtils.copy(dis, dos);
            dis.close();
            dos.close();
            System.out.println("dosHeader.close()");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same layout as the incremental export in one call: each layer is sliced once, its polylines
     * go to the temp file and its table entry stays in memory; the second block writes header and
     * table and appends the temp file. A failure in the first block is printed and the second
     * block still runs.
     */
    public static void exportUSFBinaryInTwo(Mesh mesh, Box box, float layerHeight, String pathTofile) {

        /////////////////////
        // make first pass
        /////////////////////
        FileOutputStream fos;
        DataOutputStream dos = null;
        int nLayers = (int) (box.getDimZ() / layerHeight);
        float units = 0.0001f;

        LayerInfo[] layers = new LayerInfo[nLayers];

        try {
            fos = new FileOutputStream(pathTofile + "tmp");
            dos = new DataOutputStream(fos);

            long indexPolyLineStart = bytesHeader + nLayers * bytesLayer;

            for (int i = 0; i < nLayers; i++) {
                float z = box.z1 + i * layerHeight;

                Mesh layer = MeshCut.getLayer(mesh, z);
                layers[i] = new LayerInfo();
                layers[i].z = z;
                layers[i].nFaces = layer.faces.size();
                layers[i].firstPolylineStart = indexPolyLineStart;
                System.out.println("nLayer : " + i + " / " + nLayers);
                System.out.println("layer faces: " + layer.faces.size());
                for (int j = 0; j < layer.faces.size(); j++) {
                    Face f = layer.getFace(j);

                    writeInt(dos, f.getNumVertices());
                    writeInt(dos, 0); // flags
                    writeBytes(dos, byte8); // padding
                    indexPolyLineStart += bytesFace + f.getNumVertices() * 8;
                    writeLong(dos, indexPolyLineStart);

                    for (int k = 0; k < f.getNumVertices(); k++) {
                        PVector v = f.getVertex(k);
                        writeInt(dos, (int) (v.x / units));
                        writeInt(dos, (int) (v.y / units));
                    }
                }
            }
            dos.close();
            System.out.println("dosHeader.close()");

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            fos = new FileOutputStream(pathTofile);
            dos = new DataOutputStream(fos);

            writeHeader(dos, box, nLayers, units);

            for (int i = 0; i < nLayers; i++) {
                LayerInfo layerInfo = layers[i];
                writeInt(dos, layerInfo.nFaces);
                writeLong(dos, layerInfo.firstPolylineStart);
                writeFloat(dos, layerInfo.z);
                writeBytes(dos, byte32);
            }

            FileInputStream fis = new FileInputStream(pathTofile + "tmp");
            DataInputStream dis = new DataInputStream(fis);

            IOUtils.copy(dis, dos);
            dis.close();
            dos.close();
            System.out.println("dosHeader.close()");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Writes straight to the target by slicing each z twice: the first loop writes the table and
     * sums each layer's polyline sizes to get the next layer's offset, the second slices again and
     * writes the polylines. The offsets hold only if both slicings of a z return the same faces.
     */
    public static void exportUSFBinary(Mesh mesh, Box box, float layerHeight, String pathTofile) {

        FileOutputStream fos;
        DataOutputStream dos = null;
        int nLayers = (int) (box.getDimZ() / layerHeight);
        float units = 0.0001f;

        try {
            fos = new FileOutputStream(pathTofile);
            dos = new DataOutputStream(fos);

            writeHeader(dos, box, nLayers, units);

            long indexPolyLineStart = bytesHeader + nLayers * bytesLayer;

            for (int i = 0; i < nLayers; i++) {
                float z = box.z1 + i * layerHeight;

                Mesh layer = MeshCut.getLayer(mesh, z);
                System.out.println("nLayer 1: " + i + " / " + nLayers);
                writeInt(dos, layer.getNumFaces());
                System.out.println("soviele Faces" + layer.getNumFaces());
                writeLong(dos, indexPolyLineStart);
                writeFloat(dos, z);
                writeBytes(dos, byte32);
                for (int j = 0; j < layer.faces.size(); j++) {
                    // The entry above was written before this sum, so it points at the layer's own
                    // first polyline.
                    indexPolyLineStart += (bytesFace + layer.getFace(j).getNumVertices() * 8);
                }

            }
            long FNextPolyLineStart = (bytesHeader + nLayers * bytesLayer);

            for (int i = 0; i < nLayers; i++) {
                float z = box.z1 + i * layerHeight;

                Mesh layer = MeshCut.getLayer(mesh, z);
                System.out.println("nLayer 2: " + i + " / " + nLayers);
                for (int j = 0; j < layer.faces.size(); j++) {
                    Face f = layer.getFace(j);
                    FNextPolyLineStart += (bytesFace + f.getNumVertices() * 8);

                    writeInt(dos, f.getNumVertices());
                    writeInt(dos, 0); // flags
                    writeBytes(dos, byte8); // padding
                    writeLong(dos, FNextPolyLineStart);

                    for (int k = 0; k < f.getNumVertices(); k++) {
                        PVector v = f.getVertex(k);
                        writeInt(dos, (int) (v.x / units));
                        writeInt(dos, (int) (v.y / units));
                    }
                }
            }
            dos.close();
            System.out.println("dosHeader.close()");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Writes exactly bytesHeader bytes; the version is 1 and the table offset equals the header
     * size because the table follows directly.
     */
    public static void writeHeader(DataOutputStream dos, Box box, int nLayers, float units) throws IOException {
        writeInt(dos, fsign);
        writeBytes(dos, byte40);
        writeInt(dos, 1);
        writeFloat(dos, units); // layout units
        writeFloat(dos, box.x1); // xmin
        writeFloat(dos, box.x2); // xmax
        writeFloat(dos, box.y1); // ymin
        writeFloat(dos, box.y2); // ymax
        writeFloat(dos, box.z1); // zmin
        writeFloat(dos, box.z2); // zmax
        writeInt(dos, nLayers); // layercount
        writeLong(dos, bytesHeader); // layer table starts right after the header
        writeBytes(dos, byte160);
    }

    /**
     * appendFirstPoint(true) changes the stack itself, so stored vertex counts include each face's
     * repeated start point. Bounds come from getBounds, and table and polylines follow the same
     * two-pass offset scheme as the mesh export, without reslicing.
     */
    public static void exportUSFBinary(Stack stack, String pathTofile) {
        System.out.println("start export USF");
        stack.appendFirstPoint(true);
        FileOutputStream fos;
        DataOutputStream dos = null;
        float units = 0.0001f;

        try {
            fos = new FileOutputStream(pathTofile);
            dos = new DataOutputStream(fos);

            writeHeader(dos, stack.getBounds(), stack.layers.size(), units);

            long indexPolyLineStart = bytesHeader + stack.layers.size() * bytesLayer;

            for (int i = 0; i < stack.layers.size(); i++) {
                Layer layer = stack.layers.get(i);
                writeInt(dos, layer.getNumFaces());
                System.out.println("soviele Faces" + layer.getNumFaces());

                writeLong(dos, indexPolyLineStart);
                writeFloat(dos, layer.z);
                writeBytes(dos, byte32);

                for (int j = 0; j < layer.faces.size(); j++) {
                    indexPolyLineStart += (bytesFace + layer.getFace(j).getNumVertices() * 8);
                }
            }
            long FNextPolyLineStart = (bytesHeader + stack.layers.size() * bytesLayer);

            for (int i = 0; i < stack.layers.size(); i++) {
                System.out.println("layer: " + i + " / " + stack.layers.size());
                Layer layer = stack.layers.get(i);
                for (int j = 0; j < layer.faces.size(); j++) {
                    Face f = layer.getFace(j);
                    FNextPolyLineStart += (bytesFace + f.getNumVertices() * 8);

                    writeInt(dos, f.getNumVertices());
                    writeInt(dos, 0); // flags
                    writeBytes(dos, byte8); // padding
                    writeLong(dos, FNextPolyLineStart);

                    for (int k = 0; k < f.getNumVertices(); k++) {
                        PVector v = f.getVertex(k);
                        writeInt(dos, (int) (v.x / units));
                        writeInt(dos, (int) (v.y / units));
                    }
                }
            }
            dos.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        System.out.println("end export USF");

    }

    /**
     * Decodes four bytes as a little-endian int.
     */
    public static int readInt(DataInputStream in) throws IOException {
        in.read(byte4);
        return EndianUtils.readSwappedInteger(byte4, 0);
    }

    /**
     * Uses a fresh eight-byte array, decoded little-endian.
     */
    public static long readLong(DataInputStream in) throws IOException {
        return EndianUtils.readSwappedLong(readBytes(in, 8), 0);
    }

    public static float readFloat(DataInputStream in) throws IOException {
        in.read(byte4);
        return EndianUtils.readSwappedFloat(byte4, 0);
    }

    public static byte[] readBytes(DataInputStream in, int nbytes) throws IOException {
        byte[] bytes = new byte[nbytes];
        in.read(bytes);
        return bytes;
    }

    public static void readBytes(DataInputStream in, byte[] bytes) throws IOException {
        in.read(bytes);
    }

    public static void writeFloat(DataOutputStream output, float value) throws IOException {
        EndianUtils.writeSwappedFloat(output, value);
    }

    /**
     * These writers emit little-endian through EndianUtils to match the readers;
     * DataOutputStream's own methods would write big-endian.
     */
    public static void writeInt(DataOutputStream output, int value) throws IOException {
        EndianUtils.writeSwappedInteger(output, value);
    }

    public static void writeLong(DataOutputStream output, long value) throws IOException {
        EndianUtils.writeSwappedLong(output, value);
    }

    public static void writeBytes(DataOutputStream output, byte[] value) throws IOException {
        output.write(value);
    }

    /**
     * One layer-table entry held in memory until the table can be written.
     */
    static class LayerInfo {

        float z;
        int nFaces;
        long firstPolylineStart;
    }
}
