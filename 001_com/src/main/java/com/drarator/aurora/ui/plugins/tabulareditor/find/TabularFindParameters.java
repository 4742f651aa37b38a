/*
 * Find settings for the tabular editor, adding search order, partial or whole-cell matching and an
 * optional column restriction to FindParameters. The defaults are row order, partial matching and
 * no restriction. The copy constructor copies the field references, so both objects share the same
 * Optional and set.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.find;

import com.google.common.base.Optional;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.view.find.FindParameters;

import java.util.Set;

public class TabularFindParameters extends FindParameters {

	public static enum SearchOrder {
		BY_ROWS, BY_COLUMNS
	}

	public static enum CellMatching {
		PARTIAL_CELL, WHOLE_CELL_ONLY
	}

	public SearchOrder searchOrder;

	public CellMatching cellMatching;
	
	/**
	 * Absent means no restriction; the column dialog then preselects every enabled column.
	 */
	public Optional<Set<ColumnDefinition>> includedProperties;

	public TabularFindParameters() {
		searchOrder = SearchOrder.BY_ROWS;
		cellMatching = CellMatching.PARTIAL_CELL;
		includedProperties = Optional.absent();
	}

	public TabularFindParameters(final TabularFindParameters model) {
		super(model);
		searchOrder = model.searchOrder;
		cellMatching = model.cellMatching;
		includedProperties = model.includedProperties;
	}
}
