package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Utility class for closeable option panes. An object of this class is created
 * by the client, and replaces the call to 'showOptionPane' or any of the
 * shortcuts to create a dialog box. These shortcuts share the same name and
 * parameters as the ones in 'JOptionPane'.
 * <P>
 * CloseableOptionPane does the same things as JOptionPane, with one extra
 * feature: an object of this class can be ordered to dismiss the dialog box, by
 * calling closeOptionPane(). This way, clients can start a lengthy operation
 * that puts up a dialog box with a 'cancel' option, and close it when the
 * operation has finished.
 * <P>
 * To detect whether the dialog was dismissed by such an order, clients should
 * check 'wasClosedExternally()' after the show method returns.
 */
public class CloseableOptionPane
{
    /**
     * Non-null only while a dialog is showing; isOpen relies on this.
     */
    protected JDialog _dialog;
    protected JOptionPane _optionPane;
    protected boolean _closedExternally;
    
    /**
     * Whether or not the dialog was dismissed by external order, or by the choice
     * of the user (for example, hitting OK/Cancel).
     * 
     * @return true if dismissed by order, false if choice of user
     */
    public boolean wasClosedExternally()
    {
        return _closedExternally;
    }
    
    /**
     * Whether or not the dialog is currently open.
     * 
     * @return true if open, false if not
     */
    public boolean isOpen()
    {
        // A non-null dialog is taken as meaning a dialog is open.
        if (_dialog != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * @see JOptionPane#showConfirmDialog
     */
    public int showConfirmDialog(Component parentComponent,
            Object message, String title, int optionType)
    {
        return showOptionPane(parentComponent, message, title,
                optionType, JOptionPane.QUESTION_MESSAGE, null, null, null);
    }
    
    /**
     * @see JOptionPane#showMessageDialog
     */
    public int showMessageDialog(Component parentComponent,
            Object message, String title, int messageType)
    {
        return showOptionPane(parentComponent, message, title,
                JOptionPane.DEFAULT_OPTION, messageType, null, null, null);
    }
    
    /**
     * Update the message on the open dialog.
     * 
     * @param message
     *            : To display in the dialog
     */
    public void updateMessage(String message)
    {
        // Only valid after a show call; before the first one, _optionPane is null.
        _optionPane.setMessage(message);
    }
    
    /**
     * @see JOptionPane#showOptionDialog
     */
    public int showOptionPane(Component parentComponent, Object message,
            String title, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue) throws HeadlessException
    {
        // Resets the flag so an earlier external close does not carry over to this dialog.
        this._closedExternally = false;
        _optionPane = new JOptionPane(message, messageType, optionType, icon,
                options, initialValue);
        _dialog = _optionPane.createDialog(title);
        _dialog.setResizable(true);
        // setVisible on the modal dialog blocks until it is hidden, whether by the user or by
        // closeOptionPane.
        _dialog.setVisible(true); // Will block until dialog hides
        Object selectedValue = _optionPane.getValue();
        // Cleared after showing so isOpen turns false once the dialog is gone.
        _dialog = null;
        // No value means the dialog was closed without a choice, which includes an external close.
        if (selectedValue == null)
        {
            return JOptionPane.CLOSED_OPTION;
        }
        // Without custom options the value is the Integer of the standard button pressed.
        if (options == null)
        {
            if (selectedValue instanceof Integer)
                return ((Integer) selectedValue).intValue();
            return JOptionPane.CLOSED_OPTION;
        }
        // With custom options the index of the chosen one is returned, or CLOSED_OPTION if none
        // matches.
        int maxCounter = options.length;
        for (int counter = 0; counter < maxCounter; counter++)
        {
            if (options[counter].equals(selectedValue))
                return counter;
        }
        return JOptionPane.CLOSED_OPTION;
    }
    
    /**
     * Close the open dialog 'now', if one is open.
     */
    public void closeOptionPane()
    {
        // Set before hiding, so a show call waiting on this dialog sees the flag once it returns.
        _closedExternally = true;
        // A local copy keeps one reference through hide and dispose even if _dialog is changed in
        // between.
        JDialog dialog = _dialog;
        if (dialog != null)
        {
            dialog.setVisible(false);
            dialog.dispose();
        }
        _dialog = null;
    }
}
