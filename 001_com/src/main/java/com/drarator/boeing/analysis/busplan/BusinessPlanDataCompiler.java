/*
 * Builds per-resource business plan data from a scheduling model and then converts it into daily
 * records. compileBusinessPlanData resets the per-resource map, fixes the plan start as the
 * earliest instance flow start, and feeds each positive-duration BoeingActivity's Labor
 * assignments into one BusinessPlanData per resource, partitioned by PartitionByWpiCriteria. The
 * conversion methods turn each resource's data into DailyBusinessPlanData, merge in the resource's
 * previous-plane data and attach per-shift maximum capacity from the capacity histograms. A
 * compile must run before caching, since caching reads the map the compile creates.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileexport.DeltaCapacityPlanExporter;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessPlanDataCompiler {
	public BusinessPlanDataCompiler(SchedulingDomainModel domainModel) {
		_domainModel = domainModel;
	}
	
	public void compileOfficialBusinessPlanData() {
		compileBusinessPlanData();
		cacheBusinessPlanData();
	}
	
	public void compileBusinessPlanData() {
		compileBusinessPlanData(_domainModel.getActivities());
	}
	
	public void compileBusinessPlanData(List<Activity> activities) {
		// The criteria and the resource map are replaced on every call, so each compile starts
		// from empty data rather than adding to an earlier run.
		_partitionCriteria = new PartitionByWpiCriteria();
		clearBusinessPlanData();

		// Set before any BusinessPlanData is built, because each one takes this date as its data
		// start.
		_planStartDay = findPlanStartDay();
		int counter = 0;
		for (Activity activity : activities) {
			Double duration = activity.getDaysDuration();
			// Activities with no duration, or zero or negative days, contribute nothing.
			if (duration == null || duration <= 0) {
				continue;
			}
			
			counter++;
			if (activity instanceof BoeingActivity) {
				addResourceUsageToData((BoeingActivity)activity);
			}
		}
	}

	protected ShaiCalendar findPlanStartDay() {
		List<Flow> flows = _domainModel.getFlows();
		
		ShaiCalendar earliestStart = null;
		for (Flow flow : flows) {
			ShaiCalendar flowStart = flow.getStartDate();
			// Only instance flows count, and a flow with no start date never displaces a date
			// already found; if no instance flow has a start the result is null, which leaves each
			// partition's coordinator with no initial slices.
			if (flow.getIsInstance() && (earliestStart == null || (flowStart != null && earliestStart.after(flowStart)))) {
				earliestStart = flowStart;
			}
		}
		return earliestStart;
	}
	
	public void addResourceUsageToData(BoeingActivity activity) {
		List<ResourceAssignment> assignments = activity.getResourceAssignments();
		if (assignments == null) {
			return;
		}
		for (ResourceAssignment assignment : assignments) {
			Identifier targetResource = assignment.getResourceId();
			// Only resources of type Labor are collected; the check casts the model element to
			// BoeingResource, so each assigned resource id must resolve to one.
			if (resourceMeetsCriteria(targetResource)) {
				BusinessPlanData data = getBusinessData(targetResource);
				data.updateMatchingPartition(activity, assignment, _partitionCriteria);
			}
		}
	}

	protected boolean resourceMeetsCriteria(Identifier targetResource) {
		BoeingResource rsrc = (BoeingResource) _domainModel.getModelElement(targetResource);
		return ("Labor".equals(rsrc.getResourceType()));
	}
	
	/**
	 * Creates one BusinessPlanData per resource on first request, built from that resource's
	 * calendar, so the calendar is read once per resource per compile.
	 */
	protected BusinessPlanData getBusinessData(Identifier resourceId) {
		BusinessPlanData data = _perResourceBPD.get(resourceId);
		if (data == null) {
			data = buildBusinessPlanData(resourceId);
			_perResourceBPD.put(resourceId, data);
		}
		return data;
	}
	
	protected BusinessPlanData buildBusinessPlanData(Identifier resourceId) {
		SchedulingCalendar rsrcCal = getResourceCalendar(resourceId);
		return new BusinessPlanData(resourceId, _planStartDay, rsrcCal);
	}
	
	protected SchedulingCalendar getResourceCalendar(Identifier resourceId) {
		Resource resource = (Resource) _domainModel.getModelElement(resourceId);
		Identifier calId = resource.getCalendar();
		// A resource without a calendar yields null, which BusinessPlanData turns into a single
		// 24-hour shift.
		return (calId == null) ? null : (SchedulingCalendar) _domainModel.getModelElement(calId);
	}
	
	public void clearBusinessPlanData() {
		_perResourceBPD = new HashMap<Identifier, BusinessPlanData>();
	}
	
	// Cache code to store the business plan data directly onto boeing resources for later use
	public void cacheBusinessPlanData() {
		List<Resource> resources = _domainModel.getResources();
		// The capacity profiles are fetched once and shared for all resources, keyed by resource
		// name.
		Map<String,Histogram> rsrcHistograms = DeltaCapacityPlanExporter.getResourceCapacityProfiles(_domainModel);
		for (Resource resource : resources) {
			if (resource instanceof BoeingResource) {
				// For a resource with no recorded assignments this still goes through
				// getBusinessData, which creates and stores an empty BusinessPlanData for it.
				List<DailyBusinessPlanData> convertedData = getSimpleBusinessData(resource.getId(), rsrcHistograms);
				((BoeingResource)resource).setBusinessPlanData(convertedData);
			}
		}
	}

	HashMap<String, List<DailyBusinessPlanData>> getSimpleBusinessData() {
		HashMap<String, List<DailyBusinessPlanData>> resultMap = new HashMap<String, List<DailyBusinessPlanData>>();
		Map<String,Histogram> rsrcHistograms = DeltaCapacityPlanExporter.getResourceCapacityProfiles(_domainModel);
		// Only resources that received assignments in the last compile, or were created by earlier
		// lookups, appear in this result.
		for (Identifier rsrc : _perResourceBPD.keySet()) {
			List<DailyBusinessPlanData> convertedData = getSimpleBusinessData(rsrc, rsrcHistograms);
			resultMap.put(_domainModel.getModelElement(rsrc).getName(), convertedData);
		}
		for (String rsrcName : rsrcHistograms.keySet()) {
			if (resultMap.containsKey(rsrcName)) {
				addMaxQuantData(resultMap.get(rsrcName), rsrcHistograms.get(rsrcName));
			}
		}
		return resultMap;
	}

	/**
	 * Method to add the maximum quantity information about the maxValue within a shift from the 
	 * capacity histogram. Note that for purposes of this function, we allow any value of the histogram 
	 * (even non-integers). 
	 * 
	 * @param busPlanData
	 * @param histogram
	 */
	protected void addMaxQuantData(List<DailyBusinessPlanData> busPlanData, Histogram histogram) {
		// Add max quant data
		if (histogram == null) {
			return;
		}
		// Records missing a shift start or end get no maximum; otherwise the histogram's largest
		// value between the shift's start and end times is stored.
		for (DailyBusinessPlanData shiftData : busPlanData) {
			if (shiftData._shiftStart != null && shiftData._shiftEnd != null) {
				shiftData.setShiftMaxQuant(histogram.getMaxValue(shiftData._shiftStart.getTime(), 
																 shiftData._shiftEnd.getTime()));
			}
		}
	}
	
	/**
	 * The converted data is merged with previous-plane data before the maximum capacity is added,
	 * so merged-in records also receive their shift maximum.
	 */
	List<DailyBusinessPlanData> getSimpleBusinessData(Identifier rsrc, Map<String, Histogram> rsrcHistograms) {
		BusinessPlanData data = getBusinessData(rsrc);
		DailyBusinessPlanDataConverter converter = new DailyBusinessPlanDataConverter();
		List<DailyBusinessPlanData> convertedData = converter.getConvertedBusinessPlan(data);
		
		// Add previous plane program data
		List<DailyBusinessPlanData> prevPlaneData = getPrevPlaneData(rsrc);
		convertedData = converter.getCompositeBusinessPlan(prevPlaneData, convertedData);
			
		// Add max quant data
		String rsrcName = _domainModel.getModelElement(rsrc).getName();
		addMaxQuantData(convertedData, rsrcHistograms.get(rsrcName));
		
		return convertedData;
	}

	List<DailyBusinessPlanData> getPrevPlaneData(Identifier rsrc) {
		BoeingResource resource = (BoeingResource) _domainModel.getModelElement(rsrc);
		List<DailyBusinessPlanData> prevPlanProp = resource.getPrevPlaneBusinessPlanData();
		// Missing previous-plane data becomes an empty list so the merge always receives a list.
		if (prevPlanProp == null) {
			return new ArrayList<DailyBusinessPlanData>();
		} else {
			return prevPlanProp;
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Identifier resource : _perResourceBPD.keySet()) {
			sb.append(((Resource)_domainModel.getModelElement(resource)).getName());
			sb.append(" -- \n");
			sb.append(_perResourceBPD.get(resource).toString());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	// Model:
 	SchedulingDomainModel _domainModel;
 	
 	// Start of the plan flows:
 	protected ShaiCalendar _planStartDay;

	// Capacity data:
	protected HashMap<Identifier, BusinessPlanData> _perResourceBPD;
	
	// Criteria for adding new WPI's to BPD partition:
	protected PartitionSelectionCriteria _partitionCriteria;
}
