/*
 * Runs a layout call on a graph while the graph's hierarchy is offered as three on-demand data
 * providers, then puts back whatever providers were there before and refreshes the views. The
 * hierarchy is read only when groupingConfigured is set and the hierarchy reports Ċ() true. In
 * that case the providers under the three D_2 keys are saved, and anonymous providers are
 * installed that work out id, parent and group flag per node. Then the layouter's ā check and Ă
 * run are called. A finally block hands each saved provider to restore, which re-registers it or
 * removes the key. Fitting and repainting come after the restore and run whether or not the
 * layouter accepted the graph.
 */
package y.J;

import y.A.L;

/**
 * Runs a layout algorithm on a {@link gA} and brings the views of the graph up to date afterwards.
 * If grouping is configured and the graph has a hierarchy ({@link y.J.A.A_2}), the node ids, parent
 * node ids and group node marks of the hierarchy are offered to the algorithm (keys of
 * {@link y.G.S.D_2}) while it runs; the data providers found under these keys before are put back
 * afterwards.
 */
public class OA {
  private boolean groupingConfigured = true;
  private boolean updateViews = true;
  private boolean fitViews;

  /** Creates an executor that configures grouping and updates the views, without fitting them. */
  public OA() {
  }

  /** Returns whether the hierarchy of the graph is offered to the algorithm as grouping data. */
  public boolean isGroupingConfigured() {
    return groupingConfigured;
  }

  /** Sets whether the hierarchy of the graph is offered to the algorithm as grouping data. */
  public void setGroupingConfigured(final boolean configured) {
    this.groupingConfigured = configured;
  }

  /** Returns whether the views of the graph are repainted after the layout. */
  public boolean isUpdateViews() {
    return updateViews;
  }

  /** Sets whether the views of the graph are repainted after the layout. */
  public void setUpdateViews(final boolean update) {
    this.updateViews = update;
  }

  /** Returns whether the current view is fitted to the graph after the layout. */
  public boolean isFitViews() {
    return fitViews;
  }

  /** Sets whether the current view is fitted to the graph after the layout. */
  public void setFitViews(final boolean fit) {
    this.fitViews = fit;
  }

  /**
   * Lays out the graph with the given algorithm, if the algorithm can lay it out. The views are
   * fitted and repainted as set, also when the algorithm declines the graph.
   */
  public void ā(final gA graph, final y.G.y_2 layouter) {
    // With grouping off the hierarchy is never consulted, so grouped stays false and no provider
    // is touched.
    final y.J.A.A_2 hierarchy = groupingConfigured ? graph.getModelFactory() : null;
    final boolean grouped = hierarchy != null && hierarchy.Ċ();
    L oldIds = null;
    L oldParentIds = null;
    L oldGroups = null;
    if (grouped) {
      // The old providers are read before any new one is registered; reading them afterwards would
      // save the temporary providers, and restore would then leave those in place.
      oldIds = graph.Ă(y.G.S.D_2.ą);
      oldParentIds = graph.Ă(y.G.S.D_2.Ă);
      oldGroups = graph.Ă(y.G.S.D_2.ā);
      graph.ā(y.G.S.D_2.ą, new y.E.D_2() {
        public Object Ą(final Object node) {
          // Each node serves as its own id, so ids are exactly as distinct as the nodes are.
          return node;
        }
      });
      graph.ā(y.G.S.D_2.Ă, new y.E.D_2() {
        public Object Ą(final Object node) {
          // a folder node is the parent of the top nodes of its nested graph; that one does not
          // belong to this graph, so only parents in the graph count
          final y.A.V parent = hierarchy.ā((y.A.V) node);
          return parent != null && parent.getGraph() == graph ? parent : null;
        }
      });
      graph.ā(y.G.S.D_2.ā, new y.E.D_2() {
        public Object Ą(final Object node) {
          return Boolean.valueOf(hierarchy.Ę((y.A.V) node));
        }
      });
    }
    // The finally block puts the saved providers back even if the check or the layout throws, but
    // an exception then skips the fitting and repainting below.
    try {
      if (layouter.ā(graph)) {
        layouter.Ă(graph);
      }
    } finally {
      if (grouped) {
        restore(graph, y.G.S.D_2.ą, oldIds);
        restore(graph, y.G.S.D_2.Ă, oldParentIds);
        restore(graph, y.G.S.D_2.ā, oldGroups);
      }
    }
    // Fitting runs before the repaint, so the repaint shows the fitted view.
    if (fitViews) {
      graph.Ő();
    }
    if (updateViews) {
      graph.Ř();
    }
  }

  /**
   * A saved provider of null is handled by removing the key with ą rather than registering null
   * under it.
   */
  private static void restore(final gA graph, final Object key, final L provider) {
    if (provider != null) {
      graph.ā(key, provider);
    } else {
      graph.ą(key);
    }
  }
}
