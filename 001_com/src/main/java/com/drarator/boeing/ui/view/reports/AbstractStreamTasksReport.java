package com.drarator.boeing.ui.view.reports;

import com.google.common.base.Joiner;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SelectableTreeData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.reports.AutoFilterableTabularReport;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Provides the base behavior for finding streamwise jobs
 */
public abstract class AbstractStreamTasksReport extends AutoFilterableTabularReport<AbstractStreamTasksReport.StreamRelationRow, JComponent, Object>
{
    private final SchedulingGuiDataModel _dataModel;
    private JDialog _dialog;

    /**
     * Extends default table model for stream work relation report
     */
    protected class StreamRelationTableModel extends AutoFilterableTableModel<StreamRelationRow>
    {
        private static final long serialVersionUID = 1L;
        List<String> _columnNames;

        private StreamRelationTableModel(List<StreamRelationRow> allRows, List<String> columnNames)
        {
            super(allRows);
            _columnNames = columnNames;
        }

        @Override
        public Identifier getAssociatedId(int row, int col)
        {
            String colName = getColumnName(col);

            // The Basis IP cell maps to the basis job, and every other column maps to the related
            // job, so navigation from a row opens the job that cell names.
            if (COL_BASIS_IP.equals(colName))
            {
                return getRow(row)._basisJobId;
            }
            else
            {
                return getRow(row)._relatedJobId;
            }
        }

        @Override
        public int getColumnCount()
        {
            return _columnNames.size();
        }


        @Override
        public String getColumnName(int column)
        {
            return _columnNames.get(column);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            String colName = getColumnName(columnIndex);

            // Labor is reported as Double and Depth as Integer so the table sorts and filters
            // those columns by number rather than as text.
            if (COL_LABOR.equals(colName))
            {
                return Double.class;
            }
            if (COL_DEPTH.equals(colName))
            {
                return Integer.class;
            }
            return String.class;
        }


        @Override
        protected Object getValue(StreamRelationRow row, int columnIndex)
        {
            switch (getColumnName(columnIndex))
            {
                case COL_BASIS_IP:
                    return row._basisJobIp;

                case COL_RELATED_IP:
                    return row._relatedJobIp;

                case COL_NAME:
                    return row._relatedJobName;

                case COL_LABOR:
                    return row._relatedJobLaborHeadcount;

                case COL_DEPTH:
                    return row._relatedJobDepth;

                case COL_STATUS:
                    return row._relatedJob.getPropertyValue("job status");

                // A column name not matched here gives an empty cell; each column name must match
                // one of the COL_ constants exactly.
                default:
                    return null;
            }
        }

    }

    private final Set<Identifier> _allActivities = new HashSet<>();


    protected boolean _showInCombinedView = true;
    protected boolean _showDepth = false;

    protected transient Map<Identifier, Map<Identifier, Integer>> _depthMap;


    protected static final String COL_BASIS_IP = "Basis IP";
    protected static final String COL_RELATED_IP = "Related IP";
    protected static final String COL_NAME = "Name";
    protected static final String COL_LABOR = "Labor Headcount";
    protected static final String COL_DEPTH = "Depth";
    protected static final String COL_STATUS = "Status";


    /**
     * Constructor
     *
     * @param dataModel gui data model
     */
    public AbstractStreamTasksReport(SchedulingGuiDataModel dataModel, boolean subscribe)
    {
        super(subscribe);
        _dataModel = dataModel;
    }

    /**
     * Gets the remembered bounds for the report dialog
     *
     * @return remembered dialog bounds
     */
    protected abstract Rectangle getReportMemory();

    /**
     * Gets the pure mode - i.e. should we trim the findings based on additional scheduling constraints?
     *
     * @param idList list of activities to be checked
     * @return true, if we should run in pure mode, false otherwise
     */
    protected boolean runInPureMode(List<Identifier> idList)
    {
        // basically the user SHOULD be aware, if any of these jobs has a CC or any SS or FF w/eq that may alter the
        // results of the analysis. in that case ask if the user wants to just trim results based on tech. constraints
        // or also remove suggestions based on additional other scheduling constraints
        boolean hasParallelWorkConstraints = false;
        for (Identifier id : idList)
        {
            if (hasConstraintForcingParallelWork(_dataModel.getElement(id)))
            {
                hasParallelWorkConstraints = true;
                break;
            }
        }

        // The user is asked only when at least one selected job has a constraint that forces
        // parallel work; otherwise pure mode is used without a prompt.
        if (!hasParallelWorkConstraints)
        {
            return true;
        }
        else
        {
            return queryUserRePureMode();
        }

    }

    /**
     * Checks if an activity has a CC or any SS or FF with equal qualifier constraint attached
     *
     * @param act target activity
     * @return true, if activity is constrained to work in parallel, false otherwise
     */
    protected boolean hasConstraintForcingParallelWork(GuiModelElementWrapper act)
    {
        if (act == null)
        {
            return false;
        }

        @SuppressWarnings("unchecked")
        List<Identifier> constraintIds = (List<Identifier>) act.getPropertyValue("constraints");

        // The "constraints" property is cast to a list without a null check, so an activity
        // without that property fails here.
        for (Identifier constraintId : constraintIds)
        {
            ConstraintWrapper constraint = _dataModel.getConstraint(constraintId);

            // every constraint SHOULD have a relation or else it's effectively invalid
            if (!constraint.hasProperty("relation"))
            {
                continue;
            }

            String type = (String) constraint.getPropertyValue("relation");
            // CC always forces parallel work; SS and FF do so only when the qualifier is "EQ".
            // Every other relation, or any other qualifier, is ignored.
            if ("CC".equals(type))
            {
                return true;
            }
            // if type is SS or FF, also check the qualifier
            else if ("SS".equals(type) || "FF".equals(type))
            {
                // SS and FF need a qualifier as well
                String qual = (String) constraint.getPropertyValue("qualifier");
                if ("EQ".equals(qual))
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * queries the user for pure mode
     *
     * @return true, if we want to consider ONLY technological constraints, false otherwise
     */
    protected abstract boolean queryUserRePureMode();

    @Override
    public void generateReport(AuroraMessage message)
    {
        List<Identifier> idList = (List<Identifier>) message.getField("activities");
        // With no activities in the message the user picks them instead; cancelling or picking
        // nothing ends the report.
        if (idList == null || idList.isEmpty())
        {
            idList = showSelectionDialog();
            if (idList == null)
            {
                return;
            }
        }

        Integer depthIn = (Integer) message.getField("depth");
        boolean pureMode = runInPureMode(idList);
        // A new depth map is made on every run, so depths from an earlier run never mix into this
        // one.
        _depthMap = new HashMap<>();
        // analyze desired activities
        Map<Identifier, Collection<Identifier>> streamTasksByActivity = new LinkedHashMap<>();

        for (Identifier id : idList)
        {
            Collection<Identifier> relatives = null;
            // In depth mode the keys of the depth map become the relatives, and the map is kept so
            // depth values can be looked up later when rows are built.
            if (_showDepth)
            {
                Map<Identifier, Integer> relativesWithDepth = getStreamTasksWithDepth(id, pureMode,
                        (Integer) message.getField("depth"));
                if (relativesWithDepth != null)
                {
                    relatives = relativesWithDepth.keySet();
                    _depthMap.put(id, relativesWithDepth);
                }
            }
            else
            {
                relatives = getStreamTasks(id, pureMode, (Integer) message.getField("depth"));
            }

            if (relatives != null)
            {
                streamTasksByActivity.put(id, relatives);
            }
        }

        // When no activity gives a result, no dialog and no PERT prompt are shown.
        if (streamTasksByActivity.isEmpty())
        {
            return;
        }

        showAnalysisResults(depthIn, streamTasksByActivity, true, true);
    }

    /**
     * Shows results in a dialog and also in PERT if user selects
     *
     * @param depthIn               maximum number of layers searched, or null if unlimited
     * @param streamTasksByActivity list of stream tasks by input id
     * @param showInDialog          true, to show the results in a dialog
     * @param showInPert            true, to offer showing the results in a PERT chart
     */
    protected void showAnalysisResults(Integer depthIn, Map<Identifier, Collection<Identifier>> streamTasksByActivity,
                                       boolean showInDialog, boolean showInPert)
    {
        if (showInDialog)
        {
            showAnalysisResultsInDialog(depthIn, streamTasksByActivity);
        }

        if (showInPert)
        {
            // The PERT prompt is placed over the results dialog when one was shown, and otherwise
            // over the main window.
            Window parent = showInDialog ? _dialog : GuiFacade.getMainWindow();
            int option = JOptionPane.showConfirmDialog(parent,
                    "Do you want to create a PERT chart for these jobs?",
                    "Create PERT Chart?",
                    JOptionPane.YES_NO_OPTION);

            if (option == JOptionPane.YES_OPTION)
            {
                showAnalysisResultsInPert(depthIn, streamTasksByActivity);
            }
        }
    }

    /**
     * Shows the found activities in a Dialog, rather than just returning it
     */
    protected void showAnalysisResultsInDialog(Integer depthIn,
                                               Map<Identifier, Collection<Identifier>> streamTasksByActivity)
    {
        // This set is filled again on each call and is copied by "Flag All" for its dialog: every
        // basis job plus every related job.
        _allActivities.clear();
        String dialogTitle = this.getReportName() + "s"
                + (depthIn == null ? "" : " (up to " + depthIn + " layers)");
        Component dialogComponent = null;

        ReportTablePanel samplePanel = null;
        if (_showInCombinedView)
        {
            samplePanel = new ReportTablePanel(streamTasksByActivity);
        }
        else
        {
            // In split view a single basis job gets one panel with no per-tab button panel and
            // puts its name in the title; more than one basis job gets one tab each.
            if (streamTasksByActivity.size() == 1)
            {
                // single basis job: name it in the dialog title
                Identifier id = streamTasksByActivity.keySet().iterator().next();
                Collection<Identifier> relatives = streamTasksByActivity.values().iterator().next();

                dialogTitle = getDialogTitle(id)
                        + (depthIn == null ? "" : " (up to " + depthIn + " layers)");
                samplePanel = new ReportTablePanel(id, relatives, false);
            }
            else
            {
                JTabbedPane tabbedPane = new JTabbedPane();

                // create a panel for every basis job
                for (Map.Entry<Identifier, Collection<Identifier>> entry : streamTasksByActivity.entrySet())
                {
                    Identifier id = entry.getKey();
                    Collection<Identifier> relatives = entry.getValue();

                    String tabTitle = getNameForBaseActivity(id);
                    ReportTablePanel reportTable = new ReportTablePanel(id, relatives, true);
                    // The first panel sets the dialog width, so every tab uses the width that
                    // suits the first one.
                    if (samplePanel == null)
                    {
                        samplePanel = reportTable;
                    }

                    tabbedPane.addTab(tabTitle, reportTable);
                }

                dialogComponent = tabbedPane;
            }
        }

        _allActivities.addAll(streamTasksByActivity.keySet());
        streamTasksByActivity.entrySet().forEach(entry -> _allActivities.addAll(entry.getValue()));

        // use the sample panel
        _dialog = new PositionMemoryDialog(GuiFacade.getMainWindow(), "", false, samplePanel.getPreferredWidth(), 500, getReportMemory());
        _dialog.setTitle(dialogTitle);

        if (dialogComponent == null)
        {
            dialogComponent = samplePanel;
        }
        _dialog.add(dialogComponent);
        _dialog.add(getCommonButtonPanel(_dialog), BorderLayout.SOUTH);
        _dialog.setVisible(true);
    }


    /**
     * Get a pretty string for a task based on the activity or id
     *
     * @param task task identifier
     * @return pretty name or id string
     */
    protected String getTaskString(Identifier task)
    {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

        GuiModelElementWrapper el1 = dataModel.getActivity(task);
        if (el1 == null)
        {
            return "?";
        }

        String displayName = GuiFacade.getTerminologyManager().getDisplayName(el1);
        if (displayName != null)
        {
            // return the pretty name
            return displayName;
        }
        else
        {
            // use the descriptive name
            return el1.getDescriptiveName();
        }
    }

    protected String getAutoFilterDescription(Map<Identifier, Collection<Identifier>> streamTasksByActivity)
    {
        // get a nice description for these activities
        Set<String> taskSet = new HashSet<>(streamTasksByActivity.size());
        for (Identifier taskId : streamTasksByActivity.keySet())
        {
            taskSet.add(getTaskString(taskId));
        }

        List<String> taskList = new ArrayList<>(taskSet);
        Collections.sort(taskList);
        return getDirectionString() + "stream from " + Joiner.on(", ").join(taskList);
    }

    /**
     * Shows the found activities in a PERT rather than just returning it
     *
     * @param depthIn               maximum number of layers searched, or null if unlimited
     * @param streamTasksByActivity list of stream tasks by input id
     */
    protected void showAnalysisResultsInPert(Integer depthIn,
                                             Map<Identifier, Collection<Identifier>> streamTasksByActivity)
    {
        List<Identifier> allIds = new LinkedList<>();

        // combine basis activities and all their stream tasks into one list
        for (Map.Entry<Identifier, Collection<Identifier>> entry : streamTasksByActivity.entrySet())
        {
            allIds.add(entry.getKey());
            allIds.addAll(entry.getValue());
        }

        // now use the all id list and send to GuiUtil
        Set<Identifier> idSet = new HashSet<>(allIds);
        String filterDescription = getAutoFilterDescription(streamTasksByActivity)
                + (depthIn == null ? "" : " (up to " + depthIn + " layers)");
        GuiUtil.launchPertForActivities(idSet, filterDescription);
    }


    /**
     * Gets a collection of the activities stream-related to the desired one
     *
     * @param id        external ID of activity in desired stream
     * @param pureMode  ignore other constraint based minimum parallel work suggestions
     * @param depth     maximum number of layers to search, or null
     * @return list of matching related activities
     */
    public Collection<Identifier> getStreamTasks(Identifier id, boolean pureMode, Integer depth)
    {
        Map<Identifier,Integer> streamTasksWithDepth = getStreamTasksWithDepth(id, pureMode, depth);
        // This returns the key view of the map that the subclass provides; a null map from the
        // subclass would throw here.
        return streamTasksWithDepth.keySet();
    }

    /**
     * Gets the activities stream-related to the desired one, with the depth at which each was found
     * @param id        external ID of activity checking for stream tasks
     * @param pureMode  ignore other constraint based minimum parallel work suggestions
     * @param depth     maximum number of layers to search, or null
     * @return matching related activities mapped to their depth
     */
    public abstract Map<Identifier,Integer> getStreamTasksWithDepth(Identifier id, boolean pureMode, Integer depth);

    private String getDialogTitle(Identifier id)
    {
        return getReportName() + " for " + getNameForBaseActivity(id);
    }

    /**
     * Gets the most appropriate name for the activity (IP, description)
     *
     * @param id target activity ID
     * @return nice name
     */
    private String getNameForBaseActivity(Identifier id)
    {
        String prop;
        ActivityWrapper baseAct = _dataModel.getActivity(id);
        if (baseAct != null)
        {
            if (baseAct instanceof BoeingActivityWrapper)
            {
                prop = ((BoeingActivityWrapper) baseAct).getIpNumber();
            } else
            {
                prop = baseAct.getDescriptiveName();
            }
            return prop;
        }
        // An id with no activity gives an empty name rather than null, so tab and title text still
        // build.
        return "";
    }

    /**
     * Shows a selection dialog to the users when they initiate the stream work analysis directly
     *
     * @return list of IDs for all selected activities - null if we are not analyzing any job
     */
    private List<Identifier> showSelectionDialog()
    {
        List<Identifier> idList;

        SelectableTreeData treeData = new SelectableTreeData(_dataModel.getFlowTreeData());

        List<GuiModelElementWrapper> selected =
                GuiUtil.createTreeSelectionWindow("Select Job(s) to Analyze", treeData, false);

        if (selected == null || selected.isEmpty())
        {
            return null;
        }

        idList = new ArrayList<>();
        for (GuiModelElementWrapper selectedElement : selected)
        {
            // Unique names are used as the ids that get analyzed.
            idList.add(selectedElement.getUniqueName());
        }

        return idList;
    }

    private void flagActivities(Collection<Identifier> activitiesToFlag)
    {
        Collection<Identifier> activitiesToUpdate = getActivitiesToUpdate(activitiesToFlag);
        if (activitiesToUpdate == null)
        {
            return;    // user cancelled
        }
        for (Identifier activityID : activitiesToUpdate)
        {
            List<AttributeValue> array = new ArrayList<AttributeValue>(0);
            // Inside the loop over all activities this decides true or false per job, which is how
            // "unflag every other job" is carried out.
            Boolean shouldFlag = activitiesToFlag.contains(activityID);
            array.add(new AttributeValue(getFlagProp(), shouldFlag));

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(EditSchedulable.ID_PROP, activityID);
            params.put(EditActivity.SLOTS_CHANGED_PROP, array);
            // Each edit goes out as its own GuiEditActivity message, one per activity, so the cost
            // of a "Yes" answer grows with the size of the whole model.
            params.put("mark edits", Boolean.FALSE);
            params.put("inherit", Boolean.FALSE);
            params.put(EditActivity.EDIT_CONTEXT_PROP, "report");
            AuroraMessage message = new AuroraMessage("GuiEditActivity", params);
            GuiFacade.getDispatcher().sendMessage(message);
        }
    }

    private Collection<Identifier> getActivitiesToUpdate(Collection<Identifier> activitiesToFlag)
    {
        Object message = getConfirmDialogMessage(activitiesToFlag);
        int result = JOptionPane.showConfirmDialog(_dialog, message);
        // showConfirmDialog with default options offers Yes/No/Cancel; -1 is CLOSED_OPTION, when
        // the window is closed without choosing, and it is treated like Cancel.
        if (result == -1 || result == JOptionPane.CANCEL_OPTION)
        {
            return null;
        }
        // OK_OPTION has the same value as YES_OPTION, so "Yes" means every activity in the model
        // is updated: the listed ones are set true and all others are set false.
        if (result == JOptionPane.OK_OPTION)
        {
            return _dataModel.getAllActivityIds();
        }
        // Only "No" reaches here; then just the listed activities are updated, each set to true,
        // and other jobs keep their flag.
        return activitiesToFlag;
    }

    private String getFlagProp()
    {
        // The display name is turned into the real property name first; if the translator has no
        // match, "job system flag 1" is translated and used instead.
        String propName = GuiFacade.getTerminologyManager().getTranslator().getReal(getDisplayFlagProp());
        if (propName == null)
        {
            propName = GuiFacade.getTerminologyManager().getTranslator().getReal("job system flag 1");
        }
        return propName;
    }


    /**
     * Does this analysis support a flagging function?
     *
     * @return true, by default. override otherwise
     */
    protected boolean supportsFlagging()
    {
        return true;
    }

    /**
     * Gets the description of the stream work for use in button texts
     *
     * @return e.g. "Up" or "Down"
     */
    protected abstract String getDirectionString();

    /**
     * Gets the property to flag the activities with
     *
     * @return display property name
     */
    protected abstract String getDisplayFlagProp();

    /**
     * Responds to user selecting a row from a table
     *
     * @param table  target Table
     * @param selRow selected row
     */
    @Override
    protected void respondToUserSelection(JTable table, int selRow)
    {
        super.respondToUserSelection(table, selRow);
    }

    /**
     * Displays a popup menu on right-click
     * @param table     target table
     * @param me        mouse event
     * @param selIndex  selected row's index
     */
    @Override
    protected void showPopupMenu(JTable table, MouseEvent me, int selIndex)
    {
        // The popup reads from the model of the clicked table, so with tabs it uses the tab that
        // was clicked.
        Identifier id = getTableModel(table.getModel()).getAssociatedId(selIndex);
        if (id != null)
        {
            GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
            NavigableElementHelper navHelper = new NavigableElementHelper(element);
            JPopupMenu popupMenu = navHelper.getPopupMenu();
            popupMenu.show((Component) me.getSource(), me.getX(), me.getY());
        }
    }

    private JPanel getCommonButtonPanel(final JDialog dialog)
    {
        JPanel buttonPanel = new JPanel();
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dialog.setVisible(false);
            }
        });
        buttonPanel.add(closeButton);

        if (supportsFlagging())
        {
            String buttonText = String.format("Flag All %sstream Jobs", getDirectionString());
            JButton flagButton = new JButton(buttonText);
            String tooltip = String.format("Marks the '%s' property of %sstream jobs to true",
                    getDisplayFlagProp(),getDirectionString().toLowerCase());

            flagButton.setToolTipText(tooltip);
            final Set<Identifier> dialogActivities = new HashSet<>(_allActivities);
            flagButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    flagActivities(dialogActivities);
                }
            });
            buttonPanel.add(flagButton);
        }
        return buttonPanel;
    }


    private Object getConfirmDialogMessage(Collection<Identifier> activities)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<HTML>");
        sb.append("You are about to flag the following jobs:<BR><BR>");
        sb.append(getJobIpNumbers(activities));
        sb.append("<BR><BR>");
        sb.append("Do you want to unflag every other job?");
        sb.append("</HTML>");
        return new JLabel(sb.toString());
    }

    private String getJobIpNumbers(Collection<Identifier> activities)
    {
        // The size is taken before the list is cut down, so the "+N more" line counts every job.
        // For example, 25 jobs show 20 IP numbers and then "+5 more".
        int numActivities = activities.size();
        final int maxIpNumbersToShow = 20;
        if (numActivities > maxIpNumbersToShow)
        {
            List<Identifier> list = new ArrayList<Identifier>(activities);
            activities = list.subList(0, maxIpNumbersToShow);
        }

        List<String> ipNumbers = new ArrayList<String>();
        final String tab = "&nbsp;&nbsp;&nbsp;&nbsp;";
        for (Identifier jobId : activities)
        {
            // The cast holds only while every activity in the model is a BoeingActivityWrapper;
            // after a "Yes" this runs only on the listed jobs, not on the whole model.
            BoeingActivityWrapper activity = (BoeingActivityWrapper) _dataModel.getActivity(jobId);
            ipNumbers.add(tab + activity.getIpNumber());
        }
        String listStr = Joiner.on("<BR>").join(ipNumbers);
        if (numActivities > maxIpNumbersToShow)
        {
            int unlistedCount = numActivities - maxIpNumbersToShow;
            return String.format("%s<BR>%s+%s more", listStr, tab, unlistedCount);
        }
        else
        {
            return listStr;
        }
    }

    /**
     * Return standard column names
     */
    protected List<String> getColumnList()
    {
        // The core list is copied so that adding Depth or Basis IP never changes the shared
        // constant.
        List<String> columnNames = new ArrayList<>(CORE_COLUMN_NAMES);
        // The Depth column is added only when depth mode is on and a depth map exists, which keeps
        // it in step with addRows.
        if (_showDepth && _depthMap != null)
        {
            columnNames.add(COL_DEPTH);
        }
        return columnNames;
    }


    /**
     * Panel for showing the report rows
     */
    private class ReportTablePanel extends JPanel
    {
        private JTable _table;

        private static final long serialVersionUID = 3898225902645592205L;

        /**
         * Constructor for single-basis-task mode
         *
         * @param basisId         basis (driving) task
         * @param relatives       relative tasks (per headers) to the basis task
         * @param includeButtonPanel true, to add button panel
         */
        private ReportTablePanel(Identifier basisId, Collection<Identifier> relatives, boolean includeButtonPanel)
        {
            super(new BorderLayout());
            List<StreamRelationRow> rows = new ArrayList<>();
            addRows(rows, basisId, relatives);
            List<String> columnNames = getColumnList();
            createAndAddTable(columnNames, rows);
            if (includeButtonPanel)
            {
                add(getButtonPanel(basisId, relatives), BorderLayout.SOUTH);
            }
        }

        /**
         * Constructor for multi-basis-task mode
         *
         * @param streamTasksByActivity list of stream tasks by input id
         */
        private ReportTablePanel(Map<Identifier, Collection<Identifier>> streamTasksByActivity)
        {
            super(new BorderLayout());
            List<StreamRelationRow> rows = new ArrayList<>();
            for (Identifier basisId : streamTasksByActivity.keySet())
            {
                Collection<Identifier> relatives = streamTasksByActivity.get(basisId);
                addRows(rows, basisId, relatives);
            }

            List<String> columnNames = getColumnList();
            // Only the combined view adds a Basis IP column, placed first, because there the rows
            // come from several basis jobs.
            columnNames.add(0, COL_BASIS_IP);
            createAndAddTable(columnNames, rows);

        }


        protected int getPreferredWidth()
        {
            int targetWidth = GuiUtil.setPreferredColumnWidths(_table);
            // Twenty pixels are added to the column widths, and the result is capped at the widest
            // size allowed for a sub-window.
            targetWidth += 20;

            Point subWindowMax = GuiUtil.getSubWindowMax();
            if (subWindowMax.x < targetWidth)
                return subWindowMax.x;
            else
                return targetWidth;
        }


        protected void createAndAddTable(List<String> columnNames, List<StreamRelationRow> rows)
        {
            StreamRelationTableModel tableModel = new StreamRelationTableModel(rows, columnNames);
            _table = getTable(tableModel);
            add(getTablePane(_table));
        }

        protected void addRows(List<StreamRelationRow> rows, Identifier basisId, Collection<Identifier> relatives)
        {
            BoeingActivityWrapper basisAct = (BoeingActivityWrapper) _dataModel.getActivity(basisId);
            // The depth for a row is left null when depth mode is off or the basis job has no
            // depth entry.
            Map<Identifier, Integer> depthMap = _showDepth && _depthMap != null ? _depthMap.get(basisId) : null;

            for (Identifier relativeId : relatives)
            {
                // Both the basis and the related activities are cast to BoeingActivityWrapper;
                // StreamRelationRow reads IP numbers from them.
                BoeingActivityWrapper relatedAct = (BoeingActivityWrapper) _dataModel.getActivity(relativeId);
                StreamRelationRow row = new StreamRelationRow(basisAct, relatedAct, depthMap == null ? null : depthMap.get(relativeId));
                rows.add(row);
            }
        }

        private JPanel getButtonPanel(Identifier id, Collection<Identifier> relatives)
        {
            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            String buttonText = String.format("Flag %sstream Jobs", getDirectionString());
            JButton flagBtn = new JButton(buttonText);
            flagBtn.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The insertion-ordered set holds the relatives first and then the basis job,
                    // so the confirm list shows them in that order, and a basis job that is also a
                    // relative appears once.
                    Set<Identifier> activities = new LinkedHashSet<>();
                    activities.addAll(relatives);
                    activities.add(id);
                    flagActivities(activities);
                }
            });

            btnPanel.add(flagBtn);
            return btnPanel;
        }
    }

    /**
     * Table column names for main report
     */
    private static final List<String> CORE_COLUMN_NAMES = Arrays.asList(COL_RELATED_IP, COL_NAME, COL_LABOR);

    /**
     * Encapsulates a basis-related task pair for the generic view
     */
    public class StreamRelationRow
    {
        protected BoeingActivityWrapper _basisJob;
        protected BoeingActivityWrapper _relatedJob;

        protected Identifier _basisJobId;
        protected Identifier _relatedJobId;

        protected String _basisJobIp;
        protected String _relatedJobIp;
        protected String _relatedJobName;
        protected Double _relatedJobLaborHeadcount;
        protected Integer _relatedJobDepth;

        public StreamRelationRow(BoeingActivityWrapper basisAct, BoeingActivityWrapper relatedAct, Integer depth)
        {
            _basisJob = basisAct;
            _relatedJob = relatedAct;

            _basisJobId = basisAct.getId();
            _relatedJobId = relatedAct.getId();

            _basisJobIp = basisAct.getIpNumber();
            _relatedJobIp = relatedAct.getIpNumber();

            _relatedJobName = relatedAct.getDescriptiveName();
            // Labor headcount is worked out once from the data model when the row is made, so
            // later edits do not show until the report is run again.
            _relatedJobLaborHeadcount = relatedAct.getLaborHeadcount(_dataModel);
            _relatedJobDepth = depth;
        }
    }


}
