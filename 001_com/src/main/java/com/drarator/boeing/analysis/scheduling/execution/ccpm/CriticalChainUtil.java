/*
 * Gathers helpers shared by the critical chain code: date and duration queries over activity
 * collections, start and buffer lookup, status setting, grouping by shared start times, and a
 * small logger. Instance state is a set of comparators, an edge cost calculator whose base policy
 * setEdgeCostCalculator can swap, a replaceable buffer length calculator, and a log buffer. log
 * appends lines, showLog turns the buffer into one message that can be kept in displayedLogs and
 * sent to the dispatcher, and showLogs replays kept messages. The dispatcher also carries the
 * delayed AutoArrange request.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.HalfSumOfAggressiveDurations;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.EndComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ListIndexComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.StartComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivityEquivalenceClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CriticalChainUtil {

    public static final String NO_PART1 = "_NO_P1";
    public static final String NO_PART2 = "_NO_P2";
    /**
     * When true, findStartActivities prints each activity with its predecessor count; static, so
     * it applies to every instance.
     */
    protected static boolean DEBUG_MESSAGES = false;
    private final Dispatcher _dispatcher;
    private final StartComparator _startComparator;
    private final EndComparator _endComparator;
    /**
     * Created once and kept; setEdgeCostCalculator changes only its base calculator, so an object
     * already returned by getEdgeCostCalculator sees the change.
     */
    private final EdgeCostCalculator.BiasEdgeCostCalculator _edgeCostCalculator;
    private BufferLengthCalculator _bufferLengthCalculator;
    /**
     * Collects text from log until showLog, clearLog or showLogs replaces it with a fresh buffer.
     */
    protected StringBuffer _logBuffer;
    
    public CriticalChainUtil(Dispatcher dispatcher) {
        _dispatcher = dispatcher;
        _startComparator = new StartComparator();
        _endComparator = new EndComparator();
        _bufferLengthCalculator = new HalfSumOfAggressiveDurations();
        _edgeCostCalculator = new EdgeCostCalculator.BiasEdgeCostCalculator();
        _logBuffer = new StringBuffer();
    }


    public StartComparator getStartComparator(){ return _startComparator; }
    public EndComparator getEndComparator() { return _endComparator; }
    public EdgeCostCalculator getEdgeCostCalculator(){ return _edgeCostCalculator; }
    protected void setEdgeCostCalculator(String pref){
        // Comparing against the literal tolerates a null pref; a null or unrecognised value leaves
        // the current base calculator in place.
        if ("Ignore Stability".equals(pref)){
            _edgeCostCalculator.setBaseCostCalculator(new EdgeCostCalculator.IgnoreStabilityEdgeCostCalculator());
        }
        else if ("Most Stable".equals(pref)){
            _edgeCostCalculator.setBaseCostCalculator(new EdgeCostCalculator.MostStableEdgeCostCalculator());
        }
        else if ("Least Stable".equals(pref)){
            _edgeCostCalculator.setBaseCostCalculator(new EdgeCostCalculator.LeastStableEdgeCostCalculator());
        }
    }
    protected BufferLengthCalculator getBufferLengthCalculator(){ return _bufferLengthCalculator; }
    protected void setBufferLengthCalculator(BufferLengthCalculator newCalc){ _bufferLengthCalculator = newCalc; }

    public <T> T getMinFromColl(Collection<T> coll, Comparator<T> comparator ){
        // Null or empty input gives null instead of the NoSuchElementException Collections.min
        // would throw.
        return (coll == null || coll.isEmpty()) ? null : Collections.min(coll, comparator);
    }


    public void triggerAutoArrange(){
        Map<String, Object> data = new HashMap<String, Object>();
        AuroraMessage autoArrangeMsg = new AuroraMessage("AutoArrange", data);
        // The AutoArrange message carries an empty data map and is wrapped in a
        // DelayForNCyclesMessage with a count of 2 rather than sent directly.
        _dispatcher.acceptMsg(new DelayForNCyclesMessage(autoArrangeMsg, 2));
    }


    /**
     * Converts from milliseconds to minutes
     * @param milli long number of milliseconds
     * @return double number of minutes
     */
    protected double convertMilliToMinutes(long milli){
        // Example: 90000 ms gives 90 s, then 1.5 minutes; floating division keeps the fraction.
        double minutes = (milli / 1000.0) / 60.0;
        return minutes;
    }


    /**
     * Returns a string displaying the time in +DD:HH:MM:SS
     * @param relMillis number of relative milliseconds to time
     * @return String "+DD:HH:MM:SS"
     */
    public static String relMillisToString(long relMillis){
        // Works on the magnitude and puts the sign in front; leftover milliseconds are dropped and
        // days are not padded. Example: -90061000 gives 90061 s, so secs 1, then 1501 min so mins
        // 1, then 25 h so hrs 1 and days 1, producing "-1:01:01:01".
        boolean neg = relMillis < 0;
        if (neg) {
            relMillis = -relMillis;
        }
        int millis = (int)(relMillis % 1000);
        relMillis = (relMillis-millis) / 1000;
        int secs = (int)relMillis % 60;
        relMillis = (relMillis - secs) / 60;
        int mins = (int)relMillis % 60;
        relMillis = (relMillis - mins) / 60;
        int hrs = (int)relMillis % 24;
        int days = (int)(relMillis - hrs) /24;

        return (neg ? "-" : "+") + days + (hrs < 10 ? ":0" : ":") + hrs + (mins < 10 ? ":0" : ":") + mins + (secs < 10 ? ":0" : ":") + secs;
    }


    public ShaiCalendar findEarliestStart(Collection<CriticalChainActivity> activities){
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // Picks the minimum under StartComparator; null or empty input has already returned null.
        CriticalChainActivity earliest = Collections.min(activities, _startComparator);
        return earliest == null ? null : earliest.getStartDate();
    }


    public ShaiCalendar findLatestEnd(Collection<CriticalChainActivity> activities){
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // Takes the minimum under EndComparator, as getLatestPrevEnd and
        // getLastOriginalChainElement do, so all three agree on which activity counts as last.
        CriticalChainActivity latest = Collections.min(activities, _endComparator);
        return latest == null ? null : latest.getEndDate();
    }


    /**
     * Compute the start date of the schedule
     * @param activities
     * @return the earliest start date of the start activities among the given activities
     */
     public ShaiCalendar getScheduleStart(Collection<CriticalChainActivity> activities){
        // With includeEQ false the onlyPossibleCriticals flag is never read, so this is the
        // earliest start among activities lacking constraint and resource predecessors; no such
        // activity gives null.
        return  findEarliestStart(findStartActivities(activities, false, true));
    }
    
    
    /**
     * Compute the earliest start date of the leaving activities
     * @param leavingActs
     * @return earliest start date of leaving activities
     */
    protected ShaiCalendar getEarliestNextStart(Set<CriticalChainActivity> leavingActs){
        // A null or empty set yields null.
        CriticalChainActivity earliestAct = getMinFromColl(leavingActs, getStartComparator());        
        return earliestAct == null ? null : earliestAct.getStartDate();
    }

    
    /**
     * Compute the latest end date of the entering activities
     * @param enteringActs
     * @return latest end date of entering activities
     */
    protected ShaiCalendar getLatestPrevEnd(Set<CriticalChainActivity> enteringActs){
        // Same null handling as getEarliestNextStart, but using EndComparator.
        CriticalChainActivity latestAct = getMinFromColl(enteringActs, getEndComparator());        
        return latestAct == null ? null : latestAct.getEndDate();
    }

    
    /**
     * Plain sum, so an empty chain gives 0; computeChainSafeLength below works the same way with
     * getSafeDuration.
     */
    protected double computeChainAggressiveLength(Iterable<CriticalChainActivity> chain) {
        double result = 0.0d;
        for (CriticalChainActivity act : chain) {
            result += act.getAggressiveDuration();
        }
        return result;
    }


    protected double computeChainSafeLength(Iterable<CriticalChainActivity> chain) {
        double result = 0.0d;
        for (CriticalChainActivity act : chain) {
            result += act.getSafeDuration();
        }
        return result;
    }


    /**
     * Compute the sum, in hours, of the durations of the non-completed, non-canceled activities in the critical chain.
     * @param chain
     * @return Total remaining length in hours of activities in critical chain
     */
    protected double computeRemainingChainAggressiveLength(Iterable<CriticalChainActivity> chain) {
        // Uses getDuration times 24 rather than getAggressiveDuration, so the result is in hours;
        // completed or Canceled activities count toward complete, all others toward result.
        // Example: durations 0.5, 1 and 2 days with the first completed give complete 12 and
        // result 72. Per-activity lines go to the log buffer, the totals to standard output.
        double result = 0.0d;
        double complete = 0.0d;
        double total = 0.0d;
        log("Computing remaining chain aggressive length");
        for (CriticalChainActivity act : chain) {
            double aggressiveDur = act.getDuration() * 24.0d; //days to hours
            if (act.isCompleted() || "Canceled".equals(act.getStatus()))
            {
                complete += aggressiveDur;
                log(act.getName() + " complete (hours)");
            }
            else {
                result += aggressiveDur;
                log(act.getName() + " remainingLength (hours) : " + aggressiveDur);
            }
            total += aggressiveDur;
            
        }
        System.out.println(complete + " done");
        System.out.println(result + " incomplete");
        if (Math.abs((complete + result) - total) > 0.1){
            System.out.println("WARNING: cc durations don't add up");
        }
        return result;
    }

    protected double computeCompletedChainAggressiveLength(Iterable<CriticalChainActivity> chain) {
        double complete = 0.0d;
        for (CriticalChainActivity act : chain) {
            // Unlike the remaining-length method, this tests isCompleteOrCanceled and sums
            // getAggressiveDuration with no days-to-hours factor.
            if (act.isCompleteOrCanceled())
            {
                complete += act.getAggressiveDuration();
            }
        }
        return complete;
    }

    protected boolean isPossibileCritical(CriticalChainActivity act){
        // A null flag is printed and treated as false, so such an activity counts only if it is
        // biased.
        Boolean cce = act.isCriticalChainElement();
        if (cce == null){
            System.out.println(act.getName() + " has a null isCritChain");
        }
        if (act.isBiased() || Boolean.TRUE.equals(cce)){
            return true;
        }
        else {
            return false;
        }
    }


    public CriticalChainActivity getLastOriginalChainElement(CriticalChainActivity buffer){
        // A null or empty original feeder chain gives null; otherwise the minimum under
        // EndComparator.
        CriticalChainActivity lastInOrigChain = getMinFromColl(buffer.getOriginalFeederChain(), getEndComparator());
        return lastInOrigChain;
    }


    /**
     * Sets the completion status for non-milestone executables
     * @param act
     */
    protected void setJobStatus(CriticalChainActivity act) {
        // Only a null status or one other than Canceled and Complete is rewritten, so those two
        // states are never replaced. Checks run in order, so a completed activity becomes Complete
        // even if it also reports in-process or workable; none true gives Non Workable.
        if (act.getStatus() == null || (!"Canceled".equals(act.getStatus()) && !"Complete".equals(act.getStatus()))){
            String status = "Non Workable";
            if (act.isCompleted()){
                status = "Complete";
            }
            else if (act.isInProcess()){
                status = "In Work";
            }
            else if (act.isWorkable()){
                status = "Workable";
            }           
            act.setStatus(status);
        }
    }


    public List<CriticalChainActivity> groupSameStartTimes(List<CriticalChainActivity> activities){
        List<CriticalChainActivity> ret = new ArrayList<CriticalChainActivity>();

        // Each unseen activity is followed at once by its same-start group, sorted by position in
        // the input list. Example: input [A, B, C] where A's group is [C, B] gives [A, B, C], and
        // B and C are then skipped as already present. The contains check on a list makes this
        // quadratic.
        for (CriticalChainActivity act : activities){
            if (!ret.contains(act)){
                ret.add(act);
                List<CriticalChainActivity> sameStartGroup = act.getSameStartActs();
                Collections.sort(sameStartGroup, new ListIndexComparator(activities));
                for (CriticalChainActivity sameStartAct : sameStartGroup){
                    ret.add(sameStartAct);
                }
            }
        }
        return ret;
    }


    public void compareLists(Collection<CriticalChainActivity> list1, Collection<CriticalChainActivity> list2, String list1Name, String list2Name){
        // Reports both directions of the difference, printing each to standard output and the log;
        // membership uses equals and hashCode, so order and duplicates are ignored.
        Set<CriticalChainActivity> set = new HashSet<CriticalChainActivity>();
        set.addAll(list1);
        for (CriticalChainActivity act : list2){
            if (!set.contains(act)){
                System.out.println(list2Name + " contains " + act.getIpNumber() + " but " + list1Name + " does not");
                log(list2Name + " contains " + act.getIpNumber() + " but " + list1Name + " does not");
            }
        }
        Set<CriticalChainActivity> set2 = new HashSet<CriticalChainActivity>();
        set2.addAll(list2);
        for (CriticalChainActivity act : list1){
            if (!set2.contains(act)){
                System.out.println(list1Name + " contains " + act.getIpNumber() + " but " + list2Name + " does not");
                log(list1Name + " contains " + act.getIpNumber() + " but " + list2Name + " does not");
            }
        }
    }


    public CriticalChainActivity getProjectBuffer(Collection<CriticalChainActivity> activities) {
        CriticalChainActivity projBuffer = null;

        // Returns the first project buffer in iteration order, or null when there is none.
        for (CriticalChainActivity buffer : activities){
            if (buffer.isProjectBuffer() ){
                projBuffer = buffer;
                break;
            }
        }
        return projBuffer;
    }


    /**
     * Returns a set of all members of the given collection which have no
     * predecessors and can therefore serve as the starting point of a path.
     * @param allActivities
     */
    public Set<CriticalChainActivity> findStartActivities(Collection<CriticalChainActivity> allActivities,
                                                                 boolean includeEQ, boolean onlyPossibleCriticals)
    {
        Set<CriticalChainActivity> startActivities = new HashSet<CriticalChainActivity>();

        for (CriticalChainActivity act : allActivities){
            List<AnalysisConstraint<CriticalChainActivity>> tempPreds = act.getCCConstraintsForDirection(AnalysisConstraint.DirectionT.BACKWARDS);
            boolean hasEQPredecessors = false;
            CriticalChainActivityEquivalenceClass eqClass = act.getEquivalenceClass();
            // Equivalence-class members matter only when includeEQ is set: any member starting
            // strictly before act disqualifies it, and with onlyPossibleCriticals, members that
            // are not possible criticals are skipped.
            if (includeEQ && eqClass != null){
                for (CriticalChainActivity member : eqClass){
                    if (onlyPossibleCriticals && !member.isPossibleCritical()){
                        continue;
                    }
                    if (member.getStartDate().before(act.getStartDate())){
                        hasEQPredecessors = true;
                        break;
                    }
                }
            }
            List<CriticalChainActivity> resourcePreds = act.getElementsRestrictingStart(true);
            if (DEBUG_MESSAGES) {
                System.out.println("FindStartActivities: " + act + " " + (tempPreds.size()+resourcePreds.size()) + " predecessors" + (includeEQ ? (hasEQPredecessors ? "; has EQ predecessors" : "; has NO EQ predecessors") : ""));
            }
            // Start means no backward CC constraints, no elements restricting start, and no
            // earlier equivalence member.
            if ( tempPreds.isEmpty() && resourcePreds.isEmpty() && !hasEQPredecessors ) {
                startActivities.add(act);
            }
        }
        return startActivities;
    }

    
    public List<CriticalChainActivity> getBuffers(Collection<CriticalChainActivity> activities){
        List<CriticalChainActivity> ret = new ArrayList<CriticalChainActivity>();
        for (CriticalChainActivity act : activities){
            // Buffer elements come back in the input's iteration order.
            if (act.isBufferElement()) { ret.add(act); }
        }
        return ret;
    }



    //Logger
    protected ArrayList<String> displayedLogs = new ArrayList<String>();
    /**
     * displayedLogs holds each message showLog was told to keep, for replay by showLogs;
     * clearAllLogs empties it, while clearLog drops only the pending buffer.
     */
    protected void clearAllLogs() { displayedLogs.clear(); }
    protected void clearLog() { _logBuffer = new StringBuffer(); }
    protected void log(String message){ _logBuffer.append(message + "\n"); }
    protected void showLog(boolean addLog, boolean displayLog){
        // The buffer is always reset at the end, whether or not the text was kept or shown.
        String msg = _logBuffer.toString();
        if (addLog){
            displayedLogs.add(msg);
        }
        if (displayLog){
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("title", "CCPM Calculations");
            data.put("message", msg);
            // Sent as a ShowMessage carrying the fixed title and the buffered text.
            _dispatcher.acceptMsg(new AuroraMessage("ShowMessage", data));
        }
        _logBuffer = new StringBuffer();
    }
    public boolean showLogs(){
        if (displayedLogs == null || displayedLogs.isEmpty()) {
            return false;
        }
        for (String s : displayedLogs) {
            // Each kept message is loaded into _logBuffer and shown without being added again, so
            // replays do not grow displayedLogs; any unshown text in the buffer beforehand is
            // discarded.
            _logBuffer = new StringBuffer(s);
            showLog(false, true);
        }
        return true;
        
    }
}
