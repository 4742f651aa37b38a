/*
 * Converts a list of ResourceCombination option sets to and from text in three notations: a plain
 * list of resource names, a tagged notation such as <XOR>(1-R1 <AND>(1-R2 <OR>(4-R3 4-R4))), and a
 * readable notation using xor, and, or with brackets. Formatting reads each requirement either
 * from an AbstractResourceRequirementIdentifier or from the data-model option element that
 * trySetTransientRoe loads into _transientRoe, so that call must come before getResourceOrSetID
 * and getRequirementQuantity. Parsing first turns comma decimals into periods. Readable text is
 * checked and rewritten into the tagged notation, and parseDetailed then consumes a shared
 * StringBuilder through parseOption, parseRequirement, parseRequirementIDNew and extractName.
 * Names are matched against all resource and set names sorted longest first, a list cached between
 * beginBatchElementChange and completeBatchElementChange.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each element of the value list is one alternative (an option set), and each option set holds
 * requirement identifiers that are all needed together.
 */
public class ResourceRequirementParser extends CustomizableElementParser<List<ResourceCombination>> {

    /**
     * Option element of the requirement currently being formatted or flattened; trySetTransientRoe
     * resets it for every requirement, and it stays null for parsed identifiers or ids missing
     * from the data model. Being transient, it is skipped by Java serialization.
     */
    transient ResourceOptionElementWrapper    _transientRoe;
    
    /**
     * Default-locale format with no minimum fraction digits, so 2.0 prints as "2" and 1.5 as "1.5"
     * or "1,5"; isInCommaDecimalLocale also probes it to detect the locale.
     */
    NumberFormat                          _numberFormat;
    /**
     * Helpers from ParserFactory for the "Resource" type; the list helper formats and compares
     * flattened name lists, the single helper formats one resource or set name.
     */
    private StringParser<Collection<Identifier>>  _identifierListHelper;
    private StringParser<Identifier>  _identifierHelper;

    /**
     * Set by parseDetailed when it added an <AND>( ... ) wrapper around the input, so error
     * messages can strip the added closing parenthesis.
     */
    private boolean                            _wrappedInputInAndClause;
    /**
     * This flag and the next are cleared at the start of each regex attempt in
     * parseRequirementIDNew and record why the most recent requirement failed; the error-message
     * builders read them.
     */
    private boolean                      _requirementDidNotMatchPattern;
    private boolean                       _resourceNameInRequirementIsUnknown;


    /**
     * Orders names so that longer names come first: "Crane A" (7) against "Crane" (5) returns -1,
     * the reverse returns 1. Names of equal length compare as 0, and a null name sorts after a
     * non-null one. extractName takes the first name that fits, so without this order "Crane A"
     * text would be read as "Crane" followed by a space.
     */
    private class ResourceNameSorter implements Comparator<String>{
        @Override
        public int compare(String name1, String name2){

            if (Objects.equal(name1, name2))
                return 0;

            //longer names come first so the longest matching name is found first; null sorts last
            else if (name2 != null && (name1 == null ||
                    name1.length() <= name2.length())){
                // Reached when name1 is null or not longer than name2; equal lengths give 0, a
                // strictly shorter or null name1 gives 1.
                if (name1 != null && name1.length() >= name2.length())
                    return 0;
                return 1;
            }
            else
              return -1;
        }
    }

      /**
       * Requirement built by the parser rather than held in the data model: a quantity (-1 meaning
       * "all") and the resource or set it targets, plus optional variable-labor properties.
       */
      public static class AbstractResourceRequirementIdentifier extends Identifier{
        
        public double           quantity;
        public Identifier  resourceOrSet;
        
        protected Map<String, Object>  _supplementalProperties;
        
        public AbstractResourceRequirementIdentifier(){}
        
        /**
         * Only the identifier value is copied from origin; quantity stays 0 and resourceOrSet
         * stays null.
         */
        public AbstractResourceRequirementIdentifier(Identifier origin){
            super(origin.getValue());
        }
        
        /**
         * Matches when the wrapper's quantity equals this quantity numerically and it targets the
         * same resource or set; a null quantity or null target gives false.
         */
        public boolean equivalentTo(ResourceOptionElementWrapper optionElement){
            if (optionElement.getQuantity() != null && optionElement.getQuantity() == quantity &&
                    optionElement.getResourceOrSet() != null && optionElement.getResourceOrSet().equals(resourceOrSet))
                return true;
            return false;
        }
        
         /**
          * Same comparison, with the option element looked up by id in the data model held by
          * GuiFacade.
          */
         public boolean equivalentTo(Identifier roeId){
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            ResourceOptionElementWrapper roe = dataModel.getResourceOptionElement(roeId);
            if (roe.getQuantity() == quantity &&
                    roe.getResourceOrSet().equals(resourceOrSet))
                return true;
            return false;
        }

        public Map<String, Object> getSupplementalProperties() {
            return _supplementalProperties;
        }
        
        public void setSupplementalProperties (Map<String, Object> supplementalProperties){
            _supplementalProperties = supplementalProperties;
        }
        
        /**
         * The map is created with capacity 5 on first use, enough for the five properties
         * VariableQuantInfo writes.
         */
        public void setSupplementalProperty(String propName, Object propVal){
            if (_supplementalProperties == null)
                _supplementalProperties = new HashMap<String, Object>(5);
            _supplementalProperties.put(propName, propVal);
            
        }

        /**
         * One AttributeValue per property name and value; the order follows the HashMap's key
         * iteration.
         */
        public List<AttributeValue> getSlotsChanged() {
            //always builds a new list from the supplemental properties
            List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
            if (_supplementalProperties == null)
                return slotsChanged;
            for (String prop : _supplementalProperties.keySet())
                slotsChanged.add(new AttributeValue(prop, _supplementalProperties.get(prop)));
            return slotsChanged;
        }

        /**
         * Only quantity and target are compared; the identifier value and supplemental properties
         * are ignored, so two parsed requirements with the same target and quantity are equal even
         * if their variable-labor ranges differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AbstractResourceRequirementIdentifier){
                AbstractResourceRequirementIdentifier otherId = (AbstractResourceRequirementIdentifier)obj;
                if (quantity != otherId.quantity)
                    return false;
                if (!Objects.equal(resourceOrSet, otherId.resourceOrSet)){
                    return false;
                }
                return true;
            }
            return false;
        }
    }
    
    /**
     * The helpers come from overridable factory methods, so a subclass can change how names are
     * formatted.
     */
    public ResourceRequirementParser(){
        _identifierHelper = createIdentifierHelper();
        _identifierListHelper = createIdentifierListHelper();
     	_numberFormat = NumberFormat.getInstance();
     	_numberFormat.setMinimumFractionDigits(0);
    }

    /**
     * The helper references are replaced with clones of the helpers, so the two parsers do not
     * share helper objects and setCustomField on one does not go through the other's helpers.
     */
    @Override
    public ResourceRequirementParser clone() {
        ResourceRequirementParser clone = (ResourceRequirementParser) super.clone();
        clone._identifierHelper = _identifierHelper.clone();
        clone._identifierListHelper = _identifierListHelper.clone();
        return clone;
    }

    /**
     * Non-multiple "Resource" parser, used by formatResource for one name.
     */
    protected StringParser<Identifier> createIdentifierHelper(){
    	return ParserFactory.getInstance().
    	getParser(new TypeMultiplicity("Resource", false));
    }
    /**
     * Multiple "Resource" parser, used for the simple format and for comparing.
     */
    protected StringParser<Collection<Identifier>> createIdentifierListHelper(){
    	return ParserFactory.getInstance().
    	getParser(new TypeMultiplicity("Resource", true));
    }

	/**
	 * Detailed and readable preferences select formatPretty, detailed alone selects
	 * formatDetailed, and a null context or simple mode selects formatSimple.
	 */
	@Override
	public String format(List<ResourceCombination> optionSets, StringParserContext context) {
		if (context != null && context.getPreferences().isDetailedRequirements()){
			if (context.getPreferences().isMakeMoreReadable()){
				return formatPretty(optionSets, context);
			}
			else
				return formatDetailed(optionSets, context);
		}
		return formatSimple(optionSets, context);
	}

	/**
	 * Example: sets {1-R1} and {1-R2, 4 of set S holding R3 and R4} with exploding on give "1-R1
	 * xor [1-R2 and (4-R3 or 4-R4)]"; brackets appear only around a set with several requirements
	 * when there are several sets. Requirements whose target cannot be resolved are left out.
	 */
	private String formatPretty(List<ResourceCombination> optionSets, StringParserContext context){
		if (optionSets == null)
			return "";
		
		// Empty sets are dropped first so they neither add an empty xor member nor count toward
		// the bracket decision.
		optionSets = getCleanedUpSets(optionSets);
		
        List<String> optionSetList = new ArrayList<String>();
        for (ResourceCombination optionSet : optionSets){
    		//build up a list of requirement strings for this option set
    		List<String> requirementList = new ArrayList<String>();
    		
    		//build the requirement strings one at a time
            for (Identifier roe : optionSet.getRequirements()){
                // Must come before the two getters, which read _transientRoe for data-model ids.
                trySetTransientRoe(roe);
                Identifier resourceOrSetID = getResourceOrSetID(roe);
                Double quantity = getRequirementQuantity(roe);
                
                if (resourceOrSetID != null){
                	// Only a resource set can be exploded into its members; anything else is
                	// printed by name.
                	GuiModelElementWrapper element = getDataModel().getElement(resourceOrSetID);
                	StringBuilder temp = new StringBuilder();
                	if (element instanceof ResourceSetWrapper){
                		ResourceSetWrapper resourceSet = (ResourceSetWrapper)element;
                		formatResourceSetPretty(quantity, resourceSet, temp, context);
                	}
                	else
                		formatResource(quantity, resourceOrSetID, temp, context);
                	requirementList.add(temp.toString());
                }
            }
            //no brackets needed if there's only 1 option set or only 1 requirement in it
            boolean noBrackets = optionSets.size() <= 1 || requirementList.size() <= 1;
            String format = noBrackets ? "%s" : "[%s]";

            //Wrap our requirement list in a bracket, and join it with " and " so that
            //it forms an AND option set clause
            optionSetList.add(String.format(format, Joiner.on(" and ").join (requirementList)));
        }
        
        //glue together all the option sets, forming an XOR clause
        return Joiner.on(" xor ").join(optionSetList);
	}

	
	/**
	 * Every member gets the set's quantity, e.g. quantity 4 over R3 and R4 gives "(4-R3 or 4-R4)",
	 * which PrettyTextParser reads back as an <OR> clause.
	 */
	private void formatResourceSetPretty(Double quantity,
			ResourceSetWrapper resourceSet, StringBuilder sb,
			StringParserContext context) {
        // When exploding is off or the set has no resources array, the set is printed by name
        // through formatResource.
        if (context.getPreferences().isExplodeResourceSets() && resourceSet.getResources() != null){
    		//build a requirement string for each resource in the set and
    		//join them with "or" to indicate that we need one of these 
        	sb.append("(");
    		List<String> resourceList = new ArrayList<String>();
            for (int i = 0; i < resourceSet.getResources().length; i++){
            	StringBuilder temp = new StringBuilder();
                formatResource(quantity, resourceSet.getResources()[i], temp, context);
                resourceList.add(temp.toString());
            }
            sb.append(Joiner.on(" or ").join(resourceList));
            sb.append(")");
        }
        //otherwise just print the resource set itself
        else
            formatResource(quantity, resourceSet.getUniqueName(), sb, context);
	}

	/**
	 * Keeps sets that report requirements, in order; inactive sets are kept here, unlike in
	 * getResourceOrSetList.
	 */
	private List<ResourceCombination> getCleanedUpSets(List<ResourceCombination> optionSets){
		List<ResourceCombination> cleanedUpSets = new ArrayList<ResourceCombination>();
		for (ResourceCombination optionSet : optionSets)
			if (optionSet.hasRequirements())
				cleanedUpSets.add(optionSet);
		return cleanedUpSets;
	}
	
    /**
     * Example: one set {1-R1} gives "1-R1"; sets {1-R1} and {1-R2, 2-R3} give "<XOR>(1-R1
     * <AND>(1-R2 2-R3))". A null list gives "".
     */
    private String formatDetailed(List<ResourceCombination> optionSets, StringParserContext context) {
        StringBuilder sb = new StringBuilder();
        if (optionSets != null) {
            optionSets = getCleanedUpSets(optionSets);
            if (optionSets.size() > 1) {
                sb.append("<XOR>(");
            }
            for (int i = 0; i < optionSets.size(); i++) {
                formatOptionSet(optionSets.get(i), sb, context);
                if (i < optionSets.size() - 1) {
                    sb.append(" ");
                }
            }
            if (optionSets.size() > 1) {
                sb.append(")");
            }
        }
        return sb.toString();
    }

    private void formatOptionSet(ResourceCombination optionSet, StringBuilder sb, StringParserContext context) {
        // The <AND>( wrapper is added only for more than one requirement, matching parseDetailed,
        // which treats unwrapped text as one requirement.
        boolean addParentheses = optionSet.getNumRequirements() > 1;
        if (addParentheses)
            sb.append("<AND>(");

        boolean first = true;
        for (Identifier roe : optionSet.getRequirements()) {
            if (first) {
                first = false;
            } else {
                sb.append(" ");
            }
            formatOption(roe, sb, context);

        }

        if (addParentheses)
            sb.append(")");
    }

    /**
     * Same per-requirement logic as formatPretty but writing tags; nothing is written when the
     * target cannot be resolved.
     */
    private void formatOption(Identifier optionID, StringBuilder sb, StringParserContext context) {
        trySetTransientRoe(optionID);
        Identifier resourceOrSetID = getResourceOrSetID(optionID);
        Double quantity = getRequirementQuantity(optionID);

        if (resourceOrSetID != null){
        	GuiModelElementWrapper element = getDataModel().getElement(resourceOrSetID);
        	if (element instanceof ResourceSetWrapper){
        		ResourceSetWrapper resourceSet = (ResourceSetWrapper)element;
            	formatResourceSet(quantity, resourceSet, sb, context);
        	}
            else
                formatResource(quantity, resourceOrSetID, sb, context);
        }

    }

    /**
     * Exploding writes "<OR>(4-R3 4-R4)" with members separated by single spaces, the form
     * parseRequirement expects.
     */
    private void formatResourceSet(Double quantity,
    		ResourceSetWrapper resourceSet, StringBuilder sb, StringParserContext context) {
        if (context.getPreferences().isExplodeResourceSets() && resourceSet.getResources() != null){
            sb.append("<OR>(");
            for (int i = 0; i < resourceSet.getResources().length; i++){
                formatResource(quantity, resourceSet.getResources()[i], sb, context);
                if (i < resourceSet.getResources().length - 1)
                    sb.append(" ");
            }
            sb.append(")");
        }
        //otherwise just print the resource set itself
        else
            formatResource(quantity, resourceSet.getUniqueName(), sb, context);
    }

    /**
     * Formats 1.5 with the default-locale format; output such as "1,5" marks a comma-decimal
     * locale. Grouping separators cannot appear for this value, so any comma is the decimal mark.
     */
    protected boolean isInCommaDecimalLocale() {
		String sample = _numberFormat.format(1.5);
		if (sample.contains(",")){
			return true;
		}
		return false;
	}
    
    /**
     * Produces "all-Name" for quantity -1, "3-Name" for a fixed quantity, or "2-5: Name" when the
     * option element is variable labor with max above min. Only requirements backed by a
     * data-model option element can print a range, since _transientRoe stays null for parsed
     * identifiers.
     */
    private void formatResource(Double quantity, Identifier resourceOrSetID, StringBuilder sb, StringParserContext context) {
        String name = _identifierHelper.format(resourceOrSetID, context);
        String delimiter = "-";
        if (quantity == -1){
            sb.append("all");
        }
        else {
        	String quantStr = null;
        	if (_transientRoe != null){
        		Boolean isVariable = _transientRoe.hasProperty("is variable labor")
        				? (Boolean)_transientRoe.getPropertyValue("is variable labor") : null;
        		if (isVariable != null && isVariable){
        			
        			Double min = (Double)_transientRoe.getPropertyValue("variable labor min");
        			Double max = (Double)_transientRoe.getPropertyValue("variable labor max");
        			if (min != null && max != null && max > min){
        				quantStr = new StringBuilder().append(_numberFormat.format(min)).append(delimiter).append(_numberFormat.format(max)).toString();
        				// With a range the separator becomes ": " so the range's own hyphen is not
        				// followed by another; tryParseVariableLabor looks for this ": ".
        				delimiter = ": ";
        			}
        		}
        	}
        	if (quantStr == null)
        		quantStr = _numberFormat.format(quantity);
            sb.append(quantStr);
        }
        sb.append(delimiter);
        sb.append(name);
    }


    /**
     * Quantities and structure are dropped: only the names of targets in active sets are
     * formatted, and "" is returned when none are found.
     */
    private String formatSimple(List<ResourceCombination> optionSets, StringParserContext context){
        ResourceCombination resourceIDs = getResourceOrSetList(optionSets);
    	if (!resourceIDs.hasRequirements())
    		return "";
    	return _identifierListHelper.format(resourceIDs.getRequirements(), context);
    }



    /**
     * Flattens the targets of every active, non-empty option set into one ResourceCombination in
     * encounter order; requirements whose target cannot be resolved are skipped. A null list
     * yields an empty combination. Used by formatSimple and by the comparator, and it changes
     * _transientRoe as a side effect.
     */
    protected ResourceCombination getResourceOrSetList(List<ResourceCombination> optionSets) {
        ResourceCombination resourceIDs = new ResourceCombination();
        if (optionSets != null) {
            for (ResourceCombination optionSet : optionSets) {
                if (!optionSet.isActive() || !optionSet.hasRequirements())
                    continue;
                for (Identifier optionID : optionSet.getRequirements()) {
                    trySetTransientRoe(optionID);
                    Identifier resourceOrSetID = getResourceOrSetID(optionID);
                    if (resourceOrSetID != null)
                        resourceIDs.addRequirement(resourceOrSetID);

                }
            }
            return resourceIDs;
        }

        return resourceIDs;
    }

    protected void trySetTransientRoe(Identifier optionElementID){

        // Cleared first so a previous requirement's element cannot be read for this one.
        _transientRoe = null;
        if (optionElementID instanceof AbstractResourceRequirementIdentifier){
           return;
        }
        // Ids not present in the data model leave the field null, so the getters fall back to null
        // and 0.
        if (getDataModel().hasElement(optionElementID))
            _transientRoe = getDataModel().getResourceOptionElement(optionElementID);
    }
    /**
     * Parsed identifiers carry their target directly; otherwise the loaded option element supplies
     * it.
     */
    protected Identifier getResourceOrSetID(Identifier optionElementID) {
        if (optionElementID instanceof AbstractResourceRequirementIdentifier){
            return ((AbstractResourceRequirementIdentifier)optionElementID).resourceOrSet;
        }
        if (_transientRoe != null)
            return _transientRoe.getResourceOrSet();
        return null;
    }

    /**
     * Returns 0 when neither a parsed identifier nor a loaded option element gives a quantity.
     */
    protected Double getRequirementQuantity(Identifier optionElementID){
        if (optionElementID instanceof AbstractResourceRequirementIdentifier){
            return ((AbstractResourceRequirementIdentifier)optionElementID).quantity;
        }
        if (_transientRoe != null)
            return _transientRoe.getQuantity();
        return 0d;
    }


    /**
     * The tagged example uses HTML entities so the angle brackets show when the text is rendered
     * as HTML.
     */
    @Override
    public String getExpectation(StringParserContext context) {
        if (context.getPreferences().isMakeMoreReadable())
            return "A string in the format 1.0-R1 xor [1.0-R2 and (4.0-R3 or 4.0-R4)] xor 2.0-R5";
    	return "A string in the format &lt;XOR&gt;(1.0-R1 &lt;AND&gt;(1.0-R2 &lt;OR&gt;(4.0-R3 4.0-R4)) 2.0-R5)";
    }

    @Override
    public List<ResourceCombination> parse(String str, StringParserContext context) throws ParseException {
    	//If the user is using the UI with commas as decimal points, our detailed parser won't be able to know where one
    	//option stops and the next begins, since commas are used to separate options in the detailed format.
    	//So before we parse anything we'll convert them into decimal points...assuming it looks like
    	//the comma is being used as a decimal point
        if (isInCommaDecimalLocale())
        	str = changeDecimalsToPeriods(str);
        
        // Readable text is rewritten by PrettyTextParser into tagged form before parsing; tagged
        // text goes straight to parseDetailed.
        if (context.getPreferences().isDetailedRequirements()){
            if (context.getPreferences().isMakeMoreReadable()){
                PrettyTextParser parser = new PrettyTextParser();
                return parser.parse(str);
            }
            else
                return parseDetailed(str);
        }
        else if (str != null && !"".equals(str))
            throw new ParseException("ResourceRequirementParser cannot parse simple requirements", 0);
        // Simple mode accepts only null or empty input and returns an empty list for it.
        return new ArrayList<ResourceCombination>();
    }

    /**
     * Changes a comma to a period only when it has a digit on both sides; the first and last
     * characters are never changed. Example: "1,5-R1, 2-R2" becomes "1.5-R1, 2-R2", since the
     * comma after R1 is followed by a space.
     */
    protected String changeDecimalsToPeriods(String str) {
		StringBuilder outStr = new StringBuilder(str);
		for (int index=1; index < str.length()-1; index++){
			char currChar = str.charAt(index);
			if (',' == currChar){
				char prevChar = str.charAt(index -1);
				char nextChar = str.charAt(index +1);
				if (Character.isDigit(prevChar) && Character.isDigit(nextChar))
					outStr.setCharAt(index, '.');
			}
		}
		return outStr.toString();
	}

	private List<ResourceCombination> parseDetailed(String str) throws ParseException {

        //we're usually going to have to peel the outermost parenthesis off of this first string
        //to create the next string. so we'll keep a usuably version in a string builder to make
        //it easy to peel off chunks as they're successfully parsed
        if (str == null)             str = "";
        StringBuilder sb = new StringBuilder(str);

        List<ResourceCombination> optionSet = new ArrayList<ResourceCombination>();

        // Empty input gives an empty list with no warning.
        if ("".equals(str))
            return optionSet;
        
        //the input string probably follows this format:
        //  <XOR>(...)   but we're not interested in the contents of the XOR; we're more interested in the contents of its
        //               immediate children. so we're going to peel off the outer XOR. However, sometimes the string doesn't 
        //               start with XOR. That can happen if there's only 1 option. In that case we'll wrap it in an
        //               <AND> if needed and parse it as a single option.
        _wrappedInputInAndClause = false;
        // XOR form: the prefix is removed and parseOption is called until it reports that no more
        // option sets can be read; the remainder must then start with the closing parenthesis.
        if (sb.toString().startsWith("<XOR>(")){    
        	sb.delete(0, "<XOR>(".length());
        	while (parseOption(sb, optionSet));
            // An empty remainder means every option parsed but the XOR's closing parenthesis never
            // came.
            if (sb.length() <= 0){
                throw new ParseException(String.format("Missing parenthesis matching XOR: %s", sb.toString()), 0);
            }
            else if (sb.charAt(0) != ')'){

            	//add unexpected text to the error message. so first we'll try to extract it 
            	//from the end of the string
            	String s = sb.toString().trim();
            	// Removes the XOR's own closing parenthesis so the message shows only the
            	// offending text.
            	if (s.endsWith(")"))
            		s = s.substring(0, s.length() -1);
            	String msg = String.format("Unexpected text: %s", s);
            	
            	//if the last requirement failed to parse, tell the user why
            	if (_requirementDidNotMatchPattern)
            		msg = String.format("Was not able to match '%s' to the standard requirement pattern", s);
            	else if (_resourceNameInRequirementIsUnknown)
            		msg = String.format("Could not find resource or set referenced by '%s'", s);
          	
                ParseException parseException = new ParseException(msg, 0);
                throw parseException;
            }

            // Removes the XOR's ")" plus following spaces and commas.
            sb.delete(0, 1);
            //skip whitespace and commas after the closing parenthesis so that only
            //real trailing text is left for the check below
            while (sb.length() > 0 && (sb.charAt(0) == ' ' || sb.charAt(0) == ','))
                sb.delete(0, 1);
        }
        
        //if we're here, it means the string didn't start with <XOR>(
        else {
        	// Without <XOR>( the text is one option set: "1-R1" becomes "<AND>(1-R1)" and the flag
        	// records the added ")". Text already starting with <AND>( is parsed as is.
        	if (!sb.toString().startsWith("<AND>("))
            {
                sb = new StringBuilder("<AND>(").append(sb.toString()).append(")");
                _wrappedInputInAndClause = true;
            }
        	// Because sb now starts with <AND>(, parseOption either adds one option set or throws,
        	// so its result is not needed.
        	parseOption(sb, optionSet);
        }


        
        // Leftover text only raises a warning; the parsed list is still returned.
        String trailing = sb.toString().trim();
        if (trailing.length() > 0){
            addPendingWarning(new StringParserWarning(this, str, 
                    "The following text appears after the final parenthesis and will be ignored: " + trailing, StringParserWarning.WarningType.FORMAT));
        }

        return optionSet;
    }



    /**
     * Reads one option set from the front of sb and appends a copy of it: an <AND>( clause with
     * its requirements, or a single requirement. Returns false when a bare requirement cannot be
     * read, which ends the XOR loop; an <AND> clause missing its ")" throws instead.
     */
    private boolean parseOption(StringBuilder sb, List<ResourceCombination> optionSet) throws ParseException{

    	ResourceCombination options = new ResourceCombination();
    	boolean success;
    	if (sb.toString().startsWith("<AND>(")){
    		sb.delete(0, "<AND>(".length());

    		while (parseRequirement(sb, options));
    		// parseRequirement stops at the first text it cannot read, which must be the AND's
    		// ")".
    		if (sb.length() > 0 && sb.charAt(0) == ')'){
    			sb.delete(0, 1);
    			while (sb.length() > 0 && (sb.charAt(0) == ' ' || sb.charAt(0) == ','))
    				sb.delete(0, 1);
    			success = true;
    		}
    		else {
        		// Non-")" text here is either an unreadable requirement, an unknown name or a
        		// missing parenthesis, told apart by the flags.
        		String msg = getParseErrorMessage(sb);
    			throw new ParseException(msg, 0);
    		}
    	}
    	else {
    		success = parseRequirement(sb, options);
    	}
    	if (success)
    		optionSet.add(new ResourceCombination(options));
    	return success;
        
    }

	/**
	 * Pattern failure is reported before an unknown name, and the missing parenthesis is the
	 * remaining case.
	 */
	private String getParseErrorMessage(StringBuilder sb) {
		String inputStrRemainder = getInputStringRemainder(sb);
		if (_requirementDidNotMatchPattern){
			String format = "No requirement found at the beginning of this text: %s. Requirement must be in one of these formats: all-R1 or 1.0-R2";
			return String.format(format, inputStrRemainder);
		}
		else if (_resourceNameInRequirementIsUnknown){
			String format = "No resource (set) name found at the beginning of this text: %s";
			return String.format(format, inputStrRemainder);
		}
		return String.format("Missing parenthesis matching AND: %s", inputStrRemainder);
	}

	/**
	 * Example: "1-R1 foo" was wrapped as "<AND>(1-R1 foo)"; after R1 is read sb holds "foo)", and
	 * dropping the last character shows "foo" in the message.
	 */
	private String getInputStringRemainder(StringBuilder sb) {
		//The user may have not included the outer <XOR> wrapper around the clauses, in which case
		//we wrapped the input string in an <AND> before parsing.
		//so if we had done that, then the closing parenthesis of that wrapper needs to be stripped off
		String str = sb.toString();
		if (_wrappedInputInAndClause)
			str = str.substring(0, str.length() - 1);
		return str;
	}
	

	/**
	 * Reads one requirement from the front of sb and adds it to options. An "<OR>(4-R3 2-R4)"
	 * clause becomes one requirement on the resource set whose members are exactly R3 and R4, with
	 * the merged quantity 4. Plain text such as "1.0-R1" becomes one requirement on a set or
	 * resource of that name. Returns false when no requirement can be read there; a name that is
	 * read but cannot be resolved throws.
	 */
	private boolean parseRequirement(StringBuilder sb, ResourceCombination options) throws ParseException {

    	// Inside a batch this is the cached list; otherwise it is rebuilt on every call.
    	List<String> nameList = getAllResourceAndResourceSetNames();
    	
    	
    	if (sb.toString().startsWith("<OR>(")){
    		sb.delete(0, "<OR>(".length());
    		List<String> resourceNames = new ArrayList<String>();
    		
    		QuantInfo quantity = null;
    		boolean go = true;
    		while (go){
    			Pair<QuantInfo, String> requirement = parseRequirementIDNew(sb, nameList);
	    		// The loop ends at the first text that is not a requirement, normally the OR's
	    		// ")".
	    		if (requirement != null){
	    			// OR members must be resource instances; set names are not accepted inside an
	    			// OR.
	    			Identifier resourceId = findResourceByName(requirement.getSecond());
	    			if (resourceId != null){
	    				resourceNames.add(requirement.getSecond());
		    			if (quantity != null)
		    				quantity.update(requirement.getFirst());
		    			else
		    				quantity = requirement.getFirst();
	    			}
	    			else
		                throw new ParseException(String.format("Could not find resource matching name %s", requirement.getSecond()), 0);
	    		}
	    		else
	    			go = false;
	    	}
    		
    		// The set is found by its member names, not by its own name.
    		Identifier setId = findSetMatchingResources(resourceNames);
			if (setId != null){
    			AbstractResourceRequirementIdentifier requirementId = new AbstractResourceRequirementIdentifier();
    			requirementId.resourceOrSet = setId;
    			quantity.updateRequirement(requirementId);
    			options.addRequirement(requirementId);

    			if (sb.length() > 0 && sb.charAt(0) == ')'){
	    			sb.delete(0, 1);
	    			while (sb.length() > 0 && (sb.charAt(0) == ' ' || sb.charAt(0) == ','))
	    				sb.delete(0, 1);
	    			return true;
	    		}
	    		else
	    			throw new ParseException(String.format("Missing parenthesis matching OR: %s", sb.toString()), 0);
    		}
    		else
    			throw new ParseException(String.format("Could not find resource set containing resources: %s", resourceNames), 0);
    	}
    	//a non-set-based requirement e.g.   "1.0-NavySeal"
    	else {
	    	// When a set and a resource share a name, the set is chosen.
	    	Pair<QuantInfo, String> requirement = parseRequirementIDNew(sb, nameList); 
	    	if (requirement != null){
    			Identifier resourceOrSetId = findResourceSetByName(requirement.getSecond());
    			if (resourceOrSetId == null)
    				resourceOrSetId = findResourceByName(requirement.getSecond());
    			if (resourceOrSetId != null){
    	    		AbstractResourceRequirementIdentifier requirementId = new AbstractResourceRequirementIdentifier();
    				requirementId.resourceOrSet = resourceOrSetId;
    				requirement.getFirst().updateRequirement(requirementId);
    				options.addRequirement(requirementId);
    				return true;
    			}
                throw new ParseException(String.format("Could not find resource or set for name: %s", requirement.getSecond()), 0);
    	 	}
    		
    	}
       	return false;
	}

	/**
	 * Only resources whose isInstance is TRUE are matched, by exact, case-sensitive descriptive
	 * name.
	 */
	private Identifier findResourceByName(String resourceName) {
		List<Identifier> resources = getDataModel().getResourceList();
		for (Identifier resourceId : resources){
			//if more than one resource has the same name, the first one wins
			ResourceWrapper resource = getDataModel().getResource(resourceId);
			if (Boolean.TRUE.equals(resource.isInstance()) && resourceName.equals(resource.getDescriptiveName()))
				return resourceId;
		}
    	return null;
	}


	/**
	 * Compares sorted name lists, so order is ignored but each name must occur the same number of
	 * times; [R4, R3] matches a set of R3 and R4 but not one of R3, R4 and R5. Sets are tried in
	 * data-model order and the first match is returned.
	 */
	private Identifier findSetMatchingResources(List<String> resourceNames){
    	//now we will compare it to all of the resources in all of the resource sets.
    	//in case we find a resource set that has exactly those resources, we'll send back
    	//that resourceset as the identifer.
    	List<String> resourceNamesCopy = new ArrayList<String>(resourceNames);
    	Collections.sort(resourceNamesCopy);
    	List<String> targetNames = new ArrayList<String>();
		List<Identifier> sets = getDataModel().getResourceSetList();
    	for (Identifier setId : sets){
    		ResourceSetWrapper set = getDataModel().getResourceSet(setId);
    		List<Identifier> targetResources = Arrays.asList(set.getResources()); 
    		// The same list is reused for every set, so it is cleared before each fill.
    		targetNames.clear();
    		for (Identifier id : targetResources)
    			targetNames.add(getDataModel().getResource(id).getDescriptiveName());
    		
    		Collections.sort(targetNames);
    		if (resourceNamesCopy.equals(targetNames)){
    			return setId;
    		}
    	}
    	
    	return null;
	}


	/**
	 * Exact, case-sensitive match on the set's descriptive name.
	 */
	private Identifier findResourceSetByName(String setName) {
		List<Identifier> sets = getDataModel().getResourceSetList();
    	for (Identifier setId : sets){
    		//if more than one set has the same name, the first one wins
    		ResourceSetWrapper set = getDataModel().getResourceSet(setId);
    		if (setName.equals(set.getDescriptiveName()))
    			return setId;
    	}
    	return null;
	}

	/**
	 * Quantity of one parsed requirement, -1 meaning "all". update merges the members of an OR
	 * clause: "all" wins over everything, otherwise the larger value wins, e.g. 4 and 2 give 4, 4
	 * and all give -1, and once -1 it stays -1.
	 */
	protected class QuantInfo{
		Double _quantity;
		
		public QuantInfo(Double quantity){
			_quantity = quantity;
		}
		
		public void updateRequirement(AbstractResourceRequirementIdentifier clientReq){
			clientReq.quantity = _quantity;
		}
		
		public void update(QuantInfo newInfo){
			if (_quantity == -1)
				return;
			if (newInfo._quantity == -1)
				_quantity = -1d;
			else{
				_quantity = Math.max(_quantity, newInfo._quantity);
			}
		}
	}
	
	/**
	 * Variable-labor quantity. The requirement gets min as its quantity and preferred level, with
	 * lock false, min and max stored as supplemental properties. Merging takes the larger min and
	 * the larger max, e.g. 2-5 and 3-4 give 3-5.
	 */
	protected class VariableQuantInfo extends QuantInfo{

		double _min;
		double _max;

		public VariableQuantInfo(double min, double max) {
			super(min);
			_min = min;
			_max = max;
		}
		
		public void updateRequirement(AbstractResourceRequirementIdentifier clientReq){
			clientReq.quantity = _min;
			clientReq.setSupplementalProperty("is variable labor", true);
			clientReq.setSupplementalProperty("lock at preferred level", false);
			clientReq.setSupplementalProperty("variable labor min", _min);
			clientReq.setSupplementalProperty("variable labor pref", _min);
			clientReq.setSupplementalProperty("variable labor max", _max);
		}
		
		public void update(QuantInfo newInfo){
			super.update(newInfo);
			if (newInfo instanceof VariableQuantInfo){
				VariableQuantInfo newVarQuant = (VariableQuantInfo)newInfo;
				_min = Math.max(_min, newVarQuant._min);
				_max = Math.max(_max, newVarQuant._max);

			}
		}
	}

    /**
     * Example: "2-5: Crane)" splits into "2-5", then into "2" and "5"; 1+1+1+2 = 5 characters are
     * removed, leaving "Crane)" for extractName. In "1-R1 2-5: Crane)" the first piece "1-R1 2-5"
     * splits into three parts, so null is returned and the caller falls back to the standard
     * pattern.
     */
    protected Pair<QuantInfo, String> tryParseVariableLabor(StringBuilder sb, List<String> nameList){
    	String str = sb.toString();
    	String[] bits = str.split(": ");
    	if (!bits[0].contains("-"))
    		return null;
    	String[] rangeBits = bits[0].split("-");
    	if (rangeBits.length != 2)
    		return null;
    	
		// Both ends must pass AuroraUtil.isDouble before Double.parseDouble is used.
		if (!AuroraUtil.isDouble(rangeBits[0]) || !AuroraUtil.isDouble(rangeBits[1]))
			return null;
		
		Double min = Double.parseDouble(rangeBits[0]);
		Double max = Double.parseDouble(rangeBits[1]);

		int varLaborLength = rangeBits[0].length() + "-".length() + rangeBits[1].length() + ": ".length();
		sb.delete(0, varLaborLength);
		String name = extractName(sb, nameList);
		if(name != null)
			return new Pair(new VariableQuantInfo(min, max), name);
		return null;
    }
    
	/**
	 * Returns the quantity and matched name and removes them from sb, or returns null with a flag
	 * set. The regex must match the whole remainder, but only group 1 (a quantity or "all") is
	 * used; the name is found by extractName. The regex allows no sign and no comma decimals,
	 * which is why parse converts commas first.
	 */
	protected Pair<QuantInfo, String> parseRequirementIDNew(StringBuilder sb, List<String> nameList) {

			//first we'll see if this is a variable labor requirement. if it bahaves like one
			//then parse it that way and fall back to the standard pattern if we couldn't
		if (sb.toString().contains(": ")){
			Pair<QuantInfo, String> result = tryParseVariableLabor(sb, nameList);
			if (result != null)
				return result;
		}
			
		String numberRegex = "(all|(?:\\d+(?:\\.\\d+)?))-(.+)";
		Pattern pattern = Pattern.compile(numberRegex);
		Matcher matcher = pattern.matcher(sb.toString());
		// Cleared here, after any variable-labor attempt, so the flags describe only this attempt.
		_requirementDidNotMatchPattern = false;
		_resourceNameInRequirementIsUnknown = false;
		
		if (matcher.matches()){
			// Removes the quantity and its hyphen: "all-R1)" loses 4 characters and leaves "R1)".
			sb.delete(0, matcher.group(1).length() + 1);
			
			String quantityStr = matcher.group(1);
			double quantity = "all".equals(quantityStr) ? -1 : Double.valueOf(quantityStr);
			String name = extractName(sb, nameList);
			if(name != null)
				return new Pair(new QuantInfo(quantity), name);
			
		}
		else
			_requirementDidNotMatchPattern = true;
		return null;
	}

	/**
	 * Tries names longest first and takes the first one that starts sb and ends at a space, ")" or
	 * the end of the text; the name and the spaces after it are removed. A null entry is treated
	 * as "". With no match the unknown-name flag is set and sb is left as is.
	 */
	protected String extractName(StringBuilder sb, List<String> nameList) {
		String theName = null;
		for (String name : nameList){
			if (name == null)
				name = "";
			// A trailing space would stop textRepresentsFullName from seeing the name's end, so
			// such names are reported on standard output.
			if (name.endsWith(" "))
				System.out.println("WARNING: resource name " + name + " has a space. Parsing may fail");
			if (sb.toString().startsWith(name)
					&& textRepresentsFullName(sb, name)){
				theName = name;
				break;
			}
		}
		if(theName != null){
			sb.delete(0, theName.length());
			while (sb.length() > 0 && sb.charAt(0) == ' ')
	    		sb.delete(0, 1);		
			return theName;
		}
		
		_resourceNameInRequirementIsUnknown = true;
		return null;
	}

	/**
	 * Example: name "R1" against "R10)" finds '0' after it and returns false, so R1 is not taken
	 * as the start of R10.
	 */
	private boolean textRepresentsFullName(StringBuilder sb, String name) {
		
		//the name is complete if it reaches the end of the text, otherwise
		//the character immediately following it should be a space or paren
		if (sb.length() == name.length()){ 
			return true;
		}
		char c = sb.toString().charAt(name.length());
		if (c == ')' || c == ' ')
			return true;
		return false;
	}
	
	/**
	 * Only beginBatchElementChange sets this; outside a batch it is null.
	 */
	private List<String> _cachedResourceAndSetNames = null;
	
	/**
	 * Lists resource names then set names from GuiFacade's data model and sorts them longest
	 * first; it reads the cache but does not store into it.
	 */
	private List<String> getAllResourceAndResourceSetNames(){
    	if (_cachedResourceAndSetNames != null)
    		return _cachedResourceAndSetNames;
		List<String> nameList = new ArrayList<String>();
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		List<Identifier> resources = dataModel.getResourceList();
    	for (Identifier resourceId : resources){
    		nameList.add(dataModel.getResource(resourceId).getDescriptiveName());
    	}
    	
    	for (Identifier setId : dataModel.getResourceSetList())
    		nameList.add(dataModel.getResourceSet(setId).getDescriptiveName());

    	Collections.sort(nameList, new ResourceNameSorter());
    	return nameList;
	}

    @Override
    public boolean canParse(StringParserContext context) {
        // Parsing is offered only in detailed mode, since simple-mode parse accepts nothing but
        // blank text.
        if (super.canParse(context) && context.getPreferences().isDetailedRequirements()){
            return true;
        }
        return false;
    }
    
    @Override
    public boolean canParseBlank(StringParserContext context) {        
        // Blank text can be accepted in any mode, matching parse, which returns an empty list for
        // it.
        return super.canParse(context);
    }

	@Override
	public void beginBatchElementChange(StringParserContext context) {
		// Builds the name list once so the requirements parsed during the batch reuse it.
		_cachedResourceAndSetNames = getAllResourceAndResourceSetNames();
		
	}

	@Override
	public void completeBatchElementChange() {
		// Dropping the cache makes later parses see names changed after the batch.
		_cachedResourceAndSetNames = null;
	}

	/**
	 * Forwards to both helpers, which must be CustomizableElementParser instances for the casts to
	 * hold.
	 */
	@Override
    public void setCustomField(String field){
    	((CustomizableElementParser)_identifierHelper).setCustomField(field);
    	((CustomizableElementParser)_identifierListHelper).setCustomField(field);
    }
    
	@Override
	public String getCustomElementType() {
		return "resource";
	}

	@Override
	public boolean isCustomizable() {
		return true;
	}
	
	@Override
	public boolean shouldSortUsingFormattedValues(){
		return true;
	}
	
	/**
	 * Compares values by the flattened targets of their active sets using the list helper's
	 * comparator; quantities and grouping are ignored.
	 */
	@Override
	public Comparator<List<ResourceCombination>> getComparator(
				final StringParserContext context) {
		return new Comparator<List<ResourceCombination>>(){
			
			
			@Override
			public int compare(List<ResourceCombination> o1,
					List<ResourceCombination> o2) {
                ResourceCombination list1 = getResourceOrSetList(o1);
                ResourceCombination list2 = getResourceOrSetList(o2);
                
                return _identifierListHelper.getComparator(context).compare(list1.getRequirements(), list2.getRequirements());
			}


		};
	}

    /**
     * Text-to-option-set parser; implemented by PrettyTextParser for the readable notation.
     */
    private interface I_Parser {
        public List<ResourceCombination> parse(String str) throws ParseException;
    }

    //converts the readable grammar (xor / and / or with brackets) into the detailed format
    private class PrettyTextParser implements I_Parser{

        /**
         * Validates brackets, rewrites the text into tagged form and hands it to the outer
         * parseDetailed, so its errors, flags and warnings apply.
         */
        @Override
        public List<ResourceCombination> parse(String input) throws ParseException {
            checkParens(input);
            return parseDetailed(convertToDetailed(input));
        }

        /**
         * Brackets may only appear at the top level, and parentheses only at the top level or
         * directly inside brackets. "[1-R1 and (2-R2 or 2-R3)]" passes; "((...))" and "([...])"
         * are rejected, as are unmatched or unclosed ones.
         */
        private void checkParens(String input) throws ParseException {
            Stack<String> stack =  new Stack<String>();
            for (int j = 0; j < input.length(); j++){
                char ch = input.charAt(j);
                if (ch == '['){
                    //a square bracket can't be wrapped by anything
                    if (!stack.empty()){
                        String parenType = stack.peek().equals("(") ? "a parenthesis" : "another square bracket";
                        String error = "A square bracket can not be wrapped by "
                            + parenType;
                        throw new ParseException(error, 0);
                    }
                    stack.push(ch + "");
                }
                else if (ch == '('){
                    //if it's any char other than [ that means the current paren is wrapped by another paren
                    if (!stack.empty() && !stack.peek().equals("[")){
                        String error = "A parenthesis can not be wrapped by another parenthesis";
                        throw new ParseException(error, 0);
                    }
                    stack.push(ch + "");
                }
                else if (ch == ')'){
                    if (stack.empty() || !stack.pop().equals("(")){
                        String error = "One of the closing parentheses does not have a matching opening parenthesis";
                        throw new ParseException(error, 0);
                    }
                }
                else if (ch == ']'){
                    if (stack.empty() || !stack.pop().equals("[")){
                        String error = "One of the closing square brackets does not have a matching opening square bracket";
                        throw new ParseException(error, 0);
                    }
                }
            }
            if (!stack.empty()){
                String parenType = stack.peek().equals("(") ? "parenthesis" : "square bracket";
                throw new ParseException("Missing closing "+ parenType, 0);
            }
        }

        /**
         * Always wraps the result in <XOR>(...), even for one option. Example: "1-R1 xor [1-R2 and
         * (4-R3 or 4-R4)]" becomes "<XOR>(1-R1 <AND>(1-R2 <OR>(4-R3 4-R4)))".
         */
        private String convertToDetailed(String input) {
            StringBuilder sb = new StringBuilder();
            //wrap it in <xor> clause
            sb.append("<XOR>(");
            List<String> optionSets = getOptionSets(input);
            for (int i = 0; i < optionSets.size(); i++){
                if (i > 0)
                    sb.append(" ");
                String optionSetStr = optionSets.get(i);
                if (optionSetStr.startsWith("[")){
                    // Removes the opening and closing bracket before splitting the contents on "
                    // and ".
                    optionSetStr = optionSetStr.substring(1, optionSetStr.length() - 1);
                    sb.append(generateAndClause(optionSetStr));
                }
                else {
                    String requirementStr = optionSetStr;
                    //not bracketed, so this is a single requirement
                    sb.append(maybeConvertRequirement(requirementStr));
                }
            }
            sb.append(")");
            return sb.toString();
        }

        /**
         * Splits on the exact, lower-case " xor " with single spaces and trims each piece.
         */
        private List<String> getOptionSets(String input){
            List<String> optionSets = new ArrayList<String>();
            for (String s : input.split(" xor "))
                optionSets.add(s.trim());
            return optionSets;
        }

        private List<String> getRequirements(String optionSetStr){
            List<String> requirements = new ArrayList<String>();
            for (String s : optionSetStr.split(" and "))
                requirements.add(s.trim());
            return requirements;
            
        }
        
        /**
         * "(4-R3 or 4-R4)" becomes "<OR>(4-R3 4-R4)". Unwrapped text containing " and ", such as
         * "1-R1 and 2-R2" outside brackets, becomes an <AND> clause.
         */
        private String maybeConvertRequirement(String requirementStr){
            //handle the case where it's wrapped in parens:
            if (requirementStr.startsWith("(")){
                requirementStr = requirementStr.substring(1, requirementStr.length() - 1);
                String[] split = requirementStr.split(" or ");
                StringBuilder sb = new StringBuilder();
                sb.append("<OR>(");
                for (int i = 0; i < split.length; i++){
                    if (i > 0)
                        sb.append(" ");
                    sb.append(split[i]);
                }
                sb.append(")");
                return sb.toString();
            }
            //if it's not wrapped in parens, a single requirement is returned unchanged
            //and several requirements joined with " and " become an <AND> clause
            else {
                String[] split = requirementStr.split(" and ");
                if (split.length <= 1)
                    return requirementStr;
                else
                    return generateAndClause(requirementStr);
                
            }
        }

        /**
         * Each piece goes through maybeConvertRequirement, so a parenthesised member turns into an
         * <OR> clause inside the <AND>.
         */
        private String generateAndClause(String str) {
            StringBuilder sb = new StringBuilder();
            sb.append("<AND>(");
            List<String> requirements = getRequirements(str);
            for (int j = 0; j < requirements.size(); j++){
                if (j > 0)
                    sb.append(" ");
                String requirementStr = requirements.get(j);
                sb.append(maybeConvertRequirement(requirementStr));
            }

            sb.append(")");
        return sb.toString();
        }
    }
}
