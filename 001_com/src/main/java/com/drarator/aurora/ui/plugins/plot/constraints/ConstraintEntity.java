package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Represents all constraints between a master plot entity and a slave plot
 * entity.
 */
public class ConstraintEntity implements AbstractNotifierListener<DataChangeEvent> {
	private final LinkedPlotEntity _parent;
	private final LinkedPlotEntity _child;

	/**
	 * The list of all constraints between parent and child.
	 */
	private final List<ConstraintWrapper> _constraints = new ArrayList<ConstraintWrapper>();
	/**
	 * The list of constraint plot elements, one element for each pair of
	 * parent and child plot elements.
	 */
	private final List<ConstraintElement> _elements = new ArrayList<ConstraintElement>();

	private final ConstraintLayer _constraintLayer;
	private final LinkedPlotLogic _plotLogic;

	/**
	 * Constructs an entity for the given parent and child
	 */
	public ConstraintEntity(LinkedPlotEntity parent, LinkedPlotEntity child, ConstraintWrapper[] constraints, ConstraintLayer constraintLayer,
			LinkedPlotLogic plotLogic) {
		_parent = parent;
		_child = child;
		_constraintLayer = constraintLayer;
		_plotLogic = plotLogic;
		for (final ConstraintWrapper constraint : constraints) {
			addConstraint(constraint);
		}
	}

	public ConstraintLayer getConstraintLayer() {
		return _constraintLayer;
	}

	public LinkedPlotLogic getPlotLogic() {
		return _plotLogic;
	}

	/**
	 * Unhook all constraints from this entity and destroys all constraint
	 * elements.
	 */
	public synchronized void destroy() {
		for (final ConstraintWrapper c : _constraints) {
			// Listeners are detached first so that no change events reach this entity while its
			// elements are being destroyed. _constraints and _elements themselves are not cleared.
			c.getChangeHandler().removeDataChangeListener(this);
		}
		for (final ConstraintElement e : _elements) {
			e.destroy();
		}
	}

	/**
	 * Removes all constraint elements of this entity from the constraint
	 * layer.
	 */
	public synchronized void clearElements() {
		for (final ConstraintElement element : _elements) {
			// Each element is detached from the layer before the list is emptied, so the layer
			// holds no elements this entity no longer tracks.
			_constraintLayer.removeConstraintElement(element);
		}
		_elements.clear();
	}

	/**
	 * Creates one <code>ConstraintElement</code> for every pair of master and
	 * slave plot element.
	 */
	public void createAndAddElements() {
		// The result is a cross product: with 2 parent and 3 child plot elements, 6 constraint
		// elements are created. Every plot element is cast to LinkedPlotElement.
		for (final PlotElement parentElement : _parent.getPlotElements(true)) {
			for (final PlotElement childElement : _child.getPlotElements(true)) {
				final ConstraintElement element = createConstraintElement((LinkedPlotElement) parentElement, (LinkedPlotElement) childElement);
				// The element is registered with the layer before setPosition is called on it.
				addElement(element);
				element.setPosition();
			}
		}
	}

	/**
	 * Adds the given constraint element to this entity and hooks it into the
	 * constraint plot layer.
	 */
	protected synchronized void addElement(ConstraintElement element) {
		_constraintLayer.addConstraintElement(element);
		_elements.add(element);
	}

	public synchronized ConstraintElement[] getConstraintElements() {
		// A copy is returned under the lock, so callers such as findConstraintElement can iterate
		// without holding the monitor.
		return _elements.toArray(new ConstraintElement[0]);
	}

	protected ConstraintElement createConstraintElement(LinkedPlotElement parentElement, LinkedPlotElement childElement) {
		return new ConstraintElement(this, parentElement, childElement, _constraintLayer, _plotLogic, false);
	}

	/**
	 * @param plotEl the parent or child plot element
	 * @return the element containing or originating from the given plot element
	 */
	public ConstraintElement findConstraintElement(PertPlotElement plotEl) {
		for (final ConstraintElement element : getConstraintElements()) {
			// Matching is by identity, and the first element touching plotEl on either end is
			// returned. The method returns null if none matches.
			if ((element.getParent() == plotEl) || (element.getChild() == plotEl)) {
				return element;
			}
		}
		return null;
	}

	public LinkedPlotEntity getParent() {
		return _parent;
	}

	public LinkedPlotEntity getChild() {
		return _child;
	}

	public ConstraintWrapper[] getConstraints() {
		return _constraints.toArray(new ConstraintWrapper[0]);
	}

	public boolean hasConstraint(ConstraintWrapper constraint) {
		return _constraints.contains(constraint);
	}

	public void addConstraint(ConstraintWrapper constraint) {
		// Duplicates are not checked, so adding the same constraint twice registers this entity as
		// a listener twice.
		_constraints.add(constraint);
		constraint.getChangeHandler().addDataChangeListener(this);
	}

	/**
	 * Adds a set of context menu items to invoke actions that apply to one or
	 * more constraints
	 * @param menu the menu to which to add the menu items
	 * @param mouseEvent the mouse event
	 * @param constraint the constraint
	 */
	public void addConstraintContextMenuItems(JPopupMenu menu, MouseEvent mouseEvent, ConstraintWrapper constraint) {
		final Action showConstraintPropertiesAction = new AbstractAction("Show Constraint Properties") {
			private static final long serialVersionUID = 2869805552373747605L;

			/**
			 * Shows the properties of the constraint
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				constraint.doubleClick(GuiFacade.getGuiDataModel(), mouseEvent);
			}
		};
		menu.add(new JMenuItem(showConstraintPropertiesAction));

		getConstraintLayer().getConstraintLogic().addConstraintContextMenuItems(menu, constraint, mouseEvent.getPoint());
	}

	@Override
	public void changedState(DataChangeEvent change) {
		// Any change to one constraint is forwarded to both ends as a generic "constraints" event
		// with null old and new values, so listeners must re-read the state rather than rely on
		// event values.
		getParent().changedState(new DataChangeEvent(change.getSource(), "constraints", null, null));
		getChild().changedState(new DataChangeEvent(change.getSource(), "constraints", null, null));
	}

	/**
	 * Generates an item for deleting constraints.
	 */
	public static void addDeleteMenuItem(JPopupMenu menu, final ConstraintLayer constraintLayer) {
		// The selection is captured when the menu is built, so the action deletes these
		// constraints even if the selection changes later.
		final List<ConstraintWrapper> selectedConstraints = constraintLayer.getSelectionModel().getSelectedConstraints();

		String menuItemText = "Delete Constraint";
		if (selectedConstraints.size() > 1) {
			menuItemText += "s";
		}

		final Action deleteConstraintAction = new AbstractAction(menuItemText) {
			private static final long serialVersionUID = 1L;

			/**
			 * Deletes the selected Constraint
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				for (final ConstraintWrapper constraint : selectedConstraints) {
					final AuroraMessage message = new AuroraMessage("GuiDestroyConstraint");
					// One destroy message is sent per constraint, and each is marked as a direct
					// deletion.
					message.setField("name", constraint.getUniqueName());
					message.setField("direct deletion", Boolean.TRUE);
					GuiFacade.getDispatcher().sendMessage(message);
				}
			}
		};

		final JMenuItem deleteConstraintItem = new JMenuItem(deleteConstraintAction);
		menu.add(deleteConstraintItem);
		// Viewers can never delete. For other roles, a single implicit constraint in the selection
		// disables deletion of the whole selection.
		if (!RoleManager.getInstance().isAuroraViewer()) {

			// Check whether the selection contains an implicit constraint, then
			// disable the delete
			// menu item if it
			// does.
			boolean hasImplicit = false;
			for (final ConstraintWrapper constraint : selectedConstraints) {
				if (constraint != null) {
					// The unboxing assumes "is implicit" is always a non-null Boolean for a
					// non-null constraint.
					if ((Boolean) constraint.getPropertyValue("is implicit")) {
						hasImplicit = true;
					}
				}
			}
			if (hasImplicit) {
				deleteConstraintItem.setEnabled(false);
			}
		} else {
			deleteConstraintItem.setEnabled(false);
		}
	}
}
