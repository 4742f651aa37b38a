/*
 * Records manual changes to a scheduled item: an optional manual start and end, an ordered list of
 * resource assignment edits, and a direct-edit flag. datesHaveChanged and
 * assignmentEditsHaveChanged compare against an earlier instance, such as a clone taken before
 * editing, and a null earlier instance counts as having nothing set. addAssignmentEdit keeps the
 * list short by dropping an existing edit whose target is the new edit's original assignment for
 * the same _roeId. getPrettyString resolves edit targets through the GUI data model, so it depends
 * on that model being available.
 */
package com.drarator.aurora.model.elements.properties;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class ManualSchedEdits implements Externalizable, Cloneable {
	private static final long serialVersionUID = -6252609979512826816L;
	
	protected ShaiCalendar _manualStartDate;
	protected ShaiCalendar _manualEndDate;
	/**
	 * setAssignmentEdits stores the caller's list itself, so later changes the caller makes to it
	 * show up here.
	 */
	protected List<ResourceAssignmentEdit> _assignmentEdits = 
			new ArrayList<ResourceAssignmentEdit>();
	/**
	 * Defaults to true, and stays true when a stream lacks the flag, because readExternal runs on
	 * an instance built by the no-arg constructor.
	 */
	protected boolean _directEdit = true;
	
	
	@Override
	public ManualSchedEdits clone() {
	    ManualSchedEdits copy = new ManualSchedEdits();
	    // The copy gets its own assignment list, so adding an edit to it leaves this list alone;
	    // the calendars and the edit objects themselves are shared.
	    copyInto(copy);
	    return copy;
	}
	
	protected void copyInto(ManualSchedEdits copy) {
	    copy._manualStartDate = this._manualStartDate;
	    copy._manualEndDate = this._manualEndDate;
	    copy._assignmentEdits = _assignmentEdits == null ? null 
	            : new ArrayList<ResourceAssignmentEdit>(this._assignmentEdits);
	    copy._directEdit = _directEdit;
	}
	
	
	public boolean isDirectEdit() {
        return _directEdit;
    }
    public void setDirectEdit(boolean directEdit) {
        _directEdit = directEdit;
    }
    
    
    public ShaiCalendar getManualStartDate() {
    	return _manualStartDate;
    }
    public void setManualStartDate(ShaiCalendar manualStartDate) {
    	_manualStartDate = manualStartDate;
    }
    
    
    public ShaiCalendar getManualEndDate() {
    	return _manualEndDate;
    }
    public void setManualEndDate(ShaiCalendar manualEndDate) {
    	_manualEndDate = manualEndDate;
    }
    
    
    public List<ResourceAssignmentEdit> getAssignmentEdits() {
    	return _assignmentEdits;
    }
    public void setAssignmentEdits(List<ResourceAssignmentEdit> assignmentEdits) {
    	_assignmentEdits = assignmentEdits;
    }
    
    
    
    /**
     * With no earlier instance, any set date counts as a change. Otherwise each date is compared
     * null-safely, so an end moving from null to a value, with the start unchanged, returns true.
     */
    public boolean datesHaveChanged(ManualSchedEdits prevEdits) {
    	if (prevEdits == null) {
    		if (_manualStartDate == null && _manualEndDate == null) return false;
    		else return true;
    	}
    	if (prevEdits == null) {
    		if (_manualStartDate == null && _manualEndDate == null) return false;
    		else return true;
    	}
    	boolean datesChanged = (
				! Objects.equal(_manualStartDate, prevEdits._manualStartDate) 
			||	! Objects.equal(_manualEndDate, prevEdits._manualEndDate));
    	return datesChanged;
    }
    
    
    
    /**
     * Order-sensitive, using ResourceAssignmentEdit.equals on all four fields: [A, B] against [B,
     * A] reports a change even though the contents match.
     */
    public boolean assignmentEditsHaveChanged(ManualSchedEdits prevEdits) {
    	if (prevEdits == null) {
    		if (_assignmentEdits.size() > 0) return true;
    		else return false;
    	}
    	
    	if (_assignmentEdits.size() != prevEdits._assignmentEdits.size()) {
    		return true;
    	}
    	
    	for (int ii = 0; ii < _assignmentEdits.size(); ii++) {
    		if (! _assignmentEdits.get(ii).equals(prevEdits._assignmentEdits.get(ii)))
    			return true;
    	}
    	
    	return false;
    }
    
    
    
    
    /**
     * Adds the given edit.  In the event that there is already an edit for the same
     * Resource Occurrence Element or Resource Requirement which had targeted the same 
     * original assignment, this new edit will replace the existing edit. (The original
     * assignment is defined as the assignment targeted by the first edit that
     * affected the assignment to the given ROE or RR). 
     */
    public void addAssignmentEdit(ResourceAssignmentEdit edit) {
    	// Example: an existing edit with _roeId R, original A and target B; a new edit for R whose
    	// original is B removes it, so only the newer edit, with original B, remains. Only the
    	// first match is removed.
    	ResourceAssignmentEdit replacementTarget = getAssignmentReplacementTarget(edit);
    	if (replacementTarget != null)
    		_assignmentEdits.remove(replacementTarget);
		// The new edit always goes to the end, so replacing an edit also moves it, which
		// assignmentEditsHaveChanged sees as a change against an earlier list.
		_assignmentEdits.add(edit);    	
    }
    protected ResourceAssignmentEdit getAssignmentReplacementTarget(ResourceAssignmentEdit edit) {
    	if (_assignmentEdits == null) return null;
    	
    	ResourceAssignmentEdit replacementTarget = null;
    	for (ResourceAssignmentEdit existingEdit : _assignmentEdits) {
    		if (Objects.equal(existingEdit._roeId, edit._roeId)
    				&& Objects.equal(edit._origAssignment, existingEdit._targetAssignment)) {
    			replacementTarget = existingEdit;
    			break;
    		}
    	}
    	return replacementTarget;
    }
    
    
    
    
  //---------- 1) Serialization ----------//
    
    public void writeExternal(ObjectOutput out) throws IOException {
        // Order must match readExternal, with the flag written last so its absence in a stream can
        // be tolerated on read.
        out.writeObject(_manualStartDate);
        out.writeObject(_manualEndDate);
        out.writeObject(_assignmentEdits);
        out.writeBoolean(_directEdit);
    }
    
    
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	 _manualStartDate = (ShaiCalendar) in.readObject();
    	 _manualEndDate = (ShaiCalendar) in.readObject();
    	 _assignmentEdits = (List<ResourceAssignmentEdit>) in.readObject();
    	 // older streams may not contain the direct-edit flag
    	 try {
    	     _directEdit = in.readBoolean();
    	 } catch (Exception e) {
    	     
    	 }
    }
    
    
    @Override
    public String toString() {
        // Missing dates print as "null"; the edits appear through the list's toString, which uses
        // each edit's toString.
        return new StringBuilder("ManualSchedEdits start=")
            .append(_manualStartDate == null ? "null" : _manualStartDate.standardFormat())
            .append(", ")
            .append(_manualEndDate == null ? "null" : _manualEndDate.standardFormat())
            .append(", assignment edits = ")
            .append(_assignmentEdits)
            .toString();
    }
    
    
    
    
    /**
     * One line per set date and one per assignment edit, and an empty string when nothing is set;
     * targets not found in the GUI data model are listed as "unknown".
     */
    public String getPrettyString() {
        StringBuilder description = new StringBuilder();
        ShaiCalendar manualStart = getManualStartDate();
        ShaiCalendar manualEnd = getManualEndDate();
        
        if (manualStart != null) 
            description.append("Manual start = " 
                    + manualStart.standardFormat() + "\n");
        if (manualEnd != null) 
            description.append("Manual end = " + manualEnd.standardFormat() 
                    + "\n");
        
        List<ResourceAssignmentEdit> assignmentEdits = getAssignmentEdits();
        if (assignmentEdits != null && assignmentEdits.size() > 0) {
            description.append("Manual assignments:\n");
            for (ResourceAssignmentEdit assnEdit : assignmentEdits) {
                Identifier target = assnEdit.getTargetAssignment();
                GuiModelElementWrapper targetEl = GuiFacade.getGuiDataModel()
                        .getElement(target);
                if (targetEl == null)
                    description.append("\tunknown\n");
                else
                    description.append("\t" + targetEl.getDescriptiveName() + "\n");
            }
        }
        return description.toString();
    }
}
