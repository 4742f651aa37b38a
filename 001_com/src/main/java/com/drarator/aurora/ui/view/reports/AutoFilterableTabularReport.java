package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterManager;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel_DefaultModelWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.reports.DefaultReportTableModel;
import com.drarator.boeing.ui.view.reports.ReportTableModel;

import java.awt.Dimension;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A tabular report that enables auto-filtering of rows
 *
 */
public abstract class AutoFilterableTabularReport<T, U, V> extends TabularReport<U, V>
{
	protected AutoFilterManager<T> _autoFilterManager;
	private JLabel _statusLabel;

	/**
	 * Creates a new AutoFilterableTabularReport
	 *
	 * @param subscribe	whether to subscribe for updates on the report result
	 */
	public AutoFilterableTabularReport(boolean subscribe)
	{
		super(subscribe);
	}

    /**
     * Creates an auto-filterable table model wrapping the default report table model
     *
     * @param report		rows of data to display
     * @param associatedIds	identifiers associated with the rows
     * @param columnKey		key used for column labels
     * @param columnClasses	classes of the columns
     * @return JTable model
     */
	@Override
    protected TableModel getTableModel(Object[][] report, Identifier[] associatedIds, Object[] columnKey, Class<?>[] columnClasses)
	{
		// The superclass is assumed to return a DefaultReportTableModel; anything else throws
		// ClassCastException here.
		DefaultReportTableModel defaultModel = (DefaultReportTableModel)super.getTableModel(report, associatedIds, columnKey, columnClasses);
		return new AutoFilterableTableModel_DefaultModelWrapper(defaultModel);
	}

	/**
	 * Specifies the set of pre-filtered (exclude) rows
	 *
	 * @param prefiltered  set of pre-filtered rows
	 */
	public void setPrefilteredRows(Set<T> prefiltered)
	{
		// The manager exists only after getTable has run; calls made before that are silently
		// ignored.
		if (_autoFilterManager != null)
		{
			_autoFilterManager.getAutoFilterFeature().getAutoFilterManager().setPrefiltered(prefiltered);
		}
	}

	/**
	 * Responds to the user selecting a table row
	 */
	@Override
	protected void respondToUserSelection(JTable table, int selRow)
	{
		ReportTableModel tableModel = getTableModel(table.getModel());
		// The column is taken from the table's current selection, not passed in, so a row with no
		// selected column uses index -1.
		Identifier id = tableModel.getAssociatedId(selRow, table.getSelectedColumn());
		if (id != null)
		{
            GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
            NavigableElementHelper navHelper = new NavigableElementHelper(element);
            navHelper.selectElementBestAvailable(null);
		}
	}

	/**
	 * Creates the table
	 */
	@Override
	protected JTable getTable(TableModel model)
	{
		JTable table = super.getTable(model);

		// Update the status line when the model changes
        model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
            	updateStatusLabelText((TableModel)e.getSource());
            }
        });

		// Add auto-filter behavior to the table
        _autoFilterManager = new AutoFilterManager<T>();
		_autoFilterManager.addAutoFilterBehavior(table);
		return table;
	}

	/**
	 * Creates the table pane
	 *
	 * @param table		the {@link JTable}
	 * @return the JPanel
	 */
	@Override
	protected JComponent getTablePane(JTable table)
	{
		JPanel panel = (JPanel)super.getTablePane(table);
		// A null pane from the superclass is passed through without adding the status label.
		if (panel == null)
		{
			return null;
		}

		// The label is created here, after getTable has registered its listener; updates arriving
		// before this are skipped by the null check in updateStatusLabelText.
		_statusLabel = new JLabel();
		updateStatusLabelText(table.getModel());
		_statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		_statusLabel.setPreferredSize(new Dimension(100, 18));

		// "growx" is a layout constraint string, so the superclass panel must use a layout manager
		// that accepts it.
		panel.add(_statusLabel, "growx");

		return panel;
	}

	/**
	 * Update the status label text with the # of filtered rows
	 *
	 * @param model		TableModel
	 */
	private void updateStatusLabelText(TableModel model)
	{
		AutoFilterableTableModel<?> afModel = getTableModel(model);
		int rowCountFiltered = afModel.getRowCount();
		// A null row list counts as zero, e.g. "0 of 0 rows".
		int rowCountAll = afModel.getAllRows() == null ? 0 : afModel.getAllRows().size();
		if (_statusLabel != null)
		{
			_statusLabel.setText(String.format("%s of %s rows", rowCountFiltered, rowCountAll));
		}
	}


	/**
	 * Gets the table model contained in the TableModel instance
	 *
	 * @param tableModel  JTable model
	 * @return table model containing the raw data
	 */
	protected AutoFilterableTableModel<?> getTableModel(TableModel tableModel)
	{
		// Only one level of TableSorter is unwrapped; any other model must itself be an
		// AutoFilterableTableModel or the cast throws.
		if (tableModel instanceof TableSorter)
		{
			return (AutoFilterableTableModel<?>)((TableSorter)tableModel).getTableModel();
		}
		else
		{
			return (AutoFilterableTableModel<?>)tableModel;
		}
	}
}
