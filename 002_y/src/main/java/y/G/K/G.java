package y.G.K;

import java.awt.geom.Rectangle2D;

import y.A.V;
import y.G.mA;

/**
 * The helper of grouped series-parallel graphs ({@link SeriesParallelHelper}) under its short
 * names: it adds the copies of the group nodes that make the graph series-parallel and takes them
 * away again.
 */
class G extends SeriesParallelHelper {
  private final S context;

  G(y.A.E graph, S context) {
    super(graph, context);
    this.context = context;
  }

  /** Same as {@link #dispose()}. */
  void ă() {
    // After this call the helper's added copies are gone.
    dispose();
  }

  /** Same as {@link SeriesParallelHelper#minSizeRect}. */
  static Rectangle2D ā(mA graph, V group, double x, double y, double width, double height) {
    return minSizeRect(graph, group, x, y, width, height);
  }

  /**
   * Whether the node is a top copy of a group node; the helper of the context answers, if there is
   * a context.
   */
  boolean ā(V node) {
    G helper = helper();
    // The helper of the context made the copies when there is a context, so it is the one that can
    // recognize them; otherwise this instance answers.
    return helper != null ? helper.isTopCopy(node) : isTopCopy(node);
  }

  /**
   * Whether the node is a bottom copy of a group node; the helper of the context answers, if
   * there is a context.
   */
  boolean ą(V node) {
    G helper = helper();
    return helper != null ? helper.isBottomCopy(node) : isBottomCopy(node);
  }

  private G helper() {
    // No context means no outer helper, so callers fall back to this instance.
    return context != null ? context.Ĕ() : null;
  }
}
