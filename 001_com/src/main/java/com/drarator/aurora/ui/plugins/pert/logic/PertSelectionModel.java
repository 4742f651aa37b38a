/*
 * A selection model for the PERT plot that keeps cluster components and detailed elements out of
 * one selection in clustered two-layer view. It does this by replacing the selection instead of
 * appending when the element kinds differ. Its linked-selection listener records each incoming
 * linked event before handling it, so `redispatchPreviousLinkedSelectionEvent` can replay the
 * latest one. Removing a linked model forgets the recorded event.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;

import java.util.Collection;
import java.util.List;

public class PertSelectionModel extends LinkedPlotSelectionModel
{
	/**
	 * Null until a linked event arrives, and again after a linked model is removed.
	 */
	private ElementSelectionEvent _previousLinkedSelectionEvent = null;

	public PertSelectionModel (
			ConstraintSelectionModel constraintSelectionModel, PertPlotLogic plotLogic )
	{
		super(constraintSelectionModel, plotLogic);
	}
	
	@Override
	public PertPlotLogic getPlotLogic ()
	{
		return (PertPlotLogic)super.getPlotLogic();
	}
	
	@Override
	public void appendSelection( List<PlotElement> elements, boolean directly,
			boolean triggerAutoScroll, boolean popupTrigger )
	{
		// For example, appending a plot element while clusters are selected in clustered two-layer
		// view replaces the selection.
		if ( shouldReplaceCurrentSelection( elements ) )
		{
			super.setSelection( elements, directly, triggerAutoScroll, popupTrigger );
		}
		else
		{
			super.appendSelection( elements, directly, triggerAutoScroll, popupTrigger );
		}
	}

	@Override
	protected ElementSelectionListener createSelectionLinkedListener ()
	{
		return new PertSelectionLinkedListener();
	}

	public void redispatchPreviousLinkedSelectionEvent ()
	{
		// With no recorded event, nothing is replayed.
		if ( _previousLinkedSelectionEvent != null )
		{
			// clear reached listeners so the event can be dispatched again
			_previousLinkedSelectionEvent.clearReachedListeners();
			_previousLinkedSelectionEvent.addReachedListener ( getSelectionLinkedListener() );
			getSelectionLinkedListener().selectionUpdated ( _previousLinkedSelectionEvent );
		}
	}

	@Override
	public void removeLinkedSelectionModel ( 
			LinkableSelectionModel model )
	{
		super.removeLinkedSelectionModel ( model );
		// Removing a model drops the recorded event, so a later redispatch does nothing until a
		// new linked event arrives.
		_previousLinkedSelectionEvent = null;
	}

	protected class PertSelectionLinkedListener extends PlotSelectionModel.SelectionLinkedListener
	{
		protected PertSelectionLinkedListener ()
		{
			super();
		}

		@Override
		protected void doSelectionUpdated ( ElementSelectionEvent event )
		{
			// Recorded before the superclass handles it, so the latest event is available for
			// replay.
			_previousLinkedSelectionEvent = event;
			super.doSelectionUpdated ( event );
		}
	}

	/**
	 * In two-layer view with active clustering, cluster components and pert plot elements are not mixed in one
	 * selection: if the elements to append are of the other kind than the current selection, the current
	 * selection is replaced.
	 *
	 * @param toAppend the elements to append
	 * @return whether the current selection should be replaced
	 */
	private boolean shouldReplaceCurrentSelection( List<PlotElement> toAppend )
	{
		// These emptiness checks also protect `isClusterCollection`, which reads the first element
		// without checking.
		if ( getSelectedElements().isEmpty() || toAppend.isEmpty() )
		{
			return false;
		}

		PertPlotLogic plotLogic = getPlotLogic();
		if ( plotLogic.getClusterLogic().isActive() && plotLogic.isTwoLayerView() )
		{
			// XOR is true only when exactly one side is clusters; for example, clusters against
			// clusters gives false, so the elements are appended.
			return isClusterCollection( getSelectedElements() ) ^ isClusterCollection( toAppend );
		}
		return false;
	}

	private boolean isClusterCollection( Collection<PlotElement> elements )
	{
		// Only the first element is inspected, so a mixed collection is classed by whatever comes
		// first.
		return elements.iterator().next() instanceof ClusterComponent;
	}
}
