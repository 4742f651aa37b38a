/*
 * Groups the per-IP update records of a finished import into lookup tables, one by update status
 * and one by the name of each changed attribute, and collects the distinct IP numbers that had any
 * changed attribute. The constructor runs the analysis once over the raw results' map, so records
 * added to those results afterwards are not included; CmadJobImportResults.getAnalyzedResults
 * builds a fresh analysis on each call. The count and list getters share generic helpers that
 * treat a missing key as empty, giving zero or an empty list.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.results;

import com.drarator.aurora.util.AttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyzedJobImportResults {
	protected CmadJobImportResults _rawResults;
	
	protected Map<CmadJobUpdateInfo.UpdateType, List<CmadJobUpdateInfo>> _basicUpdates;
	/**
	 * Keyed by attribute name; a record is filed once per entry in its updated-property list, so a
	 * name listed twice files it twice under that key.
	 */
	protected Map<String, List<CmadJobUpdateInfo>> _attributeUpdates;
	/**
	 * Holds IP numbers only from records that have at least one updated property, so its size
	 * counts distinct IPs, not records or attribute changes.
	 */
	protected Set<String> _updatedIps;
	
	public AnalyzedJobImportResults(CmadJobImportResults rawResults) {
		_rawResults = rawResults;
		performAnalysis();
	}
	
	public Map<CmadJobUpdateInfo.UpdateType, List<CmadJobUpdateInfo>> getBasicUpdates() {
		return _basicUpdates;
	}
	
	public Map<String, List<CmadJobUpdateInfo>> getAttributeUpdates() {
		return _attributeUpdates;
	}
	
	public int getTypeUpdateCount(CmadJobUpdateInfo.UpdateType type) {
		return getUpdateCount(_basicUpdates, type);
	}
	
	public int getAttributeUpdateCount(String attribute) {
		return getUpdateCount(_attributeUpdates, attribute);
	}
	
	public int getUpdatedIpCount() {
		return _updatedIps == null ? 0 : _updatedIps.size();
	}
	
	protected <T> int getUpdateCount(Map<T, List<CmadJobUpdateInfo>> map, T type) {
		List<CmadJobUpdateInfo> updateList = map.get(type);
		if (updateList == null) {
			return 0;
		}
		return updateList.size();
	}
	
	public List<CmadJobUpdateInfo> getUpdatedIpsByType(CmadJobUpdateInfo.UpdateType type) {
		return getUpdates(_basicUpdates, type);
	}
	
	public List<CmadJobUpdateInfo> getUpdatedIpsByAttribute(String attribute) {
		return getUpdates(_attributeUpdates, attribute);
	}

	/**
	 * Returns the stored list itself when the key is present, or a new empty list otherwise, so
	 * callers never receive null.
	 */
	protected <T> List<CmadJobUpdateInfo> getUpdates(Map<T, List<CmadJobUpdateInfo>> map, T type) {
		List<CmadJobUpdateInfo> updateList = map.get(type);
		if (updateList == null) {
			return new ArrayList<CmadJobUpdateInfo>(0);
		}
		return updateList;
	}
	
	protected void performAnalysis() {
		_basicUpdates = new HashMap<CmadJobUpdateInfo.UpdateType, List<CmadJobUpdateInfo>>();
		_attributeUpdates = new HashMap<String, List<CmadJobUpdateInfo>>();
		_updatedIps = new HashSet<String>();
		
		for (String ip : _rawResults._detailedResults.keySet()) {
			CmadJobUpdateInfo updateInfo = _rawResults._detailedResults.get(ip);
			CmadJobUpdateInfo.UpdateType type = updateInfo.getUpdateStatus();
			
			addUpdateInfo(_basicUpdates, type, updateInfo);
			// A NOT_IN_IMPORT record is filed under both its own status and INEFFECTIVE, so the
			// INEFFECTIVE count includes it; e.g. 2 INEFFECTIVE records plus 3 NOT_IN_IMPORT
			// records give an INEFFECTIVE count of 5.
			if (CmadJobUpdateInfo.UpdateType.NOT_IN_IMPORT.equals(type)) {
				// The NOT_IN_IMPORT basically implies it's ineffective..
				// Make it easy on the user to just view ineffective updates
				addUpdateInfo(_basicUpdates, CmadJobUpdateInfo.UpdateType.INEFFECTIVE, updateInfo);
			}
			
			List<AttributeValue> updatedProperties = updateInfo.getUpdatedProperties();
			// Records with a null or empty property list add nothing to the attribute map or the
			// IP set.
			if ((updatedProperties != null) && (updatedProperties.size() != 0)) {
				_updatedIps.add(updateInfo.getIpNumber());
				for (AttributeValue att : updatedProperties) {
					addUpdateInfo(_attributeUpdates, att.getName(), updateInfo);
				}
			}
		}
	}
	
	/**
	 * Creates the list for a key on first use and then appends, so records in each list keep the
	 * iteration order of the raw results' key set.
	 */
	protected <T> void addUpdateInfo(Map<T, List<CmadJobUpdateInfo>> map, T key, CmadJobUpdateInfo updateInfo) {
		List<CmadJobUpdateInfo> matches = map.get(key);
		
		if (matches == null) {
			matches = new ArrayList<CmadJobUpdateInfo>();
			map.put(key, matches);
		}
		matches.add(updateInfo);
	}
}
