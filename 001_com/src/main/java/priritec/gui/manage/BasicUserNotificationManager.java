package priritec.gui.manage;

import java.awt.Frame;

import javax.swing.JOptionPane;

import priritec.gui.dialog.exception.SystemExceptionDialog;
import priritec.gui.dialog.exception.UncaughtExceptionDialog;
import priritec.system.manage.BasicResourceManager;
import priritec.system.utility.StringUtility;

/**
 Common methods for displaying error and informational messages to the user.
*/
public class BasicUserNotificationManager {
    
    /**
     * The column width handed to StringUtility.breakString when a caller asks for long messages to
     * be broken into lines.
     */
    private static final int MSG_BREAK_LENGTH = 80;

    /**
     * Static and unsynchronised, so the setting applies to the whole application and is shared
     * across all callers.
     */
    private static boolean toToUseBellForErrorTone = true;
    
    /**
    Displays an alert dialog box that notifies the user of an error.
    @param theTitle Title for the dialog message.
    @param theMsg Message to be placed in the dialog.
    */
    public static void displayErrorMessage( String theTitle, String theMsg ) {
        displayErrorMessage( theTitle, theMsg, false );
    }

    /**
    Displays an alert dialog box that notifies the user of an error.
    @param theTitle Title for the dialog message.
    @param theMsg Message to be placed in the dialog.
    @param isToBreakMessage whether to break up a long message string" A value of true breaks up a long message.
    */
    public static void displayErrorMessage(
        String theTitle,
        String theMsg,
        boolean isToBreakMessage
    ) {
        if ( isToBreakMessage ) {
            theMsg = StringUtility.breakString( theMsg, MSG_BREAK_LENGTH );
        }

        // Error dialogs always beep and are always modal.
        BasicOptionPaneManager.displayMessageDialog(
            getDefaultParentFrame(),
            theTitle,
            theMsg,
            JOptionPane.ERROR_MESSAGE,
            true
        );
    }
    
    /**
    Displays an alert dialog box that notifies the user of invalid data.
    The specified message should contain a suggestion for correcting the
    error.  For example, "Please select a valid account." or
    "Please enter a valid number."
    @param theMsg Invalid data message.
    */
    public static void displayError_InvalidData( String theMsg ) {
        displayErrorMessage( "Invalid Data Input", theMsg, false );
    }
    
    /**
    Displays an alert dialog box that notifies the user that the specified method is not implemented.
    @param theObject Object that contains the method (typically 'this').
    @param theMethod Name of the method not implemented.
    */
    public static void displayError_MethodNotImplemented( Object theObject, String theMethod ) {
        // A null object throws a NullPointerException here, before any dialog is shown.
        String theMsg = new StringBuilder( theObject.getClass().getName() )
                            .append( "." ).append( theMethod ).toString();

        displayErrorMessage( "Method Not Implemented", theMsg, false );
    }
    
    /**
    Displays an alert dialog box that notifies the user that part of the application is not completely implemented.
    @param theMsg Description of the area not implemented.
    */
    public static void displayError_NotImplemented( String theMsg ) {
        displayErrorMessage( "Not Implemented", theMsg, false );
    }
    
    /**
    Displays an alert dialog box that notifies the user of an error in the program.
    The specified message should describe the error in detail.
    @param theMsg Program error message.
    */
    public static void displayError_Program( String theMsg ) {
        displayErrorMessage( "Program Error", theMsg, false );
    }
        
    /**
    Displays an alert dialog box that indicates a system exception.
    @param theEx System exception to display.
    */
    public static void displayException_System( Throwable theEx ) {
       // Only the constructor is called here; showing and disposing the dialog are left to
       // SystemExceptionDialog.
       new SystemExceptionDialog( getDefaultParentFrame(), theEx );
    }
    
    /**
    Displays an alert dialog box that indicates an uncaught exception.
    @param theEx Uncaught exception to display.
    */
    public static void displayException_Uncaught( Throwable theEx ) {
       new UncaughtExceptionDialog( getDefaultParentFrame(), theEx );
    }

    /**
     Displays an information message dialog box that provides information to the user.
     <p>The dialog box is not modal.</p><p>No beep sound is emitted.</p>
     @param theTitle Title for the dialog message.
     @param theMsg Message to be placed in the dialog.

    */
    public static void displayInfoMessage( String theTitle, String theMsg ) {
        // Unlike the error and warning methods, this one shows a non-modal dialog, so it returns
        // without waiting for the user.
        BasicOptionPaneManager.displayMessageDialog(
            getDefaultParentFrame(),
            theTitle,
            theMsg,
            false,
            false
        );
    }   
    
    /**
    @param theTitle Title for the dialog message.
    @param theMsg Message to be placed in the dialog.
    @param isBeepSounded Specifies whether a beep is emitted immediately before the message is displayed.
    */
    public static void displayInfoMessage(
        String theTitle,
        String theMsg,
        boolean isBeepSounded
    ) {
        BasicOptionPaneManager.displayMessageDialog(
            getDefaultParentFrame(),
            theTitle,
            theMsg,
            isBeepSounded,
            false
        );
    }   
    
    /**
    @param theTitle Title for the dialog message.
    @param theMsg Message to be placed in the dialog.
    @param isBeepSounded Specifies whether a beep is emitted immediately before the message is displayed.
    @param isModal Specifies whether the dialog should prevent the user from interacting with any other top-level window in the AWT.
    */
    public static void displayInfoMessage(
        String theTitle,
        String theMsg,
        boolean isBeepSounded,
        boolean isModal
    ) {
        BasicOptionPaneManager.displayMessageDialog(
            getDefaultParentFrame(),
            theTitle,
            theMsg,
            isBeepSounded,
            isModal
        );
    }   
    
    /**
    @param theTitle Title for the dialog message.
    @param theMsg Message to be placed in the dialog.
    @param isBeepSounded Specifies whether a beep is emitted immediately before the message is displayed.
    @param isModal Specifies whether the dialog should prevent the user from interacting with any other top-level window in the AWT.
    @param isToBreakMessage whether to break up a long message string. A value of true breaks up a long message.
    */
    public static void displayInfoMessage(
        String theTitle,
        String theMsg,
        boolean isBeepSounded,
        boolean isModal,
        boolean isToBreakMessage
    ) {
        if ( isToBreakMessage ) {
            theMsg = StringUtility.breakString( theMsg, MSG_BREAK_LENGTH );
        }

        BasicOptionPaneManager.displayMessageDialog(
            getDefaultParentFrame(),
            theTitle,
            theMsg,
            isBeepSounded,
            isModal
        );
    }   
    
    /**
    Displays an alert dialog box that warns the user.
    @param theMsg Warning message.
    */
    public static void displayWarningMessage( String theMsg ) {
        displayWarningMessage( theMsg, false );
    }

    /**
    Displays an alert dialog box that warns the user.
    @param theMsg Warning message.
    @param isToBreakMessage whether to break up a long message string" A value of true breaks up a long message.
    */
    public static void displayWarningMessage( String theMsg, boolean isToBreakMessage ) {
        
        if ( isToBreakMessage ) {
            theMsg = StringUtility.breakString( theMsg, MSG_BREAK_LENGTH );
        }

        // Warnings always beep and are always modal, with the fixed title "Warning".
        BasicOptionPaneManager.displayMessageDialog(
            getDefaultParentFrame(),
            "Warning",
            theMsg,
            JOptionPane.WARNING_MESSAGE,
            true
        );
    }
    
    /**
    Indicates whether the application is set to use a bell
    or misfire sound to indicate an error.
    @return True if error tone is a bell sound,
    otherwise returns false to indicate a misfire sound.
    @see #setToUseBellForErrorTone(boolean)
    */
    public static boolean isToUseBellForErrorTone() {
        return toToUseBellForErrorTone;
    }
    
    /**
    Sets whether the application is set to use a bell
    or misfire sound to indicate an error.
    @param isToUseBell Specify true to have an error tone play a bell sound.
    Specify false to have an error tone that sounds like a misfire.
    @see #isToUseBellForErrorTone()
    */
    public static void setToUseBellForErrorTone( boolean isToUseBell ) {
        toToUseBellForErrorTone = isToUseBell;
    }
    
    /**
    Method that helps decouple the decision behind which error tone (bell or misfire sound)
    is actually played at any given point in time.  This implementation uses a bell or misfire
    sound based on the results of {@link #isToUseBellForErrorTone()}.
    */
    public static void soundErrorTone() {
        // the 'error' tone
        if ( isToUseBellForErrorTone() ) {
            BasicResourceManager.beep();
        }
        else {
            BasicResourceManager.baap();
        }
    } 
    
    /**
    Method that plays a sound indicating an operation has been performed, but does not need
    the about of emphasis that an error type sound would need.
    */
    public static void soundOperationTone() {
        BasicResourceManager.boop();
    } 
    
    // returns first active frame from array of open frames or else returns last visible frame
    // find an appropriate parent frame for placing dialogs
    private static Frame getDefaultParentFrame() {
        // Frame.getFrames lists every frame the application has created, including hidden and
        // disposed ones, which is why frames not showing are skipped.
        Frame[] theFrameList = Frame.getFrames();
        // Stays null when no frame is showing, and a dialog built with a null parent is centred on
        // the screen.
        Frame theDefaultParentFrame = null;
        
        // loop over all frames to find frame that should be dialog's parent
        for ( int ii = 0; ii < theFrameList.length; ii++ ) {
            // if frame is not visible- not showing- then skip
            if ( ! theFrameList[ii].isShowing() ) {
                continue;
            }
            // remember visible frame as default parent
            theDefaultParentFrame = theFrameList[ii];
            
            // check if frame is active then return
            if ( theDefaultParentFrame.isActive() ) {
                // The first active frame found wins, even if other showing frames come after it in
                // the list.
                return theDefaultParentFrame;
            }
        }
        
        // no active frames found, return last visible frame
        return theDefaultParentFrame;
    }
}
