/*
 * Builds two lookup tables of fully qualified class names tied to FileConverter_v27_v28.
 * initToClassHash fills _toConvMapping, which pairs application class names with nested classes of
 * that converter, and initFromClassHash fills _fromConvMapping with the same pairs swapped. Each
 * method runs its NameMap base version first and then adds its own entries, so both rely on the
 * inherited tables already existing when NameMap calls these hooks. Every name is a binary name
 * that uses '$' for nesting and is built on the shared static converter prefix. The reverse table
 * mirrors the forward one pair for pair, except for one inner class whose target is shared, as
 * noted at that entry.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Maps to name change between this version and the past version
 */
public class Version_v27_v28_NameMap extends NameMap
{
/**
 * Holds the binary name from getName(), so nested classes are reached with '$'. For example,
 * converter + "$Pair" gives
 * "com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v27_v28$Pair". Renaming or
 * moving FileConverter_v27_v28 updates every entry here, but each suffix used below must still
 * match a nested class of that exact name.
 */
private static String converter = FileConverter_v27_v28.class.getName();

/**
 * Keys are the names the application classes carry and values are converter nested classes, nearly
 * always with the same simple name. A persisted class that should be redirected needs a pair here
 * and the swapped pair in initFromClassHash. Adding it to only one table makes the mapping work in
 * one direction only.
 */
@Override
protected void initToClassHash ()
{
    // Runs before the puts below so that whatever the base method registers is in place first and
    // this method only adds to it. Dropping the call would lose the base entries from this table.
    super.initToClassHash();
    // Keys are compared as exact strings, so a nested source such as
    // GuiModelElementWrapper$AuxDescriptor must be written with '$' and not '.'. A dotted spelling
    // is a different string and would never match.
    _toConvMapping.put("com.drarator.aurora.util.Pair",converter + "$Pair");
    _toConvMapping.put("com.drarator.aurora.model.ElementProperty",converter + "$ElementProperty");
    // Two source classes map to the same converter class here. The reverse table can send
    // "$ElementProperty" to only one name, so a round trip turns this inner class into
    // com.drarator.aurora.model.ElementProperty.
    _toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty",converter + "$ElementProperty");
    // A nested source maps to a converter class only one level deep, because the outer name is
    // dropped. The target here is converter + "$AuxDescriptor", not converter +
    // "$GuiModelElementWrapper$AuxDescriptor", so the converter needs a direct nested class called
    // AuxDescriptor.
    _toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor",converter + "$AuxDescriptor");
    _toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier",converter + "$Identifier");
    _toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment",converter + "$ResourceAssignment");
    // Sources come from many package trees, and keys are plain strings, so a class from any
    // package is handled the same way as long as its full name is spelled exactly.
    _toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo",converter + "$FileInfo");
    _toConvMapping.put("com.drarator.aurora.database.ModelInfo",converter + "$ModelInfo");
    _toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences",converter + "$UserPreferences");
    _toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences",converter + "$SelectedPreferences");
    _toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences",converter + "$PassivePreferences");
    _toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences",converter + "$AnalysisPreferences");
    _toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile",converter + "$RecentFile");
    _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData",converter + "$PersistentGuiActivityData");
    // PolylineEntry is nested in PersistentGuiActivityData, whose own pair is on the line above.
    // Outer and inner get separate sibling converter classes, $PersistentGuiActivityData and
    // $PolylineEntry, rather than one nested inside the other.
    _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry",converter + "$PolylineEntry");
    _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UISessionState",converter + "$UISessionState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState",converter + "$UIPluginState");
    _toConvMapping.put("com.drarator.aurora.ui.view.MainSchedulingTabState",converter + "$MainSchedulingTabState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState",converter + "$SchedulingPlotState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState",converter + "$TemporalPlotState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState",converter + "$GanttPlotState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState",converter + "$PertPlotState");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState",converter + "$BoeingPertPlotState");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData",converter + "$EntityGroupingData");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager",converter + "$LabelManager");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration",converter + "$LabelConfiguration");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState",converter + "$SpatialPlotState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage",converter + "$AssignmentPage");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup",converter + "$AssignmentGroup");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup",converter + "$NamedElementGroup");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative",converter + "$ElementRepresentative");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration",converter + "$ConstraintDisplayConfiguration");
    // Same pattern as the line above: the outer ConstraintDisplayConfiguration and its inner
    // SingleConstraintDisplayConfiguration each get a sibling converter class at the top level of
    // the converter. A converter class added for another inner class must follow this flat form
    // unless the forward and reverse entries both spell the nesting out.
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration",converter + "$SingleConstraintDisplayConfiguration");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration",converter + "$GanttConstraintDisplayConfiguration");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState",converter + "$HistogramPlotState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup",converter + "$HistogramAssignmentGroup");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState",converter + "$ErgonomicPlotState");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage",converter + "$ErgonomicAssignmentPage");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup",converter + "$ErgonomicAssignmentGroup");
    // The four nested translation functions on these lines each map to their own flat converter
    // class. The outer ErgonomicTranslationFunction has no pair of its own in this table, so only
    // these four inner names are redirected.
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction",converter + "$DailyTranslationFunction");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction",converter + "$WeeklyTranslationFunction");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction",converter + "$MonthlyTranslationFunction");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction",converter + "$YearlyTranslationFunction");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction",converter + "$SumFunction");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState",converter + "$TabularEditorState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences",converter + "$TabularEditorPreferences");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel",converter + "$CriteriaModel");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule",converter + "$CriteriaRule");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform",converter + "$CriteriaTransform");
    _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator",converter + "$CriteriaCoordinator");
    _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter",converter + "$QueryFilter");
    _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType",converter + "$QueryRelationType");
    _toConvMapping.put("com.drarator.aurora.ui.view.query.CompoundFilter",converter + "$CompoundFilter");
    // FilterList is nested in CriteriaCoordinator, yet its target is the flat converter +
    // "$FilterList". The reverse entry has to restore the "CriteriaCoordinator$" segment on its
    // own.
    _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",converter + "$FilterList");
    _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",converter + "$FilterList");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList",converter + "$SynchedCriteriaRuleList");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration",converter + "$GanttConfiguration");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition",converter + "$StripePosition");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation",converter + "$GanttAxisLocation");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor",converter + "$GanttCombinedSectionDescriptor");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor",converter + "$GanttCriteriaSectionDescriptor");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket",converter + "$UIPluginStatePacket");
    _toConvMapping.put("com.drarator.aurora.ui.view.persistence.EditTabStatePacket",converter + "$EditTabStatePacket");
    _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket",converter + "$CmadImportStatePacket");
    _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest",converter + "$CmadTaskImportRequest");
    _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest",converter + "$PersistentTaskImportRequest");
    _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest",converter + "$ControlCodeRequest");
    // Unlike the other nested sources, this one keeps its nesting in the target. converter +
    // "$ControlCodeRequest$PosOption" names PosOption inside the converter's ControlCodeRequest
    // class from the line above, so that converter class must declare PosOption as its own nested
    // member for the name to resolve.
    _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption",converter + "$ControlCodeRequest$PosOption");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition",converter + "$DefaultScheduleDefinition");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition",converter + "$BroadcastingScheduleDefinition");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition",converter + "$DefaultPlotDefinition");
    _toConvMapping.put("com.drarator.aurora.model.PropertyMap",converter + "$PropertyMap");
    _toConvMapping.put("com.drarator.aurora.model.LinkedPropertyMap",converter + "$LinkedPropertyMap");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.SplitAuroraTabState",converter + "$SplitAuroraTabState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState",converter + "$SplitPlotState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState",converter + "$PlotLegendState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences",converter + "$TabularEditorPreferences");
    _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket",converter + "$BackloadStatePacket");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration",converter + "$PlotSectionConfiguration");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor",converter + "$PlotSectionDescriptor");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor",converter + "$CombinedSectionDescriptor");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor",converter + "$CriteriaSectionDescriptor");
    // PointEntry shares its outer class with PolylineEntry. Both map to separate flat converter
    // classes, $PointEntry and $PolylineEntry, so the converter holds them side by side rather
    // than under a common $PersistentGuiActivityData.
    _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry",converter + "$PointEntry");
    _toConvMapping.put("com.drarator.aurora.ui.logic.element.Polyline",converter + "$Polyline");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration",converter + "$PertConstraintDisplayConfiguration");
    _toConvMapping.put("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState",converter + "$BarchartPlotState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.MarkupState",converter + "$MarkupState");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition",converter + "$ColumnDefinition");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition",converter + "$CustomColumnDefinition");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter",converter + "$TabularColumnFilter");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape",converter + "$MarkupShape");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle",converter + "$MarkupRectangle");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine",converter + "$MarkupLine");
    _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox",converter + "$MarkupTextBox");
    // SpatialAxisLocation is nested in SpatialAxisLogic, but only the inner class is listed here,
    // so the outer SpatialAxisLogic name is not redirected by this table.
    _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation",converter + "$SpatialAxisLocation");
    // These keys come from a package tree of their own. Since keys are whole strings, the package
    // part must match exactly, underscore included, for the entries to take effect.
    _toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager",converter + "$SchedOrderManager");
    _toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep",converter + "$FilteredSchedStep");
    _toConvMapping.put("com.drarator.aurora_medres.ui.logic.classification.Classification",converter + "$Classification");
    _toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator",converter + "$SchedOrderCoordinator");
    _toConvMapping.put("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket",converter + "$MedResEditTabStatePacket");
    _toConvMapping.put("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup",converter + "$CallSchedAssignmentGroup");
    _toConvMapping.put("com.drarator.aurora_medres.ui.logic.guidelines.Guideline",converter + "$Guideline");
    // Here the target suffix differs from the source simple name: GlobalDateFormat maps to
    // converter + "$GlobalDateFormat_Serializable". The converter name cannot be derived by
    // copying the simple name, so it must be written exactly here and in the matching reverse
    // entry.
    _toConvMapping.put("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat",converter + "$GlobalDateFormat_Serializable");
    // Same suffix rule as the line above: AlternativeParserDateFormat goes to the "_Serializable"
    // converter class. Its swapped pair is the last entry of initFromClassHash.
    _toConvMapping.put("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat",converter + "$AlternativeParserDateFormat_Serializable");
}

/**
 * Keys are converter nested class names and values are application names. Each pair is a forward
 * pair from initToClassHash with its sides swapped, so a name sent through the forward table and
 * back comes out unchanged, except for the inner ElementProperty class noted in initToClassHash.
 * Neither method reads the other's table, so which one runs first does not change either result.
 */
@Override
protected void initFromClassHash ()
{
    // As in initToClassHash, the base entries are registered before this subclass adds its swapped
    // pairs. Removing the call would lose them from the reverse table.
    super.initFromClassHash();

    // Round trip example: "com.drarator.aurora.util.Pair" goes forward to converter + "$Pair", and
    // this entry maps converter + "$Pair" back to "com.drarator.aurora.util.Pair", the same string
    // that went in.
    _fromConvMapping.put(converter + "$Pair","com.drarator.aurora.util.Pair");
    _fromConvMapping.put(converter + "$ElementProperty","com.drarator.aurora.model.ElementProperty");
    // The flat converter name gains back its outer class. converter + "$AuxDescriptor" becomes a
    // name ending in "GuiModelElementWrapper$AuxDescriptor", and this table alone carries that
    // outer segment, since nothing in the converter name records it.
    _fromConvMapping.put(converter + "$AuxDescriptor","com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor");
    _fromConvMapping.put(converter + "$Identifier","com.drarator.aurora.util.identifiers.Identifier");
    _fromConvMapping.put(converter + "$ResourceAssignment","com.drarator.aurora.model.elements.ResourceAssignment");
    _fromConvMapping.put(converter + "$FileInfo","com.drarator.aurora.filing.filer.FileInfo");
    _fromConvMapping.put(converter + "$ModelInfo","com.drarator.aurora.database.ModelInfo");
    _fromConvMapping.put(converter + "$UserPreferences","com.drarator.aurora.util.preferences.UserPreferences");
    _fromConvMapping.put(converter + "$SelectedPreferences","com.drarator.aurora.util.preferences.SelectedPreferences");
    _fromConvMapping.put(converter + "$PassivePreferences","com.drarator.aurora.util.preferences.PassivePreferences");
    _fromConvMapping.put(converter + "$AnalysisPreferences","com.drarator.aurora.util.preferences.AnalysisPreferences");
    _fromConvMapping.put(converter + "$RecentFile","com.drarator.aurora.ui.logic.RecentFile");
    _fromConvMapping.put(converter + "$PersistentGuiActivityData","com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData");
    // Restores the nesting under PersistentGuiActivityData that the forward entry dropped. Both
    // tables must spell the outer class identically for the round trip to return the original
    // name.
    _fromConvMapping.put(converter + "$PolylineEntry","com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry");
    _fromConvMapping.put(converter + "$UISessionState","com.drarator.aurora.ui.logic.persistence.UISessionState");
    _fromConvMapping.put(converter + "$UIPluginState","com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState");
    _fromConvMapping.put(converter + "$MainSchedulingTabState","com.drarator.aurora.ui.view.MainSchedulingTabState");
    _fromConvMapping.put(converter + "$SchedulingPlotState","com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
    _fromConvMapping.put(converter + "$TemporalPlotState","com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");
    _fromConvMapping.put(converter + "$GanttPlotState","com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState");
    _fromConvMapping.put(converter + "$PertPlotState","com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
    _fromConvMapping.put(converter + "$BoeingPertPlotState","com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState");
    _fromConvMapping.put(converter + "$EntityGroupingData","com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData");
    _fromConvMapping.put(converter + "$LabelManager","com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");
    _fromConvMapping.put(converter + "$LabelConfiguration","com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");
    _fromConvMapping.put(converter + "$SpatialPlotState","com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
    _fromConvMapping.put(converter + "$AssignmentPage","com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
    _fromConvMapping.put(converter + "$AssignmentGroup","com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
    _fromConvMapping.put(converter + "$NamedElementGroup","com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");
    _fromConvMapping.put(converter + "$ElementRepresentative","com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative");
    _fromConvMapping.put(converter + "$ConstraintDisplayConfiguration","com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration");
    // The inner class is restored under ConstraintDisplayConfiguration, while its sibling
    // converter class on the line above maps back to the outer class itself. The two converter
    // classes stay independent of each other.
    _fromConvMapping.put(converter + "$SingleConstraintDisplayConfiguration","com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration");
    _fromConvMapping.put(converter + "$GanttConstraintDisplayConfiguration","com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration");
    _fromConvMapping.put(converter + "$HistogramPlotState","com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
    _fromConvMapping.put(converter + "$HistogramAssignmentGroup","com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup");
    _fromConvMapping.put(converter + "$ErgonomicPlotState","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState");
    _fromConvMapping.put(converter + "$ErgonomicAssignmentPage","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage");
    _fromConvMapping.put(converter + "$ErgonomicAssignmentGroup","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup");
    // All four translation function converters on these lines map back to nested classes of the
    // same outer ErgonomicTranslationFunction, each under its own inner name.
    _fromConvMapping.put(converter + "$DailyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
    _fromConvMapping.put(converter + "$WeeklyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
    _fromConvMapping.put(converter + "$MonthlyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
    _fromConvMapping.put(converter + "$YearlyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
    _fromConvMapping.put(converter + "$SumFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction");
    _fromConvMapping.put(converter + "$TabularEditorState","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
    _fromConvMapping.put(converter + "$TabularEditorPreferences","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences");
    _fromConvMapping.put(converter + "$CriteriaModel","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
    _fromConvMapping.put(converter + "$CriteriaRule","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
    _fromConvMapping.put(converter + "$CriteriaTransform","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");
    _fromConvMapping.put(converter + "$CriteriaCoordinator","com.drarator.aurora.ui.view.query.CriteriaCoordinator");
    // Placement here differs from the forward table, where FilterList follows CompoundFilter.
    // Entries are found by key, not by position, so the lists need not line up; what matters is
    // that each forward pair has its swapped twin.
    _fromConvMapping.put(converter + "$FilterList","com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList");
    _fromConvMapping.put(converter + "$QueryFilter","com.drarator.aurora.ui.view.query.QueryFilter");
    _fromConvMapping.put(converter + "$QueryRelationType","com.drarator.aurora.ui.view.query.QueryRelationType");
    _fromConvMapping.put(converter + "$CompoundFilter","com.drarator.aurora.ui.view.query.CompoundFilter");
    _fromConvMapping.put(converter + "$SynchedCriteriaRuleList","com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList");
    _fromConvMapping.put(converter + "$GanttConfiguration","com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration");
    _fromConvMapping.put(converter + "$StripePosition","com.drarator.aurora.ui.plugins.gantt.logic.StripePosition");
    _fromConvMapping.put(converter + "$GanttAxisLocation","com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation");
    _fromConvMapping.put(converter + "$GanttCombinedSectionDescriptor","com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor");
    _fromConvMapping.put(converter + "$GanttCriteriaSectionDescriptor","com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor");
    _fromConvMapping.put(converter + "$UIPluginStatePacket","com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket");
    _fromConvMapping.put(converter + "$EditTabStatePacket","com.drarator.aurora.ui.view.persistence.EditTabStatePacket");
    _fromConvMapping.put(converter + "$CmadImportStatePacket","com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket");
    _fromConvMapping.put(converter + "$CmadTaskImportRequest","com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest");
    _fromConvMapping.put(converter + "$PersistentTaskImportRequest","com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest");
    _fromConvMapping.put(converter + "$ControlCodeRequest","com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest");
    // This key contains two '$' separators and must equal the forward value character for
    // character. Because the target keeps the ControlCodeRequest$PosOption nesting on both sides,
    // only the package prefix changes on the way back.
    _fromConvMapping.put(converter + "$ControlCodeRequest$PosOption","com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption");
    _fromConvMapping.put(converter + "$DefaultScheduleDefinition","com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition");
    _fromConvMapping.put(converter + "$BroadcastingScheduleDefinition","com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition");
    _fromConvMapping.put(converter + "$DefaultPlotDefinition","com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition");
    _fromConvMapping.put(converter + "$PropertyMap","com.drarator.aurora.model.PropertyMap");
    _fromConvMapping.put(converter + "$LinkedPropertyMap","com.drarator.aurora.model.LinkedPropertyMap");
    _fromConvMapping.put(converter + "$SplitAuroraTabState","com.drarator.aurora.ui.plugins.SplitAuroraTabState");
    _fromConvMapping.put(converter + "$SplitPlotState","com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState");
    _fromConvMapping.put(converter + "$PlotLegendState","com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState");
    _fromConvMapping.put(converter + "$TabularEditorPreferences","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences");
    _fromConvMapping.put(converter + "$BackloadStatePacket","com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket");
    _fromConvMapping.put(converter + "$PlotSectionConfiguration","com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration");
    _fromConvMapping.put(converter + "$PlotSectionDescriptor","com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor");
    _fromConvMapping.put(converter + "$CombinedSectionDescriptor","com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor");
    _fromConvMapping.put(converter + "$CriteriaSectionDescriptor","com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor");
    // Restores PointEntry under PersistentGuiActivityData, just as the $PolylineEntry entry does
    // for its sibling, so both inner classes return to the same outer class.
    _fromConvMapping.put(converter + "$PointEntry","com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry");
    _fromConvMapping.put(converter + "$Polyline","com.drarator.aurora.ui.logic.element.Polyline");
    _fromConvMapping.put(converter + "$PertConstraintDisplayConfiguration","com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration");
    _fromConvMapping.put(converter + "$BarchartPlotState","com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState");
    _fromConvMapping.put(converter + "$MarkupState","com.drarator.aurora.ui.plugins.plot.logic.MarkupState");
    _fromConvMapping.put(converter + "$ColumnDefinition","com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition");
    _fromConvMapping.put(converter + "$CustomColumnDefinition","com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition");
    _fromConvMapping.put(converter + "$TabularColumnFilter","com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter");
    _fromConvMapping.put(converter + "$MarkupShape","com.drarator.aurora.ui.plugins.plot.markup.MarkupShape");
    _fromConvMapping.put(converter + "$MarkupRectangle","com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle");
    _fromConvMapping.put(converter + "$MarkupLine","com.drarator.aurora.ui.plugins.plot.markup.MarkupLine");
    _fromConvMapping.put(converter + "$MarkupTextBox","com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox");
    // The outer SpatialAxisLogic segment comes back only through this explicit value. The flat key
    // converter + "$SpatialAxisLocation" carries no trace of it.
    _fromConvMapping.put(converter + "$SpatialAxisLocation","com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation");
    _fromConvMapping.put(converter + "$SchedOrderManager","com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager");
    _fromConvMapping.put(converter + "$FilteredSchedStep","com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep");
    _fromConvMapping.put(converter + "$Classification","com.drarator.aurora_medres.ui.logic.classification.Classification");
    _fromConvMapping.put(converter + "$SchedOrderCoordinator","com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator");
    _fromConvMapping.put(converter + "$MedResEditTabStatePacket","com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket");
    _fromConvMapping.put(converter + "$CallSchedAssignmentGroup","com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup");
    _fromConvMapping.put(converter + "$Guideline","com.drarator.aurora_medres.ui.logic.guidelines.Guideline");
    // Removes the "_Serializable" suffix again, so converter + "$GlobalDateFormat_Serializable"
    // returns to the plain GlobalDateFormat name. The suffix exists only in the converter name and
    // nowhere in the application name.
    _fromConvMapping.put(converter + "$GlobalDateFormat_Serializable","com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat");
    // The swapped pair for the final forward entry, mapping the "_Serializable" converter class
    // back to AlternativeParserDateFormat and completing the mirror of initToClassHash.
    _fromConvMapping.put(converter + "$AlternativeParserDateFormat_Serializable","com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat");
}
}
