/*
 * Provides the common frame for editors whose value is shown as table rows: a JTable built by the
 * subclass, a vertical toolbar with add and delete buttons, and an optional second card holding
 * only another add button for when the table is empty. Subclasses own the data and supply
 * initTable, getColumnNames, addElement, getElementAt and removeElements. The inner
 * TabularEditorWidgetControl turns button clicks into those calls, then calls tryValueChanged and
 * refreshes the model. A model listener switches cards whenever the data changes, and a selection
 * listener keeps the delete button in step with the selection.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.util.MasterCloner;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A version of an EditorWidget that has a side table that shows
 * sub-properties.
 */
public abstract class TabularEditorWidget extends EditorWidget {

    /**
     * Creates a new TabularEditorWidget.
     * 
     * @param nameOfNewElementInstance
     *            a name that describes the things that are entered in the
     *            editor. e.g. - "value" for an editor of a list of values,
     *            "colored range" for a color map, etc.
     */
    public TabularEditorWidget(String nameOfNewElementInstance) {
        // Buttons and table are built first because the TablePanel constructor puts _addBtn,
        // _deleteBtn and _table into its toolbar and scroll pane.
        buildMainButtons(nameOfNewElementInstance);
        buildTable();
        _tablePanel = new TablePanel();
        // The empty-state card exists only if addComponentsToToolBar placed _addBtn in the
        // toolbar; otherwise a plain BorderLayout is used and _addBtn2 stays null.
        boolean useCardLayout = _tablePanel.toolBarIncludesAddBtn();
        if (useCardLayout) {
            buildAddBtn2(nameOfNewElementInstance);
            setLayout(new CardLayout());
            add(_tablePanel, TABLE_PANEL_CARD);
            _addButtonPanel = new AddButtonPanel(); 
            add(_addButtonPanel, ADD_BUTTON_PANEL_CARD);
            // Shows the right card for the initial row count, which is the add-button card when
            // the table starts empty.
            switchCards();
        }
        else {
            setLayout(new BorderLayout());
            add(_tablePanel);
        }
        // Listeners are attached only after every button exists, including the optional _addBtn2.
        initTabularEditorWidgetControl();
        updateEnablednessOfToolBarButtons();
    }
    
    
    /**
     * CardLayout sizes to its largest card, so the height is taken from whichever card is visible
     * while the width still comes from the normal layout.
     */
    public Dimension getPreferredSize() {
        if (_tablePanel.isVisible()) {
            int width = super.getPreferredSize().width;
            int height = _tablePanel.getPreferredSize().height;
            return new Dimension(width, height);
        }
        else if (_addButtonPanel != null && _addButtonPanel.isVisible()) {
            int width = super.getPreferredSize().width;
            int height = _addButtonPanel.getPreferredSize().height;
            return new Dimension(width, height);
        }
        else {
            return super.getPreferredSize();
        }
    }
    
    
    /**
     * Minimum and maximum both equal the preferred size, so surrounding layouts keep the widget at
     * the height of its visible card.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
    
    

    /**
     * Add a new element to the internal value.
     */
    public abstract void addElement();

    /**
     * Gets an element of the internal value.
     * 
     * @param element
     *            the index of the element
     * @return the element, or null if element index doesn't exist.
     */
    public abstract Object getElementAt(int element);

    /**
     * Removes the given elements from the internal value.
     */
    public abstract void removeElements(List<? extends Object> elements);

    /**
     * With "value" as the text, the tooltips read "Add value" and "Delete selected value(s)".
     */
    private void buildMainButtons(String addingItemText) {
        _addBtn = new JButton(SchedulingGuiUtil.ADD_ICON);
        _deleteBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
        _addBtn.setToolTipText("Add " + addingItemText);
        _deleteBtn.setToolTipText("Delete selected " + addingItemText + "(s)");
    }

    /**
     * Runs from the constructor before any subclass field initializer, so initTable must not
     * depend on subclass fields having their declared values.
     */
    protected void buildTable() {
        _table = initTable();
        // so we can switch to the right card when the table's data changes.
        _table.getModel().addTableModelListener(new MyTableModelListener());
        // Asks JTable to end a cell edit when focus leaves the table, so typed text is stored
        // instead of being left in the editor.
        _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // A table without a header is allowed; only an existing header has column reordering
        // turned off.
        if (_table.getTableHeader() != null) {
            _table.getTableHeader().setReorderingAllowed(false);
        }
    }


    private void buildAddBtn2(String addingItemText) {
        _addBtn2 = new JButton(SchedulingGuiUtil.ADD_ICON);
        _addBtn2.setToolTipText("Add " + addingItemText);
    }
    
    
    private void initTabularEditorWidgetControl() {
        // One control object serves both button kinds and the table selection.
        TabularEditorWidgetControl tbc = new TabularEditorWidgetControl();
        _addBtn.addActionListener(tbc);
        _deleteBtn.addActionListener(tbc);
        _table.getSelectionModel().addListSelectionListener(tbc);
        if (_addBtn2 != null) {
            _addBtn2.addActionListener(tbc);
        }
    }

    /**
     * Returns the names of the columns to display.
     */
    protected abstract List<String> getColumnNames();

    /**
     * Initialize the JTable that will actually be displayed.
     */
    protected abstract JTable initTable();

    @Override
    public JComponent getFirstComponentToFocus() {
        return _table;
    }

    @Override
    public void setEditable(boolean editable) {
        _isEditable = editable;
        updateEnablednessOfToolBarButtons();
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public void tryValueChanged() {
        // Commits a cell edit still in progress, so the value read by the superclass includes the
        // text the user just typed.
        if (_table.getCellEditor() != null) {
            _table.getCellEditor().stopCellEditing();
        }
        super.tryValueChanged();
    }

    @Override
    protected void setOldValue(Object value)  {
        // Every old value given by a subclass passes through MasterCloner.clone before it reaches
        // EditorWidget.
        super.setOldValue(MasterCloner.clone(value));
    }

    /**
     * Subclasses may override this to change the toolbar; leaving out _addBtn also turns off the
     * empty-state card.
     */
    protected void addComponentsToToolBar(JToolBar toolBar) {
        toolBar.add(_addBtn);
        toolBar.add(_deleteBtn);
    }

    protected void updateEnablednessOfToolBarButtons() {
        _addBtn.setEnabled(_isEditable);
        if (_addBtn2 != null) {
            _addBtn2.setEnabled(_isEditable);
        }
        // Delete needs both editability and at least one selected row; add depends only on
        // editability.
        boolean enable = _isEditable && _table.getSelectedRows().length > 0;
        _deleteBtn.setEnabled(enable);
    }

    private void switchCards() {
        // Zero rows selects the add-button card, and one or more rows selects the table card.
        String card = _table.getRowCount() > 0 ? TABLE_PANEL_CARD
                : ADD_BUTTON_PANEL_CARD;
        // The check skips card switching in BorderLayout mode and for events fired before the
        // CardLayout is installed.
        if (getLayout() instanceof CardLayout) {
            ((CardLayout) getLayout()).show(this, card);
        }
        DynamicSlotEditor slotEditor = (DynamicSlotEditor) SwingUtilities.getAncestorOfClass(DynamicSlotEditor.class,
                                                                                             this);
        if (slotEditor != null) {
            // The widget's height changes with the card, so an enclosing DynamicSlotEditor, if
            // any, is asked to recompute its slot proportions.
            slotEditor.resetSlotProportions();
        }
    }

    private class MyTableModelListener implements TableModelListener {
        @Override
        public void tableChanged(TableModelEvent e) {
            switchCards();
        }
    }
    
    private class AddButtonPanel extends JPanel {
        private AddButtonPanel() {
            // GridBagLayout with default constraints centres the single toolbar inside the panel.
            super(new GridBagLayout());
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.add(_addBtn2);
            add(toolBar);
        }
        
        private static final long serialVersionUID = 1L;
    }
        
    private class TabularEditorWidgetControl implements ActionListener, ListSelectionListener 
    {   
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton btn = (JButton) e.getSource();
            // Any button other than the two add buttons is treated as delete.
            if (btn == _addBtn || btn == _addBtn2) {
                addElement();
            } else {
                // Selected elements are collected before anything is removed, because removing by
                // index would shift the rows that follow.
                List<Object> selRequests = new ArrayList<>();
                for (int row : _table.getSelectedRows()) {
                    selRequests.add(getElementAt(row));
                }
                removeElements(selRequests);
            }
            // Reports the change and then refreshes the model; the refresh reaches
            // MyTableModelListener, which switches cards if the table became empty or non-empty.
            tryValueChanged();
            if (_table.getModel() instanceof AbstractTableModel) {
                ((AbstractTableModel) _table.getModel()).fireTableDataChanged();
            }
        }
        
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Skips the intermediate events fired while a selection is still being dragged.
            if (e.getValueIsAdjusting())
                return;
            updateEnablednessOfToolBarButtons();
        }
    }

    public abstract class TabularWidgetTableModel extends
            AbstractTableModel {

        private static final long serialVersionUID = 7524374775119807462L;

        protected TabularWidgetTableModel() {
        }

        /**
         * @see javax.swing.table.AbstractTableModel#getColumnCount()
         */
        @Override
        public int getColumnCount() {
            // Recomputed from getColumnNames on every call, so the column count follows that list.
            return getColumnNames().size();
        }

        /**
         * @see javax.swing.table.AbstractTableModel#getRowCount()
         */
        @Override
        public abstract int getRowCount();

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public abstract Object getValueAt(int rowIndex, int columnIndex);

        @Override
        public String getColumnName(int column) {
            return getColumnNames().get(column);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // All cells are editable exactly when the widget is editable.
            return _isEditable;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Raised around the edit and its notification; a ParseException is printed and
            // swallowed, and the flag is lowered after the try in that case too.
            _settingValue = true;
            try {
                doSetValueAt(aValue, rowIndex, columnIndex);
                // Calls EditorWidget's version directly, skipping this class's override that stops
                // cell editing, because this runs while the table is itself storing the edit.
                TabularEditorWidget.super.tryValueChanged();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            _settingValue = false;
        }

        protected abstract void doSetValueAt(Object aValue, int rowIndex,
                int columnIndex) throws ParseException;

    }

    private static final long serialVersionUID = 1L;
    
    private class TablePanel extends JPanel {
        
        private TablePanel() {
            super(new BorderLayout());
            // _toolBar's initializer has already run at this point, since field initializers of
            // TablePanel run before its constructor body.
            _toolBar.setFloatable(false);
            addComponentsToToolBar(_toolBar);
            add(_toolBar, BorderLayout.EAST);
            JScrollPane scrollPane = new JScrollPane(_table);
            int width = scrollPane.getPreferredSize().width;
            // Room for three rows plus the header and 10 pixels: a row height of 16 and a 20-pixel
            // header give 48 + 20 + 10 = 78.
            int height = 3 * _table.getRowHeight();
            if (_table.getTableHeader() != null) {
                height += _table.getTableHeader().getPreferredSize().height;
            }
            height += 10;
            scrollPane.setPreferredSize(new Dimension(width, height));
            add(scrollPane) ; 
        }
        
        /**
         * Answers whether addComponentsToToolBar put _addBtn into the toolbar, which decides the
         * layout chosen by the outer constructor.
         */
        private boolean toolBarIncludesAddBtn() {
            for (int i=0; i<_toolBar.getComponentCount() ; i++) {
                if (_toolBar.getComponent(i) == _addBtn) {
                    return true;
                }
            }
            return false;
        }
        
        private final JToolBar _toolBar = new JToolBar(JToolBar.VERTICAL);
        
        private static final long serialVersionUID = 1L;
    }
    
    private final TablePanel _tablePanel; 
    protected JTable _table;
    private JButton _addBtn, _deleteBtn;
    private AddButtonPanel _addButtonPanel;
    private JButton _addBtn2;
    /**
     * Starts true, so new widgets accept edits until setEditable(false) is called.
     */
    protected boolean _isEditable = true;
    protected boolean _settingValue = false;
    private static final String TABLE_PANEL_CARD= "TABLE_PANEL_CARD";
    private static final String ADD_BUTTON_PANEL_CARD = "ADD_BUTTON_PANEL_CARD";
}
