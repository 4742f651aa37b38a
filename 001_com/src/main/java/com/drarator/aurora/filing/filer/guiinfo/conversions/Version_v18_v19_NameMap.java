/*
 * Fills the two class-name tables used when converting saved GUI data between v18 and v19, on top
 * of whatever entries NameMap adds itself. initToClassHash maps application class names to nested
 * classes of FileConverter_v18_v19, and initFromClassHash maps those nested classes back to
 * application class names. Each override calls its super method before adding its own entries, and
 * both build every converter-side name from the shared static prefix. Several old names fold onto
 * one converter class, the reverse of one entry names a different package, and one entry skips the
 * converter entirely and renames a class directly.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Declares no instance state of its own: every entry goes into _toConvMapping and
 * _fromConvMapping, which come from NameMap.
 */
public class Version_v18_v19_NameMap extends NameMap
{
   /**
    * Class.getName() returns the binary name of FileConverter_v18_v19, so appending "$X" gives the
    * binary-name form of a class X nested inside it, the form Class.forName uses for nested types.
    * The value is computed once when this class is loaded, and both methods below build every
    * converter-side name from it.
    */
   private static String converter = FileConverter_v18_v19.class.getName();

   /**
    * Maps old application class names to converter classes. Except for one direct rename near the
    * end of the method, each value is a nested class of FileConverter_v18_v19 named by the key's
    * simple name.
    */
   @Override
   protected void initToClassHash()
   {
      // The base entries go in first, so the puts below are added after them and are not
      // overwritten by the superclass call.
      super.initToClassHash();

      // Worked example: the key com.drarator.aurora.util.Pair maps to
      // com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v18_v19$Pair. The
      // package comes from FileConverter_v18_v19, which is used here unqualified and without an
      // import.
      _toConvMapping.put("com.drarator.aurora.util.Pair", converter + "$Pair");
      _toConvMapping.put("com.drarator.aurora.model.ElementProperty", converter + "$ElementProperty");
      // Two old classes share one converter class, so both are read the same way. The reverse map
      // has a single entry for $ElementProperty, so both are written back as
      // com.drarator.aurora.model.ElementProperty.
      _toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty", converter + "$ElementProperty");
      // Nested source classes are keyed by their binary name with $, here
      // GuiModelElementWrapper$AuxDescriptor. The converter side flattens this to the single level
      // $AuxDescriptor.
      _toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor", converter + "$AuxDescriptor");
      _toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier", converter + "$Identifier");
      _toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment", converter + "$ResourceAssignment");
      _toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo", converter + "$FileInfo");
      _toConvMapping.put("com.drarator.aurora.database.ModelInfo", converter + "$ModelInfo");
      // Each of the four preference classes gets its own converter class. initFromClassHash maps
      // each one back to the identical name.
      _toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences", converter + "$UserPreferences");
      _toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences", converter + "$SelectedPreferences");
      _toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences", converter + "$PassivePreferences");
      _toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences", converter + "$AnalysisPreferences");

      _toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile", converter + "$RecentFile");
      _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData", converter + "$PersistentGuiActivityData");
      // UIState and UISessionState both map to $UISessionState. The reverse table has one entry
      // for that name, so data stored under either old name comes back as
      // com.drarator.aurora.ui.logic.persistence.UISessionState.
      _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UIState", converter + "$UISessionState");
      _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UISessionState", converter + "$UISessionState");

      // PlotState and UIPluginState, both in ui.plugins.plot.logic, fold onto one converter class,
      // $UIPluginState. initFromClassHash maps that class back to a name in a different package.
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.PlotState", converter + "$UIPluginState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.UIPluginState", converter + "$UIPluginState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState", converter + "$SchedulingPlotState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState", converter + "$TemporalPlotState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState", converter + "$GanttPlotState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState", converter + "$PertPlotState");
      // Because converter names use only the simple name, two source classes with the same simple
      // name would share one converter class. Any class added to this table needs a simple name
      // not already used here, unless that sharing is wanted.
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager", converter + "$LabelManager");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration", converter + "$LabelConfiguration");

      _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState", converter + "$SpatialPlotState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage", converter + "$AssignmentPage");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup", converter + "$AssignmentGroup");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup", converter + "$NamedElementGroup");
   
      _toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState", converter + "$HistogramPlotState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup", converter + "$HistogramAssignmentGroup");

      // Classes under com.drarator.boeing are mapped in the same way as those under
      // com.drarator.aurora. They land in the same converter class and are distinguished only by
      // simple name.
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState", converter + "$ErgonomicPlotState");
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage", converter + "$ErgonomicAssignmentPage");
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup", converter + "$ErgonomicAssignmentGroup");

      _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState", converter + "$TabularEditorState");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration", converter + "$TabularEditorConfiguration");

      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel", converter + "$CriteriaModel");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule", converter + "$CriteriaRule");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform", converter + "$CriteriaTransform");

      // The query types are keyed by top-level name, except FilterList, which is keyed by its
      // nested binary name CriteriaCoordinator$FilterList.
      _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator", converter + "$CriteriaCoordinator");
      _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter", converter + "$QueryFilter");
      _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType", converter + "$QueryRelationType");
      _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter + "$FilterList");
      _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter + "$FilterList");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList", converter + "$SynchedCriteriaRuleList");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration", converter + "$GanttConfiguration");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition", converter + "$StripePosition");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation", converter + "$GanttAxisLocation");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor", converter + "$GanttSectionDescriptor");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor", converter + "$CombinedSectionDescriptor");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor", converter + "$CriteriaSectionDescriptor");
      
      // The state-packet classes come from three different packages but are all flattened onto
      // converter names.
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket", converter + "$UIPluginStatePacket");
      
      _toConvMapping.put("com.drarator.aurora.ui.view.persistence.EditTabStatePacket", converter + "$EditTabStatePacket");
      _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.persistence.CmadImportStatePacket", converter + "$CmadImportStatePacket");

      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition", converter + "$DefaultScheduleDefinition");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition", converter + "$BroadcastingScheduleDefinition");
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition", converter + "$DefaultPlotDefinition");

      // PropertyMap and LinkedPropertyMap each get their own converter class rather than sharing
      // one, so each keeps its own name when mapped back.
      _toConvMapping.put("com.drarator.aurora.model.PropertyMap", converter + "$PropertyMap");
      _toConvMapping.put("com.drarator.aurora.model.LinkedPropertyMap", converter + "$LinkedPropertyMap");

      // The four translation functions are nested in ErgonomicTranslationFunction. For example,
      // ErgonomicTranslationFunction$DailyTranslationFunction maps to converter +
      // "$DailyTranslationFunction", which drops the outer level.
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction", converter + "$DailyTranslationFunction");
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction", converter + "$WeeklyTranslationFunction");
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction", converter + "$MonthlyTranslationFunction");
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction", converter + "$YearlyTranslationFunction");
      _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction", converter + "$SumFunction");

      _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest", converter + "$CmadTaskImportRequest");
      _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest", converter + "$ControlCodeRequest");
      // Unlike the other nested keys, PosOption keeps its nesting on the converter side:
      // $ControlCodeRequest$PosOption is the binary name of a class nested inside the converter's
      // ControlCodeRequest.
      _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption", converter + "$ControlCodeRequest$PosOption");
      
      // This value is not a converter name. The old com.drarator.boeing.gui.plots.pert class name
      // is replaced directly by the class with the same simple name under
      // com.drarator.boeing.ui.plugins.pert. initFromClassHash has no entry for it.
      _toConvMapping.put("com.drarator.boeing.gui.plots.pert.component.BoeingPertPlotPlugin", "com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPlugin");
      
      // A class added here with a converter value also needs a matching entry in
      // initFromClassHash. Without it, the converter name has no application class name to map
      // back to.
      _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.PlotType", converter + "$PlotType");
   }


   /**
    * Maps converter classes back to application class names. Every converter value produced by
    * initToClassHash has exactly one key here, and no key appears twice.
    */
   @Override
   protected void initFromClassHash()
   {
      // As in initToClassHash, the superclass entries are added first and the entries below follow
      // them.
      super.initFromClassHash();

      _fromConvMapping.put(converter + "$Pair", "com.drarator.aurora.util.Pair");
      _fromConvMapping.put(converter + "$ElementProperty", "com.drarator.aurora.model.ElementProperty");
      _fromConvMapping.put(converter + "$AuxDescriptor", "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor");
      // For most types this table is the exact inverse of initToClassHash, so the name that comes
      // back equals the name that went in.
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
      // This is the single target for both session-state names listed in initToClassHash, UIState
      // and UISessionState.
      _fromConvMapping.put(converter + "$UISessionState", "com.drarator.aurora.ui.logic.persistence.UISessionState");

      // The target is in the plot.logic.persistence package, while both keys that lead here in
      // initToClassHash are in plot.logic. As a result, data read under plot.logic.PlotState or
      // plot.logic.UIPluginState comes back as plot.logic.persistence.UIPluginState.
      _fromConvMapping.put(converter + "$UIPluginState", "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState");
      _fromConvMapping.put(converter + "$SchedulingPlotState", "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
      _fromConvMapping.put(converter + "$TemporalPlotState", "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");
      _fromConvMapping.put(converter + "$GanttPlotState", "com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState");
      _fromConvMapping.put(converter + "$PertPlotState", "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
      _fromConvMapping.put(converter + "$LabelManager", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");
      _fromConvMapping.put(converter + "$LabelConfiguration", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");

      _fromConvMapping.put(converter + "$SpatialPlotState", "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
      _fromConvMapping.put(converter + "$AssignmentPage", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
      _fromConvMapping.put(converter + "$AssignmentGroup", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
      // NamedElementGroup returns to its own customgrouping package, not to the spatial.logic
      // package of the entries above it.
      _fromConvMapping.put(converter + "$NamedElementGroup", "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");

      _fromConvMapping.put(converter + "$HistogramPlotState", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
      _fromConvMapping.put(converter + "$HistogramAssignmentGroup", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup");

      _fromConvMapping.put(converter + "$ErgonomicPlotState", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState");
      _fromConvMapping.put(converter + "$ErgonomicAssignmentPage", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage");
      // The ergonomic classes return to com.drarator.boeing package names, mirroring their keys in
      // initToClassHash.
      _fromConvMapping.put(converter + "$ErgonomicAssignmentGroup", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup");

      _fromConvMapping.put(converter + "$TabularEditorState", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
      _fromConvMapping.put(converter + "$TabularEditorConfiguration", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration");

      _fromConvMapping.put(converter + "$CriteriaModel", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
      _fromConvMapping.put(converter + "$CriteriaRule", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
      _fromConvMapping.put(converter + "$CriteriaTransform", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");

      _fromConvMapping.put(converter + "$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator");
      // This entry restores the nesting that initToClassHash flattened: $FilterList maps back to
      // the binary name CriteriaCoordinator$FilterList.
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
   
      // The plot packet returns to plot.logic.persistence, the same package as the UIPluginState
      // target above.
      _fromConvMapping.put(converter + "$UIPluginStatePacket", "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket");
      
      _fromConvMapping.put(converter + "$EditTabStatePacket", "com.drarator.aurora.ui.view.persistence.EditTabStatePacket");
      _fromConvMapping.put(converter + "$CmadImportStatePacket", "com.drarator.boeing.gui.integrations.cmad.persistence.CmadImportStatePacket");
      
      _fromConvMapping.put(converter + "$DefaultScheduleDefinition", "com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition");
      _fromConvMapping.put(converter + "$BroadcastingScheduleDefinition", "com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition");
      _fromConvMapping.put(converter + "$DefaultPlotDefinition", "com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition");

      _fromConvMapping.put(converter + "$PropertyMap", "com.drarator.aurora.model.PropertyMap");
      _fromConvMapping.put(converter + "$LinkedPropertyMap", "com.drarator.aurora.model.LinkedPropertyMap");

      // Each flattened translation-function name gets its outer ErgonomicTranslationFunction$
      // prefix back, for example $WeeklyTranslationFunction becomes
      // ErgonomicTranslationFunction$WeeklyTranslationFunction.
      _fromConvMapping.put(converter + "$DailyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
      _fromConvMapping.put(converter + "$WeeklyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
      _fromConvMapping.put(converter + "$MonthlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
      _fromConvMapping.put(converter + "$YearlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
      _fromConvMapping.put(converter + "$SumFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction");

      _fromConvMapping.put(converter + "$CmadTaskImportRequest", "com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest");
      _fromConvMapping.put(converter + "$ControlCodeRequest", "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest");
      // This two-level converter name maps to the two-level application name
      // ControlCodeRequest$PosOption, so nesting is preserved in both directions.
      _fromConvMapping.put(converter + "$ControlCodeRequest$PosOption", "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption");

      // This is the last entry. No converter-side entry exists for BoeingPertPlotPlugin, because
      // its rename in initToClassHash never passes through the converter.
      _fromConvMapping.put(converter + "$PlotType", "com.drarator.aurora.ui.plugins.plot.config.PlotType");
   }
   

}
