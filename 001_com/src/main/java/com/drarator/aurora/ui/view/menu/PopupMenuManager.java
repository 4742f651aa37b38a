/*
 * Shows a context popup menu from mouse events and leaves every decision to a pluggable Helper. On
 * a popup-trigger event it calls shouldShowPopupMenu, then updateUI, then buildPopupMenu. The
 * table and tree helpers depend on that order, because shouldShowPopupMenu caches the hit-test
 * result that the later calls read. The default helper builds nothing, so no popup appears.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.ui.view.table.TableSorter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class PopupMenuManager extends MouseAdapter
{
	private Helper _helper;
	
	public PopupMenuManager(Helper helper)
	{
		_helper = helper;
	}

	public PopupMenuManager()
	{
		this(new DefaultHelper());
	}
	
	/**
	 * Both press and release are checked because platforms differ on which of the two reports
	 * isPopupTrigger.
	 */
	public void mousePressed(MouseEvent e)
    {
        maybeShowPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        maybeShowPopupMenu(e);
    }
	
	private void maybeShowPopupMenu(MouseEvent e)
	{
		if ( e.isPopupTrigger() )
		{
			if ( _helper.shouldShowPopupMenu(e) )
			{
                            _helper.updateUI(e);
                            JPopupMenu popupMenu = _helper.buildPopupMenu(e);
                            // A helper returns null when it has no menu to show.
                            if ( popupMenu != null )
                            {
                                popupMenu.show(e.getComponent(), e.getX(), e.getY());
                            }
			}
		}
	}
	

	public interface Helper
	{
		boolean shouldShowPopupMenu(MouseEvent e);

		void updateUI(MouseEvent e);

		JPopupMenu buildPopupMenu(MouseEvent e);
	}
	
	public static class DefaultHelper implements Helper
	{
		public boolean shouldShowPopupMenu(MouseEvent e)
		{
			return true;
		}

		public void updateUI(MouseEvent e)
		{
		}

		public JPopupMenu buildPopupMenu(MouseEvent e)
		{
		    return null;
		}
	}

	public static abstract class DefaultTableHelper implements Helper
	{
		protected JTable _table;
		protected int _viewRow;
		protected int _modelRow;

		public boolean shouldShowPopupMenu(MouseEvent e)
		{
			// Assumes the listener is installed on a JTable. The cached fields are overwritten on
			// every event.
			_table = (JTable)e.getSource();
			_viewRow = _table.rowAtPoint(e.getPoint());
			// rowAtPoint returns -1 outside any row. No popup follows in that case, and _modelRow
			// keeps its previous value.
			boolean isValidRow = _viewRow >= 0;
			if ( isValidRow )
			{
				TableModel tableModel = _table.getModel();
				if ( tableModel instanceof TableSorter )
				{
					// Maps the view row through TableSorter so subclasses can index the model. For
					// example, view row 0 of a sorted table may map to model row 5.
					_modelRow = ((TableSorter)tableModel).modelIndex(_viewRow);
				}
				else
				{
					_modelRow = _viewRow;
				}
			}
			return isValidRow;
		}

		/**
		 * Selects the clicked view row so the popup acts on what the user sees highlighted.
		 */
		public void updateUI(MouseEvent e)
		{
			((JTable)e.getSource()).setRowSelectionInterval(_viewRow, _viewRow);
		}

		public JPopupMenu buildPopupMenu(MouseEvent e)
		{
			// A new popup is built on every trigger, so the items can reflect the cached row.
			JPopupMenu popupMenu = new JPopupMenu();
			addPopupMenuItems(popupMenu, e);
			return popupMenu;
		}

		protected abstract void addPopupMenuItems(JPopupMenu popupMenu, MouseEvent e);
	}
	
	public static abstract class DefaultTreeHelper implements Helper
	{
		protected JTree _tree;
		protected TreePath _treePath;
		protected DefaultMutableTreeNode _node;
		
		public boolean shouldShowPopupMenu(MouseEvent e)
		{
			_tree = (JTree)e.getSource();
			_treePath = _tree.getPathForLocation(e.getX(), e.getY());
			// The node is null when the click hits no row. The cast assumes the tree holds
			// DefaultMutableTreeNodes.
			_node = _treePath != null ? (DefaultMutableTreeNode)_treePath.getLastPathComponent() : null;
			if ( _node != null )
			{
				return true;
			}
			return false;
		}

		/**
		 * Rebuilds the selection path from the node's own path back to the root.
		 */
		public void updateUI(MouseEvent e)
		{
			((JTree)e.getSource()).setSelectionPath(new TreePath(_node.getPath()));
		}

		public JPopupMenu buildPopupMenu(MouseEvent e)
		{
			JPopupMenu popupMenu = new JPopupMenu();
			addPopupMenuItems(popupMenu, e);
			return popupMenu;
		}

		protected abstract void addPopupMenuItems(JPopupMenu popupMenu, MouseEvent e);
	}
}
