package com.drarator.aurora.ui.plugins.plot.constraints;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.constraints.FilteredTaskBridgeConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.events.PlotBatchEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotRepaintEvent;
import com.drarator.aurora.ui.plugins.plot.events.RecreateConstraintsForEntityEvent;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.view.query.ConstrainedRelation;
import com.drarator.aurora.util.datachange.DataChangeEvent;

import java.awt.Point;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * ConstraintLogic is responsible for creating, removing and managing constraints.
 * <p>
 * It owns a set of {@link ConstraintEntity} that is generated via several {@link PlotConstraintProvider}. These
 * providers can create more than one {@link ConstraintEntity} per (linked) plot entity.
 * </p>
 * <p>
 * {@link ConstraintWrapper}s are fetched from the GUI source data model via the  {@link GuiModelElementWrapper}s
 * of the (linked) plot entities.
 * </p>
 */
public class ConstraintLogic {
	/**
	 * Lookups of constraint element ids go through this logic, and every link is created with it.
	 */
	private final LinkedPlotLogic _plotLogic;
	private final ConstraintLayer _constraintLayer;
	
	/** Maps from a pair of element ids to a constraint link. */
	protected final Map<String, ConstraintEntity> _idToLinkMap = Maps.newHashMap();
	
	/** Maps from a constraint wrapper to a constraint link. */
	private final Map<ConstraintWrapper, ConstraintEntity> _wrapperToLinkMap = Maps.newHashMap();
	
	/** Maps from a {@link PlotConstraintProvider#getProviderName()} to its {@link ConstraintEntity}. */
	protected final Multimap<String, ConstraintEntity> _constraintEntities = HashMultimap.create();
	
	/** Record all used keys. */
	protected final Set<String> _constraintKeys = new HashSet<String>();

	private final List<PlotConstraintProvider> _constraintProviders = Lists.newArrayList();
	
	private final PlotEventHandler _eventHandler;
	
	/**
	 * C'tor.
	 * 
	 * @param logic The plot logic.
	 * @param constraintLayer The constraint layer.
	 * @param eventHandler The event handler.
	 */
	public ConstraintLogic(final LinkedPlotLogic logic, final ConstraintLayer constraintLayer, 
												 final PlotEventHandler eventHandler) {
		super();
		
		_plotLogic = logic;
		_constraintLayer = constraintLayer;
		_eventHandler = eventHandler;
		
		// Listeners are attached before the default provider is added, so an event arriving in
		// between sees an empty provider list.
		_eventHandler.attachListeners(this);
		
		// The default provider is always first, so tooltips and context menus ask it before any
		// subclass provider.
		addConstraintProvider(new DefaultPlotConstraintProvider(_plotLogic.getGuiDataModel()));
	}
	
	/**
	 * Adds another constraint provider.
	 * 
	 * @param	prov	the provider.
	 */
	protected void addConstraintProvider(PlotConstraintProvider prov) {
		_constraintProviders.add(prov);
	}
	
	/** 
	 * Produce a constraint link. May be overridden if providing custom sub class instances is needed. 
	 */
	protected ConstraintEntity createConstraintLink(LinkedPlotEntity first, LinkedPlotEntity second,
			ConstraintWrapper[] constraints) {
		return new ConstraintEntity(first, second, constraints, _constraintLayer, _plotLogic);
	}
	
	/** Return all links, a copy of the internal list. */
	public List<ConstraintEntity> getLinks() {
		// Only this read is synchronized; the writers in this class take no lock, so the copy
		// protects callers only from later changes made by this instance.
		synchronized (_constraintEntities) {
			return Lists.newArrayList(_constraintEntities.values());
		}
	}
	
	/**
	 * Finds the link, the wrapper is part of.
	 *  
	 * @param constraint constraint wrapper to find link for
	 * @return link wrapper is part of, null if none found
	 */
	public ConstraintEntity getLinkForConstraint(ConstraintWrapper constraint) {
		return _wrapperToLinkMap.get(constraint);
	}
	
	public LinkedPlotLogic getPlotLogic() {
		return _plotLogic;
	}
	
	public ConstraintLayer getConstraintLayer() {
		return _constraintLayer;
	}

	/**
	 * Removes the constraint links of all providers.
	 */
	public void removeConstraintLinks() {
		for (PlotConstraintProvider prov : _constraintProviders) {
			removeConstraintLinks(prov);
		}
	}
	
	/** Flag to prevent multiple reports of the large model override. */
	protected boolean _hasReportedLargeModelOverride = false;
	
	/**
	 * Reports a large model override
	 */
	protected void reportLargeModelOverride() {
		// The dialog is shown at most once per instance, even if several recreations hit the size
		// limit.
		if (_hasReportedLargeModelOverride) return;
		_hasReportedLargeModelOverride = true;

		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
				"This is a very large model.\nAurora will not attempt to show bridging constraints based on task filtering.",
				"Logic Adjustment for Performance", JOptionPane.WARNING_MESSAGE);

	}
	
	/**
	 * Re-produces the constraint entities that the provider handles.
	 * 
	 * @param	provider		the provider.
	 */
	private void recreateConstraintLinks(PlotConstraintProvider provider) {
		removeConstraintLinks(provider);
		
		// All plot entities are walked, not only linked ones, which is why each one is cast to
		// reach its model element.
		Collection<PlotEntity> entities = _plotLogic.getEntities();
		
		// Performance saver: If the model exceeds a certain limit, do not use the filter bridge.
		if (entities.size() > 25000 && provider instanceof FilteredTaskBridgeConstraintProvider) {
			// The swapped-in default provider takes its model from the global facade rather than
			// from the plot logic, and its provider name is used for the new links. Links created
			// here are therefore stored under that name, not under the filter bridge's name.
			provider = new DefaultPlotConstraintProvider(GuiFacade.getGuiDataModel());
			this.reportLargeModelOverride();
		}
		
		for (final PlotEntity entity : entities) {
			GuiModelElementWrapper element = entity.getGuiModelElement();
			// Entities with no model element cannot supply constraints and are skipped.
			if (element != null) {
				for (final ConstraintWrapper constraint : provider.getConstraints(element)) {
					this.addConstraintLink(provider.getProviderName(), constraint);
				}
			}
		}
	}
	
	/**
	 * Removes all constraint links that the specified provider generates from the underlying data model. 
	 * 
	 * @param provider the provider.
	 */
	private void removeConstraintLinks(PlotConstraintProvider provider) {
		// The links are removed from the multimap first, so the rest of this loop works on a
		// detached collection.
		Collection<ConstraintEntity> constraints = _constraintEntities.removeAll(provider.getProviderName());
		for (ConstraintEntity entity : constraints) {
			entity.destroy();
			entity.clearElements();
			// Every wrapper of a merged link is unmapped. One link can carry several constraints
			// between the same pair of entities.
			for (ConstraintWrapper constraint : entity.getConstraints()) {
				String key = this.getConstraintMapKey(constraint);
				_idToLinkMap.remove(key);
				_wrapperToLinkMap.remove(constraint);
			}
			// Both end entities drop the link, so neither keeps a reference to a destroyed link.
			entity.getParent().removeLink(entity);
			entity.getChild().removeLink(entity);
		}
	}

	/**
	 * Generate all dependency links between the given plot entity and all other plot entities.
	 * 
	 * @param entity to compute links for
	 */
	public void addConstraintLinks(final LinkedPlotEntity entity) {
		Multimap<String, ConstraintWrapper> constraints = 
			this.getConstraints(entity, PlotConstraintProvider.Situation.CONSTRAINT_LINK_CREATION);
		for (Map.Entry<String, ConstraintWrapper> entry : constraints.entries()) {
		    this.addConstraintLink(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Retrieve all constraint wrappers for the given plot entity. Only providers applicable to the given
	 * <code>situation</code> are asked, so the set of constraints returned depends on it.
	 * 
	 * @param entity Plot entity to get the constraints for.
	 * @param situation Current situation.
	 * @return Set of constraints. Never <code>null</code>.
	 */
	@SuppressWarnings("deprecation")
	public final Multimap<String, ConstraintWrapper> getConstraints(final LinkedPlotEntity entity, 
		final PlotConstraintProvider.Situation situation) {
		GuiModelElementWrapper element = entity.getGuiModelElement();
		if (element == null) {
			return ImmutableMultimap.of();
		}
		
		return this.getConstraints(element, situation);
	}

	/** Retrieve all constraint wrappers for the given gui model element. */
	public Multimap<String, ConstraintWrapper> getConstraints(final GuiModelElementWrapper element,
		final PlotConstraintProvider.Situation situation) {
		return getConstraints(element, situation, ConstrainedRelation.SetOfInterest.EITHER);
	}
    
	/** Retrieve all constraint wrappers for the given gui model element. */
	public Multimap<String, ConstraintWrapper> getConstraints(final GuiModelElementWrapper element,
		final PlotConstraintProvider.Situation situation, final ConstrainedRelation.SetOfInterest setOfInterest) {
	    // An ArrayListMultimap keeps duplicate wrappers and provider order. A provider that
	    // returns the same wrapper twice yields it twice here.
	    final Multimap<String, ConstraintWrapper> constraints = ArrayListMultimap.create();
        final Predicate<ConstraintWrapper> pred;
        if (setOfInterest == ConstrainedRelation.SetOfInterest.PREDECESSORS) {
            // With PREDECESSORS, only constraints whose second element is this element are kept,
            // so this element is the target. SUCCESSORS keeps the reverse.
            pred = c -> c.getSecondElement().equals(element.getId());
        } else if (setOfInterest == ConstrainedRelation.SetOfInterest.SUCCESSORS) {
            pred = c -> c.getFirstElement().equals(element.getId());
        } else {
            // A null predicate means EITHER, and provider results are then passed through
            // unfiltered.
            pred = null;
        }
        
		for (final PlotConstraintProvider prov : _constraintProviders) {
			// Ask provider for the (toolkit-specific) constraints only if they are applicable for the current situation.
			if (prov.isApplicable(situation)) {
                final Iterable<ConstraintWrapper> constraintList;
                if (pred != null) {
                    // The provider's result is copied into a list first because it is only typed
                    // as an Iterable, which cannot be streamed directly.
                    final List<ConstraintWrapper> ios = Lists.newArrayList(prov.getConstraints(element));
                    constraintList = ios.stream().filter(pred).collect(Collectors.toList());
                } else {
    				constraintList = prov.getConstraints(element);
    			}
                constraints.putAll(prov.getProviderName(), constraintList);
			}
		}
		
		return constraints;
	}
	
	/**
	 * Add bridge if entities on both sides of the constraint were found.
     * 
     * @param providerType The type of provider
     * @param constraint The constraint
	 */
	protected void addConstraintLink(final String providerType, final ConstraintWrapper constraint) {
		LinkedPlotEntity first = (LinkedPlotEntity) _plotLogic.lookupEntity(constraint.getFirstElement());
		LinkedPlotEntity second = (LinkedPlotEntity) _plotLogic.lookupEntity(constraint.getSecondElement());
		// A constraint is shown only when both ends are on the plot; otherwise it is silently
		// dropped.
		if (first == null || second == null) {
			return;
		}
		
		String key = this.getConstraintMapKey(constraint);
		// The key is order-independent, so A→B and B→A constraints share one link between the same
		// two entities.
		ConstraintEntity link = _idToLinkMap.get(key);
		if (link == null) {
			//create new link
			link = this.createConstraintLink(first, second, new ConstraintWrapper[] { constraint });
			
			_idToLinkMap.put(key, link);
			_wrapperToLinkMap.put(constraint, link);
			
			first.addLink(link);
			second.addLink(link);
			
			// This goes through the strategy overload, so a subclass can store the new link in its
			// own structures.
			this.addConstraintLink(providerType, link);

			link.createAndAddElements();
		}
		else if (!link.hasConstraint(constraint)) {
			link.addConstraint(constraint);
			_wrapperToLinkMap.put(constraint, link);
			// Elements are cleared and rebuilt so the figures reflect the merged set of
			// constraints.
			link.clearElements();
			link.createAndAddElements();
		}
		
		// A repaint is posted only when some element of the link is visible. This also happens for
		// duplicates, so a repeated add can still trigger a repaint.
		boolean anyVisible = false;
		for (ConstraintElement constraintElement : link.getConstraintElements()) {
			if (constraintElement.hasVisibleConstraints()) {
				anyVisible = true;
				break;
			}
		}
		
		if (anyVisible) {
			_plotLogic.postEvent(new PlotRepaintEvent(PlotRepaintEvent.RepaintTarget.CONSTRAINTS));
		}
	}
	
	/**
	 * Strategy method to add a link to the constraint model. Subclasses may override this method to handle the
	 * link in another way, e.g. using their own data structures.
	 * 
	 * Adds the provided {@link ConstraintEntity} to the Multimap using the given providerType as key.
	 * 
	 * @param providerType
	 * The String type of the provider that requested the addition.
	 * @param link
	 * The link that should be added
	 */
	protected void addConstraintLink(final String providerType, final ConstraintEntity link) {
		_constraintEntities.put(providerType, link);
		// Keys are recorded here so that removal per entity can search every provider's bucket.
		_constraintKeys.add(providerType);
	}

	/**
	 * Ensures that the order of plot entities in the key does not corrupt the
	 * correct key retrieval from the map.
	 *   
	 * @param c ConstraintWrapper to create a map key for
	 * @return unique map key
	 */
	protected String getConstraintMapKey(ConstraintWrapper c) {
		String name1 = c.getFirstElement() != null ? c.getFirstElement().toString() : "null";
		String name2 = c.getSecondElement() != null ? c.getSecondElement().toString() : "null";
		// The key is the two ids in sorted order, the first prefixed by its length. For example,
		// ids "B" and "A" both give "1:AB", while "A"+"BC" and "AB"+"C" stay distinct.
		return name1.compareTo(name2) <= 0 ? (name1.length() + ":" + name1 + name2) : (name2.length() + ":" + name2 + name1);
	}

	/**
	 * Removes all constraint links that exist between the given plot entity and all other plot entities, deletes
	 * all links of the given plot entity and updates the underlying data storage accordingly.
	 * 
	 * @param entity to remove links for
	 */
	public void removeConstraintLinks(final LinkedPlotEntity entity) {
		// The entity's own link list is cleared only after this loop, so it is not modified while
		// being iterated.
		for (ConstraintEntity link : entity.getLinks()) {
			// remove all associated figures from the plot 
			link.destroy();
			
			link.clearElements();
			
			// remove wrappers from internal data structure
			for (ConstraintWrapper c : link.getConstraints()) {
				_wrapperToLinkMap.remove(c);
			}
			
			// look up key on one constraint wrapper, should be enough since
			// the key is unique per element pair
			ConstraintWrapper[] linkConstraints = link.getConstraints();
			// A link that has no constraints yields a null key, and removing a null key from the
			// map does nothing.
			String key = linkConstraints.length > 0 ? this.getConstraintMapKey(linkConstraints[0]) : null;
			_idToLinkMap.remove(key);
			
			LinkedPlotEntity other = link.getChild().equals(entity) ? link.getParent() : link.getChild();
			// For a self-link the other end is this entity, whose links are cleared wholesale
			// below.
			if (other != entity) {
				other.removeLink(link);
			}
			
			// Find the key under which the link is stored in the Multimap. If there isn't any key now, the link should
			// not exist anymore.
			for (String entityKey : _constraintKeys) {
				_constraintEntities.get(entityKey).remove(link);
			}
		}
		
		entity.clearLinks();
	}

	public boolean isConstraintProperty(LinkedPlotEntity entity, String propertyName) {
		for (PlotConstraintProvider prov : _constraintProviders) {
			if (prov.isConstraintProperty(entity, propertyName)) return true;
		}
		
		return false;
	}


	public void handlePlotEntityChange(DataChangeEvent change) {
		for (PlotConstraintProvider prov : _constraintProviders) {
			prov.handlePlotEntityChange(change);
		}
	}
	
	/** Provides an update to reflect any changes that could have come in due to a plot configuration change. */
	public void recreateConstraintEntitiesThatDependOnPlotConfiguration() {
		for (PlotConstraintProvider prov : _constraintProviders) {
			if (prov.shouldRecreateWhenPlotConfigurationChanges()) {
				this.recreateConstraintLinks(prov);
			}
		}
	}
	
	public void recreateConstraintEntities() {
		for (PlotConstraintProvider prov : _constraintProviders) {
			this.recreateConstraintLinks(prov);
		}
	}

	/**
	 * Retrieve a tooltip text that should be shown for the given constraint.
     *
	 * @param constraint
	 * The wrapper for which the text should be shown
	 * @return
	 * The text to be used (or <code>null</code>)
	 */
	public String getToolTipText(ConstraintWrapper constraint) {
		for (PlotConstraintProvider prov : _constraintProviders) {
			String text  = prov.getToolTipText(constraint);
			if (text != null) {
				return text;
			}
		}
		
		return null;
	}

	/** Ask the various constraint providers to add menu items to the given context menu. */
	public void addConstraintContextMenuItems(final JPopupMenu menu, final ConstraintWrapper constraint, 
			final Point clickedPoint) {
		for (PlotConstraintProvider prov : _constraintProviders) {
			prov.addConstraintContextMenuItems(menu, constraint, clickedPoint);
		}
	}

	@PlotEventMethod(RecreateConstraintsForEntityEvent.class)
	public void handleEditPlotEntityEvent(final RecreateConstraintsForEntityEvent ev) {
		LinkedPlotEntity entity = (LinkedPlotEntity) ev.getEntity();
		this.removeConstraintLinks(entity);
		this.addConstraintLinks(entity);
		// Recreating per entity can change configuration-dependent links, so those providers are
		// rerun afterwards.
		this.recreateConstraintEntitiesThatDependOnPlotConfiguration();
	}

	@PlotBatchEventMethod
	public void handlePlotEventBatch(final List<PlotEvent> events) {
		// A set collapses repeated events for the same entity, so each entity is rebuilt only once
		// per batch.
		Set<LinkedPlotEntity> entitiesToRecreate = Sets.newHashSet();
		for (RecreateConstraintsForEntityEvent ev : Iterables.filter(events, RecreateConstraintsForEntityEvent.class)) {
			entitiesToRecreate.add((LinkedPlotEntity) ev.getEntity());
		}
		
		if (!entitiesToRecreate.isEmpty()) {
			for (LinkedPlotEntity entity : entitiesToRecreate) {
				this.removeConstraintLinks(entity);
				this.addConstraintLinks(entity);
			}

			// The configuration-dependent rebuild runs once for the whole batch, not once per
			// event, and is skipped when the batch holds no relevant event.
			this.recreateConstraintEntitiesThatDependOnPlotConfiguration();
		}
	}
}
