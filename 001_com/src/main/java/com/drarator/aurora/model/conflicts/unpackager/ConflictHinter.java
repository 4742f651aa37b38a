/*
 * Inspects one conflict and returns hint text, or absent when there is nothing to add.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.google.common.base.Optional;
import com.drarator.aurora.model.conflicts.Conflict;

public interface ConflictHinter {

    Optional<String> buildConflictHint(Conflict conflict);

}
