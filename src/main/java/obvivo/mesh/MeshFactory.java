/*
 * Builds Mesh solids: axis-aligned boxes, boxes stretched along a segment, and cylinders, cones
 * and double cones around a vertical axis. Boxes add eight indexed nodes with constructNode, then
 * six quad faces by index. The round solids take their nodes from getRingXY rings and build faces
 * straight from those Node objects. Nodes shared between rings keep the surfaces joined, and
 * collectNodesFromFaces runs once, after every face exists.
 */
package obvivo.mesh;

import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PMatrix3D;
import processing.core.PVector;

public class MeshFactory {

	/**
	 * Half of each size goes to each side of the origin, so the box is centred at zero.
	 */
	public static Mesh fabricateBox(float dX, float dY, float dZ) {
		return fabricateBox(-dX / 2, -dY / 2, -dZ / 2, dX / 2, dY / 2, dZ / 2);
	}

	public static Mesh fabricateBox(Box b) {
		return fabricateBox(b.x1, b.y1, b.z1, b.x2, b.y2, b.z2);
	}

	public static Mesh fabricateBox(float x1, float y1, float z1, float x2, float y2, float z2) {

		Mesh m = new Mesh();

		// Nodes 0 to 3 go round the z1 square and nodes 4 to 7 round the z2 square in the same
		// order, so node k+4 sits above node k; the face indices below depend on this order.
		m.constructNode(x1, y1, z1);
		m.constructNode(x2, y1, z1);
		m.constructNode(x2, y2, z1);
		m.constructNode(x1, y2, z1);
		m.constructNode(x1, y1, z2);
		m.constructNode(x2, y1, z2);
		m.constructNode(x2, y2, z2);
		m.constructNode(x1, y2, z2);

		// The z1 face lists its nodes in reverse of the z2 face (4,5,6,7), so the two caps wind
		// opposite ways as seen from +z.
		m.constructFace(3, 2, 1, 0);
		m.constructFace(0, 1, 5, 4);
		m.constructFace(1, 2, 6, 5);
		m.constructFace(2, 3, 7, 6);
		m.constructFace(3, 0, 4, 7);
		m.constructFace(4, 5, 6, 7);

		return m;
	}

	/**
	 * Makes a box of length d along local X, dU along Y and dV along Z. It is tilted up by angle2
	 * about Y, turned by angle1 about Z, then moved to the segment's midpoint. Example: (0,0,0) to
	 * (3,4,0) gives d=5, angle1≈0.927 rad, angle2=0 and centre (1.5,2,0).
	 */
	public static Mesh fabricateRotatedBoxByLine(float x1, float y1, float z1, float x2, float y2, float z2, float dU, float dV) {
		float dX = x2 - x1;
		float dY = y2 - y1;
		float dZ = z2 - z1;

		float d = (float) Math.sqrt(dX * dX + dY * dY + dZ * dZ);
		Mesh box = fabricateBox(d, dU, dV);

		float angle1 = (float) Math.atan2(dY, dX);

		float dXY = (float) Math.sqrt(dX * dX + dY * dY);
		float angle2 = (float) Math.atan2(dZ, dXY);

		PMatrix3D pm1 = new PMatrix3D();
		pm1.translate(dX / 2 + x1, dY / 2 + y1, dZ / 2 + z1);
		pm1.rotateZ(angle1);
		// Negating angle2 makes rotateY lift the local +X end toward +Z.
		pm1.rotateY(-angle2);

		box.transform(pm1);

		return box;
	}

	public static Mesh fabricateRotatedBoxByLine(PVector a, PVector b, float dU, float dV) {
		PVector center = PVector.add(a, b);
		center.mult(.5f);
		float d = a.dist(b);
		Mesh box = fabricateBox(d, dU, dV);

		// Unlike the float overload, the difference here is a minus b. The local X axis then
		// points from b to a, and the symmetric box still spans the same segment.
		float dX = a.x - b.x;
		float dY = a.y - b.y;
		float dZ = a.z - b.z;
		float angle1 = (float) Math.atan2(dY, dX);

		float dXY = (float) Math.sqrt(dX * dX + dY * dY);
		float angle2 = (float) Math.atan2(dZ, dXY);

		PMatrix3D pm1 = new PMatrix3D();
		pm1.translate(center.x, center.y, center.z);
		pm1.rotateZ(angle1);
		pm1.rotateY(-angle2);

		box.transform(pm1);

		return box;
	}

	/**
	 * Points start on the +X side of the centre and advance by 2π/nSegments with rising angle.
	 * Example: nSegments=4, radius=1 gives (cx+1,cy), (cx,cy+1), (cx-1,cy), (cx,cy-1). With
	 * nSegments=0 the list is empty.
	 */
	public static ArrayList<Node> getRingXY(float cx, float cy, float cz, float radius, int nSegments) {
		ArrayList<Node> ring = new ArrayList<Node>();
		float dAngle = (float) (2 * Math.PI) / nSegments;
		for (int i = 0; i < nSegments; i++) {
			float angle = dAngle * i;
			ring.add(new Node(cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, cz));
		}
		return ring;
	}

	public static Mesh fabricateCylinderXY(float cx, float cy, float z1, float z2, float radius, int nSegments) {
		Mesh m = new Mesh();

		ArrayList<Node> ring1 = getRingXY(cx, cy, z1, radius, nSegments);
		ArrayList<Node> ring2 = getRingXY(cx, cy, z2, radius, nSegments);

		// building cylinder shape

		for (int i = 0; i < ring1.size(); i++) {
			Node n1 = ring1.get(i);
			// The modulo joins the last segment back to node 0, closing the ring.
			Node n2 = ring1.get((i + 1) % ring1.size());
			Node n3 = ring2.get((i + 1) % ring2.size());
			Node n4 = ring2.get(i);
			m.constructFace(n1, n2, n3, n4);
		}

		// close ends

		Node center1 = new Node(cx, cy, z1);
		for (int i = 0; i < ring1.size(); i++) {
			Node n1 = ring1.get(i);
			Node n2 = ring1.get((i + 1) % ring1.size());
			// Each cap is a fan of triangles around its own centre node. Here n2 comes before n1,
			// reversing the order used at the z2 end.
			m.constructFace(center1, n2, n1);
		}

		Node center2 = new Node(cx, cy, z2);
		for (int i = 0; i < ring2.size(); i++) {
			Node n1 = ring2.get(i);
			Node n2 = ring2.get((i + 1) % ring2.size());
			m.constructFace(n1, n2, center2);
		}

		// Faces here were built from Node objects rather than constructNode, so this step runs
		// after all faces exist.
		m.collectNodesFromFaces();
		return m;
	}

	/**
	 * Matches the cylinder except that each end ring has its own radius.
	 */
	public static Mesh fabricateCone(float cx, float cy, float z1, float z2, float radius1, float radius2, int nSegments) {
		Mesh m = new Mesh();

		ArrayList<Node> ring1 = getRingXY(cx, cy, z1, radius1, nSegments);
		ArrayList<Node> ring2 = getRingXY(cx, cy, z2, radius2, nSegments);

		// building cone shape

		for (int i = 0; i < ring1.size(); i++) {
			Node n1 = ring1.get(i);
			Node n2 = ring1.get((i + 1) % ring1.size());
			Node n3 = ring2.get((i + 1) % ring2.size());
			Node n4 = ring2.get(i);
			m.constructFace(n1, n2, n3, n4);
		}

		// close ends

		Node center1 = new Node(cx, cy, z1);
		for (int i = 0; i < ring1.size(); i++) {
			Node n1 = ring1.get(i);
			Node n2 = ring1.get((i + 1) % ring1.size());
			m.constructFace(center1, n2, n1);
		}

		Node center2 = new Node(cx, cy, z2);
		for (int i = 0; i < ring2.size(); i++) {
			Node n1 = ring2.get(i);
			Node n2 = ring2.get((i + 1) % ring2.size());
			m.constructFace(n1, n2, center2);
		}

		m.collectNodesFromFaces();
		return m;
	}

	/**
	 * Three rings: radiusOut at z1 and z2, and radiusIn at the midpoint height. The two bands of
	 * quads meet at the middle ring's shared nodes.
	 */
	public static Mesh fabricateDoubleCone(float cx, float cy, float z1, float z2, float radiusOut, float radiusIn, int nSegments) {
		Mesh m = new Mesh();

		ArrayList<Node> ring1 = getRingXY(cx, cy, z1, radiusOut, nSegments);
		ArrayList<Node> ring2 = getRingXY(cx, cy, (z1 + z2) / 2, radiusIn, nSegments);
		ArrayList<Node> ring3 = getRingXY(cx, cy, z2, radiusOut, nSegments);

		// building cone shape

		for (int i = 0; i < ring1.size(); i++) {
			Node n1 = ring1.get(i);
			Node n2 = ring1.get((i + 1) % ring1.size());
			Node n3 = ring2.get((i + 1) % ring2.size());
			Node n4 = ring2.get(i);
			m.constructFace(n1, n2, n3, n4);
		}

		for (int i = 0; i < ring2.size(); i++) {
			Node n1 = ring2.get(i);
			Node n2 = ring2.get((i + 1) % ring1.size());
			Node n3 = ring3.get((i + 1) % ring3.size());
			Node n4 = ring3.get(i);
			m.constructFace(n1, n2, n3, n4);
		}

		// close ends

		Node center1 = new Node(cx, cy, z1);
		for (int i = 0; i < ring1.size(); i++) {
			Node n1 = ring1.get(i);
			Node n2 = ring1.get((i + 1) % ring1.size());
			m.constructFace(center1, n2, n1);
		}

		Node center2 = new Node(cx, cy, z2);
		for (int i = 0; i < ring3.size(); i++) {
			Node n1 = ring3.get(i);
			Node n2 = ring3.get((i + 1) % ring2.size());
			m.constructFace(n1, n2, center2);
		}

		m.collectNodesFromFaces();
		return m;
	}

}
