/*
 * Pairs a typed report result with the report that produced it and that report's warnings. The
 * warnings are read from the report only in the constructor, so setReport does not refresh them;
 * use setWarnings for that. With a null report the warnings stay null.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.ui.view.reports.Report;

import java.util.List;

public class ReportResult<T> {

	T _result;
	Report<?,?> _report;
	List<String> _warnings;

	public ReportResult(Report<?,?> report, T result) {
		_report = report;
		_result = result;
		if (_report != null)
			_warnings = _report.getWarnings();
	}
	
	public T getResult() {
		return(_result);
	}
	
	public void setResult(T result) {
		this._result = result;
	}
	
	/**
	 * Gives untyped access to the same value that getResult returns.
	 */
	public Object getResultObject() {
		return(_result);
	}
	
	public Report<?,?> getReport() {
		return(_report);
	}
	
	public void setReport(Report<?,?> report) {
		this._report = report;
	}
	
	public List<String> getWarnings() {
		return(_warnings);
	}
	
	public void setWarnings(List<String> warnings) {
		this._warnings = warnings;
	}
}
