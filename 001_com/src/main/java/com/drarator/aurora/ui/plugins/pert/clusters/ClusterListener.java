package com.drarator.aurora.ui.plugins.pert.clusters;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;

/**
 * Callbacks for activities entering, leaving or moving between clusters; dummy is the cluster's
 * own placeholder activity.
 */
public interface ClusterListener {

	/**At the time of call the activities are already part of the hierarchy
	 */
	public void activityAddedToCluster(ActivityWrapper addedActivity, ActivityWrapper dummy, boolean isFirstActivityInCluster);
	
	
	/**
	 * wasLastActivityInCluster is true when only the dummy remains.
	 */
	public void activityRemovedFromCluster(ActivityWrapper removedActivity, ActivityWrapper dummy, boolean wasLastActivityInCluster);
	
	public void activityClusterChanged(ActivityWrapper movedActivity);
	
}
