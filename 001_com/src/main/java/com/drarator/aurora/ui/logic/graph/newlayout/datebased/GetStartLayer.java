/*
 * Guava function returning a node's own layer index, the start-side counterpart of GetEndLayer.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.datebased;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;

class GetStartLayer implements Function<ArrangeableNode, Integer> {
    public Integer apply(ArrangeableNode node) {
        return node.getLayer();
    }
}
