/*
 * Holds a polygon mesh as three lists (nodes, faces, edges) in which faces are the primary data.
 * constructTopology derives the node list and the edges from the faces and renumbers ids so each
 * equals its list index. Other methods depend on those ids matching the indices, so edit faces
 * first and rebuild topology afterwards. Geometric queries split each face into a fan of
 * triangles. Export methods turn the faces into Processing shapes, float buffers laid out as four
 * vertices per face, or a 2D path.
 */
package obvivo.mesh;

import obvivo.abstracts.AbstractShape;
import obvivo.geom.Geom;
import obvivo.primitives.TrianglePreCalc;

import importExport.OBJImportExport;

import java.awt.geom.Path2D;
import java.nio.BufferOverflowException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PShape;
import processing.core.PVector;

public class Mesh extends AbstractShape{

	public ArrayList<Node> nodes= new ArrayList<Node>();
	public ArrayList<Face> faces = new ArrayList<Face>();
	public ArrayList<Edge> edges = new ArrayList<Edge>();
	
	
	public Mesh(){}
	
	/**
	 * Only names ending in ".obj", in any letter case, are loaded; any other name leaves an empty
	 * mesh.
	 */
	public Mesh(String fileName){
		System.out.println("load: " + fileName);
		if (fileName.toLowerCase().endsWith(".obj")){
			loadFromOBJ( fileName);
		}
	}
	
	
	
	/**
	 * Appends the other mesh's face and node objects themselves, so both meshes share them
	 * afterwards. Edges and ids are not touched, so call constructTopology before relying on
	 * either.
	 */
	public void addMeshFacesNodes(Mesh mesh){
		faces.addAll(mesh.faces);
		nodes.addAll(mesh.nodes);
	}
	
	/**
	 * Replaces only faces and nodes; the edges list keeps whatever it held before.
	 */
	public void loadFromOBJ(String file){
		Mesh mesh = OBJImportExport.loadFromOBJ(file);
		faces= mesh.faces;
		nodes= mesh.nodes;
	}
	
	public void saveOBJ(String file){
		OBJImportExport.saveMeshAsOBJ(this, file);
	}
	
	/**
	 * The id is the list size before adding, so it equals the face's index until something is
	 * removed; addEdge and addNode follow the same rule.
	 */
	public Face addFace(Face face){
		face.id = faces.size();
		faces.add(face);
		return face;
	}
	
	public Edge addEdge(Edge edge){
		edge.id = edges.size();
		edges.add(edge);
		return edge;
	}
	
	public Node addNode(Node node){
		node.id = nodes.size();
		nodes.add(node);
		return node;
	}
	
	public void inverseFaces(){
		for(int i=0; i<faces.size(); i++){
			faces.get(i).inverse();
		}
	}
	
	public Face constructFace() {
		Face face = new Face();
		return addFace(face);
	}
	
	public Face constructFace(int i0, int i1, int i2) {
		Face face = new Face(getVertex(i0), getVertex(i1), getVertex(i2));
		return addFace(face);
	}
	
	public Face constructFace(Node[] vertices) {
		Face face = new Face(vertices);
		return addFace(face);
	}
	
	public Face constructFace(int i0, int i1, int i2, int i3) {
		Face face = new Face(getVertex(i0), getVertex(i1), getVertex(i2), getVertex(i3));
		return addFace(face);
	}
	
	public Face constructFace(Node vertex0, Node vertex1, Node vertex2, Node vertex3) {
		Face face = new Face(vertex0, vertex1, vertex2, vertex3);
		return addFace(face);
	}
	
	public Face constructFace(Node vertex0, Node vertex1, Node vertex2) {
		Face face = new Face(vertex0, vertex1, vertex2);
		return addFace(face);
	}
	
	/**
	 * When n1.getEdge(n2) finds an edge, that edge is returned and no new one is added, so two
	 * faces sharing a border end up with one edge. A new edge is registered on both nodes before
	 * it is added to the list.
	 */
	public Edge constructEdge(Node n1, Node n2) {
		Edge e = n1.getEdge(n2);
		if (e != null){
			return e;
		}
		e = new Edge(n1, n2);
		n1.addEdge(e);
		n2.addEdge(e);
		return addEdge(e);
	}
	
	public Node constructNode(float x, float y, float z) {
		Node node = new Node(x, y, z);
		return addNode(node);
	}


	/**
	 * The order matters. collectNodesFromFaces rebuilds the node list. Each node's non-null edge
	 * array is then emptied so constructEdge cannot reuse edges from an earlier build. Then edges
	 * are rebuilt, and the last rebuildIds numbers the new edges.
	 */
	public void constructTopology() {
		rebuildIds();
		collectNodesFromFaces();
		for(int i=0;i<getNumVertices();i++){
			Node n = getVertex(i);
			if(n.edges != null){
				n.edges = new Edge[0];
			}
		}
		constructEdgesFromFaces();
		rebuildIds();
	}
	
	
	public void rebuildIds() {
		for(int i=0;i<getNumVertices(); i++){
			getVertex(i).id = i;		
		}
		for(int i=0;i<faces.size(); i++){
			getFace(i).id = i;		
		}
		for(int i=0;i<edges.size(); i++){
			edges.get(i).id = i;		
		}
	}
	
	
	
	/**
	 * Only prints; it reports every face whose vertices repeat a node id, so ids must be current,
	 * for example after rebuildIds.
	 */
	public void checkFaces(){
		for(int i=0;i<faces.size(); i++){
			Face face = getFace(i);
			ArrayList<Integer> fNodes = new ArrayList<Integer>();
			for(int ii=0; ii<face.getNumVertices(); ii++){
				Integer id = face.getVertex(ii).id;
				if(fNodes.contains(id)){
					System.out.println("********face.id: " + i);
					for(int iii=0;iii<face.getNumVertices(); iii++){
						System.out.println("n: "+face.getVertex(iii));
						System.out.println("n.id: "+face.getVertex(iii).id);
					}
				}
				fNodes.add(id);
			}
		}
		
	}

	/**
	 * Every face vertex is first marked with id -1. addNode then gives each vertex a valid id the
	 * first time it is met, so later appearances are skipped. For example, two triangles sharing
	 * two vertices yield 4 nodes. Nodes that no face uses drop out of the list.
	 */
	public void collectNodesFromFaces() {
		nodes.clear();
		for(int i=0;i<faces.size(); i++){
			Face face = getFace(i);
			for(int ii=0; ii<face.getNumVertices(); ii++){
				face.getVertex(ii).id = -1;
			}
		}
		for(int i=0;i<faces.size(); i++){
			Face face = getFace(i);
			for(int ii=0; ii<face.getNumVertices(); ii++){
				if(face.getVertex(ii).id < 0){
					addNode(face.getVertex(ii));
				}
			}
		}
	}


	/**
	 * Same marking scheme as collectNodesFromFaces, but it walks both ends of every edge.
	 */
	public void collectNodesFromEdges() {	
		nodes.clear();
		for(int i=0;i<getNumEdges(); i++){
			Edge e = getEdge(i);
			e.n1.id = -1;
			e.n2.id = -1;
		}
		for(int i=0;i<getNumEdges(); i++){
			Edge e = getEdge(i);
			if(e.n1.id < 0){
				addNode(e.n1);
			}
			if(e.n2.id < 0){
				addNode(e.n2);
			}
		}
	}


	/**
	 * A face with k vertices gives k edges, from vertex j to vertex (j+1)%k, so the last one wraps
	 * back to vertex 0. The face is stored on the side of the starting node. Two faces that walk a
	 * shared edge in opposite directions therefore land in f1 and f2. If both walk it in the same
	 * direction, the second overwrites the first.
	 */
	public void constructEdgesFromFaces() {
		edges = new ArrayList<Edge>();
		for(int i=0; i<faces.size(); i++){
			Face face = getFace(i);
			for(int j=0;j<face.getNumVertices();j++){
				Node node1 = face.getVertex(j);
				Node node2 = face.getVertex((j+1) % face.getNumVertices());
				Edge e = constructEdge(node1, node2);
				e.setFace(node1,face);
			}
		}
	}
	
	/**
	 * Nulls the links inside each face and edge before emptying the lists, so objects still held
	 * elsewhere no longer point into this mesh.
	 */
	public void clear(){
		for(int i=0; i<faces.size(); i++){
			Face face = getFace(i);
			face.nodes = null;
		}
		for(int i=0; i<edges.size(); i++){
			Edge edge = edges.get(i);
			edge.f1 = null;
			edge.f2 = null;
			edge.n1 = null;
			edge.n2 = null;
		}
		faces.clear();
		edges.clear();
		nodes.clear();
	}
	
	
	
	public void setCommentToFaces(short comment){
		for(int j=0; j<faces.size(); j++){
			faces.get(j).comment = comment;
					}
	}
	
	
	
	
	/**
	 * rebuildIds runs first so that a vertex's id is its index, and the new node at that index
	 * stands in for it. Face data is copied as a reference. constructTopology then rebuilds the
	 * edges, and it drops nodes that no face uses.
	 */
	public Mesh getCopy(){
		rebuildIds();
		
		Mesh newMesh = new Mesh();
		for (int i=0; i<getNumVertices(); i++){
			Node n = getVertex(i);
			Node newNode = newMesh.constructNode(n.x, n.y, n.z);
			newNode.fix = n.fix;
		}
		
		for(int i=0; i<faces.size(); i++){
			Face f = getFace(i);
			Face newFace = new Face();
			newFace.data = f.data;
			newFace.fix = f.fix;
			newFace.comment = f.comment;
			for (int j=0; j<f.getNumVertices(); j++){
				Node n = f.getVertex(j);
				newFace.addNode(newMesh.getVertex(n.id));
			}
			newMesh.addFace(newFace);
			}
			
		newMesh.constructTopology();
		
		return newMesh;
	}
	
	public int getNumFaces(){
		return faces.size();
	}
	
	
	
	public Face getFace(int i){
		return faces.get(i);
	}
	
	public int getNumEdges(){
		return edges.size();
	}
	
	public Edge getEdge(int i){
		return edges.get(i);
	}

	@Override
	public int getNumVertices() {
		return nodes.size();
	}

	@Override
	public Node getVertex(int i) {
		return nodes.get(i);
	}
	
	
	
	
	
	
	
	/**
	 * Splits each face into a fan of triangles (0,k,k+1) for k from 1 to vertex count minus 2, so
	 * a quad gives two triangles. It returns true on the first hit whose intersection point
	 * differs from the point (x,y,z), so a hit exactly at that point is ignored.
	 */
	public boolean intersects(float x, float y, float z, float vX, float vY, float vZ){
		float [] intersection=new float[3];
		TrianglePreCalc tri;
		int check;
		
		for(int i=0;i<faces.size();i++)
		{
			Face f=faces.get(i);
			for(int k=1;k<f.getNumVertices()-1;k++){
				tri=new TrianglePreCalc(f.getVertex(0),f.getVertex(k),f.getVertex(k+1));
				check=tri.triIntersect(x,y,z,vX,vY,vZ, intersection);
			
				if(check==TrianglePreCalc.INTERSECT){
					if(x!=intersection[0] || y!=intersection[1] || z!=intersection[2]){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	
	// casts a ray along +z; an odd number of hit faces means inside
	public boolean isInside(float x, float y, float z){
		float [] intersection=new float[3];
		TrianglePreCalc tri;
		int check;
		boolean inside = false;
		
		
		for(int i=0;i<faces.size();i++)
		{
			Face f=faces.get(i);
			for(int k=1;k<f.getNumVertices()-1;k++){
				tri=new TrianglePreCalc(f.getVertex(0),f.getVertex(k),f.getVertex(k+1));
				check=tri.triIntersect(x,y,z, 0, 0, 1, intersection);
			
				if(check==TrianglePreCalc.INTERSECT){
					// Parity flips once per intersected fan triangle, not once per face.
					inside = !inside;
				}
			}
		}
		return inside;
	}
	
	/**
	 * Same parity count as the +z version, but along the given direction.
	 */
	public boolean isInside(float x, float y, float z, float vx, float vy, float vz){
		float [] intersection=new float[3];
		TrianglePreCalc tri;
		int check;
		boolean inside = false;
		
		
		for(int i=0;i<faces.size();i++)
		{
			Face f=faces.get(i);
			for(int k=1;k<f.getNumVertices()-1;k++){
				tri=new TrianglePreCalc(f.getVertex(0),f.getVertex(k),f.getVertex(k+1));
				check=tri.triIntersect(x,y,z, vx,vy,vz, intersection);
			
				if(check==TrianglePreCalc.INTERSECT){
					inside = !inside;
				}
			}
		}
		return inside;
	}
	
	
	
	/**
	 * The null check makes the first candidate win, so the starting closestD of 0 is never
	 * compared. The result is null when no face has at least 3 vertices.
	 */
	public PVector getClosestPoint(float x, float y, float z){
		Face f;
		PVector cP = null;
		float d;
		float closestD = 0;
		
		PVector p = new PVector(x ,y ,z);
		
		for(int i=0; i<faces.size(); i++){
			f = faces.get(i);
			for(int k=1; k<f.getNumVertices()-1; k++){
				PVector closestPoint = Geom.closestPointOnSurface(f.getVertex(0), f.getVertex(k), f.getVertex(k+1), p); 
				d = closestPoint.dist(p);
				if((cP == null) || (d < closestD)){
					cP = closestPoint;
					closestD = d;
				}
			}
			
		}
		return cP;
		
	}
	
	
	/**
	 * Triangles and quads go into separate child shapes, because each is drawn in one beginShape
	 * mode. Faces with any other vertex count are left out.
	 */
	public PShape getPShape(PApplet app) {
		PShape shape = app.createShape(PConstants.GROUP);
		
		
		PShape tris = app.createShape();
		tris.beginShape(PConstants.TRIANGLES);
		for (int i=0; i<getNumFaces(); i++){
			Face face = getFace(i);
			if (face.getNumVertices()==3){
				for (int ii=0; ii<face.getNumVertices(); ii++){
					PVector v = face.getVertex(ii);
					tris.vertex(v.x,v.y,v.z);
				}
			}
		}
		tris.endShape();
		shape.addChild(tris);

		PShape quads = app.createShape();
		quads.beginShape(PConstants.QUADS);
		for (int i=0; i<faces.size(); i++){
			Face face = faces.get(i);
			if (face.getNumVertices()==4){
				for (int ii=0; ii<face.getNumVertices(); ii++){
					PVector v = face.getVertex(ii);
					quads.vertex(v.x,v.y,v.z);
				}
			}
		}
		quads.endShape();
		shape.addChild(quads);

		return shape;
	}

	/**
	 * Same split as getPShape, with a fill of 255 set before each face's vertices.
	 */
	public PShape getPShapeColor(PApplet app) {
		PShape shape = app.createShape(PConstants.GROUP);
		
		
		PShape tris = app.createShape();
		tris.beginShape(PConstants.TRIANGLES);
		for (int i=0; i<getNumFaces(); i++){
			Face face = getFace(i);
			if (face.getNumVertices()==3){
				tris.fill(255);
				for (int ii=0; ii<face.getNumVertices(); ii++){
					PVector v = face.getVertex(ii);
					tris.vertex(v.x,v.y,v.z);
				}
			}
		}
		tris.endShape();
		shape.addChild(tris);

		PShape quads = app.createShape();
		quads.beginShape(PConstants.QUADS);
		for (int i=0; i<faces.size(); i++){
			Face face = faces.get(i);
			if (face.getNumVertices()==4){
				quads.fill(255);
				for (int ii=0; ii<face.getNumVertices(); ii++){
					PVector v = face.getVertex(ii);
					quads.vertex(v.x,v.y,v.z);
				}
			}
		}
		quads.endShape();
		shape.addChild(quads);
		
		return shape;
	}
	
	/**
	 * Repeats the last vertex of a triangle, so a triangle, like a quad, writes 4 vertices (12
	 * floats). This matches the 4 entries per face written to the normal and color buffers. Values
	 * that do not fit are dropped by writeBuffer.
	 */
	public void fillVertexBufferQuad(FloatBuffer vbuffer) {
		for (int c = 0; c < faces.size(); c++) {
			Face f = faces.get(c);
			for (PVector v : f.nodes) {
				writeBuffer(vbuffer, v.x);
				writeBuffer(vbuffer, v.y);
				writeBuffer(vbuffer, v.z);
			}
			if(f.getNumVertices() == 3){
				PVector v = f.getVertex(f.getNumVertices()-1);
				writeBuffer(vbuffer, v.x);
				writeBuffer(vbuffer, v.y);
				writeBuffer(vbuffer, v.z);
			}
		}
	}

	/**
	 * Writes the face normal once for each of the 4 vertex slots per face.
	 */
	public void fillNormalBufferQuad(FloatBuffer nbuffer) {
		for (int c = 0; c < faces.size(); c++) {
			Face f = faces.get(c);
			PVector v = f.getNormal();
			for (int d = 0; d < 4; d++) {
				
				nbuffer.put(v.x);
				nbuffer.put(v.y);
				nbuffer.put(v.z);
			}
		}
	}
	
	
	
	/**
	 * Writes white (1,1,1) for each of the 4 vertex slots of every face.
	 */
	public void fillColorBufferQuad(FloatBuffer cbuffer) {
		for (int c = 0; c < faces.size(); c++) {
			for (int d = 0; d < 4; d++) {
				cbuffer.put(1);
				cbuffer.put(1);
				cbuffer.put(1);
			}
		}
	}

	/**
	 * Once the buffer is full, further values are dropped without notice.
	 */
	void writeBuffer(FloatBuffer abuffer, float value) {
		try {
			abuffer.put(value);
		} catch (BufferOverflowException e) {
		}
	}
	
	
	
	
	
	
	/**
	 * coords needs room for at least 3 values.
	 */
	@Override
	public void getPosition(int i, float[] coords) {
		Node n = getVertex(i);
		coords[0] = n.x;
		coords[1] = n.y;
		coords[2] = n.z;
	}
	
	/**
	 * Projects onto the xy plane, so z is ignored. Each face becomes its own closed subpath, and
	 * overlaps are filled by the non-zero winding rule.
	 */
	public Path2D.Float getPath(){
		Path2D.Float p = new Path2D.Float(Path2D.WIND_NON_ZERO);
		for(int i=0; i<getNumFaces(); i++){
			Face f = getFace(i);
			for(int j=0; j<f.getNumVertices(); j++){
				PVector v = f.getVertex(j);
				if(j==0){
					p.moveTo(v.x, v.y);
					continue;
				}
				p.lineTo(v.x, v.y);
			}
			p.closePath();
		}
		return p;
	}
	
	
	/**
	 * Compares x and y only. With true, the first vertex is appended whenever the last one differs
	 * from it, so a,b,c becomes a,b,c,a. With false, a last vertex matching the first is removed,
	 * so a,b,c,a becomes a,b,c.
	 */
	public void appendFirstPoint(boolean b){
		if(b){
			for(int j=0; j<faces.size(); j++){
				Face f = faces.get(j);
				PVector vStart = f.getVertex(0);
				PVector vEnd = f.getVertex(f.getNumVertices()-1);
				if((vStart.x != vEnd.x) || (vStart.y != vEnd.y)){
					f.addNode(vStart);
				}				
			}
		}else{
			for(int j=0; j<faces.size(); j++){
				Face f = faces.get(j);
				PVector vStart = f.getVertex(0);
				PVector vEnd = f.getVertex(f.getNumVertices()-1);
				if((vStart.x == vEnd.x) && (vStart.y == vEnd.y)){
					f.removeNode(f.getNumVertices()-1);
				}				
			}
			
		}
	}
}
