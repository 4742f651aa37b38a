package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingCapacityRoutineProperties;

import java.util.List;

public class CreateCapacityRoutine extends com.drarator.aurora.model.rules.CreateCapacityRoutine implements BoeingCapacityRoutineProperties {

	public CreateCapacityRoutine() {
		super();
	}
	
	public CreateCapacityRoutine(String trigger) {
		super(trigger);
	}

	protected boolean autoSetFlowTime() {
		return true;
	}
	
	/**
	 * Sets the flow start of the new capacity routine to the flow end of the preceding capacity routine of its
	 * client (one day when there is none) and its flow end 30 days after that.
	 * @param srah
	 * @param name
	 * @param slotsChanged
	 * @param client
	 */
	@Override
	protected void setProperties(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> slotsChanged, Identifier client) throws DomainException {
		super.setProperties(srah, name, slotsChanged, client);
		if (autoSetFlowTime()) {
			Identifier clientRsrc = (Identifier)srah.getPropertyValueSingle(name, "client");
			// 86400 seconds is one day, the start used when no preceding routine is found.
			Number flowStart = 86400;
			if (clientRsrc != null && srah.hasElement(clientRsrc)) {
				List<Identifier> capRoutines = srah.getPropertyValueMultiple(clientRsrc, getResourcePropertyName(null), false);
				if (capRoutines != null) {
					// A routine not yet in the client's list is treated as following the last one;
					// otherwise its predecessor is the entry just before it.
					int currIndex = capRoutines.indexOf(name);
					int predIndex = currIndex - 1;
					if (currIndex == -1) {
						predIndex = capRoutines.size()-1;
					}
					if (predIndex >= 0) {
						Identifier predId = capRoutines.get(predIndex);
						if (srah.hasElement(predId)) {
							flowStart = (Number)srah.getPropertyValueSingle(predId, "flow end");
						}
					}
				}
			}
			// A predecessor with no flow end leaves the flow times unchanged.
			if (flowStart != null) {
				// The end is 30 days later; for example a start of 86400 gives 86400 + 2592000 =
				// 2678400.
				Integer flowEnd = (flowStart.intValue() + ((30 * 86400)));
				EditUtilities.editElement(srah, name, "flow start", flowStart, "EditCapacityRoutine");
				EditUtilities.editElement(srah, name, "flow end", flowEnd, "EditCapacityRoutine");
			}
		}
	}

}
