/*
 * Guava function giving a node's end layer as its own layer index plus the width
 * SimpleLayerCalculator reports for that node.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.datebased;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleLayerCalculator;

class GetEndLayer implements Function<ArrangeableNode, Integer> {
    public Integer apply(ArrangeableNode node) {
        return node.getLayer() + SimpleLayerCalculator.getLayerWidth( node );
    }
}
