/*
 * Turns the scheduler's explanation lines for a Gantt gap element into one short label.
 * applyFunction reads the "explanation" property as a list of strings and walks it from the last
 * line back, skipping lines that contain BORING. On each remaining line it tries a fixed sequence
 * of regular expressions, and the first line that matches any of them decides the result. The
 * matching format helper builds the label, resolving "<id...>" references to element names through
 * ExplanationFormatter and GuiFacade's data model.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.ExplanationFormatter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts an explanation for a gap element. The explanation consists of
 * several lines of text; the last recognized line is used and tweaked so
 * that only the useful information remains.
 */
public class GapExplanationFn extends ElementPropertyFn {
	/**
	 * Lines containing this phrase are passed over so that an earlier, more specific line can
	 * supply the label.
	 */
	private static final String BORING = "based on the allowed start days";
	
	public GapExplanationFn() {
		super("explanation", "Gap Explanation");
	}

	@Override
	public Object applyFunction(CoreElement coreElement) {
		// Only plot elements carry the gap flag, so core elements are rejected with an unchecked
		// exception rather than a FunctionException.
		throw new UnsupportedOperationException("GapExplanation can only be used for GanttPlotElements");
	}
	
	@Override
	public Object applyFunction(PlotElement plotElement)
			throws FunctionException {
		Pattern temporalPattern
			= Pattern.compile("The start date was affected by <id(.*?)>. which set it to .*");
		Pattern capacityPattern
			= Pattern.compile("The start date was affected by .*?, restricted by availability of <id(.*?)>; waiting for sufficient resource capacity, which set it to .*");
		Pattern resourcePattern
			= Pattern.compile("The start date was affected by .*?, restricted by availability of <id(.*?)>; waiting for (.*?), which set it to .*");
		Pattern exclusivityPattern
			= Pattern.compile("The start date was affected by .*?, restricted by an exclusivity constraint, which set it to .*");
		Pattern resourceCalPattern
			= Pattern.compile("The start date was affected by .*?, restricted by availability of <id(.*?)>; limited by (.*?), which set it to .*");
		Pattern calendarPattern
			= Pattern.compile("The start date was affected by .*?, (.*?), which set it to .*");
		
		// Non-Gantt plot elements and Gantt elements that are not gaps yield the empty string
		// without the property being read.
		boolean isGapEl = (plotElement instanceof GanttPlotElement) 
				&& ((GanttPlotElement) plotElement).isGapElement();
		
		if(isGapEl) {
			// The property is expected to be an ArrayList whose entries are Strings; each entry is
			// cast as it is read.
			final ArrayList<?> explanation = (ArrayList<?>) super.applyFunction(plotElement);
			String line;
			for (int i = explanation.size() - 1; i >= 0; i--) { // Scan from the last line backwards
				line = (String) explanation.get(i);
				if (!line.contains(BORING)) {
					// Capacity is tried before resourcePattern because the latter's second group
					// would also match "sufficient resource capacity"; e.g. "...restricted by
					// availability of <id12>; waiting for sufficient resource capacity, which set
					// it to ..." gives "resource: ", then the name of element 12, then "
					// (capacity)".
					Matcher m = capacityPattern.matcher(line);
					if (m.matches()) {
						String resource = m.group(1);
						// A group that is not a plain integer makes parseInt throw
						// NumberFormatException, which this method does not catch.
						int resourceId = Integer.parseInt(resource);
						
						return formatCapacityExplanation(resourceId);
					}
					m = resourceCalPattern.matcher(line);
					if (m.matches()) {
						String resource = m.group(1);
						String calendars = m.group(2);
						int resourceId = Integer.parseInt(resource);
						List<Integer> calendarIds = parseIdList(calendars);
						return formatResourceCalExplanation(resourceId, calendarIds);
					}
					m = resourcePattern.matcher(line);
					if (m.matches()) {
						String resource = m.group(1);
						String predecessors = m.group(2);
						int resourceId = Integer.parseInt(resource);
						List<Integer> predecessorIds = parseIdList(predecessors);
						return formatResourceExplanation(resourceId, predecessorIds);
					}
					m = exclusivityPattern.matcher(line);
					if (m.matches()) {
						return formatExclusivityExplanation();
					}
					m = temporalPattern.matcher(line);
					if (m.matches()) {
						String predecessor = m.group(1);
						int predecessorId = Integer.parseInt(predecessor);
						return formatTemporalExplanation(predecessorId);
					}
					// calendarPattern is the loosest pattern and would also match exclusivity and
					// resource lines, so it is tried last.
					m = calendarPattern.matcher(line);
					if (m.matches()) {
						String specification = m.group(1);
						return formatCalendarExplanation(specification);
					}
					
				}
			}
			// No remaining line matched any pattern; this also covers an empty explanation list.
			return "";
		}
		return "";
	}
	
	private String formatCapacityExplanation(int resourceId) {
		StringBuilder sb = new StringBuilder();
		sb.append("resource: ");
		sb.append(ExplanationFormatter.formatElement(GuiFacade.getGuiDataModel(), resourceId));
		sb.append(" (capacity)");
		return sb.toString();
	}

	/**
	 * The substring checks run in order and the first hit wins; any other specification is
	 * returned as captured.
	 */
	private String formatCalendarExplanation(String specification) {
		if (specification.contains("active work calendar")) {
			return "active work calendar";
		} else if (specification.contains("to start after a weekend")) {
			return "moved after a weekend";
		} else if (specification.contains("to end before a weekend")) {
			return "moved before a weekend";
		} else {
			return specification;
		}
	}

	private String formatExclusivityExplanation() {
		return "exclusivity";
	}

	private String formatTemporalExplanation(int predecessorId) {
		StringBuilder sb = new StringBuilder();
		sb.append("predecessor: ");
		sb.append(ExplanationFormatter.formatElement(GuiFacade.getGuiDataModel(), predecessorId));
		return sb.toString();
	}

	/**
	 * Contenders are listed in the order their ids appeared; e.g. ids 3 and 5 give "resource: R
	 * (contenders: A, B)", one id gives "(contender: A)", and an empty list gives "(contender: )".
	 */
	private String formatResourceExplanation(int resourceId, List<Integer> predecessorIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("resource: ");
		sb.append(ExplanationFormatter.formatElement(GuiFacade.getGuiDataModel(), resourceId));
		sb.append(" (contender");
		sb.append(predecessorIds.size()>1? "s: " : ": ");
		boolean first=true;
		for (Integer predecessorId : predecessorIds) {
			if (!first)
				sb.append(", ");
			first=false;
			sb.append(ExplanationFormatter.formatElement(GuiFacade.getGuiDataModel(), predecessorId));
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Same layout as formatResourceExplanation, with "calendar" as the label and each id resolved
	 * as an element.
	 */
	private Object formatResourceCalExplanation(int resourceId,
			List<Integer> calendarIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("resource: ");
		sb.append(ExplanationFormatter.formatElement(GuiFacade.getGuiDataModel(), resourceId));
		sb.append(" (calendar");
		sb.append(calendarIds.size()>1? "s: " : ": ");
		boolean first=true;
		for (Integer predecessorId : calendarIds) {
			if (!first)
				sb.append(", ");
			first=false;
			sb.append(ExplanationFormatter.formatElement(GuiFacade.getGuiDataModel(), predecessorId));
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Collects every "<id...>" occurrence from left to right; a string with none yields an empty
	 * list, and a non-numeric id throws NumberFormatException.
	 */
	private List<Integer> parseIdList(String s) {
		Pattern idPattern = Pattern.compile("<id(.*?)>");
		List<Integer> idList = new ArrayList<Integer>();
		Matcher idMatcher=idPattern.matcher(s);
		String idStr;
		while(idMatcher.find()) {
			idStr = idMatcher.group(1);
			idList.add(Integer.parseInt(idStr));
		}
		return idList;
	}

}
