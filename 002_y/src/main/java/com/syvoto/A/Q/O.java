package com.syvoto.A.Q;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;

/**
 * Builds the content of the main window of the application.
 */
public interface O {
  /**
   * Puts the content of the main window into the given container.
   */
  void ā(RootPaneContainer rpc);

  /**
   * Returns the main window, or <code>null</code> if there is none.
   */
  JFrame ā();
}
