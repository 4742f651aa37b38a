/*
 * Provides the shared shell of a modal "Scheduler Settings" dialog owned by the main window,
 * leaving its content to subclasses, which can build it from the OK button panel and the vertical
 * parameter panel made here. Whenever the window reports closing or closed, the data model's
 * current schedule settings are sent to the dispatcher as a "GuiUpdateScheduleSettings" message,
 * so edits are reported only on close. Callers build the dialog, then call display to size, center
 * and show it.
 */
package com.drarator.aurora.ui.view.preferences;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

public abstract class SettingsDialog extends HighlightedDialog {
    private static final long serialVersionUID = 8040594916377670148L;
    JSlider _strengthSlider;
    protected SchedulingGuiDataModel _dataModel;
    protected Map<String, Object> _globals;
    /**
     * Static, so one strength value, starting at 3, is shared by every settings dialog for the
     * life of the program rather than kept per instance.
     */
    protected static int _strength = 3;
    protected static final int STRENGTH_MIN = 0;
    protected static final int STRENGTH_MAX = 5;

    public SettingsDialog(SchedulingGuiDataModel dataModel, Map<String, Object> globals) {
        super(GuiFacade.getMainWindow(), "Scheduler Settings", true);

        _dataModel = dataModel;
        _globals = globals;
        // Listeners are attached in the constructor so every instance reports its settings on
        // close, even if a subclass never calls display.
        addStateListeners();
    }

    /**
     * Make the dialog listen for window close events and perform the update
     * method when the dialog gets closed.
     */
    protected void addStateListeners() {
        // Both callbacks send the message: the OK button and Escape dispose the dialog, which
        // fires windowClosed, while the title bar close fires windowClosing, and a single close
        // can reach both, so the message may be sent more than once.
        this.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
                takeCloseAction();
            }

            @Override
			public void windowClosed(WindowEvent e) {
                takeCloseAction();
            }
        });
    }

    public void display() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Caps the height at 90% of the screen: on a 1080-pixel-high screen maxHeight is 972, so a
        // 1200-pixel dialog shrinks to 972 while an 800-pixel one keeps its height; the width is
        // never changed.
        int maxHeight = Math.round(0.9f * screenSize.height);
        int height = Math.min(maxHeight, getSize().height);
        setSize(getSize().width, height);
        setLocationRelativeTo(GuiFacade.getMainWindow());
        setVisible(true);
    }

    /**
     * Create the close button at the bottom of the dialog.
     *
     * @return
     */
    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        JButton closeBtn = new JButton("OK");

        // One listener instance serves both the button and the Escape binding below, so both end
        // in the same dispose.
        CloseListener cl = new CloseListener();
        closeBtn.addActionListener(cl);
        buttonPanel.add(closeBtn);

        // Escape also closes the dialog
        getRootPane().registerKeyboardAction(cl,
        		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        return buttonPanel;
    }

    protected JPanel createSchedulerParamPanel() {
        return new JPanel(new VerticalFlowLayout());
    }

    protected void takeCloseAction() {
        sendEditMessage();
    }

    /**
     *  Send the current schedule settings to the dispatcher.
     */
    protected void sendEditMessage() {
        // Capacity 1 because the map carries only the single "settings" entry.
        Map<String, Object> data = new HashMap<String, Object>(1);
        data.put("settings", _dataModel.getScheduleSettings());
        GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiUpdateScheduleSettings", data));
    }

    class CloseListener implements ActionListener {
        @Override
		public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }
}
