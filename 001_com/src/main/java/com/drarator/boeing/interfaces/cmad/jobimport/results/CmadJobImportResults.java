/*
 * Collects the outcome of one import run: a per-IP map of update records, a growing list of
 * basis/result pairs for system-level messages, a total count, the request that defined the run
 * and the time this object was created. System results are built in two steps, initSystemResult
 * and then finalizeSystemResult, which share the current-pair field. getAnalyzedResults hands this
 * object to a new analysis on each call.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.results;

import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POJO to hold the results of a CMAD job import
 */
public class CmadJobImportResults implements Serializable {
	/**
	 * Changed only through setTotalImported; nothing here derives it from the size of the detailed
	 * map.
	 */
	protected int _totalImported = 0;
	
	protected CmadTaskImportRequest _importDefinition;

	/**
	 * Maps IP Number to specific update info
	 */
	protected Map<String, CmadJobUpdateInfo> _detailedResults;
	protected List<Pair<String, String>> _systemResults;
	/**
	 * The pair most recently started by initSystemResult; it stays set after finalizing, so a
	 * second finalize without a new init overwrites that pair's result.
	 */
	protected Pair<String, String> _currSystemResult;
	
	protected ShaiCalendar _importStartTime;
	
	public CmadJobImportResults(CmadTaskImportRequest importDefinition) {
		_detailedResults = new HashMap<String, CmadJobUpdateInfo>();
		_systemResults = new ArrayList<Pair<String,String>>();
		_currSystemResult = null;
		// Captured at construction, so it marks when result collection began rather than when the
		// import finished.
		_importStartTime = new ShaiCalendar();
		_importDefinition = importDefinition;
	}
	
	public ShaiCalendar getImportStartTime() {
		return _importStartTime;
	}
	
	/**
	 * @return the totalImported
	 */
	public int getTotalImported() {
		return _totalImported;
	}

	/**
	 * @param totalImported the totalImported to set
	 */
	public void setTotalImported(int totalImported) {
		_totalImported = totalImported;
	}
	
	public AnalyzedJobImportResults getAnalyzedResults() {
		return new AnalyzedJobImportResults(this);
	}

	public CmadTaskImportRequest getImportDefinition() {
		return _importDefinition;
	}

	public void addResultInfo(CmadJobUpdateInfo updateInfo) {
		// Keyed by IP number, so a second record for the same IP replaces the first.
		_detailedResults.put(updateInfo.getIpNumber(), updateInfo);
	}
	
	public CmadJobUpdateInfo getResultInfo(String ipNumber) {
		CmadJobUpdateInfo info = _detailedResults.get(ipNumber);
		return info;
	}
	
	public void initSystemResult(String basis) {
		_currSystemResult = new Pair<String, String>();
		_systemResults.add(_currSystemResult);
		_currSystemResult.setFirst(basis);
	}
	
	public void finalizeSystemResult(String result) {
		// A finalize with no prior init still records the result, in a new pair whose basis is
		// "???".
		if (_currSystemResult == null) {
			initSystemResult("???");
		}
		_currSystemResult.setSecond(result);
	}
	
	public List<Pair<String, String>> getSystemResults() {
		return _systemResults;
	}
}
