/*
 * Turns one imported MPXJ resource into a scheduling resource by sending a CreateResource rule
 * message, then sends one CreateCapacityRoutine message for each availability entry. Quantity
 * comes from the largest availability units, or else from max units. A resource with neither is
 * flagged as a tracking resource. The calendar falls back to the default one when the resource has
 * no calendar or calData has no mapping for it. Subclasses can override getQuantity and
 * convertQuantity to change how units are read.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.resources;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.Availability;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Resource;

public class DefaultResourceMaker implements I_ResourceMaker {

	protected SchedulingRuleActionHandler srah;
	protected ProjectXmlLogger logger;

	/**
	 * Maps MPXJ calendar unique IDs to calendar identifiers that have already been created, and
	 * supplies the default calendar.
	 */
	protected CalendarData calData;

	public DefaultResourceMaker (SchedulingRuleActionHandler inRAH, CalendarData inCD, ProjectXmlLogger log) {
		srah = inRAH;
		calData = inCD;
		logger = log;
	}

	@Override
	public void prepare() {
	}

	// return value is the id of the new resource
	@Override
	public Identifier makeResource(ProjectFile project, Resource res) throws DomainException {
		String resName = res.getName();
		Identifier returnId = null;

		Map<String, Object> params = new HashMap<String, Object>();
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();			
		slotsChanged.add(new AttributeValue("name", resName));
		if (!res.getAvailability().isEmpty()){
			// Starts at zero, so units that convert to zero or less leave the quantity at 0. For
			// example, availabilities of 50 and 100 units give 0.5 and 1.0, so the quantity
			// becomes 1.0.
			double maxUnits = 0;
			Iterator<Availability> i = res.getAvailability().iterator();
			while (i.hasNext()){
				Availability avail = i.next();
				if (convertQuantity(avail.getUnits()) > maxUnits){
					maxUnits = convertQuantity(avail.getUnits());
				}
			}
			slotsChanged.add(new AttributeValue("quantity",maxUnits));
		}
		else if (res.getMaxUnits() == null){
			// Support condition where no resource availability is set up nor quantity size.
			slotsChanged.add(new AttributeValue("tracking resource", true));
		}
		else {
			slotsChanged.add(new AttributeValue("quantity", getQuantity(project, res)));
		}

		ProjectCalendar cal = res.getResourceCalendar();
		Identifier calId = null;
		if (cal != null) {
			 calId = calData.get(cal.getUniqueID());
		}
		if (calId == null) {
			calId = calData.getDefaultCalendar();
		}
		slotsChanged.add(new AttributeValue("calendar", calId));

		params.put("slotsChangedArray", slotsChanged);
		params.put("parent", srah.getGlobal("rootResourceId"));
		params.put("isInstance", true);
		// The first element of the result list is taken as the new resource id. A null or empty
		// result means the resource was not created.
		List<?> results = srah.sendRuleMessage("CreateResource", params);


		if (results != null && !results.isEmpty()) {
			returnId = (Identifier)results.get(0);
			SchedulingCalendar schedCal = (SchedulingCalendar)srah.getElement(calId);
			// The shift count comes from the calendar's standard daily routine for the current
			// date, so each capacity routine gets one quantity per shift.
			int shiftsNum = schedCal.getStandardDailyRoutine(Calendar.getInstance()).getShifts().size();
			List<Identifier> capacityRoutines = new ArrayList<Identifier>();
			if (!res.getAvailability().isEmpty()){
				Iterator<Availability> i = res.getAvailability().iterator();
				while (i.hasNext()){
					Map<String, Object> capacityParams = new HashMap<String, Object>();
					List<AttributeValue> capacitySlotsChanged = new ArrayList<AttributeValue>();			
					Availability avail = i.next();
					 capacitySlotsChanged.add(new AttributeValue("start date", new ShaiCalendar(avail.getRange().getStart())));
					 capacitySlotsChanged.add(new AttributeValue("end date", new ShaiCalendar(avail.getRange().getEnd())));
					 List<Double> quantities = new ArrayList<Double>();
					 // Every shift gets the same converted units. For example, two shifts and 200
					 // units give [2.0, 2.0].
					 for (int n = 0; n < shiftsNum; n++) {
						 quantities.add(convertQuantity(avail.getUnits()));
					 }
					 capacitySlotsChanged.add(new AttributeValue("shift quantities", quantities));
					 // The capacity routine is tied to the new resource through the client
					 // parameter.
					 capacityParams.put("client", (Identifier)results.get(0));
					 capacityParams.put("slotsChangedArray", capacitySlotsChanged);
					 List<?> capacityResults = srah.sendRuleMessage("CreateCapacityRoutine", capacityParams);
					 if (capacityResults != null && !capacityResults.isEmpty()){
						 capacityRoutines.add((Identifier)capacityResults.get(0));
					 }
				}
			}
			if (!capacityRoutines.isEmpty()){
				slotsChanged.add(new AttributeValue("capacity plan", capacityRoutines));
			}
			returnId = (Identifier)results.get(0);
		}
		else {
			// Failure does not throw; the caller receives null.
			logger.warning("Failed to create an Aurora resource for " + resName);
		}
		return returnId;		
	}

	protected double getQuantity(ProjectFile project, Resource res) {
		return convertQuantity(res.getMaxUnits());
	}

	/**
	 * Divides by 100, so 100 units become 1.0 and 50 become 0.5. The quantity must not be null,
	 * because doubleValue is called on it.
	 */
	protected double convertQuantity(Number quantity){
		return quantity.doubleValue() / 100.0;
	}

}
