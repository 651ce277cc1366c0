/*
 * Applies a separable Gaussian blur in place to a 3D float grid stored flat with z varying
 * fastest. One kernel of 2*radius+1 weights is built, then used along x into temp, along y back
 * into values, and along z into temp, which is finally copied to values.
 */
package obvivo.voxel;

public class VoxelBlur {
	
	public static void blur(VoxelSpace grid, int radius) {
		blur(grid.values, grid.nX, grid.nY, grid.nZ, radius);
	}
	
	public static void blur(float[] values, int nX, int nY, int nZ, int radius) {
		if (radius == 0) return; // nothing to blur
		int nYZ = nY*nZ;
		
		// The kernel ends at three sigma; radius 3 gives sigma 1 and seven weights.
		float sigma = ((float) radius)/3;
		
		int kernelSize = 1+radius*2;
		float[] kernel = new float[kernelSize];
		// This scale cancels out, because each output is divided by the sum of the weights it
		// used.
		float factor = (float) (1/sigma*Math.sqrt(2*Math.PI));
		float sigmaSqr = sigma*sigma*2;
		
		int i;
		for (i = 0; i < kernelSize; i++) {
			int distance = radius-i; 
			kernel[i] = (float) (factor*Math.exp(-distance*distance/sigmaSqr));
		}
		
		//new array for intermediate step
		float[] temp = new float[values.length];
		
		//filter x axis
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				for (int z = 0; z < nZ; z++) {
					float sumV = 0;
					float sumKernel = 0;
					
					for (i = 0; i < kernel.length; i++) {
						int cX = x+i-radius;
						// Taps outside the grid are skipped and left out of sumKernel, so edge
						// voxels are renormalized rather than darkened.
						if (cX >= 0 && cX < nX) {
							int index = getIndex(cX, y, z, nYZ, nZ);
							
							sumKernel += kernel[i];
							sumV += values[index]*kernel[i];
						}
					}
					temp[getIndex(x, y, z, nYZ, nZ)] = sumV/sumKernel;
				}
			}
		}
		
		//filter y axis
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				for (int z = 0; z < nZ; z++) {
					float sumV = 0;
					float sumKernel = 0;
					
					for (i = 0; i < kernel.length; i++) {
						int cY = y+i-radius;
						if (cY >= 0 && cY < nY) {
							int index = getIndex(x, cY, z, nYZ, nZ);
							
							sumKernel += kernel[i];
							sumV += temp[index]*kernel[i];
						}
					}
					// Writing into values is possible here because this pass reads only temp.
					values[getIndex(x, y, z, nYZ, nZ)] = sumV/sumKernel;
				}
			}
		}
		
		//filter z axis
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				for (int z = 0; z < nZ; z++) {
					float sumV = 0;
					float sumKernel = 0;
					
					for (i = 0; i < kernel.length; i++) {
						int cZ = z+i-radius;
						if (cZ >= 0 && cZ < nZ) {
							int index = getIndex(x, y, cZ, nYZ, nZ);
							
							sumKernel += kernel[i];
							sumV += values[index]*kernel[i];
						}
					}
					temp[getIndex(x, y, z, nYZ, nZ)] = sumV/sumKernel;
				}
			}
		}
		
		//copy the result back into the caller's array
		System.arraycopy(temp, 0, values, 0, values.length);
	}

	public static int getIndex(int x, int y, int z, int nYZ, int nZ) {
		// For example, nY=4, nZ=5 and (1,2,3) give 20+10+3=33.
		return x*nYZ+y*nZ+z;
	}
}
