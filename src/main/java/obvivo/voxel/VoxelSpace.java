/*
 * Holds one float per cell of a grid whose size and placement come from AbstractGrid, read and
 * written by x, y, z through getIndex. It also has a plain text format for saving and loading.
 * saveValues writes the header fields in the order the file constructor reads them, so a saved
 * file loads back into the same grid.
 */
package obvivo.voxel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class VoxelSpace extends AbstractGrid {

	/*
	 * A grid of float values, x-major like AbstractGrid.getIndex.
	 * File format: a first line "nX nY nZ x1 y1 z1 dim", then one value a line.
	 */

	public float[] values;

	public VoxelSpace(int nX, int nY, int nZ) {
		this(new float[nX * nY * nZ], nX, nY, nZ);
	}

	/**
	 * The array is kept as given, not copied; it needs nX*nY*nZ entries in getIndex's order.
	 */
	public VoxelSpace(float[] values, int nX, int nY, int nZ) {
		this.nX = nX;
		this.nY = nY;
		this.nZ = nZ;
		update();
		this.values = values;
	}

	public VoxelSpace(String fileName) {
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String[] header = br.readLine().trim().split(" ");
			nX = Integer.valueOf(header[0]);
			nY = Integer.valueOf(header[1]);
			nZ = Integer.valueOf(header[2]);
			x1 = Float.valueOf(header[3]);
			y1 = Float.valueOf(header[4]);
			z1 = Float.valueOf(header[5]);
			dim = Float.valueOf(header[6]);
			// n is read only after update() has run on the parsed sizes.
			update();
			values = new float[n];
			for (int i = 0; i < n; i++) {
				values[i] = Float.valueOf(br.readLine());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public float get(int x, int y, int z) {
		return values[getIndex(x, y, z)];
	}

	public void set(int x, int y, int z, float value) {
		values[getIndex(x, y, z)] = value;
	}

	public void add(int x, int y, int z, float value) {
		values[getIndex(x, y, z)] += value;
	}

	public void setValueToAll(float value) {
		java.util.Arrays.fill(values, value);
	}

	public void saveValues(String fileName) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileName))) {
			bw.write(nX + " " + nY + " " + nZ + " " + x1 + " " + y1 + " " + z1 + " " + dim);
			bw.newLine();
			for (int i = 0; i < values.length; i++) {
				bw.write(Float.toString(values[i]));
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
