/*
 * Wraps one activity for the daily plot and turns it into at most one DailyPlotElement. That
 * element spans the activity's start and end. It is created only when the plot logic's filters
 * pass and the activity's date range overlaps the date window stored in the plot definition.
 */
package com.drarator.aurora.ui.plugins.daily.logic;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.daily.component.DailyPlotElement;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.PlotEntityCriteriaContext;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotEntity;
import com.drarator.aurora.util.Calendars;
import com.drarator.aurora.util.ShaiCalendar;

public class DailyPlotEntity extends SchedulingPlotEntity
{

   public DailyPlotEntity(GuiModelElementWrapper el, PlotLogic logic)
   {
      super(el, logic);
   }

   @Override
   public DailyPlotLogic getPlotLogic()
   {
      return (DailyPlotLogic)super.getPlotLogic();
   }

   /**
    * This override is done to apply Daily Plot specific filtering, so that we only get entities that are in the
    * currently displayed time frame.
    */
   @Override
   public void createAndAddElements()
   {
      // Apply daily plot specific filtration
      if (getPlotLogic().passesFilters(getGuiModelElement(), new PlotEntityCriteriaContext(this)) &&
            isInCurrentTimeSpan(getGuiModelElement()))
      {
         // The snapshot name is passed as null, and the overload below does not use it.
         createAndAddElements(null);
      }
   }

   /**
    * Compares the "start date" and "end date" properties of the element with the same two
    * properties of the plot definition, which hold the displayed window.
    */
   protected boolean isInCurrentTimeSpan(GuiModelElementWrapper element)
   {
      // displayed range
      PlotDefinition pd = getPlotLogic().getDisplayLogic().getPlotDefinition();
      ShaiCalendar plotStart = (ShaiCalendar)pd.getProperty("start date");
      ShaiCalendar plotEnd = (ShaiCalendar)pd.getProperty("end date");
      
      // element's range
      ShaiCalendar elementStart = (ShaiCalendar)element.getPropertyValue("start date");
      ShaiCalendar elementEnd = (ShaiCalendar)element.getPropertyValue("end date");
      
      // A window or element with any missing bound is treated as outside the window, so no element
      // is drawn for it.
      if (plotStart == null || plotEnd == null || elementStart == null || elementEnd == null)
      {
         return false;
      }
      
      return Calendars.range(plotStart, plotEnd).overlaps(Calendars.range(elementStart, elementEnd));
   }
   
   protected void createAndAddElements(String snapshotName)
   {
      // The cast requires the wrapped element to be an ActivityWrapper. In this document,
      // DailyPlotLogic only builds these entities through createActivityEntity.
      ActivityWrapper activity = (ActivityWrapper)getGuiModelElement();
      ShaiCalendar start = activity.getStartDate();
      ShaiCalendar end = activity.getEndDate();
      
      // An activity without both dates adds no element.
      if (start == null || end == null)
         return;
      
      DailyPlotElement el = new DailyPlotElement(this, false, start.getTime(), end.getTime());
      addElement(el);
   }
}
