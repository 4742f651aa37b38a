/*
 * Extends plot searching so an element outside the shown time window can still be found. When the
 * normal search misses a task whose start date is not visible, it asks the user whether to move
 * the display to that date and searches again. matchExists checks the whole data model rather than
 * only the visible plot.
 */
package com.drarator.aurora.ui.plugins.daily.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.TaskWrapper;
import com.drarator.aurora.ui.plugins.daily.logic.DailyPlotLogic;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.PlotFindStrategy;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

public class DailyPlotFindStrategy extends PlotFindStrategy implements FindStrategy
{
   public DailyPlotFindStrategy(DailyPlotDisplay display) {
      super(display);
   }
   
   @Override
   public DailyPlotDisplay getPlotDisplay() {
      return (DailyPlotDisplay)super.getPlotDisplay();
   }

   @Override
   public boolean matchExists(Identifier id)
   {
      DailyPlotLogic plotLogic = getPlotDisplay().getPlotPanel().getLogic();
      SchedulingGuiDataModel dataModel = plotLogic.getGuiDataModel();
      // The whole model is checked, so a match is reported even for elements that are not
      // currently plotted; find may then need to move the window.
      return dataModel.hasElement(id);
   }

   @Override
   public FindResult find(Identifier id)
   {
      // Only MATCH_NOT_FOUND triggers the retry below; any other result is returned unchanged.
      FindResult result = super.find(id);
      if (result == FindResult.MATCH_NOT_FOUND) {
         // See if a newer or older match is possible
         DailyPlotLogic plotLogic = getPlotDisplay().getPlotPanel().getLogic();
         SchedulingGuiDataModel dataModel = plotLogic.getGuiDataModel();
         GuiModelElementWrapper element = dataModel.getElement(id);
         // Only task elements are retried. A null element fails the instanceof test and keeps the
         // not-found result.
         if (element instanceof TaskWrapper) {
            SchedulableWrapper sched = (SchedulableWrapper)element;
            ShaiCalendar startDate = sched.getStartDate();
            // A task without a start date gives no place to move the display, so the not-found
            // result stands.
            if (startDate != null) {
               // It is possible to switch the display to show the start date
               if (!plotLogic.isDateVisible(startDate)) {
                  // Must ask first to change the displayed time
                  int response = JOptionPane.showConfirmDialog(getPlotDisplay(),
                     new StringBuilder("Change the displayed week so that ")
                        .append(new SimpleDateFormat("yyyy-MM-dd").format(startDate.getTime()))
                        .append(" is visible?")
                        .toString(), "Change Display Time", JOptionPane.YES_NO_OPTION);
                  // If the user answers No, the result stays MATCH_NOT_FOUND. If Yes, the second
                  // search's result is returned, which can still be not found.
                  if (response == JOptionPane.YES_OPTION) {
                     // Change window and try again
                     plotLogic.ensureDateVisible(startDate);
                     result = super.find(id);
                  }
               }
            }
         }
      }
      return result;
   }
}
