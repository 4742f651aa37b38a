/*
 * Serves a palette section that is built from the graph of the active editor. It finds that graph
 * through the active editor and brackets changes to it between Ą and Ĉ. It also decides whether a
 * node or edge realizer of the graph matches an entry of the section, comparing its exact class,
 * its colors and, for nodes, its size.
 */
package com.syvoto.A.Q;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;
import y.J.gA;

/**
 * The handler of a palette section made from the styles used in the graph of the active editor:
 * it tells which graph that is and whether an element of the graph looks like an entry of the
 * section. Changes made on behalf of the section are enclosed in {@link #Ą()} and {@link #Ĉ()}.
 */
public class o {
  /**
   * Remembers the graph on which Ą started a block, so that Ĉ ends the block on that same graph
   * even if another editor became active in between; it is null outside a block.
   */
  private gA changed;

  /**
   * Returns the graph of the active editor, or <code>null</code> if no graph editor is active.
   */
  @Nullable
  public gA Ć() {
    final com.syvoto.A.T.B.B_2 editor = com.syvoto.A.T.J.Ą().getActive();
    return editor instanceof com.syvoto.A.B.J.B_2 ? ((com.syvoto.A.B.J.B_2) editor).ŭ() : null;
  }

  /**
   * Starts a block of changes of the graph.
   */
  public void Ą() {
    // If no graph editor is active, changed stays null and the matching Ĉ does nothing.
    changed = Ć();
    if (changed != null) {
      changed.Ğ();
    }
  }

  /**
   * Ends the block of changes started by {@link #Ą()}.
   */
  public void Ĉ() {
    if (changed != null) {
      changed.č();
      // Cleared so that a second Ĉ with no new Ą does not end the block again.
      changed = null;
    }
  }

  /**
   * Returns whether the node realizer of the graph looks like the one of the entry: same kind,
   * same colors and same size.
   */
  public boolean ā(@NotNull LA entry, @NotNull LA candidate) {
    // The classes must be equal, not just assignable, so a subclass realizer never matches its
    // parent's entry; width and height are compared exactly as doubles.
    return entry.getClass() == candidate.getClass()
        && same(entry.getFillColor(), candidate.getFillColor())
        && same(entry.getLineColor(), candidate.getLineColor())
        && entry.getWidth() == candidate.getWidth()
        && entry.getHeight() == candidate.getHeight();
  }

  /**
   * Returns whether the edge realizer of the graph looks like the one of the entry: same kind and
   * same line color.
   */
  public boolean ā(@NotNull y.J.y_2 entry, @NotNull y.J.y_2 candidate) {
    return entry.getClass() == candidate.getClass()
        && same(entry.getLineColor(), candidate.getLineColor());
  }

  /**
   * Null-tolerant equality: two missing colors count as the same, but a missing color never equals
   * a present one.
   */
  private static boolean same(@Nullable Color a, @Nullable Color b) {
    return a == null ? b == null : a.equals(b);
  }
}
