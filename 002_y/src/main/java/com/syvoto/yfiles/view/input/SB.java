package com.syvoto.yfiles.view.input;

import java.awt.Cursor;

/**
 * Coordinates an installed input mode ({@link qB}) with the other modes of its canvas: whether it
 * may act and which cursor it wants to show.
 */
public interface SB {
  /**
   * Tells the controller that the priority ({@link qB#Ă()}) of its mode changed.
   */
  void ā();

  /**
   * Sets the cursor the mode wants to show, or null for none.
   */
  void ā(Cursor cursor);

  /**
   * Gets the cursor the mode wants to show, or null.
   */
  Cursor ą();

  /**
   * Whether the mode may act now.
   */
  boolean Ą();
}
