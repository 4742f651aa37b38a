/*
 * Holds a flat list of elements as direct children of a hidden root node in a DefaultTreeModel, so
 * a tree panel can show them as a simple list. Each change method updates the children and then
 * fires the matching model event (structure changed, nodes inserted, nodes removed) so views stay
 * in step. Matching uses null-safe equality on the node user objects.
 */
package com.drarator.aurora.ui.logic.trees;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.view.trees.OgmaTreeCellRenderer;

import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class ListTreePanelData<T> extends AbstractTreePanelData
{
	
	protected DefaultMutableTreeNode _root;
	protected DefaultTreeModel _treeModel;
	protected String _title;
	
	@Override
	public TreePanelData createNewInstance()
	{
		// The new instance starts with no elements and the default title "Select".
		return new ListTreePanelData<T>(null);
	}
	
	public ListTreePanelData()
	{
		this(null);
	}
	
	public ListTreePanelData(Collection<T> elements)
	{
		this(elements, "Select");
	}
	
	public ListTreePanelData(Collection<T> elements, String title)
	{
		setElements(elements);
		_title = title;
	}
	
	public void setElements(Collection<T> elements)
	{
		// The first call creates the root and model; later calls keep them and only clear the
		// children, so views holding the model stay attached.
		if (_root == null)
		{
			_root = new DefaultMutableTreeNode();
			_treeModel = new DefaultTreeModel(_root);
		}
		else
			_root.removeAllChildren();
		
		// A null collection leaves the list empty.
		if (elements != null)
			for (T element : elements)
				_root.add(new DefaultMutableTreeNode(element));
		
		_treeModel.nodeStructureChanged(_root);
	}
	
	public boolean containsElement(T element)
	{
		for (int i = 0; i < _root.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) _root.getChildAt(i);
			if (Objects.equal(child.getUserObject(), element))
				return true;
		}
		return false;
	}
	
	/**
	 * Only the first equal element is removed; for elements [a, b, c], removing b takes index 1
	 * and reports that index and node to the model.
	 */
	public boolean removeElement(T element)
	{
		for (int i = 0; i < _root.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) _root.getChildAt(i);
			if (Objects.equal(child.getUserObject(), element))
			{
				_root.remove(i);
				_treeModel.nodesWereRemoved(_root, new int[] { i }, new Object[] { child });
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Results are appended in list order to the caller's list, which is not cleared first.
	 */
	public void getElements(List<T> outResult)
	{
		
		for (int i = 0; i < _root.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) _root.getChildAt(i);
			outResult.add((T) child.getUserObject());
		}
	}
	
	public void addElement(T element)
	{
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(element);
		// The index is taken before adding, so with two children the new node's index is 2.
		int[] indices = new int[] { _root.getChildCount() };
		
		_root.add(newNode);
		_treeModel.nodesWereInserted(_root, indices);
	}
	
	@Override
	public String getTitle()
	{
		return _title;
	}
	
	@Override
	public DefaultTreeModel getTreeModel()
	{
		return _treeModel;
	}
	
	@Override
	public TreeCellRenderer getTreeCellRenderer()
	{
		// A new renderer is created on every call.
		return new OgmaTreeCellRenderer();
	}
}
