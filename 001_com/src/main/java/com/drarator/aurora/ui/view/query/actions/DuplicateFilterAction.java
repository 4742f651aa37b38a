/*
 * Swing action that asks a CriteriaCoordinatorEditor to duplicate the filter of a given
 * BasicFilterView. The action keeps both references and forwards to the editor each time it fires.
 */
package com.drarator.aurora.ui.view.query.actions;

import com.drarator.aurora.ui.plugins.plot.criteria.beginner.TabbedCriteriaView;
import com.drarator.aurora.ui.view.query.BasicFilterView;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Creates a copy of a filter
 */
public class DuplicateFilterAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    private CriteriaCoordinatorEditor _criteriaCoordinatorEditor;
    private BasicFilterView _filterView;

    public DuplicateFilterAction(CriteriaCoordinatorEditor criteriaCoordinatorEditor, BasicFilterView filterView)
    {
        this(criteriaCoordinatorEditor, filterView, true);
    }

    /**
     * With showText false the button is icon-only, so a short tooltip names the action; the icon
     * comes from the shared TabbedCriteriaView icon library.
     */
    public DuplicateFilterAction(CriteriaCoordinatorEditor criteriaCoordinatorEditor,
                    BasicFilterView filterView, boolean showText)
    {
        super(showText ? "Duplicate Filter" : "", TabbedCriteriaView.ICON_LIBRARY.getIcon("duplicate"));
        _criteriaCoordinatorEditor = criteriaCoordinatorEditor;
        _filterView = filterView;

        if (!showText)
        {
            putValue(AbstractAction.SHORT_DESCRIPTION, "Duplicate filter");
        }

        // Checked only once, so an action built for a view without a filter stays disabled.
        setEnabled(filterView.getFilter() != null);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The editor does all of the duplication, including where the copy goes.
        _criteriaCoordinatorEditor.duplicateQueryFilter(_filterView);
    }
}
