/*
 * Shows cycle start dates in a two-column table, with each row numbered from 1 beside its
 * formatted date, and lets the user retype the dates. The table model reads and writes the array
 * given to the constructor directly, so accepted edits change the caller's array in place.
 * showDialog places the panel above an OK button in a modal dialog that closes when OK is pressed.
 */
package com.drarator.boeing.analysis.multiship;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.CalendarParser;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Displays detailed information about Multiship cycle dates
 */
public class MultishipCycleDetailPanel extends JPanel {
  private static final long serialVersionUID = -6490539123931719920L;
  
  private final JTable      cycleTable;
  private final Date[]      startDates;
  
  /**
   * Static, so every dialog opened from any panel is given the same Rectangle instance.
   */
  private static final Rectangle savedBounds = new Rectangle();
  
  /**
   * Creates a new panel showing the given cycle start dates in an editable table
   */
  public MultishipCycleDetailPanel(SchedulingGuiDataModel dataModel, Date[] startDates) {
    // The array is kept by reference, not copied, and the table's row count follows its length.
    this.startDates = startDates;
    
    setLayout(new BorderLayout());
    
    // build table
    cycleTable = new JTable(new CycleTableModel());
    GuiUtil.setPreferredColumnWidths(cycleTable);
    
    // add table to panel
    add(new JScrollPane(cycleTable), BorderLayout.CENTER);
  }
  
  /**
   * Displays the table in a modal dialog
   */
  public void showDialog(Dialog parent) {
    // The dialog is modal, so setVisible below blocks until the dialog is disposed.
    final JDialog dialog = new PositionMemoryDialog(parent, "Automated Multi-Ship Cycle Details", true, 200, 300, savedBounds);     
    JPanel contentPane = new JPanel(new BorderLayout());
    
    /* OK button */
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() 
      {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Nothing needs committing here, because edits were already written into the array.
          dialog.dispose();
        }
      });
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    
    /* Build dialog */
    contentPane.add(this, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);
    dialog.add(contentPane);
    dialog.setVisible(true);
  }

  /*======================================================================
   * CycleTableModel
   */
  private class CycleTableModel extends AbstractTableModel {
    private static final long serialVersionUID = -5623846280944929702L;
    private final CalendarParser parser = new CalendarParser();
    
    public CycleTableModel() {}
    
    /**
     * @see AbstractTableModel#getColumnName(int) 
     */
    @Override
    public String getColumnName(int i) {
      switch (i) {
        case 0:         return "Iteration";
        // Any index other than 0 gets this name, and getColumnCount limits this to column 1.
        default:        return "Start Date";
      }
    }
    
    /**
     * @see AbstractTableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
      return 2;
    }
    
    /**
     * @see AbstractTableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
      // An empty array shows a table with no rows.
      return startDates.length;
    }
    
    /**
     * @see AbstractTableModel#getValueAt(int, int) 
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      switch (columnIndex) {
        // Row 0 shows iteration 1.
        case 0:             return rowIndex + 1;
        default:
          Date date = startDates[rowIndex];
          // The same parser reads edited text back in setValueAt.
          return parser.format(new ShaiCalendar(date), null);
      }
    }
    
    /**
     * @see AbstractTableModel#setValueAt(java.lang.Object, int, int) 
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if (columnIndex == 1) {
        try {
          // The cast expects the cell editor to hand back text.
          ShaiCalendar calendar = parser.parse((String) value, null); 
          // A null result, like a ParseException, leaves the stored date unchanged.
          if (calendar != null) {
            startDates[rowIndex] = calendar.getTime();
          }
        } catch (ParseException e) {
          // non-critical
        }
      }
    }
    
    /**
     * @see AbstractTableModel#isCellEditable(int, int) 
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Iteration numbers come from the row index, so only the date column can be changed.
      if (columnIndex == 1) return true;
      return false;
    }
  }
}
