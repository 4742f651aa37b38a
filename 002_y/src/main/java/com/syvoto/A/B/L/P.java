package com.syvoto.A.B.L;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import y.J.U;
import y.J.gA;

/**
 * Keeps the view modes of the views of a graph from reacting to the mouse while a command changes
 * the graph: {@link #ā()} switches the input of the views off, {@link #Ă()} gives it back to the
 * views that had it.
 */
public class P {
  private final gA graph;
  private final List<U> disabled = new ArrayList<U>();

  public P(@NotNull final gA graph) {
    this.graph = graph;
  }

  /**
   * Switches off the input of the views of the graph that have it.
   */
  public void ā() {
    for (y.A.I views = graph.ŉ(); views.ă(); views.Ă()) {
      final Object view = views.Ą();
      // Only views whose component is enabled now are switched off and recorded, so a view that
      // was already off stays off after Ă().
      if (view instanceof U && ((U) view).ņ().isEnabled()) {
        ((U) view).ď(false);
        disabled.add((U) view);
      }
    }
  }

  /**
   * Gives the input back to the views switched off by {@link #ā()}.
   */
  public void Ă() {
    for (U view : disabled) {
      view.ď(true);
    }
    // Clearing lets ā and Ă be paired again; a second Ă with nothing in between does nothing.
    disabled.clear();
  }
}
