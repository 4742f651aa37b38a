package com.syvoto.A.B.G.A;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

import y.J.gA;

/**
 * An extension of the GraphML reader that reads documents of its own kind in place of the default
 * reading.
 */
public interface B_2 {
  /**
   * Returns whether this extension reads the given document.
   */
  boolean ā(@NotNull Document doc);

  /**
   * Reads the document into the graph. The context gives access to the objects of the reader,
   * such as the custom attributes of the document.
   */
  void ā(@NotNull gA graph, @NotNull Document doc, @NotNull com.syvoto.A.a.O context) throws IOException;
}
