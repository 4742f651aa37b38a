/*
 * Describes a resource type with its description, an enabled flag, the identifier of its
 * scheduling calendar and an optionally selected capacity plan. Definitions sort by their type
 * string and print as type, description and enabled state.
 */
package com.drarator.boeing.interfaces.cmad.capplans;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;

public class ResourceTypeDefinition implements Serializable, Comparable<ResourceTypeDefinition> {
    /**
     * Leaves every field at its Java default, so a definition made this way starts disabled, with
     * null type, description, calendar and selected plan.
     */
    public ResourceTypeDefinition() {
    }

    public ResourceTypeDefinition(String type, String description, SchedulingCalendar calendar) {
        this._type = type;
        this._description = description;
        // Stores only the calendar's identifier, not the calendar itself; a null calendar gives a
        // null identifier.
        this._calendar = (calendar == null ? null : calendar.getId());
        this._enabled = ENABLED_DEFAULT_VALUE;
    }

    public String getType() {
        return (_type);
    }

    public void setType(String type) {
        this._type = type;
    }

    public Identifier getCalendar() {
        return (_calendar);
    }

    public void setCalendar(Identifier identifier) {
        this._calendar = identifier;
    }

    public String getDescription() {
        return (_description);
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public boolean isEnabled() {
        return (_enabled);
    }

    public void setEnabled(boolean enabled) {
        this._enabled = enabled;
    }

    public ResourceCapPlanCore getSelectedCapacityPlan() {
        return (_selectedCapPlan);
    }

    public void setSelectedCapacityPlan(ResourceCapPlanCore selPlan) {
        this._selectedCapPlan = selPlan;
    }


    /**
     * Compares type strings case-sensitively, so "Z" sorts before "a"; a null type on either side
     * throws NullPointerException.
     */
    public int compareTo(ResourceTypeDefinition arg0) {
        return (_type.compareTo(arg0._type));
    }


    public String toString() {
        // For type "CRANE" and description "Lifting" on an enabled definition this gives "CRANE:
        // Lifting (enabled)".
        return (_type + ": " + _description + " (" + (_enabled ? "enabled" : "disabled") + ")");
    }


    protected String _type;
    protected String _description;

    protected boolean _enabled;

    protected ResourceCapPlanCore _selectedCapPlan;

    protected Identifier _calendar;

    protected static final boolean ENABLED_DEFAULT_VALUE = true;

    private static final long serialVersionUID = 4466206912623314111L;
}
