/*
 * Extends the multi-line results with per-run rate readiness data: a rate, a map of master
 * schedule entries and peak resource utilization. Each numbered run result owns a
 * ResourceUtilizationResults holding direct peaks per resource and per resource set, a
 * parent-to-children resource hierarchy and set memberships. A resource's peak is read directly
 * when one is recorded; otherwise it is summed recursively over its children in the hierarchy. The
 * run result's accessors guard against a missing utilization object by returning empty sets or
 * null.
 */
package com.drarator.aurora.functions.multirun.multiline;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.boeing.ui.plugins.gantt.logic.ghost.GhostCompatibleEntityAdapter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RateReadinessMultirunResults extends MultiLineMultirunResults {
	private static final long serialVersionUID = 4414444081217776469L;

	IntermediateActivityLayerManager.LayerDefinition _masterScheduleTargetProp;
	
	public RateReadinessMultirunResults() {
	}
	
	public RateReadinessMultirunResults(int numRuns) {
		super(numRuns);
	}

	@Override
	public String getContext() {
		// Counts stored run results; for example, three runs give "(3 lines)".
		return "(" + _results.size() + " lines)";
	}

	@Override
	protected MultiLineRunResult createRunResult(int runNumber) {
		// Makes the base class create RateReadinessRunResult entries, so callers can cast each
		// run's result to that type.
		return new RateReadinessRunResult(runNumber);
	}


	public IntermediateActivityLayerManager.LayerDefinition getMasterScheduleTargetProp() {
		return _masterScheduleTargetProp;
	}


	public void setMasterScheduleTargetProp(
			IntermediateActivityLayerManager.LayerDefinition masterScheduleTargetProp) {
		_masterScheduleTargetProp = masterScheduleTargetProp;
	}


	public static class RateReadinessRunResult extends MultiLineRunResult{
		private static final long serialVersionUID = 1192495651872605534L;
		
		protected ResourceUtilizationResults _resourceUtilizationResults;
		protected Double _rate;
		
		protected Map<String, GhostCompatibleEntityAdapter> _masterScheduleResults = new HashMap<String, GhostCompatibleEntityAdapter>();
		
		
		/**
		 * Leaves _resourceUtilizationResults null, which is why each accessor below checks for it;
		 * the numbered constructor creates one.
		 */
		public RateReadinessRunResult() {};
		
		public RateReadinessRunResult(int runNum) {
			super(runNum);
			_resourceUtilizationResults = new ResourceUtilizationResults();
		}
		
		public Double getRate() {
			return _rate;
		}
		
		public void setRate(Double rate) {
			_rate = rate;
		}
		
		public Map<String, GhostCompatibleEntityAdapter> getMasterScheduleResults() {
			return _masterScheduleResults;
		}


		public void setMasterScheduleResults(
				Map<String, GhostCompatibleEntityAdapter> masterScheduleResults) {
			_masterScheduleResults = masterScheduleResults;
		}
		public ResourceUtilizationResults getResourceUtilizationResults() {
			return _resourceUtilizationResults;
		}
		
		public Set<String> getRootRsrcTypes() {
			if (_resourceUtilizationResults == null) {
				return new HashSet<String>();
			} else {
				return _resourceUtilizationResults.getRootRsrcTypes();
			}
		}

		public Set<String> getRsrcSetNames() {
			if (_resourceUtilizationResults == null) {
				return new HashSet<String>();
			} else {
				return _resourceUtilizationResults.getRsrcSetNames();
			}
		}

		public Collection<String> getRsrcChildren(String rsrcName) {
			if (_resourceUtilizationResults == null) {
				return new HashSet<String>();
			} else {
				return _resourceUtilizationResults.getRsrcChildren(rsrcName);
			}
		}

		public Collection<String> getRsrcSetMembers(String rsrcSetName) {
			if (_resourceUtilizationResults == null) {
				return new HashSet<String>();
			} else {
				return _resourceUtilizationResults.getRsrcSetMembers(rsrcSetName);
			}
		}

		/**
		 * Null here means there is no utilization object, or no peak was found for a leaf
		 * resource.
		 */
		public Double getPeakUsageForRsrc(String name) {
			if (_resourceUtilizationResults == null) {
				return null;
			} else {
				return _resourceUtilizationResults.getPeakUsage(name);
			}
		}
		
		public Double getPeakUsageForRsrcSet(String name) {
			if (_resourceUtilizationResults == null) {
				return null;
			} else {
				return _resourceUtilizationResults.getPeakUsageForRsrcSet(name);
			}
		}
	}
	
	public static class ResourceUtilizationResults implements Serializable {
		private static final long serialVersionUID = 7744749287289539778L;

		protected Map<String, Double> _peakUtilizationByRsrc = new HashMap<String, Double>();
		protected Map<String, Double> _peakUtilizationByRsrcSet = new HashMap<String, Double>();
		protected Multimap<String, String> _rsrcHier = ArrayListMultimap.create();
		protected Multimap<String, String> _rsrcSetMemberships = ArrayListMultimap.create();
		protected Set<String> _rootRsrcTypes = new HashSet<String>();
		
		public ResourceUtilizationResults() {
			// Labor is a root type by default; setRootRsrcTypes replaces the whole set, so a
			// caller that wants to keep Labor must include it.
			_rootRsrcTypes.add("Labor");
		}

		public void setRootRsrcTypes(Set<String> rootRsrcTypes) {
			_rootRsrcTypes = rootRsrcTypes;
		}

		public void setRsrcHier(Multimap<String, String> rsrcHier) {
			_rsrcHier = rsrcHier;
		}

		public void setRsrcSetMemberships(
				Multimap<String, String> rsrcSetMemberships) {
			_rsrcSetMemberships = rsrcSetMemberships;
		}

		public Set<String> getRootRsrcTypes() {
			return _rootRsrcTypes;
		}

		public Set<String> getRsrcSetNames() {
			// Guava multimap keySet and get return views: keys with no members are absent, and get
			// gives an empty collection, not null, for an unknown name.
			return _rsrcSetMemberships.keySet();
		}

		public Collection<String> getRsrcChildren(String rsrcName) {
			return _rsrcHier.get(rsrcName);
		}

		public Collection<String> getRsrcSetMembers(String rsrcSetName) {
			return _rsrcSetMemberships.get(rsrcSetName);
		}

		public Double getPeakUsage(String name) {
			// A directly recorded peak wins, and the hierarchy is summed only when none is
			// recorded.
			Double peakUsage = _peakUtilizationByRsrc.get(name);
			if (peakUsage == null) {
				return getPeakForRsrc(name);
			} else {
				return peakUsage;
			}
		}
		
		public Double getPeakUsageForRsrcSet(String name) {
			return _peakUtilizationByRsrcSet.get(name);
		}

		private Double getPeakForRsrc(String name) {
			// Within the recursion, a resource with children is summed from them even if it has
			// its own recorded peak, while a leaf returns its recorded peak or null. Example:
			// Labor with children Mech (3.0) and Elec (2.0) and no peak for Labor gives 5.0.
			if (_rsrcHier.containsKey(name)) {
				Collection<String> children = _rsrcHier.get(name);
				Double metaPeak = buildCompositePeak(children);
				return metaPeak;
			} else {
				Double peak = _peakUtilizationByRsrc.get(name);
				return peak;
			}			
		}

		private Double buildCompositePeak(Collection<String> children) {
			// Children with no peak add nothing, so a parent whose children all lack peaks yields
			// 0.0 rather than null. A child listed twice in the list-based multimap counts twice.
			double totalPeak = 0;
			for (String child : children) {
				Double peak = getPeakForRsrc(child);
				if (peak != null) totalPeak += peak;
			}
			return totalPeak;
		}

		public void setPeakForRsrc(String rsrcName, Double peak) {
			// A repeated name prints a warning, and the later value replaces the earlier one.
			if (_peakUtilizationByRsrc.containsKey(rsrcName)) {
				System.out.println("WARNING: has multiple definitions for rsrc " + rsrcName + "; results may be inconsistent");
			}
			_peakUtilizationByRsrc.put(rsrcName, peak);
		}

		public void setPeakForRsrcSet(String rsrcSetName, Double peak) {
			// Same rule as setPeakForRsrc: after a warning, the last value wins.
			if (_peakUtilizationByRsrcSet.containsKey(rsrcSetName)) {
				System.out.println("WARNING: has multiple definitions for set " + rsrcSetName + "; results may be inconsistent");
			}
			_peakUtilizationByRsrcSet.put(rsrcSetName, peak);
		}

		protected Histogram buildCompositeHistogram(Collection<?> children, Map<?, Histogram> histograms) {
			// Starts from the first child's histogram even if it is null, in which case the next
			// child's histogram replaces it. Later non-null histograms are combined by ADDITIVE
			// union. No children, or no child with a histogram, gives null.
			Histogram metaHistogram = null;
			for (Object child : children) {
				Histogram currHist = histograms.get(child);
				if (metaHistogram == null) {
					metaHistogram = currHist;					
				} else {
					if (currHist != null) {
						metaHistogram = metaHistogram.union(Histogram.UnionPolicy.ADDITIVE, currHist);
					}
				}
			}
			return metaHistogram;
		}
	}
}
