/*
 * Stands for FloatingDocumentContainer of the commercial JIDE document pane (not on Maven Central;
 * see shared/deps.md, item 11): a window that holds documents floating outside their document
 * pane. Only the members that this project's code uses.
 */
package com.jidesoft.document;

public interface FloatingDocumentContainer {
  /** Returns the document pane the documents of this container belong to. */
  DocumentPane getDocumentPane();
}
