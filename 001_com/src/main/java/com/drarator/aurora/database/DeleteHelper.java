/*
 * Deletes all rows that belong to one or more models, using Hibernate mapping metadata read once
 * in the constructor to choose the tables and their order. The constructor walks the class
 * hierarchies rooted at ModelElement and ResourceCombination and orders their tables
 * subclass-first. It then records the collection tables whose owning table is one of those class
 * tables. A full delete clears collection tables, then a fixed set of routine and exception
 * tables, then class tables. A shallow delete clears only chosen elements' class-table rows. Every
 * statement goes through one builder that counts rows and sends progress; per-run state lives in
 * instance fields.
 */
package com.drarator.aurora.database;

import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.progress.ProgressSender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;

public class DeleteHelper {
    /**
     * When set, each delete run is wrapped in Oracle session SQL tracing, with a trace file tagged
     * by the first model id.
     */
    private static boolean TRACING = false;
    /**
     * Label passed to MarkTracker.markStart and markEnd around each delete run.
     */
    private static final String DEL_MARK = "delete";
    /**
     * The mapping walk skips these tables and doManualDeletes clears them with hand-written
     * statements; the array length is counted in the progress total.
     */
    private static final String[] MANUAL_TABLES =
        {
        // Model Info
        "MODEL_INFO_CSLN", "MODEL_INFO",
        // Daily routines
        "SHIFT_HOURS",
        "SHIFT_NAMES",
        "SHIFT_STARTS",
        "WORKDAYS",
        "ROUTINES",
        // Exception Routines
        "EXCEPTION_SHIFT_HOURS",
        "EXCEPTION_SHIFT_NAMES",
        "EXCEPTION_SHIFT_STARTS",
        "WORK_EXCEPTIONS",
        // Breaks
        "BREAK_INFO"
        };
    // Pair.first indicates whether the ID is first index or last index in db. Pair.second indicates offset to model ID
    private static final Map<String,Pair<Boolean,Integer>> ID_OFFSET_MAP = new HashMap<String,Pair<Boolean,Integer>>();
    static {
        // For SCHEDULABLE_RESOURCE_REQS the model id is counted back one column from the end, so a
        // table with 6 columns gives position 5.
        ID_OFFSET_MAP.put("SCHEDULABLE_RESOURCE_REQS", new Pair<Boolean,Integer>(Boolean.FALSE, 1));
    }
    private String _progressMessage;
    private ProgressSender _progressSender;
    private Dispatcher _dispatcher;
    private CommunicationLink.TargetedCommunicationHelper _link;
    /**
     * Statements executed in the current run; reset at the start of every run and tested against
     * _fivePercent to time progress messages.
     */
    private int _deleteCounter;
    private double _totalDeletes;
    /**
     * Number of statements between progress messages, fixed in init.
     */
    private int _fivePercent;
    /**
     * Top of the reported progress scale; with 100, reported values run from 0 to 99.
     */
    private int _progressFactor;
    /**
     * Turned on by the first statement that runs while DEBUG_SQL is set and never turned off, so
     * later runs keep printing table names and row counts.
     */
    private boolean _print;
    private int _totalRowsAffected;

    /**
     * Class tables in delete order, subclass tables before their base; also the lookup set for
     * isModelElementTable.
     */
    private final List<TableInfo> _classesToDelete = new ArrayList<TableInfo>();
    /**
     * Collection tables, each with a null parent; in a full delete they are cleared before any
     * class table.
     */
    private final List<TableInfo> _collectionsToDelete = new ArrayList<TableInfo>();

    public DeleteHelper(Configuration cfg) {
        _progressSender = new ProgressSender();
        init(cfg);
    }

    private void init(Configuration cfg){
        // Must run first, because initCollectionsToDelete keeps a collection only when its owning
        // table is already in _classesToDelete.
        initClassesToDelete(cfg);
        initCollectionsToDelete(cfg);
        _totalDeletes = MANUAL_TABLES.length + _classesToDelete.size() + _collectionsToDelete.size();
        // Statements per five percent, rounded up: 90 tables give 90/20 = 4.5, ceil 5, so progress
        // goes out on every fifth statement. The twelve manual tables alone make this at least 1,
        // which keeps the modulo in makeDeleteCall from dividing by zero.
        _fivePercent = (int)Math.round((Math.ceil(_totalDeletes/20)));
    }

    @SuppressWarnings("rawtypes")
    private void initCollectionsToDelete(Configuration cfg) {
        Iterator<Collection> collIt = cfg.getCollectionMappings();
        while (collIt.hasNext()) {
            Collection collection = collIt.next();
            Table collectionTable = collection.getCollectionTable();
            String collectionTableName = collectionTable.getName();
            // Collection tables that are also manual are left to doManualDeletes.
            if (!isManual(collectionTableName)) {
                Table elementTable = collection.getTable();
                String elementTableName = elementTable.getName();
                if (isModelElementTable(elementTableName)) {
                    // Uses the same position rule as class tables, with the element id column
                    // taken directly before the model column.
                    int modelColumn = getModelColumn(collectionTable);
                    String columnName = collectionTable.getColumn(modelColumn).getName();
                    String elementIdColumnName = collectionTable.getColumn(modelColumn-1).getName();
                    _collectionsToDelete.add(new TableInfo(null, collectionTableName, columnName, elementIdColumnName));
                }
            }
        }
    }

    /**
     * Finds the column number of the column holding the model id
     * @return column number of column holding the model id
     */
    protected int getModelColumn(Table table) {
        // Position of the model id column, as passed to Table.getColumn, for tables not in
        // ID_OFFSET_MAP; callers take the element id column one position earlier.
        int ret = 2;
        String tableName = table.getName();
        if (ID_OFFSET_MAP.containsKey(tableName)) {
            Pair<Boolean,Integer> offsetInfo = ID_OFFSET_MAP.get(tableName);
            if (offsetInfo.getFirst()) {
                // offset is forward
                ret = offsetInfo.getSecond();
            }
            else {
                // offset counted back from the last column
                int numColumns = table.getColumnSpan();
                ret = numColumns-offsetInfo.getSecond();
            }
        }
        return ret;
    }

    private boolean isModelElementTable(String tableName) {
        boolean ret = false;
        // Matches by table name; runs only during construction.
        for (TableInfo info : _classesToDelete) {
            if (info._tableName.equals(tableName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Recursively look through all classes and deduce appropriate tables from which to delete.
     * The leaf-most descendant classes come first, so that a subclass table is deleted from
     * before the table of its base class.
     *
     * e.g. BaseDTOClass-Type1
     *               -Type2
     *               -Type3
     * would have Items stored as
     * BASE_DTO_CLASS Table has item_id
     * TYPE1 Table has item_id, type1 data
     * TYPE2 Table has item_id, type2 data
     * TYPE3 Table has item_id, type3 data
     */
    @SuppressWarnings("rawtypes")
    private void initClassesToDelete(Configuration cfg) {
        // The ModelElement hierarchy is walked first, so its tables come before the
        // ResourceCombination tables in the delete order.
        initClassesToDelete(cfg, ModelElement.class.getName());
        initClassesToDelete(cfg, ResourceCombination.class.getName());
    }
    
    private void initClassesToDelete(Configuration cfg, String targetClass) {
        // Queue of tables whose subclass tables have all been placed; leaves enter it first, in
        // discovery order.
        LinkedList<TableInfo> prereqsMet = new LinkedList<TableInfo>();
        PersistentClass root = cfg.getClassMapping(targetClass);
        createTableInfo(root, null, prereqsMet);
        // Throws NoSuchElementException if the root table is manual, because nothing is queued in
        // that case.
        TableInfo curr = prereqsMet.removeFirst();
        while (curr != null) {
            _classesToDelete.add(curr);
            TableInfo parent = curr._parent;
            if (parent != null) {
                // TableInfo.equals compares table names, so the child is found by name.
                parent.removeChild(curr);
                // Example: BASE with subclasses TYPE1 and TYPE2 yields TYPE1, TYPE2, then BASE
                // once its last child has been removed.
                if (parent._children.isEmpty()) {
                    // parent's prereqs are met
                    prereqsMet.addLast(parent);
                }
            }
            if (prereqsMet.isEmpty()) {
                curr = null;
            }
            else {
                curr = prereqsMet.removeFirst();
            }
        }
        
    }

    @SuppressWarnings("rawtypes")
    private void createTableInfo(PersistentClass basis, TableInfo parent, LinkedList<TableInfo> prereqsMet) {
        Table table = basis.getTable();
        String tableName = table.getName();
        // Returning here also drops every subclass table below a manual table.
        if (isManual(tableName)) {
            // manual tables are deleted separately
            return;
        }
        int modelColumn = getModelColumn(table);
        String columnName = table.getColumn(modelColumn).getName();
        String elementIdColumnName = table.getColumn(modelColumn-1).getName();
        TableInfo newInfo = new TableInfo(parent, tableName, columnName, elementIdColumnName) ;
        // The child is registered before the recursion, so a parent holds all of its children
        // before any of them is removed.
        if (parent != null) {
            parent.addChild(newInfo);
        }
        Iterator<PersistentClass> childrenIt = basis.getDirectSubclasses();
        // Only leaves seed the queue; inner tables are queued later, when their last child is
        // placed.
        if (childrenIt.hasNext()) {
            while (childrenIt.hasNext()) {
                PersistentClass childClass = childrenIt.next();
                createTableInfo(childClass, newInfo, prereqsMet);
            }
        }
        else {
            // leaf
            prereqsMet.addLast(newInfo);
        }
    }

    private boolean isManual(String tableName) {
        boolean ret = false;
        for (String manual : MANUAL_TABLES) {
            if (manual.equals(tableName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Execute a delete, reporting progress over a communication link
     * @param deleteInfo Whether or not to delete Model Info
     * @param id model id
     * @throws SQLException
     */
    public void delete(Connection conn, boolean deleteInfo, long id, CommunicationLink.TargetedCommunicationHelper link,
        String message) throws SQLException {
        // With a factor of 100, reported progress runs from 0 to 99.
        delete(conn, deleteInfo, id, link, message, 100);
    }

    public void delete(Connection conn, boolean deleteInfo, long id, CommunicationLink.TargetedCommunicationHelper link,
        String message, int progressFactor) throws SQLException {
        _progressMessage = message;
        _progressFactor = progressFactor;
        _link = link;
        // Only one progress target is kept; clearing the dispatcher makes makeDeleteCall send to
        // the link.
        _dispatcher = null;
        doDelete(conn, deleteInfo, id);
    }

    public void delete(Connection conn, boolean deleteInfo, long id, Dispatcher disp, String message, int progressFactor)
            throws SQLException {
        _progressMessage = message;
        _progressFactor = progressFactor;
        _dispatcher = disp;
        _link = null;
        doDelete(conn, deleteInfo, id);
    }

    /**
     * This overload and the list overload leave the progress factor, link and dispatcher from any
     * earlier call in place.
     */
    public void delete(Connection conn, boolean deleteInfo, long id) throws SQLException {
    	List<Long> ids = new ArrayList<Long>();
    	ids.add(id);
    	delete(conn, deleteInfo, ids);
    }

    public void delete(Connection conn, boolean deleteInfo, List<Long> ids) throws SQLException {
        doDelete(conn, deleteInfo, ids);
    }

    protected void doDelete(Connection conn, boolean deleteInfo, long id) throws SQLException {
    	List<Long> ids = new ArrayList<Long>();
    	ids.add(id);
    	doDelete(conn, deleteInfo, ids);
    }
    
    /**
     * Only delete the given elements' rows from the class tables
     * @throws SQLException 
     */
    public void doShallowDelete(Connection conn, Long id, ModelElement[] elsToDelete) throws SQLException {
        MarkTracker.markStart(DEL_MARK);
        _totalRowsAffected = 0;
        _deleteCounter = 0;
        List<Long> mIds = new ArrayList<Long>(1);
        mIds.add(id);
        String ids = makeString(mIds);
        if (TRACING) {
        	conn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = true");
        	conn.createStatement().executeUpdate("ALTER SESSION SET tracefile_identifier = delete_"+mIds.get(0));
        }
        // element ids are deleted in chunks of 50
        List<List<String>> chunkedIds = getChunkedElementIds(elsToDelete, 50);
        // The model id list becomes a single-element list holding "42" instead of "(42)", matching
        // the shape of each element chunk; makeString later wraps it back to (42).
        List<String> modelIdHusk = new ArrayList<String>(1);
        ids = ids.replace("(", "");
        ids = ids.replace(")", "");
        modelIdHusk.add(ids);
        // Example: model 42 and 120 elements give chunks of 50, 50 and 20, so each class table
        // gets three statements of the form DELETE FROM T WHERE modelCol IN (42) AND elementCol IN
        // (1,2,...). An empty element array gives no chunks and deletes nothing.
        for (TableInfo info : _classesToDelete) {
            List<String> columnList = new ArrayList<String>(2);
            columnList.add(info._modelIdColumnName);
            columnList.add(info._elementIdColumnName);
            for (List<String> chunk : chunkedIds) {
                List<List<String>> queryList = new ArrayList<List<String>>(2);
                queryList.add(modelIdHusk);
                queryList.add(chunk);
                makeDeleteCall(conn, info._tableName, columnList, queryList);
            }
        }
        if (TRACING) {
            conn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = false");
        }
        if (ObjectModelDatabaseHelper.DEBUG_SQL) {
            System.out.println(_totalRowsAffected +" total rows deleted");
        }
        MarkTracker.markEnd(DEL_MARK);
    }
    
    private List<List<String>> getChunkedElementIds(ModelElement[] elsToDelete, int chunkSize) {
        // A new chunk starts whenever the current one reaches chunkSize, so only the last chunk
        // can be shorter.
        List<List<String>> retList = new LinkedList<List<String>>();
        List<String> currList = null;
        for (ModelElement el : elsToDelete) {
            if (currList == null || currList.size() == chunkSize) {
                currList = new ArrayList<String>(chunkSize);
                retList.add(currList);
            }
            // Ids become plain decimal strings that go straight into the SQL text.
            String idStr = String.valueOf(el.getId().getValue());
            currList.add(idStr);
        }
        return retList;
    }

    /**
     * vectorized delete
     * @throws SQLException
     */
    protected void doDelete(Connection conn, boolean deleteInfo, List<Long> idList) throws SQLException {
        MarkTracker.markStart(DEL_MARK);
        _totalRowsAffected = 0;
        _deleteCounter = 0;
        // Ids 1, 2 and 3 give "(1,2,3)"; an empty list gives null, which reaches makeDeleteCall as
        // IN (null) and matches no rows.
        String ids = makeString(idList);
        if (TRACING) {
        	conn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = true");
        	conn.createStatement().executeUpdate("ALTER SESSION SET tracefile_identifier = delete_"+idList.get(0));
        }
        // Collection tables go first, then the manual tables, then the class tables subclass-first
        // in the order built by initClassesToDelete.
        for (TableInfo info : _collectionsToDelete) {
            makeDeleteCall(conn, info._tableName, info._modelIdColumnName, ids);
        }
        doManualDeletes(conn, deleteInfo, ids);
        for (TableInfo info : _classesToDelete) {
            makeDeleteCall(conn, info._tableName, info._modelIdColumnName, ids);
        }
        if (TRACING) {
            conn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = false");
        }
        if (ObjectModelDatabaseHelper.DEBUG_SQL) {
            System.out.println(_totalRowsAffected +" total rows deleted");
        }
        MarkTracker.markEnd(DEL_MARK);
    }

    private void doManualDeletes(Connection conn, boolean deleteInfo, String ids) throws SQLException {
        // With deleteInfo false, the MODEL_INFO and MODEL_INFO_CSLN rows are kept; when deleted,
        // the CSLN rows go first.
        if (deleteInfo) {
            makeDeleteCall(conn, "MODEL_INFO_CSLN", "MODEL_INFO_ID", ids);
            makeDeleteCall(conn, "MODEL_INFO", "MODEL_INFO_ID", ids);
        }
        
        // daily routine deletes
        String routineIds = buildIdList(conn, "SELECT DISTINCT ROUTINE_ID FROM ROUTINES WHERE NOT ROUTINE_ID IN "+
                "(SELECT ROUTINE_ID FROM CALENDAR_ROUTINES)");
        String dailyRoutineIds = buildIdList(conn, "SELECT DISTINCT DAILY_ROUTINE_ID FROM DAILY_ROUTINE_MAP WHERE NOT ROUTINE_ID IN "+
            "(SELECT ROUTINE_ID FROM CALENDAR_ROUTINES)");
        // routine stuff to delete
        makeDeleteCall(conn, "SHIFT_HOURS","DAILY_ROUTINE_ID", dailyRoutineIds);
        makeDeleteCall(conn, "SHIFT_NAMES","DAILY_ROUTINE_ID", dailyRoutineIds);
        makeDeleteCall(conn, "SHIFT_STARTS","DAILY_ROUTINE_ID", dailyRoutineIds);
        makeDeleteCall(conn, "BREAK_INFO", "DAILY_ROUTINE_ID", dailyRoutineIds);
        makeDeleteCall(conn, "DAILY_ROUTINES", "DAILY_ROUTINE_ID", dailyRoutineIds);
        makeDeleteCall(conn, "DAILY_ROUTINE_MAP", "ROUTINE_ID", routineIds);
        makeDeleteCall(conn, "ROUTINES", "ROUTINE_ID", routineIds);
        // work exception deletes
        String exceptionIds = buildIdList(conn,"SELECT DISTINCT WORK_EXCEPTION_ID FROM WORK_EXCEPTIONS WHERE NOT WORK_EXCEPTION_ID IN "+
            "(SELECT WORK_EXCEPTION_ID FROM HOLIDAY_SET_WORK_EXCEPTIONS)");
        makeDeleteCall(conn, "EXCEPTION_SHIFT_HOURS", "WORK_EXCEPTION_ID", exceptionIds);
        makeDeleteCall(conn, "EXCEPTION_SHIFT_NAMES", "WORK_EXCEPTION_ID", exceptionIds);
        makeDeleteCall(conn, "EXCEPTION_SHIFT_STARTS", "WORK_EXCEPTION_ID", exceptionIds);
        makeDeleteCall(conn, "WORK_EXCEPTIONS", "WORK_EXCEPTION_ID", exceptionIds);
    }

    private String buildIdList(Connection conn, String query) throws SQLException {
        // Reads the first column of each row as a long and returns the list in makeString form, or
        // null when there are no rows.
        PreparedStatement statement = conn.prepareStatement(query);
        ResultSet resultSet = statement.executeQuery();
        List<Long> idList = new ArrayList<Long>();
        while(resultSet.next()) {
            idList.add(resultSet.getLong(1));
        }
        resultSet.close();
        statement.close();
        return makeString(idList);
    }

    private void makeDeleteCall(Connection conn, String tableName, String columnName, String ids) throws SQLException {
        // Wraps one column and an already formatted id string such as "(1,2)" so the list overload
        // handles it as a one-column condition.
        List<String> columnNames = new ArrayList<String>(1);
        columnNames.add(columnName);
        List<List<String>> idListHusk = new ArrayList<List<String>>();
        List<String> idList = new ArrayList<String>(1);
        idList.add(ids);
        idListHusk.add(idList);
        makeDeleteCall(conn, tableName, columnNames, idListHusk);
    }

    private void makeDeleteCall(Connection conn, String tableName, List<String> columnNames, List<List<String>> ids) throws SQLException {
        // Only a null outer list is skipped; the single-column overload always passes a list, so a
        // null id string still runs as IN (null).
        if (ids == null) {
            return;
        }
        if (_print) {
            System.out.println("Deleting from "+tableName);
        }
        // Build the where:
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        sb.append(tableName);
        sb.append(" WHERE ");
        // Columns and id lists pair up by position, and any extras on either side are ignored.
        for (int ii=0;ii< Math.min(columnNames.size(), ids.size());ii++) {
            if (ii > 0 ) {
                // add an and
                sb.append(" AND ");
            }
            String columnName = columnNames.get(ii);
            sb.append(columnName);
            sb.append(" IN ");
            List<String> idList = ids.get(ii);
            sb.append(makeString(idList));
        }
        String sql = sb.toString();
        // makeString turns an already formatted "(1,2,3)" into "((1,2,3))", and these replacements
        // bring it back to single parentheses across the whole statement.
        sql = sql.replace("((","(");
        sql = sql.replace("))",")");
        if (ObjectModelDatabaseHelper.DEBUG_SQL) {
            _print = true;
            System.out.println(sql);
        }
        // The statement has no parameters; the ids are already part of the SQL text.
        PreparedStatement statement = conn.prepareStatement(sql);
        int rowsAffected = statement.executeUpdate();
        statement.close();
        _totalRowsAffected += rowsAffected;
        if (_print) {
            System.out.println("  "+rowsAffected+" rows deleted");
        }
        _deleteCounter++;
        // Example: with _fivePercent 5, _totalDeletes 90 and factor 100, the 45th statement
        // reports (45/90)*100 = 50. The result is capped at the factor minus 1.
        if (_deleteCounter % _fivePercent == 0) {
            int percentDone = Math.min((_progressFactor - 1), 
                (int) ((_deleteCounter/_totalDeletes) * _progressFactor));
            // If both targets are set the link is used; if neither is set the counter still
            // advances but nothing is sent.
            if (_link != null) {
                _progressSender.sendProgressMessage(_link, _progressMessage, percentDone);
            }
            else if (_dispatcher != null) {
                _progressSender.sendProgressMessage(_dispatcher, _progressMessage, percentDone);
            }
        }
    }
    
    /**
     * Returns null for null or empty input; otherwise it joins each element's string form, so [7,
     * 8] gives "(7,8)".
     */
    protected String makeString(List<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        int size = ids.size();
        for (int i=0;i<size;i++) {
            sb.append(ids.get(i));
            if (i < size-1) {
                sb.append(",");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Node in the table-ordering tree: the table name, its model id and element id columns, its
     * base-class parent, and the child tables not yet placed.
     */
    protected static class TableInfo {
        protected String _tableName;
        protected String _modelIdColumnName;
        protected String _elementIdColumnName;
        protected TableInfo _parent;
        /**
         * Shrinks during ordering, and once it is empty initClassesToDelete queues the table.
         */
        protected List<TableInfo> _children;

        protected TableInfo(TableInfo parent, String name, String column, String elementIdName) {
            _parent = parent;
            _tableName = name;
            _modelIdColumnName = column;
            _elementIdColumnName = elementIdName;
            _children = new ArrayList<TableInfo>();
        }
        
        @Override
        public boolean equals(Object o) {
            // Two instances are equal when their table names match, including when both are null;
            // columns and links are ignored.
            boolean ret = false;
            if (o instanceof TableInfo) {
                TableInfo other = (TableInfo) o;
                if (other._tableName == null) {
                    if (_tableName == null) {
                        ret = true;
                    }
                }
                else {
                    ret = other._tableName.equals(_tableName);
                }
            }
            return ret;
        }

        protected void addChild(TableInfo info) {
            _children.add(info);
        }
        
        protected void removeChild(TableInfo info) {
            _children.remove(info);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("TableInfo: ");
            sb.append(_tableName);
            sb.append(", ");
            sb.append(_modelIdColumnName);
            return sb.toString();
        }

    }
}
