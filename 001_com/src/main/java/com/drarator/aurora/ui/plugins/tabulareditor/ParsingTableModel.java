/*
 * A Swing table model that can also parse raw input for a cell, report warnings and errors into
 * caller-supplied lists, and store the parsed value, with paste work bracketed by begin and
 * complete calls.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;

import java.util.List;

import javax.swing.table.TableModel;

public interface ParsingTableModel extends TableModel {
	
	public void beginPasteOperation();
	
	public void completePasteOperation();
	
	public Object parseValueAt(Object aValue, int rowIndex, int columnIndex,
			List<TabularParseWarning> outWarnings, List<TabularParseException> outExceptions) throws TabularParseException;

	public void setParsedValueAt(Object aValue, int rowIndex, int columnIndex);
	
	public ElementTypeConfiguration getCurrentTypeConfiguration();
}
