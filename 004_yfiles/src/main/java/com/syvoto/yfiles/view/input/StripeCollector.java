package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.FA;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.TC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Finds the graph items that lie in stripes of a table node: the content that moves along with a
 * stripe.
 */
final class StripeCollector {
  private StripeCollector() {
  }

  /**
   * Adds to <code>nodes</code> every node whose center lies in the bounds of one of
   * <code>stripes</code> of the table node <code>table</code>, and to <code>bends</code> every bend
   * that lies in them. The table node and the group nodes that contain it are not content.
   */
  static void collect(@Nonnull IInputModeContext context, @Nonnull Collection<IStripe> stripes,
                      @Nonnull Set<INode> nodes, @Nonnull Set<IBend> bends, @Nonnull INode table) {
    // Bounds are worked out once per stripe before the scan, so each node and bend is only tested
    // against rectangles.
    List<RectD> areas = new ArrayList<RectD>();
    for (IStripe stripe : stripes) {
      areas.add(StripeExtensions.getAbsoluteBounds(stripe, table, context));
    }
    collect(context, areas, nodes, bends, table);
  }

  /**
   * Same as {@link #collect(IInputModeContext, Collection, Set, Set, INode)} for the stripes of a
   * table as the obfuscated table code refers to them, and a context in its obfuscated form.
   */
  static void ā(@Nonnull l context, @Nonnull Collection<? extends TC> stripes,
                @Nonnull Set<INode> nodes, @Nonnull Set<? super IBend> bends, @Nonnull INode table) {
    // Turns the stripes into rectangles too, so both entry points share the same scan.
    List<RectD> areas = new ArrayList<RectD>();
    for (TC stripe : stripes) {
      areas.add(FA.ā(stripe, table, context));
    }
    collect(IInputModeContext.ā(context), areas, nodes, bends, table);
  }

  private static void collect(@Nonnull IInputModeContext context, @Nonnull List<RectD> areas,
                              @Nonnull Set<INode> nodes, @Nonnull Set<? super IBend> bends, @Nonnull INode table) {
    IGraph graph = GraphExtensions.getGraph(context);
    // With no graph in the context or no stripes, both sets are left untouched.
    if (graph == null || areas.isEmpty()) {
      return;
    }
    for (INode node : graph.getNodes()) {
      // Only the center counts: a node at (0, 0) sized 40 by 20 is taken when (20, 10) lies in a
      // stripe, however much of it sticks out. The table and the groups that contain it are left
      // out even when their center lies in a stripe.
      if (node != table && !isAncestor(graph, node, table)
          && inAnyArea(areas, RectangleExtensions.getCenter(node.getLayout()))) {
        // Sets drop duplicates, so a node lying in two stripes is added once, and items already in
        // the sets stay.
        nodes.add(node);
      }
    }
    for (IEdge edge : graph.getEdges()) {
      for (IBend bend : edge.getBends()) {
        // Every bend of every edge is tested, whether or not the end nodes of its edge were
        // collected.
        if (inAnyArea(areas, PointExtensions.toPointD(bend.getLocation()))) {
          bends.add(bend);
        }
      }
    }
  }

  private static boolean inAnyArea(List<RectD> areas, PointD location) {
    for (RectD area : areas) {
      if (area.contains(location)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isAncestor(IGraph graph, INode node, INode of) {
    // Walks up from the table, so each node costs as many steps as the table is deep.
    for (INode parent = graph.getParent(of); parent != null; parent = graph.getParent(parent)) {
      if (parent == node) {
        return true;
      }
    }
    return false;
  }
}
