/*
 * Collects the activities that are still upcoming or in progress and groups them by the resources
 * assigned to them. processTasks makes an empty map and passes it to processResourceAssignments.
 * That method walks every activity element in the GUI data model and checks each one with
 * passesActFilter. It then looks up each assigned resource, checks it with passesRsrcFilter and
 * appends the activity to that resource's queue. When every activity has been queued, each queue
 * is sorted once. Subclasses can change the filters and the queue type by overriding the protected
 * hooks.
 */
package com.drarator.aurora.ui.view.reports.rsrc;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UpcomingAssignmentReport {
	
	/**
	 * Each call builds a new map, so separate calls share no queues. A resource becomes a key only
	 * if at least one filtered activity is assigned to it.
	 */
	public Map<ResourceWrapper,AssignedTaskQueue> processTasks() {
		Map<ResourceWrapper,AssignedTaskQueue> upcomingTasksByResource = 
			new HashMap<ResourceWrapper,AssignedTaskQueue>();
		
		processResourceAssignments(upcomingTasksByResource);
		
		return upcomingTasksByResource;
	}
	
	protected void processResourceAssignments(Map<ResourceWrapper,AssignedTaskQueue> upcomingAssignments) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		List<GuiModelElementWrapper> activities = 
			dataModel.getElementsOfType("activity");
		
		//for each activity
		for(GuiModelElementWrapper el : activities)	{
			// Activities that fail the filter are skipped: those missing a date, those whose end
			// is not after their start, and those with a non-null "actual end".
			if (!passesActFilter(el)) {
				continue;
			}
			ActivityWrapper act = (ActivityWrapper)el;
			List<ResourceAssignment> resourceAssignments = act.getResourceAssignments();
			// A null assignment list means the activity queues nothing and is not an error.
			if (resourceAssignments == null) {
				continue;
			}
			
			//for each resource assignment
			for(ResourceAssignment assignment : resourceAssignments) { 
				//for each assigned resource
				Identifier rsrcId = assignment.getResourceId();
				//retrieve the resource
				GuiModelElementWrapper resourceEl = dataModel.getElement(rsrcId);
				// An assignment is dropped if its resource id maps to no element or to an element
				// that is not a resource.
				if (!passesRsrcFilter(resourceEl)) {
					continue;
				}
				ResourceWrapper resource = (ResourceWrapper)resourceEl;
				
				//queue the activity for this resource
				AssignedTaskQueue taskQueue = upcomingAssignments.get(resource);
				// Queues are created only when first needed. An activity assigned twice to the
				// same resource is appended twice.
				if(taskQueue == null) {
					taskQueue = createTaskQueue();
					upcomingAssignments.put(resource,taskQueue);
				}
				taskQueue.addActivity(act);				
			}
		}
		
		// Sorting waits until all activities are queued, so each queue is sorted exactly once.
		for(ResourceWrapper rsrc : upcomingAssignments.keySet()) {
			AssignedTaskQueue taskQueue = upcomingAssignments.get(rsrc);
			taskQueue.finalize();
		}
	}
	
	protected AssignedTaskQueue createTaskQueue() {
		return new AssignedTaskQueue();
	}
	
	//Override those for alternate filtering functionality
	protected boolean passesActFilter(GuiModelElementWrapper el) {
		if (!(el instanceof ActivityWrapper)) {
			return false;
		}
		ActivityWrapper act = (ActivityWrapper)el;
		ShaiCalendar startDate = act.getStartDate();
		ShaiCalendar endDate = act.getEndDate();
		if(startDate == null || endDate == null)
			return false;
		
		// Equal start and end dates fail this test, so zero-length activities are left out.
		if(!endDate.after(startDate))
			return false;
		
		// Any recorded actual end marks the activity as finished, which takes it out of the
		// report.
		if(el.hasProperty("actual end")) {
			ShaiCalendar actualEnd = (ShaiCalendar)el.getPropertyValue("actual end");
			if(actualEnd != null) 
				return false;
		}
		
		return true;
	}

	//Override those for alternate filtering functionality
	protected boolean passesRsrcFilter(GuiModelElementWrapper resourceEl) {
		if(resourceEl == null || !(resourceEl instanceof ResourceWrapper)) {
			return false;
		}
		return true;
	}
	
	//--------------- Helper classes
	public static class AssignedTaskQueue {
		/**
		 * Holds activities in insertion order until finalize sorts them.
		 */
		protected List<ActivityWrapper> _assignedActivities = new LinkedList<ActivityWrapper>();
		
		public void addActivity(ActivityWrapper act) {
			_assignedActivities.add(act);
		}
		
		@Override
		public void finalize() {
			sortAssignments();
		}
		
		protected void sortAssignments() {
			// Sorts by start date, then end date, then id. For example, two activities with the
			// same start that end on day 5 and day 3 sort with the day-3 one first. Only
			// activities whose dates were non-null when filtered are queued here.
			Collections.sort(_assignedActivities, new Comparator<ActivityWrapper>() {
				public int compare(ActivityWrapper o1, ActivityWrapper o2) {
					ShaiCalendar start1 = o1.getStartDate();
					ShaiCalendar start2 = o2.getStartDate();
					
					int startCmp = start1.compareTo(start2);
					if(startCmp != 0)
						return startCmp;
					
					ShaiCalendar end1 = o1.getEndDate();
					ShaiCalendar end2 = o2.getEndDate();
					
					int endCmp = end1.compareTo(end2);
					if(endCmp != 0)
						return endCmp;
					
					return o1.getId().compareTo(o2.getId());
				}
				
			});
		}
		
		
	}
}
