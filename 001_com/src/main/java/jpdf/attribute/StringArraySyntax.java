package jpdf.attribute;

import java.io.Serializable;
import java.util.Arrays;

/*********************************************************************************** 
 * [This class is designed to store a String Array in an immutable structure.  
 *  This class is not dependant on other JPDF classes.  This class is to be 
 *	extended by other classes and these classes can be placed in the JPDF 
 *  system.  Thus, the classes extending this abstract class offer 
 *	an immutable String Array.  These classes can have constants.]
 *
 **********************************************************************************/

public abstract class StringArraySyntax implements Serializable, Cloneable{
	
	private static final long serialVersionUID = 120;
	
	/**
	 * String Array Elements.
	 */
	private final String[] STRING_ARRAY;

	/**
	 * Constructs a StringArraySyntax for immutable String Array.
	 *
	 * @param theValue		String Array to store
	 */
	protected StringArraySyntax(String[] theValue) {
		// The caller's array is stored without a copy, so changes the caller makes to it later
		// show through this object.
		STRING_ARRAY = theValue;
	}
	
	/**
	 * Tests this object for equality with the given object.
	 *
	 * @param   theObject  Object to compare.
	 *
	 * @return	<tt>true</tt> Returns if object is equal to this attribute 
	 *			object; Otherwise, returns <tt>false</tt> is returned.
	 **/
	public boolean equals(Object theObject) {
		int ii;
		StringArraySyntax theStringArraySyntaxObject;	
		
		String[] theArray = null;
		
		if (!(theObject instanceof StringArraySyntax)) 
			return false;
			
		theStringArraySyntaxObject = (StringArraySyntax) theObject;	
		// Arrays of different length are never equal; equal length alone is not enough.
		if (theStringArraySyntaxObject.getArrayLength() != STRING_ARRAY.length)
			return false;
			
		for (ii = 0; ii < STRING_ARRAY.length; ii++) 
			if (theStringArraySyntaxObject.getArrayElementValue(ii) == null ? STRING_ARRAY[ii] != null : !theStringArraySyntaxObject.getArrayElementValue(ii).equals(STRING_ARRAY[ii]))
				return false;
			
		return true;
	}

	/**
	 * Returns the current String at the given index.  
	 *
	 * @param theIndex	
	 */
	public String getArrayElementValue(int theIndex) {
		return STRING_ARRAY[theIndex];
	}
	
	/**
	 * Returns the current length of the array.  
	 */
	public int getArrayLength() {
		return STRING_ARRAY.length;
	}
	
	/**
	 * Returns a hash code value for this string array, based on its elements.  
	 */	
	public int hashCode() {
		// The hash is built from the elements, so two objects equal element by element also share
		// a hash code.
		return Arrays.hashCode(STRING_ARRAY);
	}
	
	/**
	 * Returns whether the String Array is empty or contains only whitespace.
	 * Null elements and elements that are empty after <CODE>trim()</CODE>
	 * count as whitespace.
	 *
	 * @return	<CODE><B>TRUE</B></CODE> if the String Array is empty or consists
	 * 			only of whitespace characters; otherwise, 
	 *			<CODE><B>FALSE</B></CODE> is returned.
	 */
	public boolean isContainingOnlyWhitespace() {
		return isContainingOnlyWhitespace(STRING_ARRAY);
	}
	
	/**
	 * A zero-length array returns true, and so does one holding only nulls or blank strings, for
	 * example {null, "  "}.
	 */
	public static boolean isContainingOnlyWhitespace(String[] theStringArrray) {
		for (int ii = 0; ii < theStringArrray.length; ii++) 
			if (theStringArrray[ii] != null && theStringArrray[ii].trim().length() != 0)
				return false;
		return true;
	}
	
 	/** 
	 * Returns whether the input array is equal to the array held.  Array 
	 * elements are compares.
	 * 
	 * @param theArray	String Array to compare
	 */
	public boolean isEqualArray(String[] theArray) {		
		// A null argument throws NullPointerException here.
		if (theArray.length != STRING_ARRAY.length)
			return false;
			
		for (int ii = 0; ii < STRING_ARRAY.length; ii++)
			if (!theArray[ii].equals(STRING_ARRAY[ii]))
				return false;
			
		return true;
	}
	
	/**
	 * Return String representation of this array.  Returns the length of the
	 * inner array.    
	 *
	 * @return String array dimension.
	 */
	public String toString() {
		// Only the length is shown, for example "String Array[3]"; element values are never
		// printed.
		return new StringBuilder("String Array[").append(STRING_ARRAY.length).append("]").toString();
	}
}
