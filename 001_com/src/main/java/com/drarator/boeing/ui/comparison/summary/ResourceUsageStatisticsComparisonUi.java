/*
 * Builds a split view for comparing resource usage across scheduling sources. The left side is a
 * check-box tree of resource types, sub-categories and named resources; the right side holds one
 * step chart per checked resource, with one colored series per source. The constructor merges
 * every source's KeyModelStatistics into a ResourceInfo tree, where each node keeps one histogram
 * per source, and wraps that tree in a ResourcesModel. Checking nodes calls selectionChanged,
 * which replaces the model's selection; the model then fires a property change that makes
 * ResultsChartPanel rebuild its charts.
 */
package com.drarator.boeing.ui.comparison.summary;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramColumn;
import com.drarator.boeing.analysis.comparison.summary.KeyModelStatistics;
import com.drarator.boeing.analysis.comparison.summary.KeyModelStatistics.ResourceStatistics;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.ComparisonSource;
import com.drarator.boeing.ui.view.multirun.CheckBoxTreeEnhancer;
import com.drarator.boeing.ui.view.multirun.CheckBoxTreeEnhancer.CheckBoxTreeSimpleEvent;
import com.drarator.boeing.ui.view.multirun.CheckBoxTreeEnhancer.CheckBoxTreeSimpleListener;
import com.drarator.boeing.ui.view.multirun.RateReadinessResultsPanel.AbstractResourceInfo;
import com.drarator.boeing.ui.view.multirun.RateReadinessResultsPanel.ResourceTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Compares resource usage statistics for multiple scheduling results.
 */
public class ResourceUsageStatisticsComparisonUi extends JPanel implements CheckBoxTreeSimpleListener {
   /**
    * Series color per source, applied to that source's line in every chart.
    */
   protected Map<ComparisonSource, Color> _colorInfo;
   /**
    * Statistics per source. addHistogram and getSeries read it for each source's earliest start,
    * so every source given a histogram must have an entry here.
    */
   Map<ComparisonSource, KeyModelStatistics> _statisticsByModel;
   Collection<ComparisonSource> _selectedSources;
   protected ResourcesModel _resourcesModel;
   /**
    * Earliest start among the sources whose histograms were added; null until addHistogram first
    * runs, and used as the chart basis only when _synchDates is false.
    */
   protected ShaiCalendar _globalEarlyStart = null;
   /**
    * While true, each source's series is measured from that source's own start, so all sources
    * begin at offset 0; when false, all are measured from _globalEarlyStart.
    */
   protected boolean _synchDates = true;
   /**
    * Created in buildResourcesPanel; the constructor's initial selection relies on that having run
    * first.
    */
   private CheckBoxTreeEnhancer _checkBoxTreeEnhancer;

   public ResourceUsageStatisticsComparisonUi(Collection<ComparisonSource> selectedSources,
         List<String> selectedRsrcTypes,
         Map<ComparisonSource, KeyModelStatistics> statisticsByModel, Map<ComparisonSource, Color> colorInfo) {
      super(new BorderLayout());
      _selectedSources = selectedSources;
      // Must be assigned before compileResourceInfo, because addHistogram reads it while the tree
      // is built.
      _statisticsByModel = statisticsByModel;
      _colorInfo = colorInfo;
      List<ResourceInfo> rsrcInfo = compileResourceInfo(selectedSources, selectedRsrcTypes, statisticsByModel,
            colorInfo);
      _resourcesModel = new ResourcesModel(rsrcInfo);
      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      // The resources panel is built first because it creates _checkBoxTreeEnhancer, which is used
      // below; ResultsChartPanel registers on _resourcesModel in its constructor, so the model
      // must already exist.
      splitPane.setLeftComponent(buildResourcesPanel());
      JPanel rsrcUsagePanel = new JPanel(new BorderLayout());
      rsrcUsagePanel.add(new JScrollPane(new ResultsChartPanel()), BorderLayout.CENTER);
      splitPane.setRightComponent(rsrcUsagePanel);
      add(splitPane);
      // select first rsrc
      if (!rsrcInfo.isEmpty()) {
         // Replacing the empty initial selection with a one-element list fires a change, since old
         // and new lists differ, so the first type gets plotted; the tree is then told to check
         // the same item so both sides agree.
         _resourcesModel.setSelection(Arrays.asList(rsrcInfo.get(0)));
         _checkBoxTreeEnhancer.setSelection(Arrays.asList(rsrcInfo.get(0)));
      }
   }

   private JPanel buildResourcesPanel() {
      final JPanel panel = new JPanel(new MigLayout("nogrid", "[grow]", "[][grow]"));
      panel.add(new JLabel("Resources"), "wrap");
      final JTree tree = new JTree(new DefaultTreeModel(_resourcesModel._treeRoot));
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      tree.setCellRenderer(new ResourceTreeCellRenderer());
      _checkBoxTreeEnhancer = new CheckBoxTreeEnhancer(tree);
      // Copies the model's selection into the enhancer; at this point it is still the empty
      // initial list.
      List<Object> selection = Lists.newArrayList();
      selection.addAll(_resourcesModel._selection);
      _checkBoxTreeEnhancer.setSelection(selection);
      // Registers this panel so that check-box changes reach selectionChanged.
      _checkBoxTreeEnhancer.addSimpleEventListener(this);
      GuiUtil.expandAll(tree);
      panel.add(new JScrollPane(tree), "grow");
      return panel;
   }

   /**
    * Returns one top-level ResourceInfo per requested type, in the order of selectedRsrcTypes,
    * each with that type's total histogram per source and a subtree of its children. Sources
    * missing from statisticsByModel are skipped, and a type that no source reports still gets a
    * node with an empty histogram map.
    */
   private List<ResourceInfo> compileResourceInfo(Collection<ComparisonSource> selectedSources,
         List<String> selectedRsrcTypes, Map<ComparisonSource, KeyModelStatistics> statisticsByModel,
         Map<ComparisonSource, Color> colorInfo) {
      List<ResourceInfo> rsrcTypes = new ArrayList<ResourceInfo>();
      // Shared across all types and sources, so a sub-category or resource reported by several
      // sources becomes one node that holds a histogram from each.
      Map<RsrcPath, ResourceInfo> mappedRsrcInfo = new HashMap<RsrcPath, ResourceInfo>();
      for (String type : selectedRsrcTypes) {
         createPath(type, null, null);
         ResourceInfo rsrcInfo = new ResourceInfo(type, new HashMap<ComparisonSource, Histogram>());
         rsrcTypes.add(rsrcInfo);
         for (ComparisonSource source : selectedSources) {
            KeyModelStatistics modelStatistics = statisticsByModel.get(source);
            if (modelStatistics == null) {
               continue;
            }
            ResourceStatistics statistics = modelStatistics.getResourceUsageByType().get(type);
            if (statistics != null) {
               rsrcInfo.addHistogram(source, statistics.getHistogram());
            }
            buildResourceInfoTree(rsrcInfo, mappedRsrcInfo, source, statistics, type, null);
         }
      }
      return rsrcTypes;
   }

   /**
    * Adds the children of statistics below resourceInfoParent, keyed by path so that repeats from
    * other sources reuse the same node. At the top call (subCategory null) each child is a
    * sub-category with path (type, child, null); the recursive call passes that name as
    * subCategory, so grandchildren get path (type, sub-category, child) and are not descended
    * further. For example, type T with child S and grandchild N yields nodes at (T, S, null) and
    * (T, S, N), and deeper levels are ignored.
    */
   private void buildResourceInfoTree(ResourceInfo resourceInfoParent, Map<RsrcPath, ResourceInfo> mappedRsrcInfo,
         ComparisonSource currSource, ResourceStatistics statistics, String type, String subCategory) {
      if (statistics == null) {
         return;
      }
      if (statistics.getChildren() == null) {
         return;
      }
      for (ResourceStatistics childStatistics : statistics.getChildren()) {
         String currSubCategory = subCategory == null ? childStatistics.getName() : subCategory;
         String currName = subCategory == null ? null : childStatistics.getName();
         RsrcPath path = createPath(type, currSubCategory, currName);
         ResourceInfo rsrcInfo = mappedRsrcInfo.get(path);
         if (rsrcInfo == null) {
            rsrcInfo = new ResourceInfo(childStatistics.getName(), new HashMap<ComparisonSource, Histogram>());
            resourceInfoParent.addChild(rsrcInfo);
            mappedRsrcInfo.put(path, rsrcInfo);
         }
         // Runs for every source even when the node already existed, so a node collects one
         // histogram per reporting source; a source that reports the same path twice overwrites
         // its earlier histogram.
         rsrcInfo.addHistogram(currSource, childStatistics.getHistogram());
         // only recurse one level
         if (subCategory == null) {
            buildResourceInfoTree(rsrcInfo, mappedRsrcInfo, currSource, childStatistics, type, currSubCategory);
         }
      }
   }

   /**
    * Rebuilds the selection from every checked node rather than from the event, keeping only nodes
    * that carry a ResourceInfo, and hands it to the model, which replots only if the list differs
    * from the previous one.
    */
   @Override
   public void selectionChanged(CheckBoxTreeSimpleEvent ev) {
      List<ResourceInfo> selection = Lists.newArrayList();
      for (Object selObj : _checkBoxTreeEnhancer.getAllSelected()) {
         DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) selObj;
         if (selNode.getUserObject() instanceof ResourceInfo) {
            selection.add((ResourceInfo) selNode.getUserObject());
         }
      }
      _resourcesModel.setSelection(selection);
   }

   private RsrcPath createPath(String type, String subCategory, String name) {
      return new RsrcPath(type, subCategory, name);
   }

   private class RsrcPath {
      protected String _type;
      protected String _subCategory;
      protected String _name;

      private RsrcPath(String type, String subCategory, String name) {
         _type = type;
         _subCategory = subCategory;
         _name = name;
      }

      @Override
      public int hashCode() {
         // Sums the component hashes, which stays consistent with equals: equal paths give equal
         // sums, and collisions such as swapped components are still told apart by equals.
         return (_type == null ? 0 : _type.hashCode()) + (_subCategory == null ? 0 : _subCategory.hashCode())
               + (_name == null ? 0 : _name.hashCode());
      }

      @Override
      public boolean equals(Object obj) {
         if (!(obj instanceof RsrcPath)) {
            return false;
         }
         RsrcPath other = (RsrcPath) obj;
         if (Objects.equal(_type, other._type) && Objects.equal(_subCategory, other._subCategory)
               && Objects.equal(_name, other._name)) {
            return true;
         } else {
            return false;
         }
      }
   }

   private class ResultsChartPanel extends JPanel implements PropertyChangeListener {
	   private static final long serialVersionUID = 1L;
	   private static final int MODELS_DATASET_INDEX = 0;
      private static final int RESOURCE_USAGE_DATASET_INDEX = 1;// the second dataset
      private JCheckBox _mergePlotsCheckBox;

      private ResultsChartPanel() {
         super(new MigLayout());
         // Registers on the model at construction, so this panel must be created after
         // _resourcesModel; every selection change rebuilds all charts.
         _resourcesModel.addPropertyChangeListener(ResourcesModel.SELECTION_PROPERTY, this);
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
         plotResourceUsage();
      }

      /**
       * Show each selected resource in its own plot.
       */
      private void plotResourceUsage() {
         // Drops the previous charts; each selected resource gets a freshly built chart on every
         // change.
         removeAll();
         for (ResourceInfo resourceInfo : _resourcesModel._selection) {
            JPanel subPanel = new JPanel(new BorderLayout());
            add(subPanel, "growx, wrap");
            XYSeriesCollection dataset = new XYSeriesCollection();
            XYStepRenderer renderer = new XYStepRenderer();
            // Counts only the series actually added, so the paint index matches the dataset index
            // when a source is skipped. Example: with sources A, B and C and no histogram for B, C
            // becomes series 1 and gets C's color.
            int seriesIndex = 0;
            for (ComparisonSource source : _selectedSources) {
               List<Pair<Double, Double>> usage = resourceInfo.getSeries(source,
                     _synchDates ? null : _globalEarlyStart);// null if no histogram exists for this source
               if (usage == null) {
                  continue;
               }
               XYSeries series = new XYSeries(source.getName());
               for (Pair<Double, Double> pair : usage) {
                  series.add(pair.first, pair.second);
               }
               dataset.addSeries(series);
               renderer.setSeriesPaint(seriesIndex, _colorInfo.get(source));
               seriesIndex++;
            }
            JFreeChart chart = ChartFactory.createXYLineChart(resourceInfo.getName(),// chart title
                  "date offset", // x axis label
                  "quantity", // y axis label
                  dataset, // data
                  PlotOrientation.VERTICAL, true, // include legend
                  true, // tooltips
                  false // urls
                  );
            XYPlot plot = (XYPlot) chart.getPlot();
            // The step renderer replaces the chart's default renderer so each quantity holds flat
            // until the next column date, and it carries the per-source colors set above.
            plot.setRenderer(renderer);
            ChartPanel chartPanel = new ChartPanel(chart);
            subPanel.add(chartPanel);
         }
         // Invalidates and revalidates both this panel and the enclosing panel so that the scroll
         // pane lays out the new number of charts, then repaints the whole view.
         invalidate();
         ResourceUsageStatisticsComparisonUi.this.invalidate();
         validate();
         ResourceUsageStatisticsComparisonUi.this.validate();
         ResourceUsageStatisticsComparisonUi.this.repaint();
      }
   }

   /**
    * Tree node for a type, sub-category or resource. The inherited _data maps each source to its
    * histogram, and _children stays null until the first child is added.
    */
   private class ResourceInfo extends AbstractResourceInfo<Map<ComparisonSource, Histogram>> {
      List<ResourceInfo> _children;

      private ResourceInfo(String name, Map<ComparisonSource, Histogram> data) {
         super(name, data);
      }

      private void addChild(ResourceInfo child) {
         if (_children == null) {
            _children = new ArrayList<ResourceInfo>();
         }
         _children.add(child);
      }

      private void addHistogram(ComparisonSource source, Histogram histogram) {
         _data.put(source, histogram);
         ShaiCalendar start = new ShaiCalendar(histogram.getStart());
         // Needs an entry in _statisticsByModel for the source; compileResourceInfo only reaches
         // here for sources that have one.
         ShaiCalendar sourceEarlyStart = _statisticsByModel.get(source).getEarliestStart();
         // set global early start based on source earliest, not resource histogram's earliest
         if (_globalEarlyStart == null
               || ((sourceEarlyStart != null) && sourceEarlyStart.before(_globalEarlyStart))) {
            // A null global start takes whatever the source reports, and after that it only moves
            // earlier, so it ends as the earliest non-null source start, or null if no source
            // reports one.
            _globalEarlyStart = sourceEarlyStart;
         }
      }

      private Collection<ComparisonSource> getSources() {
         return _data.keySet();
      }

      private Histogram getHistogram(ComparisonSource source) {
         return _data.get(source);
      }

      /**
       * Returns a series of date offsets in fractional days with quantity for each entry, starting with at offset 0 with
       * quantity 0. If basisDate is not null uses that as the basis for computing offsets; otherwise if the source
       * model has an earliest start date that is used as the base otherwise the histogram start date is used as
       * the base.
       * 
       * @return null if no histogram exists for the source
       */
      private List<Pair<Double, Double>> getSeries(ComparisonSource source, ShaiCalendar basisDate) {
         List<Pair<Double, Double>> series = new ArrayList<Pair<Double, Double>>();
         Histogram histogram = getHistogram(source);
         if (histogram == null) {
            return null;
         }
         if (basisDate == null) {
            // With no basis passed, the basis is the source model's earliest start, falling back
            // to the histogram's own start.
            basisDate = _statisticsByModel.get(source).getEarliestStart();
            if (basisDate == null) {
               basisDate = new ShaiCalendar(histogram.getStart());
            }
         }
         Iterator<HistogramColumn> iterator = histogram.iterator();
         // The leading (0, 0) point anchors every series at offset 0 with zero quantity before its
         // first column.
         series.add(new Pair<Double, Double>(0d, 0d));
         while (iterator.hasNext()) {
            HistogramColumn column = iterator.next();
            ShaiCalendar date = new ShaiCalendar(column.getDate());
            Double quantity = column.getEntry().getQuantity();
            Double basisDifference = basisDate.getDayDifference(date);
            series.add(new Pair<Double, Double>(basisDifference, quantity));
         }
         return series;
      }
   }

   /**
    * Organized as categories/sub-categories/resource names tree with histograms for each resource.
    */
   private class ResourcesModel {
      static final String SELECTION_PROPERTY = "SELECTION";
      private DefaultMutableTreeNode _treeRoot;
      private List<ResourceInfo> _selection = Lists.newArrayList();
      private PropertyChangeSupport _propertyChangeSupport;
      private DefaultMutableTreeNode _laborNode;

      private ResourcesModel(List<ResourceInfo> roots) {
         _propertyChangeSupport = new PropertyChangeSupport(this);
         // With no roots, the tree root is left null and only the change support is set up.
         if ((roots == null) || roots.isEmpty()) {
            return;
         }
         _treeRoot = new DefaultMutableTreeNode();
         addResourceChildrenNodes(roots, _treeRoot);
      }

      void setSelection(List<ResourceInfo> selection) {
         List<ResourceInfo> oldSelection = _selection;
         _selection = selection;
         // PropertyChangeSupport skips the event when the old and new lists are equal element by
         // element, so checking the same set of resources again does not replot.
         _propertyChangeSupport.firePropertyChange(SELECTION_PROPERTY, oldSelection, _selection);
      }

      void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
         _propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
      }

      private void addResourceChildrenNodes(List<ResourceInfo> toAdd, DefaultMutableTreeNode parentNode) {
         if (toAdd == null) {
            return;
         }
         for (ResourceInfo childResource : toAdd) {
            // collapse nodes with only one unspecified child into the parent
            if ((toAdd.size() == 1) && "unspecified".equals(childResource.getName())) {
               addResourceChildrenNodes(childResource._children, parentNode);
               return;
            }
            // Reuses an existing child whose ResourceInfo equals this one, so repeated entries
            // merge their subtrees under one node.
            DefaultMutableTreeNode child = findChildNode(parentNode, childResource);
            if (child == null) {
               child = createNode(childResource);
               parentNode.add(child);
            }
            addResourceChildrenNodes(childResource._children, child);
         }
      }

      private DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode node, ResourceInfo lookupInfo) {
         for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            // Every child added by this model carries a ResourceInfo, so the cast holds.
            ResourceInfo resourceInfo = (ResourceInfo) child.getUserObject();
            if (resourceInfo.equals(lookupInfo)) {
               return child;
            }
         }
         return null;
      }

      private DefaultMutableTreeNode createNode(ResourceInfo rsrcInfo) {
         return new DefaultMutableTreeNode(rsrcInfo);
      }
   }
}
