/*
 * Turns mouse input over the constraint layer into selection changes, double-click actions and a
 * context menu. Every action first finds the constraint under the pointer with
 * ConstraintLayer.findConstraint, then updates the layer's constraint selection model. A selection
 * that does not append also clears the plot's element selection. After a change it posts a
 * constraints repaint event, which the layer answers by repainting. Popup checks run on both press
 * and release because platforms differ in which event is the popup trigger.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.plugins.plot.control.PlotBackgroundPopupMenuContext;
import com.drarator.aurora.ui.plugins.plot.events.PlotRepaintEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;
import com.drarator.aurora.ui.view.menu.ContextMenuFactory;
import com.drarator.aurora.util.Pair;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JPopupMenu;

public class ConstraintLayerControl implements MouseListener {
	private final ConstraintLogic _constraintLogic;
	private final PlotLogic _plotLogic;
	private final PlotSelectionModel _selectionModel;
	private final ConstraintLayer _constraintLayer;

	public ConstraintLayerControl(
			final PlotLogic plotLogic, 
			final ConstraintLayer layer,
			final PlotSelectionModel selectionModel) {
		_plotLogic = plotLogic;
		_constraintLayer = layer;
		_constraintLogic = layer.getConstraintLogic();
		_selectionModel = selectionModel;
	}

	public ConstraintLogic getConstraintLogic() {
		return _constraintLogic;
	}

	public PlotLogic getPlotLogic() {
		return _plotLogic;
	}

	public PlotSelectionModel getSelectionModel() {
		return _selectionModel;
	}

	public ConstraintLayer getConstraintLayer() {
		return _constraintLayer;
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		// Uses the older getModifiers mask, so clicks that do not carry button 1 change nothing.
		if((me.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
			return;
		}
		Pair<ConstraintElement, ConstraintWrapper> pair = _constraintLayer.findConstraint(me.getPoint());
		if(pair != null) {
			ConstraintWrapper constraint = pair.getSecond(); 
			// A single click toggles the constraint, and holding Ctrl adds it to the selection
			// instead of replacing the selection. A double click arrives first as a click with
			// count 1, so the constraint is toggled before doubleClick runs on the second event.
			if(me.getClickCount() == 1) {
				boolean ctrlKeyDown = (me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
				if(_constraintLayer.getSelectionModel().getSelectedConstraints().contains(constraint)) {
					deselectConstraint(pair.getFirst(), constraint);
				}
				else {
					selectConstraint(pair.getFirst(), constraint, ctrlKeyDown);
				}
			}
			else if(me.getClickCount() == 2) {
				constraint.doubleClick(GuiFacade.getGuiDataModel(), me);				
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(maybeShowPopup(e)) {
			return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(maybeShowPopup(e)) {
			return;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) { /** NOP **/ }

	@Override
	public void mouseExited(MouseEvent e) { /** NOP **/ }

	/**
	 * Appending adds to the constraint selection and leaves plot elements selected. Otherwise plot
	 * elements are cleared and this constraint becomes the only selected one. A repaint is posted
	 * only when the link has visible constraints.
	 */
	private void selectConstraint(
			ConstraintElement link,
			ConstraintWrapper constraint, 
			boolean append) {
		if(append) {
			_constraintLayer.getSelectionModel().addSelectedConstraint(constraint);
		}
		else {
			_selectionModel.clearSelection();
			_constraintLayer.getSelectionModel().setSelectedConstraint(constraint);
		}
		if(link.hasVisibleConstraints()) {
			_plotLogic.postEvent(new PlotRepaintEvent(PlotRepaintEvent.RepaintTarget.CONSTRAINTS));
		}
	}

	private void deselectConstraint(ConstraintElement link, ConstraintWrapper constraint) {
		_constraintLayer.getSelectionModel().removeSelectedConstraint(constraint);
		if(link.hasVisibleConstraints()) {
			_plotLogic.postEvent(new PlotRepaintEvent(PlotRepaintEvent.RepaintTarget.CONSTRAINTS));
		}
	}

	/**
	 * A constraint that is not yet selected becomes the sole selection before the menu is built,
	 * so menu actions apply to it. The menu is shown at the point that
	 * PlotPanelZoomUtil.getRealPoint returns, not at the raw event point. It returns true only
	 * when a menu was shown.
	 */
	private boolean maybeShowPopup(MouseEvent e) {
		if(e.isPopupTrigger()) {
			Pair<ConstraintElement, ConstraintWrapper> constraint = _constraintLayer.findConstraint(e.getPoint());
			if(constraint != null) {
				if(!getConstraintLayer().getSelectionModel().getSelectedConstraints().contains(constraint.getSecond())) {
					selectConstraint(constraint.getFirst(), constraint.getSecond(), false);
				}
				JPopupMenu menu = new JPopupMenu();
				buildPopupMenu(menu, e, constraint.getSecond());
				Point pt = PlotPanelZoomUtil.getRealPoint(e);
				menu.show(e.getComponent(), pt.x, pt.y);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds nothing when the constraint has no entity. Otherwise it adds the entity's own items and
	 * a delete item, then, if a flow tree and its menu factory exist, a separator and the
	 * factory's entries for this constraint. Adding a component to this menu takes it out of the
	 * factory's popup, and the loop is not disturbed because getComponents returns an array copy.
	 */
	protected void buildPopupMenu(JPopupMenu menu, MouseEvent event, ConstraintWrapper constraint) {

		final ConstraintEntity link = getConstraintLogic().getLinkForConstraint(constraint);
		
		if(link != null) {
			link.addConstraintContextMenuItems(menu, event, constraint);
			ConstraintEntity.addDeleteMenuItem(menu, getConstraintLayer());			

			final ContextMenuFactory defaultFactory;
			FlowTreeData flowTree = GuiFacade.getGuiDataModel().getFlowTreeData();
			defaultFactory = flowTree == null? null : flowTree.getContextMenuFactory();

			if(defaultFactory != null) {
				JPopupMenu defaultPopup = defaultFactory.createPopupMenu(
						Arrays.asList((GuiModelElementWrapper)constraint),
						new PlotBackgroundPopupMenuContext(	_plotLogic.getPlugin().getPlotDisplay(), event.getPoint()));
				menu.addSeparator();
				for(Component component : defaultPopup.getComponents()) {
					menu.add(component);
				}
			}
		}

	}

}
