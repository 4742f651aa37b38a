/*
 * Two tables of class-name strings are filled so that saved data naming application classes can be
 * handled through nested classes of FileConverter_v19_v20. initToClassHash maps each application
 * class name to a converter name built from the converter class's binary name plus a "$" suffix.
 * initFromClassHash holds the reverse pairs. Both overrides call the NameMap version first and
 * then add their own entries to the inherited _toConvMapping and _fromConvMapping tables. Each
 * converter name used in the first table also appears as a key in the second. The only many-to-one
 * case is the pair of property classes that share one converter name.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Subclass of NameMap whose only behaviour is the two overridden init hooks. The shown code never
 * reads the tables, so when the hooks run and how the tables are used are both left to NameMap.
 */
public class Version_v19_v20_NameMap extends NameMap
{
    /**
     * FileConverter_v19_v20 is named without an import, so it is in this package. getName
     * therefore returns
     * "com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v19_v20", and every
     * value below is that string plus a "$Name" suffix. Deriving the prefix from the class literal
     * keeps all entries in step if that class is moved or renamed. The field is static and not
     * final, and it is set once when this class is initialised.
     */
    private static String converter = FileConverter_v19_v20.class.getName();

    @Override
    protected void initToClassHash()
    {
        // The base entries are added first. Any key put again below is written after the base
        // class's entry for it, so this class's value is the one left in the table.
        super.initToClassHash();

        // Worked example: "com.drarator.aurora.util.Pair" maps to
        // "com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v19_v20$Pair". That
        // is the binary-name form of a class Pair nested one level inside FileConverter_v19_v20.
        _toConvMapping.put("com.drarator.aurora.util.Pair", converter + "$Pair");
        _toConvMapping.put("com.drarator.aurora.model.ElementProperty", converter + "$ElementProperty");
        // Both the plain and the ingrained property class map to the same converter class, so
        // either one is read as $ElementProperty. The reverse table has only one entry for
        // $ElementProperty, pointing at com.drarator.aurora.model.ElementProperty. Anything written
        // back from it therefore carries that plain name, never the ingrained nested one.
        _toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty",
            converter + "$ElementProperty");
        // The source class is itself nested ($AuxDescriptor inside GuiModelElementWrapper), but
        // its converter name drops the outer class. Only the simple name is kept, directly under
        // the converter prefix.
        _toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor",
            converter + "$AuxDescriptor");
        // Only the simple class name survives in each converter name. Two application classes that
        // share a simple name but live in different packages would get the same converter name and
        // could not be told apart in the reverse table.
        _toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier", converter + "$Identifier");
        _toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment",
            converter + "$ResourceAssignment");
        // FileInfo and ModelInfo come from the filing and database packages. They share the same
        // converter prefix as the GUI classes, so a single nested-name namespace covers every
        // package listed here.
        _toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo", converter + "$FileInfo");
        _toConvMapping.put("com.drarator.aurora.database.ModelInfo", converter + "$ModelInfo");
        // The four preference classes each get their own converter name. None of them share one,
        // unlike the two property classes above.
        _toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences", converter
            + "$UserPreferences");
        _toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences", converter
            + "$SelectedPreferences");
        _toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences", converter
            + "$PassivePreferences");
        _toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences", converter
            + "$AnalysisPreferences");
        _toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile", converter + "$RecentFile");
        _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData", converter
            + "$PersistentGuiActivityData");
        // PolylineEntry is nested in PersistentGuiActivityData but is flattened to
        // "$PolylineEntry" here. The parent and the nested class therefore sit side by side under
        // the converter instead of one inside the other.
        _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry",
            converter + "$PolylineEntry");
        _toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UISessionState", converter
            + "$UISessionState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState", converter
            + "$UIPluginState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState", converter
            + "$SchedulingPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState", converter
            + "$TemporalPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState", converter
            + "$GanttPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState", converter
            + "$PertPlotState");
        // Classes from the com.drarator.boeing packages go into the same table and under the same
        // converter prefix as the com.drarator.aurora ones. Their simple names
        // (BoeingPertPlotState, EntityGroupingData) differ from every aurora name listed, so no
        // converter name collides.
        _toConvMapping.put("com.drarator.boeing.gui.plots.pert.logic.BoeingPertPlotState", converter
            + "$BoeingPertPlotState");
        _toConvMapping.put("com.drarator.boeing.gui.plots.pert.logic.EntityGroupingData", converter
            + "$EntityGroupingData");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager", converter
            + "$LabelManager");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration",
            converter + "$LabelConfiguration");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState", converter
            + "$SpatialPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage", converter
            + "$AssignmentPage");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup", converter
            + "$AssignmentGroup");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup",
            converter + "$NamedElementGroup");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative",
            converter + "$ElementRepresentative");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState", converter
            + "$HistogramPlotState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup",
            converter + "$HistogramAssignmentGroup");
        // The ergonomic plot state, page and group classes map to three distinct converter names.
        // These mirror the spatial PlotState, AssignmentPage and AssignmentGroup entries, but the
        // Ergonomic prefix keeps them apart.
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState", converter
            + "$ErgonomicPlotState");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage", converter
            + "$ErgonomicAssignmentPage");
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup", converter
            + "$ErgonomicAssignmentGroup");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState", converter
            + "$TabularEditorState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration",
            converter + "$TabularEditorConfiguration");
        // The criteria classes span two packages, plot.criteria and view.query. Their converter
        // names keep only the simple name, so the package split is not visible on the converter
        // side.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel", converter
            + "$CriteriaModel");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule", converter
            + "$CriteriaRule");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform", converter
            + "$CriteriaTransform");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator", converter
            + "$CriteriaCoordinator");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter", converter + "$QueryFilter");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType", converter
            + "$QueryRelationType");
        // FilterList is nested in CriteriaCoordinator and, like AuxDescriptor, is flattened to a
        // single "$FilterList" level under the converter.
        _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter
            + "$FilterList");
        _toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter
            + "$FilterList");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList", converter
            + "$SynchedCriteriaRuleList");
        // The Gantt configuration classes, including the three section descriptor kinds, each have
        // a distinct converter name. A saved descriptor of any of the three kinds can therefore be
        // matched back to its own application class.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration", converter
            + "$GanttConfiguration");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition", converter
            + "$StripePosition");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation", converter
            + "$GanttAxisLocation");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor", converter
            + "$GanttSectionDescriptor");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor", converter
            + "$CombinedSectionDescriptor");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor", converter
            + "$CriteriaSectionDescriptor");
        // The three state-packet classes come from plot, edit-tab and cmad packages. Each is
        // mapped one-to-one, and the package is again dropped from the converter name.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket",
            converter + "$UIPluginStatePacket");
        _toConvMapping.put("com.drarator.aurora.ui.view.persistence.EditTabStatePacket", converter
            + "$EditTabStatePacket");
        _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.persistence.CmadImportStatePacket",
            converter + "$CmadImportStatePacket");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition", converter
            + "$DefaultScheduleDefinition");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition",
            converter + "$BroadcastingScheduleDefinition");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition", converter
            + "$DefaultPlotDefinition");
        // PropertyMap and LinkedPropertyMap are mapped separately. A name lookup does not relate
        // them, so each needs its own entry in both tables.
        _toConvMapping.put("com.drarator.aurora.model.PropertyMap", converter + "$PropertyMap");
        _toConvMapping.put("com.drarator.aurora.model.LinkedPropertyMap", converter + "$LinkedPropertyMap");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.SplitAuroraTabState", converter
            + "$SplitAuroraTabState");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState", converter
            + "$SplitPlotState");
        // The four translation functions are nested classes of ErgonomicTranslationFunction, and
        // each is flattened to its own simple name. The outer ErgonomicTranslationFunction has no
        // entry of its own in this table.
        _toConvMapping.put(
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction",
            converter + "$DailyTranslationFunction");
        _toConvMapping.put(
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction",
            converter + "$WeeklyTranslationFunction");
        _toConvMapping.put(
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction",
            converter + "$MonthlyTranslationFunction");
        _toConvMapping.put(
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction",
            converter + "$YearlyTranslationFunction");
        // SumFunction is a top-level class in the same ergonomic package as the translation
        // functions, so its key has no "$" part.
        _toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction", converter
            + "$SumFunction");
        _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest", converter
            + "$CmadTaskImportRequest");
        _toConvMapping.put("com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest",
            converter + "$ControlCodeRequest");
        // Unlike the other nested classes, PosOption keeps its outer class in the converter name.
        // This gives "FileConverter_v19_v20$ControlCodeRequest$PosOption", a class nested two
        // levels deep inside the converter and inside its ControlCodeRequest.
        _toConvMapping.put(
            "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption", converter
                + "$ControlCodeRequest$PosOption");
        // PlotType is the last entry put. Its order in the table does not matter because the
        // entries are keyed by name.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.config.PlotType", converter + "$PlotType");
    }

    @Override
    protected void initFromClassHash()
    {
        // As in initToClassHash, the base entries go in first so that this class's puts are the
        // last ones written for any shared key.
        super.initFromClassHash();

        // Worked example: the key
        // "com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v19_v20$Pair"
        // returns "com.drarator.aurora.util.Pair". This is the exact inverse of the first forward
        // entry.
        _fromConvMapping.put(converter + "$Pair", "com.drarator.aurora.util.Pair");
        _fromConvMapping.put(converter + "$ElementProperty", "com.drarator.aurora.model.ElementProperty");
        // The flattened "$AuxDescriptor" is restored to its full nested name. The value carries
        // "$AuxDescriptor" after GuiModelElementWrapper, matching the form that the forward
        // table's key uses.
        _fromConvMapping.put(converter + "$AuxDescriptor",
            "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor");
        _fromConvMapping.put(converter + "$Identifier", "com.drarator.aurora.util.identifiers.Identifier");
        _fromConvMapping.put(converter + "$ResourceAssignment",
            "com.drarator.aurora.model.elements.ResourceAssignment");
        _fromConvMapping.put(converter + "$FileInfo", "com.drarator.aurora.filing.filer.FileInfo");
        _fromConvMapping.put(converter + "$ModelInfo", "com.drarator.aurora.database.ModelInfo");
        _fromConvMapping.put(converter + "$UserPreferences", "com.drarator.aurora.util.preferences.UserPreferences");
        _fromConvMapping.put(converter + "$SelectedPreferences",
            "com.drarator.aurora.util.preferences.SelectedPreferences");
        _fromConvMapping.put(converter + "$PassivePreferences",
            "com.drarator.aurora.util.preferences.PassivePreferences");
        _fromConvMapping.put(converter + "$AnalysisPreferences",
            "com.drarator.aurora.util.preferences.AnalysisPreferences");
        _fromConvMapping.put(converter + "$RecentFile", "com.drarator.aurora.ui.logic.RecentFile");
        _fromConvMapping.put(converter + "$PersistentGuiActivityData",
            "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData");
        // PolylineEntry likewise regains its outer class PersistentGuiActivityData in the value,
        // undoing the flattening of the forward entry.
        _fromConvMapping.put(converter + "$PolylineEntry",
            "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry");
        _fromConvMapping.put(converter + "$UISessionState", "com.drarator.aurora.ui.logic.persistence.UISessionState");
        _fromConvMapping.put(converter + "$UIPluginState",
            "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState");
        _fromConvMapping.put(converter + "$SchedulingPlotState",
            "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
        _fromConvMapping
            .put(converter + "$TemporalPlotState", "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");
        _fromConvMapping.put(converter + "$GanttPlotState", "com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState");
        _fromConvMapping.put(converter + "$PertPlotState", "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
        // The boeing-package entries are restored to their com.drarator.boeing names. Nothing in
        // the converter name records the package, so this table alone decides which package each
        // name goes back to.
        _fromConvMapping.put(converter + "$BoeingPertPlotState",
            "com.drarator.boeing.gui.plots.pert.logic.BoeingPertPlotState");
        _fromConvMapping.put(converter + "$EntityGroupingData",
            "com.drarator.boeing.gui.plots.pert.logic.EntityGroupingData");
        _fromConvMapping.put(converter + "$LabelManager",
            "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");
        _fromConvMapping.put(converter + "$LabelConfiguration",
            "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");
        _fromConvMapping
            .put(converter + "$SpatialPlotState", "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
        _fromConvMapping.put(converter + "$AssignmentPage", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
        _fromConvMapping.put(converter + "$AssignmentGroup",
            "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
        _fromConvMapping.put(converter + "$NamedElementGroup",
            "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");
        _fromConvMapping.put(converter + "$ElementRepresentative",
            "com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative");
        _fromConvMapping.put(converter + "$HistogramPlotState",
            "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
        _fromConvMapping.put(converter + "$HistogramAssignmentGroup",
            "com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup");
        _fromConvMapping.put(converter + "$ErgonomicPlotState",
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState");
        _fromConvMapping.put(converter + "$ErgonomicAssignmentPage",
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage");
        _fromConvMapping.put(converter + "$ErgonomicAssignmentGroup",
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup");
        _fromConvMapping.put(converter + "$TabularEditorState",
            "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
        _fromConvMapping.put(converter + "$TabularEditorConfiguration",
            "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration");
        _fromConvMapping.put(converter + "$CriteriaModel", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
        _fromConvMapping.put(converter + "$CriteriaRule", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
        _fromConvMapping.put(converter + "$CriteriaTransform",
            "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");
        _fromConvMapping
            .put(converter + "$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator");
        // "$FilterList" is mapped back to the name nested in CriteriaCoordinator. There is one
        // reverse entry for the one forward mapping of that class.
        _fromConvMapping.put(converter + "$FilterList", "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList");
        _fromConvMapping.put(converter + "$QueryFilter", "com.drarator.aurora.ui.view.query.QueryFilter");
        _fromConvMapping.put(converter + "$QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
        _fromConvMapping.put(converter + "$SynchedCriteriaRuleList",
            "com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList");
        _fromConvMapping
            .put(converter + "$GanttConfiguration", "com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration");
        _fromConvMapping.put(converter + "$StripePosition", "com.drarator.aurora.ui.plugins.gantt.logic.StripePosition");
        _fromConvMapping.put(converter + "$GanttAxisLocation",
            "com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation");
        _fromConvMapping.put(converter + "$GanttSectionDescriptor",
            "com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor");
        _fromConvMapping.put(converter + "$CombinedSectionDescriptor",
            "com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor");
        _fromConvMapping.put(converter + "$CriteriaSectionDescriptor",
            "com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor");
        // Each state-packet converter name goes back to its own package: plot persistence, view
        // persistence or the cmad integration.
        _fromConvMapping.put(converter + "$UIPluginStatePacket",
            "com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket");
        _fromConvMapping.put(converter + "$EditTabStatePacket",
            "com.drarator.aurora.ui.view.persistence.EditTabStatePacket");
        _fromConvMapping.put(converter + "$CmadImportStatePacket",
            "com.drarator.boeing.gui.integrations.cmad.persistence.CmadImportStatePacket");
        _fromConvMapping.put(converter + "$DefaultScheduleDefinition",
            "com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition");
        _fromConvMapping.put(converter + "$BroadcastingScheduleDefinition",
            "com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition");
        _fromConvMapping.put(converter + "$DefaultPlotDefinition",
            "com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition");
        _fromConvMapping.put(converter + "$PropertyMap", "com.drarator.aurora.model.PropertyMap");
        _fromConvMapping.put(converter + "$LinkedPropertyMap", "com.drarator.aurora.model.LinkedPropertyMap");
        _fromConvMapping.put(converter + "$SplitAuroraTabState", "com.drarator.aurora.ui.plugins.SplitAuroraTabState");
        _fromConvMapping.put(converter + "$SplitPlotState", "com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState");
        // Each flattened translation-function name is expanded back under
        // ErgonomicTranslationFunction. For example, "$DailyTranslationFunction" returns
        // "...ErgonomicTranslationFunction$DailyTranslationFunction".
        _fromConvMapping.put(converter + "$DailyTranslationFunction",
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
        _fromConvMapping.put(converter + "$WeeklyTranslationFunction",
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
        _fromConvMapping.put(converter + "$MonthlyTranslationFunction",
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
        _fromConvMapping.put(converter + "$YearlyTranslationFunction",
            "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
        _fromConvMapping.put(converter + "$SumFunction",
            "com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction");
        _fromConvMapping.put(converter + "$CmadTaskImportRequest",
            "com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest");
        _fromConvMapping.put(converter + "$ControlCodeRequest",
            "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest");
        // The key keeps the two-level "$ControlCodeRequest$PosOption" form used in the forward
        // table. A lookup with a flattened "$PosOption" would not match this entry.
        _fromConvMapping.put(converter + "$ControlCodeRequest$PosOption",
            "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption");
        // PlotType completes the reverse set. With it, every converter name put in initToClassHash
        // has a key here.
        _fromConvMapping.put(converter + "$PlotType", "com.drarator.aurora.ui.plugins.plot.config.PlotType");

    }
}
