/*
 * Builds the drill-down tree of comparison nodes that groups activities from the current model and
 * the comparison model under path nodes: first a flow key, then one value per cluster layer.
 * buildComparisonTree stores the editor, pairs each current row with its counterpart (or null) in
 * two maps, then buildProjectTree turns those maps into activity nodes and hangs each one under
 * its path. Path nodes live in one map keyed by path prefix, so activities with the same leading
 * layers share the same parent nodes. An activity whose two sides resolve to different paths is
 * copied and placed under both, with moved flags from the first differing layer down.
 * populateComparisonHashes must run before buildActivityLayer, which reads both maps.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.google.common.base.Objects;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.ControlStationLineNumberIdentifier;
import com.drarator.boeing.ui.comparison.drilldown.ActivityComparisonNode;
import com.drarator.boeing.ui.comparison.drilldown.ComparisonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComparisonTreeBuilder 
{

	/**
	 * Keyed by every row of the current model; the value is the matched element from the
	 * comparison model, or null when there is no match.
	 */
	Map<GuiModelElementWrapper, GuiModelElementWrapper> _currModelToOtherModel;
	/**
	 * Reverse of the map above, holding only matched pairs; the value is null when the current
	 * element has no "IP Number".
	 */
	Map<GuiModelElementWrapper, GuiModelElementWrapper> _otherModelToCurrModel;
	/**
	 * Set by buildComparisonTree and read for its comparison results and comparison table model,
	 * so it must be assigned before the maps are filled.
	 */
	ComparisonTableEditor _comparisonModel;
	
	public List<ComparisonNode> buildComparisonTree(ComparisonTableEditor comparisonModel)
	{
		TabularEditorModel currModel = comparisonModel._model;
		ComparisonTableModel otherModel = comparisonModel._compModel;
		// Must come before populateComparisonHashes, which reads _comparisonResults from this
		// field.
		_comparisonModel = comparisonModel;
		populateComparisonHashes(currModel, otherModel);
		return buildProjectTree();
	}
	
	/**
	 * Both maps are rebuilt on every call. A counterpart is first looked up by the row's id; when
	 * it exists, the element stored is the one returned by getFiltrationElement for that same id.
	 * The pair is then dropped unless the results hold a mapped comparison for the row id or an
	 * unmapped comparison id for the counterpart id.
	 */
	protected void populateComparisonHashes(TabularEditorModel currModel, ComparisonTableModel otherModel)
	{
		_currModelToOtherModel = new HashMap<GuiModelElementWrapper, GuiModelElementWrapper>();
		_otherModelToCurrModel = new HashMap<GuiModelElementWrapper, GuiModelElementWrapper>();
		int numRows = currModel.getRowCount();
		for (int ii = 0; ii < numRows; ii++)
		{
			GuiModelElementWrapper el = currModel.getElementAt(ii);
			GuiModelElementWrapper other = otherModel.getElementById(el.getId());
			if (other != null)
			{
				other = otherModel.getFiltrationElement(el.getId());
			}
			
			String otherId = (other == null)? null : getId(other);
			if (_comparisonModel._comparisonResults.getMappedComparison(el.getId()) == null &&
					_comparisonModel._comparisonResults.getUnmappedComparisonId(otherId) == null)
			{
				other = null;
			}
			_currModelToOtherModel.put(el, other);
			if (other != null)
			{
				String elId = getId(el);
				if (elId == null)
				{
					// Storing null here makes buildActivityLayer treat the counterpart as extra on
					// the right side.
					el = null;
				}
				_otherModelToCurrModel.put(other, el);
			}
		}
	}
	
	protected List<ComparisonNode> buildProjectTree()
	{
		// When no "cluster layers" global is set, this is null and every path holds only the flow
		// key.
		List<IntermediateActivityLayerManager.LayerDefinition> layers = (List<IntermediateActivityLayerManager.LayerDefinition>) 
				GuiFacade.getGuiDataModel().getGlobal("cluster layers");
		List<ComparisonNode> activityLayer = buildActivityLayer();
		Map<List<String>, ComparisonNode> nodeTree = new HashMap<List<String>, ComparisonNode>();
		List<ComparisonNode> treeRoots = new ArrayList<ComparisonNode>();
		
		for (ComparisonNode actNode : activityLayer)
		{
			if (!(actNode instanceof ActivityComparisonNode))
			{
				continue;
			}
			ActivityComparisonNode actCmpNode = (ActivityComparisonNode) actNode;
			List<String> leftPath = (actCmpNode.getLeftAct() == null)? null : 
				getPath(layers, actCmpNode.getLeftAct(), true);
			List<String> rightPath = (actCmpNode.getRightAct() == null)? null :
				getPath(layers, actCmpNode.getRightAct(), false);
			// With only a right-side activity, the right path is used on both sides, so samePath
			// holds and the node is placed once. When both paths are null, buildOrAugmentTreePath
			// returns early and the activity is left out of the tree.
			if (leftPath == null)
			{
				leftPath = rightPath;
			}
			
			// Stays -1 when no layer differs, which disables the moved flags; for example left
			// [F1(A, 3), X, Y] and right [F1(A, 3), X, Z] give 2. Only indexes of the left path
			// are checked, and a missing right entry counts as null.
			int deviationLayer = -1;
			if (leftPath != null && rightPath != null)
			{
				//find where this activity moves from one path to the other
				for (int ii = 0; ii < leftPath.size(); ii++)
				{
					String left = leftPath.get(ii);
					String right = (rightPath.size() > ii)? rightPath.get(ii) : null;
					if (!Objects.equal(left, right))
					{
						deviationLayer = ii;
						break;
					}
				}
			}
			
			boolean samePath = Objects.equal(leftPath, rightPath);
			// When the paths differ, each side gets its own copy, so the moved flag set on one
			// copy does not appear on the other.
			buildOrAugmentTreePath(nodeTree, treeRoots, leftPath, (samePath)? actCmpNode : actCmpNode.copy(), deviationLayer, true);
			if (!samePath)
			{
				//the node with its new project migrates to the right side of the tree too 
				buildOrAugmentTreePath(nodeTree, treeRoots, rightPath, actCmpNode.copy(), deviationLayer, false);				
			}
		}
		
		for (ComparisonNode node : treeRoots)
		{
			node.updateFlags();
		}
		
		return treeRoots;
	}
	
	/**
	 * Walks the path one prefix at a time, reusing the node stored for that prefix or creating
	 * one; new nodes at the first layer become roots. Each layer at or after deviationIndex is
	 * flagged as moved on this side, and so is the activity. Only nodes created in this call are
	 * linked to their parent, because reused ones are already attached. The activity node is
	 * always marked new, so it is always added under the last path node.
	 */
	protected void buildOrAugmentTreePath(Map<List<String>, ComparisonNode> nodeTree,
			List<ComparisonNode> treeRoots, List<String> path, ActivityComparisonNode actNode, int deviationIndex, 
			boolean isLeft)
	{
		if (path == null)
		{
			return;
		}
		boolean isFirstLayer = true;
		
		List<String> pathKey = new ArrayList<String>();
		List<Pair<ComparisonNode, Boolean>> nodeSeries = new ArrayList<Pair<ComparisonNode, Boolean>>();
		
		for (int ii = 0; ii < path.size(); ii++)
		{
			String pathNode = path.get(ii);
			pathKey.add(pathNode);
			// With deviationIndex 2 and a three-entry path, only index 2 is flagged.
			boolean actMoved = (deviationIndex != -1) && (ii >= deviationIndex);
			ComparisonNode node = nodeTree.get(pathKey);
			boolean isNew = false;
			if (node == null)
			{
				isNew = true;
				node = new ComparisonNode(pathNode);
				// pathKey keeps growing in this loop, so storing it directly would change a key
				// already in the map; a copy freezes it.
				List<String> persistentKey = new ArrayList<String>(pathKey);
				nodeTree.put(persistentKey, node);
				
				if (isFirstLayer)
				{
					treeRoots.add(node);
				}
			}
			
			if (actMoved)
			{
				if (isLeft)
				{
					node.setHasExtraLeftMoved(true);
					actNode.setHasExtraLeftMoved(true);
				}
				else
				{
					node.setHasExtraRightMoved(true);
					actNode.setHasExtraRightMoved(true);
				}
			}
			
			nodeSeries.add(new Pair<ComparisonNode, Boolean>(node, 
					isNew));
			isFirstLayer = false;
		}
		
		//now build the series from the path
		nodeSeries.add(new Pair<ComparisonNode, Boolean>(actNode, true));
		for (int ii = 0; ii < nodeSeries.size() - 1; ii++)
		{
			Pair<ComparisonNode, Boolean> currLayer = nodeSeries.get(ii);
			Pair<ComparisonNode, Boolean> nextLayer = nodeSeries.get(ii+1);
			if (nextLayer.second)
			{
				currLayer.first.addChild(nextLayer.first);
			}
		}
	}
	
	/**
	 * The first entry is the flow key, which may be null, followed by one value per layer taken
	 * from the element's model element. isRealEl only affects how the flow key is built.
	 */
	protected List<String> getPath(List<IntermediateActivityLayerManager.LayerDefinition> layers, GuiModelElementWrapper elWrapper, boolean isRealEl)
	{
		List<String> path = new ArrayList<String>();
		String projectNode = getProjectNode(elWrapper, isRealEl);
		path.add(projectNode);
		if (layers != null)
		{
			for (IntermediateActivityLayerManager.LayerDefinition layer : layers)
			{
				String nodeValue = layer.getNodeValue(elWrapper.getModelElement());
				path.add(nodeValue);
			}
			return path;
		}
		else
			return path;
		
	}
	
	/**
	 * A null "flow" property gives null. For the comparison side (isRealEl false) with an
	 * AbstractIdentifier, the key comes from the identifier itself without a model lookup.
	 * Otherwise the flow is resolved in the global data model, and null is returned if it is not
	 * found.
	 */
	protected String getProjectNode(GuiModelElementWrapper elWrapper, boolean isRealEl)
	{
		Identifier flowId = (Identifier) elWrapper.getPropertyValue("flow");
		if (flowId == null)
		{
			return null;
		}
		if (!isRealEl && flowId instanceof AbstractIdentifier)
		{
			if (flowId instanceof ControlStationLineNumberIdentifier)
			{
				ControlStationLineNumberIdentifier richFlowId = (ControlStationLineNumberIdentifier) flowId;
				return getFlowKey(richFlowId.getFlowName(), richFlowId.getControlStation(),richFlowId.getLineNumber());
			}
			else
			{
				if (flowId instanceof AbstractIdentifier)
				{
					AbstractIdentifier richFlowId = (AbstractIdentifier) flowId;
					return richFlowId.toString();
				}
				else
					return "?";
			}
		}
		
		FlowWrapper flow = (FlowWrapper) GuiFacade.getGuiDataModel().getElement(flowId);
		if (flow == null)
		{
			return null;
		}
		else
			return getFlowKey(flow.getDescriptiveName(), (String) flow.getPropertyValue("control station"),
					(Integer) flow.getPropertyValue("line number"));
	}
	
	protected String getFlowKey(String name, String controlStation, String lineNumber)
	{
		return name + "(" + controlStation + ", " + lineNumber + ")";
	}
	
	protected String getFlowKey(String name, String controlStation, Integer lineNumber)
	{
		return name + "(" + controlStation + ", " + lineNumber + ")";
	}
	
	/**
	 * Adds one node per current element that has an "IP Number": it is marked extra-left when
	 * unmatched, or marked as having detailed differences when the comparison side reports a
	 * non-empty mismatch map. It then adds comparison-side elements whose current partner is null
	 * or has no "IP Number", marked extra-right. Elements without an "IP Number" get no node.
	 */
	protected List<ComparisonNode> buildActivityLayer()
	{
		List<ComparisonNode> actNodes = new ArrayList<ComparisonNode>();
		//put the activities from the current model in
		for (Map.Entry<GuiModelElementWrapper, GuiModelElementWrapper> entry : _currModelToOtherModel.entrySet())
		{
			GuiModelElementWrapper currAct = entry.getKey();
			GuiModelElementWrapper otherAct = entry.getValue();
			
			String id = (String) currAct.getPropertyValue("IP Number");
			if (id == null)
			{
				continue;
			}
			ComparisonNode node = new ActivityComparisonNode(id, currAct, otherAct);					
			
			if (otherAct == null)
			{
				node.setHasExtraLeft(true);
			}
			else
			{
				
	            PropertyMap mismatches = _comparisonModel._compModel.getMismatches(otherAct);
	            if ((mismatches == null) || (mismatches.getProperties().size() == 0))
	            {
	            	//no mismatches
	            }
				else
					node.setHasDetailedDifferences(true);
			}
			
			actNodes.add(node);
		}
		//now put the extra activities in from the other model
		for (Map.Entry<GuiModelElementWrapper, GuiModelElementWrapper> entry : _otherModelToCurrModel.entrySet())
		{
			GuiModelElementWrapper otherAct = entry.getKey();
			GuiModelElementWrapper currAct = entry.getValue();
			String currId = (currAct == null)? null : (String) currAct.getPropertyValue("IP Number");
			String id = (String) otherAct.getPropertyValue("IP Number");
			if (id == null)
			{
				continue;
			}
			if (currId == null)
			{
				ComparisonNode node = new ActivityComparisonNode(id, currAct, otherAct);
				node.setHasExtraRight(true);
				actNodes.add(node);
			}
		}
		
		// HashMap iteration order is arbitrary, so sorting by ComparisonNode's natural order fixes
		// the order in which nodes reach the tree.
		Collections.sort(actNodes);
		return actNodes;
	}
	
	protected String getId(GuiModelElementWrapper el)
	{
		return (String) el.getPropertyValue("IP Number");
	}
}
