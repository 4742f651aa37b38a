package com.syvoto.A.f;

/**
 * Prints the document of an editor.
 */
public interface A_2 {
  /**
   * Asks for the print settings and prints.
   */
  void Ă();

  /**
   * Shows the print preview.
   */
  void ā();
}
