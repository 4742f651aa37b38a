/*
 * Reads "portconstraints" GraphML data for an edge. ā(Element) accepts elements in the y.H.B.D_2.ā
 * namespace with that yfiles.type. ā(context, node) walks the PortConstraint children, and for a
 * "source" or "target" endpoint it builds a y.G.w from side and strong. That value is stored
 * through the graph's provider for O_2.ㄔ or O_2.ㄕ. Group ids go to O_2.ㄐ or O_2.ㄓ, resolved
 * through the static keyRegistry.
 */
package y.H.B.D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.G.O_2;

public class j
  implements y.H.B.B.f
{
  /**
   * Static, so it is shared by all instances; when null, group ids are stored as interned strings.
   */
  private static y.E.n keyRegistry;
  static Class class$java$lang$Object;
  
  public static void setKeyRegistry(y.E.n registry)
  {
    keyRegistry = registry;
  }
  
  /**
   * Returns the registry set by setKeyRegistry; the parameter plays no part.
   */
  public static y.E.n ā(y.E.n registry)
  {
    return keyRegistry;
  }
  
  public boolean ā(Element element)
  {
    if (!y.H.B.A_2.ā(element, y.H.B.D_2.ā)) {
      return false;
    }
    return "portconstraints".equals(element.getAttribute("yfiles.type"));
  }
  
  protected y.A.H getHandlerFor(y.A.E graph, Object key)
  {
    // Yields a handler only when the provider is a y.A.H; otherwise null, and the caller skips the
    // store.
    y.A.L provider = graph.Ă(key);
    return ((provider instanceof y.A.H) ? (y.A.H)provider : null);
  }
  
  /**
   * Strong only for the exact string "true": side "east" with strong "TRUE" gives bits 4, not
   * strong.
   */
  y.G.w createConstraint(String side, String strong)
  {
    boolean stop = w.Ą;
    // Side bits: north 1, south 2, east 4, west 8; anything else yields 0
    int sideBits = 0;
    if ("north".equals(side))
    {
      sideBits = 1;
      if (!stop) {
        return y.G.w.ă((byte)sideBits, ("true".equals(strong)));
      }
    }
    if ("south".equals(side))
    {
      sideBits = 2;
      if (!stop) {
        return y.G.w.ă((byte)sideBits, ("true".equals(strong)));
      }
    }
    if ("east".equals(side))
    {
      sideBits = 4;
      if (!stop) {
        return y.G.w.ă((byte)sideBits, ("true".equals(strong)));
      }
    }
    if ("west".equals(side)) {
      sideBits = 8;
    }
    return y.G.w.ă((byte)sideBits, ("true".equals(strong)));
  }
  
  public y.H.B.B.L ā()
  {
    return y.H.B.B.L.ā;
  }
  
  public void ā(y.H.B.B.C_2 context, Node node)
    throws y.H.B.B.b
  {
    boolean stop = w.Ą;
    y.A.J edge = (y.A.J)context.Ă();
    y.A.E graph = context.ă();
    Node child = node.getFirstChild();
    while (child != null)
    {
      // Type 1 is an element node; text and comment nodes are passed over.
      if (child.getNodeType() == 1)
      {
        Element element = (Element)child;
        if ("PortConstraint".equals(element.getLocalName()))
        {
          String endpoint = element.getAttribute("endpoint");
          if ("source".equals(endpoint))
          {
            String side = element.getAttribute("side");
            String strong = element.getAttribute("strong");
            // getAttribute returns "" for absent attributes, so a constraint is stored if either
            // attribute is present; a strong flag without a side gets side bits 0.
            if ((!("".equals(side))) || (!("".equals(strong))))
            {
              y.A.H handler = getHandlerFor(graph, O_2.ㄔ);
              if (handler != null) {
                handler.ā(edge, createConstraint(side, strong));
              }
            }
            String groupId = element.getAttribute("groupid");
            if (!("".equals(groupId)))
            {
              Object groupHandler = getHandlerFor(graph, O_2.ㄐ);
              // With a registry the id is mapped to a key object; otherwise interning makes equal
              // ids from different edges the same object.
              Object groupKey = keyRegistry != null ? keyRegistry.ā(groupId, class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object) : groupId.intern();
              if (groupHandler != null) {
                ((y.A.H)groupHandler).ā(edge, groupKey);
              }
            }
            if (stop) {
              break;
            }
          }
          // Endpoint values other than "source" and "target" are ignored.
          if ("target".equals(endpoint))
          {
            String side = element.getAttribute("side");
            String strong = element.getAttribute("strong");
            if ((!("".equals(side))) || (!("".equals(strong))))
            {
              y.A.H handler = getHandlerFor(graph, O_2.ㄕ);
              if (handler != null) {
                handler.ā(edge, createConstraint(side, strong));
              }
            }
            String groupId = element.getAttribute("groupid");
            if (!("".equals(groupId)))
            {
              Object groupHandler = getHandlerFor(graph, O_2.ㄓ);
              Object groupKey = keyRegistry != null ? keyRegistry.ā(groupId, class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object) : groupId.intern();
              if (groupHandler != null) {
                ((y.A.H)groupHandler).ā(edge, groupKey);
              }
            }
          }
        }
      }
      child = child.getNextSibling();
      if (stop) {
        break;
      }
    }
  }
  
  /**
   * Nothing remains to do once parsing ends.
   */
  public void ā(y.H.B.B.C_2 context)
    throws y.H.B.B.b
  {}
  
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exception)
    {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
}
