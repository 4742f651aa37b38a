/*
 * Subscriber that turns messages into modal dialogs over the main window, or prints the text when
 * no GUI exists. receiveMsg pulls the message, title, type and scroll flag from the message fields
 * and passes them to showMessage. That method picks one of three dialog forms and queues it on the
 * Swing event thread.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.dynamicslots.ExplanationListWidget;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MessageDisplayer implements Subscriber
{
    public static final String SHOW_MESSAGE = "ShowMessage";

    public static final String MESSAGE_PARAM = "message";
    public static final String TITLE_PARAM = "title";
    public static final String TYPE_PARAM = "type";
    /**
     * Key of a boolean field, read with a default of false when absent.
     */
    public static final String USE_SCROLLPANE = "use scrollpane";

    protected void showMessage(String message, String rawTitle, int type, boolean useScrollpane)
    {
        // A null title becomes "Message"; it is held in a new final variable so the deferred
        // lambdas can capture it.
        final String title = rawTitle != null ? rawTitle : "Message";

        // Check to see if the message contains element ids
        if(message.contains("<id"))
        {
            // Text containing "<id" is shown through ExplanationListWidget, one entry per
            // newline-separated line, so embedded ids become links; this branch wins over
            // useScrollpane. Only the dialog itself is deferred.
            final ExplanationListWidget idNavHelper = new ExplanationListWidget();
            idNavHelper.setValue(Arrays.asList(message.split("\n")));
            SwingUtilities.invokeLater(()-> JOptionPane.showMessageDialog(
                        GuiFacade.getMainWindow(),
                        idNavHelper.getFirstComponentToFocus(),
                        title,
                        type));
        }
        else if(useScrollpane)
        {
            SwingUtilities.invokeLater(() ->
            {
                JTextArea text = new JTextArea();
                text.setText(message);
                text.setEditable(false);

                JScrollPane scroller = new JScrollPane(text);
                // The fixed 500 by 500 preferred size keeps long text from stretching the dialog;
                // the text area scrolls inside it.
                scroller.setPreferredSize(new Dimension(500, 500));

                JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                        scroller,
                        title,
                        type);
            });
        }
        else
        {
            SwingUtilities.invokeLater(()->JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                    message,
                    title,
                    type));
        }
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
        String message = (String) msg.getField(MESSAGE_PARAM);

        // Headless runs print the message and still report it as handled.
        if(!GuiFacade.hasGui())
        {
            System.out.println("Received message: " + message);
            return true;
        }

        String title = (String) msg.getField(TITLE_PARAM);

        Integer type = (Integer) msg.getField(TYPE_PARAM);
        // A missing type defaults to PLAIN_MESSAGE, which shows no icon.
        if(type == null) type = JOptionPane.PLAIN_MESSAGE;

        boolean useScrollpane = msg.getBooleanField(USE_SCROLLPANE, false);

        showMessage(message, title, type, useScrollpane);
        return true;
    }
}
