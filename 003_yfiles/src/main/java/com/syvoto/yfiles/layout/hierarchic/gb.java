package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Builds the constraints of group nodes, under its short names; the work is that of
 * {@link GroupConstraintBuilder}.
 */
class gb extends GroupConstraintBuilder {

  gb(ILayerer layerer) {
    // The layerer is passed on to GroupConstraintBuilder unchanged.
    super(layerer);
  }

  /** Same as {@link #orderChildren(Node, LayoutGraph, GroupingSupport, HierarchicLayoutCore.IncrementalHintMap)}. */
  void b(Node node, LayoutGraph graph, GroupingSupport support, HierarchicLayoutCore.IncrementalHintMap hints) {
    // Delegates with the same arguments.
    orderChildren(node, graph, support, hints);
  }
}
