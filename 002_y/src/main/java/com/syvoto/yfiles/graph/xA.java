package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.GraphComponent;
import com.syvoto.yfiles.view.input.l;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link GraphExtensions}: helpers for {@link nB} graphs and their items,
 * under the names the obfuscated code uses.
 */
@Internal
public final class xA {
  /**
   * A switch of the obfuscated code's control flow; it is not set by the library itself.
   */
  public static boolean ā;

  private xA() {
  }

  /**
   * Gets the graph an input mode context works on: the one its lookup yields, else the one of its
   * canvas.
   * @return the graph, or null if there is none
   */
  @Nullable
  public static nB Ă(@Nullable l context) {
    if (context == null) {
      return null;
    }
    // The context's own lookup comes first, then the canvas's lookup, then the component's graph.
    nB graph = context.lookup(nB.class);
    if (graph != null) {
      return graph;
    }
    CanvasComponent view = context.ط();
    if (view != null) {
      graph = view.lookup(nB.class);
      if (graph != null) {
        return graph;
      }
      // This is checked only after both lookups miss, so a graph found through either lookup takes
      // precedence over the component's own graph.
      if (view instanceof GraphComponent) {
        return ((GraphComponent) view).getGraph();
      }
    }
    return null;
  }

  /**
   * Opens a compound edit on the undo support in the graph's lookup, so that the changes until it is
   * committed are undone as one unit; without undo support the edit records nothing.
   */
  @Nonnull
  public static GC ā(@Nonnull nB graph, @Nonnull String undoName, @Nonnull String redoName) {
    IUndoSupport undoSupport = graph.lookup(IUndoSupport.class);
    // Without undo support the shared empty edit is used, so callers always get an edit and need
    // no null check.
    return GC.ā(undoSupport != null ? undoSupport.beginEdit(undoName, redoName) : GraphExtensions.EmptyCompoundEdit.INSTANCE);
  }

  /**
   * Repaints the views of the context's graph; without a graph the context's canvas is repainted.
   */
  public static void ā(@Nullable l context) {
    if (context == null) {
      return;
    }
    nB graph = Ă(context);
    // A found graph takes precedence. The canvas is repainted directly only when no graph is
    // found.
    if (graph != null) {
      graph.Ӹ();
      return;
    }
    CanvasComponent view = context.ط();
    if (view != null) {
      view.repaint();
    }
  }

  /**
   * Gets the node at the source end of the edge, or null if the source port is not owned by a node.
   */
  @Nullable
  public static INode Ă(@Nonnull IEdge edge) {
    return GraphExtensions.getSourceNode(edge);
  }

  /**
   * Gets the node at the target end of the edge, or null if the target port is not owned by a node.
   */
  @Nullable
  public static INode ă(@Nonnull IEdge edge) {
    return GraphExtensions.getTargetNode(edge);
  }

  /**
   * Gets the current location of the port.
   */
  @Nonnull
  public static PointD Ă(@Nonnull jB port) {
    // The cast selects the IPort overload and throws ClassCastException for a jB that is not an
    // IPort.
    return GraphExtensions.getLocation((IPort) port);
  }

  /**
   * Gets the points of the edge's path: the source port location, the bend locations and the target
   * port location.
   */
  @Nonnull
  public static IListEnumerable<IPoint> ā(@Nonnull IEdge edge) {
    return GraphExtensions.getPathPoints(edge);
  }

  /**
   * Gets the current layout of the label.
   */
  @Nonnull
  public static IOrientedRectangle ā(@Nonnull ILabel label) {
    return GraphExtensions.getLayout(label);
  }

  /**
   * Gets the current layout of the label given in its obfuscated form, which is an
   * {@link ILabel}; see {@link #ā(ILabel)}.
   */
  @Nonnull
  public static IOrientedRectangle ā(@Nonnull F label) {
    return ā((ILabel) label);
  }

  /**
   * Appends bends at the given locations to the edge, after its existing bends.
   */
  public static void ā(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull Iterable<PointD> locations) {
    for (PointD location : locations) {
      // The index is the current bend count, read again on each pass, so each bend goes after the
      // ones added before it.
      graph.ā(edge, location, edge.getBends().size());
    }
  }

  /**
   * Removes all bends of the edge.
   */
  public static void Ă(@Nonnull nB graph, @Nonnull IEdge edge) {
    // the bends are copied first, since removing them changes the edge's bend list
    for (IBend bend : com.syvoto.yfiles.utils.E.ā(edge.getBends())) {
      graph.Ċ(bend);
    }
  }
}
