package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.component.AutoUpdateSpatialPlotPlugin;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.datachange.DataChangeListenerRegistry;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * This class listens to resources used by the autoUpdate plot and fires a
 * 'resources changed' event when any of the resources it's listening to
 * changes.
 */
public class AutoUpdateSpatialPlotResourceListener {
	private AutoUpdateSpatialPlotPlugin _plotPlugin;
	private SpatialPlotLogic _plotLogic;

	// listens for the addition or removal of resources to the
	// dataModel.
	private class ModelListener implements DataChangeListener {
		/**
		 * Something's changed in the dataModel. If an instance resource has
		 * been added, then add a change listener to it and fire a
		 * 'resourcesChanged' event. If a resource has been removed, fire a
		 * 'resourcesChanged' event.
		 */
		public void changedState(DataChangeEvent change) {
			// Removals need no unregistering here; the listener on the removed resource stays in
			// _registry until closing().
			if ("add resource".equals(change.getPropertyName())) {
				Identifier resourceId = (Identifier) change.getNewValue();
				ResourceWrapper resource = _plotLogic.getGuiDataModel()
						.getResource(resourceId);
				if (resource.isInstance()) {
					// Each added instance resource gets its own new ResourceListener, all tracked
					// by _registry for closing().
					_registry.add(resource.getChangeHandler(),
							new ResourceListener());
					_eventHandler.postEvent(new AutoUpdateResourcesChangedEvent());
				}
			} else if ("remove resource".equals(change.getPropertyName())) {
				_eventHandler.postEvent(new AutoUpdateResourcesChangedEvent());
			}
		}
	}

	// fires a 'resources changed' event when its resource
	// changes in such a way that affects the criteria of at
	// least one of the autoUpdate plots.
	private class ResourceListener implements DataChangeListener {
		public void changedState(DataChangeEvent change) {
			// Only properties the plugin treats as criteria post an event; other resource edits
			// are ignored.
			if (_plotPlugin.isCriteriaProperty(change.getPropertyName()))
				_eventHandler.postEvent(new AutoUpdateResourcesChangedEvent());
		}
	}

	private DataChangeListenerRegistry _registry = new DataChangeListenerRegistry();
	private PlotEventHandler _eventHandler;

	/**
	 * constructor adds the resource listener for each of the current resources,
	 * and adds the model listener for the model.
	 */
	public AutoUpdateSpatialPlotResourceListener(
			final AutoUpdateSpatialPlotPlugin plotPlugin,
			final SpatialPlotLogic plotLogic, final PlotEventHandler eventHandler) {
		_plotPlugin = plotPlugin;
		_plotLogic = plotLogic;
		_eventHandler = eventHandler;

		// The model listener is registered before existing resources are walked, so a resource
		// added in between is still caught by the "add resource" branch.
		_registry.add(_plotLogic.getGuiDataModel().getResourceTreeData(),
				new ModelListener());
		// Only instance resources get a ResourceListener; other resources are skipped here and in
		// ModelListener alike.
		for (Identifier resourceId : _plotLogic.getGuiDataModel().getResourceList()) {
			ResourceWrapper resource = _plotLogic.getGuiDataModel().getResource(resourceId);
			if (resource.isInstance()) {
				_registry.add(resource.getChangeHandler(), new ResourceListener());
			}
		}
	}

	/**
	 * removes all listeners.
	 */
	public void closing() {
		// Every listener was added through _registry, so this one call detaches the model listener
		// and all resource listeners.
		_registry.removeAll();
	}
}
