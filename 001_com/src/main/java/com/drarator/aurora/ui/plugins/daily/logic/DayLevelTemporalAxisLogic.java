package com.drarator.aurora.ui.plugins.daily.logic;

import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Date;

/**
 * {@link TemporalAxisLogic} that aligns dates to whole days.
 */
public class DayLevelTemporalAxisLogic extends TemporalAxisLogic
{
   public DayLevelTemporalAxisLogic(PlotDisplayLogic displayLogic, TemporalScale scale, PlotEventHandler eventHandler)
   {
      super(displayLogic, scale, eventHandler);
   }

   @Override
   public ScreenRange getScreenRange(Date date)
   {
      // Both ends go through the day rounding, so the range is one full day wide. For example,
      // 10:30 on a day spans from that day's 00:00 to the next day's 00:00.
      int x1 = getScreenLocation(date, true);
      int x2 = getScreenLocation(date, false);
      return new ScreenRange(x1, x2 - x1);
   }

   /**
    * We need to translate from Date (which has year+month+day+minute+hour) to just a day,
    * so that we'll align to day boundaries (i.e. 00:00 of the day)
    */
   @Override
   public int getScreenLocation(Date date, boolean isStart)
   {
      ShaiCalendar day = new ShaiCalendar(date);
      day = ShaiCalendar.getRoundedCalendar(day);
      if (!isStart)
      {
         // The end of a day is placed at the next midnight, so a day's column includes its whole
         // 24 hours.
         day = day.getRelativeDay(1, true);
      }
      date = day.getTime();
      return super.getScreenLocation(date, isStart);
   }
}
