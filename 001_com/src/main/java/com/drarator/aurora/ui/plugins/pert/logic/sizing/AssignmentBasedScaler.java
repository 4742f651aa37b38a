/*
 * Sizes a PERT plot entity by the total resource quantity assigned to its activity. When a
 * resource type is set, only resources whose "resource type" property equals it are counted. Each
 * resource is counted once per activity, and the sum is clamped to the range 0.5 to 10. The type
 * string is the only state; it is streamed through Externalizable and carried over by makeCopy.
 */
package com.drarator.aurora.ui.plugins.pert.logic.sizing;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssignmentBasedScaler implements EntityScaler {

	/**
	 * Resource type to match; null means every resource found in the data model counts.
	 */
	protected String _rsrcType;

	public AssignmentBasedScaler() {
		/** for externalizable */
	}

	public AssignmentBasedScaler(String rsrcType) {
		_rsrcType = rsrcType;
	}
	
	@Override
	public double getScaleFactor(PertPlotEntity entity) {
		double scaleFactor = 1;
		
		double quantRequired = 0;
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		// The cast requires the entity to wrap an activity; any other element kind throws
		// ClassCastException here.
		List<ResourceAssignment> assignments = ((ActivityWrapper)entity.getGuiModelElement()).getResourceAssignments();
		Set<Identifier> registeredRsrcs = new HashSet<Identifier>();
		
		for (ResourceAssignment assignment : assignments) {
			Identifier resource = assignment.getResourceId();
			if (registeredRsrcs.contains(resource)) {
				// in case the activity has multiple assignments of the same resource, just ignore the extras
				continue ;
			}
			registeredRsrcs.add(resource);
			ResourceWrapper rsrc = dataModel.getResource(resource);
			// Resources that the data model cannot resolve are skipped and add nothing.
			if (rsrc != null &&
					(_rsrcType == null || _rsrcType.equals(rsrc.getPropertyValue("resource type"))) ) {
				quantRequired += assignment.getQuantity();
			}
		}
		
		// Example: a total of 0.25 becomes 0.5, 3 stays 3 and 12 becomes 10; an activity with no
		// counted assignments sums to 0 and gets 0.5.
		if (quantRequired < .5) {
			scaleFactor = .5;
		} else if (quantRequired > 10) {
			scaleFactor = 10;
		} else {
			scaleFactor = quantRequired;
		}
		
		return scaleFactor;
	}
	
	public String getResourceType() {
		return _rsrcType;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_rsrcType);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Reads the single possibly-null String that writeExternal wrote.
		_rsrcType = (String)in.readObject();
	}

	@Override
	public EntityScaler makeCopy() {
		return new AssignmentBasedScaler(_rsrcType);
	}

}
