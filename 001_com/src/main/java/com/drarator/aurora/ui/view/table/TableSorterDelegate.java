/*
 * Makes a sorter over its own table model share another sorter's state by forwarding to it the row
 * mappings, sort statuses, directives, comparators and values to compare, so both sorters use one
 * ordering.
 */
package com.drarator.aurora.ui.view.table;

import java.util.Comparator;

import javax.swing.table.TableModel;

/**
 * A TableSorter that takes its sorting state from another TableSorter.
 */
public class TableSorterDelegate extends TableSorter {
    private static final long serialVersionUID = 1L;
    
    private TableSorter _otherSorter;
    
    /**
     * Leaves no other sorter set, while each forwarding override below calls it, so those
     * overrides need the two-argument constructor.
     */
    public TableSorterDelegate() {
    }
    
    public TableSorterDelegate(TableModel tableModel, final TableSorter otherSorter) {
        super(tableModel);
        _otherSorter = otherSorter;
    }
    
    @Override
    public Row[] getViewToModel() {
        return _otherSorter.getViewToModel();
    }
    
    @Override
    public int[] getModelToView() {
        return _otherSorter.getModelToView();
    }
    
    @Override
    public int getSortingStatus(int column) {
        return _otherSorter.getSortingStatus(column);
    }
    
    @Override
    public void setSortingStatus(int column, int status) {
        // Setting a status here changes the other sorter's state, which this sorter also reads.
        _otherSorter.setSortingStatus(column, status);
    }
    
    @Override
    public Directive getDirective(final int column) {
        return _otherSorter.getDirective(column);
    }
    
    @Override
    public Comparator<?> getComparator(final int column) {
        return _otherSorter.getComparator(column);
    }
    
    @Override
    public Object getValueToCompareAt(int row, int column) {
        return _otherSorter.getValueToCompareAt(row, column);
    }
}
