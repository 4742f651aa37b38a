/*
 * Stands for FloatingContainer of the commercial JIDE docking framework (not on Maven Central; see
 * shared/deps.md, item 11): a window that holds dockable frames floating outside the main window.
 * Only the members that this project's code uses.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

public interface FloatingContainer {

  /** Returns the bounds the container takes when it is first shown, given suggested bounds. */
  Rectangle getInitialBounds(Rectangle bounds);

  /** Returns the container as a component. */
  Component asComponent();

  /** Hides the container when it holds no dockable frame any more. */
  void hideItselfIfEmpty();

  /** Returns the id under which the container is known to its docking manager, -1 for none. */
  int getDockID();

  /** Sets the id under which the container is known to its docking manager. */
  void setDockID(int dockID);

  /** Gives the container a new id from its docking manager. */
  void resetDockID();

  /** Brings the title of the container up to date with the frames it holds. */
  void updateTitle();

  /** Sets whether the user may resize the container. */
  void setResizable(boolean resizable);

  /**
   * Is told when a floating container becomes or stops being the active window.
   */
  interface FloatingContainerManager {
    void floatingFrameActivated(WindowEvent e);

    void floatingFrameDeactivated(WindowEvent e);
  }
}
