/*
 * Computes KeyModelStatistics for one domain model, which is either the primary model or a
 * secondary one loaded through the inherited loader. analyzeModelStatistics scans the activities
 * marked as instances to find the date span, the flow span and the summed schedule and labor
 * hours. It then asks the capacity-plan exporter for a usage histogram per resource.
 * setRsrcStatistics turns those histograms into a three-level tree (resource type, then type and
 * skill code, then single resource), where each upper node holds the ADDITIVE union of the
 * histograms beneath it. loadModelContent must run before the no-argument analyzeModelStatistics
 * for the secondary model to be used.
 */
package com.drarator.boeing.analysis.comparison.summary;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.boeing.filing.fileexport.DeltaCapacityPlanExporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyStatisticsImporter extends SecondaryDomainModelManager {

	/**
	 * While false, the no-argument analyzeModelStatistics reads the primary model.
	 */
	protected boolean _useSecondaryModel = false;

	public KeyStatisticsImporter(DomainModel primaryModel, Dispatcher dispatcher) {
		super(primaryModel, dispatcher, null);
	}

	/**
	 * The flag is set only after the load returns, so if loading throws, analysis still targets
	 * the primary model.
	 */
	public void loadModelContent(DomainLoadMethod loadMethod) {
		loadSecondaryModel(loadMethod);
		_useSecondaryModel = true;
	}

	public KeyModelStatistics analyzeModelStatistics() {
		DomainModel targetModel = (_useSecondaryModel) ? getSecondaryDomainModel()
				: getRealDomainModel();
		return analyzeModelStatistics(targetModel);
	}

	public KeyModelStatistics analyzeModelStatistics(DomainModel targetModel) {
		KeyModelStatistics statistics = new KeyModelStatistics();

		List<ModelElement> activities = targetModel.getElementsOfType("activity");

		Integer earliestFlowStart = null, latestFlowEnd = null;
		ShaiCalendar earliestStart = null, latestEnd = null;
		Duration summedScheduleDuration = Duration.hours(0.0), summedLaborDuration =
				Duration.hours(0.0);
		for (ModelElement act : activities) {
			// Only instance activities count, and a missing flag defaults to false, so activities
			// without it are skipped.
			Boolean isInstance = act.getPropertyValue("isInstance", Boolean.FALSE);
			if (!isInstance) {
				continue;
			}

			ShaiCalendar startDate = act.getPropertyValue("start date", null);
			ShaiCalendar endDate = act.getPropertyValue("end date", null);
			// An activity missing either date is left out of every figure, including the flow and
			// duration sums, not only the date span.
			if ((startDate == null) || (endDate == null)) {
				continue;
			}

			if ((earliestStart == null) || (startDate.before(earliestStart))) {
				earliestStart = startDate;
			}
			if ((latestEnd == null) || (endDate.after(latestEnd))) {
				latestEnd = endDate;
			}

			// Flow start and end are only compared when present; missing flow values are skipped.
			Integer flowTimeStart = act.getPropertyValue("flow start", null);
			Integer flowTimeEnd = act.getPropertyValue("flow end", null);
			if ((flowTimeStart != null) && ((earliestFlowStart == null)
					|| (flowTimeStart.intValue() < earliestFlowStart.intValue()))) {
				earliestFlowStart = flowTimeStart;
			}
			if ((flowTimeEnd != null) && ((latestFlowEnd == null)
					|| (flowTimeEnd.intValue() > latestFlowEnd.intValue()))) {
				latestFlowEnd = flowTimeEnd;
			}

			Double schedDurationHours = act.getPropertyValue("scheduled duration", null);
			if (schedDurationHours != null) {
				// Hours are turned into Durations and added; a missing property adds nothing, so a
				// model with no usable activities reports zero hours rather than null.
				summedScheduleDuration = summedScheduleDuration.add(Duration
						.hours(schedDurationHours.doubleValue()));
			}

			Double laborDurationHours = act.getPropertyValue("scheduled labor time", null);
			if (laborDurationHours != null) {
				summedLaborDuration = summedLaborDuration.add(Duration
						.hours(laborDurationHours.doubleValue()));
			}
		}

		statistics.setEarliestStart(earliestStart);
		statistics.setLatestEnd(latestEnd);

		// The minimum start and maximum end can come from different activities, e.g. starts 3 and
		// 5 with ends 10 and 12 give 12 - 3 = 9; if no flow start or no flow end was found, the
		// flow time is null.
		Integer flowTime =
				((latestFlowEnd == null) || (earliestFlowStart == null)) ? null : Integer
						.valueOf(latestFlowEnd.intValue() - earliestFlowStart.intValue());
		statistics.setFlowTime(flowTime);
		statistics.setSummedScheduleDuration(summedScheduleDuration);
		statistics.setSummedLaborDuration(summedLaborDuration);

		// The exporter's static include flag is switched on only around the histogram build and
		// set back to false afterwards.
		DeltaCapacityPlanExporter.setIncludePlaneSpecific(true);
		Map<Resource, Histogram> histogramsByRsrc =
				DeltaCapacityPlanExporter.buildHistogramMapByRrsc(false, targetModel);
		setRsrcStatistics(statistics, histogramsByRsrc);
		DeltaCapacityPlanExporter.setIncludePlaneSpecific(false);

		return statistics;
	}

	protected void setRsrcStatistics(KeyModelStatistics statistics,
			Map<Resource, Histogram> histogramsByRsrc) {
		// Both groupings are built in a single pass; a resource without a resource type gets a
		// null key and appears in neither grouping, so it is absent from the whole tree.
		Multimap<String, Resource> rsrcsByType = ArrayListMultimap.create();
		Multimap<Pair<String, String>, Resource> rsrcsBySkillCode = ArrayListMultimap.create();
		for (Resource rsrc : histogramsByRsrc.keySet()) {
			Pair<String, String> key = getRsrcTypeAndCategoryKey(rsrc);
			if (key != null) {
				rsrcsByType.put(key.first, rsrc);
				rsrcsBySkillCode.put(key, rsrc);
			}
		}

		Map<String, KeyModelStatistics.ResourceStatistics> statisticsByType = new HashMap();
		// Every multimap key holds at least one resource, so buildStatisticsForCollection never
		// receives an empty collection.
		for (String rsrcType : rsrcsByType.keySet()) {
			Collection<Resource> rsrcsForType = rsrcsByType.get(rsrcType);
			KeyModelStatistics.ResourceStatistics statisticsForType =
					buildStatisticsForCollection(histogramsByRsrc, rsrcType, rsrcsForType);
			statisticsByType.put(rsrcType, statisticsForType);
		}

		Map<Pair<String, String>, KeyModelStatistics.ResourceStatistics> statisticsByTypeAndCode =
				new HashMap();
		for (Pair<String, String> typeCode : rsrcsBySkillCode.keySet()) {
			Collection<Resource> rsrcsForType = rsrcsBySkillCode.get(typeCode);
			KeyModelStatistics.ResourceStatistics statisticsForType =
					buildStatisticsForCollection(histogramsByRsrc, typeCode.second,
							rsrcsForType);
			statisticsByTypeAndCode.put(typeCode, statisticsForType);

			KeyModelStatistics.ResourceStatistics parent =
					statisticsByType.get(typeCode.first);
			parent.addChild(statisticsForType);
		}

		// Third level: each resource becomes a leaf under its pair node, named after the resource
		// and peaking at its own histogram's maximum.
		for (Resource rsrc : histogramsByRsrc.keySet()) {
			Pair<String, String> key = getRsrcTypeAndCategoryKey(rsrc);
			if (key == null) {
				continue;
			}
			KeyModelStatistics.ResourceStatistics parent =
					statisticsByTypeAndCode.get(key);
			if (parent == null) {
				continue;
			}
			Histogram rsrcHist = histogramsByRsrc.get(rsrc);
			KeyModelStatistics.ResourceStatistics rsrcStatistics =
					new KeyModelStatistics.ResourceStatistics();
			rsrcStatistics.setName(rsrc.getName());
			rsrcStatistics.setPeakUsage(rsrcHist.getMaxValue());
			rsrcStatistics.setHistogram(rsrcHist);
			parent.addChild(rsrcStatistics);
		}

		statistics.setResourceUsageByType(statisticsByType);
	}

	protected Pair<String, String> getRsrcTypeAndCategoryKey(Resource rsrc) {
		String rsrcType = rsrc.getPropertyValue("resource type", null);
		String skillCode = rsrc.getPropertyValue("skill code", null);
		if (rsrcType != null) {
			// A missing skill code becomes "unspecified", e.g. a resource of type T with no code
			// is grouped under (T, unspecified).
			if (skillCode == null) {
				skillCode = "unspecified";
			}
			return new Pair(rsrcType, skillCode);
		}

		return null;
	}

	protected KeyModelStatistics.ResourceStatistics buildStatisticsForCollection(
			Map<Resource, Histogram> histogramsByRsrc, String collectionName,
			Collection<Resource> rsrcsForType) {
		// The first histogram is taken as it is, and each later one is merged with the ADDITIVE
		// union policy; the peak is read from the merged result, not from the members' own peaks.
		Histogram composite = null;
		for (Resource rsrc : rsrcsForType) {
			Histogram rsrcHistogram = histogramsByRsrc.get(rsrc);

			if (composite == null) {
				composite = rsrcHistogram;
			} else {
				composite =
						composite.union(Histogram.UnionPolicy.ADDITIVE, rsrcHistogram);
			}
		}

		KeyModelStatistics.ResourceStatistics statisticsForType =
				new KeyModelStatistics.ResourceStatistics();
		statisticsForType.setName(collectionName);
		statisticsForType.setPeakUsage(composite.getMaxValue());
		statisticsForType.setHistogram(composite);
		return statisticsForType;
	}

	/**
	 * Replaces the inherited messaging helper with one whose receiveMsg returns true and does
	 * nothing else, so this importer takes no action on dispatched messages.
	 */
	@Override
	protected SecondaryDomainModelManager.SecondaryModelMessagingHelper createMessenger(
			Dispatcher dispatcher, String targetMsg) {
		return new SecondaryDomainModelManager.SecondaryModelMessagingHelper(
				dispatcher, targetMsg) {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				return true;
			}
		};
	}
}
