/*
 * Reports the tasks that lie between two jobs that the user picks one after the other.
 * getStreamTasks works in two steps: the first call stores the job and returns null, and the next
 * call with another known id computes the tasks between the two jobs, stores the pair and clears
 * the stored job. getTasks asks for one job's ancestors and the other's descendants through
 * request and reply messages, then keeps their intersection. The stored pair supplies the
 * auto-filter description, and the depth-based query is not supported. The memorized bounds are
 * static, so all instances share them.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class PointToPointReport extends AbstractStreamTasksReport {
    public static final String REPORT_NAME = "Point-to-point Jobs Report";

    /**
     * Stores the Rectangle that describes the memorized bounds for this dialog,
     * if any. static, so shared among all instances.
     */
    private static final Rectangle _reportMemory = new Rectangle();
    /**
     * This holds the first job of a point-to-point analysis that is still waiting for its second
     * job. A value of null or UNKNOWN_ID means no first job has been picked yet.
     */
    public Identifier _pointToPointAnalysisJob1;
    /**
     * The pair of jobs of the last completed point-to-point analysis
     */
    protected Pair<Identifier, Identifier> _currPointToPoint = null;

    /**
     * Constructor
     * 
     * @param dataModel
     *            Data model to be used as backbone for the report's logic
     */
    public PointToPointReport(SchedulingGuiDataModel dataModel) {
        this(dataModel, true);
    }

    public PointToPointReport(SchedulingGuiDataModel dataModel, boolean subscribe) {
        // The subscribe flag is passed to the superclass. The combined view and depth display are
        // both turned off for this report.
        super(dataModel, subscribe);
        _pointToPointAnalysisJob1 = null;
        _showInCombinedView = false;
        _showDepth = false;
    }

    @Override
    protected Rectangle getReportMemory() {
        return _reportMemory;
    }

    @Override
    public String getReportName() {
        return REPORT_NAME;
    }

    @Override
    protected boolean supportsFlagging() {
        return false;
    }

    @Override
    protected String getDisplayFlagProp() {
        return null;
    }

    @Override
    protected String getDirectionString() {
        return "all ";
    }

    @Override
    protected boolean queryUserRePureMode() {
        return true;
    }

    @Override
    public Collection<Identifier> getStreamTasks(final Identifier id, final boolean pureMode, final Integer depth) {
        // The pureMode and depth arguments are ignored. A call made while no job is stored, or
        // with UNKNOWN_ID, only records id. Passing UNKNOWN_ID therefore clears any first job that
        // was waiting.
        if (_pointToPointAnalysisJob1 != null && !_pointToPointAnalysisJob1.equals(Identifier.UNKNOWN_ID) && !id.equals(Identifier.UNKNOWN_ID)) {
            // both points loaded
            Collection<Identifier> possibleIntersection = getTasks(_pointToPointAnalysisJob1, id);
            if (possibleIntersection == null || possibleIntersection.isEmpty()) {
                possibleIntersection = getTasks(id, _pointToPointAnalysisJob1);
            }
            _currPointToPoint = new Pair<>(_pointToPointAnalysisJob1, id);
            // The stored job is cleared so that the next call starts a new pair.
            _pointToPointAnalysisJob1 = null;
            return possibleIntersection;
        } else {
            _pointToPointAnalysisJob1 = id;
            return null; // waiting for other job
        }
    }

    @Override
    public Map<Identifier, Integer> getStreamTasksWithDepth(final Identifier id, final boolean pureMode, final Integer depth) {
        // The failure is reported to the central handler and no exception is thrown, so callers
        // receive null.
        CentralExceptionHandler.forClient().handleException(new Exception("getStreamTasksWithDepth is not supported for PointToPointReport"));
        return null;
    }

    /**
     * Returns the ancestors of upstreamTask plus upstreamTask itself, intersected with the
     * descendants of downstreamTask plus downstreamTask itself. It returns null when either reply
     * is missing. Example: if Z's ancestors are {X, Y} and X's descendants are {Y, Z}, getTasks(Z,
     * X) gives {X, Y, Z}. The sets taken from the replies are changed in place.
     */
    private Collection<Identifier> getTasks(final Identifier upstreamTask, final Identifier downstreamTask) {
        AuroraMessage request = new AuroraMessage("RequestAncestors");
        request.setField("activity", upstreamTask);
        MessageQueryHelper queryHelper = new MessageQueryHelper(MessagingFacade.uiDispatcher(), "ReplyAncestors");
        AuroraMessage reply = queryHelper.sendMessage(request);
        if (reply != null) {
            Set<Identifier> upstreamSet = (Set<Identifier>)reply.getField("ancestors");
            upstreamSet.add(upstreamTask);

            AuroraMessage message = new AuroraMessage("RequestDescendents");
            message.setField("activity", downstreamTask);
            queryHelper = new MessageQueryHelper(MessagingFacade.uiDispatcher(), "ReplyDescendents");
            AuroraMessage downstreamReply = queryHelper.sendMessage(message);
            if (downstreamReply != null) {
                Set<Identifier> downstreamSet = (Set<Identifier>)downstreamReply.getField("descendents");
                downstreamSet.add(downstreamTask);
                upstreamSet.retainAll(downstreamSet);
                return upstreamSet;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected String getAutoFilterDescription(final Map<Identifier, Collection<Identifier>> streamTasksByActivity) {
        Pair<String, String> pointToPointBasis = getJobInfo();
        return String.format("<html>Point-to-Point: %s &#8594; %s</html>", pointToPointBasis.first, pointToPointBasis.second);
    }

    protected Pair<String, String> getJobInfo() {
        if (_currPointToPoint == null) {
            return null;
        }
        String task1 = getTaskString(_currPointToPoint.first);
        String task2 = getTaskString(_currPointToPoint.second);

        return new Pair<>(task1, task2);
    }


}
