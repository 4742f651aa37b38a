package com.syvoto.A;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Copies XML content between documents.
 */
public final class Q_2 {

  private Q_2() {
  }

  /**
   * Makes a copy of the given node the content of the given empty document: an element becomes the
   * document element; of a document, its document element is copied; of any other node, the
   * children are copied into a document element named like the node.
   */
  public static void ā(@NotNull Document target, @NotNull Node source) {
    // A document without a document element leaves the target empty.
    if (source instanceof Document) {
      final Element root = ((Document) source).getDocumentElement();
      if (root != null) {
        // Nodes of another document cannot be appended directly; importNode makes a deep copy
        // owned by the target.
        target.appendChild(target.importNode(root, true));
      }
    } else if (source instanceof Element) {
      target.appendChild(target.importNode(source, true));
    } else {
      // DOM names like "#document-fragment" start with '#', which element names cannot; this gives
      // "_document-fragment".
      final Element root = target.createElement(source.getNodeName().replace('#', '_'));
      final NodeList children = source.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        root.appendChild(target.importNode(children.item(i), true));
      }
      target.appendChild(root);
    }
  }
}
