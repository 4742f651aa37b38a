/*
 * Wraps a SelectableTableModel in a sortable, auto-filterable JTable and offers toolbar actions
 * that tick or clear the selection flag on rows. createTablePanel lays out a fixed toolbar above
 * the scrolled table and passes that toolbar to createTable, which adds the two actions to it. The
 * chosen rows are read back from the model.
 */
package com.drarator.aurora.ui.view.table.selectable;

import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class SelectableTableHelper<U> {
	protected SelectableTableModel<U> _myTableModel;

	public SelectableTableHelper(SelectableTableModel<U> myTableModel) {
		this._myTableModel = myTableModel;
	}

	public JPanel createTablePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.NORTH);

		// Passing the toolbar here is what puts the Select all and Unselect all buttons in it.
		JTable table = createTable(toolBar);

		panel.add(new JScrollPane(table));
		return panel;
	}

	public JTable createTable(JToolBar toolBar) {
		TableSorter sorter = new TableSorter(this._myTableModel);
		JTable table = new JTable(sorter);
		// The sorter gets the header only after the table exists, because the header comes from
		// the table.
		sorter.setTableHeader(table.getTableHeader());

		new AutoFilterManager<>().addAutoFilterBehavior(table);

		// A null toolbar gives a bare table; callers can still place the actions themselves
		// through the create methods.
		if (toolBar != null) {
			toolBar.add(createSelectAllAction());
			toolBar.add(createUnselectAllAction());
		}
		return table;
	}

	public List<U> getSelectedRows() {
		return _myTableModel.getSelectedRows();
	}

	public AbstractAction createSelectAllAction() {
		return new SelectAllAction();
	}

	public AbstractAction createUnselectAllAction() {
		return new UnselectAllAction();
	}

	private class SelectAllAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private SelectAllAction() {
			super("Select all");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Acts on the model's filtered rows only, so rows hidden by the auto-filter keep their
			// flags.
			_myTableModel.selectAll();

		}
	}

	private class UnselectAllAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private UnselectAllAction() {
			super("Unselect all");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			_myTableModel.unselectAll();

		}
	}

}
