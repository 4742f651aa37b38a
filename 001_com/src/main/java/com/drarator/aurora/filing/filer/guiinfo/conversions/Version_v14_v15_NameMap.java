/*
 * Builds the two class-name tables for moving stored objects from old class names to current ones,
 * with classes nested in FileConverter_v14_v15 as the middle step. initToClassHash maps each old
 * name, mostly from the ogma packages, to a converter nested class, or for some enums and helpers
 * straight to the new name. initFromClassHash maps each converter nested class to its current
 * aurora or boeing class. The two tables stay in step through the strings built from the shared
 * converter prefix. Each method first calls the superclass so the base entries go in before these
 * ones.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Adds entries to the inherited _toConvMapping and _fromConvMapping fields by overriding the two
 * NameMap init hooks, and keeps no other state.
 */
public class Version_v14_v15_NameMap extends NameMap
{
    /**
     * FileConverter_v14_v15 is used unqualified with no import, so it sits in this package;
     * getName gives its binary name, and appending "$Pair" gives
     * com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v14_v15$Pair, the binary
     * form of the nested class Pair.
     */
    private static String converter = FileConverter_v14_v15.class.getName();

    /**
     * Keys are the class names found in old data; values are the names to read them as, either a
     * converter nested class that initFromClassHash resolves further, or a final class name.
     */
    protected void initToClassHash()
    {
        super.initToClassHash();
        
        // For example, com.drarator.util.Pair maps here to converter$Pair, which initFromClassHash
        // then maps to com.drarator.aurora.util.Pair.
        _toConvMapping.put("com.drarator.util.Pair", converter + "$Pair");
        _toConvMapping.put("com.drarator.ogma.util.identifiers.Identifier", converter + "$Identifier");

        // This line and the next send two old classes to the same converter$ElementProperty, so
        // both end as com.drarator.aurora.model.ElementProperty.
        _toConvMapping.put("com.drarator.ogma.domain.ElementProperty", converter + "$ElementProperty");
        _toConvMapping.put("com.drarator.ogma.domain.ModelElementPropertyMap$IngrainedElementProperty", converter + "$ElementProperty");
        _toConvMapping.put("com.drarator.ogma.gui.datamodel.element.GuiModelElementWrapper$AuxDescriptor", converter + "$AuxDescriptor");
        // FileInfo and ModelInfo come from scheduling packages and end under
        // com.drarator.aurora.filing.filer and com.drarator.aurora.database.
        _toConvMapping.put("com.drarator.scheduling.aurora.server.filehandler.filer.FileInfo", converter + "$FileInfo");
        _toConvMapping.put("com.drarator.scheduling.aurora.database.ModelInfo", converter + "$ModelInfo");
        _toConvMapping.put("com.drarator.ogma.util.preferences.UserPreferences", converter + "$UserPreferences");
        _toConvMapping.put("com.drarator.ogma.util.preferences.SelectedPreferences", converter + "$SelectedPreferences");
        _toConvMapping.put("com.drarator.ogma.util.preferences.PassivePreferences", converter + "$PassivePreferences");
        _toConvMapping.put("com.drarator.ogma.util.preferences.AnalysisPreferences", converter + "$AnalysisPreferences");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.datamodel.RecentFile", converter + "$RecentFile");
        
        // These two state classes end in com.drarator.aurora.ui.logic.persistence.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.datamodel.PersistentGuiActivityData", converter + "$PersistentGuiActivityData");
        _toConvMapping.put("com.drarator.ogma.gui.UIState", converter + "$UIState");

        // Each plot, label and grouping class here has a nested class of the same simple name in
        // the converter, and a matching from-entry.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.PlotState", converter + "$PlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.SchedulingPlotState", converter + "$SchedulingPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.TemporalPlotState", converter + "$TemporalPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.pert.logic.PertPlotState", converter + "$PertPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelManager", converter + "$LabelManager");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration", converter + "$LabelConfiguration");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.SpatialPlotState", converter + "$SpatialPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentPage", converter + "$AssignmentPage");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentGroup", converter + "$AssignmentGroup");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.component.customgrouping.NamedElementGroup", converter + "$NamedElementGroup");
        
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.histogram.logic.HistogramPlotState", converter + "$HistogramPlotState");
        // The old key already sits under a boeing package; the from-entry keeps it outside the
        // aurora tree.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState", converter + "$ErgonomicPlotState");

        // The tabular editor classes end under com.drarator.aurora.ui.plugins.tabulareditor.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.table.TabularEditorState", converter + "$TabularEditorState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.table.TabularPreferences", converter + "$TabularPreferences");

        // The criteria classes keep their simple names and end under
        // com.drarator.aurora.ui.plugins.plot.criteria.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaModel", converter + "$CriteriaModel");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaRule", converter + "$CriteriaRule");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaTransform", converter + "$CriteriaTransform");
        
        // The query classes end under com.drarator.aurora.ui.view.query.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.CriteriaCoordinator", converter + "$CriteriaCoordinator");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryFilter", converter + "$QueryFilter");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType", converter + "$QueryRelationType");
        // This nested class maps straight to a top-level class in the new query package, without a
        // converter step, so it needs no from-entry.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryFilter$WidgetPropertyHusk", "com.drarator.aurora.ui.view.query.WidgetPropertyHusk");
        
        
        // Nested enum mapped straight to its new enclosing class, with no converter step.
        _toConvMapping.put("com.drarator.ogma.util.preferences.SelectedPreferences$IoStrategy", "com.drarator.aurora.util.preferences.SelectedPreferences$IoStrategy");

        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
        
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration$Alignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration$VAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment");

        // enums mapped straight to their new class names
        _toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$PercentageFunction", "com.drarator.aurora.util.histogram.BinningFunction$PercentageFunction");
        // Each binning and granularity entry keeps its simple and nested name and only changes the
        // package root from ogma to aurora.
        _toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$MaximumFunction", "com.drarator.aurora.util.histogram.BinningFunction$MaximumFunction");
        _toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$MinimumFunction", "com.drarator.aurora.util.histogram.BinningFunction$MinimumFunction");

        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$MonthGranularity", "com.drarator.aurora.util.histogram.GranularityFunction$MonthGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$DayGranularity", "com.drarator.aurora.util.histogram.GranularityFunction$DayGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$ShiftGranularity", "com.drarator.aurora.util.histogram.GranularityFunction$ShiftGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$HourGranularity", "com.drarator.aurora.util.histogram.GranularityFunction$HourGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$HalfHourGranularity", "com.drarator.aurora.util.histogram.GranularityFunction$HalfHourGranularity");

        // Ergonomic functions move to the com.drarator.boeing package, not com.drarator.aurora, matching
        // ErgonomicPlotState in the from-mapping.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
        // Weekly, monthly and yearly follow the same pattern as the daily entry above, each
        // keeping its nested name.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");

        // The value is a nested class of FileConverter_v37_v38 in the filing.filer.conversions
        // package, not of this file's converter; initFromClassHash maps that same name back to
        // com.drarator.aurora.util.ShaiCalendar.
        _toConvMapping.put("com.drarator.ogma.util.ShaiCalendar", "com.drarator.aurora.filing.filer.conversions.FileConverter_v37_v38$ShaiCalendar");

        // label alignments are read through lower-case stand-ins in the converter
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment", converter + "$LowerCaseAlignment");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment", converter + "$LowerCaseVAlignment");
    }

    /**
     * Keys are the values put by initToClassHash that name converter nested classes, and values
     * are the current class names. This method adds no entry for the names that initToClassHash
     * already writes in final form.
     */
    protected void initFromClassHash()
    {
        super.initFromClassHash();

        // Completes the Pair example: converter$Pair becomes com.drarator.aurora.util.Pair, and
        // Identifier moves into com.drarator.aurora.util.identifiers.
        _fromConvMapping.put(converter + "$Pair", "com.drarator.aurora.util.Pair");
        _fromConvMapping.put(converter + "$Identifier", "com.drarator.aurora.util.identifiers.Identifier");

        // This is the single destination for both old property classes that initToClassHash sends
        // to converter$ElementProperty.
        _fromConvMapping.put(converter + "$ElementProperty", "com.drarator.aurora.model.ElementProperty");
        // The nested $AuxDescriptor form is kept, so the class stays nested in
        // GuiModelElementWrapper, now under com.drarator.aurora.ui.logic.element.
        _fromConvMapping.put(converter + "$AuxDescriptor", "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor");
        // The FileInfo class ends in com.drarator.aurora.filing.filer and ModelInfo in
        // com.drarator.aurora.database, matching the to-entries for the scheduling packages.
        _fromConvMapping.put(converter + "$FileInfo", "com.drarator.aurora.filing.filer.FileInfo");
        _fromConvMapping.put(converter + "$ModelInfo", "com.drarator.aurora.database.ModelInfo");
        // The four preference classes share the com.drarator.aurora.util.preferences package,
        // matching the direct IoStrategy entry in initToClassHash.
        _fromConvMapping.put(converter + "$UserPreferences", "com.drarator.aurora.util.preferences.UserPreferences");
        _fromConvMapping.put(converter + "$SelectedPreferences", "com.drarator.aurora.util.preferences.SelectedPreferences");
        _fromConvMapping.put(converter + "$PassivePreferences", "com.drarator.aurora.util.preferences.PassivePreferences");
        _fromConvMapping.put(converter + "$AnalysisPreferences", "com.drarator.aurora.util.preferences.AnalysisPreferences");
        // RecentFile ends in com.drarator.aurora.ui.logic, one level above the persistence classes
        // that follow.
        _fromConvMapping.put(converter + "$RecentFile", "com.drarator.aurora.ui.logic.RecentFile");
        
        _fromConvMapping.put(converter + "$PersistentGuiActivityData", "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData");
        _fromConvMapping.put(converter + "$UIState", "com.drarator.aurora.ui.logic.persistence.UIState");

        // The generic, scheduling and temporal plot states share
        // com.drarator.aurora.ui.plugins.plot.logic, while PERT, spatial and histogram states get
        // their own plugin packages.
        _fromConvMapping.put(converter + "$PlotState", "com.drarator.aurora.ui.plugins.plot.logic.PlotState");
        _fromConvMapping.put(converter + "$SchedulingPlotState", "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
        _fromConvMapping.put(converter + "$TemporalPlotState", "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");
        // The PERT state goes to ui.plugins.pert, not ui.plugins.plot, so its package differs from
        // the three entries above.
        _fromConvMapping.put(converter + "$PertPlotState", "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
        _fromConvMapping.put(converter + "$LabelManager", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");

        // Ends in the same package that the direct Alignment and VAlignment entries in
        // initToClassHash target.
        _fromConvMapping.put(converter + "$LabelConfiguration", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");
        // The spatial plot classes end under com.drarator.aurora.ui.plugins.spatial, split between
        // its logic and component.customgrouping packages.
        _fromConvMapping.put(converter + "$SpatialPlotState", "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
        _fromConvMapping.put(converter + "$AssignmentPage", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
        _fromConvMapping.put(converter + "$AssignmentGroup", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
        _fromConvMapping.put(converter + "$NamedElementGroup", "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");

        _fromConvMapping.put(converter + "$HistogramPlotState", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
        // Unlike the other plot states, this one goes to the com.drarator.boeing package.
        _fromConvMapping.put(converter + "$ErgonomicPlotState", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState");

        // The tabular editor state and preferences both end in
        // com.drarator.aurora.ui.plugins.tabulareditor.
        _fromConvMapping.put(converter + "$TabularEditorState", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
        _fromConvMapping.put(converter + "$TabularPreferences", "com.drarator.aurora.ui.plugins.tabulareditor.TabularPreferences");

        _fromConvMapping.put(converter + "$CriteriaModel", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
        _fromConvMapping.put(converter + "$CriteriaRule", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
        _fromConvMapping.put(converter + "$CriteriaTransform", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");
        
        // The query classes end in com.drarator.aurora.ui.view.query, the same package as the
        // direct WidgetPropertyHusk entry.
        _fromConvMapping.put(converter + "$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator");
        _fromConvMapping.put(converter + "$QueryFilter", "com.drarator.aurora.ui.view.query.QueryFilter");
        _fromConvMapping.put(converter + "$QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
        
        // The key is the FileConverter_v37_v38 nested class, not a converter of this file, and
        // matches the value put for com.drarator.ogma.util.ShaiCalendar in initToClassHash.
        _fromConvMapping.put("com.drarator.aurora.filing.filer.conversions.FileConverter_v37_v38$ShaiCalendar", "com.drarator.aurora.util.ShaiCalendar");

        // lower-case alignment stand-ins map back to the real label alignments
        _fromConvMapping.put(converter + "$LowerCaseAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment");
        // This pairs with the LowerCaseVAlignment to-entry, so the round trip returns to the same
        // LabelConfiguration$VAlignment name.
        _fromConvMapping.put(converter + "$LowerCaseVAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment");
    }
}
