/*
 * Extends the per-node layout data with per-layer leaf counts and average positions, whole-subtree
 * totals, and a hierarchy used for crossing reduction.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.compound;

import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.GraphNodeData;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.ProperHierarchy;

public class CompoundGraphNodeData extends GraphNodeData {
    public int[] nLeavesBelowByLayer;
    public float[] averagePosition;

    public int nLeavesBelow;

    public float completeAveragePosition;

    public ProperHierarchy crossingReductionHierarchy;

}
