package priritec.gui.manage;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import priritec.gui.utility.YesNoCancelSelection;
import priritec.system.manage.BasicResourceManager;

/**
 This class is responsible for providing common methods for displaying input, message and dialog boxes.
*/

public final class BasicOptionPaneManager {

    /**
     Displays an input dialog that prompts the user for textual input.
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @return Value returned by the input dialog.
     */
    
    public static String displayInputDialog(Window theParentWindow, String theTitle, String theMsg ) {
        return displayInputDialog( theParentWindow, theTitle, theMsg, null, true, true );
    }

    /**
     Displays an input dialog that prompts the user for textual input.
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @param theInitialValue Text displayed in the input box.
     @param isNullReturnedForEmptyValue Specifies whether null should be returned if nothing but whitespace characters were entered.
     @param isValueTrimmed Specifies whether all leading and trailing whitespace characters should be removed from the returned value.
     @return Value returned by the input dialog.
     */
    public static String displayInputDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg,
        String theInitialValue,
        boolean isNullReturnedForEmptyValue,
        boolean isValueTrimmed
    ) {
        JOptionPane theOptionPane = null;
        // this stores the input keyed in by the user
        String theInputValue = null;
        Object theSelectedOption = null;

        theOptionPane = createInputOptionPane( theMsg, theInitialValue );
        
        // force user to make a selection
        displayOptionPaneDialog( theParentWindow, theTitle, theOptionPane, true );

        // A dialog closed from the window frame leaves a non-Integer or null value, which counts
        // the same as Cancel.
        if ( ! isOptionSelected( theOptionPane, JOptionPane.OK_OPTION ) ) {
            // if the Cancel button was selected or if the option dialogue was not selected (i.e. null)
            return null;
        }
        
        // retrieve the input value; if the input dialog was selected, the input value is a string or null
        theInputValue = (String)theOptionPane.getInputValue();
        // JOptionPane reports its uninitialised-value marker rather than a string for an untouched
        // field, so a non-String value here would fail on the cast above.
        if ( theInputValue == null ) { return null; }
        
        if ( isValueTrimmed ) {
            theInputValue = theInputValue.trim();
        }
        
        // Whitespace is judged after trimming even when the returned value is left untrimmed, so "
        // " counts as empty either way.
        if ( isNullReturnedForEmptyValue && theInputValue.trim().equals( "" ) ) {
            theInputValue = null;
        }
        
        return theInputValue;
    }  
    
    /**
     Displays an dialog box that presents a message to the user.
     <p>The dialog box is modal.</p>
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
    */
    public static void displayMessageDialog( Window theParentWindow, String theTitle, String theMsg ) {
        displayMessageDialog( theParentWindow, theTitle, theMsg, JOptionPane.INFORMATION_MESSAGE, false, true );
    }   
    
    /**
     Displays an dialog box that presents a message to the user.
     <p>The dialog box is modal.</p>
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @param isBeepSounded Specifies whether a beep is emitted immediately before the message is displayed.
    */
    public static void displayMessageDialog( Window theParentWindow, String theTitle, String theMsg, boolean isBeepSounded ) {
        displayMessageDialog( theParentWindow, theTitle, theMsg, JOptionPane.INFORMATION_MESSAGE, isBeepSounded, true );
    }   
    
    /**
     Displays an dialog box that presents a message to the user.
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @param isBeepSounded Specifies whether a beep is emitted immediately before the message is displayed.
     @param isModal Specifies whether the dialog should prevent the user from interacting with any other top-level window in the AWT.
    */
    public static void displayMessageDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg,
        boolean isBeepSounded,
        boolean isModal
    ) {
        displayMessageDialog( theParentWindow, theTitle, theMsg, JOptionPane.INFORMATION_MESSAGE, isBeepSounded, isModal );
    }   
    
    /**
     Displays an dialog box that presents a message to the user.
     <p>The dialog box is modal.</p>
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @param theMessageType JOptionPane message type of the dialog
     @param isBeepSounded Specifies whether a beep is emitted immediately before the message is displayed.
    */

    public static void displayMessageDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg,
        int theMessageType,
        boolean isBeepSounded
    ) {
        displayMessageDialog( theParentWindow, theTitle, theMsg, theMessageType, isBeepSounded, true );
    }

    /**
     Displays an dialog box that presents a message to the user.
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @param theMessageType JOptionPane message type of the dialog
     @param isBeepSounded Specifies whether a beep is emitted immediately before the message is displayed.
     @param isModal Specifies whether the dialog should prevent the user from interacting with any other top-level window in the AWT.
    */

    public static void displayMessageDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg,
        int theMessageType,
        boolean isBeepSounded,
        boolean isModal
    ) {
        JOptionPane theOptionPane = null;
        
        if ( isBeepSounded ) { BasicResourceManager.beep(); }

        // The pane gets the default option type, so it shows only the look-and-feel's default
        // buttons.
        theOptionPane = new JOptionPane( theMsg, theMessageType );
        
        displayOptionPaneDialog( theParentWindow, theTitle, theOptionPane, isModal );
    }    
    
    /**
     Shows a yes-, no-, or cancel-option confirmation question to the user via a modal dialog box.
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @param isWarning Specifies whether the question is being posed to warn the user about a potentially destructive operation (such as clicking on the delete button).
     @return Yes-, no-, or cancel-option confirmation specified by the user.
    */
    
    public static YesNoCancelSelection displayYesNoCancelDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg,
        boolean isWarning
    ) {
        Object theSelectedOption = null;
        
        theSelectedOption = displayQuestionDialog( theParentWindow, theTitle, theMsg, true, false, isWarning );

        // Neither flag set means Cancel, or that the dialog was closed without a choice.
        return new YesNoCancelSelection(
            isOptionIndex( theSelectedOption, JOptionPane.YES_OPTION ),
            isOptionIndex( theSelectedOption, JOptionPane.NO_OPTION )
        );
    }    

    /**
     Shows a yes- or no-option confirmation question to the user via a modal dialog box.
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @param isWarning Specifies whether the question is being posed to warn the user about a potentially destructive operation (such as clicking on the delete button).
     @return true if the 'yes' option was selected, false otherwise.
    */
    
    public static boolean displayYesNoDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg,
        boolean isWarning
    ) {
        Object theSelectedOption = null;
        
        theSelectedOption = displayQuestionDialog( theParentWindow, theTitle, theMsg, false, false, isWarning );
        
        // Closing the dialog without choosing returns false, the same as No.
        return isOptionIndex( theSelectedOption, JOptionPane.YES_OPTION );
    }    

    /**
     Shows a yes- or no-option error dialog box to the user.
     @param theParentWindow Top level window for the dialog's parent, and location relative to which the dialog should be aligned. If null, then no parent window is specified.
     @param theTitle Title for the option dialog.
     @param theMsg Message to be placed in the dialog.
     @return true if the 'yes' option was selected, false otherwise.
    */
    
    public static boolean displayYesNoErrorDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg
    ) {
        Object theSelectedOption = null;
        
        theSelectedOption = displayQuestionDialog( theParentWindow, theTitle, theMsg, false, true, false );
        
        return isOptionIndex( theSelectedOption, JOptionPane.YES_OPTION );
    }    
    
    // creates an ok/cancel dialog box for user input value
    private static JOptionPane createInputOptionPane(
        String theMsg,
        String theInitialValue
    ) {
        JOptionPane theOptionPane = null;

        // OK_CANCEL is needed so that isOptionSelected can tell OK apart from Cancel by its index.
        theOptionPane = new JOptionPane(
            theMsg,
            JOptionPane.QUESTION_MESSAGE,
            JOptionPane.OK_CANCEL_OPTION
        );
        // allow user input
        theOptionPane.setWantsInput( true );
        // set retrieved value
        theOptionPane.setInputValue( theInitialValue );
        // Both values are set so that the text field starts with the initial text and, if it is
        // left unedited, reads back as that text.
        theOptionPane.setInitialSelectionValue( theInitialValue );

        return theOptionPane;
    }

    // common method for displaying options dialog box
    private static void displayOptionPaneDialog(
        Component theParentComponent,
        String theTitle,
        JOptionPane theOptionPane,
        boolean isModal
    ) {
        JDialog theDialog = null;

        // createDialog accepts a null parent, in which case the dialog is centred on the screen.
        theDialog = theOptionPane.createDialog( theParentComponent, theTitle );

        theDialog.setModal( isModal );
        
        // For a modal dialog this call blocks until the dialog closes, which is why callers can
        // read the pane's value right after it returns.
        theDialog.setVisible( true );
    }  
    
    // presents a yes-, no-, or cancel-option confirmation question to the user via a modal dialog box.
    private static Object displayQuestionDialog(
        Window theParentWindow,
        String theTitle,
        String theMsg,
        boolean isCancelAllowed,
        boolean isError,
        boolean isWarning
    ) {
        JOptionPane theOptionPane = null;
        int theMessageType = JOptionPane.QUESTION_MESSAGE;
        int theOptionType = JOptionPane.YES_NO_OPTION;
        
        // Error takes precedence over warning when both are set; either one sounds a beep first.
        if ( isError || isWarning ) {
            BasicResourceManager.beep();
            theMessageType = isError ?
                JOptionPane.ERROR_MESSAGE :
                JOptionPane.WARNING_MESSAGE;
        }
        
        if ( isCancelAllowed ) {
            theOptionType = JOptionPane.YES_NO_CANCEL_OPTION;
        }
        
        theOptionPane = new JOptionPane( theMsg, theMessageType, theOptionType );

        displayOptionPaneDialog( theParentWindow, theTitle, theOptionPane, true );
        
        // The value is an Integer option index, or null or a non-Integer marker when no button was
        // chosen.
        return theOptionPane.getValue();
    }  
    
    private static boolean isOptionIndex( Object theOptionObject, int theOptionIndex ) {
        // Null and non-Integer values both mean no button was pressed, so they never match an
        // option.
        if ( theOptionObject == null ) { return false; }
        
        // integer option indices are returned from option panes for yes/no questions
        if ( ! ( theOptionObject instanceof Integer ) ) { return false; }
        
        if ( ( (Integer)theOptionObject ).intValue() == theOptionIndex ) { return true; }
        
        return false;
    }

    private static boolean isOptionSelected( JOptionPane theOptionPane, int theOptionIndex ) {
        Object theSelectedOption = theOptionPane.getValue();
        
        return isOptionIndex( theSelectedOption, theOptionIndex );
    }

}
