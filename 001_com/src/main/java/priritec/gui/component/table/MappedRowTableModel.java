/*
 * Table model that maps a row index to another index; RowNumberTable numbers rows by it.
 */
package priritec.gui.component.table;

import javax.swing.table.TableModel;

public interface MappedRowTableModel extends TableModel
{

   public int getMappedRowIndex(int theRowIndex);
   
}
