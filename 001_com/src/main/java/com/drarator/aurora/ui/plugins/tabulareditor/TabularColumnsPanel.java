/*
 * Lets the user choose, order, enable, freeze, rename, color and add columns for a configurable
 * tabular editor, keeping one column list for each element type and instance flag. The constructor
 * copies the editor's column map into _columnMap, cloning every definition, so the panel edits its
 * own copies until acceptChanges hands the map back; cancelChanges copies again from the editor.
 * The type combo and instance checkbox form the lookup key, and updateLists rebuilds a
 * ColumnsListModel over that key's list and reapplies any search filter. Mouse clicks, the popup
 * menu, key bindings and buttons all act through that model, and CheckListRenderer draws each row
 * from the definition and the legend's category color.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.TabbedCriteriaView;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ExpressionPropertyHandler;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.helpers.TextFieldWindow;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The constructor's order matters: the editor's map is rectified before it is copied, and initGui
 * runs last because its updateLists call reads _columnMap.
 */
public class TabularColumnsPanel extends PluginConfigurationPanel {
	private static final long serialVersionUID = -3339395518131383940L;

	/**
	 * Wraps the caller's list itself rather than a copy, so every change made here is a change to
	 * the matching _columnMap entry. Indices from the JList refer to the active list, which is the
	 * filtered list when one exists; freezeColumns, unfreezeColumns, moveUp, moveDown and
	 * insertDefinition take indices into _list instead.
	 */
	private static class ColumnsListModel extends AbstractListModel{
		private static final long serialVersionUID = -1199244577121026993L;
		/**
		 * The same list object that _columnMap holds for the current lookup key.
		 */
		private final List<ColumnDefinition> _list;
		/**
		 * Null whenever no filter text is set, and getActiveList then falls back to _list.
		 */
		private List<ColumnDefinition> _filteredList = null;
		/**
		 * Stored as the caller gives it; the search field lowercases and trims it, and matching
		 * lowercases only the column name.
		 */
		private String _currentFilterStr = null;

		public ColumnsListModel(List<ColumnDefinition> list){
			_list = list;
		}

		/**
		 * A null array means every row of the active list, which is how All and None work; with a
		 * filter set, only the visible rows change.
		 */
		public void mark(boolean enable, int[] selectedIndices){
			if(selectedIndices == null){
				for(int index = 0; index < getActiveList().size(); ++index){
					mark(enable, index);
				}
			}
			else{
				for(int index:selectedIndices){
					mark(enable, index);
				}
			}
		}

		/**
		 * Fires a change for that single row so its checkbox is repainted.
		 */
		public void mark(boolean enable, int index){
			getActiveList().get(index).setEnabled(enable);
			fireContentsChanged(this, index, index);
		}

		/**
		 * Uses the same null rule as mark: null flips every row of the active list.
		 */
		public void invert(int[] selectedIndices){
			if(selectedIndices == null){
				for(int index = 0; index < getActiveList().size(); ++index){
					invert(index);
				}
			}
			else{
				for(int index:selectedIndices){
					invert(index);
				}
			}
		}

		public void invert(int index){
			ColumnDefinition definition = getActiveList().get(index);
			definition.setEnabled(!definition.isEnabled());
			fireContentsChanged(this, index, index);
		}

		/**
		 * Any index outside the active list, such as -1 when nothing is selected, yields 1, so the
		 * lines prompt then starts at 1.
		 */
		public int getNumberOfLines(int selectedIndex) {
			if (selectedIndex >= 0 && selectedIndex < getActiveList().size()) {
				ColumnDefinition columnDefinition = getActiveList().get(selectedIndex);
				return columnDefinition.getMaxNumberOfLines();
			}
			return 1;
		}

		/**
		 * Unlike mark, the array must not be null here, and no change event is fired.
		 */
		public void setNumberOfLines(int numberOfLines, int[] selectedIndices) {
			for (int index : selectedIndices) {
				ColumnDefinition definition = getActiveList().get(index);
				definition.setMaxNumberOfLines(numberOfLines);
			}
		}

		@Override
		public ColumnDefinition getElementAt(int index){
			return getActiveList().get(index);
		}

		@Override
		public int getSize(){
			return getActiveList().size();
		}

		/**
		 * Takes _list indices in ascending order, marks each column frozen and moves it to the
		 * first enabled, unfrozen position. For example, with [A frozen, B, C, D] and indices
		 * [2,3], firstUnfrozen is 1; C moves to 1 giving [A,C,B,D], then D moves to 2 giving
		 * [A,C,D,B], and the result is [1,2].
		 */
		public int[] freezeColumns(int[] indices){
			// determine goal index we will want to freeze all the following columns to
			int minIdx = indices[0];
			// The last selected index bounds the change event, since no moved column sits beyond
			// its old position.
			int maxIdx = indices[indices.length-1];
			// Stays MAX_VALUE when no enabled, unfrozen column exists; then no index exceeds it
			// and the columns are only flagged, not moved.
			int firstUnfrozen = Integer.MAX_VALUE;
			for (int idx = 0; idx < _list.size(); idx++) {
				ColumnDefinition columnDef = _list.get(idx);
				if (columnDef.isEnabled() && !columnDef.isFrozen()) {
					firstUnfrozen = idx;
					break;
				}
			}
			// The event range starts at the insertion point, because rows from there down to
			// maxIdx shift.
			minIdx = Math.min(minIdx, firstUnfrozen);

			// freeze and reorder
			int[] newIndices = new int[indices.length];
			// Columns that are not moved keep their original index in the returned array.
			System.arraycopy(indices, 0, newIndices, 0, indices.length);
			for (int ii = 0; ii < indices.length; ii++) {
				int idx = indices[ii];
				ColumnDefinition columnDef = _list.get(idx);
				columnDef.setFrozen(true);
				// Removing at idx and inserting at the lower firstUnfrozen shifts only the rows
				// between them, so the later, larger indices in the array still point at the right
				// columns.
				if (idx > firstUnfrozen) {
					_list.remove(idx);
					_list.add(firstUnfrozen, columnDef);
					newIndices[ii] = firstUnfrozen++;
					columnDef.setFrozen(true);
				} else if (idx == firstUnfrozen) {
					// A selected column already at the insertion point stays there, and the next
					// moved column goes after it.
					firstUnfrozen++;
				}
			}
			// Listeners repaint from the insertion point down to the last original index.
			fireContentsChanged(this, minIdx, maxIdx);
			return newIndices;
		}

		/**
		 * Only clears the frozen flag, with no reordering, so the returned indices equal the
		 * input; indices are into _list.
		 */
		public int[] unfreezeColumns(int[] indices){
			for (int idx : indices) {
				ColumnDefinition colDef = _list.get(idx);
				colDef.setFrozen(false);
			}
			// fire update even without re-ordering
			fireContentsChanged(this, indices[0], indices[indices.length-1]);
			return indices;
		}

		/**
		 * Refilters first because the edit may have changed the name the filter matches. The fired
		 * index is the position in _list, which equals the displayed row when no filter is set.
		 */
		public void editedDefinition(ColumnDefinition definition){
			updateFilteredList();
			int index = _list.indexOf(definition);
			fireContentsChanged(this, index, index);
		}

		/**
		 * Inserts into _list at the given index, then rebuilds the filter so the new column shows
		 * only if it matches.
		 */
		public void insertDefinition(int index, ColumnDefinition definition){
			_list.add(index, definition);
			updateFilteredList();
			fireIntervalAdded(this,index,index+1);
		}

		/**
		 * Appends to the end of _list. Sizes are compared on the active list, so with a filter an
		 * event fires only for new columns that match; because the filtered list keeps _list
		 * order, those land at its tail. For example, 3 visible rows plus 2 matching additions
		 * fires 3..4.
		 */
		public void addDefinitions(List<? extends ColumnDefinition> newDefinitions){
			int oldListSize = getActiveList().size();
			_list.addAll(newDefinitions);
			updateFilteredList();
			int newListSize = getActiveList().size();
			if(oldListSize != newListSize){
				fireIntervalAdded(this,oldListSize,newListSize-1);
			}
		}

		/**
		 * The index is a row of the active list; Reset Name passes null as the name.
		 */
		public void renameColumn(int index, String columnName){
			ColumnDefinition def = getActiveList().get(index);
			def.setCustomColumnName(columnName);
			fireContentsChanged(this,index,index);
		}

		/**
		 * Walks from the last index to the first so earlier row numbers stay valid while later
		 * rows are removed. Each definition is looked up in the active list and then removed from
		 * both _list and the filtered list.
		 */
		public void removeDefinitions(int[] indices){
			for(int i = indices.length-1; i>=0; --i){
				ColumnDefinition columnDef = getActiveList().get(indices[i]);
				_list.remove(columnDef);
				if (_filteredList != null) {
					_filteredList.remove(columnDef);
				}
				fireIntervalRemoved(this,indices[i],indices[i]);
			}
		}

		/**
		 * Moves every selected row up one place, working from the first index so a contiguous
		 * block shifts together: [2,3] becomes [1,2]. When the first index is already 0, nothing
		 * moves and an all-zero array of the same length comes back, so callers check that guard
		 * first.
		 */
		public int[] moveUp(int[] indices){
			int[] newIndices = new int[indices.length];
			if(indices.length > 0 && indices[0] > 0){
				for(int i = 0; i < indices.length; ++i){
					ColumnDefinition removed = _list.remove(indices[i]);
					newIndices[i] = indices[i]-1;
					_list.add(newIndices[i], removed);
				}
				fireContentsChanged(this,newIndices[0],indices[indices.length-1]);
			}
			return newIndices;
		}

		/**
		 * Mirrors moveUp but works from the last index, so each row moves into the slot the row
		 * below it has just left: [1,2] in a list of 4 becomes [2,3]. The bound uses getSize,
		 * which equals the size of _list only when no filter is set.
		 */
		public int[] moveDown(int[] indices){
			int[] newIndices = new int[indices.length];
			if(indices.length > 0 && indices[indices.length-1] < getSize()-1){
			for(int i = indices.length-1; i >= 0; --i){
					newIndices[i] = indices[i]+1;
					ColumnDefinition removed = _list.remove(indices[i]);
					_list.add(newIndices[i], removed);
				}
				fireContentsChanged(this,indices[0],newIndices[newIndices.length-1]);
			}
			return newIndices;
		}

		/**
		 * An empty or null string turns filtering off; every remaining row is then reported as
		 * changed.
		 */
		public void updateFilteredList(String filterStr) {
			_currentFilterStr = filterStr;
			updateFilteredList();
			fireContentsChanged(this, 0, getSize()-1);
		}

		/**
		 * Reuses the filtered list object and keeps matches in _list order, which addDefinitions
		 * and the toActiveIndices mapping depend on.
		 */
		private void updateFilteredList() {
			if (_currentFilterStr != null && _currentFilterStr.length() > 0) {
				if (_filteredList == null) {
					_filteredList = new ArrayList<ColumnDefinition>();
				}
				_filteredList.clear();
				for (ColumnDefinition columnDef : _list) {
					if (columnDef.getColumnName().toLowerCase().contains(_currentFilterStr)) {
						_filteredList.add(columnDef);
					}
				}
			} else {
				_filteredList = null;
			}
		}

		/**
		 * Every row-based read goes through here, so displayed indices always refer to the
		 * filtered list while a filter is set.
		 */
		private List<ColumnDefinition> getActiveList() {
			return _filteredList != null ? _filteredList : _list;
		}
	}

	/**
	 * One static Rectangle handed to every custom-column dialog, so all instances of this panel
	 * share it.
	 */
	private static final Rectangle CUSTOM_COLUMN_INPUT_DIALOG_BOUNDS = new Rectangle();

	protected final ConfigurableColumnTabularEditor _editor;
	/**
	 * Keyed by ElementTypeConfiguration.getConfigurationName(isInstance); each value holds the
	 * panel's cloned definitions for that key.
	 */
	private final Map<String,List<ColumnDefinition>> _columnMap = new HashMap<String,List<ColumnDefinition>>();

	protected JComboBox _typeCombo;
	protected JCheckBox _instanceCheck;
	/**
	 * Replaced on every updateLists; the listeners read this field when an event arrives, so they
	 * always act on the current model.
	 */
	private ColumnsListModel _selectedListModel;
	private JList _selectedList;
	private Action _moveUpAction;
	private Action _moveDownAction;
	/**
	 * The mouse handler and the rename editor use its checkbox width to tell the checkbox area
	 * from the name text.
	 */
	private CheckListRenderer _listRenderer;
	private ColumnLegend _legend;
	protected JButton _add2ndOrderButton;
	protected JButton _addExpressionButton;

	/**
	 * The flags decide only whether the type combo and the instance checkbox are placed in the top
	 * panel; both are still created and still drive the lookup key.
	 */
	public TabularColumnsPanel(ConfigurableColumnTabularEditor editor, boolean showTypeCombo, boolean showInstanceBox){
		_editor = editor;
		_editor.getPrimaryTableModel().rectifySelectedColumnMap();
		initColumns(_editor.getColumnMap(), _columnMap);
		initGui(showTypeCombo, showInstanceBox);
	}

	/**
	 * Clears the target and gives each key a fresh ArrayList of cloned definitions, so adding,
	 * removing or reordering in the panel leaves the source lists untouched.
	 */
	public static void initColumns(Map<String,HibernateListWrapper<ColumnDefinition>> columnMapSource,
			Map<String,List<ColumnDefinition>> columnMapTarget){
		columnMapTarget.clear();
		for(Map.Entry<String,HibernateListWrapper<ColumnDefinition>> entry:columnMapSource.entrySet()){
			List<ColumnDefinition> columnsCopy = new ArrayList<ColumnDefinition>(entry.getValue().size());
			for(ColumnDefinition definition:entry.getValue()){
				columnsCopy.add(definition.clone());
			}
			columnMapTarget.put(entry.getKey(), columnsCopy);
		}
	}

	private void initGui(boolean showTypeCombo, boolean showInstanceBox) {
		_typeCombo = new JComboBox(_editor.getSupportedElementTypes());
		_typeCombo.setSelectedItem(_editor.getCurrentTypeConfiguration());
		_instanceCheck = new JCheckBox("instance");
		_instanceCheck.setSelected(_editor.getElementIsInstance());

		// Any selection or deselection in the combo or the checkbox rebuilds the list for the new
		// key; a combo change delivers both a DESELECTED and a SELECTED event, so the rebuild runs
		// for each.
		ItemListener updatePropertiesListener = new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e){
				if(e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED){
					updateLists();
				}
			}
		};

		_typeCombo.addItemListener(updatePropertiesListener);
		_instanceCheck.addItemListener(updatePropertiesListener);

		String lookupType = _editor.getCurrentTypeConfiguration().getConfigurationName(_editor.getElementIsInstance());
		// Created before updateLists is called, because updateLists reads _legend.
		_legend = new ColumnLegend(lookupType, _columnMap);

		_selectedList = new JList();
		_listRenderer = createListRenderer();
		_selectedList.setCellRenderer(_listRenderer);

		// Needs the list, renderer and legend to exist; it also creates the first
		// _selectedListModel.
		updateLists();
		_selectedList.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				tryPopup(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is tested on press, release and click, because platforms
				// differ in which of these events carries it.
				if (tryPopup(e)) {
					return;
				}
				// The checkbox is drawn at the row's left edge, so a left press within its width
				// toggles that row's enabled flag.
				if(e.getButton() == MouseEvent.BUTTON1 && e.getX() <= _listRenderer.checkBox.getWidth()){
					int index = _selectedList.locationToIndex(e.getPoint());
					_selectedListModel.invert(index);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				tryPopup(e);
			}

			// Right-clicking an unselected row selects only that row so the menu acts on it, while
			// a right-click on a selected row keeps the multi-selection. It returns true for any
			// popup trigger, even outside a row, so mousePressed then skips the checkbox toggle.
			private boolean tryPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					int index = _selectedList.locationToIndex(e.getPoint());
					if (index != -1) {
						if (!_selectedList.isSelectedIndex(index)) {
							_selectedList.setSelectedIndex(index);
						}
						JPopupMenu menu = createSelectedPopupMenu();
						if (menu != null) {
							menu.show(_selectedList, e.getX(), e.getY());
						}
					}
					return true;
				}
				return false;
			}
		});

		JButton transfer = new JButton(PlotGuiUtil.RIGHT_ARROW_ICON);
		transfer.setPreferredSize(new Dimension(32,32));

		JButton moveUp = new JButton(PlotGuiUtil.UP_ARROW_ICON);
		moveUp.setPreferredSize(new Dimension(32,32));
		// Does nothing while a filter is set, because moveUp takes _list indices and the selection
		// holds indices into the filtered list.
		_moveUpAction = new AbstractAction(){
			private static final long serialVersionUID = 0L;

			public void actionPerformed(ActionEvent e){
				if (_selectedListModel._filteredList != null) {
					return;
				}

				int[] indices = _selectedList.getSelectedIndices();
				if(indices.length > 0 && indices[0] > 0){
					int[] newIndices = _selectedListModel.moveUp(indices);
					_selectedList.setSelectedIndices(newIndices);
					// Scrolls so that the whole moved block stays in view.
					_selectedList.scrollRectToVisible(_selectedList.getCellBounds(newIndices[0], newIndices[newIndices.length-1]));
				}
			}
		};

		JButton moveDown = new JButton(PlotGuiUtil.DOWN_ARROW_ICON);
		moveDown.setPreferredSize(new Dimension(32,32));
		// Blocked while filtering for the same reason as moving up.
		_moveDownAction = new AbstractAction(){
			private static final long serialVersionUID = 0L;

			public void actionPerformed(ActionEvent e){
				if (_selectedListModel._filteredList != null) {
					return;
				}

				int[] indices = _selectedList.getSelectedIndices();
				if(indices.length > 0 && indices[indices.length-1] < _selectedListModel.getSize()-1){
					int[] newIndices = _selectedListModel.moveDown(indices);
					_selectedList.setSelectedIndices(newIndices);
					_selectedList.scrollRectToVisible(_selectedList.getCellBounds(newIndices[0], newIndices[newIndices.length-1]));
				}
			}
		};

		_add2ndOrderButton = new JButton("Add Custom");
		_add2ndOrderButton.setToolTipText("Add a new column representing a property of an adjacent element");
		_add2ndOrderButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The panel must sit inside a Dialog, or this cast throws.
				Dialog parent = (Dialog)SwingUtilities.getWindowAncestor(TabularColumnsPanel.this);
				// The custom-column panel is given the current model's _list.
				final ChainingCustomColumnPanel columnPanel = new ChainingCustomColumnPanel(_editor, _selectedListModel._list, true);
				columnPanel.setPreferredSize(new Dimension(325,225));
				// The dialog is modal, so setVisible below blocks until OK or Cancel disposes it.
				final PositionMemoryDialog columnDialog = new PositionMemoryDialog(parent, "Add Custom Column", true, columnPanel, CUSTOM_COLUMN_INPUT_DIALOG_BOUNDS);
				columnPanel.setOkAction(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						// The definition is built before the dialog is disposed; Cancel only
						// disposes, so no definition is built on that path.
						columnPanel.buildChainingDefinition();
						columnDialog.dispose();

					}
				});
				columnPanel.setCancelAction(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						columnDialog.dispose();
					}
				});
				columnPanel.getRootPane().setDefaultButton(columnPanel.getOkButton());
				columnDialog.setVisible(true);

				// Read after the modal dialog closes; a null result adds nothing.
				ChainingCustomColumnDefinition chainingDefinition = columnPanel.getChainingDefinition();
				if (chainingDefinition != null) {
					addCustomColumn(chainingDefinition);
				}
			}
		});

		_addExpressionButton = new JButton("Add Expression");
		_addExpressionButton.setToolTipText("Add a new true/false column based on evaluating an expression");
		_addExpressionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Dialog parent = (Dialog)SwingUtilities.getWindowAncestor(TabularColumnsPanel.this);
				// A null definition opens the expression dialog for adding rather than editing.
				showFilterDialog(parent, "Add Expression Column", null);
			}
		});

		JLabel searchLabel = new JLabel("Search:");
		final JTextField searchInputField = new JTextField();
		JButton clearSearchBtn = new JButton(GuiUtil.CLEAR_CONTENTS_ICON);
		clearSearchBtn.setToolTipText("Clear text");

		moveDown.addActionListener(_moveDownAction);
		moveUp.addActionListener(_moveUpAction);

		InputMap selectedInputMap = _selectedList.getInputMap();
		ActionMap selectedActionMap = _selectedList.getActionMap();
		selectedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), "removeSelected");
		// Ctrl+Up and Ctrl+Down reuse the same actions as the arrow buttons and the popup menu,
		// including the filter guard.
		selectedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,Event.CTRL_MASK),"moveUp");
		selectedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,Event.CTRL_MASK),"moveDown");
		selectedActionMap.put("moveUp",_moveUpAction);
		selectedActionMap.put("moveDown",_moveDownAction);

		// The filter is recomputed on every insert or removal; changedUpdate only reports
		// attribute changes, which have no effect on the text.
		searchInputField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) { }

			@Override
			public void removeUpdate(DocumentEvent e) {
				String filterStr = searchInputField.getText().trim().toLowerCase();
				_selectedListModel.updateFilteredList(filterStr);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				String filterStr = searchInputField.getText().trim().toLowerCase();
				_selectedListModel.updateFilteredList(filterStr);
			}
		});
		InputMap tfInputMap = searchInputField.getInputMap(JComponent.WHEN_FOCUSED);
		// Clearing the text fires removeUpdate, which also turns the filter off.
		tfInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escapeKey");
		searchInputField.getActionMap().put("escapeKey", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				searchInputField.setText("");
			}
		});

		clearSearchBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchInputField.setText("");
			}
		});

		JToolBar clearBtnToolBar = new JToolBar();
		clearBtnToolBar.add(clearSearchBtn);
		clearBtnToolBar.setFloatable(false);

		JPanel selectedPanel = new JPanel(new BorderLayout());
		JPanel selectedButtonPanel = new JPanel(new VerticalFlowLayout());
		selectedButtonPanel.add(moveUp);
		selectedButtonPanel.add(moveDown);

		JPanel addCustomColumnPanel = new JPanel();
		addCustomColumnPanel.add(_add2ndOrderButton);
		addCustomColumnPanel.add(_addExpressionButton);

		selectedPanel.add(createSelectionToolbar(), BorderLayout.NORTH);
		// Places the label, a growing text field and the clear button with no gap between the
		// field and the button.
		JPanel searchPanel = new JPanel(new MigLayout("insets 5 0 2 0", "[][grow]0[]", "[grow]"));
		searchPanel.add(searchLabel);
		searchPanel.add(searchInputField, "grow");
		searchPanel.add(clearBtnToolBar);
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(searchPanel, BorderLayout.NORTH);
		centerPanel.add(new JScrollPane(_selectedList), BorderLayout.CENTER);
		selectedPanel.add(centerPanel, BorderLayout.CENTER);
		selectedPanel.add(selectedButtonPanel, BorderLayout.EAST);
		selectedPanel.add(addCustomColumnPanel, BorderLayout.SOUTH);
		selectedPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if(showTypeCombo){
			topPanel.add(new JLabel("Element Type:"));
			topPanel.add(_typeCombo);
		}

		if(showInstanceBox){
			topPanel.add(_instanceCheck);
		}

		JPanel legendHusk = new JPanel(new VerticalFlowLayout());
		legendHusk.add(_legend);

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(selectedPanel, BorderLayout.CENTER);
		add(legendHusk, BorderLayout.EAST);

	}

	/**
	 * A null columnDef adds a new expression column and a non-null one edits it; the tree data
	 * depends on the instance checkbox. The resize is queued with invokeLater so it runs after the
	 * dialog has been shown and laid out, and the dialog is then centred again because its size
	 * may have changed.
	 */
	private void showFilterDialog(Window parent, String title, ColumnDefinition columnDef) {
		SimpleTreeData treeData = _editor.getRelevantTreeData(_instanceCheck.isSelected());
		final TabularExpressionColumnDialog dlg =
				new TabularExpressionColumnDialog(parent, title, false, TabularColumnsPanel.this, treeData, columnDef);
		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);
		SwingUtilities.invokeLater(() -> {
			GuiUtil.makeWindowBiggerToMatchPreferredSize(dlg, true, false);
			dlg.setLocationRelativeTo(parent);
		});
	}

	/**
	 * Subclasses may supply their own renderer; the mouse handler and rename editor still use its
	 * checkBox field.
	 */
	protected CheckListRenderer createListRenderer(){
		return new CheckListRenderer();
	}

	/**
	 * All, None and Inverse pass null indices and so affect every row of the active list.
	 */
	private JComponent createSelectionToolbar(){
		JToolBar toolbar = new JToolBar();
		toolbar.setRollover(true);
		toolbar.setFloatable(false);

		JButton all = new JButton("All", GuiUtil.SELECT_ALL_ICON);
		all.setToolTipText("Select all columns");
		all.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_selectedListModel.mark(true,null);
			}
		});

		JButton none = new JButton("None", GuiUtil.SELECT_NONE_ICON);
		none.setToolTipText("Unselect all columns");
		none.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_selectedListModel.mark(false,null);
			}
		});

		JButton inverse = new JButton("Inverse", GuiUtil.SELECT_INVERSE_ICON);
		inverse.setToolTipText("Invert the column selection");
		inverse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_selectedListModel.invert(null);
			}
		});

		toolbar.add(all);
		toolbar.addSeparator();
		toolbar.add(none);
		toolbar.addSeparator();
		toolbar.add(inverse);

		return toolbar;
	}

	@SuppressWarnings("serial")
	private JPopupMenu createSelectedPopupMenu(){	
		final int index = _selectedList.getSelectedIndex();

		List<ColumnDefinition> selectedCols = Lists.newArrayList();
		for (Object obj : _selectedList.getSelectedValues()) {
			selectedCols.add((ColumnDefinition)obj);
		}

		if(index != -1){
			final ColumnDefinition def = _selectedListModel.getElementAt(index);
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Mark")
					.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							_selectedListModel.mark(true, _selectedList.getSelectedIndices());
						}
					})
					.build());
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Unmark")
					.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							_selectedListModel.mark(false, _selectedList.getSelectedIndices());
						}
					})
					.build());
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Invert")
					.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							_selectedListModel.invert(_selectedList.getSelectedIndices());
						}
					})
					.build());
			popupMenu.add(new JPopupMenu.Separator());
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Move Up")
					.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP,Event.CTRL_MASK))
					.addActionListener(_moveUpAction)
					.build());
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Move Down")
					.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,Event.CTRL_MASK))
					.addActionListener(_moveDownAction)
					.build());
			popupMenu.addSeparator();
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Set Number of Lines")
					.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							int initialNumber =
									_selectedListModel.getNumberOfLines(_selectedList.getSelectedIndex());
							Component parentComponent = TabularColumnsPanel.this;
							Integer newNumber = TabularEditor.getMaximumLinesForColumnInput(initialNumber, parentComponent);
							// A null answer leaves every line count unchanged.
							if (newNumber != null) {
								_selectedListModel.setNumberOfLines(newNumber, _selectedList.getSelectedIndices());
							}
						}
					})
					.build());
			// With a mix of frozen and unfrozen columns, both Freeze and Unfreeze are offered.
			if (anyUnfrozen(selectedCols)) {
				popupMenu.add(Buttons.menuItemBuilder()
						.setText("Freeze Column" + (selectedCols.size() == 1 ? "" : "s"))
						.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Selection indices are turned into _list indices, the columns are
								// frozen and reordered, the filter is rebuilt so it follows the
								// new order, and the new positions are mapped back to rows so the
								// same columns stay selected.
								int[] newIndices = _selectedListModel.freezeColumns(toListIndices(_selectedList.getSelectedIndices()));
								if (_selectedListModel._filteredList != null) {
									_selectedListModel.updateFilteredList(_selectedListModel._currentFilterStr);
								}
								_selectedList.setSelectedIndices(toActiveIndices(newIndices));
							}
						})
						.build());
			}
			if (anyFrozen(selectedCols)) {
				popupMenu.add(Buttons.menuItemBuilder()
						.setText("Unfreeze Column" + (selectedCols.size() == 1 ? "" : "s"))
						.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Unfreezing does not reorder, but it is converted through _list
								// indices in the same way.
								int[] newIndices = _selectedListModel.unfreezeColumns(toListIndices(_selectedList.getSelectedIndices()));
								_selectedList.setSelectedIndices(toActiveIndices(newIndices));
							}
						})
						.build());
			}
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Rename")
					.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							// Opens a text field over the name part of the row: the cell origin
							// moved right by the checkbox width, converted to screen coordinates
							// and sized to the rest of the cell. The callback renames the row
							// index captured when the menu was built.
							Window root = SwingUtilities.getWindowAncestor(TabularColumnsPanel.this);
							TextFieldWindow textWindow = TextFieldWindow.createInstance(root, new Function<String, Void>() {
								@Override
								public Void apply(String text) {
									_selectedListModel.renameColumn(index, text);
									return null;
								}
							});
							int checkBoxWidth = _listRenderer.checkBox.getWidth();
							Rectangle cellBounds = _selectedList.getCellBounds(index, index);
							Point p = new Point(cellBounds.x + checkBoxWidth, cellBounds.y);
							SwingUtilities.convertPointToScreen(p, _selectedList);
							textWindow.setText(def.getColumnName());
							textWindow.setLocation(p);
							textWindow.setSize(cellBounds.width-checkBoxWidth, cellBounds.height);
							textWindow.selectAll();
							textWindow.setVisible(true);
						}
					})
					.build());
			// Offered only when the first selected row has a custom name.
			if(def.hasCustomColumnName()){
				popupMenu.add(Buttons.menuItemBuilder()
						.setText("Reset Name")
						.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e){
								_selectedListModel.renameColumn(index,null);
							}
						})
						.build());
			}
			// Offered only when every selected column is a custom, chaining custom or expression
			// column; other columns can only be unchecked.
			if (allRemovable(selectedCols)) {
				popupMenu.add(Buttons.menuItemBuilder()
						.setText("Remove")
						.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								_selectedListModel.removeDefinitions(_selectedList.getSelectedIndices());
							}
						})
						.build());
			}
			// Expression editing and coloration work on exactly one column.
			if (selectedCols.size() == 1) {
				final ColumnDefinition columnDef = selectedCols.get(0);
				if (isExpressionColumn(columnDef)) {
					popupMenu.add(Buttons.menuItemBuilder()
							.setText("Edit Expression")
							.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									Window parent = SwingUtilities.getWindowAncestor(TabularColumnsPanel.this);
									showFilterDialog(parent, "Edit Expression Column", columnDef);
								}
							})
							.build());
				}

				popupMenu.add(Buttons.menuItemBuilder()
						.setText("Edit Coloration Criteria")
						.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								showColumnColorationDialog(columnDef);
							}
						})
						.build());
			}
			popupMenu.addSeparator();
			popupMenu.add(Buttons.menuItemBuilder()
					.setText("Reset Default Columns")
					.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							resetDefaultColumns();
						}
					})
					.build());
			return popupMenu;
		}
		return null;
	}

	/**
	 * Replaces only the current key's list with a fresh list of possible columns from the table
	 * model, which drops that key's custom columns, order and edits; other keys are left alone.
	 * updateLists then builds a new model over the new list.
	 */
	private void resetDefaultColumns() {
		ElementTypeConfiguration configurationInfo = (ElementTypeConfiguration) _typeCombo.getSelectedItem();
		boolean isInstance = _instanceCheck.isSelected();
		TabularEditorModel tableModel = _editor.getPrimaryTableModel();
		List<ColumnDefinition> defaultDefinitions = new ArrayList<ColumnDefinition>();
		tableModel.collectPossibleColumns(configurationInfo, isInstance, defaultDefinitions);
		_columnMap.put(configurationInfo.getConfigurationName(isInstance), defaultDefinitions);
		updateLists();
	}

	/**
	 * Gives the column a default criteria model if it has none, then edits a CriteriaModel built
	 * from the existing one. OK stores the view's model on the column and Cancel discards it. The
	 * JDialog is not modal, so the method returns as soon as the dialog is shown.
	 */
	private void showColumnColorationDialog(final ColumnDefinition columnDef) {
		if (columnDef.getColorCriteriaModel() == null) {
			columnDef.setColorCriteriaModel(createDefaultCriteriaModel());
		}
		Dialog parent = (Dialog)SwingUtilities.getWindowAncestor(this);
		CriteriaEditorComponentFactory componentFactory = new TabularColumnCriteriaEditorComponentFactory()
				.setTabularEditor(_editor)
				.setColumnDefinition(columnDef);
		CriteriaModel oldModel = columnDef.getColorCriteriaModel();
		CriteriaModel newModel;
		if (oldModel == null) {
			newModel = createDefaultCriteriaModel();
		} else {
			newModel = new CriteriaModel(oldModel);
		}
		final TabbedCriteriaView criteriaView = new TabularColumnColorCriteriaView(
				newModel, this, columnDef, GuiFacade.getGuiDataModel(), componentFactory);
		criteriaView.init();
		// Selects the first rule, or null when there are no rules.
		criteriaView.selectRule(Iterables.getFirst(newModel.getRules(), null));
		criteriaView.setPreferredSize(new Dimension(640,480));

		final JDialog dlg = new JDialog(parent, columnDef.getColumnName()+" Coloration Criteria", false);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				columnDef.setColorCriteriaModel(criteriaView.getCriteriaModel());
				dlg.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}
		});

		JPanel content = new JPanel(new MigLayout());
		content.add(criteriaView, "dock center, wrap");
		content.add(ok, "span, split, align center");
		content.add(cancel);
		dlg.add(content);
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);
	}

	/**
	 * Builds one rule named "Column Fill Color" that has a blank filter from the tabular criteria
	 * factory and a "fill color" transform.
	 */
	public CriteriaModel createDefaultCriteriaModel() {
		FiltrationContext context = FiltrationContextFactory.create("TabularFilter");
		CriteriaModel model = new CriteriaModel(context);
		CriteriaRule rule = new CriteriaRule(model);
		rule.getCriteriaCoordinator().setFilter(
				new TabularColumnCriteriaEditorComponentFactory().createBlankFilter(context));
		rule.setName("Column Fill Color");
		rule.addTransform(new CriteriaTransform("fill color", null));
		model.addRule(rule);
		return model;
	}

	/**
	 * An empty list gives false.
	 */
	private boolean anyFrozen(List<ColumnDefinition> selectedCols) {
		for (ColumnDefinition col : selectedCols) {
			if (col.isFrozen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty list gives false.
	 */
	private boolean anyUnfrozen(List<ColumnDefinition> selectedCols) {
		for (ColumnDefinition col : selectedCols) {
			if (!col.isFrozen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty list gives true, but the popup menu is built only when something is selected.
	 */
	private boolean allRemovable(List<ColumnDefinition> selectedCols) {
		for (ColumnDefinition selectedCol : selectedCols) {
			boolean removable = selectedCol instanceof CustomColumnDefinition
					|| selectedCol instanceof ChainingCustomColumnDefinition
					|| isExpressionColumn(selectedCol);
			if (!removable) {
				return false;
			}
		}
		return true;
	}

	private boolean isExpressionColumn(ColumnDefinition column) {
		return column.getPropertyHandler() instanceof ExpressionPropertyHandler;
	}

	/**
	 * Maps each displayed row to its position in _list through indexOf, which returns the first
	 * equal element.
	 */
	private int[] toListIndices(int[] activeIndices) {
		int[] listIndices = new int[activeIndices.length];
		for (int i = 0; i < activeIndices.length; i++) {
			listIndices[i] = _selectedListModel._list.indexOf(_selectedListModel.getElementAt(activeIndices[i]));
		}
		return listIndices;
	}

	/**
	 * Columns the filter hides map to -1, and JList.setSelectedIndices ignores such out-of-range
	 * values.
	 */
	private int[] toActiveIndices(int[] listIndices) {
		int[] activeIndices = new int[listIndices.length];
		for (int i = 0; i < listIndices.length; i++) {
			activeIndices[i] = _selectedListModel.getActiveList().indexOf(_selectedListModel._list.get(listIndices[i]));
		}
		return activeIndices;
	}

	/**
	 * The filter string is carried over from the old model so switching the element type keeps the
	 * search applied; the new model wraps the _columnMap list for the key directly.
	 */
	private void updateLists(){
		_legend.initColorMap();
		String lookupType = getCurrentLookupType();

		String filterStr = null;
		if (_selectedListModel != null) {
			filterStr = _selectedListModel._currentFilterStr;
		}
		_selectedListModel = new ColumnsListModel(getCurrentColumns(lookupType));
		_selectedList.setModel(_selectedListModel);
		if (filterStr != null) {
			_selectedListModel.updateFilteredList(filterStr);
		}

		_legend.update(lookupType);
	}

	/**
	 * The same key format that _columnMap and the legend use.
	 */
	String getCurrentLookupType() {
		ElementTypeConfiguration selType = (ElementTypeConfiguration)_typeCombo.getSelectedItem();
		boolean isInstance = _instanceCheck.isSelected();
		return selType.getConfigurationName(isInstance);
	}

	List<ColumnDefinition> getCurrentColumns(String lookupType) {
		return _columnMap.get(lookupType);
	}

	@Override
	public void acceptChanges(AuroraTab editor, boolean isOkClick, boolean tabIsSelected){	
		ConfigurableColumnTabularEditor configurableEditor = (ConfigurableColumnTabularEditor)editor;
		configurableEditor.setColumnMap(_columnMap);
	}

	@Override
	public void cancelChanges(AuroraTab editor){
		initColumns(_editor.getColumnMap(),_columnMap);
		updateLists();
	}

	@Override
	public String getConfigurationPanelName(){
		return "Column Configuration";
	}
	
	/**
	 * Inserts the column before the first non-expression column, after the leading run of
	 * expression columns: [E1, E2, A, B] gives index 2. When no such column exists, indexOf
	 * returns -1 and the column goes to the top. The index is read from the active list and
	 * applied to _list. The list is then rebuilt and the new column selected and scrolled into
	 * view.
	 */
	void addExpressionColumn(ColumnDefinition exprDefinition) {
		Predicate<ColumnDefinition> IsExpressionColumn = new Predicate<ColumnDefinition>() {
			@Override
			public boolean apply(ColumnDefinition o) {
				return o.getPropertyHandler() instanceof ExpressionPropertyHandler;
			}
		};
		List<ColumnDefinition> columns = _selectedListModel.getActiveList();
		int insertionIndex = Iterables.indexOf(columns, Predicates.not(IsExpressionColumn));	// after expr cols
		_selectedListModel.insertDefinition(Math.max(0, insertionIndex), exprDefinition);
		updateLists();
		_selectedList.setSelectedValue(exprDefinition, true);
	}

	/**
	 * Custom columns are appended to the end of the list, then selected and scrolled into view.
	 */
	private void addCustomColumn(ColumnDefinition customDefinition){
		_selectedListModel.addDefinitions(Arrays.asList(customDefinition));
		updateLists();
		_selectedList.setSelectedValue(customDefinition, true);
	}

	/**
	 * Refreshes the filter and the row after a column definition has been changed elsewhere.
	 */
	void editedColumnDefinition(ColumnDefinition editedDef) {
		_selectedListModel.editedDefinition(editedDef);
	}

	/**
	 * Returns a composite row: the checkbox and a 6-pixel color swatch on the left, with this
	 * label in the centre. The text wraps a frozen column in brackets and adds a line count above
	 * 1, so a frozen "Name" with 3 lines shows " [Name (3 lines)]".
	 */
	public class CheckListRenderer extends DefaultListCellRenderer{
		private static final long serialVersionUID = -5619960107484938209L;
		JCheckBox checkBox = new JCheckBox();
		JPanel colorBox = new JPanel();
		JPanel panel;

		public CheckListRenderer(){
			colorBox.setMaximumSize(new Dimension(6, 6));
			colorBox.setOpaque(true);
			panel = new JPanel();
			panel.setOpaque(false);
			panel.setLayout(new BorderLayout());
			Box box = Box.createHorizontalBox();
			box.add(checkBox);
			box.add(colorBox);
			panel.add(box,BorderLayout.WEST);
			// The renderer itself fills the centre, so the default label styling for selection and
			// focus applies to the text.
			panel.add(this,BorderLayout.CENTER);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
			ColumnDefinition definition = (ColumnDefinition)value;
			StringBuilder sb = new StringBuilder();
			if (definition.isFrozen()) {
				sb.append(" [");
			}
			sb.append(definition.getColumnName());
			if (definition.getMaxNumberOfLines() > 1) {
				sb.append(" (");
				sb.append(definition.getMaxNumberOfLines());
				sb.append(" lines)");
			}
			if (definition.isFrozen()) {
				sb.append("]");
			}
			super.getListCellRendererComponent(list, sb.toString(), index, isSelected, cellHasFocus);
			// The swatch shows the legend's color for the column's property category.
			Color color = _legend.getColor(definition.getPropertyCategory());
			colorBox.setBackground(color);
			checkBox.setSelected(definition.isEnabled());
			// The checkbox takes the list's normal background rather than the selection color.
			checkBox.setBackground(list.getBackground());
			return panel;
		}
	}

}
