/*
 * Reads a port's "portuserdata" element through e.ā with the registry from ċ() and sets the user
 * data only when the result is non-null.
 */
package y.H.B.D;

import org.w3c.dom.Node;

import y.J.fA;

public class i extends M
{
  public String Ċ()
  {
    return "portuserdata";
  }
  
  public void ā(fA port, Node node, y.H.B.B.C_2 context)
    throws y.H.B.B.b
  {
    Object userData = e.ā(node, context, ċ());
    if (userData != null) {
      port.setUserData(userData);
    }
  }
  
  protected y.E.n ċ()
  {
    return y.E.l.Ă();
  }
}
