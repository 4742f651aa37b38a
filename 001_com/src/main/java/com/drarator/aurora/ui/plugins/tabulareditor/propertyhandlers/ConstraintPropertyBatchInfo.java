/*
 * Records, within a batch, which constraint ids were already added or removed, so one id is acted
 * on at most once per batch even when several rows list it. beginBatch and completeBatch both
 * clear the sets, so every batch starts empty.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.Set;

public class ConstraintPropertyBatchInfo {
    public void beginBatch() {
        _batching = true;
        _alreadyAdded.clear();
        _alreadyRemoved.clear();
    }

    public void completeBatch() {
        _batching = false;
        _alreadyAdded.clear();
        _alreadyRemoved.clear();
    }

    public boolean isBatching() {
        return _batching;
    }

    /**
     * Test and record in one call: the first call for an id in a batch returns false and records
     * the id, and later calls return true. Outside a batch it always returns false and records
     * nothing.
     */
    public boolean alreadyAdded(Identifier constraintId) {
        if (_batching) {
            if (_alreadyAdded.contains(constraintId)) {
                return true;
            }
            _alreadyAdded.add(constraintId);
        }
        return false;
    }

    /**
     * Removals use their own set, so one id can be added once and removed once in the same batch.
     */
    public boolean alreadyRemoved(Identifier constraintId) {
        if (_batching) {
            if (_alreadyRemoved.contains(constraintId)) {
                return true;
            }
            _alreadyRemoved.add(constraintId);
        }
        return false;
    }

    private final Set<Identifier> _alreadyAdded = new HashSet<Identifier>();
    private final Set<Identifier> _alreadyRemoved = new HashSet<Identifier>();
    private boolean _batching = false;
}
