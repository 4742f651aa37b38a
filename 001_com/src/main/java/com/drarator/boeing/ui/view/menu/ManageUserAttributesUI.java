/*
 * Shows a modal Swing dialog for managing the user attributes of one element type at a time. A
 * combo box picks the type, and handleTypeSelection stores that type and its
 * UserAttributeDirectory in fields that the table columns and row providers all read. Table rows
 * come from UserAttributeRowsProvider, which caches one UserAttributeRowsForType per type; each of
 * these lazily maps attribute names to the elements holding a non-blank value. Cell edits and
 * added attributes change the directory in place and set _hasEdits, and closing the dialog saves
 * through UserAttributesCoordinator only when that flag is set. Clearing or removing an attribute
 * sends one edit message per affected element, grouped into a compound edit when there are more
 * than 20.
 */
package com.drarator.boeing.ui.view.menu;

import static com.drarator.aurora.ui.view.GuiUtil.linkActionEnabledStateToTableSelection;
import static com.drarator.aurora.ui.view.SchedulingGuiUtil.ADD_ICON;
import static com.drarator.aurora.ui.view.SchedulingGuiUtil.DELETE_ICON;
import static com.drarator.aurora.ui.view.SchedulingGuiUtil.RED_DELETE_ICON;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.model.elements.properties.UserAttributesByType.UserAttributeDirectory;
import com.drarator.aurora.model.elements.properties.UserAttributesByType.UserAttributeInfo;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.OkCancelDialogHelper;
import com.drarator.aurora.ui.view.OkCancelDialogHelper.OkHandler;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.AuroraTableModel.AuroraTableColumn;
import com.drarator.aurora.ui.view.table.AuroraTableModel.EditableTableColumn;
import com.drarator.aurora.ui.view.table.AuroraTableModel.ReadOnlyTableColumn;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.aurora.util.UserAttributesCoordinator;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog is built on the first showDialog call and reused after that, and the inner classes
 * below share this instance's fields.
 */
public class ManageUserAttributesUI {

    private SchedulingGuiDataModel _dataModel;
    private UserAttributesByType _userAttributesByType;
    /**
     * Holds the current combo box selection, set only by handleTypeSelection; row building, the
     * columns and the clear actions all key off this value.
     */
    private String _elementType;
    /**
     * The directory for _elementType, created and registered by handleTypeSelection when the type
     * has none, so columns can look up attributes without a null check on the directory.
     */
    private UserAttributeDirectory _userAttributesDirectory;

    private JDialog _dialog;
    private JComboBox<String> _typeSelector;
    private DefaultComboBoxModel<String> _typeSelectorModel;
    private JTable _table;
    private AuroraTableModel<UserAttributeRow> _tableModel;
    private UserAttributeRowsProvider _userAttributeRowsProvider;

    /**
     * One table row: an attribute name and the elements whose value for it is non-blank, taken
     * from the per-type multimap.
     */
    private static class UserAttributeRow {
        private String _name;
        /**
         * Comes from Guava's Multimap.get, which never returns null, so an attribute that no
         * element uses gives an empty collection and a count of 0.
         */
        private Collection<GuiModelElementWrapper> _elementsWithNonEmptyValues;

        private UserAttributeRow(String name, Collection<GuiModelElementWrapper> elementsWithNonEmptyValues) {
            _name = name;
            _elementsWithNonEmptyValues = elementsWithNonEmptyValues;
        }
    }

    private static class AttributeNameColumn extends ReadOnlyTableColumn<UserAttributeRow> {
        private static final String COLUMN_NAME = "Attribute Name";

        @Override
        public String getColumnName() {
            return COLUMN_NAME;
        }

        @Override
        public Object getValue(UserAttributeRow userAttributeRow) {
            return userAttributeRow._name;
        }
    }

    private static class ElementCountColumn extends ReadOnlyTableColumn<UserAttributeRow> {
        private static final String COLUMN_NAME = "# Elements with Non-Empty Values";

        @Override
        public String getColumnName() {
            return COLUMN_NAME;
        }

        @Override
        public Object getValue(UserAttributeRow userAttributeRow) {
            // Counts elements rather than values, because buildAttributeMap adds each element at
            // most once per attribute name.
            return userAttributeRow._elementsWithNonEmptyValues.size();
        }
    }

    /**
     * Base for the editable columns that are backed by the UserAttributeInfo for a row's name in
     * the current directory; subclasses supply the getter, the default and the setter.
     */
    private abstract class UserAttributeInfoPropertyColumn extends EditableTableColumn<UserAttributeRow> {

        @Override
        public Object getValue(UserAttributeRow rowObject) {
            if (rowObject == null) {
                return null;
            }

            // The lookup runs on every call, so after a type switch the column reads from the new
            // directory without being rebuilt.
            UserAttributeInfo info = _userAttributesDirectory.getDetailsForAttribute(rowObject._name);
            if (info == null) {
                // If the directory has no entry for the name, the subclass default is shown
                // instead.
                return getDefaultValue();
            } else {
                return getPropertyValue(info);
            }
        }

        protected abstract Object getPropertyValue(UserAttributeInfo info);
        protected abstract Object getDefaultValue();

        @Override
        public void setValue(UserAttributeRow rowObject, Object value) {
            if (rowObject == null) {
                return;
            }

            UserAttributeInfo info = _userAttributesDirectory.getDetailsForAttribute(rowObject._name);
            if (info == null) {
                // Writes to an attribute missing from the directory are dropped and do not set
                // _hasEdits.
                return;
            }

            setValue(info, value);
            // Marks the dialog dirty so that CloseDialogAction saves through the coordinator.
            _hasEdits = true;
        }

        protected abstract void setValue(UserAttributeInfo info, Object value);

        @Override
        public Class<?> getColumnClass() {
            // Boolean makes JTable show a check box; SupportedValuesColumn overrides this to get a
            // text cell.
            return Boolean.class;
        }
    }

    /**
     * Row supplier for the table model; it caches rows per element type, so switching back to a
     * type reuses its element scan until reset.
     */
    private class UserAttributeRowsProvider implements Provider<List<UserAttributeRow>> {

        Map<String,UserAttributeRowsForType> _rowsByType = new HashMap<>();

        @Override
        public List<UserAttributeRow> get() {
            // The cache key is the current _elementType, and the put below uses the same value
            // through rowsForType._type.
            UserAttributeRowsForType rowsForType = _rowsByType.get(_elementType);
            if (rowsForType == null) {
                rowsForType = new UserAttributeRowsForType(_elementType);
                _rowsByType.put(rowsForType._type, rowsForType);
            }

            return rowsForType.get();
        }

        public void reset() {
            // Called by refreshData on every showDialog, so each opening rescans elements with the
            // current model data.
            _rowsByType.clear();
        }
    }

    /**
     * _userAttributeRows is one list that is refilled in place on each get, and clearAttributes
     * reads selected rows from it by index.
     */
    private class UserAttributeRowsForType implements Provider<List<UserAttributeRow>> {

        private String _type;
        private List<UserAttributeRow> _userAttributeRows = new ArrayList<>();
        private Multimap<String,GuiModelElementWrapper> _attributeMap = null;

        public UserAttributeRowsForType(String type) {
            _type = type;
        }

        @Override
        public List<UserAttributeRow> get() {
            // The element scan runs once per instance; later clears patch the map with removeAll
            // instead of rebuilding it.
            if (_attributeMap == null) {
                _attributeMap = buildAttributeMap();
            }

            _userAttributeRows.clear();
            // Rows come from the directory keys, not from the map, so an attribute that is found
            // on elements but missing from the directory gets no row.
            if ((_userAttributesDirectory != null) && (_userAttributesDirectory.getUserAttributes() != null)) {
                // Sorting by RobustLogicalStringComparator fixes the row order that the table and
                // clearAttributes both depend on.
                Comparator<String> sortByName = new RobustLogicalStringComparator();
                _userAttributesDirectory.getUserAttributes()
                        .keySet()
                        .stream()
                        .sorted(sortByName)
                        .forEach(attributeName -> {
                            Collection<GuiModelElementWrapper> elementsWithNonEmptyValues = _attributeMap.get(attributeName);
                            _userAttributeRows.add(new UserAttributeRow(attributeName, elementsWithNonEmptyValues));
                        });
                return _userAttributeRows;
            } else {
                // Without a directory a new empty list is returned, and _userAttributeRows is left
                // cleared.
                return new ArrayList<>(0);
            }
        }

        /**
         * Example: element A holding [(color, red), (size, " ")] and element B holding [(color,
         * blue)] give color -> [A, B] and no size entry, because a blank value does not count.
         */
        private Multimap<String,GuiModelElementWrapper> buildAttributeMap() {
            Multimap<String,GuiModelElementWrapper> attributeMap = ArrayListMultimap.create();

            // A null type gives an empty map, and the elements are read from the data model only
            // for a real type.
            List<GuiModelElementWrapper> elements = _type == null ? new ArrayList<>(0) : _dataModel.getElementsOfType(_type);
            // The property holding the attribute pairs depends on the type, so it is fetched from
            // the coordinator for _type.
            String propName = UserAttributesCoordinator.INSTANCE.getUserAttributeProperty(_type);

            for (GuiModelElementWrapper el : elements) {
                Set<String> attributeNames = getAttributeNames(el, propName);
                for (String attributeName : attributeNames) {
                    attributeMap.put(attributeName, el);
                }
            }

            return attributeMap;
        }

        private Set<String> getAttributeNames(GuiModelElementWrapper el, String propName) {
            // A set, so an element listing the same name twice is still added to the multimap once
            // for that name.
            Set<String> attributeNames = new HashSet<>();

            @SuppressWarnings("unchecked")
            List<Pair<String,String>> attributes = (List<Pair<String,String>>) el.getPropertyValue(propName);
            if (attributes != null) {
                for (Pair<String,String> attribute : attributes) {
                    if (attribute != null) {
                        String attributeValue = attribute.getSecond();
                        // trim() makes whitespace-only values count as empty, the same as null.
                        if ((attributeValue != null) && (!attributeValue.trim().isEmpty())) {
                            attributeNames.add(attribute.getFirst());
                        }
                    }
                }
            }

            return attributeNames;
        }

        /**
         * Returns false and changes nothing if the user does not press OK; otherwise it strips
         * every pair with this name from each listed element and then updates the directory or the
         * map depending on persistence.
         */
        protected boolean clearAttribute(UserAttributeRow userAttributeRow, boolean forceRemoveAttribute) {
            GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
            String propName = UserAttributesCoordinator.INSTANCE.getUserAttributeProperty(_elementType);
            String attributeName = userAttributeRow._name;

            // The attribute info feeds both the confirmation text and the persistence check after
            // the edits.
            UserAttributeInfo attribute = _userAttributesDirectory.getDetailsForAttribute(attributeName);

            // Confirm the action with the user
            int result = JOptionPane.showConfirmDialog(_dialog, getConfirmationText(attribute, userAttributeRow._elementsWithNonEmptyValues.size(), forceRemoveAttribute),
                    "Confirm Modification", JOptionPane.OK_CANCEL_OPTION);
            // Only OK goes ahead. Cancel, or closing the confirmation window (CLOSED_OPTION),
            // aborts.
            if (result != JOptionPane.OK_OPTION) {
                return false;
            }

            int numEditsExpected = userAttributeRow._elementsWithNonEmptyValues.size();
            // Example: 21 affected elements are wrapped in one compound edit named "Clearing
            // <name>", while 20 or fewer are sent as separate edits.
            boolean compoundEdit = (numEditsExpected > 20);
            CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();

            if (compoundEdit) {
                compoundEditHub.sendStartCompoundEditMessage("Clearing " + userAttributeRow._name, false);
            }

            for (GuiModelElementWrapper el : userAttributeRow._elementsWithNonEmptyValues) {
                @SuppressWarnings("unchecked")
                List<Pair<String,String>> userAttributes = (List<Pair<String,String>>) el.getPropertyValue(propName);
                // Elements whose property is now null are skipped, so no edit message is sent for
                // them.
                if (userAttributes == null) {
                    continue;
                }

                // Find the property on the element to modify
                userAttributes = new ArrayList<>(userAttributes); // make a copy so we don't modify the list used by the model
                // Removes every pair with the name, including blank-valued ones, which the element
                // count did not include.
                userAttributes.removeIf(userAttribute -> attributeName.equals(userAttribute.first));

                // Each message starts from the element's own edit message and names the element,
                // the edit context and the one changed slot, which carries the new list.
                AuroraMessage editMsg = new AuroraMessage(el.getEditMessage());
                editMsg.setField(EditRule.ID_PROP, el.getUniqueName());
                editMsg.setField(EditRule.EDIT_CONTEXT_PROP, "user edit");
                editMsg.setField(EditRule.SLOTS_CHANGED_PROP, new ArrayList<AttributeValue>(Arrays.asList(new AttributeValue(propName, userAttributes))));

                dispatcher.sendMessage(editMsg);
            }

            if (compoundEdit) {
                compoundEditHub.sendCompleteCompoundEditMessage();
            }

            // A non-persistent attribute leaves the directory, so its row disappears on the next
            // fetch; a persistent one stays with a count of 0.
            if (!attribute.isPersistent()) {
                _userAttributesDirectory.removeAttribute(userAttributeRow._name);
            } else {
                // Both the row and the cached map are emptied, so the count stays correct without
                // a new element scan.
                userAttributeRow._elementsWithNonEmptyValues = new ArrayList<>(0);
                _attributeMap.removeAll(userAttributeRow._name);
            }

            return true;
        }

        /**
         * Example: one element gives "for 1 element", three give "for 3 elements"; a forced
         * removal skips the text about persistence.
         */
        protected String getConfirmationText(UserAttributeInfo attribute, int numElements, boolean forceRemoveAttribute) {
            StringBuilder confirmation = new StringBuilder();
            confirmation.append("<html>This will clear the user attribute " + attribute.getAttributeName() + " for " + numElements + " element" + (numElements == 1 ? "" : "s"));
            if (forceRemoveAttribute) {
                confirmation.append(", and the attribute will be removed.<br>");
            } else {
                confirmation.append(".<br>" + (attribute.isPersistent() ?
                        "The attribute is persistent, so it will remain available.<br>" :
                        "The attribute is not persistent, so it will be removed.<br>"));
            }
            confirmation.append("Are you sure you want to proceed?");
            return confirmation.toString();
        }
    }

    /**
     * Set while refreshTypeSelector rebuilds the combo box model, whose changes can fire item
     * events, so the listener does not act on partial contents.
     */
    private boolean _ignoreTypeSelections = false;
    /**
     * Shared by the column edits, the add action and the clear actions; CloseDialogAction reads it
     * to decide whether to save.
     */
    private boolean _hasEdits = false;

    /**
     * Builds the type selector, the row provider, a five-column table model and the JTable; the
     * dialog itself waits until showDialog.
     */
    public ManageUserAttributesUI(SchedulingGuiDataModel dataModel) {
        _dataModel = dataModel;

        _typeSelectorModel = new DefaultComboBoxModel<>();
        _typeSelector = new JComboBox<>(_typeSelectorModel);
        _typeSelector.setRenderer(new TypeSelectorCellRenderer());
        // Only SELECTED is handled, because a change also fires DESELECTED for the item being
        // replaced.
        _typeSelector.addItemListener(evt -> {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                handleTypeSelection();
            }
        });

        _userAttributeRowsProvider = new UserAttributeRowsProvider();

        List<AuroraTableColumn<UserAttributeRow>> columns = Arrays.asList(
                new AttributeNameColumn(),
                new ElementCountColumn(),
                new IsPersistentColumn(),
                new SupportedValuesColumn(),
                new RestrictToSupportedColumn());

        _tableModel = new AuroraTableModel.Builder<UserAttributeRow>()
                .setRowObjectsProvider(_userAttributeRowsProvider)
                .setColumns(columns)
                .build();

        _table = new JTable(_tableModel);

        setTableLayout();
    }

    /**
     * Example widths: a 1920 px screen gives max(500, 960) = 960, an 800 px screen keeps 500, and
     * a 400 px screen caps the width at 400.
     */
    protected void setTableLayout() {
        int minWidth = 500;
        int screenWidth = GuiUtil.getScreenWidth();
        double targetProportion = 0.5;
        if (screenWidth < minWidth) {
            minWidth = screenWidth;
        } else if (minWidth < (screenWidth * targetProportion)) {
            minWidth = (int) Math.ceil(screenWidth * targetProportion);
        }

        GuiUtil.setPreferredColumnWidths(_table, minWidth, 10);
    }

    /**
     * Packs first and then widens the dialog to the table's preferred width only if that width is
     * larger than the packed width and smaller than the screen; the height stays as packed.
     */
    protected void setDialogSize(Window parentWindow, JDialog dialog) {
        dialog.pack();

        Dimension prefTableSize = _table.getPreferredSize();
        _table.getPreferredScrollableViewportSize();
        if ((dialog.getWidth() < prefTableSize.width) && (prefTableSize.width < GuiUtil.getScreenWidth())) {
            // Need to expand the panel a bit
            Dimension initialSize = dialog.getSize();
            dialog.setSize(new Dimension(prefTableSize.width, initialSize.height));
        }

        dialog.setLocationRelativeTo(parentWindow);
    }

    /**
     * Refreshes the coordinator from the data model, falls back to a single "activity" type with
     * an empty directory when no type is supported, then sets up the selector, the rows and the
     * dialog. The dialog is modal, so setVisible blocks until it is hidden.
     */
    public void showDialog(Component parent) {
        UserAttributesCoordinator userAttributesCoordinator = UserAttributesCoordinator.INSTANCE;
        userAttributesCoordinator.refresh(_dataModel);
        _userAttributesByType = userAttributesCoordinator.getUserAttributesByType();
        Window parentWindow = GuiUtil.getParentWindow(parent);

        if ((_userAttributesByType == null) || (_userAttributesByType.getSupportedTypes().isEmpty())) {
            _userAttributesByType = new UserAttributesByType();
            _userAttributesByType.setUserAttributeForType("activity", new UserAttributeDirectory());
            userAttributesCoordinator.setUserAttributesByType(_userAttributesByType);
        }

        refreshTypeSelector();
        // Called directly because refreshTypeSelector suppresses the listener, and this call is
        // what sets _elementType and _userAttributesDirectory.
        handleTypeSelection();

        // Discards the cached rows so the next table fetch rescans elements against the refreshed
        // data.
        refreshData();

        // Built once; later calls only resize and re-centre it on the current parent.
        if (_dialog == null) {
            _dialog = buildDialog(parentWindow);
        } else {
            setDialogSize(parentWindow, _dialog);
        }

        _dialog.setVisible(true);
    }

    private void refreshData() {
        _userAttributeRowsProvider.reset();
    }

    private JDialog buildDialog(Window parentWindow) {
        JPanel toolBarPanel = buildToolBarPanel();

        JPanel scrollablePanel = new JPanel(new BorderLayout());
        scrollablePanel.add(toolBarPanel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(_table);
        scrollablePanel.add(scrollPane, BorderLayout.CENTER);

        // DEFAULT_MODALITY_TYPE is application-modal, which blocks input to the other windows
        // while the dialog is open.
        JDialog dialog = new JDialog(parentWindow, "User Attributes", JDialog.DEFAULT_MODALITY_TYPE);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(scrollablePanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton closeButton = new JButton(new CloseDialogAction());
        buttonPanel.add(closeButton);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        setDialogSize(parentWindow, dialog);

        return dialog;
    }

    /**
     * The clear and remove buttons are enabled only while table rows are selected; the "push" gap
     * in the MigLayout column constraint moves the toolbar to the right edge.
     */
    private JPanel buildToolBarPanel() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new JButton(new AddUserAttributeAction()));

        AbstractAction clearAttributesAction = new ClearSelectedUserAttributesAction();
        linkActionEnabledStateToTableSelection(clearAttributesAction, _table, true);
        toolBar.add(new JButton(clearAttributesAction));

        AbstractAction removeAttributesAction = new RemoveSelectedUserAttributesAction();
        linkActionEnabledStateToTableSelection(removeAttributesAction, _table, true);
        toolBar.add(new JButton(removeAttributesAction));

        JPanel toolBarPanel = new JPanel(new MigLayout("insets 2 5 2 5", "[][]push[]"));
        toolBarPanel.add(new JLabel("Select Type to Edit:"));
        toolBarPanel.add(_typeSelector);
        toolBarPanel.add(toolBar);

        return toolBarPanel;
    }

    /**
     * Lists the union of the supported types and the types that elements already carry attributes
     * for, sorted, and keeps the earlier selection if it is still listed, otherwise the first
     * entry.
     */
    private void refreshTypeSelector() {
        _ignoreTypeSelections = true;

        String previousSelection = (String) _typeSelector.getSelectedItem();

        // Update the contents based on what is found in the user attributes by type
        _typeSelectorModel.removeAllElements();
        Set<String> supportedTypes = new HashSet<>(_userAttributesByType.getSupportedTypes());

        // Ensure that any types with attributes will be available as options (i.e. we allow enabling/disabling edit support,
        // but don't want to remove the ability to edit an element that already has user attributes).
        UserAttributesCoordinator userAttributesCoordinator = UserAttributesCoordinator.INSTANCE;
        // Adding these keeps a type editable while its elements still hold attributes, even if it
        // is no longer a supported type.
        supportedTypes.addAll(userAttributesCoordinator.getTypesWithAttributes());

        supportedTypes.stream()
                .sorted()
                .forEach(_typeSelectorModel::addElement);

        // By default, select the first element type
        if ((previousSelection == null) || (!supportedTypes.contains(previousSelection))) {
            _typeSelector.setSelectedIndex(0);
        } else {
            _typeSelector.setSelectedItem(previousSelection);
        }

        _ignoreTypeSelections = false;
    }

    /**
     * Keeps _elementType and _userAttributesDirectory in step with the combo box and then redraws
     * the table from them.
     */
    private void handleTypeSelection() {
        if (_ignoreTypeSelections) {
            return;
        }

        _elementType = (String) _typeSelector.getSelectedItem();
        _userAttributesDirectory = _userAttributesByType.getUserAttributesForType(_elementType);

        // A type can be listed only because its elements carry attributes, and then it has no
        // directory yet.
        if (_userAttributesDirectory == null) {
            // Need to create a directory for this type
            _userAttributesDirectory = new UserAttributeDirectory();
            _userAttributesByType.setUserAttributeForType(_elementType, _userAttributesDirectory);
        }

        // Everything else should be updated from this modified data.
        _tableModel.fireTableDataChanged();
    }

    /**
     * Saving happens once, on close, and only after a change was recorded.
     */
    private void sendEditsIfNeeded() {
        if (!_hasEdits) {
            return;
        }

        UserAttributesCoordinator.INSTANCE.save();
    }

    /**
     * Add dialog handler: validateInput returns an error message or null, and okComplete runs
     * after input is accepted. The input panel is reused and cleared each time it opens.
     */
    private class AddUserAttributeAction extends AbstractAction implements OkHandler {

        private static final long serialVersionUID = 1L;

        private JPanel _inputPanel;
        private JTextField _nameField = new JTextField(20);
        private String _newAttributeName;

        private AddUserAttributeAction() {
            super("Add Attribute", ADD_ICON);

            _inputPanel = new JPanel(new MigLayout());
            _inputPanel.add(new JLabel("Name:"));
            _inputPanel.add(_nameField);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            _nameField.setText(null);

            OkCancelDialogHelper.showDialog(event, "Add Attribute", _inputPanel, this);
        }

        @Override
        public String validateInput(JDialog inputDialog) {
            // The trimmed name is kept for okComplete, so validateInput must run first. The
            // duplicate check matches keys exactly, so "Color" and "color" count as different
            // names.
            _newAttributeName = _nameField.getText().trim();
            if (_newAttributeName.isEmpty()) {
                return "Please enter a name";
            }

            if (_userAttributesDirectory.getUserAttributes().containsKey(_newAttributeName)) {
                return String.format("An attribute named '%s' already exists", _newAttributeName);
            }

            return null;
        }

        @Override
        public void okComplete() {
            UserAttributeInfo newAttribute = _userAttributesDirectory.addAttribute(_newAttributeName);
            // A new attribute starts with no elements, so without this flag a later clear of it
            // would remove it from the directory.
            newAttribute.setPersistent(true); // Explicitly added attributes should be persistent by default
            _tableModel.fireTableDataChanged();
            _hasEdits = true;
        }
    }

    /**
     * Runs clearAttribute for each selected row; the clearAttribute hook lets
     * RemoveSelectedUserAttributesAction force removal.
     */
    private class ClearSelectedUserAttributesAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        private ClearSelectedUserAttributesAction() {
            this("Clear Selected Attributes", DELETE_ICON);
        }

        protected ClearSelectedUserAttributesAction(String text, Icon icon) {
            super(text, icon);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            clearAttributes();
        }

        protected void clearAttributes() {
            // Rows are looked up in the cached list for the current type, so the indices from
            // getSelectedRows refer to that list.
            UserAttributeRowsForType targetRows = _userAttributeRowsProvider._rowsByType.get(_elementType);
            for (int row : _table.getSelectedRows()) {
                UserAttributeRow userAttributeRow = targetRows._userAttributeRows.get(row);
                clearAttribute(targetRows, userAttributeRow, false);
            }

            // The table is redrawn and _hasEdits is set even if every confirmation was cancelled.
            _tableModel.fireTableDataChanged();
            _hasEdits = true;
        }

        protected boolean clearAttribute(UserAttributeRowsForType targetRows, UserAttributeRow userAttributeRow, boolean forceRemoveAttribute) {
            return targetRows.clearAttribute(userAttributeRow, forceRemoveAttribute);
        }
    }

    /**
     * Asks for confirmation with the removal wording, and once the user approves it also drops the
     * attribute from the directory, persistent or not.
     */
    private class RemoveSelectedUserAttributesAction extends ClearSelectedUserAttributesAction {

        private static final long serialVersionUID = 1L;

        private RemoveSelectedUserAttributesAction() {
            super("Remove Selected Attributes", RED_DELETE_ICON);
        }

        @Override
        protected boolean clearAttribute(UserAttributeRowsForType targetRows, UserAttributeRow userAttributeRow, boolean forceRemoveAttribute) {
            boolean approved = super.clearAttribute(targetRows, userAttributeRow, true);
            if (approved) {
                _userAttributesDirectory.removeAttribute(userAttributeRow._name);
            }

            return approved;
        }
    }

    private class IsPersistentColumn extends UserAttributeInfoPropertyColumn {

        private static final String COLUMN_NAME = "Persistent";

        private IsPersistentColumn() {
            // do nothing
        }

        @Override
        public String getColumnName() {
            return COLUMN_NAME;
        }

        @Override
        protected Object getDefaultValue() {
            // by default attributes are not persistent, we mark it explicitly as persistent when it is added explicitly.
            return Boolean.FALSE;
        }

        @Override
        protected Object getPropertyValue(UserAttributeInfo info) {
            return info.isPersistent();
        }

        @Override
        protected void setValue(UserAttributeInfo info, Object value) {
            info.setPersistent((Boolean)value);
        }

        @Override
        public Class<?> getColumnClass() {
            return Boolean.class;
        }
    }

    /**
     * Shows the supported values joined by ";" and parses edits back into a list.
     */
    private class SupportedValuesColumn extends UserAttributeInfoPropertyColumn {

        private static final String COLUMN_NAME = "Supported Values (; separated)";

        private SupportedValuesColumn() {
            // do nothing
        }

        @Override
        public String getColumnName() {
            return COLUMN_NAME;
        }

        @Override
        protected Object getDefaultValue() {
            // A null value leaves the cell empty when the directory lacks the attribute.
            return null;
        }

        @Override
        protected Object getPropertyValue(UserAttributeInfo info) {
            return String.join(";", info.getSupportedValues());
        }

        @Override
        protected void setValue(UserAttributeInfo info, Object value) {
            info.getSupportedValues().clear();
            // Example: " a; ;b " splits into "a", " " and "b"; the blank part is dropped and the
            // rest is trimmed, giving [a, b], which is shown as "a;b".
            for (String supportedValue : ((String) value).trim().split(";")) {
                if (!supportedValue.trim().isEmpty()) {
                    info.getSupportedValues().add(supportedValue.trim());
                }
            }
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        private UserAttributeInfo getUserAttributeInfo(UserAttributeRow rowObject) {
            return rowObject != null ? _userAttributesDirectory.getDetailsForAttribute(rowObject._name) : null;
        }
    }

    /**
     * Edits the restrict-to-supported flag of the attribute, which is false when the directory has
     * no entry.
     */
    private class RestrictToSupportedColumn extends UserAttributeInfoPropertyColumn {

        private static final String COLUMN_NAME = "Restrict Values";

        private RestrictToSupportedColumn() {
            // do nothing
        }

        @Override
        public String getColumnName() {
            return COLUMN_NAME;
        }

        @Override
        protected Object getDefaultValue() {
            return Boolean.FALSE;
        }

        @Override
        protected Object getPropertyValue(UserAttributeInfo info) {
            return info.isRestrictToSupported();
        }

        @Override
        protected void setValue(UserAttributeInfo info, Object value) {
            info.setRestrictToSupported((Boolean)value);
        }

        @Override
        public Class<?> getColumnClass() {
            return Boolean.class;
        }
    }

    /**
     * Hides the window containing the button, which ends the modal showDialog call, and then saves
     * if anything was edited.
     */
    private class CloseDialogAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        private CloseDialogAction() {
            super("Close");
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            GuiUtil.getParentWindow((Component)event.getSource()).setVisible(false);
            sendEditsIfNeeded();
        }
    }

    /**
     * The combo box model holds raw type keys, and only their display is replaced by the
     * terminology manager's translated name, so getSelectedItem still returns the key.
     */
    private static class TypeSelectorCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            setText(GuiFacade.getTerminologyManager().getTranslatedTypeName((String) value, true));

            return this;
        }
    }
}
