/*
 * Turns capacity-plan resource types into resource definitions, requests creation of the missing
 * resources, then builds capacity routines for them. initCapacityPlanExtraction fills a fresh
 * model with one packet per enabled type and one per resource in its selected plan, then sends
 * CreateMissingResources. The listener reacts to DoneResourceCheck only while a request is
 * outstanding. It sends one GuiCreateCapacityRoutine per routine day of each eligible packet, then
 * CompleteCmadInfoExtraction.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceTypeDefinition;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityPlanDetailBundle;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityRoutine;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCompressedRoutineDayInfo;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadResource;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineShiftInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CapacityPlanExtractionCoordinator {

	
	/**
	 * Registers one completion listener per instance. The dispatcher and domain model are kept for
	 * later messages and calendar lookups.
	 */
	public CapacityPlanExtractionCoordinator(Dispatcher dispatcher, SchedulingDomainModel domainModel) {
		_domainModel = domainModel;
		_dispatcher = dispatcher;
		_dispatcher.subscribe(new ResourceCompletionListener(), "DoneResourceCheck");
		
	}
	public void initCapacityPlanExtraction(List<ResourceTypeDefinition> baseResources) {
		
		// Replaces any earlier model, so each call starts from an empty set of definitions.
		_resourceModel = new ResourceDefinitionModel();
		for (ResourceTypeDefinition baseResource : baseResources) {
			convertResourceType(baseResource);
		}
		
		createResources(_resourceModel);

		
	}

	
	protected void convertResourceType(ResourceTypeDefinition baseType) {
		
		if (baseType.isEnabled() == false) return;
		// Set before the instances are converted, because convertResource falls back to this
		// calendar. It changes with each enabled type, so every instance inherits its own type's
		// calendar.
		_defaultCal = baseType.getCalendar();
		
		ResourceDefinitionPacket typePacket = new ResourceDefinitionPacket(baseType.getType(), null, true);
		typePacket.setShouldCreate(true);
		
		typePacket.setIsInstance(false);
		typePacket.setResourceDescription(baseType.getDescription());
		_resourceModel.addResourceDefinition(typePacket);
		
		
		// A type without a selected plan still gets its type packet, but no instance packets.
		if (baseType.getSelectedCapacityPlan() == null) return;
		CmadCapacityPlanDetailBundle detail = baseType.getSelectedCapacityPlan().getCapacityPlanDetail();
		List<CmadResource> resources = detail.getResources();
		
		
		convertResourceInstances(baseType.getType(), resources);
		
	}
	protected void convertResourceInstances(String rootName, List<CmadResource> resources) {
		for (CmadResource rsrc : resources) convertResource(rootName, rsrc);
		
	}
	protected void convertResource(String parentName, CmadResource resource) {
		// Instance packets name their type as parent. Disabled resources are still added, but
		// marked not to be created, which keeps them out of routine generation.
		ResourceDefinitionPacket rsrcPacket = new ResourceDefinitionPacket(resource.getResourceName(), parentName, false);
		rsrcPacket.setShouldCreate(resource.isEnabled());
		rsrcPacket.setResourceDescription(resource.getDescription());
		rsrcPacket.setBooleanProperties(resource.isConsumable(), resource.isOptimizable(), resource.isPlaneSpecific(), resource.isTracking());
		rsrcPacket.setQuantity(resource.getQuantity());
		
		Identifier cal = resource.getCalendar();
		if (cal == null) cal = _defaultCal;
		rsrcPacket.setCalendar(cal);
		
		
	
		CmadCapacityRoutine routine = resource.getRoutine();
		rsrcPacket.setCapacityPlan(routine == null ? null : routine.getCompressedRoutines());
		
		_resourceModel.addResourceDefinition(rsrcPacket);
	}
	
	protected void createResources(ResourceDefinitionModel model) {
		System.out.println("Creating based on following info:");
		System.out.println(model.toString());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resource definitions", model);
		// The flag is raised before the message is sent, so the listener accepts the reply even if
		// it arrives during acceptMsg.
		_waitingForResourceCreation = true;
		_dispatcher.acceptMsg(new AuroraMessage("CreateMissingResources", params));
		
	}
	protected void generateCapacityPlans() {
		List<ResourceDefinitionPacket> packets = _resourceModel.getAllPackets();
		for (ResourceDefinitionPacket packet : packets) {
			generatePlanIfNecessary(packet);
		}
		
	}
	
	protected void generatePlanIfNecessary(ResourceDefinitionPacket currPacket) {
		// Skips packets marked not to be created or still lacking an ID; only a missing ID is
		// reported.
		if (currPacket.shouldCreate() == false || currPacket.getId() == null) {
			if (currPacket.getId() == null) System.out.println("Warning: No ID for packet " + currPacket.getResourceName());
			return;
		}
		if (currPacket.hasCapacityPlan() == false)  return;

		
		List<CmadRoutineDayInfo> routineInfo = currPacket.getCapacityPlan();
		SchedulingCalendar calendar = (SchedulingCalendar) _domainModel.getModelElement(currPacket.getCalendar());
		
		for (CmadRoutineDayInfo routine : routineInfo) {
			
			createRoutine(currPacket.getId(), routine, calendar);
		}
		
	}
	
	
	protected void createRoutine(Identifier rsrcId,	CmadRoutineDayInfo routine, SchedulingCalendar calendar) {
		
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("client", rsrcId);
		
		List<AttributeValue> props = new ArrayList<AttributeValue>();
		// Flow day becomes seconds, so day 3 starts at 3 * 86400 = 259200.
		props.add(new AttributeValue("flow start", routine.getFlowDay() * 24 * 60 * 60));
		
		// make sure to use the final flow day if this routine spans across days
		int flowDayEnd = (routine instanceof CmadCompressedRoutineDayInfo) ?
				((CmadCompressedRoutineDayInfo)routine).getFinalFlowDay() : routine.getFlowDay();
		
		// The end is the start of the day after the last covered day. For example, a compressed
		// routine ending on day 5 gives 6 * 86400 = 518400.
		props.add(new AttributeValue("flow end",(flowDayEnd+1) * 24 * 60 * 60));
		
		// set the time to the start of the month
		ShaiCalendar now = new ShaiCalendar();
		now.set(Calendar.DAY_OF_MONTH, 1);
		now.set(Calendar.HOUR_OF_DAY,0);
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.SECOND,0);
		
		List<CmadRoutineShiftInfo> shifts = routine.getShifts();
		
		List<Double> quantities = new ArrayList<Double>();
		List<Long> durations = new ArrayList<Long>();
		// Only the calendar's first workday routine sets the shift boundaries; the routine
		// supplies only one quantity per shift.
		Routine calRoutine = calendar.getRoutine(null);
		DailyRoutine dailyRoutine = calRoutine.getFirstWorkdayRoutine();
		int numShifts = dailyRoutine.getNumberShifts();
		for (int ii=0; ii < numShifts; ii++) {
			
			// Calendar shifts beyond the routine's shift list are skipped, which keeps quantities
			// and durations the same length; extra routine shifts are ignored.
			if (ii < shifts.size()) {
				CmadRoutineShiftInfo shiftInfo = shifts.get(ii);
				quantities.add(shiftInfo.getQuantity());
				
				double thisShiftStart = dailyRoutine.getShiftStart(ii);
				double thisShiftDur  = dailyRoutine.getShiftHours(ii);
				// Each duration absorbs the gap since the previous shift ended, and the last one
				// also runs to midnight, so the durations tile the day. Example: shifts 6-14 and
				// 14-22 give 6-0+8 = 14 hours and 14-14+8+2 = 10 hours, that is 50400 and 36000
				// seconds.
				double prevShiftEnd = ii == 0 ? 0 : dailyRoutine.getShiftStart(ii-1) + dailyRoutine.getShiftHours(ii-1);
				double hoursDuration = thisShiftStart - prevShiftEnd + thisShiftDur;
				
				// for the last shift, extend the duration to the end of the day
				if (ii == numShifts-1) {
					double thisShiftEnd = thisShiftStart + thisShiftDur;
					hoursDuration += 24D - thisShiftEnd;
				}
					
				Long durInSeconds = (long) (hoursDuration * 60 * 60);
				durations.add(durInSeconds);
			}
		}
		props.add(new AttributeValue("shift quantities",quantities));
		props.add(new AttributeValue("shift durations",durations));
		
		params.put("slotsChangedArray", props);
		_dispatcher.acceptMsg(new AuroraMessage("GuiCreateCapacityRoutine", params));
		
	}
	
	
	protected class ResourceCompletionListener implements Subscriber {

		
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			
			// Acts only on the first DoneResourceCheck after a request, because the flag is
			// cleared first; every message returns true.
			if ("DoneResourceCheck".equals(msgName) && _waitingForResourceCreation) {
				_waitingForResourceCreation = false;
				generateCapacityPlans();
				_dispatcher.acceptMsg(new AuroraMessage("CompleteCmadInfoExtraction"));
			}
			return true;
		}
		
	}
	
	/**
	 * Set by createResources and cleared by the listener, which ties each done message to one
	 * outstanding request.
	 */
	boolean _waitingForResourceCreation = false;
	Identifier _defaultCal;
	ResourceDefinitionModel _resourceModel;
	SchedulingDomainModel _domainModel;
	Dispatcher _dispatcher;
	
}
