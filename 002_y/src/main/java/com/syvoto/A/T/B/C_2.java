package com.syvoto.A.T.B;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the editors of documents of one type.
 *
 * @param <T> the type of the documents
 */
public interface C_2<T extends com.syvoto.A.T.F> {
  /**
   * Creates an editor of the given number that shows the given document.
   */
  @NotNull
  B_2<T> ā(int id, @NotNull T document);
}
