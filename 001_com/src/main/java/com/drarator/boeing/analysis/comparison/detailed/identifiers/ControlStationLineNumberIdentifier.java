/*
 * Identifies a flow by its control station and line number rather than by model id; the manager
 * creates one of these for each BoeingFlow. Both parts are held as a Pair under the property name
 * controlStationLineNumber with type flow. The flow name is stored alongside, but inherited
 * equality and hashing do not use it.
 */
package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

public class ControlStationLineNumberIdentifier extends AbstractIdentifier {
	protected String _flowName;
	
	/**
	 * Empty form returned by create() when copying.
	 */
	public ControlStationLineNumberIdentifier() {
		super();
	}
	
	/**
	 * The manager passes "none" for a missing control station or line number, so both Pair parts
	 * it supplies are non-null strings.
	 */
	public ControlStationLineNumberIdentifier(String flowName, String controlStation, String lineNumber) {
		super("controlStationLineNumber", new Pair<String, String>(controlStation, lineNumber), "flow");
		_flowName = flowName;
	}
	
	@Override
	protected ControlStationLineNumberIdentifier create() {
		return new ControlStationLineNumberIdentifier();
	}
	
	public String getControlStation() {
		@SuppressWarnings("unchecked")
		Pair<String, String> pair = (Pair<String, String>) AuroraUtil.cast(_matchPropertyValue);
		return pair.getFirst();
	}
	
	public String getLineNumber() {
		@SuppressWarnings("unchecked")
		Pair<String, String> pair = (Pair<String, String>) AuroraUtil.cast(_matchPropertyValue);
		return pair.getSecond();
	}
	
	public String getFlowName() {
		return _flowName;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public int compareTo(Identifier other) {
		// Two identifiers of this kind are ordered by their Pair values, which must be Comparable.
		// Any other identifier falls back to the parent ordering.
		if (other instanceof ControlStationLineNumberIdentifier) {
			ControlStationLineNumberIdentifier otherCS = (ControlStationLineNumberIdentifier) other;
			return ((Comparable) _matchPropertyValue).compareTo(otherCS._matchPropertyValue);
		}
		return super.compareTo(other);
	}
}
