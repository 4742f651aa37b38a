package com.syvoto.A.J;

import com.syvoto.A.a.O;

import org.jetbrains.annotations.NotNull;

/**
 * Base of item sets that are given their context as a whole; subclasses hand out the items, their
 * category and the edit around changes to them.
 */
public abstract class I implements M {
  private final O context;

  protected I(@NotNull O context) {
    this.context = context;
  }

  @NotNull
  public O Ą() {
    return context;
  }

  /**
   * Updates the views of the graph of the context, if it holds one.
   */
  public void Ć() {
    // A context without a graph is left alone, and nothing else is updated.
    final y.J.gA graph = context.ā(y.J.gA.class);
    if (graph != null) {
      graph.Ř();
    }
  }
}
