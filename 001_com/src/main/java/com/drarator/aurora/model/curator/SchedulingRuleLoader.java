/*
 * Builds the ordered list of message rules for scheduling by first collecting rule names mapped to
 * rule classes, then instantiating each class through the inherited loader. loadRules runs
 * createDefaultLoader, lets registerRuleClasses fill an insertion-ordered map, and turns each
 * entry into a rule with loadRule, dropping entries that yield null. registerRuleClasses adds a
 * fixed set of classes and then appends any extra classes that backwardCompatibleAddRules resolves
 * from the getPackages and getRuleClasses hooks. Both hooks return empty arrays here, so that step
 * adds nothing unless a subclass overrides them.
 */
package com.drarator.aurora.model.curator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.model.rules.AddActivityProperty;
import com.drarator.aurora.model.rules.AddFlowProperty;
import com.drarator.aurora.model.rules.AddResourceOptionElementProperty;
import com.drarator.aurora.model.rules.AddResourceProperty;
import com.drarator.aurora.model.rules.AddResourceSetProperty;
import com.drarator.aurora.model.rules.AddSchedSnapshot;
import com.drarator.aurora.model.rules.AddToNotes;
import com.drarator.aurora.model.rules.BatchEditResponse;
import com.drarator.aurora.model.rules.ChangeActivityParent;
import com.drarator.aurora.model.rules.ChangeFlowParent;
import com.drarator.aurora.model.rules.ChangeResourceParent;
import com.drarator.aurora.model.rules.ChangeResourceSetParent;
import com.drarator.aurora.model.rules.CompareGapMarkings;
import com.drarator.aurora.model.rules.CompoundEditRule;
import com.drarator.aurora.model.rules.CopyActivity;
import com.drarator.aurora.model.rules.CopyCalendar;
import com.drarator.aurora.model.rules.CopyCapacityConstraint;
import com.drarator.aurora.model.rules.CopyConstraint;
import com.drarator.aurora.model.rules.CopyConstraints;
import com.drarator.aurora.model.rules.CopyFlow;
import com.drarator.aurora.model.rules.CopyHolidaySet;
import com.drarator.aurora.model.rules.CopyResource;
import com.drarator.aurora.model.rules.CopyResourceCombination;
import com.drarator.aurora.model.rules.CopyResourceCombinationAndUpdateAssignments;
import com.drarator.aurora.model.rules.CopyResourceConstraint;
import com.drarator.aurora.model.rules.CopyResourceOptionElement;
import com.drarator.aurora.model.rules.CopyResourceRequirements;
import com.drarator.aurora.model.rules.CopyResourceSet;
import com.drarator.aurora.model.rules.CreateActivityInFlow;
import com.drarator.aurora.model.rules.CreateActivityInTree;
import com.drarator.aurora.model.rules.CreateCalendar;
import com.drarator.aurora.model.rules.CreateCapacityConstraint;
import com.drarator.aurora.model.rules.CreateCapacityRoutine;
import com.drarator.aurora.model.rules.CreateConstraint;
import com.drarator.aurora.model.rules.CreateConstraintGroup;
import com.drarator.aurora.model.rules.CreateConstraintGroupOption;
import com.drarator.aurora.model.rules.CreateElements;
import com.drarator.aurora.model.rules.CreateFlow;
import com.drarator.aurora.model.rules.CreateFlowMain;
import com.drarator.aurora.model.rules.CreateHolidaySet;
import com.drarator.aurora.model.rules.CreateLayerNode;
import com.drarator.aurora.model.rules.CreateResource;
import com.drarator.aurora.model.rules.CreateResourceConstraint;
import com.drarator.aurora.model.rules.CreateResourceMaintenanceConstraint;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.CreateResourceOptionList;
import com.drarator.aurora.model.rules.CreateResourceSet;
import com.drarator.aurora.model.rules.CreateSpatialConstraint;
import com.drarator.aurora.model.rules.CreateTemporalConstraint;
import com.drarator.aurora.model.rules.DestroyActivity;
import com.drarator.aurora.model.rules.DestroyActivityProperty;
import com.drarator.aurora.model.rules.DestroyCalendar;
import com.drarator.aurora.model.rules.DestroyCapacityRoutine;
import com.drarator.aurora.model.rules.DestroyConstraint;
import com.drarator.aurora.model.rules.DestroyConstraints;
import com.drarator.aurora.model.rules.DestroyElements;
import com.drarator.aurora.model.rules.DestroyFlow;
import com.drarator.aurora.model.rules.DestroyFlowProperty;
import com.drarator.aurora.model.rules.DestroyHolidaySet;
import com.drarator.aurora.model.rules.DestroyResource;
import com.drarator.aurora.model.rules.DestroyResourceOptionElement;
import com.drarator.aurora.model.rules.DestroyResourceOptionList;
import com.drarator.aurora.model.rules.DestroyResourceProperty;
import com.drarator.aurora.model.rules.DestroyResourceRequirement;
import com.drarator.aurora.model.rules.DestroyResourceSet;
import com.drarator.aurora.model.rules.DestroyResourceSetProperty;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.model.rules.EditCapacityRoutine;
import com.drarator.aurora.model.rules.EditConstraint;
import com.drarator.aurora.model.rules.EditFlow;
import com.drarator.aurora.model.rules.EditHolidaySet;
import com.drarator.aurora.model.rules.EditResource;
import com.drarator.aurora.model.rules.EditResourceCombination;
import com.drarator.aurora.model.rules.EditResourceOptionElement;
import com.drarator.aurora.model.rules.EditResourceSet;
import com.drarator.aurora.model.rules.ExportSnapshot;
import com.drarator.aurora.model.rules.FlipTemporalConstraint;
import com.drarator.aurora.model.rules.FlushDispatches;
import com.drarator.aurora.model.rules.ForwardMessageHelper;
import com.drarator.aurora.model.rules.ForwardMessageHelper_NotBundled;
import com.drarator.aurora.model.rules.ForwardMessageIfPassesSchedChecks;
import com.drarator.aurora.model.rules.ImportSnapshot;
import com.drarator.aurora.model.rules.InsertModelElement;
import com.drarator.aurora.model.rules.LinkResourceConstraint;
import com.drarator.aurora.model.rules.ManageManualEdits;
import com.drarator.aurora.model.rules.ManualEditProcessor;
import com.drarator.aurora.model.rules.ManualEditVerifier;
import com.drarator.aurora.model.rules.MarkConstraintReviewed;
import com.drarator.aurora.model.rules.MarkGaps;
import com.drarator.aurora.model.rules.MoveActivityToFlow;
import com.drarator.aurora.model.rules.Optimize;
import com.drarator.aurora.model.rules.ProcessGuiEdit;
import com.drarator.aurora.model.rules.ProcessSchedResults;
import com.drarator.aurora.model.rules.RemoveTemporalSnapshot;
import com.drarator.aurora.model.rules.RenameTemporalSnapshot;
import com.drarator.aurora.model.rules.Schedule;
import com.drarator.aurora.model.rules.SetCalendarBaseline;
import com.drarator.aurora.model.rules.SetConfiguration;
import com.drarator.aurora.model.rules.SetGlobalValue;
import com.drarator.aurora.model.rules.SetSchedToSnapshot;
import com.drarator.aurora.model.rules.UpdateCapacityRoutineShifts;
import com.drarator.aurora.model.rules.UpdateFlexHier;
import com.drarator.aurora.model.rules.export.ProjectExport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses can change the rule set by overriding registerRuleClasses, either calling super and
 * adding entries or replacing the set, or by overriding the two deprecated hooks that feed
 * name-based class loading.
 */
public class SchedulingRuleLoader extends MessageRuleLoader {
    @Override
    public List<MessageRule> loadRules() {
        // Runs before registration and before any instantiation, so it precedes both the
        // loadRuleClass calls that registration may make through backwardCompatibleAddRules and
        // the loadRule calls below.
        createDefaultLoader();
        // A LinkedHashMap iterates in insertion order, and that order becomes the order of the
        // returned list. Keys are unique, so putting an existing name again swaps in the new class
        // but keeps the slot of the first insertion.
        LinkedHashMap<String, Class<? extends MessageRule>> ruleNameToClassMap = Maps.newLinkedHashMap();
        // Every call to loadRules builds a fresh map, so registration and instantiation are
        // repeated on each call rather than cached.
        registerRuleClasses(ruleNameToClassMap);

        List<MessageRule> rules = Lists.newArrayList();

        // Iterates in registration order, so the first entry registered below comes first in the
        // result.
        for (Map.Entry<String, Class<? extends MessageRule>> nameClassPair : ruleNameToClassMap.entrySet()) {
            // The map key is the name handed to loadRule along with the class, so the rule is
            // known by that key and not necessarily by its class name.
            MessageRule newRule = loadRule(nameClassPair.getKey(), nameClassPair.getValue());
            // loadRule may return null for an entry, and such entries are skipped rather than
            // stored. For example, if one of the registered entries yields null, the list holds
            // one rule fewer than the map, and the remaining rules keep their relative order.
            if (newRule != null) {
                rules.add(newRule);
            }
        }
        // The list is new on each call and holds only non-null rules.
        return rules;
    }

    /**
     * Registers the rule classes by name. Rules are loaded in the order in which
     * they are registered.
     * */
    protected void registerRuleClasses(LinkedHashMap<String, Class<? extends MessageRule>> ruleNameToClassMap) {
        // Registered before every other entry, so this rule is at the head of the loaded list.
        ruleNameToClassMap.put("CompoundEditRule", CompoundEditRule.class);
        // Core Rules
        ruleNameToClassMap.put("ProcessSchedResults", ProcessSchedResults.class);
        // In every entry up to the note rule further down, the key is exactly the simple name of
        // the registered class.
        ruleNameToClassMap.put("ForwardMessageHelper", ForwardMessageHelper.class);
        // The underscore suffix is part of both the key and the class name, so it must be used as
        // written when this rule is looked up by name.
        ruleNameToClassMap.put("ForwardMessageHelper_NotBundled", ForwardMessageHelper_NotBundled.class);
        ruleNameToClassMap.put("ForwardMessageIfPassesSchedChecks", ForwardMessageIfPassesSchedChecks.class);
        ruleNameToClassMap.put("SetConfiguration", SetConfiguration.class);

        // GUI and Server Default Rules
        ruleNameToClassMap.put("CreateElements", CreateElements.class);
        // Element creation and destruction rules sit here, ahead of the type-specific groups that
        // follow.
        ruleNameToClassMap.put("DestroyElements", DestroyElements.class);
        // Holiday-set and calendar rules follow, each group keeping its create, destroy, edit and
        // copy entries together.
        ruleNameToClassMap.put("CreateHolidaySet", CreateHolidaySet.class);
        ruleNameToClassMap.put("DestroyHolidaySet", DestroyHolidaySet.class);
        ruleNameToClassMap.put("EditHolidaySet", EditHolidaySet.class);
        ruleNameToClassMap.put("CopyHolidaySet", CopyHolidaySet.class);
        ruleNameToClassMap.put("CreateCalendar", CreateCalendar.class);
        ruleNameToClassMap.put("DestroyCalendar", DestroyCalendar.class);
        ruleNameToClassMap.put("EditCalendar", EditCalendar.class);
        ruleNameToClassMap.put("SetCalendarBaseline", SetCalendarBaseline.class);
        ruleNameToClassMap.put("CopyCalendar", CopyCalendar.class);

        // Activity rules, from creation in a tree or flow through moving, copying, destroying,
        // editing and property changes.
        ruleNameToClassMap.put("CreateActivityInTree", CreateActivityInTree.class);
        ruleNameToClassMap.put("CreateActivityInFlow", CreateActivityInFlow.class);
        ruleNameToClassMap.put("MoveActivityToFlow", MoveActivityToFlow.class);
        ruleNameToClassMap.put("CopyActivity", CopyActivity.class);
        ruleNameToClassMap.put("DestroyActivity", DestroyActivity.class);
        ruleNameToClassMap.put("EditActivity", EditActivity.class);
        ruleNameToClassMap.put("AddActivityProperty", AddActivityProperty.class);
        ruleNameToClassMap.put("DestroyActivityProperty", DestroyActivityProperty.class);

        // Flow rules, plus the hierarchy and layer-node entries that follow them.
        ruleNameToClassMap.put("CreateFlowMain", CreateFlowMain.class);
        ruleNameToClassMap.put("CreateFlow", CreateFlow.class);
        ruleNameToClassMap.put("CopyFlow", CopyFlow.class);
        ruleNameToClassMap.put("DestroyFlow", DestroyFlow.class);
        ruleNameToClassMap.put("EditFlow", EditFlow.class);
        ruleNameToClassMap.put("AddFlowProperty", AddFlowProperty.class);
        ruleNameToClassMap.put("DestroyFlowProperty", DestroyFlowProperty.class);
        ruleNameToClassMap.put("UpdateFlexHier", UpdateFlexHier.class);
        ruleNameToClassMap.put("CreateLayerNode", CreateLayerNode.class);

        // Resource rules, grouped the same way as activities.
        ruleNameToClassMap.put("CreateResource", CreateResource.class);
        ruleNameToClassMap.put("CopyResource", CopyResource.class);
        ruleNameToClassMap.put("DestroyResource", DestroyResource.class);
        ruleNameToClassMap.put("EditResource", EditResource.class);
        ruleNameToClassMap.put("AddResourceProperty", AddResourceProperty.class);
        ruleNameToClassMap.put("DestroyResourceProperty", DestroyResourceProperty.class);

        // Resource-set rules, with the same create, copy, destroy, edit and property layout.
        ruleNameToClassMap.put("CreateResourceSet", CreateResourceSet.class);
        ruleNameToClassMap.put("CopyResourceSet", CopyResourceSet.class);
        ruleNameToClassMap.put("DestroyResourceSet", DestroyResourceSet.class);
        ruleNameToClassMap.put("EditResourceSet", EditResourceSet.class);
        ruleNameToClassMap.put("AddResourceSetProperty", AddResourceSetProperty.class);
        ruleNameToClassMap.put("DestroyResourceSetProperty", DestroyResourceSetProperty.class);

        // Resource option element, combination, option list and requirement rules are spread
        // across the next few blocks. Their relative order is kept in the loaded list.
        ruleNameToClassMap.put("CreateResourceOptionElement", CreateResourceOptionElement.class);
        ruleNameToClassMap.put("EditResourceCombination", EditResourceCombination.class);
        ruleNameToClassMap.put("CopyResourceOptionElement", CopyResourceOptionElement.class);
        ruleNameToClassMap.put("CopyResourceCombination", CopyResourceCombination.class);

        ruleNameToClassMap.put("CreateResourceOptionList", CreateResourceOptionList.class);
        ruleNameToClassMap.put("EditResourceOptionElement", EditResourceOptionElement.class);
        ruleNameToClassMap.put("CopyResourceRequirements", CopyResourceRequirements.class);

        ruleNameToClassMap.put("DestroyResourceRequirement", DestroyResourceRequirement.class);
        ruleNameToClassMap.put("DestroyResourceOptionElement", DestroyResourceOptionElement.class);
        ruleNameToClassMap.put("DestroyResourceOptionList", DestroyResourceOptionList.class);

        ruleNameToClassMap.put("AddResourceOptionElementProperty", AddResourceOptionElementProperty.class);
        ruleNameToClassMap.put("CopyResourceCombinationAndUpdateAssignments", CopyResourceCombinationAndUpdateAssignments.class);

        // Constraint rules, covering generic creation, copying, destruction and editing, and then
        // creation of specific constraint kinds.
        ruleNameToClassMap.put("CreateConstraint", CreateConstraint.class);
        ruleNameToClassMap.put("CopyConstraints", CopyConstraints.class);
        ruleNameToClassMap.put("DestroyConstraint", DestroyConstraint.class);
        ruleNameToClassMap.put("DestroyConstraints", DestroyConstraints.class);
        ruleNameToClassMap.put("EditConstraint", EditConstraint.class);
        ruleNameToClassMap.put("CopyConstraint", CopyConstraint.class);
        ruleNameToClassMap.put("MarkConstraintReviewed", MarkConstraintReviewed.class);
        ruleNameToClassMap.put("CopyResourceConstraint", CopyResourceConstraint.class);
        ruleNameToClassMap.put("LinkResourceConstraint", LinkResourceConstraint.class);
        ruleNameToClassMap.put("CopyCapacityConstraint", CopyCapacityConstraint.class);
        ruleNameToClassMap.put("CreateSpatialConstraint", CreateSpatialConstraint.class);
        ruleNameToClassMap.put("CreateTemporalConstraint", CreateTemporalConstraint.class);
        ruleNameToClassMap.put("CreateResourceConstraint", CreateResourceConstraint.class);
        ruleNameToClassMap.put("CreateCapacityConstraint", CreateCapacityConstraint.class);
        ruleNameToClassMap.put("CreateResourceMaintenanceConstraint", CreateResourceMaintenanceConstraint.class);
        ruleNameToClassMap.put("FlipTemporalConstraint", FlipTemporalConstraint.class);

        // Capacity-routine rules, including shift updates.
        ruleNameToClassMap.put("CreateCapacityRoutine", CreateCapacityRoutine.class);
        ruleNameToClassMap.put("EditCapacityRoutine", EditCapacityRoutine.class);
        ruleNameToClassMap.put("DestroyCapacityRoutine", DestroyCapacityRoutine.class);
        ruleNameToClassMap.put("UpdateCapacityRoutineShifts", UpdateCapacityRoutineShifts.class);

        // Reparenting rules for activities, resources, resource sets and flows.
        ruleNameToClassMap.put("ChangeActivityParent", ChangeActivityParent.class);
        ruleNameToClassMap.put("ChangeResourceParent", ChangeResourceParent.class);
        ruleNameToClassMap.put("ChangeResourceSetParent", ChangeResourceSetParent.class);
        ruleNameToClassMap.put("ChangeFlowParent", ChangeFlowParent.class);

        ruleNameToClassMap.put("SetGlobalValue", SetGlobalValue.class);

        // Snapshot rules, followed by the batch edit response entry.
        ruleNameToClassMap.put("AddSchedSnapshot", AddSchedSnapshot.class);
        ruleNameToClassMap.put("RemoveTemporalSnapshot", RemoveTemporalSnapshot.class);
        ruleNameToClassMap.put("RenameTemporalSnapshot", RenameTemporalSnapshot.class);
        ruleNameToClassMap.put("ImportSnapshot", ImportSnapshot.class);
        ruleNameToClassMap.put("ExportSnapshot", ExportSnapshot.class);
        ruleNameToClassMap.put("SetSchedToSnapshot", SetSchedToSnapshot.class);
        ruleNameToClassMap.put("BatchEditResponse", BatchEditResponse.class);

        // edit-related rules for constraints
        ruleNameToClassMap.put("CreateConstraintGroup", CreateConstraintGroup.class);
        ruleNameToClassMap.put("CreateConstraintGroupOption", CreateConstraintGroupOption.class);

        // Model insertion and dispatch flushing rules.
        ruleNameToClassMap.put("InsertModelElement", InsertModelElement.class);
        ruleNameToClassMap.put("FlushDispatches", FlushDispatches.class);


        // This block holds GUI edit processing, manual-edit handling, gap marking, scheduling and
        // optimization, and project import and export. It sits near the end of the fixed
        // registrations.
        ruleNameToClassMap.put("ProcessGuiEdit", ProcessGuiEdit.class);
        ruleNameToClassMap.put("ManualEditVerifier", ManualEditVerifier.class);
        ruleNameToClassMap.put("ManualEditProcessor", ManualEditProcessor.class);
        ruleNameToClassMap.put("MarkGaps", MarkGaps.class);
        ruleNameToClassMap.put("CompareGapMarkings", CompareGapMarkings.class);
        ruleNameToClassMap.put("Schedule", Schedule.class);
        ruleNameToClassMap.put("Optimize", Optimize.class);
        ruleNameToClassMap.put("ManageManualEdits", ManageManualEdits.class);
        ruleNameToClassMap.put("ProjectImport", ProjectImport.class);
        ruleNameToClassMap.put("ProjectExport", ProjectExport.class);

        // Unlike the other entries, this key contains spaces and differs from the class name
        // AddToNotes. Any lookup by rule name must use this exact string.
        ruleNameToClassMap.put("Add a Note to Element", AddToNotes.class);
        // Called last, so name-based classes are appended after all fixed entries. If one of their
        // names equals a key registered above, the fixed class is replaced in its original earlier
        // slot instead of being appended.
        backwardCompatibleAddRules(ruleNameToClassMap);
    }

    /**
     * Builds fully qualified class names by pairing each package from getPackages with the simple
     * names in the matching row of getRuleClasses. It resolves each name with loadRuleClass and
     * registers the class under its simple name.
     */
    @Deprecated
    private void backwardCompatibleAddRules(LinkedHashMap<String, Class<? extends MessageRule>> ruleNameToClassMap) {
        // Row i of ruleClasses belongs to packages[i]. The outer loop is bounded by
        // packages.length, so ruleClasses must have at least that many rows or indexing throws
        // ArrayIndexOutOfBoundsException. Any extra rows are ignored.
        String[] packages = getPackages();
        String[][] ruleClasses = getRuleClasses();
        for (int i = 0; i < packages.length; i++) {
            // A null row in ruleClasses would throw NullPointerException here, so overriding hooks
            // must supply an array for each package, even an empty one.
            for (int j = 0; j < ruleClasses[i].length; j++) {
                String ruleName = ruleClasses[i][j];
                // The name is the package, a dot, then the simple name. For example, package "a.b"
                // with rule "Foo" gives "a.b.Foo", which is registered under the key "Foo".
                String className = String.format("%s.%s", packages[i], ruleName);
                Class<? extends MessageRule> ruleClass = loadRuleClass(className);
                // A name that loadRuleClass cannot resolve returns null and is skipped without any
                // entry, so one bad name does not stop the remaining names from loading.
                if (ruleClass != null) {
                    ruleNameToClassMap.put(ruleName, ruleClass);
                }
            }
        }
    }

    /**
     * With the default empty array the outer loop in backwardCompatibleAddRules never runs. A
     * subclass must override this together with getRuleClasses for name-based loading to register
     * anything.
     */
    @Deprecated
    protected String[] getPackages() {
        return new String[0];
    }

    /**
     * Returns an array with zero rows. Overrides must return at least as many rows as getPackages
     * returns packages, each row listing simple class names for the package at the same index.
     */
    @Deprecated
    protected String[][] getRuleClasses() {
        return new String[0][];
    }
}
