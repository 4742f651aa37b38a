package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.dynamicslots.TabularEditorWidget;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A tabular editor widget listing resources with their preference rank.
 * 
 * Note: Unsupported functionality:
 * 1. Adding elements -- the "add row" functionality is NOT supported.
 * 2. Deleting elements -- the "delete row" functionality is NOT supported.
 * 
 * QUIRKS:
 * 1. Context required is the ElContext of the element.
 * 2. Number ordering error checking is not done here.
 *
 */
public class IdIntegerListWidget extends TabularEditorWidget { 
    private GuiModelElementWrapper _element = null; 

    /**
     * Each pair is (rank, resource id); the list backs the table model directly, so row index
     * equals list index.
     */
    private List<Pair<Integer, Identifier>> _orderInfo; // int is order 'rank'
    private JToggleButton _toggleBtn; 

    public IdIntegerListWidget() { super("ordering info"); }

    // EFFECTS: returns list of column names
    @Override protected List<String> getColumnNames() {
        String[] columnNames = new String[] {"Rank", "Resource"};
        return Arrays.asList(columnNames);
    }

    // EFFECTS: inits table. Does NOT do anything else.
    @Override protected JTable initTable() {
        // The list is created here rather than at declaration because the superclass calls
        // initTable, and the table model reads this list for its row count.
        _orderInfo = new ArrayList<Pair<Integer, Identifier>>();
        JTable table = new JTable(new MyTableModel());

        return table;
    }

    // EFFECTS: returns tabular widget value
    @Override public Object getValue() throws Exception {
        // A shallow copy of the list is returned; rank edits replace a row's pair, so pairs
        // already handed out do not change.
        return new ArrayList<Pair<Integer, Identifier>>(_orderInfo);
    }
    
    // EFFECTS: opposite of getValue -- sets value, if appropriate
    @Override public void setValue(Object value) {
        // A null value leaves the table empty, which also leaves the toggle button unselected.
        _orderInfo.clear();
        if(value != null) {
            @SuppressWarnings("unchecked")
            Collection<Pair<Integer, Identifier>> tmp = (Collection<Pair<Integer, Identifier>>) value;
            _orderInfo.addAll(tmp);
        }
        setOldValue(new ArrayList<Pair<Integer, Identifier>>(_orderInfo));
        ((MyTableModel) _table.getModel()).fireTableDataChanged();
        // The toggle reflects whether any rankings exist, so a non-empty value shows the delete
        // icon and the next click asks to remove them.
        _toggleBtn.setSelected(_orderInfo.size() > 0);
    }
    
    // EFFECTS: obtains current tabular value at row at index @param row
    @Override public Object getElementAt(int row) { return _orderInfo.get(row); }

    /** Below methods are unsupported as described in class JavaDoc */
    @Override public void addElement() { }
    /**
     * This is deliberately empty, and so is addElement: rows come only from the toggle button's
     * add-all action.
     */
    @Override public void removeElements(List<? extends Object> elements) { }
    
    /* ui elements */
    // EFFECTS: add components to toolbar
    @Override protected void addComponentsToToolBar(JToolBar toolBar) {
        _toggleBtn = new JToggleButton();
        _toggleBtn.setIcon(BoeingGuiUtil.CREATE_DATA_ICON);
        _toggleBtn.setSelectedIcon(BoeingGuiUtil.DELETE_DATA_ICON);
        _toggleBtn.addActionListener(new MyToolBarControl());
        
        toolBar.add(_toggleBtn);
    }
    
    // EFFECTS: updates the enabled-ness of toolbar buttons based on whether _isEditable is true
    @Override protected void updateEnablednessOfToolBarButtons() {
        _toggleBtn.setEnabled(_isEditable);
    }

    /* context setting */
    // EFFECTS: sets context
    @Override public void setContext(Object context) {
        // A context that is not an ElContext leaves the previous _element in place instead of
        // clearing it.
        if(context instanceof ElContext) {
            _element = ((ElContext) context).getElement();
        }
    }
    
    /* helper classes */
    // Extends the TabularWidgetTableModel to update shown data based on _orderInfo
    private class MyTableModel extends TabularWidgetTableModel {
        @Override public int getRowCount() { return _orderInfo.size(); }

        @Override public Object getValueAt(int rowIndex, int columnIndex) { 
            Pair<Integer, Identifier> orderInfo = _orderInfo.get(rowIndex);
            switch(columnIndex) {
                case 0: // rank
                    return orderInfo.getFirst();
                
                case 1: // resource name
                    GuiModelElementWrapper representedEl = GuiFacade.getGuiDataModel().getElement(orderInfo.getSecond());
                    // An identifier with no matching element in the data model shows as "missing"
                    // rather than failing the row render.
                    return (representedEl == null) ? "missing" : representedEl.getPropertyValue("name");
                    
                default:
                    return null;
            }
        }
        
        @Override protected void doSetValueAt(Object aValue, int rowIndex, int columnIndex) throws ParseException {
            Pair<Integer, Identifier> orderInfo = _orderInfo.get(rowIndex);
            // Edited cell values are expected as strings; a non-string value throws
            // ClassCastException here.
            String text = (String) aValue;
            
            switch(columnIndex) {
                case 0: // rank
                    // Non-integer text is silently ignored and the rank keeps its old value; ranks
                    // are not checked for duplicates or gaps.
                    if(AuroraUtil.isInteger(text)) {
                        _orderInfo.set(rowIndex, new Pair<Integer, Identifier>(Integer.parseInt(text), orderInfo.getSecond()));
                    }
                    break;

                default:
            }
        }
    }
    
    // ActionListener for the toolbar
    private class MyToolBarControl implements ActionListener { 
        @Override public void actionPerformed(ActionEvent event) {
            JToggleButton toggleBtn = (JToggleButton) event.getSource();
            if(toggleBtn.isSelected()) {
                // Selecting the toggle replaces any existing rankings with a fresh 1..n ranking.
                addAllResources();
            }
            else {
                maybeRemoveAllResources();
            }
        } 
        
        /**
         * MODIFIES: this
         * REQUIRES: _element is ResourceSetWrapper
         * EFFECTS: updates _orderInfo to contain mapping between orders 1->size and all available resources
         */
        private void addAllResources() {
            // If the element is not a ResourceSetWrapper nothing happens, yet the button stays
            // selected with an empty table.
            if(_element instanceof ResourceSetWrapper) {
                _orderInfo.clear();
                
                ResourceSetWrapper resourceSet = (ResourceSetWrapper) _element;
                Identifier[] resourceIdArray = resourceSet.getResources();
                for(int i = 0; i < resourceIdArray.length; i++) {
                    // Ranks start at 1 and follow the array order, so three resources get ranks 1,
                    // 2 and 3.
                    int rank = i + 1;
                    Identifier resourceId = resourceIdArray[i];
                    _orderInfo.add(new Pair<Integer, Identifier>(rank, resourceId));
                }
                
                ((MyTableModel) _table.getModel()).fireTableDataChanged();
                tryValueChanged();
            }
        }
        
        /**
         * MODIFIES: this
         * EFFECTS: asks for confirmation. If user pushes 'yes', then all resource info is removed
         * from the table. Otherwise, the toggle button is reverted to its selected state.
         */
        private void maybeRemoveAllResources() {
            Window owner = SwingUtilities.getWindowAncestor(_toggleBtn);
            final int result = JOptionPane.showConfirmDialog(owner, "Delete preference rankings?", "Confirm Deletion", JOptionPane.YES_NO_OPTION);
            // Zero is JOptionPane.YES_OPTION; closing the dialog or answering no keeps the
            // rankings.
            if(result == 0) {
                _orderInfo.clear();
                ((MyTableModel) _table.getModel()).fireTableDataChanged();
                tryValueChanged();
            }
            else {
                // Reselection is deferred so it runs after the toggle's own click handling has
                // finished on the event thread.
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    _toggleBtn.setSelected(true);
                } });
            }
        }
    } 
}
