package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.propertymgmt.PropertyMgmtUtil;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;
import com.drarator.aurora.ui.view.query.RecursiveQueryRelation;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that allows selecting of a property for a custom label, which can
 * include one-to-one relationships, i.e., select one property for a custom
 * label, then select it to repopulate the dialog panel with the one-to-one
 * properties of that property, then select again for a new repopulation with
 * property->property->.
 */
public class CustomLabelFunctionPane {

    /**
     * Shows the property chain dialog modally and returns the chosen label function, or null when
     * the user cancels or closes the dialog.
     */
    public static PlotLabelFunction showCustomLabelDialog(Window parent,
            SchedulingGuiDataModel dataModel) {
        InputPanel inputPanel = new InputPanel(dataModel);
        JScrollPane scrollPane = new JScrollPane(inputPanel);

        // Make the scrollPane a bit wider and taller than the inner panel
        Dimension d = scrollPane.getPreferredSize();
        // Height is quadrupled so that several nested property rows fit before scrolling starts;
        // width gets 50 extra pixels of room for the vertical scroll bar.
        scrollPane.setPreferredSize(new Dimension(d.width + 50, d.height * 4));

        int confirm = JOptionPane.showConfirmDialog(parent, scrollPane,
                "Custom Label", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);

        if (confirm == JOptionPane.OK_OPTION) {
            return inputPanel.getInput();
        }

        return null;
    }

    // The dialog panel is a vertical combination of PropNameInputPanel instances.
    private static class InputPanel extends ScrollablePanel {
        private static final long serialVersionUID = 6667878685008446375L;

        private final SchedulingGuiDataModel _dataModel;

        private InputPanel(SchedulingGuiDataModel dataModel) {
            super(new MigLayout("wrap 1, insets 0"));
            _dataModel = dataModel; 

            // Initial PropertyInputPanel shows the query properties of the
            // element type 'activity'. This is recursively added to the
            // InputPanel.
            SimpleTreeData treeData = new SimpleElementCollection("activity",
                    dataModel.getElementsOfType("activity"));
            addPropNameInputPanel(new PropNameInputPanel(treeData));
        }

        // Generates a CustomLabelFunction object from the current selection
        // of property names. Called by parent dialog when OK button is pushed.
        public CustomLabelFunction getInput() {
            // The chain is built in component order, which is the nesting order from the top-level
            // activity property down to the deepest nested property.
            List<String> propertyChain = Lists.newArrayList();
            
            TranslationMap translator = GuiFacade.getTerminologyManager()
                    .getTranslator();
            // Collects the current selection of each child PropNameInputPanel.
            for (Component c : getComponents()) {
                // This cast relies on addPropNameInputPanel and rebuildInputPanel being the only
                // code that adds children, so every component is a PropNameInputPanel.
                PropNameInputPanel propNameInputPanel = (PropNameInputPanel) c;
                
                String property_display = (String)
                        propNameInputPanel._propNameCombo.getSelectedItem();
                // Combo items hold display terminology, so each one is mapped back to its real
                // property name before it goes into the chain.
                String property_real = translator.getReal(property_display);
                propertyChain.add(property_real);
            }

            return new CustomLabelFunction(propertyChain);
        }

        private void addPropNameInputPanel(PropNameInputPanel propNameInputPanel) {
            add(propNameInputPanel);
            // The listener has to be attached before the initial selection. That selection fires
            // the SELECTED event that adds the next nested panel, and the chain keeps extending
            // this way for as long as the selected property can be traversed.
            new InputPanelControl(this, propNameInputPanel);

            // Resets the input panel according to the new set of property
            // names filling up the combo box.
            propNameInputPanel.makeInitialSelection();
        }
    }

    // A panel containing a property name combo box. The current selection
    // triggers the addition of the child entities of that property to the
    // parent InputPanel.
    private static class PropNameInputPanel extends JPanel {
        private static final long serialVersionUID = -1947363328588292380L;

        private JLabel _instructionsLabel;
        private JComboBox _propNameCombo;

        private PassiveFilterInfo _filterInfo;
        private FiltrationContext _filtrationContext;

        private PropNameInputPanel(SimpleTreeData treeData) {
            // A null nesting property gives the top-level instructions text.
            this(treeData, null);
        }

        // The second argument, if not null, causes an adjustment of the
        // instructions text.
        private PropNameInputPanel(SimpleTreeData treeData,
                String nestedUnderProp) {
            super(new MigLayout("wrap 1"));

            // The filter info and context must exist before the combo is filled, because
            // initPropNameCombo passes them into the combo population.
            initFilterManager(treeData);
            initInstructionsLabel(nestedUnderProp);
            initPropNameCombo(treeData);

            buildPanel();
        }

        private void initFilterManager(SimpleTreeData treeData) {
            _filterInfo = new PassiveFilterInfo(treeData,
                    new CriteriaCoordinator());
            // Hack: Perhaps it should have a custom context... 
            _filtrationContext = FiltrationContextFactory.create("QueryFilter");
        }

        private void initInstructionsLabel(String nestedUnderProp) {
            String instructions;
            if (nestedUnderProp != null) {
                String format = "Select a nested property for %s:";
                instructions = String.format(format, nestedUnderProp);
            } else {
                instructions = "Select the custom label property:";
            }

            _instructionsLabel = new JLabel(instructions, JLabel.LEFT);
            _instructionsLabel.setFont(
                    _instructionsLabel.getFont().deriveFont(Font.BOLD));
        }

        private void initPropNameCombo(SimpleTreeData treeData) {
            _propNameCombo = new JComboBox<>();
            PropertyMgmtUtil.initPropertyNameComboBox(_propNameCombo, treeData,
                    _filterInfo, _filtrationContext, false);
        }

        private void buildPanel() {
            add(_instructionsLabel);
            add(_propNameCombo);
        }

        // Selects property named 'name' in the combo box, if available, else
        // the first item in the combo box. Causes recursive expansion
        // for the initial input panel.
        private void makeInitialSelection() {
            // An empty combo selects nothing, so no event fires and no nested panel is added. Such
            // a panel ends the chain.
            if (_propNameCombo.getModel().getSize() > 0) {
                // A property literally called "name" is preferred; otherwise index 0 is used.
                Integer indexToSelect = getIndexOfNameProperty();
                if (indexToSelect == null) {
                    indexToSelect = 0;
                }

                _propNameCombo.setSelectedIndex(indexToSelect);
            }
        }

        private Integer getIndexOfNameProperty() {
            ComboBoxModel comboBoxModel = _propNameCombo.getModel();
            for (int i = 0; i < comboBoxModel.getSize(); i++) {
                if ("name".equals(comboBoxModel.getElementAt(i))) {
                    return i;
                }
            }
            // Null, rather than -1, means there is no "name" entry; the caller then falls back to
            // index 0.
            return null;
        }
    }
    
    // Listens to item state changes in the property name combo boxes, and
    // adds new input panels accordingly.
    private static class InputPanelControl implements ItemListener {
        private final InputPanel _inputPanel;
        private final PropNameInputPanel _propNameInputPanel;
        
        private InputPanelControl(InputPanel inputPanel,
                PropNameInputPanel propNameInputPanel) {
            _inputPanel = inputPanel;
            _propNameInputPanel = propNameInputPanel;
            // The listener registers itself, so constructing it is enough and the caller keeps no
            // reference to it.
            propNameInputPanel._propNameCombo.addItemListener(this);
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED is handled. A combo change also fires DESELECTED for the old item, and
            // reacting to that too would rebuild twice.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                String property = (String) e.getItem();            
                rebuildInputPanel(property);            
            }
        }
            
        private void rebuildInputPanel(String property) {
            // Get the PropertyInputPanels that are currently added as items to
            // the InputPanel.
            List<Component> componentList = Arrays.asList(_inputPanel.getComponents());
            // Every panel below this one belongs to the previous selection and is dropped. For
            // example, if the second of four panels changes, only the first two are re-added.
            int index = componentList.indexOf(_propNameInputPanel);

            // Remove them all, then add up to and including the new property
            // input panel.
            _inputPanel.removeAll();
            for (int i = 0; i <= index; i++) {
                _inputPanel.add(componentList.get(i));
            }

            // If the property can be traversed, add a new property input panel.
            PropNameInputPanel nextPropNameInputPanel = getPropNameInputPanel(property);
            if (nextPropNameInputPanel != null) {
                // Going through addPropNameInputPanel makes the new panel select its own initial
                // item, which can cascade into further nested panels inside this same call.
                _inputPanel.addPropNameInputPanel(nextPropNameInputPanel);
            }

            // Revalidate and repaint the dialog so that the ScrollablePanel
            // is redrawn.
            Window parent = SwingUtilities.getWindowAncestor(_inputPanel);
            // The ancestor window is null while the panel is being built, before the dialog is
            // shown, so the layout is refreshed only once the panel is displayed.
            if (parent != null) {
                parent.validate();
                parent.repaint();
            }
        }

        private PropNameInputPanel getPropNameInputPanel(String property) {
            FilterInfo filterInfo = _propNameInputPanel._filterInfo;
            FiltrationContext filtrationContext = _propNameInputPanel._filtrationContext;
            // A non-null relation means the property leads to another element type whose
            // properties can be chained; null means the property is a leaf.
            RecursiveQueryRelation relation = PropertyMgmtUtil.getRecursiveQueryRelation(
                    property, filterInfo, filtrationContext);
            if (relation != null) {
                SchedulingGuiDataModel dataModel = _inputPanel._dataModel;
                SimpleTreeData treeData = relation.getTreeData(dataModel);
                return new PropNameInputPanel(treeData, property);
            }
            return null;
        }
    }
}
