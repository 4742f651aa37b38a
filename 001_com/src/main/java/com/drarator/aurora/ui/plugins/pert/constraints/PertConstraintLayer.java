/*
 * Hosts the PERT links of a plot panel and supplies PERT versions of the selection model,
 * constraint logic and display configuration. Visibility adds two PERT rules on top of the base
 * check: implicit constraints are hidden in two-layer view, and links across sections are hidden
 * when intergroup links are off. The inner ConstraintNoteLabelLogic keeps painted note label
 * bounds, which drive findNoteLabel, isOverNoteLabel and contains, and also keeps hand-placed
 * label positions. Confirming the display dialog posts a PlotVisibleConstraintsEvent for each flow
 * whose visible constraint set changed, and a PlotArrangedEvent clears all control points and
 * hand-placed label positions.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.google.common.base.Objects;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.events.PlotArrangedEvent;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfigurationDialog;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintSelectionModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotVisibleConstraintsEvent;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PertConstraintLayer extends ConstraintLayer {

	private static final long serialVersionUID = 2456500440857700952L;

	/**
	 * One instance per layer, reached through getConstraintNoteLabelLogic; elements write label
	 * bounds into it while painting.
	 */
	private final ConstraintNoteLabelLogic _constraintNoteLabelLogic = new ConstraintNoteLabelLogic();

	public PertConstraintLayer(PlotPanel panel, LinkedPlotLogic logic,
			PlotEventHandler eventHandler) {
		super(panel, logic, eventHandler);
	}

	@Override
	public PertPlotPanel getPanel() {
		return (PertPlotPanel) super.getPanel();
	}

	@Override
	protected ConstraintSelectionModel createSelectionModel() {
		return new PertConstraintSelectionModel();
	}

	@Override
	public PertConstraintSelectionModel getSelectionModel() {
		return (PertConstraintSelectionModel) super.getSelectionModel();
	}

	@Override
	protected ConstraintLogic createConstraintLogic(LinkedPlotLogic logic) {
		return new PertConstraintLogic(logic, this, getEventHandler(), true);
	}

	private void clearControlPoints() {
		// Removes every link's control points from this layer; handlePlotArranged calls it.
		for (PertConstraintElement link : getConstraintElements()) {
			link.clearControlPoints();
		}
	}

	@Override
	protected ConstraintDisplayConfiguration initDisplayConfiguration() {
		return new PertConstraintDisplayConfiguration();
	}

	@Override
	public PertConstraintDisplayConfiguration getDisplayConfiguration() {
		ConstraintDisplayConfiguration config = super.getDisplayConfiguration();
		
		// A stored configuration of the base type is upgraded: its values are copied into a new
		// PERT configuration, which replaces it, so later calls return that same object. A null
		// configuration is returned as null.
		if(config != null && !(config instanceof PertConstraintDisplayConfiguration)) {
			PertConstraintDisplayConfiguration pertConfig = (PertConstraintDisplayConfiguration)initDisplayConfiguration();
			
			config.copyInto(pertConfig);
			
			setDisplayConfiguration(pertConfig);
			
			config = pertConfig;
		}
		
		return (PertConstraintDisplayConfiguration) config;
	}

	@Override
	protected PertConstraintDisplayConfigurationDialog createConstraintDisplayConfigurationDialog() {
		return PertConstraintDisplayConfigurationDialog.newInstance(this, getDisplayConfiguration());
	}

	@Override
	public boolean isConstraintVisible(ConstraintElement element,
			ConstraintWrapper constraint) {
		// The base check runs first, so the PERT rules below can only hide a link and never show
		// one the base check hides.
		boolean superResult = super.isConstraintVisible(element, constraint);
		if (!superResult) {
			return false;
		}

		Boolean isImplicit = (Boolean) constraint.getPropertyValue("is implicit");

		if (isImplicit && getPanel().getLogic().isTwoLayerView()) {
			return false;
		}
		
		// With intergroup links off, a link shows only if both ends are in the same section;
		// Objects.equal also treats two null sections as equal.
		if(!getDisplayConfiguration().isIntergroupLinksVisible()) {
			PlotSectionDescriptor section1 = ((PertPlotElement) element.getParent()).getSection();
			PlotSectionDescriptor section2 = ((PertPlotElement) element.getChild()).getSection();
			
			return Objects.equal(section1, section2);
		}
		
		return true;
	}

	@Override
	protected void okClickedInConstraintDisplayConfigurationDialog(
			ConstraintDisplayConfigurationDialog dialog) {
		// Snapshots the flow to constraint map before and after the base dialog handling, to find
		// which flows changed.
		HashMultimap<Identifier, Identifier> before = getVisibleConstraintMap();
		super.okClickedInConstraintDisplayConfigurationDialog(dialog);
		HashMultimap<Identifier, Identifier> after = getVisibleConstraintMap();

		// The union covers flows present only before or only after. HashMultimap.get returns an
		// empty set for a missing key, so a flow that loses all its constraints still compares
		// unequal. Example: before F1 -> {C1, C2} and after F1 -> {C1} posts one event for F1
		// carrying both sets.
		Set<Identifier> keySet = Sets.union(before.keySet(), after.keySet());

		for (Identifier key : keySet) {
			Set<Identifier> beforeSet = before.get(key);
			Set<Identifier> afterSet = after.get(key);

			if (!beforeSet.equals(afterSet)) {
				getPanel()
						.getLogic()
						.postEvent(
								new PlotVisibleConstraintsEvent(key, beforeSet,
										afterSet));
			}
		}
	}

	@Override
	public boolean contains(int x, int y) {
		// A point counts as inside if the base layer reports a hit or if it lies over any recorded
		// note label, so clicks on labels away from the line are accepted.
		if (!super.contains(x, y) && !isOverNoteLabel(new Point(x, y))) {
			return false;
		}

		return true;
	}

	@Override
	public PertConstraintElement[] getConstraintElements() {
		ConstraintElement[] links = super.getConstraintElements();
		// The casts require every element to be a PertConstraintElement, the type
		// PertConstraintEntity creates.
		PertConstraintElement[] pertLinks = new PertConstraintElement[links.length];
		
		for(int i = 0; i < links.length; i++) {
			pertLinks[i] = (PertConstraintElement)links[i];
		}
		
		return pertLinks;
	}

	/**
	 * Return the logic that tracks note label bounds and locations
	 */
	public ConstraintNoteLabelLogic getConstraintNoteLabelLogic() {
		return _constraintNoteLabelLogic;
	}

	/*
	 * Return the constraint whose note label contains the location, or null
	 */
	public ConstraintWrapper findNoteLabel(Point pt) {
		// Scans links in element order and then their visible constraints, returning the first
		// whose stored bounds contain the point; constraints with no stored bounds are skipped.
		for (PertConstraintElement link : getConstraintElements()) {
			for (ConstraintWrapper constraint : link.getVisibleConstraints()) {
				Rectangle noteLabelBounds = _constraintNoteLabelLogic
						.getLabelBounds(constraint);
				if (noteLabelBounds != null && noteLabelBounds.contains(pt)) {
					return constraint;
				}
			}
		}

		return null;
	}

	/*
	 * Return true if location is over a note label and false otherwise
	 */
	public boolean isOverNoteLabel(Point pt) {
		if (findNoteLabel(pt) != null) {
			return true;
		}

		return false;
	}

	private HashMultimap<Identifier, Identifier> getVisibleConstraintMap() {
		// Maps each flow to the unique names of enabled constraints touching it. A constraint
		// between activity A in flow F1 and B in flow F2 is filed under both F1 and F2. If both
		// ends are in F1, it is filed once, and an end with no known activity or flow adds
		// nothing.
		HashMultimap<Identifier, Identifier> visibleConstraintMap = HashMultimap
				.create();
		SchedulingGuiDataModel dataModel = getLogic().getGuiDataModel();

		for (ConstraintWrapper constraint : dataModel.getConstraintList()) {
			if (!isConstraintEnabled(constraint)) {
				continue;
			}

			Identifier firstID = constraint.getFirstElement();
			Identifier secondID = constraint.getSecondElement();

			Identifier firstFlowID = getFlowIdentifier(dataModel, firstID);
			Identifier secondFlowID = getFlowIdentifier(dataModel, secondID);

			List<Identifier> flows = new ArrayList<>();

			if (firstFlowID != null) {
				flows.add(firstFlowID);
			}

			if (secondFlowID != null && !secondFlowID.equals(firstFlowID)) {
				flows.add(secondFlowID);
			}

			for (Identifier flow : flows) {
				visibleConstraintMap.put(flow, constraint.getUniqueName());
			}
		}

		return visibleConstraintMap;
	}

	private Identifier getFlowIdentifier(
			SchedulingGuiDataModel dataModel, Identifier activityId) {
		// Returns null when the data model has no activity for the id, which leaves that end out
		// of the map.
		ActivityWrapper activity = dataModel.getActivity(activityId);

		return activity == null ? null : activity.getFlow();
	}

	/*
	 * Clear control points and user-defined label locations
	 */
	@PlotEventMethod(PlotArrangedEvent.class)
	public void handlePlotArranged(PlotArrangedEvent ev) {
		// After a rearrangement, existing control points and hand-placed label positions are
		// dropped instead of carried over.
		clearControlPoints();
		_constraintNoteLabelLogic.clearUserDefinedLabelLocations();
	}

	/**
	 * Plain maps keyed by constraint wrapper, with no synchronization; the private constructor
	 * means only the enclosing layer creates it.
	 */
	public class ConstraintNoteLabelLogic {
		/**
		 * The constraint that callers last marked as under the mouse, or null.
		 */
		private ConstraintWrapper _mousedOverConstraint = null;

		/**
		 * Screen bounds of each painted label, replaced on every paint and removed at the start of
		 * each maybePaintNoteLabel call.
		 */
		private final Map<ConstraintWrapper, Rectangle> _labelBoundsMap =
				new HashMap<>();

		/**
		 * Hand-placed label positions, kept until the next PlotArrangedEvent clears them.
		 */
		private final Map<ConstraintWrapper, Point> _userDefinedLabelLocations =
				new HashMap<>();

		private ConstraintNoteLabelLogic() {
		}

		public void setMousedOverConstraint(ConstraintWrapper constraint) {
			_mousedOverConstraint = constraint;
		}

		public ConstraintWrapper getMousedOverConstraint() {
			return _mousedOverConstraint;
		}

		public void setLabelBounds(ConstraintWrapper constraint, Rectangle bounds) {
			_labelBoundsMap.put(constraint, bounds);
		}

		public Rectangle getLabelBounds(ConstraintWrapper constraint) {
			return _labelBoundsMap.get(constraint);
		}

		public void removeLabelBounds(ConstraintWrapper constraint) {
			_labelBoundsMap.remove(constraint);
		}

		public void setUserDefinedLabelLocation(
				ConstraintWrapper constraint,
				Point loc) {
			_userDefinedLabelLocations.put(constraint, loc);
		}

		public Point getUserDefinedLabelLocation(
				ConstraintWrapper constraint) {
			return _userDefinedLabelLocations.get(constraint);
		}

		public void clearUserDefinedLabelLocations() {
			_userDefinedLabelLocations.clear();
		}
	}
}
