/*
 * Computes each instance activity's "exclusive with" list and sends it to the domain object as a
 * message. The first pass over the domain model's activities maps each instance BoeingActivity
 * that has exclusivity rules to the set of instance activities those rules match. For a universal
 * rule, the set holds only UNIVERSAL_ID. The second pass must run after the whole map is built: it
 * adds to each activity the owners whose sets name it or are universal, making the relation
 * two-sided, then dispatches a DomainSetValue message. No analysis results are created, and
 * preprocess always returns true.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.functions.analysis.preschedule.SyncPreprocessingStep;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelation;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExclusivityPreprocessingStep extends SyncPreprocessingStep
{
	
	/**
	 * Marker stored in an owner's set to mean it is exclusive with every activity.
	 */
	private static final Identifier UNIVERSAL_ID = Identifier.UNKNOWN_ID;

	public ExclusivityPreprocessingStep(SchedulingPreprocessor preprocessor) 
	{
		super(preprocessor);
	}

	@Override
	public String getName() 
	{
		return "Exclusivity Preprocessor";
	}

	@Override
	protected boolean preprocess() 
	{
		Map<Identifier, Set<Identifier>> explicitMap = new HashMap<Identifier, Set<Identifier>>();
		for (Activity activity : this.getDomainModel().getActivities())
		{
			// Boolean.TRUE.equals treats a null instance flag as not an instance.
			if (Boolean.TRUE.equals(activity.getIsInstance()) && activity instanceof BoeingActivity)
			{
				BoeingActivity boeingActivity = (BoeingActivity) activity;
				List<Exclusivity> exclusivity = getExclusivity(boeingActivity);
				// Activities with no rules get no map entry, but the second loop still visits them
				// so they can pick up other owners' exclusivity.
				if (exclusivity == null || exclusivity.isEmpty())
				{
					continue;
				}

				buildExplicitMap(boeingActivity, exclusivity, explicitMap);
			}
		}
		
		for (Activity activity : this.getDomainModel().getActivities())
		{
			if (activity instanceof BoeingActivity && Boolean.TRUE.equals(activity.getIsInstance()))
			{
				BoeingActivity boeingActivity = (BoeingActivity) activity;
				processActivity(boeingActivity, explicitMap);
			}
		}
		
		explicitMap = null;
		return true;
	}
	
	protected List<Exclusivity> getExclusivity(BoeingActivity boeingActivity)
	{
		List<Exclusivity> exclusivity = boeingActivity.getExclusivity();
		return exclusivity;
	}

	/**
	 * Records the instance activities the owner is explicitly exclusive with, or only the universal id
	 * if the owner has a universal exclusivity.
	 */
	private void buildExplicitMap(BoeingActivity exclusivityOwner, List<Exclusivity> exclusivity, Map<Identifier, Set<Identifier>> explicitMap)
	{
		Set<Identifier> exclusiveWith = new HashSet<Identifier>();
		// A universal rule makes the scan unnecessary, so only the marker is stored.
		if (!hasUniversalExclusivity(exclusivity))
		{
			for (Activity other : this.getDomainModel().getActivities())
			{
				// Scans all instance activities, not only BoeingActivity ones, against every rule
				// of the owner.
				if (Boolean.TRUE.equals(other.getIsInstance()) && isExclusiveWith(exclusivityOwner, exclusivity, other))
				{
					exclusiveWith.add(other.getId());
				}
			}
		}
		else //universal exclusivity exists for this activity
		{
			exclusiveWith.add(UNIVERSAL_ID);
		}

		explicitMap.put(exclusivityOwner.getId(), exclusiveWith);
	}
	
	private void processActivity(BoeingActivity activity, Map<Identifier, Set<Identifier>> explicitMap)
	{
		Set<Identifier> explicitSet = explicitMap.get(activity.getId());
		List<Identifier> exclusiveWith;
		
		// A universal owner is sent only the marker, without the ids of other owners.
		if (explicitSet != null && explicitSet.contains(UNIVERSAL_ID)) //if universal exclusivity exists for this activity
		{
			exclusiveWith = Arrays.asList(UNIVERSAL_ID);
		}
		else
		{
			// A copy, so the reverse entries added below do not change the set held in the map.
			exclusiveWith = explicitSet == null ? new ArrayList<Identifier>() : new ArrayList<Identifier>(explicitSet);
			for (Map.Entry<Identifier, Set<Identifier>> otherEntry : explicitMap.entrySet()) //put in this activity where necessary
			{
				if (otherEntry.getKey().equals(activity.getId()))
				{
					continue; //no self-exclusivity
				}
				// Avoids listing the same owner twice when both sides name each other.
				if (explicitSet != null && explicitSet.contains(otherEntry.getKey())) //already detected from activity side
				{
					continue;
				}
				// Example: A's set is {B}, C's set is {UNIVERSAL_ID}, and B has no entry.
				// Processing B adds A, because its set names B, and C, because it is universal,
				// giving [A, C]. Processing A starts from [B] and adds C, giving [B, C]. Element
				// order follows hash iteration.
				if (otherEntry.getValue().contains(UNIVERSAL_ID) || otherEntry.getValue().contains(activity.getId()))
				{
					exclusiveWith.add(otherEntry.getKey()); //add the other activity as an exclusiveWith of "activity".
				}
			}
		}
		
		sendExclusiveWith(activity.getId(), exclusiveWith);
	}

	/**
	 * True if there is exclusivity between exclusivityOwner and activity.
	 */
	private boolean isExclusiveWith(Activity exclusivityOwner, List<Exclusivity> exclusivityList, Activity activity) 
	{
		for (Exclusivity exclusivity : exclusivityList)
		{
			// Null entries and entries reporting no exclusivity are ignored.
			if (exclusivity == null || !exclusivity.hasExclusivity())
			{
				continue;
			}
			ExclusivityRelation relation = exclusivity.getExclusivityRelation();
			// The first matching rule decides; the remaining rules are not evaluated.
			if (relation.meetsCriteria(this.getDomainModel(), exclusivityOwner, 
					activity, exclusivity.getTargetForProcessing()))
			{
				return true;
			}
		}
		return false;
	}

	private boolean hasUniversalExclusivity(List<Exclusivity> exclusivityList)
	{
		for (Exclusivity exclusivity : exclusivityList)
		{
			// Null entries are skipped; a single universal entry is enough.
			if (exclusivity != null && exclusivity.getRelationType() == ExclusivityRelationType.UNIVERSAL)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Send a message to the domain object to update its exclusive-with list.
	 */
	public static void sendExclusiveWith(Identifier activityID, List<Identifier> exclusiveWith) 
	{
		// The message names the activity in "uniqueName" and carries the new "exclusive with" list
		// as its changed attribute. It is then handed to the core dispatcher.
		AuroraMessage message = new AuroraMessage("DomainSetValue");
		message.setField("uniqueName", activityID);
		message.setField("changedAttributes", Arrays.asList(new AttributeValue("exclusive with", exclusiveWith)));
		message.setField("single side message", Boolean.TRUE);
		message.setField("translated", Boolean.TRUE);			
		MessagingFacade.coreDispatcher().acceptMsg(message);
		
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults() 
	{
		return null;
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() 
	{
		return null;
	}
}
