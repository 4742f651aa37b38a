/*
 * Builds a Swing table of per-resource load and peak statistics across every run of the most
 * recent Monte Carlo analysis. performUpdateReportAction passes each run's histogram map through
 * the inner MonteCarloUtilizationHelper, which turns it into one utilization packet per assignment
 * group name. extractRawData pools each name's load and peak values across runs, combineData
 * reduces each pool to a Statistics object, and displayReportInfo shows one sorted row per name.
 * The helper's calendar routine cache exists only while the per-run loop executes, and _reportPage
 * must be assigned before an update uses it.
 */
package com.drarator.aurora.ui.logic.multirun;

import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloAnalysisResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.probability.DistributionAnalysisHelper;
import com.drarator.boeing.ui.view.reports.PageBuilderHelper;
import com.drarator.boeing.ui.view.reports.ResourceUsageHelper;
import com.drarator.boeing.ui.view.reports.ResourceUsageReport;
import com.drarator.boeing.ui.view.reports.UtilizationPercentageReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultRowSorter;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class MonteCarloResourceUsageReport extends ResourceUsageReport {
   private static final int REPORT_COUNT_CUTOFF = 100;

   public static String UTILIZATION_PERC_REPORT_NAME = "Monte Carlo Load";
   public static String REOPEN_MSG = "Reopen" + UTILIZATION_PERC_REPORT_NAME;

   private static final String RESOURCE_NAME_COLUMN = "resource";
   private static final String LOAD_COLUMN = "load";
   private static final String PEAK_COLUMN= "peak";


   /**
    * Does the per-run conversion from histograms to utilization packets; it is built with the same
    * data model, and page helper when given, as this report.
    */
   protected MonteCarloUtilizationHelper _helper;

   public MonteCarloResourceUsageReport(SchedulingGuiDataModel dataModel, boolean subscribe) {
      super(dataModel, subscribe);
      _helper = new MonteCarloUtilizationHelper(dataModel);
   }

   public MonteCarloResourceUsageReport(SchedulingGuiDataModel dataModel, boolean subscribe,
                                        PageBuilderHelper pageHelper) {
      super(dataModel, subscribe, pageHelper);
      // The helper gets the same page helper as the base report, and the helper's constructor
      // passes false for its own subscribe flag.
      _helper = new MonteCarloUtilizationHelper(dataModel, pageHelper);
   }

   /**
    * Builds the report panel from the page builder's assignment page.
    */
   public JPanel buildReportPanelForEmbedding() {
      // _reportPage is the page that performUpdateReportAction hands to getReportData for every
      // run, so it is taken from the page builder before processing starts.
      _reportPage = _helper.getHelper().getPageBuilder().getAssignmentPage();
      return (JPanel) performBackgroundProcessing(null);
   }

   @Override protected void subscribe() {
      // Any REOPEN_MSG published on the dispatcher regenerates this report; returning true reports
      // the message as handled.
      GuiFacade.getDispatcher().subscribeToMessage(REOPEN_MSG, new Subscriber() {
         public boolean receiveMsg(AuroraMessage msg) {
            generateReport(msg);
            return true;
         }
      });
   }

   @Override public String getReportName() {
      return UTILIZATION_PERC_REPORT_NAME;
   }

   protected boolean performUpdateReportAction(boolean aboutToShowDialog) {
      // A fresh cache is installed before the loop so that every run shares one calendar routine
      // cache, and it is dropped again once all runs are processed.
      _helper.setCalendarRoutineCache(new HashMap<Identifier, List<CapacityRoutineWrapper>>());
      MonteCarloAnalysisResults mcResults = MonteCarloUiMgr.getRecentResults();
      List<Map<Identifier, Histogram>> histList = mcResults.getHistogramList();
      List<Map<String, UtilizationPercentageReport.UtilizationPacket>> reportInfo = new ArrayList<Map<String, UtilizationPercentageReport.UtilizationPacket>>(histList.size());
      for (Map<Identifier, Histogram> currRun : histList) {
         // A null result means the helper chose not to continue for this run, so nothing is added;
         // an empty map, returned when the page is null, adds a run with no resources.
         Map<String, UtilizationPercentageReport.UtilizationPacket> processedRun = _helper.getReportData(_reportPage, currRun);
         if (processedRun != null) {
            reportInfo.add(processedRun);
         }
      }
      _helper.getHelper().clearCache();
      _helper.setCalendarRoutineCache(null);

      Map<String, CompoundUtilizationPacket> combinedInfo = combineData(reportInfo);

      if (reportInfo != null) {
         displayReportInfo(combinedInfo);
         return true;
      }
      return false;
   }

   protected Map<String, CompoundUtilizationPacket> combineData(List<Map<String, UtilizationPercentageReport.UtilizationPacket>> reportInfo) {
      // Maps each resource name to two parallel lists, first holding its load values and second
      // its peak values, one entry per run in which the name appeared.
      Map<String, Pair<ValList, ValList>> rawData = extractRawData(reportInfo);

      Map<String, CompoundUtilizationPacket> combinedData = new HashMap<String, CompoundUtilizationPacket>();
      for (String key : rawData.keySet()) {
         Pair<ValList, ValList> rawVal = rawData.get(key);
         CompoundUtilizationPacket compoundPacket = new CompoundUtilizationPacket(key);

         // A name missing from some runs gets statistics over fewer values; for example, present
         // in two of five runs, its min, max and others come from two numbers.
         compoundPacket._loadStatistics = new Statistics(rawVal.first.getDoubleArray());
         compoundPacket._peakStatistics = new Statistics(rawVal.second.getDoubleArray());

         combinedData.put(key, compoundPacket);
      }

      return combinedData;
   }

   /**
    * Walks runs in list order, creating the pair of lists the first time a name is seen and
    * appending to it afterwards, so values keep run order.
    */
   protected Map<String, Pair<ValList,ValList>> extractRawData(List<Map<String, UtilizationPercentageReport.UtilizationPacket>> reportInfo) {
      Map<String, Pair<ValList, ValList>> extractedData = new HashMap<String, Pair<ValList, ValList>>();
      for (Map<String, UtilizationPercentageReport.UtilizationPacket> currRun : reportInfo) {
         for (String key : currRun.keySet()) {
            UtilizationPercentageReport.UtilizationPacket packet = currRun.get(key);

            Pair<ValList, ValList> rawPacket = extractedData.get(key);
            if (rawPacket == null) {
               rawPacket = new Pair<ValList, ValList>(new ValList(), new ValList());
               extractedData.put(key, rawPacket);
            }

            rawPacket.first.add(packet.getUtilizationPercentage());
            rawPacket.second.add(packet.getUtilizationPeak());
         }
      }
      return extractedData;
   }

   protected class ValList extends ArrayList<Double> {
      /**
       * Unboxes the collected Double values into a primitive array of the same length and order,
       * the form the Statistics constructor expects.
       */
      public double[] getDoubleArray() {
         double[] array = new double[this.size()];
         for (int ii = 0; ii < size(); ii++) {
            array[ii] = get(ii);
         }
         return array;
      }
   }

   /**
    * Returns false whatever the group count, for any list including an empty one.
    */
   protected boolean tooManyGroups(List<AssignmentGroup> groups) {
      return false;
   }

   protected void displayReportInfo(Map<String, CompoundUtilizationPacket> reportInfo) {
      // Column order here fixes the model indexes used below: 0 is the name, 1 to 5 are load min,
      // max, ave, median and std dev, and 6 to 10 are the same for peak.
      Object[] columnKey = new Object[] {RESOURCE_NAME_COLUMN,
            LOAD_COLUMN + " min",
            LOAD_COLUMN + " max",
            LOAD_COLUMN + " ave",
            LOAD_COLUMN + " median",
            LOAD_COLUMN + " std dev",
            PEAK_COLUMN + " min",
            PEAK_COLUMN + " max",
            PEAK_COLUMN + " ave",
            PEAK_COLUMN + " median",
            PEAK_COLUMN + " std dev"
      };
      Class[] columnClasses = new Class[] {String.class, Double.class,
                                           Double.class, Double.class, Double.class, Double.class,
                                           Double.class, Double.class, Double.class, Double.class,
                                           Double.class};
      JTable table = getTable(getTableConfig(reportInfo), columnKey, columnClasses);

      UtilizationPercentageReport.PercentageCellRenderer percentageRenderer =
                                       new UtilizationPercentageReport.PercentageCellRenderer();
      // Starts at 1 so the name column keeps its default renderer while all ten statistic columns
      // use the percentage renderer.
      for (int column = 1; column < table.getColumnCount(); column++) {
         table.getColumnModel().getColumn(column).setCellRenderer(percentageRenderer);
      }

      java.awt.Container pane = getTablePane(table);
      setReportContent(pane);

      TableColumnModel columnModel = table.getColumnModel();
      for (int column = 0; column < table.getColumnCount(); column++) {
         // Each column is as wide as its widest rendered cell plus one pixel, but never narrower
         // than 70; header text is not measured.
         int width = 70;  // minimum width
         for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            java.awt.Component comp = table.prepareRenderer(renderer, row, column);
            width = Math.max(comp.getPreferredSize().width + 1, width);
         }
         columnModel.getColumn(column).setPreferredWidth(width);
      }

      table.setAutoCreateRowSorter(true);
      // The cast holds because auto-created sorters are TableRowSorter instances, which extend
      // DefaultRowSorter.
      DefaultRowSorter sorter = ((DefaultRowSorter)table.getRowSorter());
      List list = new ArrayList();
      // Rows sort by load max descending, and rows with equal load max fall back to load min
      // descending; the indexes refer to the columnKey order.
      list.add(new RowSorter.SortKey(2, SortOrder.DESCENDING)); // load max
      list.add(new RowSorter.SortKey(1, SortOrder.DESCENDING)); // load min
      sorter.setSortKeys(list);
      sorter.sort();
   }

   protected Object[][] getTableConfig(Map<String, CompoundUtilizationPacket> reportInfo) {
      // Rows follow HashMap iteration order here, which is unspecified; the row sorter set up in
      // displayReportInfo imposes the visible order.
      Object[][] tableInfo = new Object[reportInfo.size()][];
      int rowCntr = 0;
      for (String key : reportInfo.keySet()) {
         Object[] info = new Object[11];
         info[0] = key;
         CompoundUtilizationPacket packet = reportInfo.get(key);
         populateStatisticsColumns(info, packet._loadStatistics,1);
         populateStatisticsColumns(info, packet._peakStatistics,6);
         tableInfo[rowCntr++] = info;
      }
      return tableInfo;
   }

   protected void populateStatisticsColumns(Object[] info, Statistics source, int indexOffset) {
      // Writes five consecutive cells starting at indexOffset, so offset 1 fills indexes 1 to 5
      // and offset 6 fills 6 to 10 of the eleven-cell row.
      info[indexOffset + 0] = source._min;
      info[indexOffset + 1] = source._max;
      info[indexOffset + 2] = source._ave;
      info[indexOffset + 3] = source._median;
      info[indexOffset + 4] = source._stdDev;
   }


   protected class MonteCarloUtilizationHelper extends UtilizationPercentageReport {
      public MonteCarloUtilizationHelper(SchedulingGuiDataModel dataModel) {
         super(dataModel);
      }

      public MonteCarloUtilizationHelper(SchedulingGuiDataModel dataModel,
                                          PageBuilderHelper pageHelper) {
         super(dataModel, false, pageHelper);
      }

      protected boolean tooManyGroups(List<AssignmentGroup> groups) {
         return false;
      }

      public ResourceUsageHelper getHelper() {
         // _helper here resolves to the ResourceUsageHelper inherited from
         // UtilizationPercentageReport, which shadows the outer report's field of the same name.
         return _helper;
      }

      public void setCalendarRoutineCache(Map<Identifier, List<CapacityRoutineWrapper>> cache) {
         _helper.setCalendarRoutineCache(cache);
      }

      protected Map<String, UtilizationPacket> getReportData(AssignmentPage page,
                                                             Map<Identifier, Histogram> data) {
         // Results are keyed by group name, so two groups with the same name in one run leave only
         // the later group's packet.
         _helper.checkBoundsDisagreement();
         Map<String, UtilizationPacket> reportInfo = new HashMap<String, UtilizationPacket>();
         if (page == null) {
            return reportInfo;
         }
         List<AssignmentGroup> groups = page.getGroups();
         if (!continueReportGeneration(groups)) {
            return null;
         }

         for (AssignmentGroup group : groups) {
            // Groups without a histogram in this run are skipped rather than reported as zero
            // load.
            List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage = processResourceUsage(group, data);
            if (rsrcUsage == null) {
               continue;
            }
            reportInfo.put(group.getName(), new UtilizationPacket(rsrcUsage));
         }
         return reportInfo;
      }

      protected List<ResourceUsageHelper.ResourceUsageInfo> processResourceUsage(AssignmentGroup group,
                                                             Map<Identifier, Histogram> data) {
         // Only the histogram of the group's first element, looked up by unique name, drives the
         // group's usage; a group with an empty element list would make get(0) throw.
         Histogram basisHistogram = data.get(group.getElements().get(0).getUniqueName());
         if (basisHistogram == null) {
            return null;
         }
         // Quantities are measured over the helper's report start and end against the group's
         // default capacity, then addCapacityData adds the group's capacity data to the same list.
         List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage = _helper.processQuantities(_helper.getReportStart(),_helper.getReportEnd(),
                                                                       basisHistogram,
                                                                       _helper.getDefaultCapacity(group));
         _helper.addCapacityData(rsrcUsage, group);
         return rsrcUsage;
      }
   }

//-----------------------------------------------------------------------------------------------

   protected class CompoundUtilizationPacket {       // Load and peak statistics for a single row of the table.
      String _name;

      Statistics _loadStatistics;
      Statistics _peakStatistics;

      public CompoundUtilizationPacket(String name) {
         _name = name;
      }
   }

   protected class Statistics {
      double _min;
      double _max;
      double _ave;
      double _median;
      double _stdDev;

      protected Statistics(double[] values) {
         // Min and max come from one helper call, returned as a pair with min first and max
         // second.
         Pair<Double,Double> minMax = DistributionAnalysisHelper.getMinMax(values);
         _min = minMax.first;
         _max = minMax.second;
         _ave = DistributionAnalysisHelper.getMean(values);
         _median = DistributionAnalysisHelper.getMedian(values);
         // The standard deviation reuses the already computed mean, so _ave must be set before
         // this line.
         _stdDev = DistributionAnalysisHelper.getStdDev(values, _ave);

      }
   }
}
