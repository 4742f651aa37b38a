/*
 * Builds a holiday set and a calendar from a list of worked days that arrives in a trigger
 * message. Weekdays that occur more than once among the first 28 days count as standard workdays.
 * Each date from the earliest to the latest given day is then checked against that pattern: a
 * worked non-standard day becomes an "Extra Work" exception, and a missing standard day becomes an
 * "Off" date. The holiday set holding these exceptions is attached to the new calendar, and a
 * notification then lists the extra days. generateCalendar reads _extraWorkdays, which
 * getRoutineExceptions fills, so that call must come first.
 */
package com.drarator.boeing.analysis.calendar;

import com.google.common.base.Joiner;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.CustomException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CalendarGenerator
{
   public static final String TRIGGER_MSG = "CalendarGeneratorMsg";
   public static final String DAYS_PARAM = "workdays";
   /**
    * Holds the extra workdays found by the latest getRoutineExceptions call. It is null until that
    * method first runs and is replaced on every run.
    */
   transient List<ShaiCalendar> _extraWorkdays;
   
   public CalendarGenerator(Dispatcher dispatcher)
   {
      dispatcher.subscribe(
         new Subscriber()
         {

            @Override
            @SuppressWarnings("unchecked")
            public boolean receiveMsg(AuroraMessage msg)
            {
               // Unchecked cast: if the field holds anything but ShaiCalendar elements, a
               // ClassCastException surfaces later, when elements are read.
               List<ShaiCalendar> days = (List<ShaiCalendar>) msg.getField(DAYS_PARAM);
               generateCalendar(days);
               return true;
            }
         },
         TRIGGER_MSG);
   }
   
   public void generateCalendar(List<ShaiCalendar> days)
   {
      List<Integer> workdays = getStandardWorkdays(days);
      // Standard workdays go into a HashSet so getRoutineExceptions can test each weekday cheaply.
      List<RoutineException> routineExceptions = getRoutineExceptions(days, new HashSet<Integer>(workdays));
      
      SchedulingRuleActionHandler srah = 
         (SchedulingRuleActionHandler) CoreFacade.getDomainModel().getAppCurator().getActionHandler();
      Identifier holidaySetId = null;
      try 
      {
         // If this creation throws, the exception is handled and holidaySetId stays null, yet the
         // calendar below is still created with that null holidays value.
         holidaySetId = 
            CreationUtilities.createHolidaySet(
               srah, "M-Day Holidays", "Generated M-Day Holidays",
               Arrays.asList(new AttributeValue[]{new AttributeValue("holidays", routineExceptions)}));
      }
      catch (Exception e)
      {
         CentralExceptionHandler.forServer().handleException(e);
      }
      
      try
      {
         List<AttributeValue> edits = 
            Arrays.asList(new AttributeValue[]{new AttributeValue("holidays", holidaySetId)});
         CreationUtilities.createCalendar(
            srah, "M-Day Calendar", "Generated M-Day Calendar", workdays, null, edits);
      }
      catch (Exception e)
      {
         CentralExceptionHandler.forServer().handleException(e);
      }
      
      String message = "M-Day Calendar generation is complete.";
      // Even with no extra days, a completion notification is still sent, under the same title.
      if (_extraWorkdays.size() > 0)
      {
         List<String> extraWorkdayStrs = 
            _extraWorkdays.stream().map(day -> day.standardFormatNoTime()).collect(Collectors.toList());
         message += "\n" + "There are days included that are not standard work days; the hours may need to be manually set:\n"
            + Joiner.on("\n").join(extraWorkdayStrs);
      }
         
      final AuroraMessage notification = new AuroraMessage("ShowMessage");
      notification.setField("message", message);
      notification.setField("title", "Non-Standard Workdays");
      
      MessagingFacade.coreDispatcher().acceptMsg(notification);
   }
   
   protected List<Integer> getStandardWorkdays(List<ShaiCalendar> days)
   {
      Map<Integer,Integer> weekdayCounter = new HashMap<Integer,Integer>();
      // Counts only the first 28 entries in the order received, because this runs before
      // getRoutineExceptions sorts the list. A shorter list is counted entirely.
      for(int ii = 0; ii < 28 && ii < days.size(); ii++)
      {
         ShaiCalendar day = days.get(ii);
         int weekday = day.get(Calendar.DAY_OF_WEEK);
         Integer count = weekdayCounter.get(weekday);
         if (count == null)
         {
            count = 0;
         }
         weekdayCounter.put(weekday, count + 1);
      }
      
      List<Integer> workdays = new ArrayList<Integer>();
      for (Integer workday : weekdayCounter.keySet())
      {
         Integer count = weekdayCounter.get(workday);
         // A weekday must appear at least twice to count: Mondays seen four times qualify, but a
         // Saturday seen once does not.
         if (count > 1)
         {
            workdays.add(workday);
         }
      }
      // Sorted ascending by Calendar.DAY_OF_WEEK value, where Sunday is 1 and Saturday is 7.
      Collections.sort(workdays);
      return workdays;      
   }
   
   protected List<RoutineException> getRoutineExceptions(List<ShaiCalendar> days, Set<Integer> standardWorkdays)
   {
      // Sorts the caller's list in place. An empty list makes get(0) throw
      // IndexOutOfBoundsException.
      Collections.sort(days);
      ShaiCalendar currDay = days.get(0);
      int dayCounter = 0;
      List<RoutineException> exceptionList = new LinkedList<RoutineException>();
      _extraWorkdays = new LinkedList<ShaiCalendar>();
      // currDay walks forward one date at a time, while dayCounter advances only when an input day
      // is consumed. The loop therefore stops after the last input day, and every date in between
      // is examined exactly once.
      while (dayCounter < days.size())
      {
         int weekday = currDay.get(Calendar.DAY_OF_WEEK);
         boolean expectingToWork = standardWorkdays.contains(weekday);
         ShaiCalendar currIn = days.get(dayCounter);
         if (currDay.equals(currIn))
         {
            // Worked on a weekday that is not standard, so the day becomes an extra-work exception
            // and is remembered for the notification.
            if (! expectingToWork)
            {
               _extraWorkdays.add(currDay);
               exceptionList.add(new CustomException("Extra Work", currDay));
            }
            dayCounter++;
         }
         else if (currIn.after(currDay))
         {
            // No input exists for this date, so a standard weekday with no work becomes an off
            // day. dayCounter stays put, so the same input day is compared with the next date.
            if (expectingToWork)
            {
               exceptionList.add(new RecurringDate(
                  ("Off " + currDay.standardFormatNoTime()), currDay, false, false));
            }
         }
         else
         {
            // After sorting, this branch is reached when an input date falls behind currDay, for
            // example a repeated date.
            System.out.println("ERROR: " + currIn.standardFormat() + " before " + currDay.standardFormat());
            // skip the out-of-order input day and stay on the current day
            dayCounter++;
            continue;
         }
         currDay = currDay.getRelativeDay(1.0d, true);
      }
      return exceptionList;
   }
}
