package y.H.B.B;

import org.w3c.dom.Node;

/**
 * Helpers for walking the XML being read.
 */
public final class I {
  private I() {
  }

  /** Returns the first child element of the node, or null if it has none. */
  public static Node ā(final Node parent) {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Text, comment and processing-instruction children are skipped; only elements count.
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        return child;
      }
    }
    return null;
  }

  /**
   * Returns the first child element of the node with the given local name and namespace, or null
   * if it has none.
   */
  public static Node Ă(final Node parent, final String localName, final String namespace) {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // getLocalName is null for nodes of a parser that is not namespace-aware, so such elements
      // never match.
      if (child.getNodeType() == Node.ELEMENT_NODE
          && localName.equals(child.getLocalName())
          && (namespace == null ? child.getNamespaceURI() == null : namespace.equals(child.getNamespaceURI()))) {
        return child;
      }
    }
    return null;
  }
}
