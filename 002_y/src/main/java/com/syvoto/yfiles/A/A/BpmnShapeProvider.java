package com.syvoto.yfiles.A.A;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Painter Factory of BPMN shapes if the drawable type bpmn type is set.
 */
class BpmnShapeProvider extends  y_2
{
   
  /**
   * One painter per BPMN type, built once at class load and shared by every provider.
   */
  private static final Map PAINTERS = new HashMap();
  static {
    PAINTERS.put(D_2.ĸ, new G());
    PAINTERS.put(D_2.Ĝ, a.ā(new g()));
    PAINTERS.put(D_2.č, a.Ĕ(new v()));
    PAINTERS.put(D_2.Ă, a.Ċ(new GridIcon()));
    PAINTERS.put(D_2.Ġ, a.ă(new S()));
    PAINTERS.put(D_2.ĵ, a.č(new ArrowIcon(false)));
    PAINTERS.put(D_2.Ľ, a.đ(new n(false)));
    PAINTERS.put(D_2.Ł, a.ĕ(new q()));
    PAINTERS.put(D_2.Ĥ, a.Đ(new j()));
    PAINTERS.put(D_2.ŀ, a.Č(new C_2()));
    PAINTERS.put(D_2.ĉ, a.Ĉ(new ClockIcon()));
    PAINTERS.put(D_2.ī, a.Ă(new s()));
    PAINTERS.put(D_2.ę, a.ĉ(new Plus()));
  }
  
  protected BpmnShapeProvider(final IA node)
  {
    super(node);
  }
  
  /**
   * Overwritten to return the bounds unchanged.
   * 
   * @see y_2#ā(y.J.LA,
   *      java.awt.geom.Rectangle2D)
   */
  protected Rectangle2D ā(final y.J.LA realizer, final Rectangle2D bounds)
  {
    // Bounds pass through unchanged, unlike in y_2.
    return bounds;
  }

  /**
   * Return the painter instance adding support for BPMN nodes.
   * 
   * @see y_2#ė(y.J.LA)
   */
  protected T ė(final y.J.LA realizer)
  {
    D_2 type = x.ċ(realizer);
    // Painting depends only on the BPMN type read by x.ċ.
    return painterFor(type);
  }

  /**
   * Returns the painter for the given BPMN type.
   */
  protected T painterFor(final D_2 type)
  {
    // A type without an entry, or null, yields null.
    return (T) PAINTERS.get(type);
  }
  
  
}
