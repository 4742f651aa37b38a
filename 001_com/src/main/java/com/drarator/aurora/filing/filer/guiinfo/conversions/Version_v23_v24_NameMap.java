/*
 * Builds two lookup tables between application class names and names of nested classes of
 * FileConverter_v23_v24, adding to the tables that NameMap already fills. initToClassHash adds
 * entries keyed by a fully qualified application class name, and each value names the converter's
 * matching nested class. initFromClassHash adds the reverse entries, keyed by those converter
 * names and giving back the application class name. Both methods call their base version first and
 * then write into the protected maps _toConvMapping and _fromConvMapping inherited from NameMap.
 * Every converter-side name is built from the one static converter string. Most entries mirror
 * each other, but a few forward keys share one target, so their reverse entry can lead back to
 * only one class.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Adds no fields or methods beyond converter and the two overrides; when the overrides run is
 * decided outside this class.
 */
public class Version_v23_v24_NameMap extends NameMap
{
	/**
	 * Class.getName() gives the binary name of FileConverter_v23_v24, which sits in this same
	 * package and so needs no import. Appending "$Pair" gives that name followed by $Pair, the
	 * form Java uses for a member class Pair declared inside the converter. The field is static
	 * and set once when the class initializes, so both methods build their names from the same
	 * prefix.
	 */
	private static String converter = FileConverter_v23_v24.class.getName() ;

	//--------------------------------------------------------------------------
	//---- toClass hashing
	//--------------------------------------------------------------------------

	@Override
	protected void initToClassHash()
	{
		// The base entries go in before the additions below. A put with a key that is already
		// present replaces the old value in a java.util.Map, so if the base adds the same key, the
		// value put here is the one left.
		super.initToClassHash() ;
		
		//--- simple types
		_toConvMapping.put( "com.drarator.aurora.util.Pair", converter + "$Pair" ) ;
		_toConvMapping.put( "com.drarator.aurora.model.ElementProperty", converter + "$ElementProperty" ) ;
		// Both the plain property class and this nested IngrainedElementProperty map to the same
		// $ElementProperty target, so the two source types look the same on the converter side.
		// The reverse table maps $ElementProperty back only to ElementProperty.
		_toConvMapping.put( "com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty", converter + "$ElementProperty" ) ;
		// The key keeps Java's $ between the outer and nested class
		// (GuiModelElementWrapper$AuxDescriptor), but the value drops the outer class. The value
		// is just converter + "$AuxDescriptor", one level under the converter.
		_toConvMapping.put( "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor", converter + "$AuxDescriptor" ) ;
		_toConvMapping.put( "com.drarator.aurora.util.identifiers.Identifier", converter + "$Identifier" ) ;
		_toConvMapping.put( "com.drarator.aurora.model.elements.ResourceAssignment", converter + "$ResourceAssignment" ) ;
		_toConvMapping.put( "com.drarator.aurora.filing.filer.FileInfo", converter + "$FileInfo" ) ;
		_toConvMapping.put( "com.drarator.aurora.database.ModelInfo", converter + "$ModelInfo" ) ;
		
		//--- Preferences State Snapshots
		_toConvMapping.put( "com.drarator.aurora.util.preferences.UserPreferences", converter + "$UserPreferences" ) ; 
		// Each preference snapshot class gets a target with the same simple name. For example,
		// SelectedPreferences maps to converter + "$SelectedPreferences".
		_toConvMapping.put( "com.drarator.aurora.util.preferences.SelectedPreferences", converter + "$SelectedPreferences" ) ; 
		_toConvMapping.put( "com.drarator.aurora.util.preferences.PassivePreferences", converter + "$PassivePreferences" ) ; 
		_toConvMapping.put( "com.drarator.aurora.util.preferences.AnalysisPreferences", converter + "$AnalysisPreferences" ) ; 

		//--- Persistent GUI state
		_toConvMapping.put( "com.drarator.aurora.ui.logic.RecentFile", converter + "$RecentFile" );
		_toConvMapping.put( "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData", converter + "$PersistentGuiActivityData" );
		// PolylineEntry is nested inside PersistentGuiActivityData in the key but sits directly
		// under the converter in the value, the same flattening used for AuxDescriptor.
		_toConvMapping.put( "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry", converter + "$PolylineEntry" );

		//--- SessionState classes
		_toConvMapping.put( "com.drarator.aurora.ui.logic.persistence.UISessionState",								converter + "$UISessionState" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState",					converter + "$UIPluginState" ) ;

		// Targets drop the package, so each target name has to stand for one source class. Two
		// keys from different packages with the same simple name would land on one converter
		// class.
		_toConvMapping.put( "com.drarator.aurora.ui.view.MainSchedulingTabState",									converter + "$MainSchedulingTabState" ) ;

		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState",						converter + "$SchedulingPlotState" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState",							converter + "$TemporalPlotState" ) ;

		_toConvMapping.put( "com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState",							converter + "$GanttPlotState" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState",									converter + "$PertPlotState" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState",						converter + "$BoeingPertPlotState" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData",							converter + "$EntityGroupingData" ) ;

		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager",					converter + "$LabelManager" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration",				converter + "$LabelConfiguration" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState",						converter + "$SpatialPlotState" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage",							converter + "$AssignmentPage" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup",							converter + "$AssignmentGroup" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup",	converter + "$NamedElementGroup" ) ;

		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative",			converter + "$ElementRepresentative" ) ;

		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration",										converter + "$ConstraintDisplayConfiguration" ) ;
		// In the key, SingleConstraintDisplayConfiguration is nested in
		// ConstraintDisplayConfiguration. Its target is instead a sibling of the
		// $ConstraintDisplayConfiguration target, not nested under it.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration",	converter + "$SingleConstraintDisplayConfiguration" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration",		converter + "$GanttConstraintDisplayConfiguration" ) ;
		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState", 								converter + "$HistogramPlotState" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup",							converter + "$HistogramAssignmentGroup" ) ;
		
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState", 								converter + "$ErgonomicPlotState" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage", 							converter + "$ErgonomicAssignmentPage" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup",							converter + "$ErgonomicAssignmentGroup" ) ;
		// The four calendar translation functions are nested classes of one outer type, and each
		// gets its own flat target. This method adds no entry for the outer
		// ErgonomicTranslationFunction itself.
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction",	converter + "$DailyTranslationFunction" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction",	converter + "$WeeklyTranslationFunction" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction",	converter + "$MonthlyTranslationFunction" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction",	converter + "$YearlyTranslationFunction" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction",										converter + "$SumFunction" ) ;
		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState",									converter + "$TabularEditorState" ) ;
		// Together with the TabularEditorPreferences entry further down, two keys share the
		// $TabularEditorPreferences target. The reverse table maps that target only to
		// TabularEditorPreferences, so a configuration entry turned into the converter form comes
		// back as the preferences class.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration",							converter + "$TabularEditorPreferences" ) ; // configuration is read through the preferences stand-in
		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel",										converter + "$CriteriaModel" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule",										converter + "$CriteriaRule" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform",									converter + "$CriteriaTransform" ) ;
		
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.CriteriaCoordinator",											converter + "$CriteriaCoordinator" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.QueryFilter",													converter + "$QueryFilter" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.QueryRelationType",												converter + "$QueryRelationType" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",								converter + "$FilterList" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList",								converter + "$FilterList" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList",								converter + "$SynchedCriteriaRuleList" ) ;
		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration",									converter + "$GanttConfiguration" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.gantt.logic.StripePosition",										converter + "$StripePosition" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation",										converter + "$GanttAxisLocation" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor",								converter + "$GanttSectionDescriptor" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor",								converter + "$CombinedSectionDescriptor" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor",								converter + "$CriteriaSectionDescriptor" );

		//--- SessionStateProtocol classes
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket",			converter + "$UIPluginStatePacket" ) ;
		// Packet classes from different integration packages all land directly under the
		// converter, so only their simple names keep the targets apart.
		_toConvMapping.put( "com.drarator.aurora.ui.view.persistence.EditTabStatePacket",							converter + "$EditTabStatePacket" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket",			converter + "$CmadImportStatePacket" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest",					converter + "$CmadTaskImportRequest" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest",	converter + "$PersistentTaskImportRequest" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest",				converter + "$ControlCodeRequest" ) ;
		// Unlike the other nested keys, this target keeps the nesting. The value converter +
		// "$ControlCodeRequest$PosOption" names a PosOption class inside the converter's
		// ControlCodeRequest, not a direct member of the converter.
		_toConvMapping.put( "com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption",		converter + "$ControlCodeRequest$PosOption" ) ;
		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition",				converter + "$DefaultScheduleDefinition" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition",			converter + "$BroadcastingScheduleDefinition" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition",					converter + "$DefaultPlotDefinition" ) ;
		// Lookups match the exact class name string, so each map subtype needs its own key; a
		// LinkedPropertyMap name would not match the PropertyMap entry.
		_toConvMapping.put( "com.drarator.aurora.model.PropertyMap",												converter + "$PropertyMap" ) ;
		_toConvMapping.put( "com.drarator.aurora.model.LinkedPropertyMap",											converter + "$LinkedPropertyMap" ) ;
		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.SplitAuroraTabState",								converter + "$SplitAuroraTabState" ) ;
		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState",							converter + "$SplitPlotState" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState",  						converter + "$PlotLegendState" ) ;
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences",			converter + "$TabularEditorPreferences" ) ;
		_toConvMapping.put( "com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket",			converter + "$BackloadStatePacket" ) ;
		
		//--- reference elements
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.config.PlotType",								converter + "$PlotType" ) ;
		// The reference elements go into the same table as every other entry; the heading groups
		// them without changing how they are looked up.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition",					converter + "$ColumnDefinition" ) ;
		
	}
	
	//--------------------------------------------------------------------------
	//---- fromClass hashing
	//--------------------------------------------------------------------------

	@Override
	protected void initFromClassHash()
	{
		// Same order as the forward override: the base reverse entries first, then these. For a
		// key both add, the value put here is the one kept.
		super.initFromClassHash() ;
		
		// Each reverse entry takes a converter name as its key and gives back the full application
		// class name. For instance, converter + "$Pair" leads back to the Pair class in the util
		// package, undoing the matching forward entry.
		_fromConvMapping.put( converter + "$Pair", "com.drarator.aurora.util.Pair" ) ;
		// $ElementProperty comes from two forward keys but can hold only one value here, so it
		// resolves to ElementProperty. Nothing in this method leads back to
		// IngrainedElementProperty.
		_fromConvMapping.put( converter + "$ElementProperty", "com.drarator.aurora.model.ElementProperty" ) ;
		// The value restores the $ between the outer and nested class,
		// GuiModelElementWrapper$AuxDescriptor, that the flat converter key left out.
		_fromConvMapping.put( converter + "$AuxDescriptor", "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor" ) ;
		_fromConvMapping.put( converter + "$Identifier", "com.drarator.aurora.util.identifiers.Identifier" ) ;
		_fromConvMapping.put( converter + "$ResourceAssignment", "com.drarator.aurora.model.elements.ResourceAssignment" ) ;
		_fromConvMapping.put( converter + "$FileInfo", "com.drarator.aurora.filing.filer.FileInfo" ) ;
		_fromConvMapping.put( converter + "$ModelInfo", "com.drarator.aurora.database.ModelInfo" ) ;
		
		//--- Preferences State Snapshots
		_fromConvMapping.put( converter + "$UserPreferences", "com.drarator.aurora.util.preferences.UserPreferences" ) ; 
		_fromConvMapping.put( converter + "$SelectedPreferences", "com.drarator.aurora.util.preferences.SelectedPreferences" ) ; 
		_fromConvMapping.put( converter + "$PassivePreferences", "com.drarator.aurora.util.preferences.PassivePreferences" ) ; 
		_fromConvMapping.put( converter + "$AnalysisPreferences", "com.drarator.aurora.util.preferences.AnalysisPreferences" ) ; 
		
		_fromConvMapping.put( converter + "$RecentFile", "com.drarator.aurora.ui.logic.RecentFile" );
		_fromConvMapping.put( converter + "$PersistentGuiActivityData", "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData" );
		_fromConvMapping.put( converter + "$PolylineEntry", "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry" );

		//--- SessionState classes
		_fromConvMapping.put( converter + "$UISessionState",								"com.drarator.aurora.ui.logic.persistence.UISessionState" );
		_fromConvMapping.put( converter + "$UIPluginState",									"com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState" ) ;
		
		_fromConvMapping.put( converter + "$MainSchedulingTabState",						"com.drarator.aurora.ui.view.MainSchedulingTabState" ) ;
		
		_fromConvMapping.put( converter + "$SchedulingPlotState",							"com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState" ) ;
		_fromConvMapping.put( converter + "$TemporalPlotState",								"com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState" ) ;
		
		_fromConvMapping.put( converter + "$GanttPlotState",								"com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState" ) ;
		_fromConvMapping.put( converter + "$PertPlotState",									"com.drarator.aurora.ui.plugins.pert.logic.PertPlotState" ) ;
		_fromConvMapping.put( converter + "$BoeingPertPlotState",							"com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState" ) ;
		_fromConvMapping.put( converter + "$EntityGroupingData",							"com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData" ) ;
		
		_fromConvMapping.put( converter + "$LabelManager",									"com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager" ) ;
		_fromConvMapping.put( converter + "$LabelConfiguration",							"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration" ) ;
		_fromConvMapping.put( converter + "$SpatialPlotState",								"com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState" ) ;
		_fromConvMapping.put( converter + "$AssignmentPage",								"com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage" ) ;
		_fromConvMapping.put( converter + "$AssignmentGroup",								"com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup" ) ;
		_fromConvMapping.put( converter + "$NamedElementGroup",								"com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup" ) ;
		
		_fromConvMapping.put( converter + "$ElementRepresentative",							"com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative" ) ;
		
		_fromConvMapping.put( converter + "$ConstraintDisplayConfiguration",				"com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration" ) ;
		// The flat $SingleConstraintDisplayConfiguration key maps back to its nested place inside
		// ConstraintDisplayConfiguration.
		_fromConvMapping.put( converter + "$SingleConstraintDisplayConfiguration",			"com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration" ) ;
		_fromConvMapping.put( converter + "$GanttConstraintDisplayConfiguration",			"com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration" ) ;
		
		_fromConvMapping.put( converter + "$HistogramPlotState",							"com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState" ) ;
		_fromConvMapping.put( converter + "$HistogramAssignmentGroup",						"com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup" ) ;
		
		_fromConvMapping.put( converter + "$ErgonomicPlotState",							"com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState" ) ;
		_fromConvMapping.put( converter + "$ErgonomicAssignmentPage",						"com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage" ) ;
		_fromConvMapping.put( converter + "$ErgonomicAssignmentGroup",						"com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup" ) ;
		// Each of the four period functions maps back to its place nested inside
		// ErgonomicTranslationFunction.
		_fromConvMapping.put( converter + "$DailyTranslationFunction",						"com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction" ) ;
		_fromConvMapping.put( converter + "$WeeklyTranslationFunction",						"com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction" ) ;
		_fromConvMapping.put( converter + "$MonthlyTranslationFunction",					"com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction" ) ;
		_fromConvMapping.put( converter + "$YearlyTranslationFunction",						"com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction" ) ;
		_fromConvMapping.put( converter + "$SumFunction",									"com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction" ) ;
		
		_fromConvMapping.put( converter + "$TabularEditorState",							"com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState" ) ;
		// Only one value can sit under $TabularEditorPreferences, and here it is the preferences
		// class. The forward configuration key therefore has no separate way back through this
		// map.
		_fromConvMapping.put( converter + "$TabularEditorPreferences",						"com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences" ) ;
		
		_fromConvMapping.put( converter + "$CriteriaModel",									"com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel" ) ;
		_fromConvMapping.put( converter + "$CriteriaRule",									"com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule" ) ;
		_fromConvMapping.put( converter + "$CriteriaTransform",								"com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform" ) ;
		
		_fromConvMapping.put( converter + "$CriteriaCoordinator",							"com.drarator.aurora.ui.view.query.CriteriaCoordinator" ) ;
		// This group is put in a different order from the forward table. Every key is distinct, so
		// the order of the puts does not change the resulting map.
		_fromConvMapping.put( converter + "$FilterList",									"com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList" ) ;
		_fromConvMapping.put( converter + "$QueryFilter",									"com.drarator.aurora.ui.view.query.QueryFilter" ) ;
		_fromConvMapping.put( converter + "$QueryRelationType",								"com.drarator.aurora.ui.view.query.QueryRelationType" ) ;
		_fromConvMapping.put( converter + "$SynchedCriteriaRuleList",						"com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList" ) ;
		
		_fromConvMapping.put( converter + "$GanttConfiguration",							"com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration" ) ;
		_fromConvMapping.put( converter + "$StripePosition",								"com.drarator.aurora.ui.plugins.gantt.logic.StripePosition" ) ;
		_fromConvMapping.put( converter + "$GanttAxisLocation",								"com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation" ) ;
		_fromConvMapping.put( converter + "$GanttSectionDescriptor",						"com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor" );
		_fromConvMapping.put( converter + "$CombinedSectionDescriptor",						"com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor" );
		_fromConvMapping.put( converter + "$CriteriaSectionDescriptor",						"com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor" );
		
		//--- SessionStateProtocol classes
		_fromConvMapping.put( converter + "$UIPluginStatePacket",							"com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket" ) ;
		_fromConvMapping.put( converter + "$EditTabStatePacket",							"com.drarator.aurora.ui.view.persistence.EditTabStatePacket" ) ;
		_fromConvMapping.put( converter + "$CmadImportStatePacket",							"com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket" ) ;
		_fromConvMapping.put( converter + "$CmadTaskImportRequest",							"com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest" ) ;
		_fromConvMapping.put( converter + "$PersistentTaskImportRequest",					"com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest" ) ;
		_fromConvMapping.put( converter + "$ControlCodeRequest",							"com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest" ) ;
		// The key is the two-level nested name, matching the forward value exactly. It maps back
		// to PosOption nested in ControlCodeRequest.
		_fromConvMapping.put( converter + "$ControlCodeRequest$PosOption",					"com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption" ) ;
		
		_fromConvMapping.put( converter + "$DefaultScheduleDefinition",						"com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition" ) ;
		_fromConvMapping.put( converter + "$BroadcastingScheduleDefinition",				"com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition" ) ;
		_fromConvMapping.put( converter + "$DefaultPlotDefinition",							"com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition" ) ;
		_fromConvMapping.put( converter + "$PropertyMap", 									"com.drarator.aurora.model.PropertyMap" ) ;
		_fromConvMapping.put( converter + "$LinkedPropertyMap", 							"com.drarator.aurora.model.LinkedPropertyMap" ) ;
		
		_fromConvMapping.put( converter + "$SplitAuroraTabState",							"com.drarator.aurora.ui.plugins.SplitAuroraTabState" ) ;
		
		_fromConvMapping.put( converter + "$SplitPlotState",								"com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState" ) ;
		_fromConvMapping.put( converter + "$PlotLegendState",								"com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState" ) ;
		_fromConvMapping.put( converter + "$TabularEditorPreferences",						"com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences" ) ;
		_fromConvMapping.put( converter + "$BackloadStatePacket",							"com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket" ) ;
		
		//--- reference elements
		_fromConvMapping.put( converter + "$ColumnDefinition",								"com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition" ) ;
	}

}
