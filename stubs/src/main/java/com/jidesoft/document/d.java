/*
 * Stands for a helper class of the commercial JIDE document pane (not on Maven Central; see
 * shared/deps.md, item 11). Only the members that this project's code uses.
 */
package com.jidesoft.document;

import java.awt.Component;

final class d {
  private d() {
  }

  /**
   * Returns the tab group that is or holds the given component, looking no further up than the
   * document pane; null if there is none.
   */
  static Component a(Component component, DocumentPane pane) {
    for (Component c = component; c != null && c != pane; c = c.getParent()) {
      if (c instanceof TdiGroup) {
        return c;
      }
    }
    return null;
  }
}
