/*
 * Builds the two class-name lookup tables that this map subclass adds for one file-format
 * conversion step. initToClassHash fills _toConvMapping, keyed by the fully qualified class names
 * found in older data. Most of those names lead to nested classes of FileConverter_v13_v14, and
 * the rest lead straight to the class's new package. initFromClassHash fills _fromConvMapping with
 * the reverse of most of the converter-class entries. Each method calls its superclass version
 * before adding its own entries, and both rely on the two static string fields below for shared
 * prefixes.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Maps class names between the v13 and v14 file formats.
 *
 */
public class Version_v13_v14_NameMap extends NameMap {
	/**
	 * The canonical name of the converter class is the prefix for every converter-side name here;
	 * appending "$Pair" gives "<converter name>$Pair", which is the binary-name form the JVM uses
	 * for a nested class. The field is static and not final, so every instance shares one value.
	 */
	private static String converter = FileConverter_v13_v14.class.getCanonicalName();
	/**
	 * The common package prefix is joined with "." plus a simple name; for example,
	 * queryPackage+".CriteriaRule" gives the full name of CriteriaRule in that package. Only the
	 * two Criteria entries in each method use it. The CriteriaTransform entry spells the same
	 * package out in full.
	 */
	private static String queryPackage = "com.drarator.ogma.userdomain.scheduling.gui.plot.criteria";
	
	/**
	 * Fills the forward table, which takes an old class name to the name to use in its place. Keys
	 * are compared as exact strings, so a nested class needs its own key with the "$" suffix; the
	 * outer class's entry does not cover it.
	 */
	@Override
	protected void initToClassHash() {
		// The superclass runs first. If it puts entries into the same map, any put below with an
		// identical key replaces them, because a later put for the same key wins.
		super.initToClassHash();
		// Each entry in this run sends an old class name to the converter nested class with the
		// same simple name. The converter class can then stand in for the old type when the older
		// data is read.
		_toConvMapping.put("com.drarator.util.Pair", converter+"$Pair");
		_toConvMapping.put("com.drarator.ogma.util.identifiers.Identifier", converter+"$Identifier");
		_toConvMapping.put("com.drarator.ogma.domain.ElementProperty", converter+"$ElementProperty");
		// The ingrained element property maps to the same converter class as ElementProperty.
		_toConvMapping.put("com.drarator.ogma.domain.ModelElementPropertyMap$IngrainedElementProperty", converter+"$ElementProperty");
		// The key names a nested class, so it contains the old outer class name, then "$", then
		// the inner name.
		_toConvMapping.put("com.drarator.ogma.gui.datamodel.element.GuiModelElementWrapper$AuxDescriptor", converter+"$AuxDescriptor");
		_toConvMapping.put("com.drarator.scheduling.aurora.server.filehandler.filer.FileInfo", converter+"$FileInfo");
		_toConvMapping.put("com.drarator.scheduling.aurora.database.ModelInfo", converter+"$ModelInfo");
		_toConvMapping.put(queryPackage+".CriteriaModel",converter+"$CriteriaModel");
		_toConvMapping.put(queryPackage+".CriteriaRule", converter+"$CriteriaRule");
		// Preference classes
		_toConvMapping.put("com.drarator.ogma.util.preferences.UserPreferences",converter+"$UserPreferences");
		// The preference entries are independent of one another; the order of puts only matters
		// when two puts share a key.
		_toConvMapping.put("com.drarator.ogma.util.preferences.SelectedPreferences",converter+"$SelectedPreferences");
		_toConvMapping.put("com.drarator.ogma.util.preferences.PassivePreferences",converter+"$PassivePreferences");
		_toConvMapping.put("com.drarator.ogma.util.preferences.AnalysisPreferences",converter+"$AnalysisPreferences");
		// GUI data model
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.datamodel.RecentFile",converter+"$RecentFile");
		// The mapping is by name only; the fields of the converter class must still line up with
		// what the data holds for the conversion to work.
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.datamodel.PersistentGuiActivityData",converter+"$PersistentGuiActivityData");
		_toConvMapping.put("com.drarator.ogma.gui.UIState",converter+"$UIState");
		// Plot states and related classes
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.PlotState",converter+"$PlotState");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.SchedulingPlotState",converter+"$SchedulingPlotState");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.logic.TemporalPlotState",converter+"$TemporalPlotState");
		// This key's package segment is "plots", not "plot" as in the lines above; each key must
		// match the stored name exactly.
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.pert.logic.PertPlotState",converter+"$PertPlotState");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelManager",converter+"$LabelManager");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration",converter+"$LabelConfiguration");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.SpatialPlotState",converter+"$SpatialPlotState");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentPage",converter+"$AssignmentPage");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentGroup",converter+"$AssignmentGroup");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.component.customgrouping.NamedElementGroup",converter+"$NamedElementGroup");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plots.histogram.logic.HistogramPlotState",converter+"$HistogramPlotState");
		// Like every other entry in this method, this one is only a string pair; no class is
		// loaded while the table is filled.
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState",converter+"$ErgonomicPlotState");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.table.TabularEditorState",converter+"$TabularEditorState");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.table.TabularPreferences",converter+"$TabularPreferences");
		// This key lies in the same package as queryPackage but is written out in full, and it
		// behaves the same as if built from the prefix.
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaTransform",converter+"$CriteriaTransform");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.CriteriaCoordinator",converter+"$CriteriaCoordinator");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryFilter",converter+"$QueryFilter");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType",converter+"$QueryRelationType");
		// Classes mapped directly to their new names (the QueryRelationType entry replaces the one above)
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration$Alignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration$VAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment");
		// The histogram function entries keep the inner class name and change only the package
		// prefix.
		_toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$PercentageFunction","com.drarator.aurora.util.histogram.BinningFunction$PercentageFunction");
		_toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$MaximumFunction","com.drarator.aurora.util.histogram.BinningFunction$MaximumFunction");
		_toConvMapping.put("com.drarator.ogma.util.histogram.BinningFunction$MinimumFunction","com.drarator.aurora.util.histogram.BinningFunction$MinimumFunction");
		_toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$MonthGranularity","com.drarator.aurora.util.histogram.GranularityFunction$MonthGranularity");
		_toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$DayGranularity","com.drarator.aurora.util.histogram.GranularityFunction$DayGranularity");
		_toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$ShiftGranularity","com.drarator.aurora.util.histogram.GranularityFunction$ShiftGranularity");
		_toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$HourGranularity","com.drarator.aurora.util.histogram.GranularityFunction$HourGranularity");
		_toConvMapping.put("com.drarator.ogma.util.histogram.GranularityFunction$HalfHourGranularity","com.drarator.aurora.util.histogram.GranularityFunction$HalfHourGranularity");
		// For these translation functions the new name drops several middle package segments, not
		// just the leading ones.
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");

		
		// Label alignment enums mapped to converter classes
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment", converter+"$LowerCaseAlignment");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment", converter+"$LowerCaseVAlignment");

	}

	/**
	 * Fills the reverse table, which takes a converter class name back to the class name it stands
	 * for.
	 */
	@Override
	protected void initFromClassHash() {
		// As in the forward method, the superclass entries are added first, and an equal key put
		// below would replace one of them.
		super.initFromClassHash();
		// Most values here repeat the keys of the forward table. A name taken through the forward
		// map and then this one returns to where it began.
		_fromConvMapping.put(converter+"$Pair", "com.drarator.util.Pair");
		_fromConvMapping.put(converter+"$Identifier", "com.drarator.ogma.util.identifiers.Identifier");
		// Both ElementProperty and the ingrained variant were sent to this converter class. Going
		// back, only ElementProperty is produced, so the ingrained name does not return.
		_fromConvMapping.put(converter+"$ElementProperty", "com.drarator.ogma.domain.ElementProperty");
		_fromConvMapping.put(converter+"$AuxDescriptor", "com.drarator.ogma.gui.datamodel.element.GuiModelElementWrapper$AuxDescriptor");
		_fromConvMapping.put(converter+"$FileInfo", "com.drarator.scheduling.aurora.server.filehandler.filer.FileInfo");
		_fromConvMapping.put(converter+"$ModelInfo", "com.drarator.scheduling.aurora.database.ModelInfo");
		// The value is built from queryPackage, like the matching forward key, so the two tables
		// agree on the spelling.
		_fromConvMapping.put(converter+"$CriteriaModel",queryPackage+".CriteriaModel");
		_fromConvMapping.put(converter+"$CriteriaRule",queryPackage+".CriteriaRule");
		_fromConvMapping.put(converter+"$UserPreferences", "com.drarator.ogma.util.preferences.UserPreferences");
		_fromConvMapping.put(converter+"$SelectedPreferences", "com.drarator.ogma.util.preferences.SelectedPreferences");
		_fromConvMapping.put(converter+"$PassivePreferences", "com.drarator.ogma.util.preferences.PassivePreferences");
		_fromConvMapping.put(converter+"$AnalysisPreferences", "com.drarator.ogma.util.preferences.AnalysisPreferences");
		_fromConvMapping.put(converter+"$RecentFile", "com.drarator.ogma.userdomain.scheduling.gui.datamodel.RecentFile");
		_fromConvMapping.put(converter+"$PersistentGuiActivityData", "com.drarator.ogma.userdomain.scheduling.gui.datamodel.PersistentGuiActivityData");
		_fromConvMapping.put(converter+"$UIState", "com.drarator.ogma.gui.UIState");
		_fromConvMapping.put(converter+"$PlotState", "com.drarator.ogma.userdomain.scheduling.gui.plot.logic.PlotState");
		_fromConvMapping.put(converter+"$SchedulingPlotState", "com.drarator.ogma.userdomain.scheduling.gui.plot.logic.SchedulingPlotState");
		_fromConvMapping.put(converter+"$TemporalPlotState", "com.drarator.ogma.userdomain.scheduling.gui.plot.logic.TemporalPlotState");
		_fromConvMapping.put(converter+"$PertPlotState", "com.drarator.ogma.userdomain.scheduling.gui.plots.pert.logic.PertPlotState");
		_fromConvMapping.put(converter+"$LabelManager", "com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelManager");
		_fromConvMapping.put(converter+"$LabelConfiguration", "com.drarator.ogma.userdomain.scheduling.gui.plot.component.labels.LabelConfiguration");
		_fromConvMapping.put(converter+"$SpatialPlotState", "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.SpatialPlotState");
		_fromConvMapping.put(converter+"$AssignmentPage", "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentPage");
		_fromConvMapping.put(converter+"$AssignmentGroup", "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.logic.AssignmentGroup");
		_fromConvMapping.put(converter+"$NamedElementGroup", "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.component.customgrouping.NamedElementGroup");
		_fromConvMapping.put(converter+"$HistogramPlotState", "com.drarator.ogma.userdomain.scheduling.gui.plots.histogram.logic.HistogramPlotState");
		_fromConvMapping.put(converter+"$ErgonomicPlotState", "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState");
		_fromConvMapping.put(converter+"$TabularEditorState", "com.drarator.ogma.userdomain.scheduling.gui.table.TabularEditorState");
		_fromConvMapping.put(converter+"$TabularPreferences", "com.drarator.ogma.userdomain.scheduling.gui.table.TabularPreferences");
		_fromConvMapping.put(converter+"$CriteriaTransform", "com.drarator.ogma.userdomain.scheduling.gui.plot.criteria.CriteriaTransform");
		_fromConvMapping.put(converter+"$CriteriaCoordinator", "com.drarator.ogma.userdomain.scheduling.gui.query.CriteriaCoordinator");
		_fromConvMapping.put(converter+"$QueryFilter", "com.drarator.ogma.userdomain.scheduling.gui.query.QueryFilter");
		_fromConvMapping.put(converter+"$QueryRelationType", "com.drarator.ogma.userdomain.scheduling.gui.query.QueryRelationType");
		_fromConvMapping.put(converter+"$LowerCaseAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment");
		_fromConvMapping.put(converter+"$LowerCaseVAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment");
	}

}
