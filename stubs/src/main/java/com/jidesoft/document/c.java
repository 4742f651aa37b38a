/*
 * Stands for the tab drag handler of the commercial JIDE document pane (not on Maven Central; see
 * shared/deps.md, item 11): it follows a tab dragged out of the tab strip and moves the document
 * to the tab group it is dropped on. Only the members that this project's code uses.
 */
package com.jidesoft.document;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class c {
  private DocumentPane pane;
  private TdiGroup source;
  private int sourceIndex = -1;
  private Point dropPoint;

  /** Starts following a drag of the given tab (-1 for none) of the group. */
  void a(DocumentPane pane, TdiGroup group, int tabIndex) {
    this.pane = pane;
    this.source = group;
    this.sourceIndex = tabIndex;
    this.dropPoint = null;
  }

  /** The drag is back in the tab strip: no drop outside it is pending. */
  void g() {
    dropPoint = null;
    if (pane != null) {
      pane.setCursor(Cursor.getDefaultCursor());
    }
  }

  /** The drag is outside the tab strip, at the given point of the pane. */
  void a(DocumentPane pane, int x, int y) {
    if (source == null || sourceIndex < 0) {
      return;
    }
    this.pane = pane;
    dropPoint = new Point(x, y);
    pane.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }

  /**
   * The mouse was released on the given component: a tab dropped on another tab group of the pane
   * moves there. The drag ends either way.
   */
  void a(Component component, Point point) {
    try {
      if (pane == null || dropPoint == null || source == null || sourceIndex < 0
          || sourceIndex >= source.getTabCount()) {
        return;
      }
      final Component target = d.a(SwingUtilities.getDeepestComponentAt(pane, dropPoint.x, dropPoint.y), pane);
      if (target instanceof TdiGroup && target != source) {
        final TdiGroup group = (TdiGroup) target;
        final Component document = source.getComponentAt(sourceIndex);
        final String title = source.getTitleAt(sourceIndex);
        source.removeTabAt(sourceIndex);
        group.addTab(title, document);
        group.setSelectedComponent(document);
      }
    } finally {
      if (pane != null) {
        pane.setCursor(Cursor.getDefaultCursor());
      }
      source = null;
      sourceIndex = -1;
      dropPoint = null;
    }
  }

  /** Shows the context menu of the given tab: it closes the document of the tab. */
  void showContextMenu(Component invoker, Point point, TdiGroup group, Component document,
      boolean fromTab) {
    final DocumentPane documentPane = pane != null ? pane
        : (DocumentPane) SwingUtilities.getAncestorOfClass(DocumentPane.class, group);
    if (documentPane == null) {
      return;
    }
    final String name = documentPane.getNameOf(document);
    if (name == null) {
      return;
    }
    final JPopupMenu menu = new JPopupMenu();
    menu.add(new AbstractAction("Close") {
      public void actionPerformed(ActionEvent e) {
        documentPane.closeDocument(name);
      }
    });
    menu.show(invoker, point.x, point.y);
  }
}
