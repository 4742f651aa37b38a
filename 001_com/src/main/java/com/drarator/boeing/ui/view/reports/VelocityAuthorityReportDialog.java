package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.boeing.interfaces.velocity.VelocityAuthoritySelectionData;
import com.drarator.boeing.interfaces.velocity.VelocityAuthoritySelectionData.AuthorityInfo;
import com.drarator.boeing.interfaces.velocity.VelocityAuthoritySelectionData.DummyAuthorityEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Pops up a dialog listing all the control station records imported
 * from an IP File, with the ability to select a given entry or group
 * of entries, and assign them to "Ignore Velocity Authority"
 */
public class VelocityAuthorityReportDialog extends JDialog {
	// Serial GUID
	private static final long serialVersionUID = 8534217625412391828L;

	// Table 
	private final JTable _table;
	private final AuthorityTableModel _tableModel;
	// Flag for if the user hit "apply" or the close button
	private boolean _userConfirmed;
	
	
	/**
	 * Create / fill in the table
	 * 
	 * @param owner - the frame this dialog is being called from
	 * @param data - the data being displayed in the table
	 */
	public VelocityAuthorityReportDialog(Frame owner, VelocityAuthoritySelectionData data) {
		super(owner, "Authority Assignment", true);
        // Closing from the title bar does nothing; only Apply hides the dialog, so _userConfirmed
        // can only end up true once it is dismissed.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
         
        // At most 1200 x 400, limited by the sub-window maximum
        Point maxSize = GuiUtil.getSubWindowMax();
		// Each side is capped separately, e.g. a sub-window max of 1600 x 300 gives 1200 x 300.
		setSize(new Dimension((int) Math.min(maxSize.getX(), 1200), (int) Math.min(maxSize.getY(), 400)));
        
		// Store / keep track of the data
		_tableModel = new AuthorityTableModel(data);
		TableSorter sorter = new TableSorter(_tableModel);
		// Rows and columns passed to prepareRenderer and isCellEditable are view indices from the
		// sorter, not model indices.
		_table = new JTable(sorter) {
			private static final long serialVersionUID = 1L;
            @Override
            public Component prepareRenderer(TableCellRenderer renderer,int row, int column) 
            { 
              Component c = super.prepareRenderer(renderer, row, column); 
              // Only non-editable cells get a custom background; editable cells keep the
              // renderer's own colour. Columns up to Final Authority are tinted blue and the
              // other-file columns grey.
              if (!isCellEditable(row, column)) {
	              if (column <=  AuthorityTableModel.FINAL_AUTH_COL)
	            	  c.setBackground(new Color(183, 215, 245)); // blueish
	              else
	            	  c.setBackground(Color.LIGHT_GRAY);
              }
              return c; 
            } 
        }; 
		sorter.setTableHeader(_table.getTableHeader());
        _userConfirmed = false;

		// Setup selection allowed / model stuff
		_table.setRowSelectionAllowed(true);
		// Row and column selection together give cell selection, limited to one contiguous block,
		// which is what PasteAction expects.
		_table.setColumnSelectionAllowed(true);
		_table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
        // Setup for paste
	    KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
	    // Ctrl+V is bound only while the table has focus.
	    _table.registerKeyboardAction(new PasteAction(),"Paste",paste,JComponent.WHEN_FOCUSED);
		
		GuiUtil.setPreferredColumnWidths(_table);
		
        // Create the buttons
        JButton selectAllButton = new JButton(new SelectAllButtonAction());
        JButton confirmButton = new JButton(new ConfirmButtonAction());

        // Use a box-layout for the buttons to make sure they're centered nicely
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(selectAllButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(confirmButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        
        // add the scroll-pane (center) and the button panel (south)
        JScrollPane tableScrollPane = new JScrollPane(_table);
        tableScrollPane.setBorder(BorderFactory.createTitledBorder("Current File Contents"));
        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        
        // Repack things
		GuiUtil.setPreferredColumnWidths(_table);
	}
	
	/**
	 * Return the altered authority information
	 * 
	 * @return data
	 */
	public VelocityAuthoritySelectionData getResultData() {
		return _tableModel.getResultData();
	}
	
	/**
	 * Return true if user choice confirmed, false otherwise
	 * 
	 * @return userConfirmed
	 */
	public boolean getUserConfirmed() {
		return _userConfirmed;
	}
	
	/**
	 * Model for the table
	 */
	private static class AuthorityTableModel extends AbstractTableModel {
		// Various column names
		private static final String IP = "IP Number";
		private static final String CS = "Control Station";
		private static final String LN = "Line Number";
		private static final String CURR_AUTH = "Current Authority";
		private static final String FINAL_AUTH = "Final Authority";
		private static final String OTHER_FILE = "Other Authority File";
		private static final String OTHER_FILE_POS = "Other File Position";
		private static final String OTHER_FILE_AUTH = "Other File Authority";
		private static final String OTHER_FILE_FINAL_AUTH = "Other File Final Authority";
		// Here for reference
		private static final String[] COLUMNS = new String[] {
			IP, CS, LN, CURR_AUTH, FINAL_AUTH, OTHER_FILE, OTHER_FILE_POS,
			OTHER_FILE_AUTH, OTHER_FILE_FINAL_AUTH
		};
		// Column indices
		private static final int IP_COL = 0, CS_COL = 1, LN_COL = 2, 
               CURR_AUTH_COL = 3, FINAL_AUTH_COL = 4,
               OTHER_FILE_COL = 5, OTHER_FILE_POS_COL = 6,
               OTHER_FILE_AUTH_COL = 7, OTHER_FILE_FINAL_AUTH_COL = 8;
		// Data being shown
		private final VelocityAuthoritySelectionData _data;
		
		/**
		 * Create the table model
		 * 
		 * @param data
		 */
		public AuthorityTableModel(VelocityAuthoritySelectionData data) {
			// Initialize the data and the flag for table highlighting
			initVelAuth(data);
			// initVelAuth runs on the argument before it is stored, so the model's first read
			// already sees the defaulted status.
			_data = data; 
		}
		
		/**
		 * Initialize the velocity authority highlighting for this table,
		 * which indicates whether a particular entry was allowed
		 * velocity authority when it was added to its original set
		 * of data.
		 * 
		 * The baseline is to assume that if an entry was snagged from
		 * the 'other set', then it is to be ignored as part of the
		 * current set of data.  This is because the entry was used
		 * when that data was applied to the network previously.
		 * 
		 * @param data
		 */
		protected void initVelAuth(VelocityAuthoritySelectionData data) {
			int ipCount = data.getNumIps();
			for (int row = 0; row < ipCount; row++) {
				// Only a row without another file's entry reads "none", and addEntry never leaves one
				// (it puts a dummy there), so every row keeps the authority status it was given.
				String otherInfo = data.getOtherFileInfoStringAt(row);
				if ("none".equals(otherInfo))
					data.setThisFileVelAuthorityStatusAt(row, true);
			} // end of loop over all ips
		}
		
		// Standard table-model accessors ensue
		
		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public int getRowCount() {
			return _data.getNumIps();
		}

		@Override
		public String getColumnName(int column) {
			if (column < 0 || column >= COLUMNS.length)
				return null;
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A row outside 0..getRowCount()-1 returns null instead of reaching the data lookup.
			if (rowIndex < 0 || rowIndex >= this.getRowCount())
				return null;
			AuthorityInfo rowInfo = _data.getAuthorityEntry(rowIndex);
			switch (columnIndex) {
			case IP_COL: return rowInfo.getIp();
			case CS_COL: return rowInfo.getCs();
			// The line number is concatenated with "" so the cell matches this column's String
			// class.
			case LN_COL: return rowInfo.getLn() + "";
			case CURR_AUTH_COL: return rowInfo.getThisFileInfo().isCurrAuthority(); 
			case FINAL_AUTH_COL: return rowInfo.getThisFileInfo().isUserSpecAuthority();
			case OTHER_FILE_COL: return rowInfo.getOtherFileInfo().getFilename();
			case OTHER_FILE_POS_COL: return rowInfo.getOtherFileInfo().getPosition();
			case OTHER_FILE_AUTH_COL: return rowInfo.getOtherFileInfo().isCurrAuthority();
			case OTHER_FILE_FINAL_AUTH_COL: return rowInfo.getOtherFileInfo().isUserSpecAuthority();
			default: return null;
			}
		}
		
		@Override
		public Class<?> getColumnClass(int col) {
			// These four columns are Boolean so JTable draws them as check boxes; the rest are
			// String.
			if (col == CURR_AUTH_COL || col == FINAL_AUTH_COL || col == OTHER_FILE_AUTH_COL || col == OTHER_FILE_FINAL_AUTH_COL)
				return Boolean.class;
			return String.class;
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			// A dummy entry for this file locks every column up to Final Authority, including the
			// Final Authority check box.
			if (col <= FINAL_AUTH_COL) {
				AuthorityInfo rowInfo = _data.getAuthorityEntry(row);
				if (rowInfo.getThisFileInfo() instanceof DummyAuthorityEntry)
					return false;
			}
			// Only the two final-authority columns can be edited; the result of the dummy check
			// above takes precedence.
			if (col == FINAL_AUTH_COL || col == OTHER_FILE_FINAL_AUTH_COL)
				return true;
			return false;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			super.setValueAt(value, rowIndex, columnIndex);
			// The two final-authority flags are kept opposite. Setting one to true sets the other
			// to false, and both cells are refreshed.
			if (columnIndex == FINAL_AUTH_COL || columnIndex == OTHER_FILE_FINAL_AUTH_COL) {
				boolean setVal = ((Boolean)value).booleanValue();
				// In both if and else cases, one param is setVal, the other is NOT setVal
				boolean curFileIsAuth = (columnIndex == FINAL_AUTH_COL) ? setVal : !setVal;
				boolean otherFileIsAuth = (columnIndex == FINAL_AUTH_COL) ? !setVal : setVal;
			    _data.getAuthorityEntry(rowIndex).getThisFileInfo().setUserSpecAuthority(curFileIsAuth);
			    _data.getAuthorityEntry(rowIndex).getOtherFileInfo().setUserSpecAuthority(otherFileIsAuth);
			    // Also need to fire a changed table update
			    fireTableCellUpdated(rowIndex, FINAL_AUTH_COL);
			    fireTableCellUpdated(rowIndex, OTHER_FILE_FINAL_AUTH_COL);
			} // end of if clicking final auth button
			else 
				fireTableCellUpdated(rowIndex, columnIndex);
		}
		
		/**
		 * Return the data-model for this table
		 * 
		 * @return data
		 */
		public VelocityAuthoritySelectionData getResultData() {
			return _data;
		}
	}
	
	/**
	 * Selects all table entries and changes the button text to "unselect all".
	 * If already calling this method to "unselect all", the entries are
	 * unselected and the button text set back to "select all". 
	 */
    private class SelectAllButtonAction extends AbstractAction {
		private static final long serialVersionUID = 5469199522283930036L;
		private boolean inSelectState;
        public SelectAllButtonAction() {
            putValue(Action.NAME, "Select All");
            inSelectState = true;
        }
        public void actionPerformed(ActionEvent arg0) {
        	for (int row = 0; row < _table.getRowCount(); row++) {
        		// The value goes through the JTable, so view rows are converted by the sorter and
        		// dummy rows, which are not editable, may behave differently from the direct model
        		// write used by paste.
        		_table.setValueAt(inSelectState, row, AuthorityTableModel.FINAL_AUTH_COL);
        	}
        	// The state flips after every click, so the second click writes false to every row and
        	// the label swaps to match.
        	inSelectState = !inSelectState;
            if (inSelectState)
            	putValue(Action.NAME, "Select All");
            else
            	putValue(Action.NAME, "Unselect All");
        }
    }

    /**
     * Direct close. User confirmed should be set to true if
     *  the user clicked on this button
     */
    private class ConfirmButtonAction extends AbstractAction {
        public ConfirmButtonAction() {
            putValue(Action.NAME, "Apply");
        }
        public void actionPerformed(ActionEvent arg0) {
        	// The flag is set before hiding, so a caller blocked in the modal setVisible(true)
        	// already reads true when it resumes.
        	_userConfirmed = true;
            setVisible(false);
        }
    }
    
	/**
	 * Paste from the clipboard into the contents of this table for the currently selected rows, provided a single
	 * contiguous selection is made.
	 */
	private class PasteAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Get the data from the clipboard
            String trString;
            Clipboard system= Toolkit.getDefaultToolkit().getSystemClipboard();
            try {
            	trString = (String)(system.getContents(this).getTransferData(DataFlavor.stringFlavor));
            	// Parse the data
	            StringTokenizer st1= new StringTokenizer(trString,"\n");
	            // These are view rows from the sorted table; they are mapped to model rows before any
	            // write, since each write can re-sort the table.
	            int[] row=_table.getSelectedRows();
	            for (int i=0; i < row.length; i++)
	            	row[i] = ((TableSorter)_table.getModel()).modelIndex(row[i]);
	            
	            int numEntriesInClipboard = st1.countTokens();
	            
	            // Check if there is a single entry or if the number of entries
	            //  matches the number rows selected - if not, issue a warning
	            //  and leave
	            if (numEntriesInClipboard != 1 && row.length != numEntriesInClipboard) {
	            	JOptionPane.showMessageDialog(VelocityAuthorityReportDialog.this, 
	            		      "Incorrect selection range for paste: " + st1.countTokens() + (numEntriesInClipboard == 1 ? " entry" : " entries")
	            		       + " in clipboard, but " + row.length + " row" + (row.length > 1 ? "s" : "") + " selected.");
	            	return;
	            }
	            
	            boolean[] entriesToPaste = new boolean[row.length];
	            int curRow = 0;
	            if (numEntriesInClipboard == 1) {
		            // Paste that same value into the destination rows
	            	String boolString = st1.nextToken();
	            	// parseBoolean never throws: anything other than a case-insensitive "true"
	            	// becomes false, so the NumberFormatException handler below is never reached.
	            	Boolean boolValue = Boolean.parseBoolean(boolString);
    				for (int j = 0; j < entriesToPaste.length; j++) {
	            		entriesToPaste[j] = boolValue;
	            	}
	            } // end of if only one entry was copied
	            else {
		            // Match 1:1 between the number of selected rows
		            while(st1.hasMoreTokens()) {
	            		try {
			            	String boolString = st1.nextToken();
			            	Boolean boolValue = Boolean.parseBoolean(boolString);
			            	entriesToPaste[curRow++] = boolValue;
	            		} // end of try block
	            		catch (NumberFormatException ex) {
	                    	JOptionPane.showMessageDialog(VelocityAuthorityReportDialog.this, 
	                    		      "Clipboard contains a non-boolean value- aborting paste");
							return;
	            		} // end of catch block
		            } // end of loop over all lines	
	            } // end of if more than 1 entry added
	            
	            // Plug in the values to the table
	            for (int i=0; i < row.length; i++)
	            	_tableModel.setValueAt(entriesToPaste[i], row[i], AuthorityTableModel.FINAL_AUTH_COL);
	            
            } 
            catch(Exception ex){
                    // Any failure, including non-text clipboard contents, is only printed and the
                    // table is left unchanged.
                    ex.printStackTrace();
            }
		} // end of actionPerformed
	}
	
}
