/*
 * Converts capacity-routine end values between stored form and displayed form, for Date,
 * ShaiCalendar and plain seconds. When CapacityRoutineParser.SHOW_HH_MM is false, formatting moves
 * the end back one day and parsing moves it forward one day, so the two undo each other. When it
 * is true, every method returns the value unchanged.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.ui.logic.stringparser.CapacityRoutineParser;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Handles adjusting the end times of capacity routines for pre-parsing or post-formatting
 *
 */
public class CapacityRoutineEndAdjuster {
   public static Date adjustForFormatting(Date endDate) {
      // Uses a default-zone Calendar, so the one-day step follows calendar days rather than a
      // fixed 86400 seconds.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(endDate);
      doAdjustForFormatting(calendar);
      return calendar.getTime();
   }
   
   public static Date adjustForParsing(Date endDate) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(endDate);
      doAdjustForParsing(calendar);
      return calendar.getTime();
   }
   
   public static ShaiCalendar adjustForFormatting(ShaiCalendar endDate) {
      // Works on the result of clone() rather than the argument. ShaiCalendar is passed as a
      // Calendar to the shared helpers.
      endDate = endDate.clone();
      doAdjustForFormatting(endDate);
      return endDate;
   }
   
   public static ShaiCalendar adjustForParsing(ShaiCalendar endDate) {
      endDate = endDate.clone();
      doAdjustForParsing(endDate);
      return endDate;
   }
   
   public static Integer adjustForFormatting(Integer flowEndSeconds) {
      if (!CapacityRoutineParser.SHOW_HH_MM) {
         // For example, 172800 seconds formats as 86400. A null argument would fail on unboxing in
         // this branch.
         return flowEndSeconds - 86400;
      }
      else {
         return flowEndSeconds;
      }
   }
   
   public static Integer adjustForParsing(Integer flowEndSeconds) {
      if (!CapacityRoutineParser.SHOW_HH_MM) {
         return flowEndSeconds + 86400;
      }
      else {
         return flowEndSeconds;
      }
   }
   
   private static void doAdjustForFormatting(Calendar calendar) {
      if (!CapacityRoutineParser.SHOW_HH_MM) {
         // Moving back one calendar day is the exact inverse of the forward day added in
         // doAdjustForParsing.
         calendar.add(Calendar.DAY_OF_MONTH, -1);
      }
   }
   
   private static void doAdjustForParsing(Calendar calendar) {
      if (!CapacityRoutineParser.SHOW_HH_MM) {
         calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
   }
}
