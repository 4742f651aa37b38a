/*
 * Exposes a contiguous column range of another table model as its own columns, numbered from zero.
 * View column i maps to wrapped column i plus the lower bound, and the upper bound is exclusive.
 * Rows pass through unchanged. Listeners are wrapped so that event column indexes inside the range
 * shift into view numbering. Parsing and paste calls are forwarded only when the wrapped model is
 * a ParsingTableModel, and row translation only when it is a RowTranslatingTableModel; otherwise
 * simple defaults apply.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.table.RowTranslatingTableModel;

import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PartialTableModel implements ParsingTableModel, RowTranslatingTableModel {
	
	private final TableModel _wrappedModel;
	/**
	 * An absent lower bound means column 0; an absent upper bound means the wrapped model's column
	 * count, read on every call.
	 */
	private final Optional<Integer> _lowerBound;
	private final Optional<Integer> _upperBound;
	
	/**
	 * Maps each caller's listener to the wrapper actually registered with the wrapped model, so
	 * removal can find that wrapper.
	 */
	private final Map<TableModelListener, PartialTableModelListener> _listenerMap = Maps.newHashMap();
	
	public PartialTableModel(TableModel wrapped, Optional<Integer> lowerBound, Optional<Integer> upperBound) {
		this._wrappedModel = wrapped;
		this._lowerBound = lowerBound;
		this._upperBound = upperBound;
	}
	
	public TableModel getWrapped() {
		return _wrappedModel;
	}
	
	@Override
	public int getRowCount() {
		return _wrappedModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		int lowerBound = _lowerBound.isPresent() ? _lowerBound.get() : 0;
		int upperBound = _upperBound.isPresent() ? _upperBound.get() : _wrappedModel.getColumnCount();
		// For example, bounds 2 and 5 give 3 columns, which are wrapped columns 2, 3 and 4.
		return upperBound - lowerBound;
	}
	
	/**
	 * With a lower bound of 2, view column 0 maps to model column 2. No check is made against the
	 * upper bound.
	 */
	public int columnModelIndex(int viewIndex) {
		int modelIndex = viewIndex;
		if (_lowerBound.isPresent()) {
			modelIndex += _lowerBound.get();
		}
		return modelIndex;
	}
	
	/**
	 * The upper bound is exclusive: with bounds 2 and 5, column 4 is included and column 5 is not.
	 */
	public boolean includeColumnModelIndex(int modelIndex) {
		if (_lowerBound.isPresent() && modelIndex < _lowerBound.get()
				|| _upperBound.isPresent() && modelIndex >= _upperBound.get()) {
			return false;
		}
		return true;
	}
	
	/**
	 * The inverse of columnModelIndex: with a lower bound of 2, model column 3 becomes view column
	 * 1.
	 */
	public int columnViewIndex(int modelIndex) {
		int viewIndex = modelIndex;
		if (_lowerBound.isPresent()) {
			viewIndex -= _lowerBound.get();
		}
		return viewIndex;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return _wrappedModel.getColumnName(columnModelIndex(columnIndex));
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return _wrappedModel.getColumnClass(columnModelIndex(columnIndex));
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return _wrappedModel.isCellEditable(rowIndex, columnModelIndex(columnIndex));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return _wrappedModel.getValueAt(rowIndex, columnModelIndex(columnIndex));
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		_wrappedModel.setValueAt(aValue, rowIndex, columnModelIndex(columnIndex));
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		PartialTableModelListener wrapper = new PartialTableModelListener(l);
		_wrappedModel.addTableModelListener(wrapper);
		_listenerMap.put(l, wrapper);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		// The wrapped model holds the wrapper rather than the caller's listener, so the wrapper is
		// looked up in the map.
		_wrappedModel.removeTableModelListener(_listenerMap.get(l));
	}
	
	@Override
	public int viewIndex(int modelIndex) {
		// This class never reorders rows, so row translation is whatever the wrapped model
		// provides, or the identity.
		if (_wrappedModel instanceof RowTranslatingTableModel) {
			RowTranslatingTableModel wrapped = (RowTranslatingTableModel) _wrappedModel;
			return wrapped.viewIndex(modelIndex);
		}
		return modelIndex;
	}

	@Override
	public int modelIndex(int viewIndex) {
		if (_wrappedModel instanceof RowTranslatingTableModel) {
			RowTranslatingTableModel wrapped = (RowTranslatingTableModel) _wrappedModel;
			return wrapped.modelIndex(viewIndex);
		}
		return viewIndex;
	}

	@Override
	public void beginPasteOperation() {
		if (_wrappedModel instanceof ParsingTableModel) {
			((ParsingTableModel) _wrappedModel).beginPasteOperation();
		}
	}

	@Override
	public void completePasteOperation() {
		if (_wrappedModel instanceof ParsingTableModel) {
			((ParsingTableModel) _wrappedModel).completePasteOperation();
		}
	}

	@Override
	public Object parseValueAt(Object aValue, int rowIndex, int columnIndex, List<TabularParseWarning> outWarnings,
			List<TabularParseException> outExceptions) throws TabularParseException {
		if (_wrappedModel instanceof ParsingTableModel) {
			return ((ParsingTableModel) _wrappedModel).parseValueAt(aValue, rowIndex, columnModelIndex(columnIndex), outWarnings, outExceptions);
		}
		// A wrapped model that cannot parse yields null and adds nothing to the warning or error
		// lists.
		return null;
	}

	@Override
	public void setParsedValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (_wrappedModel instanceof ParsingTableModel) {
			((ParsingTableModel) _wrappedModel).setParsedValueAt(aValue, rowIndex, columnModelIndex(columnIndex));
		}
	}

	@Override
	public ElementTypeConfiguration getCurrentTypeConfiguration() {
		if (_wrappedModel instanceof ParsingTableModel) {
			return ((ParsingTableModel) _wrappedModel).getCurrentTypeConfiguration();
		}
		return null;
	}
	
	private class PartialTableModelListener implements TableModelListener {
		
		private final TableModelListener _wrappedListener;
		
		public PartialTableModelListener(TableModelListener l) {
			this._wrappedListener = l;
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			int column = e.getColumn();
			// A column of -1 marks an event for all columns and is passed on unchanged. Events for
			// columns outside the range also go through unchanged, still carrying the wrapped
			// model's index.
			if (column != -1 && includeColumnModelIndex(column)) {
				// A new event is built because an event's column cannot be changed. The source and
				// row range are kept, and only the column is shifted, so with a lower bound of 2,
				// column 3 becomes 1.
				e = new TableModelEvent((TableModel) e.getSource(), e.getFirstRow(), e.getLastRow(), columnViewIndex(e.getColumn()), e.getType());
			}
			_wrappedListener.tableChanged(e);
		}

	}

}
