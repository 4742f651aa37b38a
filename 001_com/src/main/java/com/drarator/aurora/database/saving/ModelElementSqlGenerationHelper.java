/*
 * Placeholder generation for class tables, used by DbSaveHelper as its class SQL helper.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.ColumnDescriptor;

import java.util.List;

public class ModelElementSqlGenerationHelper extends SqlGenerationHelper {

    @Override
    protected void appendValuePlaceholders(StringBuilder sb, List<ColumnDescriptor<?>> arrayDescriptors) {

        int additionalColumns = arrayDescriptors.size() - 2;

        for (int i=0; i < additionalColumns; i++) {
            appendPlaceholder(sb);
            sb.append(", ");
        }

        appendPlaceholder(sb);

        sb.append(", ");

        appendPlaceholder(sb);
    }
}
