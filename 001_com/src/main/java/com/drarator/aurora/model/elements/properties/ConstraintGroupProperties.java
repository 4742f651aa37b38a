/*
 * Keys naming a constraint group's key task, group id and constraint map, and, for each option
 * within a group, its priority, id, parent group and constraints, built on the inheritable
 * property keys.
 */
package com.drarator.aurora.model.elements.properties;

public interface ConstraintGroupProperties
        extends InheritableProperties
{
    public static final String CONSTRAINT_GROUP_KEY_TASK = "keyTask";
    public static final String CONSTRAINT_GROUP_GROUP_ID = "groupID";
    public static final String CONSTRAINT_GROUP_CONSTRAINT_MAP = "constraintMap";

    public static final String CONSTRAINT_GROUP_OPTION_PRIORITY = "optionPriority";
    public static final String CONSTRAINT_GROUP_OPTION_ID = "optionID";
    public static final String CONSTRAINT_GROUP_OPTION_PARENT_ID = "parentGroup";

    public static final String CONSTRAINT_GROUP_OPTION_CONSTRAINTS = "optionConstraints";
}
