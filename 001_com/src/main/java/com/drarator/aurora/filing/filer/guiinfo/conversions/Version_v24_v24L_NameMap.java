/*
 * Builds a two-way table of binary class names used when stored data is converted through
 * FileConverter_v24_v24L. One map sends the name of each class that may appear in stored data to a
 * nested class of that converter, written as the converter's binary name plus "$" and a simple
 * name. The other map sends each converter nested class back to an application class name. Both
 * are filled by the two overridden init hooks, each of which runs the base hook first and then
 * adds its entries to the protected maps inherited from NameMap. The two directions are kept
 * mostly as mirror images by hand, so a new class needs a line in each method.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Declares no fields of its own apart from the converter name; the maps and whatever reads them
 * come from NameMap.
 */
public class Version_v24_v24L_NameMap extends NameMap {
	/**
	 * Computed once, when this class is initialised. Class.getName returns the binary name, so a
	 * member class of the converter is written with "$": converter + "$Pair" names the class Pair
	 * nested inside FileConverter_v24_v24L, the form Class.forName expects. The converter is used
	 * without an import, so it lives in this package; renaming or moving it changes the prefix of
	 * every value in the first map and every key in the second.
	 */
	private static String converter = FileConverter_v24_v24L.class.getName();
	
	/**
	 * Fills the stored-to-converter direction: each key is the full binary name of a class as it
	 * may appear in stored data, and each value is the converter nested class that stands in for
	 * it during conversion.
	 */
	protected void initToClassHash() {
		// Runs the base class's setup first, so the entries inherited from NameMap are already
		// present when the entries below are added.
		super.initToClassHash();

		// Keys for nested application classes, such as the ones further down, use the binary form
		// with "$" between outer and inner class rather than a dot.
		_toConvMapping.put("com.drarator.aurora.util.Pair", converter + "$Pair");
		_toConvMapping.put("com.drarator.aurora.model.ElementProperty", converter + "$ElementProperty");
		// Two stored classes, the plain ElementProperty and the property map's nested
		// IngrainedElementProperty, share the one target $ElementProperty. initFromClassHash sends
		// $ElementProperty back only to the plain class, so data stored under the nested class
		// comes back under the plain name.
		_toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty", converter + "$ElementProperty");
		_toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor", converter + "$AuxDescriptor");
		_toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier", converter + "$Identifier");
		_toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment", converter + "$ResourceAssignment");
		_toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo", converter + "$FileInfo");
		_toConvMapping.put("com.drarator.aurora.database.ModelInfo", converter + "$ModelInfo");
		_toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences", converter + "$UserPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences", converter + "$SelectedPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences", converter + "$PassivePreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences", converter + "$AnalysisPreferences");
		
		_toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile", converter + "$RecentFile");
		
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData", converter + "$PersistentGuiActivityData");
		// The outer class and its nested PolylineEntry get separate targets, and the nested one's
		// target is a direct member of the converter ($PolylineEntry), not a class nested under
		// the $PersistentGuiActivityData target.
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry", converter + "$PolylineEntry");
		// Session, plugin and per-plot state classes each get a flat target named by the simple
		// class name alone, whatever package the stored class came from.
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UISessionState", converter + "$UISessionState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState", converter + "$UIPluginState");
		_toConvMapping.put("com.drarator.aurora.ui.view.MainSchedulingTabState", converter + "$MainSchedulingTabState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState", converter + "$SchedulingPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState", converter + "$TemporalPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState", converter + "$GanttPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState", converter + "$PertPlotState");
		// Keys under com.drarator.boeing are mapped the same way as the aurora ones. The converter
		// side uses only the simple class name, so two stored classes with the same simple name
		// would collide on one target.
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
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration", converter + "$SingleConstraintDisplayConfiguration");
		// This nested class from the second package root gets a flat target named after its inner
		// class only, which keeps it apart from the $ConstraintDisplayConfiguration and
		// $SingleConstraintDisplayConfiguration targets just above.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration", converter + "$GanttConstraintDisplayConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState", converter + "$HistogramPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup", converter + "$HistogramAssignmentGroup");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState", converter + "$ErgonomicPlotState");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage", converter + "$ErgonomicAssignmentPage");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup", converter + "$ErgonomicAssignmentGroup");
		// Each of the four nested translation functions gets its own flat target named after the
		// inner class, so the outer ErgonomicTranslationFunction name does not appear on the
		// converter side.
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction", converter + "$DailyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction", converter + "$WeeklyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction", converter + "$MonthlyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction", converter + "$YearlyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction", converter + "$SumFunction");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState", converter + "$TabularEditorState");
		// The stored TabularEditorConfiguration is sent to $TabularEditorPreferences, the same
		// target the TabularEditorPreferences key uses further down. initFromClassHash has no
		// entry naming TabularEditorConfiguration, so such data comes back under the preferences
		// class name.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration", converter + "$TabularEditorPreferences");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel", converter + "$CriteriaModel");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule", converter + "$CriteriaRule");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform", converter + "$CriteriaTransform");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator", converter + "$CriteriaCoordinator");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter", converter + "$QueryFilter");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType", converter + "$QueryRelationType");
		// FilterList is nested in CriteriaCoordinator but maps to a flat $FilterList target,
		// beside the separate $CriteriaCoordinator target.
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter + "$FilterList");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter + "$FilterList");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList", converter + "$SynchedCriteriaRuleList");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration", converter + "$GanttConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition", converter + "$StripePosition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation", converter + "$GanttAxisLocation");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor", converter + "$GanttSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor", converter + "$CombinedSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor", converter + "$CriteriaSectionDescriptor");
		// State packets from different packages each map to their own target; the target depends
		// only on the simple class name, not on where the packet class lives.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket", converter + "$UIPluginStatePacket");
		_toConvMapping.put("com.drarator.aurora.ui.view.persistence.EditTabStatePacket", converter + "$EditTabStatePacket");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket", converter + "$CmadImportStatePacket");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest", converter + "$CmadTaskImportRequest");
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest", converter + "$ControlCodeRequest");
		// Unlike the other nested classes, PosOption keeps its nesting on the converter side: the
		// target $ControlCodeRequest$PosOption is a class inside the converter's
		// ControlCodeRequest member class, matching the stored layout one level deeper.
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption", converter + "$ControlCodeRequest$PosOption");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition", converter + "$DefaultScheduleDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition", converter + "$BroadcastingScheduleDefinition");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition", converter + "$DefaultPlotDefinition");
		
		// PropertyMap and LinkedPropertyMap get separate targets, and both have reverse entries,
		// so the two map kinds stay distinct after conversion.
		_toConvMapping.put("com.drarator.aurora.model.PropertyMap", converter + "$PropertyMap");
		_toConvMapping.put("com.drarator.aurora.model.LinkedPropertyMap", converter + "$LinkedPropertyMap");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.SplitAuroraTabState", converter + "$SplitAuroraTabState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState", converter + "$SplitPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState", converter + "$PlotLegendState");
		
		// Second key that targets $TabularEditorPreferences (see TabularEditorConfiguration
		// above); after conversion both stored classes are represented by one converter class.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences", converter + "$TabularEditorPreferences");
		
		_toConvMapping.put("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket", converter + "$BackloadStatePacket");
		// PlotType has no matching entry in initFromClassHash, so $PlotType is a name this table
		// maps only in the stored-to-converter direction.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.PlotType", converter + "$PlotType");
		
		// Last entry of this direction; its counterpart is the last line of initFromClassHash.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition", converter + "$ColumnDefinition");
		
	}
	
	/**
	 * Fills the converter-to-application direction: each key is a converter nested class name and
	 * each value the application class name it is turned back into. Each converter name is listed
	 * with a single value here, so a target reached from two stored classes in initToClassHash
	 * leads back to only one of them.
	 */
	protected void initFromClassHash() {
		// As in initToClassHash, the base entries are added before the ones below.
		super.initFromClassHash();
		_fromConvMapping.put(converter + "$Pair", "com.drarator.aurora.util.Pair");
		// Only the plain ElementProperty is named here; no entry leads back to the nested
		// IngrainedElementProperty.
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
		// The flat $PolylineEntry name returns to the nested
		// PersistentGuiActivityData$PolylineEntry, restoring the "$" nesting of the stored class.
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
		_fromConvMapping.put(converter + "$SingleConstraintDisplayConfiguration", "com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration");
		// The flat converter name goes back to the nested class inside BoeingGanttConstraintLayer,
		// undoing the flattening done in initToClassHash.
		_fromConvMapping.put(converter + "$GanttConstraintDisplayConfiguration", "com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration");
		_fromConvMapping.put(converter + "$HistogramPlotState", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
		_fromConvMapping.put(converter + "$HistogramAssignmentGroup", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup");
		_fromConvMapping.put(converter + "$ErgonomicPlotState", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState");
		_fromConvMapping.put(converter + "$ErgonomicAssignmentPage", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage");
		_fromConvMapping.put(converter + "$ErgonomicAssignmentGroup", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup");
		// Each flat translation function target is sent back to its own nested class inside
		// ErgonomicTranslationFunction, one entry per period.
		_fromConvMapping.put(converter + "$DailyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
		_fromConvMapping.put(converter + "$WeeklyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
		_fromConvMapping.put(converter + "$MonthlyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
		_fromConvMapping.put(converter + "$YearlyTranslationFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
		_fromConvMapping.put(converter + "$SumFunction", "com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction");
		_fromConvMapping.put(converter + "$TabularEditorState", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
		// Both tabular editor keys from initToClassHash converge on $TabularEditorPreferences, and
		// this entry resolves that target to TabularEditorPreferences.
		_fromConvMapping.put(converter + "$TabularEditorPreferences", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences");
		_fromConvMapping.put(converter + "$CriteriaModel", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
		_fromConvMapping.put(converter + "$CriteriaRule", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
		_fromConvMapping.put(converter + "$CriteriaTransform", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");
		_fromConvMapping.put(converter + "$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator");
		// The flat $FilterList target returns to the class nested in CriteriaCoordinator.
		_fromConvMapping.put(converter + "$FilterList", "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList");
		_fromConvMapping.put(converter + "$QueryFilter", "com.drarator.aurora.ui.view.query.QueryFilter");
		_fromConvMapping.put(converter + "$QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
		_fromConvMapping.put(converter + "$SynchedCriteriaRuleList", "com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList");
		_fromConvMapping.put(converter + "$GanttConfiguration", "com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration");
		_fromConvMapping.put(converter + "$StripePosition", "com.drarator.aurora.ui.plugins.gantt.logic.StripePosition");
		_fromConvMapping.put(converter + "$GanttAxisLocation", "com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation");
		_fromConvMapping.put(converter + "$GanttSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor");
		_fromConvMapping.put(converter + "$CombinedSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor");
		_fromConvMapping.put(converter + "$CriteriaSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor");
		_fromConvMapping.put(converter + "$UIPluginStatePacket", "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket");
		_fromConvMapping.put(converter + "$EditTabStatePacket", "com.drarator.aurora.ui.view.persistence.EditTabStatePacket");
		_fromConvMapping.put(converter + "$CmadImportStatePacket", "com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket");
		_fromConvMapping.put(converter + "$CmadTaskImportRequest", "com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest");
		_fromConvMapping.put(converter + "$ControlCodeRequest", "com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest");
		// The nested converter name returns to the nested application name, so PosOption keeps its
		// two-level structure in both directions.
		_fromConvMapping.put(converter + "$ControlCodeRequest$PosOption", "com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption");
		
		// The schedule and plot definition targets return to the same plot config package names
		// they were mapped from.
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
		
		// Reverse of the ColumnDefinition key, the last entry of initToClassHash; a class added
		// there needs a matching line here to be mapped back.
		_fromConvMapping.put(converter + "$ColumnDefinition", "com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition");
	}
}
