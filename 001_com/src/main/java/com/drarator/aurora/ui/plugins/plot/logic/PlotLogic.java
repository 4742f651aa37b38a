/*
 * Shared state and control flow for a plot. It keeps the x and y axis logic linked as
 * perpendicular partners, and a map of entities keyed by identifier that is locked on itself.
 * Every change goes out through the event handler. postEvent drops events when isSelectedTab
 * reports false. Adding, removing and rebuilding entities turn into add/remove element and entity
 * events; bulk paths send one RemoveAllPlotElementsEvent instead of one event per element. closing
 * marks the plot CLOSING so that later rebuilds are skipped, then tears down entities, axes and
 * display logic. Subclasses plug in through the protected hooks for property filtering, entity
 * inclusion and extra data.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.menu.ToggleListener;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotDomainKnowledge;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.events.AddPlotEntityEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.RemoveAllPlotElementsEvent;
import com.drarator.aurora.ui.plugins.plot.events.RemovePlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.RemovePlotEntityEvent;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class encapsulating common plot logic
 */
public abstract class PlotLogic {

	public enum PlotStatus {
		NORMAL, CLOSING
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(PlotLogic.class);

	protected AbstractPlotPlugin _plugin;
	protected AxisLogic<?> _xAxisLogic;
	protected AxisLogic<?> _yAxisLogic;
	protected PlotElementControl _control;
	protected PlotDisplayLogic _displayLogic;
	private final MarkupLogic _markupLogic;
	private final PlotDomainKnowledge _domainKnol;

	/**
	 * Reads and writes in this class lock this map, except lookupEntity and the map returned by
	 * getEntityMap.
	 */
	protected final Map<Identifier, PlotEntity> _entities = Maps.newHashMap();
	private boolean _scheduling = false;
	private boolean _aspectRatioLocked;
	private final Set<String> _ignoredStateChangeProperties = new HashSet<String>();
	private final PlotEventHandler _eventHandler;
	protected PlotStatus _plotStatus;
	protected boolean _isRebuilding = false;
	protected ShaiCalendar _lastRebuild;
	protected int _entityCountForLastRebuild;
	protected boolean _isReadyForEntities = false;

	public PlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic, PlotDisplayLogic displayLogic,
			PlotEventHandler eventHandler) {
		_displayLogic = displayLogic;
		if (_displayLogic != null) {
			_displayLogic.setPlotLogic(this);
		}

		_eventHandler = eventHandler;
		// The event handler must be non-null; it gets this logic before the axes and markup logic
		// are set.
		_eventHandler.attachListeners(this);

		// At this point the y axis is still null, so no perpendicular link is made here. The link
		// is made by setYAxisLogic on the next line.
		setXAxisLogic(xAxisLogic);
		setYAxisLogic(yAxisLogic);
		_domainKnol = DefaultDefinitions.getInstance().createDomainKnowledge();
		_markupLogic = new MarkupLogic(this);
		// A subclass override of this hook runs during the base constructor, before any subclass
		// field initializers have executed.
		addIgnoredStateChangeProperties(_ignoredStateChangeProperties);
	}

	public boolean isReadyForEntities() {
		return _isReadyForEntities;
	}

	public void setReadyForEntities(boolean isReadyForEntities) {
		_isReadyForEntities = isReadyForEntities;
	}

	public void setPlugin(AbstractPlotPlugin plugin) {
		_plugin = plugin;
	}

	/**
	 * get the plot display logic
	 * 
	 * @return PlotDisplayLogic
	 */
	public PlotDisplayLogic getPlotDisplayLogic() {
		return _displayLogic;
	}

	public AbstractPlotPlugin getPlugin() {
		return _plugin;
	}

	public boolean isRebuilding() {
		return _isRebuilding;
	}

	public PlotEventHandler getEventHandler() {
		return _eventHandler;
	}

	/**
	 * All events from entities and this class pass through here. With isSelectedTab false they are
	 * dropped, not queued.
	 */
	public void postEvent(PlotEvent ev) {
		boolean inSelectedTab = isSelectedTab();
		if (!inSelectedTab) {
			return;
		}

		_eventHandler.postEvent(ev);
	}

	protected boolean isSelectedTab() {
		return true;
	}

	public MarkupLogic getMarkupLogic() {
		return _markupLogic;
	}

	public PlotDomainKnowledge getDomainKnowledge() {
		return _domainKnol;
	}

	public Dimension getPlotSize() {
		return new Dimension(_xAxisLogic.getSize(), _yAxisLogic.getSize());
	}

	public AxisLogic<?> getXAxisLogic() {
		return _xAxisLogic;
	}

	/**
	 * When an axis is replaced, the old one is detached and unlinked, and the new one inherits its
	 * viewport size. Partners are linked both ways only when both axes exist.
	 */
	public void setXAxisLogic(AxisLogic<?> axisLogic) {
		if (_xAxisLogic != null) {
			_xAxisLogic.detach();
			_xAxisLogic.setPerpendicularLogic(null);

			axisLogic.setViewportSize(_xAxisLogic.getViewportSize());
		}
		_xAxisLogic = axisLogic;
		if (_xAxisLogic != null && _yAxisLogic != null) {
			_xAxisLogic.setPerpendicularLogic(_yAxisLogic);
			_yAxisLogic.setPerpendicularLogic(_xAxisLogic);
		}
	}

	public void setYAxisLogic(AxisLogic<?> axisLogic) {
		if (_yAxisLogic != null) {
			_yAxisLogic.detach();
			_yAxisLogic.setPerpendicularLogic(null);

			axisLogic.setViewportSize(_yAxisLogic.getViewportSize());
		}
		_yAxisLogic = axisLogic;
		if (_yAxisLogic != null && _xAxisLogic != null) {
			_yAxisLogic.setPerpendicularLogic(_xAxisLogic);
			_xAxisLogic.setPerpendicularLogic(_yAxisLogic);
		}
	}

	public AxisLogic<?> getYAxisLogic() {
		return _yAxisLogic;
	}

	public PlotDisplayLogic getDisplayLogic() {
		return _displayLogic;
	}

	public Map<Identifier, PlotEntity> getEntityMap() {
		return _entities;
	}

	/**
	 * Returns a snapshot, so callers can iterate while entities are added or removed.
	 */
	public Collection<PlotEntity> getEntities() {
		synchronized (_entities) {
			return new ArrayList<PlotEntity>(_entities.values());
		}
	}

	public Set<GuiModelElementWrapper> getIncludedElements() {
		synchronized (_entities) {
			Set<GuiModelElementWrapper> result = _entities.values().stream().map(e -> e.getGuiModelElement())
					.collect(Collectors.toSet());
			return result;
		}
	}

	public int getNumEntities() {
		synchronized (_entities) {
			return _entities.size();
		}
	}

	/**
	 * An existing entry with the same id is replaced in the map, but no removal event is posted
	 * for it.
	 */
	public void addEntity(Identifier id, PlotEntity entity) {
		synchronized (_entities) {
			_entities.put(id, entity);
		}
		postEvent(new AddPlotEntityEvent(entity));
	}

	public void removeAndDisconnectEntity(Identifier id) {
		PlotEntity entity = removeEntity(id, false);
		if (entity != null && entity.getGuiModelElement() != null) {
			entity.removeChangeListeners();
		}
	}

	/**
	 * When an entity is found, its change listeners are removed. With quiet false, one removal
	 * event is posted per element before the entity removal event; with quiet true only the entity
	 * event is posted. Returns null, posting nothing, for an unknown id.
	 */
	public PlotEntity removeEntity(Identifier id, boolean quiet) {
		PlotEntity entity;
		synchronized (_entities) {
			entity = _entities.remove(id);
		}
		if (entity == null) {
			return null;
		}
		entity.removeChangeListeners();
		if (!quiet) {
			for (PlotElement pel : entity.getPlotElements()) {
				postEvent(new RemovePlotElementEvent(pel));
			}
		}
		postEvent(new RemovePlotEntityEvent(entity));
		return entity;
	}

	public void removeAllEntities() {
		// Batching brackets the whole teardown. The keys are copied under the lock so that
		// removeEntity can lock again per id. Quiet removals are followed by a single
		// RemoveAllPlotElementsEvent.
		getEventHandler().startBatchingAll();

		Set<Identifier> keySetClone;
		synchronized (_entities) {
			keySetClone = new HashSet<Identifier>(_entities.keySet());
		}
		for (Identifier id : keySetClone) {
			removeEntity(id, true);
		}
		removeAllExtraData();
		postEvent(new RemoveAllPlotElementsEvent());
		getEventHandler().stopBatchingAll();
	}

	public void recreateAllElements() {
		// A rebuild is skipped only when the status is CLOSING; the resetStats flag is not read in
		// this class.
		if (!shouldRebuild(true)) {
			return;
		}
		_isRebuilding = true;
		Collection<PlotEntity> entities = getEntities();
		recreateAllElements(entities, true);
		// The entity count and time of this rebuild are recorded after it finishes, and
		// _isRebuilding is true only while it runs.
		_entityCountForLastRebuild = entities.size();
		_isRebuilding = false;
		_lastRebuild = new ShaiCalendar(true, true);
	}

	public boolean shouldRebuild(boolean resetStats) {
		if (Objects.equal(_plotStatus, PlotStatus.CLOSING)) {
			LOGGER.info("skipping rebuild - plot closing");
			return false;
		}
		return true;
	}

	public void recreateAllElements(Collection<? extends PlotEntity> entities, boolean quiet) {
		MarkTracker.markStart("PlotLogic.recreateAllElements (" + entities.size() + ")");
		removeAllElements(entities, quiet);
		createAllElements(entities);
		MarkTracker.markEnd("PlotLogic.recreateAllElements (" + entities.size() + ")");
	}

	/**
	 * With quiet true, lists are cleared silently and one RemoveAllPlotElementsEvent follows. With
	 * quiet false, each entity posts its own per-element events and no bulk event is sent.
	 */
	public void removeAllElements(Collection<? extends PlotEntity> entities, boolean quiet) {
		for (PlotEntity entity : entities) {
			if (quiet) {
				entity.clearElementsQuiet();
			} else {
				entity.clearElements();
			}
		}
		if (quiet) {
			postEvent(new RemoveAllPlotElementsEvent());
		}
	}

	/**
	 * This calls createAndAddElements, not createAndStyleElements, so no updateStyle pass runs
	 * here. Entities that includeEntity rejects keep empty lists.
	 */
	public void createAllElements(Collection<? extends PlotEntity> entities) {
		for (PlotEntity entity : entities) {
			if (!includeEntity(entity)) {
				continue;
			}
			entity.createAndAddElements();
		}
	}

	protected boolean includeEntity(PlotEntity entity) {
		return true;
	}

	protected void removeAllExtraData() {

	}

	public abstract Rectangle getBounds(PlotElement element);

	public PlotEntity lookupEntity(Identifier id) {
		return _entities.get(id);
	}

	public void setScheduling(boolean scheduling) {
		_scheduling = scheduling;
	}

	public boolean isScheduling() {
		return _scheduling;
	}

	public void doneScheduling() {
	}

	public void doneLoading() {
	}

	public void closing() {
		// The status is set first so that any rebuild triggered while entities are being removed
		// is skipped by shouldRebuild. Both axes and the display logic must be non-null here.
		_plotStatus = PlotStatus.CLOSING;
		removeAllEntities();
		_xAxisLogic.closing();
		_yAxisLogic.closing();
		_displayLogic.closing();
	}

	public PlotStatus getPlotStatus() {
		return _plotStatus;
	}

	/**
	 * Returns a menu toggle listener that forwards each toggle state to setAspectRatioLocked.
	 */
	public ToggleListener SetAspectRatioLocked() {
		return new ToggleListener() {

			@Override
			public void toggled(boolean input) {
				setAspectRatioLocked(input);
			}
		};
	}

	/**
	 * The lock flag is stored here and pushed to both axes, so both axes must be set before this
	 * is called.
	 */
	public void setAspectRatioLocked(boolean locked) {
		_aspectRatioLocked = locked;
		_xAxisLogic.setAspectRatioLocked(locked);
		_yAxisLogic.setAspectRatioLocked(locked);
	}

	public boolean getAspectRatioLocked() {
		return _aspectRatioLocked;
	}

	/**
	 * Hides an element when its owning entity is marked not visible.
	 */
	public boolean shouldHide(PlotElement element) {
		return !element.getEntity().isVisible();
	}

	public boolean isIgnoredStateChangeProperty(String property) {
		return _ignoredStateChangeProperties.contains(property);
	}

	protected void addIgnoredStateChangeProperties(Set<String> ignoredProps) {

	}

	/**
	 * The base versions of this hook and isRestyleRequiredProperty return false, so
	 * PlotEntity.changedState posts edit events for every property that is not ignored.
	 */
	protected boolean isRecreateRequiredProperty(String property) {
		return false;
	}

	protected boolean isRestyleRequiredProperty(String property) {
		return false;
	}
}
