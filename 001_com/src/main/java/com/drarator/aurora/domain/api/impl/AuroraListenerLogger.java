/*
 * AuroraListener that records every callback it receives by forwarding the callback's name and
 * arguments to ApiLogger.auroraResponse. It keeps no state and does nothing else, so it can be
 * added beside other listeners to trace what an AuroraHandler delivers.
 */
package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.domain.api.AuroraListener;
import com.drarator.aurora.domain.api.helpers.LogicCheckResults;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * Stateless and safe to register as many times as needed; each callback passes its own name and
 * arguments to ApiLogger.auroraResponse.
 */
public class AuroraListenerLogger implements AuroraListener {
    public AuroraListenerLogger() {}

    @Override
    public void doneScheduling() {
        ApiLogger.auroraResponse("doneScheduling");
    }

    @Override
    public void doneSendingScheduleInfo() {
        ApiLogger.auroraResponse("doneSendingScheduleInfo");
    }

    @Override
    public void updatedInstance(Identifier id, Map<String, Object> properties) {
        ApiLogger.auroraResponse("updatedInstance", id, properties);
    }

    @Override
    public void updatedConflicts(List<Conflict> conflicts) {
        ApiLogger.auroraResponse("updatedConflicts", conflicts);
    }

    @Override
    public void updateSchedulingProgress(String statusString) {
        ApiLogger.auroraResponse("updateSchedulingProgress", statusString);
    }

    @Override
    public void doneSaving() {
        ApiLogger.auroraResponse("doneSaving");
    }

    @Override
    public void doneLoading() {
        ApiLogger.auroraResponse("doneLoading");
    }

    @Override
    public void updatedSchedulingLogicChecks(List<LogicCheckResults> errorResults, List<LogicCheckResults> warningResults) {
        ApiLogger.auroraResponse("updatedSchedulingLogicChecks", errorResults, warningResults);
    }
}
