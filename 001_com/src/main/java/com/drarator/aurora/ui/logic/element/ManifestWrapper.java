/*
 * Wraps a Manifest model element for the GUI, exposing its flows and milestones as identifiers and
 * supplying its edit message, default slot names and mouse behaviour. It also acts as a
 * data-change listener. Every event it receives becomes a generic change notification from its own
 * handler, so subscribers to this manifest are told whenever anything it listens to changes.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Manifest;
import com.drarator.aurora.model.elements.properties.ManifestProperties;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.MouseEvent;
import java.util.List;

public class ManifestWrapper extends SchedulableWrapper implements ManifestProperties, DataChangeListener {
	
    public static final String[] defaultSlotNames = new String[] {
        "name", "description" };

    public static final String[] ignoreSlotNames = new String[] {
        };

	public ManifestWrapper(Identifier unique, PropertyMap properties, DisplayedButtonManager buttonMgr) {
		this(new Manifest(unique,properties), buttonMgr);
	}

	public ManifestWrapper(Manifest m, DisplayedButtonManager buttonMgr) {
		super(m,buttonMgr);
	}

	public Manifest getModelElement() {
		return (Manifest)_modelElement;
	}

	public Identifier[] getFlows() {
		List<Identifier> flows = getModelElement().getFlows();
		// A missing flow list gives an empty array, never null. Otherwise the list is copied
		// element by element into a new array, so writes to that array do not reach the model's
		// list.
		if (flows==null) return new Identifier[0];
		else {
			int size = flows.size();
			Identifier[] ret = new Identifier[size];
			for (int i=0;i<size;i++)
				ret[i] = flows.get(i);
			return ret;
		}
	}

	public List<Identifier> getMilestones() {
		return getModelElement().getMilestones();
	}

	public String getSlotAddedMessage() {
		return null;
	}

	public String getSlotRemovedMessage() {
		return null;
	}

	public String getEditMessage() {
		return "GuiEditManifest";
	}

	public boolean doubleClick(SchedulingGuiDataModel dataModel, MouseEvent me) {
		return false;
	}

	public boolean rightClick(SchedulingGuiDataModel dataModel, MouseEvent me) {
		return false;
	}

	public String[] getDefaultSlotNames(String modifier) {
		String[] slotNames = super.getDefaultSlotNames(modifier);
		// Falls back to name and description only when the inherited lookup finds no list for this
		// lookup type and modifier.
		if (slotNames==null) return defaultSlotNames;
		else return slotNames;
	}

	public String[] getIgnoreSlotNames() {
		return ignoreSlotNames;
	}

	public void changedState(DataChangeEvent dce) {
		// The event's details are dropped, so listeners only learn that this element changed.
		getChangeHandler().dataChanged(null, null);
	}
}
