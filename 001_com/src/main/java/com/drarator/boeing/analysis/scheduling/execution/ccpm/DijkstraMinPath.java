/*
 * Plugs minimum-cost selection into AbstractPathAnalysis: every node starts at Double.MAX_VALUE,
 * the cheapest frontier node is expanded next, and an edge lowers a destination's cost and
 * predecessor link only when it strictly improves it. The no-argument constructor walks
 * START_TO_END and allows same-date transfer.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainEdge;

import java.util.Collections;
import java.util.Set;

/**
 * Implements Dijkstra's shortest path algorithm in a generalized manner.
 */
public class DijkstraMinPath extends AbstractPathAnalysis {

    public DijkstraMinPath() { this(AnalysisDir.START_TO_END, true); }

    public DijkstraMinPath(AnalysisDir dir, boolean allowSameDateTransfer) {
        _analysisDirection = dir;
        _allowSameDateTransfer = allowSameDateTransfer;
    }

    @Override
    protected String getOperationStr() { return "min paths"; }

    @Override
    protected CostComparator createCostComparator() { return new MinCostComparator(); }

    @Override
    protected CriticalChainActivity selectNextFromFrontier(Set<CriticalChainActivity> frontier, CostComparator costComparator) {
        // The frontier must be non-empty, or Collections.min throws NoSuchElementException.
        CriticalChainActivity u = Collections.min(frontier, costComparator);
        return u;
    }

    @Override
    protected double getInitialMinCost(CriticalChainActivity node) { return Double.MAX_VALUE; }

    @Override
    protected void updateDstCost(CriticalChainActivity dst, CriticalChainActivity src, CriticalChainEdge edge) {
        double cost = src.getMinCost() + edge.getCost();
        // Example: src at 4.0 with an edge of 2.5 gives 6.5; a dst at 10.0 drops to 6.5 with src
        // as previous, while a dst already at 6.5 keeps its old previous.
        if (cost < dst.getMinCost()) {
            dst.setMinCost(cost);
            dst.setPrevious(src);
            System.out.println(String.format("Edge added in Djikstra's: Cost to %s is %3.3f via %s, edge cost %3.3f",
                    dst.toString(), cost, src.toString(), edge.getCost()));
        }
    }
}
