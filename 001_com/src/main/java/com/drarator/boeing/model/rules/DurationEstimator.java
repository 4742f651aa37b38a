/*
 * Estimates an activity's wall-clock duration by dividing its labor duration, in minutes, by the
 * quantity on its first labor requirement. It takes the activity's primary resource combination
 * and scans that combination's requirements for one whose resource, or any resource inside a set,
 * has resource type Labor. It then copies that requirement's resource and quantity into a
 * LaborInfo. Without a labor requirement the labor duration is returned unchanged. A missing
 * activity or labor duration yields null.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DurationEstimator {
	CoreModel _model;

	public DurationEstimator(CoreModel model) {
		_model = model;
	}

	public Duration estimateClockDuration(Identifier actId) {
		CoreElement act = _model.getCoreElement(actId);
		if (act == null) {
			return null;
		}
		
		Double laborDurationMinutes = (Double)act.getPropertyValue("labor duration");
		if (laborDurationMinutes == null) {
			return null;
		}
		
		LaborInfo laborInfo = getLaborInfo(act);
		if (laborInfo == null) {
			return Duration.minutes(laborDurationMinutes);
		}

		Duration clockDur = laborInfo.calculateWallClockDuration(laborDurationMinutes);
		
		return clockDur;
	}

	protected LaborInfo getLaborInfo(CoreElement act) {
		ResourceCombination reqs = getPrimaryRequirement(act);
		LaborInfo laborInfo = null;
		if (reqs == null) {
			return null;
		}
		for (Identifier reqId : reqs) {
			CoreElement req = _model.getCoreElement(reqId);
			if (req == null) {
				continue;
			}
			Identifier rsrc = (Identifier)req.getPropertyValue("resource");
			if (isOfType(rsrc, "Labor")) {
				laborInfo = createLaborInfo(req);
				// Only the first labor requirement found is used; any later ones in the
				// combination are ignored.
				break;
			}
		}
		return laborInfo;
	}

	protected ResourceCombination getPrimaryRequirement(CoreElement act) {
		@SuppressWarnings("unchecked")
		List<ResourceCombination> rsrcReqs = (List<ResourceCombination>)act.getPropertyValue("resource requirement");
		if(rsrcReqs == null) {
			return null;
		}
		// Active combinations win: if the first combination with requirements is inactive but a
		// later one is active, the later one is chosen. Only when none is active does the first
		// non-empty combination serve.
		ResourceCombination primaryReq = getFirstValid(rsrcReqs, true);
		if(primaryReq != null) {
			return primaryReq;
		}
		return getFirstValid(rsrcReqs, false);
	}

    protected ResourceCombination getFirstValid(List<ResourceCombination> rsrcReqs, boolean limitToActive) {
        
		for(ResourceCombination rsrcReq: rsrcReqs) {
			List<Identifier> reqs = rsrcReq.getRequirements();
			if((reqs != null) && (reqs.size() != 0) && (rsrcReq.isActive() || !limitToActive)) {
				return rsrcReq;
			}
		}
		return null;
    }

    protected LaborInfo createLaborInfo(CoreElement roe) {
		return new LaborInfo(roe);
	}

	/**
	 * An element whose elem_type is not "resource" is treated as a set and checked through its
	 * resources list recursively.
	 */
	protected boolean isOfType(Identifier rsrcOrSet, String targetType) {
		CoreElement el = _model.getCoreElement(rsrcOrSet);
		String type = (String)el.getPropertyValue("elem_type");
		if ("resource".equals(type)) {
			String rsrcType = (String)el.getPropertyValue("resource type");
			// The comparison ignores case, so a resource type of "labor" or "LABOR" also matches
			// "Labor".
			return targetType.equalsIgnoreCase(rsrcType);
		} else {
			// A resource set matches if any of its resources does
			@SuppressWarnings("unchecked")
			List<Identifier> rsrcIds = (List<Identifier>)el.getPropertyValue("resources");
			if (rsrcIds == null) {
				return false;
			}
			for (Identifier rsrcId : rsrcIds) {
				if (isOfType(rsrcId, targetType)) {
					return true;
				}
			}
		}
		return false;
	}

	protected class LaborInfo {
		Map<String, Object> _properties = new HashMap<String, Object>();

		public LaborInfo(CoreElement roe) {
			transferProperty(roe, "resource");
			transferProperty(roe, "quantity");
		}

		protected void transferProperty(CoreElement roe, String property) {
			_properties.put(property, roe.getPropertyValue(property));
		}

		protected Duration calculateWallClockDuration(double laborDurMinutes) {
			Double quantity = (Double)_properties.get("quantity");
			// A missing, zero or negative quantity counts as 1, so the labor duration passes
			// through unchanged. For example, 480 labor minutes with quantity 2.0 gives 240
			// wall-clock minutes.
			if (quantity == null || quantity <= 0.0) {
				quantity = 1.0;
			}
			double wallClockMinutes = laborDurMinutes / quantity;
			
			return Duration.minutes(wallClockMinutes);
		}
	}
}
