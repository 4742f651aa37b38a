/*
 * Decides whether a PERT plot entity gets plot elements, using a context depth. The depth is 0
 * when the element is in the current flow and passes the plot filters. Otherwise it is one more
 * than its nearest neighbor with an established depth, where neighbors are the entities at the
 * other end of enabled constraints. Entities up to the logic's minimum context depth are shown
 * only if they pass the halo criteria, and then get one element per assigned section. Setting a
 * depth also pushes depth plus one to neighbors recursively, and `recreateElements` rebuilds
 * nearby neighbors when this entity's depth grows. With clustering active, `createPlotElement`
 * picks a cluster component, a detailed element or nothing, depending on the visible layers.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaLogic;
import com.drarator.aurora.ui.plugins.plot.criteria.PlotEntityCriteriaContext;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;
import com.drarator.aurora.util.IterableIterator;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PertPlotEntity extends ArrangeablePlotEntity
{
	/**
	 * `Integer.MAX_VALUE` means no depth is established yet; `setContextDepthFromNeighbors`
	 * ignores neighbors still holding it.
	 */
	private int _contextDepth = Integer.MAX_VALUE;
	/**
	 * When set, `getContextDepth` reports 1 whatever `_contextDepth` holds.
	 */
	private boolean _isHaloEl = false;

	/**
	 * Filled by the logic through `clearSections` and `addSection`; `setContextDepth` creates one
	 * element per entry, but only when no elements exist yet.
	 */
	private final List<PlotSectionDescriptor> _sections = new ArrayList<PlotSectionDescriptor>();

	public PertPlotEntity ( GuiModelElementWrapper el, PertPlotLogic se )
	{
		super ( el, se );
	}

	@Override
	public PertPlotLogic getPlotLogic ()
	{
		return (PertPlotLogic)super.getPlotLogic();
	}

	public void clearSections ()
	{
		_sections.clear();
	}

	public void addSection ( PlotSectionDescriptor psd )
	{
		_sections.add ( psd );
	}

	public int getContextDepth ()
	{
		// A halo entity always counts as depth 1, so it is judged against the halo criteria and
		// propagates from 1, not from its stored depth.
		if ( _isHaloEl ) return 1;
		return _contextDepth;
	}

	public void setHaloEl ( boolean isHaloEl )
	{
		_isHaloEl = isHaloEl;
	}

	public double getWidthScaleFactor ()
	{
		double sf = getPlotLogic().getWidthScaler().getScaleFactor ( this );

		return sf;
	}

	public double getHeightScaleFactor ()
	{
		double sf = getPlotLogic().getHeightScaler().getScaleFactor ( this );

		return sf;
	}

	/**
	 * Stores the depth, then either creates or restyles elements and spreads the depth to
	 * neighbors, or removes all elements. Each neighbor update re-enters this method on that
	 * neighbor, so one call can walk the constraint graph up to the minimum context depth.
	 */
	private synchronized void setContextDepth ( int contextDepth )
	{
		_contextDepth = contextDepth;

		if ( shouldAddElement() )
		{
			// Elements are created only once; if the depth is lowered again later, the existing
			// elements are restyled instead of being duplicated.
			if ( _plotElements.isEmpty() )
			{
				// create matching plot elements for the defined sections
				for ( PlotSectionDescriptor psd : _sections )
				{
					PertPlotElement pe = createPlotElement ( psd );
					// `createPlotElement` returns null for entities outside the visible cluster
					// layers, so a section can end up with no element.
					if ( pe != null )
					{
						addElement ( pe );
					}
				}
			}
			else
			{
				for ( PlotElement pe : _plotElements )
					pe.updateStyle();
			}

			// Only an entity that is shown passes its depth on to its neighbors.
			propagateContextDepth();
		}
		else
		{
			clearElements();
		}
	}

	/**
	 * Depth 0 is always shown, and depth 1 up to the minimum context depth is shown only if the
	 * halo criteria pass. Anything deeper is hidden. Example: with a minimum of 2, depth 2 is
	 * checked against the halo criteria and depth 3 returns false.
	 */
	private boolean shouldAddElement ()
	{
		PertPlotLogic logic = getPlotLogic();

		// in the plot context?
		if ( getContextDepth() == 0 ) return true;

		// in the halo context?
		if ( getContextDepth() <= logic.getMinContextDepth() )
		{
			GuiModelElementWrapper gmElement = getGuiModelElement();
			// Uses the criteria model for halo elements, not the plot filter that
			// `createAndAddElements` applies for depth 0.
			CriteriaLogic criteriaLogic = getPlotLogic().getCriteriaLogic ( logic.getCriteriaModelForHaloElements() );
			return criteriaLogic.passesFilters ( gmElement, new PlotEntityCriteriaContext ( this ) );
		}

		return false;
	}

	protected PertPlotElement createPlotElement ( PlotSectionDescriptor sectionDescriptor )
	{
		PertPlotLogic logic = getPlotLogic();
		//With active clustering, the kind of element depends on the visible layers
		if ( logic.getClusterLogic().isActive() )
		{
			// With clustering active, a node that is not intermediate gets no element while a
			// second layer is visible.
			boolean isTwoLayerView = logic.isTwoLayerView();
			Pair<Integer, Integer> visibleLayers = logic.getVisibleLayers();
			Integer dominantSelLayer = logic.getDominantSelectedLayer();
			// An intermediate node becomes a cluster when its layer is the first visible layer in
			// two-layer view. It gets a detailed element when its layer is the second visible
			// layer, or, outside two-layer view, when it is the dominant selected layer. Otherwise
			// it gets no element, apart from the directly scheduled case below.
			if ( logic.isIntermediateNode(this) )
			{
				int thisLayer = logic.getClusterLogic()
						.getLayerDefinitionIndexForCluster ( (ActivityWrapper)getGuiModelElement() );
				//Force rendering of cluster of intermediate layer (if in two layer view)
				if ( visibleLayers.first != null && visibleLayers.first == thisLayer && isTwoLayerView )
				{
					return new ClusterComponent ( this, sectionDescriptor );
				}

				//Render detailed view of layer of intermediate layer (if in two layer view)
				if ( isTwoLayerView && visibleLayers.second != null && visibleLayers.second == thisLayer )
				{
					return new PertPlotElement ( this, sectionDescriptor );
				}

				//Non-two layer view and selected
				if ( !isTwoLayerView && dominantSelLayer != null && dominantSelLayer == thisLayer )
				{
					return new PertPlotElement ( this, sectionDescriptor );
				}

				//Here is a place where we want to actually label the intermediate layer activity as a simple node as if it is connected directly to the global project layer node
				//If the activity showing is a leaf node that was scheduled directly we can show it in non-two layer view
				if ( !isTwoLayerView )
				{
					GuiModelElementWrapper element = getGuiModelElement();
					// A missing property defaults to false; the null check also covers a null
					// result.
					Boolean isLeafNode = element.getPropertyValue ( "intermediate layer is scheduled directly" ,
							false );
					if ( isLeafNode != null && isLeafNode )
					{
						UiLayerNodeIdentifier layerNode = logic.getClusterLogic()
								.getClusterFromDummy ( (ActivityWrapper)element );
						// Example: if the cluster node is on layer 1 and the second visible layer
						// is 2, the node is shown; it is also shown when no second layer is
						// visible.
						if ( layerNode != null &&
								(	visibleLayers.second == null ||
										layerNode.getNodeId().getLayer() < visibleLayers.second	) )
						{
							return new PertPlotElement ( this, sectionDescriptor );
						}
					}
				}

				//Out side of visible layers...
				return null;
			}
			else if ( visibleLayers.second != null )
			{
				//Only show top level nodes when a lower layer is visible
				return null;
			}
		}

		//If the layers should be detailed (single-layer view), one should create a detailed view component
		return new PertPlotElement ( this, sectionDescriptor );
	}

	@Override
	public void changedState ( DataChangeEvent change )
	{
		super.changedState ( change );
		
		// Only the first element is checked, because a cluster entity's elements are all created
		// as cluster components in the same `createPlotElement` pass.
		if ( "name".equals ( change.getPropertyName() ) )
		{
			if ( _plotElements != null && _plotElements.size() > 0 && _plotElements.get ( 0 ) instanceof ClusterComponent )
			{
				((ClusterComponent)_plotElements.get ( 0 )).updateBorder( this );
			}
		}
	}

	private void propagateContextDepth ()
	{
		PertPlotLogic logic = getPlotLogic();

		// Only entities at depth up to minimum minus one pass a depth on, so neighbors never
		// receive more than the minimum. Example with a minimum of 2: depth 0 gives neighbors 1,
		// those give their neighbors 2, and depth-2 entities stop.
		if ( getContextDepth() <= logic.getMinContextDepth() - 1 )
		{
			for ( PertPlotEntity entity : createNeighborIterator() )
			{
				if ( entity != null )
				{
					// A neighbor's depth is only ever lowered, which ends the recursion on
					// constraint cycles.
					if ( entity.getContextDepth() > getContextDepth() + 1 )
						entity.setContextDepth ( getContextDepth() + 1 );
				}
			}
		}

	}

	/**
	 * Only resets the number; existing elements are left as they are.
	 */
	public void resetContextDepth ()
	{
		_contextDepth = Integer.MAX_VALUE;
	}

	private void setContextDepthFromNeighbors ()
	{
		// Example: neighbors at depths 1 and `MAX_VALUE` give 2. The result is applied only if it
		// beats the current depth and stays within the minimum context depth.
		int contextDepth = Integer.MAX_VALUE;

		for ( PertPlotEntity entity : createNeighborIterator() )
		{
			if ( entity != null && entity.getContextDepth() < Integer.MAX_VALUE )
				contextDepth = Math.min ( contextDepth, entity.getContextDepth() + 1 );
		}

		if ( contextDepth < getContextDepth() && contextDepth <= getPlotLogic().getMinContextDepth() )
		{
			setContextDepth ( contextDepth );
		}
	}

	protected Iterable<PertPlotEntity> createNeighborIterator ()
	{
		ConstraintLogic constraintLogic = getPlotLogic().getConstraintLogic();
		// The filtering is applied lazily to the constraints gathered for the halo-calculation
		// situation, so each call builds a fresh view.
		Iterable<ConstraintWrapper> constraints =
				constraintLogic.getConstraints ( getGuiModelElement(),
						PlotConstraintProvider.Situation.HALO_CALCULATION ).values();

		return new NeighborIterator ( Iterables.filter ( constraints,
				constraintLogic.getConstraintLayer().IsConstraintEnabled() ) );
	}

	/**
	 * Maps each constraint to the entity at its other end. `lookupEntity` can yield null, and
	 * every caller here skips nulls.
	 */
	public class NeighborIterator extends IterableIterator<PertPlotEntity>
	{
		private final Iterator<ConstraintWrapper> _constraintIterator;

		public NeighborIterator ( Iterable<ConstraintWrapper> constraints )
		{
			_constraintIterator = constraints.iterator();
		}

		@Override
		public boolean hasNext ()
		{
			return _constraintIterator.hasNext();
		}

		@Override
		public PertPlotEntity next ()
		{
			ConstraintWrapper constraintWrapper = _constraintIterator.next();
			Identifier otherID =
					constraintWrapper.getOtherElement ( getGuiModelElement().getUniqueName() );
			PertPlotEntity entity = getPlotLogic().lookupEntity ( otherID );
			return entity;
		}

		@Override
		public void remove ()
		{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void recreateElements ()
	{
		// Sections are reassigned before the rebuild so that new elements match the current
		// section configuration.
		getPlotLogic().assignSectionsToSingleEntity ( this );

		// The old depth is kept for comparison after the reset and rebuild. If the depth grew,
		// neighbors may still hold depths that came from this entity, so every entity within the
		// minimum number of steps is rebuilt.
		int oldDepth = getContextDepth();
		resetContextDepth ();

		super.recreateElements ();
		if ( getContextDepth() > oldDepth )
		{
			Set<PertPlotEntity> set = new HashSet<PertPlotEntity>();
			collectNeighbors ( set , getPlotLogic().getMinContextDepth() );
			getPlotLogic().recreateAllElements ( set, false );
		}
	}

	/**
	 * A bounded search over constraint neighbors. The set stops revisits, so an entity first
	 * reached by a longer path keeps the smaller step budget from that path. The set can also come
	 * to contain this entity itself.
	 */
	private void collectNeighbors ( Set<PertPlotEntity> set , int remainingSteps )
	{
		if ( remainingSteps <= 0 ) return;

		for ( PertPlotEntity entity : createNeighborIterator() )
		{
			if ( entity != null && !set.contains ( entity ) )
			{
				set.add ( entity );
				entity.collectNeighbors ( set, remainingSteps - 1 );
			}
		}
	}

	@Override
	public void createAndAddElements ()
	{
		PertPlotLogic logic = getPlotLogic();

		// Entities outside the current flow keep whatever depth they already hold, and only the
		// superclass step runs for them.
		if ( logic.inCurrentFlow ( getGuiModelElement() ) )
		{
			// if element passes filters
			// context depth is zero
			if ( logic.passesFilters ( getGuiModelElement(),
					new PlotEntityCriteriaContext ( this ) ) )
				setContextDepth ( 0 );
			else
				// the context depth can be set to a neighbor plus one (if the
				// neighbor's depth is established)
				setContextDepthFromNeighbors();
		}

		super.createAndAddElements();
	}

	/**
	 * Linear search by section, returning null when no element matches. The cast relies on every
	 * element being a `PertPlotElement`, which includes `ClusterComponent`.
	 */
	public PertPlotElement getPlotElement ( PlotSectionDescriptor psd )
	{
		for ( PlotElement element : getPlotElements() )
		{
			PertPlotElement pe = (PertPlotElement)element;
			if ( Objects.equal ( pe.getSection(), psd ) )
				return pe;
		}

		return null;
	}
}
