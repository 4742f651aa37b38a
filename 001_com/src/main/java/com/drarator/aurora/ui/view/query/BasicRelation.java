/*
 * Tests a candidate against a target with one of five comparison kinds fixed at construction.
 * Strings compare case-insensitively by upper-casing both, two Doubles within 0.001 count as
 * equal, and values of different classes fail, with a warning dialog shown at most once per
 * instance.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;

import javax.swing.JOptionPane;

public class BasicRelation extends QueryRelation {
	
	public enum Type {EQUALS, LESS_THAN, GREATER_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN_OR_EQUAL_TO};
	
	/**
	 * Set after the first mismatch dialog, so later mismatches on this instance just return false.
	 */
	protected boolean HAS_SHOWN_TYPING_ERROR = false;

	//====================================================================================================
	// INSTANCE DATA MEMBERS
	//----------------------------------------------------------------------------------------------------
	protected Type _relationType;

	
	//====================================================================================================
	// CONSTRUCTORS
	//----------------------------------------------------------------------------------------------------
	public BasicRelation(Type relationType) {
		super();
		_relationType = relationType;
	}
	
	@Override
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {		
		
		// A null candidate against a String target becomes an empty string; with target "abc" it
		// then sorts below the target, so LESS_THAN passes.
		if(targetVal != null && 
		   targetVal instanceof String && 
		   candidate == null) {
			candidate = "";
		}
		
		if(candidate != null && targetVal != null && targetVal instanceof Comparable && candidate instanceof Comparable) {
			if(targetVal instanceof String) {targetVal = ((String)targetVal).toUpperCase();}
			if(candidate instanceof String) {candidate = ((String)candidate).toUpperCase();}
			
			// Example: 2.0 and 2.0005 differ by under 0.001, so EQUALS and the inclusive kinds
			// pass while the strict ones fail.
			if((targetVal instanceof Double && candidate instanceof Double) && 
			   Math.abs(((Double)targetVal) - ((Double)candidate)) < .001) {
				
				return Arrays.asList(new Type[] {
					Type.EQUALS, 
					Type.LESS_THAN_OR_EQUAL_TO, 
					Type.GREATER_THAN_OR_EQUAL_TO}
				).contains(_relationType);
			}
			
			else if(!targetVal.getClass().equals(candidate.getClass())) {
				if(!HAS_SHOWN_TYPING_ERROR) {
					JOptionPane.showMessageDialog(
						GuiFacade.getMainWindow(), 
						"<html>The filtered value, " + targetVal + ", does not match the analyzed property types." +
						"<br>Please send a copy of your model to Aurora support for analysis, then rebuild the filter " +
						"(it will not work until the target value is reset)." +
						"<br>Apologies for the inconvenience.</html>",
						"Typing Mismatch", JOptionPane.WARNING_MESSAGE);
					HAS_SHOWN_TYPING_ERROR = true;
				}
				
				return false;
			}
			
			else {
				int eval = ((Comparable)targetVal).compareTo(candidate);
				
				// compareTo runs target against candidate, so target 10 and candidate 7 give eval
				// > 0: the candidate is below the target, and the LESS_THAN kinds pass.
				if(eval > 0 ) {
					return Arrays.asList(new Type[] {
						Type.LESS_THAN, 
						Type.LESS_THAN_OR_EQUAL_TO}
					).contains(_relationType);
				}
				
				else if(eval < 0) {
					return Arrays.asList(new Type[] {
						Type.GREATER_THAN, 
						Type.GREATER_THAN_OR_EQUAL_TO}
					).contains(_relationType);
				}
				
				else {
					return Arrays.asList(new Type[] {
						Type.EQUALS, 
						Type.LESS_THAN_OR_EQUAL_TO, 
						Type.GREATER_THAN_OR_EQUAL_TO}
					).contains(_relationType);
				} 
			}
		}
		
		else if(candidate == targetVal) {
			// Reached when either value is null or not Comparable; it passes only for the same
			// reference, such as both null, whatever the relation type.
			return true;
		}
		
		else {return false;}
	}
}
