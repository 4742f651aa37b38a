/*
 * Converts between constraint neighbors and the text shown in a neighbor cell, in either a simple
 * form (just the other activity) or a detailed form carrying relation, qualifier, an offset in
 * hours and an optional calendar. Formatting reads either a stored ConstraintWrapper from the data
 * model or an AbstractConstraintIdentifier produced by parsing. Parsing first strips an offset,
 * then splits the rest with one regular expression, then resolves the neighbor name through the
 * activity helper. It returns a holder pairing the current element with the parsed identifier.
 * Warnings from the activity helper are gathered into this parser's own pending warnings, and
 * batch, customization and clear calls are forwarded to that helper.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParserContext;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility to assist in parsing {@link ConstraintWrapper}s. Parses only the <code>other</code> neighbor, and thus 
 * can only function if provided with a {@link ElementStringParserContext}.
 *
 */
public class ConstraintParser extends CustomizableElementParser<ConstraintIdentifierHolder>{
	
	/**
	 * Relations written as two letters around an optional operator and a colon, as in "S>S:Task";
	 * parse does not keep any other relation, and format does not show it.
	 */
	private static final List<String> CUSTOM_RELATIONS = Arrays.asList("CC", "SS", "FF", "XC");
	/**
	 * Maps the operator typed in a cell to the stored qualifier; the inverse map is built from it
	 * below so the two cannot disagree.
	 */
	private static final Map<String, String> QUALIFIER_MAP = new HashMap<String, String>();
	private static final Map<String, String> INVERSE_QUALIFIER_MAP = new HashMap<String, String>();
	static {
		QUALIFIER_MAP.put("<", "LEQ");
		QUALIFIER_MAP.put(">", "GEQ");
		QUALIFIER_MAP.put("=", "EQ");
		
		for (Map.Entry<String, String> entry : QUALIFIER_MAP.entrySet()) {
			INVERSE_QUALIFIER_MAP.put(entry.getValue(), entry.getKey());
		}
	}
	
	private StringParser<Identifier> _activityHelper;
	private CalendarIdentifierParser _calendarHelper;
	/**
	 * Groups 1 and 3 are the relation letters, group 2 an operator between them, group 4 a lone
	 * leading operator, group 5 the neighbor name and group 6 the characteristics after '*'. For
	 * "S<S:Task1*x" they are S, <, S, null, Task1, x. For "CC:Task1" the greedy group 1 backtracks
	 * to give C and C. For plain "Task1" only group 5 is set.
	 */
	private final Pattern _detailPattern;
	/**
	 * When true, canParse accepts only contexts whose preferences ask for detailed neighbors.
	 */
	private boolean _canParseDetailedOnly = false;
	
	public ConstraintParser(){
		super();
		_activityHelper = createActivityHelper();
		_calendarHelper = new CalendarIdentifierParser();
		_detailPattern = Pattern.compile("(?:(?:(\\w+)([=<>])?(\\w+):)|([=<>]))?\\s*(\\w.*?)\\s*(?:\\*(\\w*))?");
	}
	
	protected StringParser<Identifier> createActivityHelper() {
		return ParserFactory.getInstance().getParser(new TypeMultiplicity("Activity", false));
	}
	
	public StringParser<Identifier> getActivityHelper() {
		return _activityHelper;
	}
		
	/**
	 * Clears the activity helper too, since findConstrainee copies its warnings into this parser.
	 */
	public void clearPendingWarnings() {
		super.clearPendingWarnings();
		getActivityHelper().clearPendingWarnings();
	}
	
	/**
	 * The activity helper is replaced by its own clone, so the copy's parsing and warnings do not
	 * run through the original's helper.
	 */
	public ConstraintParser clone() {
		ConstraintParser clone = (ConstraintParser) super.clone();
		clone._activityHelper = this._activityHelper.clone();
		return clone;
	}
	
	/**
	 * An AbstractConstraintIdentifier is a parsed value that is not yet stored, and it is
	 * formatted from its own fields; any other identifier is looked up as a ConstraintWrapper in
	 * the data model.
	 */
	public String format(ConstraintIdentifierHolder constraint, StringParserContext context){
		Identifier constraintId = constraint.getConstraintId();
		Identifier ownerId = constraint.getOwnerId();
		if(context.getPreferences().isDetailedNeighbors()){
			if(constraintId instanceof AbstractConstraintIdentifier){
				AbstractConstraintIdentifier acId = (AbstractConstraintIdentifier)constraintId;
				return formatDetailed(acId, ownerId, context);
			} else {
				return formatDetailed(constraintId, ownerId, context);
			}
		} else {
			return formatSimple(constraintId, ownerId, context);
		}
	}
	
	protected String formatSimple(Identifier constraintId, Identifier ownerId, StringParserContext context){
		//only show the appropriate neighbor that was not passed
		Identifier otherId = getOtherElement(constraintId, ownerId);
		return getActivityInfo(otherId, context);
	}
	
	/**
	 * For a parsed identifier the other side is its other field, whatever ownerId is; for a stored
	 * constraint the wrapper picks the element opposite the owner.
	 */
	private Identifier getOtherElement(Identifier constraintId, Identifier ownerId) {
		if(constraintId instanceof AbstractConstraintIdentifier){
			AbstractConstraintIdentifier aci = (AbstractConstraintIdentifier)constraintId;
			return aci.other;
		} else {
			ConstraintWrapper constraint = getConstraintForId(constraintId);
			return constraint.getOtherElement(ownerId);
		}
	}

	private String formatDetailed(Identifier constraintID, Identifier ownerId, StringParserContext context){
		ConstraintWrapper constraint = getConstraintForId(constraintID);
		// An identifier unknown to the data model formats as an empty string.
		if(constraint==null){
			constraint = getConstraintForId(constraintID);
			return "";
		}
		Identifier constraintFirst = constraint.getFirstElement();
		Identifier otherID = constraint.getOtherElement(ownerId);
		String relation=null;
		String qualifier=null;
		Double offset = null;
		Identifier offsetCalendar = null;
		// Only temporal constraints carry relation, qualifier and offset; other kinds format with
		// these left null, which yields just the neighbor name.
		if(constraint instanceof TemporalConstraintWrapper){
			TemporalConstraintWrapper temporal = (TemporalConstraintWrapper)constraint;
			relation = temporal.getRelation();
			qualifier = temporal.getQualifier();
			offset = temporal.getOffset();
			offsetCalendar = temporal.getOffsetCalendar();
		}
		return formatDetailed(constraintFirst, ownerId, otherID, relation, qualifier, offset, offsetCalendar, context);
	}
	
	private String formatDetailed(AbstractConstraintIdentifier acId, Identifier ownerId, StringParserContext context) {
		Identifier constraintFirst = acId.origin;
		Identifier otherID = acId.other;
		String relation=acId.relation;
		String qualifier=acId.qualifier;
		Double offset = acId._offset;
		Identifier offsetCalId = acId._calId;
		return formatDetailed(constraintFirst, ownerId, otherID, relation, qualifier, offset, offsetCalId, context);
	}

	/**
	 * Custom relations put the first letter, an operator, the second letter and a colon before the
	 * name. The operator is flipped when the owner is not the first element, and omitted for CC
	 * and XC. Example: relation SS, qualifier GEQ, owner first and offset 0.5 days give
	 * "S>S:Task1" and then "S+12.0>S:Task1". Otherwise any qualifier other than LEQ is prefixed,
	 * so EQ with offset 0.5 gives "+12.0->=Task1" when the owner is first and "=Task1+12.0" when
	 * it is not.
	 */
	protected String formatDetailed(Identifier constraintFirst, Identifier ownerId, Identifier otherID, String relation, String qualifier, Double offset, Identifier calId, StringParserContext context){
		StringBuilder sb = new StringBuilder();
		String activityName = getActivityInfo(otherID, context);
		boolean isCustomRelation = false;
		if(relation != null && CUSTOM_RELATIONS.contains(relation)){
			isCustomRelation = true;
			sb.append(relation.charAt(0));
			if(qualifier != null && INVERSE_QUALIFIER_MAP.containsKey(qualifier)){
				String displayQualifier = INVERSE_QUALIFIER_MAP.get(qualifier);
				if(!constraintFirst.equals(ownerId)){
					displayQualifier = "<".equals(displayQualifier) ? ">" :
									   ">".equals(displayQualifier) ? "<" : displayQualifier;
				}
				if(!"CC".equals(relation) && !"XC".equals(relation)){
					sb.append(displayQualifier);
				}
			}
			sb.append(relation.charAt(1));
			sb.append(":");
		} else if(qualifier != null && !"LEQ".equals(qualifier)){
			//LEQ is an 'invisible' operator, which can also be left out.
			sb.append(INVERSE_QUALIFIER_MAP.get(qualifier));
		}
		sb.append(activityName);
		// Offsets are held in days and shown in hours; a zero or null offset adds nothing, and a
		// calendar named 24/7 is left out of the text.
		if(offset != null && offset != 0.){
			boolean thisIsPred = constraintFirst.equals(ownerId);
			double hourOffset = offset * 24;
			String calname = calId == null ? null : _calendarHelper.format(calId, context);
			boolean includeCalname = calname != null && !"24/7".equals(calname);  //if the name itself is null, this will be false
			if(includeCalname) {
				calname = " ("+calname+")";
			}
			if(isCustomRelation){
				String offsetRelation = thisIsPred ? "+": "-";
				// Index 1 is just after the first relation letter, which is where checkForOffset
				// looks for the sign in the tabular column.
				sb.insert(1, offsetRelation + hourOffset + (includeCalname ? calname : ""));
			} else {
				if(thisIsPred){
					sb.insert(0, "+"+hourOffset+(includeCalname?calname:"")+"->");
				} else {
					sb.append("+"+hourOffset+(includeCalname?calname:""));
				}
			}
		}
		return sb.toString();
	}

	protected ConstraintWrapper getConstraintForId(Identifier constraintID){
		return getDataModel().getConstraint(constraintID);
	}


	protected String getActivityInfo(Identifier otherId, StringParserContext context) {
		return _activityHelper.format(otherId, context);
	}
	
	/**
	 * Removes an offset from the text, stores it in absID in days, and returns the remaining text
	 * plus whether the current element should become the second one (null when the text gives no
	 * direction). In the tabular "other neighbors" column the sign follows the first letter.
	 * Elsewhere everything after the first '+' is the offset, and a "->" inside it marks an offset
	 * written before the name.
	 */
	protected Pair<String, Boolean> checkForOffset(String str, StringParserContext context, AbstractConstraintIdentifier absID) {
		Double offset = null;
		String offsetStr = null;
		String trimmedStr = null;
		Boolean thisIsSecond = null;
		if(context instanceof TabularParserContext && 
				"other neighbors".equals(((TabularParserContext)context).getColumn().getColumnName())){
			int offsetPosition = 1;
			// In the "other neighbors" column the sign sits at index 1, after the first relation
			// letter. A string shorter than two characters has no sign.
			char offsetIndicator = str.length() > offsetPosition ? str.charAt(offsetPosition) : ' ';
			if('+' == offsetIndicator || '-' == offsetIndicator){
				if('-' == offsetIndicator){
					thisIsSecond = true;
				} else {
					thisIsSecond = false;
				}
				offsetPosition++;
				StringBuilder offsetString = new StringBuilder();
				while(offsetPosition < str.length()){
					char currChar = str.charAt(offsetPosition);
					if(currChar == '<' || currChar == '>' || currChar == '='){
						break;
					}
					// Without an operator, as in "C+12.0C:X", the offset ends before the second
					// relation letter that precedes ':'.
					if(currChar == ':'){
						if(offsetString.length() > 0){
							offsetString.setLength(offsetString.length() - 1);
						}
						break;
					}
					offsetString.append(currChar);
					offsetPosition++;
				}
				offsetStr = offsetString.toString();
				// Removes the sign and offset text, e.g. "S+12.0>S:Task1" becomes "S>S:Task1".
				trimmedStr = str.replace(""+offsetIndicator+offsetStr, "");
			}
		} else if(str.contains("+")){
			offsetStr = str.substring(str.indexOf("+")+1);
			trimmedStr = str.substring(0, str.indexOf("+"));
			if(offsetStr.contains("->")){
				trimmedStr = offsetStr.substring(offsetStr.indexOf("->")+"->".length());
				offsetStr = offsetStr.substring(0, offsetStr.indexOf("->"));
			}
		}
				
		// Text such as "12.0 (Work)" loses its calendar part here. If what remains is not a
		// number, no offset is stored and the original string is returned unchanged, so a '+'
		// inside a name survives. Twelve hours become 0.5 days.
		offsetStr = checkForOffsetCalendar(offsetStr, context, absID);
		if(offsetStr != null && AuroraUtil.isDouble(offsetStr)){
			offset = Double.parseDouble(offsetStr);
			offset = offset/24;  
			absID._offset = offset;
			str = trimmedStr;
		}
		return new Pair<String,Boolean>(str, thisIsSecond);
	}
	
	/**
	 * Takes the text between the first '(' and the first ')' as a calendar name and clears absID's
	 * calendar. It sets the calendar again only if the calendar helper resolves the name, and a
	 * parse failure is swallowed, leaving it null. The number before '(' is returned trimmed;
	 * without both brackets the text is returned as is.
	 */
	protected String checkForOffsetCalendar(String offsetStr, StringParserContext context, AbstractConstraintIdentifier absID) {
		if(offsetStr == null) return null;
		if(offsetStr.contains("(")){
			int calnameStartIndex = offsetStr.indexOf("(");
			int calnameEndIndex = offsetStr.indexOf(")");
			if(calnameStartIndex != -1 && calnameEndIndex != -1){
				String calname = offsetStr.substring(calnameStartIndex+1, calnameEndIndex);
				offsetStr = offsetStr.substring(0, calnameStartIndex).trim();
				//reset any previously parsed calendar
				absID._calId = null; 
				try {
					Identifier calId = _calendarHelper.parse(calname, context);
					if(calId != null){
						absID._calId = calId;
					}
				} catch (Exception e) {
					//no-op
				}
			}
		}
		
		return offsetStr;
	}
	
	/**
	 * Returns null rather than throwing when the neighbor cannot be found or is the current
	 * element, adding a warning in the latter case. It throws ParseException for a non-element
	 * context or for detailed text the pattern rejects, and passes on any ParseException from the
	 * activity helper.
	 */
	public ConstraintIdentifierHolder parse(String str, StringParserContext context) throws ParseException {
		clearPendingWarnings();
		Boolean thisShouldBeSecond = null;
		if(context != null && context instanceof ElementStringParserContext){
			ElementStringParserContext eContext = (ElementStringParserContext)context;
			
			AbstractConstraintIdentifier absID = createAbstractIdentifier();
			String constrainee;
			if(eContext.getPreferences().isDetailedNeighbors()){
				// The offset must be removed first, because the pattern has no place for it.
				Pair<String,Boolean> evaluatedStr = checkForOffset(str,context,absID);
				if(evaluatedStr!=null){
					str = evaluatedStr.first;
					thisShouldBeSecond = evaluatedStr.second;
				}
				
				Matcher matcher = _detailPattern.matcher(str);
				boolean matches = matcher.matches();
				if(!matches) {
					throw new ParseException(String.format("Could not parse detailed constraint: %s", str), 0);
				}
				
				String relationPart1 = matcher.group(1);
				String qualifier = matcher.group(2);
				// An operator between relation letters wins; otherwise a lone leading one, as in
				// "=Task1", is used.
				if(qualifier==null){
					qualifier = matcher.group(4);
				}
				String relationPart2 = matcher.group(3);
				constrainee = matcher.group(5);
				String characteristics = matcher.group(6);
				
				StringBuilder relation = new StringBuilder();
				if(relationPart1 != null){
					relation.append(relationPart1);
				}
				if(relationPart2 != null){
					relation.append(relationPart2);
				}
				// Relation letters outside the custom list, such as "SF", are dropped, leaving
				// relation null.
				if(CUSTOM_RELATIONS.contains(relation.toString())){					
					absID.relation = relation.toString();
				}
				
				// Characteristic 'x' forces EQ even when an operator was typed; an absent or
				// unknown operator leaves qualifier null.
				if(characteristics != null && characteristics.contains("x")){
					absID.qualifier = "EQ";
				} else if(QUALIFIER_MAP.containsKey(qualifier)){
					absID.qualifier = QUALIFIER_MAP.get(qualifier);
				}
			} else {
				constrainee = str;
			}
			
			Identifier other = findConstrainee(constrainee, eContext);
			// Origin starts as the current element; a minus sign in the tabular column then swaps
			// origin and other and turns LEQ into GEQ or back.
			absID.origin = eContext.getCurrentId();
			absID.other = other;
			// make sure its always second - origin shouldn't be second with minus-offset, and shouldn't be first
			// with plus offset and if thisIsSecond==null we can safely ignore it
			if(thisShouldBeSecond != null && thisShouldBeSecond && !eContext.getCurrentId().equals(absID.other)) {
				absID.reverseConstraint();
			}
						
			if(other == null){
				//couldn't find a neighbor - this parser will not throw an error itself
				return null;
			}
						
			if(other.equals(eContext.getCurrentId())){
				addPendingWarning(new StringParserWarning(this, str, 
						String.format("Cannot create self-constraint with %s", constrainee), StringParserWarning.WarningType.FORMAT));
				return null;
			}
			
			return new ConstraintIdentifierHolder(eContext.getCurrentId(), absID);
		}
		throw new ParseException("Cannot parse constraints without an ElementStringParserContext", 0);
	}

	/**
	 * Warnings from the activity helper are copied here so callers see them on this parser.
	 */
	protected Identifier findConstrainee(String constrainee, ElementStringParserContext context) throws ParseException {
		Identifier parseId = _activityHelper.parse(constrainee, context);
		addPendingWarnings(_activityHelper.getPendingWarnings());
		return parseId;
	}
	
	/**
	 * With no context there is no expectation text and null is returned.
	 */
	public String getExpectation(StringParserContext context){
		if(context != null){
			if(context.getPreferences().isDetailedNeighbors()){
				return "constraint identifier in the form NAME*characteristics";
			} else {
				return "name of a constrained neighbor";
			}
		}
		return null;
	}
	
	protected AbstractConstraintIdentifier createAbstractIdentifier(){
		return new AbstractConstraintIdentifier();
	}
	
	public boolean shouldSortUsingFormattedValues() {
		return false;
	}
	
	/**
	 * Orders holders by their other neighbor alone, using the activity helper's comparator, so
	 * relation, qualifier and offset do not affect the order.
	 */
	public Comparator<ConstraintIdentifierHolder> getComparator(final StringParserContext context){
		return new Comparator<ConstraintIdentifierHolder>(){

			@Override
			public int compare(ConstraintIdentifierHolder o1, ConstraintIdentifierHolder o2) {
				Identifier constraintId1 = o1.getConstraintId();
				Identifier constraintId2 = o2.getConstraintId();
				Identifier ownerId1 = o1.getOwnerId();
				Identifier ownerId2 = o2.getOwnerId();
				Identifier other1 = getOtherElement(constraintId1, ownerId1);
				Identifier other2 = getOtherElement(constraintId2, ownerId2);
				
				return _activityHelper.getComparator(context).compare(other1, other2);
			}
			
		};
	}

	/**
	 * Customization is delegated: it is available only when the activity helper is itself a
	 * CustomizableElementParser; otherwise these methods report false, ignore the field and give
	 * no element type.
	 */
	@Override
	public boolean isCustomizable() {
		if(_activityHelper instanceof CustomizableElementParser){
			return ((CustomizableElementParser<Identifier>) _activityHelper).isCustomizable();
		}
		return false;
	}

	@Override
	public void setCustomField(String field) {
		if(_activityHelper instanceof CustomizableElementParser){
			((CustomizableElementParser<Identifier>) _activityHelper).setCustomField(field);
		}		
	}

	@Override
	public String getCustomElementType() {
		if(_activityHelper instanceof CustomizableElementParser){
			return ((CustomizableElementParser<Identifier>) _activityHelper).getCustomElementType();
		}		
		return null;
	}
	
	/**
	 * <code>true</code> if this parser can only parse <em>detailed</em> constraints, <code>false</code> (the default)
	 * if both detailed and non-detailed constraints are available.
	 */
	public void setCanParseDetailedOnly(boolean detailedOnly) {
		_canParseDetailedOnly = detailedOnly;
	}
	
	/**
	 * Requires the base check and, in detailed-only mode, the detailed-neighbors preference.
	 */
	public boolean canParse(StringParserContext context) {
		if(super.canParse(context) && (!_canParseDetailedOnly || context.getPreferences().isDetailedNeighbors())) {
			return true;
		}
		return false;
	}
	
	public boolean canParseBlank(StringParserContext context) {
		//blank entries are accepted regardless of the detailed-only setting
		return super.canParse(context);
	}
	
	/**
	 * Batch boundaries are passed to the activity helper after this parser, so both see the same
	 * batch.
	 */
	@Override
	public void beginBatchElementChange(StringParserContext context) {
		super.beginBatchElementChange(context);
		getActivityHelper().beginBatchElementChange(context);
	}
	
	@Override
	public void completeBatchElementChange() {
		super.completeBatchElementChange();
		getActivityHelper().completeBatchElementChange();
	}
	
	/**
	 * A constraint built by parsing, before it exists in the model. Offsets are in days, and
	 * origin is the element the text was typed on unless reversed.
	 */
	public static class AbstractConstraintIdentifier extends Identifier implements ConstraintProperties.TemporalConstraintProperties {		
		public Identifier origin;
		public Identifier other;
		public String relation = null;
		public String qualifier = null;
		public Double _offset = null;
		public Double _maxOffset = null;
		public Identifier _calId = null;
		
		/**
		 * Prints for example "A LEQSS B"; a null qualifier or relation appears as "null".
		 */
		public String toString() {
			return origin + " " + qualifier+relation +" " + other;
		}
		/**
		 * Swapping sides and turning LEQ into GEQ (and back) describes the same constraint from
		 * the other element; EQ and null are kept.
		 */
		public void reverseConstraint(){
			Identifier holder = origin;
			origin = other;
			other = holder;
			if("GEQ".equals(qualifier)){
				qualifier = "LEQ";
			} else if("LEQ".equals(qualifier)){
				qualifier = "GEQ";
			}
		}
		
		/**
		 * Returns <code>true</code> if the provided {@link ConstraintWrapper} 'equals' this constraint
		 * for view-determination purposes.
		 * 
		 * @param constraint A {@link ConstraintWrapper} to be tested
		 * @return <code>true</code> if the constraints are semantically equal
		 */
		public boolean equivalentTo(ConstraintWrapper constraint){
			// Compares against a stored constraint seen from origin. A missing offset counts as 0
			// on both sides, while max offset and calendar must match exactly. A null qualifier
			// matches a stored LEQ, and a null relation matches a stored FS.
			if(other.equals(constraint.getOtherElement(origin))){
				Double constraintOffset = (Double) constraint.getPropertyValue("offset");
				if(constraintOffset==null) {
					constraintOffset = 0.;
				}
				Double currOffset = _offset;
				if(currOffset==null) {
					currOffset = 0.;
				}
				if(!Objects.equal(constraintOffset, currOffset)){
					return false;
				}
				Double constraintMaxOffset = (Double) constraint.getPropertyValue("max offset");
				if(!Objects.equal(constraintMaxOffset, _maxOffset)){
					return false;
				}
				if(!Objects.equal(_calId, constraint.getPropertyValue("offset calendar"))){
					return false;
				}
				String constraintQualifier = (String) constraint.getPropertyValue("qualifier");
				if((qualifier == null && "LEQ".equals(constraintQualifier)) 
						|| qualifier != null && qualifier.equals(constraintQualifier)){
					String constraintRelation = (String) constraint.getPropertyValue("relation");
					if((relation == null && "FS".equals(constraintRelation))
							|| relation != null && relation.equals(constraintRelation)){
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Null-safe hash, giving 0 for null.
		 */
		private static int hashCode(Object o){
			return o == null ? 0 : o.hashCode();
		}
		
		/**
		 * Summation makes the hash independent of which side is origin, and GEQ is hashed as LEQ,
		 * so a reversed copy made by reverseConstraint hashes like the original.
		 */
		public int hashCode(){
			return hashCode(origin) + hashCode(other) + hashCode(getHashQualifier(qualifier)) + hashCode(relation) 
				+ hashCode(_offset) + hashCode(_maxOffset) + hashCode(_calId);
		}
		
		protected String getHashQualifier(String qualifier){
			if("GEQ".equals(qualifier)){
				return "LEQ";
			} else {
				return qualifier;
			}
		}
				
		/**
		 * Null-safe equality: two nulls are equal, and a single null is not.
		 */
		private static boolean equals(Object o1, Object o2){
			if(o1 == o2) {
				return true;
			}
			if(o1 == null || !o1.equals(o2)) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Equal when every field matches, or when the two are mirror images: sides swapped, the
		 * same offsets and calendar, and either the same CC or XC relation with any qualifier, or
		 * the same relation with both qualifiers EQ or with opposite LEQ and GEQ. Example: A LEQ
		 * SS B equals B GEQ SS A.
		 */
		public boolean equals(Object o){
			if(o instanceof AbstractConstraintIdentifier){
				AbstractConstraintIdentifier that = (AbstractConstraintIdentifier)o;
				if(equals(origin, that.origin) && equals(other, that.other) &&
						equals(relation, that.relation) && equals(qualifier, that.qualifier) &&
						equals(_offset, that._offset) && equals(_maxOffset, that._maxOffset) && equals(_calId, that._calId)){
					return true;
				} else {
					boolean isInverted = equals(origin, that.other) && equals(other, that.origin);
					if(isInverted){
						if(!equals(_offset, that._offset)){
							return false;
						}
						if(!equals(_maxOffset, that._maxOffset)){
							return false;
						}
						if(!equals(_calId, that._calId)){
							return false;
						}
						
						/* we may be inverted because only one direction may be needed to describe the constraint 
						* either way, we need to eat the qualifier, and make sure everything else is the same
						*/
						boolean isOrderIrrelevant = equals(relation, that.relation) 
						&& ("XC".equals(relation) || "CC".equals(relation)); 
						if(isOrderIrrelevant && isInverted){
							return true;
						} 
						
						boolean isEqualsQualifier = "EQ".equals(qualifier) 
										&& equals(qualifier, that.qualifier);
						boolean isInvertedQualifier = ("LEQ".equals(qualifier) && "GEQ".equals(that.qualifier))
							|| ("GEQ".equals(qualifier) && "LEQ".equals(that.qualifier));
						boolean isSameRelation = equals(relation, that.relation);
						if((isEqualsQualifier || isInvertedQualifier) && isSameRelation && isInverted){
							return true;
						}

						System.out.println("Not equivalent");
					}
				}
			}
			
			return false;
		}
			
	}
}
