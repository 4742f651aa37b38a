package com.drarator.aurora.functions.analysis.results;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class has the job of marking the schedule gap information into the 
 * model. The schedule gap implies the amount of hours an activity could be
 * scheduled differently without violating scheduling constraints. The two
 * parts are the hours of the "start gap", or how many hours the activity
 * could have been pushed back (i.e., scheduled later). There is also an
 * "end gap" which is the amount of hours an activity could theoretically
 * end sooner.
 * 
 * @see GapAnalyzer
 */
public class GapMarker {

	GapAnalyzer _analysisHelper;
	public GapMarker() {
		_analysisHelper = new GapAnalyzer((SchedulingDomainModel) CoreFacade
				.getDomainModel());
	}

	/**
	 * Analyzes the schedule and fills in the gap information for each activity.
	 * @param srah the scheduling rule action handler that is being
	 * 		used to modify the data model.
	 * @param markingHelper helper object which marks the data model with the
	 * 		requisite information about each activity's schedule gap.
	 */
	public void markGaps(SchedulingRuleActionHandler srah,
			GapMarkingHelper markingHelper) {
		// Analysis is always run against the domain model taken when this marker was built.
		GapAnalyzer.GapResults results = _analysisHelper.analyzeSchedule();
		for (Map.Entry<Identifier, GapAnalyzer.GapAnalysis> actEntry : results._analysis
				.entrySet()) {
			markingHelper.markGapInfo(srah, actEntry.getValue());
		}
	}

	/**
	 * Some data models might allow multiple start and end gap properties
	 * to be defined. This is not uncommon if it is understood that these
	 * represent different "levels" of estimates. Also note that not all
	 * data models may define specific start and end gap properties for
	 * activities nor may they be defined in the standard data model's
	 * data dictionary.
	 */
	public static class GapMarkingHelper {
		protected String _startGapProperty;
		protected String _endGapProperty;

		/**
		 * Default constructor requiring property names.
		 * @param startGapProperty the property in the data model used to
		 * 		store the start gap information.
		 * @param endGapProperty the property in the data model used to
		 * 		store the end gap information.
		 */
		public GapMarkingHelper(String startGapProperty, String endGapProperty) {
			_startGapProperty = startGapProperty;
			_endGapProperty = endGapProperty;
		}
		
		/**
		 * Marks the provided gap information into the data model.
		 * @param srah the scheduling rule action handler used to modify the
		 * 		data model.
		 * @param analysis the gap analysis for a single activity.
		 */
		public void markGapInfo(SchedulingRuleActionHandler srah,
				GapAnalyzer.GapAnalysis analysis) {
			try {
				// Both gap properties are written together, and a gap never computed in its
				// scheduling direction is passed on as null.
				EditUtilities.editActivity(srah, analysis._actId, Arrays
						.asList(new AttributeValue(_startGapProperty,
								getStartGap(analysis)), new AttributeValue(
								_endGapProperty, getEndGap(analysis))));
			} catch (DomainException e) {
				// A failed edit is reported and skipped, so the remaining activities are still
				// marked.
				CentralExceptionHandler.forServer().handleException(e);
			}
		}
		
		/**
		 * Get's the start gap in whatever form defined by a particular class.
		 * @param analysis the analysis for a particular activity.
		 * @return the start gap (hours ahead of schedule).
		 */
		protected Object getStartGap(GapAnalyzer.GapAnalysis analysis) {
			return analysis._startGap;
		}
		
		/**
		 * Get's the end gap in whatever form defined by a particular class.
		 * @param analysis the analysis for a particular activity.
		 * @return the end gap (hours ahead of schedule).
		 */
		protected Object getEndGap(GapAnalyzer.GapAnalysis analysis) {
			return analysis._endGap;
		}
	}
	
	/**
	 * Custom implementation of the GapMarkingHelper which writes the
	 * gap info into the user attributes. If using the user attributes in
	 * this manner, a data model needs to define two user attributes for
	 * this purpose.
	 */
	public static class UserAttributeGapMarkingHelper extends GapMarkingHelper {
		public UserAttributeGapMarkingHelper(String startGapProperty,
				String endGapProperty) {
			super(startGapProperty, endGapProperty);
		}

		@Override
		public void markGapInfo(SchedulingRuleActionHandler srah,
				GapAnalyzer.GapAnalysis analysis) {
			try {
				@SuppressWarnings("unchecked")
				List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) srah
				.<Pair<String, String>>getPropertyValueMultiple(analysis._actId,
						"user attributes", true);
				if (userAttributes == null) {
					userAttributes = new ArrayList<Pair<String,String>>();
				}
				
				// These casts hold because this class's overrides always return strings.
				String startGap = (String) getStartGap(analysis);
				String endGap = (String) getEndGap(analysis);
				AuroraUtil.addOrReplaceAttribute(userAttributes, _startGapProperty, startGap);
				AuroraUtil.addOrReplaceAttribute(userAttributes, _endGapProperty, endGap);

				EditUtilities.editActivity(srah, analysis._actId,
						"user attributes", userAttributes);
			} catch (Exception e) {
				CentralExceptionHandler.forServer().handleException(e);
			}
		}
		
		@Override
		protected Object getStartGap(GapAnalyzer.GapAnalysis analysis) {
			if (analysis._startGap == null) {
				// A gap not computed for this scheduling direction is written as an empty string
				// rather than dropped.
				return "";
			}
			// Two decimals, e.g. 5400 seconds of work time become "1.50 hours".
			return df.format(analysis._startGap.toHours()) + " hours";
		}
		@Override
		protected Object getEndGap(GapAnalyzer.GapAnalysis analysis) {
			if (analysis._endGap == null) {
				return "";
			}
			return df.format(analysis._endGap.toHours()) + " hours";
		}
	}
	
	/**
	 * DecimalFormat is not thread-safe, and this shared instance is used by every helper without
	 * locking.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");
}
