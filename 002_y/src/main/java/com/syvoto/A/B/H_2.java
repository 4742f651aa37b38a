/*
 * Resolves node realizers that wrap other realizers (instances of R) and classifies nodes and
 * tables. Ă walks delegate chains to the realizer actually shown. ą tests, by identity, whether a
 * realizer is held by the wrapper registered for its node. ā maps which of a wrapper's first two
 * realizers is the delegate onto a node kind. Ą turns the insets of a table's defaults into a lane
 * style. All methods are static and keep no state.
 */
package com.syvoto.A.B;

import org.jetbrains.annotations.NotNull;

import y.J.LA;
import y.J.R;

/**
 * Helpers for node realizers that wrap other realizers. A wrapping realizer of a group node holds
 * the realizer of the expanded group at index 0 and that of the collapsed folder at index 1, and
 * shows one of them.
 */
public final class H_2 {
  /**
   * The kinds of nodes.
   */
  public enum A_2 {
    /**
     * ā returns NODE whenever no other case matches, so NODE also covers wrappers with fewer than
     * two realizers.
     */
    NODE, GROUP, FOLDER
  }

  /**
   * The lane styles of tables: which kinds of lanes have headers.
   */
  public enum B_2 {
    /**
     * Ą builds the value from two independent flags, so all four values can occur; EMPTY means
     * neither inset is set.
     */
    EMPTY, ROWS, COLUMNS, ROWS_AND_COLUMNS
  }

  private H_2() {
  }

  /**
   * Returns the realizer shown: for a wrapping realizer the one it currently delegates to,
   * followed through nested wrappers; for any other realizer the realizer itself.
   */
  @NotNull
  public static LA Ă(@NotNull LA realizer) {
    LA current = realizer;
    while (current instanceof R) {
      final LA delegate = ((R) current).getRealizerDelegate();
      // The walk stops on a missing delegate or on a wrapper that delegates to itself, which would
      // otherwise loop forever; in both cases the wrapper reached so far is returned.
      if (delegate == null || delegate == current) {
        break;
      }
      current = delegate;
    }
    return current;
  }

  /**
   * Returns whether the realizer is one of the realizers of a group node: it is bound to a node
   * whose realizer in the diagram is a wrapping realizer that holds it.
   */
  public static boolean ą(@NotNull LA realizer) {
    final y.J.gA graph = realizer.Č();
    // A realizer with no graph cannot be held by a node's wrapper, so the answer is false.
    if (graph == null) {
      return false;
    }
    final LA nodeRealizer = graph.Ģ(realizer.getNode());
    // The wrapper itself is excluded, because a wrapper passed in is the node's own realizer and
    // not one it holds; membership is checked by identity over every index, not only 0 and 1.
    if (nodeRealizer instanceof R && nodeRealizer != realizer) {
      final R wrapper = (R) nodeRealizer;
      for (int i = 0; i < wrapper.realizerCount(); i++) {
        if (wrapper.getRealizer(i) == realizer) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the kind of node the realizer belongs to: a wrapping realizer that shows its first
   * realizer is an expanded group, one that shows its second realizer a folder, and every other
   * realizer a plain node.
   */
  @NotNull
  public static A_2 ā(@NotNull LA realizer) {
    if (realizer instanceof R) {
      final R wrapper = (R) realizer;
      // Fewer than two realizers means there is no folder slot, so such wrappers count as plain
      // nodes; a delegate at index 2 of a three-realizer wrapper also falls through to NODE.
      if (wrapper.realizerCount() > 1) {
        final LA delegate = wrapper.getRealizerDelegate();
        if (delegate == wrapper.getRealizer(0)) {
          return A_2.GROUP;
        } else if (delegate == wrapper.getRealizer(1)) {
          return A_2.FOLDER;
        }
      }
    }
    return A_2.NODE;
  }

  /**
   * Returns the lane style of the table: new columns with a top inset give column headers, new
   * rows with a left inset give row headers.
   */
  @NotNull
  public static B_2 Ą(@NotNull y.J.B.I table) {
    final y.I.S columnInsets = table.getDefaultColumnInsets();
    final y.I.S rowInsets = table.getDefaultRowInsets();
    // Only one field of each insets object is checked; a null insets object or a value of exactly
    // 0.0 means no header of that kind. Example: a non-zero column value with null row insets
    // gives COLUMNS.
    final boolean columns = columnInsets != null && columnInsets.Ą != 0.0d;
    final boolean rows = rowInsets != null && rowInsets.ă != 0.0d;
    if (columns && rows) {
      return B_2.ROWS_AND_COLUMNS;
    } else if (rows) {
      return B_2.ROWS;
    } else if (columns) {
      return B_2.COLUMNS;
    }
    return B_2.EMPTY;
  }
}
