package com.drarator.aurora.ui.view.table;

/**
 * This interface is implemented by models that have a row-translation layer between view-indices and model-indices.
 */
public interface RowTranslatingTableModel {
    int viewIndex(int modelIndex);

    int modelIndex(int viewIndex);
}
