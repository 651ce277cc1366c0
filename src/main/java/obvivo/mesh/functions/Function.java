/*
 * Identity float mapping that subclasses override; getValue returns its argument unchanged.
 */
package obvivo.mesh.functions;

public class Function {

    public float getValue(float x) {
        return x;
    }
}
