/*
 * Lays out activities on a daily plot, with dates on the x axis and the time of day on the y axis.
 * The visible date window is kept as the "start date" and "end date" properties of the plot
 * definition. getEntities, slideWindow and setWindowDuration all read these properties, and the
 * moves write new dates back through the temporal helper. Only activities become entities. A
 * change to an element's start or end date makes its entity be added again, and when not
 * scheduling it also makes the plot be recreated.
 */
package com.drarator.aurora.ui.plugins.daily.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.daily.component.DailyPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DailyPlotLogic extends SchedulingPlotLogic implements TemporalPlotLogic
{

   public DailyPlotLogic(SchedulingGuiDataModel dataModel, AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic,
         SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler)
   {
      super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
   }

   @Override
   protected boolean isEntityAddTrigger(String propName)
   {
      // Changes to a planning element start and end dates need to trigger re-creation of the plot plugin
      // (this way elements that are now out of range are dropped, and elements that are now in the range are added)
      if ("start date".equals(propName) || "end date".equals(propName) )
      {
         // Returning true makes changed activities be re-added, so entities that entered or left
         // the window are picked up.
         return true;
      }
      
      return super.isEntityAddTrigger(propName);
   }

   @Override
   protected TemporalLogicHelper createTemporalHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler)
   {
      return new TemporalLogicHelper(this, getEventHandler())
      {
         @Override
         public void initDisplayDates(boolean includeActivities)
         {
            Pair<ShaiCalendar, ShaiCalendar> dates = estimateDates();
            setDisplayDates(dates.getFirst(), dates.getSecond());
         }
         
         @Override
         protected Pair<ShaiCalendar, ShaiCalendar> estimateDates()
         {
            // TODO: hard coded values for current date
            ShaiCalendar today = new ShaiCalendar(2017, 8, 1);
            System.out.println(today.standardFormat());
            today.set(Calendar.DAY_OF_WEEK, 1);
            System.out.println(today.standardFormat());
            ShaiCalendar aWeekLater = today.getRelativeDay(7, true);
            System.out.println(today.standardFormat() + " - " + aWeekLater.standardFormat());
            return new Pair<ShaiCalendar, ShaiCalendar>(today, aWeekLater);
         }
         
         @Override
         public void setDisplayDates(ShaiCalendar start, ShaiCalendar end)
         {
            super.setDisplayDates(start, end);
         }
      };
   }
   
   @Override
   public void addEntity(Identifier id, PlotEntity entity)
   {
      super.addEntity(id, entity);
   }
   
   @Override
   public void createAllElements(Collection<? extends PlotEntity> entities)
   {
      super.createAllElements(entities);
   }
   
   @Override
   public Collection<PlotEntity> getEntities()
   {
      PlotDefinition pd = _temporalHelper.getLogic().getDisplayLogic().getPlotDefinition();
      ShaiCalendar startDate = (ShaiCalendar)pd.getProperty("start date");
      ShaiCalendar endDate = (ShaiCalendar)pd.getProperty("end date");
      
      // Without a full window no filtering is possible, so the base class's unfiltered entities
      // are returned.
      if (startDate == null || endDate == null)
         return super.getEntities();

      // The lock on the shared entity map is held for the whole pass, so the map cannot change
      // while it is being iterated.
      synchronized (_entities)
      {
         // The capacity is only a sizing hint. The returned list is new and is not a view of the
         // map.
         List<PlotEntity> filteredEntities = new ArrayList<PlotEntity>(_entities.size() / 5);
         for (PlotEntity entity : _entities.values())
         {
            GuiModelElementWrapper el = entity.getGuiModelElement();
            if (el == null)
               continue;
            
            ShaiCalendar elStart = el.getPropertyValue("start date", null);
            ShaiCalendar elEnd = el.getPropertyValue("end date", null);
            
            if (elStart == null || elEnd == null)
               continue;
            
            // An entity is kept unless it ends before the window starts or starts after the window
            // ends. For a window from the 4th to the 11th, an activity from the 1st to the 4th is
            // kept, and one from the 12th to the 13th is dropped.
            if (elEnd.before(startDate) || elStart.after(endDate))
               continue;
            
            filteredEntities.add(entity);
         }
         
         return filteredEntities;
      }
   }
   
   /**
    * Moves the window one week and keeps its length. Both dates must already be set in the plot
    * definition.
    */
   public void slideWindow(boolean later)
   {
      PlotDefinition pd = _temporalHelper.getLogic().getDisplayLogic().getPlotDefinition();
      ShaiCalendar startDate = (ShaiCalendar)pd.getProperty("start date");
      ShaiCalendar endDate = (ShaiCalendar)pd.getProperty("end date");
      // The span is the window length in days, as getDayDifference reports it. It is measured
      // before either bound moves, so the moved window keeps the same length.
      double span = endDate.getDayDifference(startDate);
      
      // shift by one week
      double shift = 7;
      // Moving later shifts the start by seven days and rebuilds the end from it. Moving earlier
      // shifts the end back by seven days and rebuilds the start from it.
      if (later)
      {
         startDate = startDate.getRelativeDay(shift, true);
         endDate = startDate.getRelativeDay(span, true);
      }
      else
      {
         endDate = endDate.getRelativeDay(-shift, true);
         startDate = endDate.getRelativeDay(-span, true);
      }

      _temporalHelper.setDisplayDates(startDate, endDate);
   }

   /**
    * Puts the window at the given start and keeps the current length. The current start and end
    * must both be set.
    */
   public void slideWindow(ShaiCalendar newStartDate)
   {
      PlotDefinition pd = _temporalHelper.getLogic().getDisplayLogic().getPlotDefinition();
      ShaiCalendar startDate = (ShaiCalendar)pd.getProperty("start date");
      ShaiCalendar endDate = (ShaiCalendar)pd.getProperty("end date");

      double span = endDate.getDayDifference(startDate);
      ShaiCalendar newEndDate = newStartDate.getRelativeDay(span, true);

      _temporalHelper.setDisplayDates(newStartDate, newEndDate);
   }
   
   /**
    * Keeps the current start and puts the end daysDuration days later. For example, 3.5 gives a
    * window three and a half days long.
    */
   public void setWindowDuration(double daysDuration )
   {
      PlotDefinition pd = _temporalHelper.getLogic().getDisplayLogic().getPlotDefinition();
      ShaiCalendar startDate = (ShaiCalendar)pd.getProperty("start date");
      ShaiCalendar endDate = startDate.getRelativeDay(daysDuration, true);

      _temporalHelper.setDisplayDates(startDate, endDate);
   }
   
   @Override
   public void initDisplayDates()
   {
      _temporalHelper.initDisplayDates();
   }
   
   @Override
   public void zoomOutToFitFullTimeSpan()
   {
      _temporalHelper.zoomOutToFitFullTimeSpan();
   }
   
   
   @Override
   protected boolean isRecreateRequiredProperty(String property)
   {
      // The base class's answer is checked first. The date rule below can only add properties to
      // it.
      if (super.isRecreateRequiredProperty(property))
      {
         return true;
      }
      
      // when not scheduling, changes to start and end dates require a redraw
      if (!isScheduling())
         return Arrays.asList("start date", "end date").contains(property);
      
      return false;
   }

   @Override
   public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation)
   {
      // The completeCreation flag is not used. Every activity gets a plain DailyPlotEntity, which
      // filters itself when it creates elements.
      return new DailyPlotEntity(el, this);
   }

   @Override
   public PlotEntity createFlowEntity(GuiModelElementWrapper el)
   {
      // flows are not displayed
      return null;
   }

   @Override
   public PlotEntity createResourceEntity(GuiModelElementWrapper el)
   {
      // resources are not displayed
      return null;
   }
   
   @Override
   public TemporalAxisLogic getXAxisLogic()
   {
      // The cast requires the x-axis logic given to the constructor to be a TemporalAxisLogic.
      return (TemporalAxisLogic)_xAxisLogic;
   }

   @Override
   public VerticalTimeAxisLogic getYAxisLogic()
   {
      // The cast requires the y-axis logic given to the constructor to be a VerticalTimeAxisLogic.
      return (VerticalTimeAxisLogic)_yAxisLogic;
   }

   @Override
   public Rectangle getBounds(PlotElement pel)
   {
      // The bounds are returned exactly as getRawBounds computes them.
      Rectangle bounds = getRawBounds(pel);
      
      return bounds;
   }
   
   protected Rectangle getRawBounds(PlotElement pel)
   {
      DailyPlotElement dailyEl = (DailyPlotElement)pel;
      TemporalAxisLogic temporalLogic = getXAxisLogic();
      VerticalTimeAxisLogic spatialLogic = getYAxisLogic();
      // The dates set the horizontal extent, with true for a start and false for an end. The times
      // of day of those same dates set the vertical extent.
      int xStart = temporalLogic.getScreenLocation(getStartDateForElement(dailyEl), true);
      int xEnd = temporalLogic.getScreenLocation(getEndDateForElement(dailyEl), false);
      ScreenRange yRange = spatialLogic.getScreenRange(getStartTimeForElement(dailyEl), getEndTimeForElement(dailyEl));
      
      // we use a 1-px smaller rectangle for width, which creates the effect of a border
      Rectangle outer = new Rectangle(xStart + 1, yRange.getStart(), xEnd - xStart - 1, yRange.getSize());

      return outer;
   }
   
   /**
    * Gives the hour as a fraction and drops seconds. For example, 09:30 gives 9.5 and 18:45 gives
    * 18.75.
    */
   protected double getStartTimeForElement(DailyPlotElement dailyEl)
   {
      Date startDate = getStartDateForElement(dailyEl);
      ShaiCalendar startDay = new ShaiCalendar(startDate);
      return startDay.get(Calendar.HOUR_OF_DAY) + startDay.get(Calendar.MINUTE) / 60.0;
   }

   protected double getEndTimeForElement(DailyPlotElement dailyEl)
   {
      Date endDate = getEndDateForElement(dailyEl);
      ShaiCalendar endDay = new ShaiCalendar(endDate);
      // An end at midnight after the start gives 24, the end of that day.
      double endTime = endDay.get(Calendar.HOUR_OF_DAY) + endDay.get(Calendar.MINUTE) / 60.0;
      // An end equal to the start at midnight still returns 0, which gives a zero-length range.
      if (endTime == 0.0 && endDate.after(getStartDateForElement(dailyEl)))
         return 24.0;
      return endTime;
   }

   /**
    * Start and end dates are read only through these two hooks, so overriding them changes both
    * the x and the y placement.
    */
   protected Date getStartDateForElement(DailyPlotElement dailyEl)
   {
      return dailyEl.getStartDate();
   }

   protected Date getEndDateForElement(DailyPlotElement dailyEl)
   {
      return dailyEl.getEndDate();
   }
}
