package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.trees.AbstractTreePanelData;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used by the spatial plots to know when resources or resource
 * sets change, since they need to do something about it.
 */
public class RequirementChangeListener implements DataChangeListener {
	protected SchedulingGuiDataModel _dataModel;

	/**
	 * This class listens for changes in the resources an activity requires.
	 * 
	 */
	protected class ActivityRequirementChangeListener implements DataChangeListener {
		/*
		 * For now, we just do grunt work, and tell the central object which
		 * activity isn't up to date
		 */
		public void changedState(DataChangeEvent change) {
			String propName = change.getPropertyName();
			if ("resource".equals(propName) || 
					"resource requirement".equals(propName) ||
					"resource assignments".equals(propName)) {
				Object source = change.getSource();
				// The instanceof test already rejects null, so the source != null check adds
				// nothing.
				if (source != null && source instanceof ModelElementChangeHandler)
					noteUpdatedActivity(((ModelElementChangeHandler) source)
							.getClient().getId());
			}
		}
	}

	/**
	 * This class listens for changes in resource sets. Ultimately it's the
	 * activities that need to be notified, so we take the resource set, iterate
	 * over all its "required_by" properties, and add the corresponding
	 * activities to the queue.
	 * 
	 */
	protected class ResourceSetChangeListener implements DataChangeListener {
		/*
		 * Call noteUpdatedActivities(id) on the central object. 
		 * For now, ignore any properties other than the
		 * addition of a resource. (If the old value is null, we react too.)
		 */
		public void changedState(DataChangeEvent change) {
			String propName = change.getPropertyName();
			if ("resources".equals(propName)) {
				List<Identifier> oldVal = (List<Identifier>) change.getOldValue();
				List<Identifier> newVal = (List<Identifier>) change.getNewValue();
				// A null old list counts as an addition; equal or smaller sizes, including
				// removals, are ignored.
				boolean resourceAdded = oldVal == null
						|| (oldVal != null && newVal != null && newVal.size() > oldVal.size());
				if (resourceAdded) {
					Object source = change.getSource();
					if (source != null
							&& source instanceof ModelElementChangeHandler)
						noteUpdatedActivities(((ModelElementChangeHandler) source)
								.getClient().getId());
				}
			}
		}
	}

	/*
	 * The plots that ask this object for updated activities.
	 */
	protected Set<SpatialPlotLogic> _clients = new HashSet<SpatialPlotLogic>();
	/**
	 * One shared listener instance serves all activities, so the change source identifies which
	 * activity changed.
	 */
	protected ActivityRequirementChangeListener _activityListener = new ActivityRequirementChangeListener();
	protected ResourceSetChangeListener _rsrcSetListener = new ResourceSetChangeListener();
	protected Set<Identifier> _updatedActivities = new HashSet<Identifier>();
	protected Set<Identifier> _cachedUpdatedActivities;
	protected Set<SpatialPlotLogic> _clientsToUpdate;

	// lock used to synchronize.
	protected Object _updateLock = new Object();

	/**
	 * Creates the central object and starts listening to the model.
	 */
	public RequirementChangeListener() {
		_dataModel = GuiFacade.getGuiDataModel();
		init();
	}

	public void addClient(SpatialPlotLogic client) {
		synchronized (_updateLock) {
			_clients.add(client);
		}

	}

	public void removeClient(SpatialPlotLogic client) {
		synchronized (_updateLock) {
			_clients.remove(client);
		}
	}

	/**
	 * Listens to the activity and resource set trees, and adds the shared
	 * listeners to every activity and resource set in the model.
	 */
	protected void init() {

		// add to the activity tree
		AbstractTreePanelData activityTreeData = _dataModel.getActivityTreeData();
		// Without an activity tree, neither the tree listener nor any activity listeners are
		// added.
		if (activityTreeData != null) {
			activityTreeData.addDataChangeListener(this);

			// add a listener to all activities
			for (Identifier id : _dataModel.getAllActivityIds())
				listenToActivity(id);

		}
		AbstractTreePanelData rsrcSetTreeData = _dataModel.getResourceSetTreeData();
		if (rsrcSetTreeData != null)
			rsrcSetTreeData.addDataChangeListener(this);

		// Resource sets are listened to even when the resource set tree is absent, though new sets
		// will then not be picked up.
		List<Identifier> rsrcSetList = _dataModel.getResourceSetList();
		for (Identifier id : rsrcSetList)
			listenToRsrcSet(id);

	}

	/**
	 * Called by the plots to learn about any changes. The first client to ask
	 * gets a snapshot of the updated activities; that same snapshot is handed
	 * to every other client until all current clients have asked.
	 * 
	 * @param client the plot asking.
	 * @return a set of updated activities.
	 */
	public Set<Identifier> getUpdatedActivities(SpatialPlotLogic client) {
		Set<Identifier> retVal;

		synchronized (_updateLock) {
			// A null cache marks the start of a round: the first caller snapshots both the updated
			// activities and the current clients.
			if (_cachedUpdatedActivities == null) {
				// _updatedActivities is copied and then cleared, so later rounds only include
				// activities changed since this snapshot.
				_cachedUpdatedActivities = new HashSet<Identifier>(_updatedActivities);
				_updatedActivities.clear();
				_clientsToUpdate = new HashSet<SpatialPlotLogic>(_clients);
			}
			// All clients in a round get the same set instance, so none of them should modify it.
			retVal = _cachedUpdatedActivities;
			// A client that is not in the snapshot, including one added mid-round, leaves the
			// count unchanged and just reads the shared snapshot.
			_clientsToUpdate.remove(client);
			// Once every snapshotted client has asked, the cache is cleared so the next call
			// starts a new round. With clients A and B, A's call snapshots, B's call clears.
			if (_clientsToUpdate.size() == 0) {
				_cachedUpdatedActivities = null;
			}

		}

		return retVal;
	}

	/**
	 * Adds the given activity to the list of updated activities.
	 * 
	 * @param actId the id of the activity.
	 */
	protected void noteUpdatedActivity(Identifier actId) {
		synchronized (_updateLock) {
			_updatedActivities.add(actId);
		}
	}

	/**
	 * Adds the given resource set's activities to the list of updated
	 * activities.
	 * 
	 * @param rsrcSetId the id of the resource set.
	 */
	protected void noteUpdatedActivities(Identifier rsrcSetId) {
		// Unknown resource sets are ignored; the lookup is done outside the lock.
		ResourceSetWrapper rsrcSet = _dataModel.getResourceSet(rsrcSetId);
		if (rsrcSet == null)
			return;

		synchronized (_updateLock) {

			// add all the activities this rsrcSet is required by
			Collection<Identifier> requiredBy = (Collection<Identifier>) rsrcSet
					.getPropertyValue("required_by");
			for (Identifier id : requiredBy) {
				GuiModelElementWrapper el = _dataModel.getElement(id);
				// Only resource-option entries count; their "element" property gives the activity
				// id recorded.
				if (el instanceof ResourceOptionElementWrapper) {
					Identifier clientId = (Identifier) ((ResourceOptionElementWrapper) el)
							.getPropertyValue("element");
					_updatedActivities.add(clientId);
				}
			}
		}
	}

	/*
	 * Listens to new activities and resource sets being added to the model. We
	 * do nothing other than listen to the new element.
	 */
	public void changedState(DataChangeEvent change) {
		// Only additions are handled; removed elements keep the shared listener.
		if ("add activity".equals(change.getPropertyName())) {
			Identifier newAct = (Identifier) change.getNewValue();
			listenToActivity(newAct);
		} else if ("add resource set".equals(change.getPropertyName())) {
			Identifier newSet = (Identifier) change.getNewValue();
			listenToRsrcSet(newSet);
		}
	}

	/**
	 * Causes the activity listener to listen to the activity with the given id.
	 * 
	 * @param id the id of an activity.
	 */
	protected void listenToActivity(Identifier id) {
		GuiModelElementWrapper wrapper = _dataModel.getActivity(id);
		if (wrapper != null)
			wrapper.getChangeHandler().addDataChangeListener(_activityListener);
	}

	/**
	 * Causes the resource set listener to listen to the resource set with the
	 * given id.
	 * 
	 * @param id the id of a resource set.
	 */
	protected void listenToRsrcSet(Identifier id) {
		GuiModelElementWrapper wrapper = _dataModel.getResourceSet(id);
		if (wrapper != null)
			wrapper.getChangeHandler().addDataChangeListener(_rsrcSetListener);
	}
}
