/*
 * Evaluates amplitude * sin(x * frequency + phase) + offset; with every field at its default of
 * zero it returns 0.
 */
package obvivo.mesh.functions;

public class SinusFunction extends Function {

    public float offset = 0;
    public float frequency = 0;
    public float amplitude = 0;
    public float phase = 0;

    public float getValue(float x) {
        return amplitude * (float) Math.sin((x* frequency) + phase) + offset;
    }
}
