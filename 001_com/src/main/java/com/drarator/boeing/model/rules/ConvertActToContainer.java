/*
 * Turns a list of activities named in a trigger message into top-level dummy containers at one
 * layer of the intermediate activity layering. fire reads the activities, the target layer and an
 * optional basis property from the message, and finds that layer's index in the "cluster layers"
 * global. For each activity, getNode builds the layer node it belongs to, and the layer manager's
 * convertToDummy then moves the activity into it. The index does two jobs: it is the new node's
 * layer position, and it points into the activity's existing layer sequence to find the parent.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerNodeIdentifier;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * This rule converts a set of Intermediate Activities into top level (Dummy)
 * containers.
 */
public class ConvertActToContainer extends SchedulingMessageRule {

	/**
	 * Field keys read from the trigger message; TRIGGER_MSG is passed to the superclass
	 * constructor as this rule's trigger.
	 */
	public  static final String TRIGGER_MSG       = "ConvertActToContainerMsg";
	public  static final String TARGET_PARAM      = "target acts";
	public  static final String LAYER             = "layer";
	public  static final String BASIS_PROP_PARAM  = "basis property";

	public ConvertActToContainer() {
		super(TRIGGER_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, final AuroraMessage msg) throws DomainException {
		List<Identifier> activities = (List<Identifier>)msg.getField(TARGET_PARAM);
		LayerDefinition layer = (LayerDefinition)msg.getField(LAYER);
		System.out.println("Received request to convert " + activities + " to " + layer + " containers");
		if (activities == null) {
			return;
		}
		String basisProp = (String)msg.getField(BASIS_PROP_PARAM);
		// Without a basis property, activities are grouped by their "IP Number" value.
		if (basisProp == null) {
			basisProp = "IP Number";
		}
		List<LayerDefinition> currLayers = (List<LayerDefinition>)srah.getGlobal("cluster layers");
		// If no layers are defined, or the requested layer is not in the list, nothing is
		// converted.
		if (currLayers == null || currLayers.size()==0) {
			return;
		}
		// Example: index 2 makes a layer-2 node whose parent is entry 1 of the activity's layer
		// sequence.
		int layerIndex = currLayers.indexOf(layer);
		if (layerIndex == -1) {
			return;
		}
		IntermediateActivityLayerManager layerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
		for (Identifier actId : activities) {
			LayerNodeIdentifier newNode = getNode(srah, layerMgr, layerIndex, layer, actId, basisProp);
			layerMgr.convertToDummy(srah, newNode, actId);
		}
	}
	
	/**
	 * Retrieves the "new node" that an activity will be added to given the selected layer,
	 * layer definition and basis property.
	 * @param srah
	 * @param layerMgr
	 * @param targetDefinitionIndex
	 * @param targetDefinition
	 * @param actId
	 * @param basisProp
	 * @return the node for the activity in the target layer
	 * @throws DomainException
	 */
	protected LayerNodeIdentifier getNode(SchedulingRuleActionHandler srah, IntermediateActivityLayerManager layerMgr, int targetDefinitionIndex, 
												 LayerDefinition targetDefinition, Identifier actId, String basisProp) throws DomainException {
		List<LayerNodeIdentifier> basisPath = layerMgr.getLayerSequence(srah, actId);
		// At index 0 the node has no parent; otherwise basisPath must hold at least
		// targetDefinitionIndex entries, or List.get throws IndexOutOfBoundsException.
		LayerNodeIdentifier parentNode = targetDefinitionIndex == 0 ? null : basisPath.get(targetDefinitionIndex-1);
		// The node is built from the activity's flow, the layer index, its basis-property value
		// and the parent node.
		LayerNodeIdentifier newNode = new LayerNodeIdentifier((Identifier)srah.getPropertyValueSingle(actId, "flow"), 
				 													targetDefinitionIndex, (String)srah.getPropertyValueSingle(actId, basisProp), parentNode);
		return newNode;
	}
}
