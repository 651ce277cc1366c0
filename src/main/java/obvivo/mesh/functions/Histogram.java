/*
 * Rescales values linearly from the span of its own array into a chosen interval. calculateMinMax
 * must run after values is filled, because map reads min and d.
 */
package obvivo.mesh.functions;

public class Histogram {

    public float[] values;
    public float min;
    public float max;
    public float d;

    public Histogram(int n) {
        this.values = new float[n];
    }

    public Histogram() {
    }

    public void calculateMinMax() {
        min = Float.MAX_VALUE;
        max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < values.length; i++) {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
        }
        d = max - min;
    }

    public float map(float v, float target1, float target2) {
        // A zero span would divide by zero, so map returns 0 instead. This happens when all values
        // are equal, or when calculateMinMax has not run and d is still 0.
        if (d == 0) {
            return 0;
        }
        // Example: with min 2 and max 6, v = 4 mapped into 0..10 gives (2/4)*10 + 0 = 5.
        float res = ((v - min) / d) * (target2 - target1) + target1;
        return res;
    }
    
     public float map(float v, Function function) {
        return function.getValue(v);
    }
}
