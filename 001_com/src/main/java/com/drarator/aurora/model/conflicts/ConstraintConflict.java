/*
 * Holds a conflict between a constraint and up to two elements, each with its own start and end
 * time. The overall span runs from the earlier of the two starts to the later of the two ends, and
 * a null side is ignored. The participant list holds only the non-null element ids, first before
 * second. Serialization writes the base fields and then the seven fields here in a fixed order,
 * which `readExternal` reads back in that same order.
 */
package com.drarator.aurora.model.conflicts;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Captures conflicts between a constraint and the encapsulated schedulables that constraint applies to
 * 
 *
 */
public abstract class ConstraintConflict extends Conflict {

	private static final long serialVersionUID = -3153312671698414250L;

	/**
	 * ID of the constraint in conflict
	 */
	private Identifier _constraintId;
	/**
	 * The two elements the constraint relates; either may be null and is then left out of the
	 * participants.
	 */
	private Identifier _firstId;
	private Identifier _secondId;
	
	/**
	 * Each element's own time window; these feed `getStartDate` and `getEndDate`.
	 */
	private ShaiCalendar _firstStart;
	private ShaiCalendar _firstEnd;
	private ShaiCalendar _secondStart;
	private ShaiCalendar _secondEnd;
	
	/**
	 * No-argument constructor, needed to read the object back through `Externalizable`.
	 */
	public ConstraintConflict() {}
	
	public ConstraintConflict(Integer ordinal, Identifier constraintId, Identifier firstId, Identifier secondId,
			ShaiCalendar firstStart, ShaiCalendar firstEnd, ShaiCalendar secondStart, ShaiCalendar secondEnd) {
		super(ordinal);
		_constraintId = constraintId;
		_firstId = firstId;
		_secondId = secondId;
		
		_firstStart = firstStart;
		_firstEnd = firstEnd;
		_secondStart = secondStart;
		_secondEnd = secondEnd;
	}
	
	
	/**
	 * No extra detail is added, so the high-level description equals the descriptive type of the
	 * subclass.
	 */
	@Override
	public String getHighLevelDescription() {
		return getDescriptiveType();
	}
	
	@Override
	public List<Identifier> getConflictParticipants() {
		// Sized for at most two ids; with both null, the result is an empty list.
		ArrayList<Identifier> list = Lists.newArrayListWithCapacity(2);
		Identifier firstId = getFirstElement();
		Identifier secondid = getSecondElement();
		if (firstId != null) {
			list.add(firstId);
		}
		if (secondid != null) {
			list.add(secondid);
		}
		return list;
	}
	
	public Identifier getFirstElement() {
		return _firstId;
	}
	
	public Identifier getSecondElement() {
		return _secondId;
	}
	
	public Identifier getConstraint() {
		return _constraintId;
	}
	
	public ShaiCalendar getFirstStart() {
		return _firstStart;
	}
	
	public ShaiCalendar getFirstEnd() {
		return _firstEnd;
	}
	
	public ShaiCalendar getSecondStart() {
		return _secondStart;
	}
	
	public ShaiCalendar getSecondEnd() {
		return _secondEnd;
	}
	
	@Override
	public ShaiCalendar getStartDate() {
		// Earliest start across both elements, e.g. starts on the 3rd and the 5th give the 3rd; if
		// one start is null, the other is used.
		return min(_firstStart, _secondStart);
	}
	
	@Override
	public ShaiCalendar getEndDate() {
		// Latest end across both elements, with the same null handling as the start.
		return max(_firstEnd, _secondEnd);
	}
	
	/**
	 * A null argument returns the other one, so both null gives null; on a tie, `compareTo` gives
	 * 0 and `b` is returned.
	 */
	private static <T extends Comparable> T min(T a, T b) {
		if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		} else {
			return a.compareTo(b) < 0 ? a : b;
		}
	}
	
	/**
	 * Mirror of `min`: null-tolerant, and on a tie `b` is returned.
	 */
	private static <T extends Comparable> T max(T a, T b) {
		if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		} else {
			return a.compareTo(b) > 0 ? a : b;
		}
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Base fields go first and the seven fields follow in this order; `readExternal` must read
		// them in exactly this sequence.
		super.writeExternal(out);
		out.writeObject(_constraintId);
		out.writeObject(_firstId);
		out.writeObject(_secondId);
		out.writeObject(_firstStart);
		out.writeObject(_firstEnd);
		out.writeObject(_secondStart);
		out.writeObject(_secondEnd);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Reads the base fields first, then the seven fields in the order `writeExternal` wrote
		// them.
		super.readExternal(in);
		_constraintId = (Identifier) in.readObject();
		_firstId = (Identifier) in.readObject();
		_secondId = (Identifier) in.readObject();
		_firstStart = (ShaiCalendar) in.readObject();
		_firstEnd = (ShaiCalendar) in.readObject();
		_secondStart = (ShaiCalendar) in.readObject();
		_secondEnd = (ShaiCalendar) in.readObject();
	}
}
