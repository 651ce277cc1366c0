/*
 * Computes distance fields over a flat voxel array indexed as x*nY*nZ + y*nZ + z. One routine
 * grows distances outward from zero-valued seed cells in a queue-driven wavefront that steps
 * around obstacle cells. The others run a two-pass sweep: a forward raster pass pushes each cell's
 * value plus a step cost into its later neighbours, and the same pass on the fully reversed array
 * covers the earlier ones. The testDepth helpers do the shared relax-if-smaller step and inverse
 * does the reversal. All work is in place, so non-seed cells must already hold values larger than
 * any distance that should be written.
 */
package obvivo.voxel;

public class VoxelDepth {
	/**
	 * Seeds are every cell whose value is exactly 0. Other cells are lowered only if they start
	 * above the distance reaching them, and obstacle cells are never written. Face neighbours cost
	 * 1 and the four diagonals in the x-y plane cost 1.41; z diagonals are not visited.
	 */
	public static void calculateDepth(boolean[] obstacles, float[] values, int nX, int nY, int nZ) {
		// Holds the current frontier at [0,endI) and, after it, the cells that frontier improves.
		int[] indices = new int[values.length];
		
		int nYZ = nY*nZ;
		
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		
		int endI = 0;
		
		int nNew = 0;
		
		for (int i = 0; i < values.length; i++) {
			if (values[i] == 0) {
				indices[endI] = i;
				endI++;
			}
		}
		
		nNew = endI;
		
		// Each round relaxes the neighbours of the current frontier; the loop ends once a round
		// adds no cell.
		while (nNew > 0) {
			// New entries go after the current frontier, so the append position restarts at endI.
			nNew = endI;
			
			for (int i = 0; i < endI; i++) {
				int cellIndex = indices[i];
				float cV = values[cellIndex]+1;
				
				// Decodes the flat index; e.g. with nY=4 and nZ=5, index 47 gives x=2, y=1, z=2.
				int x = cellIndex/nYZ;
				int y = (cellIndex/nZ)%nY;
				int z = (cellIndex)%nZ;	
				
				if (x > 0) {
					int nb = cellIndex-nYZ;
					// The test is strictly smaller, so an equal path does not queue a cell again;
					// a cell can still be appended in a later round if a shorter path reaches it.
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (x < nXLimit) {
					int nb = cellIndex+nYZ;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (y > 0) {
					int nb = cellIndex-nZ;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (y < nYLimit) {
					int nb = cellIndex+nZ;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (z > 0) {
					int nb = cellIndex-1;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (z < nZLimit) {
					int nb = cellIndex+1;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				
				// Raises the step from 1 to 1.41 for the x-y diagonals, so a diagonal neighbour of
				// a seed gets 1.41 rather than 2.
				cV += 0.41f;
				
				if (x > 0 && y > 0) {
					int nb = cellIndex-nYZ-nZ;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (x > 0 && y < nYLimit) {
					int nb = cellIndex-nYZ+nZ;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (x < nXLimit && y < nYLimit) {
					int nb = cellIndex+nYZ+nZ;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
				if (x < nXLimit && y > 0) {
					int nb = cellIndex+nYZ-nZ;
					if (values[nb] > cV && !obstacles[nb]) {
						indices[nNew] = nb;
						values[nb] = cV;
						nNew++;
					}
				}
			}
			
			// Moves the newly added cells to the front so they form the next frontier; e.g. endI=3
			// and nNew=7 leaves four entries at 0..3 and endI=4.
			for (int i = endI; i < nNew; i++) {
				indices[i-endI] = indices[i];
			}
			nNew -= endI;
			endI = nNew;
		}
	}
	
	/**
	 * Also spreads labels: whenever a cell's depth is lowered it takes the object value of the
	 * cell that lowered it. Both arrays are reversed together so labels stay aligned with depths,
	 * and reversing again restores the order.
	 */
	public static void calculateDepth(float[] objects, float[] depth, int nX, int nY, int nZ, float d1, float d2, float d3) {
		calculateDepthObject(objects, depth, nX, nY, nZ, d1, d2, d3);
		inverse(depth);
		inverse(objects);
		calculateDepthObject(objects, depth, nX, nY, nZ, d1, d2, d3);
		inverse(depth);
		inverse(objects);
	}
	
	/**
	 * Works in place on the grid's own values with its step costs d1, d2, d3.
	 */
	public static void calculateDepth(VoxelSpace grid) {
		calculateDepth(grid.values, grid.nX, grid.nY, grid.nZ, grid.d1, grid.d2, grid.d3);
	}
	
	/**
	 * Reversing maps cell (x,y,z) to (nX-1-x, nY-1-y, nZ-1-z), so the second forward pass acts as
	 * a backward pass over the original grid.
	 */
	public static void calculateDepth(float[] depth, int nX, int nY, int nZ, float d1, float d2, float d3) {
		calculateDepthSingle(depth, nX, nY, nZ, d1, d2, d3);
		inverse(depth);
		calculateDepthSingle(depth, nX, nY, nZ, d1, d2, d3);
		inverse(depth);
	}
	
	/**
	 * Visits cells in index order and pushes into the 13 neighbours with a higher index: d1 for
	 * face steps, d2 for edge diagonals, d3 for corner diagonals. A lowered cell is itself visited
	 * later in the same pass, so a value can travel many cells in one sweep.
	 */
	private static void calculateDepthObject(float[] objects, float[] depthSingle, int nX, int nY, int nZ, float d1, float d2, float d3) {
		int nYZ = nZ*nY;
		
		int index = 0;
		
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				for (int z = 0; z < nZ; z++) {
					float cDepth = depthSingle[index];
					float obj = objects[index];
					
					// Neighbours in the same x slice: +z, +y and the two y+1 diagonals, each at a
					// higher index.
					if (z < nZ-1) {
						testDepth(objects, depthSingle, cDepth+d1, index+1, obj);
					}
					if (y < nY-1) {
						testDepth(objects, depthSingle, cDepth+d1, index+nZ, obj);
					}
					
					if (y < nY-1 && z < nZ-1) {
						testDepth(objects, depthSingle, cDepth+d2, index+nZ+1, obj);
					}
					
					if (y < nY-1 && z > 0) {
						testDepth(objects, depthSingle, cDepth+d2, index+nZ-1, obj);
					}
					
					// The nine neighbours in the next x slice, including those at y-1 or z-1,
					// which still lie at a higher index.
					if (x < nX-1) {
						testDepth(objects, depthSingle, cDepth+d1, index+nYZ, obj);
					}	
					
					if (x < nX-1 && z < nZ-1) {
						testDepth(objects, depthSingle, cDepth+d2, index+nYZ+1, obj);
					}	
					
					if (x < nX-1 && y < nY-1 && z < nZ-1) {
						testDepth(objects, depthSingle, cDepth+d3, index+nYZ+nZ+1, obj);
					}	
					
					if (x < nX-1 && y < nY-1) {
						testDepth(objects, depthSingle, cDepth+d2, index+nYZ+nZ, obj);
					}	
					
					if (x < nX-1 && y < nY-1 && z > 0) {
						testDepth(objects, depthSingle, cDepth+d3, index+nYZ+nZ-1, obj);
					}	
					
					if (x < nX-1 && z > 0) {
						testDepth(objects, depthSingle, cDepth+d2, index+nYZ-1, obj);
					}	
					
					if (x < nX-1 && y > 0 && z > 0) {
						testDepth(objects, depthSingle, cDepth+d3, index+nYZ-nZ-1, obj);
					}	
					
					if (x < nX-1 && y > 0) {
						testDepth(objects, depthSingle, cDepth+d2, index+nYZ-nZ, obj);
					}	
					
					if (x < nX-1 && y > 0 && z < nZ-1) {
						testDepth(objects, depthSingle, cDepth+d3, index+nYZ-nZ+1, obj);
					}
					
					index++;
				}
			}
		}
	}
	
	/**
	 * Same forward sweep as calculateDepthObject, without labels.
	 */
	private static void calculateDepthSingle(float[] depthSingle, int nX, int nY, int nZ, float d1, float d2, float d3) {
		int nYZ = nZ*nY;
		
		int index = 0;
		
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				for (int z = 0; z < nZ; z++) {
					float cDepth = depthSingle[index];
					
					if (z < nZ-1) {
						testDepth(depthSingle, cDepth+d1, index+1);
					}
					if (y < nY-1) {
						testDepth(depthSingle, cDepth+d1, index+nZ);
					}
					
					if (y < nY-1 && z < nZ-1) {
						testDepth(depthSingle, cDepth+d2, index+nZ+1);
					}
					
					if (y < nY-1 && z > 0) {
						testDepth(depthSingle, cDepth+d2, index+nZ-1);
					}
					
					if (x < nX-1) {
						testDepth(depthSingle, cDepth+d1, index+nYZ);
					}	
					
					if (x < nX-1 && z < nZ-1) {
						testDepth(depthSingle, cDepth+d2, index+nYZ+1);
					}	
					
					if (x < nX-1 && y < nY-1 && z < nZ-1) {
						testDepth(depthSingle, cDepth+d3, index+nYZ+nZ+1);
					}	
					
					if (x < nX-1 && y < nY-1) {
						testDepth(depthSingle, cDepth+d2, index+nYZ+nZ);
					}	
					
					if (x < nX-1 && y < nY-1 && z > 0) {
						testDepth(depthSingle, cDepth+d3, index+nYZ+nZ-1);
					}	
					
					if (x < nX-1 && z > 0) {
						testDepth(depthSingle, cDepth+d2, index+nYZ-1);
					}	
					
					if (x < nX-1 && y > 0 && z > 0) {
						testDepth(depthSingle, cDepth+d3, index+nYZ-nZ-1);
					}	
					
					if (x < nX-1 && y > 0) {
						testDepth(depthSingle, cDepth+d2, index+nYZ-nZ);
					}	
					
					if (x < nX-1 && y > 0 && z < nZ-1) {
						testDepth(depthSingle, cDepth+d3, index+nYZ-nZ+1);
					}
					
					index++;
				}
			}
		}
	}
	
	/**
	 * Reverses in place; with odd length the middle element stays, e.g. length 5 swaps 0 with 4
	 * and 1 with 3.
	 */
	public static void inverse(float[] depthSingle) {
		for (int i = 0; i < depthSingle.length/2; i++) {
			float temp = depthSingle[i];
			depthSingle[i] = depthSingle[depthSingle.length-i-1];
			depthSingle[depthSingle.length-i-1] = temp;
		}
	}
	
	public static void inverse(int[] objects) {
		for (int i = 0; i < objects.length/2; i++) {
			int temp = objects[i];
			objects[i] = objects[objects.length-i-1];
			objects[objects.length-i-1] = temp;
		}
	}
	
	/**
	 * Lowers the depth at index to cDepth and copies object there only when cDepth is strictly
	 * smaller, returning whether it did.
	 */
	public static boolean testDepth(float[] objects, float[] depthSingle, float cDepth, int index, float object) {
		if (depthSingle[index] > cDepth) {
			depthSingle[index] = cDepth;
			objects[index] = object;
			return true;
		}
		
		return false;
	}
	
	public static boolean testDepth(float[] depthSingle, float cDepth, int index) {
		if (depthSingle[index] > cDepth) {
			depthSingle[index] = cDepth;
			return true;
		}
		
		return false;
	}
}
