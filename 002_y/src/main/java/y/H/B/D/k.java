/*
 * Reads a port's "portgeometry" element through context.ā(node) and applies the result as model
 * parameter only if it is an LB.
 */
package y.H.B.D;

import org.w3c.dom.Node;

import y.J.LB;
import y.J.fA;

public class k extends M
{
  public String Ċ()
  {
    return "portgeometry";
  }
  
  public void ā(fA port, Node node, y.H.B.B.C_2 context)
    throws y.H.B.B.b
  {
    Object parameter = context.ā(node);
    if ((parameter instanceof LB)) {
      port.setModelParameter((LB)parameter);
    }
  }
}
