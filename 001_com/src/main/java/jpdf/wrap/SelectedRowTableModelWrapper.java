package jpdf.wrap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
* A <code>TableModel</code> which holds only the rows of a table that are
* selected when the wrapper is created, in the order the table shows them.
* It is used to print only the selected rows of a table.
*/
public class SelectedRowTableModelWrapper extends AbstractTableModel {

  private final TableModel TARGET_MODEL;
  /** The model indices of the selected rows. */
  private final int[] SELECTED_MODEL_ROWS;

  /**
  * Creates a model of the rows selected in the given table.
  *
  * @param theTable The table whose selected rows are wrapped.
  */
  public SelectedRowTableModelWrapper(JTable theTable) {
    // A snapshot: selection changes, sorting or filtering after this point do not change which
    // model rows this wrapper holds. An empty selection gives a model of no rows.
    int[] theSelectedRows = theTable.getSelectedRows();

    TARGET_MODEL = theTable.getModel();
    SELECTED_MODEL_ROWS = new int[theSelectedRows.length];

    // Selected rows are view indices; a sorted or filtered table maps them to other model rows.
    for (int ii = 0; ii < theSelectedRows.length; ii++) {
      SELECTED_MODEL_ROWS[ii] = theTable.convertRowIndexToModel(theSelectedRows[ii]);
    }
  }//constructor

  @Override
  public Class<?> getColumnClass(int theColumnIndex) {
    return TARGET_MODEL.getColumnClass(theColumnIndex);
  }//getColumnClass

  public int getColumnCount() {
    return TARGET_MODEL.getColumnCount();
  }//getColumnCount

  @Override
  public String getColumnName(int theColumnIndex) {
    return TARGET_MODEL.getColumnName(theColumnIndex);
  }//getColumnName

  public int getRowCount() {
    return SELECTED_MODEL_ROWS.length;
  }//getRowCount

  public Object getValueAt(int theRowIndex, int theColumnIndex) {
    // theRowIndex counts selected rows, from 0 to getRowCount() - 1; e.g. with view rows 2 and 5
    // selected, row 1 reads the model row that view row 5 showed when the wrapper was made.
    return TARGET_MODEL.getValueAt(SELECTED_MODEL_ROWS[theRowIndex], theColumnIndex);
  }//getValueAt

  @Override
  public boolean isCellEditable(int theRowIndex, int theColumnIndex) {
    return TARGET_MODEL.isCellEditable(SELECTED_MODEL_ROWS[theRowIndex], theColumnIndex);
  }//isCellEditable

  @Override
  public void setValueAt(Object theValue, int theRowIndex, int theColumnIndex) {
    TARGET_MODEL.setValueAt(theValue, SELECTED_MODEL_ROWS[theRowIndex], theColumnIndex);
    // The event names this wrapper's row, not the target's, since listeners of this model know
    // only its rows.
    fireTableCellUpdated(theRowIndex, theColumnIndex);
  }//setValueAt

}//class SelectedRowTableModelWrapper
