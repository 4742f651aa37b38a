package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.RoleManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to cancel a "create constraint" action that is currently in
 * progress.
 */
@SuppressWarnings("serial")
public class CancelConstraintAction extends AbstractAction {
    
    /**
     * Default constructor.
     */
    public CancelConstraintAction() {
        super("Cancel Constraint");
        // The action starts disabled unless a constraint start has already been recorded, since
        // there is nothing to cancel otherwise.
        if (CreateConstraintAction._startElements == null) {
            RoleManager.getInstance().setConditionallyEnabled(this,
                false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Clearing the shared start set returns later CreateConstraintAction instances to the
        // "start" state.
        CreateConstraintAction._startElements = null;
    }

}
