package com.syvoto.yfiles.view.input;

/**
 * An input mode: it is installed on a canvas, handles gestures there, and can be asked to stop or
 * be cancelled.
 */
public interface qB {
  /**
   * Gets the priority of the mode; modes with lower values are installed and asked first.
   */
  int Ă();

  /**
   * Asks the mode to stop its current gesture; returns false if it refuses.
   */
  boolean Ą();

  /**
   * Cancels the current gesture at once.
   */
  void ă();

  /**
   * Gets the context the mode is installed in, or null.
   */
  l ā();

  /**
   * Installs the mode in <code>context</code>; <code>controller</code> coordinates it with the other
   * modes.
   */
  void ā(l context, SB controller);

  /**
   * Uninstalls the mode from <code>context</code>.
   */
  void ā(l context);
}
