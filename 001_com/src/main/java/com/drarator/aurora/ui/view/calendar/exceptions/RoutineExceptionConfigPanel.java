package com.drarator.aurora.ui.view.calendar.exceptions;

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
}
