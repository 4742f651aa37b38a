/*
 * Writes one table's rows for a list of model elements over a JDBC connection, in batches of 100.
 * A TableSaverHelper supplies the rows and can repair data formatting, and BatchSaveExecutor
 * performs the inserts. A format error leads to one rollback to a savepoint, a data fix and a
 * single retry.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.util.format.DatabaseFormatHelper;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.MarkTracker;

import java.sql.Connection;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class TableSaver {

    /**
     * Timer key; DbSaveHelper reads its total for reporting.
     */
    public static final String GET_NEXT_ROW_TO_SAVE = "get next row to save";

    protected TableSaverHelper helper;

    protected BatchSaveExecutor _saveExecutor;

    public TableSaver(TableSaverHelper helper, BatchSaveExecutor saveExecutor) {
        this.helper = helper;
        _saveExecutor = saveExecutor;
    }

    /**
     * setSavepoint needs an open transaction, so the connection must not be in auto-commit mode. A
     * non-format error, or any failure during the retry, propagates to the caller with no further
     * rollback here.
     */
    public void saveTable(List<ModelElement> elements, Connection conn) throws Exception {
        Savepoint savePoint = conn.setSavepoint();

        try {
            doSave(elements, conn);
        } catch (Exception e) {
            if (DatabaseFormatHelper.isFormatException(e)) {
                System.out.println("DB Formatting exception detected, attempting to fix and trying again");
                conn.rollback(savePoint);
                helper.fixData();
                doSave(elements, conn);
            } else {
                throw e;
            }
        }
    }


    /**
     * Rows are transposed into columns, so values.get(i) holds column i of every pending row. The
     * column lists are created from the first row's width, so later rows are expected to have the
     * same width.
     */
    private void doSave(List<ModelElement> elements, Connection conn) throws Exception {
        helper.setData(elements);

        List<List<Object>> values = new ArrayList<List<Object>>();

        List<Object> row;

        // Only the first row fetch is timed.
        MarkTracker.markStart(GET_NEXT_ROW_TO_SAVE);
        row = helper.getNextRow();
        MarkTracker.markEndAddToTotal(GET_NEXT_ROW_TO_SAVE, GET_NEXT_ROW_TO_SAVE, false);

        while (row != null) {
            if (values.isEmpty()) {
                for (int i=0; i < row.size(); i++) {
                    values.add(new ArrayList<Object>());
                }
            }

            for (int i=0; i < row.size(); i++) {
                values.get(i).add(row.get(i));
            }

            // Batch size is judged by column 0's length, so the 100th pending row triggers a
            // flush.
            if (values.get(0).size() == 100) {
                flushInserts(values, conn);
            }

            row = helper.getNextRow();
        }

        // Flushes the remaining rows; if no rows came at all, no batch call is made.
        if (!values.isEmpty()) {
            flushInserts(values, conn);
        }
    }


    private void flushInserts(List<List<Object>> values, Connection conn) throws Exception {
        _saveExecutor.performBatchSave(helper, values, conn);
    }


}
