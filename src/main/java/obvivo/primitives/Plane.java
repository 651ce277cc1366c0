/*
 * Represents a plane by an origin point and a unit normal, built from a point and normal or from
 * three points. Signed distance, mirroring and projection all rely on the normal having unit
 * length. Segment and line intersections solve origin-relative dot products for a parameter t
 * along the direction.
 */
package obvivo.primitives;

import processing.core.PVector;

public class Plane {

    public PVector origin, normal;

    /**
    * Plane by point and normale
    */
    public Plane(PVector o, PVector n) {
        origin = o;
        // The normal is copied before normalizing so the caller's vector stays unchanged; origin,
        // however, keeps the passed vector itself.
        normal = n.copy();
        normal.normalize();
    }

    /**
    * Plane by point and normale
    */
    public Plane(float x, float y, float z, float nx, float ny, float nz) {
        origin = new PVector(x, y, z);
        normal = new PVector(nx, ny, nz);
        normal.normalize();
    }

    /**
    * Plane by 3 pvector  
    */
    public Plane(PVector p1, PVector p2, PVector p3) {

        origin = p1;

        PVector v = PVector.sub(p3, p2);
        PVector u = PVector.sub(p2, p1);

        normal = new PVector();
         // compute cross then normalize
        PVector.cross(v, u, normal);
        normal.normalize();
    }

    /**
    * Plane by 3 float points  
    */
    public Plane(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
        this(new PVector(x1, y1, z1), new PVector(x2, y2, z2), new PVector(x3, y3, z3));
    }



    // Compute intersection of a segment and a plane
    // return null if no intersection
    public PVector segmentPlaneIntersection(PVector s1, PVector s2) {

        PVector u = PVector.sub(s2, s1);
        PVector w = PVector.sub(s1, origin);

        float d = PVector.dot(normal, u);
        float n = -PVector.dot(normal, w);

        if (Math.abs(d) < 0.0000001) {
            return null;
        }

        float t = n / d;

        // A t outside 0..1 means the crossing lies beyond the segment's ends, so null is returned.
        if ( t < 0 || t > 1 ) {
            return null;
        }


        return new PVector(s1.x + t * u.x, s1.y + t * u.y, s1.z + t * u.z );
    }

    

    public PVector linePlaneIntersection(float x, float y, float z, float dx, float dy, float dz) {

        return linePlaneIntersection(new PVector(x, y, z), new PVector(dx, dy, dz));
    }


    public PVector linePlaneIntersectionAB(PVector a, PVector b) {

        PVector ab = PVector.sub(b, a);
        return linePlaneIntersection(a, ab);
    }

    // Compute intersection of a line and a plane
    // s1 : start position of the line
    // u : direction of the line, e.g. point2 - point1
    public PVector linePlaneIntersection(PVector s1, PVector u) {

        PVector w = PVector.sub(s1, origin);

        // Dot products are summed in double to reduce rounding before the division.
        double d = getDotDouble(normal, u);
        double n = -getDotDouble(normal, w);

        // ray is parrallel to plane
        if (Math.abs(d) < 0.00000000001f) {
            // A parallel line yields a copy of the start point instead of null.
            return s1.get();
        }

        float t = (float)(n / d);



        return new PVector(s1.x + t * u.x, s1.y + t * u.y, s1.z + t * u.z );
    }


    public PVector mirror(float x, float y, float z) {


        // Moves the point twice its signed distance against the normal; e.g. the plane z=0 with
        // normal (0,0,1) maps (1,2,3) to (1,2,-3).
        PVector shift = PVector.mult(normal, getDistanceSigned(x, y, z) * -2);
        shift.x += x;
        shift.y += y;
        shift.z += z;
        return shift;
    }

    public PVector getPlanePoint(float x, float y, float z) {

        // Casting a line along the normal from the point gives its orthogonal projection onto the
        // plane.
        return linePlaneIntersection(x, y, z, normal.x, normal.y, normal.z);
    }


    public float getDistanceSigned(float x, float y, float z) {

        // With a unit normal this is the plane-equation offset, so the result is a true signed
        // distance, positive on the normal's side.
        float d0 = -normal.dot(origin);
        return d0 + normal.dot(x, y, z);
    }

    public float getDistanceSigned(PVector v) {
        return getDistanceSigned(v.x, v.y, v.z);
    }


    public double getDotDouble(PVector v1, PVector v2) {
        return getDotDouble(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
    }


    public double getDotDouble(float x1, float y1, float z1, float x2, float y2, float z2) {
        return (double) x1 * x2 + (double) y1 * y2 + (double) z1 * z2;
    }

    public double getDistanceSignedDouble(float x, float y, float z) {

        double d0 = -getDotDouble(normal, origin);
        return d0 + getDotDouble(normal.x, normal.y, normal.z, x, y, z);
    }



}
