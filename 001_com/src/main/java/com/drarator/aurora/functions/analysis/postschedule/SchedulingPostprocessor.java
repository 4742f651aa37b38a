/*
 * Runs after the scheduler has finished sending results, reusing the preprocessor framework to
 * fill in results for activity clusters. It subscribes to "DoneSendingScheduleInfo" and registers
 * one step, ClusterPostprocessor. That step visits every cluster from the intermediate layer
 * manager and writes rolled-up values onto the cluster's dummy activity: the children's date span,
 * summed durations, flow time, and peak labor and tool utilisation. When a cluster's dummy was
 * itself scheduled, the step clears the children's dates instead. setActive(false) turns
 * runModelCheck into a no-op that reports success.
 */
package com.drarator.aurora.functions.analysis.postschedule;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.PreprocessingStep;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.functions.multirun.DefaultRunAnalysisStep;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchedulingPostprocessor extends SchedulingPreprocessor {

	public static final String TOTAL_CATEGORY = "Total";

	protected boolean _isActive = true;

	public SchedulingPostprocessor(Dispatcher dispatcher, SchedulingDomainModel domainModel, ConfigObject config) {
		super(dispatcher, domainModel, config);
		// Progress messages are switched off for this run.
		_sendProgress = false;
	}

	public void setActive(boolean isActive) {
		_isActive = isActive;
	}

	@Override
	public boolean runModelCheck(Boolean inSuppressReports, Boolean criticalOnly) {
		// When inactive, the check returns true without running any step.
		if (!_isActive) {
			return true;
		}
		return super.runModelCheck(inSuppressReports, criticalOnly);
	}

	@Override
	protected void subscribe() {
		getDispatcher().subscribe(this, "DoneSendingScheduleInfo");
	}

	@Override
	protected void initializePreprocessingSteps() {
		// because schedule start, end, duration are strongly dependent on characteristics of the constituent activities, we need to fill them
		// in. We'll say that the schedule start/end/duration is the start, end, duration of the cluster dummy job.
		addStep(new ClusterPostprocessor(this));
	}

	/**
	 * The postprocessing step itself. Its create…AnalysisResults methods return null, so it only
	 * edits the model and reports nothing.
	 */
	protected class ClusterPostprocessor extends PreprocessingStep {
		public ClusterPostprocessor(SchedulingPreprocessor preprocessor) {
			super(preprocessor);
		}

		@Override
		protected void preprocess0() {
			IntermediateActivityLayerManager layerManager = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
			Collection<IntermediateActivityLayerManager.LayerNode> nodes = layerManager.getAllClusters();
			for (IntermediateActivityLayerManager.LayerNode node : nodes) {
				try {
					// Each cluster's DomainException is handled on its own, so one failing cluster
					// does not stop the others from being processed.
					setNodeSchedResults((SchedulingRuleActionHandler) _domainModel.getCurator().getRuleActionHandler(), node);
				} catch (DomainException e) {
					CentralExceptionHandler.forServer().handleException(e);
				}
			}
		}

		protected void setNodeSchedResults(SchedulingRuleActionHandler srah, IntermediateActivityLayerManager.LayerNode node)
				throws DomainException {
			Identifier dummyId = node.getDummyId();
			// A cluster without a dummy activity has nowhere to store results and is skipped.
			if (dummyId == null) {
				return;
			}
			Set<Identifier> nodeActs = node.getAllActivities();
			Boolean dummyScheduled = (Boolean) srah.getPropertyValueSingle(dummyId, "to schedule");
			// When the dummy was scheduled as one unit, the children's start and end dates are
			// cleared and an explanation is attached. The dummy keeps its own dates.
			if (dummyScheduled != null && dummyScheduled) {
				// the whole cluster is scheduled. In that case, we should reset the start and end times of its children.
				// Otherwise, we should set the dates to the min/max of its children.
				if (nodeActs != null && nodeActs.size() > 0) {
					String explanation = "disabled based on layer schedule policy";
					for (Identifier nodeAct : nodeActs) {
						EditUtilities.editActivity(srah, nodeAct, Arrays.asList(new AttributeValue(
								"start date", null), new AttributeValue(
								"end date", null), new AttributeValue("explanation",
								Arrays.asList(explanation))));
					}

				}
				return;
			}
			if (nodeActs == null || nodeActs.size() == 0) {
				return;
			}
			ShaiCalendar startDate = null;
			ShaiCalendar endDate = null;
			double summedSchedDur = 0.0;
			double summedLaborTime = 0.0;
			Map<String, ConcurrencyLogic<ResourceAssignment>> laborHistograms = new HashMap<>();
			Map<String, ConcurrencyLogic<ResourceAssignment>> equipmentHistograms = new HashMap<>();
			// Children missing either a start or an end date are left out of every total, not only
			// the date span. For example, children spanning 1–5 and 3–9 give the cluster 1–9.
			for (Identifier nodeAct : nodeActs) {
				ShaiCalendar actStart = (ShaiCalendar) srah
						.getPropertyValueSingle(nodeAct, "start date");
				ShaiCalendar actEnd = (ShaiCalendar) srah.getPropertyValueSingle(nodeAct, "end date");
				if (actStart == null || actEnd == null) {
					continue;
				}
				if (startDate == null || actStart.before(startDate)) {
					startDate = actStart;
				}
				if (endDate == null || actEnd.after(endDate)) {
					endDate = actEnd;
				}
				Double schedDur = (Double) srah.getPropertyValueSingle(nodeAct, "scheduled duration");
				if (schedDur != null) {
					summedSchedDur += schedDur;
				}
				Double laborDur = (Double) srah.getPropertyValueSingle(nodeAct, "scheduled labor time");
				if (laborDur != null) {
					summedLaborTime += laborDur;
				}
				List<ResourceAssignment> assignments = srah.getPropertyValueMultiple(nodeAct,
						"resource assignments", false);
				updateHistograms(srah, assignments, laborHistograms, equipmentHistograms);
			}
			List<AttributeValue> nodeSchedResults = new ArrayList<AttributeValue>();
			nodeSchedResults.add(new AttributeValue("start date", startDate));
			nodeSchedResults.add(new AttributeValue("end date", endDate));
			nodeSchedResults.add(new AttributeValue("explanation", Arrays
					.asList("Date boundaries set based on child activities")));
			// The dummy's scheduled order is set to -1 and its scheduled duration cleared, because
			// the cluster's extent is now described by the rolled-up dates.
			nodeSchedResults.add(new AttributeValue("scheduled order", -1));
			nodeSchedResults.add(new AttributeValue("scheduled duration", null));
			// Flow time is computed on the dummy's own calendar between the rolled-up dates. The
			// fraction is dropped when it is stored, so 12.8 is stored as 12, and a null result
			// stays null.
			Double flowTime = DefaultRunAnalysisStep.calculateFlowTime(srah,
					(Identifier) srah.getPropertyValueSingle(node.getDummyId(), "calendar"), startDate, endDate, true);
			nodeSchedResults
					.add(new AttributeValue("flow time", flowTime == null ? null : Integer.valueOf(flowTime.intValue())));
			nodeSchedResults.add(new AttributeValue("summed scheduled durations", summedSchedDur));
			nodeSchedResults.add(new AttributeValue("summed labor hours", summedLaborTime));
			nodeSchedResults.add(new AttributeValue("max labor utilization", getMaxUtilizationByCategory(laborHistograms)));
			nodeSchedResults.add(new AttributeValue("max tool utilization", getMaxUtilizationByCategory(equipmentHistograms)));
			EditUtilities.editActivity(srah, node.getDummyId(), nodeSchedResults);
		}

		/**
		 * For each category, the peak of a Histogram built from its concurrency data is taken and
		 * formatted with "#.##". For example, 2.5 becomes "2.5" and 3.0 becomes "3".
		 */
		protected List<Pair<String, String>> getMaxUtilizationByCategory(
				Map<String, ConcurrencyLogic<ResourceAssignment>> histogramsByCategory) {
			DecimalFormat df = new DecimalFormat("#.##");
			List<Pair<String, String>> maxUsage = new ArrayList<>();
			Double total = null;
			for (String category : histogramsByCategory.keySet()) {
				ConcurrencyLogic<ResourceAssignment> allRsrcAssn = histogramsByCategory.get(category);
				Histogram histogram = new Histogram(allRsrcAssn);
				Double maxUse = histogram.getMaxValue();
				if (TOTAL_CATEGORY.equals(category)) {
					total = maxUse;
					continue;
				}
				maxUsage.add(new Pair<String, String>(category, df.format(maxUse)));
			}
			// Named categories are sorted before Total is appended, so Total is always the last
			// pair.
			Collections.sort(maxUsage);
			// Total is reported as "0" when no assignment reached this map.
			maxUsage.add(new Pair<String, String>(TOTAL_CATEGORY, df.format(total == null ? 0.0 : total)));
			return maxUsage;
		}

		/**
		 * Sorts each assignment into the labor or equipment map by the resource's "resource type".
		 * Types other than "Labor" and "Equipment", missing types and non-positive or null
		 * quantities are ignored.
		 */
		protected void updateHistograms(SchedulingRuleActionHandler srah, List<ResourceAssignment> assignments,
				Map<String, ConcurrencyLogic<ResourceAssignment>> laborHistograms,
				Map<String, ConcurrencyLogic<ResourceAssignment>> equipmentHistograms) throws DomainException {
			for (ResourceAssignment assignment : assignments) {
				Identifier rsrc = assignment.getResourceId();
				Double quantity = assignment.getQuantity();
				if (quantity == null || quantity <= 0) {
					continue;
				}
				String type = (String) srah.getPropertyValueSingle(rsrc, "resource type");
				if (type == null) {
					continue;
				}
				Map<String, ConcurrencyLogic<ResourceAssignment>> mapToUpdate = null;
				if ("Labor".equals(type)) {
					mapToUpdate = laborHistograms;
				} else if ("Equipment".equals(type)) {
					mapToUpdate = equipmentHistograms;
				}
				if (mapToUpdate == null) {
					continue;
				}
				// An assignment is counted under its skill code, when one exists, and always under
				// Total. Total therefore peaks over all categories at once, not as a sum of each
				// category's peak.
				String category = (String) srah.getPropertyValueSingle(rsrc, "skill code");
				if (category != null) {
					addUtilization(mapToUpdate, assignment, category);
				}
				addUtilization(mapToUpdate, assignment, TOTAL_CATEGORY);
			}
		}

		protected void addUtilization(Map<String, ConcurrencyLogic<ResourceAssignment>> histograms, ResourceAssignment assignment,
				String category) {
			// A category's concurrency tracker is created the first time the category is seen.
			ConcurrencyLogic<ResourceAssignment> histogram = histograms.get(category);
			if (histogram == null) {
				histogram = new ConcurrencyLogic<ResourceAssignment>();
				histograms.put(category, histogram);
			}
			// The assignment is entered with its start and end times from getTime(), so
			// overlapping assignments stack in the tracker.
			histogram.add(assignment, assignment.getStartDate().getTime(), assignment.getEndDate().getTime());
		}

		@Override
		protected AnalysisResults createErrorAnalysisResults() {
			return null;
		}

		@Override
		protected AnalysisResults createWarningAnalysisResults() {
			return null;
		}

		@Override
		public String getName() {
			return "Cluster Property Propagator";
		}
	}

}
