/*
 * Declares "edgegraphics" GraphML data. ā passes any y.J.y_2 value to context.Ą and drops others.
 * Ă looks up the edge's value through ę on the context graph, which must be a gA.
 */
package y.H.B.D;

import java.util.Collection;

import y.J.gA;

public class n extends y.H.B.A.L
{
  public Collection Ă()
  {
    Collection attributes = super.Ă();
    attributes.add(new y.H.B.A.J("yfiles.type", null, "edgegraphics"));
    return attributes;
  }
  
  protected void ā(y.H.B.A.E context, Object value)
    throws y.H.B.A.B_2
  {
    if ((value instanceof y.J.y_2)) {
      context.Ą(value);
    }
  }
  
  protected Object Ă(y.H.B.A.E context, Object value)
  {
    y.A.J edge = (y.A.J)value;
    return ((gA)context.ĉ()).ę(edge);
  }
}
