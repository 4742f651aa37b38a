package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.actions.customflowcopy.ActivitySubsetSelector;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to show a dialog where the user can select the activities
 * to be included within the new flow copy.
 */
public class CreateCustomFlowCopyAction extends AbstractAction {
    
    private static final long serialVersionUID = 1L;
    private ActivitySubsetSelector _activitySubsetSelector;


    /**
     * Constructor.
     */
    public CreateCustomFlowCopyAction(
    		SchedulingGuiDataModel dataModel,
    		FlowWrapper flow) {
        super(String.format("Create Custom %s Copy",
                GuiFacade.getTerminologyManager().getTranslatedTypeName("flow", false)));
        // The selector is built when the action is built, not when it is selected.
        _activitySubsetSelector = new ActivitySubsetSelector(dataModel, flow);
    }

    
    /**
     * Shows the activity subset selection dialog.
     */
	@Override
	public void actionPerformed(ActionEvent e) {
        // Each selection shows the same selector instance again.
        _activitySubsetSelector.showSelectedActAnalyzer();
	}
	
}
