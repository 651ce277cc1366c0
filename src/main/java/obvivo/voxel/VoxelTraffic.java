/*
 * Computes 2D traffic quantities on a voxel grid in which negative values mark blocked cells. It
 * builds wavefront distance maps from the zero-valued cells over the eight x-y neighbours, steps
 * greedily or at random down such a map, averages distances into a per-cell centrality, and grows
 * a negative-marked region one step at a time. getNb2Dof8 fixes the neighbour order that the
 * distance, descent and centrality code share, and getCost2D prices each of its directions.
 * distance2D overwrites values in place, so centrality resets the map before every run.
 */
package obvivo.voxel;

import java.util.Random;

public class VoxelTraffic extends VoxelSpace {
	public VoxelTraffic(float[] values, int nX, int nY, int nZ) {
		super(values, nX, nY, nZ);
		
		
		
	}
	
	public VoxelTraffic(int nX, int nY, int nZ){
		super(nX,nY,nZ);
	}
	
	/**
	 * Even directions from getNb2Dof8 are the axis steps and cost d1; odd directions are the
	 * diagonals and cost d2.
	 */
	public float getCost2D(int dir){
		if (dir%2 == 0){
			return this.d1;
		}
		else{
			return this.d2;
		}
	}
	
	/**
	 * Seeds a fresh Random from Math.random with one of 1000 possible seeds, so repeated calls
	 * can't be reproduced.
	 */
	public int getCloserNb2D(int index, float prob){
		
		return getCloserNb2D(index, new Random((int)(Math.random() * 1000)), prob);
	}
	
	//With probability prob a random valid neighbour, otherwise the closest one
	public int getCloserNb2D(int index, Random seed, float prob){
		int x = getX(index);
		int y = getY(index);
		int z = getZ(index);
		
		// With chance prob, tries up to 20 random directions for an in-grid neighbour with a
		// non-negative value. If every try fails, it falls back to the closest neighbour, which
		// may still be -1.
		if (seed.nextFloat() < prob){
			int cNb = -1;
			int nTries = 0;


			while(!(cNb >= 0 && values[cNb]>=0) && nTries < 20) {
				cNb = getNb2Dof8(x, y, z, (int)(seed.nextFloat()*8));
				++nTries;
			}
			if (!(cNb >= 0 && values[cNb]>=0)) return getCloserNb2D(index);
			return cNb;
		}
		else{
			return getCloserNb2D(index);
		}
		
	}
	
	/**
	 * Picks the neighbour with the smallest non-negative value, scanning directions 0 to 7. The
	 * strict comparison keeps the first one on a tie. It returns -1 when no neighbour is open or
	 * every open value is at least 1E07.
	 */
	public int getCloserNb2D(int index){
		
		int x = getX(index);
		int y = getY(index);
		int z = getZ(index);
		
		float cD = 1E07F;
		int cNb = -1;
		
		for(int i = 0; i < 8; ++i){
			int nb = getNb2Dof8(x, y, z, i);
			
			if (nb >= 0 && values[nb] < cD && values[nb]>=0){
				cD = values[nb];
				cNb = nb;
			}
			
		}
		
		return cNb;
	}
	
	/**
	 * Steps in the x-y plane with z fixed. Dir 0 is +x, and each following dir turns 45 degrees,
	 * passing +y at 2, -x at 4 and -y at 6. Returns -1 for a step off the grid or a dir outside 0
	 * to 7.
	 */
	public int getNb2Dof8(int x, int y, int z, int dir){
		if(dir == 0){
			if(x >= nX-1)return -1;
			return getIndex(x+1, y, z);
		}
		else if(dir == 1){
			if(x >= nX-1 || y >= nY-1)return -1;
			return getIndex(x+1, y+1, z);
		}
		else if(dir == 2){
			if(y >= nY-1) return -1;
			return getIndex(x, y+1, z);
		}
		else if(dir == 3){
			if(x<=0 || y >= nY-1)return -1;
			return getIndex(x-1, y+1, z);
		}
		else if(dir == 4){
			if(x<=0)return -1;
			return getIndex(x-1, y, z);	
		}
		else if(dir == 5){
			if(x<=0 || y<=0)return-1;
			return getIndex(x-1, y-1, z);
		}
		else if(dir == 6){
			if(y<=0)return -1;
			return getIndex(x, y-1, z);
		}	
		else if(dir == 7){
			if(x>=nX-1 || y<=0)return -1;
			return getIndex(x+1, y-1, z);
		}
		return -1;
		
	}
	
	/**
	 * For each open cell (value >= 0), resets every open cell to 1E06, makes this cell the only
	 * zero source and runs distance2D. It then averages the distances over all open cells, itself
	 * included, and unreachable cells add 1E06 each. Blocked cells get 0. Example: three open
	 * cells in an x row with the source in the middle give d1, 0, d1, so the result is 2*d1/3.
	 * Afterwards values holds the distances from the last run.
	 */
	public float[] centrality(){
		float centrality[] = new float[values.length];
		for(int i= 0; i < values.length; ++i){
			if(values[i] >= 0){
				int sumTargets = 0;
				for(int ii= 0; ii < values.length; ++ii){
					if(values[ii] >= 0){
						++sumTargets;
						values[ii] = 1E06F;	
					}
				}
				values[i] = 0;
				distance2D();
				
				for(int ii= 0; ii < values.length; ++ii){
					if(values[ii] >= 0){
						centrality[i]+=values[ii];
					}
				}
				
				centrality[i]/= sumTargets;
			}
			
		}
		
		return centrality;
	}
	
	//Calculates a distance map to the cells with value 0
	public void distance2D(){
		
		// the cells of a pass, then those they improved, each queued once
		int indices[] = new int[values.length * 2];
		// queued keeps a cell from entering the same pass twice, so each pass adds at most
		// values.length cells. The doubled indices array therefore always fits the current
		// frontier plus the next one.
		boolean queued[] = new boolean[values.length];
		int nNew = 0;
		
		for(int i = 0; i < values.length; ++i){
			if(values[i] == 0){
				indices[nNew] = i;
				++nNew;
			}
		}
		
		int endI = nNew;
		
		// Relaxes pass by pass until no cell improves. A negative cell is never larger than a
		// candidate distance, so it stays unchanged and acts as a wall.
		while(nNew > 0){
			nNew = 0;
			for(int i= 0; i < endI; ++i){
				int cellIndex = indices[i];
				int x = getX(cellIndex);
				int y = getY(cellIndex);
				int z = getZ(cellIndex);

				for(int j=0; j < 8; ++j){
					int nbIndex = getNb2Dof8(x, y, z, j);
					float cost = getCost2D(j);
				
					if(nbIndex >= 0 && values[nbIndex] > values[cellIndex] + cost){
						values[nbIndex] = values[cellIndex] + cost;
						if(!queued[nbIndex]){
							queued[nbIndex] = true;
							indices[endI + nNew] = nbIndex;
							++nNew;
						}
					}
				}
				
				
			}
			//Copies the new cells back to the start
			for(int i=endI; i < endI + nNew; i++){
				// Clearing the flag lets a cell be queued again if a later pass finds a shorter
				// route to it.
				queued[indices[i]] = false;
				indices[i - endI] = indices[i];
			}
			
			endI = nNew;
		}
		
	}
	
/**
 * Runs the same wavefront as distance2D, but each step's direction cost is multiplied by costs at
 * the cell being left, so costs needs one weight per cell.
 */
public void distance2D(float[] costs){
    	
    	int indices[] = new int[values.length * 2];
    	boolean queued[] = new boolean[values.length];
    	int nNew = 0;
    	
    	for(int i = 0; i < values.length; ++i){
    		if(values[i] == 0){
    			indices[nNew] = i;
    			++nNew;
    		}
    	}
    	
    	int endI = nNew;
    	
    	while(nNew > 0){
    		nNew = 0;
    		for(int i= 0; i < endI; ++i){
    			int cellIndex = indices[i];
    			int x = getX(cellIndex);
    			int y = getY(cellIndex);
    			int z = getZ(cellIndex);

    			for(int j=0; j < 8; ++j){
    				int nbIndex = getNb2Dof8(x, y, z, j);
    				float cost = getCost2D(j);
    			
    				if(nbIndex >= 0){
	    				float nextCost = values[cellIndex] + cost*costs[cellIndex];
	    				if( values[nbIndex] > nextCost){
	    					values[nbIndex] = nextCost;
	    					if(!queued[nbIndex]){
	    						queued[nbIndex] = true;
	    						indices[endI + nNew] = nbIndex;
	    						++nNew;
	    					}
	    				}
    				}
    			}
    			
    			
    		}
    		//Copies the new cells back to the start
    		for(int i=endI; i < endI + nNew; i++){
    			queued[indices[i]] = false;
    			indices[i - endI] = indices[i];
    		}
    		
    		endI = nNew;
    	}
    	
    	
    	
    	
    }

	/**
	 * Grows the region of negative cells by one ring and returns how many cells it added. Each
	 * neighbour above iso is negated and counted, checking the six axis steps and the four x-y
	 * diagonals. Cells flipped here are appended past endI and are only expanded on the next call.
	 */
	public static int reachedStep(float[] values, int nX, int nY, int nZ, float iso){
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		
		int startI = 0;
		int endI = 0;
		
		int nNew = 0;
		
		//Add existing points to the queue
		for(int i=0; i < values.length; ++i){
			if(values[i] < 0){
				indices[endI]= i;
				++endI;
			}
		}
		nNew = 0;
		for(int i= startI; i < endI; ++i){
			int cellIndex = indices[i];
			// Decodes the index as x*nY*nZ + y*nZ + z. With nY=4 and nZ=3, index 17 gives x=1,
			// y=1, z=2.
			int x = cellIndex/nYZ;
    		int y = (cellIndex / nZ) % nY;
    		int z = cellIndex % nZ;
    		
    		//West 1
    		if(x > 0 ){
    			int nb =  cellIndex - nYZ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		// Negating marks the cell as reached. With a non-negative iso it then fails
            		// the > iso test, so it is never added twice.
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//East 2
    		if(x < nXLimit){
    			int nb =  cellIndex  + nYZ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//north 3
    		if(y > 0){
    			int nb =  cellIndex  - nZ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//South 4
    		if( y < nYLimit){
    			int nb =  cellIndex  + nZ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//up 5
    		if(z > 0){
    			int nb =  cellIndex - 1;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//down 6
    		if(z < nZLimit){
    			int nb =  cellIndex  + 1;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		
    		//Diagonals
    		//NW 7
    		if(x > 0 && y > 0){
    			int nb =  cellIndex - nYZ - nZ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//SW 8
    		if(x > 0 &&  y <nYLimit){
    			int nb =  cellIndex - nYZ +nZ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//SE 9
    		if( x < nXLimit &&  y <nYLimit){
    			int nb =  cellIndex + nYZ + nZ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		}
    		//NE 10
    		if(x < nXLimit && y > 0){
    			int nb =  cellIndex + nYZ - nZ ;
    			if(values[nb] > iso) {
            		indices[endI + nNew] = nb;
            		values[nb] *=-1;
            		++nNew;
            	}
    		} 		
    		
		}
		
		startI = endI;
		endI += nNew;
		
		
		
		return nNew;
	}
	
}
