/*
 * Adapts the caching comparison editor to jobs imported from CMAD, keeping track of which CMAD job
 * relationships must become constraints and sending them out as messages. When constraints are
 * transferred, transferConstraints records each element's relationships in _idToConstraintsMap and
 * strips matching existing constraints from both ends. transferConstraint then queues the origin
 * relationship in _constraintsToCreate, and undoTransferSingleProperty takes an element's recorded
 * relationships back out of that queue. dispatchMessages sends the base messages, then one
 * "UpdateConstraints" message carrying a copy of the queue, and finally clears both collections.
 * Job creation and cancelling are likewise announced as messages on the GUI dispatcher.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.CmadComparisonObject;
import com.drarator.boeing.analysis.comparison.detailed.ComparisonObject;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.CmadTemporaryConstraint;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryConstraint;
import com.drarator.boeing.filing.fileimport.objextraction.JobAttributeExtractor;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobRelationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmadComparisonTableEditor extends CachingComparisonTableEditor {
	/**
	 * Relationships waiting to be sent as constraints; because it is a set, a relationship
	 * transferred twice is sent only once.
	 */
	private final Set<CmadJobRelationship> _constraintsToCreate;
	/**
	 * Maps an element id to the CMAD relationships of its job, recorded at transfer time so that
	 * undoing the "constraints" property removes exactly those relationships from
	 * _constraintsToCreate.
	 */
	private final Map<Identifier, List<CmadJobRelationship>> _idToConstraintsMap;
	
	public CmadComparisonTableEditor() {
		this(null);
	}
	
	public CmadComparisonTableEditor(DetailedComparisonResults comparisonResults) {
		super(comparisonResults);
		_constraintsToCreate = new HashSet<CmadJobRelationship>();
		_idToConstraintsMap = new HashMap<Identifier, List<CmadJobRelationship>>();
	}
	
	/**
	 * True only when the results hold at least one element to create; a null collection counts as
	 * none.
	 */
	protected boolean hasCreations() {
		Collection<ComparisonObject> jobsToCreate = _comparisonResults.getElementsToCreate();
		if (jobsToCreate == null)
			return false;
		
		if (jobsToCreate.size() > 0) 
			return true;
		
		return false;
	}
	
	@Override
	public boolean canCreateElements() {
		return true;
	}
	
	@Override
	public boolean canAutoTransferProps() {
		return false;
	}
	
	@Override
	protected void createElement(Identifier tempId, PropertyMap properties) {
		// After the table model gains the substitution row for the temporary id, invalidate,
		// validate and repaint lay out and redraw the editor so the new row appears.
		getCurrentStateTableModel().createSubstitutionElement(tempId, properties);
		invalidate();
		validate();
		repaint();
	}
	
	@Override
	protected void undoCreateElementInternal(Identifier id) {
		// The row and its mapped substitution in the comparison results are removed together so
		// the table and the results stay in step.
		getCurrentStateTableModel().removeSubstitutionElement(id);
		_comparisonResults.removeMappedSubstitution(id);
		revalidate();
		repaint();
	}
	
	/**
	 * Only the activity column list is filtered, and the map must hold an entry for that lookup
	 * type because the list is iterated without a null check.
	 */
	protected void filterPropertiesOfInterest(Map<String, HibernateListWrapper<ColumnDefinition>> map) {
		HashSet<String> filteredProps = new HashSet<String>();
		filteredProps.addAll(Arrays.asList(JobAttributeExtractor.ALL_CMAD_PROPERTIES));
		filteredProps.add("resource requirement");
		filteredProps.add("constraints");
		
		HibernateListWrapper<ColumnDefinition> definitions = map.get(PropertyMgr.getLookupType("activity", true));
		for (ColumnDefinition definition : definitions) {
			String handledProperty = definition.getPropertyHandler().getHandledProperty();
			// Only columns that are already enabled are re-evaluated, so this filter can switch
			// columns off but never on. For example, an enabled "constraints" column stays on,
			// while an enabled column whose handled property is not in the set is turned off.
			if (definition.isEnabled())
				definition.setEnabled(filteredProps.contains(handledProperty));
		}
	}
	
	@Override
	public void cancelComparison() {
		// TODO: send a message to indicate that the aborted state is set for this job
		
		GuiMessageHandler messenger = GuiFacade.getDispatcher();
		// Sends "CompleteCmadInfoExtraction" with an empty parameter map, so cancelling reports
		// the extraction as finished without passing any data.
		messenger.sendMessage(new AuroraMessage("CompleteCmadInfoExtraction", new HashMap<String, Object>()));
	}
	
	/**
	 * Sends every job to create in a single "CreateJobs" message listing their CMAD ids. Unlike
	 * hasCreations, this needs a non-null collection, and each element must be a
	 * CmadComparisonObject or the cast fails.
	 */
	protected void dispatchCreateMessages() {
		Collection<ComparisonObject> jobsToCreate = _comparisonResults.getElementsToCreate();
		ArrayList<Integer> cmadIds = new ArrayList<Integer>(jobsToCreate.size());
		for (ComparisonObject job : jobsToCreate) {
			CmadComparisonObject cmadJob = (CmadComparisonObject) job;
			cmadIds.add(cmadJob.getCmadId());
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jobsToCreate", cmadIds);
		
		GuiMessageHandler messenger = GuiFacade.getDispatcher();
		messenger.sendMessage(new AuroraMessage("CreateJobs", params));
	}
	
	protected void dispatchMessages() {
		super.dispatchMessages();
		GuiMessageHandler messenger = GuiFacade.getDispatcher();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Copies the set into a list so the message keeps its own collection, because the set is
		// cleared right after sending.
		ArrayList<CmadJobRelationship> constrDupList = new ArrayList<CmadJobRelationship>();
		constrDupList.addAll(_constraintsToCreate);
		params.put("constraintList", constrDupList);
		
		messenger.sendMessage(new AuroraMessage("UpdateConstraints", params));
		
		// Clearing both collections after sending stops a later dispatch from resending these
		// relationships and leaves undo with nothing stale to look up.
		_constraintsToCreate.clear();
		_idToConstraintsMap.clear();
	}
	
	protected PropertyMap getDerivedProperties(Identifier elToEdit, TabularPropertyHandler<?> propHandler, String propName) {
		return super.getDerivedProperties(elToEdit, propHandler, propName);
	}
	
	@Override
	protected void transferConstraints(TabularPropertyHandler<?> propHandler, ElementProperty currProps, 
																			ElementProperty constraintsToTransfer, ComparisonObject cObj) {
		// Only a CMAD object whose job has at least one relationship gets its existing constraints
		// cleared; anything else goes straight to the base transfer.
		if (cObj instanceof CmadComparisonObject) {
			// remove all constraints of the particular type
			CmadJob cmadJob = ((CmadComparisonObject) cObj).getCmadJob();
			Set<CmadJobRelationship> relationshipSet = cmadJob.getRelationships();
			if (relationshipSet.size() > 0) {
				Identifier elId = ((CmadComparisonObject) cObj).getAuroraElementId();
				
				// A copy of the job's relationships is kept so undoTransferSingleProperty can
				// withdraw them later.
				_idToConstraintsMap.put(elId, new ArrayList<CmadJobRelationship>(cmadJob.getRelationships()));
				// Existing constraints of the handler's type are taken out of the current list,
				// when there is one, so the base transfer replaces them rather than adding to
				// them.
				List<Identifier> constraintsToRemove = markExistingConstraintsOfTypeForRemoval(propHandler, elId);
				@SuppressWarnings("unchecked")
				List<Identifier> currConstraints = (List<Identifier>) currProps.getValue();
				if (currConstraints != null)
					currConstraints.removeAll(constraintsToRemove);
				
				// safety: also remove the constraints from the activity at the other end			
				SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
				// For each removed constraint that still exists in the data model, its id is also
				// dropped from the constraint list of the activity at the other end, reached
				// through that activity's substitution element.
				for (Identifier constraintId : constraintsToRemove) {
					ConstraintWrapper constraintToRemove = dataModel.getConstraint(constraintId);
					if (constraintToRemove == null)
						continue;
					
					// skip the main element we're dealing with
					Identifier otherId = constraintToRemove.getFirstElement();
					if (otherId.equals(elId))
						otherId = constraintToRemove.getSecondElement();
					
					GuiModelElementWrapper otherEl = getOrCreateSubstitutionElement(otherId);
					// The cast assumes that the other end of every removed constraint is an
					// activity.
					if (otherEl != null)
						((ActivityWrapper) otherEl).getConstraints().remove(constraintId);
				}
			}
		}
		// The base transfer always runs, and it runs after the clearing above.
		super.transferConstraints(propHandler, currProps, constraintsToTransfer, cObj);
	}
	
	/**
	 * Returns the ids of this activity's constraints that the handler's inclusion helper accepts
	 * for the element, and marks each one for deletion as it is found. An unknown activity gives
	 * an empty list, and propHandler must be a ConstraintPropertyHandler for the cast to succeed.
	 */
	protected List<Identifier> markExistingConstraintsOfTypeForRemoval(TabularPropertyHandler<?> propHandler, Identifier elId) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		List<Identifier> constraintsToRemove = new LinkedList<Identifier>();
		ActivityWrapper act = dataModel.getActivity(elId);
		if (act == null)
			return constraintsToRemove;
		
		List<Identifier> constraints = act.getConstraints();
		ConstraintPropertyHandler.InclusionHelper inclusionCrit = ((ConstraintPropertyHandler) propHandler).getInclusionHelper();
		for (Identifier constraintId : constraints) {
			final ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
			// Constraint ids that have no wrapper in the data model are skipped.
			if (constraint != null && inclusionCrit.includeConstraint(elId, constraint.getModelElement())) {
				constraintsToRemove.add(constraintId);
				addConstraintToDeletionSet(elId, constraintId);
			}
		}
		return constraintsToRemove;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void transferConstraint(List<Identifier> currConstraints, TemporaryConstraint newC) {
		// The base transfer runs first. Only a CmadTemporaryConstraint queues its origin
		// relationship; any other kind is logged to standard output and is not queued.
		super.transferConstraint(currConstraints, newC);
		
		if (newC instanceof CmadTemporaryConstraint) {
			_constraintsToCreate.add(((CmadTemporaryConstraint) newC).getOrigin());
		} else 
			System.out.println("WARNING: could not transfer relationship " + newC + "; expected a CmadTemporaryConstraint"); 
	}
	
	@Override
	protected void undoTransferSingleProperty(Identifier elToEdit, String propName) {
		// Only the "constraints" property touches the queue. The relationships recorded for this
		// element are removed from it and the map entry is forgotten, while the base undo runs for
		// every property.
		if (propName.equals("constraints")) {
			List<CmadJobRelationship> jobRelList = _idToConstraintsMap.get(elToEdit);
			if (jobRelList != null) {
				for (CmadJobRelationship jobRel : jobRelList) 
					this._constraintsToCreate.remove(jobRel);
			}
			
			_idToConstraintsMap.remove(elToEdit);
		}
		super.undoTransferSingleProperty(elToEdit, propName);
	}
	
	@Override
	protected TabularEditorModel createCurrentStateTableModel() {
		// Each call builds a fresh preferences object. The provider wraps it, and together with
		// the editor's _config and this editor it supplies the defaults for the CMAD current-state
		// model.
		TabularEditorPreferences configuration = new TabularEditorPreferences();
		final ConfigurationProvider preferencesProvider = new ConfigurationProvider(configuration);
		DefaultTabularEditorPreferencesProvider defaultsProvider = new DefaultTabularEditorPreferencesProvider(preferencesProvider, _config, this);
		return new CmadCurrentTableModel(_dataModel, preferencesProvider, _comparisonResults, defaultsProvider);
	}
}
