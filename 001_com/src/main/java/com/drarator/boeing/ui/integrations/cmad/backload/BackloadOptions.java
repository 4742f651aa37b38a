/*
 * Defines sixteen fixed text labels for backload properties and groups them into two arrays: one
 * lists the labels for an IP and the other the labels for an SOI.
 */
package com.drarator.boeing.ui.integrations.cmad.backload;

public interface BackloadOptions {
    /**
     * Fields in an interface are implicitly public, static and final, so each label is a
     * compile-time constant shared by every implementer.
     */
    public String IE_WORK_TYPE = "IE Work Type";
    public String CRITICAL_MILESTONE = "Critical Milestone";
    public String MANU_WORK_ZONE = "Manufacturing Work Zone";
    public String REPEATABLE = "Repeatable Job Flag";
    public String USER_ATTRIBUTES = "User Attributes";
    public String SCHED_ATTRIBUTES = "Scheduling Attributes";
    /**
     * The text differs from the field name, so code that refers to COORDINATES gets "Geometry".
     */
    public String COORDINATES = "Geometry";
    public String DURATION = "Duration";
    public String DURATION_NOTES = "Notes on Duration";
    public String NOTES_ON_IP = "Notes on IP";
    public String NOTES_ON_SOI = "Notes on SOI";
    public String PREDECESSORS = "Predecessors";
    public String SUCCESSORS = "Successors";
    public String LABOR = "Labor Required";
    public String SPACE = "Zones Required";
    public String EQUIP = "Equipment Required";

    /**
     * Holds fifteen labels in this order: every constant except NOTES_ON_SOI.
     */
    public String[] ALL_IP_PROPERTIES = new String[]{
            IE_WORK_TYPE,
            CRITICAL_MILESTONE,
            MANU_WORK_ZONE,
            REPEATABLE,
            USER_ATTRIBUTES,
            SCHED_ATTRIBUTES,
            COORDINATES,
            DURATION,
            DURATION_NOTES,
            NOTES_ON_IP,
            PREDECESSORS,
            SUCCESSORS,
            LABOR,
            SPACE,
            EQUIP
    };

    /**
     * Holds seven labels, and each one except NOTES_ON_SOI also appears in ALL_IP_PROPERTIES.
     */
    public String[] ALL_SOI_PROPERTIES = new String[]{
            DURATION,
            NOTES_ON_SOI,
            PREDECESSORS,
            SUCCESSORS,
            LABOR,
            SPACE,
            EQUIP
    };
}
