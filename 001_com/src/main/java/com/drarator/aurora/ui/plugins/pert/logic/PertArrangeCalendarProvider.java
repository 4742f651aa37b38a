/*
 * Chooses the scheduling calendar a PERT plot arranges against, switching between the data model's
 * root calendar, the plot's display calendar and a caller-selected calendar according to the
 * current mode. A wrapped DisplayCalendarProvider is built and initialised in the constructor, and
 * its change events are passed on only in DISPLAY_CALENDAR mode. Mode and selection setters notify
 * listeners only when the stored value actually changes, and getCalendar resolves the calendar
 * afresh on every call.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.CalendarProvider;
import com.drarator.aurora.ui.plugins.plot.logic.CalendarProviderListener;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.util.identifiers.Identifier;

public class PertArrangeCalendarProvider extends CalendarProvider {
  public static enum Mode {DEFAULT_CALENDAR, DISPLAY_CALENDAR, SELECTED_CALENDAR};
  private final SchedulingGuiDataModel _dataModel;
  private Mode _mode;
  private final DisplayCalendarProvider _displayCalendarProvider;
  private SchedulingCalendarWrapper _selectedCalendar;

  public PertArrangeCalendarProvider(SchedulingGuiDataModel dataModel,
                                     PlotDefinition plotDef,
                                     PlotEventHandler eventHandler) {
    _dataModel = dataModel;
    _mode = Mode.DEFAULT_CALENDAR;
    _displayCalendarProvider = new DisplayCalendarProvider(dataModel, plotDef, eventHandler);
    // Display-calendar events are dropped in the other modes because getCalendar does not consult
    // the display provider then.
    _displayCalendarProvider.addCalendarProviderListener(
        new CalendarProviderListener() {
          public void displayCalendarChanged() {
            if (_mode == Mode.DISPLAY_CALENDAR) {
              notifyCalendarChange();
            }
          }
        });
    _displayCalendarProvider.init();
  }

  public Mode getMode() {
    return _mode;
  }

  public void setMode(Mode mode) {
    // Compared by enum identity, so setting the current mode again sends no notification.
    boolean update = _mode != mode;
    _mode = mode;
    if (update) {
      notifyCalendarChange();
    }
  }

  public void setSelectedCalendar(SchedulingCalendarWrapper selected) {
    // Reference comparison: an equal but distinct wrapper still counts as a change, and a change
    // made outside SELECTED_CALENDAR mode is stored silently.
    boolean update = _selectedCalendar != selected;
    _selectedCalendar = selected;
    if (update) {
      if (_mode == Mode.SELECTED_CALENDAR) {
        notifyCalendarChange();
      }
    }
  }

  public SchedulingCalendarWrapper getSelectedCalendar() {
    return _selectedCalendar;
  }

  public SchedulingCalendarWrapper getCalendar() {
    if (_mode == Mode.DISPLAY_CALENDAR) {
      return _displayCalendarProvider.getCalendar();
    } else if ((_mode == Mode.SELECTED_CALENDAR) && (_selectedCalendar != null)) {
      return _selectedCalendar;
    } else {
      // The cast assumes the data model stores an Identifier under "rootCalendarId".
      Identifier rootCalendarId =
          (Identifier) _dataModel.getGlobalValue("rootCalendarId");
      return _dataModel.getCalendarElement(rootCalendarId);
    }
  }
}
