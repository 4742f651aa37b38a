/*
 * Swing action that pastes a previously copied filter into a BasicFilterView by delegating to
 * CriteriaCoordinatorEditor.pasteCopiedQueryFilter. It enables itself only if the clipboard
 * currently offers a query filter.
 */
package com.drarator.aurora.ui.view.query.actions;

import com.drarator.aurora.ui.view.query.BasicFilterView;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;
import com.drarator.aurora.ui.view.query.QueryFilter;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Pastes a copied filter
 */
public class PasteFilterAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    private CriteriaCoordinatorEditor _criteriaCoordinatorEditor;
    private BasicFilterView _filterView;

    public PasteFilterAction(CriteriaCoordinatorEditor criteriaCoordinatorEditor,
                    BasicFilterView filterView)
    {
        super("Paste Filter");
        _criteriaCoordinatorEditor = criteriaCoordinatorEditor;
        _filterView = filterView;

        // The clipboard is read once, when the action is built. An empty clipboard gives null and
        // disables the action, and a filter copied later does not enable an existing instance.
        Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        setEnabled(contents != null && contents.isDataFlavorSupported(QueryFilter.DATA_FLAVOR));
    }

    public void actionPerformed(ActionEvent e)
    {
        _criteriaCoordinatorEditor.pasteCopiedQueryFilter(_filterView);
    }
}
