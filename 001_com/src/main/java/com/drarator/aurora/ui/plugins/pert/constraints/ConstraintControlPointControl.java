/*
 * Handles mouse input on one constraint control point: selection, a context menu, and dragging.
 * The drag state moves from NOT_DRAGGING to CAN_START_DRAGGING on a plain left press. It becomes
 * DRAGGING on the first drag event and returns to NOT_DRAGGING on any release that is not a popup
 * trigger. While dragging, selected plot elements and selected control points move together
 * through a PertMovementHelper subclass. That subclass maps this point's component to its elbow,
 * in screen and in plot coordinates.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.control.PertMovementHelper;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.control.DefaultPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

public class ConstraintControlPointControl extends MouseInputAdapter
{
// private members.
	private final ConstraintControlPoint _controlPoint;
	private final PertConstraintElement _constraintLink;
	private final PertConstraintLayer _constraintLayer;
	private final PertPlotPanel _plotPanel;

	/**
	 * Built once per control, from the panel's logic as it is at construction time.
	 */
	private final PertMovementHelper _movementHelper;

	/**
	 * A drag only starts after a press sets CAN_START_DRAGGING, so a drag that begins with a
	 * modifier key or another button moves nothing.
	 */
	private DefaultPlotElementDragBehavior.DragState _dragState = DefaultPlotElementDragBehavior.DragState.NOT_DRAGGING;


	public ConstraintControlPointControl(ConstraintControlPoint controlPoint, PertConstraintLayer constraintLayer)
	{
		_controlPoint = controlPoint;
		_constraintLink = controlPoint.getConstraintLink();
		_constraintLayer = constraintLayer;
		_plotPanel = constraintLayer.getPanel();
		_movementHelper = new ControlPointMovementHelper(_plotPanel.getLogic());
	}


	/**
	 * The menu is rebuilt on each trigger, so it always reflects the link's current constraints.
	 */
	private void showPopup(MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem deleteControl = new JMenuItem("Delete Control Point");
		deleteControl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// The elbow is removed from the polyline coordinates before setPosition, so the
				// link is laid out again without this bend.
				_constraintLink.getPolylineCoords().removePoint(_controlPoint.getElbow());
				_constraintLink.removeControlPoint(_controlPoint);
				_constraintLink.setPosition();
				_constraintLayer.repaint();
			}
		});
		// Index 0 keeps the single-point delete at the top, above the two delete-all items.
		menu.add(deleteControl, 0);
		menu.add(PertConstraintLayerControl.getDeleteAllControlPointsMenuItem(_constraintLink));
		menu.add(PertConstraintLayerControl.getDeleteAllControlPointsInPertMenuItem(_constraintLayer));

		List<ConstraintWrapper> constraints = _constraintLink.getVisibleConstraints();
		if (!constraints.isEmpty()) // constraints should not be empty, but just in case...
		{
			menu.add(new JPopupMenu.Separator());
			// Only the first visible constraint supplies the constraint-specific menu items, even
			// when the link shows several.
			_constraintLink.getEntity().addConstraintContextMenuItems(menu, e, constraints.get(0));
			ConstraintEntity.addDeleteMenuItem(menu, _constraintLayer);
		}
		Point pt = PlotPanelZoomUtil.getRealPoint(e);
		// The menu is shown at the point given by getRealPoint rather than at the event's own
		// coordinates.
		menu.show(e.getComponent(), pt.x, pt.y);	// ensure that the menu appears in the correct location.
	}


	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			showPopup(e);
		}
		else if (e.getButton() == MouseEvent.BUTTON1)
		{
			PertConstraintSelectionModel selectionModel = _constraintLayer.getSelectionModel();
			// Ctrl toggles this point within the selection. Without Ctrl, clicking a selected
			// point clears the constraint selection; clicking an unselected one makes it the only
			// selected point.
			if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK)
			{
				if (_controlPoint.isSelected())
					selectionModel.removeSelectedControlPoint(_controlPoint);
				else
					selectionModel.addSelectedControlPoint(_controlPoint);
			}
			else if (_controlPoint.isSelected())
			{
				selectionModel.clearSelectedConstraints();
			}
			else
			{
				selectionModel.setSelectedControlPoint(_controlPoint);
			}
		}
	}


	/* (non-Javadoc)
	 * @see javax.swing.event.MouseInputAdapter#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e)
	{
		if (_dragState != DefaultPlotElementDragBehavior.DragState.DRAGGING && !_controlPoint.isSelected())
		{
			// nothing is being dragged, ensure that this control point is hidden.
			_controlPoint.hideImmediately();
		}
	}


	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			showPopup(e);
		}
		else if (e.getButton() == MouseEvent.BUTTON1)
		{
			if ((e.getModifiers() & (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK)) == 0)
			{
				_dragState = DefaultPlotElementDragBehavior.DragState.CAN_START_DRAGGING;
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.MouseInputAdapter#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			showPopup(e);
		}
		else
		{
			stopDragging();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.MouseInputAdapter#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		PlotSelectionModel plotSelectionModel = _plotPanel.getSelectionModel();
		PertConstraintSelectionModel constraintSelectionModel = _constraintLayer.getSelectionModel();

		if (_dragState == DefaultPlotElementDragBehavior.DragState.CAN_START_DRAGGING)
		{
			// if this piece is not part of a selection, select it.
			if (!_controlPoint.isSelected())
			{
				if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK)
					constraintSelectionModel.addSelectedControlPoint(_controlPoint);
				else
					constraintSelectionModel.setSelectedControlPoint(_controlPoint);
			}
			startDragging(e);
		}

		if (_dragState == DefaultPlotElementDragBehavior.DragState.DRAGGING)
		{
			// get the offset of the drag (by taking the mouse offset within this component and subtracting half from the
			// actual mouse position).
			int dx = e.getX() - _controlPoint.getWidth() / 2;
			int dy = e.getY() - _controlPoint.getHeight() / 2;

			Collection<PlotElement> elements = plotSelectionModel.getSelectedElements();
			List<ConstraintControlPoint> controlPoints = constraintSelectionModel.getSelectedControlPoints();

			// move the elements.
			_movementHelper.moveElements(_controlPoint, elements, controlPoints, dx, dy);
			_constraintLayer.repaint();

			// Scrolls the view if needed so the dragged point stays in sight.
			PlotPanelZoomUtil.maybeScrollToDraggedPlotComponent(_controlPoint);
		}
	}

	/**
	 * Passes the helper the selection as it stands when the drag begins, before any movement is
	 * applied.
	 */
	private void startDragging(MouseEvent me)
	{
		// if we made it here, then we're dragging.
		PlotSelectionModel plotSelectionModel = _plotPanel.getSelectionModel();
		PertConstraintSelectionModel constraintSelectionModel = _constraintLayer.getSelectionModel();
		Collection<PlotElement> elements = plotSelectionModel.getSelectedElements();
		List<ConstraintControlPoint> controlPoints = constraintSelectionModel.getSelectedControlPoints();
		_movementHelper.startDragging(elements, controlPoints);
		_dragState = DefaultPlotElementDragBehavior.DragState.DRAGGING;
	}

	private void stopDragging()
	{
		_dragState = DefaultPlotElementDragBehavior.DragState.NOT_DRAGGING;

		_movementHelper.stopDragging();
	}


	/**
	 * Ties the generic movement helper to this control point, which has no plot entity of its own.
	 */
	private class ControlPointMovementHelper extends PertMovementHelper
	{
		public ControlPointMovementHelper(PertPlotLogic logic)
		{
			super(logic);
		}

		@Override
		protected Point2D getCurrentPoint(JComponent component)
		{
			// Returns a copy because the elbow itself is changed in place while the drag goes on.
			return (Point2D) _controlPoint.getElbow().clone();
		}

		@Override
		protected Point2D getNewPoint(JComponent component, int dx, int dy)
		{
			PertPlotLogic logic = _plotPanel.getLogic();
			PlotSectionDescriptor section = _constraintLink.getParent().getSection();

			// We need to take the center of the element.
			int rawX = (_controlPoint.getX() + dx) + _controlPoint.getWidth() / 2;
			int rawY = (_controlPoint.getY() + dy) + _controlPoint.getHeight() / 2;

			double x = logic.getXAxisLogic().getAxisLocation(rawX);
			// The y value is converted relative to the link's section, matching how setPosition
			// reads the elbow.
			double y = logic.getYAxisLogic().getRelativeAxisLocation(rawY, section);
			return new Point2D.Double(x, y);
		}

		@Override
		protected Point2D getOriginPoint(JComponent component)
		{
			return getControlPointOrigin(_controlPoint);
		}
	}
}
