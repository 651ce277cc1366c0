package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.primitives.Plane;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;

import processing.core.PMatrix3D;
import processing.core.PVector;

public class FaceRules {
	
	/**
	 * Split a Quad in two parts, starting from edge index dir, at an absolute distance along that edge
	 * @param f
	 * @param dir
	 * @param split
	 * @return
	 */
	public static Face[] splitAbs(Face f, int dir, float split){
		return splitAbs(f, dir, new float[]{split});
	}
	
	/**
	 * Split a free quad(4 node non planar) in two parts, dir1 = 0 or dir1 = 1
	 * 1 -------- 2
	 * |          |
	 * 0          3
	 * specify split1 and split2 separately, can fix by specifying same value
	 * @param f
	 * @param dir1
	 * @param split1
	 * @param split2
	 * @return
	 */
	public static Face[] splitRelFreeQuad(Face f, int dir1, float split1, float split2){
		PVector p1 = getPointBetweenRel(f.getVertex(dir1), f.getVertex(dir1+1), split1);
		// split2 is measured from vertex dir1+2 toward dir1+3. Only dir1 0 and 1 are handled; any
		// other value returns nulls.
		PVector p2 = getPointBetweenRel(f.getVertex(dir1+2), f.getVertex(dir1+3), split2);
		Face[] result = new Face[2];
		if(dir1 == 0){
			result[0] = new Face(f.getVertex(0), p1, p2, f.getVertex(3));
			result[1] = new Face(p1, f.getVertex(1), f.getVertex(2), p2);
		}else if(dir1 == 1){
			result[0] = new Face(f.getVertex(0), f.getVertex(1), p1, p2);
			result[1] = new Face(p2, p1, f.getVertex(2), f.getVertex(3));
		}
		return result;
	}
	
	/**
	 * Split a face by 2 points on two specific edges (dir1, dir2)
	 * @param f
	 * @param dir1
	 * @param split1
	 * @param dir2
	 * @param split2
	 * @return
	 */
	public static Face[] splitRelFree(Face f, int dir1, float split1, int dir2, float split2){
		PVector p1 = getPointBetweenRel(f.getVertex(dir1), f.getVertex(dir1+1), split1);
		PVector p2 = getPointBetweenRel(f.getVertex(dir2), f.getVertex(dir2+1), split2);
		Face[] result = new Face[2];
		result[0] = new Face();
		result[1] = new Face();
		// result[0] runs from p1 through the vertices up to dir2 and then to p2, and result[1]
		// covers the rest. dir1 and dir2 should be different edges.
		int i1 = (dir1+1)%f.getNumVertices();
		result[0].addNode(p1);
		while(i1 != (dir2+1)%f.getNumVertices()){
			result[0].addNode(f.getVertex(i1));
			i1 = (i1+1)%f.getNumVertices();
		}
		result[0].addNode(p2);
		int i2 = (dir2+1)%f.getNumVertices();
		result[1].addNode(p2);
		while(i2 != (dir1+1)%f.getNumVertices()){
			result[1].addNode(f.getVertex(i2));
			i2 = (i2+1)%f.getNumVertices();
		}
		result[1].addNode(p1);
		return result;
	}
	
	public static Face[] splitRel(Face f, int dir, float split){
		return splitRel(f, dir, new float[]{split});
	}
	
	public static Face[] splitAbs(Face f, int dir, float split1, float split2){
		return splitAbs(f, dir, new float[]{split1, split2});
	}
	
	public static Face[] splitRel(Face f, int dir, float split1, float split2){
		return splitRel(f, dir, new float[]{split1, split2});
	}
	
	/**
	 * Split a Quad in N parts, on the edge index dir, and from percentages (0-1) between 0 and 1
	 * @param f
	 * @param dir
	 * @param splits
	 * @return
	 */
	public static Face[] splitRel(Face f, int dir, float[] splits){
		PVector[] sA = new PVector[splits.length+2];
		sA[0] = f.getVertex(dir);
		sA[splits.length+1] = f.getVertex(dir+1);
		PVector[] sB = new PVector[splits.length+2];
		sB[0] = f.getVertex(dir+3);
		// The opposite edge runs from vertex dir+3 toward dir+2, so equal fractions on both edges
		// give straight cuts. splits should be ascending, or the pieces overlap. Edge index 1 uses
		// a different vertex order to keep the winding.
		sB[splits.length+1] = f.getVertex((dir+2)%f.getNumVertices());
		for(int i =0; i < splits.length; i++){
			sA[i+1] = getPointBetweenRel(sA[0], sA[splits.length+1], splits[i]);
			sB[i+1] = getPointBetweenRel(sB[0], sB[splits.length+1], splits[i]);
		}
		Face[] result = new Face[splits.length+1];
		for(int i=0; i< splits.length+1; i++){
			if(dir == 1){
				result[i] = new Face(sB[i], sA[i], sA[i+1], sB[i+1]);
			}else{
				result[i] = new Face(sB[i], sB[i+1], sA[i+1], sA[i]);
			}
		}
		return result;
	}
	
	/**
	 * Split a Quad in N parts, on the edge index edge, and from coordinates between 0 and the edge Length
	 * @param f
	 * @param edge
	 * @param splits
	 * @return
	 */
	public static Face[] splitAbs(Face f, int edge, float[] splits){
		PVector[] sA = new PVector[splits.length+2];
		sA[0] = f.getVertex(edge);
		sA[splits.length+1] = f.getVertex((edge+1) % f.getNumVertices());
		PVector[] sB = new PVector[splits.length+2];
		sB[0] = f.getVertex((edge+3)%f.getNumVertices());
		sB[splits.length+1] = f.getVertex((edge+2)%f.getNumVertices());
		for(int i =0; i < splits.length; i++){
			// Each edge divides the distance by its own length, so on edges of unequal length the
			// same distance lands at different fractions.
			sA[i+1] = getPointBetweenAbs(sA[0], sA[splits.length+1], splits[i]);
			sB[i+1] = getPointBetweenAbs(sB[0], sB[splits.length+1], splits[i]);
		}
		Face[] result = new Face[splits.length+1];
		for(int i=0; i< splits.length+1; i++){
			if(edge == 1){
				result[i] = new Face(sB[i], sA[i], sA[i+1], sB[i+1]);
			}else{
				result[i] = new Face(sB[i], sB[i+1], sA[i+1], sA[i]);
			}
		}
		return result;
	}
	
	public static Face[] splitGrid(Face f, int nX, int nY){
		Face[] result = new Face[nX*nY];
		PVector[][] grid = new PVector[nX+1][nY+1];
		// The outer columns follow edges 0→1 and 3→2, and the inner columns interpolate between
		// them. nX and nY must be at least 1, since getPointsBetween divides by the count.
		grid[0] = getPointsBetween(f.getVertex(0), f.getVertex(1), nY);
		grid[nX] = getPointsBetween(f.getVertex(3), f.getVertex(2), nY);
		for(int x = 1; x < grid.length-1; x++){
			for(int y = 0; y < grid[x].length; y++){
				grid[x][y] = getPointBetweenRel(grid[0][y], grid[nX][y], x*1f/nX);
			}
		}
		for(int x = 0; x < nX; x++){
			for(int y = 0; y < nY; y++){
				// Faces are stored column-major: index x*nY + y.
				result[x*nY+y] = new Face(grid[x][y], grid[x][y+1], grid[x+1][y+1], grid[x+1][y]);
			}
		}
		return result;
	}
	
	/**
	 * Offsets every edge of a face by the same value
	 * @param f
	 * @param offset
	 * @return
	 */
	public static Face[] splitOffset(Face f, float offset){
		float[] offsets = new float[f.getNumVertices()];
		Arrays.fill(offsets, offset);
		return splitOffset(f, offsets);
	}
	
	public static Face[] splitOffset(Face f, float offset, int i){
		float[] offsets = new float[f.getNumVertices()];
		Arrays.fill(offsets, 0);
		offsets[i] = offset;
		return splitOffset(f, offsets);
	}
	
	/**
	 * Builds a roof over a quad, with a ridge raised by h along the normal
	 * @param f
	 * @param h
	 * @return
	 */
	public static Face[] roof(Face f, float h){
		Face[] result = new Face[4];
		PVector n = f.getNormal();
		n.mult(h);
		// The ridge joins the midpoints of edges 0-1 and 2-3, raised by h along the normal. Those
		// two edges get triangular gables and edges 1-2 and 3-0 get sloped quads.
		PVector ev1 = PVector.add(f.getVertex(0), f.getVertex(1));
		ev1.mult(0.5f);
		ev1.add(n);
		PVector ev2 = PVector.add(f.getVertex(2), f.getVertex(3));
		ev2.mult(0.5f);
		ev2.add(n);
		result[0] = new Face(f.getVertex(0), f.getVertex(1), ev1);
		result[1] = new Face(f.getVertex(1), f.getVertex(2), ev2, ev1);
		result[2] = new Face(f.getVertex(2), f.getVertex(3), ev2);
		result[3] = new Face(f.getVertex(3), f.getVertex(0), ev1, ev2);
		return result;
	}
	
	/**
	 * Split a face into one quad per vertex, around its center
	 * @param f
	 * @return
	 */
	public static Face[] subdivide(Face f){
		Face[] result = new Face[f.getNumVertices()];
		PVector center = f.getCenter();
		PVector[] edgeVertices = new PVector[f.getNumVertices()];
		for(int i =0; i < f.getNumVertices(); i++){
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex(i+1);
			edgeVertices[i] = PVector.add(v1, v2);
			edgeVertices[i].mult(0.5f);			
		}
		for(int i=0; i < f.getNumVertices(); i++){
			int iPrev = i-1;
			if(iPrev < 0) iPrev = f.getNumVertices()-1;
			// Each quad is centre, midpoint of the previous edge, vertex i, midpoint of the next
			// edge; a triangle therefore gives three quads.
			result[i] = new Face(center, edgeVertices[iPrev], f.getVertex(i), edgeVertices[i]);
		}
		
		return result;
	}
	
	/**
	 * Offsets perpendicular to each quad edge
	 * @param f
	 * @param offset
	 * @return
	 */
	public static Face[] splitOffset(Face f, float[] offset){
		Face offsetFace = offsetPlanar(f, offset);
		int nOffsetFaces = 0;
		// Only edges with a non-zero offset get a border quad, and the inner face goes last.
		// offset needs at least one entry per vertex.
		for(int i =0; i < offset.length; i++){
			if(Math.abs(offset[i]) > 0) nOffsetFaces++;
		}
		Face[] result = new Face[nOffsetFaces+1];
		int index = 0;
		for(int i=0; i < f.getNumVertices(); i++){
			if(Math.abs(offset[i]) > 0){
				int i2 = (i+1)%f.getNumVertices();
				result[index] = new Face(f.getVertex(i), f.getVertex(i2), offsetFace.getVertex(i2), offsetFace.getVertex(i));
				index++;
			}
		}
		result[index] = offsetFace;
		// Check for inversion
		for(int i =0; i<result.length; i++){
			Face face = result[i];
			if(face.getArea() < 0){
				face.inverse();
			}
		}
		return result;
	}
	
	public static Face[] extrudeToPoint(Face f, PVector v){
		Face[] result = new Face[f.getNumVertices()];
		for(int i =0; i < f.getNumVertices(); i++){
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex((i+1)%f.getNumVertices());
			result[i] = new Face(v1, v2, v);
		}
		return result;
	}
	
	/**
	 * Extrude to a point at distance l from the center along the normal
	 * @param f
	 * @param l
	 * @return
	 */
	public static Face[] extrudeToPoint(Face f, float l){
		PVector normal = f.getNormal();
		normal.mult(l);
		PVector center = f.getCenter();
		center.add(normal);
		return extrudeToPoint(f, center);
	}
	
	public static Face[] extrudeTaperedRel(Face f, PVector target, float rel){
		Face[] result = new Face[f.getNumVertices()+1];
		PVector[] newPts = new PVector[f.getNumVertices()];
		// Populate the new points
		for(int i =0; i<f.getNumVertices(); i++){
			// rel 0 leaves the cap equal to the face and rel 1 collapses every point onto target.
			newPts[i] = FaceRules.getPointBetweenRel(f.getVertex(i), target, rel);
		}
		for(int i =0; i < f.getNumVertices(); i++){
			int i2 = i+1;
			i2 %= f.getNumVertices();
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length-1] = new Face(newPts);
		return result;
	}
	
	public static Face[] extrude(Face f, float extrudeFactor){
		PVector normal = f.getNormal();
		normal.mult(extrudeFactor);
		return extrude(f, normal);
	}
	
	public static Face[] extrudeToPointTapered(Face f, float ptDist, float cropDist){
		// The crop plane is parallel to the face and passes through vertex 0 moved cropDist along
		// the normal. The apex is the centre moved ptDist along the normal.
		PVector shift = f.getNormal();
		shift.mult(cropDist);
		shift.add(f.getVertex(0));
		PVector normal = f.getNormal();
		normal.mult(ptDist);
		PVector center = f.getCenter();
		center.add(normal);
		Plane plane = new Plane(shift, f.getNormal());
		Face[] result = new Face[f.getNumVertices()+1];
		PVector[] newPts = new PVector[f.getNumVertices()];
		for(int i = 0; i < f.getNumVertices(); i++){
			newPts[i] = plane.linePlaneIntersectionAB(f.getVertex(i), center);
		}
		for(int i =0; i < f.getNumVertices(); i++){
			int i2 = i+1;
			i2 %= f.getNumVertices();
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length-1] = new Face(newPts);
		return result;
	}
	
	public static Face[] extrudeTapered(Face f, PVector target, Plane plane){
		Face[] result = new Face[f.getNumVertices()+1];
		PVector[] newPts = new PVector[f.getNumVertices()];
		for(int i = 0; i < f.getNumVertices(); i++){
			newPts[i] = plane.linePlaneIntersectionAB(f.getVertex(i), target);
		}
		for(int i =0; i < f.getNumVertices(); i++){
			int i2 = i+1;
			i2 %= f.getNumVertices();
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length-1] = new Face(newPts);
		return result;
	}
	
	public static Face[] extrude(Face f, PVector[] extrudes){
		// Gives one side quad per edge, wound v1, v2, new2, new1, followed by the cap as the last
		// element.
		Face[] result = new Face[f.getNumVertices()+1];
		PVector[] newPts = new PVector[f.getNumVertices()];
		for(int i =0; i < f.getNumVertices(); i++){
			newPts[i] = PVector.add(f.getVertex(i), extrudes[i]);
		}
		for(int i =0; i < f.getNumVertices(); i++){
			int i2 = i+1;
			i2 %= f.getNumVertices();
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length-1] = new Face(newPts);
		return result;
	}
	
	public static Face[] extrude(Face f, PVector extrudeVector, Plane plane){
		Face[] result = new Face[f.getNumVertices()+1];
		PVector[] newPts = new PVector[f.getNumVertices()];
		for(int i =0; i < f.getNumVertices(); i++){
			newPts[i] = plane.linePlaneIntersectionAB(f.getVertex(i), PVector.add(f.getVertex(i), extrudeVector));
		}
		for(int i =0; i < f.getNumVertices(); i++){
			int i2 = i+1;
			i2 %= f.getNumVertices();
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length-1] = new Face(newPts);
		return result;
	}
	
	public static Face[] extrude(Face f, PVector extrudeVector){
		PVector[] extrudes = new PVector[f.getNumVertices()];
		for(int i =0; i < extrudes.length; i++){
			extrudes[i] = extrudeVector;
		}
		return extrude(f, extrudes);
	}
	
	public static ArrayList<Face> extrudeMulti(Face f, int nSteps, float stepLength, boolean closeTop){
		ArrayList<Face> result = new ArrayList<Face>();
		PVector[][] grid = new PVector[nSteps][f.getNumVertices()];
		PVector normal = f.getNormal();
		normal.setMag(stepLength);
		PVector addV = new PVector();
		// Layer 0 is the face itself, so nSteps layers give nSteps-1 rings of side faces. With
		// nSteps 3 and stepLength 2 the layers sit at 0, 2 and 4. The base is never added, and
		// closeTop needs nSteps ≥ 1.
		for(int i = 0; i < nSteps; i++){
			for(int j =0; j < f.getNumVertices(); j++){
				// Vertices are copied with get(), so the layers do not share vectors with f.
				grid[i][j] = f.getVertex(j).get();
				grid[i][j].add(addV);
			}
			addV.add(normal);
		}
		for(int i =0; i < nSteps-1; i++){
			for(int j= 0; j < grid[i].length; j++){
				int j2 = (j+1)%grid[i].length;
				result.add(new Face(grid[i][j], grid[i][j2], grid[i+1][j2], grid[i+1][j]));
			}
		}
		if(closeTop){
			Face top = new Face(grid[nSteps-1]);
			result.add(top);
		}
		return result;
	}
	
	/**
	 * Offset a planar quad
	 * @param f
	 * @param offset
	 * @return
	 */
	public static Face offsetPlanar(Face f, float offset){
		float[] offsets = new float[f.getNumVertices()];
		Arrays.fill(offsets, offset);
		return offsetPlanar(f, offsets);
	}
	
	/**
	 * Offset a face with different values for each edge
	 * @param f
	 * @param offset
	 * @return
	 */
	public static Face offsetPlanar(Face f, float[] offset){
		// f is rotated into the XY plane in place because the offset maths only reads x and y. pm
		// is then inverted so it can carry the result back, and f is transformed again at the end
		// to restore it. Nothing between these steps may return early, or f stays flattened.
		PMatrix3D pm = f.getMatrixXY();
		f.transform(pm);
		pm.invert();
		PVector[] newPts = new PVector[f.getNumVertices()];
		for(int i =0; i < f.getNumVertices(); i++){
			int iP = i-1;
			if(iP < 0) iP = f.getNumVertices()-1;
			int iN = (i+1)%f.getNumVertices();
			// Get offset points
			PVector v0 = f.getVertex(iP);
			PVector v1 = f.getVertex(i);
			PVector v2 = f.getVertex(iN);
			// offset[iP] moves edge iP→i and offset[i] moves edge i→iN; the new vertex is where
			// the two moved lines cross. A null here means those lines did not meet, for example
			// three collinear vertices.
			newPts[i] = getOffsetPoint(v0, v1, v2, offset[iP], offset[i]);
		}
		Face result = new Face(newPts);
		result.transform(pm);
		f.transform(pm);
		return result;
	}
	
	public static PVector getEdgeVector(Face f, int i){
		PVector v1 = f.getVertex(i);
		PVector v2 = f.getVertex(i+1);
		return PVector.sub(v2,v1);
	}
	
	public static float getEdgeLength(Face f, int i){
		PVector v1 = f.getVertex(i);
		PVector v2 = f.getVertex(i+1);
		return PVector.dist(v1,v2);
	}
	
	public static ArrayList<Face> splitEdgeMinDist(Face f, int iEdge, float minD){
		PVector v = getEdgeVector(f, iEdge);
		// Rounds down so that segments are never shorter than minD. Edge 10 with minD 3 gives 3
		// segments of about 3.33. An edge shorter than minD gives 0 and the face comes back
		// unchanged.
		int nS = (int) (v.mag()/minD);
		return splitEdge(f, iEdge, nS);
	}
	
	public static ArrayList<Face> splitEdge(Face f, int iEdge, int nSegments){
		if(nSegments <= 0){
			// The face itself is returned in the list, not a new face.
			ArrayList<Face> result = new ArrayList<Face>();
			result.add(f);
			return result;
		}
		PVector v = f.getVertex(iEdge);
		PVector e = getEdgeVector(f, iEdge);
		// Split points sit at i/nSegments along the edge; edge length 6 with 3 segments gives
		// points at 2 and 4. The normalised edge then serves as the plane normal, so the cuts are
		// perpendicular to the edge.
		e.div(nSegments);
		PVector[] splitPoints = new PVector[nSegments-1];
		for(int i = 1; i < nSegments; i++){
			splitPoints[i-1] = new PVector(v.x + i*e.x, v.y + i*e.y, v.z + i*e.z);
		}
		e.normalize();
		return splitByPlanes(f, splitPoints, e);
	}
	
	public static ArrayList<Face> splitByPlanes(Face f, ArrayList<PVector> pts, PVector normal){
		PVector[] points = new PVector[pts.size()];
		for(int i =0; i < points.length; i++){
			points[i] = pts.get(i);
		}
		return splitByPlanes(f, points, normal);
	}
	
	public static ArrayList<Face> splitByPlanes(Face f, PVector[] pts, PVector normal){
		ArrayList<Face> result = new ArrayList<Face>();
		Face face = f;
		for(int i =0; i < pts.length; i++){
			Plane plane = new Plane(pts[i], normal);
			ArrayList<Face> temp = FaceRules.splitConvexFace(face, plane);
			// The piece whose centre is on the positive side of the plane becomes the remainder
			// for the next plane, and the other piece is kept. pts must therefore be ordered along
			// normal. Every plane must cross the face, otherwise temp holds one face and get(1)
			// throws.
			int far = plane.getDistanceSigned(temp.get(0).getCenter()) > 0 ? 0 : 1;
			result.add(temp.get(1-far));
			face = temp.get(far);
		}
		face.shift(2);
		result.add(face);
		return result;
	}
	
	public static ArrayList<Face> splitConvexFace(Face f, Plane plane){
		int indexIntersect = 0;
		int nPts = f.getNumVertices();
		PVector[] intersections = new PVector[2];
		int[] indexes = new int[2];
		// The two-slot arrays fit a convex face, which a plane crosses at most twice; a third
		// crossing would throw. indexes store the vertex just after each crossing.
		for(int i =0; i < nPts; i++){
			PVector p1 = f.getVertex(i);
			PVector p2 = f.getVertex((i+1)%nPts);
			PVector intersection = plane.segmentPlaneIntersection(p1, p2);
			if(intersection != null){
				intersections[indexIntersect] = intersection;
				indexes[indexIntersect] = (i+1)%nPts;
				indexIntersect++;
			}
		}
		ArrayList<Face> newFaces = new ArrayList<Face>();
		// Without exactly two crossings the original face comes back alone and uncut.
		if(indexIntersect == 2){
			Face f1 = new Face();
			int cI = indexes[0];
			int end = indexes[1];
			f1.addNode(intersections[0]);
			while(cI != end){
				f1.addNode(f.getVertex(cI));
				cI++;
				cI %= nPts;
			}
			f1.addNode(intersections[1]);
			
			Face f2 = new Face();
			cI = indexes[1];
			end = indexes[0];
			f2.addNode(intersections[1]);
			while(cI != end){
				f2.addNode(f.getVertex(cI));
				cI++;
				cI %= nPts;
			}
			f2.addNode(intersections[0]);
			newFaces.add(f1);
			newFaces.add(f2);
			return newFaces;
		}else{
			newFaces.add(f);
			return newFaces;
		}
	}
	
	/**
	 * Split the given face by u(vertical generatrix) and v(horizontal curves from relative values between 0 and 1)
	 * @param f
	 * @param splitU
	 * @param splitV
	 * @return
	 */
	public static ArrayList<Face> splitRel(Face f, float[] splitU, float[] splitV){
		int nU = splitU.length;
		int nV = splitV.length;
		PVector p0 = f.getVertex(0);
		PVector p1 = f.getVertex(1);
		PVector p2 = f.getVertex(2);
		PVector p3 = f.getVertex(3);
		PVector[][] grid = new PVector[nU][nV];
		for(int u = 0; u < nU; u++){
			PVector u1 = getPointBetweenRel(p0, p1, splitU[u]);
			PVector u2 = getPointBetweenRel(p3, p2, splitU[u]);	
			for(int v = 0; v < nV; v++){
				grid[u][v] = getPointBetweenRel(u1, u2, splitV[v]);
			}
		}
		ArrayList<Face> result = new ArrayList<Face>();
		// Only the given parameters become grid lines, so 0 and 1 must be in both arrays for the
		// whole face to be covered. For example, splitU {0, 0.5, 1} with splitV {0, 1} gives two
		// faces.
		for(int x = 0; x < nU-1; x++){
			for(int y = 0; y < nV-1; y++){
				result.add(new Face(grid[x][y+1], grid[x+1][y+1], grid[x+1][y], grid[x][y]));
			}
		}
		
		return result;
	}
	
	/**
	 * Splits the given face by u(vertical generatrix) and v(horizontal curves) from absolute values
	 * between 0 and the lengths of edges 0-1 and 1-2
	 * @param f
	 * @param splitU
	 * @param splitV
	 * @return
	 */
	public static ArrayList<Face> splitAbs(Face f, float[] splitU, float[] splitV){
		float[] splitURel = new float[splitU.length];
		float[] splitVRel = new float[splitV.length];
		float p01 = f.getVertex(0).dist(f.getVertex(1));
		float p12 = f.getVertex(1).dist(f.getVertex(2));
		for(int i =0; i<splitURel.length; i++){
			// U values are divided by the length of edge 0-1 and V values by the length of edge
			// 1-2.
			splitURel[i] = splitU[i]/p01;
		}
		for(int i =0; i<splitVRel.length; i++){
			splitVRel[i] = splitV[i]/p12;
		}
		return splitRel(f, splitURel, splitVRel);
	}
	
	/**
	 * Split a face by two absolute values r1, r2 alternating
	 * @param f
	 * @param r1
	 * @param r2
	 * @return
	 */
	public static ArrayList<Face> splitRhythm(Face f, float r1, float r2){
		ArrayList<Face> result = new ArrayList<Face>();
		ArrayList<PVector> points1 = new ArrayList<PVector>();
		ArrayList<PVector> points2 = new ArrayList<PVector>();
		boolean rSwitch = true;
		float magCheck = r1;
		PVector v0 = f.getVertex(0);
		PVector v1 = f.getVertex(1);
		PVector v2 = f.getVertex(2);
		PVector v3 = f.getVertex(3);
		points1.add(v0);
		points2.add(v3);
		float mag = v0.dist(v1);
		// Steps alternate r1, r2, r1 from vertex 0; the last piece is whatever remains. Edge 10
		// with r1 3 and r2 2 cuts at 3, 5 and 8, giving 3, 2, 3, 2. Both values must be positive,
		// or the remaining length never shrinks and the loop does not end.
		while(mag > magCheck){
			PVector v01 = getPointBetweenRel(v0, v1, magCheck/mag);
			// The opposite edge 3→2 takes the same fraction of its own remaining length, so widths
			// there differ when the edges differ in length.
			PVector v32 = getPointBetweenRel(v3, v2, magCheck/mag);
			points1.add(v01);
			points2.add(v32);
			mag = v01.dist(v1);
			v0 = v01;
			v3 = v32;
			if(rSwitch){
				magCheck = r2;
				rSwitch = !rSwitch;
			}else{
				magCheck = r1;
				rSwitch = !rSwitch;
			}
			
		}
		points1.add(v1);
		points2.add(v2);
		for(int i=0; i< points1.size()-1; i++){
			Face newFace = new Face(points1.get(i), points1.get(i+1), points2.get(i+1), points2.get(i));
			result.add(newFace);
		}
		
		return result;
	}
	
	/**
	 * Get a PVector between v1 and v2 from relative value % 1
	 * @param v1
	 * @param v2
	 * @param f
	 * @return
	 */
	public static PVector getPointBetweenRel(PVector v1, PVector v2, float f){
		// Not clamped: f outside 0..1 extrapolates. With f 0.25 between (0,0,0) and (4,0,0) the
		// result is (1,0,0).
		return new PVector((v2.x-v1.x)*f+v1.x, (v2.y-v1.y)*f+v1.y, (v2.z-v1.z)*f+v1.z);
	}
	
	/**
	 * Get Points Between v1 and v2 from absolute value > 0
	 * @param v1
	 * @param v2
	 * @param f
	 * @return
	 */
	public static PVector getPointBetweenAbs(PVector v1, PVector v2, float f){
		float d = v1.dist(v2);
		// If v1 and v2 coincide, d is 0 and the coordinates come out non-finite.
		return getPointBetweenRel(v1, v2, f/d);
	}
	
	public static PVector[] getPointsBetween(PVector v1, PVector v2, int nSegs){
		PVector[] newPoints = new PVector[nSegs+1];
		float vX = (v2.x - v1.x) /nSegs;
		float vY = (v2.y - v1.y) /nSegs;
		float vZ = (v2.z - v1.z) /nSegs;
		// The ends are v1 and v2 themselves, not copies. nSegs 4 gives 5 points.
		newPoints[0] = v1;
		for(int i=1; i < nSegs; i++){
			newPoints[i] = new PVector(vX*i + v1.x, vY*i + v1.y, vZ*i + v1.z);
		}
		newPoints[nSegs] = v2;
		return newPoints;
	}
	
	/**
	 * Intersects the infinite lines through a-b and c-d, not the segments, and returns a point
	 * with z = 0. For a (0,0), b (2,0), c (1,-1), d (1,1): d = 4, n_a = 2, ua = 0.5, which gives
	 * (1,0).
	 */
	public static PVector lineLineIntersection(double aX, double aY, double bX, double bY, double cX, double cY, double dX, double dY ){

		// Denominator for ua and ub are the same, so store this calculation
		double d =
				(dY - cY)*(bX - aX) - 
				(dX - cX)*(bY - aY);

		//n_a and n_b are calculated as seperate values for readability
		double n_a = 
				(dX - cX)*(aY - cY) - 
				(dY - cY)*(aX - cX);

		double n_b = 
				(bX - aX)*(aY - cY) - 
				(bY - aY)*(aX - cX);

		// Make sure there is not a division by zero - this also indicates that the lines are parallel.  
		if (d == 0)
			return null;

		// Calculate the intermediate fractional point that the lines potentially intersect.  
		double ua = n_a / d;
		double ub = n_b / d;

		// The segments intersect if both are within [0..1], but we'll let this instead be used to 
		// simply see if the lines intersect, and a different method can be used to see if it is within the 
		// line segments
		double intersectX = 
				aX + 
				ua * (bX - aX);

		double intersectY = 
				aY + 
				ua * (bY - aY);

		return new PVector((float)intersectX, (float)intersectY);
	}
	
	public static Line2D.Double getOffsetLine(PVector p1, PVector p2, float offset){
		PVector v = PVector.sub(p2, p1);
		v.normalize();
		v.mult(offset);
		// Turns the unit direction (x, y) into (-y, x), so a positive offset moves the line to the
		// left of p1→p2. For example, p1 (0,0), p2 (2,0) and offset 1 give the line y = 1.
		float t = v.x;
		v.x = -v.y;
		v.y = t;
		return new Line2D.Double(p1.x+v.x, p1.y+v.y, p2.x+v.x, p2.y+v.y);
	}
	
	public static PVector getOffsetPoint(PVector p1, PVector p2, PVector p3, float offset1, float offset2){
		// Check whether the two lines need an intersection point
		if(!Line2D.linesIntersect(p1.x, p1.y, p2.x, p2.y, p2.x, p2.y, p3.x, p3.y)) return null;
		Line2D.Double oL1 = getOffsetLine(p1, p2, offset1);
		Line2D.Double oL2 = getOffsetLine(p2, p3, offset2);
		return FaceRules.lineLineIntersection(oL1.x1, oL1.y1, oL1.x2, oL1.y2, oL2.x1, oL2.y1, oL2.x2, oL2.y2);
	}
	
	

}
