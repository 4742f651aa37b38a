/*
 * Builds a modeless dialog where the user chooses, for each settings entry, whether to save,
 * overwrite, keep or inherit UI defaults. The choices are then passed to
 * UIDefaultsManager.saveAll. init merges two sources into one Record per entry name: the saved
 * nodes found by walking up from the user's node, and the providers generated from the live GUI.
 * Each Record then gets a default SaveActionProvider, and the sorted records back a three-column
 * table. Its action column is edited with a per-row combo box or set in bulk through a right-click
 * menu. OK reads every row's chosen action; Cancel and Escape just dispose.
 */
package com.drarator.aurora.ui.view.defaults;

import com.google.common.base.CaseFormat;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry.UserDefaultsNode;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.view.SchedulingGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The table, its model and the buttons are created in init, so a new instance must be initialised
 * before it is shown, as showDialog does.
 */
public class SaveUIDefaultsDialog2 extends JDialog {
	private static final long serialVersionUID = -1805857932275618932L;
	
	private RecordTable _table;
	private RecordTableModel _tableModel;
	/**
	 * 
	 * @param gui - The gui from which the current definitions will be extracted
	 * @param savedUserNode - The saved defaults that will be used to populate the initial table values
	 * @param parent - The window to which this dialog is linked for positioning and properties
	 */
	public static void showDialog(Window parent, SchedulingGui gui, UserDefaultsNode savedUserNode) {
		
		// init runs before sizing and showing so that the table and buttons exist when the window
		// is laid out.
		SaveUIDefaultsDialog2 dialog = new SaveUIDefaultsDialog2(parent);
		dialog.init(gui, savedUserNode);
		
		dialog.setSize(650,500);
		dialog.setLocationRelativeTo(parent);
		// The dialog is modeless, so this call returns at once and the choices are applied later,
		// by ok, when the user presses OK.
		dialog.setVisible(true);
	}
	
	SaveUIDefaultsDialog2(Window parent) {
		super(parent);
		setTitle("Save User Interface Defaults");
		setModalityType(ModalityType.MODELESS);
	}
	
	private void init(SchedulingGui gui, UserDefaultsNode savedUserNode) {
		// Build table of save actions
		Map<String,Record> entryToRecord = Maps.newHashMap();
		addRecordsBasedOnSavedNodes(savedUserNode, entryToRecord);
		addOrUpdateRecordsBasedOnCurrentSettings(gui, entryToRecord);
		// Default actions are chosen only after both passes, because getDefaultSaveActions looks
		// at both the saved nodes and the new providers of each record.
		setDefaultActions(entryToRecord.values());
		// Rows are ordered by sorting the entry names with RelativeDirectoryComparator and then
		// looking up each record, since the HashMap gives no order of its own.
		List<String> keys = Lists.newArrayList(entryToRecord.keySet());
		Collections.sort(keys, new RelativeDirectoryComparator());
		List<Record> records = Lists.newArrayList();
		for(String key : keys) { records.add(entryToRecord.get(key));}
		
		_tableModel = new RecordTableModel(records);
		_table = new RecordTable(_tableModel);
		JScrollPane scroll = new JScrollPane(_table); 
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5), scroll.getBorder())); 
		
		JPanel ccontent = new JPanel(new BorderLayout());
		ccontent.add(scroll);
		
		// Build buttons panel
		JPanel buttons = new JPanel();
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		// Gives OK the same preferred size as Cancel so the two buttons match.
		okButton.setPreferredSize(cancelButton.getPreferredSize());
		buttons.add(okButton);
		buttons.add(cancelButton);
		ccontent.add(buttons, BorderLayout.SOUTH);
		
		add(ccontent);
		
		okButton.addActionListener(okAction());
		cancelButton.addActionListener(cancelAction());
		// Enter activates OK through the default button, and the next two lines bind Escape to the
		// same cancel action the Cancel button uses.
		getRootPane().setDefaultButton(okButton);
		getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", cancelAction());
	}
	
	/**
	 * Gives each record an initial action; after this every record's _actionProvider is non-null,
	 * which ok depends on when it switches on the action.
	 */
	private void setDefaultActions(Collection<Record> records) {
		for(Record rec : records) {
			rec._actionProvider = getDefaultSaveActions(rec);
		}
	}
	
	/**
	 * Walks from the given node up its _parent chain, so each record's _savedDefaults lists the
	 * nodes that mention the entry from nearest to farthest. Iterables.getFirst on that list
	 * therefore yields the most specific saved definition. A null starting node adds nothing, and
	 * an entry listed twice in one node's _entries adds that node twice.
	 */
	private void addRecordsBasedOnSavedNodes(UserDefaultsNode savedUserNode, Map<String,Record> entryToRecord) {
		UserDefaultsNode savedNode = savedUserNode;
		while(savedNode != null) {
			for(String entry : savedNode._entries) {
				Record rec = entryToRecord.get(entry);
				if(rec == null) {
					rec = new Record();
					rec._entryName = entry;
					entryToRecord.put(entry, rec);
				}
				rec._savedDefaults.add(savedNode);
			}
			savedNode = savedNode._parent;
		}
	}
	
	/**
	 * Only tree nodes whose user object is a UIDefaultsProvider count, and they are keyed by
	 * getRelativeFileName. Providers sharing a file name all land in one record's _newProviders in
	 * depth-first order. An entry with no saved node still gets a record here.
	 */
	private void addOrUpdateRecordsBasedOnCurrentSettings(SchedulingGui gui, Map<String,Record> entryToRecord) {
		// Build Tree Nodes to generate providers from the gui
		DefaultMutableTreeNode newRoot = UIDefaultsManager.buildTreeNodes(gui);
		// Iterate over all tab providers and add new records or update existing ones with new info
		Enumeration<?> traversal = newRoot.depthFirstEnumeration();
		while(traversal.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)traversal.nextElement();
			
			if(node.getUserObject() instanceof UIDefaultsProvider) {
				UIDefaultsProvider<?> newProvider = (UIDefaultsProvider<?>)node.getUserObject();
				String entryName = newProvider.getRelativeFileName();
				Record rec = entryToRecord.get(entryName);
				if(rec == null) {
					rec = new Record();
					rec._entryName = entryName;
					entryToRecord.put(entryName, rec);
				}
				rec._newProviders.add(newProvider);
			}
		}
	}
	
	/**
	 * Picks the starting action from the nearest saved node and the first new provider. Example:
	 * nearest node is a user node and a provider exists, giving OVERWRITE with that provider; user
	 * node but no provider gives KEEP; no user node but a provider gives SAVE; neither gives
	 * INHERIT from getInheritFrom, which may be null and then shows as a revert to the default
	 * definition.
	 */
	private static SaveActionProvider getDefaultSaveActions(Record rec) {
		UserDefaultsNode savedDefaults = Iterables.getFirst(rec._savedDefaults, null);
		boolean savedDefaultsExist = (savedDefaults != null);
		boolean savedDefaultsAreUserSpecific = (savedDefaultsExist && MetaServerUserDefaultsRegistry.isUserNode(savedDefaults));
		UIDefaultsProvider<?> newProvider = Iterables.getFirst(rec._newProviders,null);
		if(savedDefaultsAreUserSpecific) {
			if(newProvider != null) {
				return SaveActionProvider.overwrite(newProvider);
			}
			return SaveActionProvider.keep();
		}
		if(newProvider != null) {
			return SaveActionProvider.save(newProvider);
		}
		return SaveActionProvider.inherit(getInheritFrom(rec));
	}
	/**
	 * Returns the default inheritance destination for the given record or null if
	 * there are no non-user-specific saved nodes for this entry
	 */
	private static UserDefaultsNode getInheritFrom(Record rec) {
		// Because _savedDefaults runs nearest-first, this returns the closest non-user node in the
		// parent chain.
		for(UserDefaultsNode savedDefaults : rec._savedDefaults) {
			if(!MetaServerUserDefaultsRegistry.isUserNode(savedDefaults)) {
				return savedDefaults;
			}
		}
		return null;
	}
	
	/**
	 * Lists the choices offered for a row: KEEP plus one OVERWRITE per provider when the nearest
	 * saved node is user-specific, otherwise one SAVE per provider. INHERIT is appended in both
	 * cases, so the list is never empty. The list contains an option equal to whatever
	 * getDefaultSaveActions chose, which lets the combo editor preselect the current action.
	 */
	private static List<SaveActionProvider> getPossibleSaveActions(Record rec) {
		List<SaveActionProvider> options = Lists.newArrayList();
		UserDefaultsNode savedDefaults = Iterables.getFirst(rec._savedDefaults, null);
		boolean savedDefaultsAreUserSpecific = (savedDefaults != null && MetaServerUserDefaultsRegistry.isUserNode(savedDefaults));
		if(savedDefaultsAreUserSpecific) {
			options.add(SaveActionProvider.keep());
			for(UIDefaultsProvider<?> newProvider : rec._newProviders) {
				options.add(SaveActionProvider.overwrite(newProvider));
			}
		}
		if(!savedDefaultsAreUserSpecific) {
			for(UIDefaultsProvider<?> newProvider : rec._newProviders) {
				options.add(SaveActionProvider.save(newProvider));
			}
		}
		options.add(SaveActionProvider.inherit(getInheritFrom(rec)));
		return options;
	}
	
	/**
	 * Example: property "site_name" with value "north" becomes "Site_name" after the case change
	 * and "Site name: north" after the underscore swap; "siteName" would become "SiteName".
	 */
	private static String formatPropertyValue(UserDefaultsNode node) {
		String property = node._property;
		String value = node._value;
		property = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, property);
		property = property.replace('_', ' ');
		return property + ": " + value;
	}
	
	private Action okAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				SaveUIDefaultsDialog2.this.ok();
			}
		};
	}
	private Action cancelAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				SaveUIDefaultsDialog2.this.cancel();
			}
		};
	}
	
	/**
	 * Sorts each row into a list: KEEP rows contribute their entry name, SAVE and OVERWRITE rows
	 * their chosen provider, and INHERIT rows nothing, so those entries are in neither list passed
	 * to saveAll.
	 */
	private void ok() {
		try {
			List<UIDefaultsProvider<?>> newProviders = Lists.newArrayList();
			List<String> keepExisting = Lists.newArrayList();
			for(int rowIndex = 0; rowIndex < _tableModel.getRowCount(); ++rowIndex) {
				Record record = _tableModel.getRecordAt(rowIndex);
				switch(record._actionProvider._action) {
				case KEEP:
					keepExisting.add(record._entryName);
					break;
				case SAVE:
				case OVERWRITE:
					newProviders.add(record._actionProvider._provider);
					break;
				case INHERIT:
					// If we decide to inherit, do not save anything
					break;
				}
			}
			UIDefaultsManager.saveAll(newProviders,keepExisting);
			// Disposes only after saveAll returns; on IOException the handler reports it and the
			// dialog stays open with the choices intact, so the user can retry or cancel.
			dispose();
		} catch (IOException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
		}
	}
	private void cancel() {
		dispose();
	}
	

	private static enum SaveAction {
		KEEP, INHERIT, SAVE, OVERWRITE
	}
	
	/**
	 * One table row: the entry name, the saved nodes that define it nearest-first, the providers
	 * from the current GUI that produce it, and the action currently chosen.
	 */
	private static class Record {
		public String _entryName;
		public List<UserDefaultsNode> _savedDefaults = Lists.newArrayList();
		public List<UIDefaultsProvider<?>> _newProviders = Lists.newArrayList();
		public SaveActionProvider _actionProvider;
	}
	
	/**
	 * Immutable pairing of an action with what it needs: SAVE and OVERWRITE carry a provider,
	 * INHERIT may carry the node it inherits from, and KEEP carries neither.
	 */
	private static class SaveActionProvider {
		public final SaveAction _action;
		public final UIDefaultsProvider<?> _provider;
		public final UserDefaultsNode _inheritFrom;
		
		public static SaveActionProvider inherit(UserDefaultsNode inheritFrom) {
			return new SaveActionProvider(SaveAction.INHERIT,null,inheritFrom);
		}
		public static SaveActionProvider keep() {
			return new SaveActionProvider(SaveAction.KEEP,null,null);
		}
		public static SaveActionProvider save(UIDefaultsProvider<?> newProvider) {
			return new SaveActionProvider(SaveAction.SAVE,newProvider,null);
		}
		public static SaveActionProvider overwrite(UIDefaultsProvider<?> newProvider) {
			return new SaveActionProvider(SaveAction.OVERWRITE,newProvider,null);
		}
		
		private SaveActionProvider(SaveAction action, UIDefaultsProvider<?> provider, UserDefaultsNode inheritFrom) {
			_action = action;
			_provider = provider;
			_inheritFrom = inheritFrom;
		}
		/**
		 * Equality ignores _inheritFrom, so any two INHERIT options compare equal; the combo
		 * editor's setSelectedItem depends on this action-and-provider match.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof SaveActionProvider) {
				SaveActionProvider ap = (SaveActionProvider)o;
				return Objects.equal(_action, ap._action) &&
						Objects.equal(_provider, ap._provider);
			}
			return false;
		}
		@Override
		public int hashCode() {
			return Objects.hashCode(_action,_provider);
		}
		/**
		 * This text is what both the action column and the combo box display, since the renderer
		 * and JComboBox show the value's toString.
		 */
		@Override
		public String toString() {
			switch(_action) {
			case KEEP:
				return "Keep Saved Definition";
			case INHERIT:
				if(_inheritFrom != null) {
					return String.format("Inherit Definition from %s", formatPropertyValue(_inheritFrom));
				}
				return "Revert to Default Definition";
			case SAVE:
				return String.format("Save %s Definition as New Default", _provider.getTabTitle());
			case OVERWRITE:
				return String.format("Overwrite with %s Definition", _provider.getTabTitle());
			}
			return null;
		}
	}
	
	private static class SaveActionCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 5950750026339708934L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The super call sets the table's font on each call, so the italic set below lasts
			// only for the cell being rendered and marks just OVERWRITE rows.
			setBackground(null);
			setForeground(Color.black);
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			SaveActionProvider ap = (SaveActionProvider)value;
			if(ap._action == SaveAction.OVERWRITE) {
				setFont(getFont().deriveFont(Font.ITALIC));
			}
			return c;
		}
	}
	
	private static class RecordTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -6124234056090049128L;
		/**
		 * Column indices; getColumnName falls back to "Action" and getColumnClass to String for
		 * any column not listed.
		 */
		private static final int COL_DESCRIPTION = 0;
		private static final int COL_INHERITED_FROM = 1;
		private static final int COL_SAVE_ACTION = 2;
		private static final int COL_COUNT = 3;
		private final List<Record> _records;
		public RecordTableModel(List<Record> records) {
			_records = records;
		}
		@Override
		public int getRowCount() {
			return _records.size();
		}
		@Override
		public String getColumnName(int column) {
			switch(column) {
			case COL_DESCRIPTION:
				return "Description";
			case COL_INHERITED_FROM:
				return "Inherited From";
			default:
				return "Action";
			}
		}
		@Override
		public Class<?> getColumnClass(int column) {
			switch(column) {
			case COL_SAVE_ACTION:
				return SaveActionProvider.class;
			}
			return String.class;
		}
		@Override
		public int getColumnCount() {
			return COL_COUNT;
		}
		public Record getRecordAt(int rowIndex) {
			return _records.get(rowIndex);
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Record rec = getRecordAt(rowIndex);
			switch(columnIndex) {
			case COL_DESCRIPTION:
				return UIDefaultsDescriptiveNames.getDescriptiveName(rec._entryName);
			// Shows only the nearest saved node, or " - " when no saved node defines the entry.
			case COL_INHERITED_FROM:
				UserDefaultsNode savedDefaults = Iterables.getFirst(rec._savedDefaults,null);
				if(savedDefaults != null) {
					return formatPropertyValue(savedDefaults);
				}
				return " - ";
			case COL_SAVE_ACTION:
				return rec._actionProvider;
			}
			return null;
		}
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Record rec = getRecordAt(rowIndex);
			switch(columnIndex) {
			case COL_SAVE_ACTION:
				rec._actionProvider = (SaveActionProvider)aValue;
				break;
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch(columnIndex) {
			case COL_SAVE_ACTION:
				return true;
			}
			return false;
		}
		
		/**
		 * Recomputes the row's options and takes the first whose action matches, so with several
		 * providers the first one wins. Returns false when the row does not offer the action,
		 * which lets MassSetSaveAction try its next choice. The fired update repaints the row's
		 * action cell.
		 */
		public boolean trySetSaveAction(int selectedRow, SaveAction saveAction) {
			Record rec = getRecordAt(selectedRow);
			for(SaveActionProvider actionProvider : getPossibleSaveActions(rec)) {
				if(actionProvider._action == saveAction) {
					rec._actionProvider = actionProvider;
					fireTableCellUpdated(selectedRow, COL_SAVE_ACTION);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * JTable that builds its action editor per edit so each row offers only its own options.
	 */
	private static class RecordTable extends JTable {
		private static final long serialVersionUID = -6571969929670905714L;
		private final RecordTableModel _myTableModel;
		public RecordTable(RecordTableModel recordTableModel) {
			super(recordTableModel);
			_myTableModel = recordTableModel;
			setRowHeight(24);
			addMouseListener(new RecordTableMouseListener(this,recordTableModel));
			setDefaultRenderer(SaveActionProvider.class, new SaveActionCellRenderer());
		}
		@Override
		public TableCellEditor getCellEditor(int rowIndex, int columnIndex) {
			// A fresh combo box is created on every call, filled from the row's current options
			// and preselected through SaveActionProvider.equals; other columns use the normal
			// editor.
			if(getColumnClass(columnIndex) == SaveActionProvider.class) {
				Record rec = _myTableModel.getRecordAt(rowIndex);
				List<SaveActionProvider> options = getPossibleSaveActions(rec);
				JComboBox comboBox = new JComboBox(options.toArray());
				comboBox.setSelectedItem(rec._actionProvider);
				return new DefaultCellEditor(comboBox);
			}
			return super.getCellEditor(rowIndex, columnIndex);
		}
	}
	
	/**
	 * tryPopup runs on click, press and release because platforms differ in which of these events
	 * reports isPopupTrigger.
	 */
	private static class RecordTableMouseListener extends MouseAdapter {
		private final RecordTable _table;
		private final RecordTableModel _tableModel;
		public RecordTableMouseListener(RecordTable table, RecordTableModel tableModel) {
			_table = table;
			_tableModel = tableModel;
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			tryPopup(e);
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			tryPopup(e);
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			tryPopup(e);
		}

		private void tryPopup(MouseEvent e) {
			if(e.isPopupTrigger()) {
				Set<SaveAction> possibleActions = Sets.newHashSet();
				// The menu offers the union of actions over all selected rows; since every row
				// offers INHERIT, the inherit item appears whenever a row is selected.
				for(int selectedRow : _table.getSelectedRows()) {
					Record record = _tableModel.getRecordAt(selectedRow);
					for(SaveActionProvider ap : getPossibleSaveActions(record)) {
						possibleActions.add(ap._action);
					}
				}
				
				JPopupMenu menu = new JPopupMenu();
				
				if(possibleActions.contains(SaveAction.SAVE) || possibleActions.contains(SaveAction.OVERWRITE)) {
					JMenuItem save = new JMenuItem("Save/Overwrite Selected");
					save.setToolTipText("Set all selected rows to save or overwrite with the current settings (if current settings are available)");
					// SAVE is tried before OVERWRITE for each row; a row offers only one of the
					// two, depending on whether its nearest saved node is user-specific, so each
					// selected row takes whichever it supports.
					save.addActionListener(new MassSetSaveAction(_table,_tableModel,SaveAction.SAVE,SaveAction.OVERWRITE));
					menu.add(save);
				}
				if(possibleActions.contains(SaveAction.KEEP)) {
					JMenuItem keep = new JMenuItem("Keep Selected");
					keep.setToolTipText("Set all selected rows to keep all pre-existing user defaults (if they are defined)");
					keep.addActionListener(new MassSetSaveAction(_table,_tableModel,SaveAction.KEEP));
					menu.add(keep);
				}
				if(possibleActions.contains(SaveAction.INHERIT)) {
					JMenuItem inherit = new JMenuItem("Inherit Selected");
					inherit.setToolTipText("Set all selected rows to inherit defaults from the parent definitions");
					inherit.addActionListener(new MassSetSaveAction(_table,_tableModel,SaveAction.INHERIT));
					menu.add(inherit);
				}
				
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * For each selected row, applies the first action in _saveActions that the row offers; rows
	 * offering none of them keep their current action.
	 */
	private static class MassSetSaveAction implements ActionListener {
		private final RecordTable _table;
		private final RecordTableModel _tableModel;
		private final SaveAction[] _saveActions;
		public MassSetSaveAction(RecordTable table, RecordTableModel tableModel, SaveAction... actions) {
			_table = table;
			_tableModel = tableModel;
			_saveActions = actions;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			for(int selectedRow : _table.getSelectedRows()) {
				// The first action that the row supports wins
				for(SaveAction saveAction : _saveActions) {
					if(_tableModel.trySetSaveAction(selectedRow, saveAction)) {
						break;
					}
				}
			}
		}
	}
}
