/*
 * Holds the scheduling data of an element on top of the inheritable property map: a description,
 * four dates, a duration in days, a calendar identifier, and lists of constraints, resource
 * requirements, explanation text, resource assignments, inactive dates and user attributes. Dates
 * are stored as Long values from ShaiCalendar.getTimeInMillis. The getters turn them into new
 * ShaiCalendar objects, and the setters turn calendars back into Longs. Annotated getters expose
 * each field under a property name, and the frozen state lives in the flagset instead.
 * writeExternal and readExternal must move the fields in one fixed order, with version checks
 * deciding whether user attributes travel and how duration is written.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchedulablePropertyMap extends InheritablePropertyMap {
    /**
     * Starts four of the lists empty, so callers can add constraints, requirements, explanation
     * lines and assignments at once. Inactive dates, user attributes and every scalar field stay
     * null until they are set or read from a stream.
     */
    public SchedulablePropertyMap() {
        BooleanPropertyManager.addKnownClass(SchedulablePropertyMap.class);
        BooleanPropertyManager.addKnownClass(SchedulablePropertyMap.class);
        _constraints = new ArrayList<Identifier>(1);
        _resourceRequirements = new ArrayList<ResourceCombination>(1);
        _explanation = new ArrayList<String>(1);
        _resourceAssignments = new ArrayList<ResourceAssignment>(1);
    }

    /**
     * Names of the flagset booleans this class adds. Only "is frozen" has accessors here, and they
     * pass that exact string to the flagset calls.
     */
    public static final String[] BOOL_PROP_NAMES = new String[]{ // Active.
        "is frozen",
        "to schedule"
    };
    /**
     * Two, one for each name above.
     */
    public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;
    public static final int NUM_BOOLEANS_RESERVED = 1;

    /**
     * Public fields are also written directly by transferIngrainedProperties and readExternal,
     * which bypass the setters.
     */
    public String _description;
    /**
     * Each date holds the getTimeInMillis value of a ShaiCalendar, with null meaning unset; the
     * calendar getters below rebuild a ShaiCalendar from it.
     */
    public Long _earlyStartDate;
    public Long _startDate;
    public Long _endDate;
    public Long _lateEndDate;
    /**
     * Exposed under the property name "days duration".
     */
    public Double _duration;
    public Identifier _calendar;
    public List<Identifier> _constraints;
    public List<ResourceCombination> _resourceRequirements;
    public List<String> _explanation;
    public List<ResourceAssignment> _resourceAssignments;
    public List<ShaiCalendar> _inactiveDates;
    public List<Pair<String, String>> _userAttributes;

    private static final long serialVersionUID = 8710856966713759362L;

    @Override
    protected PropertyMap createPropertyMap() {
        return new SchedulablePropertyMap();
    }

    @Override
    protected boolean isPropToClearOnSensitiveSave(String propName) {
        // "user attributes" is the only name this class adds to the set cleared on a sensitive
        // save; every other name falls through to the parent's rule.
        if ("user attributes".equals(propName)) {
            return true;
        }
        return super.isPropToClearOnSensitiveSave(propName);
    }


    @Override
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
        // These fields are copied only when the target is this class or a subclass; the parent's
        // fields are copied below in either case.
        if (copy instanceof SchedulablePropertyMap) {
            SchedulablePropertyMap meCopy = (SchedulablePropertyMap) copy;
            // Scalars and the calendar identifier are copied as references; Long, Double and
            // String values cannot change, so sharing them keeps the copies independent.
            meCopy._description = _description;
            meCopy._earlyStartDate = _earlyStartDate;
            meCopy._startDate = _startDate;
            meCopy._endDate = _endDate;
            meCopy._lateEndDate = _lateEndDate;
            meCopy._duration = _duration;
            meCopy._calendar = _calendar;
            // With deepCopy the constraints, requirements, assignments and inactive dates are
            // cloned through MasterCloner. Without it, the copy shares the same list objects, so
            // an add on one map shows in the other.
            meCopy._constraints = deepCopy ? MasterCloner.clone(_constraints) : _constraints;
            meCopy._resourceRequirements = deepCopy ? MasterCloner.clone(_resourceRequirements) : _resourceRequirements;
            // Explanation and user attributes are handed over by reference even when deepCopy is
            // true, so both maps share those two lists.
            meCopy._explanation = _explanation;
            meCopy._resourceAssignments = deepCopy ? MasterCloner.clone(_resourceAssignments) : _resourceAssignments;
            meCopy._inactiveDates = deepCopy ? MasterCloner.clone(_inactiveDates) : _inactiveDates;
            meCopy._userAttributes = _userAttributes;
        }
        super.transferIngrainedProperties(copy, deepCopy);
    }

    @Override
    public void writeExternal(ObjectOutput stream)
        throws IOException {
        // Order must match readExternal exactly: parent data, 13 placeholder ints, description,
        // the four dates, duration, calendar, the five lists, then user attributes when the
        // version allows.
        super.writeExternal(stream);
        // Thirteen zero ints keep the layout of a block of old flags; readExternal skips exactly
        // 13 ints so it stays aligned.
        writeOldFlags(13, stream);
        stream.writeObject(getPropToSave("description"));
        // Dates go out as ShaiCalendar objects from the getters rather than as Longs; getTimestamp
        // accepts either form when reading them back.
        stream.writeObject(getEarlyStartDate());
        stream.writeObject(getStartDate());
        stream.writeObject(getEndDate());
        stream.writeObject(getLateEndDate());
        // When saving for a previous revision at or before version 56, duration is written through
        // getOldFormatDuration, which subclasses can override; here it yields the same value as
        // _duration.
        if (FileManager.SAVE_FOR_PREV_REV &&
            TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "56")) {
            stream.writeObject(getOldFormatDuration());
        }
        else {
            stream.writeObject(_duration);
        }
        stream.writeObject(_calendar);
        stream.writeObject(_constraints);
    	stream.writeObject(_resourceRequirements);
        stream.writeObject(_explanation);
    	stream.writeObject(_resourceAssignments);
        stream.writeObject(_inactiveDates);
        // User attributes are appended only when the current version is "58", the same test
        // readExternal uses to decide whether to read them.
        boolean newFormat = "58".equals(TemporalFileManager.CURR_VERSION);
        if (!newFormat) {
        	return;
        }
        // Saving for a revision at or before 57 also leaves them out, so the stream ends after
        // inactive dates.
        if (FileManager.SAVE_FOR_PREV_REV &&
            TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "57")) {
        	return;
        }
        // Java serialization needs a Serializable object, so a non-serializable list is replaced
        // in the field itself by an ArrayList copy before writing.
        if (_userAttributes != null && !(_userAttributes instanceof Serializable)) {
            _userAttributes = new ArrayList<Pair<String, String>>(_userAttributes);
        }
        stream.writeObject(getPropToSave("user attributes"));
    }

    /**
     * Hook for the duration written at or before version 56; this class returns the duration
     * unchanged.
     */
    protected Double getOldFormatDuration() {
        return _duration;
    }

    @Override
    public void readExternal(ObjectInput stream)
        throws IOException, ClassNotFoundException {
        super.readExternal(stream);
        // Discards the 13 placeholder ints written by writeOldFlags(13, ...).
        for (int ii = 0; ii < 13; ii++) {
            stream.readInt();
        }
        _description = (String) stream.readObject();
        // All four dates are read before any conversion, keeping stream order; each may come back
        // as a ShaiCalendar, a Long or null.
        Object earlyStart = stream.readObject();
        Object start = stream.readObject();
        Object end = stream.readObject();
        Object lateEnd = stream.readObject();
        _earlyStartDate = getTimestamp(earlyStart);
        _startDate = getTimestamp(start);
        _endDate = getTimestamp(end);
        _lateEndDate = getTimestamp(lateEnd);
        _duration = (Double) stream.readObject();
        _calendar = (Identifier) stream.readObject();
        _constraints = (List<Identifier>) stream.readObject();
        _resourceRequirements = (List<ResourceCombination>) stream.readObject();
        _explanation = (List<String>) stream.readObject();
        _resourceAssignments = (List<ResourceAssignment>) stream.readObject();
        // Only resource assignments gets an empty list when the stream held null; the other lists
        // may be left null.
        if (_resourceAssignments == null) {
            _resourceAssignments = new ArrayList<ResourceAssignment>(1);
        }
        _inactiveDates = (List<ShaiCalendar>) stream.readObject();
        // Whether user attributes are read depends only on the current version, not on the
        // previous-revision setting that can drop them on write.
        boolean newFormat = "58".equals(TemporalFileManager.CURR_VERSION);
        if (!newFormat) {
        	return;
        }
        setUserAttributes((List<Pair<String, String>>) stream.readObject());
    }

    /**
     * Reads and discards numOldFlags ints.
     */
    protected void readOldFlags(int numOldFlags, ObjectInput stream)  throws IOException {
        for (int ii = 0; ii < numOldFlags; ii++) {
            stream.readInt();
        }
    }

    /**
     * Writes numOldFlags zero ints as padding.
     */
    protected void writeOldFlags(int numOldFlags, ObjectOutput stream)  throws IOException {
        for (int ii = 0; ii < numOldFlags; ii++) {
            stream.writeInt(0);
        }
    }

    /**
     * Turns a stored date into a Long. Null stays null, a ShaiCalendar gives its getTimeInMillis
     * value, and anything else is cast to Long, so any other type throws ClassCastException.
     */
    private Long getTimestamp(Object calOrTime) {
        if (calOrTime == null) {
            return null;
        }
        else if (calOrTime instanceof ShaiCalendar) {
            return ((ShaiCalendar) calOrTime).getTimeInMillis();
        }
        else {
            return (Long) calOrTime;
        }
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes change this map; the
     * other list getters behave the same way.
     */
    @IngrainedProperty(name = "inactive dates", type = "Date", aggregate = true)
    public List<ShaiCalendar> getInactiveDates() {
        return _inactiveDates;
    }

    public void setInactiveDates(List<ShaiCalendar> dates) {
        _inactiveDates = dates;
    }

    @IngrainedProperty(name = "description", type = "String")
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    @IngrainedProperty(name = "calendar", type = "Calendar")
    public Identifier getCalendar() {
        return _calendar;
    }

    public void setCalendar(Identifier id) {
        _calendar = id;
    }

    /**
     * Builds a new ShaiCalendar from the stored value on each call, so editing the returned
     * calendar leaves the map unchanged; call setStartDate to store a change.
     */
    @IngrainedProperty(name = "start date", type = "SHAICalendar")
    public ShaiCalendar getStartDate() {
        if (_startDate == null) {
            return null;
        }
        return new ShaiCalendar(_startDate);
    }

    /**
     * Keeps only the getTimeInMillis value, and null clears the date; the other three date setters
     * work the same way.
     */
    public void setStartDate(ShaiCalendar date) {
        _startDate = (date == null ? null : date.getTimeInMillis());
    }

    @IngrainedProperty(name = "end date", type = "SHAICalendar")
    public ShaiCalendar getEndDate() {
        if (_endDate == null) {
            return null;
        }
        return new ShaiCalendar(_endDate);
    }

    public void setEndDate(ShaiCalendar date) {
        _endDate = (date == null ? null : date.getTimeInMillis());
    }

    @IngrainedProperty(name = "early start date", type = "SHAICalendar[-]")
    public ShaiCalendar getEarlyStartDate() {
        if (_earlyStartDate == null) {
            return null;
        }
        return new ShaiCalendar(_earlyStartDate);
    }

    public void setEarlyStartDate(ShaiCalendar date) {
        _earlyStartDate = (date == null ? null : date.getTimeInMillis());
    }

    @IngrainedProperty(name = "late end date", type = "SHAICalendar[+]")
    public ShaiCalendar getLateEndDate() {
        if (_lateEndDate == null) {
            return null;
        }
        return new ShaiCalendar(_lateEndDate);
    }

    public void setLateEndDate(ShaiCalendar date) {
        _lateEndDate = (date == null ? null : date.getTimeInMillis());
    }

    @IngrainedProperty(name = "days duration", type = "Duration")
    public Double getDaysDuration() {
        return _duration;
    }

    public void setDaysDuration(Double duration) {
        _duration = duration;
    }

    /**
     * Unlike the other properties, the frozen state is not a field here but a flagset entry named
     * in BOOL_PROP_NAMES.
     */
    @IngrainedProperty(name = "is frozen", type = "Boolean")
    public Boolean getIsFrozen() {
        return tryGetFlagsetProperty("is frozen");
    }

    public void setIsFrozen(Boolean frozen) {
        trySetFlagsetProperty("is frozen", frozen);
    }

    @IngrainedProperty(name = "resource assignments", type = "ResourceAssignmentList", aggregate = true)
    public List<ResourceAssignment> getResourceAssignments() {
        return _resourceAssignments;
    }

    public void setResourceAssignments(List<ResourceAssignment> ras) {
        _resourceAssignments = ras;
    }

    @IngrainedProperty(name = "explanation", type = "Explanation", aggregate = true, editable = false)
    public List<String> getExplanation() {
        return _explanation;
    }

    public void setExplanation(List<String> explanation) {
        _explanation = explanation;
    }

    @IngrainedProperty(name = "resource requirement", type = "ResourceOptionList", aggregate = true)
    public List<ResourceCombination> getResourceRequirements() {
        return _resourceRequirements;
    }

    public void setResourceRequirements(List<ResourceCombination> requirements) {
        _resourceRequirements = requirements;
    }

    @IngrainedProperty(name = "constraints", type = "ListOfConstraints", aggregate = true)
    public List<Identifier> getConstraints() {
        return _constraints;
    }

    public void setConstraints(List<Identifier> constraints) {
        _constraints = constraints;
    }

    @IngrainedProperty(name = "user attributes", type = "UserAttribute", aggregate = true)
    public List<Pair<String, String>> getUserAttributes() {
        return _userAttributes;
    }

    public void setUserAttributes(List<Pair<String, String>> userAttributes) {
        _userAttributes = userAttributes;
    }
}
