/*
 * Supplies two class-name tables that pair stored class names with nested classes of
 * FileConverter_v12_v13. Each init method first lets the base NameMap fill its table and then adds
 * its own pairs. In the to-table, a stored class name leads either to a nested converter class or
 * straight to a current class name. The from-table takes those nested converter classes back to
 * the stored names. Both tables build their nested names from one shared prefix, so they must stay
 * in step with the nested classes FileConverter_v12_v13 actually declares.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Adds its pairs on top of what NameMap already registers. It keeps no state of its own beyond the
 * shared converter prefix and the two tables it writes into.
 */
public class Version_v12_v13_NameMap
extends NameMap
{
    /**
     * Binary name of FileConverter_v12_v13, computed once when this class loads. That class is
     * used without an import, so it is in this same package. Appending "$Pair" therefore gives
     * com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v12_v13$Pair, the dollar
     * form that Class.forName expects for a nested class.
     */
    private static String converter = FileConverter_v12_v13.class.getName();

    /**
     * Does nothing itself; the tables are filled only through the two init methods, and neither is
     * called here.
     */
    public Version_v12_v13_NameMap() {
    }

    /**
     * Fills the to-table with fully qualified class names as keys. The first blocks point each
     * stored name at a same-named nested class of the converter. The later blocks point renamed
     * classes straight at their current names. Inner classes use the $ separator in both keys and
     * values, so every entry is a binary name, not a source name.
     */
    protected void initToClassHash() {
        // Runs first, so the base class's entries are in place before the ones below are added
        // after them.
        super.initToClassHash();
        // Example: a stored com.drarator.util.Pair is paired with converter + "$Pair", which is
        // the converter's nested Pair class.
        _toConvMapping.put("com.drarator.util.Pair",
            converter + "$Pair");
        _toConvMapping.put("com.drarator.ogma.util.identifiers.Identifier",
            converter + "$Identifier");
        _toConvMapping.put("com.drarator.ogma.domain.ElementProperty",
            converter + "$ElementProperty");
        // This key and the plain ElementProperty key above both lead to $ElementProperty. As a
        // result, the from-table can send that nested class back to only one of the two.
        _toConvMapping.put("com.drarator.ogma.domain.ModelElementPropertyMap$IngrainedElementProperty",
            converter + "$ElementProperty");
        _toConvMapping.put("com.drarator.ogma.gui.datamodel.element.GuiModelElementWrapper$AuxDescriptor",
            converter + "$AuxDescriptor");
        _toConvMapping.put("com.drarator.scheduling.aurora.server.filehandler.filer.FileInfo",
            converter + "$FileInfo");
        _toConvMapping.put("com.drarator.scheduling.aurora.database.ModelInfo",
            converter + "$ModelInfo");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaModel",
            converter + "$CriteriaModel");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaRule",
            converter + "$CriteriaRule");
        _toConvMapping.put("com.drarator.ogma.util.preferences.UserPreferences",
            converter + "$UserPreferences");
        _toConvMapping.put("com.drarator.ogma.util.preferences.SelectedPreferences",
            converter + "$SelectedPreferences");
        _toConvMapping.put("com.drarator.ogma.util.preferences.PassivePreferences",
            converter + "$PassivePreferences");
        _toConvMapping.put("com.drarator.ogma.util.preferences.AnalysisPreferences",
            converter + "$AnalysisPreferences");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.datamodel.RecentFile",
            converter + "$RecentFile");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.datamodel.PersistentGuiActivityData",
            converter + "$PersistentGuiActivityData");
        _toConvMapping.put("com.drarator.ogma.gui.UIState",
            converter + "$UIState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.PlotState",
            converter + "$PlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.SchedulingPlotState",
            converter + "$SchedulingPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.TemporalPlotState",
            converter + "$TemporalPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.pert.logic.PertPlotState",
            converter + "$PertPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelManager",
            converter + "$LabelManager");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration",
            converter + "$LabelConfiguration");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.SpatialPlotState",
            converter + "$SpatialPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentPage",
            converter + "$AssignmentPage");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentGroup",
            converter + "$AssignmentGroup");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.component.customgrouping.NamedElementGroup",
            converter + "$NamedElementGroup");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.histogram.logic.HistogramPlotState",
            converter + "$HistogramPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState",
            converter + "$ErgonomicPlotState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.table.TabularEditorState",
            converter + "$TabularEditorState");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.table.TabularPreferences",
            converter + "$TabularPreferences");
        
        // These four query and criteria names follow the same pattern as the block above, pairing
        // each stored name with a nested converter class.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaTransform",
        		converter + "$CriteriaTransform");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.CriteriaCoordinator",
        		converter + "$CriteriaCoordinator");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryFilter",
        		converter + "$QueryFilter");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType",
        		converter + "$QueryRelationType");
        
        // old class names mapped straight to their current names
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType",
        		"com.drarator.aurora.ui.view.query.QueryRelationType");
        
        // From here on, the values are plain current class names rather than converter classes, so
        // a stored inner class is renamed without going through the converter. Only the package
        // path changes; the inner names such as LabelConfiguration$Alignment stay the same.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration$Alignment",
        		"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration$VAlignment",
        		"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment");
        
        // The histogram binning function classes move from the ogma util tree to the aurora util
        // tree and keep identical inner-class names.
        _toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$PercentageFunction",
        		"com.drarator.aurora.util.histogram.BinningFunction$PercentageFunction");
        _toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$MaximumFunction",
        		"com.drarator.aurora.util.histogram.BinningFunction$MaximumFunction");
        _toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$MinimumFunction",
        		"com.drarator.aurora.util.histogram.BinningFunction$MinimumFunction");

        // The same move applies to the five granularity function classes, whose inner names are
        // unchanged.
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$MonthGranularity",
        		"com.drarator.aurora.util.histogram.GranularityFunction$MonthGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$DayGranularity",
        		"com.drarator.aurora.util.histogram.GranularityFunction$DayGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$ShiftGranularity",
        		"com.drarator.aurora.util.histogram.GranularityFunction$ShiftGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$HourGranularity",
        		"com.drarator.aurora.util.histogram.GranularityFunction$HourGranularity");
        _toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$HalfHourGranularity",
        		"com.drarator.aurora.util.histogram.GranularityFunction$HalfHourGranularity");

        // The four ergonomic translation function classes keep their inner names but land in a
        // shorter package path.
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction",
        		"com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction",
        		"com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction",
        		"com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
        _toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction",
        		"com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");


        // These keys are exactly the current names that the Alignment and VAlignment entries above
        // map to, so a name stored under either the old or the new package has an entry. The
        // new-package name is sent to the converter's nested LowerCaseAlignment or
        // LowerCaseVAlignment class.
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment",
        		converter + "$LowerCaseAlignment");
        _toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment",
        		converter + "$LowerCaseVAlignment");
    }


    /**
     * Fills the from-table, which runs the converter-class pairs of the to-table in the opposite
     * direction. Each key is a nested converter class name, and each value is the stored class
     * name that pointed at it. The direct old-to-current renames have no entries here, so they
     * apply only one way.
     */
    protected void initFromClassHash() {
        // As in the to-table, the base entries go in before the ones added below.
        super.initFromClassHash();
        // Each converter + "$X" value put in the to-table has a matching key in this method. A
        // nested class added to one method without the other would map in only one direction.
        _fromConvMapping.put(converter + "$Pair",
            "com.drarator.util.Pair");
        _fromConvMapping.put(converter + "$Identifier",
            "com.drarator.ogma.util.identifiers.Identifier");
        // Only the plain ElementProperty name comes back. The IngrainedElementProperty key, which
        // also led to this nested class, is not restored.
        _fromConvMapping.put(converter + "$ElementProperty",
            "com.drarator.ogma.domain.ElementProperty");
        _fromConvMapping.put(converter + "$AuxDescriptor",
            "com.drarator.ogma.gui.datamodel.element.GuiModelElementWrapper$AuxDescriptor");
        _fromConvMapping.put(converter + "$FileInfo",
            "com.drarator.scheduling.aurora.server.filehandler.filer.FileInfo");
        _fromConvMapping.put(converter + "$ModelInfo",
            "com.drarator.scheduling.aurora.database.ModelInfo");
        _fromConvMapping.put(converter + "$CriteriaModel",
            "com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaModel");
        _fromConvMapping.put(converter + "$CriteriaRule",
            "com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaRule");
        _fromConvMapping.put(converter + "$UserPreferences",
            "com.drarator.ogma.util.preferences.UserPreferences");
        _fromConvMapping.put(converter + "$SelectedPreferences",
            "com.drarator.ogma.util.preferences.SelectedPreferences");
        _fromConvMapping.put(converter + "$PassivePreferences",
            "com.drarator.ogma.util.preferences.PassivePreferences");
        _fromConvMapping.put(converter + "$AnalysisPreferences",
            "com.drarator.ogma.util.preferences.AnalysisPreferences");
        _fromConvMapping.put(converter + "$RecentFile",
            "com.drarator.ogma.userdomain.scheduling.gui.datamodel.RecentFile");
        _fromConvMapping.put(converter + "$PersistentGuiActivityData",
            "com.drarator.ogma.userdomain.scheduling.gui.datamodel.PersistentGuiActivityData");
        _fromConvMapping.put(converter + "$UIState",
            "com.drarator.ogma.gui.UIState");
        _fromConvMapping.put(converter + "$PlotState",
            "com.drarator.ogma.userdomain.scheduling.gui.plot.logic.PlotState");
        _fromConvMapping.put(converter + "$SchedulingPlotState",
            "com.drarator.ogma.userdomain.scheduling.gui.plot.logic.SchedulingPlotState");
        _fromConvMapping.put(converter + "$TemporalPlotState",
            "com.drarator.ogma.userdomain.scheduling.gui.plot.logic.TemporalPlotState");
        _fromConvMapping.put(converter + "$PertPlotState",
            "com.drarator.ogma.userdomain.scheduling.gui.plots.pert.logic.PertPlotState");
        _fromConvMapping.put(converter + "$LabelManager",
            "com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelManager");
        _fromConvMapping.put(converter + "$LabelConfiguration",
            "com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration");
        _fromConvMapping.put(converter + "$SpatialPlotState",
            "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.SpatialPlotState");
        _fromConvMapping.put(converter + "$AssignmentPage",
            "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentPage");
        _fromConvMapping.put(converter + "$AssignmentGroup",
            "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentGroup");
        _fromConvMapping.put(converter + "$NamedElementGroup",
            "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.component.customgrouping.NamedElementGroup");
        _fromConvMapping.put(converter + "$HistogramPlotState",
            "com.drarator.ogma.userdomain.scheduling.gui.plots.histogram.logic.HistogramPlotState");
        _fromConvMapping.put(converter + "$ErgonomicPlotState",
            "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState");
        _fromConvMapping.put(converter + "$TabularEditorState",
            "com.drarator.ogma.userdomain.scheduling.gui.table.TabularEditorState");
        _fromConvMapping.put(converter + "$TabularPreferences",
            "com.drarator.ogma.userdomain.scheduling.gui.table.TabularPreferences");
        
        // Reverses the four query and criteria entries, sending each nested converter class back
        // to its stored name in the older package.
        _fromConvMapping.put(converter + "$CriteriaTransform",
    		"com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaTransform");
        _fromConvMapping.put(converter + "$CriteriaCoordinator",
    		"com.drarator.ogma.userdomain.scheduling.gui.query.CriteriaCoordinator");
        _fromConvMapping.put(converter + "$QueryFilter",
    		"com.drarator.ogma.userdomain.scheduling.gui.query.QueryFilter");
        _fromConvMapping.put(converter + "$QueryRelationType",
    		"com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType");

        
        // The two lower-case nested classes go back to the current aurora package names, not the
        // older ogma ones. This matches the keys they came from in the to-table.
        _fromConvMapping.put(converter + "$LowerCaseAlignment",
        		"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment");
        _fromConvMapping.put(converter + "$LowerCaseVAlignment",
        		"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment");
        
    }
}
