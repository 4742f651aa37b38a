/*
 * Shows a list of slots as a two- or three-column Swing table (optional Attributes icons, Name,
 * Value) where each Value cell uses the slot's own editor widget for both rendering and editing.
 * Any change of rows runs setEditorRows or addSlot/removeSlot, then refreshDisplay: it recomputes
 * the Attributes flag, filters and rebuilds the rows, registers their widgets with the
 * RoleManager, and rebuilds the table, column sizes and optional button strip from scratch. Tab
 * and Shift+Tab move focus through a widget's inner components first and fall back to the next or
 * previous row. The row list is shared by the table model, the renderers and the cell editor,
 * which all index it by table row.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.propertymgmt.PropertyConfigurationPacket;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.actions.ContextSensitiveHelpLauncher;
import com.drarator.aurora.ui.view.table.TableSelectionListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class DynamicSlotEditor extends JPanel {
    private static final String ATTRIBUTES_COL = "Attributes";
    private static final String NAME_COL = "Name";
    private static final String VALUE_COL = "Value";

    /**
     * Border used by every renderer in this class for cells without focus, so focused and
     * unfocused cells keep the same 1-pixel inset.
     */
    protected static Border _noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    protected List<DynamicButton> _buttons;

    protected Dimension _size;

    protected EditSlotsPanel _editSlotsPanel;

    protected SlotChangeListener _listener;

    /**
     * True only when the last row list given to setEditorRows was non-null; the add/remove buttons
     * are enabled from it in graphicalInit.
     */
    protected boolean _displayButton;

    /**
     * When false, graphicalInit adds no button strip at all, whatever _buttons holds.
     */
    protected boolean _addRemoveSlots;

    protected JTable _table;

    protected String _baseName;

    /**
     * Level handed to the RoleManager for every editor widget registered by
     * registerWithRoleManager.
     */
    protected UserAuthority.UserLevel _minUserLevel;

    protected PropertyConfigurationPacket _propertyInfo;
    protected boolean _isMainEditor;
    protected boolean _includeAttributesColumn;

    protected boolean _autoSizeRows;

    /**
     * Rows in table order, mixing SlotRow and Spacer entries; table row i always maps to
     * _rows.get(i), which every renderer and the cell editor rely on.
     */
    protected List<EditorRow> _rows;

    private SpacerCellRendererProvider _spacerCellRendererProvider = new SpacerCellRendererProvider();

    public DynamicSlotEditor(
            Slot[] slots,
            List<DynamicButton> buttons,
            SlotChangeListener listener,
            boolean addRemoveSlots,
            Dimension size,
            UserAuthority.UserLevel minUserLevel,
            PropertyConfigurationPacket propertyInfo,
            boolean isMainEditor) {
        // A null slot array becomes a null row list, which setEditorRows treats as no rows and
        // uses to disable the buttons.
        this(getEditorRows(slots), buttons, listener, addRemoveSlots, size, minUserLevel, propertyInfo, isMainEditor);
    }

    public DynamicSlotEditor(
            List<EditorRow> editorRows,
            List<DynamicButton> buttons,
            SlotChangeListener listener,
            boolean addRemoveSlots,
            Dimension size,
            UserAuthority.UserLevel minUserLevel,
            PropertyConfigurationPacket propertyInfo,
            boolean isMainEditor) {
        _listener = listener;
        _size = size;
        _rows = new ArrayList<>();
        _propertyInfo = propertyInfo;
        _isMainEditor = isMainEditor;
        _buttons = buttons;
        _addRemoveSlots = addRemoveSlots;
        _minUserLevel = minUserLevel;
        _autoSizeRows = true;
        // Must run after every field above is set, because it builds the table and reads
        // _propertyInfo, _buttons and _minUserLevel.
        setEditorRows(editorRows);
    }

    /**
     * Resets the appearance of the slots by recomputing the row proportions.
     */
    protected void resetSlotAppearance() {
        resetSlotProportions();
    }

    public void setAutoSizeRows(boolean autoSize) {
        _autoSizeRows = autoSize;
    }

    public void setSlots(Slot[] slots) {
        setEditorRows(getEditorRows(slots));
    }

    public void setEditorRows(List<EditorRow> rows) {
        // Widgets of the outgoing rows are unregistered first so the RoleManager does not keep
        // components that are no longer shown.
        unregisterWithRoleManager();
        _rows.clear();
        _displayButton = rows != null;
        if (rows != null) {
            _rows.addAll(rows);
        }
        refreshDisplay();
    }

    /**
     * Order matters: the Attributes flag must be set before graphicalInit, since the new
     * SlotTableModel reads it to pick its header, and initializeEditors must filter the rows
     * before the table is built over them.
     */
    private void refreshDisplay() {
        _includeAttributesColumn = includeAttributesColumn();

        initializeEditors();

        // The whole panel is rebuilt rather than updated, so any component added to this panel
        // from outside is dropped on each refresh.
        removeAll();
        graphicalInit();
        invalidate();
        validate();
    }

    /**
     * Return true if this is the main editor and at least one slot has attributes
     * (so that there's an Attributes column)
     */
    private boolean includeAttributesColumn() {
        // Secondary editors never get the column; for the main editor the first slot whose
        // description maps to a non-empty attribute list is enough to return true.
        if (_isMainEditor) {
            for (Slot slot : getSlots()) {
                String realPropName = slot.getDescription();
                List<String> attributes = _propertyInfo.getAttributes(realPropName);
                if (attributes != null && attributes.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Provides a public method that sets the buttons so that a different button can be put in place in the GUI.
     * @param buttons The buttons.
     */
    public void setButtons(List<DynamicButton> buttons) {
        _buttons = buttons;
    }

    /**
     * Removes all listeners from slots.
     */
    public void clearListeners() {
        for (Slot slot : getSlots()) {
            slot.clearListeners();
        }
    }

    /**
     * Resets each slot's info from the property of the same name in the map.
     */
    public void resetSlotInfo(Map<String, ElementProperty> properties, Object context) {
        for (Slot slot : getSlots()) {
            // A slot whose property name is missing from the map receives null as its property.
            slot.resetSlotInfo(properties.get(slot.getPropName()), context);
        }
    }

    /**
     * Finds the slots in the slot editor with the given prop name
     *
     * @param name Name of the slot
     * @return Any number of slots matching a particular slot prop name
     */
    public Collection<Slot> getSlot(String name) {
        // Returns null for a null name, but a possibly empty list, or several slots, when the name
        // is given but matches none or many.
        if (name == null) {
            return null;
        }
        return getSlots().stream().filter(slot -> name.equals(slot.getPropName())).collect(Collectors.toList());
    }

    /**
     * @return The selected slot in the slots table.
     */
    public Slot getSelectedSlot() {
        int selection = _table.getSelectedRow();

        // Null is returned both when nothing is selected and when the selected row is a Spacer.
        if (selection == -1) {
            return null;
        }
        EditorRow row = _rows.get(selection);
        if (row instanceof SlotRow) {
            return ((SlotRow) row)._slot;
        }
        return null;
    }

    public void setSelectedRow(int row) {
        _table.setRowSelectionInterval(row, row);
        // Scrolls to the first column of the row so the newly selected row becomes visible.
        _table.scrollRectToVisible(_table.getCellRect(row, 0, true));
    }

    /**
     * Rebuilds the rows, keeping only the slots whose editor widget should be shown.
     */
    private void initializeEditors() {
        unregisterWithRoleManager();

        // Each kept slot gets a fresh SlotRow, which re-reads the slot's current editor widget;
        // Spacer rows are carried over unchanged.
        List<EditorRow> newRows = Lists.newArrayList();
        for (EditorRow row : _rows) {
            if (row instanceof SlotRow) {
                SlotRow slotRow = (SlotRow) row;
                Slot slot = slotRow._slot;
                if (slot.getEditorWidget().shouldShow()) {
                    newRows.add(new SlotRow(slot));
                } else {
                    System.out.println("Not showing slot " + slot.getPropName() + " (shouldShow returned false)");
                    slot.getEditorWidget().shouldShow();
                }
            } else {
                newRows.add(row);
            }
        }
        _rows = newRows;
        // Registering after the filter means only widgets actually shown are governed by the
        // RoleManager.
        registerWithRoleManager();
    }

    @Override
    public void updateUI() {
        super.updateUI();   
        // JPanel's constructor calls updateUI before this class's fields are assigned, so _rows is
        // still null on that first call and must be skipped.
        if (_rows != null) {
            getEditorWidgets().forEach(SwingUtilities::updateComponentTreeUI);
        }
    }

    public void registerWithRoleManager() {
        RoleManager man = RoleManager.getInstance();
        getEditorWidgets().forEach((editorWidget) -> man.registerComponent(_minUserLevel, editorWidget));
    }

    public void unregisterWithRoleManager() {
        RoleManager man = RoleManager.getInstance();
        getEditorWidgets().forEach((editorWidget) -> man.unregisterComponent(editorWidget));
    }

    /**
     * The slot table must be readjusted every time a new slot is added. This
     * method sets each slot row's height to fit its editor.
     */
    public void resetSlotProportions() {
        if (_autoSizeRows) {
            // The row never gets shorter than one line of text; for an editor preferring 40 pixels
            // and a text height of 16, the row is 40, and for an editor preferring 10 it is 16.
            int baseHeight = GuiUtil.calculateStringSize("DEFAULTLENGTHSTRING").height;
            for (int row = 0; row < _rows.size(); row++) {
                EditorRow editorRow = _rows.get(row);
                // Spacer rows keep the table's default height.
                if (editorRow instanceof SlotRow) {
                    SlotRow slotRow = (SlotRow) editorRow;
                    JComponent comp = slotRow._editorWidget.getEditor();
                    _table.setRowHeight(row, Math.max((int) comp.getPreferredSize().getHeight(), baseHeight));
                }
            }
        }
    }

    /**
     * The actual gui init code. Called whenever the display is refreshed.
     */
    protected void graphicalInit() {
        // Runs after removeAll, so the table, scroll pane and buttons are all new instances each
        // time; any reference to an old _table obtained earlier is stale.
        setLayout(new BorderLayout());
        TableModel tableModel = new SlotTableModel();
        _table = new JTable(tableModel);
        _table.addMouseListener(new SelectionListener(_table));
        // Needs the new _table assigned above, since it sets heights on it row by row.
        resetSlotProportions();
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Bind the keystrokes for tab and shift tab to move forward/backward one cell
        _table.getActionMap().put("selectNextColumnCell", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                DynamicSlotEditor.this.transferFocus(1);
            }
        });
        _table.getActionMap().put("selectPreviousColumnCell", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                DynamicSlotEditor.this.transferFocus(-1);
            }
        });

        _table.setPreferredScrollableViewportSize(_size);
        _table.getTableHeader().setReorderingAllowed(false);
        add(new JScrollPane(new ResizableTableAdapter(_table, true, true)), BorderLayout.CENTER);

        // The index depends on the header chosen by SlotTableModel: 2 when the Attributes column
        // is present, otherwise 1.
        int valueColIndex = getColumnIndex(VALUE_COL);

        // Size the value column to the widest editor
        TableColumn valueColumn = _table.getColumnModel().getColumn(valueColIndex);
        // Starting at 50 keeps the column at least 50 pixels wide even when every editor is
        // narrower or there are no slots.
        int max = 50;
        for (EditorWidget editorWidget : getEditorWidgets()) {
            int size = editorWidget.getEditor().getPreferredSize().width;
            if (size > max) {
                max = size;
            }
        }
        valueColumn.setPreferredWidth(max);
        valueColumn.setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Spacer rows share one label from the provider; every other row is assumed to be
                // a SlotRow.
                if (value instanceof Spacer) {
                    return _spacerCellRendererProvider.get(hasFocus);
                } else {
                    SlotRow slotRow = (SlotRow) _rows.get(row);
                    EditorWidget editor = slotRow._editorWidget;
                    Slot slot = slotRow._slot;
                    boolean userEditable = slot.isUserEditable();
                    // The widget is enabled or disabled through the RoleManager on each paint,
                    // combining the slot's own editability with the user's level.
                    RoleManager.getInstance().setConditionallyEnabled(editor, userEditable);
                    // The live editor component is returned as the renderer, so what is painted is
                    // the same component the cell editor later installs.
                    return editor.getEditor();
                }
            }
        });

        valueColumn.setCellEditor(new SlotCellEditor());

        int descColIndex = getColumnIndex(NAME_COL);
        TableColumn descriptionColumn = _table.getColumnModel().getColumn(descColIndex);
        descriptionColumn.setCellRenderer(new DescriptionColumnRenderer());

        if (_includeAttributesColumn) {
            int attrsColIndex = getColumnIndex(ATTRIBUTES_COL);
            TableColumn attributesColumn = _table.getColumnModel().getColumn(attrsColIndex);

            attributesColumn.setCellRenderer(new TableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    if (value instanceof Spacer) {
                        return _spacerCellRendererProvider.get(hasFocus);
                    } else {
                        // The model returns the slot description for any non-Value column, so this
                        // text is the real property name used to look up icons and details.
                        String realPropName = value.toString();

                        JLabel label = new JLabel();
                        label.setOpaque(true);
                        label.setVerticalAlignment(JLabel.TOP);
                        GuiUtil.CompositeIcon icon = _propertyInfo.getCompositeIcon(realPropName);
                        label.setToolTipText(_propertyInfo.getAttributeDetails(realPropName));
                        label.setIcon(icon);
                        Border bdr = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : _noFocusBorder;
                        label.setBorder(bdr);

                        return label;
                    }
                }
            });

            // Calculate maximum width and reset the column size
            int colWidth = 0;
            // Each row is rendered once with no selection and no focus just to measure it; the
            // column is then fixed at the widest label plus 4 pixels, for example 36 for a widest
            // icon of 32.
            for (int row = 0; row < _table.getRowCount(); row++) {
                Object value = _table.getValueAt(row, attrsColIndex);
                TableCellRenderer tcr = _table.getCellRenderer(row, attrsColIndex);
                Component tcrComp = tcr.getTableCellRendererComponent(_table, value, false, false, row, attrsColIndex);
                int width = tcrComp.getPreferredSize().width;
                if (width > colWidth) {
                    colWidth = width;
                }
            }
            colWidth += 4;
            attributesColumn.setMinWidth(colWidth);
            attributesColumn.setMaxWidth(colWidth);
        }

        // Add the buttons below the table
        if (_addRemoveSlots) {
            JPanel spacer = new JPanel();
            // Every button is re-bound to the current listener and to this editor on each rebuild,
            // and is enabled only when a row list was supplied.
            for (DynamicButton button : _buttons) {
                button.setFont(GuiUtil.DEFAULT_FONT);
                button.initListener(_listener);
                button.initSlotsEditor(this);
                button.setEnabled(_displayButton);
                spacer.add(button);
            }
            add(spacer, BorderLayout.SOUTH);
        }
    }

    public JTable getSlotTable() {
        return _table;
    }

    /**
     * A positive dir means forward (Tab), a negative one backward; focus first moves within the
     * selected slot's widget and only changes rows when that fails or the widget provides no
     * traversal policy.
     */
    protected void transferFocus(int dir) {
        boolean focusSuccess = false;
        Slot selectedSlot = getSelectedSlot();
        if (selectedSlot != null) {
            EditorWidget widget = selectedSlot.getEditorWidget();
            if (widget.isFocusTraversalPolicyProvider()) {
                FocusTraversalPolicy focusPolicy = widget.getFocusTraversalPolicy();
                Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                focusSuccess = transferFocus(focusPolicy, focusOwner, widget, dir > 0);
            }
        }
        if (!focusSuccess) {
            selectAdjacentCell(dir);
        }
    }

    protected boolean transferFocus(
            FocusTraversalPolicy focusPolicy,
            Component focusOwner,
            Container inContainer,
            boolean forward) {

        // Focus still on the table (or nowhere) means the widget has not been entered yet, so
        // focus goes to its first component going forward or its last going backward.
        if (focusOwner == null || focusOwner == _table) {
            Component startComponent = forward ? focusPolicy.getFirstComponent(inContainer) : focusPolicy.getLastComponent(inContainer);
            if (startComponent != null && startComponent.isFocusable()) {
                // Passing 0 re-selects the current row and starts editing it, which puts the
                // widget into the table before it is asked to take focus.
                selectAdjacentCell(0);
                startComponent.requestFocus();
                return true;
            }
        } else {
            // Do not wrap around past the first/last component
            Component endComponent = forward ? focusPolicy.getLastComponent(inContainer) : focusPolicy.getFirstComponent(inContainer);

            // Once the last component (forward) or first (backward) owns focus, false is returned
            // so the caller moves to the adjacent row instead of cycling inside the widget.
            if (focusOwner != endComponent) {
                Component componentNext = forward ? focusPolicy.getComponentAfter(inContainer, focusOwner) : focusPolicy.getComponentBefore(inContainer, focusOwner);
                if (componentNext != null && componentNext.isFocusable()) {
                    componentNext.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selection wraps: with 5 rows, moving forward from row 4 gives 5, which becomes 0, and moving
     * back from row 0 gives -1, which becomes 4; with nothing selected the call does nothing.
     */
    protected void selectAdjacentCell(int dir) {
        int selection = _table.getSelectedRow();
        if (selection != -1) {
            int newSelection = selection + dir;
            if (newSelection >= _table.getRowCount()) {
                newSelection = 0;
            } else if (newSelection < 0) {
                newSelection = _table.getRowCount() - 1;
            }
            final int valueColIndex = getColumnIndex(VALUE_COL);
            _table.changeSelection(newSelection, valueColIndex, false, false);
            // Editing starts at once so the new row's widget is installed and can take keyboard
            // input.
            _table.editCellAt(newSelection, valueColIndex);

            // Repaint the table after having switched cell editors
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    _table.repaint();
                }
            });
        }
    }

    /**
     * Adds a row for the slot and refreshes the display.
     */
    public void addSlot(Slot newSlot) {
        _rows.add(new SlotRow(newSlot));
        refreshDisplay();
    }

    /**
     * Removes a dynamic slot from the gui.
     *
     * @param defunctSlot Description of the slot to remove
     */
    public void removeSlot(String defunctSlot) {
        // Rows are matched on the slot description, whereas selectSlotByName and getSlot match on
        // the property name.
        unregisterWithRoleManager();
        for (int i = 0; i < _rows.size(); i++) {
            EditorRow row = _rows.get(i);
            if (row instanceof SlotRow) {
                SlotRow slotRow = (SlotRow) row;
                if (slotRow._slot.getDescription().equals(defunctSlot)) {
                    _rows.remove(i);
                }
            }
        }
        refreshDisplay();
    }

    /**
     * Selects the first slot row whose property name equals the given name and returns true, or
     * returns false when no slot row matches.
     */
    public boolean selectSlotByName(String name) {
        for (int i = 0; i < _rows.size(); i++) {
            EditorRow row = _rows.get(i);
            if (row instanceof SlotRow) {
                Slot slot = ((SlotRow) row)._slot;
                if (slot.getPropName().equals(name)) {
                    setSelectedRow(i);
                    return true;
                }
            }
        }
        return false;
    }

    private List<SlotRow> getSlotRows() {
        List<SlotRow> slotRows = Lists.newArrayList();
        for (EditorRow row : _rows) {
            if (row instanceof SlotRow) {
                slotRows.add((SlotRow) row);
            }
        }
        return slotRows;
    }

    List<Slot> getSlots() {
        List<Slot> slots = Lists.newArrayList();
        for (SlotRow slotRow : getSlotRows()) {
            slots.add(slotRow._slot);
        }
        return slots;
    }

    private List<EditorWidget> getEditorWidgets() {
        List<EditorWidget> editorWidgets = Lists.newArrayList();
        for (SlotRow slotRow : getSlotRows()) {
            editorWidgets.add(slotRow._editorWidget);
        }
        return editorWidgets;
    }

    /**
     * Returns -1 for a name not in the current header, such as Attributes when that column is
     * absent.
     */
    private int getColumnIndex(String colName) {
        SlotTableModel tableModel = (SlotTableModel) _table.getModel();
        return Arrays.asList(tableModel._header).indexOf(colName);
    }

    private static List<EditorRow> getEditorRows(Slot[] slots) {
        if (slots == null) {
            return null;
        }
        return Arrays.asList(slots).stream().map((slot) -> new SlotRow(slot)).collect(Collectors.toList());
    }

    /**
     * Table model exposing the editor rows through the table model interface.
     */
    private class SlotTableModel extends AbstractTableModel {
        /**
         * Fixed when the model is built from the current _includeAttributesColumn flag; a later
         * flag change needs a new model, which refreshDisplay provides.
         */
        String[] _header;

        private SlotTableModel() {
            if (_includeAttributesColumn) {
                _header = new String[]{ATTRIBUTES_COL, NAME_COL, VALUE_COL};
            } else {
                _header = new String[]{NAME_COL, VALUE_COL};
            }
        }

        @Override
        public int getColumnCount() {
            return _header.length;
        }

        @Override
        public int getRowCount() {
            // Reads the enclosing editor's _rows on each call, so the model always reflects the
            // current list without change events.
            return _rows != null ? _rows.size() : 0;
        }

        @Override
        public Object getValueAt(int row, int col) {
            EditorRow editorRow = _rows.get(row);
            if (editorRow instanceof SlotRow) {
                Slot slot = ((SlotRow) editorRow)._slot;
                int valueColIndex = getColumnIndex(VALUE_COL);
                // The Value column yields the slot's value; every other column yields its
                // description, which the Name and Attributes renderers treat as the real property
                // name.
                return col == valueColIndex ? slot.getValue() : slot.getDescription();
            } else {
                // Non-slot rows hand back the row object itself so renderers can recognise a
                // Spacer.
                return editorRow;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        }

        @Override
        public String getColumnName(int columnIndex) {
            return _header[columnIndex];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Value cell of a slot row can be edited; Spacer rows and the other columns
            // never open an editor.
            EditorRow editorRow = _rows.get(row);
            if (editorRow instanceof SlotRow) {
                int valueColIndex = getColumnIndex(VALUE_COL);
                if (col == valueColIndex) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Cell editor that uses the editor widget of the slot in the edited row.
     */
    private class SlotCellEditor extends AbstractCellEditor implements TableCellEditor {

        private EditorWidget _current = null;

        /**
         * Remembers the widget of the row being edited so that the value and commit calls below
         * act on that same widget.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            SlotRow slotRow = (SlotRow) _rows.get(row);
            _current = slotRow._editorWidget;
            return _current.getEditor();
        }

        @Override
        public Object getCellEditorValue() {
            if (_current == null) {
                return null;
            }
            // Any exception from the widget's getValue is swallowed and reported as a null value.
            try {
                return _current.getValue();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        /**
         * The base class notifies the table first; after that, widgets whose type is editable push
         * their change via tryValueChanged.
         */
        @Override
        public boolean stopCellEditing() {
            boolean stopped = super.stopCellEditing();
            if (_current != null && _current.getType().isEditable()) {
                _current.tryValueChanged();
            }
            return stopped;
        }
    }

    protected class SelectionListener extends TableSelectionListener {

        public SelectionListener(JTable table) {
            super(table);
        }

        /**
         * Selection itself needs no response here; only the popup behaviour is customised.
         */
        @Override
        protected void respondToUserSelection(int selRow) { }

        @Override
        protected void showPopupMenu(MouseEvent me, int selIndex) {
            // Uses the table's selected column rather than the clicked point, so the popup depends
            // on the column selected when the mouse event arrives.
            final int column = _table.getSelectedColumn();

            // The help popup is only offered for the Name column
            if (column != getColumnIndex(NAME_COL)) {
                return;
            }
            Object val = _table.getValueAt(selIndex, column);
            if (val == null) {
                return;
            }
            String realPropName = val.toString();
            // A null or empty help topic means no menu is shown; otherwise ".htm" is appended, so
            // topic "Foo" opens "Foo.htm".
            String helpTopic = _propertyInfo.getHelpTopic(realPropName);
            if (helpTopic == null || "".equals(helpTopic)) {
                return;
            }
            helpTopic += ".htm";
            System.out.println("Help for " + realPropName + " = " + helpTopic);
            JPopupMenu popupMenu = new JPopupMenu();
            JMenuItem item = new JMenuItem("Help");
            item.addActionListener(ContextSensitiveHelpLauncher.createContextSensitiveHelpLauncher(helpTopic));
            popupMenu.add(item);
            popupMenu.show(me.getComponent(), me.getX(), me.getY());
        }
    }

    private class DescriptionColumnRenderer implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Spacer) {
                return _spacerCellRendererProvider.get(hasFocus);
            } else {
                // A new text pane is created for every cell painted, showing the display name for
                // the real property name with its wrapped description as the tooltip.
                JTextComponent renderArea = new JTextPane();
                renderArea.setOpaque(true);
                String realPropName = value.toString();
                renderArea.setText(_propertyInfo.realToDisplay(realPropName));
                renderArea.setToolTipText(GuiUtil.wrapToolTipText(_propertyInfo.getPropertyDescription(realPropName)));
                renderArea.setFont(getTheFont());
                renderArea.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
                renderArea.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                renderArea.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : _noFocusBorder);
                // Not focusable, so a renderer pane never takes keyboard focus.
                renderArea.setFocusable(false);
                return renderArea;
            }
        }

        /**
         * The font is always plain and 80 percent of the panel's font size, rounded; a 12-point
         * font gives 9.6, rounded to 10.
         */
        private Font getTheFont() {
            boolean userEdited = false;
            Font defaultFont = DynamicSlotEditor.this.getFont();
            float smallSize = Math.round(.8f * defaultFont.getSize2D());
            return defaultFont.deriveFont(userEdited ? Font.BOLD : Font.PLAIN, smallSize);
        }
    }

    public interface EditorRow {
    }

    /**
     * Caches the slot's editor widget when created, so a widget later swapped on the slot is only
     * picked up when initializeEditors rebuilds the rows.
     */
    public static class SlotRow implements EditorRow {
        private Slot _slot;
        private EditorWidget _editorWidget;

        public SlotRow(Slot slot) {
            _slot = slot;
            _editorWidget = slot.getEditorWidget();
        }
    }

    /**
     * Marker row with no data; the model returns it as the cell value, it is never editable, and
     * every renderer draws it as an empty label.
     */
    public static class Spacer implements EditorRow {
    }

    /**
     * One opaque label is shared by all spacer cells in every column; only its border changes with
     * focus.
     */
    private class SpacerCellRendererProvider {
        private JLabel _label;
        private SpacerCellRendererProvider() {
            _label = new JLabel();
            _label.setOpaque(true);
        }
        private JLabel get(boolean hasFocus) {
            Border bdr = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : _noFocusBorder;
            _label.setBorder(bdr);
            return _label;
        }
    }
}
