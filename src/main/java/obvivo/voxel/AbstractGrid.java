/*
 * Converts between flat indices, integer cell coordinates and world positions for an nX by nY by
 * nZ grid of cubes of size dim starting at (x1, y1, z1). Subclasses set the counts and must call
 * update before indexing, because nYZ and n stay zero until then and getX would divide by zero.
 */
package obvivo.voxel;

import obvivo.primitives.Box;

public abstract class AbstractGrid {

	public int nX;

	public int nY;

	public int nZ;

	public int nYZ;

	public int n;
	
	public float x1 = 0;
	
	public float y1 = 0;
	
	public float z1 = 0;
	
	public float dim = 1;

	public float d1 = dim;
	
	public float d2 = (float) Math.sqrt(2);
	
	public float d3 = (float) Math.sqrt(3);


	public void update() {
		nYZ = nY * nZ;
		n = nX * nY * nZ;
	}

	public int getIndex(int x, int y, int z) {
		// x varies slowest and z fastest: with nY=3 and nZ=4, cell (1,2,3) maps to 12+8+3=23.
		return x * nYZ + y * nZ + z;
	}

	public int getX(int index) {
		return index / nYZ;
	}

	public int getY(int index) {
		// For index 23: 23/4=5, then 5%3=2.
		return (index / nZ) % nY;

	}

	public int getZ(int index) {
		return index % nZ;
	}

	public float getXFloat(int x) {
		return x1 + x * dim;
	}

	public float getYFloat(int y) {
		return y1 + y * dim;
	}

	public float getZFloat(int z) {
		return z1 + z * dim;
	}

	public int getXInt(float x) {
		// The cast truncates toward zero, so points slightly below x1 also land in cell 0.
		return  (int)((x-x1) / dim);
	}

	public int getYInt(float y) {
		return (int)((y - y1) / dim);
	}

	public int getZInt(float z) {
		return (int)((z - z1) / dim);
	}
	
	
	
	//bounds
	public float x1(){
		return x1;
	}
	
	public float y1(){
		return y1;
	}
	
	public float z1(){
		return z1;
	}

	public float x2(){
		return x1 + nX * dim;
	}

	public float y2(){
		return y1 + nY * dim;
	}

	public float z2(){
		return z1 + nZ * dim;
	}
	
	public float cX(){
		return  (x1() + x2()) * .5f;
	}

	public float cY(){
		return  (y1() + y2()) * .5f;
	}
	
	public float cZ(){
		return  (z1() + z2()) * .5f;
	}
	
	public Box getBounds3D(){
		return new Box (x1, y1, z1, x1 + dim * nX, y1 + dim * nY, z1 + dim * nZ); 
	}
	
	
	/**
	 * 
	 * MAP FUNCTION
	 */
	public static float map(float value, float istart, float istop,
			float ostart, float ostop) {
		// Equal input bounds would divide by zero, so ostart is returned instead.
		if (istart == istop) {
			return ostart;
		}
		return (ostop - ostart) * (value - istart) / (istop - istart) + ostart;
	}

}
