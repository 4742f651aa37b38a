package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

/**
 * Customized GanttPlotElement
 */
public class BoeingGanttPlotElement extends GanttPlotElement
{
    private static final long serialVersionUID = 8609719571826136564L;

    private Rectangle _completionBarRectangle = null;
    private Rectangle _entryDateRectangle = null;
    private Rectangle _plannedRectangle = null;
    private List<Rectangle> _partsShortageRectangles = Collections.emptyList();

    private boolean _completionBarComplete;

    /**
     * constructor
     * 
     * @param entity the scheduling entity
     * @param section the parent section
     * @param stripeIndex the element index
     */
    public BoeingGanttPlotElement(GanttPlotEntity entity, PlotSectionDescriptor section, int stripeIndex)
    {
        super(entity, section, stripeIndex);
    }

    /**
     * constructor
     * 
     * @param entity the scheduling entity
     * @param section the parent section
     * @param stripeIndex the element index
     * @param snapshotName the snapshot name
     */
    public BoeingGanttPlotElement(GanttPlotEntity entity, PlotSectionDescriptor section, int stripeIndex, String snapshotName)
    {
        super(entity, section, stripeIndex, snapshotName);
    }

    /**
     * Enable choosing a property as start date
     */
    @Override
    protected ShaiCalendar getStartForEl(SchedulableWrapper sched)
    {
        // The element can be painted or measured before it is attached to a panel; with no panel
        // the default dates are used.
        BoeingGanttPlotPanel plotPanel = (BoeingGanttPlotPanel)getPlotPanel();
        if(plotPanel == null)
            return super.getStartForEl(sched);
        String startProp = plotPanel.getStartDateProperty();
        // Falls back to the default start when no date source is chosen or this schedulable lacks
        // the property. The stored value is assumed to be a ShaiCalendar.
        if(startProp != null && sched.hasProperty(startProp))
        {
            return (ShaiCalendar)sched.getPropertyValue(startProp);
        }
        return super.getStartForEl(sched);
    }

    /**
     * Enable choosing a property as end date
     */
    @Override
    protected ShaiCalendar getEndForEl(SchedulableWrapper sched)
    {
        BoeingGanttPlotPanel plotPanel = (BoeingGanttPlotPanel)getPlotPanel();
        if(plotPanel == null)
            return super.getEndForEl(sched);
        String endProp = plotPanel.getEndDateProperty();
        // Same fallback rule as the start date: missing property name or missing property gives
        // the default end.
        if(endProp != null && sched.hasProperty(endProp))
        {
            return (ShaiCalendar)sched.getPropertyValue(endProp);
        }
        return super.getEndForEl(sched);
    }

    @Override
    public PlotElementRectanglePainter.RectangleStyle createRectangleStyle()
    {
        PlotElementRectanglePainter.RectangleStyle style = super.createRectangleStyle();

        // When the planned outline is on, the normal border is dropped so only the planned outline
        // is drawn as a border.
        if(Boolean.TRUE.equals(getVisualDefinition().getProperty("planned start/end outline")))
            style._borderColor = null;
            
        return style;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // Overlays are painted after the base element so they sit on top of it; the caller's color
        // is restored at the end.
        super.paintComponent(g);
        Color oldColor = g.getColor();

        ScheduleDefinition visualDefinition = getVisualDefinition();

        if(Boolean.TRUE.equals(visualDefinition.getProperty("parts shortage highlight")))
            drawPartsShortageIndicator(g);
        if(Boolean.TRUE.equals(visualDefinition.getProperty("entry date indicator")))
            drawEntryDateIndicator(g);
        if(Boolean.TRUE.equals(visualDefinition.getProperty("planned start/end outline")))
            drawPlannedDatesOutline(g);

        // The completion bar is drawn last and unconditionally here; its own flags decide whether
        // it shows.
        drawUsageRectangle(g, visualDefinition);

        g.setColor(oldColor);
    }

    private void drawPartsShortageIndicator(Graphics g)
    {
        Color partsShortageColor = (Color)getVisualDefinition().getProperty("parts shortage color");
        PlotDefinition plotDef = _entity.getPlotLogic().getDisplayLogic().getPlotDefinition();
        // Unboxing throws if the plot definition has no "grayscale mode" value.
        boolean grayscaleMode = (Boolean)plotDef.getProperty("grayscale mode");
        PlotElementRectanglePainter.RectangleStyle style = new PlotElementRectanglePainter.RectangleStyle().setBackgroundColor(partsShortageColor);

        for(Rectangle rectangle : _partsShortageRectangles)
        {
            PlotElementRectanglePainter.fillRectangle((Graphics2D)g, rectangle, style, grayscaleMode);
        }
    }

    /**
     * Draw an outline for the planned start and end dates of the job
     * 
     * @param g - the graphics to draw on
     */
    private void drawPlannedDatesOutline(Graphics g)
    {
        if(_plannedRectangle != null)
        {
            // Reuses the element's normal border color and width, which createRectangleStyle
            // cleared from the base style when this outline is on.
            PlotElementRectanglePainter.RectangleStyle style = new PlotElementRectanglePainter.RectangleStyle().setBorderColor(_borderColor).setBorderWidth(_borderWidth);
            PlotElementRectanglePainter.drawRectangleBorder((Graphics2D)g, _plannedRectangle, style);
        }
    }

    /**
     * Draw a black indicator in the entry date rectangle, if one is set.
     */
    private void drawEntryDateIndicator(Graphics g)
    {
        if(_entryDateRectangle != null)
        {
            g.setColor(Color.BLACK);
            drawFilledDiamond(g, _entryDateRectangle);
        }
    }

    /**
     * Draw a filled diamond shape within the given rectangle.
     * 
     * @param g - the graphic object to use
     * @param r - the rectangle to draw on
     */
    public static void drawFilledDiamond(Graphics g, Rectangle r)
    {
        // Vertices are the midpoints of the rectangle's edges; for x=0, y=0, width 10, height 6
        // they are (0,3), (5,0), (10,3), (5,6). Integer division rounds odd sizes down.
        Polygon pgon = new Polygon();

        pgon.addPoint(r.x, r.y + r.height / 2);
        pgon.addPoint(r.x + r.width / 2, r.y);
        pgon.addPoint(r.x + r.width, r.y + r.height / 2);
        pgon.addPoint(r.x + r.width / 2, r.y + r.height);

        ((Graphics2D)g).fill(pgon);
    }

    /**
     * Draw the usage rectangle which represents progress rate.
     */
    private void drawUsageRectangle(Graphics g, ScheduleDefinition visualDefinition)
    {
        if(_completionBarRectangle != null)
        {
            // Complete and in-progress bars each have their own on/off flag and color, defaulting
            // to black and gray.
            if(_completionBarComplete)
            {
                if(Boolean.TRUE.equals(visualDefinition.getProperty("completion bar (complete)")))
                {
                    Color color = (Color)visualDefinition.getProperty("completion bar color");
                    g.setColor(color == null ? Color.black : color);
                    ((Graphics2D)g).fill(_completionBarRectangle);
                }
            }
            else
            {
                if(Boolean.TRUE.equals(visualDefinition.getProperty("completion bar (in progress)")))
                {
                    Color color = (Color)visualDefinition.getProperty("in progress bar color");
                    g.setColor(color == null ? Color.gray : color);
                    ((Graphics2D)g).fill(_completionBarRectangle);
                }
            }
        }

    }

    /**
     * Set the completion bar rectangle.
     * 
     * @param r - the rectangle
     * @param complete - whether the rectangle is for completed activities or in progress activities
     */
    public void setCompletionBarRectangle(Rectangle r, boolean complete)
    {
        // A null rectangle turns the completion bar off.
        _completionBarRectangle = r;
        _completionBarComplete = complete;
    }

    /**
     * Set the rectangle in which the entry date indicator is drawn.
     */
    public void setEntryDateRectangle(Rectangle r)
    {
        _entryDateRectangle = r;
    }

    /**
     * Set the rectangle delimited by the planned start and the planned end of the job
     */
    public void setPlannedRectangle(Rectangle plannedRectangle)
    {
        _plannedRectangle = plannedRectangle;
    }

    public void setPartsShortageRectangles(List<Rectangle> partsShortRects)
    {
        // Null and empty both become the shared empty list, so painting never has to check for
        // null. A non-empty list is kept as given, not copied.
        if(partsShortRects == null || partsShortRects.isEmpty())
            _partsShortageRectangles = Collections.emptyList();
        else
            _partsShortageRectangles = partsShortRects;
    }
}
