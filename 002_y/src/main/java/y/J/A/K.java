/*
 * Group node realizer that keeps its open or closed state, closed size, both insets and the auto
 * resize flag in one GroupSettings object, with only the label size flag held beside it. The copy
 * constructor, and through it createCopy, carries all of these over, so a copy made from a group
 * realizer is again a fully set up group realizer. The minimal auto bounds come from T with the
 * two insets and are then grown to the labels if asked. The nested A_2 is a separate edge factory
 * for hierarchies that may record edges crossing graph borders as inter-edges.
 */
package y.J.A;

import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.aB;
import y.J.f;

/**
 * A shape node realizer ({@link f}) for group nodes. It can be shown open or closed ({@link H});
 * while it is open and auto resizing, its bounds follow its contents ({@link B_2 auto bounds}),
 * and optionally they are also large enough for its labels.
 */
public class K extends f implements H, y.J.A.B_2 {
  /**
   * Holds every group setting but the label flag, so a copy takes all of them in one call, and
   * setGroupClosed hands this realizer to it along with the new state.
   */
  private final GroupSettings settings = new GroupSettings();
  /**
   * Kept outside the settings object, so the copy constructor must copy it on its own.
   */
  private boolean considerNodeLabelSize;

  /** Creates a group realizer. */
  public K() {
  }

  /** Creates a group realizer with the settings of the given one (if it is a K). */
  public K(final LA prototype) {
    super(prototype);
    // A prototype of any other realizer type passes on only what the super constructor copies; the
    // group settings keep their defaults.
    if (prototype instanceof K) {
      final K other = (K) prototype;
      settings.copy(other.settings);
      considerNodeLabelSize = other.considerNodeLabelSize;
    }
  }

  public LA createCopy(final LA prototype) {
    return new K(prototype);
  }

  public boolean isGroupClosed() {
    return settings.groupClosed;
  }

  /**
   * Closing keeps the open size and takes the closed size; opening takes the kept open size back
   * and keeps the closed size for the next time.
   */
  public void setGroupClosed(final boolean closed) {
    settings.setGroupClosed(this, closed);
  }

  public double getClosedWidth() {
    return settings.closedWidth;
  }

  public void setClosedWidth(final double width) {
    settings.closedWidth = width;
  }

  public double getClosedHeight() {
    return settings.closedHeight;
  }

  public void setClosedHeight(final double height) {
    settings.closedHeight = height;
  }

  /** Returns the smallest space kept between the border and the contents while auto resizing. */
  public y.I.S getMinimalInsets() {
    return settings.minimalInsets;
  }

  public void setMinimalInsets(final y.I.S insets) {
    settings.minimalInsets = insets;
  }

  public y.I.S getBorderInsets() {
    return settings.borderInsets;
  }

  public void setBorderInsets(final y.I.S insets) {
    settings.borderInsets = insets;
  }

  /** Returns whether the auto bounds are also large enough for the labels of the group. */
  public boolean isConsiderNodeLabelSize() {
    return considerNodeLabelSize;
  }

  public void setConsiderNodeLabelSize(final boolean consider) {
    considerNodeLabelSize = consider;
  }

  /** Returns whether the open group keeps its bounds around its contents. */
  public boolean isAutoResize() {
    return settings.autoResize;
  }

  public void setAutoResize(final boolean autoResize) {
    settings.autoResize = autoResize;
  }

  public boolean isAutoBoundsEnabled() {
    return settings.isAutoBoundsEnabled();
  }

  public void setAutoBoundsEnabled(final boolean enabled) {
    // Writes the same flag as setAutoResize, so the two setters change one state and
    // isAutoBoundsEnabled reads it back through the settings object.
    settings.autoResize = enabled;
  }

  public void setAutoBoundsInsets(final y.I.S insets) {
    settings.setAutoBoundsInsets(insets);
  }

  public y.I.S getAutoBoundsInsets() {
    return settings.autoBoundsInsets;
  }

  /**
   * Returns the bounds around the contents ({@link T}); if the label size is considered, they are
   * widened and heightened to the largest label.
   */
  public Rectangle2D getMinimalAutoBounds() {
    // The rectangle from T is changed in place below and returned as it is.
    final Rectangle2D bounds = T.minimalAutoBounds(this, settings.minimalInsets, settings.borderInsets);
    if (considerNodeLabelSize) {
      double width = bounds.getWidth();
      double height = bounds.getHeight();
      // Width and height only grow, each to the largest label on its own: contents of 40 by 30
      // with labels of 60 by 10 and 20 by 50 give 60 by 50. X and y stay, so the growth goes to
      // the right and down.
      for (int i = 0; i < labelCount(); i++) {
        final aB label = getLabel(i);
        width = Math.max(width, label.getWidth());
        height = Math.max(height, label.getHeight());
      }
      bounds.setFrame(bounds.getX(), bounds.getY(), width, height);
    }
    return bounds;
  }

  /**
   * Makes the edges of a hierarchy ({@link A_2#ā(K.A_2)}): an edge gets a copy of a given edge
   * realizer, or the default realizer of its graph. If inter-edges are kept, an edge whose end
   * nodes lie in different graphs of the hierarchy is recorded as an inter-edge between those
   * nodes.
   */
  public static class A_2 {
    private boolean interEdges;

    /** Creates a factory that keeps no inter-edges. */
    public A_2() {
    }

    /** Sets whether an edge between nodes of different graphs is recorded as an inter-edge. */
    public void setInterEdges(final boolean interEdges) {
      this.interEdges = interEdges;
    }

    /**
     * Makes an edge in the graph from <code>source</code> to <code>target</code>, given as nodes
     * of that graph (<code>realSource</code> and <code>realTarget</code> are the nodes the edge
     * really connects; they may lie deeper in the hierarchy). <code>realizer</code> is copied,
     * or the graph's default is used if it is null.
     */
    public y.A.J ā(final y.J.gA graph, final y.A.V source, final y.A.V target,
        final y.A.V realSource, final y.A.V realTarget, final y.J.y_2 realizer) {
      // Each edge gets its own copy, so edges made from one given realizer never share it; with no
      // realizer the graph's own default is used.
      final y.A.J edge = realizer != null
          ? graph.ā(source, target, realizer.createCopy()) : graph.ā(source, target);
      // Nodes are compared by identity; they differ only when an end was given as another node
      // standing in for the real one, so an edge inside one graph is never recorded.
      if (interEdges && (realSource != source || realTarget != target)) {
        final y.J.A.A_2 hierarchy = y.J.A.A_2.Ą(graph);
        // A graph with no hierarchy gets a plain edge and nothing is recorded.
        if (hierarchy != null) {
          hierarchy.Ă(edge, realSource, realTarget);
        }
      }
      return edge;
    }
  }
}
