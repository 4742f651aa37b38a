/*
 * Builds parameterized INSERT statements for the table savers, with the prefix, suffix and
 * placeholder steps as overridable hooks.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.ColumnDescriptor;

import java.util.List;

public class SqlGenerationHelper {

    /**
     * Example: table T, columns [A, B] and two descriptors give "INSERT INTO T(A, B) VALUES(?,
     * ?);". The column list and the placeholder count come from separate lists, so callers must
     * keep the two the same length.
     */
    public String makeSQL(String tableName, List<String> columnNames, List<ColumnDescriptor<?>> arrayDescriptors) {
        StringBuilder sb = new StringBuilder();
        appendSqlPrefix(sb);
        sb.append(tableName);
        sb.append("(");

        int numCols = columnNames.size();
        for (int i=0; i < numCols; i++) {
            sb.append(columnNames.get(i));
            if (i < numCols - 1) {
                sb.append(", ");
            }
        }

        sb.append(") VALUES(");

        appendValuePlaceholders(sb, arrayDescriptors);

        appendSqlSuffix(sb);


        String sql = sb.toString();
        return sql;
    }



    protected void appendSqlPrefix(StringBuilder sb) {
        sb.append("INSERT INTO ");
    }

    protected void appendSqlSuffix(StringBuilder sb) {
        sb.append(");");
    }

    /**
     * Writes one "?" per descriptor, separated by ", "; an empty list gives no placeholders.
     */
    protected void appendValuePlaceholders(StringBuilder sb, List<ColumnDescriptor<?>> arrayDescriptors) {
        int numColumns = arrayDescriptors.size();
        for (int i=0; i < numColumns; i++) {
            appendPlaceholder(sb);
            if (i != numColumns - 1) {
                sb.append(", ");
            }
        }
    }

    protected void appendPlaceholder(StringBuilder sb) {
        sb.append("?");
    }
}
