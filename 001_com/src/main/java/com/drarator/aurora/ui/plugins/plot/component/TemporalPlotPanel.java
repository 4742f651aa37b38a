/*
 * Produces hover text for a date-axis plot and passes axis and rebuild notifications to the owning
 * TemporalPlotDisplay. getInfoText wraps the date text and any subclass text in html. The date
 * text adds a flow time measured from the first flow's start date, using the display's calendar
 * provider. The display returned by getPlotDisplay is expected to be a TemporalPlotDisplay.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.stringparser.FlowTimeParser;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TemporalPlotPanel extends SchedulingPlotPanel {
	
	private static final long serialVersionUID = 38467141365209724L;

	public TemporalPlotPanel(PlotLogic logic, PlotEventHandler eventHandler) {
        super(logic, eventHandler);
    }

    @Override
    public String getInfoText(MouseEvent ev) {
    	Dimension plotSize = _logic.getPlotSize();
        // Points beyond the plot's width or height yield null, meaning no info text.
        if (ev.getX() <= plotSize.width && ev.getY() <= plotSize.height){
	        String text = "<html>";
	        text += getDateText(ev);
	        text += getAdditionalText(ev);
	        text += "</html>";
	        return text;
        }
        return null;
    }

    @PlotEventMethod(PlotAxisLogicChangedEvent.class)
    public void handleAxisLogicChanged(PlotAxisLogicChangedEvent ev) {
    	// Only axis changes whose reason is "detailed work timeline" can require a different
    	// x-axis header.
    	if ("detailed work timeline".equals(ev.getReasonAttribute())){
    		((TemporalPlotDisplay)getPlotDisplay()).maybeSwitchXAxisDisplay();
    	}
    }
    
    @Override
    protected void rebuildDisplay() {
    	super.rebuildDisplay();
    }
    
    @Override
    protected void completeRebuild(RebuildInfo rebuildInfo) {
    	((TemporalPlotDisplay)getPlotDisplay()).notifyPlotPanelRebuilt();
    	super.completeRebuild(rebuildInfo);
    }

    
    
    protected String getDateText(MouseEvent ev){
        StringBuilder sb = new StringBuilder();
        TemporalAxisLogic xLogic = (TemporalAxisLogic) _logic.getXAxisLogic();
        Date date = xLogic.getAxisLocation(ev.getX());
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);

        //display time only if it will be visible (not hidden behind a border)
        Rectangle visibleRect = getVisibleRect();
        // Points left of the visible rectangle fall behind a border, so they get no date or flow
        // time and the text stays empty.
        if (ev.getX() >= visibleRect.x){
            sb.append("<b>Date: </b>" + 
                new SimpleDateFormat("EEE MM-dd-yyyy HH:mm").format(date));
            
            SchedulingGuiDataModel dataModel = getLogic().getGuiDataModel();
            FlowWrapper flow = dataModel.getFirstFlowInstance();
            if (flow != null){
                ShaiCalendar startDate = flow.getStartDate();
                SchedulingCalendarWrapper calendar = 
                    ((TemporalPlotDisplay)getPlotDisplay()).getDisplayCalendarProvider().getCalendar();
                // Flow time is added only when a first flow exists and both the calendar and the
                // flow's start date are non-null.
                if (calendar != null && startDate != null){
                    Long dayBaselineSecs = (Long) GuiFacade.getGuiDataModel().getGlobalValue("calendarBaseline");
                    // The baseline is stored in seconds and converted to hours. For example, 28800
                    // seconds gives 8.0 hours; a missing value gives 0.
                    double dayBaselineHours = (dayBaselineSecs == null) ? 0 : ((double) dayBaselineSecs / 60 / 60);
                    int fullWorkTime = calendar.getFlowTime(startDate, new ShaiCalendar(date), dayBaselineHours, false, false);               
                    sb.append("&nbsp;&nbsp;&nbsp;<b>Flow Time: </b>" 
                                          + (new FlowTimeParser().format(fullWorkTime, null)));
                }
            }
        }        
        return sb.toString();
    }
    
    /**
     * Override this to provide display information beyond the date, when available.
     */
    protected String getAdditionalText(MouseEvent ev){
    	return "";
    }

}
