/*
 * Stands for DockingManager of the commercial JIDE docking framework (not on Maven Central; see
 * shared/deps.md, item 11): it manages the dockable frames of a main window. Only the members that
 * this project's code uses.
 */
package com.jidesoft.docking;

import java.awt.Container;
import java.util.List;

public interface DockingManager {
  /** Returns whether frames may be hidden. */
  boolean isHidable();

  /** Returns the key of the active frame, or null. */
  String getActiveFrameKey();

  /** Returns the frame of the given key, or null. */
  DockableFrame getFrame(String key);

  /** Returns the keys of all frames. */
  List<String> getAllFrameNames();

  /** Records an undo step of the given name. */
  void addUndo(String name);

  /** Returns the text of the given resource key. */
  String getResourceString(String key);

  /** Returns the main container that holds the docked frames. */
  Container getMainContainer();

  /** Returns whether floating containers get the decoration of tabbed panes. */
  boolean isUseDecoratedFloatingContainer();
}
