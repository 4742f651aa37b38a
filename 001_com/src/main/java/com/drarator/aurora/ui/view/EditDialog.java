/*
 * Opens a window for editing one data-model element. The static entry points resolve a parent
 * window from any component; the constructor passes one shared static bounds rectangle to
 * PositionMemoryDialog; init fills the dialog with an editor panel for the element plus a Close
 * button. Closing through that button or through the window's close control cleans up the panel's
 * outstanding edits and references before the dialog is disposed.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Utility for displaying a dialog with an element that the user can edit
 */
public class EditDialog extends PositionMemoryDialog {

    /**
     * Static, so every edit dialog is given the same Rectangle instance.
     */
    private static final Rectangle _savedBounds = new Rectangle();

    public static void showEditDialog(Component component, SchedulingGuiDataModel dataModel,
                                GuiModelElementWrapper element, String title) {
        // The element opens with no property preselected.
        showEditDialog(component, dataModel, element, null, title);
    }

    public static void showEditDialog(Component component, SchedulingGuiDataModel dataModel,
            GuiModelElementWrapper element, String property, String title) {

        // Uses the component itself when it is a window, otherwise its enclosing window, and falls
        // back to the main window when neither gives one, for example for a component not yet
        // placed in a window.
        Window parent = null;
        if (component instanceof Window) {
            parent = (Window)component;
        } else {
            parent = SwingUtilities.getWindowAncestor(component);
        }

        if (parent == null) {
            parent = GuiFacade.getMainWindow();
        }
        EditDialog dialog =
            new EditDialog(parent, dataModel, element, property, title);
        dialog.setVisible(true);
    }

    private EditDialog(Window parent, SchedulingGuiDataModel dataModel,
            GuiModelElementWrapper element, String property, String title) {
        super(parent, title,
            false, 500, 600, _savedBounds);
        init(dataModel, element, property, title);
    }

    private void init(SchedulingGuiDataModel dataModel, GuiModelElementWrapper element, String property, String title) {
        AbstractEditorPanel panel =
                        new AbstractEditorPanel(dataModel, UserAuthority.UserLevel.REGULAR_USER, true);
        panel.changeElement(element);

        // With a property name, the panel selects that property so editing starts there.
        if (property != null) {
            panel.selectPropertyByName(property);
        }
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(panel, BorderLayout.CENTER);


        JButton closeButton = new JButton(new AbstractAction("Close") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Outstanding edits are cleaned up before references are dropped and the dialog is
                // disposed.
                panel.cleanupOutstandingEdits();
                panel.cleanupAllReferences();
                EditDialog.this.dispose();
            }
        });

        // The title bar's close control closes the dialog as the Close button does.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Routing through the button with a zero press time keeps a single cleanup path
                // for both ways of closing.
                closeButton.doClick(0);
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(closeButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        mainPanel.invalidate();
        mainPanel.validate();

        this.setResizable(true);

        this.getContentPane().add(mainPanel);
        
        this.highlightContents();
    }

}
