package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.dynamicslots.ActivitySelectorWidget;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class SegmentSelectorWidget extends ActivitySelectorWidget {
    // EFFECTS: AS super, unless the job has a primary job: then pops up dialog saying
    // segments cannot be set
    @Override protected void showSelectionDialog() {
        // A job that has a primary cannot take segments, so the selection dialog is blocked here.
        if(_element.getPropertyValue("primary job") != null) {
            String message = "This job has a primary job assigned to it, so it cannot itself have segments.\n"
                    + "If you wish to assign one or more segments to this job, please clear the primary job assignment.";
            JOptionPane.showMessageDialog(getParent(), message, "Cannot Set Segments", JOptionPane.WARNING_MESSAGE);
            
            return;
        }
        
        // otherwise -- proceed w/ super
        super.showSelectionDialog();
    }
    
    // EFFECTS: AS super, ALSO pops up confirmation dialog saying parent jobs will be overwritten 
    // (if existing primary exists) AND/OR their existing segments will be erased
    @Override public void tryValueChanged() {
        // search for primary jobs
        if(_activityIdList != null && (_oldValue == null || _activityIdList.size() > ((List<Identifier>) _oldValue).size())) {
            // double-check on dupes
            if(_oldValue != null) {
                Set<Identifier> s1 = new HashSet<Identifier>((List<Identifier>) _oldValue);
                s1.retainAll(_activityIdList);
                
                // If every selected id was already present, nothing new was added and this returns
                // without calling super, so no change is committed.
                if(s1.size() == _activityIdList.size()) { return; } // all values exist already in _oldValue: return
            }
            
            // otherwise, search all elements for inclusion
            List<Identifier> toRemove = new ArrayList<Identifier>();
            for(Identifier id: _activityIdList) {
                ActivityWrapper act = _dataModel.getActivity(id);
                // Ids with no matching activity pass through unchecked and stay in the list.
                if(act == null) { continue; }
                
                Identifier currPrimary = (Identifier) act.getPropertyValue("primary job");
                if(currPrimary == null || currPrimary.equals(_element.getUniqueName())) {
                    // success: continue loop
                }
                else {
                    // search for existing primary
                    ActivityWrapper existingPrimary = _dataModel.getActivity(currPrimary);
                    if(existingPrimary == null) {
                        // success: continue loop
                    }
                    else {
                        String message = GuiFacade.getTerminologyManager().getDisplayName(act) + " already has a primary specified ("
                                + GuiFacade.getTerminologyManager().getDisplayName(existingPrimary) + ").\n"
                                + "If you proceed, that primary will be replaced by " 
                                + GuiFacade.getTerminologyManager().getDisplayName(_element) + ".\n"
                                + "Do you want to proceed?";
                        
                        int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), message, "Primary Overwrite Warning", JOptionPane.OK_CANCEL_OPTION);
                        if(result == JOptionPane.CANCEL_OPTION) { // means "revert"
                            // A cancel on either prompt adds the id to toRemove, and an id may be
                            // added twice. removeAll drops every copy anyway.
                            toRemove.add(id);
                        }
                    }
                }
                
                // check for existing segments as well
                List<Identifier> currSeg = (List<Identifier>) act.getPropertyValue("job segments");
                // The segment prompt runs even when the primary prompt above was cancelled for the
                // same activity.
                if(currSeg != null && currSeg.size() > 0) {
                    // display message OR continue
                    String segments = getSegmentListing(currSeg);
                    // This prompts only when at least one listed segment resolves to an existing
                    // activity.
                    if(segments.length() > 0) {
                        String message = GuiFacade.getTerminologyManager().getDisplayName(act) + " has segments specified (" + segments + ").\n"
                                + "If you proceed, those segments will be removed, their primary values cleared,\n"
                                + "and " + GuiFacade.getTerminologyManager().getDisplayName(act) + "'s primary will be set to " 
                                + GuiFacade.getTerminologyManager().getDisplayName(_element) + ".\n"
                                + "Do you want to proceed?";
                        
                        int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), message, "Primary Overwrite Warning", JOptionPane.OK_CANCEL_OPTION);
                        if(result == JOptionPane.CANCEL_OPTION) { // means "revert"
                            toRemove.add(id);
                        }
                    }
                }
            }
            
            // remove selected elements
            _activityIdList.removeAll(toRemove);
        }
        
        // continue as normal
        super.tryValueChanged();
    }
    
    
    /**
     * MODIFIES: nothing
     * EFFECTS: returns display names of the segments that refer to existing activities,
     * separated by ', '
     */
    public static String getSegmentListing(List<Identifier> segments) {
        // Segments with no matching activity are skipped, and no separator is added for them, so
        // for [a, missing, b] the result is "A, B".
        StringBuilder builder = new StringBuilder();
        {
            boolean isFirst = true;
            
            for(Identifier seg : segments) {
                ActivityWrapper segAct = GuiFacade.getGuiDataModel().getActivity(seg);
                if(segAct == null) { continue; }
                
                if(isFirst) { isFirst = false; }
                else { builder.append(", "); }
                builder.append(GuiFacade.getTerminologyManager().getDisplayName(segAct));
            }
        }
        
        return builder.toString();
    }
}
