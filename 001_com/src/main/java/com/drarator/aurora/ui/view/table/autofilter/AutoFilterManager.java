/*
 * Wires an AutoFilterFeature into a single JTable whose model, possibly wrapped in a TableSorter,
 * is an AutoFilterableTableModel. addAutoFilterBehavior must run first. It builds the feature with
 * an accumulator keyed by the model's row objects and a helper that pushes hidden rows back into
 * the model, registers the feature with the model, and adds a header listener that opens the value
 * menu. setAllRows then swaps in new rows and reapplies the filters.
 */
package com.drarator.aurora.ui.view.table.autofilter;

import com.drarator.aurora.ui.plugins.tabulareditor.JTableIndirect;
import com.drarator.aurora.ui.plugins.tabulareditor.JTablePassthru;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.values.ColumnValuesAccumulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Installs the autofilter helper into a simple table (not composite).<br>
 * <br>
 * The features installed by addAutoFilterBehavior() include a popup menu on the headers listing the column's values.
 * See {@link AutoFilterFeature}.
 *
 * @param <T> the row identifier
 */
public class AutoFilterManager<T>
{
   /**
    * Null until addAutoFilterBehavior runs; setAllRows does nothing before then.
    */
   private JTable _table;
   private AutoFilterFeature _autoFilterFeature;

	public void addAutoFilterBehavior(JTable table)
   {
	   _table= table;
      attachAutoFilterFeature();
      setUpTableHeaderPopupMenuListener();
   }

   public void setAllRows(List<T> allRows, boolean clearFilters)
   {
	   AutoFilterableTableModel tableModel= getAutoFilterableTableModel();
	   if (tableModel == null)
	   {
		   return;
	   }
	   // The model's own setAllRows already reapplies filters through the registered feature; the
	   // call below reapplies again so that a cleared map takes effect.
	   tableModel.setAllRows(allRows);
	   if (clearFilters)
	   {
		   _autoFilterFeature.clearCurrentFilters();
	   }
	   _autoFilterFeature.reapplyFilters();
   }

   private void attachAutoFilterFeature()
   {
      // Adapts the plain table to the JTableIndirect type the feature expects.
      JTableIndirect aTable= new JTablePassthru(_table);
      // The cast throws ClassCastException if the table's model is not an AbstractTableModel.
      AbstractTableModel tableModel= (AbstractTableModel) _table.getModel();
      ColumnValuesAccumulator.AccumulationHelper<T> ah= initRowIdentifierHelper();
      ColumnValuesAccumulator columnValuesAccumulator= new ColumnValuesAccumulator<>(aTable, tableModel, ah);
      AutoFilterFeature.I_AutoFilterHelper<T> afh= initAutoFilterHelper();
      _autoFilterFeature= new AutoFilterFeature(aTable, tableModel, columnValuesAccumulator, afh);

	   // Registering the feature lets the model's setAllRows reapply the filters itself.
	   AutoFilterableTableModel filterableModel= getAutoFilterableTableModel();
	   if (filterableModel != null)
	   {
		   filterableModel.setFilterHelper(_autoFilterFeature);
	   }
   }

   public AutoFilterFeature getAutoFilterFeature()
   {
      return _autoFilterFeature;
   }

   /**
    * Row identifiers are the model's row objects taken from all rows, so the accumulator sees
    * unfiltered values; the model is looked up once, when this method runs.
    */
   private ColumnValuesAccumulator.AccumulationHelper<T> initRowIdentifierHelper()
   {
	   AutoFilterableTableModel tableModel= getAutoFilterableTableModel();
	   return new ColumnValuesAccumulator.AccumulationHelper<T>()
	   {
		   public List<T> getAllRowIdentifiers()
		   {
			   return tableModel.getAllRows();
		   }

		   public Object getRawValue(T rowIdentifier, int column)
		   {
			   return tableModel.getValue(rowIdentifier, column);
		   }
	   };
   }

   private AutoFilterFeature.I_AutoFilterHelper<T> initAutoFilterHelper()
   {
	   AutoFilterableTableModel tableModel= getAutoFilterableTableModel();
	   return new AutoFilterFeature.I_AutoFilterHelper<T>()
	   {
		   // Hides the rows in the model, then repaints the header so the blue filtered-column
		   // colors update.
		   public void setRowIdentifiersToFilter(Set<T> rowIdentifiers)
		   {
			   tableModel.setAutoFiltered(rowIdentifiers);
			   _table.getTableHeader().repaint();
		   }
	   };
   }

   private void setUpTableHeaderPopupMenuListener()
   {
      // No column predicate is checked here, so every column gets a menu; press and release are
      // both handled because platforms raise the popup trigger on different ones.
      _table.getTableHeader().addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            maybeShowPopupMenu(e);
         }

         public void mouseReleased(MouseEvent e)
         {
            maybeShowPopupMenu(e);
         }

         private void maybeShowPopupMenu(MouseEvent e)
         {
            if (e.isPopupTrigger())
            {
               JPopupMenu popupMenu= new JPopupMenu();
               _autoFilterFeature.addMenuItems(popupMenu, e);
               popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
         }
      });
   }

   /**
    * Returns the table's model, unwrapped from a TableSorter, as an AutoFilterableTableModel.
    * @return the model, or null when no table is set
    */
   private AutoFilterableTableModel getAutoFilterableTableModel()
   {
   	if (_table == null)
   	{
   		return null;
   	}

      TableModel tableModel= _table.getModel();
      if (tableModel instanceof TableSorter)
      {
	      tableModel = ((TableSorter)tableModel).getTableModel();
      }
	   // The cast throws ClassCastException if the unwrapped model is some other type.
	   return (AutoFilterableTableModel)tableModel;
   }

}
