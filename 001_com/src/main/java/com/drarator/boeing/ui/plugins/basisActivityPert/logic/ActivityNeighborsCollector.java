/*
 * Collects the activities linked to a basis activity through enabled constraints, walking
 * predecessors and successors each up to its own depth limit. A null limit skips that direction.
 * Results gather in one set shared by both walks, while the map of depths is rebuilt for each
 * walk. Each walk expands neighbours recursively, so cycles end only because activities already
 * collected are skipped unless they are reached at a smaller depth.
 */
package com.drarator.boeing.ui.plugins.basisActivityPert.logic;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.view.query.ConstrainedRelation;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ActivityNeighborsCollector {
    private Integer _predecessorDepth;
    private Integer _successorDepth;
    private ConstraintLogic _constraintLogic;
    private SchedulingGuiDataModel _dataModel;
    /**
     * Reset on each public call and returned directly, so the caller receives this object.
     */
    private Set<Identifier> _neighbors;
    /**
     * Records the depth at which each activity was collected. Because the map is rebuilt per
     * direction while the neighbour set is not, an activity already found in the predecessor walk
     * is not expanded again during the successor walk.
     */
    private Map<Identifier, Integer> _depths;

    public ActivityNeighborsCollector(Integer predecessorDepth, Integer successorDepth, ConstraintLogic constraintLogic,
            SchedulingGuiDataModel dataModel) {
        _predecessorDepth = predecessorDepth;
        _successorDepth = successorDepth;
        _constraintLogic = constraintLogic;
        _dataModel = dataModel;
    }

    public Set<Identifier> collectNeighbors(Identifier basisActivity) {
        _neighbors = Sets.newHashSet();
        if (_predecessorDepth != null) {
            _depths = Maps.newHashMap();
            // The basis activity's direct neighbours start at depth 0.
            collectNeighbors(basisActivity, ConstrainedRelation.SetOfInterest.PREDECESSORS, 0, _predecessorDepth);
        }
        if (_successorDepth != null) {
            _depths = Maps.newHashMap();
            collectNeighbors(basisActivity, ConstrainedRelation.SetOfInterest.SUCCESSORS, 0, _successorDepth);
        }
        return _neighbors;
    }

    protected void collectNeighbors(Identifier id, ConstrainedRelation.SetOfInterest setOfInterest, int depth,
            int depthLimit) {
        List<Identifier> neighbors = getNeighbors(id, setOfInterest);
        collectNeighbors(setOfInterest, depth, depthLimit, neighbors);
    }

    protected void collectNeighbors(ConstrainedRelation.SetOfInterest setOfInterest, int depth, int depthLimit,
            List<Identifier> neighbors) {
        // All neighbours at this level are recorded before any are expanded, so direct neighbours
        // always get depth 0.
        Set<Identifier> newNeighbors = Sets.newHashSet();
        for (Identifier neighbor : neighbors) {
            // Activities already collected are skipped, so cycles end; an activity is expanded
            // again only when it is reached by a shorter path.
            if (neighbor != null && (!_neighbors.contains(neighbor) || depth < _depths.getOrDefault(neighbor, depth))) {
                newNeighbors.add(neighbor);
                _depths.put(neighbor, depth);
            }
        }
        _neighbors.addAll(newNeighbors);
        int nextDepth = depth + 1;
        // With a limit of 0 or 1 only direct neighbours are collected. With a limit of 3, for
        // example, neighbours at depths 0, 1 and 2 are collected. If an activity is first reached
        // at depth 2 and later at depth 1 through another branch, it is expanded again with one
        // more level of reach.
        if (nextDepth < depthLimit) {
            newNeighbors.forEach(newNeighbor -> collectNeighbors(newNeighbor, setOfInterest, nextDepth, depthLimit));
        }
    }

    private List<Identifier> getNeighbors(Identifier id, ConstrainedRelation.SetOfInterest setOfInterest) {
        GuiModelElementWrapper el = _dataModel.getElement(id);
        // Only constraints for the halo calculation situation in the requested direction are
        // considered.
        Collection<ConstraintWrapper> constraints = _constraintLogic
                .getConstraints(el, PlotConstraintProvider.Situation.HALO_CALCULATION, setOfInterest).values();
        Predicate<? super ConstraintWrapper> enabledPred = _constraintLogic.getConstraintLayer()::isConstraintEnabled;
        // Disabled constraints are skipped, and each remaining constraint is mapped to the element
        // at its other end. Null results are dropped by the caller.
        return constraints.stream().filter(enabledPred).map(c -> c.getOtherElement(id)).collect(Collectors.toList());
    }
}
