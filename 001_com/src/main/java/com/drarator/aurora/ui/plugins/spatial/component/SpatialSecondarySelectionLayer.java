/*
 * Draws a secondary selection on the plot that marks the elements of entities linked by a
 * constraint to a directly selected activity. The set of elements comes from following each
 * selected activity's constraints to the other element and collecting every plot element of that
 * entity. Styling hooks give a pink dashed border, no fill overlay and no insets. After the base
 * painting, slack information is drawn for each directly selected element.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.SelectionLayer;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpatialSecondarySelectionLayer extends SelectionLayer {

	/**
	 * A 2-pixel line drawn as 4-pixel dashes with 4-pixel gaps, with butt caps and bevel joins.
	 */
	private static final Stroke BORDER_STROKE = new BasicStroke(
			2,
			BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_BEVEL,
			0,
			new float[] {4, 4},
			0
	);

	private static final long serialVersionUID = 1240165034106009325L;
	
	public SpatialSecondarySelectionLayer(PlotPanel plotPanel) {
		super(plotPanel);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (PlotElement plotElement : getDirectlySelectedElements()) {
			paintSlackInfo(g, plotElement);
		}
	}
	
	@Override
	protected List<PlotElement> getSelectedElementsSimple() {
		// A set, so an element reached through several constraints is listed once; the returned
		// list's order therefore follows no rule.
		Set<PlotElement> constrainedToSelection = new HashSet<PlotElement>();
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		for (PlotElement plotElement : getDirectlySelectedElements()) {
			GuiModelElementWrapper element = plotElement.getEntity().getGuiModelElement();
			// Only activities contribute; selected elements of any other kind add nothing.
			if (element instanceof ActivityWrapper) {
				ActivityWrapper activity = (ActivityWrapper)element;
				for (Identifier constraintId : activity.getConstraints()) {
					ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
					// Constraint ids the data model cannot resolve are skipped.
					if (constraint == null) {
						continue;
					}
					Identifier constrainedId = constraint.getOtherElement(element.getId());
					addIfInPlot(constrainedToSelection, constrainedId);
				}
			}
		}
		return new ArrayList<PlotElement>(constrainedToSelection);
	}

	protected void addIfInPlot(Set<PlotElement> constrainedToSelection, Identifier id) {
		PlotEntity entity = getPlotPanel().getLogic().lookupEntity(id);
		if (entity == null) {
			return; // not included in the plot
		}
		// All plot elements of the entity are added, since one entity may be drawn as several
		// elements.
		constrainedToSelection.addAll(entity.getPlotElements());
	}

	@Override
	protected Color getOverlayColor(Color selColor) {
		return null; // no overlay for secondary selection
	}
	
	@Override
	protected Color getSelectionColor() {
		return Color.pink;
	}

	@Override
	protected Stroke getBorderStroke() {
		return BORDER_STROKE;
	}

	@Override
	protected Insets getSelectionRectangleInsets() {
		// Zero insets leave the selection rectangle at the element's own bounds.
		return new Insets(0, 0, 0, 0);
	}
	
}
