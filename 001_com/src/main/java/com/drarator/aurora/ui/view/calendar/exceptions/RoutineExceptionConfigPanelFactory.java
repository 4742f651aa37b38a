/*
 * Picks the configuration panel for a RoutineException by checking its runtime type. A
 * RecurringDate gets a RecurringDateConfigPanel, a CustomException a CustomExceptionConfigPanel,
 * and any other WorkException a WorkExceptionConfigPanel. Any other type gets null.
 */
package com.drarator.aurora.ui.view.calendar.exceptions;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.CustomException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;

public class RoutineExceptionConfigPanelFactory
{
    public RoutineExceptionConfigPanel getConfigPanel(
            final RoutineException routineException)
    {
        // RecurringDate is tested first, so it wins for any object that also passes the later
        // tests.
        if (routineException instanceof RecurringDate)
        {
            return new RecurringDateConfigPanel((RecurringDate) routineException);
        }
        else if (routineException instanceof WorkException)
        {
            // This test is reached only inside the WorkException branch, and it is checked before
            // the general WorkException panel.
            if (routineException instanceof CustomException)
            {
                return new CustomExceptionConfigPanel(
                        (CustomException) routineException);
            }
            else
            {
                return new WorkExceptionConfigPanel(
                        (WorkException) routineException);
            }
        }
        else
        {
            // Callers must handle null when the type has no panel.
            return null;
        }
    }
}
