/*
 * Builds a modal dialog that wraps a definition panel in a scroll pane above OK and Cancel
 * buttons, and keeps its open state registered with the DialogManager. Construction runs
 * initGraphics, which calls createDefinitionPanel, so that hook runs inside this constructor. OK
 * asks the panel's verifyInput; on success the dialog hides and then calls initiateOkayedProcess,
 * otherwise it shows the warning text if one is set. Cancel only hides the dialog.
 */
package com.drarator.boeing.ui.integrations.cmad;

import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that allows the user to input/edit an element
 * definition, which defines the parameters of the corresponding
 * element to be imported
 */
public class CmadImportDefinitionDialog extends HighlightedDialog
{
    public CmadImportDefinitionDialog(Frame parentWindow, CmadImportMessageManager msger) {
        super(parentWindow, "CMAD Import Definitions", true);
        _messenger = msger;
        initGraphics();
    }
    
    protected void initGraphics() 
    {
        getContentPane().setLayout(new BorderLayout());
        JPanel content = constructContentPanel();
        getContentPane().add(content, BorderLayout.CENTER);
        highlightContents();
        pack();
        setLocation(10, 38);
    }
    
    /**
     * Registration happens before super.setVisible(true) because on this modal dialog that call
     * blocks until the dialog is hidden; hiding unregisters it before the superclass hides the
     * window.
     */
    public void setVisible(boolean visible)
    {
    	DialogManager dialogManager = DialogManager.getInstance();
    	if (visible)
    		dialogManager.registerModalDialog(this);
    	else
    		dialogManager.unregisterModalDialog(this);
    	super.setVisible(visible);
    }

    protected JPanel constructContentPanel() 
    {
        JPanel content = new JPanel(new BorderLayout());
        
        JPanel huskPanel = new JPanel(new BorderLayout());
        JPanel innerContent = getInnerContentPanel();
        // The panel is kept in _defPanel because OkAction validates it through verifyInput.
        _defPanel = createDefinitionPanel();
        innerContent.add(_defPanel);
        huskPanel.add(innerContent, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane(huskPanel);
        
        content.add(scrollPane, BorderLayout.CENTER);
        
        JPanel buttonPanel = constructButtonPanel();
        content.add(buttonPanel, BorderLayout.SOUTH);
        return content;
    }

    protected JPanel getInnerContentPanel() {
        return new JPanel(new VerticalFlowLayout());
    }
    
    /**
     * Whatever this returns becomes _defPanel and is placed inside the scroll pane; this class
     * supplies no panel of its own.
     */
    protected CmadImportDefinitionPanel createDefinitionPanel() 
    {
        return null;
    }

    protected CmadImportDefinitionPanel getDefinitionPanel() 
    {
        return _defPanel;
    }

    protected JPanel constructButtonPanel() 
    {
        JPanel buttonPanel= new JPanel();
        buttonPanel.add(new JButton(new OkAction()));
        buttonPanel.add(new JButton(new CancelAction()));
        return buttonPanel;
    }

    protected class OkAction extends AbstractAction
    {
        public OkAction() {
            super("OK");
        }

        public void actionPerformed(ActionEvent e) 
        {
            // Hiding comes before initiateOkayedProcess, so that work starts after the dialog has
            // closed. A failed check leaves the dialog open, and the warning box appears only when
            // _invalidWarningMessage is non-null.
            if (_defPanel.verifyInput()) {
                setVisible(false);
                initiateOkayedProcess();
            }
            else if (_invalidWarningMessage != null) 
                JOptionPane.showMessageDialog(CmadImportDefinitionDialog.this, _invalidWarningMessage, "Incomplete Import Definition", JOptionPane.WARNING_MESSAGE);
        }
    }

    protected void initiateOkayedProcess() 
    {
        // do nothing
    }

    protected class CancelAction extends AbstractAction
    {
        public CancelAction() {
            super("Cancel");
        }

        public void actionPerformed(ActionEvent e) 
        {
            setVisible(false);
        }
    }
    

    /**
     * Passing null turns off the warning box that OK shows when verifyInput fails.
     */
    public void setWarningMessage(String warning)
    {
        _invalidWarningMessage = warning;
    }

    protected CmadImportMessageManager getMessenger() {
        return _messenger;
    }
    
    protected CmadImportDefinitionPanel _defPanel;
    /**
     * Default text shown when OK is pressed and the panel rejects its input.
     */
    protected String _invalidWarningMessage = "Must fill in all required fields before submitting request";
    protected CmadImportMessageManager _messenger;
}
