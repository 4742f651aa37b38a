package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.conflicts.ConflictViewerDialog;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A way to initiate the conflict viewer dialog
 */
public class ShowConflictAction extends AbstractAction {
	private final SchedulingGuiDataModel _dataModel;
	private final Identifier _id;
	
    /**
     * Instantiates a new show conflicts action
     * @param dataModel 
     * @param id the element whose conflicts are shown
     */
    public ShowConflictAction(SchedulingGuiDataModel dataModel, Identifier id) {
        super("Show Conflicts");
        _dataModel = dataModel;
        _id = id;
    }
    
    
    @Override
	public void actionPerformed(ActionEvent e) {
    	// The dialog instance comes from a static factory keyed on the data model, so repeated
    	// invocations may reuse one dialog.
    	ConflictViewerDialog dlg = ConflictViewerDialog.getInstance(_dataModel);
    	dlg.display(_id);
	}
}
