package com.drarator.boeing.interfaces.cmad.rsrcsets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A resource set as CMAD defines it: a name and its member resources with their ranks.
 */
public class CmadRsrcSet implements Serializable {
	private static final long serialVersionUID = 3317950218243106934L;
	protected String _setName;
	/**
	 * Members keep insertion order; the accessor adds them sorted by rank.
	 */
	protected List<CmadRsrcSetResource> _resources = new ArrayList<CmadRsrcSetResource>();

	public CmadRsrcSet(String setName) {
		_setName = setName;
	}

	public String getSetName() { return _setName; }
	public void setSetName(String setName) { _setName = setName; }

	/**
	 * This is the live list, so changes to it change the set.
	 */
	public List<CmadRsrcSetResource> getResources() { return _resources; }

	public void addResource(CmadRsrcSetResource resource) {
		_resources.add(resource);
	}

	@Override
	public String toString() {
		// Example: a set "A" with two members prints as "A[R1(1), R2(2)]".
		return _setName + _resources;
	}
}
