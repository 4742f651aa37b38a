package com.drarator.aurora.ui.view.calendar.exceptions;

import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;

import javax.swing.JComponent;

/**
 * Base class of the configuration panels for RoutineExceptions. Since all
 * configuration panels for RoutineExceptions will inherit from this class,
 * variables of this type can be used to interact with the configuration panel
 * since said configuration panel will possess the "applyChanges()" method.
 * 
 */
public abstract class RoutineExceptionConfigPanel extends JComponent
{
    /**
     * Each panel takes edits in its own fields and writes them to its model object only when
     * applyChanges is called.
     */
    private static final long serialVersionUID = -3052376753816391854L;

    /**
     * Applies the changes made to the instance of the class's model in the
     * panel. For example, applyChanges() of the class RecurringDateConfigPanel
     * will directly edit the RecurringDate instance.
     */
    public abstract void applyChanges();

    /**
     * Sets the date's year, month and day from the fields, as their focus listeners do; an empty
     * field leaves that part as it was.
     */
    protected static void readDateFields(final ShaiCalendar date, final NumberField yearField,
            final NumberField monthField, final NumberField dayField)
    {
        final Number year = yearField.getNumber();
        if (year != null)
            date.set(Calendar.YEAR, year.intValue());
        final Number month = monthField.getNumber();
        if (month != null)
            date.set(Calendar.MONTH, month.intValue() - 1);
        final Number day = dayField.getNumber();
        if (day != null)
            date.set(Calendar.DAY_OF_MONTH, day.intValue());
    }
}
