package com.drarator.aurora.util.histogram;

import com.google.common.base.MoreObjects;

import java.util.Date;

/**
 * This is a collection of several single-value histograms at a particular date.
 * 
 * It holds the same information that you would get by polling individual columns 
 * in individual separate histograms.
 */
@SuppressWarnings("serial")
public class HistogramCompoundColumn  {
	
	public Date _date;
	public HistogramEntry[] _entries;
	
	public HistogramCompoundColumn(Date date, int size) {
		_date = date;
		// Slots start as null until setEntry fills them; toString prints null for unset slots.
		_entries = new HistogramEntry[size];
	}
	
	public HistogramCompoundColumn(Date date, HistogramEntry... entries) {
		_date = date;
		// Keeps the caller's array itself, so later changes to that array show through getEntries.
		_entries = entries;
	}
	
	public Date getDate() {
		return _date;
	}
	
	public HistogramEntry[] getEntries() {
		return _entries;
	}
	
	public HistogramEntry getEntry(int i) {
		return _entries[i];
	}
	
	public void setEntry(int i, HistogramEntry entry) {
		_entries[i] = entry;
	}
	
	
	@Override
	public String toString() {
		MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this.getClass());
		helper.add("date", _date);
		for (int i=0; i<_entries.length; i++) {
			helper.add("entry[" + i + "]", _entries[i]);
		}
		return helper.toString();
	}

}
