/*
 * Runs named reports on demand and returns their tables as string grids, row lists or maps of
 * grids keyed by tab. The constructor fills a registry keyed by report name from
 * getSupportedReports. Each run method looks up a report by name through runReportForName, which
 * runs it with a new ReportThreadControlHelper and returns the updated report. A
 * ReportResultHelper then takes the result out of that report's latest table or tables. String
 * grids are wrapped in AccessibleArrayArray and returned with the report inside a ReportResult. An
 * unknown name or a failed run yields either null or a ReportResult whose two parts are both null,
 * depending on the method.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.reports.ProjectOverviewReport;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.ui.view.reports.ReportThreadControlHelper;
import com.drarator.aurora.ui.view.reports.StartFinishActivityReport;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.api.csharp.AccessibleArrayArray;
import com.drarator.boeing.ui.view.reports.CompositeSchedulingSummaryReport;
import com.drarator.boeing.ui.view.reports.ConstraintActualsSatisfactionReport;
import com.drarator.boeing.ui.view.reports.DetailedUsageReport;
import com.drarator.boeing.ui.view.reports.PeakUsageReport;
import com.drarator.boeing.ui.view.reports.SchedulingProgressReport;
import com.drarator.boeing.ui.view.reports.UtilizationPercentageReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ApiReportingModule extends AbstractApiModule{

    /**
     * Keyed by each report's getReportName(), so the literal names used by the run methods must
     * match exactly, or runReportForName returns null. Two reports with the same name overwrite
     * each other, and the later one in getSupportedReports wins. Every run reuses the same
     * registered instance.
     */
    Map<String,Report> _reportRegistry = new HashMap<String,Report>();

    public ApiReportingModule(AuroraInterfaceImpl client) {
        super(client);
        // Called from the constructor, so the registry is full before any run method can be used.
        // A subclass override of getSupportedReports runs here, before that subclass's own field
        // initialisers.
        initSupportedReports();
    }

    protected void initSupportedReports(){
        List<Report> reports = getSupportedReports();
        for(Report report : reports){
            // Done once per report, at construction, before the report can ever be passed to
            // ReportThreadControlHelper.runReport.
            report.setConfiguredCallback(new ReportThreadControlHelper.ReportCompletionNotifier());
            _reportRegistry.put(report.getReportName(),report);
        }
    }

    /** Lists the reports that are supported through the API. */
    @SuppressWarnings("unchecked")
    protected List<Report> getSupportedReports(){
        // Built outside the array so that its date format can be set first.
        DetailedUsageReport detailedRsrcReport = new DetailedUsageReport(GuiFacade.getGuiDataModel());
        detailedRsrcReport.setDateFormat(ShaiCalendar.STANDARD_FORMAT);
        Report[] reports = new Report[]{
                new ConstraintActualsSatisfactionReport(false),
                new PeakUsageReport(GuiFacade.getGuiDataModel()),
                new UtilizationPercentageReport(GuiFacade.getGuiDataModel()),
                detailedRsrcReport,
                new CompositeSchedulingSummaryReport(false),
                new SchedulingProgressReport(GuiFacade.getGuiDataModel(),false),
                new ProjectOverviewReport(GuiFacade.getGuiDataModel()),
                new StartFinishActivityReport(false)

        };
        // A fixed-size list backed by the array, which initSupportedReports only iterates.
        return Arrays.asList(reports);
    }

    public ReportResult<AccessibleArrayArray<String>> runConstraintActualsSatisfactionReport(){
        // Looked up by this literal name. If no report has that name,
        // convertReportResultsForCSharp turns the null into a ReportResult with a null report and
        // a null result.
        ReportResult<String[][]> rawResult = runReportForNameAndRetrieveStringVals("Constraint/Actuals Analysis Report");
        return convertReportResultsForCSharp(rawResult);
    }

    public ReportResult<AccessibleArrayArray<String>> runPeakUsageReport(){
        ReportResult<String[][]> rawResult = runReportForNameAndRetrieveStringVals("Peak Usage");
        return convertReportResultsForCSharp(rawResult);
    }

    public ReportResult<AccessibleArrayArray<String>> runUtilizationPercentageReport(){
        ReportResult<String[][]> rawResult = runReportForNameAndRetrieveStringVals(UtilizationPercentageReport.UTILIZATION_PERC_REPORT_NAME);
        return convertReportResultsForCSharp(rawResult);
    }

    public ReportResult<Map<String, AccessibleArrayArray<String>>> runDetailedResourceUsageReport(){
        // The default MultiTabReportResultHelper accepts only a DetailedUsageReport and reads its
        // getReportTables. Each tab is converted by a StringReportResultHelper without the key
        // row.
        ReportResult<Map<String, String[][]>> rawResult = runReportAndReturnResult(DetailedUsageReport.RSRC_USAGE_REPORT_NAME,
                new MultiTabReportResultHelper<String[][]>(new StringReportResultHelper()));
        // Returns an empty ReportResult rather than null when the name is unknown or the run
        // produced no report.
        if(rawResult == null) return new ReportResult<Map<String, AccessibleArrayArray<String>>>(null,null);
        // When the helper rejected the report type or found no tables, the report is still
        // returned, with a null map.
        Map<String, AccessibleArrayArray<String>> map = rawResult._result != null ? convertStringArrayArrayMap(rawResult._result) : null;
        ReportResult<Map<String, AccessibleArrayArray<String>>> convResult = new ReportResult<Map<String, AccessibleArrayArray<String>>>(rawResult._report, map);
        return convResult;
    }

    public ReportResult<AccessibleArrayArray<String>> runSchedulingSummaryReport(){
        ReportResult<Map<String,AccessibleArrayArray<String>>> schedSummary = runSchedulingSummaryCompositeReport();
        if(schedSummary == null) return null;
        ReportResult<AccessibleArrayArray<String>> convResult = new ReportResult<AccessibleArrayArray<String>>(schedSummary._report,
                schedSummary._result != null ? schedSummary._result.get("Summary") : null);
        return convResult;
    }

    public ReportResult<AccessibleArrayArray<String>> runSchedulingSummaryCritChainReport(){
        ReportResult<Map<String,AccessibleArrayArray<String>>> schedSummary = runSchedulingSummaryCompositeReport();
        if(schedSummary == null) return null;
        ReportResult<AccessibleArrayArray<String>> convResult = new ReportResult<AccessibleArrayArray<String>>(schedSummary._report,
                schedSummary._result != null ? schedSummary._result.get("Critical Chain") : null);
        return convResult;
    }

    public ReportResult<Map<String,AccessibleArrayArray<String>>> runSchedulingSummaryCompositeReport(){
        // The anonymous subclass makes the multi-tab helper accept a
        // CompositeSchedulingSummaryReport instead of the default DetailedUsageReport, and builds
        // the tab map from that report's sub-reports.
        ReportResult<Map<String, String[][]>> rawResult = runReportAndReturnResult(
                "Scheduling Summary Report", new MultiTabReportResultHelper<String[][]>(
                new StringReportResultHelper()){

                    @Override
                    protected boolean isCorrectType(Report<?,?> updatedReport){
                        return updatedReport instanceof CompositeSchedulingSummaryReport;
                    }

                    @Override
                    protected Map<String,JTable> getTables(Report<?,?> updatedReport){
                        // Each sub-report contributes its most recent table under the same key, so
                        // the tab names read by the two methods above are the keys that
                        // getLatestReport returns.
                        Map<String,TabularReport<?,?>> latestReports = ((CompositeSchedulingSummaryReport)updatedReport).getLatestReport();
                        // With no latest reports, getResult in MultiTabReportResultHelper gets a
                        // null map and returns a null result.
                        if(latestReports == null) return null;
                        Map<String,JTable> latestTables = new HashMap<String,JTable>(5);
                        for(Map.Entry<String,TabularReport<?,?>> entry : latestReports.entrySet())
                            latestTables.put(entry.getKey(),entry.getValue().getRecentTable());
                        return latestTables;
                    }

        });

        if(rawResult == null) return new ReportResult<Map<String, AccessibleArrayArray<String>>>(null,null);
        Map<String, AccessibleArrayArray<String>> map = rawResult._result != null ? convertStringArrayArrayMap(rawResult._result) : null;
        ReportResult<Map<String, AccessibleArrayArray<String>>> convResult = new ReportResult<Map<String, AccessibleArrayArray<String>>>(rawResult._report, map);
        return convResult;
    }

    public ReportResult<AccessibleArrayArray<String>> runSchedulingProgressReport(){
        return runSchedulingProgressReport(null);
    }

    /**
     * timeNow is null when called from the no-argument overload. It is final so the anonymous
     * helper can capture it.
     */
    public ReportResult<AccessibleArrayArray<String>> runSchedulingProgressReport(final ShaiCalendar timeNow){
        ReportResult<String[][]> rawResult = runReportAndReturnResult(
                "Schedule Progress Report", new StringReportResultHelper(){

                    // Overrides getResult as a whole, so the usual lookup of the most recent table
                    // is skipped. The cast assumes this name is registered to a
                    // SchedulingProgressReport.
                    public String[][] getResult(Report<?,?> updatedReport){
                        return ((SchedulingProgressReport)updatedReport).getReportContents(timeNow);
                    }
        });
        return convertReportResultsForCSharp(rawResult);
    }

    public ReportResult<AccessibleArrayArray<String>> runProjectOverviewReport(){
        ReportResult<String[][]> rawResult = runReportAndReturnResult("Project Model Overview",
                new StringReportResultHelper(){
                    // Reads the report contents directly instead of a table. The cast assumes this
                    // name is registered to a ProjectOverviewReport.
                    public String[][] getResult(Report<?,?> report){
                        return ((ProjectOverviewReport)report).getReportContents();
                    }
                });

        return convertReportResultsForCSharp(rawResult);
    }

    public ReportResult<List<StartFinishActivityReport.NetworkHealthRow>> runStartFinishActivityReport(){
        // Unlike the grid methods, this returns null itself when the name is unknown or the run
        // fails. The row list is null when the table's inner model is not an
        // AutoFilterableTableModel.
        ReportResult<List<StartFinishActivityReport.NetworkHealthRow>> reportResult = runReportForNameAndRetrieveRowVals("Start/Finish Activities");
        return reportResult;
    }



    /** Converts a standard result to the format needed for C#. */
    protected ReportResult<AccessibleArrayArray<String>> convertReportResultsForCSharp(
            ReportResult<String[][]> rawResult) {
        // A null raw result means no report was found or run, and it becomes a ReportResult with
        // both parts null.
        if(rawResult == null) return new ReportResult<AccessibleArrayArray<String>>(null,null);
        // A report whose table result is null is still wrapped, so AccessibleArrayArray is
        // constructed with null.
        ReportResult<AccessibleArrayArray<String>> convResult = new ReportResult<AccessibleArrayArray<String>>(rawResult._report,
                new AccessibleArrayArray<String>(rawResult._result));
        return convResult;
    }

    /**
     * Copies every key unchanged into a new HashMap and wraps each grid. The results map must not
     * be null, because iterating over it would throw.
     */
    public static Map<String,AccessibleArrayArray<String>> convertStringArrayArrayMap(Map<String,String[][]> results){
        Map<String,AccessibleArrayArray<String>> convResults = new HashMap<String,AccessibleArrayArray<String>>();
        for(Map.Entry<String,String[][]> entry : results.entrySet())
            convResults.put(entry.getKey(),new AccessibleArrayArray<String>(entry.getValue()));
        return convResults;
    }

    public ReportResult<String[][]> runReportForNameAndRetrieveStringVals(String reportName){
        // Defaults to leaving out the key row in the string grid.
        return runReportForNameAndRetrieveStringVals(reportName,false);
    }

    public ReportResult<String[][]> runReportForNameAndRetrieveStringVals(String reportName,boolean includeKey){
        // includeKey is passed through to TabularReport.convertTableToStringArrays.
        return runReportAndReturnResult(reportName,new StringReportResultHelper(includeKey));
    }

    @SuppressWarnings("unchecked")
    public <T> ReportResult<List<T>> runReportForNameAndRetrieveRowVals(String reportName){
        // The element type T is not checked here. It depends on what the report's
        // AutoFilterableTableModel holds.
        return runReportAndReturnResult(reportName,new RowReportResultHelper<T>());
    }

    /**
     * This is the generic core used by every run method. It returns null only when
     * runReportForName returns null. Otherwise the helper's result, which may be null, is paired
     * with the updated report.
     */
    public <T> ReportResult<T> runReportAndReturnResult(String reportName, ReportResultHelper<T> resultHelper){
        Report<?,?> report = runReportForName(reportName);
        if(report == null) return null;
        return new ReportResult<T>(report, resultHelper.getResult(report));
    }

    public Report<?,?> runReportForName(String reportName){
        final Report report = _reportRegistry.get(reportName);
        if(report == null) return null;
        // A new helper is created for each call, so runs share no helper state.
        ReportThreadControlHelper threadHelper = new ReportThreadControlHelper();
        // threadHelper will implicitly get the report completion notifier we configured
        Report<?,?> updatedReport = threadHelper.runReport(report);
        if(updatedReport == null) return null;
        return updatedReport;
    }

    /**
     * By default getResult takes the report's most recent table and passes it to
     * getResultForTable. A null table gives a null result. Subclasses override getResult when the
     * data does not come from a single table.
     */
    public static abstract class ReportResultHelper<T>{
        public T getResult(Report<?,?> updatedReport){
            JTable table = getTable(updatedReport);
            if(table == null) return null;
            return getResultForTable(table);
        }

        public JTable getTable(Report<?,?> updatedReport){
            // The cast assumes every report handled this way is a TabularReport.
            return ((TabularReport)updatedReport).getRecentTable();
        }

        public abstract T getResultForTable(JTable table);
    }

    public static class RowReportResultHelper<T> extends ReportResultHelper<List<T>>{
        public List<T> getResultForTable(JTable table){
            // Unwraps the table to its inner model before the type check below.
            TableModel model = TabularReport.getInnerTableModel(table);
            return getResultsFromTableModel(model);
        }

        protected List<T> getResultsFromTableModel(TableModel model){
            if(model instanceof AutoFilterableTableModel){
                // Rows are returned only when the model is an AutoFilterableTableModel. The cast
                // to T is unchecked.
                return ((AutoFilterableTableModel<T>)model).getAllRows();
            }else {
                System.out.println(new StringBuilder().append("WARNING: RowReportResultHelper not yet supported for ").append(model).toString());
                return null;
            }
        }
    }

    public static class StringReportResultHelper extends ReportResultHelper<String[][]>{
        boolean _includeKey;

        public StringReportResultHelper(){
            _includeKey = false;
        }

        public StringReportResultHelper(boolean includeKey){
            _includeKey = includeKey;
        }

        public String[][] getResultForTable(JTable table){
            // When _includeKey is false, as with the no-argument constructor, the key row is left
            // out.
            String[][] strVals = TabularReport.convertTableToStringArrays(table,_includeKey);
            return strVals;
        }
    }

    public static class MultiTabReportResultHelper<T> extends ReportResultHelper<Map<String,T>>{
        protected ReportResultHelper<T> _perTableResultHelper;

        public MultiTabReportResultHelper(ReportResultHelper<T> perTableResultHelper){
            _perTableResultHelper = perTableResultHelper;
        }

        /**
         * Never reached through this class's own getResult, which works on the tab map instead.
         */
        public Map<String,T> getResultForTable(JTable table){
            return null;
        }

        public Map<String,T> getResult(Report<?,?> updatedReport){
            // Rejects report types this helper cannot read tables from, printing a warning and
            // returning null.
            if(! isCorrectType(updatedReport)){
                System.out.println(new StringBuilder().append("WARNING: cannot use MultiTabReportResultHelper to process results for ").append(updatedReport).toString());
                return null;
            }
            Map<String,JTable> tables = getTables(updatedReport);
            if(tables == null) return null;
            Map<String,T> processedResults = new HashMap<String,T>(tables.size());
            // Every tab goes through the per-table helper's getResultForTable directly, which
            // bypasses that helper's getResult and its null-table check.
            for(String tab : tables.keySet()){
                T tabResults = _perTableResultHelper.getResultForTable(tables.get(tab));
                processedResults.put(tab,tabResults);
            }
            return processedResults;
        }

        /** Indicates whether this type is appropriate for the type of report. */
        protected boolean isCorrectType(Report<?,?> updatedReport){
            // The default accepts only a DetailedUsageReport. The composite scheduling report
            // overrides this method and getTables.
            return updatedReport instanceof DetailedUsageReport;
        }

        protected Map<String,JTable> getTables(Report<?,?> updatedReport){
            return ((DetailedUsageReport)updatedReport).getReportTables();
        }
    }

}
