package com.drarator.aurora.domain.api;

import com.drarator.aurora.domain.api.helpers.LogicCheckResults;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * Listener with empty implementations of all notifications.
 */
public class AuroraListenerAdapter implements AuroraListener {

    /**
     * Scheduling has finished.
     */
    @Override
    public void doneScheduling() {

    }

    /**
     * Sending of the schedule information has finished.
     */
    @Override
    public void doneSendingScheduleInfo() {

    }

    /**
     * Update the listener with a model change.
     *
     * @param instID    The ID of the item whose properties have been updated.
     * @param updatedProperties Map of properties that have changed, keyed by property name.
     */
    @Override
    public void updatedInstance(final Identifier instID, final Map<String, Object> updatedProperties) {

    }

    /**
     * Each method here does nothing, so a subclass overrides just the callbacks it needs.
     */
    @Override
    public void updateSchedulingProgress(final String statusString) {

    }

    /**
     * Update on scheduling logic check results.
     *
     * @param errorResults
     * @param warningResults
     */
    @Override
    public void updatedSchedulingLogicChecks(final List<LogicCheckResults> errorResults, final List<LogicCheckResults> warningResults) {

    }

    @Override
    public void doneSaving() {

    }

    @Override
    public void doneLoading() {

    }

    @Override
    public void updatedConflicts(List<Conflict> conflicts) {

    }
}
