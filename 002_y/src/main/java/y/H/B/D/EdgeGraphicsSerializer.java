package y.H.B.D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.J.gA;

/**
 * An XML deserializer for elements whose <code>yfiles.type</code>
 * attribute is <code>edgegraphics</code>. The first child element is
 * read as {@link y.J.y} and assigned to the current edge if the graph
 * is a {@link gA}.
 */
public class EdgeGraphicsSerializer extends y.H.B.B.Y {

  /**
   * Creates a new serializer instance.
   */
  public EdgeGraphicsSerializer() {
    super(y.H.B.B.L.ā);
    setApplyingNull(false);
  }

  /**
   * The attribute name is matched case-insensitively but the value exactly; if several names
   * match, the last one wins.
   */
  public boolean Ć(final Element element) {
    boolean debug = w.Ą;
    org.w3c.dom.NamedNodeMap attrs = element.getAttributes();
    Node attr;
    String val = null;
    for (int i = 0; i < attrs.getLength(); ++i) {
      attr = attrs.item(i);
      boolean matches = "yfiles.type".equals(attr.getNodeName().toLowerCase());
      if (debug) {
        return matches;
      }
      if (matches) {
        val = attr.getNodeValue();
      }
      if (debug) {
        break;
      }

    }
    // Returns false when no yfiles.type attribute is present.
    return val != null && "edgegraphics".equals(val);
  }

  protected Object Ă(final y.H.B.B.C_2 context, final Node n)
          throws y.H.B.B.b {
    boolean debug = w.Ą;
    org.w3c.dom.NodeList list = n.getChildNodes();
    if (list != null) {
      Node child;
      // Only the first element child is read; text and comment nodes before it are passed over,
      // and with no element child the result is null.
      for (int i = 0; i < list.getLength(); i++) {
        child = list.item(i);
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          // The class is looked up on first use and cached in a static field.
          return context.ā(context, child, yJyClass == null ? (yJyClass = loadClass("y.J.y")) : yJyClass);
        }
        if (debug) {
          break;
        }

      }
    }
    return null;
  }

  protected void ā(final y.H.B.B.C_2 context, final Object object, final Object object0)
          {
    y.A.E graph = context.ă();
    Object edge = context.Ă();
    // The value is assigned only when the graph is a gA and the current object is an edge;
    // otherwise it is dropped.
    if (graph instanceof gA && edge instanceof y.A.J) {
      ((gA) graph).ā((y.A.J) edge, (y.J.y_2) object0);
    }
  }

  /**
   * Does nothing.
   */
  public void ā(final y.H.B.B.C_2 context) {
  }

  // cached class object for y.J.y
  static Class yJyClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      // Turns the checked exception into an Error, which ordinary exception handlers do not catch.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
