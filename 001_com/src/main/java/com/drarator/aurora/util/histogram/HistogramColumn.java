/*
 * Pairs one date with one HistogramEntry to form a single histogram column. It is Externalizable:
 * writeExternal writes the date and then the entry as objects, and readExternal reads them back in
 * that same order.
 */
package com.drarator.aurora.util.histogram;

import com.google.common.base.MoreObjects;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * A single column of a histogram. This column is associated with a given date in an interval.
 */
@SuppressWarnings("serial")
public class HistogramColumn implements Externalizable {
	
	private static final long serialVersionUID = 702734685902375L;
	private Date _date;
	private HistogramEntry _entry;
	
	/**
	 * Externalizable needs this public no-arg constructor to create the instance before
	 * readExternal fills in the fields, so both fields stay null until then.
	 */
	public HistogramColumn() {}
	

	public HistogramColumn(Date date, HistogramEntry entry) {
		_date = date;
		_entry = entry;
	}
	

	public Date getDate() {
		return _date;
	}

	

	public HistogramEntry getEntry() {
		return _entry;
	}
	
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
		.add("date", _date)
		.add("entry", _entry)
		.toString();
		
	}


	///////EXTERNALIZABLE /////////////////////////////////
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The reads must follow the order used in writeExternal, date first and then entry, or the
		// casts will fail.
		_date = (Date) in.readObject();
		_entry = (HistogramEntry) in.readObject();
	}


	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_date);
		out.writeObject(_entry);
	}

}
