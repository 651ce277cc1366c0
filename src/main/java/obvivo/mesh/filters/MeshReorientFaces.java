/*
 * Makes face winding consistent across a mesh. sameOrientation compares the directed edges of two
 * faces, reorientFaces floods each connected group from a seed face and inverts neighbours that
 * disagree, and check returns the faces that lie on edges walked twice in the same direction.
 * constructTopology rebuilds the edges from the faces first.
 */
package obvivo.mesh.filters;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class MeshReorientFaces {
	/**
	 * Two faces agree when they walk a shared edge in opposite directions; e.g. (a,b,c) and
	 * (a,b,d) both walk a->b and give false, while (a,b,c) and (b,a,d) give true, as do faces with
	 * no shared edge.
	 */
	public static boolean sameOrientation(Face f1, Face f2) {
		for (int i = 0; i < f1.getNumVertices(); i++) {
			Node n1 = f1.getVertex(i);
			Node n2 = f1.getVertex((i + 1) % f1.getNumVertices());
			for (int j = 0; j < f2.getNumVertices(); j++) {
				Node m1 = f2.getVertex(j);
				Node m2 = f2.getVertex((j + 1) % f2.getNumVertices());
				if (m1 == n1 && m2 == n2) {
					return false;
				}
			}
		}
		return true;
	}

	public static Mesh check(Mesh mesh) {
		mesh.constructTopology();
		mesh.rebuildIds();
		// Per edge, a face adds +1 when it walks the edge from e.n1 and -1 when it walks from the
		// other end; two consistently wound faces cancel to 0, while two that walk the same
		// direction reach +2 or -2.
		int[] edgeCheck = new int[mesh.edges.size()];

		for (int i = 0; i < mesh.faces.size(); i++) {
			Face f = mesh.faces.get(i);
			for (int ii = 0; ii < f.getNumVertices(); ii++) {
				Node n1 = f.getVertex(ii);
				Node n2 = f.getVertex((ii + 1) % f.getNumVertices());
				Edge e = n1.getEdge(n2);
				if (e.n1 == n1) {
					edgeCheck[e.id] += 1;
				} else if (e.n1 == n2) {
					edgeCheck[e.id] -= 1;
				}
			}
		}

		Mesh newMesh = new Mesh();

		for (int i = 0; i < mesh.faces.size(); i++) {
			Face f = mesh.faces.get(i);
			for (int ii = 0; ii < f.getNumVertices(); ii++) {
				Node n1 = f.getVertex(ii);
				Node n2 = f.getVertex((ii + 1) % f.getNumVertices());
				Edge e = n1.getEdge(n2);
				// A face is kept once, on the first of its edges whose count exceeds 1 in absolute
				// value.
				if (Math.abs(edgeCheck[e.id]) > 1) {
					newMesh.addFace(f);
					break;
				}
			}
		}

		newMesh.collectNodesFromFaces();
		return newMesh;
	}

	/**
	 * The seed face of each group keeps its winding, and each newly reached face is matched
	 * against the settled face that reached it; a face is never revisited, so on a surface that
	 * cannot be oriented some conflicts remain.
	 */
	public static void reorientFaces(Mesh mesh) {
		constructTopology(mesh);
		boolean[] checked = new boolean[mesh.getNumFaces()];
		Arrays.fill(checked, false);

		Vector<Face> candidates = new Vector<Face>();
		Vector<Face> nextCandidates = new Vector<Face>();

		int irotate = 0;

		for (int ii = 0; ii < mesh.getNumFaces(); ii++) {
			Face startFace = mesh.getFace(ii);
			if (!checked[ii]) {
				candidates.clear();
				checked[ii] = true;
				candidates.add(startFace);

				while (candidates.size() > 0) {
					nextCandidates = new Vector<Face>();
					for (int i = 0; i < candidates.size(); i++) {
						Face f = candidates.get(i);
						ArrayList<Face> nbs = f.getNbFaces();
						for (int j = 0; j < nbs.size(); j++) {
							Face nb = nbs.get(j);
							if (!checked[nb.id]) {
								checked[nb.id] = true;
								nextCandidates.add(nb);
								if (!sameOrientation(f, nb)) {
									nb.inverse();
									irotate++;
								}
							}
						}
					}
					candidates = nextCandidates;
				}
			}
		}

		for (int ii = 0; ii < mesh.getNumFaces(); ii++) {
			if (!checked[ii]) {
				System.out.println("unchecked");
			}
		}
		System.out.println("reoriented " + irotate + " / " + mesh.getNumFaces());

	}

	public static void constructTopology(Mesh mesh) {
		mesh.rebuildIds();
		mesh.collectNodesFromFaces();
		for (int i = 0; i < mesh.getNumVertices(); i++) {
			Node n = mesh.getVertex(i);
			// Existing edge arrays are emptied so that edges from an earlier build are not kept;
			// null arrays stay null, which addEdge handles.
			if (n.edges != null) {
				n.edges = new Edge[0];
			}
		}
		constructEdgesFromFaces(mesh);
		mesh.rebuildIds();
	}

	public static void constructEdgesFromFaces(Mesh mesh) {
		mesh.edges = new ArrayList<Edge>();
		for (int i = 0; i < mesh.getNumFaces(); i++) {
			Face face = mesh.getFace(i);
			for (int j = 0; j < face.getNumVertices(); j++) {
				Node node1 = face.getVertex(j);
				Node node2 = face.getVertex((j + 1) % face.getNumVertices());
				Edge e = mesh.constructEdge(node1, node2);
				// The first two faces on an edge fill f1 and f2; any further face on that edge is
				// not recorded.
				if (e.f1 == null)
					e.f1 = face;
				else if (e.f2 == null)
					e.f2 = face;
			}
		}
	}

}
