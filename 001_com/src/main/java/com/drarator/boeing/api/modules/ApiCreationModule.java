/*
 * Creates model elements through the API client and returns each outcome as a TypedCommResult
 * whose ids use the caller's identifier type T. createFlow calls the client directly.
 * addCommonStartNode and addCommonEndNode both go through addCommonNode, which picks a flow and
 * uses getActivitiesToLink to find activities whose constraint status in a start/finish report
 * matches. It then creates a zero-duration marker node and links each of those activities to it
 * with a finish-to-start constraint. createActivitiesInFlow instead sends one bulk creation
 * message and waits for its completion message. Ids are converted between T and Identifier by
 * inherited helpers, and the nested subclasses fix T and set _identifierHelper for Identifier or
 * Long ids.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.CommUtilities;
import com.drarator.aurora.networking.utils.TypedCommResult;
import com.drarator.aurora.ui.view.reports.StartFinishActivityReport;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base class for objects in charge of API calls that create new objects in the model.
 */

public abstract class ApiCreationModule<T> extends AbstractApiModule
{
	/*******************************************************
	 *		C'tors
	 */

	public ApiCreationModule(AuroraInterfaceImpl client)
	{
		super(client);
	}

	/***************************************************************
	 ***************************************************************
	 *	ACTION METHODS; DEFINE HOW CALLERS COMMUNICATE WITH THE MODULE
	 */

	// FLOW MANIPULATION
	public TypedCommResult<T> createFlow(String flowName)
	{
		CommResult resultHolder = new CommResult("createProject");

		Identifier flowId = _api.createFlowInstance(flowName);

		// Exception info is attached only after createFlowInstance has run, so anything recorded
		// during that call can be carried by the holder.
		CommUtilities.getInstance().addExceptionInfo(resultHolder);

		// A null id means the flow was not created: the reply is marked as not received and no
		// result is set.
		if(flowId == null)
			resultHolder.setReplyReceived(false);
		else
		{
			resultHolder.setReplyReceived(true);
			resultHolder.setResult(getExtIdentifier(flowId));
		}

		TypedCommResult<T> result = new TypedCommResult<T>(resultHolder);

		return result;
	}

	/**
	 * These overloads pass null for both arguments: null flowsToInclude means activities from
	 * every flow are candidates, and null flowForNode lets addCommonNode choose the flow.
	 */
	public TypedCommResult<T> addCommonStartNode() { return addCommonStartNode(null, null); }
	public TypedCommResult<T> addCommonStartNode(Collection<T> flowsToInclude) { return addCommonStartNode(flowsToInclude, null); }
	public TypedCommResult<T> addCommonStartNode(Collection<T> flowsToInclude, T flowForNode)
	{
		// Start targets activities reported as "isolated" or "no predecessors", and passing true
		// makes the new node the predecessor of each one.
		Set<String> targetConstraintStatusValues = new HashSet<>(Arrays.asList("isolated", "no predecessors"));
		String nodeId = "Start";

		return addCommonNode(flowsToInclude, flowForNode, nodeId, targetConstraintStatusValues, true);
	}

	/**
	 * Shared by the Start and End variants: nodeId names the node, targetConstraintStatusValues
	 * selects which activities get linked, and newNodeIsPred sets which way each constraint
	 * points.
	 */
	protected TypedCommResult<T> addCommonNode(
			Collection<T> flowsToInclude, T flowForNode,
			String nodeId, Set<String> targetConstraintStatusValues, boolean newNodeIsPred)
	{
		Identifier auroraFlowForNode = getAuroraIdentifier(flowForNode);
		List<Identifier> auroraFlowsToInclude = getAuroraIdentifiers(flowsToInclude);

		// The flow is chosen in this order: the explicit flowForNode, then the first converted id
		// in flowsToInclude, then the first flow in the model. If the model has no flows, the
		// method returns null rather than a TypedCommResult.
		if(auroraFlowForNode == null)
		{
			if((flowsToInclude != null) && (flowsToInclude.size() > 0))
			{
				auroraFlowForNode = auroraFlowsToInclude.iterator().next();
			}
			else
			{
				List<Identifier> flowInstances = _api.getModuleHelper().getLookupModule_Identifier().getFlows();
				if(flowInstances.isEmpty()) return null;
				auroraFlowForNode = flowInstances.get(0);
			}
		}



		// A null flowsToInclude is passed as null, which means no flow filter. A non-null but
		// empty collection becomes an empty set, so no activity passes the filter and the node is
		// created without constraints.
		Set<Identifier> actsThatNeedPred = getActivitiesToLink(flowsToInclude == null ? null : new HashSet<>(auroraFlowsToInclude),
														  targetConstraintStatusValues);

		// For nodeId "Start" this gives IP Number "Start", name "Start Node", duration 0 days, and
		// a user attribute "Special Node" = "Start Node".
		List<AttributeValue> attributes = Arrays.asList
				(		new AttributeValue("IP Number", nodeId),
					 	new AttributeValue("name", nodeId + " Node"),
					 	new AttributeValue("days duration", 0d),
					 	new AttributeValue("user attributes", new ArrayList<Pair<String, Object>>(Arrays.asList(new Pair<>("Special Node", nodeId + " Node"))))
				);

		CommResult resultHolder = new CommResult("createActivityInFlow");

		// create the node
		Identifier startNodeId = _api.createActivityInstance(auroraFlowForNode, attributes);

		if(startNodeId != null)
		{
			resultHolder.setReplyReceived(true);

			// add the necessary constraints
			for(Identifier actNeedingPred : actsThatNeedPred)
			{
				// With newNodeIsPred true (Start) each constraint runs Start → activity; with
				// false (End) it runs activity → End. "FS" is finish-to-start.
				Identifier first = (newNodeIsPred ? startNodeId : actNeedingPred);
				Identifier second = (newNodeIsPred ? actNeedingPred : startNodeId);

				_api.createTemporalConstraint(first, second, "FS", "LEQ", 0l, 1.0);
			}
		}
		else
		{
			resultHolder.setReplyReceived(false);
		}

		CommUtilities.getInstance().addExceptionInfo(resultHolder);

		// The result is set from startNodeId even when creation failed and the id is null.
		T outId = getExtIdentifier(startNodeId);
		resultHolder.setResult(outId);

		return new TypedCommResult<>(resultHolder);
	}

	public TypedCommResult<T> addCommonEndNode() { return addCommonEndNode(null, null); }
	public TypedCommResult<T> addCommonEndNode(Collection<T> flowsToInclude) { return addCommonEndNode(flowsToInclude, null); }
	public TypedCommResult<T> addCommonEndNode(Collection<T> flowsToInclude, T flowForNode)
	{
		// End targets activities reported as "isolated" or "no successors", and passing false
		// makes the new node the successor of each one.
		Set<String> targetConstraintStatusValues = new HashSet<>(Arrays.asList("isolated", "no successors"));
		String nodeId = "End";

		return addCommonNode(flowsToInclude, flowForNode, nodeId, targetConstraintStatusValues, false);
	}

	/**
	 * Runs the start/finish activity report and keeps the ids of rows whose constraint status is
	 * in targetConstraintStatusValues. When flowsToInclude is non-null, it also keeps only
	 * activities whose "flow" property is in that set.
	 */
	protected Set<Identifier> getActivitiesToLink(Set<Identifier> flowsToInclude , Set<String> targetConstraintStatusValues)
	{
		ApiReportingModule reportingModule = _api.getModuleHelper().getReportingModule();
		ReportResult<List<StartFinishActivityReport.NetworkHealthRow>> startFinishActResults = reportingModule.runStartFinishActivityReport();
		List<StartFinishActivityReport.NetworkHealthRow> results = startFinishActResults.getResult();

		ApiPropertyAccessExtModule propertyHelper = _api.getModuleHelper().getPropertyAccessorExtModule();

		Set<Identifier> targetActs = new HashSet<>(results.size());

		// for each node
		for(StartFinishActivityReport.NetworkHealthRow row : results)
		{
			String constraintStatus = row.getConstraintStatus();
			// A row whose status is not one of the target values is skipped, whatever its flow.
			if((targetConstraintStatusValues.contains(constraintStatus)) == false) continue;

			Identifier actId = row.getId();

			// if we're not restricting which flows, add it
			if(flowsToInclude == null)
			{
				targetActs.add(actId);
			}
			else
			{
				// otherwise check if it's in the flows list we want
				try
				{
					// The activity's flow is read as a property. A null flow excludes the
					// activity, and an UnknownIdException drops just that row instead of ending
					// the scan.
					Identifier flowId = (Identifier) propertyHelper.getPropertyValueFromAuroraId(actId, "flow");
					if((flowId != null) && (flowsToInclude.contains(flowId)))
					{
						targetActs.add(actId);
					}
				}
				catch (UnknownIdException e)
				{
					// unknown activity; skip it
				}
			}
		}

		return targetActs;
	}

	/**
	 * Each inner list of perJobProps holds the properties of one activity and is converted to
	 * AttributeValues. All activities are then created with one message under the model's root
	 * activity, in the given flow.
	 */
	public TypedCommResult<List<T>> createActivitiesInFlow(T flowId, List<List<PropValPair>> perJobProps)
	{
		List<List<AttributeValue>> convertedProps = perJobProps.stream().map( prop -> _api.convertProperties(prop)).collect(Collectors.toList());

		AuroraMessage createMsg = new AuroraMessage("CreateElementsMsg");
		createMsg.setField("creation message", "CreateActivityInFlow");
		createMsg.setField("to create", convertedProps);
		createMsg.setField("activity", _api.getGlobal("rootActivityId"));
		createMsg.setField("flow", getAuroraIdentifier(flowId));
		createMsg.setField("isChild", Boolean.TRUE);
		createMsg.setField("pre-process edits", true);

		// Waits for a "CreateElementsCompleteMsg" reply, passing 120000L as the wait argument.
		CommResult result = runProcess(createMsg, "CreateElementsCompleteMsg", 120000L);

		// On a reply, the raw message is replaced by its "created IDs" converted to T. Without a
		// reply, the result keeps whatever runProcess stored.
		if(result.isReplyReceived())
		{
			AuroraMessage replyMsg = (AuroraMessage) result.getResult();
			List<Identifier> auroraIds = (List<Identifier>) replyMsg.getField("created IDs");

			List<T> converted = getExtIdentifiers(auroraIds);
			result.setResult(converted);
		}

		return new TypedCommResult<>(result);
	}


	/***************************************************************
	 ***************************************************************
	 *	Extensions for Specific return types
	 */
	public static class ApiCreationModule_Identifier extends ApiCreationModule<Identifier>
	{
		/**
		 * Fixes T to Identifier and sets the matching _identifierHelper, which must be set before
		 * any conversion call is made.
		 */
		public ApiCreationModule_Identifier(AuroraInterfaceImpl client)
		{
			super(client);

			_identifierHelper = new Api_IdentifierHelper.Api_IdentifierHelper_Identifier();
		}
	}

	/**
	 * Fixes T to Long and sets the matching Long _identifierHelper.
	 */
	public static class ApiCreationModule_Long extends ApiCreationModule<Long>
	{
		public ApiCreationModule_Long(AuroraInterfaceImpl client)
		{
			super(client);

			_identifierHelper = new Api_IdentifierHelper.Api_IdentifierHelper_Long();
		}
	}

}
