/*
 * Scores a node for crossing reduction from the positions of its incident nodes. The positions are
 * collected into a list and reduced by AuroraUtil.medians, and the mean of the returned medians is
 * the score, so a single median is returned as is and two medians give their midpoint.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.util.AuroraUtil;

import java.util.List;

public class MedianHeuristic implements CrossingReductionHeuristic {
    private static final Function<ArrangeableNode, Integer> GET_POSITION = new Function<ArrangeableNode, Integer>() {
        @Override
        public Integer apply(ArrangeableNode o) {
            return o.getPosition();
        }
    };

    @Override
    public double evaluate(Iterable<ArrangeableNode> incident) {
        List<Integer> pos = Lists.newArrayList(Iterables.transform(incident, GET_POSITION));
        ImmutableList<Integer> med = AuroraUtil.medians(pos);
        double sum = AuroraUtil.sum(med);
        return sum / med.size();
    }
}
