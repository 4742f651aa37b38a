/*
 * Writes the GA graphics that the mA graph returns from ć for a node. The output is tagged
 * yfiles.type=nodegraphics so NodeGraphicsReader accepts it again on input.
 */
package y.H.B.C;

import java.util.Collection;

import y.A.V;
import y.G.GA;
import y.G.mA;
import y.H.B.A.L;

public class NodeGraphicsSerializer extends L
{
  public Collection Ă()
  {
    Collection cic = super.Ă();

    cic.add(new y.H.B.A.J("yfiles.type", null, "nodegraphics"));

    return cic;
  }

  protected void ā(y.H.B.A.E wc, Object graphicsObject)
    throws y.H.B.A.B_2
  {
    if (graphicsObject instanceof GA)
      wc.Ą(graphicsObject);
  }

  protected Object Ă(y.H.B.A.E wc, Object dataHolder)
  {
    // The casts assume a V holder and an mA graph.
    V node = (V)dataHolder;
    y.A.E g = wc.ĉ();
    return ((mA)g).ć((Object)node);
  }
}
