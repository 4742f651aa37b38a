package com.drarator.aurora.ui.plugins.pert.constraints;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.DummyConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.action.AddToInclusionRuleAction;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportProperties;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessmentData;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessor;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * A provider that provides bridging constraints for activities between the visible activities in
 * the plot, how they were arranged in the data model.
 * 
 */
public class FilteredTaskBridgeConstraintProvider extends PlotConstraintProvider {
	
	/**
	 * As the assessor moves across the structure of the data model, it compresses sequences of 
	 * successive filtered elements into a single bridging constraint. This is the name of the 
	 * constraint type used in the constraint label for such bridging constraints. 
	 */
	public static String FILTER_BRIDGE_CONSTRAINT_TYPE = "filter bridge";
	
	/**
	 * The name of the property whose value is the sequence of unique names of filtered activities
	 * represented by a bridging constraint between two visible activities. 
	 */
	private static String PATH_THRU_FILTERED_TASKS_PROPERTY = "path thru filtered tasks";
	
	/**
	 * The number of constraints at which we should warn the user that we'll have issues. 
	 */
	private static final int BRIDGING_CONSTRAINT_THRESHOLD = 50000;
	
	private final SchedulingPlotLogic _plotLogic;
	
	/**
	 * Conatins all the dummy constraints, indexed by the IDs of activities they bridge between.
	 */
	private final Multimap<Identifier, ConstraintWrapper> _dummyConstraints = ArrayListMultimap.create();
	
	/**
	 * Dummy constraints are calculated lazily. This flag indicates they need to be recalculated. 
	 */
	private boolean _dirty;
	
	/**
	 * The number of dummy constraints that we've created. Used to trigger a warning when there are
	 * a lot of such constraints. 
	 */
	private int _dummyConstraintCount;
	
	/**
	 * Set to true when the user clicks "stop" on the "there are too many bridging constraints"
	 * warning. 
	 */
	private boolean _stopCreatingDummyConstraints = false;
	
	/**
	 * If we've warned the user about creating too dummy constraints and they've declined to stop
	 * a further warning will not be created. Stops spamming the user with messages after they've
	 * made a considered decision to continue with too many rows. 
	 */
	private boolean _userDeclinedToStopCreatingDummyConstraints;
	
	public FilteredTaskBridgeConstraintProvider(SchedulingPlotLogic plotLogic) {
		_plotLogic = plotLogic;
		_dirty = true;
	}

//============================================================================================
// Accessing constraints
//============================================================================================	

	private void maybeResolveAll() {
		// The whole rebuild runs at most once per dirty period; getConstraints calls this on every
		// lookup, so without the flag each lookup would rerun a full sweep.
		if(_dirty) {
			// Once the user has chosen to stop, a rebuild only empties the map, so the plot shows
			// no bridging constraints at all rather than a partial set.
			if(_stopCreatingDummyConstraints) {
				_dummyConstraints.clear();
				_dirty = false;
				return;
			}
			// Only visible entities pass, so the assessor treats every hidden activity as a gap to
			// be bridged over.
			ConstraintAssessor assessor = new ConstraintAssessor()
				.setAvoidRedundantConstraints(true)
				.setPassCondition(new IsElementVisible())
				// The assessor does not broadcast change events while resolving.
				.setFireChangeEvents(false) 
				.initialize(_plotLogic.getGuiDataModel());
			assessor.fullSweep();
	
			// Counter and the declined flag are reset with the map, so the threshold warning can
			// appear again on each fresh rebuild.
			_dummyConstraints.clear();
			_dummyConstraintCount = 0;
			_userDeclinedToStopCreatingDummyConstraints = false;
			
			// For each activity that has missing direct links, resolve by creating a dummy
			// link.
			for(PlotEntity entity : _plotLogic.getEntities()) {
				// Assumes every entity of this plot logic is a LinkedPlotEntity; any other kind
				// fails this cast.
				Identifier id = ((LinkedPlotEntity)entity).getUniqueName();
				resolveGaps(assessor, id);
				
				// For each entity, also resolve gaps in its successors.
				Collection<Identifier> successors = assessor.getSuccessors(id, 
					ConstraintAssessor.Direction.FORWARD);
				// Successors are resolved too, even if they are not plot entities themselves;
				// resolveGaps skips any activity already resolved, so repeat visits add nothing.
				for(Identifier succ : successors) {
					resolveGaps(assessor, succ);
				}
				
				// The stop flag is set from inside the resolution action while the dialog is
				// shown; checking it here ends the sweep early, leaving whatever was created so
				// far.
				if(_stopCreatingDummyConstraints) {
					break;
				}
			}
			
			// Cleared only at the end, so a rebuild that throws leaves the provider dirty and it
			// is retried on the next lookup.
			_dirty = false;
		}
	}

	/**
	 * Resolves gaps for the given activity, by creating a "dummy" bridging constraint that
	 * jumps over omitted activities. 
	 */
	protected void resolveGaps(ConstraintAssessor assessor, Identifier id) {
		ConstraintAssessmentData.ActivityData activityData = assessor.getAssessmentData().getActivityData(id);
		// Only activities with a direct-link problem that have not yet been resolved are bridged,
		// which keeps an activity reached both as entity and as successor from being bridged
		// twice.
		if(	activityData._problem == CmpImportProperties.ConstraintProblem.DIRECT
				&& activityData._resolutionState == CmpImportProperties.ResolutionState.NONE) {
			
			ActivityWrapper activity = _plotLogic.getGuiDataModel().getActivity(id);
			assessor.resolve(activity, new CreateDummyConstraint());
		}
	}
	
	@Override
	public Iterable<ConstraintWrapper> getConstraints(GuiModelElementWrapper element) {
		maybeResolveAll();
		// Activities with no bridge get an empty list rather than null.
		if(_dummyConstraints.containsKey(element.getUniqueName())) {
			return _dummyConstraints.get(element.getUniqueName());
		}
		return Collections.emptyList();
	}

	@Override
	public boolean isConstraintProperty(LinkedPlotEntity entity, String propertyName) {
		return false;
	}

//============================================================================================
// Applicability
//============================================================================================	
	
	@Override
	public boolean shouldRecreateWhenPlotConfigurationChanges() {
		// Marking dirty here means the next getConstraints call rebuilds against the new
		// configuration.
		_dirty = true;
		return true;
	}

	@Override
	public boolean isApplicable(Situation situation) {
		switch(situation) {
		case ARRANGEMENT:
			return true;
		
		case CONSTRAINT_LINK_CREATION:
			return true;
		
		case HALO_CALCULATION:
			return false;
		}
		
		return false;
	}

//============================================================================================
// NodePassCondition
//============================================================================================
	
	/**
	 * A node pass condition that passes only visible elements.
	 * Used by {@link #maybeResolveAll()} to filter elements for bridging constraint 
	 * creation. 
	 */
	private class IsElementVisible implements ConstraintAssessor.NodePassCondition {
		@Override
		public boolean nodeIsActive(GuiModelElementWrapper element) {
			PlotEntity entity = _plotLogic.lookupEntity(element.getUniqueName());
			// An entity that exists but has no plot elements counts as not visible, so it is
			// bridged over as well.
			if(  	entity != null 
					&& entity.isVisible() 
					&& !entity.getPlotElements().isEmpty()) { 
				return true;
			} 
			return false;
		}
	}
	
//============================================================================================
// Resolution
//============================================================================================
	
	/**
	 * The resolution action that creates bridging constraints. 
	 */
	private class CreateDummyConstraint implements ConstraintAssessor.ResolutionAction {
		
		@Override
		public void beginResolution(GuiModelElementWrapper element) {
			// nothing to do
		}
		
		@Override
		public void createBridgingConstraint(GuiModelElementWrapper deletedElement, 
				Identifier predecessorID, Identifier successorID, Iterable<Identifier> path) {
			// Calls that arrive after the user chose Stop are ignored, so nothing further is
			// stored for the rest of the sweep.
			if(_stopCreatingDummyConstraints) {
				return;
			}
			
			// Create a dummy constraint. 
			DummyConstraintWrapper constraint = new DummyConstraintWrapper(predecessorID, successorID, 
				null, FILTER_BRIDGE_CONSTRAINT_TYPE);
			constraint.setIsBridgingConstraint(true);
			constraint.addProperty(new ElementProperty(PATH_THRU_FILTERED_TASKS_PROPERTY, // name
				"Identifier", // type
				true,
				path));
			
			// Stored under both ends so either activity's lookup returns the same constraint
			// object; the count below is incremented once, not twice.
			_dummyConstraints.put(predecessorID, constraint);
			_dummyConstraints.put(successorID, constraint);
			
			_dummyConstraintCount++;
			// Uses equality, so the warning fires only on reaching exactly the threshold, e.g. at
			// the 50000th constraint, and not again for the 50001st and beyond.
			if(!_userDeclinedToStopCreatingDummyConstraints 
					&& _dummyConstraintCount == BRIDGING_CONSTRAINT_THRESHOLD) {
				showThresholdReachedWarning();
			}
		}

		@Override
		public void completeResolution(GuiModelElementWrapper element) {
			// Nothing to do
		}
		
		private void showThresholdReachedWarning() {
			String message =  
				"There are an unusually high number of bridging constraints for this plot." +
				" Bridging constraints are used when activities are missing from the plot," +
				" e.g. because the plot has multiple projects or because you are using an" +
				" inclusion filter. With too many constraints, the plot will be very slow." +
				"<br><br>Do you want the system to stop creating bridging constraints or should it keep" +
				" going?";
			message = GuiUtil.getPackableMultilineText(message, 300);
			Object[] options = {"Stop", "Keep going" };
			int option = JOptionPane.showOptionDialog(null, 
				message, 
				"Warning",
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE,
				null, 
				options, 
				null);
			
			// Option 0 is "Stop"; closing the dialog returns CLOSED_OPTION (-1), which counts as
			// keep going and also suppresses further warnings for this rebuild.
			_stopCreatingDummyConstraints = option == 0;
			_userDeclinedToStopCreatingDummyConstraints = !_stopCreatingDummyConstraints;
		}
	}
	
//============================================================================================
// User interface
//============================================================================================
	
	@Override
	public String getToolTipText(ConstraintWrapper constraint) {
		// Only bridging constraints carry this property; other constraints get a null tool tip.
		if(constraint.hasProperty(PATH_THRU_FILTERED_TASKS_PROPERTY)) {
			@SuppressWarnings("unchecked")
			Iterable<Identifier> path = (Iterable<Identifier>) constraint.getPropertyValue(
				PATH_THRU_FILTERED_TASKS_PROPERTY);
			
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			String activityName = GuiFacade.getTerminologyManager().
				getTranslatedTypeName("activity", true);
			sb.append("<b>Represents Hidden ");
			sb.append(activityName);
			sb.append("</b>");
			for(Identifier id : path) {
				sb.append("<br>");
				// Each hidden activity on the bridged path goes on its own indented line, in path
				// order.
				sb.append("&nbsp;&nbsp;"); // indent with whitespace.
				sb.append(getDisplayName(id));
			}
			sb.append("</html>");
			
			return sb.toString();
		}
		return null;
	}
	
	@Override
	public void addConstraintContextMenuItems(JPopupMenu menu, ConstraintWrapper constraint, 
			Point clickedPoint) {
		if(constraint.hasProperty(PATH_THRU_FILTERED_TASKS_PROPERTY)) {
			String activityTypeName = GuiFacade.getTerminologyManager().
				getTranslatedTypeName("activity");
			JMenu includeTaskSubMenu = new JMenu("Add Intermediate " + activityTypeName  
				+ " to Inclusion Criteria");

			@SuppressWarnings("unchecked")
			Iterable<Identifier> path = (Iterable<Identifier>) constraint.getPropertyValue(
				PATH_THRU_FILTERED_TASKS_PROPERTY);
			
			for(Identifier id : path) {
				JMenuItem includeTaskItem = new JMenuItem(getDisplayName(id));
				includeTaskItem.addActionListener(new AddToInclusionRuleAction(_plotLogic, id, 
					clickedPoint));
				includeTaskSubMenu.add(includeTaskItem);
			}
			
			// Inserted at index 0 so the submenu appears first in the popup.
			menu.insert(includeTaskSubMenu, 0);
		}
	}

	private String getDisplayName(Identifier id) {
		GuiModelElementWrapper element =  _plotLogic.getGuiDataModel().getElement(id);
		return GuiFacade.getTerminologyManager().getDisplayName(element);
	}
	
//============================================================================================
// Plugin Methods
//============================================================================================

	@Override
	public String getProviderName() {
		// The name under which this provider is registered; changing it may detach any settings
		// stored by name.
		return "filtered task bridge";
	}
}
