/*
 * Keeps two tables of fully qualified class names for converting saved GUI data between versions
 * 15 and 16. The forward table sends application class names to nested classes of
 * FileConverter_v15_v16, and the reverse table sends those nested classes back to application
 * class names. Each init method first lets the superclass fill its table and then adds the entries
 * here. Most names map to a nested class with the same simple name, but a few forward and reverse
 * pairs differ, so those types come back under another name or package.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Adds only table entries; lookup and use of the two tables stay in NameMap.
 */
public class Version_v15_v16_NameMap extends NameMap {

	/**
	 * Holds the binary name of FileConverter_v15_v16, which lives in this package. Appending
	 * "$Pair" gives the name that Class.getName reports for a nested class Pair, for example
	 * FileConverter_v15_v16$Pair. It is static, so it is set when the class loads, before either
	 * init method can use it.
	 */
	private static String converter = FileConverter_v15_v16.class.getName();
	
	/**
	 * Fills the table that maps each listed application class name to the name of a converter
	 * nested class.
	 */
	@Override
	protected void initToClassHash() {
		// Runs first so the base entries are in place before the entries below are added.
		super.initToClassHash();
		_toConvMapping.put( "com.drarator.aurora.util.Pair", converter + "$Pair" );
		_toConvMapping.put( "com.drarator.aurora.model.ElementProperty", converter + "$ElementProperty" );
		// A second source name maps to the same converter class as ElementProperty. The reverse
		// table maps that class back only to ElementProperty, so data under either old name comes
		// back as ElementProperty.
		_toConvMapping.put( "com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty", converter + "$ElementProperty" );
		_toConvMapping.put( "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor", converter + "$AuxDescriptor" );
		_toConvMapping.put( "com.drarator.aurora.util.identifiers.Identifier", converter + "$Identifier" );
		_toConvMapping.put( "com.drarator.aurora.filing.filer.FileInfo", converter + "$FileInfo" );
		_toConvMapping.put( "com.drarator.aurora.database.ModelInfo", converter + "$ModelInfo" );
		// The four preference types each get their own converter class. This keeps them distinct
		// when the reverse table maps them back.
		_toConvMapping.put( "com.drarator.aurora.util.preferences.UserPreferences", converter + "$UserPreferences" );				
		_toConvMapping.put( "com.drarator.aurora.util.preferences.SelectedPreferences", converter + "$SelectedPreferences" );				
		_toConvMapping.put( "com.drarator.aurora.util.preferences.PassivePreferences", converter + "$PassivePreferences" );				
		_toConvMapping.put( "com.drarator.aurora.util.preferences.AnalysisPreferences", converter + "$AnalysisPreferences" );		
		_toConvMapping.put( "com.drarator.aurora.ui.logic.RecentFile", converter + "$RecentFile" );		
		// Split over two lines only for length; it has the same form as the other entries.
		_toConvMapping.put( "com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData",
				converter + "$PersistentGuiActivityData" );		
		_toConvMapping.put( "com.drarator.aurora.ui.logic.persistence.UIState", converter + "$UIState" );		
		// The plot-state entries for the plot, scheduling, PERT, spatial and histogram plugins
		// each map one to one to a converter class. Each has a matching reverse entry with the
		// same application name.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.PlotState", converter + "$PlotState" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState", converter + "$SchedulingPlotState" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState", converter + "$PertPlotState" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager", converter + "$LabelManager" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration", converter + "$LabelConfiguration" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState", converter + "$SpatialPlotState" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage", converter + "$AssignmentPage" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup", converter + "$AssignmentGroup" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup", converter + "$NamedElementGroup" );		
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState", converter + "$HistogramPlotState" );		
		// The ergonomic plot state comes from a different top-level package than the others, but
		// it is handled the same way.
		_toConvMapping.put( "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState", converter + "$ErgonomicPlotState" );

		_toConvMapping.put( "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState", converter + "$TabularEditorState" );	
		// Here the names change. TabularPreferences is read as $TabularEditorConfiguration, and
		// the reverse table maps that to TabularEditorConfiguration, so the type changes name
		// across the conversion.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.tabulareditor.TabularPreferences", converter + "$TabularEditorConfiguration" );
		
		// The three criteria types map one to one, and each has a reverse entry with the same
		// name.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel", converter + "$CriteriaModel" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule", converter + "$CriteriaRule" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform", converter + "$CriteriaTransform" );
		
		// The query types map one to one. The reverse table also lists a $FilterList entry aimed
		// at a nested class of CriteriaCoordinator.
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.CriteriaCoordinator", converter + "$CriteriaCoordinator" );
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.QueryFilter", converter + "$QueryFilter" );
		_toConvMapping.put( "com.drarator.aurora.ui.view.query.QueryRelationType", converter + "$QueryRelationType" );
				
		// TemporalPlotState goes to $GanttPlotState. The reverse table maps $GanttPlotState to
		// GanttPlotState in the gantt plugin package, so this type moves to a new class and
		// package.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState", converter + "$GanttPlotState" );
		
		// The nested types Alignment and VAlignment of LabelConfiguration use the "$" binary-name
		// form. They map to converter classes with other simple names, and the reverse entries
		// restore the same nested names.
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment", converter + "$LowerCaseAlignment" );
		_toConvMapping.put( "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment", converter + "$LowerCaseVAlignment" );
		

		// Each of the four nested translation-function types gets its own converter class. The
		// reverse table maps each one back to the same nested name.
		_toConvMapping.put( "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction", converter + "$DailyTranslationFunction" );
		_toConvMapping.put( "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction", converter + "$WeeklyTranslationFunction" );
		_toConvMapping.put( "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction", converter + "$MonthlyTranslationFunction" );
		_toConvMapping.put( "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction", converter + "$YearlyTranslationFunction" );
		_toConvMapping.put( "com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction", converter + "$SumFunction" );

		// The request types are keyed by the same binary names as the other entries.
		_toConvMapping.put( "com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest", converter + "$CmadTaskImportRequest" );
		
		_toConvMapping.put( "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest", converter + "$ControlCodeRequest" );
		// A two-level nested name: PosOption inside ControlCodeRequest maps to PosOption inside
		// the converter's ControlCodeRequest, written as two "$" segments.
		_toConvMapping.put( "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption", converter + "$ControlCodeRequest$PosOption" );
	}

	/**
	 * Fills the reverse table, mapping converter nested class names back to the application class
	 * names used after conversion.
	 */
	@Override
	protected void initFromClassHash() {
		// As in the forward method, the base entries go in first and these are added afterwards.
		super.initFromClassHash();
		// The key here is the value from the matching forward entry, $Pair. The value is the same
		// application name that the forward table used as its key, so Pair keeps its name through
		// the conversion.
		_fromConvMapping.put( converter + "$Pair", "com.drarator.aurora.util.Pair" );
		_fromConvMapping.put( converter + "$ElementProperty", "com.drarator.aurora.model.ElementProperty" );
		_fromConvMapping.put( converter + "$AuxDescriptor", "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor" );
		_fromConvMapping.put( converter + "$Identifier", "com.drarator.aurora.util.identifiers.Identifier" );
		_fromConvMapping.put( converter + "$FileInfo", "com.drarator.aurora.filing.filer.FileInfo" );
		_fromConvMapping.put( converter + "$ModelInfo", "com.drarator.aurora.database.ModelInfo" );
		_fromConvMapping.put( converter + "$UserPreferences", "com.drarator.aurora.util.preferences.UserPreferences" );				
		_fromConvMapping.put( converter + "$SelectedPreferences", "com.drarator.aurora.util.preferences.SelectedPreferences" );				
		_fromConvMapping.put( converter + "$PassivePreferences", "com.drarator.aurora.util.preferences.PassivePreferences" );				
		_fromConvMapping.put( converter + "$AnalysisPreferences", "com.drarator.aurora.util.preferences.AnalysisPreferences" );
		_fromConvMapping.put( converter + "$RecentFile", "com.drarator.aurora.ui.logic.RecentFile" );
		_fromConvMapping.put( converter + "$PersistentGuiActivityData",
				"com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData" );
		_fromConvMapping.put( converter + "$UIState", "com.drarator.aurora.ui.logic.persistence.UIState" );
		_fromConvMapping.put( converter + "$PlotState", "com.drarator.aurora.ui.plugins.plot.logic.PlotState" );
		_fromConvMapping.put( converter + "$SchedulingPlotState", "com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState" );
		// There is no forward entry that produces $TemporalPlotState; its presence here concerns
		// only the reverse table.
		_fromConvMapping.put( converter + "$TemporalPlotState", "com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState" );
		// This is the target for data that the forward table sent from TemporalPlotState.
		_fromConvMapping.put( converter + "$GanttPlotState", "com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState" );
		_fromConvMapping.put( converter + "$PertPlotState", "com.drarator.aurora.ui.plugins.pert.logic.PertPlotState" );
		_fromConvMapping.put( converter + "$LabelManager", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager" );
		_fromConvMapping.put( converter + "$LabelConfiguration", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration" );
		_fromConvMapping.put( converter + "$SpatialPlotState", "com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState" );
		_fromConvMapping.put( converter + "$AssignmentPage", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage" );
		_fromConvMapping.put( converter + "$AssignmentGroup", "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup" );
		_fromConvMapping.put( converter + "$NamedElementGroup", "com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup" );
		_fromConvMapping.put( converter + "$HistogramPlotState", "com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState" );
		_fromConvMapping.put( converter + "$ErgonomicPlotState", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicPlotState" );
		_fromConvMapping.put( converter + "$TabularEditorState", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState" );
		// This is the reverse half of the rename from TabularPreferences.
		_fromConvMapping.put( converter + "$TabularEditorConfiguration", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorConfiguration" );
		
		_fromConvMapping.put( converter + "$CriteriaModel", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel" );
		_fromConvMapping.put( converter + "$CriteriaRule", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule" );
		_fromConvMapping.put( converter + "$CriteriaTransform", "com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform" );
		
		_fromConvMapping.put( converter + "$CriteriaCoordinator", "com.drarator.aurora.ui.view.query.CriteriaCoordinator" );
        // The indentation changes here, but the entries keep the same form.
        _fromConvMapping.put( converter + "$FilterList", "com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList" );
        _fromConvMapping.put( converter + "$QueryFilter", "com.drarator.aurora.ui.view.query.QueryFilter" );
        _fromConvMapping.put( converter + "$QueryRelationType", "com.drarator.aurora.ui.view.query.QueryRelationType" );
        
        // Both alignment converter classes map back to the same nested LabelConfiguration names
        // that the forward table read them from.
        _fromConvMapping.put( converter + "$LowerCaseAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment" );
        _fromConvMapping.put( converter + "$LowerCaseVAlignment", "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment" );
        
        
        // The translation-function entries are spread over several lines with blank lines between
        // them. Each one still pairs one converter class with one nested name.
        _fromConvMapping.put( converter + "$DailyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction" );


        
        _fromConvMapping.put( converter + "$WeeklyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction" );
        _fromConvMapping.put( converter + "$MonthlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction" );
        _fromConvMapping.put( converter + "$YearlyTranslationFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction" );

        
        // SumFunction is a top-level class in the ergonomic logic package and maps back under its
        // own name.
        _fromConvMapping.put( converter + "$SumFunction", "com.drarator.boeing.gui.plots.ergonomic.logic.SumFunction" );
        
        // This is the reverse of the task-import request entry, with the name unchanged.
        _fromConvMapping.put( converter + "$CmadTaskImportRequest", "com.drarator.boeing.gui.integrations.cmad.tasks.CmadTaskImportRequest" );
        
        _fromConvMapping.put( converter + "$ControlCodeRequest", "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest" );
        // The two-segment nested key matches the forward value exactly, so PosOption maps back to
        // ControlCodeRequest$PosOption.
        _fromConvMapping.put( converter + "$ControlCodeRequest$PosOption", "com.drarator.boeing.gui.integrations.cmad.tasks.prgOthr.ControlCodeRequest$PosOption" );
	}

}
