/*
 * Shows a warning dialog when a "ClientFileSaveVerification" message reports that a save did not
 * succeed. The constructor registers the instance with the UI dispatcher, so creating it is enough
 * to start receiving these messages.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.view.DialogManager;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Processes ClientFileSaveVerification messages and provides user feedback if
 * necessary
 *
 */
public class FileSaveVerificationNotifier implements Subscriber
{

    public FileSaveVerificationNotifier()
    {
        MessagingFacade.uiDispatcher().subscribe(this,
                "ClientFileSaveVerification");
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
        // A missing or null "success" field counts as a failure, because only Boolean.TRUE skips
        // the dialog.
        Boolean success = (Boolean) msg.getField("success");

        // report failure
        if (!Boolean.TRUE.equals(success))
        {

            String description = (String) msg
                    .getField("description");

            Window dialogParent = DialogManager.getInstance()
                    .requestDialogParent();

            // DEFAULT_OPTION gives a single OK button, and the chosen option is ignored.
            JOptionPane.showConfirmDialog(dialogParent,
                    description, "File Save Failed",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        }

        // successful saves get no dialog

        return true;
    }

}
