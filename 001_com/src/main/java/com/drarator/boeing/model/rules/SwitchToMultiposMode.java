/*
 * Splits position-specific resources into per-position sub-resources, fitting position details
 * into the multiship multiplication flow of the superclass. fire takes a list of
 * PerPositionRsrcSetupPacket from the message and calls createLineSpecificSubInstances. The
 * overrides below supply the superclass with the position basis, start and end messages, and the
 * condition choosing which resources to split. Packets give each sub-resource its name, line
 * number and capacity, and new resources go into the static position mapping.
 * SwitchFromMultiposMode empties that mapping.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwitchToMultiposMode extends SwitchToMultishipMode {
	public static final String SWITCH_TO_MULTIPOS = "SwitchToMultiPosMode";

	public static final String POSITION_DEFINITION_PARAM = "position definitions";

	public static final String PERIOD_PARAM = "period";

	public static final String START_MULTIPOS_MULT_MSG = "StartMultiposMultiplication";

	public static final String COMPLETE_MULTIPOST_MULT_MSG = "CompleteMultiposMultiplication";

	public static final String BASIS = "position";

	/**
	 * Position-keyed mapping; parseString returns the position unchanged, so the raw position
	 * strings are the keys.
	 */
	public static class PositionMapping extends ManagedRsrcMappings<String> {
		// If there are more than two levels in the resource hierarchy, this
		// create complications.
		// Let's leave these complications for later.
		// What are we returning on a failure? we return _all_ children. In
		// addition, if we can check the client elem,
		// we could return only the relevant children.
		@Override
		public List<Identifier> getSubstitutions(RuleActionHandler rah,
				Identifier roe, Identifier resource) throws DomainException {
			// The order entry's client element is only checked for presence; when set, the result
			// is every child of the resource, not just those for one position.
			Identifier clientEl = (Identifier) rah.getPropertyValueSingle(roe,
					"element");
			if (clientEl == null)
				return null;
			List<Identifier> children = (List<Identifier>) rah
					.getPropertyValueMultiple(resource, "children",
							false);
			// Null rather than an empty list signals no substitution, both for a missing client
			// element and for a childless resource.
			if (children == null || children.isEmpty())
				return null;
			return children;
		}

		@Override
		protected String parseString(String position) {
			return position;
		}
	}

	/**
	 * Static, so it outlives any single rule instance and SwitchFromMultiposMode can clear it.
	 */
	public static PositionMapping _positionMappings = new PositionMapping();

	/**
	 * Replaced on each fire from the message; null before the first fire.
	 */
	List<PerPositionRsrcSetupPacket> _setupPackets;

	public SwitchToMultiposMode() {
		super(SWITCH_TO_MULTIPOS);
		// Registers the shared position mapping with the superclass's list of managed mappings.
		_managedResourceMappings.add(_positionMappings);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		// The cast is unchecked, so the element types of the field's list are not verified here.
		_setupPackets = (List<PerPositionRsrcSetupPacket>) msg
				.getField(POSITION_DEFINITION_PARAM);

		createLineSpecificSubInstances(srah);
	}

	@Override
	protected String getBasis() {
		return BASIS;
	}

	@Override
	protected String getConvStartMsg() {
		return START_MULTIPOS_MULT_MSG;
	}

	@Override
	protected String getConvEndMsg() {
		return COMPLETE_MULTIPOST_MULT_MSG;
	}

	@Override
	protected ResourceMultiplicationCondition getResourceMultiplicationCondition() {
		return new PositionBasedMultiplicationCondition();
	}

	@Override
	protected List<RsrcSetupPacket> getResourceSetupPackets(
			SchedulingRuleActionHandler srah) {
		// Casting through List<?> reinterprets the packet list as a list of its supertype without
		// copying it.
		return (List<RsrcSetupPacket>) (List<?>) _setupPackets;
	}

	@Override
	protected Identifier getMultipliedResource(Identifier id,
			RsrcSetupPacket rsrcPacket) {
		// Packets of any other type yield null, meaning no multiplied resource is known for them.
		if (rsrcPacket instanceof PerPositionRsrcSetupPacket)
			return _positionMappings.getLineSpecificResource(id,
					((PerPositionRsrcSetupPacket) rsrcPacket)._position);
		else
			return null;
	}

	@Override
	public void mapLineSpecificResourceOrSet(SchedulingRuleActionHandler srah,
			Identifier origin, RsrcSetupPacket rsrcSetupPacket,
			Identifier newRsrc) throws DomainException {
		if (rsrcSetupPacket instanceof PerPositionRsrcSetupPacket)
			_positionMappings.mapLineSpecificResource(origin,
					((PerPositionRsrcSetupPacket) rsrcSetupPacket)._position,
					newRsrc);

		// The origin is marked converted even when the packet is not a position packet and nothing
		// was mapped.
		_convertedRsrcAndSets.add(origin);
	}

	@Override
	protected boolean isRsrcSetMultiplied(SchedulingRuleActionHandler srah,
			Identifier rsrcSetId) throws DomainException {
		// A set counts as multiplied whenever it has any "line number" value; per-position sets
		// store their position under that property.
		String lineNumber = (String) srah.getPropertyValueSingle(rsrcSetId,
				"line number");
		if (lineNumber != null)
			return true;
		else
			return false;
	}

	protected class PositionBasedMultiplicationCondition implements
			ResourceMultiplicationCondition {
		@Override
		public boolean shouldMultiplyResource(Resource resource) {
			// Resources already multiplied are rejected first, so repeated runs do not split them
			// again.
			if (alreadyMultiplied(resource))
				return false;

			// An explicit "position specific" flag overrides the resource type: a false or null
			// flag rejects even Labor resources. Only without the flag does the type "Labor"
			// qualify.
			if (resource.hasProperty("position specific")) {
				Boolean isPositionSpecific = (Boolean) resource
						.getPropertyValue("position specific");
				if (isPositionSpecific != null && isPositionSpecific) {
					return true;
				} else
					return false;
			} else {
				String rsrcType = (String) resource
						.getPropertyValue("resource type");
				if ("Labor".equals(rsrcType))
					return true;
				return false;
			}
		}
	}

	public static class PerPositionRsrcSetupPacket implements RsrcSetupPacket,
			Serializable {
		private static final long serialVersionUID = 6551392736366058402L;

		/**
		 * Position label; stored as the sub-resource's "line number" and appended to its name.
		 */
		protected String _position;

		/**
		 * Period bounds are in days; multiplying by 86400 converts them to seconds.
		 */
		protected double _periodStart;

		protected double _periodEnd;

		public PerPositionRsrcSetupPacket(String position, double periodStart,
				double periodEnd) {
			_position = position;
			_periodStart = periodStart;
			_periodEnd = periodEnd;
		}

		// for serialization
		public PerPositionRsrcSetupPacket() {

		}

		@Override
		public List<AttributeValue> getRsrcAttributes(
				SchedulingRuleActionHandler srah, Identifier newRsrc,
				boolean isResource) throws DomainException {
			List<AttributeValue> setSlots = new ArrayList<AttributeValue>();
			setSlots.add(new AttributeValue("line number", _position));

			if (isResource) {
				// Example: start 2.0 and end 2.5 give 0.5 days, so 43200 seconds. A zero or
				// negative length skips the capacity routine entirely.
				double periodLength = _periodEnd - _periodStart;
				if (periodLength > 0) {
					// The routine starts on a new calendar with relative day 1.0 and holds one
					// segment of the period length with value 1. It becomes the resource's sole,
					// flow-based capacity plan.
					long periodLengthSeconds = Math
							.round((periodLength * 86400.0));
					// Create a 1=1 capacity routine
					Identifier capRoutine = CreationUtilities
							.createCapacityRoutine(srah, newRsrc,
									new ShaiCalendar(),
									new ShaiCalendar().getRelativeDay(1.0, true),
									new ArrayList<Long>(Arrays
											.asList(periodLengthSeconds)),
									new ArrayList<Double>(Arrays
											.asList((double) 1)));

					EditUtilities.editResource(srah, newRsrc,
							"capacity plan is flow-based", true);
					EditUtilities.editResource(srah, newRsrc,
							"capacity plan", new ArrayList<Identifier>(
									Arrays.asList(capRoutine)));
					// Make the routine last only during the period
					EditUtilities
							.editElement(srah, capRoutine, Arrays
									.asList(
											new AttributeValue(
													"flow start",
													(int) Math
															.round((_periodStart * 86400.0))),
											new AttributeValue(
													"flow end",
													(int) Math
															.round((_periodEnd * 86400.0)))),
									"EditCapacityRoutine");
				}
				// To create the capacity for the resource...
				setSlots.add(new AttributeValue("quantity", 0.0));
			}
			// Resource sets receive only the line number; resources also receive quantity 0.0,
			// whether or not a routine was made.
			return setSlots;
		}

		@Override
		public String getSubRsrcName(ModelElement rsrc) {
			// Example: a resource named "Crane" with position "P1" yields "Crane - P1".
			return rsrc.getName() + " - " + _position;
		}

		@Override
		public String toString() {
			// Example: position "P1" from 2.0 to 2.5 prints "P1: 2.0-2.5".
			return _position + ": " + _periodStart + "-" + _periodEnd;
		}
	}
}
