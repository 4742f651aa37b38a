package com.syvoto.A.B.J;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the editors of the documents of the <code>application-yfiles</code> type: each shows its
 * graph in a {@link StructureView}.
 */
public class O implements com.syvoto.A.T.B.C_2<Q> {
  @NotNull
  public com.syvoto.A.T.B.B_2<Q> ā(int id, @NotNull Q document) {
    // Every call builds a new view, which gets the id that was passed in.
    return new StructureView<Q>(id, document);
  }
}
