/*
 * Builds two string tables of class names, for preference, plot-state, query-filter, markup and
 * other classes, around FileConverter_v24_v25. initToClassHash fills the inherited _toConvMapping
 * with application class names as keys and nested classes of FileConverter_v24_v25 as values.
 * initFromClassHash fills _fromConvMapping with the reverse pairs. Both methods run the base
 * NameMap version first and then add their entries. The two tables mostly mirror each other, but
 * several forward keys share one converter class and some reverse targets differ from the forward
 * keys, so a forward-then-reverse lookup can return a different class name.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Extends NameMap and overrides only its two init hooks. The only field declared here is
 * converter, so the table contents live in the two inherited maps.
 */
public class Version_v24_v25_NameMap extends NameMap
{
	/**
	 * Fully qualified name of FileConverter_v24_v25, used as the prefix of every converter-side
	 * name below. Appending "$X" gives the binary name that Class.getName() reports for a nested
	 * class X. Because the name comes from a class literal, the compiler catches a rename or move
	 * of the converter and this prefix follows it. The application-side names are plain string
	 * literals, so the compiler never checks their spelling. Being static, the field is set when
	 * this class is initialized, before any constructor runs, so it is ready even if the init
	 * methods are called during construction.
	 */
	private static String converter = FileConverter_v24_v25.class.getName();
	
	/**
	 * Fills the forward table, from application class name to converter class name. The base
	 * version runs first, so its entries are already in place. Any entry here with the same key as
	 * a base entry is added after it.
	 */
	@Override
	protected void initToClassHash()
	{
		super.initToClassHash();
		
		// Example of a one-to-one entry: the stored ...util.Pair name maps to converter + "$Pair",
		// the nested Pair of FileConverter_v24_v25. The reverse table maps that name back to the
		// same string, so this type keeps its name across a round trip.
		_toConvMapping.put("com.drarator.aurora.util.Pair", converter + "$Pair");
		_toConvMapping.put("com.drarator.aurora.model.ElementProperty", converter + "$ElementProperty");
		// Two stored names resolve to the same $ElementProperty class. The reverse map can keep
		// only one target per key, so line 127 writes it back as
		// com.drarator.aurora.model.ElementProperty, never as this nested IngrainedElementProperty
		// name.
		_toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty", converter + "$ElementProperty");
		// The key keeps the outer class GuiModelElementWrapper in $ form, but the value flattens
		// AuxDescriptor into a direct member of the converter. The other $-nested keys below are
		// flattened the same way, except ControlCodeRequest$PosOption.
		_toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor", converter + "$AuxDescriptor");
		_toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier", converter + "$Identifier");
		_toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment", converter + "$ResourceAssignment");
		_toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo", converter + "$FileInfo");
		_toConvMapping.put("com.drarator.aurora.database.ModelInfo", converter + "$ModelInfo");
		// The four preference classes share one package, and each maps to a converter class with
		// the same simple name.
		_toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences", converter + "$UserPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences", converter + "$SelectedPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences", converter + "$PassivePreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences", converter + "$AnalysisPreferences");
		_toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile", converter + "$RecentFile");
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData", converter + "$PersistentGuiActivityData");
		// Because nested classes are flattened to their simple names, converter simple names must
		// stay unique. Two nested classes with the same simple name under different outer classes
		// would both land on one converter$Name, and the reverse table could restore only one of
		// them.
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry", converter + "$PolylineEntry");
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UISessionState", converter + "$UISessionState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState", converter + "$UIPluginState");
		_toConvMapping.put("com.drarator.aurora.ui.view.MainSchedulingTabState", converter + "$MainSchedulingTabState");
		// Only the simple name of each plot-state key survives on the converter side. The package
		// of each class is restored solely by its reverse entry.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState", converter + "$SchedulingPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState", converter + "$TemporalPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState", converter + "$GanttPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState", converter + "$PertPlotState");
		// Keys from a second top-level package tree share this table. The converter name records
		// nothing about which tree a class came from.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState", converter + "$BoeingPertPlotState");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData", converter + "$EntityGroupingData");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager", converter + "$LabelManager");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration", converter + "$LabelConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState", converter + "$SpatialPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage", converter + "$AssignmentPage");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup", converter + "$AssignmentGroup");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup", converter + "$NamedElementGroup");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative", converter + "$ElementRepresentative");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration", converter + "$ConstraintDisplayConfiguration");
		// SingleConstraintDisplayConfiguration is nested in ConstraintDisplayConfiguration here,
		// yet on the converter side both become siblings directly under FileConverter_v24_v25.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration", converter + "$SingleConstraintDisplayConfiguration");
		// This nested constraint configuration has its own Gantt-prefixed converter name, so it
		// does not collide with the single-constraint entry above once both are flattened.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration", converter + "$GanttConstraintDisplayConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState", converter + "$HistogramPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup", converter + "$HistogramAssignmentGroup");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState", converter + "$ErgonomicPlotState");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage", converter + "$ErgonomicAssignmentPage");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup", converter + "$ErgonomicAssignmentGroup");
		// All four translation functions share one outer class. Their distinct simple names are
		// what keep them apart after flattening.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction", converter + "$DailyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction", converter + "$WeeklyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction", converter + "$MonthlyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction", converter + "$YearlyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction", converter + "$SumFunction");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState", converter + "$TabularEditorState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences", converter + "$TabularEditorPreferences");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel", converter + "$CriteriaModel");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule", converter + "$CriteriaRule");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform", converter + "$CriteriaTransform");
		// CriteriaCoordinator and its nested FilterList map to two separate converter names. The
		// nesting between them does not appear on the converter side.
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator", converter + "$CriteriaCoordinator");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter", converter + "$QueryFilter");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType", converter + "$QueryRelationType");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CompoundFilter", converter + "$CompoundFilter");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter + "$FilterList");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter + "$FilterList");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList", converter + "$SynchedCriteriaRuleList");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration", converter + "$GanttConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition", converter + "$StripePosition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation", converter + "$GanttAxisLocation");
		// This gantt logic GanttSectionDescriptor has no converter class of its own. It shares
		// $PlotSectionDescriptor with the sectioned PlotSectionDescriptor entered further down.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor", converter + "$PlotSectionDescriptor");
		// These two gantt logic descriptors get Gantt-prefixed converter names. That keeps them
		// apart from the sectioned CombinedSectionDescriptor and CriteriaSectionDescriptor, which
		// map to the unprefixed names below.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor", converter + "$GanttCombinedSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor", converter + "$GanttCriteriaSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket", converter + "$UIPluginStatePacket");
		_toConvMapping.put("com.drarator.aurora.ui.view.persistence.EditTabStatePacket", converter + "$EditTabStatePacket");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket", converter + "$CmadImportStatePacket");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest", converter + "$CmadTaskImportRequest");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest", converter + "$PersistentTaskImportRequest");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest", converter + "$ControlCodeRequest");
		// This is the only key whose nesting is kept on the converter side. PosOption sits inside
		// the converter's ControlCodeRequest, which gives the two-level name
		// FileConverter_v24_v25$ControlCodeRequest$PosOption.
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption", converter + "$ControlCodeRequest$PosOption");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition", converter + "$DefaultScheduleDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition", converter + "$BroadcastingScheduleDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition", converter + "$DefaultPlotDefinition");
		_toConvMapping.put("com.drarator.aurora.model.PropertyMap", converter + "$PropertyMap");
		_toConvMapping.put("com.drarator.aurora.model.LinkedPropertyMap", converter + "$LinkedPropertyMap");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.SplitAuroraTabState", converter + "$SplitAuroraTabState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState", converter + "$SplitPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState", converter + "$PlotLegendState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences", converter + "$TabularEditorPreferences");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket", converter + "$BackloadStatePacket");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration", converter + "$PlotSectionConfiguration");
		// This is the second forward entry with the value $PlotSectionDescriptor, after the gantt
		// GanttSectionDescriptor above. The reverse table has one key for that value, and it
		// points at this sectioned.config name.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor", converter + "$PlotSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor", converter + "$CombinedSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor", converter + "$CriteriaSectionDescriptor");
		// PointEntry, like PolylineEntry, is nested in PersistentGuiActivityData. On the converter
		// side it becomes a sibling of the converter's $PersistentGuiActivityData rather than a
		// member of it.
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry", converter + "$PointEntry");
		_toConvMapping.put("com.drarator.aurora.ui.logic.element.Polyline", converter + "$Polyline");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration", converter + "$PertConstraintDisplayConfiguration");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState", converter + "$BarchartPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.MarkupState", converter + "$MarkupState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition", converter + "$ColumnDefinition");
		// The table has one entry per class name, so the base MarkupShape and each concrete shape
		// that may be stored need their own key.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape", converter + "$MarkupShape");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle", converter + "$MarkupRectangle");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine", converter + "$MarkupLine");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox", converter + "$MarkupTextBox");
		// Entries from the scheduling and classification packages follow the same one-to-one
		// pattern. FilteredSchedStep is flattened out of SchedOrderManager.
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager", converter + "$SchedOrderManager");
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep", converter + "$FilteredSchedStep");
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.classification.Classification", converter + "$Classification");
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator", converter + "$SchedOrderCoordinator");
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket", converter + "$MedResEditTabStatePacket");
		_toConvMapping.put("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup", converter + "$CallSchedAssignmentGroup");
		// OrQueryFilter and the nested OrBlockFilter come from different packages and are both
		// entered by simple name. The converter therefore has to define them under those two
		// distinct names.
		_toConvMapping.put("com.drarator.aurora.ui.view.query.OrQueryFilter", converter + "$OrQueryFilter");
		_toConvMapping.put("com.drarator.aurora_medres.ui.view.scheduling.SchedFilterDefinitionDialog$OrBlockFilter", converter + "$OrBlockFilter");
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.guidelines.Guideline", converter + "$Guideline");
		// For the two date-format classes, the converter name adds a _Serializable suffix to the
		// stored simple name, so here the converter name cannot be formed just by taking the
		// simple name. The reverse entries remove the suffix again.
		_toConvMapping.put("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat", converter + "$GlobalDateFormat_Serializable");
		_toConvMapping.put("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat", converter + "$AlternativeParserDateFormat_Serializable");
	}
	
	/**
	 * Fills the reverse table, from converter class name back to an application class name. As
	 * with the forward table, the base version runs first. A converter class added to
	 * initToClassHash needs a matching key here as well, or the reverse table has no name to give
	 * back for it.
	 */
	@Override
	protected void initFromClassHash()
	{
		super.initFromClassHash();
		
		// Example: converter + "$Pair" comes back as ...util.Pair, the same key it came from. For
		// one-to-one entries, a forward then reverse lookup returns the original string.
		_fromConvMapping.put(converter + "$Pair", "com.drarator.aurora.util.Pair");
		_fromConvMapping.put(converter + "$ElementProperty", "com.drarator.aurora.model.ElementProperty");
		// The outer class GuiModelElementWrapper is restored only by this full string. The
		// converter name $AuxDescriptor carries no trace of it.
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
		// Each flattened nested class gets its outer class back here. For example,
		// converter$PolylineEntry becomes PersistentGuiActivityData$PolylineEntry.
		_fromConvMapping.put(converter + "$PolylineEntry", "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry");
		_fromConvMapping.put(converter + "$UISessionState", "com.drarator.aurora.ui.logic.persistence.UISessionState");
		_fromConvMapping.put(converter + "$UIPluginState", "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState");
		_fromConvMapping.put(converter + "$MainSchedulingTabState", "com.drarator.aurora.ui.view.MainSchedulingTabState");
		_fromConvMapping.put(converter + "$SchedulingPlotState", "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
		_fromConvMapping.put(converter + "$TemporalPlotState", "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");
		_fromConvMapping.put(converter + "$GanttPlotState", "com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState");
		_fromConvMapping.put(converter + "$PertPlotState", "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
		_fromConvMapping.put(converter + "$BoeingPertPlotState", "com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState");
		_fromConvMapping.put(converter + "$EntityGroupingData", "com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData");
		_fromConvMapping.put(converter + "$LabelManager", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");
		_fromConvMapping.put(converter + "$LabelConfiguration", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");
		_fromConvMapping.put(converter + "$SpatialPlotState", "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
		_fromConvMapping.put(converter + "$AssignmentPage", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
		_fromConvMapping.put(converter + "$AssignmentGroup", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
		_fromConvMapping.put(converter + "$NamedElementGroup", "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");
		_fromConvMapping.put(converter + "$ElementRepresentative", "com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative");
		_fromConvMapping.put(converter + "$ConstraintDisplayConfiguration", "com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration");
		// The single-constraint and Gantt constraint configurations go back under two different
		// outer classes. That can be told apart only because their converter names differ.
		_fromConvMapping.put(converter + "$SingleConstraintDisplayConfiguration", "com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration");
		_fromConvMapping.put(converter + "$GanttConstraintDisplayConfiguration", "com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration");
		_fromConvMapping.put(converter + "$HistogramPlotState", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
		_fromConvMapping.put(converter + "$HistogramAssignmentGroup", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup");
		_fromConvMapping.put(converter + "$ErgonomicPlotState", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState");
		_fromConvMapping.put(converter + "$ErgonomicAssignmentPage", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage");
		_fromConvMapping.put(converter + "$ErgonomicAssignmentGroup", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup");
		// Each of the four translation functions is put back under the shared
		// ErgonomicTranslationFunction outer class.
		_fromConvMapping.put(converter + "$DailyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
		_fromConvMapping.put(converter + "$WeeklyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
		_fromConvMapping.put(converter + "$MonthlyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
		_fromConvMapping.put(converter + "$YearlyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
		_fromConvMapping.put(converter + "$SumFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction");
		_fromConvMapping.put(converter + "$TabularEditorState", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
		_fromConvMapping.put(converter + "$TabularEditorPreferences", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences");
		_fromConvMapping.put(converter + "$CriteriaModel", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
		_fromConvMapping.put(converter + "$CriteriaRule", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
		_fromConvMapping.put(converter + "$CriteriaTransform", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");
		_fromConvMapping.put(converter + "$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator");
		// FilterList returns to its place inside CriteriaCoordinator, which the flattened
		// converter name alone does not show.
		_fromConvMapping.put(converter + "$FilterList", "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList");
		_fromConvMapping.put(converter + "$QueryFilter", "com.drarator.aurora.ui.view.query.QueryFilter");
		_fromConvMapping.put(converter + "$QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
		_fromConvMapping.put(converter + "$CompoundFilter", "com.drarator.aurora.ui.view.query.CompoundFilter");
		_fromConvMapping.put(converter + "$SynchedCriteriaRuleList", "com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList");
		_fromConvMapping.put(converter + "$GanttConfiguration", "com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration");
		_fromConvMapping.put(converter + "$StripePosition", "com.drarator.aurora.ui.plugins.gantt.logic.StripePosition");
		_fromConvMapping.put(converter + "$GanttAxisLocation", "com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation");
		// Trace: a stored ...gantt.logic.CombinedSectionDescriptor goes forward to
		// converter$GanttCombinedSectionDescriptor and comes back here as
		// ...gantt.config.GanttCombinedSectionDescriptor, so both the package and the simple name
		// change. The criteria descriptor on the next line changes in the same way.
		_fromConvMapping.put(converter + "$GanttCombinedSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor");
		_fromConvMapping.put(converter + "$GanttCriteriaSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor");
		_fromConvMapping.put(converter + "$UIPluginStatePacket", "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket");
		_fromConvMapping.put(converter + "$EditTabStatePacket", "com.drarator.aurora.ui.view.persistence.EditTabStatePacket");
		_fromConvMapping.put(converter + "$CmadImportStatePacket", "com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket");
		_fromConvMapping.put(converter + "$CmadTaskImportRequest", "com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest");
		_fromConvMapping.put(converter + "$PersistentTaskImportRequest", "com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest");
		_fromConvMapping.put(converter + "$ControlCodeRequest", "com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest");
		// Both sides keep the PosOption nesting, so restoring the name only swaps the prefix in
		// front of ControlCodeRequest$PosOption.
		_fromConvMapping.put(converter + "$ControlCodeRequest$PosOption", "com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption");
		_fromConvMapping.put(converter + "$DefaultScheduleDefinition", "com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition");
		_fromConvMapping.put(converter + "$BroadcastingScheduleDefinition", "com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition");
		_fromConvMapping.put(converter + "$DefaultPlotDefinition", "com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition");
		_fromConvMapping.put(converter + "$PropertyMap", "com.drarator.aurora.model.PropertyMap");
		_fromConvMapping.put(converter + "$LinkedPropertyMap", "com.drarator.aurora.model.LinkedPropertyMap");
		_fromConvMapping.put(converter + "$SplitAuroraTabState", "com.drarator.aurora.ui.plugins.SplitAuroraTabState");
		_fromConvMapping.put(converter + "$SplitPlotState", "com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState");
		_fromConvMapping.put(converter + "$PlotLegendState", "com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState");
		_fromConvMapping.put(converter + "$TabularEditorPreferences", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences");
		_fromConvMapping.put(converter + "$BackloadStatePacket", "com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket");
		_fromConvMapping.put(converter + "$PlotSectionConfiguration", "com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration");
		// One key serves two forward entries. A stored gantt logic GanttSectionDescriptor
		// therefore comes back under this sectioned.config PlotSectionDescriptor name, not its
		// own.
		_fromConvMapping.put(converter + "$PlotSectionDescriptor", "com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor");
		_fromConvMapping.put(converter + "$CombinedSectionDescriptor", "com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor");
		_fromConvMapping.put(converter + "$CriteriaSectionDescriptor", "com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor");
		// PointEntry goes back inside PersistentGuiActivityData, like PolylineEntry above.
		_fromConvMapping.put(converter + "$PointEntry", "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry");
		_fromConvMapping.put(converter + "$Polyline", "com.drarator.aurora.ui.logic.element.Polyline");
		_fromConvMapping.put(converter + "$PertConstraintDisplayConfiguration", "com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration");
		_fromConvMapping.put(converter + "$BarchartPlotState", "com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState");
		_fromConvMapping.put(converter + "$MarkupState", "com.drarator.aurora.ui.plugins.plot.logic.MarkupState");
		_fromConvMapping.put(converter + "$ColumnDefinition", "com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition");
		// Each markup shape has its own key, so a shape comes back as the same concrete class it
		// was mapped from.
		_fromConvMapping.put(converter + "$MarkupShape", "com.drarator.aurora.ui.plugins.plot.markup.MarkupShape");
		_fromConvMapping.put(converter + "$MarkupRectangle", "com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle");
		_fromConvMapping.put(converter + "$MarkupLine", "com.drarator.aurora.ui.plugins.plot.markup.MarkupLine");
		_fromConvMapping.put(converter + "$MarkupTextBox", "com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox");
		_fromConvMapping.put(converter + "$SchedOrderManager", "com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager");
		// FilteredSchedStep regains SchedOrderManager as its outer class.
		_fromConvMapping.put(converter + "$FilteredSchedStep", "com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep");
		_fromConvMapping.put(converter + "$Classification", "com.drarator.aurora_medres.ui.logic.classification.Classification");
		_fromConvMapping.put(converter + "$SchedOrderCoordinator", "com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator");
		_fromConvMapping.put(converter + "$MedResEditTabStatePacket", "com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket");
		_fromConvMapping.put(converter + "$CallSchedAssignmentGroup", "com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup");
		_fromConvMapping.put(converter + "$OrQueryFilter", "com.drarator.aurora.ui.view.query.OrQueryFilter");
		// OrBlockFilter regains its outer dialog class, SchedFilterDefinitionDialog.
		_fromConvMapping.put(converter + "$OrBlockFilter", "com.drarator.aurora_medres.ui.view.scheduling.SchedFilterDefinitionDialog$OrBlockFilter");
		_fromConvMapping.put(converter + "$Guideline", "com.drarator.aurora_medres.ui.logic.guidelines.Guideline");
		// The _Serializable suffix exists only on the converter side. For example,
		// converter$GlobalDateFormat_Serializable comes back as ...stringparser.GlobalDateFormat,
		// and the next entry drops the suffix the same way.
		_fromConvMapping.put(converter + "$GlobalDateFormat_Serializable", "com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat");
		_fromConvMapping.put(converter + "$AlternativeParserDateFormat_Serializable", "com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat");
	}


}
