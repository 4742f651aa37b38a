package com.drarator.aurora.model.rules.imprt.msproject.makers.flows;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.FlowData;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

import net.sf.mpxj.ProjectFile;

public abstract class A_FlowsMaker
{
	protected SchedulingRuleActionHandler srah;
	protected FlowData flowData;
	protected AuroraMessage _triggerMsg;

	/**
	 * Creates a FlowsMaker. The <code>FlowData</code> object is not copied,
	 * so this instance can store stuff in there.
	 */
	public A_FlowsMaker(AuroraMessage triggerMsg, SchedulingRuleActionHandler srah, FlowData flowData)
	{
		this.srah = srah;
		this.flowData = flowData;
		_triggerMsg = triggerMsg;
	}

	/**
	 * Creates the flows.
	 * @param defaultName the name to give to an implicit project flow, if one is needed.
	 * @param project the MS Project whose flows to create
	 * @return the Flow id of the root flow in the Project, or <code>null</code> if
	 * there is no single root flow.
	 */
	public abstract Identifier createAllFlows(String defaultName, ProjectFile project) throws DomainException;

	/**
	 * Without an external id, the new flow is not recorded in flowData.
	 */
	protected Identifier makeFlow(Map<String, Object> attributes, Identifier rootFlow, boolean instance) throws DomainException
	{
		return makeFlow(null, attributes, rootFlow, instance);
	}

	protected Identifier makeFlow(Integer externalId, Map<String, Object> attributes, Identifier rootFlow, boolean instance) throws DomainException
	{
		Identifier flowId = ProjectImportUtil.createFlow(srah, attributes, rootFlow, instance);
		if (externalId != null)
		{
			// Instances and types are kept in separate maps, both keyed by the external task id.
			if (instance)
			{
				flowData.instances.put(externalId, flowId);
			}
			else
				flowData.types.put(externalId, flowId);
		}
		return flowId;
	}
}
