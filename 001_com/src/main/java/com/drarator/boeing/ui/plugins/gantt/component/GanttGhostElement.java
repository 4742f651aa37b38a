package com.drarator.boeing.ui.plugins.gantt.component;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.plugins.gantt.logic.GanttGhostEntity;

import java.util.List;

/**
 * Gantt ghost element, drawn for a {@link GanttGhostEntity}.
 */
public class GanttGhostElement extends GanttPlotElement
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * 
     * @param entity - the ghost entity this element is modeling
     * @param section - the section this element ensconced within
     * @param stripeIndex - the stripe this element is charting on
     */
    public GanttGhostElement(GanttGhostEntity entity, PlotSectionDescriptor section, int stripeIndex)
    {
        // Ghost elements have no snapshot name.
        super(entity, section, stripeIndex, null);
    }

    @Override
    protected List<Pair<String, LabelConfiguration.FontItem>> getLabelData(LabelConfiguration label)
    {
        // Every label line shows the fixed text "ghost", keeping the font settings of each item.
        List<Pair<String, LabelConfiguration.FontItem>> labelData = Lists.newArrayList();
        for(LabelConfiguration.FontItem fontItem : label.getFontItems())
        {
            labelData.add(new Pair<String, LabelConfiguration.FontItem>("ghost", fontItem));
        }
        return labelData;
    }

    @Override
    public ShaiCalendar getStartCalendar()
    {
        // Dates come straight from the ghost entity, not from a schedulable wrapper.
        return ((GanttGhostEntity)getEntity()).getStartDate();
    }

    @Override
    public ShaiCalendar getEndCalendar()
    {
        return ((GanttGhostEntity)getEntity()).getEndDate();
    }

    @Override
    public Object getElementKey()
    {
        // Using the instance as key means no two ghosts ever share a key, even when they model the
        // same dates.
        return this; // each ghost element is its own key
    }
}
