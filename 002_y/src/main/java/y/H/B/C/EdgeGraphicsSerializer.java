/*
 * Writes the T_2 graphics that the mA graph returns from Ċ for an edge. The output is tagged
 * yfiles.type=edgegraphics, the marker EdgeGraphicsReader checks on input.
 */
package y.H.B.C;

import java.util.Collection;

import y.G.T_2;
import y.G.mA;
import y.H.B.A.L;

public class EdgeGraphicsSerializer extends L
{
  public Collection Ă()
  {
    Collection cic = super.Ă();

    cic.add(new y.H.B.A.J("yfiles.type", null, "edgegraphics"));

    return cic;
  }

  protected void ā(y.H.B.A.E wc, Object graphicsObject)
    throws y.H.B.A.B_2
  {
    if (graphicsObject instanceof T_2)
      wc.Ą(graphicsObject);
  }

  protected Object Ă(y.H.B.A.E wc, Object dataHolder)
  {
    // Both casts assume an edge holder and an mA graph.
    y.A.J edge = (y.A.J)dataHolder;
    y.A.E g = wc.ĉ();
    return ((mA)g).Ċ(edge);
  }
}
