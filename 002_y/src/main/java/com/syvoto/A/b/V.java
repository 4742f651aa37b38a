package com.syvoto.A.b;

/**
 * Brings the views of an editor's document up to date.
 */
public interface V {
  /**
   * Takes no arguments; the implementation decides which views to update.
   */
  void ā();
}
