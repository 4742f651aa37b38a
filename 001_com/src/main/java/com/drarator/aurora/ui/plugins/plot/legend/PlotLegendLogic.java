/*
 * Keeps an include/exclude flag for each legend section, key group and key, looked up by unique
 * identifier. Each legend rebuild reconciles the flags through notifyPlotLegendRebuilt: flags for
 * identifiers that are gone are dropped, new identifiers are added as included, and identifiers
 * that are still present keep their flag. The legend and its configuration dialog then read and
 * set flags by identifier.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlotLegendLogic {

	private Map<String, Boolean> _inclusionData = new HashMap<>();

	public void setIncludeInLegend(String uniqueIdentifier, boolean include) {
		_inclusionData.put(uniqueIdentifier, include);
	}

	public boolean includeInLegend(String uniqueIdentifier) {
		return _inclusionData.get(uniqueIdentifier);
	}

	public void setInclusionData(Map<String, Boolean> inclusionData) {
		// The map is kept as given, not copied, so later changes here and in the caller's map
		// affect each other.
		_inclusionData = inclusionData;
	}

	public Map<String, Boolean> getInclusionData() {
		return _inclusionData;
	}

	public void notifyPlotLegendRebuilt(List<A_LegendSection> legendSections) {
		// oldKeySet is a live view of the map, so both differences are taken before the map is
		// changed. For example, old {A,B} and new {B,C} removes A, puts C as true, and leaves B's
		// flag alone.
		Set<String> oldKeySet = _inclusionData.keySet();
		Set<String> newKeySet = getNewKeySet(legendSections);

		Set<String> inOldNotNew = new HashSet<>(oldKeySet);
		inOldNotNew.removeAll(newKeySet);

		Set<String> inNewNotOld = new HashSet<>(newKeySet);
		inNewNotOld.removeAll(oldKeySet);

		for (String uniqueIdentifier : inOldNotNew)
			_inclusionData.remove(uniqueIdentifier);

		for (String uniqueIdentifier : inNewNotOld)
			_inclusionData.put(uniqueIdentifier, true);
	}

	/**
	 * Sections, key groups and keys all share one identifier space, and an identifier that appears
	 * more than once is counted once.
	 */
	private Set<String> getNewKeySet(List<A_LegendSection> legendSections) {
		Set<String> keySet = new HashSet<>();

		for (A_LegendSection legendSection : legendSections) {
			keySet.add(legendSection.getUniqueIdentifier());

			for (A_KeyGroup keyGroup : legendSection.getKeyGroups()) {
				keySet.add(keyGroup.getUniqueIdentifier());

				for (A_Key key : keyGroup.getKeys())
					keySet.add(key.getUniqueIdentifier());
			}
		}

		return keySet;
	}

}
