/*
 * Contract for assigning priorities in place to a set of critical chain activities.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.prioritizers;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

public interface TaskPrioritizer {

	void prioritize(Iterable<CriticalChainActivity> activities);

}
