/*
 * Handles GuiCreateLayerNode by passing the message's "new node" layer-node identifier to the
 * shared intermediate activity layer manager, which creates a dummy activity for it.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

public class CreateLayerNode extends SchedulingMessageRule {
	public static final String TRIGGER_MSG = "GuiCreateLayerNode";
	public static final String NEW_NODE_PARAM = "new node";
	protected IntermediateActivityLayerManager _layerMgr;

	public CreateLayerNode() {
		super(TRIGGER_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		// The manager is fetched on the first fire and kept in _layerMgr for later calls.
		if (_layerMgr == null)
			_layerMgr = IntermediateActivityLayerManager
					.getIntermediateActivityLayerManager();
		IntermediateActivityLayerManager.LayerNodeIdentifier newNodeId = (IntermediateActivityLayerManager.LayerNodeIdentifier) msg
				.getField(NEW_NODE_PARAM);
		_layerMgr.createDummyActivity(srah, newNodeId);
	}
}
