/*
 * Builds the text for a resource's assignments from the shifts those assignments touch.
 * determineShiftInclusion walks each assignment day by day through the routines of the resource's
 * calendar and marks each shift index it touches in a shared boolean list. getAssignmentDescriptor
 * then matches that list index by index with the resource's "labor by shift" pairs and joins the
 * non-empty strings from getBemsStr with _subDelimeter. The resource and its calendar come from
 * the first assignment, so the list must not be empty. The constructor sets the inherited
 * _assignmentDelimeter to ";".
 */
package com.drarator.boeing.ui.plugins.plot.function;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.function.ResourceAssignmentPropertyFn;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BemsIdResourceAssignmentPropertyFn extends ResourceAssignmentPropertyFn
{
   /**
    * Package-private so that the detailed subclass can replace it with ", ".
    */
   String _subDelimeter = ",";
   
   public BemsIdResourceAssignmentPropertyFn()
   {
      super();
      _assignmentDelimeter = ";";
   }

   @SuppressWarnings("unchecked")
   @Override
   protected String getAssignmentDescriptor(List<ResourceAssignment> assignments)
   {
      List<Boolean> includeShift = determineShiftInclusion(assignments);

      // Position ii in this list is taken to describe the same shift as position ii in the daily
      // routine's shift list.
      List<Pair<String, String>> bemsInfo = (List<Pair<String, String>>) getResourceProperty(assignments.get(0).getResourceId(), "labor by shift");

      // A resource without a "labor by shift" value gives an empty string, even if shifts were
      // marked.
      if (bemsInfo == null)
         return "";

      StringBuilder str = new StringBuilder();

      boolean first = true;
      // The loop stops at the shorter list, so for example marks [TRUE, FALSE, TRUE] with pairs a,
      // b, c give "a,c", and extra pairs past the last marked shift are ignored.
      for (int ii = 0; ii < bemsInfo.size() && ii < includeShift.size(); ii++)
      {
         if (includeShift.get(ii))
         {
            Pair<String, String> bems = bemsInfo.get(ii);

            if (bems != null)
            {
               String bemsStr = getBemsStr(bems);
               // Empty strings are skipped so that no doubled delimiters appear.
               if (bemsStr.length() > 0)
               {
                  if (first)
                     first = false;
                  else
                     str.append(_subDelimeter);

                  str.append(bemsStr);
               }
            }
         }
      }

      return str.toString();
   }

   protected List<Boolean> determineShiftInclusion(List<ResourceAssignment> assignments)
   {
      List<Boolean> includeShift = new ArrayList<Boolean>();

      // The calendar identifier is read from the resource's "calendar" property and resolved
      // through the GUI data model.
      Identifier calId = (Identifier) getResourceProperty(assignments.get(0).getResourceId(), "calendar");
      SchedulingCalendarWrapper cal = GuiFacade.getGuiDataModel().getCalendarElement(calId);

      // All assignments write into the same list, so the result is the union of the shifts they
      // touch.
      for (ResourceAssignment assignment : assignments)
      {
         ShaiCalendar start = assignment.getStartDate();
         ShaiCalendar end = assignment.getEndDate();

         ShaiCalendar curr = start;
         Routine routine;
         
         // Each pass handles one routine. It continues only when the analysis stopped at or past
         // that routine's end, and then fetches the routine that covers the new position; a null
         // position means the assignment end was passed.
         do
         {
            routine = cal.getRoutine(curr);
            curr = analyzeShiftInclusionForRoutine(routine, curr, end, includeShift);
         }
         while (curr != null && ! curr.before(routine.getEnd()));         
      }

      return includeShift;
   }

   /**
    * Marks the shifts touched on each day from curr up to the routine's end. It returns null once
    * the next day is after the assignment end, otherwise the first position at or beyond the
    * routine's end.
    */
   protected ShaiCalendar analyzeShiftInclusionForRoutine(Routine routine, ShaiCalendar curr, ShaiCalendar end, List<Boolean> includeShift)
   {

      while (curr.before(routine.getEnd()))
      {
         DailyRoutine dailyRoutine = routine.getDailyRoutine(curr);
         List<DailyRoutine.Shift> shifts = dailyRoutine.getShifts();

         int hour = curr.get(Calendar.HOUR_OF_DAY);
         int minute = curr.get(Calendar.MINUTE);
         // Clock time as decimal hours, for example 13:30 gives 13.5, to compare with shift
         // bounds.
         double time = hour + (minute / 60.0);

         int startShift = dailyRoutine.getShiftForTime(time);
         double endTime = shifts.get(shifts.size() - 1).getEnd();

         // Only on the assignment's last calendar day is the cut-off the assignment end time; on
         // other days it is the end of the last shift.
         if (curr.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)
               && curr.get(Calendar.YEAR) == end.get(Calendar.YEAR))
         {
            int endHour = end.get(Calendar.HOUR_OF_DAY);
            int endMinute = end.get(Calendar.MINUTE);
            endTime = endHour + (endMinute / 60.0);
         }

         for (int ii = startShift; ii < shifts.size(); ii++)
         {
            DailyRoutine.Shift shift = shifts.get(ii);

            // Starting at 13.5 with shifts 6 to 14 and 14 to 22 and an end of 15.0 marks both
            // shifts, but a start after 14 would skip the first.
            if (ii == startShift && time > shift.getEnd())
               continue;

            if (shift.getStart() > endTime)
               break;

            setBoolean(includeShift, Boolean.TRUE, ii);
         }

         // Later days are scanned from hour 0, so they begin at their first shift.
         curr = curr.getRelativeDay(1D, true);
         curr.setHours(0);

         if (curr.after(end))
            return null;
      }
      
      return curr;
   }

   /**
    * Pads the list with FALSE up to index before setting it, so index 2 on an empty list gives
    * [FALSE, FALSE, TRUE].
    */
   protected void setBoolean(List<Boolean> bools, Boolean value, int index)
   {
      while (bools.size() <= index)
      {
         bools.add(Boolean.FALSE);
      }

      bools.set(index, value);
   }

   protected String getBemsStr(Pair<String, String> bemsPair)
   {
      // The first element of the pair is used, and null becomes an empty string, which the caller
      // skips.
      String bems = bemsPair.getFirst();

      if (bems == null)
      {
         bems = "";
      }

      return bems;
   }
}
