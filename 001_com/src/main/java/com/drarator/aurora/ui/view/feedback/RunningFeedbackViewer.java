/*
 * Shows a read-only, scrolling log of status lines, either in a dialog opened by initUpdater or
 * wherever the panel is placed. Each setStatus call is queued onto the Swing event thread, where
 * the text gets a newline and is appended in the given color. With the two-argument constructor,
 * an inner Messenger subscribes to a dispatcher message name and turns each received message into
 * a status line, red when its error flag is set.
 */
package com.drarator.aurora.ui.view.feedback;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class RunningFeedbackViewer extends JPanel implements RunningFeedbackUpdater
{
    private static final long serialVersionUID = -5187298706903235030L;

    protected JTextPane _textArea;

    public RunningFeedbackViewer()
    {
        initGraphics();
    }

    public RunningFeedbackViewer(String updateMsg, String statusParam)
    {
        this();
        new Messenger(updateMsg, statusParam);
    }

    /**
     * Opens a non-modal dialog owned by the main window, holding a fresh viewer, and returns the
     * viewer. Callers only see the updater interface.
     */
    public static RunningFeedbackUpdater initUpdater()
    {
        JDialog dialog = new JDialog(GuiFacade.getMainWindow());
        RunningFeedbackViewer viewer = new RunningFeedbackViewer();
        dialog.setContentPane(viewer);
        dialog.pack();
        dialog.setVisible(true);
        return viewer;
    }

    protected void initGraphics()
    {
        this.setLayout(new BorderLayout());
        _textArea = new JTextPane();
        JScrollPane scrollPane = new JScrollPane(_textArea);
        _textArea.setEditable(false);
        this.add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void setStatus(String text)
    {
        setStatus(text, Color.black);
    }

    public void setStatus(final String text, final Color color)
    {

        // Deferring to the event thread lets any thread call this. Queued runnables run in
        // submission order, so lines appear in call order.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                appendToPane(_textArea, text + "\n", color);
            }
        });
    }

    private void appendToPane(JTextPane tp, String msg, Color c)
    {
        StyleContext sc = StyleContext.getDefaultStyleContext();
        AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);

        aset = sc.addAttribute(aset, StyleConstants.FontFamily, "Sans Serif");
        aset = sc.addAttribute(aset, StyleConstants.FontSize, 12);

        // Moving the caret to the end and setting attributes with no selection makes the inserted
        // text take this color and font.
        int len = tp.getDocument().getLength();
        tp.setCaretPosition(len);
        tp.setCharacterAttributes(aset, false);

        // replaceSelection inserts nothing on a non-editable pane, so editing is switched on only
        // around the insert.
        tp.setEditable(true);
        tp.replaceSelection(msg);
        tp.setEditable(false);
    }

    public class Messenger implements Subscriber
    {
        private String _statusParam;

        public Messenger(String msg, String status)
        {
            GuiFacade.getDispatcher().subscribeToMessage(msg, this);
            _statusParam = status;
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {
            // The field named at construction is cast to String, so a non-String value in that
            // field throws ClassCastException here.
            RunningFeedbackViewer.this.setStatus((String) msg.getField(_statusParam), getColor(msg));
            return true;
        }

        protected Color getColor(AuroraMessage msg)
        {
            boolean isError = msg.getBooleanField("is error", false);
            if (isError)
            {
                return Color.red;
            }
            else
            {
                return Color.black;
            }
        }
    }
}
