/*
 * Stands for TdiGroup of the commercial JIDE document pane (not on Maven Central; see
 * shared/deps.md, item 11): a tabbed pane that shows documents of a document pane as tabs. Only
 * the members that this project's code uses.
 */
package com.jidesoft.document;

import java.awt.Component;

import com.jidesoft.swing.JideTabbedPane;

public class TdiGroup extends JideTabbedPane {

  /** Returns the component of the selected document, or null. */
  public Component getSelectedDocument() {
    return getSelectedComponent();
  }

  /** Returns the component of the document at the given tab. */
  public Component getDocumentAt(int index) {
    return getComponentAt(index);
  }

  /** Shows the current title of the document on its tab, if the document is in this group. */
  public void updateTitle(DocumentComponent document) {
    if (document == null) {
      return;
    }
    final int index = indexOfComponent(document.getComponent());
    if (index >= 0) {
      setTitleAt(index, document.getTitle());
    }
  }
}
