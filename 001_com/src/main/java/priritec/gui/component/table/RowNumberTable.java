/*
 * Shows a one-column, non-editable, unfocusable table of row numbers meant to sit beside another
 * table. The DataModel reads the row count from the numbered table on each call. When that table's
 * model is a MappedRowTableModel, each row is numbered by its mapped index, and an offset shifts
 * all numbers. Construction copies the row heights and sizes the column for the largest expected
 * number, and setRowNumberOffset resizes it again. The CellRenderer takes its colors, border and
 * font from the numbered table's header or from the look and feel's header defaults.
 */
package priritec.gui.component.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table that displays a column of row numbers that correspond to row
 *  indexes in a source table.
 */
public class RowNumberTable extends JTable
{

   /** The number column's cell rendering component. */
   public static class CellRenderer extends DefaultTableCellRenderer
   {
      public CellRenderer(JTable theNumberedTable, 
         boolean isToUseTableHeaderAttributes)
      {
         initialize(theNumberedTable, isToUseTableHeaderAttributes);
      }


      public Component getTableCellRendererComponent(JTable theTable,
         Object theValue, boolean isSelected, boolean hasFocus, int theRow,
         int theCol)
      {
         // The value is the Integer built by DataModel.getValueAt; the selection and focus flags
         // are ignored, so every cell looks alike.
         setText(theValue.toString());
         return(this);
      }
      
      
      private void initialize(JTable theNumberedTable, 
         boolean isToUseTableHeaderAttributes)
      {
         Color theBackgroundColor = null;
         JTableHeader theHeaderRenderer = null;
            
         setOpaque(true);
         setHorizontalAlignment(CENTER);
         
         if (isToUseTableHeaderAttributes)
         {
            theHeaderRenderer = theNumberedTable.getTableHeader();
            setForeground(theHeaderRenderer.getForeground());
            setBackground(theHeaderRenderer.getBackground());
            setBorder(theHeaderRenderer.getBorder());
            setFont(theHeaderRenderer.getFont());
         }
            
         else
         { 
            // Uses the look and feel's header defaults when a header background is defined there;
            // otherwise it falls back to the numbered table's header.
            theBackgroundColor = (Color) UIManager.get("TableHeader.background");
               
            if (theBackgroundColor != null)
            {
               setBackground(theBackgroundColor);
               setBorder((Border) UIManager.get("TableHeader.cellBorder"));
               setFont((Font) UIManager.get("TableHeader.font"));
            }

            else
            {
               theHeaderRenderer = theNumberedTable.getTableHeader();
               setBackground(theHeaderRenderer.getBackground());
               setBorder((Border) UIManager.get(theHeaderRenderer.getBorder()));
               setFont((Font) UIManager.get(theHeaderRenderer.getFont()));
            }
         }     
      }
      
   }
   
   
   /** The model that drives the number column. */
   protected static class DataModel extends AbstractTableModel
   {

      private final JTable NUMBERED_TABLE;
      /**
       * The model is captured once at construction; if the numbered table's model is replaced
       * later, this does not see it.
       */
      private final TableModel NUMBERED_TABLE_MODEL;
      private final boolean IS_NUMBERED_TABLE_MODEL_MAPPED;
      private int rowNumberOffset = 0;
      
      private DataModel(JTable theNumberedTable)
      {
         NUMBERED_TABLE = theNumberedTable;
         NUMBERED_TABLE_MODEL = theNumberedTable.getModel();
         IS_NUMBERED_TABLE_MODEL_MAPPED = (NUMBERED_TABLE_MODEL 
            instanceof MappedRowTableModel);
      }
      
      
      public int getColumnCount() { return(1); }
      /**
       * Taken from the table, not its model, so it follows the table's current row count.
       */
      public int getRowCount() { return(NUMBERED_TABLE.getRowCount()); }
      
      public Object getValueAt(int theRowNo, int theColNo)
      {
         if (IS_NUMBERED_TABLE_MODEL_MAPPED)
         {
            theRowNo = ((MappedRowTableModel) NUMBERED_TABLE_MODEL)
               .getMappedRowIndex(theRowNo);
         }
         // Example: row 0 mapped to index 4 with offset 10 shows 15; unmapped row 0 with offset 0
         // shows 1.
         return(theRowNo + rowNumberOffset + 1);
      }
      
      private int getRowNumberOffset() { return(rowNumberOffset); }
      
      private void setRowNumberOffset(int theOffset) 
      { rowNumberOffset = theOffset; }
      
   }
   
   
   public RowNumberTable(JTable theNumberedTable)
   { this(theNumberedTable, false); }
   
   
   public RowNumberTable(JTable theNumberedTable, 
      boolean isToUseTableHeaderAttributes)
   { 
      // The DataModel must exist before initialize, which reads column 0 that the JTable creates
      // from the model's single column.
      super(new DataModel(theNumberedTable));
      initialize(theNumberedTable, isToUseTableHeaderAttributes);
   }
   
   
   public int getRowNumberOffset() 
   { return(((DataModel) getModel()).getRowNumberOffset()); }
   
   
   public boolean isCellEditable(int theRowIndex, int theColIndex)
   { return(false); }
   
   
   public void setCellBorder(Border theBorder)
   {
      // All cells use column 0's renderer, so changing it here affects the whole column; a
      // renderer of another type is left alone.
      TableCellRenderer theCellRenderer = getCellRenderer(0, 0);

      if (theCellRenderer instanceof CellRenderer)
      { ((CellRenderer) theCellRenderer).setBorder(theBorder); }
   }

   
   public void setCellFont(Font theFont)
   {
      TableCellRenderer theCellRenderer = getCellRenderer(0, 0);

      if (theCellRenderer instanceof CellRenderer)
      { ((CellRenderer) theCellRenderer).setFont(theFont); }
   }

   
   public void setRowNumberOffset(int theOffset)
   { setRowNumberOffset(theOffset, getRowCount() + theOffset); }
   
   
   public void setRowNumberOffset(int theOffset, int theMaxFitValue)
   {
      DataModel theDataModel = (DataModel) getModel();

      // Negative offsets are ignored, leaving both the offset and the width unchanged.
      if (theOffset < 0) { return; }
      theDataModel.setRowNumberOffset(theOffset);
      setColumnWidthToAccomodateMaxValue(theMaxFitValue);
   }
   
   
   private void initialize(JTable theNumberedTable, 
      boolean isToUseTableHeaderAttributes)
   {
      final CellRenderer theCellRenderer = 
         new CellRenderer(theNumberedTable, isToUseTableHeaderAttributes);
      final TableColumn theNumberColumn = getColumnModel().getColumn(0);
      final int theRowCount = theNumberedTable.getRowCount();
      int ii;

      setRowHeight(theNumberedTable.getRowHeight());
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      setCellSelectionEnabled(false);
      setFocusable(false);
      setFocusTraversalKeysEnabled(false);
      theNumberColumn.setCellRenderer(theCellRenderer);

      // Per-row heights are copied only when the numbered table has differing heights, so the rows
      // stay aligned side by side.
      if (!isSingleRowHeightTable(theNumberedTable))
      {
         for (ii=0; ii<theRowCount; ii++)
         { setRowHeight(ii, theNumberedTable.getRowHeight(ii)); }
      }

      // Initially sized for the row count; for example, 50 rows fit two digits.
      setColumnWidthToAccomodateMaxValue(theRowCount);
   }
   
  
   private boolean isSingleRowHeightTable(JTable theTable)
   {
      boolean isSingleRowHeight = true;
      int theSingleRowHeight = theTable.getRowHeight();
      int theRowCount = theTable.getRowCount();
      int ii;
      
      // optimization:  for small tables, scan all rows for possible multiple
      //                  row heights
      if (theRowCount < 25)
      {
         for (ii=0; ii<theRowCount; ii++)
         {
            if (theTable.getRowHeight(ii) != theSingleRowHeight)
            {
               isSingleRowHeight = false;
               break;
            }
         }
      }
   
      // for larger tables, check only preferred size
      else
      {
         // Example: 30 rows of height 16 count as uniform only if the preferred height is exactly
         // 480; unequal heights that happen to sum to that also pass as uniform.
         isSingleRowHeight = 
            (theTable.getPreferredSize().height ==
            theSingleRowHeight * theRowCount);
      }
      
      return(isSingleRowHeight);
   }
   
   
   private void setColumnWidthToAccomodateMaxValue(int theMaxValue)
   {
      TableColumn theNumberColumn = getColumnModel().getColumn(0);
      CellRenderer theCellRenderer = 
         (CellRenderer) theNumberColumn.getCellRenderer();
      int thePreferredWidth = 0;

      // The width is measured from a sample label: values below 99 use two digits, below 999
      // three, else four. So 99 itself gets " 999 ", and values above 9999 still get four.
      if (theMaxValue < 99) { theCellRenderer.setText(" 99 "); }
      else if (theMaxValue < 999) { theCellRenderer.setText(" 999 "); }
      else { theCellRenderer.setText(" 9999 "); }
      thePreferredWidth = theCellRenderer.getPreferredSize().width;

      // A zero measured width falls back to five pixels per character, which is 20 for " 99 ".
      if (thePreferredWidth == 0)
      {
         theNumberColumn.setPreferredWidth(5 * 
            theCellRenderer.getText().length());
      }

      else
      { theNumberColumn.setPreferredWidth(thePreferredWidth); }

      theNumberColumn.setWidth(thePreferredWidth);
      setSize(thePreferredWidth, getHeight());
   }
   
}
