/*
 * Merges several NameMaps into one and reports gaps when a lookup from registered name to
 * conversion name fails. The constructor copies both directions of every given map into this
 * instance. getConversionName then prints a warning the first time a name within the project's
 * package prefix has no mapping, and it skips converter classes, array names and the names listed
 * as needing no versioning. Reported names build up in a static set shared by all instances until
 * getMissingNamesAndReset hands them over and starts a fresh set.
 */
package com.drarator.aurora.filing.filer.conversions;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetaNameMap extends NameMap
{
	/**
	 * This field is static, so every instance shares it. It both suppresses repeat warnings and
	 * records which names were missing.
	 */
	static Set<String> _knownMissingNames = new HashSet<String>();
	
	/**
	 * Some names will look like missing-conversions, but actually don't need versioning.
	 */
	static String[] NO_VERSIONING_NEEDED = {
		"com.drarator.aurora.ui.plugins.plot.config.PlotType$PertType",
		"com.drarator.aurora.ui.plugins.plot.config.PlotType$SpatialType",
		"com.drarator.aurora.ui.plugins.plot.config.PlotType$GanttType",
		"com.drarator.aurora.ui.plugins.plot.config.PlotType$HistogramType",
		"com.drarator.boeing.ui.plugins.plot.config.BoeingPlotType$GhostCompatibleGanttType",
		"com.drarator.boeing.ui.plugins.plot.config.BoeingPlotType$BarchartType",
		
		"com.drarator.aurora.ui.plugins.plot.logic.TemporalScale$Unit",
		"com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic$DisplayMode",
			
		"com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode",
		"com.drarator.aurora.ui.view.table.TableSorter$Directive",
		"com.drarator.aurora.ui.plugins.plot.component.ShapeEnum",
		"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$LineWrap",
		"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$VAlignment",
		"com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$Alignment",
		"com.drarator.aurora.ui.plugins.plot.component.FillPattern$Pattern",
		"com.drarator.aurora.ui.view.query.CompoundFilter$Conjunction",
		"com.drarator.boeing.model.elements.ActivityCSHistory$ORIGIN",
		"com.drarator.aurora.ui.plugins.feverchart.FeverChartSettings$BoundaryInfo",
		"com.drarator.aurora.util.TypedValue$TypedMapEntry",
		"com.drarator.aurora.util.preferences.SelectedPreferences$IoStrategy",
		"com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest$PosOption",
		
		"[Lcom.drarator.aurora.model.elements.calendar.DailyRoutine;",
		"[Lcom.drarator.aurora.util.ShaiCalendar;",
		"[Lcom.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;",
		
		"com.drarator.aurora.database.hibernate.HibernateListWrapper",
		"com.drarator.boeing.analysis.montecarlo.distributions.UniformDistribution",
		"com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution",
		"com.drarator.boeing.analysis.montecarlo.distributions.TriangularDistribution",
		"com.drarator.boeing.analysis.montecarlo.distributions.GaussianDistribution",
		"com.drarator.boeing.model.exclusivity.ExclusivityRelationType",
		
		"com.drarator.aurora.ui.view.preferences.ScheduleSettings",
		"com.drarator.boeing.ui.view.preferences.BoeingStableScheduleSettings",
		
		"com.drarator.boeing.model.exclusivity.Exclusivity",
		"com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic$GanttAxisOffset",
		"com.drarator.boeing.interfaces.cmad.areas.PersistentPosition",
		"com.drarator.aurora.ui.printing.StablePrinterAttributes",
		"com.drarator.aurora.ui.printing.StablePrinterAttributes$ReconstitutablePrintAttribute",
		"com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest",
		
		"com.drarator.boeing.model.elements.VariableLaborHelper",
		"com.drarator.boeing.model.elements.OpenDelayEstimates",
		"com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl$AxisLocation",
		
		"com.drarator.aurora.ui.plugins.histogram.component.ColorBarConfigurationPanel$ColorSorter",
		"com.drarator.aurora.util.histogram.GranularityFunction",
		"com.drarator.aurora.util.histogram.BinningFunction$PercentageFunction",
		"com.drarator.aurora.util.histogram.GranularityFunction$MonthGranularity",
		"com.drarator.aurora.util.histogram.GranularityFunction$DayGranularity",
		"com.drarator.aurora.util.histogram.BinningFunction$MaximumFunction",
		
		"com.drarator.aurora.util.Duration",
		"com.drarator.boeing.model.elements.properties.IdString",
		"com.drarator.aurora.ui.plugins.plot.component.labels.UserAttributeLabelFunction",
		
		"com.drarator.aurora.ui.view.hierarchy.SetVisualHierarchyAction$PersistentLayerDefinitions",
		"com.drarator.aurora.model.rules.IntermediateActivityLayerManager$UserAttributeLayerDefinition",
		"com.drarator.aurora.model.rules.IntermediateActivityLayerManager$LayerDefinition",
		"com.drarator.aurora.ui.view.SchedulingResultsState",
		
		"com.drarator.boeing.model.elements.properties.CsLn",
		"com.drarator.boeing.model.elements.properties.FiringOrderDefinition",
		"com.drarator.boeing.model.elements.properties.FiringOrderPatternConfiguration",
		"com.drarator.boeing.model.elements.properties.FiringOrderPattern",
		"com.drarator.boeing.model.elements.properties.FiringOrderStep",
		
		"com.drarator.aurora.model.GenericPropertyMap$DATA_ORIGIN",
		"com.drarator.aurora.ui.logic.stringparser.StringParserPreferences",
		"com.drarator.boeing.ui.logic.element.BoeingActivityWrapper$BoeingActivityAuxDescriptor",
		"com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement$SpatialPlotElementKey",
		"com.drarator.aurora.ui.printing.Component_ColumnHeaderPrinter$RepeatingXAxis",

		"com.drarator.aurora.util.ShaiCalendar",

		"com.drarator.alaska.model.AlaskaScheduleSettings",
		};

	/**
	 * Lookup set built from NO_VERSIONING_NEEDED.
	 */
	static Set<String> _noVersioningNeededSet;

	static
	{
		// The set is built once at class load. Matching is exact on the full binary name, so
		// nested types need the $ form, e.g. "...PlotType$GanttType".
		_noVersioningNeededSet = new HashSet<String>(Arrays.asList(NO_VERSIONING_NEEDED));
	}

	public MetaNameMap(Collection<NameMap> nameMaps)
	{
		// The inherited NameMap constructor has already made the two empty maps. initNameMap is
		// not called, so the only mappings present are those copied from the given maps.
		populateMetaMap(nameMaps);
	}	

	public static Set<String> getMissingNamesAndReset()
	{
		// The live set is returned and a new one swapped in. The caller then owns the returned set
		// and later warnings go to the new one, so a name reported before a reset can be reported
		// again after it.
		Set<String> missingNames = _knownMissingNames;
		_knownMissingNames = new HashSet<String>();
		return missingNames;
	}
	
	protected void populateMetaMap(Collection<NameMap> nameMaps)
	{
		// Maps are merged in the collection's iteration order; transferMappings decides how
		// clashes between them resolve.
		for (NameMap nameMap : nameMaps)
		{
			transferMappings(_toConvMapping, nameMap._toConvMapping);
			transferMappings(_fromConvMapping, nameMap._fromConvMapping);
		}
	}
	
	protected void transferMappings(Map<String,String> toUpdate, Map<String,String> source)
	{
		for (Map.Entry<String, String> toEntry : source.entrySet())
		{
			String newValue = toEntry.getValue();
			// When two maps share a key, identical values are skipped. Differing values print a
			// warning and the later map's value replaces the earlier one; for example, merging
			// {A→X} and then {A→Y} warns and leaves A→Y.
			if (toUpdate.containsKey(toEntry.getKey()))
			{
				String oldVal = toUpdate.get(toEntry.getKey());
				if (!Objects.equal(oldVal, newValue))
					System.out.println("WARNING: multiple definitions for " + toEntry.getKey() + "; " + oldVal + " vs " + newValue);
				else
					continue;
			}
			toUpdate.put(toEntry.getKey(), newValue);
		}
	}

	@Override
	public String getConversionName(String regName)
	{
		String convName = super.getConversionName(regName);		
		// Only names that lack a mapping and contain the project package prefix are checked
		// further. Any other name returns the lookup result without a message.
		if (convName == null && regName.contains("com.drarator"))
		{
			// Names of converter classes are returned as null without a warning.
			if (regName.contains("FileConverter"))
				return convName;
			
			if (regName.startsWith("["))
				return null; //array type names are not reported
			
			// Each name is warned about once until the next reset, and names in the no-versioning
			// set are never warned about.
			if (!_knownMissingNames.contains(regName) && !_noVersioningNeededSet.contains(regName))
			{
				System.out.println("WARNING: no conversion found for " + regName +
							"; may be missing a class definition in FileConverter, " +
							"and/or the package/class specified in the annotation is incorrect");
				_knownMissingNames.add(regName);
			}
		}
		return convName;
	}
}
