/*
 * Collects the attributes of one element in a nested tag stream and hands nested elements to child
 * instances registered by tag name. A depth counter decides the routing: attributes arriving at
 * depth zero are stored locally, and everything that arrives while a child is active is forwarded
 * to it. When the depth returns to zero, the child's ă hook runs, then this instance's ā(e) hook.
 * Typed getters read the stored values and fall back to defaults for missing keys.
 */
package y.H.A;

import java.util.HashMap;
import java.util.Map;

public class e implements K.A_2{

	protected int Ć;
	protected Map ą;
	protected Map Ă = new HashMap();
	protected e ă;

	public e(){
		ą = new HashMap();
	}

	public void ā(String tagName, e childNode){
		ą.put(tagName, childNode);
	}

	/**
	 * Trace: start "a" at depth 0 activates and clears the child registered for "a" without
	 * passing it the name, so the child's own depth stays 0 and it stores the following
	 * attributes. A nested start "b" is forwarded and raises both depths. Closing "b" lowers both
	 * again, and closing "a" finishes the child.
	 */
	public void ā(String qName){
		if (Ć == 0){
			e childNode = (e)ą.get(qName);
			if (childNode != null){
				ă = childNode;
				ă.ą();
			}
		} else if (ă != null){
			ă.ā(qName);
		}
		Ć++;
	}

	/**
	 * The depth is lowered first; on reaching 0 the active child is finished and dropped, so the
	 * closing name of the child's own element is never forwarded to it.
	 */
	public void Ă(String qName){
		Ć--;
		if (Ć == 0){
			if (ă != null){
				ă.ă();
				ā(ă);
				ă = null;
			}
		}
		if (ă != null){
			ă.Ă(qName);
		}
	}

	public void ā(String attr, String value){
		if (Ć == 0){
	    	ā(attr, (Object)value);
		}
	    if (ă != null){
			ă.ā(attr, value);
	    }
	}

	public void ā(String attr, Number value){
		if (Ć == 0){
	    	ā(attr, (Object)value);
		}
	    if (ă != null){
			ă.ā(attr, value);
	    }
	}

	public void ā(String attr, Object value){
		Ă.put(attr, value);
	}

	/**
	 * Numbers count as true when their int value is nonzero; other values count as true only when
	 * their text equals "true"; a missing key gives false.
	 */
	public boolean ą(String attr){
		Object value = Ă.get(attr);
		boolean result = false;
		if (value != null){
			if (value instanceof Number){
				result = ((Number)value).intValue() == 0 ? false : true;
			} else {
				result = "true".equals(value.toString());
			}
		}
		return result;
	}

	public String Ć(String attr){
		Object value = Ă.get(attr);
        String result = "";
        if (value != null){
			result = value.toString();
		}
		return result;
	}

	/**
	 * The numeric getters assume a stored value is a Number; a String stored under that key throws
	 * ClassCastException.
	 */
	public double Ą(String attr){
		Object value = Ă.get(attr);
		double result = 0;
		if (value != null){
			result = ((Number)value).doubleValue();
		}
		return result;
	}

	public double ā(String attr, double def){
		Object value = Ă.get(attr);
		double result = def;
		if (value != null){
			result = ((Number)value).doubleValue();
		}
		return result;
	}

	public int ă(String attr){
		Object value = Ă.get(attr);
		int result = 0;
		if (value != null){
			result = ((Number)value).intValue();
		}
		return result;
	}

	public int ā(String attr, int def){
		Object value = Ă.get(attr);
		int result = def;
		if (value != null){
			result = ((Number)value).intValue();
		}
		return result;
	}

	/**
	 * Called when this instance becomes the active child, so values from a previous element with
	 * the same tag do not carry over.
	 */
	public void ą(){
		Ă.clear();
	}

	public void ă(){
		// override
	}

	public Object ā(){
		return Ă;
	}

	public void ā(e childNode){
		// for override
	}

	public int Ă(){
		return Ć;
	}

    public Map Ą(){
        return Ă;
    }

    public static int Ą;
}
