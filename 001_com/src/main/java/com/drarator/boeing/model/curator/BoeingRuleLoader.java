/*
 * Builds the Boeing message-rule registry on top of the scheduling base rules. After the
 * superclass fills the map, each Boeing rule class is put in under a string key equal to its
 * simple class name. All of them come from the Boeing rules package except ClearLayers, which
 * comes from the shared aurora rules package. Because the map is a LinkedHashMap, iteration
 * follows insertion order, and new keys land after the base entries.
 */
package com.drarator.boeing.model.curator;

import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.SchedulingRuleLoader;
import com.drarator.aurora.model.rules.ClearLayers;
import com.drarator.boeing.model.rules.AddBaselineSnapshot;
import com.drarator.boeing.model.rules.CancelJob;
import com.drarator.boeing.model.rules.CheckMultishipStatus;
import com.drarator.boeing.model.rules.ConvertActToContainer;
import com.drarator.boeing.model.rules.CopyActivity;
import com.drarator.boeing.model.rules.CreateActivityInFlow;
import com.drarator.boeing.model.rules.CreateActivityInTree;
import com.drarator.boeing.model.rules.CreateBufferInFlow;
import com.drarator.boeing.model.rules.CreateCapacityRoutine;
import com.drarator.boeing.model.rules.CreateCapacityRoutines;
import com.drarator.boeing.model.rules.CreateConstraint;
import com.drarator.boeing.model.rules.CreateDeltaCapacityRoutine;
import com.drarator.boeing.model.rules.CreateFlowMain;
import com.drarator.boeing.model.rules.CreateImportedCalendars;
import com.drarator.boeing.model.rules.CreateResource;
import com.drarator.boeing.model.rules.CreateResourceOptionElement;
import com.drarator.boeing.model.rules.CreateResourceOptionList;
import com.drarator.boeing.model.rules.CreateResourceSet;
import com.drarator.boeing.model.rules.CreateWorkAssignment;
import com.drarator.boeing.model.rules.DeleteBufferConstraints;
import com.drarator.boeing.model.rules.DestroyActivities;
import com.drarator.boeing.model.rules.DestroyActivity;
import com.drarator.boeing.model.rules.DestroyCalendar;
import com.drarator.boeing.model.rules.DestroyConstraint;
import com.drarator.boeing.model.rules.DestroyDeltaCapacityRoutine;
import com.drarator.boeing.model.rules.DestroyFlow;
import com.drarator.boeing.model.rules.DestroyResource;
import com.drarator.boeing.model.rules.DestroyResourceOptionElement;
import com.drarator.boeing.model.rules.DestroyResourceOptionList;
import com.drarator.boeing.model.rules.DestroyResourceSet;
import com.drarator.boeing.model.rules.DestroyWorkAssignment;
import com.drarator.boeing.model.rules.EditActivity;
import com.drarator.boeing.model.rules.EditCapacityRoutine;
import com.drarator.boeing.model.rules.EditConstraint;
import com.drarator.boeing.model.rules.EditFlow;
import com.drarator.boeing.model.rules.EditResource;
import com.drarator.boeing.model.rules.EditResourceCombination;
import com.drarator.boeing.model.rules.EditResourceOptionElement;
import com.drarator.boeing.model.rules.EditResourceSet;
import com.drarator.boeing.model.rules.GenerateSafeAndAggressiveDurations;
import com.drarator.boeing.model.rules.MarkPrimaryAssistRequirements;
import com.drarator.boeing.model.rules.MassJobRemovalCompleter;
import com.drarator.boeing.model.rules.ProcessSchedResults;
import com.drarator.boeing.model.rules.ResetCapacityRoutineReferenceDate;
import com.drarator.boeing.model.rules.ResetSchedDuration;
import com.drarator.boeing.model.rules.SaveSchedulingParameters;
import com.drarator.boeing.model.rules.Schedule;
import com.drarator.boeing.model.rules.SetActiveDuration;
import com.drarator.boeing.model.rules.SetAllCapacityRoutineReferenceDates;
import com.drarator.boeing.model.rules.SetBridgingConstraintsActiveFlag;
import com.drarator.boeing.model.rules.SetBufferInformation;
import com.drarator.boeing.model.rules.SetDurationsOutOfDateMarker;
import com.drarator.boeing.model.rules.SetGlobalValue;
import com.drarator.boeing.model.rules.SetPreferenceConstraintsActiveFlag;
import com.drarator.boeing.model.rules.SplitJob;
import com.drarator.boeing.model.rules.StoreRestoreActiveDurations;
import com.drarator.boeing.model.rules.SwitchFromMultiposMode;
import com.drarator.boeing.model.rules.SwitchFromMultishipMode;
import com.drarator.boeing.model.rules.SwitchToMultiposMode;
import com.drarator.boeing.model.rules.SwitchToMultishipMode;
import com.drarator.boeing.model.rules.TrackChanges;
import com.drarator.boeing.model.rules.UpdateActiveDurations;
import com.drarator.boeing.model.rules.UpdateActiveDurationsPessimistic;
import com.drarator.boeing.model.rules.UpdateDurationsBasedOnLearningCurve;
import com.drarator.boeing.model.rules.UpdateLineNumber;
import com.drarator.boeing.model.rules.UpdateScheduleSettings;

import java.util.LinkedHashMap;

/**
 * Registration is the only behaviour this loader changes; everything else is inherited from
 * SchedulingRuleLoader.
 */
public class BoeingRuleLoader extends SchedulingRuleLoader {
	@Override
	protected void registerRuleClasses(LinkedHashMap<String,Class<? extends MessageRule>> ruleClasses) {
		// The superclass call has to come first. A later put for a key the base already used then
		// replaces its class while keeping the earlier position in iteration order. Calling super
		// afterwards would instead let base classes overwrite these Boeing entries.
		super.registerRuleClasses(ruleClasses);
        // Keys are compared with String.equals, so they are case-sensitive and must be spelled
        // exactly.
        ruleClasses.put("UpdateLineNumber", UpdateLineNumber.class);
        ruleClasses.put("ProcessSchedResults", ProcessSchedResults.class);
        ruleClasses.put("SetGlobalValue", SetGlobalValue.class);
        ruleClasses.put("CreateActivityInFlow", CreateActivityInFlow.class);
        ruleClasses.put("CreateActivityInTree", CreateActivityInTree.class);
		// Every key in this method is distinct; a repeated key would silently keep only the class
		// from its last put.
		ruleClasses.put("DestroyWorkAssignment", DestroyWorkAssignment.class);
		ruleClasses.put("CreateConstraint", CreateConstraint.class);
		ruleClasses.put("CreateFlowMain", CreateFlowMain.class);
		ruleClasses.put("CreateResourceSet", CreateResourceSet.class);
		ruleClasses.put("CreateResource", CreateResource.class);
		ruleClasses.put("CreateResourceOptionElement", CreateResourceOptionElement.class);
		ruleClasses.put("CreateCapacityRoutine", CreateCapacityRoutine.class);
		// CreateCapacityRoutine and CreateCapacityRoutines are separate keys, differing only by
		// the trailing s, and each maps to its own class.
		ruleClasses.put("CreateCapacityRoutines", CreateCapacityRoutines.class);
		ruleClasses.put("CreateDeltaCapacityRoutine", CreateDeltaCapacityRoutine.class);
		ruleClasses.put("CreateResourceOptionList", CreateResourceOptionList.class);
		// The delta capacity routine has both a create entry above and this destroy entry, each
		// under its own key.
		ruleClasses.put("DestroyDeltaCapacityRoutine", DestroyDeltaCapacityRoutine.class);
		ruleClasses.put("DestroyActivity", DestroyActivity.class);
		ruleClasses.put("DestroyCalendar", DestroyCalendar.class);
		ruleClasses.put("DestroyFlow", DestroyFlow.class);
		ruleClasses.put("DestroyResourceSet", DestroyResourceSet.class);
		ruleClasses.put("DestroyResource", DestroyResource.class);
		ruleClasses.put("DestroyResourceOptionElement", DestroyResourceOptionElement.class);
		ruleClasses.put("DestroyResourceOptionList", DestroyResourceOptionList.class);
		ruleClasses.put("DestroyConstraint", DestroyConstraint.class);
		ruleClasses.put("EditConstraint", EditConstraint.class);
		// Edit rules are registered under the same naming pattern as create and destroy, with the
		// element type after the verb.
		ruleClasses.put("EditActivity", EditActivity.class);
		ruleClasses.put("EditFlow", EditFlow.class);
		ruleClasses.put("EditCapacityRoutine", EditCapacityRoutine.class);
		ruleClasses.put("EditResource", EditResource.class);
		ruleClasses.put("EditResourceCombination", EditResourceCombination.class);
		ruleClasses.put("EditResourceOptionElement", EditResourceOptionElement.class);
		ruleClasses.put("EditResourceSet", EditResourceSet.class);
		ruleClasses.put("CopyActivity", CopyActivity.class);
		ruleClasses.put("UpdateScheduleSettings", UpdateScheduleSettings.class);
		// DestroyActivities is a separate key from DestroyActivity above, and each maps to its own
		// class.
		ruleClasses.put("DestroyActivities", DestroyActivities.class);
		ruleClasses.put("SetActiveDuration", SetActiveDuration.class);
		ruleClasses.put("ResetSchedDuration", ResetSchedDuration.class);
		ruleClasses.put("UpdateActiveDurations", UpdateActiveDurations.class);
		// UpdateActiveDurations and UpdateActiveDurationsPessimistic are distinct keys with
		// distinct classes.
		ruleClasses.put("UpdateActiveDurationsPessimistic", UpdateActiveDurationsPessimistic.class);
		ruleClasses.put("StoreRestoreActiveDurations", StoreRestoreActiveDurations.class);
		ruleClasses.put("CreateBufferInFlow", CreateBufferInFlow.class);
		ruleClasses.put("CancelJob", CancelJob.class);
		ruleClasses.put("SetBufferInformation", SetBufferInformation.class);
		ruleClasses.put("DeleteBufferConstraints", DeleteBufferConstraints.class);
		ruleClasses.put("SaveSchedulingParameters", SaveSchedulingParameters.class);
		ruleClasses.put("SetAllCapacityRoutineReferenceDates", SetAllCapacityRoutineReferenceDates.class);
		ruleClasses.put("ResetCapacityRoutineReferenceDate", ResetCapacityRoutineReferenceDate.class);
		ruleClasses.put("TrackChanges", TrackChanges.class);
		ruleClasses.put("SetBridgingConstraintsActiveFlag", SetBridgingConstraintsActiveFlag.class);
		ruleClasses.put("SetPreferenceConstraintsActiveFlag", SetPreferenceConstraintsActiveFlag.class);
		ruleClasses.put("AddBaselineSnapshot", AddBaselineSnapshot.class);
		ruleClasses.put("CheckMultishipStatus", CheckMultishipStatus.class);
		// Switching to and from multiship mode are registered as two separate keys, and the
		// multipos pair below follows the same pattern.
		ruleClasses.put("SwitchToMultishipMode", SwitchToMultishipMode.class);
		ruleClasses.put("SwitchFromMultishipMode", SwitchFromMultishipMode.class);
		ruleClasses.put("SwitchToMultiposMode", SwitchToMultiposMode.class);
		ruleClasses.put("SwitchFromMultiposMode", SwitchFromMultiposMode.class);
		ruleClasses.put("UpdateDurationsBasedOnLearningCurve", UpdateDurationsBasedOnLearningCurve.class);
		ruleClasses.put("MassJobRemovalCompleter", MassJobRemovalCompleter.class);
		ruleClasses.put("CreateWorkAssignment", CreateWorkAssignment.class);
		ruleClasses.put("MarkPrimaryAssistRequirements", MarkPrimaryAssistRequirements.class);
		ruleClasses.put("SetDurationsOutOfDateMarker", SetDurationsOutOfDateMarker.class);
		ruleClasses.put("GenerateSafeAndAggressiveDurations", GenerateSafeAndAggressiveDurations.class);
		ruleClasses.put("SplitJob", SplitJob.class);
		ruleClasses.put("CreateImportedCalendars", CreateImportedCalendars.class);
		// Schedule is put in after the other Boeing rules, so it appears near the end of the
		// iteration order unless the base map already held that key.
		ruleClasses.put("Schedule", Schedule.class);
		ruleClasses.put("ConvertActToContainer", ConvertActToContainer.class);
		// Unlike the other entries, this class comes from the aurora rules package; it is the last
		// put, so if the base already used this key, its class is replaced by this one.
		ruleClasses.put("ClearLayers", ClearLayers.class);	
	}

   
 
}
