/*
 * Selects every item of the editor's graph, reading the graph from the editor at call time instead
 * of keeping it.
 */
package com.syvoto.A.B.P;

import com.syvoto.A.B.J.GraphViewBase;

import org.jetbrains.annotations.NotNull;

import y.J.gA;

/**
 * Selects all nodes and edges of the graph that the editor shows.
 */
public class Q implements com.syvoto.A.b.D_2 {

  private final GraphViewBase<?> context;

  public Q(@NotNull GraphViewBase<?> context) {
    this.context = context;
  }

  /**
   * Selects every node and every edge of the editor's current graph as one block of changes.
   */
  @Override
  public void ď() {
    // Fetched on every call, so a graph the editor has switched to since construction is the one
    // selected.
    final gA graph = context.ŭ();
    graph.Ğ();
    try {
      graph.ā(graph.Ď(), true);
      graph.Ă(graph.ą(), true);
    } finally {
      // Runs in finally, so it follows the two selection calls even if one throws; Ř is skipped in
      // that case.
      graph.č();
    }
    graph.Ř();
  }
}
