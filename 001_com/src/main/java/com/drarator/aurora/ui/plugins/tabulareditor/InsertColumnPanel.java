/*
 * Shows a chooser for adding one column to the tabular editor: an existing column that is not yet
 * shown, a new custom column, or a new expression column. Three radio buttons pick one of three
 * cards in a CardLayout. Three listener objects, wired up at the end of the constructor, do the
 * rest: one switches cards, one keeps the OK button in step with the visible card's input, and one
 * builds the result and closes the window. The caller reads getColumnDefinition after the window
 * is disposed, and gets null on cancel.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.trees.SimpleTreeData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * a composite panel for adding a single column, either existing or new
 */
public class InsertColumnPanel extends JPanel {

	private static final long serialVersionUID = 2039911278353517517L;
	/**
	 * Card names, used both when the cards are added to _cardPanel and in _cardMap, so the two
	 * must stay equal.
	 */
	private static final String EXISTING_CARD = "EXISTING_CARD";
	private static final String CUSTOM_CARD = "CUSTOM_CARD";
	private static final String EXPRESSION_CARD = "EXPRESSION_CARD";

	private final TabularEditor _tabularEditor;

	private JRadioButton _existingBtn;
	private JRadioButton _customBtn;
	private JRadioButton _expressionBtn;

	private final JPanel _cardPanel = new JPanel(new CardLayout());
	/**
	 * Maps each radio button to the card it shows, so CardSwitcher can look up the card from the
	 * event source alone.
	 */
	private final Map<JRadioButton, String> _cardMap = new HashMap<JRadioButton, String>();

	private ChooseExistingColumnPanel _existingInputPanel;
	private ChainingCustomColumnPanel _customInputPanel;
	private TabularExpressionColumnPanel _expressionInputPanel;

	private JButton _okButton;
	private JButton _cancelButton;

	/**
	 * The result of the dialog: null until OK is pressed, and set back to null by Cancel.
	 */
	private ColumnDefinition _columnDefinition;

	public InsertColumnPanel(TabularEditor tabularEditor) {
		super(new BorderLayout());

		_tabularEditor = tabularEditor;

		// Order matters: the buttons and input panels must exist before buildCardPanel adds them,
		// and the listener objects below reach into all of them in their constructors.
		initRadioButtons();
		initInputPanels();
		buildCardPanel();

		add(buildRadioButtonPanel(), BorderLayout.NORTH);
		add(_cardPanel);
		add(buildButtonPanel(), BorderLayout.SOUTH);

		// after panels have been initialized, we can initialize the state...
		_existingBtn.setSelected(true);

		_okButton.setEnabled(false); // okButton is enabled based on any input changes, so after card switch
		// start listeners
		new CardSwitcher();
		new OkButtonEnabler();
		new OkCancelClickHandler();
	}

	/**
	 * Returns null if the dialog was cancelled or closed without pressing OK.
	 */
	public ColumnDefinition getColumnDefinition() {
		return _columnDefinition;
	}

	private void initRadioButtons() {
		_existingBtn = new JRadioButton("Insert existing");
		_customBtn = new JRadioButton("Insert new custom");
		_expressionBtn = new JRadioButton("Insert new expression");

		_cardMap.put(_existingBtn, EXISTING_CARD);
		_cardMap.put(_customBtn, CUSTOM_CARD);
		_cardMap.put(_expressionBtn, EXPRESSION_CARD);

		ButtonGroup bg = new ButtonGroup();
		bg.add(_existingBtn);
		bg.add(_customBtn);
		bg.add(_expressionBtn);
	}

	private JPanel buildRadioButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(_existingBtn);
		buttonPanel.add(_customBtn);
		buttonPanel.add(_expressionBtn);

		return buttonPanel;
	}

	private void initInputPanels() {
		// existing column
		String lookupType = _tabularEditor.getCurrConfigurationName();
		Map<String, List<ColumnDefinition>> columnMap = new HashMap<String, List<ColumnDefinition>>();
		// The existing-column panel works on a separate map filled by
		// TabularColumnsPanel.initColumns, while the custom and expression panels below get the
		// list straight from the editor's own column map.
		TabularColumnsPanel.initColumns(_tabularEditor.getColumnMap(), columnMap);
		_existingInputPanel = new ChooseExistingColumnPanel(lookupType, columnMap);

		// custom column
		List<ColumnDefinition> columns = _tabularEditor.getColumnMap().get(lookupType);
		_customInputPanel = new ChainingCustomColumnPanel(_tabularEditor, columns, false);

		SimpleTreeData relevantTreeData = _tabularEditor.getRelevantTreeData();
		_expressionInputPanel = new TabularExpressionColumnPanel(columns, relevantTreeData, null);

		Border lineBorder = BorderFactory.createLineBorder(Color.gray, 1);
		Border padding = BorderFactory.createEmptyBorder(7, 7, 7, 7);
		_existingInputPanel.setBorder(BorderFactory.createCompoundBorder(lineBorder, padding));
		_expressionInputPanel.setBorder(lineBorder);
	}

	private void buildCardPanel() {
		_cardPanel.add(_existingInputPanel, EXISTING_CARD);
		_cardPanel.add(_customInputPanel, CUSTOM_CARD);
		_cardPanel.add(_expressionInputPanel, EXPRESSION_CARD);
		_cardPanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
	}

	private JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		_okButton = new JButton("OK");
		_cancelButton = new JButton("Cancel");
		buttonPanel.add(_okButton);
		buttonPanel.add(_cancelButton);

		return buttonPanel;
	}

	/**
	 * The "Insert existing" card: a single-selection list of the current configuration's columns
	 * with a color legend beside it.
	 */
	private class ChooseExistingColumnPanel extends JPanel {

		private static final long serialVersionUID = -3253751450743732524L;
		private final JList _columnsList;

		private ChooseExistingColumnPanel(String lookupType, Map<String, List<ColumnDefinition>> columnMap) {
			super(new BorderLayout(7, 0));
			setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

			List<ColumnDefinition> definitions = columnMap.get(lookupType);
			_columnsList = new JList(buildColumnsListModel(definitions));
			ColumnLegend legend = new ColumnLegend(lookupType, columnMap);
			_columnsList.setCellRenderer(new ColumnsListCellRenderer(legend));
			_columnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			add(new JScrollPane(_columnsList));

			JPanel legendWrap = new JPanel(new BorderLayout());
			legendWrap.add(legend, BorderLayout.NORTH); // don't want it in Center, otherwise it takes all vertical
			// space
			add(legendWrap, BorderLayout.EAST);
		}

		/**
		 * Lists only the definitions whose isEnabled is false, so columns already in the table are
		 * never offered again.
		 */
		private DefaultListModel buildColumnsListModel(List<ColumnDefinition> definitions) {
			DefaultListModel listModel = new DefaultListModel();
			for (ColumnDefinition def : definitions) {
				if (!def.isEnabled()) {
					listModel.addElement(def);
				}
			}
			return listModel;
		}

		private ColumnDefinition getSelectedColumnDefinition() {
			return (ColumnDefinition) _columnsList.getSelectedValue();
		}
	}

	/**
	 * Draws each list entry as a small color box for its property category, followed by the column
	 * text.
	 */
	private class ColumnsListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -5619960107484938209L;

		private final ColumnLegend _legend;
		private final JPanel _colorBox;

		private final JPanel _panel;

		private ColumnsListCellRenderer(ColumnLegend legend) {
			_legend = legend;
			_colorBox = new JPanel();
			_colorBox.setMaximumSize(new Dimension(6, 6));
			_colorBox.setOpaque(true);
			_panel = new JPanel();
			_panel.setOpaque(false);
			_panel.setLayout(new MigLayout("insets 1 5 1 5"));
			_panel.add(_colorBox);
			// DefaultListCellRenderer is itself a label; it sits inside _panel next to the box,
			// and the whole panel is returned as the cell.
			_panel.add(this); // the renderer
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ColumnDefinition definition = (ColumnDefinition) value;
			StringBuilder sb = new StringBuilder();
			sb.append(definition.getColumnName());
			// Multi-line columns show their line count; for example a name "Notes" with
			// getMaxNumberOfLines of 3 renders as "Notes (3 lines)", while 1 renders the bare
			// name.
			if (definition.getMaxNumberOfLines() > 1) {
				sb.append(" (");
				sb.append(definition.getMaxNumberOfLines());
				sb.append(" lines)");
			}

			// The built string, not the definition, goes to the superclass, which sets the label
			// text and the selection colors.
			super.getListCellRendererComponent(list, sb.toString(), index, isSelected, cellHasFocus);

			Color color = _legend.getColor(definition.getPropertyCategory());
			_colorBox.setBackground(color);

			return _panel;
		}
	}

	// all it does is switching the exposed card, according to what radiobutton was clicked
	private class CardSwitcher implements ActionListener {
		private CardSwitcher() {
			_existingBtn.addActionListener(this);
			_customBtn.addActionListener(this);
			_expressionBtn.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			String card = _cardMap.get(e.getSource());
			CardLayout cardLayout = (CardLayout)_cardPanel.getLayout();
			cardLayout.show(_cardPanel, card);
		}
	}

	// this is what responds to input changes and enabled/disables the okButton accordingly
	private class OkButtonEnabler implements ListSelectionListener, ChainingCustomColumnPanel.I_InputWatcher, ActionListener {

		// listeners:
		// 1. selection in existing list
		// 2. changes in custom panel
		// 3. clicks on radiobuttons

		private OkButtonEnabler() {
			_existingBtn.addActionListener(this);
			_customBtn.addActionListener(this);
			_expressionBtn.addActionListener(this);

			_existingInputPanel._columnsList.addListSelectionListener(this);
			_customInputPanel.addInputWatcher(this);
			// need none to listen to 'expression' panel, since expression panel is complete by definition
		}

		// 1. the JList
		public void valueChanged(ListSelectionEvent e) {
			_okButton.setEnabled(_existingInputPanel._columnsList.getSelectedIndex() != -1);
		}

		// 2. the custom panel
		public void inputIsComplete() {
			_okButton.setEnabled(true);
		}

		public void inputIsIncomplete() {
			_okButton.setEnabled(false);
		}

		// 3. the radiobuttons (need to set a valid state)
		public void actionPerformed(ActionEvent e) {
			JRadioButton btn = (JRadioButton) e.getSource();
			boolean enable;
			if (btn == _existingBtn) {
				enable = _existingInputPanel._columnsList.getSelectedIndex() != -1; // same as above
			} else if (btn == _customBtn) {
				enable = _customInputPanel.inputIsComplete(); // like above, but asks custom panel if it's complete
			} else {
				enable = true; // expression panel is complete by definition
			}
			_okButton.setEnabled(enable);
		}
	}

	private class OkCancelClickHandler implements ActionListener {
		private OkCancelClickHandler() {
			_okButton.addActionListener(this);
			_cancelButton.addActionListener(this);
		}

		/**
		 * OK builds the result from the card whose radio button is selected; any other source,
		 * that is Cancel, clears it.
		 */
		public void actionPerformed(ActionEvent e) {
			Object eventSource = e.getSource();
			if (eventSource == _okButton) {
				// note - only one selection is available (single selection list)
				if (_existingBtn.isSelected()) {
					_columnDefinition = _existingInputPanel.getSelectedColumnDefinition();
				} else if (_customBtn.isSelected()) {
					// The custom panel must build its definition before it is read, and the
					// expression panel likewise applies its edits before getColumnDefinition.
					_customInputPanel.buildChainingDefinition();
					_columnDefinition = _customInputPanel.getChainingDefinition();
				} else {
					_expressionInputPanel.applyChanges();
					_columnDefinition = _expressionInputPanel.getColumnDefinition();
				}
			} else {
				_columnDefinition = null;
			}

			// Closes whatever window holds this panel, so the panel must be shown inside a window
			// for this to work.
			SwingUtilities.getWindowAncestor(_existingBtn).dispose();
		}
	}
}
