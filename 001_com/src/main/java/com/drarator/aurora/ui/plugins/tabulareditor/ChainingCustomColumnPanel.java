/*
 * Lets the user build a chained custom column by picking a column, then a nested column under it,
 * and so on, with one combo-box panel per level stacked in a scrollable centre panel. When a
 * selection's parser exposes customizable element types that have configured columns, another
 * panel is appended listing those columns. Changing a selection discards every panel below it and
 * regrows the chain from the new choice, then tells input watchers whether the last level has a
 * selection. buildChainingDefinition reads the panels top to bottom and nests them into one
 * ChainingCustomColumnDefinition. Nested-column lookups are cached per definition.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.drarator.aurora.ui.logic.stringparser.CustomizableElementParser;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ChainingCustomColumnPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ConfigurableColumnTabularEditor _clientEditor;

    private NestedColumnDefinitionsProvider _nestedColumnDefinitionsProvider;

    /**
     * Holds only ColumnSelectionPanel children, in chain order from outermost to innermost;
     * buildChainingDefinition and inputIsComplete cast every child on that assumption.
     */
    private ScrollablePanel _centerPanel;

    private JButton _okButton;
    private JButton _cancelButton;

    private final List<I_InputWatcher> _inputWatchers = new ArrayList<>();

    /**
     * Stays null until buildChainingDefinition runs.
     */
    private ChainingCustomColumnDefinition _chainingDefinition;

    // =========================================================================
    // INITIALIZATION
    // =========================================================================
    public ChainingCustomColumnPanel(ConfigurableColumnTabularEditor clientEditor, List<ColumnDefinition> definitions, boolean includeOkCancel) {
        super(new BorderLayout());

        _clientEditor = clientEditor;
        _nestedColumnDefinitionsProvider = new NestedColumnDefinitionsProvider();

        _centerPanel = new ScrollablePanel(new MigLayout("wrap 1, insets 0"));
        add(new JScrollPane(_centerPanel), BorderLayout.CENTER);

        // The top level offers only columns that have nested columns, so a non-empty first combo
        // always causes at least a second panel to be added.
        addColumnSelectionPanel(new ColumnSelectionPanel(getRecursiveColumnDefinitions(definitions), null));

        _okButton = new JButton("OK");
        _cancelButton = new JButton("Cancel");

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(_okButton);
        buttonPanel.add(_cancelButton);

        // When false the buttons are still created, so setOkAction and setCancelAction can attach
        // listeners to buttons that are never shown.
        if (includeOkCancel)
            add(buttonPanel, BorderLayout.SOUTH);

        // Runs before any watcher can be registered, so it notifies nobody; watchers added later
        // hear nothing until the next selection change.
        validateInput();
    }

    public void setOkAction(ActionListener action) {
        _okButton.addActionListener(action);
    }

    public void setCancelAction(ActionListener action) {
        _cancelButton.addActionListener(action);
    }

    /**
     * Needs at least one panel in the centre panel; the constructor always adds one, otherwise the
     * loop leaves chainingDefinition null before init is called.
     */
    public void buildChainingDefinition() {
        List<ColumnDefinition> columnDefinitions = Lists.newArrayList();
        for (Component c : _centerPanel.getComponents()) {
            ColumnSelectionPanel columnSelectionPanel = (ColumnSelectionPanel) c;
            columnDefinitions.add((ColumnDefinition) columnSelectionPanel._comboBox.getSelectedItem());
        }

        int lastIndex = columnDefinitions.size() - 1;
        ChainingCustomColumnDefinition chainingDefinition = null;
        // Wraps from the innermost level outwards: for selections A, B, C it builds C wrapping
        // null, then B wrapping that, and A ends up outermost.
        for (int i = lastIndex; i >= 0; i--) {
            ColumnDefinition wrapped = columnDefinitions.get(i);
            chainingDefinition = new ChainingCustomColumnDefinition(wrapped, chainingDefinition);
        }
        chainingDefinition.init();

        _chainingDefinition = chainingDefinition;
    }

    public ChainingCustomColumnDefinition getChainingDefinition() {
        return _chainingDefinition;
    }

    public JButton getOkButton() {
        return _okButton;
    }

    /**
     * Only the deepest panel is checked; it lacks a selection when its combo box is empty, for
     * example a top level with no column that has nested columns.
     */
    public boolean inputIsComplete() {
        int last = _centerPanel.getComponentCount() - 1;
        ColumnSelectionPanel lastColumnSelectionPanel = (ColumnSelectionPanel) _centerPanel.getComponent(last);
        if (lastColumnSelectionPanel._comboBox.getSelectedItem() != null)
            return true;

        return false;
    }

    public void addInputWatcher(I_InputWatcher watcher) {
        _inputWatchers.add(watcher);
    }

    public void removeInputWatcher(I_InputWatcher watcher) {
        _inputWatchers.remove(watcher);
    }

    // =========================================================================
    // PRIVATE METHODS
    // =========================================================================
    private void addColumnSelectionPanel(ColumnSelectionPanel columnSelectionPanel) {
        // Re-runs HighlightedDialog.makeChildrenMatch on the whole centre panel each time a level
        // is added.
        _centerPanel.add(columnSelectionPanel);
        HighlightedDialog.makeChildrenMatch(_centerPanel);

        // The control is created after the combo box's initial selection was made, so that
        // selection fires no rebuild; the constructor registers the control as the combo's item
        // listener.
        new InputPanelControl(this, columnSelectionPanel);

        ColumnDefinition selectedColumnDefinition = (ColumnDefinition) columnSelectionPanel._comboBox.getSelectedItem();
        // Recurses so the chain keeps growing from each initial selection until a level's
        // selection has no nested columns or its combo box is empty.
        ColumnSelectionPanel nextColumnSelectionPanel = getNextColumnSelectionPanel(selectedColumnDefinition);
        if (nextColumnSelectionPanel != null) {
            addColumnSelectionPanel(nextColumnSelectionPanel);
        }
    }

    private List<ColumnDefinition> getRecursiveColumnDefinitions(List<ColumnDefinition> definitions) {
        List<ColumnDefinition> recursive = Lists.newArrayList();
        for (ColumnDefinition columnDefinition : definitions) {
            if (isRecursiveColumnDefinition(columnDefinition))
                recursive.add(columnDefinition);
        }
        return recursive;
    }

    private boolean isRecursiveColumnDefinition(ColumnDefinition columnDefinition) {
        // A null result, not an empty list, marks a column with no nested columns;
        // getNestedColumnDefinitions never returns an empty list.
        if (_nestedColumnDefinitionsProvider.getNestedColumnDefinitions(columnDefinition) != null)
            return true;

        return false;
    }

    private ColumnSelectionPanel getNextColumnSelectionPanel(ColumnDefinition columnDefinition) {
        if (columnDefinition == null)
            return null;

        List<ColumnDefinition> definitions = _nestedColumnDefinitionsProvider.getNestedColumnDefinitions(columnDefinition);
        if (definitions != null) {
            String columnName = columnDefinition.getColumnName();
            return new ColumnSelectionPanel(definitions, columnName);
        }

        return null;
    }

    private void validateInput() {
        Consumer<? super I_InputWatcher> c;
        if (inputIsComplete())
            c = I_InputWatcher::inputIsComplete;
        else
            c = I_InputWatcher::inputIsIncomplete;
        _inputWatchers.forEach(c);
    }

    @SuppressWarnings("unchecked")
    private class ColumnSelectionPanel extends JPanel {

        private static final long serialVersionUID = 1L;

        private List<ColumnDefinition> _definitions;

        private JLabel _instructionsLabel;
        private JComboBox _comboBox;

        private boolean _nested;

        private ColumnSelectionPanel(List<ColumnDefinition> definitions, String nestedUnderColumn) {
            super(new MigLayout("wrap 1"));

            initDefinitions(definitions);
            _nested = nestedUnderColumn != null;

            initInstructionsLabel(nestedUnderColumn);
            initComboBox();
            buildPanel();
        }

        private void initDefinitions(List<ColumnDefinition> definitions) {
            // Sorts case-insensitively by column name; sortedCopy returns a new list and leaves
            // the caller's list untouched.
            Ordering<ColumnDefinition> ordering = Ordering.<String> natural().onResultOf(new Function<ColumnDefinition, String>() {
                @Override
                public String apply(ColumnDefinition columnDefinition) {
                    return columnDefinition.getColumnName().toLowerCase();
                }
            });

            _definitions = ordering.sortedCopy(definitions);
        }

        private void initInstructionsLabel(String nestedUnderColumn) {
            String instructions;

            if (_nested)
                instructions = String.format("Select a nested column for %s:", nestedUnderColumn);
            else
                instructions = "Select the custom column:";

            _instructionsLabel = new JLabel(instructions, SwingConstants.LEFT);
            _instructionsLabel.setFont(_instructionsLabel.getFont().deriveFont(Font.BOLD));
        }

        private void initComboBox() {
            DefaultComboBoxModel<ColumnDefinition> comboBoxModel = new DefaultComboBoxModel<>();
            for (ColumnDefinition definition : _definitions) {
                // Existing chained columns are never offered, so a chain cannot contain another
                // chain.
                if (definition instanceof ChainingCustomColumnDefinition)
                    continue;
                comboBoxModel.addElement(definition);
            }

            _comboBox = new JComboBox<>(comboBoxModel);
            makeInitialSelection();
            _comboBox.setRenderer(new ColumnDefinitionItemRenderer());
        }

        private void buildPanel() {
            add(_instructionsLabel);
            add(_comboBox);
        }

        private void makeInitialSelection() {
            // An empty model leaves the combo with no selection, which stops the chain here and
            // makes inputIsComplete false if this is the last panel.
            if (_comboBox.getModel().getSize() > 0) {
                Integer indexToSelect = null;
                // Nested levels prefer the column named exactly "name"; the top level and any
                // level without such a column select index 0.
                if (_nested)
                    indexToSelect = getIndexOfNameColumnDefinition();
                if (indexToSelect == null)
                    indexToSelect = 0;

                _comboBox.setSelectedIndex(indexToSelect);
            }
        }

        private Integer getIndexOfNameColumnDefinition() {
            ComboBoxModel comboBoxModel = _comboBox.getModel();
            for (int i = 0; i < comboBoxModel.getSize(); i++) {
                ColumnDefinition columnDefinition = (ColumnDefinition) comboBoxModel.getElementAt(i);
                if ("name".equals(columnDefinition.getColumnName()))
                    return i;
            }

            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private class InputPanelControl implements ItemListener {

        private final ChainingCustomColumnPanel _parentPanel;
        private final ColumnSelectionPanel _columnSelectionPanel;

        private InputPanelControl(ChainingCustomColumnPanel parentPanel, ColumnSelectionPanel columnSelectionPanel) {

            _parentPanel = parentPanel;
            _columnSelectionPanel = columnSelectionPanel;

            columnSelectionPanel._comboBox.addItemListener(this);
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // A combo box reports a DESELECTED event for the old item and a SELECTED event for the
            // new one; acting only on SELECTED rebuilds once per change.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ColumnDefinition columnDefinition = (ColumnDefinition) e.getItem();
                rebuildParentPanel(columnDefinition);
            }
        }

        private void rebuildParentPanel(ColumnDefinition columnDefinition) {

            // Keep the panels up to and including this one, then rebuild the chain below it
            List<Component> componentList = Arrays.asList(_parentPanel._centerPanel.getComponents());
            int index = componentList.indexOf(_columnSelectionPanel);
            _parentPanel._centerPanel.removeAll();
            for (int i = 0; i <= index; i++)
                _parentPanel._centerPanel.add(componentList.get(i));

            // Calls the outer class's getNextColumnSelectionPanel, which may return null when the
            // new choice has no nested columns, leaving this panel last.
            ColumnSelectionPanel nextColumnSelectionPanel = getNextColumnSelectionPanel(columnDefinition);
            if (nextColumnSelectionPanel != null)
                _parentPanel.addColumnSelectionPanel(nextColumnSelectionPanel);

            // Validates and repaints the whole window so its layout reflects the added and removed
            // panels; skipped while the panel is not yet inside a window.
            Window parent = SwingUtilities.getWindowAncestor(_parentPanel);
            if (parent != null) {
                parent.validate();
                parent.repaint();
            }

            // Focus goes back to this combo box, since its panel was removed and re-added during
            // the rebuild.
            _columnSelectionPanel._comboBox.requestFocusInWindow();
            validateInput();
        }
    }

    /**
     * Shows each column by name and uses a bold font for columns that have nested columns, so the
     * user can see which choices extend the chain.
     */
    private class ColumnDefinitionItemRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        private Font _normalFont = getFont();
        private Font _boldFont = getFont().deriveFont(Font.BOLD);

        @SuppressWarnings("rawtypes")
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            ColumnDefinition columnDefinition = (ColumnDefinition) value;
            // The value is null when the combo box has no selection, which renders as empty text
            // in the normal font.
            setText(columnDefinition != null ? columnDefinition.getColumnName() : "");
            setFont(columnDefinition != null && isRecursiveColumnDefinition(columnDefinition) ? _boldFont : _normalFont);

            return this;
        }
    }

    @SuppressWarnings("rawtypes")
    private class NestedColumnDefinitionsProvider {

        /**
         * Stores null results too, so containsKey rather than a null check tells a computed "no
         * nested columns" apart from a lookup not yet done.
         */
        private Map<ColumnDefinition, List<ColumnDefinition>> _cache = Maps.newHashMap();

        private List<ColumnDefinition> getNestedColumnDefinitions(ColumnDefinition columnDefinition) {
            if (_cache.containsKey(columnDefinition))
                return _cache.get(columnDefinition);

            // Only the definition's parser decides whether nested columns exist.
            List<ColumnDefinition> nestedDefinitions = getNestedColumnDefinitions(columnDefinition.getParser());
            _cache.put(columnDefinition, nestedDefinitions);

            return nestedDefinitions;
        }

        private List<ColumnDefinition> getNestedColumnDefinitions(StringParser<?> parser) {
            // Each customizable element type is mapped to its type configuration, whose
            // configuration name (called with true) is the key into the editor's column map; the
            // column lists found under those keys are concatenated in the order of the
            // element-type set.
            if (parser instanceof CustomizableElementParser) {
                CustomizableElementParser<?> ceParser = (CustomizableElementParser) parser;
                if (ceParser.isCustomizable()) {
                    Set<String> elementTypes = ceParser.getCustomElementTypes();
                    List<String> lookupTypes = Lists.newArrayList();
                    for (String elementType : elementTypes) {
                        ElementTypeConfiguration elTypeConfig = _clientEditor.getTypeConfiguration(elementType);
                        // Element types without a configuration in the client editor are skipped
                        // rather than failing the lookup.
                        if (elTypeConfig != null)
                            lookupTypes.add(elTypeConfig.getConfigurationName(true));
                    }
                    if (!lookupTypes.isEmpty()) {
                        List<ColumnDefinition> definitions = Lists.newArrayList();
                        for (String lookupType : lookupTypes) {
                            List<ColumnDefinition> defs = (List<ColumnDefinition>) _clientEditor.getColumnMap().get(lookupType);
                            if (defs != null)
                                definitions.addAll(defs);
                        }

                        // An empty result is turned into null so callers can treat null as the
                        // only "not recursive" marker.
                        if (!definitions.isEmpty())
                            return definitions;
                        else
                            return null;
                    } else
                        return null;
                }
            }

            return null;
        }
    }

    // =========================================================================
    // MISCELLANEOUS
    // =========================================================================
    static interface I_InputWatcher {
        public void inputIsComplete();

        public void inputIsIncomplete();
    }
}
