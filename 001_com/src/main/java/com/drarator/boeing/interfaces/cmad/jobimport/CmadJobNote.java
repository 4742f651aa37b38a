/*
 * A single note attached to a job through the inherited job ID, holding the note text, a line
 * number, a timestamp and a data source string; apart from plain accessors it only classifies the
 * note by source and renders it as text.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.aurora.util.ShaiCalendar;

public class CmadJobNote extends CmadJobTableObject {
	private static final long serialVersionUID = -5269184097326552001L;
	protected Integer _jobNoteId;
	protected Integer _lineNumber;
	protected String _note;
	protected ShaiCalendar _timestamp;
	protected String _dataSource;
	
	public Integer getJobNoteId() {
		return _jobNoteId;
	}

	public void setJobNoteId(Integer jobNoteId) {
		_jobNoteId = jobNoteId;
	}

	public Integer getLineNumber() {
		return _lineNumber;
	}

	public void setLineNumber(Integer lineNumber) {
		_lineNumber = lineNumber;
	}

	public String getNote() {
		return _note;
	}
	public void setNote(String note) { _note = note; }
	
	public String getDataSource() {
		return _dataSource;
	}
	public void setDataSource(String dataSource) { _dataSource = dataSource; }
	
	/**
	 * The source comparison ignores case, so "velocity" also counts; a null source gives false.
	 */
	public boolean isVelocityNote() {
		if (_dataSource != null) {
			if ("VELOCITY".equalsIgnoreCase(_dataSource)) return true;
		}
		return false;
	}

	public ShaiCalendar getTimestamp() {
		return _timestamp;
	}

	public void setTimestamp(ShaiCalendar timestamp) {
		_timestamp = timestamp;
	}

	/**
	 * Renders the note text directly followed by the timestamp in parentheses, with no space
	 * between them; a null note appends "null", and a missing timestamp shows "not set".
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(_note);
		str.append("(");
		str.append(_timestamp == null ? "not set" : _timestamp.format("MM/dd/yyyy HH:mm:ss"));
		str.append(")");
		return str.toString();
	}

}
