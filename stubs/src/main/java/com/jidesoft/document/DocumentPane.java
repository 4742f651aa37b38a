/*
 * Stands for DocumentPane of the commercial JIDE document pane (not on Maven Central; see
 * shared/deps.md, item 11): a pane that shows documents as tabs of a tab group. Only the members
 * that this project's code uses, plus what they need.
 */
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

public class DocumentPane extends JPanel {
  private final Map<String, DocumentComponent> documents = new LinkedHashMap<String, DocumentComponent>();
  private final TdiGroup group = new TdiGroup();
  private final c dragHandler = new c();
  private final boolean reorderAllowed = true;
  private final boolean dragPassUnmovableAllowed = false;

  public DocumentPane() {
    super(new BorderLayout());
    add(group, BorderLayout.CENTER);
  }

  /** Adds the document as a new tab of the tab group. */
  public void openDocument(DocumentComponent document) {
    documents.put(document.getName(), document);
    group.addTab(document.getTitle(), document.getComponent());
  }

  /** Removes the document of the given name and its tab. */
  public void closeDocument(String name) {
    final DocumentComponent document = documents.remove(name);
    if (document != null) {
      final Component component = document.getComponent();
      if (component.getParent() != null) {
        component.getParent().remove(component);
      }
      revalidate();
      repaint();
    }
  }

  /** Returns the document of the given name, or null. */
  public DocumentComponent getDocument(String name) {
    return documents.get(name);
  }

  /** Returns the name of the document whose component is the given one, or null. */
  public String getNameOf(Component component) {
    for (DocumentComponent document : documents.values()) {
      if (document.getComponent() == component) {
        return document.getName();
      }
    }
    return null;
  }

  /** Returns whether the user may reorder the tabs by dragging them. */
  public boolean isReorderAllowed() {
    return reorderAllowed;
  }

  /** Returns whether a dragged tab may pass tabs that cannot be moved. */
  public boolean isDragPassUnmovableAllowed() {
    return dragPassUnmovableAllowed;
  }

  /** Returns the handler of tab drags and tab context menus of this pane. */
  c d() {
    return dragHandler;
  }
}
