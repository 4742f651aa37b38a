/*
 * Shows meta server state as a Swing tree. Under a hidden root there is one node per loading
 * helper, each with a "private sessions" and a "joinable sessions" child holding server nodes, and
 * client nodes sit under joinable servers. Three maps, from helper name, server and client to
 * their nodes, let the add and remove callbacks find nodes without searching the tree. Every
 * structural change goes through the DefaultTreeModel so the JTree is notified.
 * createScrollableComponent must run first, because it builds the root and the model. Server nodes
 * are kept sorted by their label, and selecting any server node enables the kill and message
 * buttons.
 */
package com.drarator.aurora.networking.metaserver.gui;

import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeUserView extends MetaServerUserView implements TreeSelectionListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TreeUserView.class);

	private JTree _tree;
	private DefaultMutableTreeNode _root;
	private DefaultTreeModel _treeModel;
	/**
	 * Keyed by LoaderData.getUniqueName; addServer looks nodes up by the loader name it is given.
	 */
	private final Map<String, LoaderNodes> _loaderMap = new HashMap<String, LoaderNodes>();
	private final Map<ServerData, DefaultMutableTreeNode> _serverMap = new HashMap<ServerData, DefaultMutableTreeNode>();
	private final Map<ClientData, DefaultMutableTreeNode> _clientMap = new HashMap<ClientData, DefaultMutableTreeNode>();
	/**
	 * Built lazily for the first server whose helper name is unknown, then shared by every such
	 * server.
	 */
	private LoaderNodes _unknownLoaderNodes;


	
	/**
	 * Groups a helper's node with its two session category nodes, so addServer can pick the parent
	 * by joinability.
	 */
	private class LoaderNodes {
		DefaultMutableTreeNode _loaderNode;
		DefaultMutableTreeNode _privateSessionNode;
		DefaultMutableTreeNode _joinableSessionNode;
		private LoaderNodes(DefaultMutableTreeNode baseNode) {
			_loaderNode = baseNode;
		}
		
	}

	//================= MetaServerUserView Methods ===========================//

	@Override
	protected Component createScrollableComponent() {

		_root = new DefaultMutableTreeNode("root");    
		// With asksAllowsChildren true, leafness follows each node's allowsChildren flag, so empty
		// category nodes still show as folders and client nodes, created with false, show as
		// leaves.
		_treeModel = new DefaultTreeModel(_root, true);
		_tree = new JTree(_treeModel);
		_tree.setCellRenderer(new UserTreeRenderer());
		_tree.setRootVisible(false);
		_tree.addTreeSelectionListener(this);
		return _tree;
	}





	/**
	 * Add a loading helper.
	 */
	@Override
	public void addLoadingHelper(LoaderData loader) {

		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(loader, true);

		LoaderNodes loaderNodes = buildLoaderNodes(treeNode);
		// Adding a helper whose name is already present replaces the map entry but leaves the
		// earlier nodes in the tree.
		_loaderMap.put(loader.getUniqueName(), loaderNodes);
		GuiUtil.expandAll(_tree);
	}





	/**
	 * Remove a loading helper. 
	 */
	@Override
	public void removeLoadingHelper(String loaderName) {

		LoaderNodes loaderNodes = _loaderMap.remove(loaderName);
		if (loaderNodes != null) {

			DefaultMutableTreeNode treeNode = loaderNodes._loaderNode;
			// The parent check skips nodes that are already detached, because removeNodeFromParent
			// throws IllegalArgumentException for a node without a parent.
			if (treeNode != null && treeNode.getParent() != null) {
				// Removing the helper node takes its category and server nodes with it, but their
				// entries remain in _serverMap and _clientMap.
				_treeModel.removeNodeFromParent(treeNode);
			}
		}
		GuiUtil.expandAll(_tree);
	}





	/**
	 * Update a loading helper. 
	 */
	@Override
	public void updateLoadingHelper(LoaderData info) {
		LoaderNodes loaderNodes = _loaderMap.get(info.getUniqueName());
		if (loaderNodes != null) {
			// nodeChanged only repaints the label, which lets the renderer show the helper's new
			// availability and URL.
			_treeModel.nodeChanged(loaderNodes._loaderNode);
		}
	}




	
	/**
	 * Add a new server.
	 */
	@Override 
	public void addServer(ServerData serverInfo, String loaderName) {
		
		LoaderNodes loaderNodes = _loaderMap.get(loaderName);
		if (loaderNodes == null) {
			String format = "Loading Helper for name (%s) not found. Known names: %s";
			LOGGER.error(String.format(format, loaderName, _loaderMap.keySet()));
			// Servers of an unknown helper go under the shared fallback node instead of being
			// dropped.
			loaderNodes = getUnknownLoaderNodes();
		} 
		DefaultMutableTreeNode parent = serverInfo.allowsJoining() ? loaderNodes._joinableSessionNode : loaderNodes._privateSessionNode;
		// Joinable servers allow children so their clients can be listed under them; private
		// servers are leaves.
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(serverInfo, serverInfo.allowsJoining());
		_serverMap.put(serverInfo, treeNode);
		// The index is computed against the existing children before insertion, so the category
		// stays sorted by label.
		int index = getServerDataInsertionIndex(parent, serverInfo);
		_treeModel.insertNodeInto(treeNode, parent, index);
		GuiUtil.expandAll(_tree);
	}
	
	
	/**
	 * Remove the server from the GUI.
	 */
	@Override
	public void removeServer(ServerData serverInfo) {
		DefaultMutableTreeNode treeNode = _serverMap.remove(serverInfo);
		if (treeNode != null) {
			_treeModel.removeNodeFromParent(treeNode);
		}
		GuiUtil.expandAll(_tree);
	}

	
	/**
	 * Add a client to the server.
	 */
	@Override 
	public void addClient(ServerData serverInfo, ClientData client) {

		DefaultMutableTreeNode parent = _serverMap.get(serverInfo);
		if (parent == null) {
			// Clients of a server with no node are ignored and only reported on standard output.
			System.out.println("Could not find UI tree node for " + serverInfo);
			return;
		}
		// insert the new text
		reinsertServerDataNode(serverInfo);
		
		if (!serverInfo.allowsJoining()) {
			return;
		}
		// Clients are appended in arrival order, not sorted.
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(client, false);
		_clientMap.put(client, treeNode);
		_treeModel.insertNodeInto(treeNode, parent, parent.getChildCount());
		GuiUtil.expandAll(_tree);
	}


	//============== Other Methods ==================//


	/**
	 * Helper method to build the loader nodes to put in the tree.
	 */
	private LoaderNodes buildLoaderNodes(DefaultMutableTreeNode baseNode) {
		
		LoaderNodes loaderNodes = new LoaderNodes(baseNode);
		loaderNodes._privateSessionNode = new DefaultMutableTreeNode("private sessions", true);
		loaderNodes._joinableSessionNode = new DefaultMutableTreeNode("joinable sessions", true); 
		// Each helper node is appended after the existing ones, so helpers appear in registration
		// order, with private sessions listed before joinable ones.
		_treeModel.insertNodeInto(baseNode, _root, _root.getChildCount());
		_treeModel.insertNodeInto(loaderNodes._privateSessionNode, baseNode, baseNode.getChildCount());
		_treeModel.insertNodeInto(loaderNodes._joinableSessionNode, baseNode, baseNode.getChildCount());
		return loaderNodes;
	}
	

	
	
	/**
	 * Synchronized so that concurrent callers build the fallback nodes at most once.
	 */
	private synchronized LoaderNodes getUnknownLoaderNodes() {
		if (_unknownLoaderNodes == null) {
			DefaultMutableTreeNode baseNode =  new DefaultMutableTreeNode("Unknown LoadingHelper");
			_unknownLoaderNodes = buildLoaderNodes(baseNode);
		}
		return _unknownLoaderNodes;
	}

	
	/**
	 * Remove, refresh info, and re-add the ServerData associated with the node to the respective loading helper.
	 */
	private void reinsertServerDataNode(ServerData serverInfo) {
		
		// Requires that the server already has a node; addClient checks this before calling.
		DefaultMutableTreeNode node = _serverMap.get(serverInfo);
		_treeModel.reload(node);
		DefaultMutableTreeNode prnt = (DefaultMutableTreeNode) node.getParent();
		_treeModel.removeNodeFromParent(node);
		// Resetting the user object points the node at the ServerData passed in, which may be a
		// different instance that is equal to the map key.
		node.setUserObject(serverInfo);
		
		// The index is taken after removal, so the node's own label is not among the siblings it
		// is compared with.
		int index = getServerDataInsertionIndex(prnt, serverInfo);
		_treeModel.insertNodeInto(node, prnt, index);
	}



	@Override
	public void removeClient(ServerData serverInfo, ClientData client) {	
		// Refreshes the server node's subtree before the client node is removed; the server is not
		// re-sorted here, unlike in addClient.
		_treeModel.reload(_serverMap.get(serverInfo));
		DefaultMutableTreeNode treeNode = _clientMap.remove(client);
		if (treeNode != null) {
			_treeModel.removeNodeFromParent(treeNode);
		}
		GuiUtil.expandAll(_tree);
	}
	
	
	/**
	 * Get the servers selected in the tree.
	 */
	@Override
	public Collection<ServerData> getSelectedServers() {
		Collection<ServerData> selections = new LinkedList<ServerData>();
		if (_tree == null) {
			return selections;
		}
		TreePath[] selectedPaths = _tree.getSelectionPaths();
		if (selectedPaths == null) {
			return selections;
		}
		for (TreePath path : selectedPaths) {
			// Only the last path component, the selected node itself, is checked; helper, category
			// and client nodes yield no server and are skipped.
			Object component = path.getPathComponent(path.getPathCount() - 1);
			if (component instanceof DefaultMutableTreeNode) {
				ServerData server = getServerForNode((DefaultMutableTreeNode) component);
				if (server != null) {
					selections.add(server);
				}
			}
		}
		return selections;
	}
	
	/**
	 * Returns the server data of the node, taken from its user object or looked up in the server map.
	 */
	protected ServerData getServerForNode(DefaultMutableTreeNode node) {
		Object userData = node.getUserObject();
		if (userData instanceof ServerData) {
			return (ServerData) userData;
		} else {
			// For nodes whose user object is not a ServerData, the server is found by node
			// identity in one linear pass over the server map.
			for (ServerData key : _serverMap.keySet()) {
				if (node == _serverMap.get(key)) {
					return key;
				}
			}
		}
		return null;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Applies the same test as getSelectedServers but stops at the first server found, since
		// one is enough to enable the buttons.
		boolean enableBtns = false;
		if (_tree != null) {
			TreePath[] selectedPaths = _tree.getSelectionPaths();
			if (selectedPaths != null) {
				for (TreePath path : selectedPaths) {
					Object component = path.getPathComponent(path.getPathCount() - 1);
					if (component instanceof DefaultMutableTreeNode) {
						ServerData selClient = getServerForNode((DefaultMutableTreeNode) component);
						if (selClient != null) {
							enableBtns = true;
							break;
						}
					}
				}
			}
		}
		_killBtn.setEnabled(enableBtns);
		_msgBtn.setEnabled(enableBtns);
	}
	
	
	/**
	 * Returns the text to put in the GUI for a ServerData object.
	 */
	private String getTextForServerData(ServerData serverInfo) { 
		// A private session with exactly one client is labelled by that client, and any other
		// session by its name; both get ", started " and the startup time appended in the seconds
		// format.
		if (!serverInfo.allowsJoining() && serverInfo.getClients().size() == 1) {
			return getClientString(serverInfo.getClients().iterator().next()) +
			", started " + serverInfo.getStartupTime().format(ShaiCalendar.STANDARD_FORMAT_SECS);
		} else {
			return serverInfo.getSessionName() + 
			", started " + serverInfo.getStartupTime().format(ShaiCalendar.STANDARD_FORMAT_SECS);
		}
	}
	
	
	/**
	 * Get the sorted insertion index for the serverdata object so they are all sorted by their GUI text. 
	 */
	private int getServerDataInsertionIndex(DefaultMutableTreeNode parent, ServerData serverInfo) {
		// Lowercases the labels of all current children plus the new one, sorts them and returns
		// the new label's position, which gives case-insensitive alphabetical order. Example:
		// existing "alpha" and "gamma" with a new "beta" gives index 1. With duplicate labels
		// indexOf returns the first match, so the new node goes before its equals. Every child of
		// parent must hold a ServerData for the cast to work, as the session category parents do.
		String text = getTextForServerData(serverInfo).toLowerCase();
		List<String> textList = new ArrayList<String>();
		for (int index = 0; index < parent.getChildCount(); index++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(index);
			ServerData sd = (ServerData) child.getUserObject();
			textList.add(getTextForServerData(sd).toLowerCase());
		}
		// ok now add text to the list
		textList.add(text);
		// sort
		Collections.sort(textList);
		
		// return the sort index for this new string so we can use this info in the insertNodeInto call.
		return textList.indexOf(text);
	}
	
	//============= INNER CLASSES ==================//


	private class UserTreeRenderer extends DefaultTreeCellRenderer{
		private static final long serialVersionUID = 1297469355272501638L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean focused) {
			// The super call sets icons, colours and default toString text; the label is replaced
			// only for the three known types, so category and fallback helper nodes keep their
			// plain strings.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();
			String text = getTextForKnownType(userObject);
			if (text != null) {
				setText(text);
			}
			return this;
		}

		private String getTextForKnownType(Object userObject) {
			if (userObject instanceof LoaderData) {
				LoaderData loader = (LoaderData) userObject;
				String availability = loader.isAvailable() ? "available" : "unavailable";
				String toDisplay = String.format("LoadingHelper: %s, %s", loader.getURL().replace("tcp://", ""), availability);
				return toDisplay;
			} else if (userObject instanceof ServerData){
				return getTextForServerData((ServerData) userObject);
			} else if (userObject instanceof ClientData) {
				ClientData clientInfo = (ClientData) userObject;	
				String clientString = getClientString(clientInfo);
				return clientString;

			} 
			return null;
		}

		
	}
	
	


	
	
}
