package com.drarator.aurora.domain.api;

import com.drarator.aurora.domain.api.helpers.LogicCheckResults;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * Callbacks a client registers to hear about scheduling, model changes, conflicts, saving and
 * loading.
 */
public interface AuroraListener {

    /**
     * Scheduling has finished.
     */
    public void doneScheduling();

    /**
     * Sending of the schedule information has finished.
     */
    public void doneSendingScheduleInfo();

    /**
     * Update the listener with a model change.
     * @param instID    The ID of the item whose properties have been updated.
     * @param updatedProperties Map of properties that have changed, keyed by property name.
     */
    public void updatedInstance(Identifier instID, Map<String, Object> updatedProperties);

    /**
     * Passes the current list of conflicts.
     */
    void updatedConflicts(List<Conflict> conflicts);

    /**
     * Passes a status text while scheduling runs.
     */
    void updateSchedulingProgress(final String statusString);

    /**
     * Update on scheduling logic check results.
     * @param errorResults
     * @param warningResults
     */
    void updatedSchedulingLogicChecks(
            final List<LogicCheckResults> errorResults,
            final List<LogicCheckResults> warningResults);

    /**
     * Notify client that the model is done saving.
     */
    void doneSaving();

    /**
     * Notify client that the model is done loading.
     */
    void doneLoading();

}
