package jpdf.printer.text;

/**
*	Signal that an illegal print operation has been attempted.
**/

public class IllegalPrintOperationError extends Error {



/**
*	This constructor create a new <code>IllegalPrintOperationError</code>
*	instance with the given detail message.
*
*	@param	theMsg	The detailed message associated with the thrown error.
**/

public IllegalPrintOperationError(String theMsg){
	// Extends Error rather than Exception, so callers are not forced to catch it and it passes
	// through Swing view code unchecked.
	super(theMsg);
}



}
