/*
 * Wraps an action or a listener: a plain trigger runs it, and a shift trigger instead shows help
 * content for a lookup code. The code defaults to the title and can be replaced through
 * setHelpLookupCode.
 */
package com.drarator.aurora.ui.view.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class HelpOptionActionTrigger extends AbstractAction implements ActionListener
{
    protected String _helpLookupCode;
    protected Action _wrappedAction;
    
    public HelpOptionActionTrigger(Action wrappedAction, String title)
    {
        super(title);
        _wrappedAction = wrappedAction;
        _helpLookupCode = title;
    }
    
    /**
     * The listener is wrapped in an anonymous action, so both constructors store an Action and
     * actionPerformed needs one path.
     */
    public HelpOptionActionTrigger(final ActionListener wrappedAction, String title)
    {
        super(title);
        // Wrap in an action
        _wrappedAction = new AbstractAction()
        {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                wrappedAction.actionPerformed(e);
            }
        };
        _helpLookupCode = title;
    }
    
    public void setHelpLookupCode(String helpLookupCode)
    {
        _helpLookupCode = helpLookupCode;
    }
    
    public String getHelpLookupCode()
    {
        return _helpLookupCode;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The AND keeps only the shift bit, so other modifiers such as control do not affect the
        // test.
        int isShiftDown = e.getModifiers() & ActionEvent.SHIFT_MASK;
        // Shift-triggering shows the help content instead of running the wrapped action
        if (isShiftDown == ActionEvent.SHIFT_MASK)
        {
            // The event source is cast to Component; the help manager finds the dialog's parent
            // window from it.
            UiComponentHelpManager.INSTANCE.showHelpContent(_helpLookupCode, (Component) e.getSource());
        }
        else
        {
            _wrappedAction.actionPerformed(e);
        }
    }
    
}
