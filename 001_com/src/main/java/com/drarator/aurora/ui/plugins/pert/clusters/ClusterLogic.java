/*
 * Passes cluster changes from the flexible activity hierarchy to a ClusterListener, adding the
 * cluster's dummy activity and whether the change concerned its first or last real member. It
 * works only when the data model's flow tree is a FlexibleActivityHierarchy. Otherwise it is
 * disabled for good: nothing is registered and setActive has no effect. Events reach the client
 * only while the logic is active, and it starts inactive, so setActive(true) must come first. An
 * activity's cluster is the last node of its layer sequence, and the query helpers resolve members
 * and dummies through the hierarchy.
 */
package com.drarator.aurora.ui.plugins.pert.clusters;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.trees.FlexibleActivityHierarchy;
import com.drarator.aurora.ui.view.hierarchy.LayerDefinitionUi;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;

import java.util.List;

public class ClusterLogic {
	
	private boolean _active;
	private boolean _isDisabled = false;
	
	private ClusterListener _client;
	private SchedulingGuiDataModel _dataModel;
	
	public ClusterLogic(SchedulingGuiDataModel dataModel, ClusterListener client) {
		_dataModel = dataModel;
		_client = client;
		
		// Setting the flag makes the register and unregister calls and setActive return at once,
		// so getFlexibleActivityHierarchy's cast is never reached through them.
		if (!(_dataModel.getFlowTreeData() instanceof FlexibleActivityHierarchy)) {
			_active = false;
			_isDisabled = true;
			return;
		}
		
		addClusterNotification();
	}

	public void addClusterNotification() {
		if (_isDisabled) {
			return;
		}
		
		getFlexibleActivityHierarchy().addClusterListener(this);
	}

	public void removeClusterNotification() {
		if (_isDisabled) {
			return;
		}
		
		getFlexibleActivityHierarchy().removeClusterListener(this);
	}
	
	
	public void activityClusterChanged(ActivityWrapper activity) {
		// Every event handler checks this flag first and drops the event while inactive.
		if (!_active) {return;}
		_client.activityClusterChanged(activity);
	}
	
	public void activityAddedToCluster(ActivityWrapper activity) {
		if (!_active) {return;}
		
		List<UiLayerNodeIdentifier> cluster = getCluster(activity);
		if (cluster == null || cluster.size() == 0) {
			return;
		}
		
		// The last entry of the layer sequence is taken as the activity's own cluster, matching
		// getClusterSiblings and getDummyActivityOfParent.
		UiLayerNodeIdentifier node = cluster.get(cluster.size() - 1);
		ActivityWrapper dummyAct = getDummyActivity(node);
		if (dummyAct == null) {
			return;
		}

		List<ActivityWrapper> allClusterActivities = getActivities(node);
		// E.g. a cluster that held only its dummy now lists [dummy, added], size 2, so the client
		// is told this is the first real member.
		boolean thisActIsFirst = allClusterActivities.size() == 2; //note that the cluster contains the new node + the dummy 
		
		_client.activityAddedToCluster(activity, dummyAct, thisActIsFirst);
	}

	public void activityRemovedFromCluster(ActivityWrapper activity, List<UiLayerNodeIdentifier> oldLayering) {
		if (!_active) {return;}
		
		// The cluster comes from the layering passed in rather than being looked up for the
		// activity; an empty or null layering means the activity was in no cluster.
		if (oldLayering == null || oldLayering.size() == 0) {
			return;
		}
		
		UiLayerNodeIdentifier node = oldLayering.get(oldLayering.size() - 1);
		ActivityWrapper dummyAct = getDummyActivity(node);
		if (dummyAct == null) {
			return;
		}
		
		List<ActivityWrapper> allClusterActivities = getActivities(node);
		boolean thisActWasLast = allClusterActivities.size() == 1; //note that only the dummy is left in the cluster
		
		_client.activityRemovedFromCluster(activity, dummyAct, thisActWasLast);
	}

	public Integer getLayerDefinitionIndexForCluster(ActivityWrapper cluster) {
		// Matches the activity's property value against each layer definition's property name and
		// returns the first matching index, or -1 when none matches.
		String clusterProp = (String)cluster.getPropertyValue("intermediate layer property");
		List<LayerDefinitionUi> layerDefs = getFlexibleActivityHierarchy().getLayerDefinitions();
		for (int ii = 0 ; ii < layerDefs.size() ; ii++) {
			if (clusterProp.equals(layerDefs.get(ii).getLayerDefinition().getPropName())) {
				return ii;
			}
		}
		
		return -1;
	}
	
	
	public List<UiLayerNodeIdentifier> getCluster(ActivityWrapper activity) {
		return getFlexibleActivityHierarchy().getLayerSequence(activity);
	}
	
	
	public UiLayerNodeIdentifier getClusterFromDummy(ActivityWrapper activity) {
		return getFlexibleActivityHierarchy().getNodeForDummy(activity.getId());
	}

	public List<ActivityWrapper> getActivities(UiLayerNodeIdentifier cluster) {
		// Copied into a new list, so callers such as getClusterSiblings can remove entries without
		// changing what the hierarchy holds.
		return Lists.newArrayList(getFlexibleActivityHierarchy().getActivitiesForNode(cluster.getNodeId()));
	}
	

	public ActivityWrapper getDummyActivity(UiLayerNodeIdentifier cluster) {
		return getFlexibleActivityHierarchy().getDummyActivityForNode(cluster);
	}

	public ActivityWrapper getDummyActivityOfParent(ActivityWrapper child) {
		List<UiLayerNodeIdentifier> cluster = getCluster(child);
		// Assumes the child belongs to at least one cluster; an empty sequence makes this index -1
		// and the get fails.
		UiLayerNodeIdentifier uiLayerNodeId = cluster.get(cluster.size() - 1);
		
		return getDummyActivity(uiLayerNodeId);
	}
	

	public List<ActivityWrapper> getClusterSiblings(ActivityWrapper activity) {
		List<ActivityWrapper> siblings = Lists.newArrayList();
		List<UiLayerNodeIdentifier> cluster = getCluster(activity);
		UiLayerNodeIdentifier uiLayerNodeId = cluster.get(cluster.size() - 1); //takes the last cluster node
		
		siblings.addAll(getActivities(uiLayerNodeId));
		
		// Leaves only the other real members: the activity itself and the cluster's dummy are both
		// removed from the copy.
		siblings.remove(activity);
		siblings.remove(getDummyActivity(uiLayerNodeId));
		return siblings;
	}
	
	
	
	
	//GETTERS AND SETTERS
	public void setActive(boolean active) {
		// A disabled instance stays inactive whatever the caller asks for.
		if (_isDisabled) {return;}
		_active = active;
	}
	
	public boolean isActive() {
		return _active;
	}
	
	private FlexibleActivityHierarchy getFlexibleActivityHierarchy() {
		return (FlexibleActivityHierarchy)_dataModel.getFlowTreeData();
	}
	
	
}
