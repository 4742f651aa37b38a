package renbefen.parser;

/**
 * An error in a domain or problem file, with the line and column where it was found.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int line;
	public final int column;

	public ParseException(String message, int line, int column) {
		// The position is also in the message, so getMessage alone locates the error.
		super("line " + line + ", column " + column + ": " + message);
		this.line = line;
		this.column = column;
	}
}
