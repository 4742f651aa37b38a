/*
 * Parses decimal text into Integer values clamped to a fixed range and formats values with
 * toString. Parsing goes through BigInteger, so input outside the int range is clamped before it
 * is narrowed. For example, with bounds 0 and 100, "250" gives 100 and "-5" gives 0.
 */
package y.D;

import java.math.BigInteger;

/**
 * Converts between strings and Integer values, clamping parsed values to a range.
 * 
 */
final class IntegerConverter implements y.E.n{
	
	private final BigInteger minimum;
	private final BigInteger maximum;
	
	static final BigInteger MIN_INT = new BigInteger(Integer.toString(Integer.MIN_VALUE));
	static final BigInteger MAX_INT = new BigInteger(Integer.toString(Integer.MAX_VALUE));
	
	
	IntegerConverter(int minimum,int maximum){
		this(toBigInteger(minimum),toBigInteger(maximum));
	}
	
	/**
	 * Creates a new instance.
	 * @param minimum the minimum value.
	 * @param maximum the maximum value.
	 */
	IntegerConverter(BigInteger minimum, BigInteger maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}
	
	public String ā(Integer item) {
		return ā(item,Integer.class);
	}

    /**
     * The type argument is ignored, and null maps to null.
     */
    public String ā(Object object, Class type) {
        return object != null ? object.toString() : null;
    }
    
	
	public Integer ā(String itemText) {
		return (Integer)ā(itemText,Integer.class);
	}

    /**
     * Null or empty text gives null, while other non-numeric text makes the BigInteger constructor
     * throw NumberFormatException. The maximum is applied before the minimum, so if the minimum is
     * larger than the maximum, the minimum wins.
     */
    public Object ā(String s, Class c) {
        if(s == null || s.length() == 0){
            return null;
        }
        BigInteger result = new BigInteger(s);
        if(result.compareTo(maximum)> 0){
            result = maximum;
        }
        if(result.compareTo(minimum)<0){
            result = minimum;
        }
        return new Integer(result.intValue());
    }
	
	private static BigInteger toBigInteger(int i)
	{
		return new BigInteger(Integer.toString(i));
	}

}
