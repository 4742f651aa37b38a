/*
 * A Swing dialog that gathers find and replace options for a tabular editor and passes them to a
 * TabularFindReplaceStrategy, which does the actual searching and editing. Each action button
 * builds a fresh TabularFindParameters through getParams from the current widget state and the
 * chosen column set, then calls the strategy and reports the outcome in a message box. The
 * constructor never puts buttons into the bottom panel, so configureFindMode or
 * configureFindReplaceMode must be called before the dialog is shown. The column choice is kept in
 * _includedProperties, which is set by the column-picker callback and reconciled with the editor
 * by refreshConfigurations.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.find;

import com.google.common.base.Optional;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.TabSelectionListener;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.find.FindParameters;
import com.drarator.aurora.ui.view.find.FindReplaceStrategy;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.Callback;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class TabularFindReplaceDialog extends PositionMemoryDialog {

	private static final long serialVersionUID = 6260362655298251991L;

	/**
	 * A single static Rectangle that the constructor hands to the superclass, so every instance of
	 * this dialog shares the same bounds object.
	 */
	private static final Rectangle SAVED_BOUNDS = new Rectangle();

	private final JTextField _fldFindWhat;
	private final JTextField _fldReplaceWith;
	private final TabularFindReplaceStrategy _findStrategy;
	private final JComboBox _cmbSearch;
	private final JCheckBox _chckbxMatchCase;
	private final JCheckBox _chckbxMatchEntireCell;
	private final JButton _btnWhere;
	private final JButton _btnFindNext;
	// Absent is interpreted to mean that all columns should be searched
	private Optional<Set<ColumnDefinition>> _includedProperties;
	private TabSelectionListener _tabSelectionListener;
	private final JButton _btnReplaceAll;
	private final JButton _btnReplaceNext;
	private final JButton _btnSwitchToReplaceMode;
	private final JLabel _lblReplaceWith;
	private final JPanel _pnlButtons;
	private final JButton _btnClose;
	private final JPanel _contentPane;

	/**
	 * Create the dialog.
	 */
	public TabularFindReplaceDialog(Window parent,
			TabularFindReplaceStrategy findStrategy) {
		super(parent, 400, 200, SAVED_BOUNDS);
		setTitle("Find/Replace: " + findStrategy.getFindProviderName());
		setMinimumSize(new Dimension(380, 200));
		_findStrategy = findStrategy;
		// Starts absent, which means every column is searched. This matches the initial "All
		// Properties" button text.
		_includedProperties = Optional.absent();
		_contentPane = new JPanel(new BorderLayout(0, 0));

		JPanel pnlText = new JPanel();
		(_contentPane).add(pnlText, BorderLayout.NORTH);
		// Two columns: labels sit on the left, and the text fields sit in the second column, which
		// grows.
		pnlText.setLayout(new MigLayout("", "[46px][46px,grow]", "[][]"));

		JLabel lblFindWhat = new JLabel("Find What:");
		pnlText.add(lblFindWhat, "flowy,cell 0 0,alignx leading,aligny top");

		_fldFindWhat = new JTextField();
		pnlText.add(_fldFindWhat, "cell 1 0,growx");
		_fldFindWhat.setColumns(10);
		GuiUtil.adjustPasteActionForExcelTransfers(_fldFindWhat);

		_lblReplaceWith = new JLabel("Replace With:");
		pnlText.add(_lblReplaceWith, "cell 0 1,alignx leading,aligny top");

		_fldReplaceWith = new JTextField();
		pnlText.add(_fldReplaceWith, "cell 1 1,growx");
		_fldReplaceWith.setColumns(10);
		GuiUtil.adjustPasteActionForExcelTransfers(_fldReplaceWith);

		JPanel pnlOptions = new JPanel();
		(_contentPane).add(pnlOptions, BorderLayout.WEST);
		pnlOptions.setLayout(new MigLayout("", "[]", "[][]"));

		JLabel lblSearch = new JLabel("Search:");
		pnlOptions.add(lblSearch, "flowx,cell 0 0,alignx leading");

		JLabel lblWhere = new JLabel("Where:");
		pnlOptions.add(lblWhere, "flowx,cell 0 1,alignx leading");

		// getParams chooses the order by comparing the selected item with the literal "By Rows",
		// so renaming that entry would silently make every search run by columns. The first entry,
		// "By Columns", is the default.
		_cmbSearch = new JComboBox<>();
		_cmbSearch
				.setModel(new DefaultComboBoxModel<String>(new String[] { "By Columns", "By Rows" }));
		pnlOptions.add(_cmbSearch, "cell 0 0,growx");

		_btnWhere = new JButton("All Properties");
		_btnWhere.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				TabularFindColumnDialog.TabularFindColumnCallback resultCallback = new TabularFindColumnDialog.TabularFindColumnCallback() {

					@Override
					public void callback(List<ColumnDefinition> allColumns, Set<ColumnDefinition> includedColumns) {
						updatePropertyInclusionCriteria(allColumns, includedColumns);
					}
				};
				// The picker receives the current selection so it can show it, and its result
				// comes back only through resultCallback.
				TabularFindColumnDialog dlg = new TabularFindColumnDialog(
						TabularFindReplaceDialog.this,
						_findStrategy.getLookupType(),
						_findStrategy.getAllEditorColumns(),
						_includedProperties,
						resultCallback);
				dlg.setVisible(true);
			}
		});
		pnlOptions.add(_btnWhere, "cell 0 1");

		JPanel pnlChecks = new JPanel();
		(_contentPane).add(pnlChecks, BorderLayout.CENTER);
		pnlChecks.setLayout(new MigLayout("", "[]", "[][]"));

		_chckbxMatchCase = new JCheckBox("Match case");
		pnlChecks.add(_chckbxMatchCase, "cell 0 0");

		_chckbxMatchEntireCell = new JCheckBox("Match entire cell contents");
		pnlChecks.add(_chckbxMatchEntireCell, "cell 0 1");

		_pnlButtons = new JPanel();
		(_contentPane).add(_pnlButtons, BorderLayout.SOUTH);
		// The leading push right-aligns four cells (0 to 3). Find mode leaves cell 0 empty.
		_pnlButtons.setLayout(new MigLayout("",
				"push[][]10[]10[]", "[23px]"));

		_btnSwitchToReplaceMode = new JButton("Replace >>");
		_btnSwitchToReplaceMode.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The button panel is rebuilt while the dialog is on screen, so revalidate and
				// repaint are needed for the new layout and the replace row to appear.
				configureFindReplaceMode();
				_contentPane.revalidate();
				_contentPane.repaint();
			}
		});

		_btnReplaceAll = new JButton("Replace All");
		_btnReplaceAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				replaceAll();
			}
		});

		_btnReplaceNext = new JButton("Replace/Find");
		_btnReplaceNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				replaceFind();
			}
		});

		_btnFindNext = new JButton("Find Next");
		_btnFindNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});

		_btnClose = new JButton("Close");
		_btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				doClose();
			}
		});
		setContentPane(_contentPane);

		// Add hide search dialog mechanism
		String closeCommand = "close find dialog";
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		Action closeAction = new AbstractAction() {

			private static final long serialVersionUID = -4124482755247685640L;

			@Override
			public void actionPerformed(ActionEvent e) {
				doClose();
			}
		};
		// getInputMap() returns the WHEN_FOCUSED map, so each field, button, check box and combo
		// box in the component tree at this point gets its own Escape binding to doClose. Escape
		// then works from whichever of them has focus.
		for (Component subc : GuiUtil.subcomponents(getRootPane())) {
			if (subc instanceof JTextField || subc instanceof JButton ||
					subc instanceof JCheckBox || subc instanceof JComboBox) {
				JComponent jsubc = (JComponent)subc;
				jsubc.getInputMap().put(escapeKey, closeCommand);
				jsubc.getActionMap().put(closeCommand, closeAction);
			}
		}

		// Listen for window events to handle closing
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// Unlike doClose, this only calls closing(). What happens to the window afterwards
				// follows the dialog's default close operation.
				closing();
			}
		});
	}

	/**
	 * When the selection is absent there is nothing to reconcile, because absent already means all
	 * columns. Otherwise each stored column is swapped for the editor's current ColumnDefinition
	 * with the same property and column names, and unmatched columns are dropped. For example,
	 * stored {(p,a)} with editor columns (p,a) and (q,b) gives {current (p,a)}. If nothing
	 * matches, the result is an empty present set, not absent. The Where button text is not
	 * updated here.
	 */
	public void refreshConfigurations() {
		// Refresh columns selected for searching: keep each current editor column
		// whose property name and column name match one of the previously
		// selected columns.
		if (!_includedProperties.isPresent()) {
			return;
		}

		Set<ColumnDefinition> selectedColumns = _includedProperties.get(); 
		Set<ColumnDefinition> updatedSelectedColumns = 
				new HashSet<>(selectedColumns.size());
		for (ColumnDefinition currDef : _findStrategy.getAllEditorColumns()) {
			for (ColumnDefinition sel : selectedColumns) {
				if (currDef.getPropertyName().equals(sel.getPropertyName()) &&
						currDef.getColumnName().equals(sel.getColumnName())) {
					updatedSelectedColumns.add(currDef);
					// Stops at the first stored match, so each editor column is checked at most
					// once against the selection.
					break;
				}
			}
		}
		_includedProperties = Optional.of(updatedSelectedColumns);
	}

	/**
	 * Shows the replace row and fills all four button cells. Find Next stays the default button,
	 * so pressing Enter searches rather than replaces. If the dialog is already visible, the
	 * caller must revalidate it.
	 */
	public void configureFindReplaceMode() {
		setTitle("Find/Replace: " + _findStrategy.getFindProviderName());
		_lblReplaceWith.setVisible(true);
		_fldReplaceWith.setVisible(true);
		_pnlButtons.removeAll();
		_pnlButtons.add(_btnReplaceAll, "cell 0 0");
		_pnlButtons.add(_btnReplaceNext, "cell 1 0");
		_pnlButtons.add(_btnFindNext, "cell 2 0");
		_pnlButtons.add(_btnClose, "cell 3 0");
		getRootPane().setDefaultButton(_btnFindNext);
	}

	/**
	 * Hides the replace row, but its text is kept. Only the switch button, Find Next and Close are
	 * reachable in this mode.
	 */
	public void configureFindMode() {
		setTitle("Find: " + _findStrategy.getFindProviderName());
		_lblReplaceWith.setVisible(false);
		_fldReplaceWith.setVisible(false);
		_pnlButtons.removeAll();
		_pnlButtons.add(_btnSwitchToReplaceMode, "cell 1 0");
		_pnlButtons.add(_btnFindNext, "cell 2 0");
		_pnlButtons.add(_btnClose, "cell 3 0");
		getRootPane().setDefaultButton(_btnFindNext);
	}

	/**
	 * Fills the object the caller supplies. The restart, direction and inclusivity settings are
	 * fixed. EXCLUDE_CURRENT lets repeated Find Next presses move past the match that is already
	 * selected.
	 */
	protected void getParams(TabularFindParameters params) {
		params.caseHandling = _chckbxMatchCase.isSelected() ?
				FindParameters.CaseHandling.MATCH_CASE :
					FindParameters.CaseHandling.IGNORE_CASE;
		params.cellMatching = _chckbxMatchEntireCell.isSelected() ?
				TabularFindParameters.CellMatching.WHOLE_CELL_ONLY :
					TabularFindParameters.CellMatching.PARTIAL_CELL;
		params.endBehavior = FindParameters.EndBehavior.RESTART;
		params.direction = FindParameters.Direction.FORWARD;
		params.inclusivity = FindParameters.Inclusivity.EXCLUDE_CURRENT;
		params.searchOrder = "By Rows".equals(_cmbSearch.getSelectedItem()) ?
				TabularFindParameters.SearchOrder.BY_ROWS :
					TabularFindParameters.SearchOrder.BY_COLUMNS;
		// Passes the same Optional the dialog holds, so an absent value still means all columns.
		params.includedProperties = _includedProperties;
	}

	protected void doClose() {
		// closing() runs before dispose() so any tab listener is removed while the dialog still
		// exists.
		closing();
		dispose();
	}

	protected void findNext() {
		TabularFindParameters params = new TabularFindParameters();
		getParams(params);
		FindStrategy.FindResult result = _findStrategy.find(_fldFindWhat.getText(), params);
		// Only MATCH_NOT_FOUND produces feedback. Any other result leaves the dialog silent.
		if (result == FindStrategy.FindResult.MATCH_NOT_FOUND) {
			JOptionPane.showMessageDialog(this, "<html>No cells match the search string with current parameters.</html>",
					"No Match Found", JOptionPane.WARNING_MESSAGE);
		}
	}

	protected void replaceFind() {
		TabularFindParameters params = new TabularFindParameters();
		getParams(params);
		FindReplaceStrategy.ReplaceFindResult result =
				_findStrategy.replaceAndFindNext(_fldFindWhat.getText(), _fldReplaceWith.getText(), params);
		// Only the replace half of the result is inspected; the outcome of the follow-up find is
		// not reported. Any failure value other than the three listed is also silent.
		if (result.replace != FindReplaceStrategy.ReplaceResult.SUCCESS) {
			if (result.replace == FindReplaceStrategy.ReplaceResult.NO_CURRENT_CELL) {
				JOptionPane.showMessageDialog(this, "<html>No cell is selected.</html>",
						"Nothing Selected", JOptionPane.WARNING_MESSAGE);
			} else if (result.replace == FindReplaceStrategy.ReplaceResult.CURRENT_CELL_IS_READ_ONLY) {
				JOptionPane.showMessageDialog(this, "<html>The selected cell is read-only.</html>",
						"Selected Cell is Read-only", JOptionPane.WARNING_MESSAGE);
			} else if (result.replace == FindReplaceStrategy.ReplaceResult.CURRENT_CELL_DOES_NOT_MATCH) {
				JOptionPane.showMessageDialog(this, "<html>Selected cell does not match the search string.</html>",
						"Selected Cell Does Not Match", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	protected void showReplaceAllResult(FindReplaceStrategy.ReplaceAllResult result) {
		// A zero count gives a warning. Otherwise the read-only note is appended, for example
		// count 5 and readOnlyCount 2 gives "Replace all found 5 matches. (2 matching cells were
		// read-only and not updated.)".
		if (result.count == 0) {
			JOptionPane.showMessageDialog(this,
					"<html>Replace all found no matches.</html>",
					"No Matches Found", JOptionPane.WARNING_MESSAGE);
		} else {
			String message = String.format("Replace all found %d matches.", result.count);
			if (result.readOnlyCount > 0) {
				message += String.format(" (%d matching cells were read-only and not updated.)", result.readOnlyCount);
			}

			JOptionPane.showMessageDialog(this,
					String.format("<html>%s</html>", message),
					"Replace All", JOptionPane.INFORMATION_MESSAGE);

		}
	}

	protected void replaceAll() {
		// The strategy reports through a callback whose thread is not fixed here, so invokeLater
		// moves the message box onto the event dispatch thread as Swing requires.
		Callback<FindReplaceStrategy.ReplaceAllResult> resultCallback = new Callback<FindReplaceStrategy.ReplaceAllResult>() {

			@Override
			public void callback(final FindReplaceStrategy.ReplaceAllResult result) {
				// Show the result on the event dispatch thread
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						showReplaceAllResult(result);
					}
				});
			}
		};
		TabularFindParameters params = new TabularFindParameters();
		getParams(params);
		_findStrategy.replaceAll(_fldFindWhat.getText(),
				_fldReplaceWith.getText(),
				params,
				resultCallback);
	}

	/**
	 * Labels the Where button from the picker's result. If every column is selected, the label is
	 * "All Properties". If exactly one is selected, the label is that column's property name.
	 * Otherwise it shows a count, so two columns give "2 Properties" and an empty set gives "0
	 * Properties". An empty allColumns list passes containsAll, giving "All Properties". The set
	 * is always stored as present, even when it covers every column.
	 */
	private void updatePropertyInclusionCriteria(
			List<ColumnDefinition> allColumns,
			Set<ColumnDefinition> includedColumns) {
		if (includedColumns.containsAll(allColumns)) {
			_btnWhere.setText("All Properties");
		} else if (includedColumns.size() == 1) {
			ColumnDefinition def = includedColumns.iterator().next();
			_btnWhere.setText(def.getPropertyName());
		} else {
			_btnWhere.setText(String.format("%d Properties", includedColumns.size()));
		}
		_includedProperties = Optional.of(includedColumns);
	}

	/**
	 * Clearing the field after removing the listener makes repeated calls, from both doClose and
	 * windowClosing, harmless.
	 */
	void closing() {
		if (_tabSelectionListener != null) {
			GuiFacade.getTabSelectionModel().removeTabSelectionListener(_tabSelectionListener);
			_tabSelectionListener = null;
		}
	}

	public void hideWhenTabDeselected(TabularEditor editor) {
		// Intentionally does nothing
	}
}
