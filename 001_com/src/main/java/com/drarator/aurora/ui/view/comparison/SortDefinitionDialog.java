/*
 * Modal "Define Sort" dialog that wraps a scrollable SortDefinitionPanel and adds Sort, Reset and
 * Close buttons. The caller shows the dialog and reads getComparator once it returns. Sort stores
 * the panel's comparator and hides the dialog, Reset clears both the comparator and the panel, and
 * Close leaves whatever comparator was already stored. The panel's property options are reloaded
 * each time the dialog is shown.
 */
package com.drarator.aurora.ui.view.comparison;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A modal dialog for configuring sorts on a particular list of PIMs.
 */
public class SortDefinitionDialog extends HighlightedDialog
{
    private static final long       serialVersionUID = 5469597038780429251L;
    private            JScrollPane        _scrollPane;
    private            SortDefinitionPanel _defPanel;
    /**
     * This stays null until Sort is pressed, and Reset sets it back to null.
     */
    private            CompoundPropertyComparator _comparator;

    public SortDefinitionDialog(Collection<String> lookupTypes, FiltrationContext filterContext)
    {
        // Because the dialog is modal, showing it blocks the caller until one of the buttons hides
        // or disposes it.
        super(GuiFacade.getMainWindow(), "Define Sort", true);
        initGraphics(lookupTypes, filterContext);
    }

    protected void initGraphics(Collection<String> lookupTypes, final FiltrationContext filterContext)
    {
        JPanel outerPanel = new JPanel(new BorderLayout(5,5));
        outerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        _defPanel = new SortDefinitionPanel(lookupTypes, filterContext);
        // The property options are rebuilt on every show, so they reflect the data present at that
        // moment.
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                _defPanel.resetPropertyListOptions();
            }
        });
        _scrollPane = new JScrollPane(_defPanel);
        outerPanel.add(new JLabel("Sort by:"), BorderLayout.NORTH);
        outerPanel.add(_scrollPane, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(new JButton(new DoSortAction()));
        buttonPanel.add(new JButton(new DoResetAction()));
        buttonPanel.add(new JButton(new DoCloseAction()));
        outerPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(outerPanel, BorderLayout.CENTER);
        highlightContents();
    }
    
    /**
     * Returns null if Sort was never pressed or Reset was used last. After Close, it returns the
     * comparator from an earlier Sort.
     */
    public CompoundPropertyComparator getComparator()
    {
        return _comparator;
    }

    protected class DoSortAction extends AbstractAction
    {
        private static final long serialVersionUID = -6022088230847029511L;

        public DoSortAction()
        {
            super("Sort");
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Hiding the dialog ends the modal wait, so the caller can read getComparator.
            _comparator = _defPanel.getComparator();
            setVisible(false);
        }
    };
    
    protected class DoResetAction extends AbstractAction
    {
        private static final long serialVersionUID = -6134764562100324597L;

        public DoResetAction()
        {
            super("Reset");
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The comparator is cleared before the panel is reset, so a caller that reads
            // getComparator after Reset gets null.
            _comparator = null;
            _defPanel.reset();
            makeChildrenMatch(getContentPane());
            dispose();
        }
    };
    
    protected class DoCloseAction extends AbstractAction
    {
        private static final long serialVersionUID = -6134764562100324597L;

        public DoCloseAction()
        {
            super("Close");
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Close keeps _comparator as it was. A comparator from an earlier Sort therefore
            // survives.
            dispose();
        }
    };
}
