/*
 * Holds Monte Carlo output: per-line multirun results keyed by line number, plus a list of
 * resource-utilization histogram snapshots. Each addResourceUsageInfo call appends one snapshot
 * keyed by resource identifier. compressHistograms merges, for every identifier seen in any
 * snapshot, all of its histograms with Histogram.union under the given policy. An identifier
 * missing from some snapshots just contributes fewer histograms.
 */
package com.drarator.aurora.functions.multirun.montecarlo;

import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonteCarloAnalysisResults implements Serializable{
	private static final long serialVersionUID = -5266383165750660855L;


	/** Maps Line #s to MC run results. */
	Map<Integer, MonteCarloMultirunResults> _perLineResults;


	/**
	 * One map per addResourceUsageInfo call, kept in call order; 50 is only the starting capacity.
	 */
	List<Map<Identifier, Histogram>> _histogramList = new ArrayList<Map<Identifier,Histogram>>(50);
	
	public MonteCarloAnalysisResults(
					Map<Integer, MonteCarloMultirunResults> perLineResults) {
		_perLineResults = perLineResults;
	}
	
	public Map<Integer, MonteCarloMultirunResults> getPerLineResults() {
		return _perLineResults;
	}

	/**
	 * Re-keys the snapshot by each resource's identifier and stores only that new map.
	 */
	public void addResourceUsageInfo(Map<Resource, Histogram> utilizationHistograms) {
		Map<Identifier, Histogram> abstractedHistograms = 
					new HashMap<Identifier, Histogram>(utilizationHistograms.size());
		for (Map.Entry<Resource, Histogram> entry:utilizationHistograms.entrySet()) {
			abstractedHistograms.put(entry.getKey().getId(), entry.getValue());
		}
		_histogramList.add(abstractedHistograms);
	}
	
	public List<Map<Identifier, Histogram>> getHistogramList() {
		return _histogramList;
	}

	/**
	 * Returns the id's histograms in snapshot order, skipping snapshots without it; the list is
	 * empty when no snapshot has it.
	 */
	public List<Histogram> getAllHistograms(Identifier id) {
		List<Histogram> allHistograms = new ArrayList<Histogram>(_histogramList.size());
		for (Map<Identifier, Histogram> currMap:_histogramList) {
			Histogram hist = currMap.get(id);
			if (hist != null) {
				allHistograms.add(hist);
			}
		}
		return allHistograms;
	}

	public Set<Identifier> getAllHistIds() {
		Set<Identifier> idSet = new HashSet<Identifier>();
		for (Map<Identifier, Histogram> currMap:_histogramList) {
			idSet.addAll(currMap.keySet());
		}
		return idSet;
	}

	/**
	 * Combines all histograms recorded for each id into one.
	 * 
	 * @param unionPolicy policy used to combine the histograms
	 * @return one combined histogram per id
	 */
	public Map<Identifier, Histogram> compressHistograms(Histogram.UnionPolicy unionPolicy) {
		Set<Identifier> allIds = getAllHistIds();
		
		Map<Identifier, Histogram> compressedMap = new HashMap<Identifier, Histogram>();
		for (Identifier id:allIds) {
			List<Histogram> histograms = getAllHistograms(id);
			if (histograms.isEmpty()) {
				continue;
			}
			Histogram[] histArray = histograms.toArray(new Histogram[histograms.size()]);
			// All of an id's histograms are passed to Histogram.union together, so one id with
			// three snapshots yields a single merged histogram.
			Histogram union = Histogram.union(unionPolicy, histArray);
			compressedMap.put(id, union);
		}
		return compressedMap;
	}
}
