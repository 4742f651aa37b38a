/*
 * Builds a button whose action creates a new EditSlotsPanel from the inherited _editor and
 * _listener on each click. It puts the panel in a HighlightedDialog owned by the main window from
 * GuiFacade, sizes the dialog to the panel and centres it over that window. The panel is held in
 * _editSlotsPanel from the click until the dialog's window closes, when a window listener clears
 * it. Subclasses can supply a different panel by overriding createEditSlotsPanel.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Button that opens up the {@link EditSlotsPanel}.
 */
@SuppressWarnings("serial")
public class SlotEditButton extends DynamicButton {

    private final static Logger LOGGER = LoggerFactory
            .getLogger(SlotEditButton.class);

    
    /**
     * Assigned on each click and reset to null by the dialog's windowClosed listener, so it refers
     * to a panel only while its dialog has not yet been closed.
     */
    EditSlotsPanel _editSlotsPanel;

    public SlotEditButton() {
        LOGGER.info("Creating SlotEditButton");
        Action action = new AbstractAction("Edit Slots") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new panel is built on every click, so it reads _editor and _listener as they
                // are at click time, not as they were when the button was constructed.
                _editSlotsPanel = createEditSlotsPanel();
                HighlightedDialog editorDialog = new HighlightedDialog(
                        GuiFacade.getMainWindow(), "Edit Properties", true);
                editorDialog.getContentPane().add(_editSlotsPanel);
                editorDialog.highlightContents();
                // The dialog copies the panel's current size, so the panel needs a size of its own
                // by the time createEditSlotsPanel returns.
                editorDialog.setSize(_editSlotsPanel.getSize());
                Point p = GuiFacade.getMainWindow().getLocation();
                Dimension d = GuiFacade.getMainWindow().getSize();
                Dimension size = editorDialog.getSize();
                // Centres the dialog on the main window: a window at (100, 50) sized 800x600 and a
                // 400x300 dialog give x = 100 + 400 - 200 = 300 and y = 50 + 300 - 150 = 200.
                Point friendOfP = new Point(
                        (p.x + d.width / 2 - size.width / 2),
                        (p.y + d.height / 2 - size.height / 2));
                // A dialog taller than the window can get a negative y, for example p.y = 0,
                // d.height = 400 and size.height = 600 give -100, so y is clamped to 0; x is left
                // unclamped.
                if (friendOfP.y < 0) {
                    friendOfP.y = 0;
                }
                editorDialog.setLocation(friendOfP);
                editorDialog.setResizable(false);
                editorDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        // Drops the reference so the closed dialog's panel is no longer held by
                        // the button.
                        _editSlotsPanel = null;
                    }
                });
                editorDialog.setVisible(true);
            }

            private static final long serialVersionUID = 1L;
        };
        LOGGER.info("SlotEditButton: setAction");
        setAction(action);
        LOGGER.info("End of SlotEditButton");
    }

    /**
     * Override point for subclasses; it is called once per click and reads the _editor and
     * _listener fields inherited from DynamicButton.
     */
    protected EditSlotsPanel createEditSlotsPanel() {
        return new EditSlotsPanel(_editor, _listener);
    }

    private static final long serialVersionUID = 1L;

}
