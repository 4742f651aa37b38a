package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.DataModelListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;

import javax.swing.SwingUtilities;

/**
 * Adds flow and activity tracking on top of the base data model listener when the plot is in an
 * edit tab.
 */
public class PertDataModelListener extends DataModelListener
{
	// Constructor

	public PertDataModelListener(SchedulingGuiDataModel dataModel, PertPlotLogic logic, boolean inEditTab)
	{
		// The third argument is always false for a pert plot.
		super(dataModel, logic, false, inEditTab);
	}


	// Public methods

	public PertPlotLogic getLogic()
	{
		return (PertPlotLogic)_logic;
	}

	/**
	 * The base handling always runs first; the extra work below only happens in an edit tab.
	 */
	@Override
	public void changedState(final DataChangeEvent ev)
	{
		super.changedState(ev);

		if(_inEditTab) {
			//-------------- If the current flow or activity changes, update this plot --------------

			SwingUtilities.invokeLater(new Runnable() {
				// Runs on the Swing event thread, because it updates the plot logic.
				@Override
				public void run() {
					// Update the current flows only if the plot 'follows' the tree selection
					if(getLogic().getCurrentFlowFollowsTreeSelection()) {
						// for a flow change
						if("CurrentFlow".equals(ev.getPropertyName())) {
							// The current flows are passed on as unique names.
							getLogic().setCurrentFlows(Iterables.transform(_dataModel.getCurrentFlows(), GuiModelElementWrapper.GetUniqueName()));
						}
						// for an activity change
						else if("CurrentActivity".equals(ev.getPropertyName())) {
							getLogic().setCurrentActivities(_dataModel.getCurrentActivities());
						}
					}
				}
			});
		}
	}
}
