/*
 * Wraps a Milestone model element for the GUI with no dynamic buttons and a fixed set of default
 * slots. A double click opens the milestone edit dialog. Like ManifestWrapper, it relays any data
 * change it hears as a detail-free change of its own.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Milestone;
import com.drarator.aurora.model.elements.properties.MilestoneProperties;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.EditDialog;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class MilestoneWrapper extends SchedulableWrapper implements MilestoneProperties, DataChangeListener {
	
    public static final String[] defaultSlotNames = new String[] {
        "name", "description", "comment", "before comment", "after comment", "start date", "end date"};

    public static final String[] ignoreSlotNames = new String[] {
        };

	public MilestoneWrapper(Identifier unique, PropertyMap properties) {
		this(new Milestone(unique,properties));
	}

	public MilestoneWrapper(Milestone ms) {
		super(ms,null); //no "buttons" for this type
	}

	public Milestone getModelElement() {
		return (Milestone)_modelElement;
	}

	public String getSlotAddedMessage() {
		return null;
	}

	public String getSlotRemovedMessage() {
		return null;
	}
	
	public String getEditMessage() {
		return "GuiEditMilestone";
	}

    /**
     * This overload takes a minimum user level but does not consult it. The event source is cast
     * to a Component to anchor the dialog, and returning true reports the click as handled.
     */
    public boolean doubleClick(SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, MouseEvent me) {
        EditDialog.showEditDialog((Component)me.getSource(),dataModel,this,"Milestone");
        return true;
    }

	 public boolean rightClick(SchedulingGuiDataModel dataModel, MouseEvent me) {
		return false;
	}

    public Double getVerticalOffset() {
		return getModelElement().getVerticalOffset();
	}

	public String[] getDefaultSlotNames(String modifier) {
		// Ignores the modifier and the property manager, unlike the inherited lookup, so every
		// milestone shows the same seven slots.
		return defaultSlotNames;
	}

	public String[] getIgnoreSlotNames() {
		return ignoreSlotNames;
	}

	public void changedState(DataChangeEvent dce) {
		getChangeHandler().dataChanged(null, null);
	}

	public Identifier getOwner() {
		return getModelElement().getOwner();
	}
}
