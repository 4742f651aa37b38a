/*
 * Extracts the fields shared by overlap conflicts from the attribute map: the ordinal, the start
 * and end times, and an array of participant ids. It hands these to a subclass hook that builds
 * the concrete conflict.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

abstract class OverlapConflictConverter extends ConflictConverter {

    @Override
    protected Conflict createConflict(Map<String, Object> attribMap) {
        Integer ordinal = (Integer)attribMap.get("ordinal");
        ShaiCalendar startDate = (ShaiCalendar)attribMap.get("start time");
        ShaiCalendar endDate = (ShaiCalendar)attribMap.get("end time");
        Integer[] userInts = (Integer[])attribMap.get("users");
        List<Identifier> participants = Lists.newArrayList();
        // A missing "users" entry yields an empty participant list, not null. An array {4, 9}
        // becomes identifiers 4 and 9 in the same order.
        if (userInts != null) {
            for (Integer userInt : userInts) {
                participants.add(new Identifier(userInt.intValue()));
            }
        }
        return createConflict(ordinal, startDate, endDate, participants);
    }

    protected abstract Conflict createConflict(Integer ordinal,
            ShaiCalendar startDate,
            ShaiCalendar endDate,
            List<Identifier> participants);

}
