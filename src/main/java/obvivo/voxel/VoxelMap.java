/*
 * Resamples one voxel grid into another, possibly of a different size, by trilinear interpolation:
 * each target cell is mapped to a fractional source position, and the eight surrounding source
 * values are blended along x, then y, then z through map before being written to the target.
 */
package obvivo.voxel;

public class VoxelMap {
  public static void mapLinear(VoxelSpace sourcegrid, VoxelSpace targetgrid) {
    for (int x = 0; x < targetgrid.nX; x++)
      for (int y = 0; y < targetgrid.nY; y++)
        for (int z = 0; z < targetgrid.nZ; z++) {
          // Scales the target index into source space, e.g. x=3 of 8 target cells over 4 source
          // cells gives 1.5.
          float sourceX = (1f * x / targetgrid.nX) * sourcegrid.nX;
          float sourceY = (1f * y / targetgrid.nY) * sourcegrid.nY;
          float sourceZ = (1f * z / targetgrid.nZ) * sourcegrid.nZ;

          int cX0 = (int) sourceX;
          int cY0 = (int) sourceY;
          int cZ0 = (int) sourceZ;
          int cX1 = cX0 + 1;
          int cY1 = cY0 + 1;
          int cZ1 = cZ0 + 1;
          // Clamping at the last source cell makes both neighbours equal there, so map returns the
          // lower value.
          cX1 = Math.min(cX1, sourcegrid.nX - 1);
          cY1 = Math.min(cY1, sourcegrid.nY - 1);
          cZ1 = Math.min(cZ1, sourcegrid.nZ - 1);


          // bottom
          float v000 = sourcegrid.get(cX0, cY0, cZ0);
          float v100 = sourcegrid.get(cX1, cY0, cZ0);
          float v010 = sourcegrid.get(cX0, cY1, cZ0);
          float v110 = sourcegrid.get(cX1, cY1, cZ0);
          float v00 = map(sourceX, cX0, cX1, v000, v100);
          float v10 = map(sourceX, cX0, cX1, v010, v110);
          if (v00 > 1) System.out.println(v000 + " " + v100);
          float v0 = map(sourceY, cY0, cY1, v00, v10);

          // top
          float v001 = sourcegrid.get(cX0, cY0, cZ1);
          float v101 = sourcegrid.get(cX1, cY0, cZ1);
          float v011 = sourcegrid.get(cX0, cY1, cZ1);
          float v111 = sourcegrid.get(cX1, cY1, cZ1);

          float v01 = map(sourceX, cX0, cX1, v001, v101);
          float v11 = map(sourceX, cX0, cX1, v011, v111);
          float v1 = map(sourceY, cY0, cY1, v01, v11);

          // interpolate
          float v = map(sourceZ, cZ0, cZ1, v0, v1);

          targetgrid.set(x, y, z, v);
        }

  }

  public static float map(float v, float s1, float s2, float t1, float t2) {
    // Equal endpoints occur after clamping and would otherwise divide by zero.
    if (s1 == s2) return t1;
    // Linear blend, e.g. v=1.5 between 1 and 2 with values 10 and 20 gives 15.
    return ((t2 - t1) * (v - s1) / (s2 - s1)) + t1;
  }
}
