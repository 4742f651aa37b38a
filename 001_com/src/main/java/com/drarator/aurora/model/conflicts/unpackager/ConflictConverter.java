/*
 * Base for converters that turn one attribute map into conflicts. createConflicts wraps the hook's
 * result in a one-element list.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.model.conflicts.Conflict;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ConflictConverter {

    public List<Conflict> createConflicts(Map<String, Object> attribMap) {
        Conflict conflict = createConflict(attribMap);
        // A null from the hook means the map yields no conflict, which becomes an empty list.
        if (conflict != null) {
            return Collections.singletonList(conflict);
        }
        return Collections.emptyList();
    }

    protected abstract Conflict createConflict(Map<String, Object> attribMap);

}
