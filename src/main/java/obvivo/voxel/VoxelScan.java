/*
 * Converts triangle meshes into regular voxel grids held in flat arrays laid out x-major, so cell
 * (x,y,z) sits at x*nY*nZ + y*nZ + z and samples the point (x1 + x*dim, y1 + y*dim, z1 + z*dim).
 * The distance methods store, per cell, the smallest distance to any triangle, and
 * scanMeshDistance resets the grid before delegating to scanMeshDistanceContinue, which can be
 * called again to merge more triangles. The binary methods cast rays along +z through each column
 * and mark cells either by toggling parity or by filling between sorted pairs of hits. Every
 * geometric test goes through TrianglePreCalc.
 */
package obvivo.voxel;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.primitives.TrianglePreCalc;

import java.util.ArrayList;
import java.util.Collections;

import processing.core.PVector;

public class VoxelScan 
{
	/**
	 * Return codes of triIntersect; only INTERSECT is tested, so any other result counts as no
	 * hit.
	 */
	final static int DISJOINT = 0;
	final static int INTERSECT = 1;
	final static int SAME_PLANE = 2;
	
	
	/**
	 * Visits every cell for every triangle, so cost is triangles times nX*nY*nZ, and result must
	 * hold at least that many cells.
	 */
	public static void scanMeshDistanceAll ( float[] xC, float[] yC, float[] zC, int[] faces,float x1, float y1, float z1, 
			int nX, int nY, int nZ, float dim, float[] result)
	{
		
		int i,i1,i2,i3,x,y,z,index;
		float cellX,cellY,cellZ,planeDist,cDist,cValue = 0;
		// 100 caps the stored distance: a cell farther than 100 from all triangles keeps 100.
		for(i=0;i<result.length;i++)
			result[i] = 100;
		for(i=0;i<faces.length;i+=3)
		{
			// i advances by 3, so it is a multiple of 100000 only at multiples of 300000, which
			// prints once per 100000 triangles.
			if(i%100000==0)
				System.out.println(i+"/"+faces.length);
			
			i1 = faces[i];
			i2 = faces[i+1];
			i3 = faces[i+2];
			
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1],yC[i1],zC[i1],xC[i2],yC[i2],zC[i2],xC[i3],yC[i3],zC[i3]);
			

			
			for(x = 0;x<nX;x++)
				for(y = 0;y<nY;y++)
					for(z = 0;z<nZ;z++)
					{
						cellX = x1 + x*dim;
						cellY = y1 + y*dim;
						cellZ = z1+ z*dim;
						planeDist = Math.abs(tri.getDistancePlane(cellX, cellY, cellZ));
						// With nY=4 and nZ=5, cell (1,2,3) maps to 20 + 10 + 3 = 33.
						index = x*nY*nZ+y*nZ+z;
						cValue = result[index];
						// The plane distance acts as a cheap filter, and the full triangle
						// distance is computed only when it could beat the stored value.
						if(planeDist < cValue)
						{
							cDist = tri.getDistance(cellX,cellY,cellZ);
							if(cDist < cValue)
							{
								result[index] = cDist;
							}
						}
					}
		}
	}
	
	/**
	 * Updates only cells inside each triangle's bounds padded by offset, keeping the minimum with
	 * what is already stored, so result must be initialised first.
	 */
	public static void scanMeshDistanceContinue ( float[] xC, float[] yC, float[] zC, int[] faces,float x1, float y1, float z1, 
			int nX, int nY, int nZ, float dim, float offset, float[] result)
	{
		
		int i,i1,i2,i3,x,y,z,cx1,cx2,cy1,cy2,cz1,cz2,index;
		float cellX,cellY,cellZ,planeDist,cDist,cValue = 0;
		float[] triBounds = new float[6];
		for(i=0;i<faces.length;i+=3)
		{
			if(i%100000==0)
				System.out.println("scanned triangles: "+i+"/"+faces.length);
			
			i1 = faces[i];
			i2 = faces[i+1];
			i3 = faces[i+2];
			
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1],yC[i1],zC[i1],xC[i2],yC[i2],zC[i2],xC[i3],yC[i3],zC[i3]);
			tri.calculateBounds(triBounds);
			triBounds[0] -= offset;
			triBounds[1] -= offset;
			triBounds[2] -= offset;
			triBounds[3] += offset;
			triBounds[4] += offset;
			triBounds[5] += offset;
			
			// Bounds become a cell range with one extra cell below and two above, clamped to the
			// grid; with x1=0, dim=1, offset=1, and x from 2.3 to 4.7, the range is cells 0 to 6.
			cx1 = (int) ((triBounds[0]-x1)/dim)-1;
			cy1 = (int) ((triBounds[1]-y1)/dim)-1;
			cz1 = (int) ((triBounds[2]-z1)/dim)-1;
			cx1 = Math.max(0, cx1);
			cy1 = Math.max(0, cy1);
			cz1 = Math.max(0, cz1);
			
			cx2 = (int) ((triBounds[3]-x1)/dim)+2;
			cy2 = (int) ((triBounds[4]-y1)/dim)+2;
			cz2 = (int) ((triBounds[5]-z1)/dim)+2;
			cx2 = Math.min(nX, cx2);
			cy2 = Math.min(nY, cy2);
			cz2 = Math.min(nZ, cz2);
			
			for(x = cx1;x<cx2;x++)
				for(y = cy1;y<cy2;y++)
					for(z = cz1;z<cz2;z++)
					{
						cellX = x1 + x*dim;
						cellY = y1 + y*dim;
						cellZ = z1+ z*dim;
						planeDist = Math.abs(tri.getDistancePlane(cellX, cellY, cellZ));
						index = x*nY*nZ+y*nZ+z;
						cValue = result[index];
						cDist = tri.getDistance(cellX,cellY,cellZ);
						result[index] = Math.min(cDist, cValue);
					}
		}
	}
	
	public static void scanMeshDistance ( float[] xC, float[] yC, float[] zC, int[] faces,float x1, float y1, float z1, 
			int nX, int nY, int nZ, float dim, float offset, float[] result)
	{
		int i;
		// nX*nY*nZ serves as the starting far value for cells that no padded triangle bound
		// reaches.
		int maxD = nX*nY*nZ;
		for(i=0;i<result.length;i++)
			result[i] =maxD;
		
		scanMeshDistanceContinue(xC, yC, zC, faces, x1, y1, z1, nX, nY, nZ, dim, offset, result);
	}
	
	/**
	 * Starts every cell at 1 and flips all cells below each ray hit, so a cell ends at 0 when an
	 * odd number of hits lie above it in its column and at 1 when the number is even.
	 */
	public static void scanMeshBinary ( Mesh mesh,float x1, float y1, float z1, 
			int nX, int nY, int nZ, float dim, int[] result)
	{
		float offset = dim;
		int i,x,y,z,cx1,cx2,cy1,cy2;
		int index,nYZ,endZ;
		nYZ = nY*nZ;
		
		for(i=0;i<result.length;i++)
			result[i] = 1;
		
		int check;
		float oX,oY;
		float[] triBounds = new float[6];
		float[] intersection = new float[3];
		
		// Rays start one cell below the grid so hits at the bottom layer are still found.
		float zStart = z1-dim;
		for(i=0;i<mesh.faces.size();i++)
		{
			if(i%100000==0)
				System.out.println("scanned triangles: "+i+"/"+mesh.faces.size());
			
			Face f = mesh.faces.get(i);
			// A face with n vertices is split into n-2 triangles fanned from vertex 0.
			for(int k=1;k<f.getNumVertices()-1;k++)
			{
				PVector p0 = f.getVertex(0);
				PVector p1 = f.getVertex(k);
				PVector p2 = f.getVertex(k+1);
			
				TrianglePreCalc tri = new TrianglePreCalc(p0.x,p0.y,p0.z,p1.x,p1.y,p1.z,p2.x,p2.y,p2.z);
				tri.calculateBounds(triBounds);
				triBounds[0] -= offset;
				triBounds[1] -= offset;
				triBounds[2] -= offset;
				triBounds[3] += offset;
				triBounds[4] += offset;
				triBounds[5] += offset;
			
				cx1 = (int)((triBounds[0]-x1)/dim)-1;
				cy1 = (int)((triBounds[1]-y1)/dim)-1;
				cx1 = Math.max(0, cx1);
				cy1 = Math.max(0, cy1);
			
				cx2 = (int)((triBounds[3]-x1)/dim)+2;
				cy2 = (int)((triBounds[4]-y1)/dim)+2;
				cx2 = Math.min(nX, cx2);
				cy2 = Math.min(nY, cy2);
			
				// cast a ray in +z per column and toggle all cells below each hit
				for(x = cx1;x<cx2;x++)
					for(y = cy1;y<cy2;y++)
					{
						oX = x1 + x*dim;
						oY = y1 + y*dim;
					
						check = tri.triIntersect(oX, oY, zStart, 0, 0, 1, intersection);
						if(check == INTERSECT)
						{
							// With z1=0, dim=0.5, and a hit at z=1.7, endZ = (int)3.4 = 3, so
							// cells 0, 1 and 2 are toggled; a hit below z1 gives endZ of zero or
							// less and toggles nothing.
							endZ = Math.min(nZ, (int) ((intersection[2] - z1)/dim));
							for(z=0;z<endZ;z++)
							{
								index = x*nYZ+y*nZ+z;
								if(result[index] ==0)
									result[index] = 1;
								else
									result[index] = 0;
							}
						}
					}
			}
		}
			
	}
	
	/**
	 * Applies the same parity toggling to an indexed triangle list, writing 1 or 0 into a float
	 * grid.
	 */
	public static void scanMeshBinary2 ( float[] xC, float[] yC, float[] zC, int[] faces,float x1, float y1, float z1, 
				int nX, int nY, int nZ, float dim, float[] result)
		{
			float offset = dim;
			int i,i1,i2,i3,x,y,z,cx1,cx2,cy1,cy2;
			int index,nYZ,endZ;
			nYZ = nY*nZ;
			
			for(i=0;i<result.length;i++)
				result[i] = 1;
			
			int check;
			float oX,oY;
			float[] triBounds = new float[6];
			float[] intersection = new float[3];
			
			float zStart = z1-dim;
			for(i=0;i<faces.length;i+=3)
			{
				if(i%100000==0)
					System.out.println("scanned triangles: "+i+"/"+faces.length);
				
				i1 = faces[i];
				i2 = faces[i+1];
				i3 = faces[i+2];
				
				TrianglePreCalc tri = new TrianglePreCalc(xC[i1],yC[i1],zC[i1],xC[i2],yC[i2],zC[i2],xC[i3],yC[i3],zC[i3]);
				tri.calculateBounds(triBounds);
				triBounds[0] -= offset;
				triBounds[1] -= offset;
				triBounds[2] -= offset;
				triBounds[3] += offset;
				triBounds[4] += offset;
				triBounds[5] += offset;
				
				cx1 = (int)((triBounds[0]-x1)/dim)-1;
				cy1 = (int)((triBounds[1]-y1)/dim)-1;
				cx1 = Math.max(0, cx1);
				cy1 = Math.max(0, cy1);
				
				cx2 = (int)((triBounds[3]-x1)/dim)+2;
				cy2 = (int)((triBounds[4]-y1)/dim)+2;
				cx2 = Math.min(nX, cx2);
				cy2 = Math.min(nY, cy2);
				
				for(x = cx1;x<cx2;x++)
					for(y = cy1;y<cy2;y++)
					{
						oX = x1 + x*dim;
						oY = y1 + y*dim;
							
						check = tri.triIntersect(oX, oY, zStart, 0, 0, 1, intersection);
						if(check == INTERSECT)
						{
							endZ = Math.min(nZ, (int) ((intersection[2] - z1)/dim));
							for(z=0;z<endZ;z++)
							{
									index = x*nYZ+y*nZ+z;
									if(result[index] ==0)
										result[index] = 1;
									else
										result[index] = 0;
							}
						}
	
					}
			}
				
		}
	
	/**
	 * Never clears result; it only writes 1.0f into filled cells, and it returns one point for
	 * each ray hit found.
	 */
	public static ArrayList<PVector> scanMeshBinary ( float[] xC, float[] yC, float[] zC, int[] faces,float x1, float y1, float z1, 
			int nX, int nY, int nZ, float dim, float[] result)
	{
		ArrayList<PVector> intersectors = new ArrayList<PVector>();
		
		int i1,i2,i3;
		int zStart,zEnd;
		float oX,oY,oZ;
		float[] intersection = new float[3];
		ArrayList<Float> intersections = new  ArrayList<Float>();
		int startI;
		for(int x = 0;x<nX;x++)
			for(int y = 0;y<nY;y++)
			{
				intersections.clear();
				oX = x*dim+x1;
				oY = y*dim+y1;
				oZ = z1;
				// Every triangle is tested against every column without bounds culling, so cost is
				// nX*nY times the triangle count.
				for(int i=0;i<faces.length;i+=3)
				{
					i1 = faces[i];
					i2 = faces[i+1];
					i3 = faces[i+2];
					int check = TrianglePreCalc.triIntersect(oX, oY, oZ,
							0, 0, 1, 
							xC[i1],yC[i1],zC[i1],xC[i2],yC[i2],zC[i2],xC[i3],yC[i3],zC[i3],
							intersection);
					if(check == INTERSECT)
					{
						intersections.add(intersection[2]);
						intersectors.add(new PVector(oX,oY,intersection[2]));
					}
				}
				Collections.sort(intersections);
				// fill the cells between successive pairs of hits
				startI = (intersections.size() % 2 == 0) ? 0 : 1;
				for(int i = startI; i < intersections.size()-1; i+=2)
				{
					zStart = (int) ((intersections.get(i) - z1)/dim);
					zEnd = Math.min(nZ, (int) ((intersections.get(i+1) - z1)/dim));
					for(int cZ = zStart; cZ < zEnd; cZ++)
					{
						int index = x*nY*nZ+y*nZ+cZ;
						result[index] = 1.0f;
					}
				}
			}
		return intersectors;	
	}
	
	
}
