/*
 * Execution data model that builds CriticalChainActivity wrappers for model elements and finds the
 * scheduled ones named by analysis flows. Each wrapper it creates receives the model itself and
 * the causal chain analyzer set at that moment.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;
import com.drarator.boeing.analysis.scheduling.execution.AbstractExecutionDataModel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.nonexecution.AbstractCausalChainAnalyzer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CriticalChainDataModel extends AbstractExecutionDataModel<CriticalChainActivity> {
    protected AbstractCausalChainAnalyzer _analyzer;

    public CriticalChainDataModel(CoreModel<?> domainModel, Dispatcher dispatcher) {
        super(domainModel, dispatcher);
    }

    public void setAnalyzer(AbstractCausalChainAnalyzer analyzer) {
        _analyzer = analyzer;
    }

    @Override
    protected CriticalChainActivity createAnalysisActivity(ModelElement el, Dispatcher dispatcher) {
        // Reads _analyzer at creation time, so setAnalyzer must run before wrappers are created
        // for them to receive it; earlier wrappers get null.
        return new CriticalChainActivity(el, dispatcher, this, _analyzer);
    }

    /**
     * A set is returned, so an activity listed by several flows appears once; a null flow list
     * gives an empty set and null flows are skipped. Each non-null flow must hold a List of
     * Identifier under "activities", since the cast is unchecked and the loop reads it directly.
     */
    public Set<CriticalChainActivity> getScheduledActivities(List<AnalysisFlow> flows) {
        Set<CriticalChainActivity> scheduledActivities = new HashSet<>();
        if (flows != null){
            for (AnalysisFlow flow : flows) {
                if (flow == null){
                    continue;
                }
                List<Identifier> activityIDs = (List<Identifier>) flow.getPropertyValue("activities");
                for (Identifier activityID : activityIDs) {
                    CriticalChainActivity wrapper = getAnalysisActivity(activityID);
                    // Unknown IDs and unscheduled or deleted wrappers are dropped.
                    if (wrapper != null && wrapper.isScheduled() && !wrapper.isDeleted()) {
                        scheduledActivities.add(wrapper);
                    }
                }
            }
        }
        return scheduledActivities;
    }
}
