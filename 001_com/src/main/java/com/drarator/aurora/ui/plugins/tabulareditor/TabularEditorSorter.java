/*
 * Wraps a TabularEditorModel in a TableSorter so the editor table can be sorted, while parsing,
 * pasting and element lookups are still passed to the wrapped model. Row indexes given to the
 * parse and set calls are turned into model rows with modelIndex before they reach the model.
 * Comparators and the values to compare come from the model's column definitions. Registered sort
 * listeners are told after each change of sort status. Hierarchy questions go to the model's row
 * interpreter when it has one, and otherwise to the superclass.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.JTableHeader;

public class TabularEditorSorter extends TableSorter implements ParsingTableModel {

	private static final long serialVersionUID = 4913724877171039326L;
	private final List<I_SortListener> _sortListeners = new ArrayList<TabularEditorSorter.I_SortListener>();
	private final TabularEditorModel _tabularModel;

	/**
	 * Leaves the model null, so any method below that reads _tabularModel needs an instance built
	 * with one of the other constructors.
	 */
	public TabularEditorSorter() {
		_tabularModel = null;
	}

	public TabularEditorSorter(final TabularEditorModel tableModel, final JTableHeader tableHeader) {
		super(tableModel, tableHeader);
		_tabularModel = tableModel;
	}

	public TabularEditorSorter(final TabularEditorModel tableModel) {
		super(tableModel);
		_tabularModel = tableModel;
	}

	/**
	 * With the inherited _enforceSimpleComparator flag set, every column sorts lexically.
	 * Otherwise the column definition builds its comparator from the model's parser context, which
	 * is fetched with a null row.
	 */
	public Comparator<?> getComparator(final int col) {
		if (_enforceSimpleComparator)
			return LEXICAL_COMPARATOR;
		final ColumnDefinition definition = _tabularModel.getColumnDefinition(col);
		TabularParserContext parserContext = _tabularModel.getParserContext(null);
		return definition.getComparator(parserContext);
	}

	/**
	 * Sorting compares the raw unparsed value unless the column's parser asks to sort by formatted
	 * text. In that case the value is first formatted with the row's parser context. A missing
	 * column definition or parser keeps the raw value.
	 */
	public Object getValueToCompareAt(final int row, final int col) {
		Object val = _tabularModel.getUnparsedValue(row, col);
		ColumnDefinition column = _tabularModel.getColumnDefinition(col);
		StringParser<Object> parser = column == null ? null : column.getParser();
		if (parser != null && parser.shouldSortUsingFormattedValues())
			val = parser.format(val, _tabularModel.getParserContext(row));
		return val;
	}

	public Object parseValueAt(final Object aValue, final int rowIndex, final int columnIndex,
			final List<TabularParseWarning> outWarnings, final List<TabularParseException> outExceptions)
			throws TabularParseException {
		// The index is mapped through modelIndex first, so after sorting the parse goes to the
		// model row behind the visible one rather than to whatever row sits at that position in
		// the model.
		final int modelIndex = modelIndex(rowIndex);
		return _tabularModel.parseValueAt(aValue, modelIndex, columnIndex, outWarnings, outExceptions);
	}

	public void setParsedValueAt(final Object parsedValue, final int rowIndex, final int columnIndex) {
		final int modelIndex = modelIndex(rowIndex);
		_tabularModel.setParsedValueAt(parsedValue, modelIndex, columnIndex);
	}

	public void beginPasteOperation() {
		_tabularModel.beginPasteOperation();
	}

	public void completePasteOperation() {
		_tabularModel.completePasteOperation();
	}

	public ElementTypeConfiguration getCurrentTypeConfiguration() {
		return _tabularModel.getCurrentTypeConfiguration();
	}

	@Override
	protected void sortingStatusChanged() {
		super.sortingStatusChanged();
		for (final I_SortListener listener : _sortListeners)
			listener.columnSorted();
	}

	public void addSortListener(final I_SortListener listener) {
		_sortListeners.add(listener);
	}

	public void removeSortListener(final I_SortListener listener) {
		_sortListeners.remove(listener);
	}

	@Override
	protected boolean isHierarchy() {
		final RowInterpretationHelper rowHelper = _tabularModel.getRowInterpreter();
		if (rowHelper != null)
			return rowHelper.isHierarchyOrganization();
		return super.isHierarchy();
	}

	/**
	 * A row with no element, or one holding a summary row element, always counts as a node row,
	 * whatever the superclass test says.
	 */
	@Override
	protected boolean isNodeRow(final Row row) {
		GuiModelElementWrapper el = getElementForRow(row);
		if (el == null || el instanceof RowInterpretationHelper.SummaryRowElement)
			return true;
		return super.isNodeRow(row);
	}

	@Override
	protected <T> List<T> getHierarchyKey(final Row row) {
		final RowInterpretationHelper rowHelper = _tabularModel.getRowInterpreter();
		if (rowHelper != null) {
			Identifier id = getIdForRow(row);
			GuiModelElementWrapper el = getElementForRow(row);
			return rowHelper.getHierarchyKey(id, el);
		}
		return super.getHierarchyKey(row);
	}

	/**
	 * Looks the element up by the row's model index, so the result does not depend on the current
	 * sort order.
	 */
	protected GuiModelElementWrapper getElementForRow(final Row row) {
		int modelIndex = row.getModelIndex();
		GuiModelElementWrapper el = _tabularModel.getElementAt(modelIndex);
		return el;
	}

	protected Identifier getIdForRow(final Row row) {
		int modelIndex = row.getModelIndex();
		Identifier idAtIndex = _tabularModel.getIdentifierAt(modelIndex);
		return idAtIndex;
	}

	/**
	 * Callback run after each change of sort status, once per registered listener, in the order
	 * listeners were added.
	 */
	public interface I_SortListener {
		public void columnSorted();
	}

}
