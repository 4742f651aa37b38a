package com.drarator.aurora.model.conflicts;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Base class for conflicts found in a schedule.  Intermediate class used mostly for type-based processing.
 */
public abstract class Conflict implements Externalizable {
	
	/**
	 * Fields are written and read in writeExternal and readExternal, so their order must match
	 * there.
	 */
	private static final long serialVersionUID = -33946292565250242L;

	/**
	 * Ordinal of this particular conflict within a set of conflict results.
	 */
	private Integer _ordinal;
	
	/**
	 * Collection of messages that explain a particular conflict to an end-user.
	 */
	public List<String> _hints = Lists.newArrayList();
	
	public Conflict() {}
	
	public Conflict(Integer ordinal) {
		_ordinal = ordinal;
	}

	public abstract ShaiCalendar getStartDate();
	public abstract ShaiCalendar getEndDate();
	
	/**
	 * Returns a description of the top level conflict encountered.
	 * 
	 */
	public abstract String getHighLevelDescription();
	
	public abstract String getDescriptiveType();
	
	public abstract List<Identifier> getConflictParticipants();
	
	public abstract String getConflictType();
	
	public void addHint(String hint) {
		_hints.add(hint);
	}
	
	public List<String> getHints() {
		return _hints;
	}
	
	/**
	 * This method returns the ordinal of this conflict.
	 * @return the ordinal of this Conflict, or -1 if none was set.
	 */
	public int getOrdinal() {
		// A missing ordinal is reported as -1 so callers can always get an int.
		return _ordinal == null ? -1 : _ordinal.intValue();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Subclasses call super first, so ordinal and hints are always the leading fields of the
		// stream.
		out.writeObject(_ordinal);
		out.writeObject(_hints);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		_ordinal = (Integer) in.readObject();
		// Unchecked cast; a stream written by something other than writeExternal may fail here or
		// later.
		_hints = (List<String>) in.readObject();
	}
}
