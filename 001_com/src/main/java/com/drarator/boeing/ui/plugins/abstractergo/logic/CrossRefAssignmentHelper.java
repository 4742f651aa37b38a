/*
 * Tells whether an element uses cross-reference resources, and rescales its resource assignments
 * by them. calculateCrossRefFactor stores the element and page that translateResourceAssignment
 * later reads, so it must run first for the same element.
 */
package com.drarator.boeing.ui.plugins.abstractergo.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

import java.util.List;

public class CrossRefAssignmentHelper {

	GuiModelElementWrapper _client;
	ErgonomicAssignmentPage _page;

	/**
	 * Returns true when any "resource assignments" entry belongs to the cross-reference group and
	 * has a quantity above zero. The fields are stored even when isInPage is false.
	 */
	public boolean calculateCrossRefFactor(GuiModelElementWrapper el, ErgonomicAssignmentPage page,
			boolean isInPage) {
		_client = el;
		_page = page;
		if (!isInPage) {
			return false;
		}
		if (page != null) {
			AssignmentGroup crossRefGroup = page.getCrossReferenceGroup();
			@SuppressWarnings("unchecked")
			List<ResourceAssignment> assns = (List<ResourceAssignment>) el
					.getPropertyValue("resource assignments");
			for (ResourceAssignment assn : assns) {
				if (crossRefGroup.containsId(assn.getResourceId())) {
					if (assn.getQuantity() > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public ResourceAssignment translateResourceAssignment(ResourceAssignment orig) {
		if (_page == null) {
			return orig;
		}
		// Sums the quantities of the cross-reference assignments whose dates equal orig's.
		double blockXrefQuant = 0.0;
		AssignmentGroup crossRefGroup = _page.getCrossReferenceGroup();
		@SuppressWarnings("unchecked")
		List<ResourceAssignment> assns = (List<ResourceAssignment>) _client
				.getPropertyValue("resource assignments");
		for (ResourceAssignment assn : assns) {
			if (assn.equalDates(orig)) {
				if (crossRefGroup.containsId(assn.getResourceId())) {
					blockXrefQuant += assn.getQuantity();
				}
			}
		}
		double quantGradedByXref = blockXrefQuant * orig.getQuantity();
		double finQuant = quantGradedByXref;
		// Scales the result by the block's share of the scheduled hours. A summed 2.0 times
		// quantity 3 gives 6, and a 5-hour block of a 10-hour schedule halves that to 3. Without a
		// duration, the 6 is kept.
		Double durationHours = (Double) _client.getPropertyValue("scheduled duration");
		if (durationHours != null) {
			double durationMillis = durationHours * 60 * 60 * 1000;
			double currBlockMillis = orig.getEndDate().getMilliDifference(orig.getStartDate());
			double ratio = (currBlockMillis / durationMillis);
			finQuant = quantGradedByXref * (ratio);
		}
		// The quantity is set on a new assignment built from orig, not on orig itself.
		ResourceAssignment translated = new ResourceAssignment(orig);
		translated.setQuantity(finQuant);
		return translated;
	}

}
