/*
 * Declares the hook that gives a cross-reference group its ergonomic page.
 */
package com.drarator.boeing.ui.plugins.abstractergo.logic;

import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

public interface CrossRefAssignmentGroup {
	void setPage(ErgonomicAssignmentPage page);

}
