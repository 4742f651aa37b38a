package com.drarator.aurora.model.rules;

import com.drarator.aurora.functions.analysis.results.GapMarker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

/**
 * A rule that is invoked by a client application and which marks gaps using
 * a pair of start/end gap properties, optionally prefixed.
 */
public class MarkGaps extends SchedulingMessageRule {
	public static final String TRIGGER_MSG = "MarkGapsMsg";
	public static final String PREFIX = "prefix param";
	public static final String BASELINE = "baseline";
	public static final String START_GAP = "start gap";
	public static final String END_GAP = "end gap";

	public MarkGaps() {
		super(TRIGGER_MSG);
	}
	
	public static String getStartGapProperty(String prefix) {
		// A null or blank prefix gives the bare name. Example: "base" gives "base start gap"; "  "
		// gives "start gap".
		return (prefix == null) || "".equals(prefix.trim()) ?
				START_GAP : prefix + " " + START_GAP;
	}
	
	public static String getEndGapProperty(String prefix) {
		return (prefix == null) || "".equals(prefix.trim()) ?
				END_GAP : prefix + " " + END_GAP;
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.SchedulingMessageRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler, com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		//optional prefix for the gap property names
		String prefix = (String)msg.getField(PREFIX);
		
		String startGapProp = getStartGapProperty(prefix);
		String endGapProp = getEndGapProperty(prefix);
				
		//mark gaps!
		GapMarker gapMarker = new GapMarker();
		// The property names are resolved before marking, so the marker writes to the prefixed
		// start and end properties.
		gapMarker.markGaps(srah, new GapMarker.UserAttributeGapMarkingHelper(startGapProp,endGapProp));
	}
}
