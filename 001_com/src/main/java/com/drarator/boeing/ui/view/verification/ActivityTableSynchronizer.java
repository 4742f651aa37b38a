/*
 * Keeps an ActivityOverviewTable and an ActivityComparisonTable in step through three listeners.
 * Changing a row's data selection selects the same property map in the comparison table. Selecting
 * an overview row loads that row's data options into the comparison table. Selecting a comparison
 * column writes its property map back as the row's data selection. One _isAdjusting flag is set
 * around every change made by code, so the listener event that change triggers does not echo back
 * into the other table.
 */
package com.drarator.boeing.ui.view.verification;

import com.drarator.aurora.model.GenericPropertyMap;
import com.drarator.aurora.ui.view.table.RowHeaderEnhancer;
import com.drarator.boeing.ui.view.verification.ActivityComparisonTable.ActivityComparisonTableModel;
import com.drarator.boeing.ui.view.verification.ActivityOverviewTable.ActivityOverviewTableModel;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ActivityTableSynchronizer {

  private final ActivityOverviewTable _overviewTable;
  private final ActivityComparisonTable _compTable;
  private final JScrollPane _compTableScrollPane;
  private boolean _isAdjusting;

  public ActivityTableSynchronizer( ActivityOverviewTable reportTable, ActivityComparisonTable compTable, JScrollPane compTableScrollPane ) {
    _overviewTable = reportTable;
    _compTable = compTable;
    _compTableScrollPane = compTableScrollPane;
    _isAdjusting = false;
    // Acts only on DATA_COL cell events. Target-column edits fire whole-row events with column
    // ALL_COLUMNS and are ignored here.
    _overviewTable.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged( TableModelEvent e ) {
        if ( _isAdjusting ) return;
        int row = e.getFirstRow();
        int column = e.getColumn();
        if ( column != ActivityOverviewTable.DATA_COL ) return;
        ActivityOverviewTableModel model = (ActivityOverviewTableModel)e.getSource();
        
        GenericPropertyMap selectedPropMap = (GenericPropertyMap)model.getValueAt(row, column);
        
        // With the flag set, a column selection change caused by setting the comparison element
        // cannot write the same map back into the overview model.
        _isAdjusting = true;
        setComparisonTableElement(selectedPropMap);
        _isAdjusting = false;
      }
    });
    
    // Listen for row selection changes
    _overviewTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent event) {
        if ( event.getValueIsAdjusting() || _isAdjusting )return;
        // With no selection the lead index can be -1; such events are ignored.
        int selectedIndex = _overviewTable.getSelectionModel().getLeadSelectionIndex();  
        if ( selectedIndex < 0 ) return;
        ActivityOverviewTableModel overviewTableModel = (ActivityOverviewTableModel)_overviewTable.getModel(); 
        
        // The cast is needed because getOptionsForCell returns Set<?>. For an existing row,
        // DATA_COL yields the row's HashSet, so the comparison columns follow hash order, not
        // insertion order.
        Set<GenericPropertyMap> dataOptionSet = (Set<GenericPropertyMap>)overviewTableModel.getOptionsForCell(selectedIndex, ActivityOverviewTable.DATA_COL);
  
        _isAdjusting = true;
        // A row with no data options clears the comparison table by passing null.
        if ( ! dataOptionSet.isEmpty() ) {
          ArrayList<GenericPropertyMap> propMapList = new ArrayList<GenericPropertyMap>();
          // The options are copied into a new list, so the comparison model does not keep the
          // row's own set.
          propMapList.addAll(dataOptionSet);
          ((ActivityComparisonTableModel)_compTable.getModel()).setProperties(propMapList);
          GenericPropertyMap pMap = (GenericPropertyMap)overviewTableModel.getValueAt(selectedIndex, ActivityOverviewTable.DATA_COL);
          setComparisonTableElement(pMap);
        } else {
          ((ActivityComparisonTableModel)_compTable.getModel()).setProperties(null);
        }
        _isAdjusting = false;
      }
    });

    // Listen for column selection changes
    _compTable.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent event) {
        if ( event.getValueIsAdjusting() || _isAdjusting )return;
        GenericPropertyMap selectedPropertyMap = _compTable.getSelectedPropertyMap();
        // Gets the first overview row whose data options contain the map, or -1 if none does.
        int row = _overviewTable.getRowContainingProperties(selectedPropertyMap);
        if ( row > -1 ) {
          _isAdjusting = true;
          // This setValueAt fires a DATA_COL cell event, which the model listener above skips
          // because the flag is set.
          _overviewTable.getModel().setValueAt(selectedPropertyMap, row, ActivityOverviewTable.DATA_COL);
          _isAdjusting = false;
        } else {
          System.out.println("Couldn't find a corresponding PropertyMap in the Activity Overview table!");
        }
      }
    });
    
  }

  /**
   * RowHeaderEnhancer is applied again after every selection change, using the comparison table's
   * row header list and its scroll pane.
   */
  private void setComparisonTableElement( GenericPropertyMap pMap ) {
    _compTable.setSelectedPropertyMap(pMap);
    JList rowHeaderList = _compTable.getRowHeader();
    RowHeaderEnhancer.enhanceTable(_compTable, rowHeaderList, _compTableScrollPane);
  }

}
