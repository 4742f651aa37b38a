/*
 * Extends the server table so rows stay visible after servers and clients go away. Each row
 * records when it was created and, on removal, when it was disconnected. Clients added to a row
 * collect in a per-row list that is never shrunk. The model adds two date columns after the
 * inherited ones and takes the client column from that list. The renderer shades the rows of
 * disconnected servers grey unless they are selected. addClient and removeServer look up the
 * server's row and refresh the view only when such a row exists.
 */
package com.drarator.aurora.networking.metaserver.gui;

import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.ui.view.table.TableSorter;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class TableUserViewHistorical extends TableUserView {

	private static final long serialVersionUID = -6936372548644803750L;
	
	protected static final String CONNECTED_COL = "Connected";
	protected static final String DISCONNECTED_COL = "Disconnected";
	
	
	

	
	@Override
	protected JTable createScrollableComponent() {
		JTable table = super.createScrollableComponent();
		// Registered under Object.class, so the disconnected-row shading applies to every cell
		// that falls back to the Object renderer.
		table.setDefaultRenderer(Object.class, new ServerTableCellRenderer());
		return table;
	}
	
	
	@Override
	protected TableModel createTableModel() {
		return new HistoricalTableModel();
	}
	
	
	@Override
	protected HistoricalTableEntry createEntry(ServerData serverInfo, String loaderName) {
		return new HistoricalTableEntry(serverInfo, loaderName);
	}
	@Override
	protected HistoricalTableEntry getEntryAt(int rowIndex) {
		return (HistoricalTableEntry) super.getEntryAt(rowIndex);
	}
	@Override
	protected HistoricalTableEntry getEntryFor(ServerData serverData) {
		return (HistoricalTableEntry) super.getEntryFor(serverData);
	}

	
	@Override
	public void addClient(ServerData serverInfo, ClientData client) {
		
		HistoricalTableEntry entry = getEntryFor(serverInfo);
		if (entry != null) {
			// Clients are only ever appended, so a client added twice is listed twice, and the
			// list keeps growing for the life of the row.
			entry._persistentClients.add(client);
			refreshTableView();
		}
		
	}
	
	@Override
	public void removeClient(ServerData serverInfo, ClientData client) {
		// no-op, we don't actually remove it in a historical view.
	}
	
	@Override
	public void removeServer(ServerData serverData) {
		
		HistoricalTableEntry entry = getEntryFor(serverData);
		if (entry != null) {
			// The row stays in the table; only its flag and disconnect time change, and the
			// renderer and the Disconnected column then show them.
			entry.disconnect();
			refreshTableView();
		}
		
	}
	
	//=============== INNER CLASSES ================//

	protected class HistoricalTableEntry extends ServerTableEntry {

		/**
		 * Holds every client added for this server; removeClient never takes anything out of it.
		 */
		private final List<ClientData> _persistentClients = new ArrayList<ClientData>();
		private final Date _connectedTime;
		/**
		 * Stays null until disconnect runs, so the Disconnected column renders empty for a live
		 * server.
		 */
		private Date _disconnectedTime;
		private boolean _connected = true;
		public HistoricalTableEntry(ServerData server, String loaderName) {
			super(server, loaderName);
			_connectedTime = new Date();
			_disconnectedTime = null;
		}
		/**
		 * A second call overwrites the time with the later one.
		 */
		public void disconnect() {
			
			_connected = false;
			_disconnectedTime = new Date();
		}
	}


	protected static final String[] ADDTL_COLUMN_NAMES = {
		CONNECTED_COL,
		DISCONNECTED_COL,
	};
	
	protected class HistoricalTableModel extends ServerInfoTableModel {
		
		private static final long serialVersionUID = 5572177698704714314L;
		
		

		protected HistoricalTableModel() {
			super();
		}
		
		@Override
		public int getColumnCount() {
			// Example: with three base names the extra columns get indices 3 and 4, and
			// getColumnName maps 3 back to ADDTL_COLUMN_NAMES[0].
			return COLUMN_NAMES.length + ADDTL_COLUMN_NAMES.length;
		}
		
		@Override
		public String getColumnName(int column) {
			if (column < COLUMN_NAMES.length) {
				return COLUMN_NAMES[column];
			}
			return ADDTL_COLUMN_NAMES[column - COLUMN_NAMES.length];
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Cells are chosen by column name rather than index, so the override of the Clients
			// column works wherever that name sits among the base columns.
			String colName = getColumnName(columnIndex);
			
			HistoricalTableEntry serverEntry = getEntryAt(rowIndex);
			if (CONNECTED_COL.equals(colName)) {
				return serverEntry._connectedTime;
			} else if (DISCONNECTED_COL.equals(colName)) {
				return serverEntry._disconnectedTime;
			} else if ("Clients".equals(colName)) {
				return getClientString(serverEntry._persistentClients);
			}
			
			return super.getValueAt(rowIndex, columnIndex);
		}
	}
	
	
	/**
	 * Class to change the row color if the server is no longer connected. 
	 */
	private class ServerTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -3198587647494359148L;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The renderer component is reused for every cell, so its background is reset on each
			// call; without this, one grey row would tint the cells painted after it.
			super.setBackground(null);
			if (table.getModel() instanceof TableSorter) {
				// With a TableSorter model the view row is mapped to the model row, so getEntryAt
				// reads the row that is actually shown after sorting.
				row = ((TableSorter) table.getModel()).modelIndex(row);
			}
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			HistoricalTableEntry entry = getEntryAt(row);
			// Selected rows keep the selection colour, so the selection stays visible on
			// disconnected servers.
			if (!entry._connected && !isSelected) {
				super.setBackground(Color.lightGray);
			}
			
			return c;
		}
	}
}
