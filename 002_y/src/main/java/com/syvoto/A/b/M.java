package com.syvoto.A.b;

import java.io.IOException;

/**
 * Exports the document of an editor.
 */
public interface M {
  /**
   * Performs the export.
   *
   * @throws IOException if the export fails
   */
  void ā() throws IOException;
}
