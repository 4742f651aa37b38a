/*
 * Shows a modal dialog that compares key statistics across the sources of a
 * KeyStatisticsComparison. When a SHOW_RESULTS message arrives, showComparison builds one
 * ComparisonSourceInfo per source and a transposed table whose rows are properties and whose
 * columns are sources. Beside the table sits a spider chart of the numeric properties, and below
 * it a resource-usage panel. Edits to a source's color or visibility are written into that
 * source's property map and rebuild both the chart and the resource panel; toggling a property in
 * the last column rebuilds only the chart. showComparison must run first, because it creates the
 * split panes and the source list that every refresh reads.
 */
package com.drarator.boeing.ui.comparison.summary;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.FlowTimeParser;
import com.drarator.aurora.ui.view.helpers.ColorIcon;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.AuroraTableModel.AuroraTableColumn;
import com.drarator.aurora.util.Provider;
import com.drarator.boeing.analysis.comparison.summary.KeyModelStatistics;
import com.drarator.boeing.analysis.comparison.summary.KeyModelStatistics.ResourceStatistics;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.ComparisonSource;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.CurrModelComparisonSource;
import com.drarator.boeing.ui.view.multirun.ButtonColumn;
import com.drarator.boeing.ui.view.multirun.ColorProviderFactory;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;

public class KeyStatisticsComparisonUi
{
  /**
   * Message name the constructor subscribes to; the message's RESULTS_PARAM field must hold the
   * KeyStatisticsComparison to show.
   */
  public static final String SHOW_RESULTS = "ShowKeyStatisticsComparisonResults";
  public static final String RESULTS_PARAM = "results";
  
  /**
   * Set by showComparison and read when the resource panel is rebuilt, to get the full per-source
   * statistics map.
   */
  private KeyStatisticsComparison _comparison;
  
  /**
   * Table rows in declaration order; the numeric flag decides which rows can be plotted and
   * toggled in the last column.
   */
  private static enum ComparisonSourceProperty
  {
    TYPE("type", false),
    FLOW_TIME("flow time (dd hh:mm)", true),
    SCHEDULED_DURATION("scheduled duration (hours)", true),
    LABOR_DURATION("labor duration (hours)", true),
    PEAK_LABOR("peak labor", true),
    PEAK_EQUIPMENT("peak equipment", true),
    COLOR("color", false),
    SHOW_IN_CHART("show in chart", false),
    ;
    
    private final String _displayText;
    private final boolean _numeric;
    
    private ComparisonSourceProperty(String displayText, boolean numeric)
    {
      _displayText = displayText;
      _numeric = numeric;
    }

    String getDisplayText()
    {
      return _displayText;
    }
    
    boolean isNumeric()
    {
      return _numeric;
    }
  }
  
  /**
   * One column per source, reading and writing that source's shared property map, so table edits
   * change what the chart and the resource panel draw.
   */
  private class ComparisonSourceColumn extends AuroraTableModel.AuroraTableColumn<ComparisonSourceProperty>
  {
    private ComparisonSourceInfo _comparisonSourceInfo;
    private List<ComparisonSourceProperty> _editableProperties;
    
    private ComparisonSourceColumn(ComparisonSourceInfo comparisonSourceInfo)
    {
      _comparisonSourceInfo = comparisonSourceInfo;
      // Only color and visibility can be edited; the other rows are statistics computed once from
      // the comparison.
      _editableProperties = Lists.newArrayList(ComparisonSourceProperty.COLOR, ComparisonSourceProperty.SHOW_IN_CHART);
    }

    @Override
    public String getColumnName()
    {
      return _comparisonSourceInfo._name;
    }

    @Override
    public Object getValue(ComparisonSourceProperty property)
    {
      Object obj = _comparisonSourceInfo._properties.get(property);
      
      // Flow time is held as an Integer and shown through the FlowTimeParser; other numbers get at
      // most two decimals, so 3.0 shows as "3" and 2.5 as "2.5". Strings, Colors and Booleans pass
      // through unchanged, which lets MyTable pick a renderer by value type.
      if (ComparisonSourceProperty.FLOW_TIME.equals(property))
      {
        obj = _flowTimeParser.format((Integer)obj, null);
      }
      else if (obj instanceof Number)
      {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(((Number)obj).doubleValue());
      }
      return obj;
    }

    @Override
    public boolean isEditable(ComparisonSourceProperty property)
    {
      return _editableProperties.contains(property);
    }

    @Override
    public void setValue(ComparisonSourceProperty property, Object value)
    {
      // A SHOW_IN_CHART change alters which sources count as active, so the whole UI is rebuilt;
      // invokeLater queues the rebuild behind the event that is delivering this edit.
      _comparisonSourceInfo._properties.put(property, value);
      
      SwingUtilities.invokeLater(new Runnable()
      {

        @Override
        public void run()
        {
          refreshUI();
        }
        
      });
    }
  }

  /**
   * First column labels each row with the property name in bold through Swing's HTML label
   * rendering.
   */
  private class HeaderRowColumn extends AuroraTableModel.ReadOnlyTableColumn<ComparisonSourceProperty>
  {
    @Override
    public String getColumnName()
    {
      return "";
    }

    @Override
    public Object getValue(ComparisonSourceProperty property)
    {
      return String.format("<html><b>%s</b></html>", property.getDisplayText());
    }

  }

  private class ShowPropertyColumn extends AuroraTableModel.AuroraTableColumn<ComparisonSourceProperty>
  {
    @Override
    public String getColumnName()
    {
      return "show in chart";
    }

    /**
     * Non-numeric rows return null, so they get the default renderer and no checkbox.
     */
    @Override
    public Object getValue(ComparisonSourceProperty property)
    {
      return property.isNumeric() ?
          Boolean.valueOf(_activeProperties.contains(property)) : null;
    }

    @Override
    public boolean isEditable(ComparisonSourceProperty property)
    {
      return property.isNumeric();
    }

    @Override
    public void setValue(ComparisonSourceProperty property, Object value)
    {
      // Re-enabling appends the property to the end of _activeProperties, so its axis moves to the
      // last position in the spider chart.
      if (((Boolean)value).booleanValue())
      {
        _activeProperties.add(property);
      }
      else
      {
        _activeProperties.remove(property);
      }

      // Only the chart reads _activeProperties, so the resource panel is left as it is.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          refreshSpiderChart();
        }
      });
    }
  }

  /**
   * A column holds mixed value types (text, Color, Boolean), so the renderer and the editor are
   * picked per cell from the cell's current value.
   */
  private static class MyTable extends JTable
  {
    private static final long serialVersionUID = 1L;
    
    /**
     * The same ButtonColumn instance serves as both renderer and editor for Color cells.
     */
    private ColorChooserEditor _colorEditor = new ColorChooserEditor(this);
    private DefaultCellEditor _booleanEditor;
    
    private MyTable(TableModel tableModel)
    {
      super(tableModel);
      
      JCheckBox checkBox = new JCheckBox();
      checkBox.setHorizontalAlignment(JCheckBox.CENTER);
      _booleanEditor = new DefaultCellEditor(checkBox);
    }
    
    public TableCellRenderer getCellRenderer(int row, int column)
    {
      Object cellValue = getValueAt(row, column);
      if (cellValue instanceof Color)
      {
        return _colorEditor;
      }
      else if (cellValue instanceof Boolean)
      {
        return getDefaultRenderer(Boolean.class);
      }
      else
      {
        return super.getCellRenderer(row, column);
      }
    }
    
    public TableCellEditor getCellEditor(int row,int column)
    {
      Object cellValue = getValueAt(row, column);
      if (cellValue instanceof Color)
      {
        return _colorEditor;
      }
      else if (cellValue instanceof Boolean)
      {
        return _booleanEditor;
      }
      else
      {
        return super.getCellEditor(row, column);
      }
    }
  }
  
  /**
   * Per-source snapshot: the statistics are read once at construction, plus the editable color and
   * visibility flags, all kept in one map keyed by property.
   */
  private class ComparisonSourceInfo
  {
    private String _name;
    private Map<ComparisonSourceProperty, Object> _properties;
    private ComparisonSource _comparisonSource;
    
    private ComparisonSourceInfo(KeyStatisticsComparison comparison, ComparisonSource comparisonSource)
    {
      _name = getName(comparisonSource);
      _comparisonSource = comparisonSource;
      
      _properties = Maps.newHashMap();
      
      _properties.put(ComparisonSourceProperty.TYPE, getType(comparisonSource));

      KeyModelStatistics statistics = comparison.getStatistics(comparisonSource);
      _properties.put(ComparisonSourceProperty.FLOW_TIME, statistics.getFlowTime());
      _properties.put(ComparisonSourceProperty.SCHEDULED_DURATION, statistics.getSummedScheduleDuration().toHours());
      _properties.put(ComparisonSourceProperty.LABOR_DURATION, statistics.getSummedLaborDuration().toHours());
      // Peak usage is null when the statistics have no entry for that resource type; such a cell
      // is not a Number, so the chart skips it.
      _properties.put(ComparisonSourceProperty.PEAK_LABOR, getPeakUsage(statistics, "Labor"));
      _properties.put(ComparisonSourceProperty.PEAK_EQUIPMENT, getPeakUsage(statistics, "Equipment"));
      
      // Colors are handed out in source order from a provider that showComparison recreates, so
      // each dialog starts from the same color sequence.
      _properties.put(ComparisonSourceProperty.COLOR, _colorProvider.getNextColor());
      // Every source starts visible.
      _properties.put(ComparisonSourceProperty.SHOW_IN_CHART, Boolean.TRUE);
    }
    
    private Color getColor()
    {
      return (Color)_properties.get(ComparisonSourceProperty.COLOR);
    }
    
    private boolean isActive()
    {
      return ((Boolean)_properties.get(ComparisonSourceProperty.SHOW_IN_CHART)).booleanValue();
    }

    private String getName(ComparisonSource comparisonSource)
    {
      String name;
      // The current model is labelled "Current" and gets an empty type; other sources fall back to
      // "<unnamed>" when they have no name.
      if (comparisonSource instanceof CurrModelComparisonSource)
      {
        name = "Current";
      }
      else
      {
        name = comparisonSource.getName();
        if (name == null)
        {
          name = "<unnamed>";
        }
      }
      return name;
    }
    
    private String getType(ComparisonSource comparisonSource)
    {
      String type;
      if (comparisonSource instanceof CurrModelComparisonSource)
      {
        type = "";
      }
      else
      {
        type = comparisonSource.getSourceType().toString();
      }
      return type;
    }
    
    
    private Double getPeakUsage(KeyModelStatistics statistics, String rsrcType)
    {
      ResourceStatistics rsrcStats = statistics.getResourceUsageForType(rsrcType);
      return rsrcStats != null ?
          Double.valueOf(rsrcStats.getPeakUsage()) : null;
    }
  }
  
  /**
   * Columns are fixed when this is constructed, once per showComparison, while every source is
   * still visible. A source hidden later keeps its table column, so it can be shown again; it
   * leaves only the chart and the resource panel.
   */
  private class MyTableColumnsProvider implements Provider<List<AuroraTableColumn<ComparisonSourceProperty>>>
  {
    private List<AuroraTableColumn<ComparisonSourceProperty>> _columns = Lists.newArrayList();
    
    private MyTableColumnsProvider()
    {
      _columns.add(new HeaderRowColumn());

      for (ComparisonSourceInfo comparisonSourceInfo : getActiveSources())
      {
        _columns.add(new ComparisonSourceColumn(comparisonSourceInfo));
      } 
      
      _columns.add(new ShowPropertyColumn());
      
    }
    
    @Override
    public List<AuroraTableColumn<ComparisonSourceProperty>> get()
    {
      return _columns;
    }
  }
  
  private static class ColorChooserEditor extends ButtonColumn
  {
    private static final long serialVersionUID = 1L;
    
    /**
     * Icons are cached per color in a static map shared by every table.
     */
    private static Map<Color, Icon> _iconMap = Maps.newHashMap();

    public ColorChooserEditor(JTable table)
    {
      super(table, new ShowColorChooserAction());
    }

    @Override
    protected String getButtonText(Object cellValue)
    {
      return null;
    }

    @Override
    protected String getToolTipText(Object cellValue)
    {
      return "Click the button to select a color";
    }

    @Override
    protected Icon getButtonIcon(Object cellValue)
    {
      Color color = (Color)cellValue;
      Icon icon = _iconMap.get(color);
      if (icon == null)
      {
        icon = new ColorIcon(20, 10, color);
        _iconMap.put(color, icon);
      }
      return icon;
    }
  }
  
  private static class ShowColorChooserAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e)
    {
      JTable table = (JTable)e.getSource();
      AuroraTableModel tableModel = (AuroraTableModel)table.getModel();

      // The action command is parsed as two comma-separated integers, row first and then column.
      String rowColStr = e.getActionCommand();
      String[] split = rowColStr.split(",");
      
      int row = Integer.parseInt(split[0]);
      int col = Integer.parseInt(split[1]);
      
      Color color = (Color)tableModel.getValueAt(row, col);
      
      color = JColorChooser.showDialog(table, "Select Color", color);
      // A null result means the chooser was cancelled, and the cell keeps its color; otherwise the
      // new color is written through the table model.
      if (color != null)
      {
        tableModel.setValueAt(color, row, col);
      }
    }
  }
  
  private List<ComparisonSourceInfo> _comparisonSourceInfoList = Lists.newArrayList();
  /**
   * Ordered list of the properties drawn as chart axes; the constructor fills it with every
   * numeric property.
   */
  private List<ComparisonSourceProperty> _activeProperties;
  private FlowTimeParser _flowTimeParser = new FlowTimeParser();
  
  private ColorProviderFactory.ColorProvider _colorProvider;
  private JSplitPane _splitPane;  // split pane for the entire window
  private JSplitPane _childSplitPane;  // split pane for the upper half of the window
  
  private class SpiderChartView
  {
    /**
     * Scales each property so that its maximum equals the largest maximum over all plotted
     * properties, which makes the axes comparable. With a flow-time maximum of 200 and a
     * peak-labor maximum of 10, peak-labor values are multiplied by 20, so a value of 5 plots at
     * 100. Axis labels carry the unscaled maximum.
     */
    private CategoryDataset createDataset(Map<Integer, String> labelMap)
    {
      
      Map<ComparisonSourceProperty, Double> maxMap = new HashMap<ComparisonSourceProperty, Double>();
      Double maxOfMaxes = null;
      
      for (ComparisonSourceProperty comparisonSourceProperty : _activeProperties)
      {
        Double currPropertyMax = null;
        
        for (ComparisonSourceInfo comparisonSourceInfo : getActiveSources())
        {
          Object obj = comparisonSourceInfo._properties.get(comparisonSourceProperty);
          if (obj instanceof Number)
          {
            Double doubleVal = ((Number)obj).doubleValue();
            if (currPropertyMax == null || doubleVal > currPropertyMax)
            {
              currPropertyMax = doubleVal;
            }
          }
        }

        maxMap.put(comparisonSourceProperty, currPropertyMax);
        
        // A property with no numeric values yields a null maximum, which never replaces a non-null
        // maxOfMaxes.
        if ((maxOfMaxes == null) || (currPropertyMax != null && currPropertyMax > maxOfMaxes))
        {
          maxOfMaxes = currPropertyMax;
        }
      }
      
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      
      int seriesCounter = 0;
      for (ComparisonSourceProperty comparisonSourceProperty : _activeProperties)
      {
        String category = comparisonSourceProperty.getDisplayText();

        Double currPropMax = maxMap.get(comparisonSourceProperty);
        Double scaleFactor = null;
        if (currPropMax != null && maxOfMaxes != null)
        {
          // A zero maximum gets a factor of 1, which avoids dividing by zero; all of that
          // property's values are then 0 or below anyway.
          scaleFactor = currPropMax != 0.0 ? maxOfMaxes / currPropMax : 1.0;
        }

        boolean hasNumericValues = false;
        for (ComparisonSourceInfo comparisonSourceInfo : getActiveSources())
        {
          String series = comparisonSourceInfo._name;
          
          Object obj = comparisonSourceInfo._properties.get(comparisonSourceProperty);
          
          if (obj instanceof Number)
          {
            hasNumericValues = true;
            double numValue = ((Number)obj).doubleValue();
            
            // scaleFactor is non-null here: finding a Number means currPropMax was set, and so
            // maxOfMaxes was set too.
            numValue = numValue * scaleFactor;
            
            dataset.addValue(numValue, series, category);
          }
        }
        
        // Only properties that added values become dataset categories, so the counter stays
        // aligned with the category index that the label generator receives.
        if (hasNumericValues)
        {
          String label = category;
          Double max = maxMap.get(comparisonSourceProperty);
          if (max != null)
          {
            if (ComparisonSourceProperty.FLOW_TIME.equals(comparisonSourceProperty))
            {
              // The label shows the real, unscaled maximum, for example "peak labor - 10".
              label += " - " + _flowTimeParser.format(max.intValue(), null);
            }
            else
            {
              DecimalFormat df = new DecimalFormat("#.##");
              
              label += " - " + df.format(max);
            }
          }
          labelMap.put(seriesCounter++, label);
        }
        
      }
      
      return dataset;
    }

    private JFreeChart createChart(final Map<Integer, String> labelMap, CategoryDataset dataset)
    {
      SpiderWebPlot plot = new SpiderWebPlot(dataset);
      plot.setStartAngle(54);
      plot.setInteriorGap(0.40);
      
      int seriesCounter = 0;
      
      // Series index i gets the color of the i-th visible source.
      for (ComparisonSourceInfo comparisonSourceInfo : getActiveSources())
      {
        plot.setSeriesPaint(seriesCounter++,comparisonSourceInfo.getColor());
      }
      
      plot.setLabelGenerator(new StandardCategoryItemLabelGenerator()
      {
        private static final long serialVersionUID = 1L;

        @Override
        public String generateColumnLabel(CategoryDataset aDataset, int col)
        {
          // Replaces the category key with the label built in createDataset, which includes the
          // maximum.
          String label = labelMap.get(col);
          return label;
        }
      });
      
      plot.setToolTipGenerator(new StandardCategoryToolTipGenerator());
      
      // The chart is created without a legend; the legend added next is built from the plot and
      // placed at the bottom.
      JFreeChart chart = new JFreeChart("Statistics Comparison", TextTitle.DEFAULT_FONT, plot, false);
      
      LegendTitle legend = new LegendTitle(plot);
      legend.setPosition(RectangleEdge.BOTTOM);
      chart.addSubtitle(legend);
      
      ChartUtilities.applyCurrentTheme(chart);
      return chart;
    }
  
    public JPanel createPanel()
    {
      Map<Integer, String> labelMap = new HashMap<Integer, String>();
      // createDataset fills labelMap before the chart's label generator reads it, because the
      // argument is evaluated before createChart runs.
      JFreeChart chart = createChart(labelMap, createDataset(labelMap));
      return new ChartPanel(chart);
    }
  }
  
  public KeyStatisticsComparisonUi()
  {
    // By default every numeric property is plotted, in enum declaration order.
    _activeProperties = Lists.newArrayList();
    for (ComparisonSourceProperty comparisonSourceProperty : ComparisonSourceProperty.values())
    {
      if (comparisonSourceProperty.isNumeric())
      {
        _activeProperties.add(comparisonSourceProperty);
      }
    }
    
    // Every instance registers its own subscriber, so each SHOW_RESULTS message opens a dialog
    // from each instance.
    GuiFacade.getDispatcher().subscribeToMessage(KeyStatisticsComparisonUi.SHOW_RESULTS, new Messenger());
  }
  
  protected class Messenger implements Subscriber
  {
    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
      KeyStatisticsComparisonUi.this.showComparison((KeyStatisticsComparison)msg.getField(KeyStatisticsComparisonUi.RESULTS_PARAM));
      return true;
    }
  }
  
  public void showComparison(KeyStatisticsComparison comparison)
  {
    _comparison = comparison;
    // A fresh provider means source colors restart from the beginning for each comparison.
    _colorProvider = ColorProviderFactory.createProviderForModels();

    // Clears sources left from an earlier comparison shown by this instance.
    _comparisonSourceInfoList.clear();
    
    // Rows cover every property, including type, color and show-in-chart.
    List<ComparisonSourceProperty> comparisonSourceProperties = Lists.newArrayList(ComparisonSourceProperty.values());
    
    for (ComparisonSource comparisonSource : comparison.getOrderedSources())
    {
      _comparisonSourceInfoList.add(new ComparisonSourceInfo(comparison, comparisonSource));
    }
    JTable table = new MyTable(new AuroraTableModel<ComparisonSourceProperty>(comparisonSourceProperties, new MyTableColumnsProvider()));

    table.setRowHeight(20);
    for (int ii=1; ii<table.getColumnCount(); ii++)
    {
      table.getColumnModel().getColumn(0).setPreferredWidth(40);
    }

    _childSplitPane = new JSplitPane();
    _childSplitPane.setLeftComponent(new JScrollPane(table));
    _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    _splitPane.setTopComponent(_childSplitPane);
    
    // refreshUI needs both split panes, so it can only run after they are created above.
    refreshUI();
    
    Window parent = GuiFacade.getMainWindow();
    JDialog dialog = new JDialog(parent,
            "Key Statistics Comparison",
            Dialog.ModalityType.APPLICATION_MODAL);
    
    dialog.getContentPane().add(_splitPane);
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    // Because the dialog is application-modal, this call blocks until the dialog is closed.
    dialog.setVisible(true);
  }
  
  private void refreshUI()
  {
    refreshSpiderChart();
    _splitPane.setBottomComponent(buildResourceUsageStatisticsComparisonUi());
  }
  
  private void refreshSpiderChart()
  {
    // The divider position is kept while the chart panel is swapped, so the layout does not jump
    // on each refresh.
    int dividerLoc = _childSplitPane.getDividerLocation();
    _childSplitPane.setRightComponent(new SpiderChartView().createPanel());
    _childSplitPane.setDividerLocation(dividerLoc);
  }
  
  /**
   * Builds a new list on each call, filtered by the show-in-chart flag and in the source order
   * from getOrderedSources.
   */
  private List<ComparisonSourceInfo> getActiveSources()
  {
    List<ComparisonSourceInfo> activeSources = Lists.newArrayList();
    for (ComparisonSourceInfo comparisonSource : _comparisonSourceInfoList)
    {
      if (comparisonSource.isActive())
      {
        activeSources.add(comparisonSource);
      }
    }
    return activeSources;
  }
  
  /**
   * Passes only the visible sources and their current colors, the full statistics map, and the
   * fixed resource types Labor and Equipment.
   */
  private ResourceUsageStatisticsComparisonUi buildResourceUsageStatisticsComparisonUi()
  {
    List<ComparisonSource> selectedSources = new ArrayList<ComparisonSource>();
    Map<ComparisonSource, KeyModelStatistics> statisticsByModel = _comparison.getComparison();
    Map<ComparisonSource, Color> colorInfo = new HashMap<ComparisonSource, Color>();
    for (ComparisonSourceInfo comparisonSource : getActiveSources())
    {
      selectedSources.add(comparisonSource._comparisonSource);
      colorInfo.put(comparisonSource._comparisonSource, comparisonSource.getColor());
    }
    List<String> selectedResourceTypes = Arrays.asList(new String[]{"Labor", "Equipment"});
    return new ResourceUsageStatisticsComparisonUi(selectedSources, selectedResourceTypes, statisticsByModel, colorInfo);
  }
}
