package com.drarator.boeing.ui.view.dynamicslots;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.dynamicslots.SingletonActivitySelectorWidget;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

import javax.swing.JOptionPane;

public class PrimaryActivitySelectorWidget extends SingletonActivitySelectorWidget {
    // EFFECTS: AS super, unless the job has segments: then pops up dialog saying segments must be cleared first
    @Override protected void queryUserForActivity() {
        // A job that has segments cannot take a primary, so the selection dialog is blocked here.
        List<Identifier> segments = (List<Identifier>) _element.getPropertyValue("job segments");
        if(segments != null && segments.size() > 0) {
            String message = "This job has " + ((segments.size() == 1) ? "a segment" : "segments") + " assigned to it, "
                    + "so it cannot itself have a primary job.\nIf you wish to assign a primary job to this job,"
                    + " please clear the segments first.";
            
            JOptionPane.showMessageDialog(getParent(), message, "Cannot Set Primary", JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // otherwise -- no segments: proceed w/ super
        super.queryUserForActivity();
    }
    
    // EFFECTS: AS super, ALSO sets _id to old val if the selected activity already has
    // another primary and the user cancels
    @Override public void tryValueChanged() {
        ActivityWrapper act = (_id == null) ? null : _dataModel.getActivity(_id);
        
        // prevent set if already a segment
        if(act != null && !Objects.equal(_id, _oldValue)) {
            Identifier currPrimary = (Identifier) act.getPropertyValue("primary job");
            // A primary that is already this element causes no conflict.
            if(currPrimary == null || currPrimary.equals(_element.getUniqueName())) {
                // no conflicting primary
            }
            else {
                // search for existing primary
                ActivityWrapper existingPrimary = _dataModel.getActivity(currPrimary);
                // A primary identifier that matches no activity is treated as no conflict.
                if(existingPrimary == null) {
                    // success: continue
                }
                else {
                    String message = GuiFacade.getTerminologyManager().getDisplayName(act) + " has a primary specified ("
                            + GuiFacade.getTerminologyManager().getDisplayName(existingPrimary) + ").\n"
                            + "If you proceed, that primary will be cleared, and " 
                            + GuiFacade.getTerminologyManager().getDisplayName(_element) + " will be added as a segment.\n"
                            + "Do you want to proceed?";
                    
                    int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), message, "Primary Clearing Warning", JOptionPane.OK_CANCEL_OPTION);
                    // Closing the dialog is not CANCEL_OPTION, so only an explicit cancel reverts
                    // and a closed dialog proceeds.
                    if(result == JOptionPane.CANCEL_OPTION) { // means "revert"
                        // After reverting, super.tryValueChanged still runs, but with the old id.
                        _id = (Identifier) _oldValue;
                    }
                }
            }
        }
        
        // continue as normal
        super.tryValueChanged();
    }
}
