/*
 * Reconnects an ergonomic assignment page with its plot logic and its groups once it has been
 * restored. The page is cast to ErgonomicAssignmentPage, and the page is then handed back to each
 * ErgonomicAssignmentGroup and to the cross-reference group when that group implements
 * CrossRefAssignmentGroup. A null page does nothing.
 */
package com.drarator.boeing.ui.plugins.abstractergo.logic;

import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

public class CrossRefUtilities {
	public static void restoreCrossRefs(AssignmentPage page, SpatialPlotLogic plotLogic) {
		if (page != null) {
			ErgonomicAssignmentPage ergoPage = (ErgonomicAssignmentPage) page;
			ergoPage.setPlotLogic(plotLogic);
			for (AssignmentGroup group : ergoPage.getGroups()) {
				if (group instanceof ErgonomicAssignmentGroup) {
					ErgonomicAssignmentGroup ergoGroup = (ErgonomicAssignmentGroup) group;
					ergoGroup.setPage(ergoPage);
				}
			}
			AssignmentGroup xrefGroup = ergoPage.getCrossReferenceGroup();
			if (xrefGroup != null && xrefGroup instanceof CrossRefAssignmentGroup) {
				((CrossRefAssignmentGroup) xrefGroup).setPage(ergoPage);
			}
		}
	}
}
