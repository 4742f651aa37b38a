/*
 * Stands for a helper class of the commercial JIDE docking framework (not on Maven Central; see
 * shared/deps.md, item 11) that works on the content of floating containers. Only the members that
 * this project's code uses.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

final class b {
  private b() {
  }

  /** Returns whether floating containers of the manager are decorated like a tabbed pane. */
  static boolean shouldUseDecoratedFloatingContainer(DockingManager manager, Container content) {
    return manager != null && manager.isUseDecoratedFloatingContainer();
  }

  /** Sets the outer border of the content of a floating container. */
  static void a(Container content, Border border) {
    if (content instanceof JComponent) {
      ((JComponent) content).setBorder(border);
    }
  }

  /** Sets the border of each dockable frame in the content of a floating container. */
  static void b(Container content, Border border) {
    for (DockableFrame frame : b(content)) {
      frame.setBorder(border);
    }
  }

  /** Returns the dockable frames in the content of a floating container, at any depth. */
  static List<DockableFrame> b(Container content) {
    final List<DockableFrame> frames = new ArrayList<DockableFrame>();
    collect(content, frames);
    return frames;
  }

  private static void collect(Container container, List<DockableFrame> frames) {
    for (Component child : container.getComponents()) {
      if (child instanceof DockableFrame) {
        frames.add((DockableFrame) child);
      } else if (child instanceof Container) {
        collect((Container) child, frames);
      }
    }
  }
}
