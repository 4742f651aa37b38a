/*
 * Builds a modal dialog that shows prospective import data side by side, with a tabular view on
 * the left and a PERT plot on the right in a horizontal split pane, an optional explanation above
 * and OK and Cancel buttons below. The constructor links the two views' selection models and adds
 * a plot rule keyed on the import flag. showDialog blocks until a button hides the dialog, after
 * which the caller reads isDoImport and getConstraintAssessmentData. While it is open, the dialog
 * stands in as the top-level tab and answers as parent of both views, treating each as active.
 */
package com.drarator.boeing.ui.integrations.cmpimport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.util.SplitPaneUtils;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.ObservableParentTab;
import com.drarator.aurora.ui.view.ObservableParentTabListener;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.actions.SelectedTabFindAction;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPlugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * CmpImportDialog shows a dialog that allows the user to choose the jobs they want to import.
 */
public class CmpImportDialog extends JDialog implements CmpImportProperties, ObservableParentTab
{
    private static final long serialVersionUID = 5743869995523406777L;
    private final SchedulingGuiDataModel _dataModel;
    /**
     * Set only by CloseDialogAction just before the dialog hides: true from OK, false from Cancel.
     * Closing the window another way leaves the default false.
     */
    private boolean _doImport;
    private final ProspectiveContentTabularView _prospectiveDataView;
    private final PertPlotPlugin _pertPlugin;
    /**
     * Filled and emptied through addParentTabListener and removeParentTabListener.
     */
    private final List<ObservableParentTabListener> _parentTabListeners = Lists.newArrayList();

    public CmpImportDialog(SchedulingGuiDataModel dataModel, String explanation)
    {
        // Modal, with the main window as owner, so setVisible(true) in showDialog blocks until the
        // dialog is hidden.
        super(GuiFacade.getMainWindow(), true);
        _dataModel = dataModel;
        // The tabular view comes from an overridable factory and then gets its Ctrl+F binding.
        _prospectiveDataView = createTabularView(_dataModel);
        configuredProspectiveDataView(_prospectiveDataView);
        // The anonymous subclass routes plot-logic configuration through initFlowSelectionState,
        // which subclasses may override.
        _pertPlugin = new BoeingPertPlotPlugin()
        {
            @Override
            protected void configurePlotLogic()
            {
                initFlowSelectionState(_pertPlugin);
            }
        };

        // The plugin gets the same data model as the table plus the main window's configurations;
        // the cast assumes the main window is a SchedulingGui.
        _pertPlugin.init(_dataModel, ((SchedulingGui) GuiFacade.getMainWindow()).getConfigurations());
        // Adds the import-flag rule to the plot's criteria model, which init has set up by this
        // point.
        configurePertPlot(_pertPlugin);
        configureLinkedSelections(_prospectiveDataView, _pertPlugin);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _prospectiveDataView, _pertPlugin);
        JPanel buttonPanel = createButtonPanel();
        JPanel explanationPanel = null;
        if (explanation != null)
        {
            // Converts HTML-style breaks into real newlines for the plain text area, so "Pick
            // jobs<br>then OK" shows as two lines.
            explanation = explanation.replaceAll("<br>", "\n");
            explanationPanel = new JPanel();
            JTextArea textArea = new JTextArea();
            textArea.setText(explanation);
            textArea.setEditable(false);
            textArea.setFont(GuiUtil.DEFAULT_FONT.deriveFont(12f));
            // Matching the button panel's background keeps the read-only text from looking like an
            // input field.
            textArea.setBackground(buttonPanel.getBackground());
            textArea.setWrapStyleWord(true);
            explanationPanel.add(textArea, BorderLayout.CENTER);
        }
        // explanationPanel is null when no explanation was given, and buildPanel then leaves the
        // north area empty.
        JPanel panel = buildPanel(explanationPanel, splitPane, buttonPanel);
        setContentPane(panel);
        // Asks for 2000 by 2000 near the top-left corner, then hands the window to
        // GuiUtil.limitWindowSize to bound that request.
        setSize(2000, 2000);
        setLocation(10, 38);
        GuiUtil.limitWindowSize(this);
        // The divider starts halfway, giving the table and the plot equal width.
        SplitPaneUtils.setInitialDividerLocation(splitPane, 0.5);
    }

    /**
     * Hook for subclasses to change the plot's initial flow selection; this version passes true,
     * false and an empty set.
     */
    protected void initFlowSelectionState(PertPlotPlugin pert)
    {
        // we want all processes to be selected but none of the jobs outside of flows.
        _pertPlugin.setFlowSelectionState(true, false, new HashSet<>());
    }

    /**
     * BorderLayout places the explanation north when present, the split pane in the center and the
     * buttons south.
     */
    protected JPanel buildPanel(JPanel explanationPanel, JSplitPane splitPane, JPanel buttonPanel)
    {
        JPanel panel = new JPanel(new BorderLayout());
        if (explanationPanel != null)
        {
            panel.add(explanationPanel, BorderLayout.NORTH);
        }
        panel.add(splitPane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    protected ProspectiveContentTabularView createTabularView(SchedulingGuiDataModel dataModel)
    {
        return new ProspectiveContentTabularView(dataModel);
    }

    public boolean isDoImport()
    {
        return _doImport;
    }

    public ProspectiveContentTabularView getTabularView()
    {
        return _prospectiveDataView;
    }

    public PertPlotPlugin getPertPlugin()
    {
        return _pertPlugin;
    }

    /**
     * Read from the table's primary model, so the constraint choices used on OK are the same data
     * the table displayed.
     */
    public ConstraintAssessmentData getConstraintAssessmentData()
    {
        return _prospectiveDataView.getPrimaryTableModel().getConstraintAssessmentData();
    }

    /**
     * Order matters: the tab override and modal registration happen before setVisible blocks, and
     * they are undone only after the user closes the dialog, so tab-driven actions target this
     * dialog while it is open.
     */
    public void showDialog()
    {
        GlobalTabSelectionModel tsm = GuiFacade.getTabSelectionModel();
        DialogManager dialogMgr = DialogManager.getInstance();
        tsm.setOverrideTopLevelTab(this);
        dialogMgr.registerModalDialog(this);
        setVisible(true);
        // notify the prospective data tabular view that it can clean up its resources now that the dialog has closed.
        _prospectiveDataView.closing();
        tsm.setOverrideTopLevelTab(null);
        dialogMgr.unregisterModalDialog(this);
    }

    /**
     * Binds Ctrl+F, active while the window has focus, to a Find action; the input map key and the
     * action map key must both be "find" to connect.
     */
    protected void configuredProspectiveDataView(ProspectiveContentTabularView view)
    {
        // setup ctrl+f binding for tabular view
        view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK),
                                                                 "find");
        view.getActionMap().put("find", new SelectedTabFindAction("Find...", false));
    }

    /**
     * Adds a rule carrying a desaturate transform whose filter tests the import property EQUALS a
     * Boolean false property, aimed at elements not chosen for import.
     */
    protected void configurePertPlot(PertPlotPlugin pertPlugin)
    {
        CriteriaModel criteriaModel = pertPlugin.getPlotLogic().getCriteriaModel();
        CriteriaRule rule = new CriteriaRule(criteriaModel);
        rule.setCreator();
        rule.addTransform(new CriteriaTransform("desaturate", Boolean.TRUE));
        ElementProperty property = new ElementProperty(SELECTED_PARAM, "Boolean", false, Boolean.FALSE);
        rule.getCriteriaCoordinator().addAndFilter(
                new QueryFilter(SELECTED_PARAM, property, "EQUALS", criteriaModel.getContext()));
        criteriaModel.addRule(rule);
    }

    /**
     * Links every selection model of the table to every selection model of the plot, always
     * calling from the table's side. With 2 and 3 models this makes 6 addLinkedSelectionModel
     * calls.
     */
    protected void configureLinkedSelections(ProspectiveContentTabularView prospectiveDataView, PertPlotPlugin pertPlugin)
    {
        for (LinkableSelectionModel selModel1 : prospectiveDataView.getLinkedSelectionModels())
        {
            for (LinkableSelectionModel selModel2 : pertPlugin.getLinkedSelectionModels())
            {
                selModel1.addLinkedSelectionModel(selModel2);
            }
        }
    }

    protected JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel();

        // OK passes true so its action records an import; Cancel records none.
        buttonPanel.add(new JButton(createOkAction("OK", true)));
        buttonPanel.add(new JButton(createCancelAction()));
        return buttonPanel;
    }

    protected CloseDialogAction createOkAction(String text, boolean importEls)
    {
        return new CloseDialogAction(text, importEls);
    }

    protected CloseDialogAction createCancelAction()
    {
        return new CloseDialogAction("Cancel", false);
    }

    public class CloseDialogAction extends AbstractAction
    {
        private static final long serialVersionUID = 7972325135263195854L;

        JDialog _dialog;
        boolean _import;

        public CloseDialogAction(String text, boolean importEls)
        {
            super(text);
            _import = importEls;
        }


        /**
         * Records the choice on the outer dialog and hides it, which lets the blocked
         * setVisible(true) in showDialog return.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            _doImport = _import;
            setVisible(false);
        }
    }

    /**
     * As long as this dialog is active, its child tabs are always "active"
     * (doesn't matter which tab you select).
     */
    @Override
    public boolean isChildTabActive(ObservableChildTab child)
    {
        return true;
    }

    @Override
    public void setTabSelected(boolean selected)
    {
        // ignore - this is a top-level tab by itself.
    }

    @Override
    public void addParentTabListener(ObservableParentTabListener l)
    {
        _parentTabListeners.add(l);

    }

    @Override
    public void removeParentTabListener(ObservableParentTabListener l)
    {
        _parentTabListeners.remove(l);
    }

    /**
     * Both views are children, matching isChildTabActive, which answers true for any child.
     */
    @Override
    public Iterable<? extends ObservableChildTab> getChildTabs()
    {
        return ImmutableList.of(_prospectiveDataView, _pertPlugin);
    }
}
