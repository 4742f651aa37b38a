/*
 * A checked exception whose four constructors pass their arguments straight to the matching
 * Exception constructors.
 */
package garroVik.test;

public class AxisObjectException extends Exception {
	
	public AxisObjectException() {
		super();
	}

	public AxisObjectException(String message, Throwable cause) {
		super(message, cause);
	}

	public AxisObjectException(String message) {
		super(message);
	}

	public AxisObjectException(Throwable cause) {
		super(cause);
	}
}
