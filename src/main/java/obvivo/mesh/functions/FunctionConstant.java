/*
 * A function that ignores its argument and always returns the public value field, which starts at
 * zero.
 */
package obvivo.mesh.functions;

public class FunctionConstant extends Function {

  
     public float value = 0;
       
     public float getValue(float x) {
         return value;
     }
}
