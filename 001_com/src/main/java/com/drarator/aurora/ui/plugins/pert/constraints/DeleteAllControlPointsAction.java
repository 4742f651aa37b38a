/*
 * Swing action that removes every control point from one constraint link, or from all links in a
 * PERT constraint layer, and registers an undo. It builds a position map through
 * ArrangeablePlotEntity before and after the change. It passes both through MasterCloner.clone and
 * hands them to the GUI undo handler. Undo restores from the earlier list and then asks the plot
 * to rescale.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.util.undo.actions.GuiUndoHandler;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.tracking.events.ChangeEvent;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

public class DeleteAllControlPointsAction extends AbstractAction
{
	private static final long serialVersionUID = -3504979773425384598L;
	/**
	 * Label used when the action covers a single link.
	 */
	private static final String TEXT_SINGLE = "Delete All Control Points";
	/**
	 * Label used when the action covers every link in the layer.
	 */
	private static final String TEXT_ALL = "Delete All Control Points in PERT";

	/**
	 * Holds one link or all of the layer's links, depending on which public constructor was used.
	 */
	private final List<PertConstraintElement> _constraintLinks;
	private final PertConstraintLayer _constraintLayer;

	private DeleteAllControlPointsAction(String name, List<PertConstraintElement> constraintLinks, PertConstraintLayer constraintLayer)
	{
		super(name);
		_constraintLinks = constraintLinks;
		_constraintLayer = constraintLayer;
	}

	public DeleteAllControlPointsAction(PertConstraintLayer constraintLayer)
	{
		// Arrays.asList gives a fixed-size list backed by the array, holding whatever links the
		// layer returns at construction time.
		this(TEXT_ALL, Arrays.asList(constraintLayer.getConstraintElements()), constraintLayer);
	}

	public DeleteAllControlPointsAction(PertConstraintElement constraintLink)
	{
		this(TEXT_SINGLE, Arrays.asList(constraintLink), constraintLink.getConstraintLayer());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Does nothing when either field is null, so a call without a layer or links has no
		// effect.
		if ((_constraintLayer != null) && (_constraintLinks != null))
			doActionPerformed();
	}

	private void doActionPerformed()
	{
		PertPlotPanel plotPanel = _constraintLayer.getPanel();
		PertPlotLogic plotLogic = plotPanel.getLogic();
		// Taken before any link changes, so this list is the state that undo restores.
		List<PersistentGuiActivityData> oldPositions = MasterCloner.clone(ArrangeablePlotEntity.buildPositionMap(plotLogic));

		// remove all control points.
		for (PertConstraintElement link : _constraintLinks)
		{
			// Coordinates are cleared first, then the control point components, so setPosition
			// lays out the link with no elbows.
			link.getPolylineCoords().clear();
			link.clearControlPoints();
			link.setPosition();
		}
		_constraintLayer.repaint();

		List<PersistentGuiActivityData> newPositions = MasterCloner.clone(ArrangeablePlotEntity.buildPositionMap(plotLogic));
		// The same undo method is registered for either label, under the property name
		// PertControlPoints.
		GuiFacade.getGuiUndoHandler().addGuiUndo(ChangeEvent.Initiator.USER, "PertControlPoints", oldPositions, newPositions, new DeleteUndoMethod());
	}


	/**
	 * Inner class so undo can reach the same layer through _constraintLayer.
	 */
	private class DeleteUndoMethod extends GuiUndoHandler.GuiUndoMethod
	{
		@Override
		@SuppressWarnings("unchecked")
		public void performUndo(ChangeEvent.Initiator initiator, String propName, Object oldVal, Object newVal)
		{
			PertPlotPanel plotPanel = _constraintLayer.getPanel();
			PertPlotLogic plotLogic = plotPanel.getLogic();
			// oldVal is the earlier list passed to addGuiUndo above.
			List<PersistentGuiActivityData> positionMap = (List<PersistentGuiActivityData>) AuroraUtil.cast(oldVal);

			// restore the positions saved before the deletion.
			ArrangeablePlotEntity.restoreFromPositionMap(plotLogic, positionMap, false);
			// Posted after restoring so the plot rescales to the restored positions.
			plotLogic.postEvent(new PlotNeedsRescaleEvent(true));
		}
	}
}
