/*
 * Fills two tables of fully qualified class names for a v26-to-v27 conversion. The forward table
 * maps each application class name to a name nested under FileConverter_v26_v27, and the reverse
 * table maps those nested names back to application class names. Both init methods call the base
 * implementation first, then add their own entries to the inherited tables. Every converter-side
 * string is the shared converter prefix plus "$" and a suffix, so the two tables stay consistent
 * only while each suffix is spelled identically in both methods. The class has no lookup logic of
 * its own.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Apart from the shared ElementProperty target, each reverse entry is the exact inverse of one
 * forward entry. So adding or renaming a class means editing a line in both methods with the same
 * suffix string.
 */
public class Version_v26_v27_NameMap extends NameMap {
	
	/**
	 * Holds the binary name of the converter class, set once when this class is initialised,
	 * before either instance method can run. Appending "$" and a simple name gives the form
	 * Class.getName() reports for a nested class. For example, converter+"$Pair" reads as the
	 * converter's name followed by "$Pair".
	 */
	private static String converter = FileConverter_v26_v27.class.getName();

	/**
	 * Fills the forward table. The key is the application's fully qualified class name and the
	 * value is the converter-side nested name. Keys are plain strings, so a misspelled package
	 * path is not checked against any real class here.
	 */
	@Override
	protected void initToClassHash()
		{
		// Runs first so that whatever the base method adds is in place before the entries below
		// are put in. Removing the call would drop those base entries from this subclass.
		super.initToClassHash();

		// Worked round trip: "com.drarator.aurora.util.Pair" maps to converter+"$Pair". The first
		// reverse entry in initFromClassHash maps that same string back, so the name comes back
		// unchanged.
		_toConvMapping.put("com.drarator.aurora.util.Pair",converter+"$Pair");

		// Element Stuff
		_toConvMapping.put("com.drarator.aurora.model.ElementProperty",converter+"$ElementProperty");
		// Two source classes share one converter class here, ElementProperty and this nested
		// IngrainedElementProperty. The "from" table has only one entry for "$ElementProperty", so
		// both come back as com.drarator.aurora.model.ElementProperty. The round trip is not
		// one-to-one for this pair.
		_toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty",converter+"$ElementProperty");
		// A nested source class keeps only its own simple name on the converter side.
		// GuiModelElementWrapper$AuxDescriptor becomes converter+"$AuxDescriptor", and the outer
		// class name is recovered only through the matching reverse entry.
		_toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor",converter+"$AuxDescriptor");
		_toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier",converter+"$Identifier");
		_toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment",converter+"$ResourceAssignment");
		// FileInfo and ModelInfo come from different packages but, like every entry here, land
		// under the one converter prefix. Only their simple names keep them apart.
		_toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo",converter+"$FileInfo");
		_toConvMapping.put("com.drarator.aurora.database.ModelInfo",converter+"$ModelInfo");

		// The four preference classes share one package, and each maps to a converter name with
		// its own simple name. Their reverse entries must use these same four suffixes.
		_toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences",converter+"$UserPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences",converter+"$SelectedPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences",converter+"$PassivePreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences",converter+"$AnalysisPreferences");
		_toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile",converter+"$RecentFile");

		// GUI Stuff
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData",converter+"$PersistentGuiActivityData");
		// The outer PersistentGuiActivityData is dropped here, as it is for PointEntry further
		// down. Both nested entries depend on their reverse lines to restore the
		// "PersistentGuiActivityData$" part.
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry",converter+"$PolylineEntry");

		// UI Session State
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UISessionState",converter+"$UISessionState");

		// plugin specific 
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState",converter+"$UIPluginState");

		// The plot-state classes below come from several plugin packages. Each still ends up as a
		// single "$"-suffix under the converter, so two states with the same simple name could not
		// both be listed.
		_toConvMapping.put("com.drarator.aurora.ui.view.MainSchedulingTabState",converter+"$MainSchedulingTabState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState",converter+"$SchedulingPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState",converter+"$TemporalPlotState");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState",converter+"$GanttPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState",converter+"$PertPlotState");
		// Source classes from the com.drarator.boeing packages map into the same converter as the
		// aurora ones. Their converter simple names must not clash with any aurora entry, because
		// all targets share one nested namespace.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState",converter+"$BoeingPertPlotState");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData",converter+"$EntityGroupingData");

		// LabelManager and LabelConfiguration share a package and map by simple name. Neither is
		// nested, so its converter name is just the class's own name.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager",converter+"$LabelManager");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration",converter+"$LabelConfiguration");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState",converter+"$SpatialPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage",converter+"$AssignmentPage");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup",converter+"$AssignmentGroup");
		// The deeper component.customgrouping package path is discarded on the converter side.
		// Only "NamedElementGroup" remains, and the reverse entry supplies the full path again.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup",converter+"$NamedElementGroup");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative",converter+"$ElementRepresentative");

		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration",converter+"$ConstraintDisplayConfiguration");
		// The nested SingleConstraintDisplayConfiguration is flattened to its own simple name, not
		// kept under "$ConstraintDisplayConfiguration$". Its converter name is therefore a sibling
		// of its outer class's name, not a child.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration",converter+"$SingleConstraintDisplayConfiguration");

		// The outer BoeingGanttConstraintLayer is dropped, leaving
		// "$GanttConstraintDisplayConfiguration". This suffix differs from the aurora
		// "$ConstraintDisplayConfiguration" and the pert "$PertConstraintDisplayConfiguration", so
		// the three do not collide.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration",converter+"$GanttConstraintDisplayConfiguration");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState",converter+"$HistogramPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup",converter+"$HistogramAssignmentGroup");		

		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState",converter+"$ErgonomicPlotState");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage",converter+"$ErgonomicAssignmentPage");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup",converter+"$ErgonomicAssignmentGroup");

		// Each of the four nested translation functions is flattened to its own simple name. All
		// four reverse entries put them back inside ErgonomicTranslationFunction.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction",converter+"$DailyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction",converter+"$WeeklyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction",converter+"$MonthlyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction",converter+"$YearlyTranslationFunction");

		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction",converter+"$SumFunction");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState",converter+"$TabularEditorState");
		// This same key and value are put again further down in this method. An edit here has to
		// be repeated there, because the later put runs second.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences",converter+"$TabularEditorPreferences");

		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel",converter+"$CriteriaModel");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule",converter+"$CriteriaRule");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform",converter+"$CriteriaTransform");

		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator",converter+"$CriteriaCoordinator");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter",converter+"$QueryFilter");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType",converter+"$QueryRelationType");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CompoundFilter",converter+"$CompoundFilter");
		// This line and the next put the identical key and value, so the second put repeats the
		// first. The flattened "$FilterList" drops the CriteriaCoordinator outer name, which the
		// reverse entry restores.
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",converter+"$FilterList");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",converter+"$FilterList");

		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList",converter+"$SynchedCriteriaRuleList");

		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration",converter+"$GanttConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition",converter+"$StripePosition");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation",converter+"$GanttAxisLocation");

		// These Gantt-specific descriptor suffixes carry a "Gantt" prefix. That keeps them
		// distinct from "$CombinedSectionDescriptor" and "$CriteriaSectionDescriptor" from the
		// sectioned.config package further down.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor",converter+"$GanttCombinedSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor",converter+"$GanttCriteriaSectionDescriptor");
				
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket",converter+"$UIPluginStatePacket");

		_toConvMapping.put("com.drarator.aurora.ui.view.persistence.EditTabStatePacket",converter+"$EditTabStatePacket");

		// The CMAD integration classes come from several subpackages of one boeing integration
		// package. Apart from PosOption, each maps by its simple name.
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket",converter+"$CmadImportStatePacket");
        _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest",converter+"$CmadTaskImportRequest");
        _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest",converter+"$PersistentTaskImportRequest");
        _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest",converter+"$ControlCodeRequest");
        // Unlike the other nested sources, PosOption keeps its outer class on the converter side
        // as "$ControlCodeRequest$PosOption". That gives a name two levels deep under the
        // converter, and the reverse key must carry both segments.
        _toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption",converter+"$ControlCodeRequest$PosOption");
 
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition",converter+"$DefaultScheduleDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition",converter+"$BroadcastingScheduleDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition",converter+"$DefaultPlotDefinition");

		// PropertyMap and LinkedPropertyMap map separately, one-to-one. The ElementProperty
		// entries near the top are the only place where two sources share one target.
		_toConvMapping.put("com.drarator.aurora.model.PropertyMap",converter+"$PropertyMap");
		_toConvMapping.put("com.drarator.aurora.model.LinkedPropertyMap",converter+"$LinkedPropertyMap");

		_toConvMapping.put("com.drarator.aurora.ui.plugins.SplitAuroraTabState",converter+"$SplitAuroraTabState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState",converter+"$SplitPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState",converter+"$PlotLegendState");
		// This repeats the TabularEditorPreferences entry made earlier in this method with the
		// same value. Keep both lines in step when changing either.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences",converter+"$TabularEditorPreferences");
		

		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket",converter+"$BackloadStatePacket");
		
		// The four sectioned.config classes map by simple name. Their suffixes must stay different
		// from the Gantt descriptor suffixes above.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration",converter+"$PlotSectionConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor",converter+"$PlotSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor",converter+"$CombinedSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor",converter+"$CriteriaSectionDescriptor");
		
		// PointEntry is nested in PersistentGuiActivityData, like PolylineEntry, and is flattened
		// the same way. "$Polyline" on the next line is a separate top-level name that does not
		// clash with "$PolylineEntry".
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry",converter+"$PointEntry");
		_toConvMapping.put("com.drarator.aurora.ui.logic.element.Polyline",converter+"$Polyline");

		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration",converter+"$PertConstraintDisplayConfiguration");
		
		
        // The markup entries that follow are four shape classes plus the MarkupState holder. Each
        // maps by simple name, and each needs its own reverse line.
        _toConvMapping.put("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState",converter+"$BarchartPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.MarkupState",converter+"$MarkupState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition",converter+"$ColumnDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition",converter+"$CustomColumnDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter",converter+"$TabularColumnFilter");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape",converter+"$MarkupShape");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle",converter+"$MarkupRectangle");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine",converter+"$MarkupLine");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox",converter+"$MarkupTextBox");
		
		// The nested SpatialAxisLocation loses its SpatialAxisLogic outer class. Its suffix is
		// distinct from "$GanttAxisLocation", so the two axis-location types stay apart.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation",converter+"$SpatialAxisLocation");

		// Scheduling Order
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager",converter+"$SchedOrderManager");
		// Classes from the aurora_medres packages share the same converter namespace as aurora and
		// boeing. The nested FilteredSchedStep is flattened, dropping SchedOrderManager from its
		// converter name.
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep",converter+"$FilteredSchedStep");
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.classification.Classification",converter+"$Classification");

		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator",converter+"$SchedOrderCoordinator");
		// "$MedResEditTabStatePacket" and "$EditTabStatePacket" are different suffixes, so the
		// medres packet and the aurora packet map to separate converter names.
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket",converter+"$MedResEditTabStatePacket");
		
		// med res rotation call
		_toConvMapping.put("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup", converter+"$CallSchedAssignmentGroup");
		
		// guideline
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.guidelines.Guideline", converter+"$Guideline");

		
		// Here the converter suffix is not the source's simple name: "_Serializable" is appended.
		// So GlobalDateFormat maps to converter+"$GlobalDateFormat_Serializable", and the reverse
		// key must include that suffix exactly.
		_toConvMapping.put("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat", converter+"$GlobalDateFormat_Serializable");
		_toConvMapping.put("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat", converter+"$AlternativeParserDateFormat_Serializable");

		} 

	/**
	 * Fills the reverse table. The key is a converter-side name and the value is the application
	 * class name. Each key must be the exact string used as a forward value, or a name produced by
	 * one table will have no counterpart in the other.
	 */
	@Override
	protected void initFromClassHash()
		{
		// Runs first so that whatever the base method adds is already present before the reverse
		// entries below are added.
		super.initFromClassHash();

		_fromConvMapping.put(converter+"$Pair","com.drarator.aurora.util.Pair");

		// Only one reverse entry exists for "$ElementProperty", even though two source names map
		// to it. Restoration therefore always yields com.drarator.aurora.model.ElementProperty.
		_fromConvMapping.put(converter+"$ElementProperty","com.drarator.aurora.model.ElementProperty");
		// Restores the outer GuiModelElementWrapper that the forward entry dropped. A flattened
		// converter name carries no trace of its outer class, so this value is the only source of
		// it.
		_fromConvMapping.put(converter+"$AuxDescriptor","com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor");
		_fromConvMapping.put(converter+"$Identifier","com.drarator.aurora.util.identifiers.Identifier");
		_fromConvMapping.put(converter+"$ResourceAssignment","com.drarator.aurora.model.elements.ResourceAssignment");
		_fromConvMapping.put(converter+"$FileInfo","com.drarator.aurora.filing.filer.FileInfo");
		_fromConvMapping.put(converter+"$ModelInfo","com.drarator.aurora.database.ModelInfo");

		_fromConvMapping.put(converter+"$UserPreferences","com.drarator.aurora.util.preferences.UserPreferences");
		_fromConvMapping.put(converter+"$SelectedPreferences","com.drarator.aurora.util.preferences.SelectedPreferences");
		_fromConvMapping.put(converter+"$PassivePreferences","com.drarator.aurora.util.preferences.PassivePreferences");
		_fromConvMapping.put(converter+"$AnalysisPreferences","com.drarator.aurora.util.preferences.AnalysisPreferences");

		_fromConvMapping.put(converter+"$RecentFile","com.drarator.aurora.ui.logic.RecentFile");
		_fromConvMapping.put(converter+"$PersistentGuiActivityData","com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData");
		// Puts "PersistentGuiActivityData$" back in front of PolylineEntry, undoing the flattening
		// done in initToClassHash.
		_fromConvMapping.put(converter+"$PolylineEntry","com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry");

		// UI Session State
		_fromConvMapping.put(converter+"$UISessionState","com.drarator.aurora.ui.logic.persistence.UISessionState");
		_fromConvMapping.put(converter+"$UIPluginState","com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState");
		
		_fromConvMapping.put(converter+"$MainSchedulingTabState","com.drarator.aurora.ui.view.MainSchedulingTabState");
		_fromConvMapping.put(converter+"$SchedulingPlotState","com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
		_fromConvMapping.put(converter+"$TemporalPlotState","com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");
		
		_fromConvMapping.put(converter+"$GanttPlotState","com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState");
		_fromConvMapping.put(converter+"$PertPlotState","com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
		// These two boeing values come back to the boeing pert package. Without these lines, names
		// under "$BoeingPertPlotState" and "$EntityGroupingData" would have no reverse match.
		_fromConvMapping.put(converter+"$BoeingPertPlotState","com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState");
		_fromConvMapping.put(converter+"$EntityGroupingData","com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData");
		
		_fromConvMapping.put(converter+"$LabelManager","com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");
		_fromConvMapping.put(converter+"$LabelConfiguration","com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");

		_fromConvMapping.put(converter+"$SpatialPlotState","com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
		_fromConvMapping.put(converter+"$AssignmentPage","com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
		_fromConvMapping.put(converter+"$AssignmentGroup","com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
		_fromConvMapping.put(converter+"$NamedElementGroup","com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");
		_fromConvMapping.put(converter+"$ElementRepresentative","com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative");

		_fromConvMapping.put(converter+"$ConstraintDisplayConfiguration","com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration");
		// The flattened "$SingleConstraintDisplayConfiguration" is restored as a nested class of
		// ConstraintDisplayConfiguration. The next line does the same for the Gantt layer's nested
		// class.
		_fromConvMapping.put(converter+"$SingleConstraintDisplayConfiguration","com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration");
		_fromConvMapping.put(converter+"$GanttConstraintDisplayConfiguration","com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration");

		_fromConvMapping.put(converter+"$HistogramPlotState","com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
		_fromConvMapping.put(converter+"$HistogramAssignmentGroup","com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup");		
		
		_fromConvMapping.put(converter+"$ErgonomicPlotState","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState");
		_fromConvMapping.put(converter+"$ErgonomicAssignmentPage","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage");
		_fromConvMapping.put(converter+"$ErgonomicAssignmentGroup","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup");
		
		// All four suffixes map back into ErgonomicTranslationFunction as nested classes,
		// reversing the four forward entries one for one.
		_fromConvMapping.put(converter+"$DailyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
		_fromConvMapping.put(converter+"$WeeklyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
		_fromConvMapping.put(converter+"$MonthlyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
		_fromConvMapping.put(converter+"$YearlyTranslationFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
		
		_fromConvMapping.put(converter+"$SumFunction","com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction");
		
		_fromConvMapping.put(converter+"$TabularEditorState","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
		// This pair is put again further down in this method with the same value. Change both
		// together if the class moves.
		_fromConvMapping.put(converter+"$TabularEditorPreferences","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences");


		_fromConvMapping.put(converter+"$CriteriaModel","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
		_fromConvMapping.put(converter+"$CriteriaRule","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
		_fromConvMapping.put(converter+"$CriteriaTransform","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");

		_fromConvMapping.put(converter+"$CriteriaCoordinator","com.drarator.aurora.ui.view.query.CriteriaCoordinator");
		// Only one FilterList entry is needed here, since the two identical forward lines produce
		// a single converter name.
		_fromConvMapping.put(converter+"$FilterList","com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList");
		_fromConvMapping.put(converter+"$QueryFilter","com.drarator.aurora.ui.view.query.QueryFilter");
		_fromConvMapping.put(converter+"$QueryRelationType","com.drarator.aurora.ui.view.query.QueryRelationType");
		_fromConvMapping.put(converter+"$CompoundFilter","com.drarator.aurora.ui.view.query.CompoundFilter");

		_fromConvMapping.put(converter+"$SynchedCriteriaRuleList","com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList");

		_fromConvMapping.put(converter+"$GanttConfiguration","com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration");
		_fromConvMapping.put(converter+"$StripePosition","com.drarator.aurora.ui.plugins.gantt.logic.StripePosition");
		
		_fromConvMapping.put(converter+"$GanttAxisLocation","com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation");

		_fromConvMapping.put(converter+"$GanttCombinedSectionDescriptor","com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor");
		_fromConvMapping.put(converter+"$GanttCriteriaSectionDescriptor","com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor");

		_fromConvMapping.put(converter+"$UIPluginStatePacket","com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket");
		
		_fromConvMapping.put(converter+"$EditTabStatePacket","com.drarator.aurora.ui.view.persistence.EditTabStatePacket");

		_fromConvMapping.put(converter+"$CmadImportStatePacket","com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket");
        _fromConvMapping.put(converter+"$CmadTaskImportRequest","com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest");
        _fromConvMapping.put(converter+"$PersistentTaskImportRequest","com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest");
        _fromConvMapping.put(converter+"$ControlCodeRequest","com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest");
        // The key has two "$" segments, matching the forward value exactly. A single-segment
        // "$PosOption" would not match it.
        _fromConvMapping.put(converter+"$ControlCodeRequest$PosOption","com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption");
        

		_fromConvMapping.put(converter+"$DefaultScheduleDefinition","com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition");
		_fromConvMapping.put(converter+"$BroadcastingScheduleDefinition","com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition");
		_fromConvMapping.put(converter+"$DefaultPlotDefinition","com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition");

		_fromConvMapping.put(converter+"$PropertyMap","com.drarator.aurora.model.PropertyMap");
		_fromConvMapping.put(converter+"$LinkedPropertyMap","com.drarator.aurora.model.LinkedPropertyMap");

		_fromConvMapping.put(converter+"$SplitAuroraTabState","com.drarator.aurora.ui.plugins.SplitAuroraTabState");
		_fromConvMapping.put(converter+"$SplitPlotState","com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState");
		_fromConvMapping.put(converter+"$PlotLegendState","com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState");
		// Repeats the TabularEditorPreferences reverse entry made earlier in this method. The
		// later put runs second.
		_fromConvMapping.put(converter+"$TabularEditorPreferences","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences");
		

		_fromConvMapping.put(converter+"$BackloadStatePacket","com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket");
		
		_fromConvMapping.put(converter+"$PlotSectionConfiguration","com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration");
		_fromConvMapping.put(converter+"$PlotSectionDescriptor","com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor");
		_fromConvMapping.put(converter+"$CombinedSectionDescriptor","com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor");
		_fromConvMapping.put(converter+"$CriteriaSectionDescriptor","com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor");
		
		// Restores PointEntry inside PersistentGuiActivityData. "$Polyline" on the next line maps
		// to the top-level Polyline in the element package instead.
		_fromConvMapping.put(converter+"$PointEntry","com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry");
		_fromConvMapping.put(converter+"$Polyline","com.drarator.aurora.ui.logic.element.Polyline");

		_fromConvMapping.put(converter+"$PertConstraintDisplayConfiguration","com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration");
		
        _fromConvMapping.put(converter+"$BarchartPlotState","com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState");		
		_fromConvMapping.put(converter+"$MarkupState","com.drarator.aurora.ui.plugins.plot.logic.MarkupState");
		_fromConvMapping.put(converter+"$ColumnDefinition","com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition");
		_fromConvMapping.put(converter+"$CustomColumnDefinition","com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition");
		_fromConvMapping.put(converter+"$TabularColumnFilter","com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter");
		_fromConvMapping.put(converter+"$MarkupShape","com.drarator.aurora.ui.plugins.plot.markup.MarkupShape");
		_fromConvMapping.put(converter+"$MarkupRectangle","com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle");
		_fromConvMapping.put(converter+"$MarkupLine","com.drarator.aurora.ui.plugins.plot.markup.MarkupLine");
		_fromConvMapping.put(converter+"$MarkupTextBox","com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox");

		_fromConvMapping.put(converter+"$SpatialAxisLocation","com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation");

		// Scheduling Order
		_fromConvMapping.put(converter +"$SchedOrderManager", "com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager");
		// Restores FilteredSchedStep as a nested class of SchedOrderManager in the aurora_medres
		// scheduling package.
		_fromConvMapping.put(converter +"$FilteredSchedStep", "com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep");
		_fromConvMapping.put(converter +"$Classification", "com.drarator.aurora_medres.ui.logic.classification.Classification");

		_fromConvMapping.put(converter +"$SchedOrderCoordinator", "com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator");
		_fromConvMapping.put(converter+"$MedResEditTabStatePacket","com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket");
				
		// med res rotation call
		_fromConvMapping.put(converter+"$CallSchedAssignmentGroup", "com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup");
		
		// guideline
		_fromConvMapping.put(converter+"$Guideline", "com.drarator.aurora_medres.ui.logic.guidelines.Guideline");
		
	
		// The "_Serializable" suffix exists only on the converter side. Here
		// converter+"$GlobalDateFormat_Serializable" maps back to the plain GlobalDateFormat name,
		// completing the round trip started in initToClassHash.
		_fromConvMapping.put(converter+"$GlobalDateFormat_Serializable", "com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat");
		_fromConvMapping.put(converter+"$AlternativeParserDateFormat_Serializable", "com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat");

		
		}

}
