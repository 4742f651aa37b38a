/*
 * Builds an ExclusivityConflict from the ordinal, time window and participants that
 * OverlapConflictConverter extracts, passing the participants before the dates to match the
 * conflict constructor's order.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ExclusivityConflict;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

class ExclusivityConflictConverter extends OverlapConflictConverter {

    @Override
    protected Conflict createConflict(Integer ordinal,
            ShaiCalendar startDate,
            ShaiCalendar endDate,
            List<Identifier> participants)
    {
        return new ExclusivityConflict(ordinal, participants, startDate, endDate);
    }

}
