/*
 * Shows a Swing table with one row per IP number, built from an ActivityCSHistory, where the user
 * picks a target control station and a data source for each row. The inner model builds its rows
 * once, at construction, from the CMAD origin's history. It keeps an IP-to-row map next to the row
 * list, and the outer table's accessors pass their calls through to it. A shared combo-box editor
 * fills its choices from the model's per-cell option sets. A renderer tints the cells of any row
 * whose target station matches no flow's control station in the GUI data model. Results leave the
 * table as ActivityResultData objects built from the current selections.
 */
package com.drarator.boeing.ui.view.verification;

import com.google.common.base.Objects;
import com.drarator.aurora.model.GenericPropertyMap;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN;
import com.drarator.boeing.model.elements.ActivityHistoryData;
import com.drarator.boeing.model.elements.ExtendedActivityHistoryData;
import com.drarator.boeing.ui.logic.element.BoeingFlowWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ActivityOverviewTable extends JTable {
  
  private static final long serialVersionUID = -261985937962829247L;
  
  /**
   * Column indices shared by the model's switch statements, the editor setup and
   * ActivityTableSynchronizer, which reacts only to cell updates in DATA_COL.
   */
  public final static int IP_COL = 0;
  public final static int CHANGE_SOURCE_COL = 1;
  public final static int SOURCE_CS_COL = 2;
  public final static int SECOND_SOURCE_CS_COL = 3;
  public final static int TARGET_CS_COL = 4;
  public final static int DATA_COL = 5;
  public final static int DESCRIPTION_COL = 6;
  
  public ActivityOverviewTable(ActivityCSHistory activityHistory){
    
    // The model must be set first: the table builds its columns from the model, so the column at
    // TARGET_CS_COL only exists once this has run.
    setModel(new ActivityOverviewTableModel(activityHistory));
    setRowSelectionAllowed(true);
    setColumnSelectionAllowed(true);
    // Several adjacent rows may be selected, but the synchronizer reads only the lead index, so
    // one row drives the comparison table.
    setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    
    // Set the editor for the target location column
    getColumnModel().getColumn(TARGET_CS_COL).setCellEditor(new SetCellEditor());
    
    // Registered for Object.class. The model does not override getColumnClass, so
    // AbstractTableModel reports Object for every column and this renderer paints them all.
    setDefaultRenderer(Object.class, new HighlightInvalidCellRenderer());
  }
  
  /**
   * Returns null when no row has this IP.
   */
  public ActivityResultData getActivityResultData(String ip){
    ActivityOverviewTableModel tableModel = (ActivityOverviewTableModel)getModel();
    return tableModel.getActivityResultData(ip);
  }
  
  public List<ActivityResultData> getActivityResultDataList(){
    ActivityOverviewTableModel tableModel = (ActivityOverviewTableModel)getModel();
    return tableModel.getActivityResultDataList();
  }
  
  public List<ActivityResultData> getActivityResultDataListFor(ORIGIN origin){
    ActivityOverviewTableModel tableModel = (ActivityOverviewTableModel)getModel();
    return tableModel.getActivityResultDataListFor(origin);
  }

  /**
   * Returns -1 when no row's data options contain pMap.
   */
  public int getRowContainingProperties(GenericPropertyMap pMap){
    return ((ActivityOverviewTableModel)getModel()).getRowContainingProperties(pMap);
  }
  /**
   * Populates the Target CS column with a set of given Control Stations,
   * starting at a given row, and going downwards.
   * 
   * @param csList The list of Control Stations to be input
   * @param startRowIndex The starting index for the list
   */
  public void setTargetCsBatch(List<Integer> csList, int startRowIndex){
    // Each value goes through the model's setValueAt, so rows past the end are skipped silently
    // and each Integer is stored as its string. For example, csList [12, 15] with startRowIndex 3
    // sets rows 3 and 4 to "12" and "15".
    TableModel tableModel = getModel();
    for ( int i = 0; i < csList.size(); i++ ){
      tableModel.setValueAt(csList.get(i), startRowIndex + i, TARGET_CS_COL);
    }
  }
  
  /**
   * An empty table counts as valid. The cost is rows times flows, since each row scans every flow.
   */
  public boolean areAllControlStationsValid(){
    List<ActivityResultData> results = getActivityResultDataList();
    for ( ActivityResultData result : results ) {
      if ( ! isControlStationValid(result)){
        return false;
      }
    }
    return true;
  }
  
  public boolean isControlStationValid(int row){
    // The result list is rebuilt on every call, and the renderer calls this for every painted
    // cell, so each paint costs a full pass over the rows.
    ActivityResultData data = getActivityResultDataList().get(row);
    return isControlStationValid(data);
  }
  
  /**
   * A row is valid when any flow's control station equals its selected CS. Objects.equal is
   * null-safe, so a null selection is valid only if some flow also has a null station. Every flow
   * is cast to BoeingFlowWrapper.
   */
  public boolean isControlStationValid(ActivityResultData data){
    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    List<Identifier> flowIds = dataModel.getFlowInstanceList();
    for ( Identifier flowId : flowIds ) {
      BoeingFlowWrapper flow = (BoeingFlowWrapper)dataModel.getFlow(flowId);
      if ( Objects.equal(flow.getControlStation(), data.getSelectedCs())){
        return true;
      }
    }
    return false;
  }
  
  public class ActivityOverviewTableModel extends AbstractTableModel {

    /**
     * _ipToRowMap holds each IP's index in _tableRowList. Both are filled together only in
     * initDataStructures; rows are never added or removed afterwards, so the indices stay correct.
     */
    private final ActivityCSHistory _activityHistory;
    private ArrayList<ActivityRowElement> _tableRowList;
    private HashMap<String, Integer> _ipToRowMap;
    private static final long serialVersionUID = -6141575209031992536L;
    
    public ActivityOverviewTableModel(ActivityCSHistory activityHistory){
      _activityHistory = activityHistory;
      initDataStructures();
    }
    
    private void initDataStructures(){
      _ipToRowMap = new HashMap<String, Integer>();
      _tableRowList = new ArrayList<ActivityRowElement>();
      initKnownJobMap();
      ActivityRowElement rowElement;
      int curRow = 0;
      
      // Rows come only from the CMAD origin's history; without it the table has no rows.
      if ( _activityHistory.hasActivityHistory(ORIGIN.CMAD) ) {
      // Add the history of activities to the table model
        System.out.println("Adding CMAD data to job movement report");
        ActivityHistoryData data = null;
        rowElement = null;
        for ( String ip : _activityHistory.getIpSet(ORIGIN.CMAD) ){
          data = _activityHistory.getActivityHistory(ip, ORIGIN.CMAD);
          // If an IP already has a row, that row is reused and its change source becomes
          // VELO_CMAD, instead of adding a second row.
          Integer existingRowIndex = _ipToRowMap.get(ip);
          if ( existingRowIndex != null ) {
            rowElement = _tableRowList.get(existingRowIndex);
            rowElement.changeSource = ORIGIN.VELO_CMAD;
          } else {
            rowElement = new ActivityRowElement( ip, ORIGIN.CMAD, data.getInitialCS(), data.getPotentialCS(), data.isUserVerified() );
            // curRow always equals the list size here, so this appends, and the map stores the
            // same index.
            _tableRowList.add(curRow, rowElement);
            _ipToRowMap.put(ip,  curRow);
            curRow++;
          }
          // targetCsOptions is a LinkedHashSet, so the potential CS is listed before the initial
          // one and equal values appear once. For example, potential "7" and initial "3" give the
          // combo choices 7, then 3.
          rowElement.targetCsOptions.add(data.getPotentialCS());
          rowElement.targetCsOptions.add(data.getInitialCS());
          // The history entry is cast to ExtendedActivityHistoryData. Null data values are
          // skipped, so the data column becomes editable only when at least one value is present.
          if ( ((ExtendedActivityHistoryData)data).getPotentialData() != null ) {
            rowElement.dataOptions.add(((ExtendedActivityHistoryData)data).getPotentialData());
          }
          if ( ((ExtendedActivityHistoryData)data).getCurrentData() != null ){
            rowElement.dataOptions.add(((ExtendedActivityHistoryData)data).getCurrentData());
          }
        }
      }
      
      // Set the default Target Control Station of the table to the potential Control Station
      for ( ActivityRowElement rowEl : _tableRowList ) {
        // Nothing earlier in construction sets targetCsSelection, so each row starts at its
        // potential CS, which may itself be null.
        if ( rowEl.targetCsSelection == null ){
          rowEl.targetCsSelection = rowEl.potentialCs;
        }
      }
    }
    
    /* Collects all known jobs from the GUI data model, keyed by their IP number */
    private Map<String, Identifier> initKnownJobMap(){
      // Maps the "IP Number" property to the activity id. Activities that are missing or have no
      // IP are skipped, and a later activity with the same IP overwrites an earlier one.
      Map<String, Identifier> knownJobs = new HashMap<String,Identifier>();
      SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
      
      Identifier jobId;
      GuiModelElementWrapper jobEl;
      String ipNumber;
      
      List<Identifier> jobs = dataModel.getAllActivityIds(true);
      for ( Identifier id : jobs ) {
        jobId = id;
        jobEl = dataModel.getActivity(jobId);
        if ( jobEl == null ) {
          continue;
        }
        ipNumber = (String)jobEl.getPropertyValue("IP Number");
        if ( ipNumber == null ) {
          continue;
        }
        knownJobs.put(ipNumber, jobId);
      }
      return knownJobs;
    }

    /* Whether the table model contains row for a given IP number */
    public boolean containsIp( String ip ) {
      return _ipToRowMap.containsKey(ip);
    }
    
    public List<GenericPropertyMap> getDataOptions(String ip) {
      return null;
    }
    
    public ActivityResultData getActivityResultData(String ip){
      if ( containsIp(ip)){
        // The map gives the row index directly, with no scan of the row list.
        ActivityRowElement rowElement = _tableRowList.get(_ipToRowMap.get(ip));
        return new ActivityResultData(ip, rowElement.targetCsSelection, rowElement.dataSelection, rowElement.changeSource);
      } else {
        return null;
      }
    }
    /** 
     * Returns the result data for every row of the table.
     */
    public List<ActivityResultData> getActivityResultDataList() {
      // Each call builds new ActivityResultData objects from the current selections, in row order,
      // with discardedCs left null. The returned list therefore reflects the table at the time of
      // the call.
      ArrayList<ActivityResultData> resultMap = new ArrayList<ActivityResultData>();
      
      for ( ActivityRowElement rowElement : _tableRowList ) {
        resultMap.add(new ActivityResultData( rowElement.ip, rowElement.targetCsSelection, rowElement.dataSelection, rowElement.changeSource ));
      }
      return resultMap;
    }
    /**
     * Returns the result data of all rows whose change source is the given origin.
     */
    public List<ActivityResultData> getActivityResultDataListFor(ORIGIN origin){
      ArrayList<ActivityResultData> resultMap = new ArrayList<ActivityResultData>();
      
      for ( ActivityRowElement rowElement : _tableRowList ) {
        // Rows whose IP was seen twice now carry VELO_CMAD, so filtering for CMAD leaves them out.
        if ( rowElement.changeSource.equals(origin)){
          resultMap.add(new ActivityResultData( rowElement.ip, rowElement.targetCsSelection, rowElement.dataSelection, origin ));
        }
      }
      return resultMap;

    }
    
    public int getRowContainingProperties(GenericPropertyMap pMap){
      for ( int row = 0; row < _tableRowList.size(); row++ ) {
        ActivityRowElement rowElement = _tableRowList.get(row);
        // Matching uses the set's contains, so GenericPropertyMap's equals and hashCode decide;
        // the first matching row wins.
        if ( rowElement.dataOptions.size() > 0 && rowElement.dataOptions.contains(pMap) ) {
          return row;
        }
      }
      return -1;
    }

    
    @Override
    public String getColumnName( int col ) {
      switch ( col ) {
        case IP_COL: return "IP Number";
        case CHANGE_SOURCE_COL: return "Change Source";
        case SOURCE_CS_COL: return "Aurora Location";
        case SECOND_SOURCE_CS_COL: return "Incoming Location";
        case TARGET_CS_COL: return "Target Location";
        case DATA_COL: return "Final Data Source";
        case DESCRIPTION_COL: return "Description";
      }
      return "";
    }
    
    @Override
    public boolean isCellEditable( int row, int col ) {
      ActivityRowElement rowElement = _tableRowList.get(row);
      // The target column is editable when the row is revertable, which the five-argument
      // constructor always sets to true. The data column is editable only if the row has at least
      // one data option.
      if ( col == TARGET_CS_COL ){
        return rowElement.revertable;
      } else if ( col == DATA_COL ) {
        return ! rowElement.dataOptions.isEmpty();
      }
      return false;
    }
 
    @Override
    public int getColumnCount() {
      return 5;
    }
     
    @Override
    public int getRowCount() {
      return _tableRowList.size();
    }
     
    @Override
    public Object getValueAt( int row, int col ) {
      // ArrayList.get throws for an out-of-range row, so this null check only covers null
      // elements.
      ActivityRowElement rowElement = _tableRowList.get(row);
      if ( rowElement == null ) return null;
      
      switch ( col ) {
        case IP_COL: return rowElement.ip;
        case CHANGE_SOURCE_COL: return rowElement.changeSource;
        case SOURCE_CS_COL: return rowElement.sourceCs;
        case SECOND_SOURCE_CS_COL: return rowElement.potentialCs;
        case TARGET_CS_COL: return rowElement.targetCsSelection;
        case DATA_COL: return rowElement.dataSelection;
        case DESCRIPTION_COL: return rowElement.description;
      }
      return "ERROR: invalid column";
    }
    

    @Override
    public void setValueAt( Object value, int rowIndex, int columnIndex ) {
      // Out-of-range rows are ignored without an error; setTargetCsBatch relies on this.
      if (( rowIndex < 0 ) || ( rowIndex >= _tableRowList.size())) return;

      ActivityRowElement rowElement = _tableRowList.get(rowIndex);
      if ( rowElement == null ) {
        // row doesn't exist for some reason.
        System.err.println(new StringBuilder("ActivityMoveReportDialog: invalid row ")
          .append(rowIndex)
          .append(" in setValueAt.").toString());
        return;
      }
      
      if ( columnIndex == TARGET_CS_COL ) {
        assert ( value instanceof Integer );
        // The value is stored as its toString, so an Integer from setTargetCsBatch and a String
        // from the editable combo both become strings; null clears the selection.
        rowElement.targetCsSelection = ( value == null ) ? null : value.toString();
        // A whole-row update is fired because the renderer's colour for every cell depends on the
        // target CS. Its column is ALL_COLUMNS, so the synchronizer's DATA_COL check ignores it.
        fireTableRowsUpdated(rowIndex, rowIndex);
      } else if( columnIndex == DATA_COL ) {
        assert ( value instanceof GenericPropertyMap );
        rowElement.dataSelection = (GenericPropertyMap)value;
        // A single-cell update keeps DATA_COL as the event's column, which is the event the
        // synchronizer acts on.
        fireTableCellUpdated(rowIndex, columnIndex);
      }
    }
    
    /**
     * Returns the row's own option set, not a copy; columns without options get null.
     */
    Set<?> getOptionsForCell(int row, int col){
      ActivityRowElement rowElement = _tableRowList.get(row);
      if ( rowElement == null ) return null;
      
      switch ( col ) {
        case TARGET_CS_COL: return rowElement.targetCsOptions;
        case DATA_COL: return rowElement.dataOptions;
      }
      return null;
    }
    
    /**
     * Holds one row. After construction, only changeSource, targetCsSelection and dataSelection
     * change.
     */
    private class ActivityRowElement {

      private final String ip;
      private ORIGIN changeSource;
      private final String sourceCs;
      private final String potentialCs;
      private final Set<String> targetCsOptions = new LinkedHashSet<String>();
      private String targetCsSelection;
      private final Set<GenericPropertyMap> dataOptions = new HashSet<GenericPropertyMap>();
      private GenericPropertyMap dataSelection;
      private final String description;
      private final boolean toDelete;
      private final boolean revertable;
      
      public ActivityRowElement( String ip, ORIGIN changeSource, String sourceCs, String potentialCs, boolean userVerified ){
        // Defaults: an empty description, not marked for deletion, and revertable, so the target
        // column is editable.
        this( ip, changeSource, sourceCs, potentialCs, userVerified, "", false, true );
      }
      public ActivityRowElement( String ip, ORIGIN changeSource, String sourceCs, String potentialCs, boolean userVerified, String description, boolean toDelete, boolean revertable){
            this.potentialCs = potentialCs;
            this.ip = ip;
            this.changeSource = changeSource;
            this.sourceCs = sourceCs;
            this.description = description;
            this.toDelete = toDelete;
            this.revertable = revertable;
      }
    }
  }


  /* This is the JComboBox Renderer that is used when 'editing' a cell - I.e. when clicking it these are
     the options that appear */
  private class SetCellEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * One combo serves every edited cell and is refilled each time editing starts.
     */
    JComboBox potentialCsCombo = new JComboBox();
    private static final long serialVersionUID = 120611830522832707L;
    
    public SetCellEditor(){

      // Because the combo is editable, the user can type a station outside the options; the typed
      // value reaches setValueAt and is stored as its string.
      potentialCsCombo.setEditable(true);
      
      potentialCsCombo.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent event) {
          
        } 
      });  
    }
    @Override
    public Object getCellEditorValue() {
      // JTable passes this value to the model's setValueAt when editing stops.
      return potentialCsCombo.getSelectedItem();
    }
    
    @Override
    public Component getTableCellEditorComponent( JTable table, Object value,
                                                  boolean isSelected, int row, int column ) {
      // Clearing first keeps the previous cell's options out of this cell's list.
      potentialCsCombo.removeAllItems();
      Set<?> dataOptions = ((ActivityOverviewTableModel)table.getModel()).getOptionsForCell(row, column);
      if ( dataOptions != null ) {
        for ( Object setElement : dataOptions ) {
          potentialCsCombo.addItem(setElement);
        }
      }
      // An editable combo shows the current value even when it is not among the listed options.
      potentialCsCombo.setSelectedItem(value);
      return potentialCsCombo;
    }
  }

  private class SetCellRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = -7532894368541037525L;
    
    public SetCellRenderer(){
      
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object dataSet,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int col ) {
      assert (dataSet instanceof Set<?>);
      if ( getModel().getValueAt(row, col) != null ) {
        setText(getModel().getValueAt(row,col).toString());
      } else {
        setText("");
      }
      setOpaque(true);
      if ( isSelected ) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      } else {
        setBackground(table.getBackground());
        setForeground(table.getForeground());      
      }
      return this;
    }
  }
  
  private class HighlightInvalidCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // The view row is used as a model index. That is correct only while no sorter or filter
      // reorders the rows.
      boolean valid = isControlStationValid(row);
      if ( ! valid ) {
        // The target cell of an invalid row is pure red, and the row's other cells are pale red
        // (255, 192, 192).
        Color invalidColor = (column == TARGET_CS_COL) ? Color.red : new Color(255, 192, 192);
        if ( isSelected ) {
          // XOR-ing the RGB values keeps the selection visible while marking it invalid. For
          // example, selection (184, 207, 229) XOR red (255, 0, 0) gives (71, 207, 229). The XOR
          // clears the alpha byte, but Color(int) ignores it and yields an opaque colour.
          setBackground(new Color(getSelectionBackground().getRGB() ^ invalidColor.getRGB()));
        } else {
          setBackground(invalidColor);
        }
      } else {
        if ( isSelected ) {
          setBackground(getSelectionBackground());
        } else {
          // Valid rows use plain white rather than the table's own background colour.
          setBackground(Color.white);
        }
      }
      return c;
    }
  }
}
