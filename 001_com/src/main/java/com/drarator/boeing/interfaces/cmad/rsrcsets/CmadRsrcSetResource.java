package com.drarator.boeing.interfaces.cmad.rsrcsets;

import java.io.Serializable;

/**
 * One member of a CMAD resource set: the resource's name and its rank (preferred order) within the
 * set.
 */
public class CmadRsrcSetResource implements Serializable {
	private static final long serialVersionUID = -2913514409675712385L;
	protected String _rsrcName;
	/**
	 * An Integer, so the rank may be null; toString then shows "null".
	 */
	protected Integer _rank;

	public CmadRsrcSetResource(String rsrcName, Integer rank) {
		_rsrcName = rsrcName;
		_rank = rank;
	}

	public String getRsrcName() { return _rsrcName; }
	public void setRsrcName(String rsrcName) { _rsrcName = rsrcName; }

	public Integer getRank() { return _rank; }
	public void setRank(Integer rank) { _rank = rank; }

	@Override
	public String toString() {
		// Example: "R1(2)" for resource R1 with rank 2.
		return _rsrcName + "(" + _rank + ")";
	}
}
