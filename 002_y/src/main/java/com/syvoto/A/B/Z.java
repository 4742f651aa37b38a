/*
 * Gives editors default realizers taken from the configuration tree. The folder of a category is
 * fetched, or created if missing, at yFiles/realizers/<category>. Its entries are searched in
 * order for the first one that yields the wanted type. That realizer becomes the document's
 * default only where the graph has none yet.
 */
package com.syvoto.A.B;

import com.syvoto.A.X.s;
import com.syvoto.A.a.M;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;
import y.J.y_2;

/**
 * The realizer types offered by the editors. They are kept in the configuration tree below
 * <code>/yFiles/realizers</code>, one folder per category; each entry stands for a realizer
 * instance.
 */
public class Z {
  @NonNls public static final String NODES = "nodes";
  @NonNls public static final String EDGES = "edges";

  /**
   * The singleton of this class.
   *
   * @return the singleton of this class.
   */
  @NotNull
  public static Z ĉ() {
    return M.ĩ().ā(Z.class);
  }

  /**
   * Returns the folder of the realizer types of the given category, creating it if there is none.
   */
  @NotNull
  public static com.syvoto.A.X.X Ċ(@NonNls @NotNull final String category) {
    // The three names form the path; the method is static, so first can reach the folders without
    // the singleton.
    return s.Ă().ą("yFiles", "realizers", category);
  }

  /**
   * Gives the document of the given editor the first registered node and edge realizers as its
   * defaults, where its graph has no default yet.
   */
  public void ā(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor) {
    final com.syvoto.A.B.J.G document = editor.Ĵ();
    final y.J.gA graph = editor.ŭ();
    // An existing default is kept; only a graph with no node realizer gets one.
    if (graph.getNodeRealizer() == null) {
      final LA node = first(NODES, LA.class);
      if (node != null) {
        // The default is set on the document, while the check above reads the graph.
        document.ą(node);
      }
    }
    if (graph.getEdgeRealizer() == null) {
      final y_2 edge = first(EDGES, y_2.class);
      if (edge != null) {
        document.Ą(edge);
      }
    }
  }

  @Nullable
  private static <R> R first(@NotNull final String category, @NotNull final Class<R> type) {
    // Entries for which ā gives null are skipped, so entries of another type do not stop the
    // search; an empty folder yields null and nothing is set.
    for (com.syvoto.A.X.X entry : Ċ(category).Ē()) {
      final R realizer = entry.ā(type);
      if (realizer != null) {
        return realizer;
      }
    }
    return null;
  }
}
