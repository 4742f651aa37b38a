package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the entities of a scheduling plot in line with the data model: it builds them when the
 * data is loaded, adds and removes them when elements are added to or removed from the model,
 * and checks an element again when a property changes that decides whether it is on the plot
 * (see {@link SchedulingPlotLogic#isEntityAddTrigger}).
 * <p>
 * Without includeFlowsAndResources only activities get entities. In an edit tab the listener also
 * hears the flow tree's "CurrentFlow" and "CurrentActivity" changes.
 */
public class DataModelListener implements DataChangeListener {

	protected final SchedulingGuiDataModel _dataModel;
	protected final SchedulingPlotLogic _logic;
	protected final boolean _includeFlowsAndResources;
	protected final boolean _inEditTab;

	/** the listeners registered on the single elements, by element id */
	private final Map<Identifier, ElementListener> _elementListeners = new HashMap<Identifier, ElementListener>();
	/**
	 * Keeps a second init from adding the listeners again; unregisterAll resets it so a later init
	 * registers anew.
	 */
	private boolean _registered = false;

	public DataModelListener(SchedulingGuiDataModel dataModel, SchedulingPlotLogic logic,
			boolean includeFlowsAndResources, boolean inEditTab) {
		_dataModel = dataModel;
		_logic = logic;
		_includeFlowsAndResources = includeFlowsAndResources;
		_inEditTab = inEditTab;
	}

	public SchedulingPlotLogic getLogic() {
		return _logic;
	}

	/**
	 * Starts listening to the model; with loadData the entities are built at once.
	 */
	public void init(boolean loadData) {
		if (!_registered) {
			_dataModel.getChangeHandler().addDataChangeListener(this);
			if (_inEditTab && _dataModel.getFlowTreeData() != null) {
				_dataModel.getFlowTreeData().addDataChangeListener(this);
			}
			// Only elements in the model now; later ones are picked up through "add element"
			// events.
			for (GuiModelElementWrapper el : getTrackedElements()) {
				registerElement(el);
			}
			_registered = true;
		}
		// Independent of the registration, so a repeated init(true) rebuilds the entities without
		// adding listeners twice.
		if (loadData) {
			initData();
		}
	}

	/**
	 * Builds all entities of the plot again from the data model; a time plot then fits its
	 * displayed dates to them, before its elements are made for that span.
	 */
	public void initData() {
		// a new plot has none, and removing them would also drop its settings (a Gantt's sections)
		if (!_logic.getEntities().isEmpty()) {
			_logic.removeAllEntities();
		}
		_logic.createAllEntities(_includeFlowsAndResources);
		if (_logic instanceof TemporalPlotLogic) {
			((TemporalPlotLogic<?, ?>) _logic).initDisplayDates();
		}
		// Only from here on are added or changed elements turned into entities; before this they
		// are just registered.
		_logic.setReadyForEntities(true);
		_logic.postEvent(new PlotNeedsRebuildEvent(false));
	}

	/**
	 * Stops all listening; used when the plot closes.
	 */
	public void unregisterAll() {
		_dataModel.getChangeHandler().removeDataChangeListener(this);
		if (_inEditTab && _dataModel.getFlowTreeData() != null) {
			_dataModel.getFlowTreeData().removeDataChangeListener(this);
		}
		for (ElementListener listener : new ArrayList<ElementListener>(_elementListeners.values())) {
			listener._element.getChangeHandler().removeDataChangeListener(listener);
		}
		_elementListeners.clear();
		_registered = false;
	}

	/**
	 * Handles elements being added to or removed from the model.
	 */
	@Override
	public void changedState(DataChangeEvent ev) {
		String propName = ev.getPropertyName();
		// The property names must match the strings the model's change handler posts.
		if ("add element".equals(propName)) {
			Object value = ev.getNewValue();
			// The event may carry the element's id, which is looked up in the model, or the
			// element itself; anything else is ignored.
			GuiModelElementWrapper el = value instanceof Identifier ? _dataModel.getElement((Identifier) value)
					: value instanceof GuiModelElementWrapper ? (GuiModelElementWrapper) value : null;
			// The element is listened to even before the data is loaded, so later property changes
			// are heard.
			if (el != null && isTracked(el)) {
				registerElement(el);
				if (_logic.isReadyForEntities()) {
					addEntityFor(el);
				}
			}
		} else if ("remove element".equals(propName)) {
			// A removal carries only the element's id in its new value.
			Object value = ev.getNewValue();
			if (value instanceof Identifier) {
				Identifier id = (Identifier) value;
				// The element's listener goes even when it had no entity on this plot.
				ElementListener listener = _elementListeners.remove(id);
				if (listener != null) {
					listener._element.getChangeHandler().removeDataChangeListener(listener);
				}
				// A rebuild is posted only when an entity was actually removed.
				if (_logic.lookupEntity(id) != null) {
					_logic.removeAndDisconnectEntity(id);
					_logic.postEvent(new PlotNeedsRebuildEvent(false));
				}
			}
		}
	}

	/**
	 * A change of a property that may bring the element onto the plot or take it off: the element
	 * is checked again.
	 */
	protected void elementChanged(GuiModelElementWrapper el, DataChangeEvent ev) {
		String propName = ev.getPropertyName();
		// Changes before the data is loaded are ignored; initData then builds from the current
		// state.
		if (propName == null || !_logic.isReadyForEntities() || !_logic.isEntityAddTrigger(propName)) {
			return;
		}
		Identifier id = el.getId();
		// The old entity is dropped and a new one is tried; whether one is added is up to the
		// logic, so the element may end up off the plot.
		if (_logic.lookupEntity(id) != null) {
			_logic.removeAndDisconnectEntity(id);
		}
		addEntityFor(el);
		_logic.postEvent(new PlotNeedsRebuildEvent(false));
	}

	private void addEntityFor(GuiModelElementWrapper el) {
		// Any other kind of element gets no entity.
		if (el instanceof ActivityWrapper) {
			_logic.tryCreateAndAddActivityEntity(el, true, false);
		} else if (el instanceof FlowWrapper) {
			_logic.tryCreateAndAddEntity(el, true);
		} else if (el instanceof ResourceWrapper) {
			_logic.tryCreateAndAddEntity(el, false);
		}
	}

	private boolean isTracked(GuiModelElementWrapper el) {
		// Activities are always tracked; flows and resources only with includeFlowsAndResources.
		return el instanceof ActivityWrapper
				|| (_includeFlowsAndResources && (el instanceof FlowWrapper || el instanceof ResourceWrapper));
	}

	private List<GuiModelElementWrapper> getTrackedElements() {
		List<GuiModelElementWrapper> result = new ArrayList<GuiModelElementWrapper>();
		for (Identifier id : _dataModel.getAllActivityIds()) {
			// Ids the model has no element for are skipped.
			addIfNotNull(result, _dataModel.getActivity(id));
		}
		if (_includeFlowsAndResources) {
			for (Identifier id : _dataModel.getFlowList()) {
				addIfNotNull(result, _dataModel.getFlow(id));
			}
			for (Identifier id : _dataModel.getResourceList()) {
				addIfNotNull(result, _dataModel.getResource(id));
			}
		}
		return result;
	}

	private static void addIfNotNull(List<GuiModelElementWrapper> list, GuiModelElementWrapper el) {
		if (el != null) {
			list.add(el);
		}
	}

	private void registerElement(GuiModelElementWrapper el) {
		// One listener per id; a second wrapper with the same id keeps the first one's listener.
		if (_elementListeners.containsKey(el.getId())) {
			return;
		}
		ElementListener listener = new ElementListener(el);
		_elementListeners.put(el.getId(), listener);
		el.getChangeHandler().addDataChangeListener(listener);
	}

	/**
	 * Hears the changes of one element.
	 */
	private class ElementListener implements DataChangeListener {
		/**
		 * Kept so the listener can later be removed from this element's change handler.
		 */
		private final GuiModelElementWrapper _element;

		private ElementListener(GuiModelElementWrapper element) {
			_element = element;
		}

		@Override
		public void changedState(DataChangeEvent evt) {
			elementChanged(_element, evt);
		}
	}
}
