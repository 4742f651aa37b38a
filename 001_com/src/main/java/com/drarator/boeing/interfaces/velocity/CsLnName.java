/*
 * Holds a cs, ln, name triple that sorts by ln, then cs, then name, and whose equality is defined
 * by that ordering. The three-argument constructor turns null parts into empty strings so that
 * compareTo and hashCode can call methods on them; the no-argument constructor and the setters
 * leave nulls in place.
 */
package com.drarator.boeing.interfaces.velocity;

public class CsLnName  implements Comparable<CsLnName> {

	protected String _cs;
	protected String _ln;
	protected String _name;
	
	
	public CsLnName () {}
	public CsLnName (String cs, String ln, String name) {
		_cs = getNullSafeString(cs); _ln = getNullSafeString(ln);
	   if(name == null)
		   name = "";
	   _name = name;
	}
	
	private String getNullSafeString(String inVal) {
		if(inVal == null)
			return "";
		else
			return inVal;
	}
	
	@Override
	public String toString() {
		return _cs + ", " + _ln + ", " + _name;
	}
	
	public String getCs() { return _cs; }
	public void setCs(String cs) { _cs = cs; }
	public String getLn() { return _ln; }
	public void setLn(String ln) { _ln = ln; }
	public String getName() { return _name; }
	public void setName(String name) { _name = name; }

	
	@Override
	public int compareTo(CsLnName o) {
		// For example, ("A","2","x") sorts after ("B","1","x") because ln is compared first.
		// Comparison is lexical, so "10" sorts before "9".
		int lnResult = _ln.compareTo(o._ln);
		if(lnResult != 0)
			return (lnResult);
		int csResult = _cs.compareTo(o._cs);
		if(csResult != 0)
			return csResult;
		return _name.compareTo(o._name);
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CsLnName))
			return false;
		else
			if(compareTo((CsLnName)obj) == 0)
				return true;
			else
				return false;
	}
	
	@Override
	public int hashCode() {
		// Triples with equal parts give equal sums, which keeps this consistent with equals.
		int code = _cs.hashCode() + _ln.hashCode() + _name.hashCode();
		return code;
	}
	
	
	
}
