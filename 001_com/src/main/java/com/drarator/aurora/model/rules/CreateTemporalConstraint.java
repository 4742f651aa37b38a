/*
 * Handles a request to create a temporal constraint between two jobs. fire reads the endpoints,
 * relation, qualifier, offsets and offset calendar from the message. If an equal constraint is
 * already listed on the first job, it stops, unless the creation source is "single create in UI".
 * It then checks that the job types may be paired and, if they may, creates the constraint element
 * and links it into both jobs. Last, it notifies the IntermediateActivityLayerManager, returns the
 * new id and closes the pending change-tracker event. A rejected pairing sends a ShowMessage to
 * the requester's response target and creates nothing.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.List;

public class CreateTemporalConstraint extends SchedulingMessageRule
{
	public static final boolean VERBOSE = false;
	public CreateTemporalConstraint()
	{
		super("Not Triggered");
	}
	
	// if the second job is an event then the first job must be of type accomplishment
	// if the second job is an accomplishment then the first job must be of type criteria
	protected String getJobType(SchedulingRuleActionHandler srah, Identifier id) throws DomainException
	{
		// Stays null when the job has no "job type" property; null equals none of the type strings
		// below, so an untyped job passes every pairing check except being rejected as a
		// predecessor by no rule at all.
		String ret = null;
		if(srah.hasProperty(id, "job type"))
		{
			ret = (String)srah.getPropertyValueSingle(id, "job type");
		}
		return ret;
	}
	
	/**
	 * The Recurring test on either end comes first; after that only the second job's type picks a
	 * rule for the first. For example, second Event with first Criteria is rejected as not an
	 * Accomplishment, second Criteria with first Event is rejected, and second Criteria with first
	 * Criteria is allowed.
	 */
	protected boolean checkTemporalConstraint(SchedulingRuleActionHandler srah, AuroraMessage msg, Identifier first, Identifier second, String relation, String qualifier) throws DomainException
	{
		String firstType = getJobType(srah, first);
		String secondType = getJobType(srah, second);
		
		if("Recurring".equals(firstType))
		{
			return sendWarningAndSuppressCreation(srah, msg, "Cannot create a constraint with a Recurring task.\n"+srah.getPropertyValueSingle(first, "name")+" is Recurring.");
		}
		else if("Recurring".equals(secondType))
		{
			return sendWarningAndSuppressCreation(srah, msg, "Cannot create a constraint with a Recurring task.\n"+srah.getPropertyValueSingle(second, "name")+" is Recurring.");
		}
		else if("Event".equals(secondType))
		{
			if(!"Accomplishment".equals(firstType))
				return sendWarningAndSuppressCreation(srah, msg, "Predecessor of Event type must be an Accomplishment.\n"+srah.getPropertyValueSingle(first, "name")+" is "+firstType+".");
		}
		else if("Accomplishment".equals(secondType))
		{
			if(!"Criteria".equals(firstType))
				return sendWarningAndSuppressCreation(srah, msg, "Predecessor of Accomplishment type must be a Criteria.\n"+srah.getPropertyValueSingle(first, "name")+" is "+firstType+".");
		}
		else if("Criteria".equals(secondType))
		{
			if("Event".equals(firstType) || "Accomplishment".equals(firstType))
				return sendWarningAndSuppressCreation(srah, msg, "Predecessor of Criteria type must be a general Non-Recurring type.\n"+srah.getPropertyValueSingle(first, "name")+" is "+firstType+".");
		}
		return true;
	}
	
	/**
	 * Always returns false, so callers can return its result directly to abort creation.
	 */
	protected boolean sendWarningAndSuppressCreation(SchedulingRuleActionHandler srah, AuroraMessage origMsg, String message)
	{
		System.out.println(message);
		
		AuroraMessage explnMsg = new AuroraMessage("ShowMessage");
		explnMsg.setField("title", "Cannot Create Constraint");
		explnMsg.setField("message", message);
		// Routes the explanation back to whoever sent the original request, using its "response
		// target" field.
		explnMsg.setField("target", origMsg.getField("response target"));
		srah.sendAuroraMessage(explnMsg);
		System.out.println(message);
		return false;
	}
	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		Identifier first = (Identifier)msg.getField("first");
		Identifier second = (Identifier)msg.getField("second");
		String relation = (String)msg.getField("relation");
		String qualifier = (String)msg.getField("qualifier");
		Double offset = (Double)msg.getField("offset");
		Double maxOffset = (Double)msg.getField("maxOffset");
		Identifier offsetCal = (Identifier)msg.getField("offset calendar");
		
		// The duplicate test runs before type validation, so a skipped duplicate produces no
		// warning message.
		if(constraintExists(srah, first, second, relation, qualifier, offset, maxOffset, offsetCal))
		{
			// Only a single creation from the UI goes on to build a redundant constraint; any
			// other source silently returns.
			if(!"single create in UI".equals(msg.getField("creation source")))
				return;
			else
				System.out.println("Creating single redundant constraint");
		}
		
		if(!checkTemporalConstraint(srah, msg, first, second, relation, qualifier))
			return;
		
		Identifier constraint = srah.createTemporalConstraint();
		
		srah.setProperty(constraint, "isVisible", Boolean.valueOf(true));
		srah.setProperty(constraint, "first", first);
		srah.setProperty(constraint, "second", second);
		srah.setProperty(constraint, "relation", relation);
		srah.setProperty(constraint, "qualifier", qualifier);
		srah.setProperty(constraint, "offset", offset);
		srah.setProperty(constraint, "max offset", maxOffset);
		srah.setProperty(constraint, "offset calendar", offsetCal);
		srah.setProperty(constraint, "note", msg.getField("note"));
		srah.setProperty(constraint, "importance", msg.getField("importance"));
			
		// The constraint goes on both endpoints' lists; constraintExists searches only the first
		// job's list, which still finds a reciprocal match stored with its ends swapped, because
		// it is on both lists.
		srah.addToList(first, "constraints", constraint);
		srah.addToList(second, "constraints", constraint);
		IntermediateActivityLayerManager.getIntermediateActivityLayerManager().handleConstraintAdded(srah, first, second, constraint);
		// Hands the new constraint id back as the reply to the triggering message before the
		// tracked change is closed out.
		srah.returnValue(msg, constraint);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}
	
	protected boolean constraintExists(SchedulingRuleActionHandler srah, Identifier first, Identifier second, String relation, String qualifier, Double offset, Double maxOffset, Identifier offsetCalendar) throws DomainException
	{
		List<Identifier> constraintsFromFirst = srah.getPropertyValueMultiple(first, "constraints", false);
		// A job with no "constraints" list has no constraints, so nothing can match.
		if(constraintsFromFirst == null)
			return false;
		
		else
		{
			for(Identifier cur : constraintsFromFirst)
			{
				if(isMatch(srah, cur, first, second, relation, qualifier, offset, maxOffset, offsetCalendar))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares endpoints first, then relation, qualifier, offset, max offset and offset calendar,
	 * returning false at the first difference.
	 */
	protected boolean isMatch(SchedulingRuleActionHandler srah, Identifier currConstraintId, Identifier first, Identifier second, String relation, String qualifier, Double offset, Double maxOffset, Identifier offsetCalendar) throws DomainException
	{
		Identifier currFirst = (Identifier)srah.getPropertyValueSingle(currConstraintId, "first");
		Identifier currSecond = (Identifier)srah.getPropertyValueSingle(currConstraintId, "second");
		
		// does the constraint connect the same two activities?
		boolean isReciprocal = false;
		// CC (and start-start or finish-finish constraints with "equal to" as the qualifier) are reciprocal
		if("CC".equals(relation))
			isReciprocal = true;
		if(("SS".equals(relation) || "FF".equals(relation)) && "EQ".equals(qualifier))
			isReciprocal = true;
		// For a reciprocal relation the ends may be swapped. Example: existing A to B, new CC from
		// B to A: here B differs from A but equals currSecond B, and on the next test A differs
		// from B but equals currFirst A, so both pass.
		if(!Objects.equal(first, currFirst) && (!isReciprocal || !Objects.equal(first, currSecond)))
			return false;
		if(!Objects.equal(second, currSecond) && (!isReciprocal || !Objects.equal(second, currFirst)))
			return false;
		
		// An existing constraint without a relation property never counts as a match.
		if(!srah.hasProperty(currConstraintId, "relation"))
			return false;
		String currRel = (String)srah.getPropertyValueSingle(currConstraintId, "relation");
		if(!Objects.equal(relation, currRel))
			return false;
		String currQualifier = (String)srah.getPropertyValueSingle(currConstraintId, "qualifier");
		if(!Objects.equal(qualifier, currQualifier))
			return false;
	
		Double currOffset = (Double)srah.getPropertyValueSingle(currConstraintId, "offset");
		// NULL offsets mean values of 0
		if(offset == null)
			offset = new Double(0.0D);
		// Only the offset gets this null-as-zero rule; max offset and offset calendar below must
		// match exactly, so a null max offset and 0.0 differ.
		if(currOffset == null)
			currOffset = new Double(0.0D);
		if(!Objects.equal(offset, currOffset))
			return false;
		
		Double currMaxOffset = (Double)srah.getPropertyValueSingle(currConstraintId, "max offset");
		if(!Objects.equal(maxOffset, currMaxOffset))
			return false;
		
		Identifier currOffsetCal = (Identifier)srah.getPropertyValueSingle(currConstraintId, "offset calendar");
		if(!Objects.equal(offsetCalendar, currOffsetCal))
			return false;
		
		return true;
	}
	
}
