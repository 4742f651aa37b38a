package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IFoldingView;

/**
 * The keys of the serialization properties that carry folding information while GraphML is
 * written or read.
 */
public final class FoldingSerializationKeys {
  /**
   * Every key name starts with this prefix, so these keys cannot clash with keys named by other
   * classes.
   */
  private static final String PREFIX = "com.syvoto.yfiles.graphml.FoldingSerializationKeys.";

  private FoldingSerializationKeys() {
  }

  /**
   * The folding view whose graph is being written. None by default, in which case every node
   * counts as expanded.
   */
  public static final TypedKey<IFoldingView> FOLDING_VIEW =
      new TypedKey<IFoldingView>(IFoldingView.class, PREFIX + "FoldingView", null);
}
