/*
 * Builds a Swing view of a multi-line rate readiness run. The left column lists rate profiles, the
 * models found in the results and a checkbox tree of resources. The right side charts shipset
 * (line number) against peak resource usage, model markers and rate. ResourcesModel is built once
 * from the results and holds the current resource selection. Tree checkbox changes go through
 * ChartConfigPanel.selectionChanged into ResourcesModel.setSelection, which fires a property
 * change that ResultsChartPanel handles by replotting. A merge checkbox moves the rate series
 * between the merged plot and a separate rate-only plot below it.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.functions.multirun.multiline.MultiLineMultirunResults;
import com.drarator.aurora.functions.multirun.multiline.RateReadinessMultirunResults;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.PopupMenuManager;
import com.drarator.aurora.util.Pair;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class RateReadinessResultsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every inner class; ResourcesModel and RatePlotter cast each result to
	 * RateReadinessRunResult, so every element must be of that type.
	 */
	private MultiLineMultirunResults _monteCarloResults;
	private ResourcesModel _resourcesModel;
	/**
	 * One provider for the panel so a model gets the same color in the models list and in the bar
	 * chart.
	 */
	private ModelInfoProvider _modelInfoProvider;
	
	public RateReadinessResultsPanel(MultiLineMultirunResults results)
	{
		super(new BorderLayout());
		// Order matters: ResourcesModel reads _monteCarloResults while it is constructed, and both
		// child panels read _resourcesModel and _modelInfoProvider, so these fields must be set
		// before the split pane is built.
		_modelInfoProvider=new ModelInfoProvider();
		_monteCarloResults=results;
		_resourcesModel=new ResourcesModel();
		
		JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(new ChartConfigPanel());
		splitPane.setRightComponent(new ResultsChartPanel());
		add(splitPane);
	}

	/**
	 * Walks breadth-first, so the given node's own ResourceInfo comes first, then its children,
	 * then grandchildren. Called on _treeRoot, the first entry is the root's user object, which is
	 * null because the root is created without one; plotResourceUsage skips such null entries.
	 */
	private List<ResourceInfo> getResourceInfoListForNodeAndDescendants(DefaultMutableTreeNode node)
	{
		List<ResourceInfo> resourceInfoList=Lists.newArrayList();
		Enumeration<?> e=node.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode descendantNode=(DefaultMutableTreeNode)e.nextElement();
			resourceInfoList.add((ResourceInfo)descendantNode.getUserObject());
		}
		return resourceInfoList;
	}
	
	/**
	 * Lazily assigns each model name the next color from the model color provider and caches it
	 * with a matching diamond icon. Colors therefore follow the order of first request, which is
	 * the models list built in buildModelsPanel.
	 */
	private static class ModelInfoProvider
	{
		private Map<String,ModelInfo> _modelInfoMap=Maps.newHashMap();
		private ColorProviderFactory.ColorProvider _colorProvider=ColorProviderFactory.createProviderForModels(); 
		
		ModelInfo getModelInfo(String model)
		{
			if (!_modelInfoMap.containsKey(model))
			{
				Color color=_colorProvider.getNextColor();
				_modelInfoMap.put(model,new ModelInfo(model,color,new DiamondIcon(color)));
			}
			return _modelInfoMap.get(model);
		}
	}
	
	private static class ModelInfo
	{
		private Icon _icon;
		private String _name;
		private Color _color;
		
		private ModelInfo(String name,Color color,Icon icon)
		{
			_name=name;
			_color=color;
			_icon=icon;
		}
	}

	/**
	 * Icon based on the shape of a square
	 */
	public static class SquareIcon implements Icon
	{
		/**
		 * Fixed 12 by 12 pixel square reported to Swing as the icon size.
		 */
		private static final int ICON_EDGE_LENGTH=12;
		private Color _color;
		
		private SquareIcon(Color color)
		{
			_color=color;
		}
		
		@Override
		public void paintIcon(Component c,Graphics g,int x,int y)
		{
			g.setColor(_color);
			g.fillRect(2,2,getIconWidth(),getIconHeight());
		}

		@Override
		public int getIconWidth()
		{
			return ICON_EDGE_LENGTH;
		}

		@Override
		public int getIconHeight()
		{
			return ICON_EDGE_LENGTH;
		}
	}
	
	private static class DiamondIcon implements Icon
	{
		/**
		 * The diamond spans a 15 by 15 pixel box.
		 */
		private static final int ICON_EDGE_LENGTH=15;
		private Color _color;
		private Path2D.Double _diamond;
		
		private DiamondIcon(Color color)
		{
			_color=color;
			
			// The path is built once from the icon size; for 15 by 15 it visits (0,7.5), (7.5,0),
			// (15,7.5), (7.5,15), touching the midpoint of each edge.
			_diamond=new Path2D.Double();
			double width=getIconWidth();
			double height=getIconHeight();
			_diamond.moveTo(0,height/2);
			_diamond.lineTo(width/2,0);
			_diamond.lineTo(width,height/2);
			_diamond.lineTo(width/2,height);
			_diamond.closePath();
		}
		
		@Override
		public void paintIcon(Component c,Graphics g,int x,int y)
		{
			// Paints on a copy of the Graphics so the color change does not leak into the caller's
			// Graphics.
			Graphics2D g2d=(Graphics2D)g.create();
			g2d.setColor(_color);
			g2d.fill(_diamond);
		}

		@Override
		public int getIconWidth()
		{
			return ICON_EDGE_LENGTH;
		}

		@Override
		public int getIconHeight()
		{
			return ICON_EDGE_LENGTH;
		}
	}
	
	/**
	 * Three equal rows: rate profiles, models and resources. It also listens to the resource tree
	 * so checkbox changes reach the shared ResourcesModel.
	 */
	private class ChartConfigPanel extends JPanel implements CheckBoxTreeEnhancer.CheckBoxTreeSimpleListener
	{
		private static final long serialVersionUID = 1L;
		private CheckBoxTreeEnhancer _checkBoxTreeEnhancer;
		
		private ChartConfigPanel()
		{
			super(new GridLayout(3,1));
			add(buildRateProfilesPanel());
			add(buildModelsPanel());
			add(buildResourcesPanel());
		}

		private JPanel buildRateProfilesPanel()
		{
			JPanel panel=new JPanel(new MigLayout("nogrid","[grow]","[][grow]"));
			panel.add(new JLabel("Rate Profiles"),"wrap");
			
			// Rate profiles come from a static list on EditRateDefinitionDialog; null is shown as
			// an empty list. The list is display only, with no listener.
			List<String> rateInfo=EditRateDefinitionDialog._rateReadinessInfo;
		    if (rateInfo==null)
				rateInfo=new ArrayList<>(0);
			String[] rateArray=new String[rateInfo.size()];
			rateArray=rateInfo.toArray(rateArray);
			JList<Object> rateList=new JList<Object>(rateArray);
			panel.add(new JScrollPane(rateList),"grow");
			
			return panel;
		}
		
		private JPanel buildModelsPanel()
		{
			JPanel panel=new JPanel(new MigLayout("nogrid","[grow]","[][grow]"));
			panel.add(new JLabel("Models"),"wrap");
			
			// A linked set drops duplicate models and keeps first-seen order, so each model is
			// listed once in result order.
			Set<String> modelSet=Sets.newLinkedHashSet();
			for (MultiLineMultirunResults.MultiLineRunResult result:_monteCarloResults.getResults())
				modelSet.add(result.getModel());
			DefaultListModel<ModelInfo> listModel=new DefaultListModel<>();
			for (String model:modelSet)
				listModel.addElement(_modelInfoProvider.getModelInfo(model));
			
			JList<ModelInfo> modelList=new JList<>(listModel);
			modelList.setCellRenderer(new ModelListCellRenderer());
			
			panel.add(new JScrollPane(modelList),"grow");
			return panel;
		}
		
		private JPanel buildResourcesPanel()
		{
			JPanel panel=new JPanel(new MigLayout("nogrid","[grow]","[][grow]"));
			panel.add(new JLabel("Resources"),"wrap");
			
			// The tree is built over the model's shared root; hiding the root makes the top-level
			// resource sets and types appear as roots with handles.
			JTree tree=new JTree(new DefaultTreeModel(_resourcesModel._treeRoot));
			tree.setRootVisible(false);
			tree.setShowsRootHandles(true);
			tree.setCellRenderer(new ResourceTreeCellRenderer());
			tree.addMouseListener(new PopupMenuManager(new MyPopupMenuManagerHelper()));
			
			_checkBoxTreeEnhancer=new CheckBoxTreeEnhancer(tree);
			// Checkboxes start from the model's default selection, which is the Labor subtree if
			// one exists and otherwise the whole tree.
			List<Object> selection=Lists.newArrayList();
			selection.addAll(_resourcesModel._selection);
			_checkBoxTreeEnhancer.setSelection(selection);
			_checkBoxTreeEnhancer.addSimpleEventListener(this);
			GuiUtil.expandAll(tree);
			
			panel.add(new JScrollPane(tree),"grow");
			return panel;
		}
		
		/**
		 * The event is not read, so the popup actions call this with null after changing the
		 * checkboxes in code. Only nodes holding a ResourceInfo are kept, then the list replaces
		 * the model's selection.
		 */
		@Override
		public void selectionChanged(CheckBoxTreeEnhancer.CheckBoxTreeSimpleEvent ev)
		{
			List<ResourceInfo> selection=Lists.newArrayList();
			for (Object selObj:_checkBoxTreeEnhancer.getAllSelected())
			{
				DefaultMutableTreeNode selNode=(DefaultMutableTreeNode)selObj;
				if (selNode.getUserObject() instanceof ResourceInfo)
					selection.add((ResourceInfo)selNode.getUserObject());
			}
			_resourcesModel.setSelection(selection);
		}
		
		private class ModelListCellRenderer extends DefaultListCellRenderer
		{
			private static final long serialVersionUID = 1L;
			
			@Override
			public Component getListCellRendererComponent(JList<?> list,Object value,int index,boolean isSelected,boolean cellHasFocus)
			{
				// The super call applies the standard selection and focus colors; only the text
				// and icon are replaced from the ModelInfo.
				super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
				ModelInfo modelInfo=(ModelInfo)value;
				setText(modelInfo._name);
				setIcon(modelInfo._icon);
				return this; 
			}
		}
		
		private class MyPopupMenuManagerHelper extends PopupMenuManager.DefaultTreeHelper
		{
			@Override
			protected void addPopupMenuItems(JPopupMenu popupMenu,MouseEvent e)
			{
				popupMenu.add(new SelectAllAction());
				popupMenu.add(new UnselectAllAction());
				// Subtree actions are offered only for nodes with children; the cast assumes the
				// node's user object is a ResourceInfo.
				if (_node.getChildCount()>0)
				{
					String resourceName=((ResourceInfo)_node.getUserObject())._name;
					popupMenu.add(new UpdateSelectionForNodeAndDescendantsAction(resourceName,_node,true));
					popupMenu.add(new UpdateSelectionForNodeAndDescendantsAction(resourceName,_node,false));
				}
			}
		}
		
		private class SelectAllAction extends AbstractAction
		{
			private static final long serialVersionUID = 1L;
			
			private SelectAllAction()
			{
				super("Select all");
			}

			@Override
			public void actionPerformed(ActionEvent evt)
			{
				_checkBoxTreeEnhancer.selectAll();
				selectionChanged(null);
			}
		}
		
		private class UnselectAllAction extends AbstractAction
		{
			private static final long serialVersionUID = 1L;
			
			private UnselectAllAction()
			{
				super("Unselect all");
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				_checkBoxTreeEnhancer.setSelection(Lists.newArrayList());
				selectionChanged(null);
			}
		}
		
		private class UpdateSelectionForNodeAndDescendantsAction extends AbstractAction
		{
			private static final long serialVersionUID = 1L;
			private DefaultMutableTreeNode _node;
			private boolean _select;
			
			private UpdateSelectionForNodeAndDescendantsAction(String resourceName,DefaultMutableTreeNode node,boolean select)
			{
				// Produces labels such as "Select all under Labor" or "Unselect all under Labor".
				super(new StringBuilder(String.valueOf(select ? "Select" : "Unselect")).append(" all under ").append(resourceName).toString());
				_node=node;
				_select=select;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Starts from the model's current selection, so resources outside this subtree
				// stay selected. A set drops duplicates, but its iteration order decides the order
				// of the new list and so the order of the plotted series.
				Set<Object> toSelect=Sets.<Object>newHashSet();
				toSelect.addAll(_resourcesModel._selection);
				
				List<Object> targetObjects=Lists.newArrayList();
				targetObjects.addAll(getResourceInfoListForNodeAndDescendants(_node));
				if (_select)
					toSelect.addAll(targetObjects);
				else
					toSelect.removeAll(targetObjects);
				
				_checkBoxTreeEnhancer.setSelection(Lists.newArrayList(toSelect));
				selectionChanged(null);
			}
		}
	}
	
	/**
	 * Pairs a display name with a typed payload; the tree renderer reads _name directly.
	 */
	public static class AbstractResourceInfo<T>
	{
		protected String _name;
		protected T _data;
		
		protected AbstractResourceInfo(String name,T data)
		{
			_name=name;
			_data=data;
		}

		public T getData()
		{
			return _data;
		}
		public void setData(T data)
		{
			_data=data;
		}
		public String getName()
		{
			return _name;
		}
		public void setName(String name)
		{
			_name=name;
		}
	}
	
	/**
	 * Info for a resource type/set/specific resource in the resources tree
	 */
	private static class ResourceInfo extends AbstractResourceInfo<List<Pair<Integer,Double>>>
	{
		/**
		 * Color used both for the tree icon and for this resource's line in the usage chart.
		 */
		protected Color _color;
		protected Icon _icon;
		
		private ResourceInfo(String name,Color color,Icon icon)
		{
			// Data starts empty and collects one (line number, peak usage) pair for each result
			// that reports usage for this name.
			super(name,new ArrayList<Pair<Integer,Double>>());
			_color=color;
			_icon=icon;
		}
	}
	
	public static class ResourceTreeCellRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean focused)
		{
			super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,focused);
			DefaultMutableTreeNode node=(DefaultMutableTreeNode)value;
			// The root has no user object, so its text and icon are cleared. This matters because
			// the renderer component is reused for every row.
			if (node!=tree.getModel().getRoot())
			{
				AbstractResourceInfo<?> resourceInfo=(AbstractResourceInfo<?>)node.getUserObject();
				setText(resourceInfo._name);
				if (resourceInfo instanceof ResourceInfo)
				{
					ResourceInfo resourceInfo2=(ResourceInfo)resourceInfo;
					setIcon(resourceInfo2._icon);
					// Gap between the square icon and the resource name.
					setIconTextGap(8);
				}
			}
			else
			{
				setText(null);
				setIcon(null);
			}
			return this;
		}
	}
	
	/**
	 * Hold tree of resources and facilitate mapping of peak usage to {@link ResourceInfo} objects in the tree,
	 * one per resource
	 */
	private class ResourcesModel
	{
		/**
		 * Property name passed to listeners registered through addPropertyChangeListener.
		 */
		static final String SELECTION_PROPERTY="SELECTION";
		private DefaultMutableTreeNode _treeRoot;
		private ColorProviderFactory.ColorProvider _colorProvider=ColorProviderFactory.createProviderForResources();
		private List<ResourceInfo> _selection=Lists.newArrayList();
		private PropertyChangeSupport _propertyChangeSupport;
		/**
		 * Set only when a top-level resource type named exactly "Labor" is created; it chooses the
		 * default selection.
		 */
		private DefaultMutableTreeNode _laborNode;
		
		private ResourcesModel()
		{
			_treeRoot=new DefaultMutableTreeNode();
			
			// Nodes are looked up by name and reused, so a resource seen in several results has
			// one node whose data gains a pair per result. Resource sets are added before types,
			// so for the first result sets come first at the top level.
			for (MultiLineMultirunResults.MultiLineRunResult result:_monteCarloResults.getResults())
			{
				RateReadinessMultirunResults.RateReadinessRunResult aResult=(RateReadinessMultirunResults.RateReadinessRunResult)result;
				buildResourceSetsSubtree(aResult);
				buildResourceTypesSubtree(aResult);
			}
			
			// Without a Labor node the default selection is the whole tree, including the root's
			// null user object.
			if (_laborNode!=null)
				_selection=getResourceInfoListForNodeAndDescendants(_laborNode);
			else
				_selection=getResourceInfoListForNodeAndDescendants(_treeRoot);
				
			// Created after the tree is built; ResultsChartPanel registers its listener later.
			_propertyChangeSupport=new PropertyChangeSupport(this);
		}
		
		void setSelection(List<ResourceInfo> selection)
		{
			// PropertyChangeSupport does not fire when old and new values are equal and non-null.
			// A new list with the same elements in the same order therefore triggers no replot.
			List<ResourceInfo> oldSelection=_selection;
			_selection=selection;
			_propertyChangeSupport.firePropertyChange(SELECTION_PROPERTY,oldSelection,_selection); 
		}

		void addPropertyChangeListener(String propertyName,PropertyChangeListener listener)
		{
			_propertyChangeSupport.addPropertyChangeListener(propertyName,listener);
		}
		
		private void buildResourceTypesSubtree(RateReadinessMultirunResults.RateReadinessRunResult aResult)
		{
			// New top-level types are appended in the order Labor, Equipment, then alphabetical. A
			// node created by an earlier result keeps its position.
			for (String basisResourceName:getSortedResourceTypes(aResult))
			{
				DefaultMutableTreeNode node=findChildNode(_treeRoot,basisResourceName);
				if (node==null)
				{
					node=createNode(basisResourceName);
					_treeRoot.add(node);
					
					if (basisResourceName.equals("Labor"))
						_laborNode=node;
				}
				maybeTrackPeakUsageForResource(aResult,node,false);
				addResourceChildrenNodes(aResult,node);
			}
		}
		
		/**
		 * Get sorted resource types with Labor type being first and Equipment type being second
		 */
		private List<String> getSortedResourceTypes(RateReadinessMultirunResults.RateReadinessRunResult aResult)
		{
			// Example: [Tooling, Labor, Equipment, Facilities] sorts to [Equipment, Facilities,
			// Labor, Tooling]. Equipment is moved to the front, then Labor is inserted at index 0,
			// giving [Labor, Equipment, Facilities, Tooling].
			List<String> resourceTypes=Lists.newArrayList(aResult.getRootRsrcTypes());
			Collections.sort(resourceTypes);
			if (resourceTypes.remove("Equipment"))
				resourceTypes.add(0,"Equipment");
			if (resourceTypes.remove("Labor"))
				resourceTypes.add(0,"Labor");
			return resourceTypes;
		}
		
		private void buildResourceSetsSubtree(RateReadinessMultirunResults.RateReadinessRunResult aResult)
		{
			for (String resourceSetName:aResult.getRsrcSetNames())
			{
				DefaultMutableTreeNode node=findChildNode(_treeRoot,resourceSetName);
				if (node==null)
				{
					node=createNode(resourceSetName);
					_treeRoot.add(node);
				}
				// The set node records the set's own peak usage; each member node below it records
				// that resource's individual peak.
				maybeTrackPeakUsageForResource(aResult,node,true);
				for (String rsrcSetMember:aResult.getRsrcSetMembers(resourceSetName))
				{
					DefaultMutableTreeNode child=findChildNode(node,rsrcSetMember);
					if (child==null)
					{
						child=createNode(rsrcSetMember);
						node.add(child);
					}
					maybeTrackPeakUsageForResource(aResult,child,false);
				}
			}
		}
		
		/**
		 * Recurses through getRsrcChildren, reusing existing child nodes by name and recording
		 * usage at every level.
		 */
		private void addResourceChildrenNodes(RateReadinessMultirunResults.RateReadinessRunResult aResult,DefaultMutableTreeNode node)
		{
			ResourceInfo resourceInfo=(ResourceInfo)node.getUserObject();
			String rsrcName=resourceInfo._name;
			
			for (String childResource:aResult.getRsrcChildren(rsrcName))
			{
				DefaultMutableTreeNode child=findChildNode(node,childResource);
				if (child==null)
				{
					child=createNode(childResource);
					node.add(child);
				}
				maybeTrackPeakUsageForResource(aResult,child,false);
				addResourceChildrenNodes(aResult,child);
			}
		}
		
		/**
		 * Checks only direct children, in order, and returns the first whose name matches exactly;
		 * null means no match.
		 */
		private DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode node,String resourceName)
		{
			for (int i=0;i<node.getChildCount();i++)
			{
				DefaultMutableTreeNode child=(DefaultMutableTreeNode)node.getChildAt(i);
				ResourceInfo resourceInfo=(ResourceInfo)child.getUserObject();
				if (resourceInfo._name.equals(resourceName))
					return child;
			}
			return null;
		}
		
		private DefaultMutableTreeNode createNode(String resourceName)
		{
			return new DefaultMutableTreeNode(createResourceInfo(resourceName));
		}
		
		/**
		 * Each new node takes the next color from the resource color provider, so colors depend on
		 * the order nodes are created.
		 */
		private ResourceInfo createResourceInfo(String resourceName)
		{
			Color color=_colorProvider.getNextColor();
			SquareIcon icon=new SquareIcon(color);
			return new ResourceInfo(resourceName,color,icon);
		}
		
		/**
		 * Record the peak usage of the resource set (if <code>isResourceSet</code>) or of the resource
		 * for the line of this result, if there is one.
		 */
		private void maybeTrackPeakUsageForResource(RateReadinessMultirunResults.RateReadinessRunResult aResult,DefaultMutableTreeNode node,boolean isResourceSet)
		{
			ResourceInfo resourceInfo=(ResourceInfo)node.getUserObject();
			String resourceName=resourceInfo._name;
			// Null means this result has no usage for the resource, and nothing is recorded.
			Double peakUsage=isResourceSet ? aResult.getPeakUsageForRsrcSet(resourceName) : aResult.getPeakUsageForRsrc(resourceName);
			if (peakUsage!=null)
				resourceInfo._data.add(new Pair<Integer,Double>(aResult.getLineNumber(),peakUsage));
		}
	}

	/**
	 * Panel to display charts
	 */
	private class ResultsChartPanel extends JPanel implements PropertyChangeListener
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Merged plot dataset slots: 0 holds model markers, 1 holds resource usage, and
		 * RatePlotter puts rate in slot 2.
		 */
		private static final int MODELS_DATASET_INDEX=0;
		private static final int RESOURCE_USAGE_DATASET_INDEX=1;
		private JCheckBox _mergePlotsCheckBox=new JCheckBox("Merge plots (total resources and rate)");
		private XYPlot _mergedPlot;
		private XYPlot _rateOnlyPlot;
		private RatePlotter _ratePlotter;
		private SplitPaneManager _splitPaneManager;
		
		private ResultsChartPanel()
		{
			super(new BorderLayout());
			// Merged by default; the refresh at the end of the constructor places rate on the
			// merged plot.
			_mergePlotsCheckBox.setSelected(true);
			_mergePlotsCheckBox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					_splitPaneManager.refresh();
				}
			});
			
			JSplitPane splitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			// Only the top chart is added here; SplitPaneManager adds or removes the rate-only
			// chart as the bottom component.
			splitPane.setTopComponent(buildMergedPlotChartPanel());
			splitPane.setResizeWeight(0.5);
			
			JPanel northPanel=new JPanel(new MigLayout());
			northPanel.add(_mergePlotsCheckBox);
			add(northPanel,BorderLayout.NORTH);
			add(splitPane);
			
			// Must follow buildMergedPlotChartPanel, because RatePlotter and the rate-only chart
			// copy fonts, ticks and ranges from _mergedPlot's axes.
			_ratePlotter=new RatePlotter();
			_splitPaneManager=new SplitPaneManager(splitPane,buildRateOnlyPlotChartPanel());
			
			_resourcesModel.addPropertyChangeListener(ResourcesModel.SELECTION_PROPERTY,this);
			_splitPaneManager.refresh();
		}
		
		/**
		 * Replot resource usage when the selection changes
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Usage is replotted first so the range axis reflects the new data before the model
			// markers are rescaled to it.
			plotResourceUsage();
			updateYValueForModels();
		}
		
		private void updateYValueForModels()
		{
			// Every model point is moved to the same height, keeping markers as a thin strip along
			// the bottom.
			double yForModels=getYValueForModels();
			XYSeriesCollection dataset=(XYSeriesCollection)_mergedPlot.getDataset(MODELS_DATASET_INDEX);
			for (int seriesIndex=0;seriesIndex<dataset.getSeriesCount();seriesIndex++)
			{
				XYSeries xySeries=dataset.getSeries(seriesIndex);
				for (int itemIndex=0;itemIndex<xySeries.getItemCount();itemIndex++)
					xySeries.updateByIndex(itemIndex,yForModels);
			}
		}
		
		private double getYValueForModels()
		{
			// Markers sit at 1% of the range axis top; for example, an upper bound of 200 gives
			// bars of height 2.
			return _mergedPlot.getRangeAxis().getRange().getUpperBound()*0.01;
		}
		
		private ChartPanel buildMergedPlotChartPanel()
		{
			// The factory bar renderer in slot 0 draws the model markers, while resource usage
			// gets its own line renderer in slot 1.
			JFreeChart chart=ChartFactory.createXYBarChart(null,"Shipset",false,"Total Resources",null,PlotOrientation.VERTICAL,false,true,false);

			_mergedPlot=(XYPlot)chart.getPlot();
			((NumberAxis)_mergedPlot.getDomainAxis()).setStandardTickUnits(NumberAxis.createIntegerTickUnits()); // shipsets are integers
			// The fixed range axis width is copied to the rate-only plot so both charts' x axes
			// line up.
			_mergedPlot.getRangeAxis().setFixedDimension(50d);
			
			// Usage is plotted before models because getYValueForModels reads the range the usage
			// data produces.
			plotResourceUsage();
			plotModels();
			return buildChartPanel(chart);
		}
		
		private ChartPanel buildRateOnlyPlotChartPanel()
		{
			// Created without data; RatePlotter adds the rate series when plots are not merged.
			JFreeChart chart=ChartFactory.createXYStepChart(null,null,"Rate",null,PlotOrientation.VERTICAL,false,true,false);
			_rateOnlyPlot=(XYPlot)chart.getPlot();

			// Regular tick labels and axis label (copy from merged plot)
			NumberAxis xAxis=new NumberAxis("Shipset");
			xAxis.setLabelFont(_mergedPlot.getDomainAxis().getLabelFont());
			xAxis.setTickLabelFont(_mergedPlot.getDomainAxis().getTickLabelFont());
			
			// Integer ticks only (copy from merged plot)
			xAxis.setStandardTickUnits(_mergedPlot.getDomainAxis().getStandardTickUnits());
			
			// Range limits matching those of the merged plot
			xAxis.setRange(_mergedPlot.getDomainAxis().getRange());
			_rateOnlyPlot.setDomainAxis(xAxis);
			
			// Range axis: keep fixed dimension 
			_rateOnlyPlot.getRangeAxis().setFixedDimension(_mergedPlot.getRangeAxis().getFixedDimension());
			
			return buildChartPanel(chart);
		}
		
		private void plotModels()
		{
			XYSeriesCollection dataset=new XYSeriesCollection();
			double yForModels=getYValueForModels();
			for (MultiLineMultirunResults.MultiLineRunResult result:_monteCarloResults.getResults())
			{
				String model=result.getModel();
				// One series per model name; each result adds a point at its line number.
				if (dataset.getSeriesIndex(model)==-1)
					dataset.addSeries(new XYSeries(model));
				
				dataset.getSeries(model).add(result.getLineNumber(),yForModels);
			}
			_mergedPlot.setDataset(MODELS_DATASET_INDEX,dataset);
			// The cast relies on the factory having given slot 0 an XYBarRenderer; a margin of
			// 0.05 trims 5% off each bar's width.
			XYBarRenderer renderer=(XYBarRenderer)_mergedPlot.getRenderer(MODELS_DATASET_INDEX);
			renderer.setBarPainter(new StandardXYBarPainter());
			renderer.setMargin(0.05);
			
			for (int i=0;i<dataset.getSeriesCount();i++)
			{
				String model=(String)dataset.getSeriesKey(i);
				// Paint comes from the shared ModelInfo, so bars match the diamond icons in the
				// models list.
				renderer.setSeriesPaint(i,_modelInfoProvider.getModelInfo(model)._color);
			}
		}
		
		private void plotResourceUsage()
		{
			XYSeriesCollection dataset=new XYSeriesCollection();
			// A new dataset and renderer are built on each replot. Numbered series keys stay
			// distinct even when two resources share a name.
			XYLineAndShapeRenderer renderer=new XYLineAndShapeRenderer(true,true);
			int seriesIndex=0;
			for (ResourceInfo resourceInfo:_resourcesModel._selection)
			{
				// Skips the root's null entry and resources with no usage. seriesIndex advances
				// only for added series, so paints and shapes stay aligned with the series.
				if (resourceInfo==null || resourceInfo._data.isEmpty())
					continue;
				
				XYSeries series=new XYSeries(new StringBuilder("Resource").append(seriesIndex).toString());
				for (Pair<Integer,Double> pair:resourceInfo._data)
					series.add(pair.first,pair.second);
				dataset.addSeries(series);
				renderer.setSeriesPaint(seriesIndex,resourceInfo._color);
				// All usage lines use the same marker shape and differ only by color.
				renderer.setSeriesShape(seriesIndex,DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE[0]);
				seriesIndex++;
			}
			_mergedPlot.setDataset(RESOURCE_USAGE_DATASET_INDEX,dataset);
			_mergedPlot.setRenderer(RESOURCE_USAGE_DATASET_INDEX,renderer);
		}

		private ChartPanel buildChartPanel(JFreeChart chart)
		{
			ChartPanel chartPanel=new ChartPanel(chart);
			// Unbounded maximum draw size makes the chart redraw at the panel's real size instead
			// of scaling a smaller image.
			chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
			chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
			return chartPanel;
		}
		
		/**
		 * Class to manage dynamic plotting rate in both plots (merged plot and rate-only plot) 
		 */
		private class RatePlotter
		{
			/**
			 * One dataset and one renderer are shared and moved between the two plots instead of
			 * being duplicated.
			 */
			private XYSeriesCollection _dataset;
			private XYStepRenderer _renderer;
			private NumberAxis _secondaryYAxis;
			
			private RatePlotter()
			{
				XYSeries series=new XYSeries("Rate");
				for (MultiLineMultirunResults.MultiLineRunResult result:_monteCarloResults.getResults())
				{
					RateReadinessMultirunResults.RateReadinessRunResult aResult=(RateReadinessMultirunResults.RateReadinessRunResult)result;
					Double rate=aResult.getRate();
					if (rate!=null)
						series.add(aResult.getLineNumber(),rate);
				}
				_dataset=new XYSeriesCollection(series);
				
				_renderer=new XYStepRenderer();
				_renderer.setSeriesPaint(0,Color.decode("#797979"));
				// Grey 2-pixel line, dashed 6 on and 6 off.
				_renderer.setSeriesStroke(0,new BasicStroke(2f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,1f,new float[]{6f,6f},0f));
				
				// Create new secondary range-axis
				_secondaryYAxis=new NumberAxis("Rate");
				_secondaryYAxis.setLabelFont(_mergedPlot.getRangeAxis().getLabelFont());
				_secondaryYAxis.setTickLabelFont(_mergedPlot.getRangeAxis().getTickLabelFont());
				// Rotates the label 180 degrees for the right-hand axis.
				_secondaryYAxis.setLabelAngle(Math.toRadians(180d));
				
				// Leaves 6% headroom above the highest rate.
				_secondaryYAxis.setUpperMargin(0.06);
			}
			
			void plotRate(XYPlot plot)
			{
				boolean isMergedPlot=plot==_mergedPlot;
				// Slot 2 on the merged plot sits after models and usage; on the rate-only plot
				// rate is the only dataset.
				int datasetIndex=isMergedPlot ? 2 : 0;
				plot.setDataset(datasetIndex,_dataset);
				plot.setRenderer(datasetIndex,_renderer);
				if (isMergedPlot)
				{
					int yAxisIndex=1;
					plot.setRangeAxis(yAxisIndex,_secondaryYAxis);
					// Mapping rate to secondary axis 1 gives it its own scale, independent of the
					// resource totals.
					plot.mapDatasetToRangeAxis(datasetIndex,yAxisIndex);
				}
			}
			
			private void unplotRate(XYPlot plot)
			{
				boolean isMergedPlot=plot==_mergedPlot;
				int datasetIndex=isMergedPlot ? 2 : 0;
				// Clearing the slot and renderer removes rate from this plot; on the merged plot
				// the secondary axis is removed as well.
				plot.setDataset(datasetIndex,null);
				plot.setRenderer(datasetIndex,null);
				if (isMergedPlot)
				{
					int yAxisIndex=1;
					plot.setRangeAxis(yAxisIndex,null);
				}
			}
		}
		
		private class SplitPaneManager
		{
			private JSplitPane _splitPane;
			private ChartPanel _rateOnlyPlotChartPanel;
			private int _normalSplitPaneDividerSize;
			private int _lastDividerLocation;
			
			private SplitPaneManager(JSplitPane splitPane,ChartPanel rateOnlyPlotChartPanel)
			{
				_splitPane=splitPane;
				_rateOnlyPlotChartPanel=rateOnlyPlotChartPanel;
				_normalSplitPaneDividerSize=_splitPane.getDividerSize();
			}
			
			void refresh()
			{
				boolean mergePlots=_mergePlotsCheckBox.isSelected();
				
				// Plot rate and unplot from other plot (if needed)
				_ratePlotter.unplotRate(mergePlots ? _rateOnlyPlot : _mergedPlot);
				_ratePlotter.plotRate(mergePlots ? _mergedPlot : _rateOnlyPlot);
				
				// Show/hide rate-only chart and update split-pane divider accordingly
				if (mergePlots)
					_lastDividerLocation=_splitPane.getDividerLocation();
				_splitPane.setBottomComponent(mergePlots ? null : _rateOnlyPlotChartPanel);
				_splitPane.setDividerSize(mergePlots ? 0 : _normalSplitPaneDividerSize);
				if (!mergePlots)
					_splitPane.setDividerLocation(_lastDividerLocation);
			}
		}
	}
}
