/*
 * Flood fills over a 3D scalar grid stored as a flat float array, indexed x*nY*nZ + y*nZ + z,
 * marking each reached cell in place by negating its value, so the sign of each value is the only
 * record of what was reached. reachedMin grows from one seed into face neighbours whose value does
 * not exceed the current cell's. reached grows from one seed through face neighbours above an iso
 * level. reachedStep grows one layer from every cell that is already negative, so it can follow
 * reached or hand-marked seeds. Each method keeps a breadth-first queue in a scratch int array the
 * size of the grid.
 */
package obvivo.voxel;

public class VoxelReached
{
	public static void reachedMin(float[] values,int nX, int nY, int nZ, int startIndex)
	{
		// Queue of cells in the order reached: the current layer is indices[startI..endI) and the
		// next layer is appended from endI. A cell is queued only while positive and is negated at
		// once, so with a positive seed each cell enters at most once and values.length slots
		// suffice.
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		
		int startI = 0;
		int endI = 1;
		int i, cellIndex,x,y,z;
		int nb;
		int nNew = 0;
		indices[startI] = startIndex;
		float value;
		// The seed is marked whatever its value, unlike in reached.
		values[startIndex] *= -1.0f;
		nNew++;
		
		while(nNew > 0)
		{
			nNew = 0;
			for (i = startI; i < endI; i++) 
			{
				cellIndex = indices[i];
				// Decodes the flat index; with nY=4, nZ=5 (nYZ=20), index 47 gives x=2,
				// y=(47/5)%4=1, z=2, since 2*20+1*5+2=47.
				x = cellIndex / nYZ;
				y = (cellIndex/nZ)%nY;
				z = cellIndex%nZ;
				// Absolute value because the current cell was negated when queued. A neighbour is
				// taken only if still positive and not higher, so the fill follows non-increasing
				// paths from the seed and crosses plateaus of equal values.
				value = Math.abs(values[cellIndex]);
				if(x>0)
				{
					nb = cellIndex-nYZ;
					if(values[nb]>0 && values[nb] <= value)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(x<nXLimit)
				{
					nb = cellIndex+nYZ;
					if(values[nb] > 0 && values[nb] <= value )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(y>0)
				{
					nb = cellIndex-nZ;
					if(values[nb] > 0 && values[nb] <= value )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(y<nYLimit)
				{
					nb = cellIndex+nZ;
					if(values[nb] > 0 && values[nb] <= value )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(z>0)
				{
					nb = cellIndex-1;
					if( values[nb] > 0 && values[nb] <= value )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *=  -1.0f;
						nNew++;
					}
				}
				if(z<nZLimit)
				{
					nb = cellIndex+1;
					if(values[nb] > 0 && values[nb] <= value)
					{
	  					indices[endI+ nNew] = nb;
						values[nb] *=  -1.0f;
						nNew++;
					}
				}
			}
			// Moves on to the layer just appended; the loop ends after a pass that adds nothing.
			startI = endI;
			endI += nNew;
		}
	}

	
	public static void reached(float[] values,int nX, int nY, int nZ, int startIndex, float iso)
	{
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		
		int startI = 0;
		int endI = 1;
		int i, cellIndex,x,y,z;
		int nb;
		int nNew = 0;
		// A seed at or below iso leaves nNew at zero, so the loop is skipped and no value changes.
		if(values[startIndex] > iso)
		{
			indices[startI] = startIndex;
			values[startIndex] *= -1.0f;
			nNew++;
		}
		
		while(nNew > 0)
		{
			nNew = 0;
			for (i = startI; i < endI; i++) 
			{
				cellIndex = indices[i];
				x = cellIndex / nYZ;
				y = (cellIndex/nZ)%nY;
				z = cellIndex%nZ;
				
				if(x>0)
				{
					nb = cellIndex-nYZ;
					// With iso at zero or above, a negated value no longer passes this test, so
					// each cell is queued at most once.
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(x<nXLimit)
				{
					nb = cellIndex+nYZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(y>0)
				{
					nb = cellIndex-nZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(y<nYLimit)
				{
					nb = cellIndex+nZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(z>0)
				{
					nb = cellIndex-1;
					if( values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *=  -1.0f;
						nNew++;
					}
				}
				if(z<nZLimit)
				{
					nb = cellIndex+1;
					if(values[nb] > iso)
					{
	  					indices[endI+ nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
			}
			
			startI = endI;
			endI += nNew;
			
		}
	}
	
	
	// single growth step from all cells already marked as reached (negative values)
	public static int reachedStep(float[] values,int nX, int nY, int nZ, float iso) 
	{
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		int startI = 0;
		int endI = 0;
		
		int i, cellIndex,x,y,z;
		int nb;
		int nNew = 0;
		// Every negative cell seeds the pass, including cells that were negative before any fill
		// ran.
		for(i=0;i< values.length;i++)
		{
			if(values[i] < 0)
			{
				indices[endI] = i;
				endI++;
			}
		}
		
			// Only one layer grows: cells found here are appended but not expanded, so they spread
			// only on the next call.
			nNew = 0;
			for (i = startI; i < endI; i++) 
			{
				cellIndex = indices[i];
				x = cellIndex / nYZ;
				y = (cellIndex/nZ)%nY;
				z = cellIndex%nZ;
				
				if(x>0)
				{
					nb = cellIndex-nYZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(x<nXLimit)
				{
					nb = cellIndex+nYZ;
					if(values[nb] > iso )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(y>0)
				{
					nb = cellIndex-nZ;
					if(values[nb] > iso )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(y<nYLimit)
				{
					nb = cellIndex+nZ;
					if(values[nb] > iso )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if(z>0)
				{
					nb = cellIndex-1;
					if( values[nb] > iso )
					{
	  					indices[endI + nNew] = nb;
						values[nb] *=  -1.0f;
						nNew++;
					}
				}
				if(z<nZLimit)
				{
					nb = cellIndex+1;
					if(values[nb] > iso)
					{
	  					indices[endI+ nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				
				
				// Besides the six face neighbours, this step also takes the four diagonal
				// neighbours in the x-y plane at the same z.
				if(x>0 && y >0 )
				{
					nb = cellIndex-nYZ-nZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
				if(x>0 && y < nYLimit )
				{
					nb = cellIndex-nYZ+nZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
				if(x<nXLimit && y < nYLimit )
				{
					nb = cellIndex+nYZ+nZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
				if(x<nXLimit && y > 0 )
				{
					nb = cellIndex+nYZ-nZ;
					if(values[nb] > iso)
					{
	  					indices[endI + nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
					
				
			}
			startI = endI;
			endI += nNew;
			// Returns how many cells this step newly marked; zero means no cell next to the
			// reached set is above iso.
			return nNew;
	}	
}
