package com.drarator.boeing.ui.integrations.cmpimport;

import com.google.common.collect.Maps;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * ConstraintAssessmentData tracks the results of checking various properties on the activities we want to import
 * from a Cmp trial.  This is used to display the problem "severity" in the CmpImportDialog.
 */
public class ConstraintAssessmentData
{
    /**
     * Map of activities from Identifier to ActivityData.
     */
    private final Map<Identifier, ActivityData> _activityDataMap = Maps.newHashMap();

    /**
     * Never returns null; it creates, stores and returns an empty ActivityData when none exists,
     * so a lookup also adds an entry.
     */
    public ActivityData getActivityData(Identifier activityId)
    {
        ActivityData data = _activityDataMap.get(activityId);
        if (data == null)
        {
            _activityDataMap.put(activityId, data = new ActivityData());
        }

        return data;
    }

    /**
     * ActivityData tracks the result of checking properties of an individual activity.
     */
    public static class ActivityData implements Comparable<ActivityData>
    {
        public CmpImportProperties.ConstraintProblem _problem = CmpImportProperties.ConstraintProblem.NONE;
        public CmpImportProperties.ResolutionState _resolutionState = CmpImportProperties.ResolutionState.NONE;
        /**
         * Stays null until constraints are created; callers must check for null.
         */
        public List<Identifier> _createdConstraints = null;

        /**
         * This is a count of direct predecessors that are active.
         */
        public int _directActivePredecessors = 0;
        /**
         * This is a count of direct successors that are active.
         */
        public int _directActiveSuccessors = 0;
        /**
         * This is a count of the indirect predecessors that are active.
         */
        public int _indirectActivePredecessors = 0;
        /**
         * This is a count of the indirect successors that are active.
         */
        public int _indirectActiveSuccessors = 0;

        /**
         * Orders by problem severity only, following the declaration order NONE, INDIRECT, DIRECT;
         * this is not consistent with equals.
         */
        @Override
        public int compareTo(ActivityData o)
        {
            return _problem.compareTo(o._problem);
        }
    }
}
