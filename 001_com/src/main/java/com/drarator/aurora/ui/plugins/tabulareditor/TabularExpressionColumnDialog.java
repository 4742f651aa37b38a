package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for adding or editing an expression column in a Tabular editor view
 *
 */
class TabularExpressionColumnDialog extends PositionMemoryDialog {

	private static final long serialVersionUID = -587950608411452125L;
	private static final Rectangle POSITION_MEMORY = new Rectangle();
	private TabularExpressionColumnPanel _inputPanel;

	/**
	 * Initializes a new dialog with the specified parameters.
	 * 
	 * @param owner
	 *            The parent window
	 * @param title
	 *            The title of the dialog
	 * @param modal
	 *            Whether the dialog should be modal or not
	 * @param columnsPanel
	 *            the columns panel currently active
	 * @param relevantTreeData
	 *            the data tree data for the top level tree
	 * @param columnDef
	 *            the expression column to edit or null if creating a new
	 *            definition
	 * @throws HeadlessException
	 */
	public TabularExpressionColumnDialog(Window owner, String title, boolean modal, TabularColumnsPanel columnsPanel,
			SimpleTreeData relevantTreeData, ColumnDefinition columnDef)
			throws HeadlessException {
		// The static rectangle is shared by every instance, so each new dialog reopens where the
		// last one was placed.
		super(owner, 400, 500, POSITION_MEMORY);
		setTitle(title);
		setModal(modal);
		init(columnsPanel, relevantTreeData, columnDef);
	}

	/**
	 * Initializes the layout and components of the dialog
	 * 
	 * @param columnsPanel
	 *            the columns panel currently active
	 * @param relevantTreeData
	 *            the data tree data for the top level tree
	 * @param columnDef
	 *            the expression column to edit or null if creating a new
	 *            definition
	 */
	private void init(TabularColumnsPanel columnsPanel,
			SimpleTreeData relevantTreeData,
			ColumnDefinition columnDef) {
		// The columns of the current lookup type feed the default color choice for a new
		// expression column.
		String lookupType = columnsPanel.getCurrentLookupType();
		List<ColumnDefinition> columns = columnsPanel.getCurrentColumns(lookupType);
		_inputPanel = new TabularExpressionColumnPanel(columns, relevantTreeData, columnDef);

		JButton okButton = new JButton(new OkAction(columnsPanel, columnDef));
		JButton cancelButton = new JButton(new CancelAction());
		JPanel buttonsPanel = new JPanel(new MigLayout());
		buttonsPanel.add(okButton, "span, split, pushx, center");
		buttonsPanel.add(cancelButton);
		add(_inputPanel);
		add(buttonsPanel, "South");
	}

	/**
	 * The ok action committing the changes to the expression column definition
	 * 
	 */
	private class OkAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final TabularColumnsPanel _columnsPanel;
		private final ColumnDefinition _columnDef;
		private final boolean _forNewColumn;

		private OkAction(TabularColumnsPanel columnsPanel, ColumnDefinition columnDef) {
			super("OK");
			_columnsPanel = columnsPanel;
			_columnDef = columnDef;
			// A null definition means the dialog creates a column; otherwise it edits that
			// definition in place.
			_forNewColumn = _columnDef == null;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Changes must be applied first, since for a new column applyChanges is what creates
			// the definition handed to the columns panel.
			_inputPanel.applyChanges();
			if(_forNewColumn)
				_columnsPanel.addExpressionColumn(_inputPanel.getColumnDefinition());
			else
				_columnsPanel.editedColumnDefinition(_columnDef);
			// The dialog closes after committing, so OK cannot be applied twice.
			dispose();
		}
	}

	/**
	 * The cancel action that dismisses the dialog
	 */
	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private CancelAction() {
			super("Cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
}
