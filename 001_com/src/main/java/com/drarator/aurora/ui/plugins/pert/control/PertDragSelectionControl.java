/*
 * Extends the plot's rubber-band selection for the PERT panel. Besides what the default control
 * selects, it also selects the control points of constraint-link elbows that lie inside the
 * dragged rectangle. It resolves the mouse position of zoom-transformed events through
 * PlotPanelZoomUtil and rejects cluster components in shouldSelectElement.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.constraints.ConstraintControlPoint;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintElement;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.control.DefaultDragSelectionControl;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.pbjar.jxlayer.plaf.ext.MouseEventUI;

public class PertDragSelectionControl extends DefaultDragSelectionControl {

	public PertDragSelectionControl(final PertPlotPanel panel) {
		super(panel);
	}

	public PertPlotPanel getPanel() {
		return (PertPlotPanel) _panel;
	}

	@Override
	public void selectRect(Rectangle win, MouseEvent mEvent) {

		// The default selection runs first, and the elbow control points are then added to the
		// constraint layer's own selection model.
		super.selectRect(win, mEvent);

		PertConstraintLayer constraintLayer = getPanel().getConstraintLayer();
		for (PertConstraintElement link : constraintLayer.getConstraintElements()) {
			for (int elbow : link.findElbowsInRectangle(win)) {
				final ConstraintControlPoint controlPoint = link.createControlPoint(elbow);
				// Elbows for which no control point can be created are skipped.
				if (controlPoint != null) {
					constraintLayer.getSelectionModel().addSelectedControlPoint(controlPoint);
				}
			}
		}

	}

	@Override
	protected Point getMouseLocation(MouseEvent e) {
		// Events transformed by the zoom layer have their location resolved by PlotPanelZoomUtil;
		// all other events use the inherited lookup.
		if (e instanceof MouseEventUI.PBTransformMouseEvent) {
			@SuppressWarnings("unchecked")
			MouseEventUI.PBTransformMouseEvent<? extends JComponent> evt = (MouseEventUI.PBTransformMouseEvent<? extends JComponent>) e;
			return PlotPanelZoomUtil.getMouseLocation(evt);
		}
		return super.getMouseLocation(e);
	}

	/**
	 * Returns false for cluster components and true for every other element.
	 */
	protected boolean shouldSelectElement(PlotElement element) {
		return !(element instanceof ClusterComponent);
	}

}
