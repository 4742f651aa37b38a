package com.drarator.boeing.filing.fileimport;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileimport.TemporallyVariedReq.VariedReq;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribes to import messages and parses job files.
 */
public class BoeingJobImporter extends ImporterBase {

	/**
	 * Wires this importer to the dispatchers and domain model and registers it under IMPORT_MSG,
	 * the message name it answers for file imports.
	 */
	public BoeingJobImporter(final Dispatcher subscribeDispatcher,
			final Dispatcher sendDispatcher, final DomainModel facade,
			final ConfigObject config) {
		super(subscribeDispatcher, sendDispatcher, facade, config, IMPORT_MSG);
	}


	@Override
	protected void initParsingMethods() {
		super.initParsingMethods();
		// Duration fields go through HourDoublePlusParsingMethod, so a trailing suffix after a
		// space is cut off and a blank value becomes 0.0.
		_propParsingMethods.put(DURATION, new HourDoublePlusParsingMethod());
		_propParsingMethods.put(SAFE_DURATION, new HourDoublePlusParsingMethod());
		_propParsingMethods.put(AGGRESSIVE_DURATION, new HourDoublePlusParsingMethod());
		// Successor lists become lists of TemporalConstraintPacket, with each successor id parsed
		// by a plain InfoParsingMethod.
		_propParsingMethods.put(TEMP_CONSTRAINT_FIELD, new ConstraintParsingMethod(new InfoParsingMethod()));
		_propParsingMethods.put(ACTUAL_START, new DateParsingMethod());
		_propParsingMethods.put(ACTUAL_END, new DateParsingMethod());
		// Priority is read as a plain double and is later written to the "risk" slot.
		_propParsingMethods.put(PRIORITY, new DoubleParsingMethod());
	}

	/**
	 * Registers for essential messages.
	 */
	protected void subscribe(final Dispatcher dispatcher) {
		super.subscribe(dispatcher);
		try {
			dispatcher.subscribe(this, "ImportCreateConstraints");
		} catch (final Exception ex) {
			LOGGER.error("Unexpected exception",ex);
		}
	}

	/**
	 * Handles incoming messages.
	 */
	public boolean receiveMsg(final AuroraMessage msg) {

		// This runs before super.receiveMsg so that the flag and the element map are ready for the
		// import that the superclass starts.
		if (IMPORT_MSG.equals(msg.getMsgName())) {
			if (msg.getField("execution") != null) {
				// A retry message carries no "execution" field, so the flag from the first message
				// is kept until the constraint pass resets it.
				_executionCase = (Boolean) msg.getField("execution");
			}

			// A message without "first time", or with it set to true, starts a new import and gets
			// a fresh element map. retryImport sends false so that the map survives between
			// attempts.
			if (!msg.isField("first time")
					|| ( (Boolean) msg.getField("first time")).booleanValue()) {
				_elementMap = new HashMap<>();
			}

		}

		super.receiveMsg(msg);
		final String msgName = msg.getMsgName();
		// Constraints cannot be resolved yet, because the activities are only being created
		// through back-end messages, so a delayed constraint message is queued instead.
		if (msgName.equals(_importMsg)) {
			if (_constraintPassPending) {
				_constraintPassPending = false;
				sendInitConstraintsMsg();
			}
		} else if (msgName.equals("ImportCreateConstraints")) {
			resolveConstraints();
			System.out.println("total jobs = " + _totalActivities);
			System.out.println("total constraints = " + _totConstraints);
			System.out.println("total rsrc requirements = " + _totRsrcReqs);
			System.out.println("max constraints = " + _maxConstraints);
			// If no activities were created, this divides 0.0 by 0.0 and prints NaN.
			System.out.println("ave constraints = " + ( (double) _totConstraints / (double) _totalActivities));
			System.out.println("min constraints = " + _minConstraints);
			System.out.println("max rsrc requirements = " + _maxRsrcReqs);
			System.out.println("ave rsrc requirements = " + ( (double) _totRsrcReqs / (double) _totalActivities));
			System.out.println("min rsrc requirements = " + _minRsrcReqs);
			System.out.println("total distinct resources/sets used = " + _usedResources.size());
			sendCompleteMsg();
			// The execution flag is reset only here, once the whole import, including its retries,
			// has finished.
			_executionCase = false; 
		}
		return true;
	}

	/**
	 * Sends the constraint msg on a delay to ensure that model elements have
	 * been created.
	 */
	protected void sendInitConstraintsMsg() {
		// The message is named "ImportCreateConstraints", which is the name subscribe registers,
		// so it returns here to run resolveConstraints.
		final AuroraMessage constraintMsg = new AuroraMessage(
				CONSTRAINT_MSG);

		final DelayForNCyclesMessage delayMsg = new DelayForNCyclesMessage(
				constraintMsg, 5);
		sendBackEndMessage(delayMsg);
	}

	/**
	 * Creates activities and fills out necessary information.
	 */
	protected void parseElements() {
		// The superclass fills _activities through createElement. The requirements must be
		// processed before createActivities, because splitting adds activities and rewrites their
		// successor ids.
		super.parseElements();
		processActivityRequirements();
		createActivities();
	}

	/**
	 * Determine variability in resource requirements and create activities
	 * correctly to change over time.
	 */
	protected void processActivityRequirements() {
		// Parsing stores PROCESSED_REQUIREMENTS on every activity that has a duration, but only
		// the ones that vary over time are returned for splitting.
		ArrayList<HashMap<String, Object>> variableActs = parseRequirements();
		splitVariableActivities(variableActs);
	}

	/**
	 * Parses all of the requirements in the job set and finds the temporally
	 * varying ones.
	 *
	 * @return The variable job activity list.
	 */
	protected ArrayList<HashMap<String, Object>> parseRequirements() {
		final ArrayList<HashMap<String, Object>> variableActs = new ArrayList<HashMap<String, Object>>();
		for (final HashMap<String, Object> activity : _activities) {
			if (parseRequirement(activity)) {
				variableActs.add(activity);
			}
		}
		return variableActs;
	}

	/**
	 * Finds variability appendages (o=x) and tags them to all preceding
	 * requirements to the first or. This could be just finding the first
	 * variability appendage but that may not provide the correct behavior all
	 * nested requirement structures.
	 *
	 * @param reqString -
	 *            the base requirement string.
	 * @return the modified requirement string.
	 */
	protected String propagateVariability(final String reqString) {
		// When no appendage is found, this equals reqString.length(), and the string is returned
		// unchanged.
		final int propStart = getValidPropagationStart(reqString);

		if (propStart == reqString.length()) {
			return reqString;
		} else {
			String startString = reqString.substring(0, propStart);
			String propagationString = reqString.substring(propStart);

			// The first appendage, up to its closing ')', stays attached to the token in front of
			// it. Only the text after it is propagated.
			final int trimIndex = propagationString.indexOf(')');
			if (trimIndex == -1) {
				// can't find end of variable requirement
				return reqString;
			}

			// This checks the whole string, not just the variable part, so any "<or>" or "<OR>"
			// turns off propagation for the entire requirement.
			if (reqString.indexOf("<or>") != -1
					|| reqString.indexOf("<OR>") != -1) {
				System.out.println("problem propagating variability for ");
				System.out.println(reqString);
				System.out
				.println("The current import does not know how to manage interactions ");
				System.out.println("or and variable reqs.");
				// combining <or> with variable requirements is not supported
				return reqString;
			}

			// strip off _all_ of the preceding or field - there shouldn't
			// be any
			// the var req appendage has to be first
			startString += propagationString.substring(0, trimIndex + 1);
			propagationString = propagationString.substring(trimIndex + 1);

			// The rest of the string is walked from right to left, so each appendage is copied
			// onto the tokens to its left until the next appendage is reached.
			final String propagatedString = propagateVariabilityFull(propagationString);
			// An empty result means nothing followed the first appendage, so no comma is added.
			if (propagatedString.length() == 0) {
				return startString;
			}
			final String processedString = startString + ", "
			+ propagatedString;
			return processedString;
		}
	}

	/**
	 * Propagates variability across the full string.
	 *
	 * @param variableString
	 *            being processed.
	 * @return the fully propagated string.
	 */
	String propagateVariabilityFull(final String variableString) {
		final ReverseStringTokenizer tokenizer = new ReverseStringTokenizer(
				variableString);
		return propagateVariability(tokenizer, "");
	}

	/**
	 * Rolling method for propagating variability across the full string. First
	 * checks if this could be a variability appendage. If not, add the current
	 * variability to it. If so, recursively process all left of the appendage
	 * and prepend those results to this value.
	 *
	 * @param tokenizer -
	 *            tokenized reversed string to be evaluated.
	 * @param variableReq -
	 *            evaluated variability for this position in the string.
	 * @return the processed string.
	 */
	String propagateVariability(final ReverseStringTokenizer tokenizer,
			String variableReq) {
		String propagatedString = variableReq;
		// Only the text from the last '(' onward is copied onto the tokens. For example, "LAB
		// 2(o=3)" contributes "(o=3)".
		final String variabilityDef = (variableReq.length() == 0 ? ""
				: getVariableRequirement(variableReq));

		while (tokenizer.hasMoreTokens()) {
			final String token = tokenizer.nextToken();
			// When a new appendage is met, the recursion takes over the tokens to its left with
			// that appendage, and the tokens collected so far keep the old one.
			if (isVariableReq(token)) {
				variableReq = token;
				propagatedString = propagateVariability(tokenizer,
						variableReq)
						+ ", "
						+ propagatedString;
				return propagatedString;
			} else {
				// add the variability to the individual token.
				propagatedString = token + variabilityDef + ", "
				+ propagatedString;
			}
		}
		return propagatedString;
	}

	/**
	 * Tokenized input string that processes in reverse order. This exists to
	 * deal with the means of processing the sequence of (resource/quantity/var)
	 * strings.
	 */
	protected class ReverseStringTokenizer {

		/**
		 * Splits on whitespace with StringTokenizer and then hands the tokens out from last to
		 * first.
		 */
		public ReverseStringTokenizer(final String subject) {
			initializeTokens(subject);
		}

		protected void initializeTokens(final String subject) {
			final StringTokenizer tokenizer = new StringTokenizer(subject);
			_tokens = new ArrayList<String>(tokenizer.countTokens());
			while (tokenizer.hasMoreTokens()) {
				_tokens.add(tokenizer.nextToken());
			}
			// The index starts at the last token. A value of -1 means the tokenizer is used up,
			// which happens right away for empty input.
			_index = _tokens.size() - 1;
		}

		public boolean hasMoreTokens() {
			if (_index >= 0) {
				return true;
			} else {
				return false;
			}
		}

		public String nextToken() {
			if (!hasMoreTokens()) {
				// Returns "" rather than throwing when no tokens are left, so the recursive joins
				// below can run past the start safely.
				return "";
			} else {
				String next = _tokens.get(_index--);
				// A token such as "o=5)" is a piece of an appendage that whitespace split off, so
				// the earlier tokens are joined back on recursively. Several pieces in a row are
				// all merged.
				if (next.indexOf('=') == 1) {
					// a token with '=' at position 1 is joined to the
					// token preceding it
					next = nextToken() + next;
				}
				return next;
			}
		}

		ArrayList<String> _tokens;

		int _index;
	}

	/**
	 * Determine if a requirement is a variability requirement. Make sure to
	 * handle both lower and upper case appendages (o=x, d=y).
	 *
	 * @param requirement -
	 *            requirement string to be analysed.
	 * @return whether it is a variable requirement.
	 */
	boolean isVariableReq(final String requirement) {
		// Matches an opening "(o=" or "(d=", in either case, anywhere in the token.
		if (requirement.indexOf("(o=") != -1
				|| requirement.indexOf("(O=") != -1
				|| requirement.indexOf("(d=") != -1
				|| requirement.indexOf("(D=") != -1) {
			return true;
		} else {
			// A '(' that is not in the recognised form is only reported here. The token is then
			// treated as a plain requirement.
			if (requirement.indexOf('(') != -1) {
				System.out
				.println(requirement
						+ " may be a variable requirement but was not recognized as such");
			}
			return false;
		}
	}

	/**
	 * Returns the variable requirement appendage.
	 */
	String getVariableRequirement(final String requirement) {
		// returns everything from the last (
		final int splitIndex = requirement.lastIndexOf('(');
		// If there is no '(' then lastIndexOf returns -1 and substring throws. Callers pass only
		// strings that isVariableReq accepted.
		return requirement.substring(splitIndex);
	}

	/**
	 * Finds the earliest position at which to propagate a var requirement to
	 * all preceding requirements.
	 *
	 * @param reqString -
	 *            requirement string to be parsed.
	 * @return the starting point for variable propagation.
	 */
	protected int getValidPropagationStart(final String reqString) {
		// The result is the earliest of the four appendage forms, or the string length when none
		// is present.
		int propagationStart = reqString.length();
		propagationStart = Math.min(propagationStart, indexHelper(reqString,
		"(o="));
		propagationStart = Math.min(propagationStart, indexHelper(reqString,
		"(O="));
		propagationStart = Math.min(propagationStart, indexHelper(reqString,
		"(d="));
		propagationStart = Math.min(propagationStart, indexHelper(reqString,
		"(D="));
		return propagationStart;
	}

	/**
	 * returns the index of the string if found, else return the string length.
	 *
	 * @param reqString -
	 *            complete requirement string.
	 * @param searchString -
	 *            requirement string to be evaluated.
	 * @return the index of the search string or the string length.
	 */
	protected int indexHelper(final String reqString,
			final String searchString) {
		final int index = reqString.indexOf(searchString);
		if (index == -1) {
			return reqString.length();
		}
		return index;
	}

	/**
	 * Propagates variable details up to preceding requirements to ensure that
	 * they are seen as a group.
	 *
	 * @param reqString
	 *            The string to be evaluated.
	 * @return the corrected string.
	 */
	protected String standardizeVariableRequests(final String reqString) {
		// Only requirement lists that start with "<and>" or "<AND>" are propagated. Every other
		// string is returned unchanged.
		if (!reqString.startsWith("<and>") && !reqString.startsWith("<AND>")) {
			return reqString;
		}
		return propagateVariability(reqString);
	}

	/**
	 * Parses a job's requirement and determines whether the requirements are
	 * temporally stable or list out sequential stable sets to handle parallel
	 * resource requirement models.
	 *
	 * @param properties -
	 *            job properties.
	 * @return true if this is a temporally variable resource requirements list.
	 */
	protected boolean parseRequirement(final HashMap<String, Object> properties) {
		// compile the resource requirements.
		final String requirements = compileResources(properties);
		// The safe duration is preferred over the plain duration when the requirements are parsed.
		Double duration = (Double) properties.get(SAFE_DURATION);
		if (duration == null) {
			duration = (Double) properties.get(DURATION);
		}

		// An activity with no duration gets no PROCESSED_REQUIREMENTS and is treated as not
		// variable.
		if (duration == null) {
			System.out
			.println("Could not find valid duration for use in resolving requirements");
			return false;
		}

		final RequirementParser parser = new RequirementParser(duration);
		final TemporallyVariedReq parsedReqs = parser
		.parseRequirement(requirements);
		properties.put(PROCESSED_REQUIREMENTS, parsedReqs);
		// Parsed requirements are stored on the activity whether or not they vary. createActivity
		// later reads them for every new job.
		return parsedReqs.isVariable();
	}

	/**
	 * Compile all of the resource requirements into an appendable string unit.
	 *
	 * @param properties -
	 *            job properties.
	 * @return the string to be parsed.
	 */
	protected String compileResources(final HashMap<String, Object> properties) {

		// Zones come first in the combined string. getResourceProperty returns "" rather than
		// null, so manipulateQA never gets null, and the null check below never fires.
		final String zones = standardizeVariableRequests(manipulateQA(getResourceProperty(
				properties, ZONES)));

		String requirements = zones;
		if (requirements == null) {
			requirements = "";
		}
		for (String resourceType : RESOURCES) {
			// Zones are skipped here because they were already added first. The other types follow
			// in RESOURCES order, Labor and then Equipment, joined by ", ".
			if (!ZONES.equals(resourceType)) {
				final String resourceVal = standardizeVariableRequests(getResourceProperty(
						properties, resourceType));
				if ((resourceVal == null) || (resourceVal.length() <= 0)) {
					continue;
				}
				if (requirements.length() > 0) {
					// if there is a prior requirement, then add a comma to
					// separate
					requirements += ", ";
				}
				requirements += resourceVal;
			}
		}
		return requirements;
	}

	/**
	 * Renames QA zones to QA_ZONE (assuming that it is not already
	 * present).
	 *
	 * @param zones -
	 *            zone resources.
	 */
	protected String manipulateQA(String zones) {
		// If "QA_ZONE" appears anywhere, the string is left alone. Otherwise every "QA" is
		// replaced, including inside longer names, so "QA2" becomes "QA_ZONE2".
		if (zones.indexOf("QA_ZONE") != -1) {
			return zones;
		}

		// replaceAll treats "QA" as a regular expression, which here matches the plain letters.
		zones = zones.replaceAll("QA", "QA_ZONE");
		return zones;
	}

	/**
	 * Returns a given property's requirement value.
	 *
	 * @param properties -
	 *            property set.
	 * @param key -
	 *            property name.
	 * @return value.
	 */
	protected String getResourceProperty(
			final HashMap<String, Object> properties, final String key) {
		String rsrc = (String) properties.get(key);
		if (rsrc == null) {
			return "";
		}
		// Strips one character from each end whenever the value starts with a quote, whether or
		// not it also ends with one.
		if (rsrc.startsWith("\"")) {
			rsrc = rsrc.substring(1, rsrc.length() - 1);
		}
		return rsrc;
	}

	/**
	 * Now that the individual activity requirements have been processed, create
	 * sub activities when warranted.
	 *
	 * @param variableActs -
	 *            The activities that need to be processed.
	 */
	protected void splitVariableActivities(
			final ArrayList<HashMap<String, Object>> variableActs) {
		final HashMap<String, String> constraintReplacementMap = new HashMap<String, String>();
		final ArrayList<ArrayList<VariedReq>> splitReqs = new ArrayList<ArrayList<VariedReq>>();
		for (final HashMap<String, Object> activity : variableActs) {
			final TemporallyVariedReq rsrcs = (TemporallyVariedReq) activity
			.get(PROCESSED_REQUIREMENTS);
			// The split parts are computed before any ids change. The list index must match
			// variableActs, because resolveSplits pairs the two by position.
			final ArrayList<VariedReq> splitRsrcs = rsrcs.split();
			final String origID = (String) activity.get(ID);
			// Successors that point at a split job are redirected to its offset-0 part, the first
			// in time. For example, "J1" becomes "J1_(o=0.0)".
			final String replacementID = getSplitID(origID, 0);
			constraintReplacementMap.put(origID, replacementID);
			splitReqs.add(splitRsrcs);
		}
		// This must run before resolveSplits. The new split parts get their own successor lists,
		// and this loop rewrites constraint _endId values in place.
		replaceSplitSuccessorIDs(constraintReplacementMap);
		resolveSplits(variableActs, splitReqs);
	}

	/**
	 * Formats the split ID appendage.
	 *
	 * @param offset -
	 *            split offset.
	 * @return appendage string.
	 */
	protected String getSplitAppendage(final double offset) {
		// The offset is formatted as a double, so a 0 offset appears as "(o=0.0)".
		return "(o=" + offset + ")";
	}

	/**
	 * Formats the successor name when reading.
	 *
	 * @param origID -
	 *            original string value.
	 * @param offset -
	 *            split offset value.
	 * @return replacement ID.
	 */
	protected String getSplitID(final String origID, final double offset) {
		final String appendage = getSplitAppendage(offset);
		return origID + "_" + appendage;
	}

	/**
	 * Replace the original successor ID with the ID of the first split part
	 * (offset zero).
	 *
	 * @param replacementMap -
	 *            original ID to replacement ID map.
	 */
	protected void replaceSplitSuccessorIDs(
			final HashMap<String, String> replacementMap) {
		for (final HashMap<String, Object> activity : _activities) {
			// Only the successor ids are rewritten here. _startId is filled in later by
			// transferConstraintInfo.
			List<? extends TemporalConstraintPacket> constraints = (List<? extends TemporalConstraintPacket>) AuroraUtil
			.cast(activity.get(TEMP_CONSTRAINT_FIELD));
			if (constraints == null) {
				continue;
			}
			for (int ii = 0; ii < constraints.size(); ii++) {
				final TemporalConstraintPacket constraint = constraints.get(ii);
				final String replacement = replacementMap
				.get(constraint._endId);
				if (replacement != null) {
					constraint._endId = replacement;
				}
			}
		}
	}

	/**
	 * Initiates the actual splitting of each variable activity. The activity is
	 * split as necessary and the original is reused as the last split part.
	 * If a given activity splits into 3 parts, 2 new activities are created (in
	 * addition to the original modified).
	 *
	 * @param variableActs -
	 *            The activities to be split.
	 * @param splitReqs -
	 *            The correlated splitting requirements.
	 */
	protected void resolveSplits(
			final ArrayList<HashMap<String, Object>> variableActs,
			final ArrayList<ArrayList<VariedReq>> splitReqs) {
		int index = 0;
		for (final HashMap<String, Object> activity : variableActs) {
			// The same index keeps each activity lined up with the split list built for it in
			// splitVariableActivities.
			splitActivity(activity, splitReqs.get(index++));
		}
	}

	/**
	 * Splits an activity into its usable parts.
	 *
	 * @param activity -
	 *            job information.
	 * @param splitReqs -
	 *            the split requirements.
	 */
	protected void splitActivity(final HashMap<String, Object> activity,
			final ArrayList<VariedReq> splitReqs) {
		final TemporallyVariedReq origReq = (TemporallyVariedReq) activity
		.get(PROCESSED_REQUIREMENTS);
		// The plain duration is split, not the safe one. The break times are assumed to be in
		// increasing order, beginning with the start offset.
		final Double fullDuration = (Double) activity.get(DURATION);
		String nextID = null;
		HashMap<String, Object> newAct;

		final String originalID = (String) activity.get(ID);
		final String name = (String) activity.get(NAME);
		final ArrayList<Double> breakTimes = origReq.breakTimes(
				fullDuration, splitReqs);

		// Parts are built from last to first, so each earlier part can point at the id of the part
		// after it. The first pass reuses the original map with nextID null, so the original's own
		// successors stay with the last part. For example, breaks [0,2,5] give part (o=2.0)
		// lasting 3, then a new part (o=0.0) lasting 2 that leads to it.
		for (int ii = breakTimes.size() - 1; ii > 0; ii--) {
			final Double offset = breakTimes.get(ii - 1);
			final Double nextOff = breakTimes.get(ii);
			final Double duration = nextOff - offset;
			newAct = generateNewActivity(activity, splitReqs, offset,
					duration, nextID, (nextID == null), originalID, name);
			nextID = (String) newAct.get(ID);
		}
	}

	/**
	 * Creates an activity and sets the relevant information for it.
	 *
	 * @param origin -
	 *            original activity's attributes.
	 * @param splitReqs -
	 *            requirements for the time period.
	 * @param offset -
	 *            time offset from origin.
	 * @param duration -
	 *            split duration
	 * @param nextID -
	 *            activity successor.
	 * @param modifyOriginal -
	 *            whether to modify the original activity or add it to the
	 *            activity list.
	 * @param originID -
	 *            original activity id
	 * @param name -
	 *            name of task.
	 */
	protected HashMap<String, Object> generateNewActivity(
			final HashMap<String, Object> origin,
			final ArrayList<VariedReq> splitReqs, final Double offset,
			final Double duration, final String nextID,
			final boolean modifyOriginal, final String originID,
			final String name) {

		HashMap<String, Object> activity = origin;

		// A copy is a shallow copy, so it shares objects such as the successor list until
		// TEMP_CONSTRAINT_FIELD is replaced below.
		if (!modifyOriginal) {
			activity = new HashMap<String, Object>(origin);
			// This appends to _activities while the caller loops over variableActs, not
			// _activities, so the loop is not disturbed.
			_activities.add(activity);
		}

		activity.put(DURATION, duration);
		activity.put(SAFE_DURATION, duration);
		activity.put(ID, getSplitID(originID, offset));
		final String baseName = name;
		activity.put(NAME, baseName + getSplitAppendage(offset));

		// A chained part gets one exact finish-to-start constraint to the next part, and this
		// replaces any successors it copied from the original.
		if (nextID != null) {
			final TemporalConstraintPacket nextPacket = new TemporalConstraintPacket(
					activity.get(ID), nextID, true);
			final ArrayList<TemporalConstraintPacket> newNexts = new ArrayList<TemporalConstraintPacket>();
			newNexts.add(nextPacket);
			activity.put(TEMP_CONSTRAINT_FIELD, newNexts);
		}

		// need to update requirements list.
		final TemporallyVariedReq newReqs = new TemporallyVariedReq();
		for (final VariedReq req : splitReqs) {
			// Only requirements that overlap this part's time window are kept for it.
			if (req.intersectsTimeframe(offset, offset + duration)) {
				newReqs._variationMap.put(req._key, req);
			}
		}

		activity.put(PROCESSED_REQUIREMENTS, newReqs);
		return activity;
	}

	/**
	 * Creates the activity in the model for each job.
	 */
	protected void createActivities() {
		// The existing activities are cached first so that jobExists can choose between editing
		// and creating. The cache is dropped once the batch has been sent.
		processExistingActivities();
		startActivityBatching();
		for (final HashMap<String, Object> activity : _activities) {
			createActivity(activity);
		}
		finishActivityBatching();
		_existingActHash = null;
	}

	/**
	 * Compiles a list of existing activities to allow jobs to be edited as well
	 * as added.
	 */
	protected void processExistingActivities() {
		_existingActHash = new HashMap<Identifier, HashMap<String, Identifier>>();

		// Assumes the domain model is a SchedulingDomainModel, otherwise the cast fails.
		final List<Activity> activities = ((SchedulingDomainModel) _domainModel)
		.getActivities();
		for (final Activity act : activities) {
			addActivityToExisting(act);
		}
	}

	/**
	 * Adds an instance of a job to the existing activity hash.
	 *
	 * @param activity
	 */
	protected void addActivityToExisting(final Activity activity) {
		final Identifier flow = activity.getFlow();

		HashMap<String, Identifier> flowActs = _existingActHash.get(flow);
		if (flowActs == null) {
			flowActs = new HashMap<String, Identifier>();
			_existingActHash.put(flow, flowActs);
		}

		// Activities are keyed by flow and then by primary identifier, which is then looked up
		// with the job's IP Number.
		flowActs.put(activity.getPrimaryIdentifier(), activity.getId());
	}
	
	/**
	 * Returns the identifier for the existing activity.
	 *
	 * @param flowId -
	 *            the id to the flow containing the activity.
	 * @param ipNumber -
	 *            the number of the existing activity.
	 * @return the activity id.
	 */
	protected Identifier getExistingActivity(final Identifier flowId,
			final String ipNumber) {
		final HashMap<String, Identifier> flowActs = _existingActHash
				.get(flowId);
		// A flow with no cached activities means the job is new.
		if (flowActs == null) {
			return null;
		}
		return flowActs.get(ipNumber);
	}

	/**
	 * Sends a message stating that we're creating activities so don't update
	 * much.
	 */
	protected void startActivityBatching() {
		sendBackEndMessage(new AuroraMessage("StartBatchActivityCreate"));
	}

	/**
	 * Sends a message stating that we've finished creating activities so
	 * perform necessary clean-up.
	 */
	protected void finishActivityBatching() {
		// Passing true to lookupElement lets it create the flow entry when needed. The completion
		// message is delayed 5 cycles so that it comes after the create messages.
		final Identifier flow = lookupElement(_flowName, "flow", true);
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("flowName", flow);
		final DelayForNCyclesMessage waitMsg = new DelayForNCyclesMessage(
				new AuroraMessage("CompleteBatchActivityCreate", params), 5);
		sendBackEndMessage(waitMsg);
	}

	/**
	 * Creates the activity on parsing into the hash map.
	 *
	 * @param properties -
	 *            job properties hash.
	 */
	protected void createElement(final HashMap<String, Object> properties) {
		// Jobs are only collected here. Model elements are created later in createActivities,
		// after splitting.
		_activities.add(properties);
	}

	/**
	 * Loads an activity simulation.
	 *
	 * @param filename -
	 *            file to be loaded in.
	 */
	public void importFromFile(final String filename) {
		processResources();

		// Evaluation short-circuits: if the flow is missing, it is requested and the resource sets
		// are not checked on this attempt. Either shortfall causes a requeued import.
		if (checkFlow(filename) && checkRsrcSets()) {
			_activities = new ArrayList<HashMap<String, Object>>();
			_constraintInfo = new HashMap<Object, List<TemporalConstraintPacket>>();
			_activityLists = new HashMap<Identifier, List<Identifier>>();
			super.importFromFile(filename);
			_constraintPassPending = true;
			// The set cache is cleared after a successful import so that the next import looks the
			// sets up again.
			_rsrcSets = null;
		} else {
			// Retries with "first time" set to false, which keeps the element map, until the
			// requested flow and sets exist in the model.
			retryImport(filename);
		}
	}

	/**
	 * Returns false if the flow is missing and a new one is instantiated to
	 * correct this. Otherwise it is capable of continuing with the current
	 * import.
	 *
	 * @param filename
	 *            to be loaded in.
	 *
	 * @return true if the parameter has been set to the valid flow.
	 */
	protected boolean checkFlow(final String filename) {
		_flowName = deriveFlowFromFile(filename);
		// In the execution case a missing flow is not created, and the import goes on anyway.
		if (!_executionCase
				&& (findElement(_flowName, "flow", false) == null)) {
			createFlow(_flowName);
			return false;
		}
		return true;
	}

	/**
	 * Returns the flow name. For now, just strip off the file paths/appendages.
	 *
	 * @param filename
	 *            file being loaded in.
	 * @return the flow name.
	 */
	protected String deriveFlowFromFile(final String filename) {
		// A path with no separator gives -1, which is kept as 0, so the substring below starts at
		// index 1 and drops the first character. For example, "/a/jobs.csv" gives "jobs".
		int startIndex = filename.lastIndexOf(File.separator);
		int appendageIndex = filename.lastIndexOf('.');

		startIndex = Math.max(startIndex, 0);
		// no extension on the file name itself: keep the whole name
		if (appendageIndex <= startIndex) {
			appendageIndex = filename.length();
		}

		return filename.substring(startIndex + 1, appendageIndex);
	}

	/**
	 * Checks resource sets and requests creation of any missing ones.
	 *
	 * @return true if all resource sets already exist.
	 */
	protected boolean checkRsrcSets() {
		if (_rsrcSets == null) {
			_rsrcSets = new HashMap<String, Identifier>();
		}

		// get the list of resources
		final List<String> missing = new ArrayList<String>();
		final List<Identifier> resources = findResources();
		for (int i = 0; i < resources.size(); i++) {
			final ModelElement rsrc = _domainModel
			.getModelElement(resources.get(i));

			// Only resource names not already cached are looked up. Missing ones are gathered so
			// that they can be requested in a single pass.
			if (!_rsrcSets.containsKey(rsrc.getName())) {
				final Identifier setId = findRsrcSet(rsrc.getName(), false);
				if (setId == null) {
					missing.add(rsrc.getName());
				} else {
					_rsrcSets.put(rsrc.getName(), setId);
				}
			}
		}

		if (missing.size() > 0) {
			createRsrcSets(missing);
			return false;
		}
		return true;

	}

	/**
	 * Finds all possible resources in the model.
	 *
	 * @return a list of resources.
	 */
	protected List<Identifier> findResources() {
		final Map<String, ElementProperty> params = new HashMap<String, ElementProperty>();
		// Matches every resource element, whether a tree node or an instance.
		params.put("elem_type", new ElementProperty("elem_type", "String", false, "resource"));
		final List<Identifier> results = _domainModel
		.getMatchingElements(params);
		return results;
	}

	/**
	 * Sends a delayed message to import this file.
	 *
	 * @param filename
	 *            file being loaded in.
	 */
	protected void retryImport(final String filename) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("filename", filename);
		params.put("first time", Boolean.FALSE);
		// The retry is sent without a delay, so it loops through the dispatcher until the model
		// catches up.
		sendBackEndMessage(new AuroraMessage(_importMsg, params));
	}

	/*
	 * Creating Resources
	 */
	/**
	 * Maps all resources in the model to their instances.
	 */
	protected void processResources() {
		_instToNameHash = new HashMap<Identifier, String>();
		_nameToInstHash = new HashMap<String, List<Identifier>>();

		final List<Identifier> resources = findResources();
		for (int i = 0; i < resources.size(); i++) {
			final ModelElement resource = _domainModel
			.getModelElement(resources.get(i));
			final List<Identifier> childInst = new ArrayList<Identifier>();
			compileDerivativeInstances(resource, childInst);
			stashRelations(
					(String) resource.getProperty("name").getValue(),
					childInst);
		}
	}

	/**
	 * Finds all instances from the resource tree.
	 *
	 * @param resource
	 *            - the resource being considered.
	 * @param childInst
	 *            - child instances of resource.
	 */
	protected void compileDerivativeInstances(final ModelElement resource,
			final List<Identifier> childInst) {
		// An instance resource stands for itself. A node is expanded recursively down to its
		// instance leaves.
		if (((Boolean) resource.getProperty("isInstance").getValue())
				.booleanValue()) {
			childInst.add(resource.getId());
			return;
		}

		// this resource is a tree node
		final List<Identifier> children = (List<Identifier>) resource
		.getPropertyValue("children");
		if (children == null) {
			// no children
			return;
		}

		for (int i = 0; i < children.size(); i++) {
			final Identifier childId = children.get(i);
			final ModelElement child = _domainModel.getModelElement(childId);
			// Unboxing fails with an exception if the "isInstance" value is null.
			if ((Boolean) child.getProperty("isInstance").getValue())
				childInst.add(childId);
			else {
				compileDerivativeInstances(child, childInst);
			}
		}
	}

	/**
	 * Add the instance information to the hash map.
	 * @param outputName
	 * 			- output category name.
	 * @param childIds
	 * 			- instance ids belonging to it.
	 */
	protected void stashRelations(final String outputName,
			final List<Identifier> childIds) {
		// When two resources have the same name, the later one replaces the earlier in both maps.
		_nameToInstHash.put(outputName, childIds);

		for (int i = 0; i < childIds.size(); i++) {
			_instToNameHash.put(childIds.get(i), outputName);
		}
	}

	/**
	 * Returns a resource based on its name.
	 *
	 * @param rsrcName
	 *            - resource name.
	 * @return the resource or null if not found.
	 */
	protected ModelElement getRsrcByName(final String rsrcName) {
		Identifier id = tryGetCachedElement(rsrcName, "resource");
		if (id != null) {
			return _domainModel.getModelElement(id);
		}

		final Map<String, ElementProperty> params = new HashMap<String, ElementProperty>();
		params.put("name", new ElementProperty("name", "String", false, rsrcName));
		params.put("elem_type", new ElementProperty("elem_type", "String", false, "resource"));
		params.put("isInstance", new ElementProperty("isInstance", "Boolean", false, Boolean.FALSE));

		final List<Identifier> results = _domainModel.getMatchingElements(params);
		// When names are duplicated, the error is logged but the first match is still used and
		// cached.
		if (results.size() > 1) {
			LOGGER.error("there is more than one resource named "
					+ rsrcName);
		} else if (results.size() == 0) {
			LOGGER.error("there is no resource "
					+ rsrcName);
			return null;
		}
		Identifier result = results.get(0);

		this.cacheElement(rsrcName, "resource", result);
		return _domainModel.getModelElement(result);
	}

	/**
	 * Creates an activity.
	 *
	 * @param properties -
	 *            activity properties
	 */
	protected void createActivity(final HashMap<String, Object> properties) {
		// This counts the edited jobs as well as the new ones.
		_totalActivities ++;
		final Identifier flow = lookupElement(_flowName, "flow", true);
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// An existing job is edited in place. Its successors and resource requirements are not
		// sent again.
		if (jobExists(flow, properties)) {
			initEditActivityParams(flow, params, properties);
			final AuroraMessage msg = new AuroraMessage("GuiEditActivity", params);
			sendBackEndMessage(msg);
		} else {
			final String stashName = (String) properties.get(ID);
			transferConstraintInfo(properties);
			initCreateActivityParams(params, properties);
			params.put("flow", flow);
			final AuroraMessage msg = new AuroraMessage("GuiAddActivityToFlow",
					params);

			// Later requirement messages for this job are attached behind this create message, and
			// the notifier copies the new element id into their "element" field.
			initDelayList(msg, stashName, new CreationNotifier(stashName,
			"element"));

			sendBackEndMessage(msg);

			final TemporallyVariedReq requirements = (TemporallyVariedReq) properties
			.get(PROCESSED_REQUIREMENTS);
			createNewReqs(stashName, requirements);
		}
	}

	/**
	 * Return true if the job already exists in the model.
	 *
	 * @param flow -
	 *            flow id.
	 * @param properties -
	 *            job attributes.
	 * @return true if the job exists
	 */
	protected boolean jobExists(final Identifier flow,
			final HashMap<String, Object> properties) {
		// Matches are made by IP Number only, not by the ID field.
		if (getExistingActivity(flow, (String) properties.get(IP_NUMBER)) != null)
         return true;
      return false;
	}

   /**
    * Finds the pre-existing job if any.
    */
	protected Identifier getExistingJob(final Identifier flow,
	      final HashMap<String, Object> properties) {
	   return getExistingActivity(flow, (String) properties.get(IP_NUMBER));
	}

	/**
	 * Creates the resource list for an activity.
	 *
	 * @param targetName -
	 *            the name associated with the activity.
	 */
	protected void createRsrcList(final String targetName) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		sendReqMsg(targetName, "GuiCreateResourceOptionList", params);
	}

	/**
	 * Sends a message to create an element and adds it to the delay list.
	 *
	 * @param targetName -
	 *            activity name
	 * @param msgName -
	 *            message name
	 * @param params -
	 *            message params
	 */
	protected void sendReqMsg(final String targetName, final String msgName,
			final HashMap<String, Object> params) {
		final AuroraMessage msg = new AuroraMessage(msgName, params);
		addMsgToDelayList(msg, targetName);
	}

	/**
	 * Initializes the parameters for creating a new activity.
	 *
	 * @param params -
	 *            activity parameters.
	 * @param properties -
	 *            properties containing the activity attributes
	 */
	protected void initCreateActivityParams(
			final HashMap<String, Object> params,
			final HashMap<String, Object> properties) {
		params.put("activity", _rootActivity);
		params.put(EditRule.SLOTS_CHANGED_PROP, initActivitySlots(properties));
	}

   /**
    * Initializes the parameters for editing an existing activity.
    *
    * @param params -
    *            activity parameters.
    * @param properties -
    *            properties containing the activity attributes
    */
   protected void initEditActivityParams(final Identifier flowId,
         final HashMap<String, Object> params,
         final HashMap<String, Object> properties) {
      params.put(EditRule.ID_PROP, getExistingJob(flowId, properties));
      params.put(EditRule.SLOTS_CHANGED_PROP, initActivitySlots(properties));
      params.put(EditRule.EDIT_CONTEXT_PROP, "import");
   }
   
	/**
	 * Initializes the activity slot values for create/edit
	 */
	protected List<AttributeValue> initActivitySlots(final HashMap<String, Object> properties) {
		final String name = (String) properties.get(NAME);

		final List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("name", name));
		if (properties.get(DURATION) != null) {
			slotsChanged.add(new AttributeValue("days duration",
			new Double(((Double) properties.get(DURATION))
					.doubleValue() / 24.0)));
		}
		if (properties.get(SAFE_DURATION) != null) {
			slotsChanged.add(new AttributeValue("safe duration", properties.get(SAFE_DURATION)));
		} else {
			slotsChanged.add(new AttributeValue("safe duration", properties
					.get(DURATION)));
		}

		if (properties.get(AGGRESSIVE_DURATION) != null) {
			slotsChanged.add(new AttributeValue("aggressive duration", properties.get(AGGRESSIVE_DURATION)));			
		} else {
			slotsChanged.add(new AttributeValue("aggressive duration", properties
					.get(DURATION)));
		}
		// Uses the literal "ID", which is the same key as the ID constant, so split parts carry
		// their own split ids as the plot name.
		slotsChanged.add(new AttributeValue("plot name", properties.get("ID")));
		slotsChanged.add(new AttributeValue("IP Number", properties
				.get(IP_NUMBER)));
		
		slotsChanged.add(new AttributeValue("sub-assembly",
				properties.get(SUB_ASSEMBLY)));
		// A blank or missing status leaves the job status slot unset, so an edit does not clear
		// it.
		if ((properties.get(STATUS) == null) ||"".equals(properties.get(STATUS))) {
			
		} else {
			slotsChanged.add(new AttributeValue("job status", properties.get(STATUS)));
		}
		
		slotsChanged.add(new AttributeValue("risk",
				properties.get(PRIORITY)));
		if (properties.get(ACTUAL_START) != null) {				
			slotsChanged.add(new AttributeValue("actual start", properties
						.get(ACTUAL_START)));				
		}
		if (properties.get(ACTUAL_END) != null) {				
				slotsChanged.add(new AttributeValue("actual end", properties
							.get(ACTUAL_END)));				
		}
		return slotsChanged;
	}

	/**
	 * Create the adequate number of new temporally varied requirements to
	 * represent the overall stable stable areas.
	 *
	 * @param targetName -
	 *            the name associated with the activity.
	 * @param reqInfo -
	 *            the temporally grouped requirement list.
	 */
	protected void createNewReqs(final String targetName,
			final TemporallyVariedReq reqInfo) {
		if (reqInfo == null) {
			return;
		}

		// Only the count from the last combination survives the loop, so the statistics reflect
		// that combination alone.
		final int numCombos = reqInfo.getNumCombos();
		int totRsrcs = 0;
		for (int combo = 0; combo < numCombos; combo++) {
			totRsrcs = createCombination(targetName, reqInfo, combo);
		}

		if (totRsrcs > _maxRsrcReqs) {
			_maxRsrcReqs = totRsrcs;
		}
		if (totRsrcs < _minRsrcReqs) {
			_minRsrcReqs = totRsrcs;
		}
		_totRsrcReqs += totRsrcs;
	}

	/**
	 * Creates a possible and resolves each requirement choice at this
	 * combination.
	 *
	 * @param targetName
	 *            - activity name.
	 * @param reqInfo
	 *            - all of the resources.
	 * @param comboIndex
	 *            - the current busting set.
	 */
	protected int createCombination(final String targetName,
			final TemporallyVariedReq reqInfo, final int comboIndex) {
		// Every combination starts its own option list before its elements are queued.
		createRsrcList(targetName);
		final ArrayList<ResourceRequirement> requirements = reqInfo
		.getAllReqsForCombo(comboIndex);

		int totRsrcs = 0;
		for (ResourceRequirement req : requirements) {
			if (req == null) {
				System.out
				.println("problem with badly formatted requirement for "
						+ targetName);
				continue;
			}

			final String reqName = req._rsrcName;
			_usedResources.put(reqName, Boolean.TRUE);
			final double quantity = req._quantity;
			final int increase = createNewReq(targetName, quantity, reqName,
					comboIndex);
			totRsrcs += increase;
		}

		return totRsrcs;
	}

	/**
	 * Creates a new requirement for a resource.
	 *
	 * @param targetName
	 *            - activity name .
	 * @param quantity
	 *            - amount of the resource required.
	 * @param rsrcName
	 *            - resource name.
	 * @param comboIndex
	 *            - the index of the resource combo set.
	 * @return - the number of resources in the requirement.
	 */
	protected int createNewReq(final String targetName, final double quantity,
			final String rsrcName, final int comboIndex) {
		// A zero quantity creates no requirement element.
		if (quantity == 0.0) {
			return 0;
		}

		Identifier setId = _rsrcSets.get(rsrcName);
		if (setId == null) {
			// Passing true lets the lookup create the set when it is missing. A null result means
			// the requirement is dropped.
			setId = findRsrcSet(rsrcName, true);
			if (setId == null) {
				System.out
				.println("Could not find or create a valid set for "
						+ rsrcName);
				return 0;
			}
			_rsrcSets.put(rsrcName, setId);
		}

		final List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("quantity",
				new Double(getAppropriateQuantity(quantity, setId))));
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resource", setId);
		params.put("whichOption", comboIndex);
		params.put("inherit", Boolean.FALSE);
		params.put("slotsChangedArray", slotsChanged);

		sendReqMsg(targetName, "GuiCreateResourceOptionElement", params);
		final ModelElement rsrcSet = _domainModel.getModelElement(setId);
		final List<Identifier> resources = (List<Identifier>) rsrcSet
		.getPropertyValue("resources");

		// Counts the resources in the set, not the quantity requested.
		return resources.size();
	}

	/**
	 * Returns the adequate quantity for a requirement.
	 *
	 * @param quantity -
	 *            quantity needed.
	 * @param setId -
	 *            resource set contained in the requirement.
	 * @return the quantity necessary for this individual requirement.
	 */
	protected double getAppropriateQuantity(final double quantity,
			final Identifier setId) {
		final ModelElement set = _domainModel.getModelElement(setId);
		final ElementProperty namedSet = set.getProperty("is named set");
		if ((namedSet != null) && ((Boolean) namedSet.getValue()).booleanValue()) {
			// Named sets get -1.0 in place of the requested quantity.
			return -1.0;
		}
		return quantity;
	}

	/**
	 * Converts constraint information into easy to read inter task association.
	 *
	 * @param properties
	 *            - activity information.
	 */
	protected void transferConstraintInfo(
			final HashMap<String, Object> properties) {
		// Every packet of this job gets the job's ID as its start, and the list is saved under
		// that key for resolveConstraints.
		final Object startId = properties
		.get(getConstraintIdMatchProperty());
		final List<TemporalConstraintPacket> constraints = (List<TemporalConstraintPacket>) AuroraUtil
		.cast(properties.get(TEMP_CONSTRAINT_FIELD));
		if (constraints != null) {
			for (final TemporalConstraintPacket packet : constraints) {
				packet._startId = startId;
			}
			_constraintInfo.put(startId, constraints);
		}
	}

	/**
	 * Return the method for looking up constraint identifiers.
	 *
	 * @return the constraint match property.
	 */
	protected String getConstraintIdMatchProperty() {
		return ID;
	}

	/**
	 * Creates a constraint match property.
	 *
	 * @param value
	 *            - id value.
	 * @return the constraint match property.
	 */
	protected ElementProperty getConstraintMatchProperty(final Object value) {
		// Successors are matched against the "plot name" slot, which initActivitySlots fills from
		// the ID property.
		return new ElementProperty("plot name", "String", false, value);
	}

	/**
	 * Creates a new flow for loading all of the jobs in under it.
	 *
	 * @param name
	 *            flow being created.
	 */
	protected void createFlow(final String name) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		initCreateFlowParams(params, name);

		final AuroraMessage msg = new AuroraMessage("GuiCreateFlow", params);
		sendBackEndMessage(msg);
	}

	/**
	 * Initializes the parameters for creating a flow.
	 *
	 * @param params -
	 *            the base parameters.
	 * @param name -
	 *            the flow name.
	 */
	protected void initCreateFlowParams(final HashMap<String, Object> params,
			final String name) {
		final List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("name", name));

		// The flow is created as an instance under the root flow. Its name comes from the file
		// name.
		params.put("parent", _rootFlow);
		params.put("isInstance", Boolean.TRUE);
		params.put("slotsChangedArray", slotsChanged);
	}

	/**
	 * Create a number of new resource sets.
	 *
	 * @param missingSets
	 *            - sets being created.
	 */
	protected void createRsrcSets(final List<String> missingSets) {
		for (String setName : missingSets) {
			final List<Identifier> rsrcs = _nameToInstHash
			.get(setName);
			if ((rsrcs == null) || (rsrcs.size() == 0)) {
				// A name with no instances is cached as null, so later steps do not request it
				// again. createNewReq then tries to find or create it.
				_rsrcSets.put(setName, null);
				continue;
			}
			// getSetName with false converts the resource name into the set's name.
			sendCreateRsrcSetMsg(getSetName(setName, false), rsrcs);
		}
	}

	/**
	 * Sends a create resource set message.
	 */
	protected void sendCreateRsrcSetMsg(final String setName,
			final List<Identifier> resources) {
		final List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("name", setName));
		slotsChanged.add(new AttributeValue("resources", resources));
		slotsChanged.add(new AttributeValue("is named set", Boolean.FALSE));

		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("root", _rootRsrcSet);
		params.put("slotsChangedArray", slotsChanged);

		sendBackEndMessage(new AuroraMessage("GuiCreateResourceSet", params));
	}

	/**
	 * Notification for when an element is created so the delayed messages
	 * waiting on it receive the result in their field.
	 */
	protected class CreationNotifier extends
	ImporterBase.CreationNotifier {

		public CreationNotifier(final String name, final String setProp) {
			super(name);
			_refName = name;
			_field = setProp;
		}

		public void handleResult(final Object result) {
			// Every message waiting under this name gets the created element's id in the
			// configured field.
			final List<AuroraMessage> depList = _delayedMsgs
			.get(_refName);
			for (int i = 0; i < depList.size(); i++) {
				final AuroraMessage msg = depList.get(i);
				msg.setField(_field, result);
			}
		}

		String _field;
	}

	/**
	 * Attaches the message to the first delayed message under the given name
	 * and adds it to that name's delay list.
	 */
	@Override
	protected void addMsgToDelayList(final AuroraMessage msg, final String name) {
		final List<AuroraMessage> delayedList = _delayedMsgs.get(name);
		// Assumes the name already has a delay list with its create message at index 0. A later
		// message is chained to that message's completion.
		final AuroraMessage baseMsg = delayedList.get(0);
		baseMsg.addCompleteMessage(msg);
		delayedList.add(msg);
	}

	/**
	 * Subscriber that clears entries from the delayed message map.
	 */
	protected class DelayHashFinalizer implements Subscriber {

		DelayHashFinalizer(final Dispatcher dispatcher) {
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("delayKey", "java.lang.String");

			dispatcher.addMessageType(COMPLETE_DELAY_MSG, "Message", params);
			dispatcher.subscribe(this, COMPLETE_DELAY_MSG);
		}

		public boolean receiveMsg(final AuroraMessage msg) {
			// Removes the entry whose key matches "delayKey", so the delay lists do not grow
			// across imports.
			_delayedMsgs.remove(msg.getField("delayKey"));
			return true;
		}
	}

	protected static String COMPLETE_DELAY_MSG = "ClearDelayHash";

	/**
	 * Corrects constraint ids to be model element identifiers and creates the
	 * constraint for the model.
	 *
	 */
	protected void resolveConstraints() {

		// Runs once per import, after the delayed constraint message, when the created activities
		// can be found.
		for (Object cKey : _constraintInfo.keySet()) {
			resolveElConstraints(cKey, _constraintInfo.get(cKey));
		}
		// The table is replaced so that a later import does not resolve these constraints again.
		_constraintInfo = new HashMap<Object, List<TemporalConstraintPacket>>();
	}

	/**
	 * Resolves all of the constraints for a given element.
	 *
	 * @param identifier
	 *            - the primary node name.
	 * @param cPackets
	 *            - all activities following this.
	 */
	protected void resolveElConstraints(final Object identifier,
			final List<TemporalConstraintPacket> cPackets) {
		final Identifier baseId = findModelElement(identifier);
		if (baseId == null) {
			LOGGER.error("Could not find base element to constraint!!");
			return;
		}

		for (TemporalConstraintPacket cPacket : cPackets) {
			resolveConstraint(baseId, cPacket);
		}

		final int numConstraints = cPackets.size();
		if (numConstraints > _maxConstraints) {
			_maxConstraints = numConstraints;
		}
		if (numConstraints < _minConstraints) {
			_minConstraints = numConstraints;
		}
		_totConstraints += numConstraints;
	}

	/**
	 * Resolves constraint endpoints into Identifiers and sends a message to
	 * create the constraint.
	 *
	 * @param startId -
	 *            Identifier of the constraint's starting point.
	 * @param cPacket -
	 *            the constraint information.
	 */
	protected void resolveConstraint(final Identifier startId,
			final TemporalConstraintPacket cPacket) {
		final Identifier endId = findModelElement(cPacket._endId);
		if (endId == null) {
			LOGGER.error("Could not find successor to constraint!!");
			return;
		}

		createConstraint(startId, endId, cPacket._relation, cPacket._qualifier);
	}

	/**
	 * Returns a model element with a generic constraint match property.
	 *
	 * @param identifier -
	 *            identifier field.
	 * @return the identifier for the element
	 */
	protected Identifier findModelElement(final Object identifier) {
		// Results are cached under "unknown" and keyed by the id's string form.
		Identifier id = tryGetCachedElement(identifier.toString(), "unknown");
		if (id != null) {
			return id;
		}

		final Map<String, ElementProperty> params = new HashMap<String, ElementProperty>();
		final ElementProperty searchProp = getConstraintMatchProperty(identifier);
		params.put(searchProp.getName(), searchProp);

		final List<Identifier> results = _domainModel
		.getMatchingElements(params);
		if (results.size() > 1) {
			LOGGER.error("there is more than one model element with "
					+ getConstraintIdMatchProperty() + " of value " + identifier);
		} else if (results.size() == 0) {
			LOGGER.error("there is no one model element with "
					+ getConstraintIdMatchProperty() + " of value " + identifier);
			return null;
		}
		Identifier result = results.get(0);
		this.cacheElement(identifier.toString(), "unknown", result);
		return result;
	}

	/**
	 * Creates a constraint between two elements.
	 *
	 * @param startId
	 *            - origin of the constraint.
	 * @param endId
	 *            - destination of the constraint.
	 * @param relation
	 *            - type of constraint.
	 * @param qualifier
	 *            - constraint type extension.
	 */
	protected void createConstraint(final Identifier startId,
			final Identifier endId, final String relation,
			final String qualifier) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "temporalConstraintType");
		params.put("relation", relation);
		params.put("qualifier", qualifier);
		// Every imported constraint has offset 0 and importance 1.
		params.put("offset", new Double(0.0));
		params.put("importance", new Double(1.0));
		params.put("first", startId);
		params.put("second", endId);

		final AuroraMessage msg = new AuroraMessage("GuiCreateConstraint",
				params);
		sendBackEndMessage(msg);
	}

	/**
	 * Define the constraint information to be used when interpreting models.
	 * Have a general constraint and temporal constraint.
	 */
	protected class ConstraintPacket {
		Object _startId;

		Object _endId;

		public ConstraintPacket(final Object start, final Object end) {
			_startId = start;
			_endId = end;
		}
	}

	/**
	 * Temporal constraint between two elements.
	 * Relation is assumed to be FS and qualifier can be EQ (exact) or LEQ
	 * (temporal limit).
	 *
	 */
	protected class TemporalConstraintPacket extends ConstraintPacket {

		public TemporalConstraintPacket(final Object start,
				final Object end, final boolean isExact) {
			super(start, end);
			_relation = "FS";
			// Exact ("X") successors become EQ. Every other successor becomes LEQ.
			_qualifier = isExact ? "EQ" : "LEQ";
		}

		String _relation;

		String _qualifier;
	}

	/**
	 * Parser for constraints interpretation.
	 */
	protected class ConstraintParsingMethod extends InfoParsingMethod {

		public ConstraintParsingMethod(final InfoParsingMethod idParser) {
			_idParser = idParser;
		}

		public ArrayList<TemporalConstraintPacket> extractInfo(final String propName, String value) {
			final ArrayList<TemporalConstraintPacket> constraintList = new ArrayList<TemporalConstraintPacket>();

			if ((value == null) || "".equals(value)) {
				return constraintList;
			} else {
				String currConstraint;
				int endIndex = 0;
				if (value.startsWith("\"")) {
					// Drops one character from each end once the value starts with a quote.
					value = value.substring(1, value.length() - 1);
				}

				// Splits on commas. A trailing comma produces a final empty constraint entry.
				do {
					endIndex = value.indexOf(',');

					currConstraint = value;
					if (endIndex != -1) {
						currConstraint = value.substring(0, endIndex);
						value = value.substring(endIndex + 1);
					}
					constraintList.add(processNextConstraint(currConstraint));
				} while (endIndex != -1);
			}

			return constraintList;
		}

		/**
		 * Creates a temporal constraint based on the string information.
		 *
		 * @param constraint
		 *            - constraint string.
		 * @return the temporal constraint packet.
		 */
		protected TemporalConstraintPacket processNextConstraint(
				String constraint) {
			// The "X" check happens before "*" is removed, so "12X*" is not read as exact.
			final boolean isExact = constraint.endsWith("X");
			if (isExact) {
				constraint = constraint
				.substring(0, constraint.length() - 1);
			}

			if (constraint.endsWith("*")) {
				constraint = constraint.substring(0, constraint.length() - 1);
			}

			final Object successor = _idParser.extractInfo("successor",
					constraint);
			final TemporalConstraintPacket cPacket = new TemporalConstraintPacket(
					null, successor, isExact);
			return cPacket;
		}

		InfoParsingMethod _idParser;
	}


	/**
	 * Parser for date parsing into calendar objects.
	 */
	protected class DateParsingMethod extends InfoParsingMethod {

		public ShaiCalendar extractInfo(final String propName, final String value) {
			if (value == null || value.equals("") ) {
				return null;
			} else {
				return constructCalendar(value);
			}
		}

		/**
		 * Returns a calendar object formatted from the date text
		 * template: month/day/year [hours:minutes:seconds]
		 * @param dateText - the base string to be created.
		 * @return the shai calendar.
		 */
		public ShaiCalendar constructCalendar(final String dateText) {
			if (dateText == null) {
				return null;
			}

			// The delimiters are the characters '[', '/', ' ', ':' and ']'. Missing parts use
			// defaults: month 1, day 1, year 2000, time 0:00:00.
			final StringTokenizer tokens = new StringTokenizer(dateText, "[// :]", false);
			// The month is converted to zero-based, so "3/4/2010" gives month 2.
			final int month = getNextToken(tokens, 1) - 1;
			final int day = getNextToken(tokens, 1);
			final int year = getNextToken(tokens, 2000);

			final int hour = getNextToken(tokens, 0);
			final int minute = getNextToken(tokens, 0);
			final int second = getNextToken(tokens, 0);

			return new ShaiCalendar(year, month, day, hour, minute, second);
		}

		/**
		 * Reads the next token if it can. If there are no
		 * more tokens - use the time of 0:0:0 on 1/1/2000.
		 * @param tokenizer - the date information.
		 * @param defaultVal - the default value to be used as appropriate.
		 * @return the time value.
		 */
		protected int getNextToken(final StringTokenizer tokenizer, final int defaultVal) {
			if (!tokenizer.hasMoreTokens()) {
				return defaultVal;
			} else {
				final String token = tokenizer.nextToken();
				// A field that is not a number throws NumberFormatException.
				return Integer.parseInt(token);
			}
		}

	}

	/**
	 * Parser for doubles with '+' appendages.
	 */
	protected class DoublePlusParsingMethod extends DoubleParsingMethod {

		public Double extractInfo(final String propName, String value) {
			if ( (value != null) && !"".equals(value)) {
				final int spaceIndex = value.indexOf(' ');
				// need to cut out suffix
				value = (spaceIndex == -1) ? value : value.substring(0, spaceIndex);
				return super.extractInfo(propName, value);
			}
			// A missing or blank value becomes 0.0, not null.
			return new Double(0.0);
		}

	}
	
	/**
	 * Parser for durations; the parsed value is passed through
	 * modifyDuration.
	 */
	protected class HourDoublePlusParsingMethod extends DoublePlusParsingMethod {
		public Double extractInfo(final String propName, final String value) {
		   final Double val = super.extractInfo(propName, value);
			return modifyDuration(val);
		}
	}

	/**
	 * Replaces a missing duration with zero.
	 * @param duration
	 * @return the duration, or zero if none was given.
	 */
	protected Double modifyDuration(final Double duration) {
	   // Under the current rules this never sees null, because the parent class already returns
	   // 0.0 for blank input.
	   if (duration == null) {
	      return new Double(0.0);
	   }
	   return duration;
	}

	/**
	 * Constraint property corresponding to the constraint token.
	 */
	protected static String TEMP_CONSTRAINT_FIELD = "Successors";

	protected static final String NAME = "Task Description";

	protected static final String DURATION = "Duration";

	protected static final String SAFE_DURATION = "Safe Duration";

	protected static final String AGGRESSIVE_DURATION = "Aggressive Duration";

	protected static final String ID = "ID";

	protected static final String IP_NUMBER = "IP Number";

	protected static final String LABOR = "Labor";

	protected static final String ZONES = "Zones";

	protected static final String EQUIPMENT = "Equipment";

	protected static final String[] RESOURCES = { LABOR, ZONES, EQUIPMENT };

	protected static final String PROCESSED_REQUIREMENTS = "processed reqs";

	protected static final String INTERRUPTIBLE = "Interruptibility";
	
	protected static final String SUB_ASSEMBLY = "Work Package Identifier";
	
	protected static String STATUS = "Status";
	
	protected static final String PRIORITY = "Task Priority";
	
	protected static final String ACTUAL_START = "Actual Start Date";
	
	protected static final String ACTUAL_END = "Actual End Date";
	
	protected static final String CONSTRAINT_MSG = "ImportCreateConstraints";

	/**
	 * Dependency mapping from identified model element to successors
	 */
	protected HashMap<Object, List<TemporalConstraintPacket>> _constraintInfo;

	/**
	 * Holds activities for each flow and the completion state.
	 */
	protected HashMap<Identifier, List<Identifier>> _activityLists;

	/**
	 * Hash map holding the newly created jobs.
	 */
	protected ArrayList<HashMap<String, Object>> _activities;

	/**
	 * Resource instance to resource name map.
	 */
	protected HashMap<Identifier, String> _instToNameHash;

	protected HashMap<String, List<Identifier>> _nameToInstHash;

	/**
	 * Resource set ids.
	 */
	protected HashMap<String, Identifier> _rsrcSets;

	/**
	 * Existing activities
	 */
	protected HashMap<Identifier, HashMap<String, Identifier>> _existingActHash;
	
	/**
	 * Flow name
	 */
	protected String _flowName;

	protected int _totalActivities = 0;
	
	protected int _maxRsrcReqs = 0;

	protected int _minRsrcReqs = Integer.MAX_VALUE;

	protected int _totRsrcReqs = 0;

	protected int _maxConstraints = 0;

	protected int _minConstraints = Integer.MAX_VALUE;

	protected int _totConstraints = 0;

	protected HashMap<String, Boolean> _usedResources = new HashMap<String, Boolean>();
	
	protected boolean _executionCase = false;

	private boolean _constraintPassPending = false;
	
	public static final String IMPORT_MSG = "GuiImportFile";

	public static final String FILENAME_FIELD = FileManager.FILENAME_PARAM;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(BoeingJobImporter.class);
}
