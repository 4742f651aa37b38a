package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.gantt.control.GanttPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer;
import com.drarator.boeing.ui.plugins.gantt.logic.BoeingGanttPlotLogic;

import java.awt.event.MouseEvent;

/**
 * Customized parts of the Gantt plot panel
 */
public class BoeingGanttPlotPanel extends GanttPlotPanel
{
    private static final long serialVersionUID = -5871637522591500515L;

    /**
     * Both stay null until a known date source is set, which makes elements use their default
     * dates.
     */
    protected String _startDateProperty;
    protected String _endDateProperty;

    /**
     * Constructor
     * 
     * @param logic the logic engine
     * @param eventHandler the event handler
     */
    public BoeingGanttPlotPanel(GanttPlotLogic logic, PlotEventHandler eventHandler)
    {
        super(logic, eventHandler);
    }

    @Override
    public BoeingGanttPlotLogic getLogic()
    {
        return (BoeingGanttPlotLogic)super.getLogic();
    }

    @Override
    protected ConstraintLayer createConstraintLayer()
    {
        return new BoeingGanttConstraintLayer(this, getLogic(), getEventHandler());
    }

    @Override
    protected PlotElementControl createElementControl()
    {
        // Replaces only the drag behavior of the default element control; the rest of it is kept.
        return super.createElementControl().setDragBehavior(new BoeingGanttPlotElementDragBehavior(getLogic(), getSelectionModel(), getPlotDisplay()));
    }

    /**
     * Element drag class that prevents viewer-only users from moving around elements.
     */
    private class BoeingGanttPlotElementDragBehavior extends GanttPlotElementDragBehavior
    {
        /**
         * Constructor
         * 
         * @param logic the plot logic
         * @param selectionModel the selection model
         * @param display the plot display containing this panel
         */
        public BoeingGanttPlotElementDragBehavior(GanttPlotLogic logic, PlotSelectionModel selectionModel, PlotDisplay display)
        {
            super(logic, selectionModel, display);
        }

        @Override
        protected boolean allowDragging(MouseEvent me)
        {
            // prevents the mouse dragging from starting
            if(super.allowDragging(me) && !RoleManager.getInstance().isAuroraViewer())
                return true;
            else
                return false;
        }
    }

    /**
     * @return the property name containing the start date for this plot, or null if none was chosen.
     */
    public String getStartDateProperty()
    {
        return _startDateProperty;
    }

    /**
     * @return the property name containing the end date for this plot, or null if none was chosen.
     */
    public String getEndDateProperty()
    {
        return _endDateProperty;
    }

    /**
     * Handle a reconfigure event for gantt<p>
     * It is currently used to implement the date source choice for:<ul>
     * <li>Scheduled dates</li>
     * <li>Stable dates</li>
     * <li>Baseline dates</li>
     * </ul>
     */
    @Override
    @PlotEventMethod(PlotNeedsReconfigureEvent.class)
    public void handleReconfigureEvent(PlotNeedsReconfigureEvent ev)
    {
        super.handleReconfigureEvent(ev);

        String reason = ev.getReasonAttribute();
        // Only reconfigure events for the date source change the date properties; all others are
        // handled by the base class alone.
        if("date property to display".equals(reason))
        {
            String dateSource = (String)ev.getReasonValue();
            setDateSource(dateSource);
        }
    }

    /**
     * Set the date source to use to draw the Gantt. This enables switching between:<ul>
     * <li>scheduled dates ("start date"/"end date")</li>
     * <li>stable dates ("stable start date"/"stable end date")</li>
     * <li>baseline dates ("baseline start date"/"baseline end date")</li>
     * </ul>
     * 
     * @param dateSource the date source type (scheduled, stable, baseline)
     */
    public void setDateSource(String dateSource)
    {
        // An unrecognized or null source leaves the current properties unchanged, but a rescale is
        // still posted.
        if("scheduled dates".equals(dateSource))
        {
            _startDateProperty = "start date";
            _endDateProperty = "end date";
        }
        else if("stable dates".equals(dateSource))
        {
            _startDateProperty = "stable start date";
            _endDateProperty = "stable end date";
        }
        else if("baseline dates".equals(dateSource))
        {
            _startDateProperty = "baseline start date";
            _endDateProperty = "baseline end date";
        }

        // rescaling is necessary here for this change to take effect
        getEventHandler().postEvent(new PlotNeedsRescaleEvent());
    }
}
