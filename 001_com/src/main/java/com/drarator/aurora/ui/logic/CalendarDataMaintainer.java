/*
 * Reacts to global data-model updates by watching for changes to the "calendarBaseline" property
 * and keeping calendar routines inside the new day window. When the baseline moves outside
 * loading, every calendar is sorted into those with a workday shift outside the new 24-unit window
 * and those without. On the Swing event thread, a dialog lists both groups. The out-of-range
 * calendars are shifted by the baseline delta, and so are any in-range ones the user ticks. A
 * "GuiEditCalendar" message is then sent for each routine. The dialog's panel must be read after
 * the modal dialog returns, because its checkboxes hold the user's choice.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.ui.view.calendar.CalendarGlobalsPanel;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Listens for changes to the data model to maintain calendar data in certain situations
 *
 */
public class CalendarDataMaintainer implements AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket> {
   
   //
   // AbstractNotifierListener<GlobalUpdatePacket> methods
   //

   @Override
   public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change) {
      // Updates that arrive while the model is loading are ignored, so routines read from a file
      // are never shifted by the baseline being set during the load.
      if (GuiFacade.getGuiDataModel().getIsLoading()) {
         return;
      }
      
      if ("calendarBaseline".equals(change.getPropName())) {
         // The new value is cast straight to long, so it must be a non-null Long; unboxing a null
         // here would throw.
         long newBaseline = (long) change.getNewVal();
         // A missing old value counts as 0, so the delta is the whole new baseline; for example,
         // old null and new 3600 gives a delta of 3600.
         long oldBaseline = change != null && change.getOldVal() != null? (long) change.getOldVal(): 0;
         long delta = newBaseline - oldBaseline;
         // An update that sets the same baseline again produces a delta of 0 and shows no dialog.
         if (delta != 0) {
            dayBaselineChanged(newBaseline, delta);
         }
      }
   }
   
   private void dayBaselineChanged(long newBaseline, long delta) {
      final List<SchedulingCalendarWrapper> invalidCalendars = new ArrayList<>();
      final List<SchedulingCalendarWrapper> validCalendars = new ArrayList<>();
      
      // Calendars are sorted now, on the notifying thread, so the lists reflect the routines as
      // they were when the baseline changed.
      for (SchedulingCalendarWrapper calendar: GuiUtil.getAllCalendars()) {
         if (calendarIsOutOfRange(calendar, newBaseline)) {
            invalidCalendars.add(calendar);
         }
         else {
            validCalendars.add(calendar);
         }
      }
      
      // The dialog and the adjustments are deferred to the Swing event thread, since they create
      // and show Swing components.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            popCalendarAdjustmentDialog(invalidCalendars, validCalendars, newBaseline, delta);
         }
      });
   }
   
   private boolean calendarIsOutOfRange(SchedulingCalendarWrapper calendar, long newBaseline) {
      // The window spans 24 of the converter's units from the baseline, the same units as shift
      // starts and shift hours. For example, a converted baseline of 6.0 gives a window of 6.0 to
      // 30.0.
      double dayRangeMin = TimeConverter.convertSecondsToDouble(newBaseline);
      double dayRangeMax = dayRangeMin + 24.0;
      
      for (Routine routine: calendar.getRoutines()) {
         for (DailyRoutine dailyRoutine: routine.getDailyRoutines()) {
            // Only workday routines are checked. Non-workdays never make a calendar invalid, even
            // if they carry shifts.
            if (dailyRoutine.isWorkday()) {
               for (int i = 0; i < dailyRoutine.getNumberShifts(); i++) {
                  double shiftStart = dailyRoutine.getShiftStart(i);
                  if (shiftStart < dayRangeMin) {
                     // With the window 6.0 to 30.0, a shift starting at 5.0 returns here at once;
                     // no later shifts are examined.
                     return true;
                  }
                  
                  double shiftEnd = shiftStart + dailyRoutine.getShiftHours(i);
                  // With the same window, a shift starting at 22.0 that lasts 10 hours ends at
                  // 32.0 and is out of range.
                  if (shiftEnd > dayRangeMax) {
                     return true;
                  }
               }
            }
         }
      }
      
      return false;
   }
   
   /**
    * Pops up a dialog telling the user that the given calendars have out-of-range routines.
    * Handles actually maintaining the calendar data (will prompt the user on whether to
    * adjust proactively valid calendars).
    * 
    * Note the delta is in seconds
    */
   private void popCalendarAdjustmentDialog(List<SchedulingCalendarWrapper> invalidCalendars,
         List<SchedulingCalendarWrapper> validCalendars, long newBaseline, long delta) {
      // The panel is built before the dialog is shown, and it is kept so its checkboxes can be
      // read after the dialog closes.
      CalendarAdjustmentPromptPanel capp = new CalendarAdjustmentPromptPanel(invalidCalendars,
            validCalendars, newBaseline, delta);
      
      // Without a GUI, no dialog is shown, but the invalid calendars are still adjusted below.
      if (GuiFacade.hasGui()) {
         JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), capp, "Calendar Adjustments",
               JOptionPane.QUESTION_MESSAGE);
      }
      
      // Automagically adjust the calendars that have out-of-range routines
      double deltaDouble = TimeConverter.convertSecondsToDouble(delta);
      // Invalid calendars are adjusted whatever the user does, since the message dialog offers
      // only acknowledgement. Every daily routine is shifted, including non-workdays.
      for (SchedulingCalendarWrapper calendar: invalidCalendars) {
         for (Routine routine: calendar.getRoutines()) {
            for (DailyRoutine day: routine.getDailyRoutines()) {
               day.adjustStartOfAllShifts(deltaDouble);
            }
         }
      }
      
      // The selection is read only when a GUI exists, because only then has the user seen the
      // checkboxes.
      if (GuiFacade.hasGui()) {
         // Also adjust the valid calendars that the user selected
         List<SchedulingCalendarWrapper> selValidCalendars = capp.getValidCalendarSelection();
         for (SchedulingCalendarWrapper calendar: selValidCalendars) {
            for (Routine routine: calendar.getRoutines()) {
               for (DailyRoutine day: routine.getDailyRoutines()) {
                  day.adjustStartOfAllShifts(deltaDouble);
               }
            }
         }
      }
      
      publishChangeEvents(invalidCalendars);
      // Events go out for every valid calendar, whether or not it was ticked and adjusted.
      publishChangeEvents(validCalendars);
   }
   
   private void publishChangeEvents(List<SchedulingCalendarWrapper> calendars) {
      for (SchedulingCalendarWrapper calendar: calendars) {
         // Cycle through the routines and publish a change event for each so the view
         // can update accordingly
         for (Routine routine: calendar.getRoutines()) {
            Map<String, Object> data = new HashMap<>();
            data.put("name", calendar.getUniqueName());
            data.put("property", "routines");
            data.put("action", "edit");
            // The value sent is a new Routine built from the current one, not the routine object
            // held by the calendar.
            data.put("value", new Routine(routine));

            // One message is sent per routine, so a calendar with three routines produces three
            // edit messages.
            GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiEditCalendar", data));
         }
      }
   }
   
   //
   // Member classes
   //
   
   private class CalendarAdjustmentPromptPanel extends JPanel {
      private static final long serialVersionUID = -642450710188568986L;
      
      private JLabel _headerLabel;
      
      private JTextComponent _invalidLabel;
      private JPanel _invalidPanel;
      
      private JTextComponent _validLabel;
      private JPanel _validPanel;

      private CalendarAdjustmentPromptPanel(List<SchedulingCalendarWrapper> invalidCalendars,
            List<SchedulingCalendarWrapper> validCalendars, long newBaseline, long delta) {
         // A single-column GridBagLayout; addComponents stacks each part in its own row.
         super(new GridBagLayout());
         
         initComponents(invalidCalendars, validCalendars, newBaseline, delta);
         addComponents();
      }
      
      private List<SchedulingCalendarWrapper> getValidCalendarSelection() {
         // The valid panel exists only when there were in-range calendars, so an empty list is
         // returned otherwise.
         if (_validPanel == null) {
            return Collections.emptyList();
         }
         
         List<SchedulingCalendarWrapper> selCalendars = new ArrayList<>();

         for (int i = 0; i < _validPanel.getComponentCount(); i++) {
            // The cast holds because initValidPanel adds nothing but CalendarCheckBox instances to
            // this panel.
            CalendarCheckBox ccb = (CalendarCheckBox) _validPanel.getComponent(i);
            if (ccb.isSelected()) {
               selCalendars.add(ccb._calendar);
            }
         }

         return selCalendars;
      }
      
      private void initComponents(List<SchedulingCalendarWrapper> invalidCalendars,
            List<SchedulingCalendarWrapper> validCalendars, long newBaseline, long delta) {
         initHeaderLabel(newBaseline);
         
         // The delta is never 0 here, because changedState filters that out. So any non-positive
         // delta means earlier.
         String dirToTranslate = delta > 0? "later": "earlier";
         long deltaMillis = delta * 1000;
         // Only the magnitude is formatted, with the direction carried by the word chosen above.
         // For example, a delta of -1800 seconds becomes "earlier" and 1,800,000 ms.
         String deltaStr = delta > 0? TimeConverter.convertMillisToString2(deltaMillis, false):
            TimeConverter.convertMillisToString2(-deltaMillis, false);
            
         initInvalidLabel(dirToTranslate, deltaStr);
         initInvalidPanel(invalidCalendars);
         
         // The valid section is left null when there are no in-range calendars. addComponents and
         // getValidCalendarSelection both test for that null.
         if (validCalendars.size() > 0) {
            initValidLabel(dirToTranslate, deltaStr);
            initValidPanel(validCalendars);
         }
      }
      
      private void addComponents() {
         GridBagConstraints gbc = new GridBagConstraints();
         
         // Rows are laid out by incrementing gridy on one reused constraints object, all anchored
         // to the left edge.
         gbc.gridy = 0;
         gbc.gridx = 0;
         gbc.weightx = 1;
         gbc.anchor = GridBagConstraints.WEST;
         
         add(_headerLabel, gbc);
         
         gbc.gridy++;
         add(_invalidLabel, gbc);
         
         gbc.gridy++;
         add(_invalidPanel, gbc);
         
         if (_validLabel != null) {
            gbc.gridy++;
            // The top inset separates the optional valid section. It is reset before the next row
            // because the same constraints object is reused.
            gbc.insets.top = 15;
            add(_validLabel, gbc);
            
            gbc.gridy++;
            gbc.insets.top = 0;
            add(_validPanel, gbc);
         }
      }
      
      private void initHeaderLabel(long newBaseline) {
         String format = "<html>The day baseline has changed to %s.<br><br></html>";
         // The header shows the value returned by adjustBaseline, not the raw baseline, converted
         // from seconds to milliseconds for formatting.
         newBaseline = (long) CalendarGlobalsPanel.adjustBaseline(newBaseline, false, 3600, true);
         long newBaselineMillis = newBaseline * 1000;
         String newBaselineStr = TimeConverter.convertMillisToString1(newBaselineMillis, false);
         _headerLabel = new JLabel(String.format(format, newBaselineStr));
      }
      
      private void initInvalidLabel(String dirToTranslate, String deltaStr) {
         String format = "As a result, the following calendars now have routines that are out of range. " +
            "The start and end times for each shift in each routine will be made %s by %s to make the " +
            "routines valid again.";
         String msg = String.format(format, dirToTranslate, deltaStr);
         _invalidLabel = GuiUtil.getPackableMultilineLabelComponent(msg, 400);
      }
      
      private void initInvalidPanel(List<SchedulingCalendarWrapper> invalidCalendars) {
         // One row per calendar in one column. GridLayout accepts 0 rows, so an empty list yields
         // an empty panel.
         _invalidPanel = new JPanel(new GridLayout(invalidCalendars.size(), 1));
         for (SchedulingCalendarWrapper calendar: invalidCalendars) {
            JCheckBox checkBox = new JCheckBox(calendar.getDescriptiveName());
            // These boxes are checked and disabled because invalid calendars are always adjusted;
            // they only inform the user.
            checkBox.setSelected(true);
            checkBox.setEnabled(false);
            _invalidPanel.add(checkBox);
         }
      }
      
      private void initValidLabel(String dirToTranslate, String deltaStr) {
         String format = "The routines for the following calendars are all still in range. " +
            "However, if you'd like to make the start and end times for each of their " +
            "shifts' routines %s by %s, you can do so by checking the appropriate " +
            "calendars.";
         String msg = String.format(format, dirToTranslate, deltaStr);
         _validLabel = GuiUtil.getPackableMultilineLabelComponent(msg, 400);
      }
      
      private void initValidPanel(List<SchedulingCalendarWrapper> validCalendars) {
         _validPanel = new JPanel(new GridLayout(validCalendars.size(), 1));
         for (SchedulingCalendarWrapper calendar: validCalendars) {
            // The boxes for in-range calendars start unchecked, so these calendars are adjusted
            // only if the user opts in.
            _validPanel.add(new CalendarCheckBox(calendar));
         }
      }
   }
   
   // For a 'Valid' calendar. The user can check or uncheck these if he wishes to
   // edit the routines of these calendars in this way too.
   private class CalendarCheckBox extends JCheckBox {
      private static final long serialVersionUID = -8641420945397859838L;
      
      /**
       * Read directly by the enclosing panel when it collects the user's selection.
       */
      private final SchedulingCalendarWrapper _calendar;
      
      private CalendarCheckBox(SchedulingCalendarWrapper calendar) {
         super(calendar.getDescriptiveName());
         _calendar = calendar;
      }
   }
}
