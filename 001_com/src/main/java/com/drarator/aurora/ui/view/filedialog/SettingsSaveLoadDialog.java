/*
 * Shows saved settings in a tree. One branch holds local files from an application-data
 * subdirectory. When a messenger exists, more branches hold one user each, filled from a list
 * reply. The constructor subscribes to Accept and Refuse replies, builds the tree and sends a list
 * Request; the ListSubscriber then replaces the loading placeholder with user branches. Removal
 * reaches one action through the Delete key or a right-click menu: it deletes local files directly
 * or requests removal of the current user's entries, and the tree is rebuilt when that succeeds.
 * Closing stores the selected top-level branch in a static field for the next dialog and drops the
 * subscriptions.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.settingsexport.SettingsDBEntityInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ExtensionFileFilter;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * ContextT and TargetT are only passed on to the message definitions; subclasses decide through
 * showThisUserOnly whether other users' entries appear.
 */
public abstract class SettingsSaveLoadDialog < ContextT,  TargetT> extends TreeDialog
{
  private static final long serialVersionUID = -1858839473438032133L;    
  protected static final String LOCAL_FILES = "<local files>";
  /**
   * Static, so it is shared by all instances and outlives each dialog: closing() stores the
   * selected top-level branch name here, and addParentNode selects a new branch with the same
   * name.
   */
  protected static String _selectedParentName;
  private boolean _success = false;
  protected DefaultMutableTreeNode _root;
	protected DefaultMutableTreeNode _localFilesNode;
	/**
	 * Branch for the GuiFacade user name; removal and the popup compare a leaf's parent to it by
	 * identity, so only leaves directly under this node count as the user's own.
	 */
	protected DefaultMutableTreeNode _currentUserNode;
	/**
	 * The '<Loading>' node shown until a list reply arrives; it is created only when a messenger
	 * exists.
	 */
	protected DefaultMutableTreeNode _dbPlaceHolderNode;
  private Subscriber _listSubscriber;
  private Subscriber _removeSubscriber;
	protected SettingsSaveLoadMessenger _messenger;
	protected SettingsSaveLoadMessageDefinitions<ContextT, TargetT>  _messageDefs;

  public SettingsSaveLoadDialog(Window owner, String title, SettingsSaveLoadMessageDefinitions<ContextT, TargetT> messageDefs)
  {
    super(owner, title);
    _messageDefs = messageDefs;
    _messenger = SettingsSaveLoadMessengerFactory.createMessenger();
    // subscribe() runs before initTreeData() because initTreeData sends the list request, and the
    // reply needs a registered subscriber.
    subscribe();
    initTreeData();
    addTreeMouseListener();
  }

  /**
   * When true, addDatabaseFiles drops entries whose user name differs from the current user's.
   */
  protected abstract boolean showThisUserOnly();

  protected void setSuccessful(boolean successful)
  {
    _success = successful;
  }

  @Override
  protected boolean isSuccessful()
  {
    return _success;
  }

  protected void subscribe()
  {
  	//the shared messenger may be null if there is no database or not enabled. If db settings are disabled
  	//we do not want to send request/response mechanism of database settings. that's why we check if the
  	//messenger is not null
  	if(_messenger != null)
  	{
	    _listSubscriber = new ListSubscriber();
	    // One subscriber per operation receives both outcomes and tells them apart by the 'Refuse'
	    // prefix; the names pair with the 'Request' names sent by initTreeData and
	    // removeFromDatabase.
	    _messenger.subscribe("Accept" + _messageDefs.getListMessage(), _listSubscriber);
	    _messenger.subscribe("Refuse" + _messageDefs.getListMessage(), _listSubscriber);
	    _removeSubscriber = new RemoveSubscriber();
	    _messenger.subscribe("Accept" + _messageDefs.getRemoveMessage(), _removeSubscriber);
	    _messenger.subscribe("Refuse" + _messageDefs.getRemoveMessage(), _removeSubscriber);
  	}
  }
  
  private void addTreeMouseListener()
  {
  	_tree.addMouseListener(new TreeMouseListener());
  }
  
  protected void unsubscribe()
  {
  	if(_messenger != null)
  	{
	    // Mirrors subscribe() name for name, with the same subscriber instances.
	    _messenger.unsubscribe("Accept" + _messageDefs.getListMessage(), _listSubscriber);
	    _messenger.unsubscribe("Refuse" + _messageDefs.getListMessage(), _listSubscriber);
	    _messenger.unsubscribe("Accept" + _messageDefs.getRemoveMessage(), _removeSubscriber);
	    _messenger.unsubscribe("Refuse" + _messageDefs.getRemoveMessage(), _removeSubscriber);
  	}
  }

  @Override
  protected void closing()
  {
    super.closing();
    // Taken before unsubscribing; getSelectedParent yields the top-level branch, so a selected
    // file under '<local files>' stores '<local files>'.
    DefaultMutableTreeNode selectedParent = getSelectedParent();
    if(selectedParent != null)
    {
      _selectedParentName = selectedParent.toString();
    }

    unsubscribe();
  }

  @Override
  protected void addListeners()
  {
    super.addListeners();
    _tree.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyTyped(KeyEvent ev)
      {
        if (ev.getKeyChar() == KeyEvent.VK_DELETE)
        {
          // Runs the same action as the popup menu; a null event is fine because that action never
          // reads it.
          getRemoveAction().actionPerformed(null);
        }
      }
    });
  }

  /**
   * Rebuilds the whole tree from a fresh root, so it also serves as the refresh after a removal;
   * each call re-reads the directory and, with a messenger, re-adds the placeholder and sends a
   * new list request.
   */
  protected void initTreeData()
  {
    _root = new DefaultMutableTreeNode("root");
    _treeModel.setRoot(_root);
    addLocalFiles();
    if(_messenger != null)
    {
	    _dbPlaceHolderNode = new DefaultMutableTreeNode("<Loading>");
	    // Appended after the local-files branch, where the user branches will later go.
	    _treeModel.insertNodeInto(_dbPlaceHolderNode, _root, _root.getChildCount());
	    //get all settings from the database
	    _messenger.send(new AuroraMessage("Request" + _messageDefs.getListMessage()));
    }
  }

  protected void addLocalFiles()
  {
    _localFilesNode = addLocalFiles(LOCAL_FILES, getDirectory());
    GuiUtil.expandAll(_tree);
  }

  /**
   * Adds one leaf per file matching the definition's extension, labelled with the name before the
   * last dot, e.g. 'layout.cfg' becomes 'layout'. When listFiles returns null, as for a missing
   * directory, the branch is returned empty.
   */
  protected final DefaultMutableTreeNode addLocalFiles(String nodeName, File path)
  {
    DefaultMutableTreeNode node = addParentNode(nodeName);
    File[] files = path.listFiles(new ExtensionFileFilter(_messageDefs.getExtension(), ""));
    if(files != null)
    {
      for(File file : files)
      {
        int dotIndex = file.getName().lastIndexOf('.');
        SettingsTreeNodeData nodeData = new SettingsTreeNodeData(file.getName().substring(0, dotIndex), file);
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(nodeData);
        _treeModel.insertNodeInto(child, node, node.getChildCount());
      }
      return node;
    }
    else
    {
      return node;
    }
  }

  protected void addDatabaseFiles(List<SettingsDBEntityInfo> infoList)
  {
    try
    {
      // removeNodeFromParent throws IllegalArgumentException when the node has no parent, e.g. on
      // a second reply after the placeholder is gone, and that case is ignored.
      _treeModel.removeNodeFromParent(_dbPlaceHolderNode);
    }
    catch (IllegalArgumentException e1)
    {
      //doesn't matter
    }
    final String thisUserName = GuiFacade.getUsername();
    Map<String, DefaultMutableTreeNode> parentMap = new HashMap<String, DefaultMutableTreeNode>();
    // Created first, even when the user has no entries, so this branch always follows the local
    // one.
    _currentUserNode = addParentNode(thisUserName);
    parentMap.put(thisUserName, _currentUserNode);
    List<SettingsDBEntityInfo> sortedInfoList;
    if(showThisUserOnly())
    {
      sortedInfoList = Lists.newArrayList(Iterables.filter(infoList,
        new Predicate<SettingsDBEntityInfo>()
        {
          public boolean apply(SettingsDBEntityInfo input)
          {
            return thisUserName.equals(input.getUserName());
          }
        }));
    }
    else
    {
      sortedInfoList = Lists.newArrayList(infoList);
    }
    // Sorting groups each user's entries, so each other branch is created once on first
    // appearance. A null user maps to a single '<unknown user>' branch because HashMap accepts a
    // null key.
    Collections.sort(sortedInfoList, new SettingsInfoComparator());
    for(SettingsDBEntityInfo info : sortedInfoList)
    {
      DefaultMutableTreeNode parent = parentMap.get(info.getUserName());
      if(parent == null)
      {
        parent = addParentNode(info.getUserName());
        parentMap.put(info.getUserName(), parent);
      }
      // Database leaves carry name, user and id but no file; the null file is how removal tells
      // them from local leaves.
      SettingsTreeNodeData nodeData = new SettingsTreeNodeData(info.getName(), info.getUserName(), info.getId());
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(nodeData);
      _treeModel.insertNodeInto(child, parent, parent.getChildCount());
    }
    GuiUtil.expandAll(_tree);
  }

  protected DefaultMutableTreeNode addParentNode(String name)
  {
    // A null user name becomes '<unknown user>'; a branch whose name equals the remembered
    // _selectedParentName is selected, restoring the last closed dialog's choice.
    if(name == null)
    {
      name = "<unknown user>";
    }
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
    _treeModel.insertNodeInto(node, _root, _root.getChildCount());
    if(name.equals(_selectedParentName))
    {
      _tree.setSelectionPath(new TreePath(node.getPath()));
    }
    return node;
  }

  public File getDirectory()
  {
  	// The directory addLocalFiles reads: the definitions' subdirectory under the application data
  	// directory.
  	return new File(FileManager.getAuroraApplicationDataDirectory(), _messageDefs.getSubDirectory());
  }

  protected void removeFile(File file)
  {
    if(file != null)
    {
      file.delete();
      // The whole tree is rebuilt after deleting, which also re-requests the database list.
      initTreeData();
    }
  }

  /**
   * Only reached for leaves under the current user's branch, which exist only after a list reply,
   * so _messenger is non-null here; RemoveSubscriber resets the wait cursor on both Accept and
   * Refuse.
   */
  protected void removeFromDatabase(Long modelId, String userName, String nodeName)
  {
    //we need the model Id in order to remove the corresponding setting data entry
    AuroraMessage msg = new AuroraMessage("Request" + _messageDefs.getRemoveMessage());
    msg.setField("id", modelId);
    msg.setField("username", userName);
    msg.setField("name", nodeName);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    _messenger.send(msg);
  }

  protected Action getRemoveAction()
  {
    // A new action per call, so the popup and the Delete key hold separate instances. Local leaves
    // are deleted from disk, current-user database leaves go to removeFromDatabase, other users'
    // leaves get a warning, and branch nodes do nothing.
    return new AbstractAction("Remove")
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        DefaultMutableTreeNode node = getSelectedNode();
				if (node != null && node.getUserObject() instanceof SettingsTreeNodeData)
				{
					SettingsTreeNodeData nodeData = (SettingsTreeNodeData) node.getUserObject();
					if (nodeData.getFile() != null)
					{
						removeFile(nodeData.getFile());
					}
					else if (node.getParent() == _currentUserNode)
					{
						removeFromDatabase(nodeData.getModelId(), nodeData.getUserName(), nodeData.getNodeName());
					}
					else
					{
						JOptionPane.showMessageDialog(SettingsSaveLoadDialog.this, "Cannot delete another user's entry.", "Delete error",
                                                  JOptionPane.WARNING_MESSAGE);
					}
				}
      }
    };
  }
  
  /**
   * Builds HTML so JOptionPane shows bold text; e.g. text 'Failed' with an IOException 'disk full'
   * gives '<html><b>Failed</b><br><b>IOException:</b> disk full'. Only the direct cause is added.
   */
  protected String createErrorMessage(String text, Exception e) {
    StringBuilder buf = new StringBuilder();
    buf.append("<html>");
    buf.append("<b>");
    buf.append(text);
    buf.append("</b>");
    if (e != null)
    {
      buf.append("<br>");
      buf.append("<b>");
      buf.append(e.getClass().getSimpleName());
      buf.append(":</b> ");
      buf.append(e.getMessage());
      if (e.getCause() != null)
      {
        buf.append("<br>");
        buf.append("<b>Caused by:</b><br><b>");
        buf.append(e.getCause().getClass().getSimpleName());
        buf.append(":</b> ");
        buf.append(e.getCause().getMessage());
      }
    }
    return buf.toString();
  }

  class ListSubscriber implements Subscriber
  {
    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
      // On Refuse the exception field is shown and '<Loading>' stays, since addDatabaseFiles is
      // not called; on Accept the list field fills the tree.
      String name = msg.getMsgName();
      if (name.startsWith("Refuse"))
      {
        Exception e = (Exception) msg.getField("exception");
        JOptionPane.showMessageDialog(SettingsSaveLoadDialog.this, createErrorMessage("Error getting list from database", e), "Database error", 
                                      JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        List<SettingsDBEntityInfo> infoList = (List<SettingsDBEntityInfo>) msg.getField("list");
        addDatabaseFiles(infoList);
      }
      return true;
    }
  }

  /**
   * Orders by user name, then entry name, both ignoring case, so 'bob' follows 'Alice'; null sorts
   * before any string.
   */
  private static class SettingsInfoComparator implements Comparator<SettingsDBEntityInfo>
  {
    @Override
    public int compare(SettingsDBEntityInfo o1, SettingsDBEntityInfo o2)
    {
      int userCompare = nullSafeCompare(o1.getUserName(), o2.getUserName());
      if (userCompare == 0)
      {
        return nullSafeCompare(o1.getName(), o2.getName());
      }
      else
      {
        return userCompare;
      }
    }

    public int nullSafeCompare(String s1, String s2)
    {
      if(s1 == null && s2 == null)
      {
        return 0;
      }
      else if(s1 == null)
      {
        return -1;
      }
      else if(s2 == null)
      {
        return 1;
      }
      else
      {
        return s1.compareToIgnoreCase(s2);
      }
    }
  }

  @Override
  protected TreeCellRenderer getTreeCellRenderer()
  {
    return new SettingsTreeCellRenderer();
  }

  protected DefaultMutableTreeNode getSelectedParent()
  {
    TreePath selectionPath = _tree.getSelectionPath();
    if(selectionPath == null)
    {
      return null;
    }
    // path[0] is the root and path[1] the top-level branch; with only the root selected the length
    // is 1 and null is returned.
    Object[] path = selectionPath.getPath();
    if(path.length < 2)
    {
      return null;
    }
    else
    {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)path[1];
      return parent;
    }
  }

  protected class SettingsTreeCellRenderer extends DefaultTreeCellRenderer
  {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(JTree aTree, Object value, boolean isSelected, boolean expanded,
                                                  boolean leaf, int row, boolean focus)
    {
      //This implementation checks whether the label param is of class label. Since we call super we expect it to be a label
      //(if it's some other type than a label java throws ClassCastException
      JLabel label = (JLabel)super.getTreeCellRendererComponent(aTree, value, isSelected, expanded, leaf, row, focus);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      Object userObject = node.getUserObject();
      Icon icon = selectIcon(userObject);
      if(label != null && icon != null)
      {
        label.setIcon(icon);
      }
      return label;
    }

    /**
     * Settings leaves keep the default icon; the '<local files>' branch gets the monitor icon, and
     * other string nodes such as user branches and '<Loading>' get the data icon.
     */
    protected Icon selectIcon(Object userObject)
    {
      if (userObject instanceof SettingsTreeNodeData)
      {
        return null;
      }
      else if (LOCAL_FILES.equals(userObject))
      {
        return PlotGuiUtil.MONITOR_ICON;
      }
      else
      {
        return PlotGuiUtil.DATA_ICON;
      }
    }
  }

  /**
   * Handle remove messages received from db sub system
   */
  protected class RemoveSubscriber implements Subscriber
  {
    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
      String name = msg.getMsgName();
      if (name.startsWith("Refuse"))
      {
        Exception e = (Exception) msg.getField("exception");
        JOptionPane.showMessageDialog(SettingsSaveLoadDialog.this, createErrorMessage("Error removing from database", e), "Database error",
                                      JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        //just reload the tree
        initTreeData();
      }
      // Reset in both outcomes, undoing the wait cursor set in removeFromDatabase.
      setCursor(Cursor.getDefaultCursor());
      return true;
    }
  }

	/**
	 * Right-click menu holding the single Remove action.
	 */
	private class TreeMouseListener extends MouseAdapter
	{
		private final JPopupMenu _popupMenu = new JPopupMenu();

		private TreeMouseListener()
		{
			_popupMenu.add(getRemoveAction());
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				handlePopupTrigger(e);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			// Popup triggers differ by platform (press or release), so press, click and release are
			// checked.
			if (e.isPopupTrigger())
			{
				handlePopupTrigger(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				handlePopupTrigger(e);
			}
		}

		private void handlePopupTrigger(MouseEvent e)
		{
			Point loc = e.getPoint();
			TreePath path = _tree.getPathForLocation(loc.x, loc.y);
			if (path != null)
			{
				// Selecting the node under the pointer first makes the Remove action, which reads
				// the selection, act on the clicked node.
				_tree.setSelectionPath(path);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				if(shouldPopUpMenu(node))
				{
					_popupMenu.show(_tree, loc.x, loc.y);
				}
			}
		}
		
		/**
		 * Matches the conditions under which the Remove action deletes, so the menu appears only
		 * for local files and the current user's database entries.
		 */
		private boolean shouldPopUpMenu(DefaultMutableTreeNode node)
		{
			Object userObj = node.getUserObject();
			if(userObj instanceof SettingsTreeNodeData)
			{
				SettingsTreeNodeData nodeData = (SettingsTreeNodeData)userObj;
				if(nodeData.getFile() != null || node.getParent() == _currentUserNode)
				{
					return true;
				}
			}
			return false;
		}
	}
}
