package obvivo.voxel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxelTest {

	@TempDir
	Path dir;

	@Test
	void streamPlanesRoundTripAndMerge() {
		VoxelSpace hd = new VoxelSpace(3, 4, 2);
		hd.x1 = 10;
		hd.y1 = 20;
		hd.z1 = 30;
		hd.dim = 0.5f;
		VoxelStream stream = new VoxelStream(dir + "/a", hd, null);
		stream.createPlanes();
		VoxelSpace grid = new VoxelSpace(3, 4, 2);
		grid.y1 = 20;
		grid.dim = 0.5f;
		for (int i = 0; i < grid.n; i++) grid.values[i] = i;
		stream.savePlanes(grid);
		VoxelSpace loaded = stream.loadPlanes(0, 4);
		assertArrayEquals(grid.values, loaded.values);
		assertEquals(10, loaded.x1);
		assertEquals(30, loaded.z1);
		assertEquals(0.5f, loaded.dim);

		VoxelStream other = new VoxelStream(dir + "/b", hd, null);
		other.createPlanes();
		VoxelSpace low = new VoxelSpace(3, 4, 2);
		low.y1 = 20;
		low.setValueToAll(5);
		other.savePlanes(low);
		stream.mergeDistances(dir + "/b");
		VoxelSpace merged = stream.loadPlanes(0, 4);
		for (int i = 0; i < merged.n; i++) assertEquals(Math.min(i, 5), merged.values[i]);
		VoxelSpace plane = new VoxelSpace(dir + "/a10002.txt");
		assertEquals(21, plane.y1);
		assertEquals(3, plane.nX);
		assertEquals(1, plane.nY);
	}
}
