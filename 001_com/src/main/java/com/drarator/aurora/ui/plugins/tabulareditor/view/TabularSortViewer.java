/*
 * A modal dialog for editing a multi-column sort, where each row of a small table is one
 * column/direction pair. The rows are a working copy built from the sorter's current directives,
 * plus one blank row at the end; choosing a column in the blank row completes it and appends a new
 * blank row. Rows can be checked and deleted with the toolbar button, or reordered by dragging,
 * which moves the row inside the model. OK turns every complete row into a TableSorter.Directive,
 * in table order, and hands the list to the sorter. Cancel only disposes, so the sorter keeps its
 * previous directives.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.view;

import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorSorter;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.table.TableSelectionRestorer;
import com.drarator.aurora.ui.view.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** 
 *  Output, input and model for the sort input table, and the 
 *  Cancel, Ok and sort manipulations.
 */
public class TabularSortViewer extends PositionMemoryDialog {

   private static final long serialVersionUID = 1L;

   /**
    * Maps the two direction codes offered by the direction combo box to display text; both
    * renderers look up text here, and any other code would yield null text.
    */
   private static final Map<Integer, String> DIRECTION_TEXT_MAP = new HashMap<Integer, String>(); 
   static {
      DIRECTION_TEXT_MAP.put(1, "ascending");
      DIRECTION_TEXT_MAP.put(-1, "descending");
   }

   private TabularEditor      _tabEditor;
   private TabularEditorSorter _sorter;
   private SortInputTable _sortInputTable;
   private JButton        _deleteBtn;

   public TabularSortViewer(TabularEditor tabEditor, TabularEditorSorter sorter, Window owner, int defaultWidth, int defaultHeight, Rectangle savedBounds) throws HeadlessException {
      super(owner, "Define Sort", true, defaultWidth, defaultHeight, savedBounds);

      _tabEditor = tabEditor;
      _sorter = sorter;
      initGraphics();

      // pack runs after initGraphics so the preferred size already includes the table, toolbar and
      // buttons.
      if (new Rectangle().equals(savedBounds)) {
         // no saved dimensions to restore
         pack();
      }
   }

   private void initGraphics() {
      getContentPane().setLayout(new BorderLayout());
      // The scroll pane is what shows the table header with the Column and Direction titles.
      getContentPane().add(new JScrollPane(initSortInputTable()), BorderLayout.CENTER);
      getContentPane().add(initToolBar(), BorderLayout.EAST);
      getContentPane().add(initButtonPanel(), BorderLayout.SOUTH);
   }

   private JTable initSortInputTable() {
      // The listener is an inner object that reads _sortInputTable and _deleteBtn, which are
      // assigned here and in initToolBar; its callbacks only fire on user edits, after both are
      // set.
      SortInputTableModel tableModel = new SortInputTableModel(_sorter.getSortingColumns(), new TableDataListener());
      _sortInputTable = new SortInputTable(tableModel);
      TabularEditorModel tabularEditorModel = (TabularEditorModel)_tabEditor.getTableModel(false);
      // The Column and Direction columns both report Integer.class, so this one renderer draws
      // both, while the Boolean select column keeps the table's default checkbox renderer.
      _sortInputTable.setDefaultRenderer(Integer.class, new ColumnAndDirectionColumnsRenderer(tabularEditorModel));

      // Column positions are looked up from COLUMN_NAME_LIST, so "Column" resolves to 1 and
      // "Direction" to 2 with the current name order.
      int columnColumnIndex = SortInputTableModel.COLUMN_NAME_LIST.indexOf(SortInputTableModel.COLUMN_COLUMN);
      DefaultCellEditor editor1 = new DefaultCellEditor(getComboBoxForColumnColumnEditor());
      _sortInputTable.getColumnModel().getColumn(columnColumnIndex).setCellEditor(editor1);

      int directionColumnIndex = SortInputTableModel.COLUMN_NAME_LIST.indexOf(SortInputTableModel.DIRECTION_COLUMN);
      DefaultCellEditor editor2 = new DefaultCellEditor(getComboBoxForDirectionColumnEditor());
      _sortInputTable.getColumnModel().getColumn(directionColumnIndex).setCellEditor(editor2);

      int selectColumnIndex = SortInputTableModel.COLUMN_NAME_LIST.indexOf(SortInputTableModel.SELECT_COLUMN);
      _sortInputTable.getColumnModel().getColumn(selectColumnIndex).setMaxWidth(30); // for the checkbox
      
      initDragAndDropForSortInputTable();

      return _sortInputTable;
   }

   private JToolBar initToolBar() {
      JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
      toolBar.setFloatable(false);
      _deleteBtn = new JButton(new DeleteCheckedRowsAction());
      _deleteBtn.setToolTipText("Delete checked row(s)");
      // Starts disabled because no row is checked yet; checkedDirectivesChanged toggles it
      // afterwards.
      _deleteBtn.setEnabled(false);
      toolBar.add(_deleteBtn);
      return toolBar;
   }

   private JPanel initButtonPanel() {
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(new JButton(new OkAction()));
      buttonPanel.add(new JButton(new CancelAction()));
      return buttonPanel;
   }

   /**
    * Rebuilds the sorter's whole directive list from the table rows, top to bottom, so the drag
    * order becomes the directive order.
    */
   private void applySort() {
      List<TableSorter.Directive> newSortStatus = new ArrayList<TableSorter.Directive>();
      SortInputTableModel tableModel = (SortInputTableModel)_sortInputTable.getModel();
      for (PseudoDirective directive : tableModel._directiveList) {
         // Skips rows missing either value, such as the trailing blank row.
         if ((directive._column != null) && (directive._direction != null)) {
            newSortStatus.add(new TableSorter.Directive(directive._column, directive._direction));
         }
      }
      _sorter.setSortingColumns(newSortStatus);
   }

   /**
    * The combo items are the editor model's column indices rather than names, e.g. 4 columns give
    * 0, 1, 2, 3; the chosen Integer is what setValueAt stores in PseudoDirective._column.
    */
   private JComboBox getComboBoxForColumnColumnEditor() {
      TabularEditorModel tabularEditorModel = (TabularEditorModel)_tabEditor.getTableModel(false);
      int numColumns = tabularEditorModel.getColumnCount();
      Integer[] columnIndices = new Integer[numColumns];
      for (int i = 0; i < numColumns; i++) {
         columnIndices[i] = i;
      }
      JComboBox comboBox = new JComboBox(columnIndices);

      comboBox.setRenderer(
         new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value,
               int index, boolean isSelected, boolean cellHasFocus) {

               super.getListCellRendererComponent(list, value, index, isSelected,
                  cellHasFocus);
               // The renderer swaps the index shown by the superclass for the column's display
               // name.
               if (value != null) {
                  Integer column = (Integer)value;
                  ColumnDefinition definition = tabularEditorModel.getColumnDefinition(column.intValue());
                  setText(definition.getColumnName());
               }
               return this;
            }
         });

      return comboBox;
   }

   private JComboBox getComboBoxForDirectionColumnEditor() {
      // Only the two codes in DIRECTION_TEXT_MAP are offered, so every chosen direction has
      // display text.
      Integer[] directions = new Integer[]{1, -1};
      JComboBox comboBox = new JComboBox(directions);

      comboBox.setRenderer(
         new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value,
               int index, boolean isSelected, boolean cellHasFocus) {

               super.getListCellRendererComponent(list, value, index, isSelected,
                  cellHasFocus);
               if (value != null) {
                  Integer direction = (Integer)value;
                  setText(DIRECTION_TEXT_MAP.get(direction));
               }
               return this;
            }
         });

      return comboBox;
   }
   
   /**
    * The transfer handler does the actual move; the extra listener exists only to clear the drop
    * marker when the drag leaves the table.
    */
   private void initDragAndDropForSortInputTable() {
      _sortInputTable.setDragEnabled(true);
      _sortInputTable.setTransferHandler(new SortInputTableTransferHandler(_sortInputTable));
      
      final DropTargetAdapter dropTargetAdapter = new DropTargetAdapter() {

         // canImport is not called once the pointer leaves the table, so without this the last
         // blue marker would stay painted.
         @Override
         public void dragExit(DropTargetEvent dte) {
            _sortInputTable.setDropTargetIndex(null);
         }

         // drop must be overridden because DropTargetAdapter leaves it abstract; the drop itself
         // is handled through importData.
         @Override
         public void drop(DropTargetDropEvent dtde) {
         }
      };
      // addDropTargetListener declares TooManyListenersException; if it is thrown, the trace is
      // printed and the dialog still works without the dragExit cleanup.
      try {
         _sortInputTable.getDropTarget().addDropTargetListener(dropTargetAdapter);
      } catch (TooManyListenersException e) {
         e.printStackTrace();
      }
   }

   private class OkAction extends AbstractAction {

      private static final long serialVersionUID = 1L;


      private OkAction() {
         super("OK");
      }

      public void actionPerformed(ActionEvent e) {
         // The sort is applied before dispose, so the sorter holds the new directives once the
         // dialog closes.
         applySort();
         dispose();
      }
   }

   private class CancelAction extends AbstractAction {

      private static final long serialVersionUID = 1L;

      private CancelAction() {
         super("Cancel");
      }

      public void actionPerformed(ActionEvent e) {
         // Edits lived only in the dialog's PseudoDirective copies, so disposing discards them.
         dispose();
      }
   }

   /**
    * Holds the working rows and the set of checked rows, and reports edits to TableDataListener so
    * the view can update the delete button and keep the selection.
    */
   private static class SortInputTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;

      private static final String SELECT_COLUMN = "";
      private static final String COLUMN_COLUMN = "Column";
      private static final String DIRECTION_COLUMN = "Direction";
      private static final String COLUMN_NAMES[] = {SELECT_COLUMN, COLUMN_COLUMN, DIRECTION_COLUMN};
      private static final List<String> COLUMN_NAME_LIST = Arrays.asList(COLUMN_NAMES);

      /**
       * One PseudoDirective per table row, in display order; rows with a null column are still
       * blank.
       */
      private List<PseudoDirective> _directiveList = new ArrayList<PseudoDirective>();
      /**
       * Checked rows are kept as objects, not row numbers, so a checked row stays checked after a
       * reorder; since PseudoDirective has no equals, contains and remove match by identity.
       */
      private List<PseudoDirective> _checkedDirectives = new ArrayList<PseudoDirective>();
      private TableDataListener     _tableDataListener;

      private SortInputTableModel(List<TableSorter.Directive> sortingCols, TableDataListener tableDataListener) {
         for (TableSorter.Directive sort : sortingCols) {
            _directiveList.add(new PseudoDirective(sort.getColumn(), sort.getDirection()));
         }
         // The blank row is where a new sort key gets entered.
         _directiveList.add(new PseudoDirective());
         _tableDataListener = tableDataListener;
      }

      public int getRowCount() {
         return _directiveList.size();
      }

      @Override
      public int getColumnCount() {
         return COLUMN_NAMES.length;
      }

      @Override
      public String getColumnName(int column) {
         return COLUMN_NAMES[column];
      }

      @Override
      public Class<?> getColumnClass(int columnIndex) {
         // The select column gets Boolean.class, which makes the table show a checkbox there.
         return (isColumnColumn(columnIndex) || isDirectionColumn(columnIndex)) ? Integer.class : Boolean.class;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
         PseudoDirective directive = _directiveList.get(rowIndex);
         if (isColumnColumn(columnIndex)) {
            return directive._column;
         }
         if (isDirectionColumn(columnIndex)) {
            return directive._direction;
         }
         // The checkbox state is derived from membership in _checkedDirectives.
         return _checkedDirectives.contains(directive);
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
         if (isColumnColumn(columnIndex)) {
            return true;
         }
         if (isDirectionColumn(columnIndex)) {
            // Direction becomes editable only once a column has been chosen, because picking a
            // column in the blank row fills in direction 1 at the same time.
            if (getValueAt(rowIndex, columnIndex) != null) {
               return true;
            } else {
               return false;
            }
         }
         // select column edited only if not the last row, the one always without column/direction
         int lastRow = getRowCount() - 1;
         if (rowIndex != lastRow) {
            return true;
         }
         return false;
      }

      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
         PseudoDirective directive = _directiveList.get(rowIndex);
         // Captured before the assignment below, because once the column is set the row no longer
         // looks blank.
         boolean inEmptyRow = (directive._column == null);
         if (isColumnColumn(columnIndex)) {
            directive._column = (Integer)aValue;
         } else if (isDirectionColumn(columnIndex)) {
            directive._direction = (Integer)aValue;
         } else {
            // must be select column
            Boolean checked = (Boolean)aValue;
            if (checked) {
               _checkedDirectives.add(directive);
            } else {
               _checkedDirectives.remove(directive);
            }
            // Keeps the delete button's enabled state in step with the checked set.
            _tableDataListener.checkedDirectivesChanged();
            
         }
         // Example: rows 0 and 1 are complete and row 2 is blank; choosing column 3 in row 2 sets
         // it to (3, 1), appends a new blank row 3 and fires a full data change. The selection is
         // stored before and restored after because JTable clears its selection on a full data
         // change.
         if (inEmptyRow && (aValue != null)) {
            directive._direction = 1;
            _tableDataListener.addingDirective();
            _directiveList.add(new PseudoDirective());
            fireTableDataChanged();
            _tableDataListener.addedDirective();
         }
      }

      private boolean isColumnColumn(int columnIndex) {
         // Columns are identified by header name, so these checks follow the order in
         // COLUMN_NAMES.
         return COLUMN_COLUMN.equals(getColumnName(columnIndex));
      }

      private boolean isDirectionColumn(int columnIndex) {
         return DIRECTION_COLUMN.equals(getColumnName(columnIndex));
      }

      /**
       * Removes every checked row, clears the set and then updates the button, which therefore
       * ends up disabled.
       */
      private void deleteCheckedRows() {
         _directiveList.removeAll(_checkedDirectives);
         _checkedDirectives.clear();
         fireTableDataChanged();
         _tableDataListener.checkedDirectivesChanged();
      }
      
      /**
       * index is a gap position counted before removal, from 0 to the row count. Example: rows A,
       * B, C, D with A dropped at gap 3 (above D): removing A leaves B, C, D, index drops to 2,
       * and the result is B, C, A, D.
       */
      private void reorder(int rowFrom, int index) {
         PseudoDirective directive = _directiveList.remove(rowFrom);
         if (rowFrom < index) {
            index--;
         }
         _directiveList.add(index, directive);
         fireTableDataChanged();
      }
   }

   /**
    * Mutable row value for the dialog; null in either field means that part has not been chosen
    * yet.
    */
   private static class PseudoDirective {

      private Integer _column;
      private Integer _direction;

      private PseudoDirective(Integer column, Integer direction) {
         _column = column;
         _direction = direction;
      }

      private PseudoDirective() {
         this(null, null);
      }
   }

   /**
    * Reads the row's PseudoDirective straight from the model instead of the value argument, and
    * replaces the raw index with a column name or direction text.
    */
   private static class ColumnAndDirectionColumnsRenderer extends DefaultTableCellRenderer {

      private static final long serialVersionUID = 1L;

      private TabularEditorModel _tabularEditorModel;

      private ColumnAndDirectionColumnsRenderer(TabularEditorModel tabularEditorModel) {
         _tabularEditorModel = tabularEditorModel;
      }


      public Component getTableCellRendererComponent(JTable table, Object value,
         boolean isSelected, boolean hasFocus, int row, int column) {

         // The superclass sets the selection colours and shows blank text for a null value, which
         // is what a blank row keeps.
         super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

         SortInputTableModel tableModel = (SortInputTableModel)table.getModel();
         // The table has no row sorter, so the view row is the model row.
         PseudoDirective directive = tableModel._directiveList.get(row);
         if (tableModel.isColumnColumn(column)) {
            if (directive._column != null) {
               ColumnDefinition definition = _tabularEditorModel.getColumnDefinition(directive._column.intValue());
               setText(definition.getColumnName());
            }
         } else {
            if (directive._direction != null) {
               setText(DIRECTION_TEXT_MAP.get(directive._direction));
            }
         }
         return this;
      }
   }

   private class DeleteCheckedRowsAction extends AbstractAction {

      private static final long serialVersionUID = 1L;

      private DeleteCheckedRowsAction() {
         // Icon-only action; the tooltip set in initToolBar gives the text.
         super("", SchedulingGuiUtil.DELETE_ICON);
      }

      public void actionPerformed(ActionEvent e) {
         SortInputTableModel tableModel = (SortInputTableModel)_sortInputTable.getModel();
         tableModel.deleteCheckedRows();
      }
   }

   /**
    * Callbacks from the model back into the dialog's widgets, which the static model class cannot
    * reach itself.
    */
   private class TableDataListener {

      private TableSelectionRestorer selectionRestorer = new TableSelectionRestorer();

      /**
       * Called just before fireTableDataChanged clears the selection, so addedDirective can put it
       * back.
       */
      private void addingDirective() {
         selectionRestorer.storeSelection(_sortInputTable);
      }

      private void addedDirective() {
         selectionRestorer.restoreSelection(_sortInputTable);
      }

      private void checkedDirectivesChanged() {
         SortInputTableModel tableModel = (SortInputTableModel)_sortInputTable.getModel();
         _deleteBtn.setEnabled(tableModel._checkedDirectives.size() > 0);
      }
   }

   private static class SortInputTableTransferHandler extends TransferHandler {

      private static final long serialVersionUID = 1L;

      /**
       * Local object reference flavor: the transfer carries the dragged row's Integer index within
       * the same JVM.
       */
      private final DataFlavor localObjectFlavor = new ActivationDataFlavor(
          Integer.class, "application/x-java-jvm-local-objectref", "Integer Row Index");

      private SortInputTable _sortInputTable = null;
      
      private SortInputTableTransferHandler(SortInputTable sortInputTable) {
         _sortInputTable = sortInputTable;
      }

      protected Transferable createTransferable(JComponent c) {
         assert (c == _sortInputTable);
         // Narrows the selection to the first selected row, which is the row index that gets
         // transferred.
         int selRow = _sortInputTable.getSelectedRow();
         _sortInputTable.getSelectionModel().setSelectionInterval(selRow, selRow);
         return new DataHandler(new Integer(selRow), localObjectFlavor.getMimeType());
      }

      public boolean canImport(TransferHandler.TransferSupport info) {
         // Start with basic checks: Correct table, is a drop, supported flavor
         boolean b = info.getComponent() == _sortInputTable && info.isDrop()
            && info.isDataFlavorSupported(localObjectFlavor);
         
         if (b) {
            // Disallow dropping below the trailing empty row.
            int dropTargetIndex = getDropTargetIndex(info);
            // The gap after the last row equals the row count, e.g. 3 rows give gap 3, which is
            // refused so nothing can land below the blank row.
            int afterEmptyRowIndex = _sortInputTable.getRowCount();
            b = dropTargetIndex != afterEmptyRowIndex;
            // Shows the blue marker only where a drop would be accepted.
            _sortInputTable.setDropTargetIndex(b ? dropTargetIndex : null);
         } else {
            _sortInputTable.setDropTargetIndex(null);
         }   
         // Set cursor shape based on drop possibility
         _sortInputTable.setCursor( b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop );
         return b;
      }

      public int getSourceActions(JComponent c) {
         return MOVE;
      }

      public boolean importData(TransferHandler.TransferSupport info) {
         JTable target = (JTable)info.getComponent();
         target.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
         try {
            Integer rowFrom = (Integer)info.getTransferable().getTransferData(localObjectFlavor);
            // getSelectedRow gives -1 when nothing was selected as the drag started.
            if (rowFrom == -1) {
               return false;
            }
            int index = getDropTargetIndex(info);
            // Dropping on the gap just above the row (rowFrom) or just below it (rowFrom + 1)
            // leaves the order unchanged, e.g. row 2 dropped at gap 2 or 3.
            boolean isAReorder = !(rowFrom == index || (rowFrom + 1) == index);
            if (!isAReorder) {
               return false;
            }
            ((SortInputTableModel)_sortInputTable.getModel()).reorder(rowFrom, index);
            // Uses the same adjustment as reorder so the selection follows the moved row: in the
            // A-to-gap-3 example, row 2 is selected.
            int rowToSelect = index <= rowFrom ? index : index - 1;
            target.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
            return true;
         } catch (Exception e) {
            e.printStackTrace();
         }
         return false;
      }

      protected void exportDone(JComponent c, Transferable t, int act) {
         // Resets the cursor and marker whether or not the drop succeeded.
         _sortInputTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         _sortInputTable.setDropTargetIndex(null);
      }

      /**
       * Turns the hovered row into a gap index: the upper half of a row means the gap above it,
       * the lower half the gap below. Example: row 1 at y 16 with height 16 has its center at 24,
       * so hover y 20 gives 1 and y 28 gives 2.
       */
      private int getDropTargetIndex(TransferHandler.TransferSupport info) {
         JTable.DropLocation dl = (JTable.DropLocation)info.getDropLocation();
         int row = dl.getRow();
         Rectangle r = _sortInputTable.getCellRect(row, dl.getColumn(), false);
         int yCenter = r.y + (r.height/2);
         int yHover = dl.getDropPoint().y;
         return yHover <= yCenter ? row : row + 1;
      }
      
   }

   /**
    * Table that paints a blue insertion line above the row at the current drop gap.
    */
   private class SortInputTable extends JTable {  
      
      private static final long serialVersionUID = 1L;

      /**
       * Gap index of the pending drop, or null when no marker is shown; the line is drawn on the
       * row just below that gap.
       */
      private Integer _dropTargetIndex = null;
      
      /**
       * The 1-pixel blue top edge is the insertion line; the inner empty border keeps the cell
       * text from moving.
       */
      private Border _outside = new MatteBorder(1, 0, 0, 0, Color.blue);
      private Border _inside = new EmptyBorder(0, 1, 1, 1);
      private Border _highlight = new CompoundBorder(_outside, _inside);

      private SortInputTable(SortInputTableModel tableModel) {
         super(tableModel);
      }
      
      public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
         Component c = super.prepareRenderer(renderer, row, column);          
         // Only the row just below the gap gets the border.
         if (_dropTargetIndex != null && _dropTargetIndex == row) {
            JComponent jc = (JComponent)c;
            jc.setBorder(_highlight);
         }
         return c;
      }

      private void setDropTargetIndex(Integer index) {
         _dropTargetIndex = index;
         // Repaint so the old marker disappears and the new one appears.
         repaint();
      }
   }   
}
