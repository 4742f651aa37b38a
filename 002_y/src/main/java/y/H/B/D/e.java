package y.H.B.D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads user data: the first element inside a data element names the class of the value in its
 * <code>class</code> attribute and holds the value as text in its <code>value</code> attribute.
 */
final class e {
  private e() {
  }

  /**
   * Returns the user data held by the node, converted with the given converter; null if the node
   * holds none or it cannot be read. A class name mapper registered in the context ({@link y.H.B.F})
   * translates the stored class name first.
   */
  static Object ā(final Node node, final y.H.B.B.C_2 context, final y.E.n converter) {
    final Node data = y.H.B.B.I.ā(node);
    if (!(data instanceof Element)) {
      return null;
    }
    final Element element = (Element) data;
    final String storedName = element.getAttribute("class");
    // getAttribute gives an empty string for a missing attribute, so no class name and no value
    // both mean there is no user data.
    if (storedName.length() == 0 || !element.hasAttribute("value")) {
      return null;
    }
    final y.H.B.F mapper = (y.H.B.F) context.ā(y.H.B.F.class);
    final String className = mapper != null ? mapper.ā(storedName, context) : storedName;
    try {
      return converter.ā(element.getAttribute("value"), Class.forName(className));
    } catch (ClassNotFoundException ex) {
      y.E.R.ā((Object) ("Unknown user data class " + className));
      return null;
    } catch (RuntimeException ex) {
      y.E.R.ā((Object) ("Could not read user data of class " + className + ": " + ex));
      return null;
    }
  }
}
