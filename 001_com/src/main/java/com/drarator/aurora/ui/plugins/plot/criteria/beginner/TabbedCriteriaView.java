/*
 * Hosts a set of criteria sub views as tabs under a toolbar for loading, saving and restoring a
 * rule set and for renaming it. One criteria model is shared: whenever it is replaced, the view
 * hands it to every sub view and refreshes the name label. init must run before addSubView or
 * updateRuleSetLabel, because it creates the tab pane and, through createToolbar, the name label.
 * Selection queries go to whichever tab is showing. A split-pane syncer can keep every tab's
 * divider at the same position.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModelHolder;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaView;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaModelLoadDialog;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaModelSaveDialog;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.EditableLabel;
import com.drarator.aurora.ui.view.helpers.EditableLabelEvent;
import com.drarator.aurora.ui.view.helpers.EditableLabelListener;
import com.drarator.aurora.ui.view.helpers.IconLibrary;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.util.Pair;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class TabbedCriteriaView extends CriteriaView {

    private static final long serialVersionUID = 2086982281929290194L;

    protected class SaveListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The window holding this view must be a Dialog for this cast to succeed; the save
            // dialog is opened on it.
            Dialog dialog = (Dialog) SwingUtilities.windowForComponent(TabbedCriteriaView.this);
            CriteriaModelSaveDialog dia = new CriteriaModelSaveDialog(dialog,
                                                                      "Save Rules",
                                                                      getCriteriaModel());
            dia.showDialog();
            // Refreshes the label from the model once the save dialog returns.
            updateRuleSetLabel();
        }
    }

    protected class LoadListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Dialog dialog = (Dialog) SwingUtilities.windowForComponent(TabbedCriteriaView.this);
            // Loads within the current model's context. A null result keeps the current model;
            // otherwise setCriteriaModel pushes the new model to all sub views.
            CriteriaModelLoadDialog dia = new CriteriaModelLoadDialog(dialog,
                                                                      "Load Rules",
                                                                      getCriteriaModel().getContext());
            dia.showDialog();
            CriteriaModel newModel = dia.getLoadedObject();
            if (newModel != null) {
                setCriteriaModel(newModel);
            }
        }
    }

    protected class RestoreDefaultsListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Replaces the current model with whatever the subclass supplies as its default.
            CriteriaModel defaultModel = loadDefaultCriteriaModel();
            setCriteriaModel(defaultModel);
        }
    }

    /**
     * Static icon registry keyed by name, shared by all instances. Sub views look up icons here,
     * for example "font" and "bookmark".
     */
    public final static IconLibrary ICON_LIBRARY =
        new IconLibrary()
            .addIcon("font", GuiUtil.createMultiImageIcon("icons/font.png"))
            .addIcon("bookmark", GuiUtil.createMultiImageIcon("icons/bookmark.png"))
            .addIcon("element", TabbedCriteriaView.class.getResource("icons/element.png"))
            .addIcon("funnel", TabbedCriteriaView.class.getResource("icons/funnel.png"))
            .addIcon("border", TabbedCriteriaView.class.getResource("icons/border.png"))
            .addIcon("plus", GuiUtil.createMultiImageIcon("icons/navigate_plus.png"))
            .addIcon("minus", GuiUtil.createMultiImageIcon("icons/navigate_minus.png"))
            .addIcon("duplicate", GuiUtil.createMultiImageIcon("icons/document_add.png"))
            .addIcon("unknown", GuiUtil.createMultiImageIcon("icons/unknown.png"))
            .addIcon("up", GuiUtil.createMultiImageIcon("icons/arrow_up_blue.png"))
            .addIcon("down", GuiUtil.createMultiImageIcon("icons/arrow_down_blue.png"));

    /**
     * Created in init; addSubView and the selection methods depend on it existing.
     */
    private JTabbedPane _ruleTypeTabbedPane;

    /**
     * Sub views in the order they were added, which matches the tab order because addTab appends.
     */
    private final List<A_CriteriaSubView> _subViews = Lists.newArrayList();

    /**
     * Created in createToolbar. It shows the model name and writes edits back through
     * RuleSetNameListener.
     */
    private EditableLabel _ruleSetNameLabel;

    public TabbedCriteriaView(CriteriaModel criteriaModel,
                              SchedulingGuiDataModel dataModel,
                              CriteriaEditorComponentFactory componentFactory) {
        super(criteriaModel, dataModel, componentFactory);
    }

    @Override
    public void init() {
        _ruleTypeTabbedPane = new AuroraTabbedPane();

        JToolBar toolbar = createToolbar();

        setLayout(new MigLayout());
        add(toolbar, "dock north");
        // The label update comes after createToolbar, because it writes into the label that the
        // toolbar creates.
        add(_ruleTypeTabbedPane, "dock center");
        updateRuleSetLabel();
    }

    @Override
    public void handleWindowOpened() {
        super.handleWindowOpened();
        for (A_CriteriaSubView subView : getSubViews()) {
            subView.handleWindowOpened();
        }
    }

    public void closing() {
        // Forwards closing to every sub view in insertion order.
        for (A_CriteriaSubView subView : getSubViews()) {
            subView.closing();
        }
    }

    /**
     * Supplies the model installed by the restore-defaults button.
     */
    protected abstract CriteriaModel loadDefaultCriteriaModel();

    public void selectRule(CriteriaRule rule) {
        for (A_CriteriaSubView subview : _subViews) {
            // Stops at the first sub view that reports it selected the rule; if none does, no
            // selection changes.
            if (subview.selectRule(rule)) break;
        }
    }

    protected JToolBar createToolbar() {

        JToolBar tb = new JToolBar();
        tb.setFloatable(false);


        // Create buttons
        tb.add(Buttons.builder()
                      .setIcon(GuiUtil.OPEN_ICON)
                      .setToolTipText("Load a rule set")
                      .addActionListener(new LoadListener())
                      .build());
        tb.add(Buttons.builder()
                      .setIcon(GuiUtil.SAVE_ICON)
                      .setToolTipText("Save this rule set")
                      .addActionListener(new SaveListener())
                      .build());
        tb.add(Buttons.builder()
                      .setIcon(GuiUtil.RESTORE_DEFAULTS_ICON)
                      .setToolTipText("Restore default rule set")
                      .addActionListener(new RestoreDefaultsListener())
                      .build());

        tb.addSeparator();

        JLabel ruleSetLabel = new JLabel("Rule Set: ");
        ruleSetLabel.setFont(ruleSetLabel.getFont()
                                         .deriveFont(Font.BOLD));
        _ruleSetNameLabel = new EditableLabel();
        _ruleSetNameLabel.addEditableLabelListener(new RuleSetNameListener());
        tb.add(ruleSetLabel);
        tb.add(_ruleSetNameLabel);

        return tb;
    }

    protected final void updateRuleSetLabel() {
        // Both the text and whether it may be edited come from getRuleSetLabelText, so subclasses
        // control both in one place.
        Pair<String, Boolean> text = getRuleSetLabelText();
        _ruleSetNameLabel.setText(text.first);
        _ruleSetNameLabel.setEditable(text.second);
    }

    protected Pair<String, Boolean> getRuleSetLabelText() {
        // By default, the model's name, and always editable.
        return Pair.of(getCriteriaModel().getName(), true);
    }

    @Override
    protected void setCriteriaModel(CriteriaModel newModel) {
        super.setCriteriaModel(newModel);
        // Every sub view gets the new model before the label is refreshed to show the new model's
        // name.
        for (A_CriteriaSubView subView : _subViews) {
            subView.setCriteriaModel(newModel);
        }
        updateRuleSetLabel();
    }

    protected List<A_CriteriaSubView> getSubViews() {
        return _subViews;
    }

    protected void addSubView(String name,
                              Icon icon,
                              A_CriteriaSubView subView,
                              PropertyChangeListener splitPaneSyncer) {
        _subViews.add(subView);
        _ruleTypeTabbedPane.addTab(name, icon, subView);
        if (splitPaneSyncer != null) {
            // A non-null syncer is attached to this sub view's divider-location changes.
            subView.getSplitPane().addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, splitPaneSyncer);
        }
    }

    @Override
    protected CriteriaRule[] getSelectedCriteriaRules() {
        // Delegates to the tab currently showing; the cast holds because tabs are only added
        // through addSubView.
        A_CriteriaSubView subView = (A_CriteriaSubView) _ruleTypeTabbedPane.getSelectedComponent();
        return subView.getSelectedCriteriaRules();
    }

    @Override
    protected void setSelectedCriteriaRules(CriteriaRule[] rules) {
        A_CriteriaSubView subView = (A_CriteriaSubView) _ruleTypeTabbedPane.getSelectedComponent();
        subView.setSelectedCriteriaRules(rules);
    }

    /**
     * When one instance is registered on every split pane, copies a moved divider's location to
     * all the others. Example: dragging one divider to 300 sets the rest to 300. Each of those
     * moves fires this listener again, but _enabled is false at that point, so the events are
     * ignored instead of recursing.
     */
    protected class SplitPaneSyncer implements PropertyChangeListener {
        private boolean _enabled = true;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (_enabled) {
                _enabled = false;
                JSplitPane changingPane = (JSplitPane) evt.getSource();
                int dividerLocation = changingPane.getDividerLocation();
                for (A_CriteriaSubView subView : _subViews) {
                    if (subView.getSplitPane() != changingPane) {
                        subView.getSplitPane().setDividerLocation(dividerLocation);
                    }
                }
                _enabled = true;
            }
        }
    }

    private class RuleSetNameListener implements EditableLabelListener {
        @Override
        public void editCanceled(EditableLabelEvent e) {
            // Cancel restores the label from the model. Accept below stores the new name in the
            // model first, then refreshes the label.
            updateRuleSetLabel();
        }

        @Override
        public void editAccepted(EditableLabelEvent e) {
            getCriteriaModel().setName(e.getNewValue());
            updateRuleSetLabel();
        }
    }

    @Override
    public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected) {
        // Gives the plugin a newly constructed model built from the view's model, so the plugin
        // and the view do not hold the same instance.
        CriteriaModel modelCopy = new CriteriaModel(getCriteriaModel());
        ((CriteriaModelHolder) plugin).setCriteriaModel(modelCopy);
    }

    @Override
    public void cancelChanges(AuroraTab plugin) {
        CriteriaModel model = ((CriteriaModelHolder) plugin).getCriteriaModel();
        // Drops the view's edits by installing a model built from the plugin's model, which also
        // updates every sub view and the label.
        setCriteriaModel(new CriteriaModel(model));
    }

    @Override
    public String getConfigurationPanelName() {
        return "Style and Filtration";
    }
}
