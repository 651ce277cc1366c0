/*
 * Models a sphere by center and radius for containment, signed-distance and bounding-box queries,
 * and draws it in 3D.
 */
package obvivo.primitives;

import obvivo.interfaces.IsVolume;

import processing.core.PApplet;
import processing.core.PGraphics;

public class Sphere implements IsVolume {
	public float x, y, z, radius;

	public Sphere(float x, float y, float z, float radius) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
	}

	@Override
	public boolean isInside(float x, float y, float z) {
		// The comparison is strict, so points exactly on the surface count as outside.
		if (PApplet.dist(x, y, z, this.x, this.y, this.z) < radius)
			return true;
		return false;
	}

	@Override
	public float dist(float x, float y, float z) {
		// Negative inside and zero on the surface: with center at the origin and radius 5, point
		// (3,0,0) gives -2.
		return PApplet.dist(x, y, z, this.x, this.y, this.z) - radius;
	}

	@Override
	public Box getBounds() {
		return new Box(x - radius, y - radius, z - radius, x + radius, y
				+ radius, z + radius);
	}

	public void display3D(PGraphics g) {
		// Push and pop keep the translation from affecting later drawing.
		g.pushMatrix();
		g.translate(x, y, z);
		g.sphere(radius);
		g.popMatrix();
	}
}
