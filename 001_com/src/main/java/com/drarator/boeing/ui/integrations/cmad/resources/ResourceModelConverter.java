/*
 * Builds a ResourceDefNode tree that mirrors a ResourceDefinitionModel's parent-child links,
 * starting from the model's root packet, and optionally prunes it with a filter. Filters are
 * tested on leaves only. A failing leaf is removed, and if its parent then becomes a leaf that
 * also fails, the parent is removed too. A branch therefore survives whenever some leaf below it
 * passes. Filters receive a plain renderer so that name matching compares the same display text
 * the tree shows.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;

import java.util.ArrayList;
import java.util.List;

public class ResourceModelConverter
	{
	public static ResourceDefNode constructDefTree(ResourceDefinitionModel model, ResourceTreeFilter filter)
		{
		ResourceDefinitionPacket rootPacket = model.getRootResource();
		
		ResourceDefNode rootNode = recBuildRsrcTree(rootPacket, model, filter);
		
		if (filter != null)
			runFilter(rootNode, filter);
		
		return rootNode;
		}
	
	private static ResourceDefNode recBuildRsrcTree(ResourceDefinitionPacket curr, ResourceDefinitionModel model, ResourceTreeFilter filter)
		{
		ResourceDefNode node = new ResourceDefNode(curr);
		
		List<String> children = model.getChildren(curr.getUniqueIdentifier());
		if (children != null)
			{
			for (String child : children)
				{
				ResourceDefinitionPacket childPacket = model.getResourcePacket(child);
				// Child identifiers with no packet in the model are skipped.
				if (childPacket == null)
					continue;
				
				ResourceDefNode childNode = recBuildRsrcTree(childPacket, model, filter);
				
				node.add(childNode);
				}
			}
		
		return node;
		}
	
	
		/**
		 * Remove leaves that fail the filter, walking up from each leaf while the
		 * removal leaves the parent as a failing leaf.
		 */
		private static void runFilter(ResourceDefNode rootNode, ResourceTreeFilter filter)
			{
			ResourceTreeCellRenderer renderer = new ResourceTreeCellRenderer()	;
			
			// Leaves are collected before any removal, because removing nodes would break a walk
			// that uses getNextLeaf.
			List<ResourceDefNode> leafNodes = getLeafNodes(rootNode);
			for (ResourceDefNode leafNode : leafNodes)
				{
				boolean removeNodes = false;
				ResourceDefNode node = leafNode;
				
				// The root is never removed. Example: for root, A, B where leaf B fails, B is
				// removed, then A is now a leaf and is tested, and if A fails it is removed and
				// the loop stops at the root.
				while (node != rootNode && !removeNodes)
					{
					boolean deleteNode = (node.isLeaf() && !filter.passesFilter(node, renderer));
					if (deleteNode)
						{
						ResourceDefNode parent = node.getParent();
						node.removeFromParent();
						node = parent;
						}
					else
						removeNodes = true;
					}
				}
			}
		
		
	protected static class NameBasedResourceTreeFilter implements ResourceTreeFilter
		{
		protected String _targetText;

		/**
		 * The target is lowercased once here, so each comparison only needs to lowercase the node
		 * text.
		 */
		public NameBasedResourceTreeFilter(String targetText){ _targetText = targetText.toLowerCase(); }

		@Override
		public boolean passesFilter(ResourceDefNode node, ResourceTreeCellRenderer renderer)
			{
			String nodeText = renderer.getDisplayName(node);
			nodeText = nodeText.toLowerCase();

			// A case-insensitive substring match.
			boolean passes = nodeText.toLowerCase().indexOf(_targetText) != -1;

			return passes;
			}
		}
	
	
	protected interface ResourceTreeFilter
		{
		public boolean passesFilter(ResourceDefNode node, ResourceTreeCellRenderer renderer);
		}
	
	protected static class UsageFilter implements ResourceTreeFilter
		{
		@Override
		public boolean passesFilter(ResourceDefNode node, ResourceTreeCellRenderer renderer)
			{
			ResourceDefinitionPacket resourceInfo = node.getUserObject();
			
			// A node passes only when its packet reports at least one user.
			if (resourceInfo.getNumUsers() > 0)
				return true;
			else
				return false;
			}
		}
	
	
	private static List<ResourceDefNode> getLeafNodes(ResourceDefNode rootNode)
		{
		List<ResourceDefNode> leafNodes = new ArrayList<ResourceDefNode>();

		// A root with no children yields an empty list, so the filter leaves the tree untouched.
		if (rootNode.isLeaf())
			return leafNodes;

		ResourceDefNode leafNode = (ResourceDefNode)rootNode.getFirstLeaf();
		while (leafNode != null)
			{
			leafNodes.add(leafNode);

			leafNode = (ResourceDefNode)leafNode.getNextLeaf();
			}

		return leafNodes;
		}
	}
