/*
 * Removes every intermediate-layer representative activity and clears the layer state, optionally
 * turning the layer tree into a hierarchy of flows. A first pass finds the representatives. For
 * each one it records its layer path from the IntermediateActivityLayerManager and the member
 * activities of the path's last node. After that the manager is reset, the representatives are
 * deleted and the "cluster layers" global is set to an empty list. When "convert to projects" is
 * true, one flow is created per recorded node, placed under its parent node's flow, and each
 * member activity is moved to its node's flow.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerNode;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerNodeIdentifier;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClearLayers extends SchedulingMessageRule
{
	public static final String TRIGGER_MSG = "ClearLayersMsg";
	/**
	 * Name of a Boolean message field; when it is absent, conversion to flows is off.
	 */
	public static final String CONVERT_TO_PROJECTS = "convert to projects";

	public ClearLayers()
	{
		super(TRIGGER_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		IntermediateActivityLayerManager layerMgr = IntermediateActivityLayerManager
				.getIntermediateActivityLayerManager();

		boolean convertToProjects = msg.getBooleanField(CONVERT_TO_PROJECTS, false);

		List<Identifier> toDelete = new LinkedList<Identifier>();

		Multimap<LayerNodeIdentifier, Identifier> clusterToActivities = ArrayListMultimap.create();
		Set<LayerNodeIdentifier> nodesWithData = new LinkedHashSet<LayerNodeIdentifier>();

		// Find the intermediate layer representative activities
		List<ModelElement> activities = srah.getElementsOfType("activity");
		for (ModelElement act : new ArrayList<ModelElement>(activities))
		{
			// An activity that lacks this property is not a representative.
			Boolean isIntermediate = (Boolean) act.getPropertyValue("is intermediate layer representative");
			// Both null and false mean the activity is skipped.
			if (isIntermediate != null && isIntermediate)
			{
				toDelete.add(act.getId());

				// Add this layer node if required
				List<LayerNodeIdentifier> layers = layerMgr.getLayerSequence(srah, act.getId());
				// The last entry of the layer sequence is the node whose member activities are
				// collected for this representative.
				LayerNodeIdentifier currNodeIdentifier = layers.get(layers.size() - 1);
				LayerNode node = layerMgr.getNode(currNodeIdentifier);

				// A node with no member activities adds nothing, so its path is recorded only if
				// another representative adds it.
				if (node._nodeActivities != null && node._nodeActivities.size() > 0)
				{
					clusterToActivities.putAll(currNodeIdentifier, node._nodeActivities);

					for (LayerNodeIdentifier subNode : layers)
					{
						// Every node of the path is added in sequence order, and the LinkedHashSet
						// drops repeats while keeping first-insertion order. The conversion loop
						// below finds a parent's flow in nodeToProjectMap only if that parent came
						// earlier in this order; otherwise parentFlow is null.
						nodesWithData.add(subNode);
					}
				}
			}
		}

		// The reset comes after every layer sequence and node activity list has been read from the
		// manager.
		layerMgr.reset();

		// Delete them
		for (Identifier containerToDelete : toDelete)
		{
			// Deletion happens only after the scan has finished over the copied activity list.
			EditUtilities.deleteActivity(srah, containerToDelete);
		}

		// The global "cluster layers" value is replaced by an empty list of maps.
		srah.sendRuleMessage("SetGlobalValue", new AttributeValue("prop", "cluster layers"), new AttributeValue("value",
				new ArrayList<Map<String, Object>>()));

		if (convertToProjects)
		{
			// Create flows

			// Map from layer node -> new flow
			Map<LayerNodeIdentifier, Identifier> nodeToProjectMap = new HashMap<LayerNodeIdentifier, Identifier>();

			for (LayerNodeIdentifier node : nodesWithData)
			{
				Collection<Identifier> nodeActivities = clusterToActivities.get(node);
				// Only nodes that had member activities become instance flows; nodes recorded just
				// as ancestors become non-instance flows.
				boolean isInstance = nodeActivities.size() > 0;

				Identifier parentFlow = nodeToProjectMap.get(node._parentNode);
				String name = node.getNodeName();
				List<AttributeValue> slotDefaults = new ArrayList();

				// Set schedule order if necessary
				if (isInstance)
				{
					// For example, a node named "Phase 3" yields the last token "3" and schedule
					// order 3. "Phase three", or a name with no space, adds no default.
					int finalSpace = name.lastIndexOf(" ");
					if (finalSpace != -1)
					{
						String lastToken = name.substring(finalSpace + 1);
						if (AuroraUtil.isInteger(lastToken))
						{
							// Use the trailing number as schedule order
							slotDefaults.add(new AttributeValue("schedule order", Integer.parseInt(lastToken)));
						}
					}
				}

				Identifier newFlowId = CreationUtilities.createFlow(srah, parentFlow, name, new ArrayList(slotDefaults),
						isInstance);
				// The new flow is stored so that nodes later in the loop can use it as their
				// parent flow.
				nodeToProjectMap.put(node, newFlowId);

				// Update flows of activity
				if (isInstance)
				{
					for (Identifier nodeAct : nodeActivities)
					{
						// Each activity's current flow is read and passed, together with the new
						// flow, to the layer manager.
						Identifier oldFlow = (Identifier) srah.getPropertyValueSingle(nodeAct, "flow");
						layerMgr.sendFlowChange(nodeAct, oldFlow, newFlowId);
					}
				}
			}
		}
	}
}
