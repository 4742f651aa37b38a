/*
 * Records the outcome of one backload: its phase, IP number and CMAD id, a list of result details,
 * and an overall status. Callers set the current line number with setLineNumber before calling
 * addResult, so each detail picks up that line. A detail whose type and text match one already
 * recorded is not stored again; the earlier detail gains the line number instead. addResult can
 * only raise the status from clean to warnings to errors, never lower it.
 */
package com.drarator.boeing.interfaces.cmad.backload.results;

import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail.DetailType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BackloadResult implements Serializable {

	private static final long	serialVersionUID	= -4992752261614207575L;

	public enum BackloadStatus {
		COMPLETED_CLEANLY,
		COMPLETED_WITH_WARNINGS,
		COMPLETED_WITH_ERRORS
	}

	protected String						_phase;
	protected String						_ipNumber;
	protected Integer						_cmadId;
	protected Integer						_lineNumber;

	/**
	 * Starts clean, and addResult raises it as warnings or errors arrive.
	 */
	protected BackloadStatus				_backloadStatus	= BackloadStatus.COMPLETED_CLEANLY;

	/**
	 * Holds the details in the order they were first added; toString prints them in this order.
	 */
	protected List<BackloadResultDetail>	_detailedResults = new LinkedList<BackloadResultDetail> ();
	
	/**
	 * Indexes the same detail objects by their (type, text) pair, so a repeated message can be
	 * merged into its first occurrence.
	 */
	protected  Map<Pair<DetailType, String>, BackloadResultDetail>	_detailedResultsLookup = new HashMap<Pair<DetailType, String>, BackloadResultDetail> ();

	public BackloadResult() {
	}

	public BackloadResult (String phase, String ipNumber, Integer cmadId, Integer lineNumber) {
		_phase = phase;
		_ipNumber = ipNumber;
		_cmadId = cmadId;
		_lineNumber = lineNumber;
	}
	
	/**
	 * Stored state: every later addResult tags its detail with this value until it is changed, and
	 * null means no line is recorded.
	 */
	public void setLineNumber (Integer lineNumber) {
		_lineNumber = lineNumber;
	}

	public void addResult (BackloadResultDetail result) {
		Pair<DetailType, String> key = new Pair<DetailType, String> (result.getType(), result.getText());
		BackloadResultDetail match = _detailedResultsLookup.get(key);
		
		if (match != null) {
			if (_lineNumber != null)
				match.addLineNumber(_lineNumber);
		} else {
			if (_lineNumber != null)
				result.addLineNumber(_lineNumber);
			_detailedResults.add(result);
			_detailedResultsLookup.put(key, result);
			
			// The status is only updated for a newly stored detail, because a merged duplicate has
			// a type that was already counted.
			if (result._type.equals(DetailType.ERROR)) {
				_backloadStatus = BackloadStatus.COMPLETED_WITH_ERRORS;
			} else if (result._type.equals(DetailType.WARNING) && _backloadStatus != BackloadStatus.COMPLETED_WITH_ERRORS) {
				_backloadStatus = BackloadStatus.COMPLETED_WITH_WARNINGS;
			}
		}
	}

	public String getPhase () {
		return _phase;
	}

	public void setPhase (String phase) {
		_phase = phase;
	}

	public String getIpNumber () {
		return _ipNumber;
	}

	public void setIpNumber (String ipNumber) {
		_ipNumber = ipNumber;
	}

	public Integer getCmadId () {
		return _cmadId;
	}

	public void setCmadId (Integer cmadId) {
		_cmadId = cmadId;
	}

	public BackloadStatus getBackloadStatus () {
		return _backloadStatus;
	}

	public void setBackloadStatus (BackloadStatus backloadStatus) {
		_backloadStatus = backloadStatus;
	}

	public List<BackloadResultDetail> getDetailedResults () {
		return _detailedResults;
	}

	public void setDetailedResults (List<BackloadResultDetail> detailedResults) {
		_detailedResults = detailedResults;
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder ();

		sb.append (_ipNumber);
		sb.append (" (");
		sb.append (_cmadId);
		sb.append (")");
		sb.append (" - ");
		sb.append (_backloadStatus);

		// Each detail goes on its own tab-indented line below the summary.
		if (_detailedResults != null) {
			sb.append ("\n");
			for (BackloadResultDetail result : _detailedResults)
				sb.append ("\t").append (result).append ("\n");
		}

		return sb.toString ();
	}
}
