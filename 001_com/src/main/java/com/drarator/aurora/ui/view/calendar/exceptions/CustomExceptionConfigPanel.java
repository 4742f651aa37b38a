/*
 * Edits a CustomException with a name text field above a ShiftHoursWidget built from the same
 * exception. applyChanges copies the widget's daily routine into the exception and then sets the
 * name from the text field. If that copy throws CalendarException, the stack trace is printed and
 * the name is still written.
 */
package com.drarator.aurora.ui.view.calendar.exceptions;

import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.exceptions.CustomException;
import com.drarator.aurora.ui.view.calendar.ShiftHoursWidget;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class CustomExceptionConfigPanel extends RoutineExceptionConfigPanel
{
    private static final long serialVersionUID = 1L;

    private final ShiftHoursWidget _wid;
    private final JTextField _text = new JTextField();

    private final CustomException _ce;

    public CustomExceptionConfigPanel(final CustomException ce)
    {

        this._wid = new ShiftHoursWidget(ce);
        this._ce = ce;
        this.setLayout(new BorderLayout());
        this.add(this._text, BorderLayout.NORTH);
        this.add(this._wid, BorderLayout.CENTER);
        // The widget is made editable so the shift hours can be changed here, not just shown.
        this._wid.setEditable(true);
        setText(this._ce.getName());
    }

    @Override
    public void applyChanges()
    {
        try
        {
            this._wid.getDailyRoutine().copyRoutineTo(this._ce);
        }
        catch (final CalendarException e)
        {
            e.printStackTrace();
        }
        this._ce.setName(this._text.getText());
    }

    public void setText(final String txt)
    {
        this._text.setText(txt);
        // Selecting all of the text means typing replaces the current name instead of appending to
        // it.
        this._text.selectAll();
    }

}
