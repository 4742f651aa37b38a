package com.drarator.aurora.ui.view.trees;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.model.rules.UpdateFlexHier;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi;

import java.util.List;

/**
 * Edits the container hierarchy of the model (the "cluster layers") and sends the edited layer
 * definitions to the model, which regroups the activities.
 */
public class FlexHierEditUi extends LayerDefinitionEditUi
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts from the model's current "cluster layers".
	 */
	public FlexHierEditUi(SchedulingGuiDataModel dataModel)
	{
		// Unchecked cast of the global. If it is missing or of another type, the failure shows up
		// where the superclass uses the list, not here.
		super(dataModel, (List<IntermediateActivityLayerManager.LayerDefinition>)dataModel.getGlobal("cluster layers"));
	}

	@Override
	protected void sendFlexHierUpdate(List<IntermediateActivityLayerManager.LayerDefinition> layerDefinitions)
	{
		// The model does the regrouping when it handles this message; this editor only sends the
		// edited definitions.
		AuroraMessage msg = new AuroraMessage(UpdateFlexHier.TRIGGER_MSG);
		msg.setField(UpdateFlexHier.LAYER_PARAM, layerDefinitions);
		GuiFacade.getDispatcher().sendMessage(msg);
	}
}
