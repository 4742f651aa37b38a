/*
 * Defines the string keys for constraint properties: the two linked elements, type, note,
 * importance, history, review stamps, status booleans, five user flags, and the names of the
 * kind-specific type properties. Nested interfaces add the keys, value codes, display lists and
 * colors for temporal, spatial, same-resource and capacity-change constraints. Each nested
 * interface extends this one, so its constants also reach code through the narrower type. Some
 * strings repeat across groups: "relation" is both the temporal and the capacity-change relation
 * key, and "roe1" and "roe2" appear both here and in SameResourceConstraintProperties. Lookups by
 * string therefore cannot tell those apart by key alone.
 */
package com.drarator.aurora.model.elements.properties;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

public interface ConstraintProperties
        extends InheritableProperties
{
    public static final String FIRST_ELEMENT = "first";
    public static final String SECOND_ELEMENT = "second";
    public static final String CONSTRAINT_TYPE = "type";
    public static final String NOTE = "note";
    public static final String IMPORTANCE = "importance";
    /**
     * This key names the ConstraintHistory object; the four keys below are the names that
     * ConstraintHistory answers to as ingrained properties.
     */
    public static final String HISTORY = "history";

    public static final String LAST_UPDATED_BY = "last updated by";
    public static final String LAST_UPDATED_ON = "last updated on";
    public static final String LAST_REVIEWED_BY = "last reviewed by";
    public static final String LAST_REVIEWED_ON = "last reviewed on";

    public static final String IS_BRIDGING_CONSTRAINT = "bridging constraint";
    public static final String IS_ACTIVE = "active";
    public static final String IS_IMPLICIT_CONSTRAINT = "is implicit";

    /**
     * These are five numbered general-purpose flag keys, differing only in their final digit.
     */
    public static final String USER_FLAG_1 = "constraint flag 1";
    public static final String USER_FLAG_2 = "constraint flag 2";
    public static final String USER_FLAG_3 = "constraint flag 3";
    public static final String USER_FLAG_4 = "constraint flag 4";
    public static final String USER_FLAG_5 = "constraint flag 5";

    public static final String IS_NEW = "is new";
    public static final String IS_MARKED_FOR_DELETION = "is marked for deletion";

    /**
     * Each of these keys names the property holding a kind-specific type;
     * CONSTRAINT_GROUP_PROPERTY links a constraint to its group.
     */
    public static final String TEMPORAL_CONSTRAINT_TYPE = "temporalConstraintType";
    public static final String SPATIAL_CONSTRAINT_TYPE = "spatialConstraintType";
    public static final String SAME_RESOURCE_CONSTRAINT_TYPE = "sameResourceConstraintType";
    public static final String CAPACITY_CHANGE_CONSTRAINT_TYPE = "capacityChangeConstraintType";
    public static final String OTHER_CONSTRAINT_TYPE = "otherConstraintType";
    public static final String CONSTRAINT_GROUP_PROPERTY = "constraintGroup";

    /**
     * These have the same values as ROE1 and ROE2 in SameResourceConstraintProperties, so either
     * pair finds the same entry.
     */
    public static final String RESOURCE_OPTION_ELEMENT_FIRST = "roe1";
    public static final String RESOURCE_OPTION_ELEMENT_SECOND = "roe2";

    public interface TemporalConstraintProperties
            extends ConstraintProperties
    {
        /**
         * "relation" is also the value of
         * CapacityChangeConstraintProperties.CAPACITY_CHANGE_CONSTRAINT_RELATION.
         */
        public static final String TEMPORAL_CONSTRAINT_RELATION = "relation";
        public static final String TEMPORAL_CONSTRAINT_QUALIFIER = "qualifier";
        public static final String TEMPORAL_CONSTRAINT_OFFSET = "offset";
        public static final String TEMPORAL_CONSTRAINT_MAX_OFFSET = "max offset";
        public static final String TEMPORAL_CONSTRAINT_OFFSET_CALENDAR = "offset calendar";

        /**
         * These are two-letter start/finish link codes in the usual scheduling style (for example
         * FS, finish-to-start). CC and XC are listed separately in TYPE_STRINGS.
         */
        public static final String SS_RELATION = "SS";
        public static final String SF_RELATION = "SF";
        public static final String FS_RELATION = "FS";
        public static final String FF_RELATION = "FF";
        public static final String CC_RELATION = "CC";
        public static final String XC_RELATION = "XC";

        /**
         * These codes pair by index with READABLE_QUALIFIER_STRINGS: EQ shows as "=", LEQ as "<="
         * and GEQ as ">=".
         */
        public static final String EQ_QUALIFIER = "EQ";
        public static final String LE_QUALIFIER = "LEQ";
        public static final String GE_QUALIFIER = "GEQ";

        public static final List<String> TYPE_STRINGS =
                Arrays.asList(CC_RELATION, XC_RELATION);

        public static final List<String> READABLE_TYPE_STRINGS =
                Arrays.asList("Normal", "Concurrent", "Non-Concurrent");

        /**
         * This holds only the four start/finish codes; CC and XC are kept in TYPE_STRINGS.
         */
        public static final List<String> RELATION_STRINGS =
                Arrays.asList(SS_RELATION, SF_RELATION, FS_RELATION, FF_RELATION);

        public static final List<String> READABLE_RELATION_STRINGS =
                Arrays.asList("Start", "Finish");


        /**
         * Both qualifier lists hold three entries in the same order, so one index maps a stored
         * code to its display symbol.
         */
        public static final List<String> QUALIFIER_STRINGS =
                Arrays.asList(EQ_QUALIFIER, LE_QUALIFIER, GE_QUALIFIER);

        public static final List<String> READABLE_QUALIFIER_STRINGS =
                Arrays.asList("=", "<=", ">=");
    }

    public interface SpatialConstraintProperties
            extends ConstraintProperties
    {
        public static final String SPATIAL_CONSTRAINT_VALUE = "spatialConstraintValue";
        /**
         * The color is an interface constant, so it is created once when the interface is
         * initialized and shared by every user.
         */
        public static final Color COLOR = Color.blue;
        public static final String DISTANCE_VALUE = "distanceValue";

        /**
         * These are the three spatial relation names: distance, adjacency and same location.
         */
        public static final String DISTANCE = "distance";
        public static final String ADJACENT = "adjacent";
        public static final String SAME_LOCATION = "same location";
    }

    public interface SameResourceConstraintProperties
            extends ConstraintProperties
    {
        /**
         * darker() returns a new Color scaled down from green; it is computed once, when the
         * interface is initialized.
         */
        public static final Color COLOR = Color.green.darker();

        public static final String ROE1 = "roe1";
        public static final String ROE2 = "roe2";
    }

    public interface CapacityChangeConstraintProperties
            extends ConstraintProperties
    {
        public static final Color COLOR = Color.yellow.darker();

        public static final String CAPACITY_CHANGE_CONSTRAINT_QUANTITY = "quantity";
        /**
         * This key names the property holding the "is delta" setting for a capacity change.
         */
        public static final String CAPACITY_CHANGE_IS_DELTA = "is delta";
        public static final String CAPACITY_CHANGE_CONSTRAINT_RELATION = "relation";

        public static final String SCHEDULED_START_RELATION = "scheduled start";
        public static final String SCHEDULED_END_RELATION = "scheduled end";
        public static final String DURING_TASK_RELATION = "during task";

        /**
         * Because these relation values are plain words, each stored string is its own display
         * text.
         */
        public static final List<String> RELATION_STRINGS =
                Arrays.asList(SCHEDULED_START_RELATION, SCHEDULED_END_RELATION, DURING_TASK_RELATION);

        public static final List<String> READABLE_RELATION_STRINGS =
                Arrays.asList(SCHEDULED_START_RELATION, SCHEDULED_END_RELATION);
    }
}
