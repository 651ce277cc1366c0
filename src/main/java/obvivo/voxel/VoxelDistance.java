/*
 * Builds a distance field in a VoxelSpace by lowering each cell to its distance from added
 * segments and triangles, so later geometry only ever reduces stored values. Except in
 * scanMeshDistanceAll, each primitive is bounded by a box grown by a limit, turned into a clipped
 * cell range padded by a cell on each side, and only cells in range are tested. For triangles a
 * plane distance screens cells before the full triangle distance is computed. Cells must start
 * with large values, since nothing here raises them.
 */
package obvivo.voxel;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.primitives.Box;
import obvivo.primitives.Line;
import obvivo.primitives.TrianglePreCalc;

public class VoxelDistance {
	public VoxelSpace grid;
	
	public VoxelDistance(VoxelSpace grid) {
		this.grid = grid;
	}
	
	/**
	 * Segment coordinates are compared directly with integer cell indices, so they are expected in
	 * cell units. Every cell in the padded box is lowered with no further limit check; e.g. x from
	 * 3.5 to 5 with limit 2 gives box 1.5..7, so x cells 0 through 8.
	 */
	public void addSegment(float x1, float y1, float z1, float x2, float y2, float z2, float limit) {
		Box b3d = new Box();
		b3d.addPoint(x1, y1, z1);
		b3d.addPoint(x2, y2, z2);
		b3d.offset(limit);
		
		Line line = new Line(x1, y1, z1, x2, y2, z2);
		
		float d;
		
		int ix1 = (int) Math.max(0,b3d.x1-1);
		int iy1 = (int) Math.max(0,b3d.y1-1);
		int iz1 = (int) Math.max(0,b3d.z1-1);
		int ix2 = (int) Math.min(grid.nX,b3d.x2+2);
		int iy2 = (int) Math.min(grid.nY,b3d.y2+2);
		int iz2 = (int) Math.min(grid.nZ,b3d.z2+2);
		
		for (int x = ix1; x < ix2; x++) {
			for (int y = iy1; y < iy2; y++) {
				for (int z = iz1; z < iz2; z++) {
					d = line.distToSeg(x, y, z);
					if (d < grid.get(x, y, z)) {
						grid.set(x, y, z, d);
					}
				}
			}
		}
	}
	
	/**
	 * Allocates its own bounds buffer for a single triangle.
	 */
	public void addTriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float limit) {
		TrianglePreCalc tri = new TrianglePreCalc(x1, y1, z1, x2, y2, z2, x3, y3, z3);
		float[] bds = new float[6];
		addTriangle(tri, bds, limit);
	}
	
	/**
	 * bds is a six-element scratch buffer filled with min x, y, z then max x, y, z, which lets
	 * callers reuse one array across triangles.
	 */
	public void addTriangle(TrianglePreCalc tri, float[] bds, float limit) {
		tri.calculateBounds(bds);
		
		float oldvalue;
		
		bds[0] -= limit; bds[1] -= limit; bds[2] -= limit;
		bds[3] += limit; bds[4] += limit; bds[5] += limit;			
		
		// Bounds become cell indices; the low end is padded by one cell and the exclusive high end
		// by two.
		int ix1 = Math.max(0,grid.getXInt(bds[0])-1);
		int iy1 = Math.max(0,grid.getYInt(bds[1])-1);
		int iz1 = Math.max(0,grid.getZInt(bds[2])-1);
		int ix2 = Math.min(grid.nX,grid.getXInt(bds[3])+2);
		int iy2 = Math.min(grid.nY,grid.getYInt(bds[4])+2);
		int iz2 = Math.min(grid.nZ,grid.getZInt(bds[5])+2);
		
		float pX, pY, pZ;
		
		for (int x = ix1; x < ix2; x++) {
			for (int y = iy1; y < iy2; y++) {
				for (int z = iz1; z < iz2; z++) {
					oldvalue = grid.get(x, y, z);
					
					pX = grid.getXFloat(x);
					pY = grid.getYFloat(y);
					pZ = grid.getZFloat(z);
					
					// The full triangle distance is computed only when the plane distance is under
					// both the stored value and limit, so cells farther than limit from the plane
					// are left untouched.
					float planeD = Math.abs(tri.getDistancePlane(pX, pY, pZ));
					
					if (planeD < oldvalue && planeD < limit) {
						float triD = tri.getDistance(pX, pY, pZ);
						
						if (triD < oldvalue) {
							grid.set(x, y, z, triD);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Splits each face into a fan of triangles (vertex 0, k, k+1), so an n-vertex face gives n-2,
	 * and tests each against every cell with no bounding box. Cell positions are origin plus index
	 * times dim.
	 */
	public void scanMeshDistanceAll(Mesh mesh) {
		float cValue = 0;

		for (int i = 0; i < mesh.getNumFaces(); i++) {
			if (i%1000 == 0) {
				System.out.println(i+"/"+mesh.getNumFaces());
			}
			
			Face f = mesh.faces.get(i);
			
			for (int k = 1; k < f.getNumVertices() - 1; k++) {
				TrianglePreCalc tri = new TrianglePreCalc(f.getVertex(0), f.getVertex(k), f.getVertex(k + 1));
			
				for (int x = 0; x < grid.nX; x++) {
					for (int y = 0; y < grid.nY; y++) {
						for (int z = 0; z < grid.nZ; z++) {
						
							float cellX = grid.x1+x*grid.dim;
							float cellY = grid.y1+y*grid.dim;
							float cellZ = grid.z1+z*grid.dim;
	
							float planeDist = Math.abs(tri.getDistancePlane(cellX,cellY,cellZ));
	
							int index = grid.getIndex(x, y, z);
	
							cValue = grid.values[index];
						
							if (planeDist < cValue) {
								float cDist = tri.getDistance(cellX, cellY, cellZ);
	
								if (cDist < cValue) {
									grid.values[index]= cDist;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each face gives triangle 0-1-2, and a four-vertex face also 2-3-0, which together cover the
	 * quad; one bounds buffer is shared by every addTriangle call.
	 */
	public void scanMeshDistanceContinue(Mesh mesh, float offset) {
		int nFaces = mesh.faces.size();
	
		float[] bds = new float[6];
	
		for (int i = 0; i < nFaces; i++) {
			if (i%100000 == 0) {
				System.out.println("scanned triangles: "+i+"/"+nFaces);
			}
			
			Face f = mesh.faces.get(i);
			
			TrianglePreCalc tri = new TrianglePreCalc(f.getVertex(0), f.getVertex(1), f.getVertex(2));
	
			addTriangle(tri, bds, offset);
			
			if (f.getNumVertices() == 4) {
				tri = new TrianglePreCalc(f.getVertex(2), f.getVertex(3), f.getVertex(0));
				
				addTriangle(tri, bds, offset);
			}
		}
	}

	/**
	 * Vertex coordinates are split by axis, faces holds three vertex indices per triangle, and
	 * result is the flat grid indexed x*nY*nZ+y*nZ+z with origin (x1,y1,z1) and cell size dim.
	 * faces.length must be a multiple of 3.
	 */
	public static void scanMeshDistanceContinue(float[] xC, float[] yC, float[] zC, int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ, float dim, float offset, float[] result) {
		float cValue = 0;

		float[] triBounds = new float[6];
	
		int cx1, cy1, cz1, cx2, cy2, cz2;
	
		for (int i = 0; i < faces.length; i+=3) {
			// i counts array entries, three per triangle, so progress prints when i is a multiple
			// of 3,000,000.
			if (i%1000000 == 0) {
				System.out.println("scanned triangles: "+i+"/"+faces.length);
			}
			
			int firstVertex = faces[i];
			int secondVertex = faces[i+1];
			int thirdVertex = faces[i+2];
			
			TrianglePreCalc tri = new TrianglePreCalc(xC[firstVertex], yC[firstVertex], zC[firstVertex], xC[secondVertex], yC[secondVertex], zC[secondVertex], xC[thirdVertex], yC[thirdVertex], zC[thirdVertex]);
	
			tri.calculateBounds(triBounds);
	
			triBounds[0] -= offset;
			triBounds[1] -= offset;
			triBounds[2] -= offset;
			triBounds[3] += offset;
			triBounds[4] += offset;
			triBounds[5] += offset;			
	
			// E.g. origin 0, dim 0.5 and min x 0.9 after the offset: 0.9/0.5=1.8 truncates to 1,
			// minus one gives cell 0. Negative quotients truncate toward zero, and the clamp below
			// keeps the range from going under 0.
			cx1 = (int) ((triBounds[0]-x1)/dim)-1;
			cy1 = (int) ((triBounds[1]-y1)/dim)-1;
			cz1 = (int) ((triBounds[2]-z1)/dim)-1;
	
			cx1 = Math.max(0, cx1);
			cy1 = Math.max(0, cy1);
			cz1 = Math.max(0, cz1);
	
			cx2 = (int) ((triBounds[3]-x1)/dim)+2;
			cy2 = (int) ((triBounds[4]-y1)/dim)+2;
			cz2 = (int) ((triBounds[5]-z1)/dim)+2;
	
			cx2 = Math.min(nX,cx2);
			cy2 = Math.min(nY,cy2);
			cz2 = Math.min(nZ,cz2);
	
			for (int x = cx1; x < cx2; x++) {
				for (int y = cy1; y < cy2; y++) {
					for (int z = cz1; z < cz2; z++) {
	
						float cellX = x1+x*dim;
						float cellY = y1+y*dim;
						float cellZ = z1+z*dim;
	
						float planeDist = Math.abs(tri.getDistancePlane(cellX,cellY,cellZ));
	
						int index = x*nY*nZ+y*nZ+z;
	
						cValue = result[index];
						
						// Unlike addTriangle, only the plane screen applies here; offset only
						// widens the scanned box.
						if (planeDist < cValue) {
							float cDist = tri.getDistance(cellX, cellY, cellZ);
	
							result[index] = Math.min(cDist, cValue);
						}
					}
				}
			}
		}
	}
}
