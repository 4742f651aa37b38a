package jpdf.printer.text;

/**
*	Signal that an invalid range has been used.
**/

public class BadRangeError extends Error {



/**
*	This constructor create a new <code>BadRangeError</code> instance with the
*	given detail message and the specified <code>start</code> and
*	<code>end</code> positions.
*
*	@param	theMsg	The detailed message associated with the thrown error.
*	@param	theRangeStart	The start position of the invalid range.
*	@param	theRangeEnd	The end position of the invalid range.
**/

public BadRangeError(String theMsg, int theRangeStart, int theRangeEnd){
	// The range bounds are appended to the message, so the error text alone shows which offsets
	// failed, e.g. "[Start: 4,   End: 9]".
	super( theMsg + " [Start: " + theRangeStart + ",   End: " + theRangeEnd + "]");
}





}
