/*
 * Checks whether moving an instance flow to a new line number would give it IP numbers already
 * used by activities of another instance flow on that line, and builds the message shown to the
 * user when they clash. validateNewLineNumber keeps its result in _lastOverlapSearch, and
 * createErrorMessage reads that stored result. So the message is meant to follow a failed
 * validation on the same validator.
 */
package com.drarator.boeing.ui.logic;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class LineNumberEditValidator
{
    /*
     * This class detects inadvertent duplications of IP numbers that could
     * result from a change in the line number of a flow.
     */
    private SchedulingGuiDataModel _dataModel;
    private GuiModelElementWrapper _flow;
    private OverlapSearch _lastOverlapSearch;


    public LineNumberEditValidator(SchedulingGuiDataModel dataModel,
            GuiModelElementWrapper flow)
    {
        _dataModel = dataModel;
        _flow = flow;
    }

    /**
     * Returns true without searching when the flow is not an instance or the new number is null.
     * Only in the other case is _lastOverlapSearch replaced, and the result is valid only if that
     * search found no shared IP numbers.
     */
    public boolean validateNewLineNumber(Integer newLineNum)
    {
        boolean valid = true;
        
        if(flowIsInstance(_flow))
        {
            if(newLineNum != null)
            {
                if(!validateLineNumber(newLineNum))
                {
                    valid = false;
                }
            }
        }
        return valid;
    }
        
    public String createErrorMessage(Integer currentLineNum, 
            Integer newLineNum, String newline)
    {
        return new ErrorMessageGenerator().createErrorMessage(
                currentLineNum, newLineNum, newline);
    }
    
    private boolean validateLineNumber(Integer newLineNum)
    {
        boolean isValid;
        // Kept so that ErrorMessageGenerator can later list the clashing IP numbers and flows from
        // this search.
        _lastOverlapSearch = findOverlappingIpNumbers(newLineNum);
        isValid = _lastOverlapSearch._ipNumbers.isEmpty();
        return isValid;
    }
        
    private boolean flowIsInstance(GuiModelElementWrapper flow)
    {
        Boolean flowIsInstance = (Boolean) flow.getPropertyValue(
                "isInstance");
        return flowIsInstance;
    }

    private OverlapSearch findOverlappingIpNumbers(Integer newLineNumber)
    {
        OverlapSearch overlapSearch = new OverlapSearch();
        List<String> ipNumbers = getIpNumbersForActivities(_flow);
        for (GuiModelElementWrapper flow : getOtherFlowInstances())
        {
            Integer lineNumber = (Integer) flow
                    .getPropertyValue("line number");
            if (Objects.equals(newLineNumber, lineNumber))
            {
                List<String> ipNumberList = getIpNumbersForActivities(flow);
                // retainAll changes only the fresh list built for the other flow, never this
                // flow's ipNumbers.
                ipNumberList.retainAll(ipNumbers);
                if (!ipNumberList.isEmpty())
                {
                    overlapSearch._ipNumbers.addAll(ipNumberList);
                    overlapSearch._otherFlows.add(flow);
                }
            }
        }
        return overlapSearch;
    }

    /**
     * Resolves each activity id through the data model. Ids with no element are skipped, and
     * activities without an IP number add nothing. Duplicates within one flow are kept.
     */
    private List<String> getIpNumbersForActivities(GuiModelElementWrapper flow)
    {
        List<String> ipNumberList = Lists.newArrayList();
        @SuppressWarnings("unchecked")
        List<Identifier> activityIdList = (List<Identifier>) flow
                .getPropertyValue("activities");
        String ipNumberProp = "IP Number";
        for (Identifier activityId : activityIdList)
        {
            GuiModelElementWrapper act = _dataModel.getElement(activityId);
            if (act == null)
            {
                continue;
            }
            String ipNumber = (String) act.getPropertyValue(ipNumberProp);
            // activities may have no IP number
            if (ipNumber != null)
                ipNumberList.add(ipNumber);
        }
        return ipNumberList;
    }

    private List<GuiModelElementWrapper> getOtherFlowInstances()
    {
        List<GuiModelElementWrapper> otherFlows = Lists.newArrayList();
        Identifier theFlowId = _flow.getUniqueName();
        for (GuiModelElementWrapper flow : _dataModel
                .getElementsOfType("flow"))
        {
            // Excludes this flow by unique name, so a flow never clashes with its own activities.
            // Flows that are not instances are skipped.
            if (flowIsInstance(flow) && !flow.getUniqueName().equals(theFlowId))
            {
                otherFlows.add(flow);
            }
        }
        return otherFlows;
    }

    /**
     * Uses the enclosing validator's _flow and _lastOverlapSearch, so it describes the most recent
     * overlap search.
     */
    private class ErrorMessageGenerator
    {
        public String createErrorMessage(Integer currentLineNum, Integer newLineNum, String newline)
        {
            StringBuilder sb = new StringBuilder();
            String format = 
                    "Changing %s's line number from %s to %s results in " +
                    "overlapping IP numbers with jobs in %s.";
            String flowName = _flow.getDescriptiveName();
            
            Ordering<String> ordering = Ordering.from(String.CASE_INSENSITIVE_ORDER);
            sb.append(String.format(format, flowName, currentLineNum, newLineNum, getFlowNames(ordering)));
            sb.append(newline + newline);
            sb.append("IP numbers must be unique to permit correct " +
                    "integration interactions, so the line number edit has been reverted.");
            sb.append(newline + newline);
            sb.append("Please resolve the overlapping IP numbers before trying again.");
            sb.append(newline + newline);
            sb.append("The overlapping IP numbers are:");
            // IP numbers are sorted case-insensitively and at most ten are listed. With 12
            // overlaps, ten lines are followed by "..."; with exactly 10 there is no ellipsis.
            List<String> ipNumbers = ordering.sortedCopy(_lastOverlapSearch._ipNumbers);
            boolean moreThanTen = ipNumbers.size() > 10;
            if(moreThanTen)
            {
                ipNumbers = ipNumbers.subList(0, 10);
            }
            sb.append(newline + Joiner.on(newline).join(ipNumbers));
            if(moreThanTen)
            {
                sb.append(newline + "...");
            }
            
            return sb.toString();
        }

        /**
         * Names are sorted case-insensitively and joined as "A" for one, "A and B" for two, and
         * "A, B, and C" for three or more.
         */
        private String getFlowNames(Ordering<String> ordering)
        {
            String flowNames;
            List<String> flowNameList = Lists.newArrayList();
            for(GuiModelElementWrapper flow : _lastOverlapSearch._otherFlows)
            {
                flowNameList.add(flow.getDescriptiveName());
            }
            flowNameList = ordering.sortedCopy(flowNameList);
            if(flowNameList.size() == 1)
            {
                flowNames = flowNameList.get(0);
            }
            else if(flowNameList.size() == 2)
            {
                flowNames = Joiner.on(" and ").join(flowNameList);
            }
            else
            {
                int lastIndex = flowNameList.size() - 1;
                flowNames = Joiner.on(", ").join(flowNameList.subList(0, lastIndex));
                flowNames += ", and " + flowNameList.get(lastIndex);
            }
            return flowNames;
        }
        
    }
    
    /**
     * Holds the overlapping IP numbers without duplicates, and the other flows in the order they
     * were found.
     */
    @SuppressWarnings("unused")
    private class OverlapSearch
    {
        private Set<String> _ipNumbers;
        private List<GuiModelElementWrapper> _otherFlows;
        
        public OverlapSearch()
        {
            _ipNumbers = Sets.newHashSet();
            _otherFlows = Lists.newArrayList();
        }
    }

}
