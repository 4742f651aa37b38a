/*
 * Records a snapshot of activity schedules taken from a second, loaded model into the primary
 * model. runComparison stores the loaded model's name, and preComparisonProcessing turns it into a
 * dated snapshot name appended to the globals' snapshot list. performComparison then adds each
 * activity instance's counterpart dates, resource assignments and inactive dates under that name
 * through an edit message. completeComparison clears the stored name. _currentSnapshotName must be
 * set before performComparison runs.
 */
package com.drarator.boeing.analysis.comparison.snapshot;

import com.google.common.collect.Maps;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.comparison.ModelComparisonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model based snapshot creation manager
 */
public class ModelSnapshotCreationManager extends ModelComparisonManager
{
	public static String MODEL_BASED_SNAPSHOT_MSG =
			"CreateModelBasedSnapshot";
	public ModelSnapshotCreationManager(DomainModel primaryModel,
			Dispatcher dispatcher)
	{
		super(primaryModel, dispatcher, MODEL_BASED_SNAPSHOT_MSG);
	}
	public void runComparison(SecondaryDomainModelManager.DomainLoadMethod loadMethod)
	{
		//first and foremost set the file name property as it might 
		//be needed later
		_cmpFileName = loadMethod.getModelName();
		// Set first because preComparisonProcessing builds the snapshot name from this field.
		super.runComparison(loadMethod);
	}
	protected void preComparisonProcessing()
	{
		//create the snapshot name, use the model name and the date
		String name = _cmpFileName;
		ShaiCalendar date = new ShaiCalendar();
		// The name is kept in a field because performComparison files every activity state under
		// its unique ID.
		_currentSnapshotName =	new SnapshotName(name, date);
		
		addSnapshot(_currentSnapshotName);
		super.preComparisonProcessing();
	}
	protected void completeComparison()
	{
		_cmpFileName = null;
		super.completeComparison();
	}
	protected void addSnapshot(SnapshotName newSnapshot)
	{
		ModelElement globals = _primaryModel.getModelElement(ObjectModel.GLOBALS);
		//get the snapshot list (add one if does not exist)
		ElementProperty snapProp = globals.getProperty("snapshotNames");
		// A missing property is created and a missing value is replaced by an empty list, so the
		// new snapshot is always appended to a stored list.
		if(snapProp == null)
			snapProp = globals.addProperty("snapshotNames", "String", true);
		@SuppressWarnings({ "unchecked" })
		List<SnapshotName> snapshots = (List<SnapshotName>)snapProp.getValue();
		if(snapshots == null)
		{
			snapshots = new ArrayList<SnapshotName>();
			globals.setProperty("snapshotNames", snapshots);
		}
		snapshots.add(newSnapshot);
		//update the GUI list
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("snapshot names", snapshots);
		_messenger.dispatchMessage("UpdateSnapshotList", params);
	}
	@SuppressWarnings({ "unchecked" })
	protected void performComparison(ModelElement el, ModelElement compEl)
	{
		//add the snapshot state to all activity instances
		if("activity".equals(el.getElementType()) && el instanceof Inheritable &&
				((Inheritable)el).getIsInstance())
		{
			Activity el1 = (Activity)el;
			Activity cmpEl2 = (Activity)compEl;
			Map<String, Snapshot> oldStates = el1.getSnapshots();
			//try to retrieve old states
			Map<String, Snapshot> newStates = Maps.newHashMap();
			// Earlier snapshots are copied into a fresh map so the edit carries them along with
			// the new state; a state already stored under the same unique ID is overwritten.
			if(oldStates != null)
				newStates.putAll(oldStates);
			//add a new state
			Snapshot state = cmpEl2 == null ? new Snapshot() : new Snapshot(
					cmpEl2.getStartDate(), cmpEl2.getEndDate(), 
					cmpEl2.getResourceAssignments(),
					cmpEl2.getInactiveDates());
			newStates.put(_currentSnapshotName.getUniqueId(), state);
			//set the snapshots slot of the property
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The change goes out as a GuiEditActivity message carrying one changed slot, the
			// element ID and the comparison edit context, rather than being set on the activity
			// directly.
			List<AttributeValue> slotsChanged =
					new ArrayList<AttributeValue>(1);
			slotsChanged.add(new AttributeValue("snapshots", newStates));
			params.put(EditSchedulable.SLOTS_CHANGED_PROP, slotsChanged);
			params.put(EditSchedulable.ID_PROP, el.getId());
			params.put(EditSchedulable.EDIT_CONTEXT_PROP, "comparison");
			_messenger.dispatchMessage("GuiEditActivity", params);
		}
	}
	protected String getComparisonType()
	{
		return "snapshot";
	}
	private SnapshotName _currentSnapshotName;
	protected String _cmpFileName;
}
