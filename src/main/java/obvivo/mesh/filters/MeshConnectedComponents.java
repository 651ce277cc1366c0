/*
 * Splits a mesh into groups of faces joined through neighbour faces, flooding breadth-first from
 * each face not yet reached. It then picks the group whose bounding box has the largest absolute
 * volume. Component meshes hold the same Face objects as the source mesh, not copies.
 */
package obvivo.mesh.filters;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.util.ArrayList;
import java.util.Vector;

public class MeshConnectedComponents {

	public static void selectBiggestComponent(String input, String output) {
		Mesh mesh = new Mesh(input);
		ArrayList<Mesh> components = getConnectedComponents(mesh);
		// Starting at -1 lets even a zero-volume first component win, and strict > keeps the
		// earliest on ties; with no components maxComponent stays null, so saveOBJ throws.
		float maxV = -1;
		Mesh maxComponent = null;
		for (int i = 0; i < components.size(); i++) {
			Mesh cMesh = components.get(i);
			float v = Math.abs(cMesh.getBounds().getVolume());
			if (v > maxV) {
				maxV = v;
				maxComponent = cMesh;
			}
		}
		maxComponent.saveOBJ(output); // biggest component
	}

	public static Mesh getBiggestComponent(String input) {
		Mesh mesh = new Mesh(input);
		return getBiggestComponent(mesh);
	}

	public static Mesh getBiggestComponent(Mesh mesh) {
		ArrayList<Mesh> components = getConnectedComponents(mesh);
		float maxV = -1;
		Mesh maxComponent = null;
		for (int i = 0; i < components.size(); i++) {
			Mesh cMesh = components.get(i);
			float v = Math.abs(cMesh.getBounds().getVolume());
			if (v > maxV) {
				maxV = v;
				maxComponent = cMesh;
			}
		}
		// Null when the mesh has no faces.
		return maxComponent;
	}

	public static ArrayList<Mesh> getConnectedComponents(Mesh mesh) {
		System.out.println("start topo: ");
		mesh.constructTopology();
		System.out.println("end topo: ");
		// groupIds is indexed by face id, so ids must run from 0 to numFaces-1; -1 marks a face
		// not yet reached.
		int[] groupIds = new int[mesh.getNumFaces()];
		int iGroup = 0;

		mesh.rebuildIds();

		for (int i = 0; i < mesh.getNumFaces(); i++) {
			groupIds[i] = -1;
		}

		ArrayList<Mesh> newMeshes = new ArrayList<Mesh>();

		// Each face still unmarked here seeds a new component; faces are marked before they are
		// queued, so none enters a component twice.
		for (int ii = 0; ii < mesh.getNumFaces(); ii++) {
			Face startFace = mesh.getFace(ii);

			if (groupIds[ii] < 0) {
				Mesh currentMesh = new Mesh();
				newMeshes.add(currentMesh);
				System.out.println("components: " + newMeshes.size());
				Vector<Face> candidates = new Vector<Face>();
				groupIds[ii] = iGroup;
				candidates.add(startFace);
				currentMesh.faces.add(startFace);

				Vector<Face> nextCandidates;
				while (candidates.size() > 0) {
					nextCandidates = new Vector<Face>();
					for (int i = 0; i < candidates.size(); i++) {
						Face f = candidates.get(i);
						ArrayList<Face> nbs = f.getNbFaces();
						for (int j = 0; j < nbs.size(); j++) {
							Face nb = nbs.get(j);
							if (groupIds[nb.id] < 0) {
								groupIds[nb.id] = iGroup;
								currentMesh.faces.add(nb);
								nextCandidates.add(nb);
							}
						}
					}
					// The frontier moves out one ring of neighbours per pass and stops when no new
					// face is found.
					candidates = nextCandidates;
				}

				iGroup++;
			}
		}

		for (int i = 0; i < newMeshes.size(); i++) {
			Mesh cMesh = newMeshes.get(i);
			// Each component's node list is gathered from its faces only after every face has been
			// assigned.
			cMesh.collectNodesFromFaces();
		}

		return newMeshes;
	}

}
