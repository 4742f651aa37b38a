/*
 * A JTable variant whose column headers are drawn through a renderer that SmartTableHeader builds
 * by wrapping the header's default renderer. It installs a SmartTableHeader, rebuilds columns as
 * SmartTableColumn instances, and each column builds the wrapped renderer lazily, caching it in
 * two fields that every column of the table shares.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import java.lang.ref.WeakReference;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SmartTable extends BridgingCellSelectionTable
{
   private static final long serialVersionUID = 1L;
   /**
    * Held weakly and compared by identity to notice when the header's default renderer has
    * changed.
    */
   private WeakReference<TableCellRenderer> _wrappedHeaderRendererRef = null;
   /**
    * The wrapped renderer that all columns of this table hand out.
    */
   private TableCellRenderer _wrapperHeaderRenderer = null;

   public SmartTable(Side side)
   {
      super(side);
   }

   public SmartTable(TableModel tableModel, Side side)
   {
      super(tableModel, side);
   }

   @Override
   protected JTableHeader createDefaultTableHeader()
   {
      return new SmartTableHeader(columnModel);
   }

   /**
    * Creates default columns for the table from the data model using the getColumnCount method defined in the
    * TableModel interface.
    * 
    * @see BridgingCellSelectionTable#createDefaultColumnsFromModel
    */
   @Override
   public void createDefaultColumnsFromModel()
   {
      TableModel m = getModel();
      if (m != null)
      {
         // Remove any current columns
         TableColumnModel cm = getColumnModel();
         // Removes column 0 until none remain, clearing columns from any earlier model.
         while (cm.getColumnCount() > 0)
         {
            cm.removeColumn(cm.getColumn(0));
         }

         // Create new columns from the data model info
         for (int i = 0; i < m.getColumnCount(); i++)
         {
            // One column per model column, with model index i.
            TableColumn newColumn = new SmartTableColumn(i);
            addColumn(newColumn);
         }
      }
   }

   private class SmartTableColumn extends TableColumn
   {
      private static final long serialVersionUID = 1L;

      private SmartTableColumn(int modelIndex)
      {
         super(modelIndex);
      }

      @Override
      public TableCellRenderer getHeaderRenderer()
      {
         // The cast needs the header to be a SmartTableHeader, which createDefaultTableHeader
         // provides.
         SmartTableHeader aTableHeader = (SmartTableHeader) getTableHeader();
         TableCellRenderer defaultHeaderRenderer = aTableHeader.getDefaultRenderer();
         // Rebuilds only when nothing is cached or the default renderer differs from the one
         // wrapped, so generators added later take effect only once the default renderer changes.
         if (_wrappedHeaderRendererRef == null || _wrappedHeaderRendererRef.get() != defaultHeaderRenderer)
         {
            _wrappedHeaderRendererRef = new WeakReference<TableCellRenderer>(defaultHeaderRenderer);
            _wrapperHeaderRenderer = aTableHeader.buildTableCellRenderer(defaultHeaderRenderer);
         }
         return _wrapperHeaderRenderer;
      }
   }
}
