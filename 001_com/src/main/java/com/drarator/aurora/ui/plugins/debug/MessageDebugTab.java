/*
 * Shows the message type hierarchy as a tree and, for the selected type, a table of its
 * subscribers as reported by MessagingDebug. The tree is built by recursive getSubclasses queries
 * rooted at "Message". Selecting a node copies its path of names into _selected. The table model
 * rereads getSubscribers(_selected) on every call, so firing a data change is enough to refresh
 * it. init() rebuilds both panels from scratch, so calling it again shows the hierarchy as it is
 * at that moment.
 */
package com.drarator.aurora.ui.plugins.debug;

import com.drarator.aurora.messaging.MessagingDebug;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class MessageDebugTab extends AuroraTab implements TreeSelectionListener {

	private static final long serialVersionUID = 3128684432813523585L;

	public static final PluginMetadata METADATA = PluginMetadata.create("title","Message Debug Plugin");
	
	protected String _title = "Message Subscribers";
	
	
	/**
	 * Names on the path from the root "Message" to the selected node, root first. Until the first
	 * selection it is empty, so the table queries subscribers for an empty path.
	 */
	protected String[] _selected = new String[0];

	/**
	 * Set by createDisplayPanel and null until then, which is why valueChanged checks it before
	 * firing.
	 */
	private AbstractTableModel _tableModel;
	
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);
		init();
	}

	public void init() {
		// Clears any earlier content so that a repeated call replaces the two panels instead of
		// adding a second copy.
		removeAll();
		JPanel mainPanel = new JPanel(new BorderLayout(10,10));
		mainPanel.add(createSelectionPanel(),BorderLayout.WEST);
		mainPanel.add(createDisplayPanel(),BorderLayout.CENTER);
		add(mainPanel);
		validate();
		repaint();
	}
	
	
	@Override
	public String getTabTitle() {
		return _title;
	}

	private JComponent createSelectionPanel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Message",true);
		List<String> list = new ArrayList<String>();
		list.add("Message");
		// The list is the path passed to MessagingDebug.getSubclasses and starts out holding only
		// the root name.
		addSubscribersToNode(list,root);
		JTree tree = new JTree(root);
		// The root is hidden, so the top level shows the direct subclasses of "Message", and root
		// handles let them expand.
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(this);
		tree.setFont(GuiUtil.DEFAULT_FONT);
		tree.getSelectionModel().setSelectionMode
        (TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setShowsRootHandles(true);
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
		renderer.setIcon(GuiUtil.IMPORT_ICON);
		renderer.setLeafIcon(GuiUtil.IMPORT_ICON);
		renderer.setClosedIcon(GuiUtil.IMPORT_ICON);
		renderer.setOpenIcon(GuiUtil.IMPORT_ICON);
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(400,600));
		JPanel panel = new JPanel();
		panel.add(scrollPane);
		return panel;		
	}

	// add subclasses to the node
	private void addSubscribersToNode(List<String> list, DefaultMutableTreeNode node) {
		// list works as a stack holding the path to node. Each child name is pushed before
		// recursing and removed afterwards, so siblings are queried with only the parent's path.
		// For example, under root ["Message"] a child "A" is queried as ["Message","A"], and "A"
		// is removed before the next sibling is handled.
		String[] subclasses = MessagingDebug.getSubclasses(list);
		for (int i=0; i<subclasses.length; i++) {
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(subclasses[i]);
			node.add(newNode);
			list.add(list.size(),subclasses[i]);
			addSubscribersToNode(list,newNode);
			list.remove(subclasses[i]);
		} 
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Deselection events also reach this listener; only a newly added path changes _selected.
		if (!e.isAddedPath()) return;
		Object[] path = e.getPath().getPath();
		_selected = new String[path.length];
		for (int i=0; i<path.length; i++) {
			// Each node's user object is a String (the root label or a subclass name), so
			// selecting B under A yields {"Message","A","B"}, including the hidden root.
			_selected[i] = (String)((DefaultMutableTreeNode)path[i]).getUserObject();
		}
		// The table model reads _selected on every call; notifying it lets the table resize and
		// show the new subscribers.
		if (_tableModel != null) {
			_tableModel.fireTableDataChanged();
		}
		repaint();
	}
	
	private JComponent createDisplayPanel() {
		JPanel dataPanel = new JPanel();
		JTable table = new JTable(new AbstractTableModel() {
			
			private static final long serialVersionUID = -4779674803346200367L;

			private final String[] _columnNames = new String[] { "Subscriber Class", "Description" }; 

			
			@Override
			public int getRowCount() {
				// Queried afresh on each call, so the row count follows _selected without a cached
				// copy.
				int num = MessagingDebug.getSubscribers(_selected).length;
				// With no subscribers one row is still reported, so that getValueAt can show the
				// "No subscribers" placeholder in row 0.
				if (num==0) {
					return 1;
				}
				else {
					return num;
				}
			}

			@Override
			public int getColumnCount() {
				return _columnNames.length;
			}

			@Override
			public String getColumnName(int col) {
				return _columnNames[col].toString();
			}

			@Override
			public Object getValueAt(int row, int col) {
				String[] subscribers = MessagingDebug.getSubscribers(_selected);
				if (subscribers.length==0) {
					return "No subscribers";
				}
				else {
					return subscribers[row];
				}
			}
			
		});
		table.setRowHeight(40);
		// Kept so that valueChanged can notify the table after the selection changes.
		_tableModel = (AbstractTableModel) table.getModel();
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setSize(500, 400);
		dataPanel.add(scrollPane);
		return dataPanel;
	}

}
