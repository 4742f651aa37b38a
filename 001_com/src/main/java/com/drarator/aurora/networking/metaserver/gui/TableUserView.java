package com.drarator.aurora.networking.metaserver.gui;

import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderData;
import com.drarator.aurora.ui.view.table.TableSorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A MetaServerUserView that shows a single monster table with
 * all servers and their clients.
 */
public class TableUserView extends MetaServerUserView
{
  private static final long serialVersionUID = -6345491007760102879L;

  /** The table that shows the list of all servers and clients. */
  private JTable _table;

  /** The model for the above table */
  private TableModel _internalModel;

  /** Maps loader names to loaders */
  private final Map<String,LoaderData> _loaders = new HashMap<String,LoaderData>();

  /** A list of all servers that we are displaying, along with their associated LLH names. */
  private final List<ServerTableEntry> _serverInfo = new ArrayList<ServerTableEntry>();

  /**
   * Creates the table model for our server list.
   * @return a TableModel containing the server information in our list
   */
  protected TableModel createTableModel()
  { return new ServerInfoTableModel(); }

  /**
   * Gets a ServerTableEntry from the given server information in whatever
   * format we see fit.  This allows extending classes to add more fields
   * if they wish.
   * @param serverInfo is the ServerData to put in the returned entry
   * @param loaderName is the loader name to associate with the given ServerData object
   * @return a ServerTableEntry for the given server information
   */
  protected ServerTableEntry createEntry(ServerData serverInfo, String loaderName)
  { return new ServerTableEntry(serverInfo, loaderName); }

  /**
   * Gets the ServerTableEntry at the given row index.
   * @param rowIndex is the row index of the ServerTableEntry to get
   */
  protected ServerTableEntry getEntryAt(int rowIndex)
  { return _serverInfo.get(rowIndex); }

  /**
   * Gets the ServerTableEntry for the given server data.
   * @param serverData is the ServerData object to search with
   * @return the ServerTableEntry corresponding to the given ServerData object
   */
  protected ServerTableEntry getEntryFor(ServerData serverData)
  {
    for (ServerTableEntry entry : _serverInfo)
    {
      // Matches by identity, so removal only works with the same ServerData instance that was
      // added.
      if (entry._server==serverData)
        return entry;
    }
    return null;
  }

  /** Refreshes our table view. */
  protected void refreshTableView()
  {
    AbstractTableModel tableModel = (AbstractTableModel) _internalModel;
    // The table keeps its own columns through the structure change (see createScrollableComponent),
    // so the user's column sizes stay; the data change then redraws every row.
    tableModel.fireTableStructureChanged();
    tableModel.fireTableDataChanged();
  }

  /**
   * Creates and returns the component to be displayed to the user.
   * @return a Component to display
   */
  @Override
  protected JTable createScrollableComponent()
  {
    _internalModel = createTableModel();
    TableSorter sorter = new TableSorter(_internalModel);
    _table = new JTable(sorter);
    // The columns are fixed, so an update keeps the ones the user has sized and moved.
    _table.setAutoCreateColumnsFromModel(false);
    // Giving the sorter the header lets clicks on a column header sort rows.
    sorter.setTableHeader(_table.getTableHeader());
    _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // Skips intermediate events during a drag so buttons update once per selection.
        if (!e.getValueIsAdjusting())
        {
          boolean enable = _table.getSelectedRows().length>0;
          _killBtn.setEnabled(enable);
          _msgBtn.setEnabled(enable);
        }
      }
    });
    return _table;
  }

  @Override
  public void addLoadingHelper(LoaderData loader)
  { _loaders.put(loader.getUniqueName(), loader); }

  @Override
  public void removeLoadingHelper(String loaderName)
  { _loaders.remove(loaderName); }

  @Override
  public void updateLoadingHelper(LoaderData info) { }

  @Override
  public void addServer(ServerData serverInfo, String loaderName)
  {
    // The same server added twice gets two rows; removal then takes out only the first.
    _serverInfo.add(createEntry(serverInfo,loaderName));
    refreshTableView();
  }

  @Override
  public void removeServer(ServerData serverInfo)
  {
    ServerTableEntry entry = getEntryFor(serverInfo);
    if (entry!=null)
    {
      _serverInfo.remove(entry);
      refreshTableView();
    }
  }

  @Override
  public void addClient(ServerData server, ClientData client)
  { refreshTableView(); }

  @Override
  public void removeClient(ServerData server, ClientData client)
  { refreshTableView(); }

  @Override
  public Collection<ServerData> getSelectedServers()
  {
    List<ServerData> selectedServers = new ArrayList<ServerData>();
    int[] selRows = _table.getSelectedRows();
    for (int row : selRows)
    {
      int modelRow = row;
      // View rows differ from model rows once sorted, so each is mapped back before indexing
      // _serverInfo.
      if (_table.getModel() instanceof TableSorter)
      {
        TableSorter sorter = (TableSorter) _table.getModel();
        modelRow = sorter.modelIndex(modelRow);
      }
      selectedServers.add(_serverInfo.get(modelRow)._server);
    }

    return selectedServers;
  }

  //*************************
  // Inner Class: ServerTableEntry
  //*************************

  /** Information entered into the table view */
  protected static class ServerTableEntry
  {
    /** The server data */
    public ServerData _server;

    /** The loader name */
    public String _loaderName;

    /**
     * Creates a ServerTableEntry.
     * @param server is the ServerData for this entry
     * @param loaderName is the unique name of the loader for this entry
     */
    public ServerTableEntry(ServerData server, String loaderName)
    { _server = server; _loaderName = loaderName; }
  }

  //*************************
  // Inner Class: ServerInfoTableModel
  //*************************

  protected static final String LLH_NAME_COL = "LLH Name";
  /**
   * Values are matched by column name, so reordering COLUMN_NAMES does not change which value a
   * column shows.
   */
  protected static final String SESSION_NAME_COL = "Session Name";
  protected static final String ALLOWS_JOINING_COL = "Allows Joining?";
  protected static final String CLIENTS_COL = "Clients";
  protected static final String[] COLUMN_NAMES =
    new String[] { LLH_NAME_COL,
                   SESSION_NAME_COL,
                   ALLOWS_JOINING_COL,
                   CLIENTS_COL };

  /** Table model that takes servers and provides all the associated information. */
  protected class ServerInfoTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 5572177698704714314L;

    @Override
    public int getRowCount()
    { return _serverInfo.size(); }

    @Override
    public int getColumnCount()
    { return COLUMN_NAMES.length; }

    @Override
    public String getColumnName(int column)
    { return COLUMN_NAMES[column]; }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      String colName = getColumnName(columnIndex);
      ServerTableEntry serverEntry = getEntryAt(rowIndex);
      if (LLH_NAME_COL.equals(colName))
        return serverEntry._loaderName;
      if (SESSION_NAME_COL.equals(colName))
        return serverEntry._server.getSessionName();
      // Returned as a boxed Boolean from the server data.
      if (ALLOWS_JOINING_COL.equals(colName))
        return serverEntry._server.allowsJoining();
      if (CLIENTS_COL.equals(colName))
        return getClientString(serverEntry._server.getClients());

      // Reached only for a column name not handled above.
      return null;
    }
  }
}
