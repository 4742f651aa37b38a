/*
 * Provides one shared DateFormat that hands formatting, parsing, calendar and time zone calls to a
 * replaceable backing format taken first from DateFormatRegistry. Swapping the backing format
 * through the setter changes behaviour for every holder of the shared instance. Serialization
 * writes and reads only the backing format object.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This global date format maintains an instance of the current date format
 * (by default the Excel compatible date format) and delegates all formatting
 * and parsing to it.
 */
public class GlobalDateFormat extends DateFormat implements BackedByStringPattern, Externalizable {
	private static final long serialVersionUID = 7006303101497212338L;
	private static final GlobalDateFormat _instance = new GlobalDateFormat();
	/**
	 * Each new instance, the shared one included, starts with whatever the registry returns when
	 * the instance is constructed.
	 */
	private DateFormat _backingFormat = DateFormatRegistry.getInstance().getExcelCompatibleFormat();

	public static GlobalDateFormat getGlobalFormatInstance() {
		return _instance;
	}

	public void setBackingFormat(DateFormat dateFormat) {
		this._backingFormat = dateFormat;
	}

	public DateFormat getBackingFormat() {
		return _backingFormat;
	}

	@Override
	public void setCalendar(Calendar newCalendar) {
		// Calendar and time zone changes go to the backing format, so they are lost if
		// setBackingFormat later installs another format.
		_backingFormat.setCalendar(newCalendar);
	}

	@Override
	public Calendar getCalendar() {
		return _backingFormat.getCalendar();
	}

	@Override
	public void setTimeZone(TimeZone zone) {
		_backingFormat.setTimeZone(zone);
	}

	@Override
	public TimeZone getTimeZone() {
		return _backingFormat.getTimeZone();
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		return _backingFormat.format(date, toAppendTo, fieldPosition);
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		return _backingFormat.parse(source, pos);
	}

	@Override
	public String toPattern() {
		// Returns null when the backing format exposes no string pattern.
		if (_backingFormat instanceof BackedByStringPattern) {
			return ((BackedByStringPattern) _backingFormat).toPattern();
		}
		return null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_backingFormat);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_backingFormat = (DateFormat) in.readObject();
	}

}
