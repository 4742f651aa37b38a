/*
 * Keeps filtered tree data cached beside the TreeFilterer that produces it, recomputing the cache
 * whenever the filter or its criteria are replaced. setCurrentFilter must be called first, since
 * every other method reads that filter.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.trees.SimpleTreeData;

/**
 * Keep filter info locally up to date.
 */
public class ActiveFilterInfo extends FilterInfo {

    /**
     * The filtered data.
     */
    protected SimpleTreeData _filteredData;

    /**
     * The filter that actually does the heavy lifting.
     */
    protected TreeFilterer _currFilter;

    /**
     * @param currFilter
     * @return self
     */
    public ActiveFilterInfo setCurrentFilter(TreeFilterer currFilter) {
        _currFilter = currFilter;
        refreshFilteredData();
        return this;
    }

    @Override
    public SimpleTreeData getFilteredData() {
        // Returns the cached result, which stays as it is until refreshFilteredData runs again.
        return _filteredData;
    }

    @Override
    public SimpleTreeData getUnfilteredData() {
        return _currFilter._fullData;
    }

    public SimpleTreeData refreshFilteredData() {
        _filteredData = _currFilter.filterData();
        return getFilteredData();
    }

    @Override
    public CriteriaCoordinator getCriteriaCoordinator() {
        return _currFilter.getCriteria();
    }

    @Override
    public void setCriteriaCoordinator(CriteriaCoordinator criteria) {
        _currFilter.setCriteria(criteria);
        // Refreshes before criteriaReplaced so anything that notification triggers already sees
        // data filtered by the new criteria.
        refreshFilteredData();
        criteriaReplaced(criteria);
    }

}
