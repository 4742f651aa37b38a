/*
 * Registers class-name rewrites for the v17 to v18 step in two directions. initToClassHash puts
 * pairs into _toConvMapping, each keyed by an application class's full name, with the binary name
 * of a nested class of FileConverter_v17_v18 as the value. initFromClassHash puts the opposite
 * pairs into _fromConvMapping. Both methods call the superclass version first, so the entries here
 * go in after the superclass's own entries. The converter prefix is the only state the two methods
 * share, and a name only survives the round trip unchanged where the two lists mirror each other.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * The only field of its own is the converter prefix; the two maps it fills come from NameMap.
 */
public class Version_v17_v18_NameMap extends NameMap {

	/**
	 * Computed once, when the class is initialised, from the class literal, so it holds the
	 * converter's binary name: this package followed by .FileConverter_v17_v18. Appending "$Pair"
	 * then gives FileConverter_v17_v18$Pair, the form Class.getName uses for a nested class.
	 * Because the class literal is checked by the compiler, renaming or moving the converter
	 * updates every value here. The quoted application class names are plain strings that the
	 * compiler does not check.
	 */
	private static String converter = FileConverter_v17_v18.class.getName();
	
	/** Instantiates a NameMap. */
	public Version_v17_v18_NameMap() { }

	/**
	 * Adds the outgoing entries, each mapping an application class's full name to a nested
	 * converter class name built from the converter prefix.
	 */
	protected void initToClassHash() {
		// Runs first, so every put below comes after whatever the superclass has already put.
		super.initToClassHash();

		_toConvMapping.put("com.drarator.aurora.util.Pair", converter+"$Pair");

		// Two keys, ElementProperty and the nested IngrainedElementProperty, share one value, so
		// both names lead to the same converter class. The reverse map sends that class back only
		// to ElementProperty, so an ingrained property name comes back as the plain
		// ElementProperty.
		_toConvMapping.put("com.drarator.aurora.model.ElementProperty",
				converter+"$ElementProperty");
		_toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty",
				converter+"$ElementProperty");

		// A nested application class is keyed by its $ form, the same string Class.getName returns
		// for it.
		_toConvMapping.put("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor",
				converter+"$AuxDescriptor");

		_toConvMapping.put("com.drarator.aurora.util.identifiers.Identifier",
				converter+"$Identifier");

		_toConvMapping.put("com.drarator.aurora.model.elements.ResourceAssignment",
				converter+"$ResourceAssignment");
		
		_toConvMapping.put("com.drarator.aurora.filing.filer.FileInfo",converter+"$FileInfo");
		_toConvMapping.put("com.drarator.aurora.database.ModelInfo",converter+"$ModelInfo");

		// Each of the four preference classes maps one to one to a converter class with the same
		// simple name.
		_toConvMapping.put("com.drarator.aurora.util.preferences.UserPreferences",converter+"$UserPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.SelectedPreferences",converter+"$SelectedPreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.PassivePreferences",converter+"$PassivePreferences");
		_toConvMapping.put("com.drarator.aurora.util.preferences.AnalysisPreferences",converter+"$AnalysisPreferences");

		_toConvMapping.put("com.drarator.aurora.ui.logic.RecentFile",converter+"$RecentFile");
		
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData",converter+"$PersistentGuiActivityData");
		_toConvMapping.put("com.drarator.aurora.ui.logic.persistence.UIState",converter+"$UIState");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.PlotState",converter+"$PlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState",converter+"$SchedulingPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState",converter+"$TemporalPlotState");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState",converter+"$GanttPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState",converter+"$PertPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager",converter+"$LabelManager");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration",converter+"$LabelConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState",converter+"$SpatialPlotState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage",converter+"$AssignmentPage");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup",converter+"$AssignmentGroup");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup",converter+"$NamedElementGroup");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState",converter+"$HistogramPlotState");
		// The ergonomic plot classes sit under a different root package from the rest, yet they
		// map into the same converter by simple name.
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState",converter+"$ErgonomicPlotState");
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage",converter+"$ErgonomicAssignmentPage");	
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup",converter+"$ErgonomicAssignmentGroup");

		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState",converter+"$TabularEditorState");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration",converter+"$TabularEditorConfiguration");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel", converter+"$CriteriaModel");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule", converter+"$CriteriaRule");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform", converter+"$CriteriaTransform");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator", converter+"$CriteriaCoordinator");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryFilter", converter+"$QueryFilter");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.QueryRelationType", converter+"$QueryRelationType");
		
		// The nested FilterList loses its outer-class qualifier here and becomes a direct nested
		// class of the converter; the reverse entry restores CriteriaCoordinator$FilterList.
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter+"$FilterList");
		_toConvMapping.put("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList", converter+"$FilterList");

		_toConvMapping.put("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList",converter+"$SynchedCriteriaRuleList");
		
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration",converter+"$GanttConfiguration");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor",converter+"$GanttSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor",converter+"$CombinedSectionDescriptor");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor",converter+"$CriteriaSectionDescriptor");

		// These two nested enums map to converter classes whose simple names gain a LowerCase
		// prefix. initFromClassHash adds no key for $LowerCaseAlignment or $LowerCaseVAlignment,
		// so the reverse lookup for these two does not come from this class.
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment",converter+"$LowerCaseAlignment");
		_toConvMapping.put("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment",converter+"$LowerCaseVAlignment");
		
		// The four translation functions are nested in ErgonomicTranslationFunction but are
		// flattened onto the converter. For example,
		// ErgonomicTranslationFunction$DailyTranslationFunction becomes
		// FileConverter_v17_v18$DailyTranslationFunction.
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction",converter+"$DailyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction",converter+"$WeeklyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction",converter+"$MonthlyTranslationFunction");
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction",converter+"$YearlyTranslationFunction");
		
		_toConvMapping.put("com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction",converter+"$SumFunction");
		
	}
	
	/**
	 * Adds the incoming entries, each mapping a converter nested class name to an application
	 * class name. Apart from the ingrained property and the two alignment enums, each value that
	 * initToClassHash puts appears here as a key that leads back to the same full name it came
	 * from.
	 */
	protected void initFromClassHash() {
		// Same order as the outgoing side: the superclass entries go in first, then these.
		super.initFromClassHash();

		_fromConvMapping.put(converter+"$Pair",
							 "com.drarator.aurora.util.Pair");

		_fromConvMapping.put(converter+"$ElementProperty",
				"com.drarator.aurora.model.ElementProperty");

		_fromConvMapping.put(converter+"$AuxDescriptor",
		"com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor");

		_fromConvMapping.put(converter+"$Identifier",
		"com.drarator.aurora.util.identifiers.Identifier");

		_fromConvMapping.put(converter+"$ResourceAssignment",
				"com.drarator.aurora.model.elements.ResourceAssignment");
		
		_fromConvMapping.put(converter+"$FileInfo","com.drarator.aurora.filing.filer.FileInfo");
		_fromConvMapping.put(converter+"$ModelInfo","com.drarator.aurora.database.ModelInfo");

		_fromConvMapping.put(converter+"$UserPreferences","com.drarator.aurora.util.preferences.UserPreferences");
		_fromConvMapping.put(converter+"$SelectedPreferences","com.drarator.aurora.util.preferences.SelectedPreferences");
		_fromConvMapping.put(converter+"$PassivePreferences","com.drarator.aurora.util.preferences.PassivePreferences");
		_fromConvMapping.put(converter+"$AnalysisPreferences","com.drarator.aurora.util.preferences.AnalysisPreferences");

		_fromConvMapping.put(converter+"$RecentFile","com.drarator.aurora.ui.logic.RecentFile");
		
		_fromConvMapping.put(converter+"$PersistentGuiActivityData","com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData");
		_fromConvMapping.put(converter+"$UIState","com.drarator.aurora.ui.logic.persistence.UIState");
		
		_fromConvMapping.put(converter+"$PlotState","com.drarator.aurora.ui.plugins.plot.logic.PlotState");
		_fromConvMapping.put(converter+"$SchedulingPlotState","com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState");
		_fromConvMapping.put(converter+"$TemporalPlotState","com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState");

		_fromConvMapping.put(converter+"$GanttPlotState","com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState");
		_fromConvMapping.put(converter+"$PertPlotState","com.drarator.aurora.ui.plugins.pert.logic.PertPlotState");
		_fromConvMapping.put(converter+"$LabelManager","com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager");
		_fromConvMapping.put(converter+"$LabelConfiguration","com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration");
		_fromConvMapping.put(converter+"$SpatialPlotState","com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState");
		_fromConvMapping.put(converter+"$AssignmentPage","com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage");
		_fromConvMapping.put(converter+"$AssignmentGroup","com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup");
		_fromConvMapping.put(converter+"$NamedElementGroup","com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup");
		_fromConvMapping.put(converter+"$HistogramPlotState","com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState");
		_fromConvMapping.put(converter+"$ErgonomicPlotState","com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState");
		_fromConvMapping.put(converter+"$ErgonomicAssignmentPage","com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentPage");
		_fromConvMapping.put(converter+"$ErgonomicAssignmentGroup","com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicAssignmentGroup");
		_fromConvMapping.put(converter+"$TabularEditorState","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState");
		_fromConvMapping.put(converter+"$TabularEditorConfiguration","com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration");

		_fromConvMapping.put(converter+"$CriteriaModel","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel");
		_fromConvMapping.put(converter+"$CriteriaRule","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule");
		_fromConvMapping.put(converter+"$CriteriaTransform","com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform");
		_fromConvMapping.put(converter+"$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator");
		// Puts FilterList back under its outer class, CriteriaCoordinator.
		_fromConvMapping.put(converter+"$FilterList", "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList");
		_fromConvMapping.put(converter+"$QueryFilter", "com.drarator.aurora.ui.view.query.QueryFilter");
		_fromConvMapping.put(converter+"$QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType");
		
		_fromConvMapping.put(converter+"$SynchedCriteriaRuleList", "com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList");
		
		_fromConvMapping.put(converter+"$GanttConfiguration", "com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration");
		_fromConvMapping.put(converter+"$GanttSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.GanttSectionDescriptor");
		_fromConvMapping.put(converter+"$CombinedSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.CombinedSectionDescriptor");
		_fromConvMapping.put(converter+"$CriteriaSectionDescriptor", "com.drarator.aurora.ui.plugins.gantt.logic.CriteriaSectionDescriptor");
		
		// Restores the ErgonomicTranslationFunction qualifier that initToClassHash dropped for
		// these four functions.
		_fromConvMapping.put(converter+"$DailyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction");
		_fromConvMapping.put(converter+"$WeeklyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction");
		_fromConvMapping.put(converter+"$MonthlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction");
		_fromConvMapping.put(converter+"$YearlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction");
	
		_fromConvMapping.put(converter+"$SumFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction");
		
	}
}
