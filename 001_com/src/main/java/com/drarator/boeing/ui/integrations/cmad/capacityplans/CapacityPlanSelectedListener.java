package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;

/**
 * Responds to the capacity plan being selected by the user. The data goes through here so that
 * this class can decide whether more information must be retrieved about the capacity plan
 * before its details can be shown.
 */
public class CapacityPlanSelectedListener {
	public CapacityPlanSelectedListener(CmadCapPlanImportMessageManager messenger,
			                            CmadCapPlanImportDefinitionPanel      panel)
	{
		_messenger       = messenger;
		_definitionPanel = panel;
	}

	/**
	 * Decides what to do when the user selects a new capacity plan for the provided resource type.
	 */
	protected void capacityPlanSelectionChanged(ResourceCapPlanCore selectedPlan)
	{
		// A null selection is ignored, so clearing the selection leaves whatever the panel
		// currently shows.
		if(selectedPlan == null)
			return;

		// A plan without detail must be fetched from CMAD first; the panel is only asked to show
		// plans whose detail is already loaded.
		if(selectedPlan.getCapacityPlanDetail() == null)
		{
			System.out.println("Querying CMAD for details");
			_messenger.requestCapacityPlanDetailsFromCmad(selectedPlan);
		}
		else
		{
			System.out.println("Changing display to show plan details");
			_definitionPanel.showCapacityPlanDetails(selectedPlan);
		}
	}

	protected CmadCapPlanImportMessageManager _messenger;
	protected CmadCapPlanImportDefinitionPanel _definitionPanel;
}
