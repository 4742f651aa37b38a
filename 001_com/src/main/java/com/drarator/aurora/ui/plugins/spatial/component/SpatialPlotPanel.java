/*
 * Keeps the y-axis assignment groups in step with the plot elements shown on a temporal plot. Each
 * element's resource assignments are filed under the group that its first assignment's resource
 * maps to on the current assignment page, and group offsets are recomputed whenever elements are
 * added, edited, reconfigured or re-bounded. A capacity layer, by default an embroidered layer
 * with a histogram-based calculator, sits one level above the selected layer, and its cached
 * histograms are reset on axis changes, rebuilds and per-group reset events. Selection changes are
 * mirrored to the entity's other plot elements, with a flag that stops the mirrored changes from
 * setting off matching again. The panel also supplies hover text, a popup context, fuzzy lookup by
 * element key and an empty-space augmenter that widens the y spacing.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.SelectionLayer;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPanel;
import com.drarator.aurora.ui.plugins.plot.control.DefaultDragSelectionControl;
import com.drarator.aurora.ui.plugins.plot.control.DragSelectionControl;
import com.drarator.aurora.ui.plugins.plot.control.PlotBackgroundPopupMenuContext;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.control.ZoomControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.markup.OverflowMarkupManager;
import com.drarator.aurora.ui.plugins.spatial.control.SpatialPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.spatial.control.SpatialZoomControl;
import com.drarator.aurora.ui.plugins.spatial.embroidery.EmbroideredCapacityLayer;
import com.drarator.aurora.ui.plugins.spatial.embroidery.HistogramBasedEmbroideredLayer;
import com.drarator.aurora.ui.plugins.spatial.events.PlotResetCapacityLayerEvent;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Temporal plot panel whose y axis is laid out by resource assignment groups.
 * Plot elements are registered with their assignment groups, and a capacity layer is drawn on top.
 */
public class SpatialPlotPanel extends TemporalPlotPanel
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SpatialPlotPanel.class);

	/**
	 * One above SELECTED_LAYER, so the capacity layer is placed directly above the selected layer
	 * in the layered pane's order.
	 */
	public static final Integer CAPACITY_LAYER = SELECTED_LAYER + 1;
	
	/**
	 * Null when createCapacityLayer returns null, so every use below checks for null first.
	 */
	protected CapacityLayer _capacityLayer;
	/**
	 * Not set by the constructor; it is assigned each time the capacity layer calls its
	 * getOrCreateCalculator callback, and it stays null if createEmbroideredLayerCalculator
	 * returns null.
	 */
	protected EmbroideredCapacityLayer.EmbroideredLayerCalculator _embroideryLayer;

	/**
	 * True only while matchSelectionForPlotElementsAcrossResources applies its own selection
	 * changes, so the listener ignores the events those changes raise.
	 */
	private boolean _ignoreSelectionEvents = false;
	
	public SpatialPlotPanel(SpatialPlotLogic logic, PlotEventHandler eventHandler)
	{
		super(logic, eventHandler);
		
		_capacityLayer = createCapacityLayer();
		if (_capacityLayer != null)
		{
			addToLayeredPane(_capacityLayer, CAPACITY_LAYER);
		}

		// Every add or remove on the selection model passes through here, so it can be mirrored to
		// the sibling elements of the same entity.
		getSelectionModel().addSelectionListener(new AbstractElementSelectionListener()
		{
			@Override
			protected void doSelectionUpdated(ElementSelectionEvent esEvent)
			{
				if (_ignoreSelectionEvents == false)
				{
					matchSelectionForPlotElementsAcrossResources(esEvent);
				}
			}
		});
	}
	
	@PlotEventMethod(PlotAxisLogicChangedEvent.class)
	public void handleAxisLogicChangedEvent(PlotAxisLogicChangedEvent pev)
	{
		if(_capacityLayer != null)
		{
			// An axis logic change can move every group, so all cached histograms are dropped, not
			// just one.
			_capacityLayer.resetCachedHistograms();
		}
	}
	
	@PlotEventMethod(PlotResetCapacityLayerEvent.class)
	public void handleResetCapacityLayerEvent(PlotResetCapacityLayerEvent pev)
	{
		if(_capacityLayer != null)
		{
			// Only the histogram of the group named by the event is dropped; the other caches are
			// kept.
			_capacityLayer.resetCachedHistogram(pev.getAssignmentGroup());
		}
	}

	@Override
	public SpatialPlotLogic getLogic() { return (SpatialPlotLogic) super.getLogic(); }

	@Override
	protected void completeRecreation()
	{
		SpatialAxisLogic axisLogic = (SpatialAxisLogic) _logic.getYAxisLogic();
		AssignmentPage page = axisLogic.getAssignmentPage();
		// With no page there are no groups to lay out, so the rebuild flag is cleared here and the
		// base completion is skipped; otherwise _isRebuilding would stay set.
		if (page == null)
		{
			_isRebuilding = false;
			return;
		}

		super.completeRecreation();
	}
	
	public CapacityLayer getCapacityLayer() { return _capacityLayer; }

	public CapacityLayer createCapacityLayer()
	{
		// The override does not cache: each call builds a new calculator, stores it in
		// _embroideryLayer and configures it with the current plot definition before returning it.
		return new EmbroideredCapacityLayer(getLogic(), this)
		{
			@Override
			protected EmbroideredCapacityLayer.EmbroideredLayerCalculator getOrCreateCalculator(SpatialPlotLogic plotLogic, SpatialPlotPanel plotPanel)
			{
				_embroideryLayer = createEmbroideredLayerCalculator();
				if (_embroideryLayer != null)
				{
					_embroideryLayer.configure(SpatialPlotPanel.this.getLogic().getPlotDisplayLogic().getPlotDefinition());
				}
				
				return _embroideryLayer;
			}
		};
	}

	/**
	 * Override hook; a null return leaves the embroidered layer without a calculator.
	 */
	protected EmbroideredCapacityLayer.EmbroideredLayerCalculator createEmbroideredLayerCalculator()
	{
		return new HistogramBasedEmbroideredLayer();
	}

	@Override
	protected PlotElementControl createElementControl()
	{
		PlotElementControl baseControl = super.createElementControl();
		// The base control is kept, and only its drag behavior is replaced with the spatial one.
		baseControl.setDragBehavior(createDragBehavior());
		return baseControl;
	}

	protected SpatialPlotElementDragBehavior createDragBehavior()
	{
		return new SpatialPlotElementDragBehavior(getLogic(), getSelectionModel());
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		if (_capacityLayer != null)
		{
			// Each call stretches the capacity layer to the full preferred size, so it keeps
			// covering the whole plot as the panel grows.
			_capacityLayer.setBounds(0, 0, d.width, d.height);
		}
		return d;
	}

	@Override
	protected String getAdditionalText(MouseEvent ev)
	{
		SpatialAxisLogic yLogic = (SpatialAxisLogic) _logic.getYAxisLogic();
		Rectangle visibleRect = getVisibleRect();

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);

		// The y coordinate decides both the group and the fractional offset inside it.
		SpatialAxisLogic.SpatialAxisLocation ag = yLogic.getAxisLocation(ev.getY());
		// Text appears only at or below the top of the visible area and over a group with a
		// non-negative offset; any other position gives an empty string.
		if (ev.getY() >= visibleRect.y && ag._group != null && ag._offset >= 0)
		{
			// Quantity is the group's specified size times the offset, with at most one decimal.
			// For example, a size of 10 and an offset of 0.37 shows "3.7".
			return "&nbsp;&nbsp;&nbsp;<b>Group:</b> " + ag._group.getName()
					+ "&nbsp;&nbsp;&nbsp;<b>Quantity:</b> " + nf.format(ag._group.getSpecifiedSize() * ag._offset);
		}
		return "";
	}

	@Override
	public OverflowMarkupManager.OverflowMarkupHelper getOverflowMarkupHelper()
	{
		// A new helper and augmenter are made per call, so the augmenter records the spacing in
		// use at that moment as the one to revert to.
		return new OverflowMarkupManager.OverflowMarkupHelper()
		{
			@Override
			public OverflowMarkupManager.OverflowMarkupHelper.MarkupPositionsPreference getMarkupPositionsPreference()
			{
				return OverflowMarkupManager.OverflowMarkupHelper.MarkupPositionsPreference.ON_THE_SIDES;
			}

			@Override
			public OverflowMarkupManager.EmptySpaceAugmenter getEmptySpaceAugmenter()
			{
				return new MyEmptySpaceAugmenter();
			}
		};
	}

	/**
	 * Only the first assignment's resource and the element's snapshot flag choose the group;
	 * callers then file all of the element's assignments under that one group. Returns null when
	 * there is no page.
	 */
	public AssignmentGroup getAssignmentGroup(SpatialPlotElement spel)
	{
		SpatialAxisLogic axisLogic = (SpatialAxisLogic) _logic.getYAxisLogic();

		List<ResourceAssignment> ras = spel.getResourceAssignments();

		AssignmentPage page = axisLogic.getAssignmentPage();
		if (page == null)
		{
			return null;
		}
		return page.getGroup(ras.get(0).getResourceId(), spel.isSnapshot());
	}

	@Override
	protected void addPlotElement(PlotElement pel)
	{
		SpatialPlotElement spel = (SpatialPlotElement) pel;
		List<ResourceAssignment> ras = spel.getResourceAssignments();

		AssignmentGroup group = getAssignmentGroup(spel);
		// The offset is calculated before the assignments are added and before the base class adds
		// the element, so the element is placed with its offset already known.
		calculateAssignmentOffset(group, ras);
		for (ResourceAssignment ra : ras)
		{
			addResourceAssignment(group, ra);
		}

		super.addPlotElement(spel);
	}
	
	@Override
	protected void lightAddPlotElement(PlotElement element)
	{
		// Unlike addPlotElement, the base class runs first and no offset is calculated here; the
		// assignments are only registered with the group.
		super.lightAddPlotElement(element);
		
		SpatialPlotElement spel = (SpatialPlotElement)element;
		List<ResourceAssignment> ras = spel.getResourceAssignments();
		
		AssignmentGroup group = getAssignmentGroup(spel);
		for(ResourceAssignment ra : ras)
		{
			addResourceAssignment(group, ra);
		}
	}

	protected void addResourceAssignment(AssignmentGroup group, ResourceAssignment rsrcAssn)
	{
		// An element without a group, or with no page, is simply not tracked by any group.
		if (group == null)
		{
			return;
		}

		group.addAssignment(rsrcAssn, getLogic());
	}

	@Override
	protected void removePlotElement(PlotElement pel)
	{
		SpatialPlotElement spel = (SpatialPlotElement) pel;
		List<ResourceAssignment> ras = spel.getResourceAssignments();

		AssignmentGroup group = getAssignmentGroup(spel);
		if (group != null)
		{
			for (ResourceAssignment ra : ras)
			{
				// A failed normal removal falls back to a forced removal. Both failures are only
				// logged, and the element is still removed from the base panel.
				if (!group.removeAssignment(ra))
				{
					LOGGER.warn("remove failed: {}", ra);
					if (!group.forceRemoveAssignment(ra, getLogic()))
					{
						LOGGER.warn("force remove failed: {}", ra);
					}
				}
			}
		}

		super.removePlotElement(pel);
	}

	@Override
	protected void removeAllPlotElements(boolean isRebuilding)
	{
		// The base removal runs first, then every group on the page is emptied; with no page there
		// is nothing to clear.
		super.removeAllPlotElements(isRebuilding);

		SpatialAxisLogic axisLogic = (SpatialAxisLogic) _logic.getYAxisLogic();

		AssignmentPage page = axisLogic.getAssignmentPage();
		if (page == null)
		{
			return;
		}

		for (AssignmentGroup group : page.getGroups())
		{
			group.clearAssignments();
		}
	}

	@Override
	protected void reconfigureElements()
	{
		// Offsets are cleared and every element's assignments are taken out of its group before
		// the base reconfiguration. editPlotElement skips its own removal when reconfiguring is
		// true, so this pre-strip is what stops assignments from being added twice on that path.
		clearOffsets();
		for (PlotElement pel : getPlotElements())
		{
			removeAllAssignmentsFromGroups((SpatialPlotElement) pel);
		}

		super.reconfigureElements();
	}

	@Override
	protected void editPlotElement(PlotElement pel, Collection<String> propertyNames, boolean rescale, boolean reconfiguring)
	{
		SpatialPlotElement spel = (SpatialPlotElement) pel;
		List<ResourceAssignment> rsrcAssns = spel.getResourceAssignments();

		AssignmentGroup group = getAssignmentGroup(spel);
		if (group != null)
		{
			// Assignments are removed before being added back so that an edited element is not
			// counted twice; the offset is recomputed between the two steps.
			if (!reconfiguring)
			{
				removeAllAssignmentsFromGroups(spel);
			}

			calculateAssignmentOffset(group, rsrcAssns);

			addAllAssignmentsToGroups(spel);
		}

		super.editPlotElement(spel, propertyNames, rescale, reconfiguring);

		// This property name makes the logic finish scheduling after the base edit has been
		// applied.
		if (propertyNames.contains("manual sched edits"))
		{
			this.getLogic().doneScheduling();
		}
	}

	/**
	 * Unlike removePlotElement, a failed removal is ignored here, with no forced retry and no log.
	 */
	private void removeAllAssignmentsFromGroups(SpatialPlotElement spel)
	{
		List<ResourceAssignment> ras = spel.getResourceAssignments();

		AssignmentGroup group = getAssignmentGroup(spel);
		if (group != null)
		{
			for (ResourceAssignment assn : ras)
			{
				group.removeAssignment(assn);
			}
		}
	}

	private void addAllAssignmentsToGroups(SpatialPlotElement spel)
	{
		List<ResourceAssignment> assns = spel.getResourceAssignments();

		AssignmentGroup group = getAssignmentGroup(spel);
		if (group != null)
		{
			for (ResourceAssignment assn : assns)
			{
				group.addAssignment(assn, getLogic());
			}
		}
	}

	protected void calculateAssignmentOffset(AssignmentGroup group, List<ResourceAssignment> ras)
	{
		if (group == null)
		{
			return;
		}

		// The group computes the offset for the whole list of assignments at once.
		group.calculateAssignmentOffset(ras, getLogic());
	}

	@Override
	protected ZoomControl createZoomControl()
	{
		return new SpatialZoomControl(this);
	}

	@Override
	protected void rebuildDisplay()
	{
		super.rebuildDisplay();
	}

	@Override
	protected void completeRebuild(PlotPanel.RebuildInfo rebuildInfo)
	{
		if (_capacityLayer != null)
		{
			// Histograms are reset before the base rebuild completes, so the redraw does not use
			// stale capacity data.
			_capacityLayer.resetCachedHistograms();
		}
		super.completeRebuild(rebuildInfo);
	}

	protected void clearOffsets()
	{
		SpatialAxisLogic axisLogic = (SpatialAxisLogic) _logic.getYAxisLogic();

		AssignmentPage page = axisLogic.getAssignmentPage();
		if (page == null)
		{
			return;
		}

		// Offset maps are reset on every group of the page; with no page this does nothing.
		for (AssignmentGroup group : page.getGroups())
		{
			group.resetOffsetMap();
		}
	}

	@Override
	public void recalculateBoundsForAllElements()
	{
		// Every offset is rebuilt from scratch before the base class recomputes bounds. An element
		// with no group, because there is no page or its resource is not on it, gets no offset.
		clearOffsets();
		for (PlotElement element : getPlotElements())
		{
			SpatialPlotElement spel = (SpatialPlotElement) element;
			List<ResourceAssignment> ras = spel.getResourceAssignments();
			AssignmentGroup group = getAssignmentGroup(spel);
			calculateAssignmentOffset(group, ras);
		}

		super.recalculateBoundsForAllElements();
	}
	
	@Override
	protected void reinitDisplay()
	{
		super.reinitDisplay();
		
		// The y axis is rescaled after the base reinit, so the spatial layout follows the
		// reinitialized display.
		getLogic().getYAxisLogic().rescale();
	}

	/**
	 * Subclasses can return false to turn off cross-resource selection matching.
	 */
	protected boolean shouldMatchSelectionForPlotElementsAcrossResources()
	{				
		return true;
	}
	
	@Override
	protected SelectionLayer[] createSecondarySelectionLayers()
	{
		return new SelectionLayer[] { new SpatialSecondarySelectionLayer(this) };
	}
	
	private void matchSelectionForPlotElementsAcrossResources(ElementSelectionEvent esEvent)
	{
		if (!shouldMatchSelectionForPlotElementsAcrossResources())
		{
			return;
		}
				
		// Cleared events are not mirrored, since a clear already affects every element.
		if (esEvent.getType().equals(ElementSelectionEvent.SelectionType.CLEARED))
		{
			return;
		}
		
		_ignoreSelectionEvents = true;
				
		List<PlotElement> plotElementsToMatch = new ArrayList<PlotElement>();
		
		// The event is assumed to be a PlotSelectionEvent. For each changing element, the other
		// plot elements of the same entity are collected. For example, if entity E has elements A,
		// B and C and A becomes selected, B and C are collected.
		PlotSelectionEvent psEvent = (PlotSelectionEvent) esEvent;
		for (PlotElement pElement : psEvent.getChangingElements())
		{
			for (PlotElement pEl : pElement.getEntity().getPlotElements())
			{
				if (pEl != pElement)
				{
					plotElementsToMatch.add(pEl);
				}
			}
		}
		
		// REMOVED leads to deselection; any other non-cleared type leads to selection of the
		// siblings.
		if (esEvent.getType().equals(ElementSelectionEvent.SelectionType.REMOVED))
		{
			deselectPlotElements(plotElementsToMatch, esEvent);
		}
		else
		{
			selectPlotElements(plotElementsToMatch, esEvent);
		}
		
		_ignoreSelectionEvents = false;
	}
	
	private void selectPlotElements(List<PlotElement> plotElements, ElementSelectionEvent esEvent)
	{
		// Elements that are already selected are dropped, so only new ones are appended, and no
		// event is raised when nothing is left.
		plotElements.removeAll(getSelectionModel().getSelectedElements());
		
		if (!plotElements.isEmpty())
		{
			PlotSelectionModel selModel = getSelectionModel();
			
			// Information on the new selection event needs to be based off the selection event that caused this match event.
			selModel.setOriginalSelectionEvent(esEvent);
			
			// The original event is attached during the append so the new event is based on it,
			// and it is detached right after.
			selModel.appendSelection(plotElements, esEvent.isDirect(), false, false);
			selModel.setOriginalSelectionEvent(null);
		}
	}
	
	private void deselectPlotElements(List<PlotElement> plotElements, ElementSelectionEvent esEvent)
	{
		// The intersection only tests whether any sibling is currently selected; the full list is
		// still passed to removeSelection.
		Set<PlotElement> toRemove = Sets.newHashSet(plotElements);
		toRemove.retainAll(getSelectionModel().getSelectedElements());
		
		if (!toRemove.isEmpty())
		{
			PlotSelectionModel selModel = getSelectionModel();
			
			// Information on the new selection event needs to be based off the selection event that caused this match event.
			selModel.setOriginalSelectionEvent(esEvent);
			
			selModel.removeSelection(plotElements);
			selModel.setOriginalSelectionEvent(null);
		}
	}

	/**
	 * Generic implementation, this may require implementations to implement something more specific.
	 */
	@Override
	public PlotElement lookupElementOrNearestMatch(Object elementKey)
	{
		// If the exact lookup fails, the key is matched against every element at three quality
		// levels, and the snapshot flag must match at each level. A better match replaces a worse
		// one. Among equal matches the first found is kept, because the comparisons are strict.
		// The result stays null when nothing matches.
		PlotElement result = super.lookupElementOrNearestMatch(elementKey);
		if (result == null)
		{
			//
			// Try and find an element with variations on the requested element's keys.
			//
			
			SpatialPlotElement.SpatialPlotElementKey key = (SpatialPlotElement.SpatialPlotElementKey) elementKey;
			if (key == null)
			{
				return null;
			}
			
			// Example: for a key with schedules {S1} and requirements {R1,R2}, a candidate with
			// schedules {S1,S2} and requirements {R2} reaches quality 3.
			int resultQuality = 0;	// 4 is a perfect match.  0 means there's no match.
			for (PlotElement element : getPlotElements())
			{
				SpatialPlotElement.SpatialPlotElementKey candidate = (SpatialPlotElement.SpatialPlotElementKey)element.getElementKey();
				
				// Match any element whose schedule, requirement and snapshot identifiers are all equal to the key's.
				if (resultQuality < 4 && Objects.equal(key._schedIds, candidate._schedIds)							&&
										 Objects.equal(key._requirementIds, candidate._requirementIds)				&&
										 key._snapshot == candidate._snapshot)
				{
					result = element;
					resultQuality = 4;
				}
				
				// Match an element sharing at least one schedule and one requirement identifier with the key.
				if (resultQuality < 3	&&
					intersects(key._schedIds, candidate._schedIds)										&&
					intersects(key._requirementIds, candidate._requirementIds)							&&
					key._snapshot == candidate._snapshot)
				{
					result = element;
					resultQuality = 3;
				}
				
				// Ignore the requirement identifiers if any of them represents an element that no longer exists.
				if (resultQuality < 2 	&&
					intersects(key._schedIds,  candidate._schedIds)										&&
					anyElementsDeleted(key._requirementIds)								&&
					key._snapshot == candidate._snapshot)
				{
					result = element;
					resultQuality = 2;
				}
			}
		 }
		
		return result;
	}
	
	@Override
	protected DragSelectionControl createDragSelectionControl() 
	{
		return new DefaultDragSelectionControl(this);
	}

	/**
	 * Returns true at the first id that the GUI data model no longer holds; an empty set of ids
	 * gives false.
	 */
	private boolean anyElementsDeleted(Iterable<Identifier> ids)
	{
		for (Identifier id : ids)
		{
			if (!getLogic().getGuiDataModel().hasElement(id))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A pairwise scan using Objects.equal, so two nulls count as a match; empty input gives false.
	 */
	private static <T> boolean intersects(Iterable<T> list1, Iterable<T> list2)
	{
		for(T item1 : list1)
		{
			for (T item2 : list2)
			{
				if (Objects.equal(item1, item2))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The spatial plot's context contributions include an indication of the spatial location (y axis), as well
	 * as a date (in plot coordinates).
	 */
	@Override
	protected PlotBackgroundPopupMenuContext createMousingContext(MouseEvent e)
	{
		SpatialPlotLogic plotLogic = this.getLogic();
		SpatialAxisLogic spatialLogic = plotLogic.getYAxisLogic();
		// The y location and the date are both taken from the mouse position when the context is
		// created, not when the menu is used.
		SpatialAxisLogic.SpatialAxisLocation location = spatialLogic.getAxisLocation(e.getY());
		
		TemporalAxisLogic temporalLogic = plotLogic.getXAxisLogic();
		Date date = temporalLogic.getAxisLocation(e.getX());
		
		return new ResourcePlotBackgroundPopupMenuContext(this.getPlotDisplay(), e.getPoint(), location, date);
	}
	
	/**
	 * Adds the spatial axis location and the plot date under the pointer to the base popup
	 * context.
	 */
	public class ResourcePlotBackgroundPopupMenuContext extends PlotBackgroundPopupMenuContext
	{
		SpatialAxisLogic.SpatialAxisLocation _rsrcLocation;
		Date _date;
		
		public ResourcePlotBackgroundPopupMenuContext(PlotDisplay display, Point point, SpatialAxisLogic.SpatialAxisLocation location, Date date)
		{
			super(display, point);
			
			_rsrcLocation = location;
			_date = date;
		}
		
		public SpatialAxisLogic.SpatialAxisLocation getRsrcLocation() { return _rsrcLocation; }
		public Date getDate() { return _date; }
	}

	private class MyEmptySpaceAugmenter implements OverflowMarkupManager.EmptySpaceAugmenter
	{
		/**
		 * The y spacing in force when the augmenter was created; revert restores it.
		 */
		private int _originalSpacing;

		private MyEmptySpaceAugmenter()
		{
			_originalSpacing = getLogic().getYAxisLogic().getSpacing();
		}

		public boolean canAddSpace()
		{
			// Always true, so there is no upper limit on how far addSpace can widen the plot.
			return true;
		}

		public void addSpace()
		{
			SpatialAxisLogic yAxisLogic = getLogic().getYAxisLogic();
			// Each call adds 10 to the current spacing, so a spacing of 20 becomes 30, then 40.
			int desiredSpacing = yAxisLogic.getSpacing() + 10;
			changePlotSpacing(desiredSpacing);
		}

		public void revert()
		{
			changePlotSpacing(_originalSpacing);
		}

		private void changePlotSpacing(int spacing)
		{
			SpatialAxisLogic yAxisLogic = getLogic().getYAxisLogic();
			yAxisLogic.setSpacing(spacing);
			// A rescale event follows every spacing change so the plot is laid out again with the
			// new spacing.
			getLogic().postEvent(new PlotNeedsRescaleEvent());
		}
	}
}
