/*
 * Supplies a list of routine days and takes the list back after it is edited.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency;

import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;

import java.util.List;

public interface RoutineMaintainer {

	List<CmadRoutineDayInfo> getRoutines();
	void updateRoutines(List<CmadRoutineDayInfo> routines);
}
