/*
 * Swing table that shows one month of a scheduling calendar as day cells, with HTML tooltips and a
 * right-click menu that edits the calendar's holiday set. The model supplies a ShaiCalendar for
 * each cell, or null for empty cells, and the cell renderer decides which cells count as selected.
 * A popup trigger collects the target dates from that selection, then builds menu actions that
 * depend on whether the calendar has a holiday set. The holiday actions change a copy of the set's
 * holiday list for each target date and send the changed list in a GuiEditHolidaySet message; the
 * other actions send GuiCreateHolidaySet or GuiEditCalendar messages instead.
 */
package com.drarator.aurora.ui.view.calendar.table;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.CustomException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.calendar.DailyRoutineInfoCalculator;
import com.drarator.aurora.ui.view.calendar.ShiftHoursWidget;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Class containing the table which shows the monthly schedule and
 * associated information. */
public class CalendarTable extends JTable
                    implements MouseListener {
    /** Each row is 80px high */
    private static final int ROW_HEIGHT = 80;
    
    /** The renderer instance, for painting the cells */
    private final CalendarTableCellRenderer _renderer = new CalendarTableCellRenderer(this);
    
    /** Counter for number of custom shifts created */
    private static int customCounter = 0;
    
    /** Date format */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("MMM dd, yyyy");
    
    /** Constructor sets up the internal model
     * @param calendar the base calendar
     * @param year the current year being displayed
     * @param month the current month being displayed */
    public CalendarTable(SchedulingCalendarWrapper calendar, int year, int month) {
        // The model is built here from the calendar, year and month, and getCalendar later casts
        // dataModel back to CalendarTableModel, so the model must not be replaced with another
        // type.
        super(new CalendarTableModel(calendar, year, month));
        
        //Set row height
        setRowHeight(ROW_HEIGHT);
        // Reordering or resizing columns would move day cells out of place, so the header is
        // locked.
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        gridColor = Color.gray;
        
        // One listener is shared by the row and column selection models, so a change on either
        // axis repaints the whole table.
        ListSelectionListener listener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // Repaints on every change, so a drag redraws as it moves and the renderer-driven
                // selection, which runs past the changed cells, is shown whole.
                CalendarTable.this.repaint();
            }
        };
        
        //Set single-interval selection for rows and columns
        rowSelectionAllowed = true;
        // Rows and columns each allow only one contiguous interval; isCellSelected may still
        // report cells outside that rectangle, because the renderer has the final say.
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        selectionModel.addListSelectionListener(listener);
        
        setColumnSelectionAllowed(true);
        // The column selection model needs the same single-interval mode and listener as the row
        // model, or column-only changes would not repaint.
        columnModel.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        columnModel.getSelectionModel().addListSelectionListener(listener);
        
        // The table listens to its own mouse events so that it can open the popup menu.
        addMouseListener(this);
    }
    
    
    /**
     * Every cell shares one renderer instance, which also backs isCellSelected.
     */
    @Override
    public CalendarTableCellRenderer getCellRenderer(int row, int column) {
        return _renderer;
    }
    
    /**
     * Selection is decided by asking the renderer to prepare the cell with the JTable selection
     * state and focus set to true, then reading isSelected from the component it returns;
     * tryShowPopup relies on this when it collects dates.
     */
    @Override
    public boolean isCellSelected(int row, int column) {
        //Chain to the renderer
        return _renderer.getTableCellRendererComponent(this, getDayAt(row, column),
            super.isCellSelected(row, column), true, row, column).isSelected();
    }
    
    /**
     * Builds an HTML tooltip for the day under the pointer, or returns null when the cell holds no
     * day, so no tooltip is shown.
     */
    @Override
    public String getToolTipText(MouseEvent me) {
        //Get the date associated with the (row, col)
        int row = rowAtPoint(me.getPoint());
        int col = columnAtPoint(me.getPoint());
        ShaiCalendar date = getDayAt(row, col);
        if(date == null)
            return null;
        
        StringBuilder buffer = new StringBuilder();
        buffer.append("<HTML>");
        buffer.append(new StringBuilder("<B>")
            .append(FORMAT.format(date.getTime()))
            .append("</B>").toString());
        
        // Only one status line is shown, in this order of priority: a work exception day, then a
        // holiday with its name, then a working day, otherwise "No shifts".
        DailyRoutineInfoCalculator.DailyRoutineInfo drInfo = DailyRoutineInfoCalculator.run(date, getCalendar());
        if(drInfo._isWorkExceptionDay)
            buffer.append("<BR><BR>Work Exception Day");
        else if(drInfo._isHoliday)
            buffer.append(new StringBuilder("<BR><BR>")
                .append(drInfo._holidayName).toString());
        else if(drInfo._isActualWorkday)
            buffer.append("<BR><BR>Work Day");
        else
            buffer.append("<BR><BR>No shifts");
        
        // An extra break separates the status line from the shift list, which is written only when
        // the day has shifts.
        if(!drInfo._shifts.isEmpty()) {
            buffer.append("<BR>");
            
            drInfo._shifts.forEach(sInfo -> {
                // Each shift becomes an indented line holding its name and its start and end
                // strings.
                String format = "<BR>&nbsp;&nbsp;- %s: %s to %s";
                buffer.append(String.format(format, sInfo._name,
                    sInfo._startStr, sInfo._endStr));
            });
        }
        
        buffer.append("</HTML>");
            
        return buffer.toString();
    }
    
    @Override
    public void mouseClicked(MouseEvent me) {}
    
    @Override
    public void mouseEntered(MouseEvent me) {}
    
    @Override
    public void mouseExited(MouseEvent me) {}
    
    /**
     * Some platforms treat the press as the popup trigger and others the release, so both events
     * are passed to tryShowPopup, which checks isPopupTrigger itself.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        tryShowPopup(e);
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        tryShowPopup(e);
    }
    
    /** Returns the calendar associated with this table */
    SchedulingCalendarWrapper getCalendar() {
        // The cast holds because the constructor always installs a CalendarTableModel.
        return ((CalendarTableModel) dataModel).getSchedulingCalendar();
    }
    
    /** Returns the calendar day for the target day */
    private ShaiCalendar getDayAt(int row, int col) {
        // The cast assumes the model only ever stores ShaiCalendar values or null in its cells.
        ShaiCalendar day = (ShaiCalendar) getModel().getValueAt(row, col);
        
        // A clone is returned instead of the model's own object, and null means the cell holds no
        // day.
        if(day == null)
            return null;
        else
            return day.clone();
    }
    
    /** Attemps to show the popup menu */
    private void tryShowPopup(MouseEvent me) {
        // Events that are not popup triggers are ignored, and right-clicks on empty cells return
        // before anything else happens.
        if(me.isPopupTrigger()) {
            //Get the (row, col) of the mouse event
            int row = rowAtPoint(me.getPoint());
            int col = columnAtPoint(me.getPoint());
            ShaiCalendar pointerDate = getDayAt(row, col);
            if(pointerDate == null)
                return;
            
            //If the pointed-to cell is not selected, select it.
            ArrayList<ShaiCalendar> targetDates = new ArrayList<>();
            // Right-clicking outside the current selection replaces it with that single cell and
            // makes it the only target. Right-clicking inside the selection targets every selected
            // cell.
            if(!isCellSelected(row, col)) {
                changeSelection(row, col, false, false);
                targetDates.add(getDayAt(row, col));
            } else {
                //Collect the dates
                int rowmin = selectionModel.getMinSelectionIndex();
                // The scan covers every column between the lowest and highest selected rows and
                // goes through isCellSelected, so cells the renderer reports as selected outside
                // the column interval are also included.
                int rowmax = selectionModel.getMaxSelectionIndex();
                for(int r=rowmin; r<=rowmax; r++)
                    for(int c=0; c<getColumnCount(); c++)
                        if(isCellSelected(r, c))
                            targetDates.add(getDayAt(r, c));
            }
            
            //Create the popup menu
            if(!targetDates.isEmpty()) {
                final JPopupMenu popupMenu;
                final HolidaySetWrapper holidaySet;
                SchedulingCalendarWrapper calendar = getCalendar();
                
                //Check for root calendar status
                SchedulingGuiDataModel guiDataModel = GuiFacade.getGuiDataModel();
                // The calendar whose id equals the global "rootCalendarId" value gets no menu at
                // all, so its holidays cannot be edited from this table.
                if(calendar.getId().equals(guiDataModel.getGlobalValue("rootCalendarId")))
                    return;
                
                popupMenu = new JPopupMenu();                
                
                //Use the holiday set if it's available
                Identifier aholidaySet = calendar.getHolidaySet();
                if(aholidaySet != null) {
                    holidaySet = guiDataModel.getHolidaySetElement(aholidaySet);
                    
                    // The first item offers the opposite of the pointer day's state. If the day is
                    // not an actual working day the label is "Set Standard Work"; otherwise it is
                    // "Set No Work".
                    popupMenu.add(new ToggleHolidayAction(pointerDate, targetDates,
                            holidaySet, !calendar.isActualWorkday(pointerDate)));
                    
                    popupMenu.add(new EditTodayAction(pointerDate, targetDates, holidaySet));
                    
                    //Check for any occurring custom days
                    LinkedList<CustomException> customList = new LinkedList<>();
                    // Only custom exceptions from the holiday set get their own menu items, one
                    // each, placed after a separator.
                    for(RoutineException hol : holidaySet.getHolidays()) {
                        if(hol instanceof CustomException)
                            customList.add((CustomException) hol);
                    }
                    
                    if(!customList.isEmpty()) {
                        popupMenu.addSeparator();
                        CustomException exists = null;
                        
                        for(CustomException ce : customList) {
                            // When several custom exceptions fall on the pointer date, exists
                            // keeps the last one in list order.
                            if(ce.isOn(pointerDate))
                                exists = ce;
                            popupMenu.add(new ToggleCustomAction(pointerDate, targetDates, ce, holidaySet));
                        }
                        
                        // If a custom exception covers the pointer date, a second toggle with the
                        // opposite flag goes to the top. For example, on a working day the menu
                        // shows "Set Standard Work" first and "Set No Work" second, so both are
                        // offered.
                        if(exists != null)
                            popupMenu.insert(new ToggleHolidayAction(pointerDate, targetDates,
                                    holidaySet, calendar.isActualWorkday(pointerDate)), 0);
                    }
                } else {
                    // A calendar with no holiday set gets "New Holiday Set", followed by one entry
                    // for each existing set that can be attached to it.
                    popupMenu.add(new AddHolidaySetAction());
                    List<HolidaySetWrapper> holidays = guiDataModel.getHolidaySetList();
                    if(!holidays.isEmpty()) {
                        popupMenu.addSeparator();
                        for(HolidaySetWrapper hol : holidays)
                            popupMenu.add(new SelectHolidaySetAction(hol));
                    }
                            
                }
                
                //Display the menu
                popupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }
    
    /** Action event that sends a GUI message to edit holidays */
    private class ToggleHolidayAction extends AbstractAction {
        /**
         * These fields are set only by the three-argument constructor, which subclasses use.
         * _targetDates is the list built in tryShowPopup, stored as passed.
         */
        protected final ShaiCalendar _pointerDate;
        protected final List<ShaiCalendar> _targetDates;
        protected final HolidaySetWrapper _holidaySet;
        
        /**
         * _stdWork is assigned only by the four-argument constructor; subclasses leave it false
         * and override actionPerformed, so it never chooses a path for them.
         */
        private boolean _stdWork;
        
        private ToggleHolidayAction(String label, ShaiCalendar pointerDate,
                List<ShaiCalendar> targetDates, HolidaySetWrapper holidaySet) {
            super(label);
            
            _pointerDate = pointerDate;
            _targetDates = targetDates;
            _holidaySet = holidaySet;
        }
        
        /** Constructor
         * @param stdWork true to toggle works days on, false to toggle off */
        private ToggleHolidayAction(ShaiCalendar pointerDate,
                List<ShaiCalendar> targetDates, HolidaySetWrapper holidaySet, boolean stdWork) {
            this((stdWork)? "Set Standard Work" : "Set No Work",
                    pointerDate, targetDates, holidaySet);
            _stdWork = stdWork;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // All edits go to a new list holding the set's current entries; the set only changes
            // once editHolidaySet sends the message.
            List<RoutineException> holidays = new ArrayList<>(_holidaySet.getHolidays());
            
            //Toggle workdays
            toggleWorkdays(holidays);
        }
        
        /** Handles the logic behind selecting or de-selecting the calendar days
         * holidays is the set of all holidays displayed */
        private void toggleWorkdays(List<RoutineException> holidays) {
            SchedulingCalendarWrapper calendar = getCalendar();
            
            if(_stdWork)
                setStandardWorkdays(calendar, holidays);
            else
                setNonWorkdays(calendar, holidays);
        }
        
        /** Set the standard workdays for this holiday set.
         * This means remove any exceptions. */
        protected void setStandardWorkdays(SchedulingCalendarWrapper calendar, List<
                RoutineException> holidays) {
            // For each date, any exception on it is removed first. A work exception is then added
            // only when the calendar would not normally work that day, so a day that is already
            // standard ends up with no exception.
            for(ShaiCalendar date : _targetDates) {
                RoutineException existing = getExceptionForDate(date, holidays);
                
                if(existing != null)
                    removeHoliday(date, existing, holidays);
                
                if(!calendar.isStandardWorkday(date))
                    createWorkException(date, holidays);
            }
            
            editHolidaySet(holidays);
        }
        
        /** Set the holidays to non-work days.
         * This means remove any work exceptions and/or create a new holiday.
         * If a holiday is recurrent, we have to split it in two. */
        protected void setNonWorkdays(SchedulingCalendarWrapper calendar, List<
                RoutineException> holidays) {
            for(ShaiCalendar date : _targetDates) {
                RoutineException existing = getExceptionForDate(date, holidays);
                
                boolean removed = false;
                // Only work exceptions are removed here. A date already covered by a holiday or
                // custom exception keeps it and gets no new entry.
                if(existing != null && existing instanceof WorkException) {
                    removeHoliday(date, existing, holidays);
                    removed = true;
                }
                
                // A "No Work" date is added only when the calendar normally works that day and
                // nothing other than a removed work exception was on it. A non-standard day just
                // loses its work exception.
                if(calendar.isStandardWorkday(date) && (existing == null || removed))
                    holidays.add(new RecurringDate(new StringBuilder("No Work ")
                        .append(FORMAT.format(date.getTime())).toString(), date, false, false));
            }
            
            editHolidaySet(holidays);
        }
        
        /** Returns true if this holiday is recurring and is of the more
         * complex form. */
        private boolean holidayIsComplexRecurrent(RoutineException holiday) {
            if(holiday instanceof RecurringDate) {
                RecurringDate possRecurrent = (RecurringDate) holiday;
                // Only a non-recurring RecurringDate whose start equals its end counts as simple;
                // monthly, yearly or multi-day ranges count as complex, and any other exception
                // type counts as not complex.
                if(!possRecurrent.getRecurMonth() && !possRecurrent.getRecurYear() &&
                        possRecurrent.getStartDate().equals(possRecurrent.getEndDate()))
                    return false;
                else
                    return true;
            } else {
                return false;
            }
        }
        
        /** Assumes that the holiday is a recurring holiday of the more complex form.
         * Splits it into two holidays. */
        private void splitComplexRecurrent(List<RoutineException> holidays, RecurringDate holiday, ShaiCalendar date) {
            // Monthly and yearly recurrences are kept as they are, so removing one of them through
            // this path leaves the list unchanged.
            if(holiday.getRecurMonth()) {
                //Monthly recurrences are left unchanged
                
            } else if(holiday.getRecurYear()) {
                //Yearly recurrences are left unchanged
            } else {
                //Split into two based on date
                try {
                    // Both halves are clones of the original, so each keeps its name and settings,
                    // and only one end of each is moved.
                    RecurringDate preSplitClone = holiday.clone();
                    // The split is taken around the date passed to removeHoliday. Example: a range
                    // of Mar 3 to Mar 9 split on Mar 5 becomes Mar 3 to Mar 4 and Mar 6 to Mar 9.
                    preSplitClone.setEndDate(date.getRelativeDay(-1d, true));
                    
                    RecurringDate postSplitClone = holiday.clone();
                    postSplitClone.setStartDate(date.getRelativeDay(1d, true));
                    
                    //Update holidays
                    holidays.remove(holiday);
                    // The original range is replaced by the two clones. If cloning fails, the
                    // stack trace is printed and the list stays as it was.
                    holidays.add(preSplitClone);
                    holidays.add(postSplitClone);
                } catch(CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        
        /** Sends a message to edit the holiday set. */
        protected void editHolidaySet(List<RoutineException> holidays) {
            // The message names the set by its unique name and carries the whole edited list as
            // the new "holidays" value, with the action "edit".
            Map<String, Object> data = new HashMap<>();
            data.put("name", _holidaySet.getUniqueName());
            data.put("property", "holidays");
            data.put("action", "edit");
            data.put("value", holidays);
            GuiFacade.getDispatcher().sendMessage(
                new AuroraMessage("GuiEditHolidaySet", data));
        }
        
        /** Returns the exception for the selected date, if it exists.
         * If no such holiday exists, returns null */
        protected RoutineException getExceptionForDate(ShaiCalendar date, List<RoutineException> baseSet) {
            // Returns the first exception in list order whose isOn matches the date, so an earlier
            // entry hides any later overlapping one.
            for(RoutineException holiday : baseSet) {
                if(holiday.isOn(date))
                    return holiday;
            }
            
            return null;
        }
        
        /** Creates an exception for the selected date */
        private void createWorkException(ShaiCalendar date, List<RoutineException> holidays) {
            // With no routines nothing is added; otherwise only the first routine is used as the
            // template.
            List<Routine> routines = getCalendar().getRoutines();
            if(routines.size() == 0)
                return;
            
            Routine routine = routines.get(0);
            
            WorkException exception = new WorkException(new StringBuilder("Work ")
                .append(FORMAT.format(date.getTime())).toString(), date, date.getRelativeDay(1d, false));
            DailyRoutine day;
            
            //Search through the routines to find one that contains some workhours
            int period = routine.getRoutinePeriod();
            // The search starts at the date's index in the routine period and wraps around until a
            // daily routine with shifts is found. For example, with period 3 and start index 1 it
            // checks 1, 2, then 0 and stops. If none has shifts, day is the last one checked and
            // the exception is copied with no shifts.
            int startIndex = routine.getPeriodIndex(date);
            int periodIndex = startIndex;
            do {
                day = routine.getDailyRoutine(periodIndex);
                periodIndex = (periodIndex+1)%period;
            } while(day.getNumberShifts() == 0 && periodIndex != startIndex);
            
            // If copying the shifts fails, the trace is printed and no exception is added for that
            // date.
            try {
                day.copyRoutineTo(exception);
                holidays.add(exception);
            } catch(CalendarException e) {
                e.printStackTrace();
            }
        }
        
        /** Removes holiday from the set. If it is a recurrent holiday, splits
         * it into two holidays. */
        protected void removeHoliday(ShaiCalendar date, RoutineException holidayToRemove, List<RoutineException> holidays) {
            // Complex recurring holidays are split or kept by splitComplexRecurrent, a custom
            // exception only loses this one day while staying in the list, and any other exception
            // is dropped whole.
            if(holidayIsComplexRecurrent(holidayToRemove)) {
                splitComplexRecurrent(holidays, (RecurringDate) holidayToRemove, date);
            } else if(holidayToRemove instanceof CustomException) {
                ((CustomException) holidayToRemove).removeOnDay(date);
            } else {
                holidays.remove(holidayToRemove);
            }
        }
    }
    
    /** This action shows a popup dialog to edit the calendar for the
     * selected dates. */
    private class EditTodayAction extends ToggleHolidayAction {
        /**
         * One text field is reused each time this action runs, and its text is reset before each
         * dialog.
         */
        private JTextField _customName = new JTextField();
        
        private EditTodayAction(ShaiCalendar targetDate, ArrayList<ShaiCalendar> targetDates,
                HolidaySetWrapper holidaySet) {
            super("Edit Shifts", targetDate, targetDates, holidaySet);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            List<RoutineException> holidays = new ArrayList<>(_holidaySet.getHolidays());
            
            // The editor starts from the calendar's normal routine for the pointer date, unless a
            // work exception already covers that date, in which case it starts from that
            // exception.
            DailyRoutine route = getCalendar().getRoutine(_pointerDate).getDailyRoutine(_pointerDate);
            RoutineException exists = getExceptionForDate(_pointerDate, holidays);
            if(exists != null && exists instanceof WorkException)
                route = (WorkException) exists;
            
            ShiftHoursWidget wid = new ShiftHoursWidget(route);
            // customCounter is static, so default names are numbered across all tables. It also
            // goes up when the dialog is cancelled.
            _customName.setText(new StringBuilder("Custom Shift ").append(customCounter++).toString());
            _customName.selectAll();
            
            JPanel contentPane = new JPanel(new BorderLayout());
            contentPane.add(_customName, BorderLayout.NORTH);
            contentPane.add(wid, BorderLayout.CENTER);
            wid.setEditable(true);
            
            // Changes are applied only when showDialog returns true.
            if(GuiUtil.showDialog("Customize Shifts for Selected Day", contentPane, true,
                    Dialog.ModalityType.APPLICATION_MODAL)) {
                editDays(wid, holidays);
            }
        }
        
        /** Changes the days for the selected dates and creates a custom day */
        private void editDays(ShiftHoursWidget wid, List<RoutineException> holidays) {
            // A single new custom exception holds the edited shifts and is given every target
            // date.
            CustomException edit = new CustomException(_customName.getText(), _pointerDate);
            
            try {
                // If the edited routine cannot be copied, nothing is changed and no message is
                // sent.
                wid.getDailyRoutine().copyRoutineTo(edit);
            } catch(CalendarException e) {
                e.printStackTrace();
                return;
            }
            
            for(ShaiCalendar date : _targetDates) {
                RoutineException exists = getExceptionForDate(date, holidays);
                // An existing custom exception loses only this date. Any other exception is
                // removed whole without splitting, so a multi-day RecurringDate on the date leaves
                // the list for all of its days.
                if(exists != null) {
                    if(exists instanceof CustomException) {
                        CustomException ceExists = (CustomException) exists;
                        ceExists.removeOnDay(date);
                    } else {
                        holidays.remove(exists);
                    }
                }
                
                edit.addOnDay(date);
            }
            
            // The new custom exception is appended once, after all dates are added, and then the
            // whole list is sent.
            holidays.add(edit);
            editHolidaySet(holidays);
        }
    }
    
    /**
     * Menu item named after one custom exception; choosing it moves every target date onto that
     * exception.
     */
    private class ToggleCustomAction extends ToggleHolidayAction {
        private CustomException _ce;
        
        private ToggleCustomAction(ShaiCalendar pointerDate,
                ArrayList<ShaiCalendar> targetDates, CustomException ce,
                HolidaySetWrapper holidaySet) {
            super(ce.getName(), pointerDate, targetDates, holidaySet);
            _ce = ce;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList<RoutineException> hols = new ArrayList<>(_holidaySet.getHolidays());
            
            // Each date first loses whatever exception covers it through removeHoliday, then joins
            // _ce. If that exception was _ce itself, the day is removed and then added back.
            for(ShaiCalendar date : _targetDates) {
                RoutineException existing = getExceptionForDate(date, hols);
                if(existing != null) {
                    removeHoliday(date, existing, hols);
                }
                
                _ce.addOnDay(date);
            }
            
            // _ce came from the holiday set's own list in tryShowPopup, so it is not appended
            // again before sending.
            editHolidaySet(hols);
        }
    }
    
    private class AddHolidaySetAction extends AbstractAction {
        private AddHolidaySetAction() {
            super("New Holiday Set");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only the calendar id is sent; the handler of GuiCreateHolidaySet creates the set.
            Map<String, Object> data = new HashMap<>();
            data.put("calendar", getCalendar().getId());
            
            GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiCreateHolidaySet", data));
        }
    }
    
    private class SelectHolidaySetAction extends AbstractAction {
        private final HolidaySetWrapper _hol;
        
        private SelectHolidaySetAction(HolidaySetWrapper hol) {
            super(hol.toString());
            
            _hol = hol;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Sets the calendar's "holidays" property to the chosen set's unique name, which
            // attaches that set to the calendar.
            Map<String, Object> data = new HashMap<>();
            data.put("name", getCalendar().getUniqueName());
            data.put("property", "holidays");
            data.put("value", _hol.getUniqueName());
            GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiEditCalendar", data));
        }
    }
}
