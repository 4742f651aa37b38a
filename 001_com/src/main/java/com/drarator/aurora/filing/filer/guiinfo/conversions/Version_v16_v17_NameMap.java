/*
 * Fills two class-name tables for the v16-to-v17 conversion by overriding the two init hooks of
 * NameMap and adding entries to its inherited _toConvMapping and _fromConvMapping maps. The
 * forward table sends a full class name to the binary name of a like-named class nested in
 * FileConverter_v16_v17. That binary name is built by appending "$" and a simple name to the
 * converter's class name. The reverse table sends those converter names back to the original
 * names. Each hook calls its superclass version before adding its own entries, and both hooks
 * build names from the one shared converter field.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Keeps no per-instance state; everything it contributes is written into the two inherited maps by
 * the overrides below.
 */
public class Version_v16_v17_NameMap extends NameMap {

    /**
     * Holds the binary name that Class.getName reports for FileConverter_v16_v17, so appending
     * "$Pair" gives the name a nested class Pair of that converter reports. Both init methods read
     * this one value, so every forward target and every reverse key is spelled the same way.
     */
    private static String converter = FileConverter_v16_v17.class.getName();

    // Maps stored class names to their stand-in nested classes in the v16 to v17 converter.
    @Override
    protected void initToClassHash() {
        // Runs first so the base class's own entries are loaded before this version adds its
        // entries.
        super.initToClassHash();

        // Apart from the SummarizedJobDisplayMode line further down, every converter name put in
        // this method is also a key in initFromClassHash. A name mapped forward and then back
        // therefore comes out unchanged, except IngrainedElementProperty.
        _toConvMapping.put("com.drarator.aurora.util.Pair", converter + "$Pair");
        _toConvMapping.put("com.drarator.aurora.model.ElementProperty", converter + "$ElementProperty");
        // This is a second key for the same target. Both the top-level ElementProperty and the
        // nested IngrainedElementProperty become the converter's ElementProperty. The reverse
        // table maps that name only to the top-level class, so a round trip turns
        // IngrainedElementProperty into ElementProperty.
        _toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty",
                           converter + "$ElementProperty");
        // Nested source classes are keyed by binary name with "$", as getName spells them. Here
        // GuiModelElementWrapper$AuxDescriptor becomes the converter's AuxDescriptor, one level
        // under the converter, so the outer wrapper class drops out of the target name.
        _toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor",
                           converter + "$AuxDescriptor");
        _toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier",
                           converter + "$Identifier");
        _toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment",
                           converter + "$ResourceAssignment");
        _toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo",
                           converter + "$FileInfo");
        _toConvMapping.put("com.drarator.aurora.database.ModelInfo",
                           converter + "$ModelInfo");
        // Each of the four preference classes gets its own converter class, so unlike the
        // ElementProperty keys, none of them share a target.
        _toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences",
                           converter + "$UserPreferences");
        _toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences",
                           converter + "$SelectedPreferences");
        _toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences",
                           converter + "$PassivePreferences");
        _toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences",
                           converter + "$AnalysisPreferences");
        _toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile",
                           converter + "$RecentFile");
        _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData",
                           converter + "$PersistentGuiActivityData");
        _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UIState",
                           converter + "$UIState");
        // The base PlotState and each plugin's state class are listed separately, each by its own
        // full name, and each maps to a converter class with the same simple name.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.PlotState",
                           converter + "$PlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState",
                           converter + "$SchedulingPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState",
                           converter + "$TemporalPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState",
                           converter + "$GanttPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState",
                           converter + "$PertPlotState");
        // Only these two label classes map here. LabelConfiguration's nested Alignment and
        // VAlignment are handled further down and get converter classes with different simple
        // names.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager",
                           converter + "$LabelManager");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration",
                           converter + "$LabelConfiguration");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState",
                           converter + "$SpatialPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage",
                           converter + "$AssignmentPage");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup",
                           converter + "$AssignmentGroup");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup",
                           converter + "$NamedElementGroup");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState",
                           converter + "$HistogramPlotState");
        // These three entries mirror the spatial ones above: a plot state, an assignment page and
        // an assignment group, each kept under its own simple name in the converter.
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState",
                           converter + "$ErgonomicPlotState");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage",
                           converter + "$ErgonomicAssignmentPage");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup",
                           converter + "$ErgonomicAssignmentGroup");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState",
                           converter + "$TabularEditorState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration",
                           converter + "$TabularEditorConfiguration");
        // The three criteria classes map one-to-one. Each has a single reverse entry in
        // initFromClassHash.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel",
                           converter + "$CriteriaModel");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule",
                           converter + "$CriteriaRule");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform",
                           converter + "$CriteriaTransform");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator",
                           converter + "$CriteriaCoordinator");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter",
                           converter + "$QueryFilter");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType",
                           converter + "$QueryRelationType");
        // FilterList is nested in CriteriaCoordinator, but its target is the converter's own
        // FilterList. That target is a sibling of the converter's CriteriaCoordinator, not a class
        // nested inside it.
        _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",
                           converter + "$FilterList");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",
                           converter + "$FilterList");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList",
                           converter + "$SynchedCriteriaRuleList");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration",
                           converter + "$GanttConfiguration");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor",
                           converter + "$GanttSectionDescriptor");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor",
                           converter + "$CombinedSectionDescriptor");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor",
                           converter + "$CriteriaSectionDescriptor");
        // This is the only value in the method that does not start with the converter name. The
        // nested SummarizedJobDisplayMode of GanttPlotLogic goes to a top-level class of that
        // simple name in the same package. No key in initFromClassHash names either class.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic$SummarizedJobDisplayMode",
                           "com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode");
        // This source enum is nested in LabelConfiguration, and its target gets the different
        // simple name LowerCaseAlignment. Lookups must use that name, not Alignment. VAlignment on
        // the next entry follows the same pattern.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment",
                           converter + "$LowerCaseAlignment");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment",
                           converter + "$LowerCaseVAlignment");
        // The four period variants nested in ErgonomicTranslationFunction each flatten to a
        // converter class of the same simple name. The outer ErgonomicTranslationFunction class
        // itself has no entry in either table.
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction",
                           converter + "$DailyTranslationFunction");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction",
                           converter + "$WeeklyTranslationFunction");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction",
                           converter + "$MonthlyTranslationFunction");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction",
                           converter + "$YearlyTranslationFunction");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction",
                           converter + "$SumFunction");
        // These two request classes, and the nested option type below them, are the last forward
        // entries. Each has a reverse entry at the end of initFromClassHash.
        _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest",
                           converter + "$CmadTaskImportRequest");
        _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest",
                           converter + "$ControlCodeRequest");
        // Unlike the other nested sources, this one keeps its nesting. The target is PosOption
        // inside the converter's ControlCodeRequest, two levels under the converter.
        _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption",
                           converter + "$ControlCodeRequest$PosOption");
    }

    // Maps the converter's stand-in classes back to the real class names.
    @Override
    protected void initFromClassHash() {
        // Base reverse entries are loaded first, just as the forward hook loads its base entries
        // first.
        super.initFromClassHash();

           // Each key here is a forward target from initToClassHash, and each value is the class
           // name that maps to that target there. The two exceptions are the ElementProperty key,
           // which has two forward sources, and SummarizedJobDisplayMode, which never appears.
           _fromConvMapping.put(converter + "$Pair", "com.drarator.aurora.util.Pair");
           // This is one value for a target that two forward keys share, so only the top-level
           // ElementProperty is produced.
           _fromConvMapping.put(converter + "$ElementProperty", "com.drarator.aurora.model.ElementProperty");
           _fromConvMapping.put(converter + "$AuxDescriptor", "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor");
           _fromConvMapping.put(converter + "$Identifier", "com.drarator.aurora.util.identifiers.Identifier");
           _fromConvMapping.put(converter + "$ResourceAssignment", "com.drarator.aurora.model.elements.ResourceAssignment");
           _fromConvMapping.put(converter + "$FileInfo", "com.drarator.aurora.filing.filer.FileInfo");
           _fromConvMapping.put(converter + "$ModelInfo", "com.drarator.aurora.database.ModelInfo");
           _fromConvMapping.put(converter + "$UserPreferences", "com.drarator.aurora.util.preferences.UserPreferences");
           _fromConvMapping.put(converter + "$SelectedPreferences", "com.drarator.aurora.util.preferences.SelectedPreferences");
           _fromConvMapping.put(converter + "$PassivePreferences", "com.drarator.aurora.util.preferences.PassivePreferences");
           _fromConvMapping.put(converter + "$AnalysisPreferences", "com.drarator.aurora.util.preferences.AnalysisPreferences");
           _fromConvMapping.put(converter + "$RecentFile", "com.drarator.aurora.ui.logic.RecentFile");
           _fromConvMapping.put(converter + "$PersistentGuiActivityData", "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData");
           _fromConvMapping.put(converter + "$UIState", "com.drarator.aurora.ui.logic.persistence.UIState");
           _fromConvMapping.put(converter + "$PlotState", "com.drarator.aurora.ui.plugins.plot.logic.PlotState");
           _fromConvMapping.put(converter + "$SchedulingPlotState", "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
           _fromConvMapping.put(converter + "$TemporalPlotState", "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");
           _fromConvMapping.put(converter + "$GanttPlotState", "com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState");
           _fromConvMapping.put(converter + "$PertPlotState", "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
           _fromConvMapping.put(converter + "$LabelManager", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");
           _fromConvMapping.put(converter + "$LabelConfiguration", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");
           _fromConvMapping.put(converter + "$SpatialPlotState", "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
           _fromConvMapping.put(converter + "$AssignmentPage", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
           _fromConvMapping.put(converter + "$AssignmentGroup", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
           _fromConvMapping.put(converter + "$NamedElementGroup", "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");
           _fromConvMapping.put(converter + "$HistogramPlotState", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
           _fromConvMapping.put(converter + "$ErgonomicPlotState", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState");
           _fromConvMapping.put(converter + "$ErgonomicAssignmentPage", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage");
           _fromConvMapping.put(converter + "$ErgonomicAssignmentGroup", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup");
           _fromConvMapping.put(converter + "$TabularEditorState", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
           _fromConvMapping.put(converter + "$TabularEditorConfiguration", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration");
           _fromConvMapping.put(converter + "$CriteriaModel", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
           _fromConvMapping.put(converter + "$CriteriaRule", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
           _fromConvMapping.put(converter + "$CriteriaTransform", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");
           _fromConvMapping.put(converter + "$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator");
           // This restores the nested binary name with "$". It undoes the flattening that put
           // FilterList directly under the converter.
           _fromConvMapping.put(converter + "$FilterList", "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList");
           _fromConvMapping.put(converter + "$QueryFilter", "com.drarator.aurora.ui.view.query.QueryFilter");
           _fromConvMapping.put(converter + "$QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
           _fromConvMapping.put(converter + "$SynchedCriteriaRuleList", "com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList");
           _fromConvMapping.put(converter + "$GanttConfiguration", "com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration");
           _fromConvMapping.put(converter + "$GanttSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor");
           _fromConvMapping.put(converter + "$CombinedSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor");
           _fromConvMapping.put(converter + "$CriteriaSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor");
           // This maps the renamed LowerCase converter classes back to LabelConfiguration's nested
           // Alignment and VAlignment enums.
           _fromConvMapping.put(converter + "$LowerCaseAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment");
           _fromConvMapping.put(converter + "$LowerCaseVAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment");
           _fromConvMapping.put(converter + "$DailyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
           _fromConvMapping.put(converter + "$WeeklyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
           _fromConvMapping.put(converter + "$MonthlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
           _fromConvMapping.put(converter + "$YearlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
           _fromConvMapping.put(converter + "$SumFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction");
           _fromConvMapping.put(converter + "$CmadTaskImportRequest", "com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest");
           _fromConvMapping.put(converter + "$ControlCodeRequest", "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest");
           // The two-level converter name maps back to the nested PosOption of ControlCodeRequest,
           // so its "$" nesting is kept on both sides.
           _fromConvMapping.put(converter + "$ControlCodeRequest$PosOption", "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption");
    }

}
