/*
 * Runs a critical path or critical chain analysis limited to the selected activities, and records
 * for each end activity the chain of predecessors that drives it. performAnalysis sorts the
 * selected activities latest-finishing first and has a SubsetCausalChainAnalyzer trace each one in
 * turn. Its edge filter follows only unfinished predecessors inside the selected set, and it notes
 * the predecessors it examines in _analyzedIndirectly so that those activities are skipped as
 * leaves later in the loop. Each traced chain is stored in _resultMap under a cached LeafActivity,
 * and showResults passes the map to a SubsetCcResultsView.
 */
package com.drarator.boeing.ui.view.subsetanalysis;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.AbstractPathAnalysis;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainDataModel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainUtil;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.LongestPathAnalysis;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.nonexecution.CausalChainAnalyzer;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportDialog;
import com.drarator.boeing.ui.view.jobremoval.SelectedJobAnalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PerformSubsetCcAnalysis extends SelectedJobAnalysis {
	/**
	 * Insertion-ordered, so results keep the order in which leaves were traced; each value runs
	 * from the earliest predecessor to the leaf itself.
	 */
	Map<LeafActivity,List<ActivityWrapper>> _resultMap = new LinkedHashMap<>();
	/**
	 * Caches one LeafActivity per causal basis id, so repeated results for the same leaf reuse the
	 * same map key.
	 */
	Map<Identifier,LeafActivity> _leafMap = new HashMap<>();
	/**
	 * When false, resource contention edges are ignored and the wording becomes "critical path"
	 * instead of "critical chain".
	 */
	boolean _includeResourceContentionsInAnalysis;
	/**
	 * Filled by the edge filter while chains are traced, and recreated at the start of each
	 * performAnalysis.
	 */
	Set<Identifier> _analyzedIndirectly;

	public PerformSubsetCcAnalysis(SchedulingGuiDataModel dataModel, boolean includeResourceContentionsInAnalysis) {
		super(dataModel);
		_includeResourceContentionsInAnalysis = includeResourceContentionsInAnalysis;
	}

	@Override
	protected String getExplanatoryText() {
		String explanation
			= new StringBuilder("Select the jobs that you would like to include in the ")
				.append(_includeResourceContentionsInAnalysis ? "critical chain" : "critical path")
				.append(" analysis.<br>")
				.append("In most cases you will want to deselect all, then apply a filter to show the jobs you are interested in, and reselect the filtered subset.")
				.toString();
		return explanation;
	}
	
	@Override
	protected void takeFinalizeAction(CmpImportDialog dialog) {
		// Both maps outlive a run, so without clearing them chains from an earlier analysis would
		// appear in the new results.
		_resultMap.clear();
		_leafMap.clear();
		performAnalysis(dialog);
		showResults(true);
	}

	protected SubsetCcResultsView showResults(boolean showDialog) {
		SubsetCcResultsView resultView = new SubsetCcResultsView();
		resultView.showResults(_resultMap, _includeResourceContentionsInAnalysis ? "critical chain" : "critical path", showDialog);
		return resultView;
	}

	protected void performAnalysis(CmpImportDialog dialog) {
		CausalChainAnalyzer analyzer = createCriticalChainAnalysisManager();
		List<GuiModelElementWrapper> leafIds = new ArrayList<>();
		leafIds.addAll(getActivities(true));
		_analyzedIndirectly = new HashSet<>();
		
		// latest end date first, then latest start date, then by id
		Collections.sort(leafIds, new Comparator<GuiModelElementWrapper>() {
			@Override
			public int compare(GuiModelElementWrapper o1, GuiModelElementWrapper o2) {
				ShaiCalendar end1 = (ShaiCalendar)o1.getPropertyValue("end date");
				ShaiCalendar end2 = (ShaiCalendar)o2.getPropertyValue("end date");
				// compareDatesNullSafe puts a null date after any real date, and the negation
				// reverses that. For example, if end1 is null and end2 is set, it returns 1, the
				// negation gives -1, and the activity with no end date sorts first.
				int endCmp = compareDatesNullSafe(end1, end2);
				if (endCmp != 0) {
					return -endCmp;
				}
				
				ShaiCalendar start1 = (ShaiCalendar)o1.getPropertyValue("start date");
				ShaiCalendar start2 = (ShaiCalendar)o2.getPropertyValue("start date");
				int startCmp = compareDatesNullSafe(start1, start2);
				if (startCmp != 0) {
					return -startCmp;
				}
				
				// Ids in ascending order are the final tie-break, which keeps the order
				// deterministic when both dates match.
				return o1.getId().compareTo(o2.getId());
			}

			private int compareDatesNullSafe(ShaiCalendar date1, ShaiCalendar date2) {
				// Objects.equal also treats two nulls as equal, so the null checks below see at
				// most one null.
				if (Objects.equal(date1, date2)) {
					return 0;
				}
				
				if (date1 == null) {
					return 1;
				} else if (date2 == null) {
					return -1;
				}
				
				//both are non-null, and not equal
				return date1.compareTo(date2);
			}
		});
		
		for (GuiModelElementWrapper leaf : leafIds) {
			// This leaf was already reached as a predecessor while tracing an earlier,
			// later-ending leaf, so it is not traced again.
			if (_analyzedIndirectly.contains(leaf.getId())) {
				continue;
			}
			analyzer.analyzeCausalChain(leaf.getId(), false, true);
		}
		analyzer.cleanup();
	}

	/**
	 * Keeps only elements whose "import" flag equals targetSelValue; an element with no flag is
	 * skipped for either value.
	 */
	protected Set<GuiModelElementWrapper> getActivities(boolean targetSelValue) {
		Set<GuiModelElementWrapper> actsOfInterest = new HashSet<>();
		for (Identifier activityId : _dataModel.getAllActivityIds()) {
			GuiModelElementWrapper element = _dataModel.getElement(activityId);
			Boolean selected = (Boolean)element.getPropertyValue("import");
			if (selected == null || selected.booleanValue() != targetSelValue) {
				continue;
			}
			actsOfInterest.add(element);
		}
		return actsOfInterest;
	}
	
	protected CausalChainAnalyzer createCriticalChainAnalysisManager() {
		CriticalChainDataModel dataModel = new CriticalChainDataModel(GuiFacade.getGuiDataModel(), null);
		return new SubsetCausalChainAnalyzer(dataModel, new CriticalChainUtil(null));
	}

	/**
	 * Lazily creates the LeafActivity through the overridable createLeafActivity and caches it by
	 * id.
	 */
	protected LeafActivity getLeafActivity(Identifier causalBasisId) {
		if (_leafMap.containsKey(causalBasisId)) {
			return _leafMap.get(causalBasisId);
		}
		
		ActivityWrapper causalBasis = _dataModel.getActivity(causalBasisId);
		LeafActivity leafAct = createLeafActivity(causalBasis);
		_leafMap.put(causalBasisId, leafAct);
		return leafAct;
	}

	protected LeafActivity createLeafActivity(ActivityWrapper causalBasis) {
		return new LeafActivity(causalBasis);
	}

	/**
	 * Narrows the inherited analyzer to the selected subset: getChainCandidates limits the
	 * starting points, the leaving-edge filter limits the predecessors, and each traced chain is
	 * written into the outer _resultMap.
	 */
	protected class SubsetCausalChainAnalyzer extends CausalChainAnalyzer {
		Set<Identifier> _setToAnalyze;
		SchedulingGuiDataModel _uiDataModel = GuiFacade.getGuiDataModel();
		
		public SubsetCausalChainAnalyzer(CriticalChainDataModel dataModel, CriticalChainUtil analysisUtil) {
			super(dataModel, null, analysisUtil, false);
			_defaultToExplanationBasedAnalysis = false;
		}

		@Override
		protected CausalChainCalculator createCausalChainCalculator() {
			return new CausalChainCalculator() {
				/**
				 * Define our predecessor filter, which drives the algorithm
				 */
				@Override
				protected AbstractPathAnalysis createDijkstraHelper() {
					return new LongestPathAnalysis(_analysisDir, _allowSameDateTransfer) {
						/**
						 * This defines our filter
						 */
						@Override
						protected CriticalChainActivity.CriticalChainActivityFilter createLeavingEdgeFilter() {
							return new CriticalChainActivity.CriticalChainActivityFilter() {
								@Override
								public boolean elementPassesFilter(CriticalChainActivity predCca, CriticalChainActivity.ConstraintType constraintType) {
									// In critical path mode, resource contention constraints do
									// not count as a predecessor link.
									if (!_includeResourceContentionsInAnalysis
											&& CriticalChainActivity.ConstraintType.RESOURCE_CONTENTION.equals(constraintType)) {
										return false;
									}
									
									ShaiCalendar actualEnd = predCca.getActualEnd();
									// A finished predecessor is never followed, so every chain
									// stops at completed work.
									if (actualEnd != null) {
										return false;
									}
									
									Identifier id = predCca.getID();
									if (id == null) {
										return true;
									}

									// The id is recorded before the subset check, so predecessors
									// outside the selection are recorded as well.
									_analyzedIndirectly.add(id);
									
									if (_setToAnalyze.contains(id)) {
										return true;
									}
									
									return false;
								}
							};
						}
					};
				}
			};
		}

		@Override
		protected void processCausalChangeResults(Identifier causalBasisId, List<Identifier> causalChainIds, boolean setCausalChain) {
			// The chain is built backwards: the leaf goes in first and each chain id is pushed to
			// the front. For example, causalChainIds [A, B] gives [B, A, leaf].
			LinkedList<ActivityWrapper> chain = new LinkedList<>();
			LeafActivity causalBasis = getLeafActivity(causalBasisId);
			chain.add(causalBasis._leaf);					
			for (Identifier id : causalChainIds)  {
				ActivityWrapper chainEl = _uiDataModel.getActivity(id);
				chain.addFirst(chainEl);
			}
			
			System.out.println(new StringBuilder("Causal basis for ").append(causalBasis.toString()).append(":"));
			for (ActivityWrapper chainEl : chain) {
				System.out.println(new StringBuilder("\t").append((Object) chainEl.getPropertyValue("IP Number")));
			}
			
			// Because getLeafActivity returns the cached object, a second result for the same leaf
			// replaces the first.
			_resultMap.put(causalBasis, chain);
		}

		@Override
		public Collection<CriticalChainActivity> getChainCandidates() {
			// _setToAnalyze is rebuilt on each call from the outer getActivities, so subclasses
			// that override it also change the subset used by the edge filter.
			Set<GuiModelElementWrapper> selectedActs = getActivities(true);
			_setToAnalyze = new HashSet<>(selectedActs.size());
			for (GuiModelElementWrapper selActId : selectedActs) {
				Identifier id = selActId.getId();
				_setToAnalyze.add(id);
				_dataModel.getAnalysisActivity(id);
			}
			
			Collection<CriticalChainActivity> allCandidates = super.getChainCandidates();
			// Keeps only the inherited candidates whose id is in the selected set.
			Collection<CriticalChainActivity> selCandidates = new HashSet<>(selectedActs.size());
			for (CriticalChainActivity candidate : allCandidates) {
				Identifier candidateId = candidate.getID();
				if (_setToAnalyze.contains(candidateId)) {
					selCandidates.add(candidate);
				}
			}
			
			return selCandidates;
		}
		
	}
	
	/**
	 * Used as a result map key. It does not override equals or hashCode, so it matches by object
	 * identity.
	 */
	public static class LeafActivity {
		ActivityWrapper _leaf;
		String _identifier;
		
		public LeafActivity(ActivityWrapper leaf) {
			_leaf = leaf;
		}

		public void setIdentifier(String identifier) {
			_identifier = identifier;
		}
		
		@Override
		public String toString() {
			if (_identifier == null) {
				return (String)_leaf.getPropertyValue("IP Number");
			} else {
				return new StringBuilder(_identifier).append(" ").append((String)_leaf.getPropertyValue("IP Number")).toString();
			}
		}
	}
}
