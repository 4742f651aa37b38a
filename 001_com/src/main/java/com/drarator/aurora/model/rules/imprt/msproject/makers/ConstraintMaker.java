/*
 * Turns each imported task's predecessor relations into constraint rule messages between
 * activities already created and recorded in the shared ActivityData. Lag hours become day
 * offsets, and an offset calendar is attached according to the policy. Call prepare once per
 * project before makeConstraints, since the CAL_24_7 and PROJECT_CAL policies use the calendar it
 * caches.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.LookupUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.data.ActivityData;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectProperties;
import net.sf.mpxj.Relation;
import net.sf.mpxj.Task;

public class ConstraintMaker
{
	SchedulingRuleActionHandler srah;
	/**
	 * Must be filled by the caller before makeConstraints; a unique ID with no entry yields null,
	 * and that relation is skipped.
	 */
	protected ActivityData actData;
	
	/** default is PROJECT_CAL. */
	protected OffsetCalendarPolicy _offsetPolicy = OffsetCalendarPolicy.PROJECT_CAL;
	
	/** convenience if an offset calendar is constant for the duration of the import to avoid lookups. */  
	protected Identifier _globalOffsetCalendar;
	
	public ConstraintMaker(SchedulingRuleActionHandler srah, ActivityData actData)
	{
		this.srah = srah;
		this.actData = actData;
	}

	/**
	 * A failure is passed to the central handler instead of being thrown, so the cached calendar
	 * may stay null and constraints then get no offset calendar.
	 */
	public void prepare(ProjectFile project)
	{
		try
		{
			setGlobalOffsetCalendar(project);
		}
		catch (DomainException e)
		{
			CentralExceptionHandler.forServer().handleException(e);
		}
	}

	protected void setGlobalOffsetCalendar(ProjectFile project) throws DomainException
	{
		 switch(_offsetPolicy)
		 {
		 case CAL_24_7: _globalOffsetCalendar = getCal24_7();
			 break;
		 case PROJECT_CAL:
			 ProjectProperties projProps = project.getProjectProperties();
			 String projCalendar = projProps.getDefaultCalendarName();
			 // A missing or blank default calendar name falls back to the root calendar.
			 if(projCalendar == null || "".equals(projCalendar.trim()))
			 {
				 _globalOffsetCalendar = getCal24_7();
			 }
			 else
			 {
				 // Builds the calendar name-to-identifier lookup on each call, so it is built once
				 // per prepared project.
				 Map<String, Identifier> calMap = LookupUtilities.mapElementsOfType(srah, "calendar", "name", false);
				 Identifier projCalId = calMap.get(projCalendar);
				 if(projCalId == null)
				 {
					 _globalOffsetCalendar = getCal24_7();
					 // An unmatched name also falls back to the root calendar and is reported only
					 // on standard output.
					 System.out.println("WARNING: Could not find project calendar " + projCalendar);
				 }
				 else
				 {
					 _globalOffsetCalendar = projCalId;
				 }
			 }
			 break;
		 // These policies read each activity's calendar per constraint, so nothing is cached.
		 case PRED_CAL: 
		 case SUCC_CAL:
			 _globalOffsetCalendar = null;
			 break;
		 default:  // leave unset.
			 break; 
		 }
	}

	protected Identifier getCal24_7() throws DomainException
	{
		return (Identifier) srah.getGlobal("rootCalendarId");
	}

	/**
	 * Sends one constraint per predecessor relation, from the predecessor's activity to this
	 * task's activity.
	 */
	public void makeConstraints(ProjectFile project, Task task) throws DomainException {
		Integer currId = task.getUniqueID();
		Identifier currActId = actData.get(currId);
		List<Relation> predecessors = task.getPredecessors();
		if(predecessors == null || predecessors.isEmpty())
		{
			return; // no predecessors
		}
		for(Relation relation : predecessors)
		{
			// The relation's target task is taken as the predecessor and looked up by its unique
			// ID.
			int predId = relation.getTargetTask().getUniqueID();
			Identifier predActId = actData.get(predId);
			// lag converted from hours to days
			double minDaysBetweenFinThenSt = ProjectImport.getHoursDuration(relation.getLag(), project) / 24.0;
			String depType = relation.getType().toString();
			boolean inclLowerBound = false;
			double impScore = getImportance(task, relation);
			// With a 12-hour lag the offset is 0.5 days, and because inclLowerBound is false the
			// qualifier is LEQ.
			makeConstraint(predActId, currActId, depType, minDaysBetweenFinThenSt, inclLowerBound, impScore);
		}
	}

	/**
	 * @param task
	 * @param relation
	 * @return By default, importance is 1.
	 */
	protected double getImportance(Task task, Relation relation)
	{
		return 1.0;
	}

	/**
	 * Sends a message creating a temporal constraint between two activities.
	 * Does nothing if either activity is null.
	 * @param predActId
	 * @param currActId
	 * @param depType
	 * @param minDaysBetweenFinThenSt
	 * @param inclMinBound
	 * @param impScore
	 * @throws DomainException 
	 */
	public void makeConstraint(
		Identifier predActId,
		Identifier currActId,
		String depType,
		double minDaysBetweenFinThenSt,
		boolean inclMinBound,
		double impScore) throws DomainException 
	{
		// A task never mapped in actData gives a null identifier here, so its relation is silently
		// dropped.
		if(predActId == null || currActId == null)
		{
			return;
		}
		String minBoundDesc = "LEQ";
		if(inclMinBound)
		{
			minBoundDesc = "EQ";
		}
		// A zero offset gets no offset calendar, which also avoids the per-activity property reads
		// under PRED_CAL and SUCC_CAL.
		Identifier offCalId = (minDaysBetweenFinThenSt != 0) ? getOffsetConstraintCalId(predActId, currActId) : null;
		// The offset calendar is sent as a nested slot change and may be null.
		AttributeValue[] updateMsgProps = new AttributeValue[]
				{
			new AttributeValue("type", "temporalConstraintType"),
			new AttributeValue("first", predActId),
			new AttributeValue("second", currActId),
			new AttributeValue("relation", depType),
			new AttributeValue("qualifier", minBoundDesc),
			new AttributeValue("offset", minDaysBetweenFinThenSt),
			new AttributeValue("importance", impScore),
			new AttributeValue("slotsChangedArray", Arrays.asList(new AttributeValue("offset calendar", offCalId)))
			};
		srah.sendRuleMessage("CreateConstraint", updateMsgProps);
	}

	protected Identifier getOffsetConstraintCalId(Identifier predActId, Identifier currActId)
			throws DomainException {
		switch(_offsetPolicy)
		 {
		 case CAL_24_7: 
		 // Both return the value cached by prepare, which is null if prepare was not called or
		 // failed.
		 case PROJECT_CAL: return _globalOffsetCalendar;
		 case PRED_CAL: 
			 // Reads the predecessor activity's calendar property on every call; SUCC_CAL does the
			 // same for the successor.
			 Identifier predCal = (Identifier)srah.getPropertyValueSingle(predActId, "calendar");
			 return predCal;
		 case SUCC_CAL: 
			 Identifier succCal = (Identifier)srah.getPropertyValueSingle(currActId, "calendar");
			 return succCal;
		 default:  // leave unset.
			 break; 
		 }
		return null;
	}

	/**
	 * Chooses which calendar is attached to constraints with a nonzero offset.
	 */
	public enum OffsetCalendarPolicy
	{
		CAL_24_7,
		PROJECT_CAL,
		PRED_CAL,
		SUCC_CAL,	
	}
}
