package com.drarator.aurora.functions.analysis.preschedule;

import com.google.common.base.Joiner;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.Task;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Verifies that resource requirement combinations for a job are consistent. 
 */
public class RsrcReqMultiComboConsistencyCheck extends ModelElementVerificationStep {

	public RsrcReqMultiComboConsistencyCheck(SchedulingPreprocessor preprocessor) {
		// The element type list limits this step to "activity" elements; the trailing true is
		// passed through to the base step unchanged.
		super(preprocessor, Arrays.asList( "activity" ), true);
	}

	@Override
	public boolean isValidForScheduling( ModelElement element ) {

		if( element.getId().getLongValue() == 92 ) {
			System.out.println( "?" );
		}
		
		// First, check whether the activity even has more than one resource combination
		List<ResourceCombination> reqs = element.getPropertyValue( "resource requirement" );
		// A second combination with no requirements counts as the "no resources" alternative, so a
		// real combo plus an empty one still has nothing to compare.
		if(reqs == null || reqs.size() <= 1 || (reqs.size() == 2 && reqs.get( 1 ).getNumRequirements() == 0)){
			// The activity doesn't have multiple alternative resource requirement combinations at all - 
			// thus we don't need to perform the consistency check (nothing to check anyway).
			return true;
		}
		
		// Jobs without a positive duration to schedule are skipped
		Double daysDuration = element.getPropertyValue( "duration to schedule" );
		// Labor hours are derived from this duration, so a missing or non-positive value would
		// make every labor comparison meaningless.
		if( daysDuration == null || daysDuration <= 0 ) {
			return true;
		}
		
		// Get the summaries of requirements for multiple resource combinations of this activity
		List<RsrcReqComboSummary> summaries = distillCombos( element, reqs );
		
		// ii and jj are list positions, so each unordered pair of summaries is compared exactly
		// once; with three summaries the pairs are (0,1), (0,2) and (1,2).
		int ii = 0;
		for( RsrcReqComboSummary combo1 : summaries ) {

			int jj = 0;			
			for( RsrcReqComboSummary combo2 : summaries ) {

				if( jj <= ii ) {
					// combo2 is equal or comes earlier in the list to combo1. We had already evaluated this combination earlier, or we can just skip it altogether
					// (this comes from the fact that the consistency relationship is symmetrical).
					jj++;	
					continue;
				}

				// Missing categories are computed in both directions because getMissingCategories
				// only reports categories the argument has and the receiver lacks.
				Set<String> combo1missing = combo1.getMissingCategories( combo2 );				
				Set<String> combo2missing = combo2.getMissingCategories( combo1 );
				
				// So first check if any categories in one combo are missing in the other. If so, raise an error.
				addMissingCategoryError( element, combo1, combo2, combo1missing );
				addMissingCategoryError( element, combo2, combo1, combo2missing );

				// Next, check if any categories that match between combos have different quantities. If so, raise an error.
				Set<String> differingCategories = combo1.getCategoriesThatDiffer( combo2 );
				addDifferingCategoryError( element, combo1, combo2, differingCategories );
				
				jj++;				
			}
			
			ii++;
		}

		// Inconsistencies are only recorded as warnings, so the element is always reported as
		// valid for scheduling.
		return true;
	}

	protected void addMissingCategoryError( ModelElement element, RsrcReqComboSummary combo1, RsrcReqComboSummary combo2, Set<String> missingFromCombo1 ) {

		if( missingFromCombo1 == null || missingFromCombo1.isEmpty() ) {
			return;
		}

		String primaryName = ((Task)element).getPrimaryIdentifier();
		String name = element.getName();

		for( String missingType : missingFromCombo1 ) {

			// The missing category is looked up in combo2, since that is the combo that has it;
			// combo1 has no entry for it.
			RsrcReqCategorySummary infoOnMissingReqs = combo2._reqsByCategory.get( missingType );
			
			_warningResults.addResult( new AnalysisResults.BasicAnalysisResult( element.getId(), new Object[] { primaryName, name, "missing type", missingType, infoOnMissingReqs.getReqStr() } ) );

		}
	}

	protected void addDifferingCategoryError( ModelElement element, RsrcReqComboSummary combo1, RsrcReqComboSummary combo2, Set<String> differing ) {

		if( differing == null || differing.isEmpty() ) {
			return;
		}

		String primaryName = ((Task)element).getPrimaryIdentifier();
		String name = element.getName();

		for( String differingType : differing ) {

			RsrcReqCategorySummary infoOnDifferingReqs1 = combo1._reqsByCategory.get( differingType );
			RsrcReqCategorySummary infoOnDifferingReqs2 = combo2._reqsByCategory.get( differingType );
			
			_warningResults.addResult( new AnalysisResults.BasicAnalysisResult( element.getId(), new Object[] { primaryName, name, "total quantity for type differs", differingType, infoOnDifferingReqs1.getReqStr() + " vs " + infoOnDifferingReqs2.getReqStr() } ) );

		}
	}

	/**
	 * Zero-requirement combos are dropped, so the returned list can be shorter than reqs while
	 * each summary keeps its original 1-based position.
	 */
	protected List<RsrcReqComboSummary> distillCombos( ModelElement element, List<ResourceCombination> reqs ) {

		List<RsrcReqComboSummary> summaries = new ArrayList<>( reqs.size() );
				
		int index = 0;
		for( ResourceCombination combo : reqs ) {

			// Incremented before the skip, so the index still counts ignored combos and matches
			// the combination's position in the full list.
			index++;
			
			// First check if the combo has zero requirements. A combo with zero requirements is used by Aurora to represent jobs requiring 
			// no resources whatsoever. However, those jobs have no type of requirement whatsoever, so it is pointless to run a multi-combo consistency
			// check on them.			
			if( combo.getNumRequirements() == 0 ) {
				// A combo with zero requirements is ignored
				continue;
			}
			
			RsrcReqComboSummary summary = createSummary( element, combo, index );

			summaries.add( summary );
		
		}
		
		return summaries;
	}

	protected RsrcReqComboSummary createSummary( ModelElement element, ResourceCombination combo, int indexFrom1 ) {

		RsrcReqComboSummary summary = new RsrcReqComboSummary( indexFrom1 );
		
		SchedulingDomainModel dataModel = getPreprocessor().getDomainModel();
		
		// Requirements whose element, resource, or non-zero quantity cannot be found are skipped
		// and never reach the summary.
		for( Identifier roeId : combo.getRequirements() ) {
			
			ModelElement roe = dataModel.getElement( roeId );
			if( roe == null ) {
				continue;
			}

			Identifier rsrcOrSetId = roe.getPropertyValue( "resource" );						
			ModelElement rsrcOrSet = rsrcOrSetId == null ? null : dataModel.getElement( rsrcOrSetId );
			
			if( rsrcOrSet == null ) {
				// Shouldn't happen
				continue;
			}

			String reqName = rsrcOrSet.getDescriptiveName();
				
			// May return null, for example for an empty resource set; null then becomes an
			// ordinary category key in the summary map.
			String category = getResourceCategory( rsrcOrSet );			
			
			Double quantity = roe.getPropertyValue( "quantity" );

			if( quantity == null || quantity == 0 ) {
				// Shouldn't happen, but a quantity of zero is equivalent to null requirement
				continue;
			}
				
			summary.updateCategory( element, combo, category, reqName, quantity, roe );
		}

		return summary;
	}

	/**
	 * Figure out what type (sometimes category would be a better term) the given resource or resource set belongs to.
	 */
	protected String getResourceCategory( ModelElement rsrcOrSet ) {

		// First check if a resource is given
		String elType = rsrcOrSet.getElementType();
		
		if( "resource".equals( elType ) ) {
			// Return the resource type
			return rsrcOrSet.getPropertyValue( "resource type" );
		}
				
		// Nope it's a resource set. Get all the resources in the set and pick the first one (a resource set should contain resources of the same type).
		// If it contains none, that's ignored						
		List<Identifier> resources = rsrcOrSet.getPropertyValue( "resources" );			
		if( resources == null ) {
			// Shouldn't happen, ignore it
			return null;
		}

		// Use the first resource in the set
		SchedulingDomainModel dataModel = getPreprocessor().getDomainModel();
		
		// Only the first member decides the category; the method returns inside the first
		// iteration and recurses, so nested sets are followed down to a resource.
		for( Identifier rsrcId : resources ) {

			ModelElement resource = dataModel.getElement( rsrcId );
			
			return getResourceCategory( resource );
		}
	
		// The resource set is empty
		return null;
	}	
	
	
	@Override
	protected AnalysisResults createErrorAnalysisResults()
	{
		// No errors
		return null;
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		return new MyAnalysisResults();
	}

	@Override
	public String getName() {
		return "Resource Combinations Inconsistent";
	}


	/**
	 * Contains information for the same combination for all categories of resources required across the combination. 
	 */
	private class RsrcReqComboSummary {

		/** index (starting from 1) of the combination within the full list of combinations **/
		int _indexFrom1;
		
		Map<String, RsrcReqCategorySummary> _reqsByCategory = new HashMap<>();
		
		private RsrcReqComboSummary( int indexFrom1 ) {
			_indexFrom1 = indexFrom1;
		}
		
		/**
		 * Returns the categories present in other but absent from this combo; an empty set means
		 * this combo covers all of other's categories.
		 */
		protected Set<String> getMissingCategories( RsrcReqComboSummary other ) {

			Set<String> missingCategories = new HashSet<>();
			
			for( String otherCategory : other._reqsByCategory.keySet() ) {
				
				if( ! _reqsByCategory.containsKey( otherCategory ) ) {
					// This combination is missing this resource category
					missingCategories.add( otherCategory );
				}
			}
			
			return missingCategories;
		}
		
		/**
		 * Only categories present in both combos are compared, so a category missing from one side
		 * is reported as missing, never as differing.
		 */
		protected Set<String> getCategoriesThatDiffer( RsrcReqComboSummary other ) {

			Set<String> differingCategories = new HashSet<>();
			
			for( String category : other._reqsByCategory.keySet() ) {
				
				RsrcReqCategorySummary thisCategory = _reqsByCategory.get( category );
				
				if( thisCategory == null ) {
					// This category does not exist in this combination. Ignore
					continue;
				}
				
				RsrcReqCategorySummary otherCategory = other._reqsByCategory.get( category );
				
				if( otherCategory == null ) {
					// To be safe, don't think we should get here since we did not create such entries, but just in case..
					continue;
				}				
				
				if( thisCategory.equivalent( otherCategory ) ) {
					// The category is equivalent, so it is a match
					continue;
				}
				
				differingCategories.add( category );
			}
			
			return differingCategories;
		}
		
		/**
		 * Creates the category entry on first use so several requirements of the same category
		 * accumulate into one summary.
		 */
		protected void updateCategory( ModelElement element, ResourceCombination combo, String category, String reqName, double quantity, ModelElement roe ) {

			RsrcReqCategorySummary summary = _reqsByCategory.get( category );
			
			if( summary == null ) {
				summary = new RsrcReqCategorySummary( category );
				_reqsByCategory.put( category, summary );
			}
			
			summary.updateSummary( element, combo, category, reqName, quantity, roe );
		}
	}
	
	/**
	 * Contains a summary of resource requirements for a specific category of resources for a specific combination. 
	 */
	private class RsrcReqCategorySummary {

		String _category;

		boolean _isQuantHours = false;
		
		/** total quantity for the category across the combination **/
		double _totalQuant;

		/** per requirement (identified by a unique identifier that should make sense to the user) the quantity required **/
		Map<String, Double> _reqToQuant;
		
		private RsrcReqCategorySummary( String category) {
			_category = category;
			_totalQuant = 0;
			_reqToQuant = new HashMap<>();
		}
				
		protected String getReqStr() {

			// Pairs are built so the list can be sorted by requirement name, giving a stable
			// output order despite HashMap iteration.
			List<Pair<String, Double>> reqList = _reqToQuant.entrySet().stream().map( entry -> { return new Pair<>( entry.getKey(), entry.getValue() ); } ).collect(Collectors.toList());

			// Sort by the name of the resource/resource set (first element in each pair)
			Collections.sort( reqList );
			
			// At most two decimals; 1.5 days at 8 units prints as "12", and 2.333 prints as
			// "2.33".
			DecimalFormat quantFormatter = new DecimalFormat( "#.##" );
			
			List<String> strVals = reqList.stream().map( req -> { return quantFormatter.format( req.second ) + ( _isQuantHours ? " hrs" : "" ) + "-" + req.first; } ).collect( Collectors.toList() );
			
			return Joiner.on( ", " ).join( strVals );
		}
		
		protected boolean equivalent( RsrcReqCategorySummary otherSummary ) {			
			
			// Exact double comparison; labor totals come from multiplication, so rounding can make
			// nearly equal totals differ.
			if( _totalQuant != otherSummary._totalQuant ) {
				return false;
			}
			
			// Only the total quantity is compared, not the quantity per requirement.
			
			return true;
		}
		
		protected void updateSummary( ModelElement element, ResourceCombination combo, String category, String reqName, double quantity, ModelElement roe ) {

			// Labor quantity becomes man-hours: 2 workers over 1.5 days gives 2 * 36 = 72, or 2 *
			// 10 = 20 if the combo duration is 10.
			if( category != null && "labor".equalsIgnoreCase( category ) ) {
				// Special handling for labor, which should be specified in hours, and not days, as Aurora implicitly assumes, so we want to re-interpret the quantity
				// to reflect x man-hours instead
				_isQuantHours = true;
				Double daysDuration = element.getPropertyValue( "duration to schedule" );; 
				if( daysDuration == null || daysDuration < 0 ) {
					daysDuration = 0d;
				}
				double hoursDuration = daysDuration * 24;

				// Override with combo duration
				Double comboDuration = combo.getDuration();
				if( comboDuration != null ) {
					// The combo duration is used as-is in hours and replaces the days-based value
					// entirely.
					hoursDuration = comboDuration;
				}
				
				double manHours = quantity * hoursDuration;
				quantity = manHours;
			}
			
			_totalQuant += quantity;
			
			Double quantForReq = _reqToQuant.get( reqName );
			if( quantForReq == null ) {
				quantForReq = 0d;
			}
			
			// Requirements sharing a descriptive name are summed under one entry.
			_reqToQuant.put( reqName, quantForReq + quantity );
		}
	}

	
	
	private static class MyAnalysisResults extends AnalysisResults
	{
		private static final long serialVersionUID = -8800073422365634859L;

		@Override
		public boolean isError() {
			return false;
		}

		@Override
		public String getResultName() {
			return "Resource Combinations Inconsistent";
		}

		@Override
		public String getDescription() {
			return "A job may have multiple alternative ways to satisfy its resource requirements (alternative resource requirement combinations). However, usually "
					+ "the different ways should involve the same types of resources.";
		}
	
		@Override
		public Class<?>[] getResultColumnClasses() {
			return new Class[] { String.class, String.class, String.class, String.class, String.class };
		}
	
		@Override
		public String[] getResultColumnNames() {
			return new String[] {
					getPrimaryIdColumn(),
					"Job Name",
					"Difference",					
					"Resource Type",
					"Resource Requirement from Other Combo"
					};
		}		
	}

}
