package priritec.system.manage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import priritec.system.utility.SystemUtility;

/**
 * UncaughtExceptionPrintStream processes uncaught exceptions that are
 * propagated from the lower level uncaughtException(Throwable) method.
 * By default, this word prints exception to the screen and then fires
 * off an error call that causes a few more errors and only adds noise
 * to the diagnostics.  This class filters out those calls and makes
 * sure that uncaught exception stack traces are generated properly.
 *
 * <H3>Improper Exception Handling</H3>
 * Exceptions should be handled with great care and consideration for
 * future chagnes to the code.  Special attention should be paid to
 * make sure that the changes behave as expected when the base code
 * is modified.  The following are unacceptable error handling methods:
 * <OL>
 *	<LI> Ignoring the exception.
 *	<LI> Resthrowing the exception.
 *	<LI> Merely printing the stack trace and attempting to continue.
 * </OL>
 *
 * <H3>Proper Exception Handling</H3>
 * Exception handling is the most critical aspect of high
 * reliability programming.  That being said, while the above
 * methods may work fine in some isolated instances, they
 * will become the bane of code quality and stability as the
 * development efforts stretch on and additional code changes
 * are propagated into the system.  The following code example
 * depicts poor exception handling style along with a discussion
 * of why it is bad and should be avoided:
 * <PRE>
 *	public void seticonImage(Image theImage) {
 *		try {
 *			Image baseImage = null;
 *			...
 *			resizeImage(theImage);
 *		}
 *		catch (Exception theEx) {
 *			; // This resolves an intermitent NPE.
 *		}
 *	}
 * </PRE>
 *
 * The following points should be considered:
 * <OL>
 *	<LI> Why did the NPE occur?
 *	<LI> What did the catch() do?
 *	<LI> What are the implications of eating NPE?
 *	<LI> The cause should be found and properly treated.
 * </OL>
 */
public class UncaughtExceptionPrintStream extends PrintStream {

	/** An output stream that does not send anything to an output. */
	private static class NoWriteOutputStream extends ByteArrayOutputStream {

	   /**
	    * The zero initial capacity is enough because every write override below discards its data,
	    * so the buffer never grows.
	    */
	   public NoWriteOutputStream() {
		  super(0);
	   } /* NoWriteOutputStream()
		  */

	   /** Does not write anything. */
	   @Override
	   public void write(int theByte)           {}
	   /** Does not write anything. */
	   @Override
	   public void write(byte[] theByteArray)   {}
	   /** Does not write anything. */
	   @Override
	   public void write(byte[] theByteArray, int theOffset, int theLength) {}
	} /* NoWriteOutputStream
	   */


	/**
	 * Constructs a new Uncaught Exception Print Stream.
	 */
	public UncaughtExceptionPrintStream() {
		// Auto flush is on so each println reaches the console straight away, even if the program
		// then stops.
		super(System.out, true);
	} /* UncaughtExceptionPrintStream()
	   */


	/**
	 * Constructs a new Uncaught Exception Print Stream.
	 *
	 * @param theFileName  The name of the file to which messages are to be printed.
	 *                     If this is <b>null</b> then messages are not printed.
	 */
	public UncaughtExceptionPrintStream(String theFileName) throws FileNotFoundException {
		// A null file name selects the discarding stream, so output is swallowed instead of a
		// FileNotFoundException being thrown.
		super(createOutputStream(theFileName), true);
	} /* UncaughtExceptionPrintStream()
	   */


	/**
	 * Prints the specified string directly to the output without
	 * parsing it for Throwable objects.
	 *
	 * @param theExceptionString  The exception string that is to be printed.
	 */
	public void printExceptionString(String theExceptionString) {
		// This bypasses the suppressed println(String) override below, giving the only way to
		// write a plain string through this stream.
		super.println(theExceptionString);
	} /* printExceptionString()
	   */


	/**
	 * Suppresses the specified string.  Stack traces that are
	 * written as plain strings are not printed by this class.
	 *
	 * @param thecTraceString  The exception stack trace that is to be ignored.
	 */
	@Override
	public void println(String thecTraceString) {
		// DO NOTHING
		// It appears that the internals of the Sun JVM attempt to
		// get a bit clever.  Hence, this is suppressed to
		// minimize the noise in uncaught exceptions.
	} /* println()
	   */


	/**
	 * Prints the specified object and prefixes a newline.
	 * If this is a throwable object, then its causal stack trace
	 * is printed and the object is passed on to the application
	 * manager as an uncaught error.
	 *
	 * @param theExceptionObject  The exception object that is to be printed.
	 */
	@Override
	public void println(Object theExceptionObject) {
		// Only a Throwable gets the banner, the causal trace and the forward to the application
		// manager; any other object is printed as is.
		Throwable theThrowable = null;

		if (theExceptionObject instanceof Throwable) {
			theThrowable = (Throwable) theExceptionObject;
			super.println("\n*** UNCAUGHT EXCEPTION: " + theThrowable.getMessage() +
			              "\n================================================= ");
			// A limit of 9999 elements is large enough that the causal trace is not cut short in
			// practice.
			super.println(SystemUtility.getThrowableCausalStackTrace(theThrowable, 9999));
			// The forward happens after printing, so the trace is already in the output even if
			// the handler itself fails.
			BasicApplicationManager.handleUncaughtError(theThrowable);
		} /* if(Throwable)
		   */
		else super.println(theExceptionObject);
	} /* println()
	   */


	/**
	 * Creates the Output Stream for the Uncaught Exception log file.
	 *
	 * @param theFileName  The name of the file to which the logger is to print messages.
	 *
	 * @return  The new output stream, or one that discards all output if the file name is <b>null</b>.
	 */
	private static OutputStream createOutputStream(String theFileName) throws FileNotFoundException {
		// Checking for null first lets the constructor chain to super() with a stream in one
		// expression.
		if (theFileName == null) return new NoWriteOutputStream();
		return new FileOutputStream(theFileName);
	} /* createOutputStream()
	   */

} /* UncaughtExceptionPrintStream
   */
