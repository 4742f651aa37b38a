package com.drarator.aurora.ui.view.table;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A sub-class of TableSorter that is stacked on top of another TableSorter, and
 * remaps its index based on that TableSorter's mappings.
 * 
 * To use it, simply stack this class on top of the TableSorter.
 */
public class DependentTableSorter extends TableSorter {
    TableSorter _dominantSorter;

    public DependentTableSorter(TableSorter dominantSorter) {
        super();
        _dominantSorter = dominantSorter;
    }

    public DependentTableSorter(TableSorter dominantSorter, TableModel tableModel) {
        super(tableModel);
        _dominantSorter = dominantSorter;
    }

    public DependentTableSorter(TableSorter dominantSorter, TableModel tableModel, JTableHeader tableHeader) {
        super(tableModel, tableHeader);
        _dominantSorter = dominantSorter;
    }

    @Override
    public int modelIndex(int viewIndex) {
        return _dominantSorter.modelIndex(viewIndex);
    }
}
