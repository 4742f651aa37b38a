/*
 * Tree node around a ResourceDefinitionPacket whose create flag is the node's direct selection.
 * Selecting a node pushes the same value down to every descendant and then informs its ancestors.
 * If the node now disagrees with its parent, each ancestor is marked as having children that do
 * not follow it. If it agrees, ancestors recheck and regain the follow mark while their subtree is
 * uniform. isSelected treats an unselected node with a mixed subtree as selected, and
 * finalizeCreationSettingsRecursive writes that effective value back into the packets. Children
 * are cast to ResourceDefNode without a check.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class ResourceDefNode extends DefaultMutableTreeNode
	{
	private static final long serialVersionUID = -5808055903207606056L;
	
	/**
	 * True while every descendant's direct flag matches this node's. A new node starts true.
	 */
	protected boolean _childrenFollowSelectionSetting = true;
	
	public ResourceDefNode(ResourceDefinitionPacket rsrcDefPacket)
		{
		super(rsrcDefPacket, true);
		
		setSelected(rsrcDefPacket.shouldCreate());
		}
	
	@Override
	public ResourceDefinitionPacket getUserObject()
		{
		return (ResourceDefinitionPacket)super.getUserObject();
		}

	public String getName()
		{
		return getUserObject().getResourceName();
		}

	public void setName(String name)
		{
		getUserObject().setResourceName(name);
		}
	
	/**
	 * Toggle the selection status.
	 * <p>Will be called directly by GUI.
	 * 
	 * @return	The new selection status of the node.
	 */
	public boolean toggleSelection()
		{
		// Example: an unselected node with a mixed subtree reads as selected, yet clicking it
		// selects it and all descendants. Only a selected node with a uniform subtree is switched
		// off.
		if (!isSelected() || !childrenFollowSelectionSetting())
			setSelected(true);
		else
			setSelected(false);
		
		// Repaints through a shared static reference so that ancestors whose displayed state
		// changed are redrawn. The repaint is skipped while no dialog has registered itself.
		if (RsrcPropEditDialog._resourceCreationDialog != null)
			RsrcPropEditDialog._resourceCreationDialog.repaint();
		
		return isSelected();
		}
	
	public void setSelected(boolean isSelected)
		{
		getUserObject().setShouldCreate(isSelected);
		
		// Each child's setSelected calls back up into this node. This node finishes with its
		// follow flag set true, because its subtree is now uniform.
		recursivelySetCreateChildren(isSelected);
		
		if (getParent() != null)
			{
			if (agreesWithParent())
				getParent().upwardRecurseCheckChildrenFollow();
			else
				getParent().recursivelyFalsifyChildrenFollow();
			}
		}
	
	protected void recursivelySetCreateChildren(boolean create)
		{
		int numChildren = getChildCount();
		for (int ii = 0; ii < numChildren; ii++)
			{
			ResourceDefNode child = (ResourceDefNode)getChildAt(ii);
			child.setSelected(create);
			}
		
		setChildrenFollow(true);
		}
	
	protected void setChildrenFollow(boolean follow)
		{
		_childrenFollowSelectionSetting = follow;
		}
	
	protected boolean agreesWithParent()
		{
		if (getParent() == null)
			return true;
		
		// Compares the direct flags only, not the effective selection given by isSelected.
		if (isSelectedDirectly() == getParent().isSelectedDirectly())
			return true;
		
		return false;
		}
	
	protected void recursivelyFalsifyChildrenFollow()
		{
		setChildrenFollow(false);
		
		if (getParent() != null)
			getParent().recursivelyFalsifyChildrenFollow();
		}

	protected void upwardRecurseCheckChildrenFollow()
		{
		if (childrenFollowSelectionSetting())
			return;
		
		checkChildrenFollow();
		
		// Climbing stops as soon as a node still has a mismatched descendant, because every
		// ancestor above it must then stay unfollowed as well.
		if (childrenFollowSelectionSetting() && getParent() != null)
			getParent().upwardRecurseCheckChildrenFollow();
		}

	protected void checkChildrenFollow()
		{
		int numChildren = getChildCount();
		
		boolean childrenAgree = true;
		for (int ii = 0; ii < numChildren; ii++)
			{
			ResourceDefNode child = (ResourceDefNode)getChildAt(ii);
			
			// A child with a mixed subtree makes this node mixed too, even when the child's own
			// flag agrees.
			if (!child.agreesWithParent() || !child.childrenFollowSelectionSetting())
				{
				childrenAgree = false;
				break;
				}
			}
		
		setChildrenFollow(childrenAgree);
		}
	
	public boolean childrenFollowSelectionSetting()
		{
		return _childrenFollowSelectionSetting;
		}

	public boolean isSelectedDirectly()
		{
		return getUserObject().shouldCreate();
		}
	
	public boolean isSelected()
		{
		// Direct flag false with follow true gives false. Direct false with follow false gives
		// true. Direct true always gives true.
		if (!isSelectedDirectly())
			{
			if (childrenFollowSelectionSetting())
				return false;
			}
		
		return true;
		}
	
	protected void finalizeCreationSettings()
		{
		// Replaces the direct flag with the effective value, so a partly selected node becomes
		// marked for creation. The follow flag is left unchanged.
		getUserObject().setShouldCreate(isSelected());
		}
	
	protected void finalizeCreationSettingsRecursive()
		{
		finalizeCreationSettings();
		
		int numChildren = getChildCount();
		for (int ii = 0; ii < numChildren; ii++)
			{
			ResourceDefNode child = (ResourceDefNode)getChildAt(ii);
			child.finalizeCreationSettingsRecursive();
			}
		}
	
	public Enumeration<ResourceDefNode> getChildren()
		{
		// The double cast through a wildcard turns the untyped children() enumeration into a typed
		// one without a compile error. It is unchecked at run time.
		return (Enumeration<ResourceDefNode>) (Enumeration<?>) children();
		}

	@Override
	public ResourceDefNode getParent()
		{
		return (ResourceDefNode)super.getParent();
		}

	}
