/*
 * Matches when the candidate list holds a DelayInformation whose delay type and status fit a
 * (delay type, status) pair target, comparing both without regard to case.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.List;

public class HasStatusRelation extends QueryRelation {
	public static final String OPEN_STATUS = "open";
	public static final String ANY_STATUS = "any";

	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal,
			Object candidate) {
		
		// Any target that is not a Pair fails; its first and second values are cast to String.
		if (!(targetVal instanceof Pair))
			return false; 
		
		Pair<?,?> pair = (Pair<?,?>)targetVal; 
		String targetDelayType = (String)pair.first; 
		String targetStatus = (String)pair.second;
		
		// A candidate that is not a List never matches, and an empty list falls through to false.
		if (candidate instanceof List) {
			@SuppressWarnings("unchecked")
			List<DelayInformation> list = (List<DelayInformation>)candidate;  
			for (DelayInformation delayInfo : list) {
				String candidateDelayType = delayInfo.getDelayType(); 
				if (candidateDelayType == null || 
					!candidateDelayType.equalsIgnoreCase(targetDelayType))
					continue; 
				
				// The "any" status accepts the first entry whose delay type matches, whatever that
				// entry's status; entries of other delay types were already skipped above.
				if ((ANY_STATUS.equalsIgnoreCase(targetStatus)))
					return true; 
				
				// check for specific status
				String candidateStatus = delayInfo.getStatus(); 
				if (candidateStatus != null && candidateStatus.equalsIgnoreCase(targetStatus))
					return true; 
				
			}
		}

		return false; 
	}
}
